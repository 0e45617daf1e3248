/*
 * Shows a package passed entirely through intent extras and books it. onCreate reads the id,
 * price, image, name and point text, plus the parallel subjects and prices arrays, and inflates
 * one row per subject into llYuYueList. Tapping tvOrderMoney calls addOrder, which sends the
 * stored user uid, the package id and the price as the order amount through the shared Volley
 * queue. On retcode "200" it opens WodeDingdan and closes this screen; otherwise it shows the
 * server's retdesc. pkgid and yuanjia are set once in onCreate and reused by addOrder.
 */
package cn.bratavia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.util.Constant;
import com.util.MiJiaUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package booking screen: shows the package handed over by TaoCanXiangQing and creates an order.
 */
public class YvyueTaoCan extends Activity implements View.OnClickListener {

	ImageView img;
	TextView name2, zongjia, getlijing, tvOrderMoney;
	LinearLayout llYuYueList;
	Button back;
	RequestQueue que;
	String pkgid, yuanjia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taocanxiangqing);
		que = MiJiaUtil.getVolleyQue(this);
		Intent intent = getIntent();
		pkgid = intent.getStringExtra("yvyuetaocan");
		yuanjia = intent.getStringExtra("yuanjia");
		img = (ImageView) findViewById(R.id.img);
		name2 = (TextView) findViewById(R.id.name2);
		zongjia = (TextView) findViewById(R.id.zongjia);
		getlijing = (TextView) findViewById(R.id.getlijing);
		tvOrderMoney = (TextView) findViewById(R.id.tvOrderMoney);
		llYuYueList = (LinearLayout) findViewById(R.id.llYuYueList);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		tvOrderMoney.setOnClickListener(this);

		String tu = intent.getStringExtra("tu");
		// The image load is skipped for a null or empty URL, so img keeps whatever the layout
		// gives it.
		if (tu != null && !"".equals(tu)) {
			Picasso.with(getApplicationContext()).load(tu).into(img);
		}
		name2.setText(intent.getStringExtra("name"));
		// A missing price shows just the currency sign rather than the text "null".
		zongjia.setText("¥" + (yuanjia == null ? "" : yuanjia));
		getlijing.setText(intent.getStringExtra("point"));

		String[] subjects = intent.getStringArrayExtra("subjects");
		String[] prices = intent.getStringArrayExtra("prices");
		if (subjects != null && prices != null) {
			// Rows pair subjects[i] with prices[i] up to the shorter array's length. For example,
			// 3 subjects and 2 prices give 2 rows. If either array is absent, no rows are added.
			for (int i = 0; i < subjects.length && i < prices.length; i++) {
				// Inflating with the parent but with attachToRoot false applies layout params
				// suited to llYuYueList without attaching the row. addView below attaches it.
				View v = LayoutInflater.from(this).inflate(R.layout.yuyue_taocan_list, llYuYueList, false);
				((TextView) v.findViewById(R.id.yuyueName)).setText(subjects[i]);
				((TextView) v.findViewById(R.id.yuyuePrice)).setText("¥" + prices[i]);
				llYuYueList.addView(v);
			}
		}
	}

	private void addOrder() {
		SharedPreferences share = getSharedPreferences("birthday", MODE_PRIVATE);
		// With no stored uid, the order is sent with uid "0".
		String uid = share.getString("useruid", "0");
		String url = Constant.root_url + "/api/index.php/home/api/addorder?uid=" + uid + "&pkgid=" + pkgid
				+ "&orderamount=" + yuanjia;
		StringRequest str = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject json = new JSONObject(arg0);
					if (json.getString("retcode").equals("200")) {
						Toast.makeText(getApplicationContext(), "预约成功", Toast.LENGTH_LONG).show();
						Intent to = new Intent();
						to.setClass(YvyueTaoCan.this, WodeDingdan.class);
						startActivity(to);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), json.getString("retdesc"), Toast.LENGTH_LONG).show();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tvOrderMoney:
			addOrder();
			break;
		default:
			break;
		}
	}
}
