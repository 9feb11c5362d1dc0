/*
 * Builds, edits, duplicates and converts sale invoices on one screen, then stores them through
 * BillingDatabaseHelper and prints new ones. onCreate reads the launch extras to choose a single
 * mode, fills the party, product, unit, GST and cash/bank lists, and then either loads a stored
 * bill (edit, duplicate, sale order, estimate or delivery challan) or writes a fresh invoice
 * number and date. Line items live in saleItems, which is shared by the RecyclerView adapter, the
 * hardware barcode key handler, the camera scanner result and the full-screen item dialog. Every
 * item change ends in recalculateTotals, which rebuilds the total, received and due fields. Saving
 * runs validateForm first, then saveNewSale, which prints, or updateSale, which closes the screen.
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
import android.view.KeyEvent;
import android.view.View;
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
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.BillItemActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankSpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.GstSpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyAutoCompleteAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesBillAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.UnitAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.barcodescan.HalfScannerActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gst;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.BluetoothHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DecimalInputFilter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ReceiptPrinter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;


public class AddSaleActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    // Database Helpers
    private BillingDatabaseHelper database;
    /**
     * Printer record stored under "BILL". printInvoice reads its address, port and connection type
     * to choose between Wi-Fi and Bluetooth thermal output.
     */
    PrinterModel printerModel;
    /**
     * POS page size setting. The value "2 inch (58mm)" makes printInvoice pass 32 to the thermal
     * printer; any other value, or an empty one, passes 48.
     */
    String posPageSize = "";
    RecyclerView itemsRecyclerView;
    SalesBillAdapter saleItemAdapter;
    /**
     * Set only when the intent carries SALE_EDIT_ID. With editSaleId above zero it sends SAVE to
     * updateSale instead of saveNewSale and gives DELETE its target id.
     */
    boolean isEditing = false;
    int editSaleId = 0;
    LinearLayoutManager layoutManager;
    /**
     * Financial year read once in onCreate; validateForm rejects any invoice date that falls
     * outside it.
     */
    FinancialYear financialYear;
    /**
     * Request codes that link replies back to their callers: the camera code matches the
     * permission result to startScanner, and the scan code matches onActivityResult to the scanner
     * launch.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1369;
    private static final int SCAN_REQUEST_CODE = 9631;
    private final int permissionRequestCode = 111;
    private File outputFile;
    AllPrintUtility printUtility;
    /**
     * Built only when DEFAULT_PRINTER_THERMAL is "true" and null otherwise; in that case
     * printInvoice shows the configure-printer toast instead of printing.
     */
    ReceiptPrinter thermalPrinter;
    private boolean billLoaded = false;

    // GUI Elements
    SwitchCompat cashSaleSwitch;
    ImageButton closeButton;
    TextView dueAmount;
    RelativeLayout actionLayout;
    CheckBox fullPaidCheckBox;
    LinearLayout referenceLayout;
    Button editButton, deleteButton;
    EditText billingName;
    EditText billingPhone;
    LinearLayout paymentDetailsLayout, amountLayout;
    TextInputLayout billingNameLayout;
    TextInputLayout billingPhoneLayout;
    EditText invoiceDate;
    List<CashBankModel> cashBanks;
    Spinner paymentModeSpinner2;
    EditText totalAmount;
    EditText receivedAmount;
    EditText paymentRefNo;
    EditText notes;

    /**
     * Party picker. Its adapter is backed by parties, whose entry at position 0 is a placeholder
     * with id -1 and an empty name, added by loadParties.
     */
    private AutoCompleteTextView partyInput;
    ArrayList<Party> parties;
    PartyAutoCompleteAdapter partyAdapter;
    /**
     * Id of the entry last picked from the dropdown. The value -1 means the placeholder was
     * picked, which opens AddPartyActivity.
     */
    int pickedPartyId;
    /**
     * Party saved with the bill. -100 means no stored party matches the typed name; the party text
     * watcher and selectPartyById keep it current.
     */
    int selectedPartyId = -100;

    // Data Models
    ArrayList<SalesBillItem> saleItems;
    /**
     * Rows from a stored bill (sale_detail_id above 0) that the user removed. updateSale passes
     * them to saveSaleBill together with the rows that remain.
     */
    List<SalesBillItem> deletedItems;
    List<Product> products;
    /**
     * Starts with a synthetic "None" unit (id -1) at position 0, followed by the stored units. The
     * item dialog copies this list or narrows it for each product.
     */
    List<Units> units;
    List<Gst> gstList;

    // Scanner and UI Helpers
    private Class<?> pendingScannerClass;
    String thermalPrinterSetting;
    /**
     * When true, SCAN reveals barcodeInput for a keyboard-style hardware scanner instead of
     * opening the camera scanner.
     */
    boolean externalScannerEnabled = false;
    AutoCompleteTextView stateInput;
    String[] states;

    // Additional GUI Components
    EditText invoiceNo;
    /**
     * Invoice number the edited bill had when it was loaded. updateSale sends it next to the
     * number now in the field, which the user may have changed.
     */
    int oldInvoiceNo = 0;
    TextView dueLabel;
    EditText barcodeInput;
    Button addItemsButton, scanButton;

    // State and Session Flags
    int saleOrderId = 0, saleEstimateId = 0, challanId = 0, duplicateSaleId = 0, savedInvoiceId = 0;
    /**
     * Set in loadEditBill from getSaleEditStatus. A status of 404 leaves it false, and EDIT and
     * DELETE then only show a notice dialog; any other status sets it true and allows editing and
     * deleting.
     */
    boolean isEditBlocked = false;
    boolean fromSaleOrder = false;
    boolean fromEstimate = false;
    boolean fromChallan = false;

    TextInputLayout partyLayout;

    public AddSaleActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sale);
        // Edge-to-edge drawing is turned on only from API level VANILLA_ICE_CREAM. On that level
        // the root view is padded by applySystemInsets so its content stays clear of the system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
            EdgeToEdge.enable(this);
            View rootLayout = this.findViewById(R.id.rootView);
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, AddSaleActivity::applySystemInsets);
        }

        // The database helper is created first because every later step reads from it: settings,
        // the financial year, the print utility and all the lists.
        database = new BillingDatabaseHelper(this);
        financialYear = database.getCurrentFinancialYear();
        printUtility = new AllPrintUtility(this, database, new PrintStatusCallback(this));
        states = getResources().getStringArray(R.array.states_array);

        // Step 1: Read the launch mode from the intent extras
        Intent intent = getIntent();
        // The first matching extra wins, so an intent that carries SALE_EDIT_ID and a conversion
        // extra opens in edit mode. Each conversion mode needs both its FROM_ flag and its id
        // extra; the id falls back to 0, which the load step treats as not set.
        if (intent.hasExtra("SALE_EDIT_ID")) {
            isEditing = true;
            editSaleId = intent.getIntExtra("SALE_EDIT_ID", 0);
        } else if (intent.hasExtra("FROM_SALEORDER") && intent.hasExtra("SALE_ORDER_ID")) {
            fromSaleOrder = true;
            saleOrderId = intent.getIntExtra("SALE_ORDER_ID", 0);
        } else if (intent.hasExtra("FROM_ESTIMATE") && intent.hasExtra("SALE_ESTIMATE_ID")) {
            fromEstimate = true;
            saleEstimateId = intent.getIntExtra("SALE_ESTIMATE_ID", 0);
        } else if (intent.hasExtra("FROM_DELIVERY") && intent.hasExtra("CHALLAN_ID")) {
            fromChallan = true;
            challanId = intent.getIntExtra("CHALLAN_ID", 0);
        } else if (intent.hasExtra("SALE_DUPLICATE_ID")) {
            duplicateSaleId = intent.getIntExtra("SALE_DUPLICATE_ID", 0);
        }

        // Step 2: Initialization of Core Data Models
        externalScannerEnabled = database.getSetting("ENABLE_EXTERNAL_BARCODE_SCANNER").equals("true");
        cashBanks = new ArrayList<>();
        parties = new ArrayList<>();
        saleItems = new ArrayList<>();
        deletedItems = new ArrayList<>();
        products = new ArrayList<>();
        units = new ArrayList<>();
        gstList = new ArrayList<>();

        // Step 3: View binding
        actionLayout = findViewById(R.id.actionLayout);
        closeButton = findViewById(R.id.close);
        partyLayout = findViewById(R.id.partyLayout);
        cashSaleSwitch = findViewById(R.id.cashSaleSwitch);

        invoiceNo = findViewById(R.id.invoiceNo);
        billingName = findViewById(R.id.billingName);
        billingNameLayout = findViewById(R.id.billingNameLayout);
        billingPhoneLayout = findViewById(R.id.billingPhoneLayout);
        billingPhone = findViewById(R.id.billingPhone);
        invoiceDate = findViewById(R.id.invoiceDate);

        dueLabel = findViewById(R.id.dueLabel);
        totalAmount = findViewById(R.id.totalAmount);
        receivedAmount = findViewById(R.id.receivedAmount);
        fullPaidCheckBox = findViewById(R.id.fullPaidCheckBox);
        dueAmount = findViewById(R.id.dueAmount);

        notes = findViewById(R.id.notes);
        barcodeInput = findViewById(R.id.barcodeInput);
         partyInput = findViewById(R.id.txtPartyName);
        paymentRefNo = findViewById(R.id.paymentRefNo);
        paymentDetailsLayout = findViewById(R.id.paymentDetailsLayout);
        referenceLayout = findViewById(R.id.referenceLayout);
        amountLayout = findViewById(R.id.amountLayout);
        paymentModeSpinner2 = findViewById(R.id.paymentModeSpinner2);
        stateInput = findViewById(R.id.stateInput);
        editButton = findViewById(R.id.saveButton);
        deleteButton = findViewById(R.id.cancelButton);

        itemsRecyclerView = findViewById(R.id.recyclerItems);

        // Fixed state names from resources. A party pick fills this field and locks it against
        // typing; an unknown party name clears it and unlocks it.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_simple_spinner_item, states);
        adapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        stateInput.setAdapter(adapter);

        // Orientation 1 is LinearLayoutManager.VERTICAL and the list is not reversed. Fixed size
        // is false because the row count changes as items are added and removed.
        layoutManager = new LinearLayoutManager(this, 1, false);
        itemsRecyclerView.setLayoutManager(layoutManager);
        itemsRecyclerView.setHasFixedSize(false);
        // The adapter holds the same saleItems list, so each change made elsewhere only needs
        // notifyDataSetChanged for the rows to update.
        saleItemAdapter = new SalesBillAdapter(this, saleItems, itemActionListener);
        itemsRecyclerView.setAdapter(saleItemAdapter);

        scanButton = findViewById(R.id.btnScan);
        addItemsButton = findViewById(R.id.btnAddItems);

        // Step 4: Hook up Click Listeners
        addItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new row is added to saleItems before the dialog opens. Its product_id stays
                // 0 until the dialog saves it, and that is how cancel and close find the row and
                // remove it again.
                SalesBillItem newItem = new SalesBillItem();
                saleItems.add(newItem);
                showItemDialog(newItem);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hardware-scanner mode reuses barcodeInput and its key listener. Otherwise the
                // camera scanner is started, after asking for the camera permission if needed.
                if (externalScannerEnabled) {
                    barcodeInput.setVisibility(View.VISIBLE);
                    barcodeInput.requestFocus();
                } else {
                    startScanner(HalfScannerActivity.class);
                }
            }
        });

        // The adapter must exist before loadInitialData runs, because loadParties calls
        // partyAdapter.notifyDataSetChanged.
        partyAdapter  = new PartyAutoCompleteAdapter(this, R.layout.custom_simple_spinner_item, parties);
        partyAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        partyInput.setAdapter(partyAdapter);

        // Runs before any loader, because each loader matches the bill's party and payment mode
        // against parties and cashBanks.
        loadInitialData();

        // Conversion and duplicate modes call initInvoiceDefaults first, so the new invoice gets
        // the next number and today's date rather than the source document's. Edit mode skips this
        // and shows the bill's own number and date.
        if (fromSaleOrder && saleOrderId > 0) {
            initInvoiceDefaults();
            loadSaleOrderBill();
        } else if (fromEstimate && saleEstimateId > 0) {
            initInvoiceDefaults();
            loadEstimateBill();
        } else if (fromChallan && challanId > 0) {
            initInvoiceDefaults();
            loadChallanBill();
        } else if (duplicateSaleId > 0) {
            initInvoiceDefaults();
            loadDuplicateBill();
        } else if (isEditing && editSaleId > 0) {
            loadEditBill();
        } else {
            initInvoiceDefaults();
        }

        invoiceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current date text so the picker opens on it. An empty field passes
                // "", which makes the picker open on today.
                showDatePicker(BillingHelpers.editTextLength(invoiceDate) > 0 ? invoiceDate.getText().toString() : "");
            }
        });

        cashSaleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A cash sale hides party picking and the received, due and reference inputs, and
                // shows a free-text billing name and phone instead. Turning the switch off
                // reverses every one of these changes.
                if (isChecked) {
                    partyLayout.setVisibility(View.GONE);
                    getPartyInput(AddSaleActivity.this).setVisibility(View.GONE);
                    billingName.setVisibility(View.VISIBLE);
                    billingNameLayout.setVisibility(View.VISIBLE);
                    billingPhoneLayout.setVisibility(View.VISIBLE);
                    billingPhone.setVisibility(View.VISIBLE);
                    referenceLayout.setVisibility(View.GONE);
                    amountLayout.setVisibility(View.GONE);
                    receivedAmount.setVisibility(View.GONE);
                    dueAmount.setVisibility(View.GONE);
                    fullPaidCheckBox.setVisibility(View.GONE);
                    dueLabel.setVisibility(View.GONE);
                } else {
                    partyLayout.setVisibility(View.VISIBLE);
                    getPartyInput(AddSaleActivity.this).setVisibility(View.VISIBLE);
                    billingName.setVisibility(View.GONE);
                    billingPhone.setVisibility(View.GONE);
                    billingNameLayout.setVisibility(View.GONE);
                    billingPhoneLayout.setVisibility(View.GONE);
                    referenceLayout.setVisibility(View.VISIBLE);
                    amountLayout.setVisibility(View.VISIBLE);
                    receivedAmount.setVisibility(View.VISIBLE);
                    dueAmount.setVisibility(View.VISIBLE);
                    fullPaidCheckBox.setVisibility(View.VISIBLE);
                    dueLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text records the form state. "EDIT" is set only by loadEditBill for a
                // locked stored bill; any other text means the form is editable and the press
                // saves.
                if (editButton.getText().equals("EDIT")) {
                    // With isEditBlocked false the stored bill cannot be changed, so only the
                    // edit-sale notice appears. Otherwise the form unlocks, and the buttons become
                    // SAVE and CANCEL.
                    if (!isEditBlocked) {
                        showInfoDialogOf(AddSaleActivity.this);
                    } else {
                        actionLayout.setVisibility(View.GONE);
                        cashSaleSwitch.setClickable(true);
                        editButton.setText("SAVE");
                        deleteButton.setText("CANCEL");
                    }
                } else {
                    // Saving happens only when every check in validateForm passes. Edit mode
                    // updates the stored bill; every other mode inserts a new one.
                    if (validateFormOf(AddSaleActivity.this)) {
                        if (isEditing && editSaleId > 0) {
                            updateSaleOf(AddSaleActivity.this);
                        } else {
                            saveSaleOf(AddSaleActivity.this);
                        }
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DELETE mirrors EDIT: with isEditBlocked false it shows only the
                // delete-not-allowed notice; otherwise it asks to confirm before deleting.
                if (deleteButton.getText().equals("DELETE")) {
                    if (!isEditBlocked) {
                        MaterialAlertDialogBuilder deleteNotAllowedDialog = new MaterialAlertDialogBuilder(AddSaleActivity.this);
                        String title = getString(R.string.delete_not_allowed);
                        deleteNotAllowedDialog.setTitle(title);
                        deleteNotAllowedDialog.setMessage(getString(R.string.delete_not_allowed_cn_msg));
                        deleteNotAllowedDialog.setCancelable(true);
                        deleteNotAllowedDialog.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        deleteNotAllowedDialog.create().show();
                    } else {
                        MaterialAlertDialogBuilder deleteDialog = new MaterialAlertDialogBuilder(AddSaleActivity.this);
                        String title = getString(R.string.delete_sale);
                        deleteDialog.setTitle(title);
                        deleteDialog.setMessage(getString(R.string.delete_sale_msg));
                        deleteDialog.setCancelable(true);
                        deleteDialog.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The screen closes only when deleteSale reports success; on
                                // failure the confirmation dialog stays open.
                                if (getDatabaseOf(AddSaleActivity.this).deleteSale(editSaleId)) {
                                    finish();
                                    dialogInterface.dismiss();
                                }
                            }
                        });
                        deleteDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        deleteDialog.create().show();
                    }
                } else {
                    // Any text other than DELETE, such as CANCEL, closes the screen without
                    // saving.
                    finish();
                }
            }
        });

        receivedAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Due is total minus received, shown to two decimals. For example, a total of 500
                // and a received amount of 200 give 300.00. When the total is 0 or empty, due is
                // left unchanged.
                if (BillingHelpers.editTextLength(receivedAmount) > 0) {
                    double total = 0.0;
                    double received = 0.0;

                    if (BillingHelpers.editTextLength(totalAmount) > 0) {
                        total = BillingHelpers.parseTextDouble(totalAmount);
                    }
                    if (BillingHelpers.editTextLength(receivedAmount) > 0) {
                        received = BillingHelpers.parseTextDouble(receivedAmount);
                    }
                    if (total > 0) {
                        dueAmount.setText(String.format("%.2f", (total - received)));
                    }
                } else {
                    // An emptied received field means nothing has been paid, so due copies the
                    // total text as it stands.
                    dueAmount.setText(totalAmount.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        fullPaidCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Setting receivedAmount fires its watcher, which writes due as total minus
                    // received. The next line then writes "0" over it, and both fields are locked
                    // so they stay equal to the total.
                    receivedAmount.setText(totalAmount.getText().toString());
                    dueAmount.setText("0");
                    receivedAmount.setEnabled(false);
                    dueAmount.setEnabled(false);
                } else {
                    receivedAmount.setEnabled(true);
                    dueAmount.setEnabled(true);
                    // Unchecking clears both fields instead of restoring earlier values, so the
                    // user types the received amount again.
                    dueAmount.setText("");
                    receivedAmount.setText("");
                }
            }
        });

        partyInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes parties directly, and entry 0 is the id -1 placeholder.
                // Picking it opens AddPartyActivity, whose result reloads the list through
                // addPartyLauncher.
                pickedPartyId = parties.get(i).getParty_id();
                if (pickedPartyId == -1) {
                    AddSaleActivity.this.openAddParty();
                }
                // A stored party fills the state field from its record and locks the field against
                // focus, so the state always comes from the party.
                if (pickedPartyId > 0) {
                    selectedPartyId = parties.get(i).getParty_id();
                    stateInput.setText(parties.get(i).getParty_state(), false);
                    stateInput.setFocusable(false);
                }
            }
        });

        partyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Compares the trimmed text, ignoring case, with each party name. A match sets the
                // party id and state and stops the loop. Each entry that does not match first
                // resets the id to -100 and clears and unlocks the state, so the outcome is either
                // the matched party or no party. Empty text changes nothing.
                if (getPartyInput(AddSaleActivity.this).getText().toString().trim().length() > 0) {
                    for (Party party : parties) {
                        if (party.getParty_name().toLowerCase().equals(getPartyInput(AddSaleActivity.this).getText().toString().trim().toLowerCase())) {
                            selectedPartyId = party.getParty_id();
                            stateInput.setText(party.getParty_state(), false);
                            stateInput.setFocusable(false);
                            break;
                        } else {
                            selectedPartyId = -100;
                            stateInput.setText("", false);
                            stateInput.setFocusableInTouchMode(true);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Step 5: Setup Printer Hardware Conditions along with Hardware Barcode Matching
        thermalPrinterSetting = database.getSetting("DEFAULT_PRINTER_THERMAL");
        printerModel = database.getPrinter("BILL");
        posPageSize = database.getSetting("POS_PRINTER_PAGE_SIZE");
        if (thermalPrinterSetting != null && thermalPrinterSetting.equals("true")) {
            thermalPrinter = new ReceiptPrinter(this, this, database, printerModel, null);
        }

        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter counts only when the key is released, so one press does not act twice; Tab
                // counts on any key action. Returning true consumes the key even when the field is
                // empty, so focus stays on the scanner field.
                if ((keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_TAB)) {
                    if (BillingHelpers.editTextLength(barcodeInput) > 0) {
                        // The scanned text is matched against product codes. A null result, or a
                        // product id of 0 or less, goes to the not-found toast.
                        Product product = getDatabaseOf(AddSaleActivity.this).getProductByCode(barcodeInput.getText().toString());
                        if (product != null && product.getProduct_id() > 0) {
                            boolean alreadyAdded = false;
                            SalesBillItem billItem = null;
                            // A product already in the bill is found by product id and its
                            // quantity is raised, so repeated scans never add a second row for the
                            // same product.
                            for (SalesBillItem item : saleItems) {
                                if (item.getProduct_id() == product.getProduct_id()) {
                                    alreadyAdded = true;
                                    billItem = item;
                                    break;
                                }
                            }

                            if (!alreadyAdded && billItem == null) {
                                billItem = new SalesBillItem();
                            }

                            // Setting up values
                            billItem.setProduct_name(product.getProduct_name());
                            billItem.setProduct_id(product.getProduct_id());

                            // Adds one to the quantity the row already holds. Every scan then
                            // reprices the row from the product record, which resets discounts,
                            // cess, description and serial number.
                            double productQty = billItem.getQty() + 1.0;
                            double productRate = product.getSale_price();
                            billItem.setQty(productQty);
                            billItem.setItem_description("");
                            billItem.setItem_serial_no("");
                            billItem.setHsn(product.getHsn_code() != null ? product.getHsn_code().toString() : "");
                            billItem.setMeasurement_id(product.getMeasurement_id());
                            billItem.setMeasurement(product.getMeasurements() != null ? product.getMeasurements() : "None");

                            double productGstPer = product.getGst_per();
                            billItem.setGst_id(product.getGst_id());
                            billItem.setGst_per(productGstPer);
                            billItem.setSale_rate(productRate);

                            // A sale_tax_excluding value of 0 marks the product's sale price as
                            // GST-inclusive, so a base price is derived below.
                            if (product.getSale_tax_excluding() == 0) {
                                billItem.setIncluding_gst(true);
                            } else {
                                billItem.setIncluding_gst(false);
                            }

                            // The base price equals the sale rate unless the rate is GST-inclusive
                            // and both the rate and the GST percent are positive. In that case
                            // BillingHelpers.computeRatio derives it from the GST percent.
                            double productBasePrice = productRate;
                            if (productRate > 0.0 && productGstPer > 0.0) {
                                if (product.getSale_tax_excluding() == 0) {
                                    productBasePrice = BillingHelpers.computeRatio(productGstPer, 100.0, 1.0, productRate);
                                }
                            }

                            billItem.setBase_price(productBasePrice);
                            billItem.setCess(0.0);
                            billItem.setDiscount_per(0.0);
                            billItem.setDiscount_per_unit(0.0);
                            billItem.setDiscount_per(0.0);

                            // With no discount, taxable is quantity times base price. For example,
                            // an exclusive rate of 100 at 18% scanned twice gives a taxable amount
                            // of 200, GST of 36 and a total of 236.
                            double taxable_amount = productQty * productBasePrice - 0.0;
                            billItem.setTaxable_amount(taxable_amount);
                            billItem.setDiscount_amount(0.0);

                            double gst_amount = 0.0;
                            if (productGstPer > 0.0) {
                                gst_amount = productGstPer / 100.0 * taxable_amount;
                                billItem.setGst_amount(gst_amount);
                            } else {
                                billItem.setGst_amount(0.0);
                            }

                            billItem.setCess_amount(0.0);
                            double total_amount = taxable_amount + gst_amount + 0.0; // Cess is 0.0
                            billItem.setTotal_amount(total_amount);

                            // Only a row created by this scan is appended; an existing row was
                            // updated in place.
                            if (!alreadyAdded) {
                                saleItems.add(billItem);
                            }

                            // Rebuilds the grand total, received and due, and re-appends the
                            // placeholder row.
                            recalculateTotalsOf(AddSaleActivity.this);

                            // recalculateTotals appends a placeholder whenever rows exist, so the
                            // size is above 0 here and the standalone add and scan buttons are
                            // hidden.
                            if (saleItems.size() > 0) {
                                addItemsButton.setVisibility(View.GONE);
                                scanButton.setVisibility(View.GONE);
                            } else {
                                addItemsButton.setVisibility(View.VISIBLE);
                                scanButton.setVisibility(View.VISIBLE);
                            }

                            saleItemAdapter.notifyDataSetChanged();
                            // Clears the field and keeps focus on it so the next hardware scan
                            // lands in it.
                            barcodeInput.setText("");
                            barcodeInput.requestFocus();
                        } else {
                            Toast.makeText(AddSaleActivity.this, "Product with this barcode not found.", Toast.LENGTH_SHORT).show();
                            barcodeInput.setText("");
                            barcodeInput.requestFocus();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

    }

    private void loadInitialData() {
        // Builds the party list with nothing selected, because an id of 0 matches no party.
        loadParties(0);
        products.addAll(database.getProducts(0));
        gstList.addAll(database.getAllGst());

        // The "None" unit with id -1 goes in first, so it is always at position 0 of the full unit
        // list.
        Units noneUnit = new Units();
        noneUnit.setUnit_id(-1);
        noneUnit.setUnit_name("None");
        units.add(0, noneUnit);
        units.addAll(database.loadUnits());

        cashBanks.addAll(database.listCashBanks(false));
        // The cash/bank spinner's positions match cashBanks indexes; saveNewSale and updateSale
        // read the payment mode at the spinner's position.
        CashBankSpinnerAdapter cashBankAdapter = new CashBankSpinnerAdapter(this, android.R.layout.simple_spinner_item, cashBanks);
        cashBankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentModeSpinner2.setAdapter(cashBankAdapter);

        paymentModeSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the account named exactly "Cash" hides the payment reference inputs. Any
                // other account, such as a bank, shows them.
                if (!cashBankAdapter.getItem(i).getCash_bank_name().equals("Cash")) {
                    paymentDetailsLayout.setVisibility(View.VISIBLE);
                    paymentRefNo.setVisibility(View.VISIBLE);
                } else {
                    paymentDetailsLayout.setVisibility(View.GONE);
                    paymentRefNo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void loadDuplicateBill() {
        // Copies the stored bill's total, notes, party or billing details, state and items into a
        // new invoice. Received is reset to 0 and the payment reference is cleared. The payment
        // mode is not copied, so the spinner keeps its first entry. When the bill is not found,
        // the form stays as a blank new invoice.
        SaleBill bill = database.getSaleBill(duplicateSaleId);
        if (bill != null) {
            totalAmount.setText(String.format("%.2f", bill.getTotal_amount()));
            receivedAmount.setText(String.format("%.2f", 0.0));

            notes.setText(bill.getInvoice_notes());
            if (bill.getIs_cash_sale() == 1) {
                // setChecked fires the cash-sale switch listener, which applies the same
                // visibility; the lines that follow repeat it.
                cashSaleSwitch.setChecked(true);
                partyLayout.setVisibility(View.GONE);
                partyInput.setVisibility(View.GONE);
                billingNameLayout.setVisibility(View.VISIBLE);
                billingName.setVisibility(View.VISIBLE);
                billingPhoneLayout.setVisibility(View.VISIBLE);
                billingPhone.setVisibility(View.VISIBLE);
                receivedAmount.setVisibility(View.GONE);
                dueAmount.setVisibility(View.GONE);
                fullPaidCheckBox.setVisibility(View.GONE);
                dueLabel.setVisibility(View.GONE);
                referenceLayout.setVisibility(View.GONE);
                amountLayout.setVisibility(View.GONE);

                billingName.setText(bill.getBilling_name() != null ? bill.getBilling_name() : "");
                billingPhone.setText(bill.getBilling_phone() != null ? bill.getBilling_phone() : "");
            } else {
                partyLayout.setVisibility(View.VISIBLE);
                partyInput.setVisibility(View.VISIBLE);
                billingNameLayout.setVisibility(View.GONE);
                billingName.setVisibility(View.GONE);
                billingPhoneLayout.setVisibility(View.GONE);
                billingPhone.setVisibility(View.GONE);
                receivedAmount.setVisibility(View.VISIBLE);
                dueAmount.setVisibility(View.VISIBLE);
                fullPaidCheckBox.setVisibility(View.VISIBLE);
                dueLabel.setVisibility(View.VISIBLE);
                referenceLayout.setVisibility(View.VISIBLE);
                amountLayout.setVisibility(View.VISIBLE);

                // The party is restored only if its id is still in the loaded list. If it is not,
                // the party field stays empty and selectedPartyId stays -100.
                if (parties.size() > 0) {
                    for (int i = 0; i < parties.size(); i++) {
                        if (bill.getParty_id() > 0 && parties.get(i).getParty_id() == bill.getParty_id()) {
                            selectedPartyId = bill.getParty_id();
                            partyInput.setText(parties.get(i).getParty_name(), false);
                            break;
                        }
                    }
                }
                // Because received was reset to 0, the full stored total shows as due.
                dueAmount.setText(String.format("%.2f", (bill.getTotal_amount() - 0.0)));
            }
            paymentRefNo.setText("");
            stateInput.setText(bill.getState(), false);
            stateInput.setFocusable(false);
            // The stored rows are appended as loaded. The total field keeps the stored total until
            // an item change calls recalculateTotals.
            saleItems.addAll(bill.getSalesBillItems());
            saleItemAdapter.notifyDataSetChanged();
        }
    }

    private void loadEditBill() {
        // Sets the buttons to EDIT and DELETE before loading. Those texts are what the button
        // listeners use to tell the locked stored-bill state apart.
        editButton.setText("EDIT");
        deleteButton.setText("DELETE");
        SaleBill bill = database.getSaleBill(editSaleId);
        if (bill != null) {
            billLoaded = true;
            invoiceNo.setText("" + bill.getInvoice_no());
            // Kept so updateSale can send the original number together with the number now in the
            // field.
            oldInvoiceNo = bill.getInvoice_no();
            invoiceDate.setText(bill.getInvoice_date());
            totalAmount.setText(String.format("%.2f", bill.getTotal_amount()));
            receivedAmount.setText(String.format("%.2f", bill.getPaid_amount()));

            notes.setText(bill.getInvoice_notes());
            if (bill.getIs_cash_sale() == 1) {
                cashSaleSwitch.setChecked(true);
                partyLayout.setVisibility(View.GONE);
                partyInput.setVisibility(View.GONE);
                billingNameLayout.setVisibility(View.VISIBLE);
                billingName.setVisibility(View.VISIBLE);
                billingPhoneLayout.setVisibility(View.VISIBLE);
                billingPhone.setVisibility(View.VISIBLE);
                receivedAmount.setVisibility(View.GONE);
                dueAmount.setVisibility(View.GONE);
                fullPaidCheckBox.setVisibility(View.GONE);
                dueLabel.setVisibility(View.GONE);
                referenceLayout.setVisibility(View.GONE);
                amountLayout.setVisibility(View.GONE);

                billingName.setText(bill.getBilling_name() != null ? bill.getBilling_name() : "");
                billingPhone.setText(bill.getBilling_phone() != null ? bill.getBilling_phone() : "");
            } else {
                partyLayout.setVisibility(View.VISIBLE);
                partyInput.setVisibility(View.VISIBLE);
                billingNameLayout.setVisibility(View.GONE);
                billingName.setVisibility(View.GONE);
                billingPhoneLayout.setVisibility(View.GONE);
                billingPhone.setVisibility(View.GONE);
                receivedAmount.setVisibility(View.VISIBLE);
                dueAmount.setVisibility(View.VISIBLE);
                fullPaidCheckBox.setVisibility(View.VISIBLE);
                dueLabel.setVisibility(View.VISIBLE);
                referenceLayout.setVisibility(View.VISIBLE);
                amountLayout.setVisibility(View.VISIBLE);

                if (parties.size() > 0) {
                    for (int i = 0; i < parties.size(); i++) {
                        if (bill.getParty_id() > 0 && parties.get(i).getParty_id() == bill.getParty_id()) {
                            selectedPartyId = bill.getParty_id();
                            partyInput.setText(parties.get(i).getParty_name(), false);
                            break;
                        }
                    }
                }
                // The exact double comparison sets full-paid only when paid equals total. Checking
                // the box fires its listener, which copies the total into received, sets due to 0
                // and locks both fields. Any other amounts show due as total minus paid, for
                // example 1000 - 400 = 600.00.
                if (bill.getPaid_amount() == bill.getTotal_amount()) {
                    fullPaidCheckBox.setChecked(true);
                } else {
                    dueAmount.setText(String.format("%.2f", (bill.getTotal_amount() - bill.getPaid_amount())));
                }
            }
            paymentRefNo.setText(bill.getPayment_ref_no() != null ? bill.getPayment_ref_no() : "");

            // Restores the payment mode by matching cash_bank_id. If no account matches, the
            // spinner keeps its first entry.
            if (cashBanks.size() > 0) {
                for (int i = 0; i < cashBanks.size(); i++) {
                    if (cashBanks.get(i).getCash_bank_id() == bill.getPayment_mode()) {
                        paymentModeSpinner2.setSelection(i);
                        break;
                    }
                }
            }

            stateInput.setText(bill.getState(), false);
            stateInput.setFocusable(false);
            // The loaded rows keep their sale_detail_id values. This is what lets the delete
            // action put removed rows into deletedItems and lets updateSale send them back by id.
            saleItems.addAll(bill.getSalesBillItems());
            saleItemAdapter.notifyDataSetChanged();
        }
        // The form starts locked: the action layout is shown and the cash-sale switch cannot be
        // toggled until EDIT unlocks it.
        actionLayout.setVisibility(View.VISIBLE);
        cashSaleSwitch.setClickable(false);

        // The status is read after the form is filled. It decides whether EDIT and DELETE unlock
        // the form or only show a notice.
        if (database.getSaleEditStatus(Integer.valueOf(editSaleId)) == 404) {
            isEditBlocked = false;
        } else {
            isEditBlocked = true;
        }
    }

    private void loadChallanBill() {
        // Converts a delivery challan into a sale. The credit-sale layout is always used, and the
        // party, paid amount, payment mode, state and items are copied from the challan.
        SaleBill bill = database.loadDeliveryChallanBill(challanId);
        if (bill != null) {
            totalAmount.setText(String.format("%.2f", bill.getTotal_amount()));
            receivedAmount.setText(String.format("%.2f", bill.getPaid_amount()));

            notes.setText(bill.getInvoice_notes());
            partyLayout.setVisibility(View.VISIBLE);
            partyInput.setVisibility(View.VISIBLE);
            billingNameLayout.setVisibility(View.GONE);
            billingName.setVisibility(View.GONE);
            billingPhoneLayout.setVisibility(View.GONE);
            billingPhone.setVisibility(View.GONE);
            receivedAmount.setVisibility(View.VISIBLE);
            dueAmount.setVisibility(View.VISIBLE);
            fullPaidCheckBox.setVisibility(View.VISIBLE);
            dueLabel.setVisibility(View.VISIBLE);
            referenceLayout.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);

            if (parties.size() > 0) {
                for (int i = 0; i < parties.size(); i++) {
                    if (bill.getParty_id() > 0 && parties.get(i).getParty_id() == bill.getParty_id()) {
                        selectedPartyId = bill.getParty_id();
                        partyInput.setText(parties.get(i).getParty_name(), false);
                        break;
                    }
                }
            }
            if (bill.getPaid_amount() == bill.getTotal_amount()) {
                fullPaidCheckBox.setChecked(true);
            } else {
                dueAmount.setText(String.format("%.2f", (bill.getTotal_amount() - bill.getPaid_amount())));
            }

            paymentRefNo.setText(bill.getPayment_ref_no() != null ? bill.getPayment_ref_no() : "");

            if (cashBanks.size() > 0) {
                for (int i = 0; i < cashBanks.size(); i++) {
                    if (cashBanks.get(i).getCash_bank_id() == bill.getPayment_mode()) {
                        paymentModeSpinner2.setSelection(i);
                        break;
                    }
                }
            }

            stateInput.setText(bill.getState(), false);
            stateInput.setFocusable(false);
            saleItems.addAll(bill.getSalesBillItems());
            saleItemAdapter.notifyDataSetChanged();
        }
    }

    private void loadEstimateBill() {
        // Converts an estimate the same way as the challan loader, reading from
        // getSaleEstimateBill.
        SaleBill bill = database.getSaleEstimateBill(saleEstimateId);
        if (bill != null) {
            totalAmount.setText(String.format("%.2f", bill.getTotal_amount()));
            receivedAmount.setText(String.format("%.2f", bill.getPaid_amount()));
            notes.setText(bill.getInvoice_notes());

            partyLayout.setVisibility(View.VISIBLE);
            partyInput.setVisibility(View.VISIBLE);
            billingNameLayout.setVisibility(View.GONE);
            billingName.setVisibility(View.GONE);
            billingPhoneLayout.setVisibility(View.GONE);
            billingPhone.setVisibility(View.GONE);
            receivedAmount.setVisibility(View.VISIBLE);

            dueAmount.setVisibility(View.VISIBLE);
            fullPaidCheckBox.setVisibility(View.VISIBLE);
            dueLabel.setVisibility(View.VISIBLE);
            referenceLayout.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);

            if (parties.size() > 0) {
                for (int i = 0; i < parties.size(); i++) {
                    if (bill.getParty_id() > 0 && parties.get(i).getParty_id() == bill.getParty_id()) {
                        selectedPartyId = bill.getParty_id();
                        partyInput.setText(parties.get(i).getParty_name(), false);
                        break;
                    }
                }
            }
            if (bill.getPaid_amount() == bill.getTotal_amount()) {
                fullPaidCheckBox.setChecked(true);
            } else {
                dueAmount.setText(String.format("%.2f", (bill.getTotal_amount() - bill.getPaid_amount())));
            }

            paymentRefNo.setText(bill.getPayment_ref_no() != null ? bill.getPayment_ref_no() : "");
            if (cashBanks.size() > 0) {
                for (int i = 0; i < cashBanks.size(); i++) {
                    if (cashBanks.get(i).getCash_bank_id() == bill.getPayment_mode()) {
                        paymentModeSpinner2.setSelection(i);
                        break;
                    }
                }
            }

            stateInput.setText(bill.getState(), false);
            stateInput.setFocusable(false);
            saleItems.addAll(bill.getSalesBillItems());
            saleItemAdapter.notifyDataSetChanged();
        }
    }

    private void loadSaleOrderBill() {
        // Converts a sale order, which is read through getSaleBill2; the fields are copied the
        // same way as for estimates and challans.
        SaleBill bill = database.getSaleBill2(saleOrderId);
        if (bill != null) {
            totalAmount.setText(String.format("%.2f", bill.getTotal_amount()));
            receivedAmount.setText(String.format("%.2f", bill.getPaid_amount()));
            notes.setText(bill.getInvoice_notes());

            partyLayout.setVisibility(View.VISIBLE);
            partyInput.setVisibility(View.VISIBLE);
            billingNameLayout.setVisibility(View.GONE);
            billingName.setVisibility(View.GONE);
            billingPhoneLayout.setVisibility(View.GONE);
            billingPhone.setVisibility(View.GONE);
            receivedAmount.setVisibility(View.VISIBLE);
            dueAmount.setVisibility(View.VISIBLE);
            fullPaidCheckBox.setVisibility(View.VISIBLE);
            dueLabel.setVisibility(View.VISIBLE);
            referenceLayout.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);

            if (parties.size() > 0) {
                for (int i = 0; i < parties.size(); i++) {
                    if (bill.getParty_id() > 0 && parties.get(i).getParty_id() == bill.getParty_id()) {
                        selectedPartyId = bill.getParty_id();
                        partyInput.setText(parties.get(i).getParty_name(), false);
                        break;
                    }
                }
            }
            if (bill.getPaid_amount() == bill.getTotal_amount()) {
                fullPaidCheckBox.setChecked(true);
            } else {
                dueAmount.setText(String.format("%.2f", (bill.getTotal_amount() - bill.getPaid_amount())));
            }

            paymentRefNo.setText(bill.getPayment_ref_no() != null ? bill.getPayment_ref_no() : "");
            if (cashBanks.size() > 0) {
                for (int i = 0; i < cashBanks.size(); i++) {
                    if (cashBanks.get(i).getCash_bank_id() == bill.getPayment_mode()) {
                        paymentModeSpinner2.setSelection(i);
                        break;
                    }
                }
            }

            stateInput.setText(bill.getState(), false);
            stateInput.setFocusable(false);
            saleItems.addAll(bill.getSalesBillItems());
            saleItemAdapter.notifyDataSetChanged();
        }
    }

    private void initInvoiceDefaults() {
        // Uses the dd-MM-yyyy pattern, which showDatePicker splits on "-" and validateForm passes
        // to the financial-year check, so all three must keep the same pattern.
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String formattedDate = dateFormat.format(currentDate);

        // Asks the database for the next sales invoice number; the user can still change it before
        // saving.
        invoiceNo.setText("" + database.getNextSalesInvoiceNo());
        invoiceDate.setText(formattedDate);
    }

    private boolean checkBluetoothPermissions() {
        // Checks run in order and stop at the first missing permission. That one is requested and
        // false is returned. The request is asynchronous, so a call that prompts never returns
        // true; a later print attempt sees the grant. Each request has its own code, from 1 to 5.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, 1);
                return false;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, 2);
                return false;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 3);
                return false;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 4);
                return false;
            }
        }

        // From API 23, either fine or coarse location is enough. When neither is granted, both are
        // requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean locationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!locationGranted) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 5);
                return false;
            }
        }

        return true;
    }

    private void printInvoice(String invoiceNumber, int saleId, boolean zhModel) {
        // The thermal path runs whenever the setting is non-empty and not "false". Every thermal
        // branch, including each failure toast, ends with finish(), so the screen closes after a
        // save whether or not printing worked.
        if (thermalPrinterSetting != null && !thermalPrinterSetting.equals("") && !thermalPrinterSetting.equals("false")) {
            if (thermalPrinter != null && printerModel != null && printerModel.getPrinter_address() != null && !printerModel.getPrinter_address().isEmpty()) {
                if (printerModel.getPrinter_connection_type().equals("wifi")) {
                    if (posPageSize != null && !posPageSize.equals("")) {
                        // The 2-inch page size passes 32 to printInvoice; any other size passes
                        // 48.
                        if (posPageSize.equals("2 inch (58mm)")) {
                            thermalPrinter.printInvoice(saleId, 32);
                            finish();
                        } else {
                            thermalPrinter.printInvoice(saleId, 48);
                            finish();
                        }
                    } else {
                        thermalPrinter.printInvoice(saleId, 48);
                        finish();
                    }
                } else if (printerModel.getPrinter_connection_type().equals("bluetooth")) {
                    // Bluetooth printing needs a stored port and the permissions granted. The
                    // connection attempt is made here, and only a successful connect leads to
                    // printing.
                    if (printerModel.getPrinter_port() != null && !printerModel.getPrinter_port().isEmpty() && checkBluetoothPermissions()) {
                        boolean connected = BluetoothHelper.connect(this, printerModel.getPrinter_address(), printerModel.getPrinter_port());
                        if (connected) {
                            if (posPageSize != null && !posPageSize.equals("")) {
                                if (posPageSize.equals("2 inch (58mm)")) {
                                    thermalPrinter.printInvoice(saleId, 32);
                                    finish();
                                } else {
                                    thermalPrinter.printInvoice(saleId, 48);
                                    finish();
                                }
                            } else {
                                thermalPrinter.printInvoice(saleId, 48);
                                finish();
                            }
                        } else {
                            Toast.makeText(this, "Unable to connect Bluetooth Printer. Please make sure printer is discoverable.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(this, "Bluetooth Permission is Missing or Bluetooth is not Turn On.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(this, "Please Configure Billing Printer First.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(this, "Please Configure Billing Printer First.", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Without a thermal printer, the invoice goes to AllPrintUtility. From API 29 it
            // prints at once. Below that, WRITE_EXTERNAL_STORAGE is requested through Dexter
            // first: the rationale callback simply continues the request, and the print runs only
            // if every permission is granted. A denial does nothing and the screen stays open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                boolean iModel = zhModel;
                printUtility.PrintSaleInvoice(invoiceNumber, saleId, iModel, "SALEACTIVITY");
            } else {
                Dexter.withContext(this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            printUtility.PrintSaleInvoice(invoiceNumber, saleId, zhModel, "SALEACTIVITY");
                        }
                    }
                }).check();
            }
        }
    }

    private void loadParties(int selectedPartyId) {
        // Rebuilds the list in place because partyAdapter holds the same list. The placeholder
        // with id -1 always goes back to position 0 before the stored parties.
        parties.clear();
        Party noneParty = new Party();
        noneParty.setParty_id(-1);
        noneParty.setParty_type("NONE");
        noneParty.setParty_name("");
        parties.add(noneParty);

        List<Party> dbParties = database.getDefaultCompanyParties();
        parties.addAll(dbParties);
        partyAdapter.notifyDataSetChanged();
        // Selects the given party after the adapter is refreshed. A new party id from
        // AddPartyActivity arrives this way.
        selectPartyById(parties, selectedPartyId);
    }

    private void selectPartyById(List<Party> allParties, int partyId) {
        // An id of 0 or less matches nothing and leaves the current text alone. setText is called
        // with filter false so the dropdown does not pop open when the name is filled in.
        List<String> partyNames = new ArrayList<>();
        for (int i = 0; i < allParties.size(); i++) {
            if (partyId > 0 && allParties.get(i).getParty_id() == partyId) {
                selectedPartyId = allParties.get(i).getParty_id();
                partyInput.setText(allParties.get(i).getParty_name(), false);
            }
        }
    }

    private void showInfoDialog() {
        // Notice shown by EDIT when isEditBlocked is false, meaning the stored bill cannot be
        // changed.
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        String title = getString(R.string.edit_sale);
        dialog.setTitle(title);
        dialog.setMessage(getString(R.string.edit_sale_msg));
        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Checks run in order and stop at the first failure. A party is required only for credit
     * sales; the invoice number must not be empty. Received cannot exceed the total, so 1200
     * against 1000 is rejected. The invoice date must fall inside the current financial year.
     */
    private boolean validateForm() {
        if (!cashSaleSwitch.isChecked() && partyInput.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "Please Select Customer!", Toast.LENGTH_SHORT).show();
            partyInput.requestFocus();
            return false;
        } else if (BillingHelpers.editTextLength(invoiceNo) <= 0) {
            Toast.makeText(this, "Please enter valid Invoice Number.", Toast.LENGTH_SHORT).show();
            invoiceNo.requestFocus();
            return false;
        } else if (BillingHelpers.editTextLength(invoiceDate) <= 0) {
            Toast.makeText(this, "Invoice date is required. Please select invoice date!", Toast.LENGTH_SHORT).show();
            invoiceDate.requestFocus();
            return false;
        } else if (saleItems.size() <= 0) {
            Toast.makeText(this, "Please add products for invoice by clicking 'ADD ITEMS' button.", Toast.LENGTH_LONG).show();
            return false;
        } else if (saleItems.size() == 1 && saleItems.get(0).getProduct_id() == -100) {
            Toast.makeText(this, "Please add products for invoice by clicking 'ADD ITEMS' button.", Toast.LENGTH_LONG).show();
            return false;
        } else if (BillingHelpers.editTextLength(totalAmount) <= 0) {
            Toast.makeText(this, "Invoice total amount is not valid, make sure you have added items for sale.", Toast.LENGTH_SHORT).show();
            totalAmount.requestFocus();
            return false;
        } else {
            // An empty received field counts as 0, so a credit sale with no payment passes this
            // check.
            double receivedVal = BillingHelpers.editTextLength(receivedAmount) > 0 ? BillingHelpers.parseTextDouble(receivedAmount) : 0.0;
            double totalVal = BillingHelpers.editTextLength(totalAmount) > 0 ? BillingHelpers.parseTextDouble(totalAmount) : 0.0;

            if (receivedVal > totalVal) {
                Toast.makeText(this, "Received amount on sale cannot be more than total sale amount.", Toast.LENGTH_SHORT).show();
                receivedAmount.requestFocus();
                return false;
            }

            String currentDate = BillingHelpers.getTrimmedText(invoiceDate);
            // The check gets the dd-MM-yyyy text written by initInvoiceDefaults or the date
            // picker. A failure shows the shared info dialog instead of a toast.
            if (!AppUtils.isDateInFinancialYear(currentDate, financialYear)) {
                AppUtils.showInfoDialog(this);
                return false;
            }
        }
        return true;
    }

    /**
     * Handles clicks from adapter rows, choosing the action by the id of the child view that was
     * clicked.
     */
    private BillItemActionListener itemActionListener = new BillItemActionListener() {
        @Override
        public void onBillItemAction(int position, SalesBillItem item, View sourceView) {
            int id = sourceView.getId();
            if (id == R.id.barcode_icon) {
                showItemDialog(item);
            } else if (id == R.id.d_icon) {
                // Only rows saved earlier (sale_detail_id above 0) are kept in deletedItems for
                // updateSale. Rows that were never saved are simply dropped.
                if (item.getSale_detail_id() > 0) {
                    deletedItems.add(item);
                    saleItems.remove(item);
                } else {
                    saleItems.remove(item);
                }

                // Recalculates after removal. The placeholder row is re-added, so the visibility
                // check below sees a size above 0 even when the last real item was removed.
                recalculateTotals();
                if (saleItems.size() > 0) {
                    addItemsButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                } else {
                    addItemsButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }
                saleItemAdapter.notifyDataSetChanged();
            } else if (id == R.id.add_new_row_btn) {
                // Same flow as the ADD ITEMS button: the blank row is added first, and the dialog
                // removes it again if the user cancels.
                SalesBillItem newItem = new SalesBillItem();
                saleItems.add(newItem);
                showItemDialog(newItem);
            } else if (id == R.id.scan_qr_btn) {
                if (externalScannerEnabled) {
                    barcodeInput.setVisibility(View.VISIBLE);
                    barcodeInput.requestFocus();
                } else {
                    startScanner(HalfScannerActivity.class);
                }
            }
        }
    };

    // Apply the window insets as padding to the root view
    private static WindowInsetsCompat applySystemInsets(View view, WindowInsetsCompat insets) {
        // Pads the root by the system bar insets and returns them unconsumed, so child views can
        // still react to them.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Edits one SalesBillItem in place. The watchers below recompute totalInput live as fields
     * change, and only the save button copies the fields back into the item. Each watcher writes
     * to other fields, so one edit can fire a chain of recalculations.
     */
    private void showItemDialog(SalesBillItem item) {
        List<Units> unitItems = new ArrayList<>();
        final Dialog dialog = new Dialog(this, R.style.FullScreenDialogStyle);
        dialog.setContentView(R.layout.dialog_item_details);

        // A one-element array lets the anonymous listeners change the product index. It holds an
        // index into products, or -1 while no product is picked.
        final int[] selectedProductPosition = {-1};
        // A product_id other than 0 means the item already has a product, so the dialog pre-fills
        // from the item instead of from product defaults.
        boolean isUpdating = item.getProduct_id() != 0;

        SearchableSpinner itemSpinner = dialog.findViewById(R.id.productSpinner);
        Spinner gstSpinner = dialog.findViewById(R.id.gstSpinner);
        Spinner unitSpinner = dialog.findViewById(R.id.unitSpinner);
        SwitchCompat inclusiveSwitch = dialog.findViewById(R.id.inclusiveSwitch);
        EditText qtyInput = dialog.findViewById(R.id.qtyInput);
        EditText rateInput = dialog.findViewById(R.id.rateInput);
        EditText basePriceInput = dialog.findViewById(R.id.basePriceInput);
        EditText discountInput = dialog.findViewById(R.id.discountInput);
        discountInput.setFilters(new InputFilter[]{new DecimalInputFilter(0, 100)});
        EditText unitDiscountInput = dialog.findViewById(R.id.unitDiscountInput);
        EditText descriptionInput = dialog.findViewById(R.id.descriptionEditText);
        EditText serialEditText = dialog.findViewById(R.id.serialEditText);
        EditText hsnEditText = dialog.findViewById(R.id.hsnEditText);
        EditText cessInput = dialog.findViewById(R.id.cessInput);
        EditText totalInput = dialog.findViewById(R.id.totalInput);
        Button saveButton = dialog.findViewById(R.id.saveButton);
        Button cancelButton = dialog.findViewById(R.id.cancelButton);
        ImageButton closeButton = dialog.findViewById(R.id.closeDialog);

        qtyInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    double quantity = BillingHelpers.parseEditableDouble(editable);
                    double cessValue;
                    // The GST percent comes from getIgst of the entry at the GST spinner's
                    // position; gstList and the spinner adapter share the same order.
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double ratePrice = Double.parseDouble(BillingHelpers.editTextLength(rateInput) > 0 ? rateInput.getText().toString() : "0");
                    cessValue = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
                    double discPer = Double.parseDouble(BillingHelpers.editTextLength(discountInput) > 0 ? discountInput.getText().toString() : "0");
                    double unitDisc = Double.parseDouble(BillingHelpers.editTextLength(unitDiscountInput) > 0 ? unitDiscountInput.getText().toString() : "0");
                    double taxableAmount = 0.0;
                    // The total is recomputed only when quantity and rate are both positive;
                    // otherwise it keeps its last value. For example, quantity 2, exclusive rate
                    // 100, 18% GST and 10% discount give taxable 180, GST 32.4 and a total of
                    // 212.40.
                    if (quantity > 0.0 && ratePrice > 0.0) {
                        if (inclusiveSwitch.isChecked() && gstPer > 0.0) {
                            ratePrice = BillingHelpers.computeRatio(gstPer, 100.0, 1.0, ratePrice);
                        }
                        taxableAmount = quantity * ratePrice;
                        double discountValue = 0.0;
                        // For adjusted-quantity items the taxable base is one unit of rate,
                        // whatever the quantity field holds.
                        if (item.isAdjustedQty()) {
                            taxableAmount = 1.0 * ratePrice;
                        }
                        // The percent discount takes precedence. A per-unit discount is subtracted
                        // once from the whole line, not once per unit: quantity 3 at 100 with a
                        // unit discount of 10 gives 290.
                        if (discPer > 0.0) {
                            discountValue = (discPer / 100.0) * taxableAmount;
                        } else if (unitDisc > 0.0) {
                            discountValue = unitDisc;
                        }
                        taxableAmount -= discountValue;
                        // GST and cess are both charged on the discounted amount
                        double gstAmount = gstPer > 0.0 ? (gstPer / 100.0) * taxableAmount : 0.0;
                        double cessAmount = cessValue > 0.0 ? (cessValue / 100.0) * taxableAmount : 0.0;
                        totalInput.setText(String.format("%.2f", taxableAmount + gstAmount + cessAmount));
                    }
                } else {
                    // An emptied quantity clears the total rather than showing a stale figure.
                    totalInput.setText("");
                }
            }
        });

        rateInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    // In this watcher the variable named quantity holds the rate parsed from this
                    // field.
                    double quantity = BillingHelpers.parseEditableDouble(editable);
                    double cessValue;
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    boolean isAdj = item.isAdjustedQty();
                    double qtyQty = 0.0;
                    // For adjusted-quantity items the quantity is derived as rate divided by
                    // getActualRate, so a rate of 250 against an actual rate of 100 gives a factor
                    // of 2.5. It is formatted with FormatUtils.threeDecimalFormat and written into
                    // qtyInput, which fires the quantity watcher before this one continues.
                    if (isAdj) {
                        Double conversionFactor = quantity / item.getActualRate();
                        String formattedQty = FormatUtils.threeDecimalFormat.format(conversionFactor);
                        qtyInput.setText(formattedQty);
                        qtyQty = Double.parseDouble(BillingHelpers.editTextLength(qtyInput) > 0 ? qtyInput.getText().toString() : "0");
                    } else {
                        qtyQty = Double.parseDouble(BillingHelpers.editTextLength(qtyInput) > 0 ? qtyInput.getText().toString() : "0");
                    }
                    cessValue = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
                    double discPer = Double.parseDouble(BillingHelpers.editTextLength(discountInput) > 0 ? discountInput.getText().toString() : "0");
                    double unitDisc = Double.parseDouble(BillingHelpers.editTextLength(unitDiscountInput) > 0 ? unitDiscountInput.getText().toString() : "0");
                    double taxableAmount = 0.0;
                    // Both the rate and the quantity must be positive before any total is written.
                    if (qtyQty > 0.0 && quantity > 0.0) {
                        if (inclusiveSwitch.isChecked() && gstPer > 0.0) {
                            quantity = BillingHelpers.computeRatio(gstPer, 100.0, 1.0, quantity);
                        }
                        // Adjusted-quantity items price a single unit, as in the other watchers.
                        taxableAmount = (item.isAdjustedQty() ? 1.0 * quantity : qtyQty * quantity);
                        double discountValue = 0.0;
                        if (discPer > 0.0) {
                            discountValue = (discPer / 100.0) * taxableAmount;
                        } else if (unitDisc > 0.0) {
                            discountValue = unitDisc;
                        }
                        taxableAmount -= discountValue;
                        double gstAmount = gstPer > 0.0 ? (gstPer / 100.0) * taxableAmount : 0.0;
                        double cessAmount = cessValue > 0.0 ? (cessValue / 100.0) * taxableAmount : 0.0;
                        totalInput.setText(String.format("%.2f", taxableAmount + gstAmount + cessAmount));
                    }
                } else {
                    totalInput.setText("");
                }
            }
        });

        discountInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    // The percent and per-unit discount fields exclude each other. Clearing the
                    // other field first fires that field's watcher, which recomputes the total
                    // from the quantity. The calculation below then writes the total again, so
                    // this order must stay.
                    unitDiscountInput.setText("");
                    double discPer = Double.parseDouble(editable.toString().trim());
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double qtyValue = Double.parseDouble(BillingHelpers.editTextLength(qtyInput) > 0 ? qtyInput.getText().toString() : "0");
                    double ratePrice = Double.parseDouble(BillingHelpers.editTextLength(rateInput) > 0 ? rateInput.getText().toString() : "0");
                    double cessValue = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
                    double unitDisc = Double.parseDouble(BillingHelpers.editTextLength(unitDiscountInput) > 0 ? unitDiscountInput.getText().toString() : "0");
                    double taxableAmount = 0.0;
                    if (qtyValue > 0.0 && ratePrice > 0.0) {
                        if (inclusiveSwitch.isChecked() && gstPer > 0.0) {
                            ratePrice = BillingHelpers.computeRatio(gstPer, 100.0, 1.0, ratePrice);
                        }
                        // Adjusted-quantity items again count as a single unit here.
                        if (item.isAdjustedQty()) {
                            qtyValue = 1.0;
                        }
                        // unitDiscountInput was cleared above, so unitDisc reads 0 and only the
                        // percent branch applies. For example, quantity 2, rate 100, 18% GST and
                        // 10% give 180 taxable and a total of 212.40.
                        taxableAmount = qtyValue * ratePrice;
                        if (unitDisc > 0.0) {
                            taxableAmount = ratePrice - unitDisc;
                        }
                        if (discPer > 0.0) {
                            taxableAmount -= (discPer / 100.0) * taxableAmount;
                        }
                        double gstAmount = gstPer > 0.0 ? (gstPer / 100.0) * taxableAmount : 0.0;
                        double cessAmount = cessValue > 0.0 ? (cessValue / 100.0) * taxableAmount : 0.0;
                        totalInput.setText(String.format("%.2f", taxableAmount + gstAmount + cessAmount));
                    }
                } else {
                    // Assigning the quantity text back to itself fires the quantity watcher, which
                    // recomputes the total from the fields that remain.
                    qtyInput.setText(qtyInput.getText().toString());
                }
            }
        });

        unitDiscountInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    // The mirror of the percent-discount watcher: the percent field is cleared
                    // first so that only the per-unit amount applies. The total is recomputed
                    // again after that clear.
                    discountInput.setText("");
                    double disc = Double.parseDouble(editable.toString().trim());
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double qtyValue = Double.parseDouble(BillingHelpers.editTextLength(qtyInput) > 0 ? qtyInput.getText().toString() : "0");
                    double ratePrice = Double.parseDouble(BillingHelpers.editTextLength(rateInput) > 0 ? rateInput.getText().toString() : "0");
                    double cessValue = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
                    // discountInput was cleared above, so discPer reads 0 and the per-unit amount
                    // is what applies. For example, quantity 2, rate 100, a unit discount of 15
                    // and 18% GST give taxable 185 and a total of 218.30.
                    double discPer = Double.parseDouble(BillingHelpers.editTextLength(discountInput) > 0 ? discountInput.getText().toString() : "0");
                    double taxableAmount = 0.0;
                    if (qtyValue > 0.0 && ratePrice > 0.0) {
                        if (inclusiveSwitch.isChecked() && gstPer > 0.0) {
                            ratePrice = BillingHelpers.computeRatio(gstPer, 100.0, 1.0, ratePrice);
                        }
                        taxableAmount = (item.isAdjustedQty() ? 1.0 * ratePrice : qtyValue * ratePrice);
                        double discountValue = 0.0;
                        if (discPer > 0.0) {
                            discountValue = (discPer / 100.0) * taxableAmount;
                        } else if (disc > 0.0) {
                            discountValue = disc;
                        }
                        taxableAmount -= discountValue;
                        double gstAmount = gstPer > 0.0 ? (gstPer / 100.0) * taxableAmount : 0.0;
                        double cessAmount = cessValue > 0.0 ? (cessValue / 100.0) * taxableAmount : 0.0;
                        totalInput.setText(String.format("%.2f", taxableAmount + gstAmount + cessAmount));
                    }
                } else {
                    // As with the percent field, clearing this field makes the quantity watcher
                    // recompute the total without it.
                    qtyInput.setText(qtyInput.getText().toString());
                }
            }
        });

        cessInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    // Cess is a percent charged on the discounted taxable amount, alongside GST.
                    // For example, taxable 200 with 18% GST and 1% cess gives 200 + 36 + 2 =
                    // 238.00.
                    double cess = BillingHelpers.parseEditableDouble(editable);
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double qtyValue = Double.parseDouble(BillingHelpers.editTextLength(qtyInput) > 0 ? qtyInput.getText().toString() : "0");
                    double ratePrice = Double.parseDouble(BillingHelpers.editTextLength(rateInput) > 0 ? rateInput.getText().toString() : "0");
                    double discPer = Double.parseDouble(BillingHelpers.editTextLength(discountInput) > 0 ? discountInput.getText().toString() : "0");
                    double unitDisc = Double.parseDouble(BillingHelpers.editTextLength(unitDiscountInput) > 0 ? unitDiscountInput.getText().toString() : "0");
                    double taxableAmount = 0.0;
                    if (qtyValue > 0.0 && ratePrice > 0.0) {
                        if (inclusiveSwitch.isChecked() && gstPer > 0.0) {
                            ratePrice = BillingHelpers.computeRatio(gstPer, 100.0, 1.0, ratePrice);
                        }
                        taxableAmount = (item.isAdjustedQty() ? 1.0 * ratePrice : qtyValue * ratePrice);
                        double discountValue = 0.0;
                        if (discPer > 0.0) {
                            discountValue = (discPer / 100.0) * taxableAmount;
                        } else if (unitDisc > 0.0) {
                            discountValue = unitDisc;
                        }
                        taxableAmount -= discountValue;
                        double gstAmount = gstPer > 0.0 ? (gstPer / 100.0) * taxableAmount : 0.0;
                        double cessAmount = cess > 0.0 ? (cess / 100.0) * taxableAmount : 0.0;
                        totalInput.setText(String.format("%.2f", taxableAmount + gstAmount + cessAmount));
                    }
                } else {
                    // Clearing cess makes the quantity watcher recompute the total without it.
                    qtyInput.setText(qtyInput.getText().toString());
                }
            }
        });

        // The dialog starts with the full unit list; the product listener later narrows it to the
        // chosen product's units.
        unitItems.clear();
        unitItems.addAll(units);
        UnitAdapter unitAdapter = new UnitAdapter(this, unitItems);
        unitSpinner.setAdapter(unitAdapter);

        GstSpinnerAdapter gstSpinnerAdapter = new GstSpinnerAdapter(this, gstList);
        gstSpinner.setAdapter(gstSpinnerAdapter);
        gstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The id check confirms which spinner fired. Position i indexes gstList directly,
                // since the adapter shows that list.
                if (((Spinner) adapterView).getId() == R.id.gstSpinner) {
                    double gstPer = gstList.get(i).getIgst();
                    double qtyQty = Double.parseDouble(BillingHelpers.editTextLength(qtyInput) > 0 ? qtyInput.getText().toString() : "0");
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(rateInput) > 0 ? rateInput.getText().toString() : "0");
                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
                    double disc = Double.parseDouble(BillingHelpers.editTextLength(discountInput) > 0 ? discountInput.getText().toString() : "0");
                    double unitDisc = Double.parseDouble(BillingHelpers.editTextLength(unitDiscountInput) > 0 ? unitDiscountInput.getText().toString() : "0");
                    // When GST, quantity or rate is not positive, no GST is added and the
                    // inclusive conversion is skipped. If quantity and rate are positive, the
                    // total is the discounted taxable plus cess: quantity 2 at 100 with 5% cess
                    // gives 210.00.
                    if (qtyQty <= 0.0 || rate <= 0.0 || gstPer <= 0.0) {
                        if (qtyQty > 0.0 && rate > 0.0) {
                            double taxable = item.isAdjustedQty() ? 1.0 * rate : qtyQty * rate;
                            double discountValue = 0.0;
                            if (disc > 0.0) {
                                discountValue = (disc / 100.0) * taxable;
                            } else if (unitDisc > 0.0) {
                                discountValue = unitDisc;
                            }
                            taxable -= discountValue;
                            if (cess > 0.0) {
                                taxable += (cess / 100.0) * taxable;
                            }
                            totalInput.setText(String.format("%.2f", taxable));
                        }
                    } else {
                        // Here GST is positive, so an inclusive rate is converted to a base rate
                        // before multiplying by the quantity.
                        if (inclusiveSwitch.isChecked()) {
                            rate = BillingHelpers.computeRatio(gstPer, 100.0, 1.0, rate);
                        }
                        double taxableAmount = item.isAdjustedQty() ? 1.0 * rate : qtyQty * rate;
                        double discountValue = 0.0;
                        if (disc > 0.0) {
                            discountValue = (disc / 100.0) * taxableAmount;
                        } else if (unitDisc > 0.0) {
                            discountValue = unitDisc;
                        }
                        taxableAmount -= discountValue;
                        double gstAmount = (gstPer / 100.0) * taxableAmount;
                        double cessAmount = cess > 0.0 ? (cess / 100.0) * taxableAmount : 0.0;
                        totalInput.setText(String.format("%.2f", taxableAmount + gstAmount + cessAmount));
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Finds the item's GST entry by gst_id. With no match, position 0 is used.
        int selectedGstPosition = 0;
        for (int gstIndex = 0; gstIndex < gstList.size(); gstIndex++) {
            if (isUpdating && gstList.get(gstIndex).getGst_id() == item.getGst_id()) {
                selectedGstPosition = gstIndex;
            }
        }

        // The product spinner shows "Select Product" at position 0, so spinner position p stands
        // for products index p - 1.
        List<String> productNames = new ArrayList();
        productNames.add("Select Product");
        int selectedPosition = 0;

        int i;
        for (i = 0; i < products.size(); ++i) {
            if (isUpdating && products.get(i).getProduct_id() == item.getProduct_id()) {
                selectedPosition = i;
            }

            productNames.add(products.get(i).getProduct_name());
        }

        ArrayAdapter<String> nameAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, productNames);
        nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itemSpinner.setAdapter(nameAdapter);

        // Restores the stored item. Each setText on the quantity, rate, discount or cess field
        // fires its watcher, so totalInput is written last to put back the stored total.
        if (isUpdating) {
            selectedProductPosition[0] = selectedPosition + 1;
            itemSpinner.setSelection(selectedProductPosition[0]);
            gstSpinner.setSelection(selectedGstPosition);
            qtyInput.setText(String.format("%.2f", item.getQty()));
            rateInput.setText(String.format("%.2f", item.getSale_rate()));
            basePriceInput.setText(String.format("%.2f", item.getBase_price()));
            inclusiveSwitch.setChecked(item.isIncluding_gst());
            // Only one discount kind is restored. If both stored values are positive, or both are
            // zero, neither field is filled.
            if (item.getDiscount_per() > 0.0 && item.getDiscount_per_unit() <= 0.0) {
                discountInput.setText(String.format("%.2f", item.getDiscount_per()));
            } else if (item.getDiscount_per() <= 0.0 && item.getDiscount_per_unit() > 0.0) {
                unitDiscountInput.setText(String.format("%.2f", item.getDiscount_per_unit()));
            }

            descriptionInput.setText(item.getItem_description());
            serialEditText.setText(item.getItem_serial_no());
            hsnEditText.setText(item.getHsn());
            cessInput.setText(String.format("%.2f", item.getCess()));
            totalInput.setText(String.format("%.2f", item.getTotal_amount()));

            // For adjusted-quantity items the quantity comes from the rate watcher, so the field
            // is locked against direct edits.
            if (item.isAdjustedQty()) {
                qtyInput.setEnabled(false);
            } else {
                qtyInput.setEnabled(true);
            }
        }

            // These local aliases point at the same views; the inclusive-switch listener reads and
            // writes through them.
            EditText adjustedrateInput = rateInput;

            EditText adjustedunitDiscountInput = unitDiscountInput;

            EditText adjusteddiscountInput = discountInput;

            EditText adjustedtotalInput = totalInput;

        EditText adjustedcessInput = cessInput;

        SwitchCompat adjusteddinclusiveSwitch = inclusiveSwitch;


                // Recomputes the total when the inclusive flag flips, using the same two branches
                // as the GST listener. It runs only when the checked state actually changes.
                adjusteddinclusiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                double qtyValue = Double.parseDouble(BillingHelpers.editTextLength(qtyInput) > 0 ? qtyInput.getText().toString() : "0");
                double ratePrice = Double.parseDouble(BillingHelpers.editTextLength(adjustedrateInput) > 0 ? adjustedrateInput.getText().toString() : "0");
                double cessValue = Double.parseDouble(BillingHelpers.editTextLength(adjustedcessInput) > 0 ? adjustedcessInput.getText().toString() : "0");
                double discPer = Double.parseDouble(BillingHelpers.editTextLength(adjusteddiscountInput) > 0 ? adjusteddiscountInput.getText().toString() : "0");
                double unitDisc = Double.parseDouble(BillingHelpers.editTextLength(adjustedunitDiscountInput) > 0 ? adjustedunitDiscountInput.getText().toString() : "0");
                double taxableAmount = 0.0;
                if (qtyValue <= 0.0 || ratePrice <= 0.0 || gstPer <= 0.0) {
                    if (qtyValue > 0.0 && ratePrice > 0.0) {
                        if (item.isAdjustedQty()) {
                            taxableAmount = 1.0 * ratePrice;
                        } else {
                            taxableAmount = qtyValue * ratePrice;
                        }
                        double discountValue = 0.0;
                        if (discPer > 0.0) {
                            discountValue = (discPer / 100.0) * taxableAmount;
                        } else if (unitDisc > 0.0) {
                            discountValue = unitDisc;
                        }

                        taxableAmount -= discountValue;
                        if (cessValue > 0.0) {
                            taxableAmount += (cessValue / 100.0) * taxableAmount;
                        }

                        adjustedtotalInput.setText(String.format("%.2f", taxableAmount));
                    }
                } else {
                    double basePrice = ratePrice;
                    // The inclusive conversion uses the percent from the GST spinner; the rate
                    // field itself keeps the figure the user entered.
                    if (adjusteddinclusiveSwitch.isChecked()) {
                        basePrice = BillingHelpers.computeRatio(gstPer, 100.0, 1.0, ratePrice);
                    }

                    if (item.isAdjustedQty()) {
                        taxableAmount = 1.0 * basePrice;
                    } else {
                        taxableAmount = qtyValue * basePrice;
                    }

                    double discountValue = 0.0;
                    if (discPer > 0.0) {
                        discountValue = (discPer / 100.0) * taxableAmount;
                    } else if (unitDisc > 0.0) {
                        discountValue = unitDisc;
                    }

                    taxableAmount -= discountValue;
                    double gstAmount = (gstPer / 100.0) * taxableAmount;
                    double cessAmount = cessValue > 0.0 ? (cessValue / 100.0) * taxableAmount : 0.0;

                    adjustedtotalInput.setText(String.format("%.2f", taxableAmount + gstAmount + cessAmount));
                }
            }
        });

        itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Product selectedProduct;
                if (((Spinner) adapterView).getId() == R.id.productSpinner) {
                    // Position 0 is the "Select Product" entry; any higher position stands for the
                    // product at i - 1.
                    if (i > 0) {
                        int gstSelectedPosition;
                        // Re-selecting the product the item already has refills the dialog from
                        // the item's saved values instead of resetting to product defaults.
                        if (isUpdating && products.get(i - 1).getProduct_id() == item.getProduct_id()) {
                            selectedProductPosition[0] = i - 1;
                            // A product with a unit gets only its primary unit, matched by id from
                            // the full list, plus that unit's child units from getUnitsForPrimary.
                            // A product without a unit gets the full list, including "None".
                            if (products.get(selectedProductPosition[0]).getMeasurement_id() > 0) {
                                unitItems.clear();
                                Iterator unitIterator = units.iterator();

                                while(unitIterator.hasNext()) {
                                    Units primaryUnit = (Units)unitIterator.next();
                                    if (primaryUnit.getUnit_id() == products.get(selectedProductPosition[0]).getMeasurement_id()) {
                                        unitItems.add(primaryUnit);
                                    }
                                }

                                List<Units> childUnits = getDatabaseOf(AddSaleActivity.this).getUnitsForPrimary(products.get(selectedProductPosition[0]).getMeasurement_id());
                                if (childUnits.size() > 0) {
                                    unitItems.addAll(childUnits);
                                }

                                unitAdapter.notifyDataSetChanged();
                            } else {
                                unitItems.clear();
                                unitItems.addAll(units);
                                unitAdapter.notifyDataSetChanged();
                            }
                            // In this branch the variable named gstSelectedPosition holds the unit
                            // position, matched against the item's measurement_id, or 0 when
                            // nothing matches.
                            gstSelectedPosition = 0;

                            for(int unitIndex = 0; unitIndex < unitItems.size(); ++unitIndex) {
                                if (isUpdating && unitItems.get(unitIndex).getUnit_id() == item.getMeasurement_id()) {
                                    gstSelectedPosition = unitIndex;
                                }
                            }

                            unitSpinner.setSelection(gstSelectedPosition);
                            // String.valueOf shows full precision here, unlike the %.2f format
                            // used when the dialog first opened.
                            qtyInput.setText(String.valueOf(item.getQty()));
                            rateInput.setText(String.format("%.2f", item.getSale_rate()));
                            basePriceInput.setText(String.format("%.2f", item.getBase_price()));
                            if (item.getDiscount_per() > 0.0 && item.getDiscount_per_unit() <= 0.0) {
                                discountInput.setText(String.valueOf(item.getDiscount_per()));
                            } else if (item.getDiscount_per() <= 0.0 && item.getDiscount_per_unit() > 0.0) {
                                unitDiscountInput.setText(String.valueOf(item.getDiscount_per_unit()));
                            }

                            descriptionInput.setText(item.getItem_description());
                            serialEditText.setText(item.getItem_serial_no());
                            hsnEditText.setText(item.getHsn());
                            cessInput.setText(String.valueOf(item.getCess()));
                            totalInput.setText(String.valueOf(item.getTotal_amount()));
                        } else {
                            // A different product resets the line to that product's defaults:
                            // quantity 1, its sale price as the rate, its GST entry and its
                            // inclusive flag.
                            selectedProductPosition[0] = i - 1;
                            selectedProduct = products.get(i - 1);
                            if (selectedProduct.getMeasurement_id() > 0) {
                                unitItems.clear();
                                Iterator unitIterator = units.iterator();

                                while(unitIterator.hasNext()) {
                                    Units primaryUnit = (Units)unitIterator.next();
                                    if (primaryUnit.getUnit_id() == selectedProduct.getMeasurement_id()) {
                                        unitItems.add(primaryUnit);
                                    }
                                }

                                List<Units> childUnits = getDatabaseOf(AddSaleActivity.this).getUnitsForPrimary(selectedProduct.getMeasurement_id());
                                if (childUnits.size() > 0) {
                                    unitItems.addAll(childUnits);
                                }

                                unitAdapter.notifyDataSetChanged();
                            } else {
                                unitItems.clear();
                                unitItems.addAll(units);
                                unitAdapter.notifyDataSetChanged();
                            }
                            gstSelectedPosition = 0;
                            // A product without a GST id, or with an id of 0 or less, falls back
                            // to the first GST entry.
                            if (selectedProduct.getGst_id() <= 0) {
                                gstSpinner.setSelection(0);
                            } else {
                                for(int gstIndex = 0; gstIndex < gstList.size(); ++gstIndex) {
                                    if (gstList.get(gstIndex).getGst_id() == selectedProduct.getGst_id()) {
                                        gstSelectedPosition = gstIndex;
                                    }
                                }

                                gstSpinner.setSelection(gstSelectedPosition);
                            }

                            // Each setText fires its watcher in turn. The clears of the two
                            // discount fields refire the quantity watcher, the direct total write
                            // shows the bare sale price, and the rate write that follows
                            // recomputes the total with GST and cess.
                            qtyInput.setText("1");
                            discountInput.setText("");
                            unitDiscountInput.setText("");
                            descriptionInput.setText("");
                            serialEditText.setText("");
                            totalInput.setText(String.format("%.2f", selectedProduct.getSale_price() * 1.0));
                            rateInput.setText(String.format("%.2f", selectedProduct.getSale_price()));
                            basePriceInput.setText(String.format("%.2f", selectedProduct.getSale_price()));
                            hsnEditText.setText(selectedProduct.getHsn_code() != null ? selectedProduct.getHsn_code() : "");

                            // setChecked calls the inclusive-switch listener only when the checked
                            // state actually changes. If the state stays the same, the total keeps
                            // the value the rate watcher wrote.
                            if (selectedProduct.getSale_tax_excluding() == 0) {
                                adjusteddinclusiveSwitch.setChecked(true);
                            } else {
                                adjusteddinclusiveSwitch.setChecked(false);
                            }
                        }
                    } else {
                        // Going back to "Select Product" sets the index to -1, so save does
                        // nothing, and restores the full unit list.
                        selectedProductPosition[0] = -1;
                        unitItems.clear();
                        unitItems.addAll(units);
                        unitAdapter.notifyDataSetChanged();
                    }
                }

            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // False until a product is picked, so saving does nothing without a product.
                if (selectedProductPosition[0] >= 0) {
                    Product selectedProduct = products.get(selectedProductPosition[0]);
                    item.setProduct_name(selectedProduct.getProduct_name());
                    item.setProduct_id(selectedProduct.getProduct_id());
                    double quantity = Double.parseDouble(BillingHelpers.editTextLength(qtyInput) > 0 ? qtyInput.getText().toString() : "0");
                    double ratePrice = Double.parseDouble(BillingHelpers.editTextLength(rateInput) > 0 ? rateInput.getText().toString() : "0");
                    item.setQty(quantity);
                    item.setItem_description(BillingHelpers.editTextLength(descriptionInput) > 0 ? descriptionInput.getText().toString() : "");
                    item.setItem_serial_no(BillingHelpers.editTextLength(serialEditText) > 0 ? serialEditText.getText().toString() : "");
                    item.setHsn(BillingHelpers.editTextLength(hsnEditText) > 0 ? hsnEditText.getText().toString() : "");

                    // The unit spinner's position indexes unitItems, which may be the narrowed
                    // list, not units. A missing short name is stored as "None".
                    String measurement = unitItems.get(unitSpinner.getSelectedItemPosition()).getUnit_short_name() != null ? unitItems.get(unitSpinner.getSelectedItemPosition()).getUnit_short_name() : "None";
                    item.setMeasurement_id(unitItems.get(unitSpinner.getSelectedItemPosition()).getUnit_id());
                    item.setMeasurement(measurement);

                    double gstPercent = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    item.setGst_id(gstList.get(gstSpinner.getSelectedItemPosition()).getGst_id());
                    item.setGst_per(gstPercent);

                    // The same inclusive conversion as in the watchers, so the stored base price
                    // matches what the dialog showed.
                    double basePrice = ratePrice;
                    if (inclusiveSwitch.isChecked()) {
                        basePrice = BillingHelpers.computeRatio(gstPercent, 100.0, 1.0, ratePrice);
                    }

                    item.setSale_rate(ratePrice);
                    item.setBase_price(basePrice);
                    item.setIncluding_gst(inclusiveSwitch.isChecked());

                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessInput) > 0 ? cessInput.getText().toString() : "0");
                    double discountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountInput) > 0 ? discountInput.getText().toString() : "0");
                    double perUnitDiscount = Double.parseDouble(BillingHelpers.editTextLength(unitDiscountInput) > 0 ? unitDiscountInput.getText().toString() : "0");
                    item.setCess(cess);
                    item.setDiscount_per(discountPercent);
                    item.setDiscount_per_unit(perUnitDiscount);

                    // Adjusted-quantity items are priced as one unit, while the quantity field's
                    // value is still stored as qty above.
                    double quantityResult = item.isAdjustedQty() ? 1.0 : quantity;
                    double totalAmount = quantityResult * basePrice;

                    double discountValue = 0.0;
                    // When both discounts are positive, the percent overwrites the per-unit
                    // amount. For example, quantity 2 at base 100 with 10% gives a discount of 20
                    // and a taxable amount of 180.
                    if (perUnitDiscount > 0.0) {
                        discountValue = perUnitDiscount;
                    }
                    if (discountPercent > 0.0) {
                        discountValue = (discountPercent / 100.0) * totalAmount;
                    }
                    totalAmount -= discountValue;
                    item.setDiscount_per(discountPercent);
                    item.setTaxable_amount(totalAmount);
                    item.setDiscount_amount(discountValue);

                    // GST and cess amounts are charged on the discounted taxable amount: 18% of
                    // 180 is 32.4.
                    if (gstPercent > 0.0) {
                        item.setGst_amount((gstPercent / 100.0) * totalAmount);
                    } else {
                        item.setGst_amount(0.0);
                    }

                    if (cess > 0.0) {
                        item.setCess_amount((cess / 100.0) * totalAmount);
                    } else {
                        item.setCess_amount(0.0);
                    }

                    // The line total is read back from totalInput, as last written by the
                    // watchers, rather than summed from the amounts just computed.
                    double resultTotal = Double.parseDouble(BillingHelpers.editTextLength(totalInput) > 0 ? totalInput.getText().toString() : "0");
                    item.setTotal_amount(resultTotal);

                    // Totals are rebuilt before the list is refreshed, so the placeholder row and
                    // the grand total are already current.
                    recalculateTotalsOf(AddSaleActivity.this);

                    if (saleItems.size() > 0) {
                        addItemsButton.setVisibility(View.GONE);
                        scanButton.setVisibility(View.GONE);
                    } else {
                        addItemsButton.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                    }

                    saleItemAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only a row that never got a product (id 0) is removed. An existing row keeps its
                // old values, because fields are copied into it only on save.
                if (item.getProduct_id() == 0) {
                    try {
                        saleItems.remove(item);
                        recalculateTotalsOf(AddSaleActivity.this);
                        if (saleItems.size() > 0) {
                            addItemsButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        } else {
                            addItemsButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        saleItemAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same cleanup as the cancel button.
                if (item.getProduct_id() == 0) {
                    try {
                        saleItems.remove(item);
                        recalculateTotalsOf(AddSaleActivity.this);
                        if (saleItems.size() > 0) {
                            addItemsButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        } else {
                            addItemsButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        saleItemAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        // Not cancelable, so back presses and outside taps cannot close the dialog and skip the
        // cleanup of an unsaved row.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Drops old placeholder rows, appends exactly one with product id -100 when the list is not
     * empty, and sums only positive line totals. Rows of 236 and 50 give 286.00. Full-paid copies
     * that into received with due 0; a received amount of 100 gives due 186.00.
     */
    private void recalculateTotals() {
        double calculatedGrand = 0.0;
        if (saleItems.size() > 0) {
            for (int i = 0; i < saleItems.size(); i++) {
                // Placeholders are removed first, so repeated calls do not pile up extra empty
                // rows.
                if (saleItems.get(i).getProduct_id() == -100) {
                    try {
                        saleItems.remove(saleItems.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The placeholder has no positive total, so it never adds to the grand total, and the
            // save methods skip it because its product id is not above 0.
            SalesBillItem emptyItem = new SalesBillItem();
            emptyItem.setProduct_id(-100);
            saleItems.add(emptyItem);
        }
        for (SalesBillItem item : saleItems) {
            if (item.getTotal_amount() > 0.0) {
                calculatedGrand += item.getTotal_amount();
            }
        }
        double grandTotalValue = calculatedGrand;
        totalAmount.setText(String.format("%.2f", grandTotalValue));
        if (fullPaidCheckBox.isChecked()) {
            receivedAmount.setText(String.format("%.2f", grandTotalValue));
            dueAmount.setText("0");
        } else if (grandTotalValue > 0.0) {
            if (BillingHelpers.editTextLength(receivedAmount) > 0) {
                // Writing the same text back fires the received watcher, and the next line then
                // sets due from the new grand total.
                receivedAmount.setText(receivedAmount.getText().toString());
                dueAmount.setText(String.format("%.2f", (grandTotalValue - Double.parseDouble(receivedAmount.getText().toString()))));
            } else {
                receivedAmount.setText("0");
                dueAmount.setText(String.format("%.2f", grandTotalValue));
            }
        } else {
            // With a grand total of 0 and full-paid unchecked, received is forced to "0" and due
            // shows 0.00.
            receivedAmount.setText("0");
            dueAmount.setText(String.format("%.2f", grandTotalValue));
        }
    }

    /**
     * subTotal1 sums the taxable amounts, subTotal2 and subTotal3 each take half of every GST
     * amount, subTotal4 the full GST, totalAmount2 the discounts, and receivedAmount2 the line
     * totals, which become the bill total.
     */
    private void saveNewSale() {
        double subTotal1 = 0.0;
        double subTotal2 = 0.0;
        double subTotal3 = 0.0;
        double subTotal4 = 0.0;
        double totalAmount2 = 0.0;
        double receivedAmount2 = 0.0;
        ArrayList<SaleProductDetails> allItems = new ArrayList<>();

        for (SalesBillItem item : saleItems) {
            // Only rows with a real product id count, so the -100 placeholder and unsaved blank
            // rows (id 0) are left out.
            if (item.getProduct_id() > 0) {
                subTotal1 += item.getTaxable_amount();
                subTotal2 += item.getGst_amount() > 0.0 ? item.getGst_amount() / 2.0 : 0.0;
                subTotal3 += item.getGst_amount() > 0.0 ? item.getGst_amount() / 2.0 : 0.0;
                subTotal4 += item.getGst_amount();
                totalAmount2 += item.getDiscount_amount();
                receivedAmount2 += item.getTotal_amount();
                SaleProductDetails saleProductDetails = new SaleProductDetails();
                saleProductDetails.setProduct_id(item.getProduct_id());
                saleProductDetails.setProduct_description(item.getItem_description() != null ? item.getItem_description().toString() : "");
                saleProductDetails.setProduct_serial_no(item.getItem_serial_no() != null ? item.getItem_serial_no().toString() : "");
                saleProductDetails.setHsn_code(item.getHsn() != null ? item.getHsn().toString() : "");
                saleProductDetails.setMeasurement_id(item.getMeasurement_id());
                saleProductDetails.setSale_rate(item.getSale_rate());
                saleProductDetails.setMeasurement(item.getMeasurement());
                saleProductDetails.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                saleProductDetails.setQty(item.getQty());

                saleProductDetails.setGst_id(item.getGst_id());
                saleProductDetails.setIgst_per(item.getGst_per());
                saleProductDetails.setIgst(item.getGst_amount());
                // GST is stored both as IGST and as an even SGST/CGST split. For example, 18% on
                // 200 gives IGST 18% = 36, SGST 9% = 18 and CGST 9% = 18.
                saleProductDetails.setSgst_per(item.getGst_per() / 2.0);
                saleProductDetails.setSgst(item.getGst_amount() / 2.0);
                saleProductDetails.setCgst_per(item.getGst_per() / 2.0);
                saleProductDetails.setCgst(item.getGst_amount() / 2.0);
                saleProductDetails.setDiscount_per(item.getDiscount_per());
                saleProductDetails.setDiscount_per_unit(item.getDiscount_per_unit());
                saleProductDetails.setDiscount_amount(item.getDiscount_amount());

                saleProductDetails.setCess_per(item.getCess());
                saleProductDetails.setCess_amount(item.getCess_amount());
                saleProductDetails.setTotal_amount(item.getTotal_amount());
                saleProductDetails.setTaxable_amount(item.getTaxable_amount());
                saleProductDetails.setGst_per(item.getGst_per());
                saleProductDetails.setGst_amount(item.getGst_amount());
                allItems.add(saleProductDetails);
            }
        }
        SaleBill saleBill = new SaleBill();
        // invoiceNo must hold a plain integer here; validateForm checks only that it is non-empty,
        // and Integer.parseInt throws NumberFormatException on anything else.
        saleBill.setInvoice_no(Integer.parseInt(invoiceNo.getText().toString()));
        saleBill.setInvoice_date(invoiceDate.getText().toString());
        saleBill.setParty_id(selectedPartyId);
        saleBill.setParty_name(partyInput.getText().toString());
        saleBill.setTaxable_amount(subTotal1);
        saleBill.setSgst_tax_amount(subTotal2);
        saleBill.setCgst_tax_amount(subTotal3);
        saleBill.setIgst_tax_amount(subTotal4);
        saleBill.setDiscount_amount(totalAmount2);
        saleBill.setRound_off(0.0);
        saleBill.setTotal_amount(receivedAmount2);
        saleBill.setIs_cash_sale(cashSaleSwitch.isChecked() ? 1 : 0);
        // A positive received amount becomes the paid amount; zero or empty leaves paid at
        // whatever SaleBill starts with. A cash sale then overrides it with the full bill total.
        double receivedValue = 0.0;
        if (BillingHelpers.editTextLength(receivedAmount) > 0) {
            receivedValue = BillingHelpers.parseTextDouble(receivedAmount);
        }
        if (receivedValue > 0.0) {
            saleBill.setPaid_amount(receivedValue);
        }
        if (cashSaleSwitch.isChecked()) {
            saleBill.setBilling_name(BillingHelpers.editTextLength(billingName) > 0 ? billingName.getText().toString() : "");
            saleBill.setBilling_phone(BillingHelpers.editTextLength(billingPhone) > 0 ? billingPhone.getText().toString() : "");
            saleBill.setPaid_amount(receivedAmount2);
        }
        // An empty state field is saved as the text "Select State".
        saleBill.setState(stateInput.getText().toString().length() > 0 ? stateInput.getText().toString() : "Select State");
        // Precondition: cashBanks must have an entry at the spinner's selected position.
        saleBill.setPayment_mode(cashBanks.get(paymentModeSpinner2.getSelectedItemPosition()).getCash_bank_id());
        saleBill.setPayment_ref_no(BillingHelpers.editTextLength(paymentRefNo) > 0 ? paymentRefNo.getText().toString() : "");
        saleBill.setInvoice_notes(BillingHelpers.editTextLength(notes) > 0 ? notes.getText().toString() : "");

        // Source-document flags and ids travel with the bill; for a plain or duplicated sale they
        // are false and 0.
        saleBill.setFromSaleOrder(fromSaleOrder);
        saleBill.setSaleOrderId(saleOrderId);
        saleBill.setFromEstimate(fromEstimate);
        saleBill.setSaleEstimateId(saleEstimateId);
        saleBill.setFromChallan(fromChallan);
        saleBill.setDeliveryChallanId(challanId);

        // A positive id means the save worked and the invoice is printed. On the thermal paths
        // printing also closes the screen; on the PDF path it stays open.
        savedInvoiceId = database.saveSale(saleBill, allItems);
        if (savedInvoiceId > 0) {
            printInvoice(String.valueOf(invoiceNo.getText().toString()), savedInvoiceId, false);
        } else {
            Toast.makeText(this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same aggregation as saveNewSale, but keeps each row's sale_detail_id so stored rows
     * can be matched by id, and sends deletedItems and the original invoice number. On success it
     * closes without printing.
     */
    private void updateSale() {
        double taxableSum = 0.0;
        double sgstSum = 0.0;
        double cgstSum = 0.0;
        double igstSum = 0.0;
        double discountSum = 0.0;
        double amountSum = 0.0;
        ArrayList<SaleProductDetails> allItems = new ArrayList<>();

        for (SalesBillItem item : saleItems) {
            if (item.getProduct_id() > 0) {
                taxableSum += item.getTaxable_amount();
                sgstSum += item.getGst_amount() > 0.0 ? item.getGst_amount() / 2.0 : 0.0;
                cgstSum += item.getGst_amount() > 0.0 ? item.getGst_amount() / 2.0 : 0.0;
                igstSum += item.getGst_amount();
                discountSum += item.getDiscount_amount();
                amountSum += item.getTotal_amount();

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
                allItems.add(productDetails);
            }
        }
        SaleBill saleBill = new SaleBill();
        // Sent together: the bill id, the possibly changed invoice number and the number the bill
        // had when loaded.
        saleBill.setSale_id(editSaleId);
        saleBill.setInvoice_no(Integer.parseInt(invoiceNo.getText().toString()));
        saleBill.setOld_invoice_no(oldInvoiceNo);
        saleBill.setInvoice_date(invoiceDate.getText().toString());
        saleBill.setParty_id(selectedPartyId);
        saleBill.setParty_name(partyInput.getText().toString());
        saleBill.setTaxable_amount(taxableSum);
        saleBill.setSgst_tax_amount(sgstSum);
        saleBill.setCgst_tax_amount(cgstSum);
        saleBill.setIgst_tax_amount(igstSum);
        saleBill.setDiscount_amount(discountSum);
        saleBill.setRound_off(0.0);
        saleBill.setTotal_amount(amountSum);
        saleBill.setIs_cash_sale(cashSaleSwitch.isChecked() ? 1 : 0);
        double receivedValue = 0.0;
        if (BillingHelpers.editTextLength(receivedAmount) > 0) {
            receivedValue = BillingHelpers.parseTextDouble(receivedAmount);
        }
        if (receivedValue > 0.0) {
            saleBill.setPaid_amount(receivedValue);
        }
        if (cashSaleSwitch.isChecked()) {
            saleBill.setBilling_name(BillingHelpers.editTextLength(billingName) > 0 ? billingName.getText().toString() : "");
            saleBill.setBilling_phone(BillingHelpers.editTextLength(billingPhone) > 0 ? billingPhone.getText().toString() : "");
            saleBill.setPaid_amount(amountSum);
        }
        saleBill.setState(stateInput.getText().toString().length() > 0 ? stateInput.getText().toString() : "Select State");
        saleBill.setPayment_mode(cashBanks.get(paymentModeSpinner2.getSelectedItemPosition()).getCash_bank_id());
        saleBill.setPayment_ref_no(BillingHelpers.editTextLength(paymentRefNo) > 0 ? paymentRefNo.getText().toString() : "");
        saleBill.setInvoice_notes(BillingHelpers.editTextLength(notes) > 0 ? notes.getText().toString() : "");
        // saveSaleBill receives the kept rows and the removed rows in one call; only a true result
        // closes the screen.
        if (database.saveSaleBill(saleBill, allItems, deletedItems)) {
            finish();
        } else {
            Toast.makeText(this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Acts only for a spinner whose id is txtPartyName. Like the dropdown click handler, it
        // opens AddPartyActivity for the -1 placeholder and locks the state field to a real
        // party's state.
        if (((Spinner) adapterView).getId() == R.id.txtPartyName) {
            pickedPartyId = parties.get(i).getParty_id();
            String item = adapterView.getItemAtPosition(i).toString();
            if (pickedPartyId == -1) {
                openAddParty();
            }
            if (pickedPartyId > 0) {
                stateInput.setText(parties.get(i).getParty_state(), false);
                stateInput.setFocusable(false);
            }
        }
    }

    public void startScanner(Class<?> scannerClass) {
        // Without camera permission the scanner class is stored and the permission is requested;
        // onRequestPermissionsResult launches it after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingScannerClass = scannerClass;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            Intent intent = new Intent(this, scannerClass);
            // The current rows are sent as a Serializable extra under "all_items"; the result
            // comes back under "scan_barcode".
            intent.putExtra("all_items", saleItems);
            startActivityForResult(intent, SCAN_REQUEST_CODE);
        }
    }

    /**
     * Registered in a field initializer, as the Activity Result API requires registration before
     * the activity starts.
     */
    ActivityResultLauncher<Intent> addPartyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == AddPartyActivity.RESULT_PARTY_SAVED) {
                Intent updatedData = result.getData();
                // A missing result intent or id gives 0, so the list is reloaded with no party
                // selected.
                int newPartyId = updatedData != null ? updatedData.getIntExtra("ID", 0) : 0;
                loadParties(newPartyId);
            }
        }
    });

    public void openAddParty() {
        Intent addPartyIntent = new Intent(this, AddPartyActivity.class);
        addPartyLauncher.launch(addPartyIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful scan replaces the whole item list with the returned rows. A null or empty
        // result leaves the current rows untouched.
        if (requestCode == SCAN_REQUEST_CODE && resultCode == RESULT_OK) {
            List<SalesBillItem> scannedItems = new ArrayList<>();
            scannedItems = (ArrayList) data.getSerializableExtra("scan_barcode");
            if (scannedItems != null && !scannedItems.isEmpty()) {
                saleItems.clear();
                saleItems.addAll(scannedItems);
                // Recalculation re-adds the placeholder row and refreshes the total, received and
                // due fields for the new rows.
                recalculateTotals();
                if (saleItems.size() > 0) {
                    addItemsButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                } else {
                    addItemsButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }
                saleItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty results array, as when the prompt is dismissed, is treated as a denial.
            if (iArr.length <= 0 || iArr[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
            } else if (pendingScannerClass != null) {
                Intent intent = new Intent(this, pendingScannerClass);
                intent.putExtra("all_items", saleItems);
                startActivityForResult(intent, SCAN_REQUEST_CODE);
            }
        }
    }

    @SuppressLint({"WrongConstant"})
    public void showDatePicker(String dateString) {
        Calendar calendarInstance = Calendar.getInstance();
        int year = calendarInstance.get(Calendar.YEAR);
        int month = calendarInstance.get(Calendar.MONTH);
        int day = calendarInstance.get(Calendar.DAY_OF_MONTH);

        // Expects the dd-MM-yyyy text: part 0 is the day, part 1 the month and part 2 the year.
        if (!dateString.equals("")) {
            String[] dateParts = dateString.split("-");
            year = Integer.parseInt(dateParts[2].trim());
            // One is subtracted because Calendar and DatePickerDialog number months from 0.
            month = Integer.parseInt(dateParts[1]) - 1;
            day = Integer.parseInt(dateParts[0].trim());
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                // Adds one back to the 0-based month and pads the month and day to two digits, so
                // month index 0 and day 5 become "01" and "05".
                int displayMonth = selectedMonth + 1;
                String formattedMonth = "" + displayMonth;
                String formattedDay = "" + selectedDay;
                if (displayMonth < 10) {
                    formattedMonth = "0" + displayMonth;
                }
                if (selectedDay < 10) {
                    formattedDay = "0" + selectedDay;
                }

                // Joins day, month and year with "-", giving the same dd-MM-yyyy pattern that
                // initInvoiceDefaults writes.
                String finalDateStr = BillingHelpers.concatValues(formattedDay, "-", formattedMonth, "-", selectedYear);
                invoiceDate.setText(finalDateStr);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Forwards to the instance's recalculateTotals; the dialog and key listeners call it with
     * AddSaleActivity.this.
     */
    public static void recalculateTotalsOf(AddSaleActivity activity) {
        activity.recalculateTotals();
    }

    /**
     * Forwards to loadParties, which rebuilds the party list and selects the given id when it is
     * above 0.
     */
    public static void loadPartiesAndSelect(AddSaleActivity activity, int partyId) {
        activity.loadParties(partyId);
    }

    public static void showItemDialogOf(AddSaleActivity activity, SalesBillItem item) {
        activity.showItemDialog(item);
    }

    /**
     * Returns the activity's party field; the cash-sale switch and the party text watcher reach
     * the field through it.
     */
    public static AutoCompleteTextView getPartyInput(AddSaleActivity activity) {
        return activity.partyInput;
    }

    public static void showInfoDialogOf(AddSaleActivity activity) {
        activity.showInfoDialog();
    }

    /**
     * Forwards to validateForm; EDIT/SAVE calls it before choosing between update and insert.
     */
    public static boolean validateFormOf(AddSaleActivity activity) {
        return activity.validateForm();
    }

    public static void updateSaleOf(AddSaleActivity activity) {
        activity.updateSale();
    }

    /**
     * Forwards to saveNewSale, which stores the bill and then prints it.
     */
    public static void saveSaleOf(AddSaleActivity activity) {
        activity.saveNewSale();
    }

    /**
     * Returns the activity's shared database helper; listeners use it for delete, barcode lookup
     * and unit queries.
     */
    public static BillingDatabaseHelper getDatabaseOf(AddSaleActivity activity) {
        return activity.database;
    }
}
