package com.velrotia.rhive;

import android.app.Fragment;

/**
 * A training screen that MyRobiFragment creates and never shows; nothing more is asked of it.
 */
public class TrainingsFragment extends Fragment {
}
