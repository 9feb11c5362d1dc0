/*
 * Shows the cash-in-hand balance and a paged list of cash transactions, and lets the user move
 * cash into a bank account. Each time the screen resumes, reloadTransactions resets the paging
 * cursor, clears the list, reads the balance and loads the first page. Further pages are appended
 * when the adapter reports a click on its load-more row. The deposit dialog checks the amount,
 * date and account, saves through the database helper, then runs the same reload so the balance
 * and list show the deposit. The transaction list is shared by reference with the adapter, so
 * every change is made in place and followed by notifyDataSetChanged.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankPickerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.TransactionActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankTransactionAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Transaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


import androidx.core.view.WindowCompat;

public class CashInHandActivity extends AppCompatActivity {

    /*CONTROL BINDING*/
    Button depositButton;
    RecyclerView recyclerView;
    Toolbar toolbar;
    ActionBar supportActionBar;
    CardView balanceCard;
    TextView balanceText;
    /*////////////*/

    private BillingDatabaseHelper db; //database Class

    LinearLayoutManager layoutManager;
    /**
     * Holds the same transactions list object, so loadMoreTransactions edits that list in place
     * rather than replacing it.
     */
    CashBankTransactionAdapter adapter;

    /*LISTS AND OTHER OBJECTS*/
    List<Transaction> transactions;
    /**
     * Accounts offered in the deposit dialog's picker, filled once in onCreate; the dialog reads
     * an entry's id by the clicked position.
     */
    ArrayList<CashBankModel> cashBankAccounts;
    /*///////////////////////*/

    /*INTEGERS*/
    int lastTransactionId = 0;
    /*////////*/

    /*FLOAT AND DOUBLES*/
    double balance = 0;

    /*ADAPTER CALLBACKS*/
    TransactionActionListener transactionClickListener = (position, trans, actionView) -> {
        // Only clicks on the load-more button are handled; any other action view the adapter
        // reports is ignored.
        if (actionView.getId() == R.id.btnLoadMore) onLoadMoreClicked(CashInHandActivity.this);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_hand);

        // Edge-to-edge drawing is turned on only from API 35; on older versions the window keeps
        // fitting system windows and no inset listener is installed.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);

            // Apply window insets to avoid overlap
            View bottomPaddedView = findViewById(R.id.main);
            // The root view is padded by the system-bar insets so content does not sit under the
            // status or navigation bar.
            ViewCompat.setOnApplyWindowInsetsListener(bottomPaddedView, CashInHandActivity::applySystemBarInsets);
        }

        setupToolbar();

        //INIT DATABASE
        cashBankAccounts = new ArrayList<>();
        db = new BillingDatabaseHelper(this);

        /*INIT VARIABLES*/
        transactions = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        balanceCard = findViewById(R.id.cv_balance);
        balanceText = findViewById(R.id.tvBalance);
        depositButton = findViewById(R.id.btnDeposit);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        /*////////////////*/

        /*INIT RV*/
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        adapter = new CashBankTransactionAdapter(this, transactions, transactionClickListener);
        recyclerView.setAdapter(adapter);
        //////////////////////////////////
        /*Populating ArrayList*/
        cashBankAccounts.addAll(db.getBankAccounts());
        // No transactions or balance are loaded here; both come from onResume, which runs after
        // onCreate.
        depositButton.setOnClickListener(v -> onDepositClicked(CashInHandActivity.this));
    }

    /**
     * Enables the action bar's home/up arrow, which onOptionsItemSelected handles by finishing the
     * activity, and sets the screen title.
     */
    private void setupToolbar() {
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setTitle("Cash In-Hand");
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
    }

    public static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat insets) {
        return applyInsetPadding(view, insets);
    }

    /**
     * Applies the system-bar insets as padding and returns the same insets without consuming them,
     * so child views still receive them.
     */
    private static WindowInsetsCompat applyInsetPadding(View v, WindowInsetsCompat insets) {
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
        return insets;
    }

    /**
     * Fetches the page that follows lastTransactionId and appends it to the shared list, keeping
     * exactly one load-more placeholder at the end while more rows may exist.
     */
    private void loadMoreTransactions() {
        List<Transaction> newList = new ArrayList<>();
        // An empty list means a fresh start, so cursor 0 is used even if lastTransactionId still
        // holds an older value.
        if (transactions.size() > 0) newList = db.getTransactions(lastTransactionId);
        else newList = db.getTransactions(0);

        if (newList.size() > 0) {
            try {
                // The id of the page's last row becomes the cursor for the next call; for example,
                // if this page ends with id 57, the next load calls getTransactions(57).
                lastTransactionId = newList.get(newList.size() - 1).getTransaction_id();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Drop the "load more" placeholder row before appending the next page
        for (Transaction dm : new ArrayList<>(transactions)) {
            // Iterating over a copy lets rows be removed from transactions without a
            // ConcurrentModificationException.
            if (dm.getTransaction_id() == -100) transactions.remove(dm);
        }
        transactions.addAll(newList);
        // Exactly 20 rows is treated as a full page, so a placeholder with id -100 is added for
        // the load-more row; a shorter page, such as 13 rows, adds none and paging stops.
        if (newList.size() == 20) {
            Transaction transaction = new Transaction();
            transaction.setTransaction_id(-100);
            transactions.add(transaction);
        }
        // A full refresh is used because rows may have been removed as well as appended.
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the deposit form in a dialog that cannot be cancelled; the amount starts as the
     * current balance and the date as today in dd-MM-yyyy, the format showDatePicker parses.
     */
    private void showDepositDialog() {
        Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.setContentView(R.layout.dialog_bank_cash_dep);

        AutoCompleteTextView etAutoCompleteTextView = (AutoCompleteTextView) dialog.findViewById(R.id.acDepAccount);
        EditText etDepositAmount = (EditText) dialog.findViewById(R.id.etDepositAmount);
        EditText etDepositDate = (EditText) dialog.findViewById(R.id.etDepDate);
        EditText etDepNotes = (EditText) dialog.findViewById(R.id.etDepNotes);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelDep);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirmDep);
        ImageView ivDismiss = (ImageView) dialog.findViewById(R.id.ivDismissDep);

        // The double becomes text by concatenation, so a balance of 1500 appears as 1500.0.
        etDepositAmount.setText(balance + "");
        String dateStr;
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        dateStr = simpleDateFormat.format(date);
        etDepositDate.setText(dateStr);

        // This local adapter feeds the account picker and is separate from the transaction list
        // adapter field.
        CashBankPickerAdapter adapter = new CashBankPickerAdapter(this, R.layout.dropdown_account_row, cashBankAccounts);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        etAutoCompleteTextView.setAdapter(adapter);

        //ID of the account selected from the AutoComplete TextView
        final int[] accountID = {0};
        // accountID is a one-element array so the listener can change it; it stays 0 until an
        // account with a positive id is picked, and the confirm check rejects 0.
        etAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (cashBankAccounts.get(i).getCash_bank_id() > 0)
                    accountID[0] = cashBankAccounts.get(i).getCash_bank_id();
            }
        });

        // An existing date is passed so the picker opens on it; an empty field opens on today.
        etDepositDate.setOnClickListener(view -> showDatePicker(etDepositDate, BillingHelpers.editTextLength(etDepositDate) > 0 ? etDepositDate.getText().toString() : ""));

        // Back presses and outside taps do not close the dialog; only the cancel button, the
        // dismiss icon or a successful save do.
        dialog.setCancelable(false);
        dialog.show();

        /*DIALOG CLICK LISTENERS*/
        ivDismiss.setOnClickListener(v -> dialog.dismiss());
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnConfirm.setOnClickListener(v -> {

            // Checks run in the order amount, date, account, so only the first problem found is
            // reported.
            if (BillingHelpers.editTextLength(etDepositAmount) <= 0) { //VALIDATION FOR DEPOSIT AMOUNT
                Toast.makeText(this, "Please Enter Deposit Amount!", Toast.LENGTH_SHORT).show();
                etDepositAmount.requestFocus();
                return;
            }

            if (BillingHelpers.editTextLength(etDepositDate) <= 0) { //VALIDATION FOR DEPOSIT DATE
                Toast.makeText(this, "Please Select Deposit Date!", Toast.LENGTH_SHORT).show();
                etDepositDate.requestFocus();
                return;
            }
            if (accountID[0] <= 0) { //VALIDATION FOR DEPOSIT ACCOUNT
                Toast.makeText(this, "Please Select Deposit Account!", Toast.LENGTH_SHORT).show();
                etAutoCompleteTextView.requestFocus();
                return;
            }

            double depositAmount;
            // Text that passes the length check can still fail to parse, for example "12.5.1", and
            // that case is reported the same way as an empty amount.
            try {
                depositAmount = Double.parseDouble(etDepositAmount.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Please Enter Deposit Amount!", Toast.LENGTH_SHORT).show();
                etDepositAmount.requestFocus();
                return;
            }

            // The CashBankModel fields carry the deposit: balance holds the amount,
            // opening_bal_date the deposit date, and bank_name the notes.
            CashBankModel cashBankModel = new CashBankModel();
            cashBankModel.setBalance(depositAmount);
            cashBankModel.setCash_bank_id(accountID[0]);
            cashBankModel.setCash_bank_name(etAutoCompleteTextView.getText().toString());
            cashBankModel.setOpening_bal_date(etDepositDate.getText().toString());
            cashBankModel.setBank_name(etDepNotes.getText().toString());

            // The returned value is cast to int and any value above 0 counts as saved. On success
            // the screen reloads so the balance and list show the deposit; otherwise the dialog
            // stays open with no message.
            if ((int) db.saveCashDeposit(cashBankModel) > 0) {
                Toast.makeText(this, "Cash Deposited to Bank Successfully.", Toast.LENGTH_SHORT).show();
                reloadTransactions();
                dialog.dismiss();
            }
        });

    }

    /**
     * Opens a date picker preset to dateVal, read as dd-MM-yyyy, or to today when dateVal is
     * empty, and writes the picked date back into editText in the same format.
     */
    @SuppressLint("WrongConstant")
    public void showDatePicker(EditText editText, String dateVal) {
        // Get Current Date
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        if (!dateVal.equals("")) {
            String[] d = dateVal.split("-");
            mYear = Integer.parseInt(d[2].trim());
            // Calendar months are zero-based, so a month part of 03 becomes 2.
            mMonth = Integer.parseInt(d[1]) - 1;
            mDay = Integer.parseInt(d[0].trim());
        }

        DatePickerDialog dialog = new DatePickerDialog(CashInHandActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker reports zero-based months; the +1 and the two-digit padding
                        // turn month index 2 and day 7 into 03 and 07.
                        int month = monthOfYear + 1;
                        String dateInStr = "" + month;
                        String dayInStr = "" + dayOfMonth;
                        String MM = month < 10 ? "0" + month : dateInStr;
                        String DD = dayOfMonth < 10 ? "0" + dayOfMonth : dayInStr;
                        editText.setText(BillingHelpers.concatValues(DD, "-", MM, "-", year));
                    }
                }, mYear, mMonth, mDay);
        dialog.show();
    }

    /*
     * @methodType Button Click Listener
     * @methodName onLoadMoreClicked
     * @return none
     * @apiNote Method call when user click load more button
     * @param context
     * */
    public static void onLoadMoreClicked(CashInHandActivity context) {
        context.loadMoreTransactions();
    }

    /*
     * @methodType Button Click Listener
     * @methodName onDepositClicked
     * @return none
     * @apiNote Method call when user click deposit button
     * @param context
     * */
    public static void onDepositClicked(CashInHandActivity context) {
        context.showDepositDialog();
    }

    /*SUB METHODS*/
    private void updateBalanceView() { //update Balance
        // The balance is kept in the field so the deposit dialog can prefill the amount with it.
        balance = db.getCashBalance();
        // A negative balance is shown in red and a zero or positive one in green. The text shows
        // the absolute value, so -250 and 250 both read 250 and only the colour tells them apart.
        if (balance < 0) {
            balanceText.setTextColor(Color.parseColor("#FF0000"));
            balanceCard.setCardBackgroundColor(Color.parseColor("#4DFF0000"));
        } else {
            balanceText.setTextColor(Color.parseColor("#008000"));
            balanceCard.setCardBackgroundColor(Color.parseColor("#4D008000"));
        }

        // Depositing is offered only when there is cash to move; a balance of 0 or less hides the
        // button.
        depositButton.setVisibility(balance > 0 ? View.VISIBLE : View.GONE);
        balanceText.setText(FormatUtils.currencyFormat.format(Math.abs(balance)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the balance and list current with the database whenever
        // the screen comes back to the foreground.
        reloadTransactions();
    }

    /**
     * Resets the paging state and rebuilds the screen from the database; the cursor and list must
     * be cleared before loadMoreTransactions so that it starts again from the first page.
     */
    private void reloadTransactions() {
        lastTransactionId = 0;
        transactions.clear();
        updateBalanceView();
        loadMoreTransactions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static BillingDatabaseHelper getDatabase(CashInHandActivity cashInHandActivity) {
        return cashInHandActivity.db;
    }

    /**
     * Static entry point that runs the same full reload as onResume.
     */
    public static void reloadFromStart(CashInHandActivity cashInHandActivity) {
        cashInHandActivity.reloadTransactions();
    }
}
