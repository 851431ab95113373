/*
 * Runs the app's start screen. On launch it checks connectivity, loads banner and interstitial
 * ads, posts a disconnect notice to the last stored chat, starts ClosingService and shows an
 * agreement dialog until it is accepted. Tapping the start button matches the user with a stranger
 * through waiting ids stored in the matching database, chosen by the iam and seek fields. It then
 * opens Inchat with the chat id and an "id1" role of "first" (this side created the id and waits)
 * or "second" (it took an id someone else left waiting), and finishes itself. Each database
 * listener here detaches itself inside its first onDataChange, so a tap performs at most one match
 * and the launch posts one notice; the "PREF" preferences are shared with ClosingService.
 */
package com.jalromex.randomchat.tamil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.security.SecureRandom;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * Opened on the "PREF" file in onCreate; within this class the editor only persists the
     * "agreed" flag set by the agreement dialog.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * mRefi is the root of the matching database and is rebuilt on every tap; mRef points at its
     * "fm" queue, whose children are keyed "0" to "n-1" with waiting ids as values.
     */
    Firebase mRef,mRefi;
    /**
     * Overwritten at the end of onCreate with the launching Intent's "is_from" extra, which is
     * null when the extra is absent; the click handler reads it later, and its null branch sets it
     * to "not null" so later taps take the other branch.
     */
    String is_from="";
    /**
     * iam is this user's gender and seek the wanted one, each "m" or "f"; the four combinations
     * select which queue or slot is used. Nothing in this class reassigns them, so the
     * man-seeking-woman path is the one that runs.
     */
    String iam = "m";
    String seek = "f";
    /**
     * Reloaded each time it is closed, so onResume can show a fresh ad on the next return to this
     * screen.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView4;
    int num;
    /**
     * Created once in onCreate as non-cancelable, shown on each tap and dismissed only inside a
     * match callback just before Inchat starts.
     */
    ProgressDialog pd;

    @Override
    public void onBackPressed() {
        // Asks before leaving instead of closing at once; the dialog is not cancelable, so only
        // Yes (finish the activity) or No (close the dialog and stay) ends it.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Are you sure you want to exit ?").setCancelable(
                false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Has to run before any Firebase reference below is built.
        Firebase.setAndroidContext(this);
        // The result is not used here; when offline, the dialog it shows closes this screen once
        // OK is tapped, while the setup below carries on.
        isOnline();
        sharedPreferences=getSharedPreferences("PREF",MODE_PRIVATE);
        editor=sharedPreferences.edit();
        num=sharedPreferences.getInt("num",0);
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The first interstitial request starts here; onResume shows it only after loading has
        // finished.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

                // Requests a new interstitial right after one is closed so the next onResume has
                // one ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClicked() {

            }
        });

        // On launch, posts a disconnect notice to the last stored chat ("id2", the peer's inbox in
        // the chat database that Inchat reads), the same way ClosingService does.
        String idu=sharedPreferences.getString("id2","NULL");
        final Firebase peerInbox = new Firebase("https://chatdb.example/tamil/"+idu);
        // With no chat stored yet there is no peer to tell.
        if(!idu.equals("NULL"))
        peerInbox.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Inbox children are keyed "0" to "n-1", so the count is the next free key: with
                // four messages stored, the notice is written at "4".
                int messageCount=(int)dataSnapshot.getChildrenCount();
                String messageString = Integer.toString(messageCount);
                // Detach before writing: the write changes this inbox, which would fire
                // onDataChange again and append another notice at the next index.
                peerInbox.removeEventListener(this);
                peerInbox.child(messageString).setValue("Stranger Disconnected");
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        // Keeps ClosingService running so it receives onTaskRemoved when the app is swiped away
        // from recents.
        startService(new Intent(getBaseContext(),ClosingService.class));

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.getSimCountryIso();
        final TextView connectme= findViewById(R.id.startbtn_id);
        mAdView4 = findViewById(R.id.adView4);
        AdRequest request=new AdRequest.Builder().build();
        mAdView4.loadAd(request);
        // Once "agreed" is true nothing is shown; until Agree has been tapped the terms appear on
        // every launch.
        if(sharedPreferences.getBoolean("agreed",false)){

        }else {
            // The dialog body is built in code: the terms TextView sits inside a padded ScrollView
            // so the long text fits small screens.
            ScrollView scrollView=new ScrollView(getApplicationContext());
            TextView message =new TextView(getApplicationContext());
            message.setText("* Do not use this app if you are under 18.\n\n* In this app you are not allowed to insult,sexually harass anyone," +
                    "publicize other people's private information,make statements that defame or libel anyone,violate intellectual property rights" +
                    ",behave in any other inappropriate or illegal way.\n\n\nBy accessing this app,you agree to be bound by the terms and conditions above");
            message.setTextSize(14);
            scrollView.addView(message);
            scrollView.setPadding(20,40,20,5);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Agreement").setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // commit() writes the flag synchronously, so it is stored before the click
                    // handler returns.
                    editor.putBoolean("agreed",true);
                    editor.commit();
                }
            }).setCancelable(false).setView(scrollView).show();

        }
        pd=new ProgressDialog(MainActivity.this);
        pd.setMessage("Looking for someone you can chat with...");
        pd.setCancelable(false);
        // Every tap rebuilds mRefi and registers new listeners; the non-cancelable progress dialog
        // covers the screen until a callback finds or creates a match.
        connectme.setOnClickListener(new View.OnClickListener() {
            // Set to "yes" on every tap; only the man-seeking-woman path that joins an id waiting
            // in "fm" passes it on to Inchat, together with "asl" set to "mf".
            String international="no";
            @Override
            public void onClick(View v) {
                // Null means the launching Intent carried no "is_from" extra; this branch marks
                // the field so any later tap takes the else branch, which runs the same matching.
                if(is_from==null) {
                    is_from="not null";
                    connectme.setText("Connecting..");
                    pd.show();
                    mRefi = new Firebase("https://chat-b.example/tamil/");
                    international="yes";
                    // Man seeking woman: first try to join a woman waiting in the "fm" queue; if
                    // it is empty, fall back to the single "mf" slot.
                    if ((iam.equals("m")) && (seek.equals("f"))) {
                        mRef = mRefi.child("fm");
                        mRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Counts the waiting ids; keys stay "0" to "n-1" because joins
                                // swap-remove below and women append at index n.
                                int messageCount=(int)dataSnapshot.getChildrenCount();
                                if(messageCount>0){
                                    // Take a random waiting id and move the last queue entry into its slot
                                    final int rando=new Random().nextInt(messageCount);
                                    String child=Integer.toString(rando);
                                    String otherID=dataSnapshot.child(child).getValue().toString();
                                    // Worked case: with three waiting ids and rando 1, otherID is
                                    // the value at "1", the value at "2" is copied into "1" and
                                    // "2" is deleted, leaving "0" and "1"; if rando is 2, the last
                                    // entry overwrites itself and is then removed.
                                    int last=messageCount-1;
                                    String last1=Integer.toString(last);
                                    String otherIDlast=dataSnapshot.child(last1).getValue().toString();
                                    // Detach before writing to "fm": the two writes below would
                                    // otherwise fire this listener again and take a second id.
                                    mRef.removeEventListener(this);
                                    mRef.child(child).setValue(otherIDlast);
                                    mRef.child(last1).removeValue();
                                    Intent intent = new Intent(MainActivity.this,
                                            Inchat.class);
                                    // The joiner opens Inchat as "second" with the waiting peer's
                                    // id rather than a new one.
                                    intent.putExtra("id", otherID);
                                    intent.putExtra("id1", "second");
                                    intent.putExtra("asl","mf");
                                    intent.putExtra("international?",international);
                                    pd.dismiss();
                                    startActivityForResult(intent, 1);
                                    // Closes this screen right after Inchat is launched, so it
                                    // does not stay beneath the chat.
                                    finish();
                                }else {
                                    // Detach here too, or this screen would later take ids queued in fm.
                                    mRef.removeEventListener(this);
                                    // A 20-character id is drawn now but is used only if the "mf"
                                    // slot turns out to be empty.
                                    final String key = getRandomString(20);
                                    // "mf" is a single slot at child "0", not a queue, so at most
                                    // one id waits there at a time.
                                    final Firebase mfRef = mRefi.child("mf").child("0");
                                    mfRef.addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // Slot filled: take that id, clear the slot so nobody
                                            // else joins it, and open Inchat as "second".
                                            if (dataSnapshot.exists()) {
                                                final String id = dataSnapshot.getValue().toString();
                                                mfRef.removeEventListener(this);
                                                mfRef.removeValue();
                                                Intent intent = new Intent(MainActivity.this,
                                                        Inchat.class);
                                                intent.putExtra("id", id);
                                                intent.putExtra("id1", "second");
                                                pd.dismiss();
                                                startActivityForResult(intent, 1);
                                                finish();
                                            } else {
                                                // Slot empty: detach first, then park the new id and
                                                // wait as "first"; without detaching, the setValue
                                                // would re-fire this listener, which would see the
                                                // slot filled and take its own id as the peer.
                                                mfRef.removeEventListener(this);
                                                mfRef.setValue(key);
                                                Intent intent = new Intent(MainActivity.this,
                                                        Inchat.class);
                                                intent.putExtra("id", key);
                                                intent.putExtra("id1", "first");
                                                pd.dismiss();
                                                startActivityForResult(intent, 1);
                                                finish();
                                            }
                                        }
                                        @Override
                                        public void onCancelled(FirebaseError firebaseError) {
                                        }
                                    });
                                }
                            }
                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                            }
                        });
                    }
                    // Woman seeking man: always appends a new id to the "fm" queue and waits as
                    // "first"; men take entries from this queue at random.
                    if ((iam.equals("f")) && (seek.equals("m"))) {
                        mRef = mRefi.child("fm");
                        mRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                final String key = getRandomString(20);
                                // The child count is the next free key because keys run "0" to
                                // "n-1": with two waiting ids the new one goes to "2", and an
                                // empty queue gives "0".
                                String main = Integer.toString((int) dataSnapshot.getChildrenCount());
                                // Detached first so the append below does not trigger a second
                                // append.
                                mRef.removeEventListener(this);
                                mRef.child(main).setValue(key);
                                Intent intent = new Intent(MainActivity.this,
                                        Inchat.class);
                                intent.putExtra("id", key);
                                intent.putExtra("id1", "first");
                                pd.dismiss();
                                startActivityForResult(intent, 1);
                                finish();
                            }

                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                            }
                        });
                    }
                    // Man seeking man: uses the single "mm/0" slot the same way "mf/0" is used
                    // above, taking a waiting id as "second" or leaving a new one as "first".
                    if ((iam.equals("m")) && (seek.equals("m"))) {
                        final String key = getRandomString(20);
                        final Firebase mmRef = mRefi.child("mm").child("0");
                        mmRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    final String id = dataSnapshot.getValue().toString();
                                    mmRef.removeEventListener(this);
                                    // Clearing the slot lets the next seeker start a new pairing
                                    // instead of joining this one.
                                    mmRef.removeValue();
                                    Intent intent = new Intent(MainActivity.this,
                                            Inchat.class);
                                    intent.putExtra("id", id);
                                    intent.putExtra("id1", "second");
                                    pd.dismiss();
                                    startActivityForResult(intent, 1);
                                    finish();
                                } else {
                                    // Detached before setValue so the write cannot re-fire this
                                    // listener and match the user with their own id.
                                    mmRef.removeEventListener(this);
                                    mmRef.setValue(key);
                                    Intent intent = new Intent(MainActivity.this,
                                            Inchat.class);
                                    intent.putExtra("id", key);
                                    intent.putExtra("id1", "first");
                                    pd.dismiss();
                                    startActivityForResult(intent, 1);
                                    finish();
                                }
                            }
                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                            }
                        });
                    }
                    // Woman seeking woman: the same single-slot scheme on "ff/0".
                    if ((iam.equals("f")) && (seek.equals("f"))) {
                        final String key = getRandomString(20);
                        final Firebase ffRef = mRefi.child("ff").child("0");
                        ffRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    final String id = dataSnapshot.getValue().toString();
                                    ffRef.removeEventListener(this);
                                    // Frees the slot once its id has been taken, as with "mm/0".
                                    ffRef.removeValue();
                                    Intent intent = new Intent(MainActivity.this,
                                            Inchat.class);
                                    intent.putExtra("id", id);
                                    intent.putExtra("id1", "second");
                                    pd.dismiss();
                                    startActivityForResult(intent, 1);
                                    finish();
                                } else {
                                    // Detached before the write, for the same reason as in the
                                    // other single-slot paths.
                                    ffRef.removeEventListener(this);
                                    ffRef.setValue(key);
                                    Intent intent = new Intent(MainActivity.this,
                                            Inchat.class);
                                    intent.putExtra("id", key);
                                    intent.putExtra("id1", "first");
                                    pd.dismiss();
                                    startActivityForResult(intent, 1);
                                    finish();
                                }
                            }

                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                            }
                        });
                    }
                }
                else {
                        // Runs whenever is_from is non-null, including every tap after the first;
                        // the steps match the null branch exactly.
                        connectme.setText("Connecting..");
                        pd.show();
                        mRefi = new Firebase("https://chat-b.example/tamil/");
                        international="yes";
                        // Same queue join as above: take a random "fm" entry, or fall back to the
                        // "mf" slot when the queue is empty.
                        if ((iam.equals("m")) && (seek.equals("f"))) {
                            mRef = mRefi.child("fm");
                            mRef.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    int messageCount=(int)dataSnapshot.getChildrenCount();
                                    if(messageCount>0){
                                        // Take a random waiting id and move the last queue entry into its slot
                                        final int rando=new Random().nextInt(messageCount);
                                        String child=Integer.toString(rando);
                                        String otherID=dataSnapshot.child(child).getValue().toString();
                                        int last=messageCount-1;
                                        String last1=Integer.toString(last);
                                        String otherIDlast=dataSnapshot.child(last1).getValue().toString();
                                        // Must stay ahead of the writes below, or the changed
                                        // queue would fire this listener again.
                                        mRef.removeEventListener(this);
                                        mRef.child(child).setValue(otherIDlast);
                                        mRef.child(last1).removeValue();
                                        Intent intent = new Intent(MainActivity.this,
                                                Inchat.class);
                                        intent.putExtra("id", otherID);
                                        intent.putExtra("id1", "second");
                                        intent.putExtra("asl","mf");
                                        intent.putExtra("international?",international);
                                        pd.dismiss();
                                        startActivityForResult(intent, 1);
                                        finish();
                                    }else {
                                        // Detached before the fallback so later additions to "fm"
                                        // cannot start a second match from this screen.
                                        mRef.removeEventListener(this);
                                        final String key = getRandomString(20);
                                        // The same single "mf/0" slot as in the null branch.
                                        final Firebase mfRef = mRefi.child("mf").child("0");
                                        mfRef.addValueEventListener(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // Taking the parked id and clearing the slot pairs
                                                // this user with whoever left it.
                                                if (dataSnapshot.exists()) {
                                                    final String id = dataSnapshot.getValue().toString();
                                                    mfRef.removeEventListener(this);
                                                    mfRef.removeValue();
                                                    Intent intent = new Intent(MainActivity.this,
                                                            Inchat.class);
                                                    intent.putExtra("id", id);
                                                    intent.putExtra("id1", "second");
                                                    pd.dismiss();
                                                    startActivityForResult(intent, 1);
                                                    finish();
                                                } else {
                                                    // Parks the new id only after detaching, so the
                                                    // write cannot be read back here as someone else's
                                                    // id.
                                                    mfRef.removeEventListener(this);
                                                    mfRef.setValue(key);
                                                    Intent intent = new Intent(MainActivity.this,
                                                            Inchat.class);
                                                    intent.putExtra("id", key);
                                                    intent.putExtra("id1", "first");
                                                    pd.dismiss();
                                                    startActivityForResult(intent, 1);
                                                    finish();
                                                }
                                            }
                                            @Override
                                            public void onCancelled(FirebaseError firebaseError) {
                                            }
                                        });
                                    }
                                }
                                @Override
                                public void onCancelled(FirebaseError firebaseError) {
                                }
                            });
                        }
                        // Woman seeking man again: append at index n of "fm" and wait as "first".
                        if ((iam.equals("f")) && (seek.equals("m"))) {
                            mRef = mRefi.child("fm");
                            mRef.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final String key = getRandomString(20);
                                    // Key equals the current child count, e.g. "0" for an empty
                                    // queue, "3" after three waiting ids.
                                    String main = Integer.toString((int) dataSnapshot.getChildrenCount());
                                    // Detached first so the append does not re-trigger this
                                    // handler.
                                    mRef.removeEventListener(this);
                                    mRef.child(main).setValue(key);
                                    Intent intent = new Intent(MainActivity.this,
                                            Inchat.class);
                                    intent.putExtra("id", key);
                                    intent.putExtra("id1", "first");
                                    pd.dismiss();
                                    startActivityForResult(intent, 1);
                                    finish();
                                }

                                @Override
                                public void onCancelled(FirebaseError firebaseError) {
                                }
                            });
                        }
                        // Man seeking man: single slot "mm/0", taken as "second" or filled as
                        // "first".
                        if ((iam.equals("m")) && (seek.equals("m"))) {
                            final String key = getRandomString(20);
                            final Firebase mmRef = mRefi.child("mm").child("0");
                            mmRef.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        final String id = dataSnapshot.getValue().toString();
                                        // Detach, then clear the slot, so removing the value does
                                        // not fire this handler with an empty slot.
                                        mmRef.removeEventListener(this);
                                        mmRef.removeValue();
                                        Intent intent = new Intent(MainActivity.this,
                                                Inchat.class);
                                        intent.putExtra("id", id);
                                        intent.putExtra("id1", "second");
                                        pd.dismiss();
                                        startActivityForResult(intent, 1);
                                        finish();
                                    } else {
                                        // Detach, then park the new id, so the handler does not
                                        // see its own write.
                                        mmRef.removeEventListener(this);
                                        mmRef.setValue(key);
                                        Intent intent = new Intent(MainActivity.this,
                                                Inchat.class);
                                        intent.putExtra("id", key);
                                        intent.putExtra("id1", "first");
                                        pd.dismiss();
                                        startActivityForResult(intent, 1);
                                        finish();
                                    }
                                }
                                @Override
                                public void onCancelled(FirebaseError firebaseError) {
                                }
                            });
                        }
                        // Woman seeking woman: single slot "ff/0", handled like "mm/0".
                        if ((iam.equals("f")) && (seek.equals("f"))) {
                            final String key = getRandomString(20);
                            final Firebase ffRef = mRefi.child("ff").child("0");
                            ffRef.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        final String id = dataSnapshot.getValue().toString();
                                        // The slot is cleared after the id is read, so the next
                                        // seeker finds it empty.
                                        ffRef.removeEventListener(this);
                                        ffRef.removeValue();
                                        Intent intent = new Intent(MainActivity.this,
                                                Inchat.class);
                                        intent.putExtra("id", id);
                                        intent.putExtra("id1", "second");
                                        pd.dismiss();
                                        startActivityForResult(intent, 1);
                                        finish();
                                    } else {
                                        // Detaching before setValue prevents this handler from
                                        // taking its own freshly parked id.
                                        ffRef.removeEventListener(this);
                                        ffRef.setValue(key);
                                        Intent intent = new Intent(MainActivity.this,
                                                Inchat.class);
                                        intent.putExtra("id", key);
                                        intent.putExtra("id1", "first");
                                        pd.dismiss();
                                        startActivityForResult(intent, 1);
                                        finish();
                                    }
                                }

                                @Override
                                public void onCancelled(FirebaseError firebaseError) {
                                }
                            });
                        }
                    }

            }
        });
        // Runs after the click listener is set but before any tap can be handled, so the handler
        // sees this value; getStringExtra gives null when the extra is missing.
        is_from = getIntent().getStringExtra
                ("is_from");
    }

    /**
     * 36 symbols: ten digits and the 26 lowercase letters, in keyboard order.
     */
    static String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * Builds the ids parked in the matching database; with 36 symbols in each of 20 positions
     * there are 36^20 possible ids, so two users drawing the same one is unlikely.
     */
    private static String getRandomString(int sizeOfRandomString)
    {
        Random random=new SecureRandom();
        StringBuilder sb=new StringBuilder(sizeOfRandomString);
        // nextInt(36) returns 0 to 35, always a valid index into ALLOWED_CHARACTERS.
        for(int i=0;i<sizeOfRandomString;++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }
    /**
     * Returns true only for an active network that reports both connected and available; with no
     * active network, getActiveNetworkInfo gives null and control falls through to the dialog.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        }
        // The dialog cannot be cancelled, and its only button finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Please check your Internet connection").setCancelable(
                false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        return false;
    }

    /**
     * Shows the interstitial each time this screen resumes, but only after one has finished
     * loading; onAdClosed then requests the next one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
