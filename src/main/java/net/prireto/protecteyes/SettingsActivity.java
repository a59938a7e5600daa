/*
 * Settings screen with back, share, rate, feedback and about entries. onCreate sets the layout and
 * then wires each entry to a click listener that receives this activity. onCreateDialog builds the
 * dialogs for ids 1 to 3 with CustomDialog.Builder. The rate and feedback dialogs give their
 * positive buttons to RateClickListener and FeedbackMailListener, and the about dialog has only an
 * OK button.
 */
package net.prireto.protecteyes;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import common.ui.widget.dialog.CustomDialog;

public class SettingsActivity extends Activity {

    private Button backButton = null;

    // the settings entry items.
    private View shareItem = null;
    private View rateItem = null;
    private View feedbackItem = null;
    private View aboutItem = null;

    /**
     * findViewById needs the layout from setContentView, so this must run after it; an id missing
     * from the layout returns null and the following setOnClickListener call throws.
     */
    private void setupListeners() {
        backButton = findViewById(R.id.btn_settings_back);
        backButton.setOnClickListener(new SettingsCloseListener(this));
        shareItem = findViewById(R.id.settings_item_share);
        shareItem.setOnClickListener(new ShareClickListener(this));
        rateItem = findViewById(R.id.settings_item_rate);
        rateItem.setOnClickListener(new DialogOneClickListener(this));
        feedbackItem = findViewById(R.id.settings_item_feedback);
        feedbackItem.setOnClickListener(new DialogTwoClickListener(this));
        aboutItem = findViewById(R.id.settings_item_about);
        aboutItem.setOnClickListener(new DialogThreeClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupListeners();
    }

    /**
     * The platform calls this for showDialog(id) and caches the dialog per id, so each case builds
     * its dialog at most once per activity instance. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        CustomDialog.Builder builder = null;
        // create the dialog for the given id
        switch (id) {
            case 1:
                builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.common_lang_rate_5_star_msg);
                builder.setStyle(2);
                builder.setNegativeButton(R.string.common_lang_cancel, null);
                builder.setPositiveButton(R.string.common_lang_rate, new RateClickListener(this));
                dialog = builder.create();
                break;
            case 2:
                builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.common_lang_feedback_msg);
                builder.setStyle(2);
                builder.setNegativeButton(R.string.common_lang_cancel, null);
                builder.setPositiveButton(R.string.common_lang_send_mail, new FeedbackMailListener(this));
                dialog = builder.create();
                break;
            case 3:
                // The about text is a format string filled with the app name and two fixed values.
                String message = String.format(getString(R.string.common_lang_about_message),
                                               getString(R.string.app_name), "1.6.70", "feedback@mail.example");
                builder = new CustomDialog.Builder(this);
                builder.setMessage(message);
                builder.setStyle(0);
                builder.setNegativeButton(R.string.common_lang_ok, null);
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        aboutItem = null;
        feedbackItem = null;
        rateItem = null;
        shareItem = null;
        backButton = null;
        super.onDestroy();
    }
}
