package com.velrotia.rhive;

import android.app.Fragment;

/**
 * A training screen that MyRobiFragment creates and never shows.
 */
public class TrainingsFragment extends Fragment {
}
