/*
 * Exercises the app's wallet screens (recharge, payment dialog, bank cards, bills, points and
 * electronic coupons) under Robolectric, logged in as ME before each test. Each test builds an
 * activity with setup(), polls with waitFor until its data has loaded, then idles the main looper
 * so RecyclerView rows exist before it clicks and reads them. Money and points are checked by
 * reading the user's profile through me() before and after an action, so the tests compare against
 * whatever the backend data holds rather than against fixed totals. The tests reach the endpoints
 * in AccountApis, and several assertions expect that code's exact messages and rules.
 */
package com.dralavex.smart.parking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralavex.smart.parking.activity.AddBankCardActivity;
import com.dralavex.smart.parking.activity.BillListActivity;
import com.dralavex.smart.parking.activity.BindCardResultActivity;
import com.dralavex.smart.parking.activity.CreditRecordActivity;
import com.dralavex.smart.parking.activity.CreditTaskActivity;
import com.dralavex.smart.parking.activity.ElectronicCouponsActivity;
import com.dralavex.smart.parking.activity.MyBankCardActivity;
import com.dralavex.smart.parking.activity.ParkingRecordDetailActivity;
import com.dralavex.smart.parking.activity.RechargeActivity;
import com.dralavex.smart.parking.adapter.BillAdapter;
import com.dralavex.smart.parking.adapter.DaySignDataAdapter;
import com.dralavex.smart.parking.adapter.ScoreListWithHeadersAdapter;
import com.dralavex.smart.parking.client.model.ApiUserInfoBO;
import com.dralavex.smart.parking.dialog.RechargeDialog;
import com.dralavex.smart.parking.fragment.RechargeFragment;
import com.dralavex.smart.parking.repository.AccountRepository;
import com.dralavex.smart.parking.common.Status;
import com.dralavex.smart.parking.repository.MoneyRepository;
import com.dralavex.smart.parking.viewmodel.CreditTaskViewModel;
import com.dralavex.smart.parking.vo.SectionBillVO;
import com.dralavex.smart.parking.vo.SectionScoreVO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends BackendTest {
    /**
     * Phone numbers of the two accounts the tests use, with OTHER as the transfer target; both
     * have the 11-digit form starting with 1 that the SMS-code endpoint in AccountApis requires.
     */
    private static final String ME = "13800000001", OTHER = "13900000002";

    /**
     * Runs before every test, so each one starts as ME; a test that switches to OTHER must log
     * back in as ME before it acts for ME again.
     */
    @Before
    public void logIn() {
        login(ME);
    }

    /**
     * Asks the backend for the logged-in user's info through the app's repository and blocks on
     * the Rx result, so each read is fresh and follows whichever account login chose last.
     */
    private static ApiUserInfoBO me() {
        return new AccountRepository().getUserInfo().blockingGet();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that has not been laid out yet, which
     * is why callers idle the main looper after waitFor and before calling this.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void rechargeWithAThirdPartyMarkEndsUnpaidAndTheBalanceStays() throws Exception {
        BigDecimal before = me().getBalance();
        // setup() takes the activity through create, start and resume, so its data requests are
        // already under way when waitFor starts polling.
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        RecyclerView amounts = recharge.findViewById(R.id.rcv_amount), payments = recharge.findViewById(R.id.fgRechargeRcv);
        waitFor("the amounts and payments", () -> amounts.getAdapter().getItemCount() > 0 && payments.getAdapter().getItemCount() > 0);
        shadowOf(getMainLooper()).idle();
        click(amounts.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("50.00", text(recharge, R.id.edt_pay_amount));
        assertEquals("支付宝支付", rowText(payments, 0, R.id.tv_payment_name));
        click(payments.findViewHolderForAdapterPosition(0).itemView);
        click(recharge.findViewById(R.id.tv_recharge));
        // The outcome arrives asynchronously, so the test polls for the toast instead of reading
        // it once.
        waitFor("未支付", () -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(recharge.isFinishing());
        // compareTo rather than equals: BigDecimal.equals also compares scale, so 50 and 50.00
        // would differ, while compareTo gives 0 for them.
        assertEquals(0, before.compareTo(me().getBalance()));
    }

    @Test
    public void aDecimalPointAloneIsNoAmount() throws Exception {
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        RecyclerView payments = recharge.findViewById(R.id.fgRechargeRcv);
        waitFor("the payments", () -> payments.getAdapter().getItemCount() > 0);
        shadowOf(getMainLooper()).idle();
        ((TextView) recharge.findViewById(R.id.edt_pay_amount)).setText(".");
        click(payments.findViewHolderForAdapterPosition(0).itemView);
        click(recharge.findViewById(R.id.tv_recharge));
        // Read straight after the click with no waitFor, so the empty-amount toast is expected to
        // be shown synchronously by the click.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

        Activity coupons = Robolectric.buildActivity(ElectronicCouponsActivity.class).setup().get();
        ((TextView) coupons.findViewById(R.id.accountNameTv)).setText(OTHER);
        ((TextView) coupons.findViewById(R.id.accountMoneyTv)).setText(".");
        click(coupons.findViewById(R.id.btn_compile));
        // This expected text differs from every message the transfer endpoint in AccountApis
        // throws, so the lone '.' has to be turned away by the app itself rather than by the
        // backend.
        assertEquals("转账金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedPaymentDialogKeepsOnePaymentList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingRecordDetailActivity.class)
                .putExtra(ParkingRecordDetailActivity.EXTRA_ORDER_CODE, "TC3002");
        ActivityController<ParkingRecordDetailActivity> detail = Robolectric.buildActivity(ParkingRecordDetailActivity.class, intent).setup();
        // The cast fixes the type of the null second argument; the callback passed to show returns
        // null whatever payment is chosen.
        RechargeDialog.Companion.newInstance(new BigDecimal("10.00"), (String) null).show(detail.get().getSupportFragmentManager(), payment -> null);
        shadowOf(getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // fragment manager restores the dialog and its child fragments from saved state.
        detail.recreate();
        shadowOf(getMainLooper()).idle();
        // The tag must match the one show() registers the dialog under; otherwise this finds null
        // and the next line throws.
        RechargeDialog dialog = (RechargeDialog) detail.get().getSupportFragmentManager().findFragmentByTag("PaymentBottomDialog");
        // Exactly one RechargeFragment must remain among the dialog's children after restoration;
        // a second one would mean a payment list was added again on top of the restored one.
        assertEquals(1, dialog.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof RechargeFragment).count());
    }

    @Test
    public void addingAndBindingABankCardListsIt() throws Exception {
        Activity add = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
        ((TextView) add.findViewById(R.id.inputCardNumEt)).setText("6222 0211 2233 4455");
        click(add.findViewById(R.id.btn_commit));
        // Each commit is expected to reveal the next part of the form, and that visibility change
        // is what the test polls for.
        waitFor("the second step", () -> add.findViewById(R.id.part2).getVisibility() == View.VISIBLE);
        ((TextView) add.findViewById(R.id.userNameEt)).setText("测试车主");
        ((TextView) add.findViewById(R.id.userCardEt)).setText("110101199003074512");
        ((TextView) add.findViewById(R.id.yearAndMonthEt)).setText("12/30");
        ((TextView) add.findViewById(R.id.safeCodeEt)).setText("123");
        ((TextView) add.findViewById(R.id.userPhoneEt)).setText(ME);
        click(add.findViewById(R.id.btn_commit));
        waitFor("the third step", () -> add.findViewById(R.id.part3).getVisibility() == View.VISIBLE);
        ((TextView) add.findViewById(R.id.userCodelEt)).setText(server.lastCode(ME));
        click(add.findViewById(R.id.btn_commit));
        waitFor("the card added", add::isFinishing);
        // getNextStartedActivity returns the intent the activity started, so this checks that the
        // result screen was launched before the add screen finished.
        assertEquals(BindCardResultActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        Activity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        RecyclerView list = cards.findViewById(R.id.bankCardRcv);
        // Two rows are expected after the bind, with the new card at position 1.
        waitFor("two cards", () -> list.getAdapter().getItemCount() == 2);
        shadowOf(getMainLooper()).idle();
        // The number keeps its first and last four digits and its spaces, with the middle groups
        // masked: 6222 0211 2233 4455 becomes 6222 **** **** 4455.
        assertEquals("6222 **** **** 4455", rowText(list, 1, R.id.tv_card_no));
    }

    @Test
    public void billsListTheBalancePaymentsMade() throws Exception {
        // Pays order TC3002 with 10 from the balance directly through the repository, outside any
        // screen, so the bill list has a fresh payment to show.
        new MoneyRepository().recharge("TC3002", 1, null, null, new BigDecimal("10"), "balance").blockingGet();
        Activity bills = Robolectric.buildActivity(BillListActivity.class).setup().get();
        // findViewById can give null until the list view exists, hence the null check inside the
        // condition.
        waitFor("the bills", () -> {
            RecyclerView list = bills.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter().getItemCount() > 1;
        });
        RecyclerView list = bills.findViewById(R.id.recycler_view);
        shadowOf(getMainLooper()).idle();
        // Position 0 is taken to be a section header, so the payment just made is expected as the
        // first bill after it, shown as a negative amount.
        assertEquals("停车费", rowText(list, 1, R.id.tv_title));
        assertEquals("-10.00", rowText(list, 1, R.id.tv_amount));
    }

    @Test
    public void aMonthOfAnEarlierYearGetsItsOwnHeader() throws Exception {
        // Day 15 keeps the instant mid-month, so neither a short month nor a time-zone shift can
        // push the copies into a neighbouring month or year; if today is the 31st, the time
        // becomes the 15th, then the same day two and three years earlier.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.DAY_OF_MONTH, 15);
        time.add(Calendar.YEAR, -2);
        long twoYearsAgo = time.getTimeInMillis();
        // time now stands three years back, and the assertions below read their expected year from
        // it, so they expect the oldest copy's year.
        time.add(Calendar.YEAR, -1);
        long threeYearsAgo = time.getTimeInMillis();
        try {
            // copies of ME's last bill and points log, made at those times
            reseed(ME, seed -> {
                for (String table : new String[]{"bills", "scoreLog"}) {
                    JsonArray rows = seed.getAsJsonArray(table);
                    for (long created : new long[]{twoYearsAgo, threeYearsAgo}) {
                        // On the second pass the last row is the copy just appended, so the ids
                        // step up by one each time: a last id of 40 gives copies 41 and 42.
                        JsonObject row = rows.get(rows.size() - 1).getAsJsonObject().deepCopy();
                        row.addProperty("id", row.get("id").getAsLong() + 1);
                        row.addProperty("createTime", created);
                        rows.add(row);
                    }
                }
            });

            Activity bills = Robolectric.buildActivity(BillListActivity.class).setup().get();
            waitFor("the bills", () -> {
                RecyclerView list = bills.findViewById(R.id.recycler_view);
                return list != null && list.getAdapter().getItemCount() > 1;
            });
            // getData exposes the adapter's rows with headers included, so the test can check row
            // kinds and years without reading views.
            List<SectionBillVO> billRows = ((BillAdapter) ((RecyclerView) bills.findViewById(R.id.recycler_view)).getAdapter()).getData();
            // The second-to-last row must be a header for the three-years-ago year, with the
            // oldest copy as the last row; had both copies shared one header, this row would be
            // the two-years-ago bill instead.
            assertTrue(billRows.get(billRows.size() - 2).isHeader);
            assertEquals(time.get(Calendar.YEAR), (int) billRows.get(billRows.size() - 2).getYear());

            Activity points = Robolectric.buildActivity(CreditRecordActivity.class).setup().get();
            waitFor("the points", () -> {
                RecyclerView list = points.findViewById(R.id.recycler_view);
                return list != null && list.getAdapter().getItemCount() > 1;
            });
            List<SectionScoreVO> scoreRows = ((ScoreListWithHeadersAdapter) ((RecyclerView) points.findViewById(R.id.recycler_view)).getAdapter()).getData();
            assertTrue(scoreRows.get(scoreRows.size() - 2).isHeader);
            assertEquals(time.get(Calendar.YEAR), (int) scoreRows.get(scoreRows.size() - 2).getYear());
        } finally {
            // Runs even when an assertion fails, so the backend is restarted after the reseed.
            stopBackend();
            startBackend();
        }
    }

    @Test
    public void signingInAddsTheDaysPointsOnce() throws Exception {
        long before = me().getIntegral();
        CreditTaskActivity tasks = Robolectric.buildActivity(CreditTaskActivity.class).setup().get();
        RecyclerView days = tasks.findViewById(R.id.rcvSignDate);
        // The week comes from points/getSignDateList in AccountApis: Monday to Sunday of the
        // current week, with isToday true on exactly one day.
        waitFor("seven days", () -> days.getAdapter() != null && days.getAdapter().getItemCount() == 7);
        int today = 0;
        while (!((DaySignDataAdapter) days.getAdapter()).getData().get(today).isToday()) today++;
        final int day = today;
        shadowOf(getMainLooper()).idle();
        click(days.findViewHolderForAdapterPosition(day).itemView);
        waitFor("today signed", () -> ((DaySignDataAdapter) days.getAdapter()).getData().get(day).isSign());
        // points/sign adds the configured signPoints to integral through addPoints, so this holds
        // only while that setting is 5.
        assertEquals(before + 5, (long) me().getIntegral());

        // ViewModelProviders.of(tasks) returns the view model instance the activity already holds,
        // so its LiveData carries the outcome of this second attempt.
        CreditTaskViewModel viewModel = ViewModelProviders.of(tasks).get(CreditTaskViewModel.class);
        viewModel.clcikSign();
        // The backend finds the sign record for ME and today, keyed as phone@date, and refuses
        // with ALREADY_SIGNED, whose message is asserted next.
        waitFor("signing twice refused", () -> viewModel.isSignSuccessData().getValue().getStatus() == Status.ERROR);
        assertEquals("今天已经签到过了", viewModel.isSignSuccessData().getValue().getMessage());
        assertEquals(before + 5, (long) me().getIntegral());
    }

    @Test
    public void exchangingAValidCodeRaisesTheElectronicCouponBalance() throws Exception {
        BigDecimal before = me().getElectronicCouponBalance();
        Activity coupons = Robolectric.buildActivity(ElectronicCouponsActivity.class).setup().get();
        click(coupons.findViewById(R.id.tv_tab_complete));
        ((TextView) coupons.findViewById(R.id.accountExchangeTv)).setText("EC2024B20");
        click(coupons.findViewById(R.id.btn_compile));
        waitFor("the coupon exchanged", () -> coupons.findViewById(R.id.successTv).getVisibility() == View.VISIBLE);
        assertEquals("+20.00", text(coupons, R.id.resultMoneyTv));
        assertEquals(0, before.add(new BigDecimal("20")).compareTo(me().getElectronicCouponBalance()));
    }

    @Test
    public void anUnknownCodeShowsTheError() throws Exception {
        BigDecimal before = me().getElectronicCouponBalance();
        Activity coupons = Robolectric.buildActivity(ElectronicCouponsActivity.class).setup().get();
        click(coupons.findViewById(R.id.tv_tab_complete));
        ((TextView) coupons.findViewById(R.id.accountExchangeTv)).setText("NO-SUCH-CODE");
        click(coupons.findViewById(R.id.btn_compile));
        // An unknown code makes the exchange endpoint throw CODE_INVALID, and that message is what
        // the toast is expected to show.
        waitFor("兑换码无效", () -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(View.VISIBLE, coupons.findViewById(R.id.successTv).getVisibility());
        // Nothing is credited, because the endpoint throws before it touches the balance or marks
        // any code used.
        assertEquals(0, before.compareTo(me().getElectronicCouponBalance()));
    }

    @Test
    public void transferringToAPhoneMovesTheValue() throws Exception {
        // OTHER's balance is read first, because me() reads whoever is logged in at the time.
        login(OTHER);
        BigDecimal otherBefore = me().getElectronicCouponBalance();
        login(ME);
        BigDecimal before = me().getElectronicCouponBalance();
        Activity coupons = Robolectric.buildActivity(ElectronicCouponsActivity.class).setup().get();
        ((TextView) coupons.findViewById(R.id.accountNameTv)).setText(OTHER);
        ((TextView) coupons.findViewById(R.id.accountMoneyTv)).setText("5");
        // The transfer endpoint checks, in order, that the value is positive, that the target is
        // not the sender's own mobile, that the target exists and that the sender holds at least
        // 5; only then does it debit ME and credit OTHER, each with its own log row.
        click(coupons.findViewById(R.id.btn_compile));
        waitFor("the coupon exchanged", () -> coupons.findViewById(R.id.successTv).getVisibility() == View.VISIBLE);
        assertEquals("转给" + OTHER, text(coupons, R.id.resultTv));
        assertEquals(0, before.subtract(new BigDecimal("5")).compareTo(me().getElectronicCouponBalance()));
        // Logging in as OTHER again is the only way to read OTHER's balance through me().
        login(OTHER);
        assertEquals(0, otherBefore.add(new BigDecimal("5")).compareTo(me().getElectronicCouponBalance()));
    }
}
