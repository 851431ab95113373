/*
 * Drives the app under Robolectric as a user and Android would: it launches MainActivity from the
 * launcher intent, follows the activities it starts, answers dialogs and reads what a chat shows.
 * All waiting goes through idleUntil, which alternates running the main looper with real sleeps so
 * that the database client's background threads can answer. set and get build on that to write and
 * read the database directly. Both users share one process, so launchOnAnotherDevice makes a
 * second device only by clearing the shared PREF preferences.
 */
package com.jalromex.randomchat.tamil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would, on the screens that the app itself starts, against the database
 * stand-in (stubs/with-stand-ins.sh).
 */
final class Driver {
    /**
     * Root of the matching data. pair() empties its fm and mf/0 slots.
     */
    static final String MATCHING = "https://chat-b.example/tamil/";
    /**
     * Root of the chat data: each chat's slots sit under its key, beside the chat_story log.
     */
    static final String CHATS = "https://chatdb.example/tamil/";

    private Driver() {
    }

    /** MainActivity as Android launches it. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume. The idle afterwards runs what they posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
        return activity;
    }

    /** MainActivity launched for another user, whose device holds none of the first user's preferences. */
    static MainActivity launchOnAnotherDevice() {
        // All users share this app's preferences, so clearing them is what makes the next launch
        // look like a new device.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF", Context.MODE_PRIVATE).edit().clear().commit();
        return launch();
    }

    /** Starts the activity that the given one started last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the next started intent off the queue, so each started activity is followed only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Built from the started intent, so extras such as id and id1 reach the new activity.
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /** Presses the start control and waits until the screen hands on to Inchat. */
    static Inchat findPartner(MainActivity main) {
        main.findViewById(R.id.startbtn_id).performClick();
        // Finishing shows that the screen has handed on. That can happen only after the database
        // answers, hence the polling.
        idleUntil("the start control opens Inchat", () -> main.isFinishing());
        return follow(main, Inchat.class);
    }

    /** Two users, paired through the start control: [first, second]. */
    static Inchat[] pair() {
        set(MATCHING + "fm", null);
        set(MATCHING + "mf/0", null);
        // With the matching slots cleared above, the first user finds nobody and waits. The second
        // one, launched with clean preferences, then pairs with it, so this order matters.
        Inchat first = findPartner(launch());
        Inchat second = findPartner(launchOnAnotherDevice());
        return new Inchat[] {first, second};
    }

    static void idle() {
        // Runs only the tasks already due on the main looper; the simulated clock stays where it
        // is.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while the database client and Picasso work;
     * the simulated clock moves on as real time passes.
     */
    static void idleUntil(String what, BooleanSupplier condition) {
        // Up to 200 rounds, each sleeping 50 ms and moving the clock 50 ms, give about ten seconds
        // of both real and simulated time before the test fails.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives background threads time, and the idle at the top of the
                // next round runs whatever they posted.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Moving the clock lets delayed posts, such as timed locks, come due as real time
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        fail("timed out waiting until " + what);
    }

    /** A database reference, as the app makes them once it has set its context. */
    static Firebase ref(String url) {
        // The client needs the Android context before any reference is made. Setting it on each
        // call lets set and get work before any activity has started.
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        return new Firebase(url);
    }

    static void set(String url, Object value) {
        // Stays false unless the write completes without error, so a failed write ends in a
        // timeout.
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        ref(url).setValue(value, new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError error, Firebase firebase) {
                done.set(error == null);
            }
        });
        idleUntil("the database stores " + url, done::get);
    }

    /** The value at url, as the server holds it. */
    static Object get(String url) {
        // Stays null until a snapshot arrives. onCancelled leaves it null, so a refused read also
        // ends in a timeout.
        AtomicReference<DataSnapshot> snapshot = new AtomicReference<>();
        ref(url).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot.set(dataSnapshot);
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        idleUntil("the database answers " + url, () -> snapshot.get() != null);
        // Absent data comes back as null, and children keyed 0, 1, 2 come back as a List, which
        // PairingTest relies on.
        return snapshot.get().getValue();
    }

    /** The shown AlertDialog with this message or title, or null. */
    static AlertDialog dialog(String text) {
        // Only AlertDialogs still showing count. String.valueOf turns a missing message or title
        // into the word null, so nothing throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
                if (text.equals(String.valueOf(shadow.getMessage())) || text.equals(String.valueOf(shadow.getTitle()))) {
                    return (AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    static void click(AlertDialog dialog, int which) {
        // The idle runs the button's handler and the dismissal it posts.
        dialog.getButton(which).performClick();
        idle();
    }

    /** The texts in a user's chat, in order. */
    static List<String> chat(Inchat user) {
        // Only shown TextViews count, so a hidden line such as an unshown typing indicator is left
        // out.
        return texts(user.findViewById(R.id.chatspace));
    }

    static void waitFor(Inchat user, String text) {
        idleUntil(text + " shows", () -> chat(user).contains(text));
    }

    /** The newest view in a user's chat. */
    static View lastInChat(Inchat user) {
        LinearLayout chatspace = user.findViewById(R.id.chatspace);
        // Lines are appended, so the last child is the newest. With no children this asks for
        // index -1 and gets null.
        return chatspace.getChildAt(chatspace.getChildCount() - 1);
    }

    /** The texts that a view and its children show, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown needs the view and all its parents to be visible, so text in a hidden branch is
        // skipped.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth first, with children in index order, so texts come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
