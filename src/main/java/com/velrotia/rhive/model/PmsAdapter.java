/*
 * Binds PMS items to two layouts by header flag. Non-header items use pms_list_item_1 and are
 * disabled with no click listener; header items use pms_list_item_2 and stay enabled. Both show
 * the title in titleText. A fresh row is inflated on each call and convertView is ignored.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PmsAdapter extends ArrayAdapter<PMS> {
	private boolean hasPic = true;
	private static String KEY_HASPIC = "hasPic";

	private Context context;
	PMS item;
	Utils utils;

	ImageLoader imageLoader;

	public PmsAdapter(Context context, List items) {
		super(context, R.layout.pms_list_item_1, items);
		this.context = context;

		imageLoader = ImageLoader.getInstance();
		utils = new Utils();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item field is overwritten on every call and holds only the item last bound.
		item = getItem(position);

		int resId;
		View viewUsed;
		// Comparing the Boolean with false unboxes it, so an item whose isHeader is null throws
		// NullPointerException.
		if (item.getIsHeader() == false) {
			Log.d(Utils.LOG_TAG + " Adapter:", "name empty");
			resId = R.layout.pms_list_item_1;
		} else {
			Log.d(Utils.LOG_TAG + " Adapter:", "name not empty");
			resId = R.layout.pms_list_item_2;
		}
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (item.getIsHeader() == false) {
			viewUsed = mInflater.inflate(resId, null);
			// This is the opposite of IssuesAdapter, where the header rows are the disabled ones.
			viewUsed.setEnabled(false);
			viewUsed.setOnClickListener(null);
			ViewHolder holder = new ViewHolder();
			holder.titleText = (TextView) viewUsed.findViewById(R.id.titleText);

			holder.titleText.setText(item.getTitle());

			viewUsed.setTag(holder);
		} else {
			Log.d(Utils.LOG_TAG + " Adapter:", "Using alternate layout");
			viewUsed = mInflater.inflate(resId, null);
			ViewHolder holder = new ViewHolder();
			holder.titleText = (TextView) viewUsed.findViewById(R.id.titleText);

			holder.titleText.setText(item.getTitle());
			viewUsed.setTag(holder);
		}

		return viewUsed;
	}

	private class ViewHolder {
		TextView titleText;

	}
}
