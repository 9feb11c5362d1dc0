package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DateFormatUtils;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String PRODUCT_TABLE = "product_tbl";

    public static final String SALES_ESTIMATE_DETAILS_TABLE = "sales_estimate_details_tbl";

    private Context context;

    /**
     * Saves an edited sale estimate in one transaction: deletes removed detail rows, updates the
     * master row, upserts each detail row and upserts the ledger entry. It returns false on an
     * early exit, such as a duplicate estimate number, and true otherwise.
     */
    public boolean saveSaleEstimate(SaleBill saleBill, List<SaleProductDetails> saleProductDetails,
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
                    && estimateNumberExists(database, saleBill.getInvoice_no(), company.getCompany_id(), financialYearId)) {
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
            values.put("estimate_date", DateFormatUtils.toIsoDate(saleBill.getInvoice_date()));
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
                ledgerValues.put("entry_date", DateFormatUtils.toIsoDate(saleBill.getInvoice_date()));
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
                ledgerValues.put("entry_date", DateFormatUtils.toIsoDate(saleBill.getInvoice_date()));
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
        String[] dateArgs = new String[]{DateFormatUtils.toIsoDate(dateFrom), DateFormatUtils.toIsoDate(dateTo),
                DateFormatUtils.toIsoDate(dateFrom), DateFormatUtils.toIsoDate(dateTo)};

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

}
