package com.shockwave.pdfium;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for com.shockwave.pdfium.PdfDocument (pdfium-android, the renderer under
 * android-pdf-viewer; not served here): only its Meta (the document information entries) and
 * Bookmark (one outline entry with its children) types, which PDFView hands out.
 */
public class PdfDocument {

    public static class Meta {
        String title, author, subject, keywords, creator, producer, creationDate, modDate;

        /**
         * Reads the literal-string entries of the document information dictionary from the raw
         * file; an entry that is missing or written another way stays null.
         */
        public static Meta read(byte[] pdf) {
            String text = new String(pdf, StandardCharsets.ISO_8859_1);
            Meta meta = new Meta();
            meta.title = entry(text, "Title");
            meta.author = entry(text, "Author");
            meta.subject = entry(text, "Subject");
            meta.keywords = entry(text, "Keywords");
            meta.creator = entry(text, "Creator");
            meta.producer = entry(text, "Producer");
            meta.creationDate = entry(text, "CreationDate");
            meta.modDate = entry(text, "ModDate");
            return meta;
        }

        private static String entry(String text, String key) {
            Matcher m = Pattern.compile("/" + key + "\\s*\\(((?:\\\\.|[^\\\\)])*)\\)").matcher(text);
            return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getSubject() {
            return subject;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getCreator() {
            return creator;
        }

        public String getProducer() {
            return producer;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getModDate() {
            return modDate;
        }
    }

    public static class Bookmark {
        private final List<Bookmark> children = new ArrayList<>();
        String title;
        long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }
}
