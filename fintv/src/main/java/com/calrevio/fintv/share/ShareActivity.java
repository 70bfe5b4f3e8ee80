package com.calrevio.fintv.share;

import android.content.Intent;

import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.share.google_plus.GooglePlusShareControl;

/**
 * Base of the screens that host ShareFragment. The fragment sets shareType before it starts a
 * share, so the results that come back here can be routed to that share's flow.
 */
public class ShareActivity extends BaseActivity {

	public static enum SHARE_TYPE {
		SHARE_GOOGLE_PLUS, SHARE_EMAIL, SHARE_WHATSAPP
	}

	public SHARE_TYPE shareType;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A resolved Google+ connection error: connect again, and onConnected opens the share.
		if(shareType == SHARE_TYPE.SHARE_GOOGLE_PLUS && requestCode == GooglePlusShareControl.REQUEST_CODE_RESOLVE_ERR
				&& resultCode == RESULT_OK) {
			GooglePlusShareControl.getInstance().reconnect();
		}
	}
}
