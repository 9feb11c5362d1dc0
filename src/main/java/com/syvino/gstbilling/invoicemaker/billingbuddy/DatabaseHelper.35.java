package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.B2CL;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.B2CS;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CDNUR;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstInvoiceDetail;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstProduct;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstrOneReportData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String SALES_DETAILS_TABLE = "sales_details_tbl";
    public static final String EXPENSE_TABLE = "expense_tbl";

    public static final String COMPANY_TABLE = "company_tbl";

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
}
