/*
 * Each radio group reads its starting choice from SettingUtility and writes every change back at
 * once. TONES maps tone radio ids to stored indexes, so the array order must match the stored
 * index order. The new-device button opens InitializeBlutoothActivity with the boolean extra "new"
 * set to true and finishes the current activity.
 */
package com.bellarex.thermometer.ui.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.Tool;
import com.bellarex.thermometer.bean.IntentInterface;
import com.bellarex.thermometer.bean.SettingUtility;
import com.bellarex.thermometer.ui.InitializeBlutoothActivity;

/**
 * The temperature unit, the alarm tone, and connecting a new thermometer instead of the saved one.
 */
public class SettingFragment extends BaseFragment {
    /**
     * A button's position in this array is its stored tone index, 0 to 2.
     */
    private static final int[] TONES = {R.id.rb_tone_1, R.id.rb_tone_2, R.id.rb_tone_3};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        Tool.changeFonts(view, getActivity());

        RadioGroup unit = (RadioGroup) view.findViewById(R.id.rg_unit);
        // The group is checked before the listener is attached, so setting the initial choice does
        // not write the setting back.
        unit.check(SettingUtility.getTemperatureUnit() == 1 ? R.id.rb_unit_f : R.id.rb_unit_c);
        unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SettingUtility.setTemperatureUnit(checkedId == R.id.rb_unit_f ? 1 : 0);
            }
        });

        RadioGroup tone = (RadioGroup) view.findViewById(R.id.rg_tone);
        // The stored index must be 0 to 2, because any other value throws
        // ArrayIndexOutOfBoundsException here.
        tone.check(TONES[SettingUtility.getAlarmRingTone()]);
        tone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A linear search turns the checked radio id back into its index, and an id not in
                // TONES saves nothing.
                for (int i = 0; i < TONES.length; i++) {
                    if (TONES[i] == checkedId) {
                        SettingUtility.setAlarmRingTone(i);
                    }
                }
            }
        });

        view.findViewById(R.id.bt_new_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("new", true);
                // A requestCode of -1 asks for no result, and finishing the current activity means
                // Back does not return to this screen.
                IntentInterface.IntentAll(getActivity(), InitializeBlutoothActivity.class, bundle, -1);
                getActivity().finish();
            }
        });
        return view;
    }
}
