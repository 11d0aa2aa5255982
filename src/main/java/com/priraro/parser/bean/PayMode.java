/*
 * One pay option for a goods item from the API's paymodes reply; its type and channel are sent
 * back when an order is created.
 */
package com.priraro.parser.bean;

public class PayMode {
    public String name;
    public String type;
    public String channel;
    public Config config;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getChannel() {
        return channel;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Nested config object, of which only url is read.
     */
    public static class Config {
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
