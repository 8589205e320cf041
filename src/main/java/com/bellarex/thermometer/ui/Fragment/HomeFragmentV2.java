/*
 * Shows two probe rows, P1 and P2, in a ShotViewList and feeds it JSON text. In test mode a
 * handler loop builds a reading every second. Otherwise the fragment registers with
 * BluetoothService under its class hash and posts each data or disconnect message to the main
 * thread. Unit changes are applied on resume and when the pager shows the page again, and
 * onDestroyView stops the loop and unregisters.
 */
package com.bellarex.thermometer.ui.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.App;
import com.bellarex.thermometer.service.BluetoothService;
import com.bellarex.thermometer.service.IReceiveInfoListener;
import com.bellarex.thermometer.ui.InitializeBlutoothActivity;
import com.bellarex.thermometer.ui.view.ShotViewList;

/**
 * The probe readings: what the thermometer sends, or in test mode a simulated reading each second.
 */
public class HomeFragmentV2 extends BaseFragment implements IReceiveInfoListener {
    ShotViewList mShotViewList;
    Handler mHandler = new Handler();
    /**
     * Seconds since the simulation began, and the source of both fake values.
     */
    int mTestSeconds = 0;

    Runnable mTestRunnable = new Runnable() {
        @Override
        public void run() {
            mTestSeconds++;
            // Example: at second 45, p1 is 20 + 45 % 60 = 65 and p2 is 25 + 90 % 70 = 45. p1
            // cycles over 20..79, and p2 over even steps from 25 to 93.
            mShotViewList.Set("{\"t\":[{\"p1\":" + (20 + mTestSeconds % 60) + "},{\"p2\":"
                    + (25 + mTestSeconds * 2 % 70) + "}]}");
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mShotViewList = (ShotViewList) view.findViewById(R.id.shot_view_list);
        mShotViewList.add("P1");
        mShotViewList.add("P2");
        // The service is still null if binding has not finished, and then no listener is
        // registered and no live data reaches this view.
        BluetoothService service = App.getInstance().getService();
        if (InitializeBlutoothActivity.isTestMode) {
            mHandler.post(mTestRunnable);
        } else if (service != null) {
            // The class hash is the key, so a second instance of this fragment replaces the
            // first's registration, and unregistering either one removes the shared entry.
            service.registListener(getClass().hashCode(), this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mShotViewList.change_unit();
    }

    /**
     * The pager shows this page again after Settings, where the unit may have changed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mShotViewList != null) {
            mShotViewList.change_unit();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the test loop so it does not keep updating the list after the view is gone.
        mHandler.removeCallbacks(mTestRunnable);
        BluetoothService service = App.getInstance().getService();
        if (service != null) {
            service.unregistListener(getClass().hashCode());
        }
        super.onDestroyView();
    }

    @Override
    public void onReceiveData(final int tag, int flag, final String message) {
        // Messages arrive on a Bluetooth thread, and posting them to the main-thread handler keeps
        // view updates on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tag == BluetoothService.TAG_DATA) {
                    mShotViewList.Set(message);
                } else if (tag == BluetoothService.TAG_DISCONNECTED) {
                    mShotViewList.DisConnect();
                }
            }
        });
    }
}
