// Stand-in for the message service's TCP client: its settings.
package com.huawei.dms.client.config;

import java.util.Properties;

public class DmsClientConfig {
    private static final Properties CONFIG = new Properties();

    public static void initConfig(Properties properties) {
        CONFIG.clear();
        CONFIG.putAll(properties);
    }

    public static String getProperty(String key) {
        return CONFIG.getProperty(key);
    }
}
