/*
 * Static helpers for colours, keyboard, dates, URLs and views; several only pass their arguments
 * to com.cyravia.mcm.utils.Tools and return its result. The code of its own forms three chains:
 * getTintColorFromRGB normalises a colour text; expandElementSwitch reads a switch row's tag and
 * drives animateHeight with a height from getLayoutHeight; fastblur copies a bitmap and runs
 * boxBlur, which uses index and clamp, three times in each direction. Nothing is kept between
 * calls except the tag on the switch view.
 */
package pl.dorvovio.matrix.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import retrofit.client.Response;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;

/**
 * Static helpers of the app. Members that the documents module needs too are written once in
 * com.cyravia.mcm.utils.Tools and handed on from here.
 */
public class Tools {

    /**
     * Length of both the opening and the closing animation in expandElementSwitch.
     */
    private static final int EXPAND_DURATION_MS = 200;

    // region colours, keyboard, device

    /**
     * The app's tint colour (DataContext.ThemeColor, hex text such as "ff0800", set from the MDM
     * settings; the theme's colorPrimary without it) with the given opacity in percent.
     */
    public static int getThemeColor(Context context, int percent) {
        // DataContext.ThemeColor is read on each call, so a colour set later applies from the next
        // call on.
        return com.cyravia.mcm.utils.Tools.getThemeColor(context, DataContext.ThemeColor, percent);
    }

