/*
 * Shows stored sale returns in a paged RecyclerView and routes row actions to editing, deleting,
 * duplicating or printing a return. onResume resets the cursor and the list, then calls loadMore.
 * loadMore asks the database for the rows after lastSaleId, appends them, and adds a sentinel row
 * with id -100 when a full page of 20 came back; tapping that row's add_new_product_btn calls
 * loadMore again. salesItems is the list the adapter was built with, so each change to it is
 * followed by notifyDataSetChanged. Printing goes through AllPrintUtility, and below Android Q it
 * first requests a storage permission.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;
import androidx.appcompat.widget.PopupMenu;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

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
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesItemActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesItemAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import android.view.Menu;


import androidx.core.view.WindowCompat;

public class ViewSaleReturnList extends AppCompatActivity {

    /**
     * Sale id of the last real row loaded, passed to listSaleReturns as the paging cursor.
     * onResume resets it to 0 so paging starts over.
     */
    int lastSaleId = 0;
    RecyclerView recyclerView;
    Button addButton;
    LinearLayoutManager layoutManager;
    /**
     * The same list object the adapter was given. It is cleared and refilled in place and never
     * replaced, so the adapter keeps seeing the current rows.
     */
    List<SalesItem> salesItems;
    SalesItemAdapter adapter;
    Toolbar toolbar;
    ActionBar actionBar;
    private BillingDatabaseHelper database;
    AllPrintUtility printUtility;

    /**
     * Chooses the action by the id of the tapped view inside the row. Ids not matched here are
     * ignored.
     */
    SalesItemActionListener itemClickListener = new SalesItemActionListener() {
        @Override
        public void onSalesItemAction(int pos, SalesItem saleItem, View view) {
            int id = view.getId();

            // Tapping this button calls loadMore to fetch the next page after lastSaleId.
            if (id == R.id.add_new_product_btn) {
                loadMore();

            } else if (id == R.id.lo) {
                // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an AddSaleReturnActivity already in
                // the task, closing anything above it, instead of stacking a new copy.
                Intent intent = new Intent(ViewSaleReturnList.this, AddSaleReturnActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("SALE_RETURN_EDIT_ID", saleItem.getSale_id());
                startActivity(intent);
            } else if (id == R.id.delete_layout) {

                removeSaleReturn(saleItem);
            } else if (id == R.id.img_pdf) {
                // img_pdf prints with isDuplicate false and share_layout with true. Both go
                // through the same permission path.
                printWithPermission(saleItem.getSale_id(), false);

            } else if (id == R.id.share_layout) {
                printWithPermission(saleItem.getSale_id(), true);

            } else if (id == R.id.memo_button_text) {
                showPopupMenu(view, saleItem);

            }
        }
    };

    /**
     * Delegates to the private padding helper and returns the insets unconsumed, so they keep
     * propagating to child views.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return applySystemBarPadding(view, windowInsets);
    }

    // pads the view by the system bar insets
    private static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        // This overwrites any padding the view already had with the four inset sizes.
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sale_list);

        // Edge-to-edge drawing and the insets listener are set up only from API 35. Older versions
        // keep the default window fitting.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View view = findViewById(R.id.more_top_lay);
            WindowInsetsListener listener = new WindowInsetsListener(19);
            ViewCompat.setOnApplyWindowInsetsListener(view, listener);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // Wraps the title in a font tag so it renders in white.
        Spanned text = android.text.Html.fromHtml("<font color=\"" + "#ffffff" + "\">" + "Sale Return" + "</font>");
        actionBar.setTitle(text);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        database = new BillingDatabaseHelper(this);

        salesItems = new ArrayList<>();
        printUtility = new AllPrintUtility(this, database, new PrintStatusCallback(this));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerSales);
        addButton = (Button) findViewById(R.id.addSalesButton);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(false);

        adapter = new SalesItemAdapter(this, salesItems, "SALERETURN", itemClickListener);
        recyclerView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //starting the activity
                Intent intent = new Intent(ViewSaleReturnList.this, AddSaleReturnActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen. The call still falls through to super.
        if (item.getItemId() == android.R.id.home)
            finish();//finishing activity

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list makes loadMore request the first page with cursor 0. This also picks up
        // any edits made in AddSaleReturnActivity.
        lastSaleId = 0;
        salesItems.clear();
        loadMore();
    }

    /**
     * The row is removed from the list only when the database reports the delete succeeded.
     * Otherwise the list and the screen stay unchanged.
     */
    private void removeSaleReturn(SalesItem item) {
        //deleting sale return
        if (database.deleteSaleReturn(item.getSale_id())) {
            try {
                salesItems.remove(item);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }


    private void loadMore() {
        List<SalesItem> salesList = new ArrayList<>();
        // An empty list means a first load, so the cursor is forced to 0 whatever lastSaleId
        // holds.
        if (salesItems.size() > 0) {
            salesList = database.listSaleReturns(lastSaleId);
        } else {
            salesList = database.listSaleReturns(0);
        }

        if (salesList.size() > 0) {
            //updating last id of sale reached
            try {
                // The last row of the page becomes the next cursor. For example, a page ending
                // with id 57 makes the next call listSaleReturns(57).
                lastSaleId = salesList.get(salesList.size() - 1).getSale_id();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            //setting visibility of Empty Text View
            findViewById(R.id.emptyText).setVisibility(View.GONE);

        }// if no further sales were loaded
        else {
            // The empty text is shown only when nothing at all is loaded. An empty later page
            // leaves the existing rows visible.
            if (salesItems.size() <= 0) {
                findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
            }
        }

        //removing loadMore model
        Iterator<SalesItem> iterator = salesItems.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getSale_id() == -100) {
                iterator.remove();
            }
        }

        //updating data
        salesItems.addAll(salesList);

        //adding the loading row only when a full page of 20 records was returned
        if (salesList.size() == 20) {
            SalesItem item = new SalesItem();
            item.setSale_id(-100);
            salesItems.add(item);
        }

        //notifying changes
        adapter.notifyDataSetChanged();

    }


    /**
     * From Android Q the return prints at once. Below Q, WRITE_EXTERNAL_STORAGE is requested
     * first, and printing runs only if it is granted; a denial shows nothing. isDuplicate is
     * passed through unchanged in both paths.
     */
    private void printWithPermission(int id, boolean isDuplicate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            printUtility.PrintCreditNote(id, isDuplicate);
        } else {
            Dexter.withContext(this)
                    .withPermissions(
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all the permissions are granted
                            if (report.areAllPermissionsGranted()) {
                                printUtility.PrintCreditNote(id, isDuplicate);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                       PermissionToken token) {
                            // Continues the request so the system permission dialog appears
                            // without a custom rationale.
                            token.continuePermissionRequest();
                        }
                    })
                    .check();
        }
    }


    /**
     * Anchors a popup with the sale-return actions to the tapped view. Only the duplicate item is
     * handled.
     */
    private void showPopupMenu(View view, SalesItem saleItem) {
        // inflate menu
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_actions_sale_return, popup.getMenu());

        // Set a listener that will handle menu item clicks
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.duplicate) {
                    Intent intent = new Intent(ViewSaleReturnList.this, AddSaleReturnActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The id goes under a different extra key than the edit path's
                    // SALE_RETURN_EDIT_ID.
                    intent.putExtra("SALE_RETURN_DUPLICATE_ID", saleItem.getSale_id());
                    startActivity(intent);
                    return true;
                }

                // Returning false reports every other menu item as unhandled by this listener.
                return false;
            }
        });

        // Show the menu
        popup.show();
    }
}
