// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A read-only summary of a user, with the name of the current group and of all its groups.
 */
public class UserInfo {
    private final String username;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String emailAddress;
    private final String jobTitle;
    private final boolean apiUser;
    private final String groupName;
    private final List<String> groupNameList;

    public UserInfo(String username, String firstName, String middleName, String lastName, String emailAddress,
            String jobTitle, boolean apiUser, String groupName, List<String> groupNameList) {
        this.username = username;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.jobTitle = jobTitle;
        this.apiUser = apiUser;
        this.groupName = groupName;
        this.groupNameList = new ArrayList<>(groupNameList);
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    /** First, middle and last name, separated by spaces, leaving out the blank ones. */
    public String getFullName() {
        return Stream.of(firstName, middleName, lastName)
                .filter(Objects::nonNull)
                .filter(part -> !part.isBlank())
                .collect(Collectors.joining(" "));
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public boolean isApiUser() {
        return apiUser;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<String> getGroupNameList() {
        return groupNameList;
    }
}
