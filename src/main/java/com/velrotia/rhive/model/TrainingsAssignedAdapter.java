/*
 * Binds TrainingsAssigned items into training_item_row rows, reusing recycled views through a
 * tagged ViewHolder. Each row shows the title, a from-to range built from two item values, the
 * venue and, when present, the category.
 */
package com.velrotia.rhive.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrotia.rhive.R;
import com.velrotia.rhive.Utils;

import java.util.List;

public class TrainingsAssignedAdapter extends ArrayAdapter<TrainingsAssigned> {
    private Context context;
    private boolean useList = true;
    Utils utils;

    /**
     * Shares training_item_row with the history adapter but never touches its arrow image, so that
     * view keeps whatever visibility the layout gives it.
     */
    public TrainingsAssignedAdapter(Context context, List mList, Activity activiy) {
        super(context, R.layout.training_item_row, mList);
        this.context = context;
        utils = new Utils(activiy);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TrainingsAssigned item = getItem(position);


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Create or reuse the row view
        View rowView = null;
        ViewHolder vholder = null;

        if(convertView == null) {
            rowView = inflater.inflate(R.layout.training_item_row, null);
            // configure view holder
            vholder = new ViewHolder();
            vholder.title = (TextView) rowView.findViewById(R.id.trainingTitle);
            vholder.date = (TextView) rowView.findViewById(R.id.trainingDate);
            vholder.venue = (TextView) rowView.findViewById(R.id.trainingVenue);
            vholder.category = (TextView) rowView.findViewById(R.id.trainingCategory);
            rowView.setTag(vholder);
        }
        else {
            Log.d(Utils.LOG_TAG + " Adapter:", "ConvertView not null");
            rowView = convertView;
            vholder = (ViewHolder) rowView.getTag();
        }


        vholder.title.setText(item.getTitle());
        // Null ends of the range become the text null through string concatenation instead of
        // failing.
        vholder.date.setText("from "+ item.getFrom() + " to " + item.getTo());
        vholder.venue.setText(item.getVenue());
        // Visibility is set in both branches because a recycled row may arrive with the category
        // hidden by an earlier item; getCategory must not return null or isEmpty throws.
        if(item.getCategory().isEmpty()){
            vholder.category.setVisibility(View.GONE);
        }
        else{
            vholder.category.setVisibility(View.VISIBLE);
            vholder.category.setText(item.getCategory());
        }


        return rowView;
    }



    private class ViewHolder {
        TextView title;
        TextView date;
        TextView venue;
        TextView category;
    }

}
