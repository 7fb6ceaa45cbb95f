package com.dralavex.smart.parking.common;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.PageApiResponse;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

/**
 * Unwraps the server's envelope: a successful answer gives its data, a failed one throws
 * ApiException(errorDescription, errorCode).
 */
public final class ApiMapper {
    private ApiMapper() {
    }

    private static void check(ApiResponse<?> response) {
        if (!response.getSuccess()) {
            throw new ApiException(response.getErrorDescription(), response.getErrorCode());
        }
    }

    public static <T> Function<ApiResponse<T>, T> create() {
        return createSingle();
    }

    /** The data, which must be present (Rx carries no null). */
    public static <T> Function<ApiResponse<T>, T> createSingle() {
        return response -> {
            check(response);
            return response.getData();
        };
    }

    /** For answers whose data may be absent: the data, or a plain Object when there is none. */
    public static Function<ApiResponse<?>, Object> createNullSingle() {
        return response -> {
            check(response);
            Object data = response.getData();
            return data != null ? data : new Object();
        };
    }

    /** One page as a plain list (empty when the server sends no data). */
    public static <T> Function<PageApiResponse<T>, List<T>> createPageSingle() {
        return response -> {
            check(response);
            @SuppressWarnings("unchecked") List<T> data = (List<T>) (List<?>) response.getData();
            return data != null ? data : new java.util.ArrayList<T>();
        };
    }

    public static Function<ApiResponse<?>, Completable> createCompletable() {
        return response -> {
            if (!response.getSuccess()) {
                return Completable.error(new ApiException(response.getErrorDescription(), response.getErrorCode()));
            }
            return Completable.complete();
        };
    }
}
