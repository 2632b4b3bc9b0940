package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Whether a function of the utilities screen is offered: the entry of the config's functions with this key. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionConfig {
    public String key;
    public boolean enable;
}
