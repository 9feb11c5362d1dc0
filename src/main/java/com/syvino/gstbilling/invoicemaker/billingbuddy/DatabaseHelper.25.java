package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.B2CS;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String COMPANY_TABLE = "company_tbl";
    public static final String productCategoryTableName = "product_category_tbl";

    private Context context;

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
    public List<B2CS> getB2csReport(String startDate, String endDate) {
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
            if (isChallanNumberExists(db, saleBill.getInvoice_no(), company.getCompany_id(), financialYearId)) {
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

}
