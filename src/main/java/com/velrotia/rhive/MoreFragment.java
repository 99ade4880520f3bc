/*
 * Builds the menu screen. Each entry does one of three things: it replaces content_frame with
 * another fragment on the back stack, starts another activity, or launches an external app,
 * falling back to a store search when that app is not installed. onCreateView reads the token,
 * shows the app version, creates the target fragments, wires the click handlers and may open a
 * page named in the fragment arguments. Logout clears the stored login flag, finishes the host
 * activity and starts LoginActivity. authInProgress is written to the saved state and read back
 * when the view is created again.
 */
package com.velrotia.rhive;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key for authInProgress in the saved instance state.
     */
    private static final String AUTH_PENDING = "auth_state_pending";
    private static final int REQUEST_OAUTH = 1;

    Utils utils;
    /**
     * Target fragments are created anew each time the view is created, and every click reuses them
     * until the next creation.
     */
    MyShelfFragment mFrag;
    ActiveSurveysFragment sFrag;
    FeedFragment nFrag;
    ChangePasswordFragment cpFrag;
    NSFragment nsFrag;
    TwitterFragment tFrag;
    FragmentManager fragmentManager;
    LinearLayout logout, myShelf, opinionBtn, storeLocator, eCare, commButton, newsBtn, changePass;
    Button fitBtn;
    ImageView opBadge, commBadge;
    private boolean authInProgress = false;

    TextView versionLabel;
    String token = "", version;

    public MoreFragment() {
        // Required empty public constructor
    }

    /**
     * The host activity must be MainActivity, because the cast below throws ClassCastException
     * otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the flag that onSaveInstanceState stored when the fragment is recreated.
        if (savedInstanceState != null) {
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }

        ((MainActivity) getActivity()).underline(4);
        utils = new Utils(getActivity());

        if (utils.prefs.getString("token", null) != null) {

            token = utils.prefs.getString("token", "");

        }

        View v = inflater.inflate(R.layout.fragment_more, container, false);
        versionLabel = (TextView) v.findViewById(R.id.versionLabel);
        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package with no extra flags, only to read its versionName.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pInfo.versionName;
        // A versionName of "2.0" is shown as "version-2.0".
        versionLabel.setText("version-" + version);

        opBadge = (ImageView) v.findViewById(R.id.opBadge);
        commBadge = (ImageView) v.findViewById(R.id.commBadge);

        fragmentManager = getFragmentManager();
        // These instances are what the click handlers and openPageFromArguments put into
        // content_frame.
        mFrag = new MyShelfFragment();
        sFrag = new ActiveSurveysFragment();
        nFrag = new FeedFragment();
        cpFrag = new ChangePasswordFragment();
        tFrag = new TwitterFragment();
        nsFrag = new NSFragment();
        // Must run after commBadge, fragmentManager and sFrag are assigned, because the "group"
        // argument hides that badge and the survey arguments open sFrag.
        openPageFromArguments();

        logout = (LinearLayout) v.findViewById(R.id.logoutBtn);
        logout.setOnClickListener(this);

        myShelf = (LinearLayout) v.findViewById(R.id.myshelfBtn);
        myShelf.setOnClickListener(this);

        opinionBtn = (LinearLayout) v.findViewById(R.id.opinionBtn);
        opinionBtn.setOnClickListener(this);

        storeLocator = (LinearLayout) v.findViewById(R.id.storeLocator);
        storeLocator.setOnClickListener(this);

        eCare = (LinearLayout) v.findViewById(R.id.eCare);
        eCare.setOnClickListener(this);

        commButton = (LinearLayout) v.findViewById(R.id.commButton);
        commButton.setOnClickListener(this);

        newsBtn = (LinearLayout) v.findViewById(R.id.newsBtn);
        newsBtn.setOnClickListener(this);

        changePass = (LinearLayout) v.findViewById(R.id.changePassBtn);
        changePass.setOnClickListener(this);

        fitBtn = (Button) v.findViewById(R.id.fitBtn);
        fitBtn.setOnClickListener(this);

        return v;
    }

    /**
     * Argument "group" opens the communication screen and
     * "survey" or "survey-invite" opens the survey list. When arguments exist, "arg" must be
     * present, since equals is called on it directly.
     */
    private void openPageFromArguments() {
        if (this.getArguments() != null) {
            String type = getArguments().getString("arg");
            // the push's page opens once, not again when Back makes this view again
            setArguments(null);
            // Both checks run, but no value matches both, so at most one page opens.
            if (type.equals("group")) {
                openCommunicationPage();
            }
            if (type.equals("survey") || type.equals("survey-invite")) {
                openSurveyPage();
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
    }

    @Override
    public void onClick(View view) {
        if (view == logout) {
            // commit writes the flag synchronously, so it is stored before the activity finishes.
            utils.editor.putBoolean("isLoggedIn", false);
            utils.editor.commit();
            getActivity().finish();
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        }
        if (view == myShelf) {
            // addToBackStack lets Back return to this menu; the same fragment instance is reused
            // on every click.
            fragmentManager.beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.content_frame, mFrag)
                    .commit();
        }
        if (view == opinionBtn) {
            // The badge flag is saved with apply, which writes in the background, while the icon
            // is hidden at once.
            utils.preferences.edit().putBoolean("opinionBadge", false).apply();
            opBadge.setVisibility(View.GONE);
            openSurveyPage();
        }
        if (view == storeLocator) {
            String packageToCheck = "com.ice9apps.robistorelocator";
            // Launches the app if it is installed. Otherwise it opens a market: search URI for
            // that package name so a store app can show it.
            if (isPackageInstalled(packageToCheck, getActivity())) {
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageToCheck);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packageToCheck));
                startActivity(intent);
            }
        }
        if (view == eCare) {
            String packageToCheck = "net.omobio.robisc";
            if (isPackageInstalled(packageToCheck, getActivity())) {
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageToCheck);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packageToCheck));
                startActivity(intent);
            }
        }

        if (view == commButton) {
            openCommunicationPage();
        }

        if (view == newsBtn) {
            fragmentManager.beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.content_frame, nsFrag)
                    .commit();
        }

        if (view == changePass) {
            fragmentManager.beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.content_frame, cpFrag)
                    .commit();
        }

        if (view == fitBtn) {
            Log.d(utils.LOG_TAG + " fit", "Clicked");
            // FitnessActivity is started as a separate activity, leaving this fragment in place
            // underneath.
            Intent i = new Intent(getActivity(), FitnessActivity.class);
            startActivity(i);
        }
    }

    private void openSurveyPage() {
        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.content_frame, sFrag)
                .commit();
    }

    private void openCommunicationPage() {
        // Clears the badge flag and hides commBadge before starting CommunicationActivity. Both
        // the menu click and the "group" argument come here.
        utils.preferences.edit().putBoolean("communicationBadge", false).apply();
        commBadge.setVisibility(View.GONE);
        Intent i = new Intent(getActivity(), CommunicationActivity.class);
        startActivity(i);
    }

    // check package existence
    private boolean isPackageInstalled(String packagename, Context context) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed. Only
        // that outcome matters, so the returned info and its GET_ACTIVITIES data are ignored.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under AUTH_PENDING so onCreateView can restore it after recreation.
        outState.putBoolean(AUTH_PENDING, authInProgress);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
