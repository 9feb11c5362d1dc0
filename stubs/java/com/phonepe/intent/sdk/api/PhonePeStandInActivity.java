package com.phonepe.intent.sdk.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * Part of the PhonePe intent SDK stand-in: the payment screen PhonePe.getImplicitIntent opens.
 * No payment can be made here, so it ends at once with RESULT_CANCELED. It must be declared in
 * the app manifest.
 */
public class PhonePeStandInActivity extends Activity {

    static final String EXTRA_DATA = "request";
    static final String EXTRA_CHECKSUM = "checksum";
    static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
