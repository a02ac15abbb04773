/*
 * Carries one user's profile as a string map keyed by column names, filled either from a server
 * User or from an imported row, and applies it to the server with createOrUpdateUser. Fields on
 * the user's data record that are not in a fixed default list are stored as a JSON string in
 * "Record Fields" and are written back to the record on update. An attached SystemPrivPojo, set by
 * the User constructor or by setSystemPrivs, is applied after the user itself is committed.
 */
package com.renlavex.devplugins.tools.maintoolbar.manageusers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserCriteria;
import com.renlavex.api.user.VeloxUserManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UserInfoPojo {

    public static final String USERNAME="Username";
    public static final String PASSWORD="Password";
    public static final String FIRST_NAME="First Name";
    public static final String MIDDLE_NAME="Middle Name";
    public static final String LAST_NAME="Last Name";
    public static final String EMAIL="Email";
    public static final String JOB_TITLE="Job Title";
    public static final String API_ACCOUNT="API Account?";
    public static final String RECORD_FIELDS="Record Fields";

    /**
     * Keys are the column constants above, and values may be null. toRow hands out this same map.
     */
    private Map<String, String> userData = new HashMap<>();
    private SystemPrivPojo systemPrivs;

    /**
     * These record field names are removed before the rest are serialised, so only other fields
     * end up in Record Fields.
     */
    private static final List<String> DEFAULT_FIELDS = Arrays.asList("Username", "FirstName", "LastName", "MiddleName", "EmailAddress",
                                                                            "JobTitle", "RecordId", "DataRecordName", "DateCreated", "VeloxLastModifiedBy",
                                                                            "VeloxLastModifiedDate", "CreatedBy", "RelatedNotebookExperiment");

    /**
     * The password is not read from the server, so an object built this way has no Password entry.
     */
    public UserInfoPojo(User info, User sessionUser) throws RemoteException, ServerException, JsonProcessingException {
        this.setUsername(info.getUsername());
        this.setFirstName(info.getFirstName());
        this.setMiddleName(info.getMiddleName());
        this.setLastName(info.getLastName());
        this.setEmail(info.getEmailAddress());
        this.setJobTitle(info.getJobTitle());
        this.setApi(info.isApiUser());

        DataRecord userDataRecord = info.getUserDataRecord(sessionUser);

        if (userDataRecord!=null){
            Map<String, Object> userFields = userDataRecord.getFields(sessionUser);
            // Removing through keySet drops those entries from userFields. If nothing remains,
            // Record Fields is left unset.
            userFields.keySet().removeAll(DEFAULT_FIELDS);

            if (!userFields.isEmpty()){
                // Jackson writes the map as a JSON object, for example {"Dept":"QA"}, which
                // createOrUpdateUser parses back into a map.
                String fieldsString =  new ObjectMapper().writeValueAsString(userFields);
                this.setRecordFields(fieldsString);
            }
        }

        this.systemPrivs = new SystemPrivPojo(info);
    }

    /**
     * Every value is converted with toString and nulls are kept. systemPrivs stays null unless
     * setSystemPrivs is called, and in that case createOrUpdateUser skips the privilege update.
     */
    public UserInfoPojo(Map<String, Object> userRow) {
        this.userData = new HashMap<>(userRow.size());
        userRow.keySet().forEach(x-> userData.put(x, userRow.get(x) == null
                                                        ? null
                                                        : userRow.get(x).toString()));
    }

    public void setSystemPrivs(SystemPrivPojo privs){
        this.systemPrivs = privs;
    }

    public SystemPrivPojo getSystemPrivs(){
        return this.systemPrivs;
    }

    /**
     * Username and email are trimmed on read, so a row value of " u1 " looks up or creates u1. The
     * other fields are returned exactly as stored.
     */
    public String getUsername(){
        return StringUtils.trim(this.userData.get(UserInfoPojo.USERNAME));
    }

    public void setUsername(String username) {
        this.userData.put(UserInfoPojo.USERNAME, username);
    }

    public String getPassword(){
        return this.userData.get(UserInfoPojo.PASSWORD);
    }

    public void setPassword(String password) {
        this.userData.put(UserInfoPojo.PASSWORD, password);
    }

    public String getFirstName(){
        return this.userData.get(UserInfoPojo.FIRST_NAME);
    }

    public void setFirstName(String firstName) {
        this.userData.put(UserInfoPojo.FIRST_NAME, firstName);
    }

    public String getMiddleName(){
        return this.userData.get(UserInfoPojo.MIDDLE_NAME);
    }

    public void setMiddleName(String middleName) {
        this.userData.put(UserInfoPojo.MIDDLE_NAME, middleName);
    }

    public String getLastName(){
        return this.userData.get(UserInfoPojo.LAST_NAME);
    }

    public void setLastName(String lastName) {
        this.userData.put(UserInfoPojo.LAST_NAME, lastName);
    }

    public String getEmail(){
        return StringUtils.trim(this.userData.get(UserInfoPojo.EMAIL));
    }

    public void setEmail(String email) {
        this.userData.put(UserInfoPojo.EMAIL, email);
    }

    public String getJobTitle(){
        return this.userData.get(UserInfoPojo.JOB_TITLE);
    }

    public void setJobTitle(String jobTitle) {
        this.userData.put(UserInfoPojo.JOB_TITLE, jobTitle);
    }

    public String getRecordFields(){
        return this.userData.get(UserInfoPojo.RECORD_FIELDS);
    }

    public void setRecordFields(String recordFields) {
        this.userData.put(UserInfoPojo.RECORD_FIELDS, recordFields);

    }

    /**
     * Only x or X after trimming counts as an API account, and setApi writes "X" or an empty
     * string to match.
     */
    public boolean isApi(){
        return
                StringUtils.isNotBlank(this.userData.get(UserInfoPojo.API_ACCOUNT)) &&
                        StringUtils.equalsIgnoreCase(this.userData.get(UserInfoPojo.API_ACCOUNT).trim(), "x");
    }

    public void setApi(boolean isApi) {
        this.userData.put(UserInfoPojo.API_ACCOUNT, isApi ? "X" : "");
    }

    public Map<String, String> toRow(){
        return userData;
    }

    public User createOrUpdateUser(ExemplarContext exemplarContext) throws Exception{

        DataMgmtServer dataMgmtServer = exemplarContext.getDataMgmtServer();
        User user = exemplarContext.getUser();


        VeloxUserManager userManager = dataMgmtServer.getVeloxUserManager(user);

        exemplarContext.getLogger().info("Adding or updating user: " + getUsername());

        // The lookup by the trimmed username decides between creating a user and updating one.
        User thisUser = userManager.getUser(user, this.getUsername());

        if (thisUser == null){
            exemplarContext.getLogger().info("User " + this.getUsername() + " does not exist. Creating.");
            // A new user is built from the username alone and then activated. An existing user is
            // not reactivated.
            thisUser = userManager.createUser( UserCriteria.builder().username(this.getUsername()).build(), user);
            thisUser.activate(user);
        }
        else{
            exemplarContext.getLogger().info("User " + this.getUsername() + " already exists. Updating.");
        }

        StringBuilder sb = new StringBuilder("Setting following values for user " + this.getUsername() + ":\n");

        // When the password cell is blank, setPassword is not called, and the log records it as
        // empty.
        if (StringUtils.isNotBlank(this.getPassword())){
            thisUser.setPassword(this.getPassword());
            sb.append("\n\tPassword: Defined");
        }
        else{

            sb.append("\n\tPassword: Empty");
        }
        // These setters are called with the row's values even when they are null or blank. Each
        // one is followed by a read-back into the log.
        thisUser.setApiUser(this.isApi(), user);
        sb.append("\n\tIs API: " + (thisUser.isApiUser() ? "True" : "False"));

        thisUser.setEmailAddress(this.getEmail());
        sb.append("\n\tEmail: " + thisUser.getEmailAddress());

        thisUser.setFirstName(this.getFirstName());
        sb.append("\n\tFirst Name: " + thisUser.getFirstName());

        thisUser.setJobTitle(this.getJobTitle());
        sb.append("\n\tJob Title: " + thisUser.getJobTitle());

        thisUser.setLastName(this.getLastName());
        sb.append("\n\tLast Name: " + thisUser.getLastName());

        thisUser.setMiddleName(this.getMiddleName());
        sb.append("\n\tMiddle Name: " + thisUser.getMiddleName());

        // -1 is passed for both the expire interval and the expire date on every run, whether the
        // user is new or existing.
        thisUser.setPasswordExpireInterval((short)-1);

        sb.append("\n\tPassword expiration interval: " + thisUser.getPasswordExpireInterval());

        thisUser.setPasswordExpireDate(-1L);

        sb.append("\n\tPassword expiration date: " + thisUser.getPasswordExpireDate());

        String recordFields = getRecordFields();

        if (StringUtils.isNotBlank(recordFields)){
            // The JSON text must form an object. Malformed text makes readValue throw, so the
            // update stops before commitChanges.
            Map<String, Object> map = new ObjectMapper().readValue(recordFields, HashMap.class);
            if (!map.isEmpty()){
                DataRecord userDataRecord = thisUser.getUserDataRecord(user);

                userDataRecord.setFields(map, user);
                // The record's fields are stored and committed through the context's record
                // manager before the user itself is committed below.
                exemplarContext.getDataRecordManager().storeAndCommit(
                        "Set fields on a user record",
                        exemplarContext.getClientCallback().getClientCallbackRMI(), exemplarContext.getUser()
                );
                sb.append("\n\tAdditional values: " + map.toString());
            }
        }

        exemplarContext.getLogger().info(sb.toString());
        thisUser.commitChanges(user);

        // Privileges are applied only after the profile commit, and SystemPrivPojo.updateUser
        // commits the user a second time.
        if (this.getSystemPrivs()!=null)
            this.getSystemPrivs().updateUser(thisUser, exemplarContext);

        return thisUser;
    }
}
