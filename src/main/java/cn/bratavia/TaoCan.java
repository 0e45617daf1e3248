/*
 * Shows a paged list of package products fetched as JSON through Volley, above a carousel fed by a
 * second endpoint, with a popularity tab, a price tab and a popup of six tag categories. onClick
 * sets urlType and gcatid, resets curPage and clears the shared list when the query changes, then
 * calls getJson. getJson builds the request URL from urlType and curPage, appends each returned
 * item to list and hands a copy to mMyAdapter. Pull-to-refresh and load-more wait on timers, then
 * post to handler2; load-more calls getJson again, so the next page is appended. isLoading stops
 * getJson from overlapping its own requests.
 */
package cn.bratavia;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.util.Constant;
import com.util.MiJiaUtil;
import com.view.SlideShowView;
import com.zidingyi.XListView;
import com.zidingyi.XListView.IXListViewListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

@SuppressLint("HandlerLeak")
public class TaoCan extends Fragment implements OnClickListener,IXListViewListener{

	/**
	 * Pull-to-refresh list whose listener is this fragment, through onRefresh and onLoadMore.
	 */
	XListView wodelist;
	/**
	 * Filled by getJson with the thumbnails of the latest page only. The accumulated rows live in
	 * list.
	 */
	String[] imgUrl;
	String[] imgUrl2;
	RequestQueue que;
	/**
	 * Every page fetched for the current query, in order. Each row is a map with the keys imgUrl
	 * and pkgid. The adapter holds a copy, so changes here show only after setListItem.
	 */
	ArrayList<HashMap<String, Object>> list;
	ArrayList<HashMap<String, Object>> list1;
	MyAdapter mMyAdapter;
	MyAdapter amMyAdapter;
	ProgressDialog press;
	/**轮播广告**/
	SlideShowView m_SlideShowView;
	private ArrayList<Map<String, Object>> mSliderDataList;	
	
