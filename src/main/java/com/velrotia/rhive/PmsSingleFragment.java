/*
 * Shows a single item chosen in the list screen, filled from the bundle keys that
 * PmsFragment.onItemClick puts. Target, floor, ceiling and both comments go into edit fields. Each
 * comment block, and the rating block, is hidden when its value is empty. The supervisor rating is
 * shown as its number plus a label taken from the Ratings enum.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PmsSingleFragment extends Fragment {

    TextView topicText;
    TextView ratingText;
    TextView headingText;
    EditText ceilingText;
    EditText targetText;
    EditText floorText;
    EditText supervisorText;
    EditText myText;
    View sLine;
    View myLine;
    LinearLayout ratingsContainer;
    int image;
    String number, topic, ceiling, target, floor, sRating, eRating, sComment, eComment;
    LinearLayout myContainer;
    LinearLayout superHeader;
    LinearLayout ratingHeader;
    LinearLayout myHeader;
    LinearLayout superContainer;

    /**
     * Order matters: a rating of n maps to the constant at index n - 1, so reordering or inserting
     * constants changes every label.
     */
    public enum Ratings {
        UNSATISFACTORY, NEEDS_INPROVEMENT, VERY_GOOD, EXCELLENT, OUTSTANDING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pms_single, container, false);
        // Arguments must be set before the view is created; PmsFragment sets them on each tap,
        // before the transaction.
        ceiling = getArguments().getString("ceiling");
        target = getArguments().getString("target");
        floor = getArguments().getString("floor");
        eRating = getArguments().getString("eRating");
        sRating = getArguments().getString("sRating");
        eComment = getArguments().getString("eComment");
        sComment = getArguments().getString("sComment");
        number = getArguments().getString("number");
        topic = getArguments().getString("topic");
        headingText = (TextView) v.findViewById(R.id.headingText);
        headingText.setText(getArguments().getString("heading"));
        ceilingText = (EditText) v.findViewById(R.id.ceilingText);
        targetText = (EditText) v.findViewById(R.id.targetText);
        floorText = (EditText) v.findViewById(R.id.floorText);
        supervisorText = (EditText) v.findViewById(R.id.supervisorText);
        myText = (EditText) v.findViewById(R.id.myText);
        ceilingText.setText(ceiling);
        targetText.setText(target);
        floorText.setText(floor);
        supervisorText.setText(sComment);
        myText.setText(eComment);
        topicText = (TextView) v.findViewById(R.id.topicText);
        topicText.setText(topic);
        ratingText = (TextView) v.findViewById(R.id.ratingText);

        myHeader = (LinearLayout) v.findViewById(R.id.myHeading);
        superHeader = (LinearLayout) v.findViewById(R.id.superHeading);
        ratingHeader = (LinearLayout) v.findViewById(R.id.ratingHeading);
        ratingsContainer = (LinearLayout) v.findViewById(R.id.ratingContainer);
        myContainer = (LinearLayout) v.findViewById(R.id.myContainer);
        superContainer = (LinearLayout) v.findViewById(R.id.superContainer);

        //if eComment is empty, hide both the custom heading and the edit text sections
        if ("".equals(eComment)) {
            myHeader.setVisibility(View.GONE);
            myContainer.setVisibility(View.GONE);
        }
        //if sComment is empty, hide both the custom heading and the edit text sections
        if ("".equals(sComment)) {
            Log.d("Comment", "No super comment");
            superHeader.setVisibility(View.GONE);
            superContainer.setVisibility(View.GONE);
        }

        // sRating must be non-null here; the list parser passes an empty string when the rating is
        // missing, and that hides the rating header and container.
        if (!sRating.isEmpty())
            setRatingText(1, sRating);
        else {
            Log.d("Rating", "No super rating");
            ratingHeader.setVisibility(View.GONE);
            ratingsContainer.setVisibility(View.GONE);
        }

        return v;
    }

    private void setRatingText(int type, String rating) {
        Log.d("Supervisor rating", rating);
        // Non-numeric text throws NumberFormatException and a value outside 1 to 5 throws
        // ArrayIndexOutOfBoundsException; neither is caught, so both propagate out of
        // onCreateView. Example: "3" gives index 2, VERY_GOOD, and the text "3 - VERY GOOD".
        String rt = "";
        // ratings are 1-based
        Ratings rat = Ratings.values()[Integer.parseInt(rating) - 1];
        rt += rating + " - ";
        Log.d("rat", rat.toString());
        // Each label is written out per constant, with spaces in place of the underscores in the
        // constant names.
        switch (rat) {
            case UNSATISFACTORY:
                rt += "UNSATISFACTORY";
                break;
            case NEEDS_INPROVEMENT:
                rt += "NEEDS INPROVEMENT";
                break;
            case VERY_GOOD:
                rt += "VERY GOOD";
                break;
            case EXCELLENT:
                rt += "EXCELLENT";
                break;
            case OUTSTANDING:
                rt += "OUTSTANDING";
                break;
        }
        ratingText.setText(rt);
    }

}
