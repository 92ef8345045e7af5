/*
 * Stateless static helpers in five groups: tint colours and view tweaks, server date parsing and
 * display, reading a Retrofit response body, local file and folder handling, and mapping server
 * paths for copy and move. The only shared data are precompiled Patterns and constant strings; a
 * Pattern is immutable, while Matchers and date formats are created per call. Every date reader
 * funnels through parseDate, which tries the forms in a fixed order and stops at the first match.
 * The wrappers around it differ only in what they return on failure. getNewPath and
 * getNewSilversyncPath share mapPath, which normalises separators before it compares any paths.
 */
package com.cyravia.mcm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.DocumentsBaseFragment;
import com.cyravia.mcm.model.Item;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * Static helpers of the documents module: local and cache folders, file copies, server dates,
 * path mapping for copy/move between sources, and the tint colour and keyboard helpers shared
 * with the app (pl.dorvovio.matrix.utils.Tools hands its common members on to this class).
 */
public class Tools {

    /**
     * Folder of temporary upload copies, beside the file. Item ids are "MCM/&lt;siteId&gt;/&lt;path&gt;"
     * and an item's file lives under the local or cache root followed by its id.
     */
    private static final String TMP_FOLDER = "tmp/";
    /**
     * 24-hour clock with no AM/PM marker; getDateFromTimeStamp formats with the device locale and
     * zone.
     */
    private static final String DATE_DISPLAY_FORMAT = "dd.MM.yyyy, HH:mm";

