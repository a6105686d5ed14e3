/*
 * Converts between bracketed year-month-day strings and day-of-year numbers using fixed non-leap
 * month lengths. dayToDate depends on dateToDay by asking for "day zero" of the month that
 * calMonth picks.
 */
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateCal {
    /**
     * Only the month and day groups are used; the year is ignored. Returns -1 when the text has no
     * match. Example: "[2023-03-05]" gives 5 + 31 + 28 = 64.
     */
    public static int dateToDay(String date){
        Pattern pattern = Pattern.compile("[0-9]+-([0-9]+)-([0-9]+)");
        Matcher matcher = pattern.matcher(date);
        int month;
        int day;
        if (matcher.find()) {
            month = Integer.parseInt(matcher.group(1));
            day = Integer.parseInt(matcher.group(2));
        }else {
            return -1;
        }
        // Each check adds the full length of a month that has already passed, with February taken
        // as 28 days.
        if (month>1) day+=31;
        if (month>2) day+=28;
        if (month>3) day+=31;
        if (month>4) day+=30;
        if (month>5) day+=31;
        if (month>6) day+=30;
        if (month>7) day+=31;
        if (month>8) day+=31;
        if (month>9) day+=30;
        if (month>10) day+=31;
        if (month>11) day+=30;
        return day;
    }

    public static String dayToDate(int day){
        int month = calMonth(day);
        // Day 00 of a month yields the days before it, so day 64 gives month 3, minus 59, which
        // prints as day 05 of month 03.
        day -= DateCal.dateToDay(String.format("[2023-%02d-00]",month));
        return String.format("[2023-%02d-%02d]",month,day);
    }

    /**
     * 334 is the number of days before December; each step subtracts the previous month's length.
     * Day 60 exceeds 59 and gives 3, and any value of 31 or less, including zero or negatives,
     * gives 1.
     */
    public static int calMonth(int day){
        int allDay = 334;
        if (day>allDay) return 12;
        allDay -= 30;
        if (day>allDay) return 11;
        allDay -= 31;
        if (day>allDay) return 10;
        allDay -= 30;
        if (day>allDay) return 9;
        allDay -= 31;
        if (day>allDay) return 8;
        allDay -= 31;
        if (day>allDay) return 7;
        allDay -= 30;
        if (day>allDay) return 6;
        allDay -= 31;
        if (day>allDay) return 5;
        allDay -= 30;
        if (day>allDay) return 4;
        allDay -= 31;
        if (day>allDay) return 3;
        allDay -= 28;
        if (day>allDay) return 2;
        return 1;

    }
}
