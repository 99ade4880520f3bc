/*
 * Shows business rows, each made of a title string from the backing list and a drawable resource
 * id taken from a parallel images list at the same position. Each call inflates a new row. The
 * drawable is resolved with the theme-aware getDrawable on API 21 and later and with the
 * one-argument form on older versions.
 */
package com.velrotia.rhive.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotia.rhive.R;
import com.velrotia.rhive.Utils;

import java.util.List;

public class BizAdapter extends ArrayAdapter<String> {

    private Context context;
	String item;
    int imageRes;
	Utils utils;
    List<Integer> images;

	private boolean hasPic = true;

	/**
	 * images must hold at least as many entries as objects, each a drawable resource id, because
	 * the same position indexes both lists.
	 */
	public BizAdapter(Context context, List objects, List images) {
		super(context, R.layout.biz_single_row, objects);
		this.context = context;
		 utils = new Utils();
        this.images = images;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

        item = getItem(position);
        // For example, position 2 takes the third title and the third resource id.
        imageRes = images.get(position);


        int layoutId = R.layout.biz_single_row;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewToUse = mInflater.inflate(layoutId, parent, false);


        ViewHolder holder = new ViewHolder();
        holder.bizTitle = (TextView) viewToUse.findViewById(R.id.bizTitle);
        holder.bizPic = (ImageView) viewToUse.findViewById(R.id.bizImage);

		holder.bizTitle.setText(item);

        Drawable drawable;
        // The two-argument getDrawable only exists from API 21 (LOLLIPOP), which is why the
        // version check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            drawable = context.getResources().getDrawable(imageRes, context.getApplicationContext().getTheme());

        }else{

            drawable = context.getResources().getDrawable(imageRes);

        }

        holder.bizPic.setImageDrawable(drawable);



        viewToUse.setTag(holder);
        return  viewToUse;
	}

	private class ViewHolder {
        TextView bizTitle;
        ImageView bizPic;
	}

}
