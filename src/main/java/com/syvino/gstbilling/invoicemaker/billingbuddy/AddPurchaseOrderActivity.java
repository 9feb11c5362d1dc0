/*
 * Builds the screen for creating, duplicating or editing a purchase order and saving it through
 * BillingDatabaseHelper. onCreate picks the mode from intent extras, binds the views, loads
 * parties, products, units, GST rates and cash/bank accounts, and then fills the form. Line items
 * live in the shared items list that SalesBillAdapter displays. showItemDialog edits one
 * SalesBillItem in place, and recalculateTotals keeps a single placeholder row (product id -100)
 * at the end while summing totals into the total, advance and balance fields. Saving validates the
 * form, turns items into SaleProductDetails and calls savePurchaseOrder or updatePurchaseOrder.
 * Scanner and add-party results feed back into the same lists.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.OnApplyWindowInsetsListener;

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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The activity is its own OnItemSelectedListener. onCreate registers it on stateEdit, and the
 * callback below does work only when the reporting view's id is partyEdit.
 */
public class AddPurchaseOrderActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    EditText invoiceNoEdit,orderDateEdit,dueDateEdit,totalEdit,advanceEdit,paymentRefEdit,notesEdit;
    AutoCompleteTextView partyEdit,stateEdit;
    Button addItemButton,scanButton,editButton,deleteButton;
    RelativeLayout formLayout;
    RecyclerView itemsRecycler;
    TextView balanceText;
    Spinner cashBankSpinner;
    ArrayList<Party> partyList;
    /**
     * items is the same list object that itemAdapter renders, so every add or remove here must be
     * followed by notifyDataSetChanged. removedItems collects only rows that already had a saved
     * detail id when the user deleted them. It is handed to updatePurchaseOrder together with the
     * remaining details.
     */
    List<SalesBillItem> items,removedItems;
    /**
     * These lookup lists are filled once by setupCashBankSpinner. The item dialog and the save
     * code read them by spinner position, so their order must match the adapters built from them;
     * for example, gstList index i is the GST spinner position i.
     */
    List<Product> productList;
    List<Units> unitList;
    List<Gst> gstList;
    List<CashBankModel> cashBankList;
    SalesBillAdapter itemAdapter;
    PartyAutoCompleteAdapter partyAdapter;
    LinearLayoutManager layoutManager;
    LinearLayout paymentRefLayout;
    /**
     * REQUEST_SCAN is matched in onActivityResult and REQUEST_CAMERA_PERMISSION in
     * onRequestPermissionsResult. Each code only has to be recognisable when its result comes
     * back.
     */
    private static final int REQUEST_SCAN = 9631;
    private static final int REQUEST_CAMERA_PERMISSION = 1369;
    private BillingDatabaseHelper database;
    FinancialYear financialYear;
    boolean isEditMode = false;
    /**
     * partyId starts at -100 and goes back to -100 whenever the typed supplier name matches no
     * party. It only becomes a real id through a dropdown pick, a name match, an order load or a
     * newly added party. oldInvoiceNo is captured in loadEditOrder and sent with the update next
     * to the possibly changed number.
     */
    int pickedPartyId,editOrderId = 0,partyId = -100,oldInvoiceNo = 0;
    /**
     * Set only by loadEditOrder: false when the loaded order has a positive sale order id. While
     * it is false, tapping EDIT shows the not-editable dialog instead of unlocking the form.
     */
    boolean editAllowed = false;

    String[] stateNames;
    /**
     * Written only when the camera permission is missing, and read back after the permission
     * answer arrives to start the same scanner class.
     */
    private Class<?> pendingScanClass; // Camera açılması için beklerken camera class hold edilir

    /**
     * Stays 0 unless the intent carries the duplicate extra without PO_EDIT_ID. The else-if lets
     * edit mode win when both extras are present.
     */
    int duplicateOrderId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before any findViewById or inset setup below, because
        // those look up views in this layout.
        setContentView(2131558437);
        // Only on API 35 and above does the window draw behind the system bars. applyInsets then
        // pads the root layout by the bar sizes so the form is not covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.mainLayout);
            OnApplyWindowInsetsListener insetsListener = AddPurchaseOrderActivity::applyInsets;
            ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);
        }
        // The up button enabled here is handled by onOptionsItemSelected, which finishes the
        // activity.
        setupActionBar();

        // The helper must exist before the financial year, the lookup lists and any order are
        // read. financialYear is kept for validateOrderForm's date-range check.
        database = new BillingDatabaseHelper(this);
        financialYear = database.getCurrentFinancialYear();
        stateNames = getResources().getStringArray(2130903040);
        Intent intent = getIntent();
        // getIntExtra falls back to 0, and the later branches require an id above 0. A present but
        // zero extra therefore ends up showing a new, blank order.
        if (intent.hasExtra("PO_EDIT_ID")) {
            // Edit Mode
            isEditMode = true;
            editOrderId = intent.getIntExtra("PO_EDIT_ID", 0);
        }else if (intent.hasExtra("PURCHASE_ORDER_DUPLICATE_ID")){
            duplicateOrderId = intent.getIntExtra("PURCHASE_ORDER_DUPLICATE_ID",0);
        }

        // The lists are created before the adapters wrap them. Later code only clears or appends
        // to them, so the adapters keep seeing the same objects.
        cashBankList = new ArrayList<>();
        partyList = new ArrayList<>();
        items = new ArrayList<>();
        removedItems = new ArrayList<>();
        productList = new ArrayList<>();
        unitList = new ArrayList<>();
        gstList = new ArrayList<>();

        formLayout = findViewById(R.id.formLayout);
        invoiceNoEdit = findViewById(R.id.orderNoEdit);
        orderDateEdit = findViewById(R.id.purchaseDateEdit);
        dueDateEdit = findViewById(R.id.dueDateEdit);
        totalEdit = findViewById(R.id.totalEdit);
        advanceEdit = findViewById(R.id.advanceEdit);
        balanceText = findViewById(R.id.balanceText);
        partyEdit = findViewById(R.id.partyEdit);
        paymentRefEdit = findViewById(R.id.paymentRefEdit);
        notesEdit = findViewById(R.id.notesEdit);
        cashBankSpinner = findViewById(R.id.cashBankSpinner);
        stateEdit = findViewById(R.id.stateEdit);
        editButton = findViewById(R.id.saveButton);
        deleteButton = findViewById(R.id.cancelButton);
        itemsRecycler = findViewById(R.id.itemsRecycler);
        paymentRefLayout = findViewById(R.id.paymentRefLayout);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        stateEdit.setOnItemSelectedListener(this);

        // State names SUPPLIER STATE
        ArrayAdapter stateAdapter = new ArrayAdapter(this,2131558636, getResources().getStringArray(2130903040));
        stateAdapter.setDropDownViewResource(2131558681);
        stateEdit.setAdapter(stateAdapter);

        itemsRecycler.setLayoutManager(layoutManager);
        itemsRecycler.setHasFixedSize(false);
        // itemActionListener receives the row taps; the adapter only reports the clicked view and
        // the item.
        itemAdapter = new SalesBillAdapter(this, items, itemActionListener);
        itemsRecycler.setAdapter(itemAdapter);
        scanButton = findViewById(R.id.scanButton);
        addItemButton = findViewById(R.id.addItemButton);
        // A blank SalesBillItem (product id 0) is appended before the dialog opens, so the dialog
        // edits a row that is already in the list. If the dialog is closed without a product, its
        // remove and close buttons take that blank row out again.
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalesBillItem item = new SalesBillItem();
                items.add(item);
                openItemDialog(AddPurchaseOrderActivity.this, item);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScannerActivity(HalfScannerActivity.class);
            }
        });

        // The current text is passed on so the picker opens on the date already shown; an empty
        // field opens on today.
        orderDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderDatePicker(BillingHelpers.editTextLength(orderDateEdit) > 0 ? orderDateEdit.getText().toString() : "");
            }
        });

        dueDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDueDatePicker(BillingHelpers.editTextLength(dueDateEdit) > 0 ? dueDateEdit.getText().toString() : "");

            }
        });

        // partyAdapter is bound to partyList before it is filled. loadParties, reached through
        // setupCashBankSpinner, clears and refills the same list in place.
        partyAdapter = new PartyAutoCompleteAdapter(this,
                2131558636, partyList);
        partyAdapter.setDropDownViewResource(2131558681);
        partyEdit.setAdapter(partyAdapter);

        // Besides the account spinner, this loads parties, products, GST rates and units. It has
        // to run before loadDuplicateOrder or loadEditOrder, which search partyList and
        // cashBankList by id.
        setupCashBankSpinner();

        // A duplicate gets a fresh order number and today's dates from fillDefaultDates.
        // loadDuplicateOrder then copies the total, notes, supplier, state and items, but starts
        // the advance at 0. Edit mode loads the stored order unchanged, and a new order only gets
        // the defaults.
        if(duplicateOrderId > 0){
            fillDefaultDates();
            loadDuplicateOrder();
        }else{
            if(isEditMode && editOrderId > 0){
                // Düzenleme modu
                loadEditOrder();
            }else{
                // Yeni sipariş modu — default dates dolsun
                fillDefaultDates();
            }
        }

        // Button actions
        editButton.setOnClickListener(new View.OnClickListener() {
            // The button label drives the flow. loadEditOrder sets EDIT, and the first tap turns
            // it into SAVE once editing is allowed. In new or duplicate mode the label is never
            // EDIT, so a tap goes straight to validation and saving.
            @Override
            public void onClick(View v) {
                if(editButton.getText().equals("EDIT")){
                    if(!editAllowed){
                        showNotEditableDialogFor(AddPurchaseOrderActivity.this);
                    }else{
                        formLayout.setVisibility(View.GONE);
                        editButton.setText("SAVE");
                        deleteButton.setText("CANCEL");
                    }
                }else{
                    // The choice between update and insert repeats the onCreate test, so a screen
                    // opened with a positive PO_EDIT_ID always updates that order's record.
                    if(validateOrderFor(AddPurchaseOrderActivity.this)){
                        if (isEditMode && editOrderId > 0){
                            updateOrderFor(AddPurchaseOrderActivity.this);
                        }else{
                            saveNewOrderFor(AddPurchaseOrderActivity.this);
                        }
                    }

                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DELETE label appears only in edit mode, so editOrderId is a loaded order
                // here. The activity finishes only when deletePurchaseOrder returns true; on false
                // it stays open with no message. Any other label, such as CANCEL, just closes the
                // screen and drops unsaved changes.
                if(deleteButton.getText().equals("DELETE")){
                    // Delete process
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AddPurchaseOrderActivity.this);
                    builder.setTitle(getString(2131951769));
                    builder.setMessage(getString(2131951770));
                    builder.setCancelable(true); // iptal edilebilir

                    builder.setPositiveButton(getString(2131951961),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    if(getDatabase(AddPurchaseOrderActivity.this).deletePurchaseOrder(editOrderId)){
                                        finish();
                                        dlg.dismiss();
                                    }
                                }
                            });

                    builder.setNegativeButton(getString(2131951687),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.create().show();


                }else{
                    finish();
                }
            }
        });

        // Recomputes the balance as total minus advance; a total of 1000 and an advance of 250
        // show 750, formatted by formatAmountFlexible. When the advance exceeds the total, or the
        // total is 0, the balance text is left as it was. Clearing the advance copies the total
        // text into the balance.
        advanceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 0){
                    double total_amount = 0;
                    if(BillingHelpers.editTextLength(totalEdit) > 0){
                        total_amount = BillingHelpers.parseTextDouble(totalEdit);
                    }
                    if(total_amount > 0){
                        if(total_amount >= Double.parseDouble(editable.toString())){
                            balanceText.setText(AppUtils.formatAmountFlexible(
                                    (total_amount - Double.parseDouble(editable.toString()))
                            ));
                        }
                    }
                }else{
                    balanceText.setText(totalEdit.getText().toString());
                }
            }
        });

        // The position indexes partyList, whose first entry is the blank placeholder with id -1;
        // picking it opens the add-party screen instead. A real pick stores the id and copies the
        // party's state without triggering filtering.
        partyEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickedPartyId = partyList.get(position).getParty_id();
                if(pickedPartyId == -1){
                    openAddPartyScreen();
                }
                if(pickedPartyId > 0){
                    partyId = partyList.get(position).getParty_id();
                    stateEdit.setText((partyList.get(position).getParty_state()),false);
                }
            }
        });

        // Compares the trimmed text with every party name, ignoring case. A match sets partyId and
        // the state. If nothing matches, partyId ends at -100 and the state is cleared. Emptying
        // the field changes nothing, so the previous partyId survives. Picking from the dropdown
        // also sets the text and runs this matching again.
        partyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(partyEdit.getText().toString().trim().length() > 0){
                    for(Party party : partyList){
                        if(party.getParty_name().toLowerCase().equals(partyEdit.getText().toString().trim().toLowerCase())){
                            partyId = party.getParty_id();
                            stateEdit.setText((party.getParty_state()),false);
                            break;
                        }else{
                            partyId = -100;
                            // Clear the party state spinner
                            stateEdit.setText("",false);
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
     * Dispatches on the id of the tapped view inside a row. The edit icon reopens the dialog on
     * that same item, so changes land in place. The new-row and scan buttons behave like the
     * screen's add and scan buttons.
     */
    BillItemActionListener itemActionListener = new BillItemActionListener() {
        @Override
        public void onBillItemAction(int position, SalesBillItem item, View view) {
            int id = view.getId();
            if(id == R.id.barcode_icon)
            {
                openItemDialog(AddPurchaseOrderActivity.this, item);
            }
            else if(id == R.id.d_icon)
            {
                // Rows with a saved detail id are remembered in removedItems before removal, so an
                // update can pass them to the database; unsaved rows are simply dropped.
                if(item.getSale_detail_id() > 0)
                {
                    removedItems.add(item);
                    items.remove(item);
                }else{
                    items.remove(item);
                }
                refreshAfterItemChange(AddPurchaseOrderActivity.this);
                // recalculateTotals has just put the placeholder back, so after removing the last
                // real product the list still holds one row. The add and scan buttons stay hidden
                // and reappear only if the list is empty.
                if(items.size() > 0){
                    addItemButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                }
                else{
                    addItemButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }
                itemAdapter.notifyDataSetChanged();

            }
            else if(id == R.id.add_new_row_btn)
            {
                SalesBillItem item1 = new SalesBillItem();
                items.add(item1);
                openItemDialog(AddPurchaseOrderActivity.this, item1);
            }
            else if(id == R.id.scan_qr_btn)
            {
                openScannerActivity(HalfScannerActivity.class);
            }
        }
    };
    /**
     * A static entry point used by the item-row listener and the dialog handlers; it only
     * recalculates the order totals.
     */
    public static void refreshAfterItemChange(AddPurchaseOrderActivity activity) {
        activity.recalculateTotals();
    }
    /**
     * Expects partyList to be filled already. The supplier is matched by id, and if none matches
     * the field stays empty with partyId at -100. Dates and the order number come from
     * fillDefaultDates, the account spinner keeps its default, and the totals are not recomputed
     * from the copied items. saveNewOrder never reads detail ids, so saving a duplicate inserts
     * its details as new rows.
     */
    private void loadDuplicateOrder(){
        SaleBill order = database.getPurchaseOrderBill(duplicateOrderId);
        if(order != null){
            totalEdit.setText(AppUtils.formatAmountFlexible(order.getTotal_amount()));
            advanceEdit.setText(AppUtils.formatAmountFlexible(0));
            balanceText.setText(AppUtils.formatAmountFlexible(order.getTotal_amount() - 0));
            notesEdit.setText(order.getInvoice_notes());
            // Party
            if(partyList.size() > 0){
                for(int i=0;i<partyList.size();i++){
                    if(partyList.get(i).getParty_id() == order.getParty_id()){
                        partyId = order.getParty_id();
                        partyEdit.setText(partyList.get(i).getParty_name(),false);
                        break;
                    }
                }
            }
            paymentRefEdit.setText("");
            stateEdit.setText((order.getState()), false);
            items.addAll(order.getSalesBillItems());
            itemAdapter.notifyDataSetChanged();
        }
    }
    // ─────────────────────────────────────────────────────────────────
    // Tarih seçici — Sipariş tarihi
    // ─────────────────────────────────────────────────────────────────
    @SuppressLint("WrongConstant")
    public void showOrderDatePicker(String date) {
        // The text is expected as dd-MM-yyyy, the format fillDefaultDates and onDateSet write.
        // After splitting on "-", index 0 is the day, index 1 the month and index 2 the year. The
        // month is reduced by one because DatePickerDialog counts months from 0, so "03" becomes
        // 2.
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        if (!date.equals("")) {
            String[] dateSplit = date.split("-");
            currentYear = Integer.parseInt(dateSplit[2].trim());
            currentMonth = Integer.parseInt(dateSplit[1].trim()) - 1;
            currentDay = Integer.parseInt(dateSplit[0].trim());
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // Turns the picker's 0-based month back into a 1-based, zero-padded label. Month
                // index 2 gives "03" and day 7 gives "07", producing "07-03-" followed by the
                // four-digit year, which the parsing above can read again.
                String monthLabel = "" + (monthOfYear + 1);
                String dayLabel = "" + dayOfMonth;
                if (monthOfYear + 1 < 10) {
                    monthLabel = "0" + (monthOfYear + 1);
                }
                if (dayOfMonth < 10) {
                    dayLabel = "0" + dayOfMonth;
                }
                String selectedDate = BillingHelpers.concatValues(dayLabel, "-", monthLabel, "-", year);
                orderDateEdit.setText(selectedDate);
            }
        }, currentYear, currentMonth, currentDay);
        datePickerDialog.show();
    }

    // ─────────────────────────────────────────────────────────────────
    // Tarih seçici — Vade tarihi
    // ─────────────────────────────────────────────────────────────────
    @SuppressLint("WrongConstant")
    public void showDueDatePicker(String date) {
        // Works the same way as showOrderDatePicker but writes dueDateEdit. The due date is not
        // compared with the order date here or in validateOrderForm.
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        if (!date.equals("")) {
            String[] dateSplit = date.split("-");
            currentYear = Integer.parseInt(dateSplit[2].trim());
            currentMonth = Integer.parseInt(dateSplit[1].trim()) - 1;
            currentDay = Integer.parseInt(dateSplit[0].trim());
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                String monthLabel = "" + (monthOfYear + 1);
                String dayLabel = "" + dayOfMonth;
                if (monthOfYear + 1 < 10) {
                    monthLabel = "0" + (monthOfYear + 1);
                }
                if (dayOfMonth < 10) {
                    dayLabel = "0" + dayOfMonth;
                }
                String selectedDate = BillingHelpers.concatValues(dayLabel, "-", monthLabel, "-", year);
                dueDateEdit.setText(selectedDate);
            }
        }, currentYear, currentMonth, currentDay);
        datePickerDialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only a callback coming from partyEdit is handled: the placeholder entry opens the
        // add-party screen and a real party fills the state. Unlike the item-click listener, it
        // does not set partyId.
        if(adapterView.getId() == R.id.partyEdit){
            pickedPartyId = partyList.get(position).getParty_id();
            if(pickedPartyId == -1){
                openAddPartyScreen();
            }
            if(pickedPartyId > 0){
                stateEdit.setText((partyList.get(position).getParty_state()),false);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the screen without saving; super still gets the event.
        if(item.getItemId() == android.R.id.home)
        {
            // go back to previous screen
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overwrites all four padding values with the system-bar insets, replacing any padding set in
     * the layout. The insets are returned unconsumed so child views still receive them.
     */
    private static WindowInsetsCompat applyInsetPadding (View v, WindowInsetsCompat windowInsets){
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    /**
     * A public static target with the OnApplyWindowInsetsListener shape, used as the method
     * reference in onCreate.
     */
    public static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat windowInsets) {
        return applyInsetPadding(v, windowInsets);
    }
    /**
     * The title is a fixed string, so it also reads "Add Purchase Order" in edit and duplicate
     * mode.
     */
    private void setupActionBar(){
        // get the action bar
        ActionBar actionBar = getSupportActionBar();
        //Enabling the up button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Add Purchase Order");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * The field's BillingDatabaseHelper is returned as a DatabaseHelper. Anonymous listeners use
     * this for unit lookups and deletion.
     */
    public static DatabaseHelper getDatabase(AddPurchaseOrderActivity activity)
    {
        return activity.database;
    }

    /**
     * Called when the add-party screen reports a saved party, so the rebuilt list contains it and
     * it can be preselected.
     */
    public static void reloadPartiesAndSelect(AddPurchaseOrderActivity activity,int id) {
        activity.loadParties(id);
    }

    public static void openItemDialog(AddPurchaseOrderActivity activity, SalesBillItem item) {
        activity.showItemDialog(item);
    }

    // kamera için açma çağrısı
    public void openScannerActivity(Class<?> scannerActivity) {
        // Without the CAMERA permission the scanner class is remembered and the permission is
        // requested. onRequestPermissionsResult launches the scanner once it is granted. With the
        // permission, the scanner starts at once, and its items come back through onActivityResult
        // under REQUEST_SCAN.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Camera not authorized now for scanning of the product
            // permission request
            pendingScanClass = scannerActivity;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        } else {
            startActivityForResult(new Intent(this, scannerActivity), REQUEST_SCAN);
        }
    }

    public void openAddPartyScreen() {
        Intent addPartyScreen = new Intent(this, AddPartyActivity.class);
        // The result returns through addPartyLauncher's callback, not onActivityResult.
        addPartyLauncher.launch(addPartyScreen);

    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. Only the RESULT_PARTY_SAVED result code is acted on. A
     * missing "ID" extra gives 0, which rebuilds the party list without selecting anything.
     */
    ActivityResultLauncher addPartyLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object result) {
                    handleResult((ActivityResult) result);
                }

                public void handleResult(ActivityResult result) {
                    final int p_id = result.getResultCode();
                    if (p_id == AddPartyActivity.RESULT_PARTY_SAVED) {
                        Intent data = result.getData();
                        int partyId = 0;
                        if(data != null){
                            partyId = data.getIntExtra("ID",0);
                        }
                        reloadPartiesAndSelect(AddPurchaseOrderActivity.this,partyId);
                    }
                }
            });
    /**
     * Index 0 of partyList is always a blank party with id -1 and type NONE. Every database party
     * therefore sits one position later, and choosing the blank entry is how the add-party screen
     * is reached.
     */
    private void loadParties(int intendedPartyId){
        partyList.clear();
        Party unselectedParty = new Party();
        unselectedParty.setParty_id(-1);
        unselectedParty.setParty_type("NONE");
        unselectedParty.setParty_name("");
        partyList.add(unselectedParty);
        List<Party> parties = database.getDefaultCompanyParties();
        partyList.addAll(parties);
        populatePartyList(partyList,intendedPartyId);

    }
    /**
     * Walks the list and, for a positive intendedPartyId, sets partyId and the supplier text for
     * the matching party. The text is set without filtering so no dropdown pops up. The partyNames
     * array is filled along the way.
     */
    private void populatePartyList(List<Party> parties,int intendedPartyId)
    {
        String[] partyNames = new String[parties.size()];
        for(int i=0;i<parties.size();i++)
        {
            partyNames[i] = parties.get(i).getParty_name();

            // By this way if user intended one party id will select it
            if(intendedPartyId > 0){
                if(parties.get(i).getParty_id() == intendedPartyId){
                    partyId = parties.get(i).getParty_id();
                    partyEdit.setText(parties.get(i).getParty_name(),false);
                }
            }
        }
    }

    /**
     * Also loads every lookup list the screen uses. A "None" unit with id -1 is put first so the
     * unit spinner always has a choice. The lists are only appended to, and onCreate calls this
     * once.
     */
    private void setupCashBankSpinner()
    {
        loadParties(0);
        productList.addAll(database.getProducts(0));
        gstList.addAll(database.getAllGst());
        Units none = new Units();
        none.setUnit_id(-1);
        none.setUnit_name("None");
        unitList.add(none);
        unitList.addAll(database.loadUnits());
        cashBankList.addAll(database.listCashBanks(false));

        CashBankSpinnerAdapter adapter = new CashBankSpinnerAdapter(this, android.R.layout.simple_spinner_item, cashBankList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cashBankSpinner.setAdapter(adapter);


        // Compares the account name with "Cash" exactly, including case. Only that account hides
        // the payment reference field; every other account shows it.
        cashBankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(adapter.getItem(i).getCash_bank_name().equals("Cash")){
                    paymentRefLayout.setVisibility(View.GONE);
                    paymentRefEdit.setVisibility(View.GONE);
                }else{
                    paymentRefLayout.setVisibility(View.VISIBLE);
                    paymentRefEdit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
    /**
     * The labels are set before the lookup, so the buttons read EDIT and DELETE and formLayout is
     * made visible even when no order is found. The supplier and account spinner are matched by
     * id; with no match they keep their current value. An order with a positive sale order id is
     * locked against editing.
     */
    private void loadEditOrder(){
        editButton.setText("EDIT");
        deleteButton.setText("DELETE");
        SaleBill order = database.getPurchaseOrderBill(editOrderId );
        if(order != null){
            oldInvoiceNo = order.getInvoice_no();
            invoiceNoEdit.setText((order.getInvoice_no()+""));
            orderDateEdit.setText(order.getInvoice_date());
            dueDateEdit.setText(order.getDue_date());
            totalEdit.setText(AppUtils.formatAmountFlexible(order.getTotal_amount()));
            advanceEdit.setText(AppUtils.formatAmountFlexible(order.getPaid_amount()));
            balanceText.setText(AppUtils.formatAmountFlexible(order.getTotal_amount() - order.getPaid_amount()));
            notesEdit.setText(order.getInvoice_notes());

            // Party
            if(partyList.size() > 0){
                for(int i=0;i<partyList.size();i++){
                    if(partyList.get(i).getParty_id() == order.getParty_id()){
                        partyId = order.getParty_id();
                        partyEdit.setText((partyList.get(i).getParty_name()),false);
                        break;
                    }
                }
            }
            // Payment Ref No
            paymentRefEdit.setText((order.getPayment_ref_no() != null ? order.getPayment_ref_no() : ""));
            // Bank spinner
            if(cashBankList.size() > 0){
                for(int i=0;i<cashBankList.size();i++){
                    if(cashBankList.get(i).getCash_bank_id() == order.getPayment_mode()){
                        cashBankSpinner.setSelection(i);
                        break;
                    }
                }
            }
            // State
            stateEdit.setText((order.getState()), false);
            items.addAll(order.getSalesBillItems());
            itemAdapter.notifyDataSetChanged();
            if(order.getSaleOrderId() > 0){
                editAllowed = false;
            }else{
                editAllowed = true;
            }
        }
        formLayout.setVisibility(View.VISIBLE);

    }
    /**
     * A static forwarder so the anonymous button listener can show the not-editable message.
     */
    public static void showNotEditableDialogFor(AddPurchaseOrderActivity activity)
    {
        activity.showNotEditableDialog();
    }

    /**
     * An informational dialog with a single dismissing button; its title, message and button text
     * come from string resources.
     */
    private void showNotEditableDialog(){
        // Alert dialog
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AddPurchaseOrderActivity.this);

        builder.setTitle(getString(2131951786));
        builder.setMessage(getString(2131951785));
        builder.setCancelable(true); // iptal edilebilir
        builder.setPositiveButton(getString(2131951961),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    /**
     * A static forwarder used by the save button before choosing between insert and update.
     */
    public static boolean validateOrderFor(AddPurchaseOrderActivity activity){
        return activity.validateOrderForm();
    }
    // ─────────────────────────────────────────────
    // Fatura form validasyonu
    // ─────────────────────────────────────────────
    private boolean validateOrderForm() {
        if(BillingHelpers.editTextLength(invoiceNoEdit) <= 0){
            Toast.makeText(this,"Please enter valid Order Number.", Toast.LENGTH_SHORT).show();
            invoiceNoEdit.requestFocus();
            return false;
        }
        if(BillingHelpers.editTextLength(orderDateEdit) <= 0){
            Toast.makeText(this,"Order date is required. Please select order date!", Toast.LENGTH_SHORT).show();
            orderDateEdit.requestFocus();
            return false;
        }
        if(partyEdit.getText().toString().trim().length() <= 0){
            Toast.makeText(this,"Please Select Supplier!", Toast.LENGTH_SHORT).show();
            partyEdit.requestFocus();
            return false;
        }
        if(items.size() <= 0){
            Toast.makeText(this,"Please add products for purchase order by clicking 'ADD ITEMS' button.", Toast.LENGTH_LONG).show();
            return false;
        }else{
            // a single item with product id -100 is only the placeholder row
            if(items.size() == 1 && items.get(0).getProduct_id() == -100){
                Toast.makeText(this,"Please add products for purchase order by clicking 'ADD ITEMS' button.", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        if(BillingHelpers.editTextLength(totalEdit) <= 0){
            Toast.makeText(this,"Purchase order total amount is not valid, make sure you have added items for purchase.", Toast.LENGTH_SHORT).show();
            totalEdit.requestFocus();
            return false;
        }else{
            // An empty advance counts as 0. For example, a total of 500 and an advance of 600 is
            // rejected, while an advance equal to the total is allowed.
            double advance = 0,total = 0;
            if(BillingHelpers.editTextLength(advanceEdit) > 0)
            {
                advance = BillingHelpers.parseTextDouble(advanceEdit);
            }
            if(BillingHelpers.editTextLength(totalEdit) > 0)
            {
                total = BillingHelpers.parseTextDouble(totalEdit);
            }
            if(advance > total){
                Toast.makeText(this,"Advance amount on purchase order cannot be more than total purchase order amount.", Toast.LENGTH_SHORT).show();
                advanceEdit.requestFocus();
                return false;
            }
        }
        // The order date is checked against the financial year loaded in onCreate; a date outside
        // it shows AppUtils' info dialog and blocks saving.
        if(!AppUtils.isDateInFinancialYear(BillingHelpers.getTrimmedText(orderDateEdit),financialYear)){
            AppUtils.showInfoDialog(AddPurchaseOrderActivity.this);
            return false;
        }
        return true;
    }
    private void showItemDialog(SalesBillItem item)
    {
        // units is the list the unit spinner shows, narrowed later to the chosen product's units.
        // selUnitId is a one-element array so the anonymous listeners can change it; the save
        // button only acts when it holds 0 or more. product_id_found is true for any row whose
        // product id is not 0, meaning one being edited rather than a fresh blank row.
        final ArrayList<Units> units = new ArrayList<>();
        Dialog dialog = new Dialog(this, 2132017456);
        dialog.setContentView(2131558671);
        final int[] selUnitId = {-1};
        final boolean product_id_found = item.getProduct_id() != 0;
        SearchableSpinner productSearchSpinner = dialog.findViewById(R.id.productSpinner);
        Spinner gstSpinner = dialog.findViewById(R.id.gstSpinner);
        Spinner unitSpinner = dialog.findViewById(R.id.unitSpinner);
        SwitchCompat taxSwitch = dialog.findViewById(R.id.tax_switch);
        EditText qtyEdit = dialog.findViewById(R.id.qtyEdit);
        EditText saleRateEdit = dialog.findViewById(R.id.saleRateEdit);
        EditText baseRateEdit = dialog.findViewById(R.id.baseRateEdit);
        EditText discountPerEdit = dialog.findViewById(R.id.discountPerEdit);
        // Discount percent entry goes through DecimalInputFilter with the bounds "0" and "100".
        discountPerEdit.setFilters(new InputFilter[]{new DecimalInputFilter("0", "100")});
        EditText discountRupeesEdit = dialog.findViewById(R.id.discountRupeesEdit);
        EditText itemDescriptionEdit = dialog.findViewById(R.id.itemDescriptionEdit);
        EditText itemSerialNoEdit = dialog.findViewById(R.id.itemSerialEdit);
        EditText itemHsnEdit = dialog.findViewById(R.id.itemHsnEdit);
        EditText cessEdit = dialog.findViewById(R.id.cessEdit);
        // This local totalEdit is the item's total field in the dialog and hides the activity's
        // order total field. Everything in this method, including the save button, reads and
        // writes the dialog field, while recalculateTotals still updates the order total.
        EditText totalEdit = dialog.findViewById(R.id.itemTotalEdit);
        Button saveButton = dialog.findViewById(R.id.saveButton);
        Button removeButton = dialog.findViewById(R.id.cancelButton);
        ImageButton close_button = dialog.findViewById(R.id.closeButton);
        // Recomputes the line total when the quantity changes. With tax included, the rate first
        // goes through computeRatio with the GST rate. A percentage discount comes before a flat
        // one, and the flat amount is taken once off the line, not per unit. GST and cess are then
        // added on the discounted amount. Example: qty 2, rate 100, 10% off, GST 18: 200, 180,
        // plus 32.40, gives 212.40. A zero qty or rate leaves the total unchanged.
        qtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 0){
                    double qty = BillingHelpers.parseEditableDouble(editable);
                    Gst gst = gstList.get(gstSpinner.getSelectedItemPosition());
                    double igst = gst.getIgst();
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(saleRateEdit) > 0 ? saleRateEdit.getText().toString() : "0");
                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double per = Double.parseDouble(BillingHelpers.editTextLength(discountPerEdit) > 0 ?discountPerEdit.getText().toString() : "0");
                    double unit = Double.parseDouble(BillingHelpers.editTextLength(discountRupeesEdit) > 0 ? discountRupeesEdit.getText().toString() : "0");

                    if(qty > 0 && rate > 0){
                        double total = 0;
                        if(taxSwitch.isChecked()){
                            if(igst > 0){
                                rate = BillingHelpers.computeRatio(igst, 100, 1, rate);
                            }
                        }
                        total = qty * rate;
                        if(per > 0){
                            total = total - ((per/100) * total);
                        }else if(unit > 0){
                            total = total - unit;
                        }
                        // GST and cess are both taken on the discounted amount
                        double taxable = total;
                        if(igst > 0){
                            total += (igst/100) * taxable;
                        }
                        if(cess > 0){
                            total += (cess/100) * taxable;
                        }

                        // Locale.US keeps a dot as the decimal separator in the written total; the
                        // other watchers format with the default locale.
                        totalEdit.setText(String.format(java.util.Locale.US,"%.2f",total));
                    }

                }else{
                    // Clearing the quantity clears the line total, and the save button then stores
                    // 0 as the item's total.
                    totalEdit.setText("");
                }
            }
        });
        // The same line-total calculation as the quantity watcher, started by rate edits, with the
        // rate taken from the edited text.
        TextWatcher saleRateWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 0){
                    double rate = BillingHelpers.parseEditableDouble(editable);
                    Gst gst = gstList.get(gstSpinner.getSelectedItemPosition());
                    double igst = gst.getIgst();
                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double per = Double.parseDouble(BillingHelpers.editTextLength(discountPerEdit) > 0 ?discountPerEdit.getText().toString() : "0");
                    double unit = Double.parseDouble(BillingHelpers.editTextLength(discountRupeesEdit) > 0 ? discountRupeesEdit.getText().toString() : "0");

                    if(qty > 0 && rate > 0){
                        double total = 0;
                        if(taxSwitch.isChecked()){
                            if(igst > 0){
                                rate = BillingHelpers.computeRatio(igst, 100, 1, rate);
                            }
                        }
                        total = qty * rate;
                        if(per > 0) {
                            total = total - ((per / 100) * total);
                        }else if(unit > 0){
                            total = total - unit;
                        }
                        double taxable = total;
                        if(igst > 0){
                            total = total + ((igst / 100) * taxable);
                        }
                        if(cess > 0){
                            total = total +((cess/100) * taxable);
                        }
                        totalEdit.setText((String.format("%.2f",total)));
                    }

                }else{
                    totalEdit.setText("");
                }
            }
        };
        saleRateEdit.addTextChangedListener(saleRateWatcher);
        // Entering a percentage first clears the flat-rupee field, so only one discount type is
        // held at a time. That clearing runs the rupee watcher's empty branch, which recomputes
        // through the quantity watcher. Emptying the percentage re-sets the quantity text to its
        // own value, so the quantity watcher recalculates the total without any discount.
        TextWatcher discountPerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 0){
                    discountRupeesEdit.setText("");
                    // Percentage
                    double per = Double.parseDouble(editable.toString().trim());
                    Gst gst = gstList.get(gstSpinner.getSelectedItemPosition());
                    // The rupee field was emptied just before these reads, so unit is 0 here and
                    // only the percentage applies.
                    double igst = gst.getIgst();
                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(saleRateEdit) > 0 ? saleRateEdit.getText().toString() : "0");
                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double unit = Double.parseDouble(BillingHelpers.editTextLength(discountRupeesEdit) > 0 ? discountRupeesEdit.getText().toString() : "0");

                    if(qty > 0 && rate > 0){
                        double total = 0;
                        if(taxSwitch.isChecked()){
                            if(igst > 0){
                                rate = BillingHelpers.computeRatio(igst, 100, 1, rate);
                            }
                        }
                        total = qty * rate;
                        if(unit > 0){
                                total = rate - unit;
                        }
                        if(per > 0) {
                            total = total - ((per / 100) * total);
                        }
                        double taxable = total;
                        if(igst > 0){
                            total += (igst/100) * taxable;
                        }
                        if(cess > 0){
                            total += (cess/100) * taxable;
                        }
                        totalEdit.setText(String.format("%.2f",total));
                    }

                }else{
                    qtyEdit.setText(qtyEdit.getText().toString());
                }
            }
        };
        discountPerEdit.addTextChangedListener(discountPerWatcher);
        // Mirrors the percent watcher: entering a flat amount clears the percentage field.
        // Example: qty 2, rate 100, 15 off, GST 18: 200 minus 15 gives 185, and adding 33.30 GST
        // gives 218.30. Emptying the field re-sets the quantity text to recompute without the
        // discount.
        TextWatcher discountRupeesWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 0){
                    // Rupees
                    discountPerEdit.setText("");
                    double unit = Double.parseDouble(editable.toString().trim());
                    Gst gst = gstList.get(gstSpinner.getSelectedItemPosition());
                    double igst = gst.getIgst();
                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(saleRateEdit) > 0 ? saleRateEdit.getText().toString() : "0");
                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double per = Double.parseDouble(BillingHelpers.editTextLength(discountPerEdit) > 0 ?discountPerEdit.getText().toString() : "0");

                    if(qty > 0 && rate > 0){
                        double total = 0;
                        if(taxSwitch.isChecked()){
                            if(igst > 0){
                                rate = BillingHelpers.computeRatio(igst, 100, 1, rate);
                            }
                        }
                        total = qty * rate;
                        if(per > 0){
                            total = total - ((per/100) * total);
                        }else if(unit > 0){
                            total = total - unit;
                        }
                        double taxable = total;
                        if(igst > 0){
                            total += (igst/100) * taxable;
                        }
                        if(cess > 0){
                            total += (cess/100) * taxable;
                        }
                        totalEdit.setText(String.format("%.2f",total));
                    }

                }else{
                    qtyEdit.setText(qtyEdit.getText().toString());
                }
            }
        };
        discountRupeesEdit.addTextChangedListener(discountRupeesWatcher);
        // The cess percentage is applied to the same discounted amount as GST. Example: taxable
        // 180 with cess 1 adds 1.80. Emptying cess re-sets the quantity text so the total is
        // recomputed without it.
        TextWatcher cessWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 0){
                    double cess = BillingHelpers.parseEditableDouble(editable);
                    Gst gst = gstList.get(gstSpinner.getSelectedItemPosition());
                    double igst = gst.getIgst();
                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(saleRateEdit) > 0 ? saleRateEdit.getText().toString() : "0");
                    double per = Double.parseDouble(BillingHelpers.editTextLength(discountPerEdit) > 0 ?discountPerEdit.getText().toString() : "0");
                    double unit = Double.parseDouble(BillingHelpers.editTextLength(discountRupeesEdit) > 0 ? discountRupeesEdit.getText().toString() : "0");

                    if(qty > 0 && rate > 0){
                        double total = 0;
                        if(taxSwitch.isChecked()){
                            if(igst > 0){
                                rate = BillingHelpers.computeRatio(igst, 100, 1, rate);
                            }
                        }
                        total = qty * rate;
                        if(per > 0){
                            total = total - ((per/100) * total);
                        }else if(unit > 0){
                            total = total - unit;
                        }
                        double taxable = total;
                        if(igst > 0){
                            total += (igst/100) * taxable;
                        }
                        if(cess > 0){
                            total += (cess/100) * taxable;
                        }
                        totalEdit.setText(String.format("%.2f",total));
                    }

                }else{
                    qtyEdit.setText(qtyEdit.getText().toString());
                }
            }
        };
        cessEdit.addTextChangedListener(cessWatcher);
        // Before any product is picked, the unit spinner offers the full unit list, starting with
        // the "None" entry.
        units.clear();
        units.addAll(unitList);
        UnitAdapter unitAdapter = new UnitAdapter(this,units);
        unitSpinner.setAdapter(unitAdapter);
        GstSpinnerAdapter gstAdapter = new GstSpinnerAdapter(this,gstList);
        gstSpinner.setAdapter(gstAdapter);
        // Recalculates when the GST rate changes. A positive rate uses the full formula. A zero
        // rate skips the tax conversion and applies only the discount and cess: qty 3, rate 50, 10
        // off, cess 2 gives 150, 140, then 142.80. With zero qty or rate the total is left alone.
        gstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Spinner spinner = (Spinner) adapterView;
                if(spinner.getId() == R.id.gstSpinner)
                {
                    // GST Spinner selected
                    double igst = gstList.get(i).getIgst();
                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(saleRateEdit) > 0 ? saleRateEdit.getText().toString() : "0");
                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double per = Double.parseDouble(BillingHelpers.editTextLength(discountPerEdit) > 0 ?discountPerEdit.getText().toString() : "0");
                    double unit = Double.parseDouble(BillingHelpers.editTextLength(discountRupeesEdit) > 0 ? discountRupeesEdit.getText().toString() : "0");

                    if(qty > 0 && rate > 0 && igst > 0)
                    {
                        double total = 0;
                        if(taxSwitch.isChecked()){
                            if(igst > 0){
                                rate = BillingHelpers.computeRatio(igst, 100, 1, rate);
                            }
                        }

                        total = qty * rate;
                        if(per > 0){
                            total = total - ((per/100) * total);
                        }else if(unit > 0){
                            total = total - unit;
                        }
                        double taxable = total;
                        if(igst > 0){
                            total = total + ((igst)/100) * taxable;
                        }
                        if(cess > 0){
                            total = total + ((cess)/100) * taxable;
                        }
                        totalEdit.setText((String.format("%.2f",total)));
                    }else if(qty > 0 && rate > 0){
                        double total = qty * rate;
                        if(per > 0){
                            total = total - ((per/100) * total);
                        }else if(unit > 0){
                            total = total - unit;
                        }
                        if(cess > 0){
                            total = total + ((cess)/100) * total;
                        }
                        totalEdit.setText((String.format("%.2f",total)));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // For an edited row, this finds the GST position whose id equals the item's gst_id, with
        // later matches winning. A new row keeps position 0.
        int spinnerSelection = 0;
        for(int i=0;i<gstList.size();i++)
        {
            if(product_id_found)
            {
                if (gstList.get(i).getGst_id() == item.getGst_id()) {
                    spinnerSelection = i;
                }
            }
        }
        // "Select Product" is placed at position 0, so spinner position p stands for productList
        // index p - 1. That is why the selection below adds 1 and the listener subtracts 1.
        List<String> products = new ArrayList<>();
        products.add("Select Product");
        int selPosition = 0;
        for(int i=0;i<productList.size();i++)
        {
            if(product_id_found){
                if(productList.get(i).getProduct_id() == item.getProduct_id()){
                    selPosition = i;
                }
            }
            products.add(productList.get(i).getProduct_name());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, products);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productSearchSpinner.setAdapter(adapter);
        // Fills the dialog from the stored item. The watchers are already attached, so each
        // setText here recalculates the total, and the last line puts back the stored total. A
        // discount field is filled only when exactly one of the two stored discounts is positive.
        if(product_id_found)
        {
            productSearchSpinner.setSelection((selPosition+1));
            selUnitId[0] = selPosition + 1;
            gstSpinner.setSelection(spinnerSelection);
            qtyEdit.setText((String.format("%.2f",item.getQty())));
            saleRateEdit.setText((String.format("%.2f",item.getSale_rate())));
            baseRateEdit.setText((String.format("%.2f",item.getBase_price())));
            taxSwitch.setChecked(item.isIncluding_gst());
            if(item.getDiscount_per() > 0 && item.getDiscount_per_unit() <= 0){
                discountPerEdit.setText((String.format("%.2f",item.getDiscount_per())));
            }else if(item.getDiscount_per() <= 0 && item.getDiscount_per_unit() > 0){
                discountRupeesEdit.setText((String.format("%.2f",item.getDiscount_per_unit())));
            }
            itemDescriptionEdit.setText((item.getItem_description()));
            itemSerialNoEdit.setText((item.getItem_serial_no()));
            itemHsnEdit.setText((item.getHsn()));
            cessEdit.setText((String.format("%.2f",item.getCess())));
            totalEdit.setText((String.format("%.2f",item.getTotal_amount())));
        }

        // Position 0 is the prompt and leaves no product chosen. Re-selecting the product the
        // edited row already has restores its stored values and returns, so opening an existing
        // row does not overwrite them with the product's defaults.
        AdapterView.OnItemSelectedListener productSelectListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Spinner spinner = (Spinner) adapterView;
                if(spinner.getId() == R.id.productSpinner) {
                    // Product Spinner selected
                    if(i > 0)
                    {
                        if(product_id_found)
                        {
                            if(productList.get(i-1).getProduct_id() == item.getProduct_id())
                            {
                                // It means previous state of dialog needed
                                selUnitId[0] = i-1;
                                // A product with a primary unit gets that unit first, followed by
                                // the related units from getUnitsForPrimary. A product without one
                                // gets the full unit list. The spinner is then moved to the unit
                                // whose id matches the item's stored measurement id, or to
                                // position 0.
                                if(productList.get(selUnitId[0]).getMeasurement_id() > 0)
                                {
                                    units.clear();
                                    for(Units unit : unitList)
                                    {
                                        if(unit.getUnit_id() == productList.get(selUnitId[0]).getMeasurement_id()){
                                            units.add(unit);
                                        }
                                    }
                                    List<Units> selected_units = getDatabase(AddPurchaseOrderActivity.this).getUnitsForPrimary(productList.get(selUnitId[0]).getMeasurement_id());
                                    if(selected_units.size() > 0){
                                        units.addAll(selected_units);
                                    }
                                    unitAdapter.notifyDataSetChanged();
                                }else{
                                    units.clear();
                                    units.addAll(unitList);
                                    unitAdapter.notifyDataSetChanged();
                                }
                                int unitSpinnerSel = 0;
                                for(int j=0;j<units.size();j++)
                                {
                                    if(product_id_found)
                                    {
                                        if(units.get(j).getUnit_id() == item.getMeasurement_id())
                                        {
                                            unitSpinnerSel = j;
                                        }
                                    }
                                }
                                unitSpinner.setSelection(unitSpinnerSel);
                                qtyEdit.setText(String.valueOf(item.getQty()));
                                saleRateEdit.setText(String.format("%.2f",item.getSale_rate()));
                                baseRateEdit.setText(String.format("%.2f",item.getBase_price()));
                                if(item.getDiscount_per() > 0 && item.getDiscount_per_unit() <= 0){
                                    discountPerEdit.setText(String.valueOf(item.getDiscount_per()));
                                }else if(item.getDiscount_per() <= 0 && item.getDiscount_per_unit() > 0){
                                    discountRupeesEdit.setText(String.valueOf(item.getDiscount_per_unit()));
                                }
                                itemDescriptionEdit.setText(item.getItem_description());
                                itemSerialNoEdit.setText(item.getItem_serial_no());
                                itemHsnEdit.setText(item.getHsn());
                                cessEdit.setText(String.valueOf(item.getCess()));
                                totalEdit.setText(String.valueOf(item.getTotal_amount()));
                                return;
                            }
                        }
                        // A different product is chosen, so the dialog resets to the product's
                        // defaults. selUnitId now holds the productList index that the save button
                        // reads.
                        selUnitId[0] = i-1;
                        // a product is selected
                        Product product = productList.get(selUnitId[0]);
                        // As in the restore path, the unit choices are narrowed to the product's
                        // primary unit and its related units, or reset to the full list.
                        if(product.getMeasurement_id() > 0)
                        {
                            units.clear();
                            for(Units unit : unitList)
                            {
                                if(unit.getUnit_id() == product.getMeasurement_id()){
                                    units.add(unit);
                                }
                            }
                            List<Units> other_units = getDatabase(AddPurchaseOrderActivity.this).getUnitsForPrimary(product.getMeasurement_id());
                            if(other_units.size() > 0){
                                units.addAll(other_units);
                            }
                            unitAdapter.notifyDataSetChanged();
                        }else{
                            units.clear();
                            units.addAll(unitList);
                            unitAdapter.notifyDataSetChanged();
                        }
                        // The GST spinner moves to the product's GST id. With no positive id, or
                        // no match in gstList, it falls back to position 0.
                        if(product.getGst_id() > 0)
                        {
                            int gst_spinner_sel = 0;
                            for(int x=0;x<gstList.size();x++)
                            {
                                // Find product gst's position in list
                                // compare with gst id of gst list and product
                                if(gstList.get(x).getGst_id() == product.getGst_id())
                                {
                                    gst_spinner_sel = x;
                                }
                            }
                            gstSpinner.setSelection(gst_spinner_sel);
                        }else{
                            gstSpinner.setSelection(0);
                        }
                        // Resets to qty 1 with no discounts and uses the purchase price as both
                        // the rate and the base price; a price of 250 shows "250.00". Setting the
                        // rate after the quantity fires the rate watcher, which replaces the plain
                        // price total with the computed one. A price of 0 leaves the total at
                        // "0.00".
                        qtyEdit.setText("1");
                        discountPerEdit.setText("");
                        discountRupeesEdit.setText("");
                        itemDescriptionEdit.setText("");
                        itemSerialNoEdit.setText("");
                        totalEdit.setText((String.format("%.2f",product.getPurchase_price()*1)));
                        saleRateEdit.setText((String.format("%.2f",product.getPurchase_price())));
                        baseRateEdit.setText((String.format("%.2f",product.getPurchase_price())));
                        itemHsnEdit.setText(product.getHsn_code() != null ? product.getHsn_code() : "");
                        // A sale_tax_excluding value of 0 marks the price as tax-inclusive, so the
                        // switch is turned on; any other value turns it off.
                        if(product.getSale_tax_excluding() == 0){
                            // Tax Included
                            taxSwitch.setChecked(true);
                        }else{
                            // Tax Excluding
                            taxSwitch.setChecked(false);
                        }
                    }else{
                        // Going back to the prompt clears the chosen product, so the save button
                        // does nothing, and the full unit list is restored.
                        selUnitId[0] = -1;
                        units.clear();
                        units.addAll(unitList);
                        unitAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        productSearchSpinner.setOnItemSelectedListener(productSelectListener);
        // Toggling the tax switch recomputes with the same two paths as the GST spinner: the full
        // formula for a positive GST rate, and discount plus cess only for a zero rate.
        CompoundButton.OnCheckedChangeListener taxSwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Gst gst = gstList.get(gstSpinner.getSelectedItemPosition());
                double igst = gst.getIgst();
                double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                double rate = Double.parseDouble(BillingHelpers.editTextLength(saleRateEdit) > 0 ? saleRateEdit.getText().toString() : "0");
                double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                double per = Double.parseDouble(BillingHelpers.editTextLength(discountPerEdit) > 0 ?discountPerEdit.getText().toString() : "0");
                double unit = Double.parseDouble(BillingHelpers.editTextLength(discountRupeesEdit) > 0 ? discountRupeesEdit.getText().toString() : "0");

                if(qty > 0 && rate > 0 && igst > 0)
                {
                    double total = 0;
                    if(taxSwitch.isChecked()){
                        if(igst > 0){
                            rate = BillingHelpers.computeRatio(igst, 100, 1, rate);
                        }
                    }
                    total = qty * rate;

                    if(per > 0){
                        total = total - ((per/100) * total);
                    }else if(unit > 0){
                        total = total - unit;
                    }
                    double taxable = total;
                    if(igst > 0){
                        total = total + ((igst)/100) * taxable;
                    }
                    if(cess > 0){
                        total = total + ((cess)/100) * taxable;
                    }
                    totalEdit.setText((String.format("%.2f",total)));
                }else if(qty > 0 && rate > 0){
                    double total = qty * rate;
                    if(per > 0){
                        total = total - ((per/100) * total);
                    }else if(unit > 0){
                        total = total - unit;
                    }
                    if(cess > 0){
                        total = total + ((cess)/100) * total;
                    }
                    totalEdit.setText((String.format("%.2f",total)));
                }
            }
        };
        taxSwitch.setOnCheckedChangeListener(taxSwitchListener);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs a chosen product index. The item being edited is already in items,
                // so only its fields change here.
                if(selUnitId[0] >= 0)
                {
                    // Valid Product
                    Product product = productList.get(selUnitId[0]);
                    item.setProduct_name(product.getProduct_name());
                    item.setProduct_id(product.getProduct_id());
                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double rate = Double.parseDouble(BillingHelpers.editTextLength(saleRateEdit) > 0 ? saleRateEdit.getText().toString() : "0");
                    item.setQty(qty);
                    item.setItem_description(BillingHelpers.editTextLength(itemDescriptionEdit) > 0 ? itemDescriptionEdit.getText().toString() : "");
                    item.setItem_serial_no(BillingHelpers.editTextLength(itemSerialNoEdit) > 0 ? itemSerialNoEdit.getText().toString() : "");
                    item.setHsn(BillingHelpers.editTextLength(itemHsnEdit) > 0 ? itemHsnEdit.getText().toString() : "");
                    item.setMeasurement_id(units.get(unitSpinner.getSelectedItemPosition()).getUnit_id());
                    item.setMeasurement(units.get(unitSpinner.getSelectedItemPosition()).getUnit_short_name() != null ? units.get(unitSpinner.getSelectedItemPosition()).getUnit_short_name() : "None");
                    Gst gst = gstList.get(gstSpinner.getSelectedItemPosition());
                    double igst = gst.getIgst();
                    item.setGst_id(gstList.get(gstSpinner.getSelectedItemPosition()).getGst_id());
                    item.setGst_per(igst);
                    // With tax included, the entered rate is converted through computeRatio and
                    // kept as the base price. sale_rate keeps the rate as typed, so the two differ
                    // only when the switch is on.
                    if(taxSwitch.isChecked()){
                        rate = BillingHelpers.computeRatio(igst, 100, 1, rate);
                    }
                    item.setSale_rate(Double.parseDouble(BillingHelpers.editTextLength(saleRateEdit) > 0 ? saleRateEdit.getText().toString() : "0"));
                    item.setBase_price(rate);
                    item.setIncluding_gst(taxSwitch.isChecked());
                    double cess = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double per = Double.parseDouble(BillingHelpers.editTextLength(discountPerEdit) > 0 ?discountPerEdit.getText().toString() : "0");
                    double unit = Double.parseDouble(BillingHelpers.editTextLength(discountRupeesEdit) > 0 ? discountRupeesEdit.getText().toString() : "0");
                    item.setCess(cess);
                    item.setDiscount_per(per);
                    item.setDiscount_per_unit(unit);
                    item.setDiscount_per(per);
                    // Example: qty 2, base 100, 10% discount gives 200 minus 20, so taxable is
                    // 180, GST at 18 is 32.40, and with cess 0 the cess amount is 0. Both discount
                    // inputs are stored as entered even though only one reduces the total.
                    double total = qty * rate;
                    // A percentage discount takes precedence over a flat one
                    double discount = unit > 0 ? unit : 0;
                    if(per > 0){
                        discount = (per/100) * total;
                    }
                    total = total - discount;
                    // The taxable amount is after discount. GST and cess amounts are percentages
                    // of it, or zero when their rates are not above zero.
                    item.setTaxable_amount(total);
                    item.setDiscount_amount(discount);
                    if(igst > 0){
                        item.setGst_amount((igst/100) * total);
                    }else{
                        item.setGst_amount(0);
                    }
                    if(cess > 0){
                        item.setCess_amount((cess/100) * total);
                    }else{
                        item.setCess_amount(0);
                    }
                    // The line total is taken from the dialog's total field, not recomputed here.
                    // The watchers must have produced it, and an empty field stores 0.
                    item.setTotal_amount(Double.parseDouble(BillingHelpers.editTextLength( totalEdit ) > 0 ? totalEdit.getText().toString() : "0" ));
                    // The order totals are recomputed and the placeholder row is put back at the
                    // end before the list is redrawn.
                    refreshAfterItemChange(AddPurchaseOrderActivity.this);
                    // need to show add item
                    if(items.size() > 0){
                        addItemButton.setVisibility(View.GONE);
                        scanButton.setVisibility(View.GONE);
                    }
                    else{
                        addItemButton.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                    }
                    itemAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a row that never had a product (id 0) is removed, such as the blank row the
                // add button created. A row with a product is left unchanged, and the dialog just
                // closes.
                if(item.getProduct_id() == 0)
                {
                    try {
                        items.remove(item);
                        refreshAfterItemChange(AddPurchaseOrderActivity.this);
                        // need to show add item
                        if(items.size() > 0){
                            addItemButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        }
                        else{
                            addItemButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        itemAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has the same effect as the remove button: a blank row is dropped and the order
                // totals are recomputed.
                if(item.getProduct_id() == 0){
                    try {
                        items.remove(item);
                        refreshAfterItemChange(AddPurchaseOrderActivity.this);
                        // need to show add item
                        if(items.size() > 0){
                            addItemButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        }
                        else{
                            addItemButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        itemAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        // Back presses and outside touches cannot close the dialog, so it only leaves through the
        // save, remove or close buttons, and blank rows are cleaned up.
        dialog.setCancelable(false);
        dialog.show();
    }
    private void saveNewOrder(){
        ArrayList<SaleProductDetails> saleProductDetailsList = new ArrayList<>();
        double total_taxable_amount = 0,total_sgst = 0,total_cgst = 0,total_igst = 0,total_discount = 0,grand_total = 0;
        // Only rows with a positive product id are saved, which skips the -100 placeholder and any
        // blank rows. Each row's GST amount goes in whole as IGST and in halves as SGST and CGST:
        // a GST of 32.40 stores IGST 32.40 with SGST and CGST at 16.20 each.
        for(SalesBillItem item : items){
            if(item.getProduct_id() > 0){
                total_taxable_amount += item.getTaxable_amount();
                total_sgst += (item.getGst_amount() > 0 ? (item.getGst_amount() / 2) : 0);
                total_cgst += (item.getGst_amount() > 0 ? (item.getGst_amount() / 2) : 0);
                total_igst += item.getGst_amount();
                total_discount += item.getDiscount_amount();
                grand_total += item.getTotal_amount();
                SaleProductDetails saleProductDetail = new SaleProductDetails();
                saleProductDetail.setProduct_id(item.getProduct_id());
                saleProductDetail.setProduct_description(item.getItem_description() != null ? item.getItem_description().toString() : "");
                saleProductDetail.setProduct_serial_no(item.getItem_serial_no() != null ? item.getItem_serial_no().toString() : "");
                saleProductDetail.setHsn_code(item.getHsn() != null ? item.getHsn().toString() : "");
                saleProductDetail.setMeasurement_id(item.getMeasurement_id());
                saleProductDetail.setSale_rate(item.getSale_rate());
                saleProductDetail.setMeasurement(item.getMeasurement());
                saleProductDetail.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                saleProductDetail.setQty(item.getQty());
                saleProductDetail.setGst_id(item.getGst_id());
                saleProductDetail.setIgst_per(item.getGst_per()); // IGST
                saleProductDetail.setIgst(item.getGst_amount());
                saleProductDetail.setSgst_per(item.getGst_per() / 2);
                saleProductDetail.setSgst(item.getGst_amount() / 2);
                saleProductDetail.setCgst_per(item.getGst_per() / 2);
                saleProductDetail.setCgst(item.getGst_amount() / 2);
                saleProductDetail.setDiscount_per(item.getDiscount_per());
                saleProductDetail.setDiscount_per_unit(item.getDiscount_per_unit());
                saleProductDetail.setDiscount_amount(item.getDiscount_amount());
                saleProductDetail.setCess_per(item.getCess());
                saleProductDetail.setCess_amount(item.getCess_amount());
                saleProductDetail.setTotal_amount(item.getTotal_amount());
                saleProductDetail.setTaxable_amount(item.getTaxable_amount());
                saleProductDetail.setGst_per(item.getGst_per()); // TOTAL
                saleProductDetail.setGst_amount(item.getGst_amount());
                saleProductDetailsList.add(saleProductDetail);
            }
        }
        // Order totals are the sums over the saved rows, and round-off is fixed at 0. The number,
        // dates, supplier, notes and state come straight from the form fields.
        SaleBill order = new SaleBill();
        order.setInvoice_no(Integer.parseInt(invoiceNoEdit.getText().toString()));
        order.setInvoice_date(orderDateEdit.getText().toString());
        order.setDue_date(dueDateEdit.getText().toString());
        order.setParty_id(partyId);
        order.setParty_name(partyEdit.getText().toString());
        order.setInvoice_notes(BillingHelpers.editTextLength(notesEdit) > 0 ? notesEdit.getText().toString() : "");
        order.setTaxable_amount(total_taxable_amount);
        order.setSgst_tax_amount(total_sgst);
        order.setCgst_tax_amount(total_cgst);
        order.setIgst_tax_amount(total_igst);
        order.setDiscount_amount(total_discount);
        order.setRound_off(0);
        order.setTotal_amount(grand_total);
        double advanceAmount = BillingHelpers.editTextLength(advanceEdit) > 0 ? BillingHelpers.parseTextDouble(advanceEdit) : 0;
        // A paid amount is only set when the advance is above 0; otherwise the SaleBill keeps
        // whatever default it has.
        if(advanceAmount > 0){
            order.setPaid_amount(advanceAmount);
        }
        order.setState(stateEdit.getText().toString());
        // The payment mode is the id of the account at the spinner's current position, so
        // cashBankList order must match the spinner adapter.
        order.setPayment_mode(cashBankList.get(cashBankSpinner.getSelectedItemPosition()).getCash_bank_id());
        order.setPayment_ref_no(BillingHelpers.editTextLength(paymentRefEdit) > 0 ? paymentRefEdit.getText().toString() : "");
        // On success the order list screen is started with FLAG_ACTIVITY_CLEAR_TOP. If that screen
        // is already in the task, this activity is cleared from above it. This method does not
        // call finish itself.
        if(database.savePurchaseOrder(order,saleProductDetailsList)){
            Intent resultIntent = new Intent(this, ViewPurchaseOrderList.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(resultIntent);
        }else{
            Toast.makeText(this,"Something Went Wrong!",Toast.LENGTH_SHORT).show();
        }
    }
    private void recalculateTotals()
    {
        // Whenever the list has rows, any -100 placeholders are removed and a single new one is
        // put at the end. After this step a non-empty list always ends with exactly one
        // placeholder.
        if(items.size() > 0)
        {
            for(int i=0;i<items.size();i++)
            {
                if(items.get(i).getProduct_id() == -100)
                {
                    try {
                        items.remove(items.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            SalesBillItem blank_item = new SalesBillItem();
            blank_item.setProduct_id(-100);
            items.add(blank_item);
        }
        // Only positive totals are summed, so placeholder and blank rows add nothing: rows of
        // 212.40 and 100 give 312.40.
        double total_amount = 0;
        for(SalesBillItem item : items)
        {
            if(item.getTotal_amount() > 0)
            {
                total_amount = total_amount + item.getTotal_amount();
            }
        }
        totalEdit.setText(AppUtils.formatAmountFlexible(total_amount));
        if(total_amount > 0)
        {
            // Setting the advance text to its own value runs the advance watcher, and the balance
            // is then written directly as total minus advance. For example, 312.40 with an advance
            // of 12.40 gives 300. Here the balance can go negative, since nothing compares the two
            // values. An empty advance becomes "0".
            if(BillingHelpers.editTextLength(advanceEdit) > 0)
            {
                advanceEdit.setText(advanceEdit.getText().toString());
                balanceText.setText(AppUtils.formatAmountFlexible(total_amount - Double.parseDouble(advanceEdit.getText().toString())));
            }else{
                advanceEdit.setText("0");
                balanceText.setText(AppUtils.formatAmountFlexible(total_amount));
            }
        }else{
            advanceEdit.setText("0");
            balanceText.setText(AppUtils.formatAmountFlexible(total_amount));
        }
    }
    private void updateExistingOrder(){
        ArrayList<SaleProductDetails> saleProductDetailsList = new ArrayList<>();
        double total_taxable_amount = 0,total_sgst = 0,total_cgst = 0,total_igst = 0,total_discount = 0,grand_total = 0;
        // Builds the details the same way as saveNewOrder, but also carries each row's
        // sale_detail_id so rows loaded from the stored order keep their ids.
        for(SalesBillItem item : items){
            if(item.getProduct_id() > 0){
                total_taxable_amount += item.getTaxable_amount();
                total_sgst += (item.getGst_amount() > 0 ? (item.getGst_amount() / 2) : 0);
                total_cgst += (item.getGst_amount() > 0 ? (item.getGst_amount() / 2) : 0);
                total_igst += item.getGst_amount();
                total_discount += item.getDiscount_amount();
                grand_total += item.getTotal_amount();
                SaleProductDetails saleProductDetail = new SaleProductDetails();
                saleProductDetail.setSale_detail_id(item.getSale_detail_id());
                saleProductDetail.setProduct_id(item.getProduct_id());
                saleProductDetail.setProduct_description(item.getItem_description() != null ? item.getItem_description().toString() : "");
                saleProductDetail.setProduct_serial_no(item.getItem_serial_no() != null ? item.getItem_serial_no().toString() : "");
                saleProductDetail.setHsn_code(item.getHsn() != null ? item.getHsn().toString() : "");
                saleProductDetail.setMeasurement_id(item.getMeasurement_id());
                saleProductDetail.setSale_rate(item.getSale_rate());
                saleProductDetail.setMeasurement(item.getMeasurement());
                saleProductDetail.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                saleProductDetail.setQty(item.getQty());
                saleProductDetail.setGst_id(item.getGst_id());
                saleProductDetail.setIgst_per(item.getGst_per()); // IGST
                saleProductDetail.setIgst(item.getGst_amount());
                saleProductDetail.setSgst_per(item.getGst_per() / 2);
                saleProductDetail.setSgst(item.getGst_amount() / 2);
                saleProductDetail.setCgst_per(item.getGst_per() / 2);
                saleProductDetail.setCgst(item.getGst_amount() / 2);
                saleProductDetail.setDiscount_per(item.getDiscount_per());
                saleProductDetail.setDiscount_per_unit(item.getDiscount_per_unit());
                saleProductDetail.setDiscount_amount(item.getDiscount_amount());
                saleProductDetail.setCess_per(item.getCess());
                saleProductDetail.setCess_amount(item.getCess_amount());
                saleProductDetail.setTotal_amount(item.getTotal_amount());
                saleProductDetail.setTaxable_amount(item.getTaxable_amount());
                saleProductDetail.setGst_per(item.getGst_per()); // TOTAL
                saleProductDetail.setGst_amount(item.getGst_amount());
                saleProductDetailsList.add(saleProductDetail);
            }
        }
        // The record is identified by editOrderId. The previous invoice number is sent alongside
        // the number now in the field, and removedItems goes with the details to
        // updatePurchaseOrder.
        SaleBill order = new SaleBill();
        order.setSale_id(editOrderId);
        order.setOld_invoice_no(oldInvoiceNo);
        order.setInvoice_no(Integer.parseInt(invoiceNoEdit.getText().toString()));
        order.setInvoice_date(orderDateEdit.getText().toString());
        order.setDue_date(dueDateEdit.getText().toString());
        order.setParty_id(partyId);
        order.setParty_name(partyEdit.getText().toString());
        order.setInvoice_notes(BillingHelpers.editTextLength(notesEdit) > 0 ? notesEdit.getText().toString() : "");
        order.setTaxable_amount(total_taxable_amount);
        order.setSgst_tax_amount(total_sgst);
        order.setCgst_tax_amount(total_cgst);
        order.setIgst_tax_amount(total_igst);
        order.setDiscount_amount(total_discount);
        order.setRound_off(0);
        order.setTotal_amount(grand_total);
        double advanceAmount = BillingHelpers.editTextLength(advanceEdit) > 0 ? BillingHelpers.parseTextDouble(advanceEdit) : 0;
        if(advanceAmount > 0){
            order.setPaid_amount(advanceAmount);
        }
        order.setState(stateEdit.getText().toString());
        order.setPayment_mode(cashBankList.get(cashBankSpinner.getSelectedItemPosition()).getCash_bank_id());
        order.setPayment_ref_no(BillingHelpers.editTextLength(paymentRefEdit) > 0 ? paymentRefEdit.getText().toString() : "");
        if(database.updatePurchaseOrder(order,saleProductDetailsList,removedItems)){
            Intent resultIntent = new Intent(this, ViewPurchaseOrderList.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(resultIntent);
        }else{
            Toast.makeText(this,"Something Went Wrong!",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * A static forwarder the save button calls in edit mode.
     */
    public static void updateOrderFor(AddPurchaseOrderActivity activity){
        activity.updateExistingOrder();
    }
    /**
     * A static forwarder the save button calls for new and duplicate orders.
     */
    public static void saveNewOrderFor(AddPurchaseOrderActivity activity){
        activity.saveNewOrder();
    }
    private void fillDefaultDates(){
        // The date is written as dd-MM-yyyy because both date pickers split on "-" in that order.
        // The order number comes from getNextPurchaseOrderNo, and the due date starts equal to the
        // order date.
        Calendar c = Calendar.getInstance();
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.getDefault());
        java.util.Date currentDate = c.getTime();
        String formattedDate = sdf.format(currentDate);
        invoiceNoEdit.setText((database.getNextPurchaseOrderNo())+"");
        orderDateEdit.setText(formattedDate);
        dueDateEdit.setText(formattedDate);
    }
    // ─────────────────────────────────────────────────────────────────
    // İzin sonucu — kamera izni verildikten sonra tarayıcı açılır
    // ─────────────────────────────────────────────────────────────────
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only CAMERA was requested. A grant starts the
        // scanner remembered in pendingScanClass, and a denial only shows a toast.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Kamera iznı verildi Scan activity
                if (pendingScanClass != null) {
                    startActivityForResult(new Intent(this, pendingScanClass), REQUEST_SCAN);
                }
            } else {
                Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanner rows arrive as a serialized list under "scan_barcode". A missing or empty list
        // changes nothing.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            List<SalesBillItem> barcodeItems = new ArrayList<>();
            barcodeItems = (ArrayList<SalesBillItem>) data.getSerializableExtra("scan_barcode");
            if(barcodeItems != null && !barcodeItems.isEmpty()){
                // New rows are appended after the current placeholder, and recalculateTotals then
                // moves the placeholder back to the end and updates the order total.
                items.addAll(barcodeItems);
                recalculateTotals();
                if(items.size() > 0){
                    addItemButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                }
                else{
                    addItemButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }
                itemAdapter.notifyDataSetChanged();
            }
        }
    }
}
