/*
 * Shows Task items in task_single_row views with the task's name, a "TASK n" serial taken from its
 * list position, and a tick image that reflects its state. Each getView call inflates a new view
 * and ignores convertView, so nothing from an earlier row carries over.
 */
package com.velrotia.rhive.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotia.rhive.R;
import com.velrotia.rhive.Utils;

import java.util.List;

public class TaskAdapter extends ArrayAdapter<Task> {
    private Context context;
    /**
     * Overwritten by every getView call with the task being bound.
     */
    Task item;
    Utils utils;
    private boolean hasPic = true;
    public TaskAdapter(Context context, List items) {
        super(context, R.layout.task_single_row, items);
        this.context = context;
        utils = new Utils();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

         item = getItem(position);

        int resource= R.layout.task_single_row;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewToUse;
        ViewHolder holder;

        // A null parent means the root's XML layout attributes are not applied, and the list
        // assigns default layout params.
        viewToUse = mInflater.inflate(resource, null);
        holder = new ViewHolder();

        holder.titleText = (TextView) viewToUse.findViewById(R.id.taskName);
        holder.serialText = (TextView) viewToUse.findViewById(R.id.taskSerial);
        holder.completedImage=(ImageView) viewToUse.findViewById(R.id.taskTick);
        holder.titleText.setText(item.getName());
        // The serial counts from one, so position 0 shows "TASK 1". It follows list order, not any
        // id on the task.
        String serial = "TASK "+(position+1);
        holder.serialText.setText(serial);
        // For a completed task, setOnClickListener with null still makes the row clickable. The
        // row then takes taps itself, and the list's item-click callback does not fire for it,
        // while unfinished rows keep the list's default click handling.
        if(item.getState()) {
            holder.completedImage.setImageResource(R.drawable.right);
            viewToUse.setOnClickListener(null);
        }else{
            holder.completedImage.setImageResource(R.drawable.right_undone);
        }

        viewToUse.setTag(holder);

        return viewToUse;
    }
    private class ViewHolder{
        TextView titleText;
        TextView serialText;
        ImageView completedImage;
    }
}
