/*
 * Covers the two ways into an offer from outside the app: a deferred app link that carries an
 * offer id, and pushes handled by MyFirebaseMessagingService. Analytics events are read back from
 * the Android log, where YandexMetrica writes each one under its own tag with the event name
 * first. The push test sends several message types to one service and checks which ones post a
 * notification, then launches that notification's tap intent to open the offer.
 */
package pro.prilenor.freegifts;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.applinks.AppLinkData;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pro.prilenor.freegifts.data.auth.AuthManager;
import pro.prilenor.freegifts.fcm.MyFirebaseMessagingService;
import pro.prilenor.freegifts.ui.ContainerActivity;
import pro.prilenor.freegifts.ui.GiftFragment;
import pro.prilenor.freegifts.ui.GiftsTabFragment;
import pro.prilenor.freegifts.ui.NewGiftsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReferralPushTest extends AppTest {
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YandexMetrica")) {
            // Messages are "name", "name value" or "name attributes", so the first space-separated
            // word is the event name.
            events.add(item.msg.split(" ")[0]);
        }
        return events;
    }

    @Test
    public void referralLinkOpensItsOfferOnce() {
        // The id in the link's query picks the offer; setDeferredLink hands the link out only
        // once, on a background thread.
        AppLinkData.setDeferredLink(Uri.parse("https://gifts.example/?id=3"));
        launchKnown(main());
        waitForScreen(GiftFragment.class);
        assertEquals("Puzzle game", activity.getActionBar().getTitle());
        assertTrue(events().containsAll(List.of("has_ref", "open_try", "open_success_count")));
        // After the offer opens, the referral no longer counts as pending, so it won't open a
        // second time.
        assertFalse(AuthManager.hasRef());
    }

    @Test
    public void nonNumericReferralReportsAFaultAndOpensNothing() {
        AppLinkData.setDeferredLink(Uri.parse("https://gifts.example/?id=abc"));
        launchKnown(main(), "1");
        row(tab(NewGiftsFragment.class), "Puzzle game");
        // A non-numeric id logs open_fault, and the app stays on the gifts tabs.
        assertTrue(events().contains("open_fault"));
        assertTrue(top() instanceof GiftsTabFragment);
    }

    @Test
    public void offerPushPostsANotificationThatOpensTheOffer() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        HashMap<String, String> data = new HashMap<>();
        data.put("type", "Promo");
        data.put("offer_id", "3");
        // Neither Promo nor OpenOfferNext posts a notification, even though the Promo message has
        // a notification part.
        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("New offer", "Puzzle")));
        data.put("type", "OpenOfferNext");
        service.onMessageReceived(new RemoteMessage(data, null));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // After two OpenOfferBatch pushes, the notification at index 0 must be the one for offer
        // 3, with that push's title and text.
        data.put("type", "OpenOfferBatch");
        data.put("offer_id", "5");
        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("Old offer", "Racing")));
        data.put("offer_id", "3");
        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("New offer", "Puzzle")));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Puzzle", notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon and accent colour must come from the app's resources.
        assertEquals(R.drawable.ok, notification.getSmallIcon().getResId());
        assertEquals(service.getResources().getColor(R.color.red), notification.color);
        // The notification's tap intent targets ContainerActivity; launching it as a known device
        // must open that offer's details.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ContainerActivity.class.getName(), tap.getComponent().getClassName());
        launchKnown(tap);
        waitForScreen(GiftFragment.class);
        assertEquals("Puzzle game", activity.getActionBar().getTitle());
    }
}
