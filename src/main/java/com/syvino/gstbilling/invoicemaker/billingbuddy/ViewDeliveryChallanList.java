/*
 * Shows saved delivery challans from BillingDatabaseHelper in a RecyclerView, page by page. Each
 * row's buttons and popup menu lead to editing, duplicating, deleting, converting to a sale, or
 * printing and sharing. EstimateListAdapter holds the same list object as challans, so every
 * change to that list is followed by notifyDataSetChanged. Paging keeps a cursor in lastId and
 * appends a sentinel row after a full page of 20; clicking that row calls loadItems again.
 * onResume clears everything and reloads from the start, so the list reflects work done in the
 * editor screens it opens.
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

public class ViewDeliveryChallanList extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Button addButton;

    /**
     * List object shared with the adapter. Through loadItems it holds the real challans in load
     * order plus, at most, one -100 sentinel, always at the end.
     */
    List<EstimateListModel> challans;

    /**
     * Paging cursor: the id of the last row of the most recently loaded page, passed to
     * getDeliveryChallans for the next page. loadItems asks for 0 instead whenever the list is
     * empty.
     */
    int lastId;

    Toolbar toolbar;
    ActionBar actionBar;
    private BillingDatabaseHelper dbHelper;
    AllPrintUtility printUtility;

    EstimateListAdapter adapter;

    /**
     * Starts the cursor at 0; onResume also resets it before every reload.
     */
    public ViewDeliveryChallanList() {
        lastId = 0;
    }

    /**
     * Handles row clicks by the id of the clicked view. The load-more row reports sales_add_text and
     * appends the next page.
     */
    OnEstimateClickListener actionListener = new OnEstimateClickListener() {
        // Dispatches on the clicked view's id rather than the position, so one listener serves
        // every control in a row. The print and email icons differ only in the shareBitmap flag
        // passed to printDeliveryChallan.
        @Override
        public void onItemAction(int position, EstimateListModel item, View view) {
            if (view.getId() == R.id.sales_add_text) {
                loadItems();
            } else if (view.getId() == R.id.estimate_edit_btn) {
                Intent intent = new Intent(ViewDeliveryChallanList.this, AddDeliveryChallan.class);
                // With CLEAR_TOP, if AddDeliveryChallan is already in the back stack, the
                // activities above it are finished instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("DELIVERY_CHALLAN_EDIT_ID", item.getSale_estimate_id());
                startActivity(intent);
            } else if (view.getId() == R.id.estimate_pdf_image) {
                // The view with id estimate_pdf_image deletes the row through deleteItem.
                deleteItem(item);
            } else if (view.getId() == R.id.estimate_convert_text) {
                Intent intent = new Intent(ViewDeliveryChallanList.this, AddSaleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FROM_DELIVERY and CHALLAN_ID are the same extras the popup menu's convert option
                // sends to AddSaleActivity.
                intent.putExtra("FROM_DELIVERY", true);
                intent.putExtra("CHALLAN_ID", item.getSale_estimate_id());
                startActivity(intent);
            } else if (view.getId() == R.id.estimate_print_image) {
                printDeliveryChallan(item.getSale_estimate_id(), false);
            } else if (view.getId() == R.id.estimate_email_image) {
                printDeliveryChallan(item.getSale_estimate_id(), true);
            } else if (view.getId() == R.id.estimate_row) {
                showOptionsMenu(view, item);
            }
        }
    };

    /**
     * Deletes in the database first and touches the in-memory list only when that returns true, so
     * a failed delete leaves the row on screen. remove(Object) drops the first element equal to
     * item. lastId is left as it is, so load-more still continues after the last loaded row.
     */
    private void deleteItem(EstimateListModel item) {
        if (dbHelper.deleteDeliveryChallan(item.getSale_estimate_id())) {
            try {
                challans.remove(item);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Pads the view by the system bar insets and returns the insets unconsumed, so child views
     * still receive them; it does the same work as the listener set in onCreate.
     */
    public static WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_delivery_challan_list);
        // Edge-to-edge drawing is turned on only from API 35 (VANILLA_ICE_CREAM). On older
        // versions no padding listener is set and the layout is left as declared.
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
        // The title goes through Html.fromHtml so the font tag renders it in white.
        actionBar.setTitle(Html.fromHtml("<font color=\"#ffffff\">Delivery Challan</font>"));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        // These must exist before onResume runs, because onResume calls loadItems, which uses
        // challans, dbHelper and adapter.
        dbHelper = new BillingDatabaseHelper(this);
        challans = new ArrayList<>();
        printUtility = new AllPrintUtility(this, dbHelper, new PrintStatusCallback(this));
        recyclerView = findViewById(R.id.recyclerView);
        addButton = findViewById(R.id.btnAdd);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // The adapter keeps this exact list. Assigning a new list to challans later would leave
        // the screen showing the old one.
        adapter = new EstimateListAdapter(this, challans, "DELIVERY_CHALLAN", actionListener);
        recyclerView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor without any id extra, unlike the edit and duplicate paths.
                Intent intent = new Intent(ViewDeliveryChallanList.this, AddDeliveryChallan.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    /**
     * Appends the next page. With an empty list it asks for cursor 0, otherwise for lastId.
     * Example: a first call returns 20 rows, the last with id 57, so lastId becomes 57 and a
     * sentinel is added. Clicking the sentinel removes it and requests getDeliveryChallans(57). If
     * that returns 5 rows, they are appended and no sentinel follows.
     */
    private void loadItems() {
        List<EstimateListModel> lastPage = new ArrayList<>();

        if (challans.size() > 0) {
            lastPage = dbHelper.getDeliveryChallans(lastId);
        } else {
            lastPage = dbHelper.getDeliveryChallans(0);
        }
        if (lastPage.size() > 0) {
            try {
                lastId = lastPage.get(lastPage.size() - 1).getSale_estimate_id();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            findViewById(R.id.txtNoRecords).setVisibility(View.GONE);
        } else if (challans.size() <= 0) {
            findViewById(R.id.txtNoRecords).setVisibility(View.VISIBLE);
        }
        // an id of -100 marks the "load more" row
        for (EstimateListModel entry : challans) {
            if (entry.getSale_estimate_id() == -100) {
                challans.remove(entry);
                // break leaves the loop right after remove, so the iterator never advances over
                // the changed list, which would throw ConcurrentModificationException.
                break;
            }
        }
        challans.addAll(lastPage);
        // Exactly 20 rows counts as a full page that may have more after it; fewer means the end.
        // If exactly 20 rows exist in total, the sentinel still appears, and clicking it loads an
        // empty page that only removes it.
        if (lastPage.size() == 20) {
            EstimateListModel obj = new EstimateListModel();
            obj.setSale_estimate_id(-100);
            challans.add(obj);
        }
        adapter.notifyDataSetChanged();

    }

    private void printDeliveryChallan(int challanId, final boolean shareBitmap) {
        // From Android 10 (Q) printing starts directly. Before that, WRITE_EXTERNAL_STORAGE is
        // requested through Dexter, and printing runs only if the permission is granted; otherwise
        // nothing happens.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            printUtility.PrintDeliveryChallan(challanId, shareBitmap, false);
        } else {
            Dexter.withContext(this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).
                    withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                            // Goes straight on to the system permission prompt without showing a
                            // rationale first.
                            permissionToken.continuePermissionRequest();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                            if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                printUtility.PrintDeliveryChallan(challanId, shareBitmap, false);
                            }
                        }
                    }).check();
        }
    }

    /**
     * Popup for a row click. Duplicate opens the editor with DELIVERY_CHALLAN_DUPLICATE_ID.
     * Convert opens AddSaleActivity only when isSaleLinkedToChallan returns false, and otherwise
     * shows a toast. Handled items return true; any other item returns false.
     */
    private void showOptionsMenu(View view, EstimateListModel item) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.menu_delivery_challan_list_item, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item1) {
                int itemId = item1.getItemId();
                if (itemId == R.id.action_duplicate_delivery) {
                    Intent intent = new Intent(ViewDeliveryChallanList.this, AddDeliveryChallan.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("DELIVERY_CHALLAN_DUPLICATE_ID", item.getSale_estimate_id());
                    startActivity(intent);
                    return true;
                } else if (itemId == R.id.action_convert_delivery) {
                    if (!dbHelper.isSaleLinkedToChallan(item.getSale_estimate_id())) {
                        Intent intent = new Intent(ViewDeliveryChallanList.this, AddSaleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("FROM_DELIVERY", true);
                        intent.putExtra("CHALLAN_ID", item.getSale_estimate_id());
                        startActivity(intent);
                    } else {
                        Toast.makeText(ViewDeliveryChallanList.this, "Delivery Challan Already Converted into Sale.", Toast.LENGTH_SHORT).show();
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
        // Up/home closes the screen; the event is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the list and the cursor makes loadItems take its first-page branch. The cost is
        // that each return to this screen keeps only the first page and drops any pages loaded
        // before.
        lastId = 0;
        challans.clear();
        loadItems();
    }
}
