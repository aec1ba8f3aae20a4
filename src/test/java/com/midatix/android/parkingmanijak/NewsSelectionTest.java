/*
 * Checks how VersionNews picks entries by version code: the entries after the last-seen code, up
 * to the current one, newest first, as plain text or as HTML. With the "sr" qualifier, Serbian
 * entries are used instead. Equal codes give an empty string.
 */
package com.midatix.android.parkingmanijak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NewsSelectionTest extends AppTest {

    @Test
    public void newsCoverTheVersionsAfterTheLastSeenOneNewestFirst() {
        // This range yields two entries with the newer one first, each ending with a blank line.
        assertEquals("v5.2.3 - 12.11.2020.\n\nThis release add some improvements and general bug fixes.\n\n"
                        + "v5.2.2 - 23.06.2020.\n\nThis release add some improvements and general bug fixes.\n\n",
                VersionNews.getNewsText(RuntimeEnvironment.getApplication(), 110214, 110219));
        assertEquals("", VersionNews.getNewsText(RuntimeEnvironment.getApplication(), 110219, 110219));
        // The HTML form bolds the heading, indents it with two non-breaking spaces and uses
        // line-break tags in place of newlines.
        assertEquals("<b>&nbsp;&nbsp;v5.2.3 - 12.11.2020.</b><br/><br/>This release add some improvements and general bug fixes.<br/><br/>",
                VersionNews.getNewsHtml(RuntimeEnvironment.getApplication(), 110215, 110216));
    }

    @Test
    @Config(qualifiers = "sr")
    public void serbianNewsHaveTheirOwnEntries() {
        assertEquals("v5.2.1 - 20.05.2020.\n\nOvo izdanje dodaje neka poboljšanja i opšte ispravke grešaka.\n\n",
                VersionNews.getNewsText(RuntimeEnvironment.getApplication(), 110213, 110214));
    }
}
