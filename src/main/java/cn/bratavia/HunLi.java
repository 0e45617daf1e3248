/*
 * Shows a fragment with a paged list of items from a server API in a pull-to-refresh list, and a
 * carousel fed by a second request. onCreateView wires the views, shows a progress dialog and
 * fires both requests on a shared Volley queue. getJson builds the page URL from urlType and
 * curPage, parses the JSON into row maps and hands a copy to MyAdapter. The sort buttons slide an
 * underline, reset paging when the sort changes and call getJson again, while load-more reaches
 * getJson through handler2. isLoading, curPage and urlType are the state these paths share.
 */
package cn.bratavia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.util.Constant;
import com.util.MiJiaUtil;
import com.view.SlideShowView;
import com.zidingyi.XListView;
import com.zidingyi.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 婚礼
public class HunLi extends Fragment implements IXListViewListener,
		OnClickListener {
	/**
	 * Last animation applied to the underline xian; rebuilt on each sort-button click from the
	 * underline's current offset.
	 */
	TranslateAnimation move;
	int heightWindow;// 屏幕高度
	String[] imgUrl2;
	/**
	 * Next carousel page index for handler; counts up to imgUrl2.length, then the following
	 * message resets it to 0 without moving the pager.
	 */
	int ss = 0;
	String URL2 = Constant.root_url
			+ "/api/index.php/home/api/homeCarousel?city_id=0&groupname=mobile_butler&available=1&isasc=orders";
	/**
	 * Starting list URL; getJson rebuilds it for urlType 0 to 2 and keeps it as given only for
	 * urlType 3.
	 */
	String URL1 = Constant.root_url
			+ "/api/index.php/home/api/Housekeeper?city_id=1&status=1&catid=4&isdesc=reviews&pagenum=1&pagesize=15";
	String[] imgUrl, imgUrllate, avgsort, avgsortlate, names, nameslate, sid,
			sidlate, h5;
	ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	ViewPager myhunlipage;

	/**
	 * Page number for the next list request; getJson raises it after each response whose retcode
	 * is "200", and changing sort resets it to 1.
	 */
	int curPage = 1;
	/**
	 * Selects the list sort: 0 by reviews, 1 by pageviews, 2 by avgsort, 3 uses a search URL from
	 * the starting intent unchanged.
	 */
	int urlType = 0;
	String[] favorites;
	int[] favoriteslate;
	private ArrayList<Map<String, Object>> mSliderDataList;// 轮播图片list
	Button back, lingjingshuoming, renqi, xingxing;
	TextView xian;
	int widthWindow;
	List<ImageView> listImg;
	/**
	 * moveaway is a third of the screen width and the underline's width and step; num is the
	 * underline's tab, 0 at offset 0 (xingxing) and 1 at offset moveaway (renqi).
	 */
	int moveaway, num;
	MyAdapter mMyAdapter;
	RequestQueue que;
	XListView xlist;
	ProgressDialog press;
	/**
	 * With three carousel URLs, successive messages show pages 0, 1, 2, then one message only
	 * resets ss, and the cycle repeats.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (ss < imgUrl2.length) {
				myhunlipage.setCurrentItem(ss);
				ss++;
			} else {
				ss = 0;
			}
		}
	};
	SlideShowView m_SlideShowView;
	/**
	 * Message 1 comes from the refresh Timer's background thread and is handled here on the thread
	 * that created the handler; message 2 hides the load-more footer and requests the next page.
	 */
	Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				xlist.setRefreshTime(new Date().toLocaleString());
				xlist.stopRefresh();
				break;
			case 2:
				xlist.stopLoadMore();
				getJson();
				break;
			}
		}

	};
	/**
	 * True while a list request is queued or running; getJson sends nothing new while it is set
	 * unless curPage is 1.
	 */
	boolean isLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hunli, container, false);
		m_SlideShowView = (SlideShowView) view.findViewById(R.id.myhunlipage);
		que = MiJiaUtil.getVolleyQue(getActivity());
		lingjingshuoming = (Button) view.findViewById(R.id.lingjingshuoming);
		lingjingshuoming.setOnClickListener(this);
		renqi = (Button) view.findViewById(R.id.renqi);
		renqi.setOnClickListener(this);
		xingxing = (Button) view.findViewById(R.id.xingxing);
		xingxing.setOnClickListener(this);
		xian = (TextView) view.findViewById(R.id.xian);
		widthWindow = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		// For example, a 1080 px wide screen gives a 360 px underline that moves in 360 px steps.
		moveaway = widthWindow / 3;
		xian.setWidth(moveaway);
		listImg = new ArrayList<ImageView>();
		xlist = (XListView) view.findViewById(R.id.xlist);
		// A search URL in the activity intent replaces the sorted endpoint for every later load of
		// this fragment.
		String searchurl = getActivity().getIntent().getStringExtra("searchurl");
		if (searchurl != null) {
			URL1 = searchurl;
			urlType = 3;
		}
		// The dialog is dismissed only by getJson's response or error handlers; getJson2 never
		// touches it.
		press = new ProgressDialog(getActivity());
		press.setMessage("正在刷新");
		press.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		press.show();
		mMyAdapter = new MyAdapter(list, sid, names, avgsort, favoriteslate,
				imgUrl);
		xlist.setAdapter(mMyAdapter);
		xlist.setPullLoadEnable(true);
		xlist.setPullRefreshEnable(true);
		xlist.setXListViewListener(this);
		// Both requests go to the same queue and may finish in either order; only getJson's
		// request carries this fragment as tag, so cancelAll(this) affects list requests alone.
		getJson();
		getJson2();
		return view;
	}

	/**
	 * 网络请求得到json数据
	 */
	private void getJson() {
		// Only one page request runs at a time; a new sort (curPage back at 1) cancels the one in
		// flight. The flag is cleared in every outcome (success, parse failure, network error) so
		// the next pull or tab click can fire again.
		if (isLoading && curPage == 1) {
			que.cancelAll(this);
			isLoading = false;
		}
		if (!isLoading) {
			// Each URL asks for 15 items of page curPage, sorted descending by the field chosen
			// through urlType.
			switch (urlType) {
			case 0:
				URL1 = Constant.root_url
						+ "/api/index.php/home/api/Housekeeper?city_id=1&status=1&catid=4&isdesc=reviews&pagesize=15&pagenum="
						+ curPage;
				break;
			case 1:
				URL1 = Constant.root_url
						+ "/api/index.php/home/api/Housekeeper?city_id=1&status=1&catid=4&isdesc=pageviews&pagesize=15&pagenum="
						+ curPage;
				break;
			case 2:
				URL1 = Constant.root_url
						+ "/api/index.php/home/api/Housekeeper?city_id=1&status=1&catid=4&isdesc=avgsort&pagesize=15&pagenum="
						+ curPage;
				break;
			case 3:
				break;
			}
			isLoading = true;
			StringRequest stringRequest = new StringRequest(URL1,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							press.dismiss();
							if (response != null) {
								try {
									JSONObject js = new JSONObject(response);
									// Any other retcode leaves curPage, list and the adapter
									// unchanged, then clears isLoading.
									if (js.getString("retcode").equals("200")) {
										curPage++;
										JSONArray array = js
												.getJSONArray("data");
										imgUrl = new String[array.length()];
										ImageView[] views = new ImageView[array
												.length()];
										sid = new String[array.length()];
										imgUrllate = new String[array.length()];
										sidlate = new String[array.length()];
										nameslate = new String[array.length()];
										imgUrllate = new String[array.length()];
										names = new String[array.length()];
										avgsortlate = new String[array.length()];
										avgsort = new String[array.length()];
										favorites = new String[array.length()];
										favoriteslate = new int[array.length()];
										int[] xingji = new int[array.length()];
										// Each page replaces the previous rows, so loading more
										// shows the new page's items rather than appending them.
										list.clear();
										for (int i = 0; i < array.length(); i++) {
											JSONObject ob = array
													.optJSONObject(i);
											imgUrl[i] = ob.getString("thumb");
											sid[i] = ob.getString("sid");
											names[i] = ob.getString("name");
											avgsort[i] = ob.getString("avgsort");
											// Takes the whole part of avgsort; a value that is not
											// numeric throws and lands in the catch below, which
											// drops the whole page.
											xingji[i] = (int) Double.parseDouble(ob
													.getString("avgsort"));
											Log.e("000000000", xingji[i] + "");
											favorites[i] = ob
													.getString("favorites");
											// favorites must be a whole number: "12" parses,
											// "12.5" throws and the page is dropped by the catch;
											// curPage was already raised, so the next load asks
											// for the page after it.
											favoriteslate[i] = Integer
													.parseInt(ob
															.getString("favorites"));
											Map<String, Object> listItem = new HashMap<String, Object>();
											listItem.put("thumb",
													ob.getString("thumb"));
											listItem.put("sid",
													ob.getString("sid"));
											listItem.put("name",
													ob.getString("name"));
											listItem.put("avgsort",
													ob.getString("avgsort"));
											listItem.put("favorites",
													ob.getString("favorites"));
											list.add(listItem);
										}
										// An empty data array clears list but leaves the adapter
										// showing its own copy of the previous rows.
										if (list.size() > 0) {
											mMyAdapter.setListItem(list);
										}
									}
								} catch (Exception e) {
									isLoading = false;
									press.dismiss();
									Toast.makeText(
											getActivity()
													.getApplicationContext(),
											getString(R.string.hunli_error),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							}
							isLoading = false;
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// 请求失败时允许再次加载
							isLoading = false;
							press.dismiss();
						}
					});
			// The tag lets the getJson guard cancel this request when a new sort starts.
			stringRequest.setTag(this);
			que.add(stringRequest);
		}
	}

	/**
	 * Fetches carousel entries once and passes them to m_SlideShowView; a failed request or
	 * malformed JSON leaves the slideshow as it was.
	 */
	private void getJson2() {
		StringRequest stringRequest = new StringRequest(URL2,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject js = new JSONObject(response);
							JSONArray array = js.getJSONArray("data");
							imgUrl2 = new String[array.length()];
							h5 = new String[array.length()];
							mSliderDataList = new ArrayList<Map<String, Object>>();
							// Each slide map carries only the "link" and "itemurl" strings from
							// its entry.
							for (int j = 0; j < array.length(); j++) {
								Map<String, Object> mdata = new HashMap<String, Object>();
								JSONObject object = array.getJSONObject(j);
								mdata.put("link", object.getString("link"));
								mdata.put("itemurl", object.getString("itemurl"));
								mSliderDataList.add(mdata);
							}
							if (mSliderDataList.size() > 0) {
								m_SlideShowView.initSliderData(mSliderDataList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		que.add(stringRequest);
	}

	/**
	 * Pager adapter over prebuilt ImageViews; instantiateItem returns the view itself, which is
	 * why isViewFromObject can compare by identity.
	 */
	class MyPageAdapter extends PagerAdapter {

		List<ImageView> listImg;

		public MyPageAdapter(List<ImageView> listImg) {
			this.listImg = listImg;
		}

		@Override
		public int getCount() {
			return listImg.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listImg.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(listImg.get(position));
			listImg.get(position).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent ht = new Intent();
					// The page position indexes h5 directly, so h5 must hold at least as many
					// entries as listImg.
					ht.putExtra("h5", h5[position]);
					ht.setClass(getActivity(), Allh5.class);
					startActivity(ht);
				}
			});
			return listImg.get(position);
		}

	}

	/**
	 * Row adapter that shows one thumbnail per row and opens a detail screen with that row's sid,
	 * name and avgsort on tap.
	 */
	class MyAdapter extends BaseAdapter {
		private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
		ArrayList<Map<String, Object>> listItems;
		String[] sid, names, avgsort, imgUrllate;
		int[] favorites;

		public MyAdapter(ArrayList<Map<String, Object>> list, String[] sid,
				String[] names, String[] avgsort, int[] favorites,
				String[] imgUrllate) {
			this.listItems = list;
			this.sid = sid;
			this.names = names;
			this.avgsort = avgsort;
			this.favorites = favorites;
			this.imgUrllate = imgUrllate;
		}

		public void setListItem(ArrayList<Map<String, Object>> listItem) {
			// A shallow copy: the fragment can clear its own list for the next page without
			// emptying the rows on screen, while the row maps themselves stay shared.
			listItems = (ArrayList<Map<String, Object>>) listItem.clone();
			if (lmap.size() > 0) {
				lmap.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Datas datas;
			if (convertView == null) {
				datas = new Datas();
				convertView = LayoutInflater.from(
						getActivity().getApplicationContext()).inflate(
						R.layout.hunli2, null);
				datas.img1 = (ImageView) convertView.findViewById(R.id.img1);
				convertView.setTag(datas);
			} else {
				datas = (Datas) convertView.getTag();
			}
			// Guards against a position beyond the current copy, which is replaced whenever a new
			// page arrives.
			if (position < listItems.size()) {
				Picasso.with(getActivity().getApplicationContext())
						.load((String) listItems.get(position).get("thumb"))
						.into(datas.img1);
			}
			// The listener reads the position from the tag, so a recycled row opens the item it
			// currently shows.
			datas.img1.setTag(position);
			datas.img1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int pos = (Integer) v.getTag();
					Intent to = new Intent();
					if (pos < listItems.size()) {
						to.putExtra("sid",
								(String) listItems.get(pos).get("sid"));
						to.putExtra("names",
								(String) listItems.get(pos).get("name"));
						to.putExtra("avgsort",
								(String) listItems.get(pos).get("avgsort"));
						to.setClass(getActivity(), TongChouShiXinxi.class);
						startActivity(to);
					}
				}
			});
			return convertView;
		}

		class Datas {

			ImageView img1;

		}

	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Pull-to-refresh sends no request; after 800 ms it posts message 1 so handler2 stamps the
		// refresh time and closes the header, and the timer cancels itself.
		Timer timer2 = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				handler2.sendEmptyMessage(1);
				timer2.cancel();
			}
		};
		timer2.schedule(timerTask, 800);

	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		// Handled on the handler's thread, which stops the footer and then calls getJson for page
		// curPage.
		handler2.sendEmptyMessage(2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens a fixed article page in HuoDongH5 with isNeedLogin false.
		case R.id.lingjingshuoming:
			Intent ht = new Intent();
			ht.putExtra("isNeedLogin", false);
			ht.putExtra("h5", Constant.root_url + "/article.php?act=mobile&do=detail&id=29");
			ht.setClass(getActivity(), HuoDongH5.class);
			startActivity(ht);
			break;
		case R.id.renqi:
			// TranslateAnimation offsets are measured from the underline's layout position, so
			// this slides it from its current offset to moveaway; fillAfter keeps it there.
			switch (num) {
			case 0:
				move = new TranslateAnimation(0, moveaway, 0, 0);
				break;
			case 1:
				move = new TranslateAnimation(moveaway, moveaway, 0, 0);
				break;

			default:
				break;
			}
			num = 1;
			move.setDuration(500);
			move.setFillAfter(true);
			xian.startAnimation(move);
			press.show();
			// Only a change of sort resets paging and clears the rows; tapping the active tab
			// again keeps curPage and so fetches the next page.
			if (urlType!=1) {
				curPage = 1;
				if (list.size() > 0) {
					list.clear();
					mMyAdapter.setListItem(list);
				}
			}
			urlType = 1;
			URL1 = Constant.root_url
					+ "/api/index.php/home/api/Housekeeper?city_id=1&status=1&catid=4&isdesc=pageviews&pagesize=15&pagenum="
					+ curPage;
			// With curPage at 1 this cancels any list request in flight before sending the new
			// one.
			getJson();
			break;
		case R.id.xingxing:
			// Slides the underline from its current offset back to 0, the position recorded as num
			// 0.
			switch (num) {
			case 0:
				move = new TranslateAnimation(0, 0, 0, 0);
				break;
			case 1:
				move = new TranslateAnimation(moveaway, 0, 0, 0);
				break;

			default:
				break;
			}
			num = 0;
			move.setDuration(500);
			move.setFillAfter(true);
			xian.startAnimation(move);
			press.show();
			if (urlType!=2) {
				curPage = 1;
				if (list.size() > 0) {
					list.clear();
					mMyAdapter.setListItem(list);
				}
			}
			urlType = 2;
			URL1 = Constant.root_url
					+ "/api/index.php/home/api/Housekeeper?city_id=1&status=1&catid=4&isdesc=avgsort&pagesize=15&pagenum="
					+ curPage;
			getJson();
			break;
		default:
			break;
		}
	}

}
