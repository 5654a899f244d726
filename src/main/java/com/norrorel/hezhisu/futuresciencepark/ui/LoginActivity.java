/*
 * Handles the login screen: it checks that phone and password are filled in, then posts the
 * account and the MD5 of the password as JSON to "appuser/login". On success it caches the raw
 * user JSON under "user", sets the parsed UserEntity on App, and closes the screen. The menu label
 * opens RegisterActivity and the forget-password link opens ForgetPasswordActivity. checkInput
 * copies the field text into mPhone and mPassword, which login then reads, so checkInput must run
 * before login.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorel.hezhisu.commonlibrary.data.ACache;
import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.AppUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.bean.UserEntity;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private EditText mEtPhone;
    private EditText mEtPassword;
    private TextView mTvMenu;
    private String mPhone;
    private String mPassword;

    @Override
    public int intiLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        setTitle("登录");
        mTvMenu = (TextView) findViewById(R.id.tv_menu);
        mTvMenu.setVisibility(View.VISIBLE);
        mTvMenu.setText("注册");
        mTvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()){
                    login();
                }
            }
        });
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.tv_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.next(LoginActivity.this, ForgetPasswordActivity.class);
            }
        });
    }

    @Override
    public void initData() {
        //这里不需要
    }

    /**
     * Returns false at the first empty field and shows its toast. Phone is checked before
     * password, and the content is not checked beyond being empty.
     */
    private boolean checkInput(){
        mPhone = mEtPhone.getText().toString();
        mPassword = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(mPhone)){
            ToastUtil.showToast("手机号码不能为空！");
            return false;
        }
        if (TextUtils.isEmpty(mPassword)){
            ToastUtil.showToast("密码不能为空！");
            return false;
        }
        return true;
    }

    private void login(){
        JSONObject jsonObject = new JSONObject();
        // If put throws, the exception is only printed and the request still goes out with
        // whatever fields were added.
        try {
        jsonObject.put("account", mPhone);
            jsonObject.put("password", AppUtil.md5(mPassword));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each callback below calls stopLoading, so the loading indicator is cleared on success,
        // server rejection and network error alike.
        showLoading();
        EasyHttp.post("appuser/login")
                .headers("context-type","application/json")
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        stopLoading();
                        ToastUtil.showToast("登录失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        stopLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.optInt("code");
                            // Login counts only when code is 200 and success is true. Otherwise
                            // the server's message is shown and the screen stays open.
                            if (code == 200&& jsonObject.optBoolean("success")){
                                ToastUtil.showToast("登录成功");
                                UserEntity user = new Gson().fromJson(jsonObject.optString("data"),UserEntity.class);
                                // The cache stores the exact JSON that the UserEntity above was
                                // parsed from.
                                ACache.get(LoginActivity.this).put("user",jsonObject.optString("data"));
                                App.getApplication().setUser(user);
                                // The screen closes only after the user has been cached and set on
                                // App.
                                finish();
                            }else {
                                ToastUtil.showToast(jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
