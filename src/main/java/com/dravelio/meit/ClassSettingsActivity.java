/*
 * Settings screen where the user picks one of three classification modes (always, ask me, never)
 * by tapping one of three text views. All three taps go through a single shared listener. It
 * stores the choice on the application object returned by getMeitApplication() and then repaints
 * the views so that only the stored mode looks selected. The current mode is read when the screen
 * is created, so the screen shows whatever was stored before it opened, and a separate back
 * control simply finishes the activity.
 */
package com.dravelio.meit;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClassSettingsActivity extends MeitActivity {

    TextView textViewSettingsClassAllways;
    TextView textViewSettingsClassNever;
    TextView textViewSettingsClassAskme;

    /**
     * The listener tells the three views apart by comparing against the fields, so those fields
     * must be assigned in onCreate before any click can arrive; a view matching none of them
     * stores nothing but still triggers a repaint.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(textViewSettingsClassAllways)) {
                getMeitApplication().setClassificationConfig(MeitApplication.ClassificationConfig.ALWAYS);
            } else if (v.equals(textViewSettingsClassAskme)) {
                getMeitApplication().setClassificationConfig(MeitApplication.ClassificationConfig.ASK_ME);
            } else if (v.equals(textViewSettingsClassNever)) {
                getMeitApplication().setClassificationConfig(MeitApplication.ClassificationConfig.NEVER);
            }
            updateButtons();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_settings);

        textViewSettingsClassAllways = (TextView) findViewById(R.id.textViewSettingsClassAllways);
        textViewSettingsClassNever = (TextView) findViewById(R.id.textViewSettingsClassNever);
        textViewSettingsClassAskme = (TextView) findViewById(R.id.textViewSettingsClassAskme);

        textViewSettingsClassAllways.setOnClickListener(listener);
        textViewSettingsClassAskme.setOnClickListener(listener);
        textViewSettingsClassNever.setOnClickListener(listener);

        LinearLayout btnBackToSettings = (LinearLayout) findViewById(R.id.buttonInfoSettings);
        btnBackToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Paints the starting state from the stored mode; without this call the views keep their
        // layout styling until the first tap.
        updateButtons();
    }

    private void updateButtons() {
        MeitApplication.ClassificationConfig config = getMeitApplication().getClassificationConfig();

        // Every option is reset first so that the previously highlighted one loses its highlight;
        // the switch then highlights at most one view.
        setToWhiteMode(textViewSettingsClassAllways);
        setToWhiteMode(textViewSettingsClassAskme);
        setToWhiteMode(textViewSettingsClassNever);
        switch (config) {
            case NEVER:
                setToSelectedMode(textViewSettingsClassNever);
                break;
            case ALWAYS:
                setToSelectedMode(textViewSettingsClassAllways);
                break;
            case ASK_ME:
                setToSelectedMode(textViewSettingsClassAskme);
                break;
        }
    }

    private void setToWhiteMode(TextView textView) {
        textView.setBackgroundResource(android.R.color.white);
        textView.setTextColor(getResources().getColor(R.color.meit_text_color));
    }

    private void setToSelectedMode(TextView textView) {
        textView.setBackgroundResource(R.color.meit_pressed_button);
        textView.setTextColor(getResources().getColor(R.color.meit_pressed_text_color));
    }
}
