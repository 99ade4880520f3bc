/*
 * Turns PoolRequests items into my_pool_row rows that describe a lift request in one text block
 * plus a coloured status. An empty status marks an approval the user gave; it gets a short
 * sentence and both status views are hidden. Any other status gets the full route text and a
 * colour picked by its value. Each call inflates a new row, ignores convertView and overwrites the
 * shared item field.
 */
package com.velrotia.rhive.model;

import android.content.Context;
import android.os.Build;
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

public class MyPoolReqAdapter extends ArrayAdapter<PoolRequests> {

	private boolean hasPic = true;
	private static String KEY_HASPIC = "hasPic";


	private Context context;
	PoolRequests item;
	Utils utils;

	ImageLoader imageLoader;

	public MyPoolReqAdapter(Context context, List items) {
		super(context, R.layout.my_pool_row, items);
		this.context = context;

		imageLoader = ImageLoader.getInstance();
		utils = new Utils();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = getItem(position);

		int resId;
		View viewUsed;
		
		String from;
		String time;
		String reqText = "";
		
		
		resId = R.layout.my_pool_row;
		
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		

		viewUsed = mInflater.inflate(resId, null);
		// Rows are disabled and not clickable themselves, so a tap reaches the dialog's list.
		viewUsed.setEnabled(false);
		ViewHolder holder = new ViewHolder();
		
		
		holder.reqDetails = (TextView) viewUsed.findViewById(R.id.reqDetails);
		holder.statusText = (TextView) viewUsed.findViewById(R.id.reqStatus);
		holder.statusLabel = (TextView) viewUsed.findViewById(R.id.statusLabel);
		
		String provider = item.getProvider();
		time = item.getTime();
		String status = item.getStatus();
		from = item.getFrom();
		String to = item.getTo();
		
		// an empty status marks a request this user approved for someone else
		if(status.equals("")){
			Log.d("MyPoolReqAdapter", "status is empty");
			// For example, provider "P" and time "08:30" give "You have approved a request from P
			// for a lift at 08:30".
			reqText = "You have approved a request from "+provider+" for a lift at "+time;
			
			holder.statusText.setVisibility(View.GONE);
			holder.statusLabel.setVisibility(View.GONE);
			
		} else {
			
		reqText = "You requested "+provider+" for a lift at " + time;
		
		// The \r\n breaks put a blank line before the route. From "X" to "Y" adds "from X", then
		// "to Y" on its own line, then a final line break.
		reqText += "\r\n\r\nfrom "+from;
		reqText += "\r\nto "+to+"\r\n";		
				
				if(status.equals("accepted")){	
					
					// Resources.getColor(int, Theme) exists only from API 23, so older devices
					// take the one-argument form; the null theme returns the plain colour value.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						holder.statusText.setTextColor(context.getResources()
								.getColor(R.color.robiGreen, null));
					} else {
						holder.statusText.setTextColor(context.getResources()
								.getColor(R.color.robiGreen));
					}
					
					holder.statusText.setText(status);
										
				} else if(status.equals("denied")){

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						holder.statusText.setTextColor(context.getResources()
								.getColor(R.color.colorPrimary, null));
					} else {
						holder.statusText.setTextColor(context.getResources()
								.getColor(R.color.colorPrimary));
					}
					
					holder.statusText.setText(status);
					
				} else {
					// Any other status, such as "pending", is shown as it stands in dark gray
					// rather than being replaced with a fixed word.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						holder.statusText.setTextColor(context.getResources()
								.getColor(R.color.darkGray, null));
					} else {
						holder.statusText.setTextColor(context.getResources()
								.getColor(R.color.darkGray));
					}
					
					holder.statusText.setText(status);
				}
		}
		

		holder.reqDetails.setText(reqText);
		viewUsed.setTag(holder);

		return viewUsed;
	}

	private class ViewHolder {
		TextView reqDetails;
		TextView statusText;
		TextView statusLabel;

	}
}
