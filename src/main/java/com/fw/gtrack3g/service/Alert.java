/*
 * A started foreground service that keeps one Runnable reposting itself on a main-thread Handler.
 * Each run, if a device is selected, sends GetDeviceStatus with that device, the time zone, the
 * alarm filter and the language. Replies arrive in onWebServiceReceive, which joins warnTime and
 * warnTxt into a mark and compares it with the previous mark for the same device. onStartCommand
 * can run many times but starts the loop only once, and onDestroy removes it.
 */
package com.fw.gtrack3g.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import com.fw.gps.util.AppData;
import com.fw.gps.util.SoundPlay;
import com.fw.gps.util.WebService;
import com.fw.gps.util.WebService.WebServiceListener;
import com.fw.gtrack3g.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background alarm watcher: polls the selected device's status every 10 seconds as Home does, and
 * for an alarm it has not seen before notifies, plays the alarm sound and vibrates, as AlarmSet's
 * switches ask.
 */
public class Alert extends Service implements WebServiceListener {
	private static final String CHANNEL = "alert";
	private Handler handler = new Handler();
	/**
	 * Stops a repeated startService call from starting a second loop. It is never reset, since
	 * onDestroy ends this instance.
	 */
	private boolean polling;
	// The first answer for a device only sets the mark.
	private int lastDevice;
	/**
	 * warnTime and warnTxt joined by a space; for example "2025/01/01 08:00:00" and "Overspeed"
	 * give "2025/01/01 08:00:00 Overspeed".
	 */
	private String lastWarn;

	private Runnable poll = new Runnable() {
		public void run() {
			if (AppData.GetInstance(Alert.this).getSelectedDevice() > 0) {
				WebService ws = new WebService(Alert.this, 0, null, "GetDeviceStatus");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("DeviceID", AppData.GetInstance(Alert.this).getSelectedDevice());
				property.put("TimeZones", AppData.GetInstance(Alert.this).getTimeZone());
				property.put("FilterWarn", AppData.GetInstance(Alert.this).getAlarmSet());
				property.put("Language", getResources().getConfiguration().locale.getLanguage());
				ws.addWebServiceListener(Alert.this);
				ws.SyncGet(property);
			}
			// Rescheduled whether or not a request went out, so the loop keeps running with no
			// device selected and picks one up within 10 seconds of its selection.
			handler.postDelayed(this, 10 * 1000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL, getString(R.string.alert_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// From Android 8 a started service must call startForeground soon after starting, and the
		// channel it uses is created just above.
		startForeground(1, notification(getString(R.string.app_name), getString(R.string.alert_running)));
		if (!polling) {
			polling = true;
			handler.post(poll);
		}
		// START_STICKY asks the system to restart the service if it is killed; the restart runs
		// onStartCommand again on a new instance, which starts its own loop.
		return START_STICKY;
	}

	private Notification notification(String title, String text) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL)
				: new Notification.Builder(this);
		return builder.setSmallIcon(R.drawable.alarm).setContentTitle(title).setContentText(text).build();
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A nonzero state leaves the mark unchanged, so the next good reply is still compared
			// with the last good one.
			if (jsonObject.getInt("state") != 0)
				return;
			int device = AppData.GetInstance(this).getSelectedDevice();
			String warnTxt = jsonObject.getString("warnTxt");
			String warn = jsonObject.getString("warnTime") + " " + warnTxt;
			// Alerts only when the device is the same as on the previous reply, so a newly
			// selected device's first reply just sets the mark. The mark must also have changed,
			// warnTxt must be non-empty and AlarmAlert must be on. For example, replies "t1 SOS",
			// "t1 SOS", "t2 SOS" for one device notify once, on the third.
			if (device == lastDevice && !warn.equals(lastWarn) && warnTxt.length() > 0
					&& AppData.GetInstance(this).getAlarmAlert()) {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(2,
						notification(AppData.GetInstance(this).getSelectedDeviceName(), warn));
				if (AppData.GetInstance(this).getAlertSound())
					SoundPlay.GetInstance(this).Play(R.raw.alarm);
				if (AppData.GetInstance(this).getAlertVibration())
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1000);
			}
			// The mark moves on even when alerts are off, so switching them on later does not
			// replay an old alarm.
			lastDevice = device;
			lastWarn = warn;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Without this, the Handler would keep running poll after the service is gone.
		handler.removeCallbacks(poll);
		super.onDestroy();
	}
}
