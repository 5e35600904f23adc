/*
 * Shows a modal, title-less information dialog that closes only through its OK button. Three show
 * overloads set the title and message from strings, from string resource ids, or from a mix of
 * both, and then display the dialog.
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
// 情報ダイアログ
//****************************************
public class InfoDialog extends Dialog implements View.OnClickListener {
	TextView titleText;
	TextView messageText;

	public InfoDialog(Context owner) {
		super(owner);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);

		// Sizing the window to 90% of the screen width after setContentView keeps the dialog
		// consistent with the other dialogs. For example, a 1080 px screen gives 972 px.
		Window win = getWindow();
		win.setLayout((int) (InitCom.screenWidthPx * 0.9F),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.okBtn).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		messageText = (TextView) findViewById(R.id.message);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			dismiss();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 戻るボタンでは閉じない
	}

	public void show(String title, String message) {
		titleText.setText(title);
		messageText.setText(message);
		super.show();
	}

	/**
	 * With an int argument, TextView.setText loads a string resource. An id that is not a string
	 * resource throws Resources.NotFoundException before the dialog is shown.
	 */
	public void show(int title, String message) {
		titleText.setText(title);
		messageText.setText(message);
		super.show();
	}

	/**
	 * Here both texts are resource ids, so they follow the device language.
	 */
	public void show(int title, int message) {
		titleText.setText(title);
		messageText.setText(message);
		super.show();
	}
}
