/*
 * Runs a keypad-driven cash billing screen: the user keys a quantity and a price on on-screen
 * buttons, adds them as line items, picks a payment mode, and saves the whole list as one cash
 * sale through BillingDatabaseHelper. Each keypad button goes through a static press method to a
 * private instance method that edits whichever of the quantity or price fields has focus, then
 * recomputes the line amount preview. The item list and the payment-mode list are shared with
 * their RecyclerView adapters, so every change is followed by notifyDataSetChanged and a totals
 * refresh. A successful save prints a receipt when a default printer is set, then resets the
 * screen with the next invoice number.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;





import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CalcItemAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CalcItemClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PaymentModeAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankActionHandler;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CalcItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ReceiptPrinter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.TypeSelectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


public class CalculatorBilling extends AppCompatActivity {

    /**
     * Shows the printer type chosen through typeListener; only the "Bill" action changes its
     * image.
     */
    ImageView typeImage;
    RecyclerView itemsRecycler, cashBankRecycler;

    /**
     * amountView is disabled in onCreate and only displays the qty × price preview written by
     * updateAmount.
     */
    EditText refNumberInput, qtyInput, priceInput, amountView;
    CheckBox receivedCheck;
    TextView totalText, receivedText, itemCountText;
    Button saveButton;
    TextView key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, decimalButton, clearButton, addItemButton;
    ImageButton backspaceButton;
    LinearLayout paymentLayout;

    /**
     * The same list instance is handed to CalcItemAdapter, so any add, remove or edit here must be
     * followed by notifyDataSetChanged for the screen to match.
     */
    ArrayList<CalcItem> calcItems;
    /**
     * Shared with PaymentModeAdapter; the selection handlers keep the current flag set only on
     * entries with the chosen id and clear it on the rest.
     */
    List<CashBankModel> cashBanks;

    LinearLayoutManager itemsLayoutManager;
    LinearLayoutManager cashBankLayoutManager;

    CalcItemAdapter itemsAdapter;
    PaymentModeAdapter cashBankAdapter;

    PrinterModel printerModel;
    ReceiptPrinter printerHelper;
    BillingDatabaseHelper billingDb;
    /**
     * Set by typeListener once ReceiptPrinter reports a type; Bluetooth printing in printReceipt
     * refuses to run while this is still false.
     */
    boolean typeSelected = false;
    /**
     * Read from settings in onCreate; null, an empty string or "false" makes printReceipt return
     * without printing or any message.
     */
    String defaultPrinter = null;
    /**
     * Read in onCreate; the value "2 inch (58mm)" prints 32 characters per line, and any other
     * value, empty or null prints 48.
     */
    String pageSize = "";

    /**
     * Records whether validation last sent the user to the price field; cleared whenever focus is
     * returned to the quantity field.
     */
    boolean priceFocused = false;
    /**
     * Id of the selected cash/bank entry, written into the sale's payment mode; it stays 0 if no
     * entry is named "Cash" and the user picks nothing.
     */
    int paymentModeId = 0;

    /**
     * Next sales invoice number from the database; fetched in onCreate and again after each
     * successful save by resetBill.
     */
    int invoiceNo = 0;
    int lastInvoiceId = 0;
    /**
     * Today's date as two-digit day, two-digit month and four-digit year joined by hyphens,
     * written into the saved SaleBill.
     */
    String invoiceDate = "";

    /**
     * Pads the view by the system bar insets so edge-to-edge content does not draw under the
     * status or navigation bars, and returns the insets unconsumed.
     */
    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat windowInsets) {
        // 7: system bars inset types
        Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return windowInsets;
    }

    /**
     * Public entry point that only forwards to applyPadding.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return applyPadding(view, windowInsets);
    }


    /**
     * Passed to ReceiptPrinter; any reported action marks a type as chosen, which unblocks
     * Bluetooth printing.
     */
    TypeSelectListener typeListener = new TypeSelectListener() {
        @Override
        public void onTypeSelected(String typeAction) {
            typeSelected = true;
            if (typeAction.equals("Bill")) {
                typeImage.setImageResource(R.drawable.bill_type);
            }
        }
    };

    /**
     * Opens a non-cancelable full-screen dialog for a tapped line item, prefilled with its
     * quantity and price; Update applies the same rules as the keypad (both present and above
     * zero) and edits the item in place, while Remove drops it.
     */
    CalcItemClickListener itemClickListener = new CalcItemClickListener() {
        @Override
        public void onItemClick(int position, CalcItem calcItem, View view) {
            Dialog dialog = new Dialog(CalculatorBilling.this, R.style.FullScreenDialogTheme);
            dialog.setContentView(R.layout.edit_item_dialog);
            EditText qtyEdit, priceEdit;
            qtyEdit = dialog.findViewById(R.id.qtyEdit);
            priceEdit = dialog.findViewById(R.id.priceEdit);
            // String concatenation turns the double into text, so a quantity of 2 shows as "2.0".
            qtyEdit.setText("" + calcItem.getQty());
            priceEdit.setText("" + calcItem.getPrice());
            Button updateButton = (Button) dialog.findViewById(R.id.updateButton);
            Button removeButton = (Button) dialog.findViewById(R.id.removeButton);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double qty = 0, price = 0;
                    // Quantity is checked before price; each failure returns early, leaving the
                    // dialog open with focus on the bad field.
                    if (BillingHelpers.editTextLength(qtyEdit) > 0) {
                        qty = BillingHelpers.parseTextDouble(qtyEdit);
                        if (qty <= 0) {
                            qtyEdit.requestFocus();
                            Toast.makeText(CalculatorBilling.this, "Invalid Qty!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        qtyEdit.requestFocus();
                        Toast.makeText(CalculatorBilling.this, "Please Enter Qty!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (BillingHelpers.editTextLength(priceEdit) > 0) {
                        price = BillingHelpers.parseTextDouble(priceEdit);
                        if (price <= 0) {
                            priceFocused = true;
                            priceEdit.requestFocus();
                            Toast.makeText(CalculatorBilling.this, "Invalid Sale Price!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        priceEdit.requestFocus();
                        Toast.makeText(CalculatorBilling.this, "Please add sale price!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The CalcItem is the same object held in calcItems, so setting it here is
                    // enough for the adapter and the totals to see the new values.
                    calcItem.setQty(qty);
                    calcItem.setPrice(price);

                    itemsAdapter.notifyDataSetChanged();
                    refreshTotals(CalculatorBilling.this);
                    dialog.dismiss();
                }
            });
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ArrayList.remove(Object) removes the first element equal to calcItem, then
                    // the list and totals are redrawn.
                    calcItems.remove(calcItem);
                    itemsAdapter.notifyDataSetChanged();
                    refreshTotals(CalculatorBilling.this);
                    dialog.dismiss();
                }
            });

            // Not cancelable, so the dialog closes only through Update after valid input or
            // through Remove.
            dialog.setCancelable(false);
            dialog.show();
        }
    };

    /**
     * Makes the tapped payment mode the only current one, stores its id for the sale, and shows a
     * reference field for any mode other than "Cash".
     */
    CashBankActionHandler cashBankClickListener = new CashBankActionHandler() {
        @Override
        public void onItemClick(int position, CashBankModel cashBankModelItem, View view) {
            paymentModeId = cashBankModelItem.getCash_bank_id();
            // Compares by id rather than by object, so every entry sharing the tapped id is marked
            // current and all others are cleared.
            for (CashBankModel cashBankItem : cashBanks) {
                if (cashBankItem.getCash_bank_id() == cashBankModelItem.getCash_bank_id()) {
                    cashBankItem.setSetCurrent(true);
                } else {
                    cashBankItem.setSetCurrent(false);
                }
            }

            // Cheque gets a cheque-number hint and every other non-Cash mode a transaction-number
            // hint; Cash hides the field.
            if (!cashBankModelItem.getCash_bank_name().equals("Cash")) {
                refNumberInput.setVisibility(View.VISIBLE);
                if (cashBankModelItem.getCash_bank_name().equals("Cheque")) {
                    refNumberInput.setHint("Enter Cheque Number");
                } else {
                    refNumberInput.setHint("Enter Transaction Number");
                }
            } else {
                refNumberInput.setVisibility(View.GONE);
            }
            // Redraws the horizontal list so the new current flag is shown.
            cashBankAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_billing);

        // Edge-to-edge insets handling is set up only on API 35 and above; older versions keep the
        // default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
            EdgeToEdge.enable(this);
            View mainView = findViewById(R.id.main);
            ViewCompat.setOnApplyWindowInsetsListener(mainView, CalculatorBilling::applyPadding);
        }


        setupActionBar();

        calcItems = new ArrayList<>();
        cashBanks = new ArrayList<>();
        billingDb = new BillingDatabaseHelper(this);
        // Tries the "BOTH" printer first; the check further down falls back to the "BILL" printer
        // when none is found or its id is not positive.
        printerModel = billingDb.getPrinter("BOTH");
        defaultPrinter = billingDb.getSetting("DEFAULT_PRINTER_THERMAL");

        // Preselects the entry named "Cash"; if several entries have that name, all are flagged
        // and the last one's id ends up in paymentModeId.
        cashBanks.addAll(billingDb.listCashBanks(false));
        for (CashBankModel cashBankItem : cashBanks) {
            if (cashBankItem.getCash_bank_name().equals("Cash")) {
                cashBankItem.setSetCurrent(true);
                paymentModeId = cashBankItem.getCash_bank_id();
            } else {
                cashBankItem.setSetCurrent(false);
            }

        }


        if (printerModel == null || printerModel.getPrinter_id() <= 0) {
            printerModel = billingDb.getPrinter("BILL");
        }

        typeImage = findViewById(R.id.typeImage);
        // Created after the printer fallback so ReceiptPrinter receives the printer that was
        // finally chosen.
        printerHelper = new ReceiptPrinter(this, this, billingDb, printerModel, typeListener);

        itemsRecycler = findViewById(R.id.itemsRecycler);
        cashBankRecycler = findViewById(R.id.cashBankRecycler);
        refNumberInput = findViewById(R.id.refNumberInput);
        qtyInput = findViewById(R.id.qtyInput);
        priceInput = findViewById(R.id.priceInput);
        amountView = findViewById(R.id.amountValue);
        amountView.setEnabled(false);

        // The on-screen keypad is the only input method, so the system keyboard is kept from
        // appearing on both fields.
        disableSoftKeyboard(qtyInput);
        disableSoftKeyboard(priceInput);

        receivedCheck = findViewById(R.id.receivedCheck);
        paymentLayout = findViewById(R.id.paymentLayout);
        totalText = findViewById(R.id.totalText);
        receivedText = findViewById(R.id.receivedText);
        itemCountText = findViewById(R.id.itemCountText);

        // TYPE_NULL also stops the IME from taking input, and focusing the quantity field makes it
        // the first target of the keypad.
        qtyInput.setInputType(InputType.TYPE_NULL); // disables keyboard
        qtyInput.requestFocus();


        key0 = findViewById(R.id.key0);
        key1 = findViewById(R.id.key1);
        key2 = findViewById(R.id.key2);
        key3 = findViewById(R.id.key3);
        key4 = findViewById(R.id.key4);
        key5 = findViewById(R.id.key5);
        key6 = findViewById(R.id.key6);
        key7 = findViewById(R.id.key7);
        key8 = findViewById(R.id.key8);
        key9 = findViewById(R.id.key9);

        decimalButton = findViewById(R.id.decimalButton);
        clearButton = findViewById(R.id.clearButton);
        addItemButton = findViewById(R.id.addItemButton);
        backspaceButton = findViewById(R.id.backspaceButton);
        saveButton = findViewById(R.id.saveButton);


        itemsLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        itemsRecycler.setLayoutManager(itemsLayoutManager);
        itemsRecycler.setHasFixedSize(false);
        itemsAdapter = new CalcItemAdapter(this, calcItems, itemClickListener);
        itemsRecycler.setAdapter(itemsAdapter);

        cashBankLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        cashBankRecycler.setLayoutManager(cashBankLayoutManager);
        cashBankRecycler.setHasFixedSize(false);
        cashBankAdapter = new PaymentModeAdapter(this, cashBanks, cashBankClickListener);
        cashBankRecycler.setAdapter(cashBankAdapter);

        // With the empty list this shows "0"; later updates from updateTotals fill the same string
        // with the summed quantity instead, e.g. items of 2 and 3.5 give "5.5".
        itemCountText.setText(getString(R.string.items_count, String.valueOf(calcItems.size())));

        // Unchecking hides the payment modes and reference field and shows zero received; checking
        // recomputes the received amount from the items, e.g. 2 × 50 plus 1 × 20 shows 120.
        receivedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (!checked) {
                    paymentLayout.setVisibility(View.GONE);
                    refNumberInput.setVisibility(View.GONE);
                    receivedText.setText("Amt. Received: " + FormatUtils.currencyFormat.format(0.0));

                } else {
                    paymentLayout.setVisibility(View.VISIBLE);
                    double totalAmount = 0;
                    for (CalcItem calcItem : calcItems) {
                        double itemAmount = calcItem.getQty() * calcItem.getPrice();
                        totalAmount += itemAmount;
                    }
                    receivedText.setText("Amt. Received: " + FormatUtils.currencyFormat.format(totalAmount));
                }
            }
        });

        // Kept for printReceipt, which picks the characters-per-line width from it.
        pageSize = billingDb.getSetting("POS_PRINTER_PAGE_SIZE");

        // Each digit key sends its own character through pressDigit, which appends it to the
        // focused field and refreshes the amount preview.
        key0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(CalculatorBilling.this, "0");
            }
        });
        key1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(CalculatorBilling.this, "1");
            }
        });
        key2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(CalculatorBilling.this, "2");
            }
        });
        key3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(CalculatorBilling.this, "3");
            }
        });
        key4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(CalculatorBilling.this, "4");
            }
        });
        key5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(CalculatorBilling.this, "5");
            }
        });
        key6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(CalculatorBilling.this, "6");
            }
        });
        key7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(CalculatorBilling.this, "7");
            }
        });
        key8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(CalculatorBilling.this, "8");
            }
        });
        key9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(CalculatorBilling.this, "9");
            }
        });

        // Decimal, clear and backspace keys route through their static wrappers in the same way as
        // the digits.
        decimalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDecimal(CalculatorBilling.this);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressClear(CalculatorBilling.this);
            }
        });

        backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressBackspace(CalculatorBilling.this);
            }
        });

        // Works as a two-step enter key: with quantity focused it moves focus to price; with price
        // focused it validates both and appends an item; with neither focused it does nothing.
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyInput.hasFocus()) {
                    priceInput.setInputType(InputType.TYPE_NULL);
                    priceInput.requestFocus();
                } else if (priceInput.hasFocus()) {
                    if (canAddItem(CalculatorBilling.this)) {
                        // Values are parsed again from the fields because validation only returns
                        // a flag; pressClear afterwards empties both fields and returns focus to
                        // quantity for the next item.
                        calcItems.add(new CalcItem(BillingHelpers.parseTextDouble(qtyInput), BillingHelpers.parseTextDouble(priceInput)));
                        itemsAdapter.notifyDataSetChanged();
                        refreshTotals(CalculatorBilling.this);
                        pressClear(CalculatorBilling.this);
                    }
                }

            }
        });

        // Saving is refused with a message while the item list is empty.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (calcItems.size() <= 0) {
                    Toast.makeText(CalculatorBilling.this, "Please add products for bill.", Toast.LENGTH_LONG).show();
                    return;
                }
                saveInvoice(CalculatorBilling.this);

            }
        });

        // Runs last because it reads the next invoice number from billingDb.
        initInvoiceDefaults();
    }

    /**
     * Takes today's date in the device locale format pattern and the next sales invoice number;
     * resetBill calls it again so each new bill gets a fresh number.
     */
    private void initInvoiceDefaults() {

        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        invoiceDate = sdf.format(currentDate);
        invoiceNo = billingDb.getNextSalesInvoiceNo();
    }


    /**
     * Sets the title and the up arrow, whose press is handled in onOptionsItemSelected.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Calculator Billing");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the back button action
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Navigate back to the previous activity
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the permissions needed for Bluetooth printing and, at the first missing one, requests
     * only that one and returns false; it returns true only when all are granted. Below Android 12
     * it needs BLUETOOTH then BLUETOOTH_ADMIN, from Android 12 on BLUETOOTH_CONNECT then
     * BLUETOOTH_SCAN, and from Android 6 a location permission. Request codes 1 to 5 tell the
     * requests apart, and the print that triggered a request is not resumed by this code.
     */
    private boolean checkBluetoothPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, 1);
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, 2);
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 3);
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 4);
            return false;
        }

        // Either fine or coarse location is enough; both are requested together in one call when
        // neither is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest
                        .permission.ACCESS_FINE_LOCATION, Manifest
                        .permission.ACCESS_COARSE_LOCATION}, 5);
                return false;
            }
        }
        return true;
    }

    /**
     * Prints the saved sale only when a default printer setting is on and the printer has an
     * address. Wi-Fi and USB printers print directly; Bluetooth also needs a port, granted
     * permissions and a chosen type; any other connection type gets a configure message.
     */
    private void printReceipt(int billId) {

        if (defaultPrinter == null || defaultPrinter.equals("") || defaultPrinter.equals("false")) {
            return;
        }

        if (printerModel == null || printerModel.getPrinter_address() == null || printerModel.getPrinter_address().isEmpty()) {
            Toast.makeText(this, "Please Configure Billing Printer First.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Width choice: "2 inch (58mm)" gives 32 characters per line, e.g. a 58 mm roll, and any
        // other or empty page size gives 48.
        if (printerModel.getPrinter_connection_type().equals("wifi") || printerModel.getPrinter_connection_type().equals("usb")) {

            if (pageSize != null && !pageSize.equals("")) {
                if (pageSize.equals("2 inch (58mm)")) {
                    printerHelper.printInvoice(billId, 32);
                } else {
                    printerHelper.printInvoice(billId, 48);
                }
            } else {
                printerHelper.printInvoice(billId, 48);
            }

        } else if (printerModel.getPrinter_connection_type().equals("bluetooth")) {

            // Short-circuit order means the permission check, which may open a request dialog,
            // runs only when a port is set; the same message is shown for all four failure causes.
            if (printerModel.getPrinter_port() == null || printerModel.getPrinter_port().isEmpty() ||
                    !checkBluetoothPermissions() || !typeSelected) {
                Toast.makeText(this, "Bluetooth Permission is Missing or Bluetooth is not Turn On.", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (pageSize != null && !pageSize.equals("")) {
                    if (pageSize.equals("2 inch (58mm)")) {
                        printerHelper.printInvoice(billId, 32);
                    } else {
                        printerHelper.printInvoice(billId, 48);
                    }
                } else {
                    printerHelper.printInvoice(billId, 48);
                }
            }


        } else {
            Toast.makeText(this, "Please Configure Billing Printer First.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Prepares the screen for the next bill: clears the items and reference text, fetches a new
     * invoice number and date, reselects Cash the same way onCreate does, redraws both lists and
     * recomputes totals.
     */
    private void resetBill() {
        lastInvoiceId = 0;
        refNumberInput.setText("");
        calcItems.clear();
        // Zeroed only briefly; initInvoiceDefaults immediately loads the next number from the
        // database.
        invoiceNo = 0;
        initInvoiceDefaults();
        for (CashBankModel cashBankItem : cashBanks) {
            if (cashBankItem.getCash_bank_name().equals("Cash")) {
                cashBankItem.setSetCurrent(true);
                paymentModeId = cashBankItem.getCash_bank_id();
            } else {
                cashBankItem.setSetCurrent(false);
            }

        }
        itemsAdapter.notifyDataSetChanged();
        cashBankAdapter.notifyDataSetChanged();
        // updateTotals re-checks the received box, so the payment modes become visible again if
        // they were hidden, and all totals show zero.
        updateTotals();
    }


    /**
     * These static wrappers only forward to the matching private instance method of the activity
     * passed in; the button listeners call them with this activity.
     */
    public static void pressDigit(CalculatorBilling calculatorBilling, String digitText) {
        calculatorBilling.appendDigit(digitText);
    }

    public static void pressDecimal(CalculatorBilling calculatorBilling) {
        calculatorBilling.addDecimalPoint();
    }

    public static void pressClear(CalculatorBilling calculatorBilling) {
        calculatorBilling.clearInputs();
    }

    public static void pressBackspace(CalculatorBilling calculatorBilling) {
        calculatorBilling.deleteLastChar();
    }

    public static boolean canAddItem(CalculatorBilling calculatorBilling) {
        return calculatorBilling.validateQtyAndPrice();
    }

    public static void refreshTotals(CalculatorBilling calculatorBilling) {
        calculatorBilling.updateTotals();
    }

    public static void saveInvoice(CalculatorBilling calculatorBilling) {
        calculatorBilling.createSaleInvoice();
    }


    /**
     * Appends the digit to whichever field has focus and keeps the cursor at the end, e.g. typing
     * 1 then 2 into quantity gives "12"; there is no length limit.
     */
    private void appendDigit(String digitText) {
        if (qtyInput.hasFocus()) {
            qtyInput.setText(qtyInput.getText().toString() + digitText);
            qtyInput.setSelection(qtyInput.getText().length());
        }

        if (priceInput.hasFocus()) {
            priceInput.setText(priceInput.getText().toString() + digitText);
            priceInput.setSelection(priceInput.getText().length());
        }

        updateAmount();

    }

    /**
     * Allows at most one decimal point per field; when the focused field already has one it
     * returns before touching the amount preview.
     */
    private void addDecimalPoint() {
        if (qtyInput.hasFocus()) {
            if (qtyInput.getText().toString().contains(".")) {
                return;
            }
            qtyInput.setText(qtyInput.getText().toString() + ".");
            qtyInput.setSelection(qtyInput.getText().length());
        }
        if (priceInput.hasFocus()) {
            if (priceInput.getText().toString().contains(".")) {
                return;
            }
            priceInput.setText(priceInput.getText().toString() + ".");
            priceInput.setSelection(priceInput.getText().length());
        }


        updateAmount();
    }

    /**
     * Shows qty × price only when both fields hold values above zero, otherwise blanks the
     * preview; e.g. quantity 3 and price 12.5 show 37.5 formatted by numberFormat.
     */
    private void updateAmount() {
        double qty = 0, price = 0;
        if (BillingHelpers.editTextLength(qtyInput) <= 0) {
            amountView.setText("");
            return;
        } else {
            qty = BillingHelpers.parseTextDouble(qtyInput);
            if (qty <= 0) {
                amountView.setText("");
                return;
            }
        }
        if (BillingHelpers.editTextLength(priceInput) <= 0) {
            amountView.setText("");
            return;
        } else {
            price = BillingHelpers.parseTextDouble(priceInput);
            if (price <= 0) {
                amountView.setText("");
                return;
            }
        }

        amountView.setText(FormatUtils.numberFormat.format(qty * price));
    }

    /**
     * Checks quantity first, then price; a failing field gets focus and TYPE_NULL again so the
     * keypad writes into it, with a message. Returns true only when both values are above zero.
     */
    private boolean validateQtyAndPrice() {
        double qty = 0, price = 0;
        if (BillingHelpers.editTextLength(qtyInput) <= 0) {
            priceFocused = false;
            qtyInput.setInputType(InputType.TYPE_NULL);
            qtyInput.requestFocus();

            Toast.makeText(this, "Please add qty first!", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            qty = BillingHelpers.parseTextDouble(qtyInput);
            if (qty <= 0) {
                priceFocused = false;
                qtyInput.setInputType(InputType.TYPE_NULL);
                qtyInput.requestFocus();
                Toast.makeText(this, "Invalid Qty!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (BillingHelpers.editTextLength(priceInput) <= 0) {
            priceFocused = true;
            priceInput.setInputType(InputType.TYPE_NULL);
            priceInput.requestFocus();
            Toast.makeText(this, "Please add sale price!", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            price = BillingHelpers.parseTextDouble(priceInput);
            if (price <= 0) {
                priceFocused = true;
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.requestFocus();
                Toast.makeText(this, "Invalid Sale Price!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Empties both fields and the preview and puts focus back on quantity, so the next add press
     * starts again from the quantity step.
     */
    private void clearInputs() {
        qtyInput.setText("");
        priceInput.setText("");
        amountView.setText("");
        qtyInput.requestFocus();
        priceFocused = false;
    }

    /**
     * Deletes the last character of the focused field; pressing it on an empty price field moves
     * focus back to quantity so the quantity can be corrected, while an empty quantity field stays
     * as it is.
     */
    private void deleteLastChar() {
        if (qtyInput.hasFocus()) {
            int qtyLen = qtyInput.getText().length();
            if (qtyLen > 0) {
                qtyInput.getText().delete(qtyLen - 1, qtyLen);
            }
        }
        if (priceInput.hasFocus()) {
            int priceLen = priceInput.getText().length();
            if (priceLen > 0) {
                priceInput.getText().delete(priceLen - 1, priceLen);
            } else {
                priceFocused = false;
                qtyInput.requestFocus();
            }
        }

        updateAmount();
    }

    /**
     * Sums qty × price and qty over all items; e.g. items (2, 50) and (1, 20) give a total and
     * received amount of 120 and a count text of "3.0".
     */
    private void updateTotals() {

        double totalAmount = 0, totalQty = 0;
        for (CalcItem calcItem : calcItems) {
            totalAmount += (calcItem.getQty() * calcItem.getPrice());
            totalQty += calcItem.getQty();
        }
        // setChecked(true) fires the checkbox listener only when the state actually changes; that
        // listener then shows the payment modes and writes the same received amount.
        receivedCheck.setChecked(true);
        totalText.setText("Total: " + FormatUtils.currencyFormat.format(totalAmount));
        receivedText.setText("Amt. Received: " + FormatUtils.currencyFormat.format(totalAmount));

        itemCountText.setText(getString(R.string.items_count, String.valueOf(totalQty)));

    }

    /**
     * Turns the item list into one cash sale: each CalcItem becomes a SaleProductDetails row under
     * a single shared product id with no tax, cess or discount, and the header carries the summed
     * amount. A positive id from saveSale counts as success and leads to printing and a reset;
     * anything else shows an error.
     */
    private void createSaleInvoice() {
        // Every line of this bill is stored under the one product obtained or created for this
        // name, so only quantity and rate vary between rows.
        int calculatorProductId = billingDb.getOrCreateProductId("Calculator Billing Item");
        ArrayList<SaleProductDetails> productDetailsList = new ArrayList<>();

        double taxableAmount = 0;
        double grossAmount = 0;

        for (CalcItem calcItem : calcItems) {
            // Taxable and gross totals add the same value because no tax or discount is applied;
            // the per-line total comes from CalcItem.getTotal.
            taxableAmount += calcItem.getTotal();
            grossAmount += calcItem.getTotal();

            SaleProductDetails productSaleBill = new SaleProductDetails();
            productSaleBill.setProduct_id(calculatorProductId);
            productSaleBill.setProduct_description("");
            productSaleBill.setProduct_serial_no("");
            productSaleBill.setHsn_code("");
            // The measurement id, "PCS" unit and GST id are fixed for every line, whatever was
            // keyed.
            productSaleBill.setMeasurement_id(29);
            productSaleBill.setSale_rate(calcItem.getPrice());
            productSaleBill.setMeasurement("PCS");
            productSaleBill.setPrice_inclusive_tax(0);
            productSaleBill.setQty(calcItem.getQty());
            productSaleBill.setGst_id(1);
            productSaleBill.setIgst_per(0.0);

            productSaleBill.setIgst(0.0); //IGST
            productSaleBill.setSgst_per(0.0);

            productSaleBill.setSgst(0.0); //SGST
            productSaleBill.setCgst_per(0.0);

            productSaleBill.setCgst(0.0); //CGST
            productSaleBill.setDiscount_per(0.0);

            productSaleBill.setDiscount_per_unit(0.0);
            productSaleBill.setDiscount_amount(0.0);
            productSaleBill.setCess_per(0.0);

            productSaleBill.setCess_amount(0.0);
            productSaleBill.setTotal_amount(calcItem.getTotal());
            productSaleBill.setTaxable_amount(calcItem.getTotal());

            productSaleBill.setGst_per(0.0);
            productSaleBill.setGst_amount(0.0);

            productDetailsList.add(productSaleBill);
        }

        // The header marks a cash sale with party id 0 and the literal party name and state shown
        // below.
        SaleBill saleBill = new SaleBill();
        saleBill.setInvoice_no(invoiceNo);
        saleBill.setInvoice_date(invoiceDate);
        saleBill.setParty_id(0);
        saleBill.setParty_name("Cash Sale");

        saleBill.setTaxable_amount(taxableAmount);
        saleBill.setSgst_tax_amount(0.0);
        saleBill.setCgst_tax_amount(0.0);
        saleBill.setIgst_tax_amount(0.0);
        saleBill.setDiscount_amount(0.0);
        saleBill.setRound_off(0.0);
        saleBill.setTotal_amount(grossAmount);
        saleBill.setIs_cash_sale(1);
        // Paid amount equals the full total only while the received box is checked; when unchecked
        // or the total is zero, setPaid_amount is not called and the SaleBill default stays.
        double paidAmount = 0;
        if (receivedCheck.isChecked()) {
            paidAmount = grossAmount;
        }

        if (paidAmount > 0) saleBill.setPaid_amount(paidAmount);

        saleBill.setBilling_name("");
        saleBill.setBilling_phone("");
        saleBill.setState("Select State");
        saleBill.setPayment_mode(paymentModeId);
        // The reference number is stored only when the field has text, otherwise an empty string.
        saleBill.setPayment_ref_no((BillingHelpers.editTextLength(refNumberInput) > 0) ? refNumberInput.getText().toString() : "");
        saleBill.setInvoice_notes("");

        // Marks the sale as new, not converted from a sale order, estimate or delivery challan.
        saleBill.setFromSaleOrder(false);
        saleBill.setSaleOrderId(0);
        saleBill.setFromEstimate(false);
        saleBill.setSaleEstimateId(0);
        saleBill.setFromChallan(false);
        saleBill.setDeliveryChallanId(0);

        // saveSale returns the id of the new sale; lastInvoiceId keeps it until the next reset
        // sets it back to 0.
        int saleId = billingDb.saveSale(saleBill, productDetailsList);

        lastInvoiceId = saleId;

        // Printing runs before resetBill and uses the saved sale id, so clearing the on-screen
        // list afterwards does not affect the receipt.
        if (saleId > 0) {
            /* Print Invoice/Bill if default printer is configured */
            printReceipt(saleId);

            /* Refresh Screen */
            resetBill();

            Toast.makeText(this, "Sale Invoice Create Successfully.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the system keyboard from opening when the field gets focus; it always returns true.
     */
    public static boolean disableSoftKeyboard(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
        return true;
    }
}
