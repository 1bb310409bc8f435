/*
 * Checks how Util renders GMT yyyyMMddHHmmss times as an age ("3 days ago") under several default
 * time zones, and how it shortens public ids.
 */
package com.cynetix.vb.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class UtilTest {

	/**
	 * Formats, in UTC and in the pattern the server and drafts use, the time that lies ago
	 * milliseconds before now.
	 */
	private static String gmt(long ago) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(System.currentTimeMillis() - ago));
	}

	/** The server's and the drafts' times are GMT; the phone may be in any zone. */
	@Test
	public void differenceOfDateReadsGmtTimesInAnyZone() {
		TimeZone zone = TimeZone.getDefault();
		try {
			for (String id : new String[] { "UTC", "Asia/Seoul", "America/New_York" }) {
				// This changes the JVM-wide default zone, and the finally block restores the
				// original so later tests run in it.
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				assertEquals("3 days ago", Util.GetDifferenceOfDate(gmt(3 * 86400000L + 60000)));
				assertEquals("5 hours ago", Util.GetDifferenceOfDate(gmt(5 * 3600000L + 60000)));
				assertEquals("7 minutes ago", Util.GetDifferenceOfDate(gmt(7 * 60000L + 1000)));
				assertEquals("0 seconds ago", Util.GetDifferenceOfDate(Util.getCurrentGMTyyyyMMddHHmmss()));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
		// An unparseable time gives an empty string rather than an exception.
		assertEquals("", Util.GetDifferenceOfDate("not a date"));
	}

	@Test
	public void publicIdShowsFiveCharactersAtMost() {
		assertEquals("", Util.getPublicID(null));
		assertEquals("alice", Util.getPublicID("alice"));
		// An id longer than five characters keeps its first five and gains "***", so "alice_smith"
		// becomes "alice***".
		assertEquals("alice***", Util.getPublicID("alice_smith"));
	}
}
