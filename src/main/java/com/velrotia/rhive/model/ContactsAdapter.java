/*
 * Adapts Contact items to two row layouts. getView picks the layout by getIsGroup, then fills
 * either the group title or the member's name, phone, e-mail and picture. Picture loading goes to
 * the shared Universal Image Loader instance.
 */
package com.velrotia.rhive.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotia.rhive.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Group rows use products_list_item_1, show the group and are disabled. Member rows use
 * contacts_single_row and show name, phone, e-mail and picture.
 */
public class ContactsAdapter extends ArrayAdapter<Contact> {

    private Context context;
    ImageLoader imageLoader;

    public ContactsAdapter(Context context, List<Contact> items) {
        // The layout given to super is not used for drawing, since getView inflates its own rows.
        super(context, R.layout.contacts_single_row, items);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Contact item = getItem(position);
        // convertView is not used: each call inflates a new row, so a recycled view of the other
        // kind never shows the wrong layout.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewToUse;

        if (item.getIsGroup()) {
            viewToUse = mInflater.inflate(R.layout.products_list_item_1, null);
            // Disabling the row and clearing its listener keeps header rows from reacting to taps.
            viewToUse.setEnabled(false);
            viewToUse.setOnClickListener(null);
            ((TextView) viewToUse.findViewById(R.id.titleText)).setText(item.getGroup());
        } else {
            viewToUse = mInflater.inflate(R.layout.contacts_single_row, null);
            ((TextView) viewToUse.findViewById(R.id.contactName)).setText(item.getName());
            ((TextView) viewToUse.findViewById(R.id.contactPhone)).setText(item.getPhone());
            ((TextView) viewToUse.findViewById(R.id.contactEmail)).setText(item.getEmail());
            // Loads the picture by URL into the row's image view, without blocking getView.
            imageLoader.displayImage(item.getImgPath(), (ImageView) viewToUse.findViewById(R.id.contactPic));
        }
        return viewToUse;
    }
}
