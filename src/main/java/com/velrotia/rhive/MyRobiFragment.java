/*
 * Serves as the home grid of shortcut buttons, each of which swaps a page fragment into the
 * activity's content_frame and pushes the swap on the back stack. onCreate builds the page
 * fragments once and, when a page key arrives in the arguments, opens that page at once.
 * onCreateView binds the buttons, shows badge icons from stored flags, and opens the page for any
 * notification flag still set, clearing that flag together with robiBadge. Every page open goes
 * through the fragmentManager taken in onCreate, so onCreate must run before any click or open
 * call. The reimbursement button is gated by the band string read from preferences.
 */
package com.velrotia.rhive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.velrotia.rhive.gcm.GcmMessageHandler;

public class MyRobiFragment extends Fragment implements View.OnClickListener {


    int ypos = 0;
    Utils utils;
    ImageButton timingBtn,pmsdevBtn, leaveBtn, reimburseBtn, overtimeBtn, trainingBtn, carpoolBtn, newJoinerBtn;
    /**
     * The page fragment fields from here down are created once in onCreate, and the open methods
     * reuse those same instances on every open.
     */
    DevelopmentFragment dFrag;
    ScrollView scrollView;
    ListView announcementList;
    /**
     * Holds the most recently built dialog so that the OK listener in onClick can dismiss it.
     */
    AlertDialog alertDialog;
    FragmentManager fragmentManager;
    TimingLeaveFragment tFrag;
    leaveRequest lFrag;
    TransportFragment rFrag;
    OvertimeRequest oFrag;
    TrainingsFragment hFrag;
    LeaveListFragment llFrag;
    OvertimeListFragment olFrag;
    PmsFragment pFrag;
    TrainingHomeFragment thFrag;
    CarpoolFragment cpFrag;
    NJHomeFragment njFrag;
    ImageView otBadge,leaveBadge;
    /**
     * Stays "" until onCreateView reads it; a missing preference also gives "", which fails the A
     * to D test in onClick.
     */
    String band = "";




    public MyRobiFragment() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(Utils.LOG_TAG + " onResume", "called");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(Utils.LOG_TAG + " oncreate", "called");


        // Taken before the arguments block below, because every open method commits through this
        // manager.
        fragmentManager = getFragmentManager();
        lFrag = new leaveRequest();
        tFrag = new TimingLeaveFragment();
        rFrag = new TransportFragment();
        oFrag = new OvertimeRequest();
        hFrag = new TrainingsFragment();
        llFrag = new LeaveListFragment();
        olFrag = new OvertimeListFragment();
        dFrag = new DevelopmentFragment();
        pFrag = new PmsFragment();
        thFrag = new TrainingHomeFragment();
        cpFrag = new CarpoolFragment();
        njFrag = new NJHomeFragment();



        // A fragment restored after its activity was recreated finds the page restored with it.
        if (getArguments() != null && savedInstanceState == null) {

            // page to open directly, passed in by the caller
            String type = getArguments().getString("arg");
            // The tapped notification's page opens here, so its flag must not open it again in
            // onCreateView.
            if (GcmMessageHandler.pageFlag(type) != null) {
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean(GcmMessageHandler.pageFlag(type), false).commit();
            }
            // Keys are matched exactly and case-sensitively: "ot" opens the overtime list, while
            // "OT" opens nothing here.
            if (type.equals("ot")) {
                openOTPage();
            }
            if (type.equals("leave")) {
                openLeavePage();
            }
            if (type.equals("car-pool")) {
                openPoolPage();
            }
            if (type.equals("training")) {
                openTrainingPage();
            }
            if (type.equals("MTR Announcement")) {
                openPmsPage();
            }
            // This key starts a separate activity instead of replacing content_frame.
            if(type.equals("badge-assignment")){
                Intent i = new Intent(getActivity(),GamificationActivity.class);
                startActivity(i);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_robi, container, false);
        // Both badge views must be bound before toggleBadge runs, since it sets their visibility.
        leaveBadge = (ImageView) v.findViewById(R.id.leaveBadge);
        otBadge = (ImageView) v.findViewById(R.id.otBadge);
        // Built here, ahead of toggleBadge and the flag checks below, all of which read its
        // preferences.
        utils = new Utils(getActivity());
        Log.d(Utils.LOG_TAG + " oncreateView", "called");
        toggleBadge();
        band = utils.prefs.getString("band","");

        ((MainActivity) getActivity()).underline(1);

        timingBtn = (ImageButton) v.findViewById(R.id.timingBtn);
        pmsdevBtn = (ImageButton) v.findViewById(R.id.pmsdevBtn);
        leaveBtn = (ImageButton) v.findViewById(R.id.leaveBtn);
        reimburseBtn = (ImageButton) v.findViewById(R.id.reimburseBtn);
        overtimeBtn = (ImageButton) v.findViewById(R.id.overtimeBtn);
        trainingBtn = (ImageButton) v.findViewById(R.id.trainingBtn);
        carpoolBtn = (ImageButton) v.findViewById(R.id.carpoolBtn);
        newJoinerBtn = (ImageButton) v.findViewById(R.id.newJoinerBtn);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);

