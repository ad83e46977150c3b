/*
 * Orders TimeInfo entries by start time descending, newest first; entries with equal start times
 * compare as equal.
 */
package com.veldevel.sanlink.app.main.life.application;

import java.util.Comparator;

class ComparatorTimeInfo implements Comparator<TimeInfo> {
    @Override
    public int compare(TimeInfo appPackageInfo1, TimeInfo appPackageInfo2) {
        if(appPackageInfo1.getStart() > appPackageInfo2.getStart()){
            return -1;
        }else if(appPackageInfo1.getStart() < appPackageInfo2.getStart()){
            return 1;
        }
        return 0;
    }
}
