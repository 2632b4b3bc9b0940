package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/** A data plan of the subscriber with the volumes that can be bought on it. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelMainPackage {
    public String code;
    public String name;
    public List<ModelDataVolumeLevel> levels;
}
