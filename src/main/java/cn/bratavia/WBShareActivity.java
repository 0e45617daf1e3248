/*
 * Uses the library's Weibo share callback activity unchanged, adding nothing.
 */
package cn.bratavia;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
