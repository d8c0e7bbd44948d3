/*
 * Shows an interpreter's plans in a list and applies the chosen plan to a dream. A plan that costs
 * nothing is applied at once, and a paid plan is applied only after the payment screen returns OK.
 * onCreate reads the interpreter and dream ids from the launching intent, loads the plans through
 * the view model into PlansRecycle, and wires plan clicks and the bottom navigation. Both paths
 * end in improveDream, which patches the dream's OData entry using the stored token. A non-null
 * reply opens a dialog, and dismissing that dialog moves to MyDreams as a fresh task.
 */
package com.dravito.fsrhilmkapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.PatchData;
import com.dravito.fsrhilmkapp.model.PlansData;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.viewmodel.InterpreterProfileForUserViewModel;
import com.dravito.fsrhilmkapp.viewmodel.PlansRecycle;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class Improve_Plans extends AppCompatActivity {
    /**
     * Supplies both the plans list and the patch request, and gets this activity as its context
     * right after creation.
     */
    private InterpreterProfileForUserViewModel interpreterProfileForUserViewModel;
    private PlansRecycle plansRecycle;
    private String interpreterId;
    /**
     * Kept as a field because the payment result returns only the interpreter and plan ids, so the
     * dream id must come from here.
     */
    private String dreamId;
    BottomNavigationView improvePlanNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve__plans);
        interpreterProfileForUserViewModel = ViewModelProviders.of(this).get(InterpreterProfileForUserViewModel.class);
        interpreterProfileForUserViewModel.setContext(this);

        plansRecycle = new PlansRecycle();

        RecyclerView planRec = findViewById(R.id.improve_plans_recycle);
        planRec.setAdapter(plansRecycle);

        if (getIntent() != null) {
            interpreterId = getIntent().getStringExtra("interpreterId");
            // The extra keys differ in case ("interpreterId" versus "DreamId") and must match
            // exactly what the launching screen puts.
            dreamId = getIntent().getStringExtra("DreamId");
            getPlansData(interpreterId);
        }

        plansRecycle.setOnPlanClickedListener(new PlansRecycle.OnPlanClickedListener() {
            @Override
            public void planClickListener(List<PlansData> plansList, int position) {

                // A positive cost goes through PaymentGate with request code 24, carrying the
                // cost, the plan id as a string and both ids. A cost of zero or less skips payment
                // and patches the dream directly with the stored token.
                if (plansList.get(position).getPath().getCost() > 0) {
                    Intent intent = new Intent(Improve_Plans.this, PaymentGate.class);
                    intent.putExtra("cost", plansList.get(position).getPath().getCost());
                    // Concatenating with "" turns the numeric id into a String, the form
                    // improveDream and PaymentGate both pass along.
                    intent.putExtra("planId", "" + plansList.get(position).getPath().getId());
                    intent.putExtra("interpreterId", interpreterId);
                    intent.putExtra("dreamId", dreamId);
                    startActivityForResult(intent, 24);
                } else {
                    // The token is read from the "userData" preferences and is null when none was
                    // saved; it is passed on unchanged.
                    SharedPreferences preferences = Improve_Plans.this.getSharedPreferences("userData", Context.MODE_PRIVATE);
                    String token = preferences.getString("token", null);
                    improveDream(dreamId, interpreterId, "" + plansList.get(position).getPath().getId(), token);
                }
            }
        });

        improvePlanNav = findViewById(R.id.plans_bottomNav);

        improvePlanNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Each known item opens its screen on top of this one, and unknown ids do nothing.
                // Returning true marks whichever item was tapped as selected.
                switch (menuItem.getItemId()) {
                    case R.id.user_main_menu:
                        startActivity(new Intent(Improve_Plans.this, MainActivity.class));

                        break;

                    case R.id.user_profile_menu:
                        startActivity(new Intent(Improve_Plans.this, UserProfile.class));

                        break;
                    case R.id.user_send_your_dream_menu:
                        startActivity(new Intent(Improve_Plans.this, SendYourDream.class));

                        break;
                }
                return true;
            }
        });

    }

    private void getPlansData(String interpreterId) {
        // The LiveData is observed with this activity as owner, so updates stop when it is
        // destroyed. A null emission leaves the current list untouched.
        interpreterProfileForUserViewModel.getPlansPaths(interpreterId).observe(this, new Observer<List<PlansData>>() {
            @Override
            public void onChanged(List<PlansData> plansData) {
                if (plansData != null) {
                    // Hands the new list to the adapter and then forces a full redraw.
                    plansRecycle.setPlansData(plansData);
                    plansRecycle.notifyDataSetChanged();
                }
            }
        });
    }

    private void improveDream(final String dreamId, String interpreterId, String planId, String token) {
        // The progress dialog stays up until the first emission from the patch request, whether
        // that emission is a success or a failure.
        final Dialog dialog = new Dialog(Improve_Plans.this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.show();
        PatchData patchData = new PatchData();
        patchData.setPathId(planId);
        patchData.setInterpretatorId(interpreterId);
        // The target path embeds the dream id in OData key form; for dream id 12 it becomes
        // "odata/Dreams(12)". The body carries only the plan and interpreter ids.
        LiveData<Value> patchLiveData = interpreterProfileForUserViewModel.patchData(token, "odata/Dreams(" + dreamId + ")", patchData);
        patchLiveData.observe(this, new Observer<Value>() {
            @Override
            public void onChanged(Value value) {
                dialog.dismiss();

                // Any non-null Value counts as success, and null is reported as a failed request
                // in a short toast.
                if (value != null) {

                    setSuccessDialog();

                } else {
                    Toast.makeText(Improve_Plans.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setSuccessDialog() {
        final Dialog alertDialog = new Dialog(Improve_Plans.this);
        alertDialog.setContentView(R.layout.send_dream_dialog);

        final Intent intent = new Intent(Improve_Plans.this, MyDreams.class);
        // CLEAR_TASK together with NEW_TASK discards this activity and the rest of the back stack,
        // so MyDreams becomes the task's root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        ImageView goToMyDream = alertDialog.findViewById(R.id.dialog_picture);

        // Tapping the picture only dismisses the dialog. Navigation lives in the dismiss listener,
        // so closing the dialog any other way also leads to MyDreams.
        goToMyDream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 24 with RESULT_OK applies the plan. The interpreter and plan ids come back
        // from PaymentGate, while dreamId comes from this activity's own field.
        if (requestCode == 24 && resultCode == RESULT_OK) {

            String interpreterId = data.getStringExtra("interpreterId");
            String planId = data.getStringExtra("planId");

            SharedPreferences preferences = Improve_Plans.this.getSharedPreferences("userData", Context.MODE_PRIVATE);
            String token = preferences.getString("token", null);

            improveDream(dreamId, interpreterId, planId, token);

        }
    }
}
