/*
 * Lets the user create, edit or duplicate a purchase return, or prefill one from a purchase bill,
 * and stores it through BillingDatabaseHelper. onCreate picks the start mode from intent extras,
 * wires the widgets, and fills the party, product, GST, unit and cash/bank lists through
 * loadDropdowns. One loader then puts bill values into the form and into saleItems, the list the
 * items recycler shows. Each line item is edited in place in the dialog from showItemDialog, whose
 * watchers and listeners recompute that line's total; saving a line calls updateTotals, which
 * keeps a blank row at the end and rewrites the bill total, received and balance fields. The save
 * button runs validateForm and then saveNewReturn or updateExistingReturn, which sum the real
 * items into a SaleBill plus one SaleProductDetails per item.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One activity instance holds all form state in fields, because the many anonymous listeners below
 * read and write the same lists, ids and flags. It implements OnItemSelectedListener so it can be
 * passed directly as a listener, as onCreate does for stateEdit.
 */
public class PurchaseReturnActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Passed to startActivityForResult when a scanner is launched, and matched in onActivityResult
     * to pick up the scanned items.
     */
    private static final int SCANNER_REQUEST_CODE = 9631;
    /**
     * Tags the camera permission request so onRequestPermissionsResult can tell its answer apart.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1369;

    /**
     * Holds the scanner class while the camera permission prompt is open, so
     * onRequestPermissionsResult can launch it after a grant. It stays null until a launch first
     * needs permission.
     */
    private Class<?> pendingScannerClass;
    private AutoCompleteTextView partyEdit;
    EditText paymentRefEdit,invoiceNoEdit,dueDateEdit,returnInvoiceNoEdit,returnDateEdit,notesEdit;
    EditText totalAmountEdit,receivedAmountEdit;
    TextView balanceText;
    LinearLayout bankLayout;
    CheckBox fullPaymentCheckBox;

    Spinner cashBankSpinner;
    Button scanButton, addItemButton;

    AutoCompleteTextView stateEdit;
    String[] stateNames;

    RecyclerView itemsRecycler;
    LinearLayoutManager layoutManager;
    SalesBillAdapter itemsAdapter;
    RelativeLayout formLayout;

    /**
     * Set only when the intent carries PURCHASE_RETURN_EDIT_ID. Together with editId > 0 it makes
     * the save button update the stored return instead of inserting a new one.
     */
    boolean isEditMode = false;
    int editId = 0;
    /**
     * Party id written to the saved bill. It starts at -100, and the party text watcher puts it
     * back to -100 when the typed name matches no party, so -100 stands for text that is not a
     * known party.
     */
    int partyId = -100;
    /**
     * Id of the entry last picked from the party drop-down. The value -1 belongs to the blank
     * first entry built in loadParties and opens the add-party screen.
     */
    int selectedPartyId;
    /**
     * Invoice number the edited return had when loaded. updateExistingReturn sends it as
     * old_invoice_no next to the possibly changed number.
     */
    int oldInvoiceNo = 0;
    /**
     * Decided in loadEditBill from the cheque status. While false, the EDIT and DELETE buttons
     * show dialogs instead of unlocking or deleting.
     */
    boolean canEdit = false;

    /**
     * Set when both FROM_PURCHASE and PURCHASE_ID are present; loadFromPurchase then seeds the
     * return from that purchase bill.
     */
    boolean fromPurchase = false;
    int purchaseId = 0;

    /**
     * Id of a stored return to copy into a new one; 0 means no copy.
     */
    int duplicateId = 0;

    List<CashBankModel> cashBankList;
    ArrayList<Party> parties;
    PartyAutoCompleteAdapter partyAdapter;
    /**
     * Items shown by itemsRecycler and summed by updateTotals and the save methods. Every change
     * is made on this same list and followed by itemsAdapter.refresh().
     */
    List<SalesBillItem> saleItems;
    /**
     * Deleted items that already had a stored detail row (sale_detail_id > 0). They are handed to
     * updatePurchaseReturn; items that were never stored are dropped without being listed.
     */
    List<SalesBillItem> removedItems;
    /**
     * Index 0 is the "None" entry with id -1 added by loadDropdowns. showItemDialog copies this
     * list into its own productUnits.
     */
    List<Units> units;
    List<Product> products;
    /**
     * Positions match the GST spinner in the item dialog, so gstSpinner.getSelectedItemPosition()
     * indexes this list directly.
     */
    List<Gst> gstList;

    /**
     * The click handlers branch on the visible text of these buttons ("EDIT"/"SAVE" and
     * "DELETE"/"CANCEL"), so the labels double as the screen's mode. Changing the label strings
     * changes behaviour.
     */
    Button editSaveButton, deleteCancelButton;

    private BillingDatabaseHelper database;
    /**
     * Loaded once in onCreate; validateForm rejects a return date outside it.
     */
    FinancialYear financialYear;

    // pads the view by the system bar insets
    public static WindowInsetsCompat handleWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        // Returns the same insets object it got, so the insets are not consumed and still reach
        // child views. onCreate installs a lambda that does the same padding.
        Insets systemBarsInsets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
        return insetsCompat;
    }

    /**
     * The order below matters. The database and lists must exist before loadDropdowns, and
     * loadDropdowns must fill the parties and cash/bank entries before any loader looks up ids in
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558479);
        // Only from API 35 does the activity draw edge to edge and pad pageContent by the system
        // bar insets, so content is not drawn under the status and navigation bars. Older versions
        // keep the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            EdgeToEdge.enable(this);

            View v = findViewById(R.id.pageContent);
            // Does the same work as handleWindowInsets: pads pageContent by the system bar insets
            // and passes the insets on unchanged.
            ViewCompat.setOnApplyWindowInsetsListener(v, (view, insetsCompat) -> {
                Insets systemBarsInsets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
                return insetsCompat;
            });

        }
        setupActionBar();
        database = new BillingDatabaseHelper(this);
        // Read once here; validateForm checks the return date against this value.
        financialYear = database.getCurrentFinancialYear();
        stateNames = getResources().getStringArray(2130903040);

        //Check if it is edit request
        Intent intent = getIntent();
        // The extras are checked in a fixed order: an edit id wins over a from-purchase request,
        // which wins over a duplicate request. A missing int extra reads as 0, and the mode
        // chooser further down only acts on ids above 0, so such a start falls back to a new blank
        // return.
        if(intent.hasExtra("PURCHASE_RETURN_EDIT_ID"))
        {
            isEditMode = true;
            editId = intent.getIntExtra("PURCHASE_RETURN_EDIT_ID",0);
        }else if (intent.hasExtra("FROM_PURCHASE") && intent.hasExtra("PURCHASE_ID")){
            //Check if it is from purchase
            fromPurchase = true;
            purchaseId = intent.getIntExtra("PURCHASE_ID",0);
        } else if (intent.hasExtra("PURCHASE_RETURN_DUPLICATE_ID")){
            duplicateId = intent.getIntExtra("PURCHASE_RETURN_DUPLICATE_ID",0);
        }

        // Created before the adapters below are built on them. Later code only clears or adds to
        // these lists and never assigns new ones.
        cashBankList = new ArrayList<>();
        parties = new ArrayList<>();
        saleItems = new ArrayList<>();
        removedItems = new ArrayList<>();
        products = new ArrayList<>();
        units = new ArrayList<>();
        gstList = new ArrayList<>();
        formLayout = findViewById(R.id.formLayout);
        invoiceNoEdit = findViewById(R.id.invoiceNoEdit);
        returnInvoiceNoEdit = findViewById(R.id.returnInvoiceNoEdit);
        returnDateEdit = findViewById(R.id.returnDateEdit);
        dueDateEdit = findViewById(R.id.dueDateEdit);
        totalAmountEdit = findViewById(R.id.totalAmountEdit);
        receivedAmountEdit = findViewById(R.id.receivedAmountEdit);
        fullPaymentCheckBox = findViewById(R.id.fullPaymentCheckBox);
        balanceText = findViewById(R.id.balanceText);
        partyEdit = findViewById(R.id.partyEdit);
        paymentRefEdit = findViewById(R.id.paymentRefEdit);
        cashBankSpinner = findViewById(R.id.cashBankSpinner);
        stateEdit = findViewById(R.id.stateEdit);
        notesEdit = findViewById(R.id.notesEdit);
        bankLayout = findViewById(R.id.bankLayout);
        editSaveButton = findViewById(R.id.saveButton);
        deleteCancelButton = findViewById(R.id.cancelButton);

        //Sales Items
        itemsRecycler = findViewById(R.id.itemsRecycler);
        // A vertical list whose height changes as items are added or removed, hence
        // setHasFixedSize(false).
        layoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        itemsRecycler.setLayoutManager(layoutManager);
        itemsRecycler.setHasFixedSize(false);
        // itemActionListener is a field initializer, so it already exists when onCreate runs and
        // can be handed to the adapter here.
        itemsAdapter = new SalesBillAdapter(this,saleItems,itemActionListener);
        itemsRecycler.setAdapter(itemsAdapter);

        stateEdit.setOnItemSelectedListener(this);
        // Suggests state names from the same resource array that was read into stateNames. Party
        // choices and the loaders also write states into this field with filtering turned off.
        ArrayAdapter<String> stateAdapater = new ArrayAdapter<>(this, 2131558636,getResources().getStringArray(2130903040));
        stateAdapater.setDropDownViewResource(2131558681);
        stateEdit.setAdapter(stateAdapater);

        scanButton = findViewById(R.id.scanButton);
        addItemButton = findViewById(R.id.addItemButton);

        // A new line starts as an empty SalesBillItem that is placed in saleItems before the
        // dialog opens. The dialog treats an item whose product id is 0 as new, and its close and
        // delete buttons remove such an item again, so a cancelled add leaves no row behind.
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 //Show add UI
                SalesBillItem salesItem = new SalesBillItem();
                saleItems.add(salesItem);
                showItemDialog(salesItem);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through openScannerActivity so the camera permission is checked before the
                // scanner starts.
                openScannerActivity(HalfScannerActivity.class);
            }
        });

        //Handle party auto complete
        partyAdapter = new PartyAutoCompleteAdapter(this, 2131558636,parties);
        partyAdapter.setDropDownViewResource(2131558681);
        partyEdit.setAdapter(partyAdapter);

        //Load drop downs
        loadDropdowns();
        // Only one loader runs. New, from-purchase and duplicate starts get a fresh invoice number
        // and today's return date from fillNewInvoiceDefaults. An edit keeps the stored number and
        // date from loadEditBill.
        if(fromPurchase && purchaseId > 0)
        {
            //Construct return items from the purchase bill
            fillNewInvoiceDefaults();
            loadFromPurchase();
        } else if (duplicateId > 0) {
            //Duplicate the bill values
            fillNewInvoiceDefaults();
            loadDuplicateBill();
        }
        else if(isEditMode && editId > 0)
        {
            loadEditBill();
        }else {
            //Bind New invoice
            fillNewInvoiceDefaults();
        }

        returnDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current text so the picker opens on that date; an empty field opens
                // on today.
                showReturnDatePicker(BillingHelpers.editTextLength(returnDateEdit) > 0 ? returnDateEdit.getText().toString() : "");
            }
        });

        dueDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDueDatePicker(BillingHelpers.editTextLength(dueDateEdit) > 0 ? dueDateEdit.getText().toString() : "");
            }
        });

        editSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "EDIT" is only set by loadEditBill, so this branch is an edited return that is
                // still locked. Unlocking hides formLayout, which loadEditBill made visible, and
                // relabels the buttons so the next press of this button saves.
                if(editSaveButton.getText().equals("EDIT"))
                {
                    if (!canEdit){
                        showEditBlockedDialog();
                    }else {
                        formLayout.setVisibility(View.GONE);
                        editSaveButton.setText("SAVE");
                        deleteCancelButton.setText("CANCEL");
                    }
                }else {
                    //Do save operation
                    if(validateForm()) {
                        // When the length check passes for both due date and return invoice number,
                        // the return is saved at once. Otherwise a confirmation dialog comes first
                        // and saves only from its positive button.
                        if(BillingHelpers.editTextLength(dueDateEdit) > 0 && BillingHelpers.editTextLength(returnInvoiceNoEdit) > 0)
                        {
                            // Edit mode with a real id updates the stored return; every other
                            // start inserts a new one. On success the list screen is started with
                            // FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above an
                            // existing instance of it in the task. On failure a toast is shown and
                            // the form stays open for another try.
                            if(isEditMode && editId > 0){
                                if(updateExistingReturn()) {
                                    Intent intent1 = new Intent(PurchaseReturnActivity.this, ViewPurchaseReturnList.class);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent1);
                                }else {
                                    Toast.makeText(PurchaseReturnActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                if(saveNewReturn()) {
                                    Intent intent1 = new Intent(PurchaseReturnActivity.this, ViewPurchaseReturnList.class);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent1);
                                }else {
                                    Toast.makeText(PurchaseReturnActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else {
                            // Shown when the due date or the return invoice number is empty.
                            // Cancelling only closes the dialog, and nothing is saved unless the
                            // positive button is pressed.
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(PurchaseReturnActivity.this);
                            dialog.setTitle(getString(2131952061));
                            dialog.setMessage(getString(2131952062));
                            dialog.setCancelable(true);
                            dialog.setPositiveButton(getString(2131951995), new DialogInterface.OnClickListener() {
                                // Repeats the same update-or-insert choice as the direct save
                                // path, so a change to one path must be made in both.
                                public void onClick(DialogInterface dialog1, int id) {
                                    //Do Save OR update operation
                                    if(isEditMode && editId > 0){
                                        if(updateExistingReturn()) {
                                            Intent intent1 = new Intent(PurchaseReturnActivity.this, ViewPurchaseReturnList.class);
                                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent1);
                                            dialog1.dismiss();
                                        }else {
                                            Toast.makeText(PurchaseReturnActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                                            dialog1.dismiss();
                                        }
                                    }else {
                                        if(saveNewReturn()) {
                                            Intent intent1 = new Intent(PurchaseReturnActivity.this, ViewPurchaseReturnList.class);
                                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent1);
                                            dialog1.dismiss();
                                        }else {
                                            Toast.makeText(PurchaseReturnActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                                            dialog1.dismiss();
                                        }
                                    }
                                }
                            });
                            dialog.setNegativeButton(getString(2131951687).toUpperCase(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog1, int id) {
                                    dialog1.cancel();
                                }
                            });
                            dialog.create().show();
                        }

                    }
                }
            }
        });

        deleteCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "DELETE" is only set by loadEditBill and is replaced by "CANCEL" once editing is
                // unlocked. Deleting is therefore offered only for a loaded return that is still
                // locked; with "CANCEL" the button just closes the screen.
                if(deleteCancelButton.getText().equals("DELETE"))
                {
                    // A return that may not be edited may not be deleted either. This dialog only
                    // informs and offers one dismiss button.
                    if (!canEdit){
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(PurchaseReturnActivity.this);
                        dialog.setTitle(getString(2131951775));
                        dialog.setMessage(getString(2131951776));
                        dialog.setCancelable(true);
                        dialog.setPositiveButton(getString(2131951961), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog1, int id) {
                                dialog1.dismiss();
                            }
                        });
                        dialog.create().show();
                    }else {
                        //Delete purchase return
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(PurchaseReturnActivity.this);
                        dialog.setTitle(getString(2131951769));
                        dialog.setMessage(getString(2131951770));
                        dialog.setCancelable(true);
                        dialog.setPositiveButton(getString(2131951961), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog1, int id) {
                                // Deletes by editId and closes the screen on success. When the
                                // delete returns false, no message is shown.
                                if (database.deletePurchaseReturn(editId)) {
                                    finish();
                                    dialog1.dismiss();
                                }
                            }
                        });
                        dialog.setNegativeButton(getString(2131951687), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog1, int id) {
                                dialog1.dismiss();
                            }
                        });
                        dialog.create().show();
                    }

                }
                else {
                    //Exit the activity
                    finish();
                }
            }
        });

        // Recomputes the balance whenever the received text changes, including changes made by
        // setText in updateTotals and in the full-payment checkbox.
        receivedAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Balance is total minus received, with two decimals; for example, total 1180.00
                // and received 500 give 680.00. With a total of 0 or an empty total the balance is
                // left untouched. With an empty received field the balance copies the total text.
                if (BillingHelpers.editTextLength(receivedAmountEdit) > 0){
                    double totalAmount = BillingHelpers.editTextLength(totalAmountEdit) > 0 ? BillingHelpers.parseTextDouble(totalAmountEdit) : 0;
                    double receivedAmount = BillingHelpers.editTextLength(receivedAmountEdit) > 0 ? BillingHelpers.parseTextDouble(receivedAmountEdit) : 0;
                    if (totalAmount > 0) {
                        //Update balance
                        balanceText.setText(String.format("%.2f", (totalAmount - receivedAmount)));
                    }
                }else {
                    //Received Amount Zero
                    balanceText.setText(totalAmountEdit.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Checking copies the total into received and locks both fields; the copy fires the
        // received watcher, which computes 0.00, and then the balance is set to "0". Unchecking
        // unlocks them, blanks the balance and clears received, whose watcher then puts the total
        // text back into the balance.
        fullPaymentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //Manual OR checked
                if (b){
                    receivedAmountEdit.setText(totalAmountEdit.getText().toString());
                    balanceText.setText("0");
                    receivedAmountEdit.setEnabled(false);
                    balanceText.setEnabled(false);
                }else {
                    receivedAmountEdit.setEnabled(true);
                    balanceText.setEnabled(true);
                    balanceText.setText("");
                    receivedAmountEdit.setText("");
                }
            }
        });

        // The position indexes parties directly. The blank entry (id -1) opens the add-party
        // screen. A real party sets partyId and fills in its state without filtering the state
        // list.
        partyEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPartyId = parties.get(position).getParty_id();
                if (selectedPartyId == -1){
                    openAddParty();
                }
                if (selectedPartyId > 0){
                    partyId = parties.get(position).getParty_id();
                    stateEdit.setText(parties.get(position).getParty_state(), false);
                }
            }
        });

        // Keeps partyId in step with typed text even when nothing is picked from the list.
        partyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares the trimmed text with each party name, ignoring case, and stops at the
                // first match, taking its id and state. Each non-matching party visited before
                // that resets partyId to -100 and clears the state, so a name that matches nothing
                // leaves -100 and an empty state. Empty text changes nothing. The loaders'
                // setText(name, false) also fires this watcher, which is why they set the stored
                // state afterwards.
                if (partyEdit.getText().toString().trim().length() > 0)
                {
                    for (Party obj:parties) {
                        if (obj.getParty_name().toLowerCase().equals(partyEdit.getText().toString().trim().toLowerCase())){
                            partyId = obj.getParty_id();
                            stateEdit.setText(obj.getParty_state(), false);
                            break;
                        }else {
                            partyId = -100;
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
     * Fills the lists that the form and the item dialog draw from. Parties are loaded with no
     * preselection and products with getProducts(0). Units get a "None" entry with id -1 at the
     * front, so the unit spinner is never empty.
     */
    private void loadDropdowns()
    {
        //Load Parties
        loadParties(0);

        //Load Product
        products.addAll(database.getProducts(0));

        //Load GST
        gstList.addAll(database.getAllGst());

        //Load Units and add None as well
        Units u = new Units();
        u.setUnit_id(-1);
        u.setUnit_name("None");
        units.add(u);
        units.addAll(database.loadUnits());

        //Load Cash/Bank
        cashBankList.addAll(database.listCashBanks(false));
        // Spinner positions index cashBankList; both save methods read the payment mode through
        // getSelectedItemPosition() into this list.
        CashBankSpinnerAdapter cashBankSpinnerAdapter = new CashBankSpinnerAdapter(this, android.R.layout.simple_spinner_item, cashBankList);
        cashBankSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cashBankSpinner.setAdapter(cashBankSpinnerAdapter);
        cashBankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //Check if selected cash bank is BANK, then we need to show few controls
                if(!cashBankSpinnerAdapter.getItem(i).getCash_bank_name().equals("Cash"))
                {
                    bankLayout.setVisibility(View.VISIBLE);
                    paymentRefEdit.setVisibility(View.VISIBLE);
                }else {
                    bankLayout.setVisibility(View.GONE);
                    paymentRefEdit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    /**
     * Copies the return invoice number, due date, party, state and items from a stored return into
     * a new one. fillNewInvoiceDefaults has already set the invoice number and return date.
     * Received is reset to 0.00 with the full total as balance, and the reference is cleared. The
     * payment mode is not copied, so the spinner keeps its current entry.
     */
    private void loadDuplicateBill(){
        SaleBill duplicateItem = database.getPurchaseReturnBill(duplicateId);
        if (duplicateItem != null){

            returnInvoiceNoEdit.setText(""+duplicateItem.getReturn_invoice_no());

            dueDateEdit.setText(duplicateItem.getDue_date());
            // Formats with a fixed en-IN locale, which writes the decimal part after a dot, the
            // form that Double.parseDouble reads back later.
            totalAmountEdit.setText(String.format(new Locale("en", "IN"),"%.2f", duplicateItem.getTotal_amount()));
            receivedAmountEdit.setText(String.format(new Locale("en", "IN"),"%.2f", 0.0));
            balanceText.setText(String.format(new Locale("en", "IN"),"%.2f", duplicateItem.getTotal_amount() - 0.0));

            // The party is looked up by id. When no party matches, partyId and the party text stay
            // as they were.
            if(parties.size() > 0)
            {
                for(int j=0; j < parties.size(); j++)
                {
                    if(parties.get(j).getParty_id() == duplicateItem.getParty_id())
                    {
                        partyId = duplicateItem.getParty_id();
                        partyEdit.setText(parties.get(j).getParty_name(), false);
                        break;
                    }
                }
            }

            paymentRefEdit.setText("");

            stateEdit.setText(duplicateItem.getState(), false);
            // Items are added in their stored order and the recycler is redrawn. updateTotals is
            // not called, so the total fields keep the copied values until a line is changed.
            saleItems.addAll(duplicateItem.getSalesBillItems());
            itemsAdapter.refresh();

        }
    }

    //To load the edit Invoice from database and related customer
    private void loadEditBill()
    {
        // The buttons are relabelled before the lookup, so the form starts locked even if no bill
        // is found.
        editSaveButton.setText("EDIT");
        deleteCancelButton.setText("DELETE");
        SaleBill editItem = database.getPurchaseReturnBill(editId);
        if(editItem != null)
        {
            // Kept so that updateExistingReturn can send both the old and the possibly changed
            // invoice number.
            oldInvoiceNo = editItem.getInvoice_no();
            invoiceNoEdit.setText(""+editItem.getInvoice_no());
            returnInvoiceNoEdit.setText(""+editItem.getReturn_invoice_no());
            returnDateEdit.setText(editItem.getInvoice_date());
            dueDateEdit.setText(editItem.getDue_date());
            totalAmountEdit.setText(String.format("%.2f", editItem.getTotal_amount()));
            // Shows what was already paid and the rest as balance; for example, total 1180.00 and
            // paid 500.00 give 680.00.
            receivedAmountEdit.setText(String.format("%.2f", editItem.getPaid_amount()));
            balanceText.setText(String.format("%.2f", editItem.getTotal_amount() - editItem.getPaid_amount()));

            //Set party details after filtering list
            if(parties.size() > 0)
            {
                for(int j=0; j < parties.size(); j++)
                {
                    if(parties.get(j).getParty_id() == editItem.getParty_id())
                    {
                        partyId = editItem.getParty_id();
                        partyEdit.setText(parties.get(j).getParty_name(), false);
                        break;
                    }
                }
            }

            paymentRefEdit.setText((editItem.getPayment_ref_no()!= null) ? editItem.getPayment_ref_no() : "");

            //Update spinner
            if(cashBankList.size() > 0)
            {
                // Selects the cash/bank entry whose id equals the stored payment mode. With no
                // match, the spinner stays on its first entry.
                for(int j=0; j < cashBankList.size(); j++)
                {
                    if(cashBankList.get(j).getCash_bank_id() == editItem.getPayment_mode())
                    {
                        cashBankSpinner.setSelection(j);
                        break;
                    }
                }
            }

            // Set after the party name, whose text watcher fills in the party's own state, so the
            // stored state wins.
            stateEdit.setText(editItem.getState(), false);
            saleItems.addAll(editItem.getSalesBillItems());
            itemsAdapter.refresh();

        }

        //Check if it is allowed to edit the invoice
        formLayout.setVisibility(View.VISIBLE);
        // Runs even when no bill was loaded. A status of 404 leaves canEdit false, so the EDIT and
        // DELETE buttons only show dialogs; any other value allows both.
        int chequeStatus = database.getPurchaseReturnChequeStatus(editId);
        if(chequeStatus == 404)
        {
            canEdit = false;
        }else {
            canEdit = true;
        }
    }

    //Load return items from the purchase bill
    private void loadFromPurchase()
    {
        // Seeds a return from the purchase bill. The bill's return_invoice_no fills the return
        // invoice number, its invoice date becomes the due date, and its total and items are
        // copied. Received starts at 0.00 and the whole total is the balance.
        SaleBill newItem = database.getPurchaseBill(purchaseId);
        if(newItem != null) {

            returnInvoiceNoEdit.setText("" + newItem.getReturn_invoice_no());

            dueDateEdit.setText(newItem.getInvoice_date());
            totalAmountEdit.setText(String.format("%.2f", newItem.getTotal_amount()));
            receivedAmountEdit.setText(String.format("%.2f", 0.0));
            balanceText.setText(String.format("%.2f", newItem.getTotal_amount() - 0.0));

            if (parties.size() > 0) {
                for (int j = 0; j < parties.size(); j++) {
                    if (parties.get(j).getParty_id() == newItem.getParty_id()) {
                        partyId = newItem.getParty_id();
                        partyEdit.setText(parties.get(j).getParty_name(), false);
                        break;
                    }
                }
            }

            paymentRefEdit.setText("");

            stateEdit.setText(newItem.getState(), false);
            saleItems.addAll(newItem.getSalesBillItems());
            itemsAdapter.refresh();

        }
    }

    //To load the new invoice automatically
    private void fillNewInvoiceDefaults() {
        // Writes today's date as day-month-year, with a two-digit day and month and a four-digit
        // year. This is the same layout the date pickers write and parse. The invoice number is
        // whatever getNextPurchaseReturnNo returns.
        Date date = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String updatedDate = dateFormat.format(date);
        invoiceNoEdit.setText("" + database.getNextPurchaseReturnNo());
        returnDateEdit.setText(updatedDate);
    }

    /**
     * The title reads "Add Purchase Return" in every start mode, edit included. The home arrow is
     * handled in onOptionsItemSelected.
     */
    private void setupActionBar()
    {
        //Get Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Add Purchase Return");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scanner result is used. The scanner returns a serializable list of
        // items under "scan_barcode"; a missing or empty list changes nothing.
        if (requestCode == SCANNER_REQUEST_CODE && resultCode == RESULT_OK) {
            List<SalesBillItem> salesItems = new ArrayList<>();
            salesItems = (ArrayList<SalesBillItem>) data.getSerializableExtra("scan_barcode");
            if (salesItems != null && !salesItems.isEmpty()) {
                // After updateTotals the list ends with a blank row, so it is not empty here and
                // the top add and scan buttons are hidden. Further adds and scans come through
                // itemActionListener.
                saleItems.addAll(salesItems); // Updated "saleItems" list with new items
                updateTotals();
                if (saleItems.size() > 0) {
                    addItemButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                } else {
                    addItemButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }
                itemsAdapter.refresh();
            }
        }
    }

    /**
     * Without the camera permission, the target class is parked in pendingScannerClass and
     * permission is requested; the launch then happens in onRequestPermissionsResult. With
     * permission, the scanner starts at once for a result.
     */
    public void openScannerActivity(Class<?> targetActivityClass) {
        // Check for runtime camera permission
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingScannerClass = targetActivityClass;
            ActivityCompat.requestPermissions(
                    this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            Intent intent = new Intent(this, targetActivityClass);
            startActivityForResult(intent, SCANNER_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Only the first result is read, because only the camera permission is requested. On
            // denial a toast is shown and nothing is launched; pendingScannerClass keeps its
            // value.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted; now launch the scanner activity.
                if (pendingScannerClass != null) {
                    Intent intent = new Intent(this, pendingScannerClass);
                    startActivityForResult(intent, SCANNER_REQUEST_CODE);
                }
            } else {
                // Permission denied.
                Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Loads existing parties into our dropdown
    private void loadParties(int newPartyId)
    {
        // Rebuilds the list from scratch. A blank party with id -1 and an empty name sits at index
        // 0, followed by the parties from getDefaultCompanyParties. Picking that blank entry opens
        // the add-party screen.
        parties.clear();
        //Dummy Party
        Party party = new Party();
        party.setParty_id(-1);
        party.setParty_type("NONE");
        party.setParty_name("");
        parties.add(party);

        parties.addAll(database.getDefaultCompanyParties());

        selectPartyById(parties, newPartyId);
    }
    /**
     * Only acts for an id above 0. The matching party becomes partyId, and its name is put in the
     * field without filtering. Because the loop has no early exit, the last entry with that id
     * wins.
     */
    private void selectPartyById(List<Party> parties, int newPartyId) {
        List<String> partiesList = new ArrayList<>();
        for (int i = 0; i < parties.size(); i++) {
            if (newPartyId > 0) {
                if (parties.get(i).getParty_id() == newPartyId) {
                    partyId = parties.get(i).getParty_id();
                    partyEdit.setText(parties.get(i).getParty_name(), false);
                }
            }
        }
    }
    /**
     * Starts the add-party screen through partyLauncher; the result arrives in its callback.
     */
    public void openAddParty(){
        Intent partyIntent = new Intent(this, AddPartyActivity.class);
        partyLauncher.launch(partyIntent);
    }
    /**
     * Registered as a field initializer, so registration happens while the activity is constructed
     * and before it is started, as registerForActivityResult requires. When the add-party screen
     * reports RESULT_PARTY_SAVED, the "ID" extra (0 if missing) goes to loadParties. loadParties
     * reloads the list and selects the new party when the id is above 0.
     */
    ActivityResultLauncher<Intent> partyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            if (result.getResultCode() == AddPartyActivity.RESULT_PARTY_SAVED) {
                int newId =0;
                Intent data = result.getData();
                if (data != null) {
                    newId = data.getIntExtra("ID",0);
                }
                //Reload parties and select the new one
                loadParties(newId);
            }
        }
    });

    /**
     * Shown when EDIT is pressed while canEdit is false; its one button only closes it.
     */
    private void showEditBlockedDialog(){
        final AlertDialog.Builder dialog = new AlertDialog.Builder(PurchaseReturnActivity.this);
        dialog.setTitle(getString(2131951786));
        dialog.setMessage(getString(2131951787));
        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(2131951961), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog1, int id) {
                dialog1.dismiss();
            }
        });
        dialog.create().show();
    }

    //Code to update totals including tax, amount and discount
    private void updateTotals() {
        //Remove all blank items (product id -100)
        if (saleItems.size() > 0) {
            //We have item, so check if blank item (-100) exists and is removed from list
            for (int j = 0; j < saleItems.size(); j++) {
                // The blank placeholder row has product id -100. Blank rows are removed as the
                // loop meets them, and one fresh blank is then appended. This only happens when
                // the list already has items, so an empty list stays empty.
                if (saleItems.get(j).getProduct_id() == -100) {

                    // The removal is wrapped, so an exception is printed instead of ending the
                    // total update.
                    try {
                        saleItems.remove(saleItems.get(j));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }

            //Add blank item to last
            SalesBillItem blankItem = new SalesBillItem();
            blankItem.setProduct_id(-100);
            saleItems.add(blankItem);
        }

        // The bill total sums only items with a positive total, so the blank row and unpriced
        // lines add nothing. For example, lines of 590.00 and 1180.00 give 1770.00.
        double totalBillAmount = 0;

        for (SalesBillItem obj : saleItems) {
            if (obj.getTotal_amount() > 0) {
                totalBillAmount += obj.getTotal_amount();
            }
        }

        totalAmountEdit.setText(String.format("%.2f", totalBillAmount));
        //Set received and balance amount
        if (fullPaymentCheckBox.isChecked()) {
            receivedAmountEdit.setText(String.format("%.2f", totalBillAmount));
            balanceText.setText("0");
        } else {
            if (totalBillAmount > 0) {
                if (!(BillingHelpers.editTextLength(receivedAmountEdit) > 0)) {
                    receivedAmountEdit.setText("0");
                    balanceText.setText(String.format("%.2f", totalBillAmount));
                }else {
                    receivedAmountEdit.setText(receivedAmountEdit.getText().toString());
                    balanceText.setText(String.format("%.2f", (totalBillAmount - Double.parseDouble(receivedAmountEdit.getText().toString()))));
                }
            } else {
                receivedAmountEdit.setText("0");
                balanceText.setText(String.format("%.2f", totalBillAmount));
            }
        }

    }

    /**
     * Opens a modal dialog that edits billItem in place; the item is already in saleItems. An item
     * whose product id is not 0 is treated as an existing line to prefill. Every field watcher and
     * listener rebuilds the line total in the dialog's own total field. Only the save button
     * copies values back into billItem and refreshes the bill totals.
     */
    private void showItemDialog(SalesBillItem billItem) {
        List<Units> productUnits = new ArrayList<>();
        // The chosen position is stored as gst_eligible and restored with setSelection, so the
        // order of these four strings is the stored code.
        final String[] itcCategory = {"Eligible for ITC - Input","Eligible for ITC - Goods","Ineligible as Per Section 17(5)","Ineligible - Other"};
        Dialog itemDialog = new Dialog(this, 2132017456);
        itemDialog.setContentView(2131558666);

        // A one-slot array, so the anonymous listeners can change it. -1 means no product is
        // chosen. Otherwise it is an index into products, one less than the spinner position
        // because of the "Select Product" entry.
        final int[] selectedProductIndex = {-1};

        boolean isEditProduct = false;
        int selectedProdIndex = 0;
        int gstIndex = 0;

        if (billItem.getProduct_id() != 0) {
            isEditProduct = true;
        }

        //Get all controls
        SearchableSpinner itemSpinner = itemDialog.findViewById(R.id.itemSpinner);
        Spinner gstSpinner = itemDialog.findViewById(R.id.gstSpinner);
        Spinner itcSpinner = itemDialog.findViewById(R.id.itcSpinner);
        Spinner unitSpinner = itemDialog.findViewById(R.id.unitSpinner);
        EditText qtyEdit = itemDialog.findViewById(R.id.qtyEdit);
        SwitchCompat inclusiveSwitch = itemDialog.findViewById(R.id.inclusiveSwitch);

        EditText unitRateEdit = itemDialog.findViewById(R.id.unitRateEdit);
        EditText basePriceEdit = itemDialog.findViewById(R.id.basePriceEdit);
        EditText discPerEdit = itemDialog.findViewById(R.id.discPerEdit);
        EditText discAmountEdit = itemDialog.findViewById(R.id.discAmountEdit);

        EditText itemDescEdit = itemDialog.findViewById(R.id.itemDescEdit);
        EditText serialNoEdit = itemDialog.findViewById(R.id.serialNoEdit);
        EditText hsnEdit = itemDialog.findViewById(R.id.hsnEdit);

        EditText cessEdit = itemDialog.findViewById(R.id.cessEdit);
        // This local shadows the activity's totalAmountEdit field, so inside this dialog the name
        // means the line total, not the bill total.
        EditText totalAmountEdit = itemDialog.findViewById(R.id.itemTotalEdit);

        Button saveButton = itemDialog.findViewById(R.id.saveButton);
        Button deleteButton = itemDialog.findViewById(R.id.cancelButton);
        ImageButton closeButton = itemDialog.findViewById(R.id.closeButton);

        //Bind ITC list
        ArrayAdapter<String> itcAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,itcCategory);
        itcAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itcSpinner.setAdapter(itcAdapter);

        //Set Text Watcher for quantity edit
        qtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Line total from the quantity: qty × rate, then a percent discount if one is set,
                // otherwise a flat discount amount, then GST and cess, each as a percent of the
                // discounted amount. For example, qty 2, rate 500 and 10% off give 900; 18% GST
                // adds 162 and 1% cess adds 9, so 1071.00. With inclusive pricing and GST above 0,
                // the rate is first replaced by BillingHelpers.computeRatio(gstPer, 100, 1, rate).
                // Nothing is written when quantity or rate is 0.
                if (editable.toString().length() > 0) {
                    double quantity = BillingHelpers.parseEditableDouble(editable);
                    //Now Find GST and Unit Rate
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    //GetUnit rate
                    double unitRate = Double.parseDouble(BillingHelpers.editTextLength(unitRateEdit) > 0 ? unitRateEdit.getText().toString() : "0");
                    //get cess
                    double cessValue = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");

                    double discPer = Double.parseDouble(BillingHelpers.editTextLength(discPerEdit) > 0 ? discPerEdit.getText().toString() : "0");

                    double discAmount = Double.parseDouble(BillingHelpers.editTextLength(discAmountEdit) > 0 ? discAmountEdit.getText().toString() : "0");

                    if (quantity > 0 && unitRate > 0) {
                        double amount = 0;
                        if (inclusiveSwitch.isChecked() && gstPer > 0) {
                            //Inclusive GST
                            unitRate = BillingHelpers.computeRatio(gstPer, 100, 1, unitRate);
                        }

                        amount = quantity * unitRate;

                        if (discPer > 0){
                            amount = amount - ((discPer / 100) * amount);
                        }else {
                            if (discAmount > 0){
                                amount = amount - discAmount;
                            }
                        }
                        double gstAmount = amount;
                        double cessAmount = amount;
                        if (gstPer > 0) {
                            amount = amount + ((gstPer / 100) * gstAmount);
                        }
                        if (cessValue > 0) {
                            amount = amount + ((cessValue / 100) * cessAmount);
                        }

                        totalAmountEdit.setText(String.format("%.2f", amount));
                    }
                } else {
                    // An emptied quantity clears the line total.
                    totalAmountEdit.setText("");
                }
            }
        });

        //Set On Text Watcher for Unit Rate
        TextWatcher unitRateWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same calculation as the quantity watcher, driven by the rate. For example, qty 2
                // and rate 500 with a flat 50 off give 950, plus 18% GST of 171, so 1121.00. An
                // empty rate clears the line total.
                if (editable.toString().length() > 0) {
                    double unitRate = BillingHelpers.parseEditableDouble(editable);
                    //Get GST
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    //Get quantity
                    double quantity = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    //get cess
                    double cessValue = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");

                    double discPer = Double.parseDouble(BillingHelpers.editTextLength(discPerEdit) > 0 ? discPerEdit.getText().toString() : "0");

                    double discAmount = Double.parseDouble(BillingHelpers.editTextLength(discAmountEdit) > 0 ? discAmountEdit.getText().toString() : "0");

                    if (quantity > 0 && unitRate > 0) {
                        double amount = 0;
                        if (inclusiveSwitch.isChecked() && gstPer > 0) {
                            //Inclusive GST
                            unitRate = BillingHelpers.computeRatio(gstPer, 100, 1, unitRate);
                        }

                        amount = quantity * unitRate;

                        if (discPer > 0){
                            amount = amount - ((discPer / 100) * amount);
                        }else {
                            if (discAmount > 0){
                                amount = amount - discAmount;
                            }
                        }
                        double gstAmount = amount;
                        double cessAmount = amount;
                        if (gstPer > 0) {
                            amount = amount + ((gstPer / 100) * gstAmount);
                        }
                        if (cessValue > 0) {
                            amount = amount + ((cessValue / 100) * cessAmount);
                        }

                        totalAmountEdit.setText(String.format("%.2f", amount));
                    }
                } else {
                    totalAmountEdit.setText("");
                }
            }
        };
        unitRateEdit.addTextChangedListener(unitRateWatcher);

        discPerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Percent and flat discount exclude each other, so entering a percent clears the
                // amount field first. That clearing runs the amount watcher's empty branch, which
                // rewrites the quantity and so reruns the quantity watcher. The flat amount read a
                // few lines below is then 0, and only the percent applies.
                if (editable.toString().length() > 0) {
                    //Clear the discount amount field
                    discAmountEdit.setText("");
                    double discPercent = Double.parseDouble(editable.toString().trim());
                    //Get GST
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    //Get quantity and unit rate
                    double quantity = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double unitRate = Double.parseDouble(BillingHelpers.editTextLength(unitRateEdit) > 0 ? unitRateEdit.getText().toString() : "0");
                    //get cess
                    double cessValue = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double discAmount = Double.parseDouble(BillingHelpers.editTextLength(discAmountEdit) > 0 ? discAmountEdit.getText().toString() : "0");

                    if (quantity > 0 && unitRate > 0) {
                        double amount = 0;
                        if (inclusiveSwitch.isChecked() && gstPer > 0) {
                            //Inclusive GST
                            unitRate = BillingHelpers.computeRatio(gstPer, 100, 1, unitRate);
                        }

                        amount = quantity * unitRate;

                        if (discAmount > 0){
                            amount = unitRate - discAmount;
                        }
                        //Apply the discount percent
                        if (discPercent > 0){
                            amount = amount - ((discPercent / 100) * amount);
                        }
                        //Apply GST and cess on the discounted amount
                        double gstAmount = amount;
                        double cessAmount = amount;
                        if (gstPer > 0) {
                            amount = amount + ((gstPer / 100) * gstAmount);
                        }
                        if (cessValue > 0) {
                            amount = amount + ((cessValue / 100) * cessAmount);
                        }

                        totalAmountEdit.setText(String.format("%.2f", amount));
                    }
                } else {
                    // Rewriting the quantity with its own text fires the quantity watcher, which
                    // recomputes the total with no percent.
                    qtyEdit.setText(qtyEdit.getText().toString());
                }
            }
        });

        discAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirror of the percent watcher. An amount clears the percent field, whose empty
                // branch reruns the quantity watcher. The percent read below is then 0, so the
                // flat amount is subtracted once from qty × rate before GST and cess.
                if (editable.toString().length() > 0) {
                    //Clear the discount percent field
                    discPerEdit.setText("");
                    double discAmount = Double.parseDouble(editable.toString().trim());
                    //Get GST
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    //Get quantity and unit rate
                    double quantity = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double unitRate = Double.parseDouble(BillingHelpers.editTextLength(unitRateEdit) > 0 ? unitRateEdit.getText().toString() : "0");
                    //get cess
                    double cessValue = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    //Get Discount Per
                    double discPer = Double.parseDouble(BillingHelpers.editTextLength(discPerEdit) > 0 ? discPerEdit.getText().toString() : "0");

                    if (quantity > 0 && unitRate > 0) {
                        double amount = 0;
                        if (inclusiveSwitch.isChecked() && gstPer > 0) {
                            //Inclusive GST
                            unitRate = BillingHelpers.computeRatio(gstPer, 100, 1, unitRate);
                        }

                        amount = quantity * unitRate;

                        if (discPer > 0){
                            amount = amount - ((discPer / 100) * amount);
                        }else {
                            if (discAmount > 0){
                                amount = amount - discAmount;
                            }
                        }

                        //Apply GST and cess on the discounted amount
                        double gstAmount = amount;
                        double cessAmount = amount;
                        if (gstPer > 0) {
                            amount = amount + ((gstPer / 100) * gstAmount);
                        }
                        if (cessValue > 0) {
                            amount = amount + ((cessValue / 100) * cessAmount);
                        }

                        totalAmountEdit.setText(String.format("%.2f", amount));
                    }
                } else {
                    // Rewriting the quantity reruns the quantity watcher, which rebuilds the total
                    // without the flat amount.
                    qtyEdit.setText(qtyEdit.getText().toString());
                }
            }
        });

        //Set Text Watcher for cess edit
        TextWatcher gstWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same calculation, driven by the cess percent. Cess is charged on the discounted
                // amount, not on the amount after GST. An empty cess reruns the quantity watcher,
                // which computes the total without it.
                if (editable.toString().length() > 0) {
                    double cessValue = BillingHelpers.parseEditableDouble(editable);
                    //Now Find GST and Unit Rate
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    //Get quantity and unit rate
                    double quantity = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double unitRate = Double.parseDouble(BillingHelpers.editTextLength(unitRateEdit) > 0 ? unitRateEdit.getText().toString() : "0");
                    //Get Discount Per
                    double discPer = Double.parseDouble(BillingHelpers.editTextLength(discPerEdit) > 0 ? discPerEdit.getText().toString() : "0");
                    double discAmount = Double.parseDouble(BillingHelpers.editTextLength(discAmountEdit) > 0 ? discAmountEdit.getText().toString() : "0");

                    if (quantity > 0 && unitRate > 0) {
                        double amount = 0;
                        if (inclusiveSwitch.isChecked() && gstPer > 0) {
                            //Inclusive GST
                            unitRate = BillingHelpers.computeRatio(gstPer, 100, 1, unitRate);
                        }

                        amount = quantity * unitRate;

                        if (discPer > 0){
                            amount = amount - ((discPer / 100) * amount);
                        }else {
                            if (discAmount > 0){
                                amount = amount - discAmount;
                            }
                        }
                        double gstAmount = amount;
                        double cessAmount = amount;
                        if (gstPer > 0) {
                            amount = amount + ((gstPer / 100) * gstAmount);
                        }
                        if (cessValue > 0) {
                            amount = amount + ((cessValue / 100) * cessAmount);
                        }

                        totalAmountEdit.setText(String.format("%.2f", amount));
                    }
                } else {
                    qtyEdit.setText(qtyEdit.getText().toString());
                }
            }
        };
        cessEdit.addTextChangedListener(gstWatcher);

        //Fill units and GST List
        productUnits.clear();
        // Starts with every unit; the product listener narrows this list when a product with a
        // unit is chosen.
        productUnits.addAll(units);
        // UnitAdapter is bound to productUnits, so narrowing that list and calling
        // notifyDataSetChanged updates the spinner without a new adapter.
        UnitAdapter unitAdapter = new UnitAdapter(this,productUnits);
        unitSpinner.setAdapter(unitAdapter);

        //Set GST List
        GstSpinnerAdapter gstSpinnerAdapter = new GstSpinnerAdapter(this,gstList);
        gstSpinner.setAdapter(gstSpinnerAdapter);
        gstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new GST choice rebuilds the total with that rate. With GST above 0, the
                // inclusive switch decides whether the rate goes through computeRatio. With GST 0
                // the switch is ignored and the total is qty × rate after discount plus cess; for
                // example, qty 3, rate 100 and 2% cess give 306.00. Nothing is written when
                // quantity or rate is 0.
                if(((Spinner) parent).getId() == R.id.gstSpinner) {
                    //Calculate when GST list is changed
                    double newgstPer = gstList.get(position).getIgst();
                    //Get quantity
                    double quantity = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    //Get Rate
                    double amount = Double.parseDouble(BillingHelpers.editTextLength(unitRateEdit) > 0 ? unitRateEdit.getText().toString() : "0");

                    //Get cess
                    double cessValue = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double gstAmount, cessAmount;

                    double discPer = Double.parseDouble(BillingHelpers.editTextLength(discPerEdit) > 0 ? discPerEdit.getText().toString() : "0");

                    double discAmount = Double.parseDouble(BillingHelpers.editTextLength(discAmountEdit) > 0 ? discAmountEdit.getText().toString() : "0");

                    if (quantity > 0 && amount > 0 && newgstPer > 0) {
                        double ratio = 0;

                        if (inclusiveSwitch.isChecked()) {
                            ratio = BillingHelpers.computeRatio(newgstPer, 100, 1, amount);
                        } else {
                            ratio = amount;
                        }

                        amount = quantity * ratio;

                        if (discPer > 0){
                            amount = amount - ((discPer / 100) * amount);
                        }else {
                            if (discAmount > 0){
                                amount = amount - discAmount;
                            }
                        }
                        gstAmount = amount;
                        cessAmount = amount;

                        amount = amount + ((newgstPer / 100) * gstAmount);

                        if (cessValue > 0) {
                            amount = amount + ((cessValue / 100) * cessAmount);
                        }

                        totalAmountEdit.setText(String.format("%.2f", amount));
                    } else if (quantity > 0 && amount > 0) {
                        //Only quantity and amount exists, so display amount
                        amount = quantity * amount;

                        if (discPer > 0){
                            amount = amount - ((discPer / 100) * amount);
                        }else {
                            if (discAmount > 0){
                                amount = amount - discAmount;
                            }
                        }

                        if (cessValue > 0) {
                            amount = amount + ((cessValue / 100) * amount);
                        }

                        totalAmountEdit.setText(String.format("%.2f", amount));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //Find matching GST index
        for(int j=0; j < gstList.size(); j++)
        {
            if(isEditProduct){
                if(gstList.get(j).getGst_id() == billItem.getGst_id())
                {
                    gstIndex = j;
                }
            }
        }

        // Position 0 is the "Select Product" prompt, so spinner position p stands for
        // products.get(p - 1).
        List<String> productItems = new ArrayList<>();
        productItems.add("Select Product");
        for (int u = 0; u < products.size(); u++){
            //Select Products Being Edited
            if(isEditProduct){
                if(products.get(u).getProduct_id() == billItem.getProduct_id())
                {
                    selectedProdIndex = u;
                }
            }
            productItems.add(products.get(u).getProduct_name());

        }
        // The adapter holds names only; the matching Product is found again through
        // products.get(position - 1).
        ArrayAdapter<String> vendorAdapater = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,productItems);
        vendorAdapater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itemSpinner.setAdapter(vendorAdapater);


        // The setText calls below fire the watchers, which recompute the line total as each field
        // fills. The stored total is written last, so the dialog opens on the saved value. The
        // item spinner listener is attached further down, and its edit branch fills these fields
        // again from billItem when the selection is reported.
        if(isEditProduct)
        {
            //Set selected product
            itemSpinner.setSelection(selectedProductIndex[0] = (selectedProdIndex + 1)); //Offset by one for the "Select Product" entry
            //Set GST Selection
            gstSpinner.setSelection(gstIndex);
            //Select ITC
            itcSpinner.setSelection(billItem.getGst_eligible());
            //Set Quantity
            qtyEdit.setText(String.format("%.2f", billItem.getQty()));
            //Set Unit Rate
            unitRateEdit.setText(String.format("%.2f", billItem.getSale_rate()));
            //Base Price
            basePriceEdit.setText(String.format("%.2f", billItem.getBase_price()));
            //Set Inclusiive/Exclusive GST
            inclusiveSwitch.setChecked(billItem.isIncluding_gst());
            //set discount amount and percent
            if (billItem.getDiscount_per() > 0 && billItem.getDiscount_per_unit() <= 0){
                discPerEdit.setText(String.format("%.2f", billItem.getDiscount_per()));
            }else {
                if (billItem.getDiscount_per() <= 0 && billItem.getDiscount_per_unit() > 0){
                    discAmountEdit.setText(String.format("%.2f", billItem.getDiscount_per_unit()));
                }
            }
            //Set Description
            itemDescEdit.setText(billItem.getItem_description());
            //Set SerialNo
            serialNoEdit.setText(billItem.getItem_serial_no());
            //Set HSN Code
            hsnEdit.setText(billItem.getHsn());
            //Set cess value
            cessEdit.setText(String.format("%.2f",billItem.getCess()));
            //Set Total Amount
            totalAmountEdit.setText(String.format("%.2f", billItem.getTotal_amount()));
        }


        //Set inclusive exclusive GST Switching
        final boolean finalIsEditProduct = isEditProduct;
        // Flipping inclusive pricing rebuilds the total the same way as a GST change, using the
        // currently selected GST rate.
        inclusiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //Calculate when Switch is checked
                double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                //Get quantity
                double quantity = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                //Get Rate
                double amount = Double.parseDouble(BillingHelpers.editTextLength(unitRateEdit) > 0 ? unitRateEdit.getText().toString() : "0");

                //Get cess
                double cessValue = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                double gstAmount, cessAmount;

                double discPer = Double.parseDouble(BillingHelpers.editTextLength(discPerEdit) > 0 ? discPerEdit.getText().toString() : "0");

                double discAmount = Double.parseDouble(BillingHelpers.editTextLength(discAmountEdit) > 0 ? discAmountEdit.getText().toString() : "0");

                if (quantity > 0 && amount > 0 && gstPer > 0) {
                    double ratio = 0;

                    if (inclusiveSwitch.isChecked()) {
                        ratio = BillingHelpers.computeRatio(gstPer, 100, 1, amount);
                    } else {
                        ratio = amount;
                    }

                    amount = quantity * ratio;

                    if (discPer > 0){
                        amount = amount - ((discPer / 100) * amount);
                    }else {
                        if (discAmount > 0){
                            amount = amount - discAmount;
                        }
                    }
                    gstAmount = amount;
                    cessAmount = amount;

                    amount = amount + ((gstPer / 100) * gstAmount);

                    if (cessValue > 0) {
                        amount = amount + ((cessValue / 100) * cessAmount);
                    }

                    totalAmountEdit.setText(String.format("%.2f", amount));
                } else if (quantity > 0 && amount > 0) {
                    //Only quantity and amount exists, so display amount
                    amount = quantity * amount;

                    if (discPer > 0){
                        amount = amount - ((discPer / 100) * amount);
                    }else {
                        if (discAmount > 0){
                            amount = amount - discAmount;
                        }
                    }

                    if (cessValue > 0) {
                        amount = amount + ((cessValue / 100) * amount);
                    }

                    totalAmountEdit.setText(String.format("%.2f", amount));
                }
            }
        });

        //Set product selection
        itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 resets the choice to none and restores all units. Picking the edited
                // line's own product refills the fields from billItem. Any other product, or any
                // product for a new line, loads that product's defaults.
                if(((Spinner) parent).getId() == R.id.itemSpinner)
                {
                    if (position > 0) {
                        if (finalIsEditProduct) {
                            //We are loading Item in edit mode
                            if (products.get(position - 1).getProduct_id() == billItem.getProduct_id())
                            {
                                selectedProductIndex[0] = position - 1;
                                //Set Unit List
                                if (products.get(selectedProductIndex[0]).getMeasurement_id() > 0) {
                                    productUnits.clear();
                                    for(int m=0; m < units.size(); m++){
                                        if (units.get(m).getUnit_id() == products.get(selectedProductIndex[0]).getMeasurement_id()) {
                                            productUnits.add(units.get(m));
                                        }
                                    }
                                    //Get all secondary unit list
                                    List<Units> secondaryUnits = database.getUnitsForPrimary(products.get(selectedProductIndex[0]).getMeasurement_id());
                                    if (secondaryUnits.size() > 0){
                                        productUnits.addAll(secondaryUnits);
                                    }
                                    unitAdapter.notifyDataSetChanged();
                                }else {
                                    //Set All Unit List
                                    productUnits.clear();
                                    productUnits.addAll(units);
                                    unitAdapter.notifyDataSetChanged();
                                }

                                //Match unit
                                int unitIndex = 0;
                                // Selects the line's stored unit in the narrowed list, or index 0
                                // when it is not there.
                                for(int m=0; m < productUnits.size(); m++)
                                {
                                    if(finalIsEditProduct){
                                        if(productUnits.get(m).getUnit_id() == billItem.getMeasurement_id())
                                        {
                                            unitIndex = m;
                                        }
                                    }
                                }
                                unitSpinner.setSelection(unitIndex);

                                // These use String.valueOf rather than two-decimal formatting, so,
                                // for example, a quantity of 2 appears as 2.0.
                                qtyEdit.setText(String.valueOf(billItem.getQty()));
                                unitRateEdit.setText(String.format("%.2f",billItem.getSale_rate()));
                                basePriceEdit.setText(String.format("%.2f",billItem.getBase_price()));

                                //set discount amount and percent
                                if (billItem.getDiscount_per() > 0 && billItem.getDiscount_per_unit() <= 0){
                                    discPerEdit.setText(String.valueOf(billItem.getDiscount_per()));
                                }else {
                                    if (billItem.getDiscount_per() <= 0 && billItem.getDiscount_per_unit() > 0){
                                        discAmountEdit.setText(String.valueOf(billItem.getDiscount_per_unit()));
                                    }
                                }
                                itemDescEdit.setText(billItem.getItem_description());
                                serialNoEdit.setText(billItem.getItem_serial_no());
                                hsnEdit.setText(billItem.getHsn());
                                cessEdit.setText(String.valueOf(billItem.getCess()));
                                // Written last, so the stored total replaces whatever the watchers
                                // computed while the fields were filled.
                                totalAmountEdit.setText(String.valueOf(billItem.getTotal_amount()));
                            }else{
                                //set product info
                                selectedProductIndex[0] = position - 1;
                                Product selectedProduct = products.get(selectedProductIndex[0]);
                                //Set Unit List
                                if (selectedProduct.getMeasurement_id() > 0) {
                                    productUnits.clear();
                                    for(int m=0; m < units.size(); m++){
                                        if (units.get(m).getUnit_id() == selectedProduct.getMeasurement_id()) {
                                            productUnits.add(units.get(m));
                                        }
                                    }
                                    //Get all secondary unit list
                                    List<Units> secondaryUnits = database.getUnitsForPrimary(selectedProduct.getMeasurement_id());
                                    if (secondaryUnits.size() > 0){
                                        productUnits.addAll(secondaryUnits);
                                    }
                                    unitAdapter.notifyDataSetChanged();
                                }else {
                                    //Set All Unit List
                                    productUnits.clear();
                                    productUnits.addAll(units);
                                    unitAdapter.notifyDataSetChanged();
                                }
                                //Get Selected product GST and set it as default
                                if (selectedProduct.getGst_id() > 0) {
                                    //Find matching GST
                                    int gstIndex1 = 0;
                                    for (int m=0; m < gstList.size(); m++) {
                                        if(gstList.get(m).getGst_id() == selectedProduct.getGst_id()) {
                                            gstIndex1 = m;
                                        }
                                    }
                                    gstSpinner.setSelection(gstIndex1);
                                } else {
                                    gstSpinner.setSelection(0);
                                }
                                // Defaults for a freshly picked product: quantity 1, rate and base
                                // price at the purchase price, and total set to one unit at that
                                // price. The rate watcher then recomputes the total, and the
                                // inclusive switch can recompute it again if its state flips.
                                qtyEdit.setText("1");
                                discPerEdit.setText("");
                                discAmountEdit.setText("");
                                itemDescEdit.setText("");
                                serialNoEdit.setText("");
                                totalAmountEdit.setText(String.format("%.2f", (selectedProduct.getPurchase_price() * 1))); //Set 1 quantity
                                unitRateEdit.setText(String.format("%.2f", selectedProduct.getPurchase_price()));
                                basePriceEdit.setText(String.format("%.2f", selectedProduct.getPurchase_price()));
                                hsnEdit.setText((selectedProduct.getHsn_code() != null) ? selectedProduct.getHsn_code() : "");
                                //Set Inclusive Exclusive
                                if (selectedProduct.getSale_tax_excluding() == 0) {
                                    //Inclusive set
                                    inclusiveSwitch.setChecked(true);
                                } else {
                                    //Exclusive set
                                    inclusiveSwitch.setChecked(false);
                                }
                            }
                        }else{
                            //set product info
                            selectedProductIndex[0] = position - 1;
                            Product selectedProduct = products.get(selectedProductIndex[0]);
                            //Set Unit List
                            if (selectedProduct.getMeasurement_id() > 0) {
                                productUnits.clear();
                                for(int m=0; m < units.size(); m++){
                                    if (units.get(m).getUnit_id() == selectedProduct.getMeasurement_id()) {
                                        productUnits.add(units.get(m));
                                    }
                                }
                                //Get all secondary unit list
                                List<Units> secondaryUnits = database.getUnitsForPrimary(selectedProduct.getMeasurement_id());
                                if (secondaryUnits.size() > 0){
                                    productUnits.addAll(secondaryUnits);
                                }
                                unitAdapter.notifyDataSetChanged();
                            }else {
                                //Set All Unit List
                                productUnits.clear();
                                productUnits.addAll(units);
                                unitAdapter.notifyDataSetChanged();
                            }
                            //Get Selected product GST and set it as default
                            if (selectedProduct.getGst_id() > 0) {
                                //Find matching GST
                                int gstIndex1 = 0;
                                for (int m=0; m < gstList.size(); m++) {
                                    if(gstList.get(m).getGst_id() == selectedProduct.getGst_id()) {
                                        gstIndex1 = m;
                                    }
                                }
                                gstSpinner.setSelection(gstIndex1);
                            } else {
                                gstSpinner.setSelection(0);
                            }
                            qtyEdit.setText("1");
                            discPerEdit.setText("");
                            discAmountEdit.setText("");
                            itemDescEdit.setText("");
                            serialNoEdit.setText("");
                            totalAmountEdit.setText(String.format("%.2f", (selectedProduct.getPurchase_price() * 1))); //Set 1 quantity
                            unitRateEdit.setText(String.format("%.2f", selectedProduct.getPurchase_price()));
                            basePriceEdit.setText(String.format("%.2f", selectedProduct.getPurchase_price()));
                            hsnEdit.setText((selectedProduct.getHsn_code() != null) ? selectedProduct.getHsn_code() : "");
                            //Set Inclusive Exclusive
                            if (selectedProduct.getSale_tax_excluding() == 0) {
                                //Inclusive set
                                inclusiveSwitch.setChecked(true);
                            } else {
                                //Exclusive set
                                inclusiveSwitch.setChecked(false);
                            }
                        }
                    }else {
                        // Back on "Select Product": no product is chosen and the full unit list
                        // returns.
                        selectedProductIndex[0] = -1;
                        productUnits.clear();
                        productUnits.addAll(units);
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
            public void onClick(View view) {
                // Saving does nothing until a product is chosen, so the dialog stays open.
                if (selectedProductIndex[0] >= 0) {
                    //Do the save operation
                    // only call when product is selected
                    Product selectedProduct = products.get(selectedProductIndex[0]);

                    // Product name and id are copied from the products list, so the line becomes a
                    // real item (id above 0) that updateTotals counts and the save methods store.
                    billItem.setProduct_name(selectedProduct.getProduct_name());
                    billItem.setProduct_id(selectedProduct.getProduct_id());

                    //Check for quantity
                    double quantity = Double.parseDouble(BillingHelpers.editTextLength(qtyEdit) > 0 ? qtyEdit.getText().toString() : "0");
                    double unitRate = Double.parseDouble(BillingHelpers.editTextLength(unitRateEdit) > 0 ? unitRateEdit.getText().toString() : "0");
                    double basePrice = 0;
                    billItem.setQty(quantity);
                    billItem.setItem_description((BillingHelpers.editTextLength(itemDescEdit) > 0 ? itemDescEdit.getText().toString() : ""));
                    billItem.setItem_serial_no((BillingHelpers.editTextLength(serialNoEdit) > 0 ? serialNoEdit.getText().toString() : ""));
                    billItem.setHsn((BillingHelpers.editTextLength(hsnEdit) > 0 ? hsnEdit.getText().toString() : ""));
                    // The unit is read from the dialog's productUnits at the spinner position. A
                    // unit without a short name is saved as "None".
                    billItem.setMeasurement_id(productUnits.get(unitSpinner.getSelectedItemPosition()).getUnit_id());
                    billItem.setMeasurement(productUnits.get(unitSpinner.getSelectedItemPosition()).getUnit_short_name() != null ? productUnits.get(unitSpinner.getSelectedItemPosition()).getUnit_short_name() : "None");
                    double gstPer = gstList.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    billItem.setGst_id(gstList.get(gstSpinner.getSelectedItemPosition()).getGst_id());
                    billItem.setGst_per(gstPer);
                    // With inclusive pricing, the base price is the computeRatio result for the
                    // rate; otherwise it is the rate itself.
                    if (inclusiveSwitch.isChecked()) {
                        basePrice = BillingHelpers.computeRatio(gstPer, 100, 1, unitRate);
                    } else {
                        basePrice = unitRate;
                    }

                    billItem.setSale_rate(unitRate);
                    billItem.setBase_price(basePrice);
                    billItem.setIncluding_gst(inclusiveSwitch.isChecked());

                    double cessPer = Double.parseDouble(BillingHelpers.editTextLength(cessEdit) > 0 ? cessEdit.getText().toString() : "0");
                    double discPer = Double.parseDouble(BillingHelpers.editTextLength(discPerEdit) > 0 ? discPerEdit.getText().toString() : "0");
                    double discAmount = Double.parseDouble(BillingHelpers.editTextLength(discAmountEdit) > 0 ? discAmountEdit.getText().toString() : "0");

                    billItem.setCess(cessPer);
                    billItem.setDiscount_per(discPer);
                    billItem.setDiscount_per_unit(discAmount);
                    billItem.setDiscount_per(discPer);

                    // Taxable amount is qty × base price minus the discount. A percent overrides a
                    // flat amount because it is assigned second. For example, qty 2, base 500 and
                    // 10% give a taxable 900; GST at 18% is 162 and cess at 1% is 9.
                    double Amount = (quantity * basePrice);
                    double discountValue = 0;
                    if (discAmount > 0){
                        discountValue = discAmount;
                    }
                    if (discPer > 0){
                        discountValue = (discPer / 100) * Amount;
                    }

                    Amount = Amount - discountValue;
                    billItem.setTaxable_amount(Amount);
                    billItem.setDiscount_amount(discountValue);

                    double gstAmount = 0;
                    if (gstPer > 0) {
                        gstAmount = gstPer / 100 * Amount;
                    }
                    billItem.setGst_amount(gstAmount);
                    double cessAmount = 0;
                    if (cessPer > 0) {
                        cessAmount = cessPer / 100 * Amount;
                    }
                    billItem.setCess_amount(cessAmount);

                    // The line total is taken from the dialog's total field as the watchers left
                    // it, not recomputed from the amounts above.
                    billItem.setTotal_amount(Double.parseDouble(BillingHelpers.editTextLength(totalAmountEdit) > 0 ? totalAmountEdit.getText().toString() : "0"));
                    // The ITC spinner position is stored as the code described at itcCategory.
                    billItem.setGst_eligible(itcSpinner.getSelectedItemPosition());
                    // billItem is already in saleItems, so updateTotals sees the new values and
                    // rebuilds the bill totals and the trailing blank row.
                    updateTotals();
                    if (saleItems.size() > 0) {
                        addItemButton.setVisibility(View.GONE);
                        scanButton.setVisibility(View.GONE);
                    } else {
                        addItemButton.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                    }
                    itemsAdapter.refresh();
                    itemDialog.dismiss();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a line whose product id is still 0 is removed. An existing line is left as
                // it was and the dialog just closes; stored lines are deleted through the
                // recycler's d_icon action instead.
                if (billItem.getProduct_id() == 0) {
                    try {
                        saleItems.remove(billItem);
                        if (saleItems.size() > 0) {
                            addItemButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        } else {
                            addItemButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        itemsAdapter.refresh();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                itemDialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing follows the same rule as the delete button, so an add that is closed
                // before saving leaves no empty line.
                if (billItem.getProduct_id() == 0) {
                    try {
                        saleItems.remove(billItem);
                        if (saleItems.size() > 0) {
                            addItemButton.setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                        } else {
                            addItemButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        itemsAdapter.refresh();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                itemDialog.dismiss();
            }
        });
        // Back presses and outside touches cannot dismiss the dialog, so it ends through one of
        // its buttons, where the unsaved-line cleanup lives.
        itemDialog.setCancelable(false);
        itemDialog.show();
    }

    /**
     * Handles clicks forwarded by the items adapter, told apart by the clicked view's id.
     */
    BillItemActionListener itemActionListener = new BillItemActionListener() {
        @Override
        public void onBillItemAction(int position, SalesBillItem salesBillItem, View view) {
            // The barcode_icon view opens the same dialog used for adding, prefilled from the
            // clicked item.
            if (view.getId() == R.id.barcode_icon) {
                //Edit Button Clicked
                //passing the value to show dialog screen for editing item
                showItemDialog(salesBillItem);
            } else if (view.getId() == R.id.d_icon) {
                //Delete Button Clicked
                if(salesBillItem.getSale_detail_id() > 0)
                {
                    // A line with a stored detail id is remembered in removedItems for
                    // updateExistingReturn; a line that was never stored is just dropped.
                    removedItems.add(salesBillItem);
                    saleItems.remove(salesBillItem);
                }else {
                    saleItems.remove(salesBillItem);
                }
                // updateTotals puts the trailing blank row back and recomputes the bill totals.
                updateTotals();
                if (saleItems.size() > 0) {
                    addItemButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                } else {
                    addItemButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                }
                itemsAdapter.refresh();

            }else if (view.getId() == R.id.add_new_row_btn){
                //Add a new item
                SalesBillItem salesItem = new SalesBillItem();
                // Same as the top add button: a blank item is added first, and the dialog removes
                // it again if it is closed unsaved.
                saleItems.add(salesItem);
                showItemDialog(salesItem);

            } else if (view.getId() == R.id.scan_qr_btn) {
                //Open the scanner
                openScannerActivity(HalfScannerActivity.class);
            }
        }
    };

    /**
     * Checks in this order and stops at the first failure with a message: invoice number, return
     * date, supplier text, at least one real item, a total, received not above total, and the
     * return date inside the current financial year.
     */
    private boolean validateForm()
    {
        //Check for empty fields
        if(BillingHelpers.editTextLength(invoiceNoEdit) <= 0) {
            Toast.makeText(PurchaseReturnActivity.this, "Please enter valid Invoice Number.", Toast.LENGTH_SHORT).show();
            invoiceNoEdit.requestFocus();
            return false;
        }
        //Check For date
        if(BillingHelpers.editTextLength(returnDateEdit) <= 0) {
            Toast.makeText(PurchaseReturnActivity.this, "Return date is required. Please select return date!", Toast.LENGTH_SHORT).show();
            returnDateEdit.requestFocus();
            return false;
        }
        if (partyEdit.getText().toString().trim().length() <= 0){
            Toast.makeText(PurchaseReturnActivity.this, "Please Select Supplier!", Toast.LENGTH_SHORT).show();
            partyEdit.requestFocus();
            return false;
        }
        if (!(saleItems.size() > 0)){
            Toast.makeText(PurchaseReturnActivity.this, "Please add products by clicking 'ADD ITEMS' button.", Toast.LENGTH_LONG).show();
            return false;
        }else {
            // A list holding only the blank placeholder row counts as having no items; one real
            // line plus the blank passes.
            if (saleItems.size() == 1) {
                if (saleItems.get(0).getProduct_id() == -100){
                    Toast.makeText(PurchaseReturnActivity.this, "Please add products by clicking 'ADD ITEMS' button.", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        if (!(BillingHelpers.editTextLength(totalAmountEdit) > 0)){
            Toast.makeText(PurchaseReturnActivity.this, "Purchase return total amount is not valid, make sure you have added items for return.", Toast.LENGTH_SHORT).show();
            totalAmountEdit.requestFocus();
            return false;
        }
        // Compared after parsing, so, for example, total 1000.00 with received 1000.01 is refused,
        // while an equal amount passes.
        double totalAmount = BillingHelpers.editTextLength(totalAmountEdit) > 0 ? BillingHelpers.parseTextDouble(totalAmountEdit) : 0;
        double receivedAmount = BillingHelpers.editTextLength(receivedAmountEdit) > 0 ? BillingHelpers.parseTextDouble(receivedAmountEdit) : 0;
        if (receivedAmount > totalAmount){
            Toast.makeText(PurchaseReturnActivity.this, "Received amount on purchase return cannot be more than total amount.", Toast.LENGTH_SHORT).show();
            receivedAmountEdit.requestFocus();
            return false;
        }

        // The trimmed return date is checked against the financial year loaded in onCreate. On
        // failure an info dialog replaces the usual toast, and no field is focused.
        String inputDate = BillingHelpers.getTrimmedText(returnDateEdit);
        if (!AppUtils.isDateInFinancialYear(inputDate, financialYear)){
            //Show valid financial year
            AppUtils.showInfoDialog(this);
            return false;
        }

        return true;
    }

    /**
     * Sums only items with a product id above 0, so the blank -100 row and lines never saved are
     * left out. The bill total is the sum of the line totals, not the total field's text, and
     * round off is fixed at 0.
     */
    private boolean saveNewReturn()
    {
        ArrayList<SaleProductDetails> saleProductDetailsList = new ArrayList<>();
        double taxableAmount = 0;
        double sgstAmount = 0;
        double cgstAmount = 0;
        double igstAmount = 0;
        double totalDiscAmount = 0;
        double totalAmount = 0;

        //Create Items List
        for(SalesBillItem item : saleItems)
        {
            if(item.getProduct_id() > 0)
            {
                taxableAmount += item.getTaxable_amount();
                // GST is split evenly into SGST and CGST, while IGST keeps the whole amount; for
                // example, 162 gives 81 and 81, with IGST 162. Rates are halved the same way, 18%
                // into 9% and 9%.
                sgstAmount += (item.getGst_amount() > 0) ? item.getGst_amount() / 2 : 0;
                cgstAmount += (item.getGst_amount() > 0) ? item.getGst_amount() / 2 : 0;
                igstAmount += item.getGst_amount();
                totalDiscAmount += item.getDiscount_amount();
                totalAmount += item.getTotal_amount();

                //Create product details
                SaleProductDetails saleProductDetails = new SaleProductDetails();
                saleProductDetails.setProduct_id(item.getProduct_id());
                saleProductDetails.setProduct_description((item.getItem_description() != null) ? item.getItem_description().toString() : "");
                saleProductDetails.setProduct_serial_no((item.getItem_serial_no() != null) ? item.getItem_serial_no().toString() : "");
                saleProductDetails.setHsn_code((item.getHsn() != null) ? item.getHsn().toString() : "");
                saleProductDetails.setMeasurement_id(item.getMeasurement_id());
                saleProductDetails.setSale_rate(item.getSale_rate());
                saleProductDetails.setMeasurement(item.getMeasurement());
                saleProductDetails.setPrice_inclusive_tax((item.isIncluding_gst()) ? 1 : 0);
                saleProductDetails.setQty(item.getQty());
                saleProductDetails.setGst_id(item.getGst_id());
                saleProductDetails.setIgst_per(item.getGst_per());
                saleProductDetails.setIgst(item.getGst_amount());

                saleProductDetails.setSgst_per(item.getGst_per() / 2);
                saleProductDetails.setSgst(item.getGst_amount() / 2);

                saleProductDetails.setCgst_per(item.getGst_per() / 2);
                saleProductDetails.setCgst(item.getGst_amount() / 2);

                saleProductDetails.setGst_eligible(item.getGst_eligible());
                saleProductDetails.setDiscount_per(item.getDiscount_per());
                saleProductDetails.setDiscount_per_unit(item.getDiscount_per_unit());
                saleProductDetails.setDiscount_amount(item.getDiscount_amount());
                saleProductDetails.setCess_per(item.getCess());
                saleProductDetails.setCess_amount(item.getCess_amount());
                saleProductDetails.setTotal_amount(item.getTotal_amount());
                saleProductDetails.setTaxable_amount(item.getTaxable_amount());
                saleProductDetails.setGst_per(item.getGst_per());
                saleProductDetails.setGst_amount(item.getGst_amount());
                saleProductDetailsList.add(saleProductDetails);
            }
        }

        SaleBill newItem = new SaleBill();
        // validateForm has already ensured this field is not empty.
        newItem.setInvoice_no(Integer.parseInt(invoiceNoEdit.getText().toString()));
        newItem.setInvoice_date(returnDateEdit.getText().toString());
        newItem.setReturn_invoice_no(BillingHelpers.editTextLength(returnInvoiceNoEdit) > 0 ? returnInvoiceNoEdit.getText().toString() : "");
        newItem.setDue_date(BillingHelpers.editTextLength(dueDateEdit) > 0 ? dueDateEdit.getText().toString() : "");
        newItem.setParty_id(partyId);
        newItem.setParty_name(partyEdit.getText().toString());
        newItem.setInvoice_notes(BillingHelpers.editTextLength(notesEdit) > 0 ? notesEdit.getText().toString() : "");

        newItem.setTaxable_amount(taxableAmount);
        newItem.setSgst_tax_amount(sgstAmount);
        newItem.setCgst_tax_amount(cgstAmount);
        newItem.setIgst_tax_amount(igstAmount);
        newItem.setDiscount_amount(totalDiscAmount);
        newItem.setRound_off(0);
        newItem.setTotal_amount(totalAmount);

        // The paid amount is set only when it is above 0; otherwise the SaleBill keeps its own
        // default.
        double receivedAmount = (BillingHelpers.editTextLength(receivedAmountEdit) > 0) ? BillingHelpers.parseTextDouble(receivedAmountEdit) : 0;
        if(receivedAmount > 0)
        {
            newItem.setPaid_amount(receivedAmount);
        }

        newItem.setState(stateEdit.getText().toString());
        // The payment mode is the id of the cash/bank entry at the spinner's position.
        newItem.setPayment_mode(cashBankList.get(cashBankSpinner.getSelectedItemPosition()).getCash_bank_id());
        newItem.setPayment_ref_no(BillingHelpers.editTextLength(paymentRefEdit) > 0 ? paymentRefEdit.getText().toString() : "");

        // Returns whatever savePurchaseReturn reports. The caller navigates on true and shows a
        // toast on false.
        return database.savePurchaseReturn(newItem,saleProductDetailsList);
    }

    /**
     * Builds the same bill and detail rows as saveNewReturn, except that each row also carries its
     * sale_detail_id. The bill also carries editId and the old invoice number, and removedItems is
     * passed along.
     */
    private boolean updateExistingReturn() {
        ArrayList<SaleProductDetails> saleProductDetailsList = new ArrayList<>();
        double taxableAmount = 0;
        double sgstAmount = 0;
        double cgstAmount = 0;
        double igstAmount = 0;
        double totalDiscAmount = 0;
        double totalAmount = 0;

        //Create Items List
        for (SalesBillItem item : saleItems) {
            if (item.getProduct_id() > 0) {
                taxableAmount += item.getTaxable_amount();
                sgstAmount += (item.getGst_amount() > 0) ? item.getGst_amount() / 2 : 0;
                cgstAmount += (item.getGst_amount() > 0) ? item.getGst_amount() / 2 : 0;
                igstAmount += item.getGst_amount();
                totalDiscAmount += item.getDiscount_amount();
                totalAmount += item.getTotal_amount();

                //Create product details
                SaleProductDetails saleProductDetails = new SaleProductDetails();
                saleProductDetails.setSale_detail_id(item.getSale_detail_id());
                saleProductDetails.setProduct_id(item.getProduct_id());
                saleProductDetails.setProduct_description((item.getItem_description() != null) ? item.getItem_description().toString() : "");
                saleProductDetails.setProduct_serial_no((item.getItem_serial_no() != null) ? item.getItem_serial_no().toString() : "");
                saleProductDetails.setHsn_code((item.getHsn() != null) ? item.getHsn().toString() : "");
                saleProductDetails.setMeasurement_id(item.getMeasurement_id());
                saleProductDetails.setSale_rate(item.getSale_rate());
                saleProductDetails.setMeasurement(item.getMeasurement());
                saleProductDetails.setPrice_inclusive_tax((item.isIncluding_gst()) ? 1 : 0);
                saleProductDetails.setQty(item.getQty());
                saleProductDetails.setGst_id(item.getGst_id());
                saleProductDetails.setIgst_per(item.getGst_per());
                saleProductDetails.setIgst(item.getGst_amount());

                saleProductDetails.setSgst_per(item.getGst_per() / 2);
                saleProductDetails.setSgst(item.getGst_amount() / 2);

                saleProductDetails.setCgst_per(item.getGst_per() / 2);
                saleProductDetails.setCgst(item.getGst_amount() / 2);

                saleProductDetails.setGst_eligible(item.getGst_eligible());
                saleProductDetails.setDiscount_per(item.getDiscount_per());
                saleProductDetails.setDiscount_per_unit(item.getDiscount_per_unit());
                saleProductDetails.setDiscount_amount(item.getDiscount_amount());
                saleProductDetails.setCess_per(item.getCess());
                saleProductDetails.setCess_amount(item.getCess_amount());
                saleProductDetails.setTotal_amount(item.getTotal_amount());
                saleProductDetails.setTaxable_amount(item.getTaxable_amount());
                saleProductDetails.setGst_per(item.getGst_per());
                saleProductDetails.setGst_amount(item.getGst_amount());
                saleProductDetailsList.add(saleProductDetails);
            }
        }
        SaleBill newItem = new SaleBill();
        newItem.setSale_id(editId);
        newItem.setInvoice_no(Integer.parseInt(invoiceNoEdit.getText().toString()));
        // Unlike saveNewReturn, the return invoice number and due date are sent as typed,
        // including empty text.
        newItem.setReturn_invoice_no(returnInvoiceNoEdit.getText().toString());
        newItem.setOld_invoice_no(oldInvoiceNo);
        newItem.setInvoice_date(returnDateEdit.getText().toString());
        newItem.setDue_date(dueDateEdit.getText().toString());
        newItem.setParty_id(partyId);
        newItem.setParty_name(partyEdit.getText().toString());
        newItem.setInvoice_notes(BillingHelpers.editTextLength(notesEdit) > 0 ? notesEdit.getText().toString() : "");

        newItem.setTaxable_amount(taxableAmount);
        newItem.setSgst_tax_amount(sgstAmount);
        newItem.setCgst_tax_amount(cgstAmount);
        newItem.setIgst_tax_amount(igstAmount);
        newItem.setDiscount_amount(totalDiscAmount);
        newItem.setRound_off(0);
        newItem.setTotal_amount(totalAmount);

        double receivedAmount = (BillingHelpers.editTextLength(receivedAmountEdit) > 0) ? BillingHelpers.parseTextDouble(receivedAmountEdit) : 0;
        if (receivedAmount > 0) {
            newItem.setPaid_amount(receivedAmount);
        }

        newItem.setState(stateEdit.getText().toString());
        newItem.setPayment_mode(cashBankList.get(cashBankSpinner.getSelectedItemPosition()).getCash_bank_id());
        newItem.setPayment_ref_no(BillingHelpers.editTextLength(paymentRefEdit) > 0 ? paymentRefEdit.getText().toString() : "");

        // Returns what updatePurchaseReturn reports; removedItems is passed as collected during
        // this screen.
        return database.updatePurchaseReturn(newItem, saleProductDetailsList, removedItems);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's home arrow closes the screen; every item is still passed to the
        // superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Reacts only when the parent view is partyEdit. The blank party at index 0 (id -1) opens
        // the add-party screen.
        if(parent.getId() == R.id.partyEdit) {
            selectedPartyId = parties.get(position).getParty_id();
            String selectedParty = parent.getItemAtPosition(position).toString();
            if (selectedPartyId == -1){
                openAddParty();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Opens the picker on the date in the field, split on "-" into day, month and year. The month
     * is lowered by one because Calendar and DatePickerDialog count months from 0. The chosen date
     * is written back with a two-digit day and month; for example, day 5 in month index 2 becomes
     * 05-03 followed by the year.
     */
    @SuppressLint("WrongConstant")
    public void showReturnDatePicker( String oldDate) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if(!oldDate.equals("")) {
            //USE OLD DATA
            String[] date = oldDate.split("-");
            year = Integer.parseInt(date[2].trim());
            month = Integer.parseInt(date[1]) - 1;
            day = Integer.parseInt(date[0].trim());
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(PurchaseReturnActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Display Selected date in textbox
                String m = "" + (month+1);
                String d =  "" + day;
                m = (month + 1) < 10 ? "0" + (month + 1) : m;
                d = day < 10 ? "0" + day : d;
                String date = BillingHelpers.concatValues(d, "-", m, "-", year);
                returnDateEdit.setText(date);
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Same as showReturnDatePicker, but it reads and writes the due date field.
     */
    @SuppressLint("WrongConstant")
    public void showDueDatePicker( String oldDate) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if(!oldDate.equals("")) {
            //USE OLD DATA
            String[] date = oldDate.split("-");
            year = Integer.parseInt(date[2].trim());
            month = Integer.parseInt(date[1]) - 1;
            day = Integer.parseInt(date[0].trim());
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(PurchaseReturnActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Display Selected date in textbox
                String m = "" + (month+1);
                String d =  "" + day;
                m = (month + 1) < 10 ? "0" + (month + 1) : m;
                d = day < 10 ? "0" + day : d;
                // Builds the same day-month-year text as the return date picker, so both fields
                // parse alike.
                String date = BillingHelpers.concatValues(d, "-", m, "-", year);
                dueDateEdit.setText(date);
            }
        }, year, month, day);

        datePickerDialog.show();
    }
}
