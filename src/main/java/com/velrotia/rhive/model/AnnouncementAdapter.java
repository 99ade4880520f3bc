/*
 * Builds one list row per Announcement and picks one of two row layouts by whether the item has a
 * picture URL. getView inflates a new row, fills the text fields and hands the announcement and
 * user picture URLs to the shared ImageLoader singleton. When no user picture is given, it shows a
 * default profile image cropped to a circle by getCroppedBitmap. The fields item and hasPic are
 * overwritten on every getView call and only describe the row currently being built. configLoader
 * starts a second, cached load of the same announcement image, and that load only logs its size.
 */
package com.velrotia.rhive.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AnnouncementAdapter extends ArrayAdapter<Announcement> {

    private Context context;
	/**
	 * The row being built; it is reassigned at the start of each getView, so it only means
	 * something during that call.
	 */
	Announcement item;
	/**
	 * The singleton is taken as it stands and this class never calls init on it. BadgeAdapter and
	 * BadgeAssignAdapter destroy and re-init the same instance when they are constructed.
	 */
	ImageLoader imageLoader;
	Utils utils;

	private static String KEY_HASPIC = "hasPic";

	/**
	 * It is set from the current item in getView before getView reads it, so the initial true is
	 * never read.
	 */
	private boolean hasPic = true;

	/**
	 * The activity goes to Utils, whose LOG_TAG prefixes this adapter's log lines; objects is the
	 * backing list read through getItem.
	 */
	public AnnouncementAdapter(Context context, List objects, Activity activiy) {
		super(context, R.layout.announcement_list_item, objects);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		 utils = new Utils(activiy);

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int layoutId ;
        item = getItem(position);
		// getAnnouncementPic() must not be null. An empty string selects the second layout and
		// turns the picture load off.
		if (item.getAnnouncementPic().isEmpty()) {
            layoutId = R.layout.announcement_list_item_2;
			Log.d(utils.LOG_TAG + " Adapter:", "image empty");
            hasPic = false;
		} else {
            layoutId = R.layout.announcement_list_item;

			Log.d(utils.LOG_TAG + " Adapter:", "image not empty");
            hasPic = true;
		}
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewToUse = null;

        // Both branches inflate the same layoutId chosen above; the split only adds a log line.
        if (!item.getAnnouncementPic().isEmpty()) {
            viewToUse = mInflater.inflate(layoutId, null);


        } else {
            Log.d(utils.LOG_TAG + " Adapter:", "Using alternate layout");
            viewToUse = mInflater.inflate(layoutId, null);
        }



        // convertView is never reused, so every call inflates the row and looks up its views
        // again, and the tagged holder is never read back here.
        ViewHolder holder = new ViewHolder();
        holder.userPic = (ImageView) viewToUse.findViewById(R.id.userpic);
        holder.username = (TextView) viewToUse.findViewById(R.id.username);
        holder.dateTime = (TextView) viewToUse.findViewById(R.id.dateText);
        holder.announcementText = (TextView) viewToUse.findViewById(R.id.announcementText);
        holder.announcementPic = (ImageView) viewToUse.findViewById(R.id.announcementImage);
        holder.subjectText = (TextView) viewToUse.findViewById(R.id.subjectText);
        viewToUse.setTag(holder);

                holder.username.setText(item.getUsername());
                holder.dateTime.setText(item.getDateTime());
                holder.announcementText.setText(item.getTitle());
                holder.subjectText.setText(item.getSubject());

                // displayImage shows the picture in the row, and configLoader then requests the
                // same URI again with memory and disk caching on.
                if(hasPic){

                    imageLoader.displayImage(item.getAnnouncementPic(), holder.announcementPic);
                    configLoader(item.getAnnouncementPic());

                }

                // getUserPic() must not be null either.
                if(!(item.getUserPic().isEmpty())){

                    imageLoader.displayImage(item.getUserPic(), holder.userPic);

                }else{

                    // no user picture: show the default profile image cropped to a circle
                    Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile5);
                    // The default resource is decoded again for every row that has no user
                    // picture.
                    holder.userPic.setImageBitmap(getCroppedBitmap(pic));

                }


			return  viewToUse;
	}

    /**
     * Returns a new ARGB_8888 bitmap of the same size. A circle centred at (width/2, height/2)
     * with radius width/2 is painted, then the source is drawn with SRC_IN, so only its pixels
     * inside that circle stay and the rest is transparent. For 100x60 the centre is (50,30) and
     * the radius is 50, so the circle passes the top and bottom edges and only the sides are
     * rounded. Integer division gives a 101-pixel width centre 50 and radius 50.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // SRC_IN only uses the alpha of this colour; the grey itself never shows in the output.
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Loads imageUri into the memory and disk caches with no target view. On completion only the
     * bitmap's byte count is logged and the bitmap is not kept.
     */
    public void configLoader(String imageUri) {

        File cacheDir = context.getCacheDir();

        //Set universalimageload options
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        imageLoader.loadImage(imageUri, defaultOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int bytes = loadedImage.getByteCount();
                Log.d(utils.LOG_TAG + " bitmap bytes", bytes + "");
            }
        });

    }

    /**
     * Writes pic as JPEG at quality 100 to a file named pic in the app cache directory, replacing
     * any earlier file of that name; failures are only printed.
     */
    public void saveFileToCache(Bitmap pic){

            File cacheDir = context.getCacheDir();
            File f = new File(cacheDir, "pic");

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }


    /**
     * Filled for each row and stored as that row's tag.
     */
    private class ViewHolder {
        ImageView userPic;
        ImageView announcementPic;
        TextView username;
        TextView dateTime;
        TextView announcementText;
        TextView subjectText;
    }

}
