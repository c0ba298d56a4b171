/*
 * Turns incoming Firebase data messages into a system notification. onMessageReceived reads the
 * body, title, alert_type and img_url keys and picks RechargeActivity or HomeActivity as the tap
 * target. It then makes sure channel "222" exists and posts the notification under id 101.
 * getBitmapFromURL fetches and decodes an image over HTTP. handelPushMessage routes a message by
 * alert type in one of three ways: it stores a Message in AppHelper, sends an INTENT_FILTER
 * broadcast, or shows a notification through MyNotificationManager.
 */
package com.apps.just4laughs.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.CallingActivity;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.activities.RechargeActivity;
import com.apps.just4laughs.models.Message;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Action string of the broadcast sent by handelPushMessage; receivers must register for this
     * same action to hear it.
     */
    public static final String INTENT_FILTER = "INTENT_FILTER";

    private DebugLogManager logManager;
    private static final String TAG = "MyFirebaseMessagingService::";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        //send notification

        Map<String, String> data = remoteMessage.getData();
        // Keys missing from the data map come back as null, and null title or body values are
        // passed on to the builder as they are.
        String message = data.get("body");
        String title = data.get("title");
        String alertType = data.get("alert_type");
        String imageUrl = data.get("img_url");


        Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
        // The constant is on the left so a null alert_type compares false and the tap target stays
        // HomeActivity.
        if("incent_app".equalsIgnoreCase(alertType)) {
            notificationIntent = new Intent(getApplicationContext(), RechargeActivity.class);
        }
        // The request code is fixed at 101 and flags are 0, so Android hands back an existing
        // PendingIntent whose intent matches the same activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 101, notificationIntent, 0);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O; creating channel "222" again on each
        // message does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("222", "my_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The channel id must match the one created above; before Android O it is ignored.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "222")
                .setContentTitle(title)
                .setAutoCancel(true)
                .setLargeIcon(((BitmapDrawable) (getDrawable(R.mipmap.ic_launcher))).getBitmap())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(message)
                .setContentIntent(pendingIntent);

        NotificationCompat.BigPictureStyle bigPictureStyle=new NotificationCompat.BigPictureStyle();

        // Only the presence of img_url matters here; its value is never read.
        if (imageUrl != null){
            // The bundled feature image is shown instead of the pushed image URL
            Bitmap remote_picture =((BitmapDrawable)MyAppContext.getInstance().getDrawable(R.drawable.feature_image)).getBitmap();

            if (remote_picture!=null){
                bigPictureStyle.bigPicture(remote_picture);
                mBuilder.setStyle(bigPictureStyle);
            }

        }
        // Priority drives heads-up display before Android O; from O onward the channel's
        // IMPORTANCE_HIGH applies instead.
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        // With the fixed id 101, a new push replaces the notification already shown rather than
        // adding another.
        notificationManager.notify(101, mBuilder.build());

    }
    /**
     * Blocking network call that must run off the main thread. It returns null on an IOException
     * or when BitmapFactory cannot decode the stream, and the connection is disconnected in
     * finally on every path.
     */
    public static Bitmap getBitmapFromURL(String strURL) {

        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }


    }
    private void handelPushMessage(RemoteMessage remoteMessage) {
        MyNotificationManager mNotificationManager = new MyNotificationManager(getApplicationContext());

        // Each key is read only if present, so an absent alert_type leads to the final else branch
        // with a null type.
        if (remoteMessage!=null && remoteMessage.getData()!=null) {
            String alertType = null;
            String title = null;
            String message = null;
            if(remoteMessage.getData().containsKey("alert_type")) {
                alertType = remoteMessage.getData().get("alert_type");
                logManager.logsForDebugging(TAG, "handelPushMessage()::" +alertType);
            }


            if(remoteMessage.getData().containsKey("title")){
                title = remoteMessage.getData().get("title");
            }


            if(remoteMessage.getData().containsKey("body")){
                message = remoteMessage.getData().get("body");
            }
            // contentEquals is case-sensitive here, unlike the equalsIgnoreCase test in
            // onMessageReceived. For these three types a Message is stored only when the body is
            // non-empty; otherwise nothing happens.
            if (alertType != null && (alertType.contentEquals("register") || alertType.contentEquals("buycredit") || alertType.contentEquals("no action"))) {
                if(message !=null && ! message.isEmpty()) {
                    Message msg = new Message();
                    msg.setUserMessage(message);
                    msg.setUserAction(alertType);
                    AppHelper.getInstance().setCallMessage(msg);
                }
            }else if (alertType != null && alertType.contentEquals("incent_app")) {

                // The app-wide instance from MyAppContext is tested, not this service.
                if(!(MyAppContext.getInstance() instanceof CallingActivity)){

                    logManager.logsForDebugging(TAG, "Data Payload not calling activity: " +(alertType));
                    Message msg = new Message();
                    msg.setUserMessage(message);
                    // Inside this branch alertType is "incent_app", so the stored action is always
                    // "no action".
                    if(alertType.contentEquals("incent_app")) {
                        msg.setUserAction("no action");
                    }
                    // The message is stored before the broadcast, so a receiver that reads
                    // AppHelper on receipt finds it; the intent itself carries no extras.
                    AppHelper.getInstance().setCallMessage(msg);
                    Intent intent = new Intent(INTENT_FILTER);
                    sendBroadcast(intent);
                }else{
                    Intent notificationIntent = null;
                    // In this branch the test holds, so the target is always RechargeActivity.
                    if(alertType.equalsIgnoreCase("incent_app")) {
                        notificationIntent = new Intent(getApplicationContext(), RechargeActivity.class);
                        logManager.logsForDebugging(TAG, "Data Payload open credit screen: " +(alertType));
                    }else{
                        logManager.logsForDebugging(TAG, "Data Payload open home screen: " +(alertType));
                        notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
                    }
                    notificationIntent.putExtra("alert_type", alertType);
                    // NEW_TASK is required to start an activity from a non-activity context.
                    // CLEAR_TOP with SINGLE_TOP reuses a running instance, which then gets the
                    // intent through onNewIntent.
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mNotificationManager.showNotification(MyAppContext.getInstance(), title, message, notificationIntent);
                }
            }else{
                // Any other alert type, including null, opens HomeActivity with the raw type as
                // the alert_type extra.
                Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
                notificationIntent.putExtra("alert_type", alertType);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mNotificationManager.showNotification(MyAppContext.getInstance(), title, message, notificationIntent);
            }
        }
    }


}
