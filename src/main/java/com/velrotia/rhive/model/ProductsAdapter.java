/*
 * Shows Product items in two layouts: header items get products_list_item_1 with their category,
 * and other items get products_list_item_2 with their title. getView inflates a new view on every
 * call and ignores convertView, so a row of one layout is never reused for an item of the other.
 */
package com.velrotia.rhive.model;

import android.content.Context;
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

public class ProductsAdapter extends ArrayAdapter<Product> {

    /**
     * Overwritten by every getView call with the item being bound.
     */
    Product item;
    private boolean hasPic = true;
    private static String KEY_HASPIC="hasPic";
    private Context context;
    ImageLoader imageLoader;
    Utils utils;
     public ProductsAdapter(Context context, List items) {
        super(context, R.layout.products_list_item_1, items);
        this.context=context;
        imageLoader=ImageLoader.getInstance();
        utils= new Utils();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

         item = getItem(position);

        int resource;
        if (!item.getIsHeader()) {
            Log.d(Utils.LOG_TAG+" Adapter:","name empty");
            resource = R.layout.products_list_item_2;
            hasPic = false;
        } else {
            Log.d(Utils.LOG_TAG+" Adapter:","name not empty");
            resource = R.layout.products_list_item_1;
            hasPic = true;
        }

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewToUse;
        ViewHolder holder;

        if (!item.getIsHeader()) {
            // A null parent means the root's layout attributes from the XML are not turned into
            // layout params, and the list supplies default ones.
            viewToUse = mInflater.inflate(resource, null);
            holder = new ViewHolder();

            holder.nameText = (TextView) viewToUse.findViewById(R.id.nameText);
            // An empty title leaves the layout's own text in place. getTitle must return non-null.
            if (!item.getTitle().isEmpty()) {
                holder.nameText.setText(item.getTitle());
            }

        } else {
            Log.d(Utils.LOG_TAG+" Adapter:","Using alternate layout");
            viewToUse = mInflater.inflate(resource, null);
            // setOnClickListener, even with null, makes the view clickable. The header view then
            // takes taps itself, and the list's item-click callback is not reached for it.
            viewToUse.setEnabled(false);
            viewToUse.setOnClickListener(null);

            holder = new ViewHolder();

            holder.categoryText = (TextView) viewToUse.findViewById(R.id.titleText);
            // An empty category leaves the layout's own text. getCategory must return non-null.
            if(!item.getCategory().equals("")){
                holder.categoryText.setText(item.getCategory());
            }

        }
        viewToUse.setTag(holder);

        return viewToUse;
    }

    private class ViewHolder{
        TextView nameText;
        TextView categoryText;
    }
}
