package com.priraro.parser.manager;

import com.priraro.parser.bean.Goods;

import java.util.List;

/** The goods list, kept for the app's lifetime once fetched. */
public class GoodsCache {
    private static List<Goods> goods;

    public static List<Goods> get() {
        return goods;
    }

    public static void save(List<Goods> list) {
        goods = list;
    }
}
