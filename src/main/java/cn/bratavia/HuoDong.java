/*
 * A fragment screen that shows a banner carousel and a server-side list of reward tasks, and lets
 * the user claim tasks and collect their rewards. When the view is created it queues two requests
 * on a shared Volley queue: one for the banner and one for the task list. Their listeners fill the
 * slide show and rebuild the ListView adapter. Task rows come with parallel arrays of icon URLs,
 * task ids and status labels, indexed by row position, and the adapter's button handlers read
 * them. A successful claim or reward request shows a progress dialog and reloads the task list,
 * whose response dismisses the dialog.
 */
package cn.bratavia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.javabean.Lijing;
import com.squareup.picasso.Picasso;
import com.util.Constant;
import com.util.MiJiaUtil;
import com.view.SlideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuoDong extends Fragment implements OnClickListener {

	ListView mylist;
	Button back, getsay, jifenduihuan, wodejifen;
	List<Lijing> list;
	ViewPager mypage;
	List<ImageView> listImg;
	/**
	 * Parallel to the task rows: h5 holds each task's icon URL, tasks its id and zhuangtai its
	 * status label. All three are replaced together on each task-list response.
	 */
	String[] h5, tasks, zhuangtai;
	/**
	 * Link and image URL pairs parsed from the banner response and handed to the slide show.
	 */
	private ArrayList<Map<String, Object>> mSliderDataList;
	// 轮播图部分
	SlideShowView m_SlideShowView;
	// 互动图标
	int[] tubiao = { R.drawable.lijing, R.drawable.yh, R.drawable.guanzhu,
			R.drawable.wansan };
	// 轮播当前页
	int ss = 0;

	/**
	 * Each message shows page ss and advances it. Once ss reaches listImg.size() one message only
	 * resets it to 0. With 3 images, messages show pages 0, 1, 2, then a fourth resets without
	 * moving and a fifth shows 0.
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
	/**
	 * txts and btns are parallel, so the button label at index i belongs to the rule text at index
	 * i.
	 */
	String[] txts = new String[] {
			"连续签到可翻倍获得礼金，如有中断，则重新开始    第一天可获得5礼金",
			"下载app后注册个人帐号，即可获得100礼金",
			"关注一个婚礼统筹师，即可获得100礼金",
			"如上传头像，填写微信号、QQ号等，完善80%的信息，即可获得100礼金" };
	String[] btns = new String[] { "签到", "注册", "关注统筹师", "完善信息" };

	RequestQueue que;

	/**
	 * Banner query with fixed city 0 and group mobile_exchange, sent by getJson2.
	 */
	final String URL = Constant.root_url
			+ "/api/index.php/home/api/homeCarousel?city_id=0&groupname=mobile_exchange&available=1&isasc=orders";
	ProgressDialog press;
	SharedPreferences share;
	String username;
	boolean istrue = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.huodong, container, false);

		mylist = (ListView) view.findViewById(R.id.mylist);
		list = new ArrayList<Lijing>();
		listImg = new ArrayList<ImageView>();
		que = MiJiaUtil.getVolleyQue(getActivity());

		back = (Button) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		getsay = (Button) view.findViewById(R.id.getsay);
		jifenduihuan = (Button) view.findViewById(R.id.jifenduihuan);
		wodejifen = (Button) view.findViewById(R.id.wodejifen);
		getsay.setOnClickListener(this);
		wodejifen.setOnClickListener(this);
		jifenduihuan.setOnClickListener(this);

		// The user id comes from the "birthday" preferences under "useruid". A missing value
		// yields an empty string, which then goes into the request URLs unchanged.
		share = getActivity().getSharedPreferences("birthday",
				Context.MODE_PRIVATE);
		m_SlideShowView = (SlideShowView) view.findViewById(R.id.mypage);
		// The dialog is only shown by the claim and reward responses and dismissed by the
		// task-list response or its error.
		press = new ProgressDialog(getActivity());
		press.setMessage("正在领取");
		press.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Banner and task list are requested independently, so their responses may arrive in
		// either order.
		getJson2();
		getJson();
		return view;
	}

	/**
	 * Reports task taskid as finished (progress=100) together with the current time in seconds. On
	 * retcode 200 it reloads the task list. Any other retcode shows the server's retdesc in a long
	 * toast.
	 */
	private void getJson4(final String taskid) {
		String uid = share.getString("useruid", "");
		username = Login.getYanzheng(getActivity()).split("&")[0];
		// Milliseconds divided by 1000 give whole seconds, e.g. 5250 ms becomes 5.
		Long time = System.currentTimeMillis() / 1000;
		String url4 = Constant.root_url + "/api/index.php/home/api/completetask?uid="
				+ uid
				+ "&taskid="
				+ taskid
				+ "&progress=100&dateline="
				+ time;
		Log.e("0000=================", url4);
		StringRequest stringRequest2 = new StringRequest(url4,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("=================", response);
						// The response can arrive after the fragment is detached, when
						// getActivity() is null and the toast could not be built.
						if (getActivity() == null)
							return;
						JSONObject json;
						try {
							json = new JSONObject(response);
							if (json.getString("retcode").equals("200")) {
								press.show();
								istrue = true;
								// A fresh list is needed because getJson appends rows to the list
								// field instead of clearing it.
								list = new ArrayList<Lijing>();
								getJson();
							} else {
								String data = json.getString("retdesc");
								Toast.makeText(
										getActivity().getApplicationContext(),
										data, Toast.LENGTH_LONG).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(mylist.getContext(), "请检查网络是否连接!", Toast.LENGTH_LONG).show();
					}
				});
		que.add(stringRequest2);
	}

	/**
	 * Claims task taskid through the mytask endpoint, sending uid, username and a seconds
	 * timestamp. On retcode 200 it reloads the list the same way getJson4 does. Other retcodes and
	 * malformed JSON produce no message.
	 */
	private void getJson3(final String taskid) {
		String uid = share.getString("useruid", "");
		username = Login.getYanzheng(getActivity()).split("&")[0];
		Long time = System.currentTimeMillis() / 1000;
		String url3 = Constant.root_url
				+ "/api/index.php/home/api/mytask?uid=" + uid + "&taskid="
				+ taskid + "&username=" + username + "&dateline=" + time;
		StringRequest stringRequest = new StringRequest(url3,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (getActivity() == null)
							return;
						try {
							JSONObject json = new JSONObject(response);
							if (json.getString("retcode").equals("200")) {
								press.show();
								istrue = true;
								list = new ArrayList<Lijing>();
								getJson();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(mylist.getContext(), "请检查网络是否连接!", Toast.LENGTH_LONG).show();
					}
				});
		que.add(stringRequest);
	}

	/**
	 * Parses each entry of the "data" array into a map with link and itemurl. The slide show is
	 * initialised only when at least one entry arrived, so an empty array leaves it unchanged.
	 * Parse failures are only printed, and network errors are ignored.
	 */
	private void getJson2() {
		StringRequest bannerRequest = new StringRequest(URL,
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject object = new JSONObject(arg0);
							JSONArray data = object.getJSONArray("data");
							String[] h5 = new String[data.length()];
							mSliderDataList = new ArrayList<Map<String, Object>>();
							for (int j = 0; j < data.length(); j++) {
								Map<String, Object> mdata = new HashMap<String, Object>();
								JSONObject json = data.getJSONObject(j);
								// 向列表对象中加入数据内容
								mdata.put("link", json.getString("link"));
								mdata.put("itemurl", json.getString("itemurl"));
								mSliderDataList.add(mdata);
							}
							// 图片数据来源
							if (mSliderDataList.size() > 0)
								// 初始化图片
								m_SlideShowView.initSliderData(mSliderDataList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		que.add(bannerRequest);
	}

	/**
	 * Fetches the first page of up to 10 enabled tasks for the stored uid. On retcode 200 it
	 * resizes the three parallel arrays to the response length, appends one Lijing per entry to
	 * list and binds a new adapter. Other retcodes leave the dialog showing.
	 */
	private void getJson() {
		String uid = share.getString("useruid", "");
		String URL2 = Constant.root_url
				+ "/api/index.php/home/api/task?enable=1&pagenum=1&pagesize=10&uid="
				+ uid + "&pagenum=1";
		StringRequest stringRequest = new StringRequest(URL2,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							if (response == null)
								return;
							JSONObject json = new JSONObject(response);
							if (json.getString("retcode").equals("200")) {
								press.dismiss();
								JSONArray array = json.getJSONArray("data");
								h5 = new String[array.length()];
								tasks = new String[array.length()];
								zhuangtai = new String[array.length()];
								for (int i = 0; i < array.length(); i++) {
									JSONObject json1 = array.getJSONObject(i);
									h5[i] = json1.getString("icon");
									String status = json1.getString("status");
									String progress = json1
											.getString("progress");
									String mybtn2 = "";
									tasks[i] = json1.getString("taskid");

									// Status mapping: "-1" → 未领取 (unclaimed), "0" with progress
									// not "100" → 进行中 (in progress), "0" with progress "100" →
									// 领取奖励 (collect reward), "1" → 已完成 (done). Any other status
									// leaves mybtn2 empty and zhuangtai[i] null.
									if (status.equals("-1")) {
										mybtn2 = "未领取";
										zhuangtai[i] = "未领取";
									} else if (status.equals("0")
											&& !progress.equals("100")) {
										mybtn2 = "进行中";
										zhuangtai[i] = "进行中";
									} else if (progress.equals("100")
											&& status.equals("0")) {
										mybtn2 = "领取奖励";
										zhuangtai[i] = "领取奖励";
									} else if (status.equals("1")) {
										mybtn2 = "已完成";
										zhuangtai[i] = "已完成";
									}
									Lijing li = new Lijing(
											null, json1
													.getString("point"), json1
													.getString("des"), json1
													.getString("title"), mybtn2);
									list.add(li);
								}
								// A new adapter is bound on every successful response, wrapping
								// the current list field.
								MyAdapter my = new MyAdapter(list);
								my.notifyDataSetChanged();
								mylist.setAdapter(my);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Dismissing here keeps the dialog from staying up after a failed reload.
						press.dismiss();
					}

				});
		que.add(stringRequest);

	}

	/**
	 * Back finishes the host activity without opening anything. The three header buttons put a
	 * page URL into the "h5" extra for HuoDongH5, and any other id opens HuoDongH5 with no extra.
	 */
	@Override
	public void onClick(View v) {
		Intent to = new Intent();
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			return;
		case R.id.getsay:
			to.putExtra("h5", Constant.root_url + "/member.php?act=mobile&do=exchange");
			break;
		case R.id.jifenduihuan:
			to.putExtra("h5", Constant.root_url + "/article.php?act=mobile&do=detail&id=30");
			break;
		case R.id.wodejifen:
			to.putExtra("h5", Constant.root_url + "/member.php?act=mobile&do=point");
			break;
		default:
			break;
		}
		to.setClass(getActivity(), HuoDongH5.class);
		startActivity(to);
	}

	/**
	 * Adapter over the task rows. Text comes from the Lijing list, while icons and states come
	 * from the fragment's parallel arrays by the same position. getItem returns null, and row ids
	 * equal positions.
	 */
	class MyAdapter extends BaseAdapter {
		List<Lijing> list;

		public MyAdapter(List<Lijing> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			Datas datas = null;
			// Inflated rows cache their child views in a Datas tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				datas = new Datas();
				convertView = LayoutInflater.from(getActivity()
						.getApplicationContext()).inflate(R.layout.huodong1,
						null);
				datas.myimg = (ImageView) convertView.findViewById(R.id.myimg);
				datas.mytxt = (TextView) convertView.findViewById(R.id.mytxt);
				datas.mymoney = (TextView) convertView
						.findViewById(R.id.mymoney);
				datas.mybtn1 = (Button) convertView.findViewById(R.id.mybtn1);
				datas.mybtn2 = (Button) convertView.findViewById(R.id.mybtn2);
				convertView.setTag(datas);

			} else {
				datas = (Datas) convertView.getTag();
			}
			datas.mytxt.setText(list.get(position).getMytxt());
			datas.mymoney.setText(list.get(position).getMymoney() + "礼金");
			datas.mybtn1.setText(list.get(position).getMybtn1());
			// The icon is loaded only when h5 has an entry for this position.
			if (position < h5.length) {
				Picasso.with(getActivity().getApplicationContext())
						.load(h5[position]).into(datas.myimg);
			}
			datas.mybtn2.setText(list.get(position).getMybtn2());
			// mybtn1 routes by its label. 关注统筹师 opens MainTabActivity with guanzhu 9, 完善资料 opens
			// Wodezhushou with huodong true, 上传头像 opens UploadAvastarActivity, and any other label
			// opens HuoDongH5. The host activity is finished after each launch.
			datas.mybtn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent ht = new Intent();
					if (position < h5.length) {
						ht.putExtra("h5", h5[position]);
					}
					Log.e("======kkkkk===", position + "");
					if (list.get(position).getMybtn1().equals("关注统筹师")) {
						ht.putExtra("guanzhu", 9);
						ht.setClass(getActivity(), MainTabActivity.class);
					} else if (list.get(position).getMybtn1().equals("完善资料")) {
						ht.putExtra("huodong", true);
						ht.setClass(getActivity(), Wodezhushou.class);
					} else if (list.get(position).getMybtn1().equals("上传头像")) {
						ht.setClass(getActivity(), UploadAvastarActivity.class);
					} else {
						ht.setClass(getActivity(), HuoDongH5.class);
					}
					startActivity(ht);
					getActivity().finish();
				}
			});
			// Visibility is set on every bind because recycled rows keep the previous state. The
			// button is hidden for unclaimed and done tasks and shown for in-progress and
			// collect-reward ones.
			if (zhuangtai[position].equals("未领取")) {
				datas.mybtn1.setVisibility(View.GONE);
			}
			if (zhuangtai[position].equals("进行中") || zhuangtai[position].equals("领取奖励")) {
				datas.mybtn1.setVisibility(View.VISIBLE);
			}
			if (zhuangtai[position].equals("已完成")) {
				datas.mybtn1.setVisibility(View.GONE);
			}
			// mybtn2 acts in two states only: an unclaimed task is claimed through getJson3, and a
			// collect-reward task is completed through getJson4. Other states do nothing.
			datas.mybtn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (zhuangtai[position].equals("未领取")) {
						getJson3(tasks[position]);
					}
					if (zhuangtai[position].equals("领取奖励")) {
						getJson4(tasks[position]);
					}
				}
			});
			return convertView;
		}

		class Datas {
			ImageView myimg;
			TextView mytxt, mymoney;
			Button mybtn1, mybtn2;
		}
	}

	/**
	 * Pages are the ImageViews from listImg, added to the container on instantiate and removed on
	 * destroy. Tapping a page opens HuoDongH5 with h5 at the same position, so h5 needs at least
	 * as many entries as listImg.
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
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listImg.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(listImg.get(position));
			listImg.get(position).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent ht = new Intent();
					ht.putExtra("h5", h5[position]);
					ht.setClass(getActivity(), HuoDongH5.class);
					startActivity(ht);

				}
			});
			return listImg.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's view is also its key object, so identity comparison is enough.
			return view == object;
		}

	}

}
