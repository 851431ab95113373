/*
 * Runs the chat screen with two users that Driver.pair() joins, using their real views. Typing
 * sets the message box and sending clicks the send control, and each step idles the main looper so
 * posted work runs. Delivery to the other user is not synchronous, so the receiver's side is
 * awaited with waitFor or idleUntil, which poll the looper while the database client answers.
 * Timed locks are crossed by moving the simulated clock with idleFor. Each test starts from
 * pair(), which first clears the matching slots.
 */
package com.jalromex.randomchat.tamil;

import static com.jalromex.randomchat.tamil.Driver.CHATS;
import static com.jalromex.randomchat.tamil.Driver.chat;
import static com.jalromex.randomchat.tamil.Driver.click;
import static com.jalromex.randomchat.tamil.Driver.dialog;
import static com.jalromex.randomchat.tamil.Driver.findPartner;
import static com.jalromex.randomchat.tamil.Driver.follow;
import static com.jalromex.randomchat.tamil.Driver.get;
import static com.jalromex.randomchat.tamil.Driver.idle;
import static com.jalromex.randomchat.tamil.Driver.idleUntil;
import static com.jalromex.randomchat.tamil.Driver.lastInChat;
import static com.jalromex.randomchat.tamil.Driver.launchOnAnotherDevice;
import static com.jalromex.randomchat.tamil.Driver.pair;
import static com.jalromex.randomchat.tamil.Driver.set;
import static com.jalromex.randomchat.tamil.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The chat screen and its ads: two users paired through the start control chat, type, stop and
 * leave.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Sets the box text, then idles so that work the change posts, such as the peer's typing
     * signal, runs before the caller checks anything.
     */
    static void type(Inchat user, String text) {
        ((EditText) user.findViewById(R.id.messagebox)).setText(text);
        idle();
    }

    /**
     * Types, then clicks send. The last idle runs what the click posts, but the peer still has to
     * be awaited with waitFor.
     */
    static void send(Inchat user, String text) {
        type(user, text);
        user.findViewById(R.id.send).performClick();
        idle();
    }

    @Test
    public void messagesGoBothWaysAndTheReceiverLogsThem() {
        Inchat[] users = pair();
        // The chat key both users share. This chat's log is read under chat_story/ plus this key.
        String key = users[0].getIntent().getStringExtra("id");
        send(users[0], "hello");
        // The sender's own line is placed right through its layout params. The receiver's text is
        // left-aligned by its own gravity, and the mask drops vertical bits, so LEFT combined with
        // CENTER_VERTICAL still equals LEFT.
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) lastInChat(users[0]).getLayoutParams()).gravity);
        waitFor(users[1], "hello");
        assertEquals(Gravity.LEFT, ((TextView) lastInChat(users[1])).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        send(users[1], "hi there");
        waitFor(users[0], "hi there");
        // users[0] sent less than three seconds ago, so the clock moves past the send lock before
        // it can send again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        send(users[0], "how are you");
        waitFor(users[1], "how are you");
        // The greeting shown on opening comes first, then the messages in send order from both
        // sides.
        assertEquals(Arrays.asList("You're chatting with a random person. Say hi!", "hello", "hi there", "how are you"),
                chat(users[0]));
        // The log is written asynchronously, so it is polled until all three lines are in.
        idleUntil("the chat story holds three lines", () -> {
            Object story = get(CHATS + "chat_story/" + key);
            return story instanceof List && ((List<?>) story).size() == 3;
        });
        // Each line carries the role of the receiver. users[0] is first and sent hello, and
        // users[1], the second, logged it as second : hello.
        assertEquals(Arrays.asList("second : hello", "first : hi there", "second : how are you"),
                get(CHATS + "chat_story/" + key));
    }

    @Test
    public void blankInputIsNotSentAndSendIsLockedForThreeSeconds() {
        Inchat[] users = pair();
        Button send = users[0].findViewById(R.id.send);
        // Empty, space-only and newline-only inputs. Send stays enabled after each one, which
        // shows that none of them started the lock.
        for (String blank : new String[] {"", " ", "    ", "\n", "\n\n\n\n\n"}) {
            send(users[0], blank);
            assertTrue(send.isEnabled());
        }
        // Only the greeting is in the chat, so no blank input was added.
        assertEquals(1, chat(users[0]).size());

        send(users[0], "x");
        assertFalse(send.isEnabled());
        // At 2900 ms the lock still holds. Another 200 ms makes 3100 ms, which is past three
        // seconds, so send is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(send.isEnabled());
        waitFor(users[1], "x");
        // The greeting plus x, so exactly one message arrived.
        assertEquals(2, chat(users[1]).size());
    }

    @Test
    public void thePeerSeesWhileTheBoxHoldsText() {
        Inchat[] users = pair();
        View typing = users[1].findViewById(R.id.tv_istyping);
        // Hidden before anything is typed.
        assertEquals(View.GONE, typing.getVisibility());
        type(users[0], "hel");
        // The peer's indicator changes only once the signal reaches its screen, so it is polled.
        idleUntil("the peer shows typing", () -> typing.getVisibility() == View.VISIBLE);
        // Emptying the box must hide the indicator again.
        type(users[0], "");
        idleUntil("the peer hides typing", () -> typing.getVisibility() == View.GONE);
    }

    @Test
    public void stopDisconnectsBothAndNewPairsAgain() {
        Inchat[] users = pair();
        Button stop = users[0].findViewById(R.id.stopbtn_id);
        // The first click only arms the control and relabels it Really ?. The second click
        // confirms.
        stop.performClick();
        assertEquals("Really ?", stop.getText().toString());
        stop.performClick();
        // The leaver sees Disconnected. The peer is told Stranger Disconnected.
        assertTrue(chat(users[0]).contains("Disconnected"));

        waitFor(users[1], "Stranger Disconnected");
        // The peer can no longer type or send, and its stop control now reads New.
        assertFalse(users[1].findViewById(R.id.messagebox).isEnabled());
        assertFalse(users[1].findViewById(R.id.send).isEnabled());
        Button again = users[1].findViewById(R.id.stopbtn_id);
        assertEquals("New", again.getText().toString());

        again.performClick();
        // New returns to MainActivity with is_from set to inchat. The PREF value num reads 1 after
        // this one finished chat.
        MainActivity main = follow(users[1], MainActivity.class);
        assertEquals("inchat", main.getIntent().getStringExtra("is_from"));
        assertEquals(1, main.getSharedPreferences("PREF", Context.MODE_PRIVATE).getInt("num", 0));
        // users[1] searching again and a fresh device searching must meet under the same key.
        Inchat first = findPartner(main);
        Inchat second = findPartner(launchOnAnotherDevice());
        assertEquals(first.getIntent().getStringExtra("id"), second.getIntent().getStringExtra("id"));
    }

    @Test
    public void backAsksAndYesTellsThePeer() {
        Inchat[] users = pair();
        users[0].onBackPressed();
        // Back asks first, and only the positive answer closes the chat screen.
        click(dialog("Are you sure you want to exit?"), DialogInterface.BUTTON_POSITIVE);
        idleUntil("the chat closes", () -> users[0].isFinishing());
        waitFor(users[1], "Stranger Disconnected");

        // Once destroyed, the closed chat no longer reads and clears its inbox.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(users[0]);
        // users[0] is the first user, so its slot lies under first/0 of the chat key. The value
        // read back is still there after the write.
        String inbox = CHATS + users[0].getIntent().getStringExtra("id") + "/first/0";
        set(inbox, "late");
        assertEquals("late", get(inbox));
    }

    @Test
    public void pleaseWaitClosesWhenTheAdFailsToLoad() {
        Inchat[] users = pair();
        // Counts the Please wait.. progress dialogs that pair() caused.
        int waits = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog
                    && "Please wait..".equals(shadowOf((ProgressDialog) dialog).getMessage().toString())) {
                // Each one must already be closed, because every interstitial load fails.
                assertFalse(dialog.isShowing());
                waits++;
            }
        }
        // Two, one for each user's chat screen.
        assertEquals(2, waits);
        // The failed ad leaves the peer able to type.
        assertTrue(users[1].findViewById(R.id.messagebox).isEnabled());
    }
}
