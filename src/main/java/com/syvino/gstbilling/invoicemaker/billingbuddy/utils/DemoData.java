/*
 * Gathers app-wide static values and builds fixed sample objects. The values are preference key
 * strings, filter aliases of those keys, date range labels and a shared last amount. demoCompany
 * returns a placeholder Company with no logo, and demoBill returns a SaleBill with a Party and
 * four line items whose amounts add up to the bill's header totals. Each call builds new objects,
 * so a caller can change them without affecting later calls.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;

import java.util.ArrayList;

/**
 * Holds only static members; nothing here needs an instance.
 */
public class DemoData {

    /**
     * A shared, reassignable string that any class can read or replace.
     */
    public static String defaultValue = "0";

    public static final int MAX_LIST_SIZE = 20;

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;

    public static String emptyValueA = "";
    public static String emptyValueB = "";
    public static String emptyValueC = "";

    /**
     * These key strings are non-final, so any code can reassign them at run time. The FILTER_
     * aliases below copy them once, when the class loads, and do not follow a later change.
     */
    public static String PREF_IS_LOGIN = "is_login";
    public static String PREF_USER_ID = "user_id";
    public static String PREF_USER_NAME = "user_name";
    public static String PREF_USER_EMAIL = "user_email";
    public static String PREF_USER_PHONE = "user_phone";
    public static String PREF_COMPANY_ID = "company_id";
    public static String PREF_TRANSPORT_ID = "transport_id";
    public static String PREF_TRIAL_ACTIVATED = "trial_activated";
    public static String PREF_TRIAL_RUNNING = "trial_running";
    public static String PREF_TRIAL_DAYS_LEFT = "trial_days_left";
    public static String PREF_FILTER_SALE = "filter_sale";
    public static String PREF_FILTER_SALE_ORDER = "filter_saleorder";
    public static String PREF_FILTER_PURCHASE = "filter_purchase";
    public static String PREF_FILTER_PURCHASE_ORDER = "filter_purchaseorder";
    public static String PREF_FILTER_DEBIT_NOTE = "filter_debitnote";
    public static String PREF_FILTER_CREDIT_NOTE = "filter_creditnote";
    public static String PREF_FILTER_ESTIMATE = "filter_estimate";
    public static String PREF_FILTER_MONEY_IN = "filter_moneyin";
    public static String PREF_FILTER_MONEY_OUT = "filter_moneyout";
    public static String PREF_FILTER_EXPENSE = "filter_expense";
    public static String PREF_FILTER_DELIVERY_CHALLAN = "filter_deliverychallan";
    /**
     * The same keys under the names the transaction list filter reads them by.
     */
    public static final String FILTER_SALE = PREF_FILTER_SALE;
    public static final String FILTER_SALE_ORDER = PREF_FILTER_SALE_ORDER;
    public static final String FILTER_PURCHASE = PREF_FILTER_PURCHASE;
    public static final String FILTER_PURCHASE_ORDER = PREF_FILTER_PURCHASE_ORDER;
    public static final String FILTER_DEBIT_NOTE = PREF_FILTER_DEBIT_NOTE;
    public static final String FILTER_CREDIT_NOTE = PREF_FILTER_CREDIT_NOTE;
    public static final String FILTER_SALE_ESTIMATE = PREF_FILTER_ESTIMATE;
    public static final String FILTER_PAYMENT_IN = PREF_FILTER_MONEY_IN;
    public static final String FILTER_PAYMENT_OUT = PREF_FILTER_MONEY_OUT;
    public static final String FILTER_EXPENSE = PREF_FILTER_EXPENSE;
    public static final String FILTER_DELIVERY_CHALLAN = PREF_FILTER_DELIVERY_CHALLAN;
    public static String PREF_DEFAULT_LEDGER_VIEW_MODE = "default_ledger_view_mode";
    /**
     * Six fixed labels; the array reference is final, but any caller can still replace its
     * elements.
     */
    public static final String[] DATE_RANGE_OPTIONS = {"Today", "This Week", "This Month", "This Quarter", "This Financial Year", "Custom"};

    /**
     * A single shared value: each write replaces it for every reader in the process.
     */
    public static double lastAmount = 0.0;

    /**
     * Builds a new Company on each call; the logo is set to null, so code that draws it must
     * handle a missing logo.
     */
    public static Company demoCompany() {
        Company company = new Company();
        company.setCompany_name("Your Company Name");
        company.setCompany_email("yourcompanyemail@email.com");
        company.setCompany_number("+91 7894561230");
        company.setCompany_address("Your company completed address goes here.");
        company.setGst_number("24AABBCCDDEEF1Z");
        company.setCompany_logo(null);
        return company;
    }

