/*
 * Runs the forgot-password flow in two server stages. Tapping getyanzheng checks the phone number,
 * starts a 60-second countdown on that button, builds an MD5 token from a fixed prefix, the phone
 * and the device id, and requests a verification code (reply code 32). Tapping reset_ok checks all
 * three fields, shows a progress dialog and sends the code for checking (reply 33). If that
 * succeeds, processMessage sends the new password (reply 34). The string fields and token are
 * shared state written in onClick and read again when later replies arrive.
 */
package com.obderex;

import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obderex.base.BaseActivity;
import com.obderex.util.CustomToast;
import com.obderex.util.DialogUtils;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.StringTool;
import com.obderex.util.T;
import com.obderex.util.TimeCount;
import com.obderex.util.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetCodeActivity extends BaseActivity {
    private TextView backView;
    private TextView title;
    private EditText userEditText;
    private Button getyanzheng;
    private EditText yanzhengEditText;
    private EditText codeEditText;
    private Button rgsButton;
    /**
     * Holds the filtered inputs from the last click; the reply-33 handler reads userString,
     * codeString and yanzhengString from here rather than from the EditTexts.
     */
    private String userString = "";
    private String yanzhengString = "";
    private String codeString = "";
    /**
     * Set only when a verification code is requested, then reused by the check and submit
     * requests, so the reset requests carry the token from the last code request.
     */
    private String token;
    /**
     * Device id read once in InitData and sent as session_id with every request from this screen.
     */
    private String sessionId;
    private TimeCount timeCount;

    /**
     * InitView must run first because InitData and InitListener dereference the views it looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetcodelayout);
        InitView();
        InitData();
        InitListener();

    }

    private void InitView() {
        backView = (TextView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        userEditText = (EditText) findViewById(R.id.set_username);
        yanzhengEditText = (EditText) findViewById(R.id.rgs_yanzheng);
        codeEditText = (EditText) findViewById(R.id.reset_code);
        getyanzheng = (Button) findViewById(R.id.getyanzheng);
        rgsButton = (Button) findViewById(R.id.reset_ok);

    }

    private void InitData() {
        title.setText("找回密码");
        // TelephonyManager.getDeviceId can return null, for example on devices without telephony,
        // and the value is concatenated into requests as it is.
        sessionId = getDeviceId_2();

    }

    private void InitListener() {
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ForgetCodeActivity.this.finish();
            }
        });
        // One watcher instance is attached to all three fields, so typing in any of them
        // re-evaluates every field at once.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The submit button is only enabled once all three fields are filled
                if (userEditText.getText().toString().length() == 0
                        || yanzhengEditText.getText().toString().length() == 0
                        || codeEditText.getText().toString().length() == 0) {
                    // Clearing any field again disables the button and switches it back to the
                    // inactive background.
                    rgsButton.setClickable(false);
                    rgsButton.setBackgroundResource(R.drawable.buttom_false);
                } else {
                    rgsButton.setClickable(true);
                    rgsButton.setBackgroundResource(R.drawable.loginrgsselect);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        userEditText.addTextChangedListener(watcher);
        yanzhengEditText.addTextChangedListener(watcher);
        codeEditText.addTextChangedListener(watcher);
    }

    /**
     * Returns the telephony device id and doubles as the session id sent to the server.
     */
    public String getDeviceId_2() {
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String deviceId = TelephonyMgr.getDeviceId();
        return deviceId;
    }

    /**
     * Handles clicks on the reset and get-code views and ignores every other view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_ok:
                userString = StringTool.FilterString(userEditText);
                yanzhengString = StringTool.FilterString(yanzhengEditText);
                codeString = StringTool.FilterString(codeEditText);
                // The checks short-circuit left to right, so only the first failing check shows
                // its toast.
                if (checkPhoneNumber(userString) && checkYanzheng(yanzhengString) && checkCode(codeString)) {
                    DialogUtils.ProShow(ForgetCodeActivity.this, "提交中,请稍后...");
                    // Stage one of the reset: ref=check sends only phone and captcha so the server
                    // can verify the code before any password is sent; the reply arrives as code
                    // 33.
                    HttpUtils.MydoPostAsyn("forgotpwd?", "phone=" + userString + "&captcha=" + yanzhengString + "&ref=check&token=" + token + "&session_id=" + sessionId, 33);
                }

                break;
            case R.id.getyanzheng:
                userString = StringTool.FilterString(userEditText);
                if (checkPhoneNumber(userString)) {
                    // Counts down 60000 ms in 1000 ms ticks, about 60 ticks, driving the
                    // getyanzheng button.
                    timeCount = new TimeCount(60000, 1000, getyanzheng,
                            ForgetCodeActivity.this);
                    timeCount.start();
                    // The phone and session id are part of the hash, so a new phone number
                    // produces a different token.
                    token = Md5Tool.getMd5("YOUR_TOKEN_SALT" + userString + sessionId);
                    HttpUtils.MydoPostAsyn("forgotpwd?", "phone=" + userString + "&ref=forgot&token=" + token + "&session_id=" + sessionId, 32);
                }

                break;

            default:
                break;
        }
    }


    @Override
    public void processMessage(Message message) {
        // Dispatches on the request code passed to MydoPostAsyn, with 0 used for network failure.
        switch (message.what) {
            case 0:
                Log.d("TAG", "网络出错了----");
                CustomToast.showShortToast(ForgetCodeActivity.this, "网络连接失败");
                // Hides the progress dialog so it is not left open after a failed request.
                DialogUtils.ProGone();
                break;
            case 32:
                JSONObject jsonyanzheng = (JSONObject) message.obj;
                try {
                    // The result is compared as the string "200"; any other value, such as a
                    // numeric code, takes the error branch and shows the server's des text.
                    if (jsonyanzheng.getString("result").equals("200")) {
                        Toast.makeText(ForgetCodeActivity.this, "验证码已下发，请注意查收。", Toast.LENGTH_SHORT).show();
                    } else {
                        T.showShort(ForgetCodeActivity.this, jsonyanzheng.getString("des"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 33:
                JSONObject obj = (JSONObject) message.obj;
                try {
                    if (obj.getString("result").equals("200")) {
                        // Stage two: ref=submit resends the same phone, captcha, token and session
                        // id, now with the URL-encoded new password, so a correct captcha leads
                        // straight into the final request (code 34).
                        HttpUtils.MydoPostAsyn("forgotpwd?", "phone=" + userString + "&new_pwd=" + StringTool.encodeParam(codeString) + "&captcha=" + yanzhengString + "&ref=submit&token=" + token + "&session_id=" + sessionId, 34);
                    } else {
                        // The dialog stays open across stages 33 and 34 and is closed only on a
                        // final outcome.
                        DialogUtils.ProGone();
                        Toast.makeText(ForgetCodeActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 34:
                JSONObject obj1 = (JSONObject) message.obj;
                try {
                    if (obj1.getString("result").equals("200")) {
                        DialogUtils.ProGone();
                        Toast.makeText(ForgetCodeActivity.this, "设置成功,请登录。", Toast.LENGTH_SHORT).show();
                        // Closes this screen after a successful reset so the user returns to where
                        // they came from.
                        finish();
                    } else {
                        DialogUtils.ProGone();
                        Toast.makeText(ForgetCodeActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    // 校验手机号
    public boolean checkPhoneNumber(String phoneString) {
        // Starts true and is cleared only when UserUtils.isMobileNO rejects the number, which also
        // shows a toast asking for a correct phone number.
        boolean isVerifyPhone = true;
        if (!(UserUtils.isMobileNO(phoneString))) {
            isVerifyPhone = false;
            T.showShort(ForgetCodeActivity.this, "请正确填写手机号");
        }
        return isVerifyPhone;
    }

    /**
     * Rejects only an empty password; no length or content rule is enforced here.
     */
    public boolean checkCode(String pwd) {
        boolean isVerifyCode = true;
        if (pwd.equals("")) {
            isVerifyCode = false;
            T.showShort(ForgetCodeActivity.this, "请设置密码");
        }

        return isVerifyCode;
    }

    /**
     * Rejects only an empty captcha; its format is left to the server's check step.
     */
    public boolean checkYanzheng(String captcha) {
        boolean isYanzheng = true;
        if (captcha.equals("")) {
            isYanzheng = false;
            T.showShort(ForgetCodeActivity.this, "请填写验证码");
        }
        return isYanzheng;
    }

}
