/*
 * Entry screen for sharing to Tencent Weibo. It reads text extras, then starts authorization or
 * opens QQWeiboShareEditActivity directly, depending on QQWeiboControl.logined(). onActivityResult
 * stores an authorized credential and then opens the editor; on any other outcome it finishes. Of
 * the extras it reads, only content is passed on.
 */
package com.calrevio.fintv.share.qq_weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrevio.fintv.R;

public class QQWeiboShareActivity extends Activity implements View.OnClickListener {

	private String name;
	private String caption;
	private String description;
	private String link;
	private String picture;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		Intent intent = getIntent();

		name = intent.getStringExtra("name");
		caption = intent.getStringExtra("caption");
		description = intent.getStringExtra("description");
		link = intent.getStringExtra("link");
		picture = intent.getStringExtra("picture");
		content = intent.getStringExtra("content");

		// The editor is reached either right away or after authorization succeeds in
		// onActivityResult, and in both cases it gets the same content extra.
		if (!QQWeiboControl.getInstance().logined()) {
			startActivityForResult(QQWeiboControl.getInstance().getAuthInstent(this),
					QQWeiboControl.activityRquestCode);
		} else {
			Intent share_intent = new Intent();
			share_intent.setClass(this, QQWeiboShareEditActivity.class);
			share_intent.putExtra("content", content);
			startActivityForResult(share_intent,
					QQWeiboShareEditActivity.requestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == QQWeiboControl.activityRquestCode) {
			// If the result has no extras, neither branch runs and this activity stays open.
			if (resultCode == QQWeiboControl.activityResultCode) {
				if (data.getExtras() != null) {
					// The Serializable overload also converts the lifetime into an absolute
					// deadline, which logined() needs.
					QQWeiboControl
							.getInstance()
							.setUpOAuth(
									data.getExtras().getSerializable(
											QQWeiboControl.extraNameOAuth));
					Intent intent = new Intent();
					intent.setClass(this, QQWeiboShareEditActivity.class);
					intent.putExtra("content", content);
					startActivityForResult(intent,
							QQWeiboShareEditActivity.requestCode);
				}
			} else {
				finish();
			}
		} else if (requestCode == QQWeiboShareEditActivity.requestCode) {
			// The activity finishes whatever the editor returns.
			if (resultCode == Activity.RESULT_OK) {
				finish();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {

	}
}
