package com.mirazo.callog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen of text: the help text from the string resources.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getSupportActionBar returns null without an action bar, so this screen's theme must
        // provide one.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The icon set below only shows once the home area of the action bar is enabled.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_actionbar_icon_main);
    }
}
