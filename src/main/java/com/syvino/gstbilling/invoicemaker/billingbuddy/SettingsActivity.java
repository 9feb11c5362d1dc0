/*
 * Drives a settings screen that turns stored flags into switch, spinner and counter states, and
 * saves each user change back as a "true"/"false" or numeric string. onCreate first works out two
 * entitlement flags, then binds views and attaches every listener, and only after that restores
 * widget states from a single settings snapshot; because the listeners are already in place,
 * restoring a switch to a new state runs its listener. Listeners gated on an entitlement undo the
 * change, show a toast and open SubscriptionActivity instead of saving. The Drive backup path runs
 * from the backup switch through requestDriveSignIn to the sign-in activity, then to
 * onActivityResult, which builds a Drive client and DriveBackupManager and calls backupToDrive; on
 * success that method stores the timestamp that the switch later reads back.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.DriveBackupAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DriveBackupManager;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.PrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * All anonymous listeners in onCreate read the hasPremium and hasPosAccess fields and the prefs
 * and premiumManager helpers, so these must be set before any listener can fire. Widget state is
 * restored in onCreate, while backup results come back through onActivityResult and the Task
 * listeners in backupToDrive.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Passed to startActivityForResult in requestDriveSignIn and matched in onActivityResult; the
     * two must agree or the sign-in result is ignored.
     */
    public static final int SIGN_IN_REQUEST_CODE = 1010;
    public static final int BACKUP_REQUEST_CODE = 2020;
    TextView themeButton;
    TextView termsButton;
    TextView lastBackupText;
    RelativeLayout greetingsLayout, financialYearLayout, autoBackupLayout, thermalPrinterLayout, lastBackupLayout, footerLayout;
    TextView copyOptionsView;
    TextView manualBackupDaysText, autoBackupDaysText;
    TextView manualBackupDaysDecrease, manualBackupDaysIncrease;
    TextView autoBackupDaysDecrease, autoBackupDaysIncrease;
    SwitchCompat backupSwitch;
    /**
     * Each POS switch here maps to one settings key that its listener writes as "true" or "false".
     * Duplicate and triplicate are the exception: they are kept in PrefManager as booleans, not in
     * the settings table.
     */
    SwitchCompat duplicateBillSwitch, tripleBillSwitch, customerTokenSwitch, kotSwitch, duplicateCopySwitch, customerDetailsSwitch, paymentModeSwitch, showImageSwitch, manualQtySwitch, brandingSwitch, calculatorBillingSwitch, barcodeScannerSwitch, upiQrSwitch, termsSwitch, gstDetailsSwitch, bankDetailsSwitch, companyLogoSwitch, thermalPrinterSwitch, cutPageSwitch;
    Spinner printerPageSizeSpinner;
    private static final String LOG_TAG = "Google Drive Activity";
    /**
     * Source of the subscription day counts used for the entitlement flags and of the settings
     * map, and the target of every saveSetting/updateSetting call in this screen.
     */
    private BillingDatabaseHelper prefs;
    /**
     * Set from GoogleSignIn's last signed-in account in onCreate; the Drive client is built from
     * the account in the sign-in result instead.
     */
    GoogleSignInAccount signedInAccount;
    /**
     * Stays null until a sign-in result succeeds in onActivityResult; backupToDrive does nothing
     * with Drive while it is null.
     */
    private DriveBackupManager driveManager;
    /**
     * Replaced with a new dialog by each showLoadingDialog call; hideLoadingDialog dismisses
     * whichever one is current.
     */
    ProgressDialog loadingDialog;
    Drive driveService;
    DriveBackupAdapter fileAdapter;
    List<com.google.api.services.drive.model.File> files;
    /**
     * Provides the license and device-registration checks used for the trial path and stores the
     * duplicate and triplicate copy booleans.
     */
    PrefManager premiumManager;

    /**
     * Read once in onCreate. Later saves go only to prefs, so lookups in this map, such as the
     * interval read by the backup listener, show the values as they were when the screen opened.
     */
    HashMap<String, String> settingsMap;
    /**
     * After onCreate, hasPosAccess being true implies hasPremium is true, because every branch
     * that sets hasPosAccess also sets hasPremium.
     */
    boolean hasPremium = false, hasPosAccess = false;
    /**
     * Empty or "NONE" in lastBackupTime means no Drive backup is recorded. Both fields stay empty
     * for non-premium users because they are loaded only when hasPremium is true.
     */
    String lastBackupTime = "", autoBackupEnabled = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings_activity);
        // Edge-to-edge drawing and the inset padding listener are set up only on API level 35 and
        // above; on lower levels the root view keeps its layout padding.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.settings_container);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, SettingsActivity::applyInsetsPadding);
        }
        // Must run after setContentView so the support action bar exists for the title and the up
        // arrow.
        setupActionBar();

        prefs = new BillingDatabaseHelper(this);
        premiumManager = new PrefManager(this);

        // Example: expiry days 0 and remaining days 12 give hasPremium false and hasPosAccess true
        // at first, and the next check then raises hasPremium to true.
        hasPremium = prefs.getSubscriptionExpiryDays() > 0;
        hasPosAccess = prefs.getSubscriptionRemainingDays() > 0;

        // Any POS access counts as premium, so features gated on hasPremium also open for users
        // who only have POS access.
        if (!hasPremium) {
            if (hasPosAccess) hasPremium = true;
        }

        // The trial gives both flags only when StartActivity reports an active trial and
        // PrefManager reports both a valid license and a registered device; if any one is false,
        // the flags stay as computed from the day counts.
        if (!hasPosAccess) {
            if (StartActivity.premiumTrialActive) {
                if (premiumManager.isLicenseValid() && premiumManager.isDeviceRegistered()) {
                    hasPremium = true;
                    hasPosAccess = true;
                }
            }
        }

        themeButton = findViewById(2131361809);

        termsButton = findViewById(R.id.terms_button);

        duplicateBillSwitch = findViewById(R.id.duplicate_bill_toggle);
        tripleBillSwitch = findViewById(R.id.triplicate_bill_toggle);
        backupSwitch = findViewById(R.id.auto_backup_toggle);
        thermalPrinterSwitch = findViewById(R.id.thermal_printer_toggle);
        autoBackupLayout = findViewById(R.id.auto_backup_settings_layout);
        footerLayout = findViewById(R.id.invoice_footer_layout);
        financialYearLayout = findViewById(R.id.change_financial_year_button);

        autoBackupDaysText = findViewById(R.id.auto_backup_days);
        autoBackupDaysDecrease = findViewById(R.id.auto_backup_days_decrease);
        copyOptionsView = findViewById(R.id.copy_options_layout);
        autoBackupDaysIncrease = findViewById(R.id.auto_backup_days_increase);

        lastBackupText = findViewById(R.id.last_backup_time_data);
        lastBackupLayout = findViewById(R.id.last_backup_layout);

        manualBackupDaysDecrease = findViewById(R.id.manual_backup_days_decrease);
        manualBackupDaysText = findViewById(R.id.manual_backup_days);
        manualBackupDaysIncrease = findViewById(R.id.manual_backup_days_increase);

        greetingsLayout = findViewById(R.id.thermal_greetings_layout);
        companyLogoSwitch = findViewById(R.id.company_logo_toggle);
        gstDetailsSwitch = findViewById(R.id.gst_details_toggle);
        termsSwitch = findViewById(R.id.terms_toggle);
        bankDetailsSwitch = findViewById(R.id.bank_details_toggle);
        upiQrSwitch = findViewById(R.id.upi_qr_toggle);
        cutPageSwitch = findViewById(R.id.cut_page_toggle);
        kotSwitch = findViewById(R.id.pos_kot_toggle);
        barcodeScannerSwitch = findViewById(R.id.barcode_scanner_enable);
        calculatorBillingSwitch = findViewById(R.id.manual_billing_enable);
        brandingSwitch = findViewById(R.id.branding_toggle);
        manualQtySwitch = findViewById(R.id.manual_qty_toggle);
        showImageSwitch = findViewById(R.id.show_image_toggle);
        paymentModeSwitch = findViewById(R.id.payment_mode_toggle);
        customerDetailsSwitch = findViewById(R.id.customer_details_toggle);
        duplicateCopySwitch = findViewById(R.id.duplicate_copy_toggle);
        customerTokenSwitch = findViewById(R.id.customer_token_toggle);
        printerPageSizeSpinner = findViewById(R.id.printer_page_size);
        thermalPrinterLayout = findViewById(R.id.thermal_printer_config_layout);

        // The paper_widths array is both the spinner's content and the set of values that can be
        // stored, so a position i and the string at index i always refer to the same width.
        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.layout_spinner_default, getResources().getStringArray(R.array.paper_widths));
        adapter.setDropDownViewResource(R.layout.dropdown_spinner);

        printerPageSizeSpinner.setAdapter(adapter);

        // Selection 0 is set before the listener is attached, so this default does not run the
        // gate or write POS_PRINTER_PAGE_SIZE.
        printerPageSizeSpinner.setSelected(false);
        printerPageSizeSpinner.setSelection(0, true);

        // Any selection runs the POS gate. Without POS access the spinner snaps back to position 0
        // and the subscription screen opens; with access, the width string is saved.
        printerPageSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!hasPosAccess) {
                    printerPageSizeSpinner.setSelection(0);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    // Saves the width text, not the position, so the restore loop later in
                    // onCreate matches by string; changing the array order keeps stored values
                    // valid, but renaming an entry does not.
                    prefs.saveSetting("POS_PRINTER_PAGE_SIZE", getResources().getStringArray(R.array.paper_widths)[i]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // This switch is the only way into the Drive sign-in and backup flow from the screen; the
        // interval row is shown or hidden together with it.
        backupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Only turning the switch on is gated. The setChecked(false) revert runs this
                    // listener again with b false, which takes the else branch below, storing
                    // ENABLE_AUTO_BACKUP "false" and hiding the interval row.
                    if (!hasPremium) {
                        backupSwitch.setChecked(false);
                        Toast.makeText(SettingsActivity.this, "You need to purchase Premium to take backup on your google drive.", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        return;
                    }
                }
                // ENABLE_AUTO_BACKUP is written as "true" in onActivityResult after a successful
                // sign-in. Turning the switch on without an overdue backup stores it directly and
                // shows the interval settings.
                if (b) {
                    // With no recorded backup the switch cannot just be flagged on; it goes
                    // through sign-in so a first backup is taken.
                    if (lastBackupTime.equals("") || lastBackupTime.equals("NONE")) {
                        requestDriveSignIn(true);
                    } else {
                        // Falls back to 7 when the snapshot is null or the key is missing or
                        // empty. Example: AUTO_BACKUP_DAYS "5" with a backup that daysSince
                        // reports as 6 gives 6 >= 5, so sign-in starts; with 3 it gives 3 < 5, so
                        // only the setting is stored.
                        int backupDays = Integer.parseInt(settingsMap != null && settingsMap.containsKey("AUTO_BACKUP_DAYS") && !settingsMap.get("AUTO_BACKUP_DAYS").equals("") ? settingsMap.get("AUTO_BACKUP_DAYS") : "7");
                        // The pattern must match the one used by backupToDrive when it writes
                        // LAST_DRIVE_BACKUP_TIME, or the stored text will not parse the same way.
                        long backupElapsed = FormatUtils.daysSince(lastBackupTime, "dd MMM yyyy hh:mm");
                        if (backupElapsed >= backupDays) requestDriveSignIn(true);
                        else prefs.updateSetting("ENABLE_AUTO_BACKUP", "true");
                    }
                    // The interval row is shown right away, even while sign-in is still pending; a
                    // failed sign-in result unchecks the switch, and that hides the row again.
                    autoBackupLayout.setVisibility(View.VISIBLE);
                } else {
                    // Turning the switch off only clears the flag and hides the interval row;
                    // LAST_DRIVE_BACKUP_TIME and the interval values stay stored.
                    prefs.updateSetting("ENABLE_AUTO_BACKUP", "false");
                    autoBackupLayout.setVisibility(View.GONE);
                }
            }
        });

        // Gated on hasPremium for the on direction only, so a non-premium user can still turn it
        // off.
        barcodeScannerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The revert to unchecked runs this listener again with b false, which stores
                // "false" for the scanner setting.
                if (b) {
                    if (!hasPremium) {
                        barcodeScannerSwitch.setChecked(false);
                        Toast.makeText(SettingsActivity.this, "You need to purchase Premium to enable external barcode scanner feature.", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        return;
                    }
                }
                if (b) {
                    // The restore block later in onCreate treats only the exact string "true" as
                    // on, so these two literal values must stay as they are.
                    prefs.saveSetting("ENABLE_EXTERNAL_BARCODE_SCANNER", "true");
                } else {
                    prefs.saveSetting("ENABLE_EXTERNAL_BARCODE_SCANNER", "false");
                }
            }
        });

        // Same gate and revert behaviour as the scanner switch: only the on direction needs
        // premium, and the revert stores "false".
        calculatorBillingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (!hasPremium) {
                        calculatorBillingSwitch.setChecked(false);
                        Toast.makeText(SettingsActivity.this, "You need to purchase Premium to enable external barcode scanner feature.", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        return;
                    }
                }
                if (b) {
                    // Read back with an exact match against "true", just like the scanner setting.
                    prefs.saveSetting("ENABLE_CALCULATOR_BILLING", "true");
                } else {
                    prefs.saveSetting("ENABLE_CALCULATOR_BILLING", "false");
                }
            }
        });

        // Unlike the premium switches, this POS gate runs in both directions, so without POS
        // access the switch can be neither turned on nor off, and nothing is saved.
        thermalPrinterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    // The revert itself runs this listener again with b false, which goes through
                    // the same gate a second time before the state settles as unchecked.
                    thermalPrinterSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {

                    // Restored later in onCreate by a looser check: any value other than null,
                    // empty or "false" puts the switch on.
                    prefs.saveSetting("DEFAULT_PRINTER_THERMAL", "true");
                } else {
                    prefs.saveSetting("DEFAULT_PRINTER_THERMAL", "false");
                }
            }
        });

        // POS gate in both directions; on success it writes POS_PRINT_COMPANY_LOGO as "true" or
        // "false".
        companyLogoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    companyLogoSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("POS_PRINT_COMPANY_LOGO", "true");
                } else {
                    prefs.saveSetting("POS_PRINT_COMPANY_LOGO", "false");
                }
            }
        });

        // POS gate in both directions; on success it writes POS_PRINT_GST_DETAILS.
        gstDetailsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    gstDetailsSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("POS_PRINT_GST_DETAILS", "true");
                } else {
                    prefs.saveSetting("POS_PRINT_GST_DETAILS", "false");
                }
            }
        });

        // POS gate in both directions; on success it writes POS_PRINT_TERMS.
        termsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    termsSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("POS_PRINT_TERMS", "true");
                } else {
                    prefs.saveSetting("POS_PRINT_TERMS", "false");
                }
            }
        });

        // POS gate in both directions; on success it writes POS_PRINT_BANK_DETAILS.
        bankDetailsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    bankDetailsSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("POS_PRINT_BANK_DETAILS", "true");
                } else {
                    prefs.saveSetting("POS_PRINT_BANK_DETAILS", "false");
                }
            }
        });

        // POS gate in both directions; on success it writes POS_PRINT_UPI_QR.
        upiQrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    upiQrSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("POS_PRINT_UPI_QR", "true");
                } else {
                    prefs.saveSetting("POS_PRINT_UPI_QR", "false");
                }
            }
        });

        // POS gate in both directions; on success it writes POS_CUT_PAGE.
        cutPageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    cutPageSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("POS_CUT_PAGE", "true");
                } else {
                    prefs.saveSetting("POS_CUT_PAGE", "false");
                }
            }
        });

        // POS gate in both directions; on success it writes POS_ENABLE_KOT.
        kotSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    kotSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("POS_ENABLE_KOT", "true");
                } else {
                    prefs.saveSetting("POS_ENABLE_KOT", "false");
                }
            }
        });

        // POS gate in both directions. ENABLE_BRANDING is also written as "true" by the restore
        // block when the key is missing, so it is on by default for POS users.
        brandingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    brandingSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to disable billing buddy branding.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("ENABLE_BRANDING", "true");
                } else {
                    prefs.saveSetting("ENABLE_BRANDING", "false");
                }
            }
        });

        // POS gate in both directions; on success it writes ENABLE_MANUAL_QTY.
        manualQtySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    manualQtySwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to disable billing buddy branding.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("ENABLE_MANUAL_QTY", "true");
                } else {
                    prefs.saveSetting("ENABLE_MANUAL_QTY", "false");
                }
            }
        });

        // POS gate in both directions. Like branding, POS_SHOW_IMAGE is seeded as "true" by the
        // restore block when absent.
        showImageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    showImageSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to disable billing buddy branding.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("POS_SHOW_IMAGE", "true");
                } else {
                    prefs.saveSetting("POS_SHOW_IMAGE", "false");
                }
            }
        });

        // POS gate in both directions; on success it writes POS_PRINT_PAYMENT_MODE.
        paymentModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    paymentModeSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("POS_PRINT_PAYMENT_MODE", "true");
                } else {
                    prefs.saveSetting("POS_PRINT_PAYMENT_MODE", "false");
                }
            }
        });

        // POS gate in both directions; on success it writes POS_PRINT_CUSTOMER_DETAILS.
        customerDetailsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    customerDetailsSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("POS_PRINT_CUSTOMER_DETAILS", "true");
                } else {
                    prefs.saveSetting("POS_PRINT_CUSTOMER_DETAILS", "false");
                }
            }
        });

        // POS gate in both directions; on success it writes POS_PRINT_DUPLICATE_COPY. This is
        // separate from the PrefManager ENABLE_DUPLICATE flag behind duplicateBillSwitch.
        duplicateCopySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    duplicateCopySwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("POS_PRINT_DUPLICATE_COPY", "true");
                } else {
                    prefs.saveSetting("POS_PRINT_DUPLICATE_COPY", "false");
                }
            }
        });

        // POS gate in both directions; on success it writes POS_PRINT_CUSTOMER_TOKEN.
        customerTokenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!hasPosAccess) {
                    customerTokenSwitch.setChecked(false);
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (b) {
                    prefs.saveSetting("POS_PRINT_CUSTOMER_TOKEN", "true");
                } else {
                    prefs.saveSetting("POS_PRINT_CUSTOMER_TOKEN", "false");
                }
            }
        });

        // Gated on hasPremium rather than hasPosAccess, so POS access alone is enough because it
        // also sets hasPremium.
        financialYearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasPremium) {
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to close/change financial year.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingsActivity.this, ChangeFinancialYear.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // The snapshot is taken only after all switch listeners above are attached. Every
        // setChecked call below that changes a switch therefore runs its listener and writes the
        // restored value back.
        settingsMap = prefs.getSettings();
        // An empty stored interval shows "7". When the key is missing, the counter keeps whatever
        // text the layout supplies, and the counter click handlers parse that text.
        if (settingsMap != null && settingsMap.containsKey("AUTO_BACKUP_DAYS"))
            autoBackupDaysText.setText(settingsMap.get("AUTO_BACKUP_DAYS").equals("") ? "7" : settingsMap.get("AUTO_BACKUP_DAYS"));

        if (settingsMap != null && settingsMap.containsKey("MANUAL_BACKUP_DAYS"))
            manualBackupDaysText.setText(settingsMap.get("MANUAL_BACKUP_DAYS").equals("") ? "7" : settingsMap.get("MANUAL_BACKUP_DAYS"));

        // Restores the printer width only for POS users; for everyone else the spinner stays at
        // position 0.
        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("POS_PRINTER_PAGE_SIZE")) {
                // Finds the first array entry equal to the stored string. If no entry matches, the
                // selection stays at 0 and nothing is overwritten.
                for (int i = 0; i < getResources().getStringArray(R.array.paper_widths).length; i++) {
                    if (settingsMap.get("POS_PRINTER_PAGE_SIZE").equals(getResources().getStringArray(R.array.paper_widths)[i])) {
                        printerPageSizeSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }

        // The auto interval wraps around within 1 to 90. Example: 1 goes to 90, and 45 goes to 44;
        // each step is saved at once with updateSetting.
        autoBackupDaysDecrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the counter's displayed text, so the label must hold a plain integer.
                int days = Integer.parseInt(autoBackupDaysText.getText().toString());
                if (days == 1) {
                    autoBackupDaysText.setText("90");
                    prefs.updateSetting("AUTO_BACKUP_DAYS", "90");
                } else {
                    autoBackupDaysText.setText(String.valueOf(--days));
                    prefs.updateSetting("AUTO_BACKUP_DAYS", String.valueOf(days));
                }
            }
        });

        // Wraps the other way: 90 goes to 1, and 12 goes to 13.
        autoBackupDaysIncrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int days = Integer.parseInt(autoBackupDaysText.getText().toString());
                if (days == 90) {
                    autoBackupDaysText.setText("1");
                    prefs.updateSetting("AUTO_BACKUP_DAYS", "1");
                } else {
                    autoBackupDaysText.setText(String.valueOf(++days));
                    prefs.updateSetting("AUTO_BACKUP_DAYS", String.valueOf(days));
                }
            }
        });

        // The manual interval uses a smaller range, 1 to 7. Example: 1 goes to 7, and 5 goes to 4.
        manualBackupDaysDecrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int days = Integer.parseInt(manualBackupDaysText.getText().toString());
                if (days == 1) {
                    manualBackupDaysText.setText("7");
                    prefs.updateSetting("MANUAL_BACKUP_DAYS", "7");
                } else {
                    manualBackupDaysText.setText(String.valueOf(--days));
                    prefs.updateSetting("MANUAL_BACKUP_DAYS", String.valueOf(days));
                }
            }
        });

        // Example: 7 goes to 1, and 3 goes to 4.
        manualBackupDaysIncrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int days = Integer.parseInt(manualBackupDaysText.getText().toString());
                if (days == 7) {
                    manualBackupDaysText.setText("1");
                    prefs.updateSetting("MANUAL_BACKUP_DAYS", "1");
                } else {
                    manualBackupDaysText.setText(String.valueOf(++days));
                    prefs.updateSetting("MANUAL_BACKUP_DAYS", String.valueOf(days));
                }
            }
        });

        // Opens the copy-name editor only while duplicate or triplicate copies are on. This is the
        // same condition refreshCopyOptions uses to show this view, so when the view is hidden,
        // the click does nothing.
        copyOptionsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (premiumManager.getBoolean("ENABLE_DUPLICATE", false) ||
                        premiumManager.getBoolean("ENABLE_TRIPLICATE", false)) {
                    Intent intent = new Intent(SettingsActivity.this, InvoiceCopyNames.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        themeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ThemeSelection.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        termsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, AddTermsConditions.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The checked state is set before the listener is attached, so restoring from PrefManager
        // does not write the flag back or call refreshCopyOptions.
        duplicateBillSwitch.setChecked(premiumManager.getBoolean("ENABLE_DUPLICATE", false));
        duplicateBillSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) premiumManager.putBoolean("ENABLE_DUPLICATE", true);
                else premiumManager.putBoolean("ENABLE_DUPLICATE", false);
                // Keeps the copy-options entry visible exactly while at least one of the two copy
                // flags is on.
                refreshCopyOptions();
            }
        });

        // Same order as the duplicate switch: restore first, then attach the listener.
        tripleBillSwitch.setChecked(premiumManager.getBoolean("ENABLE_TRIPLICATE", false));
        tripleBillSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) premiumManager.putBoolean("ENABLE_TRIPLICATE", true);
                else premiumManager.putBoolean("ENABLE_TRIPLICATE", false);
                refreshCopyOptions();
            }
        });

        // Gated on hasPremium and opens ChangeGreetingsActivity; greetingsLayout further down is
        // gated on hasPosAccess and opens ThermalPrinterConfigurationActivity.
        thermalPrinterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPremium) {
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(SettingsActivity.this, ChangeGreetingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Sets the initial visibility of the copy-options view from the flags restored above.
        refreshCopyOptions();

        // last signed-in Google account
        GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(this);
        signedInAccount = lastAccount;
        // Restoring each POS switch below runs its listener whenever the state changes. Because
        // these blocks run only with POS access, the listener's gate passes and the same value is
        // saved again.
        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("DEFAULT_PRINTER_THERMAL")) {
                String enabled = settingsMap.get("DEFAULT_PRINTER_THERMAL");
                // A value counts as on unless it is null, empty or "false". Example: "true" or "1"
                // turns the switch on, while "" or "false" leaves it off.
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) thermalPrinterSwitch.setChecked(true);
                else thermalPrinterSwitch.setChecked(false);
            }
        }

        // Same restore rule for POS_PRINT_COMPANY_LOGO; a missing key leaves the switch in its
        // layout state.
        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("POS_PRINT_COMPANY_LOGO")) {
                String enabled = settingsMap.get("POS_PRINT_COMPANY_LOGO");
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) companyLogoSwitch.setChecked(true);
                else companyLogoSwitch.setChecked(false);
            }
        }

        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("POS_PRINT_GST_DETAILS")) {
                String enabled = settingsMap.get("POS_PRINT_GST_DETAILS");
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) gstDetailsSwitch.setChecked(true);
                else gstDetailsSwitch.setChecked(false);
            }
        }

        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("POS_PRINT_TERMS")) {
                String enabled = settingsMap.get("POS_PRINT_TERMS");
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) termsSwitch.setChecked(true);
                else termsSwitch.setChecked(false);
            }
        }

        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("POS_PRINT_BANK_DETAILS")) {
                String enabled = settingsMap.get("POS_PRINT_BANK_DETAILS");
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) bankDetailsSwitch.setChecked(true);
                else bankDetailsSwitch.setChecked(false);
            }
        }

        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("POS_PRINT_UPI_QR")) {
                String enabled = settingsMap.get("POS_PRINT_UPI_QR");
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) upiQrSwitch.setChecked(true);
                else upiQrSwitch.setChecked(false);
            }
        }

        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("POS_CUT_PAGE")) {
                String enabled = settingsMap.get("POS_CUT_PAGE");
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) cutPageSwitch.setChecked(true);
                else cutPageSwitch.setChecked(false);
            }
        }

        // Same restore rule for POS_ENABLE_KOT.
        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("POS_ENABLE_KOT")) {
                String enabled = settingsMap.get("POS_ENABLE_KOT");
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) kotSwitch.setChecked(true);
                else kotSwitch.setChecked(false);
            }
        }

        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("POS_PRINT_PAYMENT_MODE")) {
                String enabled = settingsMap.get("POS_PRINT_PAYMENT_MODE");
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) paymentModeSwitch.setChecked(true);
                else paymentModeSwitch.setChecked(false);
            }
        }

        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("POS_PRINT_CUSTOMER_DETAILS")) {
                String enabled = settingsMap.get("POS_PRINT_CUSTOMER_DETAILS");
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) customerDetailsSwitch.setChecked(true);
                else customerDetailsSwitch.setChecked(false);
            }
        }

        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("POS_PRINT_DUPLICATE_COPY")) {
                String enabled = settingsMap.get("POS_PRINT_DUPLICATE_COPY");
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) duplicateCopySwitch.setChecked(true);
                else duplicateCopySwitch.setChecked(false);
            }
        }

        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("POS_PRINT_CUSTOMER_TOKEN")) {
                String enabled = settingsMap.get("POS_PRINT_CUSTOMER_TOKEN");
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) customerTokenSwitch.setChecked(true);
                else customerTokenSwitch.setChecked(false);
            }
        }

        // Branding defaults to on: a missing key is saved as "true" and the switch is checked,
        // which also runs its listener and saves "true" again.
        if (hasPosAccess) {
            if (settingsMap != null) {
                if (settingsMap.containsKey("ENABLE_BRANDING")) {
                    String enabled = settingsMap.get("ENABLE_BRANDING");
                    if (enabled != null && !enabled.equals("") && !enabled.equals("false")) brandingSwitch.setChecked(true);
                    else brandingSwitch.setChecked(false);
                } else {
                    prefs.saveSetting("ENABLE_BRANDING", "true");
                    brandingSwitch.setChecked(true);
                }
            }
        }

        if (hasPosAccess) {
            if (settingsMap != null && settingsMap.containsKey("ENABLE_MANUAL_QTY")) {
                String enabled = settingsMap.get("ENABLE_MANUAL_QTY");
                if (enabled != null && !enabled.equals("") && !enabled.equals("false")) manualQtySwitch.setChecked(true);
                else manualQtySwitch.setChecked(false);
            }
        }

        // POS_SHOW_IMAGE also defaults to on when absent, like branding above.
        if (hasPosAccess) {
            if (settingsMap != null) {
                if (settingsMap.containsKey("POS_SHOW_IMAGE")) {
                    String enabled = settingsMap.get("POS_SHOW_IMAGE");
                    if (enabled != null && !enabled.equals("") && !enabled.equals("false")) showImageSwitch.setChecked(true);
                    else showImageSwitch.setChecked(false);
                } else {
                    prefs.saveSetting("POS_SHOW_IMAGE", "true");
                    showImageSwitch.setChecked(true);
                }
            }
        }

        // Loaded only for premium users, so a non-premium user always reaches the else branch of
        // the backup restore below, even if a timestamp is stored.
        if (hasPremium) {
            if (settingsMap != null && settingsMap.containsKey("LAST_DRIVE_BACKUP_TIME")) {
                lastBackupTime = settingsMap.get("LAST_DRIVE_BACKUP_TIME");
            }
        }

        // Only the exact value "false" turns the switch off below; a missing or empty value, with
        // a backup recorded, counts as on.
        if (hasPremium) {
            if (settingsMap != null && settingsMap.containsKey("ENABLE_AUTO_BACKUP")) {
                autoBackupEnabled = settingsMap.get("ENABLE_AUTO_BACKUP");
            }
        }

        // Uses the stricter rule: only the exact string "true" checks the scanner switch.
        if (hasPremium) {
            if (settingsMap != null && settingsMap.containsKey("ENABLE_EXTERNAL_BARCODE_SCANNER")) {
                if (settingsMap.get("ENABLE_EXTERNAL_BARCODE_SCANNER") != null && settingsMap.get("ENABLE_EXTERNAL_BARCODE_SCANNER").equals("true"))
                    barcodeScannerSwitch.setChecked(true);
                else barcodeScannerSwitch.setChecked(false);
            }
        }

        if (hasPremium) {
            if (settingsMap != null && settingsMap.containsKey("ENABLE_CALCULATOR_BILLING")) {
                if (settingsMap.get("ENABLE_CALCULATOR_BILLING") != null && settingsMap.get("ENABLE_CALCULATOR_BILLING").equals("true"))
                    calculatorBillingSwitch.setChecked(true);
                else calculatorBillingSwitch.setChecked(false);
            }
        }

        // When a backup is recorded and auto backup is not turned off, setChecked(true) runs the
        // backup listener. If daysSince reports that the interval has passed, opening this screen
        // starts Drive sign-in straight away.
        if (!lastBackupTime.equals("") && !lastBackupTime.equals("NONE")) {
            if (autoBackupEnabled != null && autoBackupEnabled.equals("false")) {
                backupSwitch.setChecked(false);
                autoBackupLayout.setVisibility(View.GONE);
            } else {
                backupSwitch.setChecked(true);
                autoBackupLayout.setVisibility(View.VISIBLE);
            }
            lastBackupText.setText(lastBackupTime);
            lastBackupLayout.setVisibility(View.VISIBLE);
        } else {
            backupSwitch.setChecked(false);
            autoBackupLayout.setVisibility(View.GONE);
            lastBackupLayout.setVisibility(View.GONE);
        }

        // Gated on hasPosAccess and opens ThermalPrinterConfigurationActivity.
        greetingsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPosAccess) {
                    Toast.makeText(SettingsActivity.this, "You need to purchase Premium to access POS (Point of Sale) Settings.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(SettingsActivity.this, ThermalPrinterConfigurationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SIGN_IN_REQUEST_CODE && resultCode == RESULT_OK) {
            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the sign-in task failed; the catch below
                // unchecks the switch, which runs its listener with b false and stores
                // ENABLE_AUTO_BACKUP "false".
                GoogleSignInAccount account = getAccountTask.getResult(ApiException.class);
                // The scopes given to the credential match the two scopes requested in
                // buildDriveSignInIntent, so the token covers the app-data folder and files this
                // app creates.
                ArrayList SCOPES = new ArrayList();
                SCOPES.add("https://www.googleapis.com/auth/drive.appdata");
                SCOPES.add("https://www.googleapis.com/auth/drive.file");
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, SCOPES);
                credential.setSelectedAccount(account.getAccount());
                // The root URL comes from the billing.drive.url system property when it is set,
                // and from the Drive client's default root URL otherwise.
                driveService = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential).setRootUrl(System.getProperty("billing.drive.url", Drive.DEFAULT_ROOT_URL))
                        .setApplicationName("Billing Buddy")
                        .build();
                driveManager = new DriveBackupManager(this, driveService);
                // The flag is stored before the upload starts, so it stays "true" even if
                // backupToDrive later fails.
                prefs.updateSetting("ENABLE_AUTO_BACKUP", "true");
                // Runs once driveManager exists, so the null check inside backupToDrive passes on
                // this path.
                backupToDrive();
            } catch (ApiException apiException) {
                // Unchecking here undoes the switch change that led to sign-in.
                backupSwitch.setChecked(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow turned on in setupActionBar arrives as android.R.id.home and closes the
        // screen; super still handles the item and provides the return value.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * start the Google sign-in screen with Drive scopes
     */
    private void requestDriveSignIn(boolean noCache) {
        // The result arrives in onActivityResult under SIGN_IN_REQUEST_CODE.
        startActivityForResult(buildDriveSignInIntent().getSignInIntent(), SIGN_IN_REQUEST_CODE);
    }

    // default sign-in options extended with the Drive app-data and file scopes
    private GoogleSignInClient buildDriveSignInIntent() {
        // Starts from the default sign-in options and adds email plus the Drive app-data and file
        // scopes, so the sign-in screen asks for Drive consent when it is needed.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"),
                        new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();
        // Returns the sign-in client; requestDriveSignIn takes its sign-in intent from it.
        return GoogleSignIn.getClient(this, signInOptions);
    }

    /**
     * The success and failure listeners both end by hiding the dialog that showLoadingDialog opens
     * at the start.
     */
    private void backupToDrive() {
        showLoadingDialog();
        if (driveManager != null) {
            // The upload runs asynchronously; the String passed to onSuccess is not used, and only
            // the time of success is recorded.
            driveManager.uploadBackup()
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            Toast.makeText(SettingsActivity.this, "Backup Stored", Toast.LENGTH_SHORT).show();
                            Calendar now = Calendar.getInstance();
                            // Writes the timestamp as day, short month name, year, hours and
                            // minutes. The backup switch listener parses this same pattern through
                            // FormatUtils.daysSince, so both places must change together.
                            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm");
                            String backupTimeStamp = df.format(now.getTime());
                            // Storing the time means the next screen open takes the
                            // recorded-backup branch and shows both the interval row and the
                            // last-backup row.
                            prefs.saveSetting("LAST_DRIVE_BACKUP_TIME", backupTimeStamp);
                            lastBackupText.setText(backupTimeStamp);
                            autoBackupLayout.setVisibility(View.VISIBLE);
                            lastBackupLayout.setVisibility(View.VISIBLE);
                            hideLoadingDialog();
                        }
                    })
                    .addOnFailureListener(this::handleDriveError);
        }
    }

    private void showLoadingDialog() {
        loadingDialog = new ProgressDialog(SettingsActivity.this);
        loadingDialog.setTitle("Loading");
        loadingDialog.setMessage("Wait while loading...");
        // Not cancelable, so the user cannot dismiss it by tapping outside or pressing back; it
        // stays until success or failure calls hideLoadingDialog.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        // Safe to call when no dialog was ever created or when it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * configure action bar
     */
    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        // Shows the up arrow that onOptionsItemSelected handles as android.R.id.home.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setTitle("Setting");
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowTitleEnabled(true);

    }

    /**
     * The dialog is hidden and a message is shown; the switch and stored settings are left as
     * they are.
     */
    private void handleDriveError(Exception e) {
        hideLoadingDialog();
        Toast.makeText(SettingsActivity.this, "Backup failed. Please try again.", Toast.LENGTH_LONG).show();
    }

    /**
     * Pads the root view by the status and navigation bar sizes so content is not drawn under them
     * once edge-to-edge is on.
     */
    private static WindowInsetsCompat applyInsetsPadding(View v, WindowInsetsCompat insets) {
        // 7 = system bar inset types
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        // Returns the insets without consuming them, so child views still receive them.
        return insets;
    }

    /**
     * Public entry point with the same behaviour as applyInsetsPadding, for callers outside this
     * class.
     */
    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        return applyInsetsPadding(v, insets);
    }

    /**
     * Called once during onCreate and after each change to the duplicate or triplicate switch; it
     * reads the flags from PrefManager, not from the switches.
     */
    private void refreshCopyOptions() {
        if (premiumManager.getBoolean("ENABLE_DUPLICATE", false) ||
                premiumManager.getBoolean("ENABLE_TRIPLICATE", false)) {
            copyOptionsView.setVisibility(View.VISIBLE);
        } else {
            copyOptionsView.setVisibility(View.GONE);
        }
    }

    /**
     * Public wrapper that starts the same Drive sign-in flow as the backup switch, passing its
     * argument through; the result is handled in onActivityResult.
     */
    public void startDriveSignIn(boolean noCache) {
        requestDriveSignIn(noCache);
    }
}
