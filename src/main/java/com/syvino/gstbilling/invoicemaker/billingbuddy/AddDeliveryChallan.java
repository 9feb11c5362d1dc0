/*
 * Drives one screen that creates, edits or duplicates a delivery challan. onCreate reads the
 * intent extras to pick the mode, loads parties, products, units and GST rates from
 * DatabaseHelper, then fills the form. Line items live in the shared items list: the RecyclerView
 * adapter displays it and showItemDialog edits its entries in place. Every change ends in
 * updateTotals, which rebuilds the summary row and the grand total. Saving walks items, skips rows
 * whose product id isn't positive, splits GST into SGST, CGST and IGST figures, and hands a
 * SaleBill plus SaleProductDetails rows to the database. Camera permission, barcode scanning and
 * the add-party screen return through callbacks that append items or reload parties.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesBillAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.BillItemActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.GstSpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyAutoCompleteAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.UnitAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.barcodescan.HalfScannerActivity;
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
 * Also registered as the item-selected listener of stateField in onCreate; onItemSelected below
 * acts only for a view whose id is R.id.itemName_spinner.
 */
public class AddDeliveryChallan extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private DatabaseHelper database;

    /**
     * Current financial year, read once in onCreate; validateForm rejects a challan date outside
     * it.
     */
    FinancialYear financialYear;
    String[] stateNames;

    /**
     * Set only when the intent carries DELIVERY_CHALLAN_EDIT_ID. Together with challanId > 0 it
     * routes the save button to saveUpdatedChallan instead of saveNewChallan.
     */
    boolean editMode = false;
    int challanId = 0;

    ArrayList<Party> parties;
    /**
     * Id of the row last picked from the party dropdown. -1 is the empty placeholder that
     * loadParties puts first, and picking it opens AddPartyActivity.
     */
    int selectedPartyId;
    /**
     * Party id written into the saved challan. -100 means the typed name matches no loaded party,
     * and the partyField text watcher falls back to it on every mismatch.
     */
    int partyId = -100;
    /**
     * Challan number as loaded for editing. It is passed to updateDeliveryChallan alongside the
     * possibly changed number in invoiceNoField.
     */
    int oldInvoiceNo = 0;

    /**
     * Stays false unless loadChallanForEdit finds a challan without a positive sale order id.
     * While false, pressing EDIT shows showCannotEditDialog instead of unlocking the form.
     */
    boolean editable = false;

    /**
     * Same list object the SalesBillAdapter was built with, so its contents are what the list
     * shows after itemAdapter.notifyDataSetChanged(). Besides real products it can hold blank new items (product id
     * 0) and the summary row (product id -100).
     */
    List<SalesBillItem> items;
    /**
     * Previously saved items (sale_detail_id > 0) removed during editing; only saveUpdatedChallan
     * sends them to the database.
     */
    List<SalesBillItem> deletedItems;
    List<Product> products;
    /**
     * Starts with a "None" unit of id -1 from loadMasterData, followed by the database units; the
     * item dialog copies it into its own unitsView.
     */
    List<Units> units;
    List<Gst> gstList;

    LinearLayoutManager layoutManager;
    SalesBillAdapter itemAdapter;

    PartyAutoCompleteAdapter partyAdapter;

    RelativeLayout formContainer;

    Button editButton;
    Button deleteButton;

    private AutoCompleteTextView partyField;

    EditText invoiceNoField;
    EditText dateField;
    EditText dueDateField;
    EditText totalField;
    EditText notesField;
    AutoCompleteTextView stateField;

    RecyclerView itemList;
    Button addItemButton;
    Button scanButton;

    /**
     * Non-zero only when the intent carries DELIVERY_CHALLAN_DUPLICATE_ID and no edit id. The
     * source challan is then copied into a new one with a fresh number and dates.
     */
    int duplicateChallanId = 0;

    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult, so the camera
     * permission reply and the scanner result can be told apart from other callbacks.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1369;
    private static final int BARCODE_SCAN_REQUEST_CODE      = 9631;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_delivery_challan);

        // Only on VANILLA_ICE_CREAM and later does the screen run these window calls and register
        // onWindowInsets on R.id.main.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), AddDeliveryChallan::onWindowInsets);
        }

        setupActionBar();

        database = new DatabaseHelper(this);
        financialYear = database.getCurrentFinancialYear();

        stateNames = getResources().getStringArray(R.array.states_production_array);

        Intent intent = getIntent();

        // An edit id takes precedence: when both extras are present, the duplicate id is never
        // read.
        if(intent.hasExtra("DELIVERY_CHALLAN_EDIT_ID")) {
            editMode = true;
            challanId = intent.getIntExtra("DELIVERY_CHALLAN_EDIT_ID",0);
        }
        else if(intent.hasExtra("DELIVERY_CHALLAN_DUPLICATE_ID")) {
            duplicateChallanId = intent.getIntExtra("DELIVERY_CHALLAN_DUPLICATE_ID",0);
        }

        parties = new ArrayList<>();
        items = new ArrayList<>();
        deletedItems = new ArrayList<>();
        products = new ArrayList<>();
        units  = new ArrayList<>();
        gstList = new ArrayList<Gst>();

        formContainer = (RelativeLayout) findViewById(R.id.formContainer);
        invoiceNoField = (EditText) findViewById(R.id.editTextInvoiceNO);
        dateField = (EditText) findViewById(R.id.editTextDate);
        dueDateField = (EditText) findViewById(R.id.editTextDueDate);
        totalField = (EditText) findViewById(R.id.editTextAmount);
        notesField = (EditText) findViewById(R.id.editTextNotes);
        partyField = (AutoCompleteTextView) findViewById(R.id.itemName_spinner);
        stateField = (AutoCompleteTextView) findViewById(R.id.spinnerState);
        editButton = (Button) findViewById(R.id.button_save);
        deleteButton = (Button) findViewById(R.id.button_cancel);

        itemList = (RecyclerView) findViewById(R.id.item_recycler_view);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        itemList.setLayoutManager(layoutManager);
        itemList.setHasFixedSize(false);
        // The adapter gets itemListener, so taps on rows and their buttons come back to
        // onBillItemAction. itemListener is a field initializer, so it already exists when
        // onCreate runs.
        itemAdapter = new SalesBillAdapter(this,items,itemListener);
        itemList.setAdapter(itemAdapter);

        stateField.setOnItemSelectedListener(this);

        // Create and set up the ArrayAdapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_layout, getResources().getStringArray(R.array.states_production_array));
        // States come from R.array.states_production_array, the same array stored in stateNames.
        // The party listeners and the loaded challans write state text directly into this field.
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        stateField.setAdapter(adapter);

        scanButton = (Button) findViewById(R.id.button_scan_bill);
        addItemButton = (Button) findViewById(R.id.button_add);

        // A blank SalesBillItem is appended before the dialog opens, so the dialog edits an entry
        // already in items. While its product id is still 0, the dialog's delete icon is what
        // removes it again.
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalesBillItem item = new SalesBillItem();
                items.add(item);
                showItemDialog(item);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanActivity(HalfScannerActivity.class);
            }
        });

        partyAdapter = new PartyAutoCompleteAdapter(this, R.layout.spinner_item_layout, parties);
        partyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        partyField.setAdapter(partyAdapter);



        // Master data must be loaded before the branches below. loadChallanForEdit and
        // loadDuplicateChallan look up the stored party id in parties, and the item dialog reads
        // products, units and gstList.
        loadMasterData();

        // For a duplicate, fillDefaults first supplies a new challan number and today's dates,
        // then loadDuplicateChallan copies everything else from the source challan. A new challan
        // gets fillDefaults alone.
        if(duplicateChallanId > 0) {
            fillDefaults();
            loadDuplicateChallan();
        }
        else if(editMode && challanId > 0) {
            loadChallanForEdit();
        }
        else {
            fillDefaults();
        }

        // The save button doubles as a mode toggle based on its label. "EDIT", set by
        // loadChallanForEdit, either unlocks the form or explains why it can't; any other label
        // validates and then inserts or updates.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editButton.getText().equals("EDIT")) {
                    if(!editable) {
                        showCannotEditDialog();
                    }
                    else {
                        // Unlocking hides formContainer, which loadChallanForEdit had made
                        // visible, and relabels both buttons so the next presses save or cancel.
                        formContainer.setVisibility(View.GONE);
                        editButton.setText("SAVE");
                        deleteButton.setText("CANCEL");
                    }
                }
                else {
                    if(validateForm()) {
                        if(editMode && challanId > 0) {
                            saveUpdatedChallan();
                        }
                        else {
                            saveNewChallan();
                        }
                    }
                }
            }
        });

        // Mirrors the save button: with the "DELETE" label it asks for confirmation and deletes
        // challanId; with any other label it just closes the screen.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(deleteButton.getText().equals("DELETE")) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AddDeliveryChallan.this);
                    // Title, message and cancelable flag of the dialog
                    builder.setTitle(getString(R.string.delete_sale_title));
                    builder.setMessage(getString(R.string.delete_sale_msg));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // When deleteDeliveryChallan reports failure, both the dialog and the
                            // activity stay open.
                            if( database.deleteDeliveryChallan(challanId)) {
                                finish();
                                dialogInterface.dismiss();
                            }
                        }
                    });

                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    builder.create().show();
                }
                else {
                    finish();
                }
            }
        });

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the current text makes the picker open on the date already shown; an
                // empty field makes it open on today.
                showChallanDatePicker(BillingHelpers.editTextLength(dateField) > 0 ? dateField.getText().toString() : "");
            }
        });

        dueDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDueDatePicker(BillingHelpers.editTextLength(dueDateField) > 0 ? dueDateField.getText().toString(): "");
            }
        });

        partyField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes parties, which starts with the placeholder of id -1, so
                // picking that empty entry opens AddPartyActivity. A real party sets partyId and
                // copies its state into stateField.
                selectedPartyId = parties.get(position).getParty_id();
                if(selectedPartyId == -1) {
                    openAddParty();
                }

                if(selectedPartyId > 0) {
                    partyId = parties.get(position).getParty_id();
                    stateField.setText(parties.get(position).getParty_state(),false);
                }
            }
        });

        // Attached after the initial load, so names written into partyField during onCreate don't
        // reach it. Later writes do, including the reload after adding a party.
        partyField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typed names are trimmed and matched case-insensitively against the loaded party
                // names. Each non-matching party checked before a match resets partyId to -100 and
                // clears the state, so a name with no match ends with partyId -100 and an empty
                // state. A match stops the loop with that party's id and state. An empty field
                // leaves both as they were.
                if(partyField.getText().toString().trim().length() > 0) {
                    for(Party party : parties) {
                        if(party.getParty_name().toLowerCase().equals(partyField.getText().toString().trim().toLowerCase())) {
                            partyId = party.getParty_id();
                            stateField.setText(party.getParty_state(),false);
                            break;
                        }
                        else {
                            partyId = -100;
                            stateField.setText("",false);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Dispatches on the id of the view tapped inside a list row. The barcode_icon view reopens the item
     * dialog; the view with id 2131362133 removes the item; the scan button launches the scanner;
     * the view with id 2131361900 adds a blank item and opens the dialog for it.
     */
    BillItemActionListener itemListener = new BillItemActionListener() {
        @Override
        public void onBillItemAction(int position, SalesBillItem item, View view) {

            int vId = view.getId();

            if(vId == R.id.barcode_icon) {
                showItemDialog(item);
            }
            else if(vId == 2131362133) {
                // Saved items are remembered in deletedItems so the update can remove their stored
                // rows; an item not yet saved is simply dropped.
                if(item.getSale_detail_id() > 0) {
                    deletedItems.add(item);
                    items.remove(item);
                }
                else {
                    items.remove(item);
                }

                updateTotals();

                // The activity's own add and scan buttons are shown only while items is empty;
                // otherwise those actions come from the row views handled here.
                if(items.size() > 0) {
                    addItemButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                }
                else {
                    addItemButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }

                itemAdapter.notifyDataSetChanged();
            }
            else if(vId == R.id.scan_qr_btn) {
                startScanActivity(HalfScannerActivity.class);
            }
            else if(vId == 2131361900) {
                SalesBillItem newItem = new SalesBillItem();
                items.add(newItem);
                showItemDialog(newItem);
            }
        }
    };

    private void setupActionBar() {
        // getSupportActionBar is used without a null check, so the activity theme must supply an
        // action bar.
        ActionBar actionBar =  getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Add Delivery Challan");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Fills the lookup lists that the dialog and party field read. loadParties(0) only rebuilds
     * the party list, since id 0 selects nothing. The "None" unit with id -1 goes first, so unit
     * position 0 exists even when no units are stored.
     */
    private void loadMasterData() {
        loadParties(0);
        products.addAll(database.getProducts(0));
        gstList.addAll(database.getAllGst());

        Units unit = new Units();
        unit.setUnit_id(-1);
        unit.setUnit_name("None");
        units.add(unit);

        units.addAll(database.loadUnits());
    }

    /**
     * Fills the form from the stored challan in edit mode. Stored items are appended to items as
     * loaded. A challan with a positive sale order id stays read-only through editable = false.
     * formContainer is made visible even when no challan is found.
     */
    private void loadChallanForEdit() {

        editButton.setText("EDIT");
        deleteButton.setText("DELETE");

        SaleBill challan = database.getDeliveryChallanBill(challanId);

        if(challan != null) {
            invoiceNoField.setText("" + challan.getInvoice_no());
            dateField.setText(challan.getInvoice_date());
            oldInvoiceNo = challan.getInvoice_no();
            dueDateField.setText(challan.getDue_date());
            totalField.setText(AppUtils.formatAmountFlexible(challan.getTotal_amount()));
            notesField.setText(challan.getInvoice_notes());

            // The party is matched by id, not by name. When the stored id isn't among the loaded
            // parties, partyId keeps its -100 default, but the stored state is still shown.
            if(parties.size() > 0) {
                for(int i = 0; i < parties.size(); i++) {
                    if(parties.get(i).getParty_id() == challan.getParty_id()) {
                        partyId = challan.getParty_id();
                        partyField.setText(parties.get(i).getParty_name(),false);
                        break;
                    }
                }
            }

            stateField.setText(challan.getState(),false);

            items.addAll(challan.getSalesBillItems());
            itemAdapter.notifyDataSetChanged();

            if(challan.getSaleOrderId() > 0) {
                editable = false;
            }
            else {
                editable = true;
            }
        }

        formContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Copies total, notes, party, state and items from the source challan but keeps the number and
     * dates written by fillDefaults. editMode stays false, so saving goes through saveNewChallan.
     * That method doesn't copy sale_detail_id, so the copied items are stored as new detail rows.
     */
    private void loadDuplicateChallan() {

        SaleBill challan = database.getDeliveryChallanBill(duplicateChallanId);

        if(challan != null) {

            totalField.setText(AppUtils.formatAmountFlexible(challan.getTotal_amount()));
            notesField.setText(challan.getInvoice_notes());

            if(parties.size() > 0) {
                for(int i = 0; i < parties.size(); i++) {
                    if(parties.get(i).getParty_id() == challan.getParty_id()) {
                        partyId = challan.getParty_id();
                        partyField.setText(parties.get(i).getParty_name(),false);
                        break;
                    }
                }
            }

            stateField.setText(challan.getState(),false);

            items.addAll(challan.getSalesBillItems());
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses dd-MM-yyyy, the same pattern the date pickers split on '-' and the financial-year check
     * receives. The due date starts equal to the challan date, and the number comes from
     * database.getNextChallanNo().
     */
    private void fillDefaults() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String invoiceDate = dateFormat.format(date);

        invoiceNoField.setText(""+database.getNextChallanNo());
        dateField.setText(invoiceDate);
        dueDateField.setText(invoiceDate);
    }

    /**
     * Rebuilds parties in place so partyAdapter, which was built over this same list, sees the new
     * contents. The placeholder with id -1 and an empty name is always element 0, and the
     * listeners treat picking it as a request to add a party. A party_id > 0 then selects that
     * party through selectPartyById.
     */
    private void loadParties(int party_id) {
        parties.clear();

        Party party = new Party();
        party.setParty_id(-1);
        party.setParty_type("NONE");
        party.setParty_name("");
        parties.add(party);

        parties.addAll(database.getDefaultCompanyParties());
        selectPartyById(parties,party_id);
    }

    /**
     * When party_id is positive and found, sets partyId and writes the name with the false
     * argument, which turns off AutoCompleteTextView filtering so the dropdown doesn't pop up.
     * Zero or negative ids select nothing. If the same id appears twice, the later entry wins.
     */
    private void selectPartyById(List<Party> p_parties,int party_id) {
        List<String> partyNames = new ArrayList<>();
        for(int i = 0; i < p_parties.size(); i++) {

            if(party_id > 0 && p_parties.get(i).getParty_id() == party_id) {
                partyId = p_parties.get(i).getParty_id();
                partyField.setText(p_parties.get(i).getParty_name(),false);
            }
        }
    }

    /**
     * Shown when EDIT is pressed on a challan whose editable flag is false; its only button
     * dismisses it.
     */
    private void showCannotEditDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // Title, message and cancelable flag of the dialog
        builder.setTitle(getString(R.string.sale_cannot_edit_title));
        builder.setMessage(getString(R.string.sale_cannot_edit_msg));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: number, date, a
     * non-blank party name, at least one entry in items, the total, and finally the financial
     * year. The items check counts every entry in the list. The party check needs only text, so a
     * name that matched no party passes with partyId -100.
     */
    private boolean validateForm() {
        if(BillingHelpers.editTextLength(invoiceNoField) <= 0) {
            Toast.makeText(this,"Please enter valid Challan Number.",Toast.LENGTH_SHORT).show();
            invoiceNoField.requestFocus();
            return false;
        }

        if(BillingHelpers.editTextLength(dateField) <= 0) {
            Toast.makeText(this,"Challan date is required. Please select challan date!",Toast.LENGTH_SHORT).show();
            dateField.requestFocus();
            return false;
        }

        if(partyField.getText().toString().trim().length() <= 0) {
            Toast.makeText(this,"Please Select Customer!",Toast.LENGTH_SHORT).show();
            return false;
        }

        if(items.size() <= 0) {
            Toast.makeText(this,"Please Add Products for Delivery Challan!",Toast.LENGTH_SHORT).show();
            return false;
        }

        if(BillingHelpers.editTextLength(totalField) <= 0) {
            Toast.makeText(this,"Challan Product is Not Valid!",Toast.LENGTH_SHORT).show();
            return false;
        }

        // The trimmed dd-MM-yyyy text is checked against financialYear. A date outside it shows
        // AppUtils.showInfoDialog instead of a toast.
        if(!AppUtils.isDateInFinancialYear(BillingHelpers.getTrimmedText(dateField),financialYear)) {
            AppUtils.showInfoDialog(this);
            return false;
        }

        return true;
    }

    /**
     * Opens a modal dialog that edits the given item in place. Fields are prefilled when the item
     * already has a product, and every price-related field recomputes the line total live. Save
     * writes the values back into the same object, which is already in items. The local state the
     * listeners share (selectedProductIndex, unitsView, hasProduct) exists only for this one
     * dialog.
     */
    private void showItemDialog(SalesBillItem item) {

        // Units offered for this item: the chosen product's primary unit plus its child units, or
        // the full units list when no product unit applies. The unit spinner adapter holds this
        // list, so it is refilled in place and followed by notifyDataSetChanged.
        List<Units> unitsView = new ArrayList<>();

        Dialog dialog = new Dialog(this, R.style.Theme_GSTBilling_Dialog);
        dialog.setContentView(R.layout.item_dialog);

        // A one-element array so the anonymous listeners below can change it, since a plain local
        // used in them must be effectively final. Once a product is chosen it holds an index into
        // products, one less than the spinner position, because position 0 is the "Select Product"
        // row.
        int selectedProductIndex[] = {-1};
        boolean hasProduct;

        // A non-zero product id marks an existing item being reopened; a freshly added blank item
        // has 0.
        if(item.getProduct_id() != 0) {
            hasProduct = true;
        }
        else {
            hasProduct = false;
        }

        // Find views in the dialog
        SearchableSpinner productSpinner = dialog.findViewById(R.id.spinner_product_name);
        Spinner gstSpinner = dialog.findViewById(R.id.spinner_gst_rate);
        Spinner unitSpinner = dialog.findViewById(R.id.spinnerUnit);
        SwitchCompat gstSwitch = (SwitchCompat) dialog.findViewById(R.id.switchWithGst);
        EditText quantity = dialog.findViewById(R.id.editTextQuantity);
        EditText price = dialog.findViewById(R.id.editTextPrice);
        EditText base_price = dialog.findViewById(R.id.editTextBasePrice);
        EditText discountPercent = dialog.findViewById(R.id.editTextDiscountPercent);
        discountPercent.setFilters(new InputFilter[]{new DecimalInputFilter(0,100)});
        EditText discountAmount = dialog.findViewById(R.id.editTextDiscountAmount);
        EditText description = dialog.findViewById(R.id.editTextDescription);
        EditText serial_no = dialog.findViewById(R.id.editTextSerial);
        EditText hsn = dialog.findViewById(R.id.editTextHsn);
        EditText cess = dialog.findViewById(R.id.editTextCess);
        EditText total = dialog.findViewById(R.id.editTextItemTotal);
        Button saveButton = dialog.findViewById(R.id.button_save);
        Button cancelButton = dialog.findViewById(R.id.button_cancel);
        ImageButton deleteIcon = dialog.findViewById(R.id.image_view_delete_item);

        // Recomputes the line total when quantity changes, reading the other fields as they stand,
        // with empty ones counted as 0. With the GST switch on and a positive rate, the price
        // first goes through BillingHelpers.computeRatio and the result is used as the pre-tax
        // unit price. A percent discount wins over the amount discount. Example, switch off: qty
        // 2, price 100, 10% discount, 18% GST, 1% cess gives 200, then 180, plus 32.40 and 1.80,
        // shown as 214.20.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {

                    double enteredQty = BillingHelpers.parseEditableDouble(editable);
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();

                    double priceValue = Double.parseDouble(BillingHelpers.editTextLength(price) > 0 ? price.getText().toString() : "0");
                    double cessPer = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString() : "0");
                    double discount = Double.parseDouble(BillingHelpers.editTextLength(discountPercent) > 0 ? discountPercent.getText().toString() : "0");
                    double discountAmt = Double.parseDouble(BillingHelpers.editTextLength(discountAmount) > 0 ? discountAmount.getText().toString() : "0");

                    // A zero or negative quantity or price leaves the total field as it was; only
                    // an empty quantity clears it.
                    if(enteredQty > 0 && priceValue > 0) {

                        double totalAmount = 0;

                        if(gstSwitch.isChecked() && gstPer > 0) {
                            priceValue = BillingHelpers.computeRatio(gstPer,100,1,priceValue);
                            totalAmount = priceValue*enteredQty;
                        }
                        else {
                            totalAmount = priceValue*enteredQty;
                        }

                        if (discount > 0) {
                            // Amount example: 200 with a discount amount of 15 and 18% GST becomes
                            // 185, then 185 + 33.30 = 218.30.
                            totalAmount = totalAmount - ((discount/100)*totalAmount);
                        } else if (discountAmt > 0) {
                            totalAmount = totalAmount - discountAmt;
                        }

                        // GST and cess are both charged on the discounted amount
                        double taxableAmount = totalAmount;

                        if(gstPer > 0) {
                            totalAmount = totalAmount + ((gstPer/100)*taxableAmount);
                        }

                        if(cessPer > 0) {
                            totalAmount = totalAmount + ((cessPer/100)*taxableAmount);
                        }

                        total.setText(String.format("%.2f",totalAmount));

                    }
                } else {
                    total.setText("");
                }
            }
        };

        quantity.addTextChangedListener(watcher);

        // Same computation as the quantity watcher, triggered by the price field. The new price
        // comes from the edited text and the quantity is read from its field.
        TextWatcher priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 0) {
                    double priceValue = BillingHelpers.parseEditableDouble(editable);
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();

                    double qty = Double.parseDouble(BillingHelpers.editTextLength(quantity) > 0 ? quantity.getText().toString() : "0");
                    double cessPer = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString() : "0");
                    double discount = Double.parseDouble(BillingHelpers.editTextLength(discountPercent) > 0 ? discountPercent.getText().toString() : "0");
                    double discountAmt = Double.parseDouble(BillingHelpers.editTextLength(discountAmount) > 0 ? discountAmount.getText().toString() : "0");

                   if(qty > 0 && priceValue > 0) {

                        double totalAmount = 0;

                        if(gstSwitch.isChecked() && gstPer > 0) {
                            priceValue = BillingHelpers.computeRatio(gstPer,100,1,priceValue);
                            totalAmount = priceValue*qty;
                        }
                        else {
                            totalAmount = priceValue*qty;
                        }

                        if(discount > 0) {
                            totalAmount = totalAmount - ((discount/100)*totalAmount);
                        }
                        else if(discountAmt > 0) {
                            totalAmount = totalAmount - discountAmt;
                        }

                        double taxableAmount = totalAmount;

                        if(gstPer > 0) {
                            totalAmount = totalAmount + ((gstPer/100)*taxableAmount);
                        }

                        if(cessPer > 0) {
                            totalAmount = totalAmount + ((cessPer/100)*taxableAmount);
                        }

                        total.setText(String.format("%.2f",totalAmount));

                    }
                }
                else {
                    total.setText("");
                }
            }
        };

        price.addTextChangedListener(priceWatcher);

        // Typing a percent first clears the amount discount, so only one kind of discount is held
        // at a time. That setText also runs the amount watcher, which sees empty text and
        // recomputes the total from the quantity before this watcher writes it again.
        TextWatcher discountPercentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 0) {

                    discountAmount.setText("");

                    // Parsed straight from the trimmed text with Double.parseDouble rather than
                    // through the empty-field check the other values use.
                    double discountPer = Double.parseDouble(editable.toString().trim());
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();

                    double qty = Double.parseDouble(BillingHelpers.editTextLength(quantity) > 0 ? quantity.getText().toString() : "0");
                    double priceValue = Double.parseDouble(BillingHelpers.editTextLength(price) > 0 ? price.getText().toString() : "0");
                    double cessPer = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString() : "0");
                    double discountAmt = Double.parseDouble(BillingHelpers.editTextLength(discountAmount) > 0 ? discountAmount.getText().toString() : "0");

                    if(qty > 0 && priceValue > 0) {

                        double totalAmount = 0;

                        if(gstSwitch.isChecked() && gstPer > 0) {
                            priceValue = BillingHelpers.computeRatio(gstPer,100,1,priceValue);
                            totalAmount = priceValue*qty;
                        }
                        else {
                            totalAmount = priceValue*qty;
                        }

                        if (discountAmt > 0) {
                            totalAmount = priceValue - discountAmt;
                        }

                        // The percent is applied after the GST-switch handling. Example, switch
                        // off: qty 3, price 50, 20% gives 150 - 30 = 120 before tax.
                        if(discountPer > 0) {
                            totalAmount = totalAmount - ((discountPer/100)*totalAmount);
                        }

                        double taxableAmount = totalAmount;

                        if(gstPer > 0) {
                            totalAmount = totalAmount + ((gstPer/100)*taxableAmount);
                        }

                        if(cessPer > 0) {
                            totalAmount = totalAmount + ((cessPer/100)*taxableAmount);
                        }

                        total.setText(String.format("%.2f",totalAmount));
                    }
                }
                else {
                    quantity.setText(quantity.getText().toString());
                }
            }
        };

        discountPercent.addTextChangedListener(discountPercentWatcher);

        // Mirror of the percent watcher: entering an amount clears the percent field first, which
        // runs the percent watcher with empty text and recomputes the total from the quantity
        // before this one recomputes it. The amount is a flat deduction from the whole line, not
        // per unit: qty 2, price 100, amount 15 gives 185 before tax.
        TextWatcher discountAmountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 0) {

                    discountPercent.setText("");

                    double discountAmt = Double.parseDouble(editable.toString().trim());
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();

                    double qty = Double.parseDouble(BillingHelpers.editTextLength(quantity) > 0 ? quantity.getText().toString() : "0");
                    double priceValue = Double.parseDouble(BillingHelpers.editTextLength(price) > 0 ? price.getText().toString() : "0");
                    double cessPer = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString() : "0");
                    double discount = Double.parseDouble(BillingHelpers.editTextLength(discountPercent) > 0 ? discountPercent.getText().toString() : "0");

                    if(qty > 0 && priceValue > 0) {

                        double totalAmount = 0;

                        if(gstSwitch.isChecked() && gstPer > 0) {
                            priceValue = BillingHelpers.computeRatio(gstPer,100,1,priceValue);
                            totalAmount = priceValue*qty;
                        }
                        else {
                            totalAmount = priceValue*qty;
                        }

                        if (discount > 0) {
                            totalAmount = totalAmount - ((discount/100)*totalAmount);
                        }
                        else  if(discountAmt > 0) {
                            totalAmount = totalAmount - discountAmt;
                        }

                        double taxableAmount = totalAmount;

                        if(gstPer > 0) {
                            totalAmount = totalAmount + ((gstPer/100)*taxableAmount);
                        }

                        if(cessPer > 0) {
                            totalAmount = totalAmount + ((cessPer/100)*taxableAmount);
                        }

                        total.setText(String.format("%.2f",totalAmount));
                    }
                }
                else {
                    quantity.setText(quantity.getText().toString());
                }
            }
        };

        discountAmount.addTextChangedListener(discountAmountWatcher);

        // Recomputes with the new cess rate. Cess is charged on the same discounted taxable amount
        // as GST, not on the GST-inclusive figure. Example: taxable 180 with 18% GST and 2% cess
        // adds 32.40 and 3.60, for 216.00.
        TextWatcher cessWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {

                    double cessPer = BillingHelpers.parseEditableDouble(editable);
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();

                    double qty = Double.parseDouble(BillingHelpers.editTextLength(quantity) > 0 ? quantity.getText().toString() : "0");
                    double priceValue = Double.parseDouble(BillingHelpers.editTextLength(price) > 0 ? price.getText().toString() : "0");
                    double discount = Double.parseDouble(BillingHelpers.editTextLength(discountPercent) > 0 ? discountPercent.getText().toString() : "0");
                    double discountAmt = Double.parseDouble(BillingHelpers.editTextLength(discountAmount) > 0 ? discountAmount.getText().toString() : "0");

                    if(qty > 0 && priceValue > 0) {

                        double totalAmount = 0;

                        if(gstSwitch.isChecked() && gstPer > 0) {
                            priceValue = BillingHelpers.computeRatio(gstPer,100,1,priceValue);
                            totalAmount = priceValue*qty;
                        }
                        else {
                            totalAmount = priceValue*qty;
                        }

                        if (discount > 0) {
                            totalAmount = totalAmount - ((discount/100)*totalAmount);
                        } else if (discountAmt > 0) {
                            totalAmount = totalAmount - discountAmt;
                        }

                        double taxableAmount = totalAmount;

                        if(gstPer > 0) {
                            totalAmount = totalAmount + ((gstPer/100)*taxableAmount);
                        }

                        if(cessPer > 0) {
                            totalAmount = totalAmount + ((cessPer/100)*taxableAmount);
                        }

                        total.setText(String.format("%.2f",totalAmount));
                    }
                } else {
                    quantity.setText(quantity.getText().toString());
                }
            }
        };

        cess.addTextChangedListener(cessWatcher);

        // The unit spinner starts with every unit, "None" first; choosing a product narrows
        // unitsView in product_listener.
        unitsView.clear();
        unitsView.addAll(units);

        UnitAdapter unitAdapter = new UnitAdapter(this,unitsView);
        unitSpinner.setAdapter(unitAdapter);

        // Spinner positions map one-to-one onto gstList, which is why the watchers and Save index
        // gstList with getSelectedItemPosition().
        GstSpinnerAdapter gstAdapter = new GstSpinnerAdapter(this,gstList);
        gstSpinner.setAdapter(gstAdapter);

        // This local shadows the itemListener field inside this method. It recomputes when a GST
        // rate is chosen, using the newly selected position rather than reading the spinner. A
        // positive rate follows the watchers' steps. A zero rate ignores the switch and adds cess
        // on the discounted amount: qty 4, price 25, 1% cess gives 100 + 1 = 101.00.
        AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                Spinner spinner = (Spinner) adapterView;
                if(spinner.getId() == R.id.spinner_gst_rate) {
                    double gstPer = gstList.get(pos).getIgst();

                    double qty = Double.parseDouble(BillingHelpers.editTextLength(quantity) > 0 ? quantity.getText().toString() : "0");
                    double priceValue = Double.parseDouble(BillingHelpers.editTextLength(price) > 0 ? price.getText().toString() : "0");
                    double cessPer = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString() : "0");
                    double discount = Double.parseDouble(BillingHelpers.editTextLength(discountPercent) > 0 ? discountPercent.getText().toString() : "0");
                    double discountAmt = Double.parseDouble(BillingHelpers.editTextLength(discountAmount) > 0 ? discountAmount.getText().toString() : "0");

                    if(qty > 0 && priceValue > 0 && gstPer > 0) {

                        double totalAmount = 0;

                        if(gstSwitch.isChecked()) {
                            priceValue = BillingHelpers.computeRatio(gstPer,100,1,priceValue);
                            totalAmount = priceValue*qty;
                        }
                        else {
                            totalAmount = priceValue*qty;
                        }

                        if (discount > 0) {
                            totalAmount = totalAmount - ((discount/100)*totalAmount);
                        } else if (discountAmt > 0) {
                            totalAmount = totalAmount - discountAmt;
                        }

                        double taxableAmount = totalAmount;

                        totalAmount = totalAmount + ((gstPer/100)*taxableAmount);

                        if(cessPer > 0) {
                            totalAmount = totalAmount + ((cessPer/100)*taxableAmount);
                        }

                        total.setText(String.format("%.2f",totalAmount));

                    }
                    else if(qty > 0 && priceValue > 0) {

                        double totalAmount = priceValue*qty;

                        if (discount > 0) {
                            totalAmount = totalAmount - ((discount/100)*totalAmount);
                        } else if (discountAmt > 0) {
                            totalAmount = totalAmount - discountAmt;
                        }

                        if(cessPer > 0) {
                            totalAmount = totalAmount + ((cessPer/100)*totalAmount);
                        }

                        total.setText(String.format("%.2f",totalAmount));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        gstSpinner.setOnItemSelectedListener(itemListener);

        // Position of the item's stored gst_id in gstList. It stays 0 for a new item or an id that
        // isn't found; with duplicate ids, the last match wins.
        int gstPosition = 0;

        for(int k = 0; k < gstList.size(); k++) {
            if(hasProduct && gstList.get(k).getGst_id() == item.getGst_id()) {
                gstPosition = k;
            }
        }

        // Entries are "Select Product" followed by the product names in products order, so spinner
        // position equals products index + 1.
        List<String> listItemName = new ArrayList<>();
        listItemName.add("Select Product");

        int productSelected = 0;

        for (int i = 0; i < products.size(); i++) {
            if(hasProduct && products.get(i).getProduct_id() == item.getProduct_id()) {
                productSelected = i;
            }
            listItemName.add(products.get(i).getProduct_name());
        }

        ArrayAdapter<String> productAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listItemName);
        productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        productSpinner.setAdapter(productAdapter);

        // Prefills an existing item. The text watchers are already attached, so each setText
        // recomputes the total from the fields filled so far. total is written last, so the stored
        // amount is what ends up shown.
        if(hasProduct) {
            // Stores the spinner position, productSelected + 1, in selectedProductIndex and
            // selects it; product_listener sets the index to pos - 1 when it receives this
            // selection.
            productSpinner.setSelection(selectedProductIndex[0] = productSelected + 1);
            gstSpinner.setSelection(gstPosition);
            quantity.setText(String.format("%.2f",item.getQty()));
            price.setText(String.format("%.2f",item.getSale_rate()));
            base_price.setText(String.format("%.2f",item.getBase_price()));
            boolean isIncludingGst = item.isIncluding_gst();
            gstSwitch.setChecked(isIncludingGst);

            // Only one discount field is filled: the percent when it alone is positive, or the
            // amount when it alone is positive. With both or neither positive, both stay empty.
            if (item.getDiscount_per() > 0 && item.getDiscount_per_unit() <= 0) {
                discountPercent.setText(String.format("%.2f",item.getDiscount_per()));
            } else if (item.getDiscount_per() <= 0 && item.getDiscount_per_unit() > 0) {
                discountAmount.setText(String.format("%.2f",item.getDiscount_per_unit()));
            }

            description.setText(item.getItem_description());
            serial_no.setText(item.getItem_serial_no());
            hsn.setText(item.getHsn());
            cess.setText(String.format("%.2f",item.getCess()));
            total.setText(String.format("%.2f",+item.getTotal_amount()));
        }

        // Recomputes when the GST-included switch flips. As in the GST spinner listener, a zero
        // rate takes the second branch, where the switch makes no difference. Example, 18% with
        // the switch off: qty 1, price 118 gives 118 + 21.24 = 139.24. With the switch on, the
        // price first goes through BillingHelpers.computeRatio and that result is taxed instead.
        CompoundButton.OnCheckedChangeListener exludeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();

                double qty = Double.parseDouble(BillingHelpers.editTextLength(quantity) > 0 ? quantity.getText().toString(): "0");
                double priceValue = Double.parseDouble(BillingHelpers.editTextLength(price) > 0 ? price.getText().toString(): "0");
                double cessPer = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString(): "0");
                double discount = Double.parseDouble(BillingHelpers.editTextLength(discountPercent) > 0 ? discountPercent.getText().toString(): "0" );
                double discountAmt = Double.parseDouble(BillingHelpers.editTextLength(discountAmount) > 0 ? discountAmount.getText().toString(): "0");

                if(qty > 0 && priceValue > 0 && gstPer > 0) {

                    double totalAmount = 0;

                    if(gstSwitch.isChecked()) {
                        priceValue = BillingHelpers.computeRatio(gstPer,100,1,priceValue);
                        totalAmount = priceValue*qty;
                    }
                    else {
                        totalAmount = priceValue*qty;
                    }

                    if (discount > 0) {
                        totalAmount = totalAmount - ((discount/100)*totalAmount);
                    } else if (discountAmt > 0) {
                        totalAmount = totalAmount - discountAmt;
                    }

                    double taxableAmount = totalAmount;

                    totalAmount = totalAmount + ((gstPer/100)*taxableAmount);

                    if(cessPer > 0) {
                        totalAmount = totalAmount + ((cessPer/100)*taxableAmount);
                    }

                    total.setText(String.format("%.2f",totalAmount));

                }
                else if(qty > 0 && priceValue > 0) {

                    double totalAmount = priceValue*qty;

                    if (discount > 0) {
                        totalAmount = totalAmount - ((discount/100)*totalAmount);
                    } else if (discountAmt > 0) {
                        totalAmount = totalAmount - discountAmt;
                    }

                    if(cessPer > 0) {
                        totalAmount = totalAmount + ((cessPer/100)*totalAmount);
                    }

                    total.setText(String.format("%.2f",totalAmount));
                }
            }
        };

        gstSwitch.setOnCheckedChangeListener(exludeListener);

        // Position 0 restores all units. Reselecting the product the item already holds refills
        // the fields from the item and returns, so opening an existing item doesn't reset it. Any
        // other product loads its defaults.
        AdapterView.OnItemSelectedListener product_listener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                Spinner spinner = (Spinner) parent;
                if (spinner.getId() == R.id.spinner_product_name) {
                    if(pos > 0) {
                        // Reached when the dialog opens on an existing item and the prefilled
                        // selection arrives. It reapplies the item's own values, including its
                        // stored unit, instead of product defaults.
                        if (hasProduct && products.get(pos - 1).getProduct_id() == item.getProduct_id()) {
                            selectedProductIndex[0] = pos - 1;

                            // A product with a measurement id gets its primary unit plus the child
                            // units from database.getUnitsForPrimary; without one, every unit is
                            // offered.
                            if (products.get(selectedProductIndex[0]).getMeasurement_id() > 0) {
                                unitsView.clear();
                                for(Units u : units) {
                                    if (u.getUnit_id() == products.get(pos - 1).getMeasurement_id()) {
                                        unitsView.add(u);
                                    }
                                }

                                List<Units> childUnits = database.getUnitsForPrimary(products.get(pos - 1).getMeasurement_id());

                                if(childUnits.size() > 0) {
                                    unitsView.addAll(childUnits);
                                }

                                unitAdapter.notifyDataSetChanged();
                            }
                            else {
                                unitsView.clear();
                                unitsView.addAll(units);
                                unitAdapter.notifyDataSetChanged();
                            }

                            // Selects the item's stored unit within the rebuilt list, or position
                            // 0 when that unit isn't there.
                            int unitPosition = 0;

                            for(int k = 0; k < unitsView.size(); k++) {
                                if(hasProduct && unitsView.get(k).getUnit_id() == item.getMeasurement_id()) {
                                    unitPosition = k;
                                }
                            }

                            unitSpinner.setSelection(unitPosition);
                            quantity.setText(String.valueOf(item.getQty()));
                            price.setText(String.format("%.2f",item.getSale_rate()));
                            base_price.setText(String.format("%.2f",item.getBase_price()));

                            if (item.getDiscount_per() > 0 && item.getDiscount_per_unit() <= 0) {
                                discountPercent.setText(String.valueOf(item.getDiscount_per()));
                            } else if (item.getDiscount_per() <= 0 && item.getDiscount_per_unit() > 0) {
                                discountAmount.setText(String.valueOf(item.getDiscount_per_unit()));
                            }

                            description.setText(item.getItem_description());
                            serial_no.setText(item.getItem_serial_no());
                            hsn.setText(item.getHsn());
                            cess.setText(String.valueOf(item.getCess()));
                            total.setText(String.valueOf(item.getTotal_amount()));
                            return;
                        }

                        // A different product: its index becomes the save target, and its unit,
                        // GST and price defaults replace what the dialog showed.
                        selectedProductIndex[0] = pos - 1;

                        Product product = products.get(selectedProductIndex[0]);

                        if (product.getMeasurement_id() > 0) {
                            unitsView.clear();

                            for(Units u : units) {
                                if (u.getUnit_id() == product.getMeasurement_id()) {
                                    unitsView.add(u);
                                }
                            }

                            List<Units> childUnits = database.getUnitsForPrimary(product.getMeasurement_id());

                            if(childUnits.size() > 0) {
                                unitsView.addAll(childUnits);
                            }
                            unitAdapter.notifyDataSetChanged();
                        }
                        else {
                            unitsView.clear();
                            unitsView.addAll(units);
                            unitAdapter.notifyDataSetChanged();
                        }

                        // The product's gst_id picks the GST spinner position. An id of 0 or less,
                        // or one not found in gstList, leaves position 0.
                        if (product.getGst_id() > 0) {
                            int gstIndex = 0;

                            for (int i = 0; i < gstList.size(); i++) {
                                if (gstList.get(i).getGst_id() == product.getGst_id()) {
                                    gstIndex = i;
                                }
                            }

                            gstSpinner.setSelection(gstIndex);
                        }
                        else {
                            gstSpinner.setSelection(0);
                        }

                        // Quantity is reset to 1, so the initial total equals the sale price; a
                        // sale price of 250 shows 250.00.
                        quantity.setText("1");
                        discountPercent.setText("");
                        discountAmount.setText("");
                        description.setText("");
                        serial_no.setText("");

                        total.setText(String.format("%.2f",(product.getSale_price() * 1)));

                        // Price and base price both start at the product's sale price; Save
                        // derives the stored base price again from the switch state.
                        price.setText(String.format("%.2f",product.getSale_price()));
                        base_price.setText(String.format("%.2f",product.getSale_price()));

                        hsn.setText((product.getHsn_code() != null) ? product.getHsn_code() : "");

                        // A sale_tax_excluding of 0 turns the GST-included switch on, and any
                        // other value turns it off. exludeListener is already attached, so the
                        // flip also recomputes the total.
                        if(product.getSale_tax_excluding() == 0) {
                            gstSwitch.setChecked(true);
                        }
                        else {
                            gstSwitch.setChecked(false);
                        }
                    }
                    else {
                        // Back on "Select Product", all units are offered again and no product
                        // is held.
                        selectedProductIndex[0] = -1;
                        unitsView.clear();
                        unitsView.addAll(units);

                        unitAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };

        productSpinner.setOnItemSelectedListener(product_listener);

        // Writes the dialog back into the same SalesBillItem that is already in items, so no
        // insert is needed. It proceeds whenever selectedProductIndex[0] is 0 or more, which holds
        // from its initial value onward.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedProductIndex[0] >= 0) {
                    Product product = products.get(selectedProductIndex[0]);

                    item.setProduct_name(product.getProduct_name());
                    item.setProduct_id(product.getProduct_id());
                    double qty = Double.parseDouble(BillingHelpers.editTextLength(quantity) > 0 ? quantity.getText().toString() : "0");
                    double priceValue = Double.parseDouble(BillingHelpers.editTextLength(price) > 0 ? price.getText().toString() : "0");
                    item.setQty(qty);

                    item.setItem_description(BillingHelpers.editTextLength(description) > 0 ? description.getText().toString() : "");
                    item.setItem_serial_no(BillingHelpers.editTextLength(serial_no) > 0 ? serial_no.getText().toString() : "");
                    item.setHsn(BillingHelpers.editTextLength(hsn) > 0 ? hsn.getText().toString() : "");
                    // Unit id and short name come from unitsView at the spinner position; a null
                    // short name is stored as "None".
                    item.setMeasurement_id(unitsView.get(unitSpinner.getSelectedItemPosition()).getUnit_id());
                    item.setMeasurement((unitsView.get(unitSpinner.getSelectedItemPosition()).getUnit_short_name() != null ? unitsView.get(unitSpinner.getSelectedItemPosition()).getUnit_short_name() : "None"));

                    double gstPercent = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    item.setGst_id(gstList.get(gstSpinner.getSelectedItemPosition()).getGst_id());
                    item.setGst_per(gstPercent);

                    double basePrice;

                    // The stored sale rate is the price as entered. The base price is the pre-tax
                    // unit price, derived through BillingHelpers.computeRatio when the switch
                    // marks the price as GST-included.
                    if(gstSwitch.isChecked()) {
                        basePrice = BillingHelpers.computeRatio(gstPercent,100,1,priceValue);
                    }
                    else {
                        basePrice = priceValue;
                    }

                    item.setSale_rate(priceValue);
                    item.setBase_price(basePrice);

                    item.setIncluding_gst(gstSwitch.isChecked());

                    double cess_value = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString(): "0");
                    double discountPercentage = Double.parseDouble(BillingHelpers.editTextLength(discountPercent) > 0 ? discountPercent.getText().toString(): "0");
                    double discountAmt = Double.parseDouble(BillingHelpers.editTextLength(discountAmount) > 0 ? discountAmount.getText().toString(): "0");

                    item.setCess(cess_value);
                    item.setDiscount_per(discountPercentage);
                    item.setDiscount_per_unit(discountAmt);
                    item.setDiscount_per(discountPercentage);

                    // Stored amounts are rebuilt from the base price, separately from the live
                    // total. Example: qty 2, base 100, 10% gives discount 20 and taxable 180, then
                    // GST 32.40 at 18% and cess 1.80 at 1%. When both discount fields are
                    // positive, the percent replaces the amount.
                    double totalAmount = qty*basePrice;

                    double discountApplied = 0;

                    if (discountAmt > 0) {
                        discountApplied = discountAmt;
                    }

                    if (discountPercentage > 0) {
                        discountApplied = (discountPercentage/100)*totalAmount;
                    }

                    double taxableAmount = totalAmount - discountApplied;

                    item.setTaxable_amount(taxableAmount);
                    item.setDiscount_amount(discountApplied);

                    // GST and cess amounts are zero when their rates are not positive.
                    item.setGst_amount(gstPercent > 0 ? (gstPercent/100) * taxableAmount : 0);
                    item.setCess_amount(cess_value > 0 ? (cess_value/100) * taxableAmount : 0);

                    // The line total is taken from the displayed total text rather than
                    // recomputed, so it is whatever the last listener wrote there.
                    item.setTotal_amount(Double.parseDouble(BillingHelpers.editTextLength(total) > 0 ? total.getText().toString() : "0"));

                    // updateTotals runs before the visibility check and the adapter call, so the
                    // summary row and totalField already include this item.
                    updateTotals();

                    if(items.size() > 0) {
                        addItemButton.setVisibility(View.GONE);
                        scanButton.setVisibility(View.GONE);
                    }
                    else {
                        addItemButton.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                    }

                    itemAdapter.notifyDataSetChanged();

                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the item only while its product id is 0, meaning a blank entry added
                // just before the dialog opened. For an item with a product the dialog just
                // closes, and removing it goes through the row's delete view in itemListener.
                if(item.getProduct_id() == 0) {
                    try {
                        items.remove(item);

                        updateTotals();

                        if(items.size() > 0) {
                            addItemButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        }
                        else {
                            addItemButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }

                        itemAdapter.notifyDataSetChanged();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });

        // Back presses and outside touches don't close the dialog; it closes only through the save
        // or delete-icon handlers.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Removes any existing -100 rows and appends one fresh one, so an empty list gets none. It
     * then sums total_amount over every entry whose total is positive and shows the sum through
     * AppUtils.formatAmountFlexible. Example: lines of 214.20 and 118.00 give 332.20; an empty
     * list shows the formatted 0.
     */
    private void updateTotals() {

        // Keep a single summary row (product id -100) at the end of the list
        if (items.size() > 0) {
            for(int i = 0; i < items.size(); i++) {
                if(items.get(i).getProduct_id() == -100) {
                    try {
                        items.remove(items.get(i));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            SalesBillItem total = new SalesBillItem();
            total.setProduct_id(-100);
            items.add(total);
        }

        double amount = 0;

        for(SalesBillItem item : items){
            if(item.getTotal_amount() > 0) {
                amount = amount + item.getTotal_amount();
            }
        }

        totalField.setText(AppUtils.formatAmountFlexible(amount));
    }

    /**
     * Builds a new challan from the form and from the items with a positive product id, which
     * leaves out blank entries and the summary row. Each line's GST amount is split in half for
     * SGST and CGST and kept whole as IGST, and the rates are split likewise: an 18% line with
     * 32.40 GST stores 9% and 16.20 for each half. Header figures are plain sums of the line
     * values, and round-off is always 0.
     */
    private void saveNewChallan() {

        ArrayList<SaleProductDetails> details = new ArrayList<>();

        double taxable,total,sgstValue,cgstValue,igstValue,roundedOff = 0,discount;

        taxable = 0;
        sgstValue = 0;
        cgstValue = 0;
        igstValue = 0;
        discount = 0;
        total = 0;

        for(SalesBillItem item : items){
            if(item.getProduct_id() > 0) {
                taxable = taxable + item.getTaxable_amount();
                sgstValue = sgstValue + (item.getGst_amount() > 0 ? (item.getGst_amount()/2) : 0);
                cgstValue = cgstValue + (item.getGst_amount() > 0 ? (item.getGst_amount()/2) : 0);
                igstValue = igstValue + item.getGst_amount();
                discount = discount + item.getDiscount_amount();
                total = total + item.getTotal_amount();

                SaleProductDetails detail = new SaleProductDetails();

                detail.setProduct_id(item.getProduct_id());
                detail.setProduct_description(item.getItem_description() != null ? item.getItem_description().toString() : "");
                detail.setProduct_serial_no(item.getItem_serial_no() != null ? item.getItem_serial_no().toString() : "");
                detail.setHsn_code(item.getHsn() != null ? item.getHsn().toString() : "");
                detail.setMeasurement_id(item.getMeasurement_id());
                detail.setSale_rate(item.getSale_rate());
                detail.setMeasurement(item.getMeasurement());
                detail.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                detail.setQty(item.getQty());
                detail.setGst_id(item.getGst_id());
                detail.setIgst_per(item.getGst_per());
                detail.setIgst(item.getGst_amount());
                detail.setSgst_per(item.getGst_per()/2);
                detail.setSgst(item.getGst_amount()/2);
                detail.setCgst_per(item.getGst_per()/2);
                detail.setCgst(item.getGst_amount()/2);
                detail.setDiscount_per(item.getDiscount_per());
                detail.setDiscount_per_unit(item.getDiscount_per_unit());
                detail.setDiscount_amount(item.getDiscount_amount());
                detail.setCess_per(item.getCess());
                detail.setCess_amount(item.getCess_amount());
                detail.setTotal_amount(item.getTotal_amount());
                detail.setTaxable_amount(item.getTaxable_amount());
                detail.setGst_per(item.getGst_per());
                detail.setGst_amount(item.getGst_amount());

                details.add(detail);
            }
        }

        SaleBill challan = new SaleBill();
        // Integer.parseInt expects invoiceNoField to hold a plain integer, as fillDefaults and
        // loadChallanForEdit write it; other text throws NumberFormatException.
        challan.setInvoice_no(Integer.parseInt(invoiceNoField.getText().toString()));
        challan.setInvoice_date(dateField.getText().toString());
        challan.setDue_date(dueDateField.getText().toString());
        challan.setParty_id(partyId);
        challan.setParty_name(partyField.getText().toString());
        challan.setInvoice_notes(BillingHelpers.editTextLength(notesField) > 0 ? notesField.getText().toString() : "");
        challan.setState(stateField.getText().toString());
        challan.setTaxable_amount(taxable);
        challan.setSgst_tax_amount(sgstValue);
        challan.setCgst_tax_amount(cgstValue);
        challan.setIgst_tax_amount(igstValue);
        challan.setDiscount_amount(discount);
        challan.setRound_off(roundedOff);
        challan.setTotal_amount(total);

        // On success the list screen is started with FLAG_ACTIVITY_CLEAR_TOP; when that activity
        // is already in the task below this one, the flag also closes this screen. On failure the
        // form stays as it was.
        if(database.saveDeliveryChallan(challan, details)) {
            Intent intent = new Intent(AddDeliveryChallan.this, ViewDeliveryChallanList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            Toast.makeText(AddDeliveryChallan.this,"Something Went Wrong!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same header and detail mapping as saveNewChallan, plus what an update needs: sale_detail_id
     * on each line so existing rows can be matched, challanId as the sale id, the originally
     * loaded number in oldInvoiceNo, and deletedItems for rows removed while editing.
     */
    private void saveUpdatedChallan() {

        ArrayList<SaleProductDetails> details = new ArrayList<>();

        double taxable,total,sgstValue,cgstValue,igstValue,roundedOff = 0,discount;

        taxable = 0;
        sgstValue = 0;
        cgstValue = 0;
        igstValue = 0;
        discount = 0;
        total = 0;

        for(SalesBillItem item : items){
            if(item.getProduct_id() > 0) {
                taxable = taxable + item.getTaxable_amount();
                sgstValue = sgstValue + (item.getGst_amount() > 0 ? (item.getGst_amount()/2) : 0);
                cgstValue = cgstValue + (item.getGst_amount() > 0 ? (item.getGst_amount()/2) : 0);
                igstValue = igstValue + item.getGst_amount();
                discount = discount + item.getDiscount_amount();
                total = total + item.getTotal_amount();

                SaleProductDetails detail = new SaleProductDetails();

                detail.setSale_detail_id(item.getSale_detail_id());
                detail.setProduct_id(item.getProduct_id());
                detail.setProduct_description(item.getItem_description() != null ? item.getItem_description().toString() : "");
                detail.setProduct_serial_no(item.getItem_serial_no() != null ? item.getItem_serial_no().toString() : "");
                detail.setHsn_code(item.getHsn() != null ? item.getHsn().toString() : "");
                detail.setMeasurement_id(item.getMeasurement_id());
                detail.setSale_rate(item.getSale_rate());
                detail.setMeasurement(item.getMeasurement());
                detail.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                detail.setQty(item.getQty());
                detail.setGst_id(item.getGst_id());
                detail.setIgst_per(item.getGst_per());
                detail.setIgst(item.getGst_amount());
                detail.setSgst_per(item.getGst_per()/2);
                detail.setSgst(item.getGst_amount()/2);
                detail.setCgst_per(item.getGst_per()/2);
                detail.setCgst(item.getGst_amount()/2);
                detail.setDiscount_per(item.getDiscount_per());
                detail.setDiscount_per_unit(item.getDiscount_per_unit());
                detail.setDiscount_amount(item.getDiscount_amount());
                detail.setCess_per(item.getCess());
                detail.setCess_amount(item.getCess_amount());
                detail.setTotal_amount(item.getTotal_amount());
                detail.setTaxable_amount(item.getTaxable_amount());
                detail.setGst_per(item.getGst_per());
                detail.setGst_amount(item.getGst_amount());

                details.add(detail);
            }
        }

        SaleBill challan = new SaleBill();
        challan.setSale_id(challanId);
        challan.setInvoice_no(Integer.parseInt(invoiceNoField.getText().toString()));
        challan.setOld_invoice_no(oldInvoiceNo);
        challan.setInvoice_date(dateField.getText().toString());
        challan.setDue_date(dueDateField.getText().toString());
        challan.setParty_id(partyId);
        challan.setParty_name(partyField.getText().toString());
        challan.setInvoice_notes(BillingHelpers.editTextLength(notesField) > 0 ? notesField.getText().toString() : "");
        challan.setState(stateField.getText().toString());
        challan.setTaxable_amount(taxable);
        challan.setSgst_tax_amount(sgstValue);
        challan.setCgst_tax_amount(cgstValue);
        challan.setIgst_tax_amount(igstValue);
        challan.setDiscount_amount(discount);
        challan.setRound_off(roundedOff);
        challan.setTotal_amount(total);

        if(database.updateDeliveryChallan(challan, details, deletedItems)) {
            Intent intent = new Intent(AddDeliveryChallan.this, ViewDeliveryChallanList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            Toast.makeText(AddDeliveryChallan.this,"Something Went Wrong!",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Scanner activity remembered while the camera permission request is pending, so
     * onRequestPermissionsResult can launch it once permission is granted.
     */
    private Class<?> pendingScanClass;

    /**
     * Launches the given scanner for BARCODE_SCAN_REQUEST_CODE when the camera permission is
     * already granted; otherwise it asks with CAMERA_PERMISSION_REQUEST_CODE and defers the
     * launch. The scan result arrives in onActivityResult.
     */
    public void startScanActivity(Class<?> myClass) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission not granted, request it

            pendingScanClass = myClass;
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            // Permission granted, start activity
            Intent i = new Intent(AddDeliveryChallan.this, myClass);
            startActivityForResult(i, BARCODE_SCAN_REQUEST_CODE);
        }
    }

    /**
     * Starts AddPartyActivity through partyLauncher; whatever it returns is handled in that
     * launcher's callback.
     */
    public void openAddParty() {
        Intent intent = new Intent(this, AddPartyActivity.class);
        partyLauncher.launch(intent);
    }

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity starts, as the activity-result API requires.
     */
    ActivityResultLauncher<Intent> partyLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    // Only a result field equal to 152 counts as a new party. The local partyId
                    // shadows the field; it carries the "ID" extra to loadParties, which writes
                    // the matching party's name into partyField. That write runs the partyField
                    // text watcher, which sets the partyId field and the state from the matching
                    // name.
                    if (result.getResultCode() == AddPartyActivity.RESULT_PARTY_SAVED) {

                        int partyId = 0;

                        Intent data = result.getData();
                        if (data != null) {
                            partyId = data.getIntExtra("ID", 0); // second parameter is default
                        }
                        // Refresh party list and select the new one
                        loadParties(partyId);
                    }
                }
            }
    );

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan result is handled. The list under "scan_barcode" is appended to
        // items as returned, then the same total, button and adapter steps as a saved dialog run.
        // A null or empty list changes nothing.
        if (requestCode == BARCODE_SCAN_REQUEST_CODE
                && resultCode == RESULT_OK) {
            List<SalesBillItem> barCodeBillItems = new ArrayList<>();
            barCodeBillItems = (ArrayList<SalesBillItem>) data.getSerializableExtra("scan_barcode");

            if(barCodeBillItems != null && !barCodeBillItems.isEmpty()) {
                items.addAll(barCodeBillItems);
                updateTotals();

                if(items.size() > 0) {
                    addItemButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                }
                else {
                    addItemButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }

                itemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        // Applies the placeholder and state rules of partyField's click listener, but without
        // setting partyId.
        if(adapterView.getId() == R.id.itemName_spinner) {
            selectedPartyId = parties.get(pos).getParty_id();
            String name = adapterView.getItemAtPosition(pos).toString();

            if(selectedPartyId == -1) {
                openAddParty();
            }

            if(selectedPartyId > 0) {
                stateField.setText(parties.get(pos).getParty_state(),false);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen without saving; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pads the view with the four values of the Insets taken from the insets and returns the insets
     * as received.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // 7 selects the system bar insets
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Method-reference target registered in onCreate; it only forwards to applyWindowInsets.
     */
    public static WindowInsetsCompat onWindowInsets(View v, WindowInsetsCompat insets) {
        return applyWindowInsets(v, insets);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant launches the remembered scanner if there is one; an empty grantResults array is
        // treated as a denial.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingScanClass != null) {
                    Intent i = new Intent(AddDeliveryChallan.this, pendingScanClass);
                    startActivityForResult(i, BARCODE_SCAN_REQUEST_CODE);
                }
            }
            else {
                // Permission denied
                Toast.makeText(
                        this,
                        "Please grant camera permission to use the QR Scanner",
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    /**
     * Opens a DatePickerDialog on the given date, or on today when dateString is empty. The text
     * is split on '-' as dd-MM-yyyy: part 0 is the day and part 2 the year, while the month is
     * parsed less one. The picker's month is zero-based, so the listener adds 1 before the padding
     * check; day 7 with monthOfYear 2 takes the "0" branch for both day and month (3).
     */
    @SuppressLint("WrongConstant")
    public void showChallanDatePicker(String dateString) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if(!dateString.equals("")) {
            String[] invoiceDate = dateString.split("-");
            year =  Integer.parseInt(invoiceDate[2].trim());
            month =  Integer.parseInt(invoiceDate[1].trim()) - 1;
            day = Integer.parseInt(invoiceDate[0].trim());
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Show the selected date as dd-MM-yyyy in the challan date field
                String selectedDate = BillingHelpers.concatValues(dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth,"-",(monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1),"-",year);
                dateField.setText(selectedDate);
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Identical to showChallanDatePicker except that the chosen date goes into dueDateField. The
     * two pickers are independent, so nothing here ties the due date to the challan date.
     */
    @SuppressLint("WrongConstant")
    public void showDueDatePicker(String dateString) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if(!dateString.equals("")) {
            String[] invoiceDate = dateString.split("-");
            year =  Integer.parseInt(invoiceDate[2].trim());
            month =  Integer.parseInt(invoiceDate[1].trim()) - 1;
            day = Integer.parseInt(invoiceDate[0].trim());
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Show the selected date as dd-MM-yyyy in the due date field
                String selectedDate = BillingHelpers.concatValues(dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth,"-",(monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1),"-",year);
                dueDateField.setText(selectedDate);
            }
        }, year, month, day);

        datePickerDialog.show();
    }

}
