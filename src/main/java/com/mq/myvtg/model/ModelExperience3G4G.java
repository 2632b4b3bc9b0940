package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.cache.ModelCacheExt;

import java.util.List;

/** Answer of wsGetExperienceLink3G4G: the links that show 3G/4G to the subscriber. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelExperience3G4G extends ModelCacheExt {
    public List<Item> items;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Item {
        public String name;
        public String url;
        public String iconUrl;

        /** The text a list search matches. */
        @Override
        public String toString() {
            return name;
        }
    }
}
