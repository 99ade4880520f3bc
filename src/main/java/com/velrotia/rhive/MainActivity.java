/*
 * Runs the app's main tab screen. onCreate sets two alarms, initialises the image loader and the
 * tab bar, and commits a first tab fragment through fragmentate, which can be followed by a second
 * fragment chosen by the launch intent's page and type extras. Tab button clicks and Back then
 * move between fragments on one back stack in content_frame. pageNo is set by fragmentate and by
 * underline, and the logo swipe handler reads it to decide whether an upward swipe opens the
 * bottom sheet, whose button starts GamificationActivity. onCreate also stores the screen size
 * through Utils, and onResume and onPause write flags to the default shared preferences.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.velrotia.rhive.background.AlarmReceiver;
import com.velrotia.rhive.gcm.MyTestService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

/**
 * Hosts five tab fragments (indices 0 to 4) in content_frame; pageNo holds the index of the tab
 * last shown, also after Back, and the swipe-up sheet depends on it being 1.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton myRobiBtn, myDocsBtn, myBizBtn, homeBtn, moreBtn;
    int toggle = -1, pageNo = 0;
    AlarmReceiver alarmReceiver;
    FrameLayout logoContainer;
    SharedPreferences prefs;
    static final int MIN_DISTANCE = 180;
    /**
     * Public and static, so any code can reach these badge views; each onCreate points them at the
     * views of the newly created window.
     */
    public static ImageView robiBadge, moreBadge;
    Utils utils;
    BottomSheetLayout bottomSheetLayout;
    private float x1, x2;
    private float y1, y2;
    /**
     * Touch-down point on logoContainer, kept in fields between touch events so that ACTION_UP can
     * compare the end point against it.
     */
    float initialX, initialY;
    View underline1, underline2, underline3, underline4, underline5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        alarmReceiver = new AlarmReceiver();
        //starts 2 alarms, index 0 (8:00) and index 1 (15:00) respectively
        alarmReceiver.setAlarm(MainActivity.this, 8, 0, 0);
        alarmReceiver.setAlarm(MainActivity.this, 15, 0, 1);


        // Kept as a field because showSheet and the sheet's button handler both reach it after
        // onCreate returns.
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomsheet);

        // Created before any use of utils.LOG_TAG and before getDimentsions, which writes through
        // utils.editor.
        utils = new Utils(this);
        //[START] Twitter kit initialization
        TwitterAuthConfig authConfig = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET");
        Fabric.with(this, new Twitter(authConfig));
        //[END] Twitter kit initialization

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Looked up before the click listeners are set, because onClick hides these badges when
        // the Robi or More tab is tapped.
        robiBadge = (ImageView) findViewById(R.id.robiBadge);
        moreBadge = (ImageView) findViewById(R.id.moreBadge);


        // Initialises the shared ImageLoader instance with default settings, before the first tab
        // fragment is committed further down.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        myRobiBtn = (ImageButton) findViewById(R.id.myRobiTab);
        myBizBtn = (ImageButton) findViewById(R.id.myBizTab);
        myDocsBtn = (ImageButton) findViewById(R.id.myDocsTab);
        moreBtn = (ImageButton) findViewById(R.id.moreTab);
        homeBtn = (ImageButton) findViewById(R.id.homeTab);
        logoContainer = (FrameLayout) findViewById(R.id.logoContainer);

        myRobiBtn.setOnClickListener(this);
        myDocsBtn.setOnClickListener(this);
        myBizBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);


        // The names are offset by one from the layout ids: underline1 holds the view with id
        // underline2, and so on up to underline5 and underline6. So underline(0) paints the view
        // with id underline2.
        underline1 = findViewById(R.id.underline2);
        underline2 = findViewById(R.id.underline3);
        underline3 = findViewById(R.id.underline4);
        underline4 = findViewById(R.id.underline5);
        underline5 = findViewById(R.id.underline6);

        // Returning true for ACTION_DOWN lets the view keep getting the MOVE and UP events of the
        // same gesture. Every other action is also consumed.
        logoContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String TAG = "gesture";
                int action = event.getActionMasked();
                switch (action) {
                    case (MotionEvent.ACTION_DOWN) :
                        // The start point is saved here and read again only on ACTION_UP.
                        initialX = event.getX();
                        initialY = event.getY();
                        Log.d(TAG,"Action was DOWN");
                        return true;
                    case (MotionEvent.ACTION_MOVE) :
                        Log.d(TAG,"Action was MOVE");
                        return true;
                    case (MotionEvent.ACTION_UP) :
                        float finalX = event.getX();
                        float finalY = event.getY();
                        Log.d(TAG,"Action was UP");
                        // Any difference at all between the down and up coordinates counts as a
                        // swipe. For example, a touch that goes down at y=300 and comes up at
                        // y=299 counts as upward, and a horizontal swipe is only logged.
                        if (initialX < finalX) {
                            Log.d(TAG, "Left to Right swipe performed");
                        }

                        if (initialX > finalX) {
                            Log.d(TAG, "Right to Left swipe performed");
                        }

                        if (initialY < finalY) {
                            Log.d(TAG, "Up to Down swipe performed");
                        }

                        // An upward swipe is the only gesture with an effect. When pageNo is 1, a
                        // new sheet view is inflated, shown and then expanded.
                        if (initialY > finalY) {
                            Log.d(TAG, "Down to Up swipe performed");
                            if (pageNo == 1) {
                                showSheet();
                                bottomSheetLayout.expandSheet();
                            }
                        }

                        return true;
                    case (MotionEvent.ACTION_CANCEL) :
                        Log.d(TAG,"Action was CANCEL");
                        return true;
                    case (MotionEvent.ACTION_OUTSIDE) :
                        Log.d(TAG,"Movement occurred outside bounds of current screen element");
                        return true;
                    default :
                        return true;
                }
            }
        });

        // fragmentate reads this field, so it has to be set before the first fragmentate call
        // below.
        fragmentManager = this.getFragmentManager();
        TypedValue tv = new TypedValue();
        // The action bar height is resolved in pixels from the theme attribute and is only logged.
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            Log.d(utils.LOG_TAG+" actionHeight", "" + actionBarHeight);
        }


        // The announcement tab is committed first. A page extra then replaces it, and both stay on
        // the back stack, so Back from a launched page returns to announcements. A rebuilt window
        // gets its pages and back stack back from savedInstanceState instead.
        if (savedInstanceState == null) fragmentate(0, "");

        if (getIntent()!= null && savedInstanceState == null) {
            if (getIntent().getExtras() != null) {
                // The type extra is passed on as the fragment's "arg" argument, and a null or
                // empty type adds no arguments. For example, page "more" with type "x" calls
                // fragmentate(4, "x"). Any other page value leaves the announcement tab on top.
                String type = getIntent().getStringExtra("type");
                if ("robi".equals(getIntent().getStringExtra("page"))) {
                    fragmentate(1, type);
                } else if ("more".equals(getIntent().getStringExtra("page"))) {
                    fragmentate(4, type);
                } else if ("biz".equals(getIntent().getStringExtra("page"))) {
                    fragmentate(3, type);
                }
            }
        }
        // Runs on every creation, so the stored size follows the current display, including after
        // rotation.
        getDimentsions();
    }

    //needed for enabling multidex
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }

    //[START] Test Service
    public void onStartService(View v) {
        // Construct our Intent specifying the Service
        Intent i = new Intent(this, MyTestService.class);
        // Add extras to the bundle
        i.putExtra("foo", "bar");
        // Start the service
        startService(i);
    }
    //[END] Test Service

    FragmentManager fragmentManager;

    /**
     * Builds the fragment for tab index i and records i in pageNo. A non-empty arg is attached as
     * the "arg" string. The fragment then replaces content_frame under the tag name, for example
     * "docs" for index 2. For an index outside 0 to 4 no fragment is made and nothing is
     * committed.
     */
    private void fragmentate(int i, String arg) {
        Fragment fragment = null;
        Bundle data = new Bundle();
        String name = "";
        // Set at once, before the fragment's view exists. underline sets it again once the tab's
        // view is made.
        pageNo = i;
        switch (i){
            case 0:
                Log.d(utils.LOG_TAG+"Fragmentate","0th fragment called");
                fragment = new FilteredAnnouncements();
                name = "announcement";
                break;
            case 1:
                fragment = new MyRobiFragment();
                name = "robi";
                break;
            case 2:
                fragment = new MyDocsFragment();
                name = "docs";
                break;
            case 3:
                fragment = new BizHomeFragment();
                name = "biz";
                break;
            case 4:
                fragment = new MoreFragment();
                name = "more";
                break;
            default:
                break;
        }
        if (arg != null && !arg.isEmpty()){
            data.putString("arg",arg);
            fragment.setArguments(data);
        }
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Each switch adds a back-stack entry, and onBackPressed counts these entries. Tapping
            // the same tab twice adds two entries.
            fragmentTransaction.replace(R.id.content_frame, fragment, name).addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Inflates a fresh sheet view on each call. The false argument takes layout params from
     * bottomSheetLayout but leaves the attaching to showWithSheetView.
     */
    private void showSheet() {
        View v = getLayoutInflater().inflate(R.layout.gamification_layout,bottomSheetLayout,false);
        ImageButton gameBtn = (ImageButton) v.findViewById(R.id.gameButton);
        bottomSheetLayout.showWithSheetView(v);
        gameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed before GamificationActivity is started, and again once
                // startActivity returns.
                bottomSheetLayout.dismissSheet();
                Log.d(utils.LOG_TAG+" gameBtn", "Clicked");
                openGamification();
                bottomSheetLayout.dismissSheet();
            }
        });
    }

    private void openGamification() {
        Intent i = new Intent(this, GamificationActivity.class);
        startActivity(i);
    }

    /**
     * Compares by reference against the five stored buttons, so at most one branch runs for a
     * click. The Robi and More tabs also set their badge flag in prefs to false and hide the badge
     * view before switching.
     */
    @Override
    public void onClick(View view) {
        if(view==homeBtn){
            fragmentate(0, "");
        }
        if(view==myRobiBtn){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("robiBadge", false).apply();
            robiBadge.setVisibility(View.GONE);
            fragmentate(1, "");
        }
        if(view==myDocsBtn){
            fragmentate(2, "");
        }
        if(view==myBizBtn){
            fragmentate(3, "");
        }
        if(view==moreBtn){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("moreBadge", false).apply();
            moreBadge.setVisibility(View.GONE);
            fragmentate(4, "");
        }
    }

    /**
     * Paints the underline for tab num white and the other four tabGray. Values outside 0 to 4
     * paint nothing. Each tab calls it as its view is made, also when Back returns to it, so num
     * is kept in pageNo as the tab shown.
     */
    public void underline(int num){
        pageNo = num;
        switch (num){
            case 0:
                underline1.setBackgroundResource(R.color.white);
                underline2.setBackgroundResource(R.color.tabGray);
                underline3.setBackgroundResource(R.color.tabGray);
                underline4.setBackgroundResource(R.color.tabGray);
                underline5.setBackgroundResource(R.color.tabGray);
                break;
            case 1:
                underline1.setBackgroundResource(R.color.tabGray);
                underline2.setBackgroundResource(R.color.white);
                underline3.setBackgroundResource(R.color.tabGray);
                underline4.setBackgroundResource(R.color.tabGray);
                underline5.setBackgroundResource(R.color.tabGray);
                break;

            case 2:
                underline1.setBackgroundResource(R.color.tabGray);
                underline2.setBackgroundResource(R.color.tabGray);
                underline3.setBackgroundResource(R.color.white);
                underline4.setBackgroundResource(R.color.tabGray);
                underline5.setBackgroundResource(R.color.tabGray);
                break;

            case 3:
                underline1.setBackgroundResource(R.color.tabGray);
                underline2.setBackgroundResource(R.color.tabGray);
                underline3.setBackgroundResource(R.color.tabGray);
                underline4.setBackgroundResource(R.color.white);
                underline5.setBackgroundResource(R.color.tabGray);
                break;

            case 4:
                underline1.setBackgroundResource(R.color.tabGray);
                underline2.setBackgroundResource(R.color.tabGray);
                underline3.setBackgroundResource(R.color.tabGray);
                underline4.setBackgroundResource(R.color.tabGray);
                underline5.setBackgroundResource(R.color.white);
                break;
        }
    }


    /**
     * Reads the default display's size in pixels, for example 1080 by 1920, stores it under
     * "width" and "height" through utils.editor, then commits.
     */
    public void getDimentsions () {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        utils.editor.putInt("width", width);
        utils.editor.putInt("height", height);
        utils.editor.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Set by a Back press that does not use the default handling, and cleared by a Handler one
     * second later. It decides whether the next Back goes to super.onBackPressed.
     */
    boolean doubleBackToExitPressedOnce =false;
    @Override
    public void onBackPressed(){
        Log.d("MyRobi Back button:", "Pressed");
        // A second press within a second pops as usual, but with only the first tab left it
        // finishes below rather than pop that tab and leave the content area empty.
        if(doubleBackToExitPressedOnce && fragmentManager.getBackStackEntryCount() != 1) {
            super.onBackPressed();
        }else{
            // A back-stack count of 1 means only the first committed tab is left, so the activity
            // finishes. Otherwise the top entry is popped at once. Example: announcements then
            // robi give 2 entries, so Back pops to announcements. The next Back finds 1 entry and
            // finishes.
            if(fragmentManager.getBackStackEntryCount()==1){
                this.finish();
            }else {
                fragmentManager.popBackStackImmediate();
            }
            this.doubleBackToExitPressedOnce = true;
            // The Handler posts to the main thread's looper, and the reset runs 1000 ms after this
            // press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    doubleBackToExitPressedOnce =false;
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.codepath.example.servicesdemo.MyTestService");
        Log.d(utils+" onResume", "back");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("robiBadge", false).apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(utils+" onPause","minimized");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("minimized", true).apply();
    }
}
