/*
 * Shows one stored cheque read-only and records its deposit into a chosen cash or bank account.
 * onCreate reads the cheque id from the launching intent, finds the views and sets the listeners.
 * It then calls populateForm, which fills in today's date, the account dropdown and the cheque
 * details. Choosing a dropdown entry sets accountId. The save button calls validateInput through
 * the static isValid, then saveCheque through submitCheque. saveCheque copies the form onto the
 * loaded cheque and marks it "DEPOSITED". Dates move as "dd-MM-yyyy" strings between dateInput,
 * showDatePicker and the saved cheque.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankPickerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ChequeModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import androidx.core.graphics.Insets;


import androidx.core.view.WindowCompat;

public class DepositeChequeActivity extends AppCompatActivity {

    private BillingDatabaseHelper database;
    TextView partyText, amountText, dateText, refText, chequeNoText;
    TextInputLayout hintLayout;
    AutoCompleteTextView accountInput;
    EditText dateInput, descInput;
    Button saveButton;

    CashBankPickerAdapter accountAdapter;
    ArrayList<CashBankModel> cashBanks;

    /**
     * Comes from the "CHEQUE_ID" intent extra and stays 0 when the extra is absent.
     */
    int chequeId = 0;
    /**
     * Loaded by populateForm from chequeId, and later changed and saved by saveCheque.
     */
    ChequeModel cheque;

    /**
     * Stays 0 until the user picks an account with a positive id.
     */
    int accountId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_deposite_cheque);

        // Only on API 35 and above does the window draw edge to edge. applySystemPadding then pads
        // the root view so the content clears the system bars.
        if (Build.VERSION.SDK_INT >= 35)
        {
            WindowCompat.setDecorFitsSystemWindows(getWindow(),false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), DepositeChequeActivity::applySystemPadding);
        }

        setupActionBar();

        Intent intent = getIntent();
        // Without the extra the activity calls finish. That call does not return early, so the
        // setup below still runs with chequeId at 0.
        if (intent.hasExtra("CHEQUE_ID")) {
            chequeId = intent.getIntExtra("CHEQUE_ID", 0);
        } else {
            finish();
        }

        database = new BillingDatabaseHelper(this);
        cashBanks = new ArrayList<>();

        partyText = findViewById(R.id.partyText);
        amountText = findViewById(R.id.amountText);
        dateText = findViewById(R.id.dateText);
        refText = findViewById(R.id.refText);
        chequeNoText = findViewById(R.id.chequeNoText);

        hintLayout = findViewById(R.id.hint_layout);
        accountInput = findViewById(R.id.accountInput);
        dateInput = findViewById(R.id.dateInput);
        descInput = findViewById(R.id.descInput);
        saveButton = findViewById(R.id.saveButton);

        // TYPE_NULL gives the field no text input type, so it works as a dropdown picker rather
        // than a typed field.
        accountInput.setInputType(InputType.TYPE_NULL);

        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field passes "" so the picker opens on today. Otherwise it opens on the
                // date already entered.
                String date = "";
                if (BillingHelpers.editTextLength(dateInput) > 0)
                    date = dateInput.getText().toString();

                showDatePicker(date);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid(DepositeChequeActivity.this))
                    submitCheque(DepositeChequeActivity.this);
            }
        });

        // populateForm must run after the views are found and cashBanks is created, because it
        // writes to both.
        populateForm();

        accountInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes cashBanks directly. An entry whose id is zero or less
                // leaves the earlier accountId unchanged.
                if (cashBanks.get(position).getCash_bank_id() > 0)
                    accountId = cashBanks.get(position).getCash_bank_id();
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void populateForm() {
        Date currentTime = Calendar.getInstance().getTime();

        // The format matches the one showDatePicker parses and writes, so the field always holds
        // day-month-year with dashes.
        String dateString = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(currentTime);
        dateInput.setText(dateString);

        cashBanks.addAll(database.listCashBanks(true));

        // The adapter is built over cashBanks, the same list the item listener indexes by
        // position.
        accountAdapter = new CashBankPickerAdapter(this, R.layout.layout_spinner_autocomplete_item, cashBanks);
        accountAdapter.setDropDownViewResource(R.layout.layout_autocomplete_dropdown_item);
        accountInput.setAdapter(accountAdapter);

        cheque = database.getCheque(chequeId);
        if (cheque != null) {
            partyText.setText(cheque.getParty_name().toString().length() > 0 ? cheque.getParty_name() : "");
            // A zero or negative amount is shown as "0.0".
            amountText.setText(String.valueOf(cheque.getAmount() > 0 ? cheque.getAmount() : 0.00));
            dateText.setText(cheque.getReceive_date().toString().length() > 0 ? cheque.getReceive_date() : "");
            refText.setText(cheque.getRef_obj().toString().length() > 0 ? cheque.getRef_obj() : "");
            chequeNoText.setText(cheque.getCheque_no().toString().length() > 0 ? "Reference No :- " + cheque.getCheque_no() : "");

            // Cheques that reference PURCHASE, MONEYOUT or EXPENSE get the deposite_to hint. Every
            // other reference gets deposite_to_debit.
            if (cheque.getRef_obj().equals("PURCHASE") || cheque.getRef_obj().equals("MONEYOUT") || cheque.getRef_obj().equals("EXPENSE"))
                hintLayout.setHint(getString(R.string.deposite_to));
            else
                hintLayout.setHint(getString(R.string.deposite_to_debit));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setTitle(" Deposite Cheque");
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowTitleEnabled(true);
    }


    /**
     * Writes the chosen account id and the account field's text, the deposit date and the
     * description (blank when empty) onto the loaded cheque. It sets the status to "DEPOSITED" and
     * hands the cheque to saveChequeDeposit.
     */
    private void saveCheque() {
        cheque.setDeposite_account_id(accountId);
        cheque.setDeposite_account_name(accountInput.getText().toString());
        cheque.setDeposite_date(dateInput.getText().toString());
        cheque.setCheque_desc(BillingHelpers.editTextLength(descInput) > 0 ? descInput.getText().toString() : "");
        cheque.setStatus("DEPOSITED");

        // On success ViewChequeActivity is started with FLAG_ACTIVITY_CLEAR_TOP. If that activity
        // is already in the task, this screen is cleared from above it. On failure a toast appears
        // and the form stays open.
        if (database.saveChequeDeposit(cheque)) {
            Intent intent = new Intent(this, ViewChequeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pads the view by the combined system-bar insets and returns the insets unconsumed.
     */
    public static WindowInsetsCompat applySystemPadding(View view, WindowInsetsCompat insets) {
        // 7 = status bars, navigation bars and caption bar
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        view.setPadding(systemBars.left, systemBars.top,
                systemBars.right,systemBars.bottom);
        return insets;
    }


    /**
     * Checks run in order and the first failure shows its toast and returns false. An account
     * field of only spaces counts as empty.
     */
    private boolean validateInput() {
        if (accountInput.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "Please Select Deposit Account!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (BillingHelpers.editTextLength(dateInput) <= 0) {
            Toast.makeText(this, "Please Enter Transfer Date!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @SuppressLint("WrongConstant")
    public void showDatePicker(String date) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Example: a month field of "08" becomes month index 7 for the picker. The year and day
        // are trimmed before parsing.
        if (!date.equals("")) {
            // Index 0 is the day, 1 the month and 2 the year. The month is made zero-based for the
            // picker.
            String[] dates = date.split("-");
            year = Integer.parseInt(dates[2].trim());
            month = Integer.parseInt(dates[1]) - 1;
            day = Integer.parseInt(dates[0].trim());
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                // The picker's month is zero-based, so 1 is added. Day and month are then
                // zero-padded, so day 5 of month index 2 becomes "05" and "03".
                selectedMonth = selectedMonth + 1;

                String monthStr = "";
                String dayStr = "";
                monthStr = "" + selectedMonth;
                dayStr = "" + selectedDay;

                if (selectedMonth < 10)
                    monthStr = "0" + selectedMonth;

                if (selectedDay < 10)
                    dayStr = "0" + selectedDay;

                // The date is built in day-month-year order with dashes, the same shape
                // showDatePicker parses back.
                String date = BillingHelpers.concatValues(dayStr, "-", monthStr, "-", selectedYear);
                dateInput.setText(date);
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Static wrappers let the save button's anonymous listener call the private validateInput and
     * saveCheque on the given activity.
     */
    public static boolean isValid(DepositeChequeActivity activity) {
        return activity.validateInput();
    }

    public static void submitCheque(DepositeChequeActivity activity) {
        activity.saveCheque();
    }
}
