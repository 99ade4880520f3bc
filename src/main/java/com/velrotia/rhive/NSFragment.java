/*
 * Shows a menu of news sources. Tapping a source opens one shared FeedFragment in the content
 * frame with a filter string naming that source; the twitter entry starts TwitterActivity instead.
 * onCreateView finds the seven layouts and registers this fragment as their click listener.
 * onClick tells them apart by comparing the clicked view with each field. Every tap is refused
 * with a toast while the network is down.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

public class NSFragment extends Fragment implements View.OnClickListener {


    /**
     * Looked up in onCreateView; onClick compares the clicked view against these by reference.
     */
    LinearLayout bdLayout,alLayout,bbcLayout,dailyLayout,cricLayout,ftLayout,twitterLayout;
    /**
     * One bundle is shared by all taps. Each tap overwrites its filter key before it is attached,
     * so the bundle holds only the last chosen source.
     */
    Bundle data;
    /**
     * Created once per view; every source tap reuses it and sets new arguments before the replace.
     */
    FeedFragment nFrag;
    FragmentManager fragmentManager;
    Utils utils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ns, container, false);

        data = new Bundle();
        alLayout = (LinearLayout)v.findViewById( R.id.alBtn);
        twitterLayout = (LinearLayout)v.findViewById( R.id.twitterBtn );
        bbcLayout = (LinearLayout)v.findViewById( R.id.bbcBtn );
        dailyLayout = (LinearLayout) v.findViewById( R.id.daliyBtn );
        bdLayout = (LinearLayout) v.findViewById( R.id.bdBtn );
        cricLayout =  (LinearLayout)v.findViewById( R.id.cricBtn );
        ftLayout =  (LinearLayout)v.findViewById( R.id.ftBtn );

        alLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        bbcLayout.setOnClickListener(this);
        dailyLayout.setOnClickListener(this);
        bdLayout.setOnClickListener(this);
        cricLayout.setOnClickListener(this);
        ftLayout.setOnClickListener(this);

        fragmentManager = getFragmentManager();
        nFrag = new FeedFragment();

        utils = new Utils(getActivity());



        return v;
    }

    @Override
    public void onClick(View view) {
       // The network is checked on every tap rather than once at creation, so a source needs a
       // connection at the moment it is chosen.
       if(utils.isNetworkAvailable(getActivity())) {

           // These are separate ifs, but a view equals at most one field, so at most one branch
           // runs. A tap puts that source's filter string in the bundle and replaces the frame,
           // and back returns to this menu through the back stack.
           if (view == alLayout) {
               data.putString("filter", "al jazeera");
               nFrag.setArguments(data);
               fragmentManager.beginTransaction()
                       .addToBackStack(null)
                       .replace(R.id.content_frame, nFrag)
                       .commit();
           }

           if (view == bbcLayout) {
               data.putString("filter", "bbc");
               nFrag.setArguments(data);
               fragmentManager.beginTransaction()
                       .addToBackStack(null)
                       .replace(R.id.content_frame, nFrag)
                       .commit();
           }

           if (view == dailyLayout) {
               data.putString("filter", "the daily star");
               nFrag.setArguments(data);
               fragmentManager.beginTransaction()
                       .addToBackStack(null)
                       .replace(R.id.content_frame, nFrag)
                       .commit();
           }

           if (view == bdLayout) {
               data.putString("filter", "bdnews24");
               nFrag.setArguments(data);
               fragmentManager.beginTransaction()
                       .addToBackStack(null)
                       .replace(R.id.content_frame, nFrag)
                       .commit();
           }

           if (view == cricLayout) {
               data.putString("filter", "espn cricinfo");
               nFrag.setArguments(data);
               fragmentManager.beginTransaction()
                       .addToBackStack(null)
                       .replace(R.id.content_frame, nFrag)
                       .commit();
           }

           if (view == ftLayout) {
               data.putString("filter", "financial times");
               nFrag.setArguments(data);
               fragmentManager.beginTransaction()
                       .addToBackStack(null)
                       .replace(R.id.content_frame, nFrag)
                       .commit();
           }

           // Starts a separate activity rather than a fragment, so nothing is added to this
           // fragment manager's back stack.
           if (view == twitterLayout) {
               Intent i = new Intent(getActivity(), TwitterActivity.class);
               startActivity(i);
           }
       }else{
           Toast.makeText(getActivity(),"Network unavailable",Toast.LENGTH_SHORT).show();
       }
    }
}
