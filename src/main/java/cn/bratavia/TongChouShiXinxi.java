/*
 * Shows one planner's profile, chosen by the "sid" intent extra. onCreate wires the views and then
 * sends three Volley GET requests, whose URLs getDatas builds from sid and the stored user uid;
 * their responses fill the photo pager, the detail fields with the star rating, and up to three
 * review rows. The detail response also stores name, tel, uid and followstatus, which the call
 * dialog, the booking request (getJson4) and the follow and unfollow requests (getJson5, getJson6)
 * read later. Follow state is the string followstatus, "0" or "1", and it changes only when the
 * server answers retcode 200.
 */
package cn.bratavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.common.ShareActivity;
import com.example.umengdemo.utils.UmengShareUtils;
import com.javabean.TongChouShiXinxiBean;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.utils.Log;
import com.util.Constant;
import com.util.MiJiaUtil;
import com.zidingyi.CircleTransform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every button. It dispatches on the view id, so each new button must be
 * registered with setOnClickListener and given a case in the switch.
 */
public class TongChouShiXinxi extends Activity implements OnClickListener{
	Button back,diyi,share,phone1,name,phone2,imgguanzhu;
	ImageView dayuan,xing1,xing2,xing3,xing4,xing5;
	TextView fengge,sex,zhili,xingge,nameTitle1,nameTitle2,nameTitle3,jianjie1,jianjie2,jianjie3;
	/**
	 * url, url2 and url3 are rebuilt by each getDatas call. tel, uid and tongname stay null until
	 * the detail response arrives.
	 */
	String url,url2,url3,tel,sid,dom,realname,uid,tongname,userid,avgsort;
	/**
	 * Holds "0" or "1". The detail response sets it, and only a 200 answer to a follow or unfollow
	 * request flips it. onClick uses it to choose between getJson5 and getJson6.
	 */
	String followstatus="0";//为关注状态
	ViewPager mypage;
	List<ImageView> listImg;
	List<TongChouShiXinxiBean> list;
	RequestQueue que;
	SharedPreferences sharedPreferences;
	ListView xlist;
	
	ImageView touxiang1,touxiang2,touxiang3;
	
