/*
 * Inflates the static fragment_reach layout and returns it; the fragment holds no state, reads no
 * arguments and attaches no listeners.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ReachFragment extends Fragment {

    public ReachFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reach, container, false);
    }


}
