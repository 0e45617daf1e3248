/*
 * Runs the registration screen. Tapping the send-code button starts a 60-second countdown and,
 * when canSendCode allows it, requests an SMS code through getJson. Tapping the register button
 * calls getJson2. That method checks all three fields, builds a signed registration URL, and maps
 * the server's retcode to a Login screen or a toast. canSendCode is shared state: onClick clears
 * it before sending, and it is set back only by getJson on an empty phone number or by the timer's
 * onFinish. onDestroy cancels any running timer.
 */
package cn.bratavia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.javabean.MdFive;
import com.umeng.socialize.utils.Log;
import com.util.Constant;
import com.util.MiJiaUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 * 
 */
public class Zhuce extends Activity implements View.OnClickListener {

	EditText shoujihao;
	EditText code;
	EditText newpwd;
	Button duanxing;
	RequestQueue que;
	Button zc;
	/**
	 * Gates getJson so one countdown window sends at most one code request.
	 */
	boolean canSendCode=true;
	/**
	 * Holds only the most recent timer, which is the one onDestroy cancels.
	 */
	CountDownTimer conTimer;

	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce);
		duanxing = (Button) findViewById(R.id.duanxing);
		shoujihao = (EditText) findViewById(R.id.shoujihao);
		code = (EditText) findViewById(R.id.code);
		newpwd = (EditText) findViewById(R.id.newpwd);
		zc = (Button) findViewById(R.id.zc);
		zc.setOnClickListener(this);
		duanxing.setOnClickListener(this);
		que = MiJiaUtil.getVolleyQue(Zhuce.this);
	}

	private void getJson() {
		Date date = new Date();
		// The pattern gives 14 digits, year through second, in the device's default time zone. The
		// same string goes into both the sign and the URL.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String datetime = sdf.format(date);
		if (shoujihao.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_LONG)
					.show();
			// onClick has already set the flag to false, and no timer started for an empty number.
			// Without this reset, no later tap could ever send a code.
			canSendCode = true;
		} else {
			String mobile = shoujihao.getText().toString();
			// The sign is MdFive.MD5 over the mobile number followed by the datetime. Both values
			// are also sent unhashed as query parameters.
			String sign = MdFive.MD5(mobile + datetime);
			String url = Constant.root_url
					+ "/api/index.php/home/api/sendphonecode?mobile=" + mobile
					+ "&datetime=" + datetime + "&sign=" + sign;

			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							// A successful reply is only logged. Its body is not parsed, so the
							// user sees no confirmation.
							Log.e("", arg0);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Failure leaves canSendCode false. Sending becomes possible again
							// only after the 60-second timer finishes.
							Toast.makeText(getApplicationContext(), "请检查网络是否连接!", Toast.LENGTH_LONG).show();
						}
					});
			que.add(request);
		}
	}

	private void getJson2() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String datetime = sdf.format(date);
		if (shoujihao.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_LONG)
					.show();
		} else if (code.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_LONG)
					.show();
		} else if (newpwd.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_LONG)
					.show();
		} else {
			String mobile = shoujihao.getText().toString();
			// The password is sent as its MdFive.MD5 value, and that hashed value is what goes
			// into the sign.
			String pwd = MdFive.MD5(newpwd.getText().toString());
			String yz = code.getText().toString();
			System.out.println("你的验证码是什么啊"+yz);
			// The order matters for the sign: mobile, hashed password, mobile again, code,
			// datetime. Any change in order gives a different digest.
			String sign = MdFive.MD5(mobile + pwd + mobile + yz + datetime);
			// Integer division truncates milliseconds to whole seconds, so 1,234,999 ms becomes
			// 1234.
			Long regdate = System.currentTimeMillis() / 1000;
			String regUrl = Constant.root_url
					+ "/api/index.php/home/api/reg?username=" + mobile
					+ "&password=" + pwd + "&mobile=" + mobile + "&code=" + yz
					+ "&datetime=" + datetime + "&sign=" + sign + "&regdate="
					+ regdate;
			System.out.println("为什么错误" + mobile + yz + datetime + regdate);
			StringRequest regRequest = new StringRequest(regUrl,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							
							Log.e("gggggggggggggg", arg0);
							
							try {
								JSONObject jsonObject = new JSONObject(arg0);
								// A missing retcode key throws JSONException and shows the failure
								// toast. 200 opens Login but leaves this screen on the stack. Any
								// retcode other than 100, 200, 300 or 400 shows nothing.
								if (jsonObject.getString("retcode").equals("200")) {
									Intent intent = new Intent();
									intent.setClass(Zhuce.this, Login.class);
									startActivity(intent);
								} else if (jsonObject.getString("retcode")
										.equals("400")) {
									Toast.makeText(getApplicationContext(),
											"注册失败", Toast.LENGTH_LONG).show();
								} else if (jsonObject.getString("retcode")
										.equals("300")) {
									Toast.makeText(getApplicationContext(),
											"验证码错误", Toast.LENGTH_LONG).show();
								} else if (jsonObject.getString("retcode")
										.equals("100")) {
									Toast.makeText(getApplicationContext(),
											"用户名已经存在", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(),
										"注册失败", Toast.LENGTH_LONG).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							Toast.makeText(getApplicationContext(), "请检查网络是否连接!", Toast.LENGTH_LONG).show();
						}
					});
			que.add(regRequest);
		}
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.zc:
			getJson2();
			break;
		case R.id.duanxing:
			// Each tap builds a new timer: 60000 ms in 1000 ms ticks. The label then counts down
			// whole seconds, from 59 or 60 to 1, and the button stays disabled until onFinish.
			conTimer=new CountDownTimer(60000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					duanxing.setEnabled(false);
					duanxing.setText(String.valueOf(millisUntilFinished/1000)+"后重新获取");
				}
				
				@Override
				public void onFinish() {
					duanxing.setEnabled(true);
					canSendCode=true;
					duanxing.setText("发送验证码");
				}
			};
			// The countdown starts only for a non-empty number. The request below is gated
			// separately by canSendCode, and getJson repeats the empty check.
			if(!shoujihao.getText().toString().equals("")){
				conTimer.start();
			}
			if(canSendCode){
				canSendCode=false;
				getJson();
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from changing the button after the activity is
		// gone.
		if (conTimer != null) {
			conTimer.cancel();
		}
		super.onDestroy();
	}
}
