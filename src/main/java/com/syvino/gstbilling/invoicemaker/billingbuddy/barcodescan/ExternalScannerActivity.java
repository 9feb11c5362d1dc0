/*
 * Collects items by barcode from a text field that a scanner types into. For each product it
 * finds, it builds a priced SalesBillItem and lists it through a SalesBillAdapter. Items passed in
 * as all_items are shown alongside new scans, and each scan is added to both scannedItems and
 * sessionItems before updateTotals recomputes the footer. Done returns the list under
 * scan_barcode: only this session's scans when from_pos is set, otherwise everything shown. The
 * TextWatcher reaches the database helper and the total refresh through the static getDbHelper and
 * refreshTotals helpers.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.barcodescan;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesBillAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.ArrayList;

public class ExternalScannerActivity extends AppCompatActivity {

    EditText barcodeInput;
    Button doneButton;
    TextView itemCountText;
    //Adapter
    RecyclerView itemsList;
    SalesBillAdapter itemsAdapter;
    LinearLayoutManager layoutManager;

    /**
     * scannedItems backs the list and the totals and includes items handed in; sessionItems holds
     * only the items scanned here.
     */
    ArrayList<SalesBillItem> scannedItems, sessionItems;
    TextView totalText;
    Button cancelButton;
    private BillingDatabaseHelper dbHelper;
    /**
     * Read from the from_pos extra in onCreate; it picks which list Done returns.
     */
    boolean fromPos = false;



    /**
     * Sums total_amount and qty over every shown item, so pre-loaded items count too. count is a
     * double, so the label reads like Items: 3.0.
     */
    private void updateTotals() {

        double total = 0;
        double count = 0;
        for(SalesBillItem item : scannedItems) {
            //Calculate total
            total += item.getTotal_amount();
            count += item.getQty();
        }
        totalText.setText("Total: "+FormatUtils.currencyFormat.format(total));
        itemCountText.setText("Items: "+count);

        //Notify Adapter
        itemsAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_external_barcode_reader);

        dbHelper = new BillingDatabaseHelper(this);
        scannedItems = new ArrayList<>();
        sessionItems = new ArrayList<>();

        barcodeInput = findViewById( R.id.barcode_scanner_value );
        itemCountText = findViewById( R.id.items_nav );
        totalText = findViewById( R.id.total_nav );
        cancelButton = findViewById( R.id.cancel_button );
        doneButton = findViewById( R.id.continue_scaned_bycode );

        itemsList = findViewById( R.id.activity_scaned_items_rv );
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        itemsList.setLayoutManager(layoutManager);
        itemsList.setHasFixedSize(false);

        itemsAdapter = new SalesBillAdapter(ExternalScannerActivity.this, scannedItems, null);
        itemsList.setAdapter(itemsAdapter);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing listed, the activity finishes without setting a result, so the
                // caller gets the default cancelled result.
                if(scannedItems.size() > 0) {
                    Intent intent = new Intent();
                    // Example: opened from the POS with 2 items handed in and 1 scan, Done returns
                    // just the 1 new item; otherwise it returns all 3.
                    intent.putExtra("scan_barcode", fromPos ? sessionItems : scannedItems );
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    finish();
                }
            }
        });

        barcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so while a scanner types a code one character at a time,
                // each partial code is looked up until one matches. Clearing the field after a
                // match calls back here with empty text, which this check ignores.
                if(s.toString().length() > 0) {
                    try {
                        // A notification sound plays on each non-empty change, whether or not it
                        // matches. A failure to play is only logged.
                        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), sound);
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Product product = getDbHelper(ExternalScannerActivity.this).getProductByCode(s.toString());
                    // An unknown code, or a product without a positive id, leaves the text in
                    // place so more characters can extend it.
                    if(product != null && product.getProduct_id() > 0) {

                        //Add to list
                        SalesBillItem item = new SalesBillItem();
                        item.setProduct_name(product.getProduct_name());
                        item.setProduct_id(product.getProduct_id());

                        double saleRate = product.getSale_price();
                        double tax = 0;
                        tax = product.getGst_per();

                        item.setQty(1);
                        item.setItem_description("");
                        item.setItem_serial_no("");

                        //Product Fields
                        item.setHsn(product.getHsn_code() != null ? product.getHsn_code().toString() : "");

                        item.setMeasurement_id(product.getMeasurement_id());

                        String productUnit = product.getMeasurements();
                        if(productUnit == null) productUnit = "None";

                        item.setMeasurement(productUnit);
                        //Tax Fields
                        item.setGst_id(product.getGst_id());
                        item.setGst_per(tax);

                        item.setSale_rate(saleRate);

                        // A sale_tax_excluding of 0 means the stored sale price already includes
                        // GST.
                        if( product.getSale_tax_excluding() == 0) {
                            //Including All Tax
                            item.setIncluding_gst(true);
                        }else{
                            item.setIncluding_gst(false);
                        }
                        // For a tax-inclusive price, the base price is derived from the rate and
                        // the GST percent by BillingHelpers.computeRatio. Exclusive or untaxed
                        // prices are used as they are.
                        double saleRateAmount = saleRate;
                        //Check Including GST
                        if(saleRate > 0 && tax > 0 && product.getSale_tax_excluding() == 0) {
                            //Sales Rate is Including Tax
                            //Get Base Amount
                            saleRateAmount = BillingHelpers.computeRatio(tax,100.0, 1, saleRate);
                        }

                        item.setBase_price(saleRateAmount);

                        //Total Taxable Amount = (base_rate - discount_amount)
                        //Total Amount = Taxable Amount + Cess Amount + Tax Amount
                        double discount_amount = 0;
                        // Scanned items start with no cess and no discount, so the taxable amount
                        // equals the base price for the quantity of 1.
                        item.setCess(0);
                        item.setDiscount_per(0);
                        item.setDiscount_per_unit(0);
                        item.setDiscount_per(0);
                        //Compute Taxable Amount
                        double taxable_amount = saleRateAmount * 1
                                - discount_amount;
                        item.setTaxable_amount(taxable_amount);
                        item.setDiscount_amount(discount_amount);
                        //Compute Tax Amount
                        double taxAmount = 0;

                        // Example: a taxable amount of 100 at 18 percent gives tax of 18 and a
                        // total of 118. With tax 0, the tax amount stays 0.
                        if(tax > 0) {
                            taxAmount = (tax / 100) * taxable_amount;
                            item.setGst_amount(taxAmount);
                        }else {
                            item.setGst_amount(taxAmount);
                        }
                        //Compute Cess Amount
                        double cess_amount = 0;
                        item.setCess_amount(cess_amount);
                        //Compute TOtal
                        double total = taxable_amount + taxAmount + cess_amount;

                        item.setTotal_amount(total);

                        // Added to both lists so the shown total and the session result stay in
                        // step.
                        scannedItems.add(item);
                        sessionItems.add(item);

                        refreshTotals(ExternalScannerActivity.this);

                        // Clearing the field readies it for the next code.
                        s.clear();

                    }
                }
            }
        });

        // The extras are read after the listeners are set but before any input, and updateTotals
        // then shows totals for the handed-in items.
        fromPos = getIntent().getBooleanExtra("from_pos", false);
        // A missing or empty all_items extra leaves the list empty.
        ArrayList<SalesBillItem> items = (ArrayList<SalesBillItem>) getIntent().getSerializableExtra("all_items");
        if(items != null && !items.isEmpty()) scannedItems.addAll(items);

        updateTotals();

    }

    /**
     * These static accessors let the anonymous TextWatcher reach the helper and refresh the totals
     * through the activity instance.
     */
    public static BillingDatabaseHelper getDbHelper(ExternalScannerActivity scannerActivity) {
        return scannerActivity.dbHelper;
    }

    public static void refreshTotals(ExternalScannerActivity externalScannerActivity) {
        externalScannerActivity.updateTotals();
    }
}
