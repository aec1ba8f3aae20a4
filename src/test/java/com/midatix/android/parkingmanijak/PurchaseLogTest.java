/*
 * Checks that a paid vignette order sends exactly one purchase log record to the test server. The
 * server is set to report payments as paid and the order page is paid. The test then waits for the
 * record, parses its JSON data and checks the log type, plate, vignette fields and the start of
 * the invoice. Paying the same page again must not add a second record.
 */
package com.midatix.android.parkingmanijak;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchaseLogTest extends ServerAppTest {

    @Test
    public void aPaidVignetteLogsOnePurchaseRecordPerPlate() throws Exception {
        server.setPaymentsPaid(true);
        Intent page = orderVignette(YEAR);
        payOnThePage(page);
        await(() -> server.loggedRecords().size() == 1);
        StandInServer.LoggedRecord record = server.loggedRecords().get(0);
        assertEquals("park-android-srb", record.partition);
        JsonObject data = JsonParser.parseString(record.data).getAsJsonObject();
        assertEquals("vignette", data.get("log").getAsString());
        assertEquals("BG123AB", data.get("plate_nr").getAsString());
        assertEquals("SRB CAR YEAR", data.get("country_code").getAsString() + " "
                + data.get("vignette_category").getAsString() + " " + data.get("vignette_type").getAsString());
        // The invoice is form-encoded, so non-ASCII letters arrive as percent escapes.
        assertTrue(data.get("invoice").getAsString().startsWith("nume=Petrovi%C4%87&prenume=Ana&"));

        payOnThePage(page);
        // A second record would be on its way by now: the log is sent before the status screen opens.
        Thread.sleep(500);
        assertEquals(1, server.loggedRecords().size());
    }
}
