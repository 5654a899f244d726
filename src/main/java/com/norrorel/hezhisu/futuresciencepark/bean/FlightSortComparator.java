/*
 * Orders flights by the time of day in depScheduledTimeStr.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class FlightSortComparator implements Comparator{
    @Override
    public int compare(Object o1, Object o2) {
        FlightEntity entity1 = (FlightEntity) o1;
        FlightEntity entity2 = (FlightEntity) o2;

        // Only the time of day is parsed, so 08:05:00 sorts before 21:30:00 whatever the dates.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date dt1;
        Date dt2;
        try {
            dt1 = formatter.parse(entity1.depScheduledTimeStr);
            dt2 = formatter.parse(entity2.depScheduledTimeStr);
            // The difference is in milliseconds: 08:00:00 against 09:30:00 gives -5400000, so the
            // first flight sorts first.
            return (int) (dt1.getTime() - dt2.getTime());
        } catch (ParseException e) {
            // If either string fails to parse, the pair compares as equal.
            return 0;
        }
    }
}
