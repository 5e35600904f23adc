/*
 * Shows a modal, title-less yes/no question and records the answer. show stores a caller-chosen
 * code and resets result. A Yes or No press sets result and dismisses the dialog. A caller can
 * then read result and code to tell which question was answered and how. Back presses are ignored.
 */
package cylelia.pixcels;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ceres.mylib.InitCom;

//****************************************
// 確認ダイアログ
//****************************************
public class YesNoDialog extends Dialog implements View.OnClickListener {
	/**
	 * This is true only after Yes is pressed. Each show call resets it to false, so any other way
	 * of closing the dialog reads as No.
	 */
	public boolean result;
	/**
	 * An identifier passed in by the caller and kept unchanged, so a single dialog instance can
	 * serve several different questions.
	 */
	public int code;
	TextView titleText;
	TextView messageText;

	public YesNoDialog(Context owner) {
		super(owner);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yesno);

		Window win = getWindow();
		// The window width is 90% of the screen width, for example 972 px on a 1080 px screen, and
		// the height wraps the content.
		win.setLayout((int) (InitCom.screenWidthPx * 0.9F),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.yesBtn).setOnClickListener(this);
		findViewById(R.id.noBtn).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		messageText = (TextView) findViewById(R.id.message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yesBtn:
			result = true;
			dismiss();
			break;
		case R.id.noBtn:
			result = false;
			dismiss();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 戻るボタンでは閉じない
	}

	/**
	 * The title, message, code and reset result must all be set before super.show(), so a reused
	 * dialog never reports a stale answer.
	 */
	public void show(String title, String message, int inpcode) {
		titleText.setText(title);
		messageText.setText(message);
		code = inpcode;
		result = false;
		super.show();
	}

	/**
	 * The title and message are string resource ids, resolved by TextView.setText(int). An id that
	 * is not a string resource throws before the dialog is shown.
	 */
	public void show(int title, int message, int inpcode) {
		titleText.setText(title);
		messageText.setText(message);
		code = inpcode;
		result = false;
		super.show();
	}
}
