/*
 * Runs a recharge screen with two paths. The ordinary form takes an amount and a payment choice
 * and calls PayStandIn.pay; only when that returns true does it post a pay_notify request. The
 * JSON reply, tagged 80, is handled in processMessage, which stores the new wallet balance. The
 * member option opens HuiyuanActivity instead, and the static showBalanceDialog lets other screens
 * open this activity with a mytype extra that decides whether the form shows at once.
 */
package com.obderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obderex.base.BaseActivity;
import com.obderex.dialog.MovieBaseDialog;
import com.obderex.myinterface.DialogClick;
import com.obderex.stub.PayStandIn;
import com.obderex.util.AppSettings;
import com.obderex.util.CustomToast;
import com.obderex.util.HttpUtils;
import com.obderex.util.SessionidTool;
import com.obderex.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 充值：普通充值（输入金额，选择支付方式）或会员充值（打开HuiyuanActivity）
 * mytype为"other"时（影片余额不足对话框的充值按钮）直接显示普通充值
 */
public class ChongzhiActivity extends BaseActivity {
	private TextView back;
	private TextView title;
	private TextView putongcz;
	private TextView huiyuancz;
	private LinearLayout czlayout;
	private EditText editmoney;
	private RadioButton alipay;
	private Button register;
	/**
	 * Read from the intent; only the value other changes behaviour, by revealing the form on open.
	 */
	private String mytype;
	/**
	 * Trimmed amount from the last tap on register, sent as typed in the notify request.
	 */
	private String money;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhilayout);
		InitView();
		InitData();
		InitListener();
	}

	private void InitView() {
		back = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		putongcz = (TextView) findViewById(R.id.putongcz);
		huiyuancz = (TextView) findViewById(R.id.huiyuancz);
		czlayout = (LinearLayout) findViewById(R.id.czlayout);
		editmoney = (EditText) findViewById(R.id.editmoney);
		alipay = (RadioButton) findViewById(R.id.alipay);
		register = (Button) findViewById(R.id.register);
	}

	private void InitData() {
		mytype = getIntent().getStringExtra("mytype");
		title.setText("充值");
		// Any other value, including null when no extra was passed, leaves the form as the layout
		// defines it until putongcz is tapped.
		if ("other".equals(mytype)) {
			czlayout.setVisibility(View.VISIBLE);
		}
		//支付宝的名称来自系统参数
		alipay.setText(AppSettings.getPrefString(this, "alipay_name", "支付宝"));
	}

	private void InitListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChongzhiActivity.this.finish();
			}
		});
		putongcz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				czlayout.setVisibility(View.VISIBLE);
			}
		});
		huiyuancz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChongzhiActivity.this, HuiyuanActivity.class));
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means an input of only spaces counts as empty and is rejected
				// before any payment call.
				money = editmoney.getText().toString().trim();
				if (money.length() == 0) {
					T.showShort(ChongzhiActivity.this, "请输入充值金额");
				} else if (!PayStandIn.pay(alipay.isChecked() ? "alipay" : "wxpay", money)) {
					T.showShort(ChongzhiActivity.this, "支付未完成，充值失败");
				} else {
					//支付成功，通知服务器入账
					HttpUtils.MydoPostAsyn("pay_notify?", "member_id=" + AppSettings.getPrefString(ChongzhiActivity.this, "id", "")
							+ "&session_id=" + SessionidTool.getDeviceId(ChongzhiActivity.this) + "&type=recharge&money=" + money, 80);
				}
			}
		});
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 0:
			CustomToast.showShortToast(ChongzhiActivity.this, "网络连接失败");
			break;
		// Reply to the pay_notify post. Result 200 means credited, and the returned wallet is
		// saved under the wallet preference key; any other result shows the server's des text.
		case 80:
			JSONObject json = (JSONObject) msg.obj;
			try {
				if (json.getString("result").equals("200")) {
					AppSettings.setPrefString(ChongzhiActivity.this, "wallet", json.getString("wallet"));
					T.showShort(ChongzhiActivity.this, "充值成功，余额：" + json.getString("wallet"));
					// Clearing the field means another tap on register is rejected as empty until
					// a new amount is typed.
					editmoney.setText("");
				} else {
					T.showShort(ChongzhiActivity.this, json.getString("des"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/** 影片账户余额不足：充值按钮以"other"打开充值，开通会员以"normal"打开 */
	public static void showBalanceDialog(final Activity activity) {
		// Both buttons start this activity and then dismiss the dialog, and they differ only in
		// mytype. Since only other reveals the form, the 开通会员 path opens without it.
		final MovieBaseDialog payDialog = new MovieBaseDialog(activity, "账户余额不足", "充      值", "开通会员");
		payDialog.setDialogClick(new DialogClick() {
			
			@Override
			public void dialogOk() {
				Intent intent = new Intent(activity, ChongzhiActivity.class);
				intent.putExtra("mytype", "other");
				activity.startActivity(intent);
				payDialog.dismiss();
			}
			
			@Override
			public void dialogCancel() {
				Intent intent = new Intent(activity, ChongzhiActivity.class);
				intent.putExtra("mytype", "normal");
				activity.startActivity(intent);
				payDialog.dismiss();
			}
		});
		payDialog.show();
	}
}
