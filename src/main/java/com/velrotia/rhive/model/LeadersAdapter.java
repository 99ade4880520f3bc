/*
 * Binds Leader items to rows of one layout that show name, picture and rank, and reuses recycled
 * rows through a view holder. The constructor destroys and re-initialises the shared ImageLoader
 * singleton with no memory or disk caching. Building this adapter therefore changes the loader
 * configuration for every other caller of ImageLoader.getInstance(), such as MidReviewAdapter,
 * until the loader is re-initialised again. Pictures load asynchronously into the holder's
 * ImageView.
 */
package com.velrotia.rhive.model;

import android.app.Activity;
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

public class LeadersAdapter extends ArrayAdapter<Leader> {

    private boolean useList = true;
    ImageLoader imageLoader;
    private Context context;
    Utils utils;
    ArrayList<Leader> items;

    public LeadersAdapter(Context context, ArrayList<Leader> items, Activity activiy) {
        super(context, R.layout.leader_single_row, items);
        this.context = context;
        utils = new Utils(activiy);
        initImgLoader(context);
        this.items = items;

    }

    private void initImgLoader(Context context) {
        // Without destroy(), init() on an already configured loader keeps the old configuration
        // and only logs a warning.
        ImageLoader.getInstance().destroy();

        // images11 is shown when a load fails or the URI is empty; nothing is cached, so each bind
        // fetches the picture again.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false).showImageOnFail(R.drawable.images11)
                .showImageForEmptyUri(R.drawable.images11).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);

    }

    private void cacheAndDisplay(String path, ImageView img) {
        ImageLoader.getInstance().displayImage(path, img);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View viewUsed;
        Leader item = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        // All rows share one layout, so any recycled convertView already carries the ViewHolder
        // tag set below.
        if (convertView == null)

        {
            viewUsed = mInflater.inflate(R.layout.leader_single_row, null);
            holder = new ViewHolder();

            holder.name = (TextView) viewUsed.findViewById(R.id.leaderName);
            holder.pic = (ImageView) viewUsed.findViewById(R.id.leaderPic);
            holder.rank = (TextView) viewUsed.findViewById(R.id.leaderRank);
            viewUsed.setTag(holder);
        } else {
            Log.d(Utils.LOG_TAG + " Adapter:", "ConvertView not null");
            viewUsed = convertView;
            holder = (ViewHolder) viewUsed.getTag();
        }

        // bind data

        holder.name.setText(item.getName());
        // An empty pic starts no load: a recycled row drops the load and the image of its earlier
        // leader and shows images11.
        if (!item.getPic().isEmpty()) {
            cacheAndDisplay(item.getPic(), holder.pic);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.pic);
            holder.pic.setImageResource(R.drawable.images11);
        }

        // The rank gets a "#" prefix, so rank 3 shows as "#3".
        holder.rank.setText("#" + item.getRank());

        return viewUsed;
    }

    private class ViewHolder {
        TextView name, rank;
        ImageView pic;

    }
}
