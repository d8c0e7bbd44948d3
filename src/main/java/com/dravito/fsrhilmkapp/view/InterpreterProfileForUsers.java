/*
 * Shows an interpreter's profile to a user from intent extras and lists the interpreter's plans.
 * Picking a plan either starts a new dream submission or assigns an existing dream to that
 * interpreter. onCreate fills the fields from the intent, reads the saved token, builds the plan
 * list, and then asks the view model for plans. Whether a "dreamId" extra is present decides what
 * a plan click does. A paid plan goes through a payment screen, whose OK result triggers the same
 * PATCH as a free plan. After a PATCH succeeds, any saved audio reference is pushed to the
 * realtime database and a success dialog leads back to the main screen.
 */
package com.dravito.fsrhilmkapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.Message;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.PatchData;
import com.dravito.fsrhilmkapp.model.PlansData;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.viewmodel.InterpreterProfileForUserViewModel;
import com.dravito.fsrhilmkapp.viewmodel.PlansRecycle;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;

public class InterpreterProfileForUsers extends AppCompatActivity {
    TextView interpreterName;
    TextView interpreterJob;
    /**
     * Request code that links the payment screen started from a plan click to its result in
     * onActivityResult.
     */
    private static final int PAYMENT_INTENT_CODE = 10;
    TextView interpreterDescription;
    TextView interpreterDoneDreams;
    String interpreterID;
    String pictureID;
    /**
     * Set by setData from the "dreamId" extra; it is null when the user arrived without an
     * existing dream.
     */
    String dreamID;
    CircleImageView interpreterPicture;
    InterpreterProfileForUserViewModel interpreterProfileForUserViewModel;
    RecyclerView recyclerView;
    PlansRecycle plansRecycle;
    BottomNavigationView interpreter_page_nav;
    String dreamDesc;
    TextView interpreterRatingNumber;
   private ProgressBar sendDreamProgress;
    /**
     * Auth token read in onCreate and passed to every PATCH; it is null if "userData" never stored
     * one.
     */
    String token;
    String interpreterFireBaseId;
    private String numberOfActiveDreams;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interpreter_profile_for_users);

        interpreterName = findViewById(R.id.intperpreter_profile_for_user_name);
        interpreterJob = findViewById(R.id.intperpreter_profile_for_user_job);
        interpreterDescription = findViewById(R.id.intperpreter_profile_for_user_description);
        interpreterDoneDreams = findViewById(R.id.intperpreter_profile_for_user_done_Dreams);
        interpreterRatingNumber = findViewById(R.id.intperpreter_profile_for_user_rating_text);
        interpreterPicture = findViewById(R.id.intperpreter_profile_for_user_picture);

        interpreterProfileForUserViewModel = ViewModelProviders.of(this).get(InterpreterProfileForUserViewModel.class);
        interpreterProfileForUserViewModel.setContext(this);

        interpreter_page_nav = findViewById(R.id.profile_for_user_nav);
        sendDreamProgress = findViewById(R.id.sendDreamProgress);

        // These are the same "userData" preferences that uploadAudio later reads the sender's
        // FireBaseId from.
        SharedPreferences share = getSharedPreferences("userData", MODE_PRIVATE);
        token = share.getString("token", null);

        // Must run before getPlansData below, which reads interpreterID, and before any plan
        // click, which reads the other fields setData fills.
        setData();

        Toolbar toolbar = findViewById(R.id.interpreter_details_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getPlansRecycle();


        interpreter_page_nav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // The main and send-dream items clear the task, so Back cannot return here;
                    // the profile item opens on top of this screen instead.
                    case R.id.user_main_menu:
                        startActivity(new Intent(InterpreterProfileForUsers.this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        break;

                    case R.id.user_send_your_dream_menu:
                        startActivity(new Intent(InterpreterProfileForUsers.this, SendYourDream.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        break;
                    case R.id.user_profile_menu:
                        startActivity(new Intent(InterpreterProfileForUsers.this, UserProfile.class));
                        break;
                }
                // Returning true marks the tapped item as selected even when no case matched it.
                return true;
            }
        });

        // Loads the plans asynchronously; the observer is tied to this activity's lifecycle and
        // fills the adapter when data arrives.
        getPlansData(interpreterID);
    }

    void getPlansRecycle() {
        recyclerView = findViewById(R.id.plans_recycler);
        plansRecycle = new PlansRecycle();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(plansRecycle);
        plansRecycle.setOnPlanClickedListener(new PlansRecycle.OnPlanClickedListener() {
            @Override
            public void planClickListener(List<PlansData> planRecyclerList, int position) {
                // The flow is chosen from the raw intent extra at click time, not from the dreamID
                // field, although both come from "dreamId".
                if (getIntent().getStringExtra("dreamId") == null) {
                    // With no existing dream, the interpreter's details and the chosen plan go to
                    // SendDreamFromInterpreter; the picture id is sent under two keys.
                    Intent intent = new Intent(InterpreterProfileForUsers.this, SendDreamFromInterpreter.class);
                    intent.putExtra("interpreterNameFormMaim", interpreterName.getText().toString());
                    intent.putExtra("interpreterJobFormMaim", interpreterJob.getText().toString());
                    intent.putExtra("interpreterPictureFormMaim", pictureID);
                    intent.putExtra("interpreterIdFormMaim", interpreterID);
                    intent.putExtra("interpreterFireBaseIdFormMaim", interpreterFireBaseId);
                    intent.putExtra("pictureId", pictureID);
                    intent.putExtra("planId", planRecyclerList.get(position).getPath().getId());
                    intent.putExtra("cost", planRecyclerList.get(position).getPath().getCost());
                    startActivity(intent);
                } else {
                    // Only a cost above zero goes to payment; a cost of zero or less assigns the
                    // dream directly.
                    if (planRecyclerList.get(position).getPath().getCost() > 0) {
                        Intent intent = new Intent(InterpreterProfileForUsers.this, PaymentGate.class);
                        intent.putExtra("cost", planRecyclerList.get(position).getPath().getCost());
                        // Concatenating with an empty string turns the plan id into a String (id 3
                        // gives "3"), so patchDreamWithInterpreter can read it with
                        // getStringExtra.
                        intent.putExtra("planId", "" + planRecyclerList.get(position).getPath().getId());
                        intent.putExtra("interpreterId", interpreterID);
                        intent.putExtra("dreamId", dreamID);
                        startActivityForResult(intent, PAYMENT_INTENT_CODE);

                    } else {
                        // Blocks the screen while the PATCH runs; the observer dismisses it
                        // whatever the outcome.
                        final Dialog dialog = new Dialog(InterpreterProfileForUsers.this);
                        dialog.setContentView(R.layout.progress_dialog);
                        dialog.show();

                        PatchData patchData = new PatchData();
                        patchData.setPathId(planRecyclerList.get(position).getPath().getId() + "");
                        patchData.setInterpretatorId(interpreterID);
                        // The resource path is built from the dream id, so dreamID "42" gives
                        // "odata/Dreams(42)".
                        interpreterProfileForUserViewModel.patchData(token, "odata/Dreams(" +
                                dreamID + ")", patchData)
                                .observe(InterpreterProfileForUsers.this, new Observer<Value>() {
                                    @Override
                                    public void onChanged(Value value) {
                                        dialog.dismiss();
                                        // A null Value is treated as a failed request.
                                        if (value != null) {

                                            uploadAudio(interpreterFireBaseId);
                                            setSuccessDialog(InterpreterProfileForUsers.this);

                                        } else {
                                            Toast.makeText(InterpreterProfileForUsers.this, R.string.request_fail
                                                    , Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled payments and other request codes do nothing. The ids are read from the result
        // intent, so the payment screen's result must carry planId, interpreterId and dreamId.
        if (requestCode == PAYMENT_INTENT_CODE && resultCode == RESULT_OK) {
            patchDreamWithInterpreter(data);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.error_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Opens the report sheet; the event is still passed on to super.
        if (item.getItemId() == R.id.error_item) {
            ReportBottomSheet report = new ReportBottomSheet();
            report.show(getSupportFragmentManager(), report.getTag());
        }
        return super.onOptionsItemSelected(item);
    }

    private void setData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            interpreterName.setText(intent.getStringExtra("name"));
            interpreterJob.setText(intent.getStringExtra("job"));
            interpreterID = intent.getStringExtra("interpreterID");
            pictureID = intent.getStringExtra("picture");
            interpreterDescription.setText(intent.getStringExtra("PersonalDescription"));
            dreamID = intent.getStringExtra("dreamId");
            dreamDesc = intent.getStringExtra("dreamDesc");
            interpreterFireBaseId = intent.getStringExtra("interpreterFireBaseId");
            numberOfActiveDreams = intent.getStringExtra("numberOfActiveDreams");
            interpreterDescription.setText(intent.getStringExtra("interpreterDescription"));
            // Shows the done count as "(n)✓"; for example "12" gives "(12)✓", and a missing extra
            // gives "(null)✓".
            interpreterDoneDreams.setText("("+intent.getStringExtra("numberOfDoneDreams")+")\u2713");
            // Divides the done-dreams extra by 100, so "250" gives 2.5. requireNonNull throws if
            // the extra is missing, and parseDouble throws on non-numeric text; either exception
            // aborts onCreate.
            double rating = Double.parseDouble(Objects.requireNonNull(intent.getStringExtra("numberOfDoneDreams")))/100;
            interpreterRatingNumber.setText(""+rating);

            // The picture loads only when an id is present; DiskCacheStrategy.ALL caches both the
            // original and the transformed image on disk.
            if (pictureID != null)
                Glide.with(this).load(NetworkUtils.baseUrl() + "api/Core/Download?id=" + pictureID).
                        diskCacheStrategy(DiskCacheStrategy.ALL).into(interpreterPicture);
        }
    }

    static void setSuccessDialog(final Activity activity) {
        Dialog alertDialog = new Dialog(activity);
        alertDialog.setContentView(R.layout.send_dream_dialog);
        // Clearing the task leaves the main screen as the only one once this dialog closes.
        final Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ImageView close = alertDialog.findViewById(R.id.dialog_picture);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // Every way of dismissing the dialog, whether tapping the image, Back or touching outside,
        // ends by opening the main screen.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Takes the sender id from "userData" and the audio reference from "audioUri", and sends
     * nothing when no audio was saved. Any NullPointerException raised here is caught and ignored,
     * so it never stops the success dialog that follows.
     */
    private void uploadAudio(String receiverFirebaseId) {
        try {
            SharedPreferences firebaseShared = this.getSharedPreferences("userData"
                    , MODE_PRIVATE);
            final String dreamAudio;
            final String senderFirebaseId = firebaseShared.getString("FireBaseId", null);
            SharedPreferences audioShared = this.getSharedPreferences("audioUri"
                    , MODE_PRIVATE);
            dreamAudio = audioShared.getString("audio", null);
            if (dreamAudio != null)
                sendAudio(senderFirebaseId, receiverFirebaseId, dreamAudio);
        } catch (NullPointerException e) {

        }


    }

    private void sendAudio(String senderFirebaseId, String receiverFirebaseId, String message) {
        DatabaseReference referenceChat = FirebaseDatabase.getInstance().getReference();
        Message audio = new Message();
        audio.setSender(senderFirebaseId);
        audio.setReceiver(receiverFirebaseId);
        audio.setAudio(message);

        // push() makes a new unique key under Audio/<dreamID>, so each send adds an entry rather
        // than replacing one; the dreamID field is used here, not an id from a result intent.
        referenceChat.child("Audio").child(dreamID).push().setValue(audio);
    }

    private void getPlansData(String interpreterId) {
        interpreterProfileForUserViewModel.getPlansPaths(interpreterId)
                .observe(InterpreterProfileForUsers.this, new Observer<List<PlansData>>() {
                    @Override
                    public void onChanged(List<PlansData> plansData) {
                        // A null list is ignored, and the rows already shown stay as they are.
                        if (plansData != null) {
                            plansRecycle.setPlansData(plansData);
                            // notifyDataSetChanged redraws every row after the adapter receives
                            // the new list.
                            plansRecycle.notifyDataSetChanged();

                        }

                    }
                });
    }

    /**
     * Repeats the free-plan PATCH handling without a progress dialog, using ids taken from the
     * payment result rather than from this activity's fields.
     */
    void patchDreamWithInterpreter(Intent data) {
        PatchData patchData = new PatchData();
        patchData.setPathId(data.getStringExtra("planId"));
        patchData.setInterpretatorId(data.getStringExtra("interpreterId"));
        interpreterProfileForUserViewModel.patchData(token, "odata/Dreams(" +
                data.getStringExtra("dreamId") + ")", patchData)
                .observe(InterpreterProfileForUsers.this, new Observer<Value>() {
                    @Override
                    public void onChanged(Value value) {
                        if (value != null) {

                            uploadAudio(interpreterFireBaseId);
                            setSuccessDialog(InterpreterProfileForUsers.this);

                        } else {
                            Toast.makeText(InterpreterProfileForUsers.this, R.string.request_fail
                                    , Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
