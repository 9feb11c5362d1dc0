package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Exempted;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstInvoiceDetail;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstrOneReportData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper for the billing reports and records. Every method shown closes the database before
 * returning, so callers must not keep a handle obtained from it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String SALES_DETAILS_TABLE = "sales_details_tbl";
    public static final String COMPANY_TABLE = "company_tbl";

    /**
     * Builds the exempted/nil-rated summary from sale lines with gst_per == 0, in the default
     * company's current financial year. It runs four queries and appends their rows in a fixed
     * order: unregistered out-of-state, unregistered same-state, registered same-state, registered
     * out-of-state. A party type that is null or empty counts as unregistered. Each state
     * condition is the exact negation of its pair, so every zero-rated line lands in exactly one
     * bucket. If no company has is_default = 1, or no year is current, the subquery yields NULL
     * and the list comes back empty.
     */
    public List<Exempted> getExemptedSales(String fromDate, String viewByDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Exempted> exempteds = new ArrayList<>();
        Cursor cursor = null;
        // Date range bound as query arguments
        String[] dateArgs = {String.valueOf(fromDate), String.valueOf(viewByDate)};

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

}
