package com.mq.myvtg.model.lucky;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of wsGetRule: the game rules as HTML. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelRules {
    public String rules;
}
