/*
 * Lists employees from a JSONArray, one review_single_row per element with name and picture, and
 * recycles rows through a ViewHolder tag. getCount, getItem and getItemId all index straight into
 * the array. Each element is expected to be a JSONObject with a "name" string and an optional
 * "pic" URL. The constructor re-initialises the shared ImageLoader singleton with memory and disk
 * caching, which replaces whatever configuration another adapter set.
 */
package com.velrotia.rhive.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotia.rhive.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidReviewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	int resource;
	JSONArray employees;
	Context context;	

	public MidReviewAdapter(JSONArray employees, Context context) {
		this.employees = employees;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		initImgLoader(context);

	}
	
	private void initImgLoader(Context context){
		// Destroying first lets init() take this configuration instead of keeping an earlier one.
		ImageLoader.getInstance().destroy();

		
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		 .cacheInMemory(true).cacheOnDisk(true)
		 .build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
		.defaultDisplayImageOptions(defaultOptions)
		.build();
		ImageLoader.getInstance().init(config);
	}
	
	private void cacheAndDisplay(String path, ImageView img){
		ImageLoader.getInstance().displayImage(path, img);
	}

	@Override
	public int getCount() {

		return employees.length();
	}

	@Override
	public JSONObject getItem(int i) {
		// Returns null when element i is missing or is not a JSONObject, after printing the
		// exception.
		JSONObject obj = null;
		try {
			obj = employees.getJSONObject(i);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids follow array order.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// BaseAdapter reports a single view type by default, so type is 0 here and is only logged.
		final int type = getItemViewType(position);
		Log.d("MyRobi getView", "Called");
		System.out.println("getView " + position + " " + convertView + " type = " + type);

		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			// Inflating against parent without attaching it gives the row the parent's layout
			// params.
			convertView = mInflater.inflate(R.layout.review_single_row, parent, false);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.employeeName);
			
			holder.employeePic = (ImageView) convertView
					.findViewById(R.id.employeePic);	

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// A missing "name" throws before the picture step, so the row keeps whatever name and
		// picture it already had.
		try {
			
			JSONObject obj = employees.getJSONObject(position);
			holder.titleText.setText(obj.getString("name"));
			
			// With no "pic" key, no load starts and the row shows the layout's default picture.
			if(obj.has("pic")){
				cacheAndDisplay(obj.optString("pic"), holder.employeePic);
			} else {
				holder.employeePic.setImageResource(R.drawable.profile5);
			}
		} catch (JSONException e) {

			e.printStackTrace();

		}

		return convertView;

	}

	public static class ViewHolder {
		public TextView titleText;
		public ImageView employeePic;
	}

}
