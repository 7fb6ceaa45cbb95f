/*
 * Unit checks that need no backend. ApiMapper must turn an ApiResponse into its data, or into an
 * ApiException that carries the server's error code and description. The FormatExtKt formatters
 * are checked at boundary values, and ProUtils' stored token must decide isLogin. Every response
 * from answer() carries the same error fields, so the success cases also show those fields play no
 * part when success is true.
 */
package com.dralavex.smart.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.PageApiResponse;
import com.dralavex.smart.parking.common.ApiException;
import com.dralavex.smart.parking.common.ApiMapper;
import com.dralavex.smart.parking.extension.FormatExtKt;
import com.dralavex.smart.parking.utils.ProUtils;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: unwrapping the server's answers, the formatters, the login state. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    /**
     * Sets the error code and description even on successful answers, so a success that still
     * returns its data proves the mapper looks at the success flag first.
     */
    private static <T> ApiResponse<T> answer(boolean success, T data) {
        ApiResponse<T> response = new ApiResponse<>();
        response.setSuccess(success);
        response.setData(data);
        response.setErrorCode("E1");
        response.setErrorDescription("余额不足");
        return response;
    }

    @Test
    public void apiMapperGivesTheDataOrTheServersErrorAsApiException() throws Exception {
        assertEquals("ok", ApiMapper.<String>createSingle().apply(answer(true, "ok")));
        try {
            // A failed answer must throw from apply; fail() is reached only if it returned
            // normally.
            ApiMapper.<String>createSingle().apply(answer(false, null));
            fail();
        } catch (ApiException e) {
            assertEquals("余额不足", e.getMessage());
            assertEquals("E1", e.getErrorCode());
        }
        PageApiResponse<String> page = new PageApiResponse<>();
        page.setSuccess(true);
        // A successful page answer with no data set maps to an empty list, not null, or isEmpty()
        // would throw.
        assertTrue(ApiMapper.<String>createPageSingle().apply(page).isEmpty());
        // createCompletable's result is a Completable. test() subscribes and records it: a failed
        // answer ends in ApiException, and a successful one completes even with null data.
        ApiMapper.createCompletable().apply(answer(false, null)).test().assertError(ApiException.class);
        ApiMapper.createCompletable().apply(answer(true, null)).test().assertComplete();
    }

    @Test
    public void formattersEdgeCases() {
        // 899,999 ms is 899.999 s. It is shown as 00:14:59, so the fraction is dropped rather than
        // rounded up to 00:15:00.
        assertEquals("00:14:59", FormatExtKt.prettyDuration(899_999L));
        // 5,400,000 ms is 90 minutes, so both an hour part and a minute part are shown; 600,000 ms
        // is 10 minutes and gets no zero-hour part.
        assertEquals("1小时30分钟", FormatExtKt.prettyDurationChinese(5_400_000L));
        assertEquals("10分钟", FormatExtKt.prettyDurationChinese(600_000L));
        // The full form keeps a zero seconds part: 300,000 ms is 5 minutes and 0 seconds. Leading
        // zero days and hours are still left out.
        assertEquals("5分钟0秒", FormatExtKt.prettyFullDurationChinese(300_000L));
        // 86,401,000 ms is one day plus one second; the zero parts between them are kept.
        assertEquals("1天0小时0分钟1秒", FormatExtKt.prettyFullDurationChinese(86_401_000L));
        // A null price formats as 0.00 instead of throwing.
        assertEquals("0.00", FormatExtKt.prettyPriceFormat((BigDecimal) null));
        // 12.345 becomes 12.35, so the half is rounded up at two places rather than to even (which
        // would give 12.34).
        assertEquals("¥12.35", FormatExtKt.prettyPriceWithCurrencySign(new BigDecimal("12.345")));
        // Keeps the first 3 and last 4 of the 11 digits and masks the 4 between them.
        assertEquals("138****0001", FormatExtKt.maskPhone("13800000001"));
        assertTrue(FormatExtKt.isValidPhone("13800000001"));
        // Ten digits fail the phone check; the eleven-digit form above passes.
        assertFalse(FormatExtKt.isValidPhone("1380000000"));
    }

    @Test
    public void theStoredTokenIsTheLoginState() {
        ProUtils.setToken("token");
        assertTrue(ProUtils.isLogin());
        // A null token means logged out again.
        ProUtils.setToken(null);
        assertFalse(ProUtils.isLogin());
    }
}
