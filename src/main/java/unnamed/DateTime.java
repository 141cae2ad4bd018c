/*
 * Holds a date and time to the minute, with the month zero-based as in Calendar. Values come from
 * compact month-day-hour strings, from the text of format(true), or from a Date. isAfter and
 * isSameDay compare them field by field.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class DateTime
{
	public int year, month, day, hour, minute;

	static
	{
		Calendar cal = Calendar.getInstance();
		final int currentYear = cal.get(Calendar.YEAR);
	}

	public DateTime()
	{
	}

	private DateTime(int year, int month, int day, int hour, int minute)
	{
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
	}

	/**
	 * With ymd false it gives "day.month hh:mm" with the month one-based and the hour and minute
	 * padded to two digits, so day 5, month 2, hour 9, minute 3 gives "5.3 09:03". With ymd true
	 * the fields are printed unpadded, with the month as stored.
	 */
	public final String format(boolean ymd)
	{
		String s_year = String.valueOf(year), s_month = String.valueOf(month +
				1), s_day = String.valueOf(day), s_hour = String.valueOf(hour), s_min = String.valueOf(minute);

		if (s_hour.length() == 1)
			s_hour = "0" + s_hour;
		if (s_min.length() == 1)
			s_min = "0" + s_min;

		if (!ymd)
			return s_day + "." + s_month + " " + s_hour + ":" + s_min;
		else
			return day + "." + month + "." + year + " " + hour + ":" + minute;
	}

	/**
	 * Reads "MMDDHH" with optional "mm". For example, "03152030" gives month 3 (stored as 2), day
	 * 15, hour 20, minute 30. Input shorter than 6 characters returns null, and minutes are read
	 * only when the length is exactly 8.
	 */
	public static DateTime parse(String value, int currentYear, int
			currentMonth, int hourAdjustment)
	{
		int year = currentYear, month, day, hour, minute = 0;

		if (value.length() >= 6)
		{
			month = Integer.parseInt(value.substring(0, 2));
			day = Integer.parseInt(value.substring(2, 4));
			hour = Integer.parseInt(value.substring(4, 6));

			if (hourAdjustment != 0)
			{
				hour -= hourAdjustment;
			}

			if (value.length() == 8)
			{
				minute = Integer.parseInt(value.substring(6, 8));
			}

			// A month earlier than currentMonth is taken as next year. For example, with
			// currentMonth 11 an input month of 01 becomes 0, and 0 < 11 gives currentYear + 1.
			// currentMonth must be zero-based for this comparison.
			if (month - 1 < currentMonth)
			{
				year = currentYear + 1;
			}

			return new DateTime(year, month - 1, day, hour, minute);
		}

		return null;
	}

	/**
	 * Reads the text of format(true), "day.month.year hour:minute" with the month zero-based.
	 */
	public static DateTime parse(String value)
	{
		// The date part comes before the first space and is split on dots; the time part after it
		// is split on colons.
		Tokenizer date = new Tokenizer(value.substring(0, value.indexOf(' ')), ".");
		Tokenizer time = new Tokenizer(value.substring(value.indexOf(' ') + 1), ":");
		int day = Integer.parseInt(date.nextToken());
		int month = Integer.parseInt(date.nextToken());
		int year = Integer.parseInt(date.nextToken());
		return new DateTime(year, month, day, Integer.parseInt(time.nextToken()), Integer.parseInt(time.nextToken()));
	}

	public final boolean isSameDay(DateTime c)
	{
		if (year == c.year && month == c.month && day == c.day)
		{
			return true;
		}

		return false;
	}

	/**
	 * Compares from the year down to the minute, and the first field that differs decides.
	 */
	public final boolean isAfter(DateTime c, boolean isTimestamp)
	{
		if (year > c.year)
		{
			return true;
		}
		else if (year < c.year)
		{
			return false;
		}

		if (month > c.month)
		{
			return true;
		}
		else if (month < c.month)
		{
			return false;
		}

		if (day > c.day)
		{
			return true;
		}
		else if (day < c.day)
		{
			return false;
		}

		if (hour > c.hour)
		{
			return true;
		}
		else if (hour < c.hour)
		{
			return false;
		}

		if (minute > c.minute)
		{
			return true;
		}
		else if (minute < c.minute)
		{
			return false;
		}

		return isTimestamp; // they are equal, let the caller decide
	}

	/**
	 * Copies the fields through a Calendar in the default time zone, keeping its zero-based month.
	 */
	public static DateTime fromDate(Date d)
	{
		Calendar now = Calendar.getInstance();
		now.setTime(d);

		return new DateTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE));
	}
}
