/*
 * Keeps at most one dialog in a static field. showTwo first dismisses any previous one through
 * closeLoading, then shows the dialog_up_photo layout and adds one centered TextView per label to
 * llbk. All the TextViews share the caller's listener, which receives the clicked TextView.
 * closeLoading dismisses and forgets the current dialog.
 */
package com.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bratavia.R;

/**
 * 选项对话框: 每个选项一行文字, 点击时把该TextView交给监听器
 */
public class DialogUtil {

	private static Dialog dialog;

	public static void showTwo(String[] labels, Context context, View.OnClickListener listener) {
		closeLoading();
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_up_photo);
		LinearLayout llbk = (LinearLayout) dialog.findViewById(R.id.llbk);
		float density = context.getResources().getDisplayMetrics().density;
		for (int i = 0; i < labels.length; i++) {
			TextView tv = new TextView(context);
			tv.setText(labels[i]);
			tv.setTextSize(18);
			tv.setTextColor(0xff333333);
			tv.setGravity(Gravity.CENTER);
			// Padding of 14 dp is converted to pixels. At density 2.0 that is 28 px above and
			// below each label.
			tv.setPadding(0, (int) (14 * density), 0, (int) (14 * density));
			tv.setOnClickListener(listener);
			llbk.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		dialog.show();
	}

	public static void closeLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
