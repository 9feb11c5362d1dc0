/*
 * An iText page event that stamps each finished page with up to two layers. The first is an
 * optional right-aligned footer line drawn over the content. The second is a three-line grey
 * watermark drawn under the content whenever the database helper reports subscription expiry days
 * of zero or less. The embedded font is loaded once in the constructor and reused for every page,
 * while the subscription check runs again on each onEndPage call.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;

import java.io.IOException;

public class WatermarkPageEvent extends PdfPageEventHelper {
    /**
     * Main watermark line: 52 pt bold Helvetica in a very light grey (0.90).
     */
    Font watermarkFont = new Font(Font.FontFamily.HELVETICA, 52, Font.BOLD, new GrayColor(0.90f));
    BillingDatabaseHelper prefs;
    int yOffset;
    boolean showFooter;
    String footerText;
    BaseFont baseFont = null;
    /**
     * yOffset moves the watermark block up from the page centre, or down when negative. If the
     * embedded font fails to load, the error is only logged and baseFont stays null.
     */
    public WatermarkPageEvent(BillingDatabaseHelper prefs, int yOffset, boolean showFooter, String footerText){
        this.prefs = prefs;
        this.yOffset = yOffset;
        this.showFooter = showFooter;
        this.footerText = footerText;
        try {
            baseFont = BaseFont.createFont("res/font/opensans_regular.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (com.itextpdf.text.DocumentException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // The footer text is laid out in a box from x 375 to 560 and y 806 to 821, measured from
        // the bottom-left, right-aligned with 11 pt leading. A DocumentException is rethrown
        // unchecked, which stops the page from being written.
        if(showFooter) {
            try {
                ColumnText column = new ColumnText(writer.getDirectContent());
                column.setSimpleColumn(
                        new Phrase(footerText, new Font(baseFont, 11, Font.NORMAL, BaseColor.BLACK)), //Phrase
                        375, //llx
                        821, //lly
                        560, //urx
                        806,  //ury
                        11, Element.ALIGN_RIGHT   //Leading, Alignment
                );
                column.go();
            } catch (DocumentException e) {
                throw new RuntimeException(e);
            }
        }

        // Drawn on the under-content layer so the invoice text and lines stay on top of the
        // watermark.
        if(prefs.getSubscriptionExpiryDays()<=0) {

            // Page centre. The second line sits 15 points below the first, while the notice line
            // is fixed 20 points above the bottom edge regardless of yOffset.
            float x = (writer.getPageSize().getLeft() + writer.getPageSize().getRight()) / 2;
            float y = (writer.getPageSize().getTop() + writer.getPageSize().getBottom()) / 2;
            y = y + yOffset;
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_CENTER, new Phrase("BILLING BUDDY", watermarkFont), x, y, 0);
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_CENTER, new Phrase("DOWNLOAD FREE FROM PLAY STORE NOW!", new Font(baseFont, 15, Font.NORMAL, new GrayColor(0.90f))), x, y - 15, 0);
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_CENTER, new Phrase("Trial/Free Version of App Contains Watermarks. To Remove Watermarks Please Purchase Premium.", new Font(baseFont, 12, Font.NORMAL, new GrayColor(0.80f))), x, 20, 0);


        }
    }
}
