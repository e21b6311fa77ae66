/*
 * Receives the push SDK's callback when the user opens a system notification, logs it, and
 * launches SplashActivity without a transition animation.
 */
package com.fenvonix.fastprint.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.fenvonix.fastprint.R;

import java.util.Map;

public class PopupPushActivity extends AndroidPopupActivity {

	@Override
	public void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
		Log.d("PopupPushActivity", "OnMiPushSysNoticeOpened, title: " + title + ", content: " + summary + ", extMap: " + extMap);
		Intent intent = new Intent(PopupPushActivity.this, SplashActivity.class);
		// Only a title equal to the we_xin_application string adds the extra flag; any other or
		// empty title starts the splash with no extras.
		if (!TextUtils.isEmpty(title) && title.equals(getString(R.string.we_xin_application))) {
			Bundle bundle = new Bundle();
			bundle.putString("we_xin_application", "WE_XIN_APPLICATION");
			intent.putExtras(bundle);
		}
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
