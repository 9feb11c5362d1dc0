/*
 * Shows one party's running balance and a paged list of its transactions, and lets the user open,
 * print, share, duplicate or convert each entry. onCreate loads the party id, printer settings and
 * print flags, and wires the list adapter to a shared `transactions` list. `loadPartyDetails`
 * fills the header, and `loadTransactionPage` appends ledger pages using the `lastLedgerId`
 * cursor. Row taps come back through `rowActionListener`, which routes to editor screens, to
 * `printByType`/`printTransaction`, or to a per-type popup menu. onResume clears the list and
 * cursor and reloads both, so returning from an editor shows fresh data.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyTransactionAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.TransactionActionHandler;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.SelectTransport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ReceiptPrinter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.TypeSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import android.view.MenuInflater;

import androidx.appcompat.widget.PopupMenu;

import androidx.core.view.WindowCompat;

/**
 * Displays the transaction history and balance of a single party.
 */
public class PartyTransactionActivity extends AppCompatActivity {

    /**
     * The same list instance is handed to the adapter in onCreate, so code here mutates it in
     * place and then calls `transactionAdapter.refresh()` instead of giving the adapter a new
     * list. It can end with one placeholder row whose last ledger id is -100.
     */
    List<EachTransaction> transactions;
    LinearLayoutManager layoutManager;
    PartyTransactionAdapter transactionAdapter;
    ActionBar actionBar;
    TextView statusText;
    TextView amountText;
    LinearLayout reminderLayout;
    RecyclerView transactionList;
    ImageView statusIcon;
    ImageView settingsButton;
    ImageView partyMenuButton;
    LinearLayout ledgerLayout;
    EditText searchField;
    private BillingDatabaseHelper database;

    /**
     * Set from the PARTY_ID extra in onCreate. It stays 0 when the extra is absent, and every
     * database lookup in this class keys on it.
     */
    int partyId = 0;
    /**
     * Credit minus debit from the loaded party. A positive or zero value is shown as Receivable
     * and a negative value as Payable, and only the absolute amount is displayed.
     */
    double balance = 0;
    String balanceType = "";
    String partyName = "";
    String companyName = "";
    String partyPhone = "";
    /**
     * Paging cursor: the last ledger id of the most recently fetched page, passed to
     * `getPartyLedgerPage` to get the following page. onResume resets it to 0 together with
     * clearing `transactions`.
     */
    int lastLedgerId = 0;
    Party party = new Party();

    PrintStatusCallback prefs;
    /**
     * Raw DEFAULT_PRINTER_THERMAL setting. `printTransaction` treats null, "" and "false" as PDF
     * printing and any other value as thermal printing, while onCreate builds `thermalPrinter`
     * only when the value is exactly "true".
     */
    String thermalPrinterEnabled = null;
    ReceiptPrinter thermalPrinter;
    PrinterModel billPrinter;
    /**
     * POS_PRINTER_PAGE_SIZE setting. Only the exact text "2 inch (58mm)" selects 32 characters per
     * line for direct thermal printing; anything else, including empty or null, selects 48.
     */
    String posPageSize = "";
    HashMap<String, String> printSettings;

    AllPrintUtility printUtility;
    Company company;
    /**
     * Computed once in onCreate from the subscription expiry days. The dispatch-file menu item
     * also accepts premium access reported by `prefs`, so this flag alone does not decide access.
     */
    boolean isPremium = false;
    /**
     * Becomes true only when `printerReadyListener` is called by `ReceiptPrinter`. Bluetooth
     * printing in `printTransaction` refuses to print while it is false.
     */
    boolean printerReady = false;
    /**
     * Defaults used when the matching POS_PRINT_* key is absent from the settings map. onCreate
     * overwrites each one whose key is present. They are passed only to the thermal share path in
     * `printTransaction`.
     */
    boolean printGstDetails = true, printTerms = false, printBankDetails = false, printUpiQr = false, printCompanyLogo = true;

