/*
 * Shows one bank account's balance and its transaction history, and lets the user move money from
 * it to another cash or bank account. The account id arrives as the BANK_ID intent extra. onResume
 * calls refresh, which rereads the balance and reloads the list from its first page, so data is
 * fetched there rather than in onCreate. The list is paged by the id of the last loaded
 * transaction, a placeholder row with id -100 follows a full page of 20, and a tap routed through
 * itemListener loads the next page. A successful transfer in the dialog calls refresh again so the
 * balance and the list reflect it.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import androidx.core.graphics.Insets;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;


public class BankTransactionActivity extends androidx.appcompat.app.AppCompatActivity {

    CashBankTransactionAdapter adapter;
    private com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper database;
    /**
     * Backing list for the adapter, which was built with this instance, so it is cleared and
     * refilled in place rather than replaced.
     */
    List<Transaction> transactions;

    /**
     * Paging cursor holding the id of the last row of the most recent page; it is passed to
     * getRecentTransactions to fetch the rows after it, and 0 is used for the first page.
     */
    int lastTransactionId = 0;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    androidx.appcompat.widget.Toolbar toolbar;
    androidx.appcompat.app.ActionBar actionBar;

    TextView balanceText;
    Button transferButton;
    /**
     * Last balance read from the database; it also prefills the amount in the transfer dialog.
     */
    double balance = 0.0;
    int bankId = 0;
    CardView card;

    /**
     * Accounts the user can transfer to, excluding bankId; dropdown positions in the dialog index
     * straight into this list.
     */
    ArrayList<CashBankModel> cashBanks;

    /**
     * Row callback from the adapter. Only a click on a view with id payment_form_layout is
     * handled, and it loads the next page; other ids fall through the switch and are ignored.
     */
    TransactionActionListener itemListener = new TransactionActionListener(){


        @Override
        public void onTransactionAction(int pos, Transaction transaction, View view) {

            switch (view.getId()){
                case R.id.payment_form_layout:
                    loadTransactionPage();
                    break;
            }
        }
    };

    /**
     * Reads the balance for bankId and styles the card by its sign: below zero is red, zero or
     * above is green. The amount is printed as an absolute value, so the color alone carries the
     * sign; for example, -150.0 appears as 150 in red. The transfer button, the only way to open
     * the dialog, shows only for a strictly positive balance.
     */
    private void  updateBalanceView(){

        balance = database.getCashBankBalance(bankId);
        if(balance < 0) {
            balanceText.setTextColor(Color.parseColor("#FF0000"));
            card.setCardBackgroundColor(Color.parseColor("#4DFF0000"));
        }else{
            balanceText.setTextColor(Color.parseColor("#008000"));
            card.setCardBackgroundColor(Color.parseColor("#4D008000"));
        }

        transferButton.setVisibility( balance > 0 ? View.VISIBLE : View.GONE);
        balanceText.setText(FormatUtils.currencyFormat.format( Math.abs( balance)));
    }

    /**
     * Resets paging and reloads from scratch. The list is cleared before loadTransactionPage runs,
     * so that call takes its first-page branch with cursor 0 instead of continuing after an old
     * id.
     */
    private void refresh(){
        lastTransactionId = 0;
        transactions.clear();
        updateBalanceView();
        loadTransactionPage();
    }

    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Bank Transactions");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_transactions);

        // Edge-to-edge drawing is switched on only for API 35 and above. The insets listener then
        // pads the root view so content stays clear of the system bars.
        if (android.os.Build.VERSION.SDK_INT  >= 35) {
            androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.main);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, com.syvino.gstbilling.invoicemaker.billingbuddy.BankTransactionActivity::onApplyWindowInsets);
        }

        setupActionBar();



        Intent intent = getIntent();
        // Without a BANK_ID extra the activity is asked to finish, and bankId stays 0.
        if(intent.hasExtra("BANK_ID")) {
            this.bankId = intent.getIntExtra("BANK_ID", 0);
        }else{
            finish();
        }
        cashBanks = new ArrayList<>();

        database = new com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper(this);


        this.transactions = new ArrayList<>();

        recyclerView = findViewById(R.id.transaction_recycler_view);
        card = findViewById(R.id.card3);
        balanceText = findViewById(R.id.balanceText);
        transferButton = findViewById(R.id.transferButton);

        layoutManager  = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.setHasFixedSize(false);
        // The adapter starts with an empty list; rows arrive when onResume calls refresh.
        adapter = new CashBankTransactionAdapter( this,  transactions, itemListener);
        recyclerView.setAdapter(adapter);



        // Transfer targets are read once here and are not reloaded on resume.
        cashBanks.addAll( database.listCashBanksExcept(this.bankId, true));



        this.transferButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                showTransferDialog();
            }
        } );

    }

    /**
     * Static so it can be passed as a method reference to setOnApplyWindowInsetsListener; it
     * returns the insets it was given.
     */
    public static WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return applySystemBarPadding(v, insets);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up changes made while the screen was hidden, but it drops any extra
        // pages that were already loaded.
        refresh();
    }

    private static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat insets) {
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);
        return insets;
    }
    /**
     * Fetches the next page for bankId and appends it. When rows are already loaded it asks for
     * the rows after lastTransactionId; otherwise it passes 0.
     */
    private void loadTransactionPage() {

        List<Transaction> transactions = new ArrayList<>();
        if(this.transactions.size() > 0) {
            transactions = database.getRecentTransactions(this.bankId, lastTransactionId);
        }else{
            transactions = database.getRecentTransactions(this.bankId,0);
        }

        // The cursor moves only when the page is not empty, so an empty result leaves it on the
        // last real row. For example, a page ending in id 57 makes the next call ask with 57.
        if(transactions.size() > 0){
            try{
                this.lastTransactionId = transactions.get(transactions.size() - 1).getTransaction_id();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // drop the "load more" placeholder row before appending the next page
        Iterator<Transaction> iterator = this.transactions.iterator();
        while(iterator.hasNext()){
            if(iterator.next().getTransaction_id() == -100){
                iterator.remove();
            }
        }

        this.transactions.addAll(transactions);


        // A page of exactly 20 rows is taken as a sign that more may follow, so a placeholder with
        // id -100 becomes the last row. A shorter page adds none, which ends paging. If the next
        // page comes back empty, the old placeholder is still removed above and not added back.
        if(transactions.size() == 20){
            Transaction trans = new Transaction();
            trans.setTransaction_id(-100);
            this.transactions.add(trans);
        }
        adapter.notifyDataSetChanged();
    }




    /**
     * Builds the full-screen transfer dialog. The amount is prefilled with the whole balance and
     * the date with today in dd-MM-yyyy, the same pattern showDatePicker parses and writes.
     */
    private void showTransferDialog() {
        final Dialog dialog = new Dialog(BankTransactionActivity.this, R.style.DialogTheme_Rounded_FullScreen);
        dialog.setContentView(R.layout.transfer_update_dialog);

        AutoCompleteTextView edtTransferTo = dialog.findViewById(R.id.edtTransferTo);
        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        EditText edtTransferAmount = dialog.findViewById(R.id.edtTransferAmount);
        EditText edtTransferDate = dialog.findViewById(R.id.edtTransferDate);
        EditText edtTxnNumber = dialog.findViewById(R.id.edtTxnNumber);
        TextInputLayout transferToLayout = dialog.findViewById(R.id.txtTransferTo);
        TextInputLayout transferDateLayout = dialog.findViewById(R.id.txtTransferDate);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnSave = dialog.findViewById(R.id.btnSave);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);


        dialogTitle.setText("Transfer/Withdrawal");
        transferToLayout.setHint("Transfer/Withdrawal To");
        transferDateLayout.setHint("Date");

        edtTransferAmount.setText(""+balance);
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        edtTransferDate.setText(df.format(c));

        ArrayAdapter<CashBankModel> accountsAdapter = new CashBankPickerAdapter( BankTransactionActivity.this, R.layout.dropdown_item_layout, cashBanks);
        accountsAdapter.setDropDownViewResource(R.layout.dropdown_view);
        edtTransferTo.setAdapter(accountsAdapter);
        // One-element array so the anonymous listener can change the chosen id. 0 means nothing is
        // chosen, and only positive ids from cashBanks are stored. Typed text alone leaves the
        // value unchanged; only a pick from the dropdown sets it.
        final int[] account_id = {0};
        edtTransferTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if( cashBanks.get( position).getCash_bank_id() > 0)  account_id[0] = cashBanks.get(position).getCash_bank_id() ;
            }
        });

        edtTransferDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateString = BillingHelpers.editTextLength(edtTransferDate) > 0 ? edtTransferDate.getText().toString() : "";
                showDatePicker( edtTransferDate, dateString);
            }
        });


        // The dialog is not cancelable, so back presses and outside taps do not close it. Only the
        // close icon, Cancel or a successful save dismiss it.
        dialog.setCancelable(false);
        dialog.show();

        imgClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Checks run in the order amount, date, account. The first failure shows a toast and
        // focuses that field. Amount text that fails to parse as a double gets the same message as
        // an empty amount.
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ( BillingHelpers.editTextLength(edtTransferAmount) <= 0) {
                    Toast.makeText(BankTransactionActivity.this, "Please Enter Transfer/Withdrawal Amount!", Toast.LENGTH_SHORT).show();
                    edtTransferAmount.requestFocus();
                } else if (BillingHelpers.editTextLength(edtTransferDate) <= 0) {
                    Toast.makeText(BankTransactionActivity.this, "Please Select Transfer/Withdrawal Date!", Toast.LENGTH_SHORT).show();
                    edtTransferDate.requestFocus();
                }else if (account_id[0] <= 0 ) {
                    Toast.makeText(BankTransactionActivity.this, "Please Select Transfer/Withdrawal Account!", Toast.LENGTH_SHORT).show();
                    edtTransferTo.requestFocus();
                }else{
                    double amount;
                    try {
                        amount = Double.parseDouble(edtTransferAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(BankTransactionActivity.this, "Please Enter Transfer/Withdrawal Amount!", Toast.LENGTH_SHORT).show();
                        edtTransferAmount.requestFocus();
                        return;
                    }
                    // The transfer travels in a CashBankModel: balance holds the amount,
                    // cash_bank_id the target account, opening_bal_date the date text and
                    // bank_name the transaction number. bankId is passed separately as the source.
                    CashBankModel cashBankModel = new CashBankModel();
                    cashBankModel.setBalance(amount);
                    cashBankModel.setCash_bank_id(account_id[0]);
                    cashBankModel.setCash_bank_name(edtTransferTo.getText().toString());
                    cashBankModel.setOpening_bal_date(edtTransferDate.getText().toString());
                    cashBankModel.setBank_name(edtTxnNumber.getText().toString());
                    int isValue = (int) database.saveBankTransfer(bankId, cashBankModel);
                    // Only a positive result counts as success; the screen then reloads before the
                    // dialog closes. Any other result leaves the dialog open with no message.
                    if (isValue > 0){
                        Toast.makeText(BankTransactionActivity.this, "Amount Transfer/Withdrawal from Bank Successfully.", Toast.LENGTH_SHORT).show();
                        refresh();
                        dialog.dismiss();
                    }
                }
            }
        });
    }


    /**
     * Opens a picker preset to dateString when it is given, otherwise to today. dateString must be
     * in dd-MM-yyyy form, split into day, month and year. The month is reduced by one because
     * Calendar months start at 0.
     */
    @SuppressLint("WrongConstant")
    public void showDatePicker(final EditText dateEditText, String dateString) {
        Calendar c= Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        if( !dateString.equals("")) {
            String[] dates = dateString.split("-");
            mYear = Integer.parseInt(dates[2].trim());
            mMonth= Integer.parseInt(dates[1]) - 1;
            mDay = Integer.parseInt(dates[0].trim());
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Day and month are zero-padded to two digits; for example, dayOfMonth 7
                        // and monthOfYear 8 give 07 and 09. This keeps the field in the dd-MM-yyyy
                        // form that the parser above expects.
                        String dayStr = "" + dayOfMonth;
                        String monthStr = "" + (monthOfYear + 1);
                        if( (monthOfYear+1) < 10 ) monthStr = "0" + (monthOfYear + 1);
                        if( dayOfMonth < 10 ) dayStr = "0" + dayOfMonth;
                        String dateString = BillingHelpers.concatValues(dayStr, "-", monthStr, "-", year);
                        dateEditText.setText(dateString);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }


}
