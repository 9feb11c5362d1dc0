/*
 * Formats sale bills and stock summaries as ESC/POS formatted text and prints them on a thermal
 * printer over Wi-Fi (TCP), Bluetooth or USB. The constructor reads print options from stored
 * settings, picks a 32- or 48-character line width from the page size, and opens a connection on a
 * background thread. USB instead goes through a permission broadcast. Once a connection opens, the
 * listener receives a type string; callers then invoke printInvoice or printStockReport, which
 * build tagged text and send it from their own worker thread through the shared printer field. The
 * static helpers pad names, quantities and amounts into fixed-width columns so header and item
 * rows line up.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.TermsCondition;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.text.StringsKt;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import imaging.BitmapPreparer;
import com.dantsu.escposprinter.connection.tcp.TcpConnection;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;

public class ReceiptPrinter {
    /**
     * Print options start at these values and keep them when a settings key is absent; the
     * constructor overwrites each one whose key is present.
     */
    boolean printLogo = true, printGstDetails = true, printTerms = false, printBankDetails = false,printUpiQr=false;
    /**
     * cutPage switches printing to the cut variant, printDuplicateCopy repeats the bill, and
     * printKot and printCustomerToken add extra slips after the bill in printInvoice.
     */
    boolean cutPage = false, showBranding = true,printPaymentMode=false,printCustomerToken=false,printCustomerDetails=false,printDuplicateCopy=false;
    Context context;
    BillingDatabaseHelper dbHelper;
    /**
     * Shared by the constructor's connect thread, the USB receiver, connect and the print threads.
     * It stays null until a connection is made, and until then printInvoice and printStockReport
     * do nothing.
     */
    public EscPosPrinter printer=null,sparePrinter=null;
    Activity activity;
    TypeSelectListener listener;
    /**
     * When this is null or has no connection type, the constructor returns after a toast and
     * leaves the listener, settings, terms and accounts unset.
     */
    PrinterModel printerModel=null;
    String pageSize="";
    /**
     * Characters per printed line: 32 for the 58 mm page size and 48 otherwise. The connect paths
     * use it to choose the printer width in millimetres.
     */
    int paperWidth = 48;
    boolean printKot=false;
    /**
     * Stays empty when settings are null; otherwise it is set from GREETING_MESSAGE when that key
     * exists, else from a two-line default.
     */
    String greetingMessage="";
    List<TermsCondition> termsConditions;
    /**
     * Loaded once at construction. printInvoice prints the bank details or the UPI QR only when
     * the matching option is on and the account is not null.
     */
    CashBankModel bankAccount,upiAccount;

    HashMap<String, String> settings;
    /**
     * Needs a non-null dbHelper. It loads terms, accounts and settings, derives the options and
     * the line width, then starts a connection attempt whose success reaches the listener from a
     * worker thread or from the USB permission receiver.
     */
    public ReceiptPrinter(Context context, Activity activity, BillingDatabaseHelper dbHelper,PrinterModel printerModel, TypeSelectListener listener) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.activity=activity;
        this.printerModel=printerModel;
        if(this.printerModel==null || this.printerModel.getPrinter_connection_type()==null){
            Toast.makeText(context,"Please configure thermal printer from settings.",Toast.LENGTH_SHORT).show();
            return;
        }

        this.listener=listener;
        this.pageSize = dbHelper.getSetting("POS_PRINTER_PAGE_SIZE");

        termsConditions=new ArrayList<>();
        // Terms are read once here; printInvoice prints this snapshot, so terms edited later are
        // not seen by this instance.
        termsConditions = dbHelper.getTermsConditions();

        bankAccount=dbHelper.getCashBankForPrint(0);
        upiAccount=dbHelper.findUpiCashBank(0);
        settings = dbHelper.getSettings();
        // Each option below reads as true for any stored value except null, empty or "false", so a
        // value such as "0" or "no" still turns it on.
        if(settings!=null) {
            if (settings.containsKey("POS_PRINT_COMPANY_LOGO")) {
                String print_logo = settings.get("POS_PRINT_COMPANY_LOGO");
                if (print_logo != null && !print_logo.equals("") && !print_logo.equals("false")) {
                    printLogo = true;
                } else {
                    printLogo = false;
                }
            }
            if (settings.containsKey("POS_PRINT_GST_DETAILS")) {
                String print_gst = settings.get("POS_PRINT_GST_DETAILS");
                if (print_gst != null && !print_gst.equals("") && !print_gst.equals("false")) {
                    printGstDetails = true;
                } else {
                    printGstDetails = false;
                }
            }
            if (settings.containsKey("POS_PRINT_TERMS")) {
                String print_terms = settings.get("POS_PRINT_TERMS");
                if (print_terms != null && !print_terms.equals("") && !print_terms.equals("false")) {
                    printTerms = true;
                } else {
                    printTerms = false;
                }
            }

            if (settings.containsKey("POS_PRINT_BANK_DETAILS")) {
                String print_bank = settings.get("POS_PRINT_BANK_DETAILS");
                if (print_bank != null && !print_bank.equals("") && !print_bank.equals("false")) {
                    printBankDetails = true;
                } else {
                    printBankDetails = false;
                }
            }
            if (settings.containsKey("POS_PRINT_UPI_QR")) {
                String print_upi_qr = settings.get("POS_PRINT_UPI_QR");
                if (print_upi_qr != null && !print_upi_qr.equals("") && !print_upi_qr.equals("false")) {
                    printUpiQr = true;
                } else {
                    printUpiQr = false;
                }
            }
            if (settings.containsKey("POS_CUT_PAGE")) {
                String cut_page = settings.get("POS_CUT_PAGE");
                if (cut_page != null && !cut_page.equals("") && !cut_page.equals("false")) {
                    cutPage = true;
                } else {
                    cutPage = false;
                }
            }
            // Branding follows a different rule: only the exact value "false" turns it off, and a
            // missing, null or empty value turns it on.
            if (settings.containsKey("ENABLE_BRANDING")) {
                String print_branding = settings.get("ENABLE_BRANDING");
                if (print_branding != null && !print_branding.equals("")) {
                    if (print_branding.equals("false")) {
                        showBranding = false;
                    }else {
                        showBranding = true;
                    }
                }else {
                    showBranding = true;
                }
            }else {
                showBranding = true;
            }
            if (settings.containsKey("POS_ENABLE_KOT")) {
                String enable_kot = settings.get("POS_ENABLE_KOT");
                if (enable_kot != null && !enable_kot.equals("") && !enable_kot.equals("false")) {
                    printKot = true;
                } else {
                    printKot = false;
                }
            }
            if (settings.containsKey("POS_PRINT_PAYMENT_MODE")) {
                String enable_payment_mode = settings.get("POS_PRINT_PAYMENT_MODE");
                if (enable_payment_mode != null && !enable_payment_mode.equals("") && !enable_payment_mode.equals("false")) {
                    printPaymentMode = true;
                } else {
                    printPaymentMode = false;
                }
            }
            if (settings.containsKey("POS_PRINT_DUPLICATE_COPY")) {
                String enable_duplicate_copy = settings.get("POS_PRINT_DUPLICATE_COPY");
                if (enable_duplicate_copy != null && !enable_duplicate_copy.equals("") && !enable_duplicate_copy.equals("false")) {
                    printDuplicateCopy = true;
                } else {
                    printDuplicateCopy = false;
                }
            }
            if (settings.containsKey("POS_PRINT_CUSTOMER_TOKEN")) {
                String enable_customer_token = settings.get("POS_PRINT_CUSTOMER_TOKEN");
                if (enable_customer_token != null && !enable_customer_token.equals("") && !enable_customer_token.equals("false")) {
                    printCustomerToken = true;
                } else {
                    printCustomerToken = false;
                }
            }

            if (settings.containsKey("POS_PRINT_CUSTOMER_DETAILS")) {
                String enable_customer_details = settings.get("POS_PRINT_CUSTOMER_DETAILS");
                if (enable_customer_details != null && !enable_customer_details.equals("") && !enable_customer_details.equals("false")) {
                    printCustomerDetails = true;
                } else {
                    printCustomerDetails = false;
                }
            }
            // The key's value is taken as stored, even if null or empty; the default text applies
            // only when the key is missing. An empty or null value makes printInvoice skip the
            // greeting block.
            if (settings.containsKey("GREETING_MESSAGE")) {
                greetingMessage = settings.get("GREETING_MESSAGE");
            }else {
                greetingMessage = "Thank you for ordering!\nPlease visit again.";
            }
        }

        // Only the exact label "2 inch (58mm)" gives 32 characters; any other or missing page size
        // gives 48.
        if (this.pageSize != null && !this.pageSize.equals("")) {
            if (this.pageSize.equals("2 inch (58mm)")) {
                this.paperWidth=32;
            } else {
                this.paperWidth=48;
            }
        } else {
            this.paperWidth=48;
        }
        if (this.printerModel.getPrinter_connection_type() != null) {
            // The connection is opened off the UI thread. Wi-Fi uses the stored address and the
            // port parsed as an integer, and Bluetooth looks the device up by the value held in
            // the port field. USB gets no connection here and is handled by requestUsbPermission
            // below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceConnection connection = null;
                    if (printerModel.getPrinter_connection_type() != null && printerModel.getPrinter_connection_type().equals("wifi")) {
                        if (printerModel.getPrinter_address() == null || printerModel.getPrinter_address() == "" || printerModel.getPrinter_address().equals("")) {
                            showToast(ReceiptPrinter.this,"Please Configure Billing Printer First.");
                            return;
                        } else {
                            connection = new TcpConnection(printerModel.getPrinter_address(), Integer.parseInt(printerModel.getPrinter_port()));
                        }
                    } else if (printerModel.getPrinter_connection_type() != null && printerModel.getPrinter_connection_type().equals("bluetooth")) {
                        connection = BluetoothPrintersConnections.findByAddress(printerModel.getPrinter_port());
                    }
                    if (connection != null) {
                        try {
                            // This first connection is always made at 48 mm and 32 characters per
                            // line, whatever the page size; printInvoice resets the width fields
                            // before each print.
                            printer = new EscPosPrinter(connection, 48f, 32);
                            boolean status = false;
                            if(printer.commands!=null) {
                                status = printer.commands.connection.isConnected();
                            }
                            // The listener is called, with the fixed type "Bill", only when the
                            // new printer reports a live connection.
                            if (status) {
                                if(listener!=null) {
                                    listener.onTypeSelected("Bill");
                                }
                            }
                        } catch (EscPosConnectionException e) {
                            // A connection failure shows a toast, and the listener is not
                            // notified.
                            showToastOnUiThread("Unable To Connect Printer.");
                        }
                    }
                }
            }).start();
        }else {
            Toast.makeText(context,"Please configure thermal printer from settings.",Toast.LENGTH_SHORT).show();
        }
        // USB permission is requested on the calling thread, after the Wi-Fi or Bluetooth thread
        // has been started.
        if (this.printerModel.getPrinter_connection_type() != null && printerModel.getPrinter_connection_type().equals("usb")) {
            requestUsbPermission();
        }
    }

    /**
     * Delegates to the given instance's UI-thread toast.
     */
    public static void showToast(ReceiptPrinter printer, String message) {
        printer.showToastOnUiThread(message);
    }

    /**
     * Worker threads call this, and a Toast has to be shown from the main thread, so the call is
     * posted through the activity.
     */
    private void showToastOnUiThread(String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes the live connection and clears commands, so a second call finds commands null and
     * does nothing. The printer field itself is kept.
     */
    public void disconnect() {
        if(printer!=null){
            if(printer.commands!=null) {
                printer.commands.connection.disconnect();
                printer.commands = null;
            }
        }
    }

    /**
     * Set by requestUsbPermission and the permission receiver. connect reuses both to reopen a USB
     * printer without asking for permission again.
     */
    UsbManager usbManager;
    UsbDevice usbDevice;

    /**
     * Action of the permission broadcast; the same string builds the intent, the filter and the
     * receiver's action check.
     */
    private static final String ACTION_USB_PERMISSION = "com.syvino.gstbilling.invoicemaker.billingbuddy.USB_PERMISSION";

    /**
     * Asks permission for the first connected USB printer that the library finds, while the
     * receiver later connects only to the device whose id matches the configured port. When no USB
     * printer is attached, nothing happens.
     */
    public void requestUsbPermission() {
        UsbConnection connection = UsbPrintersConnections.selectFirstConnected(activity);
        usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        if (connection != null && usbManager != null) {
            Intent intent = new Intent(ACTION_USB_PERMISSION);
            // Setting the package keeps the permission broadcast inside this app.
            intent.setPackage(activity.getPackageName());
            // From Android 12 a PendingIntent must state its mutability. It is mutable so that the
            // system can add the permission-granted extra to it.
            PendingIntent permissionIntent = PendingIntent.getBroadcast(activity, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            // The receiver is registered before requestPermission, so the reply cannot arrive
            // before it is listening. On API 33 and above, registration goes through
            // ContextCompat.registerReceiver, not exported.
            if (Build.VERSION.SDK_INT >= 33) ContextCompat.registerReceiver(this.activity, usbPermissionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            else activity.registerReceiver(usbPermissionReceiver, filter);
            // The reply arrives as a broadcast to usbPermissionReceiver, which opens the printer
            // and notifies the listener.
            usbManager.requestPermission(connection.device, permissionIntent);
        }
    }

    private final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A denied grant shows a toast and stops. The receiver connects to the device whose id
            // equals the configured port and stops after the first match. If no id matches, nothing
            // happens.
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                // Unregistering first means each permission reply is handled once; a later
                // requestUsbPermission registers the receiver again.
                activity.unregisterReceiver(this);
                if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    showToastOnUiThread("Unable To Connect Printer.");
                    return;
                }
                synchronized (this) {
                    for (UsbDevice device : usbManager.getDeviceList().values()) {
                        if (device.getDeviceId() == Integer.parseInt(printerModel.getPrinter_port())) {
                            usbDevice=device;
                            try {
                                // Unlike the constructor's Wi-Fi and Bluetooth connection, this
                                // one follows the page size: 78 mm for 48 characters and 48 mm for
                                // 32.
                                printer = new EscPosPrinter(new UsbConnection(usbManager, usbDevice), paperWidth > 32 ? 78f : 48f, paperWidth);
                                boolean status = false;
                                if (printer.commands != null) {
                                    status = printer.commands.connection.isConnected();
                                }
                                if (status) {
                                    if (listener != null) {
                                        listener.onTypeSelected("Bill");
                                    }
                                }
                            } catch (EscPosConnectionException e) {
                                showToastOnUiThread("Unable To Connect Printer.");
                            }
                            return;
                        }
                    }
                }
            }
        }
    };
    /**
     * The width argument picks the layout for this call: above 32 gives the wide 48-column layout,
     * otherwise the narrow 32-column one. Company and bill are read on the calling thread, and
     * nothing prints if either is missing. One worker thread then prints the bill and, by option,
     * a duplicate, a KOT slip and a customer token, in that order.
     */
    public void printInvoice(int sale_id,int paperWidth) {
        Company company=dbHelper.getCompany(0);
        SaleBill bill=dbHelper.getSaleBill(sale_id);
        if(company==null || bill==null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An EscPosConnectionException below shows a toast and ends the print. Any
                // EscPosParserException, EscPosEncodingException or EscPosBarcodeException is
                // rethrown unchecked and ends this thread. Copies after the failing one are then not
                // printed.
                try {
                    if (printer != null) {
                        // The width fields of the shared printer are reset on each print, so a
                        // later call at another width overrides them. Example: if mmToPx returns
                        // 573 px, widthPx becomes 573 + 5 = 578, and at 48 characters charWidthPx
                        // is 573 / 48 = 11.
                        printer.widthMm = paperWidth > 32 ? 78f : 48f;
                        printer.charsPerLine = paperWidth;
                        int lastPos = printer.mmToPx(printer.widthMm);
                        printer.widthPx = lastPos + lastPos % 8;
                        printer.charWidthPx = lastPos / printer.charsPerLine;
                        String printData="";
                        // The stored logo bytes are decoded into a bitmap, passed through
                        // BitmapPreparer, and embedded as hexadecimal inside an img tag centred by
                        // [C].
                        if(printLogo && company.getCompany_logo()!=null){
                            printData +="[C]<img>" +  PrinterTextParserImg.bitmapToHexadecimalString(
                                    BitmapPreparer.prepare(BitmapFactory.decodeByteArray(company.getCompany_logo(), 0, company.getCompany_logo().length) ) ) + "</img>\n" ;
                        }
                        printData +="[C]<font size='wide'>"+company.getCompany_name()+"</font>\n";
                        if(company.getCompany_address()!=null && company.getCompany_address().length()>0){
                            printData +="[C]<font size='normal'>"+company.getCompany_address()+"</font>\n" ;
                        }
                        if(company.getCompany_number()!=null && company.getCompany_number().length()>0){
                            printData +="[C]<font size='normal'>Phone: "+company.getCompany_number()+"</font>\n" ;
                        }
                        if(printGstDetails && company.getGst_number()!=null && company.getGst_number().length()>0){
                            printData +="[C]<b><font size='normal'>GSTIN: "+company.getGst_number()+"</font></b>\n" ;
                        }
                        // [L], [C] and [R] set the alignment of the text that follows in the
                        // formatted-text markup. Each section ends with a dash rule as wide as the
                        // line.
                        printData +="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n" ;

                        // With customer details on, the name, phone, address and GSTIN each print
                        // left-aligned, but only when non-empty. With the option off, only the
                        // party name prints, centred.
                        if(printCustomerDetails){
                            if(bill.getParty()!=null){
                                if(bill.getParty().getParty_name()!=null && !bill.getParty().getParty_name().isEmpty()) {
                                    printData += "[L]<b><font size='normal'>Bill To: " + bill.getParty().getParty_name() + "</font></b>\n";
                                }
                                if(bill.getParty().getParty_phone()!=null && !bill.getParty().getParty_phone().isEmpty()) {
                                    printData += "[L]<font size='normal'>Mo.: " + bill.getParty().getParty_phone() + "</font>\n";
                                }
                                if(bill.getParty().getParty_address()!=null && !bill.getParty().getParty_address().isEmpty()){
                                    printData += "[L]<font size='normal'>Add.: " + bill.getParty().getParty_address() + "</font>\n";
                                }
                                if(bill.getParty().getParty_gst_number()!=null && !bill.getParty().getParty_gst_number().isEmpty()) {
                                    printData += "[L]<font size='normal'>GSTIN: " + bill.getParty().getParty_gst_number() + "</font>\n";
                                }
                            }
                        }else{
                            if(bill.getParty()!=null &&  bill.getParty().getParty_name()!=null && bill.getParty().getParty_name().length()>0){
                                printData +="[C]<b><font size='normal'>Bill To: "+bill.getParty().getParty_name()+"</font></b>\n" ;
                            }
                        }

                        // The bill number and date line appears only when the number is positive
                        // and the date is non-empty. Its dash rule ends without a line break
                        // because the header row below starts with one.
                        if(bill.getInvoice_no()>0 && bill.getInvoice_date()!=null && bill.getInvoice_date().length()>0){
                            printData +="[L]<font size='normal'>Bill No: "+bill.getInvoice_no()+" [R]Date: "+bill.getInvoice_date()+"</font>\n" ;
                            printData +="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>" ;
                        }
                        // The header widths add up to the line: wide is 24 + 6 + 8 + 10 = 48 and
                        // narrow is 15 + 0 + 9 + 8 = 32, matching the item row columns.
                        if(paperWidth>32){
                            printData +="\n[L]<b><font size='normal'>"+formatHeaderRow("Item Name","   Qty","    Rate","     Total",24)+"</font></b>\n" ;
                        }else{
                            printData +="\n[L]<b><font size='normal'>"+formatHeaderRow("Item Name",""," Qty/Rate","   Total",15)+"</font></b>\n" ;
                        }
                        printData+="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n" ;
                        if(bill.getSalesBillItems()!=null && !bill.getSalesBillItems().isEmpty()){
                            // i is the 1-based position passed to the formatters, which use it to
                            // label calculator billing items as "Item Name 1", "Item Name 2" and
                            // so on.
                            int i=1;
                            for(SalesBillItem item : bill.getSalesBillItems()){
                                if(paperWidth > 32){//Wide
                                    printData+=formatWideBillItem(printGstDetails,item,24,48,i);
                                }else{//Narrow/
                                    printData+=formatNarrowBillItem(printGstDetails,item,15,32,i);
                                }
                                i++;
                            }
                        }
                        printData +="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n" ;
                        // The totals block holds total quantity and subtotal, then SGST and CGST
                        // or IGST rows when GST details are on.
                        if(paperWidth > 32){//Wide
                            printData+="[L]<font size='normal'>"+buildTotalsWide(printGstDetails,bill,48)+"</font>\n";
                        }else{//Narrow/
                            printData+="[L]<font size='normal'>"+buildTotalsNarrow(printGstDetails,bill,32)+"</font>\n";
                        }
                        printData +="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n" ;
                        // The grand total prints right-aligned in tall font and always comes from
                        // the bill's total amount, whatever the GST option.
                        printData+="[R]<font size='tall'>Grand Total  "+AppUtils.formatAmount(bill.getTotal_amount())+"</font>\n" ;
                        printData+="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n" ;
                        // Payment lines need the option on and a named cash or bank account.
                        // Example: total 500 with 300 paid prints mode, received 300 and balance
                        // 200. With 500 paid, no balance line prints; with 0 paid, only balance
                        // 500 prints, without the mode.
                        if(printPaymentMode){
                            if(bill.getCashBankName()!=null && !bill.getCashBankName().isEmpty()) {
                                if(bill.getPaid_amount()>0) {
                                    printData += "[L]<font size='normal'>Payment Mode: [R]" + bill.getCashBankName() + "</font>\n";
                                    if(bill.getPaid_amount()==bill.getTotal_amount()){
                                        printData += "[L]<font size='normal'>Received Amt.: [R]" + AppUtils.formatAmount(bill.getPaid_amount()) + "</font>\n";
                                    }else{
                                        printData += "[L]<font size='normal'>Received Amt.: [R]" + AppUtils.formatAmount(bill.getPaid_amount()) + "</font>\n";
                                        printData += "[L]<font size='normal'>Balance Amt.: [R]" + AppUtils.formatAmount(bill.getTotal_amount() - bill.getPaid_amount()) + "</font>\n";
                                    }
                                }else{
                                    printData += "[L]<font size='normal'>Balance Amt.: [R]" + AppUtils.formatAmount(bill.getTotal_amount() - bill.getPaid_amount()) + "</font>\n";
                                }
                                printData += "[L]<font size='normal'>" + dashLine(paperWidth) + "</font>\n";
                            }
                        }

                        // The QR encodes a UPI payment URI with the account's UPI id, its name
                        // with spaces turned into plus signs, the bill total as a plain amount and
                        // a transaction id built from company and bill. If building these throws,
                        // for example on a null account name, nothing of the QR block is added and
                        // the rest of the receipt still prints.
                        if(printUpiQr && upiAccount!=null){
                            try {
                                String upiId = upiAccount.getUpi_id();
                                String cash_bank_name = upiAccount.getCash_bank_name().replace(" ","+");
                                String total_amount = AppUtils.formatPlainAmount(bill.getTotal_amount());
                                String tr = AppUtils.getTransactionId(company,bill);
                                printData+= "[C]<qrcode size='20'>" + "upi://pay?pa="+ upiId + "&pn="+ cash_bank_name + "&am="+ total_amount + "&mc=5411&tr="+ tr + "&cu=INR</qrcode>\n";
                                printData+= "[C]<font size='normal'>Scan this QR code to pay</font>\n";
                                printData +="[L]<font size='normal'>" + dashLine(paperWidth) + "</font>\n";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The bank and terms sections each need their option on and their data
                        // present. termsText is only reached with a non-empty list, which it
                        // requires.
                        if(printBankDetails && bankAccount!=null){
                           printData +="[L]<b><font size='normal'>Bank Details</font></b>\n" ;
                           printData +="[L]<font size='normal'>"+bankDetailsText(bankAccount)+"</font>\n" ;
                           printData +="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n" ;
                        }
                        if(printTerms && termsConditions.size()>0){
                            printData +="[L]<b><font size='normal'>Terms & Conditions</font></b>\n" ;
                            printData +="[L]<font size='normal'>"+ termsText(termsConditions)+"</font>\n" ;
                            printData +="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n" ;
                        }
                        // Each line of the greeting is printed centred and bold on its own row,
                        // followed by one blank centred row.
                        if(greetingMessage!=null && !greetingMessage.isEmpty()){
                            String[] split = greetingMessage.split("\n");
                            for(String value : split){
                                printData+="[C]<b><font size='normal'>"+value+"</font></b>\n";
                            }
                            printData +="[C]<b><font size='normal'> </font></b>\n";
                        }
                        if(showBranding) {
                            printData += "[C]<font size='normal'>Powered by Billing Buddy.</font>\n";
                        }
                        // With cutting on, two blank lines are added and the text is printed, then
                        // cut. Otherwise printFormattedText is used and the paper is not cut.
                        if(cutPage){
                            printData += "[L]\n" + "[L]\n";
                            printer.printFormattedTextAndCut(printData,40f);
                        }else{
                            printer.printFormattedText(printer.mmToPx(20f),printData);
                        }
                        // The duplicate reuses the finished bill text. With cutting on it gains
                        // two more blank lines, so the copy ends with four.
                        if(printDuplicateCopy){
                            if(cutPage){
                                printData += "[L]\n" + "[L]\n";
                                printer.printFormattedTextAndCut(printData,40f);
                            }else{
                                printer.printFormattedText(printer.mmToPx(20f),printData);
                            }
                        }
                        // The KOT slip lists only bill number, date, item names and quantities.
                        // Names get 43 columns on wide paper and 27 on narrow, plus a 5-column
                        // quantity, making 48 or 32.
                        if(printKot) {
                            String kotData = "";
                            if(bill.getInvoice_no()>0 && bill.getInvoice_date()!=null && bill.getInvoice_date().length()>0){
                                kotData +="[L]<font size='normal'>Bill No: "+bill.getInvoice_no()+" [R]Date: "+bill.getInvoice_date()+"</font>\n" ;
                                kotData +="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>" ;
                            }
                            if(paperWidth>32){
                                kotData +="\n[L]<b><font size='normal'>"+formatHeaderRow("Item Name","","","  Qty",43)+"</font></b>\n" ;
                            }else{
                                kotData +="\n[L]<b><font size='normal'>"+formatHeaderRow("Item Name","","","  Qty",27)+"</font></b>\n" ;
                            }
                            kotData +="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n" ;
                            if(bill.getSalesBillItems()!=null && !bill.getSalesBillItems().isEmpty()){
                                for(SalesBillItem item : bill.getSalesBillItems()){
                                    if(paperWidth > 32){//Wide
                                        kotData+=formatBillItemLine(ReceiptPrinter.this,item,43);
                                    }else{//Narrow/
                                        kotData+=formatBillItemLine(ReceiptPrinter.this,item,27);
                                    }
                                }
                            }
                            if(cutPage){
                                kotData += "[L]\n" + "[L]\n" + "[L]\n" + "[L]\n";
                                printer.printFormattedTextAndCut(kotData,40f);
                            }else{
                                printer.printFormattedText(printer.mmToPx(20f),kotData);
                            }
                        }

                        // The token slip repeats the item list under a centred heading and shows
                        // the bill number as token number when it is positive.
                        if(printCustomerToken) {
                            String tokenData = "[L]\n";
                            tokenData +="[C]<b><font size='wide'>Customer Token</font></b>\n";
                            if(bill.getInvoice_no()>0){
                                tokenData +="[C]<font size='tall'>Token No: "+bill.getInvoice_no()+"</font>\n";
                            }
                            if(bill.getInvoice_date()!=null && !bill.getInvoice_date().isEmpty()) {
                                tokenData +="[C]<font size='normal'>Date: "+bill.getInvoice_date()+"</font>\n";
                            }
                            tokenData +="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n";
                            if(paperWidth>32){
                                tokenData +="\n[L]<b><font size='normal'>"+formatHeaderRow("Item Name","","","  Qty",43)+"</font></b>\n" ;
                            }else{
                                tokenData +="\n[L]<b><font size='normal'>"+formatHeaderRow("Item Name","","","  Qty",27)+"</font></b>\n" ;
                            }
                            tokenData +="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n" ;
                            if(bill.getSalesBillItems()!=null && !bill.getSalesBillItems().isEmpty()){
                                for(SalesBillItem item : bill.getSalesBillItems()){
                                    if(paperWidth > 32){//Wide
                                        tokenData+=formatBillItemLine(ReceiptPrinter.this,item,43);
                                    }else{//Narrow/
                                        tokenData+=formatBillItemLine(ReceiptPrinter.this,item,27);
                                    }
                                }
                            }
                            if(cutPage){
                                tokenData += "[L]\n" + "[L]\n" + "[L]\n" + "[L]\n";
                                printer.printFormattedTextAndCut(tokenData,40f);
                            }else{
                                printer.printFormattedText(printer.mmToPx(20f),tokenData);
                            }
                        }
                    }
                } catch (EscPosConnectionException e) {
                    showToastOnUiThread("Unable To Connect Printer.");
                } catch (EscPosParserException e) {
                    throw new RuntimeException(e);
                } catch (EscPosEncodingException e) {
                    throw new RuntimeException(e);
                } catch (EscPosBarcodeException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    /**
     * Prints an item summary of the given products, with totals of stock and stock value, on one
     * worker thread. A null list prints nothing, while an empty list still prints the header and
     * zero totals. The width argument sets the layout just as in printInvoice.
     */
    public void printStockReport(String from,String to,List<Product> list,int paperWidth) {
        Company company=dbHelper.getCompany(0);
        if(list==null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (printer != null) {
                        printer.widthMm = paperWidth > 32 ? 78f : 48f;
                        printer.charsPerLine = paperWidth;
                        int lastPos = printer.mmToPx(printer.widthMm);
                        printer.widthPx = lastPos + lastPos % 8;
                        printer.charWidthPx = lastPos / printer.charsPerLine;
                        String printData="";
                        if(printLogo && company.getCompany_logo()!=null){
                            printData +="[C]<img>" +  PrinterTextParserImg.bitmapToHexadecimalString(
                                    BitmapPreparer.prepare(BitmapFactory.decodeByteArray(company.getCompany_logo(), 0, company.getCompany_logo().length) ) ) + "</img>\n" ;
                        }
                        printData +="[C]<font size='wide'>"+company.getCompany_name()+"</font>\n";
                        if(company.getCompany_address()!=null && company.getCompany_address().length()>0){
                            printData +="[C]<font size='normal'>"+company.getCompany_address()+"</font>\n" ;
                        }
                        if(company.getCompany_number()!=null && company.getCompany_number().length()>0){
                            printData +="[C]<font size='normal'>Phone: "+company.getCompany_number()+"</font>\n" ;
                        }
                        if(printGstDetails && company.getGst_number()!=null && company.getGst_number().length()>0){
                            printData +="[C]<b><font size='normal'>GSTIN: "+company.getGst_number()+"</font></b>\n" ;
                        }
                        printData +="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n" ;
                        printData +="[C]<b><font size='normal'>Item Sale Summary Report</font></b>\n" ;
                        // The date range prints only when both dates are non-empty, with the start
                        // date on the left and the end date on the right.
                        if(from!=null && !from.isEmpty() && to!=null && !to.isEmpty()) {
                            printData += "[L]<font size='normal'>Start Date [R]End Date</font>\n";
                            printData += "[L]<font size='normal'>" + from + "[R]" + to + "</font>\n";
                        }
                        printData +="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n" ;
                        // Totals add each product's stock and stock value. The quantity prints
                        // with up to six decimals and no trailing zeros, so 12.5 prints as 12.5,
                        // not 12.500000.
                        double total_qty=0,total_value=0;
                        for(Product product : list){
                            if(paperWidth > 32){//Wide
                                printData+=formatProductLine(ReceiptPrinter.this,product,43);
                            }else{//Narrow/
                                printData+=formatProductLine(ReceiptPrinter.this,product,27);
                            }
                            total_qty+=product.getStock();
                            total_value+=product.getStock_value();
                        }
                        printData+="[L]<font size='normal'>"+dashLine(paperWidth)+"</font>\n" ;
                        printData+="[L]<font size='normal'>Total Qty: [R]"+new DecimalFormat("#.######").format(total_qty)+"</font>\n";
                        printData+="[L]<font size='normal'>Total Amount: [R]"+AppUtils.formatAmount(total_value)+"</font>\n";
                        // Four blank lines are always added, and with cutting on the cut call gets
                        // 0f rather than the 40f used for bills.
                        printData += "[L]\n" + "[L]\n" + "[L]\n" + "[L]\n";
                        if(cutPage){
                            printer.printFormattedTextAndCut(printData,0f);
                        }else{
                            printer.printFormattedText(printer.mmToPx(0f),printData);
                        }
                    }
                } catch (EscPosConnectionException e) {
                    showToastOnUiThread("Unable To Connect Printer.");
                } catch (EscPosParserException e) {
                    throw new RuntimeException(e);
                } catch (EscPosEncodingException e) {
                    throw new RuntimeException(e);
                } catch (EscPosBarcodeException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    // Reconnects to the configured printer and notifies the listener once connected
    public void connect(String type) {
        // The connection is rebuilt from printerModel on each call. Wi-Fi needs an address, and
        // USB reuses the manager and device from an earlier granted permission, failing without
        // them; any other type is treated as Bluetooth. Width follows the page size, and the given
        // type string, not "Bill", goes to the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceConnection connection;
                if (printerModel.getPrinter_connection_type().equals("wifi")) {
                    if (printerModel.getPrinter_address() == null || printerModel.getPrinter_address() == "" || printerModel.getPrinter_address().equals("")) {
                        showToast(ReceiptPrinter.this,"Please Configure Billing Printer First.");
                        return;
                    }
                    connection = new TcpConnection(printerModel.getPrinter_address(), Integer.parseInt(printerModel.getPrinter_port()));
                } else if (printerModel.getPrinter_connection_type().equals("usb")) {
                    if (usbManager != null && usbDevice != null) {
                        connection = new UsbConnection(usbManager, usbDevice);
                    } else {
                        connection = null;
                    }
                } else {
                    connection = BluetoothPrintersConnections.findByAddress(printerModel.getPrinter_port());
                }
                if (connection != null) {
                    try {
                        printer = new EscPosPrinter(connection, paperWidth > 32 ? 78f : 48f, paperWidth);
                        boolean status = false;
                        if (printer.commands != null) {
                            status = printer.commands.connection.isConnected();
                        }
                        if (status) {
                            if (listener != null) {
                                listener.onTypeSelected(type);
                            }
                        }
                    } catch (EscPosConnectionException e) {
                        showToastOnUiThread("Unable To Connect Printer.");
                    }
                } else {
                    // A missing connection, including USB before permission was granted, shows the
                    // same failure toast as a failed connect.
                    showToastOnUiThread("Unable To Connect Printer.");
                }
            }
        }).start();
    }

    /**
     * These static wrappers let the anonymous Runnable code call the private row formatters
     * through an explicit instance.
     */
    public static String formatProductLine(ReceiptPrinter printer, Product product, int paperWidth) {
        return printer.formatProductRow(product, paperWidth);
    }

    public static String formatBillItemLine(ReceiptPrinter printer, SalesBillItem item,int paperWidth) {
        return printer.formatBillItemRow(item, paperWidth);
    }

    // 1. Single line: left and right text separated by spaces
    public static String padBetween(String left, String right, int maxLength) {
        StringBuilder sb = new StringBuilder(left);
        // Nothing is cut: when left and right together exceed maxLength, the count is negative,
        // the loop adds nothing and the result is longer. Example: "SGST" and "12.50" at 38 give
        // 38 - 9 = 29 spaces, 38 characters in all.
        int spaces = maxLength - (left.length() + right.length());
        for (int i = 0; i < spaces; i++) sb.append(" ");
        sb.append(right);
        return sb.toString();
    }

    // 2. Dash line: ----
    public static String dashLine(int length) {
        StringBuilder sb = new StringBuilder();
        // A length of zero or less gives an empty string.
        for (int i = 0; i < length; i++) sb.append("-");
        return sb.toString();
    }

    // 3. Format header row
    public static String formatHeaderRow(String col1, String col2, String col3, String col4, int totalLength) {
        // padEnd only lengthens, so a first column longer than totalLength pushes the other
        // columns to the right.
        return StringsKt.padEnd(col1, totalLength, ' ') + col2 + col3 + col4;
    }

    // 4. Format bill item wide format
    public static String formatWideBillItem(boolean printGstDetails,SalesBillItem item,int name_col_len,int gst_col_len,int index) {
        DecimalFormat decimalFormat = new DecimalFormat("#.######");
        String tax_amount = AppUtils.formatAmount(printGstDetails ? (item.isIncluding_gst()?item.getBase_price():item.getSale_rate()) : (item.isIncluding_gst()?item.getSale_rate():item.getBase_price_print()));
        String final_amount=AppUtils.formatAmount(printGstDetails ? item.getTaxable_amount() : item.getTotal_amount());
        String qty = decimalFormat.format(item.getQty());
        // Each value is split one character narrower than its column, so at least one space
        // separates columns. A calculator billing item is shown as "Item Name " plus its position.
        List<String> item_name_len=AppUtils.splitIntoLines(item.getProduct_name().equals("Calculator Billing Item") ? "Item Name "+index:item.getProduct_name(),name_col_len-1);
        List<String> qty_len=AppUtils.splitIntoLines(qty,5);
        List<String> tax_amount_len=AppUtils.splitIntoLines(tax_amount,7);
        List<String> final_amount_len=AppUtils.splitIntoLines(final_amount,9);
        // The row count is the largest split list, with a minimum of one, and shorter columns are
        // filled with blanks. If a long name splits into two lines, the item takes two rows, with
        // quantity, rate and amount on the first.
        int mx=Math.max(Math.max(Math.max(Math.max(1,item_name_len.size()),qty_len.size()),tax_amount_len.size()),final_amount_len.size());
        String line="";
        for(int i=0;i<mx;i++){
            String name=StringsKt.padEnd((item_name_len.size()>i?item_name_len.get(i):" "),name_col_len,' ');
            String qty_=StringsKt.padStart(qty_len.size()>i?qty_len.get(i):" ",6,' ');
            String rate_=StringsKt.padStart(tax_amount_len.size()>i?tax_amount_len.get(i):" ",8,' ');
            String amount=StringsKt.padStart(final_amount_len.size()>i?final_amount_len.get(i):" ",10,' ');
            line += ("[L]<font size='normal'>"+name+qty_+rate_+amount+"</font>\n");
        }
        // GST rows are laid out 38 wide and then right-aligned to gst_col_len, which printInvoice
        // passes as 48, giving a 10-space indent. They show the GST rate label with its amount,
        // then the final amount including tax.
        if(printGstDetails) {
            line += ("[L]<font size='normal'>"+StringsKt.padStart(padBetween("GST@" + item.getGst_per(),AppUtils.formatAmount(item.getGst_amount()), 38),gst_col_len,' ') + "</font>\n");
            line += ("[L]<font size='normal'>"+StringsKt.padStart(padBetween("Final Amount",AppUtils.formatAmount(item.getTotal_amount()), 38),gst_col_len,' ') + "</font>\n");
        }
        return line;
    }

    // 5. Format bill item narrow format
    public static String formatNarrowBillItem(boolean printGstDetails,SalesBillItem item,int name_col_len,int gst_col_len,int index) {
        DecimalFormat decimalFormat = new DecimalFormat("#.######");
        String final_amount=AppUtils.formatAmount(item.getTotal_amount());
        String tax_gst=AppUtils.formatAmount(item.getSale_rate());
        if(printGstDetails) {
            tax_gst = AppUtils.formatAmount(item.getBase_price());
            final_amount=AppUtils.formatAmount(item.getTaxable_amount());
        }
        String qty = decimalFormat.format(item.getQty());

        // Example: quantity 2 and a rate formatted as 50.00 give "2/50.00", 7 characters, which
        // fits the 8-character split and pads to 9.
        String qty_tax = qty + "/" + tax_gst;
        List<String> item_name_len=AppUtils.splitIntoLines(item.getProduct_name().equals("Calculator Billing Item") ? "Item Name "+index:item.getProduct_name(),name_col_len-1);
        List<String> qty_tax_len=AppUtils.splitIntoLines(qty_tax,8);
        List<String> final_amount_len=AppUtils.splitIntoLines(final_amount,7);
        int mx=Math.max(Math.max(Math.max(1,item_name_len.size()),qty_tax_len.size()),final_amount_len.size());
        String line="";
        for(int i=0;i<mx;i++){
            String name=StringsKt.padEnd((item_name_len.size()>i?item_name_len.get(i):" "),name_col_len,' ');
            String qty_tax_val=StringsKt.padStart(qty_tax_len.size()>i?qty_tax_len.get(i):" ",9,' ');
            String amount=StringsKt.padStart(final_amount_len.size()>i?final_amount_len.get(i):" ",8,' ');
            line += ("[L]<font size='normal'>"+name+qty_tax_val+amount+"</font>\n");
        }
        if(printGstDetails) {
            // Narrow GST rows are 28 wide and right-aligned to 32, a 4-space indent.
            line += ("[L]<font size='normal'>"+StringsKt.padStart(padBetween("GST@" + item.getGst_per(),AppUtils.formatAmount(item.getGst_amount()), 28),gst_col_len,' ') + "</font>\n");
            line += ("[L]<font size='normal'>"+StringsKt.padStart(padBetween("Final Amount",AppUtils.formatAmount(item.getTotal_amount()), 28),gst_col_len,' ') + "</font>\n");
        }
        return line;
    }

    // Private helper: build bill item row with item name + right-aligned quantity column
    private String formatBillItemRow(SalesBillItem item,int name_col_len) {
        DecimalFormat decimalFormat = new DecimalFormat("#.######");
        String qty = decimalFormat.format(item.getQty());
        List<String> item_name_len=AppUtils.splitIntoLines(item.getProduct_name(),name_col_len-1);
        List<String> qty_len=AppUtils.splitIntoLines(qty,5);
        int mx=Math.max(Math.max(1,item_name_len.size()),qty_len.size());
        String line="";
        for(int i=0;i<mx;i++){
            String name=StringsKt.padEnd((item_name_len.size()>i?item_name_len.get(i):" "),name_col_len,' ');
            String qty_=StringsKt.padStart(qty_len.size()>i?qty_len.get(i):" ",5,' ');
            line += ("[L]<font size='normal'>"+name+qty_+"</font>\n");
        }
        return line;
    }

    // Private helper: build product row with product name + right-aligned stock column
    private String formatProductRow(Product product,int name_col_len) {
        DecimalFormat decimalFormat = new DecimalFormat("#.######");
        String qty = decimalFormat.format(product.getStock());
        List<String> item_name_len=AppUtils.splitIntoLines(product.getProduct_name(),name_col_len-1);
        List<String> qty_len=AppUtils.splitIntoLines(qty,5);
        int mx=Math.max(Math.max(1,item_name_len.size()),qty_len.size());
        String line="";
        for(int i=0;i<mx;i++){
            String name=StringsKt.padEnd((item_name_len.size()>i?item_name_len.get(i):" "),name_col_len,' ');
            String qty_=StringsKt.padStart(qty_len.size()>i?qty_len.get(i):" ",5,' ');
            line += ("[L]<font size='normal'>"+name+qty_+"</font>\n");
        }
        return line;
    }

    // 6. Format bank details
    public static String bankDetailsText(CashBankModel cash) {
        StringBuilder sb = new StringBuilder();
        sb.append("Bank Name: ").append(cash.getBank_name()).append("\n");
        sb.append("Account Holder Name: ").append(cash.getAccount_holder_name()).append("\n");
        sb.append("Account No.: ").append(cash.getBank_account_no()).append("\n");
        sb.append("IFSC Code: ").append(cash.getIfsc_code()).append("");
        return sb.toString();
    }
    /**
     * Numbers the terms from 1 as "[1] text", one per line, and then drops the final line break.
     * At least one term is needed: an empty list leaves an empty string and substring(0, -1)
     * throws, so its caller checks the size first.
     */
    public static String termsText(List<TermsCondition> termsConditions) {
        StringBuilder sb = new StringBuilder();
        if(termsConditions.size()>0){
            int serial_no=1;
            for(TermsCondition tc : termsConditions){
                sb.append("[" + serial_no + "] "+tc.getTerms()+"\n");
                serial_no++;
            }
        }
        // Drop the trailing line break
        return sb.toString().substring(0,sb.toString().length()-1);
    }

    // 7. Totals section
    public static String buildTotalsWide(boolean printGstDetails,SaleBill bill, int paperWidth) {
        StringBuilder str=new StringBuilder();
        double total_qty=0;
        for(SalesBillItem item : bill.getSalesBillItems()){
            total_qty+=item.getQty();
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.######");
        // The subtotal is the taxable amount with GST details on and the total amount without.
        str.append(StringsKt.padStart( padBetween("Total Qty: "+decimalFormat.format(total_qty),"Sub Total  "+AppUtils.formatAmount(printGstDetails?bill.getTaxable_amount():bill.getTotal_amount()),38), paperWidth,' '));
        if(printGstDetails) {
            if (bill.getCgst_tax_amount() > 0 && bill.getSgst_tax_amount() > 0 && bill.getIgst_tax_amount() == 0) {
                str.append(StringsKt.padStart(padBetween("SGST", AppUtils.formatAmount(bill.getSgst_tax_amount()), 38), paperWidth, ' '));
                str.append(StringsKt.padStart(padBetween("CGST", AppUtils.formatAmount(bill.getCgst_tax_amount()), 38), paperWidth, ' '));
            } else {
                str.append(StringsKt.padStart(padBetween("IGST", AppUtils.formatAmount(bill.getIgst_tax_amount()), 38), paperWidth, ' '));
            }
        }
        return str.toString();
    }

    // 7. Totals section
    public static String buildTotalsNarrow(boolean printGstDetails, SaleBill bill, int paperWidth) {
        StringBuilder str=new StringBuilder();
        double total_qty=0;
        for(SalesBillItem item : bill.getSalesBillItems()){
            total_qty+=item.getQty();
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.######");
        str.append(StringsKt.padStart( padBetween("Total Qty: "+decimalFormat.format(total_qty),"Sub Total  "+AppUtils.formatAmount(printGstDetails?bill.getTaxable_amount():bill.getTotal_amount()),32), paperWidth,' '));
        if(printGstDetails) {
            if (bill.getCgst_tax_amount() > 0 && bill.getSgst_tax_amount() > 0 && bill.getIgst_tax_amount() == 0) {
                str.append(StringsKt.padStart(padBetween("SGST", AppUtils.formatAmount(bill.getSgst_tax_amount()), 32), paperWidth, ' '));
                str.append(StringsKt.padStart(padBetween("CGST", AppUtils.formatAmount(bill.getCgst_tax_amount()), 32), paperWidth, ' '));
            } else {
                str.append(StringsKt.padStart(padBetween("IGST", AppUtils.formatAmount(bill.getIgst_tax_amount()), 32), paperWidth, ' '));
            }
        }
        return str.toString();
    }
}
