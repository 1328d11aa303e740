// Stand-in for MaterialCalendarView of the calendar library com.prolificinteractive.materialcalendarview
// 2.0.x (own code, written from this app's calls).
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;

/**
 * Shows one month: a title row ("<", "December 2026", ">") over a weekday row and six rows of
 * seven day cells, Sunday first. Each day cell is a TextView whose text is the day number and
 * whose tag is its CalendarDay; days outside the minimum/maximum dates are disabled. Decorator
 * spans are set on the cell text. The selected day's cell is marked with isSelected() and a
 * background.
 */
public class MaterialCalendarView extends LinearLayout {
    /**
     * The selection tint is fixed here, while the library takes it from the mcv_selectionColor
     * attribute or, failing that, from the theme's accent colour.
     */
    private static final int SELECTED_BACKGROUND = 0x4033B5E5;

    private final Button previousButton;
    private final Button nextButton;
    private final TextView titleView;
    private final TextView[] dayCells = new TextView[42];
    private final ArrayList<DayViewDecorator> decorators = new ArrayList<>();
    private LocalDate shownMonth;
    private CalendarDay minimumDate;
    private CalendarDay maximumDate;
    private CalendarMode calendarMode = CalendarMode.MONTHS;
    private CalendarDay selectedDate;
    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangedListener monthChangedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        // The attribute set goes only to LinearLayout, so none of the library's mcv_ XML
        // attributes are read by this stub.
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (5 * getResources().getDisplayMetrics().density);

        LinearLayout titleRow = new LinearLayout(context);
        previousButton = new Button(context);
        previousButton.setText("<");
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        nextButton = new Button(context);
        nextButton.setText(">");
        titleRow.addView(previousButton);
        titleRow.addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        titleRow.addView(nextButton);
        addView(titleRow);
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Months change only through these two buttons, whereas the library's calendar
                // sits in a ViewPager and also pages by swiping.
                showMonth(shownMonth.minusMonths(1));
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(shownMonth.plusMonths(1));
            }
        });

        // The weekday row and the grid always start on Sunday. In the library the first day of
        // week comes from the locale or the mcv_firstDayOfWeek attribute and can be set through
        // StateBuilder.setFirstDayOfWeek, which this stub's builder lacks.
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        LinearLayout weekdayRow = new LinearLayout(context);
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            TextView weekday = new TextView(context);
            weekday.setText(weekdays[i]);
            weekday.setGravity(Gravity.CENTER);
            weekdayRow.addView(weekday, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekdayRow);

        OnClickListener dayClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isEnabled() && v.getTag() instanceof CalendarDay) {
                    selectedDate = (CalendarDay) v.getTag();
                    showDays();
                    if (dateSelectedListener != null) {
                        dateSelectedListener.onDateSelected(MaterialCalendarView.this, selectedDate, true);
                    }
                }
            }
        };
        for (int row = 0; row < 6; row++) {
            LinearLayout dayRow = new LinearLayout(context);
            for (int column = 0; column < 7; column++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                // The bottom padding leaves room for a DotSpan under the number.
                cell.setPadding(0, padding, 0, padding);
                cell.setOnClickListener(dayClick);
                dayCells[row * 7 + column] = cell;
                dayRow.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(dayRow);
        }

        Calendar today = Calendar.getInstance();
        shownMonth = LocalDate.of(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1);
        showDays();
    }

    public State state() {
        return new State();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthChangedListener = listener;
    }

    // Selects the day and shows its month (kept within the minimum and maximum dates).
    public void setSelectedDate(LocalDate date) {
        selectedDate = new CalendarDay(date);
        showMonth(date.withDayOfMonth(1));
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        showDays();
    }

    public void removeDecorators() {
        decorators.clear();
        showDays();
    }

    public void invalidateDecorators() {
        showDays();
    }

    private LocalDate firstOfMonth(CalendarDay day) {
        return day.getDate().withDayOfMonth(1);
    }

    // Moves to the given month, kept within the minimum and maximum, and tells the listener if it changed.
    private void showMonth(LocalDate month) {
        if (minimumDate != null && month.isBefore(firstOfMonth(minimumDate))) {
            month = firstOfMonth(minimumDate);
        }
        if (maximumDate != null && month.isAfter(firstOfMonth(maximumDate))) {
            month = firstOfMonth(maximumDate);
        }
        boolean changed = !month.equals(shownMonth);
        shownMonth = month;
        showDays();
        if (changed && monthChangedListener != null) {
            monthChangedListener.onMonthChanged(this, new CalendarDay(month));
        }
    }

    private void showDays() {
        titleView.setText(shownMonth.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault())
                + " " + shownMonth.getYear());
        previousButton.setEnabled(minimumDate == null || shownMonth.isAfter(firstOfMonth(minimumDate)));
        nextButton.setEnabled(maximumDate == null || shownMonth.isBefore(firstOfMonth(maximumDate)));
        // Sunday-first column of day 1: getValue() is 1 for Monday to 7 for Sunday.
        int offset = shownMonth.getDayOfWeek().getValue() % 7;
        for (int i = 0; i < dayCells.length; i++) {
            TextView cell = dayCells[i];
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > shownMonth.lengthOfMonth()) {
                cell.setText("");
                cell.setTag(null);
                cell.setEnabled(false);
                cell.setSelected(false);
                cell.setBackground(null);
                continue;
            }
            CalendarDay day = new CalendarDay(shownMonth.withDayOfMonth(dayOfMonth));
            SpannableString text = new SpannableString(String.valueOf(dayOfMonth));
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    DayViewFacade facade = new DayViewFacade();
                    decorator.decorate(facade);
                    for (Object span : facade.getSpans()) {
                        text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            cell.setText(text);
            cell.setTag(day);
            boolean enabled = (minimumDate == null || !day.getDate().isBefore(minimumDate.getDate()))
                    && (maximumDate == null || !day.getDate().isAfter(maximumDate.getDate()));
            cell.setEnabled(enabled);
            cell.setAlpha(enabled ? 1f : 0.4f);
            boolean selected = day.equals(selectedDate);
            cell.setSelected(selected);
            if (selected) {
                cell.setBackgroundColor(SELECTED_BACKGROUND);
            } else {
                cell.setBackground(null);
            }
        }
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private CalendarDay minimum = minimumDate;
        private CalendarDay maximum = maximumDate;
        private CalendarMode mode = calendarMode;

        public StateBuilder setMinimumDate(CalendarDay date) {
            minimum = date;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay date) {
            maximum = date;
            return this;
        }

        // Only CalendarMode.MONTHS exists, so the mode is kept but changes nothing.
        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            this.mode = mode;
            return this;
        }

        public void commit() {
            minimumDate = minimum;
            maximumDate = maximum;
            calendarMode = mode;
            showMonth(shownMonth);
        }
    }
}
