package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSNSubTotal;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String SALES_DETAILS_TABLE = "sales_details_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";

    private Context context;
    public List<CashBankModel> getCashBankSummary2(String from_date, String to_date) {
        List<CashBankModel> model = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Payments are summed per payment_mode inside the subquery, then joined to
            // cash_bank_tbl for a name. The LEFT JOIN keeps modes with no matching cash/bank row,
            // whose name then comes back null.
            String query = "SELECT payment_mode, cb.cash_bank_name, SUM(tAmount) AS tAmount FROM (  " +
                    "SELECT payment_mode,  SUM(paid_amount) as tAmount FROM sales_master_tbl  " +
                    "WHERE date(invoice_date) >= date(?)  " +
                    "AND date(invoice_date) <= date(?)   " +
                    "AND company_id =  (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)  " +
                    "GROUP BY payment_mode " +
                    ") AS temp  " +
                    "LEFT JOIN cash_bank_tbl cb ON temp.payment_mode = cb.cash_bank_id  " +
                    "GROUP BY temp.payment_mode ORDER BY temp.payment_mode ";

            // Dates are converted to ISO form so that SQLite's date() can parse and compare them.
            // Both ends of the range are inclusive.
            Cursor cursor = db.rawQuery(query, new String[]{FormatUtils.toIsoDate(from_date), FormatUtils.toIsoDate(to_date)});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CashBankModel obj = new CashBankModel();
                    // Column 0 (payment_mode) is not copied, so each row carries only the name and
                    // the summed amount.
                    obj.setBank_name(cursor.getString(1));
                    obj.setBalance(cursor.getDouble(2));
                    model.add(obj);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Returns one row per distinct HSN code and IGST/CGST/SGST rate combination of the sale. The
     * list is empty when the sale has no detail rows.
     */
    public List<HSNSubTotal> getHsnSubTotals(int sale_id) {

        SQLiteDatabase db = this.getReadableDatabase();
        List<HSNSubTotal> hsnSubTotals = new ArrayList<>();
        String query = " SELECT sdm.hsn_code, sdm.igst_per, SUM(sdm.igst), sdm.cgst_per, SUM(sdm.cgst),   " +
                "sdm.sgst_per, SUM(sdm.sgst), SUM(sdm.taxable_amount), SUM(sdm.total_amount)  " +
                "FROM sales_details_tbl sdm " +
                " WHERE sdm.sale_id = " + sale_id + "  " +
                "GROUP BY sdm.hsn_code, sdm.igst_per, sdm.cgst_per, sdm.sgst_per";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HSNSubTotal model = new HSNSubTotal();
            // Indexes follow the SELECT list order: 0 hsn, 1/2 igst rate/sum, 3/4 cgst, 5/6 sgst,
            // 7 taxable, 8 total.
            model.setHSN(cursor.getString(0));
            model.setTaxableAmount(cursor.getDouble(7));
            model.setIGSTRate(cursor.getDouble(1));
            model.setIGSTAmount(cursor.getDouble(2));
            model.setSGSTRate(cursor.getDouble(5));
            model.setSGSTAmount(cursor.getDouble(6));
            model.setCGSTRate(cursor.getDouble(3));
            model.setCGSTAmount(cursor.getDouble(4));
            model.setTotal(cursor.getDouble(8));
            hsnSubTotals.add(model);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return hsnSubTotals;
    }

    /**
     * Builds an estimate as a SaleBill. An estimate has no payment, so paid amount, payment mode
     * and reference are fixed at 0/0/empty.
     */
    public SaleBill getSaleEstimateBill(int id) {

        SaleBill saleBill = new SaleBill();
        List<SalesBillItem> salesBillItems = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from sales_estimate_master_tbl WHERE sale_estimate_id = " + id;

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();

        // Columns are read by position from SELECT *, so these indexes depend on the column order
        // of sales_estimate_master_tbl.
        saleBill.setCompany_id(cursor.getInt(2));
        saleBill.setParty_id(cursor.getInt(3));
        saleBill.setIs_cash_sale(0);
        saleBill.setInvoice_notes(cursor.getString(5));
        saleBill.setState(cursor.getString(6));
        saleBill.setTaxable_amount(cursor.getDouble(7));
        saleBill.setSgst_tax_amount(cursor.getDouble(8));
        saleBill.setCgst_tax_amount(cursor.getDouble(9));
        saleBill.setIgst_tax_amount(cursor.getDouble(10));
        saleBill.setDiscount_amount(cursor.getDouble(11));
        saleBill.setRound_off(cursor.getDouble(12));
        saleBill.setTotal_amount(cursor.getDouble(13));
        saleBill.setPaid_amount(0);
        saleBill.setPayment_mode(0);
        saleBill.setPayment_ref_no("");
        saleBill.setFinancial_year(cursor.getInt(14));
        cursor.close();

        // product_name is appended after every sdm column, which is why it is read at index 29.
        // Adding a column to sales_estimate_details_tbl shifts it.
        String queryItems = "SELECT sdm.*, p.product_name FROM sales_estimate_details_tbl sdm " +
                "LEFT JOIN product_tbl p ON sdm.product_id = p.product_id " +
                "WHERE sdm.sale_estimate_id = " + id;
        Cursor cursor2 = db.rawQuery(queryItems, null);
        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()) {
            SalesBillItem salesBillItem = new SalesBillItem();
            salesBillItem.setSale_detail_id(cursor2.getInt(0));
            salesBillItem.setSale_id(cursor2.getInt(1));
            salesBillItem.setProduct_id(cursor2.getInt(3));
            salesBillItem.setProduct_name(cursor2.getString(29));
            salesBillItem.setQty(cursor2.getDouble(11));
            salesBillItem.setMeasurement_id(cursor2.getInt(7));
            salesBillItem.setMeasurement(cursor2.getString(8));
            salesBillItem.setSale_rate(cursor2.getDouble(9));
            // When the rate includes GST, the pre-tax price is backed out. For example, rate 118
            // at 18% gives 118 / (0.18 + 1) = 100. A GST of 0 leaves the rate unchanged and avoids
            // a pointless division.
            if (cursor2.getInt(10) == 1 && cursor2.getDouble(13) > 0) {
                salesBillItem.setBase_price(cursor2.getDouble(9) / ((cursor2.getDouble(13)/100)+1));
            } else {
                salesBillItem.setBase_price(cursor2.getDouble(9));
            }
            salesBillItem.setIncluding_gst(cursor2.getInt(10) == 1 ? true : false);
            salesBillItem.setGst_id(cursor2.getInt(12));
            salesBillItem.setTaxable_amount(cursor2.getDouble(25));
            salesBillItem.setDiscount_per(cursor2.getDouble(20));
            salesBillItem.setDiscount_per_unit(cursor2.getDouble(21));
            salesBillItem.setDiscount_amount(cursor2.getDouble(22));
            salesBillItem.setItem_serial_no(cursor2.getString(5));
            salesBillItem.setItem_description(cursor2.getString(4));
            salesBillItem.setHsn(cursor2.getString(6));
            salesBillItem.setCess(cursor2.getDouble(23));
            salesBillItem.setCess_amount(cursor2.getDouble(24));
            salesBillItem.setTotal_amount(cursor2.getDouble(27));
            salesBillItem.setGst_per(cursor2.getDouble(13));
            salesBillItem.setGst_amount(cursor2.getDouble(26));
            salesBillItems.add(salesBillItem);
            cursor2.moveToNext();
        }
        saleBill.setSalesBillItems(salesBillItems);
        cursor2.close();
        db.close();
        return saleBill;
    }

    /**
     * Runs in one transaction. It first clears is_default on every printer, then inserts or
     * updates this one. An early return false skips setTransactionSuccessful, so endTransaction in
     * finally rolls the reset back too.
     */
    public boolean savePrinter(PrinterModel printer) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put("is_default", 0);
            db.update("printers_tbl", cv, null, null);

            // The lookup is case-insensitive. Both sides are lower-cased so differently cased
            // addresses match the same row.
            String querycheck = "SELECT * FROM printers_tbl "
                    + " WHERE lower(printer_address) = ?"
                    + "  and lower(printer_port) = ?"
                    + "  LIMIT 1";
            Cursor cursor = db.rawQuery(querycheck, new String[]{printer.getPrinter_address().toLowerCase(), printer.getPrinter_address().toLowerCase()});
            if (cursor==null){
                ContentValues values = new ContentValues();
                values.put("printer_name", printer.getPrinter_name());
                values.put("printer_address", printer.getPrinter_address());
                values.put("printer_port", printer.getPrinter_port());
                values.put("printer_for", printer.getPrinter_for());
                values.put("printer_connection_type", printer.getPrinter_connection_type());
                values.put("is_default", 1); // 0 -> false, 1 -> true
                long id = db.insert("printers_tbl", null, values);
                if( id == -1 ){
                    return false;
                }
            }else{
                try {
                    // No matching row means the printer is new, so it is inserted with the
                    // caller's is_default.
                    if (cursor.moveToFirst()) {
                        int printer_id = cursor.getInt(0);
                        if (printer_id > 0) {
                            // An existing printer keeps its address, port and connection type.
                            // Only the default flag, purpose and name are overwritten.
                            ContentValues values = new ContentValues();
                            values.put("is_default", printer.getIs_default());
                            values.put("printer_for", printer.getPrinter_for());
                            values.put("printer_name", printer.getPrinter_name());
                            int id = db.update("printers_tbl", values, "printer_id = ? ", new String[]{Integer.toString(printer_id)});
                            if (id <= 0)
                                return false;
                        }else{
                            ContentValues values = new ContentValues();
                            values.put("printer_name", printer.getPrinter_name());
                            values.put("printer_address", printer.getPrinter_address());
                            values.put("printer_port", printer.getPrinter_port());
                            values.put("printer_for", printer.getPrinter_for());
                            values.put("printer_connection_type", printer.getPrinter_connection_type());
                            values.put("is_default", printer.getIs_default()); // 0 -> false, 1 -> true
                            long id = db.insert("printers_tbl", null, values);
                            if (id == -1)
                                return false;
                        }
                    }else{
                        ContentValues values = new ContentValues();
                        values.put("printer_name", printer.getPrinter_name());
                        values.put("printer_address", printer.getPrinter_address());
                        values.put("printer_port", printer.getPrinter_port());
                        values.put("printer_for", printer.getPrinter_for());
                        values.put("printer_connection_type", printer.getPrinter_connection_type());
                        values.put("is_default", printer.getIs_default()); // 0 -> false, 1 -> true
                        long id = db.insert("printers_tbl", null, values);
                        if( id == -1 ){
                            return false;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // The cursor is closed here on every path, including the early returns above.
                    cursor.close();
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        return true;
    }

}
