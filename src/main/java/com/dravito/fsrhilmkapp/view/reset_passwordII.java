/*
 * Changes the signed-in user's password. It checks that the new password is filled in and matches
 * its confirmation. It then sends the request with the token and the current password taken from
 * the "userData" preferences. On success it saves the new password over the stored one.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.Reset_password_Data;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class reset_passwordII extends AppCompatActivity {
    EditText mNewPassword, mConfirmNewPassword;

    NetworkUtils networkUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_2);
        mNewPassword = findViewById(R.id.reset_password_new_password);
        mConfirmNewPassword = findViewById(R.id.reset_password_confirm_new);
        networkUtils = NetworkUtils.getsInstance();
    }


    public void reset_password(View view) {

        // The new password must be non-empty. The confirmation must be non-empty and exactly equal
        // to it, so "abc123" against "abc124" puts the error on the confirmation field. Unlike
        // login, no minimum length is checked here.
        if (mNewPassword.getText().toString().isEmpty()) {

            mNewPassword.setError("أدخل كلمة المرور الجديدة");
            return;
        } else if (mConfirmNewPassword.getText().toString().isEmpty() || !mNewPassword.getText().toString()
                .equals(mConfirmNewPassword.getText().toString())) {
            mConfirmNewPassword.setError("تأكيد المرور الجديدة غير صحيح");
            return;
        }

        reset_password_request();


    }

    private void reset_password_request() {
        // The Bearer token and the old password are both read from "userData", which login fills
        // in. Reset_password_Data is built from the old password, the new one and its
        // confirmation, in that order.
        networkUtils.getNetworkRequests().resetPassword("Bearer " +
                getSharedPreferences("userData", Context.MODE_PRIVATE).getString("token", null),
                new Reset_password_Data(getSharedPreferences("userData", MODE_PRIVATE).getString("password", null),
                        mNewPassword.getText().toString(), mConfirmNewPassword.getText().toString())).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(reset_passwordII.this, "تم إعادة تعيين كلمة المرور بنجاح", Toast.LENGTH_SHORT).show();
                    // The stored password is replaced only after the server accepts the change, so
                    // later comparisons with the saved credentials use the new value.
                    reset_passwordII.this.getSharedPreferences("userData", MODE_PRIVATE).edit()
                            .remove("password").putString("password", mNewPassword.getText().toString()).apply();
                } else {
                    Toast.makeText(reset_passwordII.this, "فشل إعادة تعيين كلمة المرور , حاول مجدداً", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures leave the stored password unchanged and keep the user on this
                // screen.
                Toast.makeText(reset_passwordII.this, "حصل خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
