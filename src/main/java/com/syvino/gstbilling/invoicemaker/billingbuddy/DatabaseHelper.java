package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.B2CL;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.B2CS;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CDNUR;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ChequeModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ConvoModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EstimateListModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Exempted;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Expense;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseByCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseCategoryModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemList;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gst;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstInvoiceDetail;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstProduct;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstrOneReportData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstrOneReportModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSNSubTotal;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ITC;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.InterStateSupply;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.OrderHistory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.OutSupply;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PartyLedger;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PartyLedgerItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductByCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleReportData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.StockSummary;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.TermsCondition;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ThemeSelect;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Transaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.UnitConvo;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.UnitConvoModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.TransportModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
    protected boolean checkPurchaseOrderExists(SQLiteDatabase db, int no, int companyId, int yearId) {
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
            ledgerValues.put("financial_year_id", queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1"));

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
        Cursor c = dB.rawQuery(query, new String[]{FormatUtils.toIsoDate(fromdate), FormatUtils.toIsoDate(todate)});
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
        c = dB.rawQuery(query, new String[]{FormatUtils.toIsoDate(fromdate), FormatUtils.toIsoDate(todate)});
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

    /*
     * Owns the SQLite schema. onCreate builds every table and the seed rows that later inserts and
     * lookups rely on by id and by name.
     */

    // Builds the app's tables and seeds their default rows: financial years, settings, units,
    // GST state codes, GST rates and expense categories.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so an exception in any statement
        // here rolls back every table and seed row, and the database stays uncreated. The ON
        // DELETE CASCADE clauses act only on connections where SQLite foreign key enforcement is
        // switched on.
        BillingHelpers.executeStatements(   db, "CREATE TABLE financial_year_tbl( year_id integer primary key, year_name text, start_date date, end_date date, is_current tinyint)",
                "CREATE TABLE company_tbl( company_id integer primary key, company_logo blob, company_name text, contact_person_name text," +
                        "  company_number text, company_email text, gst_number text," +
                        "  company_address text, company_state text, company_pincode text, " +
                        " company_about text, is_default tinyint, company_city text )",
                "CREATE TABLE party_tbl( party_id integer primary key, company_id integer, party_type text, party_name text, "+
                        " party_phone text, party_gst_type text, party_gst_number text, "+
                        " party_address text, party_state text, party_pincode text, has_delivery_address integer, "+
                        " same_as_billing integer, party_delivery_state text, party_delivery_pincode text, party_delivery_address text, party_opening_bal real, "+
                        " party_open_bal_type text, party_payment_term text, party_station text, distance text,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE product_tbl( product_id integer primary key, product_type integer, product_name text, product_code text, "+
                        " hsn_code text, sale_price real, purchase_price real, gst_id integer, stock real, unit_id integer, "+
                        " sale_tax_excluding integer, purchase_tax_excluding integer, company_id integer, "+
                        " product_image text, category_id integer, "+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE"+
                        ")");
        // Deleting a company, financial year or party removes its sales_master_tbl rows, and
        // through fk_sale their sales_details_tbl rows. The details table's own financial_year_id
        // has no constraint, so those rows go only through the master. adjusted_qty is 0 on any
        // row inserted without it.
        BillingHelpers.executeStatements(db, "CREATE TABLE sales_master_tbl( sale_id integer primary key autoincrement, invoice_no integer, company_id integer, party_id integer, "+
                " is_cash_sale integer, "+
                " billing_name text, billing_phone text, invoice_date date, "+
                " invoice_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real, igst_tax_amount real, discount_amount real,"+
                " round_off real, total_amount real, paid_amount real,  payment_mode integer, payment_ref_no text,"+
                " financial_year_id integer,"+
                " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                ")",
                "CREATE TABLE sales_details_tbl( sale_detail_id integer primary key autoincrement, sale_id integer, sale_invoice_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text,"+
                        " rate real, price_inclusive_tax integer, qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " discount_per real, discount_per_unit real, discount_amount real, cess_per real, cess_amount real, "+
                        " taxable_amount real, gst_amount real, total_amount real,"+
                        " financial_year_id integer,"+
                        " adjusted_qty tinyint default 0, " +
                        " CONSTRAINT fk_sale FOREIGN KEY (sale_id) REFERENCES sales_master_tbl(sale_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE gst_tbl( gst_id integer primary key, "+
                        " gst_name text, sgst real, cgst real, igst real)",
                "CREATE TABLE measurements_tbl( unit_id integer primary key autoincrement, unit_name integer, "+
                        " unit_short text)");
        // measurements_conv_tbl has no constraints, so deleting a unit leaves its conversion rows
        // in place. Expense and purchase masters cascade from company, year and party. Their
        // detail rows cascade only through the master.
        BillingHelpers.executeStatements(db,"CREATE TABLE measurements_conv_tbl( unit_conversation_id integer primary key autoincrement, first_unit_id integer, second_unit_id integer, rate real)",
                "CREATE TABLE expense_tbl( expense_id integer primary key autoincrement, expense_no text, company_id integer, expense_date date, isgst integer, "+
                        " expense_category_id integer, party_id integer, states text, expense_notes text, "+
                        " expense_payment_mode integer, expense_payment_ref_no text, taxable_amount real, "+
                        " sgst_tax_amount real, cgst_tax_amount real, igst_tax_amount real, discount_amount real, "+
                        " round_off real, total_amount real, paid_amount real, financial_year_id integer, "+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE expense_details_tbl( expense_detail_id integer primary key autoincrement, expense_id integer, expense_no text, item_id integer, "+
                        " rate real, price_inclusive_tax integer, qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, "+
                        " sgst_per real, sgst real, gst_eligibility integer, discount_per real, discount_amount real, "+
                        " taxable_amount real, gst_amount real, total_amount real, financial_year_id integer,"+
                        " CONSTRAINT fk_expense FOREIGN KEY (expense_id) REFERENCES expense_tbl(expense_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE purchase_master_tbl( purchase_id integer primary key autoincrement, invoice_no string, company_id integer, party_id integer,"+
                        " invoice_date date, "+
                        " invoice_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real, "+
                        " igst_tax_amount real, discount_amount real, round_off real, total_amount real, paid_amount real, "+
                        " payment_mode integer, payment_ref_no text,"+
                        " financial_year_id integer, "+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")" );
        // transaction_movement uses the same reference_object and reference_id pair without a
        // constraint. Only deleting the company, year or party removes its rows. Deleting the sale
        // or purchase they describe does not.
        BillingHelpers.executeStatements(db,"CREATE TABLE purchase_details_tbl( purchase_detail_id integer primary key autoincrement, purchase_id integer,"+
                        " purchase_invoice_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text,"+
                        " rate real, price_inclusive_tax integer, qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " gst_eligibility integer, discount_per real,  discount_per_unit real, discount_amount real,"+
                        " cess_per real, cess_amount real, taxable_amount real,  gst_amount real, total_amount real,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_purchase FOREIGN KEY (purchase_id) REFERENCES purchase_master_tbl(purchase_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE money_in_tbl( moneyin_id integer primary key autoincrement, moneyin_number integer, company_id integer, "+
                        " moneyin_date date, party_id integer, moneyin_mode integer, "+
                        " moneyin_ref_no text, moneyin_amount real, moneyin_notes text, financial_year_id integer, "+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")" ,
                "CREATE TABLE money_out_tbl( moneyout_id integer primary key autoincrement, moneyout_number text, company_id integer, "+
                        " moneyout_date date, party_id integer, moneyout_mode integer, "+
                        " moneyout_ref_no text, moneyout_amount real, moneyout_notes text, financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE transaction_movement( transaction_id integer primary key autoincrement, company_id integer, reference_object text, reference_id integer, party_id integer, "+
                        " bank_cash_id integer, transaction_desc text,  transaction_date date, amount_type text, total_amount real, paid_amount real, balance real,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")");
        // stock_transaction_id is a plain integer primary key without AUTOINCREMENT, so SQLite may
        // reuse the id of a deleted highest row. This is the only table whose rows cascade away
        // when their product is deleted. sale_id in the estimate and order masters is a bare
        // integer with no constraint, so deleting that sale leaves the link in place.
        BillingHelpers.executeStatements(db,"CREATE TABLE stock_transaction( stock_transaction_id integer primary key, company_id integer, reference_object text, "+
                        " reference_id integer, party_id integer, product_id integer, transaction_desc text,  transaction_date date,"+
                        " display_qty text, actual_qty real, price_unit real, amount_type text, "+
                        " status text, financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_product FOREIGN KEY (product_id) REFERENCES product_tbl(product_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE sales_estimate_master_tbl( sale_estimate_id integer primary key autoincrement, estimate_no integer, company_id integer, party_id integer,"+
                        " estimate_date date, "+
                        " estimate_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real, igst_tax_amount real, discount_amount real,"+
                        " round_off real, total_amount real, sale_id integer,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE sales_estimate_details_tbl( sale_estimate_detail_id integer primary key autoincrement, sale_estimate_id integer, "+
                        " sale_estimate_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text,"+
                        " rate real, price_inclusive_tax integer,  qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " discount_per real, discount_per_unit real,  discount_amount real, cess_per real, cess_amount real,"+
                        " taxable_amount real, gst_amount real,  total_amount real,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_sale_estimate FOREIGN KEY (sale_estimate_id) REFERENCES sales_estimate_master_tbl(sale_estimate_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE sales_order_master_tbl( sale_order_id integer primary key autoincrement, order_no integer, company_id integer, party_id integer, "+
                        " order_date date, due_date date, "+
                        " sale_order_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real, igst_tax_amount real, discount_amount real,"+
                        " round_off real, total_amount real,  paid_amount real, payment_mode integer, payment_ref_no text, sale_id integer,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")");
        // Each details table cascades only from its own master through its constraint. Deleting a
        // sales order or a sales return removes its lines, and the lines' financial_year_id has no
        // constraint of its own.
        BillingHelpers.executeStatements(db,"CREATE TABLE sales_order_details_tbl( sale_order_detail_id integer primary key autoincrement, sale_order_id integer,"+
                        " sale_order_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text,"+
                        " rate real, price_inclusive_tax integer, qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " discount_per real, discount_per_unit real,  discount_amount real, cess_per real, cess_amount real,"+
                        " taxable_amount real, gst_amount real, total_amount real,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_sale_order FOREIGN KEY (sale_order_id) REFERENCES sales_order_master_tbl(sale_order_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE sales_return_master_tbl( sale_return_id integer primary key autoincrement, return_invoice_no integer, invoice_no string, "+
                        " company_id integer, party_id integer,"+
                        " invoice_date date, return_date date, "+
                        " invoice_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real,"+
                        " igst_tax_amount real, discount_amount real, round_off real, total_amount real, paid_amount real,"+
                        " payment_mode integer, payment_ref_no text, financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE sales_return_details_tbl( sale_return_detail_id integer primary key autoincrement, sale_return_id integer,"+
                        " return_invoice_no integer,  product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text, rate real, price_inclusive_tax integer, qty real,  gst_id integer,"+
                        " gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " discount_per real, discount_per_unit real, discount_amount real, cess_per real, cess_amount real,"+
                        " taxable_amount real, gst_amount real, total_amount real, financial_year_id integer,"+
                        " CONSTRAINT fk_sale_return FOREIGN KEY (sale_return_id) REFERENCES sales_return_master_tbl(sale_return_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE purchase_order_master_tbl( purchase_order_id integer primary key autoincrement, order_no integer, company_id integer, party_id integer,"+
                        " order_date date, due_date date, "+
                        " purchase_order_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real, igst_tax_amount real, discount_amount real,"+
                        " round_off real, total_amount real, paid_amount real,  payment_mode integer, payment_ref_no text, purchase_invoice_id integer,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")");
        // purchase_invoice_id in purchase_order_master_tbl is a bare integer with no constraint,
        // so deleting the purchase leaves the order pointing at a missing id. Return and challan
        // details cascade from their masters only.
        BillingHelpers.executeStatements(db,"CREATE TABLE purchase_order_details_tbl( purchase_order_detail_id integer primary key autoincrement, purchase_order_id integer,"+
                        " purchase_order_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text,"+
                        " rate real, price_inclusive_tax integer, qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " discount_per real, discount_per_unit real,  discount_amount real, cess_per real, cess_amount real,"+
                        " taxable_amount real, gst_amount real,  total_amount real,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_purchase_order FOREIGN KEY (purchase_order_id) REFERENCES purchase_order_master_tbl(purchase_order_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE purchase_return_master_tbl( purchase_return_id integer primary key autoincrement, return_invoice_no integer, invoice_no string,"+
                        " company_id integer, party_id integer,"+
                        " invoice_date date, return_date date, "+
                        " invoice_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real,"+
                        " igst_tax_amount real, discount_amount real, round_off real, total_amount real,  paid_amount real,"+
                        " payment_mode integer, payment_ref_no text, financial_year_id integer, "+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE purchase_return_details_tbl( purchase_return_detail_id integer primary key autoincrement, purchase_return_id integer,"+
                        " return_invoice_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text, rate real, price_inclusive_tax integer,"+
                        " qty real, gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real,"+
                        " sgst_per real, sgst real, gst_eligibility integer,  discount_per real, discount_per_unit real, discount_amount real, cess_per real,  cess_amount real,"+
                        " taxable_amount real, gst_amount real, total_amount real, financial_year_id integer,"+
                        " CONSTRAINT fk_purchase_return FOREIGN KEY (purchase_return_id) REFERENCES purchase_return_master_tbl(purchase_return_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE delivery_challan_master_tbl( delivery_challan_id integer primary key autoincrement, challan_no integer, company_id integer, party_id integer,"+
                        " invoice_date date, due_date date, "+
                        " delivery_challan_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real, igst_tax_amount real, discount_amount real,"+
                        " round_off real, total_amount real, sale_id integer,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")");
        // expense_item_tbl and expense_category_tbl have no company column or constraint, so their
        // rows are shared across companies. cash_bank_tbl rows are removed with their company.
        // Nothing in the schema limits is_default to one row per company.
        BillingHelpers.executeStatements(db,"CREATE TABLE delivery_challan_details_tbl( delivery_challan_detail_id integer primary key autoincrement, delivery_challan_id integer,"+
                        " challan_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text,"+
                        " rate real, price_inclusive_tax integer, qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " discount_per real, discount_per_unit real, discount_amount real, cess_per real, cess_amount real,"+
                        " taxable_amount real, gst_amount real, total_amount real, financial_year_id integer,"+
                        " CONSTRAINT fk_delivery_challan FOREIGN KEY (delivery_challan_id) REFERENCES delivery_challan_master_tbl(delivery_challan_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE expense_item_tbl( expense_item_id integer primary key autoincrement, item_name text, has_code text, price real,"+
                        " price_inclusive_tax integer, gst_id integer)",
                "CREATE TABLE expense_category_tbl( expense_category_id integer primary key autoincrement, expense_category_name text, expense_category_type integer)",
                "CREATE TABLE cash_bank_tbl( cash_bank_id integer primary key autoincrement, company_id integer,"+
                        " cash_bank_name text,  isbank integer, opening_bal real, opening_bal_date date, "+
                        " print_upi integer, print_bank_account integer, bank_account_no text, ifsc_code text, "+
                        " bank_name text, upi_id text, account_holder_name text, is_default int,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE"+
                        ")");
        // cheque_tbl and ledger_tbl have no party constraint, so deleting a party leaves their
        // rows in place. reference_object with reference_id points at a row in another table by
        // name, and no constraint cleans these rows up when that row is deleted.
        BillingHelpers.executeStatements(db,"CREATE TABLE cheque_tbl( cheque_id integer primary key autoincrement, company_id integer,"+
                        " reference_object text, reference_id integer,  party_id integer, received_date date, status text,"+
                        " cheque_no text,  amount real, transfer_date date, deposite_account_id integer, cheque_deposite_desc text, financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE ledger_tbl( ledger_id integer primary key autoincrement, company_id integer, "+
                        "entry_date date, transaction_desc text, ledger_for text, reference_object text, reference_id integer,"+
                        " reference_number text,  party_id integer, amount_type text, total_amount real, paid_amount real, balance real, financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE gst_state_code_tbl( id integer primary key autoincrement, state_code text, state_name text, merge text)",
                "CREATE TABLE sub_tbl( id integer primary key autoincrement, order_id text, payment_ref_id text, plan_name text,"
                +"  payment_date datetime, expiry_date datetime, payment_amount real)");
        // term_id is a plain integer primary key without AUTOINCREMENT, so a deleted highest id
        // can be handed out again. product_category_tbl rows go away with their company through
        // fk_company.
        BillingHelpers.executeStatements(db,"CREATE TABLE invoice_theme_tbl( id integer primary key autoincrement, theme_number integer, "+
                "theme_color text, text_color text, company_id integer)",
                "CREATE TABLE invoice_terms_condition_tbl( term_id integer primary key, terms text, company_id integer)",
                "CREATE TABLE setting_tbl( setting_id integer primary key autoincrement, setting_name text, setting_value text)",
                "CREATE TABLE IF NOT EXISTS product_category_tbl( category_id integer primary key, category_name text,"+
                        " company_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE"+
                        ")");
        // IF NOT EXISTS lets these statements run against a database that already holds the table
        // without failing. The other CREATE TABLE statements here have no such guard and fail if
        // the table exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS printers_tbl( printer_id integer primary key, printer_name text, "+
                "printer_address text, printer_port text, printer_for text, printer_connection_type text, is_default tinyint)");
        db.execSQL("CREATE TABLE IF NOT EXISTS transport_tbl( transport_id integer primary key, transport_name text, "+
                                                "transport_address text, transport_gst text, transport_number text)");

        // The VALUES lists here name no columns, so they must stay in the table's column order:
        // year_id, year_name, start_date, end_date, is_current. Each getNextId call is evaluated
        // when its string is built, which is after the previous execSQL has run, so each call sees
        // the rows inserted before it.
        db.execSQL("INSERT INTO financial_year_tbl VALUES( " + getNextId(db, "financial_year_tbl", "year_id")
                + ", '2021-2022', '2021-04-01', '2022-03-31', 0)");
        db.execSQL("INSERT INTO financial_year_tbl VALUES( " + getNextId(db, "financial_year_tbl", "year_id")
                + ", '2022-2023', '2022-04-01', '2023-03-31', 0)");
        db.execSQL("INSERT INTO financial_year_tbl VALUES( " + getNextId(db, "financial_year_tbl", "year_id")
                + ", '2023-2024', '2023-04-01', '2024-03-31', 0)");
        // This is the only seeded year with is_current set to 1, so a fresh database starts with
        // exactly one current year. Nothing in the schema enforces that only one row holds 1.
        db.execSQL("INSERT INTO financial_year_tbl VALUES( " + getNextId(db, "financial_year_tbl", "year_id")
                + ", '2024-2025', '2024-04-01', '2025-03-31', 1)");
        db.execSQL("INSERT INTO financial_year_tbl VALUES( " + getNextId(db, "financial_year_tbl", "year_id")
                + ", '2025-2026', '2025-04-01', '2026-03-31', 0)");
        // setting_tbl has no UNIQUE constraint on setting_name, so each name must be inserted only
        // once. A second insert of the same name adds another row rather than replacing the first.
        // Every value is text, so 'false' and '7' must be parsed by whoever reads them.
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('ENABLE_AUTO_BACKUP', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('AUTO_BACKUP_DAYS', '7')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('MANUAL_BACKUP_DAYS', '7')");
        // The literal 'NONE' stands for no backup yet, rather than NULL, so readers compare
        // against this exact text.
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('LAST_LOCAL_BACKUP_TIME', 'NONE')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('DEFAULT_PRINTER_THERMAL', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_COMPANY_LOGO', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_GST_DETAILS', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_TERMS', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_BANK_DETAILS', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_UPI_QR', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_CUT_PAGE', 'false')");
        // The value is stored as the full label text, so readers must match it character for
        // character.
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINTER_PAGE_SIZE', '3 inch (88mm)')");

        Calendar cal = Calendar.getInstance();
        // The pattern uses hh, the 12-hour field, with no AM/PM marker, so 14:30 is stored as
        // "02:30" and a morning and an afternoon install at the same clock reading give the same
        // text. MMM is the month abbreviation in the device's default locale, so the stored text
        // depends on that locale.
        String loginTime = new SimpleDateFormat("dd MMM yyyy hh:mm").format(cal.getTime());
        // The formatted time is placed between single quotes inside the SQL text, so its
        // characters become part of the statement.
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('APP_INSTALL_TIME', '" + loginTime + "')");


        /****** for measurements table ******/
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BAGS', 'BAG')");
        // measurements_tbl ids come from AUTOINCREMENT in insert order, starting at 1 on the new
        // table, so BAGS is 1 and BALE is 2. product_tbl.unit_id and the detail tables'
        // measurement_id refer to these ids, so the order of these inserts fixes them.
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BALE', 'BAL')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BUNDLES', 'BDL')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BUCKLES', 'BKL')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BILLION OF UNITS', 'BOU')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BOX', 'BOX')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BOTTLES', 'BTL')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BUNCHES', 'BUN')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('CANS', 'CAN')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('CUBIC METERS', 'CBM')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('CUBIC CENTIMETERS', 'CCM')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('CENTIMETERS', 'CMS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('CARTONS', 'CTN')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('DOZENS', 'DOZ')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('DRUMS', 'DRM')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('GREAT GROSS', 'GGK')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('GRAMMES', 'GMS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('GROSS', 'GRS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('GROSS YARDS', 'GYD')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('KILOGRAMS', 'KGS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('KILOLITRE', 'KLR')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('KILOMETRE', 'KME')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('LITRES', 'LTR')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('MILILITRE', 'MLT')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('METERS', 'MTR')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('METRIC TON', 'MTS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('NUMBERS', 'NOS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('PACKS', 'PAC')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('PIECES', 'PCS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('PAIRS', 'PRS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('QUINTAL', 'QTL')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('ROLLS', 'ROL')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('SETS', 'SET')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('SQUARE FEET', 'SQF')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('SQUARE METERS', 'SQM')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('SQUARE YARDS', 'SQY')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('TABLETS', 'TBS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('TEN GROSS', 'TGM')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('THOUSANDS', 'THD')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('TONNES', 'TON')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('TUBES', 'TUB')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('US GALLONS', 'UGS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('UNITS', 'UNT')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('YARDS', 'YDS')");
        // This is the 45th unit inserted, so OTHERS gets id 45.
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('OTHERS', 'OTH')");

        /**** gst state codes *****/
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('01', 'Jammu & Kashmir', '01-Jammu & Kashmir')");
        // The ids here are AUTOINCREMENT in insert order, not the state code, so lookups must
        // match on state_code or merge. state_code is text so the leading zero in '01' is kept.
        // merge is always state_code, a hyphen, and state_name.
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('02', 'Himachal Pradesh', '02-Himachal Pradesh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('03', 'Punjab', '03-Punjab')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('04', 'Chandigarh', '04-Chandigarh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('05', 'Uttarakhand', '05-Uttarakhand')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('06', 'Haryana', '06-Haryana')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('07', 'Delhi', '07-Delhi')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('08', 'Rajasthan', '08-Rajasthan')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('09', 'Uttar Pradesh', '09-Uttar Pradesh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('10', 'Bihar', '10-Bihar')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('11', 'Sikkim', '11-Sikkim')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('12', 'Arunachal Pradesh', '12-Arunachal Pradesh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('13', 'Nagaland', '13-Nagaland')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('14', 'Manipur', '14-Manipur')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('15', 'Mizoram', '15-Mizoram')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('16', 'Tripura', '16-Tripura')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('17', 'Meghalaya', '17-Meghalaya')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('18', 'Assam', '18-Assam')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('19', 'West Bengal', '19-West Bengal')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('20', 'Jharkhand', '20-Jharkhand')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('21', 'Odisha', '21-Odisha')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('22', 'Chhattisgarh', '22-Chhattisgarh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('23', 'Madhya Pradesh', '23-Madhya Pradesh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('24', 'Gujarat', '24-Gujarat')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('25', 'Daman & Diu', '25-Daman & Diu')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('26', 'Dadra & Nagar Haveli', '26-Dadra & Nagar Haveli')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('27', 'Maharashtra', '27-Maharashtra')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('29', 'Karnataka', '29-Karnataka')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('30', 'Goa', '30-Goa')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('31', 'Lakshadweep', '31-Lakshadweep')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('32', 'Kerala', '32-Kerala')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('33', 'Tamil Nadu', '33-Tamil Nadu')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('34', 'Puducherry', '34-Puducherry')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('35', 'Andaman & Nicobar Islands', '35-Andaman & Nicobar Islands')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('36', 'Telangana', '36-Telangana')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('37', 'Andhra Pradesh', '37-Andhra Pradesh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('38', 'Ladakh', '38-Ladakh')");
        // '98' is inserted last, so it is the last row in id order.
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('98', 'Other Territory', '98-Other Territory')");

        /******* initial gst data ********/
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'None',  0, 0, 0)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'Exempted',  0, 0, 0)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 0%',  0, 0, 0)");
         // In every row sgst plus cgst equals igst. Here 0.125 + 0.125 = 0.25, and for 18%, 9 + 9
         // = 18.
         db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 0.25%',  0.125, 0.125, 0.25)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 3%',  1.5, 1.5, 3)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 5%',  2.5, 2.5, 5)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 12%',  6, 6, 12)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 18%',  9, 9, 18)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 28%',  14, 14, 28)");

        // These categories get ids 1 to 5 in insert order through AUTOINCREMENT.
        db.execSQL("INSERT INTO expense_category_tbl (expense_category_name,expense_category_type) VALUES ('Petrol', 0)");
        db.execSQL("INSERT INTO expense_category_tbl (expense_category_name,expense_category_type) VALUES ('Rent', 1)");
        db.execSQL("INSERT INTO expense_category_tbl (expense_category_name,expense_category_type) VALUES ('Salary',1)");
        db.execSQL("INSERT INTO expense_category_tbl (expense_category_name,expense_category_type) VALUES ('Tea', 1)");
        db.execSQL("INSERT INTO expense_category_tbl (expense_category_name,expense_category_type) VALUES ('Transport', 0)");
    }

    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String COMPANY_TABLE = "company_tbl";
    public static final String productCategoryTableName = "product_category_tbl";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each block runs when the stored version is at or below its number, so upgrading from 1
        // runs every later block in order. This first block runs outside a transaction.
        if (oldVersion <= 1) {
            int id = getNextId(db, "financial_year_tbl", "year_id");
            db.execSQL("INSERT OR REPLACE INTO financial_year_tbl VALUES( " + id + ", '2023-2024', '2023-04-01', '2024-03-31', 0)");
        }
        if (oldVersion <= 2) {
            // Tables are created before the product columns are added, and everything commits
            // together. A failure in any statement leaves this version's changes out.
            db.beginTransaction();
            String createProductCategorySql = "CREATE TABLE IF NOT EXISTS " + productCategoryTableName + "( category_id integer primary key, category_name text, company_id integer, CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES " + COMPANY_TABLE + "(company_id) ON DELETE CASCADE)";
            String createPrintersTableSql = "CREATE TABLE IF NOT EXISTS printers_tbl( printer_id integer primary key, printer_name text, printer_address text, printer_port text, printer_for text, printer_connection_type text, is_default tinyint)";

            String queryEditProductTable = "ALTER TABLE " + PRODUCT_TABLE + " ADD COLUMN product_image text  ";
            String queryEditProductTableCategoryId = "ALTER TABLE " + PRODUCT_TABLE + " ADD COLUMN category_id integer  ";

            db.execSQL(createProductCategorySql);
            db.execSQL(createPrintersTableSql);

            db.execSQL(queryEditProductTable);
            db.execSQL(queryEditProductTableCategoryId);

            BillingHelpers.executeStatements(db,
                "INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('DEFAULT_PRINTER_THERMAL', 'false')",
                "INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_COMPANY_LOGO', 'false')",
                "INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_GST_DETAILS', 'false')",
                "INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_TERMS', 'false')"
            );

            db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_BANK_DETAILS', 'false')");
            db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_UPI_QR', 'false')");
            db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_CUT_PAGE', 'false')");
            db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINTER_PAGE_SIZE', '3 inch (88mm)')");

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        if (oldVersion <= 3) {
            db.beginTransaction();
            String createTransportSql = "CREATE TABLE IF NOT EXISTS transport_tbl( transport_id integer primary key, transport_name text, transport_address text, transport_gst text, transport_number text)";
            db.execSQL(createTransportSql);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        if (oldVersion <= 4) {
            db.beginTransaction();
            int id = getNextId(db, "financial_year_tbl", "year_id");
            db.execSQL("INSERT OR REPLACE INTO financial_year_tbl VALUES( " + id + ", '2024-2025', '2024-04-01', '2025-03-31', 0)");
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        if (oldVersion <= 5) {
            db.beginTransaction();
            db.execSQL("ALTER TABLE sales_details_tbl ADD COLUMN adjusted_qty tinyint default 0 ");
            db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_SHOW_IMAGE', 'true')");
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        if (oldVersion <= 6) {
            db.beginTransaction();
            int id = getNextId(db, "financial_year_tbl", "year_id");
            db.execSQL("INSERT OR REPLACE INTO financial_year_tbl VALUES( " + id + ", '2025-2026', '2025-04-01', '2026-03-31', 0)");
            db.execSQL("ALTER TABLE party_tbl ADD COLUMN  party_station text DEFAULT '' ");
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        if (oldVersion <= 7) {
            db.beginTransaction();
            // Update GST state codes 25 and 26
            String savedDamanAndDiu = "INSERT OR REPLACE INTO gst_state_code_tbl (state_code, state_name, merge) " +
                    "VALUES ('25', 'Daman & Diu', '25-Daman & Diu')";
            // Code 25 is inserted or replaced, but code 26 is only updated, so if no row 26 exists
            // nothing is added for it.
            db.execSQL(savedDamanAndDiu);
            String updateDnhAndDd = "UPDATE gst_state_code_tbl SET " +
                    " state_name = 'Dadra & Nagar Haveli'," +
                    " merge = '26-Dadra & Nagar Haveli'" +
                    " WHERE state_code = 26";
            db.execSQL(updateDnhAndDd);

            // When upgrading from 6 or below, the block above has already added this column in the
            // same run. The exception is caught so the transaction can still be marked successful.
            try {
                db.execSQL("ALTER TABLE party_tbl ADD COLUMN party_station text DEFAULT ''");
            } catch (SQLiteException exception) {
                // Thrown when the column already exists.
            }

            // These two ALTERs are not guarded, so this block must run only once per database. A
            // repeat would throw and the transaction would not be marked successful.
            db.execSQL("ALTER TABLE party_tbl ADD COLUMN  distance text DEFAULT '' ");
            db.execSQL("ALTER TABLE " + COMPANY_TABLE + " ADD COLUMN  company_city text DEFAULT '' ");

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Builds the B2CS summary for unregistered/consumer parties in the default company and current
     * financial year, with one row per state label and GST rate.
     */
    public List<B2CS> getB2csList(String startDate, String endDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<B2CS> b2csReport = new ArrayList<B2CS>();

        // Three parts are joined with UNION ALL and grouped again. Part one takes inter-state
        // sales with an invoice total below 250000. Part two takes same-state sales, or sales with
        // no state or 'Select State', with no total limit. Part three takes sales returns and
        // negates them so they subtract. The outer GROUP BY on merge puts states with no
        // gst_state_code_tbl match together under ''.
        String query = "SELECT gst_per, states, merge, company_state, SUM(taxable) as amount, SUM(cess) as cess" +
                " FROM ( " +
                " SELECT sd.gst_per, s.states, IFNULL(sc.merge, '') as merge, IFNULL(c.company_state, '') as company_state, " +
                " IFNULL(SUM(sd.taxable_amount),0) as taxable, IFNULL(SUM(sd.cess_amount),0) as cess " +
                " FROM sales_details_tbl sd " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name " +
                " LEFT JOIN " + COMPANY_TABLE + " c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " WHERE p.party_gst_type = 'Unregistered/Consumer' AND s.total_amount < 250000 AND sd.gst_per > 0 " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.states not null " +
                " AND s.states <> 'Select State' AND s.states <>  IFNULL(c.company_state, 'Select State') " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.states, sd.gst_per " +
                " UNION ALL " +
                " SELECT sd.gst_per, s.states, IFNULL(sc.merge, '') as merge, IFNULL(c.company_state, '') as company_state, " +
                " IFNULL(SUM(sd.taxable_amount),0) as taxable, IFNULL(SUM(sd.cess_amount),0) as cess " +
                " FROM sales_details_tbl sd " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name " +
                " LEFT JOIN " + COMPANY_TABLE + " c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " WHERE p.party_gst_type = 'Unregistered/Consumer' AND sd.gst_per > 0 " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND (s.states ==  IFNULL(c.company_state, 'Select State') OR s.states == 'Select State' " +
                " OR s.states is null)  " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.states, sd.gst_per " +
                " UNION ALL " +
                " SELECT sd.gst_per, s.states, IFNULL(sc.merge, '') as merge, IFNULL(c.company_state, '') as company_state, " +
                " (IFNULL(SUM(sd.taxable_amount),0) * -1) as taxable, (IFNULL(SUM(sd.cess_amount),0) * -1) as cess " +
                " FROM sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name " +
                " LEFT JOIN " + COMPANY_TABLE + " c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " WHERE p.party_gst_type = 'Unregistered/Consumer' AND sd.gst_per > 0 AND s.total_amount < 250000 " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND (s.states ==  IFNULL(c.company_state, 'Select State') OR s.states == 'Select State' " +
                " OR s.states is null)  " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.states, sd.gst_per) " +
                " GROUP BY merge, gst_per " +
                " ORDER BY merge DESC ";
        // Dates are bound as arguments instead of being concatenated into the SQL
        String start = String.valueOf(FormatUtils.toIsoDate(startDate));
        String end = String.valueOf(FormatUtils.toIsoDate(endDate));
        // There are six placeholders, a start and end pair for each UNION part in order. If a date
        // converts to null, the text "null" is bound, date() of it is NULL, and no row matches.
        Cursor cursor = db.rawQuery(query, new String[]{start, end, start, end, start, end});
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            B2CS b2cs = new B2CS();
            b2cs.setType("OE");
            // Column 2 is merge ("code-name"), not the raw state. Columns 4 and 5 are the outer
            // sums, so returns are already netted in.
            b2cs.setState(cursor.getString(2));
            b2cs.setGst_rate(cursor.getDouble(0));
            b2cs.setTaxable_value(cursor.getDouble(4));
            b2cs.setCess_amount(cursor.getDouble(5));
            b2csReport.add(b2cs);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return b2csReport;
    }

    public Company getCompany(int companyId) {
        Company company = new Company();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery;
        // Any id of 0 or below selects the default company instead.
        if (companyId > 0) {
            selectQuery = "select * from " + COMPANY_TABLE + " WHERE company_id = " + companyId + " ";
        } else {
            selectQuery = "select * from " + COMPANY_TABLE + " WHERE is_default = 1 ";
        }

        Cursor cursor = db.rawQuery(selectQuery, null);
        // If no row matches, an empty Company with unset fields is returned. If several match, the
        // last one read wins.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            company.setCompany_id(cursor.getInt(0));
            company.setCompany_logo(cursor.getBlob(1));
            company.setCompany_name(cursor.getString(2));
            company.setContact_person_name(cursor.getString(3));
            company.setCompany_number(cursor.getString(4));
            company.setCompany_email(cursor.getString(5));
            company.setGst_number(cursor.getString(6));
            company.setCompany_address(cursor.getString(7));
            company.setCompany_state(cursor.getString(8));
            company.setCompany_pincode(cursor.getString(9));
            // Columns are read by position, so this depends on the table's column order.
            // company_city sits at index 12 because ALTER TABLE appends it after the original
            // columns.
            company.setCompany_city(cursor.getString(12));
            company.setCompany_about(cursor.getString(10));
            company.setIs_default(cursor.getInt(11));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return company;
    }

    /**
     * Pages are keyed by id, 20 at a time, newest first. Pass 0 for the first page, then the
     * smallest purchase_return_id of the previous page to get older ones.
     */
    public List<SalesItem> getPurchaseReturns(int lastId) {
        List<SalesItem> purchaseReturns = new ArrayList<SalesItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query;
        if (lastId != 0) {
            query = "select sm.purchase_return_id, sm.return_invoice_no, sm.invoice_no, sm.invoice_date, " +
                    " sm.total_amount, sm.paid_amount, pt.party_name from purchase_return_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id " +
                    " WHERE sm.purchase_return_id < " + lastId + " " +
                    " AND sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.purchase_return_id DESC " +
                    " LIMIT 20";
        } else {
            query = "select sm.purchase_return_id, sm.return_invoice_no, sm.invoice_no, sm.invoice_date, " +
                    " sm.total_amount, sm.paid_amount, pt.party_name " +
                    " from purchase_return_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id " +
                    " WHERE sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.purchase_return_id DESC LIMIT 20 ";
        }
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            SalesItem salesItem = new SalesItem();
            salesItem.setSale_id(cursor.getInt(0));
            // The return id and return invoice number are stored in the sale fields of SalesItem,
            // and the invoice number is read as an int.
            salesItem.setSale_invoiceno(cursor.getInt(1));
            salesItem.setPurchase_invoiceno(cursor.getString(2));
            salesItem.setSale_date(FormatUtils.toDisplayDate(cursor.getString(3)));
            salesItem.setCustomer_name(cursor.getString(6));
            salesItem.setSale_amount(cursor.getDouble(4));
            // Due is total minus paid, for example 1000 - 400 = 600.
            salesItem.setDue_amount(cursor.getDouble(4) - cursor.getDouble(5));
            purchaseReturns.add(salesItem);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return purchaseReturns;
    }

    public boolean saveDeliveryChallan(SaleBill saleBill, List<SaleProductDetails> productsList) {
        // This runs before the writable database is opened because getCompany closes the database
        // it uses.
        Company company = getCompany(0);
        // Inter-state applies only when both the company state and the bill state are set, are not
        // 'Select State' and differ. In every other case the bill is taxed as same-state.
        boolean isInterState = false;
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")) {
            if (saleBill.getState() != null && !saleBill.getState().equals("") && !saleBill.getState().equals("Select State")) {
                if (!company.getCompany_state().equals(saleBill.getState())) { // Inter-state customer
                    isInterState = true;
                } else { // Same state customer
                    isInterState = false;
                }
            }
        }

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Every insert below, including a party created by getOrCreateParty, belongs to this
            // transaction. Any return before setTransactionSuccessful leaves endTransaction in
            // finally to roll all of them back.
            db.beginTransaction();

            int financialYearId = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
            // Resolve the party id from its name
            saleBill.setParty_id(getOrCreateParty(db, saleBill.getParty_name(), company.getCompany_id()));

            // Reject a challan number that already exists
            if (checkDeliveryChallanExists(db, saleBill.getInvoice_no(), company.getCompany_id(), financialYearId)) {
                // Toast needs a valid context and must be shown from a thread with a Looper.
                // Returning here rolls back any party created above.
                Toast.makeText(context, "Challan Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // Insert into delivery challan master
                ContentValues contentValues = new ContentValues();
                contentValues.put("challan_no", saleBill.getInvoice_no());
                contentValues.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
                contentValues.put("party_id", saleBill.getParty_id());
                contentValues.put("invoice_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                contentValues.put("due_date", FormatUtils.toIsoDate(saleBill.getDue_date()));
                contentValues.put("delivery_challan_notes", saleBill.getInvoice_notes());
                contentValues.put("states", saleBill.getState());
                contentValues.put("taxable_amount", saleBill.getTaxable_amount());
                // An inter-state bill keeps only IGST on the master row, and a same-state bill
                // keeps only CGST and SGST. The other amounts are stored as 0.0.
                contentValues.put("sgst_tax_amount", isInterState ? 0.0 : saleBill.getSgst_tax_amount());
                contentValues.put("cgst_tax_amount", isInterState ? 0.0 : saleBill.getCgst_tax_amount());
                contentValues.put("igst_tax_amount", isInterState ? saleBill.getIgst_tax_amount() : 0.0);
                contentValues.put("discount_amount", saleBill.getDiscount_amount());
                contentValues.put("round_off", saleBill.getRound_off());
                contentValues.put("total_amount", saleBill.getTotal_amount());
                contentValues.put("financial_year_id", financialYearId);
                long insertedSaleId = db.insert("delivery_challan_master_tbl", null, contentValues);
                if (insertedSaleId != -1) {
                    for (SaleProductDetails product : productsList) {

                        // Insert into delivery challan details
                        ContentValues detailsCV = new ContentValues();
                        detailsCV.put("delivery_challan_id", insertedSaleId);
                        detailsCV.put("challan_no", saleBill.getInvoice_no());
                        detailsCV.put("product_id", product.getProduct_id());
                        detailsCV.put("product_description", product.getProduct_description());
                        detailsCV.put("product_serial_no", product.getProduct_serial_no());
                        detailsCV.put("hsn_code", product.getHsn_code());
                        detailsCV.put("measurement_id", product.getMeasurement_id());
                        detailsCV.put("measurement", product.getMeasurement());
                        detailsCV.put("rate", product.getSale_rate());
                        detailsCV.put("price_inclusive_tax", product.getPrice_inclusive_tax());
                        detailsCV.put("qty", product.getQty());
                        detailsCV.put("gst_id", product.getGst_id());
                        // On detail rows the unused tax set is stored as NULL rather than 0.
                        detailsCV.put("igst_per", isInterState ? Double.valueOf(product.getIgst_per()) : null);
                        detailsCV.put("igst", isInterState ? Double.valueOf(product.getIgst()) : null);
                        detailsCV.put("cgst_per", isInterState ? null : Double.valueOf(product.getCgst_per()));
                        detailsCV.put("cgst", isInterState ? null : Double.valueOf(product.getCgst()));
                        detailsCV.put("sgst_per", isInterState ? null : Double.valueOf(product.getSgst_per()));
                        detailsCV.put("sgst", isInterState ? null : Double.valueOf(product.getSgst()));
                        detailsCV.put("discount_per", product.getDiscount_per());
                        detailsCV.put("discount_per_unit", product.getDiscount_per_unit());
                        detailsCV.put("discount_amount", product.getDiscount_amount());
                        detailsCV.put("cess_per", product.getCess_per());
                        detailsCV.put("cess_amount", product.getCess_amount());
                        detailsCV.put("total_amount", product.getTotal_amount());
                        detailsCV.put("taxable_amount", product.getTaxable_amount());
                        detailsCV.put("gst_per", product.getGst_per());
                        detailsCV.put("gst_amount", product.getGst_amount());
                        detailsCV.put("financial_year_id", financialYearId);
                        long insertedProductId = db.insert("delivery_challan_details_tbl", null, detailsCV);
                        // Returning here rolls back the master row and the detail rows already
                        // inserted.
                        if (insertedProductId == -1) {
                            return false;
                        }
                    }
                    // Insert In Ledger Table
                    ContentValues ledgerCV = new ContentValues();
                    ledgerCV.put("company_id", company.getCompany_id());
                    ledgerCV.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                    ledgerCV.put("transaction_desc", "Delivery Challan");
                    ledgerCV.put("ledger_for", "PARTY");
                    ledgerCV.put("reference_object", "DELIVERYCHALLAN");
                    ledgerCV.put("reference_id", insertedSaleId);
                    ledgerCV.put("reference_number", saleBill.getInvoice_no());
                    ledgerCV.put("party_id", saleBill.getParty_id());
                    ledgerCV.put("amount_type", "CR");
                    ledgerCV.put("total_amount", saleBill.getTotal_amount());
                    ledgerCV.put("paid_amount", 0);
                    ledgerCV.put("balance", 0);
                    ledgerCV.put("financial_year_id", financialYearId);
                    long ledgerInsertedId = db.insert("ledger_tbl", null, ledgerCV);
                    if (ledgerInsertedId == -1) {
                        return false;
                    }
                    db.setTransactionSuccessful(); // Transaction complete
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            db.endTransaction(); // End transaction
            db.close();
        }
        // This is reached when the master insert returns -1. The finally block has already ended
        // the transaction without committing it.
        return false;
    }

    /*
     * SQLite helper that reads and writes billing tables. Reads map result columns by position, not by
     * name, so every index below depends on the column order of the joined tables.
     */

    public static final String SALES_ORDER_DETAILS_TABLE = "sales_order_details_tbl";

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
            if (checkPurchaseInvoiceExists(db, saleBill.getReturn_invoice_no(), company.getCompany_id(), financial_year_id, saleBill.getParty_id())){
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

    /**
     * Saves edits to an existing sale return in one transaction, covering removed lines, the
     * master row, detail and stock rows, the party ledger and the cheque or cash movement. The
     * changes are committed only if every step reports success.
     */
    public boolean updateSaleReturn(SaleBill bill, List<SaleProductDetails> saleProductDetails, List<SalesBillItem> deletedItems) {
        boolean isSuccess = true;

        boolean isInterState = false;
        Company company = getCompany(0);
        // The bill is inter-state only when both states are filled in, neither is the "Select
        // State" placeholder, and they differ; otherwise CGST and SGST apply. For example, company
        // state A and bill state B give IGST only.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")) {
            if (bill.getState() != null && !bill.getState().equals("") && !bill.getState().equals("Select State")) {
                if (!company.getCompany_state().equals(bill.getState())) {
                    isInterState = true;
                }
            }
        }

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            // The current financial year is used, and the highest year_id wins if several rows are
            // flagged current.
            int year_id = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            // The duplicate check runs only when the invoice number changed. Returning here skips
            // setTransactionSuccessful, so the finally block rolls back and closes the database.
            if (bill.getOld_invoice_no() != bill.getInvoice_no()) {
                if (checkSalesReturnExists(db, bill.getInvoice_no(), company.getCompany_id(), year_id)) {
                    Toast.makeText(context, "Return Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // Lines removed by the user lose their stock movement first, then their detail row;
            // the first failure stops the loop.
            if (deletedItems.size() > 0) {
                for (SalesBillItem item : deletedItems) {


                    // This removes every SALERETURN stock row for this product on this return, not
                    // just the row tied to the deleted detail line.
                    if (db.delete("stock_transaction", " stock_transaction_id IN (SELECT stock_transaction_id FROM stock_transaction WHERE reference_object = 'SALERETURN' AND reference_id = "+bill.getSale_id()+" AND product_id = " + item.getProduct_id() + " )", null) != -1) {
                    } else {
                        isSuccess = false;
                        break;
                    }

                    if (db.delete("sales_return_details_tbl", " sale_return_detail_id =  ? ", new String[]{String.valueOf(item.getSale_detail_id())}) != -1) {
                    } else {
                        isSuccess = false;
                        break;
                    }
                }

            }

            if (isSuccess) {
                bill.setParty_id(getOrCreateParty(db, bill.getParty_name(), company.getCompany_id()));
                ContentValues contentValues = new ContentValues();
                contentValues.put("return_invoice_no", bill.getInvoice_no());
                contentValues.put("invoice_no", bill.getReturn_invoice_no());
                contentValues.put("company_id", company.getCompany_id());
                contentValues.put("party_id", bill.getParty_id());
                contentValues.put("invoice_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                contentValues.put("return_date", FormatUtils.toIsoDate(bill.getDue_date()));
                contentValues.put("invoice_notes", bill.getInvoice_notes());
                contentValues.put("taxable_amount", bill.getTaxable_amount());
                // Tax columns are mutually exclusive: inter-state keeps IGST and zeroes CGST/SGST,
                // intra-state does the reverse. Here the unused side is 0, while the detail rows
                // use null.
                contentValues.put("sgst_tax_amount", isInterState ? 0 : bill.getSgst_tax_amount());
                contentValues.put("cgst_tax_amount", isInterState ? 0 : bill.getCgst_tax_amount());
                contentValues.put("igst_tax_amount", isInterState ? bill.getIgst_tax_amount() : 0);
                contentValues.put("discount_amount", bill.getDiscount_amount());
                contentValues.put("round_off", bill.getRound_off());
                contentValues.put("total_amount", bill.getTotal_amount());
                contentValues.put("paid_amount", bill.getPaid_amount());
                contentValues.put("states", bill.getState());
                contentValues.put("payment_mode", bill.getPayment_mode());
                contentValues.put("payment_ref_no", bill.getPayment_ref_no());
                contentValues.put("financial_year_id", year_id);

                // In this method the bill's sale id is the sale_return_id, and the same value keys
                // the detail, stock, ledger, cheque and movement rows.
                if (db.update("sales_return_master_tbl", contentValues, "sale_return_id=?", new String[]{String.valueOf(bill.getSale_id())}) != -1) {
                    for (SaleProductDetails obj : saleProductDetails) {

                        ContentValues values = new ContentValues();
                        values.put("sale_return_id", bill.getSale_id());
                        values.put("return_invoice_no", bill.getInvoice_no());
                        values.put("product_id", obj.getProduct_id());
                        values.put("product_description", obj.getProduct_description());
                        values.put("product_serial_no", obj.getProduct_serial_no());
                        values.put("hsn_code", obj.getHsn_code());
                        values.put("measurement_id", obj.getMeasurement_id());
                        values.put("measurement", obj.getMeasurement());
                        values.put("rate", obj.getSale_rate());
                        values.put("price_inclusive_tax", obj.getPrice_inclusive_tax());
                        values.put("qty", obj.getQty());
                        values.put("gst_id", obj.getGst_id());
                        values.put("igst_per", isInterState ? obj.getIgst_per() : null);
                        values.put("igst", isInterState ? obj.getIgst() : null);
                        values.put("cgst_per", isInterState ? null : obj.getCgst_per());
                        values.put("cgst", isInterState ? null : obj.getCgst());
                        values.put("sgst_per", isInterState ? null : obj.getSgst_per());
                        values.put("sgst", isInterState ? null : obj.getSgst());
                        values.put("discount_per", obj.getDiscount_per());
                        values.put("discount_per_unit", obj.getDiscount_per_unit());
                        values.put("discount_amount", obj.getDiscount_amount());
                        values.put("cess_per", obj.getCess_per());
                        values.put("cess_amount", obj.getCess_amount());
                        values.put("total_amount", obj.getTotal_amount());
                        values.put("taxable_amount", obj.getTaxable_amount());
                        values.put("gst_per", obj.getGst_per());
                        values.put("gst_amount", obj.getGst_amount());
                        values.put("financial_year_id", year_id);


                        // A positive detail id marks an existing return line to update; zero or
                        // less means a new line to insert.
                        if (obj.getSale_detail_id() > 0) {
                            if (db.update("sales_return_details_tbl", values, "sale_return_detail_id=?", new String[]{String.valueOf(obj.getSale_detail_id())}) != -1) {
                            } else {
                                isSuccess = false;
                                break;
                            }
                        } else {
                            if (db.insert("sales_return_details_tbl", null, values) != -1) {
                            } else {
                                isSuccess = false;
                                break;
                            }
                        }

                        values = new ContentValues();
                        values.put("company_id", company.getCompany_id());
                        values.put("reference_object", "SALERETURN");
                        values.put("reference_id", bill.getSale_id());
                        values.put("product_id", obj.getProduct_id());
                        values.put("transaction_desc", "Credit Note");
                        values.put("transaction_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                        values.put("display_qty", obj.getQty());
                        values.put("actual_qty", obj.getQty());
                        // A sale return brings goods back into stock, so the movement is a credit
                        // for the returned quantity.
                        values.put("amount_type", "CR");
                        values.put("price_unit", obj.getSale_rate());
                        values.put("financial_year_id", year_id);

                        if (obj.getSale_detail_id() > 0) {
                            // A scalar subquery yields only its first row, so when several
                            // SALERETURN stock rows exist for this product on this return, only
                            // one of them is updated.
                            if (db.update("stock_transaction", values, " stock_transaction_id= (SELECT stock_transaction_id FROM stock_transaction  WHERE reference_object = 'SALERETURN' AND reference_id = "+bill.getSale_id()+"  AND product_id = " + obj.getProduct_id() + " )", null) != -1) {
                            } else {
                                isSuccess = false;
                                break;
                            }
                        } else {
                            // New stock rows get their id from getNextStockTransactionId instead
                            // of letting the table assign one.
                            values.put("stock_transaction_id", getNextStockTransactionId(db));
                            if (db.insert("stock_transaction", null, values) != -1) {
                            } else {
                                isSuccess = false;
                                break;
                            }
                        }

                    }

                    if (isSuccess) {
                        // Each return has at most one PARTY ledger row: it is updated when found,
                        // otherwise inserted together with company_id.
                        int ledger_id = getLedgerId(db, "PARTY", "SALERETURN", bill.getSale_id(), company.getCompany_id(), year_id);

                        ContentValues values = new ContentValues();
                        values.put("entry_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                        values.put("transaction_desc", "Credit Note");
                        values.put("ledger_for", "PARTY");
                        values.put("reference_object", "SALERETURN");
                        values.put("reference_id", bill.getSale_id());
                        values.put("reference_number", bill.getInvoice_no());
                        values.put("party_id", bill.getParty_id());
                        values.put("amount_type", "DR");
                        values.put("total_amount", bill.getTotal_amount());
                        values.put("paid_amount", bill.getPaid_amount());
                        // Balance is what remains unpaid; a total of 1180 with 500 paid stores
                        // 670.
                        values.put("balance", bill.getTotal_amount() - bill.getPaid_amount());
                        values.put("financial_year_id", year_id);

                        if (ledger_id > 0) {
                            if (db.update("ledger_tbl", values, "ledger_id = ?", new String[]{String.valueOf(ledger_id)}) != -1) {
                            } else {
                                isSuccess = false;
                            }
                        } else {
                            // A new ledger entry also records the company
                            values.put("company_id", company.getCompany_id());
                            if (db.insert("ledger_tbl", null, values) != -1) {
                            } else {
                                isSuccess = false;
                            }
                        }

                        if (isSuccess) {
                            int transaction_id = getTransactionId(db, "SALERETURN", bill.getSale_id());
                            int cheque_id = findChequeId(db, "SALERETURN", bill.getSale_id());
                            if (bill.getPayment_mode() == 2) { //Cheque
                                if (transaction_id > 0) {
                                    values = new ContentValues();
                                    // In cheque mode an existing movement row is kept but detached
                                    // from its bank/cash account, and the cheque row below carries
                                    // the payment instead.
                                    values.putNull("bank_cash_id");
                                    if (db.update("transaction_movement", values, "transaction_id=?", new String[]{String.valueOf(transaction_id)}) != -1) {
                                    } else {
                                        isSuccess = false;
                                    }
                                }
                                values = new ContentValues();
                                values.put("company_id", company.getCompany_id());
                                values.put("reference_object", "SALERETURN");
                                values.put("reference_id", bill.getSale_id());
                                values.put("party_id", bill.getParty_id());
                                values.put("received_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                                values.put("status", "OPEN");
                                values.put("cheque_no", bill.getPayment_ref_no());
                                values.put("amount", bill.getPaid_amount());
                                values.put("financial_year_id", year_id);

                                if (cheque_id > 0) {
                                    if (db.update("cheque_tbl", values, "cheque_id=?", new String[]{String.valueOf(cheque_id)}) != -1) {
                                    } else {
                                        isSuccess = false;
                                    }
                                } else {
                                    if (db.insert("cheque_tbl", null, values) != -1) {
                                    } else {
                                        isSuccess = false;
                                    }
                                }

                            } else {
                                // Any other mode drops the cheque row and stores the payment mode
                                // itself as bank_cash_id on the movement row.
                                if (cheque_id > 0) {
                                    if (db.delete("cheque_tbl", " cheque_id = ? ", new String[]{String.valueOf(cheque_id)}) != -1) {
                                    } else {
                                        isSuccess = false;
                                    }
                                }
                                values = new ContentValues();
                                values.put("reference_object", "SALERETURN");
                                values.put("reference_id", bill.getSale_id());
                                values.put("party_id", bill.getParty_id());
                                values.put("bank_cash_id", bill.getPayment_mode());
                                values.put("transaction_desc", "Credit Note");
                                values.put("transaction_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                                values.put("amount_type", "DR");
                                values.put("total_amount", bill.getTotal_amount());
                                values.put("paid_amount", bill.getPaid_amount());
                                values.put("balance", bill.getTotal_amount() - bill.getPaid_amount());
                                values.put("financial_year_id", year_id);

                                if (transaction_id > 0) {
                                    if (db.update("transaction_movement", values, " transaction_id = ?", new String[]{String.valueOf(transaction_id)}) != -1) {
                                    } else {
                                        isSuccess = false;
                                    }
                                } else {
                                    if (db.insert("transaction_movement", null, values) != -1) {
                                    } else {
                                        isSuccess = false;
                                    }
                                }
                            }
                        }


                    }
                } else {
                    isSuccess = false;
                }
            }


            // Without this call, endTransaction rolls back every write made above.
            if (isSuccess) {
                db.setTransactionSuccessful();
            }

        } catch (Exception ex) {
            // An exception skips setTransactionSuccessful, so the finally block rolls back all
            // writes.
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            // The database is closed after every call, so each save opens it again.
            db.close();
        }

        return isSuccess;
    }

    /**
     * A positive id returns that single item; zero or a negative id returns all items. Either way
     * the results are sorted by item name.
     */
    public List<ExpenseItem> getExpenseItems(int expense_item_id) {
        List<ExpenseItem> items = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        String query = expense_item_id > 0
                ? "select t.*, g.igst from expense_item_tbl as t LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    WHERE expense_item_id = " + expense_item_id
                : "select t.*, g.igst from expense_item_tbl as t LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id   ";

        query += " ORDER BY t.item_name";

        Cursor c = db.rawQuery(query, null);
        // On an empty result isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        c.moveToFirst();

        while (!c.isAfterLast()) {

            ExpenseItem obj = new ExpenseItem();

            // Columns are read by position, so g.igst lands at index 6 only while expense_item_tbl
            // has exactly six columns ahead of it; adding or reordering table columns shifts these
            // reads.
            obj.setItem_id(c.getInt(0));
            obj.setItem_name(c.getString(1));
            obj.setHsn_code(c.getString(2));
            obj.setPrice(c.getDouble(3));
            obj.setPrice_inclusive_tax(c.getInt(4));
            obj.setGst_id(c.getInt(5));
            // The LEFT JOIN leaves g.igst null for items without a matching GST row, and getDouble
            // then returns 0.0, so such items read as 0% tax.
            obj.setGst_per(c.getDouble(6));

            items.add(obj);

            c.moveToNext();
        }

        c.close();
        db.close();

        return items;
    }

    /*
     * Reports, paging lists and the purchase-return save are scoped to the company marked is_default =
     * 1, and most also to the financial year marked is_current = 1.
     */

    public static final String DELIVERY_CHALLAN_DETAILS_TABLE = "delivery_challan_details_tbl";
    public static final String TRANSACTION_MOVEMENT_TABLE = "transaction_movement";

    /**
     * Used by savePurchaseReturn to show the duplicate-invoice Toast, so it must be a context that
     * can show one.
     */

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
        Cursor cursor = db.rawQuery(query, new String[]{FormatUtils.toIsoDate(startDate), FormatUtils.toIsoDate(endDate)});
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
            if (checkPurchaseReturnExists(db, bill.getInvoice_no(), company.getCompany_id(), fyId)) {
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

        Cursor cursor = db.rawQuery(query, new String[]{FormatUtils.toIsoDate(startDate), FormatUtils.toIsoDate(endDate)});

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
            sql = "select sm.sale_id, sm.invoice_no, sm.invoice_date, sm.total_amount, sm.paid_amount, pt.party_name, pt.party_id " +
                    " from sales_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id " +
                    " WHERE sm.sale_id < " + sales_id + " " +
                    " AND sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.sale_id DESC " +
                    " LIMIT 20";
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
            if (checkSalesInvoiceExists(sqLiteDatabase, saleBill.getInvoice_no(), company.getCompany_id(), financialYearId)) {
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
    public List<HSN> getHsnList(String from, String to) {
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
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{FormatUtils.toIsoDate(from), FormatUtils.toIsoDate(to)});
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

    /**
     * Used to show the duplicate-estimate Toast from saveSaleEstimate.
     */


    public static final String SALES_ESTIMATE_DETAILS_TABLE = "sales_estimate_details_tbl";

    /**
     * invoiceNo is matched against sale_order_id, the row key, not the order number.
     */
    public SaleBill loadSaleBill(int invoiceNo) {
        SaleBill saleBill = new SaleBill();
        List<SalesBillItem> salesBillItems = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select so.*,p.* from sales_order_master_tbl so LEFT JOIN party_tbl p ON so" +
                ".party_id = p.party_id WHERE so.sale_order_id = " + invoiceNo, null);
        if (cursor != null)
            cursor.moveToFirst();


        saleBill.setSale_id(cursor.getInt(0));
        saleBill.setInvoice_no(cursor.getInt(1));
        saleBill.setCompany_id(cursor.getInt(2));
        saleBill.setParty_id(cursor.getInt(3));
        // Dates are stored in ISO form and converted for display here. The save path converts them
        // back with toIsoDate.
        saleBill.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(4)));
        saleBill.setDue_date(FormatUtils.toDisplayDate(cursor.getString(5)));
        saleBill.setInvoice_notes(cursor.getString(6));
        saleBill.setState(cursor.getString(7));
        saleBill.setTaxable_amount(cursor.getDouble(8));
        saleBill.setSgst_tax_amount(cursor.getDouble(9));
        saleBill.setCgst_tax_amount(cursor.getDouble(10));
        saleBill.setIgst_tax_amount(cursor.getDouble(11));
        saleBill.setDiscount_amount(cursor.getDouble(12));
        saleBill.setRound_off(cursor.getDouble(13));
        saleBill.setTotal_amount(cursor.getDouble(14));
        saleBill.setPaid_amount(cursor.getDouble(15));
        saleBill.setPayment_mode(cursor.getInt(16));
        saleBill.setPayment_ref_no(cursor.getString(17));
        saleBill.setSaleOrderId(cursor.getInt(18));

        Party party = new Party();
        // Party fields are read by absolute index after so.*. Adding a column to
        // sales_order_master_tbl shifts every one of these indexes.
        party.setParty_id(cursor.getInt(20));
        party.setParty_name(cursor.getString(23));
        party.setParty_phone(cursor.getString(24));
        party.setParty_gst_number(cursor.getString(26));
        party.setParty_address(cursor.getString(27));
        saleBill.setParty(party);
        cursor.close();


        // Item rows are matched by the same sale_order_id as the master row.
        cursor = db.rawQuery("SELECT sdm.*, p.product_name FROM sales_order_details_tbl sdm LEFT JOIN product_tbl " +
                "p ON sdm.product_id = p.product_id WHERE sdm.sale_order_id = " + invoiceNo, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SalesBillItem salesBillItem = new SalesBillItem();
            salesBillItem.setSale_detail_id(cursor.getInt(0));
            salesBillItem.setSale_id(cursor.getInt(1));
            salesBillItem.setProduct_id(cursor.getInt(3));

            // Index 29 is p.product_name, the column appended after sdm.*. It only lines up while
            // sales_order_details_tbl has exactly 29 columns. Adding or removing a column there
            // moves the name to another index.
            salesBillItem.setProduct_name(cursor.getString(29));
            salesBillItem.setQty(cursor.getDouble(11));
            salesBillItem.setMeasurement_id(cursor.getInt(7));
            salesBillItem.setMeasurement(cursor.getString(8));
            salesBillItem.setSale_rate(cursor.getDouble(9));
            // When column 10 is 1 the stored rate already includes GST, so the base price is rate
            // / (1 + gst_per / 100). For example, a rate of 118 at 18% gives 118 / 1.18 = 100. At
            // 0% GST, or when the rate excludes tax, the rate itself is the base price.
            if (cursor.getInt(10) == 1 && cursor.getDouble(13) > 0) {
                //calculate base price
                salesBillItem.setBase_price(cursor.getDouble(9) / ((cursor.getDouble(13) / 100) + 1));
            } else {
                salesBillItem.setBase_price(cursor.getDouble(9));
            }
            salesBillItem.setIncluding_gst(cursor.getInt(10) == 1);


            salesBillItem.setGst_id(cursor.getInt(12));
            salesBillItem.setTaxable_amount(cursor.getDouble(25));
            salesBillItem.setDiscount_per(cursor.getDouble(20));
            salesBillItem.setDiscount_per_unit(cursor.getDouble(21));
            salesBillItem.setDiscount_amount(cursor.getDouble(22));
            salesBillItem.setItem_serial_no(cursor.getString(5));
            salesBillItem.setItem_description(cursor.getString(4));
            salesBillItem.setHsn(cursor.getString(6));
            salesBillItem.setCess(cursor.getDouble(23));
            salesBillItem.setCess_amount(cursor.getDouble(24));
            salesBillItem.setTotal_amount(cursor.getDouble(27));

            salesBillItem.setGst_per(cursor.getDouble(13));
            salesBillItem.setGst_amount(cursor.getDouble(26));

            salesBillItems.add(salesBillItem);
            cursor.moveToNext();
        }
        saleBill.setSalesBillItems(salesBillItems);

        cursor.close();
        db.close();
        return saleBill;
    }


    public boolean saveSaleEstimate(SaleBill saleBill, List<SaleProductDetails> saleProductDetailsList) {

        // The company from getCompany(0) supplies both the id stored on every row and the state
        // used for the inter-state test.
        Company company = getCompany(0);
        boolean isExportBill = false;
        // The bill counts as inter-state only when both the company state and the bill state are
        // set and differ. A state that is null, empty or still "Select State" keeps it
        // intra-state, so CGST and SGST are used.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State") && saleBill.getState() != null && !saleBill.getState().equals("") && !saleBill.getState().equals("Select State")) {
            isExportBill = !company.getCompany_state().equals(saleBill.getState());
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The master row, its item rows and the ledger entry commit together. Any return
            // before setTransactionSuccessful leaves endTransaction in the finally block to roll
            // all of them back.
            db.beginTransaction();
            // If several years are flagged current, the row with the highest year_id is used.
            int financialYearId = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
            // This runs on the same db inside the open transaction, so a party row written here is
            // rolled back with the rest.
            int party_id = getOrCreateParty(db, saleBill.getParty_name(), company.getCompany_id());
            saleBill.setParty_id(party_id);

            //check duplicate estimate number exists or not
            if (checkSalesEstimateExists(db, saleBill.getInvoice_no(), company.getCompany_id(), financialYearId)) {
                // Returning here ends the transaction without marking it successful, so nothing
                // written so far is kept.
                Toast.makeText(context, "Estimate Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("estimate_no", saleBill.getInvoice_no());
            values.put("company_id", company.getCompany_id());
            values.put("party_id", saleBill.getParty_id());
            values.put("estimate_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            values.put("estimate_notes", saleBill.getInvoice_notes());
            values.put("states", saleBill.getState());
            values.put("taxable_amount", saleBill.getTaxable_amount());
            // An inter-state bill stores only IGST, with CGST and SGST as 0. An intra-state bill
            // stores the reverse.
            values.put("sgst_tax_amount", isExportBill ? 0 : saleBill.getSgst_tax_amount());
            values.put("cgst_tax_amount", isExportBill ? 0 : saleBill.getCgst_tax_amount());
            values.put("igst_tax_amount", isExportBill ? saleBill.getIgst_tax_amount() : 0);
            values.put("discount_amount", saleBill.getDiscount_amount());
            values.put("round_off", saleBill.getRound_off());
            values.put("total_amount", saleBill.getTotal_amount());
            values.put("financial_year_id", financialYearId);
            long sales_id = db.insert("sales_estimate_master_tbl", null, values);
            if (sales_id != -1) {

                for (SaleProductDetails saleProductDetails : saleProductDetailsList) {
                    ContentValues detailvalues = new ContentValues();
                    // Each item row carries both the new master row id and the estimate number.
                    detailvalues.put("sale_estimate_id", sales_id);
                    detailvalues.put("sale_estimate_no", saleBill.getInvoice_no());
                    detailvalues.put("product_id", saleProductDetails.getProduct_id());
                    detailvalues.put("product_description", saleProductDetails.getProduct_description());
                    detailvalues.put("product_serial_no", saleProductDetails.getProduct_serial_no());
                    detailvalues.put("hsn_code", saleProductDetails.getHsn_code());

                    detailvalues.put("measurement_id", saleProductDetails.getMeasurement_id());
                    detailvalues.put("measurement", saleProductDetails.getMeasurement());

                    detailvalues.put("rate", saleProductDetails.getSale_rate());
                    detailvalues.put("price_inclusive_tax", saleProductDetails.getPrice_inclusive_tax());
                    detailvalues.put("qty", saleProductDetails.getQty());

                    detailvalues.put("gst_id", saleProductDetails.getGst_id());
                    // On item rows, the tax kind that does not apply is stored as NULL, not 0.
                    detailvalues.put("igst_per", isExportBill ? saleProductDetails.getIgst_per() : null);
                    detailvalues.put("igst", isExportBill ? saleProductDetails.getIgst() : null);
                    detailvalues.put("cgst_per", isExportBill ? null : saleProductDetails.getCgst_per());
                    detailvalues.put("cgst", isExportBill ? null : saleProductDetails.getCgst());
                    detailvalues.put("sgst_per", isExportBill ? null : saleProductDetails.getSgst_per());
                    detailvalues.put("sgst", isExportBill ? null : saleProductDetails.getSgst());

                    detailvalues.put("discount_per", saleProductDetails.getDiscount_per());
                    detailvalues.put("discount_per_unit", saleProductDetails.getDiscount_per_unit());
                    detailvalues.put("discount_amount", saleProductDetails.getDiscount_amount());
                    detailvalues.put("cess_per", saleProductDetails.getCess_per());
                    detailvalues.put("cess_amount", saleProductDetails.getCess_amount());

                    detailvalues.put("total_amount", saleProductDetails.getTotal_amount());
                    detailvalues.put("taxable_amount", saleProductDetails.getTaxable_amount());

                    detailvalues.put("gst_per", saleProductDetails.getGst_per());
                    detailvalues.put("gst_amount", saleProductDetails.getGst_amount());

                    detailvalues.put("financial_year_id", financialYearId);
                    long detail_id = db.insert(SALES_ESTIMATE_DETAILS_TABLE, null, detailvalues);
                    if (detail_id == -1) {
                        return false;
                    }
                }

                ContentValues partyLedgerValues = new ContentValues();
                partyLedgerValues.put("company_id", company.getCompany_id());
                partyLedgerValues.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                partyLedgerValues.put("transaction_desc", "Sale Estimate");
                partyLedgerValues.put("ledger_for", "PARTY");
                partyLedgerValues.put("reference_object", "SALEESTIMATE");
                partyLedgerValues.put("reference_id", sales_id);
                partyLedgerValues.put("reference_number", saleBill.getInvoice_no());
                partyLedgerValues.put("party_id", saleBill.getParty_id());
                // The estimate is posted to the party ledger as a credit for the full total, with
                // paid and balance both 0.
                partyLedgerValues.put("amount_type", "CR");
                partyLedgerValues.put("total_amount", saleBill.getTotal_amount());
                partyLedgerValues.put("paid_amount", 0);
                partyLedgerValues.put("balance", 0);
                partyLedgerValues.put("financial_year_id", financialYearId);

                long partyLedgerId = db.insert("ledger_tbl", null, partyLedgerValues);
                if (partyLedgerId == -1) {
                    return false;
                }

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


    public boolean saveInvoiceTheme(int theme_number, String theme_color, String text_color) {
        Company company = getCompany(0);
        ContentValues contentValues = new ContentValues();
        contentValues.put("theme_number", theme_number);
        contentValues.put("theme_color", theme_color);
        contentValues.put("text_color", text_color);
        contentValues.put("company_id", company.getCompany_id());
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Each company keeps one theme row. If a row exists it is updated by its id; otherwise
            // a new row is inserted.
            Cursor cursor = db.rawQuery("SELECT * FROM invoice_theme_tbl WHERE company_id = " + company.getCompany_id(), null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        db.update("invoice_theme_tbl", contentValues, "id=?", new String[]{cursor.getString(0)});
                    } else {
                        db.insert("invoice_theme_tbl", null, contentValues);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    cursor.close();
                }
            } else {
                db.insert("invoice_theme_tbl", null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return true;
    }


    /**
     * Returns 404 when at least one cheque linked to this purchase has status DEPOSITED. Any other
     * outcome, including an exception, returns 100.
     */
    public int getChequeDepositStatus(Integer purchase_id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT IFNULL(COUNT(*),0) as records FROM cheque_tbl WHERE reference_id = " + purchase_id + "  AND reference_object = 'PURCHASE' AND status = 'DEPOSITED'", null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    cursor.close();
                    db.close();
                    return 404;
                }
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 100;

    }


    /**
     * Sales rows are summed per HSN and unit, and return rows are summed the same way with every
     * amount negated. UNION ALL keeps both sets, and the outer GROUP BY adds them, so each HSN and
     * unit pair nets sales minus returns. For example, 10 sold and 3 returned gives a qty of 7.
     */
    public List<com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN> getHsnSummaryList(String fromDate, String toDate) {
        SQLiteDatabase db = getReadableDatabase();
        List<com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN> hsnList = new ArrayList<>();

        Cursor cursor = db.rawQuery(
                "SELECT hsn_code, unit_id, unit_short, unit_name, SUM(qty) as qty, "
                        + " SUM(total_amount) as total_amount, SUM(taxable_amount) as taxable_amount, "
                        + " SUM(igst) as igst, SUM(cgst) as cgst, SUM(sgst) as sgst, SUM(cess_amount) as cess_amount "
                        + " FROM ("
                        + "SELECT p.hsn_code, "
                        + " m.unit_id, m.unit_short, m.unit_name, SUM(sd.qty) as qty, "
                        + " SUM(sd.total_amount) as total_amount, SUM(sd.taxable_amount) as taxable_amount, "
                        + " SUM(sd.igst) as igst, SUM(sd.cgst) as cgst, SUM(sd.sgst) as sgst, SUM(sd.cess_amount) as cess_amount"
                        + " FROM sales_details_tbl sd "
                        + " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id "
                        + " LEFT JOIN product_tbl p ON sd.product_id = p.product_id "
                        + " LEFT JOIN measurements_tbl m ON sd.measurement_id = m.unit_id "
                        + " WHERE s.invoice_date >= date(?) "
                        + " AND s.invoice_date <= date(?) "
                        + " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                        + " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "
                        + " GROUP BY p.hsn_code, m.unit_id "
                        + " UNION ALL "
                        + " SELECT p.hsn_code, m.unit_id, m.unit_short, m.unit_name, (SUM(sd.qty) * -1) as qty, "
                        + " (SUM(sd.total_amount) * -1) as total_amount, (SUM(sd.taxable_amount) * -1) as taxable_amount,  "
                        + " (SUM(sd.igst) *- 1) as igst, (SUM(sd.cgst) * -1)  as cgst, (SUM(sd.sgst) * -1) as sgst, (SUM(sd.cess_amount) *-1) as cess_amount "
                        + " FROM sales_return_details_tbl sd "
                        + " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id "
                        + " LEFT JOIN product_tbl p ON sd.product_id = p.product_id "
                        + " LEFT JOIN measurements_tbl m ON sd.measurement_id = m.unit_id "
                        + " WHERE s.invoice_date >= date(?) "
                        + " AND s.invoice_date <= date(?) "
                        + " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                        + " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "
                        + " GROUP BY p.hsn_code, m.unit_id) "
                        + " GROUP BY hsn_code, unit_id",
                new String[]{FormatUtils.toIsoDate(fromDate), FormatUtils.toIsoDate(toDate), FormatUtils.toIsoDate(fromDate), FormatUtils.toIsoDate(toDate)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN hsn = new com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN();
            hsn.setHsn_code(cursor.getString(0));
            // Rows are grouped across products, so no single product name applies and the
            // description stays empty.
            hsn.setDescription("");
            hsn.setUqc(cursor.getString(2) + "-" + cursor.getString(3));
            hsn.setTotal_qty(cursor.getDouble(4));
            hsn.setTotal_value(cursor.getDouble(5));
            hsn.setTaxable_amount(cursor.getDouble(6));
            hsn.setIgst_amount(cursor.getDouble(7));
            hsn.setCgst_amount(cursor.getDouble(8));
            hsn.setSgst_amount(cursor.getDouble(9));
            hsn.setCess_amount(cursor.getDouble(10));
            hsnList.add(hsn);
            cursor.moveToNext();
        }
        cursor.close();

        db.close();
        return hsnList;
    }

    /**
     * Return rows are grouped per product as well as per HSN and unit, so the product name can
     * serve as the description. Amounts here stay positive.
     */
    public List<com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN> getHsnReturnList(String fromDate, String toDate) {
        SQLiteDatabase db = getReadableDatabase();
        List<com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN> hsnList = new ArrayList<>();

        Cursor cursor = db.rawQuery(
                "SELECT p.hsn_code, p.product_name, "
                        + " m.unit_id, m.unit_short, m.unit_name, "
                        + " SUM(sd.qty) as qty, SUM(sd.total_amount) as total_amount, SUM(sd.taxable_amount) as taxable_amount, "
                        + " SUM(sd.igst) as igst, SUM(sd.cgst) as cgst, SUM(sd.sgst) as sgst, SUM(sd.cess_amount) as cess_amount, "
                        + " sd.gst_per "
                        + " FROM sales_return_details_tbl sd "
                        + " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id "
                        + " LEFT JOIN product_tbl p ON sd.product_id = p.product_id "
                        + " LEFT JOIN measurements_tbl m ON sd.measurement_id = m.unit_id "
                        + " WHERE s.invoice_date >= date(?) "
                        + " AND s.invoice_date <= date(?) "
                        + " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                        + " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "
                        + " GROUP BY p.hsn_code, p.product_id, m.unit_id",
                new String[]{FormatUtils.toIsoDate(fromDate), FormatUtils.toIsoDate(toDate)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN hsn = new com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN();
            hsn.setHsn_code(cursor.getString(0));
            hsn.setDescription(cursor.getString(1));
            hsn.setUqc(cursor.getString(3) + "-" + cursor.getString(4));
            hsn.setTotal_qty(cursor.getDouble(5));
            hsn.setTotal_value(cursor.getDouble(6));
            hsn.setTaxable_amount(cursor.getDouble(7));
            hsn.setIgst_amount(cursor.getDouble(8));
            hsn.setCgst_amount(cursor.getDouble(9));
            hsn.setSgst_amount(cursor.getDouble(10));
            hsn.setCess_amount(cursor.getDouble(11));
            hsnList.add(hsn);
            cursor.moveToNext();
        }
        cursor.close();

        db.close();
        return hsnList;
    }


    /**
     * Pages by key, 20 rows at a time, newest first. Pass 0 for the first page, then the smallest
     * sale_order_id already shown to get the next 20 below it. Both branches restrict rows to the
     * default company and the current financial year.
     */
    public List<SalesItem> getRecentSalesOrders(int lastInvoiceNo) {
        List<SalesItem> salesItemList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String query = "select sm.sale_order_id, sm.order_no, sm.order_date, sm.total_amount, sm.paid_amount, pt.party_name, sm.sale_id " +
                " from sales_order_master_tbl sm " +
                " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id ";
        if (lastInvoiceNo != 0) {
            query = query +
                    " WHERE sm.sale_order_id < " + lastInvoiceNo +
                    "  AND sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.sale_order_id DESC " +
                    " LIMIT 20 ";
        } else {
            query = query +
                    "  WHERE sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.sale_order_id DESC LIMIT 20 ";
        }
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SalesItem salesItem = new SalesItem();
            // The SalesItem sale id holds sale_order_id. The linked sm.sale_id goes into
            // sale_invoice_id.
            salesItem.setSale_id(cursor.getInt(0));
            salesItem.setSale_invoiceno(cursor.getInt(1));
            salesItem.setSale_date(FormatUtils.toDisplayDate(cursor.getString(2)));
            salesItem.setCustomer_name(cursor.getString(5));
            salesItem.setSale_amount(cursor.getDouble(3));
            // Due amount is total minus paid. For example, 500 total and 200 paid leaves 300 due.
            salesItem.setDue_amount(cursor.getDouble(3) - cursor.getDouble(4));
            salesItem.setSale_invoice_id(cursor.getInt(6));
            salesItemList.add(salesItem);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return salesItemList;
    }

    /*
     * SQLite access for billing data. Each method here opens the database itself and closes it before
     * returning.
     */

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
            if (checkSalesOrderExists(db, saleOrder.getInvoice_no(), company.getCompany_id(), financialYearId)) {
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
     * details and, negated, purchase-return details separately per eligibility, and the outer query merges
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
                "JOIN purchase_master_tbl p ON pd.purchase_id = p.purchase_id  " +
                "AND p.invoice_date >= date(?)  " +
                "AND p.invoice_date <= date(?)  " +
                "AND p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  " +
                "AND p.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )  " +
                "GROUP BY pd.gst_eligibility  UNION ALL  SELECT (SUM(pd.igst) * -1) as igst, (IFNULL(SUM(pd.cgst),0) * -1) as cgst,  " +
                " (IFNULL(SUM(pd.sgst),0) * -1) as sgst, (IFNULL(SUM(pd.cess_amount),0) * -1) as cess_amount, " +
                " pd.gst_eligibility  " +
                "FROM purchase_return_details_tbl pd  " +
                "JOIN purchase_return_master_tbl p ON pd.purchase_return_id = p.purchase_return_id  " +
                "AND p.invoice_date >= date(?)  " +
                "AND p.invoice_date <= date(?)  " +
                "AND p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  " +
                "AND p.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )  " +
                "GROUP BY pd.gst_eligibility)  GROUP BY gst_eligibility ",
                new String[]{FormatUtils.toIsoDate(start_date), FormatUtils.toIsoDate(end_date), FormatUtils.toIsoDate(start_date), FormatUtils.toIsoDate(end_date)});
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

    /**
     * Everything below runs in one transaction, so any early return before
     * setTransactionSuccessful() makes endTransaction() roll back every row written through
     * database in this call, including the party created or looked up below.
     */
    public boolean insertSaleReturn(SaleBill saleBill, List<SaleProductDetails> saleProductDetails) {
        Company company = getCompany(0);
        boolean isInterState = false;

        // A return counts as inter-state only when both the company state and the bill state are
        // set, are not the "Select State" placeholder, and differ; a missing state on either side
        // falls back to CGST/SGST.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")) {
            if(saleBill.getState() != null && !saleBill.getState().equals("") && !saleBill.getState().equals("Select State")) {
                if(!company.getCompany_state().equals(saleBill.getState())) {
                    isInterState = true;
                }
            }
        }

        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.beginTransaction();
            // Uses the current financial year with the highest year_id, and every row written
            // below is tagged with it.
            int financialYearID = queryInt(database, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            /**
             * Save party
             */
            int partyID = getOrCreateParty(database, saleBill.getParty_name(), company.getCompany_id());
            saleBill.setParty_id(partyID);

            // This check runs after the party is saved but inside the same transaction, so
            // returning false here also undoes that party write.
            if(checkSalesReturnExists(database, saleBill.getInvoice_no(), company.getCompany_id(), financialYearID)) {
                // Toast.makeText needs a thread with a Looper, so this path expects to be called
                // from the UI thread.
                Toast.makeText(context, "Return Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("return_invoice_no", saleBill.getInvoice_no());
            contentValues.put("invoice_no", saleBill.getReturn_invoice_no());
            contentValues.put("company_id", company.getCompany_id());
            contentValues.put("party_id", saleBill.getParty_id());
            contentValues.put("invoice_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            contentValues.put("return_date", FormatUtils.toIsoDate(saleBill.getDue_date()));
            contentValues.put("invoice_notes", saleBill.getInvoice_notes());
            contentValues.put("taxable_amount", saleBill.getTaxable_amount());
            // Inter-state returns keep only IGST and zero CGST/SGST; intra-state returns do the
            // reverse, whatever amounts the bill carries.
            contentValues.put("sgst_tax_amount", isInterState ? 0 : saleBill.getSgst_tax_amount());
            contentValues.put("cgst_tax_amount", isInterState ? 0 : saleBill.getCgst_tax_amount());
            contentValues.put("igst_tax_amount", isInterState ? saleBill.getIgst_tax_amount() : 0);
            contentValues.put("discount_amount", saleBill.getDiscount_amount());
            contentValues.put("round_off", saleBill.getRound_off());
            contentValues.put("total_amount", saleBill.getTotal_amount());
            contentValues.put("paid_amount", saleBill.getPaid_amount());
            contentValues.put("states", saleBill.getState());
            contentValues.put("payment_mode", saleBill.getPayment_mode());
            contentValues.put("payment_ref_no", saleBill.getPayment_ref_no());
            contentValues.put("financial_year_id", financialYearID);
            /**
             * Save sale bill
             */
            long sale_return_id = database.insert("sales_return_master_tbl", null, contentValues);

            if (sale_return_id != -1) {

                for (SaleProductDetails saleProductDetail : saleProductDetails) {
                    ContentValues contentValuesDeatils = new ContentValues();
                    contentValuesDeatils.put("sale_return_id", sale_return_id);
                    contentValuesDeatils.put("return_invoice_no", saleBill.getInvoice_no());
                    contentValuesDeatils.put("product_id", saleProductDetail.getProduct_id());
                    contentValuesDeatils.put("product_description", saleProductDetail.getProduct_description());
                    contentValuesDeatils.put("product_serial_no", saleProductDetail.getProduct_serial_no());
                    contentValuesDeatils.put("hsn_code", saleProductDetail.getHsn_code());
                    contentValuesDeatils.put("measurement_id", saleProductDetail.getMeasurement_id());
                    contentValuesDeatils.put("measurement", saleProductDetail.getMeasurement());
                    contentValuesDeatils.put("rate", saleProductDetail.getSale_rate());
                    contentValuesDeatils.put("price_inclusive_tax", saleProductDetail.getPrice_inclusive_tax());
                    contentValuesDeatils.put("qty", saleProductDetail.getQty());
                    contentValuesDeatils.put("gst_id", saleProductDetail.getGst_id());
                    // Detail rows store null, not 0, in the tax columns that do not apply, while
                    // the master row above stores 0, so queries on details must treat null as "not
                    // this tax type".
                    contentValuesDeatils.put("igst_per", isInterState ? saleProductDetail.getIgst_per() : null);
                    contentValuesDeatils.put("igst", isInterState ? saleProductDetail.getIgst() : null);
                    contentValuesDeatils.put("cgst_per", isInterState ? null : saleProductDetail.getCgst_per());
                    contentValuesDeatils.put("cgst", isInterState ? null : saleProductDetail.getCgst());
                    contentValuesDeatils.put("sgst_per", isInterState ? null : saleProductDetail.getSgst_per());
                    contentValuesDeatils.put("sgst", isInterState ? null : saleProductDetail.getSgst());
                    contentValuesDeatils.put("discount_per", saleProductDetail.getDiscount_per());
                    contentValuesDeatils.put("discount_per_unit", saleProductDetail.getDiscount_per_unit());
                    contentValuesDeatils.put("discount_amount", saleProductDetail.getDiscount_amount());
                    contentValuesDeatils.put("cess_per", saleProductDetail.getCess_per());
                    contentValuesDeatils.put("cess_amount", saleProductDetail.getCess_amount());
                    contentValuesDeatils.put("total_amount", saleProductDetail.getTotal_amount());
                    contentValuesDeatils.put("taxable_amount", saleProductDetail.getTaxable_amount());
                    contentValuesDeatils.put("gst_per", saleProductDetail.getGst_per());
                    contentValuesDeatils.put("gst_amount", saleProductDetail.getGst_amount());
                    contentValuesDeatils.put("financial_year_id", financialYearID);

                    /**
                     * Save sale bill details
                     */
                    long sale_details_return_id = database.insert("sales_return_details_tbl", null, contentValuesDeatils);

                    if (sale_details_return_id != -1) {
                        /**
                         * Update stock for the returned product
                         * Create Stock Transaction
                         */
                        ContentValues contentValues3 = new ContentValues();
                        // The next id is read through the same open transaction, so it sees stock
                        // rows already inserted for earlier lines of this return.
                        contentValues3.put("stock_transaction_id", getNextStockTransactionId(database));
                        contentValues3.put("company_id", company.getCompany_id());
                        contentValues3.put("reference_object", "SALERETURN");
                        contentValues3.put("reference_id", sale_return_id);
                        contentValues3.put("product_id", saleProductDetail.getProduct_id());
                        contentValues3.put("transaction_desc", "Credit Note");
                        contentValues3.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                        contentValues3.put("display_qty", saleProductDetail.getQty());
                        contentValues3.put("actual_qty", saleProductDetail.getQty());
                        // A return puts goods back into stock, so the movement is CR and both
                        // display and actual quantity equal the returned qty.
                        contentValues3.put("amount_type", "CR");
                        contentValues3.put("price_unit", saleProductDetail.getSale_rate());
                        contentValues3.put("financial_year_id", financialYearID);

                        if(database.insert("stock_transaction", null, contentValues3) == -1) {
                            return false;
                        }

                    } else {
                        return false;
                    }

                }

                /**
                 * Update Party Credit Notes Balance
                 * Create Ledger entry
                 */
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("company_id", company.getCompany_id());
                contentValues2.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                contentValues2.put("transaction_desc", "Credit Note");
                contentValues2.put("ledger_for", "PARTY");
                contentValues2.put("reference_object", "SALERETURN");
                contentValues2.put("reference_id", sale_return_id);
                contentValues2.put("reference_number", saleBill.getInvoice_no());
                contentValues2.put("party_id", saleBill.getParty_id());
                // The party ledger entry is DR with balance = total - paid, e.g. total 1180 and
                // paid 500 give a balance of 680.
                contentValues2.put("amount_type", "DR");
                contentValues2.put("total_amount", saleBill.getTotal_amount());
                contentValues2.put("paid_amount", saleBill.getPaid_amount());
                contentValues2.put("balance", (saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                contentValues2.put("financial_year_id", financialYearID);

                if(database.insert("ledger_tbl", null, contentValues2) == -1) {
                    return false;
                }

                /**
                 * Create Payment record or
                 * Add to Cheque Transaction
                 */
                if (saleBill.getPayment_mode() == 2) {
                    /**
                     * Create Cheque transaction
                     */
                    ContentValues contentValues4 = new ContentValues();
                    contentValues4.put("company_id", company.getCompany_id());
                    contentValues4.put("reference_object", "SALERETURN");
                    contentValues4.put("reference_id", sale_return_id);
                    contentValues4.put("party_id", saleBill.getParty_id());
                    contentValues4.put("received_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                    contentValues4.put("status", "OPEN");
                    contentValues4.put("cheque_no", saleBill.getPayment_ref_no());
                    contentValues4.put("amount", saleBill.getPaid_amount());
                    contentValues4.put("financial_year_id", financialYearID);
                    if(database.insert("cheque_tbl", null, contentValues4) == -1) {
                        return false;
                    }
                } else {
                    /**
                     * Create Transaction movement
                     */
                    ContentValues contentValues4 = new ContentValues();
                    contentValues4.put("company_id", company.getCompany_id());
                    contentValues4.put("reference_object", "SALERETURN");
                    contentValues4.put("reference_id", sale_return_id);
                    contentValues4.put("party_id", saleBill.getParty_id());
                    contentValues4.put("bank_cash_id", saleBill.getPayment_mode());
                    contentValues4.put("transaction_desc", "Credit Note");
                    contentValues4.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                    contentValues4.put("amount_type", "DR");
                    contentValues4.put("total_amount", saleBill.getTotal_amount());
                    contentValues4.put("paid_amount", saleBill.getPaid_amount());
                    contentValues4.put("balance", (saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                    contentValues4.put("financial_year_id", financialYearID);
                    if(database.insert("transaction_movement", null, contentValues4) == -1) {
                        return false;
                    }
                }

                // This is the only place the transaction is marked successful, so the return is
                // committed only when the master row, every detail and stock row, the ledger row
                // and the payment row were all inserted.
                database.setTransactionSuccessful();
                return true;
            } else {
                return false;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            return true;
        } finally {
            // Runs on every path, including the early returns, so the transaction is always ended
            // and the database closed.
            database.endTransaction();
            database.close();
        }

    }

    /**
     * Units Helpers
     */
    public boolean updateUnit(Units units) {
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("unit_name", units.getUnit_name());
            contentValues.put("unit_short", units.getUnit_short_name());

            if (database.update("measurements_tbl", contentValues, "unit_id=?", new String[]{String.valueOf(units.getUnit_id())}) != -1) {
                database.setTransactionSuccessful();
                return true;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            return true;
        } finally {
            database.endTransaction();
            database.close();
        }

        return false;
    }

    /**
     * Returns 404 when a cheque of the sale is already deposited to the bank, else 100
     */
    public int getSaleEditStatus(Integer sale_id) {
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            Cursor cursor = database.rawQuery("SELECT IFNULL(COUNT(*),0) as records " +
                    "FROM cheque_tbl " +
                    "WHERE reference_id = " + sale_id + " " +
                    " AND reference_object = 'SALE' AND status = 'DEPOSITED'", null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        /**
                         * User cannot update
                         * Some cheque items are deposited to bank
                         **/
                        cursor.close();
                        database.close();
                        return 404;
                    }
                }
            }
            database.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return 100;
    }

    /**
     * Returns 404 when a cheque this expense wrote has been deposited, so the expense can no
     * longer be edited or deleted; otherwise 100.
     */
    public int getExpenseLockStatus(int expense_id) {
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("SELECT IFNULL(COUNT(*),0) as records " +
                    "FROM cheque_tbl " +
                    "WHERE reference_id = ? " +
                    " AND reference_object = 'EXPENSE' AND status = 'DEPOSITED'", new String[]{String.valueOf(expense_id)});

            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    cursor.close();
                    database.close();
                    return 404;
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return 100;
    }

    /**
     * Returns List of Inter States
     */
    public List<InterStateSupply> getInterStateSupply(String sDate, String eDate) {
        SQLiteDatabase database = this.getReadableDatabase();
        List<InterStateSupply> list = new ArrayList<>();
        // Dates are compared in ISO form through date(?), so both ends of the range are inclusive.
        String startDate = FormatUtils.toIsoDate(sDate);
        String endDate = FormatUtils.toIsoDate(eDate);
        // UNION ALL then GROUP BY collapses repeated states from sales and returns into one row
        // per state.
        Cursor cursor = database.rawQuery(" SELECT s.states, a.taxable_amount, a.igst, b.taxable_amount, b.igst " +
                " FROM (SELECT * FROM (SELECT states FROM sales_master_tbl s   UNION ALL  SELECT states FROM sales_return_master_tbl sr) " +
                " WHERE states not null AND states <> 'Select State' AND states <> (select company_state FROM company_tbl WHERE is_default = 1) " +
                " GROUP BY states) AS s  " +
                "LEFT JOIN ( " +
                " SELECT states, SUM(taxable_amount) as taxable_amount, SUM(igst) as igst " +
                "FROM( " +
                " SELECT s.states, SUM(sd.taxable_amount) as taxable_amount, SUM(sd.igst) as igst " +
                " FROM sales_details_tbl sd " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id " +
                " WHERE g.gst_name <> 'None' AND s.states not null AND s.states <> 'Select State' AND c.company_state not null AND c.company_state <> 'Select State' AND s.states <> c.company_state " +
                " AND p.party_gst_type == 'Unregistered/Consumer' " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.states " +
                " UNION ALL " +
                " SELECT s.states, (SUM(sd.taxable_amount) * -1 ) as taxable_amount, (SUM(sd.igst) * -1) as igst " +
                " FROM sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id " +
                " WHERE g.gst_name <> 'None' AND  s.states not null AND s.states <> 'Select State' AND c.company_state not null AND c.company_state <> 'Select State' AND s.states <> c.company_state " +
                " AND p.party_gst_type == 'Unregistered/Consumer' " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.states " +
                " )  as demo " +
                " ) as a ON s.states = a.states " +

                " LEFT JOIN ( " +
                " SELECT states, SUM(taxable_amount) as taxable_amount, SUM(igst) as igst " +
                " FROM ( " +
                " SELECT s.states, SUM(sd.taxable_amount) as taxable_amount, SUM(sd.igst) as igst " +
                " FROM sales_details_tbl sd " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id " +
                " WHERE g.gst_name <> 'None' AND   s.states not null AND s.states <> 'Select State' AND c.company_state not null AND c.company_state <> 'Select State' AND s.states <> c.company_state " +
                " AND p.party_gst_type == 'Registered - Composite' " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.states " +
                " UNION ALL " +
                " SELECT s.states, (SUM(sd.taxable_amount) * -1 ) as taxable_amount, (SUM(sd.igst) * -1) as igst " +
                " FROM sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id " +
                " WHERE g.gst_name <> 'None' AND   s.states not null AND s.states <> 'Select State' AND c.company_state not null AND c.company_state <> 'Select State' AND s.states <> c.company_state " +
                " AND p.party_gst_type == 'Registered - Composite' " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.states " +
                " )  as net " +
                " ) as b ON s.states = b.states ",
                new String[]{startDate, endDate, startDate, endDate, startDate, endDate, startDate, endDate});

        // On an empty result moveToFirst() leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            InterStateSupply interStateSupply = new InterStateSupply();

            interStateSupply.setSupply_state(cursor.getString(0));
            // Return totals are negated before summing, so each figure is net: sales taxable 1000
            // with returns 200 gives 800.
            interStateSupply.setuTaxableValue(cursor.getDouble(1));
            interStateSupply.setuIgst(cursor.getDouble(2));
            interStateSupply.setcTaxableValue(cursor.getDouble(3));
            interStateSupply.setcIgst(cursor.getDouble(4));
            // The UIN columns are always 0 because this query does not select them.
            interStateSupply.setUinTaxableValue(0.00);
            interStateSupply.setUinIgst(0.00);

            /** Add to List **/
            list.add(interStateSupply);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return list;
    }

    /*
     * This is the SQLite access layer. Each method opens its own database handle and closes it before
     * returning. Most queries scope rows to the company with is_default = 1 and the financial year
     * with is_current = 1, through inline subqueries.
     */

    public static final String PARTY_TABLE = "party_tbl";
    public static final String SALES_DETAILS_TABLE = "sales_details_tbl";

    // Net sales (sales minus sales returns) for taxed items, exempted items and all zero-rated items
    public List<OutSupply> getGstSummary(String fromDate, String toDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<OutSupply> outSupplyList = new ArrayList<>();

        String isoFrom = FormatUtils.toIsoDate(fromDate);
        String isoTo = FormatUtils.toIsoDate(toDate);
        // The twelve values bind in order to the twelve date(?) placeholders below, a from/to pair
        // per inner SELECT. Adding, removing or reordering a branch means rebuilding this array to
        // match.
        String[] selectionArgs = new String[]{
                isoFrom, isoTo, isoFrom, isoTo,
                isoFrom, isoTo, isoFrom, isoTo,
                isoFrom, isoTo, fromDate, toDate
        };

        // Three rows always come back, typed GST, EXEMPTED and MERGE, because each outer SELECT is
        // an aggregate without GROUP BY. Each inner pair adds sales rows and negated return rows,
        // so the outer SUM is net of returns. For example, taxable sales of 1000 and returns of
        // 200 give 800. With no matching rows in a block, its sums are NULL rather than absent.
        String selectQuery = "SELECT 'GST' as type, SUM(taxable_amount) as taxable_amount, " +
                " SUM(igst) as igst, SUM(cgst) as cgst, SUM(sgst) as sgst, SUM(cess_amount) as cess_amount " +
                "  FROM (" +
                "  SELECT SUM(sd.taxable_amount) as taxable_amount, SUM(sd.igst) as igst, SUM(sd.cgst) as cgst," +
                "  SUM(sd.sgst) as sgst, SUM(sd.cess_amount) as cess_amount" +
                "  FROM " + SALES_DETAILS_TABLE + " sd" +
                "  LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id" +
                "  WHERE sd.gst_per > 0" +
                "  AND s.invoice_date >= date(?)" +
                "  AND s.invoice_date <= date(?)" +
                "  AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )" +
                "  AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )" +
                "" +
                "  UNION ALL" +
                "" +
                "  SELECT (SUM(sd.taxable_amount) * -1) as taxable_amount, (SUM(sd.igst) * -1) as igst," +
                "  (SUM(sd.cgst) * -1) as cgst, (SUM(sd.sgst)* -1) as sgst, (SUM(sd.cess_amount) * -1) as cess_amount" +
                "  FROM sales_return_details_tbl sd" +
                "  LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id" +
                "  WHERE sd.gst_per > 0 AND s.invoice_date >= date(?)" +
                "  AND s.invoice_date <= date(?)" +
                "  AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )" +
                "  AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )" +
                "  )" +
                "" +
                "  UNION ALL" +
                "" +
                "  SELECT 'EXEMPTED' as type, SUM(taxable_amount) as taxable_amount, SUM(igst) as igst," +
                "  SUM(cgst) as cgst, SUM(sgst) as sgst, SUM(cess_amount) as cess_amount" +
                " FROM (" +
                "  SELECT SUM(sd.taxable_amount) as taxable_amount, SUM(sd.igst) as igst, SUM(sd.cgst) as cgst," +
                "  SUM(sd.sgst) as sgst, SUM(sd.cess_amount) as cess_amount" +
                "  FROM " + SALES_DETAILS_TABLE + " sd" +
                "  LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id" +
                "  LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id" +
                "  WHERE sd.gst_per == 0 AND g.gst_name <> 'None'" +
                "  AND s.invoice_date >= date(?)" +
                "  AND s.invoice_date <= date(?)" +
                "  AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )" +
                "  AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )" +
                "" +
                "  UNION ALL" +
                "" +
                "  SELECT (SUM(sd.taxable_amount) * -1) as taxable_amount, (SUM(sd.igst) * -1) as igst," +
                "  (SUM(sd.cgst) * -1) as cgst, (SUM(sd.sgst)* -1) as sgst, (SUM(sd.cess_amount) * -1) as cess_amount" +
                " FROM sales_return_details_tbl sd" +
                "  LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id" +
                "  LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id" +
                "  WHERE sd.gst_per == 0 AND g.gst_name <> 'None'" +
                "  AND s.invoice_date >= date(?)" +
                "  AND s.invoice_date <= date(?)" +
                "  AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )" +
                "  AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )" +
                "  )" +
                "" +
                "  UNION ALL" +
                "" +
                "  SELECT 'MERGE' as type, SUM(taxable_amount) as taxable_amount, SUM(igst) as igst, SUM(cgst) as cgst," +
                "  SUM(sgst) as sgst, SUM(cess_amount) as cess_amount" +
                "   FROM (" +
                "  SELECT SUM(sd.taxable_amount) as taxable_amount, SUM(sd.igst) as igst, SUM(sd.cgst) as cgst," +
                "  SUM(sd.sgst) as sgst, SUM(sd.cess_amount) as cess_amount" +
                "  FROM " + SALES_DETAILS_TABLE + " sd" +
                "  LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id" +
                "  LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id" +
                "  WHERE sd.gst_per == 0 " +
                "  AND s.invoice_date >= date(?)" +
                "  AND s.invoice_date <= date(?)" +
                "  AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )" +
                "  AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )" +
                "" +
                "  UNION ALL" +
                "" +
                "  SELECT (SUM(sd.taxable_amount) * -1) as taxable_amount, (SUM(sd.igst) * -1) as igst," +
                "  (SUM(sd.cgst) * -1) as cgst, (SUM(sd.sgst)* -1) as sgst, (SUM(sd.cess_amount) * -1) as cess_amount" +
                "  FROM sales_return_details_tbl sd" +
                "  LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id" +
                "  LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id" +
                "  WHERE sd.gst_per == 0" +
                "  AND s.invoice_date >= date(?)" +
                "  AND s.invoice_date <= date(?)" +
                "  AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )" +
                "  AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ) ";
        // Columns are read by position, in the order type, taxable, igst, cgst, sgst, cess, so the
        // SELECT lists above must keep that order.
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            OutSupply outSupply = new OutSupply();

            outSupply.setType(cursor.getString(0));
            outSupply.setTaxable(cursor.getDouble(1));
            outSupply.setIgst(cursor.getDouble(2));
            outSupply.setCgst(cursor.getDouble(3));
            outSupply.setSgst(cursor.getDouble(4));
            outSupply.setCess(cursor.getDouble(5));

            outSupplyList.add(outSupply);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return outSupplyList;
    }

    public MoneyInOut getMoneyInOut(int id, boolean isMoneyOut) {
        MoneyInOut moneyInOut = new MoneyInOut();

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "";

        if (isMoneyOut) {
            selectQuery = "select m.*, p.* from money_out_tbl m LEFT JOIN "+PARTY_TABLE+" p "
                    + " ON m.party_id = p.party_id WHERE m.moneyout_id = "+id;
        } else {
            selectQuery = "select m.*, p.* from money_in_tbl m LEFT JOIN "+PARTY_TABLE+" p "
                    + " ON m.party_id = p.party_id WHERE m.moneyin_id = "+id;
        }

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        // Exactly one row must exist for this id. If it doesn't, moveToFirst finds nothing and
        // these positional reads fail.
        moneyInOut.setId(cursor.getInt(0));
        // The number column is read as text for money out and as an integer for money in.
        if (isMoneyOut) {
            moneyInOut.setOutNumber(cursor.getString(1));
        } else {
            moneyInOut.setReceipt_number(cursor.getInt(1));
        }
        moneyInOut.setCompany_id(cursor.getInt(2));
        moneyInOut.setType((isMoneyOut) ? "OUT":"IN");
        String date = FormatUtils.toDisplayDate(cursor.getString(3));
        moneyInOut.setDate(date);
        moneyInOut.setParty_id(cursor.getInt(4));
        moneyInOut.setPayment_mode_id(cursor.getInt(5));
        moneyInOut.setRef_no(cursor.getString(6));
        moneyInOut.setAmount(cursor.getDouble(7));
        moneyInOut.setNotes(cursor.getString(8));

        // Indexes from 10 on are party columns from p.*, which follows the ten columns of m.* (0
        // to 9). Adding a column to either table shifts every index below. For a payment with no
        // matching party, the LEFT JOIN leaves these columns NULL.
        Party party = new Party();
        party.setParty_id(cursor.getInt(10));
        party.setParty_name(cursor.getString(13));
        party.setParty_phone(cursor.getString(14));
        party.setParty_gst_number(cursor.getString(16));
        party.setParty_address(cursor.getString(17));

        moneyInOut.setParty(party);
        cursor.close();
        db.close();

        return moneyInOut;
    }

    public List<PrinterModel> getPrinters(String printType) {
        List<PrinterModel> printerList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from printers_tbl WHERE 1=1 ";
        String[] selectionArgs = null;

        // A null or empty printType returns every printer. WHERE 1=1 lets the connection-type
        // filter be appended with AND.
        if(printType != null && printType.length() > 0){
            selectQuery = "select * from printers_tbl WHERE 1=1 "+
                    " AND printer_connection_type = ?";
            selectionArgs = new String[]{printType};
        }

        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            PrinterModel printer = new PrinterModel();

            // Columns are read by position in printers_tbl's layout, so a change to that table's
            // column order moves these values.
            printer.setPrinter_id(cursor.getInt(0));
            printer.setPrinter_name(cursor.getString(1));
            printer.setPrinter_address(cursor.getString(2));
            printer.setPrinter_port(cursor.getString(3));
            printer.setPrinter_for(cursor.getString(4));
            printer.setPrinter_connection_type(cursor.getString(5));
            printer.setIs_default(cursor.getInt(6));
            printerList.add(printer);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return printerList;
    }

    public boolean saveTermsCondition(String terms){

        // The company is fetched before the writable handle is opened, and its id is stored with
        // the terms.
        Company company = getCompany(0);

        SQLiteDatabase db = this.getWritableDatabase();
        long result = 0;
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("terms", terms);
            cv.put("company_id", company.getCompany_id());


            // Returning from inside the try still runs finally. endTransaction without
            // setTransactionSuccessful rolls the transaction back.
            result = db.insert("invoice_terms_condition_tbl", null, cv);
            if (result == -1) {
                return false;
            } else {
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
    }

    public List<Party> getDefaultCompanyParties() {
        List<Party> partyList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // Cash Sale is left out here, and only the default company's parties are returned, sorted
        // by name.
        String selectQuery = "select * from "+PARTY_TABLE+" WHERE party_name != 'Cash Sale' "+
                " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                " ORDER BY party_name";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Party party = new Party();

            // Column positions follow party_tbl's layout, so phone (4) is read after state (8)
            // only by statement order.
            party.setParty_id(cursor.getInt(0));
            party.setParty_type(cursor.getString(2));
            party.setParty_name(cursor.getString(3));
            party.setParty_state(cursor.getString(8));
            party.setParty_phone(cursor.getString(4));

            partyList.add(party);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return partyList;
    }

    public List<MoneyInOut> listMoneyInOut(int id, boolean isMoneyOut) {
        List<MoneyInOut> list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "";

        // A non-zero id pages backwards: it fetches the 20 entries just older than that id. An id
        // of 0 fetches the newest 20. Both paths keep only the default company and the current
        // financial year.
        if (id != 0) {
            if (isMoneyOut) {
                selectQuery = "select m.*, pt.party_name from money_out_tbl m "
                        + " LEFT JOIN "+PARTY_TABLE+" pt ON m.party_id = pt.party_id "
                        + " WHERE m.moneyout_id < "+id
                        + "  AND m.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                        + " AND m.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "
                        + " ORDER BY m.moneyout_id DESC "
                        + " LIMIT 20";
            } else {
                selectQuery = "select m.*, pt.party_name from money_in_tbl m "
                        + " LEFT JOIN "+PARTY_TABLE+" pt ON m.party_id = pt.party_id "
                        + " WHERE m.moneyin_id < "+id
                        + "  AND m.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                        + " AND m.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "
                        + " ORDER BY m.moneyin_id DESC "
                        + " LIMIT 20";
            }
        } else {
            if (isMoneyOut) {
                selectQuery = "select m.*, pt.party_name from money_out_tbl m "
                        + " LEFT JOIN "+PARTY_TABLE+" pt ON m.party_id = pt.party_id "
                        + "  WHERE m.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                        + " AND m.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "
                        + " ORDER BY m.moneyout_id DESC LIMIT 20 ";
            } else {
                selectQuery = "select m.*, pt.party_name from money_in_tbl m "
                        + " LEFT JOIN "+PARTY_TABLE+" pt ON m.party_id = pt.party_id "
                        + " WHERE m.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                        + " AND m.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "
                        + " ORDER BY m.moneyin_id DESC LIMIT 20 ";
            }
        }

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MoneyInOut moneyInOut = new MoneyInOut();
            moneyInOut.setId(cursor.getInt(0));
            if (isMoneyOut) {
                moneyInOut.setOutNumber(cursor.getString(1));
            } else {
                moneyInOut.setReceipt_number(cursor.getInt(1));
            }
            moneyInOut.setCompany_id(cursor.getInt(2));
            moneyInOut.setType((isMoneyOut) ? "OUT":"IN");
            String date = FormatUtils.toDisplayDate(cursor.getString(3));
            moneyInOut.setDate(date);
            moneyInOut.setParty_id(cursor.getInt(4));
            // Column 5 is read here as a payment mode string, while getMoneyInOut reads the same
            // position as payment_mode_id.
            moneyInOut.setPayment_mode(cursor.getString(5));
            moneyInOut.setRef_no(cursor.getString(6));
            moneyInOut.setAmount(cursor.getDouble(7));
            // The balance is initialised from the amount column.
            moneyInOut.setBalance(cursor.getDouble(7));
            moneyInOut.setNotes(cursor.getString(8));
            // Column 10 is pt.party_name, appended after the ten money table columns.
            moneyInOut.setParty_name(cursor.getString(10));

            list.add(moneyInOut);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * This returns an empty string when the key is missing or the query throws. The value is
     * column 2 of setting_tbl.
     */
    public String getSetting(String key){
        String value = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM setting_tbl WHERE setting_name = ? ";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key)});
            if (cursor != null) {
                if(cursor.moveToFirst()) {
                    value = cursor.getString(2);
                }
                cursor.close();
            }

            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return value;
    }

    public long saveTransport(TransportModel transport){

        SQLiteDatabase db = this.getWritableDatabase();
        long result = -1;
        try{
            // The id is computed from the table before the transaction begins and is written
            // explicitly, not left to SQLite.
            int transport_id = getNextId(db, "transport_tbl", "transport_id");
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("transport_id", transport_id);
            cv.put("transport_name", transport.getTransport_name());
            cv.put("transport_address", transport.getTransport_address());
            cv.put("transport_gst", transport.getTransport_gst());
            cv.put("transport_number", transport.getTransport_mobile());

            // This returns the new row id, or -1 if the insert fails or throws before result is
            // assigned.
            result = db.insert("transport_tbl", null, cv);
            if (result == -1) {
                return -1;
            } else {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    public List<Party> getOtherCompanyParties() {
        List<Party> partyList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // This selects parties of every company except the default one. Rows whose company_id is
        // NULL are also left out, since <> against NULL is never true.
        String selectQuery = "SELECT * FROM party_tbl WHERE party_name != 'Cash Sale' "
                + " AND company_id <> ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                + " ORDER BY party_name";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Party party = new Party();

            // Column positions match party_tbl's layout: type 2, name 3, phone 4, GST type 5, GST
            // number 6, address 7, state 8.
            party.setParty_type(cursor.getString(2));
            party.setParty_name(cursor.getString(3));
            party.setParty_phone(cursor.getString(4));
            party.setParty_gst_type(cursor.getString(5));
            party.setParty_gst_number(cursor.getString(6));
            party.setParty_address(cursor.getString(7));
            party.setParty_state(cursor.getString(8));
            party.setParty_pincode(cursor.getString(9));
            party.setHas_delivery_address(cursor.getInt(10));
            party.setSame_as_billing(cursor.getInt(11));
            party.setParty_delivery_state(cursor.getString(12));
            party.setParty_delivery_pincode(cursor.getString(13));
            party.setParty_delivery_address(cursor.getString(14));
            party.setParty_payment_term(cursor.getString(17));
            party.setParty_station(cursor.getString(18));

            partyList.add(party);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return partyList;
    }

    public int getNextMoneyInNumber() {
        SQLiteDatabase db = this.getReadableDatabase();
        int next_number = 1;
        // Numbering restarts for each company and financial year. MAX over no rows still returns
        // one row holding NULL, which comes back here as 1. The ORDER BY and LIMIT have no effect
        // on a single aggregate row.
        String selectQuery = "SELECT MAX(moneyin_number) FROM money_in_tbl "
                + " WHERE company_id = " + "(SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)" + " "
                + " AND financial_year_id = " + "(SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1)" + " "
                + " ORDER BY moneyin_id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    next_number = cursor.getInt(0) + 1;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();

        return next_number;
    }

    public List<OrderHistory> getOrderHistory() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<OrderHistory> orderHistoryList = new ArrayList<>();
        // Newest orders come first. Column 0 is not read, and both dates are converted with
        // toLongDate for display.
        String selectQuery = " SELECT * FROM sub_tbl ORDER BY id DESC ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            OrderHistory history = new OrderHistory();
            history.setOrder_id(cursor.getString(1));
            history.setPayment_ref_id(cursor.getString(2));
            history.setPlan_name(cursor.getString(3));
            String payment_date = cursor.getString(4);
            payment_date = FormatUtils.toLongDate(payment_date);
            history.setPayment_date(payment_date);
            String expiry_date = cursor.getString(5);
            expiry_date = FormatUtils.toLongDate(expiry_date);
            history.setExpiry_date(expiry_date);
            history.setPayment_amount(cursor.getInt(6));

            orderHistoryList.add(history);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return orderHistoryList;
    }

    public boolean saveUnit(Units unit) {

        SQLiteDatabase db = this.getWritableDatabase();
        long result = 0;
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("unit_name", unit.getUnit_name());
            cv.put("unit_short", unit.getUnit_short_name());
            // This returns false only when insert reports -1.
            result = db.insert("measurements_tbl", null, cv);
            if (result == -1) {
                return false;
            } else {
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
    }

    public List<Party> getPartiesWithCashSale() {
        Company company = getCompany(0);
        List<Party> partyList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The Cash Sale party is looked up or created on this same handle before the query runs.
        // It is always placed first in the list, and the query excludes it by name so it is not
        // listed twice.
        int cash_sale_id = getOrCreateParty(db, "Cash Sale", company.getCompany_id());

        Party cashSaleParty = new Party();
        cashSaleParty.setParty_id(cash_sale_id);
        cashSaleParty.setParty_type("Customer");
        cashSaleParty.setParty_name("Cash Sale");
        cashSaleParty.setParty_phone(null);
        partyList.add(cashSaleParty);

        // This filters by the company returned from getCompany(0), not by the is_default subquery
        // that the other party queries use.
        String selectQuery = "select * from party_tbl WHERE party_name != 'Cash Sale' "+
                " AND company_id = "+company.getCompany_id()+" "+
                " ORDER BY party_name";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Party party = new Party();

            party.setParty_id(cursor.getInt(0));
            party.setParty_type(cursor.getString(2));
            party.setParty_name(cursor.getString(3));
            party.setParty_state(cursor.getString(8));
            party.setParty_phone(cursor.getString(4));

            partyList.add(party);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return partyList;
    }

    /*
     * Reads and writes the app's SQLite tables. Almost every query is limited to the company flagged
     * is_default = 1, and the numbering queries also to the financial year flagged is_current = 1.
     * Each method opens the database and closes it before returning.
     */

    public int getNextChallanNo(){
        int nextChallanNo =1;

        SQLiteDatabase db = this.getReadableDatabase();
        // find the last record from the database
        Cursor c = db.rawQuery("SELECT challan_no FROM delivery_challan_master_tbl WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1 )  AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) ORDER BY delivery_challan_id DESC LIMIT 1",
                null);
        // The next number is the last challan's number plus one, where last means the highest
        // delivery_challan_id, not the highest challan_no. It is scoped to the current financial
        // year and the default company, so the count restarts at 1 in a new year or for a company
        // with no challans.
        if(c!=null){
            try {
                if (c.moveToFirst()) { // make sure there are records to be parsed
                    nextChallanNo =  c.getInt(0)+1;
                }
            }
            finally {
                c.close();
            }
        }
        db.close();
        return nextChallanNo;
    }

public List<TermsCondition> getTermsConditions(){
    List<TermsCondition> termsConditionArrayList =new ArrayList<>();
    SQLiteDatabase db =this.getReadableDatabase();
    // Columns are read by position: 0 term id, 1 terms text, 2 company id. An empty result gives
    // an empty list.
    Cursor c= db.rawQuery("select * from invoice_terms_condition_tbl  WHERE company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  ",
            null);
    c.moveToFirst();
    while (!c.isAfterLast()){
        TermsCondition termsCondition =new TermsCondition();
        termsCondition.setTermId(c.getInt(0));
        termsCondition.setTerms(c.getString(1));
        termsCondition.setCompany_id(c.getInt(2));
        termsConditionArrayList.add(termsCondition);
        c.moveToNext();
    }
    c.close();
    db.close();
    return termsConditionArrayList;
}

public long insertUnitConversion(UnitConvo unitConvo){
    SQLiteDatabase db =this.getWritableDatabase();
    long id =-1;
    try {
        db.beginTransaction();
        ContentValues values= new ContentValues();
        values.put("first_unit_id",Integer.valueOf(unitConvo.getPrimary_unit()));
        values.put("second_unit_id",Integer.valueOf(unitConvo.getSecond_unit()));
        values.put("rate",Double.valueOf(unitConvo.getConvo_rate()));
        id= db.insert("measurements_conv_tbl"
                ,null,values);
        // Returning here still runs the finally block. endTransaction then runs without
        // setTransactionSuccessful, so the transaction is rolled back and the caller gets -1.
        if(id==-1){
            return -1;
        }
        db.setTransactionSuccessful();
    }catch (Exception e){
        e.printStackTrace();
    }finally {
        db.endTransaction();
        db.close();
    }
    return id;
}
    public List<Product> getProducts(int productId)
    {
        List<Product> productArrayList =new ArrayList<>();
        SQLiteDatabase db =this.getReadableDatabase();
        String query="select t.*,  g.gst_id, g.igst, g.gst_name from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ";
        // Only a positive productId narrows the result to one product. Zero or a negative value
        // returns every product of the default company.
        if(productId>0)
            query=
                    "select t.*,  g.gst_id, g.igst, g.gst_name from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND t.product_id = " + productId;
        // ORDER BY is appended after either form of the query so it always comes last in the
        // statement.
        query= query + " ORDER BY t.product_name";
        Cursor c =db.rawQuery(query,null);
        c.moveToFirst();
        while (!c.isAfterLast()){
            Product product =new Product();
            product.setProduct_id(c.getInt(0));
            product.setProduct_type(c.getInt(1));
            product.setProduct_name(c.getString(2));
            product.setProduct_code(c.getString(3));
            product.setHsn_code(c.getString(4));
            product.setSale_price(c.getDouble(5));
            product.setPurchase_price(c.getDouble(6));
            product.setStock(c.getDouble(8));
            product.setMeasurement_id(c.getInt(9));
            // Indexes 7 and 12 of product_tbl are never read into Product.
            product.setSale_tax_excluding(c.getInt(10));
            product.setPurchase_tax_excluding(c.getInt(11));
            product.setProduct_image(c.getBlob(13));
            product.setCategory_id(c.getInt(14));
            // The indexes 15 to 17 come after t.*, so they hold only while product_tbl has exactly
            // 15 columns (0 to 14). Adding a column to that table shifts the gst fields here and
            // in the other product readers.
            product.setGst_id(c.getInt(15));
            // Index 16 is g.igst, so the product's gst percent is the igst value of its gst row.
            product.setGst_per(c.getDouble(16));
            product.setGstName(c.getString(17));
            productArrayList.add(product);
            c.moveToNext();
        }
        c.close();
        db.close();
        return productArrayList;
    }

    public int getNextPurchaseOrderNo(){
        int nextOrderNo =1;

        SQLiteDatabase db = this.getReadableDatabase();
        // find the last record from the database
        Cursor c = db.rawQuery("SELECT order_no FROM purchase_order_master_tbl  WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1 )  AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) ORDER BY purchase_order_id DESC LIMIT 1",
                null);
        if(c!=null){
            try {
                if (c.moveToFirst()) { // make sure there are records to be parsed
                    nextOrderNo =  c.getInt(0)+1;
                }
            }
            finally {
                c.close();
            }
        }
        db.close();
        return nextOrderNo;
    }

    public ThemeSelect getTheme(){
        ThemeSelect themeSelect =new ThemeSelect();
        // These defaults are returned when the company has no theme row or the lookup throws.
        themeSelect.setThemeNo(1);
        themeSelect.setThemeColor("#509AFF");
        themeSelect.setTextColor("#FFFFFF");

        SQLiteDatabase db =this.getReadableDatabase();
        try {
            // find the last record from the database
            Cursor c = db.rawQuery("SELECT * FROM invoice_theme_tbl WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) ORDER BY id DESC LIMIT 1 ",
                    null);
            if (c != null) {
                if (c.moveToFirst()) { // make sure there are records to be parsed
                    themeSelect.setThemeNo(c.getInt(1));
                    themeSelect.setThemeColor(c.getString(2));
                    themeSelect.setTextColor(c.getString(3));
                }
            }
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return themeSelect;
    }

    public long insertUnit(Units units){
        SQLiteDatabase db =this.getWritableDatabase();
        long id =-1;
        try {
            db.beginTransaction();
            ContentValues values= new ContentValues();
            values.put("unit_name",units.getUnit_name());
            values.put("unit_short",units.getUnit_short_name());
            id= db.insert("measurements_tbl",null,values);
            // Same rollback path as a failed conversion insert: finally ends the transaction
            // without marking it successful.
            if(id==-1){
                return -1;
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
            db.close();
        }
        return id;
    }

    public List<ProductByCategory> getProductsGroupedByCategory(String sort){
        List<ProductByCategory> categoryList =new ArrayList<>();
        String query;
        SQLiteDatabase db =this.getReadableDatabase();
        Cursor catCursor= db.rawQuery("select * from product_category_tbl WHERE company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )",
                null);
        catCursor.moveToFirst();
        while (!catCursor.isAfterLast()){
            List<Product> productArrayList =new ArrayList<>();
            ProductByCategory productCategory =new ProductByCategory();
            productCategory.setCategory_id(catCursor.getInt(0));
            productCategory.setCategory_name(catCursor.getString(1));
            query="select t.*, g.gst_id, g.igst, u.unit_short from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    LEFT JOIN measurements_tbl u ON t.unit_id = u.unit_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND t.category_id = "
                    + catCursor.getInt(0) + " ";
            // With a null sort no ORDER BY is added, so products come back in whatever order
            // SQLite returns. Any unrecognised sort label falls back to name ascending.
            if(sort!=null){
                if("As Inserted (Asc)".equals(sort)){
                    query= query + " ORDER BY t.product_id ";
                }else if("As Inserted (Desc)".equals(sort)){
                    query= query + " ORDER BY t.product_id DESC ";
                }else if("Product Name (Asc)".equals(sort)){
                    query= query + " ORDER BY t.product_name ";
                }else if("Product Name (Desc)".equals(sort)){
                    query= query + " ORDER BY t.product_name DESC ";
                }else {
                    query= query + " ORDER BY t.product_name ";
                }
            }
            Cursor pCursor =db.rawQuery(query,null);
            pCursor.moveToFirst();
            while (!pCursor.isAfterLast()) {
                Product product = new Product();
                product.setProduct_id(pCursor.getInt(0));
                product.setProduct_type(pCursor.getInt(1));
                product.setProduct_name(pCursor.getString(2));
                product.setProduct_code(pCursor.getString(3));
                product.setHsn_code(pCursor.getString(4));
                product.setSale_price(pCursor.getDouble(5));
                product.setPurchase_price(pCursor.getDouble(6));
                product.setStock(pCursor.getDouble(8));
                product.setMeasurement_id(pCursor.getInt(9));
                // Here index 17 is u.unit_short from the measurements join, while in getProducts
                // index 17 is g.gst_name. The same position means different columns in the two
                // query shapes.
                product.setMeasurements(pCursor.getString(17));
                product.setSale_tax_excluding(pCursor.getInt(10));
                product.setPurchase_tax_excluding(pCursor.getInt(11));
                product.setProduct_image(pCursor.getBlob(13));
                product.setCategory_id(pCursor.getInt(14));
                product.setGst_id(pCursor.getInt(15));
                product.setGst_per(pCursor.getDouble(16));
                productArrayList.add(product);
                pCursor.moveToNext();
            }
            // Categories with no matching products are left out of the result entirely.
            if(productArrayList.size()>0) {
                productCategory.setProducts(productArrayList);
                categoryList.add(productCategory);
            }
            pCursor.close();
            catCursor.moveToNext();
        }
        catCursor.close();
        List<Product> productArrayList =new ArrayList<>();
        // Products with category_id 0 or null go in a final "No Category" group with id 0. This
        // group is always sorted by name, whatever sort was requested.
        query="select t.*, g.gst_id, g.igst, u.unit_short from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    LEFT JOIN measurements_tbl u ON t.unit_id = u.unit_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND (t.category_id = 0 OR t.category_id is null) ORDER BY t.product_name ";
        Cursor pCursor =db.rawQuery(query,null);
        pCursor.moveToFirst();
        while (!pCursor.isAfterLast()){
            Product product =new Product();
            product.setProduct_id(pCursor.getInt(0));
            product.setProduct_type(pCursor.getInt(1));
            product.setProduct_name(pCursor.getString(2));
            product.setProduct_code(pCursor.getString(3));
            product.setHsn_code(pCursor.getString(4));
            product.setSale_price(pCursor.getDouble(5));
            product.setPurchase_price(pCursor.getDouble(6));
            product.setStock(pCursor.getDouble(8));
            product.setMeasurement_id(pCursor.getInt(9));
            product.setSale_tax_excluding(pCursor.getInt(10));
            product.setPurchase_tax_excluding(pCursor.getInt(11));
            product.setProduct_image(pCursor.getBlob(13));
            product.setCategory_id(pCursor.getInt(14));
            product.setGst_id(pCursor.getInt(15));
            product.setGst_per(pCursor.getDouble(16));
            product.setMeasurements(pCursor.getString(17));
            productArrayList.add(product);
            pCursor.moveToNext();
        }
        pCursor.close();
        if(productArrayList.size()>0){
            ProductByCategory productCategory =new ProductByCategory();
            productCategory.setCategory_id(0);
            productCategory.setCategory_name("No Category");
            productCategory.setProducts(productArrayList);
            categoryList.add(productCategory);
        }
        db.close();
        return categoryList;
    }

    public int getNextPurchaseReturnNo(){
        int nextOrderNo =1;

        SQLiteDatabase db = this.getReadableDatabase();
        // find the last record from the database
        Cursor c = db.rawQuery("SELECT return_invoice_no FROM purchase_return_master_tbl  WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1 )  AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) ORDER BY purchase_return_id DESC LIMIT 1",
                null);
        if(c!=null){
            try {
                if (c.moveToFirst()) { // make sure there are records to be parsed
                    nextOrderNo =  c.getInt(0)+1;
                }
            }
            finally {
                c.close();
            }
        }
        db.close();
        return nextOrderNo;
    }

    // Net paid sales of the day (CR rows add, others subtract, minus open balance) plus money received that day.
    public double getDailySalesBalance(String date){
        double totalBalance =0.00;

        SQLiteDatabase db =this.getReadableDatabase();
        double moneyInBalance =0.00;
        // date() on both sides compares only the calendar day, so any time part of
        // transaction_date is ignored. The incoming date string is first converted by
        // FormatUtils.toIsoDate.
        Cursor c = db.rawQuery("SELECT IFNULL(SUM(total_amount),0) as tAmount, SUM(balance) as tBalance, amount_type FROM transaction_movement WHERE date(transaction_date) = date('"
                + FormatUtils.toIsoDate(date)
                + "') AND reference_object IN ('SALE', 'SALERETURN') AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) GROUP BY amount_type",
                null);
        c.moveToFirst();
        while (!c.isAfterLast()){
            // Only the "CR" group adds. Every other amount_type, including a null one, is
            // subtracted.
            if("CR".equals(c.getString(2))){
                moneyInBalance +=c.getDouble(0);
                totalBalance +=c.getDouble(1);
            }
            else {
                moneyInBalance -=c.getDouble(0);
                totalBalance -=c.getDouble(1);
            }

            c.moveToNext();
        }
        c.close();
        // Example: a CR group with total 1000 and balance 200 and a DR group with total 150 and
        // balance 0 give moneyIn 850 and balance 200. That leaves 650 before the day's money-in
        // rows are added.
        moneyInBalance -=totalBalance;

        double moneyInPaymentBalance =0.00;
        Cursor moneyCursor =db.rawQuery("SELECT IFNULL(SUM(moneyin_amount),0) as totalsale  FROM money_in_tbl WHERE date(moneyin_date) = date('"
                + FormatUtils.toIsoDate(date)
                + "')  AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ", null);
        if(moneyCursor!=null){
            try {
                if(moneyCursor.moveToFirst()){
                    moneyInPaymentBalance +=moneyCursor.getDouble(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            finally {
                moneyCursor.close();
                db.close();
            }
        }
        // Example continued: 300 received in money_in_tbl that day turns 650 into a returned 950.
        moneyInBalance+=moneyInPaymentBalance;
        return moneyInBalance;
    }

    public int getSubscriptionExpiryDays(){
        int days =0;
        SQLiteDatabase db =this.getWritableDatabase();
        try {
            // Only the latest sub_tbl row by id is checked. Its column 5 must hold a date in
            // yyyy-MM-dd form.
            Cursor cursor =db.rawQuery("SELECT * FROM sub_tbl ORDER BY id DESC LIMIT 1 ",null);
            if(cursor !=null && cursor.moveToFirst()) {
                if(cursor.getString(5)!=null && !cursor.getString(5).equals("")) {
                    long daysDiff = FormatUtils.daysUntil(cursor.getString(5), "yyyy-MM-dd");
                    cursor.close();
                    db.close();
                    // Expired or same-day dates (zero or fewer days left) leave the result at 0.
                    // So do a missing row, an empty date and any exception.
                    if (daysDiff > 0)
                        days = (int) daysDiff;
                }else {
                    db.close();
                }
            }else {
                db.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return days;
    }

    public List<ProductByCategory> getFilteredProductsByCategory(String search, String sort){
        List<ProductByCategory> categoryList =new ArrayList<>();
        String query;
        SQLiteDatabase db =this.getReadableDatabase();
        Cursor catCursor= db.rawQuery("select * from product_category_tbl WHERE company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )",
                null);
        catCursor.moveToFirst();
        while (!catCursor.isAfterLast()){
            List<Product> productArrayList =new ArrayList<>();
            ProductByCategory productCategory =new ProductByCategory();
            productCategory.setCategory_id(catCursor.getInt(0));
            productCategory.setCategory_name(catCursor.getString(1));
            query="select t.*, g.gst_id, g.igst, u.unit_short from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    LEFT JOIN measurements_tbl u ON t.unit_id = u.unit_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND t.category_id = "
                    + catCursor.getInt(0) + " ";
            // search must not be null, and an empty string means no name filter. Doubling quotes
            // keeps the literal closed but leaves % and _ acting as LIKE wildcards.
            if(search.length()>0){
                // quotes doubled so the search text stays inside the SQL literal
                query = query + " AND t.product_name LIKE '%" + search.replace("'", "''") + "%' ";
            }

            if(sort!=null){
                if("As Inserted (Asc)".equals(sort)){
                    query= query + " ORDER BY t.product_id ";
                }else if("As Inserted (Desc)".equals(sort)){
                    query= query + " ORDER BY t.product_id DESC ";
                }else if("Product Name (Asc)".equals(sort)){
                    query= query + " ORDER BY t.product_name ";
                }else if("Product Name (Desc)".equals(sort)){
                    query= query + " ORDER BY t.product_name DESC ";
                }else {
                    query= query + " ORDER BY t.product_name ";
                }
            }
            Cursor pCursor =db.rawQuery(query,null);
            pCursor.moveToFirst();
            while (!pCursor.isAfterLast()) {
                Product product = new Product();
                product.setProduct_id(pCursor.getInt(0));
                product.setProduct_type(pCursor.getInt(1));
                product.setProduct_name(pCursor.getString(2));
                product.setProduct_code(pCursor.getString(3));
                product.setHsn_code(pCursor.getString(4));
                product.setSale_price(pCursor.getDouble(5));
                product.setPurchase_price(pCursor.getDouble(6));
                product.setStock(pCursor.getDouble(8));
                product.setMeasurement_id(pCursor.getInt(9));
                product.setMeasurements(pCursor.getString(17));
                product.setSale_tax_excluding(pCursor.getInt(10));
                product.setPurchase_tax_excluding(pCursor.getInt(11));
                product.setProduct_image(pCursor.getBlob(13));
                product.setCategory_id(pCursor.getInt(14));
                product.setGst_id(pCursor.getInt(15));
                product.setGst_per(pCursor.getDouble(16));
                productArrayList.add(product);
                pCursor.moveToNext();
            }
            if(productArrayList.size()>0) {
                productCategory.setProducts(productArrayList);
                categoryList.add(productCategory);
            }
            pCursor.close();
            catCursor.moveToNext();
        }
        catCursor.close();
        List<Product> productArrayList =new ArrayList<>();
        if(search.length()>0){
            // Uncategorised products get the same name filter and quote doubling as the
            // per-category queries, and are still sorted by name only.
            query="select t.*, g.gst_id, g.igst, u.unit_short from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    LEFT JOIN measurements_tbl u ON t.unit_id = u.unit_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND (t.category_id = 0 OR t.category_id is null)  AND t.product_name LIKE '%" +
                    search.replace("'", "''") + "%' ";
        }else {
            query="select t.*, g.gst_id, g.igst, u.unit_short from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    LEFT JOIN measurements_tbl u ON t.unit_id = u.unit_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND (t.category_id = 0 OR t.category_id is null) ";
        }

        query+=" ORDER BY t.product_name";
        Cursor pCursor =db.rawQuery(query,null);
        pCursor.moveToFirst();
        while (!pCursor.isAfterLast()){
            Product product =new Product();
            product.setProduct_id(pCursor.getInt(0));
            product.setProduct_type(pCursor.getInt(1));
            product.setProduct_name(pCursor.getString(2));
            product.setProduct_code(pCursor.getString(3));
            product.setHsn_code(pCursor.getString(4));
            product.setSale_price(pCursor.getDouble(5));
            product.setPurchase_price(pCursor.getDouble(6));
            product.setStock(pCursor.getDouble(8));
            product.setMeasurement_id(pCursor.getInt(9));
            product.setSale_tax_excluding(pCursor.getInt(10));
            product.setPurchase_tax_excluding(pCursor.getInt(11));
            product.setProduct_image(pCursor.getBlob(13));
            product.setCategory_id(pCursor.getInt(14));
            product.setGst_id(pCursor.getInt(15));
            product.setGst_per(pCursor.getDouble(16));
            product.setMeasurements(pCursor.getString(17));
            productArrayList.add(product);
            pCursor.moveToNext();
        }
        pCursor.close();
        if(productArrayList.size()>0){
            ProductByCategory productCategory =new ProductByCategory();
            productCategory.setCategory_id(0);
            productCategory.setCategory_name("No Category");
            productCategory.setProducts(productArrayList);
            categoryList.add(productCategory);
        }
        db.close();
        return categoryList;
    }

    public int getNextEstimateNo(){
        int nextOrderNo =1;

        SQLiteDatabase db = this.getReadableDatabase();
        // find the last record from the database
        Cursor c = db.rawQuery("SELECT estimate_no FROM sales_estimate_master_tbl  WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1 )  AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) ORDER BY sale_estimate_id DESC LIMIT 1",
                null);
        if(c!=null){
            try {
                if (c.moveToFirst()) { // make sure there are records to be parsed
                    nextOrderNo =  c.getInt(0)+1;
                }
            }
            finally {
                c.close();
            }
        }
        db.close();
        return nextOrderNo;
    }

    /*
     * Most queries scope rows to the company flagged is_default = 1 through a subquery. If no company
     * carries the flag, the subquery is NULL, nothing matches, and sums and lists come back as 0 or
     * empty.
     */

    /**
     * Categories belonging to the default company. The column order of product_category_tbl must
     * keep id at 0 and name at 1.
     */
    public List<ProductCategory> getProductCategories () {
        List<ProductCategory> productCategories = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from product_category_tbl WHERE company_id = ( " +
                "SELECT company_id FROM company_tbl"
                + " WHERE is_default = 1 " +
                ")";
        Cursor c = db.rawQuery(selectQuery, null);
        c.moveToFirst();
        while(!c.isAfterLast()){
            ProductCategory productCategory = new ProductCategory();
            productCategory.setCategory_id(c.getInt(0));
            productCategory.setCategory_name(c.getString(1));
            productCategories.add(productCategory);
            c.moveToNext();
        }
        c.close();
        db.close();
        return productCategories;
    }

    public List<Product> getProducts () {
        List<Product> products = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The LEFT JOIN keeps products that have no category. For those, category_name at index 15
        // is null.
        String selectQuery = "select t.*, pc.category_name from " +DatabaseHelper.PRODUCT_TABLE+" as t "+
                " LEFT JOIN product_category_tbl pc " +
                "ON t.category_id = pc.category_id " +
                " WHERE t.company_id <> ( " +
                "SELECT company_id FROM company_tbl"
                + " WHERE is_default = 1 " +
                ") " +
                " ORDER BY t.product_name";
        Cursor c = db.rawQuery(selectQuery, null);
        c.moveToFirst();
        while(!c.isAfterLast()){
            Product product = new Product();
            product.setProduct_id(c.getInt(0));
            product.setProduct_type(c.getInt(1));
            product.setProduct_name(c.getString(2));
            product.setProduct_code(c.getString(3));
            product.setHsn_code(c.getString(4));
            product.setSale_price(c.getDouble(5));
            product.setPurchase_price(c.getDouble(6));
            product.setGst_id(c.getInt(7));
            product.setStock(c.getDouble(8));
            product.setMeasurement_id(c.getInt(9));
            product.setSale_tax_excluding(c.getInt(10));
            product.setPurchase_tax_excluding(c.getInt(11));
            // Column 12 is skipped. The indexes follow the physical column order of product_tbl,
            // with category_name appended at 15, so any schema change to product_tbl must update
            // these positions.
            product.setProduct_image(c.getBlob(13));
            product.setCategory_id(c.getInt(14));
            product.setCategoryName(c.getString(15));
            products.add(product);
            c.moveToNext();
        }
        c.close();
        db.close();
        return products;
    }

    public List<ExpenseItem> getExpenseItems () {
        List<ExpenseItem> expenseItems = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The LEFT JOIN keeps expenses whose category row is missing. Their name comes back null.
        String selectQuery = "SELECT et.expense_category_id, ect.expense_category_name, SUM(et.total_amount) as texpense " +
                " FROM expense_tbl et "
                + " LEFT JOIN expense_category_tbl ect"
                + " ON et.expense_category_id = ect.expense_category_id "
                + " WHERE et.company_id = ( SELECT company_id FROM company_tbl"
                + " WHERE is_default = 1 ) "
                + " AND et.financial_year_id IN (SELECT year_id FROM financial_year_tbl"
                + " WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1))  "
                + " GROUP BY et.expense_category_id";
        Cursor c = db.rawQuery(selectQuery, null);
        c.moveToFirst();
        while(!c.isAfterLast()){
            ExpenseItem expenseItem = new ExpenseItem();
            expenseItem.setItem_id(c.getInt(0));
            expenseItem.setItem_name(c.getString(1));
            expenseItem.setPrice(c.getDouble(2));
            expenseItems.add(expenseItem);
            c.moveToNext();
        }
        c.close();
        db.close();
        return expenseItems;
    }

    public double getTotalSaleSince (String fromDate) {
        double amount = 0;
        // IFNULL turns the empty-set NULL from SUM into 0. The caller's date is converted to ISO
        // form first, because date(?) yields NULL for strings it cannot parse, and then no row
        // matches.
        String selectAmountQuery = "SELECT IFNULL(SUM(total_amount),0) as totalsale "
                +" FROM sales_master_tbl"
                +" WHERE invoice_date >= date(?) "
                + " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectAmountQuery, new String[]{FormatUtils.toIsoDate(fromDate)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    amount = cursor.getDouble(pos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
        }
        return amount;
    }

    public double getPurchaseTotal (String fromDate, String toDate) {
        double amount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // The screens' dd-MM-yyyy dates are turned to yyyy-MM-dd for date(?).
        // When nothing matches, SUM is NULL and reads back as 0.
        Cursor cursor = db.rawQuery("SELECT SUM(total_amount) as totalsale "
                        + " FROM purchase_master_tbl"
                        + " WHERE  company_id = (SELECT company_id FROM company_tbl"
                        + " WHERE is_default = 1 LIMIT 1)"
                        + " AND invoice_date >= date(?)"
                        + " AND invoice_date <= date(?) ",
                new String[]{FormatUtils.toIsoDate(fromDate), FormatUtils.toIsoDate(toDate)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    amount = cursor.getDouble(pos);
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return amount;
    }

    public double getPurchaseReturnTotal (String fromDate, String toDate) {
        double amount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // As with purchases, the dates must already be ISO strings. A NULL sum reads back as 0.
        Cursor cursor = db.rawQuery("SELECT SUM(total_amount) as totalsale "
                        + " FROM purchase_return_master_tbl"
                        + " WHERE  company_id = (SELECT company_id FROM company_tbl"
                        + " WHERE is_default = 1 LIMIT 1)"
                        + " AND invoice_date >= date(?)"
                        + " AND invoice_date <= date(?) ",
                new String[]{FormatUtils.toIsoDate(fromDate), FormatUtils.toIsoDate(toDate)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    amount = cursor.getDouble(pos);
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return amount;
    }

    public double getSalesReturnTotal (String fromDate, String toDate) {
        double amount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // As with purchases, the dates must already be ISO strings. A NULL sum reads back as 0.
        Cursor cursor = db.rawQuery("SELECT SUM(total_amount) as totalsale "
                        + " FROM sales_return_master_tbl"
                        + " WHERE  company_id = (SELECT company_id FROM company_tbl"
                        + " WHERE is_default = 1 LIMIT 1)"
                        + " AND invoice_date >= date(?)"
                        + " AND invoice_date <= date(?) ",
                new String[]{FormatUtils.toIsoDate(fromDate), FormatUtils.toIsoDate(toDate)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    amount = cursor.getDouble(pos);
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return amount;
    }

    public List<CashBankModel> getCashBankSummary(String fromDate, String toDate) {
        List<CashBankModel> cashBanks = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Sales add and returns subtract per payment mode via UNION ALL, then the outer GROUP
            // BY nets them, so 5000 sold and 800 returned in cash gives 4200 for that mode. A mode
            // that appears only in returns yields a negative total.
            String selectQuery = "SELECT payment_mode, cb.cash_bank_name, SUM(tAmount) AS tAmount FROM (                    SELECT payment_mode,                     SUM(paid_amount) as tAmount FROM sales_master_tbl                     WHERE date(invoice_date) >= date(?"
                    + ")                      AND date(invoice_date) <=  date(?"
                    + ")                      AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)                     GROUP BY payment_mode                     UNION ALL                     SELECT payment_mode,  -SUM(paid_amount) as tAmount FROM sales_return_master_tbl                     WHERE date(invoice_date) >= date(?"
                    + ")                      AND date(invoice_date) <=  date(?"
                    + ")                      AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)                     GROUP BY payment_mode                      ) AS temp                     LEFT JOIN cash_bank_tbl cb ON temp.payment_mode = cb.cash_bank_id                     GROUP BY temp.payment_mode ORDER BY temp.payment_mode";
            String isoFromDate = FormatUtils.toIsoDate(fromDate);
            String isoToDate = FormatUtils.toIsoDate(toDate);
            Cursor cursor = db.rawQuery(selectQuery,
                    new String[]{isoFromDate, isoToDate, isoFromDate, isoToDate});
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    CashBankModel model = new CashBankModel();
                    model.setBank_name(cursor.getString(1));
                    // Column 0 is payment_mode and is not read. Each model carries the mode's name
                    // and its net amount.
                    model.setBalance(cursor.getInt(2));
                    cashBanks.add(model);
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cashBanks;
    }

    public List<ExpenseByCategory> getExpenseByCategory (String fromDate, String toDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<ExpenseByCategory> expenseByCategories = new ArrayList<>();

        // The dates are bound without conversion and must already be yyyy-MM-dd. Rows are grouped
        // by category id, so an expense whose category is missing from expense_category_tbl still
        // appears, with a null name.
        Cursor cursor = db.rawQuery("SELECT SUM(e.total_amount) as totalexp, ec.expense_category_name, "
                        + " ec.expense_category_type " +
                        " FROM expense_tbl e" +
                        " LEFT JOIN expense_category_tbl ec" +
                        " ON e.expense_category_id = ec.expense_category_id " +
                        " WHERE e.company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)"
                        + " AND  e.expense_date >= date(?)"
                        + " AND e.expense_date <= date(?)  GROUP BY e.expense_category_id",
                new String[]{FormatUtils.toIsoDate(fromDate), FormatUtils.toIsoDate(toDate)});
        if(cursor != null){
            try{
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast())
                    {
                        ExpenseByCategory model = new ExpenseByCategory();
                        model.setExpense_amount(cursor.getDouble(0));
                        model.setCategory_name(cursor.getString(1));
                        model.setCategory_type(cursor.getInt(2));
                        expenseByCategories.add(model);
                        cursor.moveToNext();
                    }
                }
            }
            finally {
                // this gets called even if there is an exception somewhere above
                cursor.close();
            }
        }
        db.close();
        return expenseByCategories;
    }

    public List<EachTransaction> getTransactions (String fromDate, String toDate) {
        List<EachTransaction> transactions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String selectTransactionQuery = "SELECT l.*, p.party_name, cb.cash_bank_name,  s.invoice_no, sr.return_invoice_no "
                    + " FROM transaction_movement l "
                    + " LEFT JOIN party_tbl p ON l.party_id = p.party_id "
                    + " LEFT JOIN cash_bank_tbl cb ON l.bank_cash_id = cb.cash_bank_id "
                    + " LEFT JOIN sales_master_tbl s ON l.reference_id = s.sale_id and l.reference_object = 'SALE' "
                    + " LEFT JOIN sales_return_master_tbl sr ON l.reference_id = sr.sale_return_id and l.reference_object = 'SALERETURN' "
                    + " WHERE date(l.transaction_date) >= date(?) "
                    + " AND date(l.transaction_date) <= date(?)  "
                    + " AND l.reference_object IN ('SALE', 'SALERETURN') "
                    + " AND l.company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)"
                    + " ORDER BY "
                    + " date(l.transaction_date) DESC, l.transaction_id DESC";
            Cursor cursor = db.rawQuery(selectTransactionQuery,
                    new String[]{FormatUtils.toIsoDate(fromDate), FormatUtils.toIsoDate(toDate)});
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    EachTransaction transaction = new EachTransaction();
                    transaction.setLast_ledger_id(cursor.getInt(0));

                    transaction.setTransaction_id(cursor.getInt(3));
                    transaction.setTransaction_type(cursor.getString(6));
                    transaction.setAmountType(cursor.getString(8));
                    // take the sale or the sales return number, depending on the reference type
                    if (cursor.getString(2).equals("SALE")) {
                        // Indexes 15 and 16 are the joined invoice_no and return_invoice_no, which
                        // follow the 13 columns of l.* plus party_name and cash_bank_name. Adding
                        // a column to transaction_movement shifts every index after l.*.
                        transaction.setTransaction_number(cursor.getString(15));
                    } else {
                        transaction.setTransaction_number(cursor.getString(16));
                    }
                    // Column 7 is the stored transaction date, converted for display.
                    transaction.setTransaction_date(FormatUtils.toLongDate(cursor.getString(7)));
                    transaction.setTotal(cursor.getDouble(9));
                    transaction.setBalance(cursor.getDouble(11));
                    transaction.setParty_name(cursor.getString(13));
                    transaction.setPaymentMode(cursor.getString(14));
                    transactions.add(transaction);
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return transactions;
    }

    public HashMap<String, String> getSettings () {
        HashMap<String, String> settings = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String selectTransactionQuery = "SELECT * FROM setting_tbl";
            Cursor cursor = db.rawQuery(selectTransactionQuery, null);
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Column 1 is the key and column 2 the value. If a key appears twice, the
                    // later row overwrites the earlier one.
                    settings.put(cursor.getString(1), cursor.getString(2));
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }
    public int getSubscriptionRemainingDays() {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "SELECT * FROM sub_tbl "
                    + " WHERE (plan_name = 'POS_YEAR' OR plan_name = 'POS_3MONTH' OR plan_name = 'POS_6MONTH' OR plan_name = 'POS_MONTH' OR plan_name = 'POS_LIFETIME') "
                    + " ORDER BY id DESC LIMIT 1 ";
            Cursor cursor = db.rawQuery(query, null);
            // Column 5 holds the expiry date as yyyy-MM-dd. A missing row or an empty date gives 0
            // days.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(5) != null && !cursor.getString(5).equals("")) {
                // A lifetime plan returns its fixed value before the expiry date is parsed.
                if (cursor.getString(3) != null && !cursor.getString(3).isEmpty() && cursor.getString(3).equals("POS_LIFETIME")) {
                    return 9333;
                }
                long remaining = FormatUtils.daysUntil(cursor.getString(5), "yyyy-MM-dd");
                cursor.close();
                db.close();
                // An expired plan gives a negative day count, which is clamped to 0.
                if (remaining > 0L) {
                    return (int) remaining;
                }
                return 0;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getNextSalesInvoiceNo () {

        int invoice = 1;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT invoice_no"
                + " FROM sales_master_tbl"
                + " WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl"
                + " WHERE is_current = 1 LIMIT 1 ) "
                + " AND company_id = (SELECT company_id FROM company_tbl"
                + " WHERE is_default = 1 LIMIT 1)"
                + " ORDER BY sale_id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    // The next number is the number on the most recently inserted row (highest
                    // sale_id) plus one, not the largest invoice_no. With no rows for the current
                    // financial year and default company it stays 1, so numbering restarts each
                    // year; a last invoice of 41 gives 42.
                    invoice = cursor.getInt(pos) + 1;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return invoice;
    }

    public int getNextSalesReturnNo () {

        int invoice = 1;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT return_invoice_no"
                + " FROM sales_return_master_tbl"
                + " WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl"
                + " WHERE is_current = 1 LIMIT 1 ) "
                + " AND company_id = (SELECT company_id FROM company_tbl"
                + " WHERE is_default = 1 LIMIT 1)"
                + " ORDER BY sale_return_id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    // Same rule as sales invoices: the latest sale_return_id's number plus one, or
                    // 1 when the current year has no returns.
                    invoice = cursor.getInt(pos) + 1;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return invoice;
    }

    public int getNextSalesOrderNo() {
        int invoice = 1;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT order_no" +
                " FROM sales_order_master_tbl " +
                " WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl" +
                " WHERE is_current = 1 LIMIT 1 ) " +
                " AND company_id = (SELECT company_id FROM company_tbl" +
                " WHERE is_default = 1 LIMIT 1)" +
                " ORDER BY sale_order_id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Same rule as sales invoices: the latest sale_order_id's number plus one, or
                    // 1 when the current year has no orders.
                    invoice = cursor.getInt(0) + 1;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return invoice;
    }

    public boolean isSaleLinkedToChallan(int delivery_challan_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT sale_id"
                + " FROM delivery_challan_master_tbl"
                + " WHERE delivery_challan_id = " + delivery_challan_id + " ";
        try {
            Cursor cursor = db.rawQuery(query, null);
            // A NULL sale_id reads as 0, so an unlinked challan and a missing challan id both
            // return false.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                int sale_id = cursor.getInt(0);
                cursor.close();
                db.close();
                return sale_id > 0;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isPurchaseOrderInvoiced(int purchase_order_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT purchase_invoice_id"
                + " FROM purchase_order_master_tbl"
                + " WHERE purchase_order_id = " + purchase_order_id + " ";
        try {
            Cursor cursor = db.rawQuery(query, null);
            // A NULL purchase_invoice_id reads as 0, so an order with no invoice and a missing
            // order id both return false.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                int sale_id = cursor.getInt(0);
                cursor.close();
                db.close();
                return sale_id > 0;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isSalesOrderInvoiced(int sale_order_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT sale_id"
                + " FROM sales_order_master_tbl"
                + " WHERE sale_order_id = " + sale_order_id + " ";
        try {
            Cursor cursor = db.rawQuery(query, null);
            // A NULL sale_id reads as 0, so an order with no invoice and a missing order id both
            // return false.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                int sale_id = cursor.getInt(0);
                cursor.close();
                db.close();
                return sale_id > 0;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isEstimateConverted(int sale_estimate_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT sale_id"
                + " FROM sales_estimate_master_tbl"
                + " WHERE sale_estimate_id = " + sale_estimate_id + " ";
        try {
            Cursor cursor = db.rawQuery(query, null);
            // A NULL sale_id reads as 0, so an estimate with no sale and a missing estimate id
            // both return false.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                int sale_id = cursor.getInt(0);
                cursor.close();
                db.close();
                return sale_id > 0;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean clearAllData () {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // All deletes run in one transaction, so an exception rolls back every table instead
            // of leaving some emptied. Companies, settings, categories and financial years are not
            // in this list and are kept.
            db.beginTransaction();
            db.delete("sales_details_tbl", null, null);
            db.delete("stock_transaction", null, null);
            db.delete("transaction_movement", null, null);
            db.delete("sales_master_tbl", null, null);
            db.delete("purchase_master_tbl", null, null);
            db.delete("purchase_details_tbl", null, null);
            db.delete(PRODUCT_TABLE, null, null);
            db.delete(PARTY_TABLE, null, null);
            db.delete("money_in_tbl", null, null);
            db.delete("money_out_tbl", null, null);
            db.delete("purchase_return_master_tbl", null, null);
            db.delete("purchase_return_details_tbl", null, null);
            db.delete("delivery_challan_master_tbl", null, null);
            db.delete("delivery_challan_details_tbl", null, null);
            db.delete("sales_return_master_tbl", null, null);
            db.delete("sales_return_details_tbl", null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    public boolean setDefaultCompany (int company_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean status = false;
        try {
            db.beginTransaction();
            ContentValues cv1 = new ContentValues();
            cv1.put("is_default", 0);
            // Clearing every flag and then setting one inside a single transaction means a commit
            // leaves exactly one default company. If company_id matches no row, the transaction is
            // not marked successful and the earlier default is kept.
            int new_company = db.update("company_tbl", cv1, null, null);
            if (new_company > 0) {
                ContentValues cv2 = new ContentValues();
                cv2.put("is_default", 1);
                int existing_company = db.update("company_tbl", cv2,
                        "company_id = ?",
                        new String[]{Integer.toString(company_id)});
                if (existing_company > 0) {
                    db.setTransactionSuccessful();
                    status = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = true;
        } finally {
            db.endTransaction();
            db.close();
        }
        return status;
    }

    /**
     * This uses the caller's database handle and leaves it open, so it can run inside the caller's
     * transaction. It is not filtered by company; ids continue across all companies.
     */
    public int getNextTransactionId(SQLiteDatabase db) {
        int transaction_id = 1;
        String getQuery = "SELECT transaction_id"
                + " FROM transaction_movement"
                + " ORDER BY transaction_id DESC LIMIT 1";
        Cursor cursorTemp = db.rawQuery(getQuery, null);
        if (cursorTemp != null) {
            try {
                if (cursorTemp.moveToFirst()) {
                    transaction_id = cursorTemp.getInt(0) + 1;
                }
            } finally {
                cursorTemp.close();
            }
        }
        return transaction_id;
    }

    /**
     * Same contract as getNextTransactionId: the caller's handle stays open, and the id is global
     * across companies.
     */
    public int getNextStockTransactionId(SQLiteDatabase db) {
        int transaction_id = 1;
        String getQuery = "SELECT stock_transaction_id "
                + " FROM stock_transaction "
                + " ORDER BY stock_transaction_id DESC LIMIT 1";
        Cursor cursorTemp = db.rawQuery(getQuery, null);
        if (cursorTemp != null) {
            try {
                if (cursorTemp.moveToFirst()) {
                    transaction_id = cursorTemp.getInt(0) + 1;
                }
            } finally {
                cursorTemp.close();
            }
        }
        return transaction_id;
    }

    /*
     * Helper over the billing database. The table-name constants are spliced directly into SQL text.
     * Every method shown closes the database before returning.
     */

    public static final String SALES_RETURN_MASTER_TABLE = "sales_return_master_tbl";
    public static final String SALES_RETURN_DETAILS_TABLE = "sales_return_details_tbl";


    /**
     * Deletes the current financial year's rows for the default company, all in one transaction.
     * If any delete throws, the transaction is never marked successful, so endTransaction rolls
     * back every delete together.
     */
    public boolean clearFinancialYearData() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Sales details must be deleted before sales_master_tbl. Their filter finds sale_ids
            // through sales_master_tbl, so deleting the masters first would leave the detail rows
            // matching nothing.
            db.beginTransaction();
            
            // 1. Sales Details
            db.delete(SALES_DETAILS_TABLE, " sale_id IN (SELECT sale_id FROM sales_master_tbl WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ))", null);
            
            // 2. Stock Transaction
            db.delete("stock_transaction", " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )", null);
            
            // 3. Ledger
            db.delete("ledger_tbl", " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )", null);
            
            // 4. Transaction Movement
            db.delete("transaction_movement", " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )", null);
            
            // 5. Cheque
            db.delete("cheque_tbl", " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )", null);
            
            // 6. Master Tables
            db.delete("sales_master_tbl", " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1)  AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )", null);
            
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }
    
    /**
     * Matches on the trimmed, lower-cased name against lower(product_name) within the default
     * company. For example, " Rice " matches a stored "rice". If there is no match, a placeholder
     * product is inserted and its rowid is returned. Returns 0 when the insert fails.
     */
    public int getOrCreateProductId(String productName) {
        SQLiteDatabase db = this.getWritableDatabase();
        int productId = 0;
        int defCompId = queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1");
        Cursor cursor = db.rawQuery(
                "SELECT * FROM " + DatabaseHelper.PRODUCT_TABLE +
                        "  WHERE lower(product_name) = ? " +
                        " AND company_id = " + defCompId + " " +
                        " LIMIT 1", new String[]{productName.trim().toLowerCase()}
        );
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                try {
                    int id = getNextId(db, DatabaseHelper.PRODUCT_TABLE, "product_id");
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("product_id", id);
                    values.put("product_type", 0);
                    values.put("product_name", productName);
                    values.put("product_code", "");
                    values.put("hsn_code", "");
                    values.put("sale_price", 0);
                    values.put("purchase_price", 0);
                    values.put("gst_id", 1);
                    values.put("stock", 0);
                    values.put("unit_id", 29);
                    values.put("sale_tax_excluding", 0);
                    values.put("purchase_tax_excluding", 0);
                    values.put("category_id", 0);
                    values.put("company_id", defCompId);
                    
                    long insertId = db.insert(PRODUCT_TABLE, null, values);
                    // Returning here skips setTransactionSuccessful. The finally block then rolls
                    // back and closes the database.
                    if (insertId == -1) {
                        return 0;
                    }
                    productId = (int) insertId;
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } else {
                // Reads the first column of SELECT *, so product_id must remain the first column
                // of product_tbl.
                productId = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return productId;
    }

    /**
     * Ensures a company exists, and that the company gets "Cash" and "Cheque" rows in
     * cash_bank_tbl. Every insert shares one transaction. Any return of 0 leaves it unmarked, so
     * everything inserted so far is rolled back. Only the first company row is examined, even if
     * several exist.
     */
    public int insertDefaultCompany(String email,String number){
        SQLiteDatabase db = this.getWritableDatabase();
        int companyId = 0;

        try {
            db.beginTransaction();
            // Check if exists
            Cursor cursor = db.rawQuery("SELECT * FROM company_tbl ", null);
            if (cursor != null) {
                try {
                    if( cursor.moveToFirst()) {
                        // If exists, ensure cash bank exists
                        companyId = cursor.getInt(0);

                        Cursor cursor2 = db.rawQuery("SELECT * FROM cash_bank_tbl WHERE company_id = " + companyId + " ", null);
                        boolean hasCash = false;
                        boolean hasCheque = false;
                        try {
                            if (cursor2 != null) {
                                // Check if Cash and Cheque are already in the table
                                cursor2.moveToFirst();
                                while (!cursor2.isAfterLast()) {
                                    // Column index 2 is read as cash_bank_name. Matching is exact
                                    // and case-sensitive, so a row named "cash" does not count as
                                    // Cash.
                                    String cashBankName = cursor2.getString(2);
                                    if (cashBankName.equals("Cash")) {
                                        hasCash = true;
                                    }
                                    if (cashBankName.equals("Cheque")) {
                                        hasCheque = true;
                                    }
                                    cursor2.moveToNext();
                                }
                            }
                            if(!hasCash) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("company_id", companyId);
                                contentValues.put("cash_bank_name", "Cash");
                                contentValues.put("isbank", 0);
                                long cashId = db.insert("cash_bank_tbl", null, contentValues);
                                if ((int) cashId <= 0) {
                                    return 0;
                                }
                            }
                            if(!hasCheque) {
                                ContentValues contentValues2 = new ContentValues();
                                contentValues2.put("company_id", companyId);
                                contentValues2.put("cash_bank_name", "Cheque");
                                contentValues2.put("isbank", 0);
                                long cashId2 = db.insert("cash_bank_tbl", null, contentValues2);
                                if ((int) cashId2 <= 0) {
                                    return 0;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }
                    }else{
                        // Insert Default Company
                        ContentValues values = new ContentValues();
                        values.put("company_id", getNextId(db, "company_tbl", "company_id"));
                        values.put("company_name", "Your Company");
                        values.put("company_email", email);
                        values.put("company_number", number);
                        values.put("is_default", 1);

                        // db.insert returns the new rowid, or -1 on failure. The result is cast to
                        // int and treated as the company id.
                        companyId = (int) db.insert("company_tbl", null, values);
                        if (companyId > 0) {
                            // Insert Default Cash Bank
                            ContentValues values2 = new ContentValues();
                            values2.put("company_id", companyId);
                            values2.put("cash_bank_name", "Cash");
                            values2.put("isbank", 0); // false

                            long cashId = db.insert("cash_bank_tbl", null, values2);
                            if ((int) cashId > 0) {

                                ContentValues values3 = new ContentValues();
                                values3.put("company_id", companyId);
                                values3.put("cash_bank_name", "Cheque");
                                values3.put("isbank", 0); // false

                                long cashId2 = db.insert("cash_bank_tbl", null, values3);
                                if ((int) cashId2 <= 0) {
                                    return 0;
                                }
                            } else {
                                return 0;
                            }
                        } else {
                            return 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }else{
                // Insert Default Company
                ContentValues values = new ContentValues();
                values.put("company_id", getNextId(db, "company_tbl", "company_id"));
                values.put("company_name", "Your Company");
                values.put("company_email", email);
                values.put("company_number", number);
                values.put("is_default", 1);

                companyId = (int) db.insert("company_tbl", null, values);
                if (companyId > 0) {
                    // Insert Default Cash Bank
                    ContentValues values2 = new ContentValues();
                    values2.put("company_id", companyId);
                    values2.put("cash_bank_name", "Cash");
                    values2.put("isbank", 0); // false

                    long cashId = db.insert("cash_bank_tbl", null, values2);
                    if ((int) cashId > 0) {

                        ContentValues values3 = new ContentValues();
                        values3.put("company_id", companyId);
                        values3.put("cash_bank_name", "Cheque");
                        values3.put("isbank", 0); // false

                        long cashId2 = db.insert("cash_bank_tbl", null, values3);
                        if ((int) cashId2 <= 0) {
                            return 0;
                        }
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        return companyId;
    }

    /**
     * Column order in transport_tbl must be id, name, address, GST, mobile. An empty table yields
     * an empty list.
     */
    public List<TransportModel> loadTransports() {
        List<TransportModel> categoryModelsList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor productCursor = db.rawQuery("select * from transport_tbl  ", null);
        for (productCursor.moveToFirst(); !productCursor.isAfterLast(); productCursor.moveToNext()) {
            TransportModel category = new TransportModel();
            category.setTransport_id(productCursor.getInt(0));
            category.setTransport_name(productCursor.getString(1));
            category.setTransport_address(productCursor.getString(2));
            category.setTransport_gst(productCursor.getString(3));
            category.setTransport_mobile(productCursor.getString(4));
            categoryModelsList.add(category);
        }
        productCursor.close();
        db.close();
        return categoryModelsList;
    }


    /**
     * Stock value for the default company: the sum of qty × price for CR rows minus the same sum
     * for DR rows. Only transactions strictly before dateString are counted. For example, CR rows
     * 10×5 and 4×2.5 give 60, and a DR row 3×5 gives 15, so the result is 45. The left joins and
     * IFNULL turn "no transactions" into 0. Returns 0 when no company is marked default.
     */
    public double getStockValue(String dateString) {
        double result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // transaction_date is compared to dateString as text, so the dd-MM-yyyy date is turned to
        // the stored yyyy-MM-dd, whose text order matches date order.
        String query = "SELECT c.company_id,  IFNULL(stc.credit_qty,0) - IFNULL(std.debit_qty, 0) as stock_val " +
                " FROM company_tbl c " +
                " LEFT JOIN (SELECT IFNULL(SUM(IFNULL(actual_qty,0) * IFNULL(price_unit,0)), 0) as credit_qty, company_id " +
                " FROM stock_transaction " +
                " WHERE transaction_date < '" + FormatUtils.toIsoDate(dateString) + "' AND amount_type = 'CR') as stc ON c.company_id = stc.company_id " +
                " LEFT JOIN (SELECT IFNULL(SUM(IFNULL(actual_qty,0) * IFNULL(price_unit,0)), 0) as debit_qty, company_id " +
                " FROM stock_transaction " +
                " WHERE transaction_date < '" + FormatUtils.toIsoDate(dateString) + "' AND amount_type = 'DR') as std ON c.company_id = std.company_id " +
                " WHERE c.is_default = 1";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getDouble(1);
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return result;
    }


    /**
     * Sums SGST, CGST and IGST on purchase invoices of the default company. Both fromDate and
     * selectedDate are included in the range.
     */
    public double getTaxTotal(String fromDate, String selectedDate) {
        double result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // SQLite's date() yields NULL for input it cannot parse. In that case no invoice matches.
        String query = "SELECT SUM(sgst_tax_amount) as sgst, SUM(cgst_tax_amount) as cgst, " +
                " SUM(igst_tax_amount) as igst " +
                " FROM purchase_master_tbl WHERE " +
                " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) " +
                " AND invoice_date >= date('" + FormatUtils.toIsoDate(fromDate) + "') " +
                " AND invoice_date <= date('" + FormatUtils.toIsoDate(selectedDate) + "') ";
        
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    double sgst = cursor.getDouble(0);
                    double cgst = cursor.getDouble(1);
                    double igst = cursor.getDouble(2);
                    result = sgst + cgst + igst;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return result;
    }

    // Row count of the table plus one
    public int getNextIdByCount(SQLiteDatabase db, String table_name) {
        final long nextLong = DatabaseUtils.queryNumEntries(db, table_name);
        return ((int) nextLong + 1);
    }

    /**
     * Column order in measurements_tbl must be id, name, short name. An empty table yields an
     * empty list.
     */
    public List<Units> loadUnits() {
        List<Units> categoryModelsList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor productCursor = db.rawQuery("select * from measurements_tbl", null);
        for (productCursor.moveToFirst(); !productCursor.isAfterLast(); productCursor.moveToNext()) {
            Units category = new Units();
            category.setUnit_id(productCursor.getInt(0));
            category.setUnit_name(productCursor.getString(1));
            category.setUnit_short_name(productCursor.getString(2));
            categoryModelsList.add(category);
        }
        productCursor.close();
        db.close();
        return categoryModelsList;
    }

    /*
     * Each method here opens its own database from the helper and closes it before returning. The
     * exception is getNextId, which works on a database handle supplied by the caller.
     */

    public static final String PURCHASE_ORDER_MASTER_TBL = "purchase_order_master_tbl";



    public double getPurchaseReturnTaxTotal(String startDate, String endDate){
        SQLiteDatabase db = this.getReadableDatabase();
        double tax_total = 0;
        // Only the company flagged is_default = 1 counts. If no company is flagged, the subquery
        // yields NULL, no row matches and the total stays 0. Both date bounds are inclusive and
        // compared as text, so invoice_date must hold plain YYYY-MM-DD values to fall inside the
        // range.
        final String queryGetTaxInfo = "SELECT SUM(sgst_tax_amount) as sgst, SUM(cgst_tax_amount) as cgst,  SUM(igst_tax_amount) as igst FROM purchase_return_master_tbl WHERE  company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) AND invoice_date >= date(?) AND invoice_date <= date(?) ";

        Cursor c = db.rawQuery(queryGetTaxInfo, new String[]{FormatUtils.toIsoDate(startDate), FormatUtils.toIsoDate(endDate)});
        if(c != null ){
            try{
                if(c.moveToFirst()){
                    // An aggregate query without GROUP BY returns exactly one row even when no
                    // invoice matches. The three tax heads are added into one figure, e.g. SGST 90
                    // + CGST 90 + IGST 0 gives 180.
                    tax_total = c.getDouble(0) + c.getDouble(1) + c.getDouble(2);
                }

            }finally {
                c.close();
            }


        }
        db.close();
        return tax_total;
    }


    /**
     * The caller owns db and must close it; this method leaves it open. The result is the highest
     * existing id plus one, e.g. MAX 41 gives 42. On an empty table MAX is NULL.
     */
    public int getNextId(SQLiteDatabase db, String table,
                         String idcol){
        String query = "SELECT MAX(" + idcol + ") FROM " + table;
        int nextId = 0;

        Cursor c = db.rawQuery(query, null);
        if(c != null){
            try {
                if(c.moveToFirst()){
                    nextId = c.getInt(0);
                }
            } finally {
                c.close();
            }
        } else {
            // If no cursor comes back, the row count stands in for the current maximum.
            nextId = (int) DatabaseUtils.queryNumEntries(db, table);
        }

        return ++nextId;
    }

    public boolean deleteCashBank(Integer bankId){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            // The movements and the account are removed in one transaction, so either both deletes
            // are kept or neither is.
            db.beginTransaction();
            // Movements referencing the account are deleted before the account row itself.
            db.delete("transaction_movement", "bank_cash_id = ? ", new String[]{Integer.toString(bankId)});
            db.delete("cash_bank_tbl", "cash_bank_id = ? ", new String[]{Integer.toString(bankId)});
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * This returns the units that unitId converts to, not unitId itself. Each row describes the
     * second unit of one conversion.
     */
    public List<Units> getUnitsForPrimary(int unitId){
        List<Units> units = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT uc.*, u.unit_name as primary_unit_name, u.unit_short as primary_unit_short_name,  u2.unit_name, u2.unit_short   FROM measurements_conv_tbl uc  LEFT JOIN measurements_tbl u ON uc.first_unit_id = u.unit_id  LEFT JOIN measurements_tbl u2 ON uc.second_unit_id = u2.unit_id  WHERE uc.first_unit_id = "+unitId;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            Units u = new Units();
            // The indexes are positional. Columns 0-3 come from measurements_conv_tbl, 4-5 are the
            // primary unit's name and short name, and 6-7 are the second unit's. Index 2 is the
            // second unit's id.
            u.setUnit_id(cursor.getInt(2));
            u.setUnit_name(cursor.getString(6));
            u.setUnit_short_name(cursor.getString(7));
            units.add(u);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return units;
    }

    /**
     * A purchase order is loaded into the sale bill model. Sale_id carries purchase_order_id, and
     * the line items reuse SalesBillItem.
     */
    public SaleBill getPurchaseOrderBill(int billId){
        SaleBill saleBill = new SaleBill();
        List<SalesBillItem> billItems = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select po.*, p.* from "+ PURCHASE_ORDER_MASTER_TBL +" po LEFT JOIN party_tbl p ON po.party_id = p.party_id WHERE po.purchase_order_id = "+billId+"";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor != null){
            cursor.moveToFirst();
        }
        // The indexes follow the column order of purchase_order_master_tbl. Adding or reordering a
        // column there shifts every position below, including the party fields.
        saleBill.setSale_id(cursor.getInt(0));
        saleBill.setInvoice_no(cursor.getInt(1));
        saleBill.setCompany_id(cursor.getInt(2));
        saleBill.setParty_id(cursor.getInt(3));
        // Stored dates are converted to display form here, so the bill never carries the stored
        // format.
        saleBill.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(4)));
        saleBill.setDue_date(FormatUtils.toDisplayDate(cursor.getString(5)));
        saleBill.setInvoice_notes(cursor.getString(6));
        saleBill.setState(cursor.getString(7));
        saleBill.setTaxable_amount(cursor.getDouble(8));
        saleBill.setSgst_tax_amount(cursor.getDouble(9));
        saleBill.setCgst_tax_amount(cursor.getDouble(10));
        saleBill.setIgst_tax_amount(cursor.getDouble(11));
        saleBill.setDiscount_amount(cursor.getDouble(12));
        saleBill.setRound_off(cursor.getDouble(13));
        saleBill.setTotal_amount(cursor.getDouble(14));
        saleBill.setPaid_amount(cursor.getDouble(15));
        saleBill.setPayment_mode(cursor.getInt(16));
        saleBill.setPayment_ref_no(cursor.getString(17));
        saleBill.setSaleOrderId(cursor.getInt(18));
        Party party = new Party();
        // The party columns from p.* start at index 20, right after the purchase order columns.
        // With LEFT JOIN and no matching party, these fields come back empty.
        party.setParty_id(cursor.getInt(20));

        party.setParty_name(cursor.getString(23));
        party.setParty_phone(cursor.getString(24));
        party.setParty_gst_number(cursor.getString(26));
        party.setParty_address(cursor.getString(27));
        saleBill.setParty(party);
        cursor.close();
        //Now fetch all the line items for this purchase order
        String ItemQuery = "SELECT sdm.*, p.product_name FROM purchase_order_details_tbl sdm LEFT JOIN "+PRODUCT_TABLE+" p ON sdm.product_id = p.product_id WHERE sdm.purchase_order_id = "+billId;
        Cursor itemCursor = db.rawQuery(ItemQuery, null);
        itemCursor.moveToFirst();
        while (!itemCursor.isAfterLast()){
            SalesBillItem billItem = new SalesBillItem();
            billItem.setSale_detail_id(itemCursor.getInt(0));
            billItem.setSale_id(itemCursor.getInt(1));
            billItem.setProduct_id(itemCursor.getInt(3));
            billItem.setItem_description(itemCursor.getString(4));
            billItem.setItem_serial_no(itemCursor.getString(5));
            billItem.setHsn(itemCursor.getString(6));
            billItem.setMeasurement_id(itemCursor.getInt(7));
            billItem.setMeasurement(itemCursor.getString(8));
            billItem.setSale_rate(itemCursor.getDouble(9));
            // Column 10 marks a rate entered with GST included. In that case the base price is
            // taken out of the rate. With 0% GST the rate is used as is.
            if(itemCursor.getInt(10) == 1 && itemCursor.getDouble(13) > 0) {
                // For example, rate 118 with 18% GST gives 118 / 1.18 = 100.
                billItem.setBase_price(itemCursor.getDouble(9)/(1+(itemCursor.getDouble(13)/100)));
            } else {
                billItem.setBase_price(itemCursor.getDouble(9));
            }

            billItem.setIncluding_gst(itemCursor.getInt(10) == 1);
            billItem.setQty(itemCursor.getDouble(11));
            billItem.setGst_id(itemCursor.getInt(12));
            billItem.setGst_per(itemCursor.getDouble(13));
            // Columns 14-19 of purchase_order_details_tbl are not read. The discount fields start
            // at index 20.
            billItem.setDiscount_per(itemCursor.getDouble(20));
            billItem.setDiscount_per_unit(itemCursor.getDouble(21));
            billItem.setDiscount_amount(itemCursor.getDouble(22));
            billItem.setCess(itemCursor.getDouble(23));
            billItem.setCess_amount(itemCursor.getDouble(24));
            billItem.setTaxable_amount(itemCursor.getDouble(25));
            billItem.setGst_amount(itemCursor.getDouble(26));
            billItem.setTotal_amount(itemCursor.getDouble(27));
            // product_name is the one column added after sdm.*, so its index depends on the width
            // of the details table.
            billItem.setProduct_name(itemCursor.getString(29));
            billItems.add(billItem);
            itemCursor.moveToNext();
        }
        saleBill.setSalesBillItems(billItems);
        itemCursor.close();


        db.close();
        return saleBill;
    }


    public double getSalesTotal(String startDate, String endDate){
        SQLiteDatabase db = this.getReadableDatabase();
        double sales_total = 0;
        // The filter matches getPurchaseReturnTaxTotal: default company only, both dates
        // inclusive. The sum covers total_amount, so discounts and round-off are already included.
        String queryForSales = "SELECT SUM(total_amount) as totalsale  FROM sales_master_tbl WHERE  company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) AND invoice_date >= date(?) AND invoice_date <= date(?) ";
        Cursor c = db.rawQuery(queryForSales, new String[]{FormatUtils.toIsoDate(startDate), FormatUtils.toIsoDate(endDate)});
        if(c != null){
            try{
                if(c.moveToFirst()) {
                    sales_total = c.getDouble(0);
                }
            }finally {
                c.close();
            }
        }

        db.close();
        return sales_total;
    }

    /**
     * A party counts as used once any listed sales, purchase, payment or expense table references
     * its party_id. A true result means none of those tables has a row for it.
     */
    public boolean isPartyUnused(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean unused = true;
        try{
            if (DatabaseUtils.queryNumEntries(
                    db,
                    "sales_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "money_in_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "money_out_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "sales_return_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }
            if (DatabaseUtils.queryNumEntries(
                    db,
                    "sales_return_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "sales_order_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "sales_estimate_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "purchase_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }
            if (DatabaseUtils.queryNumEntries(
                    db,
                    "purchase_return_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "purchase_order_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "expense_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.close();
        }

        return unused;
    }

    public boolean deleteCompanyData(Integer companyId){
        SQLiteDatabase db = this.getWritableDatabase();
        // Every delete runs in one transaction. If any statement throws, setTransactionSuccessful
        // is never reached and endTransaction rolls the whole company removal back.
        db.beginTransaction();
        try{
            // Each detail table is cleared before its master table. The detail delete finds its
            // rows through a subquery on the master, so reversing the order would leave those
            // details behind.
            db.execSQL("DELETE FROM sales_details_tbl WHERE sale_id in (SELECT sale_id FROM sales_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM sales_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM sales_return_details_tbl WHERE sale_return_id in (SELECT sale_return_id FROM sales_return_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM sales_return_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM sales_order_details_tbl WHERE sale_order_id in (SELECT sale_order_id FROM sales_order_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM sales_order_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM sales_estimate_details_tbl WHERE sale_estimate_id in (SELECT sale_estimate_id FROM sales_estimate_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM sales_estimate_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM delivery_challan_details_tbl WHERE delivery_challan_id in (SELECT delivery_challan_id FROM delivery_challan_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM delivery_challan_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM money_in_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM money_out_tbl WHERE company_id = '"+companyId+"' ");

            // Purchase
            db.execSQL("DELETE FROM purchase_details_tbl WHERE purchase_id in (SELECT purchase_id FROM purchase_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM purchase_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM purchase_return_details_tbl WHERE purchase_return_id in (SELECT purchase_return_id FROM purchase_return_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM purchase_return_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM purchase_order_details_tbl WHERE purchase_order_id in (SELECT purchase_order_id FROM purchase_order_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM purchase_order_master_tbl WHERE company_id = '"+companyId+"' ");

            // Expense
            db.execSQL("DELETE FROM expense_details_tbl WHERE expense_id in (SELECT expense_id FROM expense_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM expense_tbl WHERE company_id = '"+companyId+"' ");



            // Transaction Movement
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'SALE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'SALERETURN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'SALEORDER' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'PURCHASE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'PURCHASERETURN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'PURCHASEORDER' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'EXPENSE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'MONEYIN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'MONEYOUT' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'CHEQUE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'BANK' AND company_id = '"+companyId+"' ");

            //Ledger Movement
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'SALE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'SALERETURN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'SALEORDER' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'PURCHASE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'PURCHASERETURN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'PURCHASEORDER' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'EXPENSE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'MONEYIN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'MONEYOUT' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'DELIVERYCHALLAN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'PARTY' AND company_id = '"+companyId+"' ");


            //Stock Transactions
            db.execSQL("DELETE FROM stock_transaction WHERE reference_object = 'SALE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM stock_transaction WHERE reference_object = 'PURCHASE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM stock_transaction WHERE reference_object = 'SALERETURN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM stock_transaction WHERE reference_object = 'PURCHASERETURN' AND company_id = '"+companyId+"' ");


            //Parties, Product, Cash/Bank and Company
            db.execSQL("DELETE FROM party_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM product_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM cash_bank_tbl WHERE company_id = '"+companyId+"' ");

            // The company row goes last, once nothing else in this transaction still refers to its
            // id.
            db.execSQL("DELETE FROM company_tbl WHERE company_id = '"+companyId+"' ");
           db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        return true;
    }

    /**
     * One conversion query runs per unit, so the cost grows with the number of units in
     * measurements_tbl.
     */
    public List<UnitConvoModel> getAllUnitConversions(){
        List<UnitConvoModel> unitConvoModels = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        final String unitQuery = "select * from measurements_tbl";
        Cursor unitCursor = db.rawQuery(unitQuery, null);
        unitCursor.moveToFirst();
        while (!unitCursor.isAfterLast()){
            UnitConvoModel convoModel = new UnitConvoModel();
            List<ConvoModel> models = new ArrayList<>();
            convoModel.setUnit_id(unitCursor.getInt(0));
            convoModel.setUnit_name(unitCursor.getString(1));
            convoModel.setUnit_short_name(unitCursor.getString(2));
            String query = "SELECT uc.*, u.unit_name as primary_unit_name, u.unit_short as primary_unit_short_name, u2.unit_name, u2.unit_short  " +
                    "FROM measurements_conv_tbl uc " +
                    "LEFT JOIN measurements_tbl u ON uc.first_unit_id = u.unit_id " +
                    "LEFT JOIN measurements_tbl u2 ON uc.second_unit_id = u2.unit_id " +
                    "WHERE uc.first_unit_id = "+unitCursor.getInt(0);
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                ConvoModel model = new ConvoModel();
                model.setUnit_convo_id(cursor.getInt(0));
                model.setPrimary_unit(cursor.getInt(1));
                model.setSecond_unit(cursor.getInt(2));
                model.setConvo_rate(cursor.getDouble(3));
                // Names are shown as "name (short)". If a joined unit is missing, Java string
                // concatenation turns its null parts into the text "null".
                model.setPrimary_unit_name(cursor.getString(4) + " (" + cursor.getString(5) + ")");
                model.setSecond_unit_name(cursor.getString(6) + " (" + cursor.getString(7) + ")");
                models.add(model);
                cursor.moveToNext();
            }
            // Conversions are set only when at least one exists, so a unit without conversions
            // keeps whatever default UnitConvoModel gives it.
            if(models.size() > 0 ){
                convoModel.setConversions(models);
            }
            cursor.close();
            unitConvoModels.add(convoModel);
            unitCursor.moveToNext();

        }
        unitCursor.close();
        db.close();
        return unitConvoModels;
    }

    public static final String purchaseReturnMasterTable = "purchase_return_master_tbl";
    public static final String purchaseOrderDetailsTable = "purchase_order_details_tbl";


    /**
     * True means no product row carries this category_id.
     */
    public boolean isCategoryEmpty(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean flag = true;
        try {

            long count = DatabaseUtils.queryNumEntries(db, PRODUCT_TABLE, "category_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return flag;
    }
    /**
     * True means none of the eight sales, purchase and challan detail tables has a row for this
     * product. Any single match makes it false, and all eight counts always run.
     */
    public boolean isProductUsed(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean flag = true;
        try {
            long count = DatabaseUtils.queryNumEntries(db, "sales_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "sales_return_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "sales_order_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "sales_estimate_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "purchase_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "purchase_return_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "purchase_order_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "delivery_challan_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return flag;
    }
    public List<Party> listParties(int id) {
        List<Party> parties = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns an empty list when no party has this id. The column mapping below relies on the
        // party_tbl column order, as in loadParty.
        String sql = "select * from party_tbl WHERE party_id = " + id + "  ";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Party party = new Party();

            party.setParty_id(cursor.getInt(0));
            party.setCompany_id(cursor.getInt(1));
            party.setParty_type(cursor.getString(2));
            party.setParty_name(cursor.getString(3));
            party.setParty_phone(cursor.getString(4));
            party.setParty_gst_type(cursor.getString(5));
            party.setParty_gst_number(cursor.getString(6));
            party.setParty_address(cursor.getString(7));
            party.setParty_state(cursor.getString(8));
            party.setParty_pincode(cursor.getString(9));
            party.setHas_delivery_address(cursor.getInt(10));
            party.setSame_as_billing(cursor.getInt(11));
            party.setParty_delivery_state(cursor.getString(12));
            party.setParty_delivery_pincode(cursor.getString(13));
            party.setParty_delivery_address(cursor.getString(14));
            party.setParty_opening_bal(cursor.getDouble(15));
            party.setParty_open_bal_type(cursor.getString(16));
            party.setParty_payment_term(cursor.getString(17));
            party.setParty_station(cursor.getString(18));

            parties.add(party);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return parties;
    }
    /**
     * Uses the caller's database and leaves it open, so the caller stays in charge of closing it.
     * When no row matches, it returns a new Party with unset fields, never null.
     */
    public Party loadParty(SQLiteDatabase db, int id) {
        Party party = new Party();
        try {
            String sql = "select * from party_tbl WHERE party_id = " + id + "  ";

            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Columns are read by position from select *, so this mapping depends on the
                // column order of party_tbl.
                party.setParty_id(cursor.getInt(0));
                party.setCompany_id(cursor.getInt(1));
                party.setParty_type(cursor.getString(2));
                party.setParty_name(cursor.getString(3));
                party.setParty_phone(cursor.getString(4));
                party.setParty_gst_type(cursor.getString(5));
                party.setParty_gst_number(cursor.getString(6));
                party.setParty_address(cursor.getString(7));
                party.setParty_state(cursor.getString(8));
                party.setParty_pincode(cursor.getString(9));
                party.setHas_delivery_address(cursor.getInt(10));
                party.setSame_as_billing(cursor.getInt(11));
                party.setParty_delivery_state(cursor.getString(12));
                party.setParty_delivery_pincode(cursor.getString(13));
                party.setParty_delivery_address(cursor.getString(14));
                party.setParty_opening_bal(cursor.getDouble(15));
                party.setParty_open_bal_type(cursor.getString(16));
                party.setParty_payment_term(cursor.getString(17));
                party.setParty_station(cursor.getString(18));

                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return party;
    }
    public boolean deleteExpense(Integer id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();

            // Ledger, movement and cheque rows are matched by the EXPENSE tag plus the expense id.
            // The tag must match the one used when those rows were written, or they are left
            // behind.
            sqLiteDatabase.delete("ledger_tbl", "reference_id = ? AND reference_object = 'EXPENSE' ", new String[]{Integer.toString(id)});
            sqLiteDatabase.delete("transaction_movement", "reference_id = ? AND reference_object = 'EXPENSE' ", new String[]{Integer.toString(id)});
            sqLiteDatabase.delete("cheque_tbl", "reference_id = ? AND reference_object = 'EXPENSE' ", new String[]{Integer.toString(id)});

            // Detail rows go before the master row. Every delete shares one transaction, so a
            // failure part way rolls all of them back.
            sqLiteDatabase.delete("expense_details_tbl", "expense_id = ? ", new String[]{Integer.toString(id)});
            sqLiteDatabase.delete("expense_tbl", "expense_id = ? ", new String[]{Integer.toString(id)});

            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return true;
    }
    public boolean deleteMoneyTransaction(Integer id, boolean is_money_out) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();

            // The tag picked by is_money_out must match the one used when the entry was posted.
            // The same id is then read as a moneyout_id or a moneyin_id, depending on the flag.
            sqLiteDatabase.delete("ledger_tbl", "reference_id = ? AND reference_object = ? ", new String[]{Integer.toString(id), is_money_out ? "MONEYOUT" : "MONEYIN"});
            sqLiteDatabase.delete("transaction_movement", "reference_id = ? AND reference_object = ? ", new String[]{Integer.toString(id), is_money_out ? "MONEYOUT" : "MONEYIN"});
            sqLiteDatabase.delete("cheque_tbl", "reference_id = ? AND reference_object = ? ", new String[]{Integer.toString(id), is_money_out ? "MONEYOUT" : "MONEYIN"});
            if (is_money_out) {
                sqLiteDatabase.delete("money_out_tbl", "moneyout_id = ? ", new String[]{Integer.toString(id)});
            } else {
                sqLiteDatabase.delete("money_in_tbl", "moneyin_id = ? ", new String[]{Integer.toString(id)});
            }
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return true;
    }
    public double getSalesTaxTotal(String from_date, String end_date) {

        double total_tax = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // An aggregate with no GROUP BY returns one row even when no invoice matches, and the sums
        // in that row are NULL.
        String sql = "SELECT SUM(sgst_tax_amount) as sgst, SUM(cgst_tax_amount) as cgst, " +
                " SUM(igst_tax_amount) as igst " +
                "FROM sales_master_tbl " +
                "WHERE  company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) " +
                "AND invoice_date >= date(?) " +
                "AND invoice_date <= date(?) ";
        // Both bounds are inclusive. invoice_date is compared as text against date(?), so it must
        // be stored in the same YYYY-MM-DD form that date() returns, and an argument date() cannot
        // parse yields NULL and matches nothing.
        Cursor cursor = db.rawQuery(sql, new String[]{FormatUtils.toIsoDate(from_date), FormatUtils.toIsoDate(end_date)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    double sgst = cursor.getDouble(0);
                    double cgst = cursor.getDouble(1);
                    double igst = cursor.getDouble(2);
                    // Adds the three tax heads into one figure, e.g. sgst 90 + cgst 90 + igst 0
                    // gives 180.
                    total_tax = sgst + cgst + igst;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return total_tax;
    }
    public double getSalesReturnTaxTotal(String from_date, String end_date) {

        double total_tax = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // Same period and company rules as getSalesTaxTotal, but totals the tax on sales returns.
        String sql = "SELECT SUM(sgst_tax_amount) as sgst, SUM(cgst_tax_amount) as cgst, " +
                " SUM(igst_tax_amount) as igst " +
                "FROM sales_return_master_tbl " +
                "WHERE  company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) " +
                "AND invoice_date >= date(?) " +
                "AND invoice_date <= date(?) ";
        Cursor cursor = db.rawQuery(sql, new String[]{FormatUtils.toIsoDate(from_date), FormatUtils.toIsoDate(end_date)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    double sgst = cursor.getDouble(0);
                    double cgst = cursor.getDouble(1);
                    double igst = cursor.getDouble(2);
                    total_tax = sgst + cgst + igst;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return total_tax;
    }
    public boolean deleteDeliveryChallan(Integer id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();

            // Only ledger rows are removed for a delivery challan. This method deletes no
            // transaction_movement or cheque_tbl rows for it.
            sqLiteDatabase.delete("ledger_tbl", "reference_id = ? AND reference_object = 'DELIVERYCHALLAN' ", new String[]{Integer.toString(id)});

            sqLiteDatabase.delete("delivery_challan_details_tbl", "delivery_challan_id = ? ", new String[]{Integer.toString(id)});
            sqLiteDatabase.delete("delivery_challan_master_tbl", "delivery_challan_id = ? ", new String[]{Integer.toString(id)});

            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return true;
    }
    public List<CashBankModel> listCashBanksExcept(int except_id, boolean except_bank) {
        List<CashBankModel> cashBankModels = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "";
        // except_bank drops only the account whose name is exactly 'Cheque'.
        if (except_bank) {
            sql = "select * from cash_bank_tbl  " +
                    "WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) " +
                    "AND cash_bank_name != 'Cheque' ";
        } else {
            sql = "select * from cash_bank_tbl  " +
                    "WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1)";
        }
        // An except_id of 0 or below excludes nothing. The appended AND works with either query
        // above, since both already end in a WHERE condition.
        if (except_id > 0) {
            sql += " AND cash_bank_id !=  " + except_id;
        }
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CashBankModel cashBankModel = new CashBankModel();

            cashBankModel.setCash_bank_id(cursor.getInt(0));
            // Only the id (column 0) and the name (column 2) are filled in. Other fields of the
            // model keep their defaults.
            cashBankModel.setCash_bank_name(cursor.getString(2));
            cashBankModels.add(cashBankModel);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return cashBankModels;
    }
    public List<CashBankModel> listCashBanks(boolean except_bank) {
        List<CashBankModel> cashBankModels = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "";
        // Same filter as listCashBanksExcept, without excluding any single account.
        if (except_bank) {
            sql = "select * from cash_bank_tbl  " +
                    "WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) " +
                    "AND cash_bank_name != 'Cheque' ";
        } else {
            sql = "select * from cash_bank_tbl  " +
                    "WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1)";
        }

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CashBankModel cashBankModel = new CashBankModel();

            cashBankModel.setCash_bank_id(cursor.getInt(0));
            cashBankModel.setCash_bank_name(cursor.getString(2));
            cashBankModels.add(cashBankModel);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return cashBankModels;
    }
    public List<CashBankModel> listBankAccounts(int lastId) {
        List<CashBankModel> bank_accounts = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "";
        // Keyset paging: lastId 0 loads the newest 20 bank accounts, and any other value loads the
        // 20 ids just below it. Callers pass the smallest id of the previous page, since rows come
        // in descending id order.
        if (lastId != 0) {
            // The LEFT JOINs with IFNULL keep accounts that have no transaction_movement rows, so
            // they still appear, with credit and debit of 0.
            sql = "SELECT cb.*, IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit " +
                    " FROM cash_bank_tbl cb " +
                    " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as cr, bank_cash_id " +
                    " FROM transaction_movement WHERE amount_type = 'CR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " GROUP BY bank_cash_id) as cr ON cb.cash_bank_id = cr.bank_cash_id " +
                    " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as dr, bank_cash_id " +
                    " FROM transaction_movement WHERE amount_type = 'DR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " GROUP BY bank_cash_id) as dr ON cb.cash_bank_id = dr.bank_cash_id " +
                    " WHERE cb.isbank = 1 AND cb.cash_bank_id < " +
                    lastId +
                    "  AND cb.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  ORDER BY cb.cash_bank_id DESC LIMIT 20";
        } else {
            sql = "SELECT cb.*, IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit " +
                    " FROM cash_bank_tbl cb " +
                    " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as cr, bank_cash_id " +
                    " FROM transaction_movement WHERE amount_type = 'CR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " GROUP BY bank_cash_id) as cr ON cb.cash_bank_id = cr.bank_cash_id " +
                    " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as dr, bank_cash_id " +
                    " FROM transaction_movement WHERE amount_type = 'DR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " GROUP BY bank_cash_id) as dr ON cb.cash_bank_id = dr.bank_cash_id " +
                    " WHERE cb.isbank = 1 " +
                    " AND cb.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  ORDER BY cb.cash_bank_id DESC LIMIT 20 ";
        }
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CashBankModel cashBankModel = new CashBankModel();
            cashBankModel.setCash_bank_id(cursor.getInt(0));
            cashBankModel.setCompany_id(cursor.getInt(1));
            cashBankModel.setCash_bank_name(cursor.getString(2));
            cashBankModel.setIsbank(cursor.getInt(3));
            cashBankModel.setOpening_bal(cursor.getDouble(4));
            cashBankModel.setOpening_bal_date(FormatUtils.toDisplayDate(cursor.getString(5)));
            cashBankModel.setPrint_upi(cursor.getInt(6));
            cashBankModel.setPrint_bank_account(cursor.getInt(7));
            cashBankModel.setBank_account_no(cursor.getString(8));
            cashBankModel.setIfsc_code(cursor.getString(9));
            cashBankModel.setBank_name(cursor.getString(10));
            cashBankModel.setUpi_id(cursor.getString(11));
            cashBankModel.setAccount_holder_name(cursor.getString(12));
            cashBankModel.setIs_default(cursor.getInt(13));
            // Credit and debit sit right after the cb.* columns, so indexes 14 and 15 hold only
            // while cash_bank_tbl has exactly 14 columns; adding a column shifts them. Balance is
            // credit minus debit, e.g. 5000 in and 1200 out gives 3800.
            cashBankModel.setBalance(cursor.getDouble(14) - cursor.getDouble(15));
            bank_accounts.add(cashBankModel);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return bank_accounts;
    }
    public List<SalesItem> listPurchaseOrders(int lastId) {
        List<SalesItem> salesItems = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql;
        // Same keyset paging as listBankAccounts: 0 loads the newest 20 orders, and otherwise it
        // loads the 20 ids below lastId. Results are limited to the default company and the
        // current financial year.
        if (lastId == 0) {

            sql = "select sm.purchase_order_id, sm.order_no, sm.order_date, sm.total_amount," +
                    " sm.paid_amount,  pt.party_name, sm.purchase_invoice_id " +
                    " from purchase_order_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id " +
                    "  " +
                    " WHERE sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.purchase_order_id DESC LIMIT 20 ";
        } else {

            sql = "select sm.purchase_order_id, sm.order_no, sm.order_date, sm.total_amount, " +
                    "sm.paid_amount,  pt.party_name, sm.purchase_invoice_id " +
                    " from purchase_order_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id " +
                    " " +
                    " WHERE sm.purchase_order_id < " + lastId +
                    "  AND sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.purchase_order_id DESC " +
                    " LIMIT 20 ";
        }
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SalesItem salesItem = new SalesItem();
            salesItem.setSale_id(cursor.getInt(0));
            salesItem.setSale_invoiceno(cursor.getInt(1));
            salesItem.setSale_date(FormatUtils.toDisplayDate(cursor.getString(2)));
            salesItem.setCustomer_name(cursor.getString(5));
            salesItem.setSale_amount(cursor.getDouble(3));
            // Due is total minus paid, e.g. an order of 1000 with 400 paid is due 600. Indexes
            // follow the select list, not the table layout.
            salesItem.setDue_amount(cursor.getDouble(3) - cursor.getDouble(4));
            salesItem.setSale_invoice_id(cursor.getInt(6));
            salesItems.add(salesItem);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return salesItems;
    }
    public boolean resetChequeStatus(ChequeModel cheque) {
        boolean flag = false;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            // Removes the movement rows booked when the cheque was deposited or transferred, then
            // returns the cheque to OPEN with its deposit fields cleared. Both steps share one
            // transaction, so a cheque is never reopened while its movement rows remain.
            long ok = sqLiteDatabase.delete("transaction_movement", " reference_id =  ?   AND reference_object = ? ",
                    new String[]{String.valueOf(cheque.getCheque_id()), "CHEQUE"});
            if (ok != -1L) {
                ContentValues cv = new ContentValues();

                cv.put("status", "OPEN");
                cv.putNull("transfer_date");
                cv.putNull("deposite_account_id");
                cv.putNull("cheque_deposite_desc");

                long edited = sqLiteDatabase.update("cheque_tbl", cv,
                        "cheque_id=?", new String[]{String.valueOf(cheque.getCheque_id())});
                if (edited != -1L) {
                    flag = true;
                    // Only this call commits. Leaving the block without it makes endTransaction
                    // roll back both the delete and the update.
                    sqLiteDatabase.setTransactionSuccessful();
                }
            }
        } catch (Exception e) {
            flag = true;
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return flag;
    }
    /**
     * Results are not returned but written into the static DemoData fields, so callers must read
     * them after this call. The total covers the default company and the current financial year,
     * and the record count is stored as a string.
     */
    public void loadExpenseSummary() {
        SQLiteDatabase db = this.getReadableDatabase();
        String laSQL = "SELECT SUM(total_amount) as totalexp, COUNT(*) as record  " +
                " FROM expense_tbl WHERE " +
                " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) " +
                " AND " +
                " financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1)";
        Cursor laCursor = db.rawQuery(laSQL, null);
        if (laCursor != null) {
            try {
                if (laCursor.moveToFirst()) {
                    DemoData.lastAmount = laCursor.getDouble(0);
                    DemoData.defaultValue = laCursor.getString(1);
                }
            } finally {
                laCursor.close();
            }
        }
        db.close();
    }

    /**
     * Returns a Party with only default values when the id has no row or belongs to a company
     * other than the default one.
     */
    public Party loadParty(int partyId){
        Party obj = new Party();
        SQLiteDatabase db = this.getReadableDatabase();
        // Credit and debit sum ledger balances from the current financial year and every year that
        // starts before it. Orders and estimates are left out, so they never move the balance.
        String sql = "SELECT pt.*, IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit, c.company_name FROM party_tbl pt "
                + " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as cr, party_id "
                + " FROM ledger_tbl WHERE amount_type = 'CR' "
                + " AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') "
                + " AND party_id = " + partyId
                + "  AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1)) "
                + " GROUP BY party_id) as cr ON pt.party_id = cr.party_id "
                + " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as dr, party_id FROM ledger_tbl "
                + " WHERE amount_type = 'DR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') "
                + " AND party_id = " + partyId
                + "  AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1)) "
                + " GROUP BY party_id) as dr ON pt.party_id = dr.party_id "
                + " LEFT JOIN company_tbl c ON pt.company_id = c.company_id "
                + " WHERE pt.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                + " AND pt.party_id = " + partyId + "  ORDER BY pt.party_id DESC LIMIT 1 ";
        try {
            Cursor cursor = db.rawQuery(sql, null);
            // The query is limited to one row, and the break below stops after the first row
            // anyway.
            if(cursor.moveToFirst()){
                do {
                    // These positions follow the column order of party_tbl through pt.*. Index 19
                    // is skipped, and 20 to 22 are the aliased credit, debit and company_name that
                    // come after the table's columns.
                    obj.setParty_id(cursor.getInt(0));
                    obj.setCompany_id(cursor.getInt(1));
                    obj.setParty_type(cursor.getString(2));
                    obj.setParty_name(cursor.getString(3));
                    obj.setParty_phone(cursor.getString(4));

                    obj.setParty_gst_type(cursor.getString(5));
                    obj.setParty_gst_number(cursor.getString(6));

                    obj.setParty_address(cursor.getString(7));
                    obj.setParty_state(cursor.getString(8));
                    obj.setParty_pincode(cursor.getString(9));
                    obj.setHas_delivery_address(cursor.getInt(10));
                    obj.setSame_as_billing(cursor.getInt(11));
                    obj.setParty_delivery_state(cursor.getString(12));
                    obj.setParty_delivery_pincode(cursor.getString(13));
                    obj.setParty_delivery_address(cursor.getString(14));
                    obj.setParty_opening_bal(cursor.getDouble(15));
                    obj.setParty_open_bal_type(cursor.getString(16));
                    obj.setParty_payment_term(cursor.getString(17));
                    obj.setParty_station(cursor.getString(18));

                    obj.setCredit_bal(cursor.getDouble(20));
                    obj.setDebit_bal(cursor.getDouble(21));
                    obj.setCompany_name(cursor.getString(22));
                    break;
                }while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The database is closed here even if the query throws; the Party is still returned.
            db.close();
        }
        return obj;
    }

    /**
     * The results go into the DemoData static fields, not a return value: the sum of current-year
     * purchase orders and the row count read as text.
     */
    public void loadPurchaseOrderTotals() {
        String sql = "SELECT SUM(total_amount) as total_sale, COUNT(*) as record "
                + " FROM purchase_order_master_tbl "
                + " WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null){
            try {
                while (cursor.moveToFirst()){
                    DemoData.lastAmount = cursor.getDouble(0);
                    DemoData.defaultValue = cursor.getString(1);
                    break;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
    }

    // Two linked movements: DR on the given account, CR on the model's account.
    public long saveBankTransfer(int cashcash_bank_id, CashBankModel obj){
        Integer z = 0;
        Company co = getCompany(0);
        SQLiteDatabase db = this.getWritableDatabase();
        queryInt(db, "SELECT * FROM cash_bank_tbl WHERE cash_bank_name = 'Cash' LIMIT 1");
        int yearID = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
        long interimID = -1;
        // The "from" model is the account on the CR row and the "to" model is the account on the
        // DR row. Each row's description therefore names the other account.
        CashBankModel fromCbModel = loadCashBank(db, obj.getCash_bank_id());
        CashBankModel toCbModel = loadCashBank(db, cashcash_bank_id);
        String _bank = "";
        if(obj.getBank_name() != null && !obj.getBank_name().isEmpty())
            _bank = " - " + obj.getBank_name();
        String title = "Bank Transfer";
        // The movement is labelled a withdrawal only when the credited account is the non-bank
        // account named exactly "Cash".
        if(fromCbModel.getIsbank() == 0 && fromCbModel.getCash_bank_name() != null && fromCbModel.getCash_bank_name().equals("Cash"))
            title = "Cash Withdrawal";
        try {
            db.beginTransaction();
            ContentValues fromCV = new ContentValues();
            fromCV.put("company_id", co.getCompany_id());
            fromCV.put("reference_object", "BANK");
            fromCV.putNull("reference_id");
            fromCV.putNull("party_id");
            fromCV.put("bank_cash_id", cashcash_bank_id);
            // The DR row adds the account name only when that account is a bank.
            fromCV.put("transaction_desc", title + (fromCbModel.getIsbank() == 1 && fromCbModel.getCash_bank_name() != null && !fromCbModel.getCash_bank_name().isEmpty() ? " (" + fromCbModel.getCash_bank_name() + ")" : "") + _bank);
            fromCV.put("transaction_date", FormatUtils.toIsoDate(obj.getOpening_bal_date()));
            fromCV.put("amount_type", "DR");
            fromCV.put("total_amount", obj.getBalance());
            fromCV.put("paid_amount", obj.getBalance());
            fromCV.put("balance", z);
            fromCV.put("financial_year_id", yearID);
            long fromID = db.insert("transaction_movement", null, fromCV);
            // Returning before setTransactionSuccessful makes endTransaction in finally roll back
            // the whole transfer.
            if (fromID == -1) return -1;
            ContentValues toCV = new ContentValues();
            toCV.put("company_id", co.getCompany_id());
            toCV.put("reference_object", "BANK");
            // The CR row points back to the DR row, which pairs the two halves of the transfer.
            toCV.put("reference_id", fromID);
            toCV.putNull("party_id");
            toCV.put("bank_cash_id", obj.getCash_bank_id());
            toCV.put("transaction_desc", title + (toCbModel.getCash_bank_name() != null && !toCbModel.getCash_bank_name().isEmpty() ? " (" + toCbModel.getCash_bank_name() + ")" : "") + _bank);
            toCV.put("transaction_date", FormatUtils.toIsoDate(obj.getOpening_bal_date()));
            toCV.put("amount_type", "CR");
            toCV.put("total_amount", obj.getBalance());
            toCV.put("paid_amount", obj.getBalance());
            toCV.put("balance", z);
            toCV.put("financial_year_id", yearID);
            interimID = db.insert("transaction_movement", null, toCV);
            // A failed second insert also rolls back the first one, so a one-sided transfer is
            // never committed.
            if (interimID == -1) return -1;
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        // This is the id of the CR row, or -1 when an insert failed or an exception was thrown.
        return interimID;
    }

    public boolean deletePurchaseOrder(Integer oid){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The ledger entries, header and detail rows are removed in one transaction, so a
            // failure part-way keeps all of them.
            db.beginTransaction();
            db.delete("ledger_tbl", "reference_id = ? AND reference_object = 'PURCHASEORDER' ", new String[]{Integer.toString(oid)});
            db.delete("purchase_order_master_tbl", "purchase_order_id = ? ", new String[]{Integer.toString(oid)});
            db.delete("purchase_order_details_tbl", "purchase_order_id = ? ", new String[]{Integer.toString(oid)});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        // Callers get true whatever the deletes did.
        return true;
    }

    public double getCashBankBalance(int cashId){
        double amount = 0;
        // The balance is CR minus DR over paid_amount for every financial year of the default
        // company. For example, CR 1000 and DR 250 give 750.
        String sql = "SELECT (IFNULL(cr.cr,0) -  IFNULL(dr.dr,0)) as balance "
                + " FROM cash_bank_tbl cb "
                + " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as cr, bank_cash_id "
                + " FROM transaction_movement WHERE amount_type = 'CR' "
                + " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                + " GROUP BY bank_cash_id) as cr ON cb.cash_bank_id = cr.bank_cash_id "
                + " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as dr, bank_cash_id "
                + " FROM transaction_movement WHERE amount_type = 'DR' "
                + " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                + " GROUP BY bank_cash_id) as dr ON cb.cash_bank_id = dr.bank_cash_id "
                + " WHERE cb.cash_bank_id = " + cashId + " "
                + " AND cb.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                + " ORDER BY cb.cash_bank_id DESC LIMIT 2 ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null){
            try {
                // Only the first row is read, and 0 is returned when no row matches.
                while (cursor.moveToFirst()){
                    amount = cursor.getDouble(0);
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
        }
        return amount;
    }

    /**
     * The ending balance starts as all-time CR minus DR for the party. In summary mode the opening
     * amount is then taken off it and no opening row is listed.
     */
    public PartyLedger getPartyLedger(int partyId, String startDate, String endDate, boolean isSummary){
        PartyLedger obj = new PartyLedger();
        obj.setCompany(getCompany(0));
        // get(0) throws when listParties returns no party for this id.
        obj.setParty(listParties(partyId).get(0));
        ArrayList<PartyLedgerItem> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit FROM party_tbl pt "
                + " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as cr, party_id FROM ledger_tbl WHERE amount_type = 'CR' "
                + "AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as cr ON pt.party_id = cr.party_id "
                + " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as dr, party_id FROM ledger_tbl "
                + "WHERE amount_type = 'DR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') "
                + "GROUP BY party_id) as dr ON pt.party_id = dr.party_id "
                + " LEFT JOIN company_tbl c ON pt.company_id = c.company_id "
                + " WHERE  pt.party_id = " + partyId;
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null){
            try {
                while (cursor.moveToFirst()){
                    obj.setEndingBal(cursor.getDouble(0) - cursor.getDouble(1));
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // The opening sums cover entries dated before the start date, one row per amount_type.
        // Orders, estimates and delivery challans are excluded.
        sql = "SELECT amount_type, IFNULL(SUM(balance),0) bal FROM ledger_tbl " +
                " WHERE entry_date < date(?) "
                + " AND party_id = " + partyId
                + " AND ledger_for = 'PARTY' AND  reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER', 'DELIVERYCHALLAN') "
                + " GROUP BY amount_type  ";
        Cursor cursor2 = db.rawQuery(sql, new String[]{String.valueOf(FormatUtils.toIsoDate(startDate))});
        double crAmt = 0;
        double drAmt = 0;
        boolean hasOpening = false;
        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()){
            // Any amount_type other than "CR" is counted as debit.
            if(cursor2.getString(0).equals("CR")){
                crAmt = cursor2.getDouble(1);
            }else{
                drAmt = cursor2.getDouble(1);
            }
            cursor2.moveToNext();
            // Any grouped row, even one with a zero sum, produces an opening line.
            hasOpening = true;
        }
        cursor2.close();
        if(hasOpening){
            PartyLedgerItem itm = new PartyLedgerItem();
            // DR larger than CR is shown as payable. For example, DR 500 and CR 200 give a payable
            // opening of 300.
            if(drAmt > crAmt)
            {
                itm.setDate(startDate);
                itm.setInvoice_no("");
                itm.setDetail("Payable Beginning Balance");
                itm.setIsdebit(false);
                double bal = drAmt - crAmt;
                itm.setBalance(bal);
                if(isSummary)
                    obj.setEndingBal(obj.getEndingBal() - bal);
            }
            else if(drAmt < crAmt)
            {
                itm.setDate(startDate);
                itm.setInvoice_no("");
                itm.setDetail("Receivable Beginning Balance");
                itm.setIsdebit(true);
                double bal = crAmt - drAmt;
                itm.setBalance(bal);
                if(isSummary)
                    obj.setEndingBal(obj.getEndingBal() - bal);
            }
            else
            {
                itm.setDate(startDate);
                itm.setInvoice_no("");
                itm.setDetail("Receivable Beginning Balance");
                itm.setIsdebit(true);
                itm.setBalance(0.0d);
            }
            if(!isSummary)
                items.add(itm);
        }
        // Period rows drop zero-amount entries and exclude only estimates and delivery challans.
        sql = "select entry_date, transaction_desc, reference_number, amount_type, balance, total_amount " +
                " from ledger_tbl " +
                " WHERE ledger_for = 'PARTY' AND total_amount > 0 AND  party_id = " + partyId
                + " AND  entry_date >= date(?)"
                + " AND entry_date <= date(?)"
                + " AND  reference_object NOT IN ('SALEESTIMATE', 'DELIVERYCHALLAN') ";
        Cursor cursor3 = db.rawQuery(sql, new String[]{String.valueOf(FormatUtils.toIsoDate(startDate)), String.valueOf(FormatUtils.toIsoDate(endDate))});
        cursor3.moveToFirst();
        while (!cursor3.isAfterLast()){
            PartyLedgerItem itm = new PartyLedgerItem();
            itm.setDate(FormatUtils.toDisplayDate(cursor3.getString(0)));
            itm.setInvoice_no(cursor3.getString(2));
            itm.setDetail(cursor3.getString(1));
            itm.setIsdebit(cursor3.getString(3).equals("DR"));
            // Amount and balance both come from the balance column; total comes from total_amount.
            itm.setAmount(cursor3.getDouble(4));
            itm.setTotal(cursor3.getDouble(5));
            itm.setBalance(cursor3.getDouble(4));
            items.add(itm);
            cursor3.moveToNext();
        }
        cursor3.close();
        db.close();
        obj.setItems(items);
        return obj;
    }

    public void loadPurchaseTotals(){
        String sql = "SELECT SUM(total_amount) as total_sale, COUNT(*) as record "
                + " FROM purchase_master_tbl "
                + " WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) "
                + " AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null){
            try {
                while (cursor.moveToFirst()){
                    DemoData.lastAmount = cursor.getDouble(0);
                    DemoData.defaultValue = cursor.getString(1);
                    break;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
    }

    /**
     * Debits the account named "Cash" and credits the model's account. The two rows are linked
     * through reference_id as in saveBankTransfer.
     */
    public long saveCashDeposit(CashBankModel obj){
        Integer z = 0;
        Company co = getCompany(0);
        SQLiteDatabase db = this.getWritableDatabase();
        int cbID = queryInt(db, "SELECT * FROM cash_bank_tbl WHERE cash_bank_name = 'Cash' LIMIT 1");
        int yearID = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
        long interimID = -1;
        String _bank = "";
        if(obj.getBank_name() != null && !obj.getBank_name().isEmpty())
            _bank = " - " + obj.getBank_name();
        try {
            db.beginTransaction();
            ContentValues fromCV = new ContentValues();
            fromCV.put("company_id", co.getCompany_id());
            fromCV.put("reference_object", "CASH");
            fromCV.putNull("reference_id");
            fromCV.putNull("party_id");
            fromCV.put("bank_cash_id", cbID);
            fromCV.put("transaction_desc", "Cash Deposit (" + obj.getCash_bank_name() + ")" + _bank);
            fromCV.put("transaction_date", FormatUtils.toIsoDate(obj.getOpening_bal_date()));
            fromCV.put("amount_type", "DR");
            fromCV.put("total_amount", obj.getBalance());
            fromCV.put("paid_amount", obj.getBalance());
            fromCV.put("balance", z);
            fromCV.put("financial_year_id", yearID);
            long fromID = db.insert("transaction_movement", null, fromCV);
            // Returning here skips setTransactionSuccessful, so nothing is committed.
            if (fromID == -1) return -1;
            ContentValues toCV = new ContentValues();
            toCV.put("company_id", co.getCompany_id());
            toCV.put("reference_object", "CASH");
            toCV.put("reference_id", fromID);
            toCV.putNull("party_id");
            toCV.put("bank_cash_id", obj.getCash_bank_id());
            toCV.put("transaction_desc", "Cash Deposit");
            toCV.put("transaction_date", FormatUtils.toIsoDate(obj.getOpening_bal_date()));
            toCV.put("amount_type", "CR");
            toCV.put("total_amount", obj.getBalance());
            toCV.put("paid_amount", obj.getBalance());
            toCV.put("balance", z);
            toCV.put("financial_year_id", yearID);
            interimID = db.insert("transaction_movement", null, toCV);
            // The debit row inserted above is rolled back along with this one.
            if (interimID == -1) return -1;
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        // This is the id of the CR row, or -1 on failure.
        return interimID;
    }

    // Seeds a default cash party plus sample parties and products.
    public void insertSampleData() {
        SQLiteDatabase db = this.getWritableDatabase();
        int nextId = getNextId(db, "party_tbl", "party_id");
        int coID = queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1");
        // This positional insert depends on the column order of party_tbl. The id comes from
        // getNextId, and the row belongs to the default company.
        String sql = "INSERT INTO party_tbl VALUES( " + nextId + ", " + coID
                +", 'Customer', " +
                "'Cash Sale', null, null, null, null, null, null, 0, 0," +
                " null, null, null, 0.0,  'None', 'Payment Term')";
        db.execSQL(sql);
        insertParty("Ravi Kumar", "Gujarat", "Registered - Regular", "24AAFFG8339R1ZQ", 1200.0, "To Receive - Credit");
        insertParty("Anil Sharma", "Punjab", "Registered - Regular", "03AAHFP5957C1ZC",400.0, "To Receive - Credit");
        insertParty("Sunil Rao", "West Bengal", "Registered - Regular", "19AABCU9603R1ZK", 800.0, "To Pay - Balance");
        insertParty("Deepak Joshi", "Assam", "Registered - Regular", "18AABCU9603R1ZM", 10.0, "To Receive - Credit");
        insertParty("Nitin Shah", "Madhya Pradesh", "Unregistered/Consumer", "", 0.0, "To Receive - Credit");
        insertParty("Vikas Gupta", "Gujarat", "Unregistered/Consumer", "", 0.0, "To Receive - Credit");
        insertParty("Ramesh Iyer", "Telangana", "Registered - Composite", "36AAAAI9222P2Z9", 0.0, "To Receive - Credit");

        addProduct("Water Bottle", 7, 20, 500, 1);
        addProduct("Clock", 29, 180, 200, 1);
        addProduct("Fan", 29, 1450, 100, 3);
        addProduct("Mango", 20, 60, 1000, 2);
        db.close();
    }

    /**
     * Only the party row is removed; its ledger rows stay. The method always returns true.
     */
    public boolean deleteParty(Integer oid){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("party_tbl", "party_id = ? ", new String[]{Integer.toString(oid)});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /*
     * SQLite access for parties, ledgers, products, cash/bank accounts and transactions. Methods that
     * take a SQLiteDatabase use the caller's connection and leave it open, while the others open the
     * helper's database and close it before returning.
     */

    public static final String PURCHASE_RETURN_DETAILS_TABLE = "purchase_return_details_tbl";
    public static final String EXPENSE_ITEM_TABLE = "expense_item_tbl";


    public CashBankModel loadCashBank(SQLiteDatabase db, int id) {
        CashBankModel model = new CashBankModel();
        // The column indexes below follow the table's column order, because the query selects *.
        // When no row matches, an empty model is returned, and the caller owns and closes db.
        Cursor cursor = db.rawQuery("select * from cash_bank_tbl  WHERE cash_bank_id =  " + id, null);
        if (cursor != null && cursor.moveToFirst()) {
            model.setCash_bank_id(cursor.getInt(0));
            model.setCompany_id(cursor.getInt(1));
            model.setCash_bank_name(cursor.getString(2));
            model.setIsbank(cursor.getInt(3));
            model.setOpening_bal(cursor.getDouble(4));
            // The stored date is converted to display format.
            model.setOpening_bal_date(FormatUtils.toDisplayDate(cursor.getString(5)));
            model.setPrint_upi(cursor.getInt(6));
            model.setPrint_bank_account(cursor.getInt(7));
            model.setBank_account_no(cursor.getString(8));
            model.setIfsc_code(cursor.getString(9));
            model.setBank_name(cursor.getString(10));
            model.setUpi_id(cursor.getString(11));
            model.setAccount_holder_name(cursor.getString(12));
            model.setIs_default(cursor.getInt(13));
        }
        if (cursor != null) {
            cursor.close();
        }
        return model;
    }

    public PartyLedger getPartyLedger2(int party_id, String from_date, String to_date, boolean exclude_opening) {

        PartyLedger partyLedger = new PartyLedger();
        partyLedger.setCompany(this.getCompany(0));
        List<Party> party = this.listParties(party_id);
        // listParties must return at least one party for this id, or get(0) throws.
        partyLedger.setParty(party.get(0));

        List<PartyLedgerItem> items = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // closing balance of the party
        double total_cr = 0;
        double total_dr = 0;

        String query = "SELECT IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit FROM party_tbl pt  LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as cr, party_id FROM ledger_tbl WHERE amount_type = 'CR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as cr ON pt.party_id = cr.party_id  LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as dr, party_id FROM ledger_tbl WHERE amount_type = 'DR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as dr ON pt.party_id = dr.party_id  LEFT JOIN company_tbl c ON pt.company_id = c.company_id  WHERE  pt.party_id = "
                + party_id;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The ending balance is all CR minus all DR for the party across every date,
                    // e.g. CR 500 and DR 200 give 300. It is left unset when the party row is not
                    // found.
                    partyLedger.setEndingBal(cursor.getDouble(0) - cursor.getDouble(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        // balance before the start date
        Cursor result_opening = db.rawQuery(
                "SELECT amount_type, IFNULL(SUM(balance),0) bal FROM ledger_tbl " +
                        " WHERE entry_date < date(?) " +
                        " AND party_id = " + party_id +
                        " AND ledger_for = 'PARTY' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER', 'DELIVERYCHALLAN') " +
                        " GROUP BY amount_type  ",
                new String[]{String.valueOf(FormatUtils.toIsoDate(from_date))});

        double balance_cr = 0d;
        double balance_dr = 0d;

        result_opening.moveToFirst();

        boolean hasData = false;

        // GROUP BY amount_type gives at most one row per type, and any type other than CR counts
        // as DR. hasData is true only when the party has entries before the start date.
        while (!result_opening.isAfterLast()) {

            if (result_opening.getString(0).equals("CR")) {
                balance_cr = result_opening.getDouble(1);
            } else {
                balance_dr = result_opening.getDouble(1);
            }

            result_opening.moveToNext();

            hasData = true;
        }

        result_opening.close();

        if (hasData) {

            PartyLedgerItem ledger_opening = new PartyLedgerItem();

            // A net CR before the start date becomes a receivable row that seeds the debit total,
            // and a net DR becomes a payable row that seeds the credit total. For example, CR 1000
            // and DR 400 give a receivable of 600 in total_dr.
            if (balance_cr > balance_dr) {

                ledger_opening.setDate(from_date);
                ledger_opening.setInvoice_no("");
                ledger_opening.setDetail("Receivable Beginning Balance");
                ledger_opening.setIsdebit(false);

                double total = balance_cr - balance_dr;

                ledger_opening.setBalance(total);

                // With exclude_opening, the opening row is dropped and its amount is taken off the
                // ending balance instead of entering the period totals.
                if (!exclude_opening) {
                    total_dr = total;
                } else {
                    partyLedger.setEndingBal(partyLedger.getEndingBal() - total);
                }

            } else if (balance_cr < balance_dr) {

                ledger_opening.setDate(from_date);
                ledger_opening.setInvoice_no("");
                ledger_opening.setDetail("Payable Beginning Balance");
                ledger_opening.setIsdebit(true);

                double total = balance_dr - balance_cr;

                ledger_opening.setBalance(total);

                if (!exclude_opening) {
                    total_cr = total;
                } else {
                    partyLedger.setEndingBal(partyLedger.getEndingBal() - total);
                }

            } else {

                // Equal CR and DR still give a zero receivable row when earlier entries exist, and
                // both totals stay at zero.
                ledger_opening.setDate(from_date);
                ledger_opening.setInvoice_no("");
                ledger_opening.setDetail("Receivable Beginning Balance");
                ledger_opening.setIsdebit(false);
                ledger_opening.setBalance(0d);
            }

            if (!exclude_opening) {
                items.add(ledger_opening);
            }
        }

        // entries within the period
        Cursor result = db.rawQuery(
                "select entry_date, transaction_desc, reference_number, amount_type, balance, total_amount  from ledger_tbl  WHERE ledger_for = 'PARTY' AND total_amount > 0 AND  party_id = "
                        + party_id + " AND  entry_date >= date(?) AND entry_date <= date(?) AND  reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER', 'DELIVERYCHALLAN') ",
                new String[]{String.valueOf(FormatUtils.toIsoDate(from_date)), String.valueOf(FormatUtils.toIsoDate(to_date))}
        );

        // Both period bounds are inclusive, and rows with a zero total_amount are skipped, so they
        // neither appear nor count toward the totals.
        result.moveToFirst();

        while (!result.isAfterLast()) {

            PartyLedgerItem ledger = new PartyLedgerItem();
            ledger.setDate(FormatUtils.toDisplayDate(result.getString(0)));
            ledger.setInvoice_no(result.getString(2));
            ledger.setDetail(result.getString(1));

            // DR entries add to the credit balance, the rest to the debit balance
            if (result.getString(3).equals("DR")) {
                ledger.setIsdebit(true);
                total_cr = result.getDouble(4) + total_cr;

            } else {
                ledger.setIsdebit(false);
                total_dr = result.getDouble(4) + total_dr;
            }

            ledger.setAmount(result.getDouble(4));
            ledger.setTotal(result.getDouble(5));
            // Amount and balance both come from the balance column, while total comes from
            // total_amount.
            ledger.setBalance(result.getDouble(4));

            items.add(ledger);

            result.moveToNext();
        }

        result.close();
        // This closes the helper's database, and the next getReadableDatabase call opens it again.
        db.close();

        partyLedger.setDebitBal(total_dr);
        partyLedger.setCreditBal(total_cr);
        partyLedger.setItems(items);

        return partyLedger;
    }

    public void loadSalesTotals() {

        SQLiteDatabase db = this.getReadableDatabase();

        // Scoped to the default company and the current financial year, so both subqueries must
        // find a row for any sale to be counted.
        Cursor cursor = db.rawQuery(
                "SELECT SUM(total_amount) as total_sale, COUNT(*) as record  FROM sales_master_tbl  WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ",
                null
        );

        if (cursor != null) {

            try {
                if (cursor.moveToFirst()) {

                    // Results go into static fields of DemoData rather than a return value. The
                    // aggregate always returns one row, so with no matching sales the SUM is null
                    // and the count is "0".
                    DemoData.lastAmount = cursor.getDouble(0);
                    DemoData.defaultValue = cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
        }

        db.close();
    }

    public boolean clearDefaultCashBank(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("is_default", 0);
        // A null where clause clears is_default on every row of every company. It returns true
        // whatever the row count, and the caller's database is left open.
        db.update("cash_bank_tbl", values, null, null);
        return true;
    }

    public boolean deleteProduct(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(
                    "stock_transaction",
                    "product_id = ? ",
                    new String[]{Integer.toString(id)}
            );
            // Stock rows are deleted first, in the same transaction. The commit happens only if
            // the product row itself was deleted, so when no product matches, endTransaction also
            // rolls back the stock deletion.
            if (db.delete(
                    PRODUCT_TABLE,
                    "product_id = ? ",
                    new String[]{Integer.toString(id)}
            ) > 0) {
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            // This runs after either return, so the transaction always ends and the database is
            // closed before the caller gets the result.
            db.endTransaction();
            db.close();
        }
        return false;
    }

    public List<CashBankModel> getBankAccounts() {

        List<CashBankModel> cashBanks = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Lists only bank entries (isbank = 1) of the default company.
        Cursor cursor = db.rawQuery(
                "select * from cash_bank_tbl  WHERE isbank = 1 AND  company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1)",
                null
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            CashBankModel cashBankModel = new CashBankModel();
            cashBankModel.setCash_bank_id(cursor.getInt(0));
            // Only the id and name are filled; every other field keeps the model's defaults.
            cashBankModel.setCash_bank_name(cursor.getString(2));

            cashBanks.add(cashBankModel);

            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return cashBanks;
    }

    /**
     * This builds the ledger with the same queries and the same opening, exclusion and total rules
     * as getPartyLedger2.
     */
    public PartyLedger getPartyLedgerReport(int party_id, String from_date, String to_date, boolean exclude_opening) {

        PartyLedger partyLedger = new PartyLedger();
        partyLedger.setCompany(this.getCompany(0));
        List<Party> party = this.listParties(party_id);
        partyLedger.setParty(party.get(0));

        List<PartyLedgerItem> items = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // closing balance of the party
        double total_cr = 0;
        double total_dr = 0;

        String query = "SELECT IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit FROM party_tbl pt  LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as cr, party_id FROM ledger_tbl WHERE amount_type = 'CR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as cr ON pt.party_id = cr.party_id  LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as dr, party_id FROM ledger_tbl WHERE amount_type = 'DR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as dr ON pt.party_id = dr.party_id  LEFT JOIN company_tbl c ON pt.company_id = c.company_id  WHERE  pt.party_id = "
                + party_id;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    partyLedger.setEndingBal(cursor.getDouble(0) - cursor.getDouble(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        // balance before the start date
        Cursor result_opening = db.rawQuery(
                "SELECT amount_type, IFNULL(SUM(balance),0) bal FROM ledger_tbl " +
                        " WHERE entry_date < date(?) " +
                        " AND party_id = " + party_id +
                        " AND ledger_for = 'PARTY' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER', 'DELIVERYCHALLAN') " +
                        " GROUP BY amount_type  ",
                new String[]{String.valueOf(FormatUtils.toIsoDate(from_date))});

        double balance_cr = 0d;
        double balance_dr = 0d;

        result_opening.moveToFirst();

        boolean hasData = false;

        while (!result_opening.isAfterLast()) {

            if (result_opening.getString(0).equals("CR")) {
                balance_cr = result_opening.getDouble(1);
            } else {
                balance_dr = result_opening.getDouble(1);
            }

            result_opening.moveToNext();

            hasData = true;
        }

        result_opening.close();

        if (hasData) {

            PartyLedgerItem ledger_opening = new PartyLedgerItem();

            if (balance_cr > balance_dr) {

                ledger_opening.setDate(from_date);
                ledger_opening.setInvoice_no("");
                ledger_opening.setDetail("Receivable Beginning Balance");
                ledger_opening.setIsdebit(false);

                double total = balance_cr - balance_dr;

                ledger_opening.setBalance(total);

                if (!exclude_opening) {
                    total_dr = total;
                } else {
                    partyLedger.setEndingBal(partyLedger.getEndingBal() - total);
                }

            } else if (balance_cr < balance_dr) {

                ledger_opening.setDate(from_date);
                ledger_opening.setInvoice_no("");
                ledger_opening.setDetail("Payable Beginning Balance");
                ledger_opening.setIsdebit(true);

                double total = balance_dr - balance_cr;

                ledger_opening.setBalance(total);

                if (!exclude_opening) {
                    total_cr = total;
                } else {
                    partyLedger.setEndingBal(partyLedger.getEndingBal() - total);
                }

            } else {

                ledger_opening.setDate(from_date);
                ledger_opening.setInvoice_no("");
                ledger_opening.setDetail("Receivable Beginning Balance");
                ledger_opening.setIsdebit(false);
                ledger_opening.setBalance(0d);
            }

            if (!exclude_opening) {
                items.add(ledger_opening);
            }
        }

        // entries within the period
        Cursor result = db.rawQuery(
                "select entry_date, transaction_desc, reference_number, amount_type, balance, total_amount  from ledger_tbl  WHERE ledger_for = 'PARTY' AND total_amount > 0 AND  party_id = "
                        + party_id + " AND  entry_date >= date(?) AND entry_date <= date(?) AND  reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER', 'DELIVERYCHALLAN') ",
                new String[]{String.valueOf(from_date), String.valueOf(to_date)}
        );

        result.moveToFirst();

        while (!result.isAfterLast()) {

            PartyLedgerItem ledger = new PartyLedgerItem();
            ledger.setDate(FormatUtils.toDisplayDate(result.getString(0)));
            ledger.setInvoice_no(result.getString(2));
            ledger.setDetail(result.getString(1));

            // DR entries add to the credit balance, the rest to the debit balance
            if (result.getString(3).equals("DR")) {
                ledger.setIsdebit(true);
                total_cr = result.getDouble(4) + total_cr;

            } else {
                ledger.setIsdebit(false);
                total_dr = result.getDouble(4) + total_dr;
            }

            ledger.setAmount(result.getDouble(4));
            ledger.setTotal(result.getDouble(5));
            ledger.setBalance(result.getDouble(4));

            items.add(ledger);

            result.moveToNext();
        }

        result.close();
        db.close();

        partyLedger.setDebitBal(total_dr);
        partyLedger.setCreditBal(total_cr);
        partyLedger.setItems(items);

        return partyLedger;
    }

    public int findTransactionId(SQLiteDatabase db, String where) {

        int transaction_id = 0;

        // where is inserted as raw SQL, so it must be a complete condition on transaction_movement
        // columns. The result is 0 when nothing matches, and the caller's database is not closed.
        String query = "SELECT transaction_id FROM transaction_movement WHERE " + where + " LIMIT 1";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    transaction_id = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return transaction_id;
    }

    public boolean clearPrintBankAccount(SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("print_bank_account", 0);

        String where = "company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )";

        // Unlike clearDefaultCashBank, this clears only rows of the default company, and the
        // caller's database stays open.
        db.update("cash_bank_tbl", values, where, null);

        return true;
    }

    public boolean deleteProductCategory(Integer id) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.beginTransaction();

            // The commit happens only when a category row was deleted; products in the category
            // are not changed here.
            if (db.delete(
                    "product_category_tbl",
                    "category_id = ? ",
                    new String[]{Integer.toString(id)}
            ) > 0) {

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

    public List<Transaction> getRecentTransactions(int id, int transaction_id) {

        List<Transaction> transactions = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query;

        // a non-zero transaction_id loads the next page below that id
        if (transaction_id != 0) {
            // For the next page, pass the smallest transaction_id of the previous page. Rows come
            // newest first, 20 per page, and include only entries in the current financial year
            // with a paid amount above zero.
            query = "select t.*, pt.party_name  from transaction_movement t  LEFT JOIN party_tbl pt ON t.party_id = pt.party_id  WHERE t.bank_cash_id =  "
                    + id
                    + "  AND t.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )  AND t.paid_amount > 0  AND t.transaction_id < "
                    + transaction_id + " ORDER BY t.transaction_id DESC  LIMIT 20";
        } else {
            query = "select t.*, pt.party_name  from transaction_movement t  LEFT JOIN party_tbl pt ON t.party_id = pt.party_id  WHERE t.bank_cash_id =  "
                    + id
                    + "  AND t.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )  AND t.paid_amount > 0  ORDER BY t.transaction_id DESC LIMIT 20 ";
        }

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Transaction transaction = new Transaction();

            transaction.setTransaction_id(cursor.getInt(0));
            transaction.setReference_object(cursor.getString(2));
            transaction.setReference_id(cursor.getInt(3));

            transaction.setParty_id(cursor.getInt(4));
            transaction.setTransaction_desc(cursor.getString(6));
            transaction.setTransaction_date(FormatUtils.toDisplayDate(cursor.getString(7)));
            transaction.setAmount_type(cursor.getString(8));
            transaction.setTotal_amount(cursor.getDouble(9));
            transaction.setPaid_amount(cursor.getDouble(10));
            transaction.setBalance(cursor.getDouble(11));
            // When no party matches, the LEFT JOIN leaves the name null.
            transaction.setParty_name(cursor.getString(cursor.getColumnIndexOrThrow("party_name")));

            transactions.add(transaction);

            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return transactions;
    }

    public static final String EXPENSE_CATEGORY_TABLE = "expense_category_tbl";
    public static final String CASH_BANK_TABLE = "cash_bank_tbl";

    public PartyLedger getPartyLedger3(int partyId, String date1, String date2, boolean hasBalanceForward){
        PartyLedger ledger = new PartyLedger();
        ledger.setCompany(this.getCompany(0));
        List<Party> parties = this.listParties(partyId);
        // An empty result from listParties makes get(0) throw, so partyId must name an existing
        // party.
        ledger.setParty(parties.get(0));
        ArrayList<PartyLedgerItem> items = new ArrayList<>();
        SQLiteDatabase sd = this.getReadableDatabase();
        // The ending balance covers every ledger row of the party with no date limit. Orders and
        // estimates are left out of both sums. A party with no ledger rows gets 0 for each side.
        String query = "SELECT IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit " +
                "FROM party_tbl pt " +
                " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as cr, party_id FROM ledger_tbl" +
                " WHERE amount_type = 'CR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as cr ON pt.party_id = cr.party_id " +
                " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as dr, party_id FROM ledger_tbl" +
                " WHERE amount_type = 'DR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as dr ON pt.party_id = dr.party_id " +
                " LEFT JOIN company_tbl c ON pt.company_id = c.company_id " +
                " WHERE " +
                " pt.party_id = " + partyId;
        Cursor cursor = sd.rawQuery(query, null);
        if(cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Credit minus debit, so CR 500 and DR 200 give an ending balance of 300.
                    ledger.setEndingBal(cursor.getDouble(0) - cursor.getDouble(1));
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally{
                cursor.close();
            }
        }
        // Sums the party's rows dated before date1, one row per amount_type. Delivery challans are
        // left out here, as well as orders and estimates.
        Cursor cursor5 = sd.rawQuery("SELECT amount_type, IFNULL(SUM(balance),0) bal" +
                " FROM ledger_tbl " +
                " WHERE entry_date < date(?) " +
                " AND party_id = " + partyId +
                " AND ledger_for = 'PARTY' AND  " +
                " reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER', 'DELIVERYCHALLAN') " +
                " GROUP BY amount_type  " , new String[] {FormatUtils.toIsoDate(date1)});
        // With no earlier rows the loop never runs, isTotal5 stays false, and no opening row is
        // built.
        cursor5.moveToFirst();
        double payable = 0.0;
        double receivable = 0.0;
        boolean isTotal5 = false;
        while (!cursor5.isAfterLast()) {
            isTotal5 = true;
            // CR sums count as receivable. Any other amount_type is taken as payable.
            if(cursor5.getString(0).equals("CR")) {
                receivable = cursor5.getDouble(1);
            }
            else{
                payable = cursor5.getDouble(1);
            }
            cursor5.moveToNext();
        }
        cursor5.close();
        if(isTotal5) {
            PartyLedgerItem item = new PartyLedgerItem();
            if (payable > receivable) {
                item.setDate(date1);
                item.setInvoice_no("");
                item.setDetail("Payable Beginning Balance");
                item.setIsdebit(false);
                // Only the excess is shown, e.g. payable 700 and receivable 250 give a payable
                // opening of 450.
                double total = payable - receivable;
                item.setBalance(total);
                if (hasBalanceForward) {
                    // With balance forward on, the opening amount is folded into the ending
                    // balance here instead of being listed as a row.
                    ledger.setEndingBal(ledger.getEndingBal() - total);
                }
            }
            else if (payable < receivable) {
                item.setDate(date1);
                item.setInvoice_no("");
                item.setDetail("Receivable Beginning Balance");
                item.setIsdebit(true);
                double total = receivable - payable;
                item.setTotal(total);
                if (hasBalanceForward) {
                    ledger.setEndingBal(ledger.getEndingBal() - total);
                }
            }
            else{
                // Equal sides still produce a row, shown as a zero receivable balance.
                item.setDate(date1);
                item.setInvoice_no("");
                item.setDetail("Receivable Beginning Balance");
                item.setIsdebit(true);
                item.setTotal(0.0);
            }
            // The opening row is listed only when balance forward is off.
            if(!hasBalanceForward)
                items.add(item);
        }
        // Only rows inside date1..date2 with a positive total are listed. Estimates and challans
        // are dropped, while orders stay in.
        String query2 = "select entry_date, transaction_desc, reference_number, amount_type, balance, total_amount " +
                " from ledger_tbl " +
                " WHERE ledger_for = 'PARTY' AND total_amount > 0 AND " +
                " party_id = " + partyId +
                " AND " +
                " entry_date >= date(?) AND entry_date <= date(?) AND " +
                " reference_object NOT IN ('SALEESTIMATE', 'DELIVERYCHALLAN') ";
        Cursor cursor2 = sd.rawQuery(query2, new String[] {date1, date2});
        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()) {
            PartyLedgerItem item = new PartyLedgerItem();
            item.setDate(FormatUtils.toDisplayDate(cursor2.getString(0)));
            item.setInvoice_no(cursor2.getString(2));
            item.setDetail(cursor2.getString(1));
            item.setIsdebit(cursor2.getString(3).equals("DR"));
            item.setAmount(cursor2.getDouble(4));
            item.setTotal(cursor2.getDouble(5));
            // Amount and balance are both taken from the balance column.
            item.setBalance(cursor2.getDouble(4));
            items.add(item);
            cursor2.moveToNext();
        }
        cursor2.close();
        // The connection is closed before returning, so the ledger holds only copied values.
        sd.close();
        ledger.setItems(items);
        return ledger;
    }
    public TransportModel getTransport(int transport_id){
        TransportModel model = new TransportModel();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Columns are read by position, so they depend on transport_tbl's column order. With no
        // matching row an empty model is returned.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from transport_tbl WHERE transport_id ='" + transport_id + "'", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                model.setTransport_id(cursor.getInt(0));
                model.setTransport_name(cursor.getString(1));
                model.setTransport_address(cursor.getString(2));
                model.setTransport_gst(cursor.getString(3));
                model.setTransport_mobile(cursor.getString(4));
            }
            cursor.close();
        }
        sqLiteDatabase.close();
        return model;
    }
    /**
     * Uses the caller's database so the reset joins the caller's transaction. It does not open or
     * close a connection.
     */
    public boolean resetPrintUpi(SQLiteDatabase sd){
        ContentValues values = new ContentValues();
        values.put("print_upi", 0);
        sd.update(CASH_BANK_TABLE, values, "company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )", null);
        return true;
    }

    /**
     * Detail and linked rows are removed before the master row, all in one transaction. An
     * exception skips setTransactionSuccessful, so endTransaction rolls back every delete.
     */
    public boolean deletePurchase(Integer purchase_id){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();
            db.delete("purchase_details_tbl", "purchase_id = ? ", new String[] {Integer.toString(purchase_id)});
            db.delete("stock_transaction", "reference_id = ? AND reference_object = 'PURCHASE' ", new String[] {Integer.toString(purchase_id)});
            db.delete("ledger_tbl", "reference_id = ? AND reference_object = 'PURCHASE' ", new String[] {Integer.toString(purchase_id)});
            db.delete("transaction_movement", "reference_id = ? AND reference_object = 'PURCHASE' ", new String[] {Integer.toString(purchase_id)});
            db.delete("cheque_tbl", "reference_id = ? AND reference_object = 'PURCHASE' ", new String[] {Integer.toString(purchase_id)});
            db.delete("purchase_master_tbl", "purchase_id = ? ", new String[] {Integer.toString(purchase_id)});
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    public CashBankModel getCashBankForPrint(int print_cashbank_id){
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Limited to the default company's accounts that are marked to print bank details.
        String query = "select * from cash_bank_tbl WHERE print_bank_account = 1  AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ";
        // a positive id is left out of the search
        if(print_cashbank_id > 0)
            query = query + " AND cash_bank_id != " + print_cashbank_id;
        // Stays null when no account matches.
        CashBankModel module = null;
        try {
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    module = new CashBankModel();
                    module.setCash_bank_id(cursor.getInt(0));
                    module.setCompany_id(cursor.getInt(1));
                    module.setCash_bank_name(cursor.getString(2));
                    module.setIsbank(cursor.getInt(3));
                    module.setOpening_bal(cursor.getDouble(4));
                    module.setOpening_bal_date(FormatUtils.toDisplayDate(cursor.getString(5)));
                    module.setPrint_upi(cursor.getInt(6));
                    module.setPrint_bank_account(cursor.getInt(7));
                    module.setBank_account_no(cursor.getString(8));
                    module.setIfsc_code(cursor.getString(9));
                    module.setBank_name(cursor.getString(10));
                    module.setUpi_id(cursor.getString(11));
                    module.setAccount_holder_name(cursor.getString(12));
                    module.setIs_default(cursor.getInt(13));
                }
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return module;
    }

    public List<Party> listParties(int party_id, boolean hasSearch, String search_txt){
        ArrayList<Party> parties = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // The balance sums count only financial years starting no later than the current one.
        String query = "SELECT pt.*, IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit, c.company_name " +
                "FROM party_tbl pt " +
                " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as cr, party_id FROM ledger_tbl" +
                " WHERE amount_type = 'CR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1)) GROUP BY party_id) as cr ON pt.party_id = cr.party_id " +
                " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as dr, party_id FROM ledger_tbl" +
                " WHERE amount_type = 'DR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1))  GROUP BY party_id) as dr ON pt.party_id = dr.party_id " +
                " LEFT JOIN company_tbl c ON pt.company_id = c.company_id ";
        String[] args = null;
        // Search runs only for non-empty text. search_txt must not be null when hasSearch is true,
        // or length() throws.
        if (hasSearch && search_txt.length() > 0) {
            query = query + " WHERE pt.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) AND pt.party_name LIKE ?  ORDER BY pt.party_id DESC LIMIT 20 ";
            args = new String[] {"%" + search_txt + "%"};
        }
        else{
            // a non-zero id pages on to the parties older than it
            if(party_id != 0)
                query = query + " WHERE pt.party_id < " + party_id + "  AND pt.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  ORDER BY pt.party_id DESC LIMIT 20";
            else
                query = query + " WHERE pt.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  ORDER BY pt.party_id DESC LIMIT 20 ";
        }
        Cursor cursor = sqLiteDatabase.rawQuery(query, args);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Party party=new Party();
            party.setParty_id(cursor.getInt(0));
            party.setCompany_id(cursor.getInt(1));
            party.setParty_type(cursor.getString(2));
            party.setParty_name(cursor.getString(3));
            party.setParty_phone(cursor.getString(4));
            party.setParty_gst_type(cursor.getString(5));
            party.setParty_gst_number(cursor.getString(6));
            party.setParty_address(cursor.getString(7));
            party.setParty_state(cursor.getString(8));
            party.setParty_pincode(cursor.getString(9));
            party.setHas_delivery_address(cursor.getInt(10));
            party.setSame_as_billing(cursor.getInt(11));
            party.setParty_delivery_state(cursor.getString(12));
            party.setParty_delivery_pincode(cursor.getString(13));
            party.setParty_delivery_address(cursor.getString(14));
            party.setParty_opening_bal(cursor.getDouble(15));
            party.setParty_open_bal_type(cursor.getString(16));
            party.setParty_payment_term(cursor.getString(17));
            party.setParty_station(cursor.getString(18));
            // Credit and debit come right after pt.*, so these indexes hold only while party_tbl
            // has exactly 20 columns in this order. Index 19 is never read.
            party.setCredit_bal(cursor.getDouble(20));
            party.setDebit_bal(cursor.getDouble(21));
            // company_name is null when the LEFT JOIN finds no company for the party.
            if(!cursor.isNull(cursor.getColumnIndex("company_name"))){
                party.setCompany_name(cursor.getString(cursor.getColumnIndex("company_name")));
            }
            parties.add(party);
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();
        return parties;
    }

    public List<Units> getUnits(int unit_id){
        ArrayList<Units> unitList=new ArrayList<>();
        SQLiteDatabase sqLiteDatabase=this.getReadableDatabase();
        // An id with no match gives an empty list.
        Cursor cursor=sqLiteDatabase.rawQuery("select * from measurements_tbl WHERE unit_id = " + unit_id + "  ",null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            Units units=new Units();
            units.setUnit_id(cursor.getInt(0));
            units.setUnit_name(cursor.getString(1));
            units.setUnit_short_name(cursor.getString(2));
            unitList.add(units);
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();
        return unitList;
    }

    public boolean saveCashBank(CashBankModel model){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            // Only one account of the default company may print UPI or bank details. The old flags
            // are cleared inside the same transaction, so they roll back with a failed save.
            if(model.getPrint_upi() == 1)
                resetPrintUpi(db);
            if(model.getPrint_bank_account() == 1)
                clearPrintBankAccount(db);
            ContentValues sMasterData = new ContentValues();
            sMasterData.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
            sMasterData.put("cash_bank_name", model.getCash_bank_name());
            sMasterData.put("isbank", model.getIsbank());
            sMasterData.put("opening_bal", model.getOpening_bal());
            sMasterData.put("opening_bal_date", FormatUtils.toIsoDate(model.getOpening_bal_date()));
            sMasterData.put("print_upi", model.getPrint_upi());
            sMasterData.put("print_bank_account", model.getPrint_bank_account());
            sMasterData.put("bank_account_no", model.getBank_account_no());
            sMasterData.put("ifsc_code", model.getIfsc_code());
            sMasterData.put("bank_name", model.getBank_name());
            sMasterData.put("upi_id", model.getUpi_id());
            sMasterData.put("account_holder_name", model.getAccount_holder_name());
            // This updates the existing row chosen by cash_bank_id and never inserts one.
            long insert = db.update(CASH_BANK_TABLE, sMasterData, " cash_bank_id =?", new String[]{String.valueOf(model.getCash_bank_id())});
            if(insert != -1){
                ContentValues sLedgerData = new ContentValues();
                sLedgerData.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
                sLedgerData.put("reference_object", "BANK");
                sLedgerData.put("reference_id", model.getCash_bank_id());
                sLedgerData.put("bank_cash_id", model.getCash_bank_id());
                sLedgerData.put("transaction_desc", "Bank");
                sLedgerData.put("transaction_date", FormatUtils.toIsoDate(model.getOpening_bal_date()));
                // A negative opening balance is stored as DR with its absolute value. An opening
                // of -1500 becomes DR 1500, and 0 counts as CR.
                sLedgerData.put("amount_type", (model.getOpening_bal() >= 0 ? "CR" : "DR"));
                sLedgerData.put("total_amount", model.getOpening_bal() >= 0 ? model.getOpening_bal() : Math.abs(model.getOpening_bal()));
                sLedgerData.put("paid_amount", model.getOpening_bal() >= 0 ? model.getOpening_bal() : Math.abs(model.getOpening_bal()));
                sLedgerData.put("balance", model.getOpening_bal() >= 0 ? model.getOpening_bal() : Math.abs(model.getOpening_bal()));
                // Targets the movement row holding this account's opening balance, found by
                // reference_object BANK and the account id.
                long insert2 = db.update("transaction_movement", sLedgerData, " transaction_id = (SELECT transaction_id FROM transaction_movement WHERE reference_object = 'BANK' AND reference_id = " + model.getCash_bank_id() + " )", null);
                if(insert2 != -1){
                    db.setTransactionSuccessful();
                    return true;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            return true;
        }
        finally{
            db.endTransaction();
            db.close();
        }
       return false;
    }

    /**
     * Same order and single transaction as deletePurchase, keyed by reference_object
     * PURCHASERETURN.
     */
    public boolean deletePurchaseReturn(Integer purchase_return_id){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();
            db.delete("purchase_return_details_tbl", "purchase_return_id = ? ", new String[] {Integer.toString(purchase_return_id)});
            db.delete("stock_transaction", "reference_id = ? AND reference_object = 'PURCHASERETURN' ", new String[] {Integer.toString(purchase_return_id)});
            db.delete("ledger_tbl", "reference_id = ? AND reference_object = 'PURCHASERETURN' ", new String[] {Integer.toString(purchase_return_id)});
            db.delete("transaction_movement", "reference_id = ? AND reference_object = 'PURCHASERETURN' ", new String[] {Integer.toString(purchase_return_id)});
            db.delete("cheque_tbl", "reference_id = ? AND reference_object = 'PURCHASERETURN' ", new String[] {Integer.toString(purchase_return_id)});
            db.delete("purchase_return_master_tbl", "purchase_return_id = ? ", new String[] {Integer.toString(purchase_return_id)});
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /*
     * Each method opens the helper's database and closes it before returning, except getOrCreateParty,
     * which works on a database passed in. Company-scoped queries always filter by the company with
     * is_default = 1.
     */

    public static final String FINANCIAL_YEAR_TABLE = "financial_year_tbl";
    public static final String SUB_TABLE = "sub_tbl";

    /**
     * Detail rows and the rows linked through reference_object 'SALERETURN' are removed before the
     * master row, all in one transaction. An exception rolls every delete back, so the return is
     * left whole.
     */
    public boolean deleteSaleReturn(Integer return_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("sales_return_details_tbl", "sale_return_id = ? ", new String[]{Integer.toString(return_id)});

            db.delete("stock_transaction", "reference_id = ? AND reference_object = 'SALERETURN' ", new String[]{Integer.toString(return_id)});
            db.delete("ledger_tbl", "reference_id = ? AND reference_object = 'SALERETURN' ", new String[]{Integer.toString(return_id)});
            db.delete("transaction_movement", "reference_id = ? AND reference_object = 'SALERETURN' ", new String[]{Integer.toString(return_id)});
            db.delete("cheque_tbl", "reference_id = ? AND reference_object = 'SALERETURN' ", new String[]{Integer.toString(return_id)});
            db.delete("sales_return_master_tbl", "sale_return_id = ? ", new String[]{Integer.toString(return_id)});
            db.setTransactionSuccessful();
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    // Party Code
    public int getOrCreateParty(SQLiteDatabase db, String partyName,int company_id) {
        int party_id = 0;
        Cursor cursor = db.rawQuery("SELECT * FROM party_tbl "+
                " WHERE lower(party_name) = ? "+
                " AND company_id = "+company_id+
                " LIMIT 1",new String[]{partyName.trim().toLowerCase()});

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Column 0 is read as the id, so party_id must stay the first column of
                    // party_tbl.
                    party_id = cursor.getInt(0);
                } else {
                    ContentValues party_values = new ContentValues();
                    party_values.put("party_id", getNextId(db,"party_tbl","party_id"));
                    party_values.put("company_id", company_id);
                    party_values.put("party_type", "Customer");
                    party_values.put("party_name", partyName.trim());
                    // db.insert returns -1 on failure, and that value is returned as is. An
                    // exception leaves the result at 0.
                    party_id = (int) db.insert("party_tbl", null, party_values);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }  finally {
                cursor.close();
            }
        } else {
            ContentValues party_values = new ContentValues();
            party_values.put("party_id", getNextId(db,"party_tbl","party_id"));
            party_values.put("company_id", company_id);
            party_values.put("party_type", "Customer");
            party_values.put("party_name", partyName.trim());
            party_id = (int) db.insert("party_tbl", null, party_values);
        }

        return  party_id;
    }

    // Party Code End

    // Product function
    public List<Product> getProductList(int last_id, boolean isSearch, String search) {

        List<Product> list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        // Search results are always the top 20 by product_id and ignore last_id, so they are not
        // paged. search must be non-null when isSearch is true, and an empty string falls through
        // to the plain list.
        if(isSearch && search.length() > 0){
            // debit_qty and credit_qty are sums of stock_transaction rows dated up to the end of
            // the current financial year. IFNULL turns a product with no movements into 0 instead
            // of NULL.
            cursor = db.rawQuery("select p.*, IFNULL(cr.credit_qty,0) as credit_qty, IFNULL(dr.debit_qty,0) as debit_qty " +
                    " from product_tbl p " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as debit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'DR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND transaction_date  <= (SELECT end_date FROM financial_year_tbl WHERE is_current = 1) " +
                    " GROUP BY product_id) dr ON p.product_id = dr.product_id " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as credit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'CR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND transaction_date  <= (SELECT end_date FROM financial_year_tbl WHERE is_current = 1) " +
                    " GROUP BY product_id) cr ON p.product_id = cr.product_id " +
                    " WHERE p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND p.product_name LIKE ? ORDER BY p.product_id DESC LIMIT 20 ",new String[]{"%" + search + "%"});
        }
        else {
            String query="";
            // Every company filter uses a scalar subquery on is_default = 1. If no company is
            // marked default it yields NULL, nothing matches, and the list comes back empty.
            query =  "select p.*, IFNULL(cr.credit_qty,0) as credit_qty, IFNULL(dr.debit_qty,0) as debit_qty " +
                    " from product_tbl p " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as debit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'DR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND transaction_date  <= (SELECT end_date FROM financial_year_tbl WHERE is_current = 1) " +
                    " GROUP BY product_id) dr ON p.product_id = dr.product_id " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as credit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'CR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND transaction_date  <= (SELECT end_date FROM financial_year_tbl WHERE is_current = 1) " +
                    " GROUP BY product_id) cr ON p.product_id = cr.product_id " +
                    " WHERE p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    "ORDER BY p.product_id DESC LIMIT 20 ";

            // Paging: load the next page below the last shown product id
            if (last_id != 0) {
                // Pages run in descending id order. For example, if the last page ended at
                // product_id 41, the next one holds up to 20 products with ids 40 and below.
                // last_id 0 means the first page.
                query = "select p.*, IFNULL(cr.credit_qty,0) as credit_qty, IFNULL(dr.debit_qty,0) as debit_qty "+
                        " from product_tbl p "+
                        " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as debit_qty , product_id "+
                        " FROM stock_transaction "+
                        " WHERE amount_type = 'DR' "+
                        " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                        " AND transaction_date  <= (SELECT end_date FROM financial_year_tbl WHERE is_current = 1) "+
                        " GROUP BY product_id) dr ON p.product_id = dr.product_id "+
                        " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as credit_qty , product_id "+
                        " FROM stock_transaction "+
                        " WHERE amount_type = 'CR' "+
                        " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                        " AND transaction_date  <= (SELECT end_date FROM financial_year_tbl WHERE is_current = 1) "+
                        " GROUP BY product_id) cr ON p.product_id = cr.product_id "+
                        " WHERE p.product_id < "+last_id+
                        " AND p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                        " ORDER BY p.product_id DESC LIMIT 20 ";
            }

            cursor = db.rawQuery(query, null);
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Product product = new Product();
            product.setProduct_id(cursor.getInt(0));
            product.setProduct_name(cursor.getString(2));
            product.setSale_price(cursor.getDouble(5));
            product.setPurchase_price(cursor.getDouble(6));
            product.setStock(cursor.getDouble(8));
            // Index 15 and 16 come after p.*, so product_tbl must keep exactly 15 columns (0 to
            // 14). Adding or reordering a column there shifts credit_qty, debit_qty and every
            // fixed index above.
            product.setCredit_qty(cursor.getDouble(15));
            product.setDebit_qty(cursor.getDouble(16));
            list.add(product);
            cursor.moveToNext();
        }


        cursor.close();
        db.close();
        return list;
    }



    public boolean addProduct(String product_name, int unit_id, double sale_price, double opening_qty, int gst_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            // The next id is read before beginTransaction, outside the transaction that inserts
            // it.
            int product_id = getNextId(db, PRODUCT_TABLE, "product_id");
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();

            contentValues.put("product_id", product_id);
            contentValues.put("product_type", 0);
            contentValues.put("product_name", product_name);
            contentValues.put("sale_price", sale_price);
            contentValues.put("purchase_price", sale_price - 10);
            contentValues.put("gst_id", gst_id);
            contentValues.put("stock", opening_qty);
            contentValues.put("unit_id", unit_id);
            contentValues.put("sale_tax_excluding", 0);
            contentValues.put("purchase_tax_excluding", 0);

            long result = db.insert(PRODUCT_TABLE, null, contentValues);

            if(result != -1){
                if(opening_qty > 0){
                    double product_quantity = opening_qty;
                    double product_amount = sale_price - 10;

                    Date currentTime = Calendar.getInstance().getTime();
                    // The date is stored as yyyy-MM-dd so the date(transaction_date) comparisons
                    // in the stock queries can read it.
                    String default_stock_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(currentTime);
                    ContentValues values = new ContentValues();
                    values.put("stock_transaction_id", getNextStockTransactionId(db));
                    values.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
                    values.put("reference_object", "PRODUCT");
                    // reference_id holds the value db.insert returned for the new product row,
                    // tying this opening stock to it.
                    values.put("reference_id", result);
                    values.put("product_id", product_id);
                    values.put("transaction_desc", "Opening Stock");
                    values.put("transaction_date", default_stock_date);
                    values.put("display_qty", product_quantity);
                    values.put("actual_qty", product_quantity);
                    // Opening stock is a CR movement, so it is counted in credit_qty by the stock
                    // queries.
                    values.put("amount_type", "CR");
                    values.put("price_unit", product_amount);
                    values.put("financial_year_id", queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1"));
                    long stock_result = db.insert("stock_transaction", null, values);
                    if (stock_result == -1)
                        return false;
                }

                db.setTransactionSuccessful();
                return true;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        } finally {
            db.endTransaction();
            db.close();
        }

        return false;
    }

    public boolean setDefaultUsbPrinter(String printerName, String ip_address, String printerFor) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues is_default_contentValues = new ContentValues();
            is_default_contentValues.put("is_default", 0);
            // This clears the flag on every printer, whatever its printer_for value, so at most
            // one row has is_default = 1 when this commits.
            db.update("printers_tbl", is_default_contentValues, null, null);
            int printer_id = 0;
            Cursor cursor = db.rawQuery("SELECT * FROM printers_tbl "+
                    " WHERE lower(printer_address) = ? "+
                    " and lower(printer_port) = ? "+
                    " LIMIT 1",new String[]{ip_address.toLowerCase(), ip_address.toLowerCase()});
            if(cursor == null){
                ContentValues printer_contentValues = new ContentValues();
                printer_contentValues.put("printer_name", printerName);
                printer_contentValues.put("printer_address", ip_address);
                printer_contentValues.put("printer_port", ip_address);
                printer_contentValues.put("printer_for", printerFor);
                printer_contentValues.put("printer_connection_type", "usb");
                printer_contentValues.put("is_default", 1);
                long printer_result = db.insert("printers_tbl", null, printer_contentValues);
                if(printer_result == -1){
                    // Returning before setTransactionSuccessful makes endTransaction roll back,
                    // which also undoes the is_default reset above. The previous default printer
                    // then stays the default.
                    return false;
                }
            }else {
                try {
                    if (cursor.moveToFirst()) {
                        printer_id = cursor.getInt(0);
                        if (printer_id <= 0) {
                            ContentValues printer_contentValues = new ContentValues();
                            printer_contentValues.put("printer_name", printerName);
                            printer_contentValues.put("printer_address", ip_address);
                            printer_contentValues.put("printer_port", ip_address);
                            printer_contentValues.put("printer_for", printerFor);
                            printer_contentValues.put("printer_connection_type", "usb");
                            printer_contentValues.put("is_default", 1);
                            long printer_result = db.insert("printers_tbl", null, printer_contentValues);
                            if (printer_result == -1) {
                                return false;
                            }
                        } else {
                            ContentValues printer_contentValues = new ContentValues();
                            printer_contentValues.put("is_default", 1);
                            printer_contentValues.put("printer_for", printerFor);
                            int update_is_default_to_count = db.update("printers_tbl", printer_contentValues, "printer_id = ? ", new String[]{Integer.toString(printer_id)});
                            if (update_is_default_to_count <= 0) {
                                return false;
                            }

                        }
                    }else{
                        ContentValues printer_contentValues = new ContentValues();
                        printer_contentValues.put("printer_name", printerName);
                        printer_contentValues.put("printer_address", ip_address);
                        printer_contentValues.put("printer_port", ip_address);
                        printer_contentValues.put("printer_for", printerFor);
                        printer_contentValues.put("printer_connection_type", "usb");
                        printer_contentValues.put("is_default", 1);
                        long printer_result = db.insert("printers_tbl", null, printer_contentValues);
                        if(printer_result == -1){
                            return false;
                        }
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                } finally{
                    cursor.close();
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    public boolean deleteInvoiceTerm(Integer term_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            int delete_result = db.delete("invoice_terms_condition_tbl", "term_id = ? ", new String[]{Integer.toString(term_id)});
            // When no term matches, the method returns false; the transaction then rolls back,
            // though nothing was deleted.
            if (delete_result > 0){
                db.setTransactionSuccessful();
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }


    public ChequeModel getCheque(int chequeId){
        ChequeModel cheque =  new ChequeModel();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery( "SELECT c.*, p.party_name, cbd.cash_bank_name, cbd.isbank  FROM cheque_tbl c " +
                " LEFT JOIN party_tbl as p ON c.party_id = p.party_id " +
                " LEFT JOIN cash_bank_tbl as cbd ON c.deposite_account_id = cbd.cash_bank_id " +
                " WHERE c.cheque_id = "+chequeId+" LIMIT 1"
                , null);
        // With no matching cheque the loop never runs, and an empty ChequeModel is returned rather
        // than null. LIMIT 1 allows at most one pass.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cheque.setCheque_id(cursor.getInt(0));
            cheque.setCompany_id(cursor.getInt(1));
            cheque.setRef_obj(cursor.getString(2));
            cheque.setRef_id(cursor.getInt(3));
            cheque.setParty_id(cursor.getInt(4));
            // c.* is read as 13 columns (0 to 12), so party_name lands at 13, cash_bank_name at 14
            // and isbank at 15. Any change to cheque_tbl's columns moves all three.
            cheque.setParty_name(cursor.getString(13));
            // Stored dates are converted to display form here, so the model never holds the stored
            // format.
            cheque.setReceive_date(FormatUtils.toDisplayDate(cursor.getString(5)));
            cheque.setStatus(cursor.getString(6));
            cheque.setCheque_no(cursor.getString(7));
            cheque.setAmount(cursor.getDouble(8));
            cheque.setDeposite_date(FormatUtils.toDisplayDate(cursor.getString(9)));
            cheque.setDeposite_account_id(cursor.getInt(10));
            cheque.setDeposite_account_name(cursor.getString(14));
            cheque.setCheque_desc(cursor.getString(11));
            cheque.setIsbank(cursor.getInt(15));
            cursor.moveToNext();
        }
        cursor.close();

        db.close();
        return cheque;
    }

    /**
     * Returns one group per category that has products in the default company; categories without
     * products are left out. A category_id above 0 limits the result to that category. A value of
     * 0 or less returns all categories, followed by the group of uncategorised products.
     */
    public List<ProductByCategory> getProductsByCategory(int category_id, String sale_date){
        List<ProductByCategory> list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String query="";
        if(category_id > 0){
            query = "SELECT * FROM product_category_tbl WHERE company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                    + " AND category_id = " +category_id;
        }else{
            query = "SELECT * FROM product_category_tbl WHERE company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ";
        }
        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){

            // One product query runs per category row. Stock counts only movements dated on or
            // before sale_date, which is converted to ISO form so SQLite's date() can compare it.
            Cursor productCursor = db.rawQuery("select p.*, IFNULL(cr.credit_qty,0) as credit_qty, IFNULL(dr.debit_qty,0) as debit_qty " +
                    " from product_tbl p " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as debit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'DR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND date(transaction_date) <= date(?)  " +
                    " GROUP BY product_id) dr ON p.product_id = dr.product_id " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as credit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'CR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND date(transaction_date) <= date(?)  " +
                    " GROUP BY product_id) cr ON p.product_id = cr.product_id " +
                    " WHERE p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND p.category_id = "+cursor.getInt(0)+
                    " ORDER BY p.product_id DESC",
                    new String[]{FormatUtils.toIsoDate(sale_date), FormatUtils.toIsoDate(sale_date)});
            if (productCursor != null && productCursor.getCount() > 0){
                ProductByCategory productByCategory = new ProductByCategory();
                // Columns 0 and 1 of product_category_tbl are read as the category id and name.
                productByCategory.setCategory_id(cursor.getInt(0));
                productByCategory.setCategory_name(cursor.getString(1));
                List<Product> productList = new ArrayList<>();
                productCursor.moveToFirst();
                while (!productCursor.isAfterLast()) {
                    Product product = new Product();
                    product.setProduct_id(productCursor.getInt(0));
                    product.setProduct_name(productCursor.getString(2));
                    product.setSale_price(productCursor.getDouble(5));
                    product.setPurchase_price(productCursor.getDouble(6));
                    product.setStock(productCursor.getDouble(8));
                    // This uses the same fixed layout as getProductList: p.* fills 0 to 14, then
                    // credit_qty is at 15 and debit_qty at 16.
                    product.setCredit_qty(productCursor.getDouble(15));
                    product.setDebit_qty(productCursor.getDouble(16));
                    productList.add(product);
                    productCursor.moveToNext();
                }
                productCursor.close();
                productByCategory.setProducts(productList);
                list.add(productByCategory);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Products without a category are grouped under "No Category"
        if(category_id <= 0){
            Cursor productCursor = db.rawQuery("select p.*, IFNULL(cr.credit_qty,0) as credit_qty, IFNULL(dr.debit_qty,0) as debit_qty " +
                    " from product_tbl p " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as debit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'DR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND date(transaction_date) <= date(?)  " +
                    " GROUP BY product_id) dr ON p.product_id = dr.product_id " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as credit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'CR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND date(transaction_date) <= date(?)  " +
                    " GROUP BY product_id) cr ON p.product_id = cr.product_id " +
                    " WHERE p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND (p.category_id = 0 OR p.category_id is null) " +
                    " ORDER BY p.product_id DESC",
                    new String[]{FormatUtils.toIsoDate(sale_date), FormatUtils.toIsoDate(sale_date)});

            if (productCursor != null && productCursor.getCount() > 0){
                ProductByCategory productByCategory = new ProductByCategory();
                // Category id 0 marks this group in the result; it stands for both category_id 0
                // and NULL.
                productByCategory.setCategory_id(0);
                productByCategory.setCategory_name("No Category");
                List<Product> productList = new ArrayList<>();
                productCursor.moveToFirst();
                while (!productCursor.isAfterLast()) {
                    Product product = new Product();
                    product.setProduct_id(productCursor.getInt(0));
                    product.setProduct_name(productCursor.getString(2));
                    product.setSale_price(productCursor.getDouble(5));
                    product.setPurchase_price(productCursor.getDouble(6));
                    product.setStock(productCursor.getDouble(8));
                    product.setCredit_qty(productCursor.getDouble(15));
                    product.setDebit_qty(productCursor.getDouble(16));
                    productList.add(product);
                    productCursor.moveToNext();
                }
                productCursor.close();
                productByCategory.setProducts(productList);
                list.add(productByCategory);
            }

            if (productCursor != null) {
                productCursor.close();
            }
        }

        db.close();

        return  list;
    }

    // Product function End

	/*
	 * INVOICE THEME TABLE						
	 */
	public static final String INVOICE_THEME_TABLE = "invoice_theme_tbl";

	/**
	 * Saves a cash or bank account together with its opening-balance movement in one transaction,
	 * so both rows commit or neither does.
	 */
	public boolean saveCashBank2(CashBankModel model)  {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            // The reset calls run before the insert, so whatever they change cannot touch the new
            // row.
            if(model.getPrint_upi() == 1){
                resetPrintUpi(db);
            }
            if(model.getPrint_bank_account() == 1 ){
                clearPrintBankAccount(db);
            }

            ContentValues values = new ContentValues();
            values.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
            values.put("cash_bank_name", model.getCash_bank_name());
            values.put("isbank", model.getIsbank());
            values.put("opening_bal", model.getOpening_bal());
            values.put("opening_bal_date", FormatUtils.toIsoDate( model.getOpening_bal_date()));
            values.put("print_upi", model.getPrint_upi());
            values.put("print_bank_account", model.getPrint_bank_account());
            values.put("bank_account_no", model.getBank_account_no());
            values.put("ifsc_code", model.getIfsc_code());
            values.put("bank_name", model.getBank_name());
            values.put("upi_id", model.getUpi_id());
            values.put("account_holder_name", model.getAccount_holder_name());
            values.put("account_holder_name", model.getAccount_holder_name());
            values.put("is_default", model.getIs_default());
            // insert returns -1 on failure. In that case no movement row is written, the
            // transaction is not marked successful, and the method returns false.
            long cash_bank_id = db.insert("cash_bank_tbl", null, values);
            if (cash_bank_id != -1) {

                ContentValues values2 = new ContentValues();
                values2.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
                values2.put("reference_object", "BANK");
                // reference_id and bank_cash_id both hold the new account id, tying the opening
                // movement to its account.
                values2.put("reference_id", cash_bank_id);
                values2.put("bank_cash_id", cash_bank_id);
                values2.put("transaction_desc", "Bank");
                values2.put("transaction_date", FormatUtils.toIsoDate(model.getOpening_bal_date()));
                // The sign of the opening balance sets the direction and the amounts hold its
                // magnitude. For example, -500 gives DR with total, paid and balance of 500, while
                // 0 counts as CR.
                values2.put("amount_type", model.getOpening_bal() >= 0 ? "CR":"DR");
                values2.put("total_amount", model.getOpening_bal() >= 0 ? model.getOpening_bal():model.getOpening_bal() *-1);
                values2.put("paid_amount", model.getOpening_bal() >= 0 ? model.getOpening_bal():model.getOpening_bal() *-1);
                values2.put("balance", model.getOpening_bal() >= 0 ? model.getOpening_bal():model.getOpening_bal() *-1);
                long insert_id = db.insert("transaction_movement", null, values2);
                if(insert_id != -1){
                    db.setTransactionSuccessful();
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }finally {
            // Ending without setTransactionSuccessful rolls everything back, and the database is
            // closed on every path.
            db.endTransaction();
            db.close();
        }
        return false;
    }

	/**
	 * Updates an existing delivery challan, whose id is saleBill's sale_id, in one transaction. It
	 * deletes the listed detail rows, rewrites the master row, updates or inserts each product
	 * line, then updates or inserts the PARTY ledger entry.
	 */
	public boolean updateDeliveryChallan(SaleBill saleBill, List<SaleProductDetails> productDetailsList, List<SalesBillItem> salesBillItemsList)  {
        int delivery_challan_detail_id = 0;
        boolean is_inter = false;

        Company company_models = getCompany(0);
        // Inter-state supply (IGST instead of CGST/SGST) when both states are set and differ
        is_inter = (company_models.getCompany_state() != null && !company_models.getCompany_state().equals("") && !company_models.getCompany_state().equals("Select State")
                && saleBill.getState() != null && !saleBill.getState().equals("") && !saleBill.getState().equals("Select State")) && !company_models.getCompany_state().equals(saleBill.getState());

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            // The newest current financial year is used. Its id is stamped on the master, detail
            // and ledger rows.
            int current_year_id = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            // The number-clash check runs only when the challan number differs from the old one,
            // so re-saving a challan under its own number is allowed. Returning here leaves the
            // transaction unmarked, so endTransaction rolls it back.
            if(saleBill.getOld_invoice_no() != saleBill.getInvoice_no() && checkDeliveryChallanExists(db, saleBill.getInvoice_no(), company_models.getCompany_id(), current_year_id)) {
                Toast.makeText(context, "Challan Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }


            // Each listed item's detail row is deleted by its sale_detail_id before the product
            // lines are written.
            if(salesBillItemsList.size()>0){
                for (SalesBillItem item:salesBillItemsList) {
                    delivery_challan_detail_id = db.delete("delivery_challan_details_tbl", " delivery_challan_detail_id =  ? ", new String[] { String.valueOf(item.getSale_detail_id()) });
                    if(delivery_challan_detail_id == -1){
                        return false;
                    }
                }
            }

            ContentValues values2 = new ContentValues();
            values2.put("challan_no", saleBill.getInvoice_no());
            values2.put("company_id", company_models.getCompany_id());
            values2.put("party_id", saleBill.getParty_id());
            values2.put("invoice_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            values2.put("due_date", FormatUtils.toIsoDate(saleBill.getDue_date()));
            values2.put("delivery_challan_notes", saleBill.getInvoice_notes());
            values2.put("states", saleBill.getState());
            values2.put("taxable_amount", saleBill.getTaxable_amount());
            // On an inter-state supply only IGST is kept, otherwise only CGST and SGST. The unused
            // side is written as 0 on the master row and as NULL on each detail line.
            values2.put("sgst_tax_amount", is_inter ? 0 : saleBill.getSgst_tax_amount());
            values2.put("cgst_tax_amount", is_inter ? 0 : saleBill.getCgst_tax_amount());
            values2.put("igst_tax_amount", is_inter ? saleBill.getIgst_tax_amount() : 0);
            values2.put("discount_amount", saleBill.getDiscount_amount());
            values2.put("round_off", saleBill.getRound_off());
            values2.put("total_amount", saleBill.getTotal_amount());
            values2.put("financial_year_id", current_year_id);
            if (db.update("delivery_challan_master_tbl", values2, "delivery_challan_id=?", new String[]{String.valueOf(saleBill.getSale_id())}) != -1) {
                for (SaleProductDetails saleProductDetails:productDetailsList) {
                    ContentValues values = new ContentValues();
                    values.put("delivery_challan_id", saleBill.getSale_id());
                    values.put("challan_no", saleBill.getInvoice_no());
                    values.put("product_id", saleProductDetails.getProduct_id());
                    values.put("product_description", saleProductDetails.getProduct_description());
                    values.put("product_serial_no", saleProductDetails.getProduct_serial_no());
                    values.put("hsn_code", saleProductDetails.getHsn_code());
                    values.put("measurement_id", saleProductDetails.getMeasurement_id());
                    values.put("measurement", saleProductDetails.getMeasurement());
                    values.put("rate", saleProductDetails.getSale_rate());
                    values.put("price_inclusive_tax", saleProductDetails.getPrice_inclusive_tax());
                    values.put("qty", saleProductDetails.getQty());
                    values.put("gst_id", saleProductDetails.getGst_id());
                    values.put("igst_per", is_inter  ? saleProductDetails.getIgst_per() : null);
                    values.put("igst", is_inter ? saleProductDetails.getIgst() : null);
                    values.put("cgst_per", is_inter ? null : saleProductDetails.getCgst_per());
                    values.put("cgst", is_inter ? null : saleProductDetails.getCgst());
                    values.put("sgst_per", is_inter ? null : saleProductDetails.getSgst_per());
                    values.put("sgst",  is_inter ? null :saleProductDetails.getSgst());
                    values.put("discount_per", saleProductDetails.getDiscount_per());
                    values.put("discount_per_unit", saleProductDetails.getDiscount_per_unit());
                    values.put("discount_amount", saleProductDetails.getDiscount_amount());
                    values.put("cess_per", saleProductDetails.getCess_per());
                    values.put("cess_amount", saleProductDetails.getCess_amount());
                    values.put("total_amount", saleProductDetails.getTotal_amount());
                    values.put("taxable_amount", saleProductDetails.getTaxable_amount());
                    values.put("gst_per", saleProductDetails.getGst_per());
                    values.put("gst_amount", saleProductDetails.getGst_amount());
                    values.put("financial_year_id", current_year_id);
                    // A positive sale_detail_id means the line already exists and is updated in
                    // place; zero or less inserts a new detail row.
                    long sale_detail_id = (saleProductDetails.getSale_detail_id() > 0) ?
                            db.update("delivery_challan_details_tbl", values, "delivery_challan_detail_id=?", new String[]{String.valueOf(saleProductDetails.getSale_detail_id())}) :
                            db.insert("delivery_challan_details_tbl", null, values);
                    if (sale_detail_id == -1) {
                        return false;
                    }
                }
            }else{
                return false;
            }

            // An existing PARTY ledger row for this challan, company and year is updated.
            // Otherwise one is inserted, so re-saving a challan does not add a second entry.
            int ledger_id = getLedgerId(db, "PARTY", "DELIVERYCHALLAN", saleBill.getSale_id(), company_models.getCompany_id(), current_year_id);

            if(ledger_id > 0){
                ContentValues v = new ContentValues();
                v.put("company_id", company_models.getCompany_id());
                v.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                v.put("transaction_desc", "Delivery Challan");
                v.put("ledger_for", "PARTY");
                v.put("reference_object", "DELIVERYCHALLAN");
                v.put("reference_id", saleBill.getSale_id());
                v.put("reference_number", saleBill.getInvoice_no());
                v.put("party_id", saleBill.getParty_id());
                // The challan is booked for its full total as CR, with paid_amount and balance
                // both 0.
                v.put("amount_type", "CR");
                v.put("total_amount", saleBill.getTotal_amount());
                v.put("paid_amount", 0);
                v.put("balance", 0);
                v.put("financial_year_id", current_year_id);
                long return_ledger_id = db.update("ledger_tbl", v, "ledger_id = ?", new String[]{String.valueOf(ledger_id)});
                if(return_ledger_id == -1){
                    return false;
                }

            }else{
                ContentValues v = new ContentValues();
                v.put("company_id", company_models.getCompany_id());
                v.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                v.put("transaction_desc", "Delivery Challan");
                v.put("ledger_for", "PARTY");
                v.put("reference_object", "DELIVERYCHALLAN");
                v.put("reference_id", saleBill.getSale_id());
                v.put("reference_number", saleBill.getInvoice_no());
                v.put("party_id", saleBill.getParty_id());
                v.put("amount_type", "CR");
                v.put("total_amount", saleBill.getTotal_amount());
                v.put("paid_amount", 0);
                v.put("balance", 0);
                v.put("financial_year_id", current_year_id);

                long return_ledger_id = db.insert("ledger_tbl", null, v);
                if(return_ledger_id == -1){
                    return false;
                }
            }

            // Reached only when every step above succeeded; any earlier return rolls the whole
            // save back.
            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();

        }finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

	/**
	 * Deletes the transport row in its own transaction. It returns true even when no row matched.
	 */
	public boolean deleteTransport(Integer transport_id)  {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("transport_tbl", "transport_id = ? ", new String[]{Integer.toString(transport_id)});
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();

        }finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

	/**
	 * Returns the first cheque id for the given reference, or 0 when there is none. It uses the
	 * caller's database without closing it, and the cursor is always closed.
	 */
	public int findChequeId(SQLiteDatabase db, String reference_object, int reference_id) {
        int cheque_id = 0;
        String query = "SELECT cheque_id FROM cheque_tbl  WHERE reference_object = ?  AND  reference_id = ? LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(reference_object), String.valueOf(reference_id)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    cheque_id = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return cheque_id;
    }

    public static final String EXPENSE_TABLE = "expense_tbl";

    /**
     * Loads a purchase header and its detail lines into a SaleBill. Every field is read by column
     * position, so reordering or inserting table columns shifts the mapping.
     */
    public SaleBill getPurchaseBill(int purchaseID) {
        SaleBill purchaseBill = new SaleBill();
        ArrayList<SalesBillItem> salesBillItems = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from purchase_master_tbl WHERE purchase_id = " + purchaseID;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null)
            cursor.moveToFirst();
        purchaseBill.setSale_id(cursor.getInt(0));
        purchaseBill.setReturn_invoice_no(cursor.getString(1));
        purchaseBill.setCompany_id(cursor.getInt(2));
        purchaseBill.setParty_id(cursor.getInt(3));
        purchaseBill.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(4)));
        purchaseBill.setInvoice_notes(cursor.getString(5));
        purchaseBill.setState(cursor.getString(6));

        purchaseBill.setTaxable_amount(cursor.getDouble(7));
        purchaseBill.setSgst_tax_amount(cursor.getDouble(8));
        purchaseBill.setCgst_tax_amount(cursor.getDouble(9));
        purchaseBill.setIgst_tax_amount(cursor.getDouble(10));
        purchaseBill.setDiscount_amount(cursor.getDouble(11));

        purchaseBill.setRound_off(cursor.getDouble(12));
        purchaseBill.setTotal_amount(cursor.getDouble(13));
        purchaseBill.setPaid_amount(cursor.getDouble(14));
        purchaseBill.setPayment_mode(cursor.getInt(15));
        purchaseBill.setPayment_ref_no(cursor.getString(16));
        cursor.close();
        String productQuery =
                "SELECT sdm.*, p.product_name " +
                        "FROM purchase_details_tbl sdm " +
                        "LEFT JOIN product_tbl p ON sdm.product_id = p.product_id " +
                        "WHERE sdm.purchase_id = " + purchaseID;

        cursor = db.rawQuery(productQuery, null);
        cursor.moveToFirst();
        // With no detail rows, moveToFirst leaves the cursor after the last row, so the bill gets
        // an empty item list.
        while (!cursor.isAfterLast()) {
            SalesBillItem item = new SalesBillItem();
            item.setSale_detail_id(cursor.getInt(0));
            item.setSale_id(cursor.getInt(1));


            item.setProduct_id(cursor.getInt(3));
            // Index 30 is p.product_name, the only column after sdm.*, so this holds only while
            // purchase_details_tbl has exactly 30 columns (0 to 29).
            item.setProduct_name(cursor.getString(30));
            item.setQty(cursor.getDouble(11));

            item.setMeasurement_id(cursor.getInt(7));
            item.setMeasurement(cursor.getString(8));
            item.setSale_rate(cursor.getDouble(9));
            // Rate includes GST: strip the tax to get the base price
            if (cursor.getInt(10) == 1 && cursor.getDouble(13) > 0) {
                double rate = cursor.getDouble(9);
                double gstPercent = cursor.getDouble(13);
                // Example: rate 118 at 18% gives 118 / 1.18 = 100.
                double base = rate / (1 + gstPercent / 100);
                item.setBase_price(base);
            } else {
                // A rate entered without GST, or with a zero GST percent, is already the base
                // price.
                item.setBase_price(cursor.getDouble(9));
            }
            item.setIncluding_gst(cursor.getInt(10) == 1);

            item.setGst_id(cursor.getInt(12));
            item.setTaxable_amount(cursor.getDouble(26));
            item.setDiscount_per(cursor.getDouble(21));
            item.setDiscount_per_unit(cursor.getDouble(22));
            item.setDiscount_amount(cursor.getDouble(23));
            item.setItem_serial_no(cursor.getString(5));
            item.setItem_description(cursor.getString(4));
            item.setHsn(cursor.getString(6));
            item.setCess(cursor.getDouble(24));
            item.setCess_amount(cursor.getDouble(25));
            item.setTotal_amount(cursor.getDouble(28));
            item.setGst_per(cursor.getDouble(13));
            item.setGst_amount(cursor.getDouble(27));

            salesBillItems.add(item);
            cursor.moveToNext();
        }
        purchaseBill.setSalesBillItems(salesBillItems);
        cursor.close();
        // The database is closed before returning, so callers get plain objects with no open
        // handle.
        db.close();
        return purchaseBill;
    }

    /**
     * Inserts the given parties into the local db; a party with an opening balance also gets a ledger entry.
     */
    public boolean saveParties(List<Party> parties) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            // One ContentValues is reused for every party; each iteration overwrites every key, so
            // no value carries over from the previous party.
            ContentValues values = new ContentValues();
            for (Party party : parties) {
                // The next id is read on the same handle inside the transaction.
                values.put("party_id", getNextId(db, "party_tbl", "party_id"));
                values.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
                values.put("party_type", party.getParty_type());
                values.put("party_name", party.getParty_name());
                values.put("party_phone", party.getParty_phone());
                values.put("party_gst_type", party.getParty_gst_type());
                values.put("party_gst_number", party.getParty_gst_number());
                values.put("party_address", party.getParty_address());
                values.put("party_state", party.getParty_state());
                values.put("party_pincode", party.getParty_pincode());
                values.put("has_delivery_address", party.getHas_delivery_address());
                values.put("same_as_billing", party.getSame_as_billing());
                values.put("party_delivery_state", party.getParty_delivery_state());
                values.put("party_delivery_pincode", party.getParty_delivery_pincode());
                values.put("party_delivery_address", party.getParty_delivery_address());
                values.put("party_opening_bal", party.getParty_opening_bal());
                values.put("party_open_bal_type", party.getParty_open_bal_type());
                values.put("party_payment_term", party.getParty_payment_term());
                values.put("party_station", party.getParty_station());
                long result = db.insert("party_tbl", null, values);
                if (result == -1) {
                    // Returning here skips setTransactionSuccessful, so endTransaction in finally
                    // rolls back every party and ledger row written so far in this call.
                    return false;
                }

                // A ledger entry is only written for a positive opening balance whose type is not
                // "None".
                if (party.getParty_opening_bal() > 0 && !party.getParty_open_bal_type().equals("None")) {
                    Date createdDate = Calendar.getInstance().getTime();
                    // The entry date is stored as yyyy-MM-dd in the device's default locale.
                    String formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(createdDate);
                    ContentValues lValues = new ContentValues();
                    lValues.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
                    lValues.put("entry_date", formattedDate);
                    // "To Receive - Credit" is recorded as a receivable; any other type is
                    // recorded as payable.
                    lValues.put("transaction_desc", party.getParty_open_bal_type().equals("To Receive - Credit") ? "Receivable Opening Balance" : "Payable Opening Balance");
                    lValues.put("ledger_for", "PARTY");
                    lValues.put("reference_object", "PARTY");
                    // result is the row id returned by insert, which links the ledger entry back
                    // to the new party.
                    lValues.put("reference_id", result);
                    lValues.put("party_id", result);
                    // The CR/DR choice uses the same test as the description above, so the two
                    // always agree.
                    lValues.put("amount_type", party.getParty_open_bal_type().equals("To Receive - Credit") ? "CR" : "DR");
                    lValues.put("total_amount", party.getParty_opening_bal());
                    lValues.put("paid_amount", 0);
                    lValues.put("balance", party.getParty_opening_bal());
                    lValues.put("financial_year_id", queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1"));
                    if (db.insert("ledger_tbl", null, lValues) == -1) {
                        return false;
                    }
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

    // Saves an edited expense with its items, ledger entry, bank/cash movement and cheque in one transaction.
    public boolean updateExpense(Expense expense, List<ExpenseItemDetails> expenseItemList, List<ExpenseItemList> expenseItemDeletedList){
        Company company = getCompany(0);
        boolean isIGST = false;
        if (company.getCompany_state()!=null && !company.getCompany_state().equals("") &&
                !company.getCompany_state().equals("Select State") && expense.getStates()!=null
                && !expense.getStates().equals("") && !expense.getStates().equals("Select State")){
            // IGST applies only when both states are real values and they differ. If either state
            // is empty or "Select State", isIGST stays false and the expense is taxed as CGST plus
            // SGST.
            isIGST = company.getCompany_state().equals(expense.getStates()) ? false : true;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        double cgstAmount = 0;
        double sgstAmount = 0;
        double igst = 0;
        try {
            // Every "return false" below exits before setTransactionSuccessful, so endTransaction
            // in the finally block rolls back all writes already made through db in this call.
            db.beginTransaction();
            int activeYearId = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            if (expense.getIsgst()==1){
                // This runs inside the transaction, so anything it writes through db is undone if
                // a later step returns false.
                int partyId = getOrCreateParty(db, expense.getParty_name(), company.getCompany_id());
                expense.setParty_id(partyId);
            }

            if (!(expense.getOld_expense_no().equals(expense.getExpense_no()))){
                // The duplicate check runs only when the number was changed, and it is scoped to
                // this company and the active financial year. Keeping the same number never
                // conflicts with itself.
                boolean isAvailable = checkExpenseExists(db, expense.getExpense_no(), company.getCompany_id(), activeYearId);
                if (isAvailable){
                    Toast.makeText(context, "Expense Number Already Exists!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // Remove the expense items that were deleted from the list
            if (expenseItemDeletedList.size() > 0){
                for (ExpenseItemList itemList : expenseItemDeletedList){
                    long delete = db.delete("expense_details_tbl", " expense_detail_id =  ? ", new String[]{String.valueOf(itemList.getExpense_item_detail_id())});
                    if (delete == -1){
                        return false;
                    }
                }
            }

            ContentValues values = new ContentValues();
            values.put("expense_no", expense.getExpense_no());
            values.put("company_id", company.getCompany_id());
            values.put("expense_date", FormatUtils.toIsoDate(expense.getExpense_date()));
            values.put("isgst", expense.getIsgst());
            values.put("expense_category_id", expense.getExpense_category_id());
            if (expense.getIsgst()==1 && expense.getParty_id()>0) {
                values.put("party_id", expense.getParty_id());
            }else {
                values.putNull("party_id");
            }
            values.put("states", expense.getStates());
            values.put("expense_notes", expense.getExpense_notes());
            values.put("expense_payment_mode", expense.getExpense_payment_mode());
            values.put("expense_payment_ref_no", expense.getExpense_payment_ref_no());
            values.put("taxable_amount", expense.getTaxable_amount());
            // Only one tax scheme is stored. For an intrastate expense, SGST and CGST keep their
            // amounts and IGST is written as 0. For an interstate expense, only IGST keeps its
            // amount.
            sgstAmount = isIGST ? 0 : expense.getSgst_tax_amount();
            values.put("sgst_tax_amount", sgstAmount);
            cgstAmount = isIGST ? 0 : expense.getCgst_tax_amount();
            values.put("cgst_tax_amount", cgstAmount);
            igst = isIGST ? expense.getIgst_tax_amount() : 0;
            values.put("igst_tax_amount", igst);
            values.put("discount_amount", expense.getDiscount_amount());
            values.put("round_off", expense.getRound_off());
            values.put("total_amount", expense.getTotal_amount());
            values.put("paid_amount", expense.getPaid_amount());

            long update = db.update(EXPENSE_TABLE, values, "expense_id =?", new String[]{String.valueOf(expense.getExpense_id())});
            if (update != -1){
                for (ExpenseItemDetails details : expenseItemList){
                    ContentValues itemValue = new ContentValues();
                    itemValue.put("expense_id", expense.getExpense_id());
                    itemValue.put("expense_no", expense.getExpense_no());
                    itemValue.put("item_id", details.getItem_id());
                    itemValue.put("rate", details.getRate());
                    itemValue.put("price_inclusive_tax", details.getPrice_inclusive_tax());
                    itemValue.put("qty", details.getQty());
                    itemValue.put("gst_id", details.getGst_id());
                    // The per-item tax columns follow the same split as the header, but the unused
                    // scheme is stored as null rather than 0.
                    itemValue.put("igst_per", isIGST ? (details.getIgst_per()) : null);
                    itemValue.put("igst", isIGST ? (details.getIgst()) : null);
                    itemValue.put("cgst_per", isIGST ? null : (details.getCgst_per()));
                    itemValue.put("cgst", isIGST ? null : (details.getCgst()));
                    itemValue.put("sgst_per", isIGST ? null : (details.getSgst_per()));
                    itemValue.put("sgst", isIGST ? null : (details.getSgst()));
                    itemValue.put("gst_eligibility", details.getGst_eligibility());
                    itemValue.put("discount_per", details.getDiscount_per());
                    itemValue.put("discount_amount", details.getDiscount_amount());
                    itemValue.put("taxable_amount", details.getTaxable_amount());
                    itemValue.put("gst_amount", details.getGst_amount());
                    itemValue.put("total_amount", details.getTotal_amount());
                    // Items with a positive detail id already exist and are updated. Items with an
                    // id of zero or less are new and are inserted.
                    long itemResult = details.getExpense_detail_id() > 0
                            ? db.update("expense_details_tbl", itemValue, " expense_detail_id =?", new String[]{String.valueOf(details.getExpense_detail_id())})
                            : db.insert("expense_details_tbl", null, itemValue);
                    if (itemResult == -1){
                        return false;
                    }
                }
            }else{
                return false;
            }

            // The ledger row mirrors the expense only while it is a GST expense with a positive
            // party. An existing row is updated in that case and deleted otherwise. A new row is
            // inserted only in that case.
            int ledgerId = getLedgerId(db, "PARTY", "EXPENSE", expense.getExpense_id(), company.getCompany_id(), activeYearId);
            if (ledgerId>0){
                if (expense.getIsgst() > 0 && expense.getParty_id()>0) {
                    ContentValues tValues = new ContentValues();
                    tValues.put("entry_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                    tValues.put("transaction_desc", "Expense");
                    tValues.put("ledger_for", "PARTY");
                    tValues.put("reference_object", "EXPENSE");
                    tValues.put("reference_id", expense.getExpense_id());
                    tValues.put("reference_number", expense.getExpense_no());
                    tValues.put("party_id", expense.getParty_id());
                    tValues.put("amount_type", "DR");
                    tValues.put("total_amount", expense.getTotal_amount());
                    tValues.put("paid_amount", expense.getPaid_amount());
                    // Balance is the unpaid part. For example, a total of 1180 with 1000 paid
                    // gives a balance of 180.
                    tValues.put("balance", (expense.getTotal_amount() - expense.getPaid_amount()));
                    // company_id is written only on insert, so updating an existing row keeps its
                    // original company.
                    long ldResult = db.update("ledger_tbl", tValues, "ledger_id = ?", new String[]{String.valueOf(ledgerId)});
                    if (ldResult == -1) {
                        return false;
                    }
                }else {
                    long delete = db.delete("ledger_tbl", " ledger_id =  ? ", new String[]{String.valueOf(ledgerId)});
                    if (delete == -1){
                        return false;
                    }
                }
            }else {
                if (expense.getIsgst() > 0 && expense.getParty_id()>0) {
                    ContentValues tValues = new ContentValues();
                    tValues.put("company_id", company.getCompany_id());
                    tValues.put("entry_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                    tValues.put("transaction_desc", "Expense");
                    tValues.put("ledger_for", "PARTY");
                    tValues.put("reference_object", "EXPENSE");
                    tValues.put("reference_id", expense.getExpense_id());
                    tValues.put("reference_number", expense.getExpense_no());
                    tValues.put("party_id", expense.getParty_id());
                    tValues.put("amount_type", "DR");
                    tValues.put("total_amount", expense.getTotal_amount());
                    tValues.put("paid_amount", expense.getPaid_amount());
                    tValues.put("balance", (expense.getTotal_amount() - expense.getPaid_amount()));
                    long insert1 = db.insert("ledger_tbl", null, tValues);
                    if (insert1 == -1) {
                        return false;
                    }
                }
            }

            // Both ids are read before branching because either payment mode may need to update or
            // remove the row left by a previous mode.
            int transactionId = getTransactionId(db, "EXPENSE", expense.getExpense_id());
            int chequeId = findChequeId(db, "EXPENSE", expense.getExpense_id());
            // Payment mode 2 is recorded through cheque_tbl. An existing movement row is kept, but
            // its bank_cash_id is cleared.
            if (expense.getExpense_payment_mode() == 2) {
                if (transactionId>0) {
                    ContentValues tmValues = new ContentValues();
                    tmValues.putNull("bank_cash_id");
                    long d = db.update("transaction_movement", tmValues, "transaction_id=?", new String[]{String.valueOf(transactionId)});
                    if (d == -1){
                        return false;
                    }
                }
            }else {
                // Any other mode drops a cheque recorded earlier for this expense. The mode value
                // itself is then stored as bank_cash_id.
                if (chequeId>0){
                    long delete = db.delete("cheque_tbl", " cheque_id = ? ", new String[]{String.valueOf(chequeId)});
                    if (delete == -1){
                        return false;
                    }
                }
                ContentValues tmValues = new ContentValues();
                tmValues.put("company_id", company.getCompany_id());
                tmValues.put("reference_object", "EXPENSE");
                tmValues.put("reference_id", expense.getExpense_id());
                tmValues.put("party_id", expense.getParty_id());
                // A party is attached only to GST expenses with a positive party id. Otherwise the
                // column is set to null.
                if (expense.getIsgst() == 1 && expense.getParty_id()>0) {
                    tmValues.put("party_id", expense.getParty_id());
                }else {
                    tmValues.putNull("party_id");
                }
                tmValues.put("bank_cash_id", expense.getExpense_payment_mode());
                tmValues.put("transaction_desc", "Expense");
                tmValues.put("transaction_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                tmValues.put("amount_type", "DR");
                tmValues.put("total_amount", expense.getTotal_amount());
                tmValues.put("paid_amount", expense.getPaid_amount());
                tmValues.put("balance", (expense.getTotal_amount() - expense.getPaid_amount()));
                tmValues.put("financial_year_id", activeYearId);
                if (transactionId>0){
                    long updated = db.update("transaction_movement", tmValues, " transaction_id = ?", new String[]{String.valueOf(transactionId)});
                    if (updated == -1){
                        return false;
                    }
                }else {
                    long insert = db.insert("transaction_movement", null, tmValues);
                    if (insert == -1){
                        return false;
                    }
                }
            }

            // The cheque row records the paid amount, not the total. It uses the payment reference
            // number as cheque_no and is written with status OPEN.
            if (expense.getExpense_payment_mode() == 2) {
                ContentValues cValues = new ContentValues();
                cValues.put("company_id", company.getCompany_id());
                cValues.put("reference_object", "EXPENSE");
                cValues.put("reference_id", expense.getExpense_id());
                if (expense.getIsgst() == 1 && expense.getParty_id()>0) {
                    cValues.put("party_id", expense.getParty_id());
                }else {
                    cValues.putNull("party_id");
                }
                cValues.put("received_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                cValues.put("status", "OPEN");
                cValues.put("cheque_no", expense.getExpense_payment_ref_no());
                cValues.put("amount", expense.getPaid_amount());
                cValues.put("financial_year_id", activeYearId);

                if (chequeId>0) {
                    long updated = db.update("cheque_tbl", cValues, "cheque_id=?", new String[]{String.valueOf(chequeId)});
                    if (updated == -1){
                        return false;
                    }
                }else {
                    long insert = db.insert("cheque_tbl", null, cValues);
                    if (insert == -1){
                        return false;
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            db.endTransaction();
            db.close();
        }
        // Reached only after a logged exception; the transaction has been rolled back
        return  true;
    }

    public static final String invoiceTermsConditionTable = "invoice_terms_condition_tbl";
    public static final String settingTable = "setting_tbl";

    /**
     * Returns one row per sale and GST rate for registered parties of the default company in the
     * current financial year. Taxable and cess amounts are summed across detail lines that share a
     * rate. from and to go through SQLite date(), so they must be in a form date() accepts, such
     * as yyyy-MM-dd.
     */
    public List<GstInvoiceDetail> getB2bList(String from, String to) {
        SQLiteDatabase db = getReadableDatabase();

        List<GstInvoiceDetail> gstDetails = new ArrayList<>();

        // The WHERE conditions on p columns drop detail lines that have no matching sale or party,
        // because comparisons with NULL are never true.
        String query = "SELECT p.party_gst_number, p.party_name, s.invoice_no, s.invoice_date, s.total_amount, " +
                " s.states, IFNULL(sc.merge, '') as merge, " +
                " sd.gst_per, SUM(sd.taxable_amount) as taxable_amount, SUM(sd.cess_amount) as cess_amount, p.party_id " +
                " FROM " + SALES_DETAILS_TABLE + " sd " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name " +
                " WHERE p.party_gst_number <> 'Unregistered/Consumer' AND p.party_gst_number <> '' " +
                " AND sd.gst_per > 0 " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.sale_id, sd.gst_per ";

        Cursor cursor = db.rawQuery(query, new String[]{FormatUtils.toIsoDate(from), FormatUtils.toIsoDate(to)});
        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        while (!cursor.isAfterLast()) {
            GstInvoiceDetail gstInvoiceDetail = new GstInvoiceDetail();
            gstInvoiceDetail.setGstnumber(cursor.getString(0));
            gstInvoiceDetail.setParty_name(cursor.getString(1));
            gstInvoiceDetail.setInvoice_no(cursor.getString(2));
            gstInvoiceDetail.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(3)));
            gstInvoiceDetail.setInvoice_amount(cursor.getDouble(4));
            // The state comes from index 6, the merged state code label, not from the raw state
            // name at index 5.
            gstInvoiceDetail.setState(cursor.getString(6));
            // Reverse charge and transaction type are the same fixed values on every row.
            gstInvoiceDetail.setReverse_charge("N");
            gstInvoiceDetail.setTransaction_type("Regular");
            gstInvoiceDetail.setGst_per(cursor.getDouble(7));
            gstInvoiceDetail.setTaxable_value(cursor.getDouble(8));
            gstInvoiceDetail.setCess_amount(cursor.getDouble(9));

            gstDetails.add(gstInvoiceDetail);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return gstDetails;
    }


    /**
     * Returns at most 20 cheques with a positive amount for the default company and current year,
     * newest received first. A non-zero id limits the result to cheques whose id is above it.
     */
    public List<ChequeModel> getChequesBefore(int id) {
        List<ChequeModel> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        String query = " SELECT c.*, p.party_name, cbd.cash_bank_name " +
                "  FROM cheque_tbl c " +
                "  LEFT JOIN party_tbl as p ON c.party_id = p.party_id " +
                "  LEFT JOIN cash_bank_tbl as cbd ON c.deposite_account_id = cbd.cash_bank_id ";
        if (id != 0) {
            query += " WHERE c.cheque_id > " + id +
                    "  AND c.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 )";
        } else {
            query += " WHERE c.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 )";
        }
        // Both branches above already end in a WHERE clause, so this AND continues either of them.
        query += "  AND c.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                "  AND c.amount > 0 " +
                "  ORDER BY c.received_date DESC LIMIT 20 ";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChequeModel chequeModel = new ChequeModel();
            chequeModel.setCheque_id(cursor.getInt(0));
            chequeModel.setCompany_id(cursor.getInt(1));
            chequeModel.setRef_obj(cursor.getString(2));
            chequeModel.setRef_id(cursor.getInt(3));
            chequeModel.setParty_id(cursor.getInt(4));
            // Indexes 13 and 14 are the joined party and account names that follow c.*. They
            // assume cheque_tbl has exactly 13 columns, so adding a column to that table shifts
            // both.
            chequeModel.setParty_name(cursor.getString(13));
            chequeModel.setReceive_date(FormatUtils.toDisplayDate(cursor.getString(5)));
            chequeModel.setStatus(cursor.getString(6));
            chequeModel.setCheque_no(cursor.getString(7));
            chequeModel.setAmount(cursor.getDouble(8));
            chequeModel.setDeposite_date(FormatUtils.toDisplayDate(cursor.getString(9)));
            chequeModel.setDeposite_account_id(cursor.getInt(10));
            chequeModel.setDeposite_account_name(cursor.getString(14));
            chequeModel.setCheque_desc(cursor.getString(11));

            list.add(chequeModel);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return list;
    }


    /**
     * Pages purchases 20 at a time, newest id first. Pass 0 for the first page, or the smallest id
     * already shown to get the next page.
     */
    public List<SalesItem> getPurchaseList(int id) {
        List<SalesItem> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String query = "select sm.purchase_id, sm.invoice_no, sm.invoice_date, sm.total_amount, sm.paid_amount, pt.party_name " +
                " from purchase_master_tbl sm " +
                " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id ";

        if (id != 0)
            query += " WHERE sm.purchase_id < " + id +
                    "  AND sm.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 )";
        else
            query += " WHERE sm.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 )";

        query += " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )";
        query += " ORDER BY sm.purchase_id DESC LIMIT 20";

        Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            SalesItem si = new SalesItem();
            // The purchase id is carried in the sale_id field of SalesItem.
            si.setSale_id(cursor.getInt(0));
            si.setPurchase_invoiceno(cursor.getString(1));
            si.setSale_date(FormatUtils.toDisplayDate(cursor.getString(2)));
            si.setCustomer_name(cursor.getString(5));

            double amount = cursor.getDouble(3);
            si.setSale_amount(amount);
            // The due amount is the total minus the amount paid, e.g. 1000 − 400 = 600.
            double due = amount - cursor.getDouble(4);
            si.setDue_amount(due);

            list.add(si);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return list;
    }


    /**
     * All products go in one transaction. An insert returning -1 returns false before
     * setTransactionSuccessful, so endTransaction rolls back every product and stock row written
     * so far in this call.
     */
    public boolean insertProducts(List<Product> items) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (Product item : items) {
                // values are reused per product, so drop what the previous one left behind
                values.clear();
                int productId = getNextId(db, PRODUCT_TABLE, "product_id");

                // The image is put only when present, so a product without one leaves the column
                // to its table default.
                if (item.getProduct_image() != null)
                    values.put("product_image", item.getProduct_image());
                values.put("product_id", productId);
                values.put("product_type", item.getProduct_type());
                values.put("product_name", item.getProduct_name());
                values.put("product_code", item.getProduct_code());
                values.put("hsn_code", item.getHsn_code());
                values.put("sale_price", item.getSale_price());
                values.put("purchase_price", item.getPurchase_price());
                values.put("gst_id", item.getGst_id());
                values.put("stock", item.getStock());
                values.put("unit_id", item.getMeasurement_id());
                values.put("sale_tax_excluding", item.getSale_tax_excluding());
                values.put("purchase_tax_excluding", item.getPurchase_tax_excluding());
                values.put("category_id", item.getCategory_id());
                int company_id = queryInt(db, "SELECT * FROM " + COMPANY_TABLE + " WHERE is_default = 1");
                values.put("company_id", company_id);

                long ref_id = db.insert(PRODUCT_TABLE, null, values);
                if (ref_id == -1)
                    return false;

                // a product with initial stock gets an opening stock transaction
                if (item.getStock() > 0) {
                    // The date is written as yyyy-MM-dd so that getStockValue2 can compare
                    // transaction_date against its cutoff as text.
                    Date now = Calendar.getInstance().getTime();
                    String stockDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now);
                    ContentValues stockValues = new ContentValues();
                    int stId = getNextStockTransactionId(db);
                    stockValues.put("stock_transaction_id", stId);
                    stockValues.put("company_id", queryInt(db, "SELECT * FROM " + COMPANY_TABLE + " WHERE is_default = 1"));
                    stockValues.put("reference_object", "PRODUCT");
                    // reference_id takes the rowid returned by insert, while product_id takes the
                    // generated id. The two are separate values.
                    stockValues.put("reference_id", ref_id);
                    stockValues.put("product_id", productId);
                    stockValues.put("transaction_desc", "Opening Stock");
                    stockValues.put("transaction_date", stockDate);
                    stockValues.put("display_qty", item.getStock());
                    stockValues.put("actual_qty", item.getStock());
                    // CR rows count as stock in. getStockValue2 values each one as actual_qty
                    // times price_unit, so 10 units at 50 adds 500.
                    stockValues.put("amount_type", "CR");
                    stockValues.put("price_unit", item.getPurchase_price());
                    stockValues.put("financial_year_id", queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1"));
                    ref_id = db.insert("stock_transaction", null, stockValues);
                    if (ref_id == -1)
                        return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }


    /**
     * First clears is_current on every year, then sets it on year_id, all inside one transaction.
     * If no year exists, or year_id matches no row, the transaction is not marked successful. The
     * previous current year is then restored and false is returned.
     */
    public boolean setCurrentFinancialYear(int year_id) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();
            ContentValues yearValues = new ContentValues();
            yearValues.put("is_current", 0);
            int affected = db.update("financial_year_tbl", yearValues, null, null);
            if (affected > 0) {
                yearValues = new ContentValues();
                yearValues.put("is_current", 1);
                affected = db.update("financial_year_tbl", yearValues, "year_id = ?", new String[]{Integer.toString(year_id)});
                if (affected > 0) {
                    db.setTransactionSuccessful();
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        } finally {
            db.endTransaction();
            db.close();
        }
        return false;
    }


    /**
     * Lists B2CL invoices. These are sales to unregistered parties above 250000 with a GST rate
     * above zero, whose state is set and differs from the company's state. Each row covers one
     * invoice and rate, with taxable and cess amounts summed over that rate.
     */
    public List<B2CL> getB2clList(String from, String to) {
        SQLiteDatabase db = getReadableDatabase();

        List<B2CL> gstDetails = new ArrayList<>();

        // If the company has no state, the IFNULL compares against the placeholder 'Select State',
        // which is already excluded. In that case every set state passes.
        String query = "SELECT s.invoice_no, s.invoice_date, s.total_amount, s.states, IFNULL(sc.merge, '') as merge, " +
                " sd.gst_per, SUM(sd.taxable_amount) as taxable_amount, SUM(sd.cess_amount) as cess_amount " +
                " FROM " + SALES_DETAILS_TABLE + " sd" +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id" +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id" +
                " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name" +
                " LEFT JOIN " + COMPANY_TABLE + " c ON s.company_id = c.company_id" +
                " WHERE p.party_gst_type == 'Unregistered/Consumer' AND sd.gst_per > 0 AND s.total_amount > 250000" +
                " AND s.invoice_date >= date(?)" +
                " AND s.invoice_date <= date(?)" +
                " AND s.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " AND s.states not null" +
                " AND s.states <> '" + "Select State" + "' AND s.states <>  IFNULL(c.company_state, 'Select State')" +
                " GROUP BY s.sale_id, sd.gst_per";

        Cursor cursor = db.rawQuery(query, new String[]{FormatUtils.toIsoDate(from), FormatUtils.toIsoDate(to)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            B2CL invoice = new B2CL();
            invoice.setInvoice_no(cursor.getString(0));
            invoice.setDate(FormatUtils.toDisplayDate(cursor.getString(1)));
            invoice.setInvoice_amount(cursor.getDouble(2));
            // Index 4 is the merged state code label, which is '' when no state code row matches.
            // Index 3 is the raw state name and is not read.
            invoice.setState(cursor.getString(4));
            invoice.setGst_rate(cursor.getDouble(5));
            invoice.setTaxable_amount(cursor.getDouble(6));
            invoice.setCess_amount(cursor.getDouble(7));

            gstDetails.add(invoice);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return gstDetails;
    }


    /**
     * Gives the stock value of the default company up to and including the given day. The value is
     * CR value minus DR value: for example, CR 10 × 50 = 500 and DR 4 × 50 = 200 give 300. The
     * result is 0 when no company is marked default. Dates are compared as text, so the argument
     * must use the same yyyy-MM-dd form.
     */
    public double getStockValue2(String from) {
        SQLiteDatabase db = getReadableDatabase();
        double stockValue = 0;
        String query = "SELECT c.company_id" +
                ",  IFNULL(stc.credit_qty,0) - IFNULL(std.debit_qty, 0) as stock_val " +
                " FROM company_tbl c" +
                "  LEFT JOIN (SELECT IFNULL(SUM(IFNULL(actual_qty,0) * IFNULL(price_unit,0)), 0) as credit_qty" +
                ", company_id" +
                "  FROM stock_transaction" +
                "  WHERE transaction_date <= ? AND amount_type = 'CR') as stc ON c.company_id = stc.company_id" +
                "  LEFT JOIN (SELECT IFNULL(SUM(IFNULL(actual_qty,0) * IFNULL(price_unit,0)), 0) as debit_qty" +
                ", company_id" +
                "  FROM stock_transaction" +
                "  WHERE transaction_date <= ? AND amount_type = 'DR') as std ON c.company_id = std.company_id" +
                "  WHERE c.is_default = 1";

        // The same cutoff fills both placeholders, one for the CR subquery and one for the DR
        // subquery.
        Cursor cursor = db.rawQuery(query, new String[]{FormatUtils.toIsoDate(from), FormatUtils.toIsoDate(from)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    stockValue = cursor.getDouble(1);
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return stockValue;
    }


    /**
     * A companyId above zero updates that company. Otherwise a new company is inserted under the
     * next id together with its Cash and Cheque accounts. A failed insert returns false before
     * setTransactionSuccessful, which undoes the company row as well.
     */
    public boolean saveCompany(Company company, int companyId) {
        SQLiteDatabase db = getWritableDatabase();
        long id = -1;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // The logo is set only when one is given, so an update without a logo keeps the stored
            // one.
            if (company.getCompany_logo() != null)
                values.put("company_logo", company.getCompany_logo());
            values.put("company_name", company.getCompany_name());
            values.put("contact_person_name", company.getContact_person_name());
            values.put("company_number", company.getCompany_number());
            values.put("company_email", company.getCompany_email());
            values.put("gst_number", company.getGst_number());
            values.put("company_address", company.getCompany_address());
            values.put("company_state", company.getCompany_state());
            values.put("company_city", company.getCompany_city());
            values.put("company_pincode", company.getCompany_pincode());
            values.put("company_about", company.getCompany_about());

            if (companyId > 0) {
                id = db.update(COMPANY_TABLE, values, "company_id=?", new String[]{String.valueOf(companyId)});
                if (id == -1)
                    return false;
            } else {
                int id2 = getNextId(db, COMPANY_TABLE, "company_id");
                values.put("company_id", id2);
                id = db.insert(COMPANY_TABLE, null, values);
                if (id <= 0)
                    return false;

                // a new company starts with its default Cash and Cheque accounts
                values = new ContentValues();
                values.put("company_id", id);
                values.put("cash_bank_name", "Cash");
                values.put("isbank", 0);
                id2 = (int) db.insert("cash_bank_tbl", null, values);
                if (id2 <= 0)
                    return false;

                values = new ContentValues();
                values.put("company_id", id);
                values.put("cash_bank_name", "Cheque");
                values.put("isbank", 0);
                id2 = (int) db.insert("cash_bank_tbl", null, values);
                if (id2 <= 0)
                    return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        if (id != -1)
            return true;
        else
            return false;
    }


    /**
     * Expects a purchase return with bill_id to exist, because the header fields are read straight
     * from the first row.
     */
    public SaleBill getPurchaseReturnBill(int bill_id) {
        SaleBill bill = new SaleBill();
        List<SalesBillItem> list = new ArrayList<SalesBillItem>();
        SQLiteDatabase db = getReadableDatabase();
        String query = "select pr.*,p.* " +
                "from purchase_return_master_tbl pr " +
                "LEFT JOIN party_tbl p ON pr.party_id = p.party_id"
                + " WHERE pr.purchase_return_id = " + bill_id;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null)
            cursor.moveToFirst();

        bill.setSale_id(cursor.getInt(0));
        bill.setInvoice_no(cursor.getInt(1));
        bill.setReturn_invoice_no(cursor.getString(2));
        bill.setCompany_id(cursor.getInt(3));
        bill.setParty_id(cursor.getInt(4));
        bill.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(5)));
        bill.setDue_date(FormatUtils.toDisplayDate(cursor.getString(6)));
        bill.setInvoice_notes(cursor.getString(7));
        bill.setState(cursor.getString(8));
        bill.setTaxable_amount(cursor.getDouble(9));
        bill.setSgst_tax_amount(cursor.getDouble(10));
        bill.setCgst_tax_amount(cursor.getDouble(11));
        bill.setIgst_tax_amount(cursor.getDouble(12));
        bill.setDiscount_amount(cursor.getDouble(13));
        bill.setRound_off(cursor.getDouble(14));
        bill.setTotal_amount(cursor.getDouble(15));
        bill.setPaid_amount(cursor.getDouble(16));
        bill.setPayment_mode(cursor.getInt(17));
        bill.setPayment_ref_no(cursor.getString(18));

        Party party = new Party();
        // Index 20 onwards reads the party columns that follow pr.*. These indexes hold only while
        // purchase_return_master_tbl has exactly 20 columns, and a column added there shifts every
        // party field.
        party.setParty_id(cursor.getInt(20));
        party.setParty_name(cursor.getString(23));
        party.setParty_phone(cursor.getString(24));
        party.setParty_gst_number(cursor.getString(26));
        party.setParty_address(cursor.getString(27));
        bill.setParty(party);

        cursor.close();

        Cursor cursor1 = db.rawQuery("SELECT sdm.*, " +
                "p.product_name" +
                " FROM purchase_return_details_tbl sdm" +
                " LEFT JOIN product_tbl p ON sdm.product_id = p.product_id" +
                " WHERE sdm.purchase_return_id = " + bill_id, null);
        cursor1.moveToFirst();
        while (!cursor1.isAfterLast()) {
            SalesBillItem item = new SalesBillItem();
            item.setSale_detail_id(cursor1.getInt(0));
            item.setSale_id(cursor1.getInt(1));
            item.setProduct_id(cursor1.getInt(3));
            item.setItem_description(cursor1.getString(4));
            item.setItem_serial_no(cursor1.getString(5));
            item.setHsn(cursor1.getString(6));
            item.setMeasurement_id(cursor1.getInt(7));
            item.setMeasurement(cursor1.getString(8));
            item.setSale_rate(cursor1.getDouble(9));
            item.setIncluding_gst(cursor1.getInt(10) == 1);
            // When the stored rate includes GST, the GST part is taken out to get the base price.
            // For example, a rate of 118 at 18% gives 118 / 1.18 = 100. A zero or negative GST
            // percentage keeps the rate as the base price.
            if (cursor1.getInt(10) == 1 && cursor1.getDouble(13) > 0)
                item.setBase_price(cursor1.getDouble(9) / (1 + cursor1.getDouble(13) / 100));
            else
                item.setBase_price(cursor1.getDouble(9));
            item.setQty(cursor1.getDouble(11));
            item.setGst_id(cursor1.getInt(12));
            item.setGst_per(cursor1.getDouble(13));
            item.setGst_eligible(cursor1.getInt(20));
            item.setDiscount_per(cursor1.getDouble(21));
            item.setDiscount_per_unit(cursor1.getDouble(22));
            item.setDiscount_amount(cursor1.getDouble(23));
            item.setCess(cursor1.getDouble(24));
            item.setCess_amount(cursor1.getDouble(25));
            item.setTaxable_amount(cursor1.getDouble(26));
            item.setGst_amount(cursor1.getDouble(27));
            item.setTotal_amount(cursor1.getDouble(28));
            // Index 30 is the product name appended after sdm.*, so it depends on
            // purchase_return_details_tbl having exactly 30 columns.
            item.setProduct_name(cursor1.getString(30));
            list.add(item);
            cursor1.moveToNext();
        }

        bill.setSalesBillItems(list);
        cursor1.close();
        db.close();
        return bill;
    }

    // Table Names

    /**
     * Saves edits to an existing money-in or money-out record (isForPayment true means money out)
     * together with its ledger row and either its cheque row or its transaction_movement row, all
     * inside one transaction.
     */
    public boolean saveMoneyInOut(MoneyInOut payment_data, boolean isForPayment) {
        Company company = getCompany(0);
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();
            // The party is resolved by name inside the transaction, so a party created here is
            // rolled back by endTransaction if any later step returns before
            // setTransactionSuccessful.
            int party_ID = getOrCreateParty(db, payment_data.getParty_name(), company.getCompany_id());
            payment_data.setParty_id(party_ID);
            // Loads the stored version of the record before it is overwritten, so a change of
            // party can be detected below.
            MoneyInOut selected = loadMoneyInOut(db, payment_data.getId(), isForPayment);
            // values to write into the payment table
            ContentValues values = new ContentValues();
            // Uses the newest row flagged is_current. The same year is written to the record and
            // used for the duplicate check and the ledger lookup.
            int financial_year = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
            if(isForPayment ) {
                // Money-out numbers are strings and are unique per company, year and party. They
                // are checked only when non-empty and different from the number already stored.
                if(payment_data.getOutNumber().length() > 0 && !payment_data.getOutNumber().equals(payment_data.getOutOldNumber())){
                    boolean isDup = checkMoneyExists(db, isForPayment, payment_data.getOutNumber(), company.getCompany_id(), financial_year, payment_data.getParty_id());
                    if(isDup){
                        Toast.makeText(context, "Payment Receipt Number Already Exists for the Same Party!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                // An unchanged number still needs checking when the party changes. For example,
                // "R-5" moved from party 3 to party 7 clashes if party 7 already has "R-5".
                if (selected != null) {
                    if (payment_data.getParty_id() != selected.getParty_id()) {
                        boolean isDup = checkMoneyExists(db, isForPayment, payment_data.getOutNumber(), company.getCompany_id(), financial_year, payment_data.getParty_id());
                        if(isDup){
                            Toast.makeText(context, "Payment Receipt Number Already Exists for the Same Party!", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                values.put("moneyout_number", payment_data.getOutNumber());
                values.put("company_id", company.getCompany_id());
                values.put("moneyout_date", FormatUtils.toIsoDate(payment_data.getDate()));
                values.put("party_id", payment_data.getParty_id());
                values.put("moneyout_mode", payment_data.getPayment_mode_id());
                values.put("moneyout_ref_no", payment_data.getRef_no());
                values.put("moneyout_amount", payment_data.getAmount());
                values.put("moneyout_notes", payment_data.getNotes());
                values.put("financial_year_id", financial_year);
            }else{
                // Money-in numbers are integers, and zero skips the check. Party 0 is passed, so
                // these numbers are unique across the company and year whatever the party.
                if(payment_data.getReceipt_number()>0 && payment_data.getReceipt_number() != payment_data.getOldReceiptNumber()){
                    boolean isDup = checkMoneyExists(db, isForPayment, String.valueOf(payment_data.getReceipt_number()), company.getCompany_id(), financial_year, 0);
                    if(isDup){
                        Toast.makeText(context, "Payment Receipt Number Already Exists!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                values.put("moneyin_number", payment_data.getReceipt_number());
                values.put("company_id", company.getCompany_id());
                values.put("moneyin_date", FormatUtils.toIsoDate(payment_data.getDate()));
                values.put("party_id", payment_data.getParty_id());
                values.put("moneyin_mode", payment_data.getPayment_mode_id());
                values.put("moneyin_ref_no", payment_data.getRef_no());
                values.put("moneyin_amount", payment_data.getAmount());
                values.put("moneyin_notes", payment_data.getNotes());
                values.put("financial_year_id", financial_year);
            }

            // Only an existing row is updated, matched by id. No row is inserted here.
            int result = db.update(isForPayment ? "money_out_tbl" : "money_in_tbl", values, isForPayment ? "moneyout_id = ?" : "moneyin_id = ?", new String[]{String.valueOf(payment_data.getId())});
            if (result == -1)
                return false;

            // The ledger row is rewritten only if one already exists. This method never creates
            // one.
            int ledger_id = getLedgerId(db, "PARTY", isForPayment ? "MONEYOUT" : "MONEYIN", payment_data.getId(), company.getCompany_id(), financial_year);
            if (ledger_id > 0) {
                values = new ContentValues();
                values.put("company_id", company.getCompany_id());
                values.put("entry_date", FormatUtils.toIsoDate( payment_data.getDate()));
                values.put("transaction_desc", isForPayment ? "Payment Out" : "Payment In");
                values.put("ledger_for", "PARTY");
                values.put("reference_object", isForPayment ? "MONEYOUT" : "MONEYIN");
                values.put("reference_id", payment_data.getId());
                values.put("reference_number", isForPayment ? payment_data.getOutNumber() : String.valueOf(payment_data.getReceipt_number()));
                values.put("party_id", payment_data.getParty_id());
                // The party ledger records money out as CR and money in as DR. The movement row
                // written further down uses the opposite sign.
                values.put("amount_type", isForPayment ? "CR" : "DR");
                values.put("total_amount", payment_data.getAmount());
                values.put("paid_amount", payment_data.getAmount());
                // The ledger balance is set to the full amount, while the movement row stores a
                // balance of 0.
                values.put("balance", payment_data.getAmount());
                result = db.update("ledger_tbl", values, "ledger_id = ?", new String[]{String.valueOf(ledger_id)});
                if (result == -1)
                    return false;
            }
            // Finds the movement row for this record by its sign: DR for money out, CR for money
            // in, matching what is written below.
            String whereClause = isForPayment ? " reference_object = 'MONEYOUT' AND  reference_id = '"+payment_data.getId()+"' AND amount_type = 'DR'" : " reference_object = 'MONEYIN' AND  reference_id = '"+payment_data.getId()+"' AND amount_type = 'CR'";
            int id_transactionMovement = findTransactionId(db, whereClause );
            int id_Cheque = findChequeId(db, isForPayment ? "MONEYOUT" : "MONEYIN", payment_data.getId());
            // Mode 2 stores the payment as a cheque. Its movement row is deleted and a cheque row
            // takes its place. Any other mode deletes the cheque row and keeps a movement row, so
            // one record never has both.
            if(payment_data.getPayment_mode_id() == 2){
                int row_transactionId_delete = 0;
                if (id_transactionMovement > 0) {
                    row_transactionId_delete = db.delete("transaction_movement", " transaction_id = ? ", new String[]{String.valueOf(id_transactionMovement)});
                    if (row_transactionId_delete == -1) {
                        db.endTransaction();
                        db.close();
                        return false;
                    }
                }
                if(id_Cheque > 0) {
                    ContentValues updateCheque = new ContentValues();
                    updateCheque.put("company_id", company.getCompany_id());
                    updateCheque.put("reference_object", isForPayment ? "MONEYOUT" : "MONEYIN");
                    updateCheque.put("reference_id", payment_data.getId());
                    updateCheque.put("party_id", payment_data.getParty_id());
                    updateCheque.put("received_date", FormatUtils.toIsoDate(payment_data.getDate()));
                    // Every save resets the cheque status to OPEN.
                    updateCheque.put("status", "OPEN");
                    updateCheque.put("cheque_no", payment_data.getRef_no());
                    updateCheque.put("amount", payment_data.getAmount());
                    result = db.update("cheque_tbl", updateCheque, "cheque_id=?", new String[]{String.valueOf(id_Cheque)});
                    if (result == -1)
                        return false;
                }else{
                    // Insert new cheque record
                    ContentValues insertCheque = new ContentValues();
                    insertCheque.put("company_id", company.getCompany_id());
                    insertCheque.put("reference_object", isForPayment ? "MONEYOUT" : "MONEYIN");
                    insertCheque.put("reference_id", payment_data.getId());
                    insertCheque.put("party_id", payment_data.getParty_id());
                    insertCheque.put("received_date", FormatUtils.toIsoDate(payment_data.getDate()));
                    insertCheque.put("status", "OPEN");
                    insertCheque.put("cheque_no", payment_data.getRef_no());
                    insertCheque.put("amount", payment_data.getAmount());
                    if (db.insert("cheque_tbl", null, insertCheque) == -1)
                        return false;
                }
            }else{
                int row_ChequeDelete = 0;
                if(id_Cheque > 0) {
                    row_ChequeDelete = db.delete("cheque_tbl", " cheque_id = ? ", new String[]{String.valueOf(id_Cheque)});
                    if (row_ChequeDelete == -1)
                        return false;
                }
                if(id_transactionMovement > 0){
                    ContentValues values_tm = new ContentValues();
                    values_tm.put("company_id", company.getCompany_id());
                    values_tm.put("reference_object", isForPayment ? "MONEYOUT" : "MONEYIN");
                    values_tm.put("reference_id", payment_data.getId());
                    values_tm.put("party_id", payment_data.getParty_id());
                    // bank_cash_id takes the payment mode id.
                    values_tm.put("bank_cash_id", payment_data.getPayment_mode_id());
                    values_tm.put("transaction_desc", isForPayment ? "Payment Out" : "Payment In");
                    values_tm.put("transaction_date", FormatUtils.toIsoDate(payment_data.getDate()));
                    values_tm.put("amount_type", isForPayment ? "DR" : "CR");
                    values_tm.put("total_amount", payment_data.getAmount());
                    values_tm.put("paid_amount", payment_data.getAmount());
                    // paid_amount equals total_amount here, so the balance is stored as 0.
                    values_tm.put("balance", 0);
                    result = db.update("transaction_movement", values_tm, "transaction_id=?", new String[]{String.valueOf(id_transactionMovement)});
                    if (result == -1)
                        return false;
                }else{
                    ContentValues values_tm = new ContentValues();
                    values_tm.put("company_id", company.getCompany_id());
                    values_tm.put("reference_object", isForPayment ? "MONEYOUT" : "MONEYIN");
                    values_tm.put("reference_id", payment_data.getId());
                    values_tm.put("party_id", payment_data.getParty_id());
                    values_tm.put("bank_cash_id", payment_data.getPayment_mode_id());
                    values_tm.put("transaction_desc", isForPayment ? "Payment Out" : "Payment In");
                    values_tm.put("transaction_date", FormatUtils.toIsoDate(payment_data.getDate()));
                    values_tm.put("amount_type", isForPayment ? "DR" : "CR");
                    values_tm.put("total_amount", payment_data.getAmount());
                    values_tm.put("paid_amount", payment_data.getAmount());
                    values_tm.put("balance", 0);
                    if (db.insert("transaction_movement", null, values_tm) == -1)
                        return false;
                }
            }
            // This line is reached only after every step has succeeded. The finally block commits
            // on endTransaction. Every earlier return skips this line, so those changes are rolled
            // back.
            db.setTransactionSuccessful();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
            db.close();
        }

        return true;
    }

    /**
     * The caller owns db; this method closes only its cursor, not the database.
     */
    public MoneyInOut loadMoneyInOut(SQLiteDatabase db, int moneyin_id, boolean isFromMoneyOut) {
        MoneyInOut moneyInOut = new MoneyInOut();
        String date;

        String query;
        // The same id parameter selects from money_out_tbl or money_in_tbl depending on the flag.
        if (isFromMoneyOut) query = "select * from money_out_tbl WHERE moneyout_id = " + moneyin_id;
        else query = "select * from money_in_tbl WHERE moneyin_id = " + moneyin_id;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) cursor.moveToFirst();

        moneyInOut.setId(cursor.getInt(0));
        // Column 1 is read as text for money out and as an integer receipt number for money in.
        if (isFromMoneyOut) moneyInOut.setOutNumber(cursor.getString(1));
        else moneyInOut.setReceipt_number(cursor.getInt(1));
        moneyInOut.setCompany_id(cursor.getInt(2));
        moneyInOut.setType((isFromMoneyOut) ? "OUT" : "IN");
        date = FormatUtils.toDisplayDate(cursor.getString(3));
        moneyInOut.setDate(date);
        moneyInOut.setParty_id(cursor.getInt(4));
        moneyInOut.setPayment_mode_id(cursor.getInt(5));
        moneyInOut.setRef_no(cursor.getString(6));
        moneyInOut.setAmount(cursor.getDouble(7));
        moneyInOut.setNotes(cursor.getString(8));

        cursor.close();
        return moneyInOut;
    }

    // Database helper: saves settings, reads sales-return GST details and the
    // current financial year, looks up ledger ids, and saves expenses with their
    // items, ledger and payment entries.

/**
 * Upserts one setting by name: updates setting_value if a row with that name exists, otherwise
 * inserts a new row. Each write runs in its own transaction, and the database is closed before
 * returning.
 */
public boolean saveSetting(String setting_name, String setting_value) {
        boolean isSaved = true;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM setting_tbl " +
                " WHERE setting_name = ? ";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(setting_name)});
        if(cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    try {
                        db.beginTransaction();
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("setting_value", setting_value);
                        // Updates every row with this name, so duplicate names all receive the
                        // same value.
                        long update = db.update("setting_tbl", updateValues, " setting_name=?", new String[]{setting_name});
                        if (update != -1) {
                            db.setTransactionSuccessful();
                        } else {
                            isSaved = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                        db.close();
                    }
                } else {
                    try {
                        db.beginTransaction();
                        ContentValues mValues = new ContentValues();
                        mValues.put("setting_name", setting_name);
                        mValues.put("setting_value", setting_value);
                        long insert = db.insert("setting_tbl", null, mValues);
                        if (insert != -1) {
                            db.setTransactionSuccessful();
                        } else {
                            isSaved = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                        db.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }else{
            try {
                db.beginTransaction();
                ContentValues mValues = new ContentValues();
                mValues.put("setting_name", setting_name);
                mValues.put("setting_value", setting_value);
                long insert = db.insert("setting_tbl", null, mValues);
                if (insert != -1) {
                    db.setTransactionSuccessful();
                } else {
                    isSaved = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return isSaved;
    }

/**
 * Builds GST rows for sales returns (credit notes) in the default company and current financial
 * year. Only parties that are not "Unregistered/Consumer" and have a non-empty GST number are
 * included, and only lines with gst_per above 0. The first half of the UNION takes returns whose
 * state differs from the company state. The second half takes returns with the same state, no
 * state, or "Select State".
 */
public List<GstInvoiceDetail> getB2bReturnList(String from_period, String to_period) {
        SQLiteDatabase db = this.getReadableDatabase();

        List<GstInvoiceDetail> gstInvoiceDetails = new ArrayList<GstInvoiceDetail>();

        // The inter-state part compares against converted dates, the intra-state part against the raw period strings
        String query = "SELECT p.party_gst_number, p.party_name, "+
                " s.return_invoice_no, s.invoice_date, " +
                " 'C' as note_type, sd.gst_per, s.states, IFNULL(sc.merge, '') as merge, " +
                " IFNULL(c.company_state, '') as company_state, s.total_amount, " +
                " IFNULL(SUM(sd.taxable_amount),0)  as taxable, IFNULL(SUM(sd.cess_amount),0) as cess " +
                " FROM sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name  "+
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id "+
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id "+
                " WHERE p.party_gst_type <> 'Unregistered/Consumer' AND p.party_gst_number not null " +
                " AND p.party_gst_number <> '' AND sd.gst_per > 0  "+
                " AND s.invoice_date >= date(?) "+
                " AND s.invoice_date <= date(?) "+
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "+
                " AND s.states not null AND s.states <> 'Select State' "+
                " AND s.states <> IFNULL(c.company_state, 'Select State') " +
                " GROUP BY s.return_invoice_no, sd.gst_per " +
                " UNION ALL " +
                " SELECT p.party_gst_number, p.party_name, s.return_invoice_no, s.invoice_date, 'C' as note_type, " +
                " sd.gst_per, s.states, IFNULL(sc.merge, '') as merge," +
                " IFNULL(c.company_state, '') as company_state, s.total_amount , "+
                " IFNULL(SUM(sd.taxable_amount),0)  as taxable, IFNULL(SUM(sd.cess_amount),0) as cess  "+
                " FROM sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name  " +
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id "+
                " WHERE p.party_gst_type <> 'Unregistered/Consumer' AND p.party_gst_number not null " +
                " AND p.party_gst_number <> '' AND sd.gst_per > 0 "+
                " AND s.invoice_date >= date(?) "+
                " AND s.invoice_date <= date(?) "+
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "+
                " AND (s.states ==  IFNULL(c.company_state, 'Select State') OR s.states == 'Select State' "+
                " OR s.states is null)  "+
                " GROUP BY s.return_invoice_no, sd.gst_per";
                        // The four arguments fill the placeholders in order: the first two go to
                        // the first SELECT and the last two to the second SELECT.
                        Cursor cursor = db.rawQuery(query, new String[]{
                                String.valueOf(FormatUtils.toIsoDate(from_period)),
                                String.valueOf(FormatUtils.toIsoDate(to_period)),
                                String.valueOf(FormatUtils.toIsoDate(from_period)),
                                String.valueOf(FormatUtils.toIsoDate(to_period))});
        // On an empty result, moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            // Produces one entry per (return invoice, GST rate). For example, a return with lines
            // at 5% and 12% gives two entries, each with the taxable and cess sums for its rate.
            // Both entries repeat the invoice's full total_amount.
            GstInvoiceDetail gstInvoiceDetail = new GstInvoiceDetail();

            gstInvoiceDetail.setGstnumber(cursor.getString(0));
            gstInvoiceDetail.setParty_name(cursor.getString(1));
            gstInvoiceDetail.setInvoice_no(cursor.getString(2));
            gstInvoiceDetail.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(3)));
            // The state comes from the merge column of gst_state_code_tbl, which is '' when the
            // state has no match there, not from the raw states column. Columns 4, 6 and 8 are not
            // read.
            gstInvoiceDetail.setState(cursor.getString(7));
            // These two values are fixed for every row this method returns.
            gstInvoiceDetail.setReverse_charge("N");
            gstInvoiceDetail.setTransaction_type("Regular");
            gstInvoiceDetail.setInvoice_amount(cursor.getDouble(9));
            gstInvoiceDetail.setGst_per(cursor.getDouble(5));
            gstInvoiceDetail.setTaxable_value(cursor.getDouble(10));
            gstInvoiceDetail.setCess_amount(cursor.getDouble(11));

            gstInvoiceDetails.add(gstInvoiceDetail);

            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return gstInvoiceDetails;
    }

/**
 * Returns the most recent year flagged is_current, with its dates converted for display. If there
 * is no such row, or the query throws, an empty FinancialYear with unset dates is returned.
 */
public FinancialYear getCurrentFinancialYear(){
        FinancialYear financialYear = new FinancialYear();
        SQLiteDatabase db = this.getReadableDatabase();
        try{

            Cursor cursor = db.rawQuery("SELECT * FROM financial_year_tbl " +
                    " WHERE is_current = 1 " +
                    " ORDER BY year_id DESC " +
                    " LIMIT 1 ", null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    // Columns 2 and 3 are read as the stored start and end dates.
                    financialYear.setStartDate(FormatUtils.toDisplayDate(cursor.getString(2)));
                    financialYear.setEndDate(FormatUtils.toDisplayDate(cursor.getString(3)));
                }
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return financialYear;
    }

    /**
     * Runs on the caller's database and never closes it, so it can be used inside an open
     * transaction. Returns 0 when no ledger row matches.
     */
    public int getLedgerId(SQLiteDatabase db, String ledgerFor, String referenceObject,
                                  int referenceId, int companyId, int financialYearId){
        int ledgerId = 0;

        // The three numeric ids are written into the SQL as quoted literals. Only ledgerFor and
        // referenceObject are bound as parameters.
        Cursor cursor = db.rawQuery("SELECT ledger_id FROM ledger_tbl " +
                " WHERE ledger_for= ? AND reference_object = ? " +
                " AND  reference_id = '"+referenceId+"' AND company_id = '"+ companyId +"' "+
                " AND financial_year_id = '"+ financialYearId +"' LIMIT 1",
                new String[]{String.valueOf(ledgerFor), String.valueOf(referenceObject)});
        if(cursor != null){
            try{
                if(cursor.moveToFirst()){
                    ledgerId = cursor.getInt(0);
                }
            }
            finally {
                cursor.close();
            }
        }
        return ledgerId;
    }


    public boolean saveExpense(Expense expense, List<ExpenseItemDetails> expenseItemDetails){
        boolean isSaved =  false;

        Company company = getCompany(0);

        // Stays false unless both the company state and the expense state are real values (not
        // null, empty or "Select State"). An unknown state is therefore treated as intra-state,
        // taxed as SGST plus CGST.
        boolean isInterState = false;
        if(company.getCompany_state() != null && !company.getCompany_state().equals("") &&
                !company.getCompany_state().equals("Select State") && expense.getStates() != null &&
                !expense.getStates().equals("") && !expense.getStates().equals("Select State")){
            isInterState = !company.getCompany_state().equals(expense.getStates());
        }

        SQLiteDatabase db = this.getWritableDatabase();

        try{
            db.beginTransaction();
            // Uses the same rule as getCurrentFinancialYear: the highest year_id flagged
            // is_current. All rows written below carry this id.
            int financialYearId = queryInt(db, "SELECT * FROM financial_year_tbl " +
                    "WHERE is_current = 1 " +
                    "ORDER BY year_id DESC " +
                    "LIMIT 1");
            // Runs inside the transaction and before the duplicate-number check, so a rejected
            // duplicate also rolls back the party write.
            if(expense.getIsgst() == 1){
                expense.setParty_id(getOrCreateParty(db, expense.getParty_name(), company.getCompany_id()));
            }
            // Expense numbers only need to be unique within one company and one financial year.
            if(checkExpenseExists(db, expense.getExpense_no(), company.getCompany_id(), financialYearId)){
                Toast.makeText(context, "Expense Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("expense_no", expense.getExpense_no());
            contentValues.put("company_id", company.getCompany_id());
            // Dates are stored in ISO form so SQL date() comparisons and ordering work. They are
            // converted back with toDisplayDate when read.
            contentValues.put("expense_date", FormatUtils.toIsoDate(expense.getExpense_date()));
            contentValues.put("isgst", expense.getIsgst());
            contentValues.put("expense_category_id", expense.getExpense_category_id());
            if(expense.getIsgst() == 1 && expense.getParty_id() > 0){
                contentValues.put("party_id", expense.getParty_id());
            }else{
                contentValues.putNull("party_id");
            }
            contentValues.put("states",expense.getStates());
            contentValues.put("expense_notes",expense.getExpense_notes());
            contentValues.put("expense_payment_mode",expense.getExpense_payment_mode());
            contentValues.put("expense_payment_ref_no",expense.getExpense_payment_ref_no());
            contentValues.put("taxable_amount",expense.getTaxable_amount());
            // Only one tax side is kept. Inter-state stores IGST with SGST and CGST set to 0, and
            // intra-state does the reverse. The expense's own tax fields are left unchanged.
            contentValues.put("sgst_tax_amount",(isInterState)?0 : expense.getSgst_tax_amount());
            contentValues.put("cgst_tax_amount",(isInterState)?0 : expense.getCgst_tax_amount());
            contentValues.put("igst_tax_amount",(isInterState)? expense.getIgst_tax_amount() : 0 );
            contentValues.put("discount_amount",expense.getDiscount_amount());
            contentValues.put("round_off",expense.getRound_off());
            contentValues.put("total_amount",expense.getTotal_amount());
            contentValues.put("paid_amount",expense.getPaid_amount());
            contentValues.put("financial_year_id", financialYearId);

            long expense_id = db.insert ("expense_tbl", null, contentValues);
            if (expense_id != -1){
                for(ExpenseItemDetails expenseItemDetail : expenseItemDetails){
                    ContentValues itemContentValues = new ContentValues();

                    itemContentValues.put("expense_id", expense_id);
                    itemContentValues.put("expense_no", expense.getExpense_no());
                    itemContentValues.put("item_id", expenseItemDetail.getItem_id());
                    itemContentValues.put("rate", expenseItemDetail.getRate());
                    itemContentValues.put("price_inclusive_tax", expenseItemDetail.getPrice_inclusive_tax());
                    itemContentValues.put("qty", expenseItemDetail.getQty());
                    itemContentValues.put("gst_id", expenseItemDetail.getGst_id());
                    itemContentValues.put("gst_per", expenseItemDetail.getGst_per());
                    itemContentValues.put("igst_per", (isInterState) ? expenseItemDetail.getIgst_per() : null);
                    itemContentValues.put("igst", (isInterState) ? expenseItemDetail.getIgst() : null);
                    itemContentValues.put("cgst_per", (isInterState) ? null : expenseItemDetail.getCgst_per());
                    itemContentValues.put("cgst", (isInterState) ? null : expenseItemDetail.getCgst());
                    itemContentValues.put("sgst_per", (isInterState) ? null : expenseItemDetail.getSgst_per());
                    itemContentValues.put("sgst", (isInterState) ? null : expenseItemDetail.getSgst());
                    itemContentValues.put("gst_eligibility", expenseItemDetail.getGst_eligibility());
                    itemContentValues.put("discount_per", expenseItemDetail.getDiscount_per());
                    itemContentValues.put("discount_amount", expenseItemDetail.getDiscount_amount());
                    itemContentValues.put("taxable_amount", expenseItemDetail.getTaxable_amount());
                    itemContentValues.put("gst_amount", expenseItemDetail.getGst_amount());
                    itemContentValues.put("total_amount", expenseItemDetail.getTotal_amount());
                    itemContentValues.put("financial_year_id", financialYearId);

                    // Any failed item insert aborts the whole save through the rollback described
                    // above.
                    long expense_detail_id = db.insert ("expense_details_tbl", null, itemContentValues);
                    if (expense_detail_id == -1){
                        return false;
                    }
                }
                // Party ledger entry, only for GST expenses with a party
                if(expense.getIsgst() == 1 && expense.getParty_id() > 0){
                    ContentValues ledgerContentValues = new ContentValues();
                    ledgerContentValues.put("company_id", company.getCompany_id());
                    ledgerContentValues.put("entry_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                    ledgerContentValues.put("transaction_desc", "Expense");
                    ledgerContentValues.put("ledger_for", "PARTY");
                    ledgerContentValues.put("reference_object", "EXPENSE");
                    ledgerContentValues.put("reference_id", expense_id);
                    ledgerContentValues.put("reference_number", expense.getExpense_no());
                    if(expense.getIsgst() == 1 && expense.getParty_id() > 0){
                        ledgerContentValues.put("party_id", expense.getParty_id());
                    }else{
                        ledgerContentValues.putNull("party_id");
                    }
                    ledgerContentValues.put("amount_type","DR");
                    ledgerContentValues.put("total_amount", expense.getTotal_amount());
                    ledgerContentValues.put("paid_amount", expense.getPaid_amount());
                    // The outstanding amount is total minus paid. For example, total 1180 and paid
                    // 1000 give a balance of 180. A paid amount above the total gives a negative
                    // balance.
                    ledgerContentValues.put("balance", expense.getTotal_amount() - expense.getPaid_amount());
                    ledgerContentValues.put("financial_year_id", financialYearId);

                    long ledger_id = db.insert ("ledger_tbl", null, ledgerContentValues);
                    if (ledger_id == -1){
                        return false;
                    }
                }
                // Payment mode 2 is a cheque; any other mode is a bank/cash account id
                if(expense.getExpense_payment_mode() == 2){
                    ContentValues chequeContentValues = new ContentValues();
                    chequeContentValues.put("company_id", company.getCompany_id());
                    chequeContentValues.put("reference_object", "EXPENSE");
                    chequeContentValues.put("reference_id", expense_id);
                    if(expense.getIsgst() == 1 && expense.getParty_id() > 0){
                        chequeContentValues.put("party_id", expense.getParty_id());
                    }else{
                        chequeContentValues.putNull("party_id");
                    }
                    chequeContentValues.put("received_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                    // New cheque rows start as "OPEN" and record the paid amount, not the total.
                    chequeContentValues.put("status", "OPEN");
                    chequeContentValues.put("cheque_no", expense.getExpense_payment_ref_no());
                    chequeContentValues.put("amount", expense.getPaid_amount());
                    chequeContentValues.put("financial_year_id", financialYearId);

                    long cheque_id = db.insert ("cheque_tbl", null, chequeContentValues);
                    if (cheque_id == -1){
                        return false;
                    }
                }else{
                    ContentValues paymentContentValues = new ContentValues();
                    paymentContentValues.put("company_id", company.getCompany_id());
                    paymentContentValues.put("reference_object", "EXPENSE");
                    paymentContentValues.put("reference_id", expense_id);
                    if(expense.getIsgst() == 1 && expense.getParty_id() > 0){
                        paymentContentValues.put("party_id", expense.getParty_id());
                    }else{
                        paymentContentValues.putNull("party_id");
                    }
                    // Here the payment mode value itself is stored as the bank/cash account id.
                    paymentContentValues.put("bank_cash_id", expense.getExpense_payment_mode());
                    paymentContentValues.put("transaction_desc", "Expense");
                    paymentContentValues.put("transaction_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                    paymentContentValues.put("amount_type", "DR");
                    paymentContentValues.put("total_amount", expense.getTotal_amount());
                    paymentContentValues.put("paid_amount", expense.getPaid_amount());
                    paymentContentValues.put("balance", expense.getTotal_amount() - expense.getPaid_amount());
                    paymentContentValues.put("financial_year_id", financialYearId);
                    long payment_id = db.insert ("transaction_movement", null, paymentContentValues);
                    if (payment_id == -1){
                        return false;
                    }
                }

                // Reached only when every insert succeeded. Only then is the transaction
                // committed.
                db.setTransactionSuccessful();

                isSaved = true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            isSaved = true;
        }
        finally {
            db.endTransaction();
            db.close();
        }
        return isSaved;
    }

    // ── product_tbl ──────────────────────────────────────────────────────

    // ── delivery_challan_master_tbl ──────────────────────────────────────
    public static final String deliveryChallanMasterTable        = "delivery_challan_master_tbl";


    // =========================================================
    // savePurchaseOrder
    // =========================================================
    // Updates an existing purchase order with its detail rows, its party ledger entry
    // and its cheque or transaction movement entry. Errors thrown inside the transaction
    // are only logged; the transaction is rolled back and true is still returned.
    public boolean updatePurchaseOrder(SaleBill purchaseOrder,
                                     List<SaleProductDetails> detailsList,
                                     List<SalesBillItem> deletedProductItems) {
        Company company = getCompany(0);
        boolean isIGST = false;
        // IGST applies only when both the company state and the order state are set (not null,
        // empty or "Select State") and they differ. If either is unset, the order is treated as
        // intra-state and uses SGST and CGST.
        if (!(company.getCompany_state() == null || company.getCompany_state().equals("") || company.getCompany_state().equals("Select State")) &&
                !(purchaseOrder.getState() == null || purchaseOrder.getState().equals("") || purchaseOrder.getState().equals("Select State"))) {
            if (!company.getCompany_state().equals(purchaseOrder.getState())) {
                isIGST = true;
            }
        }
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            int currentYearId = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            // The uniqueness check runs only when the order number was changed, so re-saving under
            // the same number never conflicts with its own row.
            if (purchaseOrder.getOld_invoice_no() != purchaseOrder.getInvoice_no()) {
                if (checkPurchaseOrderExists(db, purchaseOrder.getInvoice_no(), company.getCompany_id(), currentYearId)) {
                    Toast.makeText(context, "Purchase Order Number Already Exists!", Toast.LENGTH_SHORT).show();
                    // This return still passes through the finally block, so the open transaction
                    // is ended without being marked successful and nothing is written. The Toast
                    // needs a thread with a Looper, normally the UI thread.
                    return false;
                }
            }

            //delete products
            if (deletedProductItems.size() > 0) {
                for (SalesBillItem item : deletedProductItems) {
                    long product_delete = db.delete("purchase_order_details_tbl", " purchase_order_detail_id =  ? ", new String[]{String.valueOf(item.getSale_detail_id())});
                    if (product_delete == -1) {
                        return false;
                    }
                }
            }

            // The party is looked up or created inside the transaction, so a party created here is
            // rolled back with a failed save.
            int party_id = getOrCreateParty(db, purchaseOrder.getParty_name(), company.getCompany_id());
            // The party id is written back onto the caller's object, so it is set even when the
            // save later fails.
            purchaseOrder.setParty_id(party_id);

            ContentValues values = new ContentValues();
            values.put("order_no", purchaseOrder.getInvoice_no());
            values.put("company_id", company.getCompany_id());
            values.put("party_id", purchaseOrder.getParty_id());
            values.put("order_date", FormatUtils.toIsoDate(purchaseOrder.getInvoice_date()));
            values.put("due_date", FormatUtils.toIsoDate(purchaseOrder.getDue_date()));
            values.put("purchase_order_notes", purchaseOrder.getInvoice_notes());
            values.put("taxable_amount", purchaseOrder.getTaxable_amount());
            // Only one tax scheme is stored. The amounts for the unused scheme are saved as 0.0.
            values.put("sgst_tax_amount", isIGST ? 0.0 : purchaseOrder.getSgst_tax_amount());
            values.put("cgst_tax_amount", isIGST ? 0.0 : purchaseOrder.getCgst_tax_amount());
            values.put("igst_tax_amount", isIGST ? purchaseOrder.getIgst_tax_amount() : 0.0);
            values.put("discount_amount", purchaseOrder.getDiscount_amount());
            values.put("round_off", purchaseOrder.getRound_off());
            values.put("total_amount", purchaseOrder.getTotal_amount());
            values.put("paid_amount", purchaseOrder.getPaid_amount());
            values.put("states", purchaseOrder.getState());
            values.put("payment_mode", purchaseOrder.getPayment_mode());
            values.put("payment_ref_no", purchaseOrder.getPayment_ref_no());

            // The purchase order id is carried in the SaleBill sale_id field, and detail rows use
            // sale_detail_id the same way.
            long purchaseOrderMaster = db.update("purchase_order_master_tbl", values, "purchase_order_id=?", new String[]{String.valueOf(purchaseOrder.getSale_id())});
            if (purchaseOrderMaster == -1) {
                return false;
            }
            for (SaleProductDetails details : detailsList) {

                ContentValues values_d = new ContentValues();
                // Both the order id and the possibly changed order number are rewritten on every
                // line, so renumbering an order carries through to its details.
                values_d.put("purchase_order_id", purchaseOrder.getSale_id());
                values_d.put("purchase_order_no", purchaseOrder.getInvoice_no());
                values_d.put("product_id", details.getProduct_id());
                values_d.put("product_description", details.getProduct_description());
                values_d.put("product_serial_no", details.getProduct_serial_no());
                values_d.put("hsn_code", details.getHsn_code());
                values_d.put("measurement_id", details.getMeasurement_id());
                values_d.put("measurement", details.getMeasurement());
                values_d.put("rate", details.getSale_rate());
                values_d.put("price_inclusive_tax", details.getPrice_inclusive_tax());
                values_d.put("qty", details.getQty());
                values_d.put("gst_id", details.getGst_id());
                // At line level, the unused scheme's percentage and amount columns are stored as
                // NULL rather than 0.
                values_d.put("igst_per", isIGST ? details.getIgst_per() : null);
                values_d.put("igst", isIGST ? details.getIgst() : null);
                values_d.put("cgst_per", isIGST ? null : details.getCgst_per());
                values_d.put("cgst", isIGST ? null : details.getCgst());
                values_d.put("sgst_per", isIGST ? null : details.getSgst_per());
                values_d.put("sgst", isIGST ? null : details.getSgst());
                values_d.put("discount_per", details.getDiscount_per());
                values_d.put("discount_per_unit", details.getDiscount_per_unit());
                values_d.put("discount_amount", details.getDiscount_amount());
                values_d.put("cess_per", details.getCess_per());
                values_d.put("cess_amount", details.getCess_amount());
                values_d.put("total_amount", details.getTotal_amount());
                values_d.put("taxable_amount", details.getTaxable_amount());
                values_d.put("gst_per", details.getGst_per());
                values_d.put("gst_amount", details.getGst_amount());

                long productMaster = 0;
                // A positive detail id means the line already exists and is updated. Zero or
                // negative means a newly added line, which is inserted.
                if (details.getSale_detail_id() > 0) {
                    productMaster = db.update("purchase_order_details_tbl", values_d, "purchase_order_detail_id=?", new String[]{String.valueOf(details.getSale_detail_id())});
                } else {
                    productMaster = db.insert("purchase_order_details_tbl", null, values_d);
                }
                if (productMaster == -1) {
                    return false;
                }
            }

            // The ledger row is matched by party, PURCHASEORDER, order id, company and current
            // year. An order therefore keeps one ledger row per financial year, and a save in a
            // new year inserts a second one.
            int ledgerId = getLedgerId(db, "PARTY", "PURCHASEORDER", purchaseOrder.getSale_id(), company.getCompany_id(), currentYearId);
            if (ledgerId > 0) {
                ContentValues ledger = new ContentValues();
                ledger.put("company_id", company.getCompany_id());
                ledger.put("entry_date", FormatUtils.toIsoDate(purchaseOrder.getInvoice_date()));
                ledger.put("transaction_desc", "Purchase Order");
                ledger.put("ledger_for", "PARTY");
                ledger.put("reference_object", "PURCHASEORDER");
                ledger.put("reference_id", purchaseOrder.getSale_id());
                ledger.put("reference_number", purchaseOrder.getInvoice_no());
                ledger.put("party_id", purchaseOrder.getParty_id());
                // The ledger records the order as CR for the party, while the transaction movement
                // below records it as DR.
                ledger.put("amount_type", "CR");
                ledger.put("total_amount", purchaseOrder.getTotal_amount());
                ledger.put("paid_amount", purchaseOrder.getPaid_amount());
                // Balance is what remains unpaid. For example, total 1180.0 and paid 500.0 give a
                // balance of 680.0.
                ledger.put("balance", (Double) (purchaseOrder.getTotal_amount() - purchaseOrder.getPaid_amount()));
                ledger.put("financial_year_id", currentYearId);
                long ledgerUpdate = db.update("ledger_tbl", ledger, "ledger_id = ?", new String[]{String.valueOf(ledgerId)});
                if (ledgerUpdate == -1) {
                    return false;
                }
            } else {
                ContentValues ledger = new ContentValues();
                ledger.put("company_id", company.getCompany_id());
                ledger.put("entry_date", FormatUtils.toIsoDate(purchaseOrder.getInvoice_date()));
                ledger.put("transaction_desc", "Purchase Order");
                ledger.put("ledger_for", "PARTY");
                ledger.put("reference_object", "PURCHASEORDER");
                ledger.put("reference_id", purchaseOrder.getSale_id());
                ledger.put("reference_number", purchaseOrder.getInvoice_no());
                ledger.put("party_id", purchaseOrder.getParty_id());
                ledger.put("amount_type", "CR");
                ledger.put("total_amount", purchaseOrder.getTotal_amount());
                ledger.put("paid_amount", purchaseOrder.getPaid_amount());
                ledger.put("balance", (Double) (purchaseOrder.getTotal_amount() - purchaseOrder.getPaid_amount()));
                ledger.put("financial_year_id", currentYearId);
                long ledgerInsert = db.insert("ledger_tbl", null, ledger);
                if (ledgerInsert == -1) {
                    return false;
                }
            }

            // Both lookups run before the payment-mode branch so that switching modes can update
            // or remove the row left by the previous mode.
            int transactionId = getTransactionId(db, "PURCHASEORDER", purchaseOrder.getSale_id());
            int chequeId = findChequeId(db, "PURCHASEORDER", purchaseOrder.getSale_id());
            // In payment mode 2, an existing transaction row is kept but its bank_cash_id is
            // cleared, and no new transaction row is ever inserted. The payment is then tracked
            // only in cheque_tbl.
            if (purchaseOrder.getPayment_mode() == 2) {
                if (transactionId > 0) {
                    ContentValues transaction_movement = new ContentValues();
                    transaction_movement.putNull("bank_cash_id");
                    transaction_movement.put("company_id", company.getCompany_id());
                    transaction_movement.put("reference_object", "PURCHASEORDER");
                    transaction_movement.put("reference_id", purchaseOrder.getSale_id());
                    transaction_movement.put("party_id", purchaseOrder.getParty_id());
                    transaction_movement.put("transaction_desc", "Purchase Order");
                    transaction_movement.put("transaction_date", FormatUtils.toIsoDate(purchaseOrder.getInvoice_date()));
                    transaction_movement.put("amount_type", "DR");
                    transaction_movement.put("total_amount", purchaseOrder.getTotal_amount());
                    transaction_movement.put("paid_amount", purchaseOrder.getPaid_amount());
                    transaction_movement.put("balance", (Double) (purchaseOrder.getTotal_amount() - purchaseOrder.getPaid_amount()));


                    long update = db.update("transaction_movement", transaction_movement, "transaction_id=?", new String[]{String.valueOf(transactionId)});
                    if (update == -1) {
                        return false;
                    }
                }

                ContentValues cheque = new ContentValues();
                cheque.put("company_id", company.getCompany_id());
                cheque.put("reference_object", "PURCHASEORDER");
                cheque.put("reference_id", purchaseOrder.getSale_id());
                cheque.put("party_id", purchaseOrder.getParty_id());
                cheque.put("received_date", FormatUtils.toIsoDate(purchaseOrder.getInvoice_date()));
                // Status is reset to OPEN on every save, even if the cheque row already had
                // another status.
                cheque.put("status", "OPEN");
                cheque.put("cheque_no", purchaseOrder.getPayment_ref_no());
                cheque.put("amount", purchaseOrder.getPaid_amount());

                if (chequeId > 0) {
                    long updated = db.update("cheque_tbl", cheque, "cheque_id=?", new String[]{String.valueOf(chequeId)});
                    if (updated == -1) {
                        return false;
                    }
                } else {
                    long insert = db.insert("cheque_tbl", null, cheque);
                    if (insert == -1) {
                        return false;
                    }
                }
            } else {
                if (chequeId > 0) {
                    long deleteCheque = db.delete("cheque_tbl", " cheque_id = ? ", new String[]{String.valueOf(chequeId)});
                    if (deleteCheque == -1) {
                        return false;
                    }
                }

                ContentValues transaction_movement = new ContentValues();
                transaction_movement.put("company_id", company.getCompany_id());
                transaction_movement.put("reference_object", "PURCHASEORDER");
                transaction_movement.put("reference_id", purchaseOrder.getSale_id());
                transaction_movement.put("party_id", purchaseOrder.getParty_id());
                transaction_movement.put("bank_cash_id", purchaseOrder.getPayment_mode());
                transaction_movement.put("transaction_desc", "Purchase Order");
                transaction_movement.put("transaction_date", FormatUtils.toIsoDate(purchaseOrder.getInvoice_date()));
                transaction_movement.put("amount_type", "DR");
                transaction_movement.put("total_amount", purchaseOrder.getTotal_amount());
                transaction_movement.put("paid_amount", purchaseOrder.getPaid_amount());
                transaction_movement.put("balance", (Double) (purchaseOrder.getTotal_amount() - purchaseOrder.getPaid_amount()));
                if (transactionId > 0) {
                    long update = db.update("transaction_movement", transaction_movement, " transaction_id = ?", new String[]{String.valueOf(transactionId)});
                    if (update == -1) {
                        return false;
                    }
                } else {
                    long insert = db.insert("transaction_movement", null, transaction_movement);
                    if (insert == -1) {
                        return false;
                    }
                }
            }

            // This point is reached only if no step returned early or threw.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Commits only if setTransactionSuccessful was reached. Every early return false and
            // every caught exception leaves the whole save rolled back, including detail deletes
            // and any party created above.
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /*
     * Each public method opens its own database handle and closes it. The lookup helpers that take a
     * SQLiteDatabase leave the handle open, so they can run inside the caller's transaction.
     */

    public static final int DATABASE_VERSION = 8;
    public static final String TRANSPORT_TABLE = "transport_tbl";

    public List<CDNUR> getCdnurList(String fromDate, String toDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<CDNUR> cdnurs = new ArrayList<>();
        // This selects sales returns to unregistered consumers that are above 250000 and go to
        // another state. They must also fall in the date range, the default company and the
        // current financial year. The LEFT JOIN to party_tbl acts as an inner join, because WHERE
        // tests one of its columns. When the company has no state, IFNULL compares with 'Select
        // State', which is already excluded, so every real state passes. Both dates must be in a
        // form SQLite date() accepts; otherwise date() yields NULL and no row matches. Columns
        // that are neither grouped nor summed, such as the note number, date and total, take their
        // values from one row of each group.
        String query = "SELECT s.return_invoice_no, s.invoice_date, 'C' as note_type, "
                + " sd.gst_per, s.states, IFNULL(sc.merge, '') as merge, "
                + " IFNULL(c.company_state, '') as company_state, s.total_amount, "
                + " IFNULL(SUM(sd.taxable_amount),0) as taxable, IFNULL(SUM(sd.cess_amount),0) as cess "
                + " FROM sales_return_details_tbl sd "
                + " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id "
                + " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name  "
                + " LEFT JOIN company_tbl c ON s.company_id = c.company_id  "
                + " LEFT JOIN party_tbl p ON s.party_id = p.party_id "
                + " WHERE p.party_gst_type = 'Unregistered/Consumer'"
                + " AND sd.gst_per > 0 "
                + " AND s.total_amount > 250000 "
                + " AND s.invoice_date >= date(?) "
                + " AND s.invoice_date <= date(?) "
                + " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                + " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "
                + " AND s.states not null "
                + " AND s.states <> 'Select State'"
                + " AND s.states <>  IFNULL(c.company_state, 'Select State') "
                + " GROUP BY s.states, sd.gst_per"; // Group by state and rate to aggregate taxable and cess

        Cursor cursor = db.rawQuery(query, new String[]{FormatUtils.toIsoDate(fromDate), FormatUtils.toIsoDate(toDate)});
        // On an empty result isAfterLast is true at once, so the method returns an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CDNUR cdnur = new CDNUR();
            cdnur.setUrtype("B2CL");
            cdnur.setNoteNumber(cursor.getString(0));
            cdnur.setNoteDate(FormatUtils.toDisplayDate(cursor.getString(1)));
            cdnur.setNoteType(cursor.getString(2));
            // Column 5 is the merge value from gst_state_code_tbl, not the state name. It is ''
            // when the state has no code row.
            cdnur.setState(cursor.getString(5));
            cdnur.setNoteAmount(cursor.getDouble(7));
            cdnur.setGstRate(cursor.getDouble(3));
            cdnur.setTaxableAmount(cursor.getDouble(8));
            cdnur.setCessAmount(cursor.getDouble(9));

            cdnurs.add(cdnur);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return cdnurs;
    }
    public double getStockValuation() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Each product is valued at purchase_price times the units in (CR) minus the units out
        // (DR). A product with 10 in, 4 out and a price of 50 adds 300. Transactions from every
        // financial year that starts on or before the current one are counted, so the quantity is
        // a running stock, not one year's movement. Products with no transactions add 0.
        String query = "SELECT SUM(valuation) as stock FROM (" +
                "select (p.purchase_price * (IFNULL(cr.credit_qty,0) -  IFNULL(dr.debit_qty,0))) as valuation from " + PRODUCT_TABLE + " p " +
                "LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as debit_qty , product_id " +
                " FROM " + "stock_transaction" + " WHERE amount_type = 'DR' " +
                " AND company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                " AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1)) " +
                " GROUP BY product_id) dr ON p.product_id = dr.product_id " +
                "LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as credit_qty , product_id " +
                " FROM " + "stock_transaction" + " WHERE amount_type = 'CR' " +
                " AND company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                " AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1)) " +
                " GROUP BY product_id) cr ON p.product_id = cr.product_id " +
                " WHERE p.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 )" +
                ")";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getDouble(0);
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return 0;
    }
    /**
     * Uses the caller's handle and leaves it open, so it shares the caller's transaction. Returns
     * 0 when no ledger row matches; callers treat only ids above 0 as existing. If several rows
     * match, LIMIT 1 takes one of them.
     */
    public int getLedgerId(SQLiteDatabase db, String ledger_for, String reference_object, int reference_id) {
        String query = "SELECT ledger_id FROM " + "ledger_tbl" + " " +
                " WHERE ledger_for= ?" +
                " AND reference_object = ? " +
                " AND  reference_id = ?" +
                " LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(ledger_for), String.valueOf(reference_object), String.valueOf(reference_id)});
        int id=0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return id;
    }
    /**
     * Returns the new row id, or -1 when the insert fails. A return from inside try still runs
     * finally, which ends the transaction without marking it successful, so nothing is committed.
     */
    public long insertExpenseCategory(ExpenseCategoryModel expenseCategoryModel) {
        long id = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("expense_category_name", expenseCategoryModel.getCategory_name());
            cv.put("expense_category_type", expenseCategoryModel.getExpense_type());

            id = db.insert("expense_category_tbl", null, cv);
            if (id == -1) {
                return -1;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return id;
    }
    /**
     * Updates the party row and keeps its opening-balance ledger entry in step, in one
     * transaction. An early return false rolls back both.
     */
    public boolean updateParty(Party party) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put("party_id", party.getParty_id());
            // company_id is the first column of company_tbl; getCompanies also reads it at index
            // 0.
            cv.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
            cv.put("party_type", party.getParty_type());
            cv.put("party_name", party.getParty_name());
            cv.put("party_phone", party.getParty_phone());
            cv.put("party_gst_type", party.getParty_gst_type());
            cv.put("party_gst_number", party.getParty_gst_number());
            cv.put("party_address", party.getParty_address());
            cv.put("party_state", party.getParty_state());
            cv.put("party_pincode", party.getParty_pincode());
            cv.put("has_delivery_address", party.getHas_delivery_address());
            cv.put("same_as_billing", party.getSame_as_billing());
            cv.put("party_delivery_state", party.getParty_delivery_state());
            cv.put("party_delivery_pincode", party.getParty_delivery_pincode());
            cv.put("party_delivery_address", party.getParty_delivery_address());
            cv.put("party_opening_bal", party.getParty_opening_bal());
            cv.put("party_open_bal_type", party.getParty_open_bal_type());
            cv.put("party_payment_term", party.getParty_payment_term());
            cv.put("party_station", party.getParty_station());


            // update returns the number of rows changed. When no party has this id the result is
            // 0, and the ledger step still runs.
            long result = db.update("party_tbl", cv, "party_id=?", new String[]{String.valueOf(party.getParty_id())});
            if (result == -1) {
                return false;
            }
            // An existing opening-balance entry is rewritten even when the new balance is 0 or the
            // type is "None"; it is never deleted here. Paid is reset to 0, and balance is set to
            // the full opening balance.
            int party_ledger_id = getLedgerId(db,"PARTY","PARTY",party.getParty_id());
            if(party_ledger_id > 0){
                ContentValues cv_trans = new ContentValues();
                // Only "To Receive - Credit" maps to CR and the receivable description. Any other
                // type maps to DR and the payable description.
                cv_trans.put("transaction_desc", party.getParty_open_bal_type().equals("To Receive - Credit")?"Receivable Opening Balance":"Payable Opening Balance");
                cv_trans.put("amount_type",  party.getParty_open_bal_type().equals("To Receive - Credit") ? "CR":"DR" );
                cv_trans.put("total_amount", party.getParty_opening_bal());
                cv_trans.put("paid_amount", 0);
                cv_trans.put("balance", party.getParty_opening_bal());
                cv_trans.put("financial_year_id", queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1"));

                long result_transaction = db.update("ledger_tbl", cv_trans, "ledger_id=?", new String[]{String.valueOf(party_ledger_id)});
                if(result_transaction == -1){
                    return false;
                }
            }
            else {
                // A new entry is created only for a positive balance whose type is not "None".
                if(party.getParty_opening_bal() > 0 && !party.getParty_open_bal_type().equals("None")){
                    // entry_date is today's date in yyyy-MM-dd, the form the queries compare
                    // through date().
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String createdDate = df.format(c);

                    ContentValues cvOpen = new ContentValues();
                    cvOpen.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
                    cvOpen.put("entry_date", createdDate);
                    cvOpen.put("transaction_desc", party.getParty_open_bal_type().equals("To Receive - Credit")?"Receivable Opening Balance":"Payable Opening Balance");
                    cvOpen.put("ledger_for", "PARTY");
                    cvOpen.put("reference_object", "PARTY");
                    cvOpen.put("reference_id", party.getParty_id());
                    cvOpen.put("party_id", party.getParty_id());
                    cvOpen.put("amount_type",  party.getParty_open_bal_type().equals("To Receive - Credit") ? "CR":"DR" );
                    cvOpen.put("total_amount", party.getParty_opening_bal());
                    cvOpen.put("paid_amount", 0);
                    cvOpen.put("balance", party.getParty_opening_bal());
                    cvOpen.put("financial_year_id", queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1"));

                    long id_opening_bal = db.insert("ledger_tbl", null, cvOpen);
                    if(id_opening_bal == -1L){
                        return  false;
                    }

                }
            }

            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }
    /**
     * Returns every company, not only the default. Columns are read by position from select *, so
     * the table's column order must match indexes 0 to 11.
     */
    public List<Company> getCompanies() {
        List<Company> companies = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + COMPANY_TABLE+" ", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Company company = new Company();
            company.setCompany_id(cursor.getInt(0));
            company.setCompany_logo(cursor.getBlob(1));
            company.setCompany_name(cursor.getString(2));
            company.setContact_person_name(cursor.getString(3));
            company.setCompany_number(cursor.getString(4));
            company.setCompany_email(cursor.getString(5));
            company.setGst_number(cursor.getString(6));
            company.setCompany_address(cursor.getString(7));
            company.setCompany_state(cursor.getString(8));
            company.setCompany_pincode(cursor.getString(9));
            company.setCompany_about(cursor.getString(10));
            company.setIs_default(cursor.getInt(11));
            companies.add(company);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return companies;
    }
    /**
     * Never returns null. When no default printer exists for printer_for, or the query throws, the
     * model keeps its unset defaults.
     */
    public PrinterModel getPrinter(String printer_for) {
        PrinterModel printerModel = new PrinterModel();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from printers_tbl " +
                " WHERE printer_for = ? " +
                " AND is_default = 1 ";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(printer_for)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    printerModel.setPrinter_id(cursor.getInt(0));
                    printerModel.setPrinter_name(cursor.getString(1));
                    printerModel.setPrinter_address(cursor.getString(2));
                    printerModel.setPrinter_port(cursor.getString(3));
                    printerModel.setPrinter_for(cursor.getString(4));
                    printerModel.setPrinter_connection_type(cursor.getString(5));
                    printerModel.setIs_default(cursor.getInt(6));
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return printerModel;
    }
    /**
     * Same contract as getLedgerId: uses the caller's handle, leaves it open, and returns 0 when
     * no row matches.
     */
    public int getTransactionId(SQLiteDatabase db, String reference_object, int reference_id) {

        String query = "SELECT transaction_id FROM " + "transaction_movement" + " " +
                " WHERE reference_object = ? " +
                " AND  reference_id = ?" +
                " LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(reference_object), String.valueOf(reference_id)});
        int id=0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return id;
    }
    /**
     * The HSN value is stored in column has_code. Returns the new row id or -1, with the same
     * rollback as insertExpenseCategory.
     */
    public long insertExpenseItem(ExpenseItem expenseItem) {
        long id = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("item_name", expenseItem.getItem_name());
            cv.put("has_code", expenseItem.getHsn_code());
            cv.put("price", expenseItem.getPrice());
            cv.put("price_inclusive_tax", expenseItem.getPrice_inclusive_tax());
            cv.put("gst_id", expenseItem.getGst_id());

            id = db.insert("expense_item_tbl", null, cv);

            if (id == -1) {
                return -1;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return id;
    }
    /**
     * distance is stored as the given string. A party_id with no row changes nothing, and the
     * method still returns true.
     */
    public boolean updatePartyDistance(String distance,int party_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("distance",distance);
            long result = db.update("party_tbl", cv, "party_id=?", new String[]{String.valueOf(party_id)});

            if (result == -1) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }
    /**
     * Counts the default company's sales bills in the current financial year. If either subquery
     * finds no row it yields NULL, the comparison is never true, and the count is 0.
     */
    public int getSalesBillCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " +
                " COUNT(*) as record " +
                " FROM sales_master_tbl " +
                " WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1)" +
                " AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ";
        Cursor cursor = db.rawQuery(query, null);
        int count = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return count;
    }
    /**
     * Fills a SaleBill from a delivery challan; sale_id is the delivery_challan_id. The challan
     * row is expected to exist, and its fields are read at fixed positions.
     */
    public SaleBill getDeliveryChallanBill(int sale_id) {
        SaleBill saleBill = new SaleBill();
        List<SalesBillItem> salesBillItems = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select dc.*,p.* from delivery_challan_master_tbl dc LEFT JOIN party_tbl p ON dc.party_id = p.party_id WHERE dc.delivery_challan_id = " + sale_id;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null)
            cursor.moveToFirst();

        saleBill.setSale_id(cursor.getInt(0));
        saleBill.setInvoice_no(cursor.getInt(1));
        saleBill.setCompany_id(cursor.getInt(2));
        saleBill.setParty_id(cursor.getInt(3));
        saleBill.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(4)));
        saleBill.setDue_date(FormatUtils.toDisplayDate(cursor.getString(5)));
        saleBill.setInvoice_notes(cursor.getString(6));
        saleBill.setState(cursor.getString(7));

        saleBill.setTaxable_amount(cursor.getDouble(8));
        saleBill.setSgst_tax_amount(cursor.getDouble(9));
        saleBill.setCgst_tax_amount(cursor.getDouble(10));
        saleBill.setIgst_tax_amount(cursor.getDouble(11));
        saleBill.setDiscount_amount(cursor.getDouble(12));
        saleBill.setRound_off(cursor.getDouble(13));
        saleBill.setTotal_amount(cursor.getDouble(14));
        saleBill.setSaleOrderId(cursor.getInt(15));


        Party party = new Party();
        // Party fields start at index 17, after the columns of dc.*. They shift if
        // delivery_challan_master_tbl gains or loses a column. When no party matches, the LEFT
        // JOIN yields nulls, which are read as 0 and null.
        party.setParty_id(cursor.getInt(17));
        party.setParty_name(cursor.getString(20));
        party.setParty_phone(cursor.getString(21));
        party.setParty_gst_number(cursor.getString(23));
        party.setParty_address(cursor.getString(24));

        saleBill.setParty(party);

        cursor.close();

        String saleItemQuery = "SELECT" +
                " sdm.*," +
                " p.product_name" +
                " FROM delivery_challan_details_tbl sdm" +
                " LEFT JOIN " + PRODUCT_TABLE + " p ON sdm.product_id = p.product_id" +
                " WHERE sdm.delivery_challan_id = " + sale_id;
        Cursor saleItemCursor = db.rawQuery(saleItemQuery, null);
        saleItemCursor.moveToFirst();
        while (!saleItemCursor.isAfterLast()) {
            SalesBillItem salesBillItem = new SalesBillItem();
            salesBillItem.setSale_detail_id(saleItemCursor.getInt(0));
            salesBillItem.setSale_id(saleItemCursor.getInt(1));
            salesBillItem.setProduct_id(saleItemCursor.getInt(3));
            // product_name comes after the columns of sdm.*, at index 29.
            salesBillItem.setProduct_name(saleItemCursor.getString(29));
            salesBillItem.setQty(saleItemCursor.getDouble(11));
            salesBillItem.setMeasurement_id(saleItemCursor.getInt(7));
            salesBillItem.setMeasurement(saleItemCursor.getString(8));
            salesBillItem.setSale_rate(saleItemCursor.getDouble(9));
            // When the rate includes GST (flag at index 10 is 1) and the GST percent at index 13
            // is above 0, the base price takes the tax out. For example, a rate of 118 at 18%
            // gives 118 / 1.18 = 100. Otherwise the rate is already the base price.
            if(saleItemCursor.getInt(10) == 1 && saleItemCursor.getDouble(13) > 0){
                salesBillItem.setBase_price(saleItemCursor.getDouble(9) / ((saleItemCursor.getDouble(13) / 100) + 1));
            }else {
                salesBillItem.setBase_price(saleItemCursor.getDouble(9));
            }
            salesBillItem.setIncluding_gst(saleItemCursor.getInt(10) == 1);
            salesBillItem.setGst_id(saleItemCursor.getInt(12));

            salesBillItem.setTaxable_amount(saleItemCursor.getDouble(25));
            salesBillItem.setDiscount_per(saleItemCursor.getDouble(20));
            salesBillItem.setDiscount_per_unit(saleItemCursor.getDouble(21));
            salesBillItem.setDiscount_amount(saleItemCursor.getDouble(22));
            salesBillItem.setItem_serial_no(saleItemCursor.getString(5));
            salesBillItem.setItem_description(saleItemCursor.getString(4));
            salesBillItem.setHsn(saleItemCursor.getString(6));
            salesBillItem.setCess(saleItemCursor.getDouble(23));
            salesBillItem.setCess_amount(saleItemCursor.getDouble(24));
            salesBillItem.setTotal_amount(saleItemCursor.getDouble(27));
            salesBillItem.setGst_per(saleItemCursor.getDouble(13));
            salesBillItem.setGst_amount(saleItemCursor.getDouble(26));
            salesBillItems.add(salesBillItem);
            saleItemCursor.moveToNext();
        }

        saleBill.setSalesBillItems(salesBillItems);

        saleItemCursor.close();

        db.close();
        return saleBill;
    }
    /**
     * Same contract as getLedgerId: uses the caller's handle, leaves it open, and returns 0 when
     * no row matches.
     */
    public int getStockTransactionId(SQLiteDatabase db, String reference_object, int reference_id) {
        String query = "SELECT stock_transaction_id FROM " + "stock_transaction" + " " +
                " WHERE reference_object = ? " +
                " AND  reference_id = ?" +
                " LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(reference_object), String.valueOf(reference_id)});
        int id=0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return id;
    }
    /**
     * gst_id is set explicitly from getNextId inside the same transaction instead of being left to
     * SQLite. The rate is stored under the default company.
     */
    public boolean insertGst(Gst gst) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("gst_id", getNextId(db, "gst_tbl", "gst_id"));
            cv.put("gst_name", gst.getGst_name());
            cv.put("sgst", gst.getSgst());
            cv.put("cgst", gst.getCgst());
            cv.put("igst", gst.getIgst());
            cv.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
            long result = db.insert("gst_tbl", null, cv);

            if (result == -1) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /*
     * Database access for the billing app. Queries scope their rows to the company flagged is_default
     * = 1, and several also scope to the financial year flagged is_current = 1.
     */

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
                stock_values.put("financial_year_id", queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1"));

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
    public boolean saveMoneyInOut2(MoneyInOut obj, boolean is_money_out) {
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
            if (checkMoneyExists(db, is_money_out, receipt_number, company.getCompany_id(), financial_year_id,
                    obj.getParty_id())) {
                Toast.makeText(context, "Payment Receipt Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Rows below use the party id found by name within the company.
            obj.setParty_id(getOrCreateParty(db, obj.getParty_name(), company.getCompany_id()));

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
    public boolean saveProductCategory(ProductCategory category) {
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

    /**
     * Rewrites a saved purchase bill as one SQLite transaction. It removes the stock and detail
     * rows of the original items, updates the master row, writes each line and its stock entry,
     * then writes the party ledger row and either the cheque row or the cash movement row. The
     * SaleBill fields carry the purchase values: sale_id is the purchase_id and return_invoice_no
     * is the invoice number.
     */
    public boolean updatePurchaseBill(SaleBill s , List<SaleProductDetails> productDetails,
                                      List<SalesBillItem> originalSalesBillItemList) {
        ContentValues values;
        boolean success = true;
        Company company = getCompany(0);
        int effective_financial_year_id;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            // Of the years flagged current, the one with the highest year_id is used. Every row
            // written below is stamped with it.
            effective_financial_year_id = queryInt(db,
                    "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
            // Later rows read s.getParty_id(), so the resolved id is stored back on the bill
            // before anything uses it.
            int partyId = getOrCreateParty(db , s.getParty_name(), company.getCompany_id());
            s.setParty_id(partyId);
            Party party = loadParty(db , partyId);
            boolean isIGST = false;
            // IGST applies only when both the party's state and the bill's state are real values
            // (not null, empty or "Select State") and they differ. If either is missing, the bill
            // is treated as intra-state and uses CGST plus SGST.
            if((party.getParty_state() != null && !party.getParty_state().equals("") && !party.getParty_state().equals("Select State")) &&
                    ( s.getState() != null && !s.getState().equals("") && !s.getState().equals("Select State")))
                isIGST = !party.getParty_state().equals(s.getState());
            // The duplicate check runs only when the invoice number was edited. An unchanged
            // number would find this bill's own row.
            if(!s.getOld_return_invoice_no().equals(s.getReturn_invoice_no()) &&
                    checkPurchaseInvoiceExists(db, s.getReturn_invoice_no() , company.getCompany_id(),
                            effective_financial_year_id,  s.getParty_id())){
                // Nothing has been written yet. The finally block still ends the transaction and
                // closes the database.
                Toast.makeText(context, "Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }else {
                // Each original item's PURCHASE stock rows and its purchase detail row are deleted
                // before the new lines are written.
                if (originalSalesBillItemList.size() > 0) {
                    for (SalesBillItem sale : originalSalesBillItemList) {
                        success = db.delete("stock_transaction",
                                " stock_transaction_id IN (SELECT stock_transaction_id FROM stock_transaction "
                                        + " WHERE reference_object = 'PURCHASE' AND reference_id = "
                                        + s.getSale_id()
                                        + "  AND product_id = "
                                        + sale.getProduct_id()
                                        + " )", null) != -1;


                        // Returning before setTransactionSuccessful makes endTransaction in
                        // finally roll back every write made so far in this call.
                        if (!success) {
                            return false;
                        } else {
                            success = db.delete("purchase_details_tbl", " purchase_detail_id =  ? ", new String[]{String.valueOf(sale.getSale_detail_id())}) != -1;
                            if (!success)
                                return false;
                        }
                    }
                }


                values = new ContentValues();
                values.put("invoice_no", s.getReturn_invoice_no());
                values.put("company_id", company.getCompany_id());
                values.put("party_id", s.getParty_id());
                values.put("invoice_date", FormatUtils.toIsoDate(s.getInvoice_date()));
                values.put("invoice_notes", s.getInvoice_notes());
                values.put("taxable_amount", s.getTaxable_amount());
                // Only one tax regime is stored. For example, a bill with IGST 180 stores sgst 0,
                // cgst 0 and igst 180. An intra-state bill stores its CGST and SGST and sets IGST
                // to 0.
                values.put("sgst_tax_amount", isIGST ? 0 : s.getSgst_tax_amount());
                values.put("cgst_tax_amount", isIGST ? 0 : s.getCgst_tax_amount());
                values.put("igst_tax_amount", isIGST ? s.getIgst_tax_amount() : 0);
                values.put("discount_amount", s.getDiscount_amount());
                values.put("round_off", s.getRound_off());
                values.put("total_amount", s.getTotal_amount());
                values.put("paid_amount", s.getPaid_amount());
                values.put("states", s.getState());
                values.put("payment_mode", s.getPayment_mode());
                values.put("payment_ref_no", s.getPayment_ref_no());
                values.put("financial_year_id", effective_financial_year_id);

                success = db.update("purchase_master_tbl", values, "purchase_id=?", new String[]{String.valueOf(s.getSale_id())}) != -1;
                if (!success)
                    return false;

                for (SaleProductDetails ssp : productDetails) {
                    values = new ContentValues();

                    values.put("purchase_id", s.getSale_id());
                    values.put("purchase_invoice_no", s.getReturn_invoice_no());
                    values.put("product_id", ssp.getProduct_id());
                    values.put("product_description", ssp.getProduct_description());
                    values.put("product_serial_no", ssp.getProduct_serial_no());
                    values.put("hsn_code", ssp.getHsn_code());
                    values.put("measurement_id", ssp.getMeasurement_id());
                    values.put("measurement", ssp.getMeasurement());
                    values.put("rate", ssp.getSale_rate());
                    values.put("price_inclusive_tax", ssp.getPrice_inclusive_tax());
                    values.put("qty", ssp.getQty());
                    values.put("gst_id", ssp.getGst_id());
                    // At line level the unused regime's rate and amount columns are stored as null
                    // rather than 0.
                    values.put("igst_per", isIGST ? ssp.getIgst_per() : null);
                    values.put("igst", isIGST ? ssp.getIgst() : null);
                    values.put("cgst_per", isIGST ? null : ssp.getCgst_per());
                    values.put("cgst", isIGST ? null : ssp.getCgst());
                    values.put("sgst_per", isIGST ? null : ssp.getSgst_per());
                    values.put("sgst", isIGST ? null : ssp.getSgst());
                    values.put("discount_per", ssp.getDiscount_per());
                    values.put("discount_per_unit", ssp.getDiscount_per_unit());
                    values.put("discount_amount", ssp.getDiscount_amount());
                    values.put("cess_per", ssp.getCess_per());
                    values.put("cess_amount", ssp.getCess_amount());
                    values.put("total_amount", ssp.getTotal_amount());
                    values.put("taxable_amount", ssp.getTaxable_amount());
                    values.put("gst_per", ssp.getGst_per());
                    values.put("gst_amount", ssp.getGst_amount());
                    values.put("gst_eligibility", ssp.getGst_eligible());
                    values.put("financial_year_id", effective_financial_year_id);

                    // A detail id above zero takes the update path. Zero or below inserts a new
                    // detail row.
                    if (ssp.getSale_detail_id() > 0) {
                        success = db.update("purchase_details_tbl", values, "purchase_detail_id=?", new String[]{String.valueOf(ssp.getSale_detail_id())}) != -1;
                    } else {
                        success = db.insert("purchase_details_tbl", null, values) != -1;
                    }

                    if (!success)
                        return false;

                    // Each line gets one CR stock entry that credits its quantity to both
                    // display_qty and actual_qty, priced at the line rate.
                    values = new ContentValues();
                    values.put("company_id", company.getCompany_id());
                    values.put("reference_object", "PURCHASE");
                    values.put("reference_id", s.getSale_id()); //ref id  - purchase
                    values.put("product_id", ssp.getProduct_id());
                    values.put("transaction_desc", "Purchase");
                    values.put("transaction_date", FormatUtils.toIsoDate(s.getInvoice_date()));
                    values.put("display_qty", ssp.getQty());
                    values.put("actual_qty", ssp.getQty());
                    values.put("amount_type", "CR");
                    values.put("price_unit", ssp.getSale_rate());
                    values.put("financial_year_id", effective_financial_year_id);

                    if (ssp.getSale_detail_id() > 0) {
                        // The stock row is matched by purchase id and product id, so each product
                        // is expected to appear only once per purchase.
                        success = db.update("stock_transaction", values, " stock_transaction_id= (SELECT "
                                        + "stock_transaction_id FROM stock_transaction WHERE " +
                                        "reference_object = 'PURCHASE'" +
                                        " AND reference_id = " + s.getSale_id() +
                                        " AND product_id = " + ssp.getProduct_id() + " )"
                                , null) != -1;
                    } else {
                        // On insert the stock_transaction_id is supplied here from
                        // getNextStockTransactionId rather than left to the insert.
                        values.put("stock_transaction_id", getNextStockTransactionId(db));
                        success = db.insert("stock_transaction", null, values) != -1;
                    }

                    if (!success)
                        return false;
                }


                values = new ContentValues();
                values.put("company_id", company.getCompany_id());
                values.put("ledger_for", "PARTY");
                values.put("reference_object", "PURCHASE");
                values.put("reference_id", s.getSale_id());//ref id  - purchase table
                values.put("entry_date", FormatUtils.toIsoDate(s.getInvoice_date()));
                values.put("transaction_desc", "Purchase");
                values.put("reference_number", s.getReturn_invoice_no());
                values.put("party_id", s.getParty_id());
                values.put("amount_type", "DR");
                values.put("total_amount", s.getTotal_amount());
                values.put("paid_amount", s.getPaid_amount());
                // Balance is what remains unpaid. For example, a total of 1000 with 400 paid gives
                // 600.
                values.put("balance", s.getTotal_amount() - s.getPaid_amount());
                values.put("financial_year_id", effective_financial_year_id);
                // There is one party ledger row per purchase, company and financial year. It is
                // updated when found and inserted otherwise.
                int ledger_id = getLedgerId(db, "PARTY", "PURCHASE", s.getSale_id(), company.getCompany_id(), effective_financial_year_id);

                if (ledger_id > 0) {
                    success = db.update("ledger_tbl", values, "ledger_id = ?", new String[]{String.valueOf(ledger_id)}) != -1;
                } else {
                    success = db.insert("ledger_tbl", null, values) != -1;
                }

                if (!success)
                    return false;

                // Both ids are looked up before branching because each payment branch needs both
                // of them.
                int transaction_id = getTransactionId(db, "PURCHASE", s.getSale_id());
                int cheque_id = findChequeId(db, "PURCHASE", s.getSale_id());

                // Mode 2 is the cheque path. Any other mode is stored directly as bank_cash_id in
                // the movement row.
                if (s.getPayment_mode() == 2) { // if payment made with cheque


                    // A cheque payment keeps an existing movement row but clears its bank_cash_id.
                    // If no movement row exists, none is inserted here.
                    if (transaction_id > 0) { //update existing row, clearing its bank/cash id
                        values = new ContentValues();
                        values.putNull("bank_cash_id");
                        values.put("company_id", company.getCompany_id());
                        values.put("reference_object", "PURCHASE");
                        values.put("reference_id", s.getSale_id()); //ref id  - purchase
                        values.put("party_id", s.getParty_id());
                        values.put("transaction_desc", "Purchase");
                        values.put("transaction_date", FormatUtils.toIsoDate(s.getInvoice_date()));
                        values.put("amount_type", "DR");
                        values.put("total_amount", s.getTotal_amount());
                        values.put("paid_amount", s.getPaid_amount());
                        values.put("balance", s.getTotal_amount() - s.getPaid_amount());
                        values.put("financial_year_id", effective_financial_year_id);

                        success = db.update("transaction_movement", values, "transaction_id=?", new String[]{String.valueOf(transaction_id)}) != -1;

                        if (!success)
                            return false;
                    }

                    values = new ContentValues();
                    values.put("company_id", company.getCompany_id());
                    values.put("reference_object", "PURCHASE");
                    values.put("reference_id", s.getSale_id()); //ref id  - purchase
                    values.put("party_id", s.getParty_id());
                    values.put("received_date", FormatUtils.toIsoDate(s.getInvoice_date()));
                    values.put("status", "OPEN");
                    values.put("cheque_no", s.getPayment_ref_no());
                    // The cheque amount is the paid amount, not the bill total.
                    values.put("amount", s.getPaid_amount());
                    values.put("financial_year_id", effective_financial_year_id);

                    if (cheque_id > 0) {
                        success = db.update("cheque_tbl", values, "cheque_id=?", new String[]{String.valueOf(cheque_id)}) != -1;
                    } else {
                        success = db.insert("cheque_tbl", null, values) != -1;
                    }

                    if (!success)
                        return false;


                } else { //payment made with cash for e.g.

                    // Switching away from cheque deletes the cheque row so the bill has no stale
                    // cheque.
                    if (cheque_id > 0) { //then remove the existing row
                        success = db.delete("cheque_tbl", " cheque_id = ? "
                                , new String[]{String.valueOf(cheque_id)}) != -1;

                        if (!success)
                            return false;
                    }

                    values = new ContentValues();
                    values.put("company_id", company.getCompany_id());
                    values.put("reference_object", "PURCHASE");
                    values.put("reference_id", s.getSale_id()); //ref id  - purchase
                    values.put("party_id", s.getParty_id());
                    values.put("bank_cash_id", s.getPayment_mode());
                    values.put("transaction_desc", "Purchase");
                    values.put("transaction_date", FormatUtils.toIsoDate(s.getInvoice_date()));
                    values.put("amount_type", "DR");
                    values.put("total_amount", s.getTotal_amount());
                    values.put("paid_amount", s.getPaid_amount());
                    values.put("balance", s.getTotal_amount() - s.getPaid_amount());
                    values.put("financial_year_id", effective_financial_year_id);

                    if (transaction_id > 0) {
                        success = db.update("transaction_movement", values, " transaction_id = ?", new String[]{String.valueOf(transaction_id)}) != -1;
                    } else {
                        success = db.insert("transaction_movement", null, values) != -1;
                    }

                    if (!success)
                        return false;


                }


                // This is the only place the transaction is marked successful. Every other exit
                // rolls back.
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
    }

    /**
     * Aggregates sales for the default company between two dates, both inclusive. COUNT without
     * GROUP BY always yields exactly one row, even when no invoice matches.
     */
    public java.util.List<EachTransaction> getSalesSummary(String fromDate, String toDate) {
        List<EachTransaction> allItems = new ArrayList<>();
        android.database.sqlite.SQLiteDatabase db = this.getReadableDatabase();
        try {

            // date() on both sides compares by calendar day, so a time part stored in invoice_date
            // does not exclude the last day.
            String sql = "SELECT COUNT(*) AS rCount, SUM(total_amount) as tAmount, SUM(paid_amount) as pAmount,  SUM(total_amount) - SUM(paid_amount)  AS tBalance," +
                    "'CR' AS amount_type " +
                    "  FROM sales_master_tbl " +
                    " WHERE date(invoice_date) >= date(?)  "
                    + "  AND date(invoice_date) <= date(?)   "
                    + "  AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)  ";


            Cursor cursor = db.rawQuery(sql, new String[]{
                    String.valueOf(FormatUtils.toIsoDate(fromDate)),
                    String.valueOf(FormatUtils.toIsoDate(toDate))});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    EachTransaction p = new EachTransaction();
                    // The transaction_id field holds the invoice count, not an id.
                    p.setTransaction_id(cursor.getInt(0));
                    p.setTotal(cursor.getDouble(1));
                    p.setPaid(cursor.getDouble(2));

                    p.setBalance(cursor.getDouble(3));

                    // amount_type is always the literal 'CR' for this summary.
                    p.setTransaction_type(cursor.getString(4));

                    allItems.add(p);
                    cursor.moveToNext();
                }

                cursor.close();
            }
            db.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

        return allItems;
    }




    /**
     * Returns up to 20 expenses, newest id first, for the current financial year and the default
     * company. An id of 0 returns the first page. Any other id returns the next page of ids below
     * it.
     */
    public List<Expense> getExpenses(int expense_id){

        List<Expense> allItems = new ArrayList<>();
        String sql;
        Cursor cursor = null;
        android.database.sqlite.SQLiteDatabase db = this.getReadableDatabase();
        try {
            sql =  "select e.*, p.party_name from expense_tbl e "
                    + " LEFT JOIN party_tbl p ON e.party_id = p.party_id "
                    + " WHERE ";

            // Paging uses the last id shown instead of an offset, so rows added meanwhile do not
            // shift pages.
            if(expense_id != 0 ){// only expenses older than the given one
                sql += "e.expense_id < " + expense_id;
                sql += "  AND e.financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1 ) ";
            }else{
                sql += "e.financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1 ) ";
            }

            sql +=   " AND e.company_id = " + "(SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)";

            sql += " ORDER BY e.expense_id DESC" + " LIMIT 20 ";

            cursor = db.rawQuery(sql,null);

            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    Expense e = new Expense();
                    // The column indexes follow expense_tbl's column order because of e.*.
                    // party_name at index 20 requires e.* to expand to exactly 20 columns. A
                    // column added to or removed from expense_tbl moves it.
                    e.setExpense_id(cursor.getInt(0));
                    e.setExpense_no(cursor.getString(1));

                    e.setIsgst(cursor.getInt(4));
                    e.setParty_name(cursor.getString(20));

                    e.setExpense_date(FormatUtils.toDisplayDate(cursor.getString(3)));
                    e.setTotal_amount(cursor.getDouble(17));
                    e.setPaid_amount(cursor.getDouble(18));
                    e.setExpense_notes(cursor.getString(8));
                    allItems.add(e);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally so it is released even when reading throws.
            if (cursor != null) cursor.close();
            db.close();
        }
        return allItems;
    }

    /*
     * Reads and writes the app's SQLite tables. Each method here closes the database before it
     * returns.
     */

    public SaleBill loadDeliveryChallanBill(final int deliveryChallanId) {
        final SaleBill saveBill = new SaleBill();
        ArrayList<SalesBillItem> salesBillItemArrayList = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        Cursor c1 = db.rawQuery("select * from delivery_challan_master_tbl WHERE delivery_challan_id = " + deliveryChallanId, null);
        if (c1 != null) {
            c1.moveToFirst();
        }

        // Master fields are read by column position, so they depend on the column order of
        // delivery_challan_master_tbl.
        saveBill.setCompany_id(c1.getInt(2));
        saveBill.setParty_id(c1.getInt(3));
        // A challan records no payment, so the cash-sale flag, paid amount, payment mode and
        // payment reference are fixed rather than read.
        saveBill.setIs_cash_sale(0);
        saveBill.setInvoice_notes(c1.getString(6));
        saveBill.setState(c1.getString(7));
        saveBill.setTaxable_amount(c1.getDouble(8));
        saveBill.setSgst_tax_amount(c1.getDouble(9));
        saveBill.setCgst_tax_amount(c1.getDouble(10));
        saveBill.setIgst_tax_amount(c1.getDouble(11));
        saveBill.setDiscount_amount(c1.getDouble(12));
        saveBill.setRound_off(c1.getDouble(13));
        saveBill.setTotal_amount(c1.getDouble(14));
        saveBill.setPaid_amount(0.0);
        saveBill.setPayment_mode(0);
        saveBill.setPayment_ref_no("");
        saveBill.setFinancial_year(c1.getInt(15));
        c1.close();

        Cursor cursor = db.rawQuery("SELECT sdm.*, p.product_name " +
                "FROM delivery_challan_details_tbl sdm " +
                "LEFT JOIN product_tbl p ON sdm.product_id = p.product_id " +
                "WHERE sdm.delivery_challan_id = " + deliveryChallanId, null);

        cursor.moveToFirst();
        // Builds one item per detail row; a challan with no detail rows gives an empty item list.
        while (!cursor.isAfterLast()) {
            SalesBillItem salesBillItem = new SalesBillItem();
            salesBillItem.setSale_detail_id(cursor.getInt(0));
            salesBillItem.setSale_id(cursor.getInt(1));
            salesBillItem.setProduct_id(cursor.getInt(3));
            // product_name is appended after every sdm column, so index 29 holds only while the
            // details table keeps 29 columns ahead of it; the LEFT JOIN yields null when no
            // product row matches.
            salesBillItem.setProduct_name(cursor.getString(29));
            salesBillItem.setQty(cursor.getDouble(11));
            salesBillItem.setMeasurement_id(cursor.getInt(7));
            salesBillItem.setMeasurement(cursor.getString(8));
            salesBillItem.setSale_rate(cursor.getDouble(9));
            // Rates entered including GST are converted back to the pre-tax base price
            if (cursor.getInt(10) == 1 && cursor.getDouble(13) > 0) {
                // Divides out the GST share: a rate of 118 at 18% gives 118 / 1.18 = 100.
                double base_price = cursor.getDouble(9) / ((cursor.getDouble(13) / 100) + 1);
                salesBillItem.setBase_price(base_price);
            } else {
                salesBillItem.setBase_price(cursor.getDouble(9));
            }
            salesBillItem.setIncluding_gst(cursor.getInt(10) == 1 ? true : false);
            salesBillItem.setGst_id(cursor.getInt(12));
            salesBillItem.setTaxable_amount(cursor.getDouble(25));
            salesBillItem.setDiscount_per(cursor.getDouble(20));
            salesBillItem.setDiscount_per_unit(cursor.getDouble(21));
            salesBillItem.setDiscount_amount(cursor.getDouble(22));
            salesBillItem.setItem_serial_no(cursor.getString(5));
            salesBillItem.setItem_description(cursor.getString(4));
            salesBillItem.setHsn(cursor.getString(6));
            salesBillItem.setCess(cursor.getDouble(23));
            salesBillItem.setCess_amount(cursor.getDouble(24));
            salesBillItem.setTotal_amount(cursor.getDouble(27));
            salesBillItem.setGst_per(cursor.getDouble(13));
            salesBillItem.setGst_amount(cursor.getDouble(26));
            salesBillItemArrayList.add(salesBillItem);
            cursor.moveToNext();
        }
        saveBill.setSalesBillItems(salesBillItemArrayList);
        cursor.close();
        db.close();
        return saveBill;
    }

    public long insertParty(final Party party) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        long rId = -1;
        try {
            // The party row and its opening-balance ledger row are committed together or not at
            // all.
            sqLiteDatabase.beginTransaction();
            ContentValues values = new ContentValues();
            // The next id is read through the same handle inside the transaction, so it sees this
            // transaction's own writes.
            int nextId = this.getNextId(sqLiteDatabase, "party_tbl", "party_id");
            values.put("party_id", nextId);
            values.put("company_id", this.queryInt(sqLiteDatabase, "SELECT * FROM company_tbl WHERE is_default = 1"));
            values.put("party_type", party.getParty_type());
            values.put("party_name", party.getParty_name());
            values.put("party_phone", party.getParty_phone());
            values.put("party_gst_type", party.getParty_gst_type());
            values.put("party_gst_number", party.getParty_gst_number());
            values.put("party_address", party.getParty_address());
            values.put("party_state", party.getParty_state());
            values.put("party_pincode", party.getParty_pincode());
            values.put("has_delivery_address", party.getHas_delivery_address());
            values.put("same_as_billing", party.getSame_as_billing());
            values.put("party_delivery_state", party.getParty_delivery_state());
            values.put("party_delivery_pincode", party.getParty_delivery_pincode());
            values.put("party_delivery_address", party.getParty_delivery_address());
            values.put("party_opening_bal", party.getParty_opening_bal());
            values.put("party_open_bal_type", party.getParty_open_bal_type());
            values.put("party_payment_term", party.getParty_payment_term());
            values.put("party_station", party.getParty_station());
            rId = sqLiteDatabase.insert("party_tbl", null, values);
            if (rId == -1) {
                // Leaving before setTransactionSuccessful makes endTransaction in the finally
                // block roll back the whole insert.
                return -1;
            } else {
                // An opening balance is recorded as a ledger entry for the new party
                if (party.getParty_opening_bal() > 0 && !(party.getParty_open_bal_type().equals("None"))) {
                    final Calendar cal = Calendar.getInstance();
                    Date date = cal.getTime();
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // The ledger entry is dated with today's date in yyyy-MM-dd form.
                    String entryDate = dateFormat.format(date);

                    values = new ContentValues();
                    values.put("company_id", this.queryInt(sqLiteDatabase, "SELECT * FROM company_tbl WHERE is_default = 1"));
                    values.put("entry_date", entryDate);
                    // Only "To Receive - Credit" counts as receivable; every other type is booked
                    // as payable.
                    values.put("transaction_desc", (party.getParty_open_bal_type().equals("To Receive - Credit")) ? "Receivable Opening Balance" : "Payable Opening Balance");
                    values.put("ledger_for", "PARTY");
                    values.put("reference_object", "PARTY");
                    values.put("reference_id", rId);
                    values.put("party_id", rId);
                    // This follows the same test as the description, so "Receivable" always pairs
                    // with CR and "Payable" with DR.
                    values.put("amount_type", (party.getParty_open_bal_type().equals("To Receive - Credit")) ? "CR" : "DR");
                    values.put("total_amount", party.getParty_opening_bal());
                    values.put("paid_amount", 0);
                    // Nothing is paid yet, so the balance starts equal to the full opening amount.
                    values.put("balance", party.getParty_opening_bal());
                    values.put("financial_year_id", this.queryInt(sqLiteDatabase, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1"));
                    long receivableBalanceResult = sqLiteDatabase.insert("ledger_tbl", null, values);
                    if (receivableBalanceResult == -1) {
                        return -1;
                    }
                }
                sqLiteDatabase.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return rId;
    }

    /*
     * SQLite helper for the billing data; the table-name constants are shared with code that reads
     * these tables.
     */

    // Define table names

    // Saves an edited purchase return with its party ledger entry, cheque or bank movement,
    // product lines and stock entries.
    public boolean updatePurchaseReturn(SaleBill saleBill, List<SaleProductDetails> productDetails, List<SalesBillItem> deletedItems) {
        Company company = getCompany(0);
        boolean isDifferentState;
        // A blank, null or "Select State" value on either side counts as the same state, so the
        // bill falls back to CGST and SGST rather than IGST.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")
        && saleBill.getState() != null && !saleBill.getState().equals("") && !saleBill.getState().equals("Select State")) {
            // Example: if the company state is Gujarat and the bill state is Maharashtra, IGST is
            // kept and SGST and CGST are stored as 0.0. If both are Gujarat, the reverse applies.
            isDifferentState = !company.getCompany_state().equals(saleBill.getState());
        } else {
            isDifferentState = false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            // This takes the newest row flagged as current. Every row written below is tagged with
            // this year, and the duplicate check is scoped to it.
            String sqlFinancialYear = "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1";
            int financialYearId = queryInt(db, sqlFinancialYear);

            // Check if the invoiceNo already exists
            if (saleBill.getOld_invoice_no() != saleBill.getInvoice_no() &&
                    checkPurchaseReturnExists(db, saleBill.getInvoice_no(), company.getCompany_id(), financialYearId)) {
                // The toast needs the context field to be set. The method then returns false
                // before anything is written.
                Toast.makeText(context, "Purchase Return Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false; // Invoice number already exists
            }
            // Stock rows go before their detail rows. Both are found through this return's id, so
            // rows of other documents are not touched.
            if (deletedItems.size() > 0) {
                for (SalesBillItem delItem : deletedItems) {
                    // This removes every PURCHASERETURN stock row for this return and product, not
                    // just one row per deleted line.
                    long stockRes = db.delete("stock_transaction", " stock_transaction_id IN (SELECT stock_transaction_id FROM stock_transaction WHERE reference_object = 'PURCHASERETURN' AND reference_id = " + saleBill.getSale_id() + " AND product_id = " + delItem.getProduct_id() + " )", null);
                    if (stockRes == -1) {
                        // Any false return inside the try skips setTransactionSuccessful, so the
                        // finally block rolls back all earlier writes of this call.
                        return false;
                    }

                    long delRes = db.delete("purchase_return_details_tbl", " purchase_return_detail_id =  ? ", new String[]{String.valueOf(delItem.getSale_detail_id())});
                    if(delRes == -1){
                        return false;
                    }
                }
            }

            // The party id is resolved from the name before it is used. The master, ledger,
            // movement and cheque rows all take it from saleBill afterwards.
            saleBill.setParty_id( getOrCreateParty(db, saleBill.getParty_name(), company.getCompany_id()));
            ContentValues saleContentValues = new ContentValues();
            saleContentValues.put("return_invoice_no", saleBill.getInvoice_no());
            saleContentValues.put("invoice_no", saleBill.getReturn_invoice_no());
            saleContentValues.put("company_id", company.getCompany_id());
            saleContentValues.put("party_id", saleBill.getParty_id());
            saleContentValues.put("invoice_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            saleContentValues.put("return_date", FormatUtils.toIsoDate(saleBill.getDue_date()));
            saleContentValues.put("invoice_notes", saleBill.getInvoice_notes());
            saleContentValues.put("taxable_amount", saleBill.getTaxable_amount());
            // The unused tax pair is stored as 0.0 here, while the detail lines below store null
            // for it.
            saleContentValues.put("sgst_tax_amount", isDifferentState ? 0.0 : saleBill.getSgst_tax_amount());
            saleContentValues.put("cgst_tax_amount", isDifferentState ? 0.0 : saleBill.getCgst_tax_amount());
            saleContentValues.put("igst_tax_amount", isDifferentState ? saleBill.getIgst_tax_amount() : 0.0);
            saleContentValues.put("discount_amount", saleBill.getDiscount_amount());
            saleContentValues.put("round_off", saleBill.getRound_off());
            saleContentValues.put("total_amount", saleBill.getTotal_amount());
            saleContentValues.put("paid_amount", saleBill.getPaid_amount());
            saleContentValues.put("states", saleBill.getState());
            saleContentValues.put("payment_mode", saleBill.getPayment_mode());
            saleContentValues.put("payment_ref_no", saleBill.getPayment_ref_no());
            saleContentValues.put("financial_year_id", financialYearId);

            // The master row is updated in place and never inserted, so saleBill must carry the id
            // of an existing purchase return.
            long saleUpdateResult = db.update("purchase_return_master_tbl", saleContentValues, "purchase_return_id=?", new String[]{String.valueOf(saleBill.getSale_id())});
            if (saleUpdateResult == -1) {
                db.endTransaction();
                db.close();
                return false;
            }

            for (SaleProductDetails detail : productDetails) {
                long result;
                ContentValues detailsContentValues = new ContentValues();
                detailsContentValues.put("purchase_return_id", saleBill.getSale_id());
                detailsContentValues.put("return_invoice_no", saleBill.getInvoice_no());
                detailsContentValues.put("product_id", detail.getProduct_id());
                detailsContentValues.put("product_description", detail.getProduct_description());
                detailsContentValues.put("product_serial_no", detail.getProduct_serial_no());
                detailsContentValues.put("hsn_code", detail.getHsn_code());
                detailsContentValues.put("measurement_id", detail.getMeasurement_id());
                detailsContentValues.put("measurement", detail.getMeasurement());
                detailsContentValues.put("rate", detail.getSale_rate());
                detailsContentValues.put("price_inclusive_tax", detail.getPrice_inclusive_tax());
                detailsContentValues.put("qty", detail.getQty());
                detailsContentValues.put("gst_id", detail.getGst_id());
                // Per-line tax follows the same state rule. Interstate lines fill only the IGST
                // columns; the others fill only CGST and SGST.
                detailsContentValues.put("igst_per", isDifferentState ? detail.getIgst_per() : null);
                detailsContentValues.put("igst", isDifferentState ? detail.getIgst() : null);
                detailsContentValues.put("cgst_per", isDifferentState ? null : detail.getCgst_per());
                detailsContentValues.put("cgst", isDifferentState ? null : detail.getCgst());
                detailsContentValues.put("sgst_per", isDifferentState ? null : detail.getSgst_per());
                detailsContentValues.put("sgst", isDifferentState ? null : detail.getSgst());
                detailsContentValues.put("gst_eligibility", detail.getGst_eligible());
                detailsContentValues.put("discount_per", detail.getDiscount_per());
                detailsContentValues.put("discount_per_unit", detail.getDiscount_per_unit());
                detailsContentValues.put("discount_amount", detail.getDiscount_amount());
                detailsContentValues.put("cess_per", detail.getCess_per());
                detailsContentValues.put("cess_amount", detail.getCess_amount());
                detailsContentValues.put("total_amount", detail.getTotal_amount());
                detailsContentValues.put("taxable_amount", detail.getTaxable_amount());
                detailsContentValues.put("gst_per", detail.getGst_per());
                detailsContentValues.put("gst_amount", detail.getGst_amount());
                detailsContentValues.put("financial_year_id", financialYearId);

                // A detail id above zero means an existing line is updated. Zero or less means a
                // new line added during the edit.
                if (detail.getSale_detail_id() > 0) {
                    result = db.update("purchase_return_details_tbl", detailsContentValues, "purchase_return_detail_id=?", new String[]{String.valueOf(detail.getSale_detail_id())});
                }else{
                    result = db.insert("purchase_return_details_tbl", null, detailsContentValues);
                }

                if (result == -1) {
                    return false;
                }

                ContentValues stockValues = new ContentValues();
                stockValues.put("company_id", company.getCompany_id());
                stockValues.put("reference_object", "PURCHASERETURN");
                stockValues.put("reference_id", saleBill.getSale_id());
                stockValues.put("product_id", detail.getProduct_id());
                stockValues.put("transaction_desc", "Debit Note");
                stockValues.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                stockValues.put("display_qty", detail.getQty());
                // The quantity is stored unsigned in both columns; direction is carried only by
                // amount_type "DR".
                stockValues.put("actual_qty", detail.getQty());
                stockValues.put("amount_type", "DR");
                stockValues.put("price_unit", detail.getSale_rate());
                stockValues.put("financial_year_id", financialYearId);

                if (detail.getSale_detail_id() > 0) {
                    // For an existing line, its stock row is located by return id and product id,
                    // not by the detail id.
                    result = db.update("stock_transaction", stockValues, " stock_transaction_id= (SELECT stock_transaction_id FROM stock_transaction WHERE reference_object = 'PURCHASERETURN' AND reference_id = " + saleBill.getSale_id() + " AND product_id = " + detail.getProduct_id() + " )", null);
                }else {
                    // New stock rows get an explicit id from getNextStockTransactionId instead of
                    // one assigned on insert.
                    stockValues.put("stock_transaction_id", getNextStockTransactionId(db));
                    result = db.insert("stock_transaction", null, stockValues);
                }

                if (result == -1) {
                    return false;
                }
            }

            // Each purchase return keeps one party ledger row, keyed by PARTY, PURCHASERETURN, the
            // return id, the company and the year. It is updated if found and inserted otherwise.
            int ledger_id = getLedgerId(db, "PARTY", "PURCHASERETURN", saleBill.getSale_id(), company.getCompany_id(), financialYearId);

            if(ledger_id > 0) {
                ContentValues ledgerValues = new ContentValues();
                // company_id is not in the update values, so an existing ledger row keeps its
                // stored company.
                ledgerValues.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                ledgerValues.put("transaction_desc", "Debit Note");
                ledgerValues.put("ledger_for", "PARTY");
                ledgerValues.put("reference_object", "PURCHASERETURN");
                ledgerValues.put("reference_id", saleBill.getSale_id());
                ledgerValues.put("reference_number", saleBill.getInvoice_no());
                ledgerValues.put("party_id", saleBill.getParty_id());
                ledgerValues.put("amount_type", "CR");
                ledgerValues.put("total_amount", saleBill.getTotal_amount());
                ledgerValues.put("paid_amount", saleBill.getPaid_amount());
                // The balance is total minus paid. Example: total 1180.0 and paid 1000.0 give a
                // balance of 180.0. Overpayment gives a negative balance.
                ledgerValues.put("balance", (saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                ledgerValues.put("financial_year_id", financialYearId);
                long ledgerUpdateResult = db.update("ledger_tbl", ledgerValues, "ledger_id = ?", new String[]{String.valueOf(ledger_id)});
                if (ledgerUpdateResult == -1) {
                    return false;
                }

            } else {
                ContentValues ledgerValues = new ContentValues();
                ledgerValues.put("company_id", company.getCompany_id());
                ledgerValues.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                ledgerValues.put("transaction_desc", "Debit Note");
                ledgerValues.put("ledger_for", "PARTY");
                ledgerValues.put("reference_object", "PURCHASERETURN");
                ledgerValues.put("reference_id", saleBill.getSale_id());
                ledgerValues.put("reference_number", saleBill.getInvoice_no());
                ledgerValues.put("party_id", saleBill.getParty_id());
                ledgerValues.put("amount_type", "CR");
                ledgerValues.put("total_amount", saleBill.getTotal_amount());
                ledgerValues.put("paid_amount", saleBill.getPaid_amount());
                ledgerValues.put("balance", (saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                ledgerValues.put("financial_year_id", financialYearId);
                long ledgerUpdateResult = db.insert("ledger_tbl", null, ledgerValues);
                if (ledgerUpdateResult == -1) {
                    return false;
                }
            }

            /**
             * Bank or Cash Entries Start
             */
            int movement_id = getTransactionId(db, "PURCHASERETURN", saleBill.getSale_id());
            // Both lookups happen before either branch changes data, so a switch between cheque
            // and other modes can clean up the row left by the previous mode.
            int cheque_id = findChequeId(db, "PURCHASERETURN", saleBill.getSale_id());
            // Payment mode 2 is a cheque payment
            if(saleBill.getPayment_mode() != 2){
                if (cheque_id > 0) {
                    // When the mode is no longer cheque, the cheque row from an earlier save is
                    // removed. A bank or cash movement then takes its place.
                    long chequeDeleteResult = db.delete("cheque_tbl", " cheque_id = ? ", new String[]{String.valueOf(cheque_id)});
                    if (chequeDeleteResult == -1) {
                        return false;
                    }
                }

                ContentValues movementValues = new ContentValues();
                movementValues.put("company_id", company.getCompany_id());
                movementValues.put("reference_object", "PURCHASERETURN");
                movementValues.put("reference_id", saleBill.getSale_id());
                movementValues.put("party_id", saleBill.getParty_id());
                // For non-cheque modes, the payment mode value itself is stored as the bank or
                // cash account id.
                movementValues.put("bank_cash_id", saleBill.getPayment_mode());
                movementValues.put("transaction_desc", "Debit Note");
                movementValues.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                movementValues.put("amount_type", "CR");
                movementValues.put("total_amount", saleBill.getTotal_amount());
                movementValues.put("paid_amount", saleBill.getPaid_amount());
                movementValues.put("balance", (saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                movementValues.put("financial_year_id", financialYearId);
                long movementResult;
                if (movement_id > 0) {
                    movementResult = db.update("transaction_movement", movementValues, " transaction_id = ?", new String[]{String.valueOf(movement_id)});
                } else {
                    movementResult = db.insert("transaction_movement", null, movementValues);
                }
                if (movementResult == -1) {
                    return false;
                }
            } else {
                // In cheque mode an existing movement row is kept, but its bank_cash_id is
                // cleared. No new movement row is created if none exists.
                if (movement_id > 0) {
                    ContentValues movementValues = new ContentValues();
                    movementValues.putNull("bank_cash_id");
                    movementValues.put("company_id", company.getCompany_id());
                    movementValues.put("reference_object", "PURCHASERETURN");
                    movementValues.put("reference_id", saleBill.getSale_id());
                    movementValues.put("party_id", saleBill.getParty_id());
                    movementValues.put("transaction_desc", "Debit Note");
                    movementValues.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                    movementValues.put("amount_type", "CR");
                    movementValues.put("total_amount", saleBill.getTotal_amount());
                    movementValues.put("paid_amount", saleBill.getPaid_amount());
                    movementValues.put("balance", (saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                    movementValues.put("financial_year_id", financialYearId);
                    int movementUpdateResult = db.update("transaction_movement", movementValues, "transaction_id=?", new String[]{String.valueOf(movement_id)});
                    if (movementUpdateResult == -1) {
                        return false;
                    }
                }

                ContentValues chequeValues = new ContentValues();
                chequeValues.put("company_id", company.getCompany_id());
                chequeValues.put("reference_object", "PURCHASERETURN");
                chequeValues.put("reference_id", saleBill.getSale_id());
                chequeValues.put("party_id", saleBill.getParty_id());
                chequeValues.put("received_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                // The cheque is saved as OPEN on every save, including when it updates an existing
                // cheque row.
                chequeValues.put("status", "OPEN");
                chequeValues.put("cheque_no", saleBill.getPayment_ref_no());
                // The cheque amount is the paid amount, not the bill total. The cheque number
                // comes from the payment reference.
                chequeValues.put("amount", saleBill.getPaid_amount());
                chequeValues.put("financial_year_id", financialYearId);
                if(cheque_id > 0) {
                    int chequeUpdateResult = db.update("cheque_tbl", chequeValues, "cheque_id=?", new String[]{String.valueOf(cheque_id)});
                    if (chequeUpdateResult == -1) {
                        return false;
                    }
                } else {
                    long chequeUpdateResult = db.insert("cheque_tbl", null, chequeValues);
                    if (chequeUpdateResult == -1) {
                        return false;
                    }
                }

            }
            /**
             * Bank or Cash Entries End
             */

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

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

    /**
     * Saves an edited sale estimate in one transaction: deletes removed detail rows, updates the
     * master row, upserts each detail row and upserts the ledger entry. It returns false on an
     * early exit, such as a duplicate estimate number, and true otherwise.
     */
    public boolean updateSaleEstimate(SaleBill saleBill, List<SaleProductDetails> saleProductDetails,
            List<SalesBillItem> salesBillItems) {
        Long lSaleId = 0L;
        boolean bState = false;

        int iTotalDeleteBillItemsIds = 0;

        Company company = getCompany(0);

        // bState is true only when both the company state and the bill state are set (not null,
        // not empty, not "Select State") and they differ. For example, company "A" and party "B"
        // give IGST only. If either state is unset, the bill counts as same-state.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("")
                && !company.getCompany_state().equals("Select State")) {
            if (saleBill.getState() != null && !saleBill.getState().equals("")
                    && !saleBill.getState().equals("Select State")) {
                String partyState = saleBill.getState();
                String companyState = company.getCompany_state();
                if (!companyState.equals(partyState)) {
                    // Different State.
                    bState = true;
                }
            }
        }
        SQLiteDatabase database = getWritableDatabase();
        try {
            // Every early return false below happens before setTransactionSuccessful, so
            // endTransaction in the finally block rolls back all writes made so far, including the
            // detail deletes.
            database.beginTransaction();

            // This year id stamps the master row, every detail row and the ledger entry.
            int financialYearId = queryInt(database,
                    "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
            // Check if invoice number already exists
            if (saleBill.getOld_invoice_no() != saleBill.getInvoice_no()
                    && checkSalesEstimateExists(database, saleBill.getInvoice_no(), company.getCompany_id(), financialYearId)) {
                Toast.makeText(context, "Estimate Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }
            // salesBillItems are the detail rows to remove. They are deleted by id before the
            // remaining rows are rewritten, and an empty list skips this step.
            iTotalDeleteBillItemsIds = salesBillItems.size();
            long result;
            if (iTotalDeleteBillItemsIds > 0) {
                for (SalesBillItem item : salesBillItems) {
                    result = database.delete(SALES_ESTIMATE_DETAILS_TABLE, " sale_estimate_detail_id =  ? ", new String[]{String.valueOf(item.getSale_detail_id())});
                    if (result == -1) {
                        return false;
                    }
                }

            }

            // Add Party
            int iPartyId = getOrCreateParty(database, saleBill.getParty_name(), company.getCompany_id());
            // Stored on saleBill so that the master row and the ledger entry both use the resolved
            // party id.
            saleBill.setParty_id(iPartyId);

            // Update Master
            ContentValues values = new ContentValues();

            // Sale Master values.
            values.put("estimate_no", saleBill.getInvoice_no());
            values.put("company_id", company.getCompany_id());
            values.put("party_id", saleBill.getParty_id());
            values.put("estimate_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            values.put("estimate_notes", saleBill.getInvoice_notes());
            values.put("states", saleBill.getState());
            values.put("taxable_amount", saleBill.getTaxable_amount());
            // The tax split follows bState. Same-state bills store SGST and CGST and zero IGST.
            // Different-state bills store only IGST.
            values.put("sgst_tax_amount", !bState ? saleBill.getSgst_tax_amount() : 0);
            values.put("cgst_tax_amount", !bState ? saleBill.getCgst_tax_amount() : 0);
            values.put("igst_tax_amount", bState ? saleBill.getIgst_tax_amount() : 0);
            values.put("discount_amount", saleBill.getDiscount_amount());
            values.put("round_off", saleBill.getRound_off());
            values.put("total_amount", saleBill.getTotal_amount());
            values.put("financial_year_id", financialYearId);

            // The master row is only updated here, never inserted, so saleBill must carry the id
            // of an existing estimate.
            result = database.update("sales_estimate_master_tbl", values, "sale_estimate_id=?",
                    new String[]{String.valueOf(saleBill.getSale_id())});
            if (result == -1) {
                return false;
            }

            // Insert or update details
            for (SaleProductDetails detailsModel : saleProductDetails) {
                values = new ContentValues();

                values.put("sale_estimate_id", saleBill.getSale_id());
                values.put("sale_estimate_no", saleBill.getInvoice_no());
                values.put("product_id", detailsModel.getProduct_id());
                values.put("product_description", detailsModel.getProduct_description());
                values.put("product_serial_no", detailsModel.getProduct_serial_no());
                values.put("hsn_code", detailsModel.getHsn_code());
                values.put("measurement_id", detailsModel.getMeasurement_id());
                values.put("measurement", detailsModel.getMeasurement());
                values.put("rate", detailsModel.getSale_rate());
                values.put("price_inclusive_tax", detailsModel.getPrice_inclusive_tax());
                values.put("qty", detailsModel.getQty());
                values.put("gst_id", detailsModel.getGst_id());
                // Detail rows store null, not 0, for the tax columns that do not apply, unlike the
                // master row above.
                values.put("igst_per", bState ? detailsModel.getIgst_per() : null);
                values.put("igst", bState ? detailsModel.getIgst() : null);
                values.put("cgst_per", !bState ? detailsModel.getCgst_per() : null);
                values.put("cgst", !bState ? detailsModel.getCgst() : null);
                values.put("sgst_per", !bState ? detailsModel.getSgst_per() : null);
                values.put("sgst", !bState ? detailsModel.getSgst() : null);
                values.put("discount_per", detailsModel.getDiscount_per());
                values.put("discount_per_unit", detailsModel.getDiscount_per_unit());
                values.put("discount_amount", detailsModel.getDiscount_amount());
                values.put("cess_per", detailsModel.getCess_per());
                values.put("cess_amount", detailsModel.getCess_amount());
                values.put("total_amount", detailsModel.getTotal_amount());
                values.put("taxable_amount", detailsModel.getTaxable_amount());
                values.put("gst_per", detailsModel.getGst_per());
                values.put("gst_amount", detailsModel.getGst_amount());
                values.put("financial_year_id", financialYearId);

                // A positive detail id means the row already exists and is updated. Zero or a
                // negative id inserts a new row.
                if (detailsModel.getSale_detail_id() > 0) {
                    result = database.update(SALES_ESTIMATE_DETAILS_TABLE, values, "sale_estimate_detail_id=?",
                            new String[]{String.valueOf(detailsModel.getSale_detail_id())});
                } else {
                    result = database.insert(SALES_ESTIMATE_DETAILS_TABLE, null, values);
                }
                if (result == -1) {
                    return false;
                }
            }

            // Insert or update ledger entry
            int ledgerId = getLedgerId(database, "PARTY", "SALEESTIMATE", saleBill.getSale_id(), company.getCompany_id(), financialYearId);
            if (ledgerId > 0) {
                ContentValues ledgerValues = new ContentValues();
                ledgerValues.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                ledgerValues.put("transaction_desc", "Sale Estimate");
                ledgerValues.put("ledger_for", "PARTY");
                ledgerValues.put("reference_object", "SALEESTIMATE");
                ledgerValues.put("reference_id", saleBill.getSale_id());
                ledgerValues.put("reference_number", saleBill.getInvoice_no());
                ledgerValues.put("party_id", saleBill.getParty_id());
                // An estimate is booked as a credit with nothing paid, so paid_amount and balance
                // are always 0 here.
                ledgerValues.put("amount_type", "CR");
                ledgerValues.put("total_amount", saleBill.getTotal_amount());
                ledgerValues.put("paid_amount", 0);
                ledgerValues.put("balance", 0);
                ledgerValues.put("financial_year_id", financialYearId);
                result = database.update("ledger_tbl", ledgerValues, "ledger_id = ?", new String[]{String.valueOf(ledgerId)});
                if (result == -1) {
                    return false;
                }
            } else {
                ContentValues ledgerValues = new ContentValues();

                ledgerValues.put("company_id", company.getCompany_id());
                ledgerValues.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                ledgerValues.put("transaction_desc", "Sale Estimate");
                ledgerValues.put("ledger_for", "PARTY");
                ledgerValues.put("reference_object", "SALEESTIMATE");
                ledgerValues.put("reference_id", saleBill.getSale_id());
                ledgerValues.put("reference_number", saleBill.getInvoice_no());
                ledgerValues.put("party_id", saleBill.getParty_id());
                ledgerValues.put("amount_type", "CR");
                ledgerValues.put("total_amount", saleBill.getTotal_amount());
                ledgerValues.put("paid_amount", 0);
                ledgerValues.put("balance", 0);
                ledgerValues.put("financial_year_id", financialYearId);

                // lSaleId receives the new ledger row id. insert returns -1 on failure.
                lSaleId = database.insert("ledger_tbl", null, ledgerValues);
                if (lSaleId == -1) {
                    return false;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            // The database is closed after every save, so each call opens it again.
            database.close();
        }
        return true;
    }

    /**
     * Returns two values: index 0 is the inter-state total and index 1 is the same-state total.
     * Both cover purchases minus purchase returns from "Registered - Composite" parties, for the
     * default company in the current financial year, between the two dates inclusive.
     */
    public List<Double> getCompositePurchaseTotals(String dateFrom, String dateTo) {
        SQLiteDatabase database = getReadableDatabase();
        List<Double> list = new ArrayList<>();

        // Date bounds for the purchase part and the purchase return part of each query.
        String[] dateArgs = new String[]{FormatUtils.toIsoDate(dateFrom), FormatUtils.toIsoDate(dateTo),
                FormatUtils.toIsoDate(dateFrom), FormatUtils.toIsoDate(dateTo)};

        // Inter-state total: both states are set and differ. Returns are subtracted, so purchases
        // of 1000 and returns of 200 give 800.
        Cursor cursor = database.rawQuery("SELECT IFNULL(SUM(total_amount),0) as total_amount FROM " +
                " (  SELECT IFNULL(SUM(pd.total_amount),0) as total_amount " +
                "  FROM purchase_details_tbl pd " +
                "  LEFT JOIN purchase_master_tbl p ON pd.purchase_id = p.purchase_id " +
                "  LEFT JOIN party_tbl pt ON p.party_id = pt.party_id " +
                "  LEFT JOIN company_tbl c ON p.company_id = c.company_id " +
                "  WHERE pt.party_gst_type = 'Registered - Composite' " +
                "  AND p.states not null AND p.states <> 'Select State'  " +
                "  AND pt.party_state not null AND pt.party_state <> 'Select State'  " +
                "  AND p.states <> pt.party_state " +
                "  AND p.invoice_date >= date(?) " +
                "  AND p.invoice_date <= date(?) " +
                "  AND p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                "  AND p.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +

                "  UNION ALL " +

                "  SELECT (SUM(pd.total_amount) * -1) as total_amount " +
                "  FROM purchase_return_details_tbl pd " +
                "  LEFT JOIN purchase_return_master_tbl p ON pd.purchase_return_id = p.purchase_return_id " +
                "  LEFT JOIN party_tbl pt ON p.party_id = pt.party_id " +
                "  LEFT JOIN company_tbl c ON p.company_id = c.company_id " +
                "  WHERE pt.party_gst_type = 'Registered - Composite' " +
                "  AND p.states not null AND p.states <> 'Select State'  " +
                "  AND pt.party_state not null AND pt.party_state <> 'Select State'  " +
                "  AND p.states <> pt.party_state " +
                "  AND p.invoice_date >= date(?) " +
                "  AND p.invoice_date <= date(?) " +
                "  AND p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                "  AND p.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " ) ", dateArgs);

        // The outer SUM has no GROUP BY, so each query yields exactly one row and adds one value.
        // A return half with no rows gives NULL, which the outer SUM skips, so the result is still
        // 0 when nothing matches.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getDouble(0));
            cursor.moveToNext();
        }
        cursor.close();

        // Same-state total: the bill state equals the party state, or the bill state is unset. A
        // null party state only matches a bill state of "Select State".
        cursor = database.rawQuery("SELECT IFNULL(SUM(total_amount),0) as total_amount FROM " +
                " (  SELECT IFNULL(SUM(pd.total_amount),0) as total_amount " +
                "  FROM purchase_details_tbl pd " +
                "  LEFT JOIN purchase_master_tbl p ON pd.purchase_id = p.purchase_id " +
                "  LEFT JOIN party_tbl pt ON p.party_id = pt.party_id " +
                "  LEFT JOIN company_tbl c ON p.company_id = c.company_id " +
                "  WHERE pt.party_gst_type = 'Registered - Composite' " +
                "  AND (p.states ==  IFNULL(pt.party_state, 'Select State') OR p.states == 'Select State' " +
                " OR p.states is null) " +
                "  AND p.invoice_date >= date(?) " +
                "  AND p.invoice_date <= date(?) " +
                "  AND p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                "  AND p.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +

                "  UNION ALL " +

                "  SELECT (SUM(pd.total_amount) * -1) as total_amount " +
                "  FROM purchase_return_details_tbl pd " +
                "  LEFT JOIN purchase_return_master_tbl p ON pd.purchase_return_id = p.purchase_return_id " +
                "  LEFT JOIN party_tbl pt ON p.party_id = pt.party_id " +
                "  LEFT JOIN company_tbl c ON p.company_id = c.company_id " +
                "  WHERE pt.party_gst_type = 'Registered - Composite' " +
                "  AND (p.states ==  IFNULL(pt.party_state, 'Select State') OR p.states == 'Select State' " +
                " OR p.states is null) " +
                "  AND p.invoice_date >= date(?) " +
                "  AND p.invoice_date <= date(?) " +
                "  AND p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                "  AND p.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " ) ", dateArgs);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getDouble(0));
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Builds every GSTR-1 section for the inclusive date range, limited to the default company and
     * the current financial year. Both bounds go through SQLite date(), so an unparseable bound
     * becomes NULL and no rows match.
     */
    public GstrOneReportData getGstrOneReport(String fDate, String toDate) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        GstrOneReportData reportData = new GstrOneReportData();
        // String.valueOf turns a null date into the text "null", which date() cannot parse, so
        // that query returns no rows rather than failing.
        String[] dateArgs = {String.valueOf(fDate), String.valueOf(toDate)};

        String sql = "select s.invoice_no, s.invoice_date, SUM(sd.qty) as qty,"
                + " SUM(sd.total_amount) as total_amount , " +
                " sd.gst_per, " +
                " SUM(sd.cess_amount) as cess_amount, " +
                " SUM(sd.taxable_amount) as taxable_amount," +
                " SUM(sd.igst) as igst,"
                + " SUM(sd.cgst) as cgst," +
                " SUM(sd.sgst) as sgst, " +
                " p.party_name, p.party_gst_number, p.party_state, pro.hsn_code,"
                + " pro.product_name, p.party_id, IFNULL(sc.merge, '') as merge, IFNULL(c.company_state, '') as company_state " +
                " from " + SALES_DETAILS_TABLE + " sd " +
                " LEFT JOIN " + PRODUCT_TABLE + " pro ON sd.product_id = pro.product_id " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name " +
                " LEFT JOIN " + COMPANY_TABLE + " c ON s.company_id = c.company_id " +
                " WHERE " +
                "  s.invoice_date >= date(?)" +
                " AND s.invoice_date <= date(?)" +
                " AND s.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.invoice_no, pro.hsn_code, sd.gst_per " +
                " ";
        // Columns are read by position: 0 invoice_no, 1 invoice_date, 2 qty, 3 total, 4 gst_per, 5
        // cess, 6 taxable, 7 igst, 8 cgst, 9 sgst, 10 party_name, 11 gst_number, 12 party_state,
        // 13 hsn, 14 product_name, 15 party_id, 16 merge, 17 company_state. Reordering the select
        // list breaks every read below. There is one row per invoice, HSN and GST rate.
        Cursor cursor = sqLiteDatabase.rawQuery(sql, dateArgs);
        cursor.moveToFirst();
        ArrayList<GstProduct> gstRateItems = new ArrayList<>();
        ArrayList<GstInvoiceDetail> gstInvoiceDetails = new ArrayList<>();

        ArrayList<B2CS> b2CS = new ArrayList<>();
        ArrayList<B2CL> b2CL = new ArrayList<>();
        ArrayList<CDNUR> cdnurList = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            // Rows without a party GST number are unregistered sales
            if (cursor.getString(11).toString().length() <= 0) {
                String company_state = cursor.getString(17);
                String state = cursor.getString(16);
                // Both sides were wrapped in IFNULL, so equals cannot meet a null. When neither
                // value is known, '' equals '' and the row counts as same-state.
                boolean isSameState = company_state.equals(state);
                // The limit applies to the taxable sum of this single group row, not to the whole
                // invoice, and it is strictly greater than. A taxable value of exactly 250000 goes
                // to B2CS. An inter-state invoice split into two 150000 groups at different rates
                // also lands in B2CS, twice.
                if (cursor.getDouble(6) > 250000 && !isSameState) {
                    B2CL b = new B2CL();
                    b.setInvoice_no(cursor.getString(0));
                    b.setDate(FormatUtils.toDisplayDate(cursor.getString(1)));
                    b.setInvoice_amount(cursor.getDouble(3));
                    // The state reported is the state-code merge value looked up from the sale's
                    // own state, not party_state in column 12.
                    b.setState(cursor.getString(16));
                    b.setGst_rate(cursor.getDouble(4));
                    b.setTaxable_amount(cursor.getDouble(6));
                    b.setCess_amount(cursor.getDouble(5));
                    b2CL.add(b);
                } else {
                    B2CS b = new B2CS();
                    b.setType("OE");
                    b.setState(cursor.getString(16));
                    b.setGst_rate(cursor.getDouble(4));
                    b.setTaxable_value(cursor.getDouble(6));
                    b.setCess_amount(cursor.getDouble(5));
                    b2CS.add(b);
                }
            } else {
                // A party with a GST number is reported per invoice, with the tax split into IGST,
                // CGST and SGST.
                GstInvoiceDetail i = new GstInvoiceDetail();
                i.setGstnumber(cursor.getString(11));
                i.setParty_name(cursor.getString(10));
                i.setTransaction_type("Sale");
                i.setInvoice_no(cursor.getString(0));
                i.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(1)));
                i.setInvoice_amount(cursor.getDouble(3));
                i.setGst_per(cursor.getDouble(4));
                i.setCess_rate(cursor.getDouble(5));
                i.setTaxable_value(cursor.getDouble(6));
                i.setReverse_charge("N");
                i.setIgst_amount(cursor.getDouble(7));
                i.setCgst_amount(cursor.getDouble(8));
                i.setSgst_amount(cursor.getDouble(9));
                i.setState(cursor.getString(16));
                i.setParty_id(cursor.getInt(15));
                gstInvoiceDetails.add(i);
            }
            cursor.moveToNext();
        }
        cursor.close();
        sql = "select s.invoice_no, s.invoice_date, SUM(sd.qty) as qty," +
                " SUM(sd.total_amount) as total_amount , " +
                " sd.gst_per, " +
                " SUM(sd.cess_amount) as cess_amount, " +
                " SUM(sd.taxable_amount) as taxable_amount," +
                " SUM(sd.igst) as igst," +
                " SUM(sd.cgst) as cgst," +
                " SUM(sd.sgst) as sgst, " +
                " pro.hsn_code, pro.product_name, u.unit_name, u.unit_short from " + SALES_DETAILS_TABLE + " sd " +
                " LEFT JOIN " + PRODUCT_TABLE + " pro ON sd.product_id = pro.product_id " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN measurements_tbl u ON sd.measurement_id = u.unit_id " +
                " WHERE " +
                "  s.invoice_date >= date(?)" +
                " AND s.invoice_date <= date(?)" +
                " AND s.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY pro.hsn_code, sd.gst_per " +
                " ";

        // This is the HSN summary for sales. Columns 0–9 match the first query, then 10 hsn, 11
        // product_name, 12 unit_name, 13 unit_short. The grouping is by HSN and rate across all
        // invoices, so product_name comes from one arbitrary row in each group.
        cursor = sqLiteDatabase.rawQuery(sql, dateArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GstProduct item = new GstProduct();
            item.setHsn(cursor.getString(10));
            item.setProductname(cursor.getString(11));
            // The UQC is written as unit_short, a dash, then unit_name. A missing unit yields the
            // literal text "null" on either side.
            item.setUqc(cursor.getString(13) + "-" + cursor.getString(12));
            item.setQty(cursor.getDouble(2));
            item.setTotalamount(cursor.getDouble(3));
            item.setTaxable_total(cursor.getDouble(6));
            item.setIgst_amount(cursor.getDouble(7));
            item.setCgst_amount(cursor.getDouble(8));
            item.setSgst_amount(cursor.getDouble(9));
            item.setCess_amount(cursor.getDouble(5));
            item.setGstrate(cursor.getDouble(4));
            gstRateItems.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        sql = "select s.return_invoice_no, s.invoice_date, SUM(sd.qty) as qty,"
                + " SUM(sd.total_amount) as total_amount , " +
                " sd.gst_per, " +
                " SUM(sd.cess_amount) as cess_amount, " +
                " SUM(sd.taxable_amount) as taxable_amount," +
                " SUM(sd.igst) as igst," +
                " SUM(sd.cgst) as cgst," +
                " SUM(sd.sgst) as sgst, " +
                " p.party_name, p.party_gst_number, p.party_state, pro.hsn_code,"
                + " pro.product_name, p.party_id, sc.merge, " +
                " s.invoice_no, s.invoice_date " +
                " from " + "sales_return_details_tbl sd " +
                " LEFT JOIN " + PRODUCT_TABLE + " pro ON sd.product_id = pro.product_id " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_state_code_tbl sc ON p.party_state = sc.state_name " +
                " WHERE " +
                "  s.invoice_date >= date(?)" +
                " AND s.invoice_date <= date(?)" +
                " AND s.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.invoice_no, pro.hsn_code " +
                " ";
        // Returns use the same layout up to column 15. Column 16 is merge, looked up from the
        // party's state and not null-guarded here. Column 17 is the original invoice_no and column
        // 18 is s.invoice_date again. Grouping is by invoice and HSN only, so gst_per comes from
        // one row of each group.
        cursor = sqLiteDatabase.rawQuery(sql, dateArgs);
        cursor.moveToFirst();
        ArrayList<GstProduct> gstRateItemsCN = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            // Every unregistered return becomes a CDNUR credit note typed B2CL, whatever its
            // amount or state.
            if (cursor.getString(11).toString().length() <= 0) {
                CDNUR i = new CDNUR();
                i.setUrtype("B2CL");
                i.setNoteNumber(cursor.getString(0));
                i.setNoteDate(FormatUtils.toDisplayDate(cursor.getString(1)));
                i.setNoteType("C");
                i.setState(cursor.getString(16));
                i.setNoteAmount(cursor.getDouble(3));
                i.setGstRate(cursor.getDouble(4));
                i.setTaxableAmount(cursor.getDouble(6));
                i.setCessAmount(cursor.getDouble(5));
                cdnurList.add(i);
            } else {
                GstInvoiceDetail i = new GstInvoiceDetail();
                i.setGstnumber(cursor.getString(11));
                i.setParty_name(cursor.getString(10));
                i.setTransaction_type("Credit Note");
                // The original invoice number and the return number are kept separately. Both
                // dates come from the same column, so they are equal.
                i.setInvoice_no(cursor.getString(17));
                i.setReturn_no(cursor.getString(0));
                i.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(18)));
                i.setReturn_date(FormatUtils.toDisplayDate(cursor.getString(1)));
                i.setInvoice_amount(cursor.getDouble(3));
                i.setGst_per(cursor.getDouble(4));
                i.setCess_rate(cursor.getDouble(5));
                i.setTaxable_value(cursor.getDouble(6));
                i.setReverse_charge("N");
                i.setIgst_amount(cursor.getDouble(7));
                i.setCgst_amount(cursor.getDouble(8));
                i.setSgst_amount(cursor.getDouble(9));
                i.setState(cursor.getString(16));
                i.setParty_id(cursor.getInt(15));
                gstInvoiceDetails.add(i);
            }
            cursor.moveToNext();
        }
        cursor.close();

        sql = "select s.return_invoice_no, s.invoice_date, SUM(sd.qty) as qty,"
                + " SUM(sd.total_amount) as total_amount , " +
                " sd.gst_per, " +
                " SUM(sd.cess_amount) as cess_amount, " +
                " SUM(sd.taxable_amount) as taxable_amount," +
                " SUM(sd.igst) as igst," +
                " SUM(sd.cgst) as cgst," +
                " SUM(sd.sgst) as sgst, " +
                " pro.hsn_code, pro.product_name, u.unit_name, u.unit_short from " + "sales_return_details_tbl sd " +
                " LEFT JOIN " + PRODUCT_TABLE + " pro ON sd.product_id = pro.product_id " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN measurements_tbl u ON sd.measurement_id = u.unit_id " +
                " WHERE " +
                "  s.invoice_date >= date(?)" +
                " AND s.invoice_date <= date(?)" +
                " AND s.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY pro.hsn_code, sd.gst_per " +
                " ";

        // This is the HSN summary for returns, with the same column layout as the sales summary
        // above.
        cursor = sqLiteDatabase.rawQuery(sql, dateArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GstProduct item = new GstProduct();
            item.setHsn(cursor.getString(10));
            item.setProductname(cursor.getString(11));
            item.setUqc(cursor.getString(13) + "-" + cursor.getString(12));
            item.setQty(cursor.getDouble(2));
            item.setTotalamount(cursor.getDouble(3));
            item.setTaxable_total(cursor.getDouble(6));
            item.setIgst_amount(cursor.getDouble(7));
            item.setCgst_amount(cursor.getDouble(8));
            item.setSgst_amount(cursor.getDouble(9));
            item.setCess_amount(cursor.getDouble(5));
            item.setGstrate(cursor.getDouble(4));
            gstRateItemsCN.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        // Closing here means the next call to this helper opens the database again.
        sqLiteDatabase.close();
        reportData.setInvoiceDetails(gstInvoiceDetails);
        reportData.setGstSaleItem(gstRateItems);
        reportData.setGstSaleReturnItem(gstRateItemsCN);
        reportData.setB2CLList(b2CL);
        reportData.setB2CSList(b2CS);
        reportData.setCdnurs(cdnurList);
        return reportData;
    }

    /**
     * Reads one sale by positional indexes of so.* followed by p.*. The sales master occupies
     * 0–20, cash_bank_name is 21, and party columns start at 22. Adding or reordering table
     * columns shifts every index. The id i must exist.
     */
    public SaleBill getSaleBill(int i) {
        SaleBill saleBill = new SaleBill();
        ArrayList<SalesBillItem> salesBillItems = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String query = "select so.*,cb.cash_bank_name, p.*  from sales_master_tbl so  LEFT JOIN party_tbl p ON so.party_id = p.party_id  LEFT JOIN cash_bank_tbl cb ON so.payment_mode = cb.cash_bank_id  WHERE so.sale_id = " + i;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        // moveToFirst on an empty result leaves no current row, so the reads below throw for an
        // unknown id.
        if (cursor != null) {
            cursor.moveToFirst();
        }

        saleBill.setSale_id(cursor.getInt(0));
        saleBill.setInvoice_no(cursor.getInt(1));
        saleBill.setCompany_id(cursor.getInt(2));
        saleBill.setParty_id(cursor.getInt(3));
        saleBill.setIs_cash_sale(cursor.getInt(4));
        saleBill.setBilling_name(cursor.getString(5));
        saleBill.setBilling_phone(cursor.getString(6));

        saleBill.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(7)));
        saleBill.setInvoice_notes(cursor.getString(8));
        saleBill.setState(cursor.getString(9));

        saleBill.setTaxable_amount(cursor.getDouble(10));
        saleBill.setSgst_tax_amount(cursor.getDouble(11));
        saleBill.setCgst_tax_amount(cursor.getDouble(12));
        saleBill.setIgst_tax_amount(cursor.getDouble(13));

        saleBill.setDiscount_amount(cursor.getDouble(14));
        saleBill.setRound_off(cursor.getDouble(15));

        saleBill.setTotal_amount(cursor.getDouble(16));
        saleBill.setPaid_amount(cursor.getDouble(17));
        saleBill.setPayment_mode(cursor.getInt(18));
        saleBill.setPayment_ref_no(cursor.getString(19));

        saleBill.setFinancial_year(cursor.getInt(20));
        saleBill.setCashBankName(cursor.getString(21));

        Party party = new Party();
        party.setParty_id(cursor.getInt(22));
        party.setParty_name(cursor.getString(25));
        party.setParty_phone(cursor.getString(26));
        party.setParty_gst_number(cursor.getString(28));
        party.setParty_address(cursor.getString(29));
        party.setParty_state(cursor.getString(30));
        party.setParty_pincode(cursor.getString(31));
        party.setParty_station(cursor.getString(40));
        party.setParty_distance(cursor.getString(41));
        saleBill.setParty(party);

        cursor.close();

        query = "" +
                "SELECT sdm.*, p.product_name, u.unit_name, p.sale_price as actualPrice FROM sales_details_tbl sdm " +
                " LEFT JOIN product_tbl p ON sdm.product_id = p.product_id " +
                " LEFT JOIN measurements_tbl u ON sdm.measurement_id = u.unit_id " +
                " WHERE sdm.sale_id = " + i;
        // Columns 0–29 are sales_details_tbl, then 30 product_name, 31 unit_name and 32 the
        // product's current sale_price.
        cursor = sqLiteDatabase.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SalesBillItem item = new SalesBillItem();
            item.setSale_detail_id(cursor.getInt(0));
            item.setSale_id(cursor.getInt(1));
            item.setProduct_id(cursor.getInt(3));
            item.setProduct_name(cursor.getString(30));
            item.setQty(cursor.getDouble(11));
            item.setMeasurement_id(cursor.getInt(7));
            item.setMeasurement(cursor.getString(8));
            item.setSale_rate(cursor.getDouble(9));
            // When column 10 is 1 the rate in column 9 includes GST, so the tax is removed. At
            // 18%, 118 becomes 118 / 1.18 = 100.
            if (cursor.getInt(10) == 1) {
                if (cursor.getDouble(13) > 0) {
                    item.setBase_price(cursor.getDouble(9) / ((cursor.getDouble(13) / 100.) + 1.0));
                } else {
                    item.setBase_price(cursor.getDouble(9));
                }
            } else {
                item.setBase_price(cursor.getDouble(9));
            }

            // The print price adds GST whether or not column 10 is 1. At 18%, 100 becomes 118,
            // while an inclusive 118 becomes 139.24.
            if (cursor.getDouble(13) > 0) {
                double f = cursor.getDouble(9) + (cursor.getDouble(9) * (cursor.getDouble(13) / 100));
                item.setBase_price_print(f);
            } else {
                item.setBase_price_print(cursor.getDouble(9));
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
            item.setCsgtper(cursor.getDouble(16));
            item.setCgstamt(cursor.getDouble(17));
            item.setSgstper(cursor.getDouble(18));
            item.setSgstamt(cursor.getDouble(19));
            item.setIgstper(cursor.getDouble(14));
            item.setIgstamt(cursor.getDouble(15));
            item.setMeasurement_full(cursor.getString(31));
            item.setAdjustedQty(cursor.getInt(29) == 1);
            item.setActualRate(cursor.getDouble(32));
            salesBillItems.add(item);
            cursor.moveToNext();
        }
        saleBill.setSalesBillItems(salesBillItems);
        cursor.close();
        sqLiteDatabase.close();
        return saleBill;
    }

    /**
     * Inserts a product and, when the stock is positive, an opening-stock transaction, both in one
     * transaction. It returns false when either insert fails.
     */
    public boolean insertProduct2(Product product) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        String date;
        try {

            // The id is computed before the transaction begins, from the same connection.
            int product_id = getNextId(sqLiteDatabase, "product_tbl", "product_id");
            sqLiteDatabase.beginTransaction();
            ContentValues contentValues = new ContentValues();
            if (product.getProduct_image() != null) {
                contentValues.put("product_image", product.getProduct_image());
            }
            contentValues.put("product_id", product_id);
            contentValues.put("product_type", product.getProduct_type());
            contentValues.put("product_name", product.getProduct_name());
            contentValues.put("product_code", product.getProduct_code());
            contentValues.put("hsn_code", product.getHsn_code());
            contentValues.put("sale_price", product.getSale_price());
            contentValues.put("purchase_price", product.getPurchase_price());

            contentValues.put("gst_id", product.getGst_id());
            contentValues.put("stock", product.getStock());
            contentValues.put("unit_id", product.getMeasurement_id());
            contentValues.put("sale_tax_excluding", product.getSale_tax_excluding());
            contentValues.put("purchase_tax_excluding", product.getPurchase_tax_excluding());

            contentValues.put("category_id", product.getCategory_id());
            contentValues.put("company_id", queryInt(sqLiteDatabase, "SELECT * FROM " + COMPANY_TABLE + " WHERE is_default = 1"));

            long res = sqLiteDatabase.insert("product_tbl", null, contentValues);
            // insert returns -1 on failure. On success it returns the new rowid, which is stored
            // below as reference_id.
            if (res != -1) {
                // Record the opening stock as a stock transaction
                if (product.getStock() > 0) {
                    Date c = Calendar.getInstance().getTime();
                    // The yyyy-MM-dd format matches the date() comparisons the report queries run
                    // on transaction dates.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    date = df.format(c);

                    ContentValues contentValues2 = new ContentValues();
                    contentValues2.put("stock_transaction_id", getNextStockTransactionId(sqLiteDatabase));
                    contentValues2.put("company_id", queryInt(sqLiteDatabase, "SELECT * FROM " + COMPANY_TABLE + " WHERE is_default = 1"));
                    contentValues2.put("reference_object", "PRODUCT");
                    contentValues2.put("reference_id", res);
                    contentValues2.put("product_id", product_id);
                    contentValues2.put("transaction_desc", "Opening Stock");
                    contentValues2.put("transaction_date", date);
                    contentValues2.put("display_qty", product.getStock());
                    contentValues2.put("actual_qty", product.getStock());

                    // Opening stock is recorded as a credit at the purchase price, with display
                    // and actual quantity equal.
                    contentValues2.put("amount_type", "CR");
                    contentValues2.put("price_unit", product.getPurchase_price());
                    contentValues2.put("financial_year_id", queryInt(sqLiteDatabase, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1"));

                    long res1 = sqLiteDatabase.insert("stock_transaction", null, contentValues2);
                    if (res1 == -1) {
                        // Returning here skips setTransactionSuccessful, so the finally block
                        // rolls back the product row as well.
                        return false;
                    }
                }

                sqLiteDatabase.setTransactionSuccessful();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            // This runs on every return path. Without the success mark it rolls back both inserts,
            // then the database is closed.
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return true;
    }

    public boolean saveSaleBill(SaleBill saleBill, List<SaleProductDetails> products,
                                List<SalesBillItem> billItems) {
        Company company = getCompany(0);
        boolean isInterState = false;
        // Both states must be set and not the "Select State" placeholder. Otherwise the bill stays
        // intra-state and is taxed as CGST plus SGST.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")
                && saleBill.getState() != null && !saleBill.getState().equals("") && !saleBill.getState().equals("Select State")) {
            // For example, company state "A" and bill state "B" make the bill inter-state, so only
            // IGST is stored.
            isInterState = !company.getCompany_state().equals(saleBill.getState());
        }

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Each early "return false" below skips setTransactionSuccessful, so endTransaction in
            // the finally block rolls back every write made so far for this bill.
            db.beginTransaction();

            ContentValues contentValues;
            // Every row written for this bill is stamped with this financial year id.
            int financial_year_id=queryInt(db,"SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            // The duplicate check runs only when the invoice number has changed. Its scope is this
            // company and the current financial year.
            if(saleBill.getOld_invoice_no() != saleBill.getInvoice_no()) {
                if (checkSalesInvoiceExists(db, saleBill.getInvoice_no(), company.getCompany_id(), financial_year_id)) {
                    Toast.makeText(context, "Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // Items in billItems lose their stock rows for this sale and product, and then their
            // detail row. This runs before the product loop below writes the current lines.
            if (billItems.size() > 0) {
                for (SalesBillItem salesBillItem: billItems) {
                    if (
                        db.delete("stock_transaction", " stock_transaction_id IN (SELECT stock_transaction_id FROM stock_transaction WHERE  reference_object = 'SALE' AND reference_id = "
                                + saleBill.getSale_id() + " AND product_id = " + salesBillItem.getProduct_id() + " )", null) == -1 ||
                        db.delete("sales_details_tbl", " sale_detail_id =  ? ",  new String[] { String.valueOf(salesBillItem.getSale_detail_id()) }) == -1
                    ) {
                        return false;
                    }
                }
            }
            // Cash sales are filed under a party named "Cash Sale" instead of the bill's party
            // name.
            if (saleBill.getIs_cash_sale() == 1) {
                saleBill.setParty_id(getOrCreateParty(db, "Cash Sale", company.getCompany_id()));
            } else {
                saleBill.setParty_id(getOrCreateParty(db, saleBill.getParty_name(), company.getCompany_id()));
            }
            //UPDATE SALE MASTER
            contentValues = new ContentValues();
            contentValues.put("invoice_no", saleBill.getInvoice_no());
            contentValues.put("company_id", company.getCompany_id());
            contentValues.put("party_id", saleBill.getParty_id());
            contentValues.put("invoice_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            contentValues.put("invoice_notes", saleBill.getInvoice_notes());
            contentValues.put("taxable_amount", saleBill.getTaxable_amount());
            // Inter-state bills keep IGST only and intra-state bills keep CGST and SGST only. The
            // unused tax columns are written as 0.
            contentValues.put("sgst_tax_amount", isInterState ? 0 : saleBill.getSgst_tax_amount());
            contentValues.put("cgst_tax_amount", isInterState ? 0 : saleBill.getCgst_tax_amount());
            contentValues.put("igst_tax_amount", isInterState ? saleBill.getIgst_tax_amount() : 0);
            contentValues.put("discount_amount", saleBill.getDiscount_amount());
            contentValues.put("round_off", saleBill.getRound_off());
            contentValues.put("total_amount", saleBill.getTotal_amount());
            contentValues.put("paid_amount", saleBill.getPaid_amount());
            contentValues.put("states", saleBill.getState());
            contentValues.put("is_cash_sale", saleBill.getIs_cash_sale());
            // Billing name and phone are written only for cash sales. For other sales the stored
            // values are left unchanged by the update.
            if (saleBill.getIs_cash_sale() == 1) {
                contentValues.put("billing_name", saleBill.getBilling_name());
                contentValues.put("billing_phone", saleBill.getBilling_phone());
            }
            contentValues.put("payment_mode", saleBill.getPayment_mode());
            contentValues.put("payment_ref_no", saleBill.getPayment_ref_no());
            contentValues.put("invoice_notes", saleBill.getInvoice_notes());
            contentValues.put("financial_year_id", financial_year_id);
            if (db.update("sales_master_tbl", contentValues, "sale_id=?", new String[]{
                    String.valueOf(saleBill.getSale_id())
            }) == -1) {
                return false;
            }

            //SAVE OR UPDATE SALE RECORDS
            for (SaleProductDetails product : products) {
                contentValues = new ContentValues();
                contentValues.put("sale_id", saleBill.getSale_id());
                contentValues.put("sale_invoice_no", saleBill.getInvoice_no());
                contentValues.put("product_id", product.getProduct_id());
                contentValues.put("product_description", product.getProduct_description());
                contentValues.put("product_serial_no", product.getProduct_serial_no());
                contentValues.put("hsn_code", product.getHsn_code());
                contentValues.put("measurement_id", product.getMeasurement_id());
                contentValues.put("measurement", product.getMeasurement());
                contentValues.put("rate", product.getSale_rate());
                contentValues.put("price_inclusive_tax", product.getPrice_inclusive_tax());
                contentValues.put("qty", product.getQty());
                contentValues.put("gst_id", product.getGst_id());
                // On line rows the unused tax columns are written as null, not 0 as on the master
                // row.
                contentValues.put("igst_per", isInterState ? product.getIgst_per() : null);
                contentValues.put("igst", isInterState ? product.getIgst() : null);
                contentValues.put("cgst_per", isInterState ? null : product.getCgst_per());
                contentValues.put("cgst", isInterState ? null : product.getCgst());
                contentValues.put("sgst_per", isInterState ? null : product.getSgst_per());
                contentValues.put("sgst", isInterState ? null : product.getSgst());
                contentValues.put("discount_per", product.getDiscount_per());
                contentValues.put("discount_per_unit", product.getDiscount_per_unit());
                contentValues.put("discount_amount", product.getDiscount_amount());
                contentValues.put("cess_per", product.getCess_per());
                contentValues.put("cess_amount", product.getCess_amount());
                contentValues.put("total_amount", product.getTotal_amount());
                contentValues.put("taxable_amount", product.getTaxable_amount());
                contentValues.put("gst_per", product.getGst_per());
                contentValues.put("gst_amount", product.getGst_amount());
                contentValues.put("financial_year_id", financial_year_id);

                // A sale_detail_id above 0 marks a saved line, which is updated. Otherwise a new
                // row is inserted. For an update, id is a row count; for an insert, it is the new
                // row id.
                long id = product.getSale_detail_id() > 0 ?
                        db.update("sales_details_tbl", contentValues, "sale_detail_id=?", new String[]{
                                String.valueOf(product.getSale_detail_id())
                        }) :
                        db.insert("sales_details_tbl", null, contentValues);
                if (id == -1) {
                    return false;
                }

                //INSERT/UPDATE STOCK TRANSACTIONS
                contentValues = new ContentValues();
                contentValues.put("company_id", company.getCompany_id());
                contentValues.put("reference_object", "SALE");
                contentValues.put("reference_id", saleBill.getSale_id());
                contentValues.put("product_id", product.getProduct_id());
                contentValues.put("transaction_desc", "Sale");
                contentValues.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                // Display and actual quantity are both set to the sold quantity.
                contentValues.put("display_qty", product.getQty());
                contentValues.put("actual_qty", product.getQty());
                // Sales are written as DR stock movements, while the ledger and payment rows below
                // use CR.
                contentValues.put("amount_type", "DR");
                contentValues.put("price_unit", product.getSale_rate());
                contentValues.put("financial_year_id", financial_year_id);
                // An existing line updates the stock row matched by sale and product. The "="
                // subquery expects one such row per product on this sale.
                if (product.getSale_detail_id() > 0) {
                    id = db.update("stock_transaction", contentValues,
                            " stock_transaction_id= (SELECT stock_transaction_id FROM stock_transaction WHERE reference_object = 'SALE' AND reference_id = "
                                    + saleBill.getSale_id() + " AND product_id = " + product.getProduct_id() + " )", null);
                } else {
                    // A new stock row is given an explicit id here rather than relying on the
                    // insert to assign one.
                    contentValues.put("stock_transaction_id", getNextStockTransactionId(db));
                    id = db.insert("stock_transaction", null, contentValues);
                }
                if (id == -1) {
                    return false;
                }
            }

            //INSERT/UPDATE INTO LEDGER
            contentValues = new ContentValues();
            // The ledger keeps one PARTY/SALE row per sale, company and financial year. It is
            // updated if found, otherwise inserted.
            int ledger_id = getLedgerId(db, "PARTY", "SALE", saleBill.getSale_id(), company.getCompany_id(), financial_year_id);
            if (ledger_id > 0) {
                contentValues.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                contentValues.put("transaction_desc", "Sale");
                contentValues.put("ledger_for", "PARTY");
                contentValues.put("reference_object", "SALE");
                contentValues.put("reference_id", saleBill.getSale_id());
                contentValues.put("reference_number", saleBill.getInvoice_no());
                contentValues.put("party_id", saleBill.getParty_id());
                contentValues.put("amount_type", "CR");
                contentValues.put("total_amount", saleBill.getTotal_amount());
                contentValues.put("paid_amount", saleBill.getPaid_amount());
                // The balance is the unpaid part, e.g. total 1180 and paid 1000 give a balance of
                // 180.
                contentValues.put("balance", saleBill.getTotal_amount() - saleBill.getPaid_amount());
                contentValues.put("financial_year_id", financial_year_id);
                if (db.update("ledger_tbl", contentValues, "ledger_id = ?", new String[]{String.valueOf(ledger_id)}) == -1) {
                    return false;
                }
            } else {
                // Only the insert path sets company_id. An update keeps the stored one.
                contentValues.put("company_id", company.getCompany_id());
                contentValues.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                contentValues.put("transaction_desc", "Sale");
                contentValues.put("ledger_for", "PARTY");
                contentValues.put("reference_object", "SALE");
                contentValues.put("reference_id", saleBill.getSale_id());
                contentValues.put("reference_number", saleBill.getInvoice_no());
                contentValues.put("party_id", saleBill.getParty_id());
                contentValues.put("amount_type", "CR");
                contentValues.put("total_amount", saleBill.getTotal_amount());
                contentValues.put("paid_amount", saleBill.getPaid_amount());
                contentValues.put("balance", saleBill.getTotal_amount() - saleBill.getPaid_amount());
                contentValues.put("financial_year_id", financial_year_id);
                if (db.insert("ledger_tbl", null, contentValues) == -1) {
                    return false;
                }
            }

            //PAYMENT MODE 2 GOES INTO CHEQUE_TBL
            //OTHER PAYMENT MODES GO INTO TRANSACTION_MOVEMENT WITH THE MODE AS BANK_CASH_ID
            int transaction_id = getTransactionId(db, "SALE", saleBill.getSale_id());
            int cheque_id = findChequeId(db, "SALE", saleBill.getSale_id());
            // Payment mode 2 records the payment as a cheque. An existing transaction_movement row
            // for this sale is kept, but its bank_cash_id is cleared.
            if (saleBill.getPayment_mode() == 2) {
                if (transaction_id > 0) {
                    contentValues = new ContentValues();
                    contentValues.putNull("bank_cash_id");
                    if (db.update("transaction_movement", contentValues, "transaction_id=?", new String[]{
                            String.valueOf(transaction_id)
                    }) == -1) {
                        return false;
                    }
                }

                contentValues = new ContentValues();
                contentValues.put("company_id", company.getCompany_id());
                contentValues.put("reference_object", "SALE");
                contentValues.put("reference_id", saleBill.getSale_id());
                contentValues.put("party_id", saleBill.getParty_id());
                contentValues.put("received_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                // The cheque row is (re)written with status OPEN, and the payment reference is
                // stored as the cheque number.
                contentValues.put("status", "OPEN");
                contentValues.put("cheque_no", saleBill.getPayment_ref_no());
                contentValues.put("amount", saleBill.getPaid_amount());
                contentValues.put("financial_year_id", financial_year_id);
                if (cheque_id > 0) {
                    if (db.update("cheque_tbl", contentValues, "cheque_id=?", new String[]{
                            String.valueOf(cheque_id)
                    }) == -1) {
                        return false;
                    }
                } else {
                    if (db.insert("cheque_tbl", null, contentValues) == -1) {
                        return false;
                    }
                }
            } else {
                // Any other mode drops an existing cheque row for this sale first. The mode value
                // itself is then stored as bank_cash_id.
                if (
                    cheque_id > 0 &&
                    db.delete("cheque_tbl", " cheque_id = ? ", new String[] { String.valueOf(cheque_id) }) == -1
                ) {
                    return false;
                }
                contentValues = new ContentValues();
                // This company_id comes from the default-company query, not from the company
                // loaded at the top of the method.
                contentValues.put("company_id", queryInt(db,"SELECT * FROM company_tbl WHERE is_default = 1"));
                contentValues.put("reference_object", "SALE");
                contentValues.put("reference_id", saleBill.getSale_id());
                contentValues.put("party_id", saleBill.getParty_id());
                contentValues.put("bank_cash_id", saleBill.getPayment_mode());
                contentValues.put("transaction_desc", "Sale");
                contentValues.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                contentValues.put("amount_type", "CR");
                contentValues.put("total_amount", saleBill.getTotal_amount());
                contentValues.put("paid_amount", saleBill.getPaid_amount());
                contentValues.put("balance", saleBill.getTotal_amount() - saleBill.getPaid_amount());
                contentValues.put("financial_year_id", financial_year_id);
                if (transaction_id > 0) {
                    if (db.update("transaction_movement", contentValues, " transaction_id = ?", new String[]{
                            String.valueOf(transaction_id)
                    }) == -1) {
                        return false;
                    }
                } else {
                    if (db.insert("transaction_movement", null, contentValues) == -1) {
                        return false;
                    }
                }
            }
            // This is reached only when every step above succeeded, and it commits all writes
            // together.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /*
     * SQLite helper for the billing reports and records. Every method shown closes the database before
     * returning, so callers must not keep a handle obtained from it.
     */

    /**
     * Builds the exempted/nil-rated summary from sale lines with gst_per == 0, in the default
     * company's current financial year. It runs four queries and appends their rows in a fixed
     * order: unregistered out-of-state, unregistered same-state, registered same-state, registered
     * out-of-state. A party type that is null or empty counts as unregistered. Each state
     * condition is the exact negation of its pair, so every zero-rated line lands in exactly one
     * bucket. If no company has is_default = 1, or no year is current, the subquery yields NULL
     * and the list comes back empty.
     */
    public List<Exempted> getExemptedList(String fromDate, String viewByDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Exempted> exempteds = new ArrayList<>();
        Cursor cursor = null;
        // Date range bound as query arguments
        String[] dateArgs = {FormatUtils.toIsoDate(fromDate), FormatUtils.toIsoDate(viewByDate)};

        // Unregister - Out of state Query
        String query = "SELECT p.party_gst_type, g.gst_name, s.states, c.company_state, " +
                " SUM(sd.total_amount) as total_amount " +
                " FROM " + SALES_DETAILS_TABLE + " sd " +
                " LEFT JOIN " + "sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN " + COMPANY_TABLE + " c ON s.company_id = c.company_id " +
                " WHERE sd.gst_per == 0 AND (p.party_gst_type == 'Unregistered/Consumer' OR p.party_gst_type == '' OR p.party_gst_type is null) " +
                " AND s.states not null " +
                " AND s.states <> 'Select State' AND s.states <> " +
                " IFNULL(c.company_state, 'Select State') " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " group by g.gst_id";

        // Out of state means a real state was chosen and it differs from the company state. When
        // the company state is null, IFNULL compares against the placeholder, so any chosen state
        // counts as out of state.
        cursor = db.rawQuery(query, dateArgs);
        // On an empty cursor moveToFirst leaves isAfterLast true, so the loop adds nothing. Column
        // 0 is not read; the bucket label comes from the constant. Grouping is by slab only, so
        // states and company_state come from one row of each group.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Exempted exempted = new Exempted();
            exempted.setGst_type("UNREGISTER_OUTSTATE");
            exempted.setGst_name(cursor.getString(1));
            exempted.setStates(cursor.getString(2));
            exempted.setCompany_states(cursor.getString(3));
            exempted.setTotal_amount(cursor.getDouble(4));
            exempteds.add(exempted);
            cursor.moveToNext();
        }

        cursor.close();

        // Unregister - Same state Query
        query = "SELECT p.party_gst_type, g.gst_name, s.states, c.company_state, " +
                " SUM(sd.total_amount) as total_amount " +
                " FROM " + SALES_DETAILS_TABLE + " sd " +
                " LEFT JOIN " + "sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN " + COMPANY_TABLE + " c ON s.company_id = c.company_id " +
                " WHERE sd.gst_per == 0 AND (p.party_gst_type == 'Unregistered/Consumer' OR p.party_gst_type == '' OR p.party_gst_type is null) " +
                " AND(s.states ==  IFNULL(c.company_state, 'Select State') OR s.states == 'Select State' " +
                " OR s.states is null) " +
                "  AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " group by g.gst_id";

        // Same state also takes sales whose state is the placeholder or null, so an invoice with
        // no chosen state is treated as intra-state.
        cursor = db.rawQuery(query, dateArgs);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Exempted exempted = new Exempted();
            exempted.setGst_type("UNREGISTER_SAMESTATE");
            exempted.setGst_name(cursor.getString(1));
            exempted.setStates(cursor.getString(2));
            exempted.setCompany_states(cursor.getString(3));
            exempted.setTotal_amount(cursor.getDouble(4));
            exempteds.add(exempted);
            cursor.moveToNext();
        }

        cursor.close();

        // Register - Same state Query
        query = "SELECT p.party_gst_type, g.gst_name, s.states, c.company_state, " +
                " SUM(sd.total_amount) as total_amount " +
                " FROM " + SALES_DETAILS_TABLE + " sd " +
                " LEFT JOIN " + "sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN " + COMPANY_TABLE + " c ON s.company_id = c.company_id " +
                " WHERE sd.gst_per == 0 AND p.party_gst_type <> 'Unregistered/Consumer' AND p.party_gst_type <> '' AND p.party_gst_type not null " +
                " AND(s.states ==  IFNULL(c.company_state, 'Select State') OR s.states == 'Select State' " +
                " OR s.states is null) " +
                "  AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " group by g.gst_id";

        // Registered requires a non-null, non-empty type other than the unregistered label. This
        // is the complement of the unregistered filter above.
        cursor = db.rawQuery(query, dateArgs);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Exempted exempted = new Exempted();
            exempted.setGst_type("REGISTER_SAMESTATE");
            exempted.setGst_name(cursor.getString(1));
            exempted.setStates(cursor.getString(2));
            exempted.setCompany_states(cursor.getString(3));
            exempted.setTotal_amount(cursor.getDouble(4));
            exempteds.add(exempted);
            cursor.moveToNext();
        }

        cursor.close();

        // Register - Out of state Query
        query = "SELECT p.party_gst_type, g.gst_name, s.states, c.company_state, " +
                " SUM(sd.total_amount) as total_amount " +
                " FROM " + SALES_DETAILS_TABLE + " sd " +
                " LEFT JOIN " + "sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN " + COMPANY_TABLE + " c ON s.company_id = c.company_id " +
                " WHERE sd.gst_per == 0 AND p.party_gst_type <> 'Unregistered/Consumer' AND p.party_gst_type <> '' AND p.party_gst_type not null " +
                " AND s.states not null " +
                " AND s.states <> 'Select State' AND s.states <> " +
                " IFNULL(c.company_state, 'Select State') " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " group by g.gst_id";

        cursor = db.rawQuery(query, dateArgs);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Exempted exempted = new Exempted();
            exempted.setGst_type("REGISTER_OUTSTATE");
            exempted.setGst_name(cursor.getString(1));
            exempted.setStates(cursor.getString(2));
            exempted.setCompany_states(cursor.getString(3));
            exempted.setTotal_amount(cursor.getDouble(4));
            exempteds.add(exempted);
            cursor.moveToNext();
        }

        cursor.close();


        db.close(); // Closing database connection
        return exempteds;
    }

    /**
     * One detail row per invoice, product, GST slab and cess rate, limited to the date range, the
     * default company and the current financial year. Both dates go through SQLite date(), which
     * yields NULL for text it cannot parse, so such a range matches nothing.
     */
    public GstrOneReportData getGstrOneReport2(String fromDate, String viewByDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        GstrOneReportData gstrOneReportData = new GstrOneReportData();

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        // [0] Invoice nunber column
        sb.append(" s.invoice_no, ");
        // [1] Invoice date column
        sb.append(" s.invoice_date, ");
        // [2] product qty
        sb.append(" SUM(sd.qty) as qty, ");
        // [3] Invoice amount column
        sb.append(" SUM(sd.total_amount) as total_amount , ");
        // [4] GST slab id column
        sb.append(" g.gst_id, ");
        // [5] GST slab name column
        sb.append(" g.gst_name, ");
        // [6] GST slab percentage column
        sb.append(" sd.gst_per, ");
        // [7] cess percentage column
        sb.append(" sd.cess_per, ");
        // [8] Cess amount column
        sb.append(" SUM(sd.cess_amount) as cess_amount, ");
        // [9] Taxable value column
        sb.append(" SUM(sd.taxable_amount) as taxable_amount, ");
        // [10] IGST amount column
        sb.append(" SUM(sd.igst) as igst, ");
        // [11] CGST amount column
        sb.append(" SUM(sd.cgst) as cgst, ");
        // [12] SGST amount column
        sb.append(" SUM(sd.sgst) as sgst, ");
        // [13] party name column
        sb.append(" p.party_name, ");
        // [14] GST number column
        sb.append(" p.party_gst_number, ");
        // [15] Party state column
        sb.append(" p.party_state, ");
        // [16] Party select state column
        sb.append(" s.states, ");
        // [17]HSN code column
        sb.append(" pro.hsn_code, ");
        // [18]product name column
        sb.append(" pro.product_name, ");
        // [19] party id column
        sb.append(" p.party_id, ");
        // [20] Invoice merge column
        sb.append(" IFNULL(sc.merge, '') as merge, ");
        // [21] company state column
        sb.append(" IFNULL(c.company_state, '') as company_state ");

        sb.append(" from sales_details_tbl sd ");
        sb.append(" LEFT JOIN product_tbl pro ON sd.product_id = pro.product_id ");
        sb.append(" LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id ");
        sb.append(" LEFT JOIN party_tbl p ON s.party_id = p.party_id ");
        // The state-code join matches on the state name text. When no name matches, merge becomes
        // '' through IFNULL rather than null.
        sb.append(" LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name ");
        sb.append(" LEFT JOIN " + COMPANY_TABLE + " c ON s.company_id = c.company_id ");
        sb.append(" WHERE  ");
        sb.append(" s.invoice_date >= date(?) ");
        sb.append(" AND ");
        sb.append(" s.invoice_date <= date(?) ");
        sb.append(" AND s.company_id = ( SELECT company_id FROM " + COMPANY_TABLE + " WHERE is_default = 1 ) ");
        sb.append(" AND s.financial_year_id = ( SELECT year_id FROM " + "financial_year_tbl" + " WHERE is_current = 1 ) ");
        sb.append(" GROUP BY s.invoice_no, pro.product_id, sd.gst_id, sd.cess_per ");
        sb.append(" ORDER BY sd.sale_detail_id ");
        sb.append(" ");

        Cursor cursor = db.rawQuery(sb.toString(),
                new String[]{String.valueOf(fromDate), String.valueOf(viewByDate)});
        cursor.moveToFirst();

        List<GstInvoiceDetail> detailList = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            GstInvoiceDetail model = new GstInvoiceDetail();
            model.setGstnumber(cursor.getString(15));
            model.setParty_name(cursor.getString(14));
            model.setTransaction_type("Sale");
            model.setInvoice_no(cursor.getString(0));
            // Stored dates are converted only for display. Filtering above uses the stored form.
            model.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(1)));
            model.setInvoice_amount(cursor.getDouble(4));
            model.setGst_per(cursor.getDouble(7));
            model.setCess_rate(cursor.getDouble(8));
            model.setTaxable_value(cursor.getDouble(10));
            // Every row is reported as a sale without reverse charge.
            model.setReverse_charge("N");
            model.setIgst_amount(cursor.getDouble(11));
            model.setCgst_amount(cursor.getDouble(12));
            model.setSgst_amount(cursor.getDouble(13));
            if (cursor.getString(17).equals("Select State") || cursor.getString(17).equals("")) {
                model.setState(cursor.getString(16));
            } else {
                model.setState(cursor.getString(17));
            }
            model.setParty_id(cursor.getInt(20));

            detailList.add(model);
            cursor.moveToNext();
        }
        cursor.close();

        db.close(); // Closing database connection
        gstrOneReportData.setInvoiceDetails(detailList);
        return gstrOneReportData;
    }


    /**
     * Loads a sales order as a SaleBill, with its items. Columns are read by position, so adding
     * or reordering columns in sales_order_master_tbl or sales_order_details_tbl shifts every
     * index below. The order row must exist, because the reads assume the cursor sits on a row.
     * saleOrderId is an int, so concatenating it can only add digits to the query.
     */
    public SaleBill getSaleBill2(int saleOrderId) {
        SaleBill saleBill = new SaleBill();
        List<SalesBillItem> salesBillItems = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "select * from " + "sales_order_master_tbl" + " WHERE " + "sale_order_id" + " = " + saleOrderId;

        cursor = db.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        saleBill.setCompany_id(cursor.getInt(2));
        saleBill.setParty_id(cursor.getInt(3));
        // Bills loaded from an order are always marked as not cash sales.
        saleBill.setIs_cash_sale(0);
        saleBill.setInvoice_notes(cursor.getString(6));
        saleBill.setState(cursor.getString(7));
        saleBill.setTaxable_amount(cursor.getDouble(8));
        saleBill.setSgst_tax_amount(cursor.getDouble(9));
        saleBill.setCgst_tax_amount(cursor.getDouble(10));
        saleBill.setIgst_tax_amount(cursor.getDouble(11));
        saleBill.setDiscount_amount(cursor.getDouble(12));
        saleBill.setRound_off(cursor.getDouble(13));
        saleBill.setTotal_amount(cursor.getDouble(14));
        saleBill.setPaid_amount(cursor.getDouble(15));
        saleBill.setPayment_mode(cursor.getInt(16));
        saleBill.setPayment_ref_no(cursor.getString(17));
        saleBill.setFinancial_year(cursor.getInt(19));

        cursor.close();

        // sdm.* comes first, so product_name sits at index 29 only while the details table has 29
        // columns (0 to 28).
        query = "SELECT sdm.*, p.product_name FROM sales_order_details_tbl sdm" +
                " LEFT JOIN product_tbl p ON sdm.product_id = p.product_id" +
                " WHERE sdm.sale_order_id = " + saleOrderId;

        cursor = db.rawQuery(query, null);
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

            // Calculate the base price from tax inclusive price
            if(cursor.getInt(10) == 1 && cursor.getDouble(13) > 0) {
                // Strips tax from a tax-inclusive rate. For example, a rate of 118 at 18% gives
                // 118 / 1.18 = 100. Rows that are not inclusive, or are zero-rated, keep the rate
                // as the base price, and the gst_per > 0 check means no division happens at 0%.
                double basePrice = cursor.getDouble(9) / ((cursor.getDouble(13) / 100) + 1);
                item.setBase_price(basePrice);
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
            salesBillItems.add(item);
            cursor.moveToNext();
        }
        saleBill.setSalesBillItems(salesBillItems);

        cursor.close();

        db.close();
        return saleBill;
    }


    /**
     * Inserts a category under the default company with the next category_id.
     */
    public boolean insertProductCategory(ProductCategory category) {
        SQLiteDatabase database = this.getWritableDatabase();

        try {
            // The id is computed before the transaction starts.
            int categoryId = getNextId(database, "product_category_tbl", "category_id");
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("category_id", categoryId);
            values.put("category_name", category.getCategory_name());
            values.put("company_id", queryInt(database, "SELECT * FROM company_tbl WHERE is_default = 1"));

            // insert returns -1 on failure. Only then is the transaction left unmarked, so
            // endTransaction rolls it back.
            if (database.insert("product_category_tbl", null, values) != -1) {
                database.setTransactionSuccessful();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            // Runs on every return from the try, including the early return true, so the
            // transaction ends and the database closes before the caller sees the result.
            database.endTransaction();
            database.close();
        }

        return false;
    }

    /**
     * Saves edits to an existing sale order, its lines, ledger entry and payment record in one
     * transaction; removed_items are deleted by detail id, items are updated or inserted.
     */
    public boolean updateSaleOrder(SaleBill order, List<SaleProductDetails> items, List<SalesBillItem> removed_items) {
        Company company = getCompany(0);
        boolean isGSTBilling = false;
        // A null, empty or "Select State" value on either side leaves isGSTBilling false, so the
        // bill falls back to CGST plus SGST.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")) {
            if (order.getState() != null && !order.getState().equals("") && !order.getState().equals("Select State")) {
                /*inter-state bill: IGST instead of CGST and SGST*/
                isGSTBilling = !company.getCompany_state().equals(order.getState());
            }
        }
        SQLiteDatabase db = getWritableDatabase();
        boolean success = true;
        try {
            db.beginTransaction();
            // The current financial year scopes both the number check and the ledger lookup; the
            // same order number may exist in another year.
            int yearId = queryInt(db,"SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
            // The uniqueness check runs only when the number changed, so re-saving an order under
            // its own number does not collide with its own row.
            if (order.getOld_invoice_no() != order.getInvoice_no()) {
                if (checkSalesOrderExists(db, order.getInvoice_no(), company.getCompany_id(), yearId)) {
                    Toast.makeText(context, "Sale Order Number Already Exists!", Toast.LENGTH_SHORT).show();
                    success = false;
                    // Returning here still runs the finally block; nothing has been written yet,
                    // and the transaction ends without being marked successful.
                    return success;
                }
            }
            // Deletions run before the master and item writes, inside the same transaction, so a
            // later failure restores the removed lines too.
            if (removed_items.size() > 0) {
                for (SalesBillItem i : removed_items) {
                    long result = db.delete("sales_order_details_tbl", " sale_order_detail_id =  ? ", new String[]{String.valueOf(i.getSale_detail_id())});
                    if (result == -1) {
                        success = false;
                        return success;
                    }
                }
            }

//           store party
            int party_id = getOrCreateParty(db,order.getParty_name(), company.getCompany_id());
            order.setParty_id(party_id);
//            store into sale order table
            ContentValues order_values = new ContentValues();
            order_values.put("order_no", order.getInvoice_no());
            order_values.put("company_id", company.getCompany_id());
            order_values.put("party_id", order.getParty_id());
            order_values.put("order_date", FormatUtils.toIsoDate(order.getInvoice_date()));
            order_values.put("due_date", FormatUtils.toIsoDate(order.getDue_date()));
            order_values.put("sale_order_notes", order.getInvoice_notes());
            order_values.put("taxable_amount", order.getTaxable_amount());
            // Only one tax scheme is stored per bill; the other scheme's totals are forced to 0.0
            // so they cannot be added on top.
            order_values.put("sgst_tax_amount", isGSTBilling ? 0.0 : order.getSgst_tax_amount());
            order_values.put("cgst_tax_amount", isGSTBilling ? 0.0 : order.getCgst_tax_amount());
            order_values.put("igst_tax_amount", isGSTBilling ? order.getIgst_tax_amount() : 0.0);
            order_values.put("discount_amount", order.getDiscount_amount());
            order_values.put("round_off", order.getRound_off());
            order_values.put("total_amount", order.getTotal_amount());
            order_values.put("paid_amount", order.getPaid_amount());
            order_values.put("states", order.getState());
            order_values.put("payment_mode", order.getPayment_mode());
            order_values.put("payment_ref_no", order.getPayment_ref_no());
            // The order must already exist; this only updates the row matching getSale_id() and
            // never inserts a master row.
            long result = db.update("sales_order_master_tbl", order_values, "sale_order_id=?", new String[]{String.valueOf(order.getSale_id())});

            if (result != -1) {
                for (SaleProductDetails item : items) {
                    ContentValues item_values = new ContentValues();
                    item_values.put("sale_order_id", order.getSale_id());
                    item_values.put("sale_order_no", order.getInvoice_no());                  //invoice ref no
                    item_values.put("product_id", item.getProduct_id());
                    item_values.put("product_description", item.getProduct_description());
                    item_values.put("product_serial_no", item.getProduct_serial_no());
                    item_values.put("hsn_code", item.getHsn_code());
                    item_values.put("measurement_id", item.getMeasurement_id());
                    item_values.put("measurement", item.getMeasurement());
                    item_values.put("rate", item.getSale_rate());
                    item_values.put("price_inclusive_tax", item.getPrice_inclusive_tax());
                    item_values.put("qty", item.getQty());
                    item_values.put("gst_id", item.getGst_id());
                    // Per-item tax columns of the unused scheme are stored as null rather than 0.
                    item_values.put("igst_per", isGSTBilling ? item.getIgst_per() : null);
                    item_values.put("igst", isGSTBilling ? item.getIgst() : null);
                    item_values.put("cgst_per", isGSTBilling ? null : item.getCgst_per());
                    item_values.put("cgst", isGSTBilling ? null : item.getCgst());
                    item_values.put("sgst_per", isGSTBilling ? null : item.getSgst_per());
                    item_values.put("sgst", isGSTBilling ? null : item.getSgst());
                    item_values.put("discount_per", item.getDiscount_per());
                    item_values.put("discount_per_unit", item.getDiscount_per_unit());
                    item_values.put("discount_amount", item.getDiscount_amount());
                    item_values.put("cess_per", item.getCess_per());
                    item_values.put("cess_amount", item.getCess_amount());
                    item_values.put("total_amount", item.getTotal_amount());
                    item_values.put("taxable_amount", item.getTaxable_amount());
                    item_values.put("gst_per", item.getGst_per());
                    item_values.put("gst_amount", item.getGst_amount());
                    long item_result;
                    // A detail id above zero marks a line already saved; zero or below means a new
                    // line to insert.
                    if (item.getSale_detail_id() > 0) {
                        item_result = db.update("sales_order_details_tbl",item_values,"sale_order_detail_id=?",new String[]{String.valueOf(item.getSale_detail_id())});
                    } else {
                        item_result = db.insert("sales_order_details_tbl", null, item_values);
                    }
                    if (item_result == -1) {
                        success = false;
                        return success;
                    }
                }
                // Reusing the existing ledger row keeps one PARTY/SALEORDER entry per order and
                // year instead of adding a new one on each save.
                int ledger_id = getLedgerId(db,"PARTY","SALEORDER",order.getSale_id(),company.getCompany_id(),yearId);
                if (ledger_id > 0) {
                    /*update ledger*/
                    ContentValues ledger_values = new ContentValues();
                    ledger_values.put("entry_date", FormatUtils.toIsoDate(order.getInvoice_date()));
                    ledger_values.put("transaction_desc", "Sale Order");
                    ledger_values.put("ledger_for", "PARTY");
                    ledger_values.put("reference_object", "SALEORDER");
                    ledger_values.put("reference_id", order.getSale_id());
                    ledger_values.put("reference_number", order.getInvoice_no());
                    ledger_values.put("party_id", order.getParty_id());
                    ledger_values.put("amount_type", "CR");
                    ledger_values.put("total_amount", order.getTotal_amount());
                    ledger_values.put("paid_amount", order.getPaid_amount());
                    // Outstanding amount, e.g. total 1180.0 and paid 500.0 give a balance of
                    // 680.0.
                    ledger_values.put("balance", (order.getTotal_amount() - order.getPaid_amount()));
                    ledger_values.put("financial_year_id", yearId);
                    long l_result = db.update("ledger_tbl", ledger_values, "ledger_id = ?", new String[]{String.valueOf(ledger_id)});
                    if (l_result == -1) {
                        success = false;
                        return success;
                    }
                } else {
                    /*insert into ledger*/
                    ContentValues ledger_values = new ContentValues();
                    // company_id is set only when inserting; an updated row keeps the company it
                    // was created with.
                    ledger_values.put("company_id", company.getCompany_id());
                    ledger_values.put("entry_date", FormatUtils.toIsoDate(order.getInvoice_date()));
                    ledger_values.put("transaction_desc", "Sale Order");
                    ledger_values.put("ledger_for", "PARTY");
                    ledger_values.put("reference_object", "SALEORDER");
                    ledger_values.put("reference_id", order.getSale_id());
                    ledger_values.put("reference_number", order.getInvoice_no());
                    ledger_values.put("party_id", order.getParty_id());
                    ledger_values.put("amount_type", "CR");
                    ledger_values.put("total_amount", order.getTotal_amount());
                    ledger_values.put("paid_amount", order.getPaid_amount());
                    ledger_values.put("balance", (order.getTotal_amount() - order.getPaid_amount()));
                    ledger_values.put("financial_year_id", yearId);
                    long l_result = db.insert("ledger_tbl", null, ledger_values);
                    if (l_result == -1) {
                        success = false;
                        return success;
                    }
                }

                /*find a transaction and a cheque by reference object and reference id*/
                int transaction_id = getTransactionId(db,"SALEORDER", order.getSale_id());
                int cheque_id = findChequeId(db,"SALEORDER", order.getSale_id());
                // payment mode 2 is a cheque payment
                if (order.getPayment_mode() == 2) {
                    if (transaction_id > 0) {
                        /*nillify the bank cash account id in transaction*/
                        ContentValues cheque_transaction = new ContentValues();
                        cheque_transaction.putNull("bank_cash_id");
                        long cheque_transaction_result = db.update("transaction_movement", cheque_transaction, "transaction_id=?", new String[]{String.valueOf(transaction_id)});
                        if (cheque_transaction_result == -1) {
                            success = false;
                            return success;
                        }
                    }
                    /*cheque table transaction*/
                    ContentValues cheque_values = new ContentValues();
                    cheque_values.put("company_id", company.getCompany_id());
                    cheque_values.put("reference_object", "SALEORDER");
                    cheque_values.put("reference_id", order.getSale_id());
                    cheque_values.put("party_id", order.getParty_id());
                    cheque_values.put("received_date", FormatUtils.toIsoDate(order.getInvoice_date()));
                    cheque_values.put("status", "OPEN");
                    cheque_values.put("cheque_no", order.getPayment_ref_no());
                    cheque_values.put("amount", order.getPaid_amount());
                    long stored;
                    // Updating the found cheque keeps at most one cheque row per sale order across
                    // repeated saves.
                    if (cheque_id > 0) {
                        stored = db.update("cheque_tbl", cheque_values, "cheque_id=?", new String[]{String.valueOf(cheque_id)});
                    } else {
                        stored = db.insert("cheque_tbl", null, cheque_values);
                    }
                    if (stored == -1) {
                        success = false;
                        return success;
                    }
                } else {
                    // Switching away from cheque removes the earlier cheque so no stale OPEN
                    // cheque remains for this order.
                    if (cheque_id > 0) {
                        /*delete from cheque*/
                        long cheque_result = db.delete("cheque_tbl", " cheque_id = ? ", new String[]{String.valueOf(cheque_id)});
                        if (cheque_result == -1) {
                            success = false;
                            return success;
                        }
                    }

                    /*transaction table*/
                    ContentValues values = new ContentValues();
                    values.put("company_id", company.getCompany_id());
                    values.put("reference_object", "SALEORDER");
                    values.put("reference_id", order.getSale_id());
                    values.put("party_id", order.getParty_id());
                    // The payment mode value is stored directly as the bank or cash account id.
                    values.put("bank_cash_id", order.getPayment_mode());
                    values.put("transaction_desc", "Sale Order");
                    values.put("transaction_date", FormatUtils.toIsoDate(order.getInvoice_date()));
                    values.put("amount_type", "CR");
                    values.put("total_amount", order.getTotal_amount());
                    values.put("paid_amount", order.getPaid_amount());
                    values.put("balance", (order.getTotal_amount() - order.getPaid_amount()));
                    long transaction_result;
                    // An existing transaction row is reused, so a switch from cheque back to
                    // another mode overwrites the row whose bank_cash_id was nulled.
                    if (transaction_id > 0) {
                        transaction_result = db.update("transaction_movement", values, "transaction_id=?", new String[]{String.valueOf(transaction_id)});
                    } else {
                        transaction_result = db.insert("transaction_movement", null, values);
                    }
                    if (transaction_result == -1) {
                        success = false;
                        return success;
                    }
                }
                // Reached only when every earlier write passed; any early return skips it, so
                // endTransaction rolls back all writes made so far, including the item deletions.
                db.setTransactionSuccessful();
            } else {
                success = false;
                return success;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns inside the try, so the
            // transaction is always ended and the connection closed.
            db.endTransaction();
            db.close();
        }
        return success;
    }
}
