/*
 * Lists sale orders from BillingDatabaseHelper in batches and turns row taps into edit, view,
 * share, print, delete or popup-menu actions. onCreate installs the layout's toolbar as the action
 * bar, then builds the database helper, a print utility and a SalesListAdapter over the items
 * list. onResume clears items, resets lastSaleId and calls loadSaleOrders, so the list is rebuilt
 * each time the screen returns to the foreground. Paging works through a trailing placeholder row
 * with sale id -100, which is replaced on each load. The popup's convert action asks the database
 * whether the order is already invoiced before opening AddSaleActivity.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;
import androidx.appcompat.widget.PopupMenu;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesListAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SaleItemListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.view.Menu;


import androidx.core.view.WindowCompat;

public class ViewSaleOrderList extends AppCompatActivity {
    RecyclerView recyclerView;
    Button addButton;

    private BillingDatabaseHelper database;
    LinearLayoutManager layoutManager;

    /**
     * Rows shown by the adapter. The list is created once in onCreate and then only changed in
     * place, never reassigned.
     */
    List<SalesItem> items;
    /**
     * Sale id of the last row from the latest fetch, used as the starting point for
     * getRecentSalesOrders on the next load. onResume resets it to 0.
     */
    int lastSaleId = 0;

    AllPrintUtility printUtility;
    Toolbar toolbar;
    ActionBar actionBar;
    SalesListAdapter adapter;
    /**
     * One handler for all row controls, dispatched on the tapped view's id; ids matching no branch
     * do nothing.
     */
    SaleItemListener itemListener = new SaleItemListener() {
        @Override
        public void onSaleItemAction(int position, SalesItem item, View view) {
            int viewId = view.getId();
            // add_button is the "load more" row. Tapping it appends the page that follows
            // lastSaleId.
            if (viewId == R.id.add_button) {
                loadSaleOrders();
            } else if (viewId == R.id.edit_button) {
                // AddSaleOrderActivity receives the order id as SALE_ORDER_EDIT_ID. CLEAR_TOP
                // reuses an existing instance in this task and closes the activities above it.
                Intent intent = new Intent(ViewSaleOrderList.this, AddSaleOrderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("SALE_ORDER_EDIT_ID", item.getSale_id());
                startActivity(intent);
            } else if (viewId == R.id.share_button) {
                // share_button and print_button both call printItem; share is true here and false
                // for print_button.
                printItem(item.getSale_id(), true);
            } else if (viewId == R.id.print_button) {
                printItem(item.getSale_id(), false);
            } else if (viewId == R.id.row_layout) {
                // A tap on the row itself opens the popup menu rather than an editor.
                showItemMenu(view, item);
            } else if (viewId == R.id.delete_button) {
                deleteItem(item);
            } else if (viewId == R.id.view_button) {
                // Opens AddSaleActivity prefilled from this order, like the menu's convert action
                // but without the isSalesOrderInvoiced check.
                Intent intent = new Intent(ViewSaleOrderList.this, AddSaleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FROM_SALEORDER", true);
                intent.putExtra("SALE_ORDER_ID", item.getSale_id());
                startActivity(intent);
            }
        }
    };

    /**
     * Target of the method reference registered as the insets listener in onCreate.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return applyPadding(view, windowInsets);
    }

    /**
     * Appends the next batch of sale orders. When items is empty the query receives 0, otherwise
     * lastSaleId; for example, after a batch ending in sale id 112, the next call is
     * getRecentSalesOrders(112). The no-records view is hidden whenever rows arrive, and shown
     * only when both the fetch and items are empty.
     */
    private void loadSaleOrders() {
        List<SalesItem> purchases = new ArrayList<>();
        if (items.size() > 0) {
            purchases = database.getRecentSalesOrders(lastSaleId);
        } else {
            purchases = database.getRecentSalesOrders(0);
        }
        if (purchases.size() > 0) {
            try {
                // Track the last fetched id for the next call.
                lastSaleId = purchases.get(purchases.size() - 1).getSale_id();
            } catch (Exception e) {
                e.printStackTrace();
            }
            findViewById(R.id.llNoRecords).setVisibility(View.GONE);
        } else {
            if (items.size() <= 0) {
                findViewById(R.id.llNoRecords).setVisibility(View.VISIBLE);
            }
        }

        // drop the "load more" placeholder row (sale id -100)
        for (Iterator<SalesItem> iterator = items.iterator(); iterator.hasNext(); ) {
            SalesItem sampleItem1 = iterator.next();
            if (sampleItem1.getSale_id() == -100) {
                iterator.remove();
            }
        }

        // The append comes after the placeholder is removed, so the marker never sits mid-list.
        items.addAll(purchases);
        // Only a batch of exactly 20 adds a new -100 placeholder at the end; 19 or fewer rows
        // means no further load row. If a later fetch returns no rows, the old placeholder is just
        // removed.
        if (purchases.size() == 20) {
            SalesItem sampleItem = new SalesItem();
            sampleItem.setSale_id(-100);
            items.add(sampleItem);
        }

        // notifyDataSetChanged is needed because rows were both removed and added.
        adapter.notifyDataSetChanged();
    }

    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat windowInsets) {
        // 7: status, navigation and caption bars
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Uses the system bar insets as padding and returns the received insets without consuming
        // them.
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    /**
     * From API 29 the sale order is printed straight away. Below 29, WRITE_EXTERNAL_STORAGE is
     * first requested through Dexter, and printing happens only if it is granted; a refusal is
     * silent.
     */
    private void printItem(int sale_id, boolean share) {
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            printUtility.PrintSaleOrder(sale_id, share);
        } else {
            Dexter.withContext(ViewSaleOrderList.this)
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Goes on to the system prompt without a custom rationale.
                            token.continuePermissionRequest();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                printUtility.PrintSaleOrder(sale_id, share);
                            }
                        }
                    }).check();
        }
    }

    /**
     * Popup built from purchase_duplicate_menu. Convert opens AddSaleActivity unless the order is
     * already invoiced, in which case a toast is shown. The other handled item duplicates the
     * order, and unhandled ids return false.
     */
    private void showItemMenu(View view, SalesItem selected) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.purchase_duplicate_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int actionId = item.getItemId();
                if (actionId == R.id.convert_to_purchase) {
                    // The invoiced check runs each time convert is chosen, reading the database
                    // field through getDatabase.
                    if (!getDatabase(ViewSaleOrderList.this).isSalesOrderInvoiced(selected.getSale_id())) {
                        Intent intent = new Intent(ViewSaleOrderList.this, AddSaleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("FROM_SALEORDER", true);
                        intent.putExtra("SALE_ORDER_ID", selected.getSale_id());
                        startActivity(intent);
                    } else {
                        Toast.makeText(ViewSaleOrderList.this, "Sale Order Already Converted into Sale.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (actionId == 2131363137) {
                    Intent intent = new Intent(ViewSaleOrderList.this, AddSaleOrderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SALE_ORDER_DUPLICATE_ID", selected.getSale_id());
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Static accessor returning the given activity's database field; the popup's anonymous
     * listener uses it.
     */
    private static BillingDatabaseHelper getDatabase(ViewSaleOrderList activity) {
        return activity.database;
    }

    /**
     * Drops the row locally only when deleteSaleOrder reports success; a failed delete leaves
     * items untouched. lastSaleId is kept, so paging still continues after the last fetched row.
     */
    private void deleteItem(SalesItem item) {
        if (database.deleteSaleOrder(item.getSale_id())) {
            try {
                // Removes the first element equal to item; when nothing matches it returns false
                // rather than throwing.
                items.remove(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_expense_item);

        // On API 35 and above the window draws edge to edge, and the root view found by this
        // numeric id is padded by the system bar insets.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(2131362663);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, ViewSaleOrderList::applyWindowInsets);
        }

        toolbar = findViewById(R.id.toolbar);
        // With the toolbar installed as the support action bar, getSupportActionBar returns a bar
        // backed by it.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The title is set from HTML so that it renders in white.
        actionBar.setTitle(Html.fromHtml("<font color=\"#ffffff\">Sale Order</font>"));

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        database = new BillingDatabaseHelper(this);
        items = new ArrayList<>();

        // This must follow the database creation, because the print utility receives the same
        // helper.
        printUtility = new AllPrintUtility(this, database, new PrintStatusCallback(this));
        recyclerView = findViewById(R.id.recyclerView);
        addButton = findViewById(R.id.addButton);
        layoutManager = new LinearLayoutManager(ViewSaleOrderList.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // The adapter receives the items list itself, the SALEORDER type string, and itemListener.
        adapter = new SalesListAdapter(ViewSaleOrderList.this, items, "SALEORDER", itemListener);
        recyclerView.setAdapter(adapter);

        // Opens AddSaleOrderActivity with no edit or duplicate id extra.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ViewSaleOrderList.this, AddSaleOrderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            // Home closes this screen; super is still called for every item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset before the load so loadSaleOrders starts again from 0 and rebuilds the whole list,
        // showing changes made in other screens.
        lastSaleId = 0;
        items.clear();
        loadSaleOrders();
    }
}
