/*
 * Shows Feed items as rows with a title, a description, a date and a display name for the item's
 * source. Each call inflates a new feed_list_item row and fills only the fields the item provides;
 * the other fields keep the layout's own text.
 */
package com.velrotia.rhive.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrotia.rhive.R;
import com.velrotia.rhive.Utils;

import java.util.List;

public class FeedAdapter extends ArrayAdapter<Feed> {

    private Context context;
	/**
	 * Reassigned at the start of every getView call.
	 */
	Feed item;
	Utils utils;

	private boolean hasPic = true;

	public FeedAdapter(Context context, List objects) {
		super(context, R.layout.feed_list_item, objects);
		this.context = context;
		 utils = new Utils();

	}

	public View getView(int position, View convertView, ViewGroup parent) {
        item = getItem(position);
        int layoutId = R.layout.feed_list_item;

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewToUse = mInflater.inflate(layoutId, null);

        ViewHolder holder = new ViewHolder();
        holder.titleText = (TextView) viewToUse.findViewById(R.id.titleText);
        holder.descriptionText = (TextView) viewToUse.findViewById(R.id.descText);
        holder.dateText = (TextView) viewToUse.findViewById(R.id.dateText);
        holder.sourceText = (TextView) viewToUse.findViewById(R.id.sourceText);


        // getTitle, getDate and getSource must not be null because isEmpty is called on them; only
        // the description is checked for null.
        if(!item.getTitle().isEmpty()){

            holder.titleText.setText(item.getTitle());
        }

        if(item.getDesc() != null){

            holder.descriptionText.setText(item.getDesc());
        }

        if(!item.getDate().isEmpty()){

            // A date d is shown as "created on d".
            holder.dateText.setText("created on " + item.getDate());
        }

        // map the raw source string to a display name
        if(!item.getSource().isEmpty()){

            // The checks are separate ifs, not else-ifs, so a source that matches several keys
            // ends with the label of the last match; "BBC financial news" shows Financial Times.
            // Matching uses the lower-cased source, so "Al Jazeera English" gives ALJAZEERA. A
            // source that matches none of the keys keeps the layout's text.
            if(item.getSource().toLowerCase().contains("bbc"))
                holder.sourceText.setText("BBC");

            if(item.getSource().toLowerCase().contains("al jazeera"))
                holder.sourceText.setText("ALJAZEERA");

            if(item.getSource().toLowerCase().contains("the daily star"))
                holder.sourceText.setText("The Daily Star");

            if(item.getSource().toLowerCase().contains("bdnews24"))
                holder.sourceText.setText("bdnews24");

            if(item.getSource().toLowerCase().contains("espn cricinfo"))
                holder.sourceText.setText("ESPN Cricinfo");

            if(item.getSource().toLowerCase().contains("financial"))
                holder.sourceText.setText("Financial Times");

        }



        viewToUse.setTag(holder);

			return  viewToUse;
	}

    private class ViewHolder {
        TextView titleText;
        TextView descriptionText;
        TextView dateText;
        TextView sourceText;
    }

}
