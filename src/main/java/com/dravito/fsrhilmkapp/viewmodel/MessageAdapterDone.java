/*
 * Shows discussion messages in a RecyclerView, where each Message appears as text or as an audio
 * clip with play and pause icons and a seek bar. The left or right layout is chosen by an exact,
 * case-sensitive match of the sender against userId. For audio rows, the bound listeners drive the
 * row's own MediaPlayer through play(), pause and resume, and once the clip is prepared seekbar()
 * posts a repeating runnable on the shared Handler to update the bar and the time label. Holders
 * register themselves in holders; releasePlayer frees every player, stops every update loop and
 * returns every row's playState to 1.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.Message;

import java.io.IOException;
import java.util.ArrayList;

public class MessageAdapterDone extends RecyclerView.Adapter<MessageAdapterDone.ViewHolder> {

    private Context context;
    private ArrayList<Message> list;
    /**
     * Bound to the looper of the thread that builds the adapter. All rows post their update
     * runnables to this one Handler, and each row removes only its own.
     */
    Handler mHandler = new Handler();
    /** The rows made so far, each with its own player, so releasePlayer can let go of them all. */
    private ArrayList<ViewHolder> holders = new ArrayList<>();

    private static final int ITEM_TYPE_LEFT = 0;
    private static final int ITEM_TYPE_RIGHT = 1;

    /**
     * getItemViewType matches this against each sender exactly, including case.
     */
    String userId;

    public MessageAdapterDone(Context context, ArrayList<Message> list , String userId) {
        this.context = context;
        this.list = list;
        this.userId = userId;
    }

    @NonNull
    @Override
    public MessageAdapterDone.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Left is the userId's own messages and anything else is right. Both layouts must hold
        // every id that the ViewHolder finds.
        if (viewType == MessageAdapterDone.ITEM_TYPE_LEFT){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left_chat,parent,false);
            return new MessageAdapterDone.ViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_chat,parent,false);
            return new MessageAdapterDone.ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageAdapterDone.ViewHolder holder, int position) {
        Message message = list.get(position);
        // The date is set before the type check, so every row shows its own date, even one with
        // neither text nor audio.
        holder.date.setText(message.getDate());
        // Text takes priority over audio. A message with neither leaves the recycled row's text
        // and media visibility as they were.
        if (message.getMessage() != null){
            holder.constraintLayout.setVisibility(View.GONE);
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(message.getMessage());
        }else if (message.getAudio() != null){
            holder.constraintLayout.setVisibility(View.VISIBLE);
            holder.message.setVisibility(View.GONE);
            holder.seekBar.setProgress(0);
            // Rebound on every bind so that the listeners capture this position's message and
            // holder. State 1 starts playback, state 3 resumes, and state 2 ignores the click.
            holder.imageViewPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.playState == 1){
                        try {
                            holder.play(message.getAudio());
                            holder.imageViewPlay.setVisibility(View.GONE);
                            holder.imageViewPause.setVisibility(View.VISIBLE);
                            // Reached only when play() did not throw, so if the data source cannot
                            // be set the row stays at 1 and can be tried again.
                            holder.playState++;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else if (holder.playState == 3){
                        // Continues from the position saved by the last pause or drag, taking the
                        // state from 3 back to 2.
                        holder.mediaPlayer.seekTo(holder.seekbarPosition);
                        holder.mediaPlayer.start();
                        holder.imageViewPlay.setVisibility(View.GONE);
                        holder.imageViewPause.setVisibility(View.VISIBLE);
                        holder.playState--;
                    }
                }
            });
            holder.imageViewPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pausing keeps the prepared player and stores its position, so the next play
                    // click resumes there instead of preparing the clip again.
                    if (holder.playState == 2){
                        holder.mediaPlayer.pause();
                        holder.seekbarPosition = holder.mediaPlayer.getCurrentPosition();
                        holder.imageViewPause.setVisibility(View.GONE);
                        holder.imageViewPlay.setVisibility(View.VISIBLE);
                        holder.playState++;
                    }
                }
            });
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Only user drags (b true) seek, which keeps the runnable's own setProgress
                    // calls from seeking the player. Each step is 10 ms, so progress 1200 seeks to
                    // 12,000 ms.
                    if (holder.mediaPlayer != null && b){
                        holder.mediaPlayer.seekTo(progress * 10);
                        holder.seekbarPosition = holder.mediaPlayer.getCurrentPosition();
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
    }

    /**
     * Stops the seek bar updates and releases every row's player; the discussion tab calls it when
     * its view is destroyed.
     */
    public void releasePlayer() {
        // Reaches every holder created so far, whether visible or not, because holders only ever
        // grows in this class.
        for (ViewHolder holder : holders) {
            holder.releasePlayer();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getSender() must not be null; "USER1" and "user1" count as different senders here.
        if (list.get(position).getSender().equals(userId)){
            return MessageAdapterDone.ITEM_TYPE_LEFT;
        }else {
            return MessageAdapterDone.ITEM_TYPE_RIGHT;
        }
    }

    /**
     * Each holder keeps its own player, state, saved position and update runnable, so rows play
     * independently of one another.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView message;
        ConstraintLayout constraintLayout;
        TextView textView;
        ImageView imageViewPlay;
        ImageView imageViewPause;
        SeekBar seekBar;
        /**
         * Milliseconds, saved on pause or on a user drag and read when a paused clip resumes.
         */
        int seekbarPosition;
        TextView date;
        MediaPlayer mediaPlayer;
        /**
         * 1 means not started, 2 playing, 3 paused; each row has its own, together with its own
         * player.
         */
        int playState = 1;
        Runnable mRunnable;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Adds itself to the outer adapter's list when it is created, before its views are
            // looked up.
            holders.add(this);
            message = itemView.findViewById(R.id.message);
            constraintLayout = itemView.findViewById(R.id.media);
            textView = itemView.findViewById(R.id.text);
            imageViewPlay = itemView.findViewById(R.id.image_play);
            imageViewPause = itemView.findViewById(R.id.image_pause);
            seekBar = itemView.findViewById(R.id.seekBar);
            date = itemView.findViewById(R.id.date);
        }

        /**
         * Removes the row's pending update before releasing the player, because the runnable calls
         * the player without checking it first.
         */
        void releasePlayer() {
            mHandler.removeCallbacks(mRunnable);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // With the player gone, resetting to 1 makes the next play click prepare a new player
            // instead of trying to resume a null one.
            playState = 1;
        }

        /**
         * prepareAsync() readies the clip off the UI thread; the listener then starts playback and
         * seekbar(). The row's previous player is released first. At the end of the clip, or when
         * it cannot be played, the play icon comes back, the state returns to 1 and the seek bar
         * updates stop.
         */
        public void play(String url) throws IOException {
            // Only the old player is freed here; the update runnable and playState are not changed
            // by this step.
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        seekbar();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mHandler.removeCallbacks(mRunnable);
                        imageViewPause.setVisibility(View.GONE);
                        imageViewPlay.setVisibility(View.VISIBLE);
                        playState = 1;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown after logging so the click handler skips its icon and state change.
                throw e;
            }
            // prepareAsync returns at once; playback begins only when onPrepared fires, after the
            // click handler has already switched to the playing state.
            mediaPlayer.prepareAsync();
        }
        public void seekbar(){
            // Runs from onPrepared, once the duration is valid. With 10 ms steps, a 40,000 ms clip
            // gives a maximum of 4000.
            seekBar.setMax(mediaPlayer.getDuration()/10);
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Puts the play icon back and resets the state once the reported position
                    // reaches the duration, in addition to the completion listener.
                    if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()){
                        imageViewPause.setVisibility(View.GONE);
                        imageViewPlay.setVisibility(View.VISIBLE);
                        playState = 1;
                    }
                    if (mediaPlayer != null){
                        // At 12,000 ms into a 40,000 ms clip, the bar is set to 1200 of 4000.
                        int mCurrentPosition = mediaPlayer.getCurrentPosition()/10;
                        seekBar.setProgress(mCurrentPosition);
                    }
                    getAudioStats();
                    // Posts itself again every 10 ms until the clip completes or the player is
                    // released.
                    mHandler.postDelayed(mRunnable, 10);
                }
            };
            mHandler.postDelayed(mRunnable,10);
        }

        public void getAudioStats(){
            // Integer division gives whole seconds. For a 40,000 ms clip at 12,500 ms: duration
            // 40, due 27 (27.5 truncated), pass 13, so the label reads "13:40".
            int duration = mediaPlayer.getDuration() / 1000;
            int due = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;
            int pass = duration - due;
            textView.setText(pass+":"+duration);
        }
    }
}
