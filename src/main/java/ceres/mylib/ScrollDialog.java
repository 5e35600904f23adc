/*
 * A Dialog that shows text in a scrolling area with an OK button below it that closes the dialog.
 * textSize, textColor and bgColor are static, so every instance shares them. displayHtml applies
 * them again each time it shows the dialog. displayHtml also renders HTML with clickable links,
 * and its overloads can set a title or load the HTML from a raw resource first.
 */
package ceres.mylib;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;

public class ScrollDialog extends Dialog implements View.OnClickListener{
	public Button okBtn;
    public LinearLayout layout;
    public LinearLayout layout2;
	ScrollView scroll;
	public TextView text;
	/**
	 * Size in points; setTextSize on any instance changes it for all later dialogs.
	 */
	public static float textSize=8;
	public static int textColor=0xff000000;
	public static int bgColor=0xff00ffff;
	public ScrollDialog(Context context, String title,String s) {
		super(context);
		setTitle(title);
		// Nesting: layout2 is the content view and holds the scroll view and then the button; the
		// scroll view holds layout, which holds the text.
		scroll=new ScrollView(context);
    	layout=new LinearLayout(context);
        layout2=new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout2.setOrientation(LinearLayout.VERTICAL);
    	text=new TextView(context);
    	setContentView(layout2);
    	// Must come after both layouts are created, because setBackgroundColor colours layout and
    	// layout2.
    	setBackgroundColor(bgColor);
        text.setTextColor(textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PT,textSize);
    	okBtn=new Button(context);
    	okBtn.setText("OK");
    	okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT  ,LinearLayout.LayoutParams.WRAP_CONTENT );
        // Weight 1 with weightSum 1 gives the scroll view the height left over by the button, so
        // long text scrolls while the button stays in the dialog.
        lp.weight = 1.f;
    	layout2.addView(scroll,lp);
        layout2.setGravity(Gravity.CENTER_HORIZONTAL);
    	layout2.addView(okBtn,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	layout2.setWeightSum(1f);
    	scroll.addView(layout);
        layout.addView(text);
        okBtn.setOnClickListener(this);
        text.setText(s);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT  ,LinearLayout.LayoutParams.WRAP_CONTENT );
        text.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		// Only the OK button is wired to this listener, and it closes the dialog.
		if(v==okBtn)dismiss();
	}
    public void setBackgroundColor(int color){
        layout.setBackgroundColor(color);
        layout2.setBackgroundColor(color);
    }
    public void setTextSize(float size){
    	textSize=size;
    	okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PT, size);
    	text.setTextSize(TypedValue.COMPLEX_UNIT_PT,size);
    }
    public void displayHtml(String s){
        // Shows the dialog first, then applies the shared size, colour and background so changes
        // made since construction take effect.
        super.show();
        setTextSize(textSize);
        text.setTextColor(textColor);
        setBackgroundColor(bgColor);
        //下のtvのリンクを可能にする
        MovementMethod movementmethod = LinkMovementMethod.getInstance();
        text.setMovementMethod(movementmethod);
        //上からHTMLファイルを静的なSpanned型文字列に直す(それがCharSequence)
        text.setText(Html.fromHtml(s));

    }

    /**
     * An IOException from reading the resource propagates before the dialog is shown.
     */
    public void displayHtml(int id,Context c) throws IOException {
        String s=ResUtil.getStringFromRaw(id, c);
        displayHtml(s);
    }
    public void displayHtml(int title,int id,Context c) throws IOException {
        setTitle(title);
        displayHtml(id,c);
    }
    public void displayHtml(int title,String s){
        setTitle(title);
        displayHtml(s);
    }
    public void displayHtml(String title,String s){
        setTitle(title);
        displayHtml(s);
    }
}
