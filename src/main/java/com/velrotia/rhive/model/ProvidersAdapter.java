/*
 * Binds Provider items into providers_row views that show the provider's name, a "from:" and "to:"
 * route, a start value and a picture. The constructor reconfigures the shared ImageLoader
 * singleton with memory and disk caching before any row loads a picture. Rows are reused through a
 * ViewHolder stored as the view's tag, and every field is set again on each bind.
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

import java.util.List;

public class ProvidersAdapter extends ArrayAdapter<Provider> {
    private Context context;
    Utils utils;
    private boolean useList = true;

    /**
     * The Utils helper is built from the activity. The adapter's views come from the context.
     */
    public ProvidersAdapter(Context context, List items, Activity activiy) {
        super(context, R.layout.providers_row, items);
        this.context = context;
        utils = new Utils(activiy);
        initImgLoader(context);
    }


    /**
     * destroy is called before init because the loader keeps its existing configuration when init
     * is called on an initialised instance. The reset applies to every user of the singleton.
     */
    private void initImgLoader(Context context){
        ImageLoader.getInstance().destroy();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(configuration);
    }
    private void cacheAndDisplay(String path, ImageView img) {
        ImageLoader.getInstance().displayImage(path, img);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Provider item = getItem(position);

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewToUse;

        ViewHolder holder;

        // Only one layout is used, so any convertView the list passes back already carries a
        // ViewHolder tag.
        if (convertView == null) {
            // A null parent means the root's XML layout attributes are not applied, and the list
            // assigns default layout params.
            viewToUse = mInflater.inflate(R.layout.providers_row, null);

            holder = new ViewHolder();
            holder.name = (TextView) viewToUse.findViewById(R.id.providerName);
            holder.source = (TextView) viewToUse.findViewById(R.id.sourceText);
            holder.destination = (TextView) viewToUse.findViewById(R.id.destinationText);
            holder.start = (TextView) viewToUse.findViewById(R.id.startText);
            holder.providerPic = (ImageView) viewToUse.findViewById(R.id.providerPic);

            viewToUse.setTag(holder);

        } else {
            Log.d(Utils.LOG_TAG + " Adapter:", "ConvertView not null");
            viewToUse = convertView;
            holder = (ViewHolder) viewToUse.getTag();
        }

        holder.name.setText(item.getName());
        // The prefixes are added here. For example, a source of "Airport" shows as "from:
        // Airport", and a null source shows as "from: null".
        holder.source.setText("from: " + item.getSource());
        holder.destination.setText("to: " + item.getDestination());
        holder.start.setText(item.getstart());

        // getPic() must be non-null. An empty path starts no image load and shows the row's
        // default picture, not the one a recycled row was showing or loading.
        if(!item.getPic().isEmpty()){
            // The path goes to the loader unchanged, with no base URL added, so it must be a
            // complete URL.
            cacheAndDisplay(item.getPic(),holder.providerPic);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.providerPic);
            holder.providerPic.setImageResource(R.drawable.images11);
        }

        return viewToUse;
    }

    private class ViewHolder{
        TextView name;
        TextView source;
        TextView destination;
        TextView start;
        ImageView providerPic;
    }
}
