/*
 * Declares the Retrofit calls the app makes: four JSON POSTs whose full address is passed per call
 * through @Url, one POST without a body, and one GET whose path is resolved against the client's
 * base URL. Each method returns a Call, which does nothing until the caller runs enqueue or
 * execute on it.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.network;

import com.google.gson.JsonObject;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CommanResponse;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.OrderHistoryResponse;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PGPaymentStatusResponse;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.TutorialResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Retrofit builds the implementation at runtime from these annotations, and OrderHistory obtains
 * it through RetrofitClient.getClient(...).create.
 */
public interface ApiService {
    /**
     * submitRequest and postRequest share the same signature and headers. Both send the JsonObject
     * as the request body and expect a CommanResponse back.
     */
    @POST
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<CommanResponse> submitRequest(@Url String url, @Body JsonObject payload);

    @POST
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<CommanResponse> postRequest(@Url String url, @Body JsonObject payload);

    @POST
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<TutorialResponse> fetchTutorials(@Url String url, @Body JsonObject payload);

    @POST
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<OrderHistoryResponse> fetchOrderHistory(@Url String url, @Body JsonObject payload);

    /**
     * Unlike the other POSTs, this one sets no Accept or Content-Type header and sends no
     * JsonObject.
     */
    @POST
    Call<CommanResponse> checkPlanAvailability(
            @Url String url
    );

    // Get Payment Status with headers
    @GET("pg/v1/status/{mID}/{tID}")
    Call<PGPaymentStatusResponse> getPaymentStatus(
            @Path("mID") String merchantId,
            @Path("tID") String transactionId,
            @Header("X-VERIFY") String xVerify
    );

}
