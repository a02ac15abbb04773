/*
 * Resets the passwords of users an administrator picks and delivers the new passwords by email or
 * on screen. run stops unless the caller holds system privilege 1, lists every username, and for
 * each chosen user commits a random 16-character password that mixes letters and digits. It then
 * asks whether to email; emails go from the caller's address with the username, password and
 * application link, while every password not emailed is queued and shown in an error dialog at the
 * end.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserInfo;
import com.renlavex.api.user.UserManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.managers.mail.ExemplarMailSender;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.mail.internet.InternetAddress;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.HtmlEmail;

public class GeneratePasswordReset extends DefaultButtonPlugin {

	public GeneratePasswordReset(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Reset Password For User";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		if (!this.user.getSystemPrivileges().hasPrivilege(1)) {
			displayError("User does not have User Administration privileges.");
			return new PluginResult(true);
		}

		ExemplarMailSender mailSender = getManager(ExemplarMailSender.class);
		UserManager userMan = getManager(UserManager.class);
		List<UserInfo> users = userMan.getUserInfoList(this.user);
		List<String> usernames = users.stream().map(userInfo -> userInfo.getUsername()).collect(Collectors.toCollection(ArrayList::new));
		List<String> userSelection = this.clientCallback.showListDialog("Select User to have password reset", usernames, true, this.user);

		// Short circuit if no users were chosen.
		if (userSelection == null || userSelection.isEmpty()) return new PluginResult(true);

		// Holds each new password only for the later email or on-screen message; nothing reads it
		// back from the user record.
		Map<String, String> usernameToPassword = new HashMap<>();

		for (String username : userSelection) {
			User givenUser = userMan.getUser(this.user, username);
			String password;

			// With start and end 0 and both letters and numbers requested, RandomStringUtils draws
			// 16 alphanumeric characters from SecureRandom; a draw of only letters or only digits
			// is redrawn, so each accepted password holds at least one of each.
			do {
				password = RandomStringUtils.random(16, 0, 0, true, true, null, new SecureRandom());
			} while ((StringUtils.isAlpha(password) || StringUtils.isNumeric(password)));

			usernameToPassword.put(username, password);
			// Each password is committed before the email question. Declining the email still
			// leaves the passwords changed, so any password not emailed is shown to the admin.
			givenUser.setPassword(password);
			givenUser.commitChanges(this.user);
		}

		// Append these messages and show them later.
		List<String> errorMessageList = new ArrayList<>();
		if (this.clientCallback.showYesNoDialog("Send Email", "Do you want to send email notifications to the users whose passwords have been reset?")) {
			List<Email> emails = new ArrayList<>();

			for (String username : userSelection) {
				// The user is fetched again by name to read the stored email address.
				User givenUser = userMan.getUser(this.user, username);

				// A user without an email address gets no email; the password is reported in clear
				// so the admin can pass it on.
				if (StringUtils.isBlank(givenUser.getEmailAddress())) {
					errorMessageList.add("User " + username + " does not have an email address set. New password: " + usernameToPassword.get(username));
					continue;
				}

				HtmlEmail email = new HtmlEmail();
				email.setSubject("Your password has been reset.");
				email.setFrom(this.user.getEmailAddress());
				// InternetAddress.parse accepts a comma-separated list, so every address in the
				// field becomes a recipient; a malformed address throws AddressException and ends
				// the run after the passwords were already committed.
				Collection<InternetAddress> addressedTo = new ArrayList<InternetAddress>(Arrays.asList(InternetAddress.parse(givenUser.getEmailAddress())));
				email.setTo(addressedTo);
				// The link is the app URL directly followed by the guid, with no separator added
				// here.
				email.setHtmlMsg(
						"<p>" +
						givenUser.getFullName() +
						",<br />Your password has been reset in " + this.dataMgmtServer.getVeloxAppInfo(this.user).getAppName() + "."
						+ "<br />Username: <b>" + givenUser.getUsername() + "</b>"
						+ "<br />New Password: <b>" + usernameToPassword.get(username) + "</b>"
						+ "<br />Link to application: " + this.dataMgmtServer.getVeloxAppInfo(this.user).getAppUrl() + this.dataMgmtServer.getVeloxAppInfo(this.user).getGuid() +
						"</p>");
				email.setSentDate(new Date(System.currentTimeMillis()));

				emails.add(email);
			}
			mailSender.sendApacheEmails(emails);
		} else {
			// Declining email lists every new password for the admin instead.
			for (String username : userSelection) {
				errorMessageList.add("New password for user " + username + ": " + usernameToPassword.get(username));
			}
		}

		// All messages, plain password notices included, go through displayError, one call per
		// message.
		for (String error : errorMessageList) {
			displayError(error);
		}
		return new PluginResult(true);
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}
}
