/*
 * Holds one sale invoice as a mutable data object: invoice numbers, party and billing details,
 * dates, tax and money totals, payment fields, a nested Party and the list of SalesBillItem lines.
 * Each field is package-private and reached through a getter and setter that only read or store
 * it, with no checks and no derived values, so whatever a caller sets is exactly what later
 * callers read. Four boolean flags sit beside four int ids for the documents the bill may come
 * from, and nothing in the class ties a flag to its id.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The androidx Keep annotation asks the build not to remove this class when it minifies code.
 */
@Keep
public class SaleBill {
    /**
     * Each id is 0 on a new instance, and each from* flag is false. Nothing here checks that an id
     * is positive or that it matches its flag.
     */
    int sale_id, SaleEstimateId, SaleOrderId, DeliveryChallanId,PurchaseOrderId;
    int company_id;
    /**
     * Setting these flags to false repeats the Java default. The class lets more than one flag be
     * true at the same time.
     */
    boolean fromSaleOrder=false;
    boolean fromEstimate=false;
    boolean fromChallan=false;
    boolean fromPurchaseOrder=false;
    /**
     * invoice_no and old_invoice_no are separate fields with separate setters, so setting one
     * never changes the other. Only the caller keeps the two apart.
     */
    int invoice_no;
    int party_id;
    int old_invoice_no;
    /**
     * financial_year is a plain int. Nothing here checks it against invoice_date.
     */
    int financial_year;
    String billing_name;
    String party_name;
    String billing_phone;
    String state;
    /**
     * out_of_states is an int, not a boolean, and no range is enforced on it here. It defaults to
     * 0.
     */
    int out_of_states;
    /**
     * None of the amounts is computed from another. For example, setting taxable_amount to 100 and
     * cgst and sgst to 9 each leaves total_amount at 0.0 on a new instance until a caller sets it
     * to 118. The caller must keep the figures consistent, and doubles carry binary rounding in
     * any sums built from them.
     */
    double taxable_amount;
    double igst_tax_amount;
    double cgst_tax_amount;
    double sgst_tax_amount;
    double paid_amount;
    double total_amount;
    double round_off;
    /**
     * The dates are plain Strings with no format check or parsing. Each is null until set.
     */
    String invoice_date;
    String due_date;
    /**
     * The return invoice numbers are Strings, unlike the int invoice_no, so they accept any text.
     * Both are null until set.
     */
    String old_return_invoice_no;
    String return_invoice_no;

    /**
     * is_cash_sale and payment_mode are ints with no range enforced here. Both default to 0.
     */
    int is_cash_sale;
    int payment_mode;
    String cashBankName;
    String invoice_notes;
    String payment_ref_no;
    double discount_amount;


    /**
     * Both references are null on a new instance. Their getters return the stored objects
     * themselves, so a change made through one is seen by every holder of this bill.
     */
    Party party;
    List<SalesBillItem> salesBillItems;

    public int getSale_id() {
        return sale_id;
    }

    public int getParty_id() {
        return party_id;
    }

    public String getOld_return_invoice_no() {
        return old_return_invoice_no;
    }


    public String getParty_name() {
        return party_name;
    }

    public int getCompany_id() {
        return company_id;
    }

    public int getFinancial_year() {
        return financial_year;
    }

    public String getBilling_name() {
        return billing_name;
    }

    public String getBilling_phone() {
        return billing_phone;
    }

    public String getState() {
        return state;
    }

    public int getOut_of_states() {
        return out_of_states;
    }

    public double getTaxable_amount() {
        return taxable_amount;
    }

    public double getIgst_tax_amount() {
        return igst_tax_amount;
    }

    public double getCgst_tax_amount() {
        return cgst_tax_amount;
    }

