// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.config.importexport;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.ManagerBase;
import com.renlavex.standin.StandinSynergy;

import java.io.IOException;

import java.util.Collection;
import java.util.Map;

/**
 * The stored lists are the system's settings of the same name (comma separated):
 * configExportDataTypes, configReplaceableDataTypes, configExemplarConfigFields,
 * configClientConfigFields, configFilteredDataTypes.
 *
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
            Collection<String> clientConfigFields, boolean staticConfigsOnly) throws IOException {
        return StandinSynergy.exportBundle(dataMgmtServer, user, dataTypeToReplaceable, exemplarConfigFields, clientConfigFields);
    }

    /** The data types stored in the system as the ones to export. */
    protected Collection<String> getStoredConfigDataTypesForExport(boolean staticConfigsOnly) {
        return StandinSynergy.settingList(dataMgmtServer, "configExportDataTypes");
    }

    /** The data types stored in the system as replaced (not merged) on import. */
    protected Collection<String> getReplaceableDataTypesForExport(boolean staticConfigsOnly) {
        return StandinSynergy.settingList(dataMgmtServer, "configReplaceableDataTypes");
    }

    /** The ExemplarConfig fields stored in the system as the ones to export. */
    protected Collection<String> getExemplarConfigFields(boolean staticConfigsOnly) {
        return StandinSynergy.settingList(dataMgmtServer, "configExemplarConfigFields");
    }

    /** The ClientConfigurations fields stored in the system as the ones to export. */
    protected Collection<String> getClientConfigFields(boolean staticConfigsOnly) {
        return StandinSynergy.settingList(dataMgmtServer, "configClientConfigFields");
    }

    /** The data types that are never offered for export. */
    protected Collection<String> getDataTypesToFilter() {
        return StandinSynergy.settingList(dataMgmtServer, "configFilteredDataTypes");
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
