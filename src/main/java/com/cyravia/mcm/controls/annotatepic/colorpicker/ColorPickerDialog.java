/*
 * Builds a dialog whose content is a table of swatches arranged from the arguments bundle, and
 * relays swatch taps to a listener. newInstance packs the title, colours, selection, column count
 * and size into the arguments, and onCreateDialog reads them back to build the table. Each swatch
 * calls back into this dialog, which forwards the colour and closes itself.
 */
package com.cyravia.mcm.controls.annotatepic.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * A dialog that shows the given colours as round swatches in rows of the given number of columns,
 * the selected one checked. Picking a swatch reports its colour to the listener and closes the
 * dialog.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    /**
     * Any size value other than this one picks the small swatches.
     */
    private static final int SIZE_LARGE = 1;
    private static final int SWATCH_LARGE_DIPS = 64;
    private static final int SWATCH_SMALL_DIPS = 48;
    private static final int SWATCH_MARGIN_DIPS = 4;

    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_SIZE = "size";

    /**
     * Held as a plain field and not in the arguments, so it must be set again after the fragment
     * is recreated.
     */
    private ColorPickerSwatch.OnColorSelectedListener listener;

    /**
     * @param size 1 for large swatches, 2 for small ones
     */
    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns,
                                                int size) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        // Stored as arguments rather than fields because the framework keeps a fragment's
        // arguments when it recreates the fragment.
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED_COLOR, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_SIZE, size);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(KEY_TITLE_ID))
                .setView(createPalette(getActivity(), args))
                .create();
    }

    private TableLayout createPalette(Context context, Bundle args) {
        int[] colors = args.getIntArray(KEY_COLORS);
        int selectedColor = args.getInt(KEY_SELECTED_COLOR);
        // At least one column, so the modulo below never divides by zero.
        int columns = Math.max(1, args.getInt(KEY_COLUMNS));
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2, a large swatch is 128 px, a small one 96 px and the margin 8 px.
        int swatchSize = (int) ((args.getInt(KEY_SIZE) == SIZE_LARGE ? SWATCH_LARGE_DIPS : SWATCH_SMALL_DIPS) * density);
        int margin = (int) (SWATCH_MARGIN_DIPS * density);

        TableLayout palette = new TableLayout(context);
        palette.setGravity(Gravity.CENTER_HORIZONTAL);
        // The padding is four margins on each side, 32 px at density 2.
        palette.setPadding(4 * margin, 4 * margin, 4 * margin, 4 * margin);
        TableRow row = null;
        // A null colour array gives an empty table.
        for (int i = 0; colors != null && i < colors.length; i++) {
            // A new row starts every columns swatches, so ten colours in four columns give rows of
            // 4, 4 and 2.
            if (i % columns == 0) {
                row = new TableRow(context);
                row.setGravity(Gravity.CENTER);
                palette.addView(row);
            }
            // The check uses exact equality. A selected colour missing from the array leaves no
            // swatch checked, and duplicates of it are all checked.
            ColorPickerSwatch swatch = new ColorPickerSwatch(context, colors[i], colors[i] == selectedColor, this);
            TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
        return palette;
    }

    @Override
    public void onColorSelected(int color) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
        // Closes after reporting, whether or not a listener is set.
        dismiss();
    }
}
