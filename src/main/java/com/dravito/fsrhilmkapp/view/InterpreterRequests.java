/*
 * Shows one dream request to an interpreter and lets them answer it. setData fills the screen from
 * the launching Intent, starts a Firebase listener that looks for an audio message between this
 * user and the client, and requests the dream owner's profile over Retrofit into a LiveData that
 * the activity observes. The interpreter types an explanation, and sendExplantion posts it to the
 * server; a non-empty explanation echoed back opens a dialog whose dismissal restarts
 * InterpreterMainWindow in a cleared task. If the Intent already carries an explanation, the text
 * field is locked and the button opens InterpreterChat instead. The play button, pause button and
 * seek bar drive one MediaPlayer through playState, and a Handler loop keeps the seek bar in step.
 * The player, the loop and the listener are let go when the screen is destroyed.
 */
package com.dravito.fsrhilmkapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.DreamDesc;
import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.Message;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.model.Value;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterpreterRequests extends AppCompatActivity {

    TextView name_text_view;

    TextView id_text_view;

    TextView age_text_view;

    TextView sex_text_view;

    TextView userDream;

    TextView date_text_view;

    EditText interpreterDescEditText;

    Button button;

    ConstraintLayout media;

    ImageView play;

    ImageView pause;

    SeekBar seekBar;

    /**
     * Created once in onCreate; getUserDataFromServer returns this same instance on every call and
     * fills it when a response arrives.
     */
    MutableLiveData<InterpreterData> userData;
    NetworkUtils networkUtils;
    /**
     * audioUri is written only by the readMessage listener and read by play(); the media panel
     * stays hidden until a matching audio message sets it, so play cannot be tapped before then.
     */
    String userId, clinteFirebaseID, audioUri, token;
    /**
     * Copied from id_text_view after setData has filled that view from the Intent.
     */
    private String dreamId;
    private DatabaseReference databaseReference;
    private ValueEventListener audioListener;
    MediaPlayer mediaPlayer;
    /**
     * Kept in a field so the seek bar runnable can re-post itself from inside run().
     */
    Runnable mRunnable;
    Handler mHandler = new Handler();
    // 1 = not started, 2 = playing, 3 = paused
    int position, playState = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interpreter_requests);
        networkUtils = NetworkUtils.getsInstance();
        setSupportActionBar(findViewById(R.id.interpreter_requests_toolbar));
        name_text_view = findViewById(R.id.done_dream_request_name);
        id_text_view = findViewById(R.id.done_dream_request_id);
        age_text_view = findViewById(R.id.done_dream_request_age);
        sex_text_view = findViewById(R.id.done_dream_request_sex);
        userDream = findViewById(R.id.done_dream_request_discription);
        date_text_view = findViewById(R.id.creation_dream_date);
        interpreterDescEditText = findViewById(R.id.done_dream_request_desc);
        button = findViewById(R.id.finalButton);
        userDream.setMovementMethod(new ScrollingMovementMethod());
        userData = new MutableLiveData<>();
        media = findViewById(R.id.media);
        play = findViewById(R.id.image_play);
        pause = findViewById(R.id.image_pause);
        seekBar = findViewById(R.id.seekBar);
        // Must run before dreamId is read, because it is what fills id_text_view; it also starts
        // readMessage and the profile request.
        setData();
        dreamId = id_text_view.getText().toString();

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 1 play() builds and prepares a fresh MediaPlayer. The icons swap and
                // the state moves to 2 only if play returns without an IOException; otherwise
                // the state stays 1 and the next tap tries again.
                if (playState == 1) {
                    try {
                        play();
                        play.setVisibility(View.GONE);
                        pause.setVisibility(View.VISIBLE);
                        playState++;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // State 3 means paused: playback resumes at the saved position and the state
                    // moves back to 2. In state 2 the play icon is hidden, so nothing happens
                    // here.
                    if (playState == 3) {
                        mediaPlayer.seekTo(position);
                        mediaPlayer.start();
                        play.setVisibility(View.GONE);
                        pause.setVisibility(View.VISIBLE);
                        playState--;
                    }
                }

            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while playing. The position is saved so the play button can seekTo it
                // later, and the state moves from 2 to 3.
                if (playState == 2) {
                    mediaPlayer.pause();
                    position = mediaPlayer.getCurrentPosition();
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    playState++;
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek bar units are 10 ms each, so progress 150 seeks to 1500 ms. The fromUser
                // test keeps the handler's own setProgress calls from seeking the player back in a
                // loop.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress * 10);
                    position = mediaPlayer.getCurrentPosition();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        databaseReference.child("Audio").child(dreamId).removeEventListener(audioListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding error_item, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.error_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.error_item) {
            ReportBottomSheet reportBottomSheet = new ReportBottomSheet();
            reportBottomSheet.show(getSupportFragmentManager(), reportBottomSheet.getTag());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the media panel, then keeps a listener on Audio/<dream id> until the screen is
     * destroyed. Every change walks all children, and later matches with audio overwrite audioUri,
     * so the last matching child that has audio wins; the getAudio test covers both directions.
     */
    private void readMessage(final String myId, final String userId) {
        media.setVisibility(View.GONE);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        audioListener = databaseReference.child("Audio").child(id_text_view.getText().toString()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot messageSnapshot : snapshot.getChildren()) {
                    Message message = messageSnapshot.getValue(Message.class);
                    try {
                        if ((message.getSender().equals(myId) && message.getReceiver().equals(userId) || message.getSender().equals(userId) && message.getReceiver().equals(myId)) && message.getAudio() != null) {
                            audioUri = message.getAudio();
                            if (audioUri != null) {
                                media.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (NullPointerException e) {
                        e.getMessage();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Releases the previous player and makes a new one on every call from state 1. It is prepared
     * off the UI thread, and the prepared listener starts playback; seekbar() runs there so that
     * getDuration returns the clip length. An IOException from setDataSource propagates to the
     * click handler, which leaves playState at 1. At the end of the clip, or when it cannot be
     * played, the play icon comes back, the state returns to 1 and the seek bar updates stop.
     */
    private void play() throws IOException {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioUri);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    seekbar();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mHandler.removeCallbacks(mRunnable);
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    playState = 1;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        mediaPlayer.prepareAsync();
    }

    /**
     * Scales the bar so one unit is 10 ms; a 65,000 ms clip gives a max of 6500. The runnable
     * re-posts itself every 10 ms until the clip completes or the screen is destroyed. When the
     * current position equals the duration, it restores the play icon and resets playState to 1,
     * so the next tap builds a new player. Each tick sets progress to position / 10; 1234 ms shows
     * as 123.
     */
    private void seekbar() {
        seekBar.setMax(mediaPlayer.getDuration() / 10);
        mHandler.postDelayed(mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    playState = 1;
                }
                if (mediaPlayer != null) {
                    int mCurrentPosition = mediaPlayer.getCurrentPosition() / 10;
                    seekBar.setProgress(mCurrentPosition);
                }
                mHandler.postDelayed(mRunnable, 10);
            }
        }, 10);

    }

    /**
     * With an empty field, it sets an error on the field and sends nothing. Otherwise it wraps the
     * text in a DreamDesc and sends it for the dream id shown on screen.
     */
    public void sendExplantion(View view) {
        if (interpreterDescEditText.getText().toString().isEmpty()) {
            interpreterDescEditText.setError("قم بإدخال الرد اولاً");
        } else {
            DreamDesc dreamDesc = new DreamDesc();
            dreamDesc.setExplanation(interpreterDescEditText.getText().toString());
            sendExplanationToServer(id_text_view.getText().toString(), dreamDesc);
        }
    }


    /**
     * Reads the dream text, date, id, owner and client Firebase id from Intent extras. It reads
     * this user's id from the "userData" preferences under "FireBaseId" and pairs it with the
     * client id for readMessage. The observer is tied to this activity's lifecycle. Name and sex
     * replace their views' text, while age is appended to whatever age_text_view already shows.
     */
    private void setData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            userDream.setText(intent.getStringExtra("FromInterpreterMainUserDream"));
            date_text_view.setText(intent.getStringExtra("FromInterpreterMainCreationDate"));
            date_text_view.setTextColor(getResources().getColor(R.color.mainColor));
            id_text_view.setText(intent.getStringExtra("FromInterpreterMainDreamId"));
            userId = intent.getStringExtra("FromInterpreterMainDreamOwner");
            clinteFirebaseID = intent.getStringExtra("FromInterpreterMainClientFireBaseId");
            SharedPreferences sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
            String myId = sharedPreferences.getString("FireBaseId", null);
            readMessage(myId, clinteFirebaseID);
            getUserDataFromServer(userId).observe(this, new Observer<InterpreterData>() {
                @Override
                public void onChanged(InterpreterData interpreterDatas) {
                    name_text_view.setText(interpreterDatas.getName());
                    sex_text_view.setText(interpreterDatas.getSex());
                    age_text_view.append(interpreterDatas.getAge());
                }
            });

            // An existing explanation extra means the dream is already answered. The field is
            // disabled, the button is relabelled, and its click listener is replaced so it opens
            // InterpreterChat with the client id, dream id and owner.
            if (intent.getStringExtra("FromInterpreterMainExplanation") != null) {
                interpreterDescEditText.setText(intent.getStringExtra("FromInterpreterMainExplanation"));
                interpreterDescEditText.setEnabled(false);
                button.setText("الإنتقال إلى المحادثة");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent chatIntent = new Intent(InterpreterRequests.this, InterpreterChat.class);
                        chatIntent.putExtra("FromInterpreterMainClientFireBaseId", intent.getStringExtra("FromInterpreterMainClientFireBaseId"));
                        chatIntent.putExtra("FromInterpreterMainDreamId", id_text_view.getText().toString());
                        chatIntent.putExtra("FromInterpreterMainDreamOwner", userId);
                        startActivity(chatIntent);
                    }
                });
            }
        }
    }


    /**
     * Reads the token from preferences; if it is absent, Java string concatenation makes the
     * header "Bearer null". The method returns userData at once, and the value arrives later in
     * the Retrofit callback on the main thread, which is why setValue is used. A null body and a
     * network failure both show the same toast and leave userData unchanged, so the observer does
     * not fire.
     */
    public LiveData<InterpreterData> getUserDataFromServer(String userId) {
        String token;
        SharedPreferences sharedpreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", null);
        Call<InterpreterData> userDataCall = networkUtils.getNetworkRequests().getSingleInterpreterData("Bearer " + token
                , userId);
        userDataCall.enqueue(new Callback<InterpreterData>() {
            @Override
            public void onResponse(Call<InterpreterData> call, Response<InterpreterData> response) {
                if (response.body() != null) {
                    userData.setValue(response.body());
                } else {
                    Toast.makeText(InterpreterRequests.this, "حدث خطأ أثناء الإتصال بالخادم , تفقد جودة" +
                            " الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<InterpreterData> call, Throwable t) {
                Toast.makeText(InterpreterRequests.this, "حدث خطأ أثناء الإتصال بالخادم , تفقد جودة" +
                        " الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
            }
        });
        return userData;

    }

    /**
     * The dream is addressed by a relative path built from the id, so id 42 gives
     * "odata/Dreams(42)". Success needs a non-null body with a non-empty explanation; then the
     * dialog shows and the field takes the server's text.
     */
    private void sendExplanationToServer(String id, DreamDesc dreamDesc) {
        SharedPreferences sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", null);
        networkUtils.getNetworkRequests().explianDream("Bearer " + token,
                "odata/Dreams(" + id + ")", dreamDesc).enqueue(new Callback<Value>() {
            @Override
            public void onResponse(Call<Value> call, Response<Value> response) {
                if (response.body() != null) {
                    if (!response.body().getExplanation().isEmpty()) {
                        setSuccessDialog();
                        interpreterDescEditText.setText(response.body().getExplanation());
                    }
                } else {
                    Toast.makeText(InterpreterRequests.this, "حصل خطأ أثناء الإتصال بالخادم"
                            + " , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Value> call, Throwable t) {
                Toast.makeText(InterpreterRequests.this, "حصل خطأ أثناء الإتصال " +
                        "بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tapping the dialog's picture dismisses it. Any dismissal, whether from that tap or
     * otherwise, starts InterpreterMainWindow with NEW_TASK | CLEAR_TASK, which clears the
     * existing task so Back does not return to this screen.
     */
    private void setSuccessDialog() {
        final Dialog alertDialog = new Dialog(InterpreterRequests.this);
        alertDialog.setContentView(R.layout.send_dream_dialog);
        ImageView ok = alertDialog.findViewById(R.id.dialog_picture);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startActivity(new Intent(InterpreterRequests.this, InterpreterMainWindow.class).addFlags
                        (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
    }
}
