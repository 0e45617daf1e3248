/*
 * Home fragment with a header slideshow loaded from the homeCarousel endpoint, plus four shortcut
 * buttons and a search icon. onCreateView finds the views, registers this fragment as their click
 * listener and calls getJson. getJson GETs the fixed URL, copies link and itemurl from each data
 * entry into a map, and hands the maps to SlideShowView.initSliderData when there is at least one.
 * onClick opens a different activity for each button, two of them MainTabActivity with an int
 * extra. When the fragment is destroyed it also finishes its host activity.
 */
package cn.bratavia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.util.Constant;
import com.util.MiJiaUtil;
import com.view.SlideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消糖主页
 */
public class XiTang_index extends Fragment implements View.OnClickListener {
	private ArrayList<Map<String, Object>> mSliderDataList;
	SlideShowView m_SlideShowView;
	private FragmentManager manager;
	private FragmentTransaction ft;
	int ss = 0;
	WebView web;
	ViewPager mypage2;
	List<ImageView> list;
	RequestQueue que;
	/**
	 * Sized to the carousel entry count in getJson; MyAdapter indexes h5 and imgUrl by page
	 * position.
	 */
	String[] h5;
	ImageButton yi, er, san, si;

	SharedPreferences share;

	String[] imgUrl;

	/**
	 * City, group, availability and sort order are fixed in the query string.
	 */
	final String URL = Constant.root_url
			+ "/api/index.php/home/api/homeCarousel?city_id=0&groupname=mobile&available=1&isasc=orders";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xitang_index, container, false);
		manager = getFragmentManager();
		que = MiJiaUtil.getVolleyQue(getActivity());
		// Reads the "statu" preferences file, not the "birthday" file the other screens use for
		// the uid.
		share = getActivity().getSharedPreferences("statu", Context.MODE_PRIVATE);
		m_SlideShowView = (SlideShowView) view.findViewById(R.id.mypage2);
		list = new ArrayList<ImageView>();

		suosou = (ImageView) view.findViewById(R.id.suosou);
		yi = (ImageButton) view.findViewById(R.id.index_yi);
		er = (ImageButton) view.findViewById(R.id.index_er);
		san = (ImageButton) view.findViewById(R.id.index_san);
		si = (ImageButton) view.findViewById(R.id.index_si);
		yi.setOnClickListener(this);
		er.setOnClickListener(this);
		san.setOnClickListener(this);
		si.setOnClickListener(this);
		suosou.setOnClickListener(this);
		getJson();
		return view;
	}

	private void getJson() {
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				URL, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							if (arg0 != null) {
								JSONArray array = new JSONObject(arg0)
										.getJSONArray("data");
								h5 = new String[array.length()];
								imgUrl = new String[array.length()];
								mSliderDataList = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < array.length(); i++) {
									Map<String, Object> mdata = new HashMap<String, Object>();
									// optJSONObject gives null for an entry that is not an object;
									// the getString call then throws, the catch below ends parsing
									// and initSliderData is not called.
									JSONObject ob = array.optJSONObject(i);
									mdata.put("link", ob.getString("link"));
									mdata.put("itemurl", ob.getString("itemurl"));
									mSliderDataList.add(mdata);
								}
								// An empty data array leaves the slideshow untouched.
								if (mSliderDataList.size() > 0) {
									m_SlideShowView
											.initSliderData(mSliderDataList);
								}
							}

						} catch (Exception e) {
							// Any exception, JSON or otherwise, only prints a stack trace and
							// leaves the slideshow as it was.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}) {
			// Returns the same city_id and groupname values that the URL already carries.
			@Override
			protected Map<String, String> getPostParams()
					throws AuthFailureError {
				HashMap<String, String> ha = new HashMap<String, String>();
				ha.put("city_id", 0 + "");
				ha.put("groupname", "mobile");
				return ha;
			}
		};
		que.add(stringRequest);
	}

	/**
	 * One ImageView per page: instantiateItem loads imgUrl[position] into list.get(position), adds
	 * it to the pager and makes a tap open Allh5 with h5[position], so list, imgUrl and h5 must be
	 * at least as long as the page count.
	 */
	class MyAdapter extends PagerAdapter {

		List<ImageView> list;

		public MyAdapter(List<ImageView> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own ImageView, so a view belongs to a key only when
			// they are the same instance.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Picasso.with(getActivity().getApplicationContext())
					.load(imgUrl[position]).into(list.get(position));
			container.addView(list.get(position));
			list.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent ht = new Intent();
					ht.putExtra("h5", h5[position]);
					ht.setClass(getActivity(), Allh5.class);
					startActivity(ht);
				}
			});
			return list.get(position);
		}
	}

	ImageView suosou;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suosou:
			Intent to5 = new Intent();
			to5.setClass(getActivity(), ShouSuo.class);
			startActivity(to5);
			break;
		case R.id.index_yi:
			Intent ht = new Intent();
			// Tells HuoDongH5 that this page does not require login.
			ht.putExtra("isNeedLogin", false);
			ht.putExtra("h5",
					Constant.root_url + "/article.php?act=mobile&do=detail&id=29");
			ht.setClass(getActivity(), HuoDongH5.class);
			startActivity(ht);
			break;
		case R.id.index_er:
			Intent cs = new Intent();
			// MainTabActivity gets "Ceshi" with 3 here and "Tao" with 4 from the next button.
			cs.putExtra("Ceshi", 3);
			cs.setClass(getActivity(), MainTabActivity.class);
			startActivity(cs);
			break;
		case R.id.index_san:
			Intent cc = new Intent();
			cc.putExtra("Tao", 4);
			cc.setClass(getActivity(), MainTabActivity.class);
			startActivity(cc);
			break;
		case R.id.index_si:
			Intent ht1 = new Intent();

			ht1.putExtra("h5", Constant.root_url
					+ "/item.php?act=mobile&do=category");
			ht1.setClass(getActivity(), Allh5.class);
			startActivity(ht1);
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Finishing the host here means the activity closes whenever this fragment is destroyed.
		getActivity().finish();
		super.onDestroy();
	}
}
