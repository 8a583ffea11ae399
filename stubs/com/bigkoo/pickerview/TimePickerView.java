// Stand-in for the picker library's date/time picker (com.bigkoo.pickerview.TimePickerView, 3.x API): a wheel for
// each of year, month, day, hour, minute, second that setType turns on, the days following the chosen month; on
// submit the listener gets the date, kept within setRangDate. Fields without a wheel keep setDate's date, or 0 for
// hour, minute and second.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};
        private boolean centerLabel;
        private int contentSize;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private String titleText;
        private String cancelText;
        private String submitText;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** year, month, day, hour, minute, second: which have a wheel */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** true: each label stands once beside its wheel; false: it follows every value on the wheel. */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        /** The platform's wheel keeps its own divider colour. */
        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        public Builder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        /** The picker shows in a dialog of its own, so no view of the app is needed to hold it. */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String[] labels;
    private final boolean centerLabel;
    private final Calendar date;
    private final Calendar startDate;
    private final Calendar endDate;
    private final NumberPicker[] wheels = new NumberPicker[6];

    private TimePickerView(Builder builder) {
        super(builder.context, builder.titleText, builder.cancelText, builder.submitText, builder.contentSize, 0);
        listener = builder.listener;
        type = builder.type;
        labels = builder.labels;
        centerLabel = builder.centerLabel;
        startDate = builder.startDate == null ? null : (Calendar) builder.startDate.clone();
        endDate = builder.endDate == null ? null : (Calendar) builder.endDate.clone();
        date = within(builder.date == null ? Calendar.getInstance() : (Calendar) builder.date.clone());
    }

    @Override
    View createWheels() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        // Only the year wheel is bounded by setRangDate in this stub. Months, days and times at
        // the range's ends are not bounded, and a date outside the range is moved to its nearest
        // end on submit. The library narrows those wheels too.
        int[] min = {startDate == null ? 1900 : startDate.get(Calendar.YEAR), 1, 1, 0, 0, 0};
        int[] max = {endDate == null ? 2100 : endDate.get(Calendar.YEAR), 12, date.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            if (!type[i]) {
                wheels[i] = null;
                continue;
            }
            NumberPicker wheel = wheel(row);
            wheel.setMinValue(min[i]);
            wheel.setMaxValue(max[i]);
            wheel.setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            String label = labels[i];
            if (centerLabel) {
                TextView labelView = new TextView(context);
                labelView.setText(label);
                row.addView(labelView);
            } else {
                wheel.setFormatter(value -> value + label);
            }
            if (i < 2) {
                wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
                    if (wheels[2] != null) {
                        wheels[2].setMaxValue(read().getActualMaximum(Calendar.DAY_OF_MONTH));
                    }
                });
            }
            wheels[i] = wheel;
        }
        return row;
    }

    @Override
    void onSubmit(View v) {
        listener.onTimeSelect(within(read()).getTime(), v);
    }

    /** The wheels' date, the fields without a wheel taken as said at the top, the day kept within its month. */
    private Calendar read() {
        Calendar calendar = (Calendar) date.clone();
        calendar.set(Calendar.MILLISECOND, 0);
        int day = wheels[2] == null ? date.get(Calendar.DAY_OF_MONTH) : wheels[2].getValue();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (i >= 3 && wheels[i] == null) {
                calendar.set(FIELDS[i], 0);
            } else if (i != 2 && wheels[i] != null) {
                calendar.set(FIELDS[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
            }
        }
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    private Calendar within(Calendar calendar) {
        if (startDate != null && calendar.before(startDate)) {
            return (Calendar) startDate.clone();
        }
        if (endDate != null && calendar.after(endDate)) {
            return (Calendar) endDate.clone();
        }
        return calendar;
    }
}
