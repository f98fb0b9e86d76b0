package com.hp.hpwork.utils;

public class HpVersion {

    /**
     * Compares dotted version numbers part by part: negative when a is older than b, zero when
     * equal, positive when newer ("1.61.9" is older than "1.61.10"). A missing part counts as 0.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
