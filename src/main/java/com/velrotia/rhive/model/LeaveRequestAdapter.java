/*
 * Shows LeaveRequest items as rows in one of two layouts. Requests with an empty sender use
 * leave_list_item_1 and show date and status; the others use leave_list_item_2 and show sender and
 * date. Every call inflates a new row and ignores convertView, so the layout can differ from one
 * position to the next without any stale view.
 */
package com.velrotia.rhive.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrotia.rhive.R;
import com.velrotia.rhive.Utils;

import java.util.List;

public class LeaveRequestAdapter extends ArrayAdapter<LeaveRequest> {

	private boolean useList = true;
	private Context context;
	Utils utils;

	public LeaveRequestAdapter(Context context, List items, Activity activiy) {
		super(context, R.layout.leave_list_item_1, items);
		this.context = context;
		utils = new Utils(activiy);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LeaveRequest item = getItem(position);

		int resId;
		View viewUsed;

		// own requests (no sender) use the status layout
		if (item.getFrom().isEmpty()) {
			resId = R.layout.leave_list_item_1;
		} else {
			resId = R.layout.leave_list_item_2;
		}

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Because a fresh row is inflated on every call, the holder stored as the tag is never
		// read back here.
		viewUsed = mInflater.inflate(resId, null);
		ViewHolder holder = new ViewHolder();
		holder.fromText = (TextView) viewUsed.findViewById(R.id.fromText);
		holder.statusText = (TextView) viewUsed.findViewById(R.id.statusText);
		holder.onText = (TextView) viewUsed.findViewById(R.id.onText);

		viewUsed.setTag(holder);

		// bind data
		if (item.getFrom().isEmpty()) {
			holder.onText.setText(item.getOn());
			
			String status = item.getStatus();
			
			// Matching is exact and case-sensitive: "accepted" is green and "denied" takes
			// colorPrimary. Any other value, such as "Accepted" or "", is shown as black
			// "pending".
			if(status.equals("accepted")){
				holder.statusText.setTextColor(context.getResources()
						.getColor(R.color.robiGreen));
				holder.statusText.setText(status);
			} else if(status.equals("denied")){
				holder.statusText.setTextColor(context.getResources()
						.getColor(R.color.colorPrimary));
				holder.statusText.setText(status);
			} else {
				holder.statusText.setTextColor(Color.BLACK);
				holder.statusText.setText("pending");
			}
			
			
		} else {
			// Sender rows never touch statusText.
			holder.fromText.setText(item.getFrom());
			holder.onText.setText(item.getOn());
		}

		return viewUsed;
	}

	private class ViewHolder {

		TextView fromText, statusText, onText;

	}
}
