// Stand-in for OnDateSelectedListener of the calendar library com.prolificinteractive.materialcalendarview 2.0.x
// (own code, written from this app's calls).
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
