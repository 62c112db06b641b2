/*
 * Turns a PDF date string into an ISO-8601 UTC timestamp with zero milliseconds.
 */
package com.wellaza.pdf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PdfDates {

  /**
   * Let: D = local time Y = UTC offset SIGN = + if Y >= 0, - if Y < 0 YHH' =
   * hours of Y MM' = minutes of Y Then: D-YY'MM' = Universal Time
   */
  public static String toIsoDate(String d) {

    Date date = null;
    if (d == null) return "";

    TimeZone tzUTC = TimeZone.getTimeZone("UTC");

    String s = d.startsWith("D:") ? d.substring(2) : d;
    String tzs = s.length() > 14 ? s.substring(14) : "";
    // Fewer than 14 digits, or a stamp that cannot be parsed, falls back to the current time.
    if (s.length() >= 14) {
      s = s.substring(0, 14);
      try {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(tzUTC);
        date = sdf.parse(s);
      } catch (ParseException e) {
        date = Date.from(Instant.now());
      }
    } else {
      date = Date.from(Instant.now());
    }

    // An offset needs at least six characters such as +02'00', with hours at positions 1-2 and
    // minutes at 4-5; otherwise no shift is applied.
    char sign = tzs.length() >= 6 ? tzs.charAt(0) : 'Z';
    if (sign == '+' || sign == '-') {
      int tzhh = Integer.valueOf(tzs.substring(1, 3));
      int tzmm = Integer.valueOf(tzs.substring(4, 6));

      // Subtracting the offset yields UTC: 12:00 with +02'00' becomes 10:00, and with -05'30' it
      // becomes 17:30.
      if (sign == '+') {
        tzhh = -tzhh;
        tzmm = -tzmm;
      }

      Calendar cal = Calendar.getInstance(tzUTC);
      cal.setTime(date);
      cal.add(Calendar.HOUR_OF_DAY, tzhh);
      cal.add(Calendar.MINUTE, tzmm);
      date = cal.getTime();
    }

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    sdf.setTimeZone(tzUTC);

    // The pattern's only Z is the literal suffix, so the replace just inserts the milliseconds.
    return sdf.format(date).replace("Z", ".000Z");
  }

}
