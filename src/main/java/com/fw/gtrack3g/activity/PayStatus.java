/*
 * Shows the details and payment status of one order, whose id arrives in the "orderID" intent
 * extra. onCreate sends a single GetPayStatus request, and onWebServiceReceive fills the order id,
 * SIM, amount and creation time fields from a state-0 reply. The paystatus codes "1" to "5" pick
 * the status text, and "2" also turns it green. Any other code leaves the status view as the
 * layout set it.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.WebService;
import com.fw.gps.util.WebService.WebServiceListener;
import com.fw.gtrack3g.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayStatus extends Activity implements WebServiceListener{
	private String SIM;
	private String amount;
	private String orderID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paystatus);
		// Null if the extra is absent; it is sent unchanged as the ID parameter.
		orderID = getIntent().getStringExtra("orderID");
		
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getPayStatus(orderID);
	}
	private void getPayStatus(String ID){
		// Request id 0 is the only id this activity uses, and the only one onWebServiceReceive
		// handles.
		WebService ws = new WebService(this, 0,(String) getResources().getText(R.string.loading), "GetPayStatus");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("ID", ID);
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		if (id == 0) {
			System.out.println("result:"+result);
			try {
				JSONObject jsonObject=new JSONObject(result);
				int state=jsonObject.getInt("state");
				if(state==0){
					// Replaces the order id from the intent with the one the server returns.
					orderID = jsonObject.getString("id");
					String SIM = jsonObject.getString("sim");
					String amount = jsonObject.getString("money");
					String payStatus =jsonObject.getString("paystatus");
					String createTime = jsonObject.getString("createTime");
					((TextView) findViewById(R.id.tv_order_id)).setText(orderID);
					((TextView) findViewById(R.id.tv_sim)).setText(SIM);
					((TextView) findViewById(R.id.tv_amount)).setText(amount);
					((TextView) findViewById(R.id.tv_time)).setText(createTime);
					if(payStatus.equals("1")){
						((TextView) findViewById(R.id.tv_status)).setText(R.string.nopay);
					}else if(payStatus.equals("2")){
						((TextView) findViewById(R.id.tv_status)).setText(R.string.paid);
						((TextView) findViewById(R.id.tv_status)).setTextColor(Color.GREEN);
					}else if(payStatus.equals("3")){
						((TextView) findViewById(R.id.tv_status)).setText(R.string.completed);
					}else if(payStatus.equals("4")){
						((TextView) findViewById(R.id.tv_status)).setText(R.string.closed);
					}else if(payStatus.equals("5")){
						((TextView) findViewById(R.id.tv_status)).setText(R.string.refund);
					}
				}else if(state==2002){
					// State 2002 shows the no-result message; any other nonzero state, and any
					// parse error, shows the generic error message.
					Toast.makeText(this, R.string.no_result, 3000).show();
				}else{
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		}
	}
}
