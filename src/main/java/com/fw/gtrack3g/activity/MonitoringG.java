/*
 * Shows every tracked device as a marker on a Google map and refreshes them on a countdown.
 * onResume starts a thread that posts to mhandler once a second; when the countdown runs out,
 * mhandler calls GetData, whose reply reaches onWebServiceReceive, is parsed into listDevice and
 * handed to refreshhandler, which creates or moves markers. location_type (0 all devices, 1 follow
 * own position, 2 follow one device) is shared by the location button, marker and info-window
 * clicks, and the camera and location callbacks, which keep the camera pinned in modes 1 and 2.
 * Selecting a device writes it into AppData and starts a geocoder lookup whose first address line
 * goes to addressHandler.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.service.Alert;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also its own web service, marker, info-window, my-location and camera listener;
 * setUpMap registers the map callbacks.
 */
public class MonitoringG extends Activity implements WebService.WebServiceListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener {

	/**
	 * Marker whose info window is kept open; refreshhandler and onCameraChange re-show it after
	 * each update.
	 */
	private Marker selectedMarker;
	private GoogleMap mMap;
	/**
	 * True until the first device refresh, which fits the camera to all markers unless mode 2 is
	 * active.
	 */
	boolean isFirst = true;
	Button button_location;

	private TextView textView_timeout;
	/**
	 * Seconds between requests; cutdown counts the one-second ticks down to zero.
	 */
	private int cutdowntime = 15;
	private int cutdown = cutdowntime;
	private Thread getThread = null;
	/**
	 * Both maps are keyed by the device id as a string; markers are never removed, so a device
	 * missing from a later reply keeps its last marker.
	 */
	private HashMap<String, Location> dictDevice;
	private HashMap<String, Marker> dictMarker;
	/**
	 * Rebuilt from each reply; its order is the order the location button steps through devices.
	 */
	private List<Location> listDevice;
	/**
	 * Index in listDevice of the device followed in mode 2, -1 for none; marker clicks and
	 * onResume set it to listDevice.size() so the next button press falls back to mode 0.
	 */
	private int selectedDeviceIndex = -1;
	private int location_type = 0;
	private LatLng location_person;
	private LatLng location_device;

	private LinearLayout linearLayout_address;
	private TextView textview_address;

