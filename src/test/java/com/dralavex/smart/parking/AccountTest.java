/*
 * Robolectric tests that drive the account screens by typing into and clicking their views, wait
 * with waitFor until the app's asynchronous requests have been handled, then check the result in
 * three places: ProUtils' stored login state, the member's record fetched fresh by me(), and codes
 * read back with server.lastCode. loggedOut runs before each test, so each one starts logged out;
 * tests that need a member call login before opening a screen.
 */
package com.dralavex.smart.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dralavex.smart.parking.account.BindPhoneActivity;
import com.dralavex.smart.parking.account.ForgetPasswordActivity;
import com.dralavex.smart.parking.account.LoginActivity;
import com.dralavex.smart.parking.account.SetPasswordAfterLoginActivity;
import com.dralavex.smart.parking.activity.AccountSafetyActivity;
import com.dralavex.smart.parking.activity.ChangePhoneActivity;
import com.dralavex.smart.parking.activity.FakeDialogActivity;
import com.dralavex.smart.parking.activity.PersonActivity;
import com.dralavex.smart.parking.activity.VerifiedActivity;
import com.dralavex.smart.parking.client.ApiClient;
import com.dralavex.smart.parking.client.model.ApiUserInfoBO;
import com.dralavex.smart.parking.repository.AccountRepository;
import com.dralavex.smart.parking.utils.BroadcastUtils;
import com.dralavex.smart.parking.utils.ProUtils;
import com.dralavex.smart.parking.viewmodel.LoginViewModel;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTest {
    /**
     * The changePhone and profile tests use their own numbers, so the accounts they change are not
     * the one PHONE signs into.
     */
    private static final String PHONE = "13800000001";

    @Before
    public void loggedOut() {
        // Both preferences outlive a single test, so without this a token left by an earlier test
        // would keep isLogin true.
        ProUtils.setToken("");
        ProUtils.saveUserInfo(null);
    }

    /** Clicks past the quick-click guard (clicks within 500 ms of the last are dropped). */
    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ApiUserInfoBO me() {
        // blockingGet waits on the test thread, so this is the server's current record, not the
        // copy ProUtils keeps.
        return new AccountRepository().getUserInfo().blockingGet();
    }

    /** Types the phone, asks for a code and waits until the stand-in has sent it. */
    private static String sendCode(Activity a, String phone) throws InterruptedException {
        type(a, R.id.edt_phone, phone);
        click(a, R.id.tv_send_verify_code);
        // The send is asynchronous, so the code is polled for; the value returned is the latest
        // code for that phone.
        waitFor("a code sent to " + phone, () -> server.lastCode(phone) != null);
        return server.lastCode(phone);
    }

    @Test
    public void loginWithTheSentCodeLandsLoggedIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_verify_code, sendCode(login, PHONE));
        click(login, R.id.btn_login);
        // A successful login finishes the screen, so isFinishing shows that the response was
        // handled.
        waitFor("the login screen closed", login::isFinishing);
        assertTrue(ProUtils.isLogin());
        // The stored copy and the server's record are both checked.
        assertEquals(PHONE, ProUtils.getUserInfo().getMobile());
        assertEquals(PHONE, me().getMobile());
        // the member has no password yet, so the app asks for one
        assertEquals(SetPasswordAfterLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeShowsTheServersError() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = sendCode(login, PHONE);
        // Picks a code sure to differ from the sent one: if 000000 was sent, 111111 is typed.
        type(login, R.id.edt_verify_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_login);
        waitFor("the server's error", () -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ProUtils.isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aLoginThatCannotReachTheServerLeavesTheUserLoggedOut() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_verify_code, sendCode(login, PHONE));
        int closed;
        // Port 0 gets a free port from the system, and closing the socket at once leaves nothing
        // listening there, so the login fails to connect instead of being refused by the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ApiClient.setBaseUrl("http://127.0.0.1:" + closed + "/");
        try {
            click(login, R.id.btn_login);
        } finally {
            // Restored in finally so later tests reach the server even if click throws.
            ApiClient.setBaseUrl(server.baseUrl());
        }
        assertFalse(ProUtils.isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyOrMalformedPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginViewModel vm = ViewModelProviders.of(login).get(LoginViewModel.class);
        // A code with no phone, then a seven-digit phone, so both buttons are tried with bad
        // input.
        type(login, R.id.edt_verify_code, "123456");
        click(login, R.id.btn_login);
        type(login, R.id.edt_phone, "1380000");
        click(login, R.id.tv_send_verify_code);
        assertNotNull(((EditText) login.findViewById(R.id.edt_phone)).getError());
        // null values mean the view model started neither a login nor a code request.
        assertNull(vm.getEnvLogin().getValue());
        assertNull(vm.getEnvSendVerifyCode().getValue());
        assertNull(server.lastCode("1380000"));
    }

    @Test
    public void changePhoneMovesTheAccountToTheNewPhone() throws Exception {
        login("13700000011");
        ChangePhoneActivity a = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        // The middle four digits are masked: 13700000011 shows as 137****0011.
        waitFor("the current phone", () -> text(a, R.id.tv_current_phone).equals("137****0011"));
        type(a, R.id.edt_verify_code, sendCode(a, "13700000012"));
        click(a, R.id.btn_commit);
        waitFor("the screen closed", a::isFinishing);
        assertEquals("13700000012", me().getMobile());
    }

    @Test
    public void forgetPasswordSetsAPasswordTheLoginTakes() throws Exception {
        String phone = "13700000021";
        // EXTRA_MOBILE fills in the phone field, so the code is sent without typing one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class).putExtra("EXTRA_MOBILE", phone);
        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        assertEquals(phone, text(a, R.id.edt_phone));
        click(a, R.id.tv_send_verify_code);
        waitFor("a code sent", () -> server.lastCode(phone) != null);
        type(a, R.id.edt_verify_code, server.lastCode(phone));
        type(a, R.id.edt_password, "secret12");
        click(a, R.id.btn_commit);
        waitFor("the screen closed", a::isFinishing);
        // blockingGet throws if the new password is refused, so reaching the next line shows it
        // works.
        new AccountRepository().login(phone, "secret12").blockingGet();
        assertTrue(me().getOpenMarks().contains("password"));
    }

    @Test
    public void personalDataChangesAreSavedAndShown() throws Exception {
        login("13700000031");
        PersonActivity a = Robolectric.buildActivity(PersonActivity.class).setup().get();
        click(a, R.id.rl_sex);
        // Item 1 of the sex dialog; it is saved as sex 2, checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("sex shown", () -> text(a, R.id.tv_sex).equals("女"));

        click(a, R.id.rl_name);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("新昵称");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("name shown", () -> text(a, R.id.tv_name).equals("新昵称"));

        // A small temporary .png file is enough to be uploaded as the avatar.
        File png = File.createTempFile("avatar", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Intent picked = new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION,
                new ArrayList<>(Collections.singletonList(new LocalMedia(png.getPath()))));
        click(a, R.id.rl_avatar);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker's request is answered with the prepared file, so no picker screen runs.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, picked);
        // Polled until the server's record has an avatar path.
        waitFor("avatar uploaded", () -> me().getHeadImgPath() != null);
        ApiUserInfoBO info = me();
        assertEquals(Integer.valueOf(2), info.getSex());
        assertEquals("新昵称", info.getNickname());
    }

    @Test
    public void accountSafetyOpensLoginWhenLoggedOutAndShowsThePhoneWhenLoggedIn() throws Exception {
        AccountSafetyActivity out = Robolectric.buildActivity(AccountSafetyActivity.class).setup().get();
        // Logged out, the screen opens login straight away.
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        login(PHONE);
        AccountSafetyActivity in = Robolectric.buildActivity(AccountSafetyActivity.class).setup().get();
        waitFor("the masked phone", () -> text(in, R.id.txt_nickName).equals("138****0001"));
    }

    @Test
    public void verifiedRefusesAMissingNameBeforeAnyUpload() throws Exception {
        login(PHONE);
        VerifiedActivity a = Robolectric.buildActivity(VerifiedActivity.class).setup().get();
        // Polled until the button is enabled, the sign that the record has loaded.
        waitFor("the record loaded", () -> a.findViewById(R.id.btn_compile).isEnabled());
        click(a, R.id.btn_compile);
        // Runs the pending main-looper work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheLoginState() {
        login(PHONE);
        // Saving the info first means the null check below proves that logout cleared it.
        ProUtils.saveUserInfo(me());
        assertTrue(ProUtils.isLogin());
        BroadcastUtils.INSTANCE.logout();
        // Runs the logout work queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ProUtils.isLogin());
        assertNull(ProUtils.getUserInfo());
    }

    @Test
    public void aConfigurationChangeNeitherLogsOutOfTheBindScreenNorRestartsTheAppFromTheDialog() {
        login(PHONE);
        // recreate acts like a configuration change; the member must stay logged in.
        Robolectric.buildActivity(BindPhoneActivity.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProUtils.isLogin());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FakeDialogActivity.class).putExtra(FakeDialogActivity.EXTRA_MESSAGE, "提示");
        FakeDialogActivity dialog = Robolectric.buildActivity(FakeDialogActivity.class, intent).setup().recreate().get();
        // null means recreating the dialog screen started no MainActivity.
        assertNull(started(dialog, MainActivity.class));
    }
}
