/*
 * Shows a JSONArray of document objects in mydocs_single_row, with each entry's title and a
 * 1-based serial number. getView recycles convertView through a tagged ViewHolder and reads each
 * entry straight from the array. getItem returns the entry at a position, or null when that entry
 * is not a JSON object.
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

public class DocsAdapter extends BaseAdapter {
    JSONArray docs;
    Context context;
    private LayoutInflater mInflater;
    int resource;


    /**
     * docs is kept by reference, and getCount follows its current length.
     */
    public DocsAdapter(JSONArray docs, Context context) {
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

        // findViewById only runs when a row is first inflated; recycled rows take their holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mydocs_single_row, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
            holder.serialText = (TextView) convertView.findViewById(R.id.serialText);

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // An entry lacking "title" shows an empty title; one that is not an object shows an empty
        // row, not a recycled row's old values.
        try {

            JSONObject obj = docs.getJSONObject(position);

            holder.titleText.setText(obj.optString("title"));
            // The serial is the position plus one, so position 0 shows 1 and position 9 shows 10.
            holder.serialText.setText((position+1) + "");

        } catch (JSONException e) {
            holder.titleText.setText("");
            holder.serialText.setText("");
            e.printStackTrace();
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView titleText;
        public TextView serialText;
    }
}
