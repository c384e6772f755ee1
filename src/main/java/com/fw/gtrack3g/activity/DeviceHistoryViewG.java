/*
 * Replays a device's recorded track on a Google map. onCreate requests the track for the selected
 * device and the time range passed in the intent. onWebServiceReceive parses the reply into the
 * location list, draws the whole route as one polyline and sizes the play seek bar so each step is
 * one list index. Every progress change, whether from a drag or from playback, goes to
 * moveToPoint, which replaces the single car marker and moves the camera. Playback runs on a
 * background thread started in onResume that posts ticks to a main-thread handler at a
 * speed-dependent interval; the handler advances progress only while the play box is checked, and
 * onPause interrupts the thread.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.fw.gps.util.WebService.WebServiceListener;
import com.fw.gtrack3g.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryViewG extends Activity implements WebServiceListener,OnCameraChangeListener {
  
	/**
	 * Track points in server order; the play seek bar's progress is used directly as an index into
	 * this list.
	 */
	private List<Location> list;
	private GoogleMap mMap;
	/**
	 * The one marker shown for the current replay position; moveToPoint hides it before adding the
	 * next one.
	 */
	private Marker markerCar;
    /**
     * True until the first point is shown, so only that point sets zoom level 15; later moves keep
     * whatever zoom the user chose.
     */
    private boolean isFirst = true;

    private String start;
    private String end;

    /**
     * Route line from the last drawLine call, kept so a later redraw can hide it.
     */
    private Polyline thePolyline; 
	
	private SeekBar seekBar_play;
	private SeekBar seekBar_speed;
	private Button button_back;
    private CheckBox checkBox_play;
    /**
     * Last inflated marker layout, which is rendered to a bitmap for the marker icon.
     */
    private View markerView;
    /**
     * Timer thread created in onResume and interrupted in onPause.
     */
    private Thread playThread = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Start and end times come from the launching intent and are sent unchanged as StartTime
        // and EndTime.
        start = getIntent().getStringExtra("start");
        end = getIntent().getStringExtra("end");

		list = new LinkedList<Location>();
        
        setContentView(R.layout.devicehistoryviewg);
        
        button_back = (Button) findViewById(R.id.mylocation_button_back);
        button_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });   
        checkBox_play = (CheckBox)findViewById(R.id.checkBox_play);
        checkBox_play.setOnCheckedChangeListener(new OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Starting playback at the last point rewinds to index 0 first. Manual seeking is
                // disabled while playing and enabled again on any uncheck, whether by the user, by
                // onPause or by the handler at the last point.
                if(checkBox_play.isChecked()){
                    if(seekBar_play.getProgress() >= seekBar_play.getMax()){
                        seekBar_play.setProgress(0);
                    }
                    seekBar_play.setEnabled(false);
                }else{
                    seekBar_play.setEnabled(true);
                }
            }
        });
        seekBar_play = (SeekBar)findViewById(R.id.seekBar_play);
        seekBar_speed = (SeekBar)findViewById(R.id.seekBar_Speed);
        seekBar_play.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Every progress change lands here, whether it is dragged, set by the playback
                // handler, or caused by setProgress/setMax after loading; each one redraws the
                // marker at that index.
                moveToPoint(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }});
        
        ((CheckBox)findViewById(R.id.checkBox_maptype)).setOnCheckedChangeListener(new OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(((CheckBox)findViewById(R.id.checkBox_maptype)).isChecked()){
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }else{
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
            
        });
        
        GetData(); //调用形成WEBSERVER数据

    }
    
    
    @Override
    protected void onPause(){
        // Unchecking makes the handler ignore further ticks, and the interrupt wakes the thread's
        // sleep with InterruptedException, which ends its loop.
        checkBox_play.setChecked(false);
        if(playThread != null)    playThread.interrupt();
        super.onPause();
    }
    
    @Override
    protected void onResume(){
        // A fresh timer thread is made on each resume. It changes no views itself and only posts
        // ticks; the handler does the UI work on the main thread.
        playThread = new Thread(new Runnable(){

            @Override
            public void run() {
               try {
                while(true){
                    mhandler.sendEmptyMessage(0);
                    // Interval in ms is 20·2^(5·(100−speed)/100). Speed progress 100 gives 20 ms,
                    // 50 gives about 113 ms and 0 gives 640 ms, so higher progress plays faster.
                    Thread.sleep((long)(Math.pow(2,((100.000f - (double)seekBar_speed.getProgress())/100)*5) *20));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
                
            }});
        playThread.start();
        setUpMapIfNeeded();
        super.onResume();
    }
    
    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there and
     * may change views.
     */
    private Handler mhandler = new Handler(){
        
        @Override 
        public void handleMessage(Message msg) { 
            try{
                if(checkBox_play.isChecked() ){
                    // Each tick advances one point; at the last index it unchecks play instead,
                    // which re-enables the seek bar.
                    if(seekBar_play.getProgress() < seekBar_play.getMax()){
                        seekBar_play.setProgress(seekBar_play.getProgress()+1);
                    }else{
                        checkBox_play.setChecked(false);
                    }
                }     
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    
    private void setUpMapIfNeeded() {
        
        // The map is fetched only once. getMap can return null while the map is not ready, and in
        // that case setup is tried again on a later resume.
        if (mMap == null) {
          mMap = ((MapFragment) getFragmentManager()
                  .findFragmentById(R.id.map)).getMap();
          if (mMap != null) {
              setUpMap();
          }
        }
    }
    
    /**
     * Installs the title-only info window, hides the my-location button, shows zoom controls, and
     * registers this activity so the info window is reopened after camera moves.
     */
    private void setUpMap() {
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
       
        mMap.setOnCameraChangeListener(this);
        mMap.getUiSettings().setZoomControlsEnabled(true);
    }
    
    private void GetData(){
        list.clear();
		WebService ws = new WebService(this, 0, true, "GetDevicesHistory");

		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		property.put("StartTime", start);
		property.put("EndTime", end);
        property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
        // ShowLBS is sent as 1 or 0; when the intent has no showlbs extra, it defaults to 1.
        property.put("ShowLBS", getIntent().getBooleanExtra("showlbs", true) ? 1 : 0);
        property.put("MapType", "Google");
        property.put("SelectCount", 10000);

		ws.addWebServiceListener(this);
		ws.SyncGet(property);
    }
    
    @Override
    public void onWebServiceReceive(String cmd, int which, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The field is cleared again here, so a reply replaces earlier points instead of
			// appending to them.
			list.clear();
            int state = jsonObject.getInt("state");
			
			if(state == 0){
				// This local JSON array shadows the field, so the loop below reaches the point
				// list as this.list.
				JSONArray list = jsonObject.getJSONArray("devices");
			
				int length = list.length();
			
				for(int i = 0; i < length; i++){
				
					JSONObject object = list.getJSONObject(i);
					
					Location location = new Location();
					// Device id and name come from the current selection, not from the reply.
					location.deviceid = AppData.GetInstance(this).getSelectedDevice();
					location.name = AppData.GetInstance(this).getSelectedDeviceName();
					location.time = object.getString("pt");
                    location.lng = Double.parseDouble(object.getString("lng"));
                    location.lat = Double.parseDouble(object.getString("lat"));
					location.course = object.getString("c");
					location.speed = Double.parseDouble(object.getString("s"));
                    // A stop value of 1 marks a parked point. moveToPoint uses intStatus (2
                    // parked, 1 otherwise) to pick the marker icon.
                    location.isStop = (object.getInt("stop") == 1);
                    location.isGPS = object.getInt("g");
                    // stm is kept as a string and is parsed as a count of minutes only when the
                    // point is a stop.
                    location.StopTime = object.getString("stm");
                    if(location.isStop){
                        location.intStatus = 2;
                    }else{
                        location.intStatus = 1;
                    }
					        
					this.list.add(location);
				}
			}
			// An empty result, or a nonzero state, shows a toast and closes the activity. A JSON
			// parse error shows the data error toast and closes it too.
			if(this.list.size() == 0){
	            Toast.makeText(this, R.string.no_result, 3000).show();
	            this.finish();
			}else{
                drawLine();
                // The maximum is size-1 so that progress can be used directly as a list index.
                // Progress is set to 0 before the max changes. Even if progress is already 0,
                // setMax reports it to the change listener, which draws the first point.
                seekBar_play.setProgress(0);
                seekBar_play.setMax(this.list.size()-1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.getdataerror, 3000).show();
			this.finish();
		}
	}

    
    private void moveToPoint(int i){
        // With no points nothing is drawn. The index i must lie in 0..size-1, the range the seek
        // bar has after loading.
        if(list.size() > 0){

            LatLng p = new LatLng(list.get(i).lat,list.get(i).lng);
            // The icon is chosen from the course, parsed as an integer, together with the
            // moving/parked status.
            Drawable image = this.getResources().getDrawable(CaseData.returnIconInt(Integer.parseInt(list.get(i).course), list.get(i).intStatus));
            markerView = getLayoutInflater().inflate(R.layout.map_item_g, null);
            TextView textView = (TextView) markerView.findViewById(R.id.textView_map_item);
            ImageView imageView = (ImageView) markerView.findViewById(R.id.imageView_map_item);
            imageView.setImageDrawable(image);
            textView.setText(list.get(i).name);
            markerView.setTag(i);                 
               
            String strLocation = "";
            // Values 0, 1, 2, 4 and 5 select a source label; any other value leaves the label
            // empty.
            switch(list.get(i).isGPS){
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
            // Marker title lines: name and source, then time, then speed in Km/h and the course as
            // a direction string from CaseData.
            String strI = list.get(i).name+" "+strLocation
                    +"\n"
                    +list.get(i).time
                    +"\n"
                    +getResources().getString(R.string.speed)+":"+list.get(i).speed+"Km/h  "+getResources().getString(R.string.course)+":"+getResources().getString(CaseData.returnCourse(Integer.parseInt(list.get(i).course)));

            if(list.get(i).isStop){
                // StopTime is split into days, hours and minutes; for example 1565 gives d=1,
                // h=(1565−1440)/60=2, m=1565−1440−120=5.
                int d = Integer.parseInt(list.get(i).StopTime)/1440; 
                int h = (Integer.parseInt(list.get(i).StopTime) - d*24*60)/60;
                int m = (Integer.parseInt(list.get(i).StopTime) - d*24*60 - h*60);
                // Days are shown only when nonzero, and hours are left out only when days and
                // hours are both zero. So 45 minutes shows only minutes, while 1445 shows 1 day, 0
                // hours and 5 minutes.
                strI += "\n"+getResources().getString(R.string.parkingTime)+":"+
                        (d > 0 ? (d+""+getResources().getString(R.string.day)):"")+
                        ((h <= 0 && d <=0)? "" : (h+""+getResources().getString(R.string.hour)))+
                        m+getResources().getString(R.string.minute)
                        ;
            }
            // The bitmap holds the whole inflated layout, icon and name label together.
            Bitmap bitmap = convertViewToBitmap(markerView);
            
            if(markerCar != null){
                // The previous marker is hidden rather than reused; the new one becomes markerCar.
                markerCar.setVisible(false);
            }
            markerCar = mMap.addMarker(new MarkerOptions()
                    .position(p) 
                    .title(strI)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .anchor((float)(image.getIntrinsicWidth()/2.0/bitmap.getWidth()), 0.5f)
                    .infoWindowAnchor((float)(image.getIntrinsicWidth()/2.0/bitmap.getWidth()), 0.0f)
                 );
          
            if (isFirst) {
              isFirst = false;
              mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 15));
            } else {
              mMap.moveCamera(CameraUpdateFactory.newLatLng(p));
            }
            // The info window is opened on every move, so the current point's details stay visible
            // during playback.
            markerCar.showInfoWindow(); 
        }
        
    }
    
    public void drawLine(){
        if(thePolyline != null){
            thePolyline.setVisible(false);
        }    
        int color = Color.rgb(0, 255, 51);
        PolylineOptions polylineOptions = new PolylineOptions();  
                
        for(int i = 0; i < list.size(); i++){
            polylineOptions.add(new LatLng(list.get(i).lat,list.get(i).lng));
        }
       
        thePolyline = mMap.addPolyline(polylineOptions.color(color).width(5));       

    }
    
    /**
     * Measuring with UNSPECIFIED lets the view take its natural size. The view is then laid out at
     * that size, and its drawing cache is returned; without the layout step the view would have no
     * size to draw.
     */
    public static Bitmap convertViewToBitmap(View view) 
    {       
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),     
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());     
        view.buildDrawingCache();     
        return view.getDrawingCache();        
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if(markerCar != null){
            markerCar.showInfoWindow();
        }
    }
    
    /**
     * Info window that shows the marker title in the pop_view layout.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * One view is inflated once and reused for every marker. Because getInfoWindow returns it,
         * the map uses it as the whole window rather than only as contents.
         */
        private final View mWindow = getLayoutInflater().inflate(R.layout.pop_view, null);
        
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
}
