/*
 * Shows a welcome screen whose card, when tapped, opens a fixed store listing URL through an
 * ACTION_VIEW intent.
 */
package com.dravito;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.dravito.dravito.R;

public class welcomActivity extends AppCompatActivity {
    CardView card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcom);
        card = findViewById(R.id.card);
        // The card is the only view given a listener, so a tap on the card is the only action this
        // screen handles.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=com.faserholmak.alzeker.faserholmak&hl=ar&gl=US";
                open_website(url);
            }
        });
    }

    void open_website(String url)
    {
        try
        {
            if (!url.startsWith("https"))
            {

            }
            // ACTION_VIEW with the parsed URI lets the system choose an installed app, such as a
            // browser or store, to handle it.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
        catch(Exception ex)
        {
            // If no app can handle the URI, startActivity throws. The exception is only printed,
            // so the tap has no visible effect.
            ex.printStackTrace();
        }
    }
}
