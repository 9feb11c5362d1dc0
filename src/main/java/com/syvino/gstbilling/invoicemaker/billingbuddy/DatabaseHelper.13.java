package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ConvoModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.UnitConvoModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method here opens its own database from the helper and closes it before returning. The
 * exception is getNextId, which works on a database handle supplied by the caller.
 */
public class DatabaseHelper extends SQLiteOpenHelper {


    public static final String COMPANY_TABLE = "company_tbl";

    public static final String PRODUCT_TABLE = "product_tbl";


    public static final String PURCHASE_ORDER_MASTER_TBL = "purchase_order_master_tbl";



    public double getPurchaseReturnTaxTotal(String startDate, String endDate){
        SQLiteDatabase db = this.getReadableDatabase();
        double tax_total = 0;
        // Only the company flagged is_default = 1 counts. If no company is flagged, the subquery
        // yields NULL, no row matches and the total stays 0. Both date bounds are inclusive and
        // compared as text, so invoice_date must hold plain YYYY-MM-DD values to fall inside the
        // range.
        final String queryGetTaxInfo = "SELECT SUM(sgst_tax_amount) as sgst, SUM(cgst_tax_amount) as cgst,  SUM(igst_tax_amount) as igst FROM purchase_return_master_tbl WHERE  company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) AND invoice_date >= date(?) AND invoice_date <= date(?) ";

        Cursor c = db.rawQuery(queryGetTaxInfo, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if(c != null ){
            try{
                if(c.moveToFirst()){
                    // An aggregate query without GROUP BY returns exactly one row even when no
                    // invoice matches. The three tax heads are added into one figure, e.g. SGST 90
                    // + CGST 90 + IGST 0 gives 180.
                    tax_total = c.getDouble(0) + c.getDouble(1) + c.getDouble(2);
                }

            }finally {
                c.close();
            }


        }
        db.close();
        return tax_total;
    }


    /**
     * The caller owns db and must close it; this method leaves it open. The result is the highest
     * existing id plus one, e.g. MAX 41 gives 42. On an empty table MAX is NULL.
     */
    public int getNextId(SQLiteDatabase db, String table,
                         String idcol){
        String query = "SELECT MAX(" + idcol + ") FROM " + table;
        int nextId = 0;

        Cursor c = db.rawQuery(query, null);
        if(c != null){
            try {
                if(c.moveToFirst()){
                    nextId = c.getInt(0);
                }
            } finally {
                c.close();
            }
        } else {
            // If no cursor comes back, the row count stands in for the current maximum.
            nextId = (int) DatabaseUtils.queryNumEntries(db, table);
        }

        return ++nextId;
    }

    public boolean deleteCashBank(Integer bankId){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            // The movements and the account are removed in one transaction, so either both deletes
            // are kept or neither is.
            db.beginTransaction();
            // Movements referencing the account are deleted before the account row itself.
            db.delete("transaction_movement", "bank_cash_id = ? ", new String[]{Integer.toString(bankId)});
            db.delete("cash_bank_tbl", "cash_bank_id = ? ", new String[]{Integer.toString(bankId)});
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * This returns the units that unitId converts to, not unitId itself. Each row describes the
     * second unit of one conversion.
     */
    public List<Units> getUnitsForPrimary(int unitId){
        List<Units> units = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT uc.*, u.unit_name as primary_unit_name, u.unit_short as primary_unit_short_name,  u2.unit_name, u2.unit_short   FROM measurements_conv_tbl uc  LEFT JOIN measurements_tbl u ON uc.first_unit_id = u.unit_id  LEFT JOIN measurements_tbl u2 ON uc.second_unit_id = u2.unit_id  WHERE uc.first_unit_id = "+unitId;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            Units u = new Units();
            // The indexes are positional. Columns 0-3 come from measurements_conv_tbl, 4-5 are the
            // primary unit's name and short name, and 6-7 are the second unit's. Index 2 is the
            // second unit's id.
            u.setUnit_id(cursor.getInt(2));
            u.setUnit_name(cursor.getString(6));
            u.setUnit_short_name(cursor.getString(7));
            units.add(u);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return units;
    }

    /**
     * A purchase order is loaded into the sale bill model. Sale_id carries purchase_order_id, and
     * the line items reuse SalesBillItem.
     */
    public SaleBill getPurchaseOrderBill(int billId){
        SaleBill saleBill = new SaleBill();
        List<SalesBillItem> billItems = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select po.*, p.* from "+ PURCHASE_ORDER_MASTER_TBL +" po LEFT JOIN party_tbl p ON po.party_id = p.party_id WHERE po.purchase_order_id = "+billId+"";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor != null){
            cursor.moveToFirst();
        }
        // The indexes follow the column order of purchase_order_master_tbl. Adding or reordering a
        // column there shifts every position below, including the party fields.
        saleBill.setSale_id(cursor.getInt(0));
        saleBill.setInvoice_no(cursor.getInt(1));
        saleBill.setCompany_id(cursor.getInt(2));
        saleBill.setParty_id(cursor.getInt(3));
        // Stored dates are converted to display form here, so the bill never carries the stored
        // format.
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
        // The party columns from p.* start at index 20, right after the purchase order columns.
        // With LEFT JOIN and no matching party, these fields come back empty.
        party.setParty_id(cursor.getInt(20));

        party.setParty_name(cursor.getString(23));
        party.setParty_phone(cursor.getString(24));
        party.setParty_gst_number(cursor.getString(26));
        party.setParty_address(cursor.getString(27));
        saleBill.setParty(party);
        cursor.close();
        //Now fetch all the line items for this purchase order
        String ItemQuery = "SELECT sdm.*, p.product_name FROM purchase_order_details_tbl sdm LEFT JOIN "+PRODUCT_TABLE+" p ON sdm.product_id = p.product_id WHERE sdm.purchase_order_id = "+billId;
        Cursor itemCursor = db.rawQuery(ItemQuery, null);
        itemCursor.moveToFirst();
        while (!itemCursor.isAfterLast()){
            SalesBillItem billItem = new SalesBillItem();
            billItem.setSale_detail_id(itemCursor.getInt(0));
            billItem.setSale_id(itemCursor.getInt(1));
            billItem.setProduct_id(itemCursor.getInt(3));
            billItem.setItem_description(itemCursor.getString(4));
            billItem.setItem_serial_no(itemCursor.getString(5));
            billItem.setHsn(itemCursor.getString(6));
            billItem.setMeasurement_id(itemCursor.getInt(7));
            billItem.setMeasurement(itemCursor.getString(8));
            billItem.setSale_rate(itemCursor.getDouble(9));
            // Column 10 marks a rate entered with GST included. In that case the base price is
            // taken out of the rate. With 0% GST the rate is used as is.
            if(itemCursor.getInt(10) == 1 && itemCursor.getDouble(13) > 0) {
                // For example, rate 118 with 18% GST gives 118 / 1.18 = 100.
                billItem.setBase_price(itemCursor.getDouble(9)/(1+(itemCursor.getDouble(13)/100)));
            } else {
                billItem.setBase_price(itemCursor.getDouble(9));
            }

            billItem.setIncluding_gst(itemCursor.getInt(10) == 1);
            billItem.setQty(itemCursor.getDouble(11));
            billItem.setGst_id(itemCursor.getInt(12));
            billItem.setGst_per(itemCursor.getDouble(13));
            // Columns 14-19 of purchase_order_details_tbl are not read. The discount fields start
            // at index 20.
            billItem.setDiscount_per(itemCursor.getDouble(20));
            billItem.setDiscount_per_unit(itemCursor.getDouble(21));
            billItem.setDiscount_amount(itemCursor.getDouble(22));
            billItem.setCess(itemCursor.getDouble(23));
            billItem.setCess_amount(itemCursor.getDouble(24));
            billItem.setTaxable_amount(itemCursor.getDouble(25));
            billItem.setGst_amount(itemCursor.getDouble(26));
            billItem.setTotal_amount(itemCursor.getDouble(27));
            // product_name is the one column added after sdm.*, so its index depends on the width
            // of the details table.
            billItem.setProduct_name(itemCursor.getString(29));
            billItems.add(billItem);
            itemCursor.moveToNext();
        }
        saleBill.setSalesBillItems(billItems);
        itemCursor.close();


        db.close();
        return saleBill;
    }


    public double getSalesTotal(String startDate, String endDate){
        SQLiteDatabase db = this.getReadableDatabase();
        double sales_total = 0;
        // The filter matches getPurchaseReturnTaxTotal: default company only, both dates
        // inclusive. The sum covers total_amount, so discounts and round-off are already included.
        String queryForSales = "SELECT SUM(total_amount) as totalsale  FROM sales_master_tbl WHERE  company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) AND invoice_date >= date(?) AND invoice_date <= date(?) ";
        Cursor c = db.rawQuery(queryForSales, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if(c != null){
            try{
                if(c.moveToFirst()) {
                    sales_total = c.getDouble(0);
                }
            }finally {
                c.close();
            }
        }

        db.close();
        return sales_total;
    }

    /**
     * A party counts as used once any listed sales, purchase, payment or expense table references
     * its party_id. A true result means none of those tables has a row for it.
     */
    public boolean isPartyUnused(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean unused = true;
        try{
            if (DatabaseUtils.queryNumEntries(
                    db,
                    "sales_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "money_in_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "money_out_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "sales_return_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }
            if (DatabaseUtils.queryNumEntries(
                    db,
                    "sales_return_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "sales_order_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "sales_estimate_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "purchase_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }
            if (DatabaseUtils.queryNumEntries(
                    db,
                    "purchase_return_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "purchase_order_master_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }

            if (DatabaseUtils.queryNumEntries(
                    db,
                    "expense_tbl",
                    "party_id=?",
                    new String[]{String.valueOf(id)}
            ) > 0) {
                unused = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.close();
        }

        return unused;
    }

    public boolean deleteCompanyData(Integer companyId){
        SQLiteDatabase db = this.getWritableDatabase();
        // Every delete runs in one transaction. If any statement throws, setTransactionSuccessful
        // is never reached and endTransaction rolls the whole company removal back.
        db.beginTransaction();
        try{
            // Each detail table is cleared before its master table. The detail delete finds its
            // rows through a subquery on the master, so reversing the order would leave those
            // details behind.
            db.execSQL("DELETE FROM sales_details_tbl WHERE sale_id in (SELECT sale_id FROM sales_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM sales_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM sales_return_details_tbl WHERE sale_return_id in (SELECT sale_return_id FROM sales_return_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM sales_return_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM sales_order_details_tbl WHERE sale_order_id in (SELECT sale_order_id FROM sales_order_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM sales_order_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM sales_estimate_details_tbl WHERE sale_estimate_id in (SELECT sale_estimate_id FROM sales_estimate_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM sales_estimate_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM delivery_challan_details_tbl WHERE delivery_challan_id in (SELECT delivery_challan_id FROM delivery_challan_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM delivery_challan_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM money_in_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM money_out_tbl WHERE company_id = '"+companyId+"' ");

            // Purchase
            db.execSQL("DELETE FROM purchase_details_tbl WHERE purchase_id in (SELECT purchase_id FROM purchase_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM purchase_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM purchase_return_details_tbl WHERE purchase_return_id in (SELECT purchase_return_id FROM purchase_return_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM purchase_return_master_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM purchase_order_details_tbl WHERE purchase_order_id in (SELECT purchase_order_id FROM purchase_order_master_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM purchase_order_master_tbl WHERE company_id = '"+companyId+"' ");

            // Expense
            db.execSQL("DELETE FROM expense_details_tbl WHERE expense_id in (SELECT expense_id FROM expense_tbl WHERE company_id = '"+companyId+"') ");
            db.execSQL("DELETE FROM expense_tbl WHERE company_id = '"+companyId+"' ");



            // Transaction Movement
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'SALE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'SALERETURN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'SALEORDER' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'PURCHASE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'PURCHASERETURN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'PURCHASEORDER' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'EXPENSE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'MONEYIN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'MONEYOUT' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'CHEQUE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM transaction_movement WHERE reference_object = 'BANK' AND company_id = '"+companyId+"' ");

            //Ledger Movement
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'SALE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'SALERETURN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'SALEORDER' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'PURCHASE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'PURCHASERETURN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'PURCHASEORDER' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'EXPENSE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'MONEYIN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'MONEYOUT' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'DELIVERYCHALLAN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM ledger_tbl WHERE reference_object = 'PARTY' AND company_id = '"+companyId+"' ");


            //Stock Transactions
            db.execSQL("DELETE FROM stock_transaction WHERE reference_object = 'SALE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM stock_transaction WHERE reference_object = 'PURCHASE' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM stock_transaction WHERE reference_object = 'SALERETURN' AND company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM stock_transaction WHERE reference_object = 'PURCHASERETURN' AND company_id = '"+companyId+"' ");


            //Parties, Product, Cash/Bank and Company
            db.execSQL("DELETE FROM party_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM product_tbl WHERE company_id = '"+companyId+"' ");
            db.execSQL("DELETE FROM cash_bank_tbl WHERE company_id = '"+companyId+"' ");

            // The company row goes last, once nothing else in this transaction still refers to its
            // id.
            db.execSQL("DELETE FROM company_tbl WHERE company_id = '"+companyId+"' ");
           db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        return true;
    }

    /**
     * One conversion query runs per unit, so the cost grows with the number of units in
     * measurements_tbl.
     */
    public List<UnitConvoModel> getAllUnitConversions(){
        List<UnitConvoModel> unitConvoModels = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        final String unitQuery = "select * from measurements_tbl";
        Cursor unitCursor = db.rawQuery(unitQuery, null);
        unitCursor.moveToFirst();
        while (!unitCursor.isAfterLast()){
            UnitConvoModel convoModel = new UnitConvoModel();
            List<ConvoModel> models = new ArrayList<>();
            convoModel.setUnit_id(unitCursor.getInt(0));
            convoModel.setUnit_name(unitCursor.getString(1));
            convoModel.setUnit_short_name(unitCursor.getString(2));
            String query = "SELECT uc.*, u.unit_name as primary_unit_name, u.unit_short as primary_unit_short_name, u2.unit_name, u2.unit_short  " +
                    "FROM measurements_conv_tbl uc " +
                    "LEFT JOIN measurements_tbl u ON uc.first_unit_id = u.unit_id " +
                    "LEFT JOIN measurements_tbl u2 ON uc.second_unit_id = u2.unit_id " +
                    "WHERE uc.first_unit_id = "+unitCursor.getInt(0);
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                ConvoModel model = new ConvoModel();
                model.setUnit_convo_id(cursor.getInt(0));
                model.setPrimary_unit(cursor.getInt(1));
                model.setSecond_unit(cursor.getInt(2));
                model.setConvo_rate(cursor.getDouble(3));
                // Names are shown as "name (short)". If a joined unit is missing, Java string
                // concatenation turns its null parts into the text "null".
                model.setPrimary_unit_name(cursor.getString(4) + " (" + cursor.getString(5) + ")");
                model.setSecond_unit_name(cursor.getString(6) + " (" + cursor.getString(7) + ")");
                models.add(model);
                cursor.moveToNext();
            }
            // Conversions are set only when at least one exists, so a unit without conversions
            // keeps whatever default UnitConvoModel gives it.
            if(models.size() > 0 ){
                convoModel.setConversions(models);
            }
            cursor.close();
            unitConvoModels.add(convoModel);
            unitCursor.moveToNext();

        }
        unitCursor.close();
        db.close();
        return unitConvoModels;
    }
}
