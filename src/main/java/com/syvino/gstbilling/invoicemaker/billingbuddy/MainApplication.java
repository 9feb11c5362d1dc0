/*
 * Sets up process-wide state at startup. onCreate stores the application context for
 * getAppContext, creates the Firebase Analytics instance, starts OneSignal with a
 * notification-open handler, and installs a crash handler that prints the trace and then passes
 * the exception on. A static block loads the native library behind the six native methods. Each
 * load...Url method decodes one native string with ByteEncoder into the shared baseUrl and copies
 * the result into DemoData.emptyValueB.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ByteEncoder;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;

import androidx.multidex.MultiDex;

public class MainApplication extends Application {

    /**
     * Public and static so other classes can log events; it stays null until onCreate has run.
     */
    public static FirebaseAnalytics analytics;

    /**
     * Assigned inside the getInstance call in onCreate, so getAppContext returns null before that
     * point.
     */
    private static Context appContext;

    /**
     * Replaces the process-wide default handler. The previous handler is kept in defaultHandler,
     * and uncaughtException prints the trace and then passes the exception on to it.
     */
    public class CrashHandler implements Thread.UncaughtExceptionHandler{

        Context appContext;

        Thread.UncaughtExceptionHandler defaultHandler;

        /**
         * The current default handler must be read before this handler replaces it; if the two
         * lines were swapped, the handler would pass exceptions on to itself.
         */
        public void install(Context appContext){
            this.appContext = appContext;
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            // When there was no previous default handler, the trace is only printed.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }

    /**
     * This is the default value (the billing.backend.url setting replaces it); each load method
     * below replaces it with a decoded native string.
     */
    static String baseUrl = System.getProperty("billing.backend.url", "https://203.0.113.5:8069/api/");

    /**
     * GetSomething, LetMeIn, HowTo, MetaLog and CreateLog each supply the encoded input for one
     * load...Url method below.
     */
    public static native String GetSomething();

    public static native String LetMeIn();

    public static native String HowTo();

    public static native String MetaLog();

    public static native String CreateLog();

    public static native String OnOff();

    static {
        // Runs when the class is first initialised, before any native method can be called. If the
        // library cannot be found, initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("mylib");
    }

    public static Context getAppContext(){return appContext;}

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize FirebaseAnalytics
        analytics = FirebaseAnalytics.getInstance(appContext = getApplicationContext());

        MultiDex.install(this);

        // OneSignal is initialised with the context before the app id and the opened-notification
        // handler are set.
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        OneSignal.setNotificationOpenedHandler(new NotificationRouter());

        // Installed last, so a crash during the setup above reaches only the handler that was
        // already in place.
        new CrashHandler().install(appContext);
    }

    /**
     * If decoding throws, the trace is printed and baseUrl keeps its previous value. That value is
     * still copied into DemoData.emptyValueB, so the two fields end up equal either way.
     */
    public static void loadSomethingUrl(String url) {
        ByteEncoder encoder = new ByteEncoder();
        try {
            baseUrl = new String(encoder.decode(GetSomething()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DemoData.emptyValueB = baseUrl;
    }

    /**
     * Follows the same decode, fallback and copy steps as loadSomethingUrl, using the string from
     * LetMeIn.
     */
    public static void loadLetMeInUrl(String url) {
        ByteEncoder encoder = new ByteEncoder();
        try {
            baseUrl = new String(encoder.decode(LetMeIn()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DemoData.emptyValueB = baseUrl;
    }

    /**
     * Follows the same decode, fallback and copy steps, using the string from HowTo.
     */
    public static void loadHowToUrl(String url){
        ByteEncoder encoder = new ByteEncoder();
        try {
            baseUrl = new String(encoder.decode(HowTo()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DemoData.emptyValueB = baseUrl;
    }

    /**
     * Follows the same decode, fallback and copy steps, using the string from MetaLog.
     */
    public static void loadMetaLogUrl(String url){
        ByteEncoder encoder = new ByteEncoder();
        try {
            baseUrl = new String(encoder.decode(MetaLog()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DemoData.emptyValueB = baseUrl;
    }

    /**
     * Follows the same decode, fallback and copy steps, using the string from CreateLog.
     */
    public static void loadCreateLogUrl(String url){
        ByteEncoder encoder = new ByteEncoder();
        try {
            baseUrl = new String(encoder.decode(CreateLog()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DemoData.emptyValueB = baseUrl;
    }

}
