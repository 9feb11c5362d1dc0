/*
 * Records a money receipt (payment-in) or a payment-out against a party, and handles creating,
 * duplicating, viewing, editing and deleting such entries. Intent extras pick the direction and
 * mode. onCreate wires the views, then initFromIntent loads the party and cash/bank lists, then
 * exactly one of setDefaultValues, loadDuplicate or loadEdit fills the form. The button labels
 * drive what each click does: the primary button saves or unlocks editing, and the secondary one
 * deletes or closes. The shared partyId field is updated by dropdown picks, typing, selectParty
 * and the load methods, and is written into the record on save.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import androidx.appcompat.widget.Toolbar;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankSpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyAutoCompleteAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


/**
 * Registered as an item-selected listener, but onItemSelected only reacts when the parent view's
 * id is the party field's id.
 */
public class MonyInOutActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    Toolbar toolbar;
    ActionBar actionBar;
    private DatabaseHelper databaseHelper;
    ArrayList<Party> parties;
    PartyAutoCompleteAdapter partyAdapter;
    /**
     * Id of the last row picked from the party dropdown; -1 is the blank placeholder row that
     * opens the add-party screen.
     */
    int selectedPartyId;
    List<CashBankModel> cashBankList;
    /**
     * Set from the MONEYOUT extra and passed to every DatabaseHelper read, save and delete call,
     * so it chooses which kind of record is touched; it also picks messages and how the number
     * field is handled.
     */
    Boolean isPaymentOut = false;
    boolean isEditMode = false;
    /**
     * partyId starts at -100, which means no known party matched, and that value is saved as-is
     * when the typed name matches nothing.
     */
    int
            moneyInOutId = 0,
            partyId = -100;
    /**
     * The number as it was when loadEdit read the record; saveEdit sends it with the new number,
     * and for payment-in it is parsed back to an int.
     */
    String oldNumber = "";
    Spinner paymentModeSpinner;
    RelativeLayout formLayout;
    TextView label;
    EditText
            numberField,
            amountField,
            refNoField,
            notesField;
    TextView dateField;
    Button
            primaryButton,
            secondaryButton;
    LinearLayout paymentModeLayout;
    /**
     * Set only by loadEdit from checkDepositedCheques; while false, both EDIT and DELETE show an
     * information dialog instead of acting.
     */
    boolean canEdit = false;
    /**
     * Id of a record to copy from, read from MONEY_INOUT_DUPLICATE_ID only when no MONEY_INOUT_ID
     * extra is present.
     */
    int duplicateId = 0;

    private AutoCompleteTextView partyField;

    FinancialYear financialYear;
    /**
     * Public static with the listener's signature so onCreate can pass it as a method reference;
     * the padding work is delegated.
     */
    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        return applyInsetPadding(v, insets);
    }
    /**
     * Pads the view by the system-bar insets so the form clears the status and navigation bars
     * when drawn edge-to-edge, and returns the insets unconsumed.
     */
    private static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
        );
        return insets;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_money_in_out);

        // Edge-to-edge drawing and inset padding are turned on only from API level
        // VANILLA_ICE_CREAM upward; older devices keep the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            final View decorView = findViewById(R.id.container_layout);
            ViewCompat.setOnApplyWindowInsetsListener(decorView, MonyInOutActivity::applyWindowInsets);
        }

        toolbar = (Toolbar) findViewById(R.id.master_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The title is set through Html.fromHtml to colour it white, and it is replaced below when
        // the MONEYOUT extra is present.
        actionBar.setTitle(Html.fromHtml("<font color=\"#ffffff\">Payment-In</font>"));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        databaseHelper = new DatabaseHelper(this);
        // Financial year used by validateInput to reject dates outside it.
        financialYear  = databaseHelper.getCurrentFinancialYear();

        parties =  new ArrayList<>();
        cashBankList =  new ArrayList<>();

        Intent intent = getIntent();

        // Only the presence of the extra is checked for the title, so an extra holding false still
        // shows Payment-Out while isPaymentOut stays false.
        if(intent.hasExtra("MONEYOUT")){
            isPaymentOut = intent.getBooleanExtra("MONEYOUT", false);
            actionBar.setTitle(Html.fromHtml("<font color=\"#ffffff\">Payment-Out</font>"));

        }

        // An edit id takes precedence; a duplicate id is read only when there is no edit id, so
        // the two modes never mix.
        if(intent.hasExtra("MONEY_INOUT_ID")){
            isEditMode = true;
            moneyInOutId = intent.getIntExtra("MONEY_INOUT_ID", 0);
        }else if(intent.hasExtra("MONEY_INOUT_DUPLICATE_ID")){
            duplicateId = intent.getIntExtra("MONEY_INOUT_DUPLICATE_ID", 0);
        }

        formLayout = (RelativeLayout) findViewById(R.id.layout_form);

        numberField = (EditText) findViewById(R.id.edit_form_number);
        amountField = (EditText) findViewById(R.id.edit_amount);
        dateField = (TextView) findViewById(R.id.edit_date);


        partyField = (AutoCompleteTextView) findViewById(R.id.list_party_name);
        // The adapter shares the parties list object, so populateParties can refill that list in
        // place and then notify the adapter.
        partyAdapter = new PartyAutoCompleteAdapter(this, R.layout.party_item,parties);
        partyAdapter.setDropDownViewResource(R.layout.financial_year_spinner_item);
        partyField.setAdapter(partyAdapter);

        refNoField = (EditText) findViewById(R.id.edit_ref_no);
        notesField = (EditText) findViewById(R.id.edit_notes);
        paymentModeSpinner = (Spinner) findViewById(R.id.spinner_payment_mode);
        paymentModeLayout = (LinearLayout) findViewById(R.id.layout_upi_mode);

        primaryButton = (Button) this.findViewById(R.id.button_primary);
        secondaryButton = (Button) this.findViewById(R.id.button_secondary);

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentDate = "";
                // Passing the shown date makes the picker open on it; an empty field opens the
                // picker on today.
                if(BillingHelpers.textViewLength(dateField) > 0){
                    currentDate = dateField.getText().toString();
                }
                showDatePicker(currentDate);
            }
        });

        // The extra payment details layout starts hidden and is shown by the spinner listener only
        // for accounts not named Cash.
        paymentModeLayout.setVisibility(View.GONE);

        primaryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Behaviour follows the label: loadEdit sets EDIT, this branch turns it into SAVE,
                // and any other label goes straight to validation and saving.
                if(primaryButton.getText().equals("EDIT")){
                    if(!canEdit){
                        showNotEditableDialog();
                    }else{
                        // Unlocking hides formLayout and relabels both buttons, so the next press
                        // of this button validates and saves, and the secondary one closes.
                        formLayout.setVisibility(View.GONE);
                        primaryButton.setText("SAVE");
                        secondaryButton.setText("CANCEL");
                    }
                }else{
                    if(validateInput()){
                        // Only an edit-mode screen with a positive record id updates in place;
                        // every other case, duplicates included, creates a new record.
                        if(isEditMode && moneyInOutId > 0){
                            saveEdit();

                        }else{
                            saveNew();
                        }
                    }
                }
            }
        });


        secondaryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // DELETE appears only after loadEdit; with any other label, such as CANCEL, the
                // button just closes the screen.
                if(secondaryButton.getText().equals("DELETE")){
                    // A locked record shows an information dialog and nothing is deleted.
                    if(!canEdit){
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MonyInOutActivity.this);
                        builder
                                .setMessage(getString(R.string.cheque_update_message))
                                .setTitle(getString(R.string.cheque_update_title))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }else{
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MonyInOutActivity.this);
                        builder
                                .setMessage(getString(R.string.moneyinout_delete_message))
                                .setTitle(getString(R.string.moneyinout_delete_title))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                            // The screen closes only when the helper reports
                                            // success; on failure the dialog stays open.
                                            if(databaseHelper.deleteMoneyTransaction(moneyInOutId, isPaymentOut)){
                                                finish();
                                                dialog.dismiss();
                                            }
                                    }
                                })

                                .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }else{
                    finish();
                }
            }
        });

        // Must run before the load methods, because loadDuplicate and loadEdit search the parties
        // and cashBankList that it fills.
        initFromIntent();

        // A duplicate first gets today's date and, for payment-in, the next receipt number, then
        // copies only amount, notes and party from the source record.
        if(duplicateId > 0){
            setDefaultValues();
            loadDuplicate();
        }else{
            if(isEditMode && moneyInOutId > 0){
                loadEdit();
            }else{
                setDefaultValues();
            }
        }

        // Picking the blank placeholder (id -1) opens add-party; a positive id is stored in
        // partyId, and other ids leave it unchanged.
        partyField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPartyId = parties.get(position).getParty_id();
                if (selectedPartyId == -1){
                    openAddParty();
                }
                if (selectedPartyId > 0){
                    partyId = parties.get(position).getParty_id();
                }
            }
        });

        partyField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Finds an exact case-insensitive name match after trimming: typing "acme" for a
                // party named "ACME" with id 7 sets partyId to 7, while "acm" leaves it at -100.
                // Empty text leaves partyId as it was, and the placeholder's blank name can never
                // match non-empty text.
                if(partyField.getText().toString().trim().length() > 0){
                    for ( Party temp_party : parties) {
                        if(temp_party.getParty_name().toLowerCase().equals(partyField.getText().toString().trim().toLowerCase())){
                            partyId = temp_party.getParty_id();
                            break;
                        }else{
                            partyId = -100;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    private void setDefaultValues(){
        // Today's date in dd-MM-yyyy, the same layout that showDatePicker splits and that its
        // listener writes back.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String formattedDate = df.format(c);

        // Only payment-in gets a suggested number from the helper; the payment-out number is left
        // for the user and may stay blank.
        if(!isPaymentOut){
            int next_money_in_number = databaseHelper.getNextMoneyInNumber();
            numberField.setText("" + next_money_in_number);
        }

        dateField.setText(formattedDate);
    }
    private void initFromIntent(){
        Intent intent = getIntent();
        int
                selected_party_id = 0;

        // Both branches pass the same id on; selectParty only selects when it is positive, and
        // without the extra -1 is passed, so nothing is preselected.
        if(intent.hasExtra("party_id")){
            selected_party_id = intent.getIntExtra("party_id", 0);
            if(selected_party_id > 0){
               populateParties(selected_party_id);
            }else{
                populateParties(selected_party_id);
            }
        }else{
            populateParties(-1);
        }

        if(intent.hasExtra("payment_amount")){
            double payment_amount_value = intent.getDoubleExtra("payment_amount", 0);
            // The amount is prefilled only when positive, shown in Java's double form, for example
            // 250 becomes "250.0".
            if(payment_amount_value > 0){
                amountField.setText(""+payment_amount_value);
            }
        }

        // Loaded once; the save methods index cashBankList by spinner position, so this list and
        // the spinner's adapter must hold the same items in the same order.
        cashBankList.addAll(databaseHelper.listCashBanks(false));
        CashBankSpinnerAdapter dataAdapter = new CashBankSpinnerAdapter(this, android.R.layout.simple_spinner_item, cashBankList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        paymentModeSpinner.setAdapter(dataAdapter);

        paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Decided by comparing the account name with the literal "Cash"; any other name
                // shows the payment details layout.
                if(!dataAdapter.getItem(position).getCash_bank_name().equals("Cash")){
                    paymentModeLayout.setVisibility(View.VISIBLE);
                }else{
                    paymentModeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }
    /**
     * Scans the list for the given id and, for a positive match, sets partyId and fills the field
     * with filtering off so no dropdown pops up; ids of zero or below select nothing.
     */
    private void selectParty(List<Party> allParties, int party_id){

        List<String> lstParties = new ArrayList<>();

        for(int i = 0; i < allParties.size(); i++) {
            if(party_id > 0){
                if (allParties.get(i).getParty_id() == party_id) {
                    partyId = allParties.get(i).getParty_id();
                    partyField.setText(allParties.get(i).getParty_name(), false);
                }
            }
        }
    }


    private void populateParties(int party_id){

        // Rebuilds the list in place with a placeholder at index 0 (id -1, blank name) ahead of
        // the helper's parties. It reruns after add-party returns, so a newly saved party appears
        // in the dropdown.
        parties.clear();
        Party party = new Party();
        party.setParty_id(-1);
        party.setParty_type("NONE");
        party.setParty_name("");
        parties.add(party);
        parties.addAll(databaseHelper.getDefaultCompanyParties());

        partyAdapter.notifyDataSetChanged();

        selectParty(parties, party_id);
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Acts only when the parent's id equals the party field's id; for a placeholder pick it
        // opens add-party like the dropdown listener does.
        if (((Spinner) parent).getId() == R.id.list_party_name) {
            selectedPartyId = parties.get(position).getParty_id();
            String selectedItem = parent.getItemAtPosition(position).toString();
            if (selectedPartyId == -1) {
                openAddParty();
            }
        }
    }
    public void onNothingSelected(AdapterView<?> parent) {

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow closes the screen, and the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    //-----------------------------
    // ADD PARTY
    //-----------------------------
    public void openAddParty(){
        // Starts the add-party screen through the launcher below, so its result comes back to the
        // callback instead of being lost.
        Intent intent = new Intent(MonyInOutActivity.this, AddPartyActivity.class);
        activityLauncher.launch(intent);
    }

    /**
     * Registered as a field initializer, which happens before the activity starts as the Activity
     * Result API requires. On RESULT_PARTY_SAVED the new id comes from the "ID" extra, defaulting
     * to 0, and the party list is rebuilt with that party selected; 0 reloads the list with no
     * selection.
     */
    ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == AddPartyActivity.RESULT_PARTY_SAVED) {
                        Intent intent = result.getData();
                        int  party_id = 0;

                        if(intent != null){
                            party_id = intent.getIntExtra("ID" ,0);
                        }

                        populateParties(party_id);
                    }

                }
            });

    @SuppressLint({"WrongConstant"})
    public void showDatePicker(String date) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (!date.equals("")) {
            String[] dateStr = date.split("-");
            year = Integer.parseInt(dateStr[2].trim());
            month = Integer.parseInt(dateStr[1]) - 1;
            day = Integer.parseInt(dateStr[0].trim());
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year_selected, int month_of_year, int day_of_month) {
                // Turns the zero-based month back into a calendar number and zero-pads day and
                // month, so month 2 and day 5 become "05-03-" plus the year.
                int month_number = month_of_year + 1;
                String monthStr = "" + month_number;
                String dayStr = "" + day_of_month;
                if (month_number < 10) {
                    monthStr = "0" + month_number;
                }
                if (day_of_month < 10) {
                    dayStr = "0" + day_of_month;
                }

                String selectedDate = BillingHelpers.concatValues(
                        dayStr,
                        "-",
                        monthStr,
                        "-",
                        year_selected

                );

                dateField.setText(selectedDate);
            }
        }, year, month, day);
        dialog.show();
    }

    /**
     * For payment-in, a missing number is flagged on the field and ends validation at once. The
     * remaining checks stop at the first failure in this order: date, party name, amount, and then
     * whether the date lies in the current financial year.
     */
    private boolean validateInput(){
        boolean result = true;

        if(!isPaymentOut){
            if(BillingHelpers.editTextLength(numberField) <= 0){
                numberField.setError("Please Enter Payment Reciept Number");
                numberField.requestFocus();
                return false;
            }
        }

        if(dateField.getText().toString().trim().length() <= 0){
            Toast.makeText(this, "Date is required. Please select date!", Toast.LENGTH_SHORT).show();
            dateField.requestFocus();
            result = false;
        }else if(partyField.getText().toString().trim().length() <= 0){
            if(isPaymentOut){
                Toast.makeText(this, "Please Select Supplier!", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "Please Select Customer!", Toast.LENGTH_SHORT).show();
            }
            partyField.requestFocus();
            result = false;
        }else if(BillingHelpers.editTextLength(amountField) <= 0) {
            if(isPaymentOut){
                Toast.makeText(this, "Payment-Out Amount is Not Valid!", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "Payment-In Amount is Not Valid!", Toast.LENGTH_SHORT).show();
            }
            amountField.requestFocus();
            result = false;
        }else if(!AppUtils.isDateInFinancialYear(dateField.getText().toString().trim(), financialYear)){
            AppUtils.showFinancialYearError(this);
            result = false;
        }

        return result;
    }
    private void saveNew(){
        MoneyInOut moneyInOut =  new MoneyInOut();


        if (isPaymentOut) {
            // A payment-out number is kept as trimmed text and may be empty, while a payment-in
            // number is parsed as an integer.
            moneyInOut.setOutNumber(BillingHelpers.editTextLength(numberField) > 0 ? BillingHelpers.getTrimmedText(numberField) : "");
        } else {
            moneyInOut.setReceipt_number(Integer.parseInt(numberField.getText().toString().trim()));
        }

        moneyInOut.setParty_id(partyId);
        moneyInOut.setParty_name(partyField.getText().toString());
        moneyInOut.setNotes(notesField.getText().toString());
        // A blank amount falls back to "0", though validateInput has already rejected blank
        // amounts before this runs.
        moneyInOut.setAmount(Double.parseDouble(BillingHelpers.editTextLength(amountField) <= 0 ? "0" : BillingHelpers.getTrimmedText(amountField)));
        // Both the mode name and id come from the spinner's current position in cashBankList.
        moneyInOut.setPayment_mode(cashBankList.get(paymentModeSpinner.getSelectedItemPosition()).getCash_bank_name());
        moneyInOut.setPayment_mode_id(cashBankList.get(paymentModeSpinner.getSelectedItemPosition()).getCash_bank_id());
        moneyInOut.setRef_no(refNoField.getText().toString());

        moneyInOut.setDate(dateField.getText().toString());


        // New records go through saveMoneyInOut2 and edits through saveMoneyInOut; the screen
        // closes only on success and otherwise keeps the input.
        boolean saveFlag =  databaseHelper.saveMoneyInOut2(moneyInOut, isPaymentOut);

        if(saveFlag){
            finish();
        }
    }
    private void saveEdit(){
        MoneyInOut moneyInOut =  new MoneyInOut();
        // The loaded record's id tells the helper which row to update.
        moneyInOut.setId(moneyInOutId);

        if (isPaymentOut) {
            moneyInOut.setOutNumber(BillingHelpers.editTextLength(numberField) > 0 ? BillingHelpers.getTrimmedText(numberField) : "");
            // The old number is sent with the new one so the helper receives both values.
            moneyInOut.setOutOldNumber(oldNumber);
        } else {
            moneyInOut.setReceipt_number(Integer.parseInt(numberField.getText().toString().trim()));
            moneyInOut.setOldReceiptNumber(Integer.parseInt(oldNumber));
        }

        moneyInOut.setParty_id(partyId);
        moneyInOut.setParty_name(partyField.getText().toString());
        moneyInOut.setNotes(notesField.getText().toString());
        moneyInOut.setAmount(Double.parseDouble(BillingHelpers.editTextLength(amountField) <= 0 ? "0" : BillingHelpers.getTrimmedText(amountField)));
        moneyInOut.setPayment_mode(cashBankList.get(paymentModeSpinner.getSelectedItemPosition()).getCash_bank_name());
        moneyInOut.setPayment_mode_id(cashBankList.get(paymentModeSpinner.getSelectedItemPosition()).getCash_bank_id());
        moneyInOut.setRef_no(refNoField.getText().toString());
        moneyInOut.setDate(dateField.getText().toString());


        boolean saveFlag =  databaseHelper.saveMoneyInOut(moneyInOut, isPaymentOut);

        if(saveFlag){
            finish();
        }
    }
    private void loadDuplicate(){
        // Reads the source record of the same kind as the current direction, and leaves the
        // defaults untouched if it is not found.
        MoneyInOut moneyInOut = databaseHelper.getMoneyInOut(duplicateId, isPaymentOut);
        if(moneyInOut != null){
            amountField.setText(String.valueOf(moneyInOut.getAmount()));
            notesField.setText(moneyInOut.getNotes());
            if(parties.size() > 0){
                for(int j = 0; j < parties.size(); j++) {
                    // The party is matched by id among the loaded parties; if none matches,
                    // partyId and the field keep their earlier values.
                    if(parties.get(j).getParty_id() == moneyInOut.getParty_id()){
                        partyId = moneyInOut.getParty_id();
                        partyField.setText(parties.get(j).getParty_name(), false);
                        break;
                    }

                }
            }
        }
    }
    private void loadEdit(){
        // Relabelling makes the click handlers treat the screen as viewing an existing record
        // until EDIT is pressed.
        primaryButton.setText("EDIT");
        secondaryButton.setText("DELETE");

        MoneyInOut moneyInOut = databaseHelper.getMoneyInOut(moneyInOutId, isPaymentOut);
        if(moneyInOut != null){
            if (isPaymentOut) {
                // The number as loaded is remembered in oldNumber for saveEdit.
                oldNumber = moneyInOut.getOutNumber();
                numberField.setText("" + moneyInOut.getOutNumber());
            } else {
                oldNumber = String.valueOf(moneyInOut.getReceipt_number());
                numberField.setText("" + moneyInOut.getReceipt_number());
            }

            dateField.setText(moneyInOut.getDate());
            amountField.setText(String.valueOf(moneyInOut.getAmount()));

            refNoField.setText(moneyInOut.getRef_no());
            notesField.setText(moneyInOut.getNotes());

            if(parties.size() > 0){
                for(int j = 0; j < parties.size(); j++) {
                    if(parties.get(j).getParty_id() == moneyInOut.getParty_id()){
                        partyId = moneyInOut.getParty_id();
                        partyField.setText(parties.get(j).getParty_name(), false);
                        break;
                    }

                }
            }


            // Selects the account whose id matches the record's payment mode; with no match the
            // spinner keeps its current item.
            if(cashBankList.size() > 0){
                for(int j = 0; j < cashBankList.size(); j++) {
                    if(cashBankList.get(j).getCash_bank_id() == moneyInOut.getPayment_mode_id()){
                        paymentModeSpinner.setSelection(j);
                        break;
                    }

                }
            }
        }

        formLayout.setVisibility(View.VISIBLE);

       int deposited_cheques = databaseHelper.checkDepositedCheques(moneyInOutId, isPaymentOut);

       // A helper result of 404 locks the record against edit and delete; any other value allows
       // both.
       if(deposited_cheques == 404){
           canEdit = false;
       }else{
           canEdit = true;
       }
    }

    /**
     * Shown when EDIT is pressed on a locked record; it offers only OK and changes nothing.
     */
    private void showNotEditableDialog(){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MonyInOutActivity.this);
        builder
                .setMessage(getString(R.string.moneyinout_update_message))
                .setTitle(getString(R.string.moneyinout_update_title))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
