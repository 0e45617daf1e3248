/*
 * Shows the signed-in user's orders in a list that can be filtered by order state. onCreate wires
 * the buttons and loads every order once through getJson1. Each filter button sets the status
 * field, starts a new list, shows the progress dialog and posts message 1 to handler, which calls
 * getJson1 again. getJson1 reads the uid from the "birthday" preferences and requests myorder with
 * uid and status. It turns each returned order into a WodeDingdanBean with a readable state label
 * and records its orderid in orderlist in the same order. MyAdapter draws the beans and opens
 * FuKuan with the tapped row's orderid.
 */
package cn.bratavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.javabean.WodeDingdanBean;
import com.squareup.picasso.Picasso;
import com.util.Constant;
import com.util.MiJiaUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WodeDingdan extends Activity implements View.OnClickListener {

	ListView mylist;
	RequestQueue que;
	List<WodeDingdanBean> list;
	Button daifudingjing, daijiedan, jingxingzhong, daipingjia, quanbu;
	Button btnBack;
	ProgressDialog press;
	/**
	 * Filter appended to the query as is: "" asks for all orders, and the buttons set "1", "2",
	 * "4" or "7".
	 */
	String status = "";
	/**
	 * Order ids in row order, so a tap on row n sends orderlist.get(n) to FuKuan.
	 */
	List<String> orderlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodedingdan);
		mylist = (ListView) findViewById(R.id.mylist);
		que = MiJiaUtil.getVolleyQue(this);
		list = new ArrayList<>();
		daifudingjing = (Button) findViewById(R.id.daifudingjing);
		daifudingjing.setOnClickListener(this);
		daijiedan = (Button) findViewById(R.id.daijiedan);
		daijiedan.setOnClickListener(this);
		jingxingzhong = (Button) findViewById(R.id.jingxingzhong);
		jingxingzhong.setOnClickListener(this);
		daipingjia = (Button) findViewById(R.id.daipingjia);
		daipingjia.setOnClickListener(this);
		quanbu = (Button) findViewById(R.id.quanbu);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		quanbu.setOnClickListener(this);
		press = new ProgressDialog(this);
		press.setMessage("正在加载....");
		press.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The first load runs without showing the progress dialog, so the dismiss calls in the
		// response only matter after a button press.
		getJson1();
	}

	private void getJson1() {
		StringRequest str;
		SharedPreferences share = getSharedPreferences("birthday", MODE_PRIVATE);
		// "0" is sent as the uid when no user id has been stored.
		String uid = share.getString("useruid", "0");
		String url1 = Constant.root_url + "/api/index.php/home/api/myorder?uid="+uid+"&status="+status;
		str = new StringRequest(url1, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							Log.e("arg0000000000", arg0);
							JSONObject json = new JSONObject(arg0);
							// A new id list is made on every response, while list is only replaced
							// by the buttons. If the screen reloads without a button press, list
							// keeps the old rows and the two lists stop lining up by index.
							orderlist = new ArrayList<String>();
							if (json.getString("retcode").equals("200")) {
								press.dismiss();
								JSONArray array = json.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									// 先来获取订单编号
									String orderid = object
											.getString("orderid");
									orderlist.add(orderid);
									// This local status shadows the filter field; it holds the
									// order's own state code.
									String status = object.getString("status");
									// pkgid and depositamount are read and dropped, but getString
									// still throws JSONException if either key is absent, which
									// ends parsing before the adapter is set.
									object.getString("pkgid");
									String orderamount = object
											.getString("orderamount");
									object.getString("depositamount");
									String thumb = object.getString("thumb");
									String name = object.getString("name");
									String addtime = object
											.getString("addtime");
									// Codes "1" to "7" map to labels and any other code leaves the
									// label empty; for example an order with status "4" is shown
									// as 进行中.
									String zhuangtai = "";
									if (status.equals("1")) {
										zhuangtai = "未付定金";
									} else if (status.equals("2")) {
										zhuangtai = "已付定金";
									} else if (status.equals("3")) {
										zhuangtai = "待接单";
									} else if (status.equals("4")) {
										zhuangtai = "进行中";
									} else if (status.equals("5")) {
										zhuangtai = "已完成";
									} else if (status.equals("6")) {
										zhuangtai = "已取消";
									} else if (status.equals("7")) {
										zhuangtai = "待评价";
									}
									WodeDingdanBean bean = new WodeDingdanBean(
											name, zhuangtai, thumb, addtime,
											orderamount, "");
									// Rows are appended to whatever list holds at this point.
									list.add(bean);
								}
								MyAdapter my = new MyAdapter(list, orderlist);
								my.notifyDataSetChanged();
								mylist.setAdapter(my);
							} else if(json.getString("retcode").equals("500")){
                               press.dismiss();
                               mylist.setAdapter(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network failure shows a toast and closes the progress dialog.
						press.dismiss();
						Toast.makeText(getApplicationContext(), "错了", Toast.LENGTH_LONG).show();
					}
				});
		// Pending requests tagged with this activity are dropped before the new one is queued, so
		// after two quick filter taps only the later response fills the list.
		que.cancelAll(this);
		str.setTag(this);
		que.add(str);
	}

	/**
	 * Runs getJson1 on the main thread when message 1 arrives; every other message is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getJson1();
				break;

			default:
				break;
			}
		}
	};

	class MyAdapter extends BaseAdapter {
		List<WodeDingdanBean> list;
		List<String> orderid;

		public MyAdapter(List<WodeDingdanBean> list, List<String> orderid) {
			super();
			this.list = list;
			this.orderid = orderid;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean; nothing shown relies on getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class Datas {
			TextView title;
			TextView statu;
			TextView time;
			TextView price;
			Button pay;
			ImageView taocanimg;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Datas datas;
			// Inflated rows keep their looked-up views in a Datas tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				datas = new Datas();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.dingdanitem, null);
				datas.title = (TextView) convertView.findViewById(R.id.title);

				datas.statu = (TextView) convertView.findViewById(R.id.statu);

				datas.time = (TextView) convertView.findViewById(R.id.time);

				datas.price = (TextView) convertView.findViewById(R.id.price);

				datas.pay = (Button) convertView.findViewById(R.id.pay);

				datas.taocanimg = (ImageView) convertView
						.findViewById(R.id.taocanimg);
				convertView.setTag(datas);
			} else {
				datas = (Datas) convertView.getTag();
			}
			datas.title.setText(list.get(position).getTitlename());
			datas.statu.setText(list.get(position).getStatu());
			datas.time.setText(list.get(position).getTime());
			datas.price.setText(list.get(position).getPrice());
			// Deposit-paid rows read 待付款; every other row keeps the layout's 付款.
			if(list.get(position).getStatu().equals("已付定金")){
				datas.pay.setText("待付款");
			} else {
				datas.pay.setText("付款");
			}
			
			Picasso.with(getApplicationContext()).load(list.get(position).getImgUrl()).into(datas.taocanimg);
               convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent to = new Intent();

				// Reads the activity's orderlist field, not this adapter's orderid field, so it
				// uses the ids from the most recent response.
				to.putExtra("data", orderlist.get(position));
				to.setClass(WodeDingdan.this, FuKuan.class);
				startActivity(to);
			}
		});
			return convertView;
		}

	}

	/**
	 * Back closes the screen; each filter button sets status, replaces list and reloads through
	 * handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.quanbu:
			status = "";
			// A new list is started before the reload so the new response does not append to the
			// old rows, which the shown adapter keeps until then.
			list = new ArrayList<>();
			press.show();
			handler.sendEmptyMessage(1);
			break;
		case R.id.daifudingjing:
			list = new ArrayList<>();
			status = "1";
			press.show();
			handler.sendEmptyMessage(1);
			break;
		case R.id.daijiedan:
			list = new ArrayList<>();
			status = "2";
			press.show();
			handler.sendEmptyMessage(1);
			break;
		case R.id.jingxingzhong:
			list = new ArrayList<>();
			status = "4";
			// Posting the message before show makes no difference, since handler runs the load
			// later on the same thread.
			handler.sendEmptyMessage(1);
			press.show();
			break;
		case R.id.daipingjia:
			status = "7";
			list = new ArrayList<>();
			press.show();
			handler.sendEmptyMessage(1);
			break;
		}
	}
}
