/*
 * Drives the picture flow for paired users. A real PNG written to a temporary file is returned as
 * the result of the chooser that the picture button starts, then confirmed in the dialog that
 * previews it, uploaded, and shown in both chats. Uploads run on a background thread and images
 * load asynchronously, so showing is polled. choose, shownPicture and sendPicture build on one
 * another in that order.
 */
package com.jalromex.randomchat.tamil;

import static com.jalromex.randomchat.tamil.Driver.idle;
import static com.jalromex.randomchat.tamil.Driver.idleUntil;
import static com.jalromex.randomchat.tamil.Driver.lastInChat;
import static com.jalromex.randomchat.tamil.Driver.pair;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A picture is picked, confirmed, uploaded to storage and shown on both sides; a sent
 * picture opens in the zoomable viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {
    /**
     * A fresh folder for each test, removed afterwards, holds the picked file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Uri picture() throws IOException {
        File file = folder.newFile("picture.png");
        // A real 40 by 30 PNG, so the image loaders have something to decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /** Picks the picture through the chooser that the picture button starts; the confirmation that shows. */
    private static Dialog choose(Inchat user, Uri picture) {
        user.findViewById(R.id.imagebtn_id).performClick();
        // The button must start a chooser for a result. receiveResult then answers it with the
        // picture as its data, as a picker would.
        ShadowActivity.IntentForResult chooser = shadowOf(user).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(user).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The confirmation is the newest dialog, and it already previews the picked image.
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        assertNotNull(((ImageView) confirmation.findViewById(R.id.image)).getDrawable());
        return confirmation;
    }

    /** The last view in the chat, once it is a loaded picture. */
    private static ImageView shownPicture(Inchat user) {
        // The last child is a progress bar while the upload runs, so it counts only once it is an
        // ImageView with a loaded drawable.
        idleUntil("a picture shows", () -> lastInChat(user) instanceof ImageView
                && ((ImageView) lastInChat(user)).getDrawable() != null);
        return (ImageView) lastInChat(user);
    }

    private static ImageView sendPicture(Inchat user, Uri picture) {
        LinearLayout chatspace = user.findViewById(R.id.chatspace);
        choose(user, picture).findViewById(R.id.dialogButtonOK).performClick();
        // Right after OK, a progress bar is the newest view.
        assertTrue(lastInChat(user) instanceof ProgressBar);
        ImageView sent = shownPicture(user);
        // Once the picture shows, no progress bar may remain anywhere in the chat.
        for (int i = 0; i < chatspace.getChildCount(); i++) {
            assertFalse(chatspace.getChildAt(i) instanceof ProgressBar);
        }
        return sent;
    }

    @Test
    public void aConfirmedPictureIsUploadedAndThePeerShowsIt() throws IOException {
        Inchat[] users = pair();
        Uri picture = picture();
        Dialog confirmation = choose(users[0], picture);
        // Cancel must close the preview and add nothing.
        confirmation.findViewById(R.id.dialogButtonCancel).performClick();
        idle();
        assertFalse(confirmation.isShowing());
        // Only the greeting is in the chat.
        assertEquals(1, ((LinearLayout) users[0].findViewById(R.id.chatspace)).getChildCount());

        sendPicture(users[0], picture);
        shownPicture(users[1]);
        assertEquals("the cancelled pick sent nothing", 2,
                ((LinearLayout) users[1].findViewById(R.id.chatspace)).getChildCount());
    }

    @Test
    public void aSentPictureOpensInTheViewer() throws IOException {
        Inchat[] users = pair();
        // Clicking the sent picture opens the viewer dialog.
        sendPicture(users[0], picture()).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ImageView image = viewer.findViewById(R.id.image);
        // The viewer loads its image itself, so it is polled.
        idleUntil("the viewer shows the picture", () -> image.getDrawable() != null);
        // Its cancel control closes the viewer.
        viewer.findViewById(R.id.dialogButtonCancel).performClick();
        assertFalse(viewer.isShowing());
    }
}
