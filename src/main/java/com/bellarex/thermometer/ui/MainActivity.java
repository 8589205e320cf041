/*
 * Hosts the app's main screen as four fragment pages in a ViewPager, switched by a RadioGroup of
 * tabs. It takes the Bluetooth service from App in onCreate and calls disConnect on it in
 * onDestroy. While the screen is resumed it holds a screen-dim wake lock, acquired in onResume and
 * released in onPause. The first time the timer tab is chosen, a hint dialog is shown and a stored
 * flag keeps it from showing again.
 */
package com.bellarex.thermometer.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.App;
import com.bellarex.thermometer.Tool;
import com.bellarex.thermometer.bean.SettingUtility;
import com.bellarex.thermometer.service.BluetoothService;
import com.bellarex.thermometer.ui.Fragment.BaseFragment;
import com.bellarex.thermometer.ui.Fragment.HomeFragmentV2;
import com.bellarex.thermometer.ui.Fragment.InfomationFragment;
import com.bellarex.thermometer.ui.Fragment.SettingFragment;
import com.bellarex.thermometer.ui.Fragment.TimerFragment;
import com.bellarex.thermometer.ui.Fragment.TimerHintFragment;

public class MainActivity extends BaseActivity {

    RadioGroup mIndexTabs;
    ViewPager mViewPager;
    /**
     * Taken from App in onCreate; onDestroy calls disConnect on it.
     */
    public BluetoothService mBluetoothService;
    private ServiceConnection connection;
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.vp_indexpager);
        mIndexTabs = (RadioGroup) findViewById(R.id.ly_tabs);
        setupViewPager();
        Tool.changeFonts(this);

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mBluetoothService = ((BluetoothService.LocalBinder) service)
                        .getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mBluetoothService = null;
            }
        };
        mBluetoothService = App.getInstance().getService();


        // Kept so onResume can create the wake lock on first use.
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);


    }

    PowerManager pm = null;
    PowerManager.WakeLock mWakeLock = null;

    @Override
    protected void onResume() {
        // Created once and reused; wake locks count references by default, so each acquire here
        // must be matched by the release in onPause.
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "onResume");
        }
        mWakeLock.acquire();

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (null != mWakeLock) {
            mWakeLock.release();
        }
        super.onPause();
    }

    private void setupViewPager() {
        // A limit of 4 exceeds the 3 other pages, so every page stays alive once created.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(new FragmentPagerAdapter(
                getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                BaseFragment currentFragment;
                // getCount returns 4, so positions 0 to 3 are the only ones asked for and the
                // default case is not reached.
                switch (position) {
                    case 0:
                        currentFragment = new HomeFragmentV2();
                        break;
                    case 1:
                        currentFragment = new TimerFragment();
                        break;
                    case 2:
                        currentFragment = new SettingFragment();
                        break;
                    case 3:
                        currentFragment = new InfomationFragment();
                        break;
                    default:
                        currentFragment = new InfomationFragment();
                }
                return currentFragment;
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
        // The listener handles three ids, for pages 0 to 2; page 3 is not selected from here.
        mIndexTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_index_home) {
                    // false switches pages without the scroll animation.
                    mViewPager.setCurrentItem(0, false);
                } else if (checkedId == R.id.rb_index_timer) {

                    // Shown before the switch on the first visit only; the flag is stored at once,
                    // so later visits skip the hint.
                    if (!SettingUtility.getTimerHint()) {
                        new TimerHintFragment(mContext).show();
                        SettingUtility.setTimerHint(true);
                    }
                    mViewPager.setCurrentItem(1, false);
                } else if (checkedId == R.id.rb_index_setting) {
                    mViewPager.setCurrentItem(2, false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBluetoothService.disConnect();
    }
}