        timingBtn.setOnClickListener(this);
        pmsdevBtn.setOnClickListener(this);
        leaveBtn.setOnClickListener(this);
        reimburseBtn.setOnClickListener(this);
        overtimeBtn.setOnClickListener(this);
        trainingBtn.setOnClickListener(this);
        carpoolBtn.setOnClickListener(this);
        newJoinerBtn.setOnClickListener(this);





        // Checks run in the order leave, ot, pool, training, mtr, badge, and each set flag opens
        // its page. If several are set, each replace is pushed on the back stack and the last one
        // ends on top. For example, with leaveBadge and otBadge both true, the overtime list shows
        // and the leave list sits one Back press beneath it.
        if (utils.preferences.getBoolean("leaveBadge",false)) {
            Boolean isCond = utils.preferences.getBoolean("leaveBadge",false);
            Log.d(Utils.LOG_TAG + "  leaveNotification", "" + isCond);
            if (isCond ) {

                openLeavePage();
                // commit() writes synchronously before the next check.
                utils.editor2.putBoolean("leaveBadge", false).commit();

                utils.editor2.putBoolean("robiBadge", false).commit();
            }
        }
        if (utils.preferences.getBoolean("otBadge",false)) {
            Boolean isCond = utils.preferences.getBoolean("otBadge",false);
            Log.d(Utils.LOG_TAG + "  otNotification", "" + isCond);
            if (isCond) {

                openOTPage();
                utils.editor2.putBoolean("otBadge", false).commit();

                utils.editor2.putBoolean("robiBadge", false).commit();
            }
        }
        if(utils.preferences.getBoolean("poolBadge",false)){
            Boolean isCond = utils.preferences.getBoolean("poolBadge",false);
            Log.d(Utils.LOG_TAG + "  poolNotification", "" + isCond);
            if (isCond) {

                openPoolPage();
                utils.editor2.putBoolean("poolBadge", false).commit();

                utils.editor2.putBoolean("robiBadge", false).commit();
            }
        }
        if(utils.preferences.getBoolean("trainingBadge",false)){
            Boolean isCond = utils.preferences.getBoolean("trainingBadge",false);
            Log.d(Utils.LOG_TAG + "  trainingNotification", "" + isCond);
            if (isCond) {

                openTrainingPage();
                utils.editor2.putBoolean("trainingBadge", false).commit();

                utils.editor2.putBoolean("robiBadge", false).commit();
            }
        }
        if(utils.preferences.getBoolean("mtr",false)){
            Boolean isCond = utils.preferences.getBoolean("mtr",false);
            Log.d(Utils.LOG_TAG + "  mtrNotification", "" + isCond);
            if (isCond) {

                openPmsPage();
                utils.editor2.putBoolean("mtr", false).commit();

                utils.editor2.putBoolean("robiBadge", false).commit();
            }
        }

        // The gamification activity starts on top of whatever page the checks above opened.
        if(utils.preferences.getBoolean("badge",false)){
            Boolean isCond = utils.preferences.getBoolean("badge",false);
            Log.d(Utils.LOG_TAG + "  badgeNotification", "" + isCond);
            if (isCond) {

                utils.editor2.putBoolean("badge", false).commit();

                utils.editor2.putBoolean("robiBadge", false).commit();
                Intent i = new Intent(getActivity(),GamificationActivity.class);
                startActivity(i);
            }
        }



