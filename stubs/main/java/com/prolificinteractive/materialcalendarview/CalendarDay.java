// Stand-in for CalendarDay of the calendar library com.prolificinteractive.materialcalendarview 2.0.x
// (own code, written from this app's calls).
package com.prolificinteractive.materialcalendarview;

import org.threeten.bp.LocalDate;

/** One day; months run 1 to 12. Equal when the dates are equal. */
public final class CalendarDay {
    private final LocalDate date;

    CalendarDay(LocalDate date) {
        this.date = date;
    }

    // Throws org.threeten.bp.DateTimeException for a date that does not exist, e.g. April 31.
    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(LocalDate.of(year, month, day));
    }

    LocalDate getDate() {
        return date;
    }

    public int getYear() {
        return date.getYear();
    }

    public int getMonth() {
        return date.getMonthValue();
    }

    public int getDay() {
        return date.getDayOfMonth();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && date.equals(((CalendarDay) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return "CalendarDay{" + getYear() + "-" + getMonth() + "-" + getDay() + "}";
    }
}
