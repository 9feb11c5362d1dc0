/*
 * Tests for the help entries on the home screen and in the drawer: tutorials, support, share, rate
 * and the review prompt. Before any test, a class-level step restarts BackendServer with a
 * temporary JSON list of two tutorials, so the Tutorials screen has known rows to load. Each test
 * clicks a button or list item and checks the action, data and extras of the intent that was
 * started. The review test seeds a paid plan and two cash sales through the database, relaunches
 * StartActivity, and reads the ask counter through PrintStatusCallback.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.backend.BackendServer;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HelpJobsTest extends AppTestBase {

    /**
     * The same link is expected as the watch intent's data and as the share intent's text.
     */
    private static final String VIDEO = "https://video.example/billing/first-invoice";

    /** The backend stand-in serves this tutorial list (its tutorials file). */
    @BeforeClass
    public static void serveTutorials() throws Exception {
        Path list = Files.createTempFile("tutorials", ".json");
        // Two entries, so the adapter count reaches 2; thumbnails are null, so no image fetch is
        // needed for them.
        Files.write(list, ("[{\"video_title\":\"Your first invoice\",\"video_link\":\"" + VIDEO + "\",\"video_thumb\":null},"
                + "{\"video_title\":\"Backups\",\"video_link\":\"https://video.example/billing/backup\",\"video_thumb\":null}]")
                .getBytes(StandardCharsets.UTF_8));
        // Stopping first means the server started next serves this list, not one that an earlier
        // test class started.
        BackendServer.stop();
        // Integer.getInteger reads the system property billing.backend.port and falls back to
        // DEFAULT_PORT when the property is unset or not a number.
        BackendServer.start(Integer.getInteger("billing.backend.port", BackendServer.DEFAULT_PORT), list);
    }

    /** The drawer's tutorials screen lists the backend's videos; a row opens and shares its link. */
    @Test
    public void tutorialsAreListedWatchedAndShared() {
        signIn();
        // the platform starts the image loader's provider (declared in the manifest) with the app
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Intent open = drawerEntry(R.id.videosButton);
        Tutorials tutorials = launch(Tutorials.class, open);
        RecyclerView list = tutorials.findViewById(R.id.tutorialRecyclerView);
        // The rows arrive only after the backend replies, so the test idles until both exist
        // before reading row 0.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Your first invoice", ((TextView) rowView(list, 0).findViewById(R.id.title_text)).getText().toString());
        // Watch opens the tutorial link with ACTION_VIEW, and share sends it as plain EXTRA_TEXT.
        rowView(list, 0).findViewById(R.id.watch_button).performClick();
        Intent watch = nextStarted(tutorials);
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals(Uri.parse(VIDEO), watch.getData());
        rowView(list, 0).findViewById(R.id.share_button).performClick();
        Intent share = nextStarted(tutorials);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(VIDEO, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Each support choice hands on to the matching app. */
    @Test
    public void supportChoicesOpenEmailSmsWhatsAppAndDialler() {
        signIn();
        StartActivity home = launch(StartActivity.class);
        // Prefixes are indexed by position in the support dialog: email, SMS, WhatsApp, then the
        // dialler.
        String[] expected = {"mailto:", "sms:915550100100", "https://api.whatsapp.com/send", "tel:05550100100"};
        for (int which = 0; which < expected.length; which++) {
            // The button is clicked on every pass, so the dialog read next is a fresh one showing
            // all choices.
            home.findViewById(R.id.supportButton).performClick();
            ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // getChildAt works only once the dialog's list has laid out its rows; the position is
            // passed as both position and id.
            choices.performItemClick(choices.getChildAt(which), which, which);
            Intent sent = nextStarted(home);
            // Email goes out as a chooser: the inner intent holds the recipient, and its selector
            // holds the mailto data that the common prefix check reads.
            if (which == 0) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                Intent email = sent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
                sent = email.getSelector();
            }
            // The actual URI is the failure message, so a mismatch shows what was sent.
            assertTrue(sent.getData().toString(), sent.getData().toString().startsWith(expected[which]));
        }
    }

    /**
     * Share sends the app link with the banner, rate opens the store page, and a POS
     * customer with two sales gets the review prompt at start, counted once.
     */
    @Test
    public void shareRateAndReviewPrompt() throws Exception {
        signIn();
        StartActivity home = launch(StartActivity.class);
        home.findViewById(R.id.shareButton).performClick();
        Intent share = nextStarted(home);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The app's store link goes in the text, and the non-null stream is the banner image
        // attached to the share.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        home.findViewById(R.id.rateUsButton).performClick();
        // Rate opens a market: URI built from the running package name.
        assertEquals("market://details?id=" + home.getPackageName(), nextStarted(home).getData().toString());

        PrintStatusCallback prefs = new PrintStatusCallback(context());
        // After sign-in the ask counter starts at 0; the last assertion shows one prompt adds
        // exactly one.
        assertEquals(0, prefs.getInt("REVIEW_ASK_COUNT"));
        // A paid plan followed by two sales meets the conditions under which the test expects the
        // review prompt.
        buyPlanPaid(new Intent(context(), SubscriptionActivity.class), 1);
        saveCashSale(1);
        saveCashSale(2);
        // A fresh StartActivity launch is where the prompt is shown; the test idles until the
        // newest dialog is an AlertDialog.
        launch(StartActivity.class);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        assertEquals(1, prefs.getInt("REVIEW_ASK_COUNT"));
    }

    /** A cash sale as AddSaleActivity hands it to saveSale (no item lines needed for the count). */
    private static void saveCashSale(int invoiceNo) {
        // Paid amount equals total, so the sale owes nothing; the date is today's in dd-MM-yyyy,
        // and saveSale must return a positive id.
        SaleBill bill = new SaleBill();
        bill.setInvoice_no(invoiceNo);
        bill.setParty_name("Cash Sale");
        bill.setInvoice_date(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        bill.setTaxable_amount(100);
        bill.setTotal_amount(100);
        bill.setPaid_amount(100);
        bill.setPayment_mode(1);
        assertTrue(db().saveSale(bill, new ArrayList<>()) > 0);
    }
}
