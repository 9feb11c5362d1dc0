/*
 * Runs a screen for creating, duplicating, editing and deleting a sale order. The order holds a
 * party, an order number, order and due dates, a list of product lines and a payment received
 * against the total. onCreate picks the mode from intent extras, loads the lookup lists from
 * BillingDatabaseHelper, and then fills the form with defaults or a stored order. Product lines
 * live in billItems, which the RecyclerView adapter, the item dialog, the scanner result and both
 * save methods all share; each change to that list is followed by recalculateTotals, which
 * rebuilds the total, received and balance fields. Saving runs validateOrder, turns each line with
 * a positive product id into a SaleProductDetails row plus order-level tax sums, and passes them
 * to the database before opening the order list.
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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
 * Acts as its own item-selected listener, which onCreate registers on the state field. Most fields
 * are assigned in onCreate before any listener can fire, so the listener code can rely on the
 * lists and views being non-null.
 */
public class AddSaleOrderActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {


    LinearLayoutManager layoutManager;
    SalesBillAdapter itemAdapter;
    /**
     * Line items shown by the RecyclerView; the adapter is built on this same list, so code adds
     * and removes entries here and then calls notifyDataSetChanged. When the list is not empty,
     * recalculateTotals keeps one placeholder entry with product id -100 at its end.
     */
    List<SalesBillItem> billItems;
    /**
     * Lines that already had a stored sale detail id when the user removed them.
     * updateExistingOrder passes them to updateSaleOrder; lines that were never stored are dropped
     * from billItems without being queued here.
     */
    List<SalesBillItem> deletedItems;
    EditText invoiceNoInput,paymentRefInput,notesInput;
    FinancialYear financialYear;
    /**
     * True only when the intent carries SALE_ORDER_EDIT_ID; together with a positive saleOrderId
     * it routes the save button to updateExistingOrder instead of saveNewOrder.
     */
    boolean isEditMode=false;
    /**
     * Set by populateForEdit from the loaded order; while false, pressing EDIT only shows the
     * not-editable dialog instead of switching the buttons to SAVE and CANCEL.
     */
    boolean isUnsaved =false;
    RelativeLayout formLayout;
    Button addItemsButton, scanButton,editButton,deleteButton;
    LinearLayout bankDetailsLayout;
    CheckBox fullPaymentCheckBox;
    private AutoCompleteTextView partyInput;
    private BillingDatabaseHelper database;
    EditText totalAmountInput, receivedAmountInput;
    /**
     * Party id of the last dropdown pick; -1 is the blank NONE entry that loadParties puts first,
     * and choosing it opens the add-party screen.
     */
    int selectedPartyId;
    Spinner paymentModeSpinner;
    TextView balanceView,orderDateView,dueDateView;
    AutoCompleteTextView stateInput;
    PartyAutoCompleteAdapter partyAdapter;
    String[] stateNames;
    /**
     * Stored id of the order being edited, and the id the delete confirmation removes; stays 0 for
     * new and duplicated orders.
     */
    int saleOrderId=0;
    /**
     * Party id written into the saved order; -100 means the text typed in the party field matches
     * no loaded party name.
     */
    int partyId = -100;
    /**
     * Order number as loaded by populateForEdit, sent as the old invoice number on update so the
     * stored row can be matched even if the user changed the number field.
     */
    int invoiceNo = 0;
    /**
     * Id of the order whose contents are copied into a new order; 0 when the screen is not
     * duplicating.
     */
    int duplicateOrderId=0;

    /**
     * The lookup lists are filled by loadLookupData. Spinner positions are used directly as
     * indexes into them, for example gstSpinner position into gstRates and paymentModeSpinner
     * position into cashBankAccounts, so each adapter must list the entries in the same order.
     */
    List<CashBankModel> cashBankAccounts;
    ArrayList<Party> parties;
    List<Product> products;
    List<Units> units;
    List<Gst> gstRates;

    RecyclerView itemsRecyclerView;

    /**
     * Handles taps on views inside a bill row, choosing the action by the tapped view's id: open
     * the item dialog, remove the line, add a blank line, or start the scanner.
     */
    BillItemActionListener itemActionListener = new BillItemActionListener() {
        @Override
        public void onBillItemAction(int position, SalesBillItem item, View view) {

            if (view.getId() == R.id.barcode_icon) {
                showItemDialog(item);
            } else if (view.getId() == R.id.d_icon) {
                // A line with a stored detail id is queued in deletedItems so an update can remove
                // its stored row; a line without one only needs removing from the list.
                if(item.getSale_detail_id()>0){
                    deletedItems.add(item);
                    billItems.remove(item);
                }else{
                    billItems.remove(item);
                }
                recalculateTotals();
                // After recalculateTotals the list size decides whether the top-level add and scan
                // buttons are shown; they appear only when no line remains.
                if (billItems.size()>0){
                    addItemsButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                }else{
                    addItemsButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }
                itemAdapter.notifyDataSetChanged();

            } else if (view.getId() == R.id.add_new_row_btn) {
                // Create new empty SalesItem
                SalesBillItem newItem = new SalesBillItem();

                // The blank item joins billItems before the dialog opens, so the list already
                // contains it; the dialog's cancel and delete buttons remove it again while its
                // product id is still 0.
                billItems.add(newItem);

                // Open dialog immediately for user to fill the new item
                showItemDialog(newItem);

            }else if(view.getId() == R.id.scan_qr_btn){
                openScannerActivity(HalfScannerActivity.class);
            }
        }
    };
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult compare against to tell
     * the scanner result and the camera permission answer apart.
     */
    private static final int SCAN_REQUEST_CODE = 9631;
    private static final int CAMERA_PERMISSION_REQUEST = 1369;

