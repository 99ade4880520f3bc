/*
 * Fills a list with one pool_request_row per element of a JSONArray of pool requests, showing the
 * requester's name, designation, request time, source, destination and picture. The constructor
 * first reconfigures the shared ImageLoader singleton with memory and disk caching, and every
 * later picture load here uses those defaults. getView reuses rows through a ViewHolder kept in
 * the view tag and attaches new button listeners on each call. Accept and cancel reach the
 * fragment given to the constructor through sendRequest, with that row's poolId, reqId and "true"
 * or "false".
 */
package com.velrotia.rhive.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotia.rhive.PoolRequestFragment;
import com.velrotia.rhive.R;
import com.velrotia.rhive.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoolRequestAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Backing array read by getCount, getItem and getView and indexed by list position. It must be
     * non-null, and an element that is not a JSON object gives a null item and a row that keeps
     * its earlier text.
     */
    JSONArray requester;
    Context context;
    int resource;
    Utils utils;
    ImageLoader imageLoader;
    PoolRequestFragment prFrag;
    PoolRequestFragment fragment;
    /**
     * Overwritten on every getView call, so outside that call they hold the ids of whichever row
     * was bound last.
     */
    String poolId,reqId;

    public PoolRequestAdapter(JSONArray requester, Context context, PoolRequestFragment f) {
        this.requester = requester;
        this.context = context;
        utils = new Utils();
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initImgLoader(context);
        prFrag = new PoolRequestFragment();
        fragment=f;
    }
    /**
     * Resets the process-wide ImageLoader and initialises it again with caching defaults. destroy
     * comes first because the loader keeps its existing configuration when init is called on an
     * instance that is already initialised. The reset also changes image loading for any other
     * code that uses the singleton.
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

    @Override
    public int getCount() {
        return requester.length();
    }

    @Override
    public JSONObject getItem(int i) {
        // Returns null when i is outside the array or the element is not an object, because
        // getJSONObject throws and the exception is only printed.
        JSONObject jsonObject = null;
        try {
            jsonObject = requester.getJSONObject(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // BaseAdapter's default getItemViewType returns 0 for every position, and the value is
        // only logged.
        final int type = getItemViewType(position);
        Log.d("MyRobi getView", "Called");
        System.out.println("getView " + position + " " + convertView + " type = " + type);

        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.pool_request_row, parent, false);
            holder.nameText = (TextView)convertView.findViewById(R.id.reqName);
            holder.designationText = (TextView)convertView.findViewById(R.id.reqJob);
            holder.timeText = (TextView)convertView.findViewById(R.id.reqTime);
            holder.reqPic = (ImageView)convertView.findViewById(R.id.reqPic);
            holder.cancelButton=(ImageButton)convertView.findViewById(R.id.cancelBtn);
            holder.acceptButton=(ImageButton)convertView.findViewById(R.id.acceptBtn);
            holder.source=(TextView)convertView.findViewById(R.id.sourceText);
            holder.dest=(TextView)convertView.findViewById(R.id.destText);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject obj = requester.getJSONObject(position);

            // optString returns an empty string for a missing key, so absent fields show as blank
            // text instead of failing the row.
            poolId=obj.optString("poolId");
            reqId=obj.optString("reqId");

            holder.nameText.setText(obj.optString("name"));
            holder.designationText.setText(obj.optString("designation"));
            holder.timeText.setText(obj.optString("reqTime"));
            holder.source.setText(obj.optString("source"));
            holder.dest.setText(obj.optString("dest"));

            // A missing or empty reqPic falls back to the logo under utils.baseURL. A non-empty
            // value goes to the loader unchanged, so it must already be a full URL.
            if(obj.optString("reqPic").isEmpty()){
                cacheAndDisplay(utils.baseURL + "/uploads/pp/logo.png",holder.reqPic);
            }else{
                cacheAndDisplay(obj.optString("reqPic"),holder.reqPic);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ids of this row, so the buttons act on the request they are shown with
        final String rowPoolId = poolId;
        final String rowReqId = reqId;

        // Listeners are replaced on every bind, so a recycled row's buttons never keep the ids of
        // the request it showed before.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(Utils.LOG_TAG +" cancelBtn","clicked");
                fragment.sendRequest(rowPoolId,rowReqId,"false");
            }
        });

        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(Utils.LOG_TAG +" acceptBtn","clicked");
                fragment.sendRequest(rowPoolId,rowReqId,"true");
            }
        });


        return convertView;
    }

    private void cacheAndDisplay(String path, ImageView img) {
        ImageLoader.getInstance().displayImage(path, img);
    }

    /**
     * Holds a row's views, so a recycled row is rebound without looking each view up again by id.
     */
    public static class ViewHolder{
        public TextView nameText;
        public TextView designationText;
        public TextView timeText;
        public ImageView reqPic;
        public ImageButton cancelButton;
        public ImageButton acceptButton;
        public TextView source;
        public TextView dest;
    }

}
