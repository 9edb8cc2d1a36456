/*
 * Checks every span of getTimeAgo by subtracting an offset from the current time. Each offset lies
 * well inside its span, so the clock moving between the two calls can't change the result; for
 * example 190 minutes gives 3 hours ago.
 */
package com.CyneDex.worldnews.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeAgoTest {
    private static final long MINUTE = 60 * 1000;

    private static String ago(long millis) {
        return TimeAgo.getTimeAgo(System.currentTimeMillis() - millis);
    }

    @Test
    public void eachSpanHasItsWords() {
        assertEquals("just now", ago(10 * 1000));
        assertEquals("a minute ago", ago(90 * 1000));
        assertEquals("5 minutes ago", ago(5 * MINUTE + 30 * 1000));
        assertEquals("an hour ago", ago(70 * MINUTE));
        assertEquals("3 hours ago", ago(190 * MINUTE));
        assertEquals("yesterday", ago(30 * 60 * MINUTE));
        assertEquals("3 days ago", ago(3 * 24 * 60 * MINUTE + MINUTE));
    }
}
