/*
 * Hosts a Cocos2d-x game as its Android activity and connects the native game code to Java. Native
 * code calls the public static methods here. Most of them post a numbered message to the static
 * handler, so the work runs on the handler's looper thread, and the handler reports back through
 * the native methods declared at the end. onCreate must run first, because it fills the static
 * context, the login helper and the screen size that nearly every static method reads. Lifecycle
 * and key events are forwarded to the LoginActivity helper and ApkUpdateControl. The class also
 * unpacks the packaged zip archives into a cache folder, copies assets to disk, reports asset
 * paths to native code, and builds the payment JSON from a PayInfo that is filled in stages.
 */
package dorvira.yingxiongwangguan.game;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import com.misarel.android.ApplicationHelper;
import com.misarel.android.BaseActivity;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.ZipExtractor;
import com.misarel.android.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class AntsEntry extends BaseActivity
{
	/**
	 * Name of the cache folder. onCreate creates it, and extractZipFileToCache unpacks into it.
	 */
	public static final String RES_CACHE_FOLDER = "Caches";

	/**
	 * Absolute path of the app's files folder, set in onCreate. setStarPlayVideo copies the video
	 * asset into this folder.
	 */
	private static String folderDir;

	/**
	 * Set to this activity in onCreate. The static bridge methods use it for assets, package info
	 * and starting activities, so calling them before onCreate hits a null reference.
	 */
	public static Context mContext;
	private static MediaPlayer mMediaPlayer01;
	private static SurfaceHolder mSurfaceHolder01;
	private static Cocos2dxEditText mEditText;
	private static String strVideoPath = "";

	/**
	 * Screen size in pixels, recorded once in onCreate and returned by getScreenWidthSize and
	 * getScreenHeightSize. Both are 0 until onCreate has run.
	 */
	public static int widthPixels = 0;
	public static int heightPixels = 0;

	public static String ResourceDataPath= Environment.getExternalStorageDirectory().getPath() + "/.dorvira.yingxiongwangugan.game/";
	private static String USER_NAME ="";
	private static String USER_PWD = "";

	/**
	 * Message codes for the handler's what field. handleMessage picks its branch by comparing
	 * against these, so each must stay distinct. The values are not in numeric order: RT_PAY_MSG
	 * is 8, AUTO_REGISTER is 9 and LIFEFINGER_SUCCESS is 99.
	 */
	private static int LIFEFINGER_SUCCESS = 99;
	private static int DO_LOGIN = 0;
	private static int LOGIN_ERROR = 1;
	private static int LOGIN_SUCCESS = 2;
	private static int LOGIN_CANCEL = 3;
	private static int MY_ACCOUNT = 4;
	private static int MORE_GAMES = 5;
	private static int EDITTEXT_LENGTH = 6;
	private static int CHARGE_AMOUNT = 7;
	private static int AUTO_REGISTER = 9;
	private static int RT_PAY_MSG = 8;
	private static int JUMP_CHINA_MOBILE = 10;
	private static int LOGIN_DEFAULT_ACCOUNT = 11;
	private static int LOGIN_DEFAULT_ACCOUNT_SUCCESS = 12;
	private static int LOGIN_DEFAULT_MODE = 13;
	private static int LOGIN_USER_MODE = 14;
	private static int SWITCH_USER_ACCOUNT = 15;

	private static int START_PLAY_VIDEO = 30;
	private static int START_PLAY_OVER = 31;
	private static int MODIFY_PWD = 32;

	private static int RES_ASSET_TO_SDCARD = 16;
	private static int RECORD_ASSET_FILE = 17;
	private static int RECORD_ASSET_END = 18;

	private static int INSTALL_NEW_APK = 19;
	private static int EXIT_GAME = 20;

	/**
	 * Switched to LOGIN_USER_MODE when the handler processes a DO_LOGIN message.
	 */
	private static int LOGIN_MODE = LOGIN_DEFAULT_MODE ;
	private static String SERIAL_NUM = "";
    
    private static int APP_ID = 1002;
    
    /**
     * Return values of checkNetworkType.
     */
    private static int NET_NULL = 0;
    private static int NET_WIFI = 1;
    private static int NET_OTHER = 2;

    /**
     * Payment fields logged by the RT_PAY_MSG branch. sendRtPayChannel overwrites the order id,
     * price, pay id and item name just before posting that message. RT_PRICE is in hundredths and
     * is divided by 100 in the handler.
     */
    private static String RT_SERIALSTRING = "SHXJ_XYOL_M_A1";
    private static int RT_PAY_TYPE = 1;
    private static int RT_PRICE = 0;
    private static String RT_PAY_ID = "";
    private static int RT_APP_ID = 101;
    private static String RT_PAY_ITEM_NAME = "";
    private static String RT_APP_NAME = "";
    private static String RT_CP_ID = "";
    private static String RT_ODER_ID = "";
    
    /**
     * Set by the EDITTEXT_LENGTH branch; true only when the requested maximum length is exactly 6.
     */
    private static boolean isLimitSpecialChar = false;
    private static boolean isRongtaiVer = false;
    
    private static String GAME_VERSION = "";
    private static int GAME_VERSION_CODE = 0;
    
    private static int APP_ON_RUNNING_MODE = 1;
    private static int APP_ON_FRONT = 1;
    private static int APP_ON_BACK = 2;
    private static boolean APP_FRONT_GROUND = true;
    
    private static boolean SCREEN_LOCK = false;
    
    /**
     * Last maximum length that setEditTextLength applied to mEditText.
     */
    private static int EDITTEXT_MAX_LENGTH = 0;
  
    /**
     * Login helper created in onCreate. Lifecycle calls, key events, login, payment and all the
     * device and token getters go through it, so it must exist before any of them is called.
     */
    private static LoginActivity __loginActivity = null;
    
    private static AntsEntry __antsEntry = null;

    private static String videoName = "openning.mp4";

    /**
     * These four flags are stored by setSDKParameters and read back by their getters. onCreate
     * sets them to 0, 0, 0 and 2 just before the login helper's onCreate runs.
     */
    private static int m_ShowCenteBtn;
    public static int getShowCenteBtn()
    {
    	return m_ShowCenteBtn;
    }
    private static int m_UpdateApk;
    public static int getUpdateApk()
    {
    	return m_UpdateApk;
    }
    private static int m_SdkClose;
    public static int getSdkClose()
    {
    	return m_SdkClose;
    }
    private static int m_PlatformType;
    public static int getPlatformType()
    {
    	return m_PlatformType;
    }
    public static void setSDKParameters(int showCenteMark,int updateApkMark, int sdkCloseMark, int platformTypeMark)
    {
    	 m_ShowCenteBtn = showCenteMark;
    	 m_UpdateApk = updateApkMark;
    	 m_SdkClose = sdkCloseMark;
    	 m_PlatformType = platformTypeMark;
    }
    /**
     * The statics mContext, __antsEntry and MainActivityHolder.ACTIVITY are assigned here, after
     * the package version is read and the update control is created. The bridge methods read those
     * statics, so onCreate must have run before any of them is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	System.out.println("-----------------------------game AntsEntry activit Up!");
	    // Native call made before anything else in onCreate; its boolean result is not used.
	    nativeGetLoginNetworkOnline();
	    
	    DisplayMetrics outMetrics=new DisplayMetrics();    
	    this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	    widthPixels = outMetrics.widthPixels;
        heightPixels = outMetrics.heightPixels;
	    
	    PackageManager packageManager = this.getPackageManager();
	    try
	    {
	    	PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			GAME_VERSION = packInfo.versionName;
			GAME_VERSION_CODE = packInfo.versionCode;
		}
	    catch (PackageManager.NameNotFoundException e)
	    {
			// If the package lookup fails, GAME_VERSION stays "" and GAME_VERSION_CODE stays 0.
			e.printStackTrace();
		}
	    
	    __apkUpdateControl = new ApkUpdateControl();
	    __apkUpdateControl.init(this);
    	mContext = this;
    	__antsEntry = this;
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	Settings.System.putInt(getContentResolver(),"lock_pattern_autolock",0);
		MainActivityHolder.ACTIVITY = this;
		// The files folder and the Caches folder must both exist. If either cannot be created,
		// finish() is requested. finish() does not return early, so the rest of onCreate,
		// including creating the login helper, still runs.
		folderDir = mContext.getFilesDir().getAbsolutePath();
		// Caches sits in the app's data folder, the parent of the files folder, as in
		// extractZipFileToCache and ApplicationHelper.handleBundleVersion.
		String pathStr = mContext.getFilesDir().getParent() + "/" + RES_CACHE_FOLDER ;
		File file = new File(folderDir); 
		if(!file.exists())
		{
			if(!file.mkdir())
			{
				finish();
			}
		}
		File file2 =new File(pathStr);
		if(!file2.exists())
		{
			if(!file2.mkdir())
			{
				finish();
			}
		}
        
		// The game's text field, which setEditTextLength limits.
		mEditText = Cocos2dxGLSurfaceView.getInstance().getCocos2dxEditText();
		// The SDK flags are set before the helper's onCreate is called.
		__loginActivity = new LoginActivity();
		setSDKParameters(0,0,0,2);
		__loginActivity.onCreate(this);
		
    }
    @Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("***************  onRestart()  *******************");
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("***************  onStart()  *******************");
		
	}

    /**
     * Only a view id of 0 is matched, and that case does nothing.
     */
    public void click(View v)
	{
		switch (v.getId())
		{		
		case 0:
			break;
		}
	}

	/**
	 * Reads mContext, so it works only after onCreate.
	 */
	public static String getLibraryVersion()
	{
		String version = ApplicationHelper.getLibraryVersion(mContext);
		Log.d("getLibraryVersion", "LibraryVersion:" + version);
		return version;
	}
	
	/**
	 * Unpacks every entry of the zip at zipFileName into filePath, creating parent folders as
	 * needed. Any exception ends extraction and reaches the caller as an IOException. The zip file
	 * is deleted afterwards in every case, whether extraction finished or not.
	 */
	public static void extractOneZipFile(String zipFileName, String filePath) throws IOException
	{
		File oneZipFile = new File(zipFileName);	   	
	    try
		{			
	        ZipExtractor extractor = new ZipExtractor(oneZipFile);
	        Enumeration<? extends ZipEntry> e = extractor.entries();
	        File baseFolder = new File(filePath);
	        
	        while (e.hasMoreElements()) {
	            ZipEntry entry = e.nextElement();	            
	                            
	            final File targetFile = new File(filePath
	                    + File.separator + entry.getName());
	            
	            // Entries whose resolved path leaves filePath are skipped. For example, with base
	            // /a/Caches, an entry named "../x" resolves to /a/x and is not written.
	            if (!isInsideFolder(baseFolder, targetFile)) {
	                continue;
	            }
	            
	            FileUtils.ensureFolder(targetFile.getParentFile());
	            extractor.extractFile(entry, targetFile.getAbsolutePath());
	        }
	        extractor.close();
			
		} 
	    catch (Exception e) {
	    	throw new IOException(e);
		}
	    finally {
	    	oneZipFile.delete();   
	    }
	}	
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
	 * is appended to the base before the prefix test, so a sibling such as /a/CachesOld does not
	 * count as inside /a/Caches. The folder itself does count as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	/**
	 * Runs on a new background thread. It reads the APK at sourceDir as a zip, copies each .zip
	 * entry into the cache folder, and unpacks each copy beside itself. A marker folder named
	 * apk_extractZip in the files folder records that this was done, and later calls skip straight
	 * to the callback. nativeFirstGameExtractZipFileOver is called from this worker thread when
	 * the work is skipped, when it fails with an IOException, or when it finishes.
	 */
	public static void extractZipFileToCache(Context context)
	{
		final Context inContext = context;
		Thread extractThread = new Thread(new Runnable()
        {
            @Override
            public void run() 
            {
            	
            	// Only the existence of the marker is checked; its contents are never read.
            	File apkUUIDFile = new File(inContext.getFilesDir(), "apk_extractZip");
            	if(apkUUIDFile.exists())
            	{
            		Log.d("extractZipFileToCache", " no extrack apk extractZipFileToCache");
                    nativeFirstGameExtractZipFileOver();
            	}
            	else
            	{
            		String resCachePath = inContext.getFilesDir().getParentFile().getAbsolutePath() + File.separator + AntsEntry.RES_CACHE_FOLDER;
            	
	            	ApplicationInfo ai = inContext.getApplicationInfo();            
	                String sourceDir = ai.sourceDir;
	                String zipPrefix = "assets/";	               
	                try {
	                    ZipExtractor extractor = new ZipExtractor(sourceDir);
	                    Enumeration<? extends ZipEntry> e = extractor.entries();
	                    
	                    while (e.hasMoreElements()) {
	                        ZipEntry entry = e.nextElement();
	                        
	                        if(entry.getName().endsWith(".zip"))
	                        {	                        	
	                            // keeps the slash after "assets" as the path separator
	                            final String targetFile = resCachePath
	                                    + entry.getName().substring(zipPrefix.length() - 1);     
	                            
	                            if(targetFile != null)
	                            {
	                            	// Worked example: the entry "assets/res/a.zip" loses its first
	                            	// 6 characters and becomes "/res/a.zip". It is written to
	                            	// resCachePath + "/res/a.zip", and its folder resCachePath/res
	                            	// receives the unpacked files.
	                            	File folder = new File(targetFile).getParentFile();
	                            	if(!folder.exists())
	                            	{
	                            		folder.mkdirs();
	                            	}
	                            	extractor.extractFile(entry, targetFile);  
	                            	// extractOneZipFile unpacks into the zip's own folder and then
	                            	// deletes the copied zip, so only the unpacked files remain.
	                            	extractOneZipFile(targetFile, folder.toString());
	                            }
	                        }
	                    }
	                    extractor.close();
	                } catch (IOException e) {
	                	Log.d("extractOldAPK", "extrack apk fail in extact...exception");
	                    e.printStackTrace();
	                    nativeFirstGameExtractZipFileOver();
	                    return;
	                }
	               
	                // The marker is created only after the whole loop completes. After an
	                // IOException no marker exists, so the next call repeats the full extraction.
	                if (!apkUUIDFile.exists())
	    	        {         
	    	    	    apkUUIDFile.mkdir();     
	    	        }
	                
	                nativeFirstGameExtractZipFileOver();
                }
            	}
        });
		extractThread.start();
	}
	
	/**
	 * Same as extractZipFileToCache, using the context stored in onCreate.
	 */
	public static void FirstGameExtractZipFile()
	{
		extractZipFileToCache(mContext);
	}
	
	public static void exitGame()
	{
		Log.e("","java Game Exit to use Android interface!!!!!!!!!!!");
		__loginActivity.exit();
	}
	
	public static void restartGame()
	{
		Log.e("","java Game restart game to use Android interface!!!!!!!!!!!");
		ApplicationHelper.restart();	
	}
	
	/**
	 * Copies the named asset from the asset root into Caches in the app's data folder, overwriting any
	 * existing file with that name.
	 */
	public static void CopyFileFromAssets(String antStr)
	{
		String pathStr = MainActivityHolder.ACTIVITY.getFilesDir().getParent() + "/" + RES_CACHE_FOLDER ;

		Log.e("","=========================================    getAllResourceFiles end   =========================================");
		copyFileFromApkAssets(pathStr,"",antStr,true);
	}

	/**
	 * These one-line bridges only post a code; handleMessage does the work. DO_LOGIN sets user
	 * mode and calls the helper's login. MY_ACCOUNT, MORE_GAMES and AUTO_REGISTER have empty
	 * branches. JUMP_CHINA_MOBILE and LOGIN_DEFAULT_ACCOUNT have no branch at all, so those
	 * messages have no effect.
	 */
	public static void ToLoginSDK()
	{
		sendMsg(DO_LOGIN);
	}
	public static void doLoginBySdk(){}
	
	public static void doMyAccount()
	{
		 sendMsg(MY_ACCOUNT);
	}
	public static void doMoreGames()
	{
		sendMsg(MORE_GAMES);
	}

	public static void doAutoRegiter()
	{
		sendMsg(AUTO_REGISTER);
	}

	public static void openChinaMobile()
	{
		sendMsg(JUMP_CHINA_MOBILE);
	}

	public static void copyResToSdCard()
	{
		sendMsg(RES_ASSET_TO_SDCARD);
	}

	public static void loginDefaultAccount()
	{
		sendMsg(LOGIN_DEFAULT_ACCOUNT);
	}
	/**
	 * Copies the video asset into the files folder synchronously on the caller's thread, then
	 * posts START_PLAY_VIDEO. The copy is therefore complete before the handler launches
	 * AntsVideo.
	 */
	public static void setStarPlayVideo(String name)
	{
		AntsVideo.VideoName = name;
		copyFileFromApkAssets(folderDir,"",AntsVideo.VideoName,true);

		sendMsg(START_PLAY_VIDEO);
	}
	
	/**
	 * Acts only on result code 99, posting START_PLAY_OVER, whose branch calls nativeJumpGame. The
	 * request code is not checked; the START_PLAY_VIDEO branch starts AntsVideo with request code
	 * 0.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (resultCode)
        {
            case 99:
        	sendMsg(START_PLAY_OVER);
			Log.e("","loginSDK =====START_PLAY_OVER=============");
                break;
        }
    }
	/**
	 * The length travels in the Bundle under "length". The handler stores it, sets
	 * isLimitSpecialChar when it equals 6, and replaces mEditText's filters with a single
	 * LengthFilter of that size.
	 */
	public static void setEditTextLength(int length)
	{
		Message msg = new Message();
		 msg.what = EDITTEXT_LENGTH;
		 Bundle data = new Bundle();
		 data.putInt("length", length);
		 msg.setData(data);
		 handler.sendMessage(msg); 
	}
	public static void loginSuccess()
	{
		Log.e("","loginSDK =====loginSuccess=============");
		sendMsg(LOGIN_SUCCESS);
	}
	/**
	 * Posts LIFEFINGER_SUCCESS. That branch passes the helper's current lifeFinger value to
	 * nativeLifeFingerBack.
	 */
	public static void getFingerSuccess()
	{
		Log.e("","loginSDK =====loginSuccess=============");
		sendMsg(LIFEFINGER_SUCCESS);
	}
	 /**
	  * The key event goes to the helper first. The helper's result is ignored, and the base class
	  * decides the return value.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {	
		 
		 __loginActivity.onKeyDown(keyCode,event);
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The base class runs first, then the helper, then the update control; onPause uses the same
	 * order.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		__loginActivity.onResume();
		__apkUpdateControl.onResume();
		System.out.println("***************  onResume()  *******************");
	 }
	
	@Override
	protected void onPause() {		
		super.onPause();
		__loginActivity.onPause();
		__apkUpdateControl.onPause();
		System.out.println("***************  onPause()  *******************");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		__loginActivity.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();		
		__loginActivity.onDestroy();
	}	
	
	/**
	 * Every sender builds a fresh Message and hands it to the static handler, so the work always
	 * runs on the handler's looper thread, not the caller's.
	 */
	private static void sendMsg(int flag)
	{
		 Message msg = new Message();
		 msg.what = flag;
		 handler.sendMessage(msg);
	}
	
	/**
	 * Puts the string under "msg". No handler branch reads that key.
	 */
	private static void sendMsg(int flag, String str)
	{
		 Message msg = new Message();
		 msg.what = flag;
		 Bundle data = new Bundle();
		 data.putString("msg", str);
		 msg.setData(data);
		 handler.sendMessage(msg); 
	}
	
	/**
	 * The CHARGE_AMOUNT branch reads the amount back out of the Bundle.
	 */
	public static void sendChargeAmount( int amount)
	{
		 Message msg = new Message();
		 msg.what = CHARGE_AMOUNT;
		 Bundle data = new Bundle();
		 data.putInt("amount", amount);
		 msg.setData(data);
		 handler.sendMessage(msg);
	}

	/**
	 * The handler opens this path with ACTION_VIEW, the package-archive MIME type and
	 * FLAG_ACTIVITY_NEW_TASK, which hands the file to the system's package installer.
	 */
	public static void sendInstallNewApk(String apkPath)
	{
		 Message msg = new Message();
		 msg.what = INSTALL_NEW_APK;
		 Bundle data = new Bundle();
		 data.putString("apkPath", apkPath);
		 msg.setData(data);
		 handler.sendMessage(msg);
	}
	
	/**
	 * This method and sendDefaultLoginSuccessMsg build identical bundles; only the flag decides
	 * the branch. Only the LOGIN_DEFAULT_ACCOUNT_SUCCESS branch reads the userId, sessionId and
	 * userName keys.
	 */
	private static void sendLoginSuccessMsg(int flag, int userId, String sessionId, String userName)
	{
		 Message msg = new Message();
		 msg.what = flag;
		 Bundle data = new Bundle();
		 data.putInt("userId", userId);
		 data.putString("sessionId", sessionId);
		 data.putString("userName", userName);
		 msg.setData(data);
		 handler.sendMessage(msg);
	}
	private static void sendDefaultLoginSuccessMsg(int flag, int userId, String sessionId, String userName)
	{
		 Message msg = new Message();
		 msg.what = flag;
		 Bundle data = new Bundle();
		 data.putInt("userId",userId);
		 data.putString("sessionId",sessionId);
		 data.putString("userName",userName);
		 msg.setData(data);
		 handler.sendMessage(msg);
	}

	private static void sendSwitchAccountMsg()
	{
		 Message msg = new Message();
		 msg.what = SWITCH_USER_ACCOUNT;
		 handler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * first initializes this class. Every posted message is handled there, one at a time, in the
	 * order it was sent.
	 */
	static Handler handler = new Handler(){
	  @Override
	  public void handleMessage(Message msg)
	   {
	     super.handleMessage(msg);
	     // The branches are tested in sequence. A code that matches no branch is silently ignored.
	     if(msg.what== DO_LOGIN)
	     {
	    	 LOGIN_MODE = LOGIN_USER_MODE;
	    	 __loginActivity.login();
	     }
	     else if(msg.what == AUTO_REGISTER)
	     {
	     }
	     else if(msg.what==LOGIN_ERROR)
	     {
	    	 Log.e("","LOGIN_ERROR ======================");
	    	 nativeLoginSdkFail();
	     }
	     else if(msg.what == LOGIN_SUCCESS)
	     {
		     Log.e("","LOGIN_SUCCESS ======================");
		     // The credential strings are read from the helper when the message is handled, not
		     // when loginSuccess posted it.
		     final String clientId = getClientId();
		     final String token = getToken();
		     final String sign = getSign();
		     final String signType = getSignType();
		     final String timeStamp = getTimeStamp();
		     runNativeCallBack(clientId,token,sign,signType,timeStamp);
	     }
	     else if(msg.what == LOGIN_CANCEL)
	     {
	    	 Log.e("","LOGIN_CANCEL ======================");
	    	 nativeLoginSdkCancel();
	     }
	     else if(msg.what==MY_ACCOUNT || msg.what == MORE_GAMES)
	     {
	     }
	     else if(msg.what == EDITTEXT_LENGTH)
	     {
	    	 Bundle data = msg.getData();
	    	 int currentLength = data.getInt("length");
	    	 
	    	 EDITTEXT_MAX_LENGTH = currentLength;
	    	 
	    	 // Example: setEditTextLength(6) gives a maximum of 6 with the special-character flag
	    	 // on; setEditTextLength(12) gives 12 with the flag off.
	    	 if(currentLength == 6)
	    	 {
	    		 isLimitSpecialChar =  true; 
	    	 }
	    	 else
	    	 {
	    		 isLimitSpecialChar =  false; 
	    	 }
	    	 
	    	 mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(currentLength)});
	     }
	     else if(msg.what == CHARGE_AMOUNT)
	     {
	    	 Bundle data = msg.getData();
	    	 int chargeAmount = data.getInt("amount");
	    	 
	    	 // Each CHARGE_AMOUNT message replaces SERIAL_NUM with a new random UUID string; the
	    	 // amount read above plays no part in it.
	    	 SERIAL_NUM = UUID.randomUUID().toString();
	     }else if(msg.what == RT_PAY_MSG)
	     {
	    	 
	    	 // Converts hundredths to whole units, for example RT_PRICE 600 gives 6.0.
	    	 double price = (double)RT_PRICE / 100.0;
	    	 
	    	 Log.e("rong tai","RT_SERIALSTRING = " +RT_SERIALSTRING  
	    			 +" RT_PAY_TYPE = " + RT_PAY_TYPE
	    			 +" RT_PRICE = " + RT_PRICE
	    			 +" RT_PAY_ID = "+ RT_PAY_ID
	    			 +" RT_APP_ID = " + RT_APP_ID
	    			 +" RT_ODER_ID = " +RT_ODER_ID
	    			 +" RT_PAY_ITEM_NAME = " +RT_PAY_ITEM_NAME
	    			 +" RT_APP_NAME = " + RT_APP_NAME );
	    	 
	     }else if(msg.what == LOGIN_DEFAULT_ACCOUNT_SUCCESS)
	     {
		     Log.e("","LOGIN_SUCCESS ======================");
		     Bundle data = msg.getData();
	    	 int userId = data.getInt("userId");
	    	 String username = data.getString("userName");
	    	 String sessionId = data.getString("sessionId");
		     Log.e("", "username = " + username + " sessionId = " + sessionId + " userid = " + userId);
		     // A missing user name is replaced with "no_user_name" and the login continues. A
		     // missing session id shows a toast and reports failure through nativeLoginSdkFail
		     // instead of success.
		     if(username == null)
		     {
			     Log.e("","no_user_name");
		    	 username = "no_user_name";
		     }
		     if(sessionId == null)
		     {
		    	 Toast.makeText(mContext, "LOGIN sessionId ERROR", Toast.LENGTH_SHORT).show();
		    	 nativeLoginSdkFail();
		     }
		     else
		     {
		    	 nativeLoginDefaultAccountSuccess(userId,sessionId,username);
		     }
	     }else if(msg.what == SWITCH_USER_ACCOUNT)
	     {
	     }else if(msg.what == START_PLAY_VIDEO)
	     {
	    	 Log.e("","begin START_PLAY_VIDEO all ======================");
		    
		     // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing AntsVideo forward instead of
		     // stacking a new one. Starting it for a result lets onActivityResult react to its
		     // result code.
		     Intent videoIntent = new Intent(mContext,AntsVideo.class);
		     videoIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		     ((Activity) mContext).startActivityForResult(videoIntent, 0);
		      
		     Log.e("","LOGIN_SUCCESS all ======================");
	     }else if(msg.what == START_PLAY_OVER)
	     {
	    	 Log.e("","=========333=============");
	    	 nativeJumpGame();
	    	 Log.e("","=========6666666=============");
	     } 
	     else if(msg.what == RES_ASSET_TO_SDCARD)
	     {
	    	 // The asset walk runs synchronously and calls nativeAddResPathTo once per file.
	    	 // RECORD_ASSET_END is posted only after it returns, so nativeAddResPathEnd always
	    	 // follows the last path.
	    	 getAllResourceFiles("");
	    	 sendMsg(RECORD_ASSET_END);
	     }
	     else if(msg.what == RECORD_ASSET_END)
	     {
	    	 Log.e("","nativeAddResPathEnd ================== ");
	    	 nativeAddResPathEnd();
	     }
	     else if(msg.what == INSTALL_NEW_APK)
	     {
	    	 Bundle data = msg.getData();
	    	 String apkPath = data.getString("apkPath");
	    	 Log.e("","apkpath ============== " + apkPath);
	  		Intent intent = new Intent();
	  		intent.setAction(Intent.ACTION_VIEW); 
	  		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive"); 
	  		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  		mContext.startActivity(intent);
	     }
	     else if(msg.what == EXIT_GAME)
	     {
	    	 nativeExitGame();
	     }
	     else if(msg.what == AntsEntry.MODIFY_PWD)
	     {
	     }
	     else if(msg.what == LIFEFINGER_SUCCESS)
	     {
		     nativeLifeFingerBack(__loginActivity.lifeFinger);
	     }
	     
	   }
	 };
	 
	 /**
	  * Queues a Runnable onto the Cocos2dx GL thread. The queued body is empty and does not use
	  * the arguments.
	  */
	 public static void runNativeCallBack(final String clientId,final String token,final String sign,final String signType,final String timeStamp)
		{
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
             {
                 @Override
                 public void run()
				{
				}
           });
		}

	 /**
	  * Compares the installed versionCode with "resVer" in the "ResVer_preference" preferences,
	  * which defaults to -1. If the stored value is lower, it stores the new code and returns
	  * false; otherwise it returns true. Example: with stored -1 and APK code 5, it stores 5 and
	  * returns false, and the next call returns true.
	  */
	 private boolean checkVersion()
	 {
	    	boolean isUpToDate = false;
	    	PackageManager pm = mContext.getPackageManager();
	        PackageInfo pi = null;
	        int apkVer = 0;
	        try {
	           pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            }
            catch(Exception e) {
            	e.printStackTrace();
            }
            if (pi != null) {
                apkVer = pi.versionCode;
            }

	    	int localVer = mContext.getSharedPreferences("ResVer_preference", Context.MODE_PRIVATE).getInt("resVer", -1);
            if(localVer < apkVer)
            {
            	mContext.getSharedPreferences("ResVer_preference", Context.MODE_PRIVATE).edit().putInt("resVer", apkVer).commit();
            }
            else
             {
            	isUpToDate = true;
            }
			return isUpToDate;
	 }

	 /**
	  * Copies src to dest through a 1,024,000-byte buffer. If dest exists and isOverWrite is
	  * false, it returns without copying; otherwise it deletes dest first. I/O errors are printed
	  * and swallowed, so the caller cannot tell whether the copy succeeded.
	  */
	 private static void copyFile(String src,String dest, boolean isOverWrite)
	 {
		try {       
			        File f=new File(dest);
			        if(f.exists()==true)
			        {    
			        	if(!isOverWrite)
			        	{
			        		return;
			        	}
			            f.delete();    
			            f=new File(dest);
			            }
			            File f2=new File(src);
			            FileInputStream fis=new FileInputStream(f2);

			            FileOutputStream fos=new FileOutputStream(f);

			            byte[] buf=new byte[1024000];

			            int i;
			            while((i=fis.read(buf))>0)
			            {    

			            fos.write(buf,0,i);
			            }
			            fis.close();
			            fos.close();
         }
         catch(FileNotFoundException e)
         {
             e.printStackTrace();
         }
         catch(IOException e)
         {
             e.printStackTrace();
         }		
	 }
	/**
	 * Reads the asset at secondFolder + file and writes it to folder + secondFolder / file. Both
	 * paths are joined as plain strings, so a non-empty secondFolder needs a trailing "/", and
	 * folder then needs one too. With "" as secondFolder, as in every call here, the file lands
	 * directly in folder.
	 */
	private static void copyFileFromApkAssets(String folder ,String secondFolder, String file, boolean isOverWrite)
	{
		InputStream fis = null;
		FileOutputStream fos = null;
		try {       

			File f=new File(folder + secondFolder,file);
            if(f.exists()==true)
            {
            	if(!isOverWrite)
            	{
            		return;
            	}
            	f.delete();    
            	f=new File(folder + secondFolder,file);
			}
			
			fis = mContext.getAssets().open(secondFolder + file);
			fos = new FileOutputStream(f);	
            byte[] buf=new byte[1024000];
            int i;
            
            while((i=fis.read(buf))>0)
            {    
	            fos.write(buf,0,i);
	       }
	       fis.close();
           fos.close();
        }
         catch(FileNotFoundException e)
         {
             e.printStackTrace();
         }
         catch(IOException e)
         {
             e.printStackTrace();
         }		
         finally
         {
             IOUtils.closeQuietly(fis);
             IOUtils.closeQuietly(fos);
         }
	}

	/**
	 * Makes one read of at most 1024 bytes from the asset "apkRes.ver" and converts the bytes
	 * read, using the platform default charset. On an IOException it returns "".
	 */
	public static String getApkResVer()
	{
		String verCode = "";
		try
		{
			InputStream inputStream = mContext.getResources().getAssets().open("apkRes.ver"); 
			byte[] buf = new byte[1024];
			int len = inputStream.read(buf);
			inputStream.close();
			verCode = new String(buf, 0, Math.max(len, 0));
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		return verCode;
	}
	
	/**
	 * Recursively copies an asset folder to dir, which must end with "/". A name containing a dot
	 * is treated as a file and overwritten; any other name is treated as a folder and recursed
	 * into. Example: assetDir "" with asset "img/a.png" writes dir + "img/a.png". A failure on one
	 * file is printed, and the loop continues with the next.
	 */
	private void copyAssets2SDCard(String assetDir, String dir) {
		String[] files;
		try {
			files = getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			return;
		}
		File mWorkingPath = new File(dir);
		if (!mWorkingPath.exists()) {
			if (!mWorkingPath.mkdirs()) {
				return;
			}
		}
 
		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				if (fileName.contains(".")) {
					File outFile = new File(mWorkingPath, fileName);
					if (outFile.exists())
						outFile.delete();
 
					InputStream in = null;
					if (assetDir.length() != 0)
						in = getAssets().open(assetDir + "/" + fileName);
					else
						in = getAssets().open(fileName);
					OutputStream out = new FileOutputStream(outFile);
 
					byte[] buf = new byte[1024000];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
				} else {
					// entries without an extension are treated as folders
					if (assetDir.length() == 0)
						copyAssets2SDCard(fileName, dir + fileName + "/");
					else
						copyAssets2SDCard(assetDir + "/" + fileName, dir + fileName + "/");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
  
		/**
		 * Walks the asset tree depth-first using the same dot rule as copyAssets2SDCard. Each
		 * file's asset-relative path, such as "img/a.png", is passed to nativeAddResPathTo. If
		 * listing a folder fails, only that folder is skipped.
		 */
		public static void getAllResourceFiles(String path) {

			Log.e("",
				"     aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa       ");
		String[] files;
		try
		{
			files = mContext.getResources().getAssets().list(path);
		}
		catch (IOException e1)
		{
			return;
		}
		for (int i = 0; i < files.length; i++)
		{

			String fileName = files[i];
			if (!fileName.contains("."))
			{
				if (path.length() == 0)
				{
					getAllResourceFiles(fileName);
				}
				else
				{
					getAllResourceFiles(path + "/" + fileName);
				}
			}
			else
			{
				String fileAllPath;
				if(path.length() != 0)
				{
					fileAllPath = path + "/" + fileName;
				}
				else
				{
					fileAllPath =  fileName;
				}
				Log.e("","fileAllPath = " + fileAllPath);
				nativeAddResPathTo(fileAllPath);
			}
		}
		Log.e("","get resource file end ================");
	}
	
	public static int getScreenWidthSize() {

		return widthPixels;
	}

	public static int getScreenHeightSize() {

		return heightPixels;
	}

	/**
	 * Stores the order details in the RT_ fields; the RT_PAY_MSG branch logs them on the handler
	 * thread.
	 */
	public static void sendRtPayChannel(String orderId,String payName,String payId,int price)
	{

		RT_ODER_ID=orderId;
		RT_PRICE=price;
		RT_PAY_ID=payId;
		RT_PAY_ITEM_NAME=payName;
		
		sendMsg(RT_PAY_MSG);		
	}
	
	public static void modifyPwd()
	{
		sendMsg(AntsEntry.MODIFY_PWD);
	}

	/**
	 * Returns a copy of str with every character matched by the bracketed class removed.
	 */
	public static String stringFilter(String str)throws PatternSyntaxException {   
		String regEx="[/\\:*?<>|\\,\n\t!\"!@#$%^&*()\\-+=`~;{}]";  
		Pattern p   =   Pattern.compile(regEx);     
		Matcher m   =   p.matcher(str);     
		return   m.replaceAll("");   
		}
	  public static String getGameVersion()
	  {
		 return GAME_VERSION;
	  }
	  
	    private static  String sBatchId;
	    
	    public static String getBatchid() {
	          return sBatchId;
	    }
	  
	  public static int getGameVersionCode(){
		  return GAME_VERSION_CODE;
	  }
	  
	  /**
	   * Reads the versionCode from an APK file on disk. Returns 0 when the file cannot be parsed
	   * as a package.
	   */
	  public static int getApkVersionCode(String path)
	  {
		  PackageManager pm=mContext.getPackageManager();
		  PackageInfo info=pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		  if(info!=null){
			  return info.versionCode;
		  }else{
			  return 0;
		  }  
	  }
	  
	   /**
	    * Returns NET_WIFI (1) for an available active Wi-Fi network and NET_OTHER (2) for any
	    * other available active network. It returns NET_NULL (0) when there is no active network,
	    * when it is unavailable, or on any exception.
	    */
	   public static int checkNetworkType()
	   {
			int type = NET_NULL;
			try {
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isAvailable()) {
					if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
						Log.e("","");
						type = NET_WIFI;
					} 
					else {
						type = NET_OTHER;
					}
				}
				else {
					Log.e("","");
					type = NET_NULL;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				type= NET_NULL;
			}
			return type;
	   }
	   
	   /**
	    * Plays the file on mSurfaceHolder01 using the music audio stream. Errors from
	    * setDataSource and prepare are only logged, and start is called afterwards in either case.
	    * The completion listener is attached after start and only logs.
	    */
	   protected static void playVideo(String strPath) 
	   {
			Log.e("","video path:" + strPath);
			   mMediaPlayer01 = new MediaPlayer();  
			   mMediaPlayer01.setAudioStreamType(AudioManager.STREAM_MUSIC);  
			   mMediaPlayer01.setDisplay(mSurfaceHolder01);
			   try  {  
				   mMediaPlayer01.setDataSource(strPath);
			    }   
			   catch(Exception e3)   
			    {  
				   Log.e("","======\ufffd\ufffd\u01b5\ufffd\ufffd\ufffd\ufffd1====");
			    }  
			   
			   try  
			    {  
				   mMediaPlayer01.prepare();  
			    }   
			   catch(Exception e3)   
			    { 
				   Log.e("","");
			    }  
			   
			   mMediaPlayer01.start(); 
			   
			   mMediaPlayer01.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					Log.e("","");
				}
			});
			  
	   }
	   
	    /**
	     * Each getter returns the helper's field as it stands at call time, so a value not yet set
	     * by the helper comes back as whatever that field currently holds.
	     */
	    public static String getToken()
		{
			return __loginActivity.tokenStr;
		}
	    
	    public static String getTokenType()
		{
			return __loginActivity.tokenTypeStr;
		}
	   
	    public static String getExpiresIn()
		{
			return __loginActivity.expiresStr;
		}
	    
	    public static String getRefreshToken()
		{
			return __loginActivity.refreshTokenStr;
		}
	    
	    public static String getScope()
		{
			return __loginActivity.scopeStr;
		}
	    
	    public static String getClientId()
		{
			return __loginActivity.clientIdStr;
		}
	    
	    public static String getDeviceModel()
		{
			return __loginActivity.deviceModelStr;
		}
	    
	    public static String getUIID()
		{
			return __loginActivity.UIIDStr;
		}
	    
	    public static String getIOSID()
		{
			return __loginActivity.IosIdStr;
		}
	    
	    public static String getSignType()
		{
			return __loginActivity.signTypeStr;
		}
	    
	    public static String getIMei()
		{
			return __loginActivity.imeiStr;
		}
	    
	    public static String getResolution()
		{
			return __loginActivity.resoulutionStr;
		}
	  
	    public static String getOsType()
		{
			return __loginActivity.osTypeStr;
		}
	    
	    public static String getOsVersion()
		{
			return __loginActivity.osVersionStr;
		}
	    
	    public static String getSign()
		{
			return __loginActivity.signStr;
		}
	    
	    public static String getTimeStamp()
		{
			return __loginActivity.timestampStr;
		}
	    
	    public static String getMacAddress()
		{
			return __loginActivity.macAdressStr;
		}
	    
	    public static String getMd5ExtendId()
		{
			return __loginActivity.md5ExtendIdStr;
		}
	    public static String getPhoneRam()
		{
			return __loginActivity.phoneRamStr;
		}
	    
	    public static String getLifeFinger()
		{
			return __loginActivity.lifeFinger;
		}
	    
	    /**
	     * Asks the helper to fetch the value. Native code receives it through nativeLifeFingerBack
	     * once getFingerSuccess posts LIFEFINGER_SUCCESS.
	     */
	    public static void setLifeFinger()
		{
			__loginActivity.GetGyyxLifeFinger();
		}
	    
	    /**
	     * Tells native code first, then calls ApplicationHelper.exit, then finishes the activity
	     * stored in mContext.
	     */
	    public static void ExitGame()  
		{
			nativeCompleteExit();
			ApplicationHelper.exit();
			((Activity) mContext).finish();
		}

	    /**
	     * Wraps the arguments in a map under fixed key names and passes it to the helper.
	     */
	    public static void postUpdatingGameLog(String updateDataId)
		{
			 Map<String, String> extendMap = new HashMap<String, String>();
			 extendMap.put("updateDataId", updateDataId);
			 __loginActivity.postUpdatingGameLog(extendMap);
		}
		
		public static void postUpdatedGameLog(String updateDataId,String updateProgress,String updateIsSuccess)
		{
			 Map<String, String> extendMap = new HashMap<String, String>();
			 extendMap.put("updateDataId", updateDataId);
			 extendMap.put("updateProgress", updateProgress);
			 extendMap.put("updateIsSuccess", updateIsSuccess);
			 __loginActivity.postUpdatedGameLog(extendMap);
		}
		
		/**
		 * Created by setPayGoodsInfo1 and then modified by setPayGoodsInfo2 and HD_recharge.
		 * setPayGoodsInfo1 must be called first, otherwise the later calls use a null payInfo.
		 */
		private static PayInfo payInfo;
		
		public static void setPayGoodsInfo1(String itemId,String itemPrice, String order, String roleName,String itemName)
		{
			payInfo = new PayInfo(itemId,itemPrice,order,roleName,itemName);
		}
		
		public static void setPayGoodsInfo2(String itemNum, String HD_userId,String orderName, String itemDesc)
		{
			payInfo.setItemNum(itemNum);
			payInfo.setHD_userId(HD_userId);
			payInfo.setOrderName(orderName);
			payInfo.setItemDesc(itemDesc);
		}
		
		/**
		 * Completes payInfo with the user, server and role, and stores the role id again as note
		 * two. It then copies the selected fields into a JSONObject under the param* keys and
		 * passes the string to the helper's HD_pay. JSONObject.put with a null value removes the
		 * key, so unset fields are left out of the JSON.
		 */
		public static void HD_recharge(String userId,String serverId,String roleId) throws JSONException
		{
			Log.e("AntsEntry","userId:"+ userId  +"/n/tserverId:"+ serverId  +"/n/troleId:" + roleId +"/n/torder");
			payInfo.setUserId(userId);
			payInfo.setServerId(serverId);
			payInfo.setRoleId(roleId);
			payInfo.setNote2(roleId);
			
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("paramPrice", payInfo.getItemPrice());
			jsonObj.put("paramZoneId", payInfo.getServerId());
			jsonObj.put("paramZoneName", payInfo.getServerName());
			jsonObj.put("paramUserId", payInfo.getUserId());
			jsonObj.put("paramRoleId", payInfo.getRoleId());
			jsonObj.put("paramBillNo", payInfo.getOrder());	
			jsonObj.put("paramBillTitle", payInfo.getOrderName());	
			
			jsonObj.put("paramRoleLevel", payInfo.getRoleLevel());
			jsonObj.put("paramUserName", payInfo.getRoleNickName());	
			jsonObj.put("paramProductDes", payInfo.getItemDesc());	
			jsonObj.put("paramProductOrignalPrice", payInfo.getOriginalPrice());	
			jsonObj.put("paramProductCount", payInfo.getItemNum());
			
			jsonObj.put("paramProductId", payInfo.getItemId());
			jsonObj.put("paramAppId", payInfo.getHD_userId());
			
			jsonObj.put("paramNoteOne", payInfo.getNote1());
			jsonObj.put("paramNoteTwo", payInfo.getNote2());	
			
			String jsonResult = jsonObj.toString();
			System.out.println(jsonResult);
			
			__loginActivity.HD_pay(jsonResult);
			
		}
		
		public static void HD_UCCreateUser(String userId, String serverId, String playerName, String playerLevel, String serverName)
		{
			Log.e("AntsEntry","userId:"+ userId  +"/n/tserverId:"+ serverId  +"/n/tplayerName:" + playerName +"/n/tplayerLevel:"
									+ playerLevel +"/n/tserverName:" + serverName);			
			__loginActivity.HD_UCCreateUser(userId, serverId, playerName,playerLevel,serverName);
		}
		
		public static void HD_CreateUser(String userId, String serverId, String playerName)
		{
			Log.e("AntsEntry","userId:"+ userId  +"/n/tserverId:"+ serverId  +"/n/tplayerName:" + playerName +"/n/torder");			
			__loginActivity.HD_CreateUser(userId, serverId, playerName);
		}
		
		public static void HD_UserLevel(String userId, String serverId ,String playerLv)
		{
			Log.e("AntsEntry","userId:"+ userId  +"/n/tserverId:"+ serverId  +"/n/tplayerLv:" + playerLv +"/n/torder");
			__loginActivity.HD_UserLevel(userId, serverId ,playerLv);
		}
		
		/**
		 * setPayMap replaces all of its entries. recharge passes this same map object to the
		 * helper, so setPayMap should be called before recharge.
		 */
		public static Map<String, String> payExtendMap = new HashMap<String, String>();
		public static void setPayMap(String serverFlag,String description, String gameRoleId, String gameRoleName,String gameRoleGrade)
		{
			payExtendMap.clear();
			payExtendMap.put("serverFlag", serverFlag);
			payExtendMap.put("description", description);
			payExtendMap.put("gameRoleId", gameRoleId);
			payExtendMap.put("gameRoleName", gameRoleName);
			payExtendMap.put("gameRoleGrade", gameRoleGrade);
		}
		
		public static void recharge(String userId,String item,String singlePrice,String amountNum,String order,String notify_url)
		{
				Log.e("AntsEntry","userId:"+ userId  +"/n/titem:"+ item  +"/n/tsinglePrice:" + singlePrice +"/n/tamountNum:"
									+ amountNum +"/n/torder");
			__loginActivity.pay(userId,item,singlePrice,amountNum, order,notify_url,payExtendMap);
		}
		
		/**
		 * Created in onCreate and forwarded onResume and onPause.
		 */
		private ApkUpdateControl __apkUpdateControl;     

		private GameRestartService gameService;

		private VideoView mVideoView;

		/**
		 * On connection, stores the GameRestartService obtained from the binder. A disconnect
		 * leaves gameService unchanged.
		 */
		private ServiceConnection mServiceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				gameService = ((GameRestartService.MyBinder) service).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}
		};
		
		/**
		 * Forwards the result code straight to the native updateApkOverCallBack.
		 */
		public static void extractorOldApkCallBack(int successCode)
		{
			AntsEntry.updateApkOverCallBack(successCode);
		}
		
		/**
		 * These update bridges log their argument and forward it to the static methods of
		 * ApkUpdateControl.
		 */
		public static void SetApkUpdateUrl(String url)
		{
			Log.i("cw__","apk update url:" + url);
			ApkUpdateControl.SetApkUpdateUrl(url);
		}
		
		public static void InstallApk(String version) throws Exception
		{
			Log.i("cw__","InstallApk version:" + version);
			ApkUpdateControl.InstallApk(version);
		}
		
		public static void SetApkSize(float size)
		{
			Log.i("cw__","InstallApk size:" + size);
			ApkUpdateControl.SetApkSize(size);
		}
		
		public static void BeginToExtractorOldApk()
		{
			Log.i("cw__","BeginToExtractorOldApk:");
			ApkUpdateControl.extractOldAPK();
		}
	    /**
	     * Implemented in native code. Each one runs on whichever thread the Java caller is on; for
	     * example, nativeFirstGameExtractZipFileOver is called from the extraction worker thread.
	     */
	    public static native void HDnativeLoginSDKSuccess(String UserSession,String AccessToken, String UserId,String UserSign);
		public static native void nativeTransferChannelID(String channel);
		public static native void extractorOldApkProcess(int precent, int size);
		public static native void updateApkOverCallBack(int successCode);
		public static native void nativePayComplete(String serverId, String roleId, String itemId);
		private static native void nativePlaySound(int soundId);
		private static native void nativeAddResPathTo(String path);
		private static native void	nativeAddResPathEnd();
		private static native void nativeJumpGame();
		private static native void nativeLoginDefaultAccountSuccess(int userId, String sessionId, String userName);
		private static native void nativeChargeVerify(int num, String serial, String result, String payId, int price);
		private static native void nativeExitGame();
		public static native void nativeLoginSdkFail();
		public static native void nativeLoginSdkCancel();
		public static native boolean nativeGetLoginNetworkOnline();
		public static native void cancleExit();
		public static native void nativeTransferParameters(int showCenteMark,int updateApkMark,int sdkCloseMark,int platformNumberid);
		public static native void nativeFirstGameExtractZipFileOver();
		public static native void nativeLifeFingerBack(String lifeFinger);
		public static native void  nativeHDPayComplete();
		public static native void nativeChangeLoginUser();
		public static native void nativePayCancel();
		public static native void nativePayException();
		public static native void nativePayError(String amount,  int errorCode);

		public static native void nativeCompleteExit();
	 }
