/*
 * Shows a chat in a RecyclerView, where each Message appears either as text or as an audio clip
 * with play and pause icons and a seek bar. getItemViewType picks the left layout for messages
 * whose sender matches the stored user, ignoring case, and the right layout for the rest;
 * onCreateViewHolder inflates the matching layout. For audio rows, onBindViewHolder attaches click
 * and seek listeners that drive the row's own MediaPlayer through play(), pause and resume,
 * stepping playState. Once the clip is prepared, seekbar() posts a repeating runnable on the
 * adapter's single Handler that moves the bar and the time label. Every holder adds itself to
 * holders so that releasePlayer can reach all of them.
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

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder>{

    Context context;
    private ArrayList<Message> list;
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that builds the
     * adapter. All rows post their update runnables to it, and each row removes only its own
     * runnable.
     */
    Handler mHandler = new Handler();
    /** The rows made so far, each with its own player, so releasePlayer can let go of them all. */
    private ArrayList<ViewHolder> holders = new ArrayList<>();

    private static final int ITEM_TYPE_LEFT = 0;
    private static final int ITEM_TYPE_RIGHT = 1;
    /**
     * Compared against each message's sender, ignoring case, in getItemViewType.
     */
    private String currentUserFromShared;

    public MessageAdapter(Context context, ArrayList<Message> list , String currentUserFromShared) {
        this.context = context;
        this.list = list;
        this.currentUserFromShared = currentUserFromShared;
    }

    @NonNull
    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ITEM_TYPE_LEFT comes from getItemViewType for the stored user's own messages, and any
        // other value inflates the right-hand layout. Both layouts must contain every id that the
        // ViewHolder looks up.
        if (viewType == MessageAdapter.ITEM_TYPE_LEFT){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left_chat,parent,false);
            return new MessageAdapter.ViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_chat,parent,false);
            return new MessageAdapter.ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageAdapter.ViewHolder holder, int position) {
        Message message = list.get(position);

        // Text takes priority, so a message that has both text and audio is shown as text. When it
        // has neither, no branch runs and a recycled row keeps the visibility and date from
        // whatever it showed before.
        if (message.getMessage() != null){
            holder.constraintLayout.setVisibility(View.GONE);
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(message.getMessage());
            holder.date.setText(message.getDate());
        }else if (message.getAudio() != null){
            holder.constraintLayout.setVisibility(View.VISIBLE);
            holder.message.setVisibility(View.GONE);
            holder.seekBar.setProgress(0);
            holder.date.setText(message.getDate());
            // The listeners are set again on every bind so they capture this position's message
            // and holder. A click in state 1 starts new playback, a click in state 3 resumes, and
            // a click in state 2 does nothing.
            holder.imageViewPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.playState == 1){
                        try {
                            holder.play(message.getAudio());
                            holder.imageViewPlay.setVisibility(View.GONE);
                            holder.imageViewPause.setVisibility(View.VISIBLE);
                            // Only reached when play() did not throw, so a source that cannot be
                            // set leaves the state at 1 and play can be tried again.
                            holder.playState++;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else if (holder.playState == 3){
                        // Resumes from the position saved by the last pause or drag, then moves
                        // the state from 3 back to 2.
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
                    // Pausing keeps the player prepared and records where it stopped, so the next
                    // play click resumes from there instead of preparing the clip again. The
                    // update runnable keeps posting while paused.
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
                    // b is true only for user drags, so the progress set by the update runnable
                    // never seeks the player. Progress counts 10 ms steps: progress 3250 seeks to
                    // 32,500 ms.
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

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getSender() must be non-null here. Because the match ignores case, senders "USER1" and
        // "user1" both count as the stored user.
        if (list.get(position).getSender().equalsIgnoreCase(currentUserFromShared)){
            return MessageAdapter.ITEM_TYPE_LEFT;
        }else {
            return MessageAdapter.ITEM_TYPE_RIGHT;
        }
    }

    /**
     * Stops the seek bar updates and releases every row's player; the chat screen calls it when it
     * drops this adapter or is destroyed.
     */
    public void releasePlayer() {
        // Covers every holder ever created, including rows scrolled away or recycled, because
        // nothing in this class removes entries from holders.
        for (ViewHolder holder : holders) {
            holder.releasePlayer();
        }
    }

    /**
     * Each holder owns its views, its MediaPlayer, its playState, its saved position and its
     * update runnable, so audio in one row does not touch another row's state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView message;
        ConstraintLayout constraintLayout;
        TextView textView;
        ImageView imageViewPlay;
        ImageView imageViewPause;
        SeekBar seekBar;
        /**
         * Playback position in milliseconds, saved on pause or on a user drag and read by the
         * resume branch of the play click.
         */
        int seekbarPosition;
        TextView date;
        MediaPlayer mediaPlayer;
        /** 1 means not started, 2 playing, 3 paused; each row has its own, with its own player. */
        int playState = 1;
        Runnable mRunnable;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Registers itself with the outer adapter as soon as it is created.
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
         * Removes the pending update before freeing the player, because the runnable calls the
         * player directly. Setting the field to null makes the seek listener skip seeking;
         * playState is left as it is.
         */
        void releasePlayer() {
            mHandler.removeCallbacks(mRunnable);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        /**
         * Releases the row's previous player and prepares the new one off the UI thread; the
         * prepared listener starts playback and sets up seekbar(). A source that cannot be set is
         * thrown on to the click handler. At the end of the clip, or when it cannot be played, the
         * play icon comes back, the state returns to 1 and the seek bar updates stop.
         */
        void play(String url) throws IOException {
            // This goes through releasePlayer, so the old update runnable is also removed and a
            // replay does not leave two update loops posting.
            releasePlayer();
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
                throw e;
            }
            // prepareAsync returns at once, so the click handler switches the icons and the state
            // to playing before the clip has actually started.
            mediaPlayer.prepareAsync();
        }
        public void seekbar(){
            // Called from onPrepared, once the duration is known. The bar counts in 10 ms steps,
            // so a 65,000 ms clip gives a maximum of 6500.
            seekBar.setMax(mediaPlayer.getDuration()/10);
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Ends the playing state here as well as in the completion listener, as soon
                    // as the reported position equals the duration.
                    if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()){
                        imageViewPause.setVisibility(View.GONE);
                        imageViewPlay.setVisibility(View.VISIBLE);
                        playState = 1;
                    }
                    if (mediaPlayer != null){
                        // Example: at 32,500 ms into a 65,000 ms clip the bar is set to 3250 of
                        // 6500.
                        int mCurrentPosition = mediaPlayer.getCurrentPosition()/10;
                        seekBar.setProgress(mCurrentPosition);
                    }
                    getAudioStats();
                    // Reschedules itself every 10 ms until the clip completes or the player is
                    // released.
                    mHandler.postDelayed(mRunnable, 10);
                }
            };
            mHandler.postDelayed(mRunnable,10);
        }

        void getAudioStats(){
            // The label shows whole seconds played and total seconds, not minutes. For a 65,000 ms
            // clip at 32,500 ms: duration 65, due 32 (32.5 truncated), pass 33, so the text is
            // "33:65".
            int duration = mediaPlayer.getDuration() / 1000;
            int due = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;
            int pass = duration - due;
            textView.setText(pass+":"+duration);
        }
    }

}
