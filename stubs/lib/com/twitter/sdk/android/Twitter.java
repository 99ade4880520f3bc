/*
 * Stand-in for Twitter Kit's Twitter kit, which no registry here serves, and no sign-in service
 * is rebuilt: it holds the app's keys for the timeline stand-in.
 */
package com.twitter.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    @Override
    protected void onStart(Context context) {
    }
}
