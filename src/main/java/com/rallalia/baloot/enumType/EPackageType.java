/*
 * Release channels, each with a channel name, a report class, a platform class and a numeric
 * channel id. Both constants use FBAndAFReport; google_play uses GooglePlatform with id 1, and
 * official uses OfficialPlatform with id 2.
 */
package com.rallalia.baloot.enumType;

import com.rallalia.baloot.platforms.GooglePlatform;
import com.rallalia.baloot.platforms.OfficialPlatform;
import com.rallalia.baloot.report.FBAndAFReport;

/**
 * 平台类型
 */
public enum EPackageType {
    GOOGLE_PACKAGE("google_play", FBAndAFReport.class, GooglePlatform.class, 1),//谷歌商店
    OFFICIAL_PACKAGE("official", FBAndAFReport.class, OfficialPlatform.class, 2); //官网
    private String packageName;
    /**
     * Held as raw Class objects, so code that reads them gets a type, not an instance.
     */
    private Class reportClass;
    private Class platformClass;
    private int cpChannelId;

    public String getPackageName() {
        return packageName;
    }

    public Class getReportClass() {
        return reportClass;
    }

    public Class getPlatformClass() {
        return platformClass;
    }

    public int getCpChannelId() {
        return cpChannelId;
    }

    EPackageType(String packageName, Class reportClass, Class platformClass, int cpChannelId) {
        this.packageName = packageName;
        this.reportClass = reportClass;
        this.platformClass = platformClass;
        this.cpChannelId = cpChannelId;
    }
}
