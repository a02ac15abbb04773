/*
 * Describes the VeloxWebhook element, named by its GUID attribute, and gathers its instances from
 * a raw map through the shared extraction routine. No keys are excluded and no nested children are
 * attached.
 */
package com.renlavex.synergy.pojo.webhook;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class VeloxWebhookPojo extends BaseDefinitionPojo
{
    public static final String XML_ENTITY_TAG = "VeloxWebhook";

    private static final String GUID_XML_TAG = "GUID";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributeMap)
    {
        // A missing GUID gives null, and a GUID stored as anything other than a String fails this
        // cast.
        return (String) attributeMap.get(GUID_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag()
    {
        return XML_ENTITY_TAG;
    }

    public static Collection<VeloxWebhookPojo> extractVeloxWebhooks(Map<String, Object> synergyData) throws Exception
    {
        PojoExtractionParameters<VeloxWebhookPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(VeloxWebhookPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);

        return extractPojosFromMap(params);
    }
}
