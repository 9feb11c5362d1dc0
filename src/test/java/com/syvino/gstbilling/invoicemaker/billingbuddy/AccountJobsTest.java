/*
 * Drives sign-in and first-run screens end to end under Robolectric against the backend server
 * that AppTestBase starts. Each test launches a real activity, clicks its views and takes the
 * intents it starts through nextStarted, launching the next screen by hand. The three sign-in
 * tests share afterRegistration, which waits for the backend's asynchronous answer and checks the
 * saved session, trial flags and seeded accounts. The later tests skip login by calling signIn to
 * save the session and default company directly.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.syvino.gstbilling.invoicemaker.billingbuddy.backend.BackendServer;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.policy.PrivacyAndTermsActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Sign-in with each provider, permissions, policy pages, the dashboard, a tapped notification. */
public class AccountJobsTest extends AppTestBase {

    /** The account chooser's answer: the account picked. */
    private static Intent account(String name) {
        // Builds the result the account chooser sends back: the picked name under AccountManager's
        // extras, with the Google account type.
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
    }

    /** Waits for the backend's answer to the registration and returns the screen login opened. */
    private static Intent afterRegistration(LoginActivity login) {
        // Registration answers on another thread, so the main looper runs until login starts a
        // screen, for at most ten seconds. peek leaves the intent in place for nextStarted to
        // take.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = nextStarted(login);
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        PrintStatusCallback session = new PrintStatusCallback(context());
        assertTrue(session.isLoggedIn());
        // The saved uid must be one the backend recorded, which ties the local session to a real
        // registration.
        assertTrue(BackendServer.registeredUsers().contains(session.getString(DemoData.PREF_USER_ID)));
        // the stand-in answers "301", trial over
        assertTrue(session.hasStartedTrial());
        // The two trial flags are stored separately, so each is checked on its own.
        assertFalse(session.isTrialRunning());
        // Registration must leave exactly two rows in cash_bank_tbl, so seeding them twice would
        // also fail here.
        assertEquals(2, (int) queryDouble("SELECT COUNT(*) FROM cash_bank_tbl"));
        return next;
    }

