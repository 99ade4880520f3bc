/*
 * Turns a list of Issue items into list rows, picking one of two layouts per item by its header
 * flag. Each getView call inflates a fresh row and ignores convertView, so no text carries over
 * from an earlier item. Header rows show the year and are disabled; other rows show the title. The
 * shared item field is overwritten on every call and holds only the item last bound.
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

public class IssuesAdapter extends ArrayAdapter<Issue> {
	private boolean hasPic = true;
	private static String KEY_HASPIC = "hasPic";

	private Context context;
	Issue item;
	Utils utils;

	ImageLoader imageLoader;

	public IssuesAdapter(Context context, List items) {
		// ArrayAdapter's own getView would inflate this layout, but the override below picks
		// products_list_item_1 or products_list_item_2 itself.
		super(context, R.layout.products_list_item_1, items);
		this.context = context;

		imageLoader = ImageLoader.getInstance();
		utils = new Utils();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = getItem(position);

		int resId;
		View viewUsed;
		if (item.getIsHeader() == false) {
			Log.d(Utils.LOG_TAG + " Adapter:", "name empty");
			resId = R.layout.products_list_item_2;
			hasPic = false;
		} else {
			Log.d(Utils.LOG_TAG + " Adapter:", "name not empty");
			resId = R.layout.products_list_item_1;
			hasPic = true;
		}
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (item.getIsHeader() == false) {
			viewUsed = mInflater.inflate(resId, null);
			ViewHolder holder = new ViewHolder();
			holder.nameText = (TextView) viewUsed.findViewById(R.id.nameText);

			// An empty title leaves the layout's own text in place.
			if (!item.getTitle().isEmpty()) {
				holder.nameText.setText(item.getTitle());
			}
			viewUsed.setTag(holder);
		} else {
			Log.d(Utils.LOG_TAG + " Adapter:", "Using alternate layout");
			viewUsed = mInflater.inflate(resId, null);
			// Disabling the header row and clearing its click listener keep header rows from
			// acting as selectable items.
			viewUsed.setEnabled(false);
			viewUsed.setOnClickListener(null);
			ViewHolder holder = new ViewHolder();
			holder.categoryText = (TextView) viewUsed
					.findViewById(R.id.titleText);
			
			if(!item.getYear().equals("")){
				holder.categoryText.setText(item.getYear());
			}
			
			viewUsed.setTag(holder);
		}

		
		
		return viewUsed;
	}

	private class ViewHolder {
		TextView nameText;
		TextView categoryText;

	}
}
