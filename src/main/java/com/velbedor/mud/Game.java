/*
 * Acts as the game's Android activity and as a static bridge that native game code calls into for
 * device details, storage paths, browser and app launches, payments, clipboard and self-update.
 * onCreate stores the instance in the static context field, and many static methods reach the
 * platform through it, so they need onCreate to have run first. At startup, InitGamePathInSdcard
 * sets GamePathInSdcard and sdcardtype, and initSdcardPath picks the volume with the most free
 * space into sdcardPath. Self-update runs from downloadPackage through the Download thread, which
 * reports to mHandlerDownload on the main thread and resumes partial files through the DllastPos
 * key kept by Tools. Payment results come back through the Alipay listener and, for WeChat,
 * through onResp.
 */
package com.velbedor.mud;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbedor.Utils;
import com.velbedor.alipayext.AlipayClientExt;
import com.velbedor.alipayext.AlipayListenerExt;
import com.velbedor.db.DatabaseManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("NewApi")
public class Game extends Cocos2dxActivity implements IWXAPIEventHandler {

    public static Game context;
    /**
     * Failure reasons passed to setFail and on to native setFailTag; CheckFailReason raises
     * NOSDCARD or NOSPACE.
     */
    public static final int FILEERROR = 4;
    public static final int NOSDCARD = 1;
    public static final int NOSPACE = 2;
    public static final int UNKWON = 3;
    /**
     * Only activity results carrying this request code are forwarded to the superclass in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 998;

    public static AlipayClientExt mAlipayClientExt;
    public static final String COPY_FALSE = "copyfalse";
    /**
     * The Download thread writes APK_TMP first and renames it to this name only after the stream
     * ends, so a file under this name was fully received.
     */
    public static final String APK_NAME = "pet2.apk";
    public static final String APK_TMP = "pet2.tmp";

    /**
     * Message codes for mHandlerDownload; the download thread sends them and the handler updates
     * the progress dialog on the main thread.
     */
    public static final int MSG_DOWNLOAD_START = 200;
    public static final int MSG_DOWNLOAD_POSITION = 201;
    public static final int MSG_DOWNLOAD_COMPLETE = 202;
    public static final int MSG_DOWNLOAD_ERROR = 203;

    /**
     * Bundle keys for MSG_DOWNLOAD_POSITION; both values are byte counts, which the handler shows
     * in KB.
     */
    public static final String MSG_KEY_DOWNLOAD_FILESIZE = "downloadsize";
    public static final String MSG_KEY_DOWNLOAD_POSITION = "downloadpos";

    private static DatabaseManager databaseMgr;

    /**
     * Evaluated once at class load, so it reflects the external storage root at that moment;
     * onCreate creates this directory and empties it.
     */
    private static final String YV_PATH = Environment.getExternalStorageDirectory().toString() + "/ct_yv"
            + "/offcial";
    /**
     * 0 while GamePathInSdcard is still "/", and set to 1 once InitGamePathInSdcard has created
     * the external game directory.
     */
    private static int sdcardtype = 0;
    private static int PartnerPlatformTag = 1;
    private static String GamePathInSdcard = "/";// 游戏在sdcard上的路径
    /**
     * Byte offset reached in the temporary update file, shared by the Download thread, which
     * advances it, and the dialog's cancel button, which saves it under DllastPos so a later
     * download resumes from there.
     */
    private static int iDownloadFilePosition;
    /**
     * Packed one byte per version segment; InitGameVersion replaces these defaults during
     * onCreate.
     */
    private static int KidsAppVersion = 1;
    private static int KidsResVersion = 1;

    public static final String s_listFile = "base_res";
    public static int s_percent = 0;
    public static int s_total = 0;
    public static int s_count = 0;
    /**
     * Set by setFail; nothing in this class resets it, so it stays true once any failure is
     * recorded.
     */
    public static boolean s_isFail = false;
    private static final String GAMETAG = "cmo.velbedor.mud";
    /**
     * Required space in bytes; CheckFailReason converts it to MB before comparing it with free
     * space.
     */
    public static long s_needSpace = 0;
    private static final String ResVersionInfo = "1.1.4";

    private static final String PartnerPlatform = "unknown";
    /**
     * Root chosen by initSdcardPath, possibly a secondary volume; it is also saved in preferences
     * under the read_path key.
     */
    public static String sdcardPath;

    private static final String CompanyProduction = "com.velbedor.mud";

    private static final String AppVersionInfo = "1.6.3";

