/*
 * Renders TrainingRequests rows in one of two layouts, chosen per item by whether the employee
 * name is empty. Each getView call inflates a new row and leaves convertView unused, so a row
 * never carries views from the other layout. Named requests show the name and request date;
 * unnamed ones show the date, the training title and a status word colored from a three-state
 * Boolean.
 */
package com.velrotia.rhive.model;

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

public class TrainingRequestsAdapter extends ArrayAdapter<TrainingRequests> {
    private Context context;
    private boolean useList = true;
    Utils utils;

    public TrainingRequestsAdapter(Context context, List mList) {
        super(context, R.layout.training_request_item, mList);
        this.context = context;
        utils = new Utils();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TrainingRequests item = getItem(position);

        int layoutToUse = 0;


        // Requests without an employee name use the alternate layout
        if(item.getName().isEmpty()){
            layoutToUse = R.layout.training_request_item_2;

        }
        else{
            layoutToUse = R.layout.training_request_item;
        }


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Create view
        View rowView = inflater.inflate(layoutToUse, null);
        ViewHolder vholder = new ViewHolder();

        // All four ids are looked up whichever layout was inflated; the branches below set only
        // title and date for named requests, and title, trainingName and status for unnamed ones.
        vholder.title = (TextView) rowView.findViewById(R.id.employeeName);
        vholder.date = (TextView) rowView.findViewById(R.id.requestDate);
        vholder.status = (TextView) rowView.findViewById(R.id.statusText);
        vholder.trainingName = (TextView) rowView.findViewById(R.id.trainingTitle);

        rowView.setTag(vholder);



        if(item.getName().isEmpty()){
            // For unnamed requests the employeeName view carries the training date instead of a
            // name.
            vholder.title.setText(item.getDate());
            vholder.trainingName.setText(item.getTitle());
            // Null means no decision yet and gives black pending text; true gives green accepted,
            // false gives denied in the primary color.
            Boolean status = item.getStatus();
            if(status !=null){
                if(status){
                    vholder.status.setTextColor(context.getResources().getColor(R.color.robiGreen));
                    vholder.status.setText("accepted");
                }
                else if(!status){
                    vholder.status.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    vholder.status.setText("denied");
                }
            }
            else{
                vholder.status.setTextColor(Color.BLACK);
                vholder.status.setText("pending");
            }
        }
        else {

            vholder.title.setText(item.getName());
            vholder.date.setText(item.getReqDate());
        }




        return rowView;
    }



    private class ViewHolder {
        TextView title, date, status, trainingName;
    }

}
