// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.config.importexport;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.ManagerBase;

import java.util.Collection;
import java.util.Map;

/**
 * Exports the system configuration (data types, config records, synergy) as a bundle and holds the
 * options of an import. Subclasses decide what is exported.
 */
public abstract class SystemConfigManager extends ManagerBase {

    private boolean deleteDataFields;
    private boolean deleteDataTypes;
    private boolean cleanTemplates;
    private boolean runCustomActions;

    protected SystemConfigManager(ExemplarContext exemplarContext) {
        setExemplarContext(exemplarContext);
    }

    /** Whether the export includes the group access of each data field. */
    protected boolean shouldExportFieldLevelGroupAcl() {
        return false;
    }

    /**
     * The bundle (a zip holding the data type exports and the synergy .ssg file) of the given data
     * types (to replaceable or not), ExemplarConfig fields and ClientConfigurations fields.
     */
    protected byte[] exportConfigurations(Map<String, Boolean> dataTypeToReplaceable, Collection<String> exemplarConfigFields,
            Collection<String> clientConfigFields, boolean staticConfigsOnly) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    /** The data types stored in the system as the ones to export. */
    protected Collection<String> getStoredConfigDataTypesForExport(boolean staticConfigsOnly) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    /** The data types stored in the system as replaced (not merged) on import. */
    protected Collection<String> getReplaceableDataTypesForExport(boolean staticConfigsOnly) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    /** The ExemplarConfig fields stored in the system as the ones to export. */
    protected Collection<String> getExemplarConfigFields(boolean staticConfigsOnly) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    /** The ClientConfigurations fields stored in the system as the ones to export. */
    protected Collection<String> getClientConfigFields(boolean staticConfigsOnly) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    /** The data types that are never offered for export. */
    protected Collection<String> getDataTypesToFilter() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    protected void setDeleteDataFields(boolean deleteDataFields) {
        this.deleteDataFields = deleteDataFields;
    }

    protected void setDeleteDataTypes(boolean deleteDataTypes) {
        this.deleteDataTypes = deleteDataTypes;
    }

    protected void setCleanTemplates(boolean cleanTemplates) {
        this.cleanTemplates = cleanTemplates;
    }

    protected void setRunCustomActions(boolean runCustomActions) {
        this.runCustomActions = runCustomActions;
    }
}
