/*
 * Lists the entries the signed-in user follows and opens the detail screen for the one tapped.
 * onCreate reads the "birthday" preferences and calls getJson once. getJson requests myfollow for
 * the stored uid, builds a WodeGuanzhuBean from face, name, reviews and favorites for each entry,
 * and appends its sid to sidlist in step with list. MyAdapter shows each row with a circular
 * avatar, and a tap on row n opens TongChouShiXinxi with sidlist.get(n).
 */
package cn.bratavia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.javabean.WodeGuanzhuBean;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.utils.Log;
import com.util.Constant;
import com.util.MiJiaUtil;
import com.zidingyi.CircleTransform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WodeGuanzhu extends Activity implements View.OnClickListener {
	ListView mylist;
	SharedPreferences share;
	RequestQueue que;
	List<WodeGuanzhuBean> list;
	/**
	 * Holds only the sid of the last entry parsed; the per-row values are in sidlist.
	 */
	String thissid;
	// sid of each followed entry, in list order
	List<String> sidlist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodeguanzhu);
		mylist = (ListView) findViewById(R.id.mylist);
		share = getSharedPreferences("birthday", MODE_PRIVATE);
		que = MiJiaUtil.getVolleyQue(this);
		list = new ArrayList<WodeGuanzhuBean>();
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		getJson();
	}

	private void getJson() {
		StringRequest str;
		String uid = share.getString("useruid", "");
		String url = Constant.root_url
				+ "/api/index.php/home/api/myfollow?uid=" + uid;
		str = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Log.e("kokokoko", arg0);
				try {
					JSONObject json = new JSONObject(arg0);
					// Retcode "200" fills the list, "500" empties it and shows a 数据为空 toast, and
					// any other code changes nothing.
					if (json.getString("retcode").equals("200")) {
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// getString throws JSONException for a missing key, so one incomplete
							// entry stops the loop before setAdapter runs.
							WodeGuanzhuBean guan = new WodeGuanzhuBean(obj
									.getString("face"), obj.getString("name"),
									obj.getString("reviews"), obj
											.getString("favorites"));
							thissid = obj.getString("sid");
							// The sid is added in the same step as the bean, which keeps sidlist
							// and list aligned by index.
							sidlist.add(thissid);
							list.add(guan);
						}
						mylist.setAdapter(new MyAdapter(list));
					}else if(json.getString("retcode").equals("500")){
						mylist.setAdapter(null);
						Toast.makeText(getApplicationContext(), "数据为空", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Only a toast is shown on a network error; the list keeps what it had.
				Toast.makeText(getApplicationContext(), "请检查网络是否连接!", Toast.LENGTH_LONG).show();
			}
		});
		que.add(str);
	}

	class MyAdapter extends BaseAdapter {
		List<WodeGuanzhuBean> list;

		public MyAdapter(List<WodeGuanzhuBean> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class Datas {
			ImageView start1, start2, start3, start4, start5, touxiang;
			TextView name, dianping, guanzhu;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Datas datas;

			if (convertView == null) {
				datas = new Datas();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.wodeguanzhuitem, null);
				// The five star views are stored in the holder but getView never sets them.
				datas.start1 = (ImageView) findViewById(R.id.start1);

				datas.start2 = (ImageView) findViewById(R.id.start2);

				datas.start3 = (ImageView) findViewById(R.id.start3);

				datas.start4 = (ImageView) findViewById(R.id.start4);

				datas.start5 = (ImageView) findViewById(R.id.start5);

				datas.touxiang = (ImageView) convertView
						.findViewById(R.id.touxiang);

				datas.name = (TextView) convertView.findViewById(R.id.name);

				datas.dianping = (TextView) convertView
						.findViewById(R.id.dianping);

				datas.guanzhu = (TextView) convertView
						.findViewById(R.id.guanzhu);

				convertView.setTag(datas);
			} else {
				datas = (Datas) convertView.getTag();
			}
			// Row text and avatar are filled only when the adapter was given a list.
			if (list != null) {
				datas.name.setText(list.get(position).getName());
				datas.dianping.setText(list.get(position).getDianping());
				datas.guanzhu.setText(list.get(position).getGuanzhu());
				Picasso.with(getApplicationContext())
						.load(list.get(position).getTouxiang())
						.transform(new CircleTransform()).into(datas.touxiang);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent to = new Intent();
					// The sid comes from the activity's sidlist at the same position as the row.
					to.putExtra("sid", sidlist.get(position));
					to.setClass(WodeGuanzhu.this, TongChouShiXinxi.class);
					startActivity(to);
				}
			});
			return convertView;
		}

	}

	/**
	 * Assigned in onCreate; its click is handled by onClick below.
	 */
	Button back;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}
}
