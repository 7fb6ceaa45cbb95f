/*
 * Covers invoicing: applying for an invoice with a JSON body, paging past invoices and invoiceable
 * orders, and reading one invoice or its linked orders. Most methods return an RxJava Single that
 * sends the request only on subscription.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.PageApiResponse;
import com.dralavex.smart.parking.client.model.ApiInvoiceBO;
import com.dralavex.smart.parking.client.model.ApiInvoiceOrderBO;
import com.dralavex.smart.parking.client.model.ApiInvoiceSaveVO;
import com.dralavex.smart.parking.client.model.ListResponseOfApiInvoiceOrderBO;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The makeInvoice path starts with a slash, so it resolves from the host root.
 * findInvoiceOrderUsingGET returns a plain Call, which the caller must execute or enqueue itself.
 * It wraps its own ListResponseOfApiInvoiceOrderBO type rather than ApiResponse.
 */
public interface InvoiceApi {
	/**
	 * 申请发票
	 */
	@POST("/api/invoice/save")
	@Headers("Content-Type:application/json")
	Single<ApiResponse> makeInvoice(@Body ApiInvoiceSaveVO invoiceSave);

	/**
	 * 历史发票
	 */
	@GET("api/invoice/list")
	Single<PageApiResponse<ApiInvoiceBO>> getHistoryInvoiceList(@Query("ltTime") Long ltTime);

	/**
	 * 发票详情
	 */
	@GET("api/invoice/detail")
	Single<ApiResponse<ApiInvoiceBO>> getInvoiceDetail(@Query("id")Long id);

	/**
	 * 按类型查询发票关联订单
	 */
	@GET("api/invoice/list_invoice_order_with_type")
	Call<ListResponseOfApiInvoiceOrderBO> findInvoiceOrderUsingGET(@Query("id") Long id, @Query("type") Integer type);

	/**
	 * 可开发票列表
	 */
	@GET("api/invoice/order_list_with_type")
	Single<PageApiResponse<ApiInvoiceOrderBO>> getInvoiceOrderList(@Query("ltTime") Long ltTime, @Query("type") Integer type);
}
