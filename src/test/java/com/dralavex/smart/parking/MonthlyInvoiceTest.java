/*
 * Drives the monthly-pass and invoice screens end to end against this class's own BackendServer.
 * The server is started once on a copy of the seed, edited so the first user has 1000 balance, two
 * parking records lose their lot code and the second monthly card has no packages. Each test logs
 * in, stores branch 101 and a last position, builds a screen, then follows each click through the
 * intent it recorded. This class sets no scheduler handler, so waitFor polls with real sleeps, and
 * row() lays a list out at a fixed size so its view holders exist. The helpers passesOf,
 * openMonthly, monthlyDetail, paymentScreen and payWithBalance chain into the purchase path.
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
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dralavex.smart.parking.activity.*;
import com.dralavex.smart.parking.adapter.InvoiceAdapter;
import com.dralavex.smart.parking.adapter.ParkAdapter;
import com.dralavex.smart.parking.client.ApiClient;
import com.dralavex.smart.parking.client.model.ApiInvoiceBO;
import com.dralavex.smart.parking.client.model.ApiParkBO;
import com.dralavex.smart.parking.common.*;
import com.dralavex.smart.parking.repository.AccountRepository;
import com.dralavex.smart.parking.viewmodel.*;
import com.dralavex.smart.parking.views.LabelView;
import com.dralavex.smart.parking.vo.InvoiceOrderVO;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.BackendServer;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonthlyInvoiceTest {
    private static final String PHONE = "13800000001";
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The seed user with a balance of 1000, so that passes of 200 can be paid with it.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // The first user gets a balance of 1000, so 200 packages can be paid from it but the 2000
        // package cannot.
        seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("balance", 1000.0);
        // Its paid parking records without a lot code.
        for (int i = 3; i <= 4; i++) seed.getAsJsonArray("records").get(i).getAsJsonObject().remove("lotCode");
        // 江南大道停车场周卡 without packages.
        seed.getAsJsonArray("monthlyCards").get(1).getAsJsonObject().add("monthlyCardExtBOList", new JsonArray());
        // The edited seed goes to a temp file that is deleted when the JVM exits.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(0, file.toPath());
        // ApiClient is reached through INSTANCE here; BackendTest calls the static setBaseUrl
        // instead.
        ApiClient.INSTANCE.setBaseUrl(server.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /**
     * Each test logs in afresh with the code the server last sent to this phone.
     */
    @Before
    public void login() {
        AccountRepository account = new AccountRepository();
        account.sendVerifyCode(PHONE).blockingAwait();
        account.login(PHONE, server.lastCode(PHONE)).blockingGet();
        // Branch 101 and the last coordinates are stored so screens that need an area or a
        // position have one.
        SPUtils.getInstance().put("KEY_HISTORY_BRANCH_ID", 101L);
        BaseViewModel.setLastLatitude(30.21);
        BaseViewModel.setLastLongitude(120.21);
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper so
        // answers from background threads get delivered. The final idle and check report what was
        // awaited.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, done.getAsBoolean());
    }

    private static int rows(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // Counts adapter items rather than child views, so rows that are not laid out still count;
        // it is 0 when the list or its adapter is missing.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static View row(Activity activity, int id, int position) {
        RecyclerView rv = activity.findViewById(id);
        // Measuring and laying out at 1080 by 4000 makes RecyclerView bind holders. Without that,
        // findViewHolderForAdapterPosition returns null and the assertion names the row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static boolean done(LiveData<? extends Resource<?>> data) {
        // Only a SUCCESS value counts; a null value or any other status keeps the wait going.
        return data.getValue() != null && data.getValue().getStatus() == Status.SUCCESS;
    }

    /** A tap after a pause: the screens ignore taps within 500 ms of the previous one. */
    private static void click(View view) {
        // The one-second pause is longer than the 500 ms window, so the tap is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Checks that an intent was started and targets the expected class before building it, so a
     * wrong hand-off fails here with a clear message.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The passes screen with the plate's tab chosen, once its passes are loaded. */
    private static MonthlyServiceActivity passesOf(String plate) throws InterruptedException {
        MonthlyServiceActivity activity = Robolectric.buildActivity(MonthlyServiceActivity.class).setup().get();
        // The view model belongs to the activity's first fragment. Asking with that same owner
        // returns the instance that fragment uses.
        MonthlyServiceViewModel vm = ViewModelProviders.of(activity.getSupportFragmentManager().getFragments().get(0)).get(MonthlyServiceViewModel.class);
        TabLayout tabs = activity.findViewById(R.id.tab_cars);
        // Two tabs means two cars. The first car's passes must have loaded before another tab is
        // selected.
        waitFor("passes of the first car shown", () -> tabs.getTabCount() == 2 && done(vm.getNewMonthlyData()));
        // Selects the tab whose text is the plate; if none matches, the first tab stays selected.
        for (int i = 0; i < tabs.getTabCount(); i++) if (plate.equals(tabs.getTabAt(i).getText().toString())) tabs.getTabAt(i).select();
        waitFor("passes loaded", () -> done(vm.getNewMonthlyData()));
        return activity;
    }

    /** The plate's passes → 开通月卡 → the park of that id: the cards that serve it. */
    private static OpenMonthlyActivity openMonthly(String plate, long parkId) throws InterruptedException {
        MonthlyServiceActivity service = passesOf(plate);
        click(service.findViewById(R.id.btn_open_monthly));
        ChooseMonthlyParkActivity parks = start(ChooseMonthlyParkActivity.class, shadowOf(service).getNextStartedActivity());
        waitFor("parks shown", () -> rows(parks, R.id.rv_parks) > 0);
        ParkAdapter parkAdapter = (ParkAdapter) ((RecyclerView) parks.findViewById(R.id.rv_parks)).getAdapter();
        int park = 0;
        // Counts up to the park with parkId in the adapter's data. If the park is absent, the
        // index ends past the last row and row() fails.
        for (ApiParkBO bo : parkAdapter.getData()) if (bo.getId() != parkId) park++; else break;
        click(row(parks, R.id.rv_parks, park));
        return start(OpenMonthlyActivity.class, shadowOf(parks).getNextStartedActivity());
    }

    /** Park 1 → its first card → package at packageRow: the payment screen. */
    private static MonthlyDetailActivity monthlyDetail(String plate, int packageRow) throws InterruptedException {
        OpenMonthlyActivity open = openMonthly(plate, 1L);
        // More than packageRow rows must exist, so the requested row can be tapped.
        waitFor("packages shown", () -> rows(open, R.id.recycler_view) > packageRow);
        click(row(open, R.id.recycler_view, packageRow));
        click(open.findViewById(R.id.tv_confirm));
        return paymentScreen(start(MonthlyDetailActivity.class, shadowOf(open).getNextStartedActivity()));
    }

    /** The payment screen once the balance and the payment methods are loaded. */
    private static MonthlyDetailActivity paymentScreen(MonthlyDetailActivity detail) throws InterruptedException {
        // The payment methods come from a fragment inside the rcv_payments container, with a view
        // model of their own.
        Fragment payments = detail.getSupportFragmentManager().findFragmentById(R.id.rcv_payments);
        PaymentBottomDialogViewModel methods = ViewModelProviders.of(payments).get(PaymentBottomDialogViewModel.class);
        MonthlyDetailViewModel vm = ViewModelProviders.of(detail).get(MonthlyDetailViewModel.class);
        // Paying needs three things loaded: the methods, the user's info with the balance, and at
        // least one row in the payment list.
        waitFor("payments shown", () -> done(methods.getPayments()) && done(vm.getUserInfo()) && rows(detail, R.id.fgRechargeRcv) > 0);
        return detail;
    }

    /** Pays with the balance; a car that is parking is first asked to end its order. */
    private static void payWithBalance(MonthlyDetailActivity detail, boolean parking) throws InterruptedException {
        // Row 0 of the payment list is taken as the balance option.
        click(row(detail, R.id.fgRechargeRcv, 0));
        click(detail.findViewById(R.id.btn_pay_bt));
        // For a car that is parking, a HintDialog first asks to end the order, and its OK button
        // confirms.
        if (parking) {
            waitFor("asked to end the order", () -> detail.getSupportFragmentManager().findFragmentByTag("HintDialog") != null);
            click(detail.getSupportFragmentManager().findFragmentByTag("HintDialog").getView().findViewById(R.id.hintOkTv));
        }
        // Payment succeeds only if the screen finishes with RESULT_OK.
        waitFor("paid", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void aCarsPassesAreListed() throws Exception {
        MonthlyServiceActivity activity = passesOf("浙A8M692");
        View pass = row(activity, R.id.rv_monthly, 0);
        assertEquals("滨江片区通用月卡", text(pass, R.id.tv_monthly_name));
        assertEquals("生效中", text(pass, R.id.tv_purchase_type));
    }

    @Test
    public void aParkChosenToOpenAPassShowsTheCardsThatServeIt() throws Exception {
        // Park 2 is served by two cards, as the next wait checks.
        OpenMonthlyActivity open = openMonthly("浙A12345", 2L); // 江南大道停车场
        OpenMonthlyViewModel vm = ViewModelProviders.of(open).get(OpenMonthlyViewModel.class);
        waitFor("its cards", () -> done(vm.getNewMonthlyByAreaIdData()) && vm.getNewMonthlyByAreaIdData().getValue().getData().size() == 2);
        waitFor("the first card's packages", () -> rows(open, R.id.recycler_view) > 0);
    }

    @Test
    public void openingAPassPaidWithBalanceListsItWithItsEndDate() throws Exception {
        // Package row 0 is bought for this plate, which is asked to end its parking order first,
        // hence true.
        payWithBalance(monthlyDetail("浙A12345", 0), true);
        // Read after paying. The new pass runs from today to one month later minus a day; for
        // example, from the 10th to the 9th of the next month.
        LocalDate today = LocalDate.now();
        View pass = row(passesOf("浙A12345"), R.id.rv_monthly, 0);
        assertEquals("滨江片区通用月卡", text(pass, R.id.tv_monthly_name));
        assertEquals("生效日期：" + today + " ~ " + today.plusMonths(1).minusDays(1), text(pass, R.id.tv_effective_date));
    }

    @Test
    public void renewingExtendsTheEndDateByThePlan() throws Exception {
        MonthlyServiceActivity service = passesOf("浙A8M692");
        String before = text(row(service, R.id.rv_monthly, 0), R.id.tv_effective_date);
        // The last 10 characters of the effective-date text are the end date in yyyy-MM-dd form.
        LocalDate end = LocalDate.parse(before.substring(before.length() - 10));
        click(row(service, R.id.rv_monthly, 0));
        RenewMonthlyServiceActivity renew = start(RenewMonthlyServiceActivity.class, shadowOf(service).getNextStartedActivity());
        waitFor("packages shown", () -> rows(renew, R.id.recycler_view) > 0);
        click(row(renew, R.id.recycler_view, 0));
        click(renew.findViewById(R.id.tv_confirm));
        payWithBalance(paymentScreen(start(MonthlyDetailActivity.class, shadowOf(renew).getNextStartedActivity())), false);
        String after = text(row(passesOf("浙A8M692"), R.id.rv_monthly, 0), R.id.tv_effective_date);
        // Renewing adds exactly one month to the old end date, with no day taken off.
        assertTrue(after, after.endsWith(" ~ " + end.plusMonths(1)));
    }

    @Test
    public void notEnoughBalanceLeadsToRecharge() throws Exception {
        // Package row 2 costs 2000, which is more than the balance of 1000.
        MonthlyDetailActivity detail = monthlyDetail("浙A12345", 2); // 2000 against a balance of 1000 at most
        click(detail.findViewById(R.id.btn_pay_bt));
        assertEquals("余额不足，将跳转至充值界面", ShadowToast.getTextOfLatestToast());
        assertEquals(RechargeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The payment screen stays open while the recharge screen is started.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void anInvoiceOfTwoOrdersIsListedWithTheirSumAndShowsThem() throws Exception {
        InvoiceListActivity orders = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        waitFor("orders shown", () -> rows(orders, R.id.recycler_view) >= 2);
        // Tapping the first two rows selects both orders for one invoice.
        click(row(orders, R.id.recycler_view, 0));
        click(row(orders, R.id.recycler_view, 1));
        InvoiceAdapter adapter = (InvoiceAdapter) ((RecyclerView) orders.findViewById(R.id.recycler_view)).getAdapter();
        InvoiceOrderVO first = adapter.getData().get(0), second = adapter.getData().get(1);
        // The sum is taken from the adapter's own data, so the history row can be checked against
        // it.
        BigDecimal sum = first.getPrice().add(second.getPrice());
        click(orders.findViewById(R.id.btn_make_invoice));
        // Confirms the dialog that follows the make-invoice tap before the form opens.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        MakeInvoiceActivity make = start(MakeInvoiceActivity.class, shadowOf(orders).getNextStartedActivity());
        ((EditText) make.findViewById(R.id.edt_invoice_title)).setText("测试科技有限公司");
        ((EditText) make.findViewById(R.id.edt_invoice_num)).setText("913301001234567890");
        ((EditText) make.findViewById(R.id.edt_email)).setText("owner@example.com");
        click(make.findViewById(R.id.btn_save));
        // The success panel becomes visible once the invoice has been made.
        waitFor("invoice made", () -> make.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE);

        InvoiceHistoryActivity history = Robolectric.buildActivity(InvoiceHistoryActivity.class).setup().get();
        // Waits for at least two rows; row 0 is taken as the newest invoice.
        waitFor("history shown", () -> rows(history, R.id.recycler_view) > 1);
        View newest = row(history, R.id.recycler_view, 0);
        // setScale(2) without a rounding mode throws ArithmeticException if the sum has more than
        // two decimals; for example, 200 becomes 200.00.
        assertTrue(text(newest, R.id.tv_amount), text(newest, R.id.tv_amount).contains(sum.setScale(2).toPlainString()));
        click(newest);
        InvoiceDetailActivity detail = start(InvoiceDetailActivity.class, shadowOf(history).getNextStartedActivity());
        waitFor("detail shown", () -> rows(detail, R.id.recycler_view) > 0);
        assertEquals("测试科技有限公司", ((TextView) detail.findViewById(R.id.edt_invoice_title)).getText().toString());
        click(row(detail, R.id.recycler_view, 0));
        ViewDetailInvoiceActivity shown = start(ViewDetailInvoiceActivity.class, shadowOf(detail).getNextStartedActivity());
        waitFor("orders of the invoice shown", () -> rows(shown, R.id.recycler_view) > 0);
        String code = text(row(shown, R.id.recycler_view, 0), R.id.tv_park_record_no);
        // The invoice's first listed order must be one of the two that were selected.
        assertTrue(code, code.equals(first.getOrderCode()) || code.equals(second.getOrderCode()));
    }

    @Test
    public void anEmptyTitleIsRefused() throws Exception {
        // The intent is built by hand with the order id, amount and type extras, skipping the
        // order list.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MakeInvoiceActivity.class)
                .putExtra(MakeInvoiceActivity.EXTRA_ORDER_ID_STR, "6101").putExtra(MakeInvoiceActivity.EXTRA_ORDER_AMOUNT, "200.00")
                .putExtra(MakeInvoiceActivity.EXTRA_ORDER_TYPES, "*月卡费*  ");
        MakeInvoiceActivity make = start(MakeInvoiceActivity.class, intent);
        ((EditText) make.findViewById(R.id.edt_invoice_title)).setText("   ");
        ((EditText) make.findViewById(R.id.edt_email)).setText("owner@example.com");
        // A title of only spaces is refused with a toast, and the success panel stays GONE.
        click(make.findViewById(R.id.btn_save));
        assertEquals("请输入正确的发票抬头", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, make.findViewById(R.id.ll_success).getVisibility());
    }

    @Test
    public void aPackageGoesOnlyWithItsOwnCardAndPayWaitsForTheBalance() throws Exception {
        OpenMonthlyActivity open = openMonthly("浙A12345", 2L); // 滨江片区通用月卡, then 江南大道停车场周卡 with no packages
        // The card pager is the first child of the item_banner view.
        ViewPager cards = (ViewPager) ((ViewGroup) open.findViewById(R.id.item_banner)).getChildAt(0);
        // The first card has three packages, and row 2 is selected.
        waitFor("the first card's packages", () -> rows(open, R.id.recycler_view) == 3);
        click(row(open, R.id.recycler_view, 2));
        // The second card has no packages. Confirming there must be refused, which shows the
        // earlier pick does not carry over to another card.
        cards.setCurrentItem(1);
        waitFor("no packages", () -> rows(open, R.id.recycler_view) == 0);
        click(open.findViewById(R.id.tv_confirm));
        assertEquals("请先选择套餐!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(open).getNextStartedActivity());

        // Back on the first card a package must be picked again before confirm opens the payment
        // screen.
        cards.setCurrentItem(0);
        waitFor("the first card's packages again", () -> rows(open, R.id.recycler_view) == 3);
        click(row(open, R.id.recycler_view, 0));
        click(open.findViewById(R.id.tv_confirm));
        // The screen is only created and started, and the main looper is not idled, so the balance
        // has not arrived yet.
        MonthlyDetailActivity detail = Robolectric.buildActivity(MonthlyDetailActivity.class, shadowOf(open).getNextStartedActivity()).create().start().get();
        assertEquals("滨江片区通用月卡", ((LabelView) detail.findViewById(R.id.lv_card_name)).getValue().toString());
        // A direct performClick, without click()'s idling, so nothing loads in between.
        detail.findViewById(R.id.btn_pay_bt).performClick(); // before the balance is loaded
        assertFalse(detail.isFinishing());
        // Paying is ignored: the screen does not finish and starts no recharge screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aMonthlyOrderShowsItsValidityWhereAParkingRowHadNoLotCode() throws Exception {
        InvoiceListActivity orders = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        InvoiceListViewModel vm = ViewModelProviders.of(orders).get(InvoiceListViewModel.class);
        InvoiceAdapter adapter = (InvoiceAdapter) ((RecyclerView) orders.findViewById(R.id.recycler_view)).getAdapter();
        waitFor("orders shown", () -> rows(orders, R.id.recycler_view) > 0);
        // setType changes the filter, and onRefreshStart reloads the list with it.
        vm.setType(1); // 缴纳停车费
        orders.onRefreshStart();
        waitFor("parking orders", () -> rows(orders, R.id.recycler_view) > 0 && adapter.getData().get(0).getType() == 1);
        // A parking record without a lot code hides the lot-code view.
        assertEquals(View.GONE, row(orders, R.id.recycler_view, 0).findViewById(R.id.tv_lot_code).getVisibility());
        vm.setType(3); // 开办月卡费
        orders.onRefreshStart();
        waitFor("monthly orders", () -> rows(orders, R.id.recycler_view) > 0 && adapter.getData().get(0).getType() == 3);
        View monthly = row(orders, R.id.recycler_view, 0);
        // A monthly order reuses the lot-code view to show the pass's validity.
        assertEquals(View.VISIBLE, monthly.findViewById(R.id.tv_lot_code).getVisibility());
        assertTrue(text(monthly, R.id.tv_lot_code), text(monthly, R.id.tv_lot_code).startsWith("月卡有效期:"));
    }

    @Test
    public void anIssuedInvoiceWithoutAFileIgnoresThePdfTapAndOrdersThatFailToLoadAreToldOf() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), InvoiceDetailActivity.class)
                .putExtra(InvoiceDetailActivity.EXTRA_INVOICE_ID, 7001L);
        InvoiceDetailActivity detail = start(InvoiceDetailActivity.class, intent);
        waitFor("detail shown", () -> rows(detail, R.id.recycler_view) > 0);
        // onRefreshUI is fed directly with an issued-type invoice whose URL list is empty, so the
        // PDF row has no file to open.
        detail.onRefreshUI(new Gson().fromJson("{\"invoiceType\":\"2\",\"invoiceUrl\":[]}", ApiInvoiceBO.class));
        click(detail.findViewById(R.id.showPdfRl));
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Invoice id 1 makes the backend answer with an error, and its message must appear as a
        // toast.
        intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ViewDetailInvoiceActivity.class)
                .putExtra(InvoiceDetailActivity.EXTRA_INVOICE_ID, 1L).putExtra(InvoiceDetailActivity.EXTRA_INVOICE_TYPE, 1);
        start(ViewDetailInvoiceActivity.class, intent);
        waitFor("the server's message", () -> "发票不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
