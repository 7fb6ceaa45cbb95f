/*
 * Drives MainActivity against the local backend. It covers the home tab's menu grid and status
 * cards, choosing an area in SwitchAreaActivity and storing the result, the user tab, tab
 * switching through MainViewModel, a one-time alert advert, a booking's countdown, the credit and
 * points screens, and an update download. Before each test, permissions are granted, the token is
 * emptied and the stored area is reset, so every test starts logged out with no area. Robolectric
 * only records the activities a screen starts, so a test finds the intent with started() and
 * builds the next screen itself.
 */
package com.dralavex.smart.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dralavex.smart.parking.account.LoginActivity;
import com.dralavex.smart.parking.activity.AddCarActivity;
import com.dralavex.smart.parking.activity.AlertAdvertDialogActivity;
import com.dralavex.smart.parking.activity.AppUpdateActivity;
import com.dralavex.smart.parking.activity.CarManagerActivity;
import com.dralavex.smart.parking.activity.DiscountActivity;
import com.dralavex.smart.parking.activity.MyPointActivity;
import com.dralavex.smart.parking.activity.PayOrderActivity;
import com.dralavex.smart.parking.activity.SwitchAreaActivity;
import com.dralavex.smart.parking.client.model.ApiBookParkSaveVO;
import com.dralavex.smart.parking.fragment.BookCardFragment;
import com.dralavex.smart.parking.fragment.FindParkFragment;
import com.dralavex.smart.parking.repository.BookParkRepository;
import com.dralavex.smart.parking.repository.FileRepository;
import com.dralavex.smart.parking.utils.ProUtils;
import com.dralavex.smart.parking.viewmodel.MainViewModel;
import com.dralavex.smart.parking.views.LabelView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BackendTest {
    private static final String PHONE = "13800000001";

    @Before
    public void loggedOutWithoutArea() {
        // Granted up front, so location, storage and phone-state permission checks succeed without
        // a prompt that nothing would answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // An empty token counts as logged out, as the not-logged-in card test shows.
        ProUtils.setToken("");
        // -1 is the same default that tests pass to getLong when reading it back, and it stands
        // for no chosen branch.
        SPUtils.getInstance().put("KEY_HISTORY_BRANCH_ID", -1L);
        SPUtils.getInstance().put("KEY_HISTORY_AREA_NAME", "");
        SPUtils.getInstance().put("KEY_HISTORY_CITY_NAME", "");
    }

    /**
     * The tab index reaches MainActivity as EXTRA_TAB_INDEX; 0 is the home tab and 3 is the user
     * tab in these tests.
     */
    private static MainActivity main(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_TAB_INDEX", tab);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Returns -1 while the banner pager has no adapter, so a wait for a count of 1 cannot pass
     * before anything has loaded.
     */
    private static int banners(MainActivity main) {
        ViewPager banner = main.findViewById(R.id.vp_banner);
        return banner.getAdapter() == null ? -1 : banner.getAdapter().getCount();
    }

    @Test
    public void homeTabShowsItsMenuGridAndOpensAMenusScreen() throws Exception {
        MainActivity main = main(0);
        RecyclerView menus = main.findViewById(R.id.rcv_menus);
        // Waits until five menu items are laid out; index 3 must be the car-manager entry.
        waitFor("five menus", () -> menus.getChildCount() == 5);
        assertEquals(main.getString(R.string.home_frag_entry_car_manager),
                ((TextView) menus.getChildAt(3).findViewById(R.id.tv_menu_name)).getText().toString());
        menus.getChildAt(3).performClick();
        assertNotNull(started(main, CarManagerActivity.class));
    }

    @Test
    public void loggedOutTheHomeTabShowsTheNotLoggedInCard() throws Exception {
        MainActivity main = main(0);
        ViewPager cards = main.findViewById(R.id.vp_cards);
        // findViewById on the pager searches its page views, so this stays null until the card
        // page is attached.
        waitFor("the not-logged-in card", () -> cards.findViewById(R.id.login_now) != null);
        assertEquals(1, cards.getAdapter().getCount());
        cards.findViewById(R.id.login_now).performClick();
        assertNotNull(started(main, LoginActivity.class));
    }

    @Test
    public void anAreaChosenInSwitchAreaIsStoredAndTheHomeReloadsForIt() throws Exception {
        MainActivity main = main(0);
        // With no branch stored the backend serves one banner; branch 101 later serves two, which
        // proves the home reloaded.
        waitFor("the banners of no branch", () -> banners(main) == 1);
        // The area label first shows the district that came from location.
        waitFor("the located district", () -> "拱墅区".equals(((TextView) main.findViewById(R.id.tv_area)).getText().toString()));
        // Goes through click() so the tap falls after the app's quick-click window and is not
        // ignored.
        click(main.findViewById(R.id.tv_area));
        Intent request = started(main, SwitchAreaActivity.class);
        assertNotNull(request);

        SwitchAreaActivity switchArea = Robolectric.buildActivity(SwitchAreaActivity.class, request).setup().get();
        RecyclerView cities = switchArea.findViewById(R.id.rcv_city);
        // Two cities are listed. Tapping the first expands its nested list of two areas, which is
        // a RecyclerView inside the city row.
        waitFor("the cities", () -> cities.getChildCount() == 2);
        cities.getChildAt(0).performClick();
        waitFor("the areas of the first city", () -> {
            RecyclerView areas = cities.getChildAt(0).findViewById(R.id.rcv_area_children);
            return areas.getVisibility() == View.VISIBLE && areas.getChildCount() == 2;
        });
        ((RecyclerView) cities.getChildAt(0).findViewById(R.id.rcv_area_children)).getChildAt(0).performClick();
        // Picking an area finishes SwitchAreaActivity with its result set.
        assertTrue(switchArea.isFinishing());

        ShadowActivity result = shadowOf(switchArea);
        // Robolectric does not deliver results between activities, so the result code and intent
        // are handed back to main against the original request.
        shadowOf(main).receiveResult(request, result.getResultCode(), result.getResultIntent());
        // The first area of the first city is branch 101. Its area name and city name are stored
        // with it, and the label switches to the area name.
        assertEquals(101L, SPUtils.getInstance().getLong("KEY_HISTORY_BRANCH_ID", -1L));
        assertEquals("滨江片区", SPUtils.getInstance().getString("KEY_HISTORY_AREA_NAME"));
        assertEquals("临江市", SPUtils.getInstance().getString("KEY_HISTORY_CITY_NAME"));
        assertEquals("滨江片区", ((TextView) main.findViewById(R.id.tv_area)).getText().toString());
        waitFor("the banners of branch 101", () -> banners(main) == 2);
    }

    @Test
    public void backFromSwitchAreaKeepsTheStoredArea() throws Exception {
        MainActivity main = main(0);
        click(main.findViewById(R.id.tv_area));
        Intent request = started(main, SwitchAreaActivity.class);
        SwitchAreaActivity switchArea = Robolectric.buildActivity(SwitchAreaActivity.class, request).setup().get();
        // Backing out leaves whatever result the back press sets, and the stored branch must stay
        // at its -1 default.
        switchArea.onBackPressed();
        shadowOf(main).receiveResult(request, shadowOf(switchArea).getResultCode(), shadowOf(switchArea).getResultIntent());
        assertEquals(-1L, SPUtils.getInstance().getLong("KEY_HISTORY_BRANCH_ID", -1L));
    }

    @Test
    public void loggedInTheUserTabShowsPhoneAndBalanceFromTheBackend() throws Exception {
        // Logs in through the repository with the code the backend issued, which stores the token
        // that isLogin checks.
        login(PHONE);
        assertTrue(ProUtils.isLogin());

        MainActivity main = main(3);
        TextView mobile = main.findViewById(R.id.tv_mobile);
        waitFor("the user's phone", () -> PHONE.equals(mobile.getText().toString()));
        // The user's seeded balance is shown with the currency sign and two decimals.
        assertEquals("¥120.00", ((TextView) main.findViewById(R.id.tv_balance)).getText().toString());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_user)).isChecked());
    }

    @Test
    public void jumpFindParkFragmentSwitchesToTheMapTab() throws Exception {
        MainActivity main = main(0);
        // The call goes through the activity's own MainViewModel, which ViewModelProviders returns
        // for the same owner. The idle() then runs what it posted.
        ViewModelProviders.of(main).get(MainViewModel.class).jumpFindParkFragment(30.21, 120.21);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_find_park)).isChecked());
        // Tabs are fragments tagged TAB_n. Switching shows TAB_1 and hides TAB_0 instead of
        // removing it.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TAB_1") instanceof FindParkFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TAB_1").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TAB_0").isHidden());
    }

    @Test
    public void theAlertAdvertOnceClosedIsNotShownAgain() throws Exception {
        // Resets the stored mark for advert 1, so the first start treats it as not yet closed.
        SPUtils.getInstance().put("KEY_ALERT_ADVERT_ID1", false);
        MainActivity first = main(0);
        // A one-element array lets the lambda store what it finds, because captured locals must be
        // effectively final.
        Intent[] advert = new Intent[1];
        // started() consumes the intents it passes over, so the match is saved in the same call
        // that finds it.
        waitFor("the alert advert", () -> (advert[0] = started(first, AlertAdvertDialogActivity.class)) != null);
        AlertAdvertDialogActivity dialog = Robolectric.buildActivity(AlertAdvertDialogActivity.class, advert[0]).setup().get();
        click(dialog.findViewById(R.id.iv_close));
        assertTrue(dialog.isFinishing());

        MainActivity second = main(0);
        waitFor("the home tab's menus", () -> ((RecyclerView) second.findViewById(R.id.rcv_menus)).getChildCount() == 5);
        // Waiting for the menus only proves the home loaded. The sleep and idle give the advert
        // check time to answer before asserting that nothing was started.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(started(second, AlertAdvertDialogActivity.class) != null);
    }

    @Test
    public void theRoadCardsPayOpensThePayScreenWithItsOrder() throws Exception {
        login(PHONE);
        MainActivity main = main(0);
        ViewPager cards = main.findViewById(R.id.vp_cards);
        // The logged-in seed user has a road card, whose right-hand button opens payment.
        waitFor("the road card", () -> cards.findViewById(R.id.tv_right_btn) != null);
        click(cards.findViewById(R.id.tv_right_btn));
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, started(main, PayOrderActivity.class)).setup().get();
        LabelView park = pay.findViewById(R.id.lv_park_name);
        // String.valueOf turns a not-yet-set null value into the text "null" instead of throwing
        // inside equals.
        waitFor("the card's order", () -> "滨江路路内停车区(A003)".equals(String.valueOf(park.getValue())));
        assertEquals("浙A12345", ((LabelView) pay.findViewById(R.id.lv_plate_number)).getValue().toString());
    }

    @Test
    public void aBookedCardCountsDownOneSecondEachSecond() throws Exception {
        login(PHONE);
        // Replacing the computation scheduler with a TestScheduler makes the countdown tick only
        // when the test advances this clock.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            ApiBookParkSaveVO booking = new ApiBookParkSaveVO();
            booking.setNumberPlate("浙A8M692");
            booking.setCarParkId(1L);
            booking.setPreordainDurationId(1L);
            booking.setPaymentMark("balance");
            // The booking is made through the repository before the home opens, so the home loads
            // a booked card.
            new BookParkRepository().bookPark(booking).blockingGet();
            MainActivity main = main(0);
            Fragment[] card = {null};
            waitFor("the booked card", () -> {
                // The booked card is a child fragment of the home tab (TAB_0). A non-null view
                // means it has already created its views.
                for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("TAB_0").getChildFragmentManager().getFragments()) {
                    if (f instanceof BookCardFragment && f.getView() != null) card[0] = f;
                }
                return card[0] != null;
            });
            TextView time = card[0].getView().findViewById(R.id.tv_time);
            // toSecondOfDay turns the shown time into seconds; for example, 00:14:59 becomes 899.
            int shown = LocalTime.parse(time.getText()).toSecondOfDay();
            // Advancing one virtual second, then idling so the UI update runs, must give 898 in
            // that example.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown - 1, LocalTime.parse(time.getText()).toSecondOfDay());
        } finally {
            // the other tests see no booking
            stopBackend();
            // stopBackend also calls RxJavaPlugins.reset(), which removes the TestScheduler
            // handler. startBackend then restores the trampoline IO handler and a fresh backend
            // without the booking.
            startBackend();
        }
    }

    @Test
    public void loggedInWithoutACarTheHomeTabShowsTheBindCarCard() throws Exception {
        // This second seeded user has no car, so the home shows the bind-car card instead of the
        // road card.
        login("13900000002");
        MainActivity main = main(0);
        ViewPager cards = main.findViewById(R.id.vp_cards);
        waitFor("the bind-car card", () -> cards.findViewById(R.id.btn_bind) != null);
        assertEquals(1, cards.getAdapter().getCount());
        // The login card must be absent once a user is logged in.
        assertEquals(null, cards.findViewById(R.id.login_now));
        click(cards.findViewById(R.id.btn_bind));
        assertNotNull(started(main, AddCarActivity.class));
    }

    @Test
    public void theUserTabsCreditLevelShowsTheLoadedRatingAndScore() throws Exception {
        login(PHONE);
        MainActivity main = main(3);
        // Waits for the phone number, which shows the user's data has loaded before the credit row
        // is tapped.
        waitFor("the user's phone", () -> PHONE.equals(((TextView) main.findViewById(R.id.tv_mobile)).getText().toString()));
        click(main.findViewById(R.id.ll_credit));
        Intent intent = started(main, DiscountActivity.class);
        assertNotNull(intent);
        DiscountActivity discount = Robolectric.buildActivity(DiscountActivity.class, intent).setup().get();
        // The score and rating are read as soon as setup returns. The trampolined IO lets this
        // work if the load ran during setup.
        assertEquals("720", ((TextView) discount.findViewById(R.id.discountScoreTv)).getText().toString());
        assertEquals("良好", ((TextView) discount.findViewById(R.id.discountLevTv)).getText().toString());
    }

    @Test
    public void loggedOutPointsOpensTheLoginScreenAndCloses() throws Exception {
        // Logged out: the points screen finishes itself at once and starts the login screen
        // instead.
        MainActivity main = main(3);
        click(main.findViewById(R.id.ll_points));
        Intent intent = started(main, MyPointActivity.class);
        assertNotNull(intent);
        MyPointActivity points = Robolectric.buildActivity(MyPointActivity.class, intent).setup().get();
        assertTrue(points.isFinishing());
        assertNotNull(started(points, LoginActivity.class));
    }

    @Test
    public void anUpdateFoundAtStartOpensTheUpdateScreenAndItsDownloadSucceeds() throws Exception {
        login(PHONE);
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk");
        // 20,000 zero bytes are uploaded only to get a URL that the backend serves, which then
        // stands as the download address.
        Files.write(apk.toPath(), new byte[20000]);
        String url = new FileRepository().uploadImage(apk.getPath()).blockingGet();
        // The update check's answer comes from this property as version, URL and notes separated
        // by |. It is cleared in finally so other tests see no update.
        System.setProperty("parking.update", "2.0.0|" + url + "|修复已知问题");
        try {
            MainActivity main = main(0);
            Intent intent = started(main, AppUpdateActivity.class);
            assertNotNull(intent);
            AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class, intent).setup().get();
            // The version is shown with a V prefix.
            assertEquals("V2.0.0", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
            click(update.findViewById(R.id.tv_update));
            // The screen finishes itself when the download ends, and the last toast must report
            // success.
            waitFor("the download", update::isFinishing);
            assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("parking.update");
        }
    }
}
