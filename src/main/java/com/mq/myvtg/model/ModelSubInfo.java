/*
 * Jackson fills the profile by field name; through ModelCacheExt it also carries language and
 * savedAt, and isCacheValid accepts it only for that language.
 */
package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.cache.ModelCacheExt;

import java.util.Date;

/** Answer of wsGetSubInfo: the subscriber's personal details. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelSubInfo extends ModelCacheExt {
    public String subId;
    public String name;
    public Date birthday;
    public String job;
    public String hobby;
    public String email;
    public String cusAddress;
    public String idNo;
}
