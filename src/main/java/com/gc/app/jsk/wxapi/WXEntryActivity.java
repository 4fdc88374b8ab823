/*
 * Adds nothing; all callback handling is inherited from the Umeng social library's
 * WXCallbackActivity.
 */
package com.gc.app.jsk.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
