/*
 * A goods item from the API's list, filled by field name; prices stay strings and are shown with 元
 * appended.
 */
package com.priraro.parser.bean;

public class Goods {
    public int id;
    public String name;
    public String price;
    public String originalPrice;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
