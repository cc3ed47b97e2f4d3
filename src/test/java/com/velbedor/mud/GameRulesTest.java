/*
 * Checks the branches under the jobs: choosing the storage volume by free space, the no-space
 * threshold, the MAC fallback, launch and download refusals, and the mapping of each payment
 * status to its toast. volume registers extra mounted volumes with a chosen free size through the
 * storage shadows. The @After step puts PayTask's status back, because that value is static and
 * outlives a test.
 */
package com.velbedor.mud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The rules, branches and error paths that the jobs rest on. */
public class GameRulesTest extends GameTestBase {

    /**
     * 256 × 4096 bytes = 1 MiB, so freeMb * MB is a block count.
     */
    private static final int MB = 256; // blocks of ShadowStatFs.BLOCK_SIZE (4096 bytes)

    @After
    public void answerUnpaidAgain() {
        PayTask.answerWith("6001");
    }

    /**
     * Creates the directory, gives it freeMb of free space, and lists it with the StorageManager
     * as a mounted volume.
     */
    private File volume(String name, int freeMb) {
        File path = new File(game.getFilesDir(), name);
        path.mkdirs();
        ShadowStatFs.registerStats(path, 100000 * MB, freeMb * MB, freeMb * MB);
        shadowOf(game.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume(
                name, path, path, name, false, true, false, false, false, 0,
                Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
        return path;
    }

    /**
     * With 300 MB free on the default root it is kept. At 299 MB the largest other volume wins
     * (800 over 500), is saved under sdcard_path, and its free size is reported.
     */
    @Test
    public void sdcardPathKeepsTheDefaultFrom300MbElseTakesTheLargestVolume() {
        String root = Environment.getExternalStorageDirectory().toString();
        volume("small", 500);
        File large = volume("large", 800);
        ShadowStatFs.registerStats(root, 100000 * MB, 300 * MB, 300 * MB);
        game.initSdcardPath();
        assertEquals(root, Game.sdcardPath);

        ShadowStatFs.registerStats(root, 100000 * MB, 299 * MB, 299 * MB);
        game.initSdcardPath();
        assertEquals(large.getPath(), Game.sdcardPath);
        assertEquals(large.getPath(), game.getPreferences(0).getString("sdcard_path", null));
        assertEquals("800", Game.getDefaultSDcardFreeSize());
    }

    @Test
    public void failReasonIsNoSdcardWithoutStorageAndNoSpaceOnlyPast110Percent() {
        String root = Environment.getExternalStorageDirectory().toString();
        ShadowStatFs.registerStats(root, 100000 * MB, 300 * MB, 300 * MB);
        game.initSdcardPath();
        // 300 MB × 1.1 = 330 MB, so a need of 330 MB passes and 331 MB sets NOSPACE.
        Game.s_needSpace = 330L * 1024 * 1024;
        Game.CheckFailReason();
        assertFalse(Game.s_isFail);
        Game.s_needSpace = 331L * 1024 * 1024;
        Game.CheckFailReason();
        assertTrue(Game.s_isFail);
        assertTrue(nativeLines().contains("setFailTag(" + Game.NOSPACE + ")"));

        // Without mounted storage, the reason changes to NOSDCARD.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Game.CheckFailReason();
        assertTrue(nativeLines().contains("setFailTag(" + Game.NOSDCARD + ")"));
    }

    @Test
    public void withheldMacAddressFallsBackToWlan0OrTheTime() {
        // Android reports 02:00:00:00:00:00 when it withholds the address. The result must instead
        // be a six-pair MAC or a run of digits (the time).
        String mac = Game.getMacAddress();
        assertNotEquals("02:00:00:00:00:00", mac);
        assertTrue(mac, mac.matches("\\d+|([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    }

    @Test
    public void unlaunchableAppAndNonHttpDownloadStartNothing() {
        // An app that cannot be launched returns 1 and shows a toast. A non-http download starts
        // nothing and leaves the game running.
        assertEquals(1, Game.openOthenApp("com.example.absent"));
        idle();
        assertEquals("请检查是否安装应用", ShadowToast.getTextOfLatestToast());
        Game.download("ftp://example.com/pet2.apk");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(game.isFinishing());
    }

    @Test
    public void alipayPaidAndDealingAnswersShowTheirToasts() throws Exception {
        // 9000 maps to pay_success and 8000 to pay_dealing. Resetting the toasts in between makes
        // awaitToast wait for the new toast.
        PayTask.answerWith("9000");
        Game.buy("元宝", "60元宝", 6.0f, "order-2", 0, "http://example.com/notify");
        assertEquals(game.getString(R.string.pay_success), awaitToast());

        ShadowToast.reset();
        PayTask.answerWith("8000");
        Game.buy("元宝", "60元宝", 6.0f, "order-3", 0, "http://example.com/notify");
        assertEquals(game.getString(R.string.pay_dealing), awaitToast());
    }

    @Test
    public void wechatPayResultsShowTheirToastsAndOtherResponsesNone() {
        // Codes -2, -1 and -5 each have their own toast; a response that is not a PayResp shows
        // none.
        String[] toasts = { "支付取消", "支付失败", "支付异常" };
        int[] codes = { -2, -1, -5 };
        for (int i = 0; i < codes.length; i++) {
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            game.onResp(resp);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        game.onResp(new SendAuth.Resp());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
