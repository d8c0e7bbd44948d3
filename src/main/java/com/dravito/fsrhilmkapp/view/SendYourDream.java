/*
 * Lets a user type a dream and submit it through SendDreamViewModel. When the server returns the
 * dream, the activity opens All_InterpreterActivity with its id. It also records a voice note
 * while a button is held, uploads it to Firebase Storage under "audio/", and plays it back from
 * the download URL with a seek bar and an elapsed:total label. Recording runs through these steps:
 * a permission check on touch, then recordAudio swaps in a press/release listener, then
 * startRecording, then stopRecording, then uploadFile. uploadFile only reveals the playback
 * controls once the download URL is known. Playback is driven by playState, and a checkbox can
 * lock a labelled three-field prefix onto the description. The player and its seek bar loop are
 * let go when the screen is destroyed.
 */
package com.dravito.fsrhilmkapp.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.DreamDesc;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.viewmodel.SendDreamViewModel;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class SendYourDream extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult; a result carrying any other code is ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 5;

    /**
     * Storage root set in findView; uploadFile and deleteFileFromFirebase both build the
     * "audio/<nameFile>" path from it.
     */
    StorageReference storage;

    SendDreamViewModel dreamViewModel;
    CheckBox send_dream_for_another_checkbox;
    EditText dreamDescription;
    TextView textView;

    ImageButton sendRecored;
    Chronometer chronometer;
    ImageView play, pause, image_delete;
    SeekBar seekBar;
    ConstraintLayout media;
    /**
     * Whole seconds, rewritten by getAudioStats on every seek bar tick.
     */
    int duration;


    MediaRecorder recorder;
    MediaPlayer mediaPlayer;

    /**
     * Playback offset in milliseconds, saved on pause or on a user drag and used when playback
     * resumes from state 3.
     */
    int position;
    /**
     * Download URL of the latest upload; play uses it as the data source, so it stays null until
     * an upload and URL lookup both succeed.
     */
    String audioUri;
    /**
     * Remote object name from the last upload; deleteFileFromFirebase deletes whatever name is
     * stored here.
     */
    String nameFile;
    /**
     * 1 means not started or finished, 2 playing, 3 paused. Play moves 1 to 2 and 3 to 2, pause
     * moves 2 to 3, and the seek bar runnable resets to 1 at the end of the track.
     */
    int playState = 1;
    Runnable mRunnable;
    Handler mHandler = new Handler();
    /**
     * Keeps the description's prefix while the checkbox is checked; removed when it is unchecked.
     */
    TextWatcher prefixWatcher;

    /**
     * Local path of the latest temporary recording, set afresh for each one in startRecording; the
     * recorder writes it, uploadFile reads it and deleteFile removes it.
     */
    String fileName = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_your_dream);

        // initilMedia must run before findView, because findView touches seekBar, which is looked
        // up in initilMedia.
        initilMedia();
        findView();

        Toolbar myToolbar = findViewById(R.id.send_dream_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        send_dream_for_another_checkbox = findViewById(R.id.send_dream_for_another_checkbox);

        dreamDescription = findViewById(R.id.dream_dicritpion_form_direct_user);
        dreamDescription.setMovementMethod(new ScrollingMovementMethod());

        dreamViewModel = ViewModelProviders.of(SendYourDream.this).get(SendDreamViewModel.class);
        dreamViewModel.setContext(SendYourDream.this);

        // Only registers the checkbox listener; nothing is shown until the box is toggled.
        checkDreamOwner();


        sendRecored.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Both permissions are required. If either is missing, the touch is consumed and
                // permission is requested. Otherwise recordAudio replaces this listener, so
                // recording is driven by the replacement's down/up handling rather than by this
                // call.
                if (ContextCompat.checkSelfPermission(SendYourDream.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(SendYourDream.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission();
                    return true;
                }
                recordAudio();
                return false;
            }
        });


        //button play
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // State 1 builds a new player from audioUri; state 3 resumes the existing player
                // at the saved position.
                if (playState == 1) {
                    textView.setVisibility(View.VISIBLE);
                    try {
                        play();
                        play.setVisibility(View.GONE);
                        pause.setVisibility(View.VISIBLE);
                        // If play throws, the buttons and playState stay as they were, so the next
                        // click tries again from state 1.
                        ++playState;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (playState == 3) {
                    mediaPlayer.seekTo(position);
                    mediaPlayer.start();
                    play.setVisibility(View.GONE);
                    pause.setVisibility(View.VISIBLE);
                    --playState;
                }
            }
        });
        //button pause
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause only acts while playing and stores the current offset for the resume
                // branch.
                if (playState == 2) {
                    mediaPlayer.pause();
                    position = mediaPlayer.getCurrentPosition();
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    ++playState;
                }
            }
        });


        //seek bar on change listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the runnable's own setProgress calls arrive with
                // fromUser false. Progress is in 10 ms units, so progress 250 seeks to 2,500 ms.
                if (mediaPlayer != null && (fromUser)) {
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.error_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only error_item is handled, by opening the report sheet; super is called for every item.
        switch (item.getItemId()) {
            case R.id.error_item:
                ReportBottomSheet reportBottomSheet = new ReportBottomSheet();
                reportBottomSheet.show(getSupportFragmentManager(), reportBottomSheet.getTag());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can serve as a click handler. An empty description shows a toast and
     * sends nothing; otherwise a progress dialog stays up until the response arrives.
     */
    public void goToInterpreterPageWithDreamDescription(View view) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);

        if (!dreamDescription.getText().toString().isEmpty()) {
            dialog.show();
            final Intent intent = new Intent(this, All_InterpreterActivity.class);
            DreamDesc dreamDesc = new DreamDesc();
            dreamDesc.setDescription(dreamDescription.getText().toString());
            SharedPreferences sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
            // Null is passed through unchanged if "userData" holds no token.
            String token = sharedPreferences.getString("token", null);
            dreamViewModel.sendUserDream(token, dreamDesc).observe(this, new Observer<SendDreamViewModel.DreamResponseData>() {
                @Override
                public void onChanged(SendDreamViewModel.DreamResponseData dreamResponse) {

                    // A non-empty description in the response counts as success. The extras carry
                    // the response id as a string plus the text currently in the box, not the
                    // response's description.
                    if (!dreamResponse.getDescription().isEmpty()) {

                        intent.putExtra("dreamId", String.valueOf(dreamResponse.getId()));
                        intent.putExtra("dreamDesc", dreamDescription.getText().toString());
                        dialog.dismiss();
                        startActivity(intent);

                    } else {
                        Toast.makeText(SendYourDream.this, "حدث خطأ أثناء إرسال الرؤية , حاول مجدداً"
                                , Toast.LENGTH_SHORT).show();
                        dialog.dismiss();

                    }
                }
            });

        } else
            Toast.makeText(this, "قم بإدخال الرؤية", Toast.LENGTH_SHORT).show();

    }

    private void findView() {
        sendRecored = findViewById(R.id.image_recored1);
        chronometer = findViewById(R.id.chronometer);
        media = findViewById(R.id.media3);
        image_delete = findViewById(R.id.image_delete);

        storage = FirebaseStorage.getInstance().getReference();

        // Recordings go to external storage; startRecording gives each one a name of its own, so a
        // new recording never touches one that is still being uploaded.
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        fileName += "/audiorecordtest.3gp";

        seekBar.setProgress(0);
    }


    private void requestPermission() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If the system asks for a rationale for either permission, the explanation dialog asks on
        // its positive button; otherwise the request goes out directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            showExplanationDialog();
        else
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);

    }

    private void showExplanationDialog() {
        new AlertDialog.Builder(this)
                .setMessage("يجب إعطاء التطبيق الإذن اللازم لتسجيل الصوت ")
                .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(SendYourDream.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
                    }
                }).setNegativeButton("لا", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Declining just closes the dialog, and no request is made.
                dialogInterface.dismiss();
            }
        }).create().show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Index 0 and 1 follow the order in which the permissions were requested: RECORD_AUDIO,
        // then WRITE_EXTERNAL_STORAGE. Both must be granted before the hold-to-record listener is
        // installed.
        if (requestCode == PERMISSIONS_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            recordAudio();
    }

    /**
     * Replaces the permission-checking listener. ACTION_DOWN starts recording and the chronometer;
     * ACTION_UP or a cancelled gesture stops both and triggers the upload. Other actions are
     * ignored, and returning false leaves the events unconsumed.
     */
    public void recordAudio() {
        sendRecored.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                    startCount();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecording();
                    stopCount();
                }
                return false;
            }
        });
    }


    private void initilMedia() {
        play = findViewById(R.id.image_play3);
        pause = findViewById(R.id.image_pause3);
        seekBar = findViewById(R.id.seekBar3);
        textView = findViewById(R.id.record_text);
        // Initial text matches the pass:duration format that getAudioStats writes.
        textView.setText("0:0");

    }

    private void startRecording() {

        // A new recorder is made for every press. Source, then format, then output file, then
        // encoder is the order MediaRecorder requires before prepare. A failure is only printed,
        // leaving the recorder unstarted.
        recorder = new MediaRecorder();
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".3gp";
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | IllegalStateException e) {
            System.out.println(e.getMessage());
        }
    }


    private void stopRecording() {

        try {
            // stop throws a RuntimeException when nothing was captured, for example after a very
            // short press. The catch then releases the recorder and skips the upload.
            recorder.stop();
            recorder.release();
            recorder = null;

            uploadFile();

        } catch (RuntimeException e) {
            System.out.println(e.getMessage());
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    private void uploadFile() {
        // Remote name is the current time in milliseconds plus ".3gp", so each upload gets a new
        // object name.
        nameFile = Calendar.getInstance().getTimeInMillis() + ".3gp";
        final StorageReference fileStorage = storage.child("audio").child(nameFile);
        final File recording = new File(fileName);
        Uri fileUri = Uri.fromFile(recording);
        // Two chained steps, the upload and then the URL lookup. If either fails, the local file
        // is removed, the user is told and the controls stay hidden.
        final OnFailureListener failure = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                deleteFile(recording);
                Toast.makeText(SendYourDream.this, "حدث خطأ أثناء رفع التسجيل الصوتي , حاول مجدداً", Toast.LENGTH_SHORT).show();
            }
        };
        fileStorage.putFile(fileUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                fileStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        deleteFile(recording);
                        media.setVisibility(View.VISIBLE);
                        image_delete.setVisibility(View.VISIBLE);
                        audioUri = uri.toString();
                        //Store the download URL
                        getSharedPreferences("audioUri", MODE_PRIVATE).edit().
                                putString("audio", audioUri).apply();
                    }
                }).addOnFailureListener(failure);
            }
        }).addOnFailureListener(failure);
    }

    private void deleteFile(File file) {
        // The boolean result of delete is ignored.
        file.delete();
    }

    private void startCount() {
        chronometer.setVisibility(View.VISIBLE);
        // Resetting the base to now makes the display count from zero for this press.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    private void stopCount() {
        chronometer.setVisibility(View.GONE);
        chronometer.stop();
        // The base is reset again after stopping, so a stale offset never carries into the next
        // recording.
        chronometer.setBase(SystemClock.elapsedRealtime());

    }

    private void play() throws IOException {
        // A new player is built, and the previous one released, each time playback starts from
        // state 1. An exception from setDataSource is thrown on to the click handler. The player
        // is prepared off the UI thread; the start call and seekbar() sit in the prepared
        // listener. At the end of the clip, or when it cannot be played, the play icon comes
        // back, the state returns to 1 and the seek bar updates stop.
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

    private void seekbar() {
        // One seek bar unit is 10 ms: a 4,000 ms clip gives max 400, and a position of 1,230 ms
        // shows as progress 123.
        seekBar.setMax(mediaPlayer.getDuration() / 10);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Reaching the exact duration resets to state 1, so the next play click builds a
                // new player instead of resuming.
                if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    playState = 1;
                }
                if (mediaPlayer != null) {
                    int mCurrentPosition = mediaPlayer.getCurrentPosition() / 10;
                    seekBar.setProgress(mCurrentPosition);
                }

                getAudioStats();
                // Reschedules itself every 10 ms, refreshing the bar and the label on each tick,
                // until the clip completes or the screen is destroyed.
                mHandler.postDelayed(mRunnable, 10);
            }
        };
        mHandler.postDelayed(mRunnable, 10);
    }

    protected void getAudioStats() {

        // Integer division truncates. For a 7,800 ms clip at 2,300 ms, duration is 7 and remaining
        // is 5 (5,500/1000), so pass is 2 and the label reads "2:7".
        duration = mediaPlayer.getDuration() / 1000; // In seconds
        int due = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;
        int pass = duration - due;

        textView.setText(pass + ":" + duration);
    }

    void checkDreamOwner() {

        send_dream_for_another_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking opens the details dialog. Unchecking removes the prefix watcher, clears
                // the whole description, including any prefix, and restores the hint.
                if (b) {
                    antherOneDreamDialog();
                } else {
                    dreamDescription.removeTextChangedListener(prefixWatcher);
                    dreamDescription.setText("");
                    dreamDescription.setHint("اكتب رؤياك للمفسر...");
                }
            }
        });
    }

    void deleteAudio() {

        // Confirmation before removing the uploaded file; "no" only shows a toast and leaves the
        // file in place.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("انتبه");
        builder.setMessage(" هل انت متاكد من حذف الملف")
                .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteFileFromFirebase();
                    }
                }).setNegativeButton("لا", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(SendYourDream.this, "لم يتم حذف الملف", Toast.LENGTH_LONG).show();
            }
        });
        builder.create();
        builder.show();
    }

    void deleteFileFromFirebase() {
        // Targets the name from the last upload. Success hides the media controls and forgets the
        // stored download URL, so the deleted note is not sent with the dream; audioUri is left as
        // it was.
        storage.child("audio").child(nameFile).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                media.setVisibility(View.GONE);
                getSharedPreferences("audioUri", MODE_PRIVATE).edit().remove("audio").apply();
                Toast.makeText(SendYourDream.this, "تم حذف الملف", Toast.LENGTH_LONG).show();
                image_delete.setVisibility(View.GONE);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(SendYourDream.this, "فشلت عملية حذف الملف", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * View-taking overload so the confirmation can be bound as a click handler.
     */
    public void deleteAudio(View view) {
        deleteAudio();
    }

    /**
     * Collects three fields in a dialog. The button checks them in order and marks only the first
     * empty one with an error. Once all are filled, it installs a watcher that keeps the
     * description starting with a labelled line for each field, and puts those lines in front of
     * the description at once.
     */
    private void antherOneDreamDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.antherone_dialog);
        final EditText status = dialog.findViewById(R.id.dialog_status);
        final EditText sex = dialog.findViewById(R.id.dialog_sex);
        final EditText age = dialog.findViewById(R.id.dialog_age);
        View button = dialog.findViewById(R.id.dialog_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status.getText().toString().isEmpty()) {
                    status.setError("قم بإدخال الحالة الإجتماعية");
                } else if (sex.getText().toString().isEmpty()) {
                    sex.setError("قم بإدخال الجنس");
                } else if (age.getText().toString().isEmpty()) {
                    age.setError("قم بإدخال العمر");
                } else {
                    dialog.dismiss();

                    // Moves the cursor to the end of the current text.
                    Selection.setSelection(dreamDescription.getText(), dreamDescription.getText().length());
                    dreamDescription.addTextChangedListener(prefixWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The expected prefix is rebuilt from the dialog fields on every
                            // change. If an edit breaks it, the whole text is replaced with just
                            // the prefix, dropping anything typed after it. The setText call
                            // re-enters this method, but the prefix then matches, so it stops
                            // there.
                            if (!editable.toString().startsWith("الحالة الإجتماعية:" + status.getText().toString() + "\n"
                                    + "الجنس:" + sex.getText().toString() + "\n" + "العمر :" + age.getText().toString() + "\n")) {
                                dreamDescription.setText("الحالة الإجتماعية:" + status.getText().toString() + "\n"
                                        + "الجنس:" + sex.getText().toString() + "\n" + "العمر :" + age.getText().toString() + "\n");
                                Selection.setSelection(dreamDescription.getText(), dreamDescription.getText().length());
                            }
                        }
                    });
                    dreamDescription.getText().insert(0, "الحالة الإجتماعية:" + status.getText().toString() + "\n"
                            + "الجنس:" + sex.getText().toString() + "\n" + "العمر :" + age.getText().toString() + "\n");
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Closing the dialog while the description is empty, that is without filling it,
                // unchecks the box, whose listener then clears the text and restores the hint.
                if (dreamDescription.getText().toString().isEmpty()) {
                    send_dream_for_another_checkbox.setChecked(false);
                }
            }
        });
        dialog.show();
    }
}
