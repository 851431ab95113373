package com.jalromex.randomchat.tamil;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

/**
 * Started from MainActivity so that removing the app from recents calls onTaskRemoved, which
 * appends a disconnect notice to the stored chat: the peer's inbox "id2" in the chat database that
 * Inchat reads.
 */
public class ClosingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ClearFromRecentService", "Service Started");
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
    @Override
    public void onDestroy(){
        Log.d("ClearFromRecentService", "Service Destroyed");
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("ClearFromRecentService", "END");
        SharedPreferences sharedPreferences=getSharedPreferences("PREF",MODE_PRIVATE);
        String idu=sharedPreferences.getString("id2","NULL");
        final Firebase peerInbox = new Firebase("https://chatdb.example/tamil/" + idu);
        // With no chat stored yet there is no peer to tell.
        if(!idu.equals("NULL"))
        peerInbox.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Entries are keyed 0..n-1, so the count is the next free key: entries 0, 1 and 2
                // put the notice at 3.
                int messageCount=(int)dataSnapshot.getChildrenCount();
                String messageString = Integer.toString(messageCount);
                // Detach first so the write below does not fire this listener again.
                peerInbox.removeEventListener(this);
                peerInbox.child(messageString).setValue("Stranger Disconnected");
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        // Runs before the read returns, because the listener is called asynchronously.
        stopSelf();
    }
}
