package com.mq.myvtg.api;

/**
 * Settings of the running app: the gateway's address (read from a string resource at start), the
 * current language and the logged-in number.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public String gatewayUrl;
    public String language = "rn";
    public String msisdn;

    public static AppConfig getInstance() {
        return instance;
    }

    public String getMobileNumber() {
        return msisdn;
    }
}
