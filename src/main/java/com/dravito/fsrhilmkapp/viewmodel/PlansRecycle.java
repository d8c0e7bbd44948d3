/*
 * A RecyclerView adapter that shows one row per PlansData. Each row shows the waiting count, the
 * waiting time with its English unit replaced by an Arabic word, and a paid-or-free label built
 * from the plan's cost. Tapping a row passes the whole list and the row position to the registered
 * listener. setPlansData only swaps the reference, so the caller must notify the adapter itself
 * before the rows change.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.PlansData;

import java.util.List;

public class PlansRecycle extends RecyclerView.Adapter {

    /**
     * Null until setPlansData is called; getItemCount then reports 0 rows.
     */
    private List<PlansData> plansData;
    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    private OnPlanClickedListener onPlanClickedListener;

    public void setPlansData(List<PlansData> plansData) {
        this.plansData = plansData;
    }

    public void setOnPlanClickedListener(OnPlanClickedListener listener) {
        this.onPlanClickedListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlansViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.improve_plans_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PlansViewHolder) holder).onBind(position);
    }

    @Override
    public int getItemCount() {
        if (plansData != null)
            return this.plansData.size();
        else
            return 0;
    }

    class PlansViewHolder extends RecyclerView.ViewHolder {
        TextView planType, time, numberOfPersonOnWaiting;

        PlansViewHolder(@NonNull View itemView) {
            super(itemView);
            planType = itemView.findViewById(R.id.improve_plan_type);
            time = itemView.findViewById(R.id.improve_time_text_view);
            numberOfPersonOnWaiting = itemView.findViewById(R.id.improve_plan_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending, and that value is passed through unchanged.
                    onPlanClickedListener.planClickListener(plansData, getAdapterPosition());
                }
            });
        }

        void onBind(int position) {
            try {
                // Prefixing "" turns the number into text. Passing a bare int to setText would
                // instead be treated as a string resource id.
                numberOfPersonOnWaiting.setText("" + plansData.get(position).getNumberOfDreams());
                String tempTime = plansData.get(position).getWaitingTime();
                // Starts as the raw value, so a null waiting time is shown as null without being
                // mapped.
                String time = tempTime;
                if (tempTime != null) {
                    // The singular and plural forms of each unit are both replaced, e.g. "1 hour"
                    // and "5 minutes" read "1 ساعة" and "5 دقيقة".
                    if (tempTime.contains("hour")) {
                        // The optional "s" matches both singular and plural forms. Only the first
                        // unit found is mapped: hour is checked before day, and day before minute.
                        time = tempTime.replaceAll("hours?", "ساعة");
                    } else if (tempTime.contains("day")) {
                        time = tempTime.replaceAll("days?", "يوم");
                    } else if (tempTime.contains("minute")) {
                        time = tempTime.replaceAll("minutes?", "دقيقة");
                    } else {
                        // Any other non-null text is replaced by one fixed label.
                        time = "متاح";
                    }
                }
                this.time.setText(time);
            } catch (NullPointerException e) {
                e.getMessage();
            } finally {
                // This runs in finally, so the plan label is set even after a caught exception.
                // For example, a cost of 5 shows the paid label with "5$" on a second line, while
                // 0 or less shows free_dream.
                if (plansData.get(position).getPath().getCost() > 0)
                    planType.setText("خطة مدفوعة\n" + plansData.get(position).getPath().getCost() + "$");
                else planType.setText(R.string.free_dream);
            }
        }
    }

    public interface OnPlanClickedListener {
        void planClickListener(List<PlansData> plansData, int position);
    }
}
