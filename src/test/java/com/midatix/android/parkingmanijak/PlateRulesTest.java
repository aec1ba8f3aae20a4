/*
 * Pins down the plate rules: LicensePlateFrame.formatText for each plate type, and the editor's
 * input filtering. Type 2 keeps only letters and digits, upper-cased, up to eight characters, and
 * is displayed in groups. Type 1 also allows a few separators, up to ten characters. Switching an
 * existing text to type 2 strips what type 2 does not allow.
 */
package com.midatix.android.parkingmanijak;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlateRulesTest extends AppTest {

    @Test
    public void formatTextSplitsTypeTwoPlatesAndOnlyTrimsTypeOne() {
        // Type 2 puts a space after the first two letters and a middle dot before the trailing
        // letters, and shorter input gets only the parts it has. Type 1 only trims and
        // upper-cases. Type 0 gives an empty string.
        assertEquals("AB 1234·CD", LicensePlateFrame.formatText("ab1234cd", 2));
        assertEquals("AB 123·CD", LicensePlateFrame.formatText("AB123CD", 2));
        assertEquals("AB 12·C", LicensePlateFrame.formatText("AB12C", 2));
        assertEquals("AB 1", LicensePlateFrame.formatText("AB1", 2));
        assertEquals("AB", LicensePlateFrame.formatText("ab", 2));
        assertEquals("A-1 *B", LicensePlateFrame.formatText(" a-1 *b ", 1));
        assertEquals("", LicensePlateFrame.formatText("AB123CD", 0));
    }

    @Test
    public void theEditorKeepsOnlyTheCharactersAndLengthOfThePlateType() {
        LicensePlateEdit editor = Robolectric.buildActivity(LicensePlateEdit.class, new Intent().putExtra("SlotNo", 1)).setup().get();
        EditText text = editor.findViewById(R.id.edtOznaka);

        // The dash makes the editor reject all of "bg-12", leaving the field empty; "bg12345678"
        // is cut to eight characters.
        text.append("bg-12");
        assertEquals("", text.getText().toString());
        text.append("bg12345678");
        assertEquals("BG123456", text.getText().toString());

        editor.findViewById(R.id.rboType1).performClick();
        text.setText("");
        // Type 1 drops the dot and slash, keeps the dash, space and asterisk, and stops at ten
        // characters: "A-1 *BCD12".
        text.append("a-1 *b.c/d123456");
        assertEquals("A-1 *BCD12", text.getText().toString());
        editor.findViewById(R.id.btnKeyĐ).performClick();
        assertEquals("A-1 *BCD12Đ", text.getText().toString());

        editor.findViewById(R.id.rboType2).performClick();
        // Switching back to type 2 removes the dash, space and asterisk from the existing text.
        assertEquals("A1BCD12Đ", text.getText().toString());
    }
}
