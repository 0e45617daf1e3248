// Stand-in for the Umeng social SDK's Weibo share callback activity: a plain Activity.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
