package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ITC;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleReportData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.TransportModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite access for billing data. Each method here opens the database itself and closes it before
 * returning.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String PRODUCT_TABLE = "product_tbl";
    private Context context;
    public static final String MEASUREMENTS_TABLE = "measurements_tbl";

    /**
     * Saves a sale order with its item rows, a party ledger entry and one payment record in a
     * single transaction. Every early return skips setTransactionSuccessful, so endTransaction
     * rolls back everything written so far, including any party created on the way.
     */
    public boolean saveSaleOrder(SaleBill saleOrder, List<SaleProductDetails> saleProductDetailsList) {
        Company company = getCompany(0);
        boolean isInterState = false;
        // The order counts as inter-state only when both states are filled in, are not the "Select
        // State" placeholder, and differ. If either state is missing, the order is treated as
        // intra-state.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State") && saleOrder.getState() != null && !saleOrder.getState().equals("") && !saleOrder.getState().equals("Select State")) {
            isInterState = !company.getCompany_state().equals(saleOrder.getState());
        }
        SQLiteDatabase db = getWritableDatabase();
        long refId = 0;
        try {
            db.beginTransaction();
            // Uses the newest year flagged as current. Every row written below is tagged with this
            // year.
            String financialYearQuery = "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1";
            int financialYearId = queryInt(db, financialYearQuery);
            // Runs on the same connection inside the open transaction, so a party it adds is
            // rolled back if a later step fails.
            int party_id = getOrCreateParty(db, saleOrder.getParty_name(), company.getCompany_id());
            saleOrder.setParty_id(party_id);
            // Order numbers need to be unique only per company and financial year. The same number
            // can be used again in another year.
            if (isSaleOrderNoExists(db, saleOrder.getInvoice_no(), company.getCompany_id(), financialYearId)) {
                Toast.makeText(context, "Sale Order Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }

            ContentValues invoiceMasterCv = new ContentValues();
            invoiceMasterCv.put("order_no", saleOrder.getInvoice_no());
            invoiceMasterCv.put("company_id", company.getCompany_id());
            invoiceMasterCv.put("party_id", saleOrder.getParty_id());
            invoiceMasterCv.put("order_date", FormatUtils.toIsoDate(saleOrder.getInvoice_date()));
            invoiceMasterCv.put("due_date", FormatUtils.toIsoDate(saleOrder.getDue_date()));
            invoiceMasterCv.put("sale_order_notes", saleOrder.getInvoice_notes());
            invoiceMasterCv.put("taxable_amount", saleOrder.getTaxable_amount());
            // Intra-state orders keep CGST and SGST and store IGST as 0. Inter-state orders store
            // 0 for CGST and SGST and keep IGST.
            invoiceMasterCv.put("sgst_tax_amount", !isInterState ? saleOrder.getSgst_tax_amount() : 0);
            invoiceMasterCv.put("cgst_tax_amount", !isInterState ? saleOrder.getCgst_tax_amount() : 0);
            invoiceMasterCv.put("igst_tax_amount", !isInterState ? 0 : saleOrder.getIgst_tax_amount());

            invoiceMasterCv.put("discount_amount", saleOrder.getDiscount_amount());
            invoiceMasterCv.put("round_off", saleOrder.getRound_off());
            invoiceMasterCv.put("total_amount", saleOrder.getTotal_amount());
            invoiceMasterCv.put("paid_amount", saleOrder.getPaid_amount());
            invoiceMasterCv.put("states", saleOrder.getState());
            invoiceMasterCv.put("payment_mode", saleOrder.getPayment_mode());
            invoiceMasterCv.put("payment_ref_no", saleOrder.getPayment_ref_no());
            invoiceMasterCv.put("financial_year_id", financialYearId);

            String saleOrderTable = "sales_order_master_tbl";
            // insert returns -1 on failure. That path skips the commit and reaches the final
            // return false after the rollback.
            refId = db.insert(saleOrderTable, null, invoiceMasterCv);
            if (refId != -1) {
                String saleOrderDetailsTable = "sales_order_details_tbl";

                //Save product/items in sales_order_details_tbl
                for (SaleProductDetails details : saleProductDetailsList) {
                    ContentValues productDetailsCv = new ContentValues();
                    productDetailsCv.put("sale_order_id", refId);
                    productDetailsCv.put("sale_order_no", saleOrder.getInvoice_no());
                    productDetailsCv.put("product_id", details.getProduct_id());
                    productDetailsCv.put("product_description", details.getProduct_description());
                    productDetailsCv.put("product_serial_no", details.getProduct_serial_no());
                    productDetailsCv.put("hsn_code", details.getHsn_code());
                    productDetailsCv.put("measurement_id", details.getMeasurement_id());
                    productDetailsCv.put("measurement", details.getMeasurement());
                    productDetailsCv.put("rate", details.getSale_rate());
                    productDetailsCv.put("price_inclusive_tax", details.getPrice_inclusive_tax());
                    productDetailsCv.put("qty", details.getQty());
                    productDetailsCv.put("gst_id", details.getGst_id());
                    // Unlike the master row, item rows store null rather than 0 for the tax
                    // columns that do not apply.
                    productDetailsCv.put("igst_per", !isInterState ? null : details.getIgst_per());
                    productDetailsCv.put("igst", !isInterState ? null : details.getIgst());
                    productDetailsCv.put("cgst_per", !isInterState ? details.getCgst_per() : null);
                    productDetailsCv.put("cgst", !isInterState ? details.getCgst() : null);
                    productDetailsCv.put("sgst_per", !isInterState ? details.getSgst_per() : null);
                    productDetailsCv.put("sgst", !isInterState ? details.getSgst() : null);
                    productDetailsCv.put("discount_per", details.getDiscount_per());
                    productDetailsCv.put("discount_per_unit", details.getDiscount_per_unit());
                    productDetailsCv.put("discount_amount", details.getDiscount_amount());
                    productDetailsCv.put("cess_per", details.getCess_per());
                    productDetailsCv.put("cess_amount", details.getCess_amount());
                    productDetailsCv.put("total_amount", details.getTotal_amount());
                    productDetailsCv.put("taxable_amount", details.getTaxable_amount());
                    productDetailsCv.put("gst_per", details.getGst_per());
                    productDetailsCv.put("gst_amount", details.getGst_amount());
                    productDetailsCv.put("financial_year_id", financialYearId);

                    if (db.insert(saleOrderDetailsTable, null, productDetailsCv) == -1) {
                        return false;
                    }
                }

                // saving to ledger
                ContentValues ledgerEntry = new ContentValues();
                ledgerEntry.put("company_id", company.getCompany_id());
                ledgerEntry.put("entry_date", FormatUtils.toIsoDate(saleOrder.getInvoice_date()));
                ledgerEntry.put("transaction_desc", "Sale Order");
                ledgerEntry.put("ledger_for", "PARTY");
                ledgerEntry.put("reference_object", "SALEORDER");
                ledgerEntry.put("reference_id", refId);
                ledgerEntry.put("reference_number", saleOrder.getInvoice_no());
                ledgerEntry.put("party_id", saleOrder.getParty_id());
                ledgerEntry.put("amount_type", "CR");
                ledgerEntry.put("total_amount", saleOrder.getTotal_amount());
                ledgerEntry.put("paid_amount", saleOrder.getPaid_amount());
                // The outstanding amount is total minus paid. For example, total 1180 and paid 500
                // give a balance of 680.
                ledgerEntry.put("balance", saleOrder.getTotal_amount() - saleOrder.getPaid_amount());
                ledgerEntry.put("financial_year_id", financialYearId);

                if (db.insert("ledger_tbl", null, ledgerEntry) == -1) {
                    return false;
                }

                // Payment mode 2 records an OPEN cheque, with the payment reference as the cheque
                // number. Any other mode is written to transaction_movement, with the mode value
                // stored as bank_cash_id.
                if (saleOrder.getPayment_mode() == 2) {
                    ContentValues chequeValues = new ContentValues();
                    chequeValues.put("company_id", company.getCompany_id());
                    chequeValues.put("reference_object", "SALEORDER");
                    chequeValues.put("reference_id", refId);
                    chequeValues.put("party_id", saleOrder.getParty_id());
                    chequeValues.put("received_date", FormatUtils.toIsoDate(saleOrder.getInvoice_date()));
                    chequeValues.put("status", "OPEN");
                    chequeValues.put("cheque_no", saleOrder.getPayment_ref_no());
                    chequeValues.put("amount", saleOrder.getPaid_amount());
                    chequeValues.put("financial_year_id", financialYearId);

                    if (db.insert("cheque_tbl", null, chequeValues) == -1) {
                        return false;
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("company_id", company.getCompany_id());
                    values.put("reference_object", "SALEORDER");
                    values.put("reference_id", refId);
                    values.put("party_id", saleOrder.getParty_id());
                    values.put("bank_cash_id", saleOrder.getPayment_mode());
                    values.put("transaction_desc", "Sale Order");
                    values.put("transaction_date", FormatUtils.toIsoDate(saleOrder.getInvoice_date()));
                    values.put("amount_type", "CR");
                    values.put("total_amount", saleOrder.getTotal_amount());
                    values.put("paid_amount", saleOrder.getPaid_amount());
                    values.put("balance", saleOrder.getTotal_amount() - saleOrder.getPaid_amount());
                    values.put("financial_year_id", financialYearId);

                    if (db.insert("transaction_movement", null, values) == -1) {
                        return false;
                    }
                }

                // Reached only when the master, all items, the ledger row and the payment row were
                // all inserted.
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        } finally {
            // Runs on every path, so the transaction is always ended and the connection always
            // closed.
            db.endTransaction();
            db.close();
        }
        return false;
    }

    /**
     * Overwrites the name, address, GST number and mobile of the transport row that matches
     * transport_id. The mobile value goes into the transport_number column.
     */
    public boolean updateTransport(TransportModel transportModel) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("transport_name", transportModel.getTransport_name());
            cv.put("transport_address", transportModel.getTransport_address());
            cv.put("transport_gst", transportModel.getTransport_gst());
            cv.put("transport_number", transportModel.getTransport_mobile());
            String table = "transport_tbl";
            if (db.update(table, cv, "transport_id=?", new String[]{String.valueOf(transportModel.getTransport_id())}) != -1) {
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            db.endTransaction();
            db.close();
        }
        return false;
    }


    /**
     * Returns 404 when at least one DEPOSITED cheque exists for the given purchase return. In
     * every other case it returns 100, including no such cheque, an empty cursor and a query
     * error.
     */
    public int getPurchaseReturnChequeStatus(Integer reference_id) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            // COUNT(*) always yields a single row, so moveToFirst succeeds whenever the query
            // itself runs.
            Cursor cursor = database.rawQuery("SELECT IFNULL(COUNT(*),0) as records FROM cheque_tbl WHERE " +
                    "reference_id = " + reference_id + "  AND reference_object = 'PURCHASERETURN' AND status = 'DEPOSITED'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int row = cursor.getInt(0);
                    if (row > 0) {
                        cursor.close();
                        database.close();
                        return 404;
                    }
                }
            }
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 100;
    }

    /**
     * Input tax credit totals, one ITC per gst_eligibility value. The inner query sums purchase
     * details and purchase-return details separately per eligibility, and the outer query merges
     * the two into one row per eligibility.
     */
    public List<ITC> getItcSummary(String start_date, String end_date) {
        SQLiteDatabase db = getReadableDatabase();
        List<ITC> itcList = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT IFNULL(SUM(igst),0) as igst, IFNULL(SUM(cgst),0) as cgst, " +
                " IFNULL(SUM(sgst),0) as sgst, IFNULL(SUM(cess_amount),0) as cess_amount,  gst_eligibility " +
                "FROM   (SELECT IFNULL(SUM(pd.igst),0) as igst, IFNULL(SUM(pd.cgst),0) as cgst, " +
                "  IFNULL(SUM(pd.sgst),0) as sgst, IFNULL(SUM(pd.cess_amount),0) as cess_amount, " +
                "  pd.gst_eligibility  FROM purchase_details_tbl pd  " +
                "LEFT JOIN purchase_master_tbl p ON pd.purchase_id = p.purchase_id  " +
                "AND p.invoice_date >= date(?)  " +
                "AND p.invoice_date <= date(?)  " +
                "AND p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  " +
                "AND p.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )  " +
                "GROUP BY pd.gst_eligibility  UNION ALL  SELECT (SUM(pd.igst) * -1) as igst, IFNULL(SUM(pd.cgst),0) as cgst,  " +
                " IFNULL(SUM(pd.sgst),0) as sgst, IFNULL(SUM(pd.cess_amount),0) as cess_amount, " +
                " pd.gst_eligibility  " +
                "FROM purchase_return_details_tbl pd  " +
                "LEFT JOIN purchase_return_master_tbl p ON pd.purchase_return_id = p.purchase_return_id  " +
                "AND p.invoice_date >= date(?)  " +
                "AND p.invoice_date <= date(?)  " +
                "AND p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  " +
                "AND p.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )  " +
                "GROUP BY pd.gst_eligibility)  GROUP BY gst_eligibility ",
                new String[]{FormatUtils.toIsoDate(start_date), FormatUtils.toIsoDate(end_date), start_date, end_date});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ITC itc = new ITC();
            // gst_eligibility is the fifth selected column and is read as an int type code.
            itc.setType(cursor.getInt(4));
            itc.setIgst(cursor.getDouble(0));
            itc.setCgst(cursor.getDouble(1));
            itc.setSgst(cursor.getDouble(2));
            itc.setCess(cursor.getDouble(3));
            itcList.add(itc);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return itcList;
    }

    /**
     * Lists products of the default company whose computed stock is 10 or less, including the
     * boundary value.
     */
    public List<Product> getLowStockProducts() {
        List<Product> products = new ArrayList<>();
        // calculating stock
        SQLiteDatabase database = getReadableDatabase();
        // Stock is CR quantity minus DR quantity across every financial year that starts no later
        // than the current one, so earlier years carry forward. For example, CR 25 and DR 18 give
        // a stock of 7, which is listed. A product with no stock transactions gets 0 and is also
        // listed.
        Cursor cursor = database.rawQuery("SELECT product_id, product_name, tstock" +
                " FROM (SELECT p.*, (IFNULL(cr.credit_qty,0) - IFNULL(dr.debit_qty,0)) as tstock " +
                " FROM product_tbl p LEFT JOIN" +
                " (SELECT SUM(IFNULL(actual_qty,0)) as debit_qty , product_id  FROM stock_transaction" +
                " WHERE amount_type = 'DR'  AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1)) " +
                " GROUP BY product_id) dr" +
                " ON p.product_id = dr.product_id" +
                " LEFT JOIN" +
                " (SELECT SUM(IFNULL(actual_qty,0)) as credit_qty , product_id " +
                " FROM stock_transaction WHERE amount_type = 'CR'" +
                " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1)) " +
                " GROUP BY product_id) cr ON p.product_id = cr.product_id  WHERE p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ) " +
                " WHERE tstock <= 10 ", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Product stockProduct = new Product();
            stockProduct.setProduct_id(cursor.getInt(0));
            stockProduct.setProduct_name(cursor.getString(1));
            stockProduct.setStock(cursor.getDouble(2));
            products.add(stockProduct);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return products;
    }

    /**
     * Sale and sale-return movement totals for the default company within the date range. The
     * result has one entry per amount_type, with a count, a total amount and a total balance.
     */
    public List<SaleReportData> getSaleReport(String startFormat, String endFormat) {

        List<SaleReportData> quotationData = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Applying date() to the stored column compares only the calendar day, so rows stored
            // with a time on the end date still fall inside the range.
            Cursor cursor = db.rawQuery("SELECT COUNT(*) as record_count, SUM(total_amount) as tAmount, SUM(balance) as tBalance, "
                    + " amount_type FROM transaction_movement  WHERE date(transaction_date) >= date(?) "
                    + " AND date(transaction_date) <= date(?)  "
                    + " AND reference_object IN ('SALE', 'SALERETURN') "
                    + " AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) "
                    + " GROUP BY amount_type ",
                    new String[]{FormatUtils.toIsoDate(startFormat), FormatUtils.toIsoDate(endFormat)});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SaleReportData tSale = new SaleReportData();
                    tSale.setTrancation_count(cursor.getInt(0));
                    tSale.setTotal(cursor.getDouble(1));
                    tSale.setBalance(cursor.getDouble(2));
                    tSale.setType(cursor.getString(3));
                    quotationData.add(tSale);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quotationData;
    }

}
