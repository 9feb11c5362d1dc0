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
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        org.junit.Assert.assertNotNull("row " + position, row);
        return row.itemView;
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

    /** The row view at position of the screen's list recyclerId, once the main looper is idle. */
    protected static android.view.View rowView(Activity screen, int recyclerId, int position) {
        idle();
        return rowView((androidx.recyclerview.widget.RecyclerView) screen.findViewById(recyclerId), position);
    }

    /** The row view at position of the first list on the screen. */
    protected static android.view.View rowView(Activity screen, int position) {
        return rowView(findView(screen.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class), position);
    }

    /** The first view of the given type in the tree under view (view itself included), or null. */
    protected static <V extends android.view.View> V findView(android.view.View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The items of the popup menu shown last (hidden items are not in it). */
    protected static android.widget.ListView popupItems() {
        android.widget.PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        org.junit.Assert.assertNotNull("no popup shown", window);
        return findView(window.getContentView(), android.widget.ListView.class);
    }

    /** Clicks the item itemId of the popup menu shown last. */
    protected static void clickPopupItem(int itemId) {
        clickPopupItem(item -> item.getItemId() == itemId, "popup has no item " + itemId);
    }

    /** Clicks the item so titled in the popup menu shown last. */
    protected static void clickPopupItem(String title) {
        clickPopupItem(item -> title.contentEquals(item.getTitle()), "no popup item " + title);
    }

    /** Clicks the first item of the popup menu shown last that matches; fails with missing when none does. */
    protected static void clickPopupItem(java.util.function.Predicate<android.view.MenuItem> match, String missing) {
        idle();
        android.widget.ListView items = popupItems();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (match.test((android.view.MenuItem) items.getAdapter().getItem(i))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError(missing);
    }

    /** Clicks the button which (DialogInterface.BUTTON_*) of the alert dialog shown last. */
    protected static void clickDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Forgets the screens started so far (Robolectric keeps them app-wide, newest first). */
    protected static void drainStarted() {
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Types value into the text field id of the screen. */
    protected static void setText(Activity screen, int id, String value) {
        ((android.widget.TextView) screen.findViewById(id)).setText(value);
        idle();
    }

    /** The text the view id of the screen shows. */
    protected static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text the view id under view shows. */
    protected static String text(android.view.View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of every page of the PDF at path, pages separated by a newline. */
    protected static String pdfText(String path) throws Exception {
        org.junit.Assert.assertTrue(path, new java.io.File(path).exists());
        com.itextpdf.text.pdf.PdfReader reader = new com.itextpdf.text.pdf.PdfReader(path);
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }
}
