/*
 * Sends each of three buttons to its own activity: the leaderboard, the user's badges and badge
 * assignment. onCreate binds the buttons and registers this activity as their click listener.
 * onClick then matches the clicked view by identity to choose the Intent.
 */
package com.velrotia.rhive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

/**
 * Badges menu, opened from the main window's sheet and by a badge notification: the company
 * leaderboard, the user's own badges, and assigning a badge to a colleague.
 */
public class GamificationActivity extends AppCompatActivity implements View.OnClickListener {

    Button leaderboardButton, myBadgesButton, assignBadgeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamification);

        leaderboardButton = (Button) findViewById(R.id.leaderboardButton);
        myBadgesButton = (Button) findViewById(R.id.myBadgesButton);
        assignBadgeButton = (Button) findViewById(R.id.assignBadgeButton);

        leaderboardButton.setOnClickListener(this);
        myBadgesButton.setOnClickListener(this);
        assignBadgeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Log.d(Utils.LOG_TAG + " gamification", "clicked");
        // The checks are separate ifs, but a view equals at most one button, so a click starts at
        // most one activity; the log line is written for every click.
        if (view == leaderboardButton) {
            startActivity(new Intent(this, LeaderboardActivity.class));
        }
        if (view == myBadgesButton) {
            startActivity(new Intent(this, MyBadgesActivity.class));
        }
        if (view == assignBadgeButton) {
            startActivity(new Intent(this, BadgeAssignActivity.class));
        }
    }
}
