/*
 * Sends a dream straight to the interpreter and plan chosen on InterpreterProfileForUsers, for a
 * user who picked a plan before writing a dream. onCreate shows the interpreter from the extras.
 * The send button posts the dream text; once the server returns the new dream, a free plan is
 * assigned at once with a PATCH, while a paid plan first goes through PaymentGate, whose OK result
 * triggers the same PATCH. A successful PATCH ends on the success dialog, which leads back to the
 * main screen. If the assignment fails, the dream stays sent and the next tap only assigns it.
 */
package com.dravito.fsrhilmkapp.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.DreamDesc;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.PatchData;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.viewmodel.InterpreterProfileForUserViewModel;
import com.dravito.fsrhilmkapp.viewmodel.SendDreamViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

public class SendDreamFromInterpreter extends AppCompatActivity {
    /**
     * Request code that links the payment screen to its result in onActivityResult.
     */
    private static final int PAYMENT_INTENT_CODE = 11;

    private InterpreterProfileForUserViewModel interpreterProfileForUserViewModel;
    private EditText dreamDescription;
    private Dialog progressDialog;
    private String token;
    private String interpreterId;
    private long planId;
    private double cost;
    /**
     * Id of the sent dream; null until the server has stored it.
     */
    private String dreamId;

    /**
     * One observer each, so that observing again on a later tap adds no second one.
     */
    private final Observer<SendDreamViewModel.DreamResponseData> dreamSentObserver = new Observer<SendDreamViewModel.DreamResponseData>() {
        @Override
        public void onChanged(SendDreamViewModel.DreamResponseData dreamResponse) {
            // A non-empty description in the response counts as success, as in SendYourDream.
            if (dreamResponse.getDescription() != null && !dreamResponse.getDescription().isEmpty()) {
                dreamId = String.valueOf(dreamResponse.getId());
                assignDream();
            } else {
                progressDialog.dismiss();
                Toast.makeText(SendDreamFromInterpreter.this, "حدث خطأ أثناء إرسال الرؤية , حاول مجدداً", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final Observer<Value> dreamAssignedObserver = new Observer<Value>() {
        @Override
        public void onChanged(Value value) {
            progressDialog.dismiss();
            if (value != null) {
                InterpreterProfileForUsers.setSuccessDialog(SendDreamFromInterpreter.this);
            } else {
                Toast.makeText(SendDreamFromInterpreter.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_dream_from_interpreter);

        TextView interpreterName = findViewById(R.id.send_dream_interpreter_name);
        TextView interpreterJob = findViewById(R.id.send_dream_interpreter_job);
        CircleImageView interpreterPicture = findViewById(R.id.send_dream_interpreter_picture);
        dreamDescription = findViewById(R.id.send_dream_from_interpreter_text);

        interpreterProfileForUserViewModel = ViewModelProviders.of(this).get(InterpreterProfileForUserViewModel.class);
        interpreterProfileForUserViewModel.setContext(this);

        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.progress_dialog);

        SharedPreferences share = getSharedPreferences("userData", MODE_PRIVATE);
        token = share.getString("token", null);

        Intent intent = getIntent();
        if (intent != null) {
            interpreterName.setText(intent.getStringExtra("interpreterNameFormMaim"));
            interpreterJob.setText(intent.getStringExtra("interpreterJobFormMaim"));
            interpreterId = intent.getStringExtra("interpreterIdFormMaim");
            planId = intent.getLongExtra("planId", 0);
            cost = intent.getDoubleExtra("cost", 0);
            String pictureId = intent.getStringExtra("interpreterPictureFormMaim");
            if (pictureId != null)
                Glide.with(this).load(NetworkUtils.baseUrl() + "api/Core/Download?id=" + pictureId).
                        diskCacheStrategy(DiskCacheStrategy.ALL).into(interpreterPicture);
        }
    }

    /**
     * Click handler of the send button. An empty text shows a toast and sends nothing; a dream
     * already sent is only assigned again.
     */
    public void sendDreamToInterpreter(View view) {
        if (dreamDescription.getText().toString().isEmpty()) {
            Toast.makeText(this, "قم بإدخال الرؤية", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        if (dreamId == null) {
            DreamDesc dreamDesc = new DreamDesc();
            dreamDesc.setDescription(dreamDescription.getText().toString());
            interpreterProfileForUserViewModel.sendUserDream(token, dreamDesc).observe(this, dreamSentObserver);
        } else {
            assignDream();
        }
    }

    /**
     * Only a cost above zero goes to payment; a free plan assigns the dream directly.
     */
    private void assignDream() {
        if (cost > 0) {
            progressDialog.dismiss();
            Intent intent = new Intent(this, PaymentGate.class);
            intent.putExtra("cost", cost);
            // PaymentGate reads the plan id as a String and hands it back with the result.
            intent.putExtra("planId", "" + planId);
            intent.putExtra("interpreterId", interpreterId);
            intent.putExtra("dreamId", dreamId);
            startActivityForResult(intent, PAYMENT_INTENT_CODE);
        } else {
            patchDreamWithInterpreter("" + planId, interpreterId, dreamId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or refused payment leaves the dream sent but unassigned.
        if (requestCode == PAYMENT_INTENT_CODE && resultCode == RESULT_OK && data != null) {
            progressDialog.show();
            patchDreamWithInterpreter(data.getStringExtra("planId"), data.getStringExtra("interpreterId"),
                    data.getStringExtra("dreamId"));
        }
    }

    private void patchDreamWithInterpreter(String planId, String interpreterId, String dreamId) {
        PatchData patchData = new PatchData();
        patchData.setPathId(planId);
        patchData.setInterpretatorId(interpreterId);
        // dream id 42 gives "odata/Dreams(42)"
        interpreterProfileForUserViewModel.patchData(token, "odata/Dreams(" + dreamId + ")", patchData)
                .observe(this, dreamAssignedObserver);
    }
}
