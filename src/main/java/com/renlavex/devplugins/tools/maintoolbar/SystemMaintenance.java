/*
 * A two-phase maintenance switch for the main toolbar. Start warns the caller and announces the
 * maintenance by broadcast and e-mail. It then locks every account except the caller, "admin" and
 * accounts that were already locked, and records the names it locked in a system preference.
 * Finally it polls sessions until nobody else is logged in and notifies the caller. Complete reads
 * that record back, unlocks only those names, deletes the preference and e-mails everyone. Whether
 * the preference key exists is the maintenance-mode flag shared by both phases, and init must run
 * before either phase because it fills the manager fields they use.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datarecord.AlreadyExists;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.IoError;
import com.renlavex.api.datarecord.NotFound;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.session.SessionInfo;
import com.renlavex.api.session.SessionManager;
import com.renlavex.api.system.SystemManager;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserManager;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.managers.mail.Email;
import com.renlavex.sapioutils.shared.managers.mail.MailException;
import com.renlavex.sapioutils.shared.managers.mail.MailManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.Base64;

public class SystemMaintenance extends DefaultButtonPlugin {

	/**
	 * These stay null until init runs; start and complete both dereference them without checks.
	 */
	protected UserManager userManager;
	protected MailManager mailManager;
	protected SessionManager sessionManager;
	protected SystemManager systemManager;

	/**
	 * Shown in the yes/no dialog in start; answering no returns before any account is touched.
	 */
	protected static final String PRE_UPDATE_WARNING = "PLEASE NOTE: \r\n"
			+ "This plugin will lock all accounts that aren't the current user, and the admin accounts.\r\n\r\n"
			+ "Are you sure you would like to continue?";

	protected static final String PRE_UPDATE_SUBJECT = "Notification of System Maintenance Mode";

	/**
	 * Used as both the broadcast text and the body of the first e-mail to all users.
	 */
	protected static final String PRE_UPDATE_BODY = "Exemplar has been flagged to enter maintenance mode.\r\n\r\n"
			+ "Current users will be able to continue their work, but no other user will be able to log in until maintenance has been completed.\r\n\r\n"
			+ "For users currently logged in, once you're finished with your work, we ask that you logout so maintenance can take place.";

	protected static final String ADMIN_NOTIFICATION_SUBJECT = "System is Ready To Update";

	/**
	 * Kept as separate lines so start can print each one to the client, then joined below for the
	 * e-mail body.
	 */
	protected static final String[] ADMIN_NOTIFICATION_BODY_LINES = {
		"All users are currently signed out of the system, and their accounts are now locked.\r\n",
		"Please run 'Complete Maintenance' within the dev tool to unlock the appropriate accounts." };

	protected static final String ADMIN_NOTIFICATION_BODY = ADMIN_NOTIFICATION_BODY_LINES[0]
			+ ADMIN_NOTIFICATION_BODY_LINES[1];

	protected static final String POST_UPDATE_SUBJECT = "Completion of System Maintenance Mode";

	protected static final String POST_UPDATE_BODY = "Maintenance has been completed; feel free to resume work within Exemplar.";

	/**
	 * Prefix for the log line built in storeLockedAccounts; usernames follow directly after the
	 * colon, separated by ", ".
	 */
	protected static final String LOG_MESSAGE = "SYSMAINTENANCEPLUGIN_LOG: "
			+ "Performing System Update Tasks. Accounts that have been locked for "
			+ "Maintenance Mode are:";

	/**
	 * Its value is a Base64 string of a serialized set of usernames; the key's presence alone
	 * marks maintenance mode.
	 */
	protected static final String SYS_PREF_KEY = "SYSMAINTENANCEPLUGIN";

	// Turned off when the mail manager is unavailable and the user chooses to continue
	private boolean sendMail = true;

	public SystemMaintenance(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "System Maintenance";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	/**
	 * The framework prompt is turned off because run asks its own questions through option and
	 * yes/no dialogs.
	 */
	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

	@Override
	public PluginResult run() throws Throwable {
		init();
		String title = "System Maintenance";
		String message = "Select the phase of maintenance you would like to complete.";
		String[] buttonList = new String[] { "Start", "Complete" };
		int selectedOption = clientCallback.showOptionDialog(title, message, buttonList, 0);
		if (selectedOption == 0) {
			return start();
		} else if (selectedOption == 1) {
			return complete();
		} else {
			return new PluginResult(false);
		}
	}

	/**
	 * If the mail manager can't be obtained, the caller may accept running without mail, which
	 * sets sendMail to false so every later sendNotificationEmail call becomes a no-op.
	 */
	public void init() throws Throwable {
		systemManager = dataMgmtServer.getSystemManager(user);
		userManager = (UserManager) getManager(UserManager.class);
		sessionManager = (SessionManager) getManager(SessionManager.class);
		try {
			mailManager = (MailManager) getManager(MailManager.class);
		} catch (Exception e) {
			String title = "Error";
			String message = "Could not connect to the mail manager. Proceeding will lead to no notification e-mails being sent"
					+ " (Broadcast messages will still work). Would you like to continue?";
			boolean proceed = clientCallback.showYesNoDialog(title, message);
			if (!proceed) {
				// Declining aborts the whole run here, before the privilege check below is
				// reached.
				throw new Exception("Could not connect to the mail manager.");
			}
			sendMail = false;
		}
		// Privilege 1: user administration
		if (!user.getSystemPrivileges().hasPrivilege(1)) {
			throw new AccessControlException("User does not have User Administration Privileges");
		}
	}

	/**
	 * All users are collected first for the closing e-mail. A null set means the key is absent, so
	 * maintenance was never started. Only the stored names are unlocked, so accounts that were
	 * locked before start remain locked.
	 */
	public PluginResult complete() throws Throwable {
		List<User> labUsers = getLabUsers();
		Set<String> usernamesToUnlock = getLockedUsernames(systemManager);
		if (usernamesToUnlock == null) {
			clientCallback.displayError("The system is currently not in a maintenance mode");
			return new PluginResult(false);
		}
		List<User> usersToUnlock = userManager.getUserList(user, usernamesToUnlock);
		for (User userToUnlock : usersToUnlock) {
			userToUnlock.unlockAccount(user);
		}
		clientCallback.displayPopup("Success", "Accounts have been successfully unlocked", PopupType.Info);
		// Removing the key is what ends maintenance mode. It happens after the unlocks, so if an
		// unlock throws, the key survives and Complete can be run again.
		systemManager.deletePreference(2, "0", SYS_PREF_KEY);
		// Every user with a non-blank address gets this, including the caller and accounts that
		// were never locked.
		sendNotificationEmail(POST_UPDATE_SUBJECT, POST_UPDATE_BODY, labUsers);
		return new PluginResult(true);
	}

	/**
	 * The already-locked snapshot is taken before lockAccounts runs; otherwise those accounts
	 * would be recorded too and later unlocked by complete.
	 */
	public PluginResult start() throws Throwable {
		// Throw an error if it's already in maintenance mode
		if (isSystemMaintenance()) {
			clientCallback.displayError(
					"The system is already within maintenance mode. Please complete maintenance mode before trying to start again");
			// Returns a successful result even though nothing was done.
			return new PluginResult(true);
		}
		// General warning
		boolean showYesNoDialog = clientCallback.showYesNoDialog("System Update Warning", PRE_UPDATE_WARNING);

		if (!showYesNoDialog) {
			return new PluginResult(true);
		}
		List<User> labUsers = getLabUsers();

		// Grab the users who are already locked, so they are not stored and get unlocked again
		// when Complete Maintenance is run
		Set<User> lockedUsers = getLockedUsers(labUsers);

		// Broadcasts the maintenance notice and e-mails it to all users
		notifyUsersOfUpdate(labUsers);

		// Locks all users that aren't locked yet, except the current user and admin.
		lockAccounts(labUsers, lockedUsers);

		// Only the caller receives the ready notification.
		List<User> adminsToNotify = new ArrayList<>();
		adminsToNotify.add(user);

		// Blocks this run until no other username has a session, polling once a minute with no
		// time limit.
		waitUntilAllUsersAreLoggedOut();

		// The empty message acts as a blank separator line in the client output.
		clientCallback.displayInfo("");
		clientCallback.displayInfo("============== System Ready! =============");

		for (int i = 0; i < ADMIN_NOTIFICATION_BODY_LINES.length; i++) {
			clientCallback.displayInfo(ADMIN_NOTIFICATION_BODY_LINES[i]);
		}

		sendNotificationEmail(ADMIN_NOTIFICATION_SUBJECT, ADMIN_NOTIFICATION_BODY, adminsToNotify);

		return new PluginResult(true);
	}

	/**
	 * Any stored value counts, even an empty set, so a start that locked nobody still leaves the
	 * system in maintenance mode.
	 */
	private boolean isSystemMaintenance() throws ClassNotFoundException, ServerException, IOException {
		return getLockedUsernames(systemManager) != null;
	}

	private void notifyUsersOfUpdate(List<User> labUsers) throws Throwable {
		// The broadcast goes out whether or not mail is enabled; only the e-mail depends on
		// sendMail.
		sessionManager.broadcastMessage(PRE_UPDATE_BODY, true);
		sendNotificationEmail(PRE_UPDATE_SUBJECT, PRE_UPDATE_BODY, labUsers);
	}

	/**
	 * The preference is written first so complete can find the names. The client display and log
	 * follow, for example "...are:alice, bob" for two accounts, in the set's iteration order.
	 */
	private void storeLockedAccounts(Set<User> lockedUsers) throws IOException, ServerException {
		HashSet<String> lockedUsernames = new HashSet<String>();
		for (User lockedUser : lockedUsers) {
			lockedUsernames.add(lockedUser.getUsername());
		}
		storeLockedUsers(lockedUsernames, systemManager);
		StringBuilder sb = new StringBuilder();
		sb.append("============ Locked Accounts ============\r\n");
		for (User u : lockedUsers) {
			sb.append(u.getUsername() + "\r\n");
		}
		clientCallback.displayInfo(sb.toString());

		StringBuilder message = new StringBuilder();
		message.append(LOG_MESSAGE);
		// Indexing the array lets the loop put ", " between names but not after the last one.
		User[] lockedUsersArray = lockedUsers.toArray(lockedUsers.toArray(new User[lockedUsers.size()]));
		for (int i = 0; i < lockedUsersArray.length; i++) {
			message.append(lockedUsersArray[i].getUsername());
			if (i < lockedUsersArray.length - 1) {
				message.append(", ");
			}
		}
		logInfo(message.toString());
	}

	/**
	 * Sessions are filtered by username, so any number of the caller's own sessions are ignored.
	 * Sessions of "admin", which is never locked, still have to end before this returns.
	 */
	private void waitUntilAllUsersAreLoggedOut() throws RemoteException, InterruptedException, ServerException {
		Set<SessionInfo> loggedInUsers = new HashSet<>();
		List<SessionInfo> sessionInfoList = sessionManager.getSessionInfoList(user);
		for (SessionInfo loggedUser : sessionInfoList) {
			if (!loggedUser.getUserName().equals(user.getUsername())) {
				loggedInUsers.add(loggedUser);
			}
		}
		// Sleep until loggedInUsersSize == 0
		while (loggedInUsers.size() != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("============ Waiting on User(s) ============\r\n");
			SessionInfo[] loggedInUsersArray = loggedInUsers.toArray(new SessionInfo[loggedInUsers.size()]);
			for (int i = 0; i < loggedInUsersArray.length; i++) {
				sb.append(loggedInUsersArray[i].getUserName() + "\r\n");
			}
			clientCallback.displayInfo(sb.toString());
			// Sleep 1 Minute
			Thread.sleep(60000);
			// Refresh list
			sessionInfoList = sessionManager.getSessionInfoList(user);
			loggedInUsers = new HashSet<>();
			for (SessionInfo loggedUser : sessionInfoList) {
				if (!loggedUser.getUserName().equals(user.getUsername())) {
					loggedInUsers.add(loggedUser);
				}
			}
		}
	}

	/**
	 * The caller is matched case-sensitively while "admin" is matched in any case, so "Admin" and
	 * "ADMIN" are also skipped. Membership in lockedUsers relies on User's equals and hashCode.
	 */
	private void lockAccounts(List<User> labUsers, Set<User> lockedUsers) throws ServerException, IOException {
		Set<User> newlyLockedAccounts = new HashSet<>();
		for (User labUser : labUsers) {
			if (!labUser.getUsername().equals(user.getUsername()) && !labUser.getUsername().equalsIgnoreCase("admin")
					&& !lockedUsers.contains(labUser)) {
				newlyLockedAccounts.add(labUser);
				labUser.lockAccount(user);
			}
		}
		// Only accounts locked in this call are recorded, so complete restores exactly these.
		storeLockedAccounts(newlyLockedAccounts);
	}

	/**
	 * Snapshot of accounts already locked before maintenance, taken from the same user list that
	 * lockAccounts walks.
	 */
	protected Set<User> getLockedUsers(List<User> labUsers) throws RemoteException {
		Set<User> lockedUsers = new HashSet<>();
		for (User labUser : labUsers) {
			if (labUser.isAccountLocked()) {
				lockedUsers.add(labUser);
			}
		}
		return lockedUsers;
	}

	/**
	 * Sends a plain-text message with no copy recipients, no attachments and no related record.
	 */
	protected void sendNotificationEmail(String subject, String body, List<User> users)
			throws RemoteException, NotFound, IoError, ServerException, AlreadyExists, MailException {
		// Save time if the email isn't going to send
		if (sendMail) {
			List<String> addressedTo = getEmails(users);
			List<String> copyTo = null;
			boolean htmlBodyContent = false;
			String attachmentPath = null;
			Map<String, byte[]> attachmentMap = null;
			DataRecord request = null;

			Email preparedEmail = mailManager.prepareEmail(addressedTo, copyTo, subject, body, htmlBodyContent,
					attachmentPath, attachmentMap, request);
			preparedEmail.send();
		}
	}

	/**
	 * StringUtils.isBlank is true for null, empty and whitespace-only values, so such users are
	 * skipped; the result can be empty.
	 */
	private List<String> getEmails(List<User> labUsers) throws RemoteException {
		List<String> emails = new ArrayList<>();
		for (User labUser : labUsers) {
			String email = labUser.getEmailAddress();
			if (StringUtils.isBlank(email)) {
				continue;
			}
			emails.add(email);
		}
		return emails;
	}

	/**
	 * Resolves every username the user manager lists into a User object.
	 */
	protected List<User> getLabUsers() throws RemoteException, ServerException {
		List<User> userList = new ArrayList<>();
		List<String> usernameList = new ArrayList<>();
		usernameList = userManager.getUserNameList(user);
		userList = userManager.getUserList(user, usernameList);
		return userList;
	}

	/**
	 * The object is Java-serialized and Base64-encoded so it fits as a string preference. The
	 * whole preference map is read, updated and written back so other entries in the same map are
	 * kept.
	 */
	protected static void storeLockedUsers(Serializable objectToStore, SystemManager systemManager)
			throws IOException, ServerException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(objectToStore);
		// Closing flushes the object stream; without it, toByteArray could miss buffered bytes.
		oos.close();
		String serializedString = new String(new Base64().encode(baos.toByteArray()));
		Map<String, String> systemPrefs = systemManager.getPreferences(2, "0");
		systemPrefs.put(SYS_PREF_KEY, serializedString);
		systemManager.setPreferences(2, "0", systemPrefs);
	}

	/**
	 * Returns null only when the key is absent. Otherwise it decodes and deserializes the value
	 * and casts it, which assumes the value was written by storeLockedUsers from a set of
	 * usernames.
	 */
	@SuppressWarnings("unchecked")
	protected static Set<String> getLockedUsernames(SystemManager systemManager)
			throws ServerException, IOException, ClassNotFoundException {
		Map<String, String> systemPrefs = systemManager.getPreferences(2, "0");
		if (!systemPrefs.containsKey(SYS_PREF_KEY)) {
			return null;
		}
		byte[] data = new Base64().decode(systemPrefs.get(SYS_PREF_KEY));
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
		Object decodedObject = ois.readObject();
		ois.close();
		return (Set<String>) decodedObject;
	}

}
