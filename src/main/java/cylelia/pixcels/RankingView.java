/*
 * Draws a ranking table for one puzzle size inside a ScrollView. startDisp maps a spinner level to
 * a stage number and reuses the cached tab-separated file under InitCom.baseDir if it is at most
 * ten minutes old. Otherwise it downloads the file on a background thread through
 * MyTool.downloadScore. That thread posts MSG_FINISHSCORE to a static Handler, which calls
 * display() on the registered instance to read the file, resize the view to one row per line, and
 * redraw. createLayout and setup must run before startDisp, because startDisp needs the spinner
 * and onDraw needs the computed pitch and columns.
 */
package cylelia.pixcels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import ceres.mylib.DrawUtil;
import ceres.mylib.FileUtil;
import ceres.mylib.InitCom;
import ceres.mylib.MyTool;

import java.io.File;
import java.util.Locale;

//******************************************
// RankingView
//******************************************
@SuppressLint("DefaultLocale")
public class RankingView extends View implements Runnable,
		AdapterView.OnItemSelectedListener {
	/**
	 * This is static so that onDraw can read the current scroll offset and viewport height to draw
	 * only the visible rows.
	 */
	static ScrollView scrollView;
	/**
	 * Each element is one line of the cache file, with fields separated by tabs and indexed by the
	 * MyTool.RANKFNO_* constants.
	 */
	String[] rankingList;
	Spinner selectLevel;
	Bitmap headerBitmap;
	String rankingFile;
	Paint paint;
	float textSize;
	float linePitch;
	float noStartPx;
	float noEndPx;
	float nameStartPx;
	float nameEndPx;
	float scoreStartPx;
	float scoreEndPx;
	float stepsStartPx;
	float stepsEndPx;
	/**
	 * This holds one of the STAT_* values. The download thread writes it in run() and the UI
	 * thread reads it in display() and onDraw.
	 */
	int status;
	static int bgColor = Color.WHITE;
	/**
	 * Row height as a multiple of the text size. On a 1080 px screen, the text size is 1080*0.05 =
	 * 54 px and the pitch is 81 px.
	 */
	static float linePitchR = 1.5F;
	static float textSizeR = 0.05F;
	/**
	 * The column bounds are fractions of the screen width. On a 1080 px screen, the name column
	 * spans 151.2 to 561.6 px and the steps column spans 831.6 to 1069.2 px.
	 */
	static float noStart = 0.0F;
	static float noEnd = 0.12F;
	static float nameStart = 0.14F;
	static float nameEnd = 0.52F;
	static float scoreStart = 0.54F;
	static float scoreEnd = 0.76F;
	static float stepsStart = 0.77F;
	static float stepsEnd = 0.99F;
	static int headerBG = 0xFFCCFFCC;
	static int headerColor = Color.BLACK;
	/**
	 * A cache file older than 10*60*1000 = 600000 ms (ten minutes) is downloaded again.
	 */
	static int rankingLife = 10 * 60 * 1000;
	static String[] headerStrs;
	int stageNo;
	/**
	 * The static Handler redraws through this field, so only the most recently inflated view
	 * receives download results.
	 */
	static RankingView rankingView;
	static String scoreFmt = "%.3f";
	static final int STAT_NOT_READY = 0;
	static final int STAT_ERROR_READ = 1;
	static final int STAT_ERROR_NET = 2;
	static final int STAT_NODATA = 3;
	static final int STAT_RELOAD = 4;
	static final int STAT_READY = 9;
	static final int MSG_FINISHSCORE = 1;

	/**
	 * This is created without a Looper, so it binds to the looper of the thread that initialises
	 * the class. display() therefore runs on that thread.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case MSG_FINISHSCORE:
				rankingView.display();
				break;
			}
			return;
		}
	};

	public RankingView(Context context) {
		super(context);
		InitCom.outLog("Constructer start-1");
	}

	public RankingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitCom.outLog("Constructer-3 start");
	}

	/**
	 * Only this constructor, which layout inflation uses, registers the instance for the handler
	 * and creates paint.
	 */
	public RankingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitCom.outLog("Constructer-2 start");
		rankingView = this;
		paint = new Paint();
	}

	void createLayout(LinearLayout parentLayout) {
		scrollView = (ScrollView) parentLayout.findViewById(R.id.scrollview);
		selectLevel = (Spinner) parentLayout.findViewById(R.id.selectlevel);
		selectLevel.setOnItemSelectedListener(this);
	}

	void setup() {
		// Every dimension scales with InitCom.screenWidthPx, so that value must be set before
		// setup is called.
		textSize = InitCom.screenWidthPx * textSizeR;
		linePitch = textSize * linePitchR;
		noStartPx = noStart * InitCom.screenWidthPx;
		noEndPx = noEnd * InitCom.screenWidthPx;
		scoreStartPx = scoreStart * InitCom.screenWidthPx;
		scoreEndPx = scoreEnd * InitCom.screenWidthPx;
		nameStartPx = nameStart * InitCom.screenWidthPx;
		nameEndPx = nameEnd * InitCom.screenWidthPx;
		stepsStartPx = stepsStart * InitCom.screenWidthPx;
		stepsEndPx = stepsEnd * InitCom.screenWidthPx;

		// The label array must hold at least four entries, one each for the order, name, score and
		// steps columns.
		headerStrs = getResources().getStringArray(R.array.rankingLabel);
		createHeaderBitmap();
	}

	void createHeaderBitmap() {
		// The height is the line pitch rounded to the nearest pixel, so a pitch of 81.0 gives
		// (int) 81.5 = 81 px.
		headerBitmap = Bitmap.createBitmap(InitCom.screenWidthPx,
				(int) (linePitch + 0.5F), Bitmap.Config.ARGB_8888);
		// This replaces paint with a fresh one, which discards any colour or alignment that onDraw
		// set earlier.
		paint = new Paint();
		paint.setTextSize(textSize);
		Canvas can = new Canvas();
		can.setBitmap(headerBitmap);
		headerBitmap.eraseColor(headerBG);
		paint.setColor(headerColor);
		DrawUtil.drawText(headerStrs[0], noStartPx, noEndPx, textSize,
				Align.CENTER, 2, can, paint);
		DrawUtil.drawText(headerStrs[1], nameStartPx, nameEndPx, textSize,
				Align.CENTER, 2, can, paint);
		DrawUtil.drawText(headerStrs[2], scoreStartPx, scoreEndPx, textSize,
				Align.CENTER, 2, can, paint);
		DrawUtil.drawText(headerStrs[3], stepsStartPx, stepsEndPx, textSize,
				Align.CENTER, 2, can, paint);
	}

	void setLayout() {
		int lines;
		// At least one row of height is kept, so the one-line error messages in onDraw still have
		// room when there is no data.
		if (rankingList == null) {
			lines = 1;
		} else {
			lines = rankingList.length;
			if (lines <= 0)
				lines = 1;
		}
		InitCom.outLog("SetLayout lines=" + lines);
		// The height covers every entry, which lets the ScrollView scroll through it. For example,
		// 100 entries with an 81 px pitch give 8100 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				InitCom.screenWidthPx, (int) (linePitch * lines));
		setLayoutParams(params);
	}

	@Override
	public void onDraw(Canvas c) {
		InitCom.outLog("onDraw start status=" + status);
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		// When the status is not ready, a single message is drawn at baseline textSize in the name
		// column instead of the table.
		if (status != STAT_READY) {
			paint.setTextAlign(Align.LEFT);
			switch (status) {
			case STAT_ERROR_READ:
				c.drawText("File read error", nameStartPx, textSize, paint);
				break;
			case STAT_ERROR_NET:
				c.drawText("Network error", nameStartPx, textSize, paint);
				break;
			case STAT_NODATA:
				c.drawText("No ranking data", nameStartPx, textSize, paint);
				break;
			default:
				InitCom.outLog("Other error status=" + status);
				c.drawText("Other Error status=" + status, nameStartPx,
						textSize, paint);
			}
		} else {
			// ランキングを表示

			try {
				// Only the visible rows are drawn. With scrollY 810, a viewport height of 1620 and
				// a pitch of 81, rows 10 through 30 are drawn (nextLine is 31), clamped to the
				// list length.
				int startLine = (int) (scrollView.getScrollY() / linePitch);
				int nextLine = (int) (scrollView.getHeight() / linePitch)
						+ startLine + 1;
				if (nextLine > rankingList.length)
					nextLine = rankingList.length;
				InitCom.outLog(String.format("DispLine=%d/%d", startLine,
						nextLine));
				// Tied entries show the order string of the first entry in their tie. Two rows
				// labelled 3 and 4 with equal score and steps both display 3.
				int prevScore = -1;
				int prevSteps = -1;
				String prevOrder = "";
				String dispOrder = "";
				// 表示範囲より前の行で同点の順位を求める
				for (int i = 0; i < startLine; i++) {
					String[] sl = rankingList[i].split("\t");
					int score;
					int steps;
					// A row needs at least RANKFNO_SCORE + 2 fields, because the step count is
					// read from the field right after the score.
					if (sl.length >= MyTool.RANKFNO_SCORE + 2) {
						String orderStr = sl[MyTool.RANKFNO_ORDER];
						score = Integer.valueOf(sl[MyTool.RANKFNO_SCORE]);
						steps = Integer.valueOf(sl[MyTool.RANKFNO_SCORE+1]);
						if (prevScore != score || prevSteps != steps) {
							prevOrder = orderStr;
						}
						dispOrder = prevOrder;
					} else {
						score = 0;
						steps = 0;
					}
					prevScore = score;
					prevSteps = steps;
					prevOrder = dispOrder;
				}
				for (int i = startLine; i < nextLine; i++) {
					String[] sl = rankingList[i].split("\t");
					float y = linePitch * i + textSize;
					if (sl.length >= MyTool.RANKFNO_SCORE + 2) {
						// A MYREC field of "1" marks the player's own entry, which is drawn in
						// red. All other rows are drawn in black.
						if (sl[MyTool.RANKFNO_MYREC].equals("1")) {
							paint.setColor(Color.RED);
						} else {
							paint.setColor(Color.BLACK);
						}
						String orderStr = sl[MyTool.RANKFNO_ORDER];
						int score = Integer.valueOf(sl[MyTool.RANKFNO_SCORE]);
						// "%,d" groups digits with the default locale's separator, so 1234567
						// becomes 1,234,567.
						String scoreStr = String.format("%,d", score);
						String name = sl[MyTool.RANKFNO_NAME];
						int steps = Integer.valueOf(sl[MyTool.RANKFNO_SCORE+1]);
						String stepStr = String.format("%,d", steps);
						if (prevScore != score || prevSteps != steps) {
							prevOrder = orderStr;
						}
						dispOrder = prevOrder;
						prevScore = score;
						prevSteps = steps;
						DrawUtil
								.drawText(dispOrder, noStartPx, noEndPx, y,
										Align.RIGHT, 2,
										c, paint);
						DrawUtil.drawText(scoreStr, scoreStartPx, scoreEndPx, y,
								Align.RIGHT, 2, c, paint);
						DrawUtil.drawText(name, nameStartPx, nameEndPx, y,
								Align.LEFT, 2, c, paint);
						DrawUtil.drawText(stepStr, stepsStartPx, stepsEndPx, y,
								Align.RIGHT, 2, c, paint);
					} else {
						prevScore = 0;
						c.drawText("-- No Data --", nameStartPx, y, paint);
					}
				}
			} catch (Exception e) {
				InitCom.outLog(e.getMessage());
			}
		}
	}

	/**
	 * Returns true only when the cache file exists, no reload was requested, and the file is at
	 * most rankingLife old. A false result makes startDisp download the file.
	 */
	boolean checkRankingList() {
		InitCom.outLog("checkRankingList file=" + rankingFile);
		File file = new File(rankingFile);
		InitCom.outLog("fileExist=" + file.exists());
		if (!file.exists()) {
			InitCom.outLog("file not found");
			return false;
		}
		if (status == STAT_RELOAD) {
			return false;
		}
		// A file modified 11 minutes ago gives 660000 > 600000, so it is treated as stale.
		if (System.currentTimeMillis() - file.lastModified() > rankingLife) {
			InitCom.outLog("file is too old");
			return false;
		}
		return true;
	}

	void display() {
		try {
			// After a network error the list is not reread, so onDraw shows the error message
			// instead of the table.
			if (status != STAT_ERROR_NET) {
				rankingList = FileUtil.getString(rankingFile).split("\n");
				status = STAT_READY;
			}
		} catch (Exception e) {
			InitCom.outLog("Read File error");
			status = STAT_ERROR_READ;
		}
		// The view is resized after the list changes so that its height matches the new row count
		// before invalidate() triggers onDraw.
		setLayout();
		InitCom.outLog("invalidate status=" + status);
		invalidate();
	}

	public void startDisp() {
		startDisp(MainActivity.level);
	}

	/**
	 * Deleting the cache forces the next startDisp for this stage to download. A missing file
	 * makes delete() return false, which is ignored.
	 */
	public static void clearRankingFile(int no) {
		String file = String.format(Locale.getDefault(), "%s/ranking%d.txt",
				InitCom.baseDir, no);
		InitCom.outLog("clearRankingfile=" + file);
		new File(file).delete();
		boolean b = new File(file).exists();
		InitCom.outLog("fileExist=" + b);
	}

	public void reload() {
		// STAT_RELOAD makes checkRankingList fail even when the file is fresh, so startDisp
		// downloads again.
		status = STAT_RELOAD;
		startDisp(stageNo);
	}

	public void startDisp(int level) {
		InitCom.outLog("startDisp");
		// The level index is mapped through MainActivity.sizeAr to the stage number, which is used
		// for both the cache file name and the download.
		stageNo = MainActivity.sizeAr[level];
		// Changing the spinner selection can fire onItemSelected, which calls startDisp again with
		// the same level.
		selectLevel.setSelection(level);
		rankingFile = String.format(Locale.getDefault(), "%s/ranking%d.txt",
				InitCom.baseDir, stageNo); // ランキングのキャッシュファイル
		InitCom.outLog("startDisp file=" + rankingFile);
		if (checkRankingList()) {
			status = STAT_READY;
			InitCom.outLog("listFile OK. status<=STAT_READY");
			display();
		} else {
			InitCom.outLog("download Start");
			// A new thread is started on every call that misses the cache.
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		InitCom.outLog("Run start");
		if (MyTool.downloadScore(stageNo, rankingFile)) {
			status = STAT_READY;
			InitCom.outLog("download finish file=" + rankingFile);
		} else {
			status = STAT_ERROR_NET;
			InitCom.outLog("download error");
		}
		Message msg = new Message();
		// The message kind travels in arg1, which handleMessage switches on.
		msg.arg1 = MSG_FINISHSCORE;
		handler.sendMessage(msg);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The spinner position is used directly as the level index for MainActivity.sizeAr.
		startDisp(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
