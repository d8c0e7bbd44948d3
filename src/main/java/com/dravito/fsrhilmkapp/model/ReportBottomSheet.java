/*
 * Shows a bottom sheet with two contact options, each handing the user off to another app. One
 * opens a chat on a fixed number in one specific app package; the other opens an email composer,
 * through a chooser, with a fixed recipient and subject. The layout is inflated in onCreateView,
 * and the click listeners are wired in onViewCreated, once the views exist. If no app can take a
 * request, a toast is shown instead of the fragment crashing.
 */
package com.dravito.fsrhilmkapp.model;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dravito.fsrhilmkapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ReportBottomSheet extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.report_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.whatsapp_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWhatsApp();
            }
        });

        view.findViewById(R.id.gmail_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGmail();
            }
        });
    }

    private void openWhatsApp() {
        try {
            // ACTION_SENDTO with an smsto: URI plus setPackage limits the intent to that single
            // app; without setPackage the system could resolve any app that handles smsto.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + "15550100200"));
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "لا يوجد لديك تطبيق واتساب", Toast.LENGTH_LONG).show();
        }
    }

    private void openGmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@dream-interpret.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "مشكلة في تطبيق فسر حلمك");
        try {
            startActivity(Intent.createChooser(emailIntent, "إرسال رسالة"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "لا يوجد تطبيق إيميل على الهاتف", Toast.LENGTH_SHORT).show();
        }
    }
}
