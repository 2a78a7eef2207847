/*
 * Turns certain Firebase push messages into a system notification that opens ContainerActivity
 * with the pushed offer id. A message is shown only when it has a notification payload and a data
 * map whose type is OpenOfferBatch or OpenOfferNext; all other messages are dropped. The id
 * travels as the offer_id extra, which ContainerActivity reads when it starts.
 */
package pro.prilenor.freegifts.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import pro.prilenor.freegifts.R;
import pro.prilenor.freegifts.ui.ContainerActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Key used both in the push data map and as the intent extra.
     */
    public static final String OFFER_ID = "offer_id";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both payload parts are required: the data map supplies the type and offer id, and the
        // notification supplies the title and body.
        if (remoteMessage.getData() != null && remoteMessage.getNotification() != null &&
                ("OpenOfferBatch".equals(remoteMessage.getData().get("type")) || "OpenOfferNext".equals(remoteMessage.getData().get("type")))) {
            notifyOpenOffer(remoteMessage);
        }
    }

    private void notifyOpenOffer(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, ContainerActivity.class);
        // CLEAR_TOP brings an existing ContainerActivity forward and removes the activities above
        // it, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(OFFER_ID, remoteMessage.getData().get(OFFER_ID));
        // Request code 0 and notification id 0 are shared by every push, so each new one replaces
        // the previous notification and updates its pending intent to the new offer id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ok)
                .setContentTitle("" + remoteMessage.getNotification().getTitle())
                .setContentText("" + remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.red))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }
}
