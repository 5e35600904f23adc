/*
 * Static helpers for in-place array shuffling, MD5 hex hashing, marker and backup file handling,
 * saving bitmaps as timestamped PNGs, reading text from assets and raw resources, and HTTP calls
 * to the app's server scripts for text, images, scores, rankings and nicknames. Paths, URLs, user
 * id, session id, nickname and the debug flag are all read from static fields of InitCom. Network
 * transfers go through WebUtil, and tree copy or delete goes through FileUtil. The score and
 * nickname calls count a server reply as a success only when it starts with "OK".
 */
package ceres.mylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressLint("DefaultLocale") public class MyTool {
	/**
	 * Five consecutive index values from 0 to 4; they are static but not final, so any code can
	 * reassign them.
	 */
	public static int RANKFNO_ORDER=0 ,RANKFNO_MYREC=1 ,RANKFNO_NAME=2,RANKFNO_TIME=3 ,RANKFNO_SCORE= 4 ;

	/*
	 * シャッフル関数
	 * 数値・byte・Objectの配列の中身をシャッフルする
	 */
	static public void shuffleArray( int[] src ){
		// Fisher–Yates shuffle: step i picks a random index in [i, length-1] and swaps it into
		// slot i. For example, with length 5, i=2 and random 0.7, the pick is 2+(int)(2.1)=4.
		// Empty and one-element arrays come back unchanged.
		for( int i = 0 ; i<src.length ; i++) {
			int  idx = i+(int)( Math.random() * (src.length-i)) ;
			if( idx != i ){
				int x = src[i] ;
				src[i] = src[idx] ;
				src[idx] = x ;
			}
		}
	}
	/**
	 * Shuffles only the first len elements and leaves the rest in place. len must not exceed
	 * src.length or a swap throws ArrayIndexOutOfBoundsException, and a len of zero or less does
	 * nothing.
	 */
	static public void shuffleArray( int[] src , int len){
		for( int i = 0 ; i<len ; i++) {
			int  idx = i+(int)( Math.random() * (len-i)) ;
			if( idx != i ){
				int x = src[i] ;
				src[i] = src[idx] ;
				src[idx] = x ;
			}
		}
	}
	/**
	 * Same in-place algorithm as the int version, applied to bytes.
	 */
	static public void shuffleArray( byte[] src ){
		for( int i = 0 ; i<src.length ; i++) {
			int  idx = i+(int)( Math.random() * (src.length-i)) ;
			if( idx != i ){
				byte x = src[i] ;
				src[i] = src[idx] ;
				src[idx] = x ;
			}
		}
	}
	/**
	 * Byte version of the partial shuffle; the same bound on len applies.
	 */
	static public void shuffleArray( byte[] src , int len){
		for( int i = 0 ; i<len ; i++) {
			int  idx = i+(int)( Math.random() * (len-i)) ;
			if( idx != i ){
				byte x = src[i] ;
				src[i] = src[idx] ;
				src[idx] = x ;
			}
		}
	}
	/**
	 * Shuffles the references in place; the referenced objects themselves are not touched.
	 */
	static public void shuffleArray( Object src[] ){
		for ( int i = 0 ; i < src.length ; i++ ){
			int j = i + (int)( Math.random() * ( src.length - i ) ) ;
			if( j != i  ){
				Object objtmp = src[i] ;
				src[i] = src[j] ;
				src[j] = objtmp ;
			}
		}
	}

	/*
	 * MD5 
	 */
	static final String md5post = "MD5_SALT_PLACEHOLDER" ;
	/**
	 * Hashes val's bytes in the platform default charset and returns lowercase hex, two characters
	 * per byte, so the 16-byte digest yields 32 characters. %02x prints a negative byte as
	 * unsigned, so -1 becomes ff. If the digest cannot be created or val is null, the error is
	 * logged and the still-empty ss is returned.
	 */
	static public String md5( String val ) {
		String ss = "" ;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update( val.getBytes() ) ;
			byte[] messageDigest = digest.digest() ;
			StringBuffer hexString = new StringBuffer();

			for (int i=0; i<messageDigest.length; i++) {
				ss = String.format("%02x", messageDigest[i]);
				hexString.append( ss ) ;
			}
			ss = hexString.toString();
			if( InitCom.debug )	Log.d( "md5" , String.format("%s => %s", val,ss) );
			return ss;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("md5","error:" + e.toString()) ;
		}
		return ss ;
	}

	/*
	 * Superuserファイルの生成
	 */
	static public void creSuperuserFile() throws IOException {
		// createNewFile returns false when the file already exists, and that result is ignored, so
		// repeated calls pass. A missing parent directory makes it throw IOException.
		File sufile = new File( InitCom.superuserfile ) ;
		sufile.createNewFile() ;
	}
	/*
	 * Superuserファイルの削除
	 */
	static public void delSuperuserFile() throws IOException {
		// The boolean from delete is ignored, so a missing file passes silently.
		File sufile = new File( InitCom.superuserfile ) ;
		sufile.delete() ;
	}

	/*
	 * バックアップデータの保存・クリア
	 */
	// バックアップ
	static public void bkupdata( String subdir ){
		// Copies baseDir+subdir to cyleliaDir/backup/packageName; subdir should begin with "/" when
		// baseDir has no trailing slash.
		String bkupdir = InitCom.cyleliaDir + "/backup/" + InitCom.packageName ;
		FileUtil.copyTree( InitCom.baseDir+subdir , bkupdir ) ;
	}

	// ファイルクリア
	static public void clearBkupdata(){
		// Builds the same path as bkupdata, so the two expressions must change together.
		String bkupdir = InitCom.cyleliaDir + "/backup/" + InitCom.packageName ;
		FileUtil.deleteAll( bkupdir , false ) ;
	}

	/*
	 * ビットマップをPNGで保存
	 */
	@SuppressLint("SimpleDateFormat") 
	static public void saveBitmap( Bitmap b ) throws IOException{
		if( InitCom.debug )	Log.d( "savebmp" , "start saveBitmap") ;
		// One timestamp feeds both the day folder and the file name, so both always describe the
		// same instant.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd" , Locale.getDefault() ) ;
		// Images are grouped per day under cyleliaDir/bitmap/packageName/yyyyMMdd.
		String imagedir = String.format( "%s/bitmap/%s/%s" , InitCom.cyleliaDir , InitCom.packageName , sdf.format(date) ) ;
		(new File(imagedir)).mkdirs() ;
		// HHmmss_SSS gives distinct names to saves at least a millisecond apart; two saves within
		// the same millisecond write to the same file.
		sdf = new SimpleDateFormat( "HHmmss_SSS" , Locale.getDefault() ) ;
		String filename = String.format( "%s/%s.png" , imagedir , sdf.format(date) ) ;
		if( InitCom.debug )	Log.d( "savebmp" , "filename=" + filename ) ;

		OutputStream out = new FileOutputStream( filename ) ;
		// PNG is lossless, so Android ignores the quality value 100.
		b.compress( Bitmap.CompressFormat.PNG, 100, out) ;
		out.close() ; 
		if( InitCom.debug )	Log.d( "savebmp" , "finish saveBitmap") ;
	}
	// ビットマップのクリア
	static public void clearBitmaps(){
		// This clears under extdeviceDir, while saveBitmap writes under cyleliaDir; the two match
		// only if those paths are equal.
		String bkupdir = InitCom.extdeviceDir + "/bitmap/" + InitCom.packageName ;
		FileUtil.deleteAll( bkupdir , false ) ;
	}

	/*
	 * サーバメッセージ(テキスト)のダウンロード&アップロード
	 */
	static public boolean loadText( String filename ){
		// Downloads a server text file to baseDir/filename. Any exception, including a failed
		// download, is logged as a warning and reported as false.
		boolean result = true ;
		try{
			if( InitCom.debug ) Log.d("loadtext","file=" + filename ) ;
			// filename enters both the query string and the local path without encoding, so it
			// must contain only characters valid in both.
			String url = InitCom.baseUrl + 
					String.format( "dltext.cgi?package=%s&lang=%s&userid=%d&file=%s",
							InitCom.packageName , InitCom.lang , InitCom.userid , filename ) ;
			if( InitCom.debug ) Log.d("loadtext","Url=" + url) ;
			WebUtil.download( url , InitCom.baseDir + "/" + filename ) ;
			if( InitCom.debug ) Log.d("loadtext","OK" ) ;
		}
		catch( Exception e ){
			Log.w("loadtext" , "Error:" + e.toString()) ;
			result = false ;
		}
		return result ;
	}
	static public boolean upText( String name , String str , Context c ){
		try{
			// Only str is URL-encoded; name and userid are inserted as they are.
			String url = InitCom.baseUrl+"uptext.cgi?userid="+InitCom.userid+"&str="+URLEncoder.encode( str,"utf-8")+"&app="+name ;
			if( InitCom.debug )	Log.d( "Uptext" , "URL="+url);
			// The reply is only logged, so true means only that the request completed without
			// throwing, whatever the server answered.
			String s = WebUtil.getStringWeb( url,"UTF-8" ) ;
			if( InitCom.debug ) Log.d( "Uptext" , "Retueb="+s);
			
		}
		catch( Exception e ){
			Log.w("Uptext error" , "Exception:" + e.toString()) ;
			return false;
		}
		if( InitCom.debug )	Log.d( "Uptext" , "OK");
		return true ;
	}
	/*
	 * サーバイメージのダウンロード
	 */
	static public boolean loadImage( String filename ){
		// Same flow as loadText but through dlimage.cgi and without debug logging; the file lands
		// at baseDir/filename.
		boolean result = true ;
		try{
			String url = InitCom.baseUrl + 
					String.format( "dlimage.cgi?package=%s&lang=%s&userid=%d&file=%s",
							InitCom.packageName , InitCom.lang , InitCom.userid , filename ) ;
			WebUtil.download( url , InitCom.baseDir + "/" + filename ) ;
		}
		catch( Exception e ){
			Log.w("loadimage" , "Error:" + e.toString()) ;
			result = false ;
		}
		return result ;
	}
	/*
	 * スコアを送信
	 */
	static public boolean sendScore( String appname , int score , boolean withName , Context c ) throws MalformedURLException, IOException{
		// Returns false without contacting the server when userid is zero or negative. Network and
		// encoding errors are not caught here and reach the caller.
		boolean result = false ;
		if( InitCom.userid > 0	){	// useridが正でない場合はスコア登録しない
			String url = InitCom.baseUrl+"entryScore.cgi?userid="+InitCom.userid+"&point="+score+"&app="+appname ;
			if( withName ){
				url += "&name="+URLEncoder.encode( InitCom.nickname , "utf-8" ) ;
			}
			url += "&pass=PASSWORD_PLACEHOLDER" ;
			if( InitCom.debug ) Log.d( "sendScore" , "URL="+url);
			String s = WebUtil.getStringWeb( url,"UTF-8" ) ;
			// Any reply not starting with OK is logged as a warning and yields false.
			if( ! s.startsWith("OK")){
				Log.w( "Entry eror" , "Wrong server response:"+s+":") ;
			}
			else {
				if( InitCom.debug )	Log.d( "sendScore" , "OK");
				result = true ;
			}
		}
		return result ;
	}
	/*
	 * ネームの変更
	 */
	static public boolean entryNickname(){
		// Registers the current InitCom.nickname for session SID. Failures, both non-OK replies
		// and exceptions, go to InitCom.outLog and yield false instead of throwing.
		boolean result = false ;
		try{
			String url = String.format( Locale.getDefault(), "%sentryname.cgi?sid=%s&name=%s",
					InitCom.baseUrl , InitCom.SID , URLEncoder.encode(InitCom.nickname , "utf-8" ) ) ;
			String s = WebUtil.getStringWeb( url,"utf-8" ) ;
			if( ! s.startsWith("OK")){
				InitCom.outLog( "Error in entryNickmae server response="+s) ;
			}
			else {
				result = true ;
			}
		}
		catch( Exception e ){
			InitCom.outLog( "Error in entryNickmae:"+e.toString()) ;
		}
		return result ;
	}
	/**
	 * Sends newName and copies it into InitCom.nickname only after the server accepts it, so a
	 * failed call leaves the local name unchanged.
	 */
	static public boolean entryNickname( String newName ){
		boolean result = false ;
		try{
			String url = String.format( Locale.getDefault(), "%sentryname.cgi?sid=%s&name=%s",
					InitCom.baseUrl , InitCom.SID , URLEncoder.encode(newName , "utf-8" ) ) ;
			String s = WebUtil.getStringWeb( url,"utf-8" ) ;
			if( ! s.startsWith("OK")){
				InitCom.outLog( "Error in entryNickmae server response="+s) ;
			}
			else {
				InitCom.nickname = newName ;
				result = true ;
			}
		}
		catch( Exception e ){
			InitCom.outLog( "Error in entryNickmae:"+e.toString()) ;
		}
		return result ;
	}
	/*
	 * スコア送信 
	 */
	static public boolean entryScore( int stageNo , int score ) {
		// Missing scores are sent as zeros; stage 3 with score 120 builds
		// …&stage=3&score=120&score2=0&score3=0&score4=0.
		return entryScore( stageNo , score , 0 , 0 , 0 ) ;
	}
	static public boolean entryScore( int stageNo , int score , int score2 , int score3 , int score4 ) {
		boolean result = true ;
		// With an empty SID nothing is sent and true is still returned. Only a failed request or a
		// non-OK reply gives false.
		if( ! InitCom.SID.equals( "")){
			String param = String.format( "sid=%s&package=%s&stage=%d&score=%d&score2=%d&score3=%d&score4=%d" , InitCom.SID,InitCom.packageName,stageNo,score,score2,score3,score4 ) ;
			// The digest covers the exact param text followed by md5post. Any change to parameter
			// order, formatting or that constant therefore changes the md5 value sent.
			String md5 = md5( param + md5post ) ;
			String url = InitCom.baseUrl + "entryScore9.cgi?" + param + "&md5=" + md5 ;
			InitCom.outLog( "entryScore url=" + url );
			InitCom.outLog( "md5=" + md5);
			String s ;
			try{
				s =  WebUtil.getStringWeb( url,"UTF-8" ) ;
			}
			catch( Exception e ){
				Log.e("Exception in entryScore",e.toString());
				return false ;
			}
			if( ! s.startsWith("OK")){
				Log.e( "Error int entryScore" , "Wrong server response:"+s+":") ;
				result = false ;
			}
			else {
				if( InitCom.debug )	Log.d( "sendScore" , "OK");
			}
		}
		return result ;
	}

	/*
	 * サーバ上のスコアファイルのダウンロード 
	 */
	static public boolean downloadScore( int stageNo ,String rankingFile ) {
		boolean result = true ;
		if( InitCom.debug ) Log.d("downloadScore" , "Start") ;
		// Rankings are fetched from baseUrl2, unlike the other server calls, which use baseUrl.
		String dlURL = String.format( Locale.getDefault() , "%sgetranking9.cgi?sid=%s&stage=%d" ,
				InitCom.baseUrl2 , InitCom.SID , stageNo ) ;
		InitCom.outLog("downloadScore,url="+dlURL) ;
		try{

			// The reply is written to the rankingFile path as given. Any exception prints its
			// stack trace and returns false.
			WebUtil.download( dlURL , rankingFile ) ;
		}
		catch( Exception e  ){
			Log.e("downloadScore" , "Error") ;
			e.printStackTrace(); 
			return false ;
		}
		Log.d("downloadScore" , "OK,file="+rankingFile) ;
		return result ;
	}

	/*
	 * アセット内ファイルの読み込み
	 */
	public static String loadFromAssets( String filename , Resources res ){
		// Reads the asset as text in the default charset and ends every line read, the last one
		// included, with \n. An IOException, such as a missing asset, returns the literal text
		// Loading Error, which callers cannot tell apart from a file holding that text.
		String s = "" ;
		AssetManager as = res.getAssets() ;
		try{
			InputStream is = as.open(filename );
			BufferedReader br = new BufferedReader( new InputStreamReader(is)) ;
			String str ;
			for(;;){
				str = br.readLine() ;
				if( str==null) break ;
				s += str + "\n" ;
			}
			str = br.readLine() ;
			is.close() ;
		}
		catch( IOException e ){
			s = "Loading Error" ;
		}
		return s ;
	}
	/*
	 *  Raw内ファイルの読み込み
	 */
	public static String loadFromRaw( int id , Resources res ) {
		// Joins lines the same way as loadFromAssets, but catches every exception; a bad id, for
		// example, also yields Loading Error.
		String s = "" ;
		String str ;
		try{
			InputStream is = res.openRawResource(id) ;
			BufferedReader br = new BufferedReader( new InputStreamReader(is)) ;
			for(;;){
				str = br.readLine() ;
				if( str==null) break ;
				s += str + "\n" ;
			}
			str = br.readLine() ;
			is.close() ;
		}
		catch( Exception e ){
			s = "Loading Error" ;
		}
		return s ;
	}
	// アセットのファイルをコピー
	public static void copyAssets2file( Resources res , String asFile ,String outFile ) throws IOException{
		AssetManager as = res.getAssets() ;
		// try-with-resources closes the writer, reader and stream even when a read or write
		// throws, and the exception then reaches the caller. Each line read is written back with
		// \n, so line endings are normalized and the copy can differ from the asset byte for byte.
		try( InputStream is = as.open(asFile ) ;
				BufferedReader br = new BufferedReader( new InputStreamReader(is)) ;
				BufferedWriter bw = new BufferedWriter( new FileWriter( outFile )) ){
			String s ;
			for(;;){
				s = br.readLine() ;
				if( s==null) break ;
				bw.write( s + "\n" ) ;
			}
		}

	}
}
