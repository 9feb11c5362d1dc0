/*
 * Turns tagged receipt text into ESC/POS output: each line is split into aligned columns of styled
 * characters and pictures, then written as encoded text runs and raster images through the
 * EscPosPrinterCommands opened when the printer is built.
 */
package com.dantsu.escposprinter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

/**
 * Stand-in for EscPosPrinter of the ESC/POS thermal printer library (DantSu
 * ESCPOS-ThermalPrinter, com.dantsu.escposprinter; not served here). It turns formatted receipt
 * text into ESC/POS bytes and sends them down the connection it opened when built.
 * <p>
 * The text is read line by line. [L], [C] and [R] start a left, centred or right column; the
 * columns of a line share its charsPerLine characters equally and are filled with spaces.
 * &lt;b&gt;, &lt;u&gt; and &lt;font size='normal|wide|tall|big|big-2..6'&gt; style the text up to
 * their closing tag, across lines too. &lt;img&gt;hex&lt;/img&gt; (PrinterTextParserImg's raster),
 * &lt;qrcode size='mm'&gt;data&lt;/qrcode&gt; and &lt;barcode type='128|ean13|ean8|upca|upce'
 * height='mm'&gt;data&lt;/barcode&gt; print as pictures aligned by their column tag.
 */
public class EscPosPrinter {
    /**
     * Fixed at 203 in this stub, unlike the library, whose constructor takes the printer's dpi as
     * an argument that mmToPx and the pixel widths then use.
     */
    public static final int DPI = 203;
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*['\"]([^'\"]*)['\"]");

    public EscPosPrinterCommands commands;
    public float widthMm;
    public int charsPerLine;
    public int widthPx;
    public int charWidthPx;

    private boolean bold, underline;
    private final List<Integer> sizes = new ArrayList<>();
    private CharsetEncoder encoder;

    public EscPosPrinter(DeviceConnection connection, float widthMm, int charsPerLine) throws EscPosConnectionException {
        this.widthMm = widthMm;
        this.charsPerLine = charsPerLine;
        int printingWidthPx = mmToPx(widthMm);
        this.widthPx = printingWidthPx + printingWidthPx % 8;
        this.charWidthPx = printingWidthPx / charsPerLine;
        if (connection != null) {
            this.commands = new EscPosPrinterCommands(connection).connect();
        }
    }

    public int mmToPx(float mm) {
        return Math.round(mm * DPI / 25.4f);
    }

