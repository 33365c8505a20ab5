/*
 * Maps error code strings returned by account calls to string resource ids for the message shown
 * to the user.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.reddit.R;
import com.dalvonix.util.AWLog;

public class ErrorCode {

    private static final String WRONG_PASSWORD = "WRONG_PASSWORD";
    private static final String USERNAME_TAKEN = "USERNAME_TAKEN";
    private static final String BAD_USERNAME = "BAD_USERNAME";
    private static final String BAD_EMAILS = "BAD_EMAILS";
    private static final String TOO_SHORT = "TOO_SHORT";
    private static final String NO_EMAIL_FOR_USER = "NO_EMAIL_FOR_USER";
    private static final String EMAIL_TAKEN = "EMAIL_TAKEN";

    /**
     * Each code is compared exactly except NO_EMAIL_FOR_USER, which ignores case; any value that
     * matches no code, null included, yields R.string.succ, so "too_short" in lower case falls
     * through to succ.
     */
    public static int getErrorDescByErrorCode(String errorCode) {
        AWLog.i("text:" + errorCode);
        return WRONG_PASSWORD.equals(errorCode) ? R.string.invalid_password : USERNAME_TAKEN.equals(errorCode) ? R.string.username_taken : BAD_USERNAME
                .equals(errorCode) ? R.string.bad_username : BAD_EMAILS.equals(errorCode) ? R.string.bad_emails : TOO_SHORT.equals(errorCode) ? R.string.too_short
                : NO_EMAIL_FOR_USER.equalsIgnoreCase(errorCode) ? R.string.verified_email_need : EMAIL_TAKEN.equals(errorCode) ? R.string.email_taken : R.string.succ;
    }
}
