package com.veldevel.sanlink.app.main.life.view;

/**
 * One value that a SeekBarDialog adjusts: its key, its label, its range (given as text, as the
 * robot reports it) and its current value.
 */
public class SeekBarItem {
    private final String id;
    private final String title;
    private final int min;
    private final int max;
    private int currentValue;

    public SeekBarItem(String id, String title, String min, String max, int currentValue) {
        this.id = id;
        this.title = title;
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
        this.currentValue = Math.max(this.min, Math.min(this.max, currentValue));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }
}
