package com.phonepe.intent.sdk.api;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for com.phonepe.intent.sdk.api.PhonePe (PhonePe intent SDK, not served here; there is
 * no PhonePe app or gateway). The payment screen it opens is PhonePeStandInActivity, which always
 * answers that the payment was not completed.
 */
public final class PhonePe {

    private static Context appContext;

    private PhonePe() {
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The intent to start for result; the request goes with it as extras.
     */
    public static Intent getImplicitIntent(Context context, B2BPGRequest request, String packageName)
            throws PhonePeInitException {
        synchronized (PhonePe.class) {
            if (appContext == null) {
                throw new PhonePeInitException("PhonePe.init was not called");
            }
        }
        Intent intent = new Intent(context, PhonePeStandInActivity.class);
        intent.putExtra(PhonePeStandInActivity.EXTRA_DATA, request.data);
        intent.putExtra(PhonePeStandInActivity.EXTRA_CHECKSUM, request.checksum);
        intent.putExtra(PhonePeStandInActivity.EXTRA_URL, request.url);
        return intent;
    }
}
