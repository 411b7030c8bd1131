/*
 * Static helpers shared by every screen: toasts, the soft keyboard, the clipboard, sharing text,
 * files and screenshots through the FileProvider (authority = package name), Android version and
 * permission checks, date, size and speed formatting, flag emojis, IPv4 input filters, and the
 * intents behind the launcher shortcuts. Nothing here keeps state.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.galvenix.pingmasternetworktools.models.FormattedSpeed;
import com.galvenix.pingmasternetworktools.pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AndroidUtils {

    private static final String PACKAGE = "com.galvenix.pingmasternetworktools";

    /**
     * Tool fragments hosted by ToolsActivity, by class name, with the navigation id its
     * openToolById expects. Any other shortcut key is an activity class name.
     */
    private static final Map<String, Integer> TOOL_FRAGMENT_IDS = new HashMap<>();

    static {
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.PingFragment", R.id.nav_ping);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.PingVisualFragment", R.id.nav_visual_ping);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.WhoisFragment", R.id.nav_whois);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.PortScanFragment", R.id.nav_port_scanner);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.TracerouteFragment", R.id.nav_traceroute);
        // Key of the visual traceroute shortcut (TracerouteFragment.getVisualShortcutId()).
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.TracerouteFragment.visual", R.id.item_visual_traceroute);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.IPerfFragment", R.id.nav_iperf);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.DnsLookupFragment", R.id.nav_dns_lookup);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.HostIpConvertFragment", R.id.nav_ip_host_convert);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.IpCalculatorFragment", R.id.nav_ip_calculator);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.IpLookupFragment", R.id.nav_ip_lookup);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.MacLookupFragment", R.id.nav_mac_lookup);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.SiteCrawlerFragment", R.id.nav_site_crawler);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.DnsPropagationFragment", R.id.nav_dns_propag);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.DnsReputationFragment", R.id.nav_dns_reputation);
        TOOL_FRAGMENT_IDS.put(PACKAGE + ".fragments.DmarcLookupFragment", R.id.nav_dmarc_lookup);
    }

    // ---- Toasts ----

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    // ---- Keyboard ----

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, EditText field) {
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows the keyboard for whichever view holds the focus (the terminal view).
     */
    public static void showKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(focused != null ? focused : activity.getWindow().getDecorView(),
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    // ---- Clipboard and sharing ----

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
            showToast(context, context.getString(R.string.text_copy_message));
        }
    }

    public static String getAppStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static String getAppLink(Context context) {
        return getAppStoreUrl(context);
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * Writes the text to fileName.txt in the share directory and offers that file to other apps.
     */
    public static void shareText(Context context, StringBuilder text, String fileName) {
        File file = new File(getShareDirectory(context), fileName + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            showLongToast(context, e.getMessage());
            return;
        }
        shareFile(context, file, "text/plain", null);
    }

    public static void shareTextAsFile(Context context, StringBuilder text, String fileName) {
        shareText(context, text, fileName);
    }

    public static void shareTextFile(Context context, StringBuilder text, String fileName) {
        shareText(context, text, fileName);
    }

    public static void shareData(Context context, StringBuilder text, String fileName) {
        shareText(context, text, fileName);
    }

    public static void saveTextFile(Context context, StringBuilder text, String fileName) {
        shareText(context, text, fileName);
    }

    public static void shareFileByPath(Context context, String filePath) {
        File file = new File(filePath);
        shareFile(context, file, getMimeType(file.getAbsolutePath()), null);
    }

    /**
     * Draws the view into a PNG in the share directory and shares it with the text.
     */
    public static void shareViewAsImage(Context context, View view, String text) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ThemeAttributes.getInstance().getBackgroundColor(context));
        view.draw(canvas);
        File file = new File(getShareDirectory(context), "share_" + formatDateForFileName(System.currentTimeMillis()) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            showLongToast(context, e.getMessage());
            return;
        }
        shareFile(context, file, "image/png", text);
    }

    private static void shareFile(Context context, File file, String mimeType, String text) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    // ---- Files ----

    /**
     * Private directory whose files are handed out through the FileProvider ("share" in cache).
     */
    public static File getShareDirectory(Context context) {
        File dir = new File(context.getCacheDir(), "share");
        dir.mkdirs();
        return dir;
    }

    public static File getDownloadsDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static String getDocumentsFolderPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
    }

    /**
     * MIME type from the file extension, or any type when the extension is unknown.
     */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String type = null;
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        }
        return type != null ? type : "*/*";
    }

    // ---- Version checks ----

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isOreoMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    public static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAtLeastQ() {
        return isAndroid10OrLater();
    }

    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // ---- State and permission checks ----

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    // ---- Text ----

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static String[] toStringArray(Object[] items) {
        String[] result = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = String.valueOf(items[i]);
        }
        return result;
    }

    public static String[] toCharSequenceArray(Object[] items) {
        return toStringArray(items);
    }

    /**
     * Two letters become the pair of regional indicator symbols that render as the flag.
     */
    public static String countryCodeToFlagEmoji(String countryCode) {
        if (countryCode == null || countryCode.length() != 2) {
            return "";
        }
        String code = countryCode.toUpperCase(Locale.ROOT);
        int first = Character.codePointAt(code, 0) - 'A' + 0x1F1E6;
        int second = Character.codePointAt(code, 1) - 'A' + 0x1F1E6;
        return new String(Character.toChars(first)) + new String(Character.toChars(second));
    }

    public static String getCountryFlag(String countryCode) {
        return countryCodeToFlagEmoji(countryCode);
    }

    /**
     * One filter that accepts an edit only while the text is still the start of an IPv4
     * address: up to four dot-separated parts of at most three digits, each no more than 255.
     */
    public static InputFilter[] createIpInputFilters() {
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            if (!result.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?$") && !result.isEmpty()) {
                return "";
            }
            for (String part : result.split("\\.")) {
                if (!part.isEmpty() && Integer.parseInt(part) > 255) {
                    return "";
                }
            }
            return null;
        };
        return new InputFilter[]{filter};
    }

    public static InputFilter[] getIpInputFilters() {
        return createIpInputFilters();
    }

    // ---- Sizes and speeds ----

    private static String formatUnits(double value, double base, String[] units) {
        int unit = 0;
        while (Math.abs(value) >= base && unit < units.length - 1) {
            value /= base;
            unit++;
        }
        if (unit == 0) {
            return String.format(Locale.US, "%d %s", (long) value, units[0]);
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    public static String formatDataSize(long bytes) {
        return formatUnits(bytes, 1024, new String[]{"B", "KB", "MB", "GB", "TB"});
    }

    public static CharSequence formatBytes(long bytes) {
        return formatDataSize(bytes);
    }

    public static String formatTransferSpeed(float bytesPerSecond) {
        return formatUnits(bytesPerSecond, 1024, new String[]{"B/s", "KB/s", "MB/s", "GB/s", "TB/s"});
    }

    /**
     * Scales a speed given in Kbps to the largest unit that keeps it at 1 or more.
     */
    public static FormattedSpeed createSpeedInfo(double kbps) {
        String[] units = {FormattedSpeed.KBPS, FormattedSpeed.MBPS, FormattedSpeed.GBPS, FormattedSpeed.TBPS};
        double value = kbps;
        int unit = 0;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        FormattedSpeed speed = new FormattedSpeed();
        speed.setSpeed(value);
        speed.setUnit(units[unit]);
        speed.setFormattedSpeed(String.format(Locale.US, "%.2f %s", value, units[unit]));
        return speed;
    }

    // ---- Dates ----

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatDateForFileName(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    public static String formatTimestamp(long time) {
        return formatDateForFileName(time);
    }

    public static String formatDateTime(long time) {
        return format("dd MMM yyyy HH:mm", time);
    }

    public static String formatDateTimeFull(long time) {
        return format("dd MMM yyyy HH:mm:ss", time);
    }

    public static String formatDateTimeWithDay(long time) {
        return format("EEE, dd MMM yyyy HH:mm:ss", time);
    }

    public static CharSequence formatTimeAgo(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    public static String formatTimeAgoShort(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * Day heading: "Today" or "Yesterday", otherwise the date.
     */
    public static String formatDateRelativeDay(long time, Context context) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        if (sameDay(day, today)) {
            return DateUtils.getRelativeTimeSpanString(time, today.getTimeInMillis(), DateUtils.DAY_IN_MILLIS).toString();
        }
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(day, today)) {
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * The time for today's entries, the short date for older ones.
     */
    public static CharSequence formatTimeOrDay(long time, Context context) {
        if (DateUtils.isToday(time)) {
            return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    // ---- Shortcuts ----

    /**
     * Intent for a launcher shortcut key. A tool fragment opens ToolsActivity with its navigation
     * id in "id"; any other key is the class name of the activity to start.
     */
    public static Intent createShortcutIntent(Context context, String className) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Integer toolId = TOOL_FRAGMENT_IDS.get(className);
        if (toolId != null) {
            intent.setClassName(context, PACKAGE + ".activities.ToolsActivity");
            intent.putExtra("id", toolId.intValue());
        } else {
            intent.setClassName(context, className);
        }
        intent.putExtra("from_shortcut", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The drawable tinted with the theme's accent color, drawn into a bitmap of its own size.
     */
    public static Bitmap getTintedIconBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setTint(ThemeAttributes.getInstance().getAccentColor(context));
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
