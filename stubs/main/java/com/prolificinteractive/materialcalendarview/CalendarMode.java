// Stand-in for CalendarMode of the calendar library com.prolificinteractive.materialcalendarview 2.0.x
// (own code, written from this app's calls).
package com.prolificinteractive.materialcalendarview;

public enum CalendarMode {
    MONTHS
}
