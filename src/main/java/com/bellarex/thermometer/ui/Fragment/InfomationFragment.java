/*
 * A static page that only inflates the information layout and holds no state or listeners.
 */
package com.bellarex.thermometer.ui.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellarex.GrillNow2.R;

/**
 * The app's information, reached by swiping past Settings.
 */
public class InfomationFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container, false);
    }
}
