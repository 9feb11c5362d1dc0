/*
 * Reads and writes the billing SQLite database: sales returns, subscriptions, cash and bank
 * accounts, ledgers, GST reports, cheques, products, categories, printers, expenses and purchase
 * orders, plus encrypted backup and import of the whole database file. Most methods open their own
 * readable or writable handle, run SQL built as strings or with bound arguments, map cursor
 * columns by position into model objects and close the handle before returning. Most queries scope
 * themselves through subqueries to the company with is_default = 1 and the financial year with
 * is_current = 1, so those two rows are shared state the methods depend on. Multi-table writes run
 * inside one SQLite transaction that commits only after setTransactionSuccessful, so an early
 * return rolls back everything written so far. The stored Context supplies the database file path
 * and the Toast messages.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ChequeModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Data;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Expense;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseCategoryModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemList;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gstr3B;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.InterStateSupply;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.OutwordSupply;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Transaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.UnitConvo;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.BackupCipherFactory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ResultCallback;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * SQLite helper for the billing database.
 */
public class BillingDatabaseHelper extends DatabaseHelper {
    /**
     * Kept for the database file path in backupDatabase and importDatabase and for Toast messages;
     * the superclass receives the same Context in the constructor.
     */
    private Context context;

    /**
     * Table names that are concatenated into SQL text; changing a value changes what every query
     * built from it reads and writes.
     */
    public static final String PRODUCT_TABLE = "product_tbl";

    public static final String TABLE_MEASUREMENTS_CONV = "measurements_conv_tbl";

    /**
     * Used both in the default-company subselects and by clearDefaultCompany, which rewrites
     * is_default on every row of this table.
     */
    public static final String COMPANY_TABLE = "company_tbl";

    public static final String SALES_DETAILS_TABLE ="sales_details_tbl";

    public static final String TABLE_SALES_ESTIMATE_MASTER ="sales_estimate_master_tbl";

    /**
     * Passes the Context to the superclass and also stores it here, because backup, import and the
     * Toast calls need it after construction.
     */
    public BillingDatabaseHelper(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds one sales return with its party and line items from two queries: the master row
     * joined to party_tbl, then the detail rows joined to product_tbl. The id must exist, because
     * the master cursor is read without checking that moveToFirst found a row.
     */
    public SaleBill loadSaleReturnBill(int sale_return_id) {
        SaleBill saleBill = new SaleBill();
        Party party;
        SalesBillItem salesBillItem;
        ArrayList<SalesBillItem> salesBillItems = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // Columns are read by position: sr.* fills indexes 0 to 19 and p.* starts at 20, so adding
        // a column to sales_return_master_tbl shifts every party index below.
        Cursor cursor = db.rawQuery("select sr.*,p.* from sales_return_master_tbl sr LEFT JOIN party_tbl p ON sr.party_id = p.party_id " +
                "WHERE sr.sale_return_id = " + sale_return_id, null);

        // moveToFirst is what places the cursor on the single master row; nothing is read before
        // it.
        if (cursor != null)
            cursor.moveToFirst();

        // Column 0, the return id, goes into the sale id field; column 1 is the invoice number
        // being returned against and column 2 the return's own number.
        saleBill.setSale_id(cursor.getInt(0));
        saleBill.setInvoice_no(cursor.getInt(1));
        saleBill.setReturn_invoice_no(cursor.getString(2));
        saleBill.setCompany_id(cursor.getInt(3));
        saleBill.setParty_id(cursor.getInt(4));
        // Dates are stored in ISO form and converted for display here; the save methods convert
        // the other way with toIsoDate.
        saleBill.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(5)));
        saleBill.setDue_date(FormatUtils.toDisplayDate(cursor.getString(6)));
        saleBill.setInvoice_notes(cursor.getString(7));
        saleBill.setState(cursor.getString(8));
        saleBill.setTaxable_amount(cursor.getDouble(9));
        saleBill.setSgst_tax_amount(cursor.getDouble(10));
        saleBill.setCgst_tax_amount(cursor.getDouble(11));
        saleBill.setIgst_tax_amount(cursor.getDouble(12));
        saleBill.setDiscount_amount(cursor.getDouble(13));
        saleBill.setRound_off(cursor.getDouble(14));
        saleBill.setTotal_amount(cursor.getDouble(15));
        saleBill.setPaid_amount(cursor.getDouble(16));
        saleBill.setPayment_mode(cursor.getInt(17));
        saleBill.setPayment_ref_no(cursor.getString(18));
        // Only id, name, phone, GST number and address are copied; party columns 21, 22 and 25 are
        // skipped.
        party = new Party();
        party.setParty_id(cursor.getInt(20));
        party.setParty_name(cursor.getString(23));
        party.setParty_phone(cursor.getString(24));
        party.setParty_gst_number(cursor.getString(26));
        party.setParty_address(cursor.getString(27));
        saleBill.setParty(party);

        cursor.close(); //sales return details

        // product_name follows every sdm column, which puts it at index 29; adding a column to
        // sales_return_details_tbl moves it.
        Cursor cursor2 = db.rawQuery("SELECT sdm.*, p.product_name FROM sales_return_details_tbl sdm " +
                "LEFT JOIN product_tbl p ON sdm.product_id = p.product_id " +
                "WHERE sdm.sale_return_id = " + sale_return_id, null);

        cursor2.moveToFirst();

