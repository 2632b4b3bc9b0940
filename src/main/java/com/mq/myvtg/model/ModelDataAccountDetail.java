package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/** Answer of wsGetDataAccountDetail: the subscriber's data plans. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDataAccountDetail {
    public List<ModelMainPackage> dataPackages;
}
