package com.mq.myvtg.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The app's configuration: the home tiles, the functions offered and the pages shown when a list
 * is empty. Read with Gson from the string in ModelAppConfigWrapper, so field names equal the JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelAppConfig {
    public List<FunctItem> home;
    public List<FunctionConfig> functions;
    public List<EmptyPage> emptyPages;

    /** The link of the empty page with this key in lang ("en" or the local language), or null. */
    @JsonIgnore
    public String getEmptyPageLink(String key, String lang) {
        if (emptyPages == null)
            return null;
        for (EmptyPage page : emptyPages) {
            if (page != null && key.equals(page.key))
                return "en".equals(lang) ? page.enLink : page.localLink;
        }
        return null;
    }

    /**
     * A home tile. isActive: 0 off, 1 prepaid only, 2 postpaid only, else all. functType: 0 a
     * screen of the app (uri.functionName), 1 a service web page, 2 a service detail.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FunctItem extends Title {
        public String normalIconUrl;
        public int isActive;
        public int functType;
        public boolean isEnable;
        public String enMsg;
        public String localMsg;
        public FunctUri uri;
    }

    /** What a tile opens. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FunctUri extends Title {
        public String serviceCode;
        public String functionName;
    }

    /** A title in English and in the local language. */
    public static class Title {
        public String enTitle;
        public String localTitle;

        @JsonIgnore
        public String getTitile(String lang) {
            return "en".equals(lang) ? enTitle : localTitle;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmptyPage {
        public String key;
        public String enLink;
        public String localLink;
    }
}