	/**
	 * getMap can return null, so mMap stays null and onResume retries the lookup.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// The adapter shows the marker title, which holds the full status text built in
		// refreshhandler.
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnMyLocationChangeListener(this);
		mMap.setOnCameraChangeListener(this);
		// The built-in my-location button is hidden because button_location handles following the
		// user.
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Collections are created before the map is set up because the map callbacks read them.
		listDevice = new LinkedList<Location>();
		dictDevice = new HashMap<String, Location>();
		dictMarker = new HashMap<String, Marker>();
		setContentView(R.layout.monitoringg);
		findViewById(R.id.button_refresh).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting cutdown to 1 and posting one tick makes mhandler reach 0 and
						// call GetData at once; firstLoad is passed to that request again.
						firstLoad = true;
						getAddressFistLoad = true;
						cutdown = 1;
						mhandler.sendEmptyMessage(0);
					}
				});
		textView_timeout = (TextView) findViewById(R.id.textView_timeout);

		linearLayout_address = (LinearLayout) findViewById(R.id.linearLayout_address);
		linearLayout_address.setVisibility(View.GONE);
		textview_address = (TextView) findViewById(R.id.textView_address);
		textview_address.setText("");

		setUpMapIfNeeded();

		((CheckBox) findViewById(R.id.checkBox_maptype))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (((CheckBox) findViewById(R.id.checkBox_maptype))
								.isChecked()) {
							mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						} else {
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}
					}
				});

		button_location = (Button) findViewById(R.id.button_location);
		button_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles: all devices -> follow own position -> step through devices -> all devices
				if (location_type == 0) {
					location_type = 1;
					button_location
							.setBackgroundResource(R.drawable.location_person);
					if (selectedMarker != null) {
						selectedMarker.hideInfoWindow();
						selectedMarker = null;
					}
					selectedDeviceIndex = -1;
					mMap.getUiSettings().setScrollGesturesEnabled(false);
					if (location_person != null) {
						mMap.moveCamera(CameraUpdateFactory
								.newLatLng(location_person));
					}
				} else if (location_type == 1 && listDevice.size() > 0
						|| location_type == 2
						&& selectedDeviceIndex < listDevice.size() - 1) {
					// With three devices: from mode 1 a press selects index 0, further presses 1
					// and 2; at index 2 the test 2 < 2 fails, so the next press takes the last
					// branch back to mode 0.
					selectedDeviceIndex++;
					showDevice(String
							.valueOf(listDevice.get(selectedDeviceIndex).deviceid));

					if (location_device != null) {
						mMap.moveCamera(CameraUpdateFactory
								.newLatLng(location_device));
					}
					mMap.getUiSettings().setScrollGesturesEnabled(false);
					// The marker is found by the same id string refreshhandler used as its key.
					selectedMarker = dictMarker.get(String
							.valueOf(listDevice.get(selectedDeviceIndex).deviceid));
					selectedMarker.showInfoWindow();
					location_type = 2;
					button_location
							.setBackgroundResource(R.drawable.location_car);
				} else if (location_type == 2 || listDevice.size() == 0) {
					// Reached from mode 2 after the last device, or from mode 1 when no devices
					// are loaded, skipping mode 2.
					selectedDeviceIndex = -1;
					if (selectedMarker != null) {
						selectedMarker.hideInfoWindow();
						selectedMarker = null;
					}
					location_type = 0;
					button_location
							.setBackgroundResource(R.drawable.location_normal);
					mMap.getUiSettings().setScrollGesturesEnabled(true);
					showAll();
				}
			}
		});
	}

	/**
	 * Passed to the next WebService request, then cleared by GetData, so it only applies after
	 * creation or a refresh press.
	 */
	private boolean firstLoad = true;
	/**
	 * When true, GetAddress shows a loading placeholder; later lookups keep the old text until the
	 * new address arrives.
	 */
	private boolean getAddressFistLoad = true;
	/**
	 * Each message is one tick: the count drops by one, and at zero a request is sent and the
	 * count reset, e.g. to 15, which "#n" in the label then shows.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				cutdown--;
				if (cutdown <= 0) {
					GetData();
					cutdown = cutdowntime;
				}
				textView_timeout.setText(getResources().getString(
						R.string.refresh_timeout)
						.replace("#n", String.valueOf(cutdown)));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The geocoder runs on a worker thread, so its result is posted here to update the address
	 * text on the main thread.
	 */
	private Handler addressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				textview_address.setText(AppData.GetInstance(MonitoringG.this)
						.getSelectedDeviceName()
						+ ":"
						+ msg.obj);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void GetData() {
		// Id 0 tells onWebServiceReceive to parse the reply as the device list; the language is
		// the two-letter code of the current locale.
		WebService ws = new WebService(this, 0, firstLoad,
				"GetMonitorByUserID");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("UserID", AppData.GetInstance(this).getUserId());
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		property.put("MapType", "Google");
		property.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGetReturnByThread(property);
		firstLoad = false;
	}

