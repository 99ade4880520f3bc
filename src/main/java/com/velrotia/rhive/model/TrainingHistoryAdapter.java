/*
 * Binds a list of Trainings into rows of the training_item_row layout, reusing recycled row views
 * through a ViewHolder stored as the view tag. getView creates the holder only when no row is
 * handed in, then fills title, date, location and category for the item at that position. The
 * Utils instance is built from the passed Activity.
 */
package com.velrotia.rhive.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotia.rhive.R;
import com.velrotia.rhive.Utils;

import java.util.List;

public class TrainingHistoryAdapter extends ArrayAdapter<Trainings> {
    private Context context;
    private boolean useList = true;
    Utils utils;

    /**
     * The list is passed raw, so its elements must be Trainings or the cast of getItem's result in
     * getView throws.
     */
    public TrainingHistoryAdapter(Context context, List mList, Activity activiy) {
        super(context, R.layout.training_item_row, mList);
        this.context = context;
        utils = new Utils(activiy);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Trainings item = getItem(position);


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
                vholder.arrowImage = (ImageView) rowView.findViewById(R.id.arrowImage);
                // Tagging the holder here is what lets the reuse branch below recover the child
                // views without repeating the findViewById lookups.
                rowView.setTag(vholder);
            }
            else {
                Log.d(Utils.LOG_TAG + " Adapter:", "ConvertView not null");
                rowView = convertView;
                vholder = (ViewHolder) rowView.getTag();
            }


        // Hidden on every bind, new or recycled, so no row of this list shows the arrow.
        vholder.arrowImage.setVisibility(View.GONE);

        vholder.title.setText(item.getTitle());
        vholder.date.setText(item.getDate());
        vholder.venue.setText(item.getLocation());
        vholder.category.setText(item.getCategory());


        return rowView;
    }



    private class ViewHolder {
        TextView title;
        TextView date;
        TextView venue;
        TextView category;
        ImageView arrowImage;
    }

}
