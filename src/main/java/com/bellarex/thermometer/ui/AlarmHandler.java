/*
 * Raises and dismisses temperature alarms. Each alarm shows a dialog, starts a looping tone on the
 * alarm stream and is recorded in a static list under a caller-supplied flag. Show is the full
 * entry point: besides the dialog it posts a status-bar notification when the activity's isStart
 * flag is false and sends a device message through the Bluetooth service. cancel closes matching
 * dialogs, stops and releases their players and drops them from the list, and each dialog cancel
 * also tells a connected device to stop alarming.
 */
package com.bellarex.thermometer.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.App;
import com.bellarex.thermometer.bean.SettingUtility;
import com.bellarex.thermometer.service.BluetoothService;
import com.bellarex.thermometer.util.CBXManageLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlarmHandler {
    private final static String TAG = "AlarmHandler";
    /**
     * Static, so entries persist across activities; ShowTimerDialog adds them and cancel removes
     * them, and several entries may share one flag.
     */
    static List<info> list_ = new ArrayList<info>();

    /**
     * With a null activity nothing happens: no dialog, no tone and no list entry. The tone is
     * started before the dialog is shown.
     */
    public static void ShowTimerDialog(Activity act, String tit, final String flag) {
        CBXManageLog.D(TAG, "ShowTimerDialog:"+act+","+tit+","+flag);
        if (act != null) {
            View view= View.inflate(act, R.layout.dialog_alarm_layout, null);
            TextView tv_message =(TextView) view.findViewById(R.id.tv_message);
            tv_message.setText(tit);
            final Dialog alarmDialog = new Dialog(act, R.style.style_setting_alarm);
            alarmDialog.setContentView(view);
            MediaPlayer mMediaPlayer=playTimer(act);
            info n=new info();
            n.flag=flag;
            n.alarmDialog=alarmDialog;
            n.mMediaPlayer=mMediaPlayer;
            CBXManageLog.D(TAG, "add:"+n.flag);
            // Recorded before the dialog appears so that cancel(flag), from the button or from
            // elsewhere, can find it.
            list_.add(n);
            view.findViewById(R.id.bt_ensure).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button goes through cancel rather than closing the dialog directly, so
                    // the tone is stopped and released and every other alarm with the same flag
                    // closes too.
                    cancel(flag);
                }

            });
            // Runs for every cancel of this dialog, including those issued by cancel(flag) and
            // cancel("all").
            alarmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    BluetoothService mBluetoothService = App.getInstance().getService();
                    if (mBluetoothService != null && mBluetoothService.isConnect()) {
                        // tell the device to stop its alarm
                        mBluetoothService.writeValue("ffe5", "ffe9", "{\"alarm\": false}");
                    }
                }

            });
            alarmDialog.setCanceledOnTouchOutside(false);
            alarmDialog.show();
        }
    }

    /**
     * "all" closes every alarm; any other value closes the entries whose flag equals it exactly,
     * e.g. cancel("probe1") with entries probe1, probe2, probe1 leaves only probe2. A null flag
     * matches nothing.
     */
    public static void cancel(String flag) {
        CBXManageLog.D(TAG, "cancel:"+flag);
        if("all".equals(flag))
        {
            for (info i : list_) {
                i.alarmDialog.cancel();
                if (i.mMediaPlayer != null && i.mMediaPlayer.isPlaying()) {
                    i.mMediaPlayer.stop();
                }
                if (i.mMediaPlayer != null) {
                    i.mMediaPlayer.release();
                }
              
            }
            // After clearing, the loop below walks an empty list.
            list_.clear();
        }
        // Iterator.remove drops entries while walking the list without a
        // ConcurrentModificationException.
        for (Iterator<info> it = list_.iterator(); it.hasNext();) {
            info i = it.next();
            CBXManageLog.D(TAG, "i.flag:"+i.flag);
        	if (i.flag.equals(flag)) {
                i.alarmDialog.cancel();
                if (i.mMediaPlayer != null && i.mMediaPlayer.isPlaying()) {
                    i.mMediaPlayer.stop();
                }
                if (i.mMediaPlayer != null) {
                    i.mMediaPlayer.release();
                }
                it.remove();
            }
       
        }
    }

    /**
     * Ringtone indices 0, 1 and 2 select the three beeps, and any other index falls back to
     * alarm_beep_01; for example, 5 gives alarm_beep_01. Returns null if the player cannot be
     * created or prepare/start throws.
     */
    private static MediaPlayer playTimer(Activity act) {
        int index = SettingUtility.getAlarmRingTone();
        int m_sound = R.raw.alarm_beep_01;
        if (index == 0) {
            m_sound = R.raw.alarm_beep_01;
        } else if (index == 1) {
            m_sound = R.raw.alarm_beep_02;
        } else if (index == 2) {
            m_sound = R.raw.alarm_beep_03;
        }

        MediaPlayer mMediaPlayer = MediaPlayer.create(act, m_sound);
        if (mMediaPlayer != null) {
            // MediaPlayer.create returns an already prepared player; stopping it lets the stream
            // type set below take effect when prepare runs again.
            mMediaPlayer.stop();
        }
        AudioManager audioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        // At zero alarm-stream volume the tone is never started and the stopped player is
        // returned; a player that could not be created leaves the alarm silent.
        if (mMediaPlayer != null && audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.setLooping(true);
            try {
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e) {
                mMediaPlayer = null;
            }
        }
        return mMediaPlayer;
    }

    /**
     * act must be non-null because its isStart flag is read. The order is dialog, then
     * notification, then device message. A null dev_mess skips the write, and unlike the dialog's
     * cancel handler this write does not check isConnect.
     */
    public static void Show(BaseActivity act, String tit, String dev_mess, String flag) {
        CBXManageLog.D(TAG, "Show:"+act+","+tit+","+dev_mess+","+flag);
        ShowTimerDialog(act, tit, flag);
        
        if(!act.isStart){
            notity(act, tit);
        }
        BluetoothService mBluetoothService = App.getInstance().getService();
        if (mBluetoothService != null && dev_mess != null) {
            mBluetoothService.writeValue("ffe5", "ffe9",
                    dev_mess);
        }
    }

    /**
     * One open alarm: its flag, its dialog and its player, which is null when no tone could be
     * created.
     */
    public static class info {
        public String flag;
        public Dialog alarmDialog;
        MediaPlayer mMediaPlayer;
    }

    /**
     * Closes the flag's alarms and also removes the single shared notification, even if alarms
     * with other flags remain open.
     */
    public static void cancel_alarm(String flag) {
        cancel(flag);
        cancel();
    }

    /**
     * Removes the notification posted by notity under id 1.
     */
    public static void cancel() {
        NotificationManager manager = ((NotificationManager) App.getInstance().getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        manager.cancel(1);
    }

    @SuppressWarnings("deprecation")
    public static void notity(Activity act, String tit) {
        NotificationManager manager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher, tit, System.currentTimeMillis());
        PendingIntent pi = PendingIntent.getActivity(act, 0, new Intent(act, MainActivity.class), 0);
        notification.setLatestEventInfo(act, tit, "", pi);
        manager.notify(1, notification);
    }
}
