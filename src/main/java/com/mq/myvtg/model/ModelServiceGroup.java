package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/** A group of wsGetServices with its services. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceGroup {
    public String name;
    public List<ModelServiceItem> services;
}
