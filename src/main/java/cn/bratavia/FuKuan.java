/*
 * Shows one order's detail. onCreate checks the order id passed in the extra "data"; when it is
 * null or empty, it shows a toast and closes the screen. Otherwise it binds the four text views
 * and hands the id to getJson. getJson issues a GET through the shared Volley queue. When the
 * response's retcode is "200", it fills the name, the two amounts and the status from the first
 * element of the "data" array, and zhuangtai turns the status code into a label. The views must be
 * bound before getJson runs, because the response listener writes to them.
 */
package cn.bratavia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.util.Constant;
import com.util.MiJiaUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order detail screen for the order id given as extra "data".
 */
public class FuKuan extends Activity {

	Button btnBack;
	TextView name, orderamount, depositamount, status;
	RequestQueue que;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fukuan);
		String orderid = getIntent().getStringExtra("data");
		// The early return comes before any view lookup or request, so on this path the view
		// fields stay null and nothing is sent.
		if (orderid == null || "".equals(orderid)) {
			Toast.makeText(getApplicationContext(), getString(R.string.fukuan_data_is_null), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		name = (TextView) findViewById(R.id.name);
		orderamount = (TextView) findViewById(R.id.orderamount);
		depositamount = (TextView) findViewById(R.id.depositamount);
		status = (TextView) findViewById(R.id.status);
		que = MiJiaUtil.getVolleyQue(this);
		getJson(orderid);
	}

	private void getJson(String orderid) {
		String url = Constant.root_url + "/api/index.php/home/api/orderdetail?orderid=" + orderid;
		StringRequest str = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject json = new JSONObject(arg0);
					if (json.getString("retcode").equals("200")) {
						// Only index 0 of the data array is read. An empty array throws
						// JSONException, which the catch below logs, and the views keep their
						// layout text.
						JSONObject object = json.getJSONArray("data").getJSONObject(0);
						name.setText(object.getString("name"));
						orderamount.setText("¥" + object.getString("orderamount"));
						depositamount.setText("¥" + object.getString("depositamount"));
						status.setText(zhuangtai(object.getString("status")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		que.add(str);
	}

	/**
	 * Maps the status codes "1" to "7" to fixed labels. Any other value, for example "8", gives an
	 * empty string, so the status view shows nothing.
	 */
	private String zhuangtai(String s) {
		if (s.equals("1")) {
			return "未付定金";
		} else if (s.equals("2")) {
			return "已付定金";
		} else if (s.equals("3")) {
			return "待接单";
		} else if (s.equals("4")) {
			return "进行中";
		} else if (s.equals("5")) {
			return "已完成";
		} else if (s.equals("6")) {
			return "已取消";
		} else if (s.equals("7")) {
			return "待评价";
		}
		return "";
	}
}
