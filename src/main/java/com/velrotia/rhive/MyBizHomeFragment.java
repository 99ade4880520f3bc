/*
 * Inflates fragment_my_biz_home and returns it with no further setup. Unlike MyBizFragment, it
 * extends the support-library Fragment.
 */
package com.velrotia.rhive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MyBizHomeFragment extends Fragment{
    public MyBizHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_my_biz_home,container,false);
        return v;
    }
}
