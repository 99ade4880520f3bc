/* Stand-in for Twitter Kit's TwitterException, which no registry here serves: a failed request. */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
