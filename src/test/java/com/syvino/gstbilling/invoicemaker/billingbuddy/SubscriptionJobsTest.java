package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.phonepe.intent.sdk.api.PhonePeStandInActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.backend.BackendServer;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.OrderHistory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Trial start, buying a plan (unpaid and the test-only paid route), restore, order history. */
public class SubscriptionJobsTest extends AppTestBase {

    private static final String PAYMENT_FAILED = "Error Occurred while processing payment. Please retry.";

    /**
     * Goes through the drawer rather than launching directly, so each caller also checks that the
     * subscription entry targets SubscriptionActivity and the screen gets that intent's extras.
     */
    private static SubscriptionActivity subscriptionFromDrawer() {
        Intent intent = drawerEntry(R.id.subscriptionButton);
        assertEquals(SubscriptionActivity.class.getName(), intent.getComponent().getClassName());
        return launch(SubscriptionActivity.class, intent);
    }

    /** The trial card's button asks the backend, which answers the trial is over. */
    @Test
    public void trialStartIsAnsweredTrialOver() {
        signIn();
        StartActivity home = launch(StartActivity.class);
        View card = home.findViewById(R.id.trialCard);
        assertEquals(View.VISIBLE, card.getVisibility());
        home.findViewById(R.id.trialButton).performClick();
        // The backend answers asynchronously, so the loopers run until the card hides before any
        // state is checked.
        idleUntil(() -> card.getVisibility() == View.GONE);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals("Your trial period is finished. Please purchase premium version if you liked the app.",
                ShadowToast.getTextOfLatestToast());
        // The refusal must leave the trial off in the stored preference, in StartActivity's static
        // flag and in the database, which holds no plan expiry, while uid-1 is still registered
        // with the backend.
        PrintStatusCallback prefs = new PrintStatusCallback(context());
        assertFalse(prefs.isTrialRunning());
        assertFalse(StartActivity.premiumTrialActive);
        assertTrue(BackendServer.registeredUsers().contains("uid-1"));
        assertEquals(0, db().getSubscriptionExpiryDays());
    }

