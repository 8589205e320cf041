package com.bellarex.thermometer.ui.Fragment;

import android.support.v4.app.Fragment;

/**
 * The pages of MainActivity's pager.
 */
public class BaseFragment extends Fragment {
}
