/*
 * Runs one side of a two-person random chat over a Firebase realtime database. The intent's chat
 * id and slot choose this side's inbox (tmp) and the peer's inbox (tmp2). Sending reads the peer
 * inbox's child count once and writes the message under that count, while a listener on the own
 * inbox renders each arriving text, "img:" link or disconnect marker, copies it into chat_story
 * and clears the inbox. A typing flag is written and watched beside the chat node, and images go
 * through a chooser, a confirmation dialog and a Storage upload before their download URL is sent.
 */
package com.jalromex.randomchat.tamil;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Inchat extends AppCompatActivity {
    LinearLayout chatspace;
    EditText me;
    ScrollView scroll;
    Button send,stop;
    /**
     * Counts sends for the ad cadence in the send handler; it starts at 1.
     */
    int send_no=1;
    MediaPlayer mediaPlayer;
    /**
     * tmp is this side's inbox, which the listener reads and clears; tmp2 is the peer's inbox,
     * where outgoing texts, image links and disconnect markers are written.
     */
    Firebase tmp,tmp2;
    /**
     * Typing-flag refs built in checkForOtherUserTypingStatus; ref_set stays null until that call,
     * and the message box watcher writes through it.
     */
    Firebase ref_get,ref_set;
    /**
     * id1 first holds the slot name from the intent and is then overwritten with this side's inbox
     * path; id2 is the peer's inbox path.
     */
    String id,id1,id2,acname="",email="",chat_key,chat_person;
    Firebase chat_story,chat_tmp;
    String mobile_no = "";
    /**
     * flag turns true once a received disconnect has been handled; isAdShown limits the automatic
     * show in onAdLoaded to the first load.
     */
    boolean flag,isAdShown=false;
    CountDownTimer timer;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Counter from PREF, read once in onCreate and written back plus one when the user starts a
     * new chat.
     */
    int num;
    String id_,firstOrSecond;
    TextView TV_istyping;
    PhotoViewAttacher photoViewAttacher;
    private StorageReference storageReference;
    private static final int PICK_IMAGE_REQUEST = 234;
    private Uri filePath;
    private ProgressBar progressDialog;
    private InterstitialAd mInterstitialAd;
    private ProgressDialog pd;
    /**
     * Kept so onDestroy can detach exactly these two listeners.
     */
    private ValueEventListener inboxListener;
    private ChildEventListener typingListener;

    /**
     * Asks before leaving. Yes sends the disconnect marker to the peer inbox at the next free key,
     * the same way a message is sent, and closes the screen only once that read has come back; No
     * just dismisses. The dialog can't be cancelled, so one of the two buttons must be pressed.
     */
    @Override
    public void onBackPressed()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        tmp2.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                String s = dataSnapshot.getChildrenCount() + "";
                                tmp2.removeEventListener(this);
                                tmp2.child(s).setValue("Stranger Disconnected");
                                finish();
                            }
                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                            }
                        });
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }
    /**
     * Sets the screen up in a fixed order: prefs and views, the blocking wait dialog and the ad,
     * the slot fields from the intent, the typing refs, the message box watcher that writes
     * through ref_set, and finally the inbox listener and the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inchat);
        Firebase.setAndroidContext(this);
        sharedPreferences = getSharedPreferences("PREF", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        TV_istyping = findViewById(R.id.tv_istyping);
        mediaPlayer = MediaPlayer.create(this, R.raw.notif);
        progressDialog = findViewById(R.id.progressBar);
        storageReference = FirebaseStorage.getInstance().getReference();
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait..");
        // The wait dialog stays up until the first ad loads, fails, or leaves the app.
        pd.show();
        flag = false;
        progressDialog.animate();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        num = sharedPreferences.getInt("num",0);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                pd.dismiss();
                // Only the first successful load is shown here; loads started later from
                // onAdClosed wait for onResume or the send cadence.
                if(!isAdShown)
                {
                    mInterstitialAd.show();
                    isAdShown=true;
                }
            }
            @Override
            public void onAdFailedToLoad(int i)
            {
                pd.dismiss();
            }
            @Override
            public void onAdLeftApplication()
            {
                pd.dismiss();
            }
            @Override
            public void onAdOpened()
            {
            }
            @Override
            public void onAdClosed()
            {
                // Reloads after each close so that another ad can be ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClicked()
            {

            }

        });
        Bundle extras = getIntent().getExtras();
        // getExtras() is null for an intent with no extras, and a missing "id1" makes the equals
        // below throw, so the launching intent must carry both "id" and "id1".
        id = extras.getString("id");
        id1 = extras.getString("id1");
        id_ = id;
        // Received messages are logged under chat_story/<chat_key> before this user sends anything.
        chat_key = id;
        // Example: id "abc" and id1 "first" give own inbox abc/first, peer inbox abc/second,
        // chat_person "first" and firstOrSecond "second"; any other id1 value gives the mirror of
        // this.
        if (id1.equals("first"))
        {
            id2 = id + "/" + "second";
            firstOrSecond ="second";
            id1 = id + "/" + "first";
            chat_person = "first";
        }
        else
        {
            id2 = id + "/" + "first";
            firstOrSecond ="first";
            id1 = id + "/" + "second";
            chat_person = "second";
        }
        // The peer inbox path is saved in PREF under "id2"; commit writes it at once and apply
        // queues the same write again.
        editor.putString("id2",id2);
        editor.commit();
        editor.apply();


        // Both inbox refs sit under the same root, and chat_tmp points at that root itself.
        tmp = new Firebase("https://chatdb.example/tamil/" + id1);
        chat_tmp = new Firebase("https://chatdb.example/tamil/");
        tmp2 = new Firebase("https://chatdb.example/tamil/" + id2);

        // This call must come after firstOrSecond is set, since it reads it, and before the
        // watcher below, whose callbacks write through the ref_set it creates.
        checkForOtherUserTypingStatus();
        chatspace = findViewById(R.id.chatspace);
        me = findViewById(R.id.messagebox);
        me.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Any non-empty text sets this side's flag to true, and an empty box sets it to
                // false; the programmatic setText("") after a send also fires the watcher, so the
                // flag drops then too.
                if (!TextUtils.isEmpty(s)) {
                    ref_set.child("istyping").setValue(true);
                } else {
                    ref_set.child("istyping").setValue(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // connected() reads the message box, so this banner can only be added after me has been
        // found.
        chatspace.addView(connected("You're chatting with a random person. Say hi!"));
        send = findViewById(R.id.send);
        stop = findViewById(R.id.stopbtn_id);
        scroll = findViewById(R.id.scroll);
        // Starts the picture path: chooser, upload confirmation, upload, "img:<url>" to the peer.
        findViewById(R.id.imagebtn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
        // Fires once on attach with whatever is already queued, and again on every change. That
        // includes the empty snapshot that follows the removeValue below, for which the loop body
        // does not run.
        inboxListener = tmp.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // a is the number of queued messages, and the iterator is advanced exactly a
                // times.
                long x = dataSnapshot.getChildrenCount();
                final int a = (int) x;
                scroll.post(new Runnable() {
                    public void run() {
                        scroll.fullScroll(View.FOCUS_DOWN);
                    }
                });

                final Iterator<DataSnapshot> messages = dataSnapshot.getChildren().iterator();
                for (int i = 0; i < a; i++) {
                    try {
                        scroll.post(new Runnable() {
                            public void run() {
                                scroll.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                        // Messages are children keyed "0", "1", "2"… written by the peer at key =
                        // current child count; numeric keys come back in order, so walking the
                        // children reads them in send order even when a key is missing, as when
                        // the peer wrote at a count read before the inbox was cleared.
                        final String recieve = messages.next().getValue().toString();
                        // Takes at most four characters, so a short message such as "hi" is
                        // compared whole instead of throwing; a value starting "img:" has the rest
                        // taken as the image URL.
                        String extracted = recieve.substring(0, Math.min(recieve.length(), 4));
                        if (extracted.equals("img:"))
                        {
                            String fullUrl = recieve.substring(4);
                            chatspace.addView(createNewImageView_recieve(fullUrl));
                            scroll.post(new Runnable() {
                                public void run() {
                                    scroll.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                        }
                        else if(recieve.equals("Stranger Disconnected"))
                        {
                            // flag makes the banner and the Stop button's switch to "New" happen
                            // once, even if several disconnect markers arrive.
                            if (!flag)
                            {
                                send.setEnabled(false);
                                me.setEnabled(false);
                                chatspace.addView(connected(recieve));
                                stop.setText("New");
                                stop.setBackgroundColor(Color.parseColor("#07388c"));
                                flag = true;
                            }

                        }
                        else if(!recieve.equals("Stranger Disconnected"))
                        {
                            // Any other value is shown as plain received text.
                            chatspace.addView(createNewTextView_recieved(recieve));
                        }
                        if(x!=0)
                        {
                            Log.e("chatkkkk",chat_key);
                            // Each received message is appended to chat_story/<chat_key> at a key
                            // equal to the log's current child count, prefixed with this side's
                            // own slot name; for example, a log holding 4 entries gets the new one
                            // at "4". The listener removes itself after that one write.
                            chat_story =new Firebase("https://chatdb.example/tamil/" + "chat_story"+"/"+ chat_key);
                            chat_story.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    String s = dataSnapshot.getChildrenCount() + "";
                                    chat_story.child(s).setValue(chat_person+" : "+recieve);
                                    chat_story.removeEventListener(this);

                                }

                                @Override
                                public void onCancelled(FirebaseError firebaseError) {

                                }
                            });

                        }


                        // Clearing the inbox lets the peer's next count read start from zero
                        // again; the snapshot already in hand keeps the loop going over the
                        // remaining children.
                        tmp.removeValue();


                    }
                    catch (Exception e)
                    {
                        // A child with a null value, or any failure while rendering or logging,
                        // ends up here; the inbox is still cleared, so the entry is not read
                        // again.
                        tmp.removeValue();
                        Log.i("rmlk",e.toString());
                    }

                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });









        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String outgoingMessage = me.getText().toString();
                // Only these exact strings are rejected: empty, one to four spaces, or one to five
                // newlines. Other blank text such as " \n" passes and is sent.
                if (outgoingMessage.length() > 0 && !outgoingMessage.equals(" ") && !outgoingMessage.equals("  ") && !outgoingMessage.equals("   ") && !outgoingMessage.equals("    ")&& !outgoingMessage.equals("\n")&& !outgoingMessage.equals("\n\n")&& !outgoingMessage.equals("\n\n\n")&& !outgoingMessage.equals("\n\n\n\n")&& !outgoingMessage.equals("\n\n\n\n\n")) {
                    me.setText("");
                    chatspace.addView(createNewTextView_send(outgoingMessage));
                    scroll.post(new Runnable() {
                        public void run() {
                            scroll.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    // One-shot read: the listener removes itself on its first callback, then
                    // writes under the child count. For example, a peer inbox holding "0" and "1"
                    // gives key "2", and an inbox the peer has just cleared gives "0".
                    tmp2.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String s = dataSnapshot.getChildrenCount() + "";
                            tmp2.removeEventListener(this);
                            tmp2.child(s).setValue(outgoingMessage);

                            Log.e("tmp2parentkey",tmp2.getParent().getKey());
                            // chat_key is the parent of the peer inbox, i.e. the chat id, which
                            // onCreate has already set.
                            chat_key = tmp2.getParent().getKey();
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {
                        }
                    });
                    // Locks Send for three seconds; onTick reapplies the disabled grey state on
                    // each tick and onFinish restores the enabled green.
                    timer = new CountDownTimer(3000, 1) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            send.setEnabled(false);
                            send.setBackgroundColor(Color.parseColor("#5b5e63"));

                        }

                        @Override
                        public void onFinish() {
                            send.setEnabled(true);
                            send.setBackgroundColor(Color.parseColor("#117408"));
                        }
                    }.start();
                    // send_no is checked before it is incremented, so the first ad shows on the
                    // 7th send. The reset to 1 followed by the +1 leaves 2, so later ads follow
                    // every 6th send (13th, 19th).
                    if(send_no%7 == 0){
                        mInterstitialAd.show();
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        send_no = 1;

                    }
                    send_no = send_no+1;


                }

            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's text is its state: "Stop" asks for confirmation, "Really ?"
                // disconnects, and any other text ("NEW" set here, or "New" set when a disconnect
                // is received) starts a new chat.
                if (stop.getText().toString().equals("Stop")) {
                    stop.setText("Really ?");
            }
                else if (stop.getText().toString().equals("Really ?")) {
                    me.setText("");
                    stop.setText("NEW");
                    stop.setBackgroundColor(Color.parseColor("#07388c"));
                    chatspace.addView(connected("Disconnected"));
                    send.setEnabled(false);
                    me.setEnabled(false);
                    scroll.post(new Runnable() {
                        public void run() {
                            scroll.fullScroll(View.FOCUS_DOWN);
                        }
                    });

                    // Same one-shot count read as sending: the marker is written at the next key,
                    // and then the peer inbox node is removed.
                    tmp2.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String s = dataSnapshot.getChildrenCount() + "";
                            tmp2.removeEventListener(this);
                            tmp2.child(s).setValue("Stranger Disconnected");
                            tmp2.removeValue();

                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {
                        }
                    });
                }
                else
                {
                    // Saves num plus one, where num is the value read in onCreate, then opens
                    // MainActivity marked as coming from this screen and closes this one.
                    editor.putInt("num",num+1);
                    editor.commit();
                    editor.apply();
                    Intent i = new Intent(Inchat.this, MainActivity.class);

                    i.putExtra("is_from","inchat");
                    startActivity(i);
                    finish();

    }

            }
        });
    }

    /**
     * Outgoing bubble aligned right, with a 70 px left margin that keeps it off the left edge;
     * setMargins takes pixels, not dp.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private TextView createNewTextView_send(String text)
    {

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(70,5,10,5); // left, top, right, bottom
        final TextView textView = new TextView(this);
        lparams.gravity = Gravity.RIGHT;
        textView.setBackgroundResource(R.drawable.corner);
        textView.setLayoutParams(lparams);
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setGravity(Gravity.RIGHT);
        textView.setTextSize(16);
        textView.setText(text);
        return textView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private TextView createNewTextView_recieved(String text)
    {
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final TextView textView = new TextView(this);
        textView.setLayoutParams(lparams);
        // The margins are set after setLayoutParams but on the same params object, so they still
        // take effect at layout.
        lparams.setMargins(10,5,70,5);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.LEFT);
        textView.setBackgroundResource(R.drawable.recieved);
        textView.setTextSize(16);
        textView.setText(text);
        return textView;
    }

    /**
     * A 350 by 350 px, centre-cropped image that Picasso fills asynchronously; tapping it opens
     * the zoomable viewer through addListner.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private ImageView createNewImageView_send(final String imageurl,final ScrollView scroll)
    {
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(350,350);
        ImageView imageView = new ImageView(this);
        lparams.setMargins(70,10,10,5); // left, top, right, bottom
        lparams.gravity = Gravity.RIGHT;
        imageView.setLayoutParams(lparams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(this).load(imageurl).into(imageView);
        scroll.post(new Runnable() {
            public void run() {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
        addListner(imageView,imageurl);
        return imageView;
    }

    /**
     * Each tap builds a new dialog, loads the URL into its image and attaches a PhotoViewAttacher
     * for pinch zoom; the attacher is kept in a field and replaces the previous one.
     */
    private void addListner(ImageView imageView,final String url)
    {
        imageView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                final Dialog dialog = new Dialog(Inchat.this);
                dialog.setContentView(R.layout.imageviewer_dialog);
                ImageView image = dialog.findViewById(R.id.image);
                Picasso.with(Inchat.this).load(url).into(image);
                photoViewAttacher = new PhotoViewAttacher(image);

                Button dialogButton = dialog.findViewById(R.id.dialogButtonCancel);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Spinner shown in the chat while an upload runs, sized and aligned like a sent image;
     * storeUrl removes it once the download URL arrives.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private ProgressBar addProgressDialogView(final ScrollView scroll)
    {
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(350,350);
        ProgressBar progress = new ProgressBar(this,null,android.R.attr.progressBarStyleSmall);
        lparams.setMargins(70,10,10,5);
        lparams.gravity = Gravity.RIGHT;
        progress.setLayoutParams(lparams);
        scroll.post(new Runnable() {
            public void run() {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });

        return progress;
    }

    /**
     * Received image bubble aligned left; the image loads only when isAppStorageUrl accepts the
     * URL, and otherwise an empty 350 by 350 px view is shown.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private ImageView createNewImageView_recieve(final String imgurl)
    {
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(350,350);
        ImageView imageView = new ImageView(this);
        lparams.setMargins(10,10,70,5); // left, top, right, bottom
        lparams.gravity = Gravity.LEFT;
        imageView.setLayoutParams(lparams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isAppStorageUrl(imgurl))
        {
            Picasso.with(this).load(imgurl).into(imageView);
        }
        return imageView;
    }

    /**
     * getReferenceFromUrl throws IllegalArgumentException for a URL that the default Storage
     * instance cannot turn into a reference; the reference is built only as this test and then
     * discarded.
     */
    private boolean isAppStorageUrl(String url)
    {
        try {
            FirebaseStorage.getInstance().getReferenceFromUrl(url);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }


    /**
     * Full-width, centred, bold banner for status lines; the two disconnect texts turn it red and
     * also disable the message box.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private TextView connected(String text)
    {
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        final TextView textView = new TextView(this);
        textView.setLayoutParams(lparams);
        lparams.setMargins(10,5,10,5); // left, top, right, bottom

        textView.setTypeface(null, Typeface.BOLD);
        if(text.equals("Stranger Disconnected") || text.equals("Disconnected"))
        {
            textView.setTextColor(Color.RED);
            me.setEnabled(false);
        }
        else
        {
            textView.setTextColor(Color.BLACK);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.connectedshape);
        textView.setTextSize(16);
        textView.setText(text);
        return textView;
    }

    /**
     * Opens the system chooser for any image type; the result comes back to onActivityResult under
     * PICK_IMAGE_REQUEST.
     */
    private void showFileChooser(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    /**
     * Only a successful pick that returns a content URI goes further. The URI is kept in filePath
     * for uploadFile, and a decode IOException is only printed, so no dialog appears.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null){
            filePath = data.getData();
            try {
                // Decodes the whole picked image into memory, only to show it in the preview.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                uploadConfirmationDialog(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * OK dismisses the dialog and uploads from filePath; Cancel only dismisses and leaves filePath
     * set.
     */
    private void uploadConfirmationDialog(Bitmap bitmap){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.file_upload_confirmation_dialog);
        ImageView selected_Image = dialog.findViewById(R.id.image);
        selected_Image.setImageBitmap(bitmap);
        Button ok_Button = dialog.findViewById(R.id.dialogButtonOK);
        Button cancel_Button = dialog.findViewById(R.id.dialogButtonCancel);

        ok_Button.setOnClickListener(new View.OnClickListener() {// ok button
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                uploadFile();

            }
        });



        cancel_Button.setOnClickListener(new View.OnClickListener() {// cancel button
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();


    }
    /**
     * The placeholder is added before the asynchronous upload starts. Success goes on to fetch the
     * download URL, failure shows a toast, and the progress listener does nothing.
     */
    private void uploadFile(){
        if(filePath != null){
            final ProgressBar progressBar = addProgressDialogView(scroll);
            chatspace.addView(progressBar);
            // Each upload is named with a new random UUID under images/, so it gets a path of its
            // own.
            final StorageReference riversRef = storageReference.child("images/"+ UUID.randomUUID().toString());
            UploadTask uploadTask = riversRef.putFile(filePath);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // progressDialog here is the layout's ProgressBar, not the pd wait dialog.
                    progressDialog.clearAnimation();
                    getAndStoreUrl(riversRef,progressBar);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    progressDialog.clearAnimation();
                    Toast toast = Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG);
                    toast.show();


                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                }
            });
        }
    }
    /**
     * Second asynchronous step: the sent link is the download URL, not the storage path, so the
     * upload is only shared once this lookup succeeds.
     */
    private void getAndStoreUrl(StorageReference sr,final ProgressBar progressBar){
        sr.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                storeUrl(uri.toString(),progressBar);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast toast = Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG);
                toast.show();
            }
        });

    }

    /**
     * Runs from the Task success callback on the main thread, so it touches views directly. It
     * swaps the placeholder for the image, sends "img:" plus the URL to the peer inbox at the next
     * key, and starts the same three-second Send lock as a text message.
     */
    private void storeUrl(final String url,ProgressBar progressBar) {
        chatspace.removeView(progressBar);
        chatspace.addView(createNewImageView_send(url, scroll));
        tmp2.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String s = dataSnapshot.getChildrenCount() + "";
                        tmp2.removeEventListener(this);
                        tmp2.child(s).setValue("img:" + url);
                        // Set the same way as after a text send.
                        chat_key = tmp2.getParent().getKey();
                    }


                        @Override
                        public void onCancelled (FirebaseError firebaseError){
                        }
                    });
        timer = new CountDownTimer(3000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                send.setEnabled(false);
                send.setBackgroundColor(Color.parseColor("#5b5e63"));
            }

            @Override
            public void onFinish() {
                scroll.post(new Runnable() {
                    public void run() {
                        scroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
                send.setEnabled(true);
               send.setBackgroundColor(Color.parseColor("#117408"));
            }
        }.start();
    }


    /**
     * Walks up from v, setting each ancestor View's width to WRAP_CONTENT while leaving v's own
     * width as it is. The loop stops at the first parent that is not a View, such as the window
     * root, and the last View reached is asked to lay out again, which re-measures everything
     * below it.
     */
    protected void forceWrapContent(View v){
        ViewParent parent=v.getParent();
        while(null != parent)
        {
            try{
                v=(View) parent;
            }
            catch(ClassCastException cce){
                // the parent is not a view, stop climbing
                break;
            }
            v.getLayoutParams().width=RelativeLayout.LayoutParams.WRAP_CONTENT;

            parent=v.getParent();

        }
        v.requestLayout();
    }

    /**
     * firstOrSecond holds the peer's slot name. This side writes its flag under that name and
     * reads the one under its own name, the mirror of what the peer does, so each side reads what
     * the other writes. The node's key is the chat id with "istyping" appended directly.
     */
    private void checkForOtherUserTypingStatus() {
        if (firstOrSecond.equals("first")) {
            ref_get = new Firebase("https://chatdb.example/tamil/" + id_ + "istyping/" + "second");
            ref_set = new Firebase("https://chatdb.example/tamil/" + id_ + "istyping/" + "first");
        } else {
            ref_get = new Firebase("https://chatdb.example/tamil/" + id_ + "istyping/" + "first");
            ref_set = new Firebase("https://chatdb.example/tamil/" + id_ + "istyping/" + "second");
        }
        // onChildAdded also fires for children already present when the listener attaches, so the
        // peer's current state shows at once. The values arrive as Boolean and are compared by
        // their text.
        typingListener = ref_get.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                if (dataSnapshot.getValue().toString().equals("true")) {
                    updateTypingViewVisibility(true);
                } else if (dataSnapshot.getValue().toString().equals("false")) {
                    updateTypingViewVisibility(false);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                if(dataSnapshot.getValue()!=null)
                {
                    if (dataSnapshot.getValue().toString().equals("true")) {
                        updateTypingViewVisibility(true);
                    } else if (dataSnapshot.getValue().toString().equals("false")) {
                        updateTypingViewVisibility(false);

                    }

                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    private void updateTypingViewVisibility(boolean show) {
        if (show) {
            TV_istyping.setVisibility(View.VISIBLE);
            scroll.fullScroll(ScrollView.FOCUS_DOWN);
        }
       else {
            TV_istyping.setVisibility(View.GONE);
        }
        // Besides the immediate scroll when showing, this posted scroll runs after the layout
        // pass, so a label that has just become visible is included.
        scroll.post(new Runnable() {
            public void run() {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
    /**
     * Shows an interstitial that finished loading while the screen was in the background, for
     * example while the image chooser was open.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(mInterstitialAd!=null)
        {
            if(mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
            }
        }
    }

    /**
     * Detaches the inbox and typing listeners, which would otherwise keep the closed chat reading
     * and clearing the inbox, and releases the notification player.
     */
    @Override
    protected void onDestroy()
    {
        tmp.removeEventListener(inboxListener);
        ref_get.removeEventListener(typingListener);
        // MediaPlayer.create returns null when the player could not be made.
        if(mediaPlayer!=null)
        {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
