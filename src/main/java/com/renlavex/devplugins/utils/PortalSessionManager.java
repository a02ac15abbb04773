/*
 * PortalSessionManager asks the user for portal credentials in a client dialog and logs in a
 * portal session with them. It keeps the session, its callback handler and the logged-in user in
 * fields that callers read through the getters, so connectWithLoginPrompt must run before those
 * getters return non-null values. Cancelling the dialog throws a cancel exception before any of
 * that state is set. close releases the session first and then the callback handler, reporting
 * each failure through displayError, or through logError if displaying fails.
 */
package com.renlavex.devplugins.utils;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.session.Session;
import com.renlavex.api.session.SessionBuilder;
import com.renlavex.api.session.SessionCallbackHandler;
import com.renlavex.api.session.SessionManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.ManagerBase;

import java.io.Closeable;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Map;

/**
 * An abstraction representing an open session
 *
 */
public class PortalSessionManager extends ManagerBase implements AutoCloseable, Closeable
{
  /**
   * These keys name the dialog fields and are also used to read the entered values back from
   * enteredDataMap, so changing a key on only one side makes that lookup return null.
   */
  private static final String USER = "User";
  private static final String PASS = "Pass";

  /**
   * Created just before login, so it is still assigned, and close still releases it, even when
   * login throws.
   */
  private SessionCallbackHandler sessionCallbackHandler;
  private Session session;
  private User portalUser;

  public PortalSessionManager(ExemplarContext exemplarContext)
  {
    setExemplarContext(exemplarContext);
  }

  public SessionCallbackHandler getSessionCallbackHandler()
  {
    return sessionCallbackHandler;
  }

  public Session getSession()
  {
    return session;
  }

  public User getPortalUser()
  {
    return portalUser;
  }

  /**
   * @return Try to get a new portal session and user, if there is an error the session is null.
   * @throws ServerException
   * @throws RemoteException
   */
  public PortalSessionManager connectWithLoginPrompt() throws ServerException, RemoteException
  {
    // Prompt user to enter username and password
    TemporaryDataType tempType = new TemporaryDataType("PortalLogin", "Portal Login");
    DataTypeLayout layout = new DataTypeLayout("PortalLogin", "Portal Login", "");
    DataTypeTabDefinition tab = new DataTypeTabDefinition("PortalLogin", "Portal Login");
    DataFormComponent form = new DataFormComponent("PortalLogin", "Portal Login");

    // Both fields are required, and their positions place the user name in columns 0 and 1 and the
    // password in columns 2 and 3, side by side on the form.
    VeloxStringFieldDefinition userDef = VeloxFieldDefinition.stringFieldBuilder().dataFieldName(USER).displayName("UserName").
        required(true).maxLength(1000).numLines(1).build();
    FieldDefinitionPosition userPos = userDef.fieldPositionBuilder().order(0).formColumn(0).formColumnSpan(2).build();

    VeloxStringFieldDefinition passDef = VeloxFieldDefinition.stringFieldBuilder().dataFieldName(PASS).displayName("Password").
        required(true).maxLength(1000).numLines(1).build();
    FieldDefinitionPosition passPos = passDef.fieldPositionBuilder().order(1).formColumn(2).formColumnSpan(2).build();

    tempType.setVeloxFieldDefinitionList(Arrays.asList(new VeloxFieldDefinition[]{userDef, passDef}));
    form.setFieldDefinitionPositionList(Arrays.asList(userPos, passPos));

    tab.setDataTypeLayoutComponent(form);
    layout.setDataTypeTabDefinition(tab);
    tempType.setDataTypeLayout(layout);

    // A null map is treated as the user cancelling the dialog.
    Map<String, Object> enteredDataMap = clientCallback.showFieldEntryDialog("Portal Login", "Enter portal admin username and password.", tempType);
    if (enteredDataMap == null)
    {
      throw new UserRequestedCancelServerException();
    }

    String username = (String) enteredDataMap.get(USER);
    String password = (String) enteredDataMap.get(PASS);

    SessionManager sessionManager = dataMgmtServer.getSessionManager();
    sessionCallbackHandler = new SessionCallbackHandler();
    // Surrounding whitespace is trimmed from both values before the builder is switched to a
    // portal login.
    SessionBuilder sessionBuilder = sessionManager.sessionBuilder(sessionCallbackHandler).username(username.trim()).password(password.trim()).portal();

    // If login throws, session and portalUser keep their earlier values.
    session = sessionBuilder.login();
    portalUser = session.getUser();

    return this;
  }

  @Override
  public void close() throws IOException
  {
    // A null check makes each release a no-op for a part that was never opened or was already
    // closed, while a part whose close failed keeps its reference.
    if (session != null)
    {
      try
      {
        session.close();
        session = null;
      }
      catch (Throwable t)
      {
        try
        {
          // If showing the error fails as well, the original exception t is logged and the display
          // exception _t is dropped.
          displayError("Failed to close session: ", t);
        }
        catch (Throwable _t)
        {
          logError("Failed to close session: ", t);
        }
      }
    }
    if (sessionCallbackHandler != null)
    {
      try
      {
        sessionCallbackHandler.close();
        sessionCallbackHandler = null;
      }
      catch (Throwable t)
      {
        try
        {
          displayError("Failed to close session callback handler: ", t);
        }
        catch (Throwable _t)
        {
          logError("Failed to close session callback handler: ", t);
        }
      }
    }
  }
}
