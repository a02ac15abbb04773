/*
 * Represents one user's system privileges as a row that maps "Username" and each privilege column
 * to "X" or an empty string. The row is built either from a server User or from an imported row.
 * keyToPriv links each column name to the integer id passed to the privilege calls. updateUser
 * walks that map to grant or revoke each privilege on a target user, then commits.
 */
package com.renlavex.devplugins.tools.maintoolbar.manageusers;

import com.renlavex.api.system.SystemPrivileges;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SystemPrivPojo {

    private static final String USERNAME = "Username";
    private static final String DATA_TYPE_AND_FIELD_ADMIN="Data Type & Field Admin";
    private static final String USER_AND_SYSTEM_ADMIN="User & System Admin";
    private static final String USER_GROUP_MAN="User Group Manager";
    private static final String THEME_AND_LAYOUT_MAN="Theme & Layout Manager";
    private static final String UNIVERSAL_ACCESS="Universal Access to Data Records";
    private static final String PICK_LIST_ADMIN="Pick List Admin";
    private static final String ACL_MAN="Data Record Access Control";
    private static final String DOCUMENT_MANAGEMENT_MAN="Document Management";
    private static final String COMMENTS_MODERATOR="Comments Moderator";
    private static final String ELN_ADMIN="ELN Administrator";

    private Map<String, String> privData = new HashMap<>();

    // column name -> system privilege id
    private static Map<String, Integer> keyToPriv = new HashMap<>();
    static {
        // Each key is a column header and each value is the id handed to hasPrivilege,
        // grantSystemPrivilege and revokeSystemPrivilege. Nine columns are mapped, and only these
        // are read from or written to the server.
        keyToPriv.put(DATA_TYPE_AND_FIELD_ADMIN, 0);
        keyToPriv.put(USER_AND_SYSTEM_ADMIN, 1);
        keyToPriv.put(THEME_AND_LAYOUT_MAN, 12);
        keyToPriv.put(UNIVERSAL_ACCESS, 2);
        keyToPriv.put(PICK_LIST_ADMIN, 4);
        keyToPriv.put(ACL_MAN, 5);
        keyToPriv.put(DOCUMENT_MANAGEMENT_MAN, 6);
        keyToPriv.put(COMMENTS_MODERATOR, 7);
        keyToPriv.put(ELN_ADMIN, 8);
    }

    public SystemPrivPojo(User user) throws ServerException, RemoteException {
        final SystemPrivileges systemPrivileges = user.getSystemPrivileges();

        privData.put(USERNAME, user.getUsername());

        for (Map.Entry<String, Integer> entry : keyToPriv.entrySet()) {
            // A held privilege is written as "X" and a missing one as an empty string, the same
            // marks that updateUser reads back.
            privData.put(entry.getKey(), systemPrivileges.hasPrivilege(entry.getValue())
                                                ? "X"
                                                : "");
        }
    }

    /**
     * Copies every entry from the row, converting values with toString and keeping nulls. Columns
     * outside keyToPriv therefore also pass through to toRow.
     */
    public SystemPrivPojo(Map<String, Object> privRow) {
        this.privData = new HashMap<>(privData.size());

        privRow.keySet().forEach(x-> privData.put(x, privRow.get(x) == null
                                                            ? null
                                                            : privRow.get(x).toString()));
    }

    public String getUsername(){
        return this.privData.get(USERNAME);
    }

    public Map<String, String> toRow(){
        // Returns the backing map itself, so edits to the returned map change this object.
        return privData;
    }

    public void updateUser(User userToUpdate, ExemplarContext context) throws Exception{

        User user = context.getUser();

        for (Map.Entry<String, Integer> entry : keyToPriv.entrySet()) {

            final String privKey = entry.getKey();
            // A cell counts as granted only when it is x or X after trimming. A blank cell, a null
            // cell or any other text, such as "yes", leads to revoke.
            boolean hasAccess = StringUtils.isNotBlank(privData.get(privKey)) && StringUtils.equalsIgnoreCase("x", privData.get(privKey).trim());

            // Grant is called whenever the cell is marked, but revoke is called only when the user
            // currently holds the privilege.
            if (hasAccess)
                userToUpdate.grantSystemPrivilege(user, entry.getValue());
            else if (userToUpdate.hasSystemPrivilege(entry.getValue()))
                userToUpdate.revokeSystemPrivilege(user, entry.getValue());
        }

        //commit
        userToUpdate.commitChanges(user);
    }
}
