/*
 * Shows saved sale estimates from BillingDatabaseHelper as a paged RecyclerView list. Each row's
 * controls and popup menu open the estimate editor for editing or duplicating, delete the
 * estimate, start a sale from it, or print and share it. estimates is the same list object
 * EstimateListAdapter renders, and each change to it is followed by notifyDataSetChanged.
 * loadItems advances a cursor kept in lastId and adds a sentinel row after a page of 20, whose
 * click loads the next page. onResume empties the list and loads again from the start.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.WindowInsetsCompat;
import androidx.appcompat.widget.PopupMenu;

import androidx.core.view.ViewCompat;

import androidx.core.graphics.Insets;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.EstimateListAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.OnEstimateClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EstimateListModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.util.ArrayList;
import java.util.List;


import androidx.core.view.WindowCompat;

public class ViewEstimateList extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Button addButton;

    /**
     * Shared with the adapter by reference. Through loadItems it holds the loaded estimates in
     * order plus at most one -100 sentinel, always last.
     */
    List<EstimateListModel> estimates;

    /**
     * Cursor holding the id of the last row of the newest page; getEstimatesPage receives it to
     * fetch the following page, or 0 when the list is empty.
     */
    int lastId;

    Toolbar toolbar;
    ActionBar actionBar;
    private BillingDatabaseHelper dbHelper;
    AllPrintUtility printUtility;

    EstimateListAdapter adapter;

    /**
     * Starts the cursor at 0; onResume sets it to 0 again before each reload.
     */
    public ViewEstimateList() {
        lastId = 0;
    }

    /**
     * Routes row clicks by the id of the clicked view. sales_add_text comes from the load-more row
     * and appends the next page.
     */
    OnEstimateClickListener actionListener = new OnEstimateClickListener() {
        // Chooses the action by the id of the clicked view, so one listener covers every control
        // in a row. Print and email both call printEstimate, differing only in shareBitmap.
        @Override
        public void onItemAction(int position, EstimateListModel item, View view) {
            if (view.getId() == R.id.sales_add_text) {
                loadItems();
            } else if (view.getId() == R.id.estimate_edit_btn) {
                Intent intent = new Intent(ViewEstimateList.this, AddSalesEstimatesActivity.class);
                // CLEAR_TOP finishes any activities above an existing AddSalesEstimatesActivity
                // instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("SALE_ESTIMATE_EDIT_ID", item.getSale_estimate_id());
                startActivity(intent);
            } else if (view.getId() == R.id.estimate_pdf_image) {
                // The view with id estimate_pdf_image triggers deletion of this estimate.
                deleteItem(item);
            } else if (view.getId() == R.id.estimate_convert_text) {
                Intent intent = new Intent(ViewEstimateList.this, AddSaleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FROM_ESTIMATE and SALE_ESTIMATE_ID are the same extras the popup menu's convert
                // option passes to AddSaleActivity.
                intent.putExtra("FROM_ESTIMATE", true);
                intent.putExtra("SALE_ESTIMATE_ID", item.getSale_estimate_id());
                startActivity(intent);
            } else if (view.getId() == R.id.estimate_print_image) {
                printEstimate(item.getSale_estimate_id(), false);
            } else if (view.getId() == R.id.estimate_email_image) {
                printEstimate(item.getSale_estimate_id(), true);
            } else if (view.getId() == R.id.estimate_row) {
                showOptionsMenu(view, item);
            }
        }
    };

    /**
     * Removes the row from the list only when deleteSaleEstimate returns true, so the screen keeps
     * rows the database did not delete. The cursor is left alone, so paging continues from the
     * last loaded row.
     */
    private void deleteItem(EstimateListModel item) {
        if (dbHelper.deleteSaleEstimate(item.getSale_estimate_id())) {
            try {
                estimates.remove(item);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Applies the system bar insets as padding and returns them unconsumed so children still get
     * them; it matches the listener installed in onCreate.
     */
    public static WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_estimate_list);
        // Only API 35 and above draw edge-to-edge and get the padding listener; older versions
        // keep the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View mainLayout = findViewById(R.id.mainLayout);
            // pad the root layout by the system bar insets
            ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top,
                        systemBars.right, systemBars.bottom);
                return insets;
            });
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The font tag is rendered by Html.fromHtml to colour the title white.
        actionBar.setTitle(Html.fromHtml("<font color=\"#ffffff\">Estimate/Quotation</font>"));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        // The list, database helper and adapter must be ready before onResume, which runs after
        // onCreate and calls loadItems.
        dbHelper = new BillingDatabaseHelper(this);
        estimates = new ArrayList<>();
        printUtility = new AllPrintUtility(this, dbHelper, new PrintStatusCallback(this));
        recyclerView = findViewById(R.id.recyclerView);
        addButton = findViewById(R.id.btnAdd);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // The adapter is given this exact list, so loadItems and deleteItem must mutate it in
        // place rather than replace it.
        adapter = new EstimateListAdapter(this, estimates, "SALE", actionListener);
        recyclerView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No id extra is sent, unlike the edit and duplicate paths.
                Intent intent = new Intent(ViewEstimateList.this, AddSalesEstimatesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

    }

    /**
     * Loads and appends a page. An empty list asks for cursor 0, a non-empty one for lastId.
     * Example: a first page of 20 ending at id 84 sets lastId to 84 and adds the sentinel.
     * Clicking it removes the sentinel and calls getEstimatesPage(84). A reply of 3 rows is
     * appended with no new sentinel.
     */
    private void loadItems() {
        List<EstimateListModel> lastPage = new ArrayList<>();

        if (estimates.size() > 0) {
            lastPage = dbHelper.getEstimatesPage(lastId);
        } else {
            lastPage = dbHelper.getEstimatesPage(0);
        }
        if (lastPage.size() > 0) {
            try {
                lastId = lastPage.get(lastPage.size() - 1).getSale_estimate_id();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            findViewById(R.id.txtNoRecords).setVisibility(View.GONE);
        } else if (estimates.size() <= 0) {
            findViewById(R.id.txtNoRecords).setVisibility(View.VISIBLE);
        }
        // an id of -100 marks the "load more" row
        for (EstimateListModel entry : estimates) {
            if (entry.getSale_estimate_id() == -100) {
                estimates.remove(entry);
                // Leaving the loop immediately after remove keeps the enhanced for from advancing
                // over the changed list and throwing ConcurrentModificationException.
                break;
            }
        }
        estimates.addAll(lastPage);
        // A page of exactly 20 rows is treated as possibly not the last. With exactly 20 estimates
        // in total, the sentinel still shows, and its click fetches an empty page that only
        // removes it.
        if (lastPage.size() == 20) {
            EstimateListModel obj = new EstimateListModel();
            obj.setSale_estimate_id(-100);
            estimates.add(obj);
        }
        adapter.notifyDataSetChanged();

    }

    private void printEstimate(int saleId, final boolean shareBitmap) {
        // From Android 10 (Q) PrintSaleEstimate is called at once. Earlier versions first ask for
        // WRITE_EXTERNAL_STORAGE through Dexter and print only when it is granted; a denial prints
        // nothing.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            printUtility.PrintSaleEstimate(saleId, shareBitmap);
        } else {
            Dexter.withContext(this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).
                    withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                            // Proceeds to the system prompt without showing any rationale.
                            permissionToken.continuePermissionRequest();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                            if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                printUtility.PrintSaleEstimate(saleId, shareBitmap);
                            }
                        }
                    }).check();
        }
    }

    /**
     * Popup for a row click. Duplicate opens the editor with SALE_ESTIMATE_DUPLICATE_ID. Convert
     * starts AddSaleActivity only if isEstimateConverted returns false, and shows a toast
     * otherwise. Returns true when an item was handled and false for any other item.
     */
    private void showOptionsMenu(View view, EstimateListModel item) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.menu_estimate_list_item, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item1) {
                int itemId = item1.getItemId();
                if (itemId == R.id.action_duplicate_estimate) {
                    Intent intent = new Intent(ViewEstimateList.this, AddSalesEstimatesActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SALE_ESTIMATE_DUPLICATE_ID", item.getSale_estimate_id());
                    startActivity(intent);
                    return true;
                } else if (itemId == R.id.action_convert_sale) {
                    if (!dbHelper.isEstimateConverted(item.getSale_estimate_id())) {
                        Intent intent = new Intent(ViewEstimateList.this, AddSaleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("FROM_ESTIMATE", true);
                        intent.putExtra("SALE_ESTIMATE_ID", item.getSale_estimate_id());
                        startActivity(intent);
                    } else {
                        Toast.makeText(ViewEstimateList.this, "Sale Estimate Already Converted into Sale.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/home finishes the activity, and the event still reaches super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the cursor and list sends loadItems down its first-page path. Any extra pages
        // loaded earlier are therefore dropped each time the screen resumes.
        lastId = 0;
        estimates.clear();
        loadItems();
    }
}
