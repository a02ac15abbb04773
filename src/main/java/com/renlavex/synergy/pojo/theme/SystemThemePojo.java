/*
 * Extracts SystemTheme elements, named by ThemeName, and builds their nested tree. The main pass
 * skips the ThemeAttributeMap and ColorRampEntry keys. Each theme's raw map is then passed to
 * those two types' extractors, and the results are stored under their classes in the theme's
 * subcomponent map. ThemeAttributeMapPojo in turn attaches FieldMapEntry children, which gives
 * three levels. DateCreated is the one key reported as ignorable when attributes are compared.
 */
package com.renlavex.synergy.pojo.theme;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SystemThemePojo extends BaseDefinitionPojo
{
    public static final String XML_ENTITY_TAG = "SystemTheme";

    private static final String THEME_NAME_XML_TAG = "ThemeName";
    private static final String DATE_CREATED_XML_TAG = "DateCreated";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributeMap)
    {
        return (String) attributeMap.get(THEME_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag()
    {
        return XML_ENTITY_TAG;
    }

    @Override
    public Set<String> getIgnorableAttributeDiffKeys()
    {
        // A new mutable set is built on each call, so a caller that adds keys to it does not
        // change later results.
        return new HashSet<>(Collections.singletonList(DATE_CREATED_XML_TAG));
    }

    public static Collection<SystemThemePojo> extractSystemThemes(Map<String, Object> synergyData) throws Exception
    {
        PojoExtractionParameters<SystemThemePojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(SystemThemePojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);

        //Ignoring these tags because they're part of the theme but have their own POJOs.
        Set<String> ignorableKeys = new HashSet<>(Arrays.asList(ThemeAttributeMapPojo.XML_ENTITY_TAG,
            ColorRampEntryPojo.XML_ENTITY_TAG));
        params.setKeysToIgnore(ignorableKeys);

        // The child lookups must come after this call, because each one reads a parent's raw map.
        // Putting into the subcomponent map replaces any earlier entry for the same class.
        Collection<SystemThemePojo> systemThemePojos = extractPojosFromMap(params);
        for (SystemThemePojo systemThemePojo : systemThemePojos)
        {
            //Now extract themeAttributeMap and colorRampEntry
            Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subcomponents =
                systemThemePojo.subComponentByTypeClassMap;
            subcomponents.put(ThemeAttributeMapPojo.class,
                ThemeAttributeMapPojo.extractThemeAttributeMaps(systemThemePojo.getRawMap()));
            subcomponents.put(ColorRampEntryPojo.class,
                ColorRampEntryPojo.extractColorRampEntries(systemThemePojo.getRawMap()));
        }

        return systemThemePojos;
    }
}
