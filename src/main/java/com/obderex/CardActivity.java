/*
 * Shows the user's bound bank cards and keeps the list in step with the server. A view request on
 * start fills the adapter, a long press asks to unbind a card, and the add button opens
 * AddcardActivity for a result. Requests are tagged 43 for view and 45 for unbind, and
 * processMessage uses those tags to route each JSON reply. A card added through AddcardActivity is
 * appended locally from the returned extras rather than reloaded. The last long-pressed row is
 * kept in fields so the unbind reply knows which row to remove, and the final card count is saved
 * to preferences when the screen is destroyed.
 */
package com.obderex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obderex.adapter.CardAdapter;
import com.obderex.base.BaseActivity;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.myinterface.DialogClick;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的银行卡
 */
public class CardActivity extends BaseActivity {
	/**
	 * Request code for AddcardActivity. onActivityResult matches it to append the new card.
	 */
	public static final int ADDCARD = 1;// 添加银行卡
	private TextView backView;
	private TextView tixing;
	private TextView title;
	private ImageButton addCard;
	private ListView listView;
	private CardAdapter cardAdapter;
	private HashMap<String, String> hashMap;
	/**
	 * index and hashMap hold the row from the most recent long press. The unbind reply removes the
	 * row at index, so both must still describe the same card when that reply arrives.
	 */
	private int index;
	private MyBaseDialog mBaseDialog;
	private String userid;
	private String sessionid;
	private String token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouyidetaillayout);
		InitView();
		InitData();
	}

	private void InitView() {
		backView = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		addCard = (ImageButton) findViewById(R.id.register);
		tixing = (TextView) findViewById(R.id.tixing);
		listView = (ListView) findViewById(R.id.listView);
	}

	/**
	 * Replaced by a fresh list from JsonHandler on each successful view reply, then handed to the
	 * adapter.
	 */
	private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

	private void InitData() {
		cardAdapter = new CardAdapter(this);
		listView.setAdapter(cardAdapter);
		userid = AppSettings.getPrefString(this, "id", null);
		sessionid = getDeviceId_2();
		// Same MD5 token recipe as the add-card screen: fixed prefix, user id, then device id.
		token = Md5Tool.getMd5("YOUR_TOKEN_SALT" + userid + getDeviceId_2());
		// Loads the card list. A reply whose result is not 200 shows the reminder text instead.
		HttpUtils.MydoPostAsyn("card?", "member_id="
				+ userid + "&ref=view&session_id=" + sessionid + "&token="
				+ token, 43);
		title.setText("我的银行卡");
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardActivity.this,
						AddcardActivity.class);
				startActivityForResult(intent, ADDCARD);
			}
		});
		// 长按解绑银行卡
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each adapter item is a string map of the same shape onActivityResult builds. Its
				// card_id is what the unbind request needs.
				hashMap = (HashMap<String, String>) parent.getAdapter().getItem(
						position);
				index = position;
				mBaseDialog = new MyBaseDialog(CardActivity.this,
						"确认解绑该银行卡？");
				mBaseDialog.setDialogClick(new DialogClick() {

					@Override
					public void dialogOk() {
						// The dialog is not dismissed here. It closes only when the unbind reply
						// returns 200, so on any other result it stays on screen.
						HttpUtils.MydoPostAsyn(
								"card?",
								"member_id=" + userid
										+ "&ref=unbind&session_id=" + sessionid
										+ "&token=" + token + "&card_id="
										+ hashMap.get("card_id"),
								45);
					}

					@Override
					public void dialogCancel() {
						mBaseDialog.dismiss();
					}
				});
				mBaseDialog.show();
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An AddcardActivity closed by its back button or cancelled returns without RESULT_OK, so
		// nothing is added and data is never read.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case ADDCARD:
			// Hides the no-cards reminder, since at least one card now exists.
			tixing.setVisibility(View.GONE);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("card_type", data.getStringExtra("card_type"));// 卡的类型
			hashMap.put("card_no", data.getStringExtra("card_no"));// 卡号
			hashMap.put("bank", data.getStringExtra("bank"));// 银行
			hashMap.put("card_id", data.getStringExtra("card_id"));// 解绑用
			cardAdapter.addOneItems(hashMap);
			break;
		}
	}

	public String getDeviceId_2() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = TelephonyMgr.getDeviceId();
		return deviceId;
	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 43:
			JSONObject jsonsy = (JSONObject) message.obj;
			try {
				if (jsonsy.getString("result").equals("200")) {
					arrayList = JsonHandler.CardHandler(jsonsy);
					cardAdapter.setmLists(arrayList);
				} else {
					tixing.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			break;
		case 45:
			JSONObject obj = (JSONObject) message.obj;
			try {
				if (obj.getString("result").equals("200")) {
					mBaseDialog.dismiss();
					// index is the position saved at long-press time.
					cardAdapter.remove(index);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The count is stored as a string; for example, three remaining cards saves 3 under
		// cardnum.
		AppSettings.setPrefString(this, "cardnum", cardAdapter.getCount()+"");
		Log.d("TAG","张数："+cardAdapter.getCount());
	}

}
