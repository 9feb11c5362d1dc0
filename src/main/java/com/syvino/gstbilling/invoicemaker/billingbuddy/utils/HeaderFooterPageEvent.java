/*
 * Draws a fixed invoice layout on every page of an iText PDF by responding to the writer's page
 * events, with every position given as absolute coordinates in points. When a page opens,
 * onStartPage paints the logo and company banner, the seller details, the bill-to block, the copy
 * name, the document title and number, the dates, and the item column header ending at y 572. When
 * a page closes, onEndPage paints the totals, the amount in words, the terms, the signature area,
 * an optional UPI QR code, the bank details and, once the subscription has run out, a watermark.
 * Both handlers read the same SaleBill, Company, theme and fonts set at construction, and
 * onEndPage queries BillingDatabaseHelper on every page. Because the events fire for each page,
 * the totals and footer repeat on every page, and body content the caller adds must stay between y
 * 572 and the footer top at y 280.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.TermsCondition;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ThemeSelect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HeaderFooterPageEvent extends PdfPageEventHelper {
	
	/**
	 * Used only for Android resources: the rupee string, the fallback logo and the payment icon.
	 */
	Context context;
	Company company;
	SaleBill saleBill;
	/**
	 * Queried at every page end for terms, the UPI account, the printable bank account and the
	 * subscription days, so a multi-page document repeats these lookups once per page.
	 */
	BillingDatabaseHelper dbHelper;
	/**
	 * Indian English format with exactly two decimals, so 1500 prints as 1,500.00 and 7.5 as 7.50.
	 * It is built once in the constructor and shared by all subtotal rows.
	 */
	NumberFormat nf;
	ThemeSelect themeSelect;
	/**
	 * Printed right-aligned just above the document number on every page.
	 */
	String CopyName;
	/**
	 * Heading printed before the document number; AllPrintUtility sets it for documents other than
	 * invoices (sale order, estimate, challan, credit and debit note, purchase order).
	 */
	public String documentTitle = "INVOICE";
	/**
	 * heading_font serves titles and labels, heading_bold_font the company name and column
	 * headers, text_font body text, and rupee_font only the currency sign.
	 */
	BaseFont heading_font = null, heading_bold_font = null, text_font = null, rupee_font = null;

	private Font FONT_CELL;
	private Font FONT_PAYMENT_CELL;
	private Font FONT_COLUMN;
	
	/**
	 * Large pale gray font used only for the centered watermark title.
	 */
	Font FONT = new Font(Font.FontFamily.HELVETICA, 52, Font.BOLD, new GrayColor(0.85f));
	
	/**
	 * Receives the page number at the start of every page, including pages where company is null
	 * and no header is drawn.
	 */
	List<Integer> previousPage = new ArrayList<>();

	/**
	 * Stores the shared state and derives the three cell fonts from the supplied base fonts once,
	 * so those styles are not rebuilt for each cell or page.
	 */
	public HeaderFooterPageEvent(Context context, Company company, SaleBill saleBill, BillingDatabaseHelper dbHelper, ThemeSelect themeSelect, String CopyName, BaseFont heading_font, BaseFont heading_bold_font, BaseFont text_font, BaseFont rupee_font) {
		this.context = context;
		this.company = company;
		this.saleBill = saleBill;
		this.dbHelper = dbHelper;
		this.themeSelect = themeSelect;
		this.CopyName = CopyName;
		this.heading_font = heading_font;
		this.heading_bold_font = heading_bold_font;
		this.text_font = text_font;
		this.rupee_font = rupee_font;

		// The cell font and the payment font have identical 10pt settings but are separate
		// objects, so restyling one leaves the other unchanged.
		FONT_CELL = new Font(text_font, 10, Font.NORMAL);
		FONT_PAYMENT_CELL = new Font(text_font, 10, Font.NORMAL);
		FONT_COLUMN = new Font(heading_bold_font, 11, Font.NORMAL);

		nf = NumberFormat.getInstance(new Locale("en", "IN"));
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
	}

	/**
	 * Builds the two-column pay-to block: a bold heading row with an empty right cell, then label
	 * and value rows for bank name, account number, IFSC and holder name. Cells are added in
	 * pairs, and iText renders only completed rows, so a single extra cell would stay undrawn.
	 */
	private PdfPTable createPaymentTable(CashBankModel cashBankModel) throws DocumentException {

		// Equal 1:1 widths, so at the 190-point total set by onEndPage each column is 95 points.
		PdfPTable table = new PdfPTable(2);
		float[] paymentHeaders = {1, 1};
		table.setWidths(paymentHeaders);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		// Payment Table
		{
			PdfPCell payment_cell = new PdfPCell(new Phrase("PAY TO:-", new Font(heading_font, 12, Font.BOLD)));
			BillingHelpers.styleCellTopPadding(payment_cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			payment_cell.setPaddingBottom(4f);
			table.addCell(payment_cell);
			// The empty right cell completes the heading row, so the label pairs below start on
			// fresh rows.
			payment_cell = new PdfPCell(new Phrase("", FONT_PAYMENT_CELL));
			BillingHelpers.styleCellTopPadding(payment_cell, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			payment_cell.setPaddingBottom(4f);
			table.addCell(payment_cell);

			payment_cell = new PdfPCell(new Phrase("Bank Name", FONT_PAYMENT_CELL));
			BillingHelpers.styleCellTopPadding(payment_cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			payment_cell.setPaddingBottom(4f);
			table.addCell(payment_cell);
			payment_cell = new PdfPCell(new Phrase(cashBankModel.getBank_name(), FONT_PAYMENT_CELL));
			BillingHelpers.styleCellTopPadding(payment_cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			payment_cell.setPaddingBottom(4f);
			table.addCell(payment_cell);

			payment_cell = new PdfPCell(new Phrase("A/C No.", FONT_PAYMENT_CELL));
			BillingHelpers.styleCellTopPadding(payment_cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			payment_cell.setPaddingBottom(4f);
			table.addCell(payment_cell);
			payment_cell = new PdfPCell(new Phrase(cashBankModel.getBank_account_no(), FONT_PAYMENT_CELL));
			BillingHelpers.styleCellTopPadding(payment_cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			payment_cell.setPaddingBottom(4f);
			table.addCell(payment_cell);

			payment_cell = new PdfPCell(new Phrase("IFSC Code", FONT_PAYMENT_CELL));
			BillingHelpers.styleCellTopPadding(payment_cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			payment_cell.setPaddingBottom(4f);
			table.addCell(payment_cell);
			payment_cell = new PdfPCell(new Phrase(cashBankModel.getIfsc_code(), FONT_PAYMENT_CELL));
			BillingHelpers.styleCellTopPadding(payment_cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			payment_cell.setPaddingBottom(4f);
			table.addCell(payment_cell);

			payment_cell = new PdfPCell(new Phrase("A/C Holder Name", FONT_PAYMENT_CELL));
			BillingHelpers.styleCellTopPadding(payment_cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			payment_cell.setPaddingBottom(4f);
			table.addCell(payment_cell);
			payment_cell = new PdfPCell(new Phrase(cashBankModel.getAccount_holder_name(), FONT_PAYMENT_CELL));
			BillingHelpers.styleCellTopPadding(payment_cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			payment_cell.setPaddingBottom(4f);
			table.addCell(payment_cell);

		}

		return table;
	}

	/**
	 * Builds the totals block as label and amount rows: sub total (the taxable amount), discount,
	 * SGST, CGST, IGST and the grand total. Each amount is the rupee sign in rupee_font followed
	 * by the value formatted by nf and aligned right.
	 */
	private PdfPTable createSubTotalTable(SaleBill saleBill) throws DocumentException {
		PdfPCell cell = null;
		com.itextpdf.text.Phrase phrase = new com.itextpdf.text.Phrase();

		PdfPTable table = new PdfPTable(2);
		float[] doctotl1 = {1, 1};
		table.setWidths(doctotl1);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		//////////
		{
			cell = new PdfPCell(new Phrase("Sub Total", FONT_CELL));
			BillingHelpers.styleCellTopPadding(cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			// The label cell is added first, so the amount cell built next lands in the second
			// column of the same row.
			phrase = BillingHelpers.addCellWithBottomPadding(cell, 4f, table, cell);

			phrase.add(getChunk(context.getResources().getString(R.string.Rs), new Font(rupee_font, 10, Font.NORMAL)));
			// The taxable amount is shown under Sub Total, so 1500.0 appears as the rupee sign
			// followed by 1,500.00.
			cell = BillingHelpers.createAlignedCell(phrase, getChunk(nf.format(saleBill.getTaxable_amount()), FONT_CELL), phrase, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE);
			BillingHelpers.styleCellBorderPadding(cell, 0, 4f, 4f);
			table.addCell(cell);

			//////////

			cell = new PdfPCell(new Phrase("Discount", FONT_CELL));
			BillingHelpers.styleCellTopPadding(cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			phrase = BillingHelpers.addCellWithBottomPadding(cell, 4f, table, cell);

			phrase.add(getChunk(context.getResources().getString(R.string.Rs), new Font(rupee_font, 10, Font.NORMAL)));
			cell = BillingHelpers.createAlignedCell(phrase, getChunk(nf.format(saleBill.getDiscount_amount()), FONT_CELL), phrase, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE);
			BillingHelpers.styleCellBorderPadding(cell, 0, 4f, 4f);
			table.addCell(cell);

			//////////

			cell = new PdfPCell(new Phrase("SGST Amount", FONT_CELL));
			BillingHelpers.styleCellTopPadding(cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			phrase = BillingHelpers.addCellWithBottomPadding(cell, 4f, table, cell);

			phrase.add(getChunk(context.getResources().getString(R.string.Rs), new Font(rupee_font, 10, Font.NORMAL)));
			cell = BillingHelpers.createAlignedCell(phrase, getChunk(nf.format(saleBill.getSgst_tax_amount()), FONT_CELL), phrase, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE);
			BillingHelpers.styleCellBorderPadding(cell, 0, 4f, 4f);
			table.addCell(cell);

			//////////

			cell = new PdfPCell(new Phrase("CGST Amount", FONT_CELL));
			BillingHelpers.styleCellTopPadding(cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			phrase = BillingHelpers.addCellWithBottomPadding(cell, 4f, table, cell);

			phrase.add(getChunk(context.getResources().getString(R.string.Rs), new Font(rupee_font, 10, Font.NORMAL)));
			cell = BillingHelpers.createAlignedCell(phrase, getChunk(nf.format(saleBill.getCgst_tax_amount()), FONT_CELL), phrase, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE);
			BillingHelpers.styleCellBorderPadding(cell, 0, 4f, 4f);
			table.addCell(cell);

			//////////

			cell = new PdfPCell(new Phrase("IGST Amount", FONT_CELL));
			BillingHelpers.styleCellTopPadding(cell, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
			phrase = BillingHelpers.addCellWithBottomPadding(cell, 4f, table, cell);

			phrase.add(getChunk(context.getResources().getString(R.string.Rs), new Font(rupee_font, 10, Font.NORMAL)));
			cell = BillingHelpers.createAlignedCell(phrase, getChunk(nf.format(saleBill.getIgst_tax_amount()), FONT_CELL), phrase, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE);
			BillingHelpers.styleCellBorderPadding(cell, 0, 4f, 4f);
			table.addCell(cell);

			//////////

			cell = new PdfPCell(new Phrase("Total", new Font(heading_font, 12, Font.BOLD)));
			// The grand total row stands apart from the rows above, with the larger bold heading
			// font, a theme-colored rule and extra bottom padding on both its label and amount
			// cells.
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setBorder(Rectangle.TOP);
			cell.setBorderWidthTop(1f);
			cell.setBorderWidthBottom(1f);
			cell.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
			cell.setPaddingTop(4f);
			cell.setPaddingBottom(6f);
			phrase = BillingHelpers.addCellToTable(table, cell);

			phrase.add(getChunk(context.getResources().getString(R.string.Rs), new Font(rupee_font, 12, Font.NORMAL)));
			// The 12pt rupee font keeps the sign in scale with the larger bold amount.
			cell = BillingHelpers.createAlignedCell(phrase, getChunk(nf.format(saleBill.getTotal_amount()), new Font(heading_font, 12, Font.BOLD)), phrase, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE);
			cell.setBorder(Rectangle.TOP);
			cell.setBorderWidthTop(1f);
			cell.setBorderWidthBottom(1f);
			cell.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
			cell.setPaddingTop(4f);
			cell.setPaddingBottom(6f);
			table.addCell(cell);

		}

		return table;
	}

	/**
	 * Builds the single header row of the item list, eight columns from '#' to 'Amount', with text
	 * in FONT_COLUMN and rules in the theme color. It returns null if setWidths rejects the
	 * widths, which happens when the array length differs from the column count.
	 */
	private PdfPTable createTableHeader() {

		PdfPTable table = null;
		try {
			// Header table with 8 columns for the item list
			table = new PdfPTable(8);

			table.setWidthPercentage(100);
			// These relative widths sum to 7.3. At the 555-point total set in onStartPage, the
			// name column gets 555 × 2.0 / 7.3 ≈ 152 points and '#' about 23. Item rows drawn
			// elsewhere must use the same proportions to line up under these headings.
			float[] headers = {0.3f, 2.0f, 0.7f, 0.7f, 0.6f, 1.0f, 1.0f, 1.0f};
			table.setWidths(headers);
			table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			table.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

			// Only '#' is centered and the product name is left-aligned; the other six headings
			// are right-aligned.
			PdfPCell cell = new PdfPCell(new Phrase("#", FONT_COLUMN));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setBorder(Rectangle.TOP);
			cell.setBorder(Rectangle.BOTTOM);
			cell.setBorderWidthTop(2f);
			cell.setBorderWidthBottom(2f);
			cell.setPaddingTop(6f);
			cell.setPaddingBottom(10f);
			cell.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase("Product/Service Name", FONT_COLUMN));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setBorder(Rectangle.TOP);
			cell.setBorder(Rectangle.BOTTOM);
			cell.setBorderWidthTop(2f);
			cell.setBorderWidthBottom(2f);
			cell.setPaddingTop(6f);
			cell.setPaddingBottom(10f);
			cell.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase("HSN", FONT_COLUMN));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setBorder(Rectangle.TOP);
			cell.setBorder(Rectangle.BOTTOM);
			cell.setBorderWidthTop(2f);
			cell.setBorderWidthBottom(2f);
			cell.setPaddingTop(6f);
			cell.setPaddingBottom(10f);
			cell.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase("Qty", FONT_COLUMN));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setBorder(Rectangle.TOP);
			cell.setBorder(Rectangle.BOTTOM);
			cell.setBorderWidthTop(2f);
			cell.setBorderWidthBottom(2f);
			cell.setPaddingTop(6f);
			cell.setPaddingBottom(10f);
			cell.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase("Unit", FONT_COLUMN));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setBorder(Rectangle.TOP);
			cell.setBorder(Rectangle.BOTTOM);
			cell.setBorderWidthTop(2f);
			cell.setBorderWidthBottom(2f);
			cell.setPaddingTop(6f);
			cell.setPaddingBottom(10f);
			cell.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase("Price", FONT_COLUMN));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setBorder(Rectangle.TOP);
			cell.setBorder(Rectangle.BOTTOM);
			cell.setBorderWidthTop(2f);
			cell.setBorderWidthBottom(2f);
			cell.setPaddingTop(6f);
			cell.setPaddingBottom(10f);
			cell.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase("GST", FONT_COLUMN));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setBorder(Rectangle.TOP);
			cell.setBorder(Rectangle.BOTTOM);
			cell.setBorderWidthTop(2f);
			cell.setBorderWidthBottom(2f);
			cell.setPaddingTop(6f);
			cell.setPaddingBottom(10f);
			cell.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase("Amount", FONT_COLUMN));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setBorder(Rectangle.TOP);
			cell.setBorder(Rectangle.BOTTOM);
			cell.setBorderWidthTop(2f);
			cell.setBorderWidthBottom(2f);
			cell.setPaddingTop(6f);
			cell.setPaddingBottom(10f);
			cell.setBorderColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
			table.addCell(cell);

		} catch (DocumentException e) {
			e.printStackTrace();
			return null;
		}

		return table;
	}

	// we override the onEndPage() method
	@Override
	public void onEndPage(PdfWriter writer, Document document) {

		// Runs after the page's content is laid out and paints the footer straight onto the page.
		// An IOException or DocumentException is logged and stops the remaining footer steps, but
		// anything already drawn stays on the page.
		try {
			// Sub Total

			PdfContentByte cb =  writer.getDirectContent();

			// The totals table is 201 points wide with its top-left corner at (374, 280), so it
			// reaches x 575, the same right edge as the header. writeSelectedRows(0, -1) writes
			// every row.
			PdfPTable Total1 = createSubTotalTable(saleBill);
			Total1.setTotalWidth(201);
			Total1.writeSelectedRows(0, -1, 374, 280, cb);

			////////////////////////////
			//Rupees In Amount
			Phrase word = new Phrase();
			// The total is spelled out by NumberToWords from its string form. The box 20–368 ×
			// 245–280 with 11-point leading holds about three lines, and text beyond it is not
			// drawn because go() runs once.
			word.add(getChunk("INVOICE AMOUNT IN WORD \n", new Font(heading_font, 10,Font.BOLD, BaseColor.BLACK)));
			word.add(getChunk(NumberToWords.toWords(String.valueOf(saleBill.getTotal_amount())), new Font(text_font, 9,Font.NORMAL, BaseColor.BLACK)));
			ColumnText ct = new ColumnText(writer.getDirectContent());
			ct.setSimpleColumn(word, 20.0f, 245.0f, 368.0f, 280.0f, 11f, Element.ALIGN_LEFT);
			ct.go();

			//////////////////////
			//Terms Condition
			Phrase condition_phrase = new Phrase();
			condition_phrase.add(getChunk("TERMS AND CONDITIONS \n", new Font(heading_font, 10, Font.BOLD, BaseColor.BLACK)));

			// Terms are read from the database for each page. Each one is prefixed [1], [2] and so
			// on and appended to a single phrase, so they flow as one paragraph; with no terms,
			// only the heading prints.
			List<TermsCondition> TermsList = dbHelper.getTermsConditions();

			if(TermsList.size() > 0){
				int i =1;

				for(TermsCondition termsModel : TermsList){
					condition_phrase.add(getChunk("["+i+"] " + termsModel.getTerms() + " ", new Font(text_font, 8,Font.NORMAL, BaseColor.BLACK)));
					i =i+1;
				}
			}

			ColumnText columnText = new ColumnText(writer.getDirectContent());
			// Terms fill the box 20–368 × 160–240, about six lines at 12-point leading, and any
			// overflow is not drawn.
			columnText.setSimpleColumn(condition_phrase, 20, 160, 368, 240, 12, Element.ALIGN_LEFT);
			columnText.go();

			columnText = new ColumnText(writer.getDirectContent());
			// The signature block sits in the right column 374–575, with the company name at y
			// 120–140 and the signatory label at 40–60, leaving the gap between them for a
			// signature.
			condition_phrase = new Phrase("For, " + company.getCompany_name(), new Font(heading_font, 11, Font.NORMAL, BaseColor.BLACK));
			columnText.setSimpleColumn(condition_phrase, 374, 120, 575, 140, 12, Element.ALIGN_CENTER);
			columnText.go();

			columnText = new ColumnText(writer.getDirectContent());
			condition_phrase = new Phrase("Authorized Signatory", new Font( heading_font, 11, Font.BOLD, BaseColor.BLACK) );
			columnText.setSimpleColumn(condition_phrase, 374, 40, 575, 60, 12, Element.ALIGN_CENTER);
			columnText.go();

			// Generate QR Code
			CashBankModel cashBankQRCodeModel = dbHelper.findUpiCashBank(0);
			// Only the UPI account found for argument 0 is used, and without one the QR code, its
			// label and the icon are all skipped. The link carries the payee address, the payee
			// name with spaces turned into '+', the bill total, a merchant code, a reference built
			// from company and bill, and currency INR, so a scan prefills the payment.
			if(cashBankQRCodeModel != null){
				// Build the UPI payment URI
				String upiData = "upi://pay?pa=" + cashBankQRCodeModel.getUpi_id() +
						"&pn=" + cashBankQRCodeModel.getCash_bank_name().replace(" ", "+") +
						"&am=" + AppUtils.formatAmountFlexible(saleBill.getTotal_amount()) +
						"&mc=5411&tr=" + AppUtils.buildInvoiceCode(company, saleBill) + "&cu=INR";
				// The code is rendered as a bitmap and re-encoded as PNG bytes, because iText's
				// Image takes image data rather than an Android Bitmap. A null bitmap skips the
				// whole QR block.
				Bitmap QR_bmp = AppUtils.generateQrCode(upiData, 100);
				if(QR_bmp != null){
					ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
					QR_bmp.compress(Bitmap.CompressFormat.PNG, 100, stream2);
					Image image2 = Image.getInstance(stream2.toByteArray());
					// The absolute position puts the image's lower-left corner at (7, 42), so
					// document.add places it there instead of in the text flow.
					image2.setAbsolutePosition(7, 42);
					document.add(image2);

					// Start New Rectangle
					Rectangle rect = new Rectangle(20, 134, 95, 150);
					// A green strip at 20–95 × 134–150 above the code, with the white caption
					// drawn on it at (26, 138).
					rect.setBackgroundColor(new BaseColor(119,217,119));
					document.add(rect);
					// Scan to Pay Text in Rectangle
					ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase("SCAN TO PAY", new Font(heading_font, 9, Font.BOLD, BaseColor.WHITE)), 26.0f, 138.0f, 0);

					// The icon is optional: a failed lookup, cast or encode is logged, and the
					// rest of the footer still draws.
					try {
						Bitmap iconBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.iv_paytm_new)).getBitmap();
						ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
						iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream3);
						Image image3 = Image.getInstance(stream3.toByteArray());
						image3.setAbsolutePosition(20, 40);
						document.add(image3);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}

			// Bank details for argument 0 go in a 190-point table at (140, 150), spanning x
			// 140–330 between the QR code and the totals column.
			CashBankModel cashBankModel = dbHelper.getCashBankForPrint(0);

			if(cashBankModel != null) {
				PdfContentByte cb2 = writer.getDirectContent();
				//Generate Payment Table
				PdfPTable paymenttable = createPaymentTable(cashBankModel);
				paymenttable.setTotalWidth(190);
				paymenttable.writeSelectedRows(0, -1, 140, 150, cb2);
			}

			// Add the watermark block
			if(dbHelper.getSubscriptionExpiryDays() <= 0) {
				// The watermark appears only when the remaining subscription days are zero or
				// fewer. It is drawn on the under-content layer, so the page's own text and tables
				// paint over it.
				float x, y;

				// page center
				x = (writer.getPageSize().getLeft() + writer.getPageSize().getRight()) / 2;
				// The page center comes from the page size, so for a 595-point-wide page x is
				// 297.5.
				y = (writer.getPageSize().getTop() + writer.getPageSize().getBottom()) / 2;

				// write text
				ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_CENTER, new Phrase("BILLING BUDDY", FONT), x, y, 0);
				// The second line sits 15 points below the title, and the notice line sits at y 20
				// near the bottom edge.
				ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_CENTER, new Phrase("DOWNLOAD FREE FROM PLAY STORE NOW!", new Font(text_font, 15, Font.NORMAL, new GrayColor(0.9f))), x, y - 15, 0);
				ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_CENTER, new Phrase("Trial/Free Version of App Contains Watermarks. To Remove Watermarks Please Purchase Premium.", new Font(text_font, 12, Font.NORMAL, new GrayColor(0.8f))), x, 20, 0);

			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs as each new page opens, before any body content, and paints the header; nothing is
	 * drawn when company is null. The layout spans x 20 to 575 and the column header ends at y
	 * 572, so flowing content must start below that.
	 */
	@Override
	public void onStartPage(PdfWriter writer, Document document) {

		// Recorded before the try block, so every page start is listed even if drawing fails.
		previousPage.add(document.getPageNumber());

		try {

			if(company != null){
				//Company Logo
				byte[] bMap = null;
				// Uses the stored logo bytes when present; otherwise the bundled app logo is
				// encoded as PNG, so both paths hand Image.getInstance a byte array.
				if(company.getCompany_logo() != null){
					bMap = company.getCompany_logo();
				}else{
					Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					bMap = stream.toByteArray();
				}
				Image img = Image.getInstance(bMap);

				// A one-cell table 165 wide and 96 high with its top-left corner at (20, 828).
				// PdfPCell(img, true) scales the logo to fit that box while keeping its aspect
				// ratio.
				PdfPTable logo_table = new PdfPTable(1);
				logo_table.setTotalWidth(165);
				float[] logo_table_header = {1f};
				logo_table.setWidths(logo_table_header);
				logo_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				logo_table.getDefaultCell().setFixedHeight(96f);
				PdfPCell cell = new PdfPCell(img, true);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cell.setBorder(Rectangle.NO_BORDER);
				cell.setFixedHeight(96f);
				logo_table.addCell(cell);
				logo_table.writeSelectedRows(0, -1, 20, 828, writer.getDirectContent());

				// Start New Rectangle
				Rectangle rect = new Rectangle(199, 799, 575, 828);
				// A theme-colored band at 199–575 × 799–828, to the right of the logo, carries the
				// company name in white.
				rect.setBackgroundColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
				document.add(rect);
				// Company Name in Rectangle
				String mycompanyName = company.getCompany_name();

				// The font shrinks as the name grows: 35–40 characters get 14pt, 30–34 get 16pt,
				// 25–29 get 18pt, 21–24 get 20pt, and every other length, 20 or fewer or over 40,
				// gets 22pt. For example, a 27-character name prints at 18pt on baseline 807.
				if (mycompanyName.length() <= 40 && mycompanyName.length() >= 35) {
					ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(mycompanyName, new Font(heading_bold_font, 14, Font.BOLD, BaseColor.WHITE)), 210.0f, 808.0f, 0);
				} else if (mycompanyName.length() <= 34 && mycompanyName.length() >= 30) {
					ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(mycompanyName, new Font(heading_bold_font, 16, Font.BOLD, BaseColor.WHITE)), 210.0f, 808.0f, 0);
				} else if (mycompanyName.length() <= 29 && mycompanyName.length() >= 25) {
					ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(mycompanyName, new Font(heading_bold_font, 18, Font.BOLD, BaseColor.WHITE)), 210.0f, 807.0f, 0);
				} else if (mycompanyName.length() <= 24 && mycompanyName.length() >= 21) {
					ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(mycompanyName, new Font(heading_bold_font, 20, Font.BOLD, BaseColor.WHITE)), 210.0f, 806.0f, 0);
				} else {
					ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(mycompanyName, new Font(heading_bold_font, 22, Font.BOLD, BaseColor.WHITE)), 210.0f, 806.0f, 0);
				}

				//Address
				PdfContentByte cb2 = writer.getDirectContent();

				ColumnText ct2 = new ColumnText(cb2);

				// The seller address wraps in the box 199–549 × 761–798 with 14-point leading,
				// about two lines. A null address prints a blank, and text beyond the box is not
				// drawn.
				com.itextpdf.text.Phrase compiler = new com.itextpdf.text.Phrase(
						new Chunk(company.getCompany_address()!=null ? company.getCompany_address() : " ", new Font(text_font, 12)));

				ct2.setSimpleColumn(compiler, 199, 761, 549, 798, 14f, Element.ALIGN_TOP);

				ct2.go();

				//GST
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase("GSTIN.: " + (company.getGst_number()!=null ? company.getGst_number() : " "), new Font(text_font, 12, Font.BOLD, BaseColor.BLACK)), 198.0f, 752.0f, 0);

				// Mobile
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase("M.: " + (company.getCompany_number()!=null ? company.getCompany_number() : " "), new Font(text_font, 12, Font.NORMAL, BaseColor.BLACK)), 198.0f, 734.0f, 0);
				// Email
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase("E.: " + (company.getCompany_email()!=null ? company.getCompany_email() : " "), new Font(text_font, 12, Font.NORMAL, BaseColor.BLACK)), 351.0f, 734.0f, 0);

				// Start New Rectangle
				rect = new Rectangle(20, 724, 575, 726);
				// A 2-point theme-colored rule across x 20–575 separates the seller details from
				// the bill-to block.
				rect.setBackgroundColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
				document.add(rect);
				// Bill To heading
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase("BILL TO ", new Font(heading_font, 18, Font.BOLDITALIC, FormatUtils.toBaseColor(themeSelect.getThemeColor()))), 20.0f, 701.0f, 0);


				// Start New Rectangle
				rect = new Rectangle(20, 690, 199, 692);
				// A short rule at x 20–199 under the BILL TO heading.
				rect.setBackgroundColor(FormatUtils.toBaseColor(themeSelect.getThemeColor()));
				document.add(rect);
				// Customer name
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(saleBill.getParty().getParty_name(), new Font(text_font, 14, Font.BOLD, BaseColor.BLACK)), 20.0f, 674.0f, 0);

				// Mobile
				com.itextpdf.text.Phrase compiler3 = new com.itextpdf.text.Phrase();
				// The party lines sit on fixed baselines at 674, 656 and 640. A null phone prints
				// a blank, and a null GST number prints only the label.
				compiler3.add(getChunk("M.: ", new Font(text_font, 12,Font.BOLD, BaseColor.BLACK)));
				compiler3.add(getChunk(saleBill.getParty().getParty_phone() != null ? saleBill.getParty().getParty_phone() : " ", new Font(text_font, 12,Font.NORMAL, BaseColor.BLACK)));
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, compiler3, 20.0f, 656.0f, 0);

				// GST
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase("GSTIN.: " + (saleBill.getParty().getParty_gst_number()!=null ? saleBill.getParty().getParty_gst_number() : ""), new Font(text_font, 12, Font.BOLD, BaseColor.BLACK)), 20.0f, 640.0f, 0);

				//Address
				com.itextpdf.text.Phrase compiler2 = new com.itextpdf.text.Phrase();
				compiler2.add(getChunk("Add.: ",new Font(text_font, 11,Font.BOLD, BaseColor.BLACK)));
				compiler2.add(getChunk(saleBill.getParty().getParty_address() != null ? saleBill.getParty().getParty_address() : "", new Font(text_font, 11, Font.NORMAL, BaseColor.BLACK)));

				ColumnText columnText = new ColumnText(writer.getDirectContent());

				// The party address wraps inside 20–180 × 574–637 at 13-point leading, about four
				// lines, and ends just above the item header at 572.
				columnText.setSimpleColumn(compiler2, 20, 574, 180, 637, 13, Element.ALIGN_TOP);

				columnText.go();

				columnText = new ColumnText(writer.getDirectContent());
				// The copy name is right-aligned in the box 375–543 × 691–706.
				compiler2 = new com.itextpdf.text.Phrase(CopyName, new Font(text_font, 11,Font.NORMAL, BaseColor.BLACK));
				columnText.setSimpleColumn(compiler2, 375, 691, 543, 706, 11f, Element.ALIGN_RIGHT);
				columnText.go();

				// InVoice No
				columnText = new ColumnText(writer.getDirectContent());
				// The title and bill number print in 20pt theme color, for example 'INVOICE 12'
				// with the default title.
				compiler2 = new com.itextpdf.text.Phrase(documentTitle + " " + saleBill.getInvoice_no(), new Font(heading_font, 20, Font.BOLD, FormatUtils.toBaseColor(themeSelect.getThemeColor())));
				columnText.setSimpleColumn(compiler2, 375, 665, 543, 686, 20f, Element.ALIGN_RIGHT);
				columnText.go();

				// All Date
				columnText = new ColumnText(writer.getDirectContent());
				compiler2 = new com.itextpdf.text.Phrase();
				compiler2.add(getChunk("Date: ",new Font(text_font, 12,Font.BOLD, BaseColor.BLACK)));
				compiler2.add(getChunk(FormatUtils.toShortMonthDate(saleBill.getInvoice_date()), new Font(text_font, 12, Font.NORMAL, BaseColor.BLACK)));
				columnText.setSimpleColumn(compiler2, 375, 642, 543, 659, 12f, Element.ALIGN_RIGHT);
				columnText.go();

				// The due date line is drawn only when a due date is set, taking the row 627–640
				// directly under the invoice date.
				if(saleBill.getDue_date() != null){
					columnText = new ColumnText(writer.getDirectContent());
					compiler2 = new com.itextpdf.text.Phrase();
					compiler2.add(getChunk("Due Date: ",new Font(text_font, 12,Font.BOLD, BaseColor.BLACK)));
					compiler2.add(getChunk(saleBill.getDue_date(), new Font(text_font, 12, Font.NORMAL, BaseColor.BLACK)));
					columnText.setSimpleColumn(compiler2, 375, 627, 543, 640, 12f, Element.ALIGN_RIGHT);
					columnText.go();
				}

				PdfContentByte cb = writer.getDirectContent();
				// The column header is drawn 555 wide from (20, 572), ending at x 575 in line with
				// the totals and the rules.
				PdfPTable tableHeader = createTableHeader();
				tableHeader.setTotalWidth(555);
				tableHeader.writeSelectedRows(0, -1, 20, 572, cb);

			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a chunk with the given text and font.
	 * @param s	the text
	 * @return	a Chunk
	 */
	private Chunk getChunk(String s, Font font) {
		// Used wherever one phrase mixes fonts, such as a bold label followed by a plain value.
		Chunk chunk = new Chunk(s, font);
		return chunk;
	} 
}
