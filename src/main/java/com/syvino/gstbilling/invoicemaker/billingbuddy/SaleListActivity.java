/*
 * Shows the sale bills in a paged list with a totals summary, and turns each row action into
 * editing, deleting, returning, transport, payment or printing. onCreate wires the views, the
 * database helper, the print utility and an optional receipt printer, and reads the print-option
 * flags from stored settings. onResume resets the paging cursor and the list, then reloads the
 * summary and the first page. The `sales` list is shared with the adapter, so every change to it
 * is followed by `adapter.refresh()`. printSale picks between thermal receipt output, a configured
 * bill printer (wifi, usb or bluetooth) and the general invoice print path.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesItemActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesItemAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.SelectTransport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ReceiptPrinter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.TypeSelectListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import androidx.appcompat.app.AlertDialog;


import androidx.appcompat.widget.PopupMenu;


public class SaleListActivity extends AppCompatActivity {
    private BillingDatabaseHelper database;
    RecyclerView salesList;
    SalesItemAdapter adapter;
    LinearLayoutManager layoutManager;
    Button addSaleButton;
    TextView amountView, quantityView;
    List<SalesItem> sales;
    /**
     * Paging cursor: the sale id of the last row fetched, passed to `getRecentSales`. Set it to 0
     * whenever `sales` is cleared so the next load starts from the beginning.
     */
    int lastSaleId = 0;
    Toolbar toolbar;
    AllPrintUtility printUtility;
    RelativeLayout rootLayout;
    ReceiptPrinter printer;
    /**
     * In onCreate the status bar and ReceiptPrinter are set up only when this setting is exactly
     * "true". printSale instead treats any non-empty value other than "false" as thermal mode, so
     * with another value `printer` stays null there.
     */
    String defaultThermalPrinter = null, pageSize = "";
    androidx.appcompat.app.ActionBar actionBar;
    /**
     * Defaults that stay in force when the matching POS_PRINT_* key is absent from the settings
     * map.
     */
    boolean isPremium = false, bluetoothReady = false, printGstDetails = true, printTerms = false, printBankDetails = false, printUpiQr = false, printCompanyLogo = true;
    PrintStatusCallback premiumChecker;
    PrinterModel billPrinter;
    HashMap<String, String> posSettings;

    /**
     * Used as the window-insets listener on API 35 and above. It pads the view by the system bar
     * insets and returns the insets unconsumed, so child views still receive them.
     */
    public static WindowInsetsCompat applyInsets(View view, final WindowInsetsCompat windowInsets) {
        return applyPadding(view, windowInsets);
    }

    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    /**
     * Offers a delete-all action for the bills. The count is read when the menu item is chosen, so
     * the confirmation message shows the number of bills at that moment.
     */
    private void showClearMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(com.syvino.gstbilling.invoicemaker.billingbuddy.R.menu.sale_clear_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.menu_delete_all) {
                    final int bill_count = database.getSalesBillCount();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleListActivity.this);
                    builder.setTitle(getString(R.string.delete_bill));
                    builder.setMessage(getString(R.string.delete_all_sale_alert_message, String.valueOf(bill_count)));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            database.clearFinancialYearData();
                            // The cursor and the list must both be reset before loadSales. With
                            // `sales` empty it calls `getRecentSales(0)` and rebuilds the list
                            // from scratch instead of appending to stale rows.
                            lastSaleId = 0;
                            sales.clear();
                            updateSummary(); loadSales();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return true;
                }
                // Returning false leaves unhandled menu items to the default handling.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Per-row overflow menu. Each branch returns true once it has handled its item.
     */
    private void showSaleMenu(View view, SalesItem salesItem) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(com.syvino.gstbilling.invoicemaker.billingbuddy.R.menu.sale_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.menu_sale_return) {
                    Intent intent = new Intent(SaleListActivity.this, AddSaleReturnActivity.class);
                    intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("FROM_SALE", true);
                    intent.putExtra("SALE_ID", salesItem.getSale_id());
                    startActivity(intent); return true;
                } else if (id == R.id.menu_edit) {
                    Intent intent = new Intent(SaleListActivity.this, AddSaleActivity.class);
                    intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // This item sends the id under SALE_DUPLICATE_ID, while a tap on the row
                    // itself sends SALE_EDIT_ID.
                    intent.putExtra("SALE_DUPLICATE_ID", salesItem.getSale_id());
                    startActivity(intent); return true;
                } else if (id == R.id.menu_print_challan) {
                    printUtility.PrintDeliveryChallan(salesItem.getSale_id(), false, true);
                    return true;
                }  else if (id == R.id.menu_transport) {
                    // Access is granted when the stored subscription has days left, or when the
                    // session reports both a purchase and an active trial. Otherwise the user gets
                    // a toast and the subscription screen.
                    if (isPremium || (premiumChecker.isPremiumPurchased() && premiumChecker.hasActiveTrial())) {
                        Intent intent = new Intent(SaleListActivity.this, SelectTransport.class);
                        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("SALE_ID", salesItem.getSale_id());
                        startActivity(intent);
                    } else {
                        Toast.makeText(SaleListActivity.this, "You need to purchase Premium to access this feature.", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(SaleListActivity.this, SubscriptionActivity.class);
                        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_list);
        // Edge-to-edge drawing is enabled only on API 35 and above, where `main_layout` is padded
        // through applyInsets.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            androidx.activity.EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_layout), SaleListActivity::applyInsets);
        }
        toolbar =
                findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(android.text.Html.fromHtml("<font color=\"#ffffff\">Sale Invoice</font>"));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        database = new BillingDatabaseHelper(this);
        premiumChecker = new PrintStatusCallback(this);
        // Premium state is computed once here and is not recomputed in onResume.
        isPremium = database.getSubscriptionExpiryDays() > 0;
        defaultThermalPrinter = database.getSetting("DEFAULT_PRINTER_THERMAL");
        billPrinter = database.getPrinter("BILL");
        sales = new java.util.ArrayList<>();
        printUtility = new AllPrintUtility(this, database, premiumChecker);
        amountView = findViewById(R.id.sale_amount);
        quantityView = findViewById(R.id.sale_quantity);
        salesList = findViewById(R.id.rv_entries);
        addSaleButton =
                findViewById(R.id.add_sale);
        rootLayout = findViewById(R.id.mainlayout);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        salesList.setLayoutManager(layoutManager);
        salesList.setHasFixedSize(false);
        // The adapter gets the same `sales` list object, so later changes to `sales` show up after
        // `adapter.refresh()`.
        adapter = new SalesItemAdapter(this, sales, "SALE", itemClickListener);
        salesList.setAdapter(adapter);
        // The receipt printer is created only in this branch and gets `bluetoothCallback`, which
        // later marks bluetooth as ready.
        if (defaultThermalPrinter != null && defaultThermalPrinter.equals("true")) {
            rootLayout.setVisibility(View.VISIBLE);
            printer = new ReceiptPrinter(this, this, database, billPrinter,
                    bluetoothCallback);        } else {
            rootLayout.setVisibility(View.GONE);
        }
        addSaleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                Intent saleIntent = new Intent(SaleListActivity.this, AddSaleActivity.class);
                saleIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SaleListActivity.this.startActivity(saleIntent);
            }
        });
        // May be null when the setting is missing; printSale checks for null and empty before
        // comparing it.
        pageSize = (database.getSetting("POS_PRINTER_PAGE_SIZE"));
        posSettings = database.getSettings();
        // For each POS_PRINT_* key that is present, the flag becomes true unless the value is
        // null, empty or "false". For example, "0" gives true, while an absent key keeps the field
        // default.
        if (posSettings != null) {
            if (posSettings.containsKey("POS_PRINT_COMPANY_LOGO")) {
                String print_company_logo = posSettings.get("POS_PRINT_COMPANY_LOGO");
                if (print_company_logo != null && !print_company_logo.equals("") &&
                        !print_company_logo.equals("false")) {
                    printCompanyLogo = true;
                } else {
                    printCompanyLogo = false; }
            }
            if (posSettings.containsKey("POS_PRINT_GST_DETAILS")) {
                String print_gst_details = posSettings.get("POS_PRINT_GST_DETAILS");
                if (print_gst_details != null && !print_gst_details.equals("") &&
                        !print_gst_details.equals("false")) {
                    printGstDetails = true;
                } else {
                    printGstDetails = false; }
            }
            if (posSettings.containsKey("POS_PRINT_TERMS")) {
                String print_terms = posSettings.get("POS_PRINT_TERMS");
                if (print_terms != null && !print_terms.equals("") && !print_terms.equals("false")) {
                    printTerms = true;
                } else {
                    printTerms = false; }
            }
            if (posSettings.containsKey("POS_PRINT_BANK_DETAILS")) {
                String print_bank_details = posSettings.get("POS_PRINT_BANK_DETAILS");
                if (print_bank_details != null && !print_bank_details.equals("") &&
                        !print_bank_details.equals("false")) {
                    printBankDetails = true;
                } else {
                    printBankDetails = false; }
            }
            if (posSettings.containsKey("POS_PRINT_UPI_QR")) {
                String print_upi_qr = posSettings.get("POS_PRINT_UPI_QR");
                if (print_upi_qr != null && !print_upi_qr.equals("") && !print_upi_qr.equals("false")) {
                    printUpiQr = true;
                } else {
                    printUpiQr = false; }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.sale_list_menu_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The printer exists only in thermal mode, so there is nothing to disconnect otherwise.
        if (printer != null) {
            printer.disconnect(); }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_clear) {
            // The clear popup is anchored to the toolbar item's own view.
            showClearMenu(findViewById(R.id.action_clear));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Invoked by the ReceiptPrinter. It sets `bluetoothReady`, which bluetooth printing in
     * printSale requires, and turns the printer bar green.
     */
    TypeSelectListener bluetoothCallback = new TypeSelectListener() {
        public void onTypeSelected(String step) {
            bluetoothReady = true;
            SaleListActivity.this.rootLayout.setBackgroundColor(ContextCompat.getColor(SaleListActivity.this, R.color.green_400));
        }
    };
    /**
     * Dispatches each row action by the id of the clicked view. The add_new_product_btn id loads
     * and appends the next page.
     */
    SalesItemActionListener itemClickListener = new SalesItemActionListener() {
        @Override
        public void onSalesItemAction(int position, SalesItem saleItem, View clickedView) {
            if (clickedView.getId() == R.id.delete_layout) {
                deleteSale(saleItem);
            } else if (clickedView.getId() == R.id.lo) {
                Intent saleIntent = new Intent(SaleListActivity.this, AddSaleActivity.class);
                saleIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                saleIntent.putExtra("SALE_EDIT_ID", saleItem.getSale_id());
                SaleListActivity.this.startActivity(saleIntent);
            } else if (clickedView.getId() == R.id.memo_button_text) {
                showSaleMenu(clickedView, saleItem);
            } else if (clickedView.getId() == R.id.status_text) {
                Intent saleIntent = new Intent(SaleListActivity.this, MonyInOutActivity.class);
                saleIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                saleIntent.putExtra("party_id", saleItem.getParty_id());
                // The row's due amount is passed on as the payment amount to collect.
                saleIntent.putExtra("payment_amount", saleItem.getDue_amount());
                SaleListActivity.this.startActivity(saleIntent);
            } else if (clickedView.getId() == R.id.share_layout) {
                // Share prints with `isPosPrinter` true, which goes to the thermal receipt path;
                // the PDF icon passes false.
                printSale("Sale", String.valueOf(saleItem.getSale_invoiceno()), saleItem.getSale_id(), true);
            } else if (clickedView.getId() == R.id.img_pdf) {
                printSale("Sale", String.valueOf(saleItem.getSale_invoiceno()), saleItem.getSale_id(), false);
            } else if (clickedView.getId() == R.id.add_new_product_btn) {
                loadSales();
            }
        }
    };

    /**
     * Checks permissions in a fixed order and requests only the first missing one, returning
     * false. The current print attempt is then dropped, and a later tap continues the chain. Below
     * API 31 it needs BLUETOOTH and BLUETOOTH_ADMIN; from API 31 it needs BLUETOOTH_CONNECT and
     * BLUETOOTH_SCAN. Location is requested only when neither fine nor coarse location is granted.
     * Request codes run from 1 to 5.
     */
    private boolean checkBluetoothPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, 1);
            return false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, 2);
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 3);
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 4);
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 5);
            return false;
        }
        return true;
    }

    /**
     * Column width example in thermal mode with `isPosPrinter` false: page size "2 inch (58mm)"
     * prints 32 columns. Any other non-empty size, or a null or empty size, prints 48.
     */
    private void printSale(String invoiceNo, String referenceNo, int invoiceId, boolean isPosPrinter) {
        if (defaultThermalPrinter != null && !defaultThermalPrinter.equals("") &&
                !defaultThermalPrinter.equals("false")) {
            // Receipt output always uses 58 mm and 32 columns, whatever the bill printer
            // configuration.
            if (isPosPrinter) {
                printUtility.PrintSaleOrderThermal(referenceNo, invoiceId, isPosPrinter,
                        "SALELIST", 58, 32, printCompanyLogo,
                        printGstDetails, printUpiQr, printTerms, printBankDetails);
            } else if (printer != null && billPrinter != null && billPrinter.getPrinter_address() != null && !billPrinter.getPrinter_address().isEmpty()) {
                if (billPrinter.getPrinter_connection_type().equals("wifi") ||
                        billPrinter.getPrinter_connection_type().equals("usb")) {
                    if (pageSize != null && !pageSize.equals("")) {
                        if (pageSize.equals("2 inch (58mm)")) {
                            if (isPosPrinter) {
                                printUtility.PrintSaleOrderThermal(referenceNo, invoiceId, isPosPrinter,
                                        "SALELIST", 58, 32, printCompanyLogo,
                                        printGstDetails, printUpiQr, printTerms, printBankDetails);
                            } else {
                                printer.printInvoice(invoiceId, 32);
                            }
                        } else if (isPosPrinter) {
                            printUtility.PrintSaleOrderThermal(referenceNo, invoiceId, isPosPrinter,
                                    "SALELIST", 58, 32, printCompanyLogo,
                                    printGstDetails, printUpiQr, printTerms, printBankDetails);
                        } else {
                            printer.printInvoice(invoiceId, 48);
                        }
                    } else {
                        if (isPosPrinter) {
                            printUtility.PrintSaleOrderThermal(referenceNo, invoiceId, isPosPrinter,
                                    "SALELIST", 58, 32, printCompanyLogo,
                                    printGstDetails, printUpiQr, printTerms, printBankDetails);
                        } else {
                            printer.printInvoice(invoiceId, 48);
                        }
                    }
                } else if (billPrinter.getPrinter_connection_type().equals("bluetooth")) {
                    if (billPrinter.getPrinter_port() != null && !billPrinter.getPrinter_port().isEmpty() &&
                            checkBluetoothPermissions() && bluetoothReady) {
                        if (pageSize != null && !pageSize.equals("")) {
                            if (pageSize.equals("2 inch (58mm)")) {
                                if (isPosPrinter) {
                                    printUtility.PrintSaleOrderThermal(referenceNo, invoiceId, isPosPrinter,
                                            "SALELIST", 58, 32, printCompanyLogo,
                                            printGstDetails, printUpiQr, printTerms, printBankDetails);
                                } else {
                                    printer.printInvoice(invoiceId, 32);
                                }
                            } else if (isPosPrinter) {
                                printUtility.PrintSaleOrderThermal(referenceNo, invoiceId, isPosPrinter,
                                        "SALELIST", 58, 32, printCompanyLogo,
                                        printGstDetails, printUpiQr, printTerms, printBankDetails);
                            } else {
                                printer.printInvoice(invoiceId, 48);
                            }
                        } else if (isPosPrinter) {
                            printUtility.PrintSaleOrderThermal(referenceNo, invoiceId, isPosPrinter,
                                    "SALELIST", 58, 32, printCompanyLogo,
                                    printGstDetails, printUpiQr, printTerms, printBankDetails);
                        } else {
                            printer.printInvoice(invoiceId, 48);
                        }
                    } else {
                        Toast.makeText(this, "Bluetooth Permission is Missing or Bluetooth is not Turn On.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please Configure Billing Printer First.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please Configure Billing Printer First.", Toast.LENGTH_SHORT).show();
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            printUtility.PrintSaleInvoice(referenceNo,
                    invoiceId, isPosPrinter, "SALELIST");
        } else {
            Dexter.withContext(this).withPermissions("android.permission.WRITE_EXTERNAL_STORAGE").withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                    permissionToken.continuePermissionRequest();
                }
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                        printUtility.PrintSaleInvoice(referenceNo,
                                invoiceId, isPosPrinter, "SALELIST");

                    }
                }
            }).check();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list and totals are rebuilt on every resume, including the first one after onCreate,
        // so changes made in other screens appear.
        lastSaleId = 0;
        sales.clear();
        updateSummary(); loadSales();
    }

    private void deleteSale(SalesItem saleItem) {
        // The row is removed from the list only after the database delete succeeds. On failure an
        // error dialog appears and the list is left unchanged.
        if (database.deleteSale(saleItem.getSale_id())) {
            try {
                // Removal is by object identity/equality on the shared list.
                sales.remove(saleItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.refresh();
            updateSummary();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.invoice_delete_err_message));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The totals come back through the static `DemoData` fields after `loadSalesTotals`. They are
     * zeroed first so stale values from an earlier call cannot show. The summary is visible when
     * the amount is above zero or the count text is not "0".
     */
    private void updateSummary() {
        amountView.setText("loading...");
        quantityView.setText("loading...");
        DemoData.lastAmount = 0;
        DemoData.defaultValue = "0";
        database.loadSalesTotals();
        if ((DemoData.lastAmount > 0) || (!DemoData.defaultValue.equals("0"))) {
            SaleListActivity.this.findViewById(R.id.stock_layout).setVisibility(View.VISIBLE);
            amountView.setText(FormatUtils.currencyFormat.format(DemoData.lastAmount));
            quantityView.setText(DemoData.defaultValue);
        } else {
            SaleListActivity.this.findViewById(R.id.stock_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Appends the next page to `sales`. An empty list fetches from cursor 0, and a non-empty one
     * from `lastSaleId`.
     */
    private void loadSales() {
        List<SalesItem> new_sales = new java.util.ArrayList<>();
        if (sales.size() > 0) {
            new_sales = database.getRecentSales(lastSaleId);
        } else {
            new_sales = database.getRecentSales(0);
        }
        if (new_sales.size() > 0) {
            try {
                // The last row of the page becomes the cursor for the next fetch.
                lastSaleId = new_sales.get(new_sales.size() - 1).getSale_id();
            } catch (Exception e) {
                e.printStackTrace();
            }
            findViewById(R.id.no_entries).setVisibility(View.GONE);
            findViewById(R.id.stock_report).setVisibility(View.VISIBLE);
        } else if (sales.size() <= 0) {
            findViewById(R.id.no_entries).setVisibility(View.VISIBLE);
            findViewById(R.id.stock_report).setVisibility(View.GONE);
        }
        // A sale id of -100 marks the "load more" row at the end of the list.
        Iterator<SalesItem> iterator = sales.iterator();
        // The marker is removed before the new page is appended, so at most one marker exists and
        // it always sits last.
        while (iterator.hasNext()) {
            if (iterator.next().getSale_id() == -100) {
                iterator.remove();
            }
        }
        sales.addAll(new_sales);
        // Only a full page of 20 adds a new marker. If the final page holds exactly 20, one more
        // load returns nothing, drops the marker and adds no rows.
        if (new_sales.size() == 20) {
            SalesItem salesItem = new SalesItem();
            salesItem.setSale_id(-100);
            sales.add(salesItem);
        }
        adapter.refresh();
    }
}
