/*
 * Shows the test_shot_view layout and sets the name of its ShotView to a fixed string, so that
 * view can be checked on its own.
 */
package com.bellarex.test;

import android.os.Bundle;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.ui.BaseActivity;
import com.bellarex.thermometer.ui.view.ShotView;

public class TestShotViewAct extends BaseActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_shot_view);
		ShotView v = (ShotView)findViewById(R.id.test_shot_view);
		v.setName("TestName");
	}
}
