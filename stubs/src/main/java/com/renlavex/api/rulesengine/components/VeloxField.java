// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.components;

public class VeloxField extends VeloxTermComponent {
    private VeloxType veloxType;
    private String dataFieldName;

    public VeloxField(VeloxType veloxType, String dataFieldName) {
        this.veloxType = veloxType;
        this.dataFieldName = dataFieldName;
    }

    public VeloxType getVeloxType() {
        return veloxType;
    }

    public void setVeloxType(VeloxType veloxType) {
        this.veloxType = veloxType;
    }

    public String getDataFieldName() {
        return dataFieldName;
    }

    public void setDataFieldName(String dataFieldName) {
        this.dataFieldName = dataFieldName;
    }
}
