// Stand-in for the Kakao legacy SDK's UserAccount.
package com.kakao.usermgmt.response.model;

public class UserAccount {
    private final String email;

    public UserAccount(String email) {
        this.email = email;
    }

    /** Null when the account shares no e-mail. */
    public String getEmail() {
        return email;
    }
}
