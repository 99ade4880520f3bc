/*
 * Shows ReimbursementItem entries in item_row views, each with the item's text and its amount. A
 * null convertView is inflated and tagged with a ViewHolder. Otherwise the tagged holder is reused
 * and both texts are set again, so a recycled row never keeps earlier values.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReimbursementAdapter extends ArrayAdapter<ReimbursementItem> {
    private Context context;
    Utils utils;
    ImageLoader imageLoader;
    private boolean useList = true;

    /**
     * The Utils helper is built from the activity. Inflation uses the context.
     */
    public ReimbursementAdapter(Context context, List items, Activity activiy) {
        super(context, R.layout.item_row, items);
        this.context = context;
        utils = new Utils(activiy);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReimbursementItem item = getItem(position);

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewToUse;

        ViewHolder holder;

        if (convertView == null) {
            // A null parent means the root's XML layout attributes are not applied, and the list
            // assigns default layout params.
            viewToUse = mInflater.inflate(R.layout.item_row, null);

            holder = new ViewHolder();
            holder.inputText = (TextView) viewToUse.findViewById(R.id.itemText);
            holder.amountText = (TextView) viewToUse.findViewById(R.id.amountText);

            viewToUse.setTag(holder);

        } else {
            Log.d(Utils.LOG_TAG + " Adapter:", "ConvertView not null");
            viewToUse = convertView;
            // item_row is the only layout, so a recycled view always holds the ViewHolder set when
            // it was inflated.
            holder = (ViewHolder) viewToUse.getTag();
        }

        holder.inputText.setText(item.getItem());
        holder.amountText.setText(item.getAmount());

        return viewToUse;
    }

    private class ViewHolder{
        TextView inputText;
        TextView amountText;
    }
}
