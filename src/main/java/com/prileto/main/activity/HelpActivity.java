/*
 * Shows the help screen with two contact routes: an underlined label that opens an external chat
 * link through an ACTION_VIEW intent, and an email line built from HTML whose mailto anchor can be
 * tapped.
 */
package com.prileto.main.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prileto.R;

public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle("Help & Support");
        TextView txt_whatsApp = findViewById(R.id.whatsApp);
        TextView txt_general = findViewById(R.id.general_help);
        // OR-ing keeps the label's existing paint flags and only adds underlining, so it looks
        // like a link.
        txt_whatsApp.setPaintFlags(txt_whatsApp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_whatsApp.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/910000000000"))));
        txt_general.setText(Html.fromHtml("<a href=\"mailto:support@studyportal.example\">Email : support@studyportal.example</a>"));
        // Without LinkMovementMethod the anchor from Html.fromHtml would still render, but taps
        // would not open a mail app.
        txt_general.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
