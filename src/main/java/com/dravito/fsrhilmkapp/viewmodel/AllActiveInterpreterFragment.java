/*
 * Shows one list of interpreters and sends a tap to one of two screens. newInstance packs kind,
 * token, flag and dream into the fragment's arguments, and onCreate copies them into fields.
 * onCreateView runs after that, builds a fresh adapter, wires its two click listeners and starts
 * the network request. The Retrofit callbacks then hide the progress bar and hand the reply to
 * that adapter, so progressBar and interpreterRecycle must be set before getInterpreters runs.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.AllInterpretResponse;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.view.InterpreterDoneDreamsForUsers;
import com.dravito.fsrhilmkapp.view.InterpreterProfileForUsers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One tab of All_InterpreterActivity: the interpreters of one kind ("active", "notActive" or
 * "all"). "Send" opens the interpreter's profile, carrying the dream the user has just sent when
 * the flag holds its id; the done-dreams count opens that interpreter's answered dreams. The
 * flag "DontShow" comes from the guest home, and a guest sends nothing.
 */
public class AllActiveInterpreterFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back;
     * renaming one side alone leaves the field null.
     */
    private static final String KIND = "KIND";
    private static final String TOKEN = "TOKEN";
    private static final String FLAG = "FLAG";
    private static final String DREAM = "DREAM";

    /**
     * All four stay null when the fragment has no arguments; kind goes to the adapter, while flag
     * and dream decide what a card tap does.
     */
    private String kind, token, flag, dream;

    private ProgressBar progressBar;
    private InterpreterRecycle interpreterRecycle;

    public AllActiveInterpreterFragment() {
        // Required empty public constructor
    }

    /**
     * The flag is "DontShow" for a guest, the sent dream's id when dream holds its text, or
     * another marker (or null) otherwise.
     */
    public static AllActiveInterpreterFragment newInstance(String kind, String token, String flag, String dream) {
        // The values travel in the arguments bundle instead of constructor fields, because the
        // framework recreates fragments through the empty constructor and restores only their
        // arguments.
        AllActiveInterpreterFragment fragment = new AllActiveInterpreterFragment();
        Bundle args = new Bundle();
        args.putString(KIND, kind);
        args.putString(TOKEN, token);
        args.putString(FLAG, flag);
        args.putString(DREAM, dream);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments nothing is read: a null flag is not "DontShow", so cards still open
        // profiles, and a null dream adds no dream extras.
        if (getArguments() != null) {
            kind = getArguments().getString(KIND);
            token = getArguments().getString(TOKEN);
            flag = getArguments().getString(FLAG);
            dream = getArguments().getString(DREAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_active_interpreter, container, false);
        progressBar = view.findViewById(R.id.all_active_interpreter_progress);
        RecyclerView recyclerView = view.findViewById(R.id.all_active_interpreter_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // A new adapter for every view.
        interpreterRecycle = new InterpreterRecycle(getContext(), kind);
        interpreterRecycle.setToken(token);
        recyclerView.setAdapter(interpreterRecycle);

        interpreterRecycle.setOnInterpreterListClickListener(new InterpreterRecycle.OnInterpreterListClickListener() {
            @Override
            public void onInterpreterCardClicked(int position, List<AllInterpretResponse> data) {
                // The constant comes first, so a null flag compares false instead of throwing.
                if ("DontShow".equals(flag)) {
                    Toast.makeText(getContext(), "عليك التسجيل أولاً قبل إرسال أي حلم ", Toast.LENGTH_LONG).show();
                    return;
                }
                AllInterpretResponse interpreter = data.get(position);
                // The extras are plain string keys, which the profile screen has to read under
                // these exact names to get the values.
                Intent intent = new Intent(getContext(), InterpreterProfileForUsers.class);
                intent.putExtra("name", interpreter.getName());
                intent.putExtra("job", interpreter.getJobDescription());
                intent.putExtra("interpreterID", interpreter.getId());
                intent.putExtra("picture", interpreter.getPictureId());
                intent.putExtra("interpreterFireBaseId", interpreter.getFirebaseID());
                intent.putExtra("interpreterDescription", interpreter.getPersonalDescription());
                intent.putExtra("numberOfDoneDreams", interpreter.getNumberOfDoneDreams());
                intent.putExtra("numberOfActiveDreams", interpreter.getNumberOfActiveDreams());
                // The flag holds the sent dream's id only when its text came with it.
                if (dream != null) {
                    intent.putExtra("dreamId", flag);
                    intent.putExtra("dreamDesc", dream);
                }
                // Started from the fragment, so the profile opens on top of the activity that
                // hosts this tab.
                startActivity(intent);
            }
        });

        interpreterRecycle.setOnAllDreamsClickListener(new InterpreterRecycle.OnAllDreamsClickListener() {
            @Override
            public void getInterpreterDoneDreams(int position, List<AllInterpretResponse> data) {
                AllInterpretResponse interpreter = data.get(position);
                // The done-dreams screen uses key names different from the profile's, and guests
                // reach it too, since this listener has no flag check.
                Intent intent = new Intent(getContext(), InterpreterDoneDreamsForUsers.class);
                intent.putExtra("InterpreterIdFromAllInterpreters", interpreter.getId());
                intent.putExtra("InterpreterNumberOfDoneDreamsFromAllInterpreters", interpreter.getNumberOfDoneDreams());
                intent.putExtra("InterpreterNameFromAllInterpreters", interpreter.getName());
                intent.putExtra("InterpreterJobDescriptionFromAllInterpreters", interpreter.getJobDescription());
                intent.putExtra("pictureId", interpreter.getPictureId());
                startActivity(intent);
            }
        });

        // The request starts only after the adapter and both listeners exist, and it runs again
        // each time the view is rebuilt.
        getInterpreters();
        return view;
    }

    private void getInterpreters() {
        // Shown here and hidden by whichever callback runs, on success or on failure.
        progressBar.setVisibility(View.VISIBLE);
        // Same Bearer form as the view models; a guest has no token and sends "Bearer null".
        NetworkUtils.getsInstance().getNetworkRequests().getAllInterpreters("Bearer " + token)
                .enqueue(new Callback<List<AllInterpretResponse>>() {
                    @Override
                    public void onResponse(Call<List<AllInterpretResponse>> call, Response<List<AllInterpretResponse>> response) {
                        // The reply may come after the tab's view is gone.
                        if (!isAdded())
                            return;
                        progressBar.setVisibility(View.GONE);
                        // Retrofit gives a null body for a non-2xx reply, so errors from the
                        // server also land in the toast branch.
                        if (response.body() != null) {
                            // The whole list is replaced and redrawn; an empty reply list leaves
                            // the tab blank without a toast.
                            interpreterRecycle.setData(response.body());
                            interpreterRecycle.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getContext(), "حدث خطأ أثناء الإتصال بالخادم", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<AllInterpretResponse>> call, Throwable t) {
                        // Same guard as in onResponse, so nothing touches the views or shows a
                        // toast once the fragment is detached.
                        if (!isAdded())
                            return;
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "حدث خطأ أثناء الإتصال بالخادم", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
