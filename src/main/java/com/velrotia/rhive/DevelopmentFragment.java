package com.velrotia.rhive;

import android.app.Fragment;

/**
 * A development screen that MyRobiFragment creates and never shows.
 */
public class DevelopmentFragment extends Fragment {
}
