package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.syvino.gstbilling.invoicemaker.billingbuddy.backend.BackendServer;
import com.syvino.gstbilling.invoicemaker.billingbuddy.drive.DriveServer;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared set-up of the job tests: the backend and Drive stand-ins running, and the app state a
 * user reaches by signing in (session saved, default company created), as LoginActivity leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startStandIns() {
        BackendServer.start(Integer.getInteger("billing.backend.port", BackendServer.DEFAULT_PORT));
        DriveServer.start(Integer.getInteger("billing.drive.port", DriveServer.DEFAULT_PORT));
    }

    @AfterClass
    public static void stopStandIns() {
        BackendServer.stop();
        DriveServer.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static BillingDatabaseHelper db() {
        return new BillingDatabaseHelper(context());
    }

    /** What a successful sign-in leaves behind: the session and the default company. */
    protected static void signIn() {
        new PrintStatusCallback(context()).saveUser("uid-1", "Test User", "user@example.com", "9876543210");
        db().insertDefaultCompany("user@example.com", "9876543210");
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** The intent of the next screen the activity started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
