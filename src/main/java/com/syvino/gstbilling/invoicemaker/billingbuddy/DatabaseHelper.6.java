package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * Used to show the duplicate-estimate Toast from saveSaleEstimate.
     */
    private Context context;


    public static final String PRODUCT_TABLE = "product_tbl";

    public static final String SALES_ESTIMATE_DETAILS_TABLE = "sales_estimate_details_tbl";

    public static final String COMPANY_TABLE = "company_tbl";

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
                salesBillItem.setBase_price((double) cursor.getDouble(9) / ((double) (cursor.getDouble(13) / 100) + 1));
            } else {
                salesBillItem.setBase_price((double) cursor.getDouble(9));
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
            if (estimateNumberExists(db, saleBill.getInvoice_no(), company.getCompany_id(), financialYearId)) {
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
    public List<com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN> getHsnSummary(String fromDate, String toDate) {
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
                new String[]{FormatUtils.toIsoDate(fromDate), FormatUtils.toIsoDate(toDate), fromDate, toDate});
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
    public List<com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN> getSalesReturnHsnSummary(String fromDate, String toDate) {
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
                new String[]{fromDate, toDate});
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

}
