/*
 * Loads the static AppData.calorie_goal and AppData.autosave into an edit box and a checkbox. On
 * save it writes them back and persists them with commitData. Both saving and the back key end in
 * onBackPressed, which reopens the Today screen only when settings_came_from is "main", and then
 * finishes.
 */
package com.mirazo.callog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the calorie goal and autosave, saves them with commitData and goes back to the screen named
 * by settings_came_from.
 */
public class SettingsActivity extends AppCompatActivity {

    private AppData appData;
    private EditText calorie_goal_edit_text;
    private CheckBox autosave_checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_actionbar_icon_main);
        appData = new AppData(this);
        calorie_goal_edit_text = findViewById(R.id.calorie_goal_edit_text);
        autosave_checkbox = findViewById(R.id.autosave_checkbox);
        calorie_goal_edit_text.setText(Integer.toString(AppData.calorie_goal));
        autosave_checkbox.setChecked(AppData.autosave);
    }

    public void saveSettingsClicked(View view) {
        // An empty box keeps the old goal. Integer.parseInt throws NumberFormatException on text
        // that is not a whole number.
        if (!calorie_goal_edit_text.getText().toString().isEmpty()) {
            AppData.calorie_goal = Integer.parseInt(calorie_goal_edit_text.getText().toString());
        }
        AppData.autosave = autosave_checkbox.isChecked();
        appData.commitData();
        // Saving leaves through the same path as the back key, so the rule for where to return is
        // kept in one place.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (appData.settings_came_from.equals("main")) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
