/*
 * Shows a form for one bank account and writes it through BillingDatabaseHelper. onCreate reads
 * the optional EDIT_CASHBANK_ID extra first, because three things depend on it: the toolbar title,
 * whether the stored row is loaded, and the choice between saveCashBank and saveCashBank2.
 * populateFields copies a stored CashBankModel into the views. saveAccount runs validateForm,
 * builds a fresh CashBankModel from the views, and sets RESULT_OK only when the helper reports
 * success. The isDefault field carries the stored default flag from loading through to saving.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import androidx.core.view.WindowCompat;

/**
 * Adds a bank account, or edits one when the intent carries EDIT_CASHBANK_ID. ViewBankAccount
 * reloads its list in onResume, so a save only finishes.
 */
public class AddBankActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText nameEdit, openingBalanceEdit, openingDateEdit, accountNumberEdit, ifscEdit, bankNameEdit;
    EditText holderNameEdit, upiEdit;
    CheckBox printBankCheckBox, printUpiCheckBox;
    Button saveButton, cancelButton;

    /**
     * Set only from the intent in onCreate. Both populateFields and saveAccount also require
     * cashBankId above zero. An extra holding 0 therefore shows the edit title but otherwise
     * behaves like adding a new account.
     */
    boolean isEditMode = false;
    int cashBankId = 0;
    /**
     * Kept from the loaded row so an edit does not change whether the account is the default one.
     */
    int isDefault = 0;

    private BillingDatabaseHelper database;

    // Pads the root view by the system bar insets
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The padding keeps the toolbar and the form out from under the status and navigation bars
        // when the window draws edge to edge.
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    private void setupActionBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(isEditMode ? "Edit Bank Account" : "Add Bank Account");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);

        // Edge-to-edge drawing and the inset padding apply only on API 35 and later. Older
        // versions keep the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.root_main);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, AddBankActivity::applyWindowInsets);
        }

        database = new BillingDatabaseHelper(this);

        Intent intent = getIntent();
        if (intent.hasExtra("EDIT_CASHBANK_ID")) {
            isEditMode = true;
            cashBankId = intent.getIntExtra("EDIT_CASHBANK_ID", 0);
        }

        // Runs after the extra is read, because the title is chosen from isEditMode.
        setupActionBar();

        nameEdit = findViewById(R.id.accountNameEdit);
        openingBalanceEdit = findViewById(R.id.openingBalanceEdit);
        openingDateEdit = findViewById(R.id.openingDateEdit);
        accountNumberEdit = findViewById(R.id.accountNumberEdit);
        ifscEdit = findViewById(R.id.ifscEdit);
        bankNameEdit = findViewById(R.id.bankNameEdit);
        holderNameEdit = findViewById(R.id.holderNameEdit);
        upiEdit = findViewById(R.id.upiEdit);
        printBankCheckBox = findViewById(R.id.printBankCheckBox);
        printUpiCheckBox = findViewById(R.id.printUpiCheckBox);
        saveButton = findViewById(R.id.saveButton);
        cancelButton = findViewById(R.id.cancelButton);

        // The as-of date is kept in dd-MM-yyyy, the display format the database helper converts.
        openingDateEdit.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        // A tap opens the date picker, which overwrites the field with the picked day in the same
        // dd-MM-yyyy pattern.
        openingDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAccount();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });

        // Loading comes last because populateFields writes into views that must already be found.
        if (isEditMode && cashBankId > 0) {
            populateFields();
        }
    }

    private void showDatePicker() {
        // The picker always opens on today's date, not on the date currently shown in the field.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(AddBankActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        // monthOfYear is zero-based, as Calendar.set expects. March arrives as 2
                        // and formats as 03. The time of day stays at now, which the date-only
                        // pattern drops.
                        picked.set(year, monthOfYear, dayOfMonth);
                        openingDateEdit.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(picked.getTime()));
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Null fields show as empty text. An id with no row leaves the form empty.
     */
    private void populateFields() {
        CashBankModel model = database.findCashBankById(cashBankId);
        if (model == null) {
            return;
        }
        nameEdit.setText(model.getCash_bank_name() != null ? model.getCash_bank_name() : "");
        // The balance shows as Double text, so a stored 500 appears as 500.0, which
        // Double.parseDouble reads back unchanged on save.
        openingBalanceEdit.setText(String.valueOf(model.getOpening_bal()));
        // A missing or empty stored date keeps today's date, set earlier in onCreate.
        if (model.getOpening_bal_date() != null && !model.getOpening_bal_date().isEmpty()) {
            openingDateEdit.setText(model.getOpening_bal_date());
        }
        accountNumberEdit.setText(model.getBank_account_no() != null ? model.getBank_account_no() : "");
        ifscEdit.setText(model.getIfsc_code() != null ? model.getIfsc_code() : "");
        bankNameEdit.setText(model.getBank_name() != null ? model.getBank_name() : "");
        holderNameEdit.setText(model.getAccount_holder_name() != null ? model.getAccount_holder_name() : "");
        upiEdit.setText(model.getUpi_id() != null ? model.getUpi_id() : "");
        printBankCheckBox.setChecked(model.getPrint_bank_account() == 1);
        printUpiCheckBox.setChecked(model.getPrint_upi() == 1);
        isDefault = model.getIs_default();
    }

    /**
     * The account name is required, a typed opening balance must be a number, and printing the
     * UPI code needs a UPI id. Checks stop at the first failure.
     */
    private boolean validateForm() {
        String name = BillingHelpers.getTrimmedText(nameEdit);
        String balance = BillingHelpers.getTrimmedText(openingBalanceEdit);
        if (name.length() <= 0) {
            nameEdit.setError("Input Correct Account Name \uD83D\uDE15 ");
            nameEdit.requestFocus();
            return false;
        }
        // An empty balance is allowed and later saved as 0. Double.parseDouble accepts forms such
        // as 1e3 (saved as 1000.0) but rejects 12,50, which stops the save with an error on the
        // field.
        if (balance.length() > 0) {
            try {
                Double.parseDouble(balance);
            } catch (NumberFormatException e) {
                openingBalanceEdit.setError("Input Correct Opening Balance \uD83D\uDE15 ");
                openingBalanceEdit.requestFocus();
                return false;
            }
        }
        // Only the UPI box has a required partner field. Ticking the print-bank box does not
        // require an account number.
        if (printUpiCheckBox.isChecked() && BillingHelpers.getTrimmedText(upiEdit).length() <= 0) {
            upiEdit.setError("Input Correct UPI ID \uD83D\uDE15 ");
            upiEdit.requestFocus();
            return false;
        }
        return true;
    }

    private void saveAccount() {
        if (!validateForm()) {
            return;
        }
        // A fresh model is built from every field. Nothing from the loaded row carries over except
        // the id and isDefault, which are set explicitly.
        CashBankModel model = new CashBankModel();
        model.setCash_bank_name(BillingHelpers.getTrimmedText(nameEdit));
        // This screen keeps bank accounts; the list shows only rows with isbank 1.
        model.setIsbank(1);
        String balance = BillingHelpers.getTrimmedText(openingBalanceEdit);
        // validateForm has already rejected a non-numeric balance, so this parse does not throw.
        model.setOpening_bal(balance.length() > 0 ? Double.parseDouble(balance) : 0);
        model.setOpening_bal_date(BillingHelpers.getTrimmedText(openingDateEdit));
        model.setBank_account_no(BillingHelpers.getTrimmedText(accountNumberEdit));
        // The IFSC is stored upper-cased, so abcd0123456 is saved as ABCD0123456.
        model.setIfsc_code(BillingHelpers.getTrimmedText(ifscEdit).toUpperCase());
        model.setBank_name(BillingHelpers.getTrimmedText(bankNameEdit));
        model.setAccount_holder_name(BillingHelpers.getTrimmedText(holderNameEdit));
        model.setUpi_id(BillingHelpers.getTrimmedText(upiEdit));
        model.setPrint_bank_account(printBankCheckBox.isChecked() ? 1 : 0);
        model.setPrint_upi(printUpiCheckBox.isChecked() ? 1 : 0);
        model.setIs_default(isDefault);

        boolean saved;
        // Uses the same guard as populateFields, so only a positive id takes the update path.
        if (isEditMode && cashBankId > 0) {
            // saveCashBank updates the row and its opening-balance movement.
            model.setCash_bank_id(cashBankId);
            saved = database.saveCashBank(model);
        } else {
            // saveCashBank2 inserts the row and its opening-balance movement.
            saved = database.saveCashBank2(model);
        }

        // On failure the form stays open with its input, and the toast lets the user try again.
        if (saved) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(AddBankActivity.this, "Error Occurred While Saving Bank Account.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving through the home button also ends without a result, like Cancel.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
