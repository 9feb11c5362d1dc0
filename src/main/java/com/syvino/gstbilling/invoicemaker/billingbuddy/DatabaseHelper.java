package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseCategoryModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstInvoiceDetail;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstrOneReportModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "tryon_billing.db";
    public static final int VERSION = 8;
    public static final String TABLE_COMPANY = "company_tbl";
    public static final String TABLE_PARTY = "party_tbl";
    public static final String TABLE_PRODUCT = "product_tbl";
    public static final String TABLE_SALES_MASTER = "sales_master_tbl";
    public static final String TABLE_SALES_DETAILS = "sales_details_tbl";
    public static final String TABLE_PURCHASE_MASTER = "purchase_master_tbl";
    public static final String TABLE_PURCHASE_DETAILS = "purchase_details_tbl";
    public static final String TABLE_GST = "gst_tbl";
    public static final String TABLE_EXPENSE = "expense_tbl";
    public static final String TABLE_EXPENSE_DETAILS = "expense_details_tbl";
    public static final String TABLE_MONEY_IN = "money_in_tbl";
    public static final String TABLE_MONEY_OUT = "money_out_tbl";
    public static final String TABLE_TRANSACTION_MOVEMENT = "transaction_movement";
    public static final String TABLE_STOCK_TRANSACTION = "stock_transaction";
    public static final String TABLE_MEASUREMENTS = "measurements_tbl";
    public static final String TABLE_MEASUREMENTS_CONV = "measurements_conv_tbl";
    public static final String TABLE_SALES_ESTIMATE_MASTER = "sales_estimate_master_tbl";
    public static final String TABLE_SALES_ESTIMATE_DETAILS = "sales_estimate_details_tbl";
    public static final String TABLE_SALES_ORDER_MASTER = "sales_order_master_tbl";
    public static final String TABLE_SALES_ORDER_DETAILS = "sales_order_details_tbl";
    public static final String TABLE_DELIVERY_CHALLAN_MASTER = "delivery_challan_master_tbl";
    public static final String TABLE_DELIVERY_CHALLAN_DETAILS = "delivery_challan_details_tbl";
    public static final String TABLE_SALES_RETURN_MASTER = "sales_return_master_tbl";
    public static final String TABLE_SALES_RETURN_DETAILS = "sales_return_details_tbl";
    public static final String TABLE_PURCHASE_ORDER_MASTER = "purchase_order_master_tbl";
    public static final String TABLE_PURCHASE_ORDER_DETAILS = "purchase_order_details_tbl";
    public static final String TABLE_PURCHASE_RETURN_MASTER = "purchase_return_master_tbl";
    public static final String TABLE_PURCHASE_RETURN_DETAILS = "purchase_return_details_tbl";
    public static final String TABLE_EXPENSE_ITEM = "expense_item_tbl";
    public static final String TABLE_EXPENSE_CATEGORY = "expense_category_tbl";
    public static final String TABLE_CASH_BANK = "cash_bank_tbl";
    public static final String TABLE_CHEQUE = "cheque_tbl";
    public static final String TABLE_LEDGER = "ledger_tbl";
    public static final String TABLE_GST_STATE_CODE = "gst_state_code_tbl";
    public static final String TABLE_FINANCIAL_YEAR = "financial_year_tbl";
    public static final String TABLE_SUB = "sub_tbl";
    public static final String TABLE_INVOICE_THEME = "invoice_theme_tbl";
    public static final String TABLE_INVOICE_TERMS_CONDITION = "invoice_terms_condition_tbl";
    public static final String TABLE_SETTING = "setting_tbl";
    public static final String TABLE_PRODUCT_CATEGORY = "product_category_tbl";
    public static final String TABLE_PRINTERS = "printers_tbl";
    public static final String TABLE_TRANSPORT = "transport_tbl";
    private Context context;

    public DatabaseHelper(Context context) {
        // The version is passed as a literal rather than through VERSION, so both must be changed
        // together or onUpgrade will not run for the new schema.
        super(context, DATABASE_NAME, null, 8);
        this.context = context;
    }

    // The number counts as taken unless the lookup shows otherwise
    private boolean checkDeliveryChallanExists(SQLiteDatabase db, int no, int companyId, int yearId) {
        // EXISTS always yields one row holding 0 or 1. A null cursor, an empty result or an
        // exception keeps the result true, so a failed lookup blocks reuse of the number instead
        // of allowing a duplicate.
        Cursor cursor = db.rawQuery("SELECT EXISTS (SELECT 1 FROM delivery_challan_master_tbl  WHERE challan_no = '" + no + "' AND company_id = '" + companyId + "'  AND financial_year_id = '" + yearId + "' LIMIT 1)", null);
        boolean by = true;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) != 1) {
                    by = false;
                }
            } catch (Exception object) {
                object.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return by;
    }

    /**
     * Returns whether the estimate number is used in this company and year. A failed lookup
     * reports it as taken.
     */
    private boolean checkSalesEstimateExists(SQLiteDatabase db, int no, int companyId, int yearId) {
        Cursor cursor = db.rawQuery("SELECT EXISTS (SELECT 1 FROM sales_estimate_master_tbl  WHERE estimate_no = '" + no + "' AND company_id = '" + companyId + "'  AND financial_year_id = '" + yearId + "' LIMIT 1)", null);
        boolean by = true;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) != 1) {
                    by = false;
                }
            } catch (Exception object) {
                object.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return by;
    }

    /**
     * Returns whether this expense number is already used in the given company and financial year.
     */
    private boolean checkExpenseExists(SQLiteDatabase writableDB, String no, int companyId, int yearId) {
        // A blank number never counts as taken, and no query is run for it.
        if (no.length() <= 0) {
            return false;
        }
        Cursor c = writableDB.rawQuery("SELECT EXISTS (SELECT 1 FROM expense_tbl  WHERE expense_no = ? AND company_id = '" + companyId + "'  AND financial_year_id = '" + yearId + "' LIMIT 1)", new String[]{no});
        boolean b = true;
        if (c != null) {
            try {
                if (c.moveToFirst())
                    b = c.getInt(0) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        return b;
    }

    /**
     * Returns whether the sales invoice number is used in this company and year. A failed lookup
     * reports it as taken.
     */
    private boolean checkSalesInvoiceExists(SQLiteDatabase writableDB, int invoiceNo, int company_id, int financial_year_id) {
        Cursor cursor = writableDB.rawQuery("SELECT EXISTS (SELECT 1 FROM sales_master_tbl  WHERE invoice_no = '" + invoiceNo + "' AND company_id = '" + company_id + "'  AND financial_year_id = '" + financial_year_id + "' LIMIT 1)", null);
        boolean by = true;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) != 1) {
                    by = false;
                }
            } catch (Exception object) {
                object.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return by;
    }

    private boolean checkMoneyExists(SQLiteDatabase writableDB, boolean isMoneyOut, String paymentNumber, int company_id, int financial_year_id, int party_id) {
        if (paymentNumber.length() <= 0) {
            return false;
        }
        // Money-out numbers are checked per party, so two parties may reuse the same number.
        // Money-in numbers must be unique across the whole company and year.
        String query = (isMoneyOut) ? "SELECT EXISTS (SELECT 1 FROM money_out_tbl  WHERE moneyout_number = ? AND company_id = '" + company_id + "'  AND party_id = '" + party_id + "' AND financial_year_id = '" + financial_year_id + "' LIMIT 1)" : "SELECT EXISTS (SELECT 1 FROM money_in_tbl  WHERE moneyin_number = ? AND company_id = '" + company_id + "'  AND financial_year_id = '" + financial_year_id + "' LIMIT 1)";
        Cursor c = writableDB.rawQuery(query, new String[]{paymentNumber});
        boolean b = true;
        if (c != null) {
            try {
                if (c.moveToFirst())
                    b = c.getInt(0) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        return b;
    }

    /**
     * As with money out, a purchase invoice number only clashes with another from the same party
     * in the same company and year.
     */
    private boolean checkPurchaseInvoiceExists(SQLiteDatabase writableDB, String purchaseNumberInput, int company_id, int financial_year_id, int party_id) {
        if (purchaseNumberInput.length() <= 0) {
            return false;
        }
        Cursor c = writableDB.rawQuery("SELECT EXISTS (SELECT 1 FROM purchase_master_tbl  WHERE invoice_no = ? AND company_id = '" + company_id + "'  AND party_id = '" + party_id + "' AND financial_year_id = '" + financial_year_id + "' LIMIT 1)", new String[]{purchaseNumberInput});
        boolean b = true;
        if (c != null) {
            try {
                if (c.moveToFirst())
                    b = c.getInt(0) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        return b;
    }

    /**
     * Returns whether the purchase order number is used in this company and year. A failed lookup
     * reports it as taken.
     */
    private boolean checkPurchaseOrderExists(SQLiteDatabase db, int no, int companyId, int yearId) {
        Cursor cursor = db.rawQuery("SELECT EXISTS (SELECT 1 FROM purchase_order_master_tbl  WHERE order_no = '" + no + "' AND company_id = '" + companyId + "'  AND financial_year_id = '" + yearId + "' LIMIT 1)", null);
        boolean by = true;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) != 1) {
                    by = false;
                }
            } catch (Exception object) {
                object.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return by;
    }

    /**
     * Returns whether the purchase return number is used in this company and year. A failed lookup
     * reports it as taken.
     */
    private boolean checkPurchaseReturnExists(SQLiteDatabase db, int no, int companyId, int yearId) {
        Cursor cursor = db.rawQuery("SELECT EXISTS (SELECT 1 FROM purchase_return_master_tbl  WHERE return_invoice_no = '" + no + "' AND company_id = '" + companyId + "'  AND financial_year_id = '" + yearId + "' LIMIT 1)", null);
        boolean by = true;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) != 1) {
                    by = false;
                }
            } catch (Exception object) {
                object.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return by;
    }

    /**
     * Returns whether the sales order number is used in this company and year. A failed lookup
     * reports it as taken.
     */
    private boolean checkSalesOrderExists(SQLiteDatabase db, int no, int companyId, int yearId) {
        Cursor cursor = db.rawQuery("SELECT EXISTS (SELECT 1 FROM sales_order_master_tbl  WHERE order_no = '" + no + "' AND company_id = '" + companyId + "'  AND financial_year_id = '" + yearId + "' LIMIT 1)", null);
        boolean by = true;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) != 1) {
                    by = false;
                }
            } catch (Exception object) {
                object.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return by;
    }

    /**
     * Returns whether the sales return number is used in this company and year. A failed lookup
     * reports it as taken.
     */
    private boolean checkSalesReturnExists(SQLiteDatabase db, int no, int companyId, int yearId) {
        Cursor cursor = db.rawQuery("SELECT EXISTS (SELECT 1 FROM sales_return_master_tbl  WHERE return_invoice_no = '" + no + "' AND company_id = '" + companyId + "'  AND financial_year_id = '" + yearId + "' LIMIT 1)", null);
        boolean by = true;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) != 1) {
                    by = false;
                }
            } catch (Exception object) {
                object.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return by;
    }

    // Insert new party
    private int insertParty(String name, String state, String gstType, String gstNo,
                            double openBal, String openBalType) {
        SQLiteDatabase db = getWritableDatabase();
        long result = -1;
        try {
            db.beginTransaction();

            // ================= PARTY INSERT =================
            ContentValues partyValues = new ContentValues();
            int partyId = getNextId(db, "party_tbl", "party_id");
            partyValues.put("party_id", partyId);
            partyValues.put("company_id",
                    queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
            partyValues.put("party_type", "Customer");
            partyValues.put("party_name", name);
            partyValues.put("party_gst_type", gstType);
            partyValues.put("party_gst_number", gstNo);
            partyValues.put("party_state", state);
            partyValues.put("party_opening_bal", openBal);
            partyValues.put("party_open_bal_type", openBalType);
            partyValues.put("party_payment_term", "Payment Term");

            result = db.insert("party_tbl", null, partyValues);
            if (result == -1) {
                return -1;
            }

            // ================= OPENING BALANCE ENTRY IN LEDGER =================
            Date today = Calendar.getInstance().getTime();
            // The date is written as yyyy-MM-dd so that it compares correctly with SQLite date()
            // in range queries such as the GSTR-1 report.
            String billing_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(today);

            ContentValues ledgerValues = new ContentValues();
            ledgerValues.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
            ledgerValues.put("entry_date", billing_date);
            // Only the exact text "To Receive - Credit" is treated as receivable. Any other value
            // is booked as a payable opening balance with amount type DR.
            ledgerValues.put("transaction_desc", openBalType.equals("To Receive - Credit") ? "Receivable Opening Balance" : "Payable Opening Balance");
            ledgerValues.put("ledger_for", "PARTY");
            ledgerValues.put("reference_object", "PARTY");
            // The ledger entry points at the party through the row id that insert returned.
            ledgerValues.put("reference_id", result);
            ledgerValues.put("party_id", result);
            ledgerValues.put("amount_type", openBalType.equals("To Receive - Credit") ? "CR" : "DR");
            ledgerValues.put("total_amount", openBal);
            ledgerValues.put("paid_amount", 0);
            // The opening balance starts fully outstanding, so balance equals the total and
            // nothing is paid yet.
            ledgerValues.put("balance", openBal);

            long invResult = db.insert("ledger_tbl", null, ledgerValues);
            if (invResult == -1) {
                return -1;
            }

            // This is reached only when both the party and the ledger insert succeed. An early
            // return of -1 still runs the finally block, where endTransaction without this call
            // rolls back the party row, so no party is left without its opening-balance entry.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        return (int) result;
    }

    /**
     * Returns all expense categories sorted by name. Column 0 must be the id and column 1 the
     * name. An empty table gives an empty list.
     */
    public List<ExpenseCategoryModel> getExpenseCategories(){
        List<ExpenseCategoryModel> list = new ArrayList<ExpenseCategoryModel>();
        SQLiteDatabase dB = this.getReadableDatabase();
        String query = "select * from expense_category_tbl ORDER BY expense_category_name";
        Cursor c = dB.rawQuery(query,null);
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        c.moveToFirst();
        while(!c.isAfterLast()) {
            ExpenseCategoryModel lastTxnModel = new ExpenseCategoryModel();
            lastTxnModel.setCategory_id(c.getInt(0));
            lastTxnModel.setCategory_name(c.getString(1));
            list.add(lastTxnModel);
            c.moveToNext();
        }
        c.close();
        dB.close();
        return list;
    }

    /**
     * Builds the GSTR-1 data for the default company and the current financial year. Both bounds
     * are inclusive. The dates go through SQLite date(), so they must be in a form it parses, such
     * as yyyy-MM-dd. Otherwise the comparison yields NULL and no rows match.
     */
    public GstrOneReportModel getGstr1Report(String fromdate, String todate){

        GstrOneReportModel model = new GstrOneReportModel();
        List<GstInvoiceDetail> allInvoiceList = new ArrayList<GstInvoiceDetail>();
        List<GstInvoiceDetail> gstInvoiceList = new ArrayList<GstInvoiceDetail>();
        List<GstInvoiceDetail> allReturnInvoiceList = new ArrayList<GstInvoiceDetail>();
        List<GstInvoiceDetail> gstReturnInvoiceList = new ArrayList<GstInvoiceDetail>();

        SQLiteDatabase dB = this.getReadableDatabase();

        //get sales data
        String query = "select s.invoice_no, s.invoice_date, SUM(sd.qty) as qty, SUM(sd.total_amount) as total_amount , " +
                " s.total_amount as invoice_amount,   g.gst_id, g.gst_name, sd.gst_per, sd.cess_per, SUM(sd.cess_amount) as cess_amount, " +
                " SUM(sd.taxable_amount) as taxable_amount, SUM(sd.igst) as igst, SUM(sd.cgst) as cgst, SUM(sd.sgst) as sgst, " +
                " p.party_name, p.party_gst_number, p.party_state, s.states, pro.hsn_code, pro.product_name, p.party_id, IFNULL(sc.merge, '') as merge, IFNULL(c.company_state, '') as company_state " +
                " from sales_details_tbl sd " +
                " LEFT JOIN product_tbl pro ON sd.product_id = pro.product_id " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name " +
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id " +
                " LEFT JOIN gst_tbl  g ON sd.gst_id = g.gst_id " +
                " WHERE   s.invoice_date >= date(?) AND " +
                " s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.invoice_no, pro.hsn_code, sd.gst_id, sd.cess_per " +
                " ORDER BY sd.sale_detail_id  " ;
        Cursor c = dB.rawQuery(query, new String[]{fromdate, todate});
        c.moveToFirst();
        while(!c.isAfterLast()) {
            GstInvoiceDetail lastTxnModel = new GstInvoiceDetail();
            // Indices follow the SELECT list: 14 is the party name, 15 the GSTIN, 16 the party
            // state and 17 the bill state.
            lastTxnModel.setGstnumber(c.getString(15));
            lastTxnModel.setParty_name(c.getString(14));
            lastTxnModel.setTransaction_type("Sale");
            lastTxnModel.setInvoice_no(c.getString(0));
            lastTxnModel.setInvoice_date(FormatUtils.toDisplayDate(c.getString(1)));
            lastTxnModel.setInvoice_amount(c.getDouble(4));
            lastTxnModel.setGst_per(c.getDouble(7));
            // Rows whose GST entry is named "None" stay in the all-invoice list but are kept out
            // of the GST list.
            lastTxnModel.setNoneGst(c.getString(6).equals("None") ? true : false);
            lastTxnModel.setCess_rate(c.getDouble(8));
            lastTxnModel.setCess_amount(c.getDouble(9));
            lastTxnModel.setTaxable_value(c.getDouble(10));
            // Reverse charge is always reported as "N" for sales here.
            lastTxnModel.setReverse_charge("N");
            lastTxnModel.setIgst_amount(c.getDouble(11));
            lastTxnModel.setCgst_amount(c.getDouble(12));
            lastTxnModel.setSgst_amount(c.getDouble(13));
            // The state stored on the bill wins unless it is the placeholder "Select State" or
            // empty. In that case the party's own state is used.
            if(!c.getString(17).equals("Select State") && !c.getString(17).equals("")) {
                lastTxnModel.setState(c.getString(17));
            } else {
                lastTxnModel.setState(c.getString(16));
            }
            lastTxnModel.setParty_id(c.getInt(20));

            if(!lastTxnModel.isNoneGst()) {
                gstInvoiceList.add(lastTxnModel);
            }
            allInvoiceList.add(lastTxnModel);
            c.moveToNext();
        }
        c.close();
        //end get sales data

        //get return sales data
        query = "select s.return_invoice_no, s.invoice_no, s.invoice_date, s.return_date, " +
                " SUM(sd.qty) as qty, SUM(sd.total_amount) as total_amount , " +
                " s.total_amount as invoice_amount,   g.gst_id, g.gst_name, sd.gst_per, sd.cess_per, SUM(sd.cess_amount) as cess_amount, " +
                " SUM(sd.taxable_amount) as taxable_amount, SUM(sd.igst) as igst, SUM(sd.cgst) as cgst, SUM(sd.sgst) as sgst, " +
                " p.party_name, p.party_gst_number, p.party_state, s.states, pro.hsn_code, pro.product_name, p.party_id, IFNULL(sc.merge, '') as merge, IFNULL(c.company_state, '') as company_state " +
                " from sales_return_details_tbl sd " +
                " LEFT JOIN product_tbl pro ON sd.product_id = pro.product_id " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name " +
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id " +
                " LEFT JOIN gst_tbl  g ON sd.gst_id = g.gst_id " +
                " WHERE   s.invoice_date >= date(?) AND " +
                " s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.return_invoice_no, pro.hsn_code, sd.gst_id, sd.cess_per " +
                " ORDER BY sd.sale_return_detail_id  " ;
        c = dB.rawQuery(query, new String[]{fromdate, todate});
        c.moveToFirst();
        while(!c.isAfterLast()) {
            GstInvoiceDetail lastTxnModel = new GstInvoiceDetail();
            // The return query has two more leading columns than the sales query, so each index
            // here is shifted by two from the sales loop.
            lastTxnModel.setGstnumber(c.getString(17));
            lastTxnModel.setParty_name(c.getString(16));
            lastTxnModel.setTransaction_type("Sale Return");
            lastTxnModel.setInvoice_no(c.getString(0));
            lastTxnModel.setReturn_no(c.getString(1));
            lastTxnModel.setInvoice_date(FormatUtils.toDisplayDate(c.getString(2)));
            lastTxnModel.setReturn_date(FormatUtils.toDisplayDate(c.getString(3)));
            lastTxnModel.setInvoice_amount(c.getDouble(6));
            lastTxnModel.setGst_per(c.getDouble(9));
            lastTxnModel.setNoneGst(c.getString(8).equals("None") ? true : false);
            lastTxnModel.setCess_rate(c.getDouble(10));
            lastTxnModel.setCess_amount(c.getDouble(11));
            lastTxnModel.setTaxable_value(c.getDouble(12));
            lastTxnModel.setReverse_charge("N");
            lastTxnModel.setIgst_amount(c.getDouble(13));
            lastTxnModel.setCgst_amount(c.getDouble(14));
            lastTxnModel.setSgst_amount(c.getDouble(15));
            if(!c.getString(19).equals("Select State") && !c.getString(19).equals("")) {
                lastTxnModel.setState(c.getString(19));
            } else {
                lastTxnModel.setState(c.getString(18));
            }
            lastTxnModel.setParty_id(c.getInt(22));

            if(!lastTxnModel.isNoneGst()) {
                gstReturnInvoiceList.add(lastTxnModel);
            }
            allReturnInvoiceList.add(lastTxnModel);
            c.moveToNext();
        }
        c.close();
        //end get return sales data

        dB.close();

        // Each "all" list is a superset of its GST list. Both lists share the same row objects
        // rather than copies.
        model.setAllInvoice(allInvoiceList);
        model.setGstInvoice(gstInvoiceList);
        model.setAllReturnInvoice(allReturnInvoiceList);
        model.setGstReturnInvoice(gstReturnInvoiceList);

        return model;
    }
}