        return v;
    }

    /**
     * Shows each badge whose flag is true. A false or missing flag skips its whole block, so that
     * badge keeps whatever visibility the layout or an earlier call gave it. robiBadge and
     * moreBadge are static views on MainActivity, while leaveBadge and otBadge belong to this
     * fragment's layout.
     */
    private void toggleBadge() {

        if (utils.preferences.getBoolean("robiBadge",false)) {

            Boolean isRobi = utils.preferences.getBoolean("robiBadge",false);
            Log.d(Utils.LOG_TAG + "  robiBadge", "" + isRobi);

            if (isRobi) {
                MainActivity.robiBadge.setVisibility(View.VISIBLE);
            } else {
                MainActivity.robiBadge.setVisibility(View.GONE);
            }
        }

        if (utils.preferences.getBoolean("moreBadge",false)) {

            Boolean isMore = utils.preferences.getBoolean("moreBadge",false);
            Log.d(Utils.LOG_TAG + "  moreBadge myRobi", "" + isMore);

            if (isMore) {
                MainActivity.moreBadge.setVisibility(View.VISIBLE);
            } else {
                MainActivity.moreBadge.setVisibility(View.GONE);
            }
        }
        if (utils.preferences.getBoolean("leaveBadge",false)) {

            Boolean isLeave = utils.preferences.getBoolean("leaveBadge",false);
            Log.d(Utils.LOG_TAG + "  leaveBadge myRobi", "" + isLeave);

            if (isLeave) {
                leaveBadge.setVisibility(View.VISIBLE);
            } else {
                leaveBadge.setVisibility(View.GONE);
            }
        }
        if (utils.preferences.getBoolean("otBadge",false)) {

            Boolean isOT = utils.preferences.getBoolean("otBadge",false);
            Log.d(Utils.LOG_TAG + "  otBadge myRobi", "" + isOT);

            if (isOT) {
                otBadge.setVisibility(View.VISIBLE);
            } else {
                otBadge.setVisibility(View.GONE);
            }
        }

    }

    public void onButtonPressed(Uri uri) {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }


    @Override
    public void onDetach() {
        super.onDetach();

        Log.d(Utils.LOG_TAG + " myRobi", "detached");
    }


    @Override
    public void onClick(View v) {
        // The clicked view is compared by identity with each bound button, so one click matches at
        // most one branch.
        if (v == leaveBtn) {
            openLeavePage();
        }
        if (v == timingBtn) {
            // Only the timing page is refused without a network; the other pages open regardless.
            if(utils.isNetworkAvailable(getActivity()))
            fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, tFrag).commit();
            else
             Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_SHORT).show();

        }
        if (v == reimburseBtn) {
            // The comparison is case-sensitive: "B" opens the transport page, while "b" or ""
            // shows the refusal dialog.
            if (band.equals("A") || band.equals("B") ||band.equals("C") ||band.equals("D"))
            {
                fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, rFrag).commit();
            }
            else{

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                // set dialog message

                alertDialogBuilder.setMessage("Sorry, you are not eligible for this option");

                alertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the field, which at this point holds the dialog created and shown
                        // just below.
                        alertDialog.dismiss();

                    }



                });
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
        if (v == overtimeBtn) {
            openOTPage();
        }
        if (v == trainingBtn) {
            openTrainingPage();
        }
        if (v == pmsdevBtn) {
            openPmsPage();
        }
        if (v == carpoolBtn) {
            openPoolPage();
        }
        if(v == newJoinerBtn){
            fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, njFrag).commit();
        }
    }

    /**
     * Like every open method, this replaces whatever fills content_frame and adds the transaction
     * to the back stack, so Back returns to this grid.
     */
    private void openPmsPage() {
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, pFrag).commit();
    }

    private void openTrainingPage() {
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, thFrag).commit();

    }

    /**
     * The tag lets FragmentManager.findFragmentByTag find this page while it is in place.
     */
    private void openPoolPage() {
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, cpFrag, "pool").commit();

    }

    private void openOTPage() {
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, olFrag, "ot").commit();

    }

    private void openLeavePage() {
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, llFrag, "leave").commit();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
