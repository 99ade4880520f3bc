/*
 * Shows Forum items as rows with a title, a creation date and an icon chosen by whether the item
 * is a forum or a group. Each call inflates a new forum_list_item row and decodes the icon
 * resource again.
 */
package com.velrotia.rhive.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class ForumAdapter extends ArrayAdapter<Forum> {

    private Context context;
	/**
	 * Reassigned at the start of every getView call.
	 */
	Forum item;
	Utils utils;

	private boolean hasPic = true;

	public ForumAdapter(Context context, List objects) {
		super(context, R.layout.forum_list_item, objects);
		this.context = context;
		 utils = new Utils();

	}

	public View getView(int position, View convertView, ViewGroup parent) {
        item = getItem(position);

        int layoutId = R.layout.forum_list_item;

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewToUse = mInflater.inflate(layoutId, null);

        ViewHolder holder = new ViewHolder();
        holder.titleText = (TextView) viewToUse.findViewById(R.id.titleText);
        holder.dateText = (TextView) viewToUse.findViewById(R.id.dateText);
        holder.pic = (ImageView) viewToUse.findViewById(R.id.pic);

        // getTitle and getDate must not be null. An empty value leaves the layout's text in that
        // view.
        if(!item.getTitle().isEmpty()){

            Log.d(utils.LOG_TAG + " adapter", "setting title");
            holder.titleText.setText(item.getTitle());
        }

        if(!item.getDate().isEmpty()){
            Log.d(utils.LOG_TAG + " adapter", "setting date");
            holder.dateText.setText("created on " + item.getDate());
        }

        // forums and groups get different icons
        Bitmap pic;
        // decodeResource makes a new Bitmap on each call, so rows do not share an icon bitmap.
        if(item.getIsForum()){
            pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.forum);
        }else{
            pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.group);
        }
        holder.pic.setImageBitmap(pic);

        // The holder is stored as the tag, but convertView is never read back here.
        viewToUse.setTag(holder);

			return  viewToUse;
	}

    private class ViewHolder {
        TextView titleText;
        TextView dateText;
        ImageView pic;
    }

}
