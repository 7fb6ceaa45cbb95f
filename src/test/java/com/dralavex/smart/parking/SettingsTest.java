/*
 * Exercises car management, licence upload, messages, feedback, settings, guides, about and area
 * selection under Robolectric against the seeded backend, logged in as the seed user before each
 * test. Rows are found by text their view contains, and picture pickers are answered with a
 * freshly written file. Several tests then confirm the effect on a newly built screen or on the
 * server through CarManageRepository. Shared state such as SPUtils keys, an EventBus subscriber
 * and a system property is set or cleared around the one step that reads it.
 */
package com.dralavex.smart.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dralavex.smart.parking.account.LoginActivity;
import com.dralavex.smart.parking.activity.AboutUsActivity;
import com.dralavex.smart.parking.activity.AddCarActivity;
import com.dralavex.smart.parking.activity.CarAuthActivity;
import com.dralavex.smart.parking.activity.CarDetailActivity;
import com.dralavex.smart.parking.activity.CarManagerActivity;
import com.dralavex.smart.parking.activity.CarUpdataResultActivity;
import com.dralavex.smart.parking.activity.FeedbackActivity;
import com.dralavex.smart.parking.activity.FeedbackRecordActivity;
import com.dralavex.smart.parking.activity.GuideListActivity;
import com.dralavex.smart.parking.activity.HtmlActivity;
import com.dralavex.smart.parking.activity.MessageActivity;
import com.dralavex.smart.parking.activity.SettingActivity;
import com.dralavex.smart.parking.activity.SwitchAreaActivity;
import com.dralavex.smart.parking.bean.EventMessageBO;
import com.dralavex.smart.parking.client.model.ApiCarManageBO;
import com.dralavex.smart.parking.repository.CarManageRepository;
import com.dralavex.smart.parking.utils.ProUtils;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.parkingwang.keyboard.view.InputView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Cars, messages, feedback and settings against the backend stand-in (seed user 13800000001: cars 浙A12345 default, 浙A8M692 not certified). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends BackendTest {
    private static final String PHONE = "13800000001";

    @Before
    public void login() {
        // Each test starts logged in as the seed user whose two cars the class comment names.
        login(PHONE);
    }

    /** The list item whose view with this id shows this text, or null. */
    private static View item(RecyclerView list, int id, String text) {
        // Looks only at laid-out rows and matches with contains, so a shorter text finds any row
        // whose text includes it; rows lacking the view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Answers the picture picker the activity opened last with one picture file. */
    private static void pickPicture(Activity activity) throws Exception {
        // nanoTime in the name keeps each file distinct when one test picks twice, as the licence
        // test does for the front and back pages.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'}); }
        ArrayList<LocalMedia> media = new ArrayList<>();
        media.add(new LocalMedia(file.getPath()));
        // The activity must have started the picker for a result just before this; the file goes
        // back as a one-item LocalMedia list under the picker's selection key.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, media));
    }

    private static CarManagerActivity carManager() throws Exception {
        CarManagerActivity manager = Robolectric.buildActivity(CarManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        // 浙A8M692 is a seed car, so seeing it shows the list has loaded from the server.
        waitFor("the cars", () -> item(list, R.id.tv_plate, "浙A8M692") != null);
        return manager;
    }

    private static AddCarActivity typePlate(String plate) {
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        ((InputView) add.findViewById(R.id.input_view)).updateNumber(plate);
        click(add.findViewById(R.id.tv_add_car));
        return add;
    }

    @Test
    public void anAddedCarIsListedInCarManager() throws Exception {
        CarManagerActivity manager = carManager();
        click(manager.findViewById(R.id.tv_add_car));
        // The request intent is kept so the manager can later be answered for the same request.
        Intent request = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(AddCarActivity.class.getName(), request.getComponent().getClassName());
        // The add screen is built on its own, not from the request, then a full plate is typed and
        // submitted.
        AddCarActivity add = typePlate("浙B56789");
        waitFor("the car saved", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Passing RESULT_OK to the manager is what makes it reload its list and show the new car.
        shadowOf(manager).receiveResult(request, Activity.RESULT_OK, null);
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        waitFor("浙B56789 listed", () -> item(list, R.id.tv_plate, "浙B56789") != null);
    }

    @Test
    public void tappingACarOpensItsDetailAndTheListReloadsOnReturn() throws Exception {
        CarManagerActivity manager = carManager();
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        // 浙A8M692 is car 2002 on the server, and the detail intent must carry that id as
        // EXTRA_CAR_ID.
        item(list, R.id.tv_plate, "浙A8M692").performClick();
        ShadowActivity.IntentForResult detail = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(CarDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(CarManagerActivity.REQUEST_EDIT_CAR, detail.requestCode);
        assertEquals(2002L, detail.intent.getLongExtra("EXTRA_CAR_ID", 0L));
        // Adds a car straight on the server, so only a reload when the detail returns can list it.
        new CarManageRepository().addCar(false, "浙C13579").blockingAwait();
        shadowOf(manager).receiveResult(detail.intent, Activity.RESULT_OK, null);
        waitFor("浙C13579 listed", () -> item(list, R.id.tv_plate, "浙C13579") != null);
    }

    @Test
    public void anIncompletePlateIsNotSent() throws Exception {
        // Worked case: "浙B567" is too short, so nothing is sent, the screen shows a toast and
        // stays open.
        AddCarActivity add = typePlate("浙B567");
        assertEquals("请输入完整的车牌号", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void settingADefaultAndRemovingACarUpdateTheList() throws Exception {
        RecyclerView list = carManager().findViewById(R.id.recycler_view);
        // Tapping the set-default area of 浙A8M692 must move the tick to it and off 浙A12345,
        // leaving one default.
        item(list, R.id.tv_plate, "浙A8M692").findViewById(R.id.rl_set_default_car).performClick();
        waitFor("浙A8M692 checked", () -> ((CheckBox) item(list, R.id.tv_plate, "浙A8M692").findViewById(R.id.cb_default_car)).isChecked()
                && !((CheckBox) item(list, R.id.tv_plate, "浙A12345").findViewById(R.id.cb_default_car)).isChecked());
        // The server must also store car 2002 as default, not just the list.
        assertTrue(new CarManageRepository().getCarDetail(2002L).blockingGet().isDefaultIs());
        item(list, R.id.tv_plate, "浙A12345").findViewById(R.id.btn_remove).performClick();
        waitFor("浙A12345 removed", () -> item(list, R.id.tv_plate, "浙A12345") == null);
        // Checks every car the server returns, so 浙A12345 is gone there as well as from the list.
        for (ApiCarManageBO car : new CarManageRepository().getCarList().blockingGet()) assertFalse("浙A12345".equals(car.getNumberPlate()));
    }

    @Test
    public void uploadingTheLicenceCertifiesTheCarAsTheServerAnswers() throws Exception {
        CarManagerActivity manager = carManager();
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        // Tapping the certification status of the uncertified car opens CarAuthActivity.
        item(list, R.id.tv_plate, "浙A8M692").findViewById(R.id.tv_view_car_auth_status).performClick();
        Intent intent = started(manager, CarAuthActivity.class);
        assertNotNull(intent);
        CarAuthActivity auth = Robolectric.buildActivity(CarAuthActivity.class, intent).setup().get();
        click(auth.findViewById(R.id.btn_commit));
        // Submitting with no pictures is refused with a toast asking for both licence pages.
        assertEquals("请上传行驶证正页和副页", ShadowToast.getTextOfLatestToast());
        // The front and back pictures are each picked through their own picker request.
        click(auth.findViewById(R.id.iv_font));
        pickPicture(auth);
        click(auth.findViewById(R.id.iv_back));
        pickPicture(auth);
        click(auth.findViewById(R.id.btn_commit));
        waitFor("uploaded", auth::isFinishing);
        assertNotNull(started(auth, CarUpdataResultActivity.class));
        // After upload the server reports authStatus 2 for car 2002.
        assertEquals(Integer.valueOf(2), new CarManageRepository().getCarDetail(2002L).blockingGet().getAuthStatus());
        RecyclerView fresh = carManager().findViewById(R.id.recycler_view);
        // A newly built car manager shows the new status text for 浙A8M692.
        assertEquals("认证成功", ((TextView) item(fresh, R.id.tv_plate, "浙A8M692").findViewById(R.id.tv_view_car_auth_status)).getText().toString());
    }

    public static class RedDot {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void on(EventMessageBO event) { codes.add(event.getCode()); }
    }

    @Test
    public void openingMessagesListsNoticesAndClearsTheRedDot() throws Exception {
        // Sets the flag true first so the test can see the message screen clear it.
        SPUtils.getInstance().put("KEY_HAS_NEW_MESSAGE", true);
        RedDot dot = new RedDot();
        // Registered only across setup, so it captures the events posted while the message screen
        // is created, and unregistered straight after.
        EventBus.getDefault().register(dot);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        EventBus.getDefault().unregister(dot);
        assertFalse(SPUtils.getInstance().getBoolean("KEY_HAS_NEW_MESSAGE"));
        assertTrue(dot.codes.contains(1358));
        waitFor("the notice tab", () -> messages.getSupportFragmentManager().findFragmentByTag("NoticeMessageFragment") != null);
        RecyclerView list = messages.getSupportFragmentManager().findFragmentByTag("NoticeMessageFragment").getView().findViewById(R.id.recycler_view);
        waitFor("the notices", () -> item(list, R.id.txt_title, "缴费提醒") != null && item(list, R.id.txt_title, "系统通知") != null);
    }

    @Test
    public void aSubmittedFeedbackAppearsInTheRecords() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edt_content)).setText("车牌识别有误");
        click(feedback.findViewById(R.id.btn_commit));
        // Feedback with text but no photo is refused, and nothing is sent.
        assertEquals("至少上传一张照片", ShadowToast.getTextOfLatestToast());
        ((RecyclerView) feedback.findViewById(R.id.rcv_photos)).getChildAt(0).performClick();
        pickPicture(feedback);
        click(feedback.findViewById(R.id.btn_commit));
        waitFor("sent", () -> feedback.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE);
        // Type 1 selects the records list in which the submitted feedback must appear.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackRecordActivity.class).putExtra("type", 1);
        RecyclerView records = Robolectric.buildActivity(FeedbackRecordActivity.class, intent).setup().get().findViewById(R.id.recycler_view);
        waitFor("the record", () -> item(records, R.id.tv_content, "车牌识别有误") != null);
    }

    @Test
    public void theVoiceSwitchIsStoredAndClearingEmptiesTheCache() throws Exception {
        // Starting from false means one click must store true.
        SPUtils.getInstance().put("SP_KEY_SWITCH_CAR_VOICE", false);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        // Writes 4096 bytes so the cache is not empty before clearing.
        try (FileOutputStream out = new FileOutputStream(cached)) { out.write(new byte[4096]); }
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.sw_voice));
        assertTrue(SPUtils.getInstance().getBoolean("SP_KEY_SWITCH_CAR_VOICE"));
        click(setting.findViewById(R.id.rl_clear));
        // Clearing deletes every file in the cache directory and the size shown drops to "0KB".
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().listFiles().length);
        assertEquals("0KB", ((TextView) setting.findViewById(R.id.cache)).getText().toString());
    }

    @Test
    public void loggingOutClearsTheLoginState() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.btn_logout));
        // Logging out finishes the settings screen, clears the login state and starts
        // LoginActivity.
        waitFor("logged out", setting::isFinishing);
        assertFalse(ProUtils.isLogin());
        assertNotNull(started(setting, LoginActivity.class));
    }

    @Test
    public void aGuideOpensWithItsText() throws Exception {
        GuideListActivity guides = Robolectric.buildActivity(GuideListActivity.class).setup().get();
        RecyclerView list = guides.findViewById(R.id.rcv_user_guide);
        waitFor("the guides", () -> item(list, R.id.name, "如何绑定车辆") != null && item(list, R.id.name, "如何补缴欠费") != null);
        // Opens a guide by its name, which the list shows alongside the other guides.
        click(item(list, R.id.name, "如何预定车位"));
        Intent intent = started(guides, HtmlActivity.class);
        assertNotNull(intent);
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        assertEquals("如何预定车位", ((TextView) html.findViewById(R.id.appbar_title)).getText().toString());
        // trim drops whitespace around the rendered text before it is compared.
        assertEquals("在首页选择“预定车位”，选择停车场和到达时间后支付预定费。", ((TextView) html.findViewById(R.id.tv_html)).getText().toString().trim());
    }

    @Test
    public void aboutUsShowsTheServicePhone() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        TextView phone = about.findViewById(R.id.tv_service_phone);
        waitFor("the service phone", () -> "400-000-0000".equals(phone.getText().toString()));
        click(phone);
        // The dial intent is read from the application's shadow, where the tap on the phone
        // started it.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getData().toString());
    }

    @Test
    public void aLocationFixDueAfterSwitchAreaClosedNoLongerReachesIt() {
        // Grants location and the other permissions listed so the screen's permission checks pass
        // before relocating.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<SwitchAreaActivity> area = Robolectric.buildActivity(SwitchAreaActivity.class).setup();
        TextView result = area.get().findViewById(R.id.tv_location_result);
        area.get().findViewById(R.id.tv_relocate).performClick();
        // The property is set only after the relocate tap, and the activity is destroyed before
        // the looper runs, so any fix delivered then arrives after the screen is gone.
        System.setProperty("parking.location", "30.59,114.30,武汉市,江岸区");
        try {
            area.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Cleared in finally so the property does not reach other tests even if closing the
            // screen throws.
            System.clearProperty("parking.location");
        }
        // The result view must not show the city from that late fix.
        assertFalse("武汉市".equals(result.getText().toString()));
    }
}
