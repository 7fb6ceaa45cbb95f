/*
 * Drives the records, payment, scan, detail and rating screens under Robolectric against the
 * seeded backend, logged in as one seed user before each test. Helpers find list rows by order
 * code, wait for child fragments to attach, and count list loads through the view model's
 * LiveData. Other helpers read order status and balance straight from the server, so a test checks
 * what a tap changed there and not only what a screen shows. Tests that alter seed data either
 * reseed first or stop and start the backend in a finally block, so later tests find records and
 * coupons as seeded.
 */
package com.dralavex.smart.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralavex.smart.parking.activity.DialogActivity;
import com.dralavex.smart.parking.activity.OrderCouponActivity;
import com.dralavex.smart.parking.activity.ParkingRecordDetailActivity;
import com.dralavex.smart.parking.activity.PayOrderActivity;
import com.dralavex.smart.parking.activity.QrScanActivity;
import com.dralavex.smart.parking.activity.RechargeActivity;
import com.dralavex.smart.parking.client.model.ApiParkingRecordBO;
import com.dralavex.smart.parking.dialog.RatingDialog;
import com.dralavex.smart.parking.repository.AccountRepository;
import com.dralavex.smart.parking.repository.CarManageRepository;
import com.dralavex.smart.parking.repository.ParkRepository;
import com.dralavex.smart.parking.repository.ParkingRecordRepository;
import com.dralavex.smart.parking.utils.ProUtils;
import com.dralavex.smart.parking.viewmodel.ParkingRecordDetailViewModel;
import com.dralavex.smart.parking.viewmodel.ParkingRecordViewModel;
import com.dralavex.smart.parking.views.LabelView;
import com.dralavex.smart.parking.vo.ParkingRecordVO;
import com.dralavex.smart.parking.vo.PaymentVO;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Records and paying against the backend stand-in. Data the tests share: TC3002 (10.00 owed) is
 * paid with balance by one test only; TC3003 (15.00 owed) is never paid. A test that pays either
 * otherwise, or changes the seed, then restarts the stand-in with its seed.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends BackendTest {
    private static final String PHONE = "13800000001";

    @Before
    public void login() {
        // Runs before every test, so each one starts logged in as this seed user; a test that
        // needs another user, such as notEnoughBalanceLeadsToRecharge, logs in again itself.
        login(PHONE);
        // the app ignores clicks within 500 ms of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Casts whatever the id finds to TextView, so the id must name a text view under root; an id
     * missing there gives null and the call throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The item of the list showing this order code, or null. */
    private static View item(RecyclerView list, String orderCode) {
        // Only rows currently laid out are children of the RecyclerView, so a record scrolled off
        // screen reads as absent; callers poll with waitFor until the row appears.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (orderCode.equals(text(list.getChildAt(i), R.id.tv_park_record_no))) return list.getChildAt(i);
        }
        return null;
    }

    /** A child of the fragment once it is there. */
    private static Fragment child(Fragment parent, String tag) throws Exception {
        // Child fragments attach only after the parent's transaction runs, so the lookup is polled
        // until the tag is found instead of read once, and the second lookup then cannot miss.
        waitFor(tag, () -> parent.getChildFragmentManager().findFragmentByTag(tag) != null);
        return parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The records tab of the main screen, showing its owed list. */
    private static Fragment owedList(MainActivity main) throws Exception {
        // "TAB_2" is the records tab in the activity's fragment manager and "OVERDUE" its
        // owed-list child; both tags are matched exactly.
        return child(main.getSupportFragmentManager().findFragmentByTag("TAB_2"), "OVERDUE");
    }

    private static MainActivity recordsTab() {
        // Tab index 2 opens the main screen on the records tab; setup() runs create, start and
        // resume before the activity is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_TAB_INDEX", 2);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static int status(String orderCode) {
        // blockingGet waits for the server's answer on the test thread, so assertions see the
        // stored order status rather than anything a screen has cached.
        return new ParkingRecordRepository().getParkingRecordDetail(orderCode).blockingGet().getOrderStatus();
    }

    private static BigDecimal balance() {
        // Reads the current user's balance from the server; callers compare BigDecimal values with
        // compareTo, so 8.0 and 8.00 count as equal despite their different scale.
        return new AccountRepository().getUserInfo().blockingGet().getBalance();
    }

    /** Counts the loads of a records list from now on. */
    private static int[] loads(Fragment list) {
        // A one-element array lets the observer lambda increment a count the caller still holds.
        int[] count = {0};
        // observeForever needs no lifecycle owner, so the count keeps rising for every later load
        // until the test ends.
        ViewModelProviders.of(list).get(ParkingRecordViewModel.class).getParkingRecordList().observeForever(page -> count[0]++);
        count[0] = 0; // the list's last answer comes at once
        return count;
    }

    /** The scan screen once the camera has returned this code. */
    private static QrScanActivity scanned(String code) {
        // setup() makes the scan screen start the camera capture for a result at once, so the next
        // started-for-result intent is that capture.
        QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class).setup().get();
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        // Answers the capture with RESULT_OK and the scanned text under the "codedContent" extra,
        // as the capture activity would.
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        return scan;
    }

    @Test
    public void recordsTabListsOwedAndCompletedRecords() throws Exception {
        MainActivity main = recordsTab();
        // owedList has already waited for the child fragment, so getView() is not read before the
        // fragment has a view.
        RecyclerView owed = owedList(main).getView().findViewById(R.id.recycler_view);
        waitFor("TC3003 owed", () -> item(owed, "TC3003") != null);
        // The seed gives TC3003 15.00 owed; list rows show it with the currency sign and no space.
        assertEquals("¥15.00", text(item(owed, "TC3003"), R.id.tv_price));
        // Choosing the completed tab adds its "COMPLETE" child, which in turn holds an "ALL" list;
        // each is found by tag once attached.
        main.findViewById(R.id.tv_tab_complete).performClick();
        Fragment complete = child(main.getSupportFragmentManager().findFragmentByTag("TAB_2"), "COMPLETE");
        RecyclerView all = child(complete, "ALL").getView().findViewById(R.id.recycler_view);
        waitFor("TC3004 completed", () -> item(all, "TC3004") != null);
        // Completed rows hide the selection checkbox that owed rows use to choose records for
        // paying.
        assertEquals(View.GONE, item(all, "TC3004").findViewById(R.id.iv_checkbox).getVisibility());
        // TC3003 is still owed, so it must not also appear among the completed records.
        assertEquals(null, item(all, "TC3003"));
    }

    @Test
    public void aCompletedRecordsTabChosenForTheFirstTimeLoadsItsList() throws Exception {
        MainActivity main = recordsTab();
        main.findViewById(R.id.tv_tab_complete).performClick();
        Fragment complete = child(main.getSupportFragmentManager().findFragmentByTag("TAB_2"), "COMPLETE");
        // Waits for the default ALL list first, so the PARK tab is chosen only after its sibling
        // exists.
        child(complete, "ALL");
        complete.getView().findViewById(R.id.tab_park).performClick();
        RecyclerView park = child(complete, "PARK").getView().findViewById(R.id.recycler_view);
        waitFor("TC3004 in the park list", () -> item(park, "TC3004") != null);
        // The PARK list is a filtered view of completed records: TC3004 appears in it while TC3005
        // does not.
        assertEquals(null, item(park, "TC3005"));
    }

    @Test
    public void switchingRecordsTabsLoadsOnlyTheListShown() throws Exception {
        MainActivity main = recordsTab();
        // Counting starts once the owed list has shown, so its first load is excluded and only
        // loads caused by the tab switch would count.
        int[] owedLoads = loads(owedList(main));
        click(main.findViewById(R.id.tv_tab_complete));
        Fragment complete = child(main.getSupportFragmentManager().findFragmentByTag("TAB_2"), "COMPLETE");
        Fragment all = child(complete, "ALL");
        assertEquals(0, owedLoads[0]);
        complete.getView().findViewById(R.id.tab_park).performClick();
        child(complete, "PARK");
        // Counting the ALL list begins only after switching to PARK, so going to the owed tab and
        // back to the completed tab must not reload ALL while PARK is the list shown.
        int[] allLoads = loads(all);
        click(main.findViewById(R.id.tv_tab_overdue));
        click(main.findViewById(R.id.tv_tab_complete));
        assertEquals(0, allLoads[0]);
    }

    @Test
    public void resumingWithTheRecordsTabHiddenLeavesItsListAndTheStatusBarAlone() throws Exception {
        // Tab index 3 opens the main screen on another tab, so the records tab has not been shown
        // when the test begins.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_TAB_INDEX", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // Showing the records tab once creates its owed list so it can be counted; choosing
        // rb_user then hides it again.
        click(main.findViewById(R.id.rb_record));
        int[] owedLoads = loads(owedList(main));
        click(main.findViewById(R.id.rb_user));
        View decor = main.getWindow().getDecorView();
        // Masks the light-status-bar flag out of the decor's system UI flags; zero means the flag
        // is off while the records tab is hidden.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // A pause and resume with the records tab hidden must neither set the flag nor reload the
        // owed list; idle runs what the resume posted before the checks.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(0, owedLoads[0]);
    }

    @Test
    public void payingChosenRecordsWithBalanceSettlesThemAndLowersTheBalance() throws Exception {
        // Read before any UI step so the drop can be checked after paying: the balance before less
        // 10.00 must equal the balance after.
        BigDecimal before = balance();
        Fragment fragment = owedList(recordsTab());
        ParkingRecordViewModel vm = ViewModelProviders.of(fragment).get(ParkingRecordViewModel.class);
        View list = fragment.getView();
        RecyclerView owed = list.findViewById(R.id.recycler_view);
        waitFor("TC3002 owed", () -> item(owed, "TC3002") != null);
        // Ticking TC3002's checkbox puts its 10.00 into the total under the list, which is
        // formatted with a space after the sign.
        item(owed, "TC3002").findViewById(R.id.iv_checkbox).performClick();
        assertEquals("¥ 10.00", text(list, R.id.tv_total_cost));
        // The pay button compares the total with the balance held in the view model's user info,
        // so the test waits for that data before tapping.
        waitFor("the balance", () -> vm.getUserInfo().getValue() != null && vm.getUserInfo().getValue().getData() != null);
        list.findViewById(R.id.btn_pay).performClick();
        waitFor("paid", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // On the server TC3002 must now have status 30, the value this test expects once a record
        // is paid.
        assertEquals(30, status("TC3002"));
        assertEquals(0, before.subtract(new BigDecimal("10.00")).compareTo(balance()));
        // The owed list reloads after paying: TC3002 must leave it while TC3003, still owed, stays
        // listed.
        waitFor("TC3002 leaves the owed list", () -> item(owed, "TC3002") == null && item(owed, "TC3003") != null);
    }

    @Test
    public void aThirdPartyMarkEndsUnpaid() throws Exception {
        Fragment fragment = owedList(recordsTab());
        ParkingRecordViewModel vm = ViewModelProviders.of(fragment).get(ParkingRecordViewModel.class);
        // Only the order code is set on the record passed to pay, and the PaymentVO is left empty.
        ParkingRecordVO record = new ParkingRecordVO();
        record.setOrderCode("TC3003");
        ArrayList<ParkingRecordVO> records = new ArrayList<>();
        records.add(record);
        // Calls the view model's pay directly with a third-party channel instead of going through
        // the pay button.
        vm.pay(records, "alipay_app", new PaymentVO());
        // The wait ends once the pay result LiveData carries data, meaning the server has
        // answered.
        waitFor("the payment answered", () -> vm.getPayResult().getValue().getData() != null);
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // TC3003 keeps status 20, the status it has while owed, so this payment leaves it unpaid
        // for the other tests that need it owed.
        assertEquals(20, status("TC3003"));
    }

    @Test
    public void notEnoughBalanceLeadsToRecharge() throws Exception {
        login("13900000002"); // balance 10.00, owes TC3007 (15.00)
        // The pay screen receives only the plate and the parking code and loads the order amount
        // from the server itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra(PayOrderActivity.EXTRA_NUMBER_PLATE, "浙B20002").putExtra(PayOrderActivity.EXTRA_PARKING_CODE, "TC3007");
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
        // Tapping pay before the order loads would compare the balance with no amount, so the test
        // waits for the 15.00 to show.
        waitFor("the order", () -> "¥15.00".equals(text(pay.getWindow().getDecorView(), R.id.tv_need_pay_cost)));
        // Worked case: a 10.00 balance is below 15.00 owed, so the screen shows the recharge toast
        // and starts RechargeActivity instead of paying.
        pay.findViewById(R.id.btn_pay_bt).performClick();
        assertEquals("余额不足，将跳转至充值界面", ShadowToast.getTextOfLatestToast());
        assertNotNull(started(pay, RechargeActivity.class));
    }

    @Test
    public void aCouponThatBringsTheOrderWithinTheBalancePaysInsteadOfRecharging() throws Exception {
        try {
            // Reseeds the first seed user with a balance of 12.0 for this test only; the finally
            // block below restores the seed.
            reseed(PHONE, seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("balance", 12.0));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                    .putExtra(PayOrderActivity.EXTRA_NUMBER_PLATE, "浙A8M692").putExtra(PayOrderActivity.EXTRA_PARKING_CODE, "TC3003");
            PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
            // Worked case: 15.00 owed less the best coupon of 5.00 leaves 10.00, within the 12.00
            // balance, so paying should go ahead without a recharge.
            waitFor("15.00 less the best coupon", () -> "¥10.00".equals(text(pay.getWindow().getDecorView(), R.id.tv_need_pay_cost)));
            RecyclerView payments = pay.findViewById(R.id.rcv_payments).findViewById(R.id.fgRechargeRcv);
            // Picks the first payment method row before tapping pay; the screen then asks for
            // confirmation in a DialogActivity.
            payments.getChildAt(0).performClick();
            pay.findViewById(R.id.btn_pay_bt).performClick();
            Intent confirm = shadowOf(pay).getNextStartedActivityForResult().intent;
            assertEquals(DialogActivity.class.getName(), confirm.getComponent().getClassName());
            // Answering the confirmation with RESULT_OK is what lets the payment go ahead.
            shadowOf(pay).receiveResult(confirm, Activity.RESULT_OK, null);
            waitFor("paid", () -> status("TC3003") == 30);
            // 12.00 less 10.00 paid must leave 2.00 on the server.
            assertEquals(0, new BigDecimal("2.00").compareTo(balance()));
        } finally {
            // TC3003 is now paid and the coupon used, so the backend is restarted for the tests
            // that need them as seeded.
            stopBackend();
            startBackend();
        }
    }

    @Test
    public void scanningACodeOpensItsOrder() throws Exception {
        QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class).setup().get();
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        // Capturing is handed to the zxing library's capture activity, whose class name is checked
        // here.
        assertEquals("com.yzq.zxinglibrary.android.CaptureActivity", capture.getComponent().getClassName());
        // The code's query parameters numberPlate, outTradeNo and parkingCode must reach the pay
        // screen as its three extras.
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "https://pay.invalid/scan?numberPlate=浙A8M692&outTradeNo=9001&parkingCode=TC3003"));
        Intent order = started(scan, PayOrderActivity.class);
        assertNotNull(order);
        assertEquals("浙A8M692", order.getStringExtra(PayOrderActivity.EXTRA_NUMBER_PLATE));
        assertEquals("TC3003", order.getStringExtra(PayOrderActivity.EXTRA_PARKING_CODE));
        assertEquals("9001", order.getStringExtra(PayOrderActivity.EXTRA_OUTTRADENO));
        // Once it has opened the order the scan screen finishes itself.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void pullingTheScanScreenReloadsItsCars() throws Exception {
        try {
            QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class).setup().get();
            RecyclerView cars = scan.findViewById(R.id.myCarRcv);
            // The first load must finish so the car count before adding is known.
            waitFor("the cars", () -> cars.getAdapter().getItemCount() > 0);
            int before = cars.getAdapter().getItemCount();
            // Adds the car straight through the repository, so only a reload by the screen can
            // show it.
            new CarManageRepository().addCar(false, "浙C13579").blockingAwait();
            // Calls onRefreshStart directly, as a pull on the screen's refresh layout would, and
            // expects exactly one more car.
            scan.onRefreshStart();
            waitFor("the added car", () -> cars.getAdapter().getItemCount() == before + 1);
        } finally {
            // The added car would otherwise stay on the server for later tests, so the backend is
            // restarted.
            stopBackend();
            startBackend();
        }
    }

    @Test
    public void scannedCodesLackingAValueOpenNoOrder() throws Exception {
        // a plate code without a query, or with a key but no value: ignored, the screen stays
        for (String code : new String[]{"https://pay.invalid/scan/numberPlate", "https://pay.invalid/scan?numberPlate&outTradeNo=9001"}) {
            QrScanActivity scan = scanned(code);
            // Neither code opens the pay screen.
            assertEquals(null, started(scan, PayOrderActivity.class));
            assertTrue(!scan.isFinishing());
        }
        // a lot code without a value, or with an empty one: refused
        for (String code : new String[]{"https://pay.invalid/lot?parkingCode", "https://pay.invalid/lot?parkingCode="}) {
            QrScanActivity scan = scanned(code);
            // Both lot codes give the same toast naming the missing parkingCode, and the scan
            // screen then closes.
            assertEquals("缺少parkingCode", ShadowToast.getTextOfLatestToast());
            assertTrue(scan.isFinishing());
        }
    }

    @Test
    public void aChosenOrderCouponOutlastsTheReloadOnReturnAndIsPaid() throws Exception {
        BigDecimal before = balance();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra(PayOrderActivity.EXTRA_NUMBER_PLATE, "浙A8M692").putExtra(PayOrderActivity.EXTRA_PARKING_CODE, "TC3003");
        ActivityController<PayOrderActivity> controller = Robolectric.buildActivity(PayOrderActivity.class, intent).setup();
        PayOrderActivity pay = controller.get();
        View screen = pay.getWindow().getDecorView();
        // The screen applies the best coupon, 5.00, on its own; the test waits for it before
        // choosing another.
        waitFor("the best coupon applied", () -> "-¥ 5.00".equals(text(screen, R.id.tv_coupon_amount)));
        // Tapping the coupon amount starts the order's coupon picker for a result.
        pay.findViewById(R.id.tv_coupon_amount).performClick();
        Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
        // Pausing and stopping the pay screen as if the picker covered it means restart later runs
        // the return path that reloads the order.
        controller.pause().stop();
        // The picker is built from the very intent the pay screen sent, so it receives that
        // order's extras.
        OrderCouponActivity coupons = Robolectric.buildActivity(OrderCouponActivity.class, pick).setup().get();
        Fragment available = coupons.getSupportFragmentManager().findFragmentByTag("AVAILABLE");
        RecyclerView list = available.getView().findViewById(R.id.recycler_view);
        // The seed gives this order two usable coupons; the row showing 3.00 is the one not
        // applied by default.
        waitFor("the order's coupons", () -> list.getChildCount() == 2);
        View three = null;
        // Finds the 3.00 coupon by its amount text rather than by position in the list.
        for (int i = 0; i < 2; i++) if ("3.00".equals(text(list.getChildAt(i), R.id.tv_coupon_amount))) three = list.getChildAt(i);
        three.performClick();
        assertTrue(coupons.isFinishing());
        // Hands the picker's own result code and data back to the pay screen as the answer to its
        // request.
        shadowOf(pay).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // restart().resume() reloads the order, and the coupon chosen in the picker must outlast
        // that reload.
        controller.restart().resume();
        waitFor("the order reloaded", () -> !((SwipeRefreshLayout) pay.findViewById(R.id.refresh_layout)).isRefreshing());
        // Waits 300 ms of real time, then runs the main looper, so work posted after the refresh
        // indicator stopped is applied before the assertions.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-¥ 3.00", text(screen, R.id.tv_coupon_amount));
        // Worked case: 15.00 less the chosen 3.00 coupon is the 12.00 now asked.
        assertEquals("¥12.00", text(screen, R.id.tv_need_pay_cost));
        try {
            RecyclerView payments = pay.findViewById(R.id.rcv_payments).findViewById(R.id.fgRechargeRcv);
            payments.getChildAt(0).performClick();
            pay.findViewById(R.id.btn_pay_bt).performClick();
            Intent confirm = shadowOf(pay).getNextStartedActivityForResult().intent;
            shadowOf(pay).receiveResult(confirm, Activity.RESULT_OK, null);
            waitFor("paid", () -> status("TC3003") == 30);
            // The balance must fall by exactly the 12.00 shown, not by the 10.00 the best coupon
            // would have left.
            assertEquals(0, before.subtract(new BigDecimal("12.00")).compareTo(balance()));
        } finally {
            // the other tests keep TC3003 owed and the coupons unused: a freshly seeded stand-in
            stopBackend();
            startBackend();
        }
    }

    @Test
    public void recordDetailShowsItsCostFlow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingRecordDetailActivity.class)
                .putExtra(ParkingRecordDetailActivity.EXTRA_ORDER_CODE, "TC3005");
        ParkingRecordDetailActivity detail = Robolectric.buildActivity(ParkingRecordDetailActivity.class, intent).setup().get();
        RecyclerView flow = detail.findViewById(R.id.rcv_cost_flow);
        // The seed gives TC3005 a single cost flow entry.
        waitFor("the cost flow", () -> flow.getChildCount() == 1);
        // That entry's pay type text and its 5.00 price are checked on the one row.
        assertEquals("微信支付", text(flow.getChildAt(0), R.id.tv_pay_type));
        assertEquals("¥5.00", text(flow.getChildAt(0), R.id.tv_pay_price));
        // The plate shown is read from the whole window's decor view.
        assertEquals("浙A12345", text(detail.getWindow().getDecorView(), R.id.tv_plate));
    }

    @Test
    public void aRecordsOverdueChargeBelowOneShowsInItsDetailUntilPaid() throws Exception {
        try {
            reseed(PHONE, seed -> {
                JsonObject owed = seed.getAsJsonArray("records").get(1).getAsJsonObject(); // TC3002: 9.50 of 10.00 paid
                // Worked case: 9.50 paid of 10.00 leaves the 0.50 set as overPrice, which the
                // detail shows in its overdue row.
                owed.addProperty("totalPayPrice", 9.5);
                owed.addProperty("overPrice", 0.5);
            });
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingRecordDetailActivity.class)
                    .putExtra(ParkingRecordDetailActivity.EXTRA_ORDER_CODE, "TC3002");
            ActivityController<ParkingRecordDetailActivity> controller = Robolectric.buildActivity(ParkingRecordDetailActivity.class, intent).setup();
            LabelView overdue = controller.get().findViewById(R.id.lv_overdue_cost);
            waitFor("the overdue charge", () -> overdue.getVisibility() == View.VISIBLE);
            // The LabelView shows the overdue charge with two decimals, as "0.50".
            assertEquals("0.50", overdue.getValue().toString());
            // Pays the rest on the server through the repository, outside the detail screen.
            new ParkRepository().payOrder("TC3002", "balance", null, null, null).blockingGet();
            // Pausing and resuming makes the detail reload the record; once paid, its overdue row
            // must be hidden.
            controller.pause().resume();
            waitFor("the overdue charge gone", () -> overdue.getVisibility() == View.GONE);
        } finally {
            stopBackend();
            startBackend();
        }
    }

    @Test
    public void aRoadCardWithoutATimedFeeShowsWithItsPayButtonOff() throws Exception {
        try {
            reseed(PHONE, seed -> seed.getAsJsonArray("records").get(0).getAsJsonObject().remove("_parkId")); // TC3001: no fee so far
            // Tab index 0 opens the main screen whose pager shows the parking cards.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_TAB_INDEX", 0);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            ViewPager cards = main.findViewById(R.id.vp_cards);
            // Waits until the road card's right button has been laid out in the pager.
            waitFor("the road card", () -> cards.findViewById(R.id.tv_right_btn) != null);
            // With no timed fee the card is still shown, but its pay button is disabled.
            assertTrue(!cards.findViewById(R.id.tv_right_btn).isEnabled());
        } finally {
            stopBackend();
            startBackend();
        }
    }

    @Test
    public void ratingARecordFromItsDetailIsSaved() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingRecordDetailActivity.class)
                .putExtra(ParkingRecordDetailActivity.EXTRA_ORDER_CODE, "TC3004");
        ParkingRecordDetailActivity detail = Robolectric.buildActivity(ParkingRecordDetailActivity.class, intent).setup().get();
        // Shares the detail screen's view model, so the test reads the same record the screen
        // loaded.
        ParkingRecordDetailViewModel vm = ViewModelProviders.of(detail).get(ParkingRecordDetailViewModel.class);
        waitFor("the record", () -> vm.getParkingRecord().getValue() != null && vm.getParkingRecord().getValue().getData() != null);
        ApiParkingRecordBO loaded = vm.getParkingRecord().getValue().getData();
        ParkingRecordVO record = new ParkingRecordVO();
        // Only the id and the car park name are copied into the record the dialog rates.
        record.setId(loaded.getId());
        record.setCarParkName(loaded.getCarParkName());
        boolean[] refreshed = {false};
        // The dialog's callback is a Kotlin function type, so the Java lambda must return
        // Unit.INSTANCE; the flag records that the dialog called back.
        RatingDialog dialog = new RatingDialog(detail, record, () -> { refreshed[0] = true; return kotlin.Unit.INSTANCE; });
        dialog.show();
        // The dialog's title is the car park name carried in the record.
        assertEquals("市民中心地下停车场", ((TextView) dialog.findViewById(R.id.dialogTitleTv)).getText().toString());
        ((AppCompatRatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3f);
        // Submits a three-star rating and waits for the toast shown when the rating is saved.
        dialog.findViewById(R.id.commitRatingTv).performClick();
        waitFor("rated", () -> "订单评价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(refreshed[0]);
        // After saving, the dialog has called back and closed itself.
        assertTrue(!dialog.isShowing());
        // the stand-in's own answer for the record now carries the rating
        URL url = new URL(server.baseUrl() + "api/parkingRecord/record_detail?orderCode=TC3004&access_token=" + ProUtils.getToken());
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // The answer's data object must carry evaluateLevel 3, the stars set above.
            assertEquals(3, new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data").get("evaluateLevel").getAsInt());
        }
    }
}
