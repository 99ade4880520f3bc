package com.velrotia.rhive;

import android.app.Fragment;

/**
 * The Twitter page as a fragment. MoreFragment creates one but shows nothing through it; the
 * timeline is shown by TwitterActivity.
 */
public class TwitterFragment extends Fragment {

    public TwitterFragment() {
        // Required empty public constructor
    }
}
