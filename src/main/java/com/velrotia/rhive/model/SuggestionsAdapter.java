/*
 * Supplies employee suggestions for a filterable list. The filter from getFilter runs
 * performFiltering on a worker thread, queries the server with the typed text, and parses the
 * reply into Suggestion objects. publishResults then swaps them into resultList on the UI thread.
 * fetchResults writes the shared fields fetched and jsonStr, and findSuggestions reads fetched
 * straight afterwards, so a second fetch on another thread in between would change what is
 * returned. Rows show each suggestion's name and designation, plus a picture loaded from
 * utils.baseURL followed by the stored path.
 */
package com.velrotia.rhive.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotia.rhive.R;
import com.velrotia.rhive.Utils;
import com.velrotia.rhive.network.RequestHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionsAdapter extends BaseAdapter implements Filterable {

    private static final int MAX_RESULTS = 10;
    /**
     * Raw text of the latest server reply, overwritten by each fetchResults call.
     */
    String jsonStr;
    private Context mContext;
    /**
     * Starts empty and is replaced only when a filter pass yields at least one row. An empty or
     * null result keeps the old list and invalidates the views instead.
     */
    private List<Suggestion> resultList = new ArrayList<Suggestion>();
    // The rows that a search fills in the background, shown only once publishResults takes them.
    private List<Suggestion> fetched;

    Utils utils;
    ImageLoader imageLoader;

    public SuggestionsAdapter(Context context) {
        mContext = context;
        utils = new Utils();
        imageLoader=ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Suggestion getItem(int index) {

        // Throws IndexOutOfBoundsException for an index at or beyond getCount.
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.suggesion_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.sugName)).setText(getItem(position).getName());
        ((TextView) convertView.findViewById(R.id.sugJob)).setText(getItem(position).getDesignation());
        // getPic already begins with "/uploads/pp/", so an empic of "a.jpg" loads baseURL +
        // "/uploads/pp/a.jpg", and an empty empic loads just the folder path.
        imageLoader.displayImage(utils.baseURL+getItem(position).getPic(), (ImageView) convertView.findViewById(R.id.sugPic));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves count at 0 and values null, so publishResults takes the
                // invalidate branch.
                if (constraint != null) {
                    List<Suggestion> suggestions = findSuggestions(mContext, constraint.toString());
                    // Assign the data to the FilterResults
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Casts values back to the list built by fetchResults. The count check guarantees
                // that values is non-null.
                if (results != null && results.count > 0) {
                    resultList = (List<Suggestion>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Returns the new list that fetchResults has filled, which publishResults makes resultList
     * on the UI thread when it holds any rows.
     */
    private List<Suggestion> findSuggestions(Context context, String filterEmployee) {
        // The context argument is not passed on, because fetchResults reads mContext directly.
        fetchResults(filterEmployee);

        return fetched;

    }
    /**
     * Starts a new list, then appends one Suggestion per element of "result". If parsing stops
     * partway, the entries added before the failure remain. The token comes from the default
     * SharedPreferences and is "" when absent.
     */
    private void fetchResults(String filterEmployee){
        // A new list on each call means a later search never modifies a list that publishResults
        // has already handed to resultList.
        fetched = new ArrayList<Suggestion>();
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mContext);
        String token = prefs.getString("token", "");	//get the token
        RequestHandler rh = new RequestHandler();
        try {
            // Spaces become %20 rather than +. For example, "John Smith" encodes to "John+Smith"
            // and then to "John%20Smith". If encoding throws, the raw text is sent.
            filterEmployee = URLEncoder.encode(filterEmployee, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        jsonStr = rh.performRequest(utils.baseURL+"/api/employees-suggestion?token="+token+"&filterEmployee="+filterEmployee);
        // The logged URL replaces the token with *** so the token does not reach the log.
        Log.d(utils.LOG_TAG+" taskComp URL",utils.baseURL+"/api/employees-suggestion?token=***&filterEmployee="+filterEmployee);
        Log.d(utils.LOG_TAG+" empSuggestios response",jsonStr);

        try {
            // The reply must be an object with a "result" array. A parse failure or a missing key
            // is caught below and leaves fetched with whatever rows were added so far.
            JSONObject responseObj = new JSONObject(jsonStr);
            JSONArray result = responseObj.getJSONArray("result");

            for (int i=0; i<result.length(); i++) {
                JSONObject thisObj = result.getJSONObject(i);

                String employeeName = thisObj.optString("employeeName");
                Log.d(utils.LOG_TAG+" empName",employeeName);
                // Missing fields become empty strings through optString. The picture name is
                // stored with its folder prefix, which getView completes with the base URL.
                String empic = "/uploads/pp/"+thisObj.optString("empic");
                Log.d(utils.LOG_TAG+" empic",empic);
                String designation = thisObj.optString("designation");
                Log.d(utils.LOG_TAG+" designation",designation);
                String department = thisObj.optString("department");
                Log.d(utils.LOG_TAG+" department",department);
                String employeeId = thisObj.optString("employeeId");
                Log.d(utils.LOG_TAG+" employeeId",employeeId);

                createSuggestions(employeeName,empic,designation,department,employeeId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void createSuggestions(String employeeName, String empic, String designation, String department, String employeeId) {
        Suggestion s = new Suggestion(employeeName, empic, designation, department, employeeId);
        fetched.add(s);

    }
    /**
     * Runs fetchResults off the UI thread for the string passed as the first argument and returns
     * the raw reply. Its pre- and post-execute steps only call the superclass.
     */
    private class FetchSuggestions extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... objects) {
            fetchResults(objects[0]);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
        }
    }

}