    /**
     * Converts a managed tint colour given as "R,G,B" decimal text ("0,0,200") to the hex text the
     * app stores ("0000c8"). Missing parts count as 0, values are kept within 0..255. Hex text
     * ("#0000c8") is accepted as it is, without "#". Null when the text holds no colour.
     */
    public static String getTintColorFromRGB(String rgb) {
        if (rgb == null) {
            return null;
        }
        String value = rgb.trim();
        // Six hex digits, with or without "#", are taken as hex before any decimal parsing, so
        // "123456" is the hex colour 123456 and not a red value.
        if (value.matches("#?[0-9a-fA-F]{6}")) {
            return value.replace("#", "").toLowerCase();
        }
        // Empty text or commas only (",,") hold no colour.
        if (value.replace(",", "").trim().isEmpty()) {
            return null;
        }
        // split drops trailing empty parts: "1,2,3," is three parts, while "1,2,3,4" is four and
        // rejected below.
        String[] parts = value.split(",");
        if (parts.length > 3) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            int component = 0;
            // Missing or blank parts stay 0: "12,34" gives 12, 34, 0 and so "0c2200". Any part
            // that isn't a number, as in "12,x,3", makes the whole result null.
            if (i < parts.length && !parts[i].trim().isEmpty()) {
                try {
                    component = Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            // Out-of-range values are clamped, not rejected: "300,0,-5" gives "ff0000".
            component = Math.max(0, Math.min(255, component));
            // %02x writes two lowercase hex digits: 200 gives "c8", 5 gives "05".
            hex.append(String.format("%02x", component));
        }
        return hex.toString();
    }

    public static boolean isTablet(Context context) {
        return com.cyravia.mcm.utils.Tools.isTablet(context);
    }

    public static void hideKeyboard(View view) {
        com.cyravia.mcm.utils.Tools.hideKeyboard(view);
    }

    /**
     * Focuses the field and opens the soft keyboard for it.
     */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The input method shows the keyboard for the focused view, so focus is requested first;
        // SHOW_IMPLICIT marks the request as not made directly by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void setCursorColor(TextView view, int color) {
        com.cyravia.mcm.utils.Tools.setCursorColor(view, color);
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // Only whether the lookup throws matters: NameNotFoundException means no package of
            // that name is installed, and the returned info is unused.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // endregion

    // region dates

    /**
     * "dd.MM.yyyy, HH:mm" (local time) of a date given as epoch milliseconds text ("1700000000000")
     * or as the server sends it ("/Date(1400000000000+0200)/", ISO 8601).
     */
    public static String getDateFromTimeStamp(String timeStamp) {
        return com.cyravia.mcm.utils.Tools.getDateFromTimeStamp(timeStamp);
    }

    /**
     * Epoch milliseconds of a server date ("/Date(ms)/", "/Date(ms+zzzz)/", epoch milliseconds
     * text or ISO 8601), null when the text is missing or holds no date.
     */
    public static Long getTimeStamp(String date) {
        return com.cyravia.mcm.utils.Tools.parseDate(date);
    }

    /**
     * The date and time chosen in the two pickers, seconds cleared, as epoch milliseconds.
     */
    @SuppressWarnings("deprecation")
    public static Long getTimeStampFromControls(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        int hour;
        int minute;
        // getHour and getMinute exist from API 23 on; older systems use the deprecated getters,
        // hence the suppression.
        if (Build.VERSION.SDK_INT >= 23) {
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        } else {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        }
        // DatePicker months are 0-based like Calendar's, so they pass unchanged. Seconds are set
        // to 0 here and milliseconds next, because Calendar.getInstance() starts from the current
        // instant.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * This time tomorrow, seconds cleared, as epoch milliseconds.
     */
    public static Long getTomorrowDate() {
        Calendar calendar = Calendar.getInstance();
        // Adding a day keeps the wall-clock time and rolls over month and year ends; across a
        // daylight saving change the result is 23 or 25 hours away.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // endregion

    // region http

    public static String getStringBody(Response response) {
        return com.cyravia.mcm.utils.Tools.getStringBody(response);
    }

    /**
     * Percent-encodes what a URL may not hold as it is (spaces, umlauts, ...) and keeps its
     * structure and existing escapes: "http://h/img?name=a b" gives "http://h/img?name=a%20b".
     */
    public static String encodeUrlParams(String url) {
        if (url == null) {
            return null;
        }
        // Letters, digits and these characters stay as they are; everything else is UTF-8
        // percent-encoded, so "ü" becomes "%C3%BC". Keeping "%" leaves an existing "%20"
        // untouched.
        return Uri.encode(url, "@#&=*+-_.,:!?()/~'%;$[]");
    }

    /**
     * A port number between 1 and 65535.
     */
    public static boolean validatePort(String port) {
        if (port == null) {
            return false;
        }
        try {
            int value = Integer.parseInt(port.trim());
            // " 8080 " passes after trimming; "0", "65536" and text that isn't an int, such as
            // "99999999999", fail.
            return value > 0 && value <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // endregion

    // region views

    /**
     * Opens or closes the element below a switch row: the row's tag holds 1 while the element is
     * open, 0 (or no tag) while it is closed. The height is animated and the tag updated.
     */
    public static void expandElementSwitch(View root, int switchId, int elementId) {
        if (root == null) {
            return;
        }
        View switcher = root.findViewById(switchId);
        final View element = root.findViewById(elementId);
        if (switcher == null || element == null) {
            return;
        }
        // The tag is read through toString, so an Integer 1 and the text "1" both count as open; a
        // tag that isn't a number counts as closed.
        int tag = 0;
        if (switcher.getTag() != null) {
            try {
                tag = Integer.parseInt(switcher.getTag().toString());
            } catch (NumberFormatException e) {
                tag = 0;
            }
        }
        if (tag == 1) {
            switcher.setTag(0);
            // Closing runs from the current height to 0 and hides the element at the end.
            animateHeight(element, element.getHeight(), 0, true);
        } else {
            switcher.setTag(1);
            // The full height is measured before the view is made visible, giving the animation
            // its target to grow to from 0.
            int height = getLayoutHeight(element);
            element.setVisibility(View.VISIBLE);
            animateHeight(element, 0, height, false);
        }
    }

    private static void animateHeight(final View view, int from, int to, final boolean hideAtEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(EXPAND_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    // Each frame writes the animated height into the layout params;
                    // setLayoutParams requests a new layout with it.
                    params.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set before the height goes back to WRAP_CONTENT, so a closed element
                // doesn't show again at full size.
                if (hideAtEnd) {
                    view.setVisibility(View.GONE);
                }
                // Returning to WRAP_CONTENT lets an open element follow later changes of its
                // content instead of keeping the last animated pixel height.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(params);
                }
            }
        });
        animator.start();
    }

    /**
     * The height the view takes with its content at the width of its parent (or its own width),
     * e.g. before expanding it from 0.
     */
    public static int getLayoutHeight(View view) {
        int width = view.getWidth();
        // With a parent view, the width it offers its content is used: a parent 1080 wide with 16
        // padding on each side gives 1048.
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }
        // Before the parent is laid out the width comes out 0 or negative, and the content is then
        // measured with no width limit.
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // An UNSPECIFIED height lets the view report the full height its content needs.
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Shows whatever the image view holds (now or later) in grey.
     */
    public static void toGrayscale(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes the colour and keeps the brightness.
        matrix.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * A blurred copy of the bitmap (three box blur passes per direction, close to a Gaussian blur
     * of the radius). The source is recycled once the copy exists, as Picasso transformations
     * require. A radius below 1 returns the source itself.
     */
    public static Bitmap fastblur(Bitmap source, int radius) {
        if (radius < 1 || source == null) {
            return source;
        }
        // getConfig can return null for some bitmaps, and ARGB_8888 is used then; the copy must be
        // mutable for setPixels.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = source.copy(config, true);
        if (bitmap == null) {
            // If no copy can be made, the source comes back unblurred and isn't recycled.
            return source;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // Each of the three passes uses a third of the radius, at least 1: radius 10 gives 3,
        // radius 2 gives 1.
        int passRadius = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            // The horizontal pass reads pixels and writes buffer, and the vertical one reads
            // buffer and writes pixels, so after each round the result is back in pixels.
            boxBlur(pixels, buffer, w, h, passRadius, true);
            boxBlur(buffer, pixels, w, h, passRadius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        // Recycled only once the copy holds the result; the caller must not use source afterwards.
        source.recycle();
        return bitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // Number of pixels averaged per output, e.g. 7 for r = 3; edge pixels are repeated to fill
        // the window.
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // The first window is centred on position 0 with clamped indices: for r = 1 it holds
            // in[0] twice and in[1] once.
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, length), w, horizontal)];
                // Alpha is taken with >>> so 0xFF stays 255 instead of turning negative.
                sa += p >>> 24;
                sr += (p >> 16) & 0xFF;
                sg += (p >> 8) & 0xFF;
                sb += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Each channel's average is at most 255, so the four values fit back into one ARGB
                // int; integer division rounds down, so 255, 255 and 254 give 254.
                out[index(line, i, w, horizontal)] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                // Sliding the window to i + 1 adds the pixel at i + r + 1 and drops the one at i -
                // r, both clamped, so each output costs the same work whatever r is.
                int add = in[index(line, clamp(i + r + 1, length), w, horizontal)];
                int remove = in[index(line, clamp(i - r, length), w, horizontal)];
                sa += (add >>> 24) - (remove >>> 24);
                sr += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
                sg += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
                sb += (add & 0xFF) - (remove & 0xFF);
            }
        }
    }

    private static int index(int line, int position, int w, boolean horizontal) {
        // Rows are stored one after another, w pixels each: along a row the line is y and the
        // position x, along a column the line is x and the position y.
        return horizontal ? line * w + position : position * w + line;
    }

    private static int clamp(int position, int length) {
        // Out-of-range positions map to the nearest edge: -2 gives 0, and length + 1 gives length
        // - 1.
        return position < 0 ? 0 : (position >= length ? length - 1 : position);
    }

    // endregion
}
