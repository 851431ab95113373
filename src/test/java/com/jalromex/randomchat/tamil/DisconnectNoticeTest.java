/*
 * Checks the two ways the remaining user learns that the other one left silently: the service that
 * pairing starts is told that its task was removed, or the leaving device launches the app again.
 */
package com.jalromex.randomchat.tamil;

import static com.jalromex.randomchat.tamil.Driver.chat;
import static com.jalromex.randomchat.tamil.Driver.launch;
import static com.jalromex.randomchat.tamil.Driver.pair;
import static com.jalromex.randomchat.tamil.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The second user's device leaves the chat without a word; the first user is told.
 */
@RunWith(RobolectricTestRunner.class)
public class DisconnectNoticeTest {

    @Test
    public void removingTheAppFromRecentsTellsThePeer() {
        Inchat[] users = pair();
        // Pairing started ClosingService. It is built from that same intent, so it gets the same
        // extras.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClosingService.class.getName(), started.getComponent().getClassName());
        ClosingService service = Robolectric.buildService(ClosingService.class, started).create().startCommand(0, 1).get();
        // Nothing is reported before the task removal, so the notice awaited below comes from
        // onTaskRemoved.
        assertFalse(chat(users[0]).contains("Stranger Disconnected"));
        service.onTaskRemoved(new Intent());
        waitFor(users[0], "Stranger Disconnected");
    }

    @Test
    public void theNextLaunchTellsThePeer() {
        Inchat[] users = pair();
        // This launch keeps the preferences that users[1]'s device left, so the app starts again
        // as that user.
        launch();
        waitFor(users[0], "Stranger Disconnected");
    }
}