    /**
     * Scanner activity class requested while camera permission was missing;
     * onRequestPermissionsResult starts it once the permission is granted.
     */
    private Class<?> pendingScanTarget;

    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * activity result API requires. When AddPartyActivity returns RESULT_PARTY_SAVED, the party
     * list is reloaded and the party whose id came back in the ID extra is put into the party
     * field; a missing extra gives 0, which selects nothing.
     */
    ActivityResultLauncher<Intent> partyResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == AddPartyActivity.RESULT_PARTY_SAVED) {
                        Intent data = result.getData();
                        int id = 0;
                        if (data != null) id = data.getIntExtra("ID", 0);

                        loadParties(id);
                    }
                }
            });

    /**
     * Starts a scanner for a result, asking for the CAMERA permission first when it is not yet
     * granted. In that case the target class is kept in pendingScanTarget and the launch continues
     * in onRequestPermissionsResult; scanned lines arrive in onActivityResult under
     * SCAN_REQUEST_CODE.
     */
    public void openScannerActivity(Class<?> activityClass) {
        if (ContextCompat.checkSelfPermission(AddSaleOrderActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingScanTarget = activityClass;
            ActivityCompat.requestPermissions(AddSaleOrderActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST);
        } else {
            Intent intent = new Intent(AddSaleOrderActivity.this, activityClass);

            startActivityForResult(intent,SCAN_REQUEST_CODE);
        }
    }

    public void openAddParty(){
        Intent phone_setup=new Intent(AddSaleOrderActivity.this , AddPartyActivity.class);
        partyResultLauncher.launch(phone_setup);
    }

    /**
     * Static entry point that delegates to applyWindowInsets, so either name can be passed as an
     * insets listener.
     */
    public static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat compat) {
        return applyWindowInsets(view, compat);
    }

    private void showNotEditableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddSaleOrderActivity.this);
        builder.setTitle(getString(R.string.order_not_editable));
        builder.setMessage(getString(R.string.order_not_editable_message));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, showing a toast, focusing
     * the field where there is one, and returning false. A bill whose only line is the -100
     * placeholder counts as having no products. With total 500 and received 600 the check fails;
     * with received 500 it passes and the order date must then fall inside the current financial
     * year, otherwise AppUtils shows its info dialog.
     */
    private boolean validateOrder() {
        if (partyInput.getText().toString().trim().length() <= 0) {
            Toast.makeText(AddSaleOrderActivity.this, "Please Select Customer!", Toast.LENGTH_SHORT).show();
            partyInput.requestFocus();
            return false;
        } else if (BillingHelpers.editTextLength(invoiceNoInput) <= 0) {
            Toast.makeText(AddSaleOrderActivity.this, "Please enter valid Order Number.", Toast.LENGTH_SHORT).show();
            invoiceNoInput.requestFocus();
            return false;
        } else if (orderDateView.getText().toString().trim().length() <= 0) {
            Toast.makeText(AddSaleOrderActivity.this, "Order date is required. Please select order date!", Toast.LENGTH_SHORT).show();
            orderDateView.requestFocus();
            return false;
        } else if (billItems.size() <= 0) {
            Toast.makeText(AddSaleOrderActivity.this, "Please add products for sale order by clicking 'ADD ITEMS' button.", Toast.LENGTH_LONG).show();
            return false;
        } else if (billItems.size() == 1 && billItems.get(0).getProduct_id() == -100) {
            Toast.makeText(AddSaleOrderActivity.this, "Please add products for sale order by clicking 'ADD ITEMS' button.", Toast.LENGTH_LONG).show();
            return false;
        } else if (BillingHelpers.editTextLength(totalAmountInput) <= 0) {
            Toast.makeText(AddSaleOrderActivity.this, "Order total amount is not valid, make sure you have added items for sale order.", Toast.LENGTH_SHORT).show();
            totalAmountInput.requestFocus();
            return false;
        } else {
            // Empty amount fields are read as 0, so an order with nothing received passes the
            // received-versus-total check.
            double receivedAmount = BillingHelpers.editTextLength(receivedAmountInput) > 0 ? BillingHelpers.parseTextDouble(receivedAmountInput) : 0.0d;
            double totalAmount = BillingHelpers.editTextLength(totalAmountInput) > 0 ? BillingHelpers.parseTextDouble(totalAmountInput) : 0.0d;
            if (receivedAmount > totalAmount) {
                Toast.makeText(AddSaleOrderActivity.this, "Received amount on sale order cannot be more than total sale order amount.", Toast.LENGTH_SHORT).show();
                receivedAmountInput.requestFocus();
                return false;
            } else if (AppUtils.isDateInFinancialYear(orderDateView.getText().toString().trim(), financialYear)) {
                return true;
            } else {
                AppUtils.showInfoDialog(AddSaleOrderActivity.this);
                return false;
            }
        }
    }

    /**
     * Gives a new order the next sales order number from the database and today's date as both
     * order date and due date. It is also run before populateForDuplicate, so a copied order keeps
     * a fresh number and today's dates.
     */
    private void fillNewOrderDefaults() {
        // Set current invoice no and date to the order
        String orderDate;
        Date calendarDate = Calendar.getInstance().getTime();
        // dd-MM-yyyy is the layout the date pickers split on when reopening a stored date and the
        // layout they write back, so all three must stay in step.
        SimpleDateFormat date_format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        orderDate = date_format.format(calendarDate);
        invoiceNoInput.setText("" + database.getNextSalesOrderNo());
        orderDateView.setText(orderDate);
        dueDateView.setText(orderDate);

    }

    /**
     * Fills the lookup lists once per screen and wires the payment mode spinner. The unit list
     * always starts with a None entry with id -1 followed by the stored units, so the unit spinner
     * in the item dialog is never empty and can fall back to that entry.
     */
    private void loadLookupData() {
        loadParties(0);
        products.addAll(database.getProducts(0));
        gstRates.addAll(database.getAllGst());
        Units noneUnit = new Units();
        noneUnit.setUnit_id(-1);
        noneUnit.setUnit_name("None");
        units.add(noneUnit);

        //Load existing units
        units.addAll(database.loadUnits());


        cashBankAccounts.addAll(database.listCashBanks(false));

        CashBankSpinnerAdapter cashAdapter = new CashBankSpinnerAdapter(this,
                android.R.layout.simple_spinner_item, cashBankAccounts);
        cashAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentModeSpinner.setAdapter(cashAdapter);

        // Any cash or bank account whose name is not exactly "Cash" shows the bank details block
        // and the payment reference field; choosing "Cash" hides both, and the reference is then
        // saved as blank unless text remains in the hidden field.
        paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!cashAdapter.getItem(position).getCash_bank_name().equals("Cash")){
                    bankDetailsLayout.setVisibility(View.VISIBLE);
                    paymentRefInput.setVisibility(View.VISIBLE);
                }else {
                    bankDetailsLayout.setVisibility(View.GONE);
                    paymentRefInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Reads the chosen position as an index into parties. The blank entry with id -1 opens the
     * add-party screen, and a positive party id copies that party's state into the state field
     * without triggering its dropdown filter.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {


        if(parent.getId() == R.id.customerNameTextView)
        {
            selectedPartyId = parties.get(position).getParty_id();
            String selectedItem = parent.getItemAtPosition(position).toString();
            if(selectedPartyId == -1){
                openAddParty();
            }
            if (selectedPartyId > 0){
                stateInput.setText(parties.get(position).getParty_state(),false);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    /**
     * Pads the view by the system bar insets on every side and returns the insets unchanged, so
     * child views still receive them.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat compat) {
        // Pad the view by the system bar insets
        Insets systemInsets = compat.getInsets(WindowInsetsCompat.Type.systemBars());

        view.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);

        return compat;
    }

    /**
     * Rebuilds the party list from scratch: first a blank NONE entry with id -1, which the
     * dropdown uses as its add-party choice, then the default company's parties. Finally
     * selectParty puts the party with id pId into the field; pass 0 to reload without changing the
     * selection.
     */
    private void loadParties(int pId) {
        parties.clear();
        Party none = new Party();
        none.setParty_id(-1);
        none.setParty_type("NONE");
        none.setParty_name("");
        parties.add(none);


        parties.addAll(database.getDefaultCompanyParties());

        selectParty(parties,pId);
    }


    /**
     * Looks for the party with id pId and, when found, sets partyId and shows its name without
     * opening the dropdown. A pId of 0 or less leaves the field and partyId untouched.
     */
    private void selectParty(List<Party> partyList, int pId) {

        List<String> partyNamesArrayList = new ArrayList<>();

        for (int i=0;i<partyList.size();i++){

            if(pId> 0){
                if(partyList.get(i).getParty_id() == pId){
                    partyId = partyList.get(i).getParty_id();
                    partyInput.setText(partyList.get(i).getParty_name(),false);
                }
            }

        }
    }

    /**
     * Opens the add or edit dialog for one bill line. The dialog's fields, spinners and watchers
     * work on local copies, and nothing is written into item until the add button is pressed.
     * productID[0] holds the index into products of the chosen product, or -1 while the Select
     * Product header is chosen; it is a one-element array so the anonymous listeners below can
     * change it.
     */
    private void showItemDialog(SalesBillItem item) {

        final int[] productID={-1};
        boolean isEdit=false;

        Dialog itemDialog = new Dialog(AddSaleOrderActivity.this, R.style.DialogTheme);
        itemDialog.setContentView(R.layout.dialog_add_product_item);

        // A product id other than 0 marks an item that was already filled in, for example an
        // existing line or a scanned one, so the dialog starts prefilled.
        if(item.getProduct_id() != 0){
            isEdit=true;
        }

        SearchableSpinner productSpinner = (SearchableSpinner) itemDialog.findViewById(R.id.productsSpinner);
        Spinner gstSpinner = (Spinner) itemDialog.findViewById(R.id.gstSpinner);
        Spinner unitSpinner = (Spinner) itemDialog.findViewById(R.id.unitSpinner);
        SwitchCompat includingTax = (SwitchCompat) itemDialog.findViewById(R.id.taxIncluding);
        EditText qty = (EditText) itemDialog.findViewById(R.id.numberOfItems);
        EditText amount = (EditText) itemDialog.findViewById(R.id.rate);
        EditText baseAmount = (EditText) itemDialog.findViewById(R.id.base_amount);
        EditText discount = (EditText) itemDialog.findViewById(R.id.discount);
        // The percent discount field is restricted through DecimalInputFilter with the bounds "0"
        // and "100".
        discount.setFilters(new InputFilter[]{ new DecimalInputFilter("0", "100")});
        EditText perUnit = (EditText) itemDialog.findViewById(R.id.perUnit);
        EditText description = (EditText) itemDialog.findViewById(R.id.description);
        EditText serial = (EditText) itemDialog.findViewById(R.id.serial);
        EditText hsn = (EditText) itemDialog.findViewById(R.id.hsn);
        EditText cess = (EditText) itemDialog.findViewById(R.id.cess);
        EditText total = (EditText) itemDialog.findViewById(R.id.total);
        Button add = (Button) itemDialog.findViewById(R.id.edit);
        Button delete = (Button) itemDialog.findViewById(R.id.delete);

        ImageButton cancel = (ImageButton) itemDialog.findViewById(R.id.cancel);

        // Recomputes the line total whenever the quantity changes. The amount starts as the rate,
        // or as BillingHelpers.computeRatio of the GST rate and rate when the tax-inclusive switch
        // is on and GST is above 0; it is then multiplied by quantity, reduced by the percent
        // discount or else by the flat per-unit amount, and increased by GST and cess as
        // percentages of that reduced amount. Example: rate 100, quantity 2, GST 18, discount 10,
        // no cess, switch off: 200, then 180, then 180 + 32.4 = 212.40.
        qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    double qtyEntered = BillingHelpers.parseEditableDouble(s);
                    // The GST rate is taken from gstRates at the spinner's current position, which
                    // works because the spinner's adapter was built on the same list.
                    double qtyGst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double qtyRate = Double.parseDouble(BillingHelpers.editTextLength(amount) > 0 ? amount.getText().toString() : "0");
                    double qtyCess = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString() : "0");
                    double qtyDiscount = Double.parseDouble(BillingHelpers.editTextLength(discount) > 0 ? discount.getText().toString() : "0");
                    double qtyPerUnit = Double.parseDouble(BillingHelpers.editTextLength(perUnit) > 0 ? perUnit.getText().toString() : "0");
                    double qty_total_amount=0;

                    // With quantity or rate at 0 the total field keeps whatever it showed before;
                    // only an empty quantity clears it.
                    if (qtyEntered > 0 && qtyRate > 0) {
                        qty_total_amount = qtyRate;
                        if (includingTax.isChecked() && qtyGst>0)
                            qty_total_amount = BillingHelpers.computeRatio(qtyGst, 100.0d, 1.0d, qtyRate);
                        qty_total_amount = qty_total_amount * qtyEntered;
                        if (qtyDiscount > 0)
                            qty_total_amount = qty_total_amount - ((qtyDiscount / 100) * qty_total_amount);
                        else if (qtyPerUnit > 0)
                            qty_total_amount = qty_total_amount - qtyPerUnit;
                        // GST and cess are both charged on the discounted amount
                        double gst_amount = qtyGst > 0 ? (qtyGst / 100) * qty_total_amount : 0;
                        double cess_amount = qtyCess > 0 ? (qtyCess / 100) * qty_total_amount : 0;
                        qty_total_amount = qty_total_amount + gst_amount + cess_amount;

                        total.setText(String.format("%.2f", qty_total_amount));
                    }
                } else {
                    total.setText("");
                }
            }
        });


        // Same total formula as the quantity watcher, but triggered by the rate field, which the
        // product listener also fills programmatically when a product is picked.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    double qtyRate = BillingHelpers.parseEditableDouble(s);
                    double qtyGst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double qtyEntered = Double.parseDouble(BillingHelpers.editTextLength(qty) > 0 ? qty.getText().toString() : "0");
                    double qtyCess = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString() : "0");
                    double qtyDiscount = Double.parseDouble(BillingHelpers.editTextLength(discount) > 0 ? discount.getText().toString() : "0");
                    double qtyPerUnit = Double.parseDouble(BillingHelpers.editTextLength(perUnit) > 0 ? perUnit.getText().toString() : "0");
                    double qty_total_amount=0;

                    if (qtyEntered > 0 && qtyRate > 0) {
                        qty_total_amount = qtyRate;

                        if (includingTax.isChecked() && qtyGst>0)
                            qty_total_amount = BillingHelpers.computeRatio(qtyGst, 100.0d, 1.0d, qtyRate);

                        qty_total_amount = qty_total_amount * qtyEntered;

                        if (qtyDiscount > 0)
                            qty_total_amount = qty_total_amount - ((qtyDiscount / 100) * qty_total_amount);
                        else if (qtyPerUnit > 0)
                            qty_total_amount = qty_total_amount - qtyPerUnit;
                        double gst_amount = qtyGst > 0 ? (qtyGst / 100) * qty_total_amount : 0;
                        double cess_amount = qtyCess > 0 ? (qtyCess / 100) * qty_total_amount : 0;
                        qty_total_amount = qty_total_amount + gst_amount + cess_amount;

                        total.setText(String.format("%.2f", qty_total_amount));
                    }
                } else {
                    total.setText("");
                }
            }
        });

        discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    // Clearing the per-unit field first keeps only one discount kind active. Its
                    // watcher recomputes the total from the quantity before this one does.
                    perUnit.setText("");
                    double qtyDiscount = Double.parseDouble(s.toString().trim());
                    double qtyGst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double qtyEntered = Double.parseDouble(BillingHelpers.editTextLength(qty) > 0 ? qty.getText().toString() : "0");
                    double qtyRate = Double.parseDouble(BillingHelpers.editTextLength(amount) > 0 ? amount.getText().toString() : "0");
                    double qtyCess = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString() : "0");
                    double qtyPerUnit = Double.parseDouble(BillingHelpers.editTextLength(perUnit) > 0 ? perUnit.getText().toString() : "0");
                    double qty_total_amount=0;

                    if (qtyEntered > 0 && qtyRate > 0) {
                        if (includingTax.isChecked() && qtyGst>0)
                            qtyRate = BillingHelpers.computeRatio(qtyGst, 100.0d, 1.0d, qtyRate);

                        qty_total_amount = qtyEntered * qtyRate;

                        if (qtyPerUnit > 0)
                            qty_total_amount = qtyRate - qtyPerUnit;
                        if (qtyDiscount > 0)
                            qty_total_amount = qty_total_amount - ((qtyDiscount / 100) * qty_total_amount);
                        double gst_amount = qtyGst > 0 ? (qtyGst / 100) * qty_total_amount : 0;
                        double cess_amount = qtyCess > 0 ? (qtyCess / 100) * qty_total_amount : 0;
                        qty_total_amount = qty_total_amount + gst_amount + cess_amount;

                        total.setText(String.format("%.2f", qty_total_amount));
                    }
                } else {
                    // When the percent discount is cleared, the quantity text is set to itself
                    // only to fire the quantity watcher, which recomputes the total without a
                    // percent discount.
                    qty.setText(qty.getText().toString());
                }
            }
        });

        // Same total formula as the quantity watcher, triggered by the flat discount field.
        // Because the percent field has just been emptied, the flat amount is taken off the whole
        // line once, not per item: rate 50, quantity 4, flat 10, no tax gives 200 - 10 = 190.00.
        perUnit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    // Clearing the percent field first keeps only one discount kind active. Its
                    // watcher recomputes the total from the quantity before this one does.
                    discount.setText("");
                    double qtyPerUnit = Double.parseDouble(s.toString().trim());
                    double qtyGst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double qtyEntered = Double.parseDouble(BillingHelpers.editTextLength(qty) > 0 ? qty.getText().toString() : "0");
                    double qtyRate = Double.parseDouble(BillingHelpers.editTextLength(amount) > 0 ? amount.getText().toString() : "0");
                    double qtyCess = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString() : "0");
                    double qtyDiscount = Double.parseDouble(BillingHelpers.editTextLength(discount) > 0 ? discount.getText().toString() : "0");
                    double qty_total_amount=0;

                    if (qtyEntered > 0 && qtyRate > 0) {
                        qty_total_amount = qtyRate;

                        if (includingTax.isChecked() && qtyGst>0)
                            qty_total_amount = BillingHelpers.computeRatio(qtyGst, 100.0d, 1.0d, qtyRate);

                        qty_total_amount = qty_total_amount * qtyEntered;

                        if (qtyDiscount > 0)
                            qty_total_amount = qty_total_amount - ((qtyDiscount / 100) * qty_total_amount);
                        else if (qtyPerUnit > 0)
                            qty_total_amount = qty_total_amount - qtyPerUnit;
                        double gst_amount = qtyGst > 0 ? (qtyGst / 100) * qty_total_amount : 0;
                        double cess_amount = qtyCess > 0 ? (qtyCess / 100) * qty_total_amount : 0;
                        qty_total_amount = qty_total_amount + gst_amount + cess_amount;

                        total.setText(String.format("%.2f", qty_total_amount));
                    }
                } else {
                    // Re-setting the quantity to its own text makes the quantity watcher recompute
                    // the total now that the flat discount is empty.
                    qty.setText(qty.getText().toString());
                }
            }
        });


        // Same total formula, triggered by the cess field, with cess taken from the edited text.
        // Example: rate 100, quantity 1, GST 12, cess 1, no discount, switch off: 100 + 12 + 1 =
        // 113.00.
        cess.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().length() > 0) {
                    double double2 = BillingHelpers.parseEditableDouble(s);
                    double igst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double qtyEntered = Double.parseDouble(BillingHelpers.editTextLength(qty) > 0 ? qty.getText().toString() : "0");
                    double qtyRate = Double.parseDouble(BillingHelpers.editTextLength(amount) > 0 ? amount.getText().toString() : "0");
                    double qtyDiscount = Double.parseDouble(BillingHelpers.editTextLength(discount) > 0 ? discount.getText().toString() : "0");
                    double qtyPerUnit = Double.parseDouble(BillingHelpers.editTextLength(perUnit) > 0 ? perUnit.getText().toString() : "0");
                    double qty_total_amount=0;

                    if (qtyEntered > 0 && qtyRate > 0) {
                        qty_total_amount = qtyRate;

                        if (includingTax.isChecked() && igst>0)
                            qty_total_amount = BillingHelpers.computeRatio(igst, 100.0d, 1.0d, qtyRate);

                        qty_total_amount = qty_total_amount * qtyEntered;

                        if (qtyDiscount > 0)
                            qty_total_amount = qty_total_amount - ((qtyDiscount / 100) * qty_total_amount);
                        else if (qtyPerUnit > 0)
                            qty_total_amount = qty_total_amount - qtyPerUnit;

                        double gst_amount = igst > 0 ? (igst / 100) * qty_total_amount : 0;
                        double cess_amount = double2 > 0 ? (double2 / 100) * qty_total_amount : 0;
                        qty_total_amount = qty_total_amount + gst_amount + cess_amount;

                        total.setText(String.format("%.2f", qty_total_amount));
                    }
                } else {
                    // Clearing cess re-sets the quantity text to itself so the quantity watcher
                    // recomputes the total without cess.
                    qty.setText(qty.getText().toString());
                }
            }
        });

        // The product spinner starts with a Select Product header, so spinner position p refers to
        // products.get(p - 1) everywhere below.
        List<CharSequence> prod_names = new ArrayList<>();
        // Units the unit spinner currently offers; starts as every unit and is narrowed when a
        // product with its own unit is picked. The add button reads the chosen unit from this list
        // by spinner position.
        ArrayList<Units> measurementList = new ArrayList<>();

        measurementList.clear();
        measurementList.addAll(units);
        UnitAdapter measurementAdapter = new UnitAdapter(AddSaleOrderActivity.this, measurementList);
        unitSpinner.setAdapter(measurementAdapter);


        //Getting All GST LIST from db
        GstSpinnerAdapter gstAdapter = new GstSpinnerAdapter(AddSaleOrderActivity.this, gstRates);
        gstSpinner.setAdapter(gstAdapter);
        // Recomputes the total when another GST rate is picked. With a rate above 0 it uses the
        // same formula as the watchers; with a zero rate it skips computeRatio and GST and only
        // adds cess. Example: rate 100, quantity 3, GST 0, cess 2: 300 + 6 = 306.00.
        gstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = (Spinner) parent;

                if (spinner.getId() == R.id.gstSpinner) {
                    double qtyGst = gstRates.get(position).getIgst();
                    double qtyEntered = Double.parseDouble(BillingHelpers.editTextLength(qty) > 0 ? qty.getText().toString() : "0");
                    double qtyRate = Double.parseDouble(BillingHelpers.editTextLength(amount) > 0 ? amount.getText().toString() : "0");
                    double qtyCess = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString() : "0");
                    double qtyDiscount = Double.parseDouble(BillingHelpers.editTextLength(discount) > 0 ? discount.getText().toString() : "0");
                    double qtyPerUnit = Double.parseDouble(BillingHelpers.editTextLength(perUnit) > 0 ? perUnit.getText().toString() : "0");
                    double qty_total_amount=0;

                    if (qtyEntered > 0 && qtyRate > 0 && qtyGst > 0) {
                        qty_total_amount = qtyRate;
                        if (includingTax.isChecked())
                            qty_total_amount = BillingHelpers.computeRatio(qtyGst, 100.0d, 1.0d, qtyRate);
                        qty_total_amount = qty_total_amount * qtyEntered;
                        if (qtyDiscount > 0)
                            qty_total_amount = qty_total_amount - ((qtyDiscount / 100) * qty_total_amount);
                        else if (qtyPerUnit > 0)
                            qty_total_amount = qty_total_amount - qtyPerUnit;
                        double gst_amount = (qtyGst / 100) * qty_total_amount;
                        double cess_amount = qtyCess > 0 ? (qtyCess / 100) * qty_total_amount : 0;
                        qty_total_amount = qty_total_amount + gst_amount + cess_amount;

                        total.setText(String.format("%.2f", qty_total_amount));
                    } else if (qtyEntered > 0 && qtyRate > 0) {
                        qty_total_amount = qtyRate;
                        qty_total_amount = qty_total_amount * qtyEntered;
                        if (qtyDiscount > 0)
                            qty_total_amount = qty_total_amount - ((qtyDiscount / 100) * qty_total_amount);
                        else if (qtyPerUnit > 0)
                            qty_total_amount = qty_total_amount - qtyPerUnit;
                        if (qtyCess > 0)
                            qty_total_amount = qty_total_amount + ((qtyCess / 100) * qty_total_amount);

                        total.setText(String.format("%.2f", qty_total_amount));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // When editing, finds the spinner index of the item's stored GST id; if none matches,
        // index 0 stays selected.
        int selected_gst_index=0;
        for (int i=0;i<gstRates.size();i++){
            if (isEdit){
                if (gstRates.get(i).getGst_id() == item.getGst_id())
                    selected_gst_index=i;
            }
        }

        // Finds the item's product while building the names list; the index is into products, and
        // 1 is added later to skip the header.
        int selected_productIndex=0;
        prod_names.clear();
        prod_names.add("Select Product");

        for (int i=0;i<products.size();i++){

            if (isEdit) {
                if (products.get(i).getProduct_id() == item.getProduct_id())
                    selected_productIndex = i;
            }
            prod_names.add(products.get(i).getProduct_name());
        }

        ArrayAdapter<CharSequence> names = new ArrayAdapter<CharSequence>(AddSaleOrderActivity.this,
                android.R.layout.simple_spinner_item,
                prod_names);

        names.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productSpinner.setAdapter(names);

        // Prefills the dialog from the stored item. Each setText fires its watcher and recomputes
        // the total, so the stored total is written last to show the saved figure. The product
        // selection reaches the product listener afterwards, and its editing branch refills the
        // same fields from the item.
        if (isEdit){
            productID[0]=selected_productIndex+1;
            productSpinner.setSelection(productID[0]);

            gstSpinner.setSelection(selected_gst_index);

            qty.setText(String.format("%.2f",item.getQty()));

            amount.setText(String.format("%.2f",item.getSale_rate()));

            baseAmount.setText(String.format("%.2f",item.getBase_price()));

            includingTax.setChecked(item.isIncluding_gst());

            // Only one discount kind is restored; an item with both a percent and a flat discount
            // above 0 shows neither.
            if (item.getDiscount_per() > 0 && item.getDiscount_per_unit() <= 0) {
                discount.setText(String.format("%.2f",item.getDiscount_per()));
            }else if (item.getDiscount_per() <= 0 && item.getDiscount_per_unit() > 0) {
                perUnit.setText(String.format("%.2f",item.getDiscount_per_unit()));
            }

            description.setText(item.getItem_description());
            serial.setText(item.getItem_serial_no());
            hsn.setText(item.getHsn());

            cess.setText(String.format("%.2f",item.getCess()));
            total.setText(String.format("%.2f",item.getTotal_amount()));
        }

        // Copy of isEdit for the anonymous listener, which can only capture variables that are not
        // reassigned.
        boolean isEditing = isEdit;
        // Reacts to the product spinner in three cases. The header resets productID to -1 and
        // offers all units. While editing, picking the item's own product refills the fields from
        // the item. Picking any other product, while editing or not, loads that product's unit
        // list, GST rate, price, HSN code and tax-inclusive flag, and resets quantity to 1 and
        // clears the discounts, description and serial number.
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(((Spinner) parent).getId() == R.id.productsSpinner) {
                    if(position > 0) {
                        if(isEditing){
                            if(products.get(position - 1).getProduct_id() == item.getProduct_id()){
                                productID[0] = position - 1;

                                // A product with a unit id above 0 limits the unit choices to that
                                // unit followed by its child units from getUnitsForPrimary; a
                                // product without one gets the full list, including None.
                                if (products.get(position - 1).getMeasurement_id() > 0) {
                                    // Clear previous list and add Product Unit as the First Unit Option
                                    measurementList.clear();

                                    //Looping through the Whole Unit list and adding only products units in the list
                                    for (Units unit : units){
                                        if (unit.getUnit_id() == products.get(position - 1).getMeasurement_id()){
                                            measurementList.add(unit);
                                        }
                                    }

                                    //Checking if Product has some Multiple units and adding its child units
                                    List<Units> child_units = database.getUnitsForPrimary(products.get(position - 1).getMeasurement_id());

                                    if (child_units.size() > 0){
                                        measurementList.addAll(child_units);
                                    }

                                    // Refresh the spinner to show the current Unit list
                                    measurementAdapter.notifyDataSetChanged();
                                }else{
                                    // Clear previous list and add all the units again
                                    measurementList.clear();

                                    //Adding All Units List
                                    measurementList.addAll(units);

                                    // Refresh the spinner to show the current Unit list
                                    measurementAdapter.notifyDataSetChanged();
                                }

                                // Selects the item's stored unit in the rebuilt unit list; if that
                                // unit is not in the list, the first entry is used.
                                int unitIndex = 0;
                                for (int x = 0;x < measurementList.size();x++){
                                    if(isEditing){
                                        if (measurementList.get(x).getUnit_id() == item.getMeasurement_id()){
                                            unitIndex = x;
                                        }
                                    }
                                }
                                unitSpinner.setSelection(unitIndex);

                                qty.setText(String.valueOf(item.getQty()));

                                amount.setText(String.format("%.2f",item.getSale_rate()));

                                baseAmount.setText(String.format("%.2f",item.getBase_price()));

                                if(item.getDiscount_per() > 0 && item.getDiscount_per_unit() <= 0){
                                    discount.setText(String.valueOf(item.getDiscount_per()));
                                }else if (item.getDiscount_per() <= 0 && item.getDiscount_per_unit() > 0){
                                    perUnit.setText(String.valueOf(item.getDiscount_per_unit()));
                                }

                                description.setText(item.getItem_description());
                                serial.setText(item.getItem_serial_no());
                                hsn.setText(item.getHsn());

                                cess.setText(String.valueOf(item.getCess()));

                                // The stored total is written after the other fields, whose
                                // watchers have already recomputed it.
                                total.setText(String.valueOf(item.getTotal_amount()));

                            }else{
                                productID[0] = position - 1;

                                // Get selected product details
                                Product product = products.get(productID[0]);

                                if (product.getMeasurement_id() > 0) {
                                    // Clear previous list and add Product Unit as the First Unit Option
                                    measurementList.clear();

                                    //Looping through the Whole Unit list and adding only products units in the list
                                    for (Units unit : units){
                                        if (unit.getUnit_id() == product.getMeasurement_id()){
                                            measurementList.add(unit);
                                        }
                                    }

                                    //Checking if Product has some Multiple units and adding its child units
                                    List<Units> child_units = database.getUnitsForPrimary(product.getMeasurement_id());

                                    if (child_units.size() > 0){
                                        measurementList.addAll(child_units);
                                    }

                                    // Refresh the spinner to show the current Unit list
                                    measurementAdapter.notifyDataSetChanged();
                                }else{
                                    // Clear previous list and add all the units again
                                    measurementList.clear();

                                    //Adding All Units List
                                    measurementList.addAll(units);

                                    // Refresh the spinner to show the current Unit list
                                    measurementAdapter.notifyDataSetChanged();
                                }


                                // Checking if product has some GST associated
                                if (product.getGst_id() > 0) {
                                    int selected_index=0;
                                    for (int i=0;i<gstRates.size();i++){
                                        if (gstRates.get(i).getGst_id() == product.getGst_id())
                                            selected_index=i;
                                    }
                                    gstSpinner.setSelection(selected_index);   // Selected GST at this index
                                } else {
                                    gstSpinner.setSelection(0); // None
                                }

                                //Resetting all the text feilds of the dailog by default
                                qty.setText("1");
                                discount.setText("");
                                perUnit.setText("");
                                description.setText("");
                                serial.setText("");

                                // This total is only a first value; setting the rate text next
                                // fires the rate watcher, which recomputes it with tax and
                                // quantity.
                                total.setText(String.format("%.2f", 1 * product.getSale_price()));

                                // Updating rate field
                                amount.setText(String.format("%.2f", product.getSale_price()));

                                baseAmount.setText(String.format("%.2f", product.getSale_price()));

                                hsn.setText(product.getHsn_code() != null ? product.getHsn_code() : "");

                                // A sale_tax_excluding value of 0 turns the tax-inclusive switch
                                // on; any other value turns it off.
                                if(product.getSale_tax_excluding() == 0)
                                    includingTax.setChecked(true);
                                else
                                    includingTax.setChecked(false);
                            }
                        }else{
                            // A new line takes all of its starting values from the chosen product,
                            // as described for the product listener.
                            productID[0] = position - 1;

                            // Get selected product details
                            Product product = products.get(productID[0]);

                            if (product.getMeasurement_id() > 0) {
                                // Clear previous list and add Product Unit as the First Unit Option
                                measurementList.clear();

                                //Looping through the Whole Unit list and adding only products units in the list
                                for (Units unit : units){
                                    if (unit.getUnit_id() == product.getMeasurement_id()){
                                        measurementList.add(unit);
                                    }
                                }

                                //Checking if Product has some Multiple units and adding its child units
                                List<Units> child_units = database.getUnitsForPrimary(product.getMeasurement_id());

                                if (child_units.size() > 0){
                                    measurementList.addAll(child_units);
                                }

                                // Refresh the spinner to show the current Unit list
                                measurementAdapter.notifyDataSetChanged();
                            }else{
                                // Clear previous list and add all the units again
                                measurementList.clear();

                                //Adding All Units List
                                measurementList.addAll(units);

                                // Refresh the spinner to show the current Unit list
                                measurementAdapter.notifyDataSetChanged();
                            }


                            // Checking if product has some GST associated
                            if (product.getGst_id() > 0) {
                                int selected_index=0;
                                for (int i=0;i<gstRates.size();i++){
                                    if (gstRates.get(i).getGst_id() == product.getGst_id())
                                        selected_index=i;
                                }
                                gstSpinner.setSelection(selected_index);   // Selected GST at this index
                            } else {
                                gstSpinner.setSelection(0); // None
                            }
                            //Resetting all the text feilds of the dailog by default
                            qty.setText("1");
                            discount.setText("");
                            perUnit.setText("");
                            description.setText("");
                            serial.setText("");

                            total.setText(String.format("%.2f", 1 * product.getSale_price()));

                            // Updating rate field
                            amount.setText(String.format("%.2f", product.getSale_price()));

                            baseAmount.setText(String.format("%.2f", product.getSale_price()));

                            hsn.setText(product.getHsn_code() != null ? product.getHsn_code() : "");

                            if(product.getSale_tax_excluding() == 0)
                                includingTax.setChecked(true);
                            else
                                includingTax.setChecked(false);
                        }
                    } else {
                        // position = 0 : this means None product has been selected
                        productID[0] = -1;

                        measurementList.clear();

                        //Adding All Units List
                        measurementList.addAll(units);

                        // Refresh the spinner to show the current Unit list
                        measurementAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Recomputes the total when the tax-inclusive switch flips, with the same two branches as
        // the GST listener: only a rate above 0 goes through computeRatio and gets GST added; a
        // zero rate just applies the discounts and adds cess.
        includingTax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                double qtyGst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                double qtyEntered = Double.parseDouble(BillingHelpers.editTextLength(qty) > 0 ? qty.getText().toString() : "0");
                double qtyRate = Double.parseDouble(BillingHelpers.editTextLength(amount) > 0 ? amount.getText().toString() : "0");
                double qtyCess = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString() : "0");
                double qtyDiscount = Double.parseDouble(BillingHelpers.editTextLength(discount) > 0 ? discount.getText().toString() : "0");
                double qtyPerUnit = Double.parseDouble(BillingHelpers.editTextLength(perUnit) > 0 ? perUnit.getText().toString() : "0");
                double qty_total_amount=0;

                if (qtyEntered > 0 && qtyRate > 0 && qtyGst > 0) {
                    qty_total_amount = qtyRate;
                    if (includingTax.isChecked())
                        qty_total_amount = BillingHelpers.computeRatio(qtyGst, 100.0d, 1.0d, qtyRate);
                    qty_total_amount = qty_total_amount * qtyEntered;
                    if (qtyDiscount > 0)
                        qty_total_amount = qty_total_amount - ((qtyDiscount / 100) * qty_total_amount);
                    else if (qtyPerUnit > 0)
                        qty_total_amount = qty_total_amount - qtyPerUnit;
                    double gst_amount = (qtyGst / 100) * qty_total_amount;
                    double cess_amount = qtyCess > 0 ? (qtyCess / 100) * qty_total_amount : 0;
                    qty_total_amount = qty_total_amount + gst_amount + cess_amount;

                    total.setText(String.format("%.2f", qty_total_amount));
                } else if (qtyEntered > 0 && qtyRate > 0) {
                    qty_total_amount = qtyRate;
                    qty_total_amount = qty_total_amount * qtyEntered;
                    if (qtyDiscount > 0)
                        qty_total_amount = qty_total_amount - ((qtyDiscount / 100) * qty_total_amount);
                    else if (qtyPerUnit > 0)
                        qty_total_amount = qty_total_amount - qtyPerUnit;
                    if (qtyCess > 0)
                        qty_total_amount = qty_total_amount + ((qtyCess / 100) * qty_total_amount);

                    total.setText(String.format("%.2f", qty_total_amount));
                }
            }
        });
        // Removes the line only if it still has product id 0, meaning it is a blank line created
        // for this dialog; a filled line is left in the bill and the dialog just closes. Removal
        // goes through recalculateTotals, the button visibility rule and an adapter refresh, like
        // every other list change.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getProduct_id()==0){
                    try {
                        billItems.remove(item);
                        recalculateTotals();
                        if (billItems.size()>0){
                            addItemsButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        }else{
                            addItemsButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        itemAdapter.notifyDataSetChanged();
                    }catch (Exception ec){
                        ec.printStackTrace();
                    }
                }
                itemDialog.dismiss();
            }
        });

        // Writes the dialog into the item in place. The item is already in billItems, so no add to
        // the list is needed here; refreshing the adapter shows the new values. Nothing happens
        // while no product is chosen.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (productID[0] >= 0) {
                    Product product = products.get(productID[0]);
                    item.setProduct_name(product.getProduct_name());
                    item.setProduct_id(product.getProduct_id());

                    double qtyEntered = Double.parseDouble(BillingHelpers.editTextLength(qty) > 0 ? qty.getText().toString() : "0");
                    double qtyRate = Double.parseDouble(BillingHelpers.editTextLength(amount) > 0 ? amount.getText().toString() : "0");
                    item.setQty(qtyEntered);
                    item.setItem_description(BillingHelpers.editTextLength(description) > 0 ? description.getText().toString() : "");
                    item.setItem_serial_no(BillingHelpers.editTextLength(serial) > 0 ? serial.getText().toString() : "");
                    item.setHsn(BillingHelpers.editTextLength(hsn) > 0 ? hsn.getText().toString() : "");
                    // The unit comes from measurementList at the spinner position; a unit without
                    // a short name is stored as None.
                    item.setMeasurement_id(measurementList.get(unitSpinner.getSelectedItemPosition()).getUnit_id());
                    item.setMeasurement(measurementList.get(unitSpinner.getSelectedItemPosition()).getUnit_short_name() != null ? measurementList.get(unitSpinner.getSelectedItemPosition()).getUnit_short_name() : "None");

                    double qtyGst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    item.setGst_id(gstRates.get(gstSpinner.getSelectedItemPosition()).getGst_id());
                    item.setGst_per(qtyGst);

                    // The base price equals the rate unless the switch is on, in which case it is
                    // the value computeRatio returns for the GST rate and the rate.
                    double basePrice = qtyRate;
                    if (includingTax.isChecked())
                        basePrice = BillingHelpers.computeRatio(qtyGst, 100.0d, 1.0d, qtyRate);

                    item.setSale_rate(qtyRate);
                    item.setBase_price(basePrice);  //Final price after removing the effect of GST/tax
                    item.setIncluding_gst(includingTax.isChecked());

                    double cessPercent = Double.parseDouble(BillingHelpers.editTextLength(cess) > 0 ? cess.getText().toString() : "0");
                    double discountPercentage = Double.parseDouble(BillingHelpers.editTextLength(discount) > 0 ? discount.getText().toString() : "0");
                    double perUnitDiscount = Double.parseDouble(BillingHelpers.editTextLength(perUnit) > 0 ? perUnit.getText().toString() : "0");

                    item.setCess(cessPercent);
                    item.setDiscount_per(discountPercentage);
                    item.setDiscount_per_unit(perUnitDiscount);
                    item.setDiscount_per(discountPercentage);

                    // The stored breakdown is rebuilt from base price and quantity. A percent
                    // discount replaces the flat one. Example: quantity 2, base 100, 10 percent:
                    // base total 200, discount 20, taxable 180, and with GST 18 the GST amount is
                    // 32.4. The line total, however, is copied from the dialog's total field
                    // rather than from these figures.
                    double taxableAmount = 0;
                    double totalBasePrice = qtyEntered * basePrice;
                    double discountAmount = perUnitDiscount > 0 ? perUnitDiscount : (double)0;
                    if(discountPercentage > 0){
                        discountAmount = ((discountPercentage /100) * totalBasePrice);
                    }
                    taxableAmount = totalBasePrice - discountAmount;

                    item.setTaxable_amount(taxableAmount);
                    // Saving the amount calculated after discount
                    item.setDiscount_amount(discountAmount);

                    // The GST and cess amounts are zero when their rates are not above zero.
                    item.setGst_amount(qtyGst > 0 ? (qtyGst / 100) * taxableAmount : 0);
                    item.setCess_amount(cessPercent > 0 ? (cessPercent / 100) * taxableAmount : 0);
                    item.setTotal_amount(Double.parseDouble(BillingHelpers.editTextLength(total) > 0 ? total.getText().toString() : "0"));

                    // Totals and buttons are refreshed before the dialog closes, so the bill and
                    // the amount fields show the new line together.
                    recalculateTotals();
                    if (billItems.size()>0){
                        addItemsButton.setVisibility(View.GONE);
                        scanButton.setVisibility(View.GONE);
                    }else{
                        addItemsButton.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                    }
                    itemAdapter.notifyDataSetChanged();
                    itemDialog.dismiss();
                }
            }
        });

        // The close button follows the same rule as delete: a still-blank line is taken out of the
        // bill, and a filled one stays as it was.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getProduct_id()==0){
                    try {
                        billItems.remove(item);
                        recalculateTotals();
                        if (billItems.size()>0){
                            addItemsButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        }else{
                            addItemsButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        itemAdapter.notifyDataSetChanged();
                    }catch (Exception ec){
                        ec.printStackTrace();
                    }
                }
                itemDialog.dismiss();
            }
        });

        // The dialog cannot be dismissed by tapping outside or pressing back, so blank lines are
        // only removed through the close and delete buttons.
        itemDialog.setCancelable(false);
        itemDialog.show();
    }

    /**
     * Rebuilds the order-level fields from billItems. Lines with a total of 0 or less, including
     * the placeholder, add nothing to the total.
     */
    private void recalculateTotals() {
        // Keep a single placeholder item (product id -100) at the end of a non-empty bill
        if (billItems.size() > 0) {
            for (int i=0;i<billItems.size();i++){
                if( billItems.get(i).getProduct_id() == -100){
                    try {
                        billItems.remove(billItems.get(i));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            SalesBillItem nullProdItem = new SalesBillItem();
            nullProdItem.setProduct_id(-100);
            billItems.add(nullProdItem);
        }
        // Example: lines of 212.40 and 100 give a total of 312.40 before the balance rules below
        // are applied.
        double totalOrderAmount = 0;
        for (SalesBillItem item : billItems) {
            if (item.getTotal_amount() > 0) {
                totalOrderAmount += item.getTotal_amount();
            }
        }
        totalAmountInput.setText(AppUtils.formatAmountFlexible(totalOrderAmount));

        // Balance on order
        if (fullPaymentCheckBox.isChecked()) {

            receivedAmountInput.setText(AppUtils.formatAmountFlexible(totalOrderAmount));
            balanceView.setText("0");
        } else if (totalOrderAmount > 0) {
            if (BillingHelpers.editTextLength(receivedAmountInput) > 0) {
                receivedAmountInput.setText(receivedAmountInput.getText().toString());
                balanceView.setText(AppUtils.formatAmountFlexible(totalOrderAmount - Double.parseDouble(receivedAmountInput.getText().toString())));
            } else {
                receivedAmountInput.setText("0");
                balanceView.setText(AppUtils.formatAmountFlexible(totalOrderAmount));
            }
        } else {
            receivedAmountInput.setText("0");
            balanceView.setText(AppUtils.formatAmountFlexible(totalOrderAmount));
        }
    }

    /**
     * Saves a new order. Only lines with a positive product id are sent, so the placeholder and
     * unfilled lines are skipped. Each line's GST amount is split in half between SGST and CGST
     * and also counted in full as IGST: a line GST of 36 adds 18, 18 and 36. The discount, taxable
     * and final totals are sums of the line values, and round-off is always 0.
     */
    private void saveNewOrder(){
        //PREPARE ORDER DATA
        ArrayList<SaleProductDetails> saleProductDetails=new ArrayList<>();
        double original_amount=0,cgst=0,sgst=0,igst=0,discount=0,final_amount=0;

        for (SalesBillItem item : billItems) {

            if(item.getProduct_id() > 0) {

                original_amount += item.getTaxable_amount();

                sgst += (item.getGst_amount() > 0 ? item.getGst_amount() / 2 : 0);
                cgst += (item.getGst_amount() > 0 ? item.getGst_amount() / 2 : 0);
                igst += item.getGst_amount();
                discount += item.getDiscount_amount();
                final_amount += item.getTotal_amount();


                SaleProductDetails bean = new SaleProductDetails();
                bean.setProduct_id(item.getProduct_id());
                bean.setProduct_description(item.getItem_description() != null ? item.getItem_description().toString() : "");
                bean.setProduct_serial_no(item.getItem_serial_no() != null ? item.getItem_serial_no().toString() : "");
                bean.setHsn_code(item.getHsn() != null ? item.getHsn().toString() : "");
                bean.setMeasurement_id(item.getMeasurement_id());
                bean.setSale_rate(item.getSale_rate());
                bean.setMeasurement(item.getMeasurement());
                bean.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                bean.setQty(item.getQty());
                bean.setGst_id(item.getGst_id());
                bean.setIgst_per(item.getGst_per());
                bean.setIgst(item.getGst_amount());
                bean.setSgst_per(item.getGst_per() / 2);
                bean.setSgst(item.getGst_amount() / 2);
                bean.setCgst_per(item.getGst_per() / 2);
                bean.setCgst(item.getGst_amount() / 2);
                bean.setDiscount_per(item.getDiscount_per());
                bean.setDiscount_per_unit(item.getDiscount_per_unit());
                bean.setDiscount_amount(item.getDiscount_amount());
                bean.setCess_per(item.getCess());
                bean.setCess_amount(item.getCess_amount());
                bean.setTotal_amount(item.getTotal_amount());
                bean.setTaxable_amount(item.getTaxable_amount());
                bean.setGst_per(item.getGst_per());
                bean.setGst_amount(item.getGst_amount());
                saleProductDetails.add(bean);

            }

        }


        SaleBill saleOrder=new SaleBill();

        // Integer.parseInt relies on validateOrder having rejected an empty order number.
        saleOrder.setInvoice_no(Integer.parseInt(invoiceNoInput.getText().toString()));
        saleOrder.setInvoice_date(orderDateView.getText().toString());
        saleOrder.setDue_date(dueDateView.getText().toString());
        saleOrder.setParty_id(partyId);
        saleOrder.setParty_name(partyInput.getText().toString());
        saleOrder.setInvoice_notes(BillingHelpers.editTextLength(notesInput) > 0 ? notesInput.getText().toString() : "");
        saleOrder.setTaxable_amount(original_amount);
        saleOrder.setSgst_tax_amount(sgst);
        saleOrder.setCgst_tax_amount(cgst);
        saleOrder.setIgst_tax_amount(igst);
        saleOrder.setDiscount_amount(discount);
        saleOrder.setRound_off(0);
        saleOrder.setTotal_amount(final_amount);

        saleOrder.setState(stateInput.getText().toString());
        // The payment mode is stored as the id of the cash or bank account at the spinner's
        // position.
        saleOrder.setPayment_mode(cashBankAccounts.get(paymentModeSpinner.getSelectedItemPosition()).getCash_bank_id());

        saleOrder.setPayment_ref_no(BillingHelpers.editTextLength(paymentRefInput) > 0 ? paymentRefInput.getText().toString() : "");

        double paidAmount = 0;
        if (BillingHelpers.editTextLength(receivedAmountInput) > 0) {
            paidAmount = BillingHelpers.parseTextDouble(receivedAmountInput);
        }

        // A paid amount of 0 leaves SaleBill's paid amount unset rather than writing 0.
        if (paidAmount > 0) {
            saleOrder.setPaid_amount(paidAmount);
        }
        // After a successful save the order list is opened with FLAG_ACTIVITY_CLEAR_TOP, so an
        // existing order list already in the task is brought forward with the screens above it
        // closed; a failed save only shows a toast and keeps the form.
        if (database.saveSaleOrder(saleOrder,saleProductDetails)) {
            Intent startPickerIntent = new Intent(AddSaleOrderActivity.this,ViewSaleOrderList.class);
            startPickerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startPickerIntent);

        } else {
            Toast.makeText(AddSaleOrderActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the same rows and sums as saveNewOrder, but also sends each line's sale detail id,
     * the order's own id, the number it was loaded with, and the removed lines from deletedItems,
     * so the database can update, insert and delete rows for one stored order.
     */
    private void updateExistingOrder(){
        //PREPARE ORDER DATA
        ArrayList<SaleProductDetails> saleProductDetails=new ArrayList<>();
        double original_amount=0,cgst=0,sgst=0,igst=0,discount=0,final_amount=0;

        for (SalesBillItem item : billItems) {

            if(item.getProduct_id() > 0) {

                original_amount += item.getTaxable_amount();

                sgst += (item.getGst_amount() > 0 ? item.getGst_amount() / 2 : 0);
                cgst += (item.getGst_amount() > 0 ? item.getGst_amount() / 2 : 0);
                igst += item.getGst_amount();
                discount += item.getDiscount_amount();
                final_amount += item.getTotal_amount();


                SaleProductDetails bean = new SaleProductDetails();
                bean.setSale_detail_id(item.getSale_detail_id());
                bean.setProduct_id(item.getProduct_id());
                bean.setProduct_description(item.getItem_description() != null ? item.getItem_description().toString() : "");
                bean.setProduct_serial_no(item.getItem_serial_no() != null ? item.getItem_serial_no().toString() : "");
                bean.setHsn_code(item.getHsn() != null ? item.getHsn().toString() : "");
                bean.setMeasurement_id(item.getMeasurement_id());
                bean.setSale_rate(item.getSale_rate());
                bean.setMeasurement(item.getMeasurement());
                bean.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                bean.setQty(item.getQty());
                bean.setGst_id(item.getGst_id());
                bean.setIgst_per(item.getGst_per());
                bean.setIgst(item.getGst_amount());
                bean.setSgst_per(item.getGst_per() / 2);
                bean.setSgst(item.getGst_amount() / 2);
                bean.setCgst_per(item.getGst_per() / 2);
                bean.setCgst(item.getGst_amount() / 2);
                bean.setDiscount_per(item.getDiscount_per());
                bean.setDiscount_per_unit(item.getDiscount_per_unit());
                bean.setDiscount_amount(item.getDiscount_amount());
                bean.setCess_per(item.getCess());
                bean.setCess_amount(item.getCess_amount());
                bean.setTotal_amount(item.getTotal_amount());
                bean.setTaxable_amount(item.getTaxable_amount());
                bean.setGst_per(item.getGst_per());
                bean.setGst_amount(item.getGst_amount());
                saleProductDetails.add(bean);

            }

        }


        SaleBill saleOrder=new SaleBill();
        saleOrder.setSale_id(saleOrderId);
        saleOrder.setOld_invoice_no(invoiceNo);
        saleOrder.setInvoice_no(Integer.parseInt(invoiceNoInput.getText().toString()));
        saleOrder.setInvoice_date(orderDateView.getText().toString());
        saleOrder.setDue_date(dueDateView.getText().toString());
        saleOrder.setParty_id(partyId);
        saleOrder.setParty_name(partyInput.getText().toString());
        saleOrder.setInvoice_notes(BillingHelpers.editTextLength(notesInput) > 0 ? notesInput.getText().toString() : "");
        saleOrder.setTaxable_amount(original_amount);
        saleOrder.setSgst_tax_amount(sgst);
        saleOrder.setCgst_tax_amount(cgst);
        saleOrder.setIgst_tax_amount(igst);
        saleOrder.setDiscount_amount(discount);
        saleOrder.setRound_off(0);
        saleOrder.setTotal_amount(final_amount);

        saleOrder.setState(stateInput.getText().toString());
        saleOrder.setPayment_mode(cashBankAccounts.get(paymentModeSpinner.getSelectedItemPosition()).getCash_bank_id());

        saleOrder.setPayment_ref_no(BillingHelpers.editTextLength(paymentRefInput) > 0 ? paymentRefInput.getText().toString() : "");

        double paidAmount = 0;
        if (BillingHelpers.editTextLength(receivedAmountInput) > 0) {
            paidAmount = BillingHelpers.parseTextDouble(receivedAmountInput);
        }

        if (paidAmount > 0) {
            saleOrder.setPaid_amount(paidAmount);
        }


        if (database.updateSaleOrder(saleOrder,saleProductDetails,deletedItems)) {
            Intent startPickerIntent = new Intent(AddSaleOrderActivity.this,ViewSaleOrderList.class);
            startPickerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startPickerIntent);

        } else {
            Toast.makeText(AddSaleOrderActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Receives scanned lines from the scanner as a serialized ArrayList of SalesBillItem under the
     * scan_barcode extra. A non-empty list is appended to the bill and goes through the same
     * total, button and adapter refresh as manual lines; a cancelled scan or an empty list changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                ArrayList<SalesBillItem> barcodes = new ArrayList<>();
                barcodes = (ArrayList<SalesBillItem>) data.getSerializableExtra("scan_barcode");

                if(barcodes != null && !barcodes.isEmpty()) {
                    // Add the scanned items to the bill
                    billItems.addAll(barcodes);
                    recalculateTotals();
                    if (billItems.size()>0){
                        addItemsButton.setVisibility(View.GONE);
                        scanButton.setVisibility(View.GONE);
                    }else{
                        addItemsButton.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                    }
                    itemAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Setup order matters here. The lists must exist before the adapters that wrap them, and the
     * views must be found before loadLookupData and the fill methods write to them; the fill
     * methods run after the lookup data is loaded because they search parties and cash bank
     * accounts by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_sale_order);

        View root = findViewById(R.id.content);
        // Edge-to-edge drawing and the insets listener on the content view are set up only on API
        // level 35 (VANILLA_ICE_CREAM) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            androidx.activity.EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsDispatcher(0));
        }

        setupActionBar();

        database = new BillingDatabaseHelper(this);
        financialYear = database.getCurrentFinancialYear();

        stateNames = getResources().getStringArray(R.array.states_array);

        Intent parentIntent = getIntent();
        // An edit id wins over a duplicate id when both extras are present; with neither, the
        // screen creates a new order.
        if (parentIntent.hasExtra("SALE_ORDER_EDIT_ID")) {
            // Editing existing sale order
            isEditMode = true;
            saleOrderId = parentIntent.getIntExtra("SALE_ORDER_EDIT_ID", 0);
        } else if (parentIntent.hasExtra("SALE_ORDER_DUPLICATE_ID")) {
            duplicateOrderId = parentIntent.getIntExtra("SALE_ORDER_DUPLICATE_ID", 0);
        }

        cashBankAccounts = new ArrayList<>();
        parties = new ArrayList<>();
        billItems = new ArrayList<>();
        deletedItems = new ArrayList<>();
        products = new ArrayList<>();
        units = new ArrayList<>();
        gstRates = new ArrayList<>();

        formLayout = findViewById(R.id.formLayout);
        invoiceNoInput = findViewById(R.id.saleInvoiceNoInput);
        orderDateView = findViewById(R.id.invoiceDate);
        dueDateView = findViewById(R.id.invoiceDueDate);
        totalAmountInput = findViewById(R.id.invoiceTotal);
        receivedAmountInput = findViewById(R.id.amountReceived);
        fullPaymentCheckBox = findViewById(R.id.fullPayment);
        balanceView = findViewById(R.id.balanceDue);
        partyInput = findViewById(R.id.customerNameTextView);
        paymentRefInput = findViewById(R.id.paymentReference);
        paymentModeSpinner = findViewById(R.id.paymentMode);
        stateInput = findViewById(R.id.stateSpinner);
        editButton = findViewById(R.id.edit);
        deleteButton = findViewById(R.id.delete);

        itemsRecyclerView = findViewById(R.id.itemsRecyclerView);
        bankDetailsLayout= findViewById(R.id.bankDetailsLayout);
        notesInput= findViewById(R.id.notes);

        stateInput.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(AddSaleOrderActivity.this,
                R.layout.spinner_state_name,
                getResources().getStringArray(R.array.states_array));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        stateInput.setAdapter(adapter);

        //Setup recycler view
        layoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        itemsRecyclerView.setLayoutManager(layoutManager);
        itemsRecyclerView.setHasFixedSize(false);

        // The adapter is built on billItems itself, so every later add or remove only needs a
        // notifyDataSetChanged to show.
        itemAdapter=new SalesBillAdapter(this, billItems, itemActionListener);
        itemsRecyclerView.setAdapter(itemAdapter);
        scanButton = findViewById(R.id.scanButton);
        addItemsButton = findViewById(R.id.addItemsButton);
        addItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add a blank item
                SalesBillItem newItem = new SalesBillItem();

                billItems.add(newItem);

                // Show dialog for new item
                showItemDialog(newItem);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScannerActivity(HalfScannerActivity.class);
            }
        });

        // Passing the current date text makes the picker open on the date already chosen instead
        // of today.
        orderDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show invoice date picker
                String existingDate = BillingHelpers.textViewLength(orderDateView) > 0 ? orderDateView.getText().toString() : "";
                showInvoiceDatePicker(existingDate);
            }
        });

        dueDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show due date picker
                String existingDate = BillingHelpers.textViewLength(dueDateView) > 0 ? dueDateView.getText().toString() : "";
                showDueDatePicker(existingDate);
            }
        });

        partyAdapter=new PartyAutoCompleteAdapter(this, R.layout.spinner_state_name, parties);
        partyAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        partyInput.setAdapter(partyAdapter);

        loadLookupData(); // Load parties and cash bank accounts, ect.

        // A duplicate first gets a fresh number and today's dates, and populateForDuplicate then
        // copies the rest; editing loads everything from the stored order; otherwise only the
        // defaults are filled in.
        if (duplicateOrderId > 0) {
            // Fill order details with duplicate sale order
            fillNewOrderDefaults();
            populateForDuplicate();
        } else if (this.isEditMode && this.saleOrderId > 0) {
            // Fill view/edit fields with existing values on the modal
            populateForEdit();
        } else {
            // Set current invoice no and date to the order
            fillNewOrderDefaults();
        }

        // The button's label acts as its state. EDIT either shows the not-editable dialog or, when
        // isUnsaved is true, hides the form and relabels the buttons to SAVE and CANCEL. Any other
        // label validates the form and then updates the stored order in edit mode with a positive
        // id, or saves a new order otherwise.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editButton.getText().equals("EDIT")) {
                    if (!isUnsaved){
                        // Show not editable dialog to the user
                        showNotEditableDialog();
                    } else {
                        formLayout.setVisibility(View.GONE);

                        // Set the edit and delete button text to "SAVE" and "CANCEL"
                        editButton.setText("SAVE");
                        deleteButton.setText("CANCEL");
                    }
                } else {
                    // Validate the values entered
                    if(validateOrder()) {
                        if (isEditMode && saleOrderId > 0) {
                            // Updating existing sale order
                            updateExistingOrder();
                        } else {
                            // Adding a new sale order
                            saveNewOrder();
                        }
                    }
                }
            }
        });

        // With the DELETE label the stored order is deleted after confirmation, and the screen
        // closes only when the deletion succeeds; under any other label the button just closes the
        // screen without saving.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteButton.getText().equals("DELETE")) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AddSaleOrderActivity.this);
                    dialogBuilder.setTitle(getString(R.string.delete));
                    dialogBuilder.setMessage(getString(R.string.delete_order_alert));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (database.deleteSaleOrder(saleOrderId)) {
                                finish();
                                dialog.dismiss();
                            }
                        }
                    });
                    dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.create().show();
                } else {
                    finish();
                }
            }
        });

        // Keeps the balance in step with typing in the received field: the balance becomes total
        // minus received, but only when the total is above 0. An empty received field shows the
        // total text as the balance.
        receivedAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calculate balance on order
                if (BillingHelpers.editTextLength(receivedAmountInput) > 0) {
                    double orderTotal = 0;
                    if (BillingHelpers.editTextLength(totalAmountInput) > 0) {
                        orderTotal = BillingHelpers.parseTextDouble(totalAmountInput);
                    }

                    double receivedAmount = 0;
                    if (BillingHelpers.editTextLength(receivedAmountInput) > 0) {
                        receivedAmount = BillingHelpers.parseTextDouble(receivedAmountInput);
                    }

                    if (orderTotal > 0) {
                        balanceView.setText(AppUtils.formatAmountFlexible(orderTotal - receivedAmount));
                    }
                } else {
                    balanceView.setText(totalAmountInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Ticking copies the total into received, sets the balance to 0 and locks both fields;
        // unticking unlocks them and clears both, so the user has to type the received amount
        // again.
        fullPaymentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                    receivedAmountInput.setText(totalAmountInput.getText().toString());
                    balanceView.setText("0");
                    receivedAmountInput.setEnabled(false);
                    balanceView.setEnabled(false);

                }else{
                    receivedAmountInput.setEnabled(true);
                    balanceView.setEnabled(true);
                    balanceView.setText("");
                    receivedAmountInput.setText("");
                }
            }
        });

        // The tapped position is used as an index into parties. The blank entry with id -1 opens
        // the add-party screen, and a positive id sets partyId and fills in that party's state.
        partyInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPartyId = parties.get(position).getParty_id();
                if(selectedPartyId == -1){
                    openAddParty();
                }
                if (selectedPartyId > 0){
                    partyId = parties.get(position).getParty_id();
                    stateInput.setText(parties.get(position).getParty_state(),false);
                }
            }
        });

        // Matches the typed text against party names ignoring case and surrounding spaces, and
        // sets partyId and the state from the first exact match. Each name checked before a match
        // resets partyId to -100 and clears the state, so text such as "ab" when the only names
        // are "" and "abc" ends with partyId -100.
        partyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (partyInput.getText().toString().trim().length() > 0) {
                    for (Party party : parties) {
                        if (party.getParty_name().toLowerCase().equals(partyInput.getText().toString().trim().toLowerCase())) {
                            partyId=party.getParty_id();
                            stateInput.setText(party.getParty_state(),false);
                            break;
                        } else {
                            partyId = -100;
                            stateInput.setText("",false);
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
     * Loads the stored order into the form and labels the buttons EDIT and DELETE. The party,
     * payment mode and state are found by stored id or text, and the stored lines are appended to
     * billItems. isUnsaved becomes false when the loaded bill reports a positive sale order id,
     * which makes EDIT show the not-editable dialog.
     */
    private void populateForEdit() {
        // Set the edit and delete button text to "EDIT" and "DELETE"
        editButton.setText("EDIT");
        deleteButton.setText("DELETE");

        SaleBill saleOrder = database.loadSaleBill(saleOrderId);
        if (saleOrder != null) {
            this.invoiceNo = saleOrder.getInvoice_no();
            invoiceNoInput.setText(""+saleOrder.getInvoice_no());
            orderDateView.setText(saleOrder.getInvoice_date());
            dueDateView.setText(saleOrder.getDue_date());
            totalAmountInput.setText(AppUtils.formatAmountFlexible(saleOrder.getTotal_amount()));
            receivedAmountInput.setText(AppUtils.formatAmountFlexible(saleOrder.getPaid_amount()));

            notesInput.setText(saleOrder.getInvoice_notes());

            // Ticking full payment here fires its listener, which copies the total into received
            // and locks the amount fields, so the balance is only written when the order is not
            // fully paid.
            if(saleOrder.getPaid_amount() == saleOrder.getTotal_amount()){
                fullPaymentCheckBox.setChecked(true);
            }else{
                balanceView.setText(AppUtils.formatAmountFlexible(saleOrder.getTotal_amount() - saleOrder.getPaid_amount()));
            }

            //loading party
            if (parties.size() > 0) {
                for (int i=0;i<parties.size();i++){
                    if(parties.get(i).getParty_id() == saleOrder.getParty_id()){
                        partyId = saleOrder.getParty_id();
                        partyInput.setText(parties.get(i).getParty_name(),false);
                        break;
                    }
                }

            }

            paymentRefInput.setText(saleOrder.getPayment_ref_no() != null ? saleOrder.getPayment_ref_no() : "");

            if (cashBankAccounts.size() > 0){
                for (int i=0;i<cashBankAccounts.size();i++){
                    if(cashBankAccounts.get(i).getCash_bank_id() == saleOrder.getPayment_mode()){
                        paymentModeSpinner.setSelection(i);
                        break;
                    }
                }
            }

            stateInput.setText(saleOrder.getState(),false);

            billItems.addAll(saleOrder.getSalesBillItems());

            itemAdapter.notifyDataSetChanged();

            if (saleOrder.getSaleOrderId() > 0) {
                isUnsaved = false;
            } else {
                isUnsaved = true;
            }
        }

        formLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Copies an existing order's total, notes, party, state and lines into the new-order form,
     * while the number and dates come from fillNewOrderDefaults. Received is reset to 0, the
     * balance is set to the whole total and the payment reference is cleared. saveNewOrder does
     * not send sale detail ids, so the copied lines are saved as part of the new order.
     */
    private void populateForDuplicate() {
        SaleBill saleOrder = database.loadSaleBill(this.duplicateOrderId);
        if (saleOrder != null) {

            totalAmountInput.setText(AppUtils.formatAmountFlexible(saleOrder.getTotal_amount()));
            double paidAmt=0;
            receivedAmountInput.setText(String.valueOf(paidAmt));
            notesInput.setText(saleOrder.getInvoice_notes());
            balanceView.setText(AppUtils.formatAmountFlexible(saleOrder.getTotal_amount() - paidAmt));

            //loading party
            if (parties.size() > 0) {

                for (int i=0;i<parties.size();i++){
                    if(parties.get(i).getParty_id() == saleOrder.getParty_id()){
                        partyId = saleOrder.getParty_id();
                        partyInput.setText(parties.get(i).getParty_name(),false);
                        break;
                    }
                }
            }

            paymentRefInput.setText("");

            stateInput.setText(saleOrder.getState(),false);

            billItems.addAll(saleOrder.getSalesBillItems());

            itemAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Shows the Sale Order title and an up arrow; onOptionsItemSelected closes the screen when the
     * arrow is tapped.
     */
    private void setupActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Sale Order");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a date picker for the order date. Stored text is split on dashes as day, month, year,
     * and the month is reduced by 1 because Calendar and DatePickerDialog count months from 0. On
     * selection the month is increased by 1 again, and day and month are zero-padded to two
     * digits, so day 7 of month 9 becomes "07-09-" followed by the year.
     */
    @SuppressLint("WrongConstant")
    public void showInvoiceDatePicker(String existingDate) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        if (!existingDate.equals("")) {
            String[] split = existingDate.split("-");
            year = Integer.parseInt(split[2].trim());
            month = Integer.parseInt(split[1]) - 1;
            day = Integer.parseInt(split[0].trim());
        }

        // Create a new DatePickerDialog instance and sets the listener.
        DatePickerDialog datepickerdialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Format the chosen date as dd-MM-yyyy
                month = month + 1;
                String dateString = "" + month;
                String str = "" + day;
                if (month < 10)
                    dateString = "0" + month;
                if (day < 10)
                    str = "0" + day;
                String dp = BillingHelpers.concatValues(str, "-", dateString, "-", year);
                orderDateView.setText(dp);

            }
        }, year, month, day);
        datepickerdialog.show();
    }

    /**
     * Same parsing and formatting as the order date picker, but writes to the due date field; the
     * due date is not compared with the order date.
     */
    @SuppressLint("WrongConstant")
    public void showDueDatePicker(String existingDate) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        if(!existingDate.equals("")){
            String[] split = existingDate.split("-");
            year = Integer.parseInt(split[2].trim());
            month = Integer.parseInt(split[1]) - 1;
            day = Integer.parseInt(split[0].trim());
        }

        // Create a new DatePickerDialog instance and sets the listener.
        DatePickerDialog datepickerdialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Format the chosen date as dd-MM-yyyy
                month = month + 1;
                String dateString = "" + month;
                String str = "" + day;
                if (month < 10)
                    dateString = "0" + month;
                if (day < 10)
                    str = "0" + day;
                String concatValues = BillingHelpers.concatValues(str, "-", dateString, "-", year);
                dueDateView.setText(concatValues);

            }
        }, year, month, day);
        datepickerdialog.show();
    }

    /**
     * Only the camera request code is handled. A grant starts the scanner that was waiting in
     * pendingScanTarget, with the same request code as a direct launch, and a refusal or an empty
     * result array shows a toast instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Now start the previously requested scan activity
                if (pendingScanTarget != null) {
                    startActivityForResult(new Intent(AddSaleOrderActivity.this, pendingScanTarget), SCAN_REQUEST_CODE);
                }
            } else {
                Toast.makeText(AddSaleOrderActivity.this,
                        "Please grant camera permission to use the QR Scanner",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
