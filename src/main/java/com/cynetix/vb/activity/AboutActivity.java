/*
 * Shows the about layout with the app's version filled in, and closes itself when the back button
 * is tapped; the mail and homepage entries come from the layout, not from code.
 */
package com.cynetix.vb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynetix.vb.R;
import com.cynetix.vb.common.VBConst;

/**
 * About screen, opened from the settings: the version, the contact mail and the homepage.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		((TextView) findViewById(R.id.version)).setText(getString(R.string.version, VBConst.VERSION));

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() drops this screen and returns to the one that opened it.
				finish();
			}
		});
	}
}
