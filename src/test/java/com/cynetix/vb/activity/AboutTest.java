/*
 * Checks the about screen: the version line, the link targets behind the mail and homepage texts,
 * and that the back button finishes the activity.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends AppTest {

	@Test
	public void showsVersionContactAndHomepageThenGoesBack() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 2.1", ((TextView) about.findViewById(R.id.version)).getText().toString());
		TextView mail = (TextView) about.findViewById(R.id.txt_email);
		// getUrls reads the URL spans that the text carries, so the first span's target is
		// checked, not the visible text.
		assertEquals("mailto:contact@mail.example", mail.getUrls()[0].getURL());
		TextView homepage = (TextView) about.findViewById(R.id.txt_homepage);
		assertEquals("http://www.homepage.example", homepage.getUrls()[0].getURL());
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());
	}
}
