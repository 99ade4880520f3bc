/*
 * Training home screen whose four buttons each swap the shared content frame to one of the
 * training screens. onCreateView builds one instance of each screen fragment and points the
 * buttons at onClick. onClick replaces the content frame with the matching fragment and adds the
 * change to the back stack, so Back returns here.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class TrainingHomeFragment extends Fragment implements View.OnClickListener{

    FragmentManager fragmentManager;
    FragmentTransaction ft;
    TrainingCalendarFragment tcFrag;
    TrainingHistoryFragment thFrag;
    TrainingRequestsFragment trFrag;
    TrainingApprovalFragment taFrag;
    ImageButton calendarBtn,historyBtn,ongoingBtn,requestBtn;
    TrainingOngoing toFrag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_training_home, container, false);

        fragmentManager = getFragmentManager();
        ft = fragmentManager.beginTransaction();
        // New instances are made each time this view is created; while it lives, repeated taps on
        // a button show the same fragment object.
        tcFrag = new TrainingCalendarFragment();
        thFrag = new TrainingHistoryFragment();
        trFrag = new TrainingRequestsFragment();
        taFrag = new TrainingApprovalFragment();
        toFrag = new TrainingOngoing();

        calendarBtn = (ImageButton) v.findViewById(R.id.calendarBtn);
        historyBtn = (ImageButton) v.findViewById(R.id.historyBtn);
        ongoingBtn = (ImageButton) v.findViewById(R.id.ongoingBtn);
        requestBtn = (ImageButton) v.findViewById(R.id.requestBtn);

        calendarBtn.setOnClickListener(this);
        historyBtn.setOnClickListener(this);
        requestBtn.setOnClickListener(this);
        ongoingBtn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {

        // a transaction can only be committed once, and a second tap may come before the first runs
        ft = fragmentManager.beginTransaction();
        // v equals at most one button, so the fresh transaction is committed at most once per tap.
        if (v == calendarBtn) {
            ft.replace(R.id.content_frame, tcFrag).addToBackStack(null).commit();
        }

        if (v == historyBtn) {
            ft.replace(R.id.content_frame, thFrag).addToBackStack(null).commit();
        }

        if (v == requestBtn) {
            ft.replace(R.id.content_frame, trFrag).addToBackStack(null).commit();
        }

        if (v == ongoingBtn) {
            ft.replace(R.id.content_frame, toFrag).addToBackStack(null).commit();
        }

    }
}
