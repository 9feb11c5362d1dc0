package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper that reads and writes billing tables. Reads map result columns by position, not by
 * name, so every index below depends on the column order of the joined tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String COMPANY_TABLE = "company_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String SALES_ORDER_DETAILS_TABLE = "sales_order_details_tbl";

    private Context context;

    /**
     * Loads one sale estimate, its party and its item lines. The estimate row is read without
     * checking that the query returned a row.
     */
    public SaleBill loadSaleEstimate(int sale_estimate_id) {
        SaleBill saleBill = new SaleBill();
        ArrayList<SalesBillItem> billItems = new ArrayList<>();
        Party party = null;
        SQLiteDatabase db = this.getReadableDatabase();

        // "se.*, p.*" puts the estimate columns first and the party columns after them. Adding or
        // reordering a column in sales_estimate_master_tbl shifts every party index below.
        Cursor cursor = db.rawQuery("select se.*, p.* from sales_estimate_master_tbl se LEFT JOIN party_tbl p ON se.party_id = p.party_id " +
                "WHERE se.sale_estimate_id = "+sale_estimate_id, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        saleBill.setSale_id(cursor.getInt(0));
        saleBill.setInvoice_no(cursor.getInt(1));
        saleBill.setCompany_id(cursor.getInt(2));
        saleBill.setParty_id(cursor.getInt(3));
        saleBill.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(4)));
        saleBill.setInvoice_notes(cursor.getString(5));
        saleBill.setState(cursor.getString(6));
        saleBill.setTaxable_amount(cursor.getDouble(7));
        saleBill.setSgst_tax_amount(cursor.getDouble(8));
        saleBill.setCgst_tax_amount(cursor.getDouble(9));
        saleBill.setIgst_tax_amount(cursor.getDouble(10));
        saleBill.setDiscount_amount(cursor.getDouble(11));
        saleBill.setRound_off(cursor.getDouble(12));
        saleBill.setTotal_amount(cursor.getDouble(13));
        saleBill.setSaleOrderId(cursor.getInt(14));

        // These party indices count from the start of the combined row, so they stay valid only
        // while the estimate table keeps its current width.
        party = new Party();
        party.setParty_id(cursor.getInt(16));
        party.setParty_name(cursor.getString(19));
        party.setParty_phone(cursor.getString(20));
        party.setParty_gst_number(cursor.getString(22));
        party.setParty_address(cursor.getString(23));
        saleBill.setParty(party);
        cursor.close();

        // product_name follows every sdm column, which is why it is read at index 29. A line with
        // no matching product still comes back through the LEFT JOIN, with a null name.
        String query = "SELECT sdm.*, p.product_name "
                + "FROM sales_estimate_details_tbl sdm "
                + "LEFT JOIN product_tbl p ON sdm.product_id = p.product_id "
                + "WHERE sdm.sale_estimate_id = " + sale_estimate_id;

        cursor = db.rawQuery(query, null);

        // Iterate over rows and map to SalesBillItem
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SalesBillItem item = new SalesBillItem();
            item.setSale_detail_id(cursor.getInt(0));
            item.setSale_id(cursor.getInt(1));
            item.setProduct_id(cursor.getInt(3));
            item.setProduct_name(cursor.getString(29));
            item.setQty(cursor.getDouble(11));
            item.setMeasurement_id(cursor.getInt(7));
            item.setMeasurement(cursor.getString(8));
            item.setSale_rate(cursor.getDouble(9));

            // Column 10 flags a rate that includes GST. Such a rate is divided back to its pre-tax
            // base. For example, a rate of 118 at 18% gives 118 / 1.18 = 100. A GST of zero or
            // less keeps the rate unchanged.
            if (cursor.getInt(10) == 1 && cursor.getDouble(13) > 0){
                item.setBase_price(cursor.getDouble(9) / (1 + (cursor.getDouble(13) / 100)));
            } else {
                item.setBase_price(cursor.getDouble(9));
            }

            item.setIncluding_gst(cursor.getInt(10) == 1);
            item.setGst_id(cursor.getInt(12));
            item.setTaxable_amount(cursor.getDouble(25));
            item.setDiscount_per(cursor.getDouble(20));
            item.setDiscount_per_unit(cursor.getDouble(21));
            item.setDiscount_amount(cursor.getDouble(22));
            item.setItem_serial_no(cursor.getString(5));
            item.setItem_description(cursor.getString(4));
            item.setHsn(cursor.getString(6));
            item.setCess(cursor.getDouble(23));
            item.setCess_amount(cursor.getDouble(24));
            item.setTotal_amount(cursor.getDouble(27));
            item.setGst_per(cursor.getDouble(13));
            item.setGst_amount(cursor.getDouble(26));

            billItems.add(item);
            cursor.moveToNext();
        }
        saleBill.setSalesBillItems(billItems);
        cursor.close();
        db.close();
        return saleBill;
    }

    /**
     * Posts a purchase with its line items, stock entries, ledger entry and payment in one
     * transaction. Every early "return false" skips setTransactionSuccessful, so endTransaction
     * rolls back all rows written so far.
     */
    public boolean savePurchaseBill(SaleBill saleBill, List<SaleProductDetails> saleProductDetailsList) {
        Company company = getCompany(0);

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            //fetch latest financial year
            String financialYearQuery = "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1";
            // Every row written below is tagged with this year. If several years are marked
            // current, the highest year_id is used.
            int financial_year_id = queryInt(db, financialYearQuery);

            // A party created here is undone along with everything else if a later step returns
            // false.
            int party_id = getOrCreateParty(db, saleBill.getParty_name(), company.getCompany_id());

            saleBill.setParty_id(party_id);
            Party party = loadParty(db, party_id);

            // Identify whether it's an intra-state or inter-state transaction
            boolean isInterStateTransaction = false;
            // Inter-state is decided only when both states hold a real value and not the "Select
            // State" placeholder. Otherwise the bill is treated as intra-state and taxed as SGST
            // plus CGST.
            if (party.getParty_state()!=null && !party.getParty_state().equals("")
                    && !party.getParty_state().equals("Select State")
                    && saleBill.getState()!=null && !saleBill.getState().equals("")
                    && !saleBill.getState().equals("Select State")
            ) {
                    isInterStateTransaction = !party.getParty_state().equals(saleBill.getState());
            }


            // The duplicate check runs inside the transaction, after the party step. Rejecting
            // here therefore also drops a party created for this bill. Toast needs a thread with a
            // Looper, normally the UI thread.
            if (invoiceNumberExists(db, saleBill.getReturn_invoice_no(), company.getCompany_id(), financial_year_id, saleBill.getParty_id())){
                Toast.makeText(context,"Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }

            ContentValues purchaseMasterContentValues = new ContentValues();
            purchaseMasterContentValues.put("invoice_no", saleBill.getReturn_invoice_no());
            purchaseMasterContentValues.put("company_id", company.getCompany_id());
            purchaseMasterContentValues.put("party_id", saleBill.getParty_id());
            purchaseMasterContentValues.put("invoice_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            purchaseMasterContentValues.put("invoice_notes", saleBill.getInvoice_notes());
            purchaseMasterContentValues.put("taxable_amount", saleBill.getTaxable_amount());
            // Only one tax scheme is stored per bill. Inter-state keeps IGST and zeroes SGST and
            // CGST. Intra-state does the reverse.
            purchaseMasterContentValues.put("sgst_tax_amount", isInterStateTransaction ? 0.0 : saleBill.getSgst_tax_amount());
            purchaseMasterContentValues.put("cgst_tax_amount", isInterStateTransaction ? 0.0 : saleBill.getCgst_tax_amount());
            purchaseMasterContentValues.put("igst_tax_amount", isInterStateTransaction ? saleBill.getIgst_tax_amount() : 0.0);
            purchaseMasterContentValues.put("discount_amount", saleBill.getDiscount_amount());
            purchaseMasterContentValues.put("round_off", saleBill.getRound_off());
            purchaseMasterContentValues.put("total_amount", saleBill.getTotal_amount());
            purchaseMasterContentValues.put("paid_amount", saleBill.getPaid_amount());
            purchaseMasterContentValues.put("states", saleBill.getState());
            purchaseMasterContentValues.put("payment_mode", saleBill.getPayment_mode());
            purchaseMasterContentValues.put("payment_ref_no", saleBill.getPayment_ref_no());
            purchaseMasterContentValues.put("financial_year_id", financial_year_id);
            long purchase_sale_id = db.insert("purchase_master_tbl", null, purchaseMasterContentValues);
            if (purchase_sale_id == -1) return false;

            // An empty list still posts the master, ledger and payment rows, with no detail or
            // stock rows.
            for (SaleProductDetails saleProductDetails:saleProductDetailsList){
                ContentValues saleProductDetailsContentValues = new ContentValues();
                saleProductDetailsContentValues.put("purchase_id", purchase_sale_id);
                saleProductDetailsContentValues.put("purchase_invoice_no", saleBill.getReturn_invoice_no());
                saleProductDetailsContentValues.put("product_id", saleProductDetails.getProduct_id());
                saleProductDetailsContentValues.put("product_description", saleProductDetails.getProduct_description());
                saleProductDetailsContentValues.put("product_serial_no", saleProductDetails.getProduct_serial_no());
                saleProductDetailsContentValues.put("hsn_code", saleProductDetails.getHsn_code());
                saleProductDetailsContentValues.put("measurement_id", saleProductDetails.getMeasurement_id());
                saleProductDetailsContentValues.put("measurement", saleProductDetails.getMeasurement());
                saleProductDetailsContentValues.put("rate", saleProductDetails.getSale_rate());
                saleProductDetailsContentValues.put("price_inclusive_tax", saleProductDetails.getPrice_inclusive_tax());
                saleProductDetailsContentValues.put("qty", saleProductDetails.getQty());
                saleProductDetailsContentValues.put("gst_id", saleProductDetails.getGst_id());
                // At line level, the scheme not in use is stored as NULL rather than 0.
                saleProductDetailsContentValues.put("igst_per", isInterStateTransaction ? saleProductDetails.getIgst_per() : null);
                saleProductDetailsContentValues.put("igst", isInterStateTransaction ? saleProductDetails.getIgst() : null);
                saleProductDetailsContentValues.put("cgst_per", isInterStateTransaction ? null : saleProductDetails.getCgst_per());
                saleProductDetailsContentValues.put("cgst", isInterStateTransaction ? null : saleProductDetails.getCgst());
                saleProductDetailsContentValues.put("sgst_per", isInterStateTransaction ? null : saleProductDetails.getSgst_per());
                saleProductDetailsContentValues.put("sgst", isInterStateTransaction ? null : saleProductDetails.getSgst());
                saleProductDetailsContentValues.put("gst_eligibility", saleProductDetails.getGst_eligible());
                saleProductDetailsContentValues.put("discount_per", saleProductDetails.getDiscount_per());
                saleProductDetailsContentValues.put("discount_per_unit", saleProductDetails.getDiscount_per_unit());
                saleProductDetailsContentValues.put("discount_amount", saleProductDetails.getDiscount_amount());
                saleProductDetailsContentValues.put("cess_per", saleProductDetails.getCess_per());
                saleProductDetailsContentValues.put("cess_amount", saleProductDetails.getCess_amount());
                saleProductDetailsContentValues.put("total_amount", saleProductDetails.getTotal_amount());
                saleProductDetailsContentValues.put("taxable_amount", saleProductDetails.getTaxable_amount());
                saleProductDetailsContentValues.put("gst_per", saleProductDetails.getGst_per());
                saleProductDetailsContentValues.put("gst_amount", saleProductDetails.getGst_amount());
                saleProductDetailsContentValues.put("financial_year_id", financial_year_id);
                long purchase_details_id = db.insert("purchase_details_tbl", null, saleProductDetailsContentValues);
                if (purchase_details_id == -1) return false;

                // STOCK TRANSACTION POST
                ContentValues stockTransactionContentValues = new ContentValues();
                // The next id is requested again for each line, after the previous line's stock
                // row has already been inserted in this transaction.
                stockTransactionContentValues.put("stock_transaction_id", getNextStockTransactionId(db));
                stockTransactionContentValues.put("company_id", company.getCompany_id());
                stockTransactionContentValues.put("reference_object", "PURCHASE");
                stockTransactionContentValues.put("reference_id", purchase_sale_id);
                stockTransactionContentValues.put("product_id", saleProductDetails.getProduct_id());
                stockTransactionContentValues.put("transaction_desc", "Purchase");
                stockTransactionContentValues.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                stockTransactionContentValues.put("display_qty", saleProductDetails.getQty());
                stockTransactionContentValues.put("actual_qty", saleProductDetails.getQty());
                // A purchase adds stock, so it is posted as CR. The display and actual quantities
                // are both the invoiced quantity.
                stockTransactionContentValues.put("amount_type", "CR");
                stockTransactionContentValues.put("price_unit", saleProductDetails.getSale_rate());
                stockTransactionContentValues.put("financial_year_id", financial_year_id);
                long stock_transaction_id = db.insert("stock_transaction", null, stockTransactionContentValues);
                if (stock_transaction_id == -1) return false;
            }

            // A purchase order that becomes this invoice first has its own payment rows removed,
            // so the payment is not counted twice. The invoice then posts its payment below.
            if (saleBill.isFromPurchaseOrder() && saleBill.getPurchaseOrderId()>0) {

                db.delete("transaction_movement", "reference_id = ? AND reference_object = 'PURCHASEORDER' ", new String[]{Integer.toString(saleBill.getPurchaseOrderId())});
                db.delete("cheque_tbl", "reference_id = ? AND reference_object = 'PURCHASEORDER' ", new String[]{Integer.toString(saleBill.getPurchaseOrderId())});

                // Link the purchase order to the new purchase invoice
                ContentValues purchaseOrderContentValues = new ContentValues();
                purchaseOrderContentValues.put("purchase_invoice_id", purchase_sale_id);
                long row = db.update("purchase_order_master_tbl", purchaseOrderContentValues, "purchase_order_id=?",
                        new String[]{ String.valueOf(saleBill.getPurchaseOrderId()) });
                if (row == -1) return false;

            }

            // LEDGER POST
            ContentValues ledgerContentValues = new ContentValues();
            ledgerContentValues.put("company_id", company.getCompany_id());
            ledgerContentValues.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            ledgerContentValues.put("transaction_desc", "Purchase");
            ledgerContentValues.put("ledger_for", "PARTY");
            ledgerContentValues.put("reference_object", "PURCHASE");
            ledgerContentValues.put("reference_id", purchase_sale_id);
            ledgerContentValues.put("reference_number", saleBill.getReturn_invoice_no());
            ledgerContentValues.put("party_id", saleBill.getParty_id());
            ledgerContentValues.put("amount_type", "DR");
            ledgerContentValues.put("total_amount", saleBill.getTotal_amount());
            ledgerContentValues.put("paid_amount", saleBill.getPaid_amount());
            // The balance is what remains unpaid. For example, a total of 1000 with 400 paid gives
            // 600.
            ledgerContentValues.put("balance", Double.valueOf(saleBill.getTotal_amount() - saleBill.getPaid_amount()));
            ledgerContentValues.put("financial_year_id", financial_year_id);
            long ledger_id = db.insert("ledger_tbl", null, ledgerContentValues);
            if (ledger_id == -1) return false;

            // Payment mode 2 means cheque. It is recorded as an OPEN cheque for the paid amount.
            // Any other mode value is stored as the bank or cash account id of a
            // transaction_movement row.
            if (saleBill.getPayment_mode() == 2) {
                // CHEQUE TRANSACTION POST
                ContentValues chequeTransactionContentValues = new ContentValues();
                chequeTransactionContentValues.put("company_id", company.getCompany_id());
                chequeTransactionContentValues.put("reference_object", "PURCHASE");
                chequeTransactionContentValues.put("reference_id", purchase_sale_id);
                chequeTransactionContentValues.put("party_id", saleBill.getParty_id());
                chequeTransactionContentValues.put("received_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                chequeTransactionContentValues.put("status", "OPEN");
                chequeTransactionContentValues.put("cheque_no", saleBill.getPayment_ref_no());
                chequeTransactionContentValues.put("amount", saleBill.getPaid_amount());
                chequeTransactionContentValues.put("financial_year_id", financial_year_id);
                long cheque_id = db.insert("cheque_tbl", null, chequeTransactionContentValues);
                if (cheque_id == -1) return false;
            } else {
                // TRANSACTION POST
                ContentValues transactionContentValues = new ContentValues();
                transactionContentValues.put("company_id", company.getCompany_id());
                transactionContentValues.put("reference_object", "PURCHASE");
                transactionContentValues.put("reference_id", purchase_sale_id);
                transactionContentValues.put("party_id", saleBill.getParty_id());
                transactionContentValues.put("bank_cash_id", saleBill.getPayment_mode());
                transactionContentValues.put("transaction_desc", "Purchase");
                transactionContentValues.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                transactionContentValues.put("amount_type", "DR");
                transactionContentValues.put("total_amount", saleBill.getTotal_amount());
                transactionContentValues.put("paid_amount", saleBill.getPaid_amount());
                transactionContentValues.put("balance", Double.valueOf(saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                transactionContentValues.put("financial_year_id", financial_year_id);
                long transaction_id = db.insert("transaction_movement", null, transactionContentValues);
                if (transaction_id == -1) return false;
            }

            // Only reached when every insert succeeded. Without this call, endTransaction discards
            // all the writes.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns, so the transaction is always ended
            // and the database closed.
            db.endTransaction();
            db.close();
        }

        return true;
    }


}
