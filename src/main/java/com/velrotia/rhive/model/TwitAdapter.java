/*
 * Shows TwitFeed entries as tweet_list_item rows holding the text and a username @screenname
 * source line. Every getView call inflates a new row, leaves convertView unused and stores the
 * current entry in the shared item field, which is overwritten on the next call.
 */
package com.velrotia.rhive.model;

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

public class TwitAdapter extends ArrayAdapter<TwitFeed> {
    private Context context;
    private boolean hasPic = true;
    Utils utils;

    public TwitAdapter(Context context, List mList) {
        super(context, R.layout.tweet_list_item, mList);
        this.context = context;
        utils = new Utils();
    }

    TwitFeed item;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        item = getItem(position);

        int layoutIdToUse = R.layout.tweet_list_item;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Create view
        View rowView = inflater.inflate(layoutIdToUse, null);
        ViewHolder vholder = new ViewHolder();
        vholder.descriptionText = (TextView) rowView.findViewById(R.id.descText);
        vholder.sourceText = (TextView) rowView.findViewById(R.id.sourceText);


        // Null text leaves the description as inflated; since each row is new, no earlier entry's
        // text can show here.
        if (item.getText()!= null) {
            Log.d(Utils.LOG_TAG + "twitAdapter", "Found text!!!");
            vholder.descriptionText.setText(item.getText());
        }

        // Both names must be non-empty for the source line; username News and screenname news give
        // "News @news".
        if(!item.getUsername().isEmpty() && !item.getScreenname().isEmpty()){
            vholder.sourceText.setText(item.getUsername() + " @"+item.getScreenname());
        }



            rowView.setTag(vholder);



        return rowView;
    }


    private class ViewHolder {
        TextView descriptionText, dateText, sourceText;
    }
}