    /**
     * Shows mDialog with the title and message that sayHello sends.
     */
    private static Handler mHandler;

    /**
     * Built in onCreate with an Ok button that exits the app and a Cancel button that only closes
     * the dialog.
     */
    private static AlertDialog mDialog = null;

    private static Handler mHandlerDownload;

    private static ClipboardManager clipboard = null;

    /**
     * Polled by the Download thread between reads; cancel sets it, and downloadPackage clears it
     * before each new download.
     */
    private static boolean mCanceled = false;

    /**
     * The view that openWebView last added, either the WebView itself or its wrapper layout;
     * closeWebView removes it.
     */
    static View publicView;
    /**
     * openWebView copies its arguments here so that the UI-thread runnable can read them.
     */
    static String openWeb_url;
    static int openWeb_x;
    static int openWeb_y;
    static int openWeb_width;
    static int openWeb_height;
    private SharedPreferences preferences;
    private String read_path = "sdcard_path";
    private AlertDialog mDlgDownload;
    private TextView mDlgDlTv;
    private ProgressBar mDlgDlProgressBar;
    /**
     * Reflective handle to the storage manager's getVolumePaths; StorageList sets it before
     * getVolumePaths uses it.
     */
    private Method mMethodGetPaths;
    private StorageManager mStorageManager;
    /**
     * Held from onResume until onPause, so the screen stays on while the game is in front.
     */
    private PowerManager.WakeLock mWakeLock;

