// Part of the stand-in for the LIMS host: the host's synergy import.
package com.renlavex.standin;

import com.renlavex.api.synergy.SynergyData;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * A synergy file handed to the host: read() keeps it, importSynergyData() records what was handed
 * and writes its data types and fields, pick lists and custom reports into the system (see
 * StandinSynergy.importXml; overwrite also removes the fields the file's data types lack).
 */
class StandinSynergyData implements SynergyData {
    private final StandinSystem system;
    private byte[] fileBytes;
    private String fileName;
    private boolean overwriteMode;

    StandinSynergyData(StandinSystem system) {
        this.system = system;
    }

    @Override
    public void read(User user, byte[] synergyFileBytes, String fileName, ClientCallbackRMI clientCallback) {
        this.fileBytes = synergyFileBytes;
        this.fileName = fileName;
    }

    @Override
    public void setOverwriteMode(boolean overwriteMode) {
        this.overwriteMode = overwriteMode;
    }

    @Override
    public void importSynergyData(User user, ClientCallbackRMI clientCallback, boolean overwrite) {
        if (fileBytes == null) {
            throw new IllegalStateException("stand-in: no synergy file was read before the import");
        }
        boolean replace = overwrite || overwriteMode;
        system.record("synergy import of " + fileName + " (" + fileBytes.length + " bytes, overwrite " + replace + ")");
        try {
            List<String> imported = StandinSynergy.importXml(system, StandinSynergy.synergyXml(fileBytes), replace);
            system.record("synergy imported: " + String.join("; ", imported));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
