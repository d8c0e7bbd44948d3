/*
 * Shows one dream's details and, when one exists, plays an audio attachment linked to it. A
 * newInstance factory packs the dream fields into the fragment's arguments, onCreate reads them
 * back into fields, and onCreateView fills the layout, choosing the answered or pending look from
 * the flag. The view then listens on the database for an audio message between the dream's owner
 * and its interpreter, and shows the player once a URL is found. Play and pause clicks move
 * playbackStep between its three values, the player prepares asynchronously, and a handler
 * runnable keeps the seek bar and elapsed-time text in step until onDestroyView ends the player,
 * the runnable and the listener.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.Message;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

/**
 * The string fields are filled once in onCreate from the arguments and read by onCreateView; the
 * media fields below are shared by the click handlers, the player callbacks and the seek bar
 * runnable.
 */
public class MyDreamDescriptionFragment extends Fragment {

    /**
     * Argument keys: each newInstance writes under them and onCreate reads the same keys, so a
     * renamed key must change in both places.
     */
    private static final String DREAMOWNERNAME = "DREAMOWNERNAME";
    private static final String DREAMOWNERSEX = "DREAMOWNERSEX";
    private static final String DREAMOWNERAGE = "DREAMOWNERAGE";
    private static final String DREAMID = "DREAMID";
    private static final String DREAMDESC = "DREAMDESC";
    private static final String DREAM_DATE = "DREAM_DATE";
    private static final String DREAM_VIEWS_COUNT = "DREAM_VIEWS_COUNT";
    private static final String DREAM_INTERPRETER_DESC = "DREAM_INTERPRETER_DESC";
    private static final String CURRENT_USER_FIRE_BASE_ID = "CURRENT_USER_FIRE_BASEID";
    private static final String INTERPRETER_FIRE_BASE_ID = "INTERPRETER_FIRE_BASEID";
    private static final String USER_FIRE_BASE_ID = "USER_FIRE_BASEID";
    private static final String PICTURE_ID = "PICTURE_ID";
    private static final String FLAG = "FLAG";

    /**
     * Kept in the fragment's arguments by newInstance, so each fragment has its own value.
     */
    private boolean flag;

    private String name, sex, age, id, dreamDesc, interpreterDesc, dreamDate, viewsCount;

    /**
     * The owner id used for the audio lookup is userFireBaseId when it was given, otherwise
     * currentUserFireBaseId.
     */
    private String currentUserFireBaseId;
    private String interpreterFireBaseId;
    private String userFireBaseId;

    private String pictureId;

    // media player
    ConstraintLayout mediaConst;
    ImageView play, pause;
    SeekBar seekBar;
    TextView textView;
    /**
     * Set by the database listener to the audio URL of the last matching message; play() uses it
     * as the player's source.
     */
    String fileUrl;
    DatabaseReference databaseReference;
    ValueEventListener audioListener;

    // 1 = not started, 2 = playing, 3 = paused
    int playbackStep = 1;
    /**
     * Kept in a field so the same runnable can be removed on completion and in onDestroyView.
     */
    Runnable mRunnable;
    Handler mHandler = new Handler();
    MediaPlayer mediaPlayer;
    /**
     * duration is in whole seconds, set by getAudioStats; position is in milliseconds, saved on
     * pause or seek and used to resume from step 3.
     */
    int duration = 0, position = 0;

    TextView numberOfViews;


