/*
 * Lets an interpreter edit their profile. It fills the form from the "userData" shared
 * preferences, can let the user pick a new picture from the gallery once storage permissions are
 * granted, and sends the changes to the server on save. Saving is a chain of asynchronous Retrofit
 * calls: saveInterpreterData validates the fields, then calls login with the stored token to learn
 * the account id. After that, uploadPhoto uploads the picked image if there is one, and
 * sendUpdateRequset posts the profile. Preferences and form fields are rewritten only when the
 * update reply arrives, and the picked Uri and cached JPEG are kept in fields between the gallery
 * callback and the upload.
 */
package com.dravito.fsrhilmkapp.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.model.TempResponseData;
import com.dravito.fsrhilmkapp.model.UploadPhotoResponse;
import com.dravito.fsrhilmkapp.viewmodel.LoginViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Nothing is restored from savedInstanceState, so each creation reloads the form from preferences
 * and forgets any picked image Uri.
 */
public class Interpreter_profile_Edit extends AppCompatActivity {
    /**
     * Request code checked in onRequestPermissionsResult; it differs from IMAGE_PROFILE, which is
     * checked in onActivityResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 5;
    private EditText nameEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText phoneNumberEditText;
    private EditText mAgeEditText;
    private EditText mJobEditText;
    private EditText martialStatus;
    private EditText mSelectedGender;
    private CircleImageView profileImage;
    private EditText mInterpreterDescription;
    private EditText mInterpreterRange;

    NetworkUtils networkUtils;
    LoginViewModel loginViewModel;

    /**
     * Read in setDataFromShared; it falls back to the literal "No token" when the key is missing,
     * and is used only for the login call in saveInterpreterData.
     */
    String token;

    /**
     * Set only by a successful gallery pick in onActivityResult; while it is null, uploadPhoto
     * skips the image upload and sends the profile alone.
     */
    Uri imageUri ;

