/*
 * Shows the user's forums and groups as two lists loaded from the server, lets the user open one
 * in SingleForum, create a group from a dialog, pull to refresh, or open another app (or its store
 * search). onResume, pull-to-refresh and a successful group creation each start the fetch tasks.
 * Each fetcher downloads a JSON array with the saved token, parses it off the UI thread into a
 * private list of Forum rows, then on the UI thread copies those rows into the shared forums or
 * groups list. It then binds a new ForumAdapter, stretches the ListView to the full height of its
 * rows and shows or removes an empty-list message.
 */
package com.velrotia.rhive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.model.Forum;
import com.velrotia.rhive.model.ForumAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the launcher button and the floating button, and for row clicks on the
 * forum list; the group list gets its own anonymous listener in onCreate.
 */
public class CommunicationActivity
        extends AppCompatActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Parents of the two ListViews; the fetchers add a generated "nothing to show" message to
     * these when a list comes back empty.
     */
    RelativeLayout forumContainer;
    RelativeLayout groupContainer;

    RelativeLayout imButton;
    ListView forumsList, groupsList;
    SwipeRefreshLayout swipeContainer;

    /**
     * Body of the group-creation POST, reused across dialogs; each OK press overwrites its title
     * and description keys before SendGroupRequest reads it.
     */
    JSONObject obj;
    /**
     * Backing lists for the two adapters, holding Forum rows; click handlers index them by row
     * position, so their order must match what the adapters show.
     */
    List forums, groups;
    ForumAdapter adapter, adapter1;
    /**
     * One progress dialog per task type; each task creates its own in onPreExecute and dismisses
     * it in onPostExecute.
     */
    ProgressDialog pDialog, pDialog2, pDialog3;

    Utils utils;

    FloatingActionButton fab;
    /**
     * Read from preferences in onCreate, and stays empty if no token was saved; the fetchers
     * append it to their request URLs as a query parameter.
     */
    String token = "";
    /**
     * jsonStr holds the last group-creation response so onPostExecute can judge it; title holds
     * the last title typed in the dialog.
     */
    String jsonStr = "", title = "";

    int primaryDark, primaryRed, green, gray;

    RelativeLayout rLayout1, rlayout2; //containers for messages that notifies if lists are empty

    static final int MIN_DISTANCE = 150;
    private float x1,x2;

    boolean doubleBackToExitPressedOnce = false;
    boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_communication);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        forumContainer = (RelativeLayout) findViewById(R.id.forumContainer);
        groupContainer = (RelativeLayout) findViewById(R.id.groupContainer);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        obj = new JSONObject();

        fab.setOnClickListener(this);

        //setting up custom actionbar background
        final Bitmap back = BitmapFactory.decodeResource(getResources(),
                R.drawable.actionback);
        final BitmapDrawable background = new BitmapDrawable(getApplicationContext().getResources(), back);
        getSupportActionBar().setBackgroundDrawable(background);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        forumsList = (ListView) findViewById(R.id.forumsList);
        groupsList = (ListView) findViewById(R.id.groupsList);
        imButton = (RelativeLayout) findViewById(R.id.imButton);

        forums = new ArrayList();
        groups = new ArrayList();

        utils = new Utils(this);
        imButton.setOnClickListener(this);

        // Loaded once here, so onResume and the fetchers use this value; only SendGroupRequest
        // reads preferences again before sending.
        token = utils.prefs.getString("token", "");

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // These hold resource ids rather than color values, which is what setColorSchemeResources
        // below expects.
        primaryDark = R.color.colorPrimaryDark;
        primaryRed = R.color.colorPrimary;
        gray = R.color.semiDarkGray;
        green = R.color.robiGreen;

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Both lists are emptied, and their adapters told, before the fetches start, so a
                // failed or offline refresh leaves them empty until the next successful load.
                swipeContainer.setRefreshing(true);
                forums.clear();
                groups.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (adapter1 != null) {
                    adapter1.notifyDataSetChanged();
                }
                if (Utils.isNetworkAvailable(getApplication())) {
                    new ForumsFetcher().execute();
                    new GroupsFetcher().execute();
                } else {
                    Toast.makeText(getApplication(), "Network unavailable", Toast.LENGTH_LONG).show();
                }
                // Stops the spinner after a fixed 3000 ms whether or not the fetches have finished
                // or even started, so it never stays on, for example when offline.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        swipeContainer.setColorSchemeResources(primaryDark, primaryRed, gray, green);

        forumsList.setOnItemClickListener(this);

        groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes groups directly, which works because adapter1 is built
                // over that same list object.
                if (Utils.isNetworkAvailable(CommunicationActivity.this)) {
                    Intent in = new Intent(getApplication(), SingleForum.class);
                    Log.d(Utils.LOG_TAG + " item", "clicked group");
                    final Forum item = (Forum) groups.get(position);
                    final String idString = item.getId();
                    // Group rows go out under the extra key "gid", while forum rows use "id" in
                    // onItemClick, so the two kinds reach SingleForum under different keys.
                    in.putExtra("gid", idString);
                    startActivity(in);
                } else {
                    Toast.makeText(CommunicationActivity.this, "Network unavailable", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Forum rows are built with the last flag true; createGroups builds the same type with false,
     * the only difference between the two kinds of row.
     */
    private void createForuums(List rows, String forumTitle, String forumDesc, String forumDate, String idString) {
        final Forum forum = new Forum(forumTitle, forumDesc, forumDate, idString, true);
        rows.add(forum);
    }

    private void createGroups(List rows, String forumTitle, String forumDesc, String forumDate, String idString) {
        final Forum forum = new Forum(forumTitle, forumDesc, forumDate, idString, false);
        rows.add(forum);
    }

    @Override
    public void onClick(View v) {
        // Opens the package in toLaunch if the package manager knows it, otherwise sends a market
        // search for that package name.
        if (v == imButton) {
            String toLaunch = "com.microsoft.office.lync";
            if (isPackageInstalled(toLaunch, this)) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(toLaunch);
                startActivity(intent);
            } else {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pname:" + toLaunch));
                startActivity(marketIntent);
            }
        }

        // Shows a non-cancelable dialog asking for a title and description of a new group.
        if (v == fab) {
            LayoutInflater li = LayoutInflater.from(this);
            View promptView = li.inflate(R.layout.group_dialog_layout, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptView);

            final EditText inputTitle = (EditText) promptView.findViewById(R.id.titleInput);
            final EditText inputDesc = (EditText) promptView.findViewById(R.id.descInput);

            // The positive button gets an empty listener here only so the button exists; its real
            // handler is set after show so that a press does not close the dialog automatically.
            alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();

            // getButton returns the button only after show has created the dialog's views, which
            // is why this step must follow dialog.show().
            Button createButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            createButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    title = inputTitle.getText().toString();

                    // The fields are written into obj before the title check, so an empty-title
                    // attempt still leaves its values in obj until the next press overwrites them.
                    try {
                        obj.put("title", title);
                        obj.put("description", inputDesc.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // With an empty title the dialog stays open and a toast explains why;
                    // otherwise the POST starts and the dialog closes right away, without waiting
                    // for the response.
                    if (!title.isEmpty()) {
                        new SendGroupRequest().execute();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(CommunicationActivity.this, "You must provide a title for a new group", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }
    }

    /**
     * Returns true when the package manager can look the package up, and false when it throws
     * NameNotFoundException for an unknown name.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        Log.d(Utils.LOG_TAG + " item", "clicked forum");
        if (Utils.isNetworkAvailable(this)) {
            Intent in = new Intent(this, SingleForum.class);
            final Forum item = (Forum) this.forums.get(position);
            final String idString = item.getId();
            in.putExtra("id", idString);
            startActivity(in);
        } else {
            Toast.makeText(this, "Network unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the ListView's height to the sum of its rows and dividers so that it shows every row at
     * once instead of scrolling inside itself. Returns false, and changes nothing, when no adapter
     * is set yet.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each row is inflated fresh with no recycled view, so the cost grows with the
                // number of rows on every call.
                View item = listAdapter.getView(itemPos, null, listView);
                // Passing 0 for both specs means UNSPECIFIED, so each row is measured at its
                // natural size with no parent limit.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × (3 − 1) = 304 px.
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    //for group creation
    private class SendGroupRequest extends AsyncTask {
        /**
         * Posts obj to the groups endpoint and, when the reply passes utils.isJSONValid, refreshes
         * the group list by starting GroupsFetcher.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog3 = new ProgressDialog(CommunicationActivity.this);
            pDialog3.setMessage("Sending request");
            pDialog3.setCancelable(false);
            pDialog3.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            RequestHandler handler = new RequestHandler();
            // Re-reads the saved token just before sending, so a token saved after onCreate is
            // still used here; when none is saved the field keeps its value.
            if (utils.prefs.getString("token", null) != null) {
                token = utils.prefs.getString("token", "");
            }
            // The response goes into the shared field jsonStr, which onPostExecute reads on the UI
            // thread after this returns.
            jsonStr = handler.performRequest(Utils.baseURL + "/api/groups?token=" + token, obj, "POST");
            Log.d(Utils.LOG_TAG + " group response ", jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            pDialog3.dismiss();

            // Success is judged only by whether the reply parses as JSON, as checked by
            // utils.isJSONValid, not by any status field in it.
            if (utils.isJSONValid(jsonStr)) {
                Toast.makeText(getApplication(), "Group created successfully", Toast.LENGTH_LONG).show();
                new GroupsFetcher().execute();
            } else {
                Toast.makeText(getApplication(), "Unable to create group", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Loads the user's groups; rows with an empty title are dropped, unlike in ForumsFetcher.
     */
    private class GroupsFetcher extends AsyncTask<Void, Void, Void> {
        // filled in the background; onPostExecute puts its rows in groups, on the UI thread
        List fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog2 = new ProgressDialog(CommunicationActivity.this);
            pDialog2.setMessage("Loading...");
            pDialog2.setCancelable(false);
            pDialog2.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            RequestHandler handler = new RequestHandler();

            // This local jsonStr hides the field of the same name, so a group fetch does not
            // overwrite the group-creation response.
            String jsonStr = handler.performRequest(Utils.baseURL + "/api/my-groups?token=" + token);

            // fetched is created only when utils.isJSONValid accepts the response; if it stays
            // null, onPostExecute keeps the rows already in groups.
            if (utils.isJSONValid(jsonStr)) {
                fetched = new ArrayList();
            }
            try {
                // A reply that is not a JSON array throws here and is caught below; fetched then
                // stays as it was, empty or null, and no rows are added.
                JSONArray arr = new JSONArray(jsonStr);
                Log.d(Utils.LOG_TAG + " arrLength", arr.length() + "");
                for (int i = 0; i < arr.length(); ++i) {
                    String title;
                    String desc = "";
                    String date;
                    String idString;
                    JSONObject obj = arr.getJSONObject(i);

                    title = obj.optString("title");
                    Log.d(Utils.LOG_TAG + " title", title);

                    if (obj.has("description")) {
                        desc = obj.optString("description");
                    }
                    Log.d(Utils.LOG_TAG + " desc", desc);
                    date = obj.optString("created");
                    Log.d(Utils.LOG_TAG + " created", date);

                    idString = obj.optString("_id");
                    // Groups with a missing or empty title never reach the list.
                    if (!title.isEmpty()) {
                        createGroups(fetched, title, desc, date, idString);
                    }
                }

            } catch (final JSONException e) {
                e.printStackTrace();
            }

            Log.d(Utils.LOG_TAG + " groups response-->", jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Rows are copied into the existing groups list rather than replacing it, because the
            // click listener and adapter1 read that same list object.
            if (fetched != null) {
                groups.clear();
                groups.addAll(fetched);
            }
            // A fresh adapter is bound on every fetch, so the list always shows the current
            // contents of groups.
            adapter1 = new ForumAdapter(getApplication(), groups);
            groupsList.setAdapter(adapter1);

            // Must run after setAdapter, because the height is measured from the rows of the
            // adapter that is set.
            setListViewHeightBasedOnItems(groupsList);

            pDialog2.dismiss();

            // An empty result hides the list and shows a single italic message in its place; a
            // non-empty one shows the list and removes any earlier message.
            if (groups.size() < 1) {

                groupsList.setVisibility(View.GONE);

                //drop any earlier message so only one is shown
                groupContainer.removeView(rlayout2);

                //make a dynamic warning message if list is empty
                rlayout2 = new RelativeLayout(getApplication());
                TextView tv = new TextView(getApplication());
                tv.setText("No groups to show");
                tv.setTextSize(16);
                tv.setTypeface(null, Typeface.ITALIC);
                tv.setTextColor(Color.BLACK);
                RelativeLayout.LayoutParams rlParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // LayoutParams sizes are raw pixels, so this 16 px margin and the 80 px height
                // below look different on screens of different density.
                rlParams.leftMargin = 16;
                rlayout2.addView(tv, rlParams);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, 80);
                groupContainer.setBackgroundResource(R.color.white);
                groupContainer.addView(rlayout2, rlp);


            } else {
                groupsList.setVisibility(View.VISIBLE);//visible as it may got hidden
                //container if earlier the list was empty
                groupContainer.removeView(rlayout2);
            }

        }
    }

    /**
     * Loads the user's forums with the same steps as GroupsFetcher, except that rows are kept even
     * when their title is empty.
     */
    private class ForumsFetcher extends AsyncTask<Void, Void, Void> {
        // filled in the background; onPostExecute puts its rows in forums, on the UI thread
        List fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CommunicationActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            RequestHandler handler = new RequestHandler();

            // A local response string, like in GroupsFetcher, so this fetch leaves the shared
            // jsonStr field untouched.
            String jsonStr = handler.performRequest(Utils.baseURL + "/api/my-forums?token=" + token);

            if (utils.isJSONValid(jsonStr)) {
                fetched = new ArrayList();
            }
            try {
                JSONArray arr = new JSONArray(jsonStr);
                Log.d(Utils.LOG_TAG + " arrLength", arr.length() + "");
                for (int i = 0; i < arr.length(); ++i) {
                    String title;
                    String desc = "";
                    String date;
                    String idString;
                    JSONObject obj = arr.getJSONObject(i);

                    title = obj.optString("title");
                    Log.d(Utils.LOG_TAG + " title", title);

                    if (obj.has("description")) {
                        desc = obj.optString("description");
                    }
                    Log.d(Utils.LOG_TAG + " desc", desc);
                    date = obj.optString("created");
                    Log.d(Utils.LOG_TAG + " created", date);

                    idString = obj.optString("_id");
                    // No title check here, so an entry with a missing title still becomes a forum
                    // row with an empty title.
                    createForuums(fetched, title, desc, date, idString);
                }

            } catch (final JSONException e) {
                e.printStackTrace();
            }
            Log.d(Utils.LOG_TAG + " forums response-->", jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The progress dialog is closed before the list is rebuilt, while GroupsFetcher closes
            // its dialog after rebuilding.
            pDialog.dismiss();

            // A null fetched means the response failed utils.isJSONValid, so the rows from the
            // previous load stay on screen.
            if (fetched != null) {
                forums.clear();
                forums.addAll(fetched);
            }
            adapter = new ForumAdapter(getApplication(), forums);
            forumsList.setAdapter(adapter);

            setListViewHeightBasedOnItems(forumsList);

            Log.d(Utils.LOG_TAG + " forumSize", forums.size() + "");

            // Same empty-list handling as for groups, using rLayout1 inside forumContainer.
            if (forums.size() < 1) {

                forumsList.setVisibility(View.GONE);//hiding the list as it contains empty list

                //drop any earlier message so only one is shown
                forumContainer.removeView(rLayout1);

                //make a dynamic warning message if list is empty
                rLayout1 = new RelativeLayout(getApplication());
                TextView tv = new TextView(getApplication());
                tv.setText("No forums to show");
                tv.setTextSize(16);
                tv.setTypeface(null, Typeface.ITALIC);
                tv.setTextColor(Color.BLACK);
                RelativeLayout.LayoutParams rlParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rlParams.leftMargin = 16;
                rLayout1.addView(tv, rlParams);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, 80);
                forumContainer.setBackgroundResource(R.color.white);
                forumContainer.addView(rLayout1, rlp);
            } else {
                forumsList.setVisibility(View.VISIBLE); //visible as it may got hidden
                //container if earlier the list was empty
                forumContainer.removeView(rLayout1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(Utils.LOG_TAG + "onResume", "Called");
        if (Utils.isNetworkAvailable(getApplication())) {
            new ForumsFetcher().execute();
            new GroupsFetcher().execute();
        } else {
            Toast.makeText(getApplication(), "Network unavailable", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(Utils.LOG_TAG + "onWindowFocusChanged", "Called");
    }

}