    static {

        // Loads the native game library when the class is first used, before any native method
        // such as setFailTag or exitApp can be called.
        System.loadLibrary("game");
        // Built in the static initializer, so it binds to the looper of the thread that first
        // loads the class, and that thread needs one.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Expects a String array holding the title at index 0 and the message at index 1.
                String[] mes = (String[]) msg.obj;
                mDialog.setTitle(mes[0]);
                mDialog.setMessage(mes[1]);
                mDialog.show();
                return true;
            }
        });
        mCanceled = false;
        iDownloadFilePosition = 0;
    }

    private static IWXAPI wxapi;
    public Handler yayaLiveHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       
        // Hands the native side this class's name in JNI slash form, e.g. com.velbedor.mud.Game
        // becomes com/velbedor/mud/Game.
        Utils.nativeSetJniClassName(getClass().getName()
                .replace('.', '/'));

        Log.e("aaaa", YV_PATH);
        // The native side receives YV_PATH before InitYvPathInSdcard creates that directory and
        // empties it.
        Utils.nativeSetYvPath(YV_PATH);
        InitYvPathInSdcard();

        // The WeChat API object must exist before handleIntent, onNewIntent, paymentWithW_X and
        // onDestroy use it; handleIntent passes any result that the launch intent carries to onReq
        // or onResp.
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxapi.handleIntent(getIntent(), this);
        getWindowManager().getDefaultDisplay();
        // context must be set before initSdcardPath, because StorageList returns null while
        // context is null.
        context = this;
        // preferences must exist before initSdcardPath, which writes the chosen path into it.
        preferences = getPreferences(MODE_PRIVATE);
        initSdcardPath();
        Tools.init(this);
        TalkingDataGA.sPlatformType = 1;
        // Sets the packed numbers that getKidsAppVersion and getKidsResVersion return.
        this.InitGameVersion();
        // Reset to 0 so the type becomes 1 only when InitGamePathInSdcard below finds mounted
        // storage.
        sdcardtype = 0;
        InitGamePathInSdcard();
        databaseMgr = new DatabaseManager(context);

        // The stored version goes to native code at startup, and saveVerToDB is the way back from
        // native code.
        int storedVersion = databaseMgr.getCurrentVersion();
        Log.e("#######从SQLITEDB取出当前的版本号为########", String.valueOf(storedVersion));
        Utils.nativeGetVerFromDB(storedVersion);
        mDialog = new AlertDialog.Builder(this).create();
        // Ok unregisters from WeChat and calls native exitApp; sayHello shows this dialog.
        mDialog.setButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                wxapi.unregisterApp();
                exitApp();
            }
        });

        mDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Created in onCreate on the main thread, so messages sent from the Download thread are
        // handled here and can touch the dialog views.
        mHandlerDownload = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String content;
                switch (msg.what) {
                // Builds a progress dialog that cannot be dismissed by back; its Cancel button
                // stops the download, saves the reached offset under DllastPos so the next attempt
                // resumes, then exits.
                case MSG_DOWNLOAD_START:
                    LayoutInflater inflater = LayoutInflater.from(Game.this);
                    View layout = inflater.inflate(
                            R.layout.dialog_download_progress, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            Game.this);

                    mDlgDownload = builder
                            .setTitle(R.string.download_res_ing)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            cancel();
                                            mDlgDownload = null;
                                            Tools.setIntegerForKey(
                                                    "DllastPos",
                                                    iDownloadFilePosition);

                                            exitApp();

                                        }
                                    }).setView(layout).show();
                    mDlgDlTv = layout.findViewById(R.id.tv_download);
                    mDlgDlProgressBar = layout
                            .findViewById(R.id.pb_download);
                    mDlgDlProgressBar.setProgress(0);
                    mDlgDownload.setCancelable(false);
                    break;
                case MSG_DOWNLOAD_POSITION:

                    Bundle b = msg.getData();
                    long fileSize = b.getLong(MSG_KEY_DOWNLOAD_FILESIZE);

                    long pos = b.getLong(MSG_KEY_DOWNLOAD_POSITION);

                    // Both byte counts are shown in whole KB, so 5000 bytes reads as 4.
                    content = String.format(
                            context.getString(R.string.download_res_position),
                            pos / 1024, fileSize / 1024);
                    mDlgDlTv.setText(content);
                    // pos and fileSize both include bytes from earlier attempts, and integer math
                    // gives e.g. 2500 * 100 / 5000 = 50 percent.
                    long rate = pos * 100 / fileSize;
                    mDlgDlProgressBar.setProgress((int) rate);
                    break;
                // COMPLETE and ERROR only change the text, and they rely on mDlgDlTv from
                // MSG_DOWNLOAD_START, which downloadPackage always sends first.
                case MSG_DOWNLOAD_COMPLETE:
                    content = context
                            .getString(R.string.download_res_complete);
                    mDlgDlTv.setText(content);
                    break;
                case MSG_DOWNLOAD_ERROR:
                    content = context.getString(R.string.download_res_error);
                    mDlgDlTv.setText(content);
                    break;
                default:
                    break;
                }
            }
        };
        // Alipay results only produce a toast; no game state changes here.
        mAlipayClientExt = new AlipayClientExt(this, new AlipayListenerExt() {

            @Override
            public void success() {
               
                Toast.makeText(context, R.string.pay_success, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void dealing() {
              
                Toast.makeText(context, R.string.pay_dealing, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fail(String code) {
                Log.d("Game pay failure-code", code);
                Toast.makeText(context, R.string.pay_failure, Toast.LENGTH_SHORT).show();
            }
        });

        // From API 19 on, the navigation bar is made translucent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it, then lets WeChat parse any
        // payment result it carries.
        this.setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();


        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new lock is made on each resume and is not reference counted, so the single release in
        // onPause frees it.
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "pet");
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
        
        // SDK在统计时长时需要用到Activity的onResume和onPause两个生命周期函数，否则无法统计时长
        TalkingDataGA.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses native audio while the activity is hidden.
        Utils.nativePauseMusic();
        
        // Releases and drops the lock taken in onResume so the screen can dim again.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        // SDK在统计时长时需要用到Activity的onResume和onPause两个生命周期函数，否则无法统计时长
        TalkingDataGA.onPause(this);
    }

    // 初始化游戏版本号
    private void InitGameVersion() {

        // 游戏app版本号 1.6.3，资源版本号 1.1.4
        KidsAppVersion = 67075;
        // 1.1.4 packs as 65536 + 256 + 4 = 65796, in the same layout as the app version 1 * 65536
        // + 6 * 256 + 3 = 67075.
        KidsResVersion = 65796;
    }

    // 获取设备的imei号
    public static String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public static String getAppVersion() {
        String appVersion = null;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm
                    .getPackageInfo(context.getPackageName(), 0);
            // Returns the manifest versionName, or null if the package lookup fails.
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = null;
        }
        return appVersion;
    }

    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifi.getConnectionInfo();
        String macAddress = info.getMacAddress();

        // When the platform withholds the address (null or the fixed 02:00:00:00:00:00), the
        // current time in milliseconds becomes a fallback id, and then wlan0 is tried.
        if (macAddress == null || macAddress.equals("02:00:00:00:00:00")) {
            macAddress = String.valueOf(System.currentTimeMillis());
            String permission = Manifest.permission.INTERNET;
            int res = context.checkCallingOrSelfPermission(permission);
            try {
                // The interface scan only runs when INTERNET is granted; any exception keeps the
                // timestamp fallback.
                if (res == PackageManager.PERMISSION_GRANTED) {
                    List<NetworkInterface> all = Collections
                            .list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface nif : all) {
                        if (nif.getName().equalsIgnoreCase("wlan0")) {
                            byte[] macBytes = nif.getHardwareAddress();
                            if (macBytes == null) {
                                continue;
                            }
                            StringBuilder hexAddress = new StringBuilder();
                            // Each byte becomes two uppercase hex digits plus a colon, so {0x0A,
                            // 0x1B} gives 0A:1B: before the trailing colon is dropped.
                            for (byte b : macBytes) {
                                hexAddress.append(String.format("%02X:", b));
                            }

                            if (hexAddress.length() > 0) {
                                hexAddress.deleteCharAt(hexAddress.length() - 1);
                            }
                            macAddress = hexAddress.toString();
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        return macAddress;
    }

    /***
     * 根据不同的平台生成不同的目录
     * 
     * @param strPlatForm
     * @return
     */
    public static String createGameResDir(String strPlatForm) {
        // Returns "" when no storage is mounted. Otherwise it returns a path ending in "/", i.e.
        // root/com.velbedor.hl/strPlatForm/.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            return "";
        }
        File sdDir = Environment.getExternalStorageDirectory();
        String strResDir = sdDir.toString() + "/" + "com.velbedor.hl" + "/"
                + strPlatForm;
        File resDir = new File(strResDir);
        // An existing directory is reused as it is.
        if (!resDir.exists()) {
            resDir.mkdirs();
        }
        return strResDir + "/";
    }

    /***
     * 开启第三方应用
     * 
     * @param packageId
     * @return
     */
    public static int openOthenApp(String packageId) {

        try {
            // For an app that is not installed, the launch intent is null and startActivity
            // throws, which lands in the catch and returns 1.
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageId);
            context.startActivity(intent);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            // The toast is posted to the UI thread, so this also works when called from a non-UI
            // thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "请检查是否安装应用", Toast.LENGTH_SHORT)
                            .show();
                }
            });
            return 1;
        }

    }

    /**
     * Returns 0 once the group page is launched, or 1 if starting the link throws, with a toast in
     * that case.
     */
    public static int openQQAddGroup(String key) {
        Log.e("openQQAddGroup", key);
        Intent intent = new Intent();
        // 打开QQ加群页面
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        try {
            context.startActivity(intent);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "跳转失败,请检查是否安装最新版QQ",
                            Toast.LENGTH_SHORT).show();
                }
            });
            return 1;
        }
    }

    /***
     * 获取游戏路径，如果手机没有SDCard，路径为"/"，否则为sdcard上的游戏目录
     * 
     * @return
     */
    public static String GetGamePathInSdcard() {
        // Holds "/" until InitGamePathInSdcard finds mounted storage.
        return GamePathInSdcard;
    }

    // 创建目录并删除其中的文件
    private void InitYvPathInSdcard() {
        File yvDir = new File(YV_PATH);
        if (!yvDir.exists()) {
            yvDir.mkdirs();
        }
        if (yvDir.isDirectory()) {
            // Only direct entries are deleted; File.delete leaves non-empty subdirectories in
            // place.
            File[] files = yvDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    private void InitGamePathInSdcard() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            return;
        }
        File sdDir = Environment.getExternalStorageDirectory();
        String strResDir;
        // 放在sdcard/CompanyProduction.PartnerPlatform
        strResDir = sdDir.toString() + "/" + CompanyProduction
                + "." + PartnerPlatform;
        File resDir = new File(strResDir);
        if (!resDir.exists()) {
            resDir.mkdirs();
        }
        // The trailing "/" lets callers append file names directly.
        GamePathInSdcard = strResDir + "/";

        System.out.println(GamePathInSdcard);
        sdcardtype = 1;
    }

    /***
     * 获取游戏路径的类型，0表示没有SDCard，为"/"，1表示在sdcard上的游戏目录下
     * 
     * @return
     */
    public static int getSdcardType() {
        return sdcardtype;
    }

    /***
     * 获取游戏的app版本号，每段占一个字节，1.6.3表示为0x010603
     * 
     * @return
     */
    public static int getKidsAppVersion() {
        return KidsAppVersion;
    }

    public static int getKidsResVersion() {
        return KidsResVersion;
    }

    /***
     * 得到渠道信息
     * 
     * 
     */

    public static String GetPartnerPlatform() {
        return PartnerPlatform;
    }

    public static void UpdateVersionbyWeb(String strWebUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Hands the URL to whatever app handles ACTION_VIEW, normally a browser.
        Uri content_url = Uri.parse(strWebUrl);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    public static void setupAPK(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void OpenWebViewFullScreen(String hrefurl) {
        Intent intent = new Intent();
        // WebActivity receives the URL through the data extra.
        intent.setClass(context, WebActivity.class);
        intent.putExtra("data", hrefurl);
        context.startActivity(intent);
    }

    public static void openWebView(String url, int x, int y, int width,
            int height) {

        openWeb_url = url;
        openWeb_x = x;
        openWeb_y = y;
        openWeb_width = width;
        openWeb_height = height;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created hidden and shown only after it is attached; then the URL loads.
                final WebView webView = new WebView(context);
                webView.setVisibility(WebView.GONE);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                    }
                });
                WebSettings settings = webView.getSettings();
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setJavaScriptEnabled(true);

                // Below Honeycomb the view sits in a RelativeLayout anchored bottom-right;
                // otherwise it is placed by left and top margins.
                if (Integer.parseInt(android.os.Build.VERSION.SDK)
                        < Build.VERSION_CODES.HONEYCOMB) {
                    RelativeLayout rl = new RelativeLayout(context);
                    // The wrapper spans from the frame's origin to the view's far corner, x +
                    // width by y + height, with bottom gravity.
                    FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
                            openWeb_x + openWeb_width,
                            openWeb_y + openWeb_height,
                            Gravity.BOTTOM);

                    // Six pixels larger than requested in each direction.
                    RelativeLayout.LayoutParams rlpw = new RelativeLayout.LayoutParams(
                            openWeb_width + 6,
                            openWeb_height + 6);
                    rlpw.alignWithParent = true;
                    rlpw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rlpw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rl.setBackgroundColor(Color.TRANSPARENT);

                    Display display = context.getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);

                    // Turns the top offset into a bottom margin: screen height 720, y 100 and
                    // height 400 give 720 - 400 - 100 = 220.
                    rlpw.bottomMargin = outMetrics.heightPixels
                            - openWeb_height - openWeb_y;

                    WebSettings webSettings = webView.getSettings();
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webSettings
                            .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                    rl.addView(webView, rlpw);
                    rl.setBackgroundColor(Color.BLACK);
                    framelayout.addView(rl, rlp);
                    // publicView records what was added to framelayout, so closeWebView removes
                    // that same view.
                    publicView = rl;
                } else {

                    publicView = webView;

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            openWeb_width, openWeb_height);
                    params.leftMargin = openWeb_x;
                    params.topMargin = openWeb_y;
                    framelayout.addView(publicView, params);
                }
                webView.setVisibility(WebView.VISIBLE);
                webView.loadUrl(openWeb_url);
            }
        });
    }

    public static void closeWebView() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second call, or a call with no open view, does nothing, because publicView is
                // cleared after removal.
                if (null != publicView && null != framelayout) {
                    publicView.setVisibility(View.GONE);
                    framelayout.removeView(publicView);

                    publicView = null;
                }
            }
        });
    }

    public static void exitGame() {
        // Ends the process at once, so lifecycle callbacks such as onPause and onDestroy do not
        // run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE == requestCode) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void setFail(int reason) {
        // The native tag is set before the Java flag.
        setFailTag(reason);
        s_isFail = true;
    }

    public static long getAvailableMemoryByPath(String path) {
        File file = new File(path);
        // The result is in MB; a path that does not exist gives 0.
        if (!file.exists())
            return 0;
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Whole megabytes, rounded down: 4096-byte blocks times 76800 free blocks is 314572800
        // bytes, or 300 MB.
        return blockSize * availableBlocks / 1024 / 1024;
    }

    public String[] getVolumePaths() {
        String[] paths = null;
        try {
            // Calls getVolumePaths by reflection through the handle StorageList set; any failure
            // is printed and null is returned.
            paths = (String[]) mMethodGetPaths.invoke(mStorageManager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Looks up getVolumePaths by reflection, since it is not part of the public StorageManager
     * API, and returns null when context is unset or the method is missing.
     */
    public String[] StorageList(Activity activity) {
        String[] paths = null;
        if (null == context)
            return paths;
        mStorageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            mMethodGetPaths = mStorageManager.getClass().getMethod(
                    "getVolumePaths");
            paths = getVolumePaths();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        }
        return paths;
    }

    // 默认sd卡空间不足300M时，选取可用空间最大的存储路径
    public void initSdcardPath() {
        String defaultsdcardPath = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            defaultsdcardPath = Environment.getExternalStorageDirectory()
                    .toString();
        }
        String paths[] = StorageList(this);
        // Runs when there is a mounted default or at least one volume; otherwise sdcardPath and
        // the stored preference stay unchanged.
        if (!TextUtils.isEmpty(defaultsdcardPath)
                || (paths != null && paths.length > 0)) {
            long defaultSize = Game.getAvailableMemoryByPath(defaultsdcardPath);
            // Below 300 MB on the default, the volume with the most free space wins, e.g. a 200 MB
            // default with volumes of 150 and 1500 MB picks the 1500 MB one; at 300 MB or more the
            // default is kept.
            if (defaultSize < 300 && paths != null) {
                for (String s : paths) {
                    long size = Game.getAvailableMemoryByPath(s);
                    if (size > defaultSize) {
                        defaultSize = size;
                        defaultsdcardPath = s;
                    }
                }
            }
            sdcardPath = defaultsdcardPath;
            // commit returns only after the value is written.
            preferences.edit().putString(read_path, sdcardPath).commit();
        }
    }

    public static String getDefaultSDcardFreeSize() {
        // Free MB on sdcardPath as text, e.g. "300".
        long defaultSdcardSize = Game.getAvailableMemoryByPath(sdcardPath);
        return defaultSdcardSize + "";
    }

    public static void CheckFailReason() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (!sdCardExist)
            setFail(NOSDCARD);
        else {
            long space = getAvailableMemoryByPath(sdcardPath);
            // Needed space is cut to MB by integer division and must fit with 10% headroom: 500 MB
            // needed against 400 MB free compares 500 > 440 and fails.
            if (s_needSpace / 1024 / 1024 > space * 1.1) {
                setFail(NOSPACE);
            }
        }
    }

    public static native void setFailTag(int tag);

    public static void sayHello(String[] mes) {

        Message mesg = new Message();
        mesg.obj = mes;
        // Handed to mHandler, which shows mDialog, so mes needs a title and a message.
        mHandler.sendMessage(mesg);
    }

    public static void buy(String subject, String desp, float price,
            String orderId, int token, String callbackUrl) {

        Log.d("aaaaa", "buy1111 --------");
        // The price is rounded to two decimals, e.g. 6.5f becomes 6.50, and passed on as the
        // amount string.
        String total_fee = String.format("%.2f", price);
        mAlipayClientExt.pay(subject, desp, total_fee, orderId, callbackUrl);

    }

    // 检查apk包名和签名是否与当前应用一致
    private static boolean matchesInstalledSignature(String filePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_SIGNATURES);
        // Rejects an archive that cannot be read or whose package name differs from this app's.
        if (archive == null
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Both signature sets must be present, non-empty and equal element by element in the
            // same order.
            return archive.signatures != null && installed.signatures != null
                    && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 本地安装apk文件
    private static void openFile(String filePath) {

        Log.e("OpenFile", filePath);

        File file = new File(filePath);
        Intent intent = new Intent();
        // Starts the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    // 用浏览器打开下载地址
    public static void download(String downloadUrl) {

        // URLs that are not network URLs are ignored; otherwise the browser opens and this
        // activity finishes.
        if (URLUtil.isNetworkUrl(downloadUrl)) {
            Uri uri = Uri.parse(downloadUrl);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
            context.finish();
        }
    }

    // 分享到社交平台
    public static void shareToSns(String shareContent) {
        // Sends plain text; the system picks the target app.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        context.startActivity(sharingIntent);
    }

    public static void cancel() {
        // Only sets the flag; the Download thread stops at its next check.
        mCanceled = true;
    }

    /**
     * Worker thread that fetches the update into mPath, resuming from the offset saved under
     * DllastPos, then verifies the file and opens it.
     */
    public static class Download extends Thread {

        private String mUrl;
        private String mPath;

        /**
         * mPath is joined to file names without a separator, so it needs a trailing slash.
         */
        public Download(String url, String path) {
            mUrl = url;
            mPath = path;
        }

        @Override
        public void run() {
            URL url = null;
            URLConnection conn = null;
            InputStream is = null;
            long fileSize;

            RandomAccessFile raf = null;
            try {

                url = new URL(mUrl);

                conn = url.openConnection();
                File file = new File(mPath);
                // Creates the target directory, not the file.
                if (!file.exists()) {
                    file.mkdirs();
                }
                String filePath = mPath + APK_TMP;

                file = new File(filePath);

                // 判断文件是否已经存在，存在则断点续传
                if (!file.exists()) {

                    // A new temp file resets the saved offset to 0, so writing starts at the
                    // beginning.
                    file.createNewFile();
                    Tools.setIntegerForKey("DllastPos", 0);
                } else {
                    // An existing temp file asks the server for the bytes from the saved offset
                    // on, e.g. bytes=1000-.
                    conn.setRequestProperty("RANGE",
                            "bytes=" + Tools.getIntegerForKey("DllastPos", 0)
                                    + "-");
                    Log.d("aaaaa",
                            "1 lastPos "
                                    + Tools.getIntegerForKey("DllastPos", 0));
                }
                conn.connect();

                // With a range request the content length covers only the remaining bytes; zero or
                // unknown (-1) is treated as an error.
                fileSize = conn.getContentLength();
                if (fileSize <= 0) {
                    mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                    return;
                }
                // A cancel that arrived during connect ends the thread before anything is written.
                if (mCanceled) {
                    return;
                }

                is = conn.getInputStream();
                if (null == is) {
                    mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                    return;
                }

                raf = new RandomAccessFile(filePath, "rw");
                // Writing starts at the saved offset, so new bytes follow those already on disk.
                raf.seek(Tools.getIntegerForKey("DllastPos", 0));
                // 下载apk
                byte buf[] = new byte[4096];
                iDownloadFilePosition = Tools.getIntegerForKey("DllastPos", 0);
                // Adds the resumed offset back so fileSize covers the whole file: 1000 saved plus
                // 4000 remaining gives 5000, matching the position counter that also starts at
                // 1000.
                fileSize = fileSize + Tools.getIntegerForKey(
                        "DllastPos", 0);

                do {
                    int iReadNum = is.read(buf);
                    if (iReadNum == -1)
                        break;
                    // On cancel the offset is saved before returning; the block just read is not
                    // written, so the saved offset matches what is on disk.
                    if (mCanceled) {
                        Tools.setIntegerForKey("DllastPos",
                                iDownloadFilePosition);
                        return;
                    }
                    raf.write(buf, 0, iReadNum);

                    iDownloadFilePosition += iReadNum;
                    // Sends one progress message per read of up to 4096 bytes.
                    Message msg = new Message();
                    msg.what = MSG_DOWNLOAD_POSITION;
                    Bundle b = new Bundle();
                    b.putLong(MSG_KEY_DOWNLOAD_FILESIZE, fileSize);
                    b.putLong(MSG_KEY_DOWNLOAD_POSITION, iDownloadFilePosition);
                    msg.setData(b);
                    mHandlerDownload.sendMessage(msg);
                } while (true);

                File oldName = new File(filePath);
                File newName = new File(mPath + APK_NAME);
                // The temp file becomes APK_NAME only after the stream has ended.
                oldName.renameTo(newName);

                // The offset is reset so the next download starts fresh; the finally block writes
                // 0 again.
                iDownloadFilePosition = 0;

                Tools.setIntegerForKey("DllastPos", iDownloadFilePosition);

                // A file from another package or signer is deleted and reported as an error
                // instead of being installed.
                if (!matchesInstalledSignature(mPath + APK_NAME)) {
                    newName.delete();
                    mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                    return;
                }

                mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);

                // Opens the installer, then native exitApp ends the game.
                openFile(mPath + APK_NAME);
                exitApp();

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception reports an error, and the finally block still saves the reached
                // offset so a retry resumes.
                mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (raf != null) {
                    try {
                        raf.close();

                        // Saved only when raf was opened; returns before that point leave
                        // DllastPos as it was.
                        Tools.setIntegerForKey("DllastPos",
                                iDownloadFilePosition);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Native; called after handing off to the installer and from the dialogs' exit buttons.
     */
    public static native void exitApp();

    public static void downloadPackage(String url, String path,
            String newVersion) {
        // Loads the saved offset first, so a cancel from the dialog before any progress saves the
        // same value back.
        iDownloadFilePosition = Tools.getIntegerForKey("DllastPos", 0);
        // The progress dialog appears before the arguments are checked, so bad input shows its
        // error inside it.
        mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_START);

        if (url == null || url.length() == 0) {
            mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
        } else if (path == null || path.length() == 0) {
            mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
        } else {
            try {

                mCanceled = false;

                String filePath = path + APK_NAME;
                File file = new File(filePath);
                // A finished APK is reused when its package, its versionName (an exact string
                // match with newVersion) and its signature all match; otherwise it is deleted and
                // fetched again.
                if (file.exists()) // 判断文件是否已经存在
                {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo info = pm.getPackageArchiveInfo(filePath,
                            PackageManager.GET_ACTIVITIES);
                    if (info != null) {
                        String packname = info.packageName;
                        String version = info.versionName;
                        if (context.getPackageName().equals(packname)
                                && newVersion.compareTo(version) == 0
                                && matchesInstalledSignature(filePath)) {
                            mHandlerDownload
                                    .sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
                            openFile(filePath);
                            exitApp();
                            return;
                        }
                    }
                    file.delete();
                }

                // The download runs on its own thread with mCanceled already cleared; this call
                // returns at once.
                new Download(url, path).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These entry points do nothing in this class.
     */
    public static void updateCheck() {

    }

    public static void initSdk() {

    }

    public static void login() {

    }

    public static void logout() {

    }

    public static void openMemberCenter() {

    }

    public static void payment(String constId, String subject, String desp,
            float price, String orderId, int rechargeType, int token,
            String playerId, String notify_url) {

        // Only subject, desp, price, orderId, token and notify_url are passed on; the other
        // arguments are dropped.
        buy(subject, desp, price, orderId, token, notify_url);
    }

    public static void paymentWithW_X(String appid, String partnerId,
            String prepayId, String nonceStr, String timeStamp, String sign,
            String packageValue) {

        // If the app is not installed, a toast is posted to the UI thread and no request is sent.
        boolean isWechatInstall = wxapi.isWXAppInstalled();

        if (!isWechatInstall) {
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
                }
            });

            Log.d("wechatpay", "WX do not install");
            return;
        }
        // Pay needs the installed app to support at least the SDK's pay API level; otherwise the
        // method returns after a log line.
        boolean isPaySupported = wxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
        if (!isPaySupported) {
            Log.d("wechatpay", "WX do not SUPPORTED pay");
            return;
        }
        Log.d("wechatpay", "appid=" + appid + "partnerId=" + partnerId
                + "prepayId=" + prepayId + "nonceStr=" + nonceStr
                + "timeStamp=" + timeStamp + "sign=" + sign);

        // prepayId, nonceStr, timeStamp and sign come from the caller, while app id, partner id
        // and package value are fixed strings, so the appid, partnerId and packageValue arguments
        // are not used.
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        req.packageValue = "Sign=WXPay";
        wxapi.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("wechatpay", "onPayFinish, errCode = " + resp.errCode);
        // Only pay responses produce a toast; other response types are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, "支付异常", Toast.LENGTH_SHORT).show();
                break;
            }

        }
    }

    public static void saveVerToDB(int curVer) {
        Log.e("#######从c++层传过来的DB版本号########", String.valueOf(curVer));
        // Writes the version that native code passed in, then reads it back for the log.
        databaseMgr.updateVersionValue(curVer);
        Log.e("#######写入SQLITEDB版本号成功########",
                String.valueOf(databaseMgr.getCurrentVersion()));
    }

    public Bitmap getImageFromAssetsFile(String fileName) {
        // Returns null when the asset cannot be opened or read.
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    // Assets读取到本地
    private String copyPhoto(Context context, String originPicture) {
        // 图片位置和名称都在newPath下写好了
        String newPath = "";
        if (originPicture != "") {
            // The copy lands at the external storage root under the same relative name.
            String pathString = Environment.getExternalStorageDirectory() + "/";
            newPath = pathString + originPicture;
        }
        try {
            String fileNames[] = context.getAssets().list(originPicture);
            // A non-empty listing means the name is an asset directory, which is skipped;
            // otherwise the single file is copied in 1 KB chunks.
            if (fileNames.length > 0) {

            } else {
                InputStream is = context.getAssets().open(originPicture);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the target path even when the copy failed.
        return newPath;
    }

    public static void copyStr(final String text) {
        Log.d("copy info ", text);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clipboard work runs on the UI thread, and the copied text has leading and
                // trailing whitespace trimmed.
                clipboard = (ClipboardManager) context
                        .getSystemService(CLIPBOARD_SERVICE);// 获取剪贴板管理器
                ClipData clip = ClipData.newPlainText(null, text.trim());
                clipboard.setPrimaryClip(clip);
            }
        });

    }

    public static void binding(String jsonUrl) {

    }

    public static void goToPlayListActivity() {

    }

    public void closeYayalive() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("wechatpay", "call onDestroy");
        // Pairs with the createWXAPI call in onCreate.
        wxapi.unregisterApp();
    }
}
