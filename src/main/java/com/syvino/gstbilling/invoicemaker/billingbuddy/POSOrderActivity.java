/*
 * Runs a point-of-sale screen that builds a sales bill from product taps, typed or scanned
 * barcodes, or a camera scanner, then saves it through BillingDatabaseHelper and can print it on a
 * thermal printer. onCreate binds the views, listeners and adapters, then loads payment modes,
 * categories, grouped products, parties and the next invoice number, in that order. The add paths
 * write into the shared cartItems list, which productListAdapter also holds, and then redraw the
 * list and recompute totals. saveInvoice turns cartItems into SaleProductDetails rows and a
 * SaleBill header, and on success resetBill clears the shared state for the next sale.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankActionHandler;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PaymentModeAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartySelectionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PosProductByCategoryAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PosCategoryAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ProductCategoryClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.barcodescan.HalfScannerActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.dialog.AlertDialogHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductByCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.BluetoothHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.PrefManager;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ReceiptPrinter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.SalesItemSelectionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.TypeSelectListener;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the bill being built in fields that the anonymous listeners share. cartItems,
 * selectedParty, paymentModeId, invoiceNumber and invoiceDate are read by saveInvoice and reset by
 * resetBill. The list fields are handed to adapters when the adapters are built, so they must be
 * changed in place (clear, add, remove) and followed by a notify call; assigning a new list would
 * leave the adapters drawing the old one.
 */
public class POSOrderActivity extends AppCompatActivity {
    EditText productSearchInput;
    EditText barcodeInput;
    TextInputLayout barcodeInputLayout;
    TextInputLayout searchInputLayout;
    RecyclerView categoryRecyclerView;
    RecyclerView cartRecyclerView;
    RecyclerView paymentRecyclerView;
    EditText paymentRefInput;
    CheckBox receivedCheckBox;
    LinearLayout receivedLayout;
    Button cashSaleButton;
    Button addProductButton;
    Button saveBillButton;
    Button previewButton;
    TextView totalText;
    TextView amountReceivedText;
    TextView itemsCountText;
    RelativeLayout partySelectLayout;
    RelativeLayout billLayout;
    RelativeLayout billContentLayout;
    RelativeLayout printerErrorLayout;
    TextView printerStatusText;
    Button printerActionButton;
    Button addPartyButton;
    PartyAdapter partyAdapter;
    List<Party> parties;
    EditText partySearchInput;
    RecyclerView partyRecyclerView;
    ImageView billPrintIcon, kotPrintIcon;
    LinearLayout billPrintButton, kotPrintButton;
    Toolbar toolbar;
    ActionBar actionBar;
    PosCategoryAdapter categoryAdapter;
    PosProductByCategoryAdapter productListAdapter;
    PaymentModeAdapter paymentModeAdapter;
    /**
     * The same list object is given to productListAdapter and is sent to the scanner as the
     * "all_items" extra. The tap, barcode and dialog paths look up an existing entry by product id
     * and update it, so through those paths each product appears at most once.
     */
    ArrayList<SalesBillItem> cartItems;
    BillingDatabaseHelper dbHelper;
    List<ProductCategory> categories;
    List<ProductByCategory> productsByCategory;
    List<CashBankModel> cashBanks;
    LinearLayoutManager productLayoutManager;
    LinearLayoutManager cartLayoutManager;
    RecyclerView.SmoothScroller categoryScroller;
    LinearLayoutManager paymentLayoutManager;
    LinearLayoutManager partyLayoutManager;
    int savedBillId = 0;
    /**
     * Cash/bank id of the selected payment mode, stored by saveInvoice. loadInitialData and
     * resetBill set it from the entry named "Cash". If no entry has that name it keeps its
     * previous value, which is 0 at start.
     */
    int paymentModeId = 0;
    /**
     * True while the party picker replaces the bill views. onBackPressed and the toolbar home
     * button check it to decide between closing the picker and asking to exit.
     */
    boolean partySelectionActive = false;
    Party selectedParty = null;
    int invoiceNumber = 0;
    String invoiceDate = "";
    /**
     * Raw setting value. printInvoice prints only when this is non-null, non-empty and not
     * "false".
     */
    String defaultThermalPrinter = null;
    /**
     * Selects what printerActionButton does: 1 opens printer configuration, 2 and 3 show the two
     * AlertDialogHelper prompts, and the starting 0 does nothing.
     */
    int printerErrorType = 0;
    String printerPageSize = "";
    PrefManager preferences;
    // filter+sorting
    String[] sortOptions = new String[]{"As Inserted (Asc)", "As Inserted (Desc)", "Product Name (Asc)", "Product Name (Desc)"};
    /**
     * Index into sortOptions, default 2 ("Product Name (Asc)"). It is persisted under
     * "sort_choice", and the string sortOptions[sortChoice] is passed to the product queries, so
     * the value must stay within 0 to 3.
     */
    int sortChoice = 2;
    // search
    SearchView searchView;
    ImageView scannerIcon, sortIcon, searchIcon;
    RelativeLayout searchLayout;
    // printer
    ReceiptPrinter printerHelper;
    PrinterModel printerModel;
    boolean scanningActive = false;
    boolean externalScannerEnabled = false;
    /**
     * Set only by printerSelectionListener. printInvoice requires it before printing to a
     * Bluetooth printer.
     */
    boolean printReady = false;
    /**
     * When true, a product tap opens the quantity/price dialog instead of adding one unit.
     */
    boolean manualQtyEnabled = false;
    boolean showProductImages = true;
    private static final int BARCODE_SCAN_REQUEST = 9631;
    /**
     * Scanner activity to launch once the camera permission request returns granted.
     */
    private Class<?> pendingScannerClass;
    private static final int CAMERA_PERMISSION_REQUEST = 1369;

