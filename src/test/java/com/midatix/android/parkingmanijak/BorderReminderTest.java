/*
 * Runs the border reminder end to end without a device. A location fix fed through
 * AutomaticPlaceTest makes the app enqueue work for GeofenceActionIntentService. A custom
 * JobScheduler shadow records each enqueued intent, and runEnqueuedWork hands those intents to a
 * freshly created service, as the OS would run a job. The tests then read posted notifications
 * from the NotificationManager shadow and follow the content intent back into the main activity.
 * The @Before step empties JobIntentService's static enqueuer cache, so each test enqueues through
 * its own application's scheduler.
 */
package com.midatix.android.parkingmanijak;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.midatix.android.parkingmanijak.services.GeofenceActionIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BorderReminderTest.WorkRecordingJobScheduler.class)
public class BorderReminderTest extends AppTest {

    /** Robolectric's JobScheduler keeps the jobs only; this one keeps the enqueued work too, for the test to run it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkRecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Filled by enqueue and drained by runEnqueuedWork. It belongs to the shadow of the single
         * scheduler service, so it lives as long as one test's application.
         */
        final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is recorded first; the parent then still stores the job and returns its
            // own result, so the usual shadow queries keep working.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    /**
     * JobIntentService keeps the JobScheduler of the process it first enqueued in; each test is a
     * new process.
     */
    @Before
    public void newProcess() throws Exception {
        // The field is private and static in the AndroidX class, so a rename breaks this lookup.
        // Without clearing it, a later test would reuse an enqueuer bound to an earlier test's
        // scheduler, and its work would never reach this shadow.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Test
    public void aFixNearACrossingShowsTheReminderThatOpensTheVignetteTab() throws Exception {
        // Location permission is granted before the activity is set up, ahead of any fix.
        AutomaticPlaceTest.grantLocation();
        ActivityController<ParkingManijakActivity> controller = Robolectric.buildActivity(ParkingManijakActivity.class).setup();
        idle();

        // A single fix at the crossing should produce exactly one work item, and handling it
        // should post the one reminder checked below.
        AutomaticPlaceTest.feedFix(46.16, 19.97);
        runEnqueuedWork();

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Hungarian e-vignette", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The content intent is read back from its PendingIntent shadow instead of being sent, so
        // the test can deliver it to the activity itself.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ParkingManijakActivity.class.getName(), open.getComponent().getClassName());
        // Pausing, delivering the intent as a new intent and resuming mirrors a notification tap
        // while the activity already exists; it must switch the bottom navigation to the vignette
        // tab.
        controller.pause().newIntent(open).resume();
        idle();
        BottomNavigationView nav = controller.get().findViewById(R.id.nav_view);
        assertEquals(R.id.navigation_vignette, nav.getSelectedItemId());
    }

    @Test
    public void onlyEnteringACrossingShowsTheReminderNotAFarFixOrLeaving() throws Exception {
        AutomaticPlaceTest.grantLocation();
        startMainActivity();

        // A far fix enqueues no work at all, so the count is 0 and no notification can follow.
        AutomaticPlaceTest.feedFix(44.8125, 20.4612);
        assertEquals(0, runEnqueuedWork());

        AutomaticPlaceTest.feedFix(46.16, 19.97);
        assertEquals(1, runEnqueuedWork());
        assertEquals(1, notifications().size());

        // Clearing the notifications first means any notification seen after the next step could
        // only come from leaving.
        notificationManager().cancelAll();
        // Moving away from the crossing still enqueues one work item, but handling it must post
        // nothing.
        AutomaticPlaceTest.feedFix(46.0, 19.97);
        assertEquals(1, runEnqueuedWork());
        assertTrue(notifications().isEmpty());
    }

    /** Runs the work the receiver enqueued, as the OS runs a job: the service is created and handles it. */
    private static int runEnqueuedWork() throws Exception {
        // Shadow.extract returns the WorkRecordingJobScheduler installed by @Config; the cast
        // holds only while that shadow is configured on the class.
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<Intent> work = ((WorkRecordingJobScheduler) Shadow.extract(scheduler)).work;
        // The count is taken before the loop and the list is cleared after it, so each call
        // reports only the work enqueued since the previous call.
        int count = work.size();
        // onHandleWork is called directly on each created service through reflection, skipping the
        // job machinery that would normally invoke it.
        Method onHandleWork = GeofenceActionIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent intent : work) {
            // Every recorded intent must target this service; work enqueued for any other
            // component fails the test.
            assertEquals(GeofenceActionIntentService.class.getName(), intent.getComponent().getClassName());
            onHandleWork.invoke(Robolectric.buildService(GeofenceActionIntentService.class, intent).create().get(), intent);
        }
        work.clear();
        return count;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }
}
