/*
 * Lists Badge items in the providers_row layout, each with a name and an image. Like BadgeAdapter,
 * its constructor destroys and re-initialises the shared ImageLoader singleton, so creating either
 * adapter resets the loader configuration for the whole process. getView reuses convertView and
 * its tagged ViewHolder, sets the badge name, and then either loads the badge picture or shows a
 * fixed drawable.
 */
package com.velrotia.rhive.model;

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
import java.util.List;

public class BadgeAssignAdapter extends ArrayAdapter<Badge> {
	Context context;
    int resource;
	private LayoutInflater mInflater;
	ArrayList<Badge> badges;
	ImageLoader imageLoader;
	Utils utils;

	/**
	 * models backs getItem and getCount through ArrayAdapter.
	 */
	public BadgeAssignAdapter(Context context, List models) {
        super(context, R.layout.providers_row, models);
		this.context = context;
		initImgLoader(context);
		utils = new Utils();
	}

	/**
	 * Uses the same configuration as BadgeAdapter: destroy, then init with memory and disk caching
	 * as the default display options.
	 */
	private void initImgLoader(Context context) {
		ImageLoader.getInstance().destroy();
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Badge item = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewToUse = null;
		// Only a fresh inflation looks up the child views. A recycled row depends on the holder
		// that an earlier call stored in its tag.
		if (convertView == null) {
			viewToUse = mInflater.inflate(R.layout.providers_row, null);

			holder = new ViewHolder();
			holder.badgeName = (TextView) viewToUse
					.findViewById(R.id.providerName);
			holder.badgeName = (TextView) viewToUse
					.findViewById(R.id.sourceText);
			holder.badgeImage = (ImageView) viewToUse
					.findViewById(R.id.providerPic);

			viewToUse.setTag(holder);

		} else {
            Log.d(utils.LOG_TAG + " Adapter:", "ConvertView not null");
			viewToUse = convertView;
			holder = (ViewHolder) viewToUse.getTag();
		}
						
		holder.badgeName.setText(item.getName());
		// getPic() must not be null. An empty path loads nothing: a recycled row drops the load and
		// the image of its earlier badge and shows the layout's images11 again.
		if (!item.getPic().isEmpty()) {
			cacheAndDisplay(item.getPic(), holder.badgeImage);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.badgeImage);
			holder.badgeImage.setImageResource(R.drawable.images11);
		}
		return viewToUse;

	}

	/**
	 * Loads path into img through the singleton, using the default options set in initImgLoader.
	 */
	private void cacheAndDisplay(String path, ImageView img) {
		ImageLoader.getInstance().displayImage(path, img);

	}

	/**
	 * Stored as each row's tag so that recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView badgeImage;
        public TextView badgeName;

	}
}
