/*
 * Binds Badge items to my_badge_row rows that show "name, type", a description and a badge
 * picture, and reuses recycled rows through a ViewHolder tag. Unlike LeadersAdapter and
 * MidReviewAdapter, its constructor does not configure the ImageLoader. Pictures therefore load
 * with whatever configuration the shared singleton last received.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class MyBadgesAdapter extends ArrayAdapter<Badge> {

	private boolean useList = true;
	private Context context;
	Utils utils;
	ImageLoader imageLoader;
	ArrayList<Badge> items;

	public MyBadgesAdapter(Context context, ArrayList<Badge> items, Activity activiy) {
		super(context, R.layout.my_badge_row, items);
		this.context = context;
		utils = new Utils(activiy);
		// getInstance() returns the library's single shared loader, so this reference stays the
		// same object even after another adapter destroys and re-initialises it.
		imageLoader = ImageLoader.getInstance();
		this.items = items;

	}

	private void initImgLoader(Context context) {
		ImageLoader.getInstance().destroy();

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);

	}

	private void cacheAndDisplay(String path, ImageView img) {
		ImageLoader.getInstance().displayImage(path, img);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Badge item = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View viewToUse;
		ViewHolder holder;

		// Every row uses the same layout, so a recycled convertView always has a holder in its
		// tag.
		if (convertView == null)

		{
			viewToUse = mInflater.inflate(R.layout.my_badge_row, null);
			holder = new ViewHolder();

			holder.name = (TextView) viewToUse.findViewById(R.id.badgeName);
			holder.badge = (ImageView) viewToUse.findViewById(R.id.badgePic);
			holder.desc = (TextView) viewToUse.findViewById(R.id.badgeDesc);
			viewToUse.setTag(holder);
		} else {
			Log.d(Utils.LOG_TAG + " Adapter:", "ConvertView not null");
			viewToUse = convertView;
			holder = (ViewHolder) viewToUse.getTag();
		}

		// bind data

		holder.name.setText(item.getName() + ", "+ item.getType());
		holder.desc.setText(item.getDesc());
		// An empty pic starts no load: a recycled row drops the load and the image of its earlier
		// badge.
		if (!item.getPic().isEmpty()) {
			// Displaying into a recycled ImageView replaces any load still pending for that view.
			imageLoader.displayImage(item.getPic(), holder.badge);
		} else {
			imageLoader.cancelDisplayTask(holder.badge);
			holder.badge.setImageDrawable(null);
		}

		return viewToUse;
	}

	private class ViewHolder {
		TextView name;
		TextView desc;
		ImageView badge;
	}
}
