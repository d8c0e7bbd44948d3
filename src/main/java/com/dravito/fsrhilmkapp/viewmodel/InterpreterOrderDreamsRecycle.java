/*
 * Shows a list of dream rows in the dream_description_item layout, reading either from the order
 * list set by setDreamsData or from the chat list set by setChatDreamsList, chosen by the flag
 * given to setOrder. getItemCount, bindData and the click handler each read that flag when they
 * run, so changing it moves all three to the other list together. The inner holder hides the like,
 * view, share and plan controls and fills only the type, description and date. A tap passes the
 * position, the active list and the flag to the registered listener.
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

import java.util.ArrayList;
import java.util.List;

//Recycler Adapter view for all chat and own dream
public class InterpreterOrderDreamsRecycle extends RecyclerView.Adapter {
    /**
     * Rows used when the flag is false; a null list is counted as empty.
     */
    private ArrayList<Value> chatDreamsList;
    private List<Value>dreamsData;
    /**
     * Selects the source list: true reads dreamsData, false reads chatDreamsList. None of the
     * setters call notifyDataSetChanged, so the shown rows change only when the caller refreshes
     * the adapter.
     */
    private boolean mOrderFlag;
    public void setChatDreamsList(ArrayList<Value> chatDreamsList) {
        this.chatDreamsList =  chatDreamsList;
    }
    public void setOrder(boolean order) {
        this.mOrderFlag = order;
    }

    public void setDreamsData(List<Value >dreamsData) {
        this.dreamsData = dreamsData;
    }


    /**
     * Receives the tapped position together with the list that was active and the flag, so the
     * receiver can index that list without knowing which source was shown.
     */
    public interface OnDreamClickedListener {
        void onDreamClicked(int position,List<Value>dreams,boolean order);
    }
    private OnDreamClickedListener onDreamClickedListener;

    public void setOnDreamClickedListener(OnDreamClickedListener onDreamClickedListener) {
        this.onDreamClickedListener = onDreamClickedListener;
    }

    @Override
    public int getItemCount() {
        // Counts only the active list; if it is null the count is 0 even when the other list has
        // items, so bindData is never asked for a row of a null list.
        if (mOrderFlag) {
            if (dreamsData != null)
                return dreamsData.size();
        } else {
                if(chatDreamsList !=null)
                return chatDreamsList.size();
        }
        return 0;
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


        InterpreterDreamsOrderViewHolder(View itemView) {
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
            // The shared layout carries social and plan controls this list does not use, so they
            // are hidden once per holder; binding never shows them again, so recycled holders keep
            // them hidden.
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
                    if(mOrderFlag){
                    // The flag and list are read at tap time, not at bind time, so a tap after
                    // setOrder changes is reported against the newly selected list.
                    onDreamClickedListener.onDreamClicked(getAdapterPosition(),dreamsData,mOrderFlag);}else {
                        onDreamClickedListener.onDreamClicked(getAdapterPosition(),chatDreamsList,mOrderFlag);
                    }
                }
            });
        }


        void bindData(int position) {
            // A Value whose isPaidDream is false gets the free label, otherwise the paid label;
            // both branches then copy the description and creation date as given.
            if (mOrderFlag) {
                if (!dreamsData.get(position).isPaidDream())
                    mDreamType.setText(R.string.free_dream);
                else mDreamType.setText(R.string.paid_dream);
                mDreamDescription.setText(dreamsData.get(position).getDescription());
                mDate.setText(dreamsData.get(position).getCreationDate());
            }
            else {
                if (!chatDreamsList.get(position).isPaidDream())
                    mDreamType.setText(R.string.free_dream);
                else mDreamType.setText(R.string.paid_dream);
                mDreamDescription.setText(chatDreamsList.get(position).getDescription());
                mDate.setText(chatDreamsList.get(position).getCreationDate());
            }
        }
    }
}
