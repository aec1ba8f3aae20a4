/*
 * Imitates letter spacing by putting a non-breaking space between each pair of characters and
 * scaling the width of each inserted space with a ScaleXSpan, instead of using the platform
 * property. setText and setLetterSpacing both store their value and then rebuild the spanned text,
 * so they may be called in either order. getText and getLetterSpacing return the stored values,
 * not the padded text on screen.
 */
package com.midatix.android.parkingmanijak;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LetterSpacingTextView extends AppCompatTextView {

    private float letterSpacing = 0;
    private CharSequence text = "";

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public float getLetterSpacing() {
        return letterSpacing;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        try {
            applyLetterSpacing();
        } catch (Exception ignore) {
        }
    }

    private void applyLetterSpacing() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.length() > 1) {
            for (int i = 1; i < builder.length(); i += 2) {
                // The inserted spaces sit at the odd indices. Their width factor is (spacing + 1)
                // / 10, so a spacing of 15 gives 1.6 and a spacing of 0 gives 0.1.
                finalText.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        try {
            applyLetterSpacing();
        } catch (Exception ignore) {
        }
    }


}