    /** The order is placed on the backend, PhonePe's screen ends unpaid, no sub_tbl row. */
    @Test
    public void unpaidPurchaseLeavesNoPlan() {
        signIn();
        SubscriptionActivity sub = subscriptionFromDrawer();
        // Plan index 1 is the yearly plan: the total shows 1,000 with its grouping comma, and the
        // backend order checked below records POS_YEAR.
        choosePlan(sub, 1);
        assertTrue(((TextView) sub.findViewById(R.id.totalAmountText)).getText().toString().contains("1,000"));
        sub.findViewById(R.id.checkoutButton).performClick();
        Intent payment = awaitPhonePe(sub);
        Activity phonePe = Robolectric.buildActivity(PhonePeStandInActivity.class, payment).setup().get();
        shadowOf(sub).receiveResult(payment, shadowOf(phonePe).getResultCode(), shadowOf(phonePe).getResultIntent());
        idleUntil(() -> PAYMENT_FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PAYMENT_FAILED, ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open for a retry and writes no sub_tbl row, but the order
        // already placed remains on the backend as its latest entry, with a payment amount of 0.
        assertFalse(sub.isFinishing());
        assertEquals(0, (int) queryDouble("SELECT COUNT(*) FROM sub_tbl"));
        List<Map<String, Object>> orders = BackendServer.ordersOf("uid-1");
        assertEquals("POS_YEAR", orders.get(orders.size() - 1).get("plan_name"));
        assertEquals(0, orders.get(orders.size() - 1).get("payment_amount"));
    }

    /** Test-only paid route; the plan's expiry and the POS label follow (gate rule). */
    @Test
    public void paidPurchaseWritesThePlan() throws Exception {
        signIn();
        // Plan index 0 is the three-month plan at 450; on success the screen finishes itself and
        // exactly one matching sub_tbl row is written.
        assertTrue(buyPlanPaid(drawerEntry(R.id.subscriptionButton), 0).isFinishing());
        assertEquals("You are Premium Now.!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) queryDouble("SELECT COUNT(*) FROM sub_tbl WHERE plan_name = 'POS_3MONTH' AND payment_amount = 450"));
        // expiry is today + 90 days; counted from now, 89 whole days are left
        assertEquals(89, db().getSubscriptionExpiryDays());
        assertEquals(89, db().getSubscriptionRemainingDays());
        // The home screen's plan label uses the same remaining-day count, so it reads 89 too.
        StartActivity home = launch(StartActivity.class);
        assertEquals("POS Plan (left: 89 days)", ((TextView) home.findViewById(R.id.planText)).getText().toString());
    }

    /** Restore finds nothing; the order history lists the printer order the backend holds. */
    @Test
    public void restoreFindsNothingAndHistoryShowsTheBackendsOrders() {
        signIn();
        // Saving uid-7 as the user makes restore and history ask the backend about an account with
        // no plan, so restore finds nothing.
        new PrintStatusCallback(context()).saveUser("uid-7", "Kiran", "kiran@example.com", "");
        SubscriptionActivity sub = subscriptionFromDrawer();
        sub.onOptionsItemSelected(new RoboMenuItem(R.id.action_restore));
        // Any toast counts as the reply, since none was shown earlier in this test.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You did not have any active premium plan for restore.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) queryDouble("SELECT COUNT(*) FROM sub_tbl"));

        // a printer alone (plan NONE) ordered, never paid
        sub.findViewById(R.id.viewPlansButton).performClick();
        sub.findViewById(R.id.checkoutButton).performClick();
        ((TextView) sub.findViewById(R.id.deliveryAddressInput)).setText("12 MG Road, Pune");
        sub.findViewById(R.id.addressSubmitButton).performClick();
        // A PhonePe intent shows the order reached the backend; no payment result is ever
        // returned.
        assertNotNull(awaitPhonePe(sub));

        sub.onOptionsItemSelected(new RoboMenuItem(R.id.action_order_history));
        // OrderHistory is launched with the intent the subscription screen started, and its rows
        // arrive asynchronously.
        OrderHistory history = launch(OrderHistory.class, nextStartedOf(OrderHistory.class));
        RecyclerView list = history.findViewById(R.id.historyRecyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // The one row is the printer order just placed: its id matches uid-7's first backend
        // order, plan NONE is shown as Printer, and the total is 2,700.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = rowView(list, 0);
        assertEquals(BackendServer.ordersOf("uid-7").get(0).get("order_id"),
                ((TextView) row.findViewById(R.id.textOrderId)).getText().toString());
        assertEquals("Printer", ((TextView) row.findViewById(R.id.textPlan)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.textTotalAmount)).getText().toString().contains("2,700"));
    }

    /** Checkout with nothing chosen, and a printer without a delivery address, are refused. */
    @Test
    public void checkoutRefusesNothingChosenAndAPrinterWithoutAddress() {
        signIn();
        SubscriptionActivity sub = subscriptionFromDrawer();
        sub.findViewById(R.id.checkoutButton).performClick();
        assertEquals("Please add plan or printer for purchase.", ShadowToast.getTextOfLatestToast());
        sub.findViewById(R.id.viewPlansButton).performClick();
        assertEquals("Remove", ((TextView) sub.findViewById(R.id.viewPlansButton)).getText().toString());
        sub.findViewById(R.id.checkoutButton).performClick();
        // An empty address is refused with a toast and an error on the field.
        sub.findViewById(R.id.addressSubmitButton).performClick();
        assertEquals("Please enter delivery address.", ShadowToast.getTextOfLatestToast());
        assertNotNull(((TextView) sub.findViewById(R.id.deliveryAddressInput)).getError());
        // Loopers are drained so any backend call the refused checkout had posted would have run,
        // and none may have created a printer-only order.
        idle();
        assertTrue(BackendServer.ordersOf("uid-1").stream().noneMatch(o -> "NONE".equals(o.get("plan_name"))));
    }
}
