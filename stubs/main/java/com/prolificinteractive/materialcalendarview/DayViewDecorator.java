// Stand-in for DayViewDecorator of the calendar library com.prolificinteractive.materialcalendarview 2.0.x
// (own code, written from this app's calls).
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
