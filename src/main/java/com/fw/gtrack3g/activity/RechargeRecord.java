/*
 * Shows a list of recharge orders fetched from the web service, and opens an order's status screen
 * when a row is tapped. onCreate sends the first GetPayList request. onWebServiceReceive parses
 * each task-0 response and appends its rows to the shared list, which MyListAdapter renders. The
 * refresh button empties the list and requests again. A scroll that stops at the bottom asks for
 * another page only while pageIndex is below pageCount and no request is pending.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.RechargeInfo;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.gtrack3g.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registering itself as the WebService listener routes every response to onWebServiceReceive, on
 * this same object.
 */
public class RechargeRecord extends Activity implements WebService.WebServiceListener { // 充值记录
	private List<RechargeInfo> list;
	private ListView listView;
	private MyListAdapter myListAdapter;

	private int pageCount;// 总页数(默认是0，不开启网络请求)
	private int pageIndex = 1;// 当前页索引

	/**
	 * Holds one past the last visible position, for example first 10 + visible 5 = 15. It equals
	 * the adapter count exactly when the last row is on screen.
	 */
	private int lastVisibleIndex;

	/**
	 * Only the taskid 2 branch of onWebServiceReceive reads this index, and it resets it to -1
	 * afterwards.
	 */
	private int selectItem = -1;
	
