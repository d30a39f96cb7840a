/*
 * Base for list items that sort by the "yyyy-MM-dd hh:mm:ss" text held in dateTime. compareTo
 * casts its argument to SortableDatedItem and delegates to compareByDate, which parses both texts
 * and compares them field by field so that sorting puts later items first. Subclasses such as
 * StatItem inherit both the ordering and a shallow clone.
 */
package cn.brivovia.game9.model.pojo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.brivovia.game9.module.log.Logger;

public class SortableDatedItem implements Cloneable, Comparable {
    public String dateTime;

    @Override
    public int compareTo(Object their) {
        return this.compareByDate((SortableDatedItem)their);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies field values, so the clone shares the same dateTime string.
        return super.clone();
    }

    // Orders later date-times first; equal or unparsable values compare as 0.
    public int compareByDate(SortableDatedItem their) {

        // Starting at 1 makes this item sort after the other whenever one of its fields is
        // smaller. A larger field sets -1, and only a match on every field down to the seconds
        // sets 0.
        int ret = 1;
        // A fresh formatter per call means comparisons share no formatter state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            Date mydate = sdf.parse(this.dateTime);
            Date thydate = sdf.parse(their.dateTime);

            // Each level compares one field and descends only on a tie, going from year through
            // month, day, hour, minute and second. With the same day and hour but minutes 30
            // versus 45, ret stays 1.
            if (mydate.getYear() >= thydate.getYear()) {
                if (mydate.getYear() > thydate.getYear()) {
                    ret = -1;
                } else {
                    if (mydate.getMonth() >= thydate.getMonth()) {
                        if (mydate.getMonth() > thydate.getMonth()) {
                            ret = -1;
                        } else {
                            if (mydate.getDate() >= thydate.getDate()) {
                                if (mydate.getDate() > thydate.getDate()) {
                                    ret = -1;
                                } else {
                                    // The hour comes from characters 11–12 of the raw text, not
                                    // from the parsed Date, so the code assumes the zero-padded
                                    // layout: text holding "14" there compares as hour 14.
                                    if (Integer.parseInt(this.dateTime.substring(11, 13)) >= Integer
                                            .parseInt(their.dateTime.substring(11,
                                                    13))) {
                                        if (Integer.parseInt(this.dateTime.substring(
                                                11, 13)) > Integer
                                                .parseInt(their.dateTime.substring(11,
                                                        13))) {
                                            ret = -1;
                                        } else {
                                            if (mydate.getMinutes() >= thydate
                                                    .getMinutes()) {
                                                if (mydate.getMinutes() > thydate
                                                        .getMinutes()) {
                                                    ret = -1;
                                                } else {
                                                    if (mydate.getSeconds() >= thydate
                                                            .getSeconds()) {
                                                        if (mydate.getSeconds() > thydate
                                                                .getSeconds()) {
                                                            ret = -1;
                                                        } else {
                                                            ret = 0;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        } catch (ParseException e) {
            // A warning is logged for each failed comparison, so one bad value can log many times
            // during a sort.
            Logger.warn(e);
            ret = 0;
        }
        return ret;
    }
}
