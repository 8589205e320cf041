/*
 * Plays a looping alarm tone when this screen opens, and offers static helpers that post or remove
 * a status-bar notification. onCreate shows the layout and wires a checkbox that stops the tone.
 * It then calls playTimer, which picks one of three raw tones from the saved ringtone index and
 * plays it on the alarm stream. The player is kept in mMediaPlayer, which both the checkbox
 * listener and playTimer use. notity and cancel both use notification id 1, so a new notification
 * replaces the old one and cancel removes it.
 */
package com.bellarex.thermometer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.bean.SettingUtility;
import com.bellarex.thermometer.ui.MainActivity;

import java.io.IOException;

public class NotificationAct extends Activity{
	/**
	 * Player for the alarm tone. It is null until playTimer runs, and stays null if
	 * MediaPlayer.create fails.
	 */
	MediaPlayer mMediaPlayer = null;
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notity);
		
		CheckBox check = (CheckBox) findViewById(R.id.not_checkBox1);
		// Any change to the box, checked or unchecked, stops the tone if it is still playing.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                      if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                          mMediaPlayer.stop();
                      }
                  }
              });
		// Only an IOException from prepare is caught and logged here; the other declared
		// exceptions are unchecked and pass out of onCreate.
		try {
			playTimer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void playTimer() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException{
		int index = SettingUtility.getAlarmRingTone();
		
		// Index 0, or any index outside 0 to 2 (for example 5), keeps the first beep; 1 and 2
		// select the second and third.
		int audio = R.raw.alarm_beep_01;
		if(index==0){
			audio=R.raw.alarm_beep_01;
		}else{
			if( index == 1 ){
				audio=R.raw.alarm_beep_02;
			}else{
				if(index==2){
					audio = R.raw.alarm_beep_03;
				}
			}
		}
		
		// create returns an already prepared player, and stopping it puts it in the stopped state,
		// which is why prepare is called again before start.
		mMediaPlayer = MediaPlayer.create(this, audio);
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
		}
		
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// A zero volume on the alarm stream counts as silent, so the tone is never started; nor is
		// it when the player could not be created.
		boolean silentMode = (audioManager.getStreamVolume(AudioManager.STREAM_ALARM)==0);
		if(!silentMode && mMediaPlayer != null){
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
	}
	
	public static void cancel(Activity act){
		//1、声明一个NotificationManager对象    
		NotificationManager notificationManager = (NotificationManager) act.getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification posted by notity, which uses the same id 1.
		notificationManager.cancel(1);
	}
	
	/**
	 * Clicking the notification opens MainActivity through a PendingIntent with request code 0 and
	 * no flags.
	 */
	public static void notity(Activity act){
		
		//1、声明一个NotificationManager对象    
		NotificationManager notificationManager = (NotificationManager) act.getSystemService(NOTIFICATION_SERVICE);
		//2、声明一个Notification对象    
		Notification notification = new Notification(R.drawable.ic_launcher,    "通知测试",     System.currentTimeMillis());
		//3、能过Intent来启动其他的Activity，这里采用PendingIntent包装的方式来启动Activity    
		PendingIntent pendingIntent = PendingIntent.getActivity(act, 0, new Intent(act, MainActivity.class), 0);
		//4、添加notification的标题信息等内容    
		notification.setLatestEventInfo(act, "温度", "通知信息内容", pendingIntent);
		//5、使用声明的NotificationManger发送该notification对象
		//每点击一次，id是定值，只不过上一个的通知消息会被新的覆盖
		notificationManager.notify(1, notification);
		
	}
}
