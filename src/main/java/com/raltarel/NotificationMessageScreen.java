/*
 * Shows the text of one push message, taken from the "message" extra, under a fixed "Notification
 * message" title. Back actions lead to the home screen, and the calendar button is hidden.
 */
package com.raltarel;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class NotificationMessageScreen extends BaseActivity implements
		View.OnClickListener {
	ImageButton btnCalender;
	ImageButton btnBack;

	TextView txtTitle;
	TextView txtNPNMessage;
	String pnMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_message_screen);
		context = this;
		// Read before initComponent, which puts it into the TextView; if the extra is missing the
		// value is null, and setText then shows empty text.
		pnMessage = getIntent().getStringExtra("message");
		initComponent();
		addListner();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initComponent() {

		btnCalender = (ImageButton) findViewById(R.id.btnCalender);
		// INVISIBLE rather than GONE, so the button keeps its space in the header layout.
		btnCalender.setVisibility(View.INVISIBLE);

		btnBack = (ImageButton) findViewById(R.id.btnBack);

		txtTitle = (TextView) findViewById(R.id.txtTilte);
		setTypeface(txtTitle, "header");
		txtTitle.setText("Notification message");

		txtNPNMessage = (TextView) findViewById(R.id.txtMessage);
		setTypeface(txtNPNMessage, "detail");

		txtNPNMessage.setText(pnMessage);
	}

	private void addListner() {
		btnCalender.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Opens home through the inherited helper without finishing this screen.
			gotoHomeActivity();
			break;
		case R.id.btnCalender:
			gotoCalenderActivity();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes this screen, and the home screen is then started as
		// well.
		super.onBackPressed();
		gotoHomeActivity();
	}
}
