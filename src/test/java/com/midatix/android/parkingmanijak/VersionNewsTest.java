/*
 * Checks the version news screen. A stored "LastVersionNews" older than 110219 makes the start
 * open News, and News lists the newer notes newest first, leaving out older ones. Its OK button
 * finishes News and stores 110219, so the next start opens no News screen.
 */
package com.midatix.android.parkingmanijak;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VersionNewsTest extends UserStepsTest {

    @Test
    public void theFirstStartAfterAnUpdateShowsTheNewNotesOnce() {
        // 110213 is older than 110219, so this start must open the news.
        prefs().edit().putInt("LastVersionNews", 110213).commit();
        ParkingManijakActivity activity = startMainActivity();

        // The filtering nextStarted skips the other intents the start queued, such as the
        // permission request.
        News news = Robolectric.buildActivity(News.class, nextStarted(activity, News.class)).setup().get();
        assertEquals("New version", ((TextView) news.findViewById(R.id.news_title)).getText().toString());
        String notes = ((TextView) news.findViewById(R.id.news_text_2)).getText().toString();
        int newest = notes.indexOf("v5.2.3 - 12.11.2020.");
        // The newest entry must come first, ahead of the older one, and v5.2.0 must be left out.
        assertTrue(newest >= 0 && newest < notes.indexOf("v5.2.2 - 23.06.2020."));
        assertFalse(notes.contains("v5.2.0"));
        news.findViewById(R.id.news_ok).performClick();
        assertTrue(news.isFinishing());
        // OK stores the current version code, which stops the notes from showing again.
        assertEquals(110219, prefs().getInt("LastVersionNews", 0));

        assertNull(nextStarted(startMainActivity(), News.class));
    }
}
