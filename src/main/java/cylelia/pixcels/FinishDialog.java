/*
 * Shows a modal, title-less end-of-game dialog with two buttons. One button just closes it. The
 * other opens the app's store page through an ACTION_VIEW intent and then closes it. Back presses
 * and outside touches are ignored, so only a button press dismisses the dialog.
 */
package cylelia.pixcels;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import ceres.mylib.InitCom;

//****************************************
// 終了ダイアログ
//****************************************
public class FinishDialog extends Dialog implements View.OnClickListener {
	LinearLayout mainLayout;
	TextView titleText;
	TextView messageText;

	public FinishDialog(Context owner) {
		super(owner);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.finish);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		// The window is sized after setContentView to 90% of the screen width with wrap-content
		// height. For example, a 720 px screen gives 648 px.
		Window win = getWindow();
		win.setLayout((int) (InitCom.screenWidthPx * 0.9F),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.reviewBtn).setOnClickListener(this);
		findViewById(R.id.okBtn).setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			dismiss();
			break;
		// The store URL is launched through the static MainActivity.activity rather than the
		// dialog's own context. This needs that field to be set. If no installed app handles
		// ACTION_VIEW for the URL, startActivity throws ActivityNotFoundException.
		case R.id.reviewBtn:
			String url = "https://play.google.com/store/apps/details?id=cylelia.pixcels";
			Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			MainActivity.activity.startActivity(i);
			dismiss();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 戻るボタンでは閉じない
	}

	/**
	 * This logs after the dialog is visible. Unlike the other dialogs, it sets no texts, because
	 * the layout supplies them.
	 */
	@Override
	public void show() {
		super.show();
		InitCom.outLog("Finish dialog show()");
	}

}
