package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.B2CL;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ChequeModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstInvoiceDetail;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String COMPANY_TABLE = "company_tbl";
    public static final String invoiceTermsConditionTable = "invoice_terms_condition_tbl";
    public static final String settingTable = "setting_tbl";
    public static final String EXPENSE_TABLE = "expense_tbl";
    public static final String SALES_DETAILS_TABLE = "sales_details_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";

    /**
     * Returns one row per sale and GST rate for registered parties of the default company in the
     * current financial year. Taxable and cess amounts are summed across detail lines that share a
     * rate. from and to go through SQLite date(), so they must be in a form date() accepts, such
     * as yyyy-MM-dd.
     */
    public List<GstInvoiceDetail> getGstInvoiceDetails(String from, String to) {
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

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(from), String.valueOf(to)});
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
    public List<SalesItem> getPurchaseListBefore(int id) {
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
    public List<B2CL> getB2clInvoices(String from, String to) {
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

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(from), String.valueOf(to)});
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
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(from), String.valueOf(from)});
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

}
