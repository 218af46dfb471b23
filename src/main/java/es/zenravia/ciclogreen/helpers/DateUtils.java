/*
 * Date and time helpers built on Calendar in the default time zone and locale. They format
 * durations and instants, build relative labels such as today, yesterday, days ago or days left,
 * compare an instant with now, and parse date strings and durations from text. Most comparisons
 * first check whether both instants fall on the same calendar day, using DAY_OF_YEAR and YEAR, and
 * handle that day as its own case before comparing exact milliseconds. Every call builds its own
 * Calendar and SimpleDateFormat, so no mutable state is shared between calls.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.logging.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * Tag passed to Logger when parsing fails.
	 */
	private static String TAG = "UtilDate";
	
	/**
	 * Splits a second count into clock fields, and each field goes through twoDigits. For 3725
	 * seconds: hours = 1, minutes = (3725 - 3600) / 60 = 2, seconds = 3725 - 3720 = 5. Hours are
	 * not capped at 24.
	 */
	public static String formatSeconds(int duration) {
		// establecemos los valores correspondientes en horas, minutos y segundos
		int hours = duration / 3600;
		int minutes = (duration - hours * 3600) / 60;
		int seconds = duration - (hours * 3600 + minutes * 60);

		// pasamos estos valores a cadenas de caracteres formateadas
		String hourS = twoDigits(hours);
		String minuteS = twoDigits(minutes);
		String secS = twoDigits(seconds);

		return hourS + ":" + minuteS + ":" + secS;
	}

    /**
     * The label is chosen from calendar fields rather than from elapsed milliseconds. A time on
     * the same calendar day gives today. Within the same year, a month difference above 1 gives
     * months ago, a day difference of 1 gives yesterday, and anything else gives days ago. For
     * example, with now on day 69 in month 2 (zero-based) and the time on day 51 in month 1,
     * monthsAgo is 1, so the result is the days-ago label with 18.
     */
    public static String getRelativeDateLabel(long time, Context context) {
        Calendar timeCache = Calendar.getInstance();
        timeCache.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();

        if (timeCache.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && timeCache.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return context.getString(R.string.today);
        }
        else if (timeCache.get(Calendar.YEAR) >= now.get(Calendar.YEAR)) {
            int daysAgo = now.get(Calendar.DAY_OF_YEAR) - timeCache.get(Calendar.DAY_OF_YEAR);
            int monthsAgo = now.get(Calendar.MONTH) - timeCache.get(Calendar.MONTH);
            int yearsAgo = now.get(Calendar.YEAR) - timeCache.get(Calendar.YEAR);

            if (yearsAgo == 0) {
                if (monthsAgo > 1) {
                    return context.getString(R.string.month_ago, monthsAgo);
                }

                if (daysAgo == 1) {
                    return context.getString(R.string.yesterday);
                }

                return context.getString(R.string.days_ago, daysAgo);
            }

            return formatMillis(time, "dd/MM/yyyy");
        }
        return formatMillis(time, "dd/MM/yyyy");
    }
    
    /**
     * A time on the same day shows the clock time. Within the same year it shows yesterday, or
     * days ago when fewer than 10 days have passed, or otherwise the full date. Other years always
     * show the full date.
     */
    public static String getRelativeTimeLabel(long time, Context context) {
        Calendar timeCache = Calendar.getInstance();
        timeCache.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();

        if (timeCache.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && timeCache.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return formatMillis(time, "HH:mm");
        }
        else if (timeCache.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            int daysAgo = now.get(Calendar.DAY_OF_YEAR) - timeCache.get(Calendar.DAY_OF_YEAR);

            if (daysAgo == 1) {
                return context.getString(R.string.yesterday);
            }

            if (daysAgo < 10) {
                return context.getString(R.string.days_ago, daysAgo);
            }

            return formatMillis(time, "dd/MM/yyyy");
        }
        return formatMillis(time, "dd/MM/yyyy");
    }

    /**
     * Builds a countdown label for a time on today or a later day. A month difference above 1
     * gives months; otherwise a day difference of 1 gives tomorrow, and anything else gives a day
     * count. A time in an earlier year gives finished, and one two or more years ahead gives the
     * year count.
     */
    public static String getTimeLeftLabel(long time, Context context) {
        Calendar timeCache = Calendar.getInstance();
        timeCache.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();

        if (timeCache.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && timeCache.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return context.getResources().getString(R.string.today_left);
        }
        else if (timeCache.get(Calendar.YEAR) >= now.get(Calendar.YEAR)) {
            int daysLeft = timeCache.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
            int monthsLeft = timeCache.get(Calendar.MONTH) - now.get(Calendar.MONTH);
            int yearsLeft = timeCache.get(Calendar.YEAR) - now.get(Calendar.YEAR);

            if (yearsLeft == 0) {
                if (monthsLeft > 1) {
                    return context.getString(R.string.month_left, monthsLeft);
                }

                if (daysLeft == 1) {
                    return context.getString(R.string.tomorrow_left);
                }

                return context.getString(R.string.days_left, daysLeft);
            } else if (yearsLeft == 1) {
                // Wraps across the year end assuming 365 days. Example: now is day 354 in month 11
                // and the target is day 5 in month 0. monthsToNextYear = 12 - 11 + 0 = 1, which is
                // not above 1, and daysToNextYear = 365 - 354 + 5 = 16, so the result is 16 days
                // left.
                int daysToNextYear = 365 - now.get(Calendar.DAY_OF_YEAR) + timeCache.get(Calendar.DAY_OF_YEAR);
                int monthsToNextYear = 12 - now.get(Calendar.MONTH) + timeCache.get(Calendar.MONTH);

                if (monthsToNextYear > 1) {
                    return context.getString(R.string.month_left, monthsToNextYear);
                }

                if (daysToNextYear == 1) {
                    return context.getString(R.string.tomorrow_left);
                }

                return context.getString(R.string.days_left, daysToNextYear);
            }
            return context.getString(R.string.years_left, yearsLeft);
        }
        return context.getString(R.string.finished);
    }

    /**
     * Uses the same field arithmetic as getTimeLeftLabel but produces the _right strings. It is
     * reached from bindTimeLeft for a start on today or a later day.
     */
    public static String getTimeElapsedLabel(long time, Context context) {
        Calendar timeCache = Calendar.getInstance();
        timeCache.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();

        if (timeCache.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && timeCache.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return context.getResources().getString(R.string.today_right);
        }
        else if (timeCache.get(Calendar.YEAR) >= now.get(Calendar.YEAR)) {
            int daysLeft = timeCache.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
            int monthsLeft = timeCache.get(Calendar.MONTH) - now.get(Calendar.MONTH);
            int yearsLeft = timeCache.get(Calendar.YEAR) - now.get(Calendar.YEAR);

            if (yearsLeft == 0) {
                if (monthsLeft > 1) {
                    return context.getString(R.string.month_right, monthsLeft);
                }

                if (daysLeft == 1) {
                    return context.getString(R.string.tomorrow_right);
                }

                return context.getString(R.string.days_right, daysLeft);
            } else if (yearsLeft == 1) {
                int daysToNextYear = 365 - now.get(Calendar.DAY_OF_YEAR) + timeCache.get(Calendar.DAY_OF_YEAR);
                int monthsToNextYear = 12 - now.get(Calendar.MONTH) + timeCache.get(Calendar.MONTH);

                if (monthsToNextYear > 1) {
                    return context.getString(R.string.month_right, monthsToNextYear);
                }

                if (daysToNextYear == 1) {
                    return context.getString(R.string.tomorrow_right);
                }

                return context.getString(R.string.days_right, daysToNextYear);
            }
            return context.getString(R.string.years_right, yearsLeft);
        }
        return context.getString(R.string.finished);
    }
	
	/**
	 * Zero is written out as a literal; every other value is formatted by
	 * NumberFormatter.formatTimeUnit.
	 */
	private static String twoDigits(int n) {
		if (n == 0) {
			return "00";
		}
		else {
			return NumberFormatter.formatTimeUnit(n);
		}
	}

	/**
	 * The pattern is applied in the default locale and time zone, so the same instant can print
	 * differently on other devices.
	 */
	public static String formatMillis(long timeInMillis, String formatPattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);

		Locale locale = Locale.getDefault();
		SimpleDateFormat outFormat = new SimpleDateFormat(formatPattern, locale);
		String formatDate = outFormat.format(calendar.getTime());

		return formatDate;
	}

	public static String formatDate(Date time, String formatPattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);

		Locale locale = Locale.getDefault();
		SimpleDateFormat outFormat = new SimpleDateFormat(formatPattern, locale);
		String formatDate = outFormat.format(calendar.getTime());

		return formatDate;
	}
	
	/**
	 * True only when strictly more than maxMillis have passed. A future time gives a negative
	 * difference and so returns false.
	 */
	public static boolean isOlderThan(long time, long maxMillis) {
		// getting the current time
    	Calendar timeCache = Calendar.getInstance();
    	timeCache.setTimeInMillis(time);
	    Calendar now = Calendar.getInstance();
	    
    	long nowTime = now.getTimeInMillis();
    	long cachedTime = timeCache.getTimeInMillis();
    	
    	return (nowTime - cachedTime) > maxMillis;
	}
	
	/**
	 * Compares clock fields, not elapsed time. Any different calendar day returns true, and any
	 * difference in the hour field returns true, so 10:59 and 11:00 count as an hour apart. Only
	 * within the same hour are the minute fields compared, using their absolute difference.
	 */
	public static boolean isMinuteDifferenceExceeded(int minutes, long time) {
		// getting the current time
		Calendar timeCache = Calendar.getInstance();
		timeCache.setTimeInMillis(time);
	    Calendar now = Calendar.getInstance();
	    
	    if (timeCache.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) 
	    		|| timeCache.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
	    	return true;
	    }
	    
	    int hoursAgo = Math.abs(now.get(Calendar.HOUR_OF_DAY) - timeCache.get(Calendar.HOUR_OF_DAY));
	    
	    // difference is one hour or more
	    if (hoursAgo >= 1)
	    	return true;
	    
	    int minutesAgo = Math.abs(now.get(Calendar.MINUTE) - timeCache.get(Calendar.MINUTE));
    	
    	return minutesAgo > minutes;
	}
	
	/**
	 * A different calendar day returns true; otherwise the absolute difference of the hour-of-day
	 * fields must exceed hours.
	 */
	public static boolean isHourDifferenceExceeded(int hours, long time) {
		// getting the current time
		Calendar timeCache = Calendar.getInstance();
		timeCache.setTimeInMillis(time);
	    Calendar now = Calendar.getInstance();
	    
	    if (timeCache.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) 
	    		|| timeCache.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
	    	return true;
	    }
	    
	    int hoursAgo = Math.abs(now.get(Calendar.HOUR_OF_DAY) - timeCache.get(Calendar.HOUR_OF_DAY));
    	
    	return hoursAgo > hours;
	}
	
	/**
	 * On the same calendar day the result is the equals flag, whatever the clock time. On other
	 * days it is true only when the instant is earlier than now.
	 */
	public static boolean isBeforeNowOrToday(long time, boolean equals) {
		// getting the current time
    	Calendar timeCache = Calendar.getInstance();
    	timeCache.setTimeInMillis(time);
	    Calendar now = Calendar.getInstance();
	    
		if (timeCache.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && 
			timeCache.get(Calendar.YEAR) == now.get(Calendar.YEAR)) { 
    		return equals;
    	}
    	    	
    	long nowTime = now.getTimeInMillis();
    	long cachedTime = timeCache.getTimeInMillis();
    	
    	return cachedTime < nowTime;
	}
	
	/**
	 * Same rule as isAfterNowOrToday, but it takes a Date instead of milliseconds.
	 */
	public static boolean isAfterNowOrTodayDate(Date time, boolean equals) {
		Calendar timeCache = Calendar.getInstance();
		timeCache.setTime(time);
	    Calendar now = Calendar.getInstance();
	    
		if (timeCache.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && 
			timeCache.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
    		return equals;
    	}
    	    	
    	long nowTime = now.getTimeInMillis();
    	long cachedTime = timeCache.getTimeInMillis();
    	
    	return cachedTime > nowTime;  
	}
	
	/**
	 * On the same calendar day the result is the equals flag. On other days it is true only when
	 * the instant is later than now.
	 */
	public static boolean isAfterNowOrToday(long time, boolean equals) {
		// getting the current time
    	Calendar timeCache = Calendar.getInstance();
    	timeCache.setTimeInMillis(time);
	    Calendar now = Calendar.getInstance();
	    
		if (timeCache.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && 
			timeCache.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
    		return equals;
    	}
    	    	
    	long nowTime = now.getTimeInMillis();
    	long cachedTime = timeCache.getTimeInMillis();
    	
    	return cachedTime > nowTime;
	}
	
	public static boolean isToday(long time) {
		Calendar dateToCheck = Calendar.getInstance();
		dateToCheck.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
			
		return dateToCheck.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) 
				&& dateToCheck.get(Calendar.YEAR) == today.get(Calendar.YEAR);
	}
	
	/**
	 * Relies on parseDateMillis, so only the date part is kept and an unparseable string throws
	 * instead of returning null.
	 */
	public static Date parseDate(String stringTime) {
		Date toReturn = new Date();
		long time = parseDateMillis(stringTime);
		toReturn.setTime(time);
		return toReturn;
	}
	
	/**
	 * Drops everything from the first T onward and parses the rest as a date alone, giving local
	 * midnight of that day. parseWithFormat returns null on bad input, so getTime() then throws
	 * NullPointerException.
	 */
	public static long parseDateMillis(String stringDate) {		
		String[] split1 = stringDate.split("T");

		if (split1.length > 1) {
			return parseWithFormat(split1[0], "yyyy-MM-dd").getTime();
		}
		else {
			return parseWithFormat(stringDate, "yyyy-MM-dd").getTime();
		}
	}
	
	/**
	 * With a T the whole string goes to Joda DateTime, which keeps the time of day and any offset.
	 * Without one, only the date is parsed, as in parseDateMillis.
	 */
	public static long parseTimestamp(String stringDate) {
		String[] split1 = stringDate.split("T");

		if (split1.length > 1) {
			return new org.joda.time.DateTime(stringDate).getMillis();
		}
		else {
			return parseWithFormat(stringDate, "yyyy-MM-dd").getTime();
		}
	}
	
	/**
	 * Tries the pattern with milliseconds first, then the one without. The quoted Z is matched as
	 * a literal, so the time is read in the default zone. If both patterns fail, date stays null
	 * and getTime() throws.
	 */
	public static long parseIsoMillis(String stringDate) { 
        Date date = parseWithFormat(stringDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        
        if (date == null) {
        	date = parseWithFormat(stringDate, "yyyy-MM-dd'T'HH:mm:ss'Z'");
        }

		return date.getTime();
	}
	
	/**
	 * Uses the default locale. It returns null after logging, either for a null string or for text
	 * that does not match the pattern.
	 */
	public static Date parseWithFormat(String stringDate, String format) {
		SimpleDateFormat outFormat = new SimpleDateFormat(format);

		try {
			return outFormat.parse(stringDate);
		}
		catch (NullPointerException e) {
			Logger.error(TAG, "NullPointerException date: " + stringDate + ", format: " + format);
			e.printStackTrace();
		}
		catch (ParseException e) {
			Logger.error(TAG, "ParseException date: " + stringDate + ", format: " + format);
			e.printStackTrace();
		}
			
		return null;
	}
	
	/**
	 * Accepts H:M:S, M:S or a bare seconds value, each with an optional fraction after a dot that
	 * is dropped, not rounded. For example, 1:02:03.5 gives 3600 + 120 + 3 = 3723. Any exception,
	 * such as a non-numeric part or a null string, is caught and the method returns 0.
	 */
	public static int parseDuration(String string) {
		try {
			int hours = 0;
			int mins = 0;
			int secs = 0;
			String[] split1 = string.split(":");
			
			if (split1.length == 3) {
				hours = Integer.parseInt(split1[0]) * 60 * 60;
				mins = Integer.parseInt(split1[1]) * 60;
				String[] split2 = split1[2].split("\\.");
				if (split2.length == 0) {
					secs = Integer.parseInt(split1[2]);
				} 
				else {
					secs = Integer.parseInt(split2[0]);
				}
			}
			else if (split1.length == 2) {
				mins = Integer.parseInt(split1[0]) * 60;
				
				String[] split2 = split1[1].split("\\.");
				if (split2.length == 0) {
					secs = Integer.parseInt(split1[1]);
				} 
				else {
					secs = Integer.parseInt(split2[0]);
				}
			}
			else {
				String[] split2 = split1[0].split("\\.");
				if (split2.length == 0) {
					secs = Integer.parseInt(split1[0]);
				} 
				else {
					secs = Integer.parseInt(split2[0]);
				}
			}

			return (hours + mins + secs);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
}