    /**
     * Must run after setContentView, because it looks up the toolbar. getSupportActionBar returns
     * the toolbar's bar only after setSupportActionBar. The actionBar field is used later by party
     * selection and back handling to restore the "Create Bill" title.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Create Bill");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Creates the shared lists and the database helper before the adapters that wrap them, reads
     * the POS settings, binds views and wires the print, received-amount and adapter plumbing.
     * setupClickListeners and loadInitialData use what it creates, so it must run before them.
     */
    private void initViews() {
        categories = new ArrayList<ProductCategory>();
        productsByCategory = new ArrayList<ProductByCategory>();
        cartItems = new ArrayList<SalesBillItem>();
        cashBanks = new ArrayList<CashBankModel>();
        dbHelper = new BillingDatabaseHelper(this);

        billLayout = (RelativeLayout) findViewById(R.id.bill_layout);
        scannerIcon = (ImageView) findViewById(R.id.scannerIcon);
        sortIcon = (ImageView) findViewById(R.id.sortIcon);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        searchIcon = (ImageView) findViewById(R.id.searchIcon);

        // Prefers a printer registered as "BOTH" and falls back to "BILL" when none is returned or
        // its id is not positive. printerModel can still be null after this, and printInvoice
        // checks for that.
        printerModel = dbHelper.getPrinter("BOTH"); // get the receipt printer if it exists
        if (printerModel == null || printerModel.getPrinter_id() <= 0) {
            printerModel = dbHelper.getPrinter("BILL");
        }

        // Manual quantity is switched on only when the setting equals exactly "true". Null or any
        // other value leaves it off.
        String enableManualQty = dbHelper.getSetting("ENABLE_MANUAL_QTY");
        if (enableManualQty != null && enableManualQty.equals("true")) {
            manualQtyEnabled = true;
        }
        // Images are hidden only for the exact value "false". A missing or empty setting, or any
        // other value, keeps them shown.
        String posShowimage = dbHelper.getSetting("POS_SHOW_IMAGE");
        if (posShowimage != null && !posShowimage.equals("")) {
            if (posShowimage.equals("false")) {
                showProductImages = false;
            }else{
                showProductImages = true;
            }
        } else {
            showProductImages = true;
        }

        // Calling equals on the literal handles a null setting without a separate null check.
        externalScannerEnabled = "true".equals(dbHelper.getSetting("ENABLE_EXTERNAL_BARCODE_SCANNER"));

        billPrintIcon = (ImageView) findViewById(R.id.bill_print_icon);
        kotPrintIcon = (ImageView) findViewById(R.id.kot_print_icon);
        billPrintButton = (LinearLayout) findViewById(R.id.bill_print_button);
        kotPrintButton = (LinearLayout) findViewById(R.id.kot_print_button);
        barcodeInput = (EditText) findViewById(R.id.barcodeInput);
        barcodeInputLayout = (TextInputLayout) findViewById(R.id.barcodeInputLayout);
        searchInputLayout = (TextInputLayout) findViewById(R.id.searchInputLayout);
        productSearchInput = (EditText) findViewById(R.id.product_search_input);
        // initialize printer
        printerHelper = new ReceiptPrinter(POSOrderActivity.this, this, dbHelper, printerModel, printerSelectionListener);
        // printerHelper was built with printerSelectionListener so it can report back which print
        // type became ready. The Bill and Kot buttons only ask it to connect for that type. The
        // actual invoice print goes through printInvoice after a save.
        billPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (printerHelper != null) {
                    printerHelper.connect("Bill");
                }
            }
        });

        kotPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (printerHelper != null) {
                    printerHelper.connect("Kot");
                }
            }
        });


        categoryRecyclerView = (RecyclerView) findViewById(R.id.category_list);
        cartRecyclerView = (RecyclerView) findViewById(R.id.cart_list);
        paymentRecyclerView = (RecyclerView) findViewById(R.id.payment_list);
        cashSaleButton = (Button) findViewById(R.id.cash_sale_button);
        addProductButton = (Button) findViewById(R.id.add_product_button);
        previewButton = (Button) findViewById(R.id.preview_button);
        saveBillButton = (Button) findViewById(R.id.save_button);
        totalText = (TextView) findViewById(R.id.bill_total_text);
        amountReceivedText = (TextView) findViewById(R.id.bill_received_text);
        itemsCountText = (TextView) findViewById(R.id.bill_items_text);
        paymentRefInput = (EditText) findViewById(R.id.payment_ref_input);
        receivedCheckBox = (CheckBox) findViewById(R.id.received_check);
        receivedLayout = (LinearLayout) findViewById(R.id.received_layout);

        billContentLayout = (RelativeLayout) findViewById(R.id.bill_content_layout);

        //printer
        printerErrorLayout = (RelativeLayout) findViewById(R.id.printer_error_layout);
        printerStatusText = (TextView) findViewById(R.id.printer_status_text);
        printerActionButton = (Button) findViewById(R.id.printer_action_button);

        cashSaleButton.setText("Cash Sale");

        // The vertical productLayoutManager is placed on categoryRecyclerView. cartLayoutManager
        // goes on cartRecyclerView, which shows the grouped products through productListAdapter.
        // categoryClickListener scrolls through cartLayoutManager, so a category tap moves the
        // product list.
        productLayoutManager = new LinearLayoutManager(POSOrderActivity.this, LinearLayoutManager.VERTICAL, false);
        cartLayoutManager = new LinearLayoutManager(POSOrderActivity.this, LinearLayoutManager.VERTICAL, false);
        paymentLayoutManager = new LinearLayoutManager(POSOrderActivity.this, LinearLayoutManager.HORIZONTAL, false);

        categoryRecyclerView.setLayoutManager(productLayoutManager);
        categoryRecyclerView.setHasFixedSize(false);
        // One scroller is reused for every category tap, with a new target position set each time
        // before the scroll starts.
        categoryScroller = new LinearSmoothScroller(POSOrderActivity.this) {
            // snap the target item to the start of the list
            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }
        };

        cartRecyclerView.setLayoutManager(cartLayoutManager);
        cartRecyclerView.setHasFixedSize(false);

        categoryAdapter = new PosCategoryAdapter(POSOrderActivity.this, categories, categoryClickListener);
        productListAdapter = new PosProductByCategoryAdapter(POSOrderActivity.this, productsByCategory, cartItems, productClickListener, showProductImages);
        categoryRecyclerView.setAdapter(categoryAdapter);
        cartRecyclerView.setAdapter(productListAdapter);

        paymentRecyclerView.setLayoutManager(paymentLayoutManager);
        paymentRecyclerView.setHasFixedSize(false);
        paymentModeAdapter = new PaymentModeAdapter(POSOrderActivity.this, cashBanks, paymentModeClickListener);
        paymentRecyclerView.setAdapter(paymentModeAdapter);

        // The count starts from the empty cart. updateTotals later replaces it with the summed
        // quantity.
        itemsCountText.setText(getString(R.string.bill_items_text, String.valueOf(cartItems.size())));

        // Unticking hides the received section and the reference field and shows a received amount
        // of 0. Ticking sums each cart item's total_amount, so items of 118 and 59 show 177.
        // updateTotals ticks the box on every change, but this listener fires only when the state
        // actually changes, so updateTotals also writes the received text itself.
        receivedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                if (!status) {
                    receivedLayout.setVisibility(View.GONE);
                    paymentRefInput.setVisibility(View.GONE);
                    amountReceivedText.setText("Amt. Received: " + FormatUtils.currencyFormat.format(0.0));
                } else {
                    receivedLayout.setVisibility(View.VISIBLE);
                    double totalAmount = 0;
                    for (SalesBillItem item : cartItems) {
                        totalAmount = totalAmount + item.getTotal_amount();
                    }
                    amountReceivedText.setText("Amt. Received: " + FormatUtils.currencyFormat.format(totalAmount));
                }
            }
        });


        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Checks one permission at a time. At the first missing one it requests only that permission
     * and returns false, so a full grant can take several calls. Below Android 12 it needs
     * BLUETOOTH and BLUETOOTH_ADMIN; from Android 12 it needs BLUETOOTH_CONNECT and
     * BLUETOOTH_SCAN. On Android 6 and above it also needs fine or coarse location. It returns
     * true only when every check that applies passes.
     */
    private boolean checkBluetoothPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {// if build version is below android 12
            // check if bluetooth permission is granted or not.
            if (ContextCompat.checkSelfPermission(POSOrderActivity.this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(POSOrderActivity.this, new String[]{Manifest.permission.BLUETOOTH}, 1);
                return false;
            }
            if (ContextCompat.checkSelfPermission(POSOrderActivity.this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(POSOrderActivity.this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, 2);
                return false;
            }
        } else { // if build version is android 12 or above
            if (ContextCompat.checkSelfPermission(POSOrderActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(POSOrderActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 3);
                return false;
            }

            if (ContextCompat.checkSelfPermission(POSOrderActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(POSOrderActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 4);
                return false;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Either location grant is enough. The request is made only when both are missing, and
            // it asks for both together.
            if (ContextCompat.checkSelfPermission(POSOrderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(POSOrderActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(POSOrderActivity.this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                }, 5);
                return false;
            }
        }
        return true;
    }


    /**
     * Acts only on taps on the category name view. It finds the tapped category by name rather
     * than by the adapter position, takes the first matching index in categories, and
     * smooth-scrolls the product list to that same adapter position. If two categories share a
     * name, the first one is used.
     */
    ProductCategoryClickListener categoryClickListener = new ProductCategoryClickListener() {
        @Override
        public void onCategoryAction(int position, final ProductCategory model, View view) {
            if (view.getId() == R.id.categoryNameText) {
                for (int i = 0; i < categories.size(); i++) {
                    if (model.getCategory_name().equals(categories.get(i).getCategory_name())) {
                        categoryScroller.setTargetPosition(i);
                        cartLayoutManager.startSmoothScroll(categoryScroller);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Marks as current only the entries whose id matches the tapped one, and records that id for
     * saveInvoice. The reference field is shown for every mode except the one named "Cash", with
     * the cheque hint only for "Cheque". The whole adapter is redrawn so the earlier selection
     * loses its current state on screen.
     */
    CashBankActionHandler paymentModeClickListener = new CashBankActionHandler() {
        @Override
        public void onItemClick(int position, CashBankModel model, View view) {
            paymentModeId = model.getCash_bank_id();
            for (final CashBankModel cashBank : cashBanks) {
                if (cashBank.getCash_bank_id() == model.getCash_bank_id()) {
                    cashBank.setSetCurrent(true);
                } else {
                    cashBank.setSetCurrent(false);
                }
            }
            if (!model.getCash_bank_name().equals("Cash")) {
                paymentRefInput.setVisibility(View.VISIBLE);
                if (model.getCash_bank_name().equals("Cheque")) {
                    paymentRefInput.setHint("Enter Cheque Number");
                } else {
                    paymentRefInput.setHint("Enter Transaction Number");
                }
            } else {
                paymentRefInput.setVisibility(View.GONE);
            }
            paymentModeAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Called through the ReceiptPrinter it was passed to. Any print type sets printReady, which
     * printInvoice needs for Bluetooth printers. Only "Bill" and "Kot" change an icon; other type
     * strings change none.
     */
    TypeSelectListener printerSelectionListener = new TypeSelectListener() {
        @Override
        public void onTypeSelected(String printType) {
            printReady = true;
            if (printType.equals("Bill")) {
                billPrintIcon.setImageResource(R.drawable.printer_ready);
            }
            if (printType.equals("Kot")) {
                kotPrintIcon.setImageResource(R.drawable.printer_ready);
            }
        }
    };
    /**
     * Undoes what the cash-sale button did: it shows the bill views again, puts the chosen party's
     * name on that button and records the party for saveInvoice. Clearing the party search fires
     * its TextWatcher, which re-runs the adapter filter with empty text.
     */
    PartySelectionListener partyClickListener = new PartySelectionListener() {
        @Override
        public void onPartySelected(int position, Party model, View view) {
            selectedParty = model;
            billContentLayout.setVisibility(View.VISIBLE);
            partySelectLayout.setVisibility(View.GONE);
            billLayout.setVisibility(View.VISIBLE);
            cashSaleButton.setText(model.getParty_name());
            partySearchInput.setText("");
            partySelectionActive = false;
            actionBar.setTitle("Create Bill");
        }
    };
    /**
     * Receives taps from productListAdapter. With manual quantity on, every tap goes to the
     * dialog. Otherwise each tap adds exactly one unit. The rate-tap callback removes the product
     * from the cart.
     */
    SalesItemSelectionListener productClickListener = new SalesItemSelectionListener() {
        @Override
        public void onProductSelected(Product product) {
            // check if manual qty is on or off
            if (manualQtyEnabled) {
                showQtyPriceDialog(product);
            } else {
                // An existing entry with the same product id is rebuilt with its quantity plus
                // one. Otherwise a new entry with quantity 1 is appended. The empty-cart branch
                // further down builds the same new entry without searching first.
                if (cartItems.size() != 0) {
                    boolean isExists = false;
                    SalesBillItem existingProduct = null;
                    for (SalesBillItem cartItem : cartItems) {
                        if (cartItem.getProduct_id() == product.getProduct_id()) {
                            int qty = 1;
                            existingProduct = cartItem;
                            isExists = true;
                            // The quantity grows by one per tap, while base price, GST and totals
                            // are rebuilt from the product's current catalogue values each time.
                            double newQty = existingProduct.getQty() + qty;

                            double salePrice = product.getSale_price();
                            existingProduct.setQty(newQty);
                            existingProduct.setItem_description("");
                            existingProduct.setItem_serial_no("");
                            existingProduct.setHsn(product.getHsn_code() != null ? (product.getHsn_code()).toString() : "");
                            existingProduct.setMeasurement_id(product.getMeasurement_id());
                            existingProduct.setMeasurement((product.getMeasurements() != null) ? product.getMeasurements() : "None");

                            double gstPer = product.getGst_per();
                            existingProduct.setGst_id(product.getGst_id());
                            existingProduct.setGst_per(gstPer);

                            double basePrice = salePrice; //fixed value even qty is changing
                            existingProduct.setSale_rate(salePrice);

                            // A sale_tax_excluding of 0 means the sale price already includes GST.
                            // Only in that case, and only for a positive price and rate, is the
                            // base price recomputed by BillingHelpers.computeRatio from the rate,
                            // 100, a quantity of 1 and the sale price. Otherwise the base price is
                            // the sale price itself.
                            if (product.getSale_tax_excluding() == 0) {
                                existingProduct.setIncluding_gst(true);
                            } else {
                                existingProduct.setIncluding_gst(false);
                            }
                            if (salePrice > 0 && gstPer > 0 && product.getSale_tax_excluding() == 0) {
                                basePrice = BillingHelpers.computeRatio(gstPer, 100, qty, salePrice);
                            }
                            existingProduct.setBase_price(basePrice);
                            existingProduct.setCess(0);
                            existingProduct.setDiscount_per(0);
                            existingProduct.setDiscount_per_unit(0);
                            existingProduct.setDiscount_per(0);
                            // Discounts and cess are always zero on this path, so taxable equals
                            // quantity times base price. Example, tax-excluded price 100 at 18%:
                            // the second tap gives newQty 2, taxable 200, GST 36 and total 236.
                            double totalAmt = newQty * basePrice;
                            double taxableAmt = totalAmt - 0;
                            existingProduct.setTaxable_amount(taxableAmt);
                            existingProduct.setDiscount_amount(0);
                            double totalGstAmt = 0;
                            if (gstPer > 0) {
                                totalGstAmt = ((taxableAmt) * gstPer) / 100;
                                existingProduct.setGst_amount(totalGstAmt);
                            } else {
                                existingProduct.setGst_amount(0);
                            }
                            existingProduct.setCess_amount(0);

                            double totalPrice = taxableAmt + totalGstAmt + 0;
                            existingProduct.setTotal_amount(totalPrice);
                            // Stopping at the first match keeps a single entry per product updated
                            // and ends the loop before the list is changed.
                            break;
                        }
                    }
                    // Reached only when no cart entry had this product id. A one-unit entry has a
                    // taxable amount equal to its base price; for example a tax-excluded 100 at
                    // 18% gives GST 18 and total 118.
                    if (!isExists) {
                        int qty = 1;
                        SalesBillItem cartProduct = new SalesBillItem();
                        cartProduct.setProduct_name(product.getProduct_name());
                        cartProduct.setProduct_id(product.getProduct_id());
                        double salePrice = product.getSale_price();
                        cartProduct.setQty(qty);
                        cartProduct.setItem_description("");
                        cartProduct.setItem_serial_no("");
                        cartProduct.setHsn(product.getHsn_code() != null ? (product.getHsn_code()).toString() : "");
                        cartProduct.setMeasurement_id(product.getMeasurement_id());
                        cartProduct.setMeasurement((product.getMeasurements() != null) ? product.getMeasurements() : "None");

                        double gstPer = product.getGst_per();
                        cartProduct.setGst_id(product.getGst_id());
                        cartProduct.setGst_per(gstPer);

                        double basePrice = salePrice; //fixed value even qty is changing
                        cartProduct.setSale_rate(salePrice);

                        if (product.getSale_tax_excluding() == 0) {
                            cartProduct.setIncluding_gst(true);
                        } else {
                            cartProduct.setIncluding_gst(false);
                        }
                        if (salePrice > 0 && gstPer > 0 && product.getSale_tax_excluding() == 0) {
                            basePrice = BillingHelpers.computeRatio(gstPer, 100, qty, salePrice);
                        }
                        cartProduct.setBase_price(basePrice);
                        cartProduct.setCess(0);
                        cartProduct.setDiscount_per(0);
                        cartProduct.setDiscount_per_unit(0);
                        cartProduct.setDiscount_per(0);
                        double totalAmt = basePrice * qty;
                        double taxableAmt = totalAmt - 0;
                        cartProduct.setTaxable_amount(taxableAmt);
                        cartProduct.setDiscount_amount(0);
                        double totalGstAmt = 0;
                        if (gstPer > 0) {
                            totalGstAmt = ((taxableAmt) * gstPer) / 100;
                            cartProduct.setGst_amount(totalGstAmt);
                        } else {
                            cartProduct.setGst_amount(0);
                        }
                        cartProduct.setCess_amount(0);
                        double totalPrice = taxableAmt + totalGstAmt + 0;
                        cartProduct.setTotal_amount(totalPrice);
                        cartItems.add(cartProduct);
                    }
                } else {
                    // Empty cart: builds the same one-unit entry as the append branch above.
                    int qty = 1;
                    SalesBillItem cartProduct = new SalesBillItem();
                    cartProduct.setProduct_name(product.getProduct_name());
                    cartProduct.setProduct_id(product.getProduct_id());
                    double salePrice = product.getSale_price();
                    cartProduct.setQty(qty);
                    cartProduct.setItem_description("");
                    cartProduct.setItem_serial_no("");
                    cartProduct.setHsn(product.getHsn_code() != null ? (product.getHsn_code()).toString() : "");
                    cartProduct.setMeasurement_id(product.getMeasurement_id());
                    cartProduct.setMeasurement((product.getMeasurements() != null) ? product.getMeasurements() : "None");

                    double gstPer = product.getGst_per();
                    cartProduct.setGst_id(product.getGst_id());
                    cartProduct.setGst_per(gstPer);

                    double basePrice = salePrice; //fixed value even qty is changing
                    cartProduct.setSale_rate(salePrice);

                    if (product.getSale_tax_excluding() == 0) {
                        cartProduct.setIncluding_gst(true);
                    } else {
                        cartProduct.setIncluding_gst(false);
                    }
                    if (salePrice > 0 && gstPer > 0 && product.getSale_tax_excluding() == 0) {
                        basePrice = BillingHelpers.computeRatio(gstPer, 100, qty, salePrice);
                    }
                    cartProduct.setBase_price(basePrice);
                    cartProduct.setCess(0);
                    cartProduct.setDiscount_per(0);
                    cartProduct.setDiscount_per_unit(0);
                    cartProduct.setDiscount_per(0);
                    double totalAmt = basePrice * qty;
                    double taxableAmt = totalAmt - 0;
                    cartProduct.setTaxable_amount(taxableAmt);
                    cartProduct.setDiscount_amount(0);
                    double totalGstAmt = 0;
                    if (gstPer > 0) {
                        totalGstAmt = ((taxableAmt) * gstPer) / 100;
                        cartProduct.setGst_amount(totalGstAmt);
                    } else {
                        cartProduct.setGst_amount(0);
                    }
                    cartProduct.setCess_amount(0);
                    double totalPrice = taxableAmt + totalGstAmt + 0;
                    cartProduct.setTotal_amount(totalPrice);
                    cartItems.add(cartProduct);
                }
                // Redraws the product list so its view of cartItems is current, then recomputes
                // the totals. The dialog path skips both here because the dialog's Apply and
                // Remove buttons do them.
                refreshProductList();
                updateTotals();
            }
        }

        // Removes the first cart entry for the product. The break matters because continuing a
        // for-each loop after removing from an ArrayList can throw
        // ConcurrentModificationException. If the product is not in the cart, only the redraw and
        // totals run.
        @Override
        public void onProductRateClicked(Product product) {
            for (SalesBillItem cartItem : cartItems) {
                if (cartItem.getProduct_id() == product.getProduct_id()) {
                    cartItems.remove(cartItem);
                    break;
                }
            }
            refreshProductList();
            updateTotals();
        }
    };

    /**
     * Fills the lists that initViews already handed to the adapters, so it must run after
     * initViews, and then notifies all three adapters. It also preselects the cash/bank entry
     * named "Cash". Finally it reads the thermal-printer switch and page size that printInvoice
     * uses.
     */
    private void loadInitialData() {
        List<CashBankModel> cashBankList = dbHelper.listCashBanks(false);
        cashBanks.addAll(cashBankList);
        for (final CashBankModel cashBank : cashBanks) {
            if (cashBank.getCash_bank_name().equals("Cash")) {
                cashBank.setSetCurrent(true);
                paymentModeId = cashBank.getCash_bank_id();
            } else {
                cashBank.setSetCurrent(false);
            }
        }

        List<ProductCategory> productCategoryList = dbHelper.getProductCategories();
        // A "No Category" entry with id 0 is appended after the database categories, so it is
        // always the last category shown.
        ProductCategory productcategory = new ProductCategory();
        productcategory.setCategory_id(0);
        productcategory.setCategory_name("No Category");
        productCategoryList.add(productcategory);
        categories.addAll(productCategoryList);
        // Products are fetched with the persisted sort option. onCreate reads sortChoice from
        // preferences before this runs.
        List<ProductByCategory> byCategories = dbHelper.getProductsGroupedByCategory(sortOptions[sortChoice]);
        productsByCategory.addAll(byCategories);

        // add blank space at the end of categories
        ProductByCategory productcategory3 = new ProductByCategory();
        // The id -100 marks the trailing entry. reloadProducts and filterProducts append the same
        // marker, so the product list always ends with it.
        productcategory3.setCategory_id(-100);
        productsByCategory.add(productcategory3);

        categoryAdapter.notifyDataSetChanged();
        productListAdapter.notifyDataSetChanged();
        paymentModeAdapter.notifyDataSetChanged();

        defaultThermalPrinter = dbHelper.getSetting("DEFAULT_PRINTER_THERMAL");
        printerPageSize = dbHelper.getSetting("POS_PRINTER_PAGE_SIZE");

    }

    /**
     * Refills the list in place because partyAdapter holds this same object. initPartyViews must
     * have created it first. The cash-sale button and the saved-party result notify the adapter
     * afterwards.
     */
    private void loadParties() {
        parties.clear();
        List<Party> allParties = dbHelper.getPartiesWithCashSale();
        parties.addAll(allParties);
    }

    /**
     * Wires the bill actions, the barcode field and the search, scan and sort icons. It uses views
     * bound in both initViews and initPartyViews, so onCreate calls it after both.
     */
    private void setupClickListeners() {
        cashSaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the bill views for the party picker and redraws the party list, so a party
                // added or reloaded since is shown.
                billContentLayout.setVisibility(View.GONE);
                partySelectLayout.setVisibility(View.VISIBLE);
                billLayout.setVisibility(View.GONE);
                partySelectionActive = true;
                actionBar.setTitle("Select Party");
                partyAdapter.notifyDataSetChanged();
            }
        });
        saveBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is refused with a toast when the cart is empty. Otherwise saveInvoice
                // writes, prints and resets.
                if (validateCart()) {
                    saveInvoice();
                }
            }
        });
        // add product
        addProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddProduct();
            }
        });

        // printer setup button
        printerActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is set by the printer status checks: 1 for a printer with no address
                // or port, 2 for a Bluetooth failure, and 3 for a Wi-Fi socket failure.
                switch (printerErrorType) {
                    case 1:
                        // go to printer setup page
                        Intent intent = new Intent(POSOrderActivity.this, ThermalPrinterConfigurationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 2:
                        // show bluetooth setup popup
                        AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
                        alertDialogHelper.showPrinterSetupPrompt(POSOrderActivity.this, false);
                        break;
                    case 3:
                        AlertDialogHelper alertDialogHelper1 = new AlertDialogHelper();
                        alertDialogHelper1.showPrinterSetupAlert(POSOrderActivity.this, false);
                        break;
                }
            }
        });

        // barcode action
        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // The condition groups as (Enter key released) or (key code 61). Returning true
                // consumes those key events even when the field is empty, so they are never typed
                // into it.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && i == KeyEvent.KEYCODE_ENTER
                        || i == 61) {
                    if (BillingHelpers.editTextLength(barcodeInput) > 0) {
                        // Looks the product up by the typed code. A null result or a non-positive
                        // id counts as not found; a toast is shown and the field is cleared for
                        // the next scan.
                        Product currentProduct = dbHelper.getProductByCode(barcodeInput.getText().toString());
                        if (currentProduct != null && currentProduct.getProduct_id() > 0) {
                            boolean isExists = false;
                            SalesBillItem existingProduct = null;
                            for (SalesBillItem cartItem : cartItems) {
                                if (cartItem.getProduct_id() == currentProduct.getProduct_id()) {
                                    existingProduct = cartItem;
                                    isExists = true;
                                    break;
                                }
                            }

                            // An unmatched code gets a fresh item. It is filled the same way as a
                            // matched one and appended only after its totals are set.
                            if (!isExists && existingProduct == null) {
                                existingProduct = new SalesBillItem();
                            }

                            existingProduct.setProduct_name(currentProduct.getProduct_name());
                            existingProduct.setProduct_id(currentProduct.getProduct_id());
                            int qty = 1;
                            // Adds one to whatever quantity the item already holds, so repeated
                            // scans of the same code accumulate on one entry.
                            double newQty = existingProduct.getQty() + qty;

                            double salePrice = currentProduct.getSale_price();
                            existingProduct.setQty(newQty);
                            existingProduct.setItem_description("");
                            existingProduct.setItem_serial_no("");
                            existingProduct.setHsn(currentProduct.getHsn_code() != null ? (currentProduct.getHsn_code()).toString() : "");
                            existingProduct.setMeasurement_id(currentProduct.getMeasurement_id());
                            existingProduct.setMeasurement((currentProduct.getMeasurements() != null) ? currentProduct.getMeasurements() : "None");

                            double gstPer = currentProduct.getGst_per();
                            existingProduct.setGst_id(currentProduct.getGst_id());
                            existingProduct.setGst_per(gstPer);

                            double basePrice = salePrice; //fixed value even qty is changing
                            existingProduct.setSale_rate(salePrice);

                            if (currentProduct.getSale_tax_excluding() == 0) {
                                existingProduct.setIncluding_gst(true);
                            } else {
                                existingProduct.setIncluding_gst(false);
                            }
                            if (salePrice > 0 && gstPer > 0 && currentProduct.getSale_tax_excluding() == 0) {
                                basePrice = BillingHelpers.computeRatio(gstPer, 100, qty, salePrice);
                            }
                            existingProduct.setBase_price(basePrice);
                            existingProduct.setCess(0);
                            existingProduct.setDiscount_per(0);
                            existingProduct.setDiscount_per_unit(0);
                            existingProduct.setDiscount_per(0);
                            // Example, tax-excluded 50 at 5% on the third scan: newQty 3 gives
                            // taxable 150, GST 7.5 and total 157.5.
                            double totalAmt = newQty * basePrice;
                            double taxableAmt = totalAmt - 0;
                            existingProduct.setTaxable_amount(taxableAmt);
                            existingProduct.setDiscount_amount(0);
                            double totalGstAmt = 0;
                            if (gstPer > 0) {
                                totalGstAmt = ((taxableAmt) * gstPer) / 100;
                                existingProduct.setGst_amount(totalGstAmt);
                            } else {
                                existingProduct.setGst_amount(0);
                            }
                            existingProduct.setCess_amount(0);

                            double totalPrice = taxableAmt + totalGstAmt + 0;
                            existingProduct.setTotal_amount(totalPrice);

                            if (!isExists) {
                                cartItems.add(existingProduct);
                            }
                            refreshProductList();
                            updateTotals();
                            // Clearing and refocusing lets the next scan be typed straight in
                            // without touching the screen.
                            barcodeInput.setText("");
                            barcodeInput.requestFocus();
                        } else {
                            Toast.makeText(POSOrderActivity.this, "Product with this barcode not found.", Toast.LENGTH_SHORT).show();
                            barcodeInput.setText("");
                            barcodeInput.requestFocus();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // find product
        productSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text re-queries getFilteredProductsByCategory on every keystroke.
                // Clearing the field restores the full grouped list.
                if (s.length() > 0) {
                    filterProducts(s.toString());
                } else {
                    reloadProducts();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //  scanner listener
        scannerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an external scanner the icon toggles the barcode field and always hides
                // search, so the two inputs are never shown together. Without one it launches the
                // camera scanner, which first needs camera permission.
                if (externalScannerEnabled) {
                    searchInputLayout.setVisibility(View.GONE);
                    if (barcodeInputLayout.getVisibility() == View.GONE) {
                        barcodeInputLayout.setVisibility(View.VISIBLE);
                        barcodeInput.requestFocus();
                    } else {
                        barcodeInputLayout.setVisibility(View.GONE);
                    }
                } else {
                    openScannerActivity(HalfScannerActivity.class);
                }
            }
        });
        // sort
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
        // search
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the search field and always hides the barcode field. Hiding search
                // clears its text, which through the TextWatcher reloads the unfiltered list.
                barcodeInputLayout.setVisibility(View.GONE);
                if (searchInputLayout.getVisibility() == View.GONE) {
                    searchInputLayout.setVisibility(View.VISIBLE);
                    productSearchInput.requestFocus();
                } else {
                    productSearchInput.setText("");
                    searchInputLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupAddPartyButton() {
        addPartyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddParty();
            }
        });
    }

    /**
     * Used when manual quantity is on. If the product is not yet in the cart, it first appends a
     * one-unit entry built like a plain tap, so the cart already holds it while the dialog is
     * open. The dialog cannot be cancelled, so the user leaves it only through Apply (once the
     * input is valid) or Remove.
     */
    private void showQtyPriceDialog(final Product product) {
        final SalesBillItem[] existingProduct = {null};
        // There is no break, so the last matching entry is kept. existingProduct[0] stays null
        // only when the product is not in the cart.
        for (SalesBillItem cartItem : cartItems) {
            if (cartItem.getProduct_id() == product.getProduct_id()) {
                existingProduct[0] = cartItem;
            }
        }
        if (existingProduct[0] == null) {
            existingProduct[0] = new SalesBillItem();

            existingProduct[0].setProduct_name(product.getProduct_name());
            existingProduct[0].setProduct_id(product.getProduct_id());
            int qty = 1;

            double salePrice = product.getSale_price();
            existingProduct[0].setQty(qty);
            existingProduct[0].setItem_description("");
            existingProduct[0].setItem_serial_no("");
            existingProduct[0].setHsn(product.getHsn_code() != null ? (product.getHsn_code()).toString() : "");
            existingProduct[0].setMeasurement_id(product.getMeasurement_id());
            existingProduct[0].setMeasurement((product.getMeasurements() != null) ? product.getMeasurements() : "None");

            double gstPer = product.getGst_per();
            existingProduct[0].setGst_id(product.getGst_id());
            existingProduct[0].setGst_per(gstPer);

            double basePrice = salePrice; //fixed value even qty is changing
            existingProduct[0].setSale_rate(salePrice);

            if (product.getSale_tax_excluding() == 0) {
                existingProduct[0].setIncluding_gst(true);
            } else {
                existingProduct[0].setIncluding_gst(false);
            }
            if (salePrice > 0 && gstPer > 0 && product.getSale_tax_excluding() == 0) {
                basePrice = BillingHelpers.computeRatio(gstPer, 100, qty, salePrice);
            }
            existingProduct[0].setBase_price(basePrice);
            existingProduct[0].setCess(0);
            existingProduct[0].setDiscount_per(0);
            existingProduct[0].setDiscount_per_unit(0);
            existingProduct[0].setDiscount_per(0);
            double totalAmt = basePrice * qty;
            double taxableAmt = totalAmt - 0;
            existingProduct[0].setTaxable_amount(taxableAmt);
            existingProduct[0].setDiscount_amount(0);
            double totalGstAmt = 0;
            if (gstPer > 0) {
                totalGstAmt = ((taxableAmt) * gstPer) / 100;
                existingProduct[0].setGst_amount(totalGstAmt);
            } else {
                existingProduct[0].setGst_amount(0);
            }
            existingProduct[0].setCess_amount(0);

            double totalPrice = taxableAmt + totalGstAmt + 0;
            existingProduct[0].setTotal_amount(totalPrice);
            cartItems.add(existingProduct[0]);
        }
        final Dialog dialog = new Dialog(this, R.style.PauseDialog);
        dialog.setContentView(R.layout.product_qty_price_dialog);
        final EditText qtyField = (EditText) dialog.findViewById(R.id.qty_field);
        final EditText priceField = (EditText) dialog.findViewById(R.id.price_field);
        final CheckBox adjustCheck = (CheckBox) dialog.findViewById(R.id.adjust_check);
        // The fields are filled by string concatenation of doubles, so a quantity of 1 shows as
        // "1.0".
        qtyField.setText("" + existingProduct[0].getQty());
        priceField.setText("" + existingProduct[0].getSale_rate());

        Button applyBtn = (Button) dialog.findViewById(R.id.apply_btn);
        Button removeBtn = (Button) dialog.findViewById(R.id.remove_btn);

        // An item saved with adjusted quantity reopens with the box ticked and the quantity field
        // locked.
        if (existingProduct[0].isAdjustedQty()) {
            adjustCheck.setChecked(true);
            qtyField.setEnabled(false);
        }

        // Ticking derives the quantity from the typed price divided by the product's catalogue
        // sale price. For example, 50 for a product selling at 200 gives 0.250. Unticking only
        // unlocks the field and keeps the last value.
        adjustCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                if (status) {
                    qtyField.setEnabled(false);
                    if (BillingHelpers.editTextLength(priceField) > 0) {
                        // Text that is not a number makes parseDouble throw. A catalogue sale
                        // price of 0 makes the double division give Infinity, or NaN for 0 divided
                        // by 0.
                        Double price = Double.parseDouble(priceField.getText().toString().trim());
                        Double qty = price / product.getSale_price();
                        qtyField.setText(FormatUtils.threeDecimalFormat.format(qty));
                    }
                } else {
                    qtyField.setEnabled(true);
                }
            }
        });
        priceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While the box is ticked, each edit of the price recomputes the quantity the same
                // way. The quantity field itself is disabled meanwhile.
                if (adjustCheck.isChecked()) {
                    if (editable.toString().length() > 0) {
                        Double qty = BillingHelpers.parseEditableDouble(editable) / product.getSale_price();
                        qtyField.setText(FormatUtils.threeDecimalFormat.format(qty));
                    }
                }
            }
        });
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks in order: quantity empty, quantity not positive, price empty, price not
                // positive. The first failure focuses that field, shows a toast and keeps the
                // dialog open.
                if (BillingHelpers.editTextLength(qtyField) <= 0) {
                    qtyField.requestFocus();
                    Toast.makeText(POSOrderActivity.this, "Please Enter Qty!", Toast.LENGTH_SHORT).show();
                } else if (BillingHelpers.parseTextDouble(qtyField) <= 0) {
                    qtyField.requestFocus();
                    Toast.makeText(POSOrderActivity.this, "Invalid Qty!", Toast.LENGTH_SHORT).show();
                } else if (BillingHelpers.editTextLength(priceField) <= 0) {
                    priceField.requestFocus();
                    Toast.makeText(POSOrderActivity.this, "Please add sale price!", Toast.LENGTH_SHORT).show();
                } else if (BillingHelpers.parseTextDouble(priceField) <= 0) {
                    priceField.requestFocus();
                    Toast.makeText(POSOrderActivity.this, "Invalid Sale Price!", Toast.LENGTH_SHORT).show();
                } else {
                    boolean isExists = false;
                    SalesBillItem existingProduct = null;
                    for (SalesBillItem cartItem : cartItems) {
                        if (cartItem.getProduct_id() == product.getProduct_id()) {
                            existingProduct = cartItem;
                            isExists = true;
                        }
                    }
                    // If the product is no longer in the cart nothing is changed, but the dialog
                    // still closes below.
                    if (isExists && existingProduct != null) {
                        existingProduct.setAdjustedQty(adjustCheck.isChecked());
                        double qty = BillingHelpers.parseTextDouble(qtyField);

                        double salePrice = BillingHelpers.parseTextDouble(priceField);
                        existingProduct.setQty(qty);
                        existingProduct.setItem_description("");
                        existingProduct.setItem_serial_no("");
                        existingProduct.setHsn(product.getHsn_code() != null ? (product.getHsn_code()).toString() : "");
                        existingProduct.setMeasurement_id(product.getMeasurement_id());
                        existingProduct.setMeasurement((product.getMeasurements() != null) ? product.getMeasurements() : "None");

                        double gstPer = product.getGst_per();
                        existingProduct.setGst_id(product.getGst_id());
                        existingProduct.setGst_per(gstPer);

                        existingProduct.setSale_rate(salePrice);

                        if (product.getSale_tax_excluding() == 0) {
                            existingProduct.setIncluding_gst(true);
                        } else {
                            existingProduct.setIncluding_gst(false);
                        }
                        // The typed price replaces the sale rate. For a GST-inclusive product
                        // computeRatio is called with a quantity of 1, so the stored base price is
                        // a per-unit value.
                        if (salePrice > 0 && gstPer > 0 && product.getSale_tax_excluding() == 0) {
                            salePrice = BillingHelpers.computeRatio(gstPer, 100, 1, salePrice);
                        }
                        existingProduct.setBase_price(salePrice);
                        existingProduct.setCess(0);
                        existingProduct.setDiscount_per(0);
                        existingProduct.setDiscount_per_unit(0);
                        existingProduct.setDiscount_per(0);
                        // With adjusted quantity the entered price is taken as the whole line
                        // amount, so taxable is one unit of base price and the fractional quantity
                        // is only recorded. For example, a tax-excluded 50 at 18% gives taxable
                        // 50, GST 9 and total 59 whatever quantity is shown. Otherwise taxable is
                        // quantity times base, so 3 × 40 gives 120.
                        double totalAmt = (adjustCheck.isChecked() ? 1 : qty) * salePrice;
                        double taxableAmt = totalAmt - 0;
                        existingProduct.setTaxable_amount(taxableAmt);
                        existingProduct.setDiscount_amount(0);
                        double totalGstAmt = 0;
                        if (gstPer > 0) {
                            totalGstAmt = ((taxableAmt) * gstPer) / 100;
                            existingProduct.setGst_amount(totalGstAmt);
                        } else {
                            existingProduct.setGst_amount(0);
                        }
                        existingProduct.setCess_amount(0);

                        double totalPrice = taxableAmt + totalGstAmt + 0;
                        existingProduct.setTotal_amount(totalPrice);

                        refreshProductList();
                        updateTotals();
                    }
                    dialog.dismiss();
                }
            }
        });
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalesBillItem existingProduct = null;
                for (SalesBillItem cartItem : cartItems) {
                    if (cartItem.getProduct_id() == product.getProduct_id()) {
                        existingProduct = cartItem;
                    }
                }
                if (existingProduct != null) {
                    cartItems.remove(existingProduct);
                    refreshProductList();
                    updateTotals();
                }
                dialog.dismiss();
            }
        });
        // Back presses and outside taps are ignored, so the entry added when the dialog opened
        // stays in the cart until Apply or Remove.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Runs after the sale is saved and only when thermal printing is switched on and a printer
     * with an address is configured. Wi-Fi and USB printers print directly. Bluetooth printers
     * also need a port, all permissions and printReady. Rows are 32 characters for the "2 inch
     * (58mm)" page size and 48 for any other or missing size. Each failed check only shows a
     * toast, and the saved sale stays saved.
     */
    private void printInvoice(int invoiceId) {
        if (defaultThermalPrinter != null && !defaultThermalPrinter.equals("") && !defaultThermalPrinter.equals("false")) { // print invoice if enabled
            if (printerModel != null && printerModel.getPrinter_address() != null && !printerModel.getPrinter_address().isEmpty()) {
                // Connection types are matched case-sensitively against "wifi", "usb" and
                // "bluetooth". Any other value reaches the configure-printer toast.
                if (printerModel.getPrinter_connection_type().equals("wifi") || printerModel.getPrinter_connection_type().equals("usb")) {
                    if (printerPageSize != null && !printerPageSize.equals("")) {
                        if (printerPageSize.equals("2 inch (58mm)")) {
                            printerHelper.printInvoice(invoiceId, 32);
                        } else {
                            printerHelper.printInvoice(invoiceId, 48); // 3 inch row length
                        }
                    } else {
                        printerHelper.printInvoice(invoiceId, 48); // 3 inch row length
                    }
                } else if (printerModel.getPrinter_connection_type().equals("bluetooth")) {
                    // port, permission and connection check
                    if (printerModel.getPrinter_port() != null && !printerModel.getPrinter_port().isEmpty()
                            && checkBluetoothPermissions() && printReady) {
                        if (printerPageSize != null && !printerPageSize.equals("")) {
                            if (printerPageSize.equals("2 inch (58mm)")) {
                                printerHelper.printInvoice(invoiceId, 32);
                            } else {
                                printerHelper.printInvoice(invoiceId, 48); // 3 inch row length
                            }
                        } else {
                            printerHelper.printInvoice(invoiceId, 48); // 3 inch row length
                        }
                    } else {
                        Toast.makeText(POSOrderActivity.this, "Bluetooth Permission is Missing or Bluetooth is not Turn On.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // unknown printer connection type
                    Toast.makeText(POSOrderActivity.this, "Please Configure Billing Printer First.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // printer address is empty
                Toast.makeText(POSOrderActivity.this, "Please Configure Billing Printer First.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Refills the shared list in place with the unfiltered query under the current sort and
     * appends the -100 marker, matching the shape loadInitialData builds. It runs when search is
     * cleared, after Save in the sort dialog and after a product is added.
     */
    private void reloadProducts() {
        productsByCategory.clear();
        List<ProductByCategory> updatedCategories = dbHelper.getProductsGroupedByCategory(sortOptions[sortChoice]);
        productsByCategory.addAll(updatedCategories);
        // add blank space at the end of categories
        ProductByCategory productcategory3 = new ProductByCategory();
        productcategory3.setCategory_id(-100);
        productsByCategory.add(productcategory3);
        productListAdapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild as reloadProducts, but from the filtered query for the search text, still under
     * the current sort and with the same trailing marker.
     */
    private void filterProducts(String search) {
        productsByCategory.clear();
        List<ProductByCategory> updatedCategories = dbHelper.getFilteredProductsByCategory(search, sortOptions[sortChoice]);
        productsByCategory.addAll(updatedCategories);
        // add blank space at the end of categories
        ProductByCategory productcategory3 = new ProductByCategory();
        productcategory3.setCategory_id(-100);
        productsByCategory.add(productcategory3);
        productListAdapter.notifyDataSetChanged();
    }

    /**
     * Prepares the screen for the next sale after a successful save. It empties the cart and the
     * payment reference, fetches a fresh invoice number and today's date, reselects "Cash" and
     * returns to cash sale. The product adapter is notified because it reads the cleared
     * cartItems. updateTotals then shows zero totals and ticks the received box.
     */
    private void resetBill() {
        savedBillId = 0;
        paymentRefInput.setText("");
        cartItems.clear();
        invoiceNumber = 0;
        loadInvoiceDateAndNumber();
        for (final CashBankModel cashBank : cashBanks) {
            if (cashBank.getCash_bank_name().equals("Cash")) {
                cashBank.setSetCurrent(true);
                paymentModeId = cashBank.getCash_bank_id();
            } else {
                cashBank.setSetCurrent(false);
            }
        }
        selectedParty = null;
        cashSaleButton.setText("Cash Sale");
        productListAdapter.notifyDataSetChanged();
        paymentModeAdapter.notifyDataSetChanged();
        updateTotals();
    }

    /**
     * Yes finishes the activity and discards an unsaved cart. The dialog is cancelable, so back or
     * an outside tap keeps the bill.
     */
    private void showExitDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.alert_text_save_info));
        builder.setMessage(getString(R.string.exit_alert_text));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.yes_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        finish();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.no_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Reads the persisted choice first so the dialog opens on the saved option. A tap on an option
     * only changes sortChoice in memory. Save writes it to preferences and reloads the product
     * list.
     */
    private void showSortDialog() {
        sortChoice = preferences.getInt("sort_choice", 2);
        AlertDialog.Builder builder = new AlertDialog.Builder(POSOrderActivity.this);
        builder.setTitle("Sort By");
        // single choice list of sort options
        builder.setSingleChoiceItems(sortOptions, sortChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // user checked an item
                sortChoice = i;
            }
        });
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                preferences.setInt("sort_choice", sortChoice);
                reloadProducts();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }

    /**
     * runOnUiThread runs the notify at once when called on the UI thread and posts it otherwise,
     * so this can be called from either.
     */
    private void refreshProductList() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                productListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sums each cart item's total_amount and quantity. The received amount shows the full total,
     * for example 118 + 59 shows 177. The items text gets the summed quantity formatted as a
     * double, so two single units show as "2.0".
     */
    private void updateTotals() {
        double totalAmount = 0;
        double totalQty = 0;
        for (SalesBillItem item : cartItems) {
            totalAmount = totalAmount + item.getTotal_amount();
            totalQty = totalQty + item.getQty();
        }
        // Ticking the box counts the full total as received by default after every cart change. If
        // it was unticked, its listener also shows the received section again.
        receivedCheckBox.setChecked(true);
        totalText.setText("Total: " + FormatUtils.currencyFormat.format(totalAmount));
        amountReceivedText.setText("Amt. Received: " + FormatUtils.currencyFormat.format(totalAmount));
        itemsCountText.setText(getString(R.string.bill_items_text, String.valueOf(totalQty)));
    }

    private boolean validateCart() {
        if (cartItems.size() <= 0) {
            Toast.makeText(POSOrderActivity.this, "Please add products for invoice by clicking on products.", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Pads the root view by the system bar insets and returns the insets unconsumed, so child
     * views still receive them.
     */
    private static WindowInsetsCompat padViewForInsets(View v, WindowInsetsCompat windowInsets) {
        Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(imeInsets.left, imeInsets.top, imeInsets.right, imeInsets.bottom);
        return windowInsets;
    }

    /**
     * Public entry to the same padding, for use as a window insets listener outside this class.
     */
    public static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat windowInsets) {
        return padViewForInsets(v, windowInsets);
    }

    /**
     * Builds the SaleBill header and its item rows from cartItems and stores them in one
     * dbHelper.saveSale call, which returns the new sale id, or a value of 0 or less on failure.
     * The bill is a cash sale when no party is selected or the selected party is named "Cash
     * Sale". The state stays "Select State" unless the selected party has one.
     */
    private void saveInvoice() {
        boolean cashSale = true;
        String partyState = "Select State";
        if (selectedParty != null) {
            if (selectedParty.getParty_name() != null && !selectedParty.getParty_name().equals("Cash Sale")) {
                cashSale = false;
            }
            if (selectedParty.getParty_state() != null) {
                partyState = selectedParty.getParty_state();
            }
        }

        ArrayList<SaleProductDetails> billItemModels = new ArrayList<SaleProductDetails>();
        // set the amount details
        double totalAmount = 0;
        double sgstTaxAmount = 0;
        double cgstTaxAmount = 0;
        double igstTaxAmount = 0;
        double taxableAmount = 0;
        double discountAmount = 0;

        for (SalesBillItem item : cartItems) {
            // Items with a non-positive product id are left out of both the header totals and the
            // saved rows.
            if (item.getProduct_id() > 0) { // is valid product
                taxableAmount = taxableAmount + item.getTaxable_amount();
                // Each item's GST is recorded both as equal SGST and CGST halves and as full IGST,
                // in the header and in the row. For example, GST of 18 on a taxable 100 adds 9 to
                // SGST, 9 to CGST and 18 to IGST.
                sgstTaxAmount = sgstTaxAmount + (item.getGst_amount() > 0 ? item.getGst_amount() / 2 : 0);
                cgstTaxAmount = cgstTaxAmount + (item.getGst_amount() > 0 ? item.getGst_amount() / 2 : 0);
                igstTaxAmount = igstTaxAmount + item.getGst_amount();

                discountAmount = discountAmount + item.getDiscount_amount();
                totalAmount = totalAmount + item.getTotal_amount();

                SaleProductDetails itemModel = new SaleProductDetails();
                itemModel.setProduct_id(item.getProduct_id());
                itemModel.setProduct_description((item.getItem_description() != null ? item.getItem_description() : "").toString());
                itemModel.setProduct_serial_no((item.getItem_serial_no() != null ? item.getItem_serial_no() : "").toString());
                itemModel.setHsn_code((item.getHsn() != null ? item.getHsn().toString() : ""));
                itemModel.setMeasurement_id(item.getMeasurement_id());
                itemModel.setSale_rate(item.getSale_rate());
                itemModel.setMeasurement(item.getMeasurement());
                // Booleans are stored as 1 or 0 here and for the adjusted-quantity flag below.
                itemModel.setPrice_inclusive_tax(item.isIncluding_gst() ? 1 : 0);
                itemModel.setQty(item.getQty());
                itemModel.setGst_id(item.getGst_id());
                itemModel.setIgst_per(item.getGst_per());
                itemModel.setIgst(item.getGst_amount());
                itemModel.setSgst_per(item.getGst_per() / 2);
                itemModel.setSgst((item.getGst_amount() / 2));
                itemModel.setCgst_per(item.getGst_per() / 2);
                itemModel.setCgst((item.getGst_amount() / 2));
                itemModel.setDiscount_per(item.getDiscount_per());
                itemModel.setDiscount_per_unit(item.getDiscount_per_unit());
                itemModel.setDiscount_amount(item.getDiscount_amount());
                itemModel.setCess_per(item.getCess());
                itemModel.setCess_amount(item.getCess_amount());

                itemModel.setTotal_amount(item.getTotal_amount());
                itemModel.setTaxable_amount(item.getTaxable_amount());

                itemModel.setGst_per(item.getGst_per());
                itemModel.setGst_amount(item.getGst_amount());

                itemModel.setAdjustedQty(item.isAdjustedQty() ? 1 : 0);
                billItemModels.add(itemModel);
            }

        }

        SaleBill sale = new SaleBill();
        sale.setInvoice_no(invoiceNumber);
        sale.setInvoice_date(invoiceDate);
        // When cashSale is false, selectedParty is non-null, because only a selected party can
        // clear the flag.
        sale.setParty_id(cashSale ? 0 : selectedParty.getParty_id());
        sale.setParty_name(cashSale ? "Cash Sale" : selectedParty.getParty_name());
        sale.setTaxable_amount(taxableAmount);
        sale.setSgst_tax_amount(sgstTaxAmount);
        sale.setCgst_tax_amount(cgstTaxAmount);
        sale.setIgst_tax_amount(igstTaxAmount);
        sale.setDiscount_amount(discountAmount);

        // Round-off is always 0, so the stored total is the exact sum of the item totals.
        sale.setRound_off(0);
        sale.setTotal_amount(totalAmount);
        sale.setIs_cash_sale(cashSale ? 1 : 0);
        // The paid amount is set to the total only when the received box is ticked and the total
        // is positive. Otherwise it is left as SaleBill holds it by default.
        if (receivedCheckBox.isChecked()) {
            if (totalAmount > 0) {
                sale.setPaid_amount(totalAmount);
            }
        } else {
            totalAmount = 0;
        }
        // A cash sale stores blank billing name and phone, and its party id is 0.
        if (cashSale) {
            sale.setBilling_name("");
            sale.setBilling_phone("");
        }
        sale.setState(partyState);
        sale.setPayment_mode(paymentModeId);
        sale.setPayment_ref_no(BillingHelpers.editTextLength(paymentRefInput) > 0 ? paymentRefInput.getText().toString() : "");
        sale.setInvoice_notes("");
        // Marks the sale as not created from an order, an estimate or a challan, with id 0 for
        // each.
        sale.setFromSaleOrder(false);
        sale.setSaleOrderId(0);
        sale.setFromEstimate(false);
        sale.setSaleEstimateId(0);
        sale.setFromChallan(false);
        sale.setDeliveryChallanId(0);

        // On success the invoice is printed before resetBill, then resetBill sets savedBillId back
        // to 0. On failure the cart and the invoice number are kept, so the user can try again.
        int saleId = dbHelper.saveSale(sale, billItemModels);
        savedBillId = saleId;
        if (saleId > 0) {
            printInvoice(saleId); // print invoice after complete
            resetBill();
            Toast.makeText(POSOrderActivity.this, "Sale Invoice Create Successfully.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(POSOrderActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The call order matters. preferences and sortChoice come before loadInitialData queries with
     * them. initViews creates the lists and adapters that loadInitialData fills. initPartyViews
     * creates parties and partySelectLayout before setupClickListeners and loadParties use them.
     * The invoice number and date are read last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_order);
        // Below API 35 no insets listener is installed and the root view keeps its layout padding.
        if(Build.VERSION.SDK_INT  >= 35){
            // Draw edge to edge and pad the root view by the system bar insets
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.pos_root_layout);
            // The static method reference matches OnApplyWindowInsetsListener's (View,
            // WindowInsetsCompat) signature.
            ViewCompat.setOnApplyWindowInsetsListener(rootView, POSOrderActivity::padViewForInsets);
        }
        // filter+sorting
        preferences = new PrefManager(POSOrderActivity.this);
        sortChoice = preferences.getInt("sort_choice", 2);
        setupToolbar();
        initViews();
        initPartyViews();
        setupClickListeners();
        setupAddPartyButton();
        loadInitialData();
        loadParties();
        loadInvoiceDateAndNumber();
    }

    /**
     * Disconnecting releases whatever connection printerHelper opened through the print buttons or
     * printing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (printerHelper != null) {
            printerHelper.disconnect();
        }
    }

    /**
     * Back first closes the party picker and restores the bill views and title. Only on the bill
     * itself does it ask to confirm exit.
     */
    @Override
    public void onBackPressed() {
        if (partySelectionActive) {
            billContentLayout.setVisibility(View.VISIBLE);
            partySelectLayout.setVisibility(View.GONE);
            billLayout.setVisibility(View.VISIBLE);
            partySelectionActive = false;
            actionBar.setTitle("Create Bill");
        } else {
            showExitDialog();
        }
    }

    /**
     * The toolbar home button follows the same two steps as back. The event still goes to super,
     * which handles ids other than home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (partySelectionActive) {
                billContentLayout.setVisibility(View.VISIBLE);
                partySelectLayout.setVisibility(View.GONE);
                billLayout.setVisibility(View.VISIBLE);
                partySelectionActive = false;
                actionBar.setTitle("Create Bill");
            } else {
                showExitDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // check printer status
    private void checkPrinterConnection() {
        if (printerModel == null || printerModel.getPrinter_address() == null || printerModel.getPrinter_address().isEmpty() || printerModel.getPrinter_port() == null || printerModel.getPrinter_port().isEmpty()) {
            printerErrorLayout.setVisibility(View.VISIBLE);
            printerStatusText.setText("Printer not configured.");
            printerActionButton.setText(getResources().getString(R.string.setup_printer));
            printerErrorType = 1;
        } else {
            if (printerModel.getPrinter_connection_type().equals("wifi")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Socket s;
                        try {
                            s = new Socket(printerModel.getPrinter_address(), Integer.parseInt(printerModel.getPrinter_port()));
                        } catch (UnknownHostException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    printerErrorLayout.setVisibility(View.VISIBLE);
                                    printerStatusText.setText("Printer not connected.");
                                    printerActionButton.setText(getResources().getString(R.string.recheck_printer));
                                    printerErrorType = 3;
                                }
                            });
                            e.printStackTrace();
                            return;
                        } catch (NoRouteToHostException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    printerErrorLayout.setVisibility(View.VISIBLE);
                                    printerStatusText.setText("Printer not connected.");
                                    printerActionButton.setText(getResources().getString(R.string.recheck_printer));
                                    printerErrorType = 3;
                                }
                            });
                            e.printStackTrace();
                            return;
                        } catch (IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    printerErrorLayout.setVisibility(View.VISIBLE);
                                    printerStatusText.setText("Printer not connected.");
                                    printerActionButton.setText(getResources().getString(R.string.recheck_printer));
                                    printerErrorType = 3;
                                }
                            });
                            e.printStackTrace();
                            return;
                        }
                        if (s.isConnected()) {
                            try {
                                s.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    printerErrorLayout.setVisibility(View.VISIBLE);
                                    printerStatusText.setText("Printer not connected.");
                                    printerActionButton.setText(getResources().getString(R.string.recheck_printer));
                                    printerErrorType = 3;
                                }
                            });
                        }
                    }
                }).start();
            } else if (printerModel.getPrinter_connection_type().equals("bluetooth")) {
                if (checkBluetoothPermissions()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (BluetoothHelper.connect(POSOrderActivity.this, printerModel.getPrinter_address(), printerModel.getPrinter_port())) {
                                printerErrorLayout.setVisibility(View.GONE);
                            } else {
                                printerErrorLayout.setVisibility(View.VISIBLE);
                                printerStatusText.setText("Printer not connected.");
                                printerActionButton.setText(getResources().getString(R.string.recheck_printer));
                                printerErrorType = 2;
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(POSOrderActivity.this, "Bluetooth Permission is Missing or Bluetooth is not Turn On.", Toast.LENGTH_SHORT).show();
                    printerErrorLayout.setVisibility(View.VISIBLE);
                    printerStatusText.setText("Printer not connected.");
                    printerActionButton.setText(getResources().getString(R.string.recheck_printer));
                    printerErrorType = 2;
                }
            }
        }
    }

    /**
     * Stamps the bill with today's date as dd-MM-yyyy in the device locale and asks the database
     * for the next sales invoice number. It runs at startup and in resetBill, so a bill keeps the
     * date from when the screen opened or last reset.
     */
    private void loadInvoiceDateAndNumber() {
        Date current = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        invoiceDate = sdf.format(current);
        invoiceNumber = dbHelper.getNextSalesInvoiceNo();
    }

    /**
     * Creates the party list before the adapter that wraps it and installs a search that filters
     * through the adapter on every keystroke. loadParties fills the list later.
     */
    private void initPartyViews() {
        parties = new ArrayList<Party>();
        partySelectLayout = (RelativeLayout) findViewById(R.id.party_select_layout);
        addPartyButton = (Button) findViewById(R.id.add_party_button);
        partySearchInput = (EditText) findViewById(R.id.searchInput);
        partyRecyclerView = (RecyclerView) findViewById(R.id.party_list);

        partyLayoutManager = new LinearLayoutManager(POSOrderActivity.this, LinearLayoutManager.VERTICAL, false);
        partyRecyclerView.setLayoutManager(partyLayoutManager);
        partyRecyclerView.setHasFixedSize(false);

        partyAdapter = new PartyAdapter(POSOrderActivity.this, parties, partyClickListener);
        partyRecyclerView.setAdapter(partyAdapter);

        partySearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filter the party list by the search input
                partyAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Result codes this screen reacts to. Any other code, including RESULT_OK and RESULT_CANCELED,
     * is ignored.
     */
    private static final int RESULT_PARTY_SAVED = 152;
    private static final int RESULT_PRODUCT_SAVED = 154;

    /**
     * Registered as a field initializer, so registration happens while the activity is
     * constructed, before it starts, as registerForActivityResult requires. A saved party reloads
     * the party list and redraws it. A saved product reloads the grouped products.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                int resultCode = result.getResultCode();
                if (resultCode == RESULT_PARTY_SAVED) {
                    loadParties();
                    partyAdapter.notifyDataSetChanged();
                } else if (resultCode == RESULT_PRODUCT_SAVED) {
                    reloadProducts();
                }
            }
    );

    /**
     * Without camera permission it stores the target and requests the permission, and
     * onRequestPermissionsResult launches the scanner after a grant. With permission it starts the
     * scanner directly, marking the POS origin and passing the current cart as a Serializable
     * "all_items" extra. BARCODE_SCAN_REQUEST lets onActivityResult recognise the reply.
     */
    public void openScannerActivity(Class<?> targetActivity) {
        // Check camera permission first
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission not granted, request it
            pendingScannerClass = targetActivity;
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST
            );
        } else {
            // Permission already granted, launch activity
            Intent scanningIntent = new Intent(this, targetActivity);
            scanningIntent.putExtra("from_pos", true);
            scanningIntent.putExtra("all_items", cartItems);
            startActivityForResult(scanningIntent, BARCODE_SCAN_REQUEST);
        }
    }

    public void openAddParty() {
        Intent addPartyIntent = new Intent(this, AddPartyActivity.class);
        resultLauncher.launch(addPartyIntent);
    }

    public void openAddProduct() {
        Intent addProductIntent = new Intent(this, AddProductActivity.class);
        resultLauncher.launch(addProductIntent);
    }

    // Handle activity results
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply to BARCODE_SCAN_REQUEST is handled. A non-empty "scan_barcode"
        // list replaces the whole cart rather than being merged into it. An empty or missing list
        // leaves the cart unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BARCODE_SCAN_REQUEST && resultCode == RESULT_OK) {
            // Get the scanned products
            ArrayList<SalesBillItem> scannedItems = new ArrayList<>();
            scannedItems = (ArrayList<SalesBillItem>) data.getSerializableExtra("scan_barcode");
            if (scannedItems != null && !scannedItems.isEmpty()) {
                // Replace the cart with the scanned items
                cartItems.clear();
                // The list is refilled in place, because productListAdapter holds this same
                // cartItems object.
                cartItems.addAll(scannedItems);
                refreshProductList();
                // Update totals
                updateTotals();
            }
        }
    }

    // Handle permission results
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the camera request code is handled here. The Bluetooth and location request codes
        // from checkBluetoothPermissions fall through to super.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // grantResults is empty when the request was interrupted, so that case is treated as a
            // denial and only shows the toast. A grant launches the remembered scanner with the
            // same extras as openScannerActivity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission granted
                if (pendingScannerClass != null) {
                    // Launch the pending scanner activity
                    Intent scanningIntent = new Intent(this, pendingScannerClass);
                    scanningIntent.putExtra("from_pos", true);
                    scanningIntent.putExtra("all_items", cartItems);
                    startActivityForResult(scanningIntent, BARCODE_SCAN_REQUEST);
                }
            } else {
                Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
