/*
 * Lists the purchase bills from BillingDatabaseHelper in a paged RecyclerView, with totals shown
 * above it, and routes row taps to edit, duplicate, return or delete actions. Each onResume clears
 * the list and the page cursor lastSaleId, refreshes the totals and loads the first page.
 * loadPurchases then appends later pages of up to 20 rows, using lastSaleId as the cursor and a
 * placeholder row after each full page. The items list is shared with SalesItemAdapter, so every
 * change to it is followed by notifyDataSetChanged.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.appcompat.widget.PopupMenu;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.graphics.Insets;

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

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesItemAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesItemActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;



import androidx.core.view.WindowCompat;

public class PurchaseListActivity extends AppCompatActivity {

    private BillingDatabaseHelper database;
    TextView amountText, countText;
    Button addButton;
    RecyclerView recyclerView;
    SalesItemAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Handed to the adapter by reference; it holds the loaded purchases plus at most one
     * placeholder row, always at the end.
     */
    List<SalesItem> items;
    /**
     * Sale id of the last row of the latest page, passed to getPurchaseList to fetch the next
     * page; 0 is passed when the list is empty.
     */
    int lastSaleId = 0;

    /**
     * Delegates to applySystemBarPadding and returns the same insets object that was passed in.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        return applySystemBarPadding(view, insets);
    }

    // Pads the view by the system bar insets.
    private static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int left = systemBars.left;
        int right = systemBars.right;
        int bottom = systemBars.bottom;
        view.setPadding(left, systemBars.top, right, bottom);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_list);
        // Edge-to-edge drawing and the insets listener on rootView are set up only from API level
        // 35 (VANILLA_ICE_CREAM) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.rootView);
            InsetsDispatcher dispatcher = new InsetsDispatcher(24);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, dispatcher);
        }
        database = new BillingDatabaseHelper(this);
        setupActionBar();
        items = new ArrayList<>();
        amountText = (TextView) findViewById(R.id.amountText);
        countText = (TextView) findViewById(R.id.countText);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        addButton = (Button) findViewById(R.id.addButton);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // The adapter gets the string PURCHASE along with itemListener, which receives clicks on
        // row views.
        adapter = new SalesItemAdapter(this, items, "PURCHASE", itemListener);
        recyclerView.setAdapter(adapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(PurchaseListActivity.this, AddPurchaseActivity.class);
                // With CLEAR_TOP, if an AddPurchaseActivity is already in the task, the activities
                // above it are finished, so the add screen ends up on top.
                addIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(addIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen; every item still reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the cursor and clearing the list first makes every return to this screen, such
        // as after adding or editing a bill, start again from the first page instead of appending
        // duplicates.
        lastSaleId = 0;
        items.clear();
        resetTotals();
        loadPurchases();
    }

    private void resetTotals() {
        amountText.setText("loading...");
        countText.setText("loading...");
        // The shared DemoData fields are zeroed before loadPurchaseTotals, so values from an
        // earlier use are not shown if that call does not set them; they are then read back into
        // the two labels.
        DemoData.lastAmount = 0.0;
        DemoData.defaultValue = "0";
        database.loadPurchaseTotals();
        amountText.setText(FormatUtils.currencyFormat.format(DemoData.lastAmount));
        countText.setText(DemoData.defaultValue);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Purchase Bill");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private void loadPurchases() {
        List<SalesItem> saleItems = new ArrayList<>();
        // A non-empty list means a load-more request, so fetching continues after lastSaleId.
        if (items.size() > 0) {
            saleItems = database.getPurchaseList(lastSaleId);
        } else {
            saleItems = database.getPurchaseList(0);
        }

        if (saleItems.size() > 0) {
            try {
                // For example, a page whose last row has sale id 57 makes the next request
                // getPurchaseList(57).
                lastSaleId = saleItems.get(saleItems.size() - 1).getSale_id();
            } catch (Exception e) {
                e.printStackTrace();
            }
            findViewById(R.id.emptyView).setVisibility(View.GONE);
            findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
        } else {
            // The empty view appears only when nothing was fetched and nothing is already listed,
            // so an empty later page leaves the existing rows visible.
            if (items.size() <= 0) {
                findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                findViewById(R.id.linearLayout).setVisibility(View.GONE);
            }
        }

        // A sale id of -100 marks the placeholder row appended after a full page.
        Iterator<SalesItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getSale_id() == -100) {
                iterator.remove();
            }
        }

        items.addAll(saleItems);
        // A placeholder is added only when exactly 20 rows came back; a page of 19 or fewer adds
        // none.
        if (saleItems.size() == 20) {
            SalesItem item = new SalesItem();
            item.setSale_id(-100);
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private void removeItem(SalesItem item) {
        // The row is removed and the totals recomputed only when deletePurchase reports success;
        // lastSaleId is left unchanged.
        if (database.deletePurchase(item.getSale_id())) {
            try {
                items.remove(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            resetTotals();
        }
    }

    private void showPopupMenu(View v, SalesItem item) {
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.getMenuInflater().inflate(R.menu.purchase_list_action_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.duplicateItem) {
                    Intent intent = new Intent(PurchaseListActivity.this, AddPurchaseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("PURCHASE_DUPLICATE_ID", item.getSale_id());
                    startActivity(intent);
                    return true;
                } else if (itemId == R.id.purchaseReturn) {
                    Intent intent = new Intent(PurchaseListActivity.this, PurchaseReturnActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("FROM_PURCHASE", true);
                    intent.putExtra("PURCHASE_ID", item.getSale_id());
                    startActivity(intent);
                    return true;
                } else {
                    // Ids other than the two actions return false, so the click is not treated as
                    // handled.
                    return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Picks the action by the id of the clicked view: memo button opens the popup, the row body
     * opens the editor, the delete area deletes, and add_new_product_btn loads the next page.
     * Other ids are ignored.
     */
    SalesItemActionListener itemListener = new SalesItemActionListener() {
        @Override
        public void onSalesItemAction(int position, SalesItem item, View view) {
            int viewId = view.getId();
            if (viewId == R.id.memo_button_text) {
                showPopupMenu(view, item);
            } else if (viewId == R.id.lo) {
                Intent editIntent = new Intent(PurchaseListActivity.this, AddPurchaseActivity.class);
                editIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                editIntent.putExtra("PURCHASE_EDIT_ID", item.getSale_id());
                startActivity(editIntent);
            } else if (viewId == R.id.delete_layout) {
                removeItem(item);
            } else if (viewId == R.id.add_new_product_btn) {
                loadPurchases();
            }
        }
    };
}
