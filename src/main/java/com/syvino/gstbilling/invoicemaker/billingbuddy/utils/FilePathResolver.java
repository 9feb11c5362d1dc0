/*
 * Resolves a file or document Uri to a file system path. File Uris give their own path, document
 * Uris are handled by their provider's authority, and other content Uris are looked up through
 * their _data column; anything else, a malformed id or a failed query gives null.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file system path behind a file or document Uri, for showing the user where a file was
 * saved. Returns null when the provider gives no path.
 */
public class FilePathResolver {

    public static String resolvePath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        // Checked before the plain content scheme, because document Uris are content Uris too and
        // need their id parsed rather than a direct query.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:Download/a.xlsx" is on the primary shared storage.
                String[] split = docId.split(":", 2);
                // Only the primary volume maps to a known directory, so ids such as
                // "1234-ABCD:Download/a.xlsx" give null.
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + (split.length > 1 ? "/" + split[1] : "");
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already holds the path: "raw:/storage/emulated/0/Download/a.pdf"
                // gives "/storage/emulated/0/Download/a.pdf".
                if (docId.startsWith("raw:")) return docId.substring(4);
                try {
                    // Other download ids must be numeric row ids; a non-numeric id throws
                    // NumberFormatException and gives null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":", 2);
                // An id with no colon has no row id to look up, and split[1] would otherwise be
                // out of range.
                if (split.length < 2) return null;
                Uri contentUri;
                if ("image".equals(split[0])) contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(split[0])) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(split[0])) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                else contentUri = MediaStore.Files.getContentUri("external");
                // For example "image:42" queries the images table for the row with _id 42.
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    public static String getPath(Context context, Uri uri) {
        return resolvePath(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            // A null cursor, an empty result or a missing _data column all fall through to null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            // Providers without a _data column, or without access, give no path.
            e.printStackTrace();
        }
        return null;
    }
}
