/*
 * Shows a list of key contacts fetched from the server, grouped under header rows, and filters it
 * as the user types. onCreateView binds the views and, when a network is present, starts
 * ContactsFetcher. That task's background step parses the JSON into Contact rows through
 * createContacts, and its UI-thread step copies them into clones, adds the list header with its
 * search field and attaches the adapter. Each edit in either search box calls filter, which
 * rebuilds contacts from clones and refreshes the adapter.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.model.Contact;
import com.velrotia.rhive.model.ContactsAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyContactsFragment extends Fragment implements View.OnClickListener{

    /**
     * Session token read from preferences in onCreateView and appended to the contacts request; it
     * is an empty string when none is stored.
     */
    String token;
    ListView contactsList, searchList;
    /**
     * contacts is the list shown by adapter and is rewritten by filter; contacts2 receives every
     * parsed row too and backs adapter2.
     */
    List contacts, contacts2;
    Utils utils;
    /**
     * Full set of parsed rows, filled once the fetch ends; filter always reads from it, so
     * widening a query brings back rows that a narrower query removed.
     */
    ArrayList<Contact> clones = new ArrayList<>();
    ContactsAdapter adapter, adapter2;
    ProgressDialog pDialog;
    LinearLayout searchLayout;
    EditText searchInput, searchField;
    ImageButton closeBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_key_contacts, container, false);

        utils = new Utils(getActivity());

        searchLayout = (LinearLayout)v.findViewById(R.id.searchLayout);

        searchInput = (EditText)v.findViewById(R.id.searchInput);
        searchList = (ListView)v.findViewById(R.id.searchList);

        closeBtn = (ImageButton)v.findViewById(R.id.closeButton);
        closeBtn.setOnClickListener(this);

        contactsList = (ListView)v.findViewById(R.id.contactsList);
        contacts =  new ArrayList<>();
        contacts2 = new ArrayList<>();

        // Read before the fetch starts because doInBackground builds its URL from this field.
        token = utils.prefs.getString("token", "");

        // Without a network only a toast is shown and the list stays empty.
        if (Utils.isNetworkAvailable(getActivity())) {
            new ContactsFetcher().execute();
        } else {
            Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_LONG).show();
        }

        return v;
    }

    /**
     * Adds one row to both lists; the same Contact instance is shared, so a change to it shows in
     * both. Header rows are created with isGroup true and empty name, phone and email.
     */
    private void createContacts(String group, String name, String phone, String email, String imgPath, Boolean isGroup) {
        Contact con = new Contact(group, name, phone, email, imgPath, isGroup);
        contacts.add(con);
        contacts2.add(con);
    }

    /**
     * After each edit, the box's whole text, lowercased with the device locale, is passed to
     * filter.
     */
    private void doSearch(final EditText input) {
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = input.getText().toString()
                        .toLowerCase(Locale.getDefault());
                filter(text);
            }
        });
    }

    /**
     * An empty query restores every cloned item. Otherwise an item is added once when any of name,
     * group, email and phone contains the text.
     */
    public void filter(String charText) {
        // Lowercased here as well because setupSearchField passes the raw text.
        charText = charText.toLowerCase(Locale.getDefault());
        // Cleared first so each call starts from nothing and the result never depends on the
        // previous query.
        contacts.clear();
        if (charText.length() == 0) {
            contacts.addAll(clones);
        } else {
            for (int i=0; i<clones.size(); i++){
                Contact item = clones.get(i);
                // With the query "sal", a header row with group "Sales" matches on its group and a
                // person named "Salma" matches on the name.
                if (item.getName().toLowerCase(Locale.getDefault()).contains(charText)
                        || item.getGroup().toLowerCase(Locale.getDefault()).contains(charText)
                        || item.getEmail().toLowerCase(Locale.getDefault()).contains(charText)
                        || item.getPhone().toLowerCase(Locale.getDefault()).contains(charText)) {
                    contacts.add(item);
                }
            }
        }
        // adapter is only created in ContactsFetcher.onPostExecute, so filtering needs the fetch
        // to have finished.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Compared by identity because the close button is the only view registered with this
        // listener; hiding the bar leaves the current filter applied.
        if (view == closeBtn) {
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the header field's text without lowercasing, since filter lowercases it itself.
     */
    private void setupSearchField(EditText view) {
        view.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String query = searchField.getText().toString();
                filter(query);
            }
        });
    }

    /**
     * Sends a HEAD request and returns true only for a 200 reply; any other status, a malformed
     * URL or an I/O failure gives false. It does network I/O, so it runs from doInBackground.
     */
    public static boolean exists(String URLName){
        boolean result = false;
        try {
            // This setting is static, so it turns off redirect following for every
            // HttpURLConnection in the process; a 301 or 302 reply here counts as not found.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con =
                    (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("HEAD");
            result = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case R.id.search:
                // Shows the search bar and attaches a watcher to searchInput; the selection is
                // still passed to super, and that call's result is returned.
                searchLayout.setVisibility(View.VISIBLE);
                doSearch(searchInput);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu before this fragment's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_mydocs, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * onPreExecute empties the lists and shows a blocking dialog, doInBackground fetches and
     * parses, and onPostExecute installs the results on the UI thread.
     */
    private class ContactsFetcher extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared so a repeated fetch does not append to old rows; contacts2 is not cleared
            // here.
            contacts.clear();
            clones.clear();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RequestHandler rh = new RequestHandler();
            // Expects a JSON array of group objects, each with an optional "_id" name and a
            // "subgroup" array of people.
            String response = rh.performRequest(utils.baseURL + "/api/mobile-contacts?token=" + token);
            Log.d(utils.LOG_TAG + " contacts response",response);

            try {

                JSONArray jsonArray = new JSONArray(response);

                for (int i=0; i<jsonArray.length(); i++) {
                    Log.d(utils.LOG_TAG + " group length",jsonArray.length() + "<-----");
                    Log.d(utils.LOG_TAG + " loop",(i+1) + " iteration");
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String group = "", name = "", number = "", email = "", pic = "";
                    // org.json's getString turns a JSON null into the text "null", hence the
                    // string comparison; such a group and one with no "_id" both get an "Unnamed
                    // group" header.
                    if (obj.has("_id") && !"null".equals(obj.getString("_id"))) {
                        group =  obj.getString("_id");
                        Log.d(utils.LOG_TAG + " group", group);
                        createContacts(group, name, number, email, "", true);
                    } else {
                        Log.d(utils.LOG_TAG + " group", "unnamed group");
                        createContacts("Unnamed group", name, number, email, "", true);
                    }

                    // getJSONArray throws when "subgroup" is missing, which ends the whole parse
                    // in the catch below; rows added up to that point are kept.
                    JSONArray subGroups = obj.getJSONArray("subgroup");
                    for (int m=0; m<subGroups.length(); m++){
                        JSONObject obj2 = subGroups.getJSONObject(m);
                        // Reset for each person so a missing field is empty instead of carrying
                        // over the previous person's value. group is not reset, so members of an
                        // unnamed group keep the group value "".
                        name = ""; number = ""; email = ""; pic = "";
                        if (obj2.has("name")) {
                            name = obj2.getString("name");
                            Log.d(utils.LOG_TAG + " name", name);
                        }
                        if (obj2.has("contact")) {
                            number = obj2.getString("contact");
                            Log.d(utils.LOG_TAG + " number", number);
                        }

                        if (obj2.has("email")) {
                            email = obj2.getString("email");
                            Log.d(utils.LOG_TAG + " email", email);
                        }
                        if (obj2.has("empic")) {
                            pic = obj2.getString("empic");
                            Log.d(utils.LOG_TAG + " pic", pic);
                        }
                        // Each person costs one HEAD request. When "empic" is absent, the checked
                        // URL ends in "/uploads/pp/", and any reply other than 200 selects the
                        // shared logo.png.
                        if (exists(utils.baseURL + "/uploads/pp/" + pic)) {
                            createContacts(group, name, number, email, utils.baseURL + "/uploads/pp/" + pic, false);
                        } else {
                            createContacts(group, name, number, email, utils.baseURL + "/uploads/logo.png", false);
                        }

                    }
                }

            } catch (JSONException e) {
                // A malformed response keeps the rows built before the error, and the post step
                // still shows them.
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The fragment may have been left before the fetch returned.
            if (!isAdded()) return;
            // Copies the fetched rows into clones so filter has the full set to rebuild from.
            clones.addAll(contacts);

            // Inflated with a null parent, so the layout params of the header layout's root are
            // not applied.
            View header = getActivity().getLayoutInflater().inflate(R.layout.header_contacts_layout, null);
            TextView titleText = (TextView)header.findViewById(R.id.titleText);
            titleText.setText("Key Contacts");

            searchField = (EditText)header.findViewById(R.id.searchField);
            setupSearchField(searchField);

            // Added before setAdapter because older ListView versions reject a header added after
            // an adapter is set. The false flag keeps the header from being selectable as a row.
            contactsList.addHeaderView(header, null, false);

            adapter = new ContactsAdapter(getActivity(), contacts);
            adapter2 = new ContactsAdapter(getActivity(), contacts2);

            contactsList.setAdapter(adapter);

            pDialog.hide();
        }
    }
}
