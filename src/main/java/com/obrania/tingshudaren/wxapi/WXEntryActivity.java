/*
 * Adds nothing to the inherited social-SDK WeChat callback activity; the empty public constructor
 * keeps it instantiable.
 */
package com.obrania.tingshudaren.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	public WXEntryActivity() {
	}
}