    /**
     * Header totals match the items: taxable 3200 + 800 + 8000 + 800 = 12800, and SGST and CGST
     * are 1100 each, so 12800 + 2200 = 15000 with zero discount and round off. Paid is 0, so the
     * whole 15000 stays unpaid.
     */
    public static SaleBill demoBill() {
        SaleBill saleBill = new SaleBill();

        saleBill.setInvoice_no(1);
        saleBill.setParty_name("Demo Party");
        saleBill.setIs_cash_sale(0);
        saleBill.setInvoice_date("18-10-2022");
        saleBill.setDue_date("28-10-2022");
        saleBill.setState("Gujarat");
        saleBill.setTaxable_amount(12800.0);
        saleBill.setSgst_tax_amount(1100.0);
        saleBill.setCgst_tax_amount(1100.0);
        saleBill.setIgst_tax_amount(0.0);
        saleBill.setDiscount_amount(0.0);
        saleBill.setRound_off(0.0);
        saleBill.setTotal_amount(15000.0);
        saleBill.setPaid_amount(0.0);
        saleBill.setPayment_mode(0);
        saleBill.setPayment_ref_no("");

        // The bill carries both a party_name string and this Party object, and each is set on its
        // own here.
        Party party1 = new Party();
        party1.setParty_name("Sample Traders");
        party1.setParty_phone("+91 00000 00000");
        party1.setParty_address("12, 1st Floor, Example Plaza, Main Road, Sample City. 000000.");
        party1.setParty_gst_number("");
        saleBill.setParty(party1);

        // Each item keeps taxable = qty × sale_rate and gst_amount = taxable × gst_per / 100,
        // split evenly into CGST and SGST with IGST at 0.
        ArrayList<SalesBillItem> itemArray = new ArrayList();

        // 4 × 800 = 3200 taxable; 18% gives 576, split 288 + 288 at 9% each, for a total of 3776.
        SalesBillItem obj1 = new SalesBillItem();
        obj1.setProduct_name("Logitech Keyboard");
        obj1.setItem_description("");
        obj1.setQty(4.0);
        obj1.setMeasurement("PCS");
        obj1.setSale_rate(800.0);
        obj1.setBase_price(800.0);
        obj1.setIncluding_gst(false);
        obj1.setTaxable_amount(3200.0);
        obj1.setItem_serial_no("820004217");
        obj1.setHsn("847160");
        obj1.setTotal_amount(3776.0);
        obj1.setGst_per(18.0);
        obj1.setGst_amount(576.0);
        obj1.setCgstamt(288.0);
        obj1.setSgstamt(288.0);
        obj1.setIgstamt(0.0);
        obj1.setSgstper(9.0);
        obj1.setCsgtper(9.0);
        obj1.setIgstper(0.0);
        itemArray.add(obj1);

        // 2 × 400 = 800; 18% gives 144 as 72 + 72, for a total of 944.
        SalesBillItem obj2 = new SalesBillItem();
        obj2.setProduct_name("Logitech Mouse B-100");
        obj2.setItem_description("");
        obj2.setQty(2.0);
        obj2.setMeasurement("PCS");
        obj2.setSale_rate(400.0);
        obj2.setBase_price(400.0);
        obj2.setIncluding_gst(false);
        obj2.setTaxable_amount(800.0);
        obj2.setItem_serial_no("810005640");
        obj2.setHsn("847160");
        obj2.setTotal_amount(944.0);
        obj2.setGst_per(18.0);
        obj2.setGst_amount(144.0);
        obj2.setCgstamt(72.0);
        obj2.setSgstamt(72.0);
        obj2.setIgstamt(0.0);
        obj2.setSgstper(9.0);
        obj2.setCsgtper(9.0);
        obj2.setIgstper(0.0);
        itemArray.add(obj2);

        // 1 × 8000 = 8000; 18% gives 1440 as 720 + 720, for a total of 9440.
        SalesBillItem obj3 = new SalesBillItem();
        obj3.setProduct_name("Lenovo Monitor N-680");
        obj3.setItem_description("");
        obj3.setQty(1.0);
        obj3.setMeasurement("PCS");
        obj3.setSale_rate(8000.0);
        obj3.setBase_price(8000.0);
        obj3.setIncluding_gst(false);
        obj3.setTaxable_amount(8000.0);
        obj3.setItem_serial_no("75060970");
        obj3.setHsn("847160");
        obj3.setTotal_amount(9440.0);
        obj3.setGst_per(18.0);
        obj3.setGst_amount(1440.0);
        obj3.setCgstamt(720.0);
        obj3.setSgstamt(720.0);
        obj3.setIgstamt(0.0);
        obj3.setSgstper(9.0);
        obj3.setCsgtper(9.0);
        obj3.setIgstper(0.0);
        itemArray.add(obj3);

        // The only 5% item: 800 gives 40 as 20 + 20 at 2.5% each, for a total of 840; its hsn also
        // differs from the other three.
        SalesBillItem obj4 = new SalesBillItem();
        obj4.setProduct_name("Micro Processor G70mz");
        obj4.setItem_description("");
        obj4.setQty(1.0);
        obj4.setMeasurement("PCS");
        obj4.setSale_rate(800.0);
        obj4.setBase_price(800.0);
        obj4.setIncluding_gst(false);
        obj4.setTaxable_amount(800.0);
        obj4.setItem_serial_no("787871545");
        obj4.setHsn("4750");
        obj4.setTotal_amount(840.0);
        obj4.setGst_per(5.0);
        obj4.setGst_amount(40.0);
        obj4.setCgstamt(20.0);
        obj4.setSgstamt(20.0);
        obj4.setIgstamt(0.0);
        obj4.setSgstper(2.5);
        obj4.setCsgtper(2.5);
        obj4.setIgstper(0.0);
        itemArray.add(obj4);

        // The list is attached after all four items are added; its SGST sum 288 + 72 + 720 + 20 =
        // 1100 matches the header set above.
        saleBill.setSalesBillItems(itemArray);

        return saleBill;
    }
}
