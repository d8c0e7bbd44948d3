/*
 * Runs a chat with one other user about a single dream, with text and hold-to-record voice
 * messages stored in Firebase Realtime Database under Chats/<dreamId>. onCreate reads the other
 * party's Firebase id, the dream id and the dream owner's id from the intent. It fetches the
 * owner's name and job over the REST API and listens on AdUs/<other id>. Every change there calls
 * readMessage, which moves the one listener on the dream's chat node and rebuilds the adapter; both
 * listeners are removed when the screen is destroyed. Voice notes are recorded each to a local file
 * of its own and uploaded to Firebase Storage under audio/. Each note's download URL is pushed as a
 * message before its local file is deleted.
 */
package com.dravito.fsrhilmkapp.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.ClientData;
import com.dravito.fsrhilmkapp.model.Message;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.viewmodel.MessageAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterpreterChat extends AppCompatActivity{
    ImageView sendMessege;
    ImageButton sendRecored;
    EditText messege;
    Chronometer chronometer;
    MediaRecorder recorder;
    NetworkUtils networkUtils;
    /**
     * fileName is the local path of the latest recording, chosen fresh for each one, while nameFile
     * is the remote name chosen fresh for each upload.
     */
    String fileName;
    String nameFile;
    RecyclerView recyclerView;
    /**
     * Replaced by each readMessage call and cleared and refilled on every change to the chat node.
     */
    ArrayList<Message> list;
    StorageReference storage;
    String audioUri;
    MessageAdapter messageAdapter;
    /**
     * Starts as the AdUs/<other id> node and is later reassigned to the database root inside
     * readMessage.
     */
    DatabaseReference databaseReference;
    /**
     * The listener on AdUs/<other id> and the one on the chat node, kept to be removed.
     */
    ValueEventListener userListener, chatListener;
    /**
     * This user's Firebase id, read from preferences. userFirebaseId holds the other party's id,
     * taken from the intent.
     */
    String firebaseUser;
    String userFirebaseId;
    TextView chat_dreamactivityname,chat_dreamactivityjob;
    String userId;
    private static final int PERMISSIONS_REQUEST_CODE = 7;
    /**
     * Key of the chat node; every message for this dream is written to and read from
     * Chats/<dreamId>.
     */
    private String dreamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interpreter_chat);
        Toolbar toolbar=findViewById(R.id.interpreter_chat_toolbar);
        setSupportActionBar(toolbar);

        sendMessege=findViewById(R.id.image_send);
        sendRecored=findViewById(R.id.image_recored);
        messege=findViewById(R.id.edit_messege);
        recyclerView=findViewById(R.id.recyclerView);
        chronometer=findViewById(R.id.chronometer1);
        chat_dreamactivityname=findViewById(R.id.chat_dreamactivityname);
        chat_dreamactivityjob=findViewById(R.id.chat_dreamactivityjob);
        networkUtils=NetworkUtils.getsInstance();

        storage= FirebaseStorage.getInstance().getReference();

        // Recordings go to external storage; startRecording gives each one a name of its own, so
        // a new recording never touches one that is still being uploaded.
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        fileName += "/audiorecordtest.3gp";

        SharedPreferences preferences = InterpreterChat.this.getSharedPreferences("userData", Context.MODE_PRIVATE);
        firebaseUser = preferences.getString("FireBaseId", null);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        // stackFromEnd anchors the list at the bottom, so the newest messages are the ones
        // visible.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        if (getIntent() != null) {

            // These keys carry a "FromInterpreterMain" prefix and must match what the launching
            // screen puts.
            userFirebaseId=getIntent().getStringExtra("FromInterpreterMainClientFireBaseId");
            dreamId=getIntent().getStringExtra("FromInterpreterMainDreamId");
            userId= getIntent().getStringExtra("FromInterpreterMainDreamOwner");
            String token = preferences.getString("token",null);
            // Runs asynchronously; the header text fills in only when the response arrives.
            getUserInfo(userId,token);
        }

        // Any change under the other party's AdUs node triggers a fresh readMessage.
        databaseReference= FirebaseDatabase.getInstance().getReference("AdUs").child(userFirebaseId);

        sendRecored.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recording needs both the microphone and the storage permission. If either is
                // missing, the touch only starts the permission flow and nothing is recorded.
                if (ContextCompat.checkSelfPermission(InterpreterChat.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(InterpreterChat.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission();
                    return false;

                } else {
                    // Pressing starts the recorder and the chronometer, and releasing (or a
                    // cancelled gesture) stops both and begins the upload. Returning false leaves
                    // the event unconsumed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startRecording();
                        startCount();
                    }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        stopRecording();
                        stopCount();
                    }
                }
                return false;
            }
        });


        sendMessege.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageText=messege.getText().toString();
                // Empty text is never sent, but the input box is cleared either way.
                if(!messageText.equals("")){
                    sendMessage(firebaseUser,userFirebaseId,messageText);
                }
                messege.setText("");

            }
        });


        userListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each change here calls readMessage again, which builds a new list and moves the
                // listener on the chat node.
                readMessage(firebaseUser,userFirebaseId);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners would otherwise outlive the screen and keep rebuilding its list.
        FirebaseDatabase.getInstance().getReference("AdUs").child(userFirebaseId).removeEventListener(userListener);
        if (chatListener != null) {
            FirebaseDatabase.getInstance().getReference().child("Chats").child(dreamId).removeEventListener(chatListener);
        }
        if (messageAdapter != null) {
            messageAdapter.releasePlayer();
        }
    }
    /*----------  Record audio handle ---------- */
    private void requestPermission() {
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Explain first if the user has already denied the permissions, otherwise ask directly
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            showExplanationDialog();

        } else {
            // The outcome arrives in onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE.
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
        }
    }
    /** Provide an explanation to the user, and inviting them to change their decision */
    private void showExplanationDialog() {
        // The positive button asks again for the same two permissions with the same code, and the
        // negative button just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage("يجب إعطاء التطبيق الإذن اللازم لتسجيل الصوت ")
                .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Show the user a standard Android permissions request user interface.
                        ActivityCompat.requestPermissions(InterpreterChat.this,new String[]{
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },PERMISSIONS_REQUEST_CODE);
                    }
                })
                .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults){

        switch (requestCode){
            case PERMISSIONS_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        &&  grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // grantResults follows the order of the requested array: index 0 is
                    // RECORD_AUDIO and index 1 is WRITE_EXTERNAL_STORAGE. Once both are granted,
                    // the touch listener is swapped for the one in recode.
                    recode();

                }
                break;
        }
    }
    /**
     * Installs the same press-and-release handling as onCreate, but without the permission check.
     */
    public void recode(){

        sendRecored.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                    startCount();
                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    stopRecording();
                    stopCount();
                }
                return false;
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getMenuInflater();
        // The inflated error_item is handled in onOptionsItemSelected, where it opens the report
        // sheet.
        inflater.inflate(R.menu.error_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId()==R.id.error_item){

            ReportBottomSheet reportBottomSheet=new ReportBottomSheet();
            // The sheet's own tag is used as the fragment tag.
            reportBottomSheet.show(getSupportFragmentManager(),reportBottomSheet.getTag());
        }
        return super.onOptionsItemSelected(item);
    }

    /*
        Save an audio message with its uri in firebase
    */
    private void sendAudio(String sender,String receiver,String audio){
        // An audio message carries sender, receiver, audio URL and date but no text. push() stores
        // it under a generated key that sorts in insertion order.
        DatabaseReference reference =FirebaseDatabase.getInstance().getReference();
        Message chat=new Message();
        chat.setSender(sender);
        chat.setReceiver(receiver);
        chat.setAudio(audio);
        chat.setDate(getDate());
        reference.child("Chats").child(dreamId).push().setValue(chat);
    }
    /*
        Send a text message to firebase
    */
    private void sendMessage(String sender,String receiver,String massege){
        DatabaseReference reference =FirebaseDatabase.getInstance().getReference();
        String currentDateAndTime = getDate();
        Message chat=new Message(sender,receiver,massege,currentDateAndTime);
        // Text and audio messages share the Chats/<dreamId> node, so readMessage shows both in one
        // list.
        reference.child("Chats").child(dreamId).push().setValue(chat);
    }


    private String getDate(){
        // Gives minute precision with two spaces between date and time, such as year-month-day,
        // then 24-hour hour:minute. It uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        return sdf.format(new Date());
    }

    /*
        Read message data from firebase
    */
    private void readMessage(final String myId,final String userId) {

        list = new ArrayList<>();
        databaseReference=FirebaseDatabase.getInstance().getReference();
        // The previous call's listener is removed, so one listener follows the chat. Each snapshot
        // holds the whole chat node, so the list is rebuilt from scratch on every change.
        if (chatListener != null) {
            databaseReference.child("Chats").child(dreamId).removeEventListener(chatListener);
        }
        chatListener = databaseReference.child("Chats").child(dreamId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                list.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Message chat = snapshot.getValue(Message.class);
                    try {
                        // Keeps only messages exchanged between the two ids in either direction. A
                        // message from A to B and one from B to A both pass, but one from A to C
                        // does not.
                        if (chat.getSender().equals(myId) && chat.getReceiver().equals(userId) ||
                                chat.getSender().equals(userId) && chat.getReceiver().equals(myId)) {
                            list.add(chat);
                        }
                    }catch (NullPointerException e){

                        e.getMessage();

                    }


                }
                // A new adapter is set on every change instead of notifying the old one, and the
                // view then jumps to the last message. The old adapter's player goes with its rows.
                if (messageAdapter != null) {
                    messageAdapter.releasePlayer();
                }
                messageAdapter = new MessageAdapter(InterpreterChat.this, list,myId);
                recyclerView.setAdapter(messageAdapter);
                recyclerView.scrollToPosition(list.size() - 1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    // Start recording function
    private void startRecording() {
       // A new recorder is created for each press and writes 3GP with AMR-NB audio to a new
       // fileName. MediaRecorder needs the source, then the format, then the output file and
       // encoder, all before prepare. If prepare fails the recorder is not started, and
       // stopRecording then finds nothing to stop.
       recorder = new MediaRecorder();
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".3gp";
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }
    // Stop recording function
    private void stopRecording() {
        // Stop and release come before uploadFile so the file is complete when it is read. Nulling
        // the recorder means the next press builds a fresh one. stop throws when nothing was
        // captured, e.g. after a very short press: then there is no note to upload.
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            recorder.release();
            recorder = null;
            deleteFile(new File(fileName));
            return;
        }
        recorder.release();
        recorder = null;
        uploadFile();
    }
    // Start count chronometer function
    private void startCount(){
        chronometer.setVisibility(View.VISIBLE);
        // Setting the base to now makes the display count from zero. stopCount hides it and resets
        // the base for the next recording.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }
    // Stop count chronometer function
    private void stopCount(){
        chronometer.setVisibility(View.GONE);
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime());
    }
    /*
        Upload audio file to firebase storage
        and send its uri as a message
    */
    private void uploadFile(){
        // The remote name is the current time in epoch milliseconds plus ".3gp", so each upload
        // gets its own object under audio/.
        nameFile=Calendar.getInstance().getTimeInMillis()+".3gp";
        final StorageReference filepath;
        final File recording = new File(fileName);
        filepath=storage.child("audio").child(nameFile);
        // If either step fails, the local file is removed and the user is told the note was not
        // sent.
        final OnFailureListener failure = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                deleteFile(recording);
                Toast.makeText(InterpreterChat.this, "حدث خطأ أثناء إرسال التسجيل الصوتي , حاول مجدداً", Toast.LENGTH_SHORT).show();
            }
        };
        // Works in two steps: upload, then fetch the download URL. Only when both succeed is the
        // URL sent as an audio message.
        filepath.putFile(Uri.fromFile(recording)).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        deleteFile(recording);
                        audioUri=uri.toString();
                        sendAudio(firebaseUser,userFirebaseId,audioUri);
                    }
                }).addOnFailureListener(failure);
            }
        }).addOnFailureListener(failure);
    }
    // when upload finishes delete the local recording file
    private void deleteFile(File file){
        // The boolean result of delete is not checked.
        file.delete();
    }
    /*
        Get User data like his name  to show it in screen
     */
    private void getUserInfo(String userId, String authorization){

        // Retrofit's enqueue runs the request off the main thread and calls back on the main
        // thread on Android, so setting view text here is allowed. Only a successful response with
        // a body fills the name and job views, and any other outcome leaves them unchanged.
        networkUtils.getNetworkRequests().getSingleUserData(authorization,userId).enqueue(new Callback<ClientData>() {
            @Override
            public void onResponse(Call<ClientData> call, Response<ClientData> response) {
                if (response.isSuccessful() && response.body()!=null){

                    chat_dreamactivityname.setText(response.body().getName());
                    chat_dreamactivityjob.setText(response.body().getJobDescription());

                }
            }

            @Override
            public void onFailure(Call<ClientData> call, Throwable t) {

            }
        });
    }
}
