package ca.telvovel.celebrightlights;

import java.io.Serializable;

/**
 * This will fill out the list view of a selected day in the calendar
 * The time on and off of each event is different depending on when child events are triggered
 */

public class EventOccurrenceObj implements Serializable {

    /**
     * Matches the parent EventObj's eventId. A value of -1 means there is no parent, and the
     * adapter then shows a blank name.
     */
    private int eventId;
    /**
     * Epoch milliseconds for this single occurrence. A repeated occurrence's start differs from
     * the parent's start.
     */
    private long event_start;
    private long event_end;

    public EventOccurrenceObj(int eventId, long event_start, long event_end) {
        //Can only be constructed with these three
        this.eventId = eventId;
        this.event_start = event_start;
        this.event_end = event_end;
    }


    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }


    public long getEvent_start() {
        return event_start;
    }

    public void setEvent_start(long event_start) {
        this.event_start = event_start;
    }

    public long getEvent_end() {
        return event_end;
    }

    public void setEvent_end(long event_end) {
        this.event_end = event_end;
    }
}
