package com.veldevel.lib.view.datepicker;

import android.content.Context;

/**
 * Date and time picker between a start and an end time ("yyyy-MM-dd HH:mm"). The chosen time
 * is handed to the ResultHandler.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private final Context context;
    private final ResultHandler handler;
    private final String startTime;
    private final String endTime;
    private boolean showSpecificTime = true;
    private boolean loop = true;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        this.startTime = startDate;
        this.endTime = endDate;
    }

    /**
     * Whether hours and minutes can be chosen as well as the date.
     */
    public void showSpecificTime(boolean show) {
        showSpecificTime = show;
    }

    /**
     * Whether the wheels wrap around.
     */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }
}
