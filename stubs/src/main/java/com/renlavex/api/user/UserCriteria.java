// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.user;

/**
 * What a new user is created with.
 */
public class UserCriteria {
    private final String username;
    private final String password;
    private final long passwordExpireDate;
    private final short passwordExpireInterval;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String jobTitle;
    private final String emailAddress;
    private final boolean apiUser;

    private UserCriteria(Builder builder) {
        this.username = builder.username;
        this.password = builder.password;
        this.passwordExpireDate = builder.passwordExpireDate;
        this.passwordExpireInterval = builder.passwordExpireInterval;
        this.firstName = builder.firstName;
        this.middleName = builder.middleName;
        this.lastName = builder.lastName;
        this.jobTitle = builder.jobTitle;
        this.emailAddress = builder.emailAddress;
        this.apiUser = builder.apiUser;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public long getPasswordExpireDate() {
        return passwordExpireDate;
    }

    public short getPasswordExpireInterval() {
        return passwordExpireInterval;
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

    public String getJobTitle() {
        return jobTitle;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public boolean isApiUser() {
        return apiUser;
    }

    public static class Builder {
        private String username;
        private String password;
        private long passwordExpireDate = -1L;
        private short passwordExpireInterval = -1;
        private String firstName;
        private String middleName;
        private String lastName;
        private String jobTitle;
        private String emailAddress;
        private boolean apiUser;

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder passwordExpireDate(long passwordExpireDate) {
            this.passwordExpireDate = passwordExpireDate;
            return this;
        }

        public Builder passwordExpireInterval(short passwordExpireInterval) {
            this.passwordExpireInterval = passwordExpireInterval;
            return this;
        }

        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder middleName(String middleName) {
            this.middleName = middleName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder jobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
            return this;
        }

        public Builder emailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        public Builder apiUser(boolean apiUser) {
            this.apiUser = apiUser;
            return this;
        }

        public UserCriteria build() {
            return new UserCriteria(this);
        }
    }
}
