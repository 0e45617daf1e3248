/*
 * Shows the detail screen for the item whose id arrives in the "taocanid" intent extra. onCreate
 * binds the views and queues four Volley requests: getJson fills the header texts, getJson2 the
 * top slider, getJson3 the expandable list, and getJson4 the row of shop images. The responses
 * arrive in no fixed order and each is handled on its own. Several of them also store values in
 * the shared Intent to3, which onClick later starts, so to3 only carries what had arrived by the
 * time of the tap. MyExAdapter pairs list and list2 by index.
 */
package cn.bratavia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.common.ShareActivity;
import com.example.umengdemo.utils.UmengShareUtils;
import com.javabean.TaocanxinxiBean;
import com.javabean.TaocanxinxiBean2;
import com.squareup.picasso.Picasso;
import com.util.Constant;
import com.util.MiJiaUtil;
import com.view.SlideShowView;
import com.zidingyi.ExpendListView2;
import com.zidingyi.HorizontialListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaoCanXiangQing extends Activity implements View.OnClickListener {
	/**
	 * Static, so these hold the last measured display size and every Picasso resize in this class
	 * scales from width1; onCreate sets them before any request is queued.
	 */
	public static int width1, height1;
	Button back/* 返回 */, share/* 分享 */, diyi;// 第一
	TextView name;// 套餐名称
	TextView price;// 价钱
	TextView oriprice;// 原价
	TextView content;// 内容
	TextView discount;// 折扣
	SlideShowView m_SlideShowView;
	HorizontialListView hengxiang;// 横向滚动条
	TextView lijingoo;
	ViewPager mypage;// 顶部的一组图
	List<ImageView> listImg;// 图片集合
	Button yvyue;// 预约
	ExpendListView2 exlist;
	List<TaocanxinxiBean> list;// 信息导入
	List<TaocanxinxiBean2> list2;// 信息导入2
	RequestQueue que;
	LinearLayout thisline;
	/**
	 * getJson replaces this value with a URL built from taocanid before the request is queued.
	 */
	String url = Constant.root_url + "/api/index.php/home/api/productdetail?pkgid=224&onshelf=1";// 套餐wangzhi
	Button yvyuetaocan;
	/**
	 * Indexed by groupPosition % 3 in getGroupView, so group 4 gets index 1, which is thing2.
	 */
	int tubiaos[] = { R.drawable.thing1, R.drawable.thing2, R.drawable.thing1 };// 标题图标
	String taocanid;
	/**
	 * Next page index for handler; it runs from 0 up to listImg.size() and then resets.
	 */
	int ss = 0;
	/**
	 * Filled piece by piece by the response callbacks; onClick sets its target class only when it
	 * starts it.
	 */
	Intent to3 = new Intent();// 进入预约套餐页面时携带的数据
	private UmengShareUtils umengShareUtils;
	private ArrayList<Map<String, Object>> mSliderDataList;
	int shangJia_Image_WH = 0;

	/**
	 * Needed for the Display.getWidth/getHeight calls below.
	 */
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taocanxiangqing2);
		// 得到当前屏幕的宽和高
		WindowManager wm1 = this.getWindowManager();
		width1 = wm1.getDefaultDisplay().getWidth();
		height1 = wm1.getDefaultDisplay().getHeight();
		exlist = (ExpendListView2) findViewById(R.id.myexlist);
		list = new ArrayList<TaocanxinxiBean>();
		que = MiJiaUtil.getVolleyQue(this);
		list2 = new ArrayList<TaocanxinxiBean2>();
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		oriprice = (TextView) findViewById(R.id.oriprice);
		content = (TextView) findViewById(R.id.content);
		discount = (TextView) findViewById(R.id.discount);
		m_SlideShowView = (SlideShowView) findViewById(R.id.mypage);
		lijingoo = (TextView) findViewById(R.id.lijingoo);
		thisline = (LinearLayout) findViewById(R.id.thisline);// 横线
		yvyuetaocan = (Button) findViewById(R.id.yvyuetaocan);// 预约按钮
		yvyuetaocan.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);// 返回按钮
		diyi = (Button) findViewById(R.id.diyi);// 第一个按钮
		share = (Button) findViewById(R.id.share);// 分享按钮
		back.setOnClickListener(this);
		diyi.setOnClickListener(this);
		share.setOnClickListener(this);
		yvyue = (Button) findViewById(R.id.yvyue);// temai预约按钮

		listImg = new ArrayList<ImageView>();
		yvyue.setOnClickListener(this);// 预约事件
		taocanid = getIntent().getStringExtra("taocanid");// 获取上个页面传回的属兔组
		// The four requests are independent, so their order here does not decide which screen part
		// fills first.
		getJson();
		getJson2();
		getJson3();
		getJson4();
	}

	// 导入商家图片
	private void getJson4() {
		// taocanid is put into the query as it is; a missing extra makes it the text "null".
		String url4 = Constant.root_url + "/api/index.php/home/api/productshop?pkgid=" + taocanid + "&onshelf=1";
		StringRequest stringRequest = new StringRequest(url4, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject object = new JSONObject(arg0);
					Log.e("9999999", arg0);
					if (object.getString("retcode").equals("200")) {
						JSONArray array = object.getJSONArray("data");
						// One params object is shared by every image, so each image gets the same
						// 10-pixel right margin.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.rightMargin = 10;
						// A missing "sid" or "thumb" throws JSONException and stops the loop,
						// leaving the images added so far in place.
						for (int i = 0; i < array.length(); i++) {
							JSONObject shop = array.getJSONObject(i);
							String sid = shop.getString("sid");
							ImageView img = new ImageView(getApplicationContext());
							img.setLayoutParams(params);
							img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							img.setBackgroundResource(R.drawable.mybtn7);
							// The image is scaled to half the screen width by a quarter, e.g.
							// 540x270 on a 1080-wide screen.
							Picasso.with(getApplicationContext())
									.load(shop.getString("thumb"))
									.resize(width1/2,width1/4).into(img);
							thisline.addView(img);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// A failed request shows nothing and leaves thisline without shop images.
			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		});
		que.add(stringRequest);
	}

	// 导入套餐项目信息
	private void getJson3() {
		String url3 = Constant.root_url + "/api/index.php/home/api/productdata?pkgid=" + taocanid + "&onshelf=1";
		StringRequest stringRequest = new StringRequest(url3, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject object = new JSONObject(arg0);
					Log.e("9999999", arg0);
					if (object.getString("retcode").equals("200")) {
						JSONArray array = object.getJSONArray("data");
						// Both arrays are sized to the data length, so index i matches the i-th
						// list entry.
						String[] subjects = new String[array.length()];
						String[] prices = new String[array.length()];
						int i;
						for (i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							String subject = json.getString("subject");
							String price = json.getString("price");
							prices[i] = price;
							// The first field is left null; only subject and price fill this bean.
							TaocanxinxiBean tcxxb = new TaocanxinxiBean(null, subject, price);
							subjects[i] = subject;

							String value = json.getString("value");
							String thumb = json.getString("thumb");
							TaocanxinxiBean2 tcxxb2 = new TaocanxinxiBean2(value, thumb);
							// 加入集合中
							list.add(tcxxb);
							// list and list2 grow together, so position i in each describes the
							// same entry, which MyExAdapter relies on.
							list2.add(tcxxb2);

						}
						// These String[] extras go with to3 to YvyueTaoCan.
						to3.putExtra("subjects", subjects);
						to3.putExtra("prices", prices);
						// The adapter is only set after the whole array parses; a JSONException
						// part-way leaves the list without an adapter.
						MyExAdapter my = new MyExAdapter(list, list2);
						exlist.setAdapter(my);

						// Every group is expanded so each entry's single child row shows without a
						// tap.
						for (i = 0; i < my.getGroupCount(); i++) {
							exlist.expandGroup(i); // 展开
						}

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
		que.add(stringRequest);

	}

	// 顶部的一组图的json解析
	private void getJson2() {
		String url2 = Constant.root_url + "/api/index.php/home/api/productlunbo?pkgid=" + taocanid + "&onshelf=1";
		StringRequest stringRequest = new StringRequest(url2, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					if (arg0 != null) {
						JSONObject jsonObject = new JSONObject(arg0);
						if (jsonObject.getString("retcode").equals("200")) {
							JSONObject json = jsonObject.getJSONObject("data");
							JSONArray array = json.getJSONArray("pictures");
							// 轮播数据处理
							mSliderDataList = new ArrayList<Map<String, Object>>();
							for (int j = 0; j < array.length(); j++) {
								// Each pass replaces the "tu" extra, so it ends up holding the
								// last picture link.
								to3.putExtra("tu", array.getString(j));
								Map<String, Object> mdata = new HashMap<String, Object>();
								mdata.put("link", array.getString(j));
								mSliderDataList.add(mdata);
							}

							// An empty "pictures" array leaves the slider uninitialized.
							if (mSliderDataList.size() > 0) {
								m_SlideShowView.initSliderData(mSliderDataList);
							}
						}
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
		que.add(stringRequest);
	}

	private void getJson() {
		// Stored in the field url as well as used for this request.
		url = Constant.root_url + "/api/index.php/home/api/productdetail?pkgid=" + taocanid + "&onshelf=1";
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					if (arg0 != null) {
						Log.e("eeeeeeeeee", arg0);
						JSONObject json = new JSONObject(arg0);
						if (json.getString("retcode").equals("200")) {
							JSONArray array = json.getJSONArray("data");
							// Each entry overwrites the same views and extras, so if "data" holds
							// several entries the last one is what shows.
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								to3.putExtra("name", object.getString("name"));
								name.setText(object.getString("name"));// 设置套餐名称
								price.setText("¥" + object.getString("price"));// 设置价格
								to3.putExtra("yuanjia", object.getString("price"));// 价格
								oriprice.setText("原价:" + object.getString("oriprice"));// 设置原价
								to3.putExtra("oriprice", object.getString("oriprice"));// 原价
								String point = object.getString("point");// 礼金
								to3.putExtra("point", point);// 礼金
								// This is an exact text match, so only the string "0" shows the
								// no-cash text; any other value is shown as it is.
								if (point.equals("0")) {// 0时显示为无
									lijingoo.setText("礼金抵用/无");
								} else {// 否则显示为多少圆
									lijingoo.setText("礼金抵用" + point);
								}
								content.setText(object.getString("content"));// 设置说明文字
								discount.setText("蜜嫁折扣优惠/" + object.getString("discount") + "折优惠");// 折扣
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply shows the same network toast as a failed request.
					Toast.makeText(getApplicationContext(), getString(R.string.taocan_check_network), Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getApplicationContext(), getString(R.string.taocan_check_network), Toast.LENGTH_LONG).show();
			}
		});
		que.add(stringRequest);
	}

	/**
	 * 顶部图片的页卡适配器
	 * 
	 */
	class MyPageAdapter extends PagerAdapter {
		/**
		 * Pages are the ImageViews themselves, so instantiateItem returns the view as the page
		 * key.
		 */
		List<ImageView> listImg;

		public MyPageAdapter(List<ImageView> listImg) {
			this.listImg = listImg;
		}

		@Override
		public int getCount() {
			return listImg.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added for this position.
			container.removeView(listImg.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int i) { // 这个方法用来实例化页卡
			container.addView(listImg.get(i));// 添加页卡
			listImg.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}

			});
			return listImg.get(i);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Works by identity because instantiateItem returns the page view itself.
			return arg0 == arg1;
		}
	}

	class MyExAdapter extends BaseExpandableListAdapter {
		List<TaocanxinxiBean> list/* 文本和价格 */;
		List<TaocanxinxiBean2> list2;/* 默认图 */

		public MyExAdapter(List<TaocanxinxiBean> list, List<TaocanxinxiBean2> list2) {
			this.list = list;
			this.list2 = list2;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group has exactly one child, the list2 entry at the same index.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// 每组只有一个子项，与该组对应
			return list2.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Always 0, since childPosition is always 0; together with the group position, ids
			// stay stable as hasStableIds claims.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			Datas datas;
			// Recycled rows keep their Datas holder in the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				datas = new Datas();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tcxq1, null);

				datas.wenben = (TextView) convertView.findViewById(R.id.wenben);
				datas.tubiao = (ImageView) convertView.findViewById(R.id.tubiao);
				datas.jiage = (TextView) convertView.findViewById(R.id.jiage);
				convertView.setTag(datas);
			} else {
				datas = (Datas) convertView.getTag();
			}
			// getWenben must not be null here, since Log.e rejects a null message.
			Log.e("list.get(groupPosition).getWenben()", list.get(groupPosition).getWenben());
			datas.wenben.setText(list.get(groupPosition).getWenben());// 文本
			datas.jiage.setText(list.get(groupPosition).getJiage());// 价格
			// The icons repeat every three groups.
			datas.tubiao.setBackgroundResource(tubiaos[groupPosition % tubiaos.length]);// 标题图标
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			Datas2 datas2;
			if (convertView == null) {
				datas2 = new Datas2();
				// Inflated without a parent, so the layout's root params are not applied.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tcxq2, null);
				datas2.txt = (TextView) convertView.findViewById(R.id.txt);
				datas2.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(datas2);
			} else {
				datas2 = (Datas2) convertView.getTag();
			}
			datas2.txt.setText(list2.get(groupPosition).getWenben());// 文本
			Picasso.with(getApplicationContext()).load(list2.get(groupPosition).getTouxiang())// 标题图
					.resize(width1 / 5 * 4, width1 / 5 * 2).into(datas2.img);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class Datas {
			TextView wenben, jiage;
			ImageView tubiao;

		}

		class Datas2 {
			TextView txt;
			ImageView img;

		}

	}

	/**
	 * Each message moves the pager one page; when ss reaches the page count, that message only
	 * resets ss, so with 3 pages the pages shown run 0,1,2, then a pause, then 0 again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (ss < listImg.size()) {
				mypage.setCurrentItem(ss);
				ss++;
			} else {
				ss = 0;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();// 返回
			break;
		case R.id.diyi:
			Intent to2 = new Intent();// 第一返回首页
			to2.setClass(TaoCanXiangQing.this, MainTabActivity.class);
			startActivity(to2);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.share:// 分享按钮
			Intent mintent = new Intent(this, ShareActivity.class);
			// The shared text is whatever the name view shows, which is empty until getJson's
			// reply arrives.
			mintent.putExtra("content", name.getText().toString());
			mintent.putExtra("url",
					"http://www.shop.example/product.php?act=mobile&do=pkgdetail&" + "id=" + taocanid);
			startActivity(mintent);
			break;
		case R.id.yvyue:// 预约按钮
			Intent to = new Intent();
			to.setClass(TaoCanXiangQing.this, MainTabActivity.class);// 页面跳转
			to.putExtra("Yuyue", 2);
			startActivity(to);
			break;
		case R.id.yvyuetaocan:// 预约套餐
			// Any non-empty value counts as logged in; null or empty sends the user to Login
			// instead.
			String staus = Login.getYanzheng(this);
			if (!"".equals(staus) && staus != null) {
				// to3 is reused on every tap, so the extras gathered earlier go along with it.
				to3.putExtra("yvyuetaocan", taocanid);// 获取上个页面套餐属兔组ID
				to3.setClass(TaoCanXiangQing.this, YvyueTaoCan.class);
				startActivity(to3);// 进入预约套餐
			} else {
				Intent intent = new Intent();
				intent.setClass(this, Login.class);
				// Starts Login with a "param" extra of "thisyvyue".
				intent.putExtra("param", "thisyvyue");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to Activity; no result is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
