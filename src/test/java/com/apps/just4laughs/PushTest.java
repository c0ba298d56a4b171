/*
 * Drives the messaging service directly with two data-only pushes and reads what the notification
 * manager holds after each one. The first push carries an alert type and an image URL and must
 * become a big-picture notification that opens the recharge screen. The second carries only a
 * title and a body and must replace the first, under the same id, with a plain notification that
 * opens home.
 */
package com.apps.just4laughs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.activities.RechargeActivity;
import com.apps.just4laughs.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pushes reach the service with no screen open, as the host delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void eachPushBecomesTheNotificationThatOpensItsScreen() {
        // The service is built through Robolectric so it has a context, then its message callback
        // is called directly in place of a real delivery.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(new RemoteMessage.Builder("push").addData("title", "Free calls").addData("body", "Recharge today")
                .addData("alert_type", "incent_app").addData("img_url", "https://media.example/offer.png").build());
        // 101 is the id both pushes are posted under, so each lookup reads whichever push came
        // last.
        Notification offer = shadowOf(manager).getNotification(101);
        assertEquals("Free calls", offer.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Recharge today", offer.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("222", offer.getChannelId());
        assertEquals(Notification.BigPictureStyle.class.getName(), offer.extras.getString(Notification.EXTRA_TEMPLATE));
        // The content intent is a pending intent; its saved intent names the screen that a tap
        // opens.
        assertEquals(RechargeActivity.class.getName(), shadowOf(offer.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onMessageReceived(new RemoteMessage.Builder("push").addData("title", "New sounds").addData("body", "Try them").build());
        // Still one notification: the second push reused id 101 and replaced the first instead of
        // adding another.
        assertEquals(1, shadowOf(manager).size());
        Notification news = shadowOf(manager).getNotification(101);
        assertEquals("New sounds", news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try them", news.extras.getString(Notification.EXTRA_TEXT));
        // No template extra means no style was applied, so without an alert type and image the
        // push falls back to a plain notification.
        assertNull(news.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(HomeActivity.class.getName(), shadowOf(news.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
