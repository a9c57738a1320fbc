/*
 * Pays for a membership good whose price and id arrive as the money and id intent extras. The
 * button calls PayStandIn.pay with alipay, and only a true result posts a member pay_notify
 * carrying g_id and money. The reply, tagged 80, is handled in processMessage, which on result 200
 * saves the returned lv_id and closes the screen.
 */
package com.obderex;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obderex.base.BaseActivity;
import com.obderex.stub.PayStandIn;
import com.obderex.util.AppSettings;
import com.obderex.util.CustomToast;
import com.obderex.util.HttpUtils;
import com.obderex.util.SessionidTool;
import com.obderex.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 会员支付：显示会员商品的价格，支付成功后通知服务器开通会员
 */
public class ZhifuActivity extends BaseActivity {
	private TextView back;
	private TextView title;
	private TextView textmoney;
	private Button submit;
	private String money;
	private String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhifulayout);
		InitView();
		InitData();
		InitListener();
	}

	private void InitView() {
		back = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		textmoney = (TextView) findViewById(R.id.textmoney);
		submit = (Button) findViewById(R.id.submit);
	}

	private void InitData() {
		money = getIntent().getStringExtra("money");
		id = getIntent().getStringExtra("id");
		title.setText("会员支付");
		textmoney.setText("￥" + money);
	}

	private void InitListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhifuActivity.this.finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the alipay channel is offered here, unlike the recharge screen's choice
				// between alipay and wxpay.
				if (!PayStandIn.pay("alipay", money)) {
					T.showShort(ZhifuActivity.this, "支付未完成，会员未开通");
				} else {
					//支付成功，通知服务器开通会员
					HttpUtils.MydoPostAsyn("pay_notify?", "member_id=" + AppSettings.getPrefString(ZhifuActivity.this, "id", "")
							+ "&session_id=" + SessionidTool.getDeviceId(ZhifuActivity.this) + "&type=member&g_id=" + id
							+ "&money=" + money, 80);
				}
			}
		});
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		// Code 0 is the network-failure case.
		case 0:
			CustomToast.showShortToast(ZhifuActivity.this, "网络连接失败");
			break;
		// Success stores the membership level under lv_id and closes the screen. Any other result
		// shows the server's des text and keeps the screen open for another try.
		case 80:
			JSONObject json = (JSONObject) msg.obj;
			try {
				if (json.getString("result").equals("200")) {
					AppSettings.setPrefString(ZhifuActivity.this, "lv_id", json.getString("lv_id"));
					T.showShort(ZhifuActivity.this, "会员开通成功");
					finish();
				} else {
					T.showShort(ZhifuActivity.this, json.getString("des"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
