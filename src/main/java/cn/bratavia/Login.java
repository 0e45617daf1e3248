/*
 * Checks a phone number and password locally, then sends a signed login GET through the Volley
 * queue from MiJiaUtil. On retcode "200", each "data" entry's token, uid and birthday are stored
 * in the "birthday" preferences. The phone number and password are also written to user.txt, which
 * getYanzheng reads back. The "param" extra of the starting intent decides whether success just
 * finishes or opens MainTabActivity. The other buttons open registration, password reset or the
 * main tabs.
 */
package cn.bratavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.javabean.MdFive;
import com.umeng.socialize.utils.Log;
import com.util.Constant;
import com.util.MiJiaUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener{
	Button dengru;
	EditText num,password;
	WebView mywebview;
	/**
	 * Value of the "param" extra; when it is null, a successful login opens MainTabActivity.
	 */
	String stau;
	RequestQueue que;
	Button zc,btnBack;
	TextView wj;
	String mobilenum,userpwd,url = Constant.root_url+"/api/index.php/home/api/login?username=13800000000&password=YOUR_PASSWORD_HASH&datetime=2015071320154125&sign=YOUR_SIGN";
	SharedPreferences share;
	/**
	 * Phone number and password joined by "&"; it is set just before saveYanzheng, which writes
	 * this field.
	 */
	String yanzheng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		dengru = (Button) findViewById(R.id.dengru);
		num=(EditText) findViewById(R.id.num);
		password=(EditText) findViewById(R.id.password);
		mywebview=(WebView) findViewById(R.id.mywebview);
		Intent dh=getIntent();
		stau=dh.getStringExtra("param");
		dengru.setOnClickListener(this);
		que=MiJiaUtil.getVolleyQue(this);
		 zc=(Button) findViewById(R.id.zc);
		 zc.setOnClickListener(this);
		 wj=(TextView) findViewById(R.id.wj);
		 wj.setOnClickListener(this);
		 btnBack = (Button)findViewById(R.id.back);
		 btnBack.setOnClickListener(this);
		 // Despite the file name, a successful login stores token, useruid and the istrue flag
		 // here as well.
		 share=getSharedPreferences("birthday", Context.MODE_PRIVATE);
		
		
	}
	private void jiexi(){
		mobilenum=num.getText().toString();
		userpwd=password.getText().toString();
		if(("").equals(mobilenum)){
			Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_LONG).show();
		}else if(("").equals(userpwd)){
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_LONG).show();
		}else if(mobilenum.length()!=11){
			Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_LONG).show();
		}else{
			Date date=new Date();
			// Fourteen digits from year to second in local device time; the same string is sent as
			// datetime and folded into the sign.
			SimpleDateFormat sd=new  SimpleDateFormat("yyyyMMddHHmmss");
			String time=sd.format(date);
			Log.e("sss", time);
			String pwd=MdFive.MD5(userpwd);
			// The sign is MD5(phone + time + MD5(password)), built only from values also sent in
			// the query.
			String sign=MdFive.MD5(mobilenum+time+pwd);
			// Seconds since the epoch, sent separately from the formatted datetime.
			Long logintime=System.currentTimeMillis()/1000;
			StringRequest rq=new StringRequest(Constant.root_url+"/api/index.php/home/api/login?username="+mobilenum+"&password="+pwd+"&datetime="+time+"&sign="+sign+"&logintime="+logintime, new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					JSONObject js;
					try {
						js = new JSONObject(arg0);
						String ss=js.getString("retcode");
						if(ss.equals("200")){
							JSONArray ar=js.getJSONArray("data");
							yanzheng=mobilenum+"&"+userpwd;
							// Each entry in data writes the same preference keys and user.txt and
							// runs the navigation; with a single entry this happens once.
							for(int i=0;i<ar.length();i++){
								JSONObject ob=ar.getJSONObject(i);
								String token=ob.getString("token");
								String uid=ob.getString("uid");
								share.edit().putString("token", token).putString("useruid", uid).putBoolean("istrue", false).putString("birthday", ob.getString("birthday")).commit();
								saveYanzheng();
								// Both known tags just finish and return to the caller; any other
								// non-null value stays on this screen after storing the login.
								if(stau!=null){
									if(stau.equals("TongChouShiXinxi")){
										finish();
									 
									}else if(stau.equals("thisyvyue")){
										finish();
									}
								}else{
									Intent to=new Intent();
									to.setClass(Login.this, MainTabActivity.class);
									startActivity(to);
									finish();
								}
							}
						}else{
							Toast.makeText(getApplicationContext(), "用户名或者密码输入有误", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
					}
				
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					Toast.makeText(getApplicationContext(), "请检查网络是否连接!", Toast.LENGTH_LONG).show();
				}
			});
			que.add(rq);
		}

	}
	/**
	 * 保存验证信息到 user.txt
	 */
	private boolean saveYanzheng() {
		// Returns true only if the write and close both succeed; each call replaces the previous
		// file contents.
		boolean result = false;
		try {
			FileOutputStream fous = getApplicationContext().openFileOutput("user.txt",
					Context.MODE_PRIVATE);
			byte[] buf = yanzheng.getBytes();
			fous.write(buf);
			fous.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 读取验证信息
	 */
	public static String getYanzheng(Context ctx) {
		// Stays "" if user.txt does not exist; an existing but empty file makes readLine return
		// null.
		String yanzheng = "";
		try {
			FileInputStream fins = ctx.openFileInput("user.txt");
			InputStreamReader insr = new InputStreamReader(fins);
			BufferedReader buffer = new BufferedReader(insr);
			// Only the first line is read; saveYanzheng writes no line break of its own.
			yanzheng = buffer.readLine();
			fins.close();
			insr.close();
			buffer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return yanzheng;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opens MainTabActivity without finishing this activity, so the login screen stays on
			// the back stack.
			case R.id.back:
				Intent to2 =new Intent();
				to2.setClass(this, MainTabActivity.class);
				startActivity(to2);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case R.id.wj:
				Intent to1=new Intent();
				to1.setClass(this, Forget.class);
				startActivity(to1);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case R.id.dengru:
				jiexi();
				
				break;
			case R.id.zc:
				Intent to =new Intent();
				to.setClass(this, Zhuce.class);
				startActivity(to);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;

		}
		
	}
}
