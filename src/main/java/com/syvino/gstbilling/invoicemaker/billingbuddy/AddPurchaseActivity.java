/*
 * Builds a purchase bill from user input and stores it through DatabaseHelper, in one of four
 * modes: a new bill, an edit of a saved purchase, a copy of a saved purchase, or a bill started
 * from a purchase order. onCreate reads the mode from intent extras, loads parties, products, GST
 * rates, units and cash/bank accounts, and then fills the form from the stored bill when there is
 * one. Line items live in billItems, which SalesBillAdapter shows and a full-screen dialog edits;
 * that dialog's text watchers recompute each line total, and updateTotals sums the lines into the
 * bill total and balance. Saving turns confirmed lines into SaleProductDetails, splits GST into
 * halves, and calls savePurchaseBill or updatePurchaseBill. Scanned items and newly added parties
 * come back as activity results and are merged into the same lists.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.BillItemActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankSpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.GstSpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyAutoCompleteAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesBillAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.UnitAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.barcodescan.HalfScannerActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gst;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the item-selected listener of the state field. Its onItemSelected callback
 * only acts when the event comes from the party field, matching on view id.
 */
public class AddPurchaseActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Set only when the intent carries PURCHASE_EDIT_ID. The SAVE handler calls updatePurchase
     * instead of savePurchase only when this flag is set and editPurchaseId is positive.
     */
    boolean isEditMode = false;
    /**
     * Id of the purchase being edited. It is read by loadEditBill, the delete dialog,
     * getChequeDepositStatus and updatePurchase, and stays 0 in every other mode.
     */
    int editPurchaseId = 0;
    private DatabaseHelper repository;
    FinancialYear financialYear;
    RelativeLayout editLayout;

    AutoCompleteTextView stateAutoComplete;
    EditText invoiceDateEdit, billNumberEdit, totalAmountEdit, paidAmountEdit, notesEdit, paymentRefEdit;
    AutoCompleteTextView partyAutoComplete;
    TextView balanceText;

    Button scanButton, addItemsButton;
    int pickedPartyId;

    RecyclerView itemsRecycler;
    LinearLayoutManager layoutManager;

    /**
     * Party id that will be saved with the bill. -100 means no known party is selected. Picking a
     * dropdown entry, typing a name that matches a party, the bill loaders and selectParty all set
     * it; typing a name that matches no party resets it to -100.
     */
    int billPartyId = -100;
    /**
     * Bill number as it was loaded in edit mode. updatePurchase sends it next to the current,
     * possibly edited, number, so the database layer receives both.
     */
    String originalInvoiceNo = "";
    /**
     * Filled in by loadEditBill from the cheque deposit status. It is only read when the buttons
     * show EDIT or DELETE, and those labels are only set in edit mode.
     */
    boolean canEdit = false;

    ArrayList<Party> parties;
    /**
     * billItems is the same list object given to itemsAdapter, so every change to it must be
     * followed by notifyDataSetChanged. It can hold one trailing placeholder row with product id
     * -100 and rows not yet confirmed with product id 0. deletedItems collects saved rows removed
     * during an edit, so that updatePurchase can pass them on.
     */
    List<SalesBillItem> billItems, deletedItems;
    List<Product> products;
    List<Gst> gstList;
    List<Units> units;
    List<CashBankModel> cashBankList;
    String[] stringOptions;

    SalesBillAdapter itemsAdapter;
    Spinner paymentModeSpinner;
    PartyAutoCompleteAdapter partyAdapter;
    LinearLayout paymentRefLayout;

    /**
     * Set when the intent carries both FROM_PURCHASE_ORDER and PURCHASE_ORDER_ID. savePurchase
     * copies both values onto the new bill.
     */
    boolean fromPurchaseOrder = false;
    int purchaseOrderId = 0;

    Button deleteOrCancelButton, editOrSaveButton;

    /**
     * Request codes that tell the scanner's activity result and the camera permission callback
     * apart from other callbacks.
     */
    private static final int SCAN_REQUEST = 9631;
    private static final int CAMERA_PERMISSION_REQUEST = 1369;
    /**
     * Holds the scanner activity class while the camera permission prompt is open, so
     * onRequestPermissionsResult can start the same scanner once access is granted.
     */
    private Class<?> pendingScanClass;

    /**
     * Id of a saved purchase whose contents should be copied into a new bill. 0 means no copy was
     * requested.
     */
    int duplicateId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup runs in a fixed order: views, then adapters over empty lists, then loadInitialData
        // fills those lists, then the mode-specific loader, and listeners are attached last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_purchase);
        // Edge-to-edge drawing is turned on only on API level 35 and above. On those versions the
        // main layout is padded by the system bar insets so content does not sit under the bars.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View mainView = findViewById(R.id.mainLayout);
            ViewCompat.setOnApplyWindowInsetsListener(mainView, AddPurchaseActivity::onApplyInsets);
        }
        setupActionBar();

        stringOptions = getResources().getStringArray(R.array.StatesArray);
        repository = new DatabaseHelper(this);
        financialYear = repository.getCurrentFinancialYear();

        cashBankList = new ArrayList<>();
        parties = new ArrayList<>();
        billItems = new ArrayList<>();
        deletedItems = new ArrayList<>();
        products = new ArrayList<>();
        gstList = new ArrayList<>();
        units = new ArrayList<>();

        // Extras are checked in this order, so an edit id wins over a purchase order and a
        // purchase order wins over a copy. The purchase order mode needs both of its extras; if
        // only one is present, the intent falls through to the copy check.
        if (getIntent().hasExtra("PURCHASE_EDIT_ID")) {
            isEditMode = true;
            editPurchaseId = getIntent().getIntExtra("PURCHASE_EDIT_ID", 0);
        } else if (getIntent().hasExtra("FROM_PURCHASE_ORDER") && getIntent().hasExtra("PURCHASE_ORDER_ID")) {
            fromPurchaseOrder = true;
            purchaseOrderId = getIntent().getIntExtra("PURCHASE_ORDER_ID", 0);
        } else if (getIntent().hasExtra("PURCHASE_DUPLICATE_ID")) {
            duplicateId = getIntent().getIntExtra("PURCHASE_DUPLICATE_ID", 0);
        }

        editLayout = findViewById(R.id.edit_layout);
        invoiceDateEdit = findViewById(R.id.invoice_date);
        billNumberEdit = findViewById(R.id.bill_number);
        partyAutoComplete = findViewById(R.id.party_auto_complete);
        scanButton = findViewById(R.id.scan_button);
        addItemsButton = findViewById(R.id.add_items_button);
        totalAmountEdit = findViewById(R.id.total_amount);
        paidAmountEdit = findViewById(R.id.paid_amount_edit);
        balanceText = findViewById(R.id.balance_text);
        notesEdit = findViewById(R.id.notes_edit);
        paymentRefEdit = findViewById(R.id.payment_ref_no_edit);
        paymentModeSpinner = findViewById(R.id.payment_mode_spinner);
        stateAutoComplete = findViewById(R.id.sate_auto_complete);
        paymentRefLayout = findViewById(R.id.payment_ref_layout);
        deleteOrCancelButton = findViewById(R.id.cancel_button);
        editOrSaveButton = findViewById(R.id.save_button);
        itemsRecycler = findViewById(R.id.add_items_recycler);

        stateAutoComplete.setOnItemSelectedListener(this);
        // The state field suggests from the same StatesArray resource. Setting its text with
        // filtering off, as the loaders do, does not open the dropdown.
        ArrayAdapter<String> states = new ArrayAdapter(AddPurchaseActivity.this, R.layout.autocomplete_textview_item, getResources().getStringArray(R.array.StatesArray));
        states.setDropDownViewResource(R.layout.spinner_layout_dropdown);
        stateAutoComplete.setAdapter(states);


        layoutManager = new LinearLayoutManager(AddPurchaseActivity.this, RecyclerView.VERTICAL, false);
        itemsRecycler.setLayoutManager(layoutManager);
        itemsRecycler.setHasFixedSize(false);
        // The adapter receives billItems itself and itemListener for row clicks. Row buttons are
        // routed back into this activity's dialog and scanner.
        itemsAdapter = new SalesBillAdapter(AddPurchaseActivity.this, billItems, itemListener);
        itemsRecycler.setAdapter(itemsAdapter);

        // Adds an empty row before the dialog opens, so the dialog can fill that same object in
        // place. If the dialog is cancelled or closed while the row's product id is still 0, that
        // row is removed again.
        addItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalesBillItem model = new SalesBillItem();
                billItems.add(model);
                openItemDialog(AddPurchaseActivity.this, model);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanner(HalfScannerActivity.class);
            }
        });


        // The adapter wraps the parties list, which loadParties clears and refills in place. The
        // parties list therefore starts empty and is filled by loadInitialData.
        partyAdapter = new PartyAutoCompleteAdapter(AddPurchaseActivity.this, R.layout.autocomplete_textview_item, parties);
        partyAdapter.setDropDownViewResource(R.layout.spinner_layout_dropdown);
        partyAutoComplete.setAdapter(partyAdapter);

        // Must run before the loaders below. They look up the bill's party in parties and its
        // payment account in cashBankList, and both lists would still be empty otherwise.
        loadInitialData();

        // A purchase order or a copy takes today's date, because neither loader sets a date. An
        // edit takes its date from the stored bill instead. A plain new bill only gets today's
        // date.
        if(fromPurchaseOrder && purchaseOrderId > 0){
            setTodayDate();
            loadPurchaseOrder();
        }else if(duplicateId > 0){
            setTodayDate();
            loadDuplicateBill();
        }else if (isEditMode && editPurchaseId > 0) {
            loadEditBill();
        }else{
            setTodayDate();
        }

        // Opens the picker at the date already in the field. When the field is empty, the picker
        // opens at the current date.
        invoiceDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String startingDate = "";
                if (BillingHelpers.editTextLength(invoiceDateEdit) > 0) {
                    startingDate = invoiceDateEdit.getText().toString();
                }
                showDatePicker(startingDate);
            }
        });

        // The button's label doubles as mode state. In edit mode it starts as EDIT: tapping it
        // either shows the locked dialog or hides the editLayout overlay and switches the labels
        // to SAVE and CANCEL. Any other label goes straight to validation and then to saving.
        editOrSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editOrSaveButton.getText().equals("EDIT")) {
                    if(!canEdit){
                        showEditLockedDialog(AddPurchaseActivity.this);
                    }else{
                        editLayout.setVisibility(View.GONE);
                        editOrSaveButton.setText("SAVE");
                        deleteOrCancelButton.setText("CANCEL");
                    }
                }else{
                    if(isFormValid(AddPurchaseActivity.this)){
                        // Only an edit with a positive id updates an existing purchase. A copy or
                        // a purchase order always creates a new one.
                        if(isEditMode && editPurchaseId > 0){
                            doUpdatePurchase(AddPurchaseActivity.this);
                        }else{
                           doSavePurchase(AddPurchaseActivity.this);
                        }
                    }
                }
            }
        });

        deleteOrCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DELETE only appears in edit mode. When canEdit is false, an explanation dialog
                // is shown and nothing is deleted.
                if (deleteOrCancelButton.getText().equals("DELETE")) {
                    if(!canEdit){
                        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(AddPurchaseActivity.this);
                        String title = getString(R.string.delete_payment);
                        dialogBuilder.setTitle(title);
                        dialogBuilder.setMessage(getString(R.string.payment_already_received_message));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialogBuilder.create().show();
                    }else{
                        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(AddPurchaseActivity.this);
                        String title = getString(R.string.delete_purchase);
                        dialogBuilder.setTitle(title);
                        dialogBuilder.setMessage(getString(R.string.delete_purchase_message));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The screen closes only when deletePurchase reports success. On
                                // failure the dialog's OK does nothing more, and the user can
                                // dismiss it with the cancel button or by cancelling the dialog.
                                boolean delete = getRepository(AddPurchaseActivity.this).deletePurchase(editPurchaseId);
                                if (delete) {
                                    finish();
                                    dialogInterface.dismiss();
                                }
                            }
                        });
                        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialogBuilder.create().show();
                    }
                } else {
                    finish();
                }
            }
        });

        // Keeps the balance equal to total minus paid while typing. For example, a total of 312.40
        // with 100 paid shows 212.40. With a zero or empty total the balance is left unchanged,
        // and clearing the paid field copies the total's text into the balance.
        paidAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (BillingHelpers.editTextLength(paidAmountEdit) > 0) {
                    double billTotal = (BillingHelpers.editTextLength(totalAmountEdit) > 0) ? BillingHelpers.parseTextDouble(totalAmountEdit) : 0;
                    double paidAmount = (BillingHelpers.editTextLength(paidAmountEdit) > 0) ? BillingHelpers.parseTextDouble(paidAmountEdit) : 0;
                    if (billTotal > 0) {
                        balanceText.setText(String.format("%.2f", (billTotal - paidAmount)));
                    }
                } else {
                    balanceText.setText(totalAmountEdit.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        partyAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The blank first entry added by loadParties has id -1 and opens the add-party
                // screen. Its result comes back through partyResultLauncher, which reloads the
                // list and selects the new party.
                pickedPartyId = parties.get(i).getParty_id();
                if (pickedPartyId == -1) {
                    openAddParty();
                }
                if (pickedPartyId > 0) {
                    billPartyId = parties.get(i).getParty_id();
                }
            }
        });

        // Typing resolves the party by exact name match, ignoring case and surrounding spaces. For
        // example, " acme " matches a party named "ACME". Text that matches no party resets
        // billPartyId to -100 and clears the state field. An empty field leaves billPartyId
        // unchanged.
        partyAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (partyAutoComplete.getText().toString().trim().length() > 0) {
                    boolean matched = false;
                    for (Party party : parties) {
                        if (party.getParty_name().toLowerCase().equals(partyAutoComplete.getText().toString().trim().toLowerCase())) {
                            billPartyId = party.getParty_id();
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        billPartyId = -100;
                        stateAutoComplete.setText("", false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Uses the dd-MM-yyyy pattern, the same one showDatePicker parses and onDateSet produces. The
     * invoice date is stored as this text.
     */
    private void setTodayDate() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String strDate = sdf.format(date);
        invoiceDateEdit.setText(strDate);
    }

    /**
     * Assumes the theme provides an action bar, since getSupportActionBar is used without a null
     * check. The home button is shown as an up arrow.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        String appTitle = "Create Purchase/Invoice";
        actionBar.setTitle(appTitle);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving. The event is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pads the view by the system bar insets on all four sides. The insets are returned unchanged
     * rather than consumed.
     */
    private static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        int left = systemBars.left;
        int top = systemBars.top;
        int right = systemBars.right;
        int bottom = systemBars.bottom;

        view.setPadding(left, top, right, bottom);

        return insets;
    }

    /**
     * Public static form used as the method reference for the insets listener in onCreate.
     */
    public static WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
        return applyInsetPadding(view, insets);
    }

    /**
     * Fills the shared lists that the item dialog and the bill loaders index into. Party, product,
     * GST, unit and cash/bank data all come from the repository.
     */
    private void loadInitialData() {
        loadParties(0);

        Company company = repository.getCompany(0);
        if (company != null) {
            // The company's state is used as the default unless it is null, empty or the "Select
            // State" prompt. The bill loaders later overwrite it with the stored bill's state.
            if(company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")){
                stateAutoComplete.setText(company.getCompany_state(), false);
            }
        }

        products.addAll(repository.getProducts(0));
        gstList.addAll(repository.getAllGst());

        // A "None" unit with id -1 is placed first. Whenever the full list is shown, position 0 is
        // therefore "None", and the dialog's default unit selection resolves to it.
        Units unit = new Units();
        unit.setUnit_id(-1);
        unit.setUnit_name("None");
        units.add(unit);

        units.addAll(repository.loadUnits());

        // The payment spinner's positions index cashBankList directly. That is how the save
        // methods and loadEditBill map between the spinner and account ids.
        cashBankList.addAll(repository.listCashBanks(false));
        CashBankSpinnerAdapter cashBankAdapter = new CashBankSpinnerAdapter(this, android.R.layout.simple_spinner_item, cashBankList);
        cashBankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentModeSpinner.setAdapter(cashBankAdapter);
        paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any account not named exactly "Cash" shows the payment reference fields; "Cash"
                // hides them. Hidden fields keep their text, which is still saved if it is
                // non-empty.
                String cashBank = cashBankAdapter.getItem(i).getCash_bank_name();
                if (!cashBank.equals("Cash")) {
                    paymentRefLayout.setVisibility(View.VISIBLE);
                    paymentRefEdit.setVisibility(View.VISIBLE);
                } else {
                    paymentRefLayout.setVisibility(View.GONE);
                    paymentRefEdit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Rebuilds the party list with a blank entry of id -1 at index 0, followed by the company's
     * parties. Passing a positive partyId also selects that party; 0 only refreshes the list.
     */
    private void loadParties(int partyId) {
        parties.clear();

        Party pickNewParty = new Party();
        pickNewParty.setParty_id(-1);
        pickNewParty.setParty_type("NONE");
        pickNewParty.setParty_name("");
        parties.add(pickNewParty);

        parties.addAll(repository.getDefaultCompanyParties());

        selectParty(parties, partyId);
    }


    /**
     * Sets billPartyId and the field text for the party with the given id. Filtering is off, so
     * the dropdown stays closed. A non-positive id selects nothing.
     */
    private void selectParty(List<Party> parties, int partyId) {
        List<Party> partyList = new ArrayList<>();
        for (int i = 0; i < parties.size(); i++) {
            if (partyId > 0) {
                if (parties.get(i).getParty_id() == partyId) {
                    billPartyId = parties.get(i).getParty_id();
                    partyAutoComplete.setText(parties.get(i).getParty_name(), false);
                }
            }
        }
    }


    /**
     * Copies amounts, notes, party, state and line items from an existing purchase into a new
     * bill. The paid amount is reset to 0, so the balance equals the total, and the payment
     * reference is cleared. The bill number and payment mode are not copied.
     */
    private void loadDuplicateBill(){
        SaleBill bill = repository.getPurchaseBill(duplicateId);
        if (bill != null) {
            totalAmountEdit.setText(String.format("%.2f", bill.getTotal_amount()));

            double paidAmount = 0;
            paidAmountEdit.setText(String.format("%.2f", paidAmount));
            balanceText.setText(String.format("%.2f", bill.getTotal_amount() - paidAmount));

            notesEdit.setText(bill.getInvoice_notes());

            if (parties.size() > 0) {
                for (int i = 0; i < parties.size(); i++) {
                    if (parties.get(i).getParty_id() == bill.getParty_id()) {
                        billPartyId = bill.getParty_id();
                        partyAutoComplete.setText(parties.get(i).getParty_name(), false);
                        break;
                    }
                }
            }

            paymentRefEdit.setText("");

            stateAutoComplete.setText(bill.getState(), false);

            // Items are appended to the list the adapter already holds, so notifying the adapter
            // is enough to show them.
            billItems.addAll(bill.getSalesBillItems());
            itemsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The labels are set before the lookup, so they read EDIT and DELETE even when no bill is
     * found. canEdit is then decided from the cheque deposit status.
     */
    private void loadEditBill() {
        editOrSaveButton.setText("EDIT");
        deleteOrCancelButton.setText("DELETE");

        SaleBill bill = repository.getPurchaseBill(editPurchaseId);
        if (bill != null) {
            // The bill number field is filled from the bill's return invoice number, which is also
            // kept in originalInvoiceNo for the update.
            billNumberEdit.setText("" + bill.getReturn_invoice_no());
            originalInvoiceNo = bill.getReturn_invoice_no();
            invoiceDateEdit.setText(bill.getInvoice_date());
            totalAmountEdit.setText(String.format("%.2f", bill.getTotal_amount()));

            paidAmountEdit.setText(String.format("%.2f", bill.getPaid_amount()));
            balanceText.setText(String.format("%.2f", bill.getTotal_amount() - bill.getPaid_amount()));

            notesEdit.setText(bill.getInvoice_notes());

            if (parties.size() > 0) {
                for (int i = 0; i < parties.size(); i++) {
                    if(parties.get(i).getParty_id() == bill.getParty_id()){
                        billPartyId = bill.getParty_id();
                        partyAutoComplete.setText(parties.get(i).getParty_name(), false);
                        break;
                    }
                }
            }

            // A null payment reference is shown as an empty field.
            paymentRefEdit.setText((bill.getPayment_ref_no() == null) ? "" : bill.getPayment_ref_no());
            // Selects the spinner entry whose account id equals the stored payment mode. If none
            // matches, the spinner stays on its first entry.
            if (cashBankList.size() > 0) {
                for (int i = 0; i < cashBankList.size(); i++) {
                    if (cashBankList.get(i).getCash_bank_id() == bill.getPayment_mode()) {
                        paymentModeSpinner.setSelection(i);
                        break;
                    }
                }
            }

            stateAutoComplete.setText(bill.getState(), false);

            billItems.addAll(bill.getSalesBillItems());
            itemsAdapter.notifyDataSetChanged();
        }
        editLayout.setVisibility(View.VISIBLE);
        // A status of 404 locks the bill: EDIT shows the locked dialog and DELETE shows the
        // payment-received message. Any other value allows both.
        int result = repository.getChequeDepositStatus(editPurchaseId);
        if(result == 404){
            canEdit = false;
        }else{
            canEdit = true;
        }
    }

    /**
     * Fills the form from a purchase order. It restores the payment mode and keeps the order's
     * paid amount and reference. The bill number is left for the user, and the date was already
     * set to today by onCreate.
     */
    private void loadPurchaseOrder() {
        SaleBill bill = repository.getPurchaseOrderBill(purchaseOrderId);
        if (bill != null) {
            totalAmountEdit.setText(String.format("%.2f", bill.getTotal_amount()));

            paidAmountEdit.setText(String.format("%.2f", bill.getPaid_amount()));
            balanceText.setText(String.format("%.2f", bill.getTotal_amount() - bill.getPaid_amount()));

            notesEdit.setText(bill.getInvoice_notes());

            if (parties.size() > 0) {
                for (int i = 0; i < parties.size(); i++) {
                    if(parties.get(i).getParty_id() == bill.getParty_id()){
                        billPartyId = bill.getParty_id();
                        partyAutoComplete.setText(parties.get(i).getParty_name(), false);
                        break;
                    }
                }
            }

            paymentRefEdit.setText((bill.getPayment_ref_no() == null) ? "" : bill.getPayment_ref_no());
            if (cashBankList.size() > 0) {
                for (int i = 0; i < cashBankList.size(); i++) {
                    if (cashBankList.get(i).getCash_bank_id() == bill.getPayment_mode()) {
                        paymentModeSpinner.setSelection(i);
                        break;
                    }
                }
            }

            stateAutoComplete.setText(bill.getState(), false);

            billItems.addAll(bill.getSalesBillItems());
            itemsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches row clicks by the id of the clicked view: scan, add a new row, edit the row
     * (barcode icon), or delete the row (d_icon).
     */
    BillItemActionListener itemListener = new BillItemActionListener() {
        @Override
        public void onBillItemAction(int position, SalesBillItem item, View headerView) {
            if (headerView.getId() == R.id.scan_qr_btn) {
                openScanner(HalfScannerActivity.class);
            } else if (headerView.getId() == R.id.add_new_row_btn) {
                SalesBillItem model = new SalesBillItem();
                billItems.add(model);
                openItemDialog(AddPurchaseActivity.this, model);

            } else if (headerView.getId() == R.id.barcode_icon) {
                openItemDialog(AddPurchaseActivity.this, item);
            } else if (headerView.getId() == R.id.d_icon) {
                // A row with a positive sale detail id is already stored, so it is also queued in
                // deletedItems for updatePurchase. An unsaved row is simply dropped.
                if (item.getSale_detail_id() > 0) {
                    deletedItems.add(item);
                    billItems.remove(item);

                } else {
                    billItems.remove(item);
                }
                // Totals are recomputed before the buttons are toggled. A list that holds only the
                // placeholder row counts as non-empty here, so the buttons stay hidden.
                recalculateTotals(AddPurchaseActivity.this);
                if (billItems.size() > 0) {
                    addItemsButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                } else {
                    addItemsButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }
                itemsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns false at the first failing check and shows a message. Checks run in order: bill
     * number, date, supplier text, items, total, paid not above total, and date inside the current
     * financial year.
     */
    private boolean validateForm() {
        if (BillingHelpers.editTextLength(billNumberEdit) <= 0) {
            billNumberEdit.setError("Please enter Bill Number.");
            Toast.makeText(AddPurchaseActivity.this, "Please enter Bill Number.", Toast.LENGTH_SHORT).show();
            billNumberEdit.requestFocus();
            return false;
        } else if (BillingHelpers.editTextLength(invoiceDateEdit) <= 0) {
            Toast.makeText(AddPurchaseActivity.this, "Invoice date is required. Please select invoice date!", Toast.LENGTH_SHORT).show();
            invoiceDateEdit.requestFocus();
            return false;
        } else if (partyAutoComplete.getText().toString().trim().length() <= 0) {
            Toast.makeText(AddPurchaseActivity.this, "Please Select Supplier!", Toast.LENGTH_SHORT).show();
            partyAutoComplete.requestFocus();
            return false;
        } else if (billItems.size() <= 0) {
            Toast.makeText(AddPurchaseActivity.this, "Please add purchased products by clicking 'ADD ITEMS' button.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (billItems.size() == 1 && billItems.get(0).getProduct_id() == -100) {
            Toast.makeText(AddPurchaseActivity.this, "Please add purchased products by clicking 'ADD ITEMS' button.", Toast.LENGTH_LONG).show();
            return false;
        } else if (BillingHelpers.editTextLength(totalAmountEdit) <= 0) {
            Toast.makeText(AddPurchaseActivity.this, "Purchase bill total amount is not valid, make sure you have added purchased items.", Toast.LENGTH_SHORT).show();
            totalAmountEdit.requestFocus();
            return false;
        } else if ((BillingHelpers.editTextLength(paidAmountEdit) > 0 ? BillingHelpers.parseTextDouble(paidAmountEdit) : 0) > (BillingHelpers.editTextLength(totalAmountEdit) > 0 ? BillingHelpers.parseTextDouble(totalAmountEdit) : 0)) {
            Toast.makeText(AddPurchaseActivity.this, "Received amount on purchased cannot be more than total bill amount.", Toast.LENGTH_SHORT).show();
            paidAmountEdit.requestFocus();
            return false;
        } else if (!AppUtils.isDateInFinancialYear(BillingHelpers.getTrimmedText(invoiceDateEdit), financialYear)) {
            AppUtils.showInfoDialog(AddPurchaseActivity.this);
            return false;
        }

        return true;
    }

    /**
     * Static entry point used by the save button. It returns the result of validateForm.
     */
    public static boolean isFormValid(AddPurchaseActivity activity) {
        return activity.validateForm();
    }

    /**
     * Static entry point that opens the item dialog for the given row object. The dialog edits
     * that object in place.
     */
    public static void openItemDialog(AddPurchaseActivity activity, final SalesBillItem model) {
        activity.showItemDialog(model);
    }

    /**
     * Opens a full-screen dialog that edits one SalesBillItem in place. Each input's watcher
     * recomputes the line total shown in the dialog. Done copies the fields into the model and
     * recalculates the bill; Cancel and close discard the row only while it is unconfirmed.
     */
    private void showItemDialog(SalesBillItem model) {
        List<Units> unitList = new ArrayList<>();
        // The ITC eligibility choice is saved as its spinner position, 0 to 3, and restored with
        // setSelection on the same position.
        final String[] eligibility_strings = new String[]{"Eligible for ITC - Input", "Eligible for ITC - Goods", "Ineligible as Per Section 17(5)", "Ineligible - Other"};
        final Dialog d = new Dialog(AddPurchaseActivity.this, R.style.FullScreenDialogTheme);
        d.setContentView(R.layout.layout_item_dialog);
        // A one-element array, so the anonymous listeners can update it. It holds the chosen
        // product's index into products, or -1 when no product is chosen. Done does nothing while
        // it is negative.
        int[] selectedProductId = {-1};
        boolean isEditing = false;
        // Any row whose product id is not 0 is treated as an existing line. Its saved values are
        // restored, and reselecting its own product keeps them instead of loading catalog
        // defaults.
        if (model.getProduct_id() != 0) {
            isEditing = true;
        }
        SearchableSpinner productSpinner = d.findViewById(R.id.product_spinner);
        Spinner gstSpinner = d.findViewById(R.id.gst_spinner);
        Spinner itcEligibleSpinner = d.findViewById(R.id.itc_spinner);
        Spinner unitSpinner = d.findViewById(R.id.unit_spinner);
        EditText qtyEdit = d.findViewById(R.id.qty_edit);
        SwitchCompat setIncludingGst = d.findViewById(R.id.set_including_gst);
        EditText rateEdit = d.findViewById(R.id.rate_edit);
        EditText basePriceEdit = d.findViewById(R.id.base_price_edit);
        EditText allDiscountEdit = d.findViewById(R.id.all_discount_edit);
        EditText discountPerUnitEdit = d.findViewById(R.id.discount_unit_edit);
        EditText descEdit = d.findViewById(R.id.item_desc_edit);
        EditText serialEdit = d.findViewById(R.id.serial_no_edit);
        EditText hsnEdit = d.findViewById(R.id.hsn_edit);
        EditText cessEdit = d.findViewById(R.id.cess_edit);
        EditText totalAmountEdit = d.findViewById(R.id.total_amount_edit);
        Button doneButton = d.findViewById(R.id.save_button);
        Button cancelButton = d.findViewById(R.id.cancel_button);
        ImageButton deleteButton = d.findViewById(R.id.close_button);

        ArrayAdapter<String> eligibilityAdapter = new ArrayAdapter(AddPurchaseActivity.this, android.R.layout.simple_spinner_item, eligibility_strings);
        eligibilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itcEligibleSpinner.setAdapter(eligibilityAdapter);

        // Recomputes the line total whenever the quantity changes. For example: quantity 2, rate
        // 100, 10% discount gives 180; adding 18% GST gives 212.40; adding 1% cess on the same 180
        // gives 214.20. Nothing is written unless both quantity and rate are positive.
        qtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    double qty = BillingHelpers.parseEditableDouble(editable);
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(rateEdit) > 0 ? rateEdit.getText().toString() : "0");
                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double discountPer = Double.parseDouble(BillingHelpers.editTextLength(allDiscountEdit) > 0 ? allDiscountEdit.getText().toString() : "0");
                    double discountPerUnit = Double.parseDouble(BillingHelpers.editTextLength(discountPerUnitEdit) > 0 ? discountPerUnitEdit.getText().toString() : "0");

                    double totalAmount = 0;

                    if (qty > 0 && rate > 0) {

                        double basePrice = rate;
                        // The price is converted through BillingHelpers.computeRatio only when the
                        // "including GST" switch is on and the GST rate is positive. Otherwise the
                        // rate is used as the base price.
                        if (setIncludingGst.isChecked() && gstPer > 0) {
                            basePrice = BillingHelpers.computeRatio(gstPer,100, 1, rate);
                        }

                        double deductedAmount = basePrice * qty;

                        // A percentage discount takes precedence. A per-unit discount is applied
                        // only when no percentage is set, and the per-unit value is subtracted
                        // once from the line amount: 2 × 100 with 5 per unit gives 195.
                        if (discountPer > 0) {
                            deductedAmount = deductedAmount - ((discountPer / 100) * deductedAmount);
                        } else if (discountPerUnit > 0) {
                            deductedAmount = deductedAmount - discountPerUnit;
                        }

                        // GST and cess are both charged on the discounted amount
                        double taxableAmount = deductedAmount;

                        if (gstPer > 0) {
                            deductedAmount = deductedAmount + ((gstPer / 100) * taxableAmount);
                        }

                        if (cess > 0) {
                            deductedAmount = deductedAmount + ((cess / 100) * taxableAmount);
                        }

                        totalAmount = deductedAmount;
                        totalAmountEdit.setText(String.format("%.2f", totalAmount));
                    }
                } else {
                    // Clearing the quantity also clears the line total.
                    totalAmountEdit.setText("");
                }
            }
        });

        // Same computation as the quantity watcher, fired by rate edits. It is kept in a variable
        // and attached to the rate field just below.
        TextWatcher rateEditTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    double rate = BillingHelpers.parseEditableDouble(editable);
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();

                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double discountPer = Double.parseDouble(BillingHelpers.editTextLength(allDiscountEdit) > 0 ? allDiscountEdit.getText().toString() : "0");
                    double discountPerUnit = Double.parseDouble(BillingHelpers.editTextLength(discountPerUnitEdit) > 0 ? discountPerUnitEdit.getText().toString() : "0");

                    if (qty > 0 && rate > 0) {

                        double basePrice = rate;
                        if (setIncludingGst.isChecked() && gstPer > 0) {
                            basePrice = BillingHelpers.computeRatio(gstPer, 100, 1, rate);
                        }

                        double deductedAmount = basePrice * qty;

                        if (discountPer > 0) {
                            deductedAmount = deductedAmount - ((discountPer / 100) * deductedAmount);
                        } else if (discountPerUnit > 0) {
                            deductedAmount = deductedAmount - discountPerUnit;
                        }

                        double taxableAmount = deductedAmount;

                        if (gstPer > 0) {
                            deductedAmount = deductedAmount + ((gstPer / 100) * taxableAmount);
                        }

                        if (cess > 0) {
                            deductedAmount = deductedAmount + ((cess / 100) * taxableAmount);
                        }

                        double totalAmount = deductedAmount;
                        totalAmountEdit.setText(String.format("%.2f", totalAmount));
                    }
                } else {
                    totalAmountEdit.setText("");
                }
            }
        };

        rateEdit.addTextChangedListener(rateEditTextWatcher);

        allDiscountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    // The two discount fields exclude each other. Clearing the per-unit field
                    // fires its watcher, which recomputes the line total from the quantity, so the
                    // total must be worked out again below.
                    discountPerUnitEdit.setText("");
                    // The per-unit field was cleared just above, so discountPerUnit below reads 0
                    // and only this percentage is applied.
                    double discountPer = Double.parseDouble(editable.toString().trim());
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();

                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(rateEdit) > 0 ? rateEdit.getText().toString() : "0");
                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double discountPerUnit = Double.parseDouble(BillingHelpers.editTextLength(discountPerUnitEdit) > 0 ? discountPerUnitEdit.getText().toString() : "0");

                    if (qty > 0 && rate > 0) {

                        double basePrice = rate;
                        if (setIncludingGst.isChecked() && gstPer > 0) {
                            basePrice = BillingHelpers.computeRatio(gstPer, 100, 1, rate);
                        }

                        double deductedAmount = qty * basePrice;

                        if (discountPerUnit > 0) {
                            deductedAmount = basePrice - discountPerUnit;
                        }
                        if (discountPer > 0) {
                            deductedAmount = deductedAmount - ((discountPer / 100) * deductedAmount);
                        }

                        double taxableAmount = deductedAmount;

                        if (gstPer > 0) {
                            deductedAmount = deductedAmount + ((gstPer / 100) * taxableAmount);
                        }

                        if (cess > 0) {
                            deductedAmount = deductedAmount + ((cess / 100) * taxableAmount);
                        }

                        double totalAmount = deductedAmount;
                        totalAmountEdit.setText(String.format("%.2f", totalAmount));
                    }
                } else {
                    // Writing the quantity back unchanged fires the quantity watcher. That
                    // recomputes the total with no percentage discount, after the percentage is
                    // cleared.
                    qtyEdit.setText(qtyEdit.getText().toString());
                }
            }
        });

        // Mirror of the percentage watcher. Entering a per-unit discount clears the percentage, so
        // discountPer below reads 0 and the else-branch applies the per-unit amount once.
        discountPerUnitEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    // Clearing the percentage field fires its watcher, which recomputes the line
                    // total from the quantity first; the recompute below then refills it.
                    allDiscountEdit.setText("");
                    double discountPerUnit = Double.parseDouble(editable.toString().trim());
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();

                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(rateEdit) > 0 ? rateEdit.getText().toString() : "0");
                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double discountPer = Double.parseDouble(BillingHelpers.editTextLength(allDiscountEdit) > 0 ? allDiscountEdit.getText().toString() : "0");

                    if (qty > 0 && rate > 0) {

                        double basePrice = rate;
                        if (setIncludingGst.isChecked() && gstPer > 0) {
                            basePrice = BillingHelpers.computeRatio(gstPer, 100, 1, rate);
                        }

                        double deductedAmount = qty * basePrice;

                        if (discountPer > 0) {
                            deductedAmount = deductedAmount - ((discountPer / 100) * deductedAmount);
                        } else if (discountPerUnit > 0) {
                            deductedAmount = deductedAmount - discountPerUnit;
                        }

                        double taxableAmount = deductedAmount;

                        if (gstPer > 0) {
                            deductedAmount = deductedAmount + ((gstPer / 100) * taxableAmount);
                        }

                        if (cess > 0) {
                            deductedAmount = deductedAmount + ((cess / 100) * taxableAmount);
                        }

                        double totalAmount = deductedAmount;
                        totalAmountEdit.setText(String.format("%.2f", totalAmount));
                    }
                } else {
                    // Clearing the per-unit discount rewrites the quantity to trigger a fresh
                    // total through the quantity watcher.
                    qtyEdit.setText(qtyEdit.getText().toString());
                }
            }
        });

        // Recomputes the line total when the cess percentage changes. Cess is charged on the same
        // discounted amount as GST.
        TextWatcher cessEditTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    double cess = BillingHelpers.parseEditableDouble(editable);
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();

                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(rateEdit) > 0 ? rateEdit.getText().toString() : "0");
                    double discountPer = Double.parseDouble(BillingHelpers.editTextLength(allDiscountEdit) > 0 ? allDiscountEdit.getText().toString() : "0");
                    double discountPerUnit = Double.parseDouble(BillingHelpers.editTextLength(discountPerUnitEdit) > 0 ? discountPerUnitEdit.getText().toString() : "0");

                    if (qty > 0 && rate > 0) {

                        double basePrice = rate;
                        if (setIncludingGst.isChecked() && gstPer > 0) {
                            basePrice = BillingHelpers.computeRatio(gstPer, 100, 1, rate);
                        }

                        double deductedAmount = qty * basePrice;

                        if (discountPer > 0) {
                            deductedAmount = deductedAmount - ((discountPer / 100) * deductedAmount);
                        } else if (discountPerUnit > 0) {
                            deductedAmount = deductedAmount - discountPerUnit;
                        }

                        double taxableAmount = deductedAmount;

                        if (gstPer > 0) {
                            deductedAmount = deductedAmount + ((gstPer / 100) * taxableAmount);
                        }

                        if (cess > 0) {
                            deductedAmount = deductedAmount + ((cess / 100) * taxableAmount);
                        }

                        double totalAmount = deductedAmount;
                        totalAmountEdit.setText(String.format("%.2f", totalAmount));
                    }
                } else {
                    // An emptied cess field refreshes the total through the quantity watcher,
                    // where cess now reads 0.
                    qtyEdit.setText(qtyEdit.getText().toString());
                }
            }
        };
        cessEdit.addTextChangedListener(cessEditTextWatcher);

        // unitList is a dialog-local copy, so narrowing it to one product's units does not alter
        // the shared units list.
        unitList.clear();
        unitList.addAll(units);
        UnitAdapter unitAdapter = new UnitAdapter(AddPurchaseActivity.this, unitList);
        unitSpinner.setAdapter(unitAdapter);

        // The adapter shows gstList in order, so every getSelectedItemPosition call on this
        // spinner indexes gstList directly.
        GstSpinnerAdapter adapter = new GstSpinnerAdapter(this, gstList);
        gstSpinner.setAdapter(adapter);
        // Changing the GST rate recomputes the total. With a positive rate it uses the same
        // formula as the watchers, with the "including GST" conversion applied only when the
        // switch is on.
        gstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
                if (((Spinner) parent).getId() == R.id.gst_spinner) {

                    double gstPer = gstList.get(pos).getIgst();

                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(rateEdit) > 0 ? rateEdit.getText().toString() : "0");
                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double discountPer = Double.parseDouble(BillingHelpers.editTextLength(allDiscountEdit) > 0 ? allDiscountEdit.getText().toString() : "0");
                    double discountPerUnit = Double.parseDouble(BillingHelpers.editTextLength(discountPerUnitEdit) > 0 ? discountPerUnitEdit.getText().toString() : "0");

                    if (qty > 0 && rate > 0 && gstPer > 0) {

                        double basePrice = rate;
                        if (setIncludingGst.isChecked()) {
                            basePrice = BillingHelpers.computeRatio(gstPer, 100, 1, rate);
                        }

                        double deductedAmount = qty * basePrice;

                        if (discountPer > 0) {
                            deductedAmount = deductedAmount - ((discountPer / 100) * deductedAmount);
                        } else if (discountPerUnit > 0) {
                            deductedAmount = deductedAmount - discountPerUnit;
                        }

                        double taxableAmount = deductedAmount;

                        deductedAmount = deductedAmount + ((gstPer / 100) * taxableAmount);

                        if (cess > 0) {
                            deductedAmount = deductedAmount + ((cess / 100) * taxableAmount);
                        }

                        double totalAmount = deductedAmount;

                        totalAmountEdit.setText(String.format("%.2f", totalAmount));

                    } else if (qty > 0 && rate > 0) {
                        double deductedAmount = qty * rate;

                        if (discountPer > 0) {
                            deductedAmount = deductedAmount - ((discountPer / 100) * deductedAmount);
                        } else if (discountPerUnit > 0) {
                            deductedAmount = deductedAmount - discountPerUnit;
                        }

                        if (cess > 0) {
                            deductedAmount = deductedAmount + ((cess / 100) * deductedAmount);
                        }

                        double totalAmount = deductedAmount;

                        totalAmountEdit.setText(String.format("%.2f", totalAmount));

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // When editing, this finds the row's saved GST id; the last match wins, and the default is
        // position 0.
        int gstSelection = 0;
        for (int i = 0; i < gstList.size(); i++) {
            if (isEditing) {
                if (gstList.get(i).getGst_id() == model.getGst_id()) {
                    gstSelection = i;
                }
            }
        }

        // Position 0 of the product spinner is the "Select Product" header, so spinner position p
        // maps to products index p - 1.
        List<String> products_list = new ArrayList<>();
        products_list.add("Select Product");
        int productSelection = 0;
        for (int i = 0; i < products.size(); i++) {
            if (isEditing) {
                if (products.get(i).getProduct_id() == model.getProduct_id()) {
                    productSelection = i;
                }
            }
            products_list.add(products.get(i).getProduct_name());
        }
        ArrayAdapter<String> pListAdapter = new ArrayAdapter<>(AddPurchaseActivity.this, android.R.layout.simple_spinner_item, products_list);
        pListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        productSpinner.setAdapter(pListAdapter);

        // Restoring the saved values fires the watchers, which recompute the total from the
        // restored fields. The saved total is written last, so the field ends up showing the
        // stored value.
        if (isEditing) {
            productSpinner.setSelection(selectedProductId[0] = productSelection + 1);

            gstSpinner.setSelection(gstSelection);

            itcEligibleSpinner.setSelection(model.getGst_eligible());

            qtyEdit.setText(String.format("%.2f", model.getQty()));
            rateEdit.setText(String.format("%.2f", model.getSale_rate()));
            basePriceEdit.setText(String.format("%.2f", model.getBase_price()));
            setIncludingGst.setChecked(model.isIncluding_gst());

            // Only one discount field is restored: the one with a positive saved value while the
            // other is zero or less.
            if (model.getDiscount_per() > 0 && model.getDiscount_per_unit() <= 0) {
                allDiscountEdit.setText(String.format("%.2f", model.getDiscount_per()));
            } else if (model.getDiscount_per() <= 0 && model.getDiscount_per_unit() > 0) {
                discountPerUnitEdit.setText(String.format("%.2f", model.getDiscount_per_unit()));
            }
            descEdit.setText(model.getItem_description());
            serialEdit.setText(model.getItem_serial_no());
            hsnEdit.setText(model.getHsn());
            cessEdit.setText(String.format("%.2f", model.getCess()));
            totalAmountEdit.setText(String.format("%.2f", model.getTotal_amount()));
        }

        // A final copy of isEditing so the listener below can capture it.
        boolean finalIsEditing = isEditing;
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (((Spinner) parent).getId() == R.id.product_spinner) {
                    if (position > 0) {
                        // Reselecting the row's own product restores its saved unit, quantity,
                        // price, discount, description, serial, HSN, cess and total, then returns.
                        // Catalog defaults never overwrite an existing line this way.
                        if (finalIsEditing) {
                            if (products.get(position - 1).getProduct_id() == model.getProduct_id()) {
                                selectedProductId[0] = position - 1;

                                // A product with a measurement id limits the unit choices to that
                                // primary unit plus the sub-units from getUnitsForPrimary.
                                // Otherwise every unit, including "None", is offered.
                                if (products.get(position - 1).getMeasurement_id() > 0) {
                                    unitList.clear();
                                    for (Units u : units) {
                                        if (u.getUnit_id() == products.get(position - 1).getMeasurement_id()) {
                                            unitList.add(u);
                                        }
                                    }

                                    DatabaseHelper repository = getRepository(AddPurchaseActivity.this);
                                    List<Units> subUnitList = repository.getUnitsForPrimary(products.get(position - 1).getMeasurement_id());
                                    if (subUnitList.size() > 0) {
                                        unitList.addAll(subUnitList);
                                    }

                                    unitAdapter.notifyDataSetChanged();
                                } else {
                                    unitList.clear();
                                    unitList.addAll(units);
                                    unitAdapter.notifyDataSetChanged();
                                }

                                // Selects the unit matching the row's saved measurement id. If
                                // none matches, position 0 is used.
                                int unitSelection = 0;
                                for (int i = 0; i < unitList.size(); i++) {
                                    if (finalIsEditing) {
                                        if (unitList.get(i).getUnit_id() == model.getMeasurement_id()) {
                                            unitSelection = i;
                                        }
                                    }
                                }
                                unitSpinner.setSelection(unitSelection);

                                qtyEdit.setText(String.valueOf(model.getQty()));
                                rateEdit.setText(String.format("%.2f", model.getSale_rate()));
                                basePriceEdit.setText(String.format("%.2f", model.getBase_price()));
                                if (model.getDiscount_per() > 0 && model.getDiscount_per_unit() <= 0) {
                                    allDiscountEdit.setText(String.valueOf(model.getDiscount_per()));
                                } else if (model.getDiscount_per() <= 0 && model.getDiscount_per_unit() > 0) {
                                    discountPerUnitEdit.setText(String.valueOf(model.getDiscount_per_unit()));
                                }
                                descEdit.setText(model.getItem_description());
                                serialEdit.setText(model.getItem_serial_no());
                                hsnEdit.setText(model.getHsn());
                                cessEdit.setText(String.valueOf(model.getCess()));
                                totalAmountEdit.setText(String.valueOf(model.getTotal_amount()));
                                return;
                            }
                        }

                        // A newly picked product resets the line from the catalog: its units, its
                        // GST rate (or position 0 when its GST id is not positive), quantity 1,
                        // purchase price as rate and base price, and its HSN code.
                        selectedProductId[0] = position - 1;
                        Product p = products.get(position - 1);

                        if (p.getMeasurement_id() > 0) {
                            unitList.clear();
                            for (Units u : units) {
                                if (u.getUnit_id() == p.getMeasurement_id()) {
                                    unitList.add(u);
                                }
                            }

                            DatabaseHelper repository = getRepository(AddPurchaseActivity.this);
                            List<Units> subUnitList = repository.getUnitsForPrimary(p.getMeasurement_id());
                            if (subUnitList.size() > 0) {
                                unitList.addAll(subUnitList);
                            }

                            unitAdapter.notifyDataSetChanged();
                        } else {
                            unitList.clear();
                            unitList.addAll(units);
                            unitAdapter.notifyDataSetChanged();
                        }

                        if (p.getGst_id() > 0) {
                            int gstPosition = 0;
                            for (int i = 0; i < gstList.size(); i++) {
                                if (gstList.get(i).getGst_id() == p.getGst_id()) {
                                    gstPosition = i;
                                }
                            }
                            gstSpinner.setSelection(gstPosition);
                        } else {
                            gstSpinner.setSelection(0);
                        }

                        // These text changes fire the watchers in turn. Clearing the discounts
                        // before the rate is written lets the final recompute use the new price
                        // with no discount.
                        qtyEdit.setText("1");
                        allDiscountEdit.setText("");
                        discountPerUnitEdit.setText("");
                        descEdit.setText("");
                        serialEdit.setText("");

                        totalAmountEdit.setText(String.format("%.2f", p.getPurchase_price() * 1));

                        rateEdit.setText(String.format("%.2f", p.getPurchase_price()));
                        basePriceEdit.setText(String.format("%.2f", p.getPurchase_price()));

                        hsnEdit.setText((p.getHsn_code() != null) ? p.getHsn_code() : "");

                        // A sale_tax_excluding value of 0 turns on the "including GST" switch; any
                        // other value turns it off.
                        if(p.getSale_tax_excluding() == 0){
                            setIncludingGst.setChecked(true);
                        }else{
                            setIncludingGst.setChecked(false);
                        }
                    } else {
                        // Choosing the header clears the selected product, so Done does nothing,
                        // and restores the full unit list.
                        selectedProductId[0] = -1;
                        unitList.clear();
                        unitList.addAll(units);
                        unitAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Toggling "including GST" recomputes the total with the same two branches as the GST
        // spinner: a conversion with GST when the rate is positive, and the plain rate otherwise.
        setIncludingGst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();

                double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                double rate = Double.parseDouble(BillingHelpers.editTextLength(rateEdit) > 0 ? rateEdit.getText().toString() : "0");
                double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                double discountPer = Double.parseDouble(BillingHelpers.editTextLength(allDiscountEdit) > 0 ? allDiscountEdit.getText().toString() : "0");
                double discountPerUnit = Double.parseDouble(BillingHelpers.editTextLength(discountPerUnitEdit) > 0 ? discountPerUnitEdit.getText().toString() : "0");

                if (qty > 0 && rate > 0 && gstPer > 0) {

                    double basePrice = rate;
                    if (setIncludingGst.isChecked()) {
                        basePrice = BillingHelpers.computeRatio(gstPer,100, 1, rate);
                    }

                    double deductedAmount = qty * basePrice;

                    if (discountPer > 0) {
                        deductedAmount = deductedAmount - ((discountPer / 100) * deductedAmount);
                    } else if (discountPerUnit > 0) {
                        deductedAmount = deductedAmount - discountPerUnit;
                    }

                    double taxableAmount = deductedAmount;

                    deductedAmount = deductedAmount + ((gstPer / 100) * taxableAmount);

                    if (cess > 0) {
                        deductedAmount = deductedAmount + ((cess / 100) * taxableAmount);
                    }

                    double totalAmount = deductedAmount;

                    totalAmountEdit.setText(String.format("%.2f", totalAmount));

                } else if (qty > 0 && rate > 0) {
                    double deductedAmount = qty * rate;

                    if (discountPer > 0) {
                        deductedAmount = deductedAmount - ((discountPer / 100) * deductedAmount);
                    } else if (discountPerUnit > 0) {
                        deductedAmount = deductedAmount - discountPerUnit;
                    }

                    if (cess > 0) {
                        deductedAmount = deductedAmount + ((cess / 100) * deductedAmount);
                    }

                    double totalAmount = deductedAmount;

                    totalAmountEdit.setText(String.format("%.2f", totalAmount));

                }

            }
        });

        // Copies the dialog into the row object that is already in billItems, then recalculates
        // the bill. Without a chosen product nothing is saved and the dialog stays open.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = selectedProductId[0];
                if (pos >= 0) {
                    Product p = products.get(pos);

                    model.setProduct_name(p.getProduct_name());
                    model.setProduct_id(p.getProduct_id());

                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(rateEdit) > 0 ? rateEdit.getText().toString() : "0");

                    model.setQty(qty);

                    model.setItem_description(BillingHelpers.editTextLength(descEdit) > 0 ? descEdit.getText().toString() : "");

                    model.setItem_serial_no(BillingHelpers.editTextLength(serialEdit) > 0 ? serialEdit.getText().toString() : "");
                    model.setHsn(BillingHelpers.editTextLength(hsnEdit) > 0 ? hsnEdit.getText().toString() : "");
                    // The unit id and name come from the dialog's unitList at the spinner's
                    // position. A unit without a short name is stored as "None".
                    model.setMeasurement_id(unitList.get(unitSpinner.getSelectedItemPosition()).getUnit_id());
                    model.setMeasurement(unitList.get(unitSpinner.getSelectedItemPosition()).getUnit_short_name() != null ? unitList.get(unitSpinner.getSelectedItemPosition()).getUnit_short_name() : "None");

                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    model.setGst_id(gstList.get(gstSpinner.getSelectedItemPosition()).getGst_id());
                    model.setGst_per(gstPer);

                    // Here the base price is converted whenever the switch is on, even when the
                    // GST rate is 0.
                    double basePrice = rate;
                    if (setIncludingGst.isChecked()) {
                        basePrice = BillingHelpers.computeRatio(gstPer, 100, 1, rate);
                    }

                    model.setSale_rate(rate);
                    model.setBase_price(basePrice);
                    model.setIncluding_gst(setIncludingGst.isChecked());

                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double discountPer = Double.parseDouble(BillingHelpers.editTextLength(allDiscountEdit) > 0 ? allDiscountEdit.getText().toString() : "0");
                    double discountPerUnit = Double.parseDouble(BillingHelpers.editTextLength(discountPerUnitEdit) > 0 ? discountPerUnitEdit.getText().toString() : "0");

                    model.setCess(cess);
                    model.setDiscount_per(discountPer);
                    model.setDiscount_per_unit(discountPerUnit);
                    model.setDiscount_per(discountPer);

                    // Stores the amounts behind the line total. For example: base 100, quantity 2,
                    // 10% gives gross 200, discount 20, taxable 180, GST at 18% 32.40, and cess at
                    // 1% 1.80.
                    double grossAmount = basePrice * qty;
                    double discountAmount = 0;

                    if (discountPer > 0) {
                        discountAmount = (discountPer / 100) * grossAmount;
                    } else if (discountPerUnit > 0) {
                        discountAmount = discountPerUnit;
                    }
                    double taxableAmount = grossAmount - discountAmount;

                    model.setTaxable_amount(taxableAmount);
                    model.setDiscount_amount(discountAmount);

                    model.setGst_amount(gstPer > 0 ? (gstPer / 100) * taxableAmount : 0);
                    model.setCess_amount(cess > 0 ? (cess / 100) * taxableAmount : 0);

                    // The stored line total is the figure currently shown in the dialog's total
                    // field, not a fresh sum of the amounts above.
                    model.setTotal_amount(Double.parseDouble(BillingHelpers.editTextLength(totalAmountEdit) > 0 ? totalAmountEdit.getText().toString() : "0"));
                    model.setGst_eligible(itcEligibleSpinner.getSelectedItemPosition());

                    // Recalculating first re-adds the placeholder row, so the list is never empty
                    // afterwards and the add and scan buttons end up hidden.
                    recalculateTotals(AddPurchaseActivity.this);
                    if (billItems.size() > 0) {
                        addItemsButton.setVisibility(View.GONE);
                        scanButton.setVisibility(View.GONE);
                    } else {
                        addItemsButton.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                    }
                    itemsAdapter.notifyDataSetChanged();

                    d.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a row whose product id is still 0, that is one never confirmed, is removed.
                // Cancelling an edit of an existing line keeps the line unchanged.
                if (model.getProduct_id() == 0) {
                    try {
                        billItems.remove(model);
                        if (billItems.size() > 0) {
                            addItemsButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        } else {
                            addItemsButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        itemsAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                d.dismiss();
            }
        });

        // The close icon behaves exactly like Cancel.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.getProduct_id() == 0) {
                    try {
                        billItems.remove(model);
                        if (billItems.size() > 0) {
                            addItemsButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        } else {
                            addItemsButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        itemsAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                d.dismiss();
            }
        });
        // The dialog cannot be dismissed with back or an outside tap, so an unconfirmed row is
        // only removed through Cancel or close.
        d.setCancelable(false);
        d.show();
    }

    /**
     * Static entry point used by the item dialog and row deletion. It delegates to updateTotals.
     */
    public static void recalculateTotals(AddPurchaseActivity activity) {
        activity.updateTotals();
    }

    /**
     * Rebuilds the placeholder row, then sums the line totals into the bill total and updates the
     * paid and balance fields.
     */
    private void updateTotals() {
        // keep exactly one placeholder row (product id -100) at the end of the list
        if (billItems.size() > 0) {
            for (int i = 0; i < billItems.size(); i++) {
                if (billItems.get(i).getProduct_id() == -100) {
                    try {
                        billItems.remove(billItems.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            SalesBillItem model = new SalesBillItem();
            model.setProduct_id(-100);
            billItems.add(model);
        }

        // Only positive line totals are added, so placeholder and unconfirmed rows contribute
        // nothing. For example, lines of 212.40 and 100 give 312.40.
        double totalAmount = 0;
        for (SalesBillItem item : billItems) {
            if(item.getTotal_amount() > 0){
                totalAmount += item.getTotal_amount();
            }
        }

        // The total is written before the paid field, so the paid watcher fired by setText("0")
        // below already sees the new total.
        totalAmountEdit.setText(String.format("%.2f", totalAmount));
        if (totalAmount > 0) {
            if (BillingHelpers.editTextLength(paidAmountEdit) > 0) {
                // An existing paid amount is kept and the balance is recomputed from it: 312.40
                // total with 100 paid gives 212.40.
                double keyedPaidAmount = Double.parseDouble(paidAmountEdit.getText().toString());
                balanceText.setText(String.format("%.2f", (totalAmount - keyedPaidAmount)));
            } else {
                // An empty paid field is set to "0", so the balance equals the total.
                paidAmountEdit.setText("0");
                balanceText.setText(String.format("%.2f", totalAmount));
            }
        } else {
            paidAmountEdit.setText("0");
            balanceText.setText(String.format("%.2f", totalAmount));
        }
    }

    /**
     * Static entry point for the dialog shown when EDIT is tapped on a locked bill.
     */
    public static void showEditLockedDialog(AddPurchaseActivity activity) {
        activity.showInfoDialog();
    }

    /**
     * Explains that editing is blocked because payment was already received. OK only dismisses the
     * dialog.
     */
    private void showInfoDialog() {
        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(AddPurchaseActivity.this);
        String title = getString(R.string.payment_received);
        b.setTitle(title);
        String description = getString(R.string.payment_received_edit_message);
        b.setMessage(description);
        b.setCancelable(true);
        b.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        b.create().show();
    }

    /**
     * Static entry points called from the save button after validation passes.
     */
    public static void doSavePurchase(AddPurchaseActivity activity) {
        activity.savePurchase();
    }

    public static void doUpdatePurchase(AddPurchaseActivity activity) {
        activity.updatePurchase();
    }

    /**
     * Exposes the activity's DatabaseHelper to the anonymous listeners that call it through this
     * method.
     */
    public static DatabaseHelper getRepository(AddPurchaseActivity activity) {
        return activity.repository;
    }

    /**
     * Builds a new purchase from the confirmed rows and the form, then closes the screen if
     * savePurchaseBill succeeds. On failure it stays open with a toast.
     */
    private void savePurchase() {
        double taxableAmount = 0, sgst = 0, cgst = 0, igst = 0, discountAmount = 0, totalAmount = 0;
        ArrayList<SaleProductDetails> productDetails = new ArrayList<>();
        for (SalesBillItem model : billItems) {
            // Rows with a product id of 0 or less, meaning placeholder and unconfirmed rows, are
            // skipped in both the totals and the saved details.
            if (model.getProduct_id() > 0) {
                taxableAmount += model.getTaxable_amount();
                // Each line's GST counts half towards SGST, half towards CGST and in full towards
                // IGST. A line with 32.40 GST adds 16.20, 16.20 and 32.40.
                sgst += (model.getGst_amount() > 0) ? model.getGst_amount() / 2 : 0;
                cgst += (model.getGst_amount() > 0) ? model.getGst_amount() / 2 : 0;
                igst += model.getGst_amount();
                discountAmount += model.getDiscount_amount();
                totalAmount += model.getTotal_amount();

                SaleProductDetails pp = new SaleProductDetails();
                pp.setProduct_id(model.getProduct_id());
                pp.setProduct_description((model.getItem_description() != null) ? model.getItem_description().toString() : "");
                pp.setProduct_serial_no((model.getItem_serial_no() != null) ? model.getItem_serial_no().toString() : "");
                pp.setHsn_code((model.getHsn() != null) ? model.getHsn().toString() : "");
                pp.setMeasurement_id(model.getMeasurement_id());
                pp.setSale_rate(model.getSale_rate());
                pp.setMeasurement(model.getMeasurement());
                // The "including GST" flag is stored as 1 or 0.
                pp.setPrice_inclusive_tax((model.isIncluding_gst()) ? 1 : 0);
                pp.setQty(model.getQty());
                pp.setGst_id(model.getGst_id());
                pp.setIgst_per(model.getGst_per());
                pp.setIgst(model.getGst_amount());
                pp.setSgst_per((model.getGst_per() / 2));
                pp.setSgst((model.getGst_amount() / 2));
                pp.setCgst_per((model.getGst_per() / 2));
                pp.setCgst((model.getGst_amount() / 2));

                pp.setGst_eligible(model.getGst_eligible());
                pp.setDiscount_per(model.getDiscount_per());
                pp.setDiscount_per_unit(model.getDiscount_per_unit());
                pp.setDiscount_amount(model.getDiscount_amount());
                pp.setCess_per(model.getCess());
                pp.setCess_amount(model.getCess_amount());
                pp.setTotal_amount(model.getTotal_amount());

                pp.setTaxable_amount(model.getTaxable_amount());

                pp.setGst_per(model.getGst_per());
                pp.setGst_amount(model.getGst_amount());
                productDetails.add(pp);
            }
        }

        SaleBill saleBill = new SaleBill();
        saleBill.setReturn_invoice_no(billNumberEdit.getText().toString());
        saleBill.setInvoice_date(invoiceDateEdit.getText().toString());
        saleBill.setParty_id(billPartyId);
        saleBill.setParty_name(partyAutoComplete.getText().toString());
        saleBill.setInvoice_notes((BillingHelpers.editTextLength(notesEdit) > 0) ? notesEdit.getText().toString() : "");
        saleBill.setTaxable_amount(taxableAmount);
        saleBill.setSgst_tax_amount(sgst);
        saleBill.setCgst_tax_amount(cgst);
        saleBill.setIgst_tax_amount(igst);
        saleBill.setDiscount_amount(discountAmount);
        // The bill total is the exact sum of the line totals, and round-off is always 0.
        saleBill.setRound_off(0.00);
        saleBill.setTotal_amount(totalAmount);
        double paidAmnt = (BillingHelpers.editTextLength(paidAmountEdit) > 0) ? BillingHelpers.parseTextDouble(paidAmountEdit) : 0;
        // The paid amount is only set when it is positive; otherwise SaleBill keeps its default.
        if (paidAmnt > 0) {
            saleBill.setPaid_amount(paidAmnt);
        }
        saleBill.setState(stateAutoComplete.getText().toString());
        // Assumes cashBankList is not empty, since the spinner's selected position indexes it
        // directly.
        saleBill.setPayment_mode(cashBankList.get(paymentModeSpinner.getSelectedItemPosition()).getCash_bank_id());
        saleBill.setPayment_ref_no((BillingHelpers.editTextLength(paymentRefEdit) > 0) ? paymentRefEdit.getText().toString() : "");

        // These tell savePurchaseBill that the bill came from a purchase order, and which one.
        saleBill.setFromPurchaseOrder(fromPurchaseOrder);
        saleBill.setPurchaseOrderId(purchaseOrderId);

        boolean success = repository.savePurchaseBill(saleBill, productDetails);
        if (success) {
            finish();
        } else {
            Toast.makeText(AddPurchaseActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same aggregation as savePurchase, with three additions: each detail keeps its sale detail
     * id, the bill carries the edited purchase's id and its original number, and the removed saved
     * rows are passed along.
     */
    private void updatePurchase() {
        double taxableAmount = 0, sgst = 0, cgst = 0, igst = 0, discountAmount = 0, totalAmount = 0;
        ArrayList<SaleProductDetails> productDetails = new ArrayList<>();
        for (SalesBillItem model : billItems) {
            if (model.getProduct_id() > 0) {
                taxableAmount += model.getTaxable_amount();
                sgst += (model.getGst_amount() > 0) ? model.getGst_amount() / 2 : 0;
                cgst += (model.getGst_amount() > 0) ? model.getGst_amount() / 2 : 0;
                igst += model.getGst_amount();
                discountAmount += model.getDiscount_amount();
                totalAmount += model.getTotal_amount();

                SaleProductDetails pp = new SaleProductDetails();
                // A positive id marks an existing stored row, while new rows carry whatever the
                // model holds.
                pp.setSale_detail_id(model.getSale_detail_id());
                pp.setProduct_id(model.getProduct_id());
                pp.setProduct_description((model.getItem_description() != null) ? model.getItem_description().toString() : "");
                pp.setProduct_serial_no((model.getItem_serial_no() != null) ? model.getItem_serial_no().toString() : "");
                pp.setHsn_code((model.getHsn() != null) ? model.getHsn().toString() : "");
                pp.setMeasurement_id(model.getMeasurement_id());
                pp.setSale_rate(model.getSale_rate());
                pp.setMeasurement(model.getMeasurement());
                pp.setPrice_inclusive_tax((model.isIncluding_gst()) ? 1 : 0);
                pp.setQty(model.getQty());
                pp.setGst_id(model.getGst_id());
                pp.setIgst_per(model.getGst_per());
                pp.setIgst(model.getGst_amount());
                pp.setSgst_per((model.getGst_per() / 2));
                pp.setSgst((model.getGst_amount() / 2));
                pp.setCgst_per((model.getGst_per() / 2));
                pp.setCgst((model.getGst_amount() / 2));

                pp.setGst_eligible(model.getGst_eligible());
                pp.setDiscount_per(model.getDiscount_per());
                pp.setDiscount_per_unit(model.getDiscount_per_unit());
                pp.setDiscount_amount(model.getDiscount_amount());
                pp.setCess_per(model.getCess());
                pp.setCess_amount(model.getCess_amount());
                pp.setTotal_amount(model.getTotal_amount());

                pp.setTaxable_amount(model.getTaxable_amount());

                pp.setGst_per(model.getGst_per());
                pp.setGst_amount(model.getGst_amount());
                productDetails.add(pp);
            }
        }

        SaleBill saleBill = new SaleBill();
        saleBill.setSale_id(editPurchaseId);
        saleBill.setReturn_invoice_no(billNumberEdit.getText().toString());
        saleBill.setOld_return_invoice_no(originalInvoiceNo);
        saleBill.setInvoice_date(invoiceDateEdit.getText().toString());
        saleBill.setParty_id(billPartyId);
        saleBill.setParty_name(partyAutoComplete.getText().toString());
        saleBill.setInvoice_notes((BillingHelpers.editTextLength(notesEdit) > 0) ? notesEdit.getText().toString() : "");
        saleBill.setTaxable_amount(taxableAmount);
        saleBill.setSgst_tax_amount(sgst);
        saleBill.setCgst_tax_amount(cgst);
        saleBill.setIgst_tax_amount(igst);
        saleBill.setDiscount_amount(discountAmount);
        saleBill.setRound_off(0.00);
        saleBill.setTotal_amount(totalAmount);
        double paidAmnt = (BillingHelpers.editTextLength(paidAmountEdit) > 0) ? BillingHelpers.parseTextDouble(paidAmountEdit) : 0;
        if (paidAmnt > 0) {
            saleBill.setPaid_amount(paidAmnt);
        }
        saleBill.setState(stateAutoComplete.getText().toString());
        saleBill.setPayment_mode(cashBankList.get(paymentModeSpinner.getSelectedItemPosition()).getCash_bank_id());
        saleBill.setPayment_ref_no((BillingHelpers.editTextLength(paymentRefEdit) > 0) ? paymentRefEdit.getText().toString() : "");

        // deletedItems holds every saved row removed with the row delete icon since the screen
        // opened.
        boolean success = repository.updatePurchaseBill(saleBill, productDetails, deletedItems);
        if (success) {
            finish();
        } else {
            Toast.makeText(AddPurchaseActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the scanner right away when camera access is granted. Otherwise it remembers the
     * class and asks for the permission, and onRequestPermissionsResult finishes the launch.
     */
    public void openScanner(Class<?> clazz) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            pendingScanClass = clazz;
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST
            );
        } else {
            startActivityForResult(new Intent(AddPurchaseActivity.this, clazz), SCAN_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @androidx.annotation.NonNull String[] permissions,
                                           @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // Only the first result is checked, since exactly one permission is requested. A
            // denial shows a toast and does not start the scanner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingScanClass != null) {
                    startActivityForResult(
                            new Intent(AddPurchaseActivity.this, pendingScanClass),
                            SCAN_REQUEST
                    );
                }
            } else {
                Toast.makeText(
                        AddPurchaseActivity.this,
                        "Please grant camera permission to use the QR Scanner",
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, which
     * registerForActivityResult requires. It handles the result of the add-party screen.
     */
    ActivityResultLauncher partyResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object o) {
            handleResult((ActivityResult) o);
        }

        public void handleResult(ActivityResult result) {
            // Only RESULT_PARTY_SAVED is handled. A missing ID extra gives 0, which reloads the
            // list without selecting a party.
            if (result.getResultCode() == AddPartyActivity.RESULT_PARTY_SAVED) {
                int pId = 0;
                Intent data = result.getData();
                if (data != null) {
                    pId = data.getIntExtra("ID", 0);
                }
                applyNewParty(AddPurchaseActivity.this, pId);
            }
        }
    });

    /**
     * Static entry point that reloads parties and selects the one with the given id.
     */
    public static void applyNewParty(AddPurchaseActivity addPurchaseActivity, int pId) {
        addPurchaseActivity.loadParties(pId);
    }

    /**
     * Opens the add-party screen through the launcher, so its result reaches handleResult.
     */
    public void openAddParty() {
        Intent intent = new Intent(AddPurchaseActivity.this, AddPartyActivity.class);
        partyResultLauncher.launch(intent);
    }

    /**
     * Handles the scanner result. A RESULT_OK response is expected to carry a list of
     * SalesBillItem under "scan_barcode"; the items are appended to the bill.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK) {
            ArrayList<SalesBillItem> scannedProducts = new ArrayList<>();

            ArrayList<SalesBillItem> receivedData =
                    (ArrayList<SalesBillItem>) data.getSerializableExtra("scan_barcode");

            if (receivedData != null && !receivedData.isEmpty()) {
                scannedProducts.addAll(receivedData);
                billItems.addAll(scannedProducts);

                // Recalculating after the append moves the placeholder back to the end and adds
                // the scanned totals to the bill.
                updateTotals();

                if (billItems.size() > 0) {
                    addItemsButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                } else {
                    addItemsButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }

                itemsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens a date picker at the given dd-MM-yyyy date, or at today when the string is empty, and
     * writes the picked date back into the invoice field.
     */
    @SuppressLint("WrongConstant")
    public void showDatePicker(String incomingDate) {
        int year, month, day;
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // The string is split on "-" into day, month and year. The month is reduced by one because
        // Calendar and DatePickerDialog count months from 0.
        if (!incomingDate.equals("")) {
            String[] incomingDateInList = incomingDate.split("-");
            year = Integer.parseInt(incomingDateInList[2].trim());
            month = Integer.parseInt(incomingDateInList[1].trim()) - 1;
            day = Integer.parseInt(incomingDateInList[0].trim());
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(AddPurchaseActivity.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Day and month are zero-padded to two digits. A dayOfMonth of 5 and a
                        // monthOfYear of 2 give "05-03-" followed by the year, matching
                        // setTodayDate's pattern.
                        String month_value = (monthOfYear + 1) + "";
                        String day_value = dayOfMonth + "";
                        month_value = ((monthOfYear + 1) < 10) ? "0" + month_value : month_value;
                        day_value = (dayOfMonth < 10) ? "0" + day_value : day_value;
                        String pickedDate = BillingHelpers.concatValues(day_value, "-", month_value, "-", year);
                        invoiceDateEdit.setText(pickedDate);
                    }
                }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Looks up the party at the chosen position. The blank entry with id -1 opens the add-party
     * screen, as the item click handler does.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.party_auto_complete) {
            pickedPartyId = parties.get(i).getParty_id();
            String selectedPartyName = adapterView.getItemAtPosition(i).toString();
            if (pickedPartyId == -1) {
                openAddParty();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
