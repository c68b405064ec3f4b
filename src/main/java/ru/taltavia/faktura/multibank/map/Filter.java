/*
 * Decides whether one map point is listed by testing it in matches. Name and id are fixed when the
 * filter is built, while the work time and the search are set later by the screens' controls. The
 * checks run in order (category, search, work time), and the first failing one rejects the point.
 * Work-time checks read the point's opening-hours text with a regex of Russian weekday
 * abbreviations and times.
 */
package ru.taltavia.faktura.multibank.map;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Which points the map shows: by name (a discount category or a search), by id and by work time.
 */
public class Filter {

    /**
     * Work time choices of the filter dialog (ChooseWorkTimeDialog); null means any time.
     */
    public enum WorkTime {
        NOW, ROUND_THE_CLOCK, WEEKEND, CUSTOM_DATE
    }

    private final String name;
    private final String id;
    private WorkTime workTime;
    private String search;

    public Filter() {
        this(null, null);
    }

    public Filter(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public WorkTime getWorkTime() {
        return workTime;
    }

    public void setWorkTime(WorkTime workTime) {
        this.workTime = workTime;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    /**
     * True when the point passes the name, search and work time parts that are set. A set name is a
     * discount category picked in the list: only its places (the point's discount id is the
     * filter's id) pass; no name (the list's first row) lets all places pass.
     */
    public boolean matches(InputPoint point) {
        // The name only switches the check on; the point's discountId, as text, must equal id.
        // Discount id 12 passes only when id is "12".
        if (name != null && !String.valueOf(point.getDiscountId()).equals(id)) {
            return false;
        }
        // The search matches the name or the address, ignoring case.
        if (!TextUtils.isEmpty(search) && !contains(point.getName(), search) && !contains(point.getAddress(), search)) {
            return false;
        }
        String time = point.getWorkTime();
        // A work time with "24" anywhere, or the round-the-clock word in any case, counts as
        // round-the-clock.
        boolean roundTheClock = time != null && (time.contains("24") || contains(time, "круглосуточно"));
        if (workTime == WorkTime.ROUND_THE_CLOCK) {
            return roundTheClock;
        }
        if (workTime == WorkTime.WEEKEND) {
            // Weekend means any period that covers Saturday or Sunday, at any hour (-1).
            return roundTheClock || worksAt(time, Calendar.SATURDAY, -1) || worksAt(time, Calendar.SUNDAY, -1);
        }
        if (workTime == WorkTime.NOW) {
            Calendar now = Calendar.getInstance();
            // The current day and minute come from the device clock: 14:30 is 870.
            return roundTheClock || worksAt(time, now.get(Calendar.DAY_OF_WEEK),
                    now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        }
        // A null work time or CUSTOM_DATE lets every point pass.
        return true;
    }

    /**
     * Sunday first, so the index is Calendar.DAY_OF_WEEK minus 1.
     */
    private static final String[] DAYS = {"вс", "пн", "вт", "ср", "чт", "пт", "сб"};
    /**
     * Group 1 is the first day, 2 the optional last day, 3 and 4 the opening hour and minute, 5
     * and 6 the closing ones; it runs on lowercased text, so "Пн" matches.
     */
    private static final Pattern PERIOD = Pattern.compile(
            "(пн|вт|ср|чт|пт|сб|вс)(?:\\s*-\\s*(пн|вт|ср|чт|пт|сб|вс))?\\s*(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2})");

    /**
     * Whether a work time like "Пн-Пт 9:00-18:00, Сб 10:00-15:00" covers the day (a Calendar day of
     * the week) and, unless minute is -1, that minute of the day.
     */
    static boolean worksAt(String time, int day, int minute) {
        if (time == null) return false;
        Matcher m = PERIOD.matcher(time.toLowerCase(Locale.getDefault()));
        while (m.find()) {
            int from = dayIndex(m.group(1));
            int to = m.group(2) == null ? from : dayIndex(m.group(2));
            // Calendar's SUNDAY (1) becomes 6 and MONDAY (2) becomes 0, the same scale dayIndex
            // returns.
            int d = (day + 5) % 7; // Monday 0 ... Sunday 6
            // A range that wraps, such as Saturday to Tuesday (5 to 1), covers 5, 6, 0 and 1.
            boolean inDays = from <= to ? d >= from && d <= to : d >= from || d <= to;
            int open = Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
            int close = Integer.parseInt(m.group(5)) * 60 + Integer.parseInt(m.group(6));
            // The closing minute is excluded: for 9:00-18:00 the open range is 540 to 1079.
            if (inDays && (minute == -1 || (minute >= open && minute < close))) return true;
        }
        return false;
    }

    private static int dayIndex(String day) {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i].equals(day)) return (i + 6) % 7;
        }
        // worksAt only passes abbreviations the regex captured, so -1 is not reached from there.
        return -1;
    }

    private static boolean contains(String text, String part) {
        // A null text never matches; both sides are lowercased in the device locale.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(part.toLowerCase(Locale.getDefault()));
    }
}
