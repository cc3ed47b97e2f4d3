/*
 * Calls Game's static entry points the way its native code does and checks the visible result of
 * each one. The result may be a native call printed to the captured stderr, a started intent, a
 * dialog, a view, a clipboard entry, a toast or a file. Every test starts from GameTestBase's
 * game, already created, started and resumed. idle runs the work that these calls post to the main
 * looper before the assertions read it.
 */
package com.velbedor.mud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One test for each of the game's jobs, called as the game's native code calls them. */
public class GameJobsTest extends GameTestBase {

    @Test
    public void startHandsStateToNativeEmptiesVoiceFolderAndHoldsWakeLockWhileResumed()
            throws Exception {
        // The start has already run, so its native calls are in the output: the class name in
        // slash form, and version 0 from the still-empty database.
        assertTrue(nativeLines().contains("nativeSetJniClassName(com/velbedor/mud/Game)"));
        assertTrue(nativeLines().contains("nativeGetVerFromDB(0)"));
        // Takes the voice folder path that the game passed to nativeSetYvPath.
        Matcher yvPath = Pattern.compile("nativeSetYvPath\\((.*)\\)").matcher(nativeLines());
        assertTrue(yvPath.find());
        // A file left in that folder must be deleted by the next creation of Game.
        File leftover = new File(yvPath.group(1), "voice.amr");
        assertTrue(leftover.createNewFile());

        // The wake lock is held while resumed; pause releases it and also pauses the music through
        // native code.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.pause();
        assertFalse(lock.isHeld());
        assertTrue(nativeLines().contains("nativePauseMusic()"));

        Robolectric.buildActivity(Game.class).create();
        assertFalse(leftover.exists());
    }

