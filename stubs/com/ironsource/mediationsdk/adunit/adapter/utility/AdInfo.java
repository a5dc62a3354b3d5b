// Stand-in for the IronSource ads SDK: the facts about a shown ad, here always without revenue.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    public Double getRevenue() {
        return 0.0d;
    }
}
