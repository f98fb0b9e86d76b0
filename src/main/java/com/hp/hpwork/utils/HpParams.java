/*
 * Process-wide store of string values in static fields, each reached through a static get/set
 * pair. A set replaces the value for every caller at once, and a get returns what was last set, or
 * the empty string if nothing was. There is no synchronization, so writes from different threads
 * are not ordered against reads. wxuser has instance fields with several of the same names, but
 * this class neither reads nor writes them.
 */
package com.hp.hpwork.utils;

public class HpParams {

    /**
     * Starting at "" means callers never see null unless they store it themselves; setters keep
     * whatever reference they are given, with no trimming or checks.
     */
    private static String f1101 = "";
    private static String f1102 = "";
    private static String f1103 = "";
    private static String f1104 = "";
    private static String f1105 = "";
    private static String f1140 = "";
    private static String f1141 = "";
    private static String f1142 = "";
    private static String f1143 = "";
    private static String f1144 = "";
    private static String f2022 = "";
    private static String f3301 = "";
    private static String f3103 = "";
    private static String f9129 = "";
    private static String f817 = "";
    private static String f9136 = "";

    public static String getF3103() {
        return f3103;
    }

    public static void setF3103(String f3103) {
        HpParams.f3103 = f3103;
    }

    public static String getF9136() {
        return f9136;
    }

    public static void setF9136(String f9136) {
        HpParams.f9136 = f9136;
    }

    public static String getF9129() {
        return f9129;
    }

    public static void setF9129(String f9129) {
        HpParams.f9129 = f9129;
    }

    /**
     * Each get/set pair differs only in the field it touches; every one is a plain read or
     * assignment with no other effect.
     */
    public static String getF1101() {
        return f1101;
    }

    public static void setF1101(String f1101) {
        HpParams.f1101 = f1101;
    }

    public static String getF1102() {
        return f1102;
    }

    public static void setF1102(String f1102) {
        HpParams.f1102 = f1102;
    }

    public static String getF1103() {
        return f1103;
    }

    public static void setF1103(String f1103) {
        HpParams.f1103 = f1103;
    }

    public static String getF1104() {
        return f1104;
    }

    public static void setF1104(String f1104) {
        HpParams.f1104 = f1104;
    }

    public static String getF1105() {
        return f1105;
    }

    public static void setF1105(String f1105) {
        HpParams.f1105 = f1105;
    }

    public static String getF1140() {
        return f1140;
    }

    public static void setF1140(String f1140) {
        HpParams.f1140 = f1140;
    }

    public static String getF1141() {
        return f1141;
    }

    public static void setF1141(String f1141) {
        HpParams.f1141 = f1141;
    }

    public static String getF1142() {
        return f1142;
    }

    public static void setF1142(String f1142) {
        HpParams.f1142 = f1142;
    }

    public static String getF1143() {
        return f1143;
    }

    public static void setF1143(String f1143) {
        HpParams.f1143 = f1143;
    }

    public static String getF1144() {
        return f1144;
    }

    public static void setF1144(String f1144) {
        HpParams.f1144 = f1144;
    }

    public static String getF2022() {
        return f2022;
    }

    public static void setF2022(String f2022) {
        HpParams.f2022 = f2022;
    }

    public static String getF3301() {
        return f3301;
    }

    public static void setF3301(String f3301) {
        HpParams.f3301 = f3301;
    }

    public static String getF817() {
        return f817;
    }

    public static void setF817(String f817) {
        HpParams.f817 = f817;
    }

    /**
     * guid is declared below its accessors, which is legal: its initializer runs when the class is
     * initialized, before any of its static methods first runs, so this returns "" until setGuid
     * is called.
     */
    public static String getGuid() {
        return guid;
    }

    public static void setGuid(String guid) {
        HpParams.guid = guid;
    }

    private static String guid = "";


}
