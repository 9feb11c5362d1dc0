package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.OrderHistory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.OutSupply;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.TransportModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the SQLite access layer. Each method opens its own database handle and closes it before
 * returning. Most queries scope rows to the company with is_default = 1 and the financial year
 * with is_current = 1, through inline subqueries.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String COMPANY_TABLE = "company_tbl";
    public static final String PARTY_TABLE = "party_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String SALES_DETAILS_TABLE = "sales_details_tbl";

    private Context context;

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

    public List<MoneyInOut> getRecentMoneyInOut(int id, boolean isMoneyOut) {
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

}
