package com.syvino.gstbilling.invoicemaker.billingbuddy;

import sqltext.SqlTextBuilder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gst;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String COMPANY_TABLE = "company_tbl";
    public static final String SALES_ORDER_MASTER_TABLE = "sales_order_master_tbl";
    public static final String stockTransactionTable = "stock_transaction";

    /**
     * Lists up to 20 sales of the default company in the current financial year, newest first. The
     * LEFT JOIN keeps sales whose party row is missing.
     */
    public List<SalesItem> getRecentSales(int sales_id) {
        List<SalesItem> salesItems = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        String sql;
        // A sales_id of 0 requests the first page. For the next page, pass the smallest sale_id
        // already shown; results are ordered by sale_id DESC, 20 per page.
        if (sales_id != 0) {
            // next page: only sales older than the given id
            sql = SqlTextBuilder.join(sales_id, "select sm.sale_id, sm.invoice_no, sm.invoice_date, sm.total_amount, sm.paid_amount, pt.party_name, pt.party_id " +
                    " from sales_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id " +
                    " WHERE sm.sale_id < ", " " +
                    " AND sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.sale_id DESC " +
                    " LIMIT 20");
        } else {
            sql = "select sm.sale_id, sm.invoice_no, sm.invoice_date, sm.total_amount, sm.paid_amount, pt.party_name, pt.party_id " +
                    " from sales_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id " +
                    " WHERE sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.sale_id DESC LIMIT 20 ";
        }

        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        // An empty result leaves the cursor after the last row straight away, so the method
        // returns an empty list.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

            SalesItem item = new SalesItem();
            item.setSale_id(cursor.getInt(0));
            item.setSale_invoiceno(cursor.getInt(1));
            item.setSale_date(FormatUtils.toDisplayDate(cursor.getString(2)));
            item.setCustomer_name(cursor.getString(5));
            item.setSale_amount(cursor.getDouble(3));
            // Due is total minus paid. For example, 1180 - 1000 = 180.
            item.setDue_amount(cursor.getDouble(3) - cursor.getDouble(4));
            item.setParty_id(cursor.getInt(6));
            salesItems.add(item);
        }

        cursor.close();
        sqLiteDatabase.close();
        return salesItems;
    }

    /**
     * Writes the sale master, its lines, stock rows, the ledger entry and the payment row in one
     * transaction. Returns the new sale_id, or -1 on a duplicate invoice number or a failed
     * insert.
     */
    public int saveSale(SaleBill saleBill, List<SaleProductDetails> saleProductDetails) {
        boolean isGastState = false;

        // check GST state
        Company company = getCompany(0);
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")) {
            if (saleBill.getState() != null && !saleBill.getState().equals("") && !saleBill.getState().equals("Select State")) {
                // Tax becomes interstate (IGST only) only when both states are filled in and
                // differ. If either is empty, null or the "Select State" placeholder, the sale is
                // booked as CGST plus SGST.
                isGastState = !company.getCompany_state().equals(saleBill.getState());
            }
        }

        int salesID = -1;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();

            // ORDER BY with LIMIT 1 picks the highest year_id when more than one year is marked
            // current.
            int financialYearId = queryInt(sqLiteDatabase, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            int party_id = 0;
            // All cash sales are booked against a party named "Cash Sale" for this company.
            if (saleBill.getIs_cash_sale() == 1)
                party_id = getOrCreateParty(sqLiteDatabase, "Cash Sale", company.getCompany_id());
            else
                party_id = getOrCreateParty(sqLiteDatabase, saleBill.getParty_name(), company.getCompany_id());

            saleBill.setParty_id(party_id);

            // check duplicate
            if (invoiceExists(sqLiteDatabase, saleBill.getInvoice_no(), company.getCompany_id(), financialYearId)) {
                Toast.makeText(context, "Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                // Returning here skips setTransactionSuccessful, so the finally block ends the
                // transaction unmarked and everything written in it so far rolls back, including
                // any party row just created. Every later "return -1" in this method relies on the
                // same rollback.
                return -1;
            }

            ContentValues values = new ContentValues();
            values.put("invoice_no", saleBill.getInvoice_no());
            values.put("company_id", company.getCompany_id());
            values.put("party_id", saleBill.getParty_id());
            values.put("invoice_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            values.put("invoice_notes", saleBill.getInvoice_notes());
            values.put("taxable_amount", saleBill.getTaxable_amount());
            values.put("sgst_tax_amount", isGastState ? 0.0 : saleBill.getSgst_tax_amount());
            values.put("cgst_tax_amount", isGastState ? 0.0 : saleBill.getCgst_tax_amount());
            values.put("igst_tax_amount", isGastState ? saleBill.getIgst_tax_amount() : 0.0);
            values.put("discount_amount", saleBill.getDiscount_amount());
            values.put("round_off", saleBill.getRound_off());
            values.put("total_amount", saleBill.getTotal_amount());
            values.put("paid_amount", saleBill.getPaid_amount());
            values.put("is_cash_sale", saleBill.getIs_cash_sale());

            // Billing name and phone are stored only for cash sales.
            if (saleBill.getIs_cash_sale() == 1) {
                values.put("billing_name", saleBill.getBilling_name());
                values.put("billing_phone", saleBill.getBilling_phone());
            }

            values.put("states", saleBill.getState());
            values.put("payment_mode", saleBill.getPayment_mode());
            values.put("payment_ref_no", saleBill.getPayment_ref_no());
            values.put("invoice_notes", saleBill.getInvoice_notes());
            values.put("financial_year_id", financialYearId);

            long sales_id = sqLiteDatabase.insert("sales_master_tbl", null, values);
            // insert() returns -1 on failure.
            if (sales_id == -1) return -1;
            else salesID = (int) sales_id;
            for (SaleProductDetails details : saleProductDetails) {
                values = new ContentValues();
                values.put("sale_id", sales_id);
                values.put("sale_invoice_no", saleBill.getInvoice_no());
                values.put("product_id", details.getProduct_id());
                values.put("product_description", details.getProduct_description());
                values.put("product_serial_no", details.getProduct_serial_no());
                values.put("hsn_code", details.getHsn_code());
                values.put("measurement_id", details.getMeasurement_id());
                values.put("measurement", details.getMeasurement());
                values.put("rate", details.getSale_rate());
                values.put("price_inclusive_tax", details.getPrice_inclusive_tax());
                values.put("qty", details.getQty());
                values.put("gst_id", details.getGst_id());
                // The tax pair that does not apply is stored as SQL NULL, not 0. SUM in the HSN
                // report skips NULLs, so interstate lines add nothing to the CGST and SGST totals.
                values.put("igst_per", isGastState ? Double.valueOf(details.getIgst_per()) : null);
                values.put("igst", isGastState ? Double.valueOf(details.getIgst()) : null);
                values.put("cgst_per", isGastState ? null : Double.valueOf(details.getCgst_per()));
                values.put("cgst", isGastState ? null : Double.valueOf(details.getCgst()));
                values.put("sgst_per", isGastState ? null : Double.valueOf(details.getSgst_per()));
                values.put("sgst", isGastState ? null : Double.valueOf(details.getSgst()));
                values.put("discount_per", details.getDiscount_per());
                values.put("discount_per_unit", details.getDiscount_per_unit());
                values.put("discount_amount", details.getDiscount_amount());
                values.put("cess_per", details.getCess_per());
                values.put("cess_amount", details.getCess_amount());
                values.put("total_amount", details.getTotal_amount());
                values.put("taxable_amount", details.getTaxable_amount());
                values.put("gst_per", details.getGst_per());
                values.put("gst_amount", details.getGst_amount());
                values.put("financial_year_id", financialYearId);
                values.put("adjusted_qty", details.getAdjustedQty());
                long sales_details_id = sqLiteDatabase.insert("sales_details_tbl", null, values);
                if (sales_details_id == -1) return -1;

                // insert into stock_transaction
                values = new ContentValues();
                // A stock transaction id is fetched for each line inside this transaction.
                values.put("stock_transaction_id", getNextStockTransactionId(sqLiteDatabase));
                values.put("company_id", company.getCompany_id());
                values.put("reference_object", "SALE");
                values.put("reference_id", sales_id);
                values.put("product_id", details.getProduct_id());
                values.put("transaction_desc", "Sale");
                values.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                values.put("display_qty", details.getQty());
                values.put("actual_qty", details.getQty());
                // Stock rows are written as "DR", while the party ledger and movement rows below
                // use "CR".
                values.put("amount_type", "DR");
                values.put("price_unit", details.getSale_rate());
                values.put("financial_year_id", financialYearId);

                long sales_stock_tran_id = sqLiteDatabase.insert(stockTransactionTable, null, values);
                if (sales_stock_tran_id == -1) return -1;
            }

            // sales order
            if (saleBill.isFromSaleOrder() && saleBill.getSaleOrderId() > 0) {
                // remove movements and cheques already recorded for the sale order
                sqLiteDatabase.delete("transaction_movement", "reference_id = ? AND reference_object = 'SALEORDER' ", new String[]{Integer.toString(saleBill.getSaleOrderId())});
                sqLiteDatabase.delete("cheque_tbl", "reference_id = ? AND reference_object = 'SALEORDER' ", new String[]{Integer.toString(saleBill.getSaleOrderId())});

                values = new ContentValues();
                values.put("sale_id", sales_id);
                // update() returns the number of rows changed, not -1. An order id that matches no
                // row gives 0, and the sale still commits.
                long orderUpdated = sqLiteDatabase.update(SALES_ORDER_MASTER_TABLE, values, "sale_order_id" + "=?", new String[]{String.valueOf(saleBill.getSaleOrderId())});
                if (orderUpdated == -1)
                    return -1;
            }

            // from sales estimate
            if (saleBill.isFromEstimate() && saleBill.getSaleEstimateId() > 0) {
                values = new ContentValues();
                values.put("sale_id", sales_id);
                long orderUpdated = sqLiteDatabase.update("sales_estimate_master_tbl", values, "sale_estimate_id" + "=?", new String[]{String.valueOf(saleBill.getSaleEstimateId())});
                if (orderUpdated == -1)
                    return -1;
            }

            // from delivery challan
            if (saleBill.isFromChallan() && saleBill.getDeliveryChallanId() > 0) {
                values = new ContentValues();
                values.put("sale_id", sales_id);
                long orderUpdated = sqLiteDatabase.update("delivery_challan_master_tbl", values, "delivery_challan_id" + "=?", new String[]{String.valueOf(saleBill.getDeliveryChallanId())});
                if (orderUpdated == -1)
                    return -1;
            }

            // insert into ledger
            values = new ContentValues();
            values.put("company_id", company.getCompany_id());
            values.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            values.put("transaction_desc", "Sale");
            values.put("ledger_for", "PARTY");
            values.put("reference_object", "SALE");
            values.put("reference_id", sales_id);
            values.put("reference_number", saleBill.getInvoice_no());
            values.put("party_id", saleBill.getParty_id());
            values.put("amount_type", "CR");
            values.put("total_amount", saleBill.getTotal_amount());
            values.put("paid_amount", saleBill.getPaid_amount());
            // Outstanding amount on the invoice. For example, a total of 1180 with 500 paid gives
            // a balance of 680.
            values.put("balance", saleBill.getTotal_amount() - saleBill.getPaid_amount());
            values.put("financial_year_id", financialYearId);
            long legder_id = sqLiteDatabase.insert("ledger_tbl", null, values);
            if (legder_id == -1) return -1;

            // Payment mode 2 is recorded as an OPEN cheque for the paid amount. Any other mode
            // value is stored as bank_cash_id on a transaction_movement row.
            if (saleBill.getPayment_mode() == 2) {
                values = new ContentValues();
                values.put("company_id", company.getCompany_id());
                values.put("reference_object", "SALE");
                values.put("reference_id", sales_id);
                values.put("party_id", saleBill.getParty_id());
                values.put("received_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                values.put("status", "OPEN");
                values.put("cheque_no", saleBill.getPayment_ref_no());
                values.put("amount", saleBill.getPaid_amount());
                values.put("financial_year_id", financialYearId);
                long movement_id = sqLiteDatabase.insert("cheque_tbl", null, values);
                if (movement_id == -1) return -1;
            } else {
                values = new ContentValues();
                values.put("company_id", company.getCompany_id());
                values.put("reference_object", "SALE");
                values.put("reference_id", sales_id);
                values.put("party_id", saleBill.getParty_id());
                values.put("bank_cash_id", saleBill.getPayment_mode());
                values.put("transaction_desc", "Sale");
                values.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                values.put("amount_type", "CR");
                values.put("total_amount", saleBill.getTotal_amount());
                values.put("paid_amount", saleBill.getPaid_amount());
                values.put("balance", saleBill.getTotal_amount() - saleBill.getPaid_amount());
                values.put("financial_year_id", financialYearId);
                long movement_id = sqLiteDatabase.insert("transaction_movement", null, values);
                if (movement_id == -1) return -1;
            }

            // salesID is set only after the master row is inserted. The commit needs that row and
            // every insert before this point to have succeeded.
            if (salesID != -1)
                sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction(); // close transaction
            // Each call closes the database when it finishes.
            sqLiteDatabase.close();
        }

        return salesID;
    }

    /**
     * Returns true when update() does not report -1. Because update() returns a row count, a
     * term_id that matches no row also yields true.
     */
    public boolean updateTerms(int id, String terms) {
        boolean status = false;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        try {
            sqLiteDatabase.beginTransaction();
            long update_id;
            ContentValues values = new ContentValues();
            values.put("terms", terms);
            update_id = sqLiteDatabase.update("invoice_terms_condition_tbl", values, "term_id" + "=?", new String[]{String.valueOf(id)});
            if (update_id != -1) {
                sqLiteDatabase.setTransactionSuccessful();
                status = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            status = true;
        } finally {
            sqLiteDatabase.endTransaction(); // close transaction
            sqLiteDatabase.close();
        }

        return status;
    }

    /**
     * When flag is true, MONEYOUT cheques are checked; when false, MONEYIN cheques. Returns 404 if
     * any of them is DEPOSITED, otherwise 100.
     */
    public int checkDepositedCheques(Integer id, boolean flag) {
        String sql = null;

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            // The id is concatenated into the SQL. A null id becomes the text "null", which
            // matches no row and so gives 100.
            if (flag)
                sql = "SELECT IFNULL(COUNT(*),0) as records FROM cheque_tbl WHERE reference_id = " + id + "  AND reference_object = 'MONEYOUT' AND status = 'DEPOSITED'";
            else
                sql = "SELECT IFNULL(COUNT(*),0) as records FROM cheque_tbl WHERE reference_id = " + id + "  AND reference_object = 'MONEYIN' AND status = 'DEPOSITED'";

            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                int records = cursor.getInt(0);
                if (records > 0) {
                    cursor.close();
                    sqLiteDatabase.close();
                    return 404; // cheque deposited
                }
            }
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached both when no deposited cheque is found and when an exception occurs.
        return 100; // no deposit cheque
    }

    public List<Gst> getAllGst() {
        // select all GST rates from gst_tbl
        List<Gst> gstList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from gst_tbl", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Gst gst = new Gst();
            // Columns are read by position from select *, so they depend on gst_tbl's column
            // order. Only the id, the name and column 4 (as IGST) are read.
            gst.setGst_id(cursor.getInt(0));
            gst.setGst_name(cursor.getString(1));
            gst.setIgst(cursor.getDouble(4));
            gstList.add(gst);
        }
        cursor.close();
        sqLiteDatabase.close();

        return gstList;
    }

    /**
     * Both bounds are inclusive and go through SQLite's date(), so they must be in a format date()
     * accepts, such as YYYY-MM-DD. Rows are grouped per HSN code, product and unit, so one product
     * sold in two units produces two rows.
     */
    public List<HSN> getHsnReport(String from, String to) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        List<HSN> hsnReportList = new ArrayList<>();

        String query = "SELECT p.hsn_code, p.product_name, " +
                " m.unit_id, m.unit_short, m.unit_name, " +
                " SUM(sd.qty) as qty, SUM(sd.total_amount) as total_amount, SUM(sd.taxable_amount) as taxable_amount, " +
                " SUM(sd.igst) as igst, SUM(sd.cgst) as cgst, SUM(sd.sgst) as sgst, SUM(sd.cess_amount) as cess_amount, " +
                " sd.gst_per " +
                " FROM sales_details_tbl sd " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN product_tbl p ON sd.product_id = p.product_id " +
                " LEFT JOIN measurements_tbl m ON sd.measurement_id = m.unit_id " +
                " WHERE s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY p.hsn_code, p.product_id, m.unit_id";
        // String.valueOf turns a null bound into "null". date() returns NULL for that, and no rows
        // match.
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(from), String.valueOf(to)});
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            HSN hsn = new HSN();
            hsn.setHsn_code(cursor.getString(0));
            hsn.setDescription(cursor.getString(1));
            // Unit short name and unit name joined with "-". A missing measurement row gives
            // "null-null".
            hsn.setUqc(cursor.getString(3) + "-" + cursor.getString(4));
            hsn.setTotal_qty(cursor.getDouble(5));
            hsn.setTotal_value(cursor.getDouble(6));
            hsn.setTaxable_amount(cursor.getDouble(7));
            hsn.setIgst_amount(cursor.getDouble(8));
            hsn.setCgst_amount(cursor.getDouble(9));
            hsn.setSgst_amount(cursor.getDouble(10));
            hsn.setCess_amount(cursor.getDouble(11));
            hsnReportList.add(hsn);
        }
        cursor.close();
        sqLiteDatabase.close();

        return hsnReportList;
    }

}
