/*
 * Turns date text from feeds and playlists into a Date by trying a fixed list of patterns in
 * order. The first pattern that consumes the whole trimmed string wins.
 */
package com.mivorio.dev86290.app221258;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the dates found in feeds and playlists: RFC 822 (RSS pubDate), ISO 8601 and a bare year.
 */
final class DateParser {
    private static final String[] PATTERNS = {
        "EEE, d MMM yyyy HH:mm:ss z",
        "EEE, d MMM yyyy HH:mm z",
        "d MMM yyyy HH:mm:ss z",
        "d MMM yyyy HH:mm z",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mmXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd",
        "yyyy",
    };

    private DateParser() {
    }

    /** Null when the text matches none of the formats in full. */
    static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        for (String pattern : PATTERNS) {
            // A new strict format for each pattern and each call shares no mutable state between
            // threads, and the US locale makes English day and month names match.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(s, position);
            // The whole string must be used: "2020-05-01 10:00" stops at index 10 under
            // "yyyy-MM-dd" and at index 4 under "yyyy", so no pattern matches and parse returns
            // null.
            if (date != null && position.getIndex() == s.length()) {
                return date;
            }
        }
        return null;
    }
}
