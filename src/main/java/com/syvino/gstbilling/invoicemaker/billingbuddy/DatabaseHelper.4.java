package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EstimateListModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.StockSummary;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports, paging lists and the purchase-return save are scoped to the company marked is_default =
 * 1, and most also to the financial year marked is_current = 1.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DELIVERY_CHALLAN_DETAILS_TABLE = "delivery_challan_details_tbl";
    public static final String TRANSACTION_MOVEMENT_TABLE = "transaction_movement";
    public static final String COMPANY_TABLE = "company_tbl";

    public static final String PRODUCT_TABLE = "product_tbl";

    /**
     * Used by savePurchaseReturn to show the duplicate-invoice Toast, so it must be a context that
     * can show one.
     */
    private Context context;

    public List<Product> getProductSalesSummary(String startDate, String endDate) {

        List<Product> details = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Rows are grouped by product and unit, so one product sold in two measurements yields two
        // rows. The LEFT JOIN keeps sales whose product row is gone, with a null name. The dates
        // go through date(), so they must be in a form SQLite parses, such as YYYY-MM-DD.
        String query = "SELECT tsd.product_id, tp.product_name, SUM(tsd.qty) AS tq, SUM(tsd.total_amount) AS total_amount, tsd.measurement " +
                " FROM sales_details_tbl tsd  LEFT JOIN product_tbl tp ON tsd.product_id = tp.product_id " +
                " WHERE sale_id IN (SELECT sale_id FROM sales_master_tbl WHERE DATE(invoice_date) >= date(?) " +
                " AND DATE(invoice_date) <= date(?) AND company_id = (SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 LIMIT 1) ) " +
                " GROUP BY tsd.product_id, tsd.measurement " +
                " ORDER BY tp.product_name ";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        cursor.moveToFirst();

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        while (!cursor.isAfterLast()) {
            Product product = new Product();
            product.setProduct_id(cursor.getInt(0));
            product.setProduct_name(cursor.getString(1));
            // The stock and stock_value fields carry the summed quantity and summed amount here,
            // not stock on hand.
            product.setStock(cursor.getDouble(2));
            product.setStock_value(cursor.getDouble(3));
            product.setMeasurements(cursor.getString(4));
            details.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return details;
    }

    /**
     * Keyset paging: pass 0 for the first page, then the smallest sale_estimate_id of the previous
     * page. For example, a page ending at id 41 is followed by ids below 41, newest first, 20 at a
     * time.
     */
    public List<EstimateListModel> getEstimatesPage(int minId) {
        List<EstimateListModel> estimateList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query;

        if(minId != 0) {
            query = "select sm.sale_estimate_id, sm.estimate_no, " +
                    "sm.estimate_date, sm.total_amount, pt.party_name, sm.sale_id " +
                    " from sales_estimate_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id " +
                    " WHERE sm.sale_estimate_id < " + minId +
                    "  AND sm.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.sale_estimate_id DESC " +
                    " LIMIT 20";
        }
        else {
            query = "select sm.sale_estimate_id, sm.estimate_no, " +
                    "sm.estimate_date, sm.total_amount, pt.party_name, sm.sale_id " +
                    " from sales_estimate_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id  " +
                    " WHERE sm.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.sale_estimate_id DESC LIMIT 20 ";
        }

        Cursor c = db.rawQuery(query, null);

        c.moveToFirst();

        while (!c.isAfterLast()) {
            EstimateListModel model = new EstimateListModel();
            model.setSale_estimate_id(c.getInt(0));
            model.setEstimate_no(c.getInt(1));
            model.setEstimate_date(FormatUtils.toDisplayDate(c.getString(2)));
            // Party name comes from a LEFT JOIN, so it is null when the estimate's party row is
            // missing.
            model.setParty_name(c.getString(4));
            model.setTotal_amount(c.getDouble(3));
            model.setSale_id(c.getInt(5));
            estimateList.add(model);
            c.moveToNext();
        }

        c.close();
        db.close();

        return estimateList;
    }


    /**
     * Writes the master row, one detail row and one stock row per line, one ledger row, and one
     * cheque or bank/cash row, all in one transaction. Any early return leaves the transaction
     * unmarked, so endTransaction rolls back everything inserted so far.
     */
    public boolean savePurchaseReturn(SaleBill bill, List<SaleProductDetails> detailsList) {
        boolean result = false;
        boolean isInterstate = false;
        Company company = getCompany(0);

        // Interstate only when both states are filled in, neither is the "Select State"
        // placeholder, and they differ. A missing state on either side falls back to intrastate.
        if (company.getCompany_state() != null &&
                !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")
                && bill.getState() != null && !bill.getState().equals("") && !bill.getState().equals("Select State")) {
            if (!company.getCompany_state().equals(bill.getState())) {
                isInterstate = true;
            }
        }

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            Long id;
            ContentValues values;
            int fyId = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
            bill.setParty_id(getOrCreateParty(db, bill.getParty_name(), company.getCompany_id()));
            // The party is resolved before the duplicate check, but both run inside the
            // transaction, so a party created here is rolled back when the duplicate return
            // aborts.
            if (purchaseReturnInvoiceExists(db, bill.getInvoice_no(), company.getCompany_id(), fyId)) {
                Toast.makeText(context, "Purchase Return Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }

            values = new ContentValues();
            values.put("return_invoice_no", bill.getInvoice_no());
            values.put("invoice_no", bill.getReturn_invoice_no());
            values.put("company_id", company.getCompany_id());
            values.put("party_id", bill.getParty_id());
            values.put("invoice_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
            values.put("return_date", FormatUtils.toIsoDate(bill.getDue_date()));
            values.put("invoice_notes", bill.getInvoice_notes());
            values.put("taxable_amount", bill.getTaxable_amount());
            // Interstate bills keep only IGST and intrastate bills keep only CGST and SGST. The
            // unused tax kind is stored as zero.
            values.put("sgst_tax_amount", isInterstate ? 0 : bill.getSgst_tax_amount());
            values.put("cgst_tax_amount", isInterstate ? 0 : bill.getCgst_tax_amount());
            values.put("igst_tax_amount", isInterstate ? bill.getIgst_tax_amount() : 0);
            values.put("discount_amount", bill.getDiscount_amount());
            values.put("round_off", bill.getRound_off());
            values.put("total_amount", bill.getTotal_amount());
            values.put("paid_amount", bill.getPaid_amount());
            values.put("states", bill.getState());
            values.put("payment_mode", bill.getPayment_mode());
            values.put("payment_ref_no", bill.getPayment_ref_no());
            values.put("financial_year_id", fyId);

            id = db.insert("purchase_return_master_tbl", null, values);

            if (id == -1)
                return false;

            for (SaleProductDetails detail : detailsList) {
                values = new ContentValues();
                values.put("purchase_return_id", id);
                values.put("return_invoice_no", bill.getInvoice_no());
                values.put("product_id", detail.getProduct_id());
                values.put("product_description", detail.getProduct_description());
                values.put("product_serial_no", detail.getProduct_serial_no());
                values.put("hsn_code", detail.getHsn_code());
                values.put("measurement_id", detail.getMeasurement_id());
                values.put("measurement", detail.getMeasurement());
                values.put("rate", detail.getSale_rate());
                values.put("price_inclusive_tax", detail.getPrice_inclusive_tax());
                values.put("qty", detail.getQty());
                values.put("gst_id", detail.getGst_id());
                // Per line the unused tax kind is stored as null rather than zero, unlike the
                // master row.
                values.put("igst_per", (isInterstate ? detail.getIgst_per() : null));
                values.put("igst", (isInterstate ? detail.getIgst() : null));
                values.put("cgst_per", (isInterstate ? null : detail.getCgst_per()));
                values.put("cgst", (isInterstate ? null : detail.getCgst()));
                values.put("sgst_per", (isInterstate ? null : detail.getSgst_per()));
                values.put("sgst", (isInterstate ? null : detail.getSgst()));
                values.put("gst_eligibility", detail.getGst_eligible());
                values.put("discount_per", detail.getDiscount_per());
                values.put("discount_per_unit", detail.getDiscount_per_unit());
                values.put("discount_amount", detail.getDiscount_amount());
                values.put("cess_per", detail.getCess_per());
                values.put("cess_amount", detail.getCess_amount());
                values.put("total_amount", detail.getTotal_amount());
                values.put("taxable_amount", detail.getTaxable_amount());
                values.put("gst_per", detail.getGst_per());
                values.put("gst_amount", detail.getGst_amount());
                values.put("financial_year_id", fyId);

                if (db.insert("purchase_return_details_tbl", null, values) == -1)
                    return false;

                // Stock Transaction table
                values = new ContentValues();
                // A new id is fetched for every line on the same open connection, inside the
                // transaction.
                values.put("stock_transaction_id", getNextStockTransactionId(db));
                values.put("company_id", company.getCompany_id());
                // Stock rows are DR and the party ledger row is CR. Reports that filter on
                // reference_object and amount_type rely on these exact strings.
                values.put("reference_object", "PURCHASERETURN");
                values.put("reference_id", id);
                values.put("product_id", detail.getProduct_id());
                values.put("transaction_desc", "Debit Note");
                values.put("transaction_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                values.put("display_qty", detail.getQty());
                values.put("actual_qty", detail.getQty());
                values.put("amount_type", "DR");
                values.put("price_unit", detail.getSale_rate());
                values.put("financial_year_id", fyId);

                if (db.insert("stock_transaction", null, values) == -1)
                    return false;
            }

            // Ledger Table
            values = new ContentValues();
            values.put("company_id", company.getCompany_id());
            values.put("entry_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
            values.put("transaction_desc", "Debit Note");
            values.put("ledger_for", "PARTY");
            values.put("reference_object", "PURCHASERETURN");
            values.put("reference_id", id);
            values.put("reference_number", bill.getInvoice_no());
            values.put("party_id", bill.getParty_id());
            values.put("amount_type", "CR");
            values.put("total_amount", bill.getTotal_amount());
            values.put("paid_amount", bill.getPaid_amount());
            // Outstanding amount, e.g. total 1000 with 400 paid leaves a balance of 600.
            values.put("balance", (bill.getTotal_amount() - bill.getPaid_amount()));
            values.put("financial_year_id", fyId);

            if (db.insert("ledger_tbl", null, values) == -1)
                return false;

            // Payment mode 2 is recorded as an OPEN row in cheque_tbl. Any other mode goes to the
            // movement table with the mode itself stored as bank_cash_id.
            if (bill.getPayment_mode() == 2) {
                values = new ContentValues();
                values.put("company_id", company.getCompany_id());
                values.put("reference_object", "PURCHASERETURN");
                values.put("reference_id", id);
                values.put("party_id", bill.getParty_id());
                values.put("received_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                values.put("status", "OPEN");
                values.put("cheque_no", bill.getPayment_ref_no());
                values.put("amount", bill.getPaid_amount());
                values.put("financial_year_id", fyId);

                if (db.insert("cheque_tbl", null, values) == -1)
                    return false;
            } else {
                // Transaction Movement / Bank / Cashmode
                values = new ContentValues();
                values.put("company_id", company.getCompany_id());
                values.put("reference_object", "PURCHASERETURN");
                values.put("reference_id", id);
                values.put("party_id", bill.getParty_id());
                values.put("bank_cash_id", bill.getPayment_mode());
                values.put("transaction_desc", "Debit Note");
                values.put("transaction_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                values.put("amount_type", "CR");
                values.put("total_amount", bill.getTotal_amount());
                values.put("paid_amount", bill.getPaid_amount());
                values.put("balance", (bill.getTotal_amount() - bill.getPaid_amount()));
                values.put("financial_year_id", fyId);

                if (db.insert(TRANSACTION_MOVEMENT_TABLE, null, values) == -1)
                    return false;
            }

            result = true;
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            // an exception is still reported as success
            result = true;
        } finally {
            db.endTransaction();
            db.close();
        }
        return result;
    }

    public boolean updateSetting(String name, String value) {
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("setting_value", value);
            // A name that matches no row updates nothing and still commits and returns true.
            int id = db.update("setting_tbl", values, "setting_name=?", new String[]{name});

            if (id == -1) {
                result = false;
            } else {
                result = true;
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // an exception is still reported as success
            result = true;
        } finally {
            db.endTransaction();
            db.close();
        }
        return result;
    }

    /**
     * Returns 404 when at least one DEPOSITED cheque references this sale return. Otherwise,
     * including when the query throws, it returns 100.
     */
    public int getSaleReturnChequeStatus(Integer saleReturnId) {
        int result = 100;

        SQLiteDatabase db = getWritableDatabase();

        try {
            String query = "SELECT IFNULL(COUNT(*),0) as records FROM cheque_tbl" +
                    " WHERE reference_id = " + saleReturnId + "  AND reference_object = 'SALERETURN' AND status = 'DEPOSITED'";
            Cursor c = db.rawQuery(query, null);

            if (c != null && c.moveToFirst()) {
                if (c.getInt(0) > 0)
                    result = 404;
                c.close();
                db.close();
            } else
                db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<FinancialYear> getFinancialYears() {
        List<FinancialYear> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query;
            // SELECT * is read by position, so the mapping below depends on the table's column
            // order. Years are listed newest id first.
            query = "SELECT * FROM financial_year_tbl " +
                    " ORDER BY year_id DESC ";
            Cursor c = db.rawQuery(query, null);

            if (c != null) {
                c.moveToFirst();

                while (!c.isAfterLast()) {

                    FinancialYear fy = new FinancialYear();
                    fy.setFinancialId(c.getInt(0));
                    fy.setYearName(c.getString(1));
                    fy.setStartDate(FormatUtils.toDisplayDate(c.getString(2)));
                    fy.setEndDate(FormatUtils.toDisplayDate(c.getString(3)));
                    // Active only when the fifth column holds exactly 1.
                    fy.setActive((c.getInt(4) == 1));

                    list.add(fy);
                    c.moveToNext();
                }
                c.close();
            }
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public List<StockSummary> getProductProfitReport(String startDate, String endDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<StockSummary> records = new ArrayList<>();

        // Cost uses the product's current purchase_price times the quantity sold, not the price of
        // the stock actually sold. Example: 10 sold for a sum of 1500 with purchase_price 120
        // gives cost 1200 and profit 300. Products with no sales in range still appear, with
        // zeros, through the LEFT JOIN and IFNULL.
        String query = "SELECT p.product_id, product_name, IFNULL(ts.tsaleqty, 0) AS tsaleqty, " +
                "(IFNULL(p.purchase_price, 0) * IFNULL(ts.tsaleqty, 0)) AS tpurchaseprice, " +
                " IFNULL(ts.tsaleprice, 0) AS tsaleprice, IFNULL(ts.tsaleprice, 0) - (IFNULL(p.purchase_price, 0) * IFNULL(ts.tsaleqty, 0) ) " +
                "AS tprofit " +
                " FROM " + PRODUCT_TABLE + " p " +
                "LEFT JOIN ( " +
                "SELECT product_id, SUM(display_qty) AS tsaleqty, SUM(display_qty *price_unit) AS tsaleprice " +
                " FROM stock_transaction" +
                " WHERE company_id = (SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 LIMIT 1) " +
                "AND reference_object = 'SALE' AND amount_type = 'DR' AND DATE(transaction_date) >= DATE(?) " +
                "AND DATE(transaction_date) <= DATE(?) " +
                "GROUP BY product_id) AS ts " +
                "ON p.product_id = ts.product_id " +
                "WHERE p.company_id = (SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 LIMIT 1) " +
                "ORDER BY tsaleqty DESC";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        StockSummary summary = new StockSummary();
                        summary.setName(cursor.getString(1));
                        summary.setQty(cursor.getDouble(2));
                        summary.setPurchaseTotal(cursor.getDouble(3));
                        summary.setSaleTotal(cursor.getDouble(4));
                        summary.setProfit(cursor.getDouble(5));

                        records.add(summary);

                        cursor.moveToNext();
                    }
                }
            } finally {
                // Closed in finally so a failure while reading rows does not leak the cursor.
                cursor.close();
            }
        }
        db.close();

        return records;
    }

}
