package com.dravito.fsrhilmkapp.viewmodel;

import com.dravito.fsrhilmkapp.model.Value;

import java.util.List;

/**
 * An interpreter's answered dreams as a user sees them: the same rows as InterpreterOwnDoneDreams,
 * under the names that InterpreterDoneDreamsForUsers uses.
 */
public class AllInterpreterDreamsRecycle extends InterpreterOwnDoneDreams {

    public interface OnInterpretersDreamsOnClickListener {
        void onDreamClickListener(int position, List<Value> dreams);
    }

    public void setUserDreamsData(List<Value> dreams) {
        setDreamsData(dreams);
    }

    public void setOnInterpretersDreamsOnClickListener(final OnInterpretersDreamsOnClickListener listener) {
        setOnDreamClickedListener(new OnDreamClickedListener() {
            @Override
            public void onDreamClicked(int position, List<Value> dreams) {
                listener.onDreamClickListener(position, dreams);
            }
        });
    }
}
