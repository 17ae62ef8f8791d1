// Stand-in for the LINE SDK's LineProfile.
package com.linecorp.linesdk;

/**
 * Has no picture URL or status message, unlike the LINE SDK's.
 */
public class LineProfile {
    private final String userId, displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