    /** Google sign-in, registration, then the permissions granted open home. */
    @Test
    public void googleSignInRegistersThenPermissionsOpenHome() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.google_login).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        // Only the component is compared, so the extras login puts on its chooser intent don't
        // matter.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null)
                .getComponent(), nextStarted(login).getComponent());
        // Feeding the chooser's answer back is what starts registration with that email.
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, account("asha@example.com"));
        Intent next = afterRegistration(login);
        Company company = db().getCompany(0);
        // The picked account's email must end up on the default company.
        assertEquals("asha@example.com", company.getCompany_email());
        assertEquals(1, company.getIs_default());

        PermissionActivity permission = launch(PermissionActivity.class, next);
        // Before anything is granted, the permission screen must not move on by itself.
        assertNull(nextStarted(permission));
        permission.findViewById(R.id.btn_permission_primary).performClick();
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        // Both permissions must be asked for in one request, in this order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS}, asked);
        // Robolectric only records the request, so the grant and the result callback are delivered
        // by hand.
        shadowOf(permission.getApplication()).grantPermissions(asked);
        permission.onRequestPermissionsResult(786, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent home = nextStarted(permission);
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // Launching home from that intent checks that it starts cleanly after the first run.
        launch(StartActivity.class, home);
    }

    /** Facebook sign-in through the LoginButton and its callback. */
    @Test
    public void facebookSignInRegisters() {
        LoginActivity login = launch(LoginActivity.class);
        // The Facebook button also goes through the account chooser, and the chooser's result
        // drives registration.
        login.findViewById(R.id.facebook_login).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        // This intent must be taken off the queue. afterRegistration waits until some started
        // intent is pending, and a leftover one would end that wait before registration answers.
        nextStarted(login); // the account chooser, started before registration
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, account("ravi@example.com"));
        afterRegistration(login);
        assertEquals("ravi@example.com", db().getCompany(0).getCompany_email());
    }

    /** Phone OTP; the code comes back as an auto-retrieved SMS and is verified. */
    @Test
    public void phoneOtpSignInRegisters() {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobile_input)).setText("9876543210");
        // Unlike the chooser sign-ins, this single click must carry through to registration
        // without any further input.
        login.findViewById(R.id.mobile_login_button).performClick();
        afterRegistration(login);
        assertEquals("9876543210", new PrintStatusCallback(context()).getString(DemoData.PREF_USER_PHONE));
        // The number becomes both the session's phone and the default company's number.
        assertEquals("9876543210", db().getCompany(0).getCompany_number());
    }

    /** An empty or short mobile number is refused before any OTP is sent. */
    @Test
    public void invalidMobileNumberIsRefused() {
        LoginActivity login = launch(LoginActivity.class);
        EditText mobile = login.findViewById(R.id.mobile_input);
        // An empty field gets its own message, before the length check runs.
        login.findViewById(R.id.mobile_login_button).performClick();
        assertEquals("Mobile Number required!", ShadowToast.getTextOfLatestToast());
        mobile.setText("98765");
        login.findViewById(R.id.mobile_login_button).performClick();
        assertEquals("Valid Mobile Number required!", ShadowToast.getTextOfLatestToast());
        // Running queued work first means a late dialog or registration would show up before these
        // checks.
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(new PrintStatusCallback(context()).isLoggedIn());
        // No company row means registration never reached the database.
        assertEquals(0, (int) queryDouble("SELECT COUNT(*) FROM company_tbl"));
    }

    /** The policy from the login link, the terms from the home screen link. */
    @Test
    public void privacyPolicyAndTermsOpen() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.privacyText).performClick();
        // Robolectric only records started screens, so the link's intent is launched here by hand.
        PrivacyAndTermsActivity policy = launch(PrivacyAndTermsActivity.class, nextStarted(login));
        assertEquals("Privacy Policy", policy.getSupportActionBar().getTitle());
        // The policy page loads this fixed URL into its WebView. getLastLoadedUrl reports it
        // without any network access.
        assertEquals("https://appmaker.example/billing_buddy_privacy_policy.html",
                shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Home needs a session and a default company, so signIn saves them before it opens.
        signIn();
        StartActivity home = launch(StartActivity.class);
        home.findViewById(R.id.termsText).performClick();
        PrivacyAndTermsActivity terms = launch(PrivacyAndTermsActivity.class, nextStarted(home));
        assertEquals("Terms of Service", terms.getSupportActionBar().getTitle());
        assertEquals("https://appmaker.example/billing_buddy_terms.html",
                shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** The handler MainApplication gives OneSignal opens home with the payload's extras. */
    @Test
    public void tappedNotificationOpensHome() throws Exception {
        signIn();
        // The handler is read by reflection from OneSignal's static notificationOpenedHandler
        // field, which proves MainApplication installed a NotificationRouter.
        Field handler = OneSignal.class.getDeclaredField("notificationOpenedHandler");
        handler.setAccessible(true);
        OneSignal.OSNotificationOpenedHandler router = (OneSignal.OSNotificationOpenedHandler) handler.get(null);
        assertTrue(router instanceof NotificationRouter);
        // This is a payload with a screen name and a package, as a tapped push carries.
        JSONObject data = new JSONObject().put("activityToBeOpened", "ClickBanner")
                .put("redirectPackage", "com.example.other");
        router.notificationOpened(new OSNotificationOpenedResult(new OSNotification(data)));
        // The handler starts home from the application context, not an activity. The intent is
        // therefore read from the app-wide list, and the NEW_TASK flag is required.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("ClickBanner", next.getStringExtra("activityToBeOpened"));
        // The package arrives under the extra key rediectto, not under redirectPackage.
        assertEquals("com.example.other", next.getStringExtra("rediectto"));
        StartActivity home = launch(StartActivity.class, next);
        // Home must accept these extras and stay open.
        assertFalse(home.isFinishing());
    }

    /** The dashboard lists a party, a low-stock product and an expense; each row opens its screen. */
    @Test
    public void dashboardShowsTheBusinessAndNavigates() {
        signIn();
        Party party = new Party();
        party.setParty_name("Ravi Traders");
        party.setParty_type("Customer");
        party.setParty_open_bal_type("None");
        // The returned row id is kept so the party row's click can be checked against it.
        int partyId = (int) db().insertParty(party);
        Product soap = new Product();
        soap.setProduct_name("Soap");
        db().insertProduct2(soap);
        // Raw SQL ties the expense to the default company and the current financial year through
        // subqueries, with category 2.
        db().getWritableDatabase().execSQL("INSERT INTO expense_tbl(company_id, expense_category_id, total_amount, financial_year_id)"
                + " VALUES ((SELECT company_id FROM company_tbl WHERE is_default = 1), 2, 1200,"
                + " (SELECT year_id FROM financial_year_tbl WHERE is_current = 1))");

        StartActivity home = launch(StartActivity.class);
        // signIn gives the company no name, so the header shows this default text.
        assertEquals("Your Company", ((TextView) home.findViewById(R.id.companyNameText)).getText().toString());
        // Rows exist only after a layout pass, which rowView forces at a fixed screen size.
        View partyRow = rowView((RecyclerView) home.findViewById(R.id.partyRecycler), 0);
        assertEquals("Ravi Traders", ((TextView) partyRow.findViewById(R.id.party_name)).getText().toString());
        partyRow.findViewById(R.id.party_row).performClick();
        Intent next = nextStarted(home);
        assertEquals(PartyTransactionActivity.class.getName(), next.getComponent().getClassName());
        // Tapping the party row must hand that party's id to its transaction screen.
        assertEquals(partyId, next.getIntExtra("PARTY_ID", 0));

        View productRow = rowView((RecyclerView) home.findViewById(R.id.productRecycler), 0);
        assertEquals("Soap", ((TextView) productRow.findViewById(R.id.product_name)).getText().toString());
        productRow.findViewById(R.id.layout_linear).performClick();
        next = nextStarted(home);
        assertEquals(AddProductActivity.class.getName(), next.getComponent().getClassName());
        // insertProduct2's return value is unused here, so the only product id is read back from
        // the table.
        assertEquals((int) queryDouble("SELECT product_id FROM product_tbl"), next.getIntExtra("PRODUCT_ID", 0));

        rowView((RecyclerView) home.findViewById(R.id.expenseRecycler), 0).findViewById(R.id.expenseItemContainer).performClick();
        next = nextStarted(home);
        assertEquals(AddExpenseActivity.class.getName(), next.getComponent().getClassName());
        // The expense row opens the add screen for its category, the 2 inserted above.
        assertEquals(2, next.getIntExtra("EXPENSE_CATEGORY_ID", 0));

        home.findViewById(R.id.partiesText).performClick();
        // The section's text link opens the full party list.
        assertEquals(PartyListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }
}
