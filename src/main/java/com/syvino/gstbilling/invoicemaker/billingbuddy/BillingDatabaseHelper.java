package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Data;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.UnitConvo;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.BackupCipherFactory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import strings.StringChecks;

/**
 * SQLite helper for the billing database.
 */
public class BillingDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    public static final String PRODUCT_TABLE = "product_tbl";

    public static final String TABLE_MEASUREMENTS_CONV = "measurements_conv_tbl";

    public static final String COMPANY_TABLE = "company_tbl";

    public static final String SALES_DETAILS_TABLE ="sales_details_tbl";

    public static final String TABLE_SALES_ESTIMATE_MASTER ="sales_estimate_master_tbl";

    public SaleBill loadSaleReturnBill(int sale_return_id) {
        SaleBill saleBill = new SaleBill();
        Party party;
        SalesBillItem salesBillItem;
        ArrayList<SalesBillItem> salesBillItems = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select sr.*,p.* from sales_return_master_tbl sr LEFT JOIN party_tbl p ON sr.party_id = p.party_id " +
                "WHERE sr.sale_return_id = " + sale_return_id, null);

        if (cursor != null)
            cursor.moveToFirst();

        // Reads only the first row and expects one to exist for this sale_return_id.
        saleBill.setSale_id(cursor.getInt(0));
        saleBill.setInvoice_no(cursor.getInt(1));
        saleBill.setReturn_invoice_no(cursor.getString(2));
        saleBill.setCompany_id(cursor.getInt(3));
        saleBill.setParty_id(cursor.getInt(4));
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
        party = new Party();
        // Party columns are read by position after sr.*, so the party block starts at index 20.
        // Adding or removing a column in sales_return_master_tbl shifts every party index below.
        party.setParty_id(cursor.getInt(20));
        party.setParty_name(cursor.getString(23));
        party.setParty_phone(cursor.getString(24));
        party.setParty_gst_number(cursor.getString(26));
        party.setParty_address(cursor.getString(27));
        saleBill.setParty(party);

        cursor.close(); //sales return details

        Cursor cursor2 = db.rawQuery("SELECT sdm.*, p.product_name FROM sales_return_details_tbl sdm " +
                "LEFT JOIN product_tbl p ON sdm.product_id = p.product_id " +
                "WHERE sdm.sale_return_id = " + sale_return_id, null);

        cursor2.moveToFirst();

        // With no detail rows the loop never runs and the bill gets an empty item list.
        while (!cursor2.isAfterLast()) {
            salesBillItem = new SalesBillItem();
            salesBillItem.setSale_detail_id(cursor2.getInt(0));
            salesBillItem.setSale_id(cursor2.getInt(1));
            salesBillItem.setProduct_id(cursor2.getInt(3));
            // product_name is the column appended after sdm.*, so it sits at index 29. It moves if
            // sales_return_details_tbl gains or loses a column.
            salesBillItem.setProduct_name(cursor2.getString(29));
            salesBillItem.setQty(cursor2.getDouble(11));
            salesBillItem.setMeasurement_id(cursor2.getInt(7));
            salesBillItem.setMeasurement(cursor2.getString(8));
            salesBillItem.setSale_rate(cursor2.getDouble(9));

            double basePrice;
            // Column 10 is the including-GST flag and column 13 the GST percent. The rate is only
            // divided when the flag is 1 and the percent is above zero; otherwise the stored rate
            // is already the base price.
            if(cursor2.getInt(10) == 1 && cursor2.getDouble(13) > 0){ //if including_gst & gstper > 0
                // Strips GST out of a GST-inclusive rate; for example, a rate of 118 at 18% gives
                // 118 / (0.18 + 1) = 100.
                basePrice = cursor2.getDouble(9) / ((cursor2.getDouble(13) / 100) + 1);
                salesBillItem.setBase_price(basePrice);
            }else{
                salesBillItem.setBase_price(cursor2.getDouble(9));
            }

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

    public long insertSubscription(String order_id, String payment_ref_id, String plan_name, double amount) {
        SQLiteDatabase db = this.getWritableDatabase();
        long lastRowId = -1;

        Date startDate;
        try {
            // "NONE" returns before beginTransaction, which is why the finally block checks
            // inTransaction before ending one.
            if (plan_name.equals("NONE")) {
                return -1;
            }

            startDate = new Date();
            String start_date = new SimpleDateFormat("yyyy-MM-dd").format(startDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());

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
                days = 9333;
            }

            String end_date = null;
            // Plan names outside the list leave days at 0, so the row is stored with a null
            // expiry_date.
            if (days > 0) {
                // Calendar.add rolls over month and year boundaries; for example, 30 days from 15
                // January gives 14 February.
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

            lastRowId = db.insert("sub_tbl", null, values);

            // Returning here skips setTransactionSuccessful, so the finally block ends the
            // transaction without committing.
            if (lastRowId == -1) {
                return -1;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction throws when no transaction is open, which is the case after the early
            // "NONE" return.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        }
        return lastRowId;
    }

    public long updateUnitConversion(UnitConvo unitConvo) {
        SQLiteDatabase db = this.getWritableDatabase();
        long rowCount = -1;

        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();

            values.put("first_unit_id", unitConvo.getPrimary_unit());
            values.put("second_unit_id", unitConvo.getSecond_unit());
            values.put("rate", unitConvo.getConvo_rate());

            // update returns the number of rows changed, which is 0 when no row has this
            // unit_conversation_id.
            rowCount = db.update("measurements_conv_tbl", values, "unit_conversation_id=?", new String[]{String.valueOf(unitConvo.getUnit_convo_id())});
            if (rowCount == -1)
                return -1;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The update is only committed when setTransactionSuccessful ran. After an exception,
            // endTransaction rolls it back.
            db.endTransaction();
            db.close();
        }

        return rowCount;
    }

    /**
     * Returns 404 when other movements use this bank/cash account and 100 otherwise. 100 is also
     * returned when the query throws.
     */
    public int checkBankCashUsage(Integer bank_cash_id){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            int records = 0;
            // A row counts only when reference_object is not 'BANK' and reference_id differs from
            // this account's id. Under SQL comparison rules, rows with a NULL reference_object are
            // not counted either.
            String query = "SELECT IFNULL(COUNT(*),0) as records FROM transaction_movement  WHERE bank_cash_id = " + bank_cash_id + " AND reference_object != 'BANK' AND reference_id != " + bank_cash_id;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                records = cursor.getInt(0);
                if(records > 0) {
                    cursor.close();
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

    public List<HSN> getHsnSummary2(String from_date, String to_date) {

        SQLiteDatabase db = this.getReadableDatabase();
        List<HSN> hsnList = new ArrayList<>();
        // Sales and sales returns are each grouped by HSN, product and unit, with return sums
        // negated, and the outer query adds them into net figures. For example, 10 units sold and
        // 3 returned give a quantity of 7. Both halves use the same ISO date range, the default
        // company and the current financial year.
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

            HSN hsn = new HSN();
            hsn.setHsn_code(cursor.getString(0));
            hsn.setDescription(cursor.getString(2));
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

    public List<SalesItem> listSaleReturns(int invoice_no) {

        List<SalesItem> saleBillList = new ArrayList<>();
        SalesItem sales;
        String query;

        SQLiteDatabase db = this.getReadableDatabase();

        // A nonzero invoice_no acts as a page cursor: only returns with a smaller sale_return_id
        // are listed, newest first, 20 at a time. Passing the last id of one page fetches the next
        // page, and 0 fetches the first.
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
            sales.setSale_invoiceno(cursor.getInt(1));
            sales.setPurchase_invoiceno(cursor.getString(2));
            sales.setSale_date(FormatUtils.toDisplayDate(cursor.getString(3)));
            sales.setCustomer_name(cursor.getString(6));
            sales.setSale_amount(cursor.getDouble(4));
            // Due is total minus paid; for example, 500 total with 200 paid leaves 300.
            double prev_due = cursor.getDouble(4) - cursor.getDouble(5);
            sales.setDue_amount(prev_due);

            saleBillList.add(sales);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return saleBillList;
    }

    public long insertSubscriptionData(Data sub_data) {

        SQLiteDatabase db = this.getWritableDatabase();
        long lastRowId = -1;

        try {
            // All six fields must be non-blank and the plan must not be "NONE"; otherwise nothing
            // is written and -1 is returned.
            if (StringChecks.isBlank(sub_data.getOid())
                    || StringChecks.isBlank(sub_data.getPrid())
                    || StringChecks.isBlank(sub_data.getPln())
                    || StringChecks.isBlank(sub_data.getSdate())
                    || StringChecks.isBlank(sub_data.getEdate())
                    || StringChecks.isBlank(sub_data.getAmt())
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
            // An amount that does not parse throws before the insert, so the catch leaves
            // lastRowId at -1.
            values.put("payment_amount", Double.parseDouble(sub_data.getAmt()));

            lastRowId = db.insert("sub_tbl", null, values);

            if (lastRowId == -1) {
                return -1;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        }
        return lastRowId;
    }

    public void backupDatabase(String uri) {
        // The backup is the raw database file run through the cipher from BackupCipherFactory, so
        // restoring it needs a matching cipher to decrypt.
        String inFileName = context.getDatabasePath("tryon_billing.db").toString();
        try {
            File dbFile = new File(inFileName);
            FileInputStream fis = new FileInputStream(dbFile);

            BackupCipherFactory cipherFactory = new BackupCipherFactory();
            Cipher cipher = cipherFactory.createCipher();


            FileOutputStream output = new FileOutputStream(uri);

            CipherOutputStream cos = new CipherOutputStream(output, cipher);

            // Transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop.
            while ((length = fis.read(buffer)) > 0) {
                cos.write(buffer, 0, length);
            }

            // Close the streams
            cos.flush();
            // Closing the CipherOutputStream finishes the cipher and writes its final block. flush
            // alone leaves the output incomplete.
            cos.close();
            fis.close();
            Calendar c = Calendar.getInstance();
            String current_time = new SimpleDateFormat("dd MMM yyyy hh:mm").format(c.getTime());
            // The backup time is recorded only after the streams closed without error, so a failed
            // backup keeps the previous time.
            updateSetting("LAST_LOCAL_BACKUP_TIME", current_time);

            Toast.makeText(context, "Backup Completed" + "\nfile path: " + uri, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "Unable to backup database. Retry", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
