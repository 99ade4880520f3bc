/*
 * Stand-in for Twitter Kit's UserTimeline, which no registry here serves and whose service can't be
 * reached here: the tweets of one account, read from the tweets file stubs/twitter/tweets.json (a
 * JSON array of {id, text, user: {name, screen_name}}) instead of from Twitter.
 */
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserTimeline {

    static final String TWEETS_FILE = "stubs/twitter/tweets.json";
    static final int ITEMS_PER_REQUEST = 30;

    final String screenName;

    UserTimeline(String screenName) {
        this.screenName = screenName;
    }

    /**
     * The account's newest tweets, newer than sinceId when it is not null, newest first; the
     * callback runs on the main thread.
     */
    public void next(final Long sinceId, final Callback<TimelineResult<Tweet>> cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(TWEETS_FILE).toPath()), StandardCharsets.UTF_8));
                    final List<Tweet> tweets = new ArrayList<>();
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject item = all.getJSONObject(i);
                        JSONObject user = item.getJSONObject("user");
                        if (user.getString("screen_name").equalsIgnoreCase(screenName)
                                && (sinceId == null || item.getLong("id") > sinceId)) {
                            tweets.add(new Tweet(item.getLong("id"), item.getString("text"),
                                    new User(user.getString("name"), user.getString("screen_name"))));
                        }
                    }
                    Collections.sort(tweets, (a, b) -> Long.compare(b.id, a.id));
                    final List<Tweet> page = new ArrayList<>(tweets.subList(0, Math.min(ITEMS_PER_REQUEST, tweets.size())));
                    main.post(() -> cb.success(new Result<>(new TimelineResult<>(page))));
                } catch (final Exception e) {
                    main.post(() -> cb.failure(new TwitterException("Unable to read the timeline", e)));
                }
            }
        }).start();
    }

    public static class Builder {

        private String screenName;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(screenName);
        }
    }
}
