package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of wsGetAppConfig: appConfig is the ModelAppConfig JSON as a string; isEnableLucky is "true" or "false". */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelAppConfigWrapper {
    public String appConfig;
    public String isEnableLucky;
}
