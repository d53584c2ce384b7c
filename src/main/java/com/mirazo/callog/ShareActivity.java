package com.mirazo.callog;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hands a short text about the app to the system share chooser and closes.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        // The chooser starts before finish, so this activity shows no content of its own and only
        // passes the text on.
        startActivity(Intent.createChooser(share, getText(R.string.share)));
        finish();
    }
}
