package com.syvino.gstbilling.invoicemaker.billingbuddy.network;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances ApiService is created from. Callbacks run on the main thread, so
 * callers may touch views in them.
 */
public class RetrofitClient {

    /**
     * Host of the PhonePe status API, used by getPaymentClient; the billing.payment.url setting
     * replaces it.
     */
    static final String PAYMENT_BASE_URL = "https://api.phonepe.com/apis/hermes/";

    /**
     * The app's own backend. Every call through it names its full URL (@Url), which callers take
     * from DemoData.emptyValueB after a load*Url call, so the same value is the base here.
     */
    public static Retrofit getClient(Context context) {
        return new Retrofit.Builder()
                .baseUrl(DemoData.emptyValueB)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
    }

    /**
     * The payment gateway, for getPaymentStatus (a path relative to this base).
     */
    public static Retrofit getPaymentClient(Context context) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("billing.payment.url", PAYMENT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
    }
}
