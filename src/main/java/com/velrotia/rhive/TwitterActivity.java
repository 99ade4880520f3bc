/*
 * Shows the latest tweets of one account in a list. onCreate puts up a progress dialog that the
 * user cannot cancel, then asks Twitter Kit for one page of that account's user timeline. The
 * success callback turns each Tweet into a TwitFeed row (text, author name, screen name) and hands
 * the rows to TwitAdapter. The failure callback logs the error and shows a toast. Both callbacks
 * dismiss the dialog.
 */
package com.velrotia.rhive;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.UserTimeline;
import com.velrotia.rhive.model.TwitAdapter;
import com.velrotia.rhive.model.TwitFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * The company's Twitter timeline, through the Twitter Kit that MainActivity starts with Fabric.
 */
public class TwitterActivity extends AppCompatActivity {

    /**
     * The account whose timeline is loaded.
     */
    static final String SCREEN_NAME = "rhive";

    ListView tweetsList;
    List tweets;
    TwitAdapter adapter;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        tweetsList = (ListView) findViewById(R.id.tweetsList);
        tweets = new ArrayList();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        UserTimeline timeline = new UserTimeline.Builder().screenName(SCREEN_NAME).build();
        // Passing null as the position asks for the first page, which holds the newest tweets.
        timeline.next(null, new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                for (Tweet tweet : result.data.items) {
                    tweets.add(new TwitFeed(tweet.text, tweet.user.name, tweet.user.screenName));
                }
                // The empty view is attached only after a successful load, so it marks an account
                // with no tweets rather than a failed request.
                tweetsList.setEmptyView(findViewById(R.id.emptyText));
                adapter = new TwitAdapter(TwitterActivity.this, tweets);
                tweetsList.setAdapter(adapter);
                pDialog.dismiss();
            }

            @Override
            public void failure(TwitterException exception) {
                Log.d(Utils.LOG_TAG + " twitter", exception.toString());
                pDialog.dismiss();
                Toast.makeText(TwitterActivity.this, "Unable to load tweets", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
