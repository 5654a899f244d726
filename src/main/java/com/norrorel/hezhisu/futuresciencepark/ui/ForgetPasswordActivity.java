/*
 * Resets a password through a phone verification code guarded by an image code. The image code is
 * fetched with DownloadManager into the public Downloads folder and shown once that download's
 * completion broadcast arrives; tapping the image fetches a new one. With a phone number and the
 * image code typed, a GET requests the SMS code and a 60-second CountDownTimer keeps the button
 * disabled. Commit runs checkInput first, which also stores the values that resetPassword posts.
 * onDestroy cancels the timer and unregisters the current receiver.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.commonlibrary.util.AppUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

    /**
     * mRealVerifyCode holds the data field of a successful code request.
     */
    private String mPhone, mPassword, mConfirmPassword, mVerifyCode, mRealVerifyCode;
    private EditText mEtPhone, mEtPassword, mEtConfirmPassword, mEtVerifyCode, mEtGraphCode;
    private Button mBtnGetVerifyCode;
    private ImageView mIvGraph;
    /**
     * Path of the newest image-code download; the completion receiver decodes the image from this
     * path.
     */
    private String mCurDownloadCodeFilePath = "";
    /**
     * At most one receiver is registered at a time; it is replaced on each download and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    public int intiLayout() {
        return R.layout.activity_forget_password;
    }

    @Override
    public void initView() {
        setTitle("忘记密码");
        mEtPhone = findViewById(R.id.et_phone);
        mEtVerifyCode = findViewById(R.id.et_verify_code);
        mEtPassword = findViewById(R.id.et_password);
        mEtConfirmPassword = findViewById(R.id.et_confirm_password);
        mBtnGetVerifyCode = findViewById(R.id.btn_get_verify_code);
        mBtnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhone = mEtPhone.getText().toString();
                // mEtGraphCode is read at click time, so assigning it further down in initView is
                // enough.
                String graphCode = mEtGraphCode.getText().toString();
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtil.showToast("请输入手机号码");
                } else if (TextUtils.isEmpty(graphCode)) {
                    ToastUtil.showToast("请输入图形验证码");
                } else {
                    getVerifyCode(graphCode);
                }
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    resetPassword();
                }
            }
        });

        mIvGraph = findViewById(R.id.iv_graph_code);
        mEtGraphCode = findViewById(R.id.et_graph_code);

        mIvGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadGraphCode();
            }
        });
    }

    @Override
    public void initData() {
        downloadGraphCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is created with the activity, so it is never null here; cancelling it stops onTick
        // from writing to the button after the screen is gone.
        timer.cancel();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Fields are checked in order and the first empty one gives a toast and false; the password
     * match is checked last, and only then is true returned.
     */
    public boolean checkInput() {
        mPhone = mEtPhone.getText().toString();
        mVerifyCode = mEtVerifyCode.getText().toString();
        mPassword = mEtPassword.getText().toString();
        mConfirmPassword = mEtConfirmPassword.getText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            ToastUtil.showToast("手机号码不能为空！");
            return false;
        } else if (TextUtils.isEmpty(mVerifyCode)) {
            ToastUtil.showToast("验证码不能为空！");
            return false;
        } else if (TextUtils.isEmpty(mPassword)) {
            ToastUtil.showToast("密码不能为空！");
            return false;
        } else if (TextUtils.isEmpty(mConfirmPassword)) {
            ToastUtil.showToast("确认密码不能为空！");
            return false;
        } else if (!mPassword.equals(mConfirmPassword)) {
            ToastUtil.showToast("两次输入的密码不一致！");
            return false;
        } else {
            return true;
        }
    }

    private void resetPassword() {
        showLoading();
        JSONObject object = new JSONObject();
        try {
            object.put("account", mPhone);
            // The password goes through AppUtil.md5 before sending, while mPassword itself keeps
            // the typed text.
            object.put("newPassword", AppUtil.md5(mPassword));
            object.put("checkCode", mVerifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest request = EasyHttp.post("password/update");
        request.headers("context-type", "application/json").upJson(object.toString()).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                stopLoading();
                ToastUtil.showToast("提交失败");
            }

            @Override
            public void onSuccess(String s) {
                stopLoading();
                try {
                    JSONObject object = new JSONObject(s);
                    // Success needs both code 200 and success true; any other reply shows the
                    // server's message, and a body that is not JSON shows the generic failure
                    // toast.
                    if (object.optInt("code") == 200
                            && object.optBoolean("success")) {
                        ToastUtil.showToast("修改密码成功");
                        finish();
                    } else {
                        ToastUtil.showToast(object.optString("message"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showToast("提交失败");
                    e.printStackTrace();
                }
            }
        });
    }

    private void getVerifyCode(String imgCode) {
        showLoading();
        GetRequest request = EasyHttp.get("checkcode/get");

        // isForget is sent as the string "true", and the typed image code goes along with the
        // phone number.
        request.params("phoneNum", mPhone).params("isForget", String.valueOf(true))
                .params("imgCode", imgCode).headers("context-type", "application/json").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                stopLoading();
                ToastUtil.showToast("获取验证码失败");
            }

            @Override
            public void onSuccess(String s) {
                stopLoading();
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200
                            && object.optBoolean("success")) {
                        // The button shows 60s and is disabled at once, while the countdown itself
                        // starts 500 ms later.
                        mBtnGetVerifyCode.setText("60s");
                        mRealVerifyCode = object.optString("data");
                        mBtnGetVerifyCode.setEnabled(false);
                        mBtnGetVerifyCode.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                timer.start();
                            }
                        }, 500);
                        ToastUtil.showToast("验证码发送成功");
                    } else {
                        // Any reply without success, like an unparseable body, is reported as an
                        // image-code mismatch, prompting the user to load a new image.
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
     * Counts 60 seconds in one-second ticks; onTick shows whole seconds left by integer division,
     * so 42700 ms remaining shows "42s", and onFinish re-enables the button with its original
     * label.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mBtnGetVerifyCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            mBtnGetVerifyCode.setEnabled(true);
            mBtnGetVerifyCode.setText("获取验证码");
        }
    };

    private void downloadGraphCode() {
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The URL is the server_url string resource with the path appended directly, so that
        // resource needs its trailing slash.
        String urlStr = getString(R.string.server_url) + "api/imageCode/get";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlStr));
        // A timestamped name gives each download its own file, so the path stored next refers only
        // to this download.
        String fileName = System.currentTimeMillis() + "_code.png";
        mCurDownloadCodeFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + fileName;
        // The destination uses the same Downloads folder and file name as
        // mCurDownloadCodeFilePath, so the receiver decodes the file this request writes.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        long id = dm.enqueue(request);
        listenerDownloadComplete(id);
    }

    private void listenerDownloadComplete(final long downloadId) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Dropping the previous receiver means a tap on the image abandons the earlier download's
        // listener, and only the newest download updates the view.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long completeId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // DownloadManager broadcasts completion for every download, so the id check keeps
                // other downloads from replacing the image.
                if (completeId == downloadId) {
                    mIvGraph.setImageBitmap(BitmapFactory.decodeFile(mCurDownloadCodeFilePath));
                }
            }
        };
        registerReceiver(broadcastReceiver, filter);
    }
}
