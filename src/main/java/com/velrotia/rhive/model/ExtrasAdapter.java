/*
 * Shows a JSONArray whose entries each carry a title and a count, using the extras_row layout.
 * Rows are recycled through a ViewHolder kept in the view's tag. getItem returns the JSON object
 * at a position, or null when that entry is not an object.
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

public class ExtrasAdapter extends BaseAdapter {
    JSONArray docs;
    Context context;
    private LayoutInflater mInflater;
    int resource;


    public ExtrasAdapter(JSONArray docs, Context context) {
        this.docs = docs;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return docs.length();
    }

    @Override
    public JSONObject getItem(int i) {
        JSONObject doc = null;
        try {
            doc = docs.getJSONObject(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doc;
    }


    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        Log.d("MyRobi getView", "Called");
        System.out.println("getView " + position + " " + convertView + " type = " + type);

        ViewHolder holder;

        // Child views are only looked up when a row is first inflated; a recycled row reads its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.extras_row, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
            holder.countText = (TextView) convertView.findViewById(R.id.countText);

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // getJSONObject and getString throw JSONException when the entry is not an object or a key
        // is missing. The exception is printed, and the row is returned with whatever the steps
        // before the failure set.
        try {

            JSONObject obj = docs.getJSONObject(position);

            holder.titleText.setText(obj.getString("title"));
            // getString turns a numeric value into text, so {"count": 5} shows 5.
            holder.countText.setText(obj.getString("count"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView titleText;
        public TextView countText;
    }
}