	/**
	 * Index of the next carousel page for handler.
	 */
	int ss=0;
	/**
	 * Starts at 1, so the first press of the price tab takes the odd branch.
	 */
	int pricePresses=1;
	String[] h5;
	ViewPager myviewpage;
	ImageView img1,img2,img3;
	List<ImageView>listImg;
	ImageView[] yuans;
	String[] pkgids;
	String[] pkgidlate;
	Integer [] price;
	String[] imgPaixu;
	Button paixu,renqi,diytaocan,tanchu,back;
	ImageView taocan;
	ImageView tc1,tc2,tc3,tc4,tc5,tc6;
	PopupWindow pop;
	View view;
	TextView t1,t2,t3,t4,t5,t6;
	/**
	 * Raw text of the last category chosen in the popup. Until one is chosen it is empty, so price
	 * and popularity queries send an empty tags value.
	 */
	String gcatid="";
	TextView xian;
	TranslateAnimation move;
	int widthWindow;
	int heightWindow;
	/**
	 * A quarter of the screen width. The indicator xian sits at 0, 1 or 2 times this value for the
	 * popularity, price and popup tabs.
	 */
	int moveaway;
	/**
	 * getJson rebuilds url for every urlType except 9, so this initial value is never sent as
	 * written.
	 */
	String url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagenum=1&pagesize=10&onshelf=1";
	String url2=Constant.root_url+"/api/index.php/home/api/homeCarousel?city_id=0&groupname=mobile_package&available=1&isasc=orders";
	/**
	 * Next page to request. It returns to 1 on a new query and advances only after a retcode of
	 * 200.
	 */
	int curPage=1;
	int urlType=0;
	// 轮播翻页
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("sss", ""+imgUrl);
			// ss counts from 0 to imgUrl2.length - 1, showing one page per message. The message
			// after the last page only resets ss, so that tick shows no change: with 3 images the
			// pages go 0, 1, 2, then a reset tick, then 0 again. imgUrl2 is set only by getJson2,
			// so a message must not arrive before it succeeds.
			if(ss<imgUrl2.length){
				myviewpage.setCurrentItem(ss);
				ss++;
			}else{
				ss=0;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This local view shadows the field view, which xiala sets to the popup content.
		View view = inflater.inflate(R.layout.taocan, container,false);
		que = MiJiaUtil.getVolleyQue(getActivity());
		wodelist = (XListView) view.findViewById(R.id.wodelist);
		m_SlideShowView = (SlideShowView) view.findViewById(R.id.myviewpage);
		tanchu=(Button) view.findViewById(R.id.tanchu);
		diytaocan=(Button) view.findViewById(R.id.diytaocan);
		paixu=(Button) view.findViewById(R.id.paixu);
		renqi=(Button) view.findViewById(R.id.renqi);
		xian=(TextView) view.findViewById(R.id.xian);
		widthWindow=getActivity().getWindowManager().getDefaultDisplay().getWidth();
		moveaway=widthWindow/4;
		xian.setWidth(moveaway);
		listImg=new ArrayList<ImageView>();
		diytaocan.setOnClickListener(this);
		tanchu.setOnClickListener(this);
		// The dialog is dismissed by getJson's success and error listeners.
		press = new ProgressDialog(getActivity());
		press.setMessage("正在刷新...");
		press.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		press.show();
		// A search URL from the launching intent replaces the default query. Type 9 makes getJson
		// send it with only its page number moved on.
		String searchurl=getActivity().getIntent().getStringExtra("searchurl");
		if(searchurl!=null){
			url=searchurl;
			urlType=9;
		}
		list=new ArrayList<HashMap<String,Object>>();
		// The array arguments are null at this point, and the constructor keeps only the list.
		mMyAdapter=new MyAdapter(list,imgUrl,pkgids);
		amMyAdapter=new MyAdapter(list1,imgUrl, pkgids);
		wodelist.setAdapter(mMyAdapter);
		// 设置listView可以上拉
		wodelist.setPullLoadEnable(true);
		// 设置listView可以下拉
		wodelist.setPullRefreshEnable(true);

		// 实现他的接口
		wodelist.setXListViewListener(this);
		// The two requests run in parallel, and their responses may arrive in either order.
		getJson();
		getJson2();
		paixu.setOnClickListener(this);
		renqi.setOnClickListener(this);
		// Builds the popup once; the popup tab in onClick needs pop to exist.
		xiala();
		return view;
	}
	private void xiala() {
		view   = LayoutInflater.from(getActivity()).inflate(R.layout.xiala, null);
		pop=new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Without a background, setOutsideTouchable does not dismiss the popup on older platform
		// versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		t1=(TextView) view.findViewById(R.id.t1);
		t2=(TextView) view.findViewById(R.id.t2);
		t3=(TextView) view.findViewById(R.id.t3);
		t4=(TextView) view.findViewById(R.id.t4);
		t5=(TextView) view.findViewById(R.id.t5);
		t6=(TextView) view.findViewById(R.id.t6);
		t1.setOnClickListener(this);
		t2.setOnClickListener(this);
		t3.setOnClickListener(this);
		t4.setOnClickListener(this);
		t5.setOnClickListener(this);
		t6.setOnClickListener(this);
		// tc1 to tc6 mark the chosen category. Each t handler in onClick shows its own mark and
		// hides the others.
		tc1=(ImageView) view.findViewById(R.id.taocan_xuanzhong1);
		tc2=(ImageView) view.findViewById(R.id.taocan_xuanzhong2);
		tc3=(ImageView) view.findViewById(R.id.taocan_xuanzhong3);
		tc4=(ImageView) view.findViewById(R.id.taocan_xuanzhong4);
		tc5=(ImageView) view.findViewById(R.id.taocan_xuanzhong5);
		tc6=(ImageView) view.findViewById(R.id.taocan_xuanzhong6);
		tc1.setOnClickListener(this);
		tc2.setOnClickListener(this);
		tc3.setOnClickListener(this);
		tc4.setOnClickListener(this);
		tc5.setOnClickListener(this);
		tc6.setOnClickListener(this);
		
	}
	private void getJson() {
		// Only one product request runs at a time. A new query (curPage back at 1) cancels the
		// request in flight; any other call made while isLoading is true is dropped, and the URL
		// is not rebuilt. The flag is cleared in the success listener, in its catch block and in
		// the error listener.
		if (isLoading && curPage == 1) {
			que.cancelAll(this);
			isLoading = false;
		}
		if (!isLoading) {
			isLoading=true;
			// Replaced in cases 1 to 8. Cases 0 and 9 do not use it.
			String tag="婚宴酒店";
			// urlType picks the query. 0 is the default list. 1 to 6 are the tag categories chosen
			// in the popup. 7 sorts by price and 8 by page views, both filtered by gcatid. 9 uses
			// the search URL from the intent with its pagenum set to curPage. Every case except 9
			// overwrites the url that onClick set just before this call.
			switch (urlType) {
			case 0:
				url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&pagenum="+curPage;
				break;
			case 1:
				tag="婚宴酒店";
				try {
					 // Percent-encodes the tag as UTF-8 bytes for the query string. Every Java
					 // platform must support UTF-8, so the catch is not expected to run.
					 tag=URLEncoder.encode(tag,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&pagenum="+curPage+"&tags="+tag;
				System.out.println("上的还是决定将阿斗"+tag+imgUrl+url);
				break;
			case 2:
				tag="婚庆服务";
				try {
					 tag=URLEncoder.encode(tag,"UTF-8");				
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&pagenum="+curPage+"&tags="+tag;
				break;
			case 3:
				tag="婚纱摄影";
				try {
					 tag=URLEncoder.encode(tag,"UTF-8");				
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&pagenum="+curPage+"&tags="+tag;
				break;
			case 4:
				tag="四大金刚";
				try {
					 tag=URLEncoder.encode(tag,"UTF-8");				
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&pagenum="+curPage+"&tags="+tag;
				break;
			case 5:
				tag="婚纱礼服";
				try {
					 tag=URLEncoder.encode(tag,"UTF-8");				
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&pagenum="+curPage+"&tags="+tag;
				break;
			case 6:
				tag="婚庆用品";
				try {
					 tag=URLEncoder.encode(tag,"UTF-8");				
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&pagenum="+curPage+"&tags="+tag;
				break;
			case 7:
				try {
					// An empty gcatid encodes to an empty string, which gives tags= with no value.
					tag=URLEncoder.encode(gcatid,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Keeps the price order that the price tab put in url (price or priceasc).
				url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc="+(url.contains("isdesc=priceasc")?"priceasc":"price")+"&pagesize=10&onshelf=1&tags="+tag+"&pagenum="+curPage;
				break;
			case 8:
				try {
					tag=URLEncoder.encode(gcatid,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=pageview&pagesize=10&onshelf=1&tags="+tag+"&pagenum="+curPage;
			// Case 8 continues into case 9, whose pagenum is already curPage, so the URL built in
			// case 8 is the one sent.
			case 9:
				// Example: with curPage 3, "...&pagenum=1&..." becomes "...&pagenum=3&...". A URL
				// without pagenum is sent unchanged.
				url=url.replaceFirst("pagenum=\\d+", "pagenum="+curPage);
				break;
			}
			StringRequest stringRequest=new StringRequest(url, new 	Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				// Dismissed on every response, whatever retcode it carries.
				press.dismiss();
				if(arg0!=null){
					try {
						JSONObject js=new JSONObject(arg0);
						String retcode = js.getString("retcode");
						if(retcode.equals("200")){
							// Advanced before the rows are parsed. A later parse failure therefore
							// still skips this page on the next load.
							curPage++;
							JSONArray array = js.getJSONArray("data");
							// These arrays are sized to this page and replaced on each response;
							// only list keeps the earlier pages.
							imgUrl=new String[array.length()];
							price=new Integer[array.length()];
							imgPaixu=new String[array.length()];
							pkgidlate=new String[array.length()];
							pkgids=new String[array.length()];
							for (int i = 0; i < array.length(); i++) {
								JSONObject ob = array.optJSONObject(i);
								imgUrl[i]=ob.getString("thumb");
								String jiage=ob.getString("price");
								// A price that is not an integer, such as "99.5", throws
								// NumberFormatException. The catch below then handles it after the
								// earlier rows of this page are already in list.
								price[i]=Integer.parseInt(jiage);
								pkgids[i]=ob.getString("pkgid");
								HashMap<String, Object> ha=new HashMap<String, Object>();
								ha.put("imgUrl", ob.getString("thumb"));
								ha.put("pkgid", ob.getString("pkgid"));
								list.add(ha);
							}
							// Hands over a clone, so a later list.clear() does not empty the
							// adapter until setListItem is called again.
							if(list.size()>0){
								mMyAdapter.setListItem(list);
							}
							
						}else if(retcode.equals("500")){
							
						}
					} catch (Exception e) {
						// Reached for JSON errors and price parse errors. The flag is cleared
						// again after the try block.
						isLoading=false;
						press.dismiss();
						 Toast.makeText(getActivity().getApplicationContext(), getString(R.string.taocan_check_network), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
				// Also reached after the catch, so the flag is cleared on every path through the
				// success listener.
				isLoading=false;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// curPage is unchanged here, so the next load-more asks for the same page again.
				isLoading=false;
				press.dismiss();
			}
		});
		// The tag lets cancelAll(this) in getJson drop this request. getJson2's request has no tag
		// and is not cancelled.
		stringRequest.setTag(this);
		que.add(stringRequest);
	}
	}

	/**
	 * Fetches the carousel entries once and passes each entry's link and itemurl to
	 * m_SlideShowView. Failures are ignored.
	 */
	private void getJson2() {
		StringRequest str=new StringRequest(url2, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject json=new JSONObject(arg0);
					String retCode =  json.getString("retcode");
					if(retCode.equals("200")){
						JSONArray array=json.getJSONArray("data");
						h5=new String[array.length()];
						imgUrl2 = new String[array.length()];
						mSliderDataList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < array.length(); i++ ) {
							JSONObject object=array.getJSONObject(i);
							Map<String, Object> mdata = new HashMap<String, Object>();
							mdata.put("link", object.getString("link"));
							mdata.put("itemurl", object.getString("itemurl"));
							mSliderDataList.add(mdata);
						}
						// An empty data array leaves the slider without data.
						if (mSliderDataList.size()>0) {
							m_SlideShowView.initSliderData(mSliderDataList);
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
		que.add(str);
		
	}
	/**
	 * Pages over a fixed list of ImageViews. Tapping a page opens HuoDongH5 with the h5 entry at
	 * the same index, so h5 needs at least as many entries as listImg.
	 */
	class MyPageAdapter extends PagerAdapter{
		List<ImageView> listImg;
		public MyPageAdapter(List<ImageView> listImg){
			this.listImg=listImg;
		}

		@Override
		public int getCount() {
			return  listImg.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added for this position.
			container.removeView(listImg.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(listImg.get(position));
			listImg.get(position).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent ht=new Intent();
					ht.putExtra("h5", h5[position]);
					ht.setClass(getActivity(), HuoDongH5.class);
					startActivity(ht);
				}
			});
			return listImg.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so identity is the match.
			return arg0 == arg1;
		}
		 @Override  
		    public int getItemPosition(Object object) {  
		        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a changed
		        // listImg shows at once.
		        return POSITION_NONE;  
		    }  
		
	}
	
	class MyAdapter extends BaseAdapter{
		String [] paixu;
		List<HashMap<String, Object>> listItems;
		String[] taocanid;
		/**
		 * Only the list is kept. The two array arguments are not stored, so paixu and taocanid
		 * stay null.
		 */
		public MyAdapter(List<HashMap<String, Object>> list,String[] paixu,String[]taocanid){
			this.listItems=list;
		}
		public void setListItem(ArrayList<HashMap<String, Object>> listItem){
			// The clone is shallow: the row maps are shared with list, but adding or clearing rows
			// in list does not reach the adapter.
			this.listItems=(ArrayList<HashMap<String, Object>>) listItem.clone();
			this.notifyDataSetChanged();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Datas datas;
			// A recycled row reuses the views cached in its Datas tag instead of inflating and
			// looking them up again.
			if(convertView==null){
				datas=new Datas();
				convertView=LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.taocan1, null);
				datas.myimg2=(ImageView) convertView.findViewById(R.id.myimg2);
				datas.mylayout=(FrameLayout) convertView.findViewById(R.id.mylayout);
				convertView.setTag(datas);
		}else{
			datas=(Datas) convertView.getTag();
		}
		// Picasso drops an earlier pending load into the same recycled ImageView, so the image for
		// an old position does not land in a reused row.
		Picasso.with(getActivity().getApplicationContext()).load((String) listItems.get(position).get("imgUrl")).into(datas.myimg2);
		datas.myimg2.setTag(position);
		// A new listener is attached on each bind. It captures the current position and reads
		// listItems when tapped.
		datas.myimg2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent to=new Intent();
				to.setClass(getActivity(), TaoCanXiangQing.class);
				to.putExtra("taocanid", (String) listItems.get(position).get("pkgid"));
				startActivity(to);
			}
		});
		return convertView;
		}
		class Datas{
			ImageView myimg2;
			FrameLayout mylayout;
		}
	}

	/**
	 * The popularity, price and popup tabs share num, the indicator slot they left. Each tab
	 * animates xian from that slot to its own. Example: with a 1080 px screen, moveaway is 270,
	 * and going from price (1) to popup (2) slides from x 270 to 540.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.renqi:
			switch (num) {
			case 0:
				move=new TranslateAnimation(0, 0, 0, 0);
				break;
			case 1:
				move=new TranslateAnimation(moveaway, 0, 0, 0);
				break;
			case 2:
				move=new TranslateAnimation(moveaway*2, 0, 0, 0);
				break;
			}
			// Recorded after the animation is built, so the next tab press starts from this slot.
			num=0;
			move.setDuration(500);
			// A TranslateAnimation does not move the view's layout, so fillAfter keeps the
			// indicator drawn at its end position.
			move.setFillAfter(true);
			xian.startAnimation(move);
			press.show();
			// Only a switch from another query resets the page. Pressing popularity again keeps
			// curPage and the rows, so the next page is fetched and appended.
			if(urlType!=8){
				curPage=1;
				if(list.size()>0){
					list.clear();
					mMyAdapter.setListItem(list);
				}
			}	
			urlType=8;
			// getJson's case 8 overwrites this URL and encodes gcatid before sending.
			url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=pageview&pagesize=10&onshelf=1&tags="+gcatid+"&pagenum="+curPage;
			getJson();						
			break;
		case R.id.paixu:
			switch (num) {
			case 0:
				move=new TranslateAnimation(0, moveaway, 0, 0);
				break;
			case 1:
				move=new TranslateAnimation(moveaway, moveaway, 0, 0);
				break;
			case 2:
				move=new TranslateAnimation(moveaway*2, moveaway, 0, 0);
				break;
			}
			num=1;
			move.setDuration(500);
			move.setFillAfter(true);
			xian.startAnimation(move);
			press.show();
			// Each press flips the price order, so the list always restarts at page 1.
			curPage=1;
			if(list.size()>0){
				list.clear();
				mMyAdapter.setListItem(list);
			}
			urlType=7;
			// pricePresses flips between odd and even on each press. Odd builds isdesc=price and even
			// builds isdesc=priceasc. getJson's case 7 rebuilds this URL in the same order.
			if (pricePresses%2!=0) {
				mMyAdapter.setListItem(list);
				url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=price&pagesize=10&onshelf=1&tags="+gcatid+"&pagenum="+curPage;
				System.out.println("价格升序"+url+list);
			}else{
				url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=priceasc&pagesize=10&onshelf=1&tags="+gcatid+"&pagenum="+curPage;
				System.out.println("价格降序"+url+list);
			}
			// With curPage at 1, getJson cancels any product request in flight before sending this
			// one.
			getJson();
			pricePresses++;	
			System.out.println("马上反应一点啊"+pricePresses);
			break;
		case R.id.tanchu:
			switch (num) {
			case 0:
				move=new TranslateAnimation(0, moveaway*2, 0, 0);
				break;
			case 1:
				move=new TranslateAnimation(moveaway, moveaway*2, 0, 0);
				break;
			case 2:
				move=new TranslateAnimation(moveaway*2, moveaway*2, 0, 0);
				break;
			}
			num=2;
			move.setDuration(500);
			move.setFillAfter(true);
			xian.startAnimation(move);
			// Toggles the popup: a second press closes the popup that the first one opened below
			// xian.
			if(pop.isShowing()&&pop!=null){
				pop.dismiss();
			}else{
				pop.showAsDropDown(xian);
			}
			break;
		case R.id.diytaocan:
			Intent ht=new Intent();
			// Opens a fixed category page in Allh5. No list state changes.
			ht.putExtra("h5", Constant.root_url+"/item.php?act=mobile&do=category");
			ht.setClass(getActivity(), Allh5.class);
			startActivity(ht);
			break;
		case R.id.t1:
			// A second tap on the chosen category only hides its mark. It still reloads, and
			// because urlType is unchanged, curPage is kept and the next page is appended.
			if (tc1.getVisibility()==View.GONE) {
				tc1.setVisibility(View.VISIBLE);
				tc2.setVisibility(View.GONE);
				tc3.setVisibility(View.GONE);
				tc4.setVisibility(View.GONE);
				tc5.setVisibility(View.GONE);
				tc5.setVisibility(View.GONE);
				tc6.setVisibility(View.GONE);
			}else {
				tc1.setVisibility(View.GONE);
			}	
			press.show();
			if(urlType!=1){
				curPage=1;
				if(list.size()>0){
					list.clear();
					mMyAdapter.setListItem(list);
				}
			}
			urlType=1;
			// getJson's case 1 rebuilds this with the tag percent-encoded.
			url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&tags=婚宴酒店&pagenum="+curPage;
			// Stored raw. The price and popularity cases in getJson encode it.
			gcatid="婚宴酒店";
			getJson();
			pop.dismiss();
			break;
		case R.id.t2:
			if (tc2.getVisibility()==View.GONE) {
				tc2.setVisibility(View.VISIBLE);
				tc1.setVisibility(View.GONE);
				tc3.setVisibility(View.GONE);
				tc4.setVisibility(View.GONE);
				tc5.setVisibility(View.GONE);
				tc5.setVisibility(View.GONE);
				tc6.setVisibility(View.GONE);
			}else {
				tc2.setVisibility(View.GONE);
			}			
			// As with t1, curPage resets only when switching from another urlType.
			if(urlType!=2){
				curPage=1;
			if(list.size()>0){
				list.clear();
				mMyAdapter.setListItem(list);
			}
			}
			urlType=2;
			press.show();
			url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&tags=婚庆服务&pagenum="+curPage;
			gcatid="婚庆服务";
			getJson();
			pop.dismiss();
			break;
		case R.id.t3:
			if (tc3.getVisibility()==View.GONE) {
				tc3.setVisibility(View.VISIBLE);
				tc1.setVisibility(View.GONE);
				tc2.setVisibility(View.GONE);
				tc4.setVisibility(View.GONE);
				tc5.setVisibility(View.GONE);
				tc5.setVisibility(View.GONE);
				tc6.setVisibility(View.GONE);
			}else {
				tc3.setVisibility(View.GONE);
			}
			if(urlType!=3){
				curPage=1;
			if(list.size()>0){
				list.clear();
				mMyAdapter.setListItem(list);
			}
			}	
			urlType=3;
			press.show();
			url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&tags=婚纱摄影&pagenum="+curPage;
			gcatid="婚纱摄影";
			getJson();
			pop.dismiss();
			break;
		case R.id.t4:
			if (tc4.getVisibility()==View.GONE) {
				tc4.setVisibility(View.VISIBLE);
				tc1.setVisibility(View.GONE);
				tc2.setVisibility(View.GONE);
				tc3.setVisibility(View.GONE);
				tc5.setVisibility(View.GONE);
				tc5.setVisibility(View.GONE);
				tc6.setVisibility(View.GONE);
			}else {
				tc4.setVisibility(View.GONE);
			}
			if(urlType!=4){
				curPage=1;
			if(list.size()>0){
				list.clear();
				mMyAdapter.setListItem(list);
			}
			}	
			urlType=4;
			press.show();
			url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&tags=四大金刚&pagenum="+curPage;
			gcatid="四大金刚";
			getJson();
			pop.dismiss();
			break;
		case R.id.t5:
			// Same toggle as t1, for the fifth mark.
			if (tc5.getVisibility()==View.GONE) {
				tc5.setVisibility(View.VISIBLE);
				tc1.setVisibility(View.GONE);
				tc2.setVisibility(View.GONE);
				tc3.setVisibility(View.GONE);
				tc4.setVisibility(View.GONE);
				tc6.setVisibility(View.GONE);
			}else {
				tc5.setVisibility(View.GONE);
			}
			if(urlType!=5){
				curPage=1;
			if(list.size()>0){
				list.clear();
				mMyAdapter.setListItem(list);
			}
			}	
			urlType=5;
			press.show();
			url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&tags=婚纱礼服&pagenum="+curPage;
			gcatid="婚纱礼服";
			getJson();
			pop.dismiss();
			break;
		case R.id.t6:
			if (tc6.getVisibility()==View.GONE) {
				tc6.setVisibility(View.VISIBLE);
				tc1.setVisibility(View.GONE);
				tc2.setVisibility(View.GONE);
				tc3.setVisibility(View.GONE);
				tc4.setVisibility(View.GONE);
				tc5.setVisibility(View.GONE);
				tc5.setVisibility(View.GONE);
			}else {
				tc6.setVisibility(View.GONE);
			}
			if(urlType!=6){
				curPage=1;
			if(list.size()>0){
				list.clear();
				mMyAdapter.setListItem(list);
			}
			}	
			urlType=6;
			press.show();
			url=Constant.root_url+"/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&tags=婚庆用品&pagenum="+curPage;
			gcatid="婚庆用品";
			getJson();
			pop.dismiss();
			break;
		}
	}
	/**
	 * Indicator slot: 0 popularity, 1 price, 2 popup tab. It starts at 0, matching where xian is
	 * first drawn.
	 */
	int num=0;

	@Override
	public void onRefresh() {
		// Refresh only waits 800 ms, stamps the refresh time and stops the header animation. It
		// does not request data again.
		Timer timer2 = new Timer();
		TimerTask timerTask2 = new TimerTask() {
			@Override
			public void run() {
				handler2.sendEmptyMessage(1);
				// Cancelling after the one-shot task ends this timer's thread. Each call creates a
				// new Timer.
				timer2.cancel();
			}
			
		};
		timer2.schedule(timerTask2, 800);
	}

	@Override
	public void onLoadMore() {
		Timer timer3 = new Timer();
		TimerTask timerTask3 = new TimerTask() {
			@Override
			public void run() {
				handler2.sendEmptyMessage(2);
				timer3.cancel();
			}
		};
		// The load itself starts when handler2 receives message 2.
		timer3.schedule(timerTask3, 800);
	}
	Handler handler2=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// TimerTask runs on the timer's thread. This handler is bound to the thread that
			// created the fragment, where the list views can be touched.
			switch (msg.what) {
			case 1:
				wodelist.setRefreshTime(new Date().toLocaleString());
				wodelist.stopRefresh();
				break;
			case 2:
				// If a request is still in flight and curPage is above 1, getJson drops this call
				// and no page is added.
				wodelist.stopLoadMore();
				// Load-more requests the next curPage for the active urlType, and the rows are
				// appended to the list.
				getJson();	
				break;
			}
		}
	};
	/**
	 * Read and written from onClick, from handler2 and from the Volley listeners, which Volley
	 * delivers on the main thread.
	 */
	boolean isLoading = false; 
}
