/*
 * Shows a user's dreams in a RecyclerView, one tab at a time, where the tab is a status string
 * such as "Active" or "Done". The caller supplies the dream list, a context, the tab flag and the
 * click listeners. getItemCount and bindData both read the shared list and flag: the count is the
 * number of dreams whose status matches the tab, and each row binds the dream at that index of the
 * filtered list. Row, like, share and improve-plan taps pass the adapter position and a freshly
 * filtered list to the listener set for them.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.Value;

import java.util.ArrayList;
import java.util.List;

public class UserDreamsRecycle extends RecyclerView.Adapter {

    // controls the recycler flag between the active tab and the done tab

    private String mRecycleFlag = "";

    /**
     * Called when a row is tapped, with the tapped view, the adapter position and the dreams of
     * the current tab.
     */
    public interface OnOwnDreamsClickedListener {
        void onDreamClicked(View view, int position, List<Value> dreams);
    }

    /**
     * The row click calls this listener directly, so it must be set before rows can be tapped; the
     * same holds for the other three listeners.
     */
    private OnOwnDreamsClickedListener onOwnDreamsClickedListener;

    public void setOnDreamClickedListener(OnOwnDreamsClickedListener listener) {
        onOwnDreamsClickedListener = listener;
    }

    /**
     * Called from the improve-plan button with the current tab's dreams and the row's adapter
     * position.
     */
    public interface OnImprovePlanClickedListener {
        void onImprovePlanClicked(List<Value> dreamValues, int position);
    }

    private OnImprovePlanClickedListener onImprovePlanClickedListener;

    public void setOnImprovePlanClickedListener(OnImprovePlanClickedListener listener) {
        onImprovePlanClickedListener = listener;
    }

    /**
     * The view passed in is the row's love count TextView, not the tapped icon, so the receiver
     * can update the count shown.
     */
    public interface  OnLikedDreamClickedListener{
        void onDreamClicked(View view, int position, List<Value> dreams);
    }

    private OnLikedDreamClickedListener onLikedDreamClickedListener;

    public void setOnLikedDreamClickedListener(OnLikedDreamClickedListener listener){
        this.onLikedDreamClickedListener = listener;
    }


    // setter for tab type

    public void  setTabType(String recycleFlag){

        // Setting the flag does not notify the RecyclerView; getItemCount and bindData only see
        // the new tab the next time they run.
        this.mRecycleFlag = recycleFlag;

    }

    public interface OnShareClickedListener {
        void onClick(int position, List<Value> dreams);
    }
    private  OnShareClickedListener onShareClickedListener;

    public void setOnShareClickedListener(OnShareClickedListener listener) {

        this.onShareClickedListener = listener;

    }

    /**
     * Not static, so its click handlers can read the adapter's listeners and context and call
     * tabDreams.
     */
    class UserDreamsViewHolder extends RecyclerView.ViewHolder {

        TextView mDreamType, mDreamDescription, mDate, mViewsCount, mLoveCount;
        Button mImprovePlan;
        ImageView ic_Love, ic_View, ic_share;


        UserDreamsViewHolder(View itemView) {
            super(itemView);


            mDreamType = itemView.findViewById(R.id.dream_type_text_view);
            mDreamDescription = itemView.findViewById(R.id.dream_dicritpion);
            mDate = itemView.findViewById(R.id.date_text_view);
            mLoveCount = itemView.findViewById(R.id.love_count);
            mViewsCount = itemView.findViewById(R.id.views_count);
            mImprovePlan = itemView.findViewById(R.id.improve_plan);
            ic_Love = itemView.findViewById(R.id.ic_love);
            ic_View = itemView.findViewById(R.id.plan_views_icon);
            ic_share = itemView.findViewById(R.id.ic_share);


            mImprovePlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(context, "هذا الخيار غير مفعل حالياً", Toast.LENGTH_SHORT).show();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions come from getAdapterPosition, so they index into the current
                    // tab's dreams.
                    onOwnDreamsClickedListener.onDreamClicked(itemView,getAdapterPosition(),tabDreams());
                }
            });

            ic_Love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onLikedDreamClickedListener.onDreamClicked(mLoveCount,getAdapterPosition(),tabDreams());
                    // The icon stays disabled until bindData binds this holder to a dream again.
                    ic_Love.setClickable(false);
                    ic_Love.setEnabled(false);
                }
            });

            ic_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onShareClickedListener.onClick(getAdapterPosition(),tabDreams());

                }
            });

            mImprovePlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onImprovePlanClickedListener.onImprovePlanClicked(tabDreams(), getAdapterPosition());

                }
            });

        }


        /**
         * Binds the position-th dream of the current tab. Each tab sets the visibility of the
         * views it hides in the other one, so a reused holder shows the right ones.
         */
        void bindData(int position) {

            // The position indexes the filtered list, which is rebuilt from userDreamData on each
            // bind, so the data must not be null here.
            Value dream = tabDreams().get(position);
            // Reset because the done branch hides the button on this possibly reused holder.
            mImprovePlan.setVisibility(View.VISIBLE);
            // A holder that liked another dream can like this one.
            ic_Love.setClickable(true);
            ic_Love.setEnabled(true);

            if (!dream.isPaidDream()) {

                mDreamType.setText(R.string.free_dream);
            } else {

                mDreamType.setText(R.string.paid_dream);
            }

            mDreamDescription.setText(dream.getDescription());


            // The active tab hides every like, view and share widget and clears the date text.
            if (mRecycleFlag.equalsIgnoreCase("Active")) {

                ic_Love.setVisibility(View.GONE);
                ic_View.setVisibility(View.GONE);
                mLoveCount.setVisibility(View.GONE);
                mViewsCount.setVisibility(View.GONE);
                ic_share.setVisibility(View.GONE);
                mDate.setText("");


            }else if (mRecycleFlag .equalsIgnoreCase("done")){

                // The done tab hides improve-plan and shows the like, view and share widgets.
                mImprovePlan.setVisibility(View.GONE);
                ic_Love.setVisibility(View.VISIBLE);
                ic_View.setVisibility(View.VISIBLE);
                mLoveCount.setVisibility(View.VISIBLE);
                mViewsCount.setVisibility(View.VISIBLE);
                ic_share.setVisibility(View.VISIBLE);

                mLoveCount.setText(dream.getNumberOfLikes());
                mViewsCount.setText(dream.getNumberOfViews());

            }else {

                // Any other flag changes no visibility, so the holder keeps whatever it showed
                // when last bound.
                System.out.println("nothing to do !! ");
            }


        }
    }



       /**
        * Held by reference; setting it does not notify the RecyclerView, and getItemCount treats
        * null as no dreams.
        */
       private List<Value> userDreamData;
       private Context context;

       /**
        * Used only by the improve-plan toast.
        */
       public void setContext(Context context) {
       this.context = context;
       }


    public void setUserDreamsData(List<Value> userDreamsData) {
        this.userDreamData = userDreamsData;
    }

    /**
     * The dreams whose status matches the current tab, ignoring case, in list order: the ones
     * getItemCount counts and the rows show.
     */
    private List<Value> tabDreams() {
        List<Value> tabDreams = new ArrayList<>();
        for (Value userDream : userDreamData) {
            if (userDream.getStatus().equalsIgnoreCase(mRecycleFlag))
                tabDreams.add(userDream);
        }
        return tabDreams;
    }

    /**
     * Every holder comes from onCreateViewHolder, which only builds UserDreamsViewHolder, so the
     * cast holds.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((UserDreamsViewHolder) holder).bindData(position);

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dream_description_item, parent, false);

        return new UserDreamsRecycle.UserDreamsViewHolder(view);

    }

    /**
     * Counts both statuses in one pass, then picks the count for the current tab; for statuses
     * Active, done, Pending with flag "done", activecount is 1, donecount is 1 and the result is
     * 1.
     */
    @Override
    public int getItemCount() {

        int numberOfDreams;
        int activecount = 0;
        int donecount = 0;


        if (userDreamData != null) {

            for (Value userDream: userDreamData)
            {
                if(userDream.getStatus().equalsIgnoreCase("Active")){
                    activecount++;
                }else if (userDream.getStatus().equalsIgnoreCase("Done")){

                    donecount++;
                }
            }

        }


        // Matches tabDreams, whose filter compares status to this same flag ignoring case, so the
        // count equals the filtered list's size.
        if (mRecycleFlag.equalsIgnoreCase("Active")){
            numberOfDreams = activecount;
        }else if (mRecycleFlag.equalsIgnoreCase("Done")){

            numberOfDreams = donecount;
        }else {

            // Any flag other than Active or Done shows an empty list.
            numberOfDreams = 0;
        }


        return numberOfDreams;
    }


}
