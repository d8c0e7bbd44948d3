/*
 * Shows interpreter entries as cards in a RecyclerView, using one of three lists chosen by a tab
 * string that is fixed when the adapter is built. setData keeps the full list and splits it into
 * active and not-active lists. getItemCount, onBindData and both click handlers all pick the same
 * list from clickedTap, so positions line up across them. Binding fills the text fields, sets the
 * status icon and loads the picture through Glide from the server's download endpoint. setData
 * does not notify the RecyclerView itself, so the caller must trigger a redraw after it.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.AllInterpretResponse;
import com.dravito.fsrhilmkapp.model.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class InterpreterRecycle extends RecyclerView.Adapter {
    private List<AllInterpretResponse> mData;
    Context context;
    NetworkUtils networkUtils;
    private String token;
    private OnInterpreterListClickListener onInterpreterListClickListener;
    private OnAllDreamsClickListener onAllDreamsClickListener;
    /**
     * The tab is compared ignoring case against "active", "notActive" and "all"; any other value
     * gives a count of 0, so nothing is bound.
     */
    private String clickedTap;
    /**
     * Both filtered lists are created once and refilled in place, so they are never null, while
     * mData is replaced by whatever list the caller passes.
     */
    private List<AllInterpretResponse> mNotActiveData;
    private List<AllInterpretResponse> mActiveData;

    /**
     * mData starts empty, so the count stays 0 until setData is called.
     */
    InterpreterRecycle(Context mContex, String clickedTap) {
        this.clickedTap = clickedTap;
        this.context = mContex;
        this.mData = new ArrayList<>();
        this.networkUtils = NetworkUtils.getsInstance();
        this.mNotActiveData = new ArrayList<>();
        this.mActiveData = new ArrayList<>();
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * mData keeps every entry, while the two filtered lists are refilled with the entries whose
     * status matches "Active" or "notActive" ignoring case. An entry with any other status appears
     * only in the "all" tab.
     */
    public void setData(List<AllInterpretResponse> data) {
        // The caller's list is kept by reference rather than copied, so later changes the caller
        // makes to it reach the "all" tab but not the two filtered lists.
        this.mData = data;
        mActiveData.clear();
        mNotActiveData.clear();
        for (AllInterpretResponse interpretData : data) {
            if (interpretData.getStatus().equalsIgnoreCase("Active")) {
                mActiveData.add(interpretData);
            } else if (interpretData.getStatus().equalsIgnoreCase("notActive")) {
                mNotActiveData.add(interpretData);
            }
        }
    }

    void setOnInterpreterListClickListener(OnInterpreterListClickListener onInterpreterListClickListener) {
        this.onInterpreterListClickListener = onInterpreterListClickListener;
    }

    void setOnAllDreamsClickListener(OnAllDreamsClickListener onAllDreamsClickListener) {
        this.onAllDreamsClickListener = onAllDreamsClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // Every row uses the same layout because only this holder type exists; attachToRoot is
        // false because the RecyclerView attaches the view itself.
        return new AllInterpreterViewHolder(LayoutInflater.from(context).inflate(R.layout.interpreter_item, parent, false));
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates AllInterpreterViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ((AllInterpreterViewHolder) holder).onBindData(position);

    }


    @Override
    public int getItemCount() {

        // For example, with 3 "Active" entries, 1 "notActive" and 1 with another status, the
        // counts are 3, 1 and 5 for the active, notActive and all tabs.
        if (mData != null) {
            if (clickedTap.equalsIgnoreCase("active")) {
                return mActiveData.size();
            } else if (clickedTap.equalsIgnoreCase("notActive")) {
                return mNotActiveData.size();
            } else if (clickedTap.equalsIgnoreCase("all")) {
                return mData.size();
            }

        }
        return 0;
    }

    /**
     * As an inner class it reads the adapter's lists and tab directly. Its click listeners are
     * attached once per holder, not on every bind, so they look up the position at click time.
     */
    class AllInterpreterViewHolder extends RecyclerView.ViewHolder {
        ImageView profilePicture, status;
        TextView name, description, status_text_view, done_dreams, processing_dreams, location;
        Button send;


        AllInterpreterViewHolder(@NonNull View itemView) {
            super(itemView);
            profilePicture = itemView.findViewById(R.id.interpreter_picture);
            status = itemView.findViewById(R.id.status_image);
            name = itemView.findViewById(R.id.interpreter_name);
            description = itemView.findViewById(R.id.interpreter_description);
            status_text_view = itemView.findViewById(R.id.status_text_view);
            done_dreams = itemView.findViewById(R.id.allinterpreter_recycle_done_dreams);
            processing_dreams = itemView.findViewById(R.id.processing_dreams);
            location = itemView.findViewById(R.id.location);
            send = itemView.findViewById(R.id.send_to_interpreter_from_all_interpreter);
            // The listener is read when the click happens, so setOnInterpreterListClickListener must be
            // called before the first tap. The list handed over matches the tab, so the position
            // indexes the same rows that were bound.
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickedTap.equalsIgnoreCase("active")) {
                        onInterpreterListClickListener.onInterpreterCardClicked(getAdapterPosition(), mActiveData);

                    } else if (clickedTap.equalsIgnoreCase("notActive")) {
                        onInterpreterListClickListener.onInterpreterCardClicked(getAdapterPosition(), mNotActiveData);
                    } else {
                        onInterpreterListClickListener.onInterpreterCardClicked(getAdapterPosition(), mData);
                    }
                }
            });
            // This works like the send button but goes to onAllDreamsClickListener, which must
            // also be set before the first tap.
            done_dreams.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickedTap.equalsIgnoreCase("active")) {
                        onAllDreamsClickListener.getInterpreterDoneDreams(getAdapterPosition(), mActiveData);

                    } else if (clickedTap.equalsIgnoreCase("notActive")) {
                        onAllDreamsClickListener.getInterpreterDoneDreams(getAdapterPosition(), mNotActiveData);
                    } else {
                        onAllDreamsClickListener.getInterpreterDoneDreams(getAdapterPosition(), mData);
                    }
                }
            });
        }

        /**
         * The position indexes the current tab's list, which has the same size getItemCount
         * reported for that tab.
         */
        void onBindData(int position) {
            if (mData != null) {
                // The status is compared ignoring case, as setData filters it.
                if (clickedTap.equalsIgnoreCase("active") && mActiveData.get(position).getStatus().equalsIgnoreCase("Active")) {
                    name.setText(mActiveData.get(position).getName());
                    description.setText(mActiveData.get(position).getJobDescription());
                    location.setText(mActiveData.get(position).getCountry());
                    // The done and in-progress counts are joined into fixed text with plain string
                    // concatenation.
                    done_dreams.setText("قام بتفسير " + mActiveData.get(position).getNumberOfDoneDreams() + " حلم ");
                    processing_dreams.setText("قيد بتفسير " + mActiveData.get(position).getNumberOfActiveDreams() + " حلم ");
                    status.setImageResource(R.drawable.group);
                    status_text_view.setText("متواجد");
                } else if (clickedTap.equalsIgnoreCase("notActive") && mNotActiveData.get(position).getStatus().equalsIgnoreCase("notActive")) {
                    name.setText(mNotActiveData.get(position).getName());
                    description.setText(mNotActiveData.get(position).getJobDescription());
                    location.setText(mNotActiveData.get(position).getCountry());
                    done_dreams.setText("قام بتفسير " + mNotActiveData.get(position).getNumberOfDoneDreams() + " حلم ");
                    processing_dreams.setText("قيد بتفسير " + mNotActiveData.get(position).getNumberOfActiveDreams() + " حلم ");
                    status.setImageResource(R.drawable.not_active_icon);
                    status_text_view.setText("غير متواجد");
                } else if (clickedTap.equalsIgnoreCase("all")) {
                    name.setText(mData.get(position).getName());
                    done_dreams.setText("قام بتفسير " + mData.get(position).getNumberOfDoneDreams() + " حلم ");
                    processing_dreams.setText("قيد بتفسير " + mData.get(position).getNumberOfActiveDreams() + " حلم ");
                    description.setText(mData.get(position).getJobDescription());
                    location.setText(mData.get(position).getCountry());
                    // In the "all" tab, any status other than "Active", including unknown ones,
                    // gets the not-active icon and text.
                    if (mData.get(position).getStatus().equalsIgnoreCase("Active")) {
                        status.setImageResource(R.drawable.group);
                        status_text_view.setText("متواجد");
                    } else {
                        status.setImageResource(R.drawable.not_active_icon);
                        status_text_view.setText("غير متواجد");
                    }
                }
                // The catch covers only the picture lookup below; the text lookups above sit
                // outside it.
                try {
                    // the picture must come from the list shown in the current tab
                    List<AllInterpretResponse> shownData = clickedTap.equalsIgnoreCase("active") ? mActiveData
                            : clickedTap.equalsIgnoreCase("notActive") ? mNotActiveData : mData;
                    // Entries without a picture id show the layout's default picture, not the one a
                    // recycled view last held.
                    if (shownData.get(position).getPictureId() != null) {
                        // The URL is the base URL followed by the download path and the id, so an
                        // id of 42 gives baseUrl() + "api/Core/Download?id=42".
                        Glide.with(context)
                                .load(NetworkUtils.baseUrl() + "api/Core/Download?id=" + shownData.get(position).getPictureId())
                                .into(profilePicture);
                    } else {
                        Glide.with(context).load(R.drawable.ic_person).into(profilePicture);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.getMessage();
                }
            }

        }
    }

    /**
     * getAdapterPosition can return RecyclerView.NO_POSITION, which is -1, and that value is
     * passed on unchanged. The list passed is the one for the current tab, so the receiver can
     * call get(position) on it.
     */
    public interface OnInterpreterListClickListener {
        void onInterpreterCardClicked(int adapterposition, List<AllInterpretResponse> data);
    }

    /**
     * Gets the same position and tab list as the card listener, but is triggered by the
     * done-dreams text.
     */
    public interface OnAllDreamsClickListener {
        void getInterpreterDoneDreams(int adapterposition, List<AllInterpretResponse> data);
    }
}
