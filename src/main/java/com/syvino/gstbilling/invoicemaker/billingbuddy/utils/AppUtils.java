/*
 * Static helpers shared across the billing screens. The only stored state is the read-only
 * STATE_CODES map, which the three state lookup methods read. The helpers cover invoice reference
 * codes, text chunking and padding for fixed-width receipts, GSTIN and financial-year checks,
 * amount and date formatting, and QR bitmap rendering. They also handle status bar and icon
 * tinting, rotation animations, and an encrypted database backup that is then handed to a send
 * intent. Several methods are thin aliases that delegate to one implementation, so changing the
 * base method changes every alias with it.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;


public class AppUtils {

    /**
     * Maps each two-digit state code to its state name and is filled once by the anonymous
     * subclass's initializer. Name lookups scan the values and need an exact, case-sensitive
     * match, such as "Kerala" for "32".
     */
    private static HashMap<String,String> STATE_CODES = new HashMap<String,String>(){
        {
            put("35", "Andaman & Nicobar Islands");
            put("37", "Andhra Pradesh");
            put("12", "Arunachal Pradesh");
            put("18", "Assam");
            put("10", "Bihar");
            put("04", "Chandigarh");
            put("22", "Chhattisgarh");
            put("25", "Daman & Diu");
            put("26", "Dadra & Nagar Haveli");
            put("07", "Delhi");
            put("30", "Goa");
            put("24", "Gujarat");
            put("06", "Haryana");
            put("02", "Himachal Pradesh");
            put("01", "Jammu & Kashmir");
            put("20", "Jharkhand");
            put("29", "Karnataka");
            put("32", "Kerala");
            put("38", "Ladakh");
            put("31", "Lakshadweep");
            put("23", "Madhya Pradesh");
            put("27", "Maharashtra");
            put("14", "Manipur");
            put("17", "Meghalaya");
            put("15", "Mizoram");
            put("13", "Nagaland");
            put("21", "Odisha");
            put("97", "Other Territory");
            put("34", "Puducherry");
            put("03", "Punjab");
            put("08", "Rajasthan");
            put("11", "Sikkim");
            put("33", "Tamil Nadu");
            put("36", "Telangana");
            put("16", "Tripura");
            put("09", "Uttar Pradesh");
            put("05", "Uttarakhand");
            put("19", "West Bengal");
        }
    };

    /**
     * Appends a tagged part only for each id above zero, in the fixed order company, party, sale,
     * invoice. Company 3, party 0, sale 12 and invoice 45 give "BBC3SID12INV45". A null company
     * and a null bill leave just "BB". The tags are concatenated with no separator, so the order
     * decides how the code reads.
     */
    public static String buildInvoiceCode(Company company, SaleBill bill) {
        String code = "BB";
        if (company != null && company.getCompany_id() > 0) {
            code = "BBC"+company.getCompany_id();
        }
        if (bill != null) {
            if (bill.getParty_id() > 0) {
                code += "P"+bill.getParty_id();
            }
            if (bill.getSale_id() > 0) {
                code += "SID"+bill.getSale_id();
            }
            if (bill.getInvoice_no() > 0) {
                code += "INV"+bill.getInvoice_no();
            }
        }
        return code;
    }

    /**
     * The transaction reference of a UPI payment QR: the same code as buildInvoiceCode.
     */
    public static String getTransactionId(Company company, SaleBill bill) {
        return buildInvoiceCode(company, bill);
    }

    /**
     * Cuts the text into consecutive pieces of chunkSize characters, with the last piece shorter
     * when the length is not a multiple. "ABCDEFG" with 3 gives "ABC", "DEF", "G". An empty string
     * gives an empty list. chunkSize must be positive, because zero never advances i.
     */
    public static List<String> splitIntoChunks(String text, int chunkSize) {
        List<String> ret = new ArrayList<>();
        int length = text.length();
        for (int i = 0; i < length; i += chunkSize) {
            ret.add(text.substring(i, Math.min(length, i + chunkSize)));
        }
        return ret;
    }

    /**
     * Receipt column lines: the same pieces as splitIntoChunks.
     */
    public static List<String> splitIntoLines(String text, int lineLength) {
        return splitIntoChunks(text, lineLength);
    }

    /**
     * Read from Resources.getSystem(), so no Context is needed and the value comes from the system
     * display metrics rather than an activity window.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns only the spaces needed to bring string up to pad characters, not the string itself.
     * "abc" with pad 6 gives three spaces. A string already pad characters long or longer gives an
     * empty string, because delta is then zero or negative.
     */
    public static String createPadding(String string, int pad) {
        String blank = "";
        int delta = pad - string.length();

        for(int i = 1; i <= delta; ++i) {
            blank = blank + " ";
        }

        return blank;
    }

    /**
     * Reverse lookup that scans every entry for an exact name match. "Goa" returns "30", while an
     * unknown or differently cased name returns an empty string. A null name never matches, since
     * equals is called on the stored value.
     */
    public static String getStateCodeForName(String name) {
        String code = "";
        for (Map.Entry<String, String> entry : STATE_CODES.entrySet()) {
            if(entry.getValue().equals(name)) {
                return entry.getKey();
            }

        }
        return code;
    }

    /**
     * Returns the name for a code such as "07", or an empty string when the code is absent. Codes
     * must keep their leading zero, so "7" finds nothing.
     */
    public static String getStateNameForCode(String code) {
        String name = "";
        if (STATE_CODES.containsKey((code))) {
            name = STATE_CODES.get(code);
        }
        return name;
    }
    /**
     * Same scan as getStateCodeForName, but returns the name and code joined by a hyphen, e.g.
     * "Punjab-03", or an empty string when the name is not listed.
     */
    public static String getStateNameWithCode(String strState) {
        String name = "";
        for (Map.Entry<String, String> entry : STATE_CODES.entrySet()) {
            if(entry.getValue().equals(strState)) {
                return entry.getValue() + "-" + entry.getKey();
            }

        }
        return name;
    }

    /**
     * Reads this package's own versionCode through PackageManager. The -1 default is returned when
     * the lookup throws NameNotFoundException.
     */
    public static int getVersionCode(Context context) {
        int code = -1;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return code;
    }

    /**
     * Joins chunkSize-character pieces of string with insert between them, never before the first
     * piece or after the last. It does this by appending the previous prefix before each piece.
     * "123456789" with " " and 4 gives "1234 5678 9". The capacity is only a sizing hint, and
     * chunkSize must be positive both for its division and for the loop.
     */
    public static String intersperseChunks(String string, String insert, int chunkSize) {
        StringBuilder builder = new StringBuilder(string.length() + insert.length() * (string.length() / chunkSize) + 1);
        int index = 0;
        String prefix = "";

        while(index < string.length()) {
            builder.append(prefix);
            prefix = insert;
            builder.append(string.substring(index, Math.min(index + chunkSize, string.length())));
            index += chunkSize;
        }

        return builder.toString();
    }

    /**
     * On API 23 and above it checks the active network and reports true only for a Wi-Fi,
     * cellular, Ethernet or Bluetooth transport. On older versions nothing is checked and the
     * initial true is returned.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = true;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network nw = cm.getActiveNetwork();
            if (nw == null) return false;
            NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
            result = actNw != null
                    && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        }
        return result;
    }

    /**
     * Parses all three strings with the dd-MM-yyyy pattern and treats both ends as inclusive, so a
     * date equal to the start or end date counts as inside. A null year returns false at once.
     * Unparsable text, or a null date or bound, also yields false after the stack trace is logged.
     */
    public static boolean isDateInFinancialYear(String date, FinancialYear fin_year) {
        boolean isDateInIt = false;

        if (fin_year == null)
            return isDateInIt;

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date date_to_check = formatter.parse(date);
            Date start = formatter.parse(fin_year.getStartDate());
            Date end = formatter.parse(fin_year.getEndDate());

            if (date_to_check.compareTo(start) >= 0 && date_to_check.compareTo(end) <= 0) {
                isDateInIt = true;
            }

        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return isDateInIt;
    }

    public static boolean isInFinancialYear(String date, FinancialYear fin_year) {
        return isDateInFinancialYear(date, fin_year);
    }

    /**
     * Checks only the shape of a 15-character GSTIN: two digits, five uppercase letters, four
     * digits, one letter, one digit from 1 to 9 or a letter, a literal Z, then one digit or
     * letter. Lowercase input fails, and null returns false before matching.
     */
    public static boolean isValidGstin(String gst) {
        boolean isValid = false;
        String expression = "^[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z]{1}[1-9A-Z]{1}"
                + "Z[0-9A-Z]{1}$";
        Pattern gstPattern = Pattern
                .compile(expression);
        if(gst == null) {
            return isValid;
        }
        Matcher matcher = gstPattern.matcher(gst);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Posts the scroll to the view's message queue so it runs after work already queued there,
     * such as a pending layout that sets view.getBottom().
     */
    public static void scrollToBottom(NestedScrollView mainScrollView, final View view) {
        mainScrollView.post(new Runnable() {
            @Override
            public void run() {
                mainScrollView.scrollTo(500, view.getBottom());
            }
        });
    }

    /**
     * Divides by the display density and adds 0.5 before the int cast truncates, which rounds to
     * nearest for positive values. 300 px at density 2.0 gives 150 dp.
     */
    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Tries the market: scheme first and falls back to the web details page when no activity
     * handles it. The fallback startActivity sits outside the try.
     */
    public static void openPlayStore(Activity context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * The window needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared
     * for setStatusBarColor to show. The sibling setters below repeat the same three steps.
     */
    public static void setDefaultStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(activity.getResources().getColor(R.color.bb_primary_dark));
    }

    public static void setActivityStatusBarColorRes(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        setActivityStatusBarColorRes(activity, colorRes);
    }

    /**
     * Same three steps, applied to the dialog's own window, with the colour resource resolved
     * through the given context.
     */
    public static void setDialogStatusBarColorRes(Context context, Dialog dialog, int colorRes) {
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(context.getResources().getColor(colorRes));
    }

    /**
     * Takes a packed ARGB colour value rather than a resource id, so pass a resolved colour, not
     * an R.color id.
     */
    public static void setStatusBarColorValue(Activity activity, int colorValue) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(colorValue);
    }

    /* Needs API 23 */
    public static void enableLightStatusBar(Activity activity) {
        // ORs the light-status-bar flag into the content view's current flags so that other system
        // UI flags already set stay on. This makes the status bar icons dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = activity.findViewById(android.R.id.content);
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
    /**
     * Same as enableLightStatusBar, applied to the dialog's content view.
     */
    public static void enableLightDialogStatusBar(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = dialog.findViewById(android.R.id.content);
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Unlike the setters above, it leaves FLAG_TRANSLUCENT_STATUS as it is and sets a fully
     * transparent colour.
     */
    public static void clearStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Builds a cancelable alert from the info title and message strings, with a single OK button
     * that only dismisses it. showFinancialYearAlert and showFinancialYearError both show this
     * same dialog.
     */
    public static void showInfoDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String message = context.getString(R.string.info_dialog_message);
        builder.setMessage(message);
        builder.setTitle(context.getString(R.string.info_dialog_title));
        builder.setCancelable(true);

        builder.setPositiveButton(context.getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * The date-outside-the-financial-year message: the same dialog as showInfoDialog.
     */
    public static void showFinancialYearAlert(Context context) {
        showInfoDialog(context);
    }

    public static void showFinancialYearError(Context context) {
        showInfoDialog(context);
    }

    /**
     * Lowercases everything first, then title-cases the first character after each space
     * character. "hELLO wORLD" becomes "Hello World". Only Unicode space characters reset the
     * flag, so "anne-marie" becomes "Anne-marie".
     */
    public static String toTitleCase(String str) {

        String x = str.toLowerCase();
        StringBuilder s = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : x.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            s.append(c);
        }

        return s.toString();
    }

    /**
     * Picks the direction from the current angle. When the rotation is exactly 0 it animates to
     * 180 and returns true; otherwise it animates back to 0 and returns false. A view caught
     * mid-animation reads as non-zero and is sent back to 0.
     */
    public static boolean toggleFlipRotation(View targetView) {
        boolean ret;
        if (targetView.getRotation() == 0) {
            ret = true;
            targetView.animate().setDuration(200)
                    .rotation(180);
        } else {
            ret = false;
            targetView.animate().setDuration(200)
                    .rotation(0);
        }
        return ret;
    }
    private static String appendQueryParam(String src, String param) {
        String newSrc = src;
        try {
            URI uri = new URI(src);
            String query = uri.getQuery();
            if (query == null) {
                query = param;
            } else {
                query += "&" + param;
            }

            URI newUri = new URI(uri.getScheme(), uri.getAuthority(),
                    uri.getPath(), query, uri.getFragment());

            newSrc = newUri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newSrc;
    }


    /**
     * Unlike toggleFlipRotation, the target angle comes from expandValue rather than the view's
     * current rotation, and it always animates over 200 ms.
     */
    public static boolean animateFlipRotation(boolean expandValue, View targetView) {
        return animateRotation(expandValue, targetView, true);
    }
    /**
     * Streams the app's database file through a cipher into savePath, records the backup time
     * setting, then launches an ACTION_SEND intent carrying a FileProvider URI for the file. A
     * failure at any step, including having no handler for the send intent, lands in one catch
     * that shows the retry toast. The backup file may therefore already be written when that toast
     * appears.
     */
    public static void backupDatabase(Context context, String savePath, BillingDatabaseHelper db) {
        String srcFile = context.getDatabasePath("tryon_billing.db").toString();
        try {
            File sourceLocation = new File(srcFile);
            Cipher cipher = new BackupCipherFactory().createCipher();
            try (FileInputStream fis = new FileInputStream(sourceLocation);
                 FileOutputStream fos = new FileOutputStream(savePath);
                 CipherOutputStream cipherOutputStream = new CipherOutputStream(fos, cipher)) {
            int i;
            byte[] b = new byte[1024];
            // Copies in 1024-byte blocks. read returns -1 at end of file, and the > 0 test stops
            // the loop there.
            while ((i = fis.read(b)) > 0) {
                cipherOutputStream.write(b, 0, i);
            }
            // Closing the cipher stream is what makes the cipher write its final output, so the
            // file is complete only after this close.
            cipherOutputStream.flush();
            cipherOutputStream.close();
            fis.close();
            }

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm");
            // Stored under LAST_LOCAL_BACKUP_TIME with the dd MMM yyyy hh:mm pattern, which is a
            // 12-hour clock with no AM/PM marker.
            db.updateSetting("LAST_LOCAL_BACKUP_TIME", sdf.format(cal.getTime()));

            // The authority must match the FileProvider declared for this package, and savePath
            // must lie under one of its configured paths. Otherwise getUriForFile throws and the
            // catch reports a failed backup.
            String authorities = context.getPackageName() +".provider";

            Uri uri = FileProvider.getUriForFile(context, authorities, new File(savePath));

            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.setType("vnd.android.cursor.dir/email");
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(emailIntent);
        } catch (Exception exp) {
            Toast.makeText(context, "Unable to backup database. Retry", Toast.LENGTH_SHORT).show();
            exp.printStackTrace();
        }
    }

    /**
     * expandValue chooses 180 or 0 degrees and is also the return value. isForward selects a 200
     * ms animation; otherwise the duration is 0 and the view jumps straight to the angle.
     */
    public static boolean animateRotation(boolean expandValue, View targetView, boolean isForward) {
        boolean ret;
        int duration = 0;
        if (expandValue) {
            ret = true;
            targetView.animate().setDuration(isForward ? 200 : duration)
                    .rotation(180);
        } else {
            ret = false;
            targetView.animate().setDuration(isForward ? 200 : duration)
                    .rotation(0);
        }
        return ret;
    }

    /**
     * colorID is applied as a colour value, not a resource id. mutate gives each icon its own
     * state so the filter does not reach other users of the same drawable.
     */
    public static void tintMenuIcons(Menu menu, int colorID) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(colorID, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Sends a view rotated exactly 45 degrees back to 0 and returns true whatever the starting
     * angle.
     */
    public static boolean collapseRotation45(View drawer) {
        if (drawer.getRotation() == 45) {
            drawer.animate().setDuration(200)
                    .rotation(0);
        }
        return true;
    }

    /**
     * Tints the toolbar's navigation icon in place, so a navigation icon must already be set
     * before this is called.
     */
    public static void tintNavigationIcon(Toolbar toolbar, int color) {
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.mutate();
        upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Same toggle as toggleFlipRotation but between 0 and 45 degrees, returning true when it
     * rotates to 45.
     */
    public static boolean toggleRotation45(View targetView) {
        boolean ret;
        if (targetView.getRotation() == 0) {
            ret = true;
            targetView.animate().setDuration(200)
                    .rotation(45);
        } else {
            ret = false;
            targetView.animate().setDuration(200)
                    .rotation(0);
        }
        return ret;
    }

    public static void ignoreException(Object task, int topOffset) {
        try{

        }catch (Exception e) {

        }
        return;
    }

    /**
     * Same tint applied to the overflow icon. Any exception, such as from a missing icon, is
     * swallowed, so the call then does nothing.
     */
    public static void tintOverflowIcon(Toolbar toolbar, int color) {
        try {
            Drawable upArrow = toolbar.getOverflowIcon();
            upArrow.mutate();
            upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
        }
    }

    /**
     * Runs only on API 23 and above and leaves the window flags as they are, so it relies on them
     * already allowing a coloured status bar.
     */
    public static void setStatusBarColorFromTheme(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.bb_primary_dark));
        }
    }

    /**
     * Places the text on the clipboard as plain text under the label "clipboard", then shows a
     * confirming toast.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("clipboard", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Text copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    /**
     * Multiplies by the density and adds 0.5 before truncating, which rounds to nearest for
     * positive values. 10 dp at density 2.75 is 27.5 + 0.5, giving 28 px.
     */
    public static int dpToPx(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void openUrl(Activity page, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            page.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(page, "Ops, Cannot open url", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Converts through TypedValue.applyDimension and Math.round. For positive values this gives
     * the same result as dpToPx.
     */
    public static int dipToPixelsRounded(Context context, int dipValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, context.getResources().getDisplayMetrics()));
    }

    /**
     * Uses a fixed English-language locale so the decimal separator is a dot on any device.
     * Grouping is off and it keeps one to three fraction digits. 1234.5 gives "1234.5", 2.0 gives
     * "2.0" and 1.23456 gives "1.235".
     */
    public static String formatAmountFlexible(double amount) {
        NumberFormat formatter = NumberFormat.getInstance(new Locale("en", "EN"));
        formatter.setMaximumFractionDigits(3);
        formatter.setMinimumFractionDigits(1);
        formatter.setGroupingUsed(false);
        return formatter.format(amount);
    }
    /**
     * Always gives exactly two fraction digits with no grouping. 1234.5 gives "1234.50", and 0.125
     * gives "0.12" because NumberFormat rounds half-even by default.
     */
    public static String formatAmountTwoDecimals(double amount) {
        NumberFormat formatter = NumberFormat.getInstance(new Locale("en", "EN"));
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        formatter.setGroupingUsed(false);
        return formatter.format(amount);
    }

    /**
     * Receipt amounts: always two decimals, as formatAmountTwoDecimals.
     */
    public static String formatAmount(double amount) {
        return formatAmountTwoDecimals(amount);
    }

    /**
     * The amount of a UPI payment link, as formatAmountFlexible gives it on the invoice QR.
     */
    public static String formatPlainAmount(double amount) {
        return formatAmountFlexible(amount);
    }

    /**
     * Encodes txt with ZXing and copies the bit matrix into an ARGB bitmap, row by row, through a
     * flat array indexed y * width + x. Set modules become black and the rest white. The bitmap
     * size comes from the returned matrix rather than from dimensionPx. Null is returned when the
     * encoder rejects the text or the size.
     */
    public static Bitmap generateQrCode(String txt, int dimensionPx) {
        BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
        BitMatrix bitMatrix;
        try {
            bitMatrix = new QRCodeWriter().encode(
                    txt,
                    barcodeFormat,
                    dimensionPx, dimensionPx, null);

        } catch (IllegalArgumentException | WriterException Illegalargumentexception) {
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK:Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;

    }

    /**
     * Returns Build.VERSION.RELEASE; appending the empty string leaves it unchanged.
     */
    public static String getAndroidVersion() {
        return new StringBuilder().append(Build.VERSION.RELEASE).append("").toString();
    }
    /**
     * Uses Build.SERIAL when it is non-blank and not Build.UNKNOWN, and otherwise falls back to
     * Settings.Secure.ANDROID_ID. If that lookup throws, the original serial value is returned as
     * it was, which may be null.
     */
    public static String getDeviceSerial(Context context) {
        String serial = Build.SERIAL;
        if(serial == null || serial.trim().isEmpty() || serial.equals(Build.UNKNOWN))
            try {
                serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }

        return serial;
    }

    /**
     * Avoids repeating the brand when the model string already starts with it. The check is
     * case-sensitive.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Replaces each space with a dot and lowercases the result before adding the fixed domain, so
     * "Main Store" becomes "main.store" plus the domain. Null or empty input is returned
     * unchanged.
     */
    public static String generateEmailFromName(String name) {
        if(name != null && !name.equals("")) {
            return name.replaceAll(" ", ".").toLowerCase()+"@mail.com";
        }
        return name;
    }

    /**
     * Sizes the buffer from available() and fills it with one read call. Null is returned when
     * opening or reading the asset throws IOException.
     */
    public static byte[] readAssetBytes(Context con, String relpath) {
        byte[] buffer = null;
        try {
            InputStream is = con.getAssets().open(relpath);
            int size = is.available();

            buffer = new byte[size];
            is.read(buffer);
            is.close();

        } catch (IOException ex) {
            return null;
        }
        return buffer;
    }
    /**
     * Each date formatter here renders epoch milliseconds with the default locale and time zone. A
     * null millis throws when it is unboxed for new Date.
     */
    public static String formatDateWeekday(Long millis) {//"EEE, MMM dd yyyy"
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM dd yyyy");
        Date date = new Date(millis);
        return formatter.format(date);
    }
    public static String formatDateShort(Long millis) {//"dd MMM yy"
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy");
        Date date = new Date(millis);
        return formatter.format(date);
    }
    public static String formatDateMonthDayYear(Long millis) {//"MMM dd, yyyy"
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
        Date date = new Date(millis);
        return formatter.format(date);
    }
    public static String formatDateLongMonth(Long millis) {//"MMMM dd, yyyy"
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
        Date date = new Date(millis);
        return formatter.format(date);
    }
    public static String formatTime12h(Long millis) {//"h:mm a"
        SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
        Date date = new Date(millis);
        return formatter.format(date);
    }
    public static String getWwwHost(String url) {
        try {
            URI uri = new URI(url);
            String domain = uri.getHost();
            // URIs without a scheme have no host
            if (domain == null) {
                return url;
            }
            return domain.startsWith("www.") ? domain : "www." + domain;
        } catch (URISyntaxException e) {
            e.getMessage();
        }
        return url;
    }
    public static String getMimeType(Context context, File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        if (mimeType == null) {
            mimeType = "image/*"; // Default if mime type cannot be found.
        }
        return mimeType;
    }

}
