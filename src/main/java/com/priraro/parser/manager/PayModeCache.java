package com.priraro.parser.manager;

import com.priraro.parser.bean.PayMode;

import java.util.List;

/** The pay modes, kept for the app's lifetime once fetched. */
public class PayModeCache {
    private static List<PayMode> modes;

    public static List<PayMode> get() {
        return modes;
    }

    public static void save(List<PayMode> list) {
        modes = list;
    }
}
