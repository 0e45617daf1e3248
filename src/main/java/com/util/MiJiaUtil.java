/*
 * getVolleyQue builds the single request queue on its first call and returns it to every later
 * caller. It uses the application context, so the queue does not hold an activity. showLoading
 * replaces any current loading dialog and sets its message. When both screen sizes are positive,
 * it also makes the dialog half the screen width. cancelDialog dismisses and forgets the dialog.
 */
package com.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import cn.bratavia.R;

/**
 * 应用唯一的Volley请求队列和加载中对话框
 */
public class MiJiaUtil {

	private static RequestQueue que;
	private static Dialog loading;

	public static synchronized RequestQueue getVolleyQue(Context context) {
		if (que == null) {
			que = Volley.newRequestQueue(context.getApplicationContext());
		}
		return que;
	}

	public static void showLoading(Context context, String msg, int lcdWidth, int lcdHeight) {
		cancelDialog();
		loading = new Dialog(context);
		loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loading.setContentView(R.layout.dialog_loading);
		((TextView) loading.findViewById(R.id.tvShow)).setText(msg);
		if (lcdWidth > 0 && lcdHeight > 0) {
			WindowManager.LayoutParams lp = loading.getWindow().getAttributes();
			lp.width = lcdWidth / 2;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			loading.getWindow().setAttributes(lp);
		}
		loading.show();
	}

	public static void cancelDialog() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		loading = null;
	}
}
