/*
 * Launches MainActivity once and prints every shown, non-empty text of its screen and of each
 * dialog shown, each prefixed with where it came from, so the first screen can be read from the
 * test output.
 */
package com.jalromex.randomchat.tamil;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, its host here: MainActivity as Android launches it, then
 * prints the texts that its screen and dialogs show. README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void app() {
        MainActivity activity = Driver.launch();
        print(activity.getWindow().getDecorView(), "screen: ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            print(dialog.getWindow().getDecorView(), "dialog: ");
        }
    }

    private static void print(View view, String where) {
        for (String text : Driver.texts(view)) {
            // Empty TextViews, such as blank labels, print nothing.
            if (!text.isEmpty()) {
                System.out.println(where + text);
            }
        }
    }
}
