// Stand-in for the picker library's dialog base (com.bigkoo.pickerview.BasePickerView, 3.x API): shows the picker's
// wheels (NumberPickers) in an AlertDialog with a title, a cancel and a submit button; submit reads the wheels and
// tells the listener, passing on the view given to show(View).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public abstract class BasePickerView {

    protected final Context context;
    private final String titleText;
    private final String cancelText;
    private final String submitText;
    /** in sp; 0 keeps the wheel's own */
    private final int textSize;
    /** 0 keeps the wheel's own */
    private final int textColor;

    BasePickerView(Context context, String titleText, String cancelText, String submitText, int textSize, int textColor) {
        this.context = context;
        this.titleText = titleText;
        this.cancelText = cancelText == null ? "取消" : cancelText;
        this.submitText = submitText == null ? "确定" : submitText;
        this.textSize = textSize;
        this.textColor = textColor;
    }

    /** The row of wheels, made anew for each showing. */
    abstract View createWheels();

    /** Reads the wheels and tells the listener. */
    abstract void onSubmit(View v);

    public void show() {
        show(null);
    }

    public void show(View v) {
        new AlertDialog.Builder(context)
                .setTitle(titleText)
                .setView(createWheels())
                .setNegativeButton(cancelText, null)
                .setPositiveButton(submitText, (dialog, which) -> onSubmit(v))
                .show();
    }

    /** A wheel added to row; its text colour and size are set where the platform allows it (API 29). */
    NumberPicker wheel(LinearLayout row) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        // Below API 29 the text size and colour given to the builders are dropped in this stub,
        // while the library's own wheel applies them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            if (textSize > 0) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
            }
            if (textColor != 0) {
                wheel.setTextColor(textColor);
            }
        }
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Shows items (by toString) on a wheel, keeping its position where it still fits. */
    static void setItems(NumberPicker wheel, List<?> items) {
        String[] values = new String[Math.max(1, items.size())];
        values[0] = "";
        for (int i = 0; i < items.size(); i++) {
            values[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
    }
}
