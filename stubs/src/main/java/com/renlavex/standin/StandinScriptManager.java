// Part of the stand-in for the LIMS host: the script projects of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.scripting.ScriptManager;
import com.renlavex.api.scripting.ScriptProject;
import com.renlavex.api.user.User;

/** The system's script projects by GUID; a project found can delete itself. */
class StandinScriptManager implements ScriptManager {
    private final StandinConfigParts parts;

    StandinScriptManager(StandinSystem system) {
        this.parts = system.configParts;
    }

    @Override
    public ScriptProject getProject(String projectGuid, User user) {
        return parts.scriptProjects.containsKey(projectGuid) ? deleteUser -> parts.scriptProjects.remove(projectGuid) : null;
    }
}
