/*
 * Runs the start-up flow that finds a Bluetooth LE thermometer and connects to it. onCreate checks
 * for LE support and, after 2 s, registers this activity with the service and calls
 * setUpBluetooth. setUpBluetooth either starts a scan, which scanRunnable stops after 10 s, or
 * asks the system to turn Bluetooth on. onScan keeps a de-duplicated device list and redraws it
 * through addDevice, where a tap or the saved address calls conn. conn, timeRunnable and
 * onReceiveData share connAddr, reTry and isInitMain on one Handler: the first data packet saves
 * nothing further and opens MainActivity once.
 */
package com.bellarex.thermometer.ui;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.App;
import com.bellarex.thermometer.Tool;
import com.bellarex.thermometer.bean.IntentInterface;
import com.bellarex.thermometer.service.BluetoothService;
import com.bellarex.thermometer.service.IReceiveInfoListener;
import com.bellarex.thermometer.service.IScanInfoListener;
import com.bellarex.thermometer.util.LogUtil;
import com.bellarex.thermometer.util.Res;
import com.bellarex.thermometer.util.Uiutil;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一步：绑定，初始化蓝牙
 */
public class InitializeBlutoothActivity extends BaseActivity implements
        View.OnClickListener, IReceiveInfoListener, IScanInfoListener {

    /**
     * The whole set is requested together from onResume whenever fine location is not granted.
     */
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.BLUETOOTH_PRIVILEGED};
    private final int REQUEST_LOCATION = 3;
    /**
     * Request code for the system enable-Bluetooth screen; onActivityResult matches it to run
     * setUpBluetooth again.
     */
    final int REQUEST_ENABLE_BT = 1;
    /**
     * 测试模式
     */
    public static boolean isTestMode = false;
    /**
     * 蓝牙服务
     */
    private BluetoothService mBluetoothService;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothService = ((BluetoothService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothService = null;
        }
    };
    /**
     * Opened in onCreate from the private "info" file; SaveDevAddr and LoadDevAddr need it set
     * first.
     */
    SharedPreferences sp_;
    /**
     * 扫描设备按钮
     */
    Button btScan;
    Button btTest;
    /**
     * 蓝牙列表
     */
    List<BluetoothDevice> mDevices;
    /**
     * 设备列表
     */
    LinearLayout lyDevices;
    Dialog mScanDialog1;
    /**
     * Created with the activity, so the runnables posted to it from the service callbacks run on
     * this handler's thread and can touch views.
     */
    Handler mHandler = new Handler();

    /**
     * Replaced by a new progress dialog on each conn call; timeRunnable dismisses whichever one is
     * current.
     */
    Dialog mDialog = null;
    View selectView = null;
    /**
     * timeRunnable only reconnects while this is non-null, that is after at least one device row
     * has been drawn.
     */
    BluetoothDevice mDevice = null;
    /**
     * The address that conn was last given, which timeRunnable connects to again.
     */
    String connAddr = null;
    /**
     * 设置,存储蓝牙设备的地址
     */
    public void SaveDevAddr(String addr) {
        // commit writes synchronously, so the address is stored before the method returns.
        SharedPreferences.Editor editor = sp_.edit();
        editor.putString("addr", addr);
        editor.commit();
    }

    /**
     * 读取,读取存储蓝牙设备的地址
     *
     * @return 上次连接蓝牙地址
     */
    public String LoadDevAddr() {
        // Returns null when no address has ever been saved.
        return sp_.getString("addr", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_initialize);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        View bottom = findViewById(R.id.bottom_logo);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottom
                .getLayoutParams();
        params.width = dm.widthPixels;
        // The logo keeps a 640:146 ratio at full screen width; a 1080 px wide screen gives 1080 *
        // 146 / 640 = 246 px after integer division.
        int bottomHeight = dm.widthPixels * 146 / 640;
        params.height = bottomHeight;
        bottom.setLayoutParams(params);

        View buttonsLL = findViewById(R.id.buttons_ll);
        params = (RelativeLayout.LayoutParams) buttonsLL.getLayoutParams();
        // The button row's bottom margin is the logo height less 20 px (226 px in the 1080 px
        // example), so the buttons overlap the logo's top edge by 20 px.
        params.setMargins(0, 0, 0, bottomHeight - 20);
        buttonsLL.setLayoutParams(params);

        // 开启蓝牙 页面
        btScan = (Button) findViewById(R.id.bt_open_bluethooth);
        // 模拟数据
        btTest = (Button) findViewById(R.id.bt_test);
        // 扫描到蓝牙设备
        lyDevices = (LinearLayout) findViewById(R.id.ly_devices);
        lyDevices.removeAllViews();

        //扫描蓝牙后出现的logo
        findViewById(R.id.title_logo).setVisibility(View.GONE);
        btScan.setOnClickListener(this); // 开启蓝牙
        btTest.setOnClickListener(this); // 模拟数据
        mDevices = new ArrayList<>();
        // May still be null here; the delayed set-up below checks it before use.
        mBluetoothService = App.getInstance().getService();

        sp_ = getSharedPreferences("info", 0);

        if (this.getIntent().hasExtra("new")) {
            // Replaces the saved address with an empty one, so a launch carrying the "new" extra
            // does not auto-connect to the previously connected device.
            SaveDevAddr("");
        }

        // Below API 18 neither branch runs, so nothing starts on its own; the scan button then
        // shows the unsupported dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                final Dialog dialog = Uiutil.waitDialog(mContext, Res
                        .getString(mContext, R.string.dialog_tips), Res
                        .getString(mContext, R.string.device_not_supported), false);
                // Only the confirm button stays visible, and it just closes the dialog.
                dialog.getWindow().getDecorView().findViewById(R.id.bt_cancel)
                        .setVisibility(View.GONE);
                dialog.getWindow().getDecorView().findViewById(R.id.bt_ensure)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            } else {


                // Waits 2 s before using the service; if it is still null then, no listener is
                // registered and no set-up starts from here.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (null != mBluetoothService) {
                            // For an intent with this action, listener registration waits a
                            // further second while setUpBluetooth below still runs right away.
                            if ("com.bellarex.thermometer.ui.home".equals(getIntent().getAction())) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBluetoothService.registListener(getClass()
                                                .hashCode(), InitializeBlutoothActivity.this);
                                    }
                                }, 1000);
                            } else {
                                mBluetoothService.registListener(getClass()
                                        .hashCode(), InitializeBlutoothActivity.this);

                            }
                            // 开启蓝牙
                            setUpBluetooth();
                        }

                    }

                }, 2000);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only fine location is checked, and the request repeats on every resume until it is
        // granted.
        int permissionLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops the scan and the data callbacks that would otherwise reach a destroyed
            // activity.
            if (null != mBluetoothService) {
                mBluetoothService.unregistListener(getClass().hashCode());
                mBluetoothService.stopScan();
            }
            // Drops pending connect checks, scan stops and the delayed set-up so they do not run
            // after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加蓝牙设备列表项
     */
    private void addDevice(int index, final BluetoothDevice deviceL) {

        // A null device adds no row.
        if (deviceL != null) {
            // Left pointing at the last device added; timeRunnable reconnects to connAddr, the
            // address that conn was last given.
            mDevice = deviceL;

            // Inflated without a parent; it joins lyDevices at the end of the method.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.device_item_layout, null);
            TextView device = (TextView) view.findViewById(R.id.tv_title);
            TextView tvIndex = (TextView) view.findViewById(R.id.tv_index);

            // The 1-based position handed in by onScan.
            tvIndex.setText(String.valueOf(index));

            // Only the exact-case scan name is relabelled; a name that matched onScan's
            // case-insensitive test in another case, such as all lower case, is shown unchanged.
            if ("Grill Now 2".equals(deviceL.getName())) {
                device.setText("Grill-Thermometer");
            } else {
                device.setText(deviceL.getName());
            }


            Tool.changeFonts(view, this);
            if (addr_ != null) {
                String addr = deviceL.getAddress();
                // Address match is case-insensitive; a match starts connecting to the stored
                // address without a tap, once per scan, as the list is rebuilt on every hit.
                if (addr.toLowerCase().equals(addr_.toLowerCase())) {
                    conn(addr_);
                    addr_ = null;
                }

            }

            // A tap connects to this row's own address, not to mDevice.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    conn(deviceL.getAddress());
                }
            });

            // 扫描完蓝牙的标志
            findViewById(R.id.title_logo).setVisibility(View.VISIBLE);

            if (lyDevices != null) {
                lyDevices = (LinearLayout) findViewById(R.id.ly_devices);
            }
            lyDevices.addView(view);

        }
    }

    /**
     * 连接蓝牙
     *
     * @param addr:蓝牙设备地址
     */
    void conn(String addr) {
        //正在连接

        mDialog = Uiutil.waitProgressDialog(this, getString(R.string.connecting));
        // The dialog is shown only while the activity is not finishing.
        if (!this.isFinishing()) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }

        // Recorded before connecting so timeRunnable retries the same address, even if mDevice has
        // since moved on.
        connAddr = addr;
        mBluetoothService.connect(addr);
        // Each call posts its own check for 3 s later.
        mHandler.postDelayed(timeRunnable, 3 * 1000);

    }

    /**
     * 时间跟踪
     */
    Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            // Trace with no data arriving: conn at 0 s, first check at 3 s connects again and
            // reposts, second check at 18 s dismisses the dialog and makes one last connect. Once
            // data has set isInitMain, a check only dismisses the dialog. Nothing in this class
            // sets reTry back to true, so a later conn call takes this first branch at its 3 s
            // check.
            if (isInitMain || !reTry) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (selectView != null) {
                    selectView.setEnabled(true);
                }
                if (!isInitMain) {
                    mBluetoothService.connect(connAddr);
                }
            } else {
                if (mDevice != null) {
                    if (mBluetoothService != null) {
                        mBluetoothService.connect(connAddr);
                    }
                }
                mHandler.postDelayed(timeRunnable, 15 * 1000);
                reTry = false;
            }
        }
    };

    /**
     * 扫描
     */
    Runnable scanRunnable = new Runnable() {

        @Override
        public void run() {
            // Posted 10 s after a scan starts; it re-enables the scan button and stops the scan.
            btScan.setEnabled(true);
            if (mBluetoothService != null) {
                mBluetoothService.stopScan();
            }
            btScan.setEnabled(true);
        }
    };

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        if (btScan == v) {
            // Checks LE support at any API level, since onCreate skips its check below API 18.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ||
                    !getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_BLUETOOTH_LE)) {

                final Dialog dialog = Uiutil.waitDialog(mContext, Res
                        .getString(mContext, R.string.dialog_tips), Res
                        .getString(mContext, R.string.device_not_supported), false);
                dialog.getWindow().getDecorView().findViewById(R.id.bt_cancel)
                        .setVisibility(View.GONE);
                dialog.getWindow().getDecorView().findViewById(R.id.bt_ensure)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            } else {

                setUpBluetooth();
            }

        } else if (btTest == v) {
            // Static, so it stays true for the rest of the process; nothing in this class clears
            // it. MainActivity is opened without any device.
            isTestMode = true;
            IntentInterface.IntentAll(this, MainActivity.class, null, -1);
            finish();
        }
    }

    @Override
    public void onReceiveData(int tag, int flag, String message) {
        isSleep = true;
        // TAG_CONNECTED carries the device address, saved as the auto-connect target for the next
        // start.
        if (tag == BluetoothService.TAG_CONNECTED) {// 保存设备地址
            SaveDevAddr(message);
        }
        // Each data packet posts this; the isInitMain check lets only the first one open
        // MainActivity.
        if (tag == BluetoothService.TAG_DATA) {// 数据到达开始加载主界面
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Setting isInitMain also stops a pending timeRunnable from reconnecting.
                    if (!isInitMain) {
                        isInitMain = true;
                        if (null != mBluetoothService) {
                            mBluetoothService.unregistListener(getClass()
                                    .hashCode());
                        }
                        IntentInterface.IntentAll(InitializeBlutoothActivity.this, MainActivity.class, null, -1);
                        if (selectView != null) {
                            selectView.setEnabled(true);
                        }
                        InitializeBlutoothActivity.this.finish();
                    }
                }
            });
        }

    }

    /**
     * 保存地址
     */
    String addr_;

    /**
     * 初始化蓝牙
     */
    private void setUpBluetooth() {


        // Read again on every set-up, so each scan can auto-connect to the saved address once;
        // addDevice then clears addr_.
        addr_ = LoadDevAddr();
        mBluetoothService.setUpBluetooth(new IReceiveInfoListener() {

            @Override
            public void onReceiveData(int tag, int flag, String message) {
                // The service's reply is a boolean as text; Boolean.valueOf gives true only for
                // "true" in any case, and every other value, null included, leads to the enable
                // request.
                if (Boolean.valueOf(message)) {
                    // The old list and the stop timer are reset only when scanDevice reports that
                    // a scan started.
                    if (mBluetoothService
                            .scanDevice(InitializeBlutoothActivity.this)) {
                        lyDevices.removeAllViews();
                        findViewById(R.id.title_logo).setVisibility(View.GONE);
                        mDevices.clear();
                        // The scan ends on its own after 10 s; a new scan restarts the period.
                        mHandler.removeCallbacks(scanRunnable);
                        mHandler.postDelayed(scanRunnable, 10 * 1000);
                    }
                } else {
                    Intent enableBtIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply continues; if the user refuses, the screen waits for the scan
        // button.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ENABLE_BT:
                    // 获取本地的蓝牙适配器并且初始化蓝牙设备扫描
                    setUpBluetooth();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Allows one extra connect attempt in timeRunnable for the activity's lifetime.
     */
    boolean reTry = true;
    /**
     * Set when MainActivity is opened; it blocks a second launch and further reconnects.
     */
    boolean isInitMain = false;
    boolean isSleep = false;

    /**
     * 扫描蓝牙
     */
    @Override
    public void onScan(final BluetoothDevice device) {
        // Scan results are posted to mHandler before any view is changed.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                LogUtil.w(String.format("扫描到设备:%s-%s", device.getName(),
                        device.getAddress()));
                lyDevices.setVisibility(View.VISIBLE);
                // Devices without a name are ignored; only the expected name, compared without
                // regard to case, is listed.
                if (!TextUtils.isEmpty(device.getName())) {
                    if (device.getName().equalsIgnoreCase("Grill Now 2")
                            && mBluetoothService != null) {

                        // The whole list is redrawn on every hit. With mDevices [A, B], seeing A
                        // again breaks at i = 0, adds nothing and redraws rows 1:A, 2:B; seeing C
                        // ends with i = 2 = size, so C is added and three rows are drawn.
                        lyDevices.removeAllViews();
                        findViewById(R.id.title_logo).setVisibility(View.GONE);
                        int i = 0;
                        for (; i < mDevices.size(); i++) {

                            if (mDevices.get(i).getAddress()
                                    .equals(device.getAddress())) {
                                break;
                            }
                        }
                        if (i == mDevices.size()) {
                            mDevices.add(device);
                        }
                        for (i = 0; i < mDevices.size(); i++) {
                            addDevice(i + 1, mDevices.get(i));
                        }
                        btScan.setEnabled(true);
                    }
                }
            }
        });
    }

}
