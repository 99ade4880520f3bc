/*
 * Shows Badge icons from an ArrayList. Constructing it destroys and re-initialises the
 * process-wide ImageLoader singleton with memory and disk caching, which changes the loader for
 * every other user of that singleton. getView recycles convertView through a ViewHolder kept in
 * the view's tag and starts an image load for each badge with a non-empty picture path.
 */
package com.velrotia.rhive.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velrotia.rhive.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class BadgeAdapter extends BaseAdapter {
    ArrayList<Badge> badges;
    Context context;
    private LayoutInflater mInflater;
    ImageLoader imageLoader;
    int resource;


    public BadgeAdapter(ArrayList<Badge> badges, Context context) {
        this.badges = badges;
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initImgLoader(context);
    }

    /**
     * Calling destroy first lets init apply this configuration even if the singleton was already
     * set up.
     */
    private void initImgLoader(Context context) {
        ImageLoader.getInstance().destroy();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

    }

    @Override
    public int getCount() {
        return badges.size();
    }

    @Override
    public Object getItem(int i) {
        return badges.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {

        // BaseAdapter's default view type is 0 for every position, and type is only used in the
        // log line.
        int type = getItemViewType(position);
        Log.d("MyRobi getView", "Called");
        System.out.println("getView " + position + " " + convertView + " type = " + type);

        ViewHolder holder;

        // A new row gets its holder stored as its tag, and a recycled row gets that holder back,
        // so findViewById runs once per inflated view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.single_badge_item, parent, false);
            holder.gridImage = (ImageView) convertView.findViewById(R.id.badgeIcon);

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // getPic() must not be null. With an empty path no load starts and the image view is left
        // as it was.
        if(! badges.get(position).getPic().equals("")){
            ImageLoader.getInstance().displayImage(badges.get(position).getPic(), holder.gridImage);

        }

        return convertView;
    }

    public static class ViewHolder {
        public ImageView gridImage;
    }
}
