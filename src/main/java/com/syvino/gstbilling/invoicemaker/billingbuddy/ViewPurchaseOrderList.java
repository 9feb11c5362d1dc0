/*
 * Lists purchase orders in batches of 20 under a header that shows their total amount and count,
 * and sends each row action to editing, deletion, conversion to a purchase, duplication or
 * printing. onResume resets the cursor and the rows, reloads the totals and fetches the first
 * batch; a tap on add_button appends the batch after lastSaleId. Totals travel through the static
 * DemoData fields: resetTotals zeroes them, asks the database helper to load them, then reads them
 * back. SalesListAdapter is given the mode string "PO" and the listener field, which picks an
 * action from the tapped view's id.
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
import android.widget.Toast;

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
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SaleItemListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesListAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.view.Menu;


import androidx.core.view.WindowCompat;

public class ViewPurchaseOrderList extends AppCompatActivity {

    /**
     * Rows for the adapter. onResume, loadOrders and deleteOrder change this list in place before
     * each notifyDataSetChanged.
     */
    List<SalesItem> orders;
    RecyclerView recyclerView;
    Button addButton;

    TextView totalText, countText;
    private BillingDatabaseHelper dbHelper;
    LinearLayoutManager layoutManager;
    SalesListAdapter adapter;
    AllPrintUtility printUtility;
    /**
     * Sale id of the last order in the most recent non-empty batch, used as the cursor for the
     * next page.
     */
    int lastSaleId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sales_list);
        // Edge-to-edge applies only from API 35; below that the window fits the system bars as
        // usual.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), ViewPurchaseOrderList::applyInsets);
        }
        updateActionBarTitle();
        dbHelper = new BillingDatabaseHelper(this);
        printUtility = new AllPrintUtility(ViewPurchaseOrderList.this, dbHelper, new PrintStatusCallback(ViewPurchaseOrderList.this));
        orders = new ArrayList<>();
        totalText = (TextView) findViewById(R.id.total_amount);
        countText = (TextView) findViewById(R.id.total_count);
        recyclerView = (RecyclerView) findViewById(R.id.sales_list);
        addButton = (Button) findViewById(R.id.btn_add);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // "PO" is passed as the adapter's mode string. The listener field is initialized during
        // construction, so it is set before onCreate runs.
        adapter = new SalesListAdapter(ViewPurchaseOrderList.this, orders, "PO", listener);
        recyclerView.setAdapter(adapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add opens the order editor with no id extra.
                Intent intent = new Intent(ViewPurchaseOrderList.this, AddPurchaseOrderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Pads the root view by the system bar insets under edge-to-edge and returns the insets
     * unchanged so child views still receive them.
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
        actionBar.setTitle("Purchase Order");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow enabled in updateActionBarTitle; super still handles the event.
        if (item.getItemId() == android.R.id.home) {
            finish(); // Go back when back arrow is clicked
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground rebuilds everything: cursor 0, empty rows, fresh totals,
        // then the first batch. This relies on onCreate having already created dbHelper and found
        // the header views.
        lastSaleId = 0;
        orders.clear();
        resetTotals();
        loadOrders();

    }

    private void resetTotals() {
        // Both shared fields are zeroed first. If loadPurchaseOrderTotals leaves them untouched,
        // the header then shows a formatted 0.0 amount and a count of "0" rather than values left
        // over from another screen.
        totalText.setText("loading...");
        countText.setText("loading...");
        DemoData.lastAmount = 0.0;
        DemoData.defaultValue = "0";
        dbHelper.loadPurchaseOrderTotals();
        // The amount goes through the shared currency formatter, while the count is shown as
        // whatever string the helper left in defaultValue.
        totalText.setText(FormatUtils.currencyFormat.format(DemoData.lastAmount));
        countText.setText(DemoData.defaultValue);
    }

    /**
     * Continues after lastSaleId when rows exist, otherwise starts at 0. A non-empty batch shows
     * the header and hides the empty view. An empty batch swaps them only when no orders are
     * listed at all.
     */
    private void loadOrders() {
        List<SalesItem> newItems = new ArrayList<>();
        if (orders.size() > 0) {
            newItems = dbHelper.listPurchaseOrders(lastSaleId);
        } else {
            newItems = dbHelper.listPurchaseOrders(0);
        }

        if (newItems.size() > 0) {
            try {
                lastSaleId = newItems.get(newItems.size() - 1).getSale_id();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            findViewById(R.id.empty_list).setVisibility(View.GONE);
            findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
        } else {
            if (orders.size() <= 0) {
                findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
                findViewById(R.id.head_layout).setVisibility(View.GONE);
            }
        }

        // a full page of 20 gets a placeholder row with id -100
        for (Iterator<SalesItem> iterator = orders.iterator(); iterator.hasNext(); ) {
            // Remove the old placeholder before appending so it never sits between real orders.
            if (iterator.next().getSale_id() == -100) {
                iterator.remove();
            }
        }
        orders.addAll(newItems);
        // Example: 20 orders arrive, so 21 rows show with the placeholder last. A following batch
        // of 7 removes the placeholder and leaves 27 rows with no placeholder.
        if (newItems.size() == 20) {
            SalesItem item = new SalesItem();
            item.setSale_id(-100);
            orders.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    SaleItemListener listener = new SaleItemListener() {
        @Override
        public void onSaleItemAction(int p, SalesItem item, View view) {
            int id = view.getId();
            // add_button appends the next batch; it does not reset to the first page.
            if (id == R.id.add_button) {
                refreshList(ViewPurchaseOrderList.this);
            } else if (id == R.id.edit_button) {
                Intent intent = new Intent(ViewPurchaseOrderList.this, AddPurchaseOrderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes the order's sale id under PO_EDIT_ID.
                intent.putExtra("PO_EDIT_ID", item.getSale_id());
                startActivity(intent);
            } else if (id == R.id.delete_button) {
                removeOrder(ViewPurchaseOrderList.this, item);
            } else if (id == R.id.view_button) {
                // view_button opens the purchase form with FROM_PURCHASE_ORDER and the order id.
                // These are the same extras the convertToSale menu item sends once its invoiced
                // check passes.
                Intent intent = new Intent(ViewPurchaseOrderList.this, AddPurchaseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FROM_PURCHASE_ORDER", true);
                intent.putExtra("PURCHASE_ORDER_ID", item.getSale_id());
                startActivity(intent);
            } else if (id == R.id.print_button) {
                // print_button passes download false and share_button passes true.
                printPurchaseOrder(ViewPurchaseOrderList.this, item.getSale_id(), false);
            } else if (id == R.id.share_button) {
                printPurchaseOrder(ViewPurchaseOrderList.this, item.getSale_id(), true);
            } else if (id == R.id.row_layout) {
                showOrderMenu(ViewPurchaseOrderList.this, view, item);
            }
        }
    };

    public static void refreshList(ViewPurchaseOrderList mActivity) {
        mActivity.loadOrders();
    }

    public static void removeOrder(ViewPurchaseOrderList mActivity, SalesItem order) {
        mActivity.deleteOrder(order);
    }

    /**
     * The row is removed only after the database reports a successful delete; on failure the list
     * stays as it was. The header totals and lastSaleId are left as they are until the next
     * onResume.
     */
    private void deleteOrder(SalesItem order) {
        boolean deleted = dbHelper.deletePurchaseOrder(order.getSale_id());
        if (deleted) {
            try {
                orders.remove(order);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }

    public static void printPurchaseOrder(ViewPurchaseOrderList mActivity, int id, boolean download) {
        mActivity.printOrder(id, download);
    }

    public static void showOrderMenu(ViewPurchaseOrderList mActivity, View v, SalesItem item) {
        mActivity.showItemMenu(v, item);
    }

    private void printOrder(int id, boolean download) {
        // From Android 10 the print utility is called directly. Earlier versions first request
        // WRITE_EXTERNAL_STORAGE and print only if it is granted, doing nothing on refusal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            printUtility.PrintPurchaseOrder(id, download);
        } else {
            Dexter.withContext(ViewPurchaseOrderList.this)
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                printUtility.PrintPurchaseOrder(id, download);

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
     * The popup uses the sales_po_options menu. convertToSale and convertToEstimate are handled
     * and return true; any other item returns false.
     */
    private void showItemMenu(View v, SalesItem item) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.getMenuInflater().inflate(R.menu.sales_po_options, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item2) {
                if (item2.getItemId() == R.id.convertToSale) {
                    // An order the helper reports as already invoiced is not opened for conversion
                    // again, and a toast is shown instead.
                    boolean POInvoiced = getDbHelper(ViewPurchaseOrderList.this).isPurchaseOrderInvoiced(item.getSale_id());
                    if (!POInvoiced) {
                        Intent intent = new Intent(ViewPurchaseOrderList.this, AddPurchaseActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("FROM_PURCHASE_ORDER", true);
                        intent.putExtra("PURCHASE_ORDER_ID", item.getSale_id());
                        startActivity(intent);
                    } else {
                        Toast.makeText(ViewPurchaseOrderList.this,
                                "Purchase Order Already Converted into Purchase.",
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (item2.getItemId() == R.id.convertToEstimate) {
                    Intent intent = new Intent(ViewPurchaseOrderList.this, AddPurchaseOrderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // convertToEstimate opens the order editor with this order's id under
                    // PURCHASE_ORDER_DUPLICATE_ID.
                    intent.putExtra("PURCHASE_ORDER_DUPLICATE_ID", item.getSale_id());
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Static accessor the popup listener uses to reach the activity's helper; it returns null
     * until onCreate has run.
     */
    public static BillingDatabaseHelper getDbHelper(ViewPurchaseOrderList mActivity) {
        return mActivity.dbHelper;
    }

}
