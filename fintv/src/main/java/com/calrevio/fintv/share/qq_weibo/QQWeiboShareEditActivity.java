package com.calrevio.fintv.share.qq_weibo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calrevio.fintv.R;

/**
 * Lets the user edit the text of a Tencent Weibo post before sending it. The text comes in the
 * "content" extra; sending posts it through QQWeiboControl and returns RESULT_OK.
 */
public class QQWeiboShareEditActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code of this screen; differs from QQWeiboControl.activityRquestCode.
	 */
	public static int requestCode = 124;

	private EditText qqWeiboEditText;
	private Button qqWeiboSendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qq_weibo_share_edit_activity);

		qqWeiboEditText = (EditText) findViewById(R.id.qqWeiboEditText);
		qqWeiboSendBtn = (Button) findViewById(R.id.qqWeiboSendBtn);

		qqWeiboEditText.setText(getIntent().getStringExtra("content"));
		qqWeiboSendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The post runs in the background and shows its own result toast.
		QQWeiboControl.getInstance().postWall(this, qqWeiboEditText.getText().toString());
		setResult(RESULT_OK);
		finish();
	}
}