	/**
	 * GetPayList sets this to true and each response sets it back to false, so the scroll handler
	 * does not start a second load while one is outstanding.
	 */
	private boolean load = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge_record);
		list = new LinkedList<RechargeInfo>();
		listView = (ListView) findViewById(R.id.listView);
		myListAdapter = new MyListAdapter(this);

		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		listView.setAdapter(myListAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 计算最后可见条目的索引
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滑屏中
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 触屏滑动
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滑屏后停下来
					// All three checks must hold: the last row is visible, pages remain, and no
					// load is running. With the list holding 20 rows and rows 15 to 19 on screen,
					// lastVisibleIndex is 20 and matches getCount().
					if (lastVisibleIndex == myListAdapter.getCount() && pageIndex < pageCount && load == false) {
						// 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目

						pageIndex++;
						// Rows from this response are appended after the existing ones, because
						// the list is not cleared here.
						GetPayList(
								AppData.GetInstance(RechargeRecord.this)
										.getSelectedDevice(), AppData
										.GetInstance(RechargeRecord.this)
										.getLoginType());
					}
					break;
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 响应list某一项
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent intent = new Intent(RechargeRecord.this, PayStatus.class);
						// The tapped position indexes list directly, since getCount() is
						// list.size() and rows are drawn in list order.
						intent.putExtra("orderID", list.get(position).getId());
						startActivity(intent);

					}
				});

		findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The list is cleared, and the adapter told, before the request returns; rows
				// from the response are appended to the empty list.
				list.clear();
				myListAdapter.notifyDataSetChanged();

				// Resetting to 1 restarts paging from the first page for the scroll-to-bottom
				// check.
				pageIndex = 1;

				// Login type 0 asks by user id with type 0. Any other type asks by the selected
				// device with type 1.
				if (AppData.GetInstance(RechargeRecord.this).getLoginType() == 0) {
					GetPayList(AppData.GetInstance(RechargeRecord.this)
							.getUserId(), 0);
				} else {
					GetPayList(AppData.GetInstance(RechargeRecord.this)
							.getSelectedDevice(), 1);
				}
			}
		});

		// The first load uses the same branching as refresh, and it runs once, when the screen is
		// created.
		if (AppData.GetInstance(RechargeRecord.this).getLoginType() == 0) {
			GetPayList(AppData.GetInstance(RechargeRecord.this).getUserId(), 0);
		} else {
			GetPayList(AppData.GetInstance(this).getSelectedDevice(), 1);
		}
	}

	private void GetPayList(int ID, int LoginType) { // 获取订单列表

		load = true;
		
		// Task id 0 is what onWebServiceReceive checks to parse order rows, so the two values must
		// stay in step.
		WebService task = new WebService(this, 0, true, "GetPayList");

		HashMap<String, Object> propertys = new HashMap<String, Object>();
		propertys.put("ID", ID);
		propertys.put("LoginType", LoginType);

		task.addWebServiceListener(this);
		// The result is not returned here; it arrives through onWebServiceReceive, registered just
		// above.
		task.SyncGet(propertys);
	}

	public void onWebServiceReceive(String method, int taskid, String json) { // 获取服务器响应
		
		// Cleared before any parsing, so a failed or error response still allows the next scroll
		// or refresh to load.
		load = false;
		
		if (taskid == 0) {
			try {
				JSONObject jso = new JSONObject(json);

				// arr(array)
				// id
				// createTime
				// money
				// paystatus
				// sim

				// state (int) 数据请求状态
				int state;
				state = jso.getInt("state");

				// State 0 appends every element of "arr". State 2002 means no orders. Any other
				// state shows the generic data error.
				if (state == 0) {
					JSONArray jsa = jso.getJSONArray("arr");

					int count = jsa.length();
					for (int i = 0; i < count; i++) {

						JSONObject json2 = jsa.getJSONObject(i);

						RechargeInfo rechargeInfo = new RechargeInfo();

						// getString throws JSONException when a field is missing. Rows parsed
						// before the bad element stay in the list, and the catch block notifies
						// the adapter so they appear.
						rechargeInfo.setId(json2.getString("id"));
						rechargeInfo.setCreateTime(json2.getString("createTime"));
						rechargeInfo.setMoney(json2.getString("money"));
						rechargeInfo.setPaymentType(json2.getString("paystatus"));
						rechargeInfo.setSim(json2.getString("sim"));

						list.add(rechargeInfo);
					}
					myListAdapter.notifyDataSetChanged();
				} else if (state == 2002) {
					Toast.makeText(RechargeRecord.this,
							R.string.no_result, 3000).show();
				} else {
					Toast.makeText(RechargeRecord.this,
							R.string.getdataerror, 3000).show();
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
				// Rows added before the exception are shown, because the success path's notify was
				// skipped.
				myListAdapter.notifyDataSetChanged();
				Toast.makeText(RechargeRecord.this, R.string.getdataerror, 3000).show();
			}
		} else if (taskid == 2) {

			list.remove(selectItem);

			selectItem = -1;

			myListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every accessor reads the outer list field, so changes to it only show after
	 * notifyDataSetChanged().
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// The position itself is returned instead of the RechargeInfo; the click handler reads
			// the record from list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);

			// A new row is inflated for every position and convertView is ignored, so no view
			// state carries over between rows.
			View row = inflater.inflate(R.layout.recharge_record_list_item, null);
			
			ViewHolder holder = new ViewHolder();
			
			holder.tv_sim = (TextView) row.findViewById(R.id.tv_sim);
			holder.tv_time = (TextView) row.findViewById(R.id.tv_time);
			holder.tv_payment_type = (TextView) row.findViewById(R.id.tv_payment_type); 
			holder.tv_recharge_amount = (TextView) row.findViewById(R.id.tv_recharge_amount);
			
			row.setTag(holder);
			
			// A null or empty value shows as empty text. The same rule holds for time, status and
			// amount below.
			if (!TextUtils.isEmpty(list.get(position).getSim())) {
				holder.tv_sim.setText(list.get(position).getSim());
			} else {
				holder.tv_sim.setText("");
			}
			
			if (!TextUtils.isEmpty(list.get(position).getCreateTime())) {
				holder.tv_time.setText(list.get(position).getCreateTime());
			} else {
				holder.tv_time.setText("");
			}
			
			// Codes "1" to "5" map to text resources. Any other non-empty code leaves the layout's
			// default text, colored black.
			if (!TextUtils.isEmpty(list.get(position).getPaymentType())) {
				
				if (list.get(position).getPaymentType().equals("1")) {// 未支付
					
					holder.tv_payment_type.setText(getResources().getString(R.string.nopay));
					
				} else if (list.get(position).getPaymentType().equals("2")) {// 支付中
					
					// Only status "2" sets this tag, and it is what turns the text green below.
					holder.tv_payment_type.setTag(list.get(position).getPaymentType());
					
					holder.tv_payment_type.setText(getResources().getString(R.string.paid));
					
				} else if (list.get(position).getPaymentType().equals("3")) {// 完成
					
					holder.tv_payment_type.setText(getResources().getString(R.string.completed));
					
				} else if (list.get(position).getPaymentType().equals("4")) {// 关闭
					
					holder.tv_payment_type.setText(getResources().getString(R.string.closed));
					
				} else if (list.get(position).getPaymentType().equals("5")) {// 退款状态
					
					holder.tv_payment_type.setText(getResources().getString(R.string.refund));
					
				}

				// 设置支付状态
				if (String.valueOf(holder.tv_payment_type.getTag()).equals("2")){
					holder.tv_payment_type.setTextColor(Color.GREEN);
				}else{
					holder.tv_payment_type.setTextColor(Color.BLACK);
				}
			} else {
				holder.tv_payment_type.setText("");
			}
			
			if (!TextUtils.isEmpty(list.get(position).getMoney())) {
				holder.tv_recharge_amount.setText(list.get(position).getMoney());
			} else {
				holder.tv_recharge_amount.setText("");
			}

			return row;
		}
	}
	
	public class ViewHolder {
		private TextView tv_sim;
		private TextView tv_time;
		private TextView tv_payment_type;
		private TextView tv_recharge_amount;
	}
}
