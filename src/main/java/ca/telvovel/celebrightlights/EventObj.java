/*
 * Holds one scheduled event: when it starts, how long it lasts, how often and until when it
 * repeats, which preset it uses, and its name. Being Serializable lets it travel in Intent extras
 * and fragment arguments, as EventInfoDialog and EventObjListAdapter pass it.
 */
package ca.telvovel.celebrightlights;

import java.io.Serializable;

/**
 * Class that contains parent events
 */

public class EventObj implements Serializable {

    private int eventId;
    /**
     * Epoch milliseconds; callers wrap it in java.util.Date.
     */
    private long event_start;
    /**
     * Milliseconds; EventInfoDialog converts it to hours and minutes.
     */
    private long event_duration;
    private long repeat_until;
    private int interval;
    /**
     * Unit code as EventInfoDialog reads it: 0 none, 1 day, 2 week, 3 month, 4 year, with interval
     * counting those units.
     */
    private int repeat;
    private int presetId;
    private String name;

    /**
     * Argument order differs from field order: presetId comes before the times, and repeat comes
     * before interval.
     */
    public EventObj(int eventId, int presetId, long event_start, long event_duration, int repeat, int interval, long repeat_until, String name) {
        this.eventId = eventId;
        this.presetId = presetId;
        this.event_start = event_start;
        this.event_duration = event_duration;
        this.repeat = repeat;
        this.interval = interval;
        this.repeat_until = repeat_until;
        this.name = name;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getPresetId() {
        return presetId;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public long getEvent_start() {
        return event_start;
    }

    public void setEvent_start(long event_start) {
        this.event_start = event_start;
    }

    public long getEvent_duration() {
        return event_duration;
    }

    public void setEvent_duration(long event_duration) {
        this.event_duration = event_duration;
    }

    public long getRepeat_until() {
        return repeat_until;
    }

    public void setRepeat_until(long repeat_until) {
        this.repeat_until = repeat_until;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
