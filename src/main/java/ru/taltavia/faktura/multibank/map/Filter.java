package ru.taltavia.faktura.multibank.map;

import android.text.TextUtils;

import java.util.Locale;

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
     * True when the point passes the name, search and work time parts that are set.
     */
    public boolean matches(InputPoint point) {
        if (!TextUtils.isEmpty(search) && !contains(point.getName(), search) && !contains(point.getAddress(), search)) {
            return false;
        }
        if (workTime == WorkTime.ROUND_THE_CLOCK) {
            String time = point.getWorkTime();
            return time != null && (time.contains("24") || contains(time, "круглосуточно"));
        }
        return true;
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(part.toLowerCase(Locale.getDefault()));
    }
}
