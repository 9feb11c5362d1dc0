/*
 * Creates, duplicates or edits a sale estimate. The user picks a customer and a state, then builds
 * a list of bill items with a full-screen item dialog or a barcode scanner, and the screen writes
 * the result through DatabaseHelper. onCreate reads the intent extras to choose new, duplicate or
 * edit mode, loads the lookup lists, then fills the form. One shared items list backs the
 * RecyclerView adapter. The item dialog, the row action listener and scan results all change it,
 * and each change is followed by recalculateTotal. Saving turns the items into SaleProductDetails
 * rows plus SaleBill header totals.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.appcompat.app.AlertDialog;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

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
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.GstSpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyAutoCompleteAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesBillAdapter;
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

import androidx.core.view.WindowCompat;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

/**
 * The activity is registered as the item-selected listener of stateField in onCreate; its
 * onItemSelected only reacts to a view whose id is party_selector.
 */
public class AddSalesEstimatesActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * These two request codes are matched in onRequestPermissionsResult and onActivityResult
     * respectively, so each must stay unique among the codes this activity passes to permission
     * and activity requests.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1369;
    private static final int SCAN_REQUEST = 9631;
    /**
     * Created in onCreate before any lookup is loaded; every load, save, update and delete in this
     * screen goes through it, so none of those methods may run before onCreate has assigned it.
     */
    private BillingDatabaseHelper databaseHelper;
    FinancialYear financialYear;
    RelativeLayout detailsLayout;
    String[] stateNames;
    List<Product> products;
    List<Units> units;
    List<Gst> gsts;
    ArrayList<Party> parties;
    /**
     * Passed by reference to SalesBillAdapter, so the adapter shows whatever is in this list after
     * a refresh. It holds saved or chosen items (product id above 0), a blank item with product id
     * 0 while its dialog is open, and one trailing placeholder with product id -100 appended by
     * recalculateTotal. Only entries with product id above 0 reach the database.
     */
    List<SalesBillItem> items;
    /**
     * Collects removed items that already had a stored detail row (sale_detail_id above 0);
     * updateSale hands this list to updateSaleEstimate, while removed rows that were never stored
     * are simply dropped.
     */
    List<SalesBillItem> deletedItems;
    PartyAutoCompleteAdapter partyAdapter;
    SalesBillAdapter saleItemAdapter;
    LinearLayoutManager layoutManager;
    RecyclerView itemsRecycler;
    EditText invoiceNumberField;
    TextView invoiceDateField;
    EditText totalAmountField;
    EditText notesField;
    private AutoCompleteTextView partyField;
    AutoCompleteTextView stateField;
    Button scanButton;
    Button addItemButton;
    Button editButton;
    Button deleteButton;
    /**
     * isEditMode and editSaleId come from the SALE_ESTIMATE_EDIT_ID extra and duplicateSaleId from
     * SALE_ESTIMATE_DUPLICATE_ID; because onCreate reads them with else-if, at most one of the two
     * modes is set.
     */
    boolean isEditMode = false;
    int editSaleId = 0;
    int selectedPartyId;
    /**
     * Starts at -100 so validateForm rejects the form until a real customer is chosen; it is only
     * changed by loading an estimate, by selectPartyById with a positive id, or by clicking a
     * party with a positive id.
     */
    int partyId = -100;
    /**
     * Holds the invoice number loaded in edit mode; updateSale sends it as old_invoice_no next to
     * the possibly changed number typed in the field.
     */
    int oldInvoiceNo = 0;
    int duplicateSaleId = 0;
    /**
     * Stays false until loadEditSale finds an estimate with no linked sale order; the EDIT button
     * checks it before unlocking the form.
     */
    boolean canEditSale = false;
    /**
     * Set only when the camera permission is missing, so onRequestPermissionsResult can open the
     * same scanner once the user grants access.
     */
    private Class<?> pendingScannerClass;

    /**
     * Receives row actions from SalesBillAdapter and dispatches on the id of the clicked view, so
     * each branch below is tied to a view id in the row layout.
     */
    BillItemActionListener itemActionListener = new BillItemActionListener() {
        @Override
        public void onBillItemAction(int position, SalesBillItem item, View sender) {
            int id = sender.getId();
            if (id == R.id.barcode_icon) {
                showItemDialog(item);
            } else if (id == R.id.d_icon) {
                // In edit mode a stored row must be remembered for deletion on update; a row
                // without a detail id only lives in memory, so removing it from items is enough.
                if (item.getSale_detail_id() > 0) {
                    deletedItems.add(item);
                    items.remove(item);
                } else {
                    items.remove(item);
                }
                // recalculateTotal runs before the visibility check because it re-adds the
                // placeholder whenever the list is non-empty. Example: [A, placeholder] minus A
                // leaves [placeholder], size 1, so the add and scan buttons stay hidden.
                recalculateTotal();
                if (items.size() > 0) {
                    addItemButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                } else {
                    addItemButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }
                saleItemAdapter.notifyDataSetChanged();
            } else if (id == R.id.add_new_row_btn) {
                // The blank item is added to items before the dialog opens; if the dialog is
                // cancelled or closed while its product id is still 0, those handlers remove it
                // again.
                SalesBillItem newItem = new SalesBillItem();
                items.add(newItem);
                showItemDialog(newItem);
            } else if (id == R.id.scan_qr_btn) {
                startScannerActivity(HalfScannerActivity.class);
            }
        }
    };

    /**
     * Registered as a field initializer, so registration happens while the activity is being
     * constructed, before onCreate. openAddParty launches it, and this callback receives the
     * result of the add-party screen.
     */
    ActivityResultLauncher partyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object result) {
            handleResult((ActivityResult) result);
        }

        public void handleResult(ActivityResult result) {
            int selectedId;

            // Only a result code of 152 is acted on. A missing intent yields id 0, which still
            // reloads the party list but selects nothing, because selectPartyById ignores ids that
            // are not positive.
            if (result.getResultCode() == AddPartyActivity.RESULT_PARTY_SAVED) {
                Intent intent = result.getData();
                selectedId = (intent != null) ? intent.getIntExtra("ID", 0) : 0;

                populateParties(selectedId);
            }
        }
    });

    /**
     * Fills all lookup lists once per activity. It must run after partyAdapter exists, because
     * populateParties notifies that adapter, and onCreate calls it in that order. The dialog's
     * watchers index gsts by the GST spinner position, so they rely on this list having entries.
     */
    private void loadLookupData() {
        populateParties(0);
        products.addAll(databaseHelper.getProducts(0));
        gsts.addAll(databaseHelper.getAllGst());
        // A "None" unit with id -1 always sits at index 0, ahead of the stored units, so products
        // without a measurement can still be given a unit row.
        Units noUnit = new Units();
        noUnit.setUnit_id(-1);
        noUnit.setUnit_name("None");
        units.add(noUnit);
        units.addAll(databaseHelper.loadUnits());
    }

    /**
     * Copies customer, notes, total, items and state from a stored estimate into a new one. The
     * invoice number and date are not copied; onCreate calls setDefaultInvoice first. saveNewSale
     * never copies sale_detail_id, so duplicated items are written as new detail rows. If the
     * estimate is not found, the form stays empty as a new one.
     */
    private void loadDuplicateSale() {
        SaleBill saleBill = databaseHelper.loadSaleEstimate(duplicateSaleId);
        if (saleBill != null) {
            totalAmountField.setText(AppUtils.formatAmountFlexible(saleBill.getTotal_amount()));
            notesField.setText(saleBill.getInvoice_notes().toString().length() > 0 ? saleBill.getInvoice_notes() : "");
            if (parties.size() > 0) {
                // Linear search over the loaded parties. A party missing from
                // getDefaultCompanyParties leaves partyId at -100 and the field blank, so
                // validateForm will ask for a customer.
                for (int i = 0; i < parties.size(); i++) {
                    if (parties.get(i).getParty_id() == saleBill.getParty_id()) {
                        partyId = saleBill.getParty_id();
                        partyField.setText(parties.get(i).getParty_name(), false);
                        break;
                    }
                }
            }
            // Items are appended without calling recalculateTotal, so no placeholder row is added
            // here and the total field keeps the stored estimate total set above.
            items.addAll(saleBill.getSalesBillItems());
            saleItemAdapter.notifyDataSetChanged();
            stateField.setText(saleBill.getState(), false);
        }
    }

    /**
     * Puts the form into its locked view state. The button labels set here drive the state machine
     * in the editButton and deleteButton handlers. The details layout is made visible whether or
     * not the estimate was found.
     */
    private void loadEditSale() {
        editButton.setText("EDIT");
        deleteButton.setText("DELETE");
        SaleBill saleBill = databaseHelper.loadSaleEstimate(editSaleId);
        if (saleBill != null) {
            invoiceNumberField.setText("" + saleBill.getInvoice_no());
            invoiceDateField.setText(saleBill.getInvoice_date());
            totalAmountField.setText(AppUtils.formatAmountFlexible(saleBill.getTotal_amount()));
            notesField.setText(saleBill.getInvoice_notes().toString().length() > 0 ? saleBill.getInvoice_notes() : "");
            // Kept before any edits so updateSale can report both the original and the current
            // invoice number.
            oldInvoiceNo = saleBill.getInvoice_no();
            if (parties.size() > 0) {
                for (int i = 0; i < parties.size(); i++) {
                    if (parties.get(i).getParty_id() == saleBill.getParty_id()) {
                        partyId = saleBill.getParty_id();
                        partyField.setText(parties.get(i).getParty_name(), false);
                        break;
                    }
                }
            }
            items.addAll(saleBill.getSalesBillItems());
            saleItemAdapter.notifyDataSetChanged();
            stateField.setText(saleBill.getState(), false);
            // An estimate linked to a sale order stays locked: with canEditSale false, pressing
            // EDIT shows showInfoDialog instead of unlocking the form.
            if (saleBill.getSaleOrderId() > 0) {
                canEditSale = false;
            } else {
                canEditSale = true;
            }
        }
        detailsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Used for new and duplicated estimates. The dd-MM-yyyy pattern must match what showDatePicker
     * splits apart and writes back, because both read and write invoiceDateField.
     */
    private void setDefaultInvoice() {
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        invoiceNumberField.setText("" + databaseHelper.getNextEstimateNo());
        invoiceDateField.setText(sdf.format(today));
    }

    /**
     * The title is set to Create Sale Estimate unconditionally, so edit and duplicate modes show
     * the same title.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Create Sale Estimate");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Pads the view by the system-bar insets read from the compat object so content is not drawn
     * under the bars. The same insets object is returned unchanged so dispatch can continue.
     */
    private static WindowInsetsCompat applyPaddingFromInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        Insets systemBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return windowInsetsCompat;
    }

    /**
     * Rebuilds parties in place rather than replacing it, because partyAdapter and the click
     * handlers hold this exact list; replacing the reference would leave the adapter showing stale
     * data.
     */
    private void populateParties(int partyIdToSelect) {
        parties.clear();
        // A "NONE" entry with id -1 and an empty name is always first. Choosing it in the dropdown
        // opens the add-party screen instead of selecting a customer.
        Party none = new Party();
        none.setParty_id(-1);
        none.setParty_type("NONE");
        none.setParty_name("");
        parties.add(none);
        parties.addAll(databaseHelper.getDefaultCompanyParties());
        partyAdapter.notifyDataSetChanged();
        selectPartyById(parties, partyIdToSelect);
    }

    /**
     * Only positive ids are matched, so 0 leaves the current selection untouched. Example: after a
     * party with id 12 is added, the launcher passes 12, the reloaded list contains it, and
     * partyId becomes 12. setText with false fills the field without triggering dropdown
     * filtering.
     */
    private void selectPartyById(List<Party> items, int partyIdToSelect) {
        ArrayList<String> partyNames = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (partyIdToSelect > 0 && items.get(i).getParty_id() == partyIdToSelect) {
                partyId = items.get(i).getParty_id();
                partyField.setText(items.get(i).getParty_name(), false);
            }
        }
    }

    /**
     * Shown when EDIT is pressed on an estimate whose canEditSale is false. It has a single OK
     * button that only dismisses the dialog.
     */
    private void showInfoDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        String string2 = getString(R.string.adding_sale_estimate);
        dialogBuilder.setTitle(string2);
        dialogBuilder.setMessage(getString(R.string.adding_estimates_without_quick_import_is_not_possible_please_click_on_quick_import_button_to_add_estimates));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast and,
     * where useful, focus: customer id, date, estimate number, customer text, item count,
     * placeholder-only list, total, then financial year. The customer is checked twice, once by id
     * and once by the text actually shown in the field.
     */
    private boolean validateForm() {
        if (partyId <= 0) {
            Toast.makeText(AddSalesEstimatesActivity.this, "Please Select Customer!", Toast.LENGTH_SHORT).show();
            partyField.requestFocus();
            return false;
        }
        if (invoiceDateField.getText().toString().trim().length() <= 0) {
            Toast.makeText(AddSalesEstimatesActivity.this, "Estimate date is required. Please select estimate date!", Toast.LENGTH_SHORT).show();
            invoiceDateField.requestFocus();
            return false;
        }
        try {
            Integer.parseInt(invoiceNumberField.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(AddSalesEstimatesActivity.this, "Please enter a valid estimate number!", Toast.LENGTH_SHORT).show();
            invoiceNumberField.requestFocus();
            return false;
        }
        if (partyField.getText().toString().trim().length() <= 0) {
            Toast.makeText(AddSalesEstimatesActivity.this, "Please Select Customer!", Toast.LENGTH_SHORT).show();
            partyField.requestFocus();
            return false;
        }
        if (items.size() <= 0) {
            Toast.makeText(AddSalesEstimatesActivity.this, "Please add products for sale estimate by clicking 'ADD ITEMS' button.", Toast.LENGTH_LONG).show();
            return false;
        }
        // After recalculateTotal the list always ends with a placeholder, so a list of exactly
        // [placeholder] has size 1 and would pass the size check above; this rejects it.
        if (items.size() == 1 && items.get(0).getProduct_id() == -100) {
            Toast.makeText(AddSalesEstimatesActivity.this, "Please add products for sale estimate by clicking 'ADD ITEMS' button.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (BillingHelpers.editTextLength(totalAmountField) <= 0) {
            Toast.makeText(AddSalesEstimatesActivity.this, "Estimate total amount is not valid, make sure you have added items for sale estimate.", Toast.LENGTH_SHORT).show();
            totalAmountField.requestFocus();
            return false;
        }
        // The date text must fall inside the current financial year loaded in onCreate; otherwise
        // AppUtils shows its own dialog and the save is refused.
        if (!AppUtils.isDateInFinancialYear(invoiceDateField.getText().toString().trim(), financialYear)) {
            AppUtils.showInfoDialog(this);
            return false;
        }
        return true;
    }

    /**
     * Edits one SalesBillItem that is already in items. Field values are copied into the item only
     * when Save is pressed; cancel and close discard them. Every price input has a watcher that
     * recomputes the line total into the dialog's own total field. The item may be blank (product
     * id 0), stored, scanned or the placeholder.
     */
    private void showItemDialog(SalesBillItem salesBillItem) {
        ArrayList<Units> allUnits = new ArrayList<>();
        Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
        dialog.setContentView(R.layout.activity_add_sales_item_new);

        final Dialog dialogRef = dialog;
        // A product id other than 0 marks an existing item, so stored, scanned and placeholder
        // items all open in edit mode.
        boolean isEdit = salesBillItem.getProduct_id() != 0;
        // A one-element array so the anonymous listeners can update it. It holds an index into
        // products, which is the spinner position minus one.
        final int[] selectedIndex = {-1};

        SearchableSpinner productsSpinner = dialog.findViewById(R.id.products_spinner);
        Spinner gstSpinner = dialog.findViewById(R.id.gst_spinner);
        Spinner unitsSpinner = dialog.findViewById(R.id.units_spinner);
        SwitchCompat gstSwitch = dialog.findViewById(R.id.gst_type);
        EditText qtyField = dialog.findViewById(R.id.itemQty);
        EditText saleRateField = dialog.findViewById(R.id.itemPrice);
        EditText basePriceField = dialog.findViewById(R.id.itemBasePrice);
        EditText discountPercentField = dialog.findViewById(R.id.itemDiscountPercent);
        // Bounds the percent field between 0 and 100 so a percentage discount cannot exceed the
        // line amount.
        discountPercentField.setFilters(new InputFilter[]{new DecimalInputFilter(0, 100)});
        EditText discountAmountField = dialog.findViewById(R.id.itemDiscount);
        EditText descriptionField = dialog.findViewById(R.id.item_description);
        EditText serialNumberField = dialog.findViewById(R.id.item_serial_number);
        EditText hsnCodeField = dialog.findViewById(R.id.itemHSN);
        EditText cessField = dialog.findViewById(R.id.itemCess);
        // This local shadows the activity's totalAmountField. Inside this dialog the name refers
        // to the line total, while recalculateTotal writes the estimate total.
        EditText totalAmountField = dialog.findViewById(R.id.item_total);
        Button saveButton = dialog.findViewById(R.id.edit_save_sale);
        Button cancelButton = dialog.findViewById(R.id.delete_cancel_sale);
        ImageButton closeButton = dialog.findViewById(R.id.view_close);

        // Recomputes the line total when quantity changes. Empty text clears the total, and a zero
        // quantity or rate leaves the last total in place.
        qtyField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    double qty = BillingHelpers.parseEditableDouble(s);
                    double gstPercent = gsts.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double saleRate = Double.parseDouble(BillingHelpers.editTextLength(saleRateField) > 0 ? saleRateField.getText().toString() : "0");
                    double cessPercent = Double.parseDouble(BillingHelpers.editTextLength(cessField) > 0 ? cessField.getText().toString() : "0");
                    double discountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountPercentField) > 0 ? discountPercentField.getText().toString() : "0");
                    double discountAmount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountField) > 0 ? discountAmountField.getText().toString() : "0");
                    if (qty > 0 && saleRate > 0) {
                        double totalAmount;
                        // Worked example, exclusive prices: quantity 2, rate 100, 10% discount,
                        // 18% GST, 1% cess gives 200, then 180, then 180 + 32.40 + 1.80, shown as
                        // "214.20". With the switch on and GST above 0, the rate first goes
                        // through BillingHelpers.computeRatio.
                        totalAmount = qty * ((gstSwitch.isChecked() && gstPercent > 0) ? BillingHelpers.computeRatio(gstPercent, 100, 1, saleRate) : saleRate);
                        // A percentage discount takes precedence over a flat one. A flat discount
                        // is subtracted once from the whole line, not per unit: quantity 2, rate
                        // 100, flat 15 gives 185 before tax.
                        totalAmount -= discountPercent > 0 ? (discountPercent / 100) * totalAmount : (discountAmount > 0) ? discountAmount : 0;
                        // GST and cess are both charged on the amount after discount
                        double taxableAmount = totalAmount;
                        totalAmount += (gstPercent > 0) ? (gstPercent / 100) * taxableAmount : 0;
                        totalAmount += (cessPercent > 0) ? (cessPercent / 100) * taxableAmount : 0;
                        totalAmountField.setText(String.format("%.2f", totalAmount));
                    }
                } else {
                    totalAmountField.setText("");
                }
            }
        });

        // This watcher is attached only to the sale rate field; it applies the same formula as the
        // quantity watcher, with the rate read from the edited text.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    double saleRate = BillingHelpers.parseEditableDouble(s);
                    double gstPercent = gsts.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyField) > 0 ? qtyField.getText().toString() : "0");
                    double cessPercent = Double.parseDouble(BillingHelpers.editTextLength(cessField) > 0 ? cessField.getText().toString() : "0");
                    double discountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountPercentField) > 0 ? discountPercentField.getText().toString() : "0");
                    double discountAmount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountField) > 0 ? discountAmountField.getText().toString() : "0");
                    if (qty > 0 && saleRate > 0) {
                        double totalAmount;
                        totalAmount = qty * ((gstSwitch.isChecked() && gstPercent > 0) ? BillingHelpers.computeRatio(gstPercent, 100, 1, saleRate) : saleRate);
                        totalAmount -= discountPercent > 0 ? (discountPercent / 100) * totalAmount : (discountAmount > 0) ? discountAmount : 0;
                        double taxableAmount = totalAmount;
                        totalAmount += (gstPercent > 0) ? (gstPercent / 100) * taxableAmount : 0;
                        totalAmount += (cessPercent > 0) ? (cessPercent / 100) * taxableAmount : 0;
                        totalAmountField.setText(String.format("%.2f", totalAmount));
                    }
                } else {
                    totalAmountField.setText("");
                }
            }
        };
        saleRateField.addTextChangedListener(textWatcher);

        // Setting the flat field to empty fires that field's watcher with empty text, which
        // recomputes the total from the quantity. This watcher then recomputes it again, so the
        // two fields clear each other without looping, since an empty text never clears the other
        // field.
        discountPercentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    // a percentage discount replaces any flat discount
                    discountAmountField.setText("");
                    double discountPercent = Double.parseDouble(s.toString().trim());
                    double gstPercent = gsts.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyField) > 0 ? qtyField.getText().toString() : "0");
                    double saleRate = Double.parseDouble(BillingHelpers.editTextLength(saleRateField) > 0 ? saleRateField.getText().toString() : "0");
                    double cessPercent = Double.parseDouble(BillingHelpers.editTextLength(cessField) > 0 ? cessField.getText().toString() : "0");
                    double discountAmount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountField) > 0 ? discountAmountField.getText().toString() : "0");
                    if (qty > 0 && saleRate > 0) {
                        // Here the inclusive-price conversion is applied to the unit rate before
                        // it is multiplied by the quantity.
                        if (gstSwitch.isChecked() && gstPercent > 0) {
                            saleRate = BillingHelpers.computeRatio(gstPercent, 100, 1, saleRate);
                        }
                        double totalAmount;
                        totalAmount = qty * (saleRate);
                        if (discountAmount > 0) {
                            totalAmount = saleRate - discountAmount;
                        }
                        if (discountPercent > 0) {
                            totalAmount -= (discountPercent / 100) * totalAmount;
                        }
                        double taxableAmount = totalAmount;
                        totalAmount += (gstPercent > 0) ? (gstPercent / 100) * taxableAmount : 0;
                        totalAmount += (cessPercent > 0) ? (cessPercent / 100) * taxableAmount : 0;
                        totalAmountField.setText(String.format("%.2f", totalAmount));
                    }
                } else {
                    qtyField.setText(qtyField.getText().toString());
                }
            }
        });
        // Clearing the percent field runs the percent watcher with empty text first, which
        // recomputes the total from the quantity; the calculation below then fills it again.
        discountAmountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    // a flat discount replaces any percentage discount
                    discountPercentField.setText("");
                    double discountAmount = Double.parseDouble(s.toString().trim());
                    double gstPercent = gsts.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyField) > 0 ? qtyField.getText().toString() : "0");
                    double saleRate = Double.parseDouble(BillingHelpers.editTextLength(saleRateField) > 0 ? saleRateField.getText().toString() : "0");
                    double cessPercent = Double.parseDouble(BillingHelpers.editTextLength(cessField) > 0 ? cessField.getText().toString() : "0");
                    double discountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountPercentField) > 0 ? discountPercentField.getText().toString() : "0");
                    if (qty > 0 && saleRate > 0) {
                        double totalAmount;
                        totalAmount = qty * ((gstSwitch.isChecked() && gstPercent > 0) ? BillingHelpers.computeRatio(gstPercent, 100, 1, saleRate) : saleRate);
                        totalAmount -= discountPercent > 0 ? (discountPercent / 100) * totalAmount : (discountAmount > 0) ? discountAmount : 0;
                        double taxableAmount = totalAmount;
                        totalAmount += (gstPercent > 0) ? (gstPercent / 100) * taxableAmount : 0;
                        totalAmount += (cessPercent > 0) ? (cessPercent / 100) * taxableAmount : 0;
                        totalAmountField.setText(String.format("%.2f", totalAmount));
                    }
                } else {
                    qtyField.setText(qtyField.getText().toString());
                }
            }
        });

        // Cess is charged on the discounted amount, like GST. Example: a taxable 180 with 2% cess
        // adds 3.60.
        cessField.addTextChangedListener(new TextWatcher() {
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
                    double gstPercent = gsts.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyField) > 0 ? qtyField.getText().toString() : "0");
                    double saleRate = Double.parseDouble(BillingHelpers.editTextLength(saleRateField) > 0 ? saleRateField.getText().toString() : "0");
                    double discountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountPercentField) > 0 ? discountPercentField.getText().toString() : "0");
                    double discountAmount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountField) > 0 ? discountAmountField.getText().toString() : "0");
                    if (qty > 0 && saleRate > 0) {
                        double totalAmount;
                        totalAmount = qty * ((gstSwitch.isChecked() && gstPercent > 0) ? BillingHelpers.computeRatio(gstPercent, 100, 1, saleRate) : saleRate);
                        totalAmount -= discountPercent > 0 ? (discountPercent / 100) * totalAmount : (discountAmount > 0) ? discountAmount : 0;
                        double taxableAmount = totalAmount;
                        totalAmount += (gstPercent > 0) ? (gstPercent / 100) * taxableAmount : 0;
                        totalAmount += (cessPercent > 0) ? (cessPercent / 100) * taxableAmount : 0;
                        totalAmountField.setText(String.format("%.2f", totalAmount));
                    }
                } else {
                    qtyField.setText(qtyField.getText().toString());
                }
            }
        });

        // A separate list feeds the unit spinner, so product-specific filtering below never
        // touches the activity's shared units list; allUnits is cleared and refilled in place
        // because unitAdapter holds this object.
        allUnits.clear();
        allUnits.addAll(units);
        UnitAdapter unitAdapter = new UnitAdapter(this, allUnits);
        unitsSpinner.setAdapter(unitAdapter);

        // The adapter wraps gsts directly, so spinner position i is gsts index i; every watcher
        // relies on this when it calls gsts.get with the selected position.
        GstSpinnerAdapter gstAdapter = new GstSpinnerAdapter(this, gsts);
        gstSpinner.setAdapter(gstAdapter);

        // Fires when a rate is picked and also for the initial or programmatic selection. A rate
        // above 0 uses the full formula. A zero rate ignores the inclusive switch and adds only
        // cess: quantity 2, rate 100, 10% discount, 2% cess gives 180 plus 3.60, shown as
        // "183.60".
        gstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (((Spinner) parentView).getId() == R.id.gst_spinner) {
                    double gstRate = gsts.get(position).getIgst();
                    double quantity = Double.parseDouble(BillingHelpers.editTextLength(qtyField) > 0 ? qtyField.getText().toString() : "0");
                    double sale_rate = Double.parseDouble(BillingHelpers.editTextLength(saleRateField) > 0 ? saleRateField.getText().toString() : "0");
                    double cess_percent = Double.parseDouble(BillingHelpers.editTextLength(cessField) > 0 ? cessField.getText().toString() : "0");
                    double itemDiscount_per = Double.parseDouble(BillingHelpers.editTextLength(discountPercentField) > 0 ? discountPercentField.getText().toString() : "0");
                    double itemDiscount_amount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountField) > 0 ? discountAmountField.getText().toString() : "0");
                    if (quantity > 0 && sale_rate > 0 && gstRate > 0) {
                        double totalAmount;
                        totalAmount = quantity * (gstSwitch.isChecked() ? BillingHelpers.computeRatio(gstRate, 100, 1, sale_rate) : sale_rate);
                        totalAmount -= (itemDiscount_per > 0) ? (itemDiscount_per / 100) * totalAmount : (itemDiscount_amount > 0) ? itemDiscount_amount : 0;
                        double taxableAmount = totalAmount;
                        totalAmount += (gstRate / 100) * taxableAmount;
                        totalAmount += (cess_percent > 0) ? (cess_percent / 100) * taxableAmount : 0;
                        totalAmountField.setText(String.format("%.2f", totalAmount));
                    } else if (quantity > 0 && sale_rate > 0) {
                        double totalAmount = quantity * sale_rate;
                        totalAmount -= (itemDiscount_per > 0) ? (itemDiscount_per / 100) * totalAmount : (itemDiscount_amount > 0) ? itemDiscount_amount : 0;
                        totalAmount += (cess_percent > 0) ? (cess_percent / 100) * totalAmount : 0;
                        totalAmountField.setText(String.format("%.2f", totalAmount));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // When editing, the last GST entry whose id matches the item is chosen; with no match, or
        // for a new item, position 0 is used.
        int gstIndexToSelect = 0;
        for (int i = 0; i < gsts.size(); i++) {
            if (isEdit && gsts.get(i).getGst_id() == salesBillItem.getGst_id()) {
                gstIndexToSelect = i;
            }
        }

        // The hint entry shifts every product by one, so product index 3 appears at spinner
        // position 4; the product listener subtracts 1 to get back to the products index.
        ArrayList<String> productNames = new ArrayList<>();
        productNames.add("Select Product");
        int productIndexToSelect = 0;

        for (int i = 0; i < products.size(); i++) {
            if (isEdit && products.get(i).getProduct_id() == salesBillItem.getProduct_id()) {
                productIndexToSelect = (i);
            }
            productNames.add(products.get(i).getProduct_name());
        }

        ArrayAdapter<String> productsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, productNames);
        productsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productsSpinner.setAdapter(productsAdapter);

        // Each setText below fires the watchers registered above, which recompute the total as
        // fields fill in. The item's stored total is written last so it is what finally shows.
        if (isEdit) {
            // index 0 of the product spinner is the "Select Product" hint
            productsSpinner.setSelection(selectedIndex[0] = (productIndexToSelect + 1));

            gstSpinner.setSelection(gstIndexToSelect);

            qtyField.setText(String.format("%.2f", salesBillItem.getQty()));
            saleRateField.setText(String.format("%.2f", salesBillItem.getSale_rate()));
            basePriceField.setText(String.format("%.2f", salesBillItem.getBase_price()));

            // The switch listener is attached only after this block, so restoring the switch here
            // does not trigger a recomputation.
            boolean isIncludingGst = salesBillItem.isIncluding_gst();
            gstSwitch.setChecked(isIncludingGst);

            // Only one discount kind is restored. If both stored values are positive, or neither
            // is, both discount fields stay empty.
            if (salesBillItem.getDiscount_per() > 0 && salesBillItem.getDiscount_per_unit() <= 0) {
                discountPercentField.setText(String.format("%.2f", salesBillItem.getDiscount_per()));
            } else if (salesBillItem.getDiscount_per() <= 0 && salesBillItem.getDiscount_per_unit() > 0) {
                discountAmountField.setText(String.format("%.2f", salesBillItem.getDiscount_per_unit()));
            }

            descriptionField.setText(salesBillItem.getItem_description());
            serialNumberField.setText(salesBillItem.getItem_serial_no());
            hsnCodeField.setText(salesBillItem.getHsn());
            cessField.setText(String.format("%.2f", salesBillItem.getCess()));
            totalAmountField.setText(String.format("%.2f", salesBillItem.getTotal_amount()));
        }

        // Toggling between inclusive and exclusive recomputes the line total. With a zero GST rate
        // the switch has no effect and only discount and cess apply, as in the GST spinner
        // listener.
        gstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                double gstPercent = gsts.get(gstSpinner.getSelectedItemPosition()).getIgst();
                double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyField) > 0 ? qtyField.getText().toString() : "0");
                double sale_rate = Double.parseDouble(BillingHelpers.editTextLength(saleRateField) > 0 ? saleRateField.getText().toString() : "0");
                double cessPercent = Double.parseDouble(BillingHelpers.editTextLength(cessField) > 0 ? cessField.getText().toString() : "0");
                double discountPercent = Double.parseDouble(BillingHelpers.editTextLength(discountPercentField) > 0 ? discountPercentField.getText().toString() : "0");
                double discountAmount = Double.parseDouble(BillingHelpers.editTextLength(discountAmountField) > 0 ? discountAmountField.getText().toString() : "0");
                if (qty > 0 && sale_rate > 0 && gstPercent > 0) {
                    double totalAmount;
                    totalAmount = qty * (gstSwitch.isChecked() ? BillingHelpers.computeRatio(gstPercent, 100, 1, sale_rate) : sale_rate);
                    totalAmount -= (discountPercent > 0) ? (discountPercent / 100) * totalAmount : (discountAmount > 0) ? discountAmount : 0;
                    double taxableAmount = totalAmount;
                    totalAmount += (gstPercent > 0) ? (gstPercent / 100) * taxableAmount : 0;
                    totalAmount += (cessPercent > 0) ? (cessPercent / 100) * taxableAmount : 0;
                    totalAmountField.setText(String.format("%.2f", totalAmount));
                } else if (qty > 0 && sale_rate > 0) {
                    double totalAmount = qty * sale_rate;
                    totalAmount -= (discountPercent > 0) ? (discountPercent / 100) * totalAmount : (discountAmount > 0) ? discountAmount : 0;
                    totalAmount += (cessPercent > 0) ? (cessPercent / 100) * totalAmount : 0;
                    totalAmountField.setText(String.format("%.2f", totalAmount));
                }
            }
        });

        // Also fires for the initial selection set while prefilling. When editing and the selected
        // product is the item's own, the item's stored values are restored and the method returns,
        // so opening an item does not reset it to product defaults. Any other product loads that
        // product's defaults.
        productsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Spinner sp = (Spinner) parentView;
                switch (sp.getId()) {
                    case R.id.products_spinner:
                        if (position > 0) {
                            if (isEdit && products.get(position - 1).getProduct_id() == salesBillItem.getProduct_id()) {
                                selectedIndex[0] = (position - 1);
                                // A product with a measurement gets a short unit list: its primary
                                // unit from units, followed by the units that getUnitsForPrimary
                                // maps to it. A product without one gets every unit, including
                                // "None".
                                if (products.get(selectedIndex[0]).getMeasurement_id() > 0) {
                                    allUnits.clear();
                                    for (Units unit : units) {
                                        if (unit.getUnit_id() == products.get(selectedIndex[0]).getMeasurement_id()) {
                                            allUnits.add(unit);
                                        }
                                    }
                                    List<Units> unitMapping = databaseHelper.getUnitsForPrimary(products.get(selectedIndex[0]).getMeasurement_id());
                                    if (unitMapping.size() > 0) {
                                        allUnits.addAll(unitMapping);
                                    }
                                    unitAdapter.notifyDataSetChanged();
                                } else {
                                    allUnits.clear();
                                    allUnits.addAll(units);
                                    unitAdapter.notifyDataSetChanged();
                                }
                                // The unit position is looked up in the filtered allUnits, not in
                                // units, because the unit spinner's positions follow allUnits;
                                // with no match, position 0 is chosen.
                                int uint_id = 0;
                                for (int i = 0; i < allUnits.size(); i++) {
                                    if (isEdit && allUnits.get(i).getUnit_id() == salesBillItem.getMeasurement_id()) {
                                        uint_id = i;
                                    }
                                }
                                unitsSpinner.setSelection(uint_id);

                                // These values are written with String.valueOf, unformatted,
                                // unlike the two-decimal text used during prefilling; the stored
                                // total is written last so the watchers' recomputation does not
                                // replace it.
                                qtyField.setText(String.valueOf(salesBillItem.getQty()));
                                saleRateField.setText(String.format("%.2f", salesBillItem.getSale_rate()));
                                basePriceField.setText(String.format("%.2f", salesBillItem.getBase_price()));

                                if (salesBillItem.getDiscount_per() > 0 && salesBillItem.getDiscount_per_unit() <= 0) {
                                    discountPercentField.setText(String.valueOf(salesBillItem.getDiscount_per()));
                                } else if (salesBillItem.getDiscount_per() <= 0 && salesBillItem.getDiscount_per_unit() > 0) {
                                    discountAmountField.setText(String.valueOf(salesBillItem.getDiscount_per_unit()));
                                }

                                descriptionField.setText(salesBillItem.getItem_description());
                                serialNumberField.setText(salesBillItem.getItem_serial_no());
                                hsnCodeField.setText(salesBillItem.getHsn());
                                cessField.setText(String.valueOf(salesBillItem.getCess()));
                                totalAmountField.setText(String.valueOf(salesBillItem.getTotal_amount()));
                                return;
                            }

                            // A different product was chosen, so all per-item inputs are reset to
                            // that product's defaults rather than kept from the previous choice.
                            selectedIndex[0] = (position - 1);
                            Product product = products.get(selectedIndex[0]);

                            if (product.getMeasurement_id() > 0) {
                                allUnits.clear();
                                for (Units unit : units) {
                                    if (unit.getUnit_id() == product.getMeasurement_id()) {
                                        allUnits.add(unit);
                                    }
                                }
                                List<Units> unitMapping = databaseHelper.getUnitsForPrimary(product.getMeasurement_id());
                                if (unitMapping.size() > 0) {
                                    allUnits.addAll(unitMapping);
                                }
                                unitAdapter.notifyDataSetChanged();
                            } else {
                                allUnits.clear();
                                allUnits.addAll(units);
                                unitAdapter.notifyDataSetChanged();
                            }

                            // The product's GST id selects the last matching rate; a product
                            // without a GST id, or with no match, selects position 0.
                            if (product.getGst_id() > 0) {
                                int gst_id = 0;
                                for (int i = 0; i < gsts.size(); i++) {
                                    if (gsts.get(i).getGst_id() == product.getGst_id()) {
                                        gst_id = i;
                                    }
                                }
                                gstSpinner.setSelection(gst_id);
                            } else {
                                gstSpinner.setSelection(0);
                            }

                            // The quantity defaults to 1 and both discounts, the description and
                            // the serial number are cleared. The sale price fills both the rate
                            // and base price fields, and the total starts as price × 1 until the
                            // watchers and the switch listener recompute it.
                            qtyField.setText("1");
                            discountPercentField.setText("");
                            discountAmountField.setText("");
                            descriptionField.setText("");
                            serialNumberField.setText("");

                            totalAmountField.setText(String.format("%.2f", (product.getSale_price() * 1)));
                            saleRateField.setText(String.format("%.2f", product.getSale_price()));
                            basePriceField.setText(String.format("%.2f", product.getSale_price()));
                            hsnCodeField.setText(product.getHsn_code() != null ? product.getHsn_code() : "");

                            // A product whose sale_tax_excluding is 0 has its price treated as
                            // including GST, so the switch is turned on.
                            if (product.getSale_tax_excluding() == 0) {
                                gstSwitch.setChecked(true);
                            } else {
                                gstSwitch.setChecked(false);
                            }
                        } else {
                            selectedIndex[0] = -1;
                            allUnits.clear();
                            allUnits.addAll(units);
                            unitAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Copies every dialog field into the item and derives the tax parts. The item is already
        // in items, so nothing is added here; the list only needs recalculating and redrawing.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int productIndex = selectedIndex[0];
                if (productIndex >= 0) {
                    Product selectedProduct = products.get(productIndex);
                    salesBillItem.setProduct_name(selectedProduct.getProduct_name());
                    salesBillItem.setProduct_id(selectedProduct.getProduct_id());
                    double qty = Double.parseDouble(BillingHelpers.editTextLength(qtyField) > 0 ? qtyField.getText().toString() : "0");
                    double sale_rate = Double.parseDouble(BillingHelpers.editTextLength(saleRateField) > 0 ? saleRateField.getText().toString() : "0");

                    salesBillItem.setQty(qty);
                    salesBillItem.setItem_description(BillingHelpers.editTextLength(descriptionField) > 0 ? descriptionField.getText().toString() : "");
                    salesBillItem.setItem_serial_no(BillingHelpers.editTextLength(serialNumberField) > 0 ? serialNumberField.getText().toString() : "");
                    salesBillItem.setHsn(BillingHelpers.editTextLength(hsnCodeField) > 0 ? hsnCodeField.getText().toString() : "");
                    // The selected unit position indexes allUnits, the same filtered list the
                    // spinner shows. An empty short name is stored as "None".
                    salesBillItem.setMeasurement_id(allUnits.get(unitsSpinner.getSelectedItemPosition()).getUnit_id());
                    salesBillItem.setMeasurement(allUnits.get(unitsSpinner.getSelectedItemPosition()).getUnit_short_name() != null ? allUnits.get(unitsSpinner.getSelectedItemPosition()).getUnit_short_name() : "None");

                    double gstPercent = gsts.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    salesBillItem.setGst_id(gsts.get(gstSpinner.getSelectedItemPosition()).getGst_id());
                    salesBillItem.setGst_per(gstPercent);

                    // The unit base price goes through BillingHelpers.computeRatio only when the
                    // switch is on; sale_rate itself is stored as typed.
                    double base_price = gstSwitch.isChecked() ? BillingHelpers.computeRatio(gstPercent, 100, 1, sale_rate) : sale_rate;
                    salesBillItem.setSale_rate(sale_rate);
                    salesBillItem.setBase_price(base_price);

                    salesBillItem.setIncluding_gst(gstSwitch.isChecked());

                    double cess_per = Double.parseDouble(BillingHelpers.editTextLength(cessField) > 0 ? cessField.getText().toString() : "0");
                    double discount_amount = 0, discount_per = Double.parseDouble(BillingHelpers.editTextLength(discountPercentField) > 0 ? discountPercentField.getText().toString() : "0");
                    double discount_per_unit = Double.parseDouble(BillingHelpers.editTextLength(discountAmountField) > 0 ? discountAmountField.getText().toString() : "0");
                    salesBillItem.setCess(cess_per);
                    salesBillItem.setDiscount_per(discount_per);
                    salesBillItem.setDiscount_per_unit(discount_per_unit);
                    salesBillItem.setDiscount_per(discount_per);

                    // Worked example: quantity 3, rate 50, exclusive, 18% GST, flat discount 5
                    // gives base 150, discount 5, taxable 145 and GST 26.10. With a 10% discount
                    // instead, the discount is 15 and the taxable amount is 135.
                    base_price = (qty * base_price);

                    discount_amount = discount_per_unit > 0 ? discount_per_unit : 0;
                    // A percentage discount overrides a flat one, matching the watchers'
                    // precedence.
                    discount_amount = discount_per > 0 ? (discount_per / 100) * base_price : discount_amount;

                    base_price -= discount_amount;

                    salesBillItem.setTaxable_amount(base_price);
                    salesBillItem.setDiscount_amount(discount_amount);
                    salesBillItem.setGst_amount(gstPercent > 0 ? (gstPercent / 100) * base_price : 0);
                    salesBillItem.setCess_amount(cess_per > 0 ? (cess_per / 100) * base_price : 0);
                    // The stored total is read from the dialog's total field, not rebuilt from the
                    // parts above. If that field is empty, the total is 0, and recalculateTotal
                    // will not count the line.
                    salesBillItem.setTotal_amount(Double.parseDouble(BillingHelpers.editTextLength(totalAmountField) > 0 ? totalAmountField.getText().toString() : "0"));

                    recalculateTotal();
                    if (items.size() > 0) {
                        addItemButton.setVisibility(View.GONE);
                        scanButton.setVisibility(View.GONE);
                    } else {
                        addItemButton.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                    }
                    saleItemAdapter.notifyDataSetChanged();
                    dialogRef.dismiss();
                }
            }
        });

        // Only a still-blank item (product id 0) is removed. An existing item keeps its previous
        // values because nothing was copied into it.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (salesBillItem.getProduct_id() == 0) {
                    try {
                        items.remove(salesBillItem);
                        recalculateTotal();
                        if (items.size() > 0) {
                            addItemButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        } else {
                            addItemButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        saleItemAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialogRef.dismiss();
            }
        });

        // Behaves exactly like the cancel button: a blank item is removed from items before the
        // dialog closes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (salesBillItem.getProduct_id() == 0) {
                    try {
                        items.remove(salesBillItem);
                        recalculateTotal();
                        if (items.size() > 0) {
                            addItemButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        } else {
                            addItemButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        saleItemAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialogRef.dismiss();
            }
        });

        // The dialog cannot be dismissed by back or an outside touch. The only ways out are Save,
        // Cancel and Close, and the last two remove a blank item, so no empty row is left behind.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Rebuilds the estimate total from items and keeps the trailing placeholder row in place. On
     * an empty list no placeholder is added and the total becomes 0.
     */
    private void recalculateTotal() {
        if (items.size() > 0) {
            // keep a single placeholder row (product id -100) at the end of the list
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getProduct_id() == -100) {
                    try {
                        items.remove(items.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            SalesBillItem emptyItem = new SalesBillItem();
            emptyItem.setProduct_id(-100);
            items.add(emptyItem);
        }
        // Only positive line totals are added. Example: lines of 214.20 and 145.00 plus the
        // placeholder sum to 359.20, which AppUtils.formatAmountFlexible formats for the field.
        double total = 0;
        for (SalesBillItem item : items) {
            if (item.getTotal_amount() > 0) {
                total += item.getTotal_amount();
            }
        }
        totalAmountField.setText(AppUtils.formatAmountFlexible(total));
    }

    /**
     * Only items with a product id above 0 are sent, so the placeholder and blank rows never reach
     * the database. Each item's GST is split in half into SGST and CGST and also kept whole as
     * IGST. Example: 36 at 18% becomes 18 and 18 at 9% each, plus IGST 36 at 18%.
     */
    private void saveNewSale() {
        ArrayList<SaleProductDetails> saleProductDetails = new ArrayList<>();
        double taxableAmount = 0.0;
        double sgstAmount = 0.0;
        double cgstAmount = 0.0;
        double igstAmount = 0.0;
        double totalDiscountAmount = 0.0;
        double totalAmount = 0.0;
        for (SalesBillItem item : items) {
            if (item.getProduct_id() > 0) {
                taxableAmount += item.getTaxable_amount();
                sgstAmount += item.getGst_amount() > 0 ? item.getGst_amount() / 2 : 0;
                cgstAmount += item.getGst_amount() > 0 ? item.getGst_amount() / 2 : 0;
                igstAmount += item.getGst_amount();
                totalDiscountAmount += item.getDiscount_amount();
                totalAmount += item.getTotal_amount();

                SaleProductDetails saleProductDetailsItem = new SaleProductDetails();
                saleProductDetailsItem.setProduct_id(item.getProduct_id());
                saleProductDetailsItem.setProduct_description(item.getItem_description() != null ? item.getItem_description().toString() : "");
                saleProductDetailsItem.setProduct_serial_no(item.getItem_serial_no() != null ? item.getItem_serial_no().toString() : "");
                saleProductDetailsItem.setHsn_code(item.getHsn() != null ? item.getHsn().toString() : "");
                saleProductDetailsItem.setMeasurement_id(item.getMeasurement_id());
                saleProductDetailsItem.setSale_rate(item.getSale_rate());
                saleProductDetailsItem.setMeasurement(item.getMeasurement());
                saleProductDetailsItem.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                saleProductDetailsItem.setQty(item.getQty());
                saleProductDetailsItem.setGst_id(item.getGst_id());
                saleProductDetailsItem.setIgst_per(item.getGst_per());
                saleProductDetailsItem.setIgst(item.getGst_amount());
                saleProductDetailsItem.setSgst_per((item.getGst_per() / 2));
                saleProductDetailsItem.setSgst((item.getGst_amount() / 2));
                saleProductDetailsItem.setCgst_per((item.getGst_per() / 2));
                saleProductDetailsItem.setCgst((item.getGst_amount() / 2));
                saleProductDetailsItem.setDiscount_per(item.getDiscount_per());
                saleProductDetailsItem.setDiscount_per_unit(item.getDiscount_per_unit());
                saleProductDetailsItem.setDiscount_amount(item.getDiscount_amount());
                saleProductDetailsItem.setCess_per(item.getCess());
                saleProductDetailsItem.setCess_amount(item.getCess_amount());
                saleProductDetailsItem.setTotal_amount(item.getTotal_amount());
                saleProductDetailsItem.setTaxable_amount(item.getTaxable_amount());
                saleProductDetailsItem.setGst_per(item.getGst_per());
                saleProductDetailsItem.setGst_amount(item.getGst_amount());
                saleProductDetails.add(saleProductDetailsItem);
            }
        }

        // Header totals are the sums gathered above. Round-off is always stored as 0.00, and the
        // invoice number is parsed from the field text.
        SaleBill saleBill = new SaleBill();
        saleBill.setInvoice_no(Integer.parseInt(invoiceNumberField.getText().toString()));
        saleBill.setInvoice_date(invoiceDateField.getText().toString());
        saleBill.setParty_id(partyId);
        saleBill.setParty_name(partyField.getText().toString());
        saleBill.setInvoice_notes(BillingHelpers.editTextLength(notesField) > 0 ? notesField.getText().toString() : "");
        saleBill.setState(stateField.getText().toString());
        saleBill.setTaxable_amount(taxableAmount);
        saleBill.setSgst_tax_amount(sgstAmount);
        saleBill.setCgst_tax_amount(cgstAmount);
        saleBill.setIgst_tax_amount(igstAmount);
        saleBill.setDiscount_amount(totalDiscountAmount);
        saleBill.setRound_off(0.00);
        saleBill.setTotal_amount(totalAmount);

        // On success the estimate list opens with FLAG_ACTIVITY_CLEAR_TOP, which removes
        // activities above an existing instance of it. On failure a toast is shown and the form
        // stays as it is.
        if (databaseHelper.saveSaleEstimate(saleBill, saleProductDetails)) {
            Intent intent = new Intent(AddSalesEstimatesActivity.this, ViewEstimateList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(AddSalesEstimatesActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same aggregation as saveNewSale. In addition it passes each item's sale_detail_id so stored
     * rows can be matched, the estimate id, the original invoice number, and deletedItems for rows
     * the user removed.
     */
    private void updateSale() {
        ArrayList<SaleProductDetails> saleProductDetails = new ArrayList<>();
        double taxableAmount = 0.0;
        double sgstAmount = 0.0;
        double cgstAmount = 0.0;
        double igstAmount = 0.0;
        double totalDiscountAmount = 0.0;
        double totalAmount = 0.0;
        for (SalesBillItem item : items) {
            if (item.getProduct_id() > 0) {
                taxableAmount += item.getTaxable_amount();
                sgstAmount += item.getGst_amount() > 0 ? item.getGst_amount() / 2 : 0;
                cgstAmount += item.getGst_amount() > 0 ? item.getGst_amount() / 2 : 0;
                igstAmount += item.getGst_amount();
                totalDiscountAmount += item.getDiscount_amount();
                totalAmount += item.getTotal_amount();

                SaleProductDetails saleProductDetailsItem = new SaleProductDetails();
                saleProductDetailsItem.setSale_detail_id(item.getSale_detail_id());
                saleProductDetailsItem.setProduct_id(item.getProduct_id());
                saleProductDetailsItem.setProduct_description(item.getItem_description() != null ? item.getItem_description().toString() : "");
                saleProductDetailsItem.setProduct_serial_no(item.getItem_serial_no() != null ? item.getItem_serial_no().toString() : "");
                saleProductDetailsItem.setHsn_code(item.getHsn() != null ? item.getHsn().toString() : "");
                saleProductDetailsItem.setMeasurement_id(item.getMeasurement_id());
                saleProductDetailsItem.setSale_rate(item.getSale_rate());
                saleProductDetailsItem.setMeasurement(item.getMeasurement());
                saleProductDetailsItem.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                saleProductDetailsItem.setQty(item.getQty());
                saleProductDetailsItem.setGst_id(item.getGst_id());
                saleProductDetailsItem.setIgst_per(item.getGst_per());
                saleProductDetailsItem.setIgst(item.getGst_amount());
                saleProductDetailsItem.setSgst_per((item.getGst_per() / 2));
                saleProductDetailsItem.setSgst((item.getGst_amount() / 2));
                saleProductDetailsItem.setCgst_per((item.getGst_per() / 2));
                saleProductDetailsItem.setCgst((item.getGst_amount() / 2));
                saleProductDetailsItem.setDiscount_per(item.getDiscount_per());
                saleProductDetailsItem.setDiscount_per_unit(item.getDiscount_per_unit());
                saleProductDetailsItem.setDiscount_amount(item.getDiscount_amount());
                saleProductDetailsItem.setCess_per(item.getCess());
                saleProductDetailsItem.setCess_amount(item.getCess_amount());
                saleProductDetailsItem.setTotal_amount(item.getTotal_amount());
                saleProductDetailsItem.setTaxable_amount(item.getTaxable_amount());
                saleProductDetailsItem.setGst_per(item.getGst_per());
                saleProductDetailsItem.setGst_amount(item.getGst_amount());
                saleProductDetails.add(saleProductDetailsItem);
            }
        }

        SaleBill saleBill = new SaleBill();
        saleBill.setSale_id(editSaleId);
        saleBill.setInvoice_no(Integer.parseInt(invoiceNumberField.getText().toString()));
        saleBill.setOld_invoice_no(oldInvoiceNo);
        saleBill.setInvoice_date(invoiceDateField.getText().toString());
        saleBill.setParty_id(partyId);
        saleBill.setParty_name(partyField.getText().toString());
        saleBill.setInvoice_notes(BillingHelpers.editTextLength(notesField) > 0 ? notesField.getText().toString() : "");
        saleBill.setState(stateField.getText().toString());
        saleBill.setTaxable_amount(taxableAmount);
        saleBill.setSgst_tax_amount(sgstAmount);
        saleBill.setCgst_tax_amount(cgstAmount);
        saleBill.setIgst_tax_amount(igstAmount);
        saleBill.setDiscount_amount(totalDiscountAmount);
        saleBill.setRound_off(0.00);
        saleBill.setTotal_amount(totalAmount);

        if (databaseHelper.updateSaleEstimate(saleBill, saleProductDetails, deletedItems)) {
            Intent intent = new Intent(AddSalesEstimatesActivity.this, ViewEstimateList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(AddSalesEstimatesActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the scanner for SCAN_REQUEST if the camera permission is held. Otherwise it requests
     * the permission first, and onRequestPermissionsResult opens the remembered scanner class.
     */
    public void startScannerActivity(Class<?> scannerClass) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            // remember the scanner so it can be opened once the permission is granted
            this.pendingScannerClass = scannerClass;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, CAMERA_PERMISSION_REQUEST);
        } else {
            startActivityForResult(new Intent(this, scannerClass), SCAN_REQUEST);
        }
    }

    /**
     * The add-party result comes back through partyLauncher's callback, which reloads parties and
     * selects the new one.
     */
    public void openAddParty() {
        Intent intent = new Intent(this, AddPartyActivity.class);
        partyLauncher.launch(intent);
    }

    /**
     * Only a successful SCAN_REQUEST is handled. The "scan_barcode" extra is expected to be a list
     * of SalesBillItem objects, which are appended as they are and then trigger the same total and
     * button updates as a manual edit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK) {
            new ArrayList<>();
            ArrayList scannedItems = (ArrayList) data.getSerializableExtra("scan_barcode");
            if (scannedItems != null && !scannedItems.isEmpty()) {
                items.addAll(scannedItems);
                recalculateTotal();
                if (items.size() > 0) {
                    addItemButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                } else {
                    addItemButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }
                saleItemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The order below matters. The lists are created before the adapters that wrap them,
     * partyAdapter exists before loadLookupData, and the lookups are loaded before any estimate is
     * copied in, so party names can be matched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sale_estimate);

        // Edge-to-edge layout and the insets listener are applied only from SDK level
        // VANILLA_ICE_CREAM onward; older versions keep the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.my_add_sale_activity_layout), new InsetsDispatcher(2));
        }

        setupActionBar();
        databaseHelper = new BillingDatabaseHelper(this);
        financialYear = databaseHelper.getCurrentFinancialYear();
        stateNames = getResources().getStringArray(R.array.states_arrays);
        Intent intent = getIntent();
        // The edit extra is checked first, so an intent with both extras opens in edit mode and
        // the duplicate id is ignored.
        if (intent.hasExtra("SALE_ESTIMATE_EDIT_ID")) {
            isEditMode = true;
            editSaleId = intent.getIntExtra("SALE_ESTIMATE_EDIT_ID", 0);
        } else if (intent.hasExtra("SALE_ESTIMATE_DUPLICATE_ID")) {
            duplicateSaleId = intent.getIntExtra("SALE_ESTIMATE_DUPLICATE_ID", 0);
        }
        parties = new ArrayList<>();
        items = new ArrayList<>();
        deletedItems = new ArrayList<>();
        products = new ArrayList<>();
        units = new ArrayList<>();
        gsts = new ArrayList<>();

        detailsLayout = findViewById(R.id.main_details);
        invoiceNumberField = findViewById(R.id.invoice_no);
        invoiceDateField = findViewById(R.id.invoice_date);
        totalAmountField = findViewById(R.id.total);
        notesField = findViewById(R.id.notes);
        partyField = findViewById(R.id.party_selector);
        stateField = findViewById(R.id.state_selector);
        editButton = findViewById(R.id.edit_save_sale);
        deleteButton = findViewById(R.id.delete_cancel_sale);
        itemsRecycler = findViewById(R.id.items_container);

        stateField.setOnItemSelectedListener(this);
        ArrayAdapter<String> stateAdapter = new ArrayAdapter(AddSalesEstimatesActivity.this, R.layout.spinner_text, getResources().getStringArray(R.array.states_arrays));
        stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        stateField.setAdapter(stateAdapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        itemsRecycler.setLayoutManager(layoutManager);
        itemsRecycler.setHasFixedSize(false);
        saleItemAdapter = new SalesBillAdapter(this, items, itemActionListener);
        itemsRecycler.setAdapter(saleItemAdapter);
        scanButton = findViewById(R.id.scan_items);
        addItemButton = findViewById(R.id.add_items);
        // As with the row's shipping action, the blank item is placed in items before the dialog
        // opens, so the dialog's handlers can remove it if it is abandoned.
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalesBillItem salesBillItem = new SalesBillItem();
                items.add(salesBillItem);
                showItemDialog(salesBillItem);
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScannerActivity(HalfScannerActivity.class);
            }
        });
        partyAdapter = new PartyAutoCompleteAdapter(this, R.layout.spinner_text, parties);
        partyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        partyField.setAdapter(partyAdapter);
        loadLookupData();

        // A duplicate takes the next estimate number and today's date before the stored contents
        // are copied in; edit mode keeps the stored number and date instead.
        if (duplicateSaleId > 0) {
            setDefaultInvoice();
            loadDuplicateSale();
        } else if (isEditMode && editSaleId > 0) {
            loadEditSale();
        } else {
            setDefaultInvoice();
        }


        // The current date text, if any, is passed on so the picker opens at that date rather than
        // today.
        invoiceDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(BillingHelpers.textViewLength(invoiceDateField) > 0 ? invoiceDateField.getText().toString() : "");
            }
        });
        // Drives the edit state by the button's text. "EDIT" either shows the locked-estimate info
        // or hides the details layout and switches the buttons to SAVE and CANCEL. Any other
        // label, including the initial one for new and duplicate estimates, validates and then
        // saves or updates.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editButton.getText().equals("EDIT")) {
                    if (!canEditSale) {
                        showInfoDialog();
                    } else {
                        detailsLayout.setVisibility(View.GONE);
                        editButton.setText("SAVE");
                        deleteButton.setText("CANCEL");
                    }
                } else {
                    if (validateForm()) {
                        // editSaleId above 0 with edit mode means a stored estimate, so it is
                        // updated. Duplicates and new estimates are always inserted as new.
                        if (isEditMode && editSaleId > 0) {
                            updateSale();
                        } else {
                            saveNewSale();
                        }
                    }
                }
            }
        });

        // "DELETE" asks for confirmation before deleting the estimate; any other label, CANCEL or
        // the new-estimate label, just closes the screen.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteButton.getText().equals("DELETE")) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AddSalesEstimatesActivity.this);
                    String string2 = getString(R.string.deleting_sale);
                    dialogBuilder.setTitle(string2);
                    dialogBuilder.setMessage(getString(R.string.you_are_deleting_sale_estimate_once_deleted_you_cannot_recover_this_sale_in_future_do_you_want_to_delete_this_sale));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The screen closes only when the delete succeeds; if it fails, the
                            // activity stays open.
                            if (databaseHelper.deleteSaleEstimate(editSaleId)) {
                                finish();
                                dialog.dismiss();
                            }
                        }
                    });
                    dialogBuilder.setNegativeButton(AddSalesEstimatesActivity.this.getString(R.string.no), new DialogInterface.OnClickListener() {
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

        // position indexes parties directly. The id -1 entry opens the add-party screen. A
        // positive id becomes partyId and fills the state field from that party's stored state.
        partyField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPartyId = parties.get(position).getParty_id();
                if (selectedPartyId == -1) {
                    openAddParty();
                }
                if (selectedPartyId > 0) {
                    partyId = parties.get(position).getParty_id();
                    stateField.setText(parties.get(position).getParty_state(), false);
                }
            }
        });

    }

    /**
     * Public entry point for applying system-bar padding; it delegates to applyPaddingFromInsets.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        return applyPaddingFromInsets(view, insets);
    }

    /**
     * Handles selection events on the party_selector id. It fills the state from the chosen party
     * but does not change partyId; only the item-click handler in onCreate sets it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        switch (parentView.getId()) {
            case R.id.party_selector:
                selectedPartyId = parties.get(position).getParty_id();
                String selectedParty = parentView.getItemAtPosition(position).toString();
                if (selectedPartyId == -1) {
                    openAddParty();
                }
                if (selectedPartyId > 0) {
                    stateField.setText(parties.get(position).getParty_state(), false);
                }
                break;
        }
    }

    /**
     * The action-bar home button closes the screen without saving; any unsaved changes are lost.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled. A granted permission reopens the scanner that was
        // pending when the request was made; a denial shows a toast and nothing opens.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, re-trigger the scanner
                if (pendingScannerClass != null) {
                    startActivityForResult(new android.content.Intent(this, pendingScannerClass), SCAN_REQUEST);
                }
            } else {
                Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the picker at the date in the field, or at today when the text is empty. The day and
     * year are parsed from the dd-MM-yyyy parts, and DatePickerDialog expects a zero-based month.
     */
    @SuppressLint("WrongConstant")
    public void showDatePicker(String currentDate) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (!currentDate.equals("")) {
            // the date text is in dd-MM-yyyy form
            String[] parts = currentDate.split("-");
            year = Integer.parseInt(parts[2].trim());
            month = Integer.parseInt(parts[1].trim()) - 1;
            day = Integer.parseInt(parts[0].trim());
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                // The picker reports a zero-based month, so index 2 becomes month number 3. Values
                // below 10 take the "0" variant, matching the two-digit dd-MM-yyyy form that
                // setDefaultInvoice writes and this method splits.
                int monthNumber = selectedMonth + 1;
                String monthText = "" + monthNumber;
                String dayText = "" + selectedDay;
                String paddedMonth = monthNumber < 10 ? "0" + monthNumber : monthText;
                String date = BillingHelpers.concatValues(selectedDay < 10 ? "0" + selectedDay : dayText, "-", paddedMonth, "-", selectedYear);
                invoiceDateField.setText(date);
            }
        }, year, month, day).show();
    }
}