    private static final int IMAGE_PROFILE = 1 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interpreter_profile_edit);
        Toolbar myToolbar = findViewById(R.id.interpreter_profile_toolbar);
        setSupportActionBar(myToolbar);
        networkUtils = NetworkUtils.getsInstance();
        loginViewModel =new LoginViewModel();

        nameEditText =findViewById(R.id.Interpreter_profile_name_text);
        usernameEditText = findViewById(R.id.interpreter_profile_username_text);
        passwordEditText = findViewById(R.id.interpreter_profile_password_text);
        phoneNumberEditText = findViewById(R.id.interpreter_profile_mobile_text);
        mAgeEditText = findViewById(R.id.interpreter_profile_age_edit_text);
        mJobEditText = findViewById(R.id.interpreter_profile_job_edit_text);
        martialStatus = findViewById(R.id.interpreter_profile_status_edit_text);
        mSelectedGender = findViewById(R.id.interpreter_profile_sex_edit_text);
        mInterpreterDescription = findViewById(R.id.interpreterDescription_editText);
        mInterpreterRange = findViewById(R.id.interpreter_range);

        ImageView getImage = findViewById(R.id.getImage);
        profileImage = findViewById(R.id.profile_image);
        // Must run after every findViewById above, since it writes into those views.
        setDataFromShared();

        getImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage permissions must be granted to go straight to the picker; if either
                // is missing, the request flow runs and the picker opens from
                // onRequestPermissionsResult instead.
                if (ContextCompat.checkSelfPermission
                        (Interpreter_profile_Edit.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission
                        (Interpreter_profile_Edit.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestPermission();
                }else
                openGallary();
            }
        });


    }// end oncreat
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the menu holding the error-report item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.error_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the error item opens the report sheet; every item, this one included, is still
        // passed on to the superclass.
        if (item.getItemId() == R.id.error_item) {
            ReportBottomSheet bottomSheet = new ReportBottomSheet();
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Missing text keys fall back to the R.string.Empty resource, except the description, which
     * falls back to null, and the daily range, which falls back to "0".
     */
    public void setDataFromShared(){
        SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
        nameEditText.setText(prefs.getString("name", getResources().getString(R.string.Empty)));
        usernameEditText.setText(prefs.getString("username", getResources().getString(R.string.Empty)));
        passwordEditText.setText(prefs.getString("password", getResources().getString(R.string.Empty)));
        phoneNumberEditText.setText(prefs.getString("phoneNumber", getResources().getString(R.string.Empty)));
        mAgeEditText.setText(prefs.getString("age", getResources().getString(R.string.Empty)));
        mJobEditText.setText(prefs.getString("job", getResources().getString(R.string.Empty)));
        token=prefs.getString("token","No token");
        String storedMartialStatus = prefs.getString("martialStatus", getResources().getString(R.string.Empty));
        // Stored values are in the server's English form and are shown in Arabic; the check
        // ignores case, so "single" also matches, and any value other than Single or Married shows
        // the third option.
        if (storedMartialStatus.equalsIgnoreCase("Single")){
            martialStatus.setText("أعزب");
        }else if (storedMartialStatus.equalsIgnoreCase("Married")){
            martialStatus.setText("متزوج");
        }else martialStatus.setText("أرمل");

        String gender =prefs.getString("gender", getResources().getString(R.string.Empty));
        // Any stored gender other than "male", in any letter case, is shown as female.
        if (gender.equalsIgnoreCase("male")){
            mSelectedGender.setText("ذكر");
        }else {
            mSelectedGender.setText("أنثى");
        }
        mInterpreterDescription.setText( prefs.getString("PersonalDescription",null));
        mInterpreterRange.setText( prefs.getString("NumberOfDreamsInOneDay","0"));

        // The picture id is written by uploadPhoto after an image upload; without it the layout's
        // own image stays.
        String pictureId =getSharedPreferences("userData", MODE_PRIVATE).getString("pictureId",null);
        if (pictureId!=null)
            setImageProfile(pictureId);
    }
    /**
     * The caller has already prefixed the token with "Bearer ". Success means a non-null body
     * whose name is non-empty; a null body shows the server-error toast, while a body with an
     * empty name shows nothing and leaves preferences unchanged.
     */
    void sendUpdateRequset(String token,String id,InterpreterData interpreterData) {
        networkUtils.getNetworkRequests().updateProfile(token, id, interpreterData).enqueue(new Callback<InterpreterData>() {
            @Override
            public void onResponse(Call<InterpreterData> call, Response<InterpreterData> response) {
                if (response.body() != null) {
                    if (!response.body().getName().isEmpty()) {
                        Toast.makeText(Interpreter_profile_Edit.this, "تم تعديل البيانات بنجاح ", Toast.LENGTH_SHORT).show();
                        // Preferences are rewritten from the interpreterData that was sent, not
                        // from the response body, so martialStatus and gender are stored in the
                        // server form that setDataFromShared expects; the username and token keys
                        // are left as they were.
                        SharedPreferences.Editor sharedPrefs = getSharedPreferences("userData", MODE_PRIVATE).edit();
                        sharedPrefs.remove("name");
                        sharedPrefs.remove("password");
                        sharedPrefs.remove("phoneNumber");
                        sharedPrefs.remove("age");
                        sharedPrefs.remove("martialStatus");
                        sharedPrefs.remove("job");
                        sharedPrefs.remove("gender");

                        sharedPrefs.putString("name", interpreterData.getName());
                        sharedPrefs.putString("password", interpreterData.getPassword());
                        sharedPrefs.putString("phoneNumber", interpreterData.getPhoneNumber());
                        sharedPrefs.putString("age", interpreterData.getAge());
                        sharedPrefs.putString("martialStatus", interpreterData.getMartialStatus());
                        sharedPrefs.putString("job", interpreterData.getJobDescription());
                        sharedPrefs.putString("gender", interpreterData.getSex());
                        // Description and range are taken from the form as it stands when the
                        // reply arrives, not from interpreterData.
                        sharedPrefs.putString("PersonalDescription", mInterpreterDescription.getText().toString());
                        sharedPrefs.putString("NumberOfDreamsInOneDay", mInterpreterRange.getText().toString());
                        sharedPrefs.apply();
                        // Only these five fields are refreshed; status and gender keep the Arabic
                        // text already on screen.
                        nameEditText.setText(interpreterData.getName());
                        passwordEditText.setText(interpreterData.getPassword());
                        phoneNumberEditText.setText(interpreterData.getPhoneNumber());
                        mAgeEditText.setText(interpreterData.getAge());
                        mJobEditText.setText(interpreterData.getJobDescription());
                        Toast.makeText(Interpreter_profile_Edit.this, "تم تعديل البيانات بنجاح", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Interpreter_profile_Edit.this, "حدث خطأ أثناء بالخادم , حاول مرة أخرى ", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<InterpreterData> call, Throwable t) {
                // A network failure leaves both preferences and form as they were.
                Toast.makeText(Interpreter_profile_Edit.this, "حدث خطأ أثناء بالخادم ,تفقد جودة الإنترنت لديك ثم حاول مرة أخرى ", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Starts the main window on top of this one without finishing this activity.
     */
    public void goToInterpreterMainActivity(View view) {
        Intent intent =new Intent(this, InterpreterMainWindow.class);
        startActivity(intent);
    }

    /**
     * Checks the fields in a fixed order and stops at the first that fails, setting an error only
     * on that field; no request is sent until all pass.
     */
    public void saveInterpreterData(View view) {
        String name = nameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String age =mAgeEditText.getText().toString();
        String status = martialStatus.getText().toString();
        String job = mJobEditText.getText().toString();
        String gender = mSelectedGender.getText().toString();
        String prsonalDescription = mInterpreterDescription.getText().toString();
        String interpreterRange =mInterpreterRange.getText().toString();
        // Passwords shorter than six characters are rejected: "abc12" (5 characters) fails and
        // "abc123" passes.
        if (name.isEmpty()) {
            nameEditText.setError("أدخل الاسم");
        } else if(interpreterRange.isEmpty()){
            mInterpreterRange.setError("قم بإدخال القيمة");
        } else if (password.isEmpty() || password.length() < 6)
            passwordEditText.setError("يجب ان تحتوي كلمة المرور على أرقام وحروف صغيرة وكبيرة ورمز واحد على الأقل");
        else if (prsonalDescription.isEmpty()) {
            mInterpreterDescription.setError("أدخل الوصف الشخصي");
        } else if (phoneNumberEditText.getText().toString().isEmpty()) {
            phoneNumberEditText.setError("أدخل رقم الموبايل");
        } else if (age.isEmpty()) {
            mAgeEditText.setError("أدخل العمر");
        } else if (job.isEmpty() || job.matches("[0-9]+")) {
            mJobEditText.setError("ما هي مهنتك ؟ ");
        } else if (gender.isEmpty())
            mSelectedGender.setError("أدخل الجنس");
        else if (status.isEmpty()) {
            martialStatus.setError("أدخل حالتك الإجتماعية");
        } else {
            // The login call with the stored token returns the account id the update endpoint
            // needs. uploadPhoto then rereads the token from preferences, where a missing key
            // gives null rather than "No token". A null body or id ends the chain with no message.
            networkUtils.getNetworkRequests().login("Bearer "+token).enqueue(new Callback<TempResponseData>() {
                @Override
                public void onResponse(Call<TempResponseData> call, Response<TempResponseData> response) {
                    if (response.body()!=null){
                        if (response.body().getId()!=null)
                            uploadPhoto(getSharedPreferences("userData",MODE_PRIVATE).getString("token",null),
                                    imageUri,response.body().getId());
                    }
                }

                @Override
                public void onFailure(Call<TempResponseData> call, Throwable t) {
                    Toast.makeText(Interpreter_profile_Edit.this, "خطأ", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for IMAGE_PROFILE is handled; a cancelled pick keeps any earlier
        // imageUri.
        if(requestCode== IMAGE_PROFILE&& resultCode==RESULT_OK){
            Log.d("MMM", "onClick: stage 4 pass");

            // imageUri stays set even if decoding fails below, so the upload still uses it.
            imageUri = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                        imageUri);
                profileImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private void requestPermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        // The rationale check looks only at the write permission; when it is true the dialog is
        // shown first, and its positive button makes the same request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showExplanationDialog();
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
        }
    }

    private void showExplanationDialog() {
        new AlertDialog.Builder(this)
                .setMessage("يجب إعطاء التطبيق الإذن اللازم للوصول لوحدة التخزين ")
                .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(Interpreter_profile_Edit.this,
                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_CODE);
                    }
                })
                .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Declining only closes the dialog; the picker is not opened.
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Both results must be granted, in the order write then read, as requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openGallary();
            } else {
                Toast.makeText(this, "يجب منح الوصول لبيانات التخزين أولاً", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Stream and file written by saveImage; fOut keeps referring to the last stream after it is
     * closed.
     */
    FileOutputStream fOut = null;
    /**
     * Stays null until saveImage has run.
     */
    File imgFile;

    private void openGallary() {
        try {
            // Until saveImage has run, imgFile is null, so the NullPointerException is caught and
            // the finally block still opens the picker; otherwise the earlier cached JPEG is
            // deleted first.
            if (imgFile.exists()) {
                imgFile.delete();
            }
        } catch (final NullPointerException ex) {
            ex.getMessage();
        } finally {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            // The chooser's result comes back to onActivityResult under IMAGE_PROFILE.
            startActivityForResult(Intent.createChooser(intent, "أختر صورة"), IMAGE_PROFILE);
        }
    }

    public void uploadPhoto(String Token, Uri imageUri, String id) {

        String name = nameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String mob = phoneNumberEditText.getText().toString();
        String age =mAgeEditText.getText().toString();
        // Status and gender are shown in Arabic, so they pass through UserProfile.serverForm
        // before being sent.
        String status = UserProfile.serverForm(martialStatus.getText().toString());
        String job = mJobEditText.getText().toString();
        String gender = UserProfile.serverForm(mSelectedGender.getText().toString());
        String prsonalDescription = mInterpreterDescription.getText().toString();
        String interpreterRange =mInterpreterRange.getText().toString();


        // The same cache path that saveImage writes to, named after the phone field: phone "123"
        // gives "123.jpg".
        File file = new File(getCacheDir(), phoneNumberEditText.getText().toString() + ".jpg");

        if (imageUri!=null ){
            // The content type comes from the resolver for the picked Uri, and the part is sent
            // under the form name "picture".
            RequestBody requestFile = RequestBody.create(MediaType.parse(getContentResolver().getType(imageUri)), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);
            Toast.makeText(this, "جارٍ تعديل البيانات", Toast.LENGTH_SHORT).show();
            // Writes the bitmap now shown in the profile view to that cache file as a quality-100
            // JPEG.
            saveImage();
            networkUtils.getNetworkRequests().uploadImage("Bearer " + Token, body).enqueue(new Callback<UploadPhotoResponse>() {
                @Override
                public void onResponse(Call<UploadPhotoResponse> call, Response<UploadPhotoResponse> response) {
                    // A null body ends the chain: no profile update is sent.
                    if (response.body() != null) {
                        // With a link, the 11-argument InterpreterData carries the uploaded
                        // picture's id as a string, and that id is saved as "pictureId" for
                        // setImageProfile on the next launch. Without a link, the profile is sent
                        // without a picture id. Every update built here is sent with the status
                        // "Active".
                        if (response.body().getLink() != null) {
                            InterpreterData interpreterData = new InterpreterData(password, age, gender, name, mob, "Active", status, job,interpreterRange,prsonalDescription, response.body().getId() + "");
                            sendUpdateRequset("Bearer " + Token, id,interpreterData);
                            SharedPreferences.Editor editor =getSharedPreferences("userData", MODE_PRIVATE).edit();
                            editor.putString("pictureId",response.body().getId()+"").apply();
                        } else {
                            InterpreterData interpreterData = new InterpreterData(password, age, gender, name, mob, "Active", status, job, interpreterRange,prsonalDescription);
                            sendUpdateRequset("Bearer " + Token, id,interpreterData);
                        }

                    }
                }

                @Override
                public void onFailure(Call<UploadPhotoResponse> call, Throwable t) {
                    Toast.makeText(Interpreter_profile_Edit.this, "فشل تعديل البيانات , حاول مجدداً", Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            // With no picked image, the profile is sent straight away and no upload happens.
            InterpreterData interpreterData = new InterpreterData(password, age, gender, name, mob, "Active", status, job,interpreterRange,prsonalDescription);
            sendUpdateRequset("Bearer " + Token, id,interpreterData);

        }

    }

    void saveImage(){
        // Reads the bitmap currently shown, which after a pick is the one set in onActivityResult.
        Bitmap bitmap = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();

        File filepath = getCacheDir();
        if (!filepath.exists()) {
            filepath.mkdirs();
        }
        // Create a name for the saved image
        imgFile = new File(filepath, phoneNumberEditText.getText().toString() + ".jpg");
        try {
            fOut = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Flushes and closes only when the stream was opened.
        if (bitmap != null && fOut != null) {
            try {
                fOut.flush();
                fOut.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        profileImage.setImageBitmap(bitmap);

    }
    /**
     * Loads the picture through the download endpoint into the round profile view; for example, id
     * "42" gives baseUrl() + "api/Core/Download?id=42".
     */
    private void setImageProfile(String pictureId) {
        if (pictureId!=null) {
            Glide.with(this)
                    .load(NetworkUtils.baseUrl() + "api/Core/Download?id=" + pictureId)
                    .into(profileImage);
        }
    }
}
