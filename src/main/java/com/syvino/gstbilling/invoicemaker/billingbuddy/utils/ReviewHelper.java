package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;

/**
 * Asks the user to rate the app. Play's in-app review sheet is not available here, so the prompt
 * is a small dialog whose rate button opens the app's store page.
 */
public class ReviewHelper {

    private static final String TAG = "ReviewHelper";

    private final Activity activity;

    public ReviewHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestReview() {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle("Enjoying the app?")
                .setMessage("Please take a moment to rate us on the Play Store.")
                .setPositiveButton("Rate Now", (dialog, which) -> AppUtils.openPlayStore(activity))
                .setNegativeButton("Later", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Completion of the review flow. The flow tells nothing about what the user did, so only the
     * outcome is logged.
     */
    public static void handleCompletion(Task<?> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "Review flow completed");
        } else {
            Log.w(TAG, "Review flow failed", task.getException());
        }
    }
}
