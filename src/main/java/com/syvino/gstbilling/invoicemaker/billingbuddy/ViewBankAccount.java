/*
 * Lists the cash/bank accounts stored in the local billing database, loading them in batches with
 * a trailing placeholder row. A batch of exactly 20 is taken as a sign that more exist. onResume
 * resets the paging cursor and clears the list, so every return to the screen reloads from the
 * first batch. Taps on rows reach itemListener, which loads the next batch, opens the transactions
 * or edit screen, or deletes the account. The bankAccounts list is owned here and shared with the
 * adapter, so each change is followed by notifyDataSetChanged.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankItemListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import androidx.core.view.WindowCompat;

public class ViewBankAccount extends AppCompatActivity {

    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    CashBankAdapter adapter;
    Button addButton;
    List<CashBankModel> bankAccounts;
    /**
     * Holds the cash_bank_id of the last row of the most recent batch and is passed to
     * listBankAccounts for the next one. It is reset to 0 in onResume.
     */
    int lastBankId = 0;
    private BillingDatabaseHelper database;

    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setTitle("Bank Account");
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
    }

    // Pads the root view by the system bar insets
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Dispatches on the id of the tapped view, not on the position.
     */
    CashBankItemListener itemListener = new CashBankItemListener() {

        @Override
        public void onCashBankSelected(int position, CashBankModel bankAccount, View view) {
            // Tapping header_view appends the next batch after lastBankId instead of resetting the
            // list.
            if (view.getId() == R.id.header_view) {
                reloadAccounts(ViewBankAccount.this);
            } else if (view.getId() == R.id.card) {
                // Opens the transaction screen for this account, whose id is passed as BANK_ID.
                Intent intent = new Intent(ViewBankAccount.this, BankTransactionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("BANK_ID", bankAccount.getCash_bank_id());
                startActivity(intent);
            } else if (view.getId() == R.id.card_image) {
                // Opens AddBankActivity with EDIT_CASHBANK_ID set to this account. The add button
                // opens the same screen with no id.
                Intent intent = new Intent(ViewBankAccount.this, AddBankActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EDIT_CASHBANK_ID", bankAccount.getCash_bank_id());
                startActivity(intent);
            } else if (view.getId() == R.id.btnDeleteCashBankAccount) {
                deleteAccount(ViewBankAccount.this, bankAccount);
            }
        }
    };

    /**
     * Static entry point that lets the listener reach the private delete method of the given
     * instance.
     */
    public static void deleteAccount(ViewBankAccount viewBankAccount, CashBankModel bankAccount) {
        viewBankAccount.removeBankAccount(bankAccount);
    }

    private void removeBankAccount(CashBankModel bankAccount) {

        // The row leaves the list only when the database reports the delete succeeded. Otherwise
        // the list and the view stay as they are.
        boolean result = database.deleteCashBank(bankAccount.getCash_bank_id());

        if(result ==  true){
            try {
                // remove matches through CashBankModel.equals and leaves the list unchanged if
                // nothing matches. lastBankId is not touched, so the next batch still continues
                // from the earlier cursor.
                bankAccounts.remove(bankAccount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }

    public static void reloadAccounts(ViewBankAccount viewBankAccount) {
        viewBankAccount.loadBankAccounts();
    }

    private void loadBankAccounts() {
        List<CashBankModel> loadBankAccounts = new ArrayList<>();
        // With rows already shown, the next batch starts from lastBankId. An empty list always
        // starts from 0, whatever lastBankId holds.
        if (bankAccounts.size() > 0) {
            loadBankAccounts = database.listBankAccounts(lastBankId);
        } else {
            loadBankAccounts = database.listBankAccounts(0);
        }
        if (loadBankAccounts.size() > 0) {
            try {
                // The id of the final row in the batch becomes the cursor for the next request.
                lastBankId = loadBankAccounts.get(loadBankAccounts.size() - 1).getCash_bank_id();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The placeholder row with id -100 is stripped before new rows are appended, so it never
        // ends up in the middle of the list.
        Iterator<CashBankModel> iterator = bankAccounts.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getCash_bank_id() == -100) { // Need to remove more button when next data appears
                iterator.remove();
            }
        }
        // With 40 accounts, the first load gives 20 rows plus a placeholder (21 items). A header
        // tap removes the placeholder and adds 20 more plus a new one. A third tap gets 0 rows, so
        // the placeholder is removed and not re-added, leaving 40.
        bankAccounts.addAll(loadBankAccounts);
        if (loadBankAccounts.size() == 20) { // means there may have more data, so a show more clickable button will appear at the end of list
            CashBankModel urSvc = new CashBankModel();
            urSvc.setCash_bank_id(-100);
            bankAccounts.add(urSvc);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_bank_account);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            EdgeToEdge.enable(this);

            View rootView = findViewById(R.id.root_main);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, ViewBankAccount::applyWindowInsets);
        }

        // The helper must exist before onResume runs, because onResume reads from it straight
        // after onCreate.
        database = new BillingDatabaseHelper(this);

        setupActionBar();

        bankAccounts = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        addButton = (Button)findViewById(R.id.addButton);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        adapter = new CashBankAdapter(this, bankAccounts, itemListener);
        recyclerView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewBankAccount.this, AddBankActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Zeroing the cursor and clearing the list send loadBankAccounts down the from-0 branch,
        // so accounts added or edited on other screens appear on return.
        lastBankId = 0;
        bankAccounts.clear();
        loadBankAccounts();
    }
}
