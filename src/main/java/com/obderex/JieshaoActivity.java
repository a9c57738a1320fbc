/*
 * Shows the share-to-earn introduction, whose text is in the jieshaolayout layout, under a fixed
 * title. The back label closes the screen, and processMessage handles no message codes.
 */
package com.obderex;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obderex.base.BaseActivity;

/*
 * 分享赚钱的介绍（文字在jieshaolayout里）
 */
public class JieshaoActivity extends BaseActivity {
	private TextView back;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jieshaolayout);
		InitView();
		InitListener();
	}

	private void InitView() {
		back = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText("分享赚钱");
	}

	private void InitListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JieshaoActivity.this.finish();
			}
		});
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}
}
