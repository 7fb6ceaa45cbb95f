/*
 * Robolectric tests for the parking screens. Each test builds real activities and fragments, taps
 * their views, and moves intents and results between screens by hand. Outcomes are then checked
 * both in the views and by calling the repositories and API clients directly, for example free-lot
 * counts before and after a booking. Shared helpers are used throughout: `mapTab` hosts the map
 * fragment, `tapItem` lays out a list and clicks a row, and `bookPark`/`commitBooking` drive the
 * booking form. Tests that need an account call `login` first, and screens that need a branch get
 * a stored branch id before they are built.
 */
package com.dralavex.smart.parking;

import android.Manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.SPUtils;
import com.dralavex.smart.parking.activity.BookParkActivity;
import com.dralavex.smart.parking.activity.BookParkSuccessActivity;
import com.dralavex.smart.parking.activity.BookRecordActivity;
import com.dralavex.smart.parking.activity.BookRecordDetailActivity;
import com.dralavex.smart.parking.activity.ChooseBookParkArrivalTimeActivity;
import com.dralavex.smart.parking.activity.FindParkActivity;
import com.dralavex.smart.parking.activity.IWantStopCarActivity;
import com.dralavex.smart.parking.activity.LotUsageActivity;
import com.dralavex.smart.parking.activity.ParkDetailActivity;
import com.dralavex.smart.parking.activity.RenewPaymentActivity;
import com.dralavex.smart.parking.activity.SearchActivity;
import com.dralavex.smart.parking.activity.UnlockActivity;
import com.dralavex.smart.parking.api.ApiFactory;
import com.dralavex.smart.parking.client.api.ScanApi;
import com.dralavex.smart.parking.client.model.ApiBookParkSaveVO;
import com.dralavex.smart.parking.client.model.ApiParkBO;
import com.dralavex.smart.parking.client.model.ApiRoadOrderBO;
import com.dralavex.smart.parking.common.BaseViewModel;
import com.dralavex.smart.parking.common.Status;
import com.dralavex.smart.parking.fragment.FindParkFragment;
import com.dralavex.smart.parking.repository.BookParkRepository;
import com.dralavex.smart.parking.repository.MoneyRepository;
import com.dralavex.smart.parking.repository.ParkRepository;
import com.dralavex.smart.parking.views.Appbar;
import com.dralavex.smart.parking.views.WheelView;
import com.dralavex.smart.parking.viewmodel.BookParkViewModel;
import com.dralavex.smart.parking.vo.ParkVO;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParksTest extends BackendTest {
    private static final String PHONE = "13800000001";

    /**
     * Runs before every test. It grants the location, storage and phone-state permissions to the
     * application, so permission checks made by the screens pass instead of being refused.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Logs in with the fixed test phone number through the inherited `login(String)`, so every
     * test that needs an account uses the same one.
     */
    private static void login() {
        login(PHONE);
    }

    /**
     * Gives the great-circle angle in radians between a point and a park on a unit sphere, using
     * the haversine form. It leaves out the earth radius because callers only compare two results,
     * and scaling does not change their order. For example, a park exactly 1° of latitude north of
     * the point gives dLat ≈ 0.017453 and a ≈ 7.6e-5, so the result is 2·asin(0.008727) ≈
     * 0.017453.
     */
    private static double distance(double lat, double lng, ApiParkBO p) {
        double dLat = Math.toRadians(p.getLatitude() - lat), dLng = Math.toRadians(p.getLongitude() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * Checks that each park is no farther from the point than the one after it, comparing only
     * adjacent pairs. Because the check uses `<=`, ties pass. An empty or one-item list passes
     * without any assertion.
     */
    private static void assertNearestFirst(double lat, double lng, List<? extends ApiParkBO> parks) {
        for (int i = 1; i < parks.size(); i++)
            assertTrue(distance(lat, lng, parks.get(i - 1)) <= distance(lat, lng, parks.get(i)));
    }

    /**
     * Reads the park a map marker carries. The cast throws `ClassCastException` if a marker holds
     * any other object.
     */
    private static ParkVO park(Marker marker) {
        return (ParkVO) marker.getObject();
    }

    /**
     * Asks the repository for the park's free-lot count with a blocking call, outside any screen.
     * Tests take this count before and after an action and compare the two. The two trailing
     * arguments are passed as null.
     */
    private static int emptyLots(long parkId) {
        return new ParkRepository().getParkDetail(parkId, null, null).blockingGet().getEmptyLot();
    }

    /**
     * Clicks one row of a list. It waits until the adapter holds more than `position` items,
     * because the data arrives after the screen is built.
     */
    private static void tapItem(RecyclerView list, int position) throws InterruptedException {
        waitFor("the list row", () -> list.getAdapter().getItemCount() > position);
        // `findViewHolderForAdapterPosition` returns null for rows that have not been laid out.
        // The list is therefore measured and laid out at 1080×1920 first. A row below that height
        // would still have no holder, and the click would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Hosts `FindParkFragment` in a bare activity and returns that activity once the map shows
     * exactly eight markers.
     */
    private static FragmentActivity mapTab() throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // `commitNow` attaches the fragment at once, so its views, including the map, can be found
        // on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FindParkFragment()).commitNow();
        MapView map = host.findViewById(R.id.mapview);
        waitFor("eight markers", () -> map.getMap().getMapScreenMarkers().size() == 8);
        return host;
    }

    @Test
    public void mapTabMarksParksNearestFirstAndTheListShowsTheAreasParks() throws Exception {
        // The map tab should record the last latitude it located at, then order its markers from
        // nearest to farthest from that point.
        FragmentActivity host = mapTab();
        assertEquals(30.2741, BaseViewModel.getLastLatitude(), 1e-9);
        List<Marker> markers = ((MapView) host.findViewById(R.id.mapview)).getMap().getMapScreenMarkers();
        List<ParkVO> parks = new java.util.ArrayList<>();
        for (Marker m : markers) parks.add(park(m));
        assertNearestFirst(30.2741, 120.1551, parks);

        ((MapView) host.findViewById(R.id.mapview)).getMap().performMarkerClick(markers.get(0));
        assertEquals(View.VISIBLE, host.findViewById(R.id.park_view).getVisibility());
        assertEquals(parks.get(0).getCarParkName(), ((TextView) host.findViewById(R.id.tv_park_name)).getText().toString());

        // Stores branch 101 before the list button is pressed, so the value is present when the
        // list screen loads. Four parks are then expected there, again ordered nearest first from
        // the same point.
        SPUtils.getInstance().put("KEY_HISTORY_BRANCH_ID", 101L);
        host.findViewById(R.id.iv_find_parks).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FindParkActivity.class.getName(), started.getComponent().getClassName());
        FindParkActivity list = Robolectric.buildActivity(FindParkActivity.class, started).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_parks);
        waitFor("four results", () -> rv.getAdapter().getItemCount() == 4);
        assertNearestFirst(30.2741, 120.1551, ((com.dralavex.smart.parking.adapter.ParkAdapter) rv.getAdapter()).getData());
    }

    @Test
    public void searchedPlaceRecentresTheMapAndReloadsParksAroundIt() throws Exception {
        FragmentActivity host = mapTab();
        // The search bar opens `SearchActivity` for a result. Tapping the first tip for the typed
        // keywords must finish it with `RESULT_OK`.
        host.findViewById(R.id.rl_search_bar).performClick();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        ((EditText) search.findViewById(R.id.edt_keywords)).setText("奥体中心");
        tapItem(search.findViewById(R.id.rv_tips), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // The two activities are built separately, so the search result is handed to the fragment
        // by hand with the fragment's own request code. The camera should move to the chosen
        // place, and the eight reloaded markers should put park 2 first.
        FindParkFragment fragment = (FindParkFragment) host.getSupportFragmentManager().getFragments().get(0);
        fragment.onActivityResult(FindParkFragment.REQUEST_SEARCH_ADDRESS, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        MapView map = host.findViewById(R.id.mapview);
        assertEquals(30.2296, map.getMap().getCameraPosition().target.latitude, 1e-9);
        waitFor("the nearest park first", () -> map.getMap().getMapScreenMarkers().size() == 8 && park(map.getMap().getMapScreenMarkers().get(0)).getId() == 2L);
    }

    @Test
    public void parkDetailShowsTheParkAndLotUsageListsItsLots() throws Exception {
        // Logs in, opens park 1, waits for its name, then follows the lot-usage link. That screen
        // should list twelve lots.
        login();
        ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class,
                new Intent().putExtra(ParkDetailActivity.EXTRA_PARK_ID, 1L)).setup().get();
        TextView name = detail.findViewById(R.id.tv_park_name);
        waitFor("the park card", () -> "滨江路路内停车区".equals(name.getText().toString()));
        detail.findViewById(R.id.tv_lot_usage).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(LotUsageActivity.class.getName(), started.getComponent().getClassName());
        LotUsageActivity lots = Robolectric.buildActivity(LotUsageActivity.class, started).setup().get();
        RecyclerView rv = lots.findViewById(R.id.recycler_view);
        waitFor("twelve lots", () -> rv.getAdapter().getItemCount() == 12);
    }

    /**
     * Opens the booking form for a plate. The park object passed in has only its id (1) set, which
     * is all the form is given about the park.
     */
    private static BookParkActivity bookPark(String plate) {
        ApiParkBO park = new ApiParkBO();
        park.setId(1L);
        Intent intent = new Intent().putExtra(BookParkActivity.EXTRA_PLATE, plate).putExtra(BookParkActivity.EXTRA_PARK, park);
        return Robolectric.buildActivity(BookParkActivity.class, intent).setup().get();
    }

    /** Picks the first arrival time on the booking screen for park 1 and commits. */
    private static BookParkActivity commitBooking(String plate) throws InterruptedException {
        BookParkActivity book = bookPark(plate);
        BookParkViewModel vm = ViewModelProviders.of(book).get(BookParkViewModel.class);
        // Waits for the user-info load to succeed before going on. This way the commit is not made
        // before the account data is ready.
        waitFor("the balance", () -> vm.getUserInfo().getValue() != null && vm.getUserInfo().getValue().getStatus() == Status.SUCCESS);
        book.findViewById(R.id.fl_choose_arrival_time).performClick();
        Intent choose = shadowOf(book).getNextStartedActivityForResult().intent;
        ChooseBookParkArrivalTimeActivity times = Robolectric.buildActivity(ChooseBookParkArrivalTimeActivity.class, choose).setup().get();
        tapItem(times.findViewById(R.id.recycler_view), 0);
        // The arrival-time picker is a separately built activity, so its result is fed back to the
        // booking screen by hand.
        shadowOf(book).receiveResult(choose, Activity.RESULT_OK, shadowOf(times).getResultIntent());
        book.findViewById(R.id.tv_commit).performClick();
        return book;
    }

    @Test
    public void bookingHoldsALotAndCancellingReleasesIt() throws Exception {
        login();
        // Takes park 1's free-lot count before booking. A successful booking finishes the form,
        // opens the success screen and must lower the count by exactly one.
        int free = emptyLots(1);
        BookParkActivity book = commitBooking("浙A12345");
        waitFor("the booking made", book::isFinishing);

        Intent success = shadowOf(book).getNextStartedActivity();
        assertEquals(BookParkSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(free - 1, emptyLots(1));
        BookParkSuccessActivity done = Robolectric.buildActivity(BookParkSuccessActivity.class, success).setup().get();
        TextView lot = done.findViewById(R.id.tv_lot_code);
        waitFor("the lot", () -> lot.getText().length() > 0);
        // Cancelling from the success screen needs the dialog's positive button. After that, the
        // count must return to its value from before the booking.
        done.findViewById(R.id.tv_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the success screen closed", done::isFinishing);
        assertEquals(free, emptyLots(1));

        // The booking records, and from them a record's detail, open from the booking screen's title bar.
        BookParkActivity again = bookPark("浙A12345");
        // The title bar's right-hand text is the way into the booking records. It must be visible
        // before it is clicked. Tapping the first record should open its detail screen.
        TextView records = again.<Appbar>findViewById(R.id.appbar).getTvRightText();
        assertEquals(View.VISIBLE, records.getVisibility());
        records.performClick();
        Intent list = shadowOf(again).getNextStartedActivity();
        assertEquals(BookRecordActivity.class.getName(), list.getComponent().getClassName());
        BookRecordActivity bookings = Robolectric.buildActivity(BookRecordActivity.class, list).setup().get();
        tapItem(bookings.findViewById(R.id.recycler_view), 0);
        assertEquals(BookRecordDetailActivity.class.getName(), shadowOf(bookings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlockingTurnsTheBookingIntoParkingAndASecondUnlockIsRefused() throws Exception {
        login();
        // Makes the booking straight through the repository, paid from the balance, instead of
        // through the form. The returned serial number is parsed as the order id, which throws
        // `NumberFormatException` if it is not numeric.
        ApiBookParkSaveVO save = new ApiBookParkSaveVO();
        save.setNumberPlate("浙A8M692");
        save.setCarParkId(1L);
        save.setPreordainDurationId(1L);
        save.setPaymentMark("balance");
        long orderId = Long.parseLong(new BookParkRepository().bookPark(save).blockingGet().getSn());
        // Opens the unlock screen twice for the same order and confirms the unlock each time.
        for (int round = 0; round < 2; round++) {
            UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class,
                    new Intent().putExtra("EXTRA_ORDER_ID", orderId)).setup().get();
            TextView lot = unlock.findViewById(R.id.tv_lot_code);
            waitFor("the lot", () -> lot.getText().length() > 0);
            unlock.findViewById(R.id.tv_unlock).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The first unlock must close the screen and set the order's unlock time on the
            // backend.
            if (round == 0) {
                waitFor("the unlock screen closed", unlock::isFinishing);
                assertNotNull(new BookParkRepository().getBookRecordDetail(orderId).blockingGet().getUnlockTime());
            } else {
                waitFor("订单未支付或已结束", () -> "订单未支付或已结束".equals(ShadowToast.getTextOfLatestToast()));
                assertTrue(!unlock.isFinishing());
            }
        }
    }

    @Test
    public void bookingWithoutAnArrivalTimeIsNotSent() throws Exception {
        login();
        BookParkActivity book = bookPark("浙A12345");
        // Commits with no arrival time chosen. The prompt is checked at once, without waiting, and
        // the form must stay open.
        book.findViewById(R.id.tv_commit).performClick();
        assertEquals("请选择到达时间", ShadowToast.getTextOfLatestToast());
        assertTrue(!book.isFinishing());
    }

    @Test
    public void aSecondBookingForAPlateThatHoldsALotFailsWithTheServersMessage() throws Exception {
        login();
        // Books the plate once, then reads the free count. A second booking for the same plate
        // must show the server's refusal toast, leave the form open and leave that count
        // unchanged.
        BookParkActivity first = commitBooking("浙A2B468");
        waitFor("the first booking made", first::isFinishing);
        int free = emptyLots(1);
        BookParkActivity again = commitBooking("浙A2B468");
        waitFor("该车辆已有预定", () -> "该车辆已有预定".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());
        assertEquals(free, emptyLots(1));
    }

    @Test
    public void tappingAParkInTheListOpensItsDetail() throws Exception {
        // Stores branch 101 so the park list loads without a login. The second row (position 1) is
        // then tapped.
        SPUtils.getInstance().put("KEY_HISTORY_BRANCH_ID", 101L);
        FindParkActivity list = Robolectric.buildActivity(FindParkActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_parks);
        tapItem(rv, 1);
        ApiParkBO tapped = ((com.dralavex.smart.parking.adapter.ParkAdapter) rv.getAdapter()).getItem(1);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ParkDetailActivity.class.getName(), started.getComponent().getClassName());
        // The id extra is read with a default of -1. If the extra is missing, the comparison fails
        // unless the park's id is itself -1.
        assertEquals(tapped.getId().longValue(), started.getLongExtra(ParkDetailActivity.EXTRA_PARK_ID, -1));
        ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class, started).setup().get();
        TextView name = detail.findViewById(R.id.tv_park_name);
        waitFor("the tapped park", () -> tapped.getCarParkName().equals(name.getText().toString()));
    }

    @Test
    public void iWantToParkStartsAParkingThatTheBackendLists() throws Exception {
        login();
        SPUtils.getInstance().put("KEY_HISTORY_BRANCH_ID", 101L);
        // Takes park 4's free-lot count before parking. Starting a parking at lot D005 must lower
        // it by one.
        int free = emptyLots(4);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the screen through its companion `launch` method from a bare activity. The intent
        // that method sends is then used to build the screen.
        IWantStopCarActivity.Companion.launch(home, "浙A5C791");
        Intent started = shadowOf(home).getNextStartedActivity();
        IWantStopCarActivity park = Robolectric.buildActivity(IWantStopCarActivity.class, started).setup().get();
        ((EditText) park.findViewById(R.id.edt_lot_code)).setText("D005");
        TextView cost = park.findViewById(R.id.tv_cost);
        waitFor("the cost", () -> cost.getText().toString().startsWith("¥3")); // an hour at lot D005
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the quick-click window
        park.findViewById(R.id.tv_commit).performClick();
        waitFor("the park screen closed", park::isFinishing);
        assertEquals("停车成功", ShadowToast.getTextOfLatestToast());
        // The backend must list exactly one order for the plate, and that order must be at lot
        // D005.
        List<ApiRoadOrderBO> orders = ApiFactory.createApiWithToken(ScanApi.class).getOrderListByNumberPlate("浙A5C791").blockingFirst().getData();
        assertEquals(1, orders.size());
        assertEquals("D005", orders.get(0).getLotCode());
        assertEquals(free - 1, emptyLots(4));
    }

    @Test
    public void aLotCodeWithoutACostClearsTheCostShown() throws Exception {
        login();
        SPUtils.getInstance().put("KEY_HISTORY_BRANCH_ID", 101L);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IWantStopCarActivity.Companion.launch(home, "浙A5C791");
        IWantStopCarActivity park = Robolectric.buildActivity(IWantStopCarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        EditText lot = park.findViewById(R.id.edt_lot_code);
        TextView cost = park.findViewById(R.id.tv_cost);
        // Enters a known lot first, so that a cost is shown.
        lot.setText("D005");
        waitFor("the cost", () -> cost.getText().toString().startsWith("¥3"));
        lot.setText("D0051"); // no such lot
        // After the code changes to one with no lot, the shown cost must stop being the ¥3 figure.
        // Any other text passes.
        waitFor("the cost cleared", () -> !cost.getText().toString().startsWith("¥3"));
    }

    @Test
    public void aRenewalWithoutALotCodePaysForTheMinutesOnTheWheel() throws Exception {
        login();
        SPUtils.getInstance().put("KEY_HISTORY_BRANCH_ID", 101L);
        // Reads the balance before renewing. Afterwards it must be exactly 4 lower, compared as
        // doubles within 1e-9.
        BigDecimal balance = new MoneyRepository().getBalance().blockingGet();
        RenewPaymentActivity renew = Robolectric.buildActivity(RenewPaymentActivity.class,
                new Intent().putExtra("PLATENUM", "浙A12345")).setup().get(); // parking at 滨江路路内停车区, ¥4 an hour
        WheelView minutes = renew.findViewById(R.id.main_minute);
        waitFor("the minute wheel", () -> minutes.getHeight() > 0);
        // Scrolls the minute wheel to its last position. The offset is the content height minus
        // the wheel height; for example, 900 px of content in a 300 px wheel gives a scroll to
        // y=600.
        minutes.scrollTo(0, minutes.getChildAt(0).getHeight() - minutes.getHeight()); // to its end: 30
        // Sends an up event to end the simulated drag, as a finger lifting would.
        minutes.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        click(renew.findViewById(R.id.btn_compile));
        waitFor("renewed", renew::isFinishing);
        assertEquals(balance.doubleValue() - 4, new MoneyRepository().getBalance().blockingGet().doubleValue(), 1e-9);
    }
}
