package com.mq.myvtg.model.lucky;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of wsGetAllPlayTurn: the turns left. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelGetTurnNumber {
    public int numOfTurn;
}
