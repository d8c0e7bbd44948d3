/*
 * Lists dream rows in the dream_description_item layout from the single list given to
 * setDreamsData, showing no rows while that list is null. Each holder hides the like, view, share
 * and plan controls once when it is created, and bindData fills the type, description and date for
 * its position. Tapping a row hands the current adapter position and the whole list to the
 * listener set by setOnDreamClickedListener.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.Value;

import java.util.List;

//Recycler Adapter view for the interpreter's own done dreams
public class InterpreterOwnDoneDreams extends RecyclerView.Adapter {

    /**
     * Replaced by reference in setDreamsData without notifying the adapter, so the caller
     * refreshes it after setting a new list.
     */
    List<Value>dreamsData;

    public void setDreamsData(List<Value>dreamsData) {
        this.dreamsData = dreamsData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.dream_description_item, parent, false);
        return new InterpreterDreamsOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        InterpreterDreamsOrderViewHolder interpreterViewHolder = (InterpreterDreamsOrderViewHolder) holder;
        interpreterViewHolder.bindData(position);
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which keeps bindData from indexing into it.
        if (dreamsData != null)
            return dreamsData.size();
        else return 0;
    }
    //On dream clicked listener
    public interface OnDreamClickedListener {
        /**
         * Gets the list itself rather than the tapped Value, so the receiver reads the item at the
         * given position.
         */
        void onDreamClicked(int position,List<Value>dreams);
    }
    private OnDreamClickedListener onDreamClickedListener;
    public void setOnDreamClickedListener(OnDreamClickedListener onDreamClickedListener) {
        this.onDreamClickedListener = onDreamClickedListener;
    }

    //View Holder to bind data with the views .
    class InterpreterDreamsOrderViewHolder extends RecyclerView.ViewHolder {
        TextView mDreamType;
        TextView mDreamDescription;
        TextView mDate;
        TextView mLoveCount;
        TextView mViewsCount;
        Button mImprovePlan;
        ImageView ic_Love;
        ImageView ic_View;
        ImageView ic_Share;



        public InterpreterDreamsOrderViewHolder(View itemView) {
            super(itemView);
            mDreamType = itemView.findViewById(R.id.dream_type_text_view);
            mDreamDescription = itemView.findViewById(R.id.dream_dicritpion);
            mDate = itemView.findViewById(R.id.date_text_view);
            mLoveCount = itemView.findViewById(R.id.love_count);
            mViewsCount = itemView.findViewById(R.id.views_count);
            mImprovePlan = itemView.findViewById(R.id.improve_plan);
            ic_Love = itemView.findViewById(R.id.ic_love);
            ic_View = itemView.findViewById(R.id.plan_views_icon);
            ic_Share = itemView.findViewById(R.id.ic_share);
            // Hidden once per holder; bindData never restores them, so recycled rows stay without
            // these controls.
            mImprovePlan.setVisibility(View.GONE);
            ic_Love.setVisibility(View.GONE);
            ic_View.setVisibility(View.GONE);
            mLoveCount.setVisibility(View.GONE);
            mViewsCount.setVisibility(View.GONE);
            ic_Share.setVisibility(View.GONE);
            mImprovePlan.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // getAdapterPosition is read when the tap happens, so the reported index
                        // follows later moves of the row rather than the position it was bound at.
                        onDreamClickedListener.onDreamClicked(getAdapterPosition(),dreamsData);
                }
            });
        }


        public void bindData(int position) {

                // The type label is the same fixed text for every row, with no isPaidDream check
                // like the one in the order adapter.
                mDreamType.setText("رؤية مجانية");
                mDreamDescription.setText(dreamsData.get(position).getDescription());
                mDate.setText(dreamsData.get(position).getCreationDate());

        }
    }
};
