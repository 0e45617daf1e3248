/*
 * Has no layout of its own. onCreate builds a plain-text send intent with "content" as the subject
 * and "content url" as the text, opens the system chooser and finishes at once. A missing extra
 * appears as the word "null" in the shared text.
 */
package com.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 分享: hands "content" and "url" to the system share chooser.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String content = getIntent().getStringExtra("content");
		String url = getIntent().getStringExtra("url");
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, content);
		send.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		startActivity(Intent.createChooser(send, "分享"));
		finish();
	}
}
