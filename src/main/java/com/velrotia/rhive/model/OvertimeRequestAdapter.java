/*
 * Shows OvertimeRequestModel items in one of two layouts chosen by sender. An empty sender uses
 * overtime_list_item_1 with date and status; any other uses overtime_list_item_2 with sender and
 * request date. A new row is inflated on every call and convertView is ignored.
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

public class OvertimeRequestAdapter extends ArrayAdapter<OvertimeRequestModel> {
	
	private boolean useList = true;	
	private Context context;
	Utils utils;
	
	
	public OvertimeRequestAdapter(Context context, List items, Activity activiy) {
		// The layout passed here matters only to ArrayAdapter's default getView; the override
		// inflates its own choice.
		super(context, R.layout.overtime_list_item_1, items);		
		this.context = context;
		utils = new Utils(activiy);
				
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		
		OvertimeRequestModel item = getItem(position);
		
		int resId;
		View viewUsed;
		// own requests (no sender) use the status layout
		
		if(item.getFrom().isEmpty()){
			resId = R.layout.overtime_list_item_1;	
		} else {
			resId = R.layout.overtime_list_item_2;
		}				
		
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		
		viewUsed = mInflater.inflate(resId, null);
		ViewHolder holder = new ViewHolder();
		holder.fromText = (TextView) viewUsed.findViewById(R.id.fromText);
		holder.statusText = (TextView) viewUsed.findViewById(R.id.statusText);	
		holder.onText = (TextView) viewUsed.findViewById(R.id.onText);
		
		viewUsed.setTag(holder);
		

		// bind data
		if(item.getFrom().isEmpty()){
			holder.onText.setText(item.getOn());			
			String status = item.getStatus();			
			// Matching is exact and case-sensitive: "accepted" is green and "denied" takes
			// colorPrimary. Everything else, such as "" or "Denied", shows as black "pending".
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
			holder.fromText.setText(item.getFrom());
			// Sender rows show getReqDate() where own rows show getOn(), unlike
			// LeaveRequestAdapter, which uses getOn() for both.
			holder.onText.setText(item.getReqDate());
		}

		return viewUsed;
	}	
	
	private class ViewHolder {
		
		TextView fromText, statusText, onText;

	}
}
