/*
 * Runs a grid-filling tapping game. Each tap on the image toggles one cell of a square byte grid,
 * and the code counts set cells and taps, tracks the best count with its fewest taps, and opens
 * larger grids once a level's threshold is reached. Startup checks runtime permissions one at a
 * time, sets up audio, then runs network init on a worker thread whose message builds the layouts
 * and shows the main page. Worker threads named init, nickname and score report back to the static
 * handler through arg1. Every level change, restart, ranking switch or exit first calls saveData
 * with state naming the next step, which the handler performs once any score upload ends.
 */
package cylelia.pixcels;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ceres.mylib.DataUtil;
import ceres.mylib.InitCom;
import ceres.mylib.MyTool;
import ceres.mylib.Myad2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Serves as listener for its own buttons, image touches, dialog dismissals and the level spinner,
 * and as the Runnable for every worker thread. All game state lives in static fields so the static
 * handler can reach it.
 */
@SuppressLint("DefaultLocale")
public class MainActivity extends Activity implements View.OnClickListener, Runnable, View.OnTouchListener, DialogInterface.OnDismissListener, AdapterView.OnItemSelectedListener {

	/**
	 * Number of levels; sizeAr, sizeArX, norm and normX hold one entry per level.
	 */
	final static int MAX_LEVEL = 6; //Max level
	final static int ASK_INIT = 1; //Ask dialog kind

	/**
	 * Page codes kept in pageCode; onBackPressed uses them to decide whether Back exits, asks to
	 * finish or returns to the main page.
	 */
	final static int PAGE_INIT=0;
	final static int PAGE_MAIN=1;
	final static int PAGE_RANKING=2;

	/**
	 * Values of state, each naming what the handler does after a save finishes; any value but
	 * STAT_NONE also makes onBackPressed ignore Back.
	 */
	final static int STAT_NONE = 0; //normal stat
	final static int STAT_FINISH = 1; //finish app
	final static int STAT_RANKING = 2; //change page to ranking
	final static int STAT_LEVELCHANGE = 3; //level change

	/**
	 * Codes carried in Message.arg1 from run() or saveData to the handler.
	 */
	final static int MSG_FINISHINIT = 1; //finish init
	final static int MSG_NAMEOK = 2; //finish nickname entry
	final static int MSG_NAMENG = 3; //NG nickname entry
	final static int MSG_FINISHSCORE = 4; //finish score entry
	final static int MSG_ERRORSCORE = 104; //error score entry