    public EscPosPrinter printFormattedText(int dotsFeedPaper, String text)
            throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        return print(text, dotsFeedPaper, false);
    }

    public EscPosPrinter printFormattedTextAndCut(String text, float mmFeedPaper)
            throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        return print(text, mmToPx(mmFeedPaper), true);
    }

    private EscPosPrinter print(String text, int dotsFeedPaper, boolean cut)
            throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        if (commands == null || charsPerLine <= 0) {
            return this;
        }
        if (encoder == null) {
            try {
                // Always windows-1252 in this stub, whereas the library lets the caller pass an
                // EscPosCharsetEncoding when building the printer.
                encoder = Charset.forName("windows-1252").newEncoder()
                        .onMalformedInput(CodingErrorAction.REPLACE)
                        .onUnmappableCharacter(CodingErrorAction.REPLACE);
            } catch (IllegalArgumentException e) {
                throw new EscPosEncodingException("Charset windows-1252 is not supported.");
            }
        }
        bold = false;
        underline = false;
        sizes.clear();
        commands.reset();
        for (String line : text.split("\r?\n")) {
            printLine(line);
        }
        commands.style(false, false, 0);
        commands.feedPaper(dotsFeedPaper);
        if (cut) {
            commands.cutPaper();
        }
        commands.send();
        return this;
    }

    /** One column of a line: its alignment, its characters with their style codes, a picture. */
    private static class Column {
        final char alignment;
        final StringBuilder chars = new StringBuilder();
        final List<Integer> styles = new ArrayList<>();
        byte[] picture;

        Column(char alignment) {
            this.alignment = alignment;
        }

        int width() {
            int width = 0;
            for (int style : styles) {
                width += ((style >> 4) & 0x0F) + 1;
            }
            return width;
        }
    }

    private int currentStyle() {
        int size = sizes.isEmpty() ? 0 : sizes.get(sizes.size() - 1);
        return size | (bold ? 0x100 : 0) | (underline ? 0x200 : 0);
    }

    private void printLine(String line) throws EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        List<Column> columns = new ArrayList<>();
        Column column = null;
        int i = 0;
        while (i < line.length()) {
            if (line.length() >= i + 3 && line.charAt(i) == '[' && line.charAt(i + 2) == ']'
                    && "LCR".indexOf(line.charAt(i + 1)) >= 0) {
                column = new Column(line.charAt(i + 1));
                columns.add(column);
                i += 3;
                continue;
            }
            if (column == null) {
                column = new Column('L');
                columns.add(column);
            }
            int close = line.charAt(i) == '<' ? line.indexOf('>', i) : -1;
            if (close > 0) {
                String tag = line.substring(i + 1, close).trim();
                String name = tag.split("[\\s/]", 2)[0].toLowerCase(Locale.ROOT);
                if (name.equals("img") || name.equals("qrcode") || name.equals("barcode")) {
                    int end = line.indexOf("</" + name + ">", close);
                    if (end < 0) {
                        throw new EscPosParserException("Missing </" + name + "> in: " + line);
                    }
                    column.picture = picture(name, attributes(tag), line.substring(close + 1, end));
                    i = end + name.length() + 3;
                    continue;
                }
                if (applyStyleTag(tag.toLowerCase(Locale.ROOT), name)) {
                    i = close + 1;
                    continue;
                }
            }
            column.chars.append(line.charAt(i));
            column.styles.add(currentStyle());
            i++;
        }
        if (columns.isEmpty()) {
            commands.newLine();
            return;
        }
        boolean hasText = false;
        for (Column c : columns) {
            if (c.picture != null) {
                commands.setAlign(c.alignment == 'C' ? 1 : c.alignment == 'R' ? 2 : 0);
                commands.connection.write(c.picture);
                commands.newLine();
                commands.setAlign(0);
            }
            hasText |= c.chars.length() > 0;
        }
        if (hasText || columns.get(0).picture == null) {
            writeText(columns);
        }
    }

    /** Places each column in its share of the line and writes the characters with their styles. */
    private void writeText(List<Column> columns) throws EscPosEncodingException {
        int count = columns.size();
        int cursor = 0;
        int lastStyle = -1;
        for (int n = 0; n < count; n++) {
            Column c = columns.get(n);
            int from = n * charsPerLine / count;
            int to = (n + 1) * charsPerLine / count;
            int width = c.width();
            int start = c.alignment == 'C' ? from + (to - from - width) / 2 : c.alignment == 'R' ? to - width : from;
            start = Math.max(start, cursor);
            if (start > cursor) {
                lastStyle = writeRun(spaces(start - cursor), 0, lastStyle);
            }
            int k = 0;
            while (k < c.chars.length()) {
                int style = c.styles.get(k);
                int end = k;
                while (end < c.chars.length() && c.styles.get(end) == style) {
                    end++;
                }
                lastStyle = writeRun(c.chars.substring(k, end), style, lastStyle);
                k = end;
            }
            cursor = start + width;
        }
        commands.style(false, false, 0);
        commands.newLine();
    }

    private int writeRun(String text, int style, int lastStyle) throws EscPosEncodingException {
        if (style != lastStyle) {
            commands.style((style & 0x100) != 0, (style & 0x200) != 0, style & 0xFF);
        }
        try {
            ByteBuffer buffer = encoder.encode(CharBuffer.wrap(text));
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            commands.connection.write(bytes);
        } catch (CharacterCodingException e) {
            throw new EscPosEncodingException(e.getMessage());
        }
        return style;
    }

    private static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** Returns false for a tag it does not know, which then prints as text. */
    private boolean applyStyleTag(String tag, String name) {
        switch (tag.startsWith("/") ? tag.replace(" ", "") : name) {
            case "b":
                bold = true;
                return true;
            case "/b":
                bold = false;
                return true;
            case "u":
                underline = true;
                return true;
            case "/u":
                underline = false;
                return true;
            case "font":
                String size = attributes(tag).get("size");
                sizes.add(fontSize(size == null ? "normal" : size));
                return true;
            case "/font":
                if (!sizes.isEmpty()) {
                    sizes.remove(sizes.size() - 1);
                }
                return true;
            default:
                return false;
        }
    }

    /** GS ! value: width factor - 1 in the high nibble, height factor - 1 in the low one. */
    private static int fontSize(String size) {
        switch (size) {
            case "wide":
                return 0x10;
            case "tall":
                return 0x01;
            case "big":
                return 0x11;
            default:
                if (size.startsWith("big-")) {
                    try {
                        int factor = Math.max(1, Math.min(7, Integer.parseInt(size.substring(4)) + 1)) - 1;
                        return (factor << 4) | factor;
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
                return 0;
        }
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> map = new java.util.HashMap<>();
        Matcher m = ATTRIBUTE.matcher(tag);
        while (m.find()) {
            map.put(m.group(1).toLowerCase(Locale.ROOT), m.group(2));
        }
        return map;
    }

    private byte[] picture(String name, Map<String, String> attributes, String content)
            throws EscPosParserException, EscPosBarcodeException {
        if (name.equals("img")) {
            String hex = content.trim();
            if (hex.length() % 2 != 0) {
                throw new EscPosParserException("Odd hexadecimal image data.");
            }
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
                if (hi < 0 || lo < 0) {
                    throw new EscPosParserException("Bad hexadecimal image data.");
                }
                bytes[i] = (byte) ((hi << 4) | lo);
            }
            return bytes;
        }
        try {
            BitMatrix matrix;
            if (name.equals("qrcode")) {
                int side = Math.min(widthPx, mmToPx(number(attributes.get("size"), 20f)));
                Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.MARGIN, 0);
                matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, side, side, hints);
            } else {
                String type = attributes.containsKey("type") ? attributes.get("type").toLowerCase(Locale.ROOT) : "ean13";
                BarcodeFormat format = type.equals("128") ? BarcodeFormat.CODE_128 : type.equals("ean8") ? BarcodeFormat.EAN_8
                        : type.equals("upca") ? BarcodeFormat.UPC_A : type.equals("upce") ? BarcodeFormat.UPC_E : BarcodeFormat.EAN_13;
                // Only type and height are read for a barcode here, and its width is always the
                // printer width, whereas the library's barcode tag also takes width and text
                // attributes.
                matrix = new MultiFormatWriter().encode(content, format, widthPx, mmToPx(number(attributes.get("height"), 10f)));
            }
            final BitMatrix bits = matrix;
            return EscPosPrinterCommands.raster(Math.min(bits.getWidth(), widthPx), bits.getHeight(), bits::get);
        } catch (WriterException | IllegalArgumentException e) {
            if (name.equals("barcode")) {
                throw new EscPosBarcodeException("Unable to encode barcode: " + e.getMessage());
            }
            throw new EscPosParserException("Unable to encode QR code: " + e.getMessage());
        }
    }

    private static float number(String value, float fallback) {
        try {
            return value == null ? fallback : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
