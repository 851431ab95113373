/*
 * Tests pairing through the matching data. Two users meet under one chat key as first and second.
 * A user who presses start while others wait takes one of them and removes it from the queue.
 */
package com.jalromex.randomchat.tamil;

import static com.jalromex.randomchat.tamil.Driver.MATCHING;
import static com.jalromex.randomchat.tamil.Driver.findPartner;
import static com.jalromex.randomchat.tamil.Driver.get;
import static com.jalromex.randomchat.tamil.Driver.launch;
import static com.jalromex.randomchat.tamil.Driver.pair;
import static com.jalromex.randomchat.tamil.Driver.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start control pairs two users through the matching database.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    @Test
    public void twoUsersMeetInTheSameChatAsFirstAndSecond() {
        Inchat[] users = pair();
        String key = users[0].getIntent().getStringExtra("id");
        // The shared chat key is 20 characters long.
        assertEquals(20, key.length());
        assertEquals("first", users[0].getIntent().getStringExtra("id1"));
        assertEquals(key, users[1].getIntent().getStringExtra("id"));
        assertEquals("second", users[1].getIntent().getStringExtra("id1"));
        // Once the second user joins, mf/0 is null again.
        assertNull("the slot is free again", get(MATCHING + "mf/0"));
        assertTrue(Driver.chat(users[1]).contains("You're chatting with a random person. Say hi!"));
    }

    @Test
    public void theStartControlTakesAWaitingUserAndClosesTheGapInTheQueue() {
        set(MATCHING + "fm", Arrays.asList("waiting0", "waiting1", "waiting2"));
        Inchat chat = findPartner(launch());
        String taken = chat.getIntent().getStringExtra("id");
        // Taking a waiting user makes this one second.
        assertEquals("second", chat.getIntent().getStringExtra("id1"));

        Set<String> left = new HashSet<>(Arrays.asList("waiting0", "waiting1", "waiting2"));
        // Which user is taken is not fixed. The key is the failure message if it is not one of the
        // three.
        assertTrue(taken, left.remove(taken));
        // Compared as sets because order is free. A hole left in the middle of fm would come back
        // as a null entry and fail the comparison.
        assertEquals(left, new HashSet<>((List<?>) get(MATCHING + "fm")));
    }
}
