package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EstimateListModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Database access for the billing app. Queries scope their rows to the company flagged is_default
 * = 1, and several also scope to the financial year flagged is_current = 1.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private Context context;

    /**
     * Updates an existing product by product_id and keeps its opening-stock row in step, all in
     * one transaction. If any write returns -1, the method returns before
     * setTransactionSuccessful, so endTransaction rolls back every write made here.
     */
    public boolean saveProduct(Product obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            // Prepare Data
            ContentValues values = new ContentValues();
            // The image is only written when present, so saving without a new image keeps the
            // stored one.
            if (obj.getProduct_image() != null) {
                values.put("product_image", obj.getProduct_image());
            }
            values.put("product_type", obj.getProduct_type());
            values.put("product_name", obj.getProduct_name());
            values.put("product_code", obj.getProduct_code());
            values.put("hsn_code", obj.getHsn_code());
            values.put("sale_price", obj.getSale_price());
            values.put("purchase_price", obj.getPurchase_price());
            values.put("gst_id", obj.getGst_id());
            values.put("stock", obj.getStock());
            values.put("unit_id", obj.getMeasurement_id());
            values.put("sale_tax_excluding", obj.getSale_tax_excluding());
            values.put("purchase_tax_excluding", obj.getPurchase_tax_excluding());
            values.put("category_id", obj.getCategory_id());
            // Extract Company ID for Primary company
            String company_qry = "SELECT * FROM company_tbl WHERE is_default = 1";
            // queryInt reads column 0 of SELECT *, so this needs company_id to be the first column
            // of company_tbl. It yields 0 when no company is marked default.
            int company_id = queryInt(db, company_qry);
            values.put("company_id", company_id);

            // Execute Query
            long row_id = db.update(PRODUCT_TABLE, values, "product_id=?", new String[]{String.valueOf(obj.getProduct_id())});

            if (row_id == -1) return false;

            // Edit Opening Stock
            int stock_transaction_id = getStockTransactionId(db, "PRODUCT", obj.getProduct_id());
            if (stock_transaction_id > 0) {
                ContentValues stock_values = new ContentValues();
                stock_values.put("display_qty", obj.getStock());
                stock_values.put("actual_qty", obj.getStock());
                stock_values.put("amount_type", "CR");
                stock_values.put("price_unit", obj.getPurchase_price());

                long stock_update_id = db.update("stock_transaction", stock_values, "stock_transaction_id=?",
                        new String[]{String.valueOf(stock_transaction_id)});
                if (stock_update_id == -1) return false;

            } else if (obj.getStock() > 0) {
                // Get Current Date
                Calendar c = Calendar.getInstance();
                Date systemDate = c.getTime();
                // Stored in yyyy-MM-dd form so SQLite date() comparisons in the reports can read
                // it.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String current_date = df.format(systemDate);
                ContentValues stock_values = new ContentValues();
                // The id is assigned explicitly rather than left to SQLite.
                stock_values.put("stock_transaction_id", getNextStockTransactionId(db));
                stock_values.put("company_id", queryInt(db, company_qry));
                stock_values.put("reference_object", "PRODUCT");

                stock_values.put("reference_id", obj.getProduct_id());
                stock_values.put("product_id", obj.getProduct_id());
                stock_values.put("transaction_desc", "Opening Stock");
                stock_values.put("transaction_date", current_date);
                stock_values.put("display_qty", obj.getStock());
                stock_values.put("actual_qty", obj.getStock());
                stock_values.put("amount_type", "CR");
                stock_values.put("price_unit", obj.getPurchase_price());

                long stock_update_id = db.insert("stock_transaction", null, stock_values);
                if (stock_update_id == -1) return false;
            }

            // Commit Transaction
            db.setTransactionSuccessful();
            // Return Value
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            // Return Value
            return true;
        } finally {
            // Without setTransactionSuccessful, this rolls back everything written in the call.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Per-party invoice count and sales total for the default company over an inclusive date
     * range. A party_id of 0 or below includes all parties. Returns an empty or partial list on
     * failure.
     */
    public List<EachTransaction> getSalesByParty(String start_date, String end_date, int party_id) {
        List<EachTransaction> sales_by_party = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String party_qry = "";
            if (party_id > 0) {
                party_qry = " AND sm.party_id = " + party_id + " ";
            }
            String qry = "SELECT pt.party_name, pt.party_phone, pt.party_gst_number, "
                    + " pt.party_address, pt.party_state, pt.party_pincode, "
                    + " COUNT(sm.sale_id) AS record_count, SUM(sm.total_amount) AS total_sale "
                    + " FROM sales_master_tbl sm "
                    + " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id "
                    + " WHERE date(sm.invoice_date) >= date('" + FormatUtils.toIsoDate(start_date) + "') "
                    + "  AND date(sm.invoice_date) <= date('" + FormatUtils.toIsoDate(end_date) + "') "
                    + "   AND sm.company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) "
                    + "  " + party_qry
                    + "   GROUP BY sm.party_id ";
            Cursor c = db.rawQuery(qry, null);

            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    EachTransaction transaction = new EachTransaction();
                    // Column indexes follow the SELECT order: 6 is the invoice count, kept in
                    // transaction_id, and 7 is the sum.
                    transaction.setTransaction_id(c.getInt(6));
                    transaction.setTotal(c.getDouble(7));

                    Party party = new Party();
                    party.setParty_name(c.getString(0));
                    party.setParty_phone(c.getString(1));
                    party.setParty_gst_number(c.getString(2));
                    party.setParty_address(c.getString(3));
                    party.setParty_state(c.getString(4));
                    party.setParty_pincode(c.getString(5));

                    transaction.setParty(party);
                    sales_by_party.add(transaction);
                    c.moveToNext();
                }

                c.close();
            }
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sales_by_party;
    }

    // CHALLANS START
    public List<EstimateListModel> getDeliveryChallans(int last_list_date) {
        List<EstimateListModel> lastList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String qry;

        if (last_list_date == 0) {
            qry = "select sm.delivery_challan_id, sm.challan_no, sm.invoice_date, sm.total_amount,"
                    + " pt.party_name, sm.sale_id "
                    + " from delivery_challan_master_tbl sm "
                    + " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id "
                    + " WHERE sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                    + " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "
                    + " ORDER BY sm.delivery_challan_id DESC LIMIT 20 ";
        } else {
            qry = "select sm.delivery_challan_id, sm.challan_no, sm.invoice_date, sm.total_amount,"
                    + " pt.party_name, sm.sale_id "
                    + " from delivery_challan_master_tbl sm "
                    + " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id "
                    + " WHERE sm.delivery_challan_id < " + last_list_date
                    + "  AND sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                    + " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "
                    + " ORDER BY sm.delivery_challan_id DESC "
                    + " LIMIT 20 ";
        }

        Cursor c = db.rawQuery(qry, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            EstimateListModel model = new EstimateListModel();
            model.setSale_estimate_id(c.getInt(0));
            model.setEstimate_no(c.getInt(1));
            model.setEstimate_date(FormatUtils.toDisplayDate(c.getString(2)));
            // Column 4 is party_name and 3 is total_amount, not in read order.
            model.setParty_name(c.getString(4));
            model.setTotal_amount(c.getDouble(3));
            model.setSale_id(c.getInt(5));

            lastList.add(model);
            c.moveToNext();
        }

        c.close();
        db.close();

        return lastList;
    }

    // Returns the first column of the first row of the query, or 0
    public int queryInt(SQLiteDatabase db, String qry) {
        Cursor c = db.rawQuery(qry, null);
        int result = 0;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * Records a payment in or out. It writes the money row, a party ledger row, and either a
     * cheque row or a cash/bank movement, all in one transaction. A duplicate receipt number shows
     * a toast and returns false with nothing written.
     */
    public boolean saveMoneyInOut(MoneyInOut obj, boolean is_money_out) {
        // Read before the writable handle is opened, since this helper's own calls may close it.
        Company company = getCompany(0);
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            String year_qry = "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1";
            // Needs year_id as the first column of financial_year_tbl. If several years are
            // flagged current, the highest id wins.
            int financial_year_id = queryInt(db, year_qry);
            // The money-out number is a string; the money-in number is converted from its numeric
            // form.
            String receipt_number = is_money_out ? obj.getOutNumber() : String.valueOf(obj.getReceipt_number());
            if (receiptNumberExists(db, is_money_out, receipt_number, company.getCompany_id(), financial_year_id,
                    obj.getParty_id())) {
                Toast.makeText(context, "Payment Receipt Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Rows below use the party id found by name within the company.
            obj.setParty_id(getPartyId(db, obj.getParty_name(), company.getCompany_id()));

            // Prepare Data
            ContentValues values = new ContentValues();
            if (is_money_out) {
                values.put("moneyout_number", obj.getOutNumber());
                values.put("company_id", company.getCompany_id());
                values.put("moneyout_date", FormatUtils.toIsoDate(obj.getDate()));
                values.put("party_id", obj.getParty_id());
                values.put("moneyout_mode", obj.getPayment_mode_id());
                values.put("moneyout_ref_no", obj.getRef_no());
                values.put("moneyout_amount", obj.getAmount());
                values.put("moneyout_notes", obj.getNotes());
                values.put("financial_year_id", financial_year_id);
            } else {
                values.put("moneyin_number", obj.getReceipt_number());
                values.put("company_id", company.getCompany_id());
                values.put("moneyin_date", FormatUtils.toIsoDate(obj.getDate()));
                values.put("party_id", obj.getParty_id());
                values.put("moneyin_mode", obj.getPayment_mode_id());
                values.put("moneyin_ref_no", obj.getRef_no());
                values.put("moneyin_amount", obj.getAmount());
                values.put("moneyin_notes", obj.getNotes());
                values.put("financial_year_id", financial_year_id);
            }

            long row_id = db.insert(is_money_out ? "money_out_tbl" : "money_in_tbl", null, values);
            if (row_id == -1) return false;

            // Party ledger entry
            ContentValues ledger_values = new ContentValues();
            ledger_values.put("company_id", company.getCompany_id());
            ledger_values.put("entry_date", FormatUtils.toIsoDate(obj.getDate()));
            ledger_values.put("transaction_desc", is_money_out ? "Payment Out" : "Payment In");
            ledger_values.put("ledger_for", "PARTY");
            ledger_values.put("reference_object", is_money_out ? "MONEYOUT" : "MONEYIN");
            // Ties the ledger row, and the cheque or movement row, to the money row just inserted.
            ledger_values.put("reference_id", row_id);
            ledger_values.put("reference_number",
                    is_money_out ? obj.getOutNumber() : String.valueOf(obj.getReceipt_number()));
            ledger_values.put("party_id", obj.getParty_id());
            ledger_values.put("amount_type", is_money_out ? "CR" : "DR");
            ledger_values.put("total_amount", obj.getAmount());
            ledger_values.put("paid_amount", obj.getAmount());
            ledger_values.put("balance", obj.getAmount());
            ledger_values.put("financial_year_id", financial_year_id);
            if (db.insert("ledger_tbl", null, ledger_values) == -1) return false;

            ContentValues payment_values = new ContentValues();
            // Payment mode 2 is handled as a cheque, and the reference number is stored as the
            // cheque number with status OPEN. Any other mode id is written as bank_cash_id, so
            // mode ids must match cash_bank ids.
            if (obj.getPayment_mode_id() == 2) {
                // Cheque payment
                payment_values.put("company_id", company.getCompany_id());
                payment_values.put("reference_object", is_money_out ? "MONEYOUT" : "MONEYIN");
                payment_values.put("reference_id", row_id);
                payment_values.put("party_id", obj.getParty_id());
                payment_values.put("received_date", FormatUtils.toIsoDate(obj.getDate()));
                payment_values.put("status", "OPEN");
                payment_values.put("cheque_no", obj.getRef_no());
                payment_values.put("amount", obj.getAmount());
                payment_values.put("financial_year_id", financial_year_id);
                if (db.insert("cheque_tbl", null, payment_values) == -1) return false;
            } else {
                // Cash / bank movement
                payment_values.put("company_id", company.getCompany_id());
                payment_values.put("reference_object", is_money_out ? "MONEYOUT" : "MONEYIN");
                payment_values.put("reference_id", row_id);
                payment_values.put("party_id", obj.getParty_id());
                payment_values.put("bank_cash_id", obj.getPayment_mode_id());
                payment_values.put("transaction_desc", is_money_out ? "Payment Out" : "Payment In");
                payment_values.put("transaction_date", FormatUtils.toIsoDate(obj.getDate()));
                payment_values.put("amount_type", is_money_out ? "DR" : "CR");
                payment_values.put("total_amount", obj.getAmount());
                payment_values.put("paid_amount", obj.getAmount());
                // The movement row keeps balance 0, while the ledger row above keeps the full
                // amount as balance.
                payment_values.put("balance", 0);
                payment_values.put("financial_year_id", financial_year_id);
                if (db.insert("transaction_movement", null, payment_values) == -1) return false;
            }

            // Commit Transaction
            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Renames a category and also sets its company to the current default company.
     */
    public boolean updateProductCategory(ProductCategory category) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("category_name", category.getCategory_name());
            values.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
            if (db.update("product_category_tbl", values, "category_id=?",
                    new String[]{String.valueOf(category.getCategory_id())}) != -1) {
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
     * SQLite rejects ADD COLUMN for a column that already exists, so this must run only once per
     * database. Existing rows get an empty string.
     */
    public void addPartyStationColumn() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        db.execSQL("ALTER TABLE party_tbl ADD COLUMN  party_station text DEFAULT '' ");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static final String COMPANY_TABLE = "company_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String EXPENSE_TABLE = "expense_tbl";

    //Reports
    public List<EachTransaction> getDailySalesSummary(String sales_from, String sales_to) {
        Map<String, Map<String, Object>> summary = new HashMap<>();
        List<EachTransaction> lastList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String qry = "SELECT sm.invoice_date, sm.payment_mode, COUNT(sm.sale_id) AS record_count, "
                    + " SUM(sm.total_amount) AS total_sale, SUM(sm.paid_amount) as tAmount, cb.cash_bank_name "
                    + "  FROM sales_master_tbl sm "
                    + " LEFT JOIN cash_bank_tbl cb ON sm.payment_mode = cb.cash_bank_id "
                    + " WHERE date(sm.invoice_date) >= date('" + FormatUtils.toIsoDate(sales_from) + "') "
                    + "  AND date(sm.invoice_date) <= date('" + FormatUtils.toIsoDate(sales_to) + "') "
                    + "   AND sm.company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) "
                    + "  GROUP BY sm.invoice_date, sm.payment_mode ";

            Cursor c = db.rawQuery(qry, null);

            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // The raw invoice_date string is the key, so the same day written with a time
                    // part forms its own entry.
                    String report_key = c.getString(0);
                    if (!summary.containsKey(report_key)) {
                        // create, since not exists
                        Map<String, Object> newSum = new HashMap<>();
                        newSum.put("transaction_date", report_key);
                        newSum.put("count", 0);
                        newSum.put("total", 0.00D);
                        newSum.put("bank", new ArrayList<Map<String, Object>>());
                        summary.put(report_key, newSum);
                    }

                    Map<String, Object> existSum = summary.get(report_key);
                    existSum.put("count", (int) existSum.get("count") + c.getInt(2));
                    existSum.put("total", (double) existSum.get("total") + c.getDouble(3));

                    List<Map<String, Object>> bank = (List<Map<String, Object>>) existSum.get("bank");

                    Map<String, Object> bank_values = new HashMap<>();
                    bank_values.put("name", c.getString(5));
                    bank_values.put("amount", c.getDouble(4));

                    bank.add(bank_values);

                    c.moveToNext();
                }

                c.close();
            }
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Output order follows HashMap iteration, not date order. This loop also runs after a
        // caught exception, returning whatever rows were folded before it.
        for (Map.Entry<String, Map<String, Object>> eachEntry : summary.entrySet()) {
            Map<String, Object> items = eachEntry.getValue();

            EachTransaction tranx = new EachTransaction();
            tranx.setTransaction_date(eachEntry.getKey());
            tranx.setTotal((Double) items.get("total"));
            tranx.setTransaction_id((Integer) items.get("count"));

            List<CashBankModel> bank = new ArrayList<>();
            for (Map<String, Object> eachBank : ((List<Map<String, Object>>) items.get("bank"))) {
                CashBankModel bankObj = new CashBankModel();
                bankObj.setBank_name(eachBank.get("name").toString());
                bankObj.setBalance((Double) eachBank.get("amount"));
                bank.add(bankObj);
            }
            tranx.setBank(bank);
            lastList.add(tranx);
        }

        return lastList;
    }

}