	/**
	 * Does the UI follow-up for the arg1 codes sent by run() and saveData. It reads only static
	 * fields and reaches instance methods through activity, so it holds no activity instance of
	 * its own.
	 */
	static Handler handler = new Handler() {  //Message from subthread
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case MSG_FINISHINIT :
                    activity.init();
                    break;

                case MSG_NAMEOK :
                	infoDialog.show(R.string.info, R.string.nameok);
                	break;

                case MSG_NAMENG :
                	infoDialog.show(R.string.info, R.string.nameng);
                	break;
                case MSG_FINISHSCORE :
                	infoDialog.dismiss();
                	// The caller of saveData set state, and it decides whether the save is
                	// followed by the finish ad, the ranking page or a level switch.
                	switch( state ){
                	case STAT_FINISH :
                		Myad2.showFinishAd();
                		break;
                	case STAT_RANKING :
                		activity.startRanking();
                		break;
                	case STAT_LEVELCHANGE :
                		// level is updated before setSelection so that, when the spinner reports
                		// the selection, onItemSelected sees position == level and starts no
                		// second save.
                		level = newLevel;
                		selectLevel.setSelection(level);
                		activity.loadCurrent();
                		break;
                	}
                	state=STAT_NONE;
                	break;
                case MSG_ERRORSCORE :
                	infoDialog.show(R.string.error, R.string.errorScore);
                	// A failed upload drops the pending action: the app does not finish, change
                	// page or switch level.
                	state=STAT_NONE;
                	break;
            }
        }};

	/**
	 * Set in onCreate; the static handler calls instance methods through it.
	 */
	static MainActivity activity;
    static RankingView rankingView;

	static LinearLayout mainLayout;
	static LinearLayout rankingLayout;

	static ImageView mainImage;
	static TextView currentText;
	static TextView bestText;
	static Spinner selectLevel;
	static TextView detailText;

	static EditText nameEdit;
	
	static int pixSize;
	/**
	 * Grid of dataSize by dataSize bytes, indexed data[x][y] by touch and drawing; each cell is 0
	 * or 1, and count tracks how many are 1.
	 */
	static byte data[][];

	static int count; //current count
	static int maxCount; //best count
	static int steps; //current steps
	static int maxSteps; //best steps
	/**
	 * Grid size of the score being uploaded; scores are keyed by dataSize, not by level index.
	 */
	static int entryStage;
	static int entryCount; //record value in file
	static int entrySteps;

	static int uploadCount; //record value entried (temp)
	static int uploadSteps; //record value entried (temp)

	static int dataSize; //size(width)
	static int totalCount; //max count
	
	static Resources res;

	static Myad2 myad1,myad2,myad3; // my ad object

	static ClearDialog clearDialog;
	static InfoDialog infoDialog;
	static YesNoDialog yesNoDialog;
	static FinishDialog finishDialog;

	static LayoutInflater inflater;
	static Bitmap mainBitmap;
	
	/**
	 * Index into sizeAr and norm, kept in 0..openedLevel-1 by init.
	 */
	static int level;
	static int newLevel;
	static int openedLevel; //level max opened

	static AudioManager mAudioManager;

	static int audioStream; //audio stream
	/**
	 * Captured at startup before the app changes the volume; stopApp puts it back.
	 */
	static int volume; //current volume
	static SoundPool soundPool;
	static int soundOk;
	static int soundNg;
	final static int MAX_SOUND = 2;

	static int state=STAT_NONE;

	static String[] permissions={ Manifest.permission.READ_PHONE_STATE };

	/**
	 * checkPermissions advances permissionNo until it reaches this count; permissionOk only
	 * records that a request was granted.
	 */
	static int permissionCount=permissions.length;
	static int permissionNo;
	static boolean permissionOk;

	static int pageCode=PAGE_INIT;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        pageCode=PAGE_INIT;
        // Stored first so the handler and later callbacks act on this instance.
        activity = this;

        //initialize
        InitCom.debug=true;	//Debug flag on
        InitCom.init00(this);
        InitCom.debug=true;
        InitCom.outLog("OnCreate start");
        setContentView(R.layout.startup);
        infoDialog = new InfoDialog(this);
        clearDialog=new ClearDialog(this);
        // Dismiss listeners route the end of each dialog to onDismiss, which drives level change,
        // restart and exit.
        clearDialog.setOnDismissListener(this);
        yesNoDialog = new YesNoDialog(this);
        yesNoDialog.setOnDismissListener(this);
    	finishDialog = new FinishDialog(this);
    	finishDialog.setOnDismissListener(this);
        res=getResources();
        
        permissionNo=0;

        InitCom.outLog("Android=" + Build.VERSION.SDK_INT);
        // Runtime permissions exist only from Android M; older versions go straight to startInit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	InitCom.outLog("Check permission start.");
        	checkPermissions();
        }else{
        	startInit();
        }
    }

	@SuppressLint("NewApi")
	void checkPermissions(){
		// A granted permission advances permissionNo and recurses to the next. A missing one is
		// requested and the method returns, and onRequestPermissionsResult resumes the walk.
		if( permissionNo==permissionCount ){
			startInit();
		}else{
			String privstr = permissions[permissionNo];
			if( checkSelfPermission(privstr) == PackageManager.PERMISSION_GRANTED ){
				InitCom.outLog("Permission OK for " + privstr );
				permissionNo++;
				checkPermissions();
			}else{
				InitCom.outLog("Open Permission dialog for " + privstr);
				requestPermissions(new String[] {privstr}, 1 );
			}
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
		InitCom.outLog( String.format("requestCode=%d,permissions=%s,grantResults=%s",requestCode,Arrays.toString(permissions),Arrays.toString(grantResults)));
		// A refusal, or an interrupted request with empty results, does not stop startup; init()
		// warns about it later.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			permissionOk=true;
		}
		// Advances even on refusal, so each permission is asked at most once per start.
		permissionNo++;
		checkPermissions();
	}

	void startInit(){
        InitCom.init9(this);
        InitCom.outLog("superusr=" +InitCom.superuser);
        // A superuser gets the small test grids and thresholds, e.g. level 0 becomes 5x5 needing
        // 25 cells instead of 10x10 needing 100.
        if( InitCom.superuser ){
        	for (int i = 0; i < MAX_LEVEL; i++) {
        		sizeAr[i] = sizeArX[i];
        		norm[i] = normX[i];
        	}
        }

        //audio
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        audioStream=AudioManager.STREAM_MUSIC;
        setVolumeControlStream(audioStream);
        volume = mAudioManager.getStreamVolume(audioStream);
        // SoundPool 
        soundPool = new SoundPool(MAX_SOUND, AudioManager.STREAM_MUSIC, 0);
        soundOk = soundPool.load(this, R.raw.ok, 1);
        soundNg = soundPool.load(this, R.raw.ng, 2);
        InitCom.outLog(String.format("prev volume=%d", volume));
        int maxVol = mAudioManager.getStreamMaxVolume(audioStream);
        InitCom.outLog(String.format("Max volume=%d", maxVol) );
        // Volume the player left at the last exit. A negative value counts as unsaved and half the
        // maximum is used instead, e.g. a maximum of 15 gives 7.
        int v=DataUtil.loadInt("volume",this);
        InitCom.outLog( String.format("Save volume=%d",v));
        if( v < 0 ){
        	v=maxVol/2;
        }
        InitCom.outLog( String.format("set volume=%d",v) );
        mAudioManager.setStreamVolume( audioStream , v , AudioManager.FLAG_PLAY_SOUND );

        //Init data
        new Thread(this,"init").start();
	}
	
	@SuppressLint("InflateParams")
	void createMainLayout(){
		// The main page is inflated once and kept static, so startMain can reattach the same views
		// on every page switch.
		mainLayout = (LinearLayout)inflater.inflate(R.layout.main, null);
        nameEdit = (EditText)mainLayout.findViewById(R.id.nickname);

		mainLayout.findViewById(R.id.setname).setOnClickListener(this);
		mainLayout.findViewById(R.id.help).setOnClickListener(this);
		mainLayout.findViewById(R.id.ranking).setOnClickListener(this);
		mainLayout.findViewById(R.id.init).setOnClickListener(this);
		mainLayout.findViewById(R.id.detail).setOnClickListener(this);
		// Tapping the current, best and detail texts shows their help text in onClick.
		mainLayout.findViewById(R.id.current).setOnClickListener( this);
		mainLayout.findViewById(R.id.best).setOnClickListener( this);
		
		mainImage = (ImageView)mainLayout.findViewById(R.id.mainimage);
		mainImage.setOnClickListener(this);
		// Game moves are handled in onTouch; onClick has no case for the image.
		mainImage.setOnTouchListener(this);
		currentText = (TextView)mainLayout.findViewById(R.id.current);
		bestText = (TextView)mainLayout.findViewById(R.id.best);
		selectLevel = (Spinner)mainLayout.findViewById(R.id.selectlevel);
		selectLevel.setOnItemSelectedListener(this);
		detailText = (TextView)mainLayout.findViewById(R.id.detail);
	}
	
	/**
	 * Must run before setSelectSpinner, which also fills rankingView.selectLevel.
	 */
	void createRankingLayout(){
        rankingLayout = (LinearLayout)inflater.inflate(R.layout.ranking, null);
        rankingView = (RankingView) rankingLayout.findViewById(R.id.rankingview);
        rankingView.setup();
        ImageView headView = (ImageView)rankingLayout.findViewById(R.id.rankighead);
        headView.setImageBitmap( rankingView.headerBitmap );
        rankingView.createLayout(rankingLayout);
	}

	/**
	 * Grid side per level; cells per level are its square, e.g. level 2 has 40x40 = 1,600 cells.
	 */
	static int[] sizeAr={10,20,40,80,160,320};
	static int[] sizeArX={5,7,9,11,13,15};

	/**
	 * Set cells that open the next level while the highest opened level is played, e.g. 320 of the
	 * 400 cells of level 1. The 0 of the last level shows "-" in the detail text.
	 */
	static int[] norm = { 100, 320, 1200, 4000, 12800, 0 };
	static int[] normX = { 25, 36, 40, 44, 48, 0 }; //for test

	/**
	 * Lists Lv.1 to Lv.openedLevel, so a spinner position equals a level index; one adapter serves
	 * both the main and ranking spinners.
	 */
	void setSelectSpinner(){
        ArrayAdapter<String> stringAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        for( int i=0 ; i<openedLevel ; i++ ){
        	stringAdapter.add(String.format("Lv.%d", i+1));
        }
        stringAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectLevel.setAdapter(stringAdapter);
        rankingView.selectLevel.setAdapter(stringAdapter);
        selectLevel.setSelection(level);
	}

	@SuppressLint("InflateParams")
	public void startMain()
	{
		// Reattaches the prebuilt main layout and reloads the current level, so it also serves for
		// returning from the ranking page.
		InitCom.outLog("startMain maxCount="+maxCount);
		setContentView(mainLayout);
        nameEdit.setText(InitCom.nickname);
        myad1.setLinear( mainLayout, -1 ,2.0f );
		pageCode=PAGE_MAIN;
		loadCurrent();
		dispCount();
		setSelectSpinner();
		pageCode=PAGE_MAIN;
		InitCom.outLog("startMain finish");
	}

	void startRanking(){
		setContentView(rankingLayout);
		// Shows the ranking for the level being played.
		rankingView.startDisp(level);
        myad1.setLinear(rankingLayout, -1,2.0f);
		pageCode=PAGE_RANKING;
	}

	@Override
	public void onBackPressed() {
		// While a save is pending Back is ignored, so the follow-up the handler runs is not
		// overtaken.
		if( state==STAT_NONE ){
			switch(pageCode){
			case PAGE_INIT:
				finish();
				break;
			case PAGE_MAIN:
				finishDialog.show();
				break;
			case PAGE_RANKING:
				startMain();
				break;
			}
		}
	}

	public void stopApp(){
		InitCom.outLog("stopApp");
		// The player's volume is saved for the next start before the startup volume is restored.
		int v = mAudioManager.getStreamVolume(audioStream);
		InitCom.outLog(String.format("Save volume=%d", v));
		DataUtil.saveData("volume", v, this);
		InitCom.outLog(String.format("reset volume=%d", volume));
		mAudioManager.setStreamVolume( audioStream , volume , 0 );
		// STAT_FINISH makes the handler show the finish ad once the save and any upload end.
		state=STAT_FINISH;
		saveData();
	}
	
	@Override
	public void onStop() {
		InitCom.outLog("onStop");
		super.onStop();
	}

	@Override
	public void onStart() {
		InitCom.outLog("onStart");
		super.onStart();
	}

	@Override
	public void onDestroy() {
		InitCom.outLog("onDestroy");
		// soundPool is static and shared. Only the instance stored last in activity releases it,
		// so destroying an older instance does not free a pool a newer one uses; it is null if
		// startInit never ran.
		if( activity == this && soundPool != null ) soundPool.release();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		InitCom.outLog("onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		InitCom.outLog("onResume");
		super.onResume();
	}

    void dispCount(){
    	// Shown as count/steps with grouping, e.g. 1234 cells in 1500 taps gives 1,234/1,500.
    	currentText.setText(String.format("%,d/%,d",count,steps ));
    	bestText.setText(String.format("%,d/%,d",maxCount,maxSteps ));
    }

    void clearData(){
    	count=0;
    	steps=0;
    	data= new byte[dataSize][dataSize];
    }

    /**
     * Saves an empty board, then requests a level change to the same level so the handler reloads
     * it through loadCurrent after the save.
     */
    void restart(){
    	count=0;
    	steps=0;
    	data= new byte[dataSize][dataSize];
    	newLevel=level;
    	state=STAT_LEVELCHANGE;
    	saveData();
    	mainBitmap.eraseColor( Color.BLACK );
    	mainImage.setImageBitmap( mainBitmap );
    	dispCount();
    }

    void loadData(){
		// One file per grid size, so each level keeps its own board.
		String filename = String.format("%s/data%d.dat", InitCom.baseDir,dataSize);
        FileInputStream r;
		try {
			r = new FileInputStream(filename);
			// Reads rows in the order saveData writes them; data must already be allocated at
			// dataSize by dataSize.
			for( int y=0 ; y<dataSize ; y++ ){
				r.read(data[y]);
			}
			r.close();
		} catch (IOException e) {
			infoDialog.show("Error", "Exception in loadData:" + e.toString() );
			e.printStackTrace();
		}
    }
    
    /**
     * Writes the grid as dataSize rows of dataSize bytes, then the counters. Every save that does
     * not fail ends in MSG_FINISHSCORE or MSG_ERRORSCORE reaching the handler, which acts on state,
     * so callers set state to say what happens after the save. A failed save shows its error and
     * resets state.
     */
    void saveData(){
    	String sufix=String.format("%d", dataSize );
		String filename = String.format("%s/data%d.dat", InitCom.baseDir,dataSize);
		try {
			try (FileOutputStream w = new FileOutputStream(filename)) {
				for( int y=0 ; y<dataSize ; y++ ){
					w.write(data[y]);
				}
			}
			DataUtil.saveData("count"+sufix,count, this);
			DataUtil.saveData("maxcount"+sufix,maxCount,this);
			DataUtil.saveData("upcount"+sufix,uploadCount,this);
			DataUtil.saveData("steps"+sufix,steps,this);
			DataUtil.saveData("maxsteps"+sufix,maxSteps,this);
			DataUtil.saveData("upsteps"+sufix,uploadSteps,this);
		
			// These hold the best last uploaded for this size. When they match the current best no
			// upload is needed, and the handler is told at once.
			entryCount=DataUtil.loadInt("entryCount"+sufix,this);
			entrySteps=DataUtil.loadInt("entrySteps"+sufix,this);
		
			InitCom.outLog(String.format("Entry check count=%d/%d,steps=%d/%d",entryCount,maxCount,entrySteps,maxSteps));
			if( entryCount == maxCount && entrySteps == maxSteps ){
				Message msg=new Message();
				msg.arg1=MSG_FINISHSCORE;
				handler.sendMessage(msg);
			}else{
				infoDialog.show(R.string.info, R.string.entryscore);
				// The score thread uploads, then sends MSG_FINISHSCORE or MSG_ERRORSCORE.
				new Thread(this,"score").start();
			}
			
		} catch (IOException e) {
			infoDialog.show("Error", "Exception in saveData:" + e.toString() );
			state=STAT_NONE;
		}
    }

    void loadCurrent( ){
    	// Remembers this level as the one to open at the next start.
    	DataUtil.saveData("level",level,this);
    	InitCom.outLog("loadCurrent level="+level+",opened="+openedLevel);
		// Allocated before loading, since loadData reads into this array.
		dataSize=sizeAr[level];
		data= new byte[dataSize][dataSize];
		totalCount=dataSize*dataSize;
		if( norm[level] == 0 ){
			// Detail text shows cells/threshold, e.g. level 1 gives 400/320.
			detailText.setText(String.format("%,d/-",totalCount ));
		}else{
			detailText.setText(String.format("%,d/%,d",totalCount,norm[level] ));
		}

		// The image side is 90% of the screen width rounded down to a whole number of cells. E.g.
		// 1080 px with a 320 grid: 972/320 = 3 px per cell, image 960, margin 60.
		imageWidth=(int)(InitCom.screenWidthPx*0.9f);
		pixSize=imageWidth/dataSize;
		imageWidth=pixSize*dataSize;
		mainBitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
		mainBitmap.eraseColor( Color.BLACK );
		mainImage.setImageBitmap( mainBitmap );

		int magin=(InitCom.screenWidthPx-imageWidth)/2;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth,imageWidth);
		params.setMargins(magin,magin,magin,magin);
		params.gravity=Gravity.CENTER;
		mainImage.setLayoutParams(params);
		InitCom.outLog(String.format("Image=%d,pix=%d,margin=%d", imageWidth,pixSize,magin) );
		
		count=DataUtil.loadInt("count"+dataSize,this);
		// A count of zero or less means a fresh board: steps are reset too and the grid file is
		// not read.
		if( count <= 0 ){
			count=0;
			steps=0;
		}else{
			steps=DataUtil.loadInt("steps"+dataSize,this);
			loadData();
		}
		maxCount=DataUtil.loadInt("maxcount"+dataSize,this);
		uploadCount=DataUtil.loadInt("upcount"+dataSize,this);
		maxSteps=DataUtil.loadInt("maxsteps"+dataSize,this);
		uploadSteps=DataUtil.loadInt("upsteps"+dataSize,this);

		// Negative loads stand for missing values and become 0.
		if( maxCount < 0 ) maxCount=0;
		if( uploadCount < 0 ) uploadCount=0;
		if( maxSteps < 0 ) maxSteps=0;
		if( uploadSteps < 0 ) uploadSteps=0;

		dispCount();

		//draw current
		mainBitmap.eraseColor( Color.BLACK);
		mainImage.setImageBitmap( mainBitmap );

		Canvas canvas=new Canvas();
		Paint paint=new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(false);
		canvas.setBitmap( mainBitmap );
		// Redraws every set cell in white, using the same data[x][y] indexing as onTouch.
		for( int y=0 ; y<dataSize ; y++ ){
			for( int x=0 ; x<dataSize; x++ ){
				if( data[x][y] != 0 ){
					canvas.drawRect(pixSize*x, pixSize*y, pixSize*x+pixSize, pixSize*y+pixSize, paint);
				}
			}
		}
		mainImage.setImageBitmap( mainBitmap );
		// A best of 0 means no cell has ever been set on this level, so its opening message is
		// shown.
		if( maxCount == 0 ){
			infoDialog.show(R.string.info, res.getStringArray(R.array.startmsg)[level]);
		}
    }

    static int imageWidth=400;
    
    @SuppressLint("NewApi")
	public void init()
    {
		// Ad objects are created before startMain, which attaches myad1 to the main layout.
		myad1=new Myad2( this, "" );
		myad2 = new Myad2(this, "");
		myad3 = new Myad2(this, "");
		Myad2.initFinishAd();

		inflater = getLayoutInflater();

    	// Both layouts must exist before startMain, since setSelectSpinner fills the ranking
    	// spinner too.
    	createMainLayout();
		createRankingLayout();

    	// openedLevel is held in 1..MAX_LEVEL and level in 0..openedLevel-1, e.g. a saved opened 3
    	// with a saved level 5 gives level 2. A first start saves level 0 with one level opened.
    	openedLevel=DataUtil.loadInt("opened",this);
        InitCom.outLog("init opendLevel="+openedLevel);
        if( openedLevel > MAX_LEVEL ) openedLevel=MAX_LEVEL;

        InitCom.outLog("init opendLevel(2)="+openedLevel);
        if( openedLevel <= 0 ){
			openedLevel=1;
			level=0;
			DataUtil.saveData("level",level,this);
			DataUtil.saveData("opened",openedLevel,this);
		}else{
			level=DataUtil.loadInt("level",this);
			if(level<0) level=0;
			if( level >= openedLevel ){
				level = openedLevel - 1;
			}
		}
		startMain();
		
		// Startup goes on without the permission; the player is only warned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if( checkSelfPermission( Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ) {
				infoDialog.show(R.string.warn,R.string.nopriv );
				InitCom.outLog("Warn notPriv for " + Manifest.permission.READ_PHONE_STATE);
			}else{
				InitCom.outLog("Priv OK for " + Manifest.permission.READ_PHONE_STATE);
			}
		}else{
			InitCom.outLog("No priv check.");
		}
		
		myad2.setLinear( finishDialog.mainLayout,-1,2.0f);
		if( clearDialog.mainLayout == null ){
	         InitCom.outLog("clearDialog.mainLayout = null !");
		}else{
			myad3.setLinear( clearDialog.mainLayout,-1,2.0f);
		}
    }

	@Override
	public void onClick(View v) {
		InitCom.outLog("Click in MainActivity v="+v.toString());

		switch( v.getId() ){

		case R.id.init:
			// Restart is offered only after at least one tap.
			if( steps > 0 ){
				yesNoDialog.show(R.string.confirm, R.string.askInit,ASK_INIT);
			}
			break;
		case R.id.help:
			infoDialog.show(R.string.help,R.string.helpmain );
			break;
		case R.id.ranking:
			// From the main page the board is saved first. STAT_RANKING makes the handler open the
			// ranking after the save and any upload.
			if( pageCode == PAGE_MAIN ){ //change page from main
				state=STAT_RANKING;
				saveData(); //call startRanking after saveData
				break;
			}else{ // normal
				startRanking();
			}
			break;
		case R.id.setname:
			infoDialog.show(R.string.info, R.string.entryname);
			// The nickname is registered on a worker thread, and the result comes back as
			// MSG_NAMEOK or MSG_NAMENG.
			new Thread(this,"nickname").start();
			break;
		case R.id.detail:
			infoDialog.show(R.string.help,R.string.helpdetail );
			break;
		case R.id.current:
			infoDialog.show(R.string.help,R.string.helpcurrent );
			break;
		case R.id.best:
			infoDialog.show(R.string.help,R.string.helpbest );
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		// Each worker thread runs this Runnable, and the thread's name selects what it does.
		String name=Thread.currentThread().getName();
		InitCom.outLog("run start name="+name);
		Message msg=new Message();
		if( name.equals("init") ){
			// Network init runs off the UI thread; the handler then calls init() to build the UI.
			InitCom.InitNet(this,true);
			msg.arg1=MSG_FINISHINIT;
			handler.sendMessage(msg);
		}else if( name.equals("nickname")){
			String newName=nameEdit.getText().toString();
			if( MyTool.entryNickname(newName)){
	        	InitCom.outLog("entryNickname OK");
	        	InitCom.nickname=newName;
	        	msg.arg1=MSG_NAMEOK;
				handler.sendMessage(msg);
			}else{
	        	InitCom.outLog("entryNickname Error");
	        	msg.arg1=MSG_NAMENG;
				handler.sendMessage(msg);
			}
		}else if( name.equals("score")){
        	InitCom.outLog("Entry score Start");
        	// Captures the best for the current grid size. On success it is stored as the entered
        	// score, so saveData skips the upload until the best changes.
        	entryStage=dataSize;
        	entryCount=maxCount;
        	entrySteps=maxSteps;
        	RankingView.clearRankingFile(entryStage);
        	if( MyTool.entryScore(entryStage, entryCount, entrySteps,0,0)){
        		DataUtil.saveData("entryCount"+entryStage,entryCount,this);
        		DataUtil.saveData("entrySteps"+entryStage,entrySteps,this);
        		msg.arg1=MSG_FINISHSCORE;
            	InitCom.outLog("Entry score Finish");
        	}else{
        		msg.arg1=MSG_ERRORSCORE;
            	InitCom.outLog("Entry score Error");
        	}
        	handler.sendMessage(msg);
		}
	}
    
    void clearProc(){
		// steps equals count only if no tap ever cleared a cell, meaning every tap whitened a new
		// cell; that case gets the perfect message.
		if( steps == count ){
			clearDialog.show(
					res.getString(R.string.perfect),
					res.getStringArray(R.array.perfectmsg)[level]
					);
		}else{
			clearDialog.show(
					res.getString(R.string.clear),
					res.getStringArray(R.array.clearmsg)[level]
					);
		}
		// Clearing the first level makes sure level 2 is open.
		if( level == 0 && openedLevel < 2 ){
			openedLevel = 2;
			DataUtil.saveData("opened",openedLevel,this);
		}
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InitCom.outLog("onTouch:" + event.toString() );
		// Only the press acts; other actions are just logged.
		if( event.getAction() == MotionEvent.ACTION_DOWN ){
			// A full board is not toggled; a tap offers to restart instead.
			if( count == totalCount ){
				yesNoDialog.show(R.string.confirm, R.string.askInit2,ASK_INIT);
				InitCom.outLog("Show cleared and restart()");
			}else{
				int posx=(int) event.getX();
				int posy=(int)event.getY();
				// Pixel to cell by integer division; positions at or past the grid's right or
				// bottom edge are clamped to the last cell.
				int x=posx/pixSize;
				int y=posy/pixSize;
				if( x >= dataSize ) x=dataSize-1;
				if( y >= dataSize ) y=dataSize-1;
				InitCom.outLog(String.format("tap pixcel=(%d,%d)",x,y));
				byte d=data[x][y];
				// XOR flips the cell between 0 and 1.
				d^=0x1;
				data[x][y]=d;

				Canvas canvas=new Canvas();
				Paint paint=new Paint();
				paint.setAntiAlias(false);
				if( d == 0 ){
					paint.setColor(Color.BLACK );
					soundPool.play(soundNg, 0.5f, 0.5f, 1, 0, 1.0f);
					count--;
				}else{
					paint.setColor(Color.WHITE);
					soundPool.play(soundOk, 0.5f, 0.5f, 1, 0, 1.0f);
					count++;
				}
				steps++;
				// Opens the next level only on the highest opened level and below MAX_LEVEL, e.g.
				// 320 cells set on level 1 takes openedLevel from 2 to 3. The last level's norm of
				// 0 never passes, because openedLevel is then MAX_LEVEL.
				if( count >= norm[level] && level == openedLevel-1 && openedLevel < MAX_LEVEL ){
					openedLevel++;
					setSelectSpinner();
					DataUtil.saveData("opened",openedLevel,this);
					infoDialog.show(
							res.getString(R.string.info),
							String.format(res.getString(R.string.releasefmt),openedLevel)
							);
				}

				canvas.setBitmap( mainBitmap );
				canvas.drawRect(pixSize*x, pixSize*y, pixSize*x+pixSize, pixSize*y+pixSize, paint);
				mainImage.setImageBitmap(mainBitmap);

				// The best keeps the highest count, and for an equal count the fewest taps; e.g.
				// with a best of 50 in 60 taps, reaching 50 again in 55 taps makes it 50/55.
				if( count > maxCount ){
					maxCount=count;
					maxSteps=steps;
				}else if( count == maxCount ){
					if( steps < maxSteps ){
						maxSteps=steps;
					}
				}

				dispCount();
				if( count == totalCount ){
					clearProc();
				}
			}
		}else{
			InitCom.outLog(String.format("onTouch action=%d",event.getAction()) );
		}
		// Returning false leaves the event to the view's own handling.
		return false;
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// After the clear dialog, the next level is loaded if it is already open; otherwise the
		// player stays on the cleared board.
		if( dialog == clearDialog ){
			if( level < openedLevel-1 ){
				state=STAT_LEVELCHANGE;
				newLevel=level+1;
				saveData();
			}
		}
		if( dialog == yesNoDialog ){
			switch( yesNoDialog.code ){
			case ASK_INIT:
				// Restart happens only when the player answered yes.
				if( yesNoDialog.result ){
					restart();
				}
				break;
			}
		}
		if( dialog == finishDialog ){
			// Any dismissal of the finish dialog calls stopApp, which ends in the finish ad after
			// the save.
			stopApp();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		if( parent == selectLevel ){
			// Picking the current level again does nothing. A new level is loaded by the handler
			// only after the current board is saved.
			if( position != level ){
				state=STAT_LEVELCHANGE;
				newLevel=position;
				saveData();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