        // An empty detail result leaves the item list empty instead of failing, because
        // isAfterLast is true right after a failed moveToFirst on an empty cursor.
        while (!cursor2.isAfterLast()) {
            salesBillItem = new SalesBillItem();
            salesBillItem.setSale_detail_id(cursor2.getInt(0));
            salesBillItem.setSale_id(cursor2.getInt(1));
            salesBillItem.setProduct_id(cursor2.getInt(3));
            salesBillItem.setProduct_name(cursor2.getString(29));
            salesBillItem.setQty(cursor2.getDouble(11));
            salesBillItem.setMeasurement_id(cursor2.getInt(7));
            salesBillItem.setMeasurement(cursor2.getString(8));
            salesBillItem.setSale_rate(cursor2.getDouble(9));

            double basePrice;
            // Strips tax from a tax-inclusive rate: rate 118 with gst_per 18 gives 118 / 1.18 =
            // 100. An exclusive price, or a rate of 0 percent, keeps the rate itself as the base
            // price.
            if(cursor2.getInt(10) == 1 && cursor2.getDouble(13) > 0){ //if including_gst & gstper > 0
                basePrice = cursor2.getDouble(9) / ((cursor2.getDouble(13) / 100) + 1);
                salesBillItem.setBase_price(basePrice);
            }else{
                salesBillItem.setBase_price(cursor2.getDouble(9));
            }

            // Column 10 holds 1 for a tax-inclusive price; any other value is read as exclusive.
            salesBillItem.setIncluding_gst((cursor2.getInt(10) == 1));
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
     * Records a purchased plan in sub_tbl with today as payment date and an expiry computed from
     * the plan name, returning the new row id or -1. A POS_ prefix does not change the length:
     * MONTH and POS_MONTH both give 30 days.
     */
    public long insertSubscription(String order_id, String payment_ref_id, String plan_name, double amount) {
        SQLiteDatabase db = this.getWritableDatabase();
        long lastRowId = -1;

        Date startDate;
        try {
            // NONE is refused before any transaction starts; the finally block still runs, skips
            // endTransaction because inTransaction is false, and closes the handle.
            if (plan_name.equals("NONE")) {
                return -1;
            }

            startDate = new Date();
            String start_date = new SimpleDateFormat("yyyy-MM-dd").format(startDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());

            // Plan lengths in days; a plan name not listed below leaves days at 0, and the row is
            // then stored with a null expiry_date.
            int days = 0;

            if (plan_name.equals("MONTH") || plan_name.equals("POS_MONTH")) {
                days = 30;
            } else if (plan_name.equals("3MONTH") || plan_name.equals("POS_3MONTH")) {
                days = 90;
            } else if (plan_name.equals("6MONTH") || plan_name.equals("POS_6MONTH")) {
                days = 180;
            } else if (plan_name.equals("YEAR") || plan_name.equals("POS_YEAR")) {
                days = 365;
            }else if(plan_name.equals("POS_LIFETIME")){
                // POS_LIFETIME is handled like the other plans, adding 9333 days, so it still gets
                // a concrete expiry date rather than a null one.
                days = 9333;
            }

            String end_date = null;
            if (days > 0) {
                // Calendar.add rolls over month and year ends, so a 30-day plan starting on day D
                // expires on D + 30 whatever the month lengths are.
                c.add(Calendar.DATE, days);  // number of days to add
                end_date = dateFormat.format(c.getTime());
            }

            db.beginTransaction();
            ContentValues values = new ContentValues();

            values.put("order_id", order_id);
            values.put("payment_ref_id", payment_ref_id);
            values.put("plan_name", plan_name);
            values.put("payment_date", start_date);
            values.put("expiry_date", end_date);
            values.put("payment_amount", amount);

            // insert returns -1 on failure; returning then skips setTransactionSuccessful, so
            // endTransaction in the finally block rolls the insert back.
            lastRowId = db.insert("sub_tbl", null, values);

            if (lastRowId == -1) {
                return -1;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Guarded because the NONE branch returns before beginTransaction, and endTransaction
            // is not valid without an open transaction.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        }
        return lastRowId;
    }

    /**
     * Rewrites the two unit ids and the rate of the conversion row matched by unit_conversation_id
     * and returns how many rows changed, 0 when the id is not found.
     */
    public long updateUnitConversion(UnitConvo unitConvo) {
        SQLiteDatabase db = this.getWritableDatabase();
        long rowCount = -1;

        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();

            values.put("first_unit_id", unitConvo.getPrimary_unit());
            values.put("second_unit_id", unitConvo.getSecond_unit());
            values.put("rate", unitConvo.getConvo_rate());

            // The id is bound as a selection argument, so it is never spliced into the SQL text.
            rowCount = db.update("measurements_conv_tbl", values, "unit_conversation_id=?", new String[]{String.valueOf(unitConvo.getUnit_convo_id())});
            if (rowCount == -1)
                return -1;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        return rowCount;
    }

    /**
     * Returns 404 when the account still has movement rows that belong to other documents, meaning
     * it is in use, and 100 otherwise; the two codes are plain ints the caller compares against.
     */
    public int checkBankCashUsage(Integer bank_cash_id){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            int records = 0;
            // A row is counted only when its reference_object is not BANK and its reference_id
            // differs from this account id, so a row matching either is ignored. A null id renders
            // as bank_cash_id = null, which matches no row and yields 100.
            String query = "SELECT IFNULL(COUNT(*),0) as records FROM transaction_movement  WHERE bank_cash_id = " + bank_cash_id + " AND reference_object != 'BANK' AND reference_id != " + bank_cash_id;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                records = cursor.getInt(0);
                if(records > 0) {
                    cursor.close();
                    // Both cursor and handle are closed here because the early return skips the
                    // close below.
                    db.close();
                    return 404;
                }
            }
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return 100;
    }

    /**
     * Builds the HSN summary for the default company and current financial year: sales lines minus
     * sales-return lines, netted per HSN code, product and unit.
     */
    public List<HSN> getHsnSummaryForNonGst(String from_date, String to_date) {

        SQLiteDatabase db = this.getReadableDatabase();
        List<HSN> hsnList = new ArrayList<>();
        // The inner query sums sales lines and, after UNION ALL, return lines multiplied by -1;
        // the outer GROUP BY adds the two. Selling 10 units and returning 3 of one product and
        // unit gives qty 7. Display dates are converted with toIsoDate before they reach date().
        String query = "SELECT hsn_code, product_id, product_name, "
                + " unit_id, unit_short, unit_name, SUM(qty) as qty, "
                + " SUM(total_amount) as total_amount, SUM(taxable_amount) as taxable_amount, "
                + " SUM(igst) as igst, SUM(cgst) as cgst, SUM(sgst) as sgst, SUM(cess_amount) as cess_amount "
                + " FROM (SELECT p.hsn_code, p.product_id, p.product_name, "
                + " m.unit_id, m.unit_short, m.unit_name, SUM(sd.qty) as qty, "
                + " SUM(sd.total_amount) as total_amount, SUM(sd.taxable_amount) as taxable_amount, "
                + " SUM(sd.igst) as igst, SUM(sd.cgst) as cgst, SUM(sd.sgst) as sgst, SUM(sd.cess_amount) as cess_amount"
                + " FROM " + SALES_DETAILS_TABLE + " sd "
                + " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id "
                + " LEFT JOIN " + PRODUCT_TABLE + " p ON sd.product_id = p.product_id "
                + " LEFT JOIN measurements_tbl m ON sd.measurement_id = m.unit_id "
                + " WHERE s.invoice_date >= date('" + FormatUtils.toIsoDate(from_date) + "') "
                + " AND s.invoice_date <= date('" + FormatUtils.toIsoDate(to_date) + "') "
                + " AND s.company_id = ( SELECT company_id FROM " + BillingDatabaseHelper.COMPANY_TABLE + " WHERE is_default = 1 ) "
                + " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "
                + " GROUP BY p.hsn_code, p.product_id, m.unit_id "
                + " UNION ALL "
                + " SELECT p.hsn_code, p.product_id, p.product_name,"
                + " m.unit_id, m.unit_short, m.unit_name, (SUM(sd.qty) * -1) as qty, "
                + " (SUM(sd.total_amount) * -1) as total_amount, (SUM(sd.taxable_amount) * -1) as taxable_amount, "
                + " (SUM(sd.igst) *- 1) as igst, (SUM(sd.cgst) * -1) " + " as cgst, (SUM(sd.sgst) * -1) as sgst, (SUM(sd.cess_amount) *-1) as cess_amount "
                + " FROM sales_return_details_tbl sd "
                + " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id "
                + " LEFT JOIN " + PRODUCT_TABLE + " p ON sd.product_id = p.product_id "
                + " LEFT JOIN measurements_tbl m ON sd.measurement_id = m.unit_id "
                + " WHERE s.invoice_date >= date('" + FormatUtils.toIsoDate(from_date) + "') "
                + " AND s.invoice_date <= date('" + FormatUtils.toIsoDate(to_date) + "') "
                + " AND s.company_id = ( SELECT company_id FROM " + BillingDatabaseHelper.COMPANY_TABLE + " WHERE is_default = 1 ) "
                + " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "
                + " GROUP BY p.hsn_code, p.product_id, m.unit_id) "
                + " GROUP BY hsn_code, product_id, unit_id";
        Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // Column 1 (product_id) and column 3 (unit_id) serve only the grouping and are not
            // copied into the HSN object.
            HSN hsn = new HSN();
            hsn.setHsn_code(cursor.getString(0));
            hsn.setDescription(cursor.getString(2));
            // The unit code joins unit_short and unit_name with a dash; a line whose unit has no
            // match in measurements_tbl gets Java's rendering of two nulls, null-null.
            String uqc = cursor.getString(4) + "-" + cursor.getString(5);
            hsn.setUqc(uqc);
            hsn.setTotal_qty(cursor.getDouble(6));
            hsn.setTotal_value(cursor.getDouble(7));
            hsn.setTaxable_amount(cursor.getDouble(8));
            hsn.setIgst_amount(cursor.getDouble(9));
            hsn.setCgst_amount(cursor.getDouble(10));
            hsn.setSgst_amount(cursor.getDouble(11));
            hsn.setCess_amount(cursor.getDouble(12));


            hsnList.add(hsn);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return hsnList;
    }

    /**
     * Returns up to 20 sales returns of the default company and current year, newest first. The
     * invoice_no argument is compared with sale_return_id: 0 loads the first page, any other value
     * loads rows with a smaller id, so callers pass the smallest id of the previous page.
     */
    public List<SalesItem> listSaleReturns(int invoice_no) {

        List<SalesItem> saleBillList = new ArrayList<>();
        SalesItem sales;
        String query;

        SQLiteDatabase db = this.getReadableDatabase();

        // Both branches share the same columns, filters, order and limit and differ only in the id
        // bound.
        if (invoice_no != 0) {
            query = "select sm.sale_return_id, sm.return_invoice_no, sm.invoice_no, sm.invoice_date, sm.total_amount, sm.paid_amount, pt.party_name " +
                    " from sales_return_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id " +
                    " WHERE sm.sale_return_id < " + invoice_no +
                    "  AND sm.company_id = ( SELECT company_id FROM " + BillingDatabaseHelper.COMPANY_TABLE + " WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.sale_return_id DESC " +
                    " LIMIT 20 ";
        } else {
            query = "select sm.sale_return_id, sm.return_invoice_no, sm.invoice_no, sm.invoice_date, sm.total_amount, sm.paid_amount, pt.party_name " +
                    " from sales_return_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id " +
                    " WHERE sm.company_id = ( SELECT company_id FROM " + BillingDatabaseHelper.COMPANY_TABLE + " WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.sale_return_id DESC LIMIT 20 ";
        }

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            sales = new SalesItem();
            sales.setSale_id(cursor.getInt(0));
            // The return's own number goes into sale_invoiceno and the invoice number being
            // returned against, read as text, into purchase_invoiceno.
            sales.setSale_invoiceno(cursor.getInt(1));
            sales.setPurchase_invoiceno(cursor.getString(2));
            sales.setSale_date(FormatUtils.toDisplayDate(cursor.getString(3)));
            sales.setCustomer_name(cursor.getString(6));
            sales.setSale_amount(cursor.getDouble(4));
            // Due is total minus paid: a 500 return with 200 paid shows 300 outstanding.
            double prev_due = cursor.getDouble(4) - cursor.getDouble(5);
            sales.setDue_amount(prev_due);

            saleBillList.add(sales);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return saleBillList;
    }

    /**
     * Stores subscription details that already carry their own dates and amount, returning the new
     * row id or -1. Every field must be non-null and non-blank, and a NONE plan is refused, before
     * any transaction is opened.
     */
    public long insertSubscriptionData(Data sub_data) {

        SQLiteDatabase db = this.getWritableDatabase();
        long lastRowId = -1;

        try {
            if ((sub_data.getOid() == null || sub_data.getOid().trim().isEmpty())
                    || (sub_data.getPrid() == null || sub_data.getPrid().trim().isEmpty())
                    || (sub_data.getPln() == null || sub_data.getPln().trim().isEmpty())
                    || (sub_data.getSdate() == null || sub_data.getSdate().trim().isEmpty())
                    || (sub_data.getEdate() == null || sub_data.getEdate().trim().isEmpty())
                    || (sub_data.getAmt() == null || sub_data.getAmt().trim().isEmpty())
                    || sub_data.getPln().equals("NONE")) {
                return -1;
            }

            db.beginTransaction();
            ContentValues values = new ContentValues();

            values.put("order_id", sub_data.getOid());
            values.put("payment_ref_id", sub_data.getPrid());
            values.put("plan_name", sub_data.getPln());
            values.put("payment_date", sub_data.getSdate());
            values.put("expiry_date", sub_data.getEdate());
            // The amount arrives as text; a value parseDouble rejects throws inside the
            // transaction, the catch logs it, and the method returns -1 with nothing written.
            values.put("payment_amount", Double.parseDouble(sub_data.getAmt()));

            lastRowId = db.insert("sub_tbl", null, values);

            if (lastRowId == -1) {
                return -1;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Needed because the validation branch returns before beginTransaction is called.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        }
        return lastRowId;
    }

    /**
     * Copies the live database file, encrypted with the cipher from
     * BackupCipherFactory.createCipher, to the path in uri, then records the backup time in the
     * settings and shows a Toast. importDatabase reverses the process with getImportCipher.
     */
    public void backupDatabase(String uri) {
        // The file name repeats the value of DATABASE_NAME as a literal; the two must stay equal
        // for backup to read the database actually in use.
        String inFileName = context.getDatabasePath("tryon_billing.db").toString();
        try {
            File dbFile = new File(inFileName);
            FileInputStream fis = new FileInputStream(dbFile);

            BackupCipherFactory cipherFactory = new BackupCipherFactory();
            Cipher cipher = cipherFactory.createCipher();


            // FileOutputStream takes a file-system path, so uri has to be a plain path rather than
            // a content URI string.
            FileOutputStream output = new FileOutputStream(uri);

            CipherOutputStream cos = new CipherOutputStream(output, cipher);

            // Transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file; writing only length bytes keeps the last, partly
            // filled buffer from adding stale bytes.
            while ((length = fis.read(buffer)) > 0) {
                cos.write(buffer, 0, length);
            }

            // Close the streams
            cos.flush();
            // Closing the CipherOutputStream runs the cipher's final step and writes the last
            // block; flush alone does not, so the backup is complete only after close.
            cos.close();
            fis.close();
            Calendar c = Calendar.getInstance();
            // hh is the hour on the 12-hour clock; the text is stored as-is under
            // LAST_LOCAL_BACKUP_TIME.
            String current_time = new SimpleDateFormat("dd MMM yyyy hh:mm").format(c.getTime());
            updateSetting("LAST_LOCAL_BACKUP_TIME", current_time);

            Toast.makeText(context, "Backup Completed" + "\nfile path: " + uri, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "Unable to backup database. Retry", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // SQLite helper for the billing database.

    public static final String DATABASE_NAME = "tryon_billing.db";

    /**
     * Table names used in string-built SQL; CHEQUE_TABLE is the table saveChequeDeposit updates.
     */
    public static final String PARTY_TABLE = "party_tbl";
    public static final String CHEQUE_TABLE = "cheque_tbl";
    public static final String EXPENSE_TABLE = "expense_tbl";

    /**
     * Finds the first UPI-printing account of the default company, leaving out cashBankId when it
     * is positive; 0 or a negative id searches all accounts. Returns null when no account matches.
     */
    public CashBankModel findUpiCashBank(int cashBankId) {

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "";
        if(cashBankId > 0){
            query = "select * from cash_bank_tbl WHERE print_upi = 1 " +
                    "AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND cash_bank_id != ";
            query = query + cashBankId;
        } else {
            query = "select * from cash_bank_tbl WHERE print_upi = 1 " +
                    "AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ";
        }

        CashBankModel cb = null;
        // Create a new CashBank object
        try {
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    // Columns 0 to 13 are mapped by position in cash_bank_tbl order;
                    // findCashBankById uses the same mapping, so a schema change must update both.
                    cb = new CashBankModel();

                    cb.setCash_bank_id(cursor.getInt(0));
                    cb.setCompany_id(cursor.getInt(1));
                    cb.setCash_bank_name(cursor.getString(2));
                    cb.setIsbank(cursor.getInt(3));
                    cb.setOpening_bal(cursor.getDouble(4));
                    cb.setOpening_bal_date(FormatUtils.toDisplayDate(cursor.getString(5)));
                    cb.setPrint_upi(cursor.getInt(6));
                    cb.setPrint_bank_account(cursor.getInt(7));
                    cb.setBank_account_no(cursor.getString(8));
                    cb.setIfsc_code(cursor.getString(9));
                    cb.setBank_name(cursor.getString(10));
                    cb.setUpi_id(cursor.getString(11));
                    cb.setAccount_holder_name(cursor.getString(12));
                    cb.setIs_default(cursor.getInt(13));
                }

                cursor.close();
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cb;
    }

    /**
     * Loads up to 20 PARTY ledger rows for one party in the current financial year, latest entry
     * date first with ledger_id breaking ties. ledgerId 0 loads the first page; a positive value
     * keeps only rows with a smaller ledger_id, so callers pass the last_ledger_id of the final
     * row shown.
     */
    public List<EachTransaction> getPartyLedgerPage(int partyId, int ledgerId){

        List<EachTransaction> ledgers = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query = "SELECT * FROM ledger_tbl ".concat(" WHERE ledger_for = 'PARTY' AND party_id = ").concat(partyId + "")
                    .concat(" AND financial_year_id = ")
                    .concat("( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ")
                    .concat("  ORDER BY ").concat(" date(entry_date) DESC, ledger_id DESC LIMIT 20");

            if (ledgerId > 0)
                query = "SELECT * FROM ledger_tbl ".concat(" WHERE ledger_id < ").concat(ledgerId + "")
                        .concat(" AND  ledger_for = 'PARTY' AND party_id = ").concat(partyId + "")
                        .concat("  AND financial_year_id = ")
                        .concat("( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ")
                        .concat("  ORDER BY ").concat(" date(entry_date) DESC, ledger_id DESC LIMIT 20");

            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    EachTransaction transaction = new EachTransaction();
                    // Column 0 is ledger_id, kept so that the next page request can start below
                    // it.
                    transaction.setLast_ledger_id(cursor.getInt(0));
                    transaction.setTransaction_id(cursor.getInt(6));
                    transaction.setTransaction_type(cursor.getString(3));
                    transaction.setTransaction_number(cursor.getString(7));
                    // entry_date is converted with toLongDate here, unlike the display dates used
                    // by the sales lists.
                    transaction.setTransaction_date(FormatUtils.toLongDate(cursor.getString(2)));
                    transaction.setTotal(cursor.getDouble(10));
                    transaction.setBalance(cursor.getDouble(12));

                    ledgers.add(transaction);
                    cursor.moveToNext();
                }

                cursor.close();
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ledgers;
    }

    /**
     * Builds GSTR-3B figures for inter-state sales of the default company in the current year:
     * outward supplies bucketed by tax kind, then inter-state supplies per state for unregistered
     * and composition buyers. Each part is computed from sales and then reduced by the matching
     * sales returns.
     */
    public Gstr3B getGstr3BReport(String from, String to) {

        SQLiteDatabase db = this.getReadableDatabase();

        Gstr3B gstr3B = new Gstr3B();

        // Years and month names come from the same strings that are bound into the queries below.
        gstr3B.setStart_year(FormatUtils.toYear(from));
        gstr3B.setEnd_year(FormatUtils.toYear(to));
        gstr3B.setStart_month(FormatUtils.toMonthName(from));
        gstr3B.setEnd_month(FormatUtils.toMonthName(to));

        OutwordSupply o3B = new OutwordSupply();

        ArrayList<Double> nonzero = new ArrayList<>();
        ArrayList<Double> nil = new ArrayList<>();
        ArrayList<Double> zero = new ArrayList<>();
        ArrayList<Double> nongst = new ArrayList<>();

        // Only invoices whose states differ from the default company's state are counted. One row
        // comes back per gst_per and gst_id pair, with columns 0 taxable, 1 cess, 2 igst, 3 cgst,
        // 4 sgst, 5 gst_name and 6 the rate.
        String query = "select SUM(sd.taxable_amount) as taxable_amount , " +
                " SUM(sd.cess_amount) as cess_amount, " +
                " SUM(sd.igst) as igst, SUM(sd.cgst) as cgst, SUM(sd.sgst) as sgst, g.gst_name, g.igst as taxrate" +
                " from sales_details_tbl sd " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id "

                .concat(" WHERE ")
                .concat("  s.invoice_date >= date(?)")
                .concat(" AND s.invoice_date <= date(?)")

                .concat(" AND ")
                .concat(" s.states != (SELECT company_state FROM company_tbl WHERE is_default = 1) ")

                .concat(" AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ")

                .concat(" AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ")
                .concat(" GROUP BY sd.gst_per, sd.gst_id ");

        // from and to go straight into SQLite date(), unlike getHsnSummaryForNonGst which converts
        // them first, so they must already be in a form date() parses.
        Cursor cursor = db.rawQuery(query, new String[]{from, to});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // A row goes to nil when named Exempted, to nongst when named Non-Gst, to nonzero when
            // its rate is above 0 and to zero otherwise. Each row adds five values in the order
            // taxable, igst, cgst, sgst, cess, so two taxed rates leave ten values in nonzero.
            if (cursor.getString(5).equals("Exempted")) {
                nil.add(cursor.getDouble(0));
                nil.add(cursor.getDouble(2));
                nil.add(cursor.getDouble(3));
                nil.add(cursor.getDouble(4));
                nil.add(cursor.getDouble(1));
            } else if (cursor.getString(5).equals("Non-Gst")) {
                nongst.add(cursor.getDouble(0));
                nongst.add(cursor.getDouble(2));
                nongst.add(cursor.getDouble(3));
                nongst.add(cursor.getDouble(4));
                nongst.add(cursor.getDouble(1));
            } else if (cursor.getDouble(6) > 0) {
                nonzero.add(cursor.getDouble(0));
                nonzero.add(cursor.getDouble(2));
                nonzero.add(cursor.getDouble(3));
                nonzero.add(cursor.getDouble(4));
                nonzero.add(cursor.getDouble(1));
            } else {
                zero.add(cursor.getDouble(0));
                zero.add(cursor.getDouble(2));
                zero.add(cursor.getDouble(3));
                zero.add(cursor.getDouble(4));
                zero.add(cursor.getDouble(1));
            }
            cursor.moveToNext();
        }

        o3B.setNonzero(nonzero);
        o3B.setZero(zero);
        o3B.setNil(nil);
        o3B.setNongst(nongst);
        // Inward supplies are not computed in this method and are set to an empty list.
        o3B.setInward(new ArrayList<>());

        cursor.close();

        /* Adjust sale return from outword supply */

        cursor = db.rawQuery("select SUM(sd.taxable_amount) as taxable_amount , " +
                " SUM(sd.cess_amount) as cess_amount, " +
                " SUM(sd.igst) as igst, SUM(sd.cgst) as cgst, SUM(sd.sgst) as sgst, g.gst_name, g.igst as taxrate" +
                " from sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id "

                .concat(" WHERE ")
                .concat("  s.invoice_date >= date(?)")
                .concat(" AND s.invoice_date <= date(?)")

                .concat(" AND ")
                .concat(" s.states != (SELECT company_state FROM company_tbl WHERE is_default = 1) ")

                .concat(" AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ")

                .concat(" AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ")
                .concat(" GROUP BY sd.gst_per, sd.gst_id "), new String[]{from, to});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            // Returns use the same bucket rules. When the sales pass left a bucket at exactly five
            // values, each slot is replaced by subtractColumnValue on the matching column;
            // otherwise the return values go through addScaledValue with a factor of -1.0.
            if (cursor.getString(5).equals("Exempted")) {

                if (nil.size() == 5) {
                    // Slot and column pairs keep the order the sales loop used: slot 0 column 0
                    // taxable, 1 column 2 igst, 2 column 3 cgst, 3 column 4 sgst, 4 column 1 cess.
                    nil.set(0, BillingHelpers.subtractColumnValue(cursor, 0, nil.get(0).doubleValue()));
                    nil.set(1, BillingHelpers.subtractColumnValue(cursor, 2, nil.get(1).doubleValue()));
                    nil.set(2, BillingHelpers.subtractColumnValue(cursor, 3, nil.get(2).doubleValue()));
                    nil.set(3, BillingHelpers.subtractColumnValue(cursor, 4, nil.get(3).doubleValue()));
                    nil.set(4, BillingHelpers.subtractColumnValue(cursor, 1, nil.get(4).doubleValue()));
                } else {
                    BillingHelpers.addScaledValue(cursor, 0, -1.0, nil);
                    BillingHelpers.addScaledValue(cursor, 2, -1.0, nil);
                    BillingHelpers.addScaledValue(cursor, 3, -1.0, nil);
                    BillingHelpers.addScaledValue(cursor, 4, -1.0, nil);
                    BillingHelpers.addScaledValue(cursor, 1, -1.0, nil);
                }
            } else if (cursor.getString(5).equals("Non-Gst")) {

                if (nongst.size() == 5) {
                    nongst.set(0, BillingHelpers.subtractColumnValue(cursor, 0, nongst.get(0).doubleValue()));
                    nongst.set(1, BillingHelpers.subtractColumnValue(cursor, 2, nongst.get(1).doubleValue()));
                    nongst.set(2, BillingHelpers.subtractColumnValue(cursor, 3, nongst.get(2).doubleValue()));
                    nongst.set(3, BillingHelpers.subtractColumnValue(cursor, 4, nongst.get(3).doubleValue()));
                    nongst.set(4, BillingHelpers.subtractColumnValue(cursor, 1, nongst.get(4).doubleValue()));
                } else {
                    BillingHelpers.addScaledValue(cursor, 0, -1.0, nongst);
                    BillingHelpers.addScaledValue(cursor, 2, -1.0, nongst);
                    BillingHelpers.addScaledValue(cursor, 3, -1.0, nongst);
                    BillingHelpers.addScaledValue(cursor, 4, -1.0, nongst);
                    BillingHelpers.addScaledValue(cursor, 1, -1.0, nongst);
                }
            } else if (cursor.getDouble(6) > 0) {

                if (nonzero.size() == 5) {
                    nonzero.set(0, BillingHelpers.subtractColumnValue(cursor, 0, nonzero.get(0).doubleValue()));
                    nonzero.set(1, BillingHelpers.subtractColumnValue(cursor, 2, nonzero.get(1).doubleValue()));
                    nonzero.set(2, BillingHelpers.subtractColumnValue(cursor, 3, nonzero.get(2).doubleValue()));
                    nonzero.set(3, BillingHelpers.subtractColumnValue(cursor, 4, nonzero.get(3).doubleValue()));
                    nonzero.set(4, BillingHelpers.subtractColumnValue(cursor, 1, nonzero.get(4).doubleValue()));
                } else {
                    BillingHelpers.addScaledValue(cursor, 0, -1.0, nonzero);
                    BillingHelpers.addScaledValue(cursor, 2, -1.0, nonzero);
                    BillingHelpers.addScaledValue(cursor, 3, -1.0, nonzero);
                    BillingHelpers.addScaledValue(cursor, 4, -1.0, nonzero);
                    BillingHelpers.addScaledValue(cursor, 1, -1.0, nonzero);
                }
            } else {

                if (zero.size() == 5) {
                    zero.set(0, BillingHelpers.subtractColumnValue(cursor, 0, zero.get(0).doubleValue()));
                    zero.set(1, BillingHelpers.subtractColumnValue(cursor, 2, zero.get(1).doubleValue()));
                    zero.set(2, BillingHelpers.subtractColumnValue(cursor, 3, zero.get(2).doubleValue()));
                    zero.set(3, BillingHelpers.subtractColumnValue(cursor, 4, zero.get(3).doubleValue()));
                    zero.set(4, BillingHelpers.subtractColumnValue(cursor, 1, zero.get(4).doubleValue()));
                } else {
                    BillingHelpers.addScaledValue(cursor, 0, -1.0, zero);
                    BillingHelpers.addScaledValue(cursor, 2, -1.0, zero);
                    BillingHelpers.addScaledValue(cursor, 3, -1.0, zero);

                    BillingHelpers.addScaledValue(cursor, 4, -1.0, zero);
                    BillingHelpers.addScaledValue(cursor, 1, -1.0, zero);
                }
            }

            cursor.moveToNext();
        }

        cursor.close();

        /*  End Sale Return adjustment */

        /* ------- Inter state supplies to unregistered  COMPOSITION -----------*/

        ArrayList<InterStateSupply> IGSTs = new ArrayList<>();

        // Grouped by destination state and buyer GST type, with columns 0 taxable, 1 igst, 2 state
        // and 3 buyer type.
        Cursor cursor5 = db.rawQuery("select SUM(sd.taxable_amount) as taxable_amount , " +
                " SUM(sd.igst) as igst, s.states, p.party_gst_type " +
                " from sales_details_tbl sd " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id "

                .concat(" WHERE ")
                .concat("  s.invoice_date >= date(?)")
                .concat(" AND s.invoice_date <= date(?)")
                .concat(" AND ")
                .concat(" s.states != (SELECT company_state FROM company_tbl WHERE is_default = 1) ")
                .concat(" AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ")
                .concat(" AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ")
                .concat(" GROUP BY s.states, p.party_gst_type "), new String[]{from, to});

        cursor5.moveToFirst();

        while (!cursor5.isAfterLast()) {

            // findOrAddSupplyState is called with the state name for every row, so sales to one
            // state from both buyer types accumulate into the entry it returns for that name.
            InterStateSupply supply = FormatUtils.findOrAddSupplyState(IGSTs, cursor5.getString(2));

            supply.setSupply_state(cursor5.getString(2));
            // Only Unregistered/Consumer and Registered - Composite rows change the amounts; rows
            // of any other buyer type add nothing.
            if (cursor5.getString(3).equals("Unregistered/Consumer")) {
                supply.setuTaxableValue(supply.getuTaxableValue() + cursor5.getDouble(0));
                supply.setuIgst(supply.getuIgst() + cursor5.getDouble(1));
            } else if (cursor5.getString(3).equals("Registered - Composite")) {
                supply.setcTaxableValue(supply.getcTaxableValue() + cursor5.getDouble(0));
                supply.setcIgst(supply.getcIgst() + cursor5.getDouble(1));
            }

            cursor5.moveToNext();
        }
        cursor5.close();

        // Same grouping over sales returns; the loop below subtracts them, so a state with 1000 of
        // unregistered sales and 200 of returns ends at 800.
        Cursor cursor6 = db.rawQuery("select SUM(sd.taxable_amount) as taxable_amount , " +
                " SUM(sd.igst) as igst, s.states, p.party_gst_type " +
                " from sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id "

                .concat(" WHERE ")
                .concat("  s.invoice_date >= date(?)")
                .concat(" AND s.invoice_date <= date(?)")
                .concat(" AND ")
                .concat(" s.states != (SELECT company_state FROM company_tbl WHERE is_default = 1) ")
                .concat(" AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ")
                .concat(" AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ")
                .concat(" GROUP BY s.states, p.party_gst_type "), new String[]{from, to});

        cursor6.moveToFirst();

        while (!cursor6.isAfterLast()) {

            InterStateSupply supply = FormatUtils.findOrAddSupplyState(IGSTs, cursor6.getString(2));

            supply.setSupply_state(cursor6.getString(2));

            if (cursor6.getString(3).equals("Unregistered/Consumer")) {

                supply.setuTaxableValue(supply.getuTaxableValue() - cursor6.getDouble(0));
                supply.setuIgst(supply.getuIgst() - cursor6.getDouble(1));
            } else if (cursor6.getString(3).equals("Registered - Composite")) {

                supply.setcTaxableValue(supply.getcTaxableValue() - cursor6.getDouble(0));
                supply.setcIgst(supply.getcIgst() - cursor6.getDouble(1));
            }

            cursor6.moveToNext();
        }
        cursor6.close();

        db.close();

        gstr3B.setOutwordSupply(o3B);
        gstr3B.setInterStateSupplies(IGSTs);

        return gstr3B;
    }

    /**
     * Marks a cheque as deposited or transferred and posts the matching cash or bank movement in
     * one transaction; true from the try block means both writes committed.
     */
    public boolean saveChequeDeposit(ChequeModel model) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Start the transaction.
            db.beginTransaction();

            // Read inside the transaction so the movement row is tagged with the current financial
            // year.
            int yearId = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            ContentValues chequeUpValues = new ContentValues();
            chequeUpValues.put("status", model.getStatus());
            chequeUpValues.put("transfer_date", FormatUtils.toIsoDate(model.getDeposite_date()));
            chequeUpValues.put("deposite_account_id", model.getDeposite_account_id());
            chequeUpValues.put("cheque_deposite_desc", model.getCheque_desc());

            String ID = String.valueOf(model.getCheque_id());
            int isUpdated = db.update(CHEQUE_TABLE, chequeUpValues, "cheque_id=?", new String[]{ID});

            if (isUpdated != -1) {
                ContentValues ledgerValues = new ContentValues();
                ledgerValues.put("company_id", model.getCompany_id());
                ledgerValues.put("reference_object", "CHEQUE");
                ledgerValues.put("reference_id", model.getCheque_id());

                // A party id of 0 or less is stored as SQL NULL rather than 0.
                if (model.getParty_id() > 0) {
                    ledgerValues.put("party_id", model.getParty_id());
                } else {
                    ledgerValues.putNull("party_id");
                }

                ledgerValues.put("bank_cash_id", model.getDeposite_account_id());

                // The description is chosen by isbank first: a bank account gives Cheque Transfer;
                // otherwise SALERETURN, PURCHASE, MONEYOUT and EXPENSE cheques give Cheque
                // Withdrawal and every other source Cheque Deposite.
                if (model.getIsbank() == 1) {
                    ledgerValues.put("transaction_desc", "Cheque Transfer (" + model.getParty_name() + ")");
                } else if (model.getRef_obj().equals("SALERETURN") || model.getRef_obj().equals("PURCHASE")
                        || model.getRef_obj().equals("MONEYOUT") || model.getRef_obj().equals("EXPENSE")) {

                    ledgerValues.put("transaction_desc", "Cheque Withdrawal (" + model.getParty_name() + ")");
                } else {
                    ledgerValues.put("transaction_desc", "Cheque Deposite (" + model.getParty_name() + ")");
                }

                ledgerValues.put("transaction_date", FormatUtils.toIsoDate(model.getDeposite_date()));

                // Direction depends only on the source object: those four outgoing types post DR,
                // so a PURCHASE cheque is DR even when its description says Transfer, and every
                // other source posts CR.
                if (model.getRef_obj().equals("SALERETURN") || model.getRef_obj().equals("PURCHASE")
                        || model.getRef_obj().equals("MONEYOUT") || model.getRef_obj().equals("EXPENSE")) {

                    ledgerValues.put("amount_type", "DR");
                } else {
                    ledgerValues.put("amount_type", "CR");
                }

                // The cheque is settled in full: total and paid both equal the cheque amount and
                // the balance is 0.
                ledgerValues.put("total_amount", model.getAmount());
                ledgerValues.put("paid_amount", model.getAmount());
                ledgerValues.put("balance", 0);
                ledgerValues.put("financial_year_id", yearId);

                long result = db.insert("transaction_movement", null, ledgerValues);

                // Only this branch calls setTransactionSuccessful; every false return lets
                // endTransaction roll back the cheque update as well.
                if (result != -1) {
                    // completed
                    db.setTransactionSuccessful();
                    return true;
                } else {

                    return false;
                }

            } else {

                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();

            return true;
        } finally {
            //end the transaction
            db.endTransaction();
            //close the database
            db.close();
        }
    }

    /**
     * Removes an estimate's ledger entries, detail lines and master row in one transaction, so a
     * failure part-way rolls all three back. It returns true on every path, including after a
     * caught exception.
     */
    public boolean deleteSaleEstimate(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Start the transaction.
            db.beginTransaction();

            // Only ledger rows tagged SALEESTIMATE are matched, so another document type with the
            // same numeric id keeps its entries.
            db.delete("ledger_tbl", "reference_id = ? AND reference_object = 'SALEESTIMATE' ",
                    new String[]{Integer.toString(id)});
            db.delete("sales_estimate_details_tbl", "sale_estimate_id = ? ", new String[]{Integer.toString(id)});
            db.delete("sales_estimate_master_tbl", "sale_estimate_id = ? ", new String[]{Integer.toString(id)});

            db.setTransactionSuccessful();

        } catch (Exception e) {
            /*    Error in between database transaction */
            e.printStackTrace();
        } finally {
            //end the transaction
            db.endTransaction();
            //close the database
            db.close();
        }
        return true;
    }

    /**
     * Loads one cash or bank account by id with no company filter, returning null when the id has
     * no row.
     */
    public CashBankModel findCashBankById(int cashBankId) {

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "select * from cash_bank_tbl WHERE cash_bank_id = ";
        query = query + cashBankId;

        CashBankModel cb = null;
        // Create a new CashBank object
        try {
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    cb = new CashBankModel();

                    cb.setCash_bank_id(cursor.getInt(0));
                    cb.setCompany_id(cursor.getInt(1));
                    cb.setCash_bank_name(cursor.getString(2));
                    cb.setIsbank(cursor.getInt(3));
                    cb.setOpening_bal(cursor.getDouble(4));
                    cb.setOpening_bal_date(FormatUtils.toDisplayDate(cursor.getString(5)));
                    cb.setPrint_upi(cursor.getInt(6));
                    cb.setPrint_bank_account(cursor.getInt(7));
                    cb.setBank_account_no(cursor.getString(8));
                    cb.setIfsc_code(cursor.getString(9));
                    cb.setBank_name(cursor.getString(10));
                    cb.setUpi_id(cursor.getString(11));
                    cb.setAccount_holder_name(cursor.getString(12));
                    cb.setIs_default(cursor.getInt(13));
                }

                cursor.close();
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cb;
    }


    public static final String gstStateCodeTableName = "gst_state_code_tbl";
    /**
     * Same ledger_tbl that other methods here name as a literal; deleteSale and deleteSaleOrder
     * use this constant.
     */
    public static final String ledgerTableName = "ledger_tbl";

    /**
     * Finds a product of the default company by its code, joined with its GST rate and unit name.
     * Returns a new empty Product, not null, when nothing matches; when codes repeat, the first by
     * product_name wins.
     */
    public Product getProductByCode(String productCode) {
        Product product = new Product();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String query = "select t.*, g.gst_id, g.igst, u.unit_name from product_tbl as t "+
                " LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id  "+
                " LEFT JOIN measurements_tbl u ON t.unit_id = u.unit_id "+
                " WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) AND t.product_code = ?";

        query += " ORDER BY t.product_name";
        // String.valueOf turns a null code into the text null, which is then bound as an ordinary
        // string.
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] { String.valueOf(productCode) });
        if (cursor != null && cursor.moveToFirst()) {
            product.setProduct_id(cursor.getInt(0));
            product.setProduct_type(cursor.getInt(1));
            product.setProduct_name(cursor.getString(2));
            product.setProduct_code(cursor.getString(3));
            product.setHsn_code(cursor.getString(4));
            product.setSale_price(cursor.getDouble(5));
            product.setPurchase_price(cursor.getDouble(6));
            // Column 7 of product_tbl is not copied.
            product.setStock(cursor.getDouble(8));
            product.setMeasurement_id(cursor.getInt(9));
            product.setSale_tax_excluding(cursor.getInt(10));
            product.setPurchase_tax_excluding(cursor.getInt(11));

            // Index 15 is the first column after t.*, which ties these indexes to product_tbl
            // having 15 columns; gst_per takes g.igst, the full rate.
            product.setGst_id(cursor.getInt(15));
            product.setGst_per(cursor.getDouble(16));

            product.setMeasurements(cursor.getString(17));
        }
        if (cursor != null) {
            cursor.close();
        }
        sqLiteDatabase.close();
        return product;
    }


    /**
     * Overwrites the live database file with the decrypted contents of importFile, using
     * getImportCipher, then shows a Toast and notifies resultCallback when one is given.
     */
    public void importDatabase(String importFile, ResultCallback resultCallback) {
        String DB_PATH = this.context.getDatabasePath("tryon_billing.db").toString();
        //Source file
        String backup_temp = importFile;
        try {
            File fileTemp = new File(backup_temp);
            FileInputStream fis = new FileInputStream(fileTemp);

            // get cipher instance
            Cipher decipher = new BackupCipherFactory().getImportCipher();
            // Opening the output truncates the current database file before any byte is decrypted,
            // so the old contents are gone from this point on.
            FileOutputStream fos = new FileOutputStream(DB_PATH);
            CipherOutputStream cos = new CipherOutputStream(fos, decipher);
            byte[] b = new byte[1024];
            int i=fis.read(b);
            while(i>0) {
                cos.write(b, 0, i);
                i = fis.read(b);
            }
            cos.flush();
            // close runs the decipher's final step, which writes the last decrypted block to the
            // database file.
            cos.close();
            fis.close();

            if (resultCallback != null) {
                resultCallback.onFailure();
            }
            Toast.makeText(this.context, "Import Completed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            if (resultCallback != null) {
                resultCallback.onSuccess();
            }
            Toast.makeText(this.context, "Unable to import database. Retry", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }



    /**
     * Sets is_default to 0 on every company row, outside any transaction and without closing the
     * handle. Until another company is marked default, every query here that picks the company
     * with is_default = 1 finds none and matches no rows.
     */
    public boolean clearDefaultCompany() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv= new ContentValues();
        cv.put("is_default", 0);
        db.update(COMPANY_TABLE, cv, null, null);
        return true;
    }


    /**
     * Deletes a sale and what references it: details, stock movements, ledger, cash and bank
     * movements and cheques tagged SALE, and finally the master row, in one transaction. Returns
     * true whether or not the transaction committed.
     */
    public boolean deleteSale(Integer sale_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(SALES_DETAILS_TABLE, "sale_id = ? ", new String[] { Integer.toString(sale_id) });
            // stock_transaction, ledger_tbl, transaction_movement and cheque_tbl are shared by
            // several document types, so each delete also filters on reference_object SALE.
            db.delete("stock_transaction", "reference_id = ? AND reference_object = 'SALE' ", new String[] { String.valueOf(sale_id) });

            db.delete(ledgerTableName, "reference_id = ? AND reference_object = 'SALE' ", new String[] { Integer.toString(sale_id) });
            db.delete("transaction_movement", "reference_id = ? AND reference_object = 'SALE' ", new String[] { Integer.toString(sale_id) });
            db.delete("cheque_tbl", "reference_id = ? AND reference_object = 'SALE' ", new String[] { Integer.toString(sale_id) });

            // The master row goes last, after every row that refers to this sale_id.
            db.delete("sales_master_tbl", "sale_id = ? ", new String[] { Integer.toString(sale_id) });

            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }


    /**
     * Returns the running balance of the default company's Cash account: all CR paid amounts minus
     * all DR paid amounts in the current financial year and every year whose start_date is
     * earlier. 5000 received and 1200 paid out gives 3800. With no Cash account the result is 0.
     */
    public double getCashBalance() {
        SQLiteDatabase db = this.getReadableDatabase();
        double balance = 0;
        // The left joins keep the account row when it has no credits or no debits; IFNULL then
        // counts the missing side as 0.
        String query = "SELECT (IFNULL(cr.cr,0) -  IFNULL(dr.dr,0)) as balance  FROM cash_bank_tbl cb " +
                " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as cr, bank_cash_id " +
                " FROM transaction_movement" +
                " WHERE amount_type = 'CR' " +
                " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                " AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1))  "+
                " GROUP BY bank_cash_id) as cr ON cb.cash_bank_id = cr.bank_cash_id " +
                " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as dr, bank_cash_id " +
                " FROM transaction_movement" +
                " WHERE amount_type = 'DR' " +
                " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                " AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1))  "+
                " GROUP BY bank_cash_id) as dr ON cb.cash_bank_id = dr.bank_cash_id " +
                " WHERE cb.isbank = 0 AND cash_bank_name = 'Cash' "+
                " AND cb.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " ORDER BY cb.cash_bank_id DESC LIMIT 2 ";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            try {
                // The query may return two Cash accounts, but only the first, the highest
                // cash_bank_id, is read.
                if (cursor.moveToFirst()) {
                    balance = cursor.getDouble(0);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                cursor.close();
                db.close();
            }
        }
        return balance;
    }

    /**
     * Returns the category with this id in the default company, or a new ProductCategory with no
     * fields set when none matches.
     */
    public ProductCategory getCategoryById(int category_id) {

        ProductCategory category = new ProductCategory();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from product_category_tbl WHERE company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) AND category_id ='" + category_id + "'";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                category.setCategory_id(cursor.getInt(0));
                category.setCategory_name(cursor.getString(1));
            }
            cursor.close();
        }
        db.close();
        return category;
    }

    /**
     * Inserts a product, creating its category by name when needed and, for positive stock, an
     * Opening Stock movement, all in one transaction.
     */
    public boolean insertProduct(Product product) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {

            // The product id and company id are read before beginTransaction; the new id comes
            // from getNextId on product_tbl and is written explicitly.
            int product_id = this.getNextId(db, PRODUCT_TABLE, "product_id");
            int category_id = 0;
            int company_id = queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1");
            db.beginTransaction();
            // Category table
            if (product.getCategoryName() != null && !product.getCategoryName().isEmpty() && !product.getCategoryName().equals("None")) {

                Cursor cCategory = db.rawQuery("SELECT category_id FROM product_category_tbl " +
                        " WHERE category_name = ? " +
                        " AND company_id = " + company_id + " LIMIT 1", new String[] { product.getCategoryName() });
                if (cCategory != null) {
                    try {
                        if (cCategory.moveToFirst()) {
                            category_id = cCategory.getInt(0);
                        }
                    } finally {
                        cCategory.close();
                    }
                }
                // No category of this name exists yet: one is inserted with the next id, and the
                // row id insert returns becomes the product's category id.
                if (category_id <= 0) {
                    category_id = this.getNextId(db, "product_category_tbl", "category_id");
                    ContentValues cv = new ContentValues();
                    cv.put("category_id", category_id);
                    cv.put("category_name", product.getCategoryName());
                    cv.put("company_id", company_id);
                    long categoryResult = db.insert("product_category_tbl", null, cv);
                    if (categoryResult == -1) {
                        return false;
                    }
                    else {
                        category_id = (int) categoryResult;
                        product.setCategory_id(category_id);
                    }
                }
                else {
                    product.setCategory_id(category_id);
                }

            } else {
                product.setCategory_id(0);
            }

            // Product table
            ContentValues cv = new ContentValues();

            if (product.getProduct_image() != null) {
                cv.put("product_image", product.getProduct_image());
            }
            cv.put("product_id", product_id);
            cv.put("product_type", product.getProduct_type());
            cv.put("product_name", product.getProduct_name());
            cv.put("product_code", product.getProduct_code());
            cv.put("hsn_code", product.getHsn_code());
            cv.put("sale_price", product.getSale_price());
            cv.put("purchase_price", product.getPurchase_price());
            cv.put("gst_id", product.getGst_id());
            cv.put("stock", product.getStock());
            cv.put("unit_id", product.getMeasurement_id());
            cv.put("sale_tax_excluding", product.getSale_tax_excluding());
            cv.put("purchase_tax_excluding", product.getPurchase_tax_excluding());
            cv.put("category_id", product.getCategory_id());
            cv.put("company_id", company_id);

            long result = db.insert(PRODUCT_TABLE, null, cv);
            if (result != -1) {

                // Only stock above 0 gets an opening movement: CR, dated today, priced at the
                // purchase price, with display and actual quantity both equal to the stock. Stock
                // of 0 or less writes no movement.
                if (product.getStock() > 0) {
                    // insert stock transaction
                    Date today = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String transaction_date = df.format(today);

                    ContentValues cvStockTransaction = new ContentValues();
                    // The movement id comes from getNextStockTransactionId on the same handle,
                    // inside the open transaction.
                    cvStockTransaction.put("stock_transaction_id", this.getNextStockTransactionId(db));
                    cvStockTransaction.put("company_id", company_id);
                    cvStockTransaction.put("reference_object", "PRODUCT");
                    cvStockTransaction.put("reference_id", result);
                    cvStockTransaction.put("product_id", product_id);
                    cvStockTransaction.put("transaction_desc", "Opening Stock");
                    cvStockTransaction.put("transaction_date", transaction_date);
                    cvStockTransaction.put("display_qty", product.getStock());
                    cvStockTransaction.put("actual_qty", product.getStock());
                    cvStockTransaction.put("amount_type", "CR");
                    cvStockTransaction.put("price_unit", product.getPurchase_price());
                    cvStockTransaction.put("financial_year_id", queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1"));
                    long stockTransactionResult = db.insert("stock_transaction", null, cvStockTransaction);
                    // A failed movement insert returns before setTransactionSuccessful, so the
                    // product and any new category roll back with it.
                    if (stockTransactionResult == -1) {
                        return false;
                    }
                }
                db.setTransactionSuccessful();
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        } finally {
            db.endTransaction();
            db.close();
        }
    }


    /**
     * Makes one printer the only default and sets what it prints for. All rows are cleared first
     * and the chosen row is set second in one transaction; if printerId matches no row, false is
     * returned before committing, so the old default stays.
     */
    public boolean setDefaultPrinter(int printerId, String printerFor) {
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            db.beginTransaction();
            //reset all to non default if there are existing default printer

            ContentValues contentValues = new ContentValues();
            contentValues.put("is_default", 0);
            db.update("printers_tbl", contentValues, null, null);


            //set default printer
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("is_default", 1);
            contentValues2.put("printer_for", printerFor);
            // update returns the count of changed rows, so 0 means printerId was not found.
            long result2 = db.update("printers_tbl", contentValues2, "printer_id = ? ", new String[] { Integer.toString(printerId) });
            if (result2 <= 0){
                return false;
            }
            else{
                db.setTransactionSuccessful();
                return true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return true;
        }
        finally
        {
            db.endTransaction();
            db.close();
        }
    }


    /**
     * Same cascade as deleteSale for a sale order: movements, cheques and ledger rows tagged
     * SALEORDER, then details and master, in one transaction; returns true on every path.
     */
    public boolean deleteSaleOrder(Integer sale_order_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("transaction_movement", "reference_id = ? AND reference_object = 'SALEORDER' ", new String[] { Integer.toString(sale_order_id) });
            db.delete("cheque_tbl", "reference_id = ? AND reference_object = 'SALEORDER' ", new String[] { Integer.toString(sale_order_id) });
            db.delete(ledgerTableName, "reference_id = ? AND reference_object = 'SALEORDER' ", new String[] { Integer.toString(sale_order_id) });
            db.delete("sales_order_details_tbl", "sale_order_id = ? ", new String[] { Integer.toString(sale_order_id) });
            db.delete("sales_order_master_tbl", "sale_order_id = ? ", new String[] { Integer.toString(sale_order_id) });

            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }


    /**
     * Lists up to 20 movements with a paid amount above 0 on the default company's Cash account in
     * the current year, newest transaction_id first. 0 loads the first page; any other value loads
     * ids below it.
     */
    public List<Transaction> getTransactions(int last_transaction_id) {
        List<Transaction> transactionList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // If several accounts of the company are named Cash, the scalar subquery takes the first
        // row SQLite returns.
        String query = "select t.*, pt.party_name  from transaction_movement t " +
                " LEFT JOIN party_tbl pt ON t.party_id = pt.party_id " +
                " WHERE t.bank_cash_id = (SELECT cash_bank_id FROM cash_bank_tbl " +
                " WHERE cash_bank_name = 'Cash' AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " ) " +
                " AND t.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " AND t.paid_amount > 0 ";

        if (last_transaction_id != 0) {
            query += " AND t.transaction_id < " + last_transaction_id;
            query += " ORDER BY t.transaction_id DESC " +
                    " LIMIT 20";
        } else {
            query += " ORDER BY t.transaction_id DESC LIMIT 20 ";
        }

        Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Transaction m = new Transaction();
            // Columns are read by position from t.*; party_name, appended after them, by its name.
            m.setTransaction_id(cursor.getInt(0));
            m.setReference_object(cursor.getString(2));
            m.setReference_id(cursor.getInt(3));
            m.setParty_id(cursor.getInt(4));
            m.setTransaction_desc(cursor.getString(6));
            m.setTransaction_date(FormatUtils.toDisplayDate(cursor.getString(7)));
            m.setAmount_type(cursor.getString(8));
            m.setTotal_amount(cursor.getDouble(9));
            m.setPaid_amount(cursor.getDouble(10));
            m.setBalance(cursor.getDouble(11));
            m.setParty_name(cursor.getString(cursor.getColumnIndexOrThrow("party_name")));

            transactionList.add(m);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return transactionList;
    }


    /**
     * Returns up to 20 categories of the default company, highest id first. A search with
     * non-empty text takes precedence and ignores last_category_id; otherwise last_category_id
     * pages below that id, with 0 for the first page.
     */
    public List<ProductCategory> getProductCategories(int last_category_id, boolean isSearch, String searchText) {

        List<ProductCategory> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query;
        String[] queryArgs = null;
        // searchText is only read when isSearch is true, so it may be null only when isSearch is
        // false.
        if (isSearch && searchText.length() > 0) {
            query = "select * from product_category_tbl WHERE category_name LIKE  ?";
            query += " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ";
            query += " ORDER BY category_id DESC LIMIT 20";
            // The text is bound with % on both sides, so oil matches both Hair oil and oil can.
            queryArgs = new String[] { "%" + searchText + "%" };
        } else {
            if (last_category_id != 0) {

                query = "select * from product_category_tbl WHERE  company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND category_id < " +
                        last_category_id + " ORDER BY category_id DESC LIMIT 20";
            } else {
                query = "select * from product_category_tbl WHERE  company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  ORDER BY category_id DESC LIMIT 20";
            }

        }

        Cursor cursor = db.rawQuery(query, queryArgs);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductCategory category = new ProductCategory();
            category.setCategory_id(cursor.getInt(0));
            category.setCategory_name(cursor.getString(1));
            list.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Makes the Bluetooth printer at printerAddress and printerPort the only default, reusing a
     * saved row when address and port match ignoring case, or inserting a new row otherwise.
     */
    public boolean setDefaultBluetoothPrinter(String printerName, String printerPort, String printerAddress, String printerFor) {
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            db.beginTransaction();
            //reset all to non default if there are existing default printer

            ContentValues contentValues = new ContentValues();
            contentValues.put("is_default", 0);
            db.update("printers_tbl", contentValues, null, null);

            // Lower-casing both sides lets an address saved in upper case match one passed in
            // lower case.
            String query = "SELECT * FROM printers_tbl " +
                    " WHERE lower(printer_address) = ? " +
                    " and lower(printer_port) = ? " +
                    " LIMIT 1";
            // printerAddress and printerPort are lower-cased in Java, so neither may be null.
            Cursor cursor = db.rawQuery(query, new String[] { printerAddress.toLowerCase(), printerPort.toLowerCase() });
            long result = 0;
            if (cursor == null) {
                ContentValues cv = new ContentValues();
                cv.put("printer_name", printerName);
                cv.put("printer_address", printerAddress);
                cv.put("printer_port", printerPort);
                cv.put("printer_for", printerFor);
                cv.put("printer_connection_type", "bluetooth");
                cv.put("is_default", 1);
                result = db.insert("printers_tbl", null, cv);
                if (result == -1) {
                    return false;
                }
            }
            else{
                try {
                    // A matching row with a positive id is updated in place; a row with id 0, or
                    // no row at all, leads to an insert of a new default printer.
                    if (cursor.moveToFirst()) {
                        int printer_id = cursor.getInt(0);
                        if (printer_id > 0){
                            // printer already saved: make it the default one
                            ContentValues contentValues2 = new ContentValues();
                            contentValues2.put("is_default", 1);
                            contentValues2.put("printer_for", printerFor);
                            long result2 = db.update("printers_tbl", contentValues2, "printer_id = ? ", new String[] { Integer.toString(printer_id) });
                            if (result2 <= 0){
                                return false;
                            }
                        }
                        else{
                            ContentValues cv = new ContentValues();
                            cv.put("printer_name", printerName);
                            cv.put("printer_address", printerAddress);
                            cv.put("printer_port", printerPort);
                            cv.put("printer_for", printerFor);
                            cv.put("printer_connection_type", "bluetooth");
                            cv.put("is_default", 1);
                            result = db.insert("printers_tbl", null, cv);
                            if (result == -1) {
                                return false;
                            }
                        }
                    }
                    else{
                        ContentValues cv = new ContentValues();
                        cv.put("printer_name", printerName);
                        cv.put("printer_address", printerAddress);
                        cv.put("printer_port", printerPort);
                        cv.put("printer_for", printerFor);
                        cv.put("printer_connection_type", "bluetooth");
                        cv.put("is_default", 1);
                        result = db.insert("printers_tbl", null, cv);
                        if (result == -1) {
                            return false;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            // Reached after the insert or update; the earlier clear of every is_default flag
            // commits together with it.
            db.setTransactionSuccessful();
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return true;
        }
        finally
        {
            db.endTransaction();
            db.close();
        }
    }

    public static final String deliveryChallanMasterTable = "delivery_challan_master_tbl";

    /**
     * Loads one expense with its party, category and detail lines. The id must exist, because the
     * master cursor is read without checking that moveToFirst found a row.
     */
    public Expense getExpense(int expense_id) {
        Expense expense = new Expense();
        ArrayList<ExpenseItemList> expenseItemLists = new ArrayList<>();
        // ex.* fills indexes 0 to 19, p.* starts at 20 and ec.* at 40, so adding a column to
        // expense_tbl or party_tbl shifts the party and category indexes below.
        String expense_query = "select ex.*, p.*, ec.* from expense_tbl ex "
                + " LEFT JOIN party_tbl p ON ex.party_id = p.party_id "
                + " LEFT JOIN expense_category_tbl ec ON ex.expense_category_id = ec.expense_category_id "
                + " WHERE ex.expense_id = " + expense_id;

        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(expense_query, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        expense.setExpense_id(cursor.getInt(0));
        expense.setExpense_no(cursor.getString(1));
        expense.setCompany_id(cursor.getInt(2));
        expense.setExpense_date(FormatUtils.toDisplayDate(cursor.getString(3)));
        expense.setIsgst(cursor.getInt(4));
        expense.setExpense_category_id(cursor.getInt(5));
        expense.setParty_id(cursor.getInt(6));
        expense.setStates(cursor.getString(7));
        expense.setExpense_notes(cursor.getString(8));
        expense.setExpense_payment_mode(cursor.getInt(9));
        expense.setExpense_payment_ref_no(cursor.getString(10));
        expense.setTaxable_amount(cursor.getDouble(11));
        expense.setSgst_tax_amount(cursor.getDouble(12));
        expense.setCgst_tax_amount(cursor.getDouble(13));
        expense.setIgst_tax_amount(cursor.getDouble(14));
        expense.setDiscount_amount(cursor.getDouble(15));
        expense.setRound_off(cursor.getDouble(16));
        expense.setTotal_amount(cursor.getDouble(17));
        expense.setPaid_amount(cursor.getDouble(18));

        Party party = new Party();
        party.setParty_id(cursor.getInt(20));
        party.setParty_name(cursor.getString(23));
        party.setParty_phone(cursor.getString(24));
        party.setParty_gst_number(cursor.getString(26));
        party.setParty_address(cursor.getString(27));
        expense.setParty(party);

        ExpenseCategoryModel category = new ExpenseCategoryModel();
        category.setCategory_id(cursor.getInt(40));
        category.setCategory_name(cursor.getString(41));
        category.setExpense_type(cursor.getInt(42));
        expense.setCategory(category);
        cursor.close();

        // item_name and has_code follow the 22 detail columns at indexes 22 and 23; has_code is
        // what fills the HSN code.
        String details_query = "SELECT sdm.*, et.item_name, et.has_code"
                + " FROM expense_details_tbl sdm "
                + " LEFT JOIN expense_item_tbl et ON sdm.item_id = et.expense_item_id "
                + " WHERE sdm.expense_id = " + expense_id;

        Cursor details_cursor = sqLiteDatabase.rawQuery(details_query, null);
        details_cursor.moveToFirst();
        while (!details_cursor.isAfterLast()) {
            ExpenseItemList expenseItemList = new ExpenseItemList();
            expenseItemList.setExpense_item_detail_id(details_cursor.getInt(0));
            expenseItemList.setItem_id(details_cursor.getInt(3));
            expenseItemList.setItem_name(details_cursor.getString(22));
            expenseItemList.setHsn_code(details_cursor.getString(23));
            expenseItemList.setQty(details_cursor.getDouble(6));
            expenseItemList.setRate(details_cursor.getDouble(4));
            expenseItemList.setIncluding_gst(details_cursor.getInt(5) == 1);
            // Tax-inclusive rates are reduced to a base price: rate 112 with gst 12 gives 112 /
            // 1.12 = 100; otherwise the rate itself is the base.
            if (details_cursor.getInt(5) == 1
                    && details_cursor.getDouble(8) > 0) {
                expenseItemList.setBase_price(
                        details_cursor.getDouble(4)
                                / ((details_cursor.getDouble(8) / 100.00) + 1));
            } else {
                expenseItemList.setBase_price(details_cursor.getDouble(4));
            }
            expenseItemList.setTaxable_amount(details_cursor.getDouble(18));
            expenseItemList.setDiscount_per(details_cursor.getDouble(16));
            expenseItemList.setDiscount_amount(details_cursor.getDouble(17));
            expenseItemList.setGst_id(details_cursor.getInt(7));
            expenseItemList.setGst_per(details_cursor.getDouble(8));
            expenseItemList.setGst_amount(details_cursor.getDouble(19));
            expenseItemList.setGst_eligibility(details_cursor.getInt(15));
            expenseItemList.setTotal_amount(details_cursor.getDouble(20));
            expenseItemLists.add(expenseItemList);
            details_cursor.moveToNext();
        }

        expense.setExpensesDetails(expenseItemLists);
        details_cursor.close();
        sqLiteDatabase.close();
        return expense;
    }

    /**
     * Runs the given SQL text as-is, with no bound arguments, and returns the first column of its
     * first row as an int, or 0 when there is no row.
     */
    public int getIntFromQuery(String query) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        int value = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    value = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        sqLiteDatabase.close();
        return value;
    }

    /**
     * Saves a purchase order: master row, one detail row per item, a PARTY ledger entry, and
     * either a cheque or a cash or bank movement for the payment, all in one transaction that
     * commits only if every insert succeeds.
     */
    public boolean savePurchaseOrder(SaleBill bill, List<SaleProductDetails> sale_details) {
        // getCompany(0) is read before the write handle is opened and supplies the company state
        // and id used below.
        Company company = getCompany(0);
        // IGST applies when both states are known and differ
        boolean isigst = false;
        // Company state A with bill state B gives IGST; equal states, an empty state or the Select
        // State placeholder on either side gives CGST and SGST.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State") && bill.getState() != null && !bill.getState().equals("") && !bill.getState().equals("Select State")) {
            isigst = !company.getCompany_state().equals(bill.getState());
        }
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            int financialYear = queryInt(db,
                    "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
            // The party is resolved by name through the same handle inside the transaction, so
            // anything written for it there is undone if the order is refused below.
            bill.setParty_id(getOrCreateParty(db, bill.getParty_name(), company.getCompany_id()));

            // A duplicate order number in the same company and year shows a Toast and returns
            // false before the master row is written.
            if (checkPurchaseOrderExists(db, bill.getInvoice_no(), company.getCompany_id(), financialYear)) {
                Toast.makeText(context, "Purchase Order Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }

            ContentValues values = new ContentValues();
            values.put("order_no", bill.getInvoice_no());
            values.put("company_id", company.getCompany_id());
            values.put("party_id", bill.getParty_id());
            values.put("order_date",
                    FormatUtils.toIsoDate(bill.getInvoice_date()));
            values.put("due_date",
                    FormatUtils.toIsoDate(bill.getDue_date()));
            values.put("purchase_order_notes", bill.getInvoice_notes());
            values.put("taxable_amount", bill.getTaxable_amount());
            // Only the taxes of the chosen mode are kept: IGST orders store 0 for SGST and CGST,
            // and intra-state orders store 0 for IGST.
            values.put("sgst_tax_amount", isigst ? 0.0 : bill.getSgst_tax_amount());
            values.put("cgst_tax_amount", isigst ? 0.0 : bill.getCgst_tax_amount());
            values.put("igst_tax_amount", isigst ? bill.getIgst_tax_amount() : 0.0);
            values.put("discount_amount", bill.getDiscount_amount());
            values.put("round_off", bill.getRound_off());
            values.put("total_amount", bill.getTotal_amount());
            values.put("paid_amount", bill.getPaid_amount());
            values.put("states", bill.getState());
            values.put("payment_mode", bill.getPayment_mode());
            values.put("payment_ref_no", bill.getPayment_ref_no());
            values.put("financial_year_id", financialYear);
            long invoiceId = db.insert("purchase_order_master_tbl", null, values);

            if (invoiceId == -1) {
                return false;
            }

            for (SaleProductDetails s : sale_details) {
                ContentValues values2 = new ContentValues();
                values2.put("purchase_order_id", invoiceId);
                values2.put("purchase_order_no", bill.getInvoice_no());
                values2.put("product_id", s.getProduct_id());
                values2.put("product_description", s.getProduct_description());
                values2.put("product_serial_no", s.getProduct_serial_no());
                values2.put("hsn_code", s.getHsn_code());
                values2.put("measurement_id", s.getMeasurement_id());
                values2.put("measurement", s.getMeasurement());
                values2.put("rate", s.getSale_rate());
                values2.put("price_inclusive_tax", s.getPrice_inclusive_tax());
                values2.put("qty", s.getQty());
                values2.put("gst_id", s.getGst_id());
                // Per line the unused tax columns are written as SQL NULL rather than 0.
                values2.put("igst_per", isigst ? s.getIgst_per() : null);
                values2.put("igst", isigst ? s.getIgst() : null);
                values2.put("cgst_per", isigst ? null : s.getCgst_per());
                values2.put("cgst", isigst ? null : s.getCgst());
                values2.put("sgst_per", isigst ? null : s.getSgst_per());
                values2.put("sgst", isigst ? null : s.getSgst());
                values2.put("discount_per", s.getDiscount_per());
                values2.put("discount_per_unit", s.getDiscount_per_unit());
                values2.put("discount_amount", s.getDiscount_amount());
                values2.put("cess_per", s.getCess_per());
                values2.put("cess_amount", s.getCess_amount());
                values2.put("total_amount", s.getTotal_amount());
                values2.put("taxable_amount", s.getTaxable_amount());
                values2.put("gst_per", s.getGst_per());
                values2.put("gst_amount", s.getGst_amount());
                values2.put("financial_year_id", financialYear);
                // One failing detail insert aborts the whole order, including the master row and
                // lines already inserted.
                if (db.insert("purchase_order_details_tbl", null, values2) == -1) {
                    return false;
                }
            }

            ContentValues values3 = new ContentValues();
            values3.put("company_id", company.getCompany_id());
            values3.put("entry_date",
                    FormatUtils.toIsoDate(bill.getInvoice_date()));
            values3.put("transaction_desc", "Purchase Order");
            values3.put("ledger_for", "PARTY");
            values3.put("reference_object", "PURCHASEORDER");
            values3.put("reference_id", invoiceId);
            values3.put("reference_number", bill.getInvoice_no());
            values3.put("party_id", bill.getParty_id());
            values3.put("amount_type", "CR");
            values3.put("total_amount", bill.getTotal_amount());
            values3.put("paid_amount", bill.getPaid_amount());
            // The ledger balance is total minus paid: 1000 with 400 paid stores 600.
            values3.put("balance", bill.getTotal_amount() - bill.getPaid_amount());
            values3.put("financial_year_id", financialYear);
            if (db.insert("ledger_tbl", null, values3) == -1) {
                return false;
            }

            // payment_mode 2 means cheque and writes an OPEN cheque row for the paid amount; any
            // other value is taken as the cash_bank_id of the paying account, so mode 5 posts a DR
            // movement on account 5.
            if (bill.getPayment_mode() == 2) {
                ContentValues values4 = new ContentValues();
                values4.put("company_id", company.getCompany_id());
                values4.put("reference_object", "PURCHASEORDER");
                values4.put("reference_id", invoiceId);
                values4.put("party_id", bill.getParty_id());
                values4.put("received_date",
                        FormatUtils.toIsoDate(bill.getInvoice_date()));
                values4.put("status", "OPEN");
                values4.put("cheque_no", bill.getPayment_ref_no());
                values4.put("amount", bill.getPaid_amount());
                values4.put("financial_year_id", financialYear);
                if (db.insert("cheque_tbl", null, values4) == -1) {
                    return false;
                }
            } else {
                ContentValues values5 = new ContentValues();
                values5.put("company_id", company.getCompany_id());
                values5.put("reference_object", "PURCHASEORDER");
                values5.put("reference_id", invoiceId);
                values5.put("party_id", bill.getParty_id());
                values5.put("bank_cash_id", bill.getPayment_mode());
                values5.put("transaction_desc", "Purchase Order");
                values5.put("transaction_date",
                        FormatUtils.toIsoDate(bill.getInvoice_date()));
                values5.put("amount_type", "DR");
                values5.put("total_amount", bill.getTotal_amount());
                values5.put("paid_amount", bill.getPaid_amount());
                values5.put("balance", bill.getTotal_amount() - bill.getPaid_amount());
                values5.put("financial_year_id", financialYear);
                if (db.insert("transaction_movement", null, values5) == -1) {
                    return false;
                }
            }
            // Commit point; every earlier return ends the transaction without it, undoing all
            // inserts.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            boolean status = true;
            return status;
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
