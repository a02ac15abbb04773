// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.eln.enums;

/**
 * The base data types of notebook experiment data. An experiment's own types are named after their
 * base type and an id, e.g. "ELNExperimentDetail_12" for an entry of base type ELNExperimentDetail.
 */
public enum ElnBaseDataType {
    EXPERIMENT("ELNExperiment"),
    EXPERIMENT_DETAIL("ELNExperimentDetail"),
    SAMPLE_DETAIL("ELNSampleDetail");

    private final String dataType;

    ElnBaseDataType(String dataType) {
        this.dataType = dataType;
    }

    /** The base data type name, e.g. "ELNExperimentDetail". */
    public String getDataType() {
        return dataType;
    }

    /** The base type of the given data type name, or null if it is not an ELN data type. */
    public static ElnBaseDataType getBaseDataTypeEnum(String dataTypeName) {
        if (dataTypeName == null) {
            return null;
        }
        for (ElnBaseDataType value : values()) {
            if (dataTypeName.equalsIgnoreCase(value.dataType)
                    || dataTypeName.regionMatches(true, 0, value.dataType + "_", 0, value.dataType.length() + 1)) {
                return value;
            }
        }
        return null;
    }

    /** The base data type name of the given data type name, or null if it is not an ELN data type. */
    public static String getBaseDataType(String dataTypeName) {
        ElnBaseDataType value = getBaseDataTypeEnum(dataTypeName);
        return value == null ? null : value.dataType;
    }

    public static boolean isELNDataType(String dataTypeName) {
        return getBaseDataTypeEnum(dataTypeName) != null;
    }
}
