/*
 * Adapts a JSONArray of survey objects for a list view, using the list position both as the array
 * index and as the item id. Inflated rows are reused through a ViewHolder stored in the view tag,
 * and every row's text is set again on each bind.
 */
package com.velrotia.rhive.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrotia.rhive.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One survey_single_row per JSON object in surveys, showing the title, a status, and the date range.
 */
public class SurveyAdapter extends BaseAdapter {

    /**
     * Read directly by getCount, getItem and getView, so it must be non-null.
     */
    JSONArray surveys;
    Context context;
    int resource;
    private LayoutInflater mInflater;

    public SurveyAdapter(JSONArray surveys, Context context) {
        this.surveys = surveys;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return surveys.length();
    }

    @Override
    public JSONObject getItem(int i) {
        // Returns null when i is out of range or the element is not a JSON object, because the
        // exception is only printed.
        JSONObject jsonObject = null;
        try {
            jsonObject = surveys.getJSONObject(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // BaseAdapter's default getItemViewType returns 0 for every position, and the value is
        // only logged.
        final int type = getItemViewType(position);
        Log.d("MyRobi getView", "Called");
        System.out.println("getView " + position + " " + convertView + " type = " + type);

        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();

            // Inflating against the parent without attaching keeps the root's XML layout params,
            // and the list handles attachment.
            convertView = mInflater.inflate(R.layout.survey_single_row, parent, false);
            holder.titleText = (TextView)convertView.findViewById(R.id.titleText);
            holder.statusText = (TextView)convertView.findViewById(R.id.statusText);
            holder.dateText = (TextView)convertView.findViewById(R.id.dateText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {

            // If the element is not an object, the exception skips all three setText calls, and a
            // recycled row keeps the text of the survey it showed before.
            JSONObject obj = surveys.getJSONObject(position);
            holder.titleText.setText(obj.optString("title"));
            // The status text is the same literal for every survey, and no field of obj is read
            // for it.
            holder.statusText.setText("active");
            // optString gives "" for a missing key, so a survey with neither date shows " - ".
            holder.dateText.setText(obj.optString("startDate")+" - "+obj.optString("endDate"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public static class ViewHolder{
        public TextView titleText;
        public TextView statusText;
        public TextView dateText;
    }

}
