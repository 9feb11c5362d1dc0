/*
 * Draws a running subtotal row on the PDF page each time iText lays out the item table.
 * tableLayout sums the quantity, GST and total of the items behind the drawn rows, starting at
 * currentRowIndex. It then writes an eight-column TOTAL row, built by subTotalLine, at a fixed
 * spot through the writer's direct content. currentRowIndex carries across calls, so each call
 * picks up from the item where the previous one stopped.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.content.Context;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPTableEventSplit;
import com.itextpdf.text.pdf.PdfWriter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ThemeSelect;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class TableRowCounter implements PdfPTableEventSplit {
    /**
     * Index into items of the first row not yet counted; tableLayout advances it by the table's
     * row count after each call.
     */
    private int currentRowIndex = 0;

    PdfWriter writer;
    Document document;
    List<SalesBillItem> items;
    ThemeSelect themeSelect;
    Context context;
    BaseFont heading_font, heading_bold_font, text_font, rupee_font;
    private Font FONT_COLUMN, FONT_CELL;
    NumberFormat nf;

    /**
     * The derived fonts are built once here, so every layout call reuses them.
     */
    public TableRowCounter(Context context, PdfWriter writer, Document document, List<SalesBillItem> items, ThemeSelect themeSelect, BaseFont heading_font,
                           BaseFont heading_bold_font, BaseFont text_font, BaseFont rupee_font){
        this.context = context;
        this.writer = writer;
        this.document = document;
        this.items = items;
        this.themeSelect = themeSelect;
        this.heading_font = heading_font;
        this.heading_bold_font = heading_bold_font;
        this.text_font = text_font;
        this.rupee_font = rupee_font;

        FONT_CELL = new Font(this.text_font, 10, Font.ITALIC);
        FONT_COLUMN = new Font(this.heading_bold_font, 10, Font.NORMAL);

        // Exactly two decimals: 1440 prints as "1,440.00".
        nf = NumberFormat.getInstance(new Locale("en", "IN"));
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
    }

    @Override
    public void splitTable(PdfPTable table) {

    }
    private Chunk getChunk(String text, Font font) {
        return new Chunk(text, font);
    }
    /**
     * Sums items currentRowIndex through currentRowIndex + rows - 1, one item per table row. items
     * must hold at least that many entries, or get throws IndexOutOfBoundsException.
     */
    @Override
    public void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows, int rowStart, PdfContentByte[] canvases) {
        int rows = table.getRows().size();
        double current_quantity = 0;
        double current_total_gst = 0;
        double current_total_amt = 0;
        for (int k = currentRowIndex; k < currentRowIndex + rows; k++) {
            // Each value is rounded to two places before it is added. For the demo bill this gives
            // quantity 8, GST 2200 and amount 15000.
            current_quantity += FormatUtils.roundTo(items.get(k).getQty(), 2);
            current_total_gst += FormatUtils.roundTo(items.get(k).getGst_amount(), 2);
            current_total_amt += FormatUtils.roundTo(items.get(k).getTotal_amount(), 2);
        }
        try {
            PdfContentByte cb = writer.getDirectContent();
            // setTotalWidth is needed before writeSelectedRows, which draws at absolute
            // coordinates. The row spans x 20 to 575 with its top at y 308, the same place on
            // every page wherever the table ended.
            PdfPTable bot_table = subTotalLine(current_quantity, current_total_gst, current_total_amt);
            bot_table.setTotalWidth(555.0f);
            bot_table.writeSelectedRows(0, -1, 20f, 308f, cb);
        } catch (DocumentException deex) {
            deex.printStackTrace();
        }
        // Advanced even when drawing failed, so the next call still starts at the following item.
        currentRowIndex = currentRowIndex + table.getRows().size();

    }

    /**
     * The spans fill one row of the eight columns: TOTAL 3 + quantity 1 + blank 2 + GST 1 + amount
     * 1 = 8. The relative widths sum to 7.3, so at 555 points TOTAL gets about 228 and each money
     * column about 76.
     */
    private PdfPTable subTotalLine(double current_quantity, double current_total_gst, double current_total_amt) throws DocumentException {
        float[] invoice = new float[]{0.30f, 2f, .7f, .7f, .6f, 1f, 1f, 1f};
        PdfPTable subtotaltable = new PdfPTable(8);
        subtotaltable.setWidthPercentage(100);
        subtotaltable.setWidths(invoice);
        subtotaltable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        subtotaltable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
        subtotaltable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

        PdfPCell total = new PdfPCell(new Phrase("TOTAL", FONT_COLUMN));
        BillingHelpers.styleCellAlignPadding(total, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE, 4f, 4f);
        total.setPaddingTop(6f);
        total.setPaddingBottom(8f);
        total.setBorder(Rectangle.TOP);
        total.setBorder(Rectangle.BOTTOM);
        total.setBorderWidthTop(2.0f);
        total.setBorderWidthBottom(2.0f);
        // Every border colour comes from the theme, parsed again by toBaseColor for each cell.
        total.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
        total.setColspan(3);
        subtotaltable.addCell(total);

        // String.valueOf prints a double, so a quantity of 8 shows as "8.0", unlike the
        // two-decimal money cells.
        PdfPCell quantity = new PdfPCell(new Phrase(String.valueOf(current_quantity), FONT_COLUMN));
        BillingHelpers.styleCellAlignPadding(quantity, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE, 4f, 4f);
        quantity.setPaddingTop(6f);
        quantity.setPaddingBottom(8f);
        quantity.setBorder(Rectangle.TOP);
        quantity.setBorder(Rectangle.BOTTOM);
        quantity.setBorderWidthTop(2.0f);
        quantity.setBorderWidthBottom(2.0f);
        quantity.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
        subtotaltable.addCell(quantity);

        PdfPCell total_gst = new PdfPCell(new Phrase("", FONT_COLUMN));
        BillingHelpers.styleCellAlignPadding(total_gst, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE, 4f, 4f);
        total_gst.setPaddingTop(6f);
        total_gst.setPaddingBottom(8f);
        total_gst.setBorder(Rectangle.TOP);
        total_gst.setBorder(Rectangle.BOTTOM);
        total_gst.setBorderWidthTop(2.0f);
        total_gst.setBorderWidthBottom(2.0f);
        total_gst.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
        total_gst.setColspan(2);
        subtotaltable.addCell(total_gst);

        Phrase phraseCurrencyRupee = new Phrase();
        // The prefix text comes from a string resource and is drawn in rupee_font.
        phraseCurrencyRupee.add(getChunk(context.getResources().getString(2131952008), new Font(rupee_font, 10, Font.NORMAL)));
        PdfPCell gst_col = BillingHelpers.createAlignedCell(phraseCurrencyRupee, getChunk(nf.format(current_total_gst), FONT_COLUMN), phraseCurrencyRupee, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE);
        BillingHelpers.setAllPadding(gst_col, 4, 4, 6, 8);
        gst_col.setBorder(Rectangle.TOP);
        gst_col.setBorder(Rectangle.BOTTOM);
        gst_col.setBorderWidthTop(2.0f);
        gst_col.setBorderWidthBottom(2.0f);
        gst_col.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
        subtotaltable.addCell(gst_col);

        Phrase phraseCurrencyRupeeTotal = new Phrase();
        phraseCurrencyRupeeTotal.add(getChunk(context.getResources().getString(2131952008), new Font(rupee_font, 10, Font.NORMAL)));
        PdfPCell type = BillingHelpers.createAlignedCell(phraseCurrencyRupeeTotal, getChunk(nf.format(current_total_amt), FONT_COLUMN), phraseCurrencyRupeeTotal, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE);
        BillingHelpers.setAllPadding(type, 4, 4, 6, 8);
        type.setBorder(Rectangle.TOP);
        type.setBorder(Rectangle.BOTTOM);
        type.setBorderWidthTop(2.0f);
        type.setBorderWidthBottom(2.0f);
        type.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
        subtotaltable.addCell(type);

        return subtotaltable;
    }
}
