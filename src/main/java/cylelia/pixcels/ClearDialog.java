/*
 * Shows a title-less, modal completion dialog whose title and message are set through show(title,
 * message). Only the OK button closes it, because both back presses and outside touches are
 * blocked.
 */
package cylelia.pixcels;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import ceres.mylib.InitCom;

//****************************************
// クリアダイアログ
//****************************************
public class ClearDialog extends Dialog implements View.OnClickListener {
	LinearLayout mainLayout;
	TextView titleText;
	TextView messageText;

	public ClearDialog(Context owner) {
		super(owner);

		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clear);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		Window win = getWindow();
		// The width is 90% of the screen width, so a 1080 px screen gives (int) 972.0F = 972 px.
		// It is set after setContentView so that it overrides the layout's own window size.
		win.setLayout((int) (InitCom.screenWidthPx * 0.9F),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.okBtn).setOnClickListener(this);
		messageText = (TextView) findViewById(R.id.message2);
		titleText = (TextView) findViewById(R.id.title);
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

	/**
	 * The texts are set before super.show() so that the first frame already shows the new title
	 * and message.
	 */
	public void show(String title, String message) {
		titleText.setText(title);
		messageText.setText(message);
		super.show();
	}
}
