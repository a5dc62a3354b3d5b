// Stand-in for the IronSource ads SDK: what an ad impression earned and where it came from.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String adNetwork;
    private final String adUnit;
    private final Double revenue;

    public ImpressionData(String adNetwork, String adUnit, Double revenue) {
        this.adNetwork = adNetwork;
        this.adUnit = adUnit;
        this.revenue = revenue;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public Double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "adNetwork: " + adNetwork + ", adUnit: " + adUnit + ", revenue: " + revenue;
    }
}
