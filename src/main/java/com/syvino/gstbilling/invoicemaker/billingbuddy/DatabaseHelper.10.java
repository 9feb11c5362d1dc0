package com.syvino.gstbilling.invoicemaker.billingbuddy;

import sqltext.SqlTextBuilder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductByCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.TermsCondition;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ThemeSelect;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.UnitConvo;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

import querytext.QueryFormatter;

/**
 * Reads and writes the app's SQLite tables. Almost every query is limited to the company flagged
 * is_default = 1, and the numbering queries also to the financial year flagged is_current = 1.
 * Each method opens the database and closes it before returning.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String PRODUCT_TABLE="product_tbl";

    private Context context;

    public int getNextChallanNo(){
        int nextChallanNo =1;

        SQLiteDatabase db = this.getReadableDatabase();
        // find the last record from the database
        Cursor c = db.rawQuery("SELECT challan_no FROM delivery_challan_master_tbl WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1 )  AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) ORDER BY delivery_challan_id DESC LIMIT 1",
                null);
        // The next number is the last challan's number plus one, where last means the highest
        // delivery_challan_id, not the highest challan_no. It is scoped to the current financial
        // year and the default company, so the count restarts at 1 in a new year or for a company
        // with no challans.
        if(c!=null){
            try {
                if (c.moveToFirst()) { // make sure there are records to be parsed
                    nextChallanNo =  c.getInt(0)+1;
                }
            }
            finally {
                c.close();
            }
        }
        db.close();
        return nextChallanNo;
    }

public List<TermsCondition> getTermsConditions(){
    List<TermsCondition> termsConditionArrayList =new ArrayList<>();
    SQLiteDatabase db =this.getReadableDatabase();
    // Columns are read by position: 0 term id, 1 terms text, 2 company id. An empty result gives
    // an empty list.
    Cursor c= db.rawQuery("select * from invoice_terms_condition_tbl  WHERE company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  ",
            null);
    c.moveToFirst();
    while (!c.isAfterLast()){
        TermsCondition termsCondition =new TermsCondition();
        termsCondition.setTermId(c.getInt(0));
        termsCondition.setTerms(c.getString(1));
        termsCondition.setCompany_id(c.getInt(2));
        termsConditionArrayList.add(termsCondition);
        c.moveToNext();
    }
    c.close();
    db.close();
    return termsConditionArrayList;
}

public long insertUnitConversion(UnitConvo unitConvo){
    SQLiteDatabase db =this.getWritableDatabase();
    long id =-1;
    try {
        db.beginTransaction();
        ContentValues values= new ContentValues();
        values.put("first_unit_id",Integer.valueOf(unitConvo.getPrimary_unit()));
        values.put("second_unit_id",Integer.valueOf(unitConvo.getSecond_unit()));
        values.put("rate",Double.valueOf(unitConvo.getConvo_rate()));
        id= db.insert("measurements_conv_tbl"
                ,null,values);
        // Returning here still runs the finally block. endTransaction then runs without
        // setTransactionSuccessful, so the transaction is rolled back and the caller gets -1.
        if(id==-1){
            return -1;
        }
        db.setTransactionSuccessful();
    }catch (Exception e){
        e.printStackTrace();
    }finally {
        db.endTransaction();
        db.close();
    }
    return id;
}
    public List<Product> getProducts(int productId)
    {
        List<Product> productArrayList =new ArrayList<>();
        SQLiteDatabase db =this.getReadableDatabase();
        String query="select t.*,  g.gst_id, g.igst, g.gst_name from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ";
        // Only a positive productId narrows the result to one product. Zero or a negative value
        // returns every product of the default company.
        if(productId>0)
            query=QueryFormatter.withNumber(productId,
                    "select t.*,  g.gst_id, g.igst, g.gst_name from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND t.product_id = ");
        // ORDER BY is appended after either form of the query so it always comes last in the
        // statement.
        query= query + " ORDER BY t.product_name";
        Cursor c =db.rawQuery(query,null);
        c.moveToFirst();
        while (!c.isAfterLast()){
            Product product =new Product();
            product.setProduct_id(c.getInt(0));
            product.setProduct_type(c.getInt(1));
            product.setProduct_name(c.getString(2));
            product.setProduct_code(c.getString(3));
            product.setHsn_code(c.getString(4));
            product.setSale_price(c.getDouble(5));
            product.setPurchase_price(c.getDouble(6));
            product.setStock(c.getDouble(8));
            product.setMeasurement_id(c.getInt(9));
            // Indexes 7 and 12 of product_tbl are never read into Product.
            product.setSale_tax_excluding(c.getInt(10));
            product.setPurchase_tax_excluding(c.getInt(11));
            product.setProduct_image(c.getBlob(13));
            product.setCategory_id(c.getInt(14));
            // The indexes 15 to 17 come after t.*, so they hold only while product_tbl has exactly
            // 15 columns (0 to 14). Adding a column to that table shifts the gst fields here and
            // in the other product readers.
            product.setGst_id(c.getInt(15));
            // Index 16 is g.igst, so the product's gst percent is the igst value of its gst row.
            product.setGst_per(c.getDouble(16));
            product.setGstName(c.getString(17));
            productArrayList.add(product);
            c.moveToNext();
        }
        c.close();
        db.close();
        return productArrayList;
    }

    public int getNextPurchaseOrderNo(){
        int nextOrderNo =1;

        SQLiteDatabase db = this.getReadableDatabase();
        // find the last record from the database
        Cursor c = db.rawQuery("SELECT order_no FROM purchase_order_master_tbl  WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1 )  AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) ORDER BY purchase_order_id DESC LIMIT 1",
                null);
        if(c!=null){
            try {
                if (c.moveToFirst()) { // make sure there are records to be parsed
                    nextOrderNo =  c.getInt(0)+1;
                }
            }
            finally {
                c.close();
            }
        }
        db.close();
        return nextOrderNo;
    }

    public ThemeSelect getTheme(){
        ThemeSelect themeSelect =new ThemeSelect();
        // These defaults are returned when the company has no theme row or the lookup throws.
        themeSelect.setThemeNo(1);
        themeSelect.setThemeColor("#509AFF");
        themeSelect.setTextColor("#FFFFFF");

        SQLiteDatabase db =this.getReadableDatabase();
        try {
            // find the last record from the database
            Cursor c = db.rawQuery("SELECT * FROM invoice_theme_tbl WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) ORDER BY id DESC LIMIT 1 ",
                    null);
            if (c != null) {
                if (c.moveToFirst()) { // make sure there are records to be parsed
                    themeSelect.setThemeNo(c.getInt(1));
                    themeSelect.setThemeColor(c.getString(2));
                    themeSelect.setTextColor(c.getString(3));
                }
            }
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return themeSelect;
    }

    public long insertUnit(Units units){
        SQLiteDatabase db =this.getWritableDatabase();
        long id =-1;
        try {
            db.beginTransaction();
            ContentValues values= new ContentValues();
            values.put("unit_name",units.getUnit_name());
            values.put("unit_short",units.getUnit_short_name());
            id= db.insert("measurements_tbl",null,values);
            // Same rollback path as a failed conversion insert: finally ends the transaction
            // without marking it successful.
            if(id==-1){
                return -1;
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
            db.close();
        }
        return id;
    }

    public List<ProductByCategory> getProductsGroupedByCategory(String sort){
        List<ProductByCategory> categoryList =new ArrayList<>();
        String query;
        SQLiteDatabase db =this.getReadableDatabase();
        Cursor catCursor= db.rawQuery("select * from product_category_tbl WHERE company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )",
                null);
        catCursor.moveToFirst();
        while (!catCursor.isAfterLast()){
            List<Product> productArrayList =new ArrayList<>();
            ProductByCategory productCategory =new ProductByCategory();
            productCategory.setCategory_id(catCursor.getInt(0));
            productCategory.setCategory_name(catCursor.getString(1));
            query="select t.*, g.gst_id, g.igst, u.unit_short from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    LEFT JOIN measurements_tbl u ON t.unit_id = u.unit_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND t.category_id = "
                    + catCursor.getInt(0) + " ";
            // With a null sort no ORDER BY is added, so products come back in whatever order
            // SQLite returns. Any unrecognised sort label falls back to name ascending.
            if(sort!=null){
                if("As Inserted (Asc)".equals(sort)){
                    query= QueryFormatter.concat(query, " ORDER BY t.product_id ");
                }else if("As Inserted (Desc)".equals(sort)){
                    query= QueryFormatter.concat(query, " ORDER BY t.product_id DESC ");
                }else if("Product Name (Asc)".equals(sort)){
                    query= QueryFormatter.concat(query, " ORDER BY t.product_name ");
                }else if("Product Name (Desc)".equals(sort)){
                    query= QueryFormatter.concat(query, " ORDER BY t.product_name DESC ");
                }else {
                    query= QueryFormatter.concat(query, " ORDER BY t.product_name ");
                }
            }
            Cursor pCursor =db.rawQuery(query,null);
            pCursor.moveToFirst();
            while (!pCursor.isAfterLast()) {
                Product product = new Product();
                product.setProduct_id(pCursor.getInt(0));
                product.setProduct_type(pCursor.getInt(1));
                product.setProduct_name(pCursor.getString(2));
                product.setProduct_code(pCursor.getString(3));
                product.setHsn_code(pCursor.getString(4));
                product.setSale_price(pCursor.getDouble(5));
                product.setPurchase_price(pCursor.getDouble(6));
                product.setStock(pCursor.getDouble(8));
                product.setMeasurement_id(pCursor.getInt(9));
                // Here index 17 is u.unit_short from the measurements join, while in getProducts
                // index 17 is g.gst_name. The same position means different columns in the two
                // query shapes.
                product.setMeasurements(pCursor.getString(17));
                product.setSale_tax_excluding(pCursor.getInt(10));
                product.setPurchase_tax_excluding(pCursor.getInt(11));
                product.setProduct_image(pCursor.getBlob(13));
                product.setCategory_id(pCursor.getInt(14));
                product.setGst_id(pCursor.getInt(15));
                product.setGst_per(pCursor.getDouble(16));
                productArrayList.add(product);
                pCursor.moveToNext();
            }
            // Categories with no matching products are left out of the result entirely.
            if(productArrayList.size()>0) {
                productCategory.setProducts(productArrayList);
                categoryList.add(productCategory);
            }
            pCursor.close();
            catCursor.moveToNext();
        }
        catCursor.close();
        List<Product> productArrayList =new ArrayList<>();
        // Products with category_id 0 or null go in a final "No Category" group with id 0. This
        // group is always sorted by name, whatever sort was requested.
        query="select t.*, g.gst_id, g.igst, u.unit_short from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    LEFT JOIN measurements_tbl u ON t.unit_id = u.unit_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND (t.category_id = 0 OR t.category_id is null) ORDER BY t.product_name ";
        Cursor pCursor =db.rawQuery(query,null);
        pCursor.moveToFirst();
        while (!pCursor.isAfterLast()){
            Product product =new Product();
            product.setProduct_id(pCursor.getInt(0));
            product.setProduct_type(pCursor.getInt(1));
            product.setProduct_name(pCursor.getString(2));
            product.setProduct_code(pCursor.getString(3));
            product.setHsn_code(pCursor.getString(4));
            product.setSale_price(pCursor.getDouble(5));
            product.setPurchase_price(pCursor.getDouble(6));
            product.setStock(pCursor.getDouble(8));
            product.setMeasurement_id(pCursor.getInt(9));
            product.setSale_tax_excluding(pCursor.getInt(10));
            product.setPurchase_tax_excluding(pCursor.getInt(11));
            product.setProduct_image(pCursor.getBlob(13));
            product.setCategory_id(pCursor.getInt(14));
            product.setGst_id(pCursor.getInt(15));
            product.setGst_per(pCursor.getDouble(16));
            product.setMeasurements(pCursor.getString(17));
            productArrayList.add(product);
            pCursor.moveToNext();
        }
        pCursor.close();
        if(productArrayList.size()>0){
            ProductByCategory productCategory =new ProductByCategory();
            productCategory.setCategory_id(0);
            productCategory.setCategory_name("No Category");
            productCategory.setProducts(productArrayList);
            categoryList.add(productCategory);
        }
        db.close();
        return categoryList;
    }

    public int getNextPurchaseReturnNo(){
        int nextOrderNo =1;

        SQLiteDatabase db = this.getReadableDatabase();
        // find the last record from the database
        Cursor c = db.rawQuery("SELECT return_invoice_no FROM purchase_return_master_tbl  WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1 )  AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) ORDER BY purchase_return_id DESC LIMIT 1",
                null);
        if(c!=null){
            try {
                if (c.moveToFirst()) { // make sure there are records to be parsed
                    nextOrderNo =  c.getInt(0)+1;
                }
            }
            finally {
                c.close();
            }
        }
        db.close();
        return nextOrderNo;
    }

    // Net paid sales of the day (CR rows add, others subtract, minus open balance) plus money received that day.
    public double getDailySalesBalance(String date){
        double totalBalance =0.00;

        SQLiteDatabase db =this.getReadableDatabase();
        double moneyInBalance =0.00;
        // date() on both sides compares only the calendar day, so any time part of
        // transaction_date is ignored. The incoming date string is first converted by
        // FormatUtils.toIsoDate.
        Cursor c = db.rawQuery("SELECT IFNULL(SUM(total_amount),0) as tAmount, SUM(balance) as tBalance, amount_type FROM transaction_movement WHERE date(transaction_date) = date('"
                + FormatUtils.toIsoDate(date)
                + "') AND reference_object IN ('SALE', 'SALERETURN') AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) GROUP BY amount_type",
                null);
        c.moveToFirst();
        while (!c.isAfterLast()){
            // Only the "CR" group adds. Every other amount_type, including a null one, is
            // subtracted.
            if("CR".equals(c.getString(2))){
                moneyInBalance +=c.getDouble(0);
                totalBalance +=c.getDouble(1);
            }
            else {
                moneyInBalance -=c.getDouble(0);
                totalBalance -=c.getDouble(1);
            }

            c.moveToNext();
        }
        c.close();
        // Example: a CR group with total 1000 and balance 200 and a DR group with total 150 and
        // balance 0 give moneyIn 850 and balance 200. That leaves 650 before the day's money-in
        // rows are added.
        moneyInBalance -=totalBalance;

        double moneyInPaymentBalance =0.00;
        Cursor moneyCursor =db.rawQuery("SELECT IFNULL(SUM(moneyin_amount),0) as totalsale  FROM money_in_tbl WHERE date(moneyin_date) = date('"
                + FormatUtils.toIsoDate(date)
                + "')  AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ", null);
        if(moneyCursor!=null){
            try {
                if(moneyCursor.moveToFirst()){
                    moneyInPaymentBalance +=moneyCursor.getDouble(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            finally {
                moneyCursor.close();
                db.close();
            }
        }
        // Example continued: 300 received in money_in_tbl that day turns 650 into a returned 950.
        moneyInBalance+=moneyInPaymentBalance;
        return moneyInBalance;
    }

    public int getSubscriptionExpiryDays(){
        int days =0;
        SQLiteDatabase db =this.getWritableDatabase();
        try {
            // Only the latest sub_tbl row by id is checked. Its column 5 must hold a date in
            // yyyy-MM-dd form.
            Cursor cursor =db.rawQuery("SELECT * FROM sub_tbl ORDER BY id DESC LIMIT 1 ",null);
            if(cursor !=null && cursor.moveToFirst()) {
                if(cursor.getString(5)!=null && !cursor.getString(5).equals("")) {
                    long daysDiff = FormatUtils.daysUntil(cursor.getString(5), "yyyy-MM-dd");
                    cursor.close();
                    db.close();
                    // Expired or same-day dates (zero or fewer days left) leave the result at 0.
                    // So do a missing row, an empty date and any exception.
                    if (daysDiff > 0)
                        days = (int) daysDiff;
                }else {
                    db.close();
                }
            }else {
                db.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return days;
    }

    public List<ProductByCategory> getFilteredProductsByCategory(String search, String sort){
        List<ProductByCategory> categoryList =new ArrayList<>();
        String query;
        SQLiteDatabase db =this.getReadableDatabase();
        Cursor catCursor= db.rawQuery("select * from product_category_tbl WHERE company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )",
                null);
        catCursor.moveToFirst();
        while (!catCursor.isAfterLast()){
            List<Product> productArrayList =new ArrayList<>();
            ProductByCategory productCategory =new ProductByCategory();
            productCategory.setCategory_id(catCursor.getInt(0));
            productCategory.setCategory_name(catCursor.getString(1));
            query="select t.*, g.gst_id, g.igst, u.unit_short from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    LEFT JOIN measurements_tbl u ON t.unit_id = u.unit_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND t.category_id = "
                    + catCursor.getInt(0) + " ";
            // search must not be null, and an empty string means no name filter. Doubling quotes
            // keeps the literal closed but leaves % and _ acting as LIKE wildcards.
            if(search.length()>0){
                // quotes doubled so the search text stays inside the SQL literal
                query = query + " AND t.product_name LIKE '%" + search.replace("'", "''") + "%' ";
            }

            if(sort!=null){
                if("As Inserted (Asc)".equals(sort)){
                    query= QueryFormatter.concat(query, " ORDER BY t.product_id ");
                }else if("As Inserted (Desc)".equals(sort)){
                    query= QueryFormatter.concat(query, " ORDER BY t.product_id DESC ");
                }else if("Product Name (Asc)".equals(sort)){
                    query= QueryFormatter.concat(query, " ORDER BY t.product_name ");
                }else if("Product Name (Desc)".equals(sort)){
                    query= QueryFormatter.concat(query, " ORDER BY t.product_name DESC ");
                }else {
                    query= QueryFormatter.concat(query, " ORDER BY t.product_name ");
                }
            }
            Cursor pCursor =db.rawQuery(query,null);
            pCursor.moveToFirst();
            while (!pCursor.isAfterLast()) {
                Product product = new Product();
                product.setProduct_id(pCursor.getInt(0));
                product.setProduct_type(pCursor.getInt(1));
                product.setProduct_name(pCursor.getString(2));
                product.setProduct_code(pCursor.getString(3));
                product.setHsn_code(pCursor.getString(4));
                product.setSale_price(pCursor.getDouble(5));
                product.setPurchase_price(pCursor.getDouble(6));
                product.setStock(pCursor.getDouble(8));
                product.setMeasurement_id(pCursor.getInt(9));
                product.setMeasurements(pCursor.getString(17));
                product.setSale_tax_excluding(pCursor.getInt(10));
                product.setPurchase_tax_excluding(pCursor.getInt(11));
                product.setProduct_image(pCursor.getBlob(13));
                product.setCategory_id(pCursor.getInt(14));
                product.setGst_id(pCursor.getInt(15));
                product.setGst_per(pCursor.getDouble(16));
                productArrayList.add(product);
                pCursor.moveToNext();
            }
            if(productArrayList.size()>0) {
                productCategory.setProducts(productArrayList);
                categoryList.add(productCategory);
            }
            pCursor.close();
            catCursor.moveToNext();
        }
        catCursor.close();
        List<Product> productArrayList =new ArrayList<>();
        if(search.length()>0){
            // Uncategorised products get the same name filter and quote doubling as the
            // per-category queries, and are still sorted by name only.
            query=SqlTextBuilder.concat("select t.*, g.gst_id, g.igst, u.unit_short from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    LEFT JOIN measurements_tbl u ON t.unit_id = u.unit_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND (t.category_id = 0 OR t.category_id is null)  AND t.product_name LIKE '%",
                    search.replace("'", "''"), "%' ");
        }else {
            query="select t.*, g.gst_id, g.igst, u.unit_short from product_tbl as t  LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    LEFT JOIN measurements_tbl u ON t.unit_id = u.unit_id    WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND (t.category_id = 0 OR t.category_id is null) ";
        }

        query+=" ORDER BY t.product_name";
        Cursor pCursor =db.rawQuery(query,null);
        pCursor.moveToFirst();
        while (!pCursor.isAfterLast()){
            Product product =new Product();
            product.setProduct_id(pCursor.getInt(0));
            product.setProduct_type(pCursor.getInt(1));
            product.setProduct_name(pCursor.getString(2));
            product.setProduct_code(pCursor.getString(3));
            product.setHsn_code(pCursor.getString(4));
            product.setSale_price(pCursor.getDouble(5));
            product.setPurchase_price(pCursor.getDouble(6));
            product.setStock(pCursor.getDouble(8));
            product.setMeasurement_id(pCursor.getInt(9));
            product.setSale_tax_excluding(pCursor.getInt(10));
            product.setPurchase_tax_excluding(pCursor.getInt(11));
            product.setProduct_image(pCursor.getBlob(13));
            product.setCategory_id(pCursor.getInt(14));
            product.setGst_id(pCursor.getInt(15));
            product.setGst_per(pCursor.getDouble(16));
            product.setMeasurements(pCursor.getString(17));
            productArrayList.add(product);
            pCursor.moveToNext();
        }
        pCursor.close();
        if(productArrayList.size()>0){
            ProductByCategory productCategory =new ProductByCategory();
            productCategory.setCategory_id(0);
            productCategory.setCategory_name("No Category");
            productCategory.setProducts(productArrayList);
            categoryList.add(productCategory);
        }
        db.close();
        return categoryList;
    }

    public int getNextEstimateNo(){
        int nextOrderNo =1;

        SQLiteDatabase db = this.getReadableDatabase();
        // find the last record from the database
        Cursor c = db.rawQuery("SELECT estimate_no FROM sales_estimate_master_tbl  WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1 )  AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) ORDER BY sale_estimate_id DESC LIMIT 1",
                null);
        if(c!=null){
            try {
                if (c.moveToFirst()) { // make sure there are records to be parsed
                    nextOrderNo =  c.getInt(0)+1;
                }
            }
            finally {
                c.close();
            }
        }
        db.close();
        return nextOrderNo;
    }
}