    @Test
    public void deviceInfoComesFromThePlatform() {
        // Feeds the device values in through the Robolectric shadows that Game reads.
        shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0A:1B:2C:3D:4E:5F");
        shadowOf(game.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        assertEquals("861234567890123", Game.getIMEI());
        assertEquals("0A:1B:2C:3D:4E:5F", Game.getMacAddress());
        assertEquals("1.6.3", Game.getAppVersion());
    }

    @Test
    public void pathsAndVersionsFollowTheStorage() {
        String root = Environment.getExternalStorageDirectory().toString();
        // The game folder lives under the storage root and is made on demand, with its name ending
        // in the platform name that GetPartnerPlatform also returns.
        assertEquals(root + "/com.velbedor.mud.unknown/", Game.GetGamePathInSdcard());
        assertTrue(new File(Game.GetGamePathInSdcard()).isDirectory());
        assertEquals(1, Game.getSdcardType());
        assertEquals(root + "/com.velbedor.hl/qq/", Game.createGameResDir("qq"));
        assertTrue(new File(root + "/com.velbedor.hl/qq").isDirectory());
        assertEquals(67075, Game.getKidsAppVersion());
        assertEquals(65796, Game.getKidsResVersion());
        assertEquals("unknown", Game.GetPartnerPlatform());

        // With storage removed, a fresh Game reports type 0, and createGameResDir gives an empty
        // string instead of a path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(Game.class).create();
        assertEquals(0, Game.getSdcardType());
        assertEquals("", Game.createGameResDir("qq"));
    }

    @Test
    public void storageChecksMeasureFreeSpaceAndFlagFailure() {
        String root = Environment.getExternalStorageDirectory().toString();
        // Uses 4096-byte blocks: 262144 free blocks × 4096 bytes = 1 GiB, which is reported as
        // "1024" MB.
        ShadowStatFs.registerStats(root, 1000000, 262144, 262144);
        Robolectric.buildActivity(Game.class).create();
        assertEquals(root, Game.sdcardPath);
        assertEquals("1024", Game.getDefaultSDcardFreeSize());
        // A path that does not exist reports 0 free space instead of throwing.
        assertEquals(0, Game.getAvailableMemoryByPath(root + "/missing"));

        // setFail both sets the static flag and reports the reason code to native code.
        Game.setFail(Game.FILEERROR);
        assertTrue(Game.s_isFail);
        assertTrue(nativeLines().contains("setFailTag(" + Game.FILEERROR + ")"));
    }

    @Test
    public void savedVersionReachesNativeOnTheNextStart() {
        // The version written to the database reaches native code when Game is next created,
        // instead of the 0 seen before.
        Game.saveVerToDB(65797);
        Robolectric.buildActivity(Game.class).create();
        assertTrue(nativeLines().contains("nativeGetVerFromDB(65797)"));
    }

    @Test
    public void otherAppsAndLinksStartTheirActivities() {
        // Registers a launcher activity for the package, so openOthenApp can resolve it and return
        // 0.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Splash");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(qq, launcher);

        assertEquals(0, Game.openOthenApp("com.tencent.mobileqq"));
        assertEquals(qq, shadowOf(game).getNextStartedActivity().getComponent());
        // The group key is sent through a mqqopensdkapi URL.
        assertEquals(0, Game.openQQAddGroup("k42"));
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString()
                .startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        Game.UpdateVersionbyWeb("http://example.com/update");
        assertEquals("http://example.com/update",
                shadowOf(game).getNextStartedActivity().getDataString());
        Game.setupAPK("/sdcard/pet2.apk");
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file:///sdcard/pet2.apk", install.getDataString());
        Game.shareToSns("来玩");
        assertEquals("来玩", shadowOf(game).getNextStartedActivity()
                .getStringExtra(Intent.EXTRA_TEXT));
        // An http or https download opens in the browser and finishes the game.
        Game.download("https://example.com/pet2.apk");
        assertEquals("https://example.com/pet2.apk",
                shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(game.isFinishing());
    }

    @Test
    public void webPagesOpenFullScreenAndInsideTheGame() {
        // The full-screen page is a separate WebActivity. The test builds it from the recorded
        // intent and reads what its WebView loaded.
        Game.OpenWebViewFullScreen("http://example.com/news");
        Intent page = shadowOf(game).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).create().get();
        WebView full = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://example.com/news", shadowOf(full).getLastLoadedUrl());

        // The in-game view is placed by margins (10, 20) with a size of 300 × 200, and
        // closeWebView leaves the frame empty.
        Game.openWebView("http://example.com/notice", 10, 20, 300, 200);
        idle();
        FrameLayout frame = (FrameLayout) ((ViewGroup) game.findViewById(android.R.id.content))
                .getChildAt(0);
        WebView inner = (WebView) frame.getChildAt(0);
        assertEquals("http://example.com/notice", shadowOf(inner).getLastLoadedUrl());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) inner.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        Game.closeWebView();
        idle();
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void sayHelloShowsDialogWhoseOkExitsAndCancelCloses() {
        // The array holds the title and then the message. Negative only dismisses the dialog, and
        // positive exits through native code.
        Game.sayHello(new String[] { "提示", "确定退出游戏吗" });
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("确定退出游戏吗", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(nativeLines().contains("exitApp()"));

        Game.sayHello(new String[] { "提示", "确定退出游戏吗" });
        idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(nativeLines().contains("exitApp()"));
    }

    @Test
    public void copyStrPutsTrimmedTextOnClipboard() {
        // Spaces and the newline are trimmed before the text is copied.
        Game.copyStr("  ABCD-1234 \n");
        idle();
        ClipboardManager clipboard = game.getSystemService(ClipboardManager.class);
        assertEquals("ABCD-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void alipayPaymentThatIsNotPaidShowsFailure() throws Exception {
        // PayTask answers 6001 unless a test sets another status, so the payment fails. The result
        // arrives from a worker thread, which is why awaitToast polls.
        Game.payment("1", "元宝", "60元宝", 6.0f, "order-1", 1, 0, "player-1",
                "http://example.com/notify");
        assertEquals(game.getString(R.string.pay_failure), awaitToast());
    }

    @Test
    public void wechatPayNeedsWechatAndItsResultShowsToast() {
        // WeChat is not installed on the Robolectric device, so paying stops at a toast.
        Game.paymentWithW_X("app", "partner", "prepay", "nonce", "1700000000", "sign", "pkg");
        idle();
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());

        // errCode 0 on a PayResp counts as a successful payment.
        PayResp paid = new PayResp();
        paid.errCode = 0;
        game.onResp(paid);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assetImageIsDecodedOrNull() {
        // badge.png is a 3 × 2 test asset; a missing asset gives null instead of an exception.
        Bitmap badge = game.getImageFromAssetsFile("badge.png");
        assertEquals(3, badge.getWidth());
        assertEquals(2, badge.getHeight());
        assertNull(game.getImageFromAssetsFile("missing.png"));
    }
}
