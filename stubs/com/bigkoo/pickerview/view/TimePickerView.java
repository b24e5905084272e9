// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.TimePickerView: wheels for year,
// month, day, hour, minute and second (@id/year, month, day, hour, min, second; setType chooses
// the shown ones), kept within the range (months and days follow the year and month).
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private final Calendar start;
    private final Calendar end;
    private final int[] first = new int[6];
    private boolean linking;

    public TimePickerView(PickerOptions options) {
        super(options, "year", "month", "day", "hour", "min", "second");
        start = options.startDate != null ? options.startDate : new GregorianCalendar(1900, Calendar.JANUARY, 1);
        end = options.endDate != null ? options.endDate : new GregorianCalendar(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        Calendar date = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        if (date.before(start)) date = (Calendar) start.clone();
        if (date.after(end)) date = (Calendar) end.clone();
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnItemSelectedListener(index -> link(values()));
        }
        link(new int[]{date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND)});
    }

    private int value(int wheel) {
        return first[wheel] + wheels[wheel].getCurrentItem();
    }

    private int[] values() {
        int[] values = new int[6];
        for (int i = 0; i < 6; i++) values[i] = value(i);
        return values;
    }

    /** Sets each wheel's range from the wheels before it and selects the wanted value, or the nearest one in range. */
    private void link(int[] want) {
        if (linking) return;
        linking = true;
        range(0, start.get(Calendar.YEAR), end.get(Calendar.YEAR), want[0]);
        boolean startYear = value(0) == start.get(Calendar.YEAR);
        boolean endYear = value(0) == end.get(Calendar.YEAR);
        range(1, startYear ? start.get(Calendar.MONTH) + 1 : 1, endYear ? end.get(Calendar.MONTH) + 1 : 12, want[1]);
        int days = new GregorianCalendar(value(0), value(1) - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean startMonth = startYear && value(1) == start.get(Calendar.MONTH) + 1;
        boolean endMonth = endYear && value(1) == end.get(Calendar.MONTH) + 1;
        range(2, startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1, endMonth ? Math.min(days, end.get(Calendar.DAY_OF_MONTH)) : days, want[2]);
        range(3, 0, 23, want[3]);
        range(4, 0, 59, want[4]);
        range(5, 0, 59, want[5]);
        linking = false;
    }

    private void range(int wheel, int from, int to, int want) {
        List<Integer> items = new ArrayList<>();
        for (int v = from; v <= to; v++) items.add(v);
        first[wheel] = from;
        wheels[wheel].setItems(items);
        wheels[wheel].setCurrentItem(Math.max(from, Math.min(to, want)) - from);
    }

    @Override
    public void returnData() {
        if (mPickerOptions.timeSelectListener == null) return;
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(value(0), value(1) - 1, value(2), value(3), value(4), value(5));
        // Passes null as the view, unlike the library's TimePickerView, which hands over the
        // clicked confirm view.
        mPickerOptions.timeSelectListener.onTimeSelect(chosen.getTime(), null);
    }
}
