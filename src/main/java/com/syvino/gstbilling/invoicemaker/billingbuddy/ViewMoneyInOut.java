/*
 * Shows a paged list of payment-in or payment-out records, chosen by the boolean MONEYOUT extra,
 * and sends row actions to the editor screen, the print utility or a popup menu. onResume clears
 * the list and reloads from the start. loadMoreItems fetches the batch after lastMoneyInOutId and
 * appends it, and adds an id -100 placeholder row whenever a batch of exactly 20 arrives. Adapter
 * clicks reach the listener field, which picks an action from the tapped view's id and calls
 * static helpers that forward to this activity's private methods.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;
import androidx.appcompat.widget.PopupMenu;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.MoneyInOutAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.MoneyInOutActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.view.Menu;


import androidx.core.view.WindowCompat;

public class ViewMoneyInOut extends AppCompatActivity {

    /**
     * Rows for the adapter. onResume and loadMoreItems change this same list object in place
     * rather than replacing it, then call notifyDataSetChanged.
     */
    List<MoneyInOut> moneyInOuts;
    RecyclerView recyclerView;
    MoneyInOutAdapter adapter;
    LinearLayoutManager layoutManager;

    private BillingDatabaseHelper dbHelper;
    Button addButton;
    TextView emptyText;
    /**
     * Id of the last record in the most recent non-empty batch. It is passed to listMoneyInOut as
     * the cursor for the next page and is reset to 0 in onResume.
     */
    int lastMoneyInOutId = 0;
    /**
     * Read once from the launching intent in onCreate, and false (payment-in) when the extra is
     * absent. It selects the query, the title, the button text and the empty message, and it is
     * passed on to the editor when adding.
     */
    Boolean moneyOutMode = false;
    AllPrintUtility printUtility;
    private File pdfFile;
    private final int requestCode = 111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_moneyinout_list);
        // Edge-to-edge drawing and inset padding apply only from API 35; lower levels keep the
        // default window fitting.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), ViewMoneyInOut::applyInsets);
        }
        dbHelper = new BillingDatabaseHelper(this);
        moneyInOuts = new ArrayList<>();
        printUtility = new AllPrintUtility(ViewMoneyInOut.this, dbHelper, new PrintStatusCallback(ViewMoneyInOut.this));
        Intent intent = getIntent();
        // This must run before updateActionBarTitle, which reads moneyOutMode to pick the title.
        if (intent.hasExtra("MONEYOUT")) {
            moneyOutMode = intent.getBooleanExtra("MONEYOUT", false);
        }
        updateActionBarTitle();
        recyclerView = (RecyclerView) findViewById(R.id.sales_list);
        addButton = (Button) findViewById(R.id.btn_add);
        emptyText = (TextView) findViewById(R.id.empty_text);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // The listener field is an instance initializer, so it is already set before onCreate
        // passes it to the adapter here.
        adapter = new MoneyInOutAdapter(ViewMoneyInOut.this, moneyInOuts, listener);

        recyclerView.setAdapter(adapter);
        if (moneyOutMode) {
            addButton.setText("Add Payment-Out");
            emptyText.setText("No payment-out is created yet. \n\n Record payment paid to parties.");
        } else {
            addButton.setText("Add Payment-In");
            emptyText.setText("No payment-in is created yet. \n\n Record payment received from parties.");
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP finishes any activities above an existing MonyInOutActivity in this
                // task instead of piling another editor on top of them.
                Intent intent = new Intent(ViewMoneyInOut.this, MonyInOutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The editor gets MONEYOUT only in payment-out mode; in payment-in mode no extra
                // is added at all.
                if(moneyOutMode) {
                    intent.putExtra("MONEYOUT", true);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Pads the root view by the system bar insets so content stays clear of the status and
     * navigation bars once edge-to-edge is on. Returning the insets unchanged leaves them
     * available to child views.
     */
    public static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        // 7 selects the system bar insets
        Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(statusBarInsets.left, statusBarInsets.top, statusBarInsets.right, statusBarInsets.bottom);
        return insets;
    }

    private void updateActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        if(moneyOutMode) {
            actionBar.setTitle("Add Payment-Out");
        } else {
        actionBar.setTitle("Add Payment-In");
        }
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow enabled in updateActionBarTitle; the event still goes on to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish(); // Go back when back arrow is clicked
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reset the cursor and the rows so the list is rebuilt from the first batch each time the
        // screen returns to the foreground.
        lastMoneyInOutId = 0;
        moneyInOuts.clear();
        loadMoreItems();
    }

    /**
     * Fetches one batch and appends it: it continues after lastMoneyInOutId when rows exist,
     * otherwise it starts from 0. Example: the first call gets 20 records, so the list holds 21
     * rows with the placeholder last, and the cursor is the last record's id. The next call drops
     * the placeholder and appends, say, 5 records with no new placeholder, leaving 25 rows.
     */
    private void loadMoreItems() {
        List<MoneyInOut> newItems = new ArrayList<>();
        if (moneyInOuts.size() > 0) {
            newItems = dbHelper.listMoneyInOut(lastMoneyInOutId, moneyOutMode);
        } else {
            newItems = dbHelper.listMoneyInOut(0, moneyOutMode);
        }

        if (newItems.size() > 0) {
            try {
                lastMoneyInOutId = newItems.get(newItems.size() - 1).getId();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The empty view hides as soon as any batch has rows. It shows only when a batch is
            // empty and nothing is listed, so an empty later page keeps the existing rows on
            // screen.
            findViewById(R.id.empty_list).setVisibility(View.GONE);
        } else {
            if (moneyInOuts.size() <= 0) {
                findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
            }
        }

        // a full page of 20 gets a placeholder row with id -100
        for (Iterator<MoneyInOut> iterator = moneyInOuts.iterator(); iterator.hasNext(); ) {
            // Remove the earlier placeholder before appending, so at most one stays in the list,
            // always at the end.
            if (iterator.next().getId() == -100) {
                iterator.remove();
            }
        }
        moneyInOuts.addAll(newItems);
        // Only a batch of exactly 20 adds the placeholder. A smaller batch adds none, so no
        // further paging row is offered.
        if (newItems.size() == 20) {
            MoneyInOut item = new MoneyInOut();
            item.setId(-100);
            moneyInOuts.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The tapped view's id selects the action, and item is the record of the row that was tapped.
     */
    MoneyInOutActionListener listener = new MoneyInOutActionListener() {
        @Override
        public void onItemClick(int p, MoneyInOut item, View view) {
            int id = view.getId();
            // textTotalCashBank appends the next batch through loadMoreItems; it does not reset to
            // the first page.
            if (id == R.id.textTotalCashBank) {
                refreshList(ViewMoneyInOut.this);
            } else if (id == R.id.rowContainer) {
                Intent intent = new Intent(ViewMoneyInOut.this, MonyInOutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("MONEY_INOUT_ID", item.getId());
                if (item.getType().equals("OUT")) {
                    intent.putExtra("MONEYOUT", true);
                }
                startActivity(intent);
            } else if (id == R.id.imageEdit) {
                // imageEdit prints with download false and imageShare with download true. In both
                // cases moneyOut comes from the record's own type, not from the screen mode.
                printMoneyInOut(ViewMoneyInOut.this, item.getId(), item.getType().equals("OUT"), false);
            } else if (id == R.id.imageShare) {
                printMoneyInOut(ViewMoneyInOut.this, item.getId(), item.getType().equals("OUT"), true);
            } else if (id == R.id.imageAction) {
                showItemMenu(ViewMoneyInOut.this, view, item);
            }

        }
    };

    /**
     * Static forwarder to loadMoreItems on the given activity. It appends after the current cursor
     * rather than reloading.
     */
    public static void refreshList(ViewMoneyInOut mActivity) {
        mActivity.loadMoreItems();
    }

    /**
     * Forwards to startPrint with the record id and the flags chosen by the listener.
     */
    public static void printMoneyInOut(ViewMoneyInOut mActivity, int id, boolean moneyOut, boolean download) {
        mActivity.startPrint(id, moneyOut, download);
    }

    public static void showItemMenu(ViewMoneyInOut mActivity, View v, MoneyInOut item) {
        mActivity.showMoneyInOutMenu(v, item);
    }

    /**
     * From Android 10 (Q) printing starts directly. Below that it waits for WRITE_EXTERNAL_STORAGE
     * and does nothing if the permission is refused. download is false from imageEdit and true from
     * imageShare.
     */
    private void startPrint(int id, boolean moneyOut, boolean download) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            printUtility.PrintMoneyInOut(id, moneyOut, download, "MONEYINOUT");
        } else {
            Dexter.withContext(ViewMoneyInOut.this)
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                printUtility.PrintMoneyInOut(id, moneyOut, download, "MONEYINOUT");

                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Goes straight on to the system permission dialog without showing any
                            // rationale UI.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    /**
     * The popup is anchored on the tapped view and uses the moneyinout_options menu.
     */
    private void showMoneyInOutMenu(View v, MoneyInOut item) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.getMenuInflater().inflate(R.menu.moneyinout_options, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item2) {
                // convertToExpense opens the editor with the id under MONEY_INOUT_DUPLICATE_ID
                // rather than MONEY_INOUT_ID, and adds MONEYOUT for "OUT" records as row taps do.
                // Returning true marks the click as consumed, while false leaves any other menu
                // item unhandled.
                if (item2.getItemId() == R.id.convertToExpense) {
                        Intent intent = new Intent(ViewMoneyInOut.this, MonyInOutActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("MONEY_INOUT_DUPLICATE_ID", item.getId());
                        if (item.getType().equals("OUT")) {
                            intent.putExtra("MONEYOUT", true);
                        }
                        startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }
}
