/*
 * Groups the inputs for extracting pojos: the class to instantiate, the raw map, the tag to read
 * and the keys to skip.
 */
package com.renlavex.synergy.pojo;

import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
public class PojoExtractionParameters <T extends BaseDefinitionPojo> {
    private Class<T> classForPojoInstance;
    private Map<String, Object> dataTypeDefRawMap;
    private String xmlTag;
    private Set<String> keysToIgnore;
}
