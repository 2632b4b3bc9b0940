package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.cache.ModelCacheExt;

import java.util.List;

/** Answer of wsGetAllApps: the banner image and the operator's apps. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelAllApplications extends ModelCacheExt {
    public String adBanner;
    public List<App> apps;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class App {
        public String name;
        public String shortDes;
        public String fullDes;
        public String iconUrl;

        /** The text a list search matches. */
        @Override
        public String toString() {
            return name;
        }
    }
}
