/*
 * Runs a form for entering, duplicating, editing and deleting an expense, with optional GST line
 * items, and writes the result through BillingDatabaseHelper. onCreate binds the views and reads
 * the intent to pick new, duplicate or edit mode. It then fills the lookup lists in setupDefaults
 * and loads any stored expense into the form. Line items live in the shared expenseItems list,
 * which the RecyclerView adapter, the dialog from showItemDialog and recalculateTotals all read
 * and change; after each change the totals are rebuilt and the adapter is notified. The edit
 * button runs validateInput and then updateExpense or saveExpense, which fold the rows into one
 * Expense plus its detail records. Several spinners index straight into parallel lists
 * (categories, cashBanks, gstRates, stockItems, parties), so each list and its adapter must keep
 * the same order.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.activity.result.contract.ActivityResultContracts;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankSpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ExpenseItemAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ExpenseBillItemAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.GstSpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ItemActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyAutoCompleteAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Expense;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseCategoryModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemList;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gst;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

import androidx.core.view.WindowCompat;

/**
 * The activity is itself the OnItemSelectedListener for the category spinner and the state field;
 * onItemSelected tells the sources apart by view id.
 */
public class AddExpenseActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Created once in onCreate and used for every read and write; each lookup list below is filled
     * from it.
     */
    private BillingDatabaseHelper db;
    /**
     * Read once in onCreate; validateInput refuses any date that AppUtils.isDateInFinancialYear
     * reports as outside this year.
     */
    FinancialYear financialYear;

    EditText expenseNoInput, dateInput, totalInput, paidInput,
            paymentRefInput, notesInput;
    TextView balanceText;

    SwitchCompat gstSwitch;
    TextInputLayout partyInputLayout;
    AutoCompleteTextView partyInput, stateInput;
    Spinner categorySpinner, paymentModeSpinner;

    /**
     * Index 0 is a blank placeholder with id -1 added by loadParties, and the rest come from
     * getDefaultCompanyParties. Positions reported by the party field are used directly as indexes
     * into this list.
     */
    ArrayList<Party> parties;
    /**
     * Position 0 is the create-new entry (id -1) and position 1 is the prompt (id 0), so stored
     * categories start at position 2; this is why validateInput demands a selected position above
     * 1.
     */
    List<ExpenseCategoryModel> categories;
    /**
     * expenseItems backs itemsAdapter and is changed in place, so every add or remove must be
     * followed by notifyDataSetChanged. removedItems collects deleted rows that had a detail id
     * above 0, and updateExpense passes them to db.updateExpense.
     */
    List<ExpenseItemList> expenseItems, removedItems;
    /**
     * Position 0 is a placeholder with id -1; in the item dialog, picking it opens the new stock
     * item form instead of choosing an item.
     */
    ArrayList<ExpenseItem> stockItems;
    /**
     * Shared by every GST spinner through GstSpinnerAdapter, so a spinner position is also an
     * index here; all the calculations treat position 0 as no tax.
     */
    List<Gst> gstRates;
    /**
     * Parallel to paymentModeSpinner; both save methods read the chosen cash or bank id by the
     * spinner position.
     */
    List<CashBankModel> cashBanks;

    ArrayList<String> partyNames;
    PartyAutoCompleteAdapter partyAdapter;
    ArrayList<String> categoryNames;
    ArrayAdapter<String> categoryAdapter;

    RecyclerView itemsRecycler;
    ExpenseBillItemAdapter itemsAdapter;
    LinearLayoutManager layoutManager;

    Button addItemButton, deleteButton, editButton;
    LinearLayout itemHeaderLayout, partyDetailsLayout,
            gstDetailsLayout, stateLayout, cashRefLayout;

    RelativeLayout actionLayout;

    ActionBar actionBar;
    Toolbar toolbar;
    String[] stateNames;

    ArrayAdapter<String> stateAdapter;

    int selectedPartyId = 0; // -1 : ADD NEW PARTY || > 0 : EXISTING PARTY
    int selectedCategoryId = 0;
    /**
     * Party id written into the saved expense. It stays -100 until a party is matched by name,
     * picked from the list, or preselected after a new party is added.
     */
    int partyId = -100;

    /**
     * Set by loadExpenseForEdit from the lock status; while it is false, both EDIT and DELETE only
     * show a notice dialog.
     */
    boolean canDelete = false;

    /**
     * expenseId and isEditMode are set from the EXPENSE_ID extra, and duplicateExpenseId from
     * EXPENSE_DUPLICATE_ID; all three keep their defaults for a plain new expense.
     */
    int expenseId = 0;
    boolean isEditMode = false;
    int duplicateExpenseId = 0;

    /**
     * Pads the view by the system bar insets so content is not drawn under the status or
     * navigation bar once edge-to-edge is on. The insets are returned rather than consumed, so
     * child views still receive them.
     */
    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsets) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return windowInsets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense);
        // Only on API level 35 and above does the window go edge-to-edge, and only then is the
        // inset listener attached to the content layout; older versions keep the default window
        // fitting.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View contentView = findViewById(R.id.layoutcontent);
            ViewCompat.setOnApplyWindowInsetsListener(contentView, AddExpenseActivity::applyInsetsStatic);
        }
        db = new BillingDatabaseHelper(this);
        financialYear = db.getCurrentFinancialYear();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The title is passed as HTML so the font tag can colour the text white.
        actionBar.setTitle(Html.fromHtml("<font color=\"#ffffff\">Add Expenses</font>"));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        stateNames = getResources().getStringArray(R.array.states);
        // retrieve expense id
        Intent intent = getIntent();
        // An edit id takes precedence: when both extras are present, the duplicate id is never
        // read and stays 0.
        if (intent.hasExtra("EXPENSE_ID")) {
            isEditMode = true;
            expenseId = intent.getIntExtra("EXPENSE_ID", 0);
        } else if (intent.hasExtra("EXPENSE_DUPLICATE_ID")) {
            duplicateExpenseId = intent.getIntExtra("EXPENSE_DUPLICATE_ID", 0);
        }
        // init arrays
        cashBanks = new ArrayList<>();
        parties = new ArrayList<>();
        categories = new ArrayList<>();
        expenseItems = new ArrayList<>();
        removedItems = new ArrayList<>();
        stockItems = new ArrayList<>();
        gstRates = new ArrayList<>();

        actionLayout = findViewById(R.id.relative_edit_delete);
        partyInputLayout = findViewById(R.id.layout_party_input);
        gstSwitch = findViewById(R.id.toggle_gst);
        expenseNoInput = findViewById(R.id.input_expense_no);
        dateInput = findViewById(R.id.input_expense_date);
        partyInput = findViewById(R.id.input_expense_party);
        categorySpinner = findViewById(R.id.spinner_category);
        itemsRecycler = findViewById(R.id.recycler_view_items);
        addItemButton = findViewById(R.id.button_add_item);
        itemHeaderLayout = findViewById(R.id.item_header);
        partyDetailsLayout = findViewById(R.id.layout_party_details);
        gstDetailsLayout = findViewById(R.id.layout_gst_details);
        cashRefLayout = findViewById(R.id.cash_ref_type_layout);
        stateLayout = findViewById(R.id.state_layout);
        totalInput = findViewById(R.id.input_total);
        paidInput = findViewById(R.id.input_paid);
        balanceText = findViewById(R.id.text_balance);
        paymentRefInput = findViewById(R.id.input_cash_ref);
        paymentModeSpinner = findViewById(R.id.spinner_cash);
        stateInput = findViewById(R.id.input_expense_state);
        notesInput = findViewById(R.id.input_notes);
        deleteButton = findViewById(R.id.button_delete);
        editButton = findViewById(R.id.button_edit);
        stateInput.setOnItemSelectedListener(this);
        stateAdapter = new ArrayAdapter<>(
                this, R.layout.itemrow, getResources().getStringArray(R.array.states));
        stateAdapter.setDropDownViewResource(R.layout.spinner_item);
        stateInput.setAdapter(stateAdapter);
        itemsRecycler = findViewById(R.id.recycler_view_items);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        itemsRecycler.setLayoutManager(layoutManager);
        itemsRecycler.setHasFixedSize(false);
        // The adapter receives the live expenseItems list, so rows added or removed here show once
        // it is notified. The GST flag passed now is the switch state before any expense is
        // loaded; later changes reach the adapter through setUseBasePrice.
        itemsAdapter = new ExpenseBillItemAdapter(this, expenseItems, gstSwitch.isChecked(), itemListener);
        itemsRecycler.setAdapter(itemsAdapter);
        addItemButton = findViewById(R.id.button_add_item);
        // A blank row is appended before the dialog opens, and the dialog edits that same object.
        // If the dialog is closed or deleted while the row's item id is still 0, the row is
        // removed again.
        addItemButton.setOnClickListener(v -> {
            ExpenseItemList itemData = new ExpenseItemList();
            expenseItems.add(itemData);
            showItemDialog(itemData, gstSwitch.isChecked());
        });
        // adjust element visibility
        partyInputLayout.setVisibility(View.GONE);
        // The party, party details, GST details and state sections start hidden and appear only
        // when the GST switch is turned on.
        partyInput.setVisibility(View.GONE);
        partyDetailsLayout.setVisibility(View.GONE);
        gstDetailsLayout.setVisibility(View.GONE);
        stateLayout.setVisibility(View.GONE);
        // set gst toggle listener.
        gstSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Toggling GST shows or hides the party and tax sections, rebuilds the totals for the
            // new mode and tells the adapter whether to show base prices. The listener fires only
            // on a real change of state, and that includes setChecked calls made by the load
            // methods.
            if (isChecked) {
                partyInputLayout.setVisibility(View.VISIBLE);
                partyInput.setVisibility(View.VISIBLE);
                partyDetailsLayout.setVisibility(View.VISIBLE);
                gstDetailsLayout.setVisibility(View.VISIBLE);
                stateInput.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.VISIBLE);
            } else {
                partyInputLayout.setVisibility(View.GONE);
                partyInput.setVisibility(View.GONE);
                partyDetailsLayout.setVisibility(View.GONE);
                gstDetailsLayout.setVisibility(View.GONE);
                stateInput.setVisibility(View.GONE);
                stateLayout.setVisibility(View.GONE);
            }
            recalculateTotals(isChecked);
            itemsAdapter.setUseBasePrice(isChecked);
        });
        // The button's label selects its role. With the label DELETE it deletes the loaded
        // expense; with any other label, such as CANCEL after editing begins, it closes the screen
        // without saving.
        deleteButton.setOnClickListener(view -> {
            if (deleteButton.getText().equals("DELETE")) {
                if (!canDelete) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    String title = getString(R.string.info_cannot_delete_expense_title);
                    builder.setTitle(title);
                    builder.setMessage(getString(R.string.info_cannot_delete_expense));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.okay), (dialog, which) -> dialog.dismiss());
                    builder.create().show();
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    String title = getString(R.string.confirm_delete_title);
                    builder.setTitle(title);
                    builder.setMessage(getString(R.string.confirm_expense_delete));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.okay), (dialog, which) -> {
                        // The screen closes only when deleteExpense reports success; otherwise the
                        // confirmation dialog stays open.
                        if (db.deleteExpense(expenseId)) {
                            finish();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> dialog.dismiss());
                    builder.create().show();
                }
            } else {
                finish();
            }
        });
        // With the label EDIT, the button unlocks the form: it hides the action layout, makes the
        // GST switch clickable and relabels the buttons SAVE and CANCEL. With any other label it
        // saves, but only after validateInput passes.
        editButton.setOnClickListener(view -> {
            if (editButton.getText().equals("EDIT")) {
                if (!canDelete) {
                    showMessageDialog();
                } else {
                    actionLayout.setVisibility(View.GONE);
                    gstSwitch.setClickable(true);
                    editButton.setText("SAVE");
                    deleteButton.setText("CANCEL");
                }
            } else {
                if (validateInput()) {
                    // Edit mode with a real id updates the stored expense; new and duplicated
                    // expenses are inserted as fresh records.
                    if (isEditMode && expenseId > 0) {
                        updateExpense();
                    } else {
                        saveExpense(false);
                    }
                }
            }
        });

        // Keeps the balance in step with the paid amount. Example: a total of 500 and paid of 200
        // give a balance of 300.0, since String.valueOf is used without formatting. When paid is
        // above the total, or the total is 0, the balance is left unchanged; an empty paid field
        // copies the total text into the balance.
        paidInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    double totalAmount = (BillingHelpers.editTextLength(totalInput) > 0) ?
                            BillingHelpers.parseTextDouble(totalInput) : 0.00;
                    if (totalAmount > 0 && totalAmount >= Double.parseDouble(s.toString())) {
                        balanceText.setText(String.valueOf(totalAmount - Double.parseDouble(s.toString())));
                    }
                } else {
                    balanceText.setText(totalInput.getText().toString());
                }
            }
        });

        // The party field's adapter wraps the same parties list that loadParties clears and
        // refills, so positions reported by the field index into parties.
        partyAdapter = new PartyAutoCompleteAdapter(this, R.layout.itemrow, parties);
        partyAdapter.setDropDownViewResource(R.layout.spinner_item);
        partyInput.setAdapter(partyAdapter);

        // init view with defaults
        setupDefaults();
        // load details
        if (duplicateExpenseId > 0) {
            // setupDefaults must fill the lookup lists before either load runs, because both loads
            // find the party, category and payment mode by scanning those lists. The duplicate id
            // is checked first, but onCreate sets it only when no edit id was given.
            loadDuplicateExpense();
        } else if (isEditMode && expenseId > 0) {
            loadExpenseForEdit();
        }

        // Opens the picker at the date already in the field, or at today when the field is empty.
        dateInput.setOnClickListener(v2 -> showDatePicker(
                (BillingHelpers.editTextLength(dateInput) > 0) ?
                        dateInput.getText().toString() :
                        ""));
        // Picking the placeholder entry (id -1) launches the add-party screen. Picking a stored
        // party records its id and copies its state into the state field without opening the state
        // dropdown.
        partyInput.setOnItemClickListener((parent, view, position, id) -> {
            selectedPartyId = parties.get(position).getParty_id();
            if (selectedPartyId == -1) {
                openAddParty();
            }
            if (selectedPartyId > 0) {
                partyId = parties.get(position).getParty_id();
                stateInput.setText(parties.get(position).getParty_state(), false);
            }
        });
        // On each edit with non-blank text, the trimmed, lower-cased input is compared with every
        // party name in list order. A match copies that party's id and state; a non-match sets
        // partyId to -100 and clears the state text. A blank field changes nothing.
        partyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (partyInput.getText().toString().trim().length() > 0) {
                    for (Party party : parties) {
                        if (party.getParty_name().toLowerCase().equals(partyInput.getText().toString().trim().toLowerCase())) {
                            partyId = party.getParty_id();
                            stateInput.setText(party.getParty_state(), false);
                        } else {
                            partyId = -100;
                            stateInput.setText("", false);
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
     * Copies a stored expense into the new-expense form: amounts, party, category, state, line
     * items and the GST flag. The number, date and payment mode keep their defaults, and the
     * payment reference is cleared. Nothing happens when no expense has that id.
     */
    private void loadDuplicateExpense() {
        Expense expense = db.getExpense(duplicateExpenseId);
        if (expense == null) return;

        totalInput.setText(expense.getTotal_amount() + "");
        paidInput.setText( expense.getPaid_amount()+"");
        balanceText.setText((expense.getTotal_amount() - expense.getPaid_amount()) + "");

        // Party and category are found by scanning for a matching id; when none matches, the field
        // keeps its default.
        if (parties.size() > 0) {
            for (int i = 0; i < parties.size(); i++) {
                Party party = parties.get(i);
                if (party.getParty_id() == expense.getParty_id()) {
                    partyId = expense.getParty_id();
                    partyInput.setText(party.getParty_name(), false);
                    break;
                }
            }
        }
        if (categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                ExpenseCategoryModel category = categories.get(i);
                if (category.getCategory_id() == expense.getExpense_category_id()) {
                    categorySpinner.setSelection(i);
                    break;
                }
            }
        }
        paymentRefInput.setText("");
        stateInput.setText(expense.getStates(), false);
        // Items must be in the list before setChecked, because the switch listener recalculates
        // totals from expenseItems. Example: a stored isgst of 1 turns the switch on, which
        // appends the -100 row and rewrites total, paid and balance from the row totals. If the
        // stored flag equals the current state, no listener runs and the amounts set above stay.
        expenseItems.addAll(expense.getExpensesDetails());
        gstSwitch.setChecked(expense.getIsgst() == 1);
        // setUseBasePrice is also called directly, since the switch listener does not run when the
        // state is unchanged.
        itemsAdapter.setUseBasePrice(gstSwitch.isChecked());
        itemsAdapter.notifyDataSetChanged();
    }

    /**
     * Loads an existing expense for viewing. It fills every form field from the database, then
     * leaves the form locked, with the GST switch unclickable, until EDIT is pressed. The lock
     * status decides canDelete, which gates both editing and deleting.
     */
    private void loadExpenseForEdit() {
        editButton.setText("EDIT");
        deleteButton.setText("DELETE");
        Expense expense = db.getExpense(expenseId);
        if (expense != null) {
            expenseNoInput.setText(expense.getExpense_no()+"");
            // Kept so updateExpense can send the number as it was loaded alongside whatever number
            // is typed now.
            originalExpenseNo = expense.getExpense_no();
            dateInput.setText(expense.getExpense_date());
            totalInput.setText(expense.getTotal_amount() + "");
            paidInput.setText(expense.getPaid_amount()+"");
            balanceText.setText((expense.getTotal_amount() - expense.getPaid_amount()) + "");

            if (parties.size() > 0) {
                for (int i = 0; i < parties.size(); i++) {
                    Party party = parties.get(i);
                    if (party.getParty_id() == expense.getParty_id()) {
                        partyId = expense.getParty_id();
                        partyInput.setText(party.getParty_name(), false);
                        break;
                    }
                }
            }

            if (categories.size() > 0) {
                for (int i = 0; i < categories.size(); i++) {
                    ExpenseCategoryModel category = categories.get(i);
                    if (category.getCategory_id() == expense.getExpense_category_id()) {
                        categorySpinner.setSelection(i);
                        break;
                    }
                }
            }
            paymentRefInput.setText(expense.getExpense_payment_ref_no() != null ?
                    expense.getExpense_payment_ref_no() : "");
            // The payment mode is matched by cash or bank id; at save time the spinner position
            // indexes the same cashBanks list.
            if (cashBanks.size() > 0) {
                for (int i = 0; i < cashBanks.size(); i++) {
                    if (cashBanks.get(i).getCash_bank_id() == expense.getExpense_payment_mode()) {
                        paymentModeSpinner.setSelection(i);
                        break;
                    }
                }
            }
            stateInput.setText(expense.getStates(), false);
            // Rows are added as returned, so whatever detail id each carries is sent back by
            // updateExpense and decides whether deleting the row puts it into removedItems.
            expenseItems.addAll(expense.getExpensesDetails());
            gstSwitch.setChecked(expense.getIsgst() == 1);
            itemsAdapter.setUseBasePrice(gstSwitch.isChecked());
            itemsAdapter.notifyDataSetChanged();
        }
        actionLayout.setVisibility(View.VISIBLE);
        gstSwitch.setClickable(false);
        // A lock status of 404 sets canDelete to false, and any other value sets it to true. This
        // check runs even when no expense was found.
        if (db.getExpenseLockStatus(expenseId) == 404) {
            canDelete = false;
        } else {
            canDelete = true;
        }
    }
    /**
     * Fills the form with defaults and loads the lookup lists. It adds to stockItems, gstRates and
     * cashBanks without clearing them, so it runs once, from onCreate.
     */
    private void setupDefaults() {
        Date currentTime = Calendar.getInstance().getTime();
        // Today's date as dd-MM-yyyy, the same layout showDatePicker splits on dashes and writes
        // back.
        String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(currentTime);

        dateInput.setText(currentDate);

        // setup parties
        loadParties(0);

        // setup categories
        categories.clear();
        // Two fixed entries come first. The create entry with id -1 is turned into the
        // new-category dialog by onItemSelected, and the prompt with id 0 is refused by
        // validateInput.
        ExpenseCategoryModel category0 = new ExpenseCategoryModel();
        category0.setCategory_id(-1);
        category0.setCategory_name("<< CREATE NEW CATEGORY >>");
        categories.add(category0);
        ExpenseCategoryModel category1 = new ExpenseCategoryModel();
        category1.setCategory_id(0);
        category1.setCategory_name("Select Category");
        categories.add(category1);
        categories.addAll(db.getExpenseCategories());
        setupCategorySpinner(categories);
        // setup stock items
        ExpenseItem item0 = new ExpenseItem();
        // Placeholder at index 0 of the item list; the item dialog treats a click on position 0 as
        // a request to create a new stock item.
        item0.setItem_id(-1);
        item0.setHsn_code("NONE");
        item0.setItem_name("");
        stockItems.add(item0);

        stockItems.addAll(db.getExpenseItems(0));
        // setup gst rates
        gstRates.addAll(db.getAllGst());
        // setup cash & bank
        cashBanks.addAll(db.listCashBanks(false));
        // The spinner adapter gets the cashBanks list itself, so positions map directly to the
        // entries read by the save methods.
        CashBankSpinnerAdapter paymentModeAdapter = new CashBankSpinnerAdapter(this, android.R.layout.simple_spinner_item, cashBanks);
        paymentModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentModeSpinner.setAdapter(paymentModeAdapter);
        // The payment reference field shows for every account except one named exactly Cash; the
        // match is by name and is case-sensitive.
        paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!paymentModeAdapter.getItem(i).getCash_bank_name().equals("Cash")) {
                    cashRefLayout.setVisibility(View.VISIBLE);
                    paymentRefInput.setVisibility(View.VISIBLE);
                } else {
                    cashRefLayout.setVisibility(View.GONE);
                    paymentRefInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Rebuilds the party list with a blank placeholder (id -1) in front of the default company
     * parties. A positive partyId, such as the one returned from the add-party screen, is then
     * selected in the field; 0 selects nothing.
     */
    private void loadParties(int partyId) {
        parties.clear();
        Party party0 = new Party();
        party0.setParty_id(-1);
        party0.setParty_type("NONE");
        party0.setParty_name("");
        parties.add(party0);
        parties.addAll(db.getDefaultCompanyParties());
        setupPartyAdapter(parties, partyId);
    }

    /**
     * Builds the name list in list order. For a positive partyId, it copies the matching party's
     * id into the field and writes its name into the party input without opening the dropdown.
     */
    private void setupPartyAdapter(List<Party> list, int partyId) {
        partyNames = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            partyNames.add(list.get(i).getParty_name());
            if (partyId > 0 && list.get(i).getParty_id() == partyId) {
                this.partyId = list.get(i).getParty_id();
                partyInput.setText(list.get(i).getParty_name(), false);
            }
        }
    }

    /**
     * Builds a plain string adapter from the category names in list order, so spinner positions
     * match categories indexes. Position 1, the prompt, is selected, so the first selection
     * callback reports the prompt rather than the create entry at 0.
     */
    private void setupCategorySpinner(List<ExpenseCategoryModel> list) {
        categoryNames = new ArrayList<>();
        for (ExpenseCategoryModel category : list) {
            categoryNames.add(category.getCategory_name());
        }
        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categoryNames);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(this);
        categorySpinner.setSelection(1);
    }

    /**
     * Tells the user the expense is locked; shown when EDIT is pressed while canDelete is false.
     */
    private void showMessageDialog() {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        String title = getString(R.string.info_data_locked_title);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(getString(R.string.info_data_locked_message));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, showing a toast, field
     * error or dialog and moving focus to the field at fault. The order is: date present, party
     * named (GST only), a real category chosen, total present, paid not above total (GST only),
     * and date inside the current financial year.
     */
    private boolean validateInput() {
        if (!(BillingHelpers.editTextLength(dateInput) > 0)) {
            Toast.makeText(this, "Date is required. Please select date!", Toast.LENGTH_SHORT).show();
            dateInput.requestFocus();
            return false;
        }
        if (gstSwitch.isChecked()) {
            if (partyInput.getText().toString().trim().length() <= 0) {
                Toast.makeText(this, "Please Select Customer!", Toast.LENGTH_SHORT).show();
                partyInput.requestFocus();
                return false;
            }
        }
        // Positions 0 and 1 are the create entry and the prompt, so only positions from 2 up pass.
        // The spinner is made focusable first so that requestFocus can move to it.
        if (!(categorySpinner.getSelectedItemPosition() > 1)) {
            Toast.makeText(this, "Please Select Expense Category!", Toast.LENGTH_SHORT).show();
            categorySpinner.setFocusable(true);
            categorySpinner.setFocusableInTouchMode(true);
            categorySpinner.requestFocus();
            return false;
        }
        if (!(totalInput.getText().toString().trim().trim().length() > 0)) {
            totalInput.setError("Input Correct Expense Amount \uD83D\uDE15 ");
            totalInput.requestFocus();
            return false;
        }
        // Example: a total of 1000 with paid 1200 fails here, while an empty paid field counts as
        // 0 and passes. Without GST the paid field is not checked, because the save methods then
        // record the whole amount as paid.
        if (gstSwitch.isChecked()) {
            double paidAmount = 0.00;
            paidAmount = (BillingHelpers.editTextLength(paidInput) > 0) ?
                    BillingHelpers.parseTextDouble(paidInput) : 0.00;
            double totalAmount = 0.00;
            totalAmount = (BillingHelpers.editTextLength(totalInput) > 0) ?
                    BillingHelpers.parseTextDouble(totalInput) : 0.00;
            if (paidAmount > totalAmount) {
                Toast.makeText(this, "Received amount on expense cannot be more than total amount.", Toast.LENGTH_SHORT).show();
                paidInput.requestFocus();
                return false;
            }
        }
        // The date text comes from BillingHelpers.getTrimmedText; on failure,
        // AppUtils.showInfoDialog shows the explanation and the form stays open.
        if (!AppUtils.isDateInFinancialYear(BillingHelpers.getTrimmedText(dateInput), financialYear)) {
            AppUtils.showInfoDialog(this);
            return false;
        }
        return true;
    }

    /**
     * Static wrapper so the inset logic can be passed as a method reference to
     * setOnApplyWindowInsetsListener.
     */
    public static WindowInsetsCompat applyInsetsStatic(View view, WindowInsetsCompat windowInsets) {
        return applyInsets(view, windowInsets);
    }

    /**
     * The result of the add-party screen is handled by partyResultLauncher below.
     */
    public void openAddParty() {
        Intent intent = new Intent(this, AddPartyActivity.class);
        partyResultLauncher.launch(intent);
    }

    /**
     * Registered in a field initializer, so registration happens while the activity is
     * constructed, before it starts, as the Activity Result API requires. Only the
     * RESULT_PARTY_SAVED code from AddPartyActivity is handled; any other result, including
     * cancellation, leaves the party list unchanged.
     */
    ActivityResultLauncher partyResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object o) {
                    handleResult((ActivityResult) o);
                }

                public void handleResult(ActivityResult result) {
                    if (result.getResultCode() == AddPartyActivity.RESULT_PARTY_SAVED) {
                        Intent intent = result.getData();
                        // The new party's id comes back in the ID extra; a missing intent or extra
                        // gives 0, which reloads the list without selecting anything.
                        int partyId = intent != null ? intent.getIntExtra("ID", 0) : 0;
                        loadParties(partyId);
                    }
                }
            }
    );

    /**
     * Row callbacks from ExpenseBillItemAdapter, told apart by the id of the tapped view.
     */
    ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onItemAction(int position, ExpenseItemList data, View view) {
            int viewId = view.getId();
            if (viewId == R.id.editButton) {
                showItemDialog(data, gstSwitch.isChecked());
            } else if (viewId == R.id.deleteBtn) {
                // rows already saved are also remembered so they can be removed from the database
                if (data.getExpense_item_detail_id() > 0) {
                    removedItems.add(data);
                    expenseItems.remove(data);
                } else {
                    expenseItems.remove(data);
                }
                // recalculateTotals runs before the size check, and it appends the -100 row
                // whenever the list is non-empty, so that row counts toward the size test that
                // hides the add button.
                recalculateTotals(gstSwitch.isChecked());
                if (expenseItems.size() > 0) {
                    addItemButton.setVisibility(View.GONE);
                } else {
                    addItemButton.setVisibility(View.VISIBLE);
                }
                itemsAdapter.notifyDataSetChanged();
            } else if (viewId == R.id.addButton) {
                // The add button on a row appends a blank row and opens the dialog for it, as the
                // main add button does.
                ExpenseItemList itemData = new ExpenseItemList();
                expenseItems.add(itemData);
                showItemDialog(itemData, gstSwitch.isChecked());
            }
        }
    };

    /**
     * Opens the line-item dialog for itemData, which is already in expenseItems. Every text
     * watcher and spinner listener recomputes the taxable amount, GST and total from the fields,
     * but only the save button writes into itemData. useGst is fixed when the dialog opens.
     */
    private void showItemDialog(ExpenseItemList itemData, boolean useGst) {
        final String[] gstTypes = {"Eligible for ITC - Input", "Eligible for ITC - Goods", "Ineligible as Per Section 17(5)", "Ineligible - Other"};
        final Dialog dialog = new Dialog(this, R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert);
        dialog.setContentView(R.layout.dialog_expense_item);

        // A one-element array, so the lambdas below can change the chosen stock position; it
        // starts at 0, the placeholder.
        final int[] selectedItemPosition = {0};

        // A blank row from an add button counts as new while its item id is 0; after a save, the
        // row carries the chosen stock entry's id.
        boolean itemExists = (itemData.getItem_id() != 0);

        AutoCompleteTextView itemInput = dialog.findViewById(R.id.spinner_item_name);
        Spinner gstSpinner = dialog.findViewById(R.id.spinner_item_gst);
        Spinner inputTypeSpinner = dialog.findViewById(R.id.spinner_gst_type);
        Spinner itemSpinner = dialog.findViewById(R.id.spinner_base_price);
        EditText qtyInput = dialog.findViewById(R.id.input_qty);
        EditText rateInput = dialog.findViewById(R.id.input_rate);
        EditText baseRateInput = dialog.findViewById(R.id.input_base_rate);
        TextView taxableText = dialog.findViewById(R.id.text_taxable_amount);
        EditText percentInput = dialog.findViewById(R.id.input_discount_percent);
        EditText discountInput = dialog.findViewById(R.id.input_discount_amount);
        EditText totalInput = dialog.findViewById(R.id.input_total_amount);
        EditText gstAmountInput = dialog.findViewById(R.id.input_gst_amount);
        Button saveButton = dialog.findViewById(R.id.btn_save);
        Button deleteButton = dialog.findViewById(R.id.btn_delete);
        ImageButton closeButton = dialog.findViewById(R.id.btn_close);
        LinearLayout gstLayout = dialog.findViewById(R.id.layout_party_details);
        LinearLayout baseRateLayout = dialog.findViewById(R.id.layout_gst_details);
        LinearLayout basePriceDropdownLayout = dialog.findViewById(R.id.layout_base_price_dropdown);
        // Without GST the tax sections and the base-price selector are hidden, and every
        // calculation below skips tax because useGst is false.
        if (useGst) {
            gstLayout.setVisibility(View.VISIBLE);
            baseRateLayout.setVisibility(View.VISIBLE);
            basePriceDropdownLayout.setVisibility(View.VISIBLE);
            itemSpinner.setVisibility(View.VISIBLE);
        } else {
            gstLayout.setVisibility(View.GONE);
            baseRateLayout.setVisibility(View.GONE);
            basePriceDropdownLayout.setVisibility(View.GONE);
            itemSpinner.setVisibility(View.GONE);
        }
        ArrayAdapter<String> gstTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, gstTypes);
        gstTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inputTypeSpinner.setAdapter(gstTypeAdapter);
        // Recomputes when the quantity changes. Example with GST on: qty 2, rate 50, a 10 percent
        // discount and an 18 percent rate give taxable 100 - 10 = 90, GST 16.20 and total 106.20.
        // An empty quantity sets the total to 0.00, and a zero quantity or rate leaves the fields
        // unchanged.
        qtyInput.addTextChangedListener(new TextWatcher() {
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
                    double gst = 0.00;
                    // Position 0 counts as no tax, so gst stays 0 there.
                    if (gstSpinner.getSelectedItemPosition() > 0) {
                        gst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    }
                    double price = 0.00;
                    price = (BillingHelpers.editTextLength(rateInput) > 0) ? Double.parseDouble(rateInput.getText().toString()) : 0;
                    double percentAmount = 0.00;
                    percentAmount = (BillingHelpers.editTextLength(percentInput) > 0) ?
                            Double.parseDouble(percentInput.getText().toString()) : 0;
                    double amountDiscount = 0.00;
                    amountDiscount = (BillingHelpers.editTextLength(discountInput) > 0) ?
                            Double.parseDouble(discountInput.getText().toString()) : 0;
                    if (qty > 0 && price > 0) {
                        double originalPrice = price;
                        double taxableAmount = 0.00;
                        double taxableSubTotal;
                        // When the base-price spinner is past position 0 and a rate applies, the
                        // entered rate is replaced by the result of BillingHelpers.computeRatio
                        // before the quantity is applied.
                        if (itemSpinner.getSelectedItemPosition() > 0 && gst > 0 && useGst) {
                            originalPrice = BillingHelpers.computeRatio(gst, 100, 1, originalPrice);
                        }
                        taxableAmount = originalPrice * qty;
                        // A percent discount takes precedence over an amount discount; the two
                        // fields also clear each other when typed into.
                        if (percentAmount > 0) {
                            taxableAmount -= (percentAmount / 100 * taxableAmount);
                        } else if (amountDiscount > 0) {
                            taxableAmount = taxableAmount - amountDiscount;
                        }
                        double gstTotal = 0.00;
                        if (gst > 0 && useGst) {
                            gstTotal = (gst / 100) * taxableAmount;
                        }
                        taxableSubTotal = taxableAmount + gstTotal;
                        totalInput.setText(String.format("%.2f", taxableSubTotal));
                        gstAmountInput.setText(String.format("%.2f", gstTotal));
                        taxableText.setText(String.format("%.2f", taxableAmount));
                    }
                } else {
                    totalInput.setText(String.format("%.2f", 0.00));
                }
            }
        });
        // Runs the same calculation as the quantity watcher, driven by the rate, and also
        // refreshes the taxable amount text.
        rateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    double price = BillingHelpers.parseEditableDouble(s);
                    double gst = 0.00;
                    if (gstSpinner.getSelectedItemPosition() > 0) {
                        gst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    }
                    double qty = 0.00;
                    qty = (BillingHelpers.editTextLength(qtyInput) > 0) ? Double.parseDouble(qtyInput.getText().toString()) : 0;
                    double percentAmount = 0.00;
                    percentAmount = (BillingHelpers.editTextLength(percentInput) > 0) ?
                            Double.parseDouble(percentInput.getText().toString()) : 0;
                    double amountDiscount = 0.00;
                    amountDiscount = (BillingHelpers.editTextLength(discountInput) > 0) ?
                            Double.parseDouble(discountInput.getText().toString()) : 0;
                    if (qty > 0 && price > 0) {
                        double originalPrice = price;
                        double taxableAmount = 0.00;
                        double taxableSubTotal;
                        if (itemSpinner.getSelectedItemPosition() > 0 && gst > 0 && useGst) {
                            originalPrice = BillingHelpers.computeRatio(gst, 100, 1, originalPrice);
                        }
                        taxableAmount = originalPrice * qty;
                        if (percentAmount > 0) {
                            taxableAmount -= (percentAmount / 100 * taxableAmount);
                        } else if (amountDiscount > 0) {
                            taxableAmount = taxableAmount - amountDiscount;
                        }
                        double gstTotal = 0.00;
                        if (gst > 0 && useGst) {
                            gstTotal = (gst / 100) * taxableAmount;
                        }
                        taxableSubTotal = taxableAmount + gstTotal;
                        taxableText.setText(String.format("%.2f", taxableAmount));
                        totalInput.setText(String.format("%.2f", taxableSubTotal));
                        gstAmountInput.setText(String.format("%.2f", gstTotal));
                    }
                } else {
                    totalInput.setText(String.format("%.2f", 0.00));
                }

            }
        });
        // Typing a percent first clears the amount field, which makes the amount watcher's empty
        // branch set the total to 0.00. This watcher then reads the amount as 0 and writes a fresh
        // total and GST. It does not update the taxable amount text.
        TextWatcher percentInputChangeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    discountInput.setText("");
                    double percentAmount = Double.parseDouble(editable.toString().trim());
                    double gst = 0.00;
                    if (gstSpinner.getSelectedItemPosition() > 0) {
                        gst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    }
                    double qty = 0.00;
                    qty = (BillingHelpers.editTextLength(qtyInput) > 0) ?
                            Double.parseDouble(qtyInput.getText().toString()) :
                            0;
                    double price = 0.00;
                    price = (BillingHelpers.editTextLength(rateInput) > 0) ?
                            Double.parseDouble(rateInput.getText().toString()) :
                            0;
                    double amountDiscount = 0.00;
                    amountDiscount = (BillingHelpers.editTextLength(discountInput) > 0) ?
                            Double.parseDouble(discountInput.getText().toString()) :
                            0;
                    if (qty > 0 && price > 0) {
                        double originalPrice = price;
                        double taxableAmount = 0.00;
                        double taxableSubTotal;
                        if (itemSpinner.getSelectedItemPosition() > 0 && gst > 0 && useGst) {
                            originalPrice = BillingHelpers.computeRatio(gst, 100, 1, originalPrice);
                        }
                        taxableAmount = originalPrice * qty;
                        if (amountDiscount > 0) {
                            taxableAmount = originalPrice - amountDiscount;
                        }
                        if (percentAmount > 0) {
                            taxableAmount -= (percentAmount / 100 * taxableAmount);
                        }
                        double gstTotal = 0.00;
                        if (gst > 0 && useGst) {
                            gstTotal = (gst / 100) * taxableAmount;
                        }
                        taxableSubTotal = taxableAmount + gstTotal;
                        totalInput.setText(String.format("%.2f", taxableSubTotal));
                        gstAmountInput.setText(String.format("%.2f", gstTotal));
                    }
                } else {
                    totalInput.setText(String.format("%.2f", 0.00));
                }
            }
        };
        percentInput.addTextChangedListener(percentInputChangeWatcher);
        // Mirrors the percent watcher. Clearing the percent field triggers that watcher's empty
        // branch, then this one recomputes with the percent read as 0, so the amount is taken once
        // off the whole taxable amount. Example: qty 2, rate 50 and an amount of 15 give 85 before
        // tax.
        discountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    percentInput.setText("");
                    double amountDiscount = Double.parseDouble(editable.toString().trim());
                    double gst = 0.00;
                    if (gstSpinner.getSelectedItemPosition() > 0) {
                        gst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    }
                    double qty = 0.00;
                    qty = (BillingHelpers.editTextLength(qtyInput) > 0) ?
                            Double.parseDouble(qtyInput.getText().toString()) :
                            0;
                    double price = 0.00;
                    price = (BillingHelpers.editTextLength(rateInput) > 0) ?
                            Double.parseDouble(rateInput.getText().toString()) :
                            0;
                    double percentAmount = 0.00;
                    percentAmount = (BillingHelpers.editTextLength(percentInput) > 0) ?
                            Double.parseDouble(percentInput.getText().toString()) :
                            0;
                    if (qty > 0 && price > 0) {
                        double originalPrice = price;
                        double taxableAmount = 0.00;
                        double taxableSubTotal = 0.00;
                        if (itemSpinner.getSelectedItemPosition() > 0 && gst > 0 && useGst) {
                            originalPrice = BillingHelpers.computeRatio(gst, 100, 1, originalPrice);
                        }
                        taxableAmount = originalPrice * qty;
                        if (percentAmount > 0) {
                            taxableAmount -= (percentAmount / 100 * taxableAmount);
                        } else if (amountDiscount > 0) {
                            taxableAmount = taxableAmount - amountDiscount;
                        }
                        double gstTotal = 0.00;
                        if (gst > 0 && useGst) {
                            gstTotal = (gst / 100) * taxableAmount;
                        }
                        taxableSubTotal = taxableAmount + gstTotal + 0.00;
                        totalInput.setText(String.format("%.2f", taxableSubTotal));
                        gstAmountInput.setText(String.format("%.2f", gstTotal));
                    }
                } else {
                    totalInput.setText(String.format("%.2f", 0.00));
                }
            }
        });

        // Recomputes only when a real rate (position above 0) is picked and quantity, rate and the
        // rate value are all positive; picking position 0 leaves the shown amounts unchanged.
        // Unlike the text watchers, it passes the GST amount through FormatUtils.roundTo with 2
        // before adding it, and it does not check useGst.
        GstSpinnerAdapter gstAdapter = new GstSpinnerAdapter(this, gstRates);
        gstSpinner.setAdapter(gstAdapter);
        gstSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Spinner spinner = (Spinner) adapterView;
                        if (spinner.getId() == R.id.spinner_item_gst) {
                            if (i > 0) {
                                double gst = gstRates.get(i).getIgst();
                                double qty = 0.00;
                                qty = (BillingHelpers.editTextLength(qtyInput) > 0) ?
                                        Double.parseDouble(qtyInput.getText().toString()) :
                                        0.00;
                                double price = 0.00;
                                price = (BillingHelpers.editTextLength(rateInput) > 0) ?
                                        Double.parseDouble(rateInput.getText().toString()) :
                                        0.00;
                                double percentAmount = 0.00;
                                percentAmount = (BillingHelpers.editTextLength(percentInput) > 0) ?
                                        Double.parseDouble(percentInput.getText().toString()) :
                                        0.00;
                                double amountDiscount = 0.00;
                                amountDiscount = (BillingHelpers.editTextLength(discountInput) > 0) ?
                                        Double.parseDouble(discountInput.getText().toString()) :
                                        0.00;
                                if (qty > 0 && price > 0 && gst > 0) {
                                    double originalPrice = price;
                                    if (itemSpinner.getSelectedItemPosition() > 0) {
                                        originalPrice = BillingHelpers.computeRatio(gst, 100, 1, originalPrice);
                                    }
                                    double taxableAmount = originalPrice * qty;
                                    if (percentAmount > 0) {
                                        taxableAmount -= (percentAmount / 100 * taxableAmount);
                                    } else if (amountDiscount > 0) {
                                        taxableAmount = taxableAmount - amountDiscount;
                                    }
                                    double gstTotal = (gst / 100) * taxableAmount;
                                    gstTotal = FormatUtils.roundTo(gstTotal, 2);
                                    double taxableSubTotal = taxableAmount + gstTotal;
                                    totalInput.setText(String.format("%.2f", taxableSubTotal));
                                    gstAmountInput.setText(String.format("%.2f", gstTotal));
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );
        // Finds the stored GST entry of an existing row, with the last match winning; a new row
        // keeps position 0.
        int gstPosition = 0;
        for (int i = 0; i < gstRates.size(); i++) {
            if (itemExists && gstRates.get(i).getGst_id() == itemData.getGst_id()) {
                gstPosition = i;
            }
        }
        // The dropdown shows stockItems in order, so a clicked position indexes that list
        // directly.
        ArrayAdapter<ExpenseItem> adapter = new ExpenseItemAdapter(this, R.layout.itemrow, stockItems);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        itemInput.setAdapter(adapter);
        int updatePosition = 0;
        for (int i = 0; i < stockItems.size(); i++) {
            if (itemExists && stockItems.get(i).getItem_id() == itemData.getItem_id()) {
                updatePosition = i;
            }
        }
        // For an existing row the fields are refilled from itemData. Each setText fires the
        // watchers above, which recompute from partly filled fields, so the stored total is
        // written after the other text fields to replace their output.
        if (itemExists) {
            selectedItemPosition[0] = updatePosition;
            itemInput.setText(itemData.getItem_name(), false);
            gstSpinner.setSelection(gstPosition);
            qtyInput.setText(String.format("%.2f", itemData.getQty()));
            rateInput.setText(String.format("%.2f", itemData.getRate()));
            baseRateInput.setText(String.format("%.2f", itemData.getBase_price()));
            double qty = itemData.getQty();

            // The taxable text shown here is rate times quantity, before any discount or tax.
            taxableText.setText(String.format("%.2f", itemData.getRate() * qty));
            gstAmountInput.setText(String.format("%.2f", itemData.getGst_amount()));
            // Only one discount field is filled, and only when exactly one of the two stored
            // discount values is positive; when both are positive, neither is shown.
            if (itemData.getDiscount_per() > 0 && itemData.getDiscount_amount() <= 0) {
                percentInput.setText(String.format("%.2f", itemData.getDiscount_per()));
            } else if (itemData.getDiscount_per() <= 0 && itemData.getDiscount_amount() > 0) {
                discountInput.setText(String.format("%.2f", itemData.getDiscount_amount()));
            }
            totalInput.setText(String.format("%.2f", itemData.getTotal_amount()));
        }
        // Recomputes when the base-price mode changes, under the same conditions and with the same
        // rounding as the GST spinner listener.
        AdapterView.OnItemSelectedListener priceChange = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                double gst = 0.00;
                if (gstSpinner.getSelectedItemPosition() > 0) {
                    gst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                }
                double qty = 0.00;
                qty = (BillingHelpers.editTextLength(qtyInput) > 0) ? Double.parseDouble(qtyInput.getText().toString()) : 0.00;
                double price = 0.00;
                price = (BillingHelpers.editTextLength(rateInput) > 0) ?
                        Double.parseDouble(rateInput.getText().toString()) :
                        0.00;
                double percentAmount = 0.00;
                percentAmount = (BillingHelpers.editTextLength(percentInput) > 0) ?
                        Double.parseDouble(percentInput.getText().toString()) :
                        0.00;
                double amountDiscount = 0.00;
                amountDiscount = (BillingHelpers.editTextLength(discountInput) > 0) ?
                        Double.parseDouble(discountInput.getText().toString()) :
                        0.00;
                if (qty > 0 && price > 0 && gst > 0) {
                    double originalPrice = price;
                    if (itemSpinner.getSelectedItemPosition() > 0) {
                        originalPrice = BillingHelpers.computeRatio(gst, 100, 1, originalPrice);
                    }
                    double taxableAmount = originalPrice * qty;
                    if (percentAmount > 0) {
                        taxableAmount -= (percentAmount / 100 * taxableAmount);
                    } else if (amountDiscount > 0) {
                        taxableAmount = taxableAmount - amountDiscount;
                    }
                    double gstTotal = (gst / 100) * taxableAmount;
                    gstTotal = FormatUtils.roundTo(gstTotal, 2);
                    double taxableSubTotal = taxableAmount + gstTotal;
                    totalInput.setText(String.format("%.2f", taxableSubTotal));
                    gstAmountInput.setText(String.format("%.2f", gstTotal));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        itemSpinner.setOnItemSelectedListener(priceChange);
        // Position 0 is the placeholder, so clicking it opens a form to create a stock item
        // instead of choosing one. Any other position either restores the row's saved values, when
        // the same item is chosen again, or loads that stock item's defaults.
        itemInput.setOnItemClickListener((parent, view, position, id) -> {
            if (position < 1) {
                if (position == 0) {
                    // open add stock item dialog
                    Dialog dialog1 = new Dialog(this, R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert);
                    dialog1.setContentView(R.layout.dialog_add_expense_item);
                    // The position chosen here is stored as price_inclusive_tax and later copied
                    // to the base-price spinner, so both lists must keep the same order.
                    String[] priceOptions = {"Tax Excluded", "Tax Included"};
                    Spinner gstSpinner1 = dialog1.findViewById(R.id.spinner_new_item_gst);
                    Spinner priceSpinner = dialog1.findViewById(R.id.spinner_item_price);
                    EditText nameInput = dialog1.findViewById(R.id.input_item_name);
                    EditText hsnInput = dialog1.findViewById(R.id.input_item_hsn);
                    EditText priceInput = dialog1.findViewById(R.id.input_item_price);
                    Button closeButton1 = dialog1.findViewById(R.id.btn_new_item_cancel);
                    Button saveButton1 = dialog1.findViewById(R.id.btn_new_item_save);
                    ImageButton cancelButton1 = dialog1.findViewById(R.id.btn_new_item_close);
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, priceOptions);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    priceSpinner.setAdapter(spinnerAdapter);
                    gstSpinner1.setAdapter(new GstSpinnerAdapter(this, gstRates));
                    // Both required fields are checked before returning, so both errors can show
                    // at once. On a successful insert, the new item is appended to stockItems and
                    // selected, and its name, price, quantity 1 and GST choice are copied into the
                    // line-item dialog. The GST position carries over directly because both
                    // spinners wrap gstRates.
                    saveButton1.setOnClickListener(v -> {
                        boolean canSave = true;
                        if (!(BillingHelpers.editTextLength(nameInput) > 0)) {
                            nameInput.setError("Input Correct Item Name \uD83D\uDE15 ");
                            canSave = false;
                        }
                        if (!(BillingHelpers.editTextLength(priceInput) > 0)) {
                            priceInput.setError("Input Correct Item Price \uD83D\uDE15 ");
                            canSave = false;
                        }
                        if (canSave) {
                            ExpenseItem expenseItem = new ExpenseItem();
                            expenseItem.setItem_name(nameInput.getText().toString());
                            expenseItem.setHsn_code((BillingHelpers.editTextLength(hsnInput) > 0) ?
                                    hsnInput.getText().toString() :
                                    "");
                            expenseItem.setPrice(Double.parseDouble(priceInput.getText().toString()));
                            expenseItem.setPrice_inclusive_tax(priceSpinner.getSelectedItemPosition());
                            expenseItem.setGst_id(gstRates.get(gstSpinner1.getSelectedItemPosition()).getGst_id());
                            long itemId = db.insertExpenseItem(expenseItem);
                            // A non-positive id from insertExpenseItem is treated as failure: the
                            // form closes with a toast and nothing is added.
                            if (itemId > 0) {
                                expenseItem.setItem_id((int) itemId);
                                stockItems.add(expenseItem);
                                selectedItemPosition[0] = stockItems.size() - 1;
                                // update values;
                                itemInput.setText(expenseItem.getItem_name(), false);
                                rateInput.setText(String.format("%.2f", expenseItem.getPrice()));
                                qtyInput.setText(String.format("%.2f", 1.00));
                                taxableText.setText(String.format("%.2f", expenseItem.getPrice() * 1.00));
                                totalInput.setText(String.format("%.2f", expenseItem.getPrice() * 1.00));
                                gstSpinner.setSelection(gstSpinner1.getSelectedItemPosition());
                                itemSpinner.setSelection(priceSpinner.getSelectedItemPosition());
                                dialog1.dismiss();
                            } else {
                                Toast.makeText(this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                                dialog1.dismiss();
                            }
                        }
                    });
                    cancelButton1.setOnClickListener(v -> dialog1.dismiss());
                    closeButton1.setOnClickListener(v -> dialog1.dismiss());
                    // Not cancelable, so the form closes only through its save, close or cancel
                    // buttons.
                    dialog1.setCancelable(false);
                    dialog1.show();
                }
            } else {
                // Choosing the item the row already holds restores its saved quantity, rate, base
                // price, discount and total instead of stock defaults.
                if (itemExists && stockItems.get(position).getItem_id() == itemData.getItem_id()) {
                    selectedItemPosition[0] = position;
                    // update values
                    qtyInput.setText(String.format("%.2f", itemData.getQty()));
                    rateInput.setText(String.format("%.2f", itemData.getRate()));
                    baseRateInput.setText(String.format("%.2f", itemData.getBase_price()));
                    double qty = itemData.getQty();
                    double price = itemData.getRate();
                    taxableText.setText(String.format("%.2f", price * qty));
                    if (itemData.getDiscount_per() > 0 && itemData.getDiscount_amount() <= 0) {
                        percentInput.setText(String.format("%.2f", itemData.getDiscount_per()));
                    } else if (itemData.getDiscount_per() <= 0 && itemData.getDiscount_amount() > 0) {
                        discountInput.setText(String.format("%.2f", itemData.getDiscount_amount()));
                    }
                    totalInput.setText(String.format("%.2f", itemData.getTotal_amount()));

                } else {
                    // A different item starts at quantity 1 with both discounts cleared and the
                    // stock price as rate and base rate. Its GST entry is found by id, with the
                    // last match winning, and position 0 is used when none matches.
                    selectedItemPosition[0] = position;
                    ExpenseItem item = stockItems.get(position);
                    // update values
                    qtyInput.setText(String.format("%.2f", 1.00));
                    percentInput.setText("");
                    discountInput.setText("");
                    rateInput.setText(String.format("%.2f", item.getPrice()));
                    baseRateInput.setText(String.format("%.2f", item.getPrice()));
                    taxableText.setText(String.format("%.2f", item.getPrice() * 1.00));
                    totalInput.setText(String.format("%.2f", item.getPrice() * 1.00));
                    int itemGstPosition = 0;
                    for (int j = 0; j < gstRates.size(); j++) {
                        if (gstRates.get(j).getGst_id() == item.getGst_id()) {
                            itemGstPosition = j;
                        }
                    }
                    gstSpinner.setSelection(itemGstPosition);
                }
            }
        });
        // Copies the dialog into itemData. When no item was chosen, the position is still 0 and
        // the placeholder's empty name and id -1 are copied; the save methods keep only rows whose
        // id is above 0. The total is read back from the total field rather than recomputed here.
        saveButton.setOnClickListener(v1 -> {
            int position = selectedItemPosition[0];
            if (position >= 0) {
                ExpenseItem theItem = stockItems.get(position);
                itemData.setItem_name(theItem.getItem_name());
                itemData.setItem_id(theItem.getItem_id());
                double qty = 0.0;
                qty = (BillingHelpers.editTextLength(qtyInput) > 0) ? Double.parseDouble(qtyInput.getText().toString()) : 0;
                double taxableAmount, gst = 0;
                double price = 0.0;
                price = (BillingHelpers.editTextLength(rateInput) > 0) ? Double.parseDouble(rateInput.getText().toString()) : 0;
                itemData.setQty(qty);
                // With a GST rate chosen, the base price is the rate, or the computeRatio result
                // when the price mode is past 0. Without one, the base price equals the rate and
                // no GST id or percent is set.
                if (gstSpinner.getSelectedItemPosition() > 0) {
                    gst = gstRates.get(gstSpinner.getSelectedItemPosition()).getIgst();
                    itemData.setGst_id(gstRates.get(gstSpinner.getSelectedItemPosition()).getGst_id());
                    itemData.setGst_per(gst);
                    taxableAmount = price;
                    if (itemSpinner.getSelectedItemPosition() > 0) {
                        taxableAmount = BillingHelpers.computeRatio(gst, 100, 1, price);
                    }
                } else {
                    taxableAmount = price;
                }
                itemData.setRate(price);
                itemData.setBase_price(taxableAmount);
                // Only position 1 of the base-price spinner is recorded as a tax-inclusive price.
                itemData.setIncluding_gst(itemSpinner.getSelectedItemPosition() == 1);
                double percent = 0.00;
                percent = (BillingHelpers.editTextLength(percentInput) > 0) ? Double.parseDouble(percentInput.getText().toString()) : 0;
                double amount = 0.00;
                amount = (BillingHelpers.editTextLength(discountInput) > 0) ? Double.parseDouble(discountInput.getText().toString()) : 0;
                itemData.setDiscount_per(percent);
                itemData.setDiscount_amount(amount);
                itemData.setDiscount_per(percent);
                // The discount is worked out on qty times base price, and a percent overrides an
                // amount. Example: qty 2, base 50 and 10 percent give 100, a discount of 10 and
                // taxable 90. The discount amount stored on the row is that worked value, 10, even
                // when the user typed a percent.
                taxableAmount = qty * taxableAmount;
                double discountTotal = 0.00;
                if (amount > 0) {
                    discountTotal = amount;
                }
                if (percent > 0) {
                    discountTotal = (percent / 100) * taxableAmount;
                }
                taxableAmount = taxableAmount - discountTotal;
                itemData.setTaxable_amount(taxableAmount);
                itemData.setDiscount_amount(discountTotal);
                // GST is written only for a positive rate, rounded to 2 places through
                // FormatUtils.roundTo; 18 percent on 90 gives 16.20.
                if (gst > 0) {
                    double gstTotal = (gst / 100) * taxableAmount;
                    gstTotal = FormatUtils.roundTo(gstTotal, 2);
                    itemData.setGst_amount(gstTotal);
                }
                // The total is taken from the total field's text, and an empty field gives 0.
                double itemTotal = Double.parseDouble((BillingHelpers.editTextLength(totalInput) > 0) ? totalInput.getText().toString() : "0");
                itemData.setTotal_amount(itemTotal);
                // Totals are rebuilt before the adapter is notified, so the -100 row is in place
                // when the list redraws.
                recalculateTotals(gstSwitch.isChecked());
                if (expenseItems.size() > 0) {
                    addItemButton.setVisibility(View.GONE);
                } else {
                    addItemButton.setVisibility(View.VISIBLE);
                }
                itemsAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        // Delete and close share one rule: the row is removed only while its item id is still 0,
        // meaning it was never saved from this dialog. A saved row stays in the list.
        deleteButton.setOnClickListener(view -> {
            if (itemData.getItem_id() == 0) {
                try {
                    expenseItems.remove(itemData);
                    if (expenseItems.size() > 0) {
                        addItemButton.setVisibility(View.GONE);
                    } else {
                        addItemButton.setVisibility(View.VISIBLE);
                    }
                    itemsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dialog.dismiss();
        });
        closeButton.setOnClickListener(view -> {
            if (itemData.getItem_id() == 0) {
                try {
                    expenseItems.remove(itemData);
                    if (expenseItems.size() > 0) {
                        addItemButton.setVisibility(View.GONE);
                    } else {
                        addItemButton.setVisibility(View.VISIBLE);
                    }
                    itemsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dialog.dismiss();
        });
        // Not cancelable by back press or outside touch, so the dialog ends only through its save,
        // delete or close buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Rebuilds the expense total, paid and balance fields from the rows. With GST on, it sums each
     * row's stored total. With GST off, it resets each row's taxable amount to rate times quantity
     * and sums those, skipping rows whose taxable amount is not positive, such as the -100 row.
     * Example with GST on: row totals 106.20 and 50 give 156.20.
     */
    private void recalculateTotals(boolean useGst) {
        // keep a single trailing row with item id -100 at the end of the list
        if (expenseItems.size() > 0) {
            for (int i = 0; i < expenseItems.size(); i++) {
                if (expenseItems.get(i).getItem_id() == -100) {
                    try {
                        expenseItems.remove(expenseItems.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            ExpenseItemList discount = new ExpenseItemList();
            discount.setItem_id(-100);
            expenseItems.add(discount);
            // While any rows exist, the main add button is hidden, and new rows are added from the
            // row buttons instead.
            addItemButton.setVisibility(View.GONE);

        }
        double saleTotal = 0.00;
        for (ExpenseItemList item : expenseItems) {
            if (useGst) {
                if (item.getTotal_amount() > 0) {
                    saleTotal += item.getTotal_amount();
                }
            } else {
                if (item.getTaxable_amount() > 0) {
                    double qty = item.getQty();
                    item.setTaxable_amount(item.getRate() * qty);
                    saleTotal += item.getRate() * item.getQty();
                }
            }
        }
        totalInput.setText(String.format("%.2f", saleTotal));
        // When the paid field already has a value, the balance is total minus paid, for example
        // 156.20 - 100 = 56.20. Otherwise paid is set to 0 and the balance is the whole total.
        // Setting the paid text fires the paid watcher, whose unformatted balance is then replaced
        // by the formatted one.
        if (saleTotal > 0) {
            if (BillingHelpers.editTextLength(paidInput) > 0) {
                balanceText.setText(String.format("%.2f", (saleTotal - Double.parseDouble(paidInput.getText().toString()))));
            } else {
                paidInput.setText("0");
                balanceText.setText(String.format("%.2f", saleTotal));
            }
        } else {
            paidInput.setText("0");
            balanceText.setText(String.format("%.2f", saleTotal));
        }
    }

    /**
     * Holds the expense number as loaded by loadExpenseForEdit and stays empty for new and
     * duplicated expenses; updateExpense sends it as the old number.
     */
    private String originalExpenseNo = "";

    /**
     * Folds the rows into one Expense with its detail list and passes both, with removedItems, to
     * db.updateExpense. On success it returns to the expense list; when the update reports
     * failure, the form stays as it is.
     */
    private void updateExpense() {
        ArrayList<ExpenseItemDetails> detailsArray = new ArrayList<>();
        double taxableAmount = 0.00;
        double sgstAmount = 0.00;
        double cgstAmount = 0.00;
        double igstAmount = 0.00;
        double discountAmount = 0.00;
        double totalAmount = 0.00;
        boolean hasItems = false;
        for (ExpenseItemList item : expenseItems) {
            // rows without a saved item (such as the -100 row) are skipped
            if (item.getItem_id() > 0) {
                hasItems = true;
                taxableAmount += item.getTaxable_amount();
                // Each row's GST is split evenly between SGST and CGST, while IGST carries the
                // full amount. For example, a row GST of 16.20 adds 8.10 to each half and 16.20 to
                // IGST.
                sgstAmount += item.getGst_amount() > 0 ? (item.getGst_amount() / 2) : 0;
                cgstAmount += item.getGst_amount() > 0 ? (item.getGst_amount() / 2) : 0;
                igstAmount += item.getGst_amount();
                discountAmount += item.getDiscount_amount();
                totalAmount += item.getTotal_amount();
                ExpenseItemDetails eItem = new ExpenseItemDetails();
                // The detail id links this record to its stored row; rows added in this session
                // carry whatever id the model starts with.
                eItem.setExpense_detail_id(item.getExpense_item_detail_id());
                eItem.setItem_id(item.getItem_id());
                eItem.setRate(item.getRate());
                eItem.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                eItem.setQty(item.getQty());
                // With GST off, every tax and discount field is 0 and the row total falls back to
                // the taxable amount, which recalculateTotals set to rate times quantity.
                eItem.setGst_id(gstSwitch.isChecked() ? item.getGst_id() : 0);
                eItem.setIgst_per(gstSwitch.isChecked() ? item.getGst_per() : 0);
                eItem.setIgst(gstSwitch.isChecked() ? item.getGst_amount() : 0);
                eItem.setSgst_per(gstSwitch.isChecked() ? (item.getGst_per() / 2) : 0);
                eItem.setSgst(gstSwitch.isChecked() ? (item.getGst_amount() / 2) : 0);
                eItem.setCgst_per(gstSwitch.isChecked() ? (item.getGst_per() / 2) : 0);
                eItem.setCgst(gstSwitch.isChecked() ? (item.getGst_amount() / 2) : 0);
                eItem.setGst_eligibility(gstSwitch.isChecked() ? item.getGst_eligibility() : 0);
                eItem.setDiscount_per(gstSwitch.isChecked() ? item.getDiscount_per() : 0);
                eItem.setDiscount_amount(gstSwitch.isChecked() ? item.getDiscount_amount() : 0);
                eItem.setTotal_amount(gstSwitch.isChecked() ? item.getTotal_amount() : item.getTaxable_amount());
                eItem.setTaxable_amount(item.getTaxable_amount());
                eItem.setGst_per(gstSwitch.isChecked() ? item.getGst_per() : 0);
                eItem.setGst_amount(gstSwitch.isChecked() ? item.getGst_amount() : 0);
                detailsArray.add(eItem);
            }
        }
        // An expense with no item rows above id 0 uses the typed total as both its taxable amount
        // and its total.
        if (!hasItems) {
            taxableAmount = (BillingHelpers.editTextLength(totalInput) > 0) ? BillingHelpers.parseTextDouble(totalInput) : 0.00;
            totalAmount = (BillingHelpers.editTextLength(totalInput) > 0) ? BillingHelpers.parseTextDouble(totalInput) : 0.00;
        }
        Expense expense = new Expense();
        expense.setExpense_id(expenseId);
        expense.setExpense_no(BillingHelpers.editTextLength(expenseNoInput) > 0 ? expenseNoInput.getText().toString() : "");
        expense.setOld_expense_no(originalExpenseNo);
        expense.setExpense_date(dateInput.getText().toString());
        expense.setExpense_category_id(categories.get(categorySpinner.getSelectedItemPosition()).getCategory_id());
        expense.setParty_id(partyId);
        expense.setParty_name(partyInput.getText().toString());
        expense.setIsgst(gstSwitch.isChecked() ? 1 : 0);
        expense.setTaxable_amount(taxableAmount);
        expense.setSgst_tax_amount(!gstSwitch.isChecked() ? 0 : sgstAmount);
        expense.setCgst_tax_amount(!gstSwitch.isChecked() ? 0 : cgstAmount);
        expense.setIgst_tax_amount(!gstSwitch.isChecked() ? 0 : igstAmount);
        expense.setDiscount_amount(gstSwitch.isChecked() ? discountAmount : 0);
        expense.setRound_off(0.00);
        expense.setTotal_amount(gstSwitch.isChecked() ? totalAmount : taxableAmount);
        // Without GST the whole amount is recorded as paid. With GST the typed paid amount is set
        // only when it is above 0, so an empty or zero field leaves the Expense default.
        if (!gstSwitch.isChecked()) {
            expense.setPaid_amount(taxableAmount);
        } else {
            double paidAmount = (BillingHelpers.editTextLength(paidInput) > 0) ? BillingHelpers.parseTextDouble(paidInput) : 0.00;
            if (paidAmount > 0) {
                expense.setPaid_amount(paidAmount);
            }
        }
        expense.setStates(stateInput.getText().toString());
        // Reads the chosen account by spinner position from cashBanks, so the two must share order
        // and cashBanks must not be empty.
        expense.setExpense_payment_mode(cashBanks.get(paymentModeSpinner.getSelectedItemPosition()).getCash_bank_id());
        expense.setExpense_notes((BillingHelpers.editTextLength(notesInput) > 0) ? notesInput.getText().toString() : "");
        expense.setExpense_payment_ref_no((BillingHelpers.editTextLength(paymentRefInput) > 0) ? paymentRefInput.getText().toString() : "");
        //save details
        if (db.updateExpense(expense, detailsArray, removedItems)) {
            // When a list screen is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
            // activities above it, including this one, instead of stacking a new list on top.
            Intent intent = new Intent(this, ExpenseListActivity.class);
            // set flag to close existing activities.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Builds and inserts a new expense the same way updateExpense builds an update, but without an
     * expense id, old number or detail ids, so duplicated rows become new detail records. The open
     * flag chooses between restarting this screen for another entry and finishing; the edit button
     * passes false.
     */
    private void saveExpense(boolean open) {
        ArrayList<ExpenseItemDetails> detailsArray = new ArrayList<>();
        double taxableAmount = 0.00;
        double sgstAmount = 0.00;
        double cgstAmount = 0.00;
        double igstAmount = 0.00;
        double discountAmount = 0.00;
        double totalAmount = 0.00;
        boolean hasItems = false;
        for (ExpenseItemList item : expenseItems) {
            // rows without a saved item (such as the -100 row) are skipped
            if (item.getItem_id() > 0) {
                hasItems = true;
                taxableAmount += item.getTaxable_amount();
                sgstAmount += item.getGst_amount() > 0 ? (item.getGst_amount() / 2) : 0;
                cgstAmount += item.getGst_amount() > 0 ? (item.getGst_amount() / 2) : 0;
                igstAmount += item.getGst_amount();
                discountAmount += item.getDiscount_amount();
                totalAmount += item.getTotal_amount();
                // expense item details
                ExpenseItemDetails sItem = new ExpenseItemDetails();
                sItem.setItem_id(item.getItem_id());
                sItem.setRate(item.getRate());
                sItem.setPrice_inclusive_tax((item.isIncluding_gst()) ? 1 : 0);
                sItem.setQty(item.getQty());
                sItem.setGst_id(gstSwitch.isChecked() ? item.getGst_id() : 0);
                sItem.setIgst_per(gstSwitch.isChecked() ? item.getGst_per() : 0);
                sItem.setIgst(gstSwitch.isChecked() ? item.getGst_amount() : 0);
                sItem.setSgst_per(gstSwitch.isChecked() ? (item.getGst_per() / 2) : 0);
                sItem.setSgst(gstSwitch.isChecked() ? (item.getGst_amount() / 2) : 0);
                sItem.setCgst_per(gstSwitch.isChecked() ? (item.getGst_per() / 2) : 0);
                sItem.setCgst(gstSwitch.isChecked() ? (item.getGst_amount() / 2) : 0);
                sItem.setGst_eligibility(gstSwitch.isChecked() ? item.getGst_eligibility() : 0);
                sItem.setDiscount_per(gstSwitch.isChecked() ? item.getDiscount_per() : 0);
                sItem.setDiscount_amount(gstSwitch.isChecked() ? item.getDiscount_amount() : 0);
                sItem.setTotal_amount(gstSwitch.isChecked() ? item.getTotal_amount() : item.getTaxable_amount());
                sItem.setTaxable_amount(item.getTaxable_amount());
                sItem.setGst_per(gstSwitch.isChecked() ? item.getGst_per() : 0);
                sItem.setGst_amount(gstSwitch.isChecked() ? item.getGst_amount() : 0);
                detailsArray.add(sItem);
            }
        }
        if (!hasItems) {
            taxableAmount = (BillingHelpers.editTextLength(totalInput) > 0) ? BillingHelpers.parseTextDouble(totalInput) : 0.00;
            totalAmount = (BillingHelpers.editTextLength(totalInput) > 0) ? BillingHelpers.parseTextDouble(totalInput) : 0.00;
        }
        Expense expense = new Expense();
        expense.setExpense_no((BillingHelpers.editTextLength(expenseNoInput) > 0) ? expenseNoInput.getText().toString() : "");
        expense.setExpense_date(dateInput.getText().toString());
        expense.setExpense_category_id(categories.get(categorySpinner.getSelectedItemPosition()).getCategory_id());
        expense.setParty_id(partyId);
        expense.setParty_name(partyInput.getText().toString());
        expense.setIsgst(gstSwitch.isChecked() ? 1 : 0);
        expense.setTaxable_amount(taxableAmount);
        expense.setSgst_tax_amount(!gstSwitch.isChecked() ? 0 : sgstAmount);
        expense.setCgst_tax_amount(!gstSwitch.isChecked() ? 0 : cgstAmount);
        expense.setIgst_tax_amount(!gstSwitch.isChecked() ? 0 : igstAmount);
        expense.setDiscount_amount(gstSwitch.isChecked() ? discountAmount : 0);
        expense.setRound_off(0.00);
        expense.setTotal_amount(gstSwitch.isChecked() ? totalAmount : taxableAmount);
        if (!gstSwitch.isChecked()) {
            expense.setPaid_amount(taxableAmount);
        } else {
            double paidAmount = (BillingHelpers.editTextLength(paidInput) > 0) ? BillingHelpers.parseTextDouble(paidInput) : 0.00;
            if (paidAmount > 0) {
                expense.setPaid_amount(paidAmount);
            }
        }
        expense.setStates(stateInput.getText().toString());
        expense.setExpense_payment_mode(cashBanks.get(paymentModeSpinner.getSelectedItemPosition()).getCash_bank_id());
        expense.setExpense_notes((BillingHelpers.editTextLength(notesInput) > 0) ? notesInput.getText().toString() : "");
        expense.setExpense_payment_ref_no((BillingHelpers.editTextLength(paymentRefInput) > 0) ? paymentRefInput.getText().toString() : "");
        //save details
        if (db.saveExpense(expense, detailsArray)) {
            // With open set, this screen is relaunched with FLAG_ACTIVITY_CLEAR_TOP, which
            // finishes the current instance and starts a fresh blank form.
            if (open) {
                Intent intent = new Intent(this, AddExpenseActivity.class);
                // set flag to close existing activities.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                finish();
            }
        }
    }

    /**
     * Shared selection handler. The party branch acts only for the party field's id and matches
     * the party click handler. The category branch opens a new-category dialog for the create
     * entry (id -1); any other choice only records selectedCategoryId.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.input_expense_party) {
            selectedPartyId = parties.get(i).getParty_id();
            String selectedPartyName = adapterView.getItemAtPosition(i).toString();
            if (selectedPartyId == -1) {
                openAddParty();
            }
            if (selectedPartyId > 0) {
                stateInput.setText(parties.get(i).getParty_state(), false);
            }
        }
        if (adapterView.getId() == R.id.spinner_category) {
            selectedCategoryId = categories.get(i).getCategory_id();
            String selectedCategoryName = adapterView.getItemAtPosition(i).toString();
            if (selectedCategoryId == -1) {
                // open add category dialog
                final Dialog dialog = new Dialog(this, R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert);
                dialog.setContentView(R.layout.dialog_add_expense_category);
                final String[] types = {"Indirect Expense", "Direct Expense"};
                EditText input = dialog.findViewById(R.id.input_category_name);
                Spinner spinner1 = dialog.findViewById(R.id.spinner_category_type);
                Button saveButton = dialog.findViewById(R.id.btn_save);
                Button cancelButton = dialog.findViewById(R.id.btn_cancel);
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner1.setAdapter(spinnerAdapter);
                // A name is required, and with it empty the tap does nothing. The type is stored
                // as the spinner position: 0 for Indirect Expense and 1 for Direct Expense.
                saveButton.setOnClickListener(v -> {
                    if (BillingHelpers.editTextLength(input) > 0) {
                        ExpenseCategoryModel category = new ExpenseCategoryModel();
                        category.setCategory_name(input.getText().toString());
                        category.setExpense_type(spinner1.getSelectedItemPosition());
                        // On success the category is appended to both categories and
                        // categoryNames, which the adapter wraps, so their indexes stay aligned,
                        // and the spinner moves to the new last entry. If the dialog is cancelled
                        // instead, the spinner stays on the create entry, which validateInput
                        // rejects.
                        long id = db.insertExpenseCategory(category);
                        if (id > 0) {
                            category.setCategory_id((int) id);
                            categories.add(category);
                            categoryNames.add(category.getCategory_name());
                            categoryAdapter.notifyDataSetChanged();
                            categorySpinner.setSelection((categoryNames.size() > 0) ? (categoryNames.size() - 1) : 0);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                });
                cancelButton.setOnClickListener(v -> dialog.dismiss());
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            // finish current activity and go back to previous activity;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a date picker set from a dd-MM-yyyy string, or today when the string is empty, and
     * writes the pick back in the same layout. A non-empty string must have three dash-separated
     * numeric parts, or the parsing below throws.
     */
    @SuppressLint("WrongConstant")
    public void showDatePicker(String dateString) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (!dateString.equals("")) {
            // the date passed as parameter is in form dd-MM-yyyy
            String[] dates = dateString.split("-");
            year = Integer.parseInt(dates[2].trim());
            // Calendar and DatePickerDialog count months from 0, so a month part of 04 becomes 3
            // here, and the callback adds the 1 back.
            month = Integer.parseInt(dates[1].trim()) - 1;
            day = Integer.parseInt(dates[0].trim());
        }
        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, year1, monthOfYear, dayOfMonth) -> {
                    // send selected date to view
                    String monthString = "" + (monthOfYear + 1);
                    String dayString = "" + dayOfMonth;
                    // Day and month below 10 get a leading zero, so month index 8 and day 5 give
                    // 09 and 05, matching the dd-MM-yyyy layout used elsewhere.
                    if (monthOfYear + 1 < 10) {
                        monthString = "0" + (monthOfYear + 1);
                    }
                    if (dayOfMonth < 10) {
                        dayString = "0" + dayOfMonth;
                    }
                    String date = BillingHelpers.concatValues(dayString, "-", monthString, "-", year1);
                    dateInput.setText(date);
                },
                year, month, day
        );
        datePickerDialog.show();
    }
}
