package com.dravito.fsrhilmkapp.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the public, paged lists of dreams (home screens, public active dreams and the
 * dictionary). Rows use dream_description_item without the improve-plan button. The callers
 * replace the whole list on every page; when the last row is bound the adapter asks for a bigger
 * page through OnLoadingRequestListener, unless a page is loading or the last page was reached.
 */
public class AllDreamsRecycle extends RecyclerView.Adapter {

    // size of one page; the callers ask for the first page with the same number
    private static final int PAGE_SIZE = 10;

    /**
     * Called when a row is tapped, with the row view, the adapter position and the shown list.
     */
    public interface OnDreamClickedListener {
        void onDreamClicked(View view, int position, List<Value> dreams);
    }

    private OnDreamClickedListener onDreamClickedListener;

    public void setOnDreamClickedListener(OnDreamClickedListener listener) {
        onDreamClickedListener = listener;
    }

    /**
     * Called from the love icon. The view passed is the love-count text, not the icon.
     */
    public interface OnLikedNotMainDreamClickedListener {
        void onDreamClicked(View view, int position, List<Value> dreams);
    }

    private OnLikedNotMainDreamClickedListener onLikedNotMainDreamClickedListener;

    public void setOnLikedDreamNotClickedListener(OnLikedNotMainDreamClickedListener listener) {
        onLikedNotMainDreamClickedListener = listener;
    }

    public interface OnShareClickedListener {
        void onClick(int position, List<Value> dreams);
    }

    private OnShareClickedListener onShareClickedListener;

    public void setOnShareClickedListener(OnShareClickedListener listener) {
        onShareClickedListener = listener;
    }

    /**
     * Asks for the next page: the number is how many dreams the list should hold with it, the
     * current count plus one page.
     */
    public interface OnLoadingRequestListener {
        void onLoadRequest(int numberOfDreams);
    }

    private OnLoadingRequestListener onLoadingRequestListener;

    public void setOnLoadingRequestListener(OnLoadingRequestListener listener) {
        onLoadingRequestListener = listener;
    }

    private boolean isLoading = false;
    private boolean isLastPage = false;

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    // every dream of the latest page, kept by reference as the callers hand it over
    private List<Value> dreamsData;
    // the dreams shown: dreamsData itself, or the part of it that matches the search query
    private List<Value> shownDreams;
    private CharSequence query;

    /**
     * The list is stored by reference, not copied, so a caller that clears it empties the shown
     * list too. Call notifyDataSetChanged after setting it. A new page ends the loading state.
     */
    public void setData(List<Value> dreams) {
        this.dreamsData = dreams;
        this.shownDreams = filterDreams(dreams, query);
        this.isLoading = false;
    }

    /**
     * Keeps the dreams whose description holds the query; an empty query keeps them all.
     */
    private static List<Value> filterDreams(List<Value> dreams, CharSequence query) {
        if (dreams == null || !hasQuery(query))
            return dreams;
        String text = query.toString().trim().toLowerCase();
        List<Value> filtered = new ArrayList<>();
        for (Value dream : dreams) {
            if (dream.getDescription() != null && dream.getDescription().toLowerCase().contains(text))
                filtered.add(dream);
        }
        return filtered;
    }

    private static boolean hasQuery(CharSequence query) {
        return query != null && !query.toString().trim().isEmpty();
    }

    private final Filter dreamsFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Value> dreams = dreamsData == null ? null : new ArrayList<>(dreamsData);
            results.values = filterDreams(dreams, constraint);
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            query = constraint;
            // without a query the shown list is the callers' own list again
            shownDreams = hasQuery(constraint) ? (List<Value>) results.values : dreamsData;
            notifyDataSetChanged();
        }
    };

    /**
     * Narrows the shown dreams to those whose description holds the query.
     */
    public Filter getDreamsFilter() {
        return dreamsFilter;
    }

    class AllDreamsViewHolder extends RecyclerView.ViewHolder {

        TextView mDreamType, mDreamDescription, mDate, mViewsCount, mLoveCount;
        Button mImprovePlan;
        ImageView ic_Love, ic_share;

        AllDreamsViewHolder(View itemView) {
            super(itemView);

            mDreamType = itemView.findViewById(R.id.dream_type_text_view);
            mDreamDescription = itemView.findViewById(R.id.dream_dicritpion);
            mDate = itemView.findViewById(R.id.date_text_view);
            mLoveCount = itemView.findViewById(R.id.love_count);
            mViewsCount = itemView.findViewById(R.id.views_count);
            mImprovePlan = itemView.findViewById(R.id.improve_plan);
            ic_Love = itemView.findViewById(R.id.ic_love);
            ic_share = itemView.findViewById(R.id.ic_share);

            // Public dreams cannot have their plan improved from these lists.
            mImprovePlan.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDreamClickedListener != null)
                        onDreamClickedListener.onDreamClicked(itemView, getAdapterPosition(), shownDreams);
                }
            });

            ic_Love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLikedNotMainDreamClickedListener != null)
                        onLikedNotMainDreamClickedListener.onDreamClicked(mLoveCount, getAdapterPosition(), shownDreams);
                }
            });

            ic_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShareClickedListener != null)
                        onShareClickedListener.onClick(getAdapterPosition(), shownDreams);
                }
            });
        }

        void bindData(int position) {
            Value dream = shownDreams.get(position);

            if (!dream.isPaidDream()) {
                mDreamType.setText(R.string.free_dream);
            } else {
                mDreamType.setText(R.string.paid_dream);
            }
            mDreamDescription.setText(dream.getDescription());
            mDate.setText(dream.getCreationDate());
            // The like handlers add one to this text, so it always holds a number.
            mLoveCount.setText(dream.getNumberOfLikes() == null ? "0" : dream.getNumberOfLikes());
            mViewsCount.setText(dream.getNumberOfViews() == null ? "0" : dream.getNumberOfViews());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dream_description_item, parent, false);
        return new AllDreamsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((AllDreamsViewHolder) holder).bindData(position);

        // The last row is on screen: ask once for the next page.
        if (position == getItemCount() - 1 && !isLoading && !isLastPage && onLoadingRequestListener != null) {
            isLoading = true;
            onLoadingRequestListener.onLoadRequest(dreamsData.size() + PAGE_SIZE);
        }
    }

    @Override
    public int getItemCount() {
        return shownDreams == null ? 0 : shownDreams.size();
    }
}
