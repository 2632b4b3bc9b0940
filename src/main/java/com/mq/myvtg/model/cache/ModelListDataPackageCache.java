package com.mq.myvtg.model.cache;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.myvtg.model.ModelDataPackage;

/** The cached answer of wsGetAllDataPackages, one list per language. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelListDataPackageCache extends ModelLanguageListCache<ModelDataPackage> {
}
