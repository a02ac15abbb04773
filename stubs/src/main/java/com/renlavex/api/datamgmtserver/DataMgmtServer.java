// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datamgmtserver;

import com.renlavex.api.accession.AccessionManager;
import com.renlavex.api.charts.DashboardManager;
import com.renlavex.api.conversation.ConversationManager;
import com.renlavex.api.datamanager.DataManager;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.homepage.HomepageManager;
import com.renlavex.api.icon.VeloxIconManager;
import com.renlavex.api.plugin.ClientPluginManager;
import com.renlavex.api.plugin.ServerPluginManager;
import com.renlavex.api.portal.VeloxApp;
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

/**
 * The server's entry point: hands out its managers, each acting for the given user.
 */
public interface DataMgmtServer {

    DataTypeManager getDataTypeManager(User user);

    DataFieldDefinitionManager getDataFieldDefManager(User user);

    DataRecordManager getDataRecordManager(User user);

    PickListManager getPickListManager(User user);

    EnbPredefinedFieldManager getEnbPredefinedFieldManager(User user);

    SystemManager getSystemManager(User user);

    NotebookExperimentManager getNotebookExperimentManager(User user);

    UserGroupManager getUserGroupManager(User user);

    UserManager getUserManager();

    VeloxUserManager getVeloxUserManager(User user);

    WorkflowManager getWorkflowManager(User user);

    CustomReportManager getCustomReportManager(User user);

    AccessionManager getAccessionManager(User user);

    ConversationManager getConversationManager(User user);

    DashboardManager getDashboardManager(User user);

    DataManager getDataManager(User user);

    HomepageManager getHomepageManager(User user);

    ThemeManager getThemeManager(User user);

    ScriptManager getScriptManager(User user);

    VeloxIconManager getVeloxIconManager(User user);

    VeloxRuleManager getVeloxRuleManager(User user);

    VeloxWebhookManager getVeloxWebhookManager(User user);

    ClientPluginManager getClientPluginManager(User user);

    ServerPluginManager getServerPluginManager(User user);

    SessionManager getSessionManager();

    ClientManager getClientManager();

    VeloxApp getVeloxApp(User user);

    VeloxAppInfo getVeloxAppInfo(User user);

    AppLicenseInfo getAppLicenseInfo(User user);

    boolean isEmbeddedClient();

    void reloadLicense(User user);
}
