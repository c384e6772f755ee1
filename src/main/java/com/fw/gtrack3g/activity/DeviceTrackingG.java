/*
 * Shows one tracked device and the phone's own position on a Google map, refreshing the device
 * position from a web service on a countdown. A background thread posts a tick to mhandler once a
 * second; when the countdown hits zero, GetData requests the position, and onWebServiceReceive
 * parses the reply into location. It then posts to refreshhandler, which redraws the marker, info
 * text, connecting line and distance on the UI thread. location_type holds the camera mode shared
 * by the follow button, onCameraChange and onMyLocationChange.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.fw.gps.util.WebService.WebServiceListener;
import com.fw.gtrack3g.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLngBounds.Builder;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTrackingG extends Activity implements
		WebServiceListener, OnMyLocationChangeListener,
		OnCameraChangeListener {
	
	
	private Marker markerCar;
	private GoogleMap mMap;
	private int deviceId = 0;
	Button button_location;
	private int cutdowntime = 15;// 默认反回时间15秒
	/**
	 * Seconds left until the next fetch; setting it to 1 and posting a tick makes the next tick
	 * fetch at once.
	 */
	private int cutdown = cutdowntime;
	/**
	 * Cleared after the first redraw in show-all mode, so the camera is fitted to both points only
	 * once, not on every refresh.
	 */
	boolean isFirst = true;
	/**
	 * Created in onResume and interrupted in onPause, so ticks only run while the activity is in
	 * the foreground.
	 */
	private Thread getThread = null;
	private int location_type = 0;//0表示都展示，1表示跟随人位置，2表示跟随车位置

	// 各种控件和文本
	private View markerView;
	private TextView textView_timeout;
	private TextView textview_address;

	// 设备
	private Location location;
	//车位置
	private LatLng location_device;
	//人位置
	private LatLng location_person;
	
	/**
	 * Coordinates of the last geocoded position, compared in GetAddress to skip repeat lookups for
	 * an unchanged point.
	 */
	private double alat;
	private double alng;

	/**
	 * Runs once per tick on the UI thread. It decrements the countdown, fetches and resets to
	 * cutdowntime at zero, then writes the seconds left into the refresh label in place of "#n".
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				cutdown--;
				if (cutdown <= 0) {
					GetData();
					cutdown = cutdowntime;
				}
				textView_timeout.setText(getResources().getString(
						R.string.refresh_timeout)
						.replace("#n", cutdown + ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Both flags are true before the first load and are set true again by the refresh button.
	 * firstLoad is passed to the web service call, and getAddressFistLoad makes GetAddress show
	 * the loading text.
	 */
	private boolean firstLoad = true;
	private boolean getAddressFistLoad = true;
	/**
	 * Receives the first address line from the geocoder thread and shows it after the device name,
	 * since the label must be set on the UI thread.
	 */
	private Handler addressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				textview_address.setText(AppData.GetInstance(
						DeviceTrackingG.this).getSelectedDeviceName()
						+ ":"
						+ msg.obj);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Rebuilds the device marker from the stored location. Geocoding starts first, so the address
	 * updates in parallel with the drawing.
	 */
	private Handler refreshhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				GetAddress(location.lat, location.lng);
				location_device = new LatLng(location.lat,location.lng);
				
				// The icon is chosen from the parsed course and the numeric status, and must be a
				// valid resource for the marker view.
				Drawable image = getResources()
						.getDrawable(
								CaseData.returnIconInt(
										Integer.parseInt(location.course),
										location.intStatus));
				markerView = getLayoutInflater().inflate(
						R.layout.map_item_g, null);
				TextView textView = (TextView) markerView
						.findViewById(R.id.textView_map_item);
				ImageView imageView = (ImageView) markerView
						.findViewById(R.id.imageView_map_item);
				imageView.setImageDrawable(image);
				textView.setText(location.name);

				// Status codes 0 to 4 each get a label plus any text after the dash in the
				// server's status; any other code leaves the status empty.
				String status = "";
				switch (location.intStatus) {
				case 0:
					status = getResources().getString(R.string.notenabled)
							+ " " + location.strStatus;
					break;
				case 1:
					status = getResources().getString(R.string.movement)
							+ " " + location.strStatus;
					break;
				case 2:
					status = getResources().getString(R.string.stationary)
							+ " " + location.strStatus;
					break;
				case 3:
					status = getResources().getString(R.string.offline) + " "
							+ location.strStatus;
					break;
				case 4:
					status = getResources().getString(R.string.arrears) + " "
							+ location.strStatus;
					break;
				}

				String strLocation = "";
				switch (location.isGPS) {
				case 0:
					strLocation = "LBS";
					break;
				case 1:
					strLocation = "GPS";
					break;
				case 2:
					strLocation = "WIFI";
					break;
				case 4:
					strLocation = "北斗";
					break;
				case 5:
					strLocation = "GLONASS";
					break;
				}

				String viewText = location.name + " " + strLocation + " "
						+ status + "\n"
						+ location.time
						+ "\n"
						+ getResources().getString(R.string.speed) + ":"
						+ location.speed + "Km/h  "
						+ getResources().getString(R.string.course) + ":"
						+ getResources().getString(
								CaseData.returnCourse(Integer.parseInt(location.course)));

				if (location.isStop && location.StopTime != null
						&& location.StopTime.length() > 0) {
					// StopTime is a count of minutes split into days, hours and minutes. For
					// example, 1505 gives day 1, hour (1505-1440)/60 = 1, and minute 5. Hours are
					// shown whenever days are shown, even when zero.
					int day = Integer.parseInt(location.StopTime) / (24 * 60);
					int hour = (Integer.parseInt(location.StopTime) - day * 24
							* 60)
							/ 60;
					int minute = Integer.parseInt(location.StopTime) - day
							* 24 * 60 - hour * 60;
					viewText += "\n"
							+ getResources().getString(R.string.parkingTime)
							+ ":" + (day > 0 ? day
									+ getResources().getString(R.string.day)
									: "") + (hour > 0 || day > 0 ? hour
									+ getResources().getString(R.string.hour)
									: "") + minute
							+ getResources().getString(R.string.minute);
				}
				Bitmap bm = convertViewToBitmap(markerView);
				
				
				// The marker is reused after the first refresh, so only its position, icon and
				// title change and the map never holds two car markers.
				if (markerCar != null) {
					markerCar.setPosition(location_device);
					markerCar.setIcon(BitmapDescriptorFactory.fromBitmap(bm));
					markerCar.setTitle(viewText);
				} else {
					markerCar = mMap.addMarker(new MarkerOptions()
							.position(location_device)
							.title(viewText)
							.icon(BitmapDescriptorFactory.fromBitmap(bm))
							.anchor((float)(image.getIntrinsicWidth()/2.0/bm.getWidth()), 0.5f)
							.infoWindowAnchor((float)(image.getIntrinsicWidth()/2.0/bm.getWidth()), 0f));
				}
				drawLine();
				setDistance();
				// In car-follow mode every refresh recenters on the device; the other modes fit
				// the view only on the first refresh.
				if (location_type == 2) {
					mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
				} else {
					if (isFirst) {
						isFirst = false;
						showAll();
					}
				}
				// Reopened each refresh so the info window shows the new title text.
				markerCar.showInfoWindow();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicetrackingg);
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}		
				});
		
		// Forces an immediate fetch by setting the countdown to 1 and posting a tick, and resets
		// the flags so the next load again shows loading text.
		findViewById(R.id.button_refresh).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				firstLoad = true;
				getAddressFistLoad = true;
				cutdown = 1;
				mhandler.sendEmptyMessage(0);
			}
		});

		textview_address = (TextView) findViewById(R.id.textView_address);
		textview_address.setText(AppData
				.GetInstance(DeviceTrackingG.this).getSelectedDeviceName()
				+ ":" + getResources().getString(R.string.loading));

		textView_timeout = (TextView) findViewById(R.id.textView_timeout);

		// With no positions known yet this hides the distance bar.
		setDistance();
		
		button_location = (Button)findViewById(R.id.button_location);
		// Cycles the camera mode 0 → 1 → 2 → 0. Mode 2 is reached only once a device location has
		// arrived; otherwise the click falls back to mode 0. Both follow modes turn off map
		// scrolling, and returning to 0 restores it and fits both points.
		button_location.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (location_type == 0) {
					location_type = 1;
					button_location.setBackgroundResource(R.drawable.location_person);
					mMap.getUiSettings().setScrollGesturesEnabled(false);
					if (location_person != null) {
						mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
					}
				} else if (location_type == 1 && location != null){
					location_type = 2;
					if (location_device != null) {
						mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
					}
					mMap.getUiSettings().setScrollGesturesEnabled(false);
					location_type = 2;
					button_location.setBackgroundResource(R.drawable.location_car);
				} else {
					location_type = 0;
					button_location.setBackgroundResource(R.drawable.location_normal);
					mMap.getUiSettings().setScrollGesturesEnabled(true);
					showAll();
				}
			}
		});
		
		CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox_maptype);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the checkbox state again by id rather than using isChecked; the result is
				// the same box's state.
				if (((CheckBox)findViewById(R.id.checkBox_maptype)).isChecked()) {
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				} else {
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}		
			}
		});
		
		// A map type of 1 in AppData hides the navigation button.
		if (AppData.GetInstance(this).getMapType() == 1) {
			findViewById(R.id.button_carandperson).setVisibility(View.GONE);
		}
		
		Button button = (Button)findViewById(R.id.button_carandperson);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					
					// Builds a driving-directions intent from the phone's position to the
					// device's, with the device name as the destination label. It runs only when
					// both points are known.
					if (location_person != null&&location_device!=null) {
						String baiduMapUri = "intent://map/direction?"
								+ "origin=latlng:" + location_person.latitude +","+location_person.longitude+"|"//起点
								+ "destination=latlng:" + location_device.latitude+","+location_device.longitude+"|"//终点
								+"name:" + AppData.GetInstance(DeviceTrackingG.this).getSelectedDeviceName()
								+ "&mode=driving&" 
								+ "src=Fw|GPS#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

						Intent intent = Intent.getIntent(baiduMapUri);
						// The intent is started only when the package's data directory exists, so
						// nothing happens if the app is absent.
						if (isInstallByread("com.baidu.BaiduMap")) {
							startActivity(intent);
						}
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}	
			
			}
		});
	}

	private boolean isInstallByread(String packageName) {
		// Checks for the package by testing whether its data directory exists on the file system.
		return new File("/data/data/" + packageName).exists();
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the MapFragment.
			mMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Sets the info window adapter, the listeners and the UI settings.
	 * <p>
	 * This should only be called once and when we are sure that
	 * {@link #mMap} is not null.
	 */
	private void setUpMap() {
		// The adapter draws the info window from the marker title, and the listeners connect the
		// map to onMyLocationChange and onCameraChange.
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.setOnMyLocationChangeListener(this);
		mMap.setOnCameraChangeListener(this);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);//关闭地图回到当前位置按钮
		mMap.getUiSettings().setZoomControlsEnabled(true);
	}

	/**
	 * Fits the camera around whichever of the two points is known.
	 */
	private void showAll() {
		Builder builder = new LatLngBounds.Builder();
		if (location_person != null){
			builder.include(location_person);
		}
		if (location_device != null) {
			builder.include(location_device);
		}
		// Bounds need at least one included point, so with neither fix yet the camera stays; 50 is
		// the padding in pixels around the fitted area.
		if (location_person == null && location_device == null) {
			return;
		}
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
				50));
	}
	
	private void setDistance() {
		// The distance is shown only when both points exist and the phone's coordinates are not 0
		// or -1. Distances of 3,000,000 m or more hide the bar.
		if (location_device != null&&location_person!=null&&location_person.latitude!=0&&location_person.longitude!=0&&location_person.latitude!=-1&&location_person.longitude!=-1) {
			findViewById(R.id.linearLayout_distance).setVisibility(View.VISIBLE);
			double myDistance = Distance(location_device.latitude, location_device.longitude, location_person.latitude, location_person.longitude);
			if (myDistance < 3000000) {
				// Below 1000 m it shows whole metres; otherwise it shows kilometres truncated, so
				// 1999 m reads "1km".
				if (myDistance < 1000) {
					((TextView)findViewById(R.id.textView_distance)).setText(getResources().getString(R.string.distance_between_you_and_car) + " "  + (int)myDistance + "m");
				} else {
					((TextView)findViewById(R.id.textView_distance)).setText(getResources().getString(R.string.distance_between_you_and_car) + " "  + (int)(myDistance/1000) + "km");
				}
			} else {
				findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
		}
	}

	/**
	 * Haversine great-circle distance in metres on a sphere with a radius of 6,378,137 m. Inputs
	 * are in degrees. For example, one degree of latitude at the same longitude gives
	 * 2R·asin(sin(0.5°)) ≈ 111,319 m.
	 */
	public static double Distance(double maplat1,double maplon1,double maplat2,double maplon2)
	{
		double earthR = 6378137f;
		double dif_Lat= 1.0f* Math.PI * maplat1 /180.0 -
				1.0f*Math.PI*maplat2/180.0;
		double dif_Lon = 1.0f* Math.PI * (maplon1 - maplon2) /180.0 ;
		double dDistance = 2*earthR*Math.asin(Math.sqrt(Math.sin(dif_Lat/2)*Math.sin(dif_Lat/2) + Math.cos(1.0f*Math.PI*maplat1/180.0)*Math.cos(1.0f*Math.PI*maplat2/180.0)*Math.sin(dif_Lon/2)*Math.sin(dif_Lon/2)));
		return dDistance;
	}
	
	private void GetData() {
		// The id 0 passed here is what onWebServiceReceive checks to recognise this reply. The
		// request runs on the web service's own thread.
		WebService ws = new WebService(this, 0, firstLoad, "GetTracking");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", deviceId);
		property.put("Model", 0);
		property.put("TimeZones", AppData.GetInstance(this)
				.getTimeZone());// 时区
		property.put("MapType", "Google");
		property.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGetReturnByThread(property);
		firstLoad = false;
	}
	
	/**
	 * Geocodes only when the coordinates differ from the last request. The lookup runs on a new
	 * thread because Geocoder blocks, and an IOException or empty result leaves the label as it
	 * was.
	 */
	private void GetAddress(final double lat, final double lng) {
		if (alat != lat || alng != lng) {
			alat = lat;
			alng = lng;
			if (getAddressFistLoad) {
				textview_address
						.setText(AppData
								.GetInstance(DeviceTrackingG.this)
								.getSelectedDeviceName()
								+ ":"
								+ getResources().getString(
										R.string.loading));
			}
			Thread getAddressThread = new Thread(
					new Runnable() {

						@Override
						public void run() {
							Geocoder geocoder = new Geocoder(
									DeviceTrackingG.this);
							try {
								List<Address> address = geocoder
										.getFromLocation(lat,
												lng, 5);
								if (address != null && address.size() > 0) {
									Message message = new Message();
									message.obj = address
											.get(0)
											.getAddressLine(0);
									addressHandler
											.sendMessage(message);
								}
							} catch (IOException e) {
								e.printStackTrace();
							} 
						}
					});
			getAddressThread.start();
			getAddressFistLoad = false;
		}
	}

	@Override
	protected void onPause() {
		if (getThread != null) {
			// Interrupting the sleeping loop throws InterruptedException, which ends the polling
			// thread.
			getThread.interrupt();
		}
		if (mMap!=null) {
			mMap.setMyLocationEnabled(false);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The map is fetched on each resume until it becomes available, then the my-location layer
		// is turned on, which drives onMyLocationChange.
		setUpMapIfNeeded();
		if (mMap!=null) {
			mMap.setMyLocationEnabled(true);
		}
		// The device id is re-read on each resume, so a device selected elsewhere is picked up
		// before the immediate fetch below.
		deviceId = AppData.GetInstance(this).getSelectedDevice();
		cutdown = 1;
		mhandler.sendEmptyMessage(0);
		getThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						mhandler.sendEmptyMessage(0);
						Thread.sleep(1 * 1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();
		super.onResume();
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			// Only the GetTracking reply with id 0 is handled. When state is nonzero, location is
			// left as it was, yet the refresh is still posted.
			if (id == 0) {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					location = new Location();
					location.deviceid = AppData.GetInstance(this)
							.getSelectedDevice();
					location.name = AppData.GetInstance(this)
							.getSelectedDeviceName();
					location.time = jsonObject.getString("positionTime");
					location.lng = Double.parseDouble(jsonObject
							.getString("lng"));
					location.lat = Double.parseDouble(jsonObject
							.getString("lat"));
					location.course = jsonObject.getString("course");
					location.speed = Double.parseDouble(jsonObject
							.getString("speed"));
					location.isStop = jsonObject.getInt("isStop") == 1 ? true
							: false;
					// "stm" may be absent, in which case StopTime keeps its previous value and the
					// parking line is skipped if that value is empty.
					try {
						location.StopTime = jsonObject.getString("stm");
					} catch (Exception e) {
					}
					location.isGPS = jsonObject.getInt("isGPS");
					location.strStatus = "";
					// A status like "1-text" gives intStatus 1 and strStatus "text"; without a
					// dash the whole field is read as an integer.
					if (jsonObject.getString("status").indexOf("-") >= 0) {
						String[] temp = jsonObject.getString("status")
								.split("-");
						location.intStatus = Integer.parseInt(temp[0]);
						if (temp.length > 1) {
							location.strStatus = temp[1];
						}
					} else {
						location.intStatus = jsonObject.getInt("status");
					}
				}
				refreshhandler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Measures the view with no size limits, lays it out at its natural size and returns its
	 * drawing cache. This is how the inflated marker layout becomes a map icon.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * One inflated view is reused for every info window, with only its text replaced from the
	 * marker title.
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {
		private final View mWindow;

		CustomInfoWindowAdapter() {
			mWindow = getLayoutInflater().inflate(R.layout.pop_view, null);
		}

		/**
		 * Because this returns a view, the map uses it as the whole window and does not ask
		 * getInfoContents.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}
		// Defines the contents of the InfoWindow
		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}
		
		private void render(Marker marker, View view) {
			
			TextView textcache = (TextView)view.findViewById(R.id.textcache);
			textcache.setText(marker.getTitle());
		}
		
	}

	@Override
	public void onCameraChange(CameraPosition cp) {
		// In a follow mode, any camera move away from the followed point is undone by moving back
		// to it. This pairs with the disabled scroll gestures to keep the view locked.
		if (location_type == 1 && location_person != null) {//人
			if (cp.target.latitude == location_person.latitude && cp.target.longitude == location_person.longitude) {
				
			} else {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
			}
		} else if (location_type == 2 && location_device != null){//车
			if (cp.target.latitude == location_device.latitude && cp.target.longitude == location_device.longitude) {
			} else {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
			}
		}
		// Reopened after each camera change so the car's details stay visible.
		if (markerCar != null) {
			markerCar.showInfoWindow();
		}
	}

	
	/**
	 * The single line from device to phone; drawLine removes it before adding a new one so only
	 * one is ever on the map.
	 */
	private Polyline thePolyline;
	@Override
	public void onMyLocationChange(android.location.Location myLocation) {
		// The first fix fits the camera around both points; later fixes only recenter in
		// person-follow mode.
		if (location_person == null) {
			location_person =  new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			showAll();
		}
		location_person =  new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
		if (location_type == 1) {
			mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
		}
		drawLine();
		setDistance();
	}
	
	/**
	 * Draws a 5px green segment between the device and the phone once both positions are known,
	 * replacing the previous one.
	 */
	public void drawLine() {
		if (location_device != null&&location_person!=null) {
			if (thePolyline != null) {
				thePolyline.remove();
			}
			int color = Color.rgb(0, 255, 51);
			PolylineOptions options = new PolylineOptions()
			.add(location_device)
			.add(location_person);
			thePolyline = mMap.addPolyline(options.color(color).width(5));
		}
	}
}
