// Part of the stand-in for the LIMS host: the server object that hands out the managers.
package com.renlavex.standin;

import com.renlavex.api.accession.AccessionManager;
import com.renlavex.api.charts.DashboardManager;
import com.renlavex.api.conversation.ConversationManager;
import com.renlavex.api.datamanager.DataManager;
import com.renlavex.api.datamgmtserver.ClientManager;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.homepage.HomepageManager;
import com.renlavex.api.icon.VeloxIconManager;
import com.renlavex.api.plugin.ClientPluginManager;
import com.renlavex.api.plugin.ServerPluginManager;
import com.renlavex.api.portal.VeloxApp;
import com.renlavex.api.portal.VeloxAppConfig;
import com.renlavex.api.portal.VeloxAppInfo;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.rulesengine.VeloxRuleManager;
import com.renlavex.api.scripting.ScriptManager;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.servermanager.PickListManager;
import com.renlavex.api.session.SessionManager;
import com.renlavex.api.system.AppLicenseInfo;
import com.renlavex.api.system.SystemManager;
import com.renlavex.api.theming.ThemeManager;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroupManager;
import com.renlavex.api.user.UserManager;
import com.renlavex.api.user.VeloxUserManager;
import com.renlavex.api.webhook.VeloxWebhookManager;
import com.renlavex.api.workflowmanager.WorkflowManager;

import java.lang.reflect.Proxy;
import java.util.HashSet;

/**
 * Hands out the managers of the in-memory system, each acting for the given user. A manager whose
 * part of the stand-in is not written yet answers every call with an UnsupportedOperationException
 * that names it. The stand-in is licensed for nothing: no feature, no designer, no notebook.
 */
public class StandinServer implements DataMgmtServer {
    final StandinSystem system;

    public StandinServer(StandinSystem system) {
        this.system = system;
    }

    /** A manager of this type that the stand-in does not provide yet. */
    @SuppressWarnings("unchecked")
    static <T> T notYet(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getName().equals("toString")) {
                return "stand-in " + type.getSimpleName();
            }
            throw new UnsupportedOperationException("stand-in: " + type.getSimpleName() + "." + method.getName() + " is not provided");
        });
    }

    @Override
    public DataTypeManager getDataTypeManager(User user) {
        return new StandinDataTypeManager(system, user);
    }

    @Override
    public DataFieldDefinitionManager getDataFieldDefManager(User user) {
        return new StandinDataFieldDefinitionManager(system);
    }

    @Override
    public DataRecordManager getDataRecordManager(User user) {
        return new StandinDataRecordManager(system);
    }

    @Override
    public PickListManager getPickListManager(User user) {
        return new StandinPickListManager(system);
    }

    @Override
    public EnbPredefinedFieldManager getEnbPredefinedFieldManager(User user) {
        return new StandinEnbPredefinedFieldManager(system);
    }

    @Override
    public SystemManager getSystemManager(User user) {
        return new StandinSystemManager(system, user);
    }

    @Override
    public NotebookExperimentManager getNotebookExperimentManager(User user) {
        return new StandinNotebookExperimentManager(system, user);
    }

    @Override
    public UserGroupManager getUserGroupManager(User user) {
        return new StandinUserGroupManager(system);
    }

    @Override
    public UserManager getUserManager() {
        return new StandinUserManager(system);
    }

    @Override
    public VeloxUserManager getVeloxUserManager(User user) {
        return new StandinVeloxUserManager(system);
    }

    @Override
    public WorkflowManager getWorkflowManager(User user) {
        return new StandinWorkflows(system);
    }

    @Override
    public CustomReportManager getCustomReportManager(User user) {
        return new StandinCustomReportManager(system);
    }

    @Override
    public AccessionManager getAccessionManager(User user) {
        return new StandinAccessionManager(system);
    }

    @Override
    public ConversationManager getConversationManager(User user) {
        return new StandinConversationManager(system);
    }

    @Override
    public DashboardManager getDashboardManager(User user) {
        return new StandinDashboardManager(system);
    }

    @Override
    public DataManager getDataManager(User user) {
        return new StandinDataManager(system);
    }

    @Override
    public HomepageManager getHomepageManager(User user) {
        return new StandinHomepageManager(system);
    }

    @Override
    public ThemeManager getThemeManager(User user) {
        return new StandinThemeManager(system);
    }

    @Override
    public ScriptManager getScriptManager(User user) {
        return new StandinScriptManager(system);
    }

    @Override
    public VeloxIconManager getVeloxIconManager(User user) {
        return new StandinVeloxIconManager(system);
    }

    @Override
    public VeloxRuleManager getVeloxRuleManager(User user) {
        return new StandinVeloxRuleManager(system);
    }

    @Override
    public VeloxWebhookManager getVeloxWebhookManager(User user) {
        return new StandinWebhookManager(system);
    }

    @Override
    public ClientPluginManager getClientPluginManager(User user) {
        return new StandinPluginRegistry(system);
    }

    @Override
    public ServerPluginManager getServerPluginManager(User user) {
        return new StandinPluginRegistry(system);
    }

    @Override
    public SessionManager getSessionManager() {
        return new StandinSessionManager(system);
    }

    @Override
    public ClientManager getClientManager() {
        return new StandinSessionManager(system);
    }

    @Override
    public VeloxApp getVeloxApp(User user) {
        return option -> system.settings.containsKey(option.name()) ? new VeloxAppConfig(option, system.settings.get(option.name())) : null;
    }

    @Override
    public VeloxAppInfo getVeloxAppInfo(User user) {
        return new VeloxAppInfo(system.settings.getOrDefault("accountName", "account"),
                system.settings.getOrDefault("appName", "app"), "http://localhost/", system.settings.getOrDefault("appGuid", "app"));
    }

    @Override
    public AppLicenseInfo getAppLicenseInfo(User user) {
        return new AppLicenseInfo(Boolean.parseBoolean(system.settings.get("saas")), new HashSet<>());
    }

    @Override
    public boolean isEmbeddedClient() {
        return Boolean.parseBoolean(system.settings.get("embeddedClient"));
    }

    /** Records a call that would act outside the system's data (mail, restarts ...). */
    public void record(String action) {
        system.record(action);
    }

    @Override
    public void reloadLicense(User user) {
        system.record("reload licence (no licence is granted by the stand-in)");
    }
}