    public MyDreamDescriptionFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a fragment for a dream without a date, views count, interpretation or owner id in its
     * arguments; the flag is false, so the pending look is shown and the audio lookup falls back
     * to currentUserFireBaseId.
     */
    public static MyDreamDescriptionFragment newInstance(String mUserName
            , String mUserGenderSpinnerSelction, String mUserAgeSpinnerSelction
            , String mDreamNumber, String myDreamDiction
            , String currentUserFireBaseId, String interpreterFireBaseId, String pictureId) {
        MyDreamDescriptionFragment fragment = new MyDreamDescriptionFragment();
        Bundle args = new Bundle();
        args.putString(DREAMOWNERNAME,  mUserName);
        args.putString(DREAMOWNERSEX,  mUserGenderSpinnerSelction);
        args.putString(DREAMOWNERAGE,  mUserAgeSpinnerSelction);
        args.putString(DREAMID,  mDreamNumber);
        args.putString(DREAMDESC,  myDreamDiction);
        args.putString(CURRENT_USER_FIRE_BASE_ID,  currentUserFireBaseId);
        args.putString(INTERPRETER_FIRE_BASE_ID,  interpreterFireBaseId);
        args.putString(PICTURE_ID,  pictureId);
        args.putBoolean(FLAG, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment from a map of named fields; a key missing from the map leaves its argument
     * null. The flag is true exactly when the map holds an interpretation text.
     */
    public static MyDreamDescriptionFragment newInstance(Map<String, String> mapData) {
        MyDreamDescriptionFragment fragment = new MyDreamDescriptionFragment();
        Bundle args = new Bundle();
        args.putString(DREAMOWNERNAME,  mapData.get("mUserName"));
        args.putString(DREAMOWNERSEX,  mapData.get("mUserGendar"));
        args.putString(DREAMOWNERAGE,  mapData.get("mUserAge"));
        args.putString(DREAMID,  mapData.get("mDreamNumber"));
        args.putString(DREAMDESC,  mapData.get("dreamDesc"));
        args.putString(DREAM_INTERPRETER_DESC,  mapData.get("mInterpreterDesc"));
        args.putString(DREAM_VIEWS_COUNT,  mapData.get("mViewsCount"));
        args.putString(DREAM_DATE,  mapData.get("mDreamDate"));
        args.putString(CURRENT_USER_FIRE_BASE_ID,  mapData.get("currentUserFireBaseId"));
        args.putString(USER_FIRE_BASE_ID,  mapData.get("userFireBaseId"));
        args.putString(INTERPRETER_FIRE_BASE_ID,  mapData.get("interpreterFireBaseId"));
        args.putString(PICTURE_ID,  mapData.get(""));
        args.putBoolean(FLAG, mapData.get("mInterpreterDesc")!=null); // controls whether the interpretation details are shown
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Date and interpretation text are copied into the arguments only when answered is true, matching the
     * answered layout chosen by the flag.
     */
    public static MyDreamDescriptionFragment newInstance(Map<String, String> mapData,boolean answered) {
        MyDreamDescriptionFragment fragment = new MyDreamDescriptionFragment();
        Bundle args = new Bundle();
        args.putString(DREAMOWNERNAME,  mapData.get("mUserName"));
        args.putString(DREAMOWNERSEX,  mapData.get("mUserGendar"));
        args.putString(DREAMOWNERAGE,  mapData.get("mUserAge"));
        args.putString(DREAMID,  mapData.get("mDreamNumber"));
        args.putString(DREAMDESC,  mapData.get("dreamDesc"));
        args.putString(DREAM_VIEWS_COUNT,  mapData.get("mViewsCount"));
        args.putString(CURRENT_USER_FIRE_BASE_ID,  mapData.get("currentUserFireBaseId"));
        args.putString(USER_FIRE_BASE_ID,  mapData.get("userFireBaseId"));
        args.putString(INTERPRETER_FIRE_BASE_ID,  mapData.get("interpreterFireBaseId"));
        args.putString(PICTURE_ID,  mapData.get("pictureId"));
        if(answered) {
        args.putString(DREAM_DATE,  mapData.get("mDreamDate"));
        args.putString(DREAM_INTERPRETER_DESC,  mapData.get("mInterpreterDesc"));
        }
        args.putBoolean(FLAG, answered); // controls whether the interpretation details are shown
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null and flag stays false.
        if (getArguments() != null) {
            name = getArguments().getString(DREAMOWNERNAME);
            try {
                // A missing gender makes requireNonNull throw, and the catch turns that into the
                // same default label as any value other than Female, which is compared ignoring
                // case.
                if(Objects.requireNonNull(getArguments().getString(DREAMOWNERSEX)).equalsIgnoreCase("Female"))
                    sex="أنثى";
                else
                    sex="ذكر";
            }
            catch (NullPointerException e){
                sex="ذكر";
                e.getMessage();
            }
            age = getArguments().getString(DREAMOWNERAGE);
            id = getArguments().getString(DREAMID);
            dreamDesc = getArguments().getString(DREAMDESC);
            interpreterDesc = getArguments().getString(DREAM_INTERPRETER_DESC);
            viewsCount = getArguments().getString(DREAM_VIEWS_COUNT);
            dreamDate = getArguments().getString(DREAM_DATE);

            currentUserFireBaseId = getArguments().getString(CURRENT_USER_FIRE_BASE_ID);
            userFireBaseId = getArguments().getString(USER_FIRE_BASE_ID);
            interpreterFireBaseId = getArguments().getString(INTERPRETER_FIRE_BASE_ID);

            pictureId = getArguments().getString(PICTURE_ID);
            flag = getArguments().getBoolean(FLAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_dream_description_fragment, container, false);

        numberOfViews =  view.findViewById(R.id.num_views);

        // These local TextViews shadow the fields of the same names, so the stored strings are
        // reached below through this.
        TextView name = view.findViewById(R.id.done_dream_fragment_name);

        TextView id = view.findViewById(R.id.done_dream_fragment_id);

        TextView age = view.findViewById(R.id.done_dream_fragment_age);

        TextView sex = view.findViewById(R.id.done_dream_fragment_sex);

        TextView dreamDesc = view.findViewById(R.id.done_dream_dicritpion);
        // The scrolling movement method lets long texts scroll inside their boxes.
        dreamDesc.setMovementMethod(new ScrollingMovementMethod());

        TextView dreamDate = view.findViewById(R.id.done_dream_date);

        TextView interpreterDesc = view.findViewById(R.id.done_dream_interpreter_desc_fragment);
        interpreterDesc.setMovementMethod(new ScrollingMovementMethod());

        TextView underProcessFragment = view.findViewById(R.id.under_process_fragment);

        // media player
        mediaConst = view.findViewById(R.id.media5);
        play =  view.findViewById(R.id.image_play);
        pause =  view.findViewById(R.id.image_pause);
        seekBar =  view.findViewById(R.id.seekBar);
        textView =  view.findViewById(R.id.text1);

        name.setText(this.name);
        id.setText(this.id);
        // append keeps the label already in the layout and adds a space and the age after it.
        age.append(" "+this.age);
        sex.setText(this.sex);
        dreamDesc.setText(this.dreamDesc);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step 1 means nothing has played yet, so a new player is built; the icons swap
                // and the step moves to 2 only if play() did not throw.
                if (playbackStep == 1) {
                    textView.setVisibility(View.VISIBLE);
                    try {
                        play();
                        play.setVisibility(View.GONE);
                        pause.setVisibility(View.VISIBLE);
                        playbackStep++;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else if (playbackStep == 3) {
                    // Step 3 resumes the paused player from the saved position, then goes back to
                    // step 2.
                    mediaPlayer.seekTo(position);
                    mediaPlayer.start();

                    play.setVisibility(View.GONE);
                    pause.setVisibility(View.VISIBLE);
                    playbackStep--;
                }
            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause acts only while playing; it saves the position for the resume in the play
                // handler and moves to step 3.
                if (playbackStep == 2) {
                    mediaPlayer.pause();
                    position = mediaPlayer.getCurrentPosition();

                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    playbackStep++;
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Progress is in units of 10 ms, matching the max set in
                // seekbar(), so progress 4500 seeks to 45000 ms; the runnable's own setProgress
                // calls arrive with fromUser false and are ignored here.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress * 10);
                    // Saving the position here makes a later resume from step 3 start at the
                    // dragged point.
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

        try {
            // Pending dream: hides the done marker, the view icon and the date, and shows a fixed
            // label in place of the count.
            if(!flag) {
                view.findViewById(R.id.dream_done).setVisibility(View.GONE);
                view.findViewById(R.id.view_icon_on_send_dream).setVisibility(View.GONE);
                numberOfViews.setText("عدد المشاهدات");
                dreamDate.setVisibility(View.GONE);
            }
            else{
                // Answered dream: shows the count, the date in the main color, the interpretation
                // text and a fixed answered label.
                numberOfViews.setText(this.viewsCount);
                view.findViewById(R.id.dream_done).setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_icon_on_send_dream).setVisibility(View.VISIBLE);
                dreamDate.setVisibility(View.VISIBLE);
                dreamDate.setText(this.dreamDate);
                dreamDate.setTextColor(getResources().getColor(R.color.mainColor));
                interpreterDesc.setText(this.interpreterDesc);
                underProcessFragment.setText("تم الرد");
            }
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }

        // the media player is hidden until an audio attachment is found
        if (userFireBaseId == null) {
            mediaConst.setVisibility(View.GONE);
            readMessage(currentUserFireBaseId, interpreterFireBaseId); // this adds the audio attachment if exist in database

        } else {
            mediaConst.setVisibility(View.GONE);
            readMessage(userFireBaseId, interpreterFireBaseId); // this adds the audio attachment if exist in database
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player and its seek bar updates end with the view, so a new view starts at step 1.
        mHandler.removeCallbacks(mRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playbackStep = 1;
        // The attachment listener ends with the view too; a new view adds its own.
        if (audioListener != null)
            databaseReference.child("Audio").child(id).removeEventListener(audioListener);
    }

    /**
     * Listens on the "Audio" node under this dream's id and shows the player when a matching
     * message carries an audio URL; the listener fires again on every change until the view is
     * destroyed.
     */
    private void readMessage(final String ownerId, final String interpreterId) {
        mediaConst.setVisibility(View.GONE);
        // Without arguments (PublicDoneDreams) there is no dream whose attachment to look up.
        if (id == null) return;
        // Kept in a field so onDestroyView can remove the listener from the same Audio/id path.
        databaseReference = FirebaseDatabase.getInstance().getReference();
        databaseReference.child("Audio").child(id).addValueEventListener(audioListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Every child is scanned on each change, and when several messages match, the last one
            // read sets fileUrl.
            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                Message message = dataSnapshot.getValue(Message.class);
                // only messages exchanged between the two users
                if ((message.getSender().equals(ownerId) && message.getReceiver().equals(interpreterId) ||
                        message.getSender().equals(interpreterId) && message.getReceiver().equals(ownerId))
                                && message.getAudio() != null) {

                    // A match reveals the player, and fileUrl stays set for the next call to
                    // play().
                    fileUrl = message.getAudio();

                    if(fileUrl !=null)
                        mediaConst.setVisibility(View.VISIBLE);

                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    });

    }

    /**
     * prepareAsync() readies the source off the UI thread, and the prepared listener then starts
     * playback and the seek bar; the previous clip's player is released first. At the end of the
     * clip, or when it cannot be played, the play icon comes back, the step returns to 1 and the
     * seek bar updates stop.
     */
    private void play() throws IOException {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {

            // An IOException from setDataSource is passed on, so nothing is prepared and the play
            // button handler keeps the step at 1.
            mediaPlayer.setDataSource(fileUrl);

            // Playback and the seek bar runnable begin only once preparation finishes.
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
                    // Removing the runnable ends the 10 ms loop; the next play click at step 1
                    // builds a fresh player.
                    mHandler.removeCallbacks(mRunnable);
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    playbackStep = 1;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        mediaPlayer.prepareAsync();
    }

    private void seekbar() {
        // The seek bar counts in 10 ms steps, so a 90000 ms clip gives a max of 9000.
        seekBar.setMax(mediaPlayer.getDuration() / 10);
        mHandler.postDelayed(mRunnable = new Runnable() {
            @Override
            public void run() {
                // Reaching the end as seen by the timer also restores the play icon and step 1,
                // like the completion listener.
                if(mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    playbackStep = 1;
                }

                if (mediaPlayer != null) {
                    // Uses the same 10 ms units as the max, so 45000 ms played shows progress
                    // 4500.
                    int mCurrentPosition = mediaPlayer.getCurrentPosition() / 10;
                    seekBar.setProgress(mCurrentPosition);
                }
                getAudioStats();
                // The runnable reposts itself every 10 ms until the clip completes or the view is
                // destroyed.
                mHandler.postDelayed(mRunnable, 10);
            }
        }, 10);
    }

    private void getAudioStats() {
        // Whole seconds, truncated by integer division, so 90500 ms gives 90.
        duration = mediaPlayer.getDuration() / 1000;

        // For a 90 s clip at 30 s played, 90 - 60 = 30 and the text reads "30:90".
        int remaining = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;

        // Elapsed comes from two truncated values, so a 90500 ms clip with 30200 ms played gives
        // remaining 60300 / 1000 = 60 and elapsed 90 - 60 = 30.
        int elapsed = duration - remaining;
        textView.setText(elapsed + ":" + duration);
    }
}
