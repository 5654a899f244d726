/*
 * Robolectric tests for the account screens, run against a test server. They cover login from the
 * Mine tab, the register and forgot-password flows with their image code, SMS code and form
 * checks, and the Mine tab's rows and logout. Each test clicks real views and reads the outcome
 * from the latest toast, the started intents and the cached user. Codes the server issues are read
 * from its private fields by reflection. The test performs the image download itself, standing in
 * for the download service.
 */
package com.norrorel.hezhisu.futuresciencepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorel.hezhisu.commonlibrary.data.ACache;
import com.norrorel.hezhisu.futuresciencepark.ui.CommonWebActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.ForgetPasswordActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.LoginActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.MyCollectActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * INNER logs in with park2024 and is an inner user (isInterUser 1). ORDINARY logs in with
     * 123456 and is refused bus info. Both must already exist on the server, since registering
     * ORDINARY is refused as taken.
     */
    private static final String INNER = "18600000001";
    private static final String ORDINARY = "13900000002";

    /**
     * Runs before every test, so the server is up before any screen is built.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** From the Mine tab to Login; empty fields sent nowhere; wrong and right password; Mine shows the account. */
    @Test
    public void loginFromMineTab() throws Exception {
        // setup takes Main through create, start and resume, so its tabs are clickable.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, clickMine(main)).setup().get();
        assertEquals("手机号码不能为空！", toastOnClick(login, R.id.btn_login));
        type(login, R.id.et_phone, INNER);
        assertEquals("密码不能为空！", toastOnClick(login, R.id.btn_login));
        // The blank-field checks must stop before anything that would open a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        type(login, R.id.et_password, "park2025");
        // A wrong password leaves the screen open and sets no user.
        assertEquals("账号或密码错误", toastOnClick(login, R.id.btn_login));
        assertFalse(login.isFinishing());
        assertNull(App.getApplication().getUserEntity());
        type(login, R.id.et_password, "park2024");
        assertEquals("登录成功", toastOnClick(login, R.id.btn_login));
        assertTrue(login.isFinishing());
        assertEquals(1, App.getApplication().getUserEntity().isInterUser);
        // A successful login also stores the user under the cache key "user" as JSON holding the
        // account.
        assertTrue(ACache.get(login).getAsString("user").contains("\"account\":\"" + INNER + "\""));
        // clickMine paused Main. Resuming it stands in for coming back from Login, after which
        // Mine must show the account.
        main.resume();
        main.get().findViewById(R.id.rb_mine).performClick();
        TestSupport.await(() -> TestSupport.texts(main.get().getWindow().getDecorView()).contains(INNER));
    }

    /** Image code, SMS code and countdown, the form's checks, agreement box and link, a taken account. */
    @Test
    public void registerCodeStepsAndChecks() throws Exception {
        // Built with no intent; its menu text opens the Register screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_menu).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, next).setup();
        RegisterActivity reg = controller.get();
        // The image code arrives only once the test carries out the download, and the returned
        // string is the server's current code.
        String image = deliverImageCode(reg);
        assertEquals("请输入手机号码", toastOnClick(reg, R.id.btn_get_verify_code));
        assertEquals("请输入图形验证码", askCode(reg, ORDINARY, ""));
        // (code + 1) mod 10000 always differs from the code, e.g. 9999 gives "0" and 1234 gives
        // "1235".
        assertEquals("不匹配！换个图形验证码试试～", askCode(reg, ORDINARY, (Integer.parseInt(image) + 1) % 10000 + ""));
        assertEquals("验证码发送成功", askCode(reg, ORDINARY, image));
        TextView getCode = reg.findViewById(R.id.btn_get_verify_code);
        // A sent code starts a countdown label at 60s. After 3 seconds it reads 5xs with the
        // button disabled, and after 60 more it is enabled again with its original text.
        assertEquals("60s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(getCode.getText().toString().matches("5\\ds") && !getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled() && getCode.getText().toString().equals("获取验证码"));

        View button = reg.findViewById(R.id.btn_register);
        // The register button is enabled only while the agreement box cb_pro is checked. The form
        // checks then run in order: phone, code, password, confirmation and match. Last, the
        // server refuses ORDINARY as taken.
        assertFalse(button.isEnabled());
        reg.findViewById(R.id.cb_pro).performClick();
        assertTrue(button.isEnabled());
        type(reg, R.id.et_phone, "");
        assertEquals("手机号码不能为空！", toastOnClick(reg, R.id.btn_register));
        type(reg, R.id.et_phone, ORDINARY);
        assertEquals("验证码不能为空！", toastOnClick(reg, R.id.btn_register));
        type(reg, R.id.et_verify_code, smsCode(ORDINARY));
        assertEquals("密码不能为空！", toastOnClick(reg, R.id.btn_register));
        type(reg, R.id.et_password, "secret1");
        assertEquals("确认密码不能为空！", toastOnClick(reg, R.id.btn_register));
        type(reg, R.id.et_confirm_password, "secret2");
        assertEquals("两次输入的密码不一致！", toastOnClick(reg, R.id.btn_register));
        type(reg, R.id.et_confirm_password, "secret1");
        assertEquals("该账号已注册", toastOnClick(reg, R.id.btn_register));
        reg.findViewById(R.id.cb_pro).performClick();
        assertFalse(button.isEnabled());

        // The agreement link must open the privacy page in the web screen.
        reg.findViewById(R.id.tv_protect_pro).performClick();
        assertPage(shadowOf(reg).getNextStartedActivity(), "保护个人服务与隐私协议");
        // Clicking the image asks for a new image code, so a download is pending when the screen
        // is destroyed. Afterwards no receiver for download completion may remain.
        reg.findViewById(R.id.iv_graph_code).performClick();
        controller.destroy();
        assertFalse(shadowOf(App.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    /** A new account registers, resets its password, and only the new password logs in. */
    @Test
    public void registerResetPasswordAndLogin() throws Exception {
        // A fresh 11-digit phone: 100000000 + nextInt(900000000) lies in 100000000..999999999,
        // which is always nine digits after "17".
        String phone = "17" + (100000000 + new Random().nextInt(900000000));
        ActivityController<RegisterActivity> registering = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity reg = registering.get();
        assertEquals("验证码发送成功", askCode(reg, phone, deliverImageCode(reg)));
        reg.findViewById(R.id.cb_pro).performClick();
        String code = smsCode(phone);
        // (code + 1) mod 1000000 gives a code that differs from the real one.
        fill(reg, (Integer.parseInt(code) + 1) % 1000000 + "", "first1");
        assertEquals("验证码错误", toastOnClick(reg, R.id.btn_register));
        fill(reg, code, "first1");
        assertEquals("注册成功", toastOnClick(reg, R.id.btn_register));
        assertTrue(reg.isFinishing());
        // Register is destroyed before Login is built, so only one screen is live.
        registering.destroy();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ForgetPasswordActivity> controller = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup();
        ForgetPasswordActivity forget = controller.get();
        String image = deliverImageCode(forget);
        assertEquals("请输入手机号码", toastOnClick(forget, R.id.btn_get_verify_code));
        assertEquals("请输入图形验证码", askCode(forget, phone, ""));
        assertEquals("不匹配！换个图形验证码试试～", askCode(forget, phone, (Integer.parseInt(image) + 1) % 10000 + ""));
        // The right image code with a different phone (prefix 16) still gets the mismatch message.
        assertEquals("不匹配！换个图形验证码试试～", askCode(forget, "16" + phone.substring(2), image));
        assertEquals("验证码发送成功", askCode(forget, phone, image));
        // The get-code button stays disabled while its countdown runs.
        assertFalse(forget.findViewById(R.id.btn_get_verify_code).isEnabled());
        assertEquals("验证码不能为空！", toastOnClick(forget, R.id.btn_commit));
        fill(forget, smsCode(phone), "second2");
        type(forget, R.id.et_confirm_password, "second3");
        assertEquals("两次输入的密码不一致！", toastOnClick(forget, R.id.btn_commit));
        // Prefixing x makes the code wrong while both passwords match, so the only error left is
        // the code.
        fill(forget, "x" + smsCode(phone), "second2");
        assertEquals("验证码错误", toastOnClick(forget, R.id.btn_commit));
        fill(forget, smsCode(phone), "second2");
        assertEquals("修改密码成功", toastOnClick(forget, R.id.btn_commit));
        assertTrue(forget.isFinishing());
        controller.destroy();
        assertFalse(shadowOf(App.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));

        // Only the reset password logs in; the first one is refused.
        assertEquals("账号或密码错误", login(new Intent(), phone, "first1"));
        assertEquals("登录成功", login(new Intent(), phone, "second2"));
        assertEquals(phone, App.getApplication().getUserEntity().account);
    }

    /** Mine's rows for an inner user; logout; an ordinary user is refused bus info. */
    @Test
    public void mineRows() throws Exception {
        // Logs in as INNER from the Login screen that the Mine tab opened.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("登录成功", login(clickMine(main), INNER, "park2024"));
        main.resume();
        MainActivity activity = main.get();
        activity.findViewById(R.id.rb_mine).performClick();
        TestSupport.await(() -> TestSupport.texts(activity.getWindow().getDecorView()).contains(INNER));

        activity.findViewById(R.id.layout_my_collect).performClick();
        assertEquals(MyCollectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.layout_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text holds a link from its first "http" to the end, and that link must answer
        // 200.
        assertEquals(200, status(text.substring(text.indexOf("http"))));
        // rows and titles pair by index. Each row must open the web screen with its title and a
        // reachable url.
        int[] rows = {R.id.layout_about, R.id.layout_help_center, R.id.layout_contact_us, R.id.layout_businfo};
        String[] titles = {"关于我们", "帮助中心", "联系我们", "班车信息"};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertPage(shadowOf(activity).getNextStartedActivity(), titles[i]);
        }
        // Only the click and the looper run are exercised here; nothing is asserted about the
        // update check.
        activity.findViewById(R.id.layout_check_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.tv_logout).performClick();
        // Logout leaves "user" cached as an empty string rather than removing it, and clears the
        // in-memory user.
        assertEquals("", ACache.get(activity).getAsString("user"));
        assertNull(App.getApplication().getUserEntity());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Main is paused while the Login screen opened by logout is in front, and resumed once
        // that screen finishes.
        main.pause();
        assertEquals("登录成功", login(next, ORDINARY, "123456"));
        main.resume();
        TestSupport.await(() -> TestSupport.texts(activity.getWindow().getDecorView()).contains(ORDINARY));
        // An ordinary user's tap on the bus-info row shows a refusal and starts no screen.
        assertEquals("您没有权限查看该功能", toastOnClick(activity, R.id.layout_businfo));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * With no user, clicking Mine must start Login. Main is paused, as it would be behind Login,
     * and the intent is returned so the caller can build that screen.
     */
    private static Intent clickMine(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.rb_mine).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        main.pause();
        return next;
    }

    /**
     * Builds a fresh Login screen on each call and returns the toast that the login button
     * produces.
     */
    private static String login(Intent intent, String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        return toastOnClick(login, R.id.btn_login);
    }

    /** Does the download service's part for the activity's image code request; returns the code. */
    private static String deliverImageCode(Activity activity) throws Exception {
        ShadowDownloadManager dm = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Takes the newest request, at index count − 1, and uses that index as the download id in
        // the completion broadcast.
        long id = dm.getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(dm.getRequest(id));
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        // Fetches the request's URL over HTTP into its destination file, doing what the download
        // service would.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ImageView picture = activity.findViewById(R.id.iv_graph_code);
        // Waits until the screen shows a bitmap, then checks that it has the same size as the
        // served image.
        TestSupport.await(() -> picture.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        BufferedImage served = ImageIO.read(file);
        assertTrue(shown.getWidth() == served.getWidth() && shown.getHeight() == served.getHeight());
        // The code is read after the image is shown, from the server's mImageCode field.
        return (String) serverField("mImageCode");
    }

    @SuppressWarnings("unchecked")
    private static String smsCode(String phone) throws Exception {
        // Reads the server's map from phone to code, which gives null when no code was sent to
        // that phone.
        return ((Map<String, String>) serverField("mSmsCodes")).get(phone);
    }

    /**
     * Reads a private field of the running ParkServer by reflection.
     */
    private static Object serverField(String name) throws Exception {
        Field field = ParkServer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(TestSupport.server());
    }

    /**
     * Fills the phone and image code fields and returns the get-code button's toast.
     */
    private static String askCode(Activity a, String phone, String image) throws Exception {
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_graph_code, image);
        return toastOnClick(a, R.id.btn_get_verify_code);
    }

    /**
     * Puts the code and the same password into both password fields.
     */
    private static void fill(Activity a, String code, String password) {
        type(a, R.id.et_verify_code, code);
        type(a, R.id.et_password, password);
        type(a, R.id.et_confirm_password, password);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toastOnClick(Activity a, int id) throws Exception {
        // The toast count taken before the click lets the wait ignore earlier toasts, so the
        // returned text belongs to this click.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        TestSupport.await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A web page is a CommonWebActivity intent with a title extra and a url that answers 200.
     */
    private static void assertPage(Intent intent, String title) throws Exception {
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(200, status(intent.getStringExtra("url")));
    }

    private static int status(String url) throws Exception {
        // HttpURLConnection follows same-protocol redirects by default, so this is the final
        // response's code.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
