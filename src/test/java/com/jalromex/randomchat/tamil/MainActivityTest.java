/*
 * Tests MainActivity as the launcher starts it. It covers the agreement dialog, which shows once
 * and is remembered in PREF, and the connection dialog, which shows only without a network and
 * finishes the screen on OK. It also covers the Back confirmation. Dialogs are found by their text
 * with Driver.dialog and answered with Driver.click.
 */
package com.jalromex.randomchat.tamil;

import static com.jalromex.randomchat.tamil.Driver.click;
import static com.jalromex.randomchat.tamil.Driver.dialog;
import static com.jalromex.randomchat.tamil.Driver.launch;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start screen as Android launches it, its first-launch agreement, the offline
 * dialog and leaving with Back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startScreenAsksForAgreementOnTheFirstLaunchOnly() {
        MainActivity activity = launch();
        TextView start = activity.findViewById(R.id.startbtn_id);
        assertTrue(start.isShown());
        assertTrue(activity.findViewById(R.id.adView4) instanceof AdView);
        // The default network is present, so no offline dialog shows.
        assertNull(dialog("Please check your Internet connection"));

        // Accepting stores agreed as true in PREF.
        click(dialog("Agreement"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.getSharedPreferences("PREF", Context.MODE_PRIVATE).getBoolean("agreed", false));

        // Forgets earlier dialogs, so the check below sees only what the second launch shows. PREF
        // still holds agreed.
        ShadowDialog.reset();
        launch();
        assertNull(dialog("Agreement"));
    }

    @Test
    public void withoutANetworkTheConnectionDialogsOkClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the network away before the launch, so the start screen finds itself offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        AlertDialog offline = dialog("Please check your Internet connection");
        assertNotNull(offline);
        // The dialog alone does not finish the screen; only its OK does.
        assertFalse(activity.isFinishing());
        click(offline, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = launch();
        activity.onBackPressed();
        // This text has a space before ?, unlike the chat screen's exit question.
        click(dialog("Are you sure you want to exit ?"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        // The negative answer dismisses the dialog and keeps the screen.
        assertNull(dialog("Are you sure you want to exit ?"));

        activity.onBackPressed();
        click(dialog("Are you sure you want to exit ?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