	TextView[] nameTitles;
	TextView[] jianjies;
	ImageView[] touxiangs;
	/**
	 * getDatas fills this with the five star views in order, so that getJson2 can light the first
	 * N stars by index.
	 */
	ImageView[] xings;
	/**
	 * The login string is read once in onCreate. The follow icon and follow clicks use the state
	 * as it was when the activity was created.
	 */
	String info="";
	LinearLayout llPingJiaList;
	private Dialog mydiao1,mydiao2;
	private UmengShareUtils umengShareUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongchoushixinxi);
		back = (Button) findViewById(R.id.back);
		diyi=(Button) findViewById(R.id.diyi);
		share=(Button) findViewById(R.id.share);
		phone1=(Button) findViewById(R.id.phone1);
		phone2=(Button) findViewById(R.id.phone2);
		phone2.setOnClickListener(this);
		name=(Button) findViewById(R.id.name);
		xing1=(ImageView) findViewById(R.id.xing1);
		xing2=(ImageView) findViewById(R.id.xing2);
		xing3=(ImageView) findViewById(R.id.xing3);
		xing4=(ImageView) findViewById(R.id.xing4);
		xing5=(ImageView) findViewById(R.id.xing5);
		imgguanzhu=(Button) findViewById(R.id.imgguanzhu);
		imgguanzhu.setOnClickListener(this);
		dayuan=(ImageView) findViewById(R.id.dayuan);
		fengge=(TextView) findViewById(R.id.fengge);
		sex=(TextView) findViewById(R.id.sex);
		zhili=(TextView) findViewById(R.id.zhili);
		xingge=(TextView) findViewById(R.id.xingge);
		mypage=(ViewPager) findViewById(R.id.mypage);
		llPingJiaList = (LinearLayout) findViewById(R.id.llPingJiaList);
		
		listImg=new ArrayList<ImageView>();
		// Taken from the launching intent. Every URL built in getDatas and the share link depend
		// on it.
		sid=getIntent().getStringExtra("sid").trim();
		//缓存登陆后 的一些数据
		sharedPreferences=getSharedPreferences("birthday", MODE_PRIVATE);
		dom=sharedPreferences.getString("dom", "");
		realname=sharedPreferences.getString("realname", "");
		//用户登录后的uid
		userid=sharedPreferences.getString("useruid", "");
		//创建请求队列
		que=MiJiaUtil.getVolleyQue(this);
		phone1.setOnClickListener(this);
		back.setOnClickListener(this);
		diyi.setOnClickListener(this);
		share.setOnClickListener(this);
		list=new ArrayList<TongChouShiXinxiBean>();
		// An empty result is treated as not logged in by getJson2 and onClick.
		info=Login.getYanzheng(this);
		// getJson must run before getJson2, because getJson2 does not call getDatas itself and
		// relies on url2 and xings already being set.
		getJson();
		getJson2();
		getJson3();
		
		// The dialog is built while tel is still null. onClick resets the message from tel just
		// before showing it, once the detail response may have filled it in.
		mydiao1=new AlertDialog.Builder(this)
				.setTitle("是否电话联系该统筹师")
					.setMessage(tel)
						.setNegativeButton("确定", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// ACTION_CALL dials right away rather than opening the dialer,
									// so the activity needs call permission.
									Intent to2=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));
									startActivity(to2);
								}
							}).setNeutralButton("取消", 
									new DialogInterface.OnClickListener() { 
										  public void onClick(DialogInterface dialog, int which) { 
						                    Toast.makeText(getApplicationContext(), "您已取消拨打电话", Toast.LENGTH_LONG).show(); 
												}
										}).create();
		
		mydiao2=new AlertDialog.Builder(this) 
				.setTitle("是否立即预约").setMessage(tel) 
					.setNegativeButton("确定", 
							new DialogInterface.OnClickListener() { 
					   public void onClick(DialogInterface dialog, int which) { 
						  // Confirming the booking dialog sends the booking request.
						  getJson4();
            } 
        		}).setNeutralButton("取消", new DialogInterface.OnClickListener() { 
        			public void onClick(DialogInterface dialog, int which) { 
                       Toast.makeText(getApplicationContext(), "您已取消立即预约", Toast.LENGTH_LONG).show(); 
              		} 
            }).create();
	}

	private void getJson4() {
		// Refreshes sid and the URLs before the booking URL is built.
		getDatas();
		String xinxi=Login.getYanzheng(getApplicationContext());
		if(xinxi!=null&&!xinxi.equals("")){
			// The first '&'-separated part of the login string is sent as the phone parameter.
			String[] xinxis=xinxi.split("&");
			Date date=new Date();
			// A 14-digit local timestamp is sent as create_time.
			SimpleDateFormat dateFormat =new SimpleDateFormat("yyyyMMddHHmmss");
			String time=dateFormat.format(date);
			// Free-text values are passed through Uri.encode so spaces and non-ASCII names survive
			// in the query string. sid, uid and time are appended as they are.
			String url4=Constant.root_url+"/api/index.php/home/api/sendyuyue?sid="+sid+"&name="+Uri.encode(realname)+"&phone="+Uri.encode(xinxis[0])+
					"&dom="+Uri.encode(dom)+"&create_time="+time+"&butlerid="+uid+"&butlername="+Uri.encode(tongname)+"&butlerphone="+Uri.encode(tel);
			Log.e("00000000000", url4);
			Log.e("ischenggong", "统筹师"+sid+"请求用户名"+realname+"请求用户手机号"+xinxis[0]+"请求用户的婚期"+dom
					+"时间戳"+time+"当前统筹师的用户uid"+uid+"当前统筹师的用户名"+tongname+"当前统筹师号码"+tel);
			StringRequest str4=new StringRequest(url4, new Listener<String>() {
				
				@Override
				public void onResponse(String arg0) {
					Log.e("==--===---", arg0);
					try {
						JSONObject jsobject=new JSONObject(arg0);
						// Only retcodes 300, 200 and 100 give feedback. Any other code, or a body
						// without retcode (a JSONException), shows nothing.
						if(jsobject.getString("retcode").equals("300")){
							Toast.makeText(getApplicationContext(), "预约失败", Toast.LENGTH_LONG).show();
						}else if(jsobject.getString("retcode").equals("200")){
							Toast.makeText(getApplicationContext(), "预约成功", Toast.LENGTH_LONG).show();
						}else if(jsobject.getString("retcode").equals("100")){
							Toast.makeText(getApplicationContext(), "您已预约过", Toast.LENGTH_LONG).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			},  new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError arg0) {
	               // A network or HTTP error is reported the same way as retcode 300.
	               Toast.makeText(getApplicationContext(), "预约失败", Toast.LENGTH_LONG).show();
	            }
	        });
			que.add(str4);
		}else{
			Intent to=new Intent();
			to.putExtra("param", "TongChouShiXinxi");
			to.setClass(this, Login.class);
			startActivity(to);
		}
	}

	private void getJson3() {
		// Builds url3, which asks for page 1 with pagesize 3, so at most three reviews are
		// appended.
		getDatas();
		StringRequest str3=new StringRequest(url3, new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					if(arg0!=null){
						JSONObject jsonObject=new JSONObject(arg0);
						if(jsonObject.getString("retcode").equals("200")){
							JSONArray array=jsonObject.getJSONArray("data");
							for(int i=0;i<array.length();i++){
								JSONObject ob=array.getJSONObject(i);
								//每条评价填入一个评价条目布局并加入列表
								String realname=ob.getString("realname");
								Log.e("00000000000", realname);
								String mface=ob.getString("mface");
								String content=ob.getString("content");
								// These values are read but never stored. getString throws if a
								// key is missing, which ends the loop and leaves the rows already
								// added in place.
								ob.getString("rid");
								ob.getString("uid");
								// The row is inflated with no parent and then added to
								// llPingJiaList. Each review gets its own row view, with no
								// recycling.
								View v=LayoutInflater.from(TongChouShiXinxi.this).inflate(R.layout.tongcoushi_pingjia_list, null);
								
								TextView tvTitle=(TextView) v.findViewById(R.id.nameTitle1);
								TextView tvContent=(TextView) v.findViewById(R.id.jianjie1);
								ImageView touxiang1=(ImageView) v.findViewById(R.id.touxiang1);
								tvTitle.setText(realname);
								tvContent.setText(content);
								
								// The reviewer's avatar is loaded asynchronously by Picasso and
								// cropped to a circle.
								Picasso.with(getApplicationContext()).load(mface).transform(new CircleTransform()).into(touxiang1);
						
								llPingJiaList.addView(v);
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
		que.add(str3);
	}

	private void getJson() {
		// Sets url, url2, url3 and xings. getJson2, which runs next, depends on this.
		getDatas();
		StringRequest str=new StringRequest(url, new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					if(arg0!=null){
						JSONObject jsonObject=new JSONObject(arg0);
						if(jsonObject.getString("retcode").equals("200")){
							JSONArray array=jsonObject.getJSONArray("data");
							for(int i=0;i<array.length();i++){
								JSONObject ob=array.getJSONObject(i);
								// One ImageView is made per album entry. Picasso fills it later,
								// so the pager can show blank pages until the images load.
								ImageView img=new ImageView(getApplicationContext());
								img.setScaleType(ScaleType.FIT_XY);
								Picasso.with(getApplicationContext()).load(ob.getString("thumb")).into(img);
								listImg.add(img);
							}
							// The adapter is set once after the loop, so the pager sees the
							// complete list. A JSONException partway through leaves the pager
							// without an adapter.
							mypage.setAdapter(new MyPageAdapter(listImg));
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

	private void getJson2() {
		// Uses url2 as built by the getDatas call in getJson.
		StringRequest str2=new StringRequest(url2, new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				Log.e("-------------", arg0);
				try {
					if(arg0!=null){
						JSONObject jsonObject=new JSONObject(arg0);
						if(jsonObject.getString("retcode").equals("200")){
							JSONArray array=jsonObject.getJSONArray("data");
							// Each element overwrites the same views and fields, so if data holds
							// several entries the last one wins.
							for(int i=0;i<array.length();i++){
								JSONObject ob = array.getJSONObject(i);
								name.setText(ob.getString("name"));
								tongname=ob.getString("name");
								
								followstatus=ob.getString("followstatus");
								// The follow icon changes only for a logged-in user. Otherwise the
								// layout's default background stays.
								if(!"".equals(info)&&info!=null){
									if(followstatus.equals("0")){
										Log.e("guanzhu====", ob.getString("followstatus"));
										//1为 没有关注
										imgguanzhu.setBackgroundResource(R.drawable.guanzhu1);
									}else if(followstatus.equals("1")){
										//2为已经关注
										imgguanzhu.setBackgroundResource(R.drawable.guanzhu2);
									}
								}
								avgsort=ob.getString("avgsort");
								if(avgsort.length()>0){
									// The cast binds to the parsed double before the integer
									// division. For example, "7.5" becomes 7, and 7/2 gives 3 lit
									// stars.
									int stars=(int)Double.parseDouble(avgsort)/2;
									for(int j=0;j<stars;j++){
										xings[j].setBackgroundResource(R.drawable.starlight);
									}
								}
								name.setText(ob.getString("name"));
								tel=ob.getString("tel");
								uid=ob.getString("uid");
								//没有号码时使用默认号码
								if(tel.equals("")||tel==null){
									tel="13800000000";
								}
								String xingbie=ob.getString("sex");
								// Only codes "76" and "77" set a label. Any other value leaves the
								// sex text as the layout had it.
								if(xingbie!=null){
									if(xingbie.equals("76")){
										sex.setText("男");
									}else if(xingbie.equals("77")){
										sex.setText("女");}
								}
								// Maps practice codes "78" to "82" to years of experience. An
								// unknown code leaves the field unchanged.
								String practice=ob.getString("practice");
								if(practice.equals("78")){
									zhili.setText("1年");
								}else if(practice.equals("79")){
									zhili.setText("2年");
								}else if(practice.equals("80")){
									zhili.setText("3年");
								}else if(practice.equals("81")){
									zhili.setText("4年");
								}else if(practice.equals("82")){
									zhili.setText("5年以上");
								}
								// Maps skilled codes "70" to "75" to a package type shown in
								// fengge. An unknown code leaves the field unchanged.
								String skilled=ob.getString("skilled");
								if(skilled.equals("70")){
									fengge.setText("婚宴酒店套餐");
								}else if(skilled.equals("71")){
									fengge.setText("婚庆服务套餐");
								}else if(skilled.equals("72")){
									fengge.setText("婚纱摄影套餐");
								}else if(skilled.equals("73")){
									fengge.setText("四大金刚套餐");
								}else if(skilled.equals("74")){
									fengge.setText("婚纱礼服套餐");
								}else if(skilled.equals("75")){
									fengge.setText("婚庆用品套餐");
								}
								// Maps character codes "83" to "86" to a personality label. An
								// unknown code leaves the field unchanged.
								String character=ob.getString("character");
								if(character.equals("83")){
									xingge.setText("沉稳");
								}else if(character.equals("84")){
									xingge.setText("开朗");
								}else if(character.equals("85")){
									xingge.setText("简约理性");
								}else if(character.equals("86")){
									xingge.setText("热心细致");
								}
								
								String face=ob.getString("face");
								// The planner's large avatar is cropped to a circle.
								Picasso.with(getApplicationContext()).load(face).transform(new CircleTransform()).into(dayuan);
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
		que.add(str2);
	}

	private void getDatas() {
		// A new array is built on every call. This is harmless because it always holds the same
		// five views.
		xings=new ImageView[5];
		xings[0]=xing1;
		xings[1]=xing2;
		xings[2]=xing3;
		xings[3]=xing4;
		xings[4]=xing5;
		// sid is re-read from the intent each time, so it always matches the extra the activity
		// was started with.
		sid=getIntent().getStringExtra("sid").trim();
		Log.e("sidddddd", sid);
		if(sid!=null){
			//获取风采
			url=Constant.root_url+"/api/index.php/home/api/bulteralbum?sid="+sid+"&status=1";
			//获取详情
			url2=Constant.root_url+"/api/index.php/home/api/bulterdetail?sid="+sid+"&status=1"+"&uid="+userid;
			//获取评价
			url3=Constant.root_url+"/api/index.php/home/api/bulterreview?sid="+sid+"&status=1&pagenum=1&pagesize=3";
		}
	}
	
	
	/**
	 * Pages over the ImageViews that getJson already built. Each position maps straight to its
	 * view in listImg.
	 */
	class MyPageAdapter extends PagerAdapter{
		List<ImageView> listImg;

		public MyPageAdapter(List<ImageView> listImg) {
			super();
			this.listImg = listImg;
		}

		@Override
		public int getCount() {
			return listImg.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view instance that instantiateItem added for this position.
			container.removeView(listImg.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each ImageView is added to the container and returned as the page key. It must not
			// already have a parent when the pager asks for it again.
			container.addView(listImg.get(position));
			listImg.get(position).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			return listImg.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key.
			return arg0==arg1;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.back:
			finish();
			break;
		// Opens the main tab screen with a left-slide transition. This activity is not finished.
		case R.id.diyi:
			Intent to=new Intent();
			to.setClass(this, MainTabActivity.class);
			startActivity(to);
			overridePendingTransition(R.anim.left_in,R.anim.left_out);
			break;
		case R.id.share:
			//跳转到模块内部的ShareActivity之中
			Intent mintent = new Intent(this, ShareActivity.class);
			//设置url指定跳转到某个内部的页面
			mintent.putExtra("content", "密嫁");
			// The shared link is built from the planner's sid.
			mintent.putExtra("url", Constant.root_url+"/item.php?act=mobile&do=detail&id="+sid);
			startActivity(mintent);
			break;
		case R.id.imgguanzhu:
			// Follow and unfollow need a login. followstatus decides the direction, and any value
			// other than "0" or "1" does nothing.
			if (!"".equals(info) && info != null) {
				if (followstatus.equals("0")) {
					getJson5();
				} else if (followstatus.equals("1")) {
					getJson6();
				}
			}else{
				Toast.makeText(this, "登入之后才能关注", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.phone1:
			((AlertDialog) mydiao1).setMessage(tel);
			mydiao1.show();
			break;
		case R.id.phone2:
			((AlertDialog) mydiao2).setMessage(tel);
			mydiao2.show();
			break;
		default:break;
		}
	}
	//进行关注功能
	private void getJson5() {
		getDatas();
		// The first '&'-separated part of the login string is sent as username.
		String[] info=Login.getYanzheng(TongChouShiXinxi.this).split("&");
		// addtime is sent in whole seconds since the epoch.
		Long time=System.currentTimeMillis()/1000L;
		String dizhi=Constant.root_url+"/api/index.php/home/api/followon?uid="+userid+"&username="+info[0]+"&sid="+sid+"&addtime="+time;
		Log.e("ttttt-----", dizhi);
		StringRequest strque=new StringRequest(dizhi, new Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Log.e("ppppppppp", arg0);
				try {
					JSONObject obj=new JSONObject(arg0);
					if(obj.getString("retcode").equals("200")){
						Toast.makeText(getApplicationContext(), obj.getString("retdesc"),Toast.LENGTH_LONG).show();
						// The local state and icon change only after the server confirms. On any
						// other retcode the server's retdesc is shown and nothing changes.
						followstatus="1";
						imgguanzhu.setBackgroundResource(R.drawable.guanzhu2);
							//在缓存中存储当前的sid值
						sharedPreferences.edit().putString("thissid",sid).commit();
					}else{
						Toast.makeText(getApplicationContext(), obj.getString("retdesc"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getApplicationContext(), "请检查网络是否连接!", Toast.LENGTH_LONG).show();
			}
		});
		que.add(strque);
	}

	//取消关注功能
	private void getJson6() {
		getDatas();
		// Unfollow sends only the user uid and sid.
		String dizhi=Constant.root_url+"/api/index.php/home/api/followoff?uid="+userid+"&sid="+sid;
		Log.e("ttttt-----", dizhi);
		StringRequest strque2=new StringRequest(dizhi, new Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Log.e("ppppppppp", arg0);
				try {
					JSONObject obj=new JSONObject(arg0);
					if(obj.getString("retcode").equals("200")){
						Toast.makeText(getApplicationContext(), obj.getString("retdesc"),Toast.LENGTH_LONG).show();
						// Goes back to the "not followed" state, so the next click sends a follow
						// request.
						followstatus="0";
						imgguanzhu.setBackgroundResource(R.drawable.guanzhu1);
					}else{
						Toast.makeText(getApplicationContext(), obj.getString("retdesc"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getApplicationContext(), "请检查网络是否连接!", Toast.LENGTH_LONG).show();
			}
		});
		que.add(strque2);
	}

	/**
	 * A list adapter over the bean list. getView returns the recycled view it is given and never
	 * creates or binds a row.
	 */
	class MyAdapter extends BaseAdapter{
		List<TongChouShiXinxiBean> list;
		public MyAdapter(List<TongChouShiXinxiBean> list) {
			super();
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean at that position.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	}
}
