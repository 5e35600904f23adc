/*
 * A dialog that shows text fetched from a URL in a scrollable view, with an OK button below it.
 * The constructor builds the view tree and then downloads the text with WebUtil.getStringWeb on
 * the calling thread. Construction therefore waits for the download and throws if it fails. show
 * opens the dialog only when at least 10 characters arrived, and OK dismisses it.
 */
package ceres.mylib;

import android.app.Dialog;
import android.content.Context;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * ネット上のテキストを読み込んで表示
 *
 */
public class InfoNetDialog extends Dialog implements View.OnClickListener {
    public TextView text;
    Button okBtn; // ＯＫ
    
    ScrollView scroll;
    LinearLayout layout;
    LinearLayout layout2;

    public InfoNetDialog(Context context,String title, String url) throws MalformedURLException, IOException {
        super(context);
        setTitle(title);

        scroll = new ScrollView(context);
        layout = new LinearLayout(context);
        layout2 = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout2.setOrientation(LinearLayout.VERTICAL);

        text = new TextView(context);
        setContentView(layout2);

        // Point units keep the text the same physical size on screens of different density.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);
        // Web URLs in the text become clickable links.
        text.setAutoLinkMask(Linkify.WEB_URLS);

        // スクロール部分とＯＫボタンを縦に並べ、ＯＫボタンが常に下端に表示されるようにする
        okBtn = new Button(context);
        okBtn.setText("OK");
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);
        LinearLayout.LayoutParams lp2 =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // A weight of 1 out of a weightSum of 1 lets the scroll view take all the height the
        // button does not need.
        lp2.weight = 1.0f;
        layout2.addView(scroll, lp2);
        layout2.setGravity(Gravity.CENTER_HORIZONTAL);
        layout2.addView(okBtn,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout2.setWeightSum(1.0f);

        // 現状レイアウトは次のようになる
        // layout2(縦)
        //   - scroll(スクロール)
        //       - layout(縦)
        //           - text(テキスト)
        //   - okBtn(OKボタン)
        scroll.addView(layout);
        layout.addView(text);

        okBtn.setOnClickListener(this);
        text.setText(WebUtil.getStringWeb(url, "UTF8"));
    }

    public void show(){
        // Text shorter than 10 characters, including an empty reply, leaves the dialog unshown
        // without any notice.
        if(text.getText().toString().length()>=10){
            super.show();
        }
    }

    public void onClick(View v) {
        if (v == okBtn) {
            this.dismiss();
        }
    }
}
