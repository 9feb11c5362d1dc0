/*
 * Tests company management through its screens: creating the first company from the splash route,
 * adding more once a plan is bought, up to a cap of five, editing with a logo from the crop
 * screen, switching the current company, and deleting one. Companies are read back through db(),
 * where these tests use getCompany(0) for the current default company, and counts in company_tbl
 * and cash_bank_tbl show the side effects. addCompany inserts extra companies straight into the
 * database to reach the counts quickly, and companyList reopens the list from its drawer entry for
 * each step.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.BitmapUtils;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Companies: create (free first, then behind the plan gate), edit with logo, switch, delete. */
public class CompanyJobsTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** A company saved as the profile form saves it (test data); returns its id. */
    private static int addCompany(String name) {
        Company company = new Company();
        company.setCompany_name(name);
        company.setCompany_number("9000000000");
        db().saveCompany(company, 0);
        // The new id is read back as the largest company_id, which relies on ids growing with each
        // insert.
        return (int) queryDouble("SELECT MAX(company_id) FROM company_tbl");
    }

    /** The company list as the drawer's "Create Company" entry opens it. */
    private static ViewCompanyActivity companyList() {
        return launch(ViewCompanyActivity.class, drawerEntry(R.id.createCompanyButton));
    }

    /** First company: signed in without one, splash leads to the list and the free form. */
    @Test
    public void firstCompanyIsCreatedFromTheSplashRoute() {
        // Stores a signed-in user without creating a company, so the splash screen's next start is
        // the company list.
        new PrintStatusCallback(context()).saveUser("uid-9", "Meera", "meera@example.com", "");
        Intent next = nextStarted(launch(SplashActivity.class));
        ViewCompanyActivity list = launch(ViewCompanyActivity.class, next);
        list.findViewById(R.id.addButton).performClick();
        BusinessProfileActivity form = launch(BusinessProfileActivity.class, nextStarted(list));
        assertEquals("Create Company", form.getSupportActionBar().getTitle());
        type(form, R.id.businessName, "Meera Traders");
        // Saving without a phone sets an error on the phone field and writes no company.
        form.findViewById(R.id.btnCreateCompany).performClick();
        // the phone is required
        assertNotNull(((EditText) form.findViewById(R.id.business_phone)).getError());
        assertEquals(0, (int) queryDouble("SELECT COUNT(*) FROM company_tbl"));

        type(form, R.id.business_phone, "9812345678");
        type(form, R.id.businessGstin, "27ABCDE1234F1Z5");
        type(form, R.id.business_city, "Pune");
        ((TextView) form.findViewById(R.id.business_state)).setText("Maharashtra");
        form.findViewById(R.id.btnCreateCompany).performClick();
        assertEquals(StartActivity.class.getName(), className(nextStarted(form)));
        Company saved = db().getCompany(db().getCompanies().get(0).getCompany_id());
        assertEquals("Meera Traders", saved.getCompany_name());
        assertEquals("9812345678", saved.getCompany_number());
        assertEquals("27ABCDE1234F1Z5", saved.getGst_number());
        assertEquals("Maharashtra", saved.getCompany_state());
        assertEquals("Pune", saved.getCompany_city());
        // A new company gets two cash_bank_tbl rows under its own id.
        assertEquals(2, (int) queryDouble("SELECT COUNT(*) FROM cash_bank_tbl WHERE company_id = ?",
                String.valueOf(saved.getCompany_id())));
    }

    /** Behind its gate, the 2nd company needs a plan (bought on the paid route), 5 at most. */
    @Test
    public void moreCompaniesNeedAPlanAndStopAtFive() throws Exception {
        signIn();
        ViewCompanyActivity list = companyList();
        list.findViewById(R.id.addButton).performClick();
        // With one company already present, the first add goes to the subscription screen instead
        // of the form, and nothing is created.
        Intent gate = nextStarted(list);
        assertEquals(SubscriptionActivity.class.getName(), className(gate));
        assertEquals(1, db().getCompanies().size());

        // buyPlanPaid completes the purchase started from the gate intent; afterwards the
        // subscription has days left and the add button opens the form.
        buyPlanPaid(gate, 0);
        assertTrue(db().getSubscriptionExpiryDays() > 0);
        list = companyList();
        list.findViewById(R.id.addButton).performClick();
        BusinessProfileActivity form = launch(BusinessProfileActivity.class, nextStarted(list));
        type(form, R.id.businessName, "Branch Two");
        type(form, R.id.business_phone, "9822222222");
        form.findViewById(R.id.btnCreateCompany).performClick();
        assertEquals(StartActivity.class.getName(), className(nextStarted(form)));
        assertEquals(2, db().getCompanies().size());
        assertEquals("Branch Two", db().getCompanies().get(1).getCompany_name());

        // Three direct inserts bring the total to five.
        addCompany("Three");
        addCompany("Four");
        addCompany("Five");
        list = companyList();
        list.findViewById(R.id.addButton).performClick();
        // At five companies the add button starts nothing and shows only the limit toast.
        assertNull(nextStarted(list));
        assertEquals("Maximum 5 companies are allowed only.", ShadowToast.getTextOfLatestToast());
    }

    /** The row menu's Edit opens the filled form; the new name and the logo cropped in the crop screen are saved. */
    @Test
    public void companyIsEditedWithALogo() throws Exception {
        signIn();
        // getCompany(0) gives the current company, the one signIn set up, whose phone the form
        // must show.
        int id = db().getCompany(0).getCompany_id();
        ViewCompanyActivity list = companyList();
        rowView((RecyclerView) list.findViewById(R.id.recyclerView), 0).findViewById(R.id.item_action).performClick();
        clickPopupItem("Edit");
        Intent edit = nextStarted(list);
        assertEquals(id, edit.getIntExtra(DemoData.PREF_COMPANY_ID, 0));
        BusinessProfileActivity form = launch(BusinessProfileActivity.class, edit);
        assertEquals("Edit Company", form.getSupportActionBar().getTitle());
        assertEquals("9876543210", ((EditText) form.findViewById(R.id.business_phone)).getText().toString());

        // A 250 by 250 PNG is registered as the content behind a content URI, so the crop screen
        // can read it as though it came from the gallery.
        Bitmap picked = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri cropped = Uri.parse("content://com.example.cropper/cropped.png");
        shadowOf(context().getContentResolver()).registerInputStream(cropped, new ByteArrayInputStream(png.toByteArray()));
        form.findViewById(R.id.logoView).performClick();
        ShadowActivity.IntentForResult cropper = shadowOf(form).getNextStartedActivityForResult();
        // No GPU here: the crop screen's texture-size probe (EGL) is given the size it falls back to without one.
        java.lang.reflect.Field maxTexture = BitmapUtils.class.getDeclaredField("mMaxTextureSize");
        maxTexture.setAccessible(true);
        maxTexture.setInt(null, 2048);
        // The crop activity is built from the intent the form started for a result, so its result
        // can be handed back to the form below.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropper.intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Gallery
        ShadowActivity.IntentForResult gallery = shadowOf(crop).getNextStartedActivityForResult();
        shadowOf(crop).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(cropped));
        // The picked image loads without blocking, so the test waits until the crop view has its
        // URI before pressing crop.
        idleUntil(() -> ((CropImageView) crop.findViewById(com.canhub.cropper.R.id.cropImageView)).getImageUri() != null);
        shadowOf(crop).clickMenuItem(com.canhub.cropper.R.id.crop_image_menu_crop);
        idleUntil(crop::isFinishing);
        // The crop screen's result code and intent are passed back to the form by hand, and the
        // form keeps the cropped image as logoBytes.
        shadowOf(form).receiveResult(cropper.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertNotNull(form.logoBytes);

        type(form, R.id.businessName, "Asha Stores");
        form.findViewById(R.id.btnCreateCompany).performClick();
        assertEquals(StartActivity.class.getName(), className(nextStarted(form)));
        Company saved = db().getCompany(id);
        assertEquals("Asha Stores", saved.getCompany_name());
        // The saved logo must match the form's bytes exactly, and editing keeps the company count
        // at one.
        assertArrayEquals(form.logoBytes, saved.getCompany_logo());
        assertEquals(1, db().getCompanies().size());
    }

    /** A drawer company row, then the list menu's "Make current", move the default. */
    @Test
    public void currentCompanyIsSwitched() throws Exception {
        signIn();
        int first = db().getCompany(0).getCompany_id();
        int second = addCompany("Second Shop");
        StartActivity home = launch(StartActivity.class);
        // Row 1 of the drawer's company list is the second company; tapping it restarts the home
        // screen and makes that company the default.
        rowView((RecyclerView) home.findViewById(R.id.companyRecycler), 1).findViewById(R.id.company_row_layout).performClick();
        assertEquals(StartActivity.class.getName(), className(nextStarted(home)));
        assertEquals(second, db().getCompany(0).getCompany_id());

        ViewCompanyActivity list = companyList();
        // Row 0 of the list holds the first company, as the result shows, and Make Current Company
        // turns it back into the default.
        rowView((RecyclerView) list.findViewById(R.id.recyclerView), 0).findViewById(R.id.item_action).performClick();
        clickPopupItem("Make Current Company");
        assertEquals(StartActivity.class.getName(), className(nextStarted(list)));
        assertEquals(first, db().getCompany(0).getCompany_id());
        // Switching moves the default flag rather than adding one, so exactly one company stays
        // default.
        assertEquals(1, (int) queryDouble("SELECT COUNT(*) FROM company_tbl WHERE is_default = 1"));
    }

    /** The row menu's Delete, confirmed, removes the company with its rows and reloads the list. */
    @Test
    public void companyIsDeletedWithItsData() throws Exception {
        signIn();
        int other = addCompany("Closing Shop");
        ViewCompanyActivity list = companyList();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Row 1 is the added company; its Delete entry only acts after the confirm dialog's
        // positive button.
        rowView(rows, 1).findViewById(R.id.item_action).performClick();
        clickPopupItem("Delete");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the delete and the list reload finish before the checks.
        idle();
        assertEquals(0, (int) queryDouble("SELECT COUNT(*) FROM company_tbl WHERE company_id = ?", String.valueOf(other)));
        assertEquals(0, (int) queryDouble("SELECT COUNT(*) FROM cash_bank_tbl WHERE company_id = ?", String.valueOf(other)));
        assertEquals(1, rows.getAdapter().getItemCount());
        // Only the remaining company's two cash_bank rows are left, and the adapter of the same
        // RecyclerView now holds one row.
        assertEquals(2, (int) queryDouble("SELECT COUNT(*) FROM cash_bank_tbl"));
    }
}
