/*
 * Lets the user place or edit a circular geofence on a Google map, where the centre is the camera
 * target and the radius comes from a seek bar in 100 m steps, drawn as a RingView overlay scaled
 * to pixels. onCreate reads the intent extras, wires the controls and requests the device's latest
 * position (request index 1). onWebServiceReceive parses that reply and signals refreshhandler,
 * which places the car marker. Save sends the camera target and radius (index 0) and finishes with
 * result 1 on a positive reply. The map is obtained in onResume, and setRadius must run again
 * whenever the zoom or the progress changes.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Location;
import com.fw.gps.model.RingView;
import com.fw.gps.util.AppData;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.fw.gtrack3g.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceZonePointG extends Activity implements
		WebService.WebServiceListener, GoogleMap.OnMyLocationChangeListener,
		GoogleMap.OnCameraChangeListener {

	private GoogleMap mMap;
	private TextView textView_Radius;
	private SeekBar seekBar_Radius;
	private EditText editText_name;
	private Button button_back;
	private Button button_save;
	private RingView ringView;
	private RelativeLayout relativeLayout_map;
	/**
	 * Stays true until the camera has been placed once, either on the stored centre in onResume or
	 * by showAll in refreshhandler, so a later device update does not pull the view away.
	 */
	private boolean isFirst = true;
	/**
	 * Centre of an existing geofence taken from the intent; it stays 0 for a new one, and onResume
	 * and onMyLocationChange treat 0 as "no stored centre".
	 */
	private double lat;
	private double lng;
	/**
	 * 0 when adding; the existing id when editing, sent unchanged with the save request.
	 */
	private int GeofenceID;
	/**
	 * Last zoom seen, so onCameraChange can call setRadius only when the zoom actually changes.
	 */
	private float zoom;

	/**
	 * Latest device fix parsed from the GetTracking reply and read by refreshhandler; null until a
	 * reply with state 0 arrives.
	 */
	private Location location;

	/**
	 * Created on the first device fix, then only moved and re-iconed.
	 */
	private Marker markerCar;

	/**
	 * Device position from the server and phone position from the map's my-location layer; each
	 * stays null until its first update.
	 */
	private LatLng location_device;
	private LatLng location_person;

	/**
	 * Read only in onCameraChange and onMyLocationChange: 1 keeps the camera on location_person, 2
	 * on location_device, and any other value leaves it free.
	 */
	private int location_type = 0;
	Button button_location; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.devicezonepointg);

		TextView textView_Title = (TextView) findViewById(R.id.textView_Title);
		editText_name = (EditText) findViewById(R.id.editText_name);
		Intent intent = this.getIntent();
		GeofenceID = 0;
		// The "New" extra defaults to true, so an intent without it opens in add mode.
		if (!intent.getBooleanExtra("New", true)) {
			if (intent.getStringExtra("lat") != null
					&& intent.getStringExtra("lat").length() > 0)
				lat = Double.parseDouble(intent.getStringExtra("lat"));
			if (intent.getStringExtra("lng") != null
					&& intent.getStringExtra("lng").length() > 0)
				lng = Double.parseDouble(intent.getStringExtra("lng"));
			GeofenceID = intent.getIntExtra("id", 0);
			editText_name.setText(intent.getStringExtra("name"));
			textView_Title.setText(getResources()
					.getString(R.string.editelEctronic));
		} else
			textView_Title.setText(getResources().getString(
					R.string.addElectronic));
		textView_Radius = (TextView) findViewById(R.id.textView_radius);
		seekBar_Radius = (SeekBar) findViewById(R.id.seekBar_Radius);
		if (intent.getStringExtra("radius") != null
				&& intent.getStringExtra("radius").length() > 0) {
			double radius = Double.parseDouble(intent.getStringExtra("radius"));
			// Inverse of radius = (progress + 1) * 100; for example "500" gives 500 / 100 - 1 = 4,
			// and values that are not multiples of 100 are truncated.
			seekBar_Radius.setProgress((int) (radius / 100 - 1));
		}

		button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		button_save = (Button) findViewById(R.id.button_save);
		button_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				double lat;
				double lng;
				double radius;
				// A blank or whitespace-only name is rejected before anything is sent.
				if (editText_name.getText().toString().trim() == null
						|| editText_name.getText().toString().trim().length() == 0) {
					Toast.makeText(
							DeviceZonePointG.this,
							DeviceZonePointG.this.getResources().getString(
									R.string.name_empty), 3000).show();
					return;
				}

				try {
					// The ring is centred on the map view, so the camera target is the point under
					// it; if the map is not ready this throws and point_error is shown.
					lat = mMap.getCameraPosition().target.latitude;
					lng = mMap.getCameraPosition().target.longitude;
				} catch (Exception ex) {
					Toast.makeText(
							DeviceZonePointG.this,
							DeviceZonePointG.this.getResources().getString(
									R.string.point_error), 3000).show();
					return;
				}
				try {
					// Same mapping as setRadius: progress 0 is 100 m and each step adds 100 m.
					radius = (seekBar_Radius.getProgress() + 1) * 100;
					if (radius < 100) {
						Toast.makeText(
								DeviceZonePointG.this,
								DeviceZonePointG.this.getResources()
										.getString(R.string.radius_error_100),
								3000).show();
						return;
					}
				} catch (Exception ex) {
					Toast.makeText(
							DeviceZonePointG.this,
							DeviceZonePointG.this.getResources().getString(
									R.string.radius_error), 3000).show();
					return;
				}

				// Index 0 routes the reply to the save branch of onWebServiceReceive.
				WebService ws = new WebService(DeviceZonePointG.this, 0, true,
						"SaveGeofence");
				HashMap<String, Object> property = new HashMap<String, Object>();
				// Login type 0 sends the stored user id; any other login type sends -1.
				if (AppData.GetInstance(DeviceZonePointG.this).getLoginType() == 0)
					property.put(
							"UserID",
							AppData.GetInstance(DeviceZonePointG.this)
									.getUserId());
				else
					property.put("UserID", -1);
				property.put("DeviceID", AppData.GetInstance(
						DeviceZonePointG.this).getSelectedDevice());
				property.put("GeofenceName", editText_name.getText().toString()
						.trim());
				property.put("Remark", "");
				property.put("Lat", String.valueOf(lat));
				property.put("Lng", String.valueOf(lng));
				property.put("Radius", String.valueOf(radius));
				property.put("GeofenceID", GeofenceID);
				property.put("MapType", "Google");

				ws.addWebServiceListener(DeviceZonePointG.this);
				ws.SyncGet(property);
			}
		});

		ringView = new RingView(this);
		findViewById(R.id.button_increase).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Each step changes the radius by 100 m, and the ring is rescaled straight
						// away.
						if (seekBar_Radius.getProgress() < seekBar_Radius
								.getMax()) {
							seekBar_Radius.setProgress(seekBar_Radius
									.getProgress() + 1);
							setRadius();
						}
					}
				});
		findViewById(R.id.button_reduce).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (seekBar_Radius.getProgress() > 0) {
							seekBar_Radius.setProgress(seekBar_Radius
									.getProgress() - 1);
							setRadius();
						}
					}
				});

		relativeLayout_map = (RelativeLayout) findViewById(R.id.relativeLayout_map);
		// Centring the ring in the map container keeps its centre on the camera target that is
		// saved.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL, 
				RelativeLayout.TRUE);

		relativeLayout_map.addView(ringView, params);
		
		
		findViewById(R.id.btn_watchlocat).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Does nothing until the first device fix has arrived.
						if(location_device != null)
							mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
					}
				});
		
		findViewById(R.id.btn_mlocat).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(location_person != null)
							mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
					}
				});
		
		
		seekBar_Radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                   @Override  
                   public void onStopTrackingTouch(SeekBar seekBar) 
                  {  
                   }  
                   @Override  
                   public void onStartTrackingTouch(SeekBar seekBar)  
                   {  
                   }  
                   @Override  
                   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)  
                  {  
                	setRadius();
                   }  
               });  
              
		// Requested before the map exists; the marker is drawn later through refreshhandler.
		GetData();
	}

	/**
	 * Called from onResume, so the map is looked up only once and its listeners are attached only
	 * once.
	 */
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

	private void setUpMap() {
		mMap.setOnMyLocationChangeListener(this);
		mMap.setOnCameraChangeListener(this);
		// The built-in button is hidden; btn_mlocat moves to the phone's position instead.
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(true);
	}

	/**
	 * Fits the camera around whichever of the two positions are known, with 50 px padding. Both
	 * callers set at least one position first, because LatLngBounds.Builder.build throws when
	 * nothing was included.
	 */
	private void showAll() {
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		
		if(location_person != null)
			bounds.include(location_person);
		if(location_device != null)
			bounds.include(location_device);
				
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
	}

	/**
	 * Uses mMap without a null check, so the map must already be set up. The pixel radius comes
	 * from the map's current scale: project two screen points one map-width apart, measure the
	 * metres between them, and scale. For example, a 1080 px width covering 5400 m with a 500 m
	 * radius gives 500 / 5400 * 1080 = 100 px, a 200 by 200 ring and margins of (1080 - 200) / 2 =
	 * 440.
	 */
	private void setRadius() {
		zoom = mMap.getCameraPosition().zoom;
		int radius = (seekBar_Radius.getProgress() + 1) * 100;
		textView_Radius.setText((getResources().getString(R.string.radius)
				+ ' ' + radius + " m"));

		LatLng lcLatLng = mMap.getProjection().fromScreenLocation(
				new Point(0, 0));
		// The second point is (x 0, y width), a vertical span down the left edge of the same pixel
		// length as the container's width.
		LatLng rcLatLng = mMap.getProjection().fromScreenLocation(
				new Point(0, relativeLayout_map.getWidth()));
		double distance = Distance(lcLatLng.latitude, lcLatLng.longitude,
				rcLatLng.latitude, rcLatLng.longitude);

		// convert the radius in metres to a radius in pixels
		distance = radius / distance * relativeLayout_map.getWidth();
		ringView.radius = distance;
		// These are the params given to addView in onCreate; the equal margins keep the resized
		// ring centred.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ringView
				.getLayoutParams();
		lp.width = (int) distance * 2;
		lp.height = (int) distance * 2;
		lp.setMargins((relativeLayout_map.getWidth() - lp.width)/2 ,
				(relativeLayout_map.getHeight() - lp.height)/2  ,
				(relativeLayout_map.getWidth() - lp.width)/2,
				(relativeLayout_map.getHeight() - lp.height)/2  );

	}

	/**
	 * Haversine great-circle distance in metres, using 6378137 as the earth radius. For example,
	 * two points 0.001° of latitude apart give a ≈ 1.745e-5 rad and d ≈ R * a ≈ 111.3 m.
	 */
	public static double Distance(double lat1, double long1, double lat2,
			double long2) {
		double a, b, R;
		R = 6378137; // radius of the earth in metres
		lat1 = lat1 * Math.PI / 180.0;
		lat2 = lat2 * Math.PI / 180;
		a = lat1 - lat2;
		b = (long1 - long2) * Math.PI / 180.0;
		double d;
		double sa2, sb2;
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2 * R
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2)
						* sb2 * sb2));
		return d;
	}

	private void GetData() {
		// Index 1 sends the reply to the tracking branch of onWebServiceReceive, which passes it
		// to refreshhandler so the map is changed from the handler.
		WebService ws = new WebService(this, 1, false, "GetTracking");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID",
				AppData.GetInstance(this).getSelectedDevice());
		property.put("Model", 0);
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		property.put("MapType", "Google");
		String language = getResources().getConfiguration().locale
				.getLanguage();
		property.put("Language", language);
		ws.addWebServiceListener(this);
		ws.SyncGetReturnByThread(property);
	}

	@Override
	protected void onPause() {
		// My-location updates stop while paused, and onResume turns them back on.
		if (mMap != null)
			mMap.setMyLocationEnabled(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();

		if (mMap != null) {
			mMap.setMyLocationEnabled(true);
			// Resizes the ring for the current zoom on every resume.
			setRadius();
			
			// Centres the camera on the stored geofence at zoom 13, once, and only when a nonzero
			// centre came with the intent.
			if(isFirst && lat != 0 && lng != 0){
				isFirst = false;
				LatLng p = new LatLng(lat, lng);
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 13));
			}
		}
	}

	@Override
	public void onWebServiceReceive(String methodName, int index, String result) {
		try {
			if (index == 0) {
				// A positive number means the save succeeded; the caller then receives result code
				// 1, while back returns 0. Any other reply shows the save failure.
				if (result != null && result.matches("\\d{1,9}") && Integer.parseInt(result) > 0) {
					Toast.makeText(
							this,
							getResources().getString(R.string.saveSucess),
							3000).show();
					setResult(1);
					this.finish();
				} else
					Toast.makeText(
							this,
							getResources().getString(R.string.savefailed),
							3000).show();
			} else if(index == 1){
				// Reply from GetTracking. Only state 0 fills location, but the handler is
				// signalled either way and redraws from whatever location holds.
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if(state == 0){
					location = new Location();
					location.deviceid = AppData.GetInstance(this).getSelectedDevice();
					location.name = AppData.GetInstance(this).getSelectedDeviceName();
					location.time = jsonObject.getString("positionTime");
					location.lng =Double.parseDouble(jsonObject.getString("lng"));
					location.lat =Double.parseDouble(jsonObject.getString("lat"));
					location.course = jsonObject.getString("course");
					location.speed = Double.parseDouble(jsonObject.getString("speed"));
					location.isStop = jsonObject.getInt("isStop")==1?true:false;
					location.strStatus = "";
					// A status such as "3-text" gives intStatus 3 and strStatus "text"; without a
					// dash the whole field is read as an int.
					if(jsonObject.getString("status").indexOf(("-")) >= 0){
						String[] s = jsonObject.getString("status").split("-");
						location.intStatus = Integer.parseInt(s[0]);
						if(s.length>1)
							location.strStatus = s[1];
					}
					else
						location.intStatus = jsonObject.getInt("status");
				}
				refreshhandler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	

	/**
	 * Created as a field, so it handles messages on the main thread. It builds the marker image
	 * from map_item_g using the course and status icon plus the device name. Any exception, such
	 * as a course that is not an integer, is only printed.
	 */
	private Handler refreshhandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			try {
				
				super.handleMessage(m);
				location_device = new LatLng(location.lat, location.lng);
				Drawable image = getResources().getDrawable(
						CaseData.returnIconInt(
								Integer.parseInt(location.course),
								location.intStatus));

				View view = DeviceZonePointG.this.getLayoutInflater().inflate(
						R.layout.map_item_g, null);
				TextView title = (TextView) view
						.findViewById(R.id.textView_map_item);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.imageView_map_item);
		
				imageView.setImageDrawable(image);

				title.setText(location.name);
				Bitmap bitmap = convertViewToBitmap(view);
				
				if (markerCar != null) {
					markerCar.setPosition(location_device);
					markerCar.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
				}

				else {
				    // The anchor's x is half the icon's width over the whole bitmap's width, so
				    // the position sits under the icon and not under the name beside it. For
				    // example, a 40 px icon in a 160 px bitmap gives 20 / 160 = 0.125.
				    double halfIconWidth = image.getIntrinsicWidth() / 2.0;
					
					markerCar = mMap.addMarker(new MarkerOptions()
															.position(location_device)
															.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
															.anchor((float) (halfIconWidth / bitmap.getWidth()), 0.5f)
															.infoWindowAnchor((float) (halfIconWidth / bitmap.getWidth()), 0));
				}
				
				// On the first fix, when onResume has not already centred on a stored geofence,
				// the camera is fitted around the device and the phone.
				if(isFirst){
					isFirst = false;
					showAll();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	
	/**
	 * Measuring with UNSPECIFIED lets the inflated view take its natural size; layout must run
	 * before the drawing cache can be built.
	 */
	public static Bitmap convertViewToBitmap(View view)
	{

		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	@Override
	public void onCameraChange(CameraPosition cp) {
		// The ring's pixel size depends on the zoom, so a pan alone does not trigger setRadius.
		if(cp.zoom != zoom){
			zoom = cp.zoom;
			setRadius();
		}
		
		// A tolerance of 0.005° is about 556 m of latitude; dragging further snaps the camera back
		// to the followed point at the same zoom.
		if(location_type == 1)
		{
			if(location_person != null)
				if(Math.abs(cp.target.latitude - location_person.latitude) > 0.005 || 
						Math.abs(cp.target.longitude - location_person.longitude)>0.005)
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location_person, cp.zoom));
		}
		else if(location_type == 2){
			if(location_device != null)
				if(Math.abs(cp.target.latitude - location_device.latitude) > 0.005 || 
						Math.abs(cp.target.longitude - location_device.longitude)>0.005)
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location_device, cp.zoom));
		}
			
	}

	@Override
	public void onMyLocationChange(android.location.Location location) {
		// On the first phone fix, showAll runs only for a new geofence, that is, when no stored
		// centre exists.
		if(location_person == null){
			if(lat == 0 || lng == 0){
				location_person = new LatLng(location.getLatitude(), location.getLongitude());
				showAll();
			}
		}
		
		// Updated on every fix so btn_mlocat and showAll use the latest phone position.
		location_person = new LatLng(location.getLatitude(), location.getLongitude());
	
		if(location_type == 1)
			mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
	}
	
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press outside the focused text field the keyboard is hidden first, and the press is
		// still dispatched normally. Other actions go to the window and then to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	
	@SuppressWarnings("deprecation")
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
