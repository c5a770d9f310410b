// Stand-in for Baidu navigation's BNaviSettingManager: keeps the settings it is given.
package com.baidu.navisdk.adapter;

public class BNaviSettingManager {
    public static int showTotalRoadConditionBar;
    public static int voiceMode;
    public static int realRoadCondition;

    public static void setShowTotalRoadConditionBar(int mode) {
        showTotalRoadConditionBar = mode;
    }

    public static void setVoiceMode(int mode) {
        voiceMode = mode;
    }

    public static void setRealRoadCondition(int mode) {
        realRoadCondition = mode;
    }
}