	/**
	 * Skips the lookup when the coordinates equal the last ones looked up; showDevice zeroes alat
	 * and alng so a newly selected device is always looked up.
	 */
	private void GetAddress(final double lat, final double lng) {
		if (alat == lat && alng == lng) {
			return;
		}
		alat = lat;
		alng = lng;
		if (getAddressFistLoad) {
			textview_address
					.setText(AppData.GetInstance(this).getSelectedDeviceName()
							+ ":"
							+ getResources().getString(R.string.loading));
		}
		Thread getAddressThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(MonitoringG.this);
				try {
					// Up to five results are requested but only the first line of the first is
					// shown; on IOException or no result the text is left as it was.
					List<Address> address = geocoder.getFromLocation(lat, lng,
							5);
					if (address != null && address.size() > 0) {
						android.os.Message msg = new android.os.Message();
						msg.obj = address.get(0).getAddressLine(0);
						addressHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		getAddressThread.start();
		getAddressFistLoad = false;

	}

	@Override
	protected void onPause() {
		// Turning off my-location stops location updates while paused.
		if (mMap != null)
			mMap.setMyLocationEnabled(false);
		if (getThread != null){
			// The interrupt ends the ticker's sleep loop; onResume starts a new thread.
			getThread.interrupt();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		setUpMapIfNeeded();
		if (mMap != null) {
			mMap.setMyLocationEnabled(true);
			// In mode 2, if AppData now names a different device than the selected marker's
			// snippet and that device is known, the camera switches to follow it.
			if (location_type == 2 && selectedMarker != null && !selectedMarker.getSnippet().equals(  
							String.valueOf(AppData.GetInstance(this).getSelectedDevice())  
							) && dictDevice.containsKey(String
									.valueOf(AppData.GetInstance(this)
											.getSelectedDevice()))) {
				// Set to the list size so the next button press returns to mode 0 rather than
				// stepping.
				selectedDeviceIndex = listDevice.size();
				showDevice(String.valueOf(AppData.GetInstance(this)
						.getSelectedDevice()));
				if (location_device != null) {
					mMap.moveCamera(CameraUpdateFactory
							.newLatLng(location_device));
				}
				selectedMarker = dictMarker.get(String
						.valueOf(AppData.GetInstance(this).getSelectedDevice()));
			}
		}

		// Forces a request on the first tick after resuming instead of waiting a full countdown.
		cutdown = 1;
		mhandler.sendEmptyMessage(0);

		getThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						mhandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();

		super.onResume();
	}

	/**
	 * Coordinates of the last address lookup, compared by GetAddress to skip repeats.
	 */
	private double alat;
	private double alng;

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		// Id 0 is the device list; any other id is treated as a plain address string.
		if (id == 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Cleared before parsing, so a JSONException part way leaves a partial list and no
				// refresh is posted.
				listDevice.clear();
				JSONArray jsonArray = jsonObject.getJSONArray("devices");
				int arrayLength = jsonArray.length();
				for (int i = 0; i < arrayLength; i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					Location l = new Location();
					l.deviceid = item.getInt("id");
					l.name = item.getString("name");
					l.time = item.getString("positionTime");
					// Coordinates and speed arrive as strings and are parsed as doubles.
					l.lng = Double.parseDouble(item.getString("lng"));
					l.lat = Double.parseDouble(item.getString("lat"));
					l.course = item.getString("course");
					l.speed = Double.parseDouble(item.getString("speed"));
					l.isGPS = item.getInt("isGPS");
					l.isStop = item.getInt("isStop") == 1;
					l.StopTime = item.getString("stm");
					l.strStatus = "";
					// A status like "1-text" gives intStatus 1 and strStatus "text"; "2-" splits
					// to one element, so strStatus stays empty; a plain number is read directly.
					if (item.getString("status").indexOf("-") >= 0) {
						String[] sl = item.getString("status").split("-");
						l.intStatus = Integer.parseInt(sl[0]);
						if (sl.length > 1) {
							l.strStatus = sl[1];
						}
					} else {
						l.intStatus = item.getInt("status");
					}
					listDevice.add(l);
				}
				// refreshhandler was created on the main thread, so the marker work posted here
				// runs there.
				refreshhandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (result.length() > 0) {
				textview_address.setVisibility(View.VISIBLE);
				textview_address.setText(AppData.GetInstance(this)
						.getSelectedDeviceName() + ":" + result);
			} else {
				textview_address.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * For each device, builds an icon-and-name view, rasterizes it and moves the existing marker
	 * or adds a new one.
	 */
	private Handler refreshhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);

				for (int i = 0; i < listDevice.size(); i++) {
					String deviceId = String.valueOf(listDevice.get(i).deviceid);
					LatLng p = new LatLng(listDevice.get(i).lat,
							listDevice.get(i).lng);
					// The icon is chosen by CaseData from the course and status code.
					Drawable drawable = getResources().getDrawable(
							CaseData.returnIconInt(Integer
									.parseInt(listDevice.get(i).course),
									listDevice.get(i).intStatus));
					
					// Keeps location_device at the selected device's latest position so mode 2
					// follows it.
					if (AppData.GetInstance(MonitoringG.this)
							.getSelectedDevice() == listDevice.get(i).deviceid) {
						location_device = p;
					}
					View monitoringItemView = getLayoutInflater().inflate(
							R.layout.map_item_g, null);

					TextView nameTextView = (TextView) monitoringItemView
							.findViewById(R.id.textView_map_item);

					ImageView imageView = (ImageView) monitoringItemView
							.findViewById(R.id.imageView_map_item);
					imageView.setImageDrawable(drawable);
					nameTextView.setText(listDevice.get(i).name);
					monitoringItemView.setTag(i);

					// Stores the latest Location so showDevice reads current coordinates and name.
					dictDevice.put(deviceId, listDevice.get(i));

					String gpsstring = "";
					String status = "";
					switch (listDevice.get(i).intStatus) {
					case 0:
						status = getResources().getString(R.string.notenabled)
								+ " " + listDevice.get(i).strStatus;
						break;
					case 1:
						status = getResources().getString(R.string.movement)
								+ " " + listDevice.get(i).strStatus;
						break;
					case 2:
						status = getResources().getString(R.string.stationary)
								+ " " + listDevice.get(i).strStatus;
						break;
					case 3:
						status = getResources().getString(R.string.offline)
								+ " " + listDevice.get(i).strStatus;
						break;
					case 4:
						status = getResources().getString(R.string.arrears)
								+ " " + listDevice.get(i).strStatus;
						break;
					default:
						status = "";
						break;
					}
					switch (listDevice.get(i).isGPS) {
					case 0:
						gpsstring = "LBS";
						break;
					case 1:
						gpsstring = "GPS";
						break;
					case 2:
						gpsstring = "WIFI";
						break;
					case 4:
						gpsstring = "北斗";
						break;
					case 5:
						gpsstring = "GLONASS";
						break;
					default:
						gpsstring = "";
						break;
					}
					// The title text has lines for name, source and status, then time, then speed
					// and course, plus the parking time when stopped; the info window shows it.
					String viewText = listDevice.get(i).name + " " + gpsstring
							+ " " + status + "\n" + listDevice.get(i).time
							+ "\n" + getResources().getString(R.string.speed)
							+ ":" + listDevice.get(i).speed + "Km/h  "
							+ getResources().getString(R.string.course) + ":"
							+ getResources().getString(CaseData.returnCourse(Integer.parseInt(listDevice.get(i).course)));
					if(listDevice.get(i).isStop){
						// StopTime is in minutes
						int day = Integer.parseInt(listDevice.get(i).StopTime) / 1440;
						// For StopTime 1530: day = 1, hour = (1530 - 1440) / 60 = 1, min = 1530 -
						// 1440 - 60 = 30; the hour part is also printed when day > 0 even if it is
						// 0.
						int hour = (Integer.parseInt(listDevice.get(i).StopTime) - day * 24 * 60) / 60;
						int min = Integer.parseInt(listDevice.get(i).StopTime) - day * 24 * 60 - hour * 60;
						viewText += "\n"+getResources().getString(R.string.parkingTime)+":"
								+(day>0?day + getResources().getString(R.string.day):"")
								+(hour>0 || day>0?hour + getResources().getString(R.string.hour):"")
								+min+getResources().getString(R.string.minute);
					}
					Bitmap newbitmap = convertViewToBitmap(monitoringItemView);
					// Updating the existing marker rather than replacing it keeps selectedMarker
					// and the dictMarker entry valid.
					if (dictMarker.containsKey(deviceId)) {
						dictMarker.get(deviceId).setPosition(p);
						dictMarker.get(deviceId).setIcon(BitmapDescriptorFactory
								.fromBitmap(newbitmap));
						dictMarker.get(deviceId).setTitle(viewText);
					} else {
						// The horizontal anchor is half the icon width over the bitmap width, so
						// the icon, not the whole icon-plus-name bitmap, sits on the position: a
						// 40 px icon in a 200 px bitmap gives 0.1; the info window is anchored at
						// the top.
						Marker m = mMap
								.addMarker(new MarkerOptions()
										.position(p)
										.title(viewText)
										.icon(BitmapDescriptorFactory
												.fromBitmap(newbitmap))
												.anchor(((float)(drawable
												.getIntrinsicWidth()/2.0/newbitmap.getWidth())), 0.5f)
												.infoWindowAnchor(((float)(drawable
														.getIntrinsicWidth()/2.0/newbitmap.getWidth())), 0f));
						// The snippet holds the device id, which onMarkerClick and onResume use to
						// map a marker back to its device.
						m.setSnippet(deviceId);
						dictMarker.put(deviceId, m);
					}
					// Re-shown so an open info window picks up the new title.
					if (selectedMarker != null) {
						selectedMarker.showInfoWindow();
					}
				}

				if (location_type == 2) {
					mMap.moveCamera(CameraUpdateFactory
							.newLatLng(location_device));
				} else if (isFirst) {
					isFirst = false;
					showAll();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * screen shot
	 */
	public static Bitmap convertViewToBitmap(View view) {
		// UNSPECIFIED lets the view take its natural size; layout must run before the drawing
		// cache can be built, and the cache bitmap is returned.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	private void showAll() {
		// The bounds cover the user's position, if known, and every marker ever added.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (location_person != null) {
			builder.include(location_person);
		}
		for (Iterator<String> it = dictMarker.keySet().iterator(); it.hasNext();) {
			builder.include(dictMarker.get(it.next()).getPosition());
		}

		// The bounds must contain at least one point, either the user's position or a marker,
		// before build() can succeed, so with neither the camera stays. The 50 is padding in
		// pixels around the bounds.
		if (location_person == null && dictMarker.isEmpty()) {
			return;
		}
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}

	/**
	 * Reuses one inflated view; because getInfoWindow returns a view, the map uses it for the
	 * whole window.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View mWindow = getLayoutInflater().inflate(
				R.layout.pop_view, null);

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		private void render(Marker marker, View view) {
			TextView titleUi = ((TextView) view.findViewById(R.id.textcache));
			titleUi.setText(marker.getTitle());
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Clicking a marker enters mode 2 for its device; the index is set past the end so the
		// next button press returns to mode 0.
		location_type = 2;
		button_location.setBackgroundResource(R.drawable.location_car);
		selectedDeviceIndex = listDevice.size();
		showDevice(marker.getSnippet());
		selectedMarker = marker;
		// Returning false keeps the map's default click handling, which opens the info window.
		return false;
	}

	/**
	 * Expects key to be present in dictDevice; writes the device and its name into AppData, then
	 * looks up its sendCommand.
	 */
	private void showDevice(String key) {
		AppData.GetInstance(this).setSelectedDevice(dictDevice.get(key).deviceid);
		AppData.GetInstance(this).setSelectedDeviceName(dictDevice.get(key).name);

		boolean getCommand = false;
		// Scans the shared device list for a matching id; if none matches, the default "0-0-0-0-0"
		// is stored.
		for (int m = 0; m < Application.GetDeviceListArray().length(); m++) {
			try {
				JSONObject item = Application.GetDeviceListArray().getJSONObject(m);
				if (AppData.GetInstance(this).getSelectedDevice() == item
						.getInt("id")) {
					AppData.GetInstance(this).setCommand(
							item.getString("sendCommand"));
					getCommand = true;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!getCommand) {
			AppData.GetInstance(this).setCommand("0-0-0-0-0");
		}

		// Resetting these forces a fresh lookup with the loading placeholder.
		getAddressFistLoad = true;
		alat = 0;
		alng = 0;
		textview_address.setText("");
		linearLayout_address.setVisibility(View.VISIBLE);
		GetAddress(dictDevice.get(key).lat, dictDevice.get(key).lng);
		location_device = new LatLng(dictDevice.get(key).lat,
				dictDevice.get(key).lng);
		mMap.getUiSettings().setScrollGesturesEnabled(false);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Clicking the info window leaves follow mode: back to mode 0, address bar hidden,
		// scrolling allowed again.
		selectedDeviceIndex = -1;
		marker.hideInfoWindow();
		selectedMarker = null;
		location_type = 0;
		button_location.setBackgroundResource(R.drawable.location_normal);
		linearLayout_address.setVisibility(View.GONE);
		mMap.getUiSettings().setScrollGesturesEnabled(true);
	}

	@Override
	public void onMyLocationChange(final android.location.Location location) {
		// The first fix refits the camera to include the user; later fixes only update the
		// position and recenter in mode 1.
		if (location_person == null) {
			location_person = new LatLng(location.getLatitude(),
					location.getLongitude());
			showAll();
		}
		location_person = new LatLng(location.getLatitude(),
				location.getLongitude());
		if (location_type == 1) {
			mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
		}
	}

	@Override
	public void onCameraChange(CameraPosition cp) {
		// In modes 1 and 2 any camera move is snapped back to the followed point; the snap
		// triggers this callback again, and the equal target ends the loop.
		if (location_type == 1 && location_person != null) {
			if (cp.target.latitude != location_person.latitude
					|| cp.target.longitude != location_person.longitude) {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
			}
		} else if (location_type == 2 && location_device != null) {
			if (cp.target.latitude != location_device.latitude
					|| cp.target.longitude != location_device.longitude) {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
			}
			// Re-shown because the info window can close when the camera moves.
			if (selectedMarker != null) {
				selectedMarker.showInfoWindow();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		// Back is consumed here and opens the exit prompt only on its first press, not on
		// auto-repeat; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming stops the Alert service and then ends the whole process; cancel only closes the
	 * dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent sIntent = new Intent();
						sIntent.setClass(MonitoringG.this, Alert.class);
						stopService(sIntent);
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
