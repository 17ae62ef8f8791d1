// Stand-in for the LINE SDK's LineLoginResult.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * Has no isSuccess(), ID token or nonce getters, unlike the LINE SDK's result.
 */
public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineProfile profile;
    private final LineCredential credential;
    private final LineApiError errorData;

    LineLoginResult(LineApiResponseCode responseCode, LineProfile profile, LineCredential credential, LineApiError errorData) {
        this.responseCode = responseCode;
        this.profile = profile;
        this.credential = credential;
        this.errorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineProfile getLineProfile() {
        return profile;
    }

    public LineCredential getLineCredential() {
        return credential;
    }

    public LineApiError getErrorData() {
        return errorData;
    }
}