    /**
     * Appends the next page of this party's ledger to `transactions`. An empty list means a fresh
     * load, so page 0 is asked for; otherwise the page after `lastLedgerId` is fetched. For
     * example, a fresh load returning 20 rows sets the cursor to row 20's ledger id and adds a
     * loader row. Tapping the loader fetches again from that id. If 7 rows come back, the loader
     * is removed, the rows are added and no new loader is added.
     */
    private void loadTransactionPage() {
        List<EachTransaction> transList = new ArrayList<>();
        
        // The size check counts the loader row too, so a list holding only the loader still takes
        // this branch. The cursor decides which page is fetched.
        if (transactions.size() > 0) {
            // Load next page here...
            transList = database.getPartyLedgerPage(partyId, lastLedgerId);
        } else {
            transList = database.getPartyLedgerPage(partyId, 0);
        }

        // The cursor only moves when rows arrive. An empty page leaves it unchanged, so a repeated
        // call asks for the same page again.
        if (transList.size() > 0) {
            try {
                // Any exception while reading the id is printed and ignored, and the cursor keeps
                // its previous value.
                lastLedgerId = transList.get(transList.size() - 1).getLast_ledger_id();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // remove the loader item if it exists
        Iterator<EachTransaction> iterator = transactions.iterator();
        // All rows tagged -100 are removed before the new page is added, so the list has at most
        // one loader row and it sits at the end.
        while (iterator.hasNext()) {
            if (iterator.next().getLast_ledger_id() == -100) {
                iterator.remove();
            }
        }

        // New rows go after the existing ones. The list therefore keeps the order the database
        // returns, page after page.
        transactions.addAll(transList);

        // Add loader here
        if (transList.size() == 20) {
            // Add dummy item to show loader
            EachTransaction tmpTrans = new EachTransaction();
            // A full page of exactly 20 rows is taken as a sign that more may follow, so a tagged
            // placeholder is added for the adapter to show as a loader. A short page ends paging.
            // If the ledger holds exactly 20 rows, one more fetch returns nothing and the loader
            // is not added again.
            tmpTrans.setLast_ledger_id(-100);
            transactions.add(tmpTrans);
        }

        // The adapter is told to redraw after the shared list has been changed. The adapter code
        // decides how filters apply to the new rows.
        transactionAdapter.refresh();
    }

    /**
     * Returns the package of the user's default SMS app, or null when none is set. `sendSms` uses
     * this to decide whether to send at all.
     */
    public static String getDefaultSmsPackage(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    /**
     * Handed to `ReceiptPrinter` in onCreate. Any callback, whatever the type string, marks the
     * thermal printer ready for Bluetooth printing.
     */
    TypeSelectListener printerReadyListener = new TypeSelectListener() {
        @Override
        public void onTypeSelected(String type) {
            printerReady = true;
        }
    };

    /**
     * Checks printer-related permissions in a fixed order and asks for the first one missing, with
     * its own request code from 1 to 5. It returns false right after asking, without waiting for
     * an answer, so the current print attempt is dropped and must be started again once the
     * permission is granted. Below API 31 the legacy BLUETOOTH and BLUETOOTH_ADMIN permissions are
     * checked; from 31 on, BLUETOOTH_CONNECT and BLUETOOTH_SCAN are checked instead.
     */
    private boolean checkPrinterPermissions() {
        if (Build.VERSION.SDK_INT < 31) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, 1);
                return false;
            }
        }

        if (Build.VERSION.SDK_INT < 31) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, 2);
                return false;
            }
        }

        if (Build.VERSION.SDK_INT >= 31) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 3);
                return false;
            }
        }

        if (Build.VERSION.SDK_INT >= 31) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 4);
                return false;
            }
        }

        // Location is requested only when both fine and coarse are denied. Holding either one is
        // enough to pass this step.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 5);
                return false;
            }
        }
        // Reached only when every check that applies to this API level has passed.
        return true;
    }

    /**
     * Handles every row tap reported by the adapter and chooses the action from the id of the
     * tapped view. Card taps open the editor screen for the transaction's type with an edit-id
     * extra whose key differs per type. The CLEAR_TOP flag makes an existing instance of that
     * screen in the back stack come to the top, with the activities above it removed. Types not
     * listed do nothing.
     */
    TransactionActionHandler rowActionListener = new TransactionActionHandler() {
        @Override
        public void onTransactionAction(int position, EachTransaction transaction, View view) {
            // Row clicks are told apart by the id of the clicked view. The loader row reports
            // adapter_header_footer and fetches the next page.
            int menuItemId = view.getId();

            // Checked first, because the loader row is a blank placeholder with no transaction
            // type, and the later branches read that type.
            if (menuItemId == R.id.adapter_header_footer) {
                loadTransactionPage();
            } else if (menuItemId == R.id.adapter_transaction_edit) {
                // Both this branch and the share branch print the transaction. They differ only in
                // the share flag passed to `printByType`.
                printByType(transaction.getTransaction_type(), transaction.getTransaction_number(), transaction.getTransaction_id(), false);
            } else if (menuItemId == R.id.adapter_transaction_share) {
                printByType(transaction.getTransaction_type(), transaction.getTransaction_number(), transaction.getTransaction_id(), true);
            } else if (menuItemId == R.id.adapter_transaction_action) {
                // Populate menu with actions based on transaction type
                showTransactionMenu(view, transaction);
            } else if (menuItemId == R.id.transaction_list_card_view) {
                // The type strings must match the values stored for the ledger exactly, including
                // case and spacing. A type with no matching branch makes the tap do nothing.
                if (transaction.getTransaction_type().equals("Sale")) {
                    Intent intent = new Intent(PartyTransactionActivity.this, AddSaleActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SALE_EDIT_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (transaction.getTransaction_type().equals("Sale Order")) {
                    Intent intent = new Intent(PartyTransactionActivity.this, AddSaleOrderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SALE_ORDER_EDIT_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (transaction.getTransaction_type().equals("Purchase")) {
                    Intent intent = new Intent(PartyTransactionActivity.this, AddPurchaseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("PURCHASE_EDIT_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (transaction.getTransaction_type().equals("Purchase Order")) {
                    Intent intent = new Intent(PartyTransactionActivity.this, AddPurchaseOrderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("PO_EDIT_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (transaction.getTransaction_type().equals("Debit Note")) {
                    Intent intent = new Intent(PartyTransactionActivity.this, PurchaseReturnActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("PURCHASE_RETURN_EDIT_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (transaction.getTransaction_type().equals("Credit Note")) {
                    Intent intent = new Intent(PartyTransactionActivity.this, AddSaleReturnActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SALE_RETURN_EDIT_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (transaction.getTransaction_type().equals("Sale Estimate")) {
                    Intent intent = new Intent(PartyTransactionActivity.this, AddSalesEstimatesActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SALE_ESTIMATE_EDIT_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (transaction.getTransaction_type().equals("Payment In")) {
                    // Payment In and Payment Out open the same screen. Payment Out is told apart
                    // only by the extra MONEYOUT=true flag added in the next branch.
                    Intent intent = new Intent(PartyTransactionActivity.this, MonyInOutActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("MONEY_INOUT_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (transaction.getTransaction_type().equals("Payment Out")) {
                    Intent intent = new Intent(PartyTransactionActivity.this, MonyInOutActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("MONEY_INOUT_ID", transaction.getTransaction_id());
                    intent.putExtra("MONEYOUT", true);
                    startActivity(intent);
                } else if (transaction.getTransaction_type().equals("Expense")) {
                    Intent intent = new Intent(PartyTransactionActivity.this, AddExpenseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXPENSE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (transaction.getTransaction_type().equals("Delivery Challan")) {
                    Intent intent = new Intent(PartyTransactionActivity.this, AddDeliveryChallan.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("DELIVERY_CHALLAN_EDIT_ID", transaction.getTransaction_id());
                    startActivity(intent);
                }
            }
        }
    };

    // Pads the view by the system bar insets
    private static WindowInsetsCompat applySystemBarPadding(View v, WindowInsetsCompat insets) {
        // Only system bar insets are used. Other inset types, such as the on-screen keyboard, do
        // not change the padding.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int left = systemBars.left;
        // The view's existing padding is replaced on all four sides, not added to.
        v.setPadding(left, systemBars.top, systemBars.right, systemBars.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    /**
     * Bottom sheet with one checkbox per transaction type. The boxes are filled from stored filter
     * preferences, and Apply writes every box back before re-running the adapter's filter. Close
     * only dismisses, so any checkbox changes not applied are lost. onCreate resets the filters,
     * so each launch of this screen starts from the default filter state.
     */
    private void showFilterDialog() {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(R.layout.dialog_transaction_filter_layout);

        ImageView closeButton = (ImageView) mBottomSheetDialog.findViewById(R.id.closeButton);
        CheckBox checkSale = (CheckBox) mBottomSheetDialog.findViewById(R.id.checkSale);
        CheckBox checkSaleOrder = (CheckBox) mBottomSheetDialog.findViewById(R.id.checkSaleOrder);
        CheckBox checkCreditNote = (CheckBox) mBottomSheetDialog.findViewById(R.id.checkCreditNote);
        CheckBox checkPurchase = (CheckBox) mBottomSheetDialog.findViewById(R.id.checkPurchase);
        CheckBox checkPurchaseOrder = (CheckBox) mBottomSheetDialog.findViewById(R.id.checkPurchaseOrder);
        CheckBox checkDebitNote = (CheckBox) mBottomSheetDialog.findViewById(R.id.checkDebitNote);
        CheckBox checkMoneyIn = (CheckBox) mBottomSheetDialog.findViewById(R.id.checkMoneyIn);
        CheckBox checkMoneyOut = (CheckBox) mBottomSheetDialog.findViewById(R.id.checkMoneyOut);
        CheckBox checkEstimate = (CheckBox) mBottomSheetDialog.findViewById(R.id.checkEstimate);
        CheckBox checkExpense = (CheckBox) mBottomSheetDialog.findViewById(R.id.checkExpense);
        CheckBox checkDelivery = (CheckBox) mBottomSheetDialog.findViewById(R.id.checkDelivery);

        Button resetButton = (Button) mBottomSheetDialog.findViewById(R.id.resetButton);
        Button applyButton = (Button) mBottomSheetDialog.findViewById(R.id.applyButton);

        // Initialise all
        checkSale.setChecked(prefs.isFilterChecked(DemoData.PREF_FILTER_SALE));
        // Each checkbox pairs with one DemoData key. The same pairing must be kept in the Apply
        // handler below, or a box would show one filter and save another.
        checkSaleOrder.setChecked(prefs.isFilterChecked(DemoData.PREF_FILTER_SALE_ORDER));
        checkCreditNote.setChecked(prefs.isFilterChecked(DemoData.PREF_FILTER_CREDIT_NOTE));
        checkPurchase.setChecked(prefs.isFilterChecked(DemoData.PREF_FILTER_PURCHASE));
        checkPurchaseOrder.setChecked(prefs.isFilterChecked(DemoData.PREF_FILTER_PURCHASE_ORDER));
        checkDebitNote.setChecked(prefs.isFilterChecked(DemoData.PREF_FILTER_DEBIT_NOTE));
        checkMoneyIn.setChecked(prefs.isFilterChecked(DemoData.PREF_FILTER_MONEY_IN));
        checkMoneyOut.setChecked(prefs.isFilterChecked(DemoData.PREF_FILTER_MONEY_OUT));
        checkEstimate.setChecked(prefs.isFilterChecked(DemoData.PREF_FILTER_ESTIMATE));
        checkExpense.setChecked(prefs.isFilterChecked(DemoData.PREF_FILTER_EXPENSE));
        checkDelivery.setChecked(prefs.isFilterChecked(DemoData.PREF_FILTER_DELIVERY_CHALLAN));

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.setFilterChecked(DemoData.PREF_FILTER_SALE, checkSale.isChecked());
                prefs.setFilterChecked(DemoData.PREF_FILTER_SALE_ORDER, checkSaleOrder.isChecked());
                prefs.setFilterChecked(DemoData.PREF_FILTER_CREDIT_NOTE, checkCreditNote.isChecked());
                prefs.setFilterChecked(DemoData.PREF_FILTER_PURCHASE, checkPurchase.isChecked());
                prefs.setFilterChecked(DemoData.PREF_FILTER_PURCHASE_ORDER, checkPurchaseOrder.isChecked());
                prefs.setFilterChecked(DemoData.PREF_FILTER_DEBIT_NOTE, checkDebitNote.isChecked());
                prefs.setFilterChecked(DemoData.PREF_FILTER_MONEY_IN, checkMoneyIn.isChecked());
                prefs.setFilterChecked(DemoData.PREF_FILTER_MONEY_OUT, checkMoneyOut.isChecked());
                prefs.setFilterChecked(DemoData.PREF_FILTER_ESTIMATE, checkEstimate.isChecked());
                prefs.setFilterChecked(DemoData.PREF_FILTER_EXPENSE, checkExpense.isChecked());
                prefs.setFilterChecked(DemoData.PREF_FILTER_DELIVERY_CHALLAN, checkDelivery.isChecked());

                // The empty string is not a search term. It only makes the adapter filter run
                // again, and that filter reads the preferences just saved.
                transactionAdapter.getFilter().filter("");
                mBottomSheetDialog.dismiss();
            }
        });

        // Resets the stored filters and refreshes the list without reading the checkboxes. The
        // dialog closes, so the boxes are never shown in their reset state.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.resetFilters();
                transactionAdapter.getFilter().filter("");
                mBottomSheetDialog.dismiss();
            }
        });

        // Dismisses without saving. The list keeps whatever filters were last applied.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Offers three ways to send the same prepared reminder text to this party. Choosing one does
     * not dismiss the sheet, so the user can send it through more than one channel.
     */
    private void showReminderDialog(String partyMessage, String partyPhone) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(R.layout.dialog_transaction_reminder_layout);

        LinearLayout whatsappLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.whatsappLayout);
        LinearLayout smsLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.smsLayout);
        LinearLayout shareLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.shareLayout);

        // Goes through the wrapper so a failure to start the messaging app is printed and ignored,
        // not raised into the click handler.
        whatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWhatsAppSafely(partyPhone, partyMessage);
            }
        });

        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms(partyPhone, partyMessage);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReminderText(partyMessage);
            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Prints or shares a Sale, either as a PDF or on the configured thermal printer. The thermal
     * setting picks the route. On the PDF route, devices below Android Q first need
     * WRITE_EXTERNAL_STORAGE, and printing happens only if it is granted. On the thermal route a
     * bill printer with an address is needed, and its connection type picks Wi-Fi or Bluetooth.
     * Sharing always produces a file through `PrintSaleOrderThermal` with 58 and 32 as arguments,
     * whatever the page size. Direct printing goes to `thermalPrinter` with 32 or 48 characters
     * per line.
     */
    private void printTransaction(String type, String invoiceNumber, int transactionID, boolean shareFile, String printMode) {
        // Only these three values choose the PDF route. A value such as "yes" takes the thermal
        // route, but `thermalPrinter` was built only for "true", so that case ends in the "Please
        // Configure Billing Printer First." toast.
        if (thermalPrinterEnabled == null || thermalPrinterEnabled.equals("") || thermalPrinterEnabled.equals("false")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                printUtility.PrintSaleInvoice(invoiceNumber, transactionID, shareFile, printMode);
            } else {
                Dexter.withContext(PartyTransactionActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                                token.continuePermissionRequest();
                            }

                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    printUtility.PrintSaleInvoice(invoiceNumber, transactionID, shareFile, printMode);
                                }
                            }
                        }).check();
            }
        } else {
            // All three must hold before the connection type is read. `thermalPrinter` exists only
            // when the setting was "true" at onCreate, and a missing or empty printer address
            // counts as not configured.
            if (thermalPrinter != null &&
                    billPrinter != null && billPrinter.getPrinter_address() != null && !billPrinter.getPrinter_address().isEmpty()) {
                // Only the exact strings "wifi" and "bluetooth" are recognised. Any other
                // connection type falls to the configure-printer toast.
                if (billPrinter.getPrinter_connection_type().equals("wifi")) {
                    // Over Wi-Fi the printer readiness flag and Bluetooth permissions are not
                    // checked. Printing is attempted as soon as a page size branch is chosen.
                    if (posPageSize != null && !posPageSize.equals("")) {
                        // The page size must match this label character for character. "2 inch
                        // (58mm)" gives 32 characters per line, while any other label, and no
                        // label, gives 48 per line.
                        if (posPageSize.equals("2 inch (58mm)")) {
                            if (shareFile) {
                                // THERMAL PRINT FOR 2 INCH PRINTER
                                printUtility.PrintSaleOrderThermal(invoiceNumber, transactionID, shareFile, "SALELIST", 58, 32, printCompanyLogo, printGstDetails, printUpiQr, printTerms, printBankDetails);
                            } else {
                                // Direct print with 32 characters per line for the 58mm setting.
                                thermalPrinter.printInvoice(transactionID, 32);
                            }
                        } else {
                            if (shareFile) {
                                // THERMAL PRINT FOR 2 INCH PRINTER
                                printUtility.PrintSaleOrderThermal(invoiceNumber, transactionID, shareFile, "SALELIST", 58, 32, printCompanyLogo, printGstDetails, printUpiQr, printTerms, printBankDetails);
                            } else {
                                // Direct print with 48 characters per line for every page size
                                // other than the 58mm label.
                                thermalPrinter.printInvoice(transactionID, 48);
                            }
                        }
                    } else {
                        if (shareFile) {
                            // THERMAL PRINT FOR 2 INCH PRINTER
                            printUtility.PrintSaleOrderThermal(invoiceNumber, transactionID, shareFile, "SALELIST", 58, 32, printCompanyLogo, printGstDetails, printUpiQr, printTerms, printBankDetails);
                        } else {
                            thermalPrinter.printInvoice(transactionID, 48);
                        }
                    }
                } else if (billPrinter.getPrinter_connection_type().equals("bluetooth")) {
                    // The && chain stops at the first false test. `checkPrinterPermissions` runs
                    // only when a port is set, and `printerReady` is read only after all
                    // permissions pass. A permission request started here still leads to the toast
                    // below for this attempt.
                    if (billPrinter.getPrinter_port() != null && !billPrinter.getPrinter_port().isEmpty()
                            && checkPrinterPermissions() && printerReady) {
                        if (posPageSize != null && !posPageSize.equals("")) {
                            // Over bluetooth, "2 inch (58mm)" prints 32 characters per line, and
                            // every other page size, including none, prints 48.
                            if (posPageSize.equals("2 inch (58mm)")) {
                                if (shareFile) {
                                    // THERMAL PRINT FOR 2 INCH PRINTER
                                    printUtility.PrintSaleOrderThermal(invoiceNumber, transactionID, shareFile, "SALELIST", 58, 32, printCompanyLogo, printGstDetails, printUpiQr, printTerms, printBankDetails);
                                } else {
                                    thermalPrinter.printInvoice(transactionID, 32);
                                }
                            } else {
                                if (shareFile) {
                                    // THERMAL PRINT FOR 2 INCH PRINTER
                                    printUtility.PrintSaleOrderThermal(invoiceNumber, transactionID, shareFile, "SALELIST", 58, 32, printCompanyLogo, printGstDetails, printUpiQr, printTerms, printBankDetails);
                                } else {
                                    thermalPrinter.printInvoice(transactionID, 48);
                                }
                            }
                        } else {
                            if (shareFile) {
                                // THERMAL PRINT FOR 2 INCH PRINTER
                                printUtility.PrintSaleOrderThermal(invoiceNumber, transactionID, shareFile, "SALELIST", 58, 32, printCompanyLogo, printGstDetails, printUpiQr, printTerms, printBankDetails);
                            } else {
                                thermalPrinter.printInvoice(transactionID, 48);
                            }
                        }
                    } else {
                        // Shown when the port is empty, a permission was missing and has just been
                        // requested, or the printer has not reported ready yet.
                        Toast.makeText(PartyTransactionActivity.this, "Bluetooth Permission is Missing or Bluetooth is not Turn On.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached when the connection type is neither "wifi" nor "bluetooth".
                    Toast.makeText(PartyTransactionActivity.this, "Please Configure Billing Printer First.", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(PartyTransactionActivity.this, "Please Configure Billing Printer First.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Prints or shares a transaction according to its type string. Only Sale goes through
     * `printTransaction`, so only Sale can use the thermal printer; every other listed type uses a
     * dedicated `printUtility` method. A type that matches no branch is ignored. Below Android Q
     * the whole dispatch waits for WRITE_EXTERNAL_STORAGE and does nothing if it is denied.
     */
    private void printByType(String type, String number, int transactionId, boolean shareFile) {
        // From Q on, no storage permission is asked for here. Sale still passes through
        // `printTransaction`, which makes its own API-level check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (type.equals("Sale")) {
                printTransaction("Sale", number, transactionId, shareFile, "TRANSACTION");
            } else if (type.equals("Sale Order")) {
                printUtility.PrintSaleOrder(transactionId, shareFile);
            } else if (type.equals("Credit Note")) {
                printUtility.PrintCreditNote(transactionId, shareFile);
            } else if (type.equals("Purchase Order")) {
                printUtility.PrintPurchaseOrder(transactionId, shareFile);
            } else if (type.equals("Debit Note")) {
                printUtility.PrintDebitNote(transactionId, shareFile);
            } else if (type.equals("Payment In")) {
                printUtility.PrintMoneyInOut(transactionId, false, shareFile, "MONEYIN");
            } else if (type.equals("Payment Out")) {
                printUtility.PrintMoneyInOut(transactionId, true, shareFile, "MONEYOUT");
            } else if (type.equals("Sale Estimate")) {
                printUtility.PrintSaleEstimate(transactionId, shareFile);
            } else if (type.equals("Expense")) {
                printUtility.PrintExpense(transactionId, shareFile);
            } else if (type.equals("Delivery Challan")) {
                printUtility.PrintDeliveryChallan(transactionId, shareFile, false);
            }
        } else {
            // On older devices a Sale is checked for storage permission twice: once here and again
            // inside `printTransaction` on its PDF route.
            Dexter.withContext(PartyTransactionActivity.this)
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                            // The request continues without showing an explanation first.
                            token.continuePermissionRequest();
                        }
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // A partial or full denial ends the attempt silently, with no message
                            // to the user.
                            if (report.areAllPermissionsGranted()) {
                                if (type.equals("Sale")) {
                                    printTransaction("Sale", number, transactionId, shareFile, "TRANSACTION");
                                } else if (type.equals("Sale Order")) {
                                    printUtility.PrintSaleOrder(transactionId, shareFile);
                                } else if (type.equals("Credit Note")) {
                                    printUtility.PrintCreditNote(transactionId, shareFile);
                                } else if (type.equals("Purchase Order")) {
                                    printUtility.PrintPurchaseOrder(transactionId, shareFile);
                                } else if (type.equals("Debit Note")) {
                                    printUtility.PrintDebitNote(transactionId, shareFile);
                                } else if (type.equals("Payment In")) {
                                    printUtility.PrintMoneyInOut(transactionId, false, shareFile, "MONEYIN");
                                } else if (type.equals("Payment Out")) {
                                    printUtility.PrintMoneyInOut(transactionId, true, shareFile, "MONEYOUT");
                                } else if (type.equals("Sale Estimate")) {
                                    printUtility.PrintSaleEstimate(transactionId, shareFile);
                                } else if (type.equals("Expense")) {
                                    printUtility.PrintExpense(transactionId, shareFile);
                                } else if (type.equals("Delivery Challan")) {
                                    printUtility.PrintDeliveryChallan(transactionId, shareFile, false);
                                }
                            }
                        }
                    }).check();
        }
    }

    /**
     * Catches and prints any exception from `sendWhatsAppMessage`, which also catches its own
     * exceptions, so callers never see a failure.
     */
    private void sendWhatsAppSafely(String phoneNumber, String partyMessage) {
        try {
            sendWhatsAppMessage(phoneNumber, partyMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system chooser with the reminder as plain text. The subject line is fixed, and any
     * failure to start the chooser is swallowed.
     */
    private void shareReminderText(String partyMessage) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Send Reminder");
            intent.putExtra(Intent.EXTRA_TEXT, partyMessage);

            startActivity(Intent.createChooser(intent, "Send via"));
        } catch (Exception ignored) {

        }
    }

    /**
     * Opens the default SMS app with the body filled in. Nothing happens when no default SMS app
     * is set or when that app cannot handle the intent.
     */
    private void sendSms(String contactNo, String partyMessage) {
        String defaultSmsPackageName = getDefaultSmsPackage(this);
        // Setting the package further down depends on this value, so the whole send is skipped
        // when the lookup returns null.
        if (defaultSmsPackageName != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // With no number, plain "smsto:" opens the composer without a recipient so the
                // user can pick one. Otherwise the number is added to the URI as it is.
                if (contactNo == null || contactNo.equals("")) {
                    intent.setData(Uri.parse("smsto:"));
                } else {
                    intent.setData(Uri.parse("smsto:" + contactNo));
                }
                intent.putExtra("sms_body", partyMessage);
                // Sends the intent only to the default SMS app, so no app chooser appears.
                intent.setPackage(defaultSmsPackageName);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                //No SMS app available.

            }
        }
    }

    /**
     * Reloads the party and redraws the header: title, Receivable/Payable label, amount, colour
     * dot, and whether the reminder button is enabled. Called from onCreate and from every
     * onResume, so changes made on editor screens show up when the user returns.
     */
    private void loadPartyDetails() {

        // Load party details here...
        party = database.loadParty(partyId);

        // With no party row the screen cannot work, so it shows a toast and closes. `finish()`
        // does not stop the caller, so onCreate goes on to the page load and listener setup.
        if (party == null) {
            // show error message
            Toast.makeText(this, "Unable to get party details.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // For example, credit 500 and debit 200 give 300, shown as Receivable 300 with a green
        // dot. Credit 100 and debit 400 give -300, shown as Payable 300 with a red dot.
        balance = party.getCredit_bal() - party.getDebit_bal();
        if (balance >= 0) {
            balanceType = "Receivable";
        } else {
            balanceType = "Payable";
        }

        partyName = party.getParty_name();
        // A null phone is turned into "", so the call, SMS and messaging paths only need to check
        // for empty text.
        partyPhone = party.getParty_phone() != null ? party.getParty_phone() : "";
        companyName = party.getCompany_name();

        actionBar.setTitle(partyName);
        statusText.setText(balanceType);
        // Only the absolute value is shown. The direction is given by the label and dot, not by a
        // minus sign.
        amountText.setText(FormatUtils.currencyFormat.format(balance >= 0 ? balance : Math.abs(balance)));
        if (balanceType.equals("Receivable")) {
            statusIcon.setImageResource(R.drawable.ic_circle_green);
        } else {
            statusIcon.setImageResource(R.drawable.ic_circle_red);
        }

        // The reminder is enabled only for a strictly positive balance. A zero balance still reads
        // Receivable but cannot send a reminder.
        if (balance > 0){
            reminderLayout.setEnabled(true);
        } else {
            reminderLayout.setEnabled(false);
        }

    }

    /**
     * Builds a popup for one row, using the menu resource that matches its type. A type with no
     * match leaves the menu empty. A single listener handles items from every menu, so item ids
     * must stay unique across these menus. Duplicate actions open the matching editor with a
     * *_DUPLICATE_ID extra. Convert actions first ask the database whether the source was already
     * converted, and show a toast instead of opening the editor when it was.
     */
    private void showTransactionMenu(View view, EachTransaction transaction) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();

        if(transaction.getTransaction_type().equals("Sale")){
            inflater.inflate(R.menu.menu_recycler_sale, popup.getMenu());
        } else if(transaction.getTransaction_type().equals("Sale Order")){
            inflater.inflate(R.menu.menu_recycler_sale_order, popup.getMenu());
        } else if(transaction.getTransaction_type().equals("Purchase")){
            inflater.inflate(R.menu.menu_recycler_purchase, popup.getMenu());
        } else if(transaction.getTransaction_type().equals("Purchase Order")){
            inflater.inflate(R.menu.menu_recycler_purchase_order, popup.getMenu());
        } else if(transaction.getTransaction_type().equals("Debit Note")){
            inflater.inflate(R.menu.menu_debit_note, popup.getMenu());
        } else if(transaction.getTransaction_type().equals("Credit Note")){
            inflater.inflate(R.menu.menu_credit_note, popup.getMenu());
        } else if(transaction.getTransaction_type().equals("Sale Estimate")){
            inflater.inflate(R.menu.menu_recycler_sale_estimate, popup.getMenu());
        } else if(transaction.getTransaction_type().equals("Payment In")){
            inflater.inflate(R.menu.menu_recycler_moneyin, popup.getMenu());
        } else if(transaction.getTransaction_type().equals("Payment Out")){
            inflater.inflate(R.menu.menu_recycler_moneyout, popup.getMenu());
        } else if(transaction.getTransaction_type().equals("Expense")){
            inflater.inflate(R.menu.menu_expense, popup.getMenu());
        } else if(transaction.getTransaction_type().equals("Delivery Challan")){
            inflater.inflate(R.menu.menu_delivery_challan, popup.getMenu());
        }

        // The Sale menu's print-delivery-challan item calls `PrintDeliveryChallan` with no sharing
        // and true as its third argument. `printByType` passes false there for a Delivery Challan
        // row.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each branch starts a screen or shows a toast and then reaches the final `return
                // true`. Only ids not listed fall to `return false`.
                if(item.getItemId() == R.id.menu_recycler_re_create_sale){
                    Intent intent = new Intent(PartyTransactionActivity.this, AddSaleActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SALE_DUPLICATE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                }
                else if(item.getItemId() == R.id.menu_recycler_sale_create_sale_return){
                    Intent intent = new Intent(PartyTransactionActivity.this, AddSaleReturnActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("FROM_SALE", true);
                    intent.putExtra("SALE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                }
                else if (item.getItemId() == R.id.menu_recycler_sale_print_delivery_challan){
                    // Print Delivery Challan Here
                    printUtility.PrintDeliveryChallan(transaction.getTransaction_id(), false, true);
                }
                else if (item.getItemId() == R.id.menu_recycler_sale_dispatch_file){
                    // Access is granted by either the `isPremium` flag from onCreate or premium
                    // access that `prefs` reports as held and still valid. Without either, a toast
                    // is shown and the subscription screen is opened.
                    if(isPremium || (prefs.hasPremiumAccess() && prefs.isPremiumAccessValid())){
                        Intent intent = new Intent(PartyTransactionActivity.this, SelectTransport.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("SALE_ID", transaction.getTransaction_id());
                        startActivity(intent);
                    } else {
                        Toast.makeText(PartyTransactionActivity.this, "You need to purchase Premium to access this feature.", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(PartyTransactionActivity.this, SubscriptionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
                else if(item.getItemId() == R.id.menu_recycler_re_create_sale_order){
                    Intent intent = new Intent(PartyTransactionActivity.this, AddSaleOrderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SALE_ORDER_DUPLICATE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                }
                else if (item.getItemId() == R.id.menu_recycler_sale_order_create_sale){
                    // Checked each time the item is tapped, so a sale order converted on another
                    // screen is caught without reloading this list.
                    if(!database.isSalesOrderInvoiced(transaction.getTransaction_id())){
                        Intent intent = new Intent(PartyTransactionActivity.this, AddSaleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("FROM_SALEORDER", true);
                        intent.putExtra("SALE_ORDER_ID", transaction.getTransaction_id());
                        startActivity(intent);
                    } else {
                        Toast.makeText(PartyTransactionActivity.this, "Sale Order Already Converted into Sale.", Toast.LENGTH_SHORT).show();
                    }
                } else if(item.getItemId() == R.id.menu_recycler_re_create_purchase){
                    Intent intent = new Intent(PartyTransactionActivity.this, AddPurchaseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("PURCHASE_DUPLICATE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                }
                else if(item.getItemId() == R.id.menu_recycler_purchase_add_purchase_return){
                    Intent intent = new Intent(PartyTransactionActivity.this, PurchaseReturnActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("FROM_PURCHASE", true);
                    intent.putExtra("PURCHASE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                }
                else if (item.getItemId() == R.id.menu_recycler_re_create_purchase_order){
                    Intent intent = new Intent(PartyTransactionActivity.this, AddPurchaseOrderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("PURCHASE_ORDER_DUPLICATE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                }
                else if (item.getItemId() == R.id.menu_recycler_purchase_order_create_purchase){
                    if(!database.isPurchaseOrderInvoiced(transaction.getTransaction_id())){
                        Intent intent = new Intent(PartyTransactionActivity.this, AddPurchaseActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("FROM_PURCHASE_ORDER", true);
                        intent.putExtra("PURCHASE_ORDER_ID", transaction.getTransaction_id());
                        startActivity(intent);
                    } else {
                        Toast.makeText(PartyTransactionActivity.this, "Purchase Order Already Converted into Purchase.", Toast.LENGTH_SHORT).show();
                    }
                } else if(item.getItemId() == R.id.menu_recycler_re_create_purchase_return){
                    Intent intent = new Intent(PartyTransactionActivity.this, PurchaseReturnActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("PURCHASE_RETURN_DUPLICATE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if(item.getItemId() == R.id.menu_recycler_re_create_returns){
                    Intent intent = new Intent(PartyTransactionActivity.this, AddSaleReturnActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SALE_RETURN_DUPLICATE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (item.getItemId() == R.id.menu_recycler_re_create_estimates){
                    Intent intent = new Intent(PartyTransactionActivity.this, AddSalesEstimatesActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SALE_ESTIMATE_DUPLICATE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (item.getItemId() == R.id.menu_estimate_create_sale){
                    if(!database.isEstimateConverted(transaction.getTransaction_id())){
                        Intent intent = new Intent(PartyTransactionActivity.this, AddSaleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("FROM_ESTIMATE", true);
                        intent.putExtra("SALE_ESTIMATE_ID", transaction.getTransaction_id());
                        startActivity(intent);
                    } else {
                        Toast.makeText(PartyTransactionActivity.this, "Sale Estimate Already Converted into Sale.", Toast.LENGTH_SHORT).show();
                    }
                }
                else if (item.getItemId() == R.id.menu_recycler_re_create_money_in){
                    Intent intent = new Intent(PartyTransactionActivity.this, MonyInOutActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("MONEY_INOUT_DUPLICATE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (item.getItemId() == R.id.menu_recycler_re_create_money_out){
                    Intent intent = new Intent(PartyTransactionActivity.this, MonyInOutActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("MONEY_INOUT_DUPLICATE_ID", transaction.getTransaction_id());
                    intent.putExtra("MONEYOUT", true);
                    startActivity(intent);
                } else if (item.getItemId() == R.id.menu_recycler_re_create_expense){
                    Intent intent = new Intent(PartyTransactionActivity.this, AddExpenseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXPENSE_DUPLICATE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                } else if (item.getItemId() == R.id.menu_recycler_re_create_delivery_challan){
                    Intent intent = new Intent(PartyTransactionActivity.this, AddDeliveryChallan.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("DELIVERY_CHALLAN_DUPLICATE_ID", transaction.getTransaction_id());
                    startActivity(intent);
                }
                else if (item.getItemId() == R.id.menu_challan_create_sale){
                    if(!database.isSaleLinkedToChallan(transaction.getTransaction_id())){
                        Intent intent = new Intent(PartyTransactionActivity.this, AddSaleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("FROM_DELIVERY", true);
                        intent.putExtra("CHALLAN_ID", transaction.getTransaction_id());
                        startActivity(intent);
                    } else {
                        Toast.makeText(PartyTransactionActivity.this, "Delivery Challan Already Converted into Sale.", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // Returning false reports the item as unhandled to the popup.
                    return false;
                }

                return true;
            }
        });

        popup.show();
    }

    /**
     * Popup for the party itself with two actions. One sends the fixed text "Hi" through the
     * messaging helper; the other opens the dialer with the party's phone. Icons are forced on
     * because popup menus hide them by default.
     */
    private void showPartyMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_party_ledger, popup.getMenu());

        // Force the popup to show item icons
        popup.setForceShowIcon(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // This menu item shares its id name with the layout used in the reminder dialog.
                // Only its numeric value is compared here.
                if (item.getItemId() == R.id.whatsappLayout) {
                    String msg = "Hi";
                    sendWhatsAppSafely(partyPhone, msg);
                    return true;
                }
                else if (item.getItemId() == R.id.menu_party_ledger_call) {
                    // `partyPhone` is set to "" when the party has no phone, so the empty-text
                    // check is what triggers the toast.
                    if(partyPhone != null && !partyPhone.equals("")){
                        dialPhone(partyPhone);
                    }
                    else {
                        Toast.makeText(PartyTransactionActivity.this, "Contact number is not available to make this call. Please provide the contact number.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        popup.show();
    }

    /**
     * Both public helpers only delegate to `applySystemBarPadding`, so they pad a view in exactly
     * the same way.
     */
    public static WindowInsetsCompat handleWindowInsets(View v, WindowInsetsCompat insets) {
        return applySystemBarPadding(v, insets);
    }

    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        return applySystemBarPadding(v, insets);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * call permission is needed.
     */
    private void dialPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * Sends plain text to the app with package com.whatsapp and names the chat in a "jid" extra.
     * An empty or null number shows a toast instead. Any exception, including no such app being
     * installed, is printed and swallowed.
     */
    public void sendWhatsAppMessage(String contactNumber, String textMessage) {
        try {
            if (contactNumber != null && contactNumber.length() > 0) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setPackage("com.whatsapp");
                // "91" is prepended to the stored number as it is, so a number already carrying
                // that prefix gets it twice.
                shareIntent.putExtra("jid", "91" + contactNumber + "@s.whatsapp.net");
                shareIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            } else {
                Toast.makeText(this, "Contact not found in WhatsApp !!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the screen in a fixed order. Views and helpers are created before `loadPartyDetails`
     * writes into them, and the adapter is bound to `transactions` before the first page load.
     * Print flags are parsed last, from the settings map. onResume runs next in the lifecycle,
     * clears the list and reloads it, so the first page is fetched twice on launch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_with_party);

        // Edge-to-edge layout with system bar padding on Android 15+
        if (Build.VERSION.SDK_INT >= 35) {
            // Edge-to-edge drawing is applied only on API 35 and above. Older versions keep the
            // default window fitting.
            Window window = this.getWindow();
            WindowCompat.setDecorFitsSystemWindows(window, false);
            EdgeToEdge.enable(this);
            View main = this.findViewById(R.id.main);
            // `InsetsDispatcher` is constructed with 21 and attached to the root view with id
            // main.
            InsetsDispatcher insetsListener = new InsetsDispatcher(21);
            ViewCompat.setOnApplyWindowInsetsListener(main, insetsListener);
        }

        // The database helper must exist before everything below, since the premium check, print
        // utility, printer and settings reads all use it.
        database = new BillingDatabaseHelper(this);

        prefs = new PrintStatusCallback(this);
        // Any positive number of days left counts as premium. Zero or negative counts as not
        // premium.
        isPremium = database.getSubscriptionExpiryDays() > 0;

        // `printUtility` gets the database and `prefs`, so both must be created before this line.
        printUtility = new AllPrintUtility(this, database, prefs);

        // Clears saved filter choices on every launch, so the list starts unfiltered by earlier
        // sessions of this screen.
        prefs.resetFilters();

        Intent intent = this.getIntent();
        // Without the extra the activity finishes, but the rest of this method still runs with
        // `partyId` 0.
        if (intent.hasExtra("PARTY_ID")) {
            partyId = intent.getIntExtra("PARTY_ID", 0);
        } else {
            // `finish()` only asks for the activity to close. It does not return from onCreate.
            finish();
        }

        // The BILL printer and the two settings are read once here and kept for every later print.
        // A change in settings shows up only after the screen is recreated.
        billPrinter = database.getPrinter("BILL");
        thermalPrinterEnabled = database.getSetting("DEFAULT_PRINTER_THERMAL");
        posPageSize = database.getSetting("POS_PRINTER_PAGE_SIZE");

        // The thermal printer object is built only for the exact value "true", and
        // `printerReadyListener` is passed in so the printer can mark itself ready.
        if (thermalPrinterEnabled != null && thermalPrinterEnabled.equals("true")) {
            thermalPrinter = new ReceiptPrinter(this, this, database, billPrinter, printerReadyListener);
        }

        // Reads company 0 into `company`.
        company = database.getCompany(0);

        // Setup toolbar
        actionBar = this.getSupportActionBar();
        // Assumes the theme supplies an action bar. A null action bar would throw here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // Must be created before the adapter on the next lines, which keeps this same list
        // instance.
        transactions = new ArrayList<>();

        statusText = this.findViewById(R.id.statusText);
        amountText = this.findViewById(R.id.amountText);
        statusIcon = this.findViewById(R.id.statusIcon);
        partyMenuButton = this.findViewById(R.id.menuBtn);
        settingsButton = this.findViewById(R.id.settingsButton);
        reminderLayout = this.findViewById(R.id.reminderLayout);
        ledgerLayout = this.findViewById(R.id.ledgerLayout);
        searchField = this.findViewById(R.id.searchField);

        // The vertical, non-reversed layout shows rows in the order they sit in `transactions`, so
        // new pages appear at the bottom.
        transactionList = (RecyclerView) this.findViewById(R.id.transactionList);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        transactionList.setLayoutManager(layoutManager);
        transactionList.setHasFixedSize(false);

        // specify an adapter
        transactionAdapter = new PartyTransactionAdapter(PartyTransactionActivity.this, transactions, rowActionListener);
        // From here on, every change to `transactions` must be followed by
        // `transactionAdapter.refresh()` for the list to update.
        transactionList.setAdapter(transactionAdapter);

        // The party is loaded before its ledger so the header and title are filled before the rows
        // appear.
        loadPartyDetails();

        // The first page is loaded with the cursor at its starting value of 0, since the list is
        // still empty.
        loadTransactionPage();

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        // The message is built at click time, so it uses the balance and company name from the
        // latest `loadPartyDetails` call.
        reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show reminder dialog here..
                String partyMessage = "Hi,\nIt's a friendly reminder to you for paying " + FormatUtils.currencyFormat.format(balance >= 0 ? balance : Math.abs(balance)) + " to me.\n\nThank you,\n"+ companyName;
                // This listener is attached whatever the balance is. `loadPartyDetails` controls
                // whether the layout is enabled.
                showReminderDialog(partyMessage, partyPhone);
            }
        });

        // The full ledger screen gets the party id and name as extras. Name changes made after the
        // last reload are not passed on.
        ledgerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PartyTransactionActivity.this, PartyLedgerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PARTY_ID", partyId);
                intent.putExtra("PARTY_NAME", partyName);
                startActivity(intent);
            }
        });

        partyMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPartyMenu(v);
            }
        });

        // Each POS_PRINT_* key is parsed the same way. An absent key keeps the field default. A
        // present key that is null, "" or "false" gives false, and any other text, such as "true"
        // or "1", gives true.
        printSettings = database.getSettings();
        if (printSettings != null) {
            if (printSettings.containsKey("POS_PRINT_COMPANY_LOGO")) {
                String printCompanyLogoStr = printSettings.get("POS_PRINT_COMPANY_LOGO");
                // A stored null value counts as false here, unlike a missing key, which keeps the
                // default of true for the logo.
                if (printCompanyLogoStr == null || printCompanyLogoStr.equals("") || printCompanyLogoStr.equals("false")) {
                    printCompanyLogo = false;
                } else {
                    printCompanyLogo = true;
                }
            }

            if (printSettings.containsKey("POS_PRINT_GST_DETAILS")) {
                String printGstDetailsStr = printSettings.get("POS_PRINT_GST_DETAILS");
                if (printGstDetailsStr == null || printGstDetailsStr.equals("") || printGstDetailsStr.equals("false")) {
                    printGstDetails = false;
                } else {
                    printGstDetails = true;
                }
            }

            if (printSettings.containsKey("POS_PRINT_TERMS")) {
                String printTermsStr = printSettings.get("POS_PRINT_TERMS");
                if (printTermsStr == null || printTermsStr.equals("") || printTermsStr.equals("false")) {
                    printTerms = false;
                } else {
                    printTerms = true;
                }
            }

            if (printSettings.containsKey("POS_PRINT_BANK_DETAILS")) {
                String printBankDetailsStr = printSettings.get("POS_PRINT_BANK_DETAILS");
                if (printBankDetailsStr == null || printBankDetailsStr.equals("") || printBankDetailsStr.equals("false")) {
                    printBankDetails = false;
                } else {
                    printBankDetails = true;
                }
            }

            if (printSettings.containsKey("POS_PRINT_UPI_QR")) {
                String printUpiQrStr = printSettings.get("POS_PRINT_UPI_QR");
                if (printUpiQrStr == null || printUpiQrStr.equals("") || printUpiQrStr.equals("false")) {
                    printUpiQr = false;
                } else {
                    printUpiQr = true;
                }
            }
        }
    }

    /**
     * Adds the filter action to the toolbar. The id menu_party_ledger_filter must exist in this
     * menu resource for `onOptionsItemSelected` to open the filter sheet.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up arrow closes the screen and the filter item opens the filter sheet. Every item,
     * handled or not, is still passed to the superclass, and its return value is what this method
     * returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_party_ledger_filter) {
            showFilterDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and after returning from any editor or print screen. Resetting the
     * cursor and clearing the list before reloading makes the list show the first page again with
     * current data, not pages appended to stale rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refresh data on resume
        lastLedgerId = 0;
        // Clearing the list also drops the loader row, so `loadTransactionPage` sees an empty list
        // and fetches from the start.
        transactions.clear();
        loadPartyDetails();
        loadTransactionPage();
    }
}
