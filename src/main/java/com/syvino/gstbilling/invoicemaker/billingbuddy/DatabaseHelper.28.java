package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CDNUR;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseCategoryModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gst;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each public method opens its own database handle and closes it. The lookup helpers that take a
 * SQLiteDatabase leave the handle open, so they can run inside the caller's transaction.
 */
public  class DatabaseHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 8;
    public static final String EXPENSE_TABLE = "expense_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String COMPANY_TABLE = "company_tbl";
    public static final String TRANSPORT_TABLE = "transport_tbl";

    public List<CDNUR> getCreditNotesForConsumers(String fromDate, String toDate) {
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

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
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
}
