/*
 * A custom view that draws a licence-plate preview. It can use one of four layouts, chosen by
 * plate type (1 or 2) and by whether the special font is used. inflateLayout replaces the child
 * views and then re-renders the stored raw text through setText. setText uppercases the text and,
 * for the current layout, squeezes or spaces the characters by length; type 2 plates are split
 * into an area code, a Cyrillic form of it and the main part. Clicks and long clicks on the inner
 * plate layout are passed to listeners stored here, with this frame as the source. The static
 * formatText gives a one-line formatted string for use elsewhere.
 */
package com.midatix.android.parkingmanijak;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatix.android.parkingmanijak.logging.CyrillicTransliterator;

public class LicensePlateFrame extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    private RelativeLayout plateLayout;

    private LetterSpacingTextView mainTextView;
    private LetterSpacingTextView areaCodeView;
    private TextView plainMainView;
    private TextView plainAreaView;
    private TextView cyrillicView;
    private Context context;

    /**
     * Starting at -1 means the first inflateLayout call, made from the constructor, never takes
     * the early return.
     */
    private int plateType = -1;
    private boolean specFont = true;
    private String rawText = "";
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;

    public LicensePlateFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(1, true);
    }

    /**
     * For type 2, the first two characters are followed by a space, and a middle dot separates the
     * final letters. For example, "ZG1234AB" (8 characters) becomes "ZG 1234·AB". Lengths 6 and 7,
     * and anything over 8, use three digits before the dot, so "ZG123AB" becomes "ZG 123·AB". Five
     * characters become "ZG 12·A". Three or four characters get only the space, and shorter input
     * is just uppercased. Type 1 is trimmed and uppercased, and any other type gives an empty
     * string.
     */
    public static String formatText(String source, int type) {
        String result = "";
        if (type == 2) {
            if (source.length() == 8) {
                result = source.substring(0, 2) + " " + source.substring(2, 6) + "\u00B7" + source.substring(6);
                result = result.toUpperCase();
            } else if (source.length() >= 6) {
                result = source.substring(0, 2) + " " + source.substring(2, 5) + "\u00B7" + source.substring(5);
                result = result.toUpperCase();
            } else if (source.length() >= 5) {
                result = source.substring(0, 2) + " " + source.substring(2, 4) + "\u00B7" + source.substring(4);
                result = result.toUpperCase();
            } else if (source.length() >= 3) {
                result = source.substring(0, 2) + " " + source.substring(2);
                result = result.toUpperCase();
            } else {
                result = source.toUpperCase();
            }
        }

        if (type == 1) {
            result = source.trim().toUpperCase();
        }

        return result;
    }

    @SuppressLint("CutPasteId")
    public void inflateLayout(int layoutType, boolean useSpecial) {

        // Re-inflating is skipped when neither the type nor the font changed, so calling this on
        // every keystroke is cheap.
        if (plateType == layoutType && specFont == useSpecial) {
            return;
        }

        // The old children are removed first, because each branch adds its layout on top of this
        // view.
        removeAllViews();

        if (layoutType == 1 && useSpecial) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.licenseplate_frame_1_spec_font, this);

            // Click and long-click listeners are set on the inner plate layout, not on this frame,
            // because this class overrides the frame's own setters to only store the listener.
            plateLayout = findViewById(R.id.layTablica);
            plateLayout.setOnClickListener(this);
            plateLayout.setOnLongClickListener(this);

            mainTextView = findViewById(R.id.txtRegOznaka);

            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/bebas_neue_zf.otf");
            mainTextView.setTypeface(typeFace);
        }

        if (layoutType == 1 && !useSpecial) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.licenseplate_frame_1, this);

            plateLayout = findViewById(R.id.layTablica);
            plateLayout.setOnClickListener(this);
            plateLayout.setOnLongClickListener(this);

            plainMainView = findViewById(R.id.txtRegOznaka);
        }

        if (layoutType == 2 && useSpecial) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.licenseplate_frame_2_spec_font, this);

            plateLayout = findViewById(R.id.layTablica);
            plateLayout.setOnClickListener(this);
            plateLayout.setOnLongClickListener(this);

            // The special-font layouts use LetterSpacingTextView for the plate text, while the
            // plain ones use ordinary TextViews. setText relies on the matching fields having been
            // filled by the branch that ran.
            areaCodeView = findViewById(R.id.txtRegPodrucje);
            cyrillicView = findViewById(R.id.txtRegPodrucjeCirilica);
            mainTextView = findViewById(R.id.txtRegOznaka);

            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/bebas_neue_zf.otf");
            mainTextView.setTypeface(typeFace);
            areaCodeView.setTypeface(typeFace);
        }

        if (layoutType == 2 && !useSpecial) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.licenseplate_frame_2, this);

            plateLayout = findViewById(R.id.layTablica);
            plateLayout.setOnClickListener(this);
            plateLayout.setOnLongClickListener(this);

            plainAreaView = findViewById(R.id.txtRegPodrucje);
            cyrillicView = findViewById(R.id.txtRegPodrucjeCirilica);
            plainMainView = findViewById(R.id.txtRegOznaka);

        }
        // Type and font are recorded before rendering, so setText picks the branch for the layout
        // just inflated. For any other layoutType, nothing is inflated and setText draws nothing.
        plateType = layoutType;
        specFont = useSpecial;
        setText(rawText);
    }

    public String getText() {
        return rawText;
    }

    @Override
    public void onClick(View v) {

        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    @Override
    public boolean onLongClick(View v) {

        // The long click is consumed only when a listener is stored. Otherwise it is passed on.
        if (longClickListener != null) {
            longClickListener.onLongClick(this);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        longClickListener = l;
    }

    public void setText(String source) {

        // The uppercased text is kept even for layouts that draw nothing, so a later inflateLayout
        // can render it again.
        rawText = source.toUpperCase();

        if (plateType == 1 && specFont) {

            // The text is cut to 12 characters only to measure its length. The full text is still
            // displayed.
            String onlyMain = rawText;

            if (onlyMain.length() > 12) {
                onlyMain = onlyMain.substring(0, 12);
            }

            float scaleX = 1f;
            float letterSpacing = 15;

            // These thresholds apply one after another, so the last match wins. Up to 4 characters
            // uses spacing 15 at full width. 5–6 characters use spacing 5, and 7–8 use 3. From 9
            // characters on, spacing is 0 and the width scale falls from 0.95 down to 0.8 at 12.
            if (onlyMain.length() >= 5) {
                letterSpacing = 5;
            }

            if (onlyMain.length() >= 7) {
                letterSpacing = 3;
            }

            if (onlyMain.length() >= 9) {
                scaleX = 0.95f;
                letterSpacing = 0f;
            }

            if (onlyMain.length() >= 10) {
                scaleX = 0.9f;
                letterSpacing = 0f;
            }

            if (onlyMain.length() >= 11) {
                scaleX = 0.85f;
                letterSpacing = 0f;
            }

            if (onlyMain.length() >= 12) {
                scaleX = 0.8f;
                letterSpacing = 0f;
            }

            mainTextView.setTextScaleX(scaleX);
            mainTextView.setLetterSpacing(letterSpacing);
            mainTextView.setText(rawText);

        }

        if (plateType == 1 && !specFont) {

            String onlyMain = rawText;

            if (onlyMain.length() > 12) {
                onlyMain = onlyMain.substring(0, 12);
            }

            float scaleX = 1f;

            // Without the special font there is no spacing to remove, so only the width scale
            // shrinks. It is 1 up to 7 characters, 0.9 at 8, and 0.65 at 12 or more.
            if (onlyMain.length() >= 8) {
                scaleX = 0.9f;
            }

            if (onlyMain.length() >= 9) {
                scaleX = 0.83f;
            }

            if (onlyMain.length() >= 10) {
                scaleX = 0.75f;
            }

            if (onlyMain.length() >= 11) {
                scaleX = 0.7f;
            }

            if (onlyMain.length() >= 12) {
                scaleX = 0.65f;
            }

            plainMainView.setTextScaleX(scaleX);
            plainMainView.setText(rawText);

        }

        if (plateType == 2 && specFont) {

            String areaCodeText = "";
            String mainText = "";

            // The area code is the first two characters, or empty if there are fewer than two.
            if (rawText.length() >= 2) {
                areaCodeText = rawText.substring(0, 2);
            }

            // The main part follows the same split as formatText, but without the area code.
            // "ZG1234AB" gives "1234·AB", "ZG123AB" gives "123·AB", and "ZG12" gives "12". Text of
            // 1–2 characters, or more than 8, leaves the main part empty.
            if ((rawText.length() >= 3) && (rawText.length() <= 5)) {
                mainText = rawText.substring(2);
            }

            if ((rawText.length() >= 6) && (rawText.length() <= 7)) {
                mainText = rawText.substring(2, 5) + "\u00B7" + rawText.substring(5);
            }

            if (rawText.length() == 8) {
                mainText = rawText.substring(2, 6) + "\u00B7" + rawText.substring(6);
            }

            float scaleX = 1f;
            float letterSpacing = 2.5f;

            // Only the longest main part, 7 characters with the dot as in "1234·AB", is narrowed
            // to 0.96 with no spacing. Shorter ones keep full width with spacing 2.5.
            if (mainText.length() == 7) {
                scaleX = 0.96f;
                letterSpacing = 0f;
            }

            areaCodeView.setTextScaleX(1.05f);
            areaCodeView.setLetterSpacing(3f);
            mainTextView.setTextScaleX(scaleX);
            mainTextView.setLetterSpacing(letterSpacing);
            areaCodeView.setText(areaCodeText);
            // The Cyrillic line is always produced from the Latin area code, so it updates
            // together with it.
            cyrillicView.setText(CyrillicTransliterator.toCyrillic(areaCodeText));
            mainTextView.setText(mainText);

        }

        if (plateType == 2 && !specFont) {

            String areaCodeText = "";
            String mainText = "";

            if (rawText.length() >= 2) {
                areaCodeText = rawText.substring(0, 2);
            }

            if ((rawText.length() >= 3) && (rawText.length() <= 5)) {
                mainText = rawText.substring(2);
            }

            if ((rawText.length() >= 6) && (rawText.length() <= 7)) {
                mainText = rawText.substring(2, 5) + "\u00B7" + rawText.substring(5);
            }

            if (rawText.length() == 8) {
                mainText = rawText.substring(2, 6) + "\u00B7" + rawText.substring(6);
            }

            // The plain font draws narrower throughout. The main part uses 0.85, or 0.78 when it
            // is 7 characters long, and the area code uses a fixed 0.82.
            float scaleX = 0.85f;

            if (mainText.length() == 7) {
                scaleX = 0.78f;
            }

            plainAreaView.setTextScaleX(0.82f);
            plainMainView.setTextScaleX(scaleX);
            plainAreaView.setText(areaCodeText);
            cyrillicView.setText(CyrillicTransliterator.toCyrillic(areaCodeText));
            plainMainView.setText(mainText);


        }
    }


}
