/*
 * Stateless static helpers shared by the invoice and report code: they style and add iText PDF
 * table cells, fill spreadsheet rows, read numbers and lengths from Android text fields and
 * cursors, run schema SQL and build strings. Each method works only on the objects passed in and
 * keeps no state between calls, so the calls can come in any order. Several PDF helpers return a
 * fresh empty Phrase so the caller can go straight on to build the next cell. @JvmStatic lets Java
 * callers invoke them as plain static methods.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Chunk
import com.itextpdf.text.Phrase
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils
import org.apache.poi.hssf.usermodel.HSSFRow

object BillingHelpers {

    @JvmStatic
    fun styleCellTopPadding(cell: PdfPCell, alignment: Int, valign: Int, border: Int, paddingTop: Float) {
        cell.setHorizontalAlignment(alignment)
        cell.setVerticalAlignment(valign)
        cell.setBorder(border)
        cell.setPaddingTop(paddingTop)
    }

    @JvmStatic
    fun setRowCellValues(row: HSSFRow, col1: Int, value1: String?, col2: Int, value2: String?) {
        row.createCell(col1).setCellValue(value1)
        row.createCell(col2).setCellValue(value2)
    }

    @JvmStatic
    fun styleCellBorderWidth(cell: PdfPCell, alignment: Int, valign: Int, border: Int, width: Float) {
        cell.setHorizontalAlignment(alignment)
        cell.setVerticalAlignment(valign)
        cell.setBorder(border)
        cell.setBorderWidth(width)
    }

    /**
     * Maps token codes 1 to 10 to their names; any other code, including 0 or a negative, yields
     * the four-letter string "null" rather than a Kotlin null, so callers always get a non-null
     * String.
     */
    @JvmStatic
    fun tokenTypeName(tokenType: Int): String {
        return when (tokenType) {
            1 -> "BEGIN_ARRAY"
            2 -> "END_ARRAY"
            3 -> "BEGIN_OBJECT"
            4 -> "END_OBJECT"
            5 -> "NAME"
            6 -> "STRING"
            7 -> "NUMBER"
            8 -> "BOOLEAN"
            9 -> "NULL"
            10 -> "END_DOCUMENT"
            else -> "null"
        }
    }

    @JvmStatic
    fun computeRatio(sumA: Double, divisor: Double, offset: Double, multiplier: Double): Double {
        // For example sumA 10, divisor 2, offset 3 and multiplier 16 give 16 / (5 + 3) = 2; being
        // Double arithmetic, a zero divisor or a zero denominator yields Infinity or NaN instead
        // of throwing.
        return multiplier / (sumA / divisor + offset)
    }

    @JvmStatic
    fun parseEditableDouble(editable: Editable): Double {
        // Trims leading and trailing spaces and control characters first; empty or non-numeric
        // text still throws NumberFormatException, so callers must validate or catch.
        return editable.toString().trim { it <= ' ' }.toDouble()
    }

    @JvmStatic
    fun parseTextDouble(editText: EditText): Double {
        // Unlike parseEditableDouble there is no trim step here, and empty text throws
        // NumberFormatException.
        return editText.getText().toString().toDouble()
    }

    @JvmStatic
    fun scaleAndOffset(value: Float, step: Float, scale: Float, offset: Float): Float {
        // For example value 5, step 2, scale 3 and offset 1 give 1 + 3 * (5 - 2) = 10.
        return offset + scale * (value - step)
    }

    @JvmStatic
    fun editTextLength(editText: EditText): Int {
        // Counts UTF-16 chars of the current text, so 0 means the field is empty.
        return editText.getText().toString().length
    }

    @JvmStatic
    fun textViewLength(textView: TextView): Int {
        return textView.getText().toString().length
    }

    @JvmStatic
    fun inflateLayout(container: ViewGroup, id: Int, root: ViewGroup?): View {
        // With a non-null root the inflated layout is attached to it and root itself is returned;
        // with a null root the new view is returned unattached.
        return LayoutInflater.from(container.getContext()).inflate(id, root)
    }

    @JvmStatic
    fun addCellWithBottomPadding(cell: PdfPCell, paddingBottom: Float, table: PdfPTable, cell2: PdfPCell): Phrase {
        // The padded cell and the added cell are separate parameters: only when the caller passes
        // the same object does the table receive the padded cell.
        cell.setPaddingBottom(paddingBottom)
        table.addCell(cell2)
        return Phrase()
    }

    @JvmStatic
    fun addBorderedCell(cell: PdfPCell, border: Int, borderWidth: Float, table: PdfPTable, cell2: PdfPCell): Phrase {
        cell.setBorder(border)
        cell.setBorderWidth(borderWidth)
        table.addCell(cell2)
        return Phrase()
    }

    @JvmStatic
    fun addCellToTable(table: PdfPTable, cell: PdfPCell): Phrase {
        table.addCell(cell)
        return Phrase()
    }

    @JvmStatic
    fun createAlignedCell(phrase: Phrase, chunk: Chunk, font: Phrase, horizontalAlignment: Int, verticalAlignment: Int): PdfPCell {
        // The chunk goes into phrase, but the cell is built from the font phrase, so the chunk
        // shows in this cell only when both arguments are the same Phrase.
        phrase.add(chunk)
        val cell = PdfPCell(font)
        cell.setHorizontalAlignment(horizontalAlignment)
        cell.setVerticalAlignment(verticalAlignment)
        return cell
    }

    @JvmStatic
    fun createPercentTable(widthPercentage: Float, columns: Int): PdfPTable {
        val table = PdfPTable(columns)
        table.setWidthPercentage(widthPercentage)
        return table
    }

    @JvmStatic
    fun subtractColumnValue(cursor: Cursor, columnIndex: Int, initialAmount: Double): Double {
        // Reads the column from the cursor's current row, so the cursor must already be positioned
        // on a row.
        return initialAmount - cursor.getDouble(columnIndex)
    }

    @JvmStatic
    fun getFromEnd(offsetFromEnd: Int, list: ArrayList<*>): Any? {
        // An offset of 1 returns the last element; 0 or anything above the list size throws
        // IndexOutOfBoundsException.
        return list[list.size - offsetFromEnd]
    }

    @JvmStatic
    fun getTrimmedText(editText: EditText): String {
        return editText.getText().toString().trim { it <= ' ' }
    }

    @JvmStatic
    fun concatValues(value1: String?, value2: String?, value3: String?, value4: String?, value5: Int): String {
        // A null string is written as the text "null" and the Int as its decimal digits, so ("a",
        // null, "b", "c", 5) gives "anullbc5".
        return value1 + value2 + value3 + value4 + value5
    }

    @JvmStatic
    fun appendEncoded(date: String?, builder: StringBuilder, prefix: String?, filter: String?, paramName: String?): String {
        // The returned string holds everything in the builder, including any text it already had
        // before this call.
        builder.append(FormatUtils.toIsoDate(date))
        builder.append(prefix)
        builder.append(FormatUtils.toIsoDate(filter))
        builder.append(paramName)
        return builder.toString()
    }

    @JvmStatic
    fun buildString(value1: String?, value2: String?, value3: String?): StringBuilder {
        // Values after the first are appended with StringBuilder.append, which writes a null as
        // the text "null".
        return StringBuilder(value1).append(value2).append(value3)
    }

    @JvmStatic
    fun setCellBackground(r: Int, g: Int, b: Int, cell: PdfPCell) {
        cell.setBackgroundColor(BaseColor(r, g, b))
    }

    // Throws the runtime's parameter-is-null exception when the flag is 0.
    @JvmStatic
    fun checkParameter(hasValue: Int, message: String?) {
        if (hasValue == 0) {
            throw NullPointerException("Parameter specified as non-null is null: parameter $message")
        }
    }

    @JvmStatic
    fun addScaledValue(cursor: Cursor, columnIndex: Int, factor: Double, list: ArrayList<Double>) {
        // The list grows by one element per call, holding the current row's column value times
        // factor.
        list.add(cursor.getDouble(columnIndex) * factor)
    }

    @JvmStatic
    fun executeStatements(db: SQLiteDatabase, createTables1: String, createTables2: String, createTables3: String, createTrigger: String) {
        // Runs strictly in order with the trigger last, since SQLite can only create a trigger on
        // a table that already exists; if one statement throws, the later ones are skipped and the
        // earlier ones stay applied unless the caller wraps this call in a transaction.
        db.execSQL(createTables1)
        db.execSQL(createTables2)
        db.execSQL(createTables3)
        db.execSQL(createTrigger)
    }

    @JvmStatic
    fun setAllPadding(cell: PdfPCell, paddingLeft: Float, paddingRight: Float, paddingTop: Float, paddingBottom: Float) {
        cell.setPaddingLeft(paddingLeft)
        cell.setPaddingRight(paddingRight)
        cell.setPaddingTop(paddingTop)
        cell.setPaddingBottom(paddingBottom)
    }

    @JvmStatic
    fun styleCellVerticalBorder(cell: PdfPCell, paddingTop: Float, paddingBottom: Float, border: Int, width: Float) {
        cell.setPaddingTop(paddingTop)
        cell.setPaddingBottom(paddingBottom)
        cell.setBorder(border)
        cell.setBorderWidth(width)
    }

    @JvmStatic
    fun styleCellBorderPadding(cell: PdfPCell, border: Int, paddingTop: Float, paddingBottom: Float) {
        cell.setBorder(border)
        cell.setPaddingTop(paddingTop)
        cell.setPaddingBottom(paddingBottom)
    }

    @JvmStatic
    fun styleCellAlignPadding(cell: PdfPCell, alignment: Int, valign: Int, paddingLeft: Float, paddingRight: Float) {
        cell.setHorizontalAlignment(alignment)
        cell.setVerticalAlignment(valign)
        cell.setPaddingLeft(paddingLeft)
        cell.setPaddingRight(paddingRight)
    }
}
