// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapiocspshared.license;

public enum SapioFoundationsLicense {
    STUDY_DESIGN_PRO("StudyDesignPro");

    private final String licenseName;

    SapioFoundationsLicense(String licenseName) {
        this.licenseName = licenseName;
    }

    public String getLicenseName() {
        return licenseName;
    }
}
