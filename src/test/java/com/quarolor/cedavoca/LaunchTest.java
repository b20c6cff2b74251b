package com.quarolor.cedavoca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the launcher, as the calling app opens it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Host {

    private Ceda_SplashScreen launch(Intent intent) {
        return Robolectric.buildActivity(Ceda_SplashScreen.class, intent).setup().get();
    }

    private void answerPermissions(Ceda_SplashScreen splash, int result) {
        splash.onRequestPermissionsResult(1, splash.permissions, new int[] {result, result, result, result});
    }

    @Test
    public void withExtrasOpensMainScreenWithTheSameExtrasOnceGranted() {
        Host.signedInApp();
        Ceda_SplashScreen splash = launch(Host.launchIntent(Ceda_SplashScreen.class, 7, 1));
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
        answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
        Host.idleUntil(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Ceda_MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("user_id", 0));
        assertEquals("Seoul Center", next.getStringExtra("center_name"));
    }

    @Test
    public void withoutExtrasWarnsAndOkCloses() {
        Ceda_SplashScreen splash = launch(new Intent(Host.signedInApp(), Ceda_SplashScreen.class));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.launch_warning), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(splash::isFinishing);
    }

    @Test
    public void userIdZeroCloses() {
        assertTrue(launch(Host.launchIntent(Ceda_SplashScreen.class, 0, 1)).isFinishing());
    }

    @Test
    public void permissionDeniedToastsAndCloses() {
        Ceda_SplashScreen splash = launch(Host.launchIntent(Ceda_SplashScreen.class, 7, 1));
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        assertEquals(splash.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
