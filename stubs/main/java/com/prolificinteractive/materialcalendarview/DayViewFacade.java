// Stand-in for DayViewFacade of the calendar library com.prolificinteractive.materialcalendarview 2.0.x
// (own code, written from this app's calls).
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

/** Collects what a decorator adds to one day; the calendar applies the spans to that day's text. */
public final class DayViewFacade {
    private final List<Object> spans = new ArrayList<>();

    DayViewFacade() {
    }

    public void addSpan(Object span) {
        spans.add(span);
    }

    List<Object> getSpans() {
        return spans;
    }
}
