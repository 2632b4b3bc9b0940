package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/** Answer of wsGetServiceDetail: a service and its packages. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceDetail extends ModelBasePageData {
    public String name;
    public String code;
    public String imgDesUrl;
    public List<ModelServiceDetailSubPackage> packages;
}