    /**
     * The slashes are optional, a negative count allows instants before the epoch, and the
     * four-digit offset is optional. Group 1 holds the millisecond count.
     */
    private static final Pattern MS_DATE = Pattern.compile("^/?Date\\((-?\\d+)([+-]\\d{4})?\\)/?$");
    /**
     * The whole text must be an integer, optionally negative. It may still exceed the long range,
     * which parseDate catches.
     */
    private static final Pattern DIGITS = Pattern.compile("^-?\\d+$");
    /**
     * Groups 1-3 hold the date. Groups 4-5 hold an optional hour and minute, after "T" or a space,
     * and group 6 optional seconds. Group 7 holds a fraction after "." or ",", allowed only with
     * seconds. Group 8 holds a zone given as "Z", "+hh:mm" or "+hhmm", which may follow spaces and
     * may come even after a date alone.
     */
    private static final Pattern ISO_DATE = Pattern.compile(
            "^(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?$");
    /**
     * Exactly eight digits, one space and a colon-separated time with seconds; parseDate reads it
     * in the device's default zone.
     */
    private static final Pattern COMPACT_DATE = Pattern.compile("^(\\d{4})(\\d{2})(\\d{2}) (\\d{2}):(\\d{2}):(\\d{2})$");
    /**
     * Four hex digits in either case between "_x" and "_"; group 1 becomes one UTF-16 char.
     */
    private static final Pattern UML_CODE = Pattern.compile("_x([0-9a-fA-F]{4})_");
    /**
     * A "(n)" at the very end of a name, optionally followed by one extension that contains no
     * further dot or slash. "doc (4).pdf" matches with group 1 "4"; "doc (4).tar.gz" does not
     * match.
     */
    private static final Pattern DUPLICATE_SUFFIX = Pattern.compile("\\((\\d+)\\)(\\.[^./]*)?$");
    /**
     * Tried in this order, after every regex form has failed. The first two carry English day and
     * month names and a zone; the last uses a 12-hour clock with an AM/PM marker.
     */
    private static final String[] TEXT_DATE_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "EEE MMM dd HH:mm:ss zzz yyyy",
            "dd.MM.yyyy HH:mm:ss",
            "dd.MM.yyyy HH:mm",
            "MM/dd/yyyy HH:mm:ss",
            "MM/dd/yyyy hh:mm:ss a"
    };

    // region colours and views

    /**
     * The tint colour of the documents module (the app hands it over as hex text, e.g. "ff0800",
     * in DocumentsBaseFragment.newInstance) with the given opacity in percent.
     */
    public static int getThemeColor(Context context, int percent) {
        // Reads the static field at every call, so a colour handed over later is picked up; a null
        // or malformed value falls back to the theme colour.
        return getThemeColor(context, DocumentsBaseFragment.themeColor, percent);
    }

    /**
     * Parses a tint colour given as hex text ("ff0800", "#ff0800" or "#80ff0800") and applies the
     * opacity in percent (100 opaque, 50 half transparent). Without a usable colour the theme's
     * colorPrimary is used.
     */
    public static int getThemeColor(Context context, String hexColor, int percent) {
        Integer color = parseHexColor(hexColor);
        if (color == null) {
            color = getDefaultThemeColor(context);
        }
        // Clamping makes 150 act as 100 and -10 as 0.
        int p = Math.max(0, Math.min(100, percent));
        // The percentage scales the colour's own alpha rather than replacing it. "#80ff0800" at 50
        // gives round(128 * 50 / 100) = 64. A six-digit colour starts at 255, and 50 percent
        // rounds 127.5 up to 128.
        int alpha = Math.round(Color.alpha(color) * p / 100f);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Null for anything that is not six or eight hex digits after an optional "#", which lets the
     * caller fall back.
     */
    private static Integer parseHexColor(String hexColor) {
        if (hexColor == null) {
            return null;
        }
        String hex = hexColor.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() != 6 && hex.length() != 8) {
            return null;
        }
        try {
            // Parsed as a long because eight hex digits can exceed the int range. The cast at the
            // return keeps the low 32 bits, which are the ARGB value.
            long value = Long.parseLong(hex, 16);
            if (hex.length() == 6) {
                // Six digits carry no alpha, so full opacity is added: "ff0800" becomes
                // 0xFFFF0800.
                value |= 0xFF000000L;
            }
            return (int) value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Resolution order: colorPrimary as an inline colour, then as a colour resource, then the
     * module's fallback colour resource. Without a context only the fixed constant at the end
     * remains.
     */
    private static int getDefaultThemeColor(Context context) {
        if (context != null) {
            TypedValue value = new TypedValue();
            if (context.getTheme() != null && context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true)) {
                // An attribute resolves either to a literal colour, whose value sits in data, or
                // to a reference whose resource id must still be looked up.
                if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    return value.data;
                }
                if (value.resourceId != 0) {
                    return ContextCompat.getColor(context, value.resourceId);
                }
            }
            return ContextCompat.getColor(context, R.color.m42_orange);
        }
        return 0xFFF57C00;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Warning icon for alert dialogs, tinted with the theme colour.
     */
    public static Drawable getAlertIcon(Context context) {
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_warning_amber_24dp);
        if (icon == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the colour filter does not tint other uses
        // of the same resource.
        icon = icon.mutate();
        icon.setColorFilter(getThemeColor(context, 100), PorterDuff.Mode.SRC_ATOP);
        return icon;
    }

    /**
     * True on screens of at least 600dp smallest width (values-sw600dp/bools.xml) or of large size.
     */
    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            return true;
        }
        // Second check after the resource flag: only the size classes large and above count, so
        // small and normal screens return false.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token names the window to hide the keyboard from; flag 0 sets no
            // restriction on how the keyboard was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Gives the text cursor of an edit field the colour: a tinted copy of its cursor drawable,
     * through the API on Android 10 and later and through the TextView/Editor fields before.
     */
    public static void setCursorColor(TextView view, int color) {
        if (view == null) {
            return;
        }
        // API 29 offers getTextCursorDrawable and setTextCursorDrawable, so no reflection is
        // needed there. A view without a cursor drawable is left unchanged.
        if (Build.VERSION.SDK_INT >= 29) {
            Drawable cursor = view.getTextCursorDrawable();
            if (cursor != null) {
                // Mutated for the same reason as in getAlertIcon: the filter must not reach other
                // views sharing the drawable.
                cursor = cursor.mutate();
                cursor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                view.setTextCursorDrawable(cursor);
            }
            return;
        }
        try {
            // Older versions keep the cursor as a resource id on TextView and as a drawable array
            // on its Editor; both array entries get the same tinted copy.
            Field resField = TextView.class.getDeclaredField("mCursorDrawableRes");
            resField.setAccessible(true);
            int drawableRes = resField.getInt(view);
            // 0 means the view has no cursor drawable resource, so there is nothing to tint.
            if (drawableRes == 0) {
                return;
            }
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(view);
            Drawable drawable = ContextCompat.getDrawable(view.getContext(), drawableRes).mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorField.setAccessible(true);
            cursorField.set(editor, new Drawable[]{drawable, drawable});
        } catch (Exception e) {
            // fields differ between platform versions: the cursor keeps its default colour
        }
    }

    /**
     * The value of a meta-data entry of the application element in the manifest, or null.
     */
    public static String getMetadata(Context context, String name) {
        try {
            // Without GET_META_DATA the returned metaData stays null. String.valueOf turns integer
            // or boolean entries into their text form.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    // endregion

    // region dates

    /**
     * Parses the date forms the servers send: "/Date(ms)/" or "/Date(ms+zzzz)/", plain epoch
     * milliseconds, ISO 8601 (with or without fraction and zone; without a zone it is local time),
     * "yyyyMMdd HH:mm:ss" and the RFC 1123 / Date.toString forms. Null when nothing matches.
     */
    public static Long parseDate(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        // Blank text and the literal word "null", in any case, count as no date rather than as an
        // unreadable value.
        if (value.isEmpty() || value.equalsIgnoreCase("null")) {
            return null;
        }
        Matcher m = MS_DATE.matcher(value);
        if (m.matches()) {
            // Only the milliseconds are returned; an offset part is matched but not applied to the
            // result.
            return Long.parseLong(m.group(1));
        }
        // Checked after MS_DATE. A count beyond the long range throws inside parseLong and gives
        // null instead of an exception.
        if (DIGITS.matcher(value).matches()) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        m = ISO_DATE.matcher(value);
        if (m.matches()) {
            Calendar cal = Calendar.getInstance(zoneOf(m.group(8)));
            // clear() drops the current time that getInstance filled in, so fields left unset,
            // such as milliseconds, are 0 rather than the present values.
            cal.clear();
            // Calendar months are zero-based, so "03" is set as 2; a missing hour, minute or
            // second becomes 0.
            cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                    m.group(4) != null ? Integer.parseInt(m.group(4)) : 0,
                    m.group(5) != null ? Integer.parseInt(m.group(5)) : 0,
                    m.group(6) != null ? Integer.parseInt(m.group(6)) : 0);
            if (m.group(7) != null) {
                // The fraction is padded and cut to three digits: "5" gives 500 ms, "123456" gives
                // 123 ms.
                String fraction = (m.group(7) + "00").substring(0, 3);
                cal.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
            }
            return cal.getTimeInMillis();
        }
        m = COMPACT_DATE.matcher(value);
        if (m.matches()) {
            Calendar cal = Calendar.getInstance();
            // Same clearing as for ISO dates; this form has no zone and always uses the device's
            // default zone.
            cal.clear();
            cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
            return cal.getTimeInMillis();
        }
        for (String pattern : TEXT_DATE_FORMATS) {
            // Locale.US makes the English day and month names parse on any device. A new instance
            // per pattern and call avoids sharing SimpleDateFormat's mutable state.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient, so an impossible day or month fails instead of rolling over into the
            // next month.
            format.setLenient(false);
            try {
                // parse(String) reads from the start and need not use the whole text, so text
                // after a complete date is accepted.
                Date date = format.parse(value);
                if (date != null) {
                    return date.getTime();
                }
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * "Z" maps to UTC, and no zone maps to the device zone. "+02:00" loses its colon to "+0200"
     * and is rebuilt as "GMT+02:00"; "-0530" gives "GMT-05:30".
     */
    private static TimeZone zoneOf(String zone) {
        if (zone == null) {
            return TimeZone.getDefault();
        }
        if (zone.equals("Z")) {
            return TimeZone.getTimeZone("UTC");
        }
        String offset = zone.replace(":", "");
        return TimeZone.getTimeZone("GMT" + offset.substring(0, 3) + ":" + offset.substring(3));
    }

    /**
     * Epoch milliseconds of a server date (see parseDate), 0 when it is missing or unreadable.
     */
    public static long parseMcmDateToLong(String date) {
        Long value = parseDate(date);
        // The null check avoids unboxing null, which would throw.
        return value != null ? value : 0L;
    }

    /**
     * Same as parseMcmDateToLong: 0 when the text holds no date.
     */
    public static long getTimeStamp(String date) {
        return parseMcmDateToLong(date);
    }

    /**
     * Formats a date given as epoch milliseconds text (or any form parseDate reads) as
     * "dd.MM.yyyy, HH:mm" in local time. The date part comes before the first comma. Null, blank or
     * "null" give ""; unreadable text is returned unchanged.
     */
    public static String getDateFromTimeStamp(String timeStamp) {
        // Same blank and "null" rule as parseDate, but the result here is "" so nothing shows.
        if (timeStamp == null || timeStamp.trim().isEmpty() || timeStamp.trim().equalsIgnoreCase("null")) {
            return "";
        }
        Long value = parseDate(timeStamp);
        if (value == null) {
            // Unreadable input is shown exactly as sent.
            return timeStamp;
        }
        // A new formatter per call, as SimpleDateFormat keeps mutable state; it uses the device
        // locale and zone.
        return new SimpleDateFormat(DATE_DISPLAY_FORMAT, Locale.getDefault()).format(new Date(value));
    }

    // endregion

    // region http

    /**
     * The body of a Retrofit response as text (charset from the content type, else UTF-8), or
     * null without a body. Retrofit keeps non-streaming bodies as byte arrays, so a second call
     * returns the same text.
     */
    public static String getStringBody(Response response) {
        if (response == null || response.getBody() == null) {
            return null;
        }
        TypedInput body = response.getBody();
        String charset = "UTF-8";
        String mimeType = body.mimeType();
        if (mimeType != null) {
            // "text/xml; charset=utf-8" yields "utf-8". A quoted name loses its quotes because the
            // group stops at the closing quote.
            Matcher m = Pattern.compile("charset=\"?([^\";]+)", Pattern.CASE_INSENSITIVE).matcher(mimeType);
            if (m.find()) {
                charset = m.group(1).trim();
            }
        }
        InputStream in = null;
        try {
            in = body.in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            try {
                // An unknown charset name raises UnsupportedEncodingException, a kind of
                // IOException, so the bytes are then decoded as UTF-8.
                return out.toString(charset);
            } catch (IOException e) {
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // endregion

    // region local files

    /**
     * Folder (ending with "/") under which downloaded items are kept, by their item id, on the
     * external storage.
     */
    public static String getLocalRootFolder() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The trailing slash lets callers append an item id directly.
        return root.endsWith("/") ? root : root + "/";
    }

    /**
     * Folder (ending with "/") for cached opens of items and the Silverback token/certificate files.
     */
    public static String getCacheRootFolder(Context context) {
        // Same form for the app's cache folder, which is private to the app.
        String root = context.getCacheDir().getAbsolutePath();
        return root.endsWith("/") ? root : root + "/";
    }

    /**
     * Deletes a file, or a folder with everything in it. False when nothing was deleted.
     */
    public static boolean removeFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursive(new File(path));
    }

    /**
     * Children are deleted first, because File.delete fails on a non-empty folder. Their results
     * are ignored, so the return value only tells whether the top file or folder went away.
     */
    private static boolean deleteRecursive(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Copies source to destination, creating the destination's folders.
     */
    public static void copyFile(File source, File destination) throws IOException {
        // The absolute form resolves a parent even for a bare name like "a.txt". Creating the
        // folder fails the copy only when the folder is still missing afterwards.
        File parent = destination.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent.getPath());
        }
        // The nested finally blocks close both streams even when a read or write throws; if
        // opening the output fails, the outer block still closes the input. FileOutputStream
        // replaces an existing destination's content.
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Creates the folder and copies source to destination inside it.
     */
    public static void copyFile(File source, File folder, File destination) throws IOException {
        // Creates the folder first. The delegated copyFile then finds the destination's parent
        // present whenever destination lies inside folder.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create folder " + folder.getPath());
        }
        copyFile(source, destination);
    }

    /**
     * Path of the temporary upload copy of a file: a "tmp" folder beside it, same name. Relative
     * ids stay relative (callers put the local root in front), absolute paths stay absolute. The
     * same id always gives the same path, so a resumed upload finds its copy again.
     */
    public static String prepareTmpLocation(String itemId) {
        // "MCM/7/docs/a.pdf" gives "MCM/7/docs/tmp/a.pdf". A bare "a.pdf" has index -1, so the
        // result is "tmp/a.pdf". itemId must not be null.
        int slash = itemId.lastIndexOf('/');
        return itemId.substring(0, slash + 1) + TMP_FOLDER + itemId.substring(slash + 1);
    }

    /**
     * Absolute path of the temporary upload copy for SharePoint, which must carry the name the
     * file gets on the server: the "tmp" folder beside the item, created here.
     */
    public static String prepareTmpLocationSharePoint(String itemId, String fileName) {
        String root = getLocalRootFolder();
        // Stripping the root first makes an absolute id and a relative one meet: root +
        // "MCM/7/a.pdf" and "MCM/7/a.pdf" both give root + "MCM/7/tmp/".
        String id = itemId.startsWith(root) ? itemId.substring(root.length()) : itemId;
        int slash = id.lastIndexOf('/');
        File folder = new File(root + id.substring(0, slash + 1) + TMP_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File tmp = new File(folder, fileName);
        // A leftover copy from an earlier attempt is removed, so the caller writes a fresh file
        // rather than finding old content.
        if (tmp.exists()) {
            tmp.delete();
        }
        return tmp.getPath();
    }

    /**
     * Fills id with the new local id (with a leading "/") of an item that stays only on the device,
     * in the root of its site: "/MCM/&lt;siteId&gt;/&lt;localName&gt;", and idFolder with that folder.
     */
    public static void getLocalFile(Item item, StringBuilder id, StringBuilder idFolder, String localName) {
        // "MCM/7/docs/a.pdf" splits into four parts, so the folder is "/MCM/7/". An id of two
        // parts or fewer keeps everything up to its last slash, e.g. "MCM/a.pdf" gives "/MCM/".
        String[] parts = item.getId().split("/");
        StringBuilder folder = new StringBuilder("/");
        if (parts.length > 2) {
            folder.append(parts[0]).append("/").append(parts[1]).append("/");
        } else {
            String itemId = item.getId();
            folder.append(itemId.substring(0, itemId.lastIndexOf('/') + 1));
        }
        // Both builders are out parameters; clearing them first discards whatever the caller left
        // in them.
        idFolder.setLength(0);
        idFolder.append(folder);
        id.setLength(0);
        id.append(folder).append(localName);
    }

    /**
     * A local name for a file whose name other downloaded files already have: " (n)" before the
     * extension, where n is the number of the other copies, or one more than the number the last
     * copy's local id already carries. "doc.pdf", 3 copies gives "doc (2).pdf".
     */
    public static String changeNameForDuplicate(String name, int count, Item last) {
        // count 3 gives 2; a count of 0 or 1 still gives 1.
        int number = Math.max(1, count - 1);
        if (last != null && last.getId() != null) {
            String lastId = last.getId();
            String lastName = lastId.substring(lastId.lastIndexOf('/') + 1);
            Matcher m = DUPLICATE_SUFFIX.matcher(lastName);
            // The last copy's number wins when it is higher: a last id ending "doc (4).pdf" gives
            // 5, so the result is "doc (5).pdf" even with count 3. A number too large for int is
            // ignored.
            if (m.find()) {
                try {
                    number = Math.max(number, Integer.parseInt(m.group(1)) + 1);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".profile" whole, giving ".profile (1)"; a name
        // without a dot gets the suffix at its end.
        if (dot > 0) {
            return name.substring(0, dot) + " (" + number + ")" + name.substring(dot);
        }
        return name + " (" + number + ")";
    }

    /**
     * The extension of a file name in lower case ("Report.PDF" gives "pdf"); a text without a dot
     * (e.g. a format already extracted) is returned whole in lower case.
     */
    public static String getFileFormat(String name) {
        if (name == null) {
            return "";
        }
        // Without a dot, -1 + 1 is 0 and the whole text is taken; "archive.tar.gz" gives "gz".
        String format = name.substring(name.lastIndexOf('.') + 1);
        // Locale.ROOT keeps lower-casing the same whatever the device language.
        return format.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The format icon for a file name.
     */
    public static int getThumbForFile(String name) {
        // The dot check sends a bare "pdf" to the default icon, while getFileFormat alone would
        // return it whole; the check also keeps format non-null for the switch.
        String format = name != null && name.contains(".") ? getFileFormat(name) : "";
        switch (format) {
            case "doc":
            case "dot":
            case "odt":
                return R.drawable.format_doc;
            case "docx":
            case "docm":
            case "dotx":
                return R.drawable.format_docs;
            case "xls":
            case "csv":
            case "ods":
                return R.drawable.format_xls;
            case "xlsx":
            case "xlsm":
                return R.drawable.format_xlsx;
            case "ppt":
            case "pps":
            case "odp":
                return R.drawable.format_ppt;
            case "pptx":
            case "ppsx":
                return R.drawable.format_pptx;
            case "pdf":
                return R.drawable.format_pdf;
            case "rtf":
                return R.drawable.format_rtf;
            case "txt":
            case "log":
            case "xml":
            case "json":
                return R.drawable.format_txt;
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "bmp":
            case "webp":
                return R.drawable.format_png;
            case "mp4":
            case "m4v":
            case "3gp":
            case "avi":
                return R.drawable.format_mp4;
            case "mov":
            case "qt":
                return R.drawable.format_mov;
            default:
                return R.drawable.format_default;
        }
    }

    // endregion

    // region server paths

    /**
     * Decodes the "_xHHHH_" escapes SharePoint puts into entity type names ("Shared_x0020_Documents"
     * gives "Shared Documents", "_x00e4_" gives "ä").
     */
    public static String replaceUMLCodes(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = UML_CODE.matcher(text);
        // appendReplacement takes a StringBuffer and copies the text between matches.
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            char c = (char) Integer.parseInt(m.group(1), 16);
            // quoteReplacement stops a decoded "$" or "\" from being read as a group reference or
            // escape: "_x0024_" must give a literal "$".
            m.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(c)));
        }
        m.appendTail(result);
        return result.toString();
    }

    /**
     * The library folder of a SharePoint 2010 list from its default view URL:
     * "/sites/a/Shared Documents/Forms/AllItems.aspx" gives "Shared Documents".
     */
    public static String getRootFolder(String defaultViewUrl) {
        if (defaultViewUrl == null) {
            return "";
        }
        // Decoding turns escapes like "%20" into spaces, so "Shared%20Documents" compares as
        // "Shared Documents".
        String path = decode(defaultViewUrl);
        int forms = path.indexOf("/Forms/");
        if (forms >= 0) {
            path = path.substring(0, forms);
        } else {
            int last = path.lastIndexOf('/');
            // Without "/Forms/", a last segment containing a dot is taken as a page and dropped:
            // "/sites/a/Docs/page.aspx" gives "Docs".
            if (last >= 0 && path.substring(last + 1).contains(".")) {
                path = path.substring(0, last);
            }
        }
        // Trailing slashes are removed so the last segment is not empty: "/sites/a/Docs/" gives
        // "Docs".
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The first folder of a server path: "/Shared Documents/a/b.txt" gives "Shared Documents".
     */
    public static String getRootFolderFromPath(String serverPath) {
        if (serverPath == null) {
            return "";
        }
        String path = serverPath;
        // All leading slashes go, so "//Docs/a" gives "Docs". Text with no slash left is returned
        // whole.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        int slash = path.indexOf('/');
        return slash >= 0 ? path.substring(0, slash) : path;
    }

    /**
     * A list name as SharePoint 2010 names its ListData.svc entity set: without white space
     * ("Shared Documents" gives "SharedDocuments").
     */
    public static String getRootFolderFromPathNoSpaces(String rootName) {
        if (rootName == null) {
            return "";
        }
        // The first folder is taken first, so "/Shared Documents/a.txt" also gives
        // "SharedDocuments"; \s+ removes tabs and line breaks as well as spaces.
        return getRootFolderFromPath(rootName).replaceAll("\\s+", "");
    }

    private static String decode(String text) {
        try {
            // URLDecoder reads "+" as a space; escaping it first keeps "a+b" as "a+b". A malformed
            // "%" escape throws, and the text comes back unchanged.
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Server path on the target site of a folder that is copied or moved with the folder
     * movedFolderPath (named movedFolderName) into itemToPath ("" for the root of the target):
     * "/a/moved/sub" moved from "/a/moved" into "/x" gives "/x/moved/sub". The first folder is the
     * moved folder itself. forFolderCreation is true while the folders are created and false when
     * their files are copied; both give the same path. Every target type takes "/" paths here
     * (a Silversync target creates no folders), so siteToType does not change the result.
     */
    public static String getNewPath(int siteToType, boolean firstFolder, int pathSize, boolean forFolderCreation,
                                    String sourcePath, String sourceName, String itemToPath, String itemToName,
                                    String movedFolderPath, String movedFolderName) {
        // Delegates to mapPath, which normalises both paths before comparing them.
        return mapPath(firstFolder, pathSize, sourcePath, sourceName, itemToPath, movedFolderPath, movedFolderName);
    }

    /**
     * getNewPath for a Silversync source, whose paths use "\" (and may start with a drive or share
     * part): the part below the moved folder is carried over with "/" separators.
     */
    public static String getNewSilversyncPath(int siteToType, boolean firstFolder, int pathSize, boolean forFolderCreation,
                                              String sourcePath, String sourceName, String itemToPath, String itemToName,
                                              String movedFolderPath, String movedFolderName) {
        // Same mapping as getNewPath; the "\" separators are turned into "/" inside mapPath.
        return mapPath(firstFolder, pathSize, sourcePath, sourceName, itemToPath, movedFolderPath, movedFolderName);
    }

    /**
     * Finds the part of the source below the moved folder in one of four ways, first match wins.
     * It then appends that part to the target path plus the moved folder's name.
     */
    private static String mapPath(boolean firstFolder, int pathSize, String sourcePath, String sourceName,
                                  String itemToPath, String movedFolderPath, String movedFolderName) {
        String source = normalise(sourcePath);
        String moved = normalise(movedFolderPath);
        String relative;
        // The moved folder itself maps to the target plus its name: "/a/moved" into "/x" gives
        // "/x/moved".
        if (firstFolder || source.equals(moved)) {
            relative = "";
        } else if (!moved.isEmpty() && source.startsWith(moved + "/")) {
            relative = source.substring(moved.length() + 1);
        } else {
            // When the prefixes differ, for example in a drive or share part, the first "/moved/"
            // inside the source marks the start. "D:/share/moved/sub" gives "sub"; the + 2 skips
            // both slashes.
            int index = source.indexOf("/" + movedFolderName + "/");
            if (index >= 0) {
                relative = source.substring(index + movedFolderName.length() + 2);
            } else {
                // no common part: keep the segments below the moved folder's depth
                String[] segments = source.split("/");
                // Depth is the moved path's segment count, or pathSize - 1 without a moved path; a
                // leading "/" adds an empty first segment that counts too. With moved empty,
                // pathSize 3 and source "a/b/c/d", the depth is 2 and the result is "c/d".
                int movedDepth = moved.isEmpty() ? Math.max(0, pathSize - 1) : moved.split("/").length;
                StringBuilder rest = new StringBuilder();
                for (int i = Math.min(movedDepth, segments.length); i < segments.length; i++) {
                    if (rest.length() > 0) {
                        rest.append("/");
                    }
                    rest.append(segments[i]);
                }
                // When nothing lies below that depth, the source's own name stands in.
                relative = rest.length() > 0 ? rest.toString() : (sourceName != null ? sourceName : "");
            }
        }

        // itemToPath "" and "/" both normalise to "", so a root target gives "/moved" or
        // "/moved/sub".
        StringBuilder result = new StringBuilder(normalise(itemToPath));
        result.append("/").append(movedFolderName);
        if (!relative.isEmpty()) {
            result.append("/").append(relative);
        }
        return result.toString();
    }

    /**
     * "/" separators, no trailing separator.
     */
    private static String normalise(String path) {
        // Null becomes "" and so reads as the root. "\\srv\a\" gives "//srv/a": separators are
        // swapped first, then every trailing "/" is removed.
        if (path == null) {
            return "";
        }
        String result = path.replace("\\", "/");
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    // endregion
}
