/*
 * Runs the screen for creating, editing, duplicating or prefilling a sale return, and writes it
 * through BillingDatabaseHelper. onCreate reads the intent extras to pick a mode, binds the views
 * and loads the lookup lists. It then fills the form with fillFromSale, fillFromDuplicateSale,
 * fillForEdit or initDefaults. Line items live in the shared items list shown by SalesBillAdapter;
 * the item editor dialog and barcode scan results change that list, and recalculateTotals rebuilds
 * the total, received and balance fields from it. On save, validateForm runs first, then
 * saveNewReturn or saveEditedReturn turns the items into SaleProductDetails rows under one
 * SaleBill and hands them to the database helper.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;







import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesBillAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.BillItemActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.GstSpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankSpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyAutoCompleteAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.UnitAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.barcodescan.HalfScannerActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gst;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DecimalInputFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


/**
 * The activity is itself the item-selected listener that onCreate registers on the place-of-supply
 * field. Its handler at the bottom of the class acts only when the parent view's id is the party
 * field.
 */
public class AddSaleReturnActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    // views
    RelativeLayout headerLayout;
    /**
     * Return number. validateForm rejects any text that does not parse as an int, and both save
     * methods parse it again with Integer.parseInt. initDefaults fills it with the next number
     * from the database, and fillForEdit fills it with the stored number.
     */
    EditText invoiceNoEdit;
    TextView returnDateText;
    /**
     * fillFromSale copies the source sale's invoice number into this field. The save methods store
     * it as the return invoice number, and it must be non-empty for the primary button to save
     * without the warning dialog.
     */
    EditText returnInvoiceNoEdit;
    /**
     * Holds a day-month-year text joined with '-'. It is written by the picker in
     * StartdatePicker2, and StartdatePicker2 also parses it back when the picker opens.
     * fillFromSale puts the source sale's invoice date here.
     */
    TextView dueDateText;
    /**
     * When checked, the received amount is forced to equal the total and the balance reads "0".
     * recalculateTotals keeps that pairing each time the total changes.
     */
    CheckBox paidInFullCheck;
    EditText paymentRefNo;
    /**
     * Amount received against the return. validateForm rejects it if it is larger than the total,
     * and the save methods store it as the paid amount only when it is above zero.
     */
    EditText receivedAmountEdit;
    EditText notesEdit;
    AutoCompleteTextView partyAuto;
    AutoCompleteTextView placeOfSupplyAuto;
    /**
     * Spinner positions line up with the cashBanks list. Both save methods read cashBanks at the
     * selected position to get the payment mode id, and fillForEdit selects the position whose id
     * matches the stored mode.
     */
    Spinner paymentModeSpinner;
    EditText totalAmountEdit;
    /**
     * Shows total minus received, formatted to two decimals. The received-amount watcher, the
     * paid-in-full checkbox, recalculateTotals and the fill methods all write it.
     */
    TextView balanceText;
    /**
     * Made visible by fillForEdit for an existing return. It is hidden again once EDIT is pressed
     * and editing is allowed.
     */
    RelativeLayout editActionsLayout;
    Button primaryButton;
    Button secondaryButton;
    Button addItemButton;
    Button scanBarcodeButton;
    RecyclerView itemsRecycler;
    LinearLayout paymentRefLayout;

    // data
    List<SalesBillItem> items;
    /**
     * Product list behind the item editor's product spinner. Product i sits at spinner position i
     * + 1, because position 0 holds the "Select Product" label.
     */
    List<Product> products;
    /**
     * Unit list. Index 0 is a local "None" unit with id -1, added by loadLookups before the
     * database units. The item editor copies this list and narrows the copy per product.
     */
    List<Units> units;
    /**
     * GST rates. Positions match the tax spinner in the item editor, so each calculation reads
     * gstList at the spinner's selected position for its IGST percentage.
     */
    List<Gst> gstList;
    List<CashBankModel> cashBanks;
    /**
     * Party list shared with partyAdapter. Index 0 is a placeholder with id -1 and an empty name;
     * choosing it opens the add-party screen. loadParties clears and refills this same list object
     * rather than replacing it.
     */
    ArrayList<Party> parties;
    /**
     * Items that were already stored (sale_detail_id above zero) and were then removed through a
     * row's delete icon. saveEditedReturn passes them to updateSaleReturn so the stored rows can
     * be dealt with.
     */
    List<SalesBillItem> deletedItems;

    // adapters
    SalesBillAdapter itemAdapter;
    PartyAutoCompleteAdapter partyAdapter;

    // misc
    FinancialYear financialYear;
    private BillingDatabaseHelper db;
    LinearLayoutManager layoutManager;
    /**
     * True only when the SALE_RETURN_EDIT_ID extra is present. Together with a positive
     * saleReturnId it sends a save through saveEditedReturn instead of saveNewReturn.
     */
    boolean isEditMode = false;
    int saleReturnId = 0;
    /**
     * Id of the party that will be saved on the return. It is -100 when the typed party name
     * matches no loaded party. It is set by the party click handler, the party text watcher, the
     * fill methods and selectPartyById.
     */
    int partyId = -100;
    /**
     * Id of the last party picked from a list. A value of -1 means the placeholder row was picked,
     * which opens AddPartyActivity; only values above zero copy the party's state into the
     * place-of-supply field.
     */
    int selectedPartyId;
    /**
     * Return number as loaded in edit mode. saveEditedReturn sends it as the old invoice number
     * next to the number currently in the field, so the database helper receives both values.
     */
    int oldInvoiceNo = 0;
    /**
     * Set only by fillForEdit from the return's cheque status. When false, EDIT shows an info
     * dialog and DELETE shows a cheque warning instead of acting.
     */
    boolean canEdit = false;
    /**
     * Request code that onActivityResult matches to recognise results coming back from the scanner
     * activity.
     */
    private static final int REQUEST_SCAN_BARCODE = 9631;
    String stateNames[];

    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera permission
     * answer.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1369;
    /**
     * Written by launchScanner only when it has to ask for the camera permission. It is read back
     * once the permission is granted.
     */
    private Class<?> pendingScannerClass; // track which scanner was requested

    /**
     * Set when the intent carries both FROM_SALE and SALE_ID. In that case onCreate prefills the
     * return from that sale.
     */
    boolean fromSale = false;
    int saleId = 0;
    /**
     * Id of an existing sale return to copy into a new one. Used only when neither the edit extra
     * nor the from-sale extras are present.
     */
    int duplicateSaleId = 0;

    /**
     * Receives clicks from rows of SalesBillAdapter along with the row's item, and dispatches on
     * the id of the clicked view.
     */
    BillItemActionListener itemActionListener =
            new BillItemActionListener() {
                @Override
                public void onBillItemAction(int position, SalesBillItem item, View view) {

                    switch (view.getId()) {
                        // A blank item is appended to the list before the editor opens. The
                        // editor's remove and close buttons take it out again if it still has
                        // product id 0.
                        case R.id.add_new_row_btn:
                            // Add an empty item row
                            SalesBillItem newItem = new SalesBillItem();
                            items.add(newItem);
                            // Open editor for the new empty item
                            showItemEditor(newItem);
                            break;

                        case R.id.d_icon:
                            // A stored item is also recorded in deletedItems so an edited return
                            // can drop it from the database; an unsaved item is just removed from
                            // the list.
                            if (item.getSale_detail_id() > 0) {
                                deletedItems.add(item);
                                items.remove(item);
                            } else {
                                items.remove(item);
                            }
                            // Totals are rebuilt before the size check, so the check sees the list
                            // including any placeholder row that recalculateTotals appends.
                            recalculateTotals();
                            if (items.size() > 0) {
                                addItemButton.setVisibility(View.GONE);
                                scanBarcodeButton.setVisibility(View.GONE);
                            } else {
                                addItemButton.setVisibility(View.VISIBLE);
                                scanBarcodeButton.setVisibility(View.VISIBLE);
                            }
                            itemAdapter.notifyDataSetChanged();
                            break;

                        case R.id.barcode_icon:
                            // Opens the editor on the existing item itself, so saving there
                            // changes that list entry in place.
                            showItemEditor(item);
                            break;

                        case R.id.scan_qr_btn:
                            launchScanner(HalfScannerActivity.class);
                            break;
                    }
                }
            };

    /**
     * Enables or disables the view and then, depth first, every descendant when it is a ViewGroup.
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                setEnabledRecursive(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Inset listener installed in onCreate. It delegates to applyInsetPadding.
     */
    public static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        return applyInsetPadding(v, insets);
    }

    /**
     * Same behaviour as applyInsets; both methods delegate to applyInsetPadding.
     */
    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        return applyInsetPadding(v, insets);
    }

    /**
     * Order matters here: views and lists are set up first, then lookups are loaded, then one fill
     * method runs, and only then are the listeners on the form fields attached. Text set during
     * the fill therefore does not reach the received-amount or party watchers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sale_return_page);
        // Edge-to-edge drawing and inset padding are applied only on Android 15
        // (VANILLA_ICE_CREAM) and later. Older versions keep the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), AddSaleReturnActivity::applyInsets);
        }

        setupActionBar();

        db = new BillingDatabaseHelper(this);
        // Loaded once here and used later by validateForm's date check.
        financialYear = db.getCurrentFinancialYear();
        stateNames = getResources().getStringArray(R.array.state_names);

        // extras
        Intent intent = getIntent();

        // The extras are checked in a fixed priority: the edit id wins over the from-sale pair,
        // which wins over the duplicate id. At most one mode is set.
        if (intent.hasExtra("SALE_RETURN_EDIT_ID")) {
            isEditMode = true;
            saleReturnId = intent.getIntExtra("SALE_RETURN_EDIT_ID", 0);
        } else if (intent.hasExtra("FROM_SALE") && intent.hasExtra("SALE_ID")) {
            fromSale = true;
            saleId = intent.getIntExtra("SALE_ID", 0);
        } else if (intent.hasExtra("SALE_RETURN_DUPLICATE_ID")) {
            duplicateSaleId = intent.getIntExtra("SALE_RETURN_DUPLICATE_ID", 0);
        }

        // init collections
        cashBanks = new ArrayList<>();
        parties = new ArrayList<>();
        items = new ArrayList<>();
        deletedItems = new ArrayList<>();
        products = new ArrayList<>();
        units = new ArrayList<>();
        gstList = new ArrayList<>();

        // views
        headerLayout = findViewById(R.id.content_header_layout);
        editActionsLayout = findViewById(R.id.action_buttons_layout);
        invoiceNoEdit = findViewById(R.id.return_no_edit);
        returnInvoiceNoEdit = findViewById(R.id.retrun_invoice_no);
        returnDateText = findViewById(R.id.return_date_text);
        dueDateText = findViewById(R.id.due_date_text);
        notesEdit = findViewById(R.id.invoice_notes);
        totalAmountEdit = findViewById(R.id.total_amount);
        receivedAmountEdit = findViewById(R.id.my_share);
        paidInFullCheck = findViewById(R.id.chk_paid_in_full);
        balanceText = findViewById(R.id.balance_text);
        paymentRefLayout = findViewById(R.id.layout_payment_ref);
        paymentRefNo = findViewById(R.id.invoice_ref_no);
        partyAuto = findViewById(R.id.party_auto);
        paymentModeSpinner = findViewById(R.id.payment_modes);
        placeOfSupplyAuto = findViewById(R.id.place_of_supply_auto);
        primaryButton = findViewById(R.id.btn_positive);
        secondaryButton = findViewById(R.id.btn_negative);
        itemsRecycler = findViewById(R.id.item_list_recycler);

        // init
        placeOfSupplyAuto.setOnItemSelectedListener(this);
        // The place-of-supply suggestions are the state_names string array, the same resource
        // already read into stateNames.
        ArrayAdapter<String> placeOfSupplyAdapter = new ArrayAdapter(this, R.layout.spinner_state_item, getResources().getStringArray(R.array.state_names));
        placeOfSupplyAdapter.setDropDownViewResource(R.layout.spinner_state_dropdown);
        placeOfSupplyAuto.setAdapter(placeOfSupplyAdapter);

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        itemsRecycler.setLayoutManager(layoutManager);
        itemsRecycler.setHasFixedSize(false);

        // The adapter receives the items list and the row listener; every later change to items is
        // followed by notifyDataSetChanged to refresh the rows.
        itemAdapter = new SalesBillAdapter(this, items, itemActionListener);
        itemsRecycler.setAdapter(itemAdapter);

        scanBarcodeButton = findViewById(R.id.scan_barcode_button);
        addItemButton = findViewById(R.id.add_item_button);
        // Same action as the row's add button: append a blank item and open the editor on it.
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add an empty item row
                SalesBillItem newItem = new SalesBillItem();
                items.add(newItem);
                showItemEditor(newItem);
            }
        });
        scanBarcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the camera permission first if needed; scanned items come back through
                // onActivityResult.
                launchScanner(HalfScannerActivity.class);
            }
        });

        // The adapter wraps the parties list, which loadLookups fills right after, so the party
        // suggestions show what loadParties loaded.
        partyAdapter = new PartyAutoCompleteAdapter(this, R.layout.spinner_state_item, parties);
        partyAdapter.setDropDownViewResource(R.layout.spinner_state_dropdown);
        partyAuto.setAdapter(partyAdapter);

        // Must run before the fill methods below, because they search parties and cashBanks to
        // restore the party name and payment mode.
        loadLookups();

        // Every mode except edit calls initDefaults for a fresh return number and today's date.
        // Edit mode skips it so the stored number and date are kept.
        if (fromSale && saleId > 0) {
            initDefaults();
            fillFromSale();
        } else if (duplicateSaleId > 0) {
            initDefaults();
            fillFromDuplicateSale();
        } else if (isEditMode && saleReturnId > 0) {
            fillForEdit();
        } else {
            initDefaults();
        }

        // listeners
        returnDateText.setOnClickListener(v -> {
            // The current text is passed along so the picker opens on the date already shown; an
            // empty field opens it on today.
            String text = BillingHelpers.textViewLength(returnDateText) > 0 ? returnDateText.getText().toString() : "";
            showReturnDatePicker(text);
        });

        dueDateText.setOnClickListener(this::StartdatePicker2);

        // The button label doubles as state. In edit mode it reads "EDIT" until pressed; after
        // that, and in every other mode, a press validates the form and then saves.
        primaryButton.setOnClickListener(v -> {

            if (primaryButton.getText().equals("EDIT")) {
                // Pressing EDIT with editing allowed only relabels the buttons to SAVE and CANCEL
                // and hides the action layout. The next press goes through validation.
                if (!canEdit) {
                    showInfoDialog();
                } else {
                    editActionsLayout.setVisibility(View.GONE);
                    primaryButton.setText("SAVE");
                    secondaryButton.setText("CANCEL");
                }
            } else if (validateForm()) {
                // With a due date and a positive length for the return invoice number field,
                // the return saves straight away. Otherwise the user must confirm in a warning
                // dialog first.
                if (dueDateText.getText().toString().trim().length() > 0 && BillingHelpers.editTextLength(returnInvoiceNoEdit) > 0) {
                    if (isEditMode && saleReturnId > 0) {
                        if (saveEditedReturn()) {
                            // With FLAG_ACTIVITY_CLEAR_TOP, an existing list screen in the task is
                            // brought forward and the activities above it are closed. This
                            // activity does not call finish itself on this path.
                            Intent intent1 = new Intent(AddSaleReturnActivity.this, ViewSaleReturnList.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                        } else {
                            Toast.makeText(this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (saveNewReturn()) {
                            Intent intent1 = new Intent(AddSaleReturnActivity.this, ViewSaleReturnList.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                        } else {
                            Toast.makeText(this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Reached when the due date or the return invoice number is empty. The same
                    // save-and-navigate steps run only if the user confirms.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AddSaleReturnActivity.this);
                    String title = getString(R.string.warning_title);
                    builder.setTitle(title);
                    builder.setMessage(getString(R.string.sale_returns_warning_message));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.yes_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same branch as the direct path: an edit with a positive id updates
                            // the stored return, anything else inserts a new one.
                            if (isEditMode && saleReturnId > 0) {
                                if (saveEditedReturn()) {
                                    Intent intent = new Intent(AddSaleReturnActivity.this, ViewSaleReturnList.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(AddSaleReturnActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            } else {
                                if (saveNewReturn()) {
                                    Intent intent = new Intent(AddSaleReturnActivity.this, ViewSaleReturnList.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(AddSaleReturnActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                    // Only the negative label is upper-cased; cancelling leaves the form as it
                    // was, ready to be edited and saved again.
                    builder.setNegativeButton(getString(R.string.no_btn).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        secondaryButton.setOnClickListener(v -> {
            // "DELETE" appears only after fillForEdit. Any other label, such as CANCEL, closes the
            // screen without saving.
            if (secondaryButton.getText().equals("DELETE")) {
                // When canEdit is false the delete is blocked and only the cheque warning is
                // shown.
                if (!canEdit) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AddSaleReturnActivity.this);
                    String title = getString(R.string.sale_return_cheque_title);
                    builder.setTitle(title);
                    builder.setMessage(getString(R.string.sale_return_cheque_warning));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AddSaleReturnActivity.this);
                    String title = getString(R.string.delete_sale_return_title);
                    builder.setTitle(title);
                    builder.setMessage(getString(R.string.delete_sale_return_message));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The screen closes only if deleteSaleReturn reports success. On
                            // failure the dialog stays open and nothing else happens.
                            if (db.deleteSaleReturn(saleReturnId)) {
                                AddSaleReturnActivity.this.finish();
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            } else {
                AddSaleReturnActivity.this.finish();
            }
        });

        // Keeps the balance in step with the received amount. With a total of 500.00 and 200 typed
        // as received, the balance shows 300.00.
        receivedAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (BillingHelpers.editTextLength(receivedAmountEdit) > 0) {
                    double total_amount = 0.0;
                    if (BillingHelpers.editTextLength(totalAmountEdit) > 0) {
                        total_amount = BillingHelpers.parseTextDouble(totalAmountEdit);
                    }
                    double my_share = 0.0;
                    if (BillingHelpers.editTextLength(receivedAmountEdit) > 0) {
                        my_share = BillingHelpers.parseTextDouble(receivedAmountEdit);
                    }
                    double balance = 0;
                    // With a total of zero or less the balance is left as it was. An empty
                    // received field copies the total's text into the balance unchanged.
                    if (total_amount > 0) {
                        balance = total_amount - my_share;
                        balanceText.setText(String.format("%.2f", balance));
                    }
                } else {
                    balanceText.setText(totalAmountEdit.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checking the box copies the total into the received field, which fires the
        // received-amount watcher; "0" then overwrites whatever that watcher wrote. Both fields
        // stay disabled until the box is unchecked, which clears them.
        paidInFullCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    receivedAmountEdit.setText(totalAmountEdit.getText().toString());
                    balanceText.setText("0");
                    receivedAmountEdit.setEnabled(false);
                    balanceText.setEnabled(false);
                } else {
                    receivedAmountEdit.setEnabled(true);
                    balanceText.setEnabled(true);
                    balanceText.setText("");
                    receivedAmountEdit.setText("");
                }
            }
        });

        // Reads the party at the clicked position in parties. Id -1 is the placeholder row and
        // launches the add-party screen; real ids also fill the place of supply with that party's
        // state.
        partyAuto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPartyId = parties.get(position).getParty_id();

                if (selectedPartyId == -1) {
                    openAddParty();
                }
                if (selectedPartyId > 0) {
                    partyId = parties.get(position).getParty_id();
                    placeOfSupplyAuto.setText(parties.get(position).getParty_state(), false);
                }
            }
        });
        // Matches the typed text against party names, trimmed and ignoring case. Each non-matching
        // entry before a match resets partyId to -100 and clears the place of supply. For a list
        // holding the placeholder and then "Alpha", typing "alpha" resets on the placeholder and
        // then sets the id at "Alpha". Empty or blank text changes nothing, so the previous
        // partyId stays.
        partyAuto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (partyAuto.getText().toString().trim().length() > 0) {
                    for (Party p : parties) {
                        if (p.getParty_name().toLowerCase().equals(partyAuto.getText().toString().trim().toLowerCase())) {
                            partyId = p.getParty_id();
                            placeOfSupplyAuto.setText(p.getParty_state(), false);
                            // stop at the matching party so later entries do not reset it
                            break;
                        } else {
                            partyId = -100;
                            placeOfSupplyAuto.setText("", false);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Fills every lookup list once from the database and sets up the payment-mode spinner.
     * Products are requested with argument 0, and the "None" unit is put ahead of the stored units
     * so it sits at index 0.
     */
    private void loadLookups() {
        loadParties(0);
        products.addAll(db.getProducts(0));
        gstList.addAll(db.getAllGst());
        Units noneUnit = new Units();
        noneUnit.setUnit_id(-1);
        noneUnit.setUnit_name("None");
        units.add(noneUnit);
        units.addAll(db.loadUnits());
        cashBanks.addAll(db.listCashBanks(false));

        // The adapter wraps cashBanks, so spinner positions match that list; the save methods rely
        // on that match.
        var accountAdapter = new CashBankSpinnerAdapter(this, android.R.layout.simple_spinner_item, cashBanks);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentModeSpinner.setAdapter(accountAdapter);
        paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                var account = accountAdapter.getItem(position);
                // The payment reference row is shown for every account whose name is not exactly
                // "Cash" (case-sensitive) and hidden for "Cash".
                if (!account.getCash_bank_name().equals("Cash")) {
                    paymentRefLayout.setVisibility(View.VISIBLE);
                    paymentRefNo.setVisibility(View.VISIBLE);
                } else {
                    paymentRefLayout.setVisibility(View.GONE);
                    paymentRefNo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Copies an existing return into a new one. The return invoice number, due date, total, notes,
     * party, state and items come from the stored return. Received is reset to 0.00, the balance
     * equals the total, and the payment reference is cleared. The return number and date come from
     * initDefaults, which runs just before, and the payment-mode spinner is left on its default
     * position.
     */
    private void fillFromDuplicateSale() {
        var sale = db.loadSaleReturnBill(duplicateSaleId);
        if (sale != null) {
            returnInvoiceNoEdit.setText("" + sale.getReturn_invoice_no());
            dueDateText.setText(sale.getDue_date());
            totalAmountEdit.setText(String.format("%.2f", sale.getTotal_amount()));
            receivedAmountEdit.setText(String.format("%.2f", 0.0));
            notesEdit.setText(sale.getInvoice_notes());

            balanceText.setText(String.format("%.2f", sale.getTotal_amount() - 0));

            // Only a party still present in the loaded list is restored. Otherwise the party field
            // stays empty and partyId keeps -100.
            if (parties.size() > 0) {
                for (int i = 0; i < parties.size(); i++) {
                    if (parties.get(i).getParty_id() == sale.getParty_id()) {
                        partyId = sale.getParty_id();
                        partyAuto.setText(parties.get(i).getParty_name(), false);
                        break;
                    }
                }
            }

            paymentRefNo.setText("");

            placeOfSupplyAuto.setText(sale.getState(), false);
            items.addAll(sale.getSalesBillItems());
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The button labels switch to EDIT and DELETE before loading, so they change even when no
     * stored return is found. canEdit is decided at the end from the return's cheque status.
     */
    private void fillForEdit() {
        primaryButton.setText("EDIT");
        secondaryButton.setText("DELETE");
        var sale = db.loadSaleReturnBill(saleReturnId);
        if (sale != null) {
            invoiceNoEdit.setText(sale.getInvoice_no() + "");
            returnDateText.setText(sale.getInvoice_date());
            oldInvoiceNo = sale.getInvoice_no();
            returnInvoiceNoEdit.setText("" + sale.getReturn_invoice_no());
            dueDateText.setText(sale.getDue_date());
            totalAmountEdit.setText(String.format("%.2f", sale.getTotal_amount()));
            receivedAmountEdit.setText(String.format("%.2f", sale.getPaid_amount()));
            notesEdit.setText(sale.getInvoice_notes());

            // Paid in full is detected by exact equality of the two doubles. Checking the box
            // fires its listener, which copies the total into received and sets the balance to
            // "0".
            if (sale.getPaid_amount() == sale.getTotal_amount()) {
                paidInFullCheck.setChecked(true);
            } else {
                balanceText.setText(String.format("%.2f", sale.getTotal_amount() - sale.getPaid_amount()));
            }

            if (parties.size() > 0) {
                for (int i = 0; i < parties.size(); i++) {
                    if (parties.get(i).getParty_id() == sale.getParty_id()) {
                        partyId = sale.getParty_id();
                        partyAuto.setText(parties.get(i).getParty_name(), false);
                        break;
                    }
                }
            }

            paymentRefNo.setText(sale.getPayment_ref_no() != null ? sale.getPayment_ref_no() : "");

            // Set payment mode spinner selection
            if (cashBanks.size() > 0) {
                for (int i = 0; i < cashBanks.size(); i++) {
                    if (cashBanks.get(i).getCash_bank_id() == sale.getPayment_mode()) {
                        paymentModeSpinner.setSelection(i);
                        break;
                    }
                }
            }

            placeOfSupplyAuto.setText(sale.getState(), false);
            items.addAll(sale.getSalesBillItems());
            itemAdapter.notifyDataSetChanged();
        }
        editActionsLayout.setVisibility(View.VISIBLE);
        // canEdit is false only when the cheque status check returns 404; any other value allows
        // editing and deleting.
        if (db.getSaleReturnChequeStatus(saleReturnId) == 404) {
            canEdit = false;
        } else {
            canEdit = true;
        }
    }

    /**
     * Prefills a return from the original sale. The sale's invoice number goes into the return
     * invoice number field and its invoice date into the due date field. Received starts at 0.00,
     * so the balance equals the sale total.
     */
    private void fillFromSale() {
        var sale = db.getSaleBill(saleId);
        if (sale != null) {
            returnInvoiceNoEdit.setText("" + sale.getInvoice_no());
            dueDateText.setText(sale.getInvoice_date());
            totalAmountEdit.setText(String.format("%.2f", sale.getTotal_amount()));
            receivedAmountEdit.setText(String.format("%.2f", 0.0));
            balanceText.setText(String.format("%.2f", sale.getTotal_amount() - 0));
            notesEdit.setText(sale.getInvoice_notes());

            if (parties.size() > 0) {
                for (int i = 0; i < parties.size(); i++) {
                    if (parties.get(i).getParty_id() == sale.getParty_id()) {
                        partyId = sale.getParty_id();
                        partyAuto.setText(parties.get(i).getParty_name(), false);
                        break;
                    }
                }
            }
            paymentRefNo.setText("");

            placeOfSupplyAuto.setText(sale.getState(), false);
            items.addAll(sale.getSalesBillItems());
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the next return number from the database and today's date as dd-MM-yyyy, which is the
     * layout both date pickers split on '-'. Day 5 of month 3 becomes "05-03-" followed by the
     * year.
     */
    private void initDefaults() {
        Date currentDate = Calendar.getInstance().getTime();
        String formattedDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(currentDate);

        invoiceNoEdit.setText(db.getNextSalesReturnNo() + "");
        returnDateText.setText(formattedDate);
    }

    /**
     * Shows the up arrow and the "Sale Return" title; the up press is handled in
     * onOptionsItemSelected by finishing the activity.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Sale Return");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Pads the view by the system-bar insets on all four sides. It returns the insets without
     * consuming them, so child views still receive them.
     */
    private static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /**
     * Rebuilds parties in place so partyAdapter keeps its list: first the placeholder with id -1
     * and an empty name, then the company's parties. It then selects partyIdValue; 0 selects
     * nothing.
     */
    private void loadParties(int partyIdValue) {
        parties.clear();
        Party nonePlace = new Party();
        nonePlace.setParty_id(-1);
        nonePlace.setParty_type("NONE");
        nonePlace.setParty_name("");
        parties.add(nonePlace);
        parties.addAll(db.getDefaultCompanyParties());
        selectPartyById(parties, partyIdValue);
    }

    /**
     * Ids of 0 or less match nothing. For a positive id, every entry with that id sets partyId and
     * the party field, so the last match wins.
     */
    private void selectPartyById(List<Party> list, int id) {
        List<String> partyNames = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (id > 0 && list.get(i).getParty_id() == id) {
                partyId = list.get(i).getParty_id();
                partyAuto.setText(list.get(i).getParty_name(), false);
            }
        }
    }

    /**
     * Shown when EDIT is pressed but canEdit is false; OK only dismisses it.
     */
    private void showInfoDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        String title = getString(R.string.sr_info_title);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.sr_info_message));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Checks run in this order and stop at the first failure: customer text, return number,
     * return date, at least one real item, a positive total, received not above total, and the
     * return date inside the current financial year.
     */
    private boolean validateForm() {

        if (partyAuto.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "Please Select Customer!", Toast.LENGTH_SHORT).show();
            partyAuto.requestFocus();
            return false;
        }

        try {
            Integer.parseInt(invoiceNoEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Return number is required. Please enter return number!", Toast.LENGTH_SHORT).show();
            invoiceNoEdit.requestFocus();
            return false;
        }

        if (returnDateText.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "Return date is required. Please select return date!", Toast.LENGTH_SHORT).show();
            returnDateText.requestFocus();
            return false;
        }

        if (items.size() <= 0) {
            Toast.makeText(this, "Please add products for return by clicking 'ADD ITEMS' button.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (items.size() == 1 && items.get(0).getProduct_id() == -100) {
            Toast.makeText(this, "Please add products for return by clicking 'ADD ITEMS' button.", Toast.LENGTH_LONG).show();
            return false;
        }

        if (BillingHelpers.editTextLength(totalAmountEdit) <= 0) {
            Toast.makeText(this, "Invoice total amount is not valid, make sure you have added items for sale return.", Toast.LENGTH_SHORT).show();
            totalAmountEdit.requestFocus();
            return false;
        }

        double receivedAmount = 0.0;
        if (BillingHelpers.editTextLength(receivedAmountEdit) > 0) {
            receivedAmount = BillingHelpers.parseTextDouble(receivedAmountEdit);
        }

        double invoiceAmount = 0.0;
        if (BillingHelpers.editTextLength(totalAmountEdit) > 0) {
            invoiceAmount = BillingHelpers.parseTextDouble(totalAmountEdit);
        }

        if (receivedAmount > invoiceAmount) {
            Toast.makeText(this, "Received amount on sale return cannot be more than total sale return amount.", Toast.LENGTH_SHORT).show();
            receivedAmountEdit.requestFocus();
            return false;
        }

        if (!AppUtils.isInFinancialYear(returnDateText.getText().toString().trim(), financialYear)) {
            AppUtils.showFinancialYearAlert(this);
            return false;
        }

        return true;
    }

    /**
     * Opens a full-screen dialog that edits the given list entry in place. Its fields recompute a
     * line total through several watchers, and Save copies the values back into the item.
     * selectedProductIndex is a one-element array so the inner listeners can change it. edit is
     * true for any nonzero product id, so a row created with product id 0 opens blank.
     */
    private void showItemEditor(SalesBillItem item) {
        List<Units> editorUnits = new ArrayList<>();
        Dialog billItemDialog = new Dialog(this, R.style.AppTheme);
        billItemDialog.setContentView(R.layout.sales_bill_item_edit_dialog);
        int[] selectedProductIndex = new int[1];
        selectedProductIndex[0] = -1;
        boolean edit = item.getProduct_id() != 0;

        SearchableSpinner productSpinner = billItemDialog.findViewById(R.id.item_product_spinner);
        Spinner taxSpinner = billItemDialog.findViewById(R.id.item_tax_rate_spinner);

        Spinner measurementSpinner = billItemDialog.findViewById(R.id.item_qty_measurement);

        SwitchCompat includeTaxSwitch = billItemDialog.findViewById(R.id.include_tax_switch);
        EditText quantityInput = billItemDialog.findViewById(R.id.item_quantity_edit);
        EditText saleRateInput = billItemDialog.findViewById(R.id.item_sale_rate_edit);
        EditText basePriceInput = billItemDialog.findViewById(R.id.item_base_price_edit);
        EditText discountPercentInput = billItemDialog.findViewById(R.id.item_discount_edit);
        // The discount percentage field accepts only input between 0 and 100 through
        // DecimalInputFilter.
        discountPercentInput.setFilters(new InputFilter[]{new DecimalInputFilter("0", "100")});

        EditText discountAmountInput = billItemDialog.findViewById(R.id.item_discount_amt_edit);
        EditText descriptionInput = billItemDialog.findViewById(R.id.item_description_edit);
        EditText serialNoInput = billItemDialog.findViewById(R.id.item_serial_no_edit);
        EditText hsnInput = billItemDialog.findViewById(R.id.item_hsn_no_edit);

        EditText cessInput = billItemDialog.findViewById(R.id.item_cess_rate_edit);

        EditText totalAmountInput = billItemDialog.findViewById(R.id.item_total_amount_edit);

        Button saveButton = billItemDialog.findViewById(R.id.btn_positive);
        Button removeButton = billItemDialog.findViewById(R.id.btn_negative);
        ImageButton closeButton = billItemDialog.findViewById(R.id.item_dialog_close);

        // Recomputes the line total when the quantity changes. Steps: an optional computeRatio
        // adjustment when the include-tax switch is on and the rate is positive, times quantity,
        // minus the percentage discount or else the flat discount, plus GST and cess worked on
        // that discounted amount.
        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    double itemQuantity = BillingHelpers.parseEditableDouble(s);
                    double taxRate = gstList.get(taxSpinner.getSelectedItemPosition()).getIgst();
                    double itemSaleRate = Double.parseDouble(BillingHelpers.editTextLength(saleRateInput) > 0 ? saleRateInput.getText().toString() : "0");
                    double itemCessPercent = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
                    double itemDiscountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountPercentInput) > 0 ? discountPercentInput.getText().toString() : "0");
                    double itemDiscountAmount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountInput) > 0 ? discountAmountInput.getText().toString() : "0");
                    // For quantity 2, rate 100, switch off, 10% discount, 18% GST and no cess:
                    // 200, minus 20 is 180, plus 32.40 GST gives 212.40.
                    double finalItemPrice = 0.0;
                    // If the quantity or the rate is zero or less, the total field is left as it
                    // was rather than cleared.
                    if (itemQuantity > 0 && itemSaleRate > 0) {
                        if (includeTaxSwitch.isChecked() && taxRate > 0) {
                            finalItemPrice = BillingHelpers.computeRatio(taxRate, 100.0, 1.0, itemSaleRate);
                        } else {
                            finalItemPrice = itemSaleRate;
                        }

                        finalItemPrice = itemQuantity * finalItemPrice;

                        double discountAmount = 0.0;
                        if (itemDiscountPercent > 0) {
                            discountAmount = (itemDiscountPercent / 100.0) * finalItemPrice;
                            finalItemPrice = finalItemPrice - discountAmount;
                        } else if (itemDiscountAmount > 0) {
                            discountAmount = itemDiscountAmount;
                            finalItemPrice = finalItemPrice - discountAmount;
                        }
                        double taxAmount = 0.0;
                        if (taxRate > 0) {
                            taxAmount = (taxRate / 100.0) * finalItemPrice;
                        }

                        double cessAmount = 0.0;
                        if (itemCessPercent > 0) {
                            cessAmount = (itemCessPercent / 100.0) * finalItemPrice;
                        }
                        finalItemPrice = finalItemPrice + taxAmount + cessAmount;
                        totalAmountInput.setText(String.format("%.2f", finalItemPrice));
                    }
                } else {
                    totalAmountInput.setText("");
                }
            }
        });
        // Same calculation as the quantity watcher, run when the rate changes, with the rate taken
        // from the edited text.
        TextWatcher saleRateTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    double itemSaleRate = BillingHelpers.parseEditableDouble(s);
                    double taxRate = gstList.get(taxSpinner.getSelectedItemPosition()).getIgst();
                    double itemQuantity = Double.parseDouble(BillingHelpers.editTextLength(quantityInput) > 0 ? quantityInput.getText().toString() : "0");
                    double itemCessPercent = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
                    double itemDiscountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountPercentInput) > 0 ? discountPercentInput.getText().toString() : "0");
                    double itemDiscountAmount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountInput) > 0 ? discountAmountInput.getText().toString() : "0");
                    double finalItemPrice = 0.0;
                    if (itemQuantity > 0 && itemSaleRate > 0) {
                        if (includeTaxSwitch.isChecked() && taxRate > 0) {
                            finalItemPrice = BillingHelpers.computeRatio(taxRate, 100.0, 1.0, itemSaleRate);
                        } else {
                            finalItemPrice = itemSaleRate;
                        }
                        finalItemPrice = itemQuantity * finalItemPrice;

                        double discountAmount = 0.0;
                        if (itemDiscountPercent > 0) {
                            discountAmount = (itemDiscountPercent / 100.0) * finalItemPrice;
                            finalItemPrice = finalItemPrice - discountAmount;
                        } else if (itemDiscountAmount > 0) {
                            discountAmount = itemDiscountAmount;
                            finalItemPrice = finalItemPrice - discountAmount;
                        }

                        double taxAmount = 0.0;
                        if (taxRate > 0) {
                            taxAmount = (taxRate / 100.0) * finalItemPrice;
                        }

                        double cessAmount = 0.0;
                        if (itemCessPercent > 0) {
                            cessAmount = (itemCessPercent / 100.0) * finalItemPrice;
                        }
                        finalItemPrice = finalItemPrice + taxAmount + cessAmount;
                        totalAmountInput.setText(String.format("%.2f", finalItemPrice));
                    }
                } else {
                    totalAmountInput.setText("");
                }

            }
        };
        saleRateInput.addTextChangedListener(saleRateTextWatcher);
        // The percentage watcher reads its percentage from s and reads the other inputs from their
        // fields.
        TextWatcher discountTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    // The flat amount is cleared before computing. Clearing it fires the amount
                    // watcher with empty text, which recomputes the total from the quantity. This
                    // watcher then writes the total at the end, so the order matters.
                    discountAmountInput.setText("");
                    double itemDiscount = Double.parseDouble(s.toString().trim());
                    double taxRate = gstList.get(taxSpinner.getSelectedItemPosition()).getIgst();
                    double itemQuantity = Double.parseDouble(BillingHelpers.editTextLength(quantityInput) > 0 ? quantityInput.getText().toString() : "0");
                    double itemSaleRate = Double.parseDouble(BillingHelpers.editTextLength(saleRateInput) > 0 ? saleRateInput.getText().toString() : "0");
                    double itemCessPercent = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
                    double itemDiscountAmount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountInput) > 0 ? discountAmountInput.getText().toString() : "0");
                    double finalItemPrice = 0.0;
                    if (itemQuantity > 0 && itemSaleRate > 0) {
                        if (includeTaxSwitch.isChecked() && taxRate > 0) {
                            itemSaleRate = BillingHelpers.computeRatio(taxRate, 100.0, 1.0, itemSaleRate);
                        }
                        finalItemPrice = itemQuantity * itemSaleRate;

                        double discountAmount = 0.0;
                        // itemDiscountAmount reads 0 here because the flat-amount field was
                        // cleared above, so only the percentage reduces the price.
                        if (itemDiscountAmount > 0) {
                            finalItemPrice = itemSaleRate - itemDiscountAmount;
                        }
                        if (itemDiscount > 0) {
                            discountAmount = (itemDiscount / 100.0) * finalItemPrice;
                            finalItemPrice = finalItemPrice - discountAmount;
                        }

                        double taxAmount = 0.0;
                        if (taxRate > 0) {
                            taxAmount = (taxRate / 100.0) * finalItemPrice;
                        }

                        double cessAmount = 0.0;
                        if (itemCessPercent > 0) {
                            cessAmount = (itemCessPercent / 100.0) * finalItemPrice;
                        }
                        finalItemPrice = finalItemPrice + taxAmount + cessAmount;
                        totalAmountInput.setText(String.format("%.2f", finalItemPrice));
                    }
                } else {
                    // Writing the quantity back unchanged fires the quantity watcher, which
                    // recomputes the total without a percentage discount.
                    quantityInput.setText(quantityInput.getText().toString());
                }

            }
        };
        discountPercentInput.addTextChangedListener(discountTextWatcher);
        // Flat-discount watcher. The flat amount is subtracted from quantity times the rate before
        // tax and cess are added.
        discountAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    // Clearing the percentage first means discountPercent below reads as 0 and the
                    // flat amount is used. The percentage watcher fired by this clear recomputes
                    // the total, which is overwritten at the end.
                    discountPercentInput.setText("");
                    double discountAmount;
                    try {
                        // Text that does not parse as a number counts as a discount of zero
                        // instead of throwing.
                        discountAmount = Double.parseDouble(s.toString().trim());
                    } catch (NumberFormatException e) {
                        discountAmount = 0.0;
                    }
                    double taxRate = gstList.get(taxSpinner.getSelectedItemPosition()).getIgst();
                    double itemQuantity = Double.parseDouble(BillingHelpers.editTextLength(quantityInput) > 0 ? quantityInput.getText().toString() : "0");
                    double itemSaleRate = Double.parseDouble(BillingHelpers.editTextLength(saleRateInput) > 0 ? saleRateInput.getText().toString() : "0");
                    double cessPercent = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
                    double discountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountPercentInput) > 0 ? discountPercentInput.getText().toString() : "0");
                    double finalItemPrice = 0.0;
                    if (itemQuantity > 0 && itemSaleRate > 0) {
                        if (includeTaxSwitch.isChecked() && taxRate > 0) {
                            finalItemPrice = BillingHelpers.computeRatio(taxRate, 100.0, 1.0, itemSaleRate);
                        } else {
                            finalItemPrice = itemSaleRate;
                        }
                        finalItemPrice = itemQuantity * finalItemPrice;
                        double discountedPrice = 0.0;
                        if (discountPercent > 0) {
                            discountedPrice = (discountPercent / 100.0) * finalItemPrice;
                            finalItemPrice = finalItemPrice - discountedPrice;
                        } else if (discountAmount > 0) {
                            discountedPrice = discountAmount;
                            finalItemPrice = finalItemPrice - discountedPrice;
                        }
                        double taxAmount = 0.0;
                        if (taxRate > 0) {
                            taxAmount = (taxRate / 100.0) * finalItemPrice;
                        }
                        double cessAmount = 0.0;
                        if (cessPercent > 0) {
                            cessAmount = (cessPercent / 100.0) * finalItemPrice;
                        }
                        finalItemPrice = finalItemPrice + taxAmount + cessAmount;
                        totalAmountInput.setText(String.format("%.2f", finalItemPrice));
                    }
                } else {
                    // As with an empty percentage, re-setting the quantity recomputes the total
                    // through the quantity watcher.
                    quantityInput.setText(quantityInput.getText().toString());
                }
            }
        });
        // Recomputes the total when the cess rate changes. Cess is a percentage of the price after
        // discount, like GST. With a discounted 180, 18% GST and 1% cess, the total is 180 + 32.40
        // + 1.80 = 214.20.
        TextWatcher cessTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    double cessPercent = BillingHelpers.parseEditableDouble(s);
                    double taxRate = gstList.get(taxSpinner.getSelectedItemPosition()).getIgst();
                    double itemQuantity = Double.parseDouble(BillingHelpers.editTextLength(quantityInput) > 0 ? quantityInput.getText().toString() : "0");
                    double itemSaleRate = Double.parseDouble(BillingHelpers.editTextLength(saleRateInput) > 0 ? saleRateInput.getText().toString() : "0");
                    double itemDiscountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountPercentInput) > 0 ? discountPercentInput.getText().toString() : "0");
                    double itemDiscountAmount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountInput) > 0 ? discountAmountInput.getText().toString() : "0");
                    double finalItemPrice = 0.0;

                    if (itemQuantity > 0 && itemSaleRate > 0) {
                        if (includeTaxSwitch.isChecked() && taxRate > 0) {
                            finalItemPrice = BillingHelpers.computeRatio(taxRate, 100.0, 1.0, itemSaleRate);
                        } else {
                            finalItemPrice = itemSaleRate;
                        }
                        finalItemPrice = itemQuantity * finalItemPrice;
                        double discountAmount = 0.0;
                        if (itemDiscountPercent > 0) {
                            discountAmount = (itemDiscountPercent / 100.0) * finalItemPrice;
                            finalItemPrice = finalItemPrice - discountAmount;
                        } else if (itemDiscountAmount > 0) {
                            discountAmount = itemDiscountAmount;
                            finalItemPrice = finalItemPrice - discountAmount;
                        }
                        double taxAmount = 0.0;
                        if (taxRate > 0) {
                            taxAmount = (taxRate / 100.0) * finalItemPrice;
                        }
                        double cessamount = 0.0;
                        if (cessPercent > 0) {
                            cessamount = (cessPercent / 100.0) * finalItemPrice;
                        }
                        finalItemPrice = finalItemPrice + taxAmount + cessamount;
                        totalAmountInput.setText(String.format("%.2f", finalItemPrice));
                    }
                } else {
                    // An empty cess field triggers a recompute through the quantity watcher, where
                    // the cess counts as 0.
                    quantityInput.setText(quantityInput.getText().toString());
                }
            }
        };
        cessInput.addTextChangedListener(cessTextWatcher);

        // The unit spinner shows editorUnits, a separate copy of units. Product selection narrows
        // this copy, and Save reads the unit from it by spinner position.
        editorUnits.clear();
        editorUnits.addAll(units);
        UnitAdapter unitAdapter = new UnitAdapter(this, editorUnits);
        measurementSpinner.setAdapter(unitAdapter);

        // initialize gst spinner
        GstSpinnerAdapter gstSpinnerAdapter = new GstSpinnerAdapter(this, gstList);
        taxSpinner.setAdapter(gstSpinnerAdapter);
        // Recomputes when the tax rate changes. A positive rate follows the same steps as the
        // other watchers. A zero rate skips the include-tax adjustment and GST: quantity 3 at rate
        // 50 with 1% cess gives 150 + 1.50 = 151.50.
        taxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                Spinner spinner = (Spinner) parent;
                if (spinner.getId() == R.id.item_tax_rate_spinner) {
                    double gstRate = gstList.get(position).getIgst();

                    double itemQuantity = Double.parseDouble(BillingHelpers.editTextLength(quantityInput) > 0 ? quantityInput.getText().toString() : "0");
                    double itemSaleRate = Double.parseDouble(BillingHelpers.editTextLength(saleRateInput) > 0 ? saleRateInput.getText().toString() : "0");
                    double cessRate = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
                    double itemDiscountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountPercentInput) > 0 ? discountPercentInput.getText().toString() : "0");
                    double itemDiscountAmount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountInput) > 0 ? discountAmountInput.getText().toString() : "0");
                    double finalItemPrice = 0.0;
                    if (itemQuantity > 0 && itemSaleRate > 0 && gstRate > 0) {
                        finalItemPrice = itemSaleRate;
                        if (includeTaxSwitch.isChecked()) {
                            finalItemPrice = BillingHelpers.computeRatio(gstRate, 100.0, 1.0, itemSaleRate);
                        }
                        finalItemPrice = itemQuantity * finalItemPrice;
                        double discountAmount = 0.0;
                        if (itemDiscountPercent > 0) {
                            discountAmount = (itemDiscountPercent / 100.0) * finalItemPrice;
                            finalItemPrice = finalItemPrice - discountAmount;
                        } else if (itemDiscountAmount > 0) {
                            discountAmount = itemDiscountAmount;
                            finalItemPrice = finalItemPrice - discountAmount;
                        }
                        double gstAmount = (gstRate / 100.0) * finalItemPrice;

                        double cessamount = 0.0;
                        if (cessRate > 0) {
                            cessamount = (cessRate / 100.0) * finalItemPrice;
                        }
                        finalItemPrice = finalItemPrice + gstAmount + cessamount;

                        totalAmountInput.setText(String.format("%.2f", finalItemPrice));

                    } else if (itemQuantity > 0 && itemSaleRate > 0) {
                        finalItemPrice = itemQuantity * itemSaleRate;

                        double discountAmount = 0.0;
                        if (itemDiscountPercent > 0) {
                            discountAmount = (itemDiscountPercent / 100.0) * finalItemPrice;
                            finalItemPrice = finalItemPrice - discountAmount;
                        } else if (itemDiscountAmount > 0) {
                            discountAmount = itemDiscountAmount;
                            finalItemPrice = finalItemPrice - discountAmount;
                        }

                        double cessamount = 0.0;
                        if (cessRate > 0) {
                            cessamount = (cessRate / 100.0) * finalItemPrice;
                            finalItemPrice = finalItemPrice + cessamount;
                        }
                        totalAmountInput.setText(String.format("%.2f", finalItemPrice));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Picks the tax position whose id matches the item's GST id; the last match wins, and a
        // new item stays at position 0.
        int selectedPos = 0;
        for (int i = 0; i < gstList.size(); i++) {
            if (edit && gstList.get(i).getGst_id() == item.getGst_id()) {
                selectedPos = i;
            }
        }

        // "Select Product" sits at position 0, so product i appears at position i + 1.
        // selectedIndex holds the product index and stays 0 when nothing matches.
        List<String> productNames = new ArrayList<>();
        productNames.add("Select Product");
        int selectedIndex = 0;
        for (int i = 0; i < products.size(); i++) {
            if (edit && products.get(i).getProduct_id() == item.getProduct_id()) {
                selectedIndex = i;
            }
            productNames.add(products.get(i).getProduct_name());
        }
        // initialize products
        ArrayAdapter<String> productSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, productNames);
        productSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productSpinner.setAdapter(productSpinnerAdapter);

        // Setting these fields fires their watchers, which recompute the total. The stored total
        // is written last so the saved value is what shows.
        if (edit) {
            productSpinner.setSelection(selectedProductIndex[0] = selectedIndex + 1);
            taxSpinner.setSelection(selectedPos);
            quantityInput.setText(String.format("%.2f", item.getQty()));
            saleRateInput.setText(String.format("%.2f", (item.getSale_rate())));
            basePriceInput.setText(String.format("%.2f", item.getBase_price()));
            includeTaxSwitch.setChecked(item.isIncluding_gst());

            // Only one discount kind is restored: the percentage when only it is positive, the
            // flat amount when only it is positive, and neither when both are positive.
            if (item.getDiscount_per() > 0 && item.getDiscount_per_unit() <= 0) {
                discountPercentInput.setText(String.format("%.2f", item.getDiscount_per()));
            } else if (item.getDiscount_per() <= 0 && item.getDiscount_per_unit() > 0) {
                discountAmountInput.setText(String.format("%.2f", item.getDiscount_per_unit()));
            }

            descriptionInput.setText(item.getItem_description());
            serialNoInput.setText(item.getItem_serial_no());
            hsnInput.setText(item.getHsn());

            cessInput.setText(String.format("%.2f", item.getCess()));
            totalAmountInput.setText(String.format("%.2f", item.getTotal_amount()));
        }

        // Registered after the prefill above, so setting the switch from the stored item does not
        // trigger a recompute; later toggles do. The calculation matches the tax spinner handler.
        includeTaxSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            double gstPercent = gstList.get(taxSpinner.getSelectedItemPosition()).getIgst();
            double itemQuantity = Double.parseDouble(BillingHelpers.editTextLength(quantityInput) > 0 ? quantityInput.getText().toString() : "0");
            double itemSaleRate = Double.parseDouble(BillingHelpers.editTextLength(saleRateInput) > 0 ? saleRateInput.getText().toString() : "0");
            double itemCessPercent = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
            double itemDiscountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountPercentInput) > 0 ? discountPercentInput.getText().toString() : "0");
            double itemDiscountAmount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountInput) > 0 ? discountAmountInput.getText().toString() : "0");
            double finalItemRate = 0.0;
            if (itemQuantity > 0 && itemSaleRate > 0 && gstPercent > 0) {
                finalItemRate = itemSaleRate;
                if (includeTaxSwitch.isChecked()) {
                    finalItemRate = BillingHelpers.computeRatio(gstPercent, 100.0, 1.0, itemSaleRate);
                }
                finalItemRate = itemQuantity * finalItemRate;
                double discountAmount = 0.0;
                if (itemDiscountPercent > 0) {
                    discountAmount = (itemDiscountPercent / 100.0) * finalItemRate;
                    finalItemRate = finalItemRate - discountAmount;
                } else if (itemDiscountAmount > 0) {
                    discountAmount = itemDiscountAmount;
                    finalItemRate = finalItemRate - discountAmount;
                }
                double gstAmount = (gstPercent / 100.0) * finalItemRate;
                double cessamount = 0.0;
                if (itemCessPercent > 0) {
                    cessamount = (itemCessPercent / 100.0) * finalItemRate;
                }
                finalItemRate = finalItemRate + gstAmount + cessamount;

                totalAmountInput.setText(String.format("%.2f", finalItemRate));

            } else if (itemQuantity > 0 && itemSaleRate > 0) {
                finalItemRate = itemQuantity * itemSaleRate;

                double discountAmount = 0.0;
                if (itemDiscountPercent > 0) {
                    discountAmount = (itemDiscountPercent / 100.0) * finalItemRate;
                    finalItemRate = finalItemRate - discountAmount;
                } else if (itemDiscountAmount > 0) {
                    discountAmount = itemDiscountAmount;
                    finalItemRate = finalItemRate - discountAmount;
                }

                double cessamount = 0.0;
                if (itemCessPercent > 0) {
                    cessamount = (itemCessPercent / 100.0) * finalItemRate;
                    finalItemRate = finalItemRate + cessamount;
                }
                totalAmountInput.setText(String.format("%.2f", finalItemRate));
            }
        });

        // initialize product spinner
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = (Spinner) parent;
                if (spinner.getId() == R.id.item_product_spinner) {
                    // Position 0 is "Select Product". It resets the index to -1, which makes Save
                    // do nothing, and restores the full unit list.
                    if (position > 0) {
                        // Choosing the item's own product again restores its saved values instead
                        // of the product defaults.
                        if (edit && products.get(position - 1).getProduct_id() == item.getProduct_id()) {
                            selectedProductIndex[0] = position - 1;
                            // A product with a primary unit offers that unit plus the units the
                            // database returns for it; otherwise every unit, "None" included, is
                            // offered.
                            if (products.get(selectedProductIndex[0]).getMeasurement_id() > 0) {
                                editorUnits.clear();
                                for (Units unit : units) {
                                    if (unit.getUnit_id() == products.get(selectedProductIndex[0]).getMeasurement_id()) {
                                        editorUnits.add(unit);
                                    }
                                }
                                List<Units> rsUnits = db.getUnitsForPrimary(products.get(selectedProductIndex[0]).getMeasurement_id());
                                if (rsUnits.size() > 0) {
                                    editorUnits.addAll(rsUnits);
                                }
                                unitAdapter.notifyDataSetChanged();
                            } else {
                                editorUnits.clear();
                                editorUnits.addAll(units);
                                unitAdapter.notifyDataSetChanged();
                            }

                            // Selects the item's saved unit within the narrowed list; the last
                            // match wins, and position 0 is used when nothing matches.
                            int unitSelectedIndex = 0;
                            for (int i = 0; i < editorUnits.size(); i++) {
                                if (edit && editorUnits.get(i).getUnit_id() == item.getMeasurement_id()) {
                                    unitSelectedIndex = i;
                                }
                            }
                            measurementSpinner.setSelection(unitSelectedIndex);

                            // restore the item's saved values
                            quantityInput.setText(String.valueOf(item.getQty()));
                            saleRateInput.setText(String.format("%.2f", (item.getSale_rate())));
                            basePriceInput.setText(String.format("%.2f", item.getBase_price()));

                            if (item.getDiscount_per() > 0 && item.getDiscount_per_unit() <= 0) {
                                discountPercentInput.setText(String.valueOf(item.getDiscount_per()));
                            } else if (item.getDiscount_per() <= 0 && item.getDiscount_per_unit() > 0) {
                                discountAmountInput.setText(String.valueOf(item.getDiscount_per_unit()));
                            }

                            descriptionInput.setText(item.getItem_description());
                            serialNoInput.setText(item.getItem_serial_no());
                            hsnInput.setText(item.getHsn());
                            cessInput.setText(String.valueOf(item.getCess()));
                            totalAmountInput.setText(String.valueOf(item.getTotal_amount()));
                        } else {
                            selectedProductIndex[0] = position - 1;
                            Product product = products.get(position - 1);
                            if (product.getMeasurement_id() > 0) {
                                editorUnits.clear();
                                for (Units unit : units) {
                                    if (unit.getUnit_id() == product.getMeasurement_id()) {
                                        editorUnits.add(unit);
                                    }
                                }
                                List<Units> rsUnits = db.getUnitsForPrimary(product.getMeasurement_id());
                                if (rsUnits.size() > 0) {
                                    editorUnits.addAll(rsUnits);
                                }
                                unitAdapter.notifyDataSetChanged();
                            } else {
                                editorUnits.clear();
                                editorUnits.addAll(units);
                                unitAdapter.notifyDataSetChanged();
                            }

                            // A new product brings its own GST rate when it has a positive GST id;
                            // otherwise the first tax entry is selected.
                            if (product.getGst_id() > 0) {
                                int selectedIndex = 0;
                                for (int i = 0; i < gstList.size(); i++) {
                                    if (gstList.get(i).getGst_id() == product.getGst_id()) {
                                        selectedIndex = i;
                                    }
                                }
                                taxSpinner.setSelection(selectedIndex);
                            } else {
                                taxSpinner.setSelection(0);
                            }

                            // fill defaults from the selected product
                            quantityInput.setText("1");
                            discountPercentInput.setText("");
                            discountAmountInput.setText("");
                            descriptionInput.setText("");
                            serialNoInput.setText("");
                            totalAmountInput.setText(String.format("%.2f", (product.getSale_price() * 1.0)));
                            saleRateInput.setText(String.format("%.2f", product.getSale_price()));
                            basePriceInput.setText(String.format("%.2f", product.getSale_price()));
                            hsnInput.setText(product.getHsn_code() != null ? product.getHsn_code() : "");

                            // A sale_tax_excluding value of 0 turns the include-tax switch on; any
                            // other value turns it off. Either change fires the switch listener,
                            // which recomputes the total.
                            if (product.getSale_tax_excluding() == 0) {
                                includeTaxSwitch.setChecked(true);
                            } else {
                                includeTaxSwitch.setChecked(false);
                            }
                        }
                    } else {
                        selectedProductIndex[0] = -1;
                        editorUnits.clear();
                        editorUnits.addAll(units);
                        unitAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens, and the dialog stays open, until a real product is chosen.
                if (selectedProductIndex[0] >= 0) {
                    Product selectedProduct = products.get(selectedProductIndex[0]);

                    item.setProduct_name(selectedProduct.getProduct_name());
                    item.setProduct_id(selectedProduct.getProduct_id());

                    double itemQty = Double.parseDouble(BillingHelpers.editTextLength(quantityInput) > 0 ? quantityInput.getText().toString() : "0");
                    double itemSalePrice = Double.parseDouble(BillingHelpers.editTextLength(saleRateInput) > 0 ? saleRateInput.getText().toString() : "0");
                    item.setQty(itemQty);
                    item.setItem_description(BillingHelpers.editTextLength(descriptionInput) > 0 ? descriptionInput.getText().toString() : "");
                    item.setItem_serial_no(BillingHelpers.editTextLength(serialNoInput) > 0 ? serialNoInput.getText().toString() : "");
                    item.setHsn(BillingHelpers.editTextLength(hsnInput) > 0 ? hsnInput.getText().toString() : "");
                    // The unit is read from editorUnits at the unit spinner's position. A missing
                    // short name is stored as "None".
                    item.setMeasurement_id(editorUnits.get(measurementSpinner.getSelectedItemPosition()).getUnit_id());
                    item.setMeasurement(editorUnits.get(measurementSpinner.getSelectedItemPosition()).getUnit_short_name() != null ? editorUnits.get(measurementSpinner.getSelectedItemPosition()).getUnit_short_name() : "None");

                    double gstRate = gstList.get(taxSpinner.getSelectedItemPosition()).getIgst();
                    item.setGst_id(gstList.get(taxSpinner.getSelectedItemPosition()).getGst_id());
                    item.setGst_per(gstRate);

                    // basePrice is the per-unit price the GST is worked on. When the include-tax
                    // switch is on, the entered rate goes through BillingHelpers.computeRatio;
                    // otherwise it is used as is.
                    double basePrice = 0.0;
                    if (includeTaxSwitch.isChecked()) {
                        basePrice = BillingHelpers.computeRatio(gstRate, 100.0, 1.0, itemSalePrice);
                    } else {
                        basePrice = itemSalePrice;
                    }

                    item.setSale_rate(itemSalePrice);
                    item.setBase_price(basePrice);
                    item.setIncluding_gst(includeTaxSwitch.isChecked());

                    double cessPercent = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
                    double itemDiscountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountPercentInput) > 0 ? discountPercentInput.getText().toString() : "0");
                    double itemDiscountAmount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountInput) > 0 ? discountAmountInput.getText().toString() : "0");

                    item.setCess(cessPercent);
                    item.setDiscount_per(itemDiscountPercent);
                    item.setDiscount_per_unit(itemDiscountAmount);
                    item.setDiscount_per(itemDiscountPercent);
                    // Taxable is quantity times the base price. A positive percentage replaces any
                    // flat discount. Quantity 2, base 100 and 10% give a discount of 20 and a
                    // taxable 180. At 18% GST the GST amount is 32.40.
                    double taxable = itemQty * basePrice;
                    double discount = 0.0;
                    if (itemDiscountAmount > 0) {
                        discount = itemDiscountAmount;
                    }
                    if (itemDiscountPercent > 0) {
                        discount = (itemDiscountPercent / 100.0) * taxable;
                    }
                    taxable = taxable - discount;
                    item.setTaxable_amount(taxable);
                    item.setDiscount_amount(discount);

                    if (gstRate > 0) {
                        double igst = (gstRate / 100.0) * taxable;
                        item.setGst_amount(igst);
                    } else {
                        item.setGst_amount(0.0);
                    }

                    // A cess rate of 0 or less clears the cess amount.
                    if (cessPercent > 0) {
                        double cess = (cessPercent / 100.0) * taxable;
                        item.setCess_amount(cess);
                    } else {
                        item.setCess_amount(0.0);
                    }
                    // The item's total comes from the dialog's total field, as the watchers last
                    // left it, not from the taxable and tax values just computed.
                    double total_amount = Double.parseDouble(BillingHelpers.editTextLength(totalAmountInput) > 0 ? totalAmountInput.getText().toString() : "0");
                    item.setTotal_amount(total_amount);
                    // Totals are rebuilt before the rows refresh, so the list already holds the
                    // placeholder that recalculateTotals appends.
                    recalculateTotals();

                    // notify adapter of edit
                    if (items.size() > 0) {
                        addItemButton.setVisibility(View.GONE);
                        scanBarcodeButton.setVisibility(View.GONE);
                    } else {
                        addItemButton.setVisibility(View.VISIBLE);
                        scanBarcodeButton.setVisibility(View.VISIBLE);
                    }
                    itemAdapter.notifyDataSetChanged();
                    billItemDialog.dismiss();
                }
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a row that never got a product (id 0) is removed. An item that already has
                // a product stays unchanged and the dialog simply closes.
                if (item.getProduct_id() == 0) {
                    try {
                        items.remove(item);
                        recalculateTotals();
                        if (items.size() > 0) {
                            addItemButton.setVisibility(View.GONE);
                            scanBarcodeButton.setVisibility(View.GONE);
                        } else {
                            addItemButton.setVisibility(View.VISIBLE);
                            scanBarcodeButton.setVisibility(View.VISIBLE);
                        }

                        itemAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                billItemDialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the remove button, so closing the dialog on a blank row takes that
                // row out of the list.
                if (item.getProduct_id() == 0) {
                    try {
                        items.remove(item);
                        recalculateTotals();
                        if (items.size() > 0) {
                            addItemButton.setVisibility(View.GONE);
                            scanBarcodeButton.setVisibility(View.GONE);
                        } else {
                            addItemButton.setVisibility(View.VISIBLE);
                            scanBarcodeButton.setVisibility(View.VISIBLE);
                        }

                        itemAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                billItemDialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through its own buttons, which clean up blank
        // rows.
        billItemDialog.setCancelable(false);
        billItemDialog.show();

    }

    /**
     * Drops any -100 placeholder rows, appends a fresh one whenever the list is not empty, and
     * then adds up every positive item total. Items of 212.40 and 100 plus a placeholder give
     * 312.40. It then updates received and balance from that sum.
     */
    private void recalculateTotals() {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getProduct_id() == -100) {
                    try {
                        items.remove(items.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            SalesBillItem salesBillItem = new SalesBillItem();
            salesBillItem.setProduct_id(-100);
            items.add(salesBillItem);
        }

        double totalAmount = 0.0;

        // calculate each item's total amount
        for (SalesBillItem item : items) {
            if (item.getTotal_amount() > 0) {
                totalAmount += item.getTotal_amount();
            }
        }

        totalAmountEdit.setText(String.format("%.2f", totalAmount));

        // When paid in full, received follows the total and the balance stays "0".
        if (paidInFullCheck.isChecked()) {
            receivedAmountEdit.setText(String.format("%.2f", totalAmount));
            balanceText.setText("0");
        } else {
            if (totalAmount > 0) {
                // Otherwise the balance is the total minus received. An empty received field
                // becomes "0", so the balance equals the total.
                if (BillingHelpers.editTextLength(receivedAmountEdit) > 0) {
                    double received_amount = Double.parseDouble(receivedAmountEdit.getText().toString());
                    balanceText.setText(String.format("%.2f", totalAmount - received_amount));
                } else {
                    receivedAmountEdit.setText("0");
                    balanceText.setText(String.format("%.2f", totalAmount));
                }
            } else {
                receivedAmountEdit.setText("0");
                balanceText.setText(String.format("%.2f", totalAmount));
            }
        }
    }

    /**
     * Builds a new return from items with a positive product id; placeholders and blank rows are
     * skipped. Header totals are summed from the items, not read from the total field. Each item's
     * GST is stored in full as IGST and split in half as SGST and CGST: 32.40 becomes 16.20 each.
     */
    private boolean saveNewReturn() {
        ArrayList<SaleProductDetails> details = new ArrayList<>();
        double total_taxable_amount = 0.0;
        double total_sgst_amount = 0.0;
        double total_cgst_amount = 0.0;
        double total_igst_amount = 0.0;
        double total_discount_amount = 0.0;
        double total_invoice_amount = 0.0;

        for (SalesBillItem item : items) {
            if (item.getProduct_id() > 0) {
                total_taxable_amount += item.getTaxable_amount();
                total_sgst_amount += item.getGst_amount() > 0 ? (item.getGst_amount() / 2.0) : 0.0;
                total_cgst_amount += item.getGst_amount() > 0 ? (item.getGst_amount() / 2.0) : 0.0;
                total_igst_amount += item.getGst_amount();
                total_discount_amount += item.getDiscount_amount();
                total_invoice_amount += item.getTotal_amount();

                SaleProductDetails productDetails = new SaleProductDetails();
                productDetails.setProduct_id(item.getProduct_id());
                productDetails.setProduct_description(item.getItem_description() != null ? item.getItem_description().toString() : "");
                productDetails.setProduct_serial_no(item.getItem_serial_no() != null ? item.getItem_serial_no().toString() : "");
                productDetails.setHsn_code(item.getHsn() != null ? item.getHsn().toString() : "");
                productDetails.setMeasurement_id(item.getMeasurement_id());
                productDetails.setSale_rate(item.getSale_rate());
                productDetails.setMeasurement(item.getMeasurement());
                productDetails.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                productDetails.setQty(item.getQty());
                productDetails.setGst_id(item.getGst_id());
                productDetails.setIgst_per(item.getGst_per());
                productDetails.setIgst(item.getGst_amount());
                productDetails.setSgst_per(item.getGst_per() / 2.0);
                productDetails.setSgst(item.getGst_amount() / 2.0);
                productDetails.setCgst_per(item.getGst_per() / 2.0);
                productDetails.setCgst(item.getGst_amount() / 2.0);
                productDetails.setDiscount_per(item.getDiscount_per());
                productDetails.setDiscount_per_unit(item.getDiscount_per_unit());
                productDetails.setDiscount_amount(item.getDiscount_amount());
                productDetails.setCess_per(item.getCess());
                productDetails.setCess_amount(item.getCess_amount());
                productDetails.setTotal_amount(item.getTotal_amount());
                productDetails.setTaxable_amount(item.getTaxable_amount());
                productDetails.setGst_per(item.getGst_per());
                productDetails.setGst_amount(item.getGst_amount());
                details.add(productDetails);
            }
        }

        SaleBill sale = new SaleBill();
        // Safe to parse here because validateForm already checked that this text is an integer.
        sale.setInvoice_no(Integer.parseInt(invoiceNoEdit.getText().toString()));
        sale.setInvoice_date(returnDateText.getText().toString());
        sale.setReturn_invoice_no(BillingHelpers.editTextLength(returnInvoiceNoEdit) > 0 ? returnInvoiceNoEdit.getText().toString() : "");
        sale.setDue_date(BillingHelpers.textViewLength(dueDateText) > 0 ? dueDateText.getText().toString() : "");
        sale.setParty_id(partyId);
        sale.setParty_name(partyAuto.getText().toString());
        sale.setInvoice_notes(BillingHelpers.editTextLength(notesEdit) > 0 ? notesEdit.getText().toString() : "");

        sale.setTaxable_amount(total_taxable_amount);
        sale.setSgst_tax_amount(total_sgst_amount);
        sale.setCgst_tax_amount(total_cgst_amount);
        sale.setIgst_tax_amount(total_igst_amount);
        sale.setDiscount_amount(total_discount_amount);
        sale.setRound_off(0.0);
        sale.setTotal_amount(total_invoice_amount);

        double receivedAmount = 0.0;
        if (BillingHelpers.editTextLength(receivedAmountEdit) > 0) {
            receivedAmount = BillingHelpers.parseTextDouble(receivedAmountEdit);
        }
        // The paid amount is set only when received is above zero; otherwise it is not set on the
        // bill.
        if (receivedAmount > 0) {
            sale.setPaid_amount(receivedAmount);
        }

        sale.setState(placeOfSupplyAuto.getText().toString());
        // The payment mode comes from cashBanks at the spinner's selected position, so the spinner
        // and the list must stay in the same order.
        sale.setPayment_mode(cashBanks.get(paymentModeSpinner.getSelectedItemPosition()).getCash_bank_id());
        sale.setPayment_ref_no(BillingHelpers.editTextLength(paymentRefNo) > 0 ? paymentRefNo.getText().toString() : "");

        return db.insertSaleReturn(sale, details);
    }

    /**
     * Same row building as saveNewReturn, plus each row's stored sale_detail_id. The bill carries
     * the return's id, the old and new return numbers, and deletedItems. Unlike saveNewReturn, the
     * return invoice number and due date are passed as raw text.
     */
    private boolean saveEditedReturn() {
        ArrayList<SaleProductDetails> details = new ArrayList<>();
        double total_taxable_amount = 0.0;
        double total_sgst_amount = 0.0;
        double total_cgst_amount = 0.0;
        double total_igst_amount = 0.0;
        double total_discount_amount = 0.0;
        double total_invoice_amount = 0.0;

        for (SalesBillItem item : items) {
            if (item.getProduct_id() > 0) {
                total_taxable_amount += item.getTaxable_amount();
                total_sgst_amount += item.getGst_amount() > 0 ? (item.getGst_amount() / 2.0) : 0.0;
                total_cgst_amount += item.getGst_amount() > 0 ? (item.getGst_amount() / 2.0) : 0.0;
                total_igst_amount += item.getGst_amount();
                total_discount_amount += item.getDiscount_amount();
                total_invoice_amount += item.getTotal_amount();

                SaleProductDetails productDetails = new SaleProductDetails();
                productDetails.setSale_detail_id(item.getSale_detail_id());
                productDetails.setProduct_id(item.getProduct_id());
                productDetails.setProduct_description(item.getItem_description() != null ? item.getItem_description().toString() : "");
                productDetails.setProduct_serial_no(item.getItem_serial_no() != null ? item.getItem_serial_no().toString() : "");
                productDetails.setHsn_code(item.getHsn() != null ? item.getHsn().toString() : "");
                productDetails.setMeasurement_id(item.getMeasurement_id());
                productDetails.setSale_rate(item.getSale_rate());
                productDetails.setMeasurement(item.getMeasurement());
                productDetails.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                productDetails.setQty(item.getQty());
                productDetails.setGst_id(item.getGst_id());
                productDetails.setIgst_per(item.getGst_per());
                productDetails.setIgst(item.getGst_amount());
                productDetails.setSgst_per(item.getGst_per() / 2.0);
                productDetails.setSgst(item.getGst_amount() / 2.0);
                productDetails.setCgst_per(item.getGst_per() / 2.0);
                productDetails.setCgst(item.getGst_amount() / 2.0);
                productDetails.setDiscount_per(item.getDiscount_per());
                productDetails.setDiscount_per_unit(item.getDiscount_per_unit());
                productDetails.setDiscount_amount(item.getDiscount_amount());
                productDetails.setCess_per(item.getCess());
                productDetails.setCess_amount(item.getCess_amount());
                productDetails.setTotal_amount(item.getTotal_amount());
                productDetails.setTaxable_amount(item.getTaxable_amount());
                productDetails.setGst_per(item.getGst_per());
                productDetails.setGst_amount(item.getGst_amount());
                details.add(productDetails);
            }
        }

        SaleBill sale = new SaleBill();
        sale.setSale_id(saleReturnId);
        sale.setInvoice_no(Integer.parseInt(invoiceNoEdit.getText().toString()));
        sale.setOld_invoice_no(oldInvoiceNo);
        sale.setInvoice_date(returnDateText.getText().toString());
        sale.setReturn_invoice_no(returnInvoiceNoEdit.getText().toString());
        sale.setDue_date(dueDateText.getText().toString());
        sale.setParty_id(partyId);
        sale.setParty_name(partyAuto.getText().toString());
        sale.setInvoice_notes(BillingHelpers.editTextLength(notesEdit) > 0 ? notesEdit.getText().toString() : "");

        sale.setTaxable_amount(total_taxable_amount);
        sale.setSgst_tax_amount(total_sgst_amount);
        sale.setCgst_tax_amount(total_cgst_amount);
        sale.setIgst_tax_amount(total_igst_amount);
        sale.setDiscount_amount(total_discount_amount);
        sale.setRound_off(0.0);
        sale.setTotal_amount(total_invoice_amount);

        double receivedAmount = 0.0;
        if (BillingHelpers.editTextLength(receivedAmountEdit) > 0) {
            receivedAmount = BillingHelpers.parseTextDouble(receivedAmountEdit);
        }
        if (receivedAmount > 0) {
            sale.setPaid_amount(receivedAmount);
        }

        sale.setState(placeOfSupplyAuto.getText().toString());
        sale.setPayment_mode(cashBanks.get(paymentModeSpinner.getSelectedItemPosition()).getCash_bank_id());
        sale.setPayment_ref_no(BillingHelpers.editTextLength(paymentRefNo) > 0 ? paymentRefNo.getText().toString() : "");

        return db.updateSaleReturn(sale, details, deletedItems);
    }

    /**
     * Starts the scanner directly when the camera permission is already granted. Otherwise it
     * remembers the scanner class and asks for the permission; onRequestPermissionsResult starts
     * the scanner after a grant.
     */
    public void launchScanner(Class<?> scannerClass) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            pendingScannerClass = scannerClass;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            startActivityForResult(new Intent(this, scannerClass), REQUEST_SCAN_BARCODE);
        }
    }

    /**
     * Opens the due-date picker on the date in the field, parsed as day-month-year split on '-',
     * or on today when the field is empty. The month is reduced by 1 because DatePicker months run
     * 0 to 11.
     */
    @SuppressLint("WrongConstant")
    public void StartdatePicker2(View view) {
        String existingDate = BillingHelpers.textViewLength(dueDateText) > 0 ? dueDateText.getText().toString() : "";
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (!existingDate.equals("")) {
            String[] temp = existingDate.split("-");
            year = Integer.parseInt(temp[2].trim());
            month = Integer.parseInt(temp[1]) - 1;
            day = Integer.parseInt(temp[0].trim());
        }

        DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                        this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // DatePicker months run 0 to 11, hence the + 1. Months and days
                                // under 10 get a "0" prefix, and the
                                // parts are then joined day-month-year with '-'.
                                String mon = "" + (month + 1);
                                String daye = "" + dayOfMonth;
                                if (month + 1 < 10) {
                                    mon = "0" + (month + 1);
                                }
                                if (dayOfMonth < 10) {
                                    daye = "0" + dayOfMonth;
                                }
                                String date = BillingHelpers.concatValues(daye, "-", mon, "-", year);
                                dueDateText.setText(date);
                            }
                        },
                        year,
                        month,
                        day);
        datePickerDialog.show();
    }

    /**
     * Opens AddPartyActivity through the result launcher, so a newly saved party is reloaded and
     * selected.
     */
    public void openAddParty() {
        Intent i = new Intent(this, AddPartyActivity.class);
        activityResultLauncher.launch(i);
    }

    /**
     * Registered in a field initializer, so registration happens while the activity is being
     * constructed. The Activity Result API requires registration before the activity starts.
     */
    ActivityResultLauncher<Intent> activityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            onResult(result);
                        }

                        public void onResult(ActivityResult data) {
                            // Only the RESULT_PARTY_SAVED result reloads the parties. The saved
                            // party's id comes from the "ID" extra, with 0, which selects nothing,
                            // when the extra is absent.
                            if (data.getResultCode() == AddPartyActivity.RESULT_PARTY_SAVED) {
                                Intent intent = data.getData();
                                int partyId = 0;
                                if (intent != null) {
                                    partyId = intent.getIntExtra("ID", 0);
                                }
                                loadParties(partyId);
                            }
                        }
                    });

    /**
     * Handles scanner results. The "scan_barcode" extra carries a list of SalesBillItem that is
     * appended to items; totals and rows are then refreshed. A canceled scan or an empty list
     * changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_BARCODE) {
            if (resultCode == RESULT_OK) {
                List<SalesBillItem> scannedItems = new ArrayList<>();
                scannedItems = (ArrayList<SalesBillItem>) data.getSerializableExtra("scan_barcode");
                if (scannedItems != null && !scannedItems.isEmpty()) {
                    items.addAll(scannedItems);
                    recalculateTotals();
                    if (items.size() > 0) {
                        addItemButton.setVisibility(View.GONE);
                        scanBarcodeButton.setVisibility(View.GONE);
                    } else {
                        addItemButton.setVisibility(View.VISIBLE);
                        scanBarcodeButton.setVisibility(View.VISIBLE);
                    }
                    itemAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Starts the remembered scanner when the camera permission is granted. A denial or an empty
     * result shows a toast instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingScannerClass != null) {
                    startActivityForResult(new Intent(this, pendingScannerClass), REQUEST_SCAN_BARCODE);
                }
            } else {
                Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Acts only when the parent is the party field. It reads parties at the given position: id -1
     * opens the add-party screen, and positive ids copy the party's state into the place of
     * supply.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.party_auto) {
            selectedPartyId = parties.get(position).getParty_id();
            String item = parent.getItemAtPosition(position).toString();
            if (selectedPartyId == -1) {
                openAddParty();
            }

            if (selectedPartyId > 0) {
                placeOfSupplyAuto.setText(parties.get(position).getParty_state(), false);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The up arrow finishes the activity, and the item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Return-date picker. It parses and formats dates exactly like StartdatePicker2 but writes
     * into returnDateText, which validateForm checks against the financial year.
     */
    @SuppressLint("WrongConstant")
    public void showReturnDatePicker(String dateText) {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (!dateText.equals("")) {
            String[] temp = dateText.split("-");
            year = Integer.parseInt(temp[2].trim());
            month = Integer.parseInt(temp[1]) - 1;
            day = Integer.parseInt(temp[0].trim());
        }

        DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                        this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // DatePicker months run 0 to 11, so 1 is added. Day and month
                                // below 10 get a leading zero, so the text keeps the dd-MM-yyyy
                                // layout that the parse above expects.
                                String mon = "" + (month + 1);
                                String daye = "" + dayOfMonth;
                                if (month + 1 < 10) {
                                    mon = "0" + (month + 1);
                                }
                                if (dayOfMonth < 10) {
                                    daye = "0" + dayOfMonth;
                                }
                                String date = BillingHelpers.concatValues(daye, "-", mon, "-", year);
                                returnDateText.setText(date);
                            }
                        },
                        year,
                        month,
                        day);
        datePickerDialog.show();
    }

}