    public double getSgst_tax_amount() {
        return sgst_tax_amount;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public double getPaid_amount() {
        return paid_amount;
    }

    public String getInvoice_date() {
        return invoice_date;
    }

    /**
     * Returns the same list that was passed to setSalesBillItems, not a copy. It returns null if
     * the setter was never called, so a caller that loops over it must check for null first.
     */
    public List<SalesBillItem> getSalesBillItems() {
        return salesBillItems;
    }

    public Party getParty() {
        return party;
    }

    public int getOld_invoice_no() {
        return old_invoice_no;
    }

    public int getInvoice_no() {
        return invoice_no;
    }

    public boolean isFromSaleOrder() {
        return fromSaleOrder;
    }

    public boolean isFromEstimate() {
        return fromEstimate;
    }

    public boolean isFromChallan() {
        return fromChallan;
    }

    public boolean isFromPurchaseOrder() {
        return fromPurchaseOrder;
    }

    public int getSaleOrderId() {
        return SaleOrderId;
    }

    public int getSaleEstimateId() {
        return SaleEstimateId;
    }

    public int getDeliveryChallanId() {
        return DeliveryChallanId;
    }

    public int getPurchaseOrderId() {
        return PurchaseOrderId;
    }

    /**
     * Sets only the id. The origin is marked only if setFromChallan is also called.
     */
    public void setDeliveryChallanId(int deliveryChallanId) {
        DeliveryChallanId = deliveryChallanId;
    }

    public void setFromChallan(boolean fromChallan) {
        this.fromChallan = fromChallan;
    }

    public void setSaleOrderId(int saleOrderId) {
        SaleOrderId = saleOrderId;
    }

    public void setSaleEstimateId(int saleEstimateId) {
        SaleEstimateId = saleEstimateId;
    }

    public void setFromEstimate(boolean fromEstimate) {
        this.fromEstimate = fromEstimate;
    }

    public void setFromSaleOrder(boolean fromSaleOrder) {
        this.fromSaleOrder = fromSaleOrder;
    }

    public void setInvoice_no(int invoice_no) {
        this.invoice_no = invoice_no;
    }

    public void setOld_invoice_no(int old_invoice_no) {
        this.old_invoice_no = old_invoice_no;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    public void setInvoice_date(String invoice_date) {
        this.invoice_date = invoice_date;
    }

    public void setOld_return_invoice_no(String old_return_invoice_no) {
        this.old_return_invoice_no = old_return_invoice_no;
    }

    /**
     * Like the other origin ids, this sets only the id. setFromPurchaseOrder must be called
     * separately.
     */
    public void setPurchaseOrderId(int purchaseOrderId) {
        PurchaseOrderId = purchaseOrderId;
    }

    public void setFromPurchaseOrder(boolean fromPurchaseOrder) {
        this.fromPurchaseOrder = fromPurchaseOrder;
    }

    public void setParty_id(int party_id) {
        this.party_id = party_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setFinancial_year(int financial_year) {
        this.financial_year = financial_year;
    }

    public void setBilling_name(String billing_name) {
        this.billing_name = billing_name;
    }

    public void setParty_name(String party_name) {
        this.party_name = party_name;
    }

    public void setBilling_phone(String billing_phone) {
        this.billing_phone = billing_phone;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setOut_of_states(int out_of_states) {
        this.out_of_states = out_of_states;
    }

    public void setTaxable_amount(double taxable_amount) {
        this.taxable_amount = taxable_amount;
    }

    public void setIgst_tax_amount(double igst_tax_amount) {
        this.igst_tax_amount = igst_tax_amount;
    }

    public void setCgst_tax_amount(double cgst_tax_amount) {
        this.cgst_tax_amount = cgst_tax_amount;
    }

    public void setSgst_tax_amount(double sgst_tax_amount) {
        this.sgst_tax_amount = sgst_tax_amount;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public void setPaid_amount(double paid_amount) {
        this.paid_amount = paid_amount;
    }

    public void setSale_id(int sale_id) {
        this.sale_id = sale_id;
    }

    /**
     * Stores the caller's list as it is. Later changes the caller makes to that list show up in
     * this bill.
     */
    public void setSalesBillItems(List<SalesBillItem> salesBillItems) {
        this.salesBillItems = salesBillItems;
    }

    /**
     * round_off is stored as given. Nothing here applies it to total_amount.
     */
    public double getRound_off() {
        return round_off;
    }

    public void setRound_off(double round_off) {
        this.round_off = round_off;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getReturn_invoice_no() {
        return return_invoice_no;
    }

    public void setReturn_invoice_no(String return_invoice_no) {
        this.return_invoice_no = return_invoice_no;
    }

    public int getIs_cash_sale() {
        return is_cash_sale;
    }

    public void setIs_cash_sale(int is_cash_sale) {
        this.is_cash_sale = is_cash_sale;
    }

    public int getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(int payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getCashBankName() {
        return cashBankName;
    }

    public void setCashBankName(String cashBankName) {
        this.cashBankName = cashBankName;
    }

    public String getInvoice_notes() {
        return invoice_notes;
    }

    public void setInvoice_notes(String invoice_notes) {
        this.invoice_notes = invoice_notes;
    }

    public String getPayment_ref_no() {
        return payment_ref_no;
    }

    public void setPayment_ref_no(String payment_ref_no) {
        this.payment_ref_no = payment_ref_no;
    }

    public double getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(double discount_amount) {
        this.discount_amount = discount_amount;
    }
}
