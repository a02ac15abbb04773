// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.notebookexperiment;

import com.renlavex.api.eln.notebookexperiment.TemplateExperiment.AccessLevel;

import java.util.Date;

/** The summary of one template experiment version, taken from the template when it is listed. */
public class TemplateExperimentInfo {

    private final Long templateId;
    private final String templateName;
    private final String displayName;
    private final String templateDescription;
    private final Integer templateVersion;
    private final String createdBy;
    private final Date dateCreated;
    private final AccessLevel templateAccessLevel;
    private final boolean active;
    private final boolean classicDisplay;
    private final boolean inheritAccessFromParents;
    private final boolean modifiable;
    private final boolean restricted;

    public TemplateExperimentInfo(TemplateExperiment template) {
        this.templateId = template.getTemplateId();
        this.templateName = template.getTemplateName();
        this.displayName = template.getDisplayName();
        this.templateDescription = template.getTemplateDescription();
        this.templateVersion = template.getTemplateVersion();
        this.createdBy = template.getCreatedBy();
        this.dateCreated = template.getDateCreated();
        this.templateAccessLevel = template.getTemplateAccessLevel();
        this.active = template.isActive();
        this.classicDisplay = template.isClassicDisplay();
        this.inheritAccessFromParents = template.isInheritAccessFromParents();
        this.modifiable = template.isModifiable();
        this.restricted = template.isRestricted();
    }

    public Long getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTemplateDescription() {
        return templateDescription;
    }

    public Integer getTemplateVersion() {
        return templateVersion;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public AccessLevel getTemplateAccessLevel() {
        return templateAccessLevel;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isClassicDisplay() {
        return classicDisplay;
    }

    public boolean isInheritAccessFromParents() {
        return inheritAccessFromParents;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public boolean isRestricted() {
        return restricted;
    }
}
