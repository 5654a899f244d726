/*
 * Registers a phone account in three steps: an image code fetched with DownloadManager, an SMS
 * code requested with that image code, and a final registration POST. downloadGraphCode saves the
 * image under a timestamped name in the public Downloads folder and registers a receiver that
 * decodes the file into mIvGraph when that download completes. Only one receiver is kept; it is
 * replaced on each refresh and unregistered in onDestroy. A successful code request disables its
 * button for a 60-second countdown. The register button's enabled state follows the agreement
 * checkbox, and register sends the phone, the MD5 of the password and the SMS code as JSON.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.AppUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private EditText mEtPhone;
    private EditText mEtVerifyCode;
    private EditText mEtPassword;
    private EditText mEtConfirmPassword;
    private EditText mEtGraphCode;

    private Button mBtnGetVerifyCode;
    private CheckBox mCbPro;

    private String mPhone;
    private String mVerifyCode;
    private String mPassword;
    private String mConfirmPassword;
    /**
     * Holds the data field of the last successful code reply.
     */
    private String mRealVerifyCode;
    private ImageView mIvGraph;
    /**
     * Null until the first download starts; otherwise the single receiver currently registered.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Absolute path of the latest image-code download; a receiver decodes whatever path is current
     * when its download completes.
     */
    private String mCurDownloadCodeFilePath = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        setTitle("注册");
        mEtPhone = findViewById(R.id.et_phone);
        mEtVerifyCode = findViewById(R.id.et_verify_code);
        mEtPassword = findViewById(R.id.et_password);
        mEtConfirmPassword = findViewById(R.id.et_confirm_password);

        mBtnGetVerifyCode = findViewById(R.id.btn_get_verify_code);
        mBtnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhone = mEtPhone.getText().toString();
                // mEtGraphCode is looked up further down in initView, and that happens before any
                // click can arrive.
                String graphCode = mEtGraphCode.getText().toString();
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtil.showToast("请输入手机号码");
                    return;
                }
                // Both the phone number and the typed image code are required before any request
                // is sent.
                if (TextUtils.isEmpty(graphCode)) {
                    ToastUtil.showToast("请输入图形验证码");
                    return;
                }
                getVerifyCode(graphCode);
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    register();
                }
            }
        });
        mCbPro = findViewById(R.id.cb_pro);
        mCbPro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The register button is enabled exactly while the agreement box is checked.
                findViewById(R.id.btn_register).setEnabled(isChecked);
            }
        });
        mIvGraph = findViewById(R.id.iv_graph_code);
        mEtGraphCode = findViewById(R.id.et_graph_code);
        mIvGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image fetches a fresh code under a new file name.
                downloadGraphCode();
            }
        });
        findViewById(R.id.tv_protect_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", getString(R.string.server_url) + "resource/services.html");
                bundle.putString("title", "保护个人服务与隐私协议");
                ActivityUtil.next(RegisterActivity.this, CommonWebActivity.class, bundle, 0);
            }
        });
    }

    @Override
    public void initData() {
        // Fetches the first image code as soon as the screen is set up.
        downloadGraphCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching the button after destruction; a receiver
        // exists only if a download was started.
        timer.cancel();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * 检测输入
     */
    public boolean checkInput() {
        // Each call reads every field afresh into the members register sends. Checks run in order
        // and stop at the first failure, so with both phone and code empty only the phone message
        // appears. The password match is exact, with no trimming.
        mPhone = mEtPhone.getText().toString();
        mVerifyCode = mEtVerifyCode.getText().toString();
        mPassword = mEtPassword.getText().toString();
        mConfirmPassword = mEtConfirmPassword.getText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            ToastUtil.showToast("手机号码不能为空！");
            return false;
        }
        if (TextUtils.isEmpty(mVerifyCode)) {
            ToastUtil.showToast("验证码不能为空！");
            return false;
        }
        if (TextUtils.isEmpty(mPassword)) {
            ToastUtil.showToast("密码不能为空！");
            return false;
        }
        if (TextUtils.isEmpty(mConfirmPassword)) {
            ToastUtil.showToast("确认密码不能为空！");
            return false;
        }
        if (!mPassword.equals(mConfirmPassword)) {
            ToastUtil.showToast("两次输入的密码不一致！");
            return false;
        }
        return true;
    }

    /**
     * 注册
     */
    private void register() {
        showLoading();
        JSONObject param = new JSONObject();
        try {
            param.put("account", mPhone);
            // Only the MD5 digest of the password is put in the request; the confirm copy is
            // compared locally and never sent.
            param.put("password", AppUtil.md5(mPassword));
            param.put("checkCode", mVerifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EasyHttp.post("appuser/registry")
                .headers("context-type", "application/json")
                .upJson(param.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        stopLoading();
                        ToastUtil.showToast("注册失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        stopLoading();
                        try {
                            JSONObject jo = new JSONObject(s);
                            // Success needs both code 200 and success true; optInt yields 0 when
                            // code is missing, so such a reply falls through to the server's
                            // message.
                            if (jo.optInt("code") == 200 && jo.optBoolean("success")) {
                                ToastUtil.showToast("注册成功");
                                finish();
                            } else {
                                ToastUtil.showToast(jo.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not a JSON object counts as a failed registration.
                            ToastUtil.showToast("注册失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(String graphCode) {
        showLoading();
        EasyHttp.get("checkcode/get")
                .params("phoneNum", mPhone)
                .params("isForget", "false")
                .params("imgCode", graphCode)
                .headers("context-type", "application/json")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        stopLoading();
                        ToastUtil.showToast("获取验证码失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        stopLoading();
                        try {
                            JSONObject jo = new JSONObject(s);
                            if (jo.optInt("code") == 200 && jo.optBoolean("success")) {
                                mRealVerifyCode = jo.optString("data");
                                // The label shows 60s at once and the button stays disabled; the
                                // timer starts half a second later, updates the label each second
                                // and re-enables the button in onFinish.
                                mBtnGetVerifyCode.setText("60s");
                                mBtnGetVerifyCode.setEnabled(false);
                                mBtnGetVerifyCode.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        timer.start();
                                    }
                                }, 500);
                                ToastUtil.showToast("验证码发送成功");
                            } else {
                                // Every reply without code 200 and success true gets the
                                // image-code mismatch message, whatever the actual cause.
                                ToastUtil.showToast("不匹配！换个图形验证码试试～");
                            }
                        } catch (JSONException e) {
                            ToastUtil.showToast("不匹配！换个图形验证码试试～");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Declared as a field so onDestroy can cancel it; it runs for 60 000 ms with a tick every 1
     * 000 ms.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {


        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 42 500 ms left shows as 42s.
            mBtnGetVerifyCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            mBtnGetVerifyCode.setEnabled(true);
            mBtnGetVerifyCode.setText("获取验证码");
        }
    };

    /**
     * 下载图形验证码
     */
    private void downloadGraphCode() {
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(getString(R.string.server_url) + "api/imageCode/get"));
        // The timestamp gives each refresh a new file name, so a finished download is never
        // confused with an earlier file.
        String fileName = System.currentTimeMillis() + "_code.png";
        // The path is built from the same folder and name as the download target, so the receiver
        // can decode it.
        mCurDownloadCodeFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + fileName;
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                fileName);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // enqueue returns the id that the completion broadcast is matched against.
        long downloadId = downloadManager.enqueue(request);
        listenerDownloadComplete(downloadId);
    }

    /**
     * 监听下载完成
     */
    private void listenerDownloadComplete(final long downloadId) {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The previous receiver is unregistered first, so only one stays registered and the
        // completion of the older download is ignored.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the fallback used when the broadcast lacks the id extra.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == downloadId) {
                    // decodeFile returns null if the file cannot be decoded, and
                    // setImageBitmap(null) then leaves the image empty.
                    mIvGraph.setImageBitmap(BitmapFactory.decodeFile(mCurDownloadCodeFilePath));
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

}
