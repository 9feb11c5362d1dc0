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

    /** The screen a home-screen drawer entry opens: StartActivity built, the entry clicked. */
    protected static Intent drawerEntry(int buttonId) {
        StartActivity home = launch(StartActivity.class);
        home.findViewById(buttonId).performClick();
        return nextStarted(home);
    }

    /** A product as the product screen saves it, without opening stock; returns its id. */
    protected static int saveProduct(String name, double purchasePrice, int gstId) {
        com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product product =
                new com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product();
        product.setProduct_name(name);
        product.setPurchase_price(purchasePrice);
        product.setSale_price(purchasePrice);
        product.setGst_id(gstId);
        product.setSale_tax_excluding(1);
        db().insertProduct2(product);
        return (int) queryDouble("SELECT MAX(product_id) FROM product_tbl");
    }

    /** The first column of the first row of a query on the app's database (0 when no row). */
    protected static double queryDouble(String sql, String... args) {
        android.database.Cursor c = db().getReadableDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getDouble(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Runs the main looper until the condition holds: the stand-ins answer on other threads (10 s at most). */
    protected static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Clicks "Add" on the plan card at pager position index (0 "3 Month", 1 "1 Year", 2 "Lifetime"). */
    protected static void choosePlan(Activity subscription, int index) {
        androidx.viewpager2.widget.ViewPager2 pager = subscription.findViewById(R.id.plansPager);
        pager.setCurrentItem(index, false);
        idle();
        androidx.recyclerview.widget.RecyclerView pages = (androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0);
        pages.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.plan_add_button).performClick();
    }

    /**
     * The test-only paid route past a plan gate: a payment-status server of the test's own answers
     * PAYMENT_SUCCESS (billing.payment.url points at it meanwhile) and the PhonePe screen's result
     * comes back RESULT_OK; the plan at pager position planIndex is bought through the
     * SubscriptionActivity that the gate's intent opens. Returns that activity, finished.
     */
    protected static com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity buyPlanPaid(
            Intent gate, int planIndex) throws java.io.IOException {
        com.sun.net.httpserver.HttpServer pay = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        pay.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String txn = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = ("{\"success\":true,\"code\":\"PAYMENT_SUCCESS\",\"data\":{\"merchantTransactionId\":\""
                    + txn + "\",\"transactionId\":\"T" + txn + "\",\"state\":\"COMPLETED\"}}")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pay.start();
        String paymentUrl = System.getProperty("billing.payment.url");
        System.setProperty("billing.payment.url", "http://127.0.0.1:" + pay.getAddress().getPort() + "/");
        try {
            com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity sub =
                    launch(com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity.class, gate);
            choosePlan(sub, planIndex);
            sub.findViewById(R.id.checkoutButton).performClick();
            Shadows.shadowOf(sub).receiveResult(awaitPhonePe(sub), Activity.RESULT_OK, new Intent());
            idleUntil(sub::isFinishing);
            return sub;
        } finally {
            if (paymentUrl == null) {
                System.clearProperty("billing.payment.url");
            } else {
                System.setProperty("billing.payment.url", paymentUrl);
            }
            pay.stop(0);
        }
    }

    /** Waits for the PhonePe payment screen the activity starts for its result; returns its intent. */
    protected static Intent awaitPhonePe(Activity activity) {
        Intent[] phonePe = new Intent[1];
        idleUntil(() -> (phonePe[0] = nextStartedOf(com.phonepe.intent.sdk.api.PhonePeStandInActivity.class)) != null);
        return phonePe[0];
    }

    /** The next screen of the given class started (by any activity), skipping others started before it; null if none. */
    protected static Intent nextStartedOf(Class<? extends Activity> type) {
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** A customer of the current company as the party screen saves it; returns its id. */
    protected static int saveParty(String name, String state) {
        com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party party =
                new com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party();
        party.setParty_type("CUSTOMER");
        party.setParty_name(name);
        party.setParty_state(state);
        return (int) db().insertParty(party);
    }

    /** Picks row position of a party field's drop-down (row 0 is the "add party" entry). */
    protected static void pickParty(Activity editor, int fieldId, int position) {
        android.widget.AutoCompleteTextView field = editor.findViewById(fieldId);
        field.getOnItemClickListener().onItemClick(null, field, position, position);
        idle();
    }

    /** The row view at position of a list, after a layout pass (rows exist only once laid out). */
    protected static android.view.View rowView(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, but each Robolectric test has
     * another files dir: clear it so every test's documents can be shared.
     */
    @org.junit.Before
    public void resetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
