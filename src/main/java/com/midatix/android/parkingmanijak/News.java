/*
 * Displays a version news screen: onCreate fills three text views from the launching intent's
 * extras and renders the third as HTML. The OK button's click listener is this activity itself,
 * and it finishes the screen.
 */
package com.midatix.android.parkingmanijak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.midatix.android.parkingmanijak.logging.LocaleHelper;

/**
 * Shows version news: the title and intro from the extras "text_title" and "text_1", and the
 * notes from "text_2" as HTML. OK closes the screen.
 */
public class News extends Activity implements View.OnClickListener {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language before the activity reads any resources,
        // so the layout strings follow the app's language setting.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news);

        Intent intent = getIntent();
        TextView titleView = findViewById(R.id.news_title);
        titleView.setText(intent.getStringExtra("text_title"));
        TextView introView = findViewById(R.id.news_text_1);
        introView.setText(intent.getStringExtra("text_1"));
        TextView notesView = findViewById(R.id.news_text_2);
        notesView.setText(Html.fromHtml(intent.getStringExtra("text_2")));

        findViewById(R.id.news_ok).setOnClickListener(this);
    }
}
