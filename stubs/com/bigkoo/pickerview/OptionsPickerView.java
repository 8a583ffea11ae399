// Stand-in for the picker library's option picker (com.bigkoo.pickerview.OptionsPickerView, 3.x API): one to three
// linked wheels (the second lists the items under the first's choice, the third those under the second's), and
// the listener gets the three positions on submit (0 for a level not given).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText;
        private int textColorCenter;
        private int contentTextSize;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /** The platform's wheel keeps its own divider colour. */
        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final OnOptionsSelectListener listener;
    private List<?> options1 = Collections.emptyList();
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;
    private NumberPicker wheel1, wheel2, wheel3;

    private OptionsPickerView(Builder builder) {
        // The library colours only the centre item with textColorCenter, whereas the platform
        // wheel here gets that one colour for all of its text.
        super(builder.context, builder.titleText, null, null, builder.contentTextSize, builder.textColorCenter);
        listener = builder.listener;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2, List<? extends List<? extends List<?>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    @Override
    View createWheels() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        wheel1 = wheel(row);
        setItems(wheel1, options1);
        wheel1.setOnValueChangedListener((picker, oldValue, newValue) -> link2());
        wheel2 = options2 == null ? null : wheel(row);
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener((picker, oldValue, newValue) -> link3());
        }
        wheel3 = options2 == null || options3 == null ? null : wheel(row);
        link2();
        return row;
    }

    private void link2() {
        if (wheel2 != null) {
            setItems(wheel2, at(options2, wheel1.getValue()));
        }
        link3();
    }

    private void link3() {
        if (wheel3 != null) {
            setItems(wheel3, at(at(options3, wheel1.getValue()), wheel2.getValue()));
        }
    }

    @Override
    void onSubmit(View v) {
        int i1 = wheel1.getValue();
        int i2 = wheel2 == null ? 0 : clamp(wheel2.getValue(), at(options2, i1));
        int i3 = wheel3 == null ? 0 : clamp(wheel3.getValue(), at(at(options3, i1), i2));
        listener.onOptionsSelect(i1, i2, i3, v);
    }

    private static List<?> at(List<?> lists, int index) {
        return lists != null && index < lists.size() ? (List<?>) lists.get(index) : Collections.emptyList();
    }

    /** A wheel's position within the items now under the levels above it. */
    private static int clamp(int value, List<?> items) {
        return Math.max(0, Math.min(value, items.size() - 1));
    }
}
