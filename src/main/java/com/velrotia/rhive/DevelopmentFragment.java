package com.velrotia.rhive;

import android.app.Fragment;

/**
 * A development screen that MyRobiFragment creates and never shows; nothing more is asked of it.
 */
public class DevelopmentFragment extends Fragment {
}
