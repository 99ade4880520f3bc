/*
 * Binds Trainings into upcoming_trainings rows, reusing recycled views through a tagged
 * ViewHolder. Each row gets a plain title plus labelled lines whose label word changeColor paints
 * black, by wrapping the text in a SpannableStringBuilder carrying one ForegroundColorSpan. The
 * division line is written only when the item has a division and is emptied otherwise.
 */
package com.velrotia.rhive.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrotia.rhive.R;
import com.velrotia.rhive.Utils;

import java.util.List;

public class TrainingsAdapter extends ArrayAdapter<Trainings> {
    private Context context;
    private boolean useList = true;
    Utils utils;

    public TrainingsAdapter(Context context, List mList, Activity activiy) {
        super(context, R.layout.upcoming_trainings, mList);
        this.context = context;
        utils = new Utils(activiy);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Trainings item = getItem(position);


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Create or reuse the row view
        View rowView = null;
        ViewHolder vholder = null;

        if(convertView == null) {
            rowView = inflater.inflate(R.layout.upcoming_trainings, null);
            // configure view holder
            vholder = new ViewHolder();
            vholder.title = (TextView) rowView.findViewById(R.id.trainingTitle);
            vholder.duration = (TextView) rowView.findViewById(R.id.trainingDuration);
            vholder.category = (TextView) rowView.findViewById(R.id.trainingCategory);
            vholder.division = (TextView) rowView.findViewById(R.id.diviisonText);
            rowView.setTag(vholder);
        }
        else {
            Log.d(Utils.LOG_TAG + " Adapter:", "ConvertView not null");
            rowView = convertView;
            vholder = (ViewHolder) rowView.getTag();
        }

        vholder.title.setText(item.getTitle());

        // Span 0 to 5 covers the word venue, leaving the colon and the value in the view's own
        // color; the value shown after this label is the item's date.
        SpannableStringBuilder v = changeColor(0,5,"venue: "+ item.getDate());
        vholder.duration.setText(v);

        // Span 0 to 8 covers the word category; with a six-character location the string is 16
        // characters long and only indices 0 to 7 turn black. The value shown is the item's
        // location.
        SpannableStringBuilder c = changeColor(0,8,"category: "+ item.getLocation());
        vholder.category.setText(c);

        // A null division empties the division view, which may be a recycled row's.
        if(item.getDivision() !=null){
            // 8 covers exactly "division".
            SpannableStringBuilder d = changeColor(0,8,"division: "+ item.getDivision());
            vholder.division.setText(d);
        } else {
            vholder.division.setText("");
        }

        return rowView;
    }

    /**
     * end is exclusive and must not exceed the text length, or setSpan throws; each caller passes
     * a label at least end characters long. SPAN_INCLUSIVE_INCLUSIVE makes text later inserted at
     * either edge of the span black as well.
     */
    SpannableStringBuilder changeColor(int start,int end,String text) {
        SpannableStringBuilder builder=new SpannableStringBuilder(text);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        //adding the ForegroundColorSpan to the builder
        builder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return builder;
    }

    private class ViewHolder {
        TextView title;
        TextView duration;
        TextView category;
        TextView division;
    }

}
