/*
 * Keeps a calculator overlay on screen as a foreground service whose notification holds show, hide
 * and quit buttons. Each start shows the overlay and posts the notification, and the overlay is
 * then steered only by broadcasts: the notification buttons send the show, hide and stop actions,
 * and requestStop and requestUpdate send stop and update from elsewhere. A receiver is registered
 * in onCreate and unregistered in onDestroy, so these broadcasts only take effect while the
 * service exists. Stop removes the overlay and ends the service, and update removes the overlay
 * and shows it again.
 */
package com.obdeto.app.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.andcreate.app.iv_calculator.R;
import com.obdeto.app.MainActivity;
import com.obdeto.app.view.IvCalculatorOverlay;

/**
 * 画面オーバーレイサービス
 */
public class ResidentService extends Service {

    private static final String logTag = ResidentService.class.getSimpleName();

    private ActionReceiver receiver = new ActionReceiver();

    /**
     * Each call reaches onStartCommand, even when the service is already running.
     */
    public static void start(Context context){
        context.startService(new Intent(context, ResidentService.class));
    }

    /**
     * Works only while the service is alive, because its receiver exists only between onCreate and
     * onDestroy.
     */
    public static void requestStop(Context context) {
        context.sendBroadcast(new Intent("com.andcreate.app.iv_calculator.action.RESIDENT_STOP"));
    }

    public static void requestUpdate(Context context) {
        context.sendBroadcast(new Intent("com.andcreate.app.iv_calculator.action.RESIDENT_UPDATE"));
    }

    /**
     * Each button's PendingIntent gets its own request code (10, 100, 1000), and its action string
     * matches one in the receiver's filter in onCreate.
     */
    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_stat_launcher);
        builder.setContentTitle(getString(R.string.notification_title_resident));
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        Intent visibleIntent = new Intent("com.andcreate.app.iv_calculator.action.RESIDENT_SHOW");
        PendingIntent visiblePendingIntent = PendingIntent.getBroadcast(this, 10, visibleIntent, 0);
        builder.addAction(R.drawable.ic_visible, getString(R.string.notification_action_label_show), visiblePendingIntent);

        Intent invisibleIntent = new Intent("com.andcreate.app.iv_calculator.action.RESIDENT_HIDE");
        PendingIntent invisibleIntentPendingIntent = PendingIntent.getBroadcast(this, 100, invisibleIntent, 0);
        builder.addAction(R.drawable.ic_invisible, getString(R.string.notification_action_label_hide), invisibleIntentPendingIntent);

        Intent quitIntent = new Intent("com.andcreate.app.iv_calculator.action.RESIDENT_STOP");
        PendingIntent quitIntentPendingIntent = PendingIntent.getBroadcast(this, 1000, quitIntent, 0);
        builder.addAction(R.drawable.ic_close, getString(R.string.notification_action_label_quit), quitIntentPendingIntent);

        // 自分自身をタップした時
        Intent appIntent = new Intent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity, while the buttons only send broadcasts
        // to this service.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, appIntent, 0);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start and
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ブロードキャストを受信する準備
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.andcreate.app.iv_calculator.action.RESIDENT_SHOW");
        filter.addAction("com.andcreate.app.iv_calculator.action.RESIDENT_HIDE");
        filter.addAction("com.andcreate.app.iv_calculator.action.RESIDENT_STOP");
        filter.addAction("com.andcreate.app.iv_calculator.action.RESIDENT_UPDATE");
        // Registered here, not per start, so repeated starts do not add duplicate receivers.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops late broadcasts from reaching an overlay that is going away.
        unregisterReceiver(receiver);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start reposts the notification under the same id, replacing it rather than adding
        // another.
        startForeground(0x1000, buildNotification());
        IvCalculatorOverlay ivCalculatorOverlay = IvCalculatorOverlay.getInstance(this);
        ivCalculatorOverlay.show();
        // START_STICKY asks the system to recreate the service after a kill; the intent is not
        // read, so a null one on restart is harmless.
        return START_STICKY;
    }

    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            IvCalculatorOverlay ivCalculatorOverlay = IvCalculatorOverlay.getInstance(context);
            // Stop removes the overlay before stopSelf, which leads to onDestroy and
            // unregistering.
            if (action.equals("com.andcreate.app.iv_calculator.action.RESIDENT_STOP")) {
                ivCalculatorOverlay.remove();
                stopSelf();
            } else if (action.equals("com.andcreate.app.iv_calculator.action.RESIDENT_SHOW")) {
                ivCalculatorOverlay.showFloatingButton();
            } else if (action.equals("com.andcreate.app.iv_calculator.action.RESIDENT_HIDE")) {
                ivCalculatorOverlay.hide();
            } else if (action.equals("com.andcreate.app.iv_calculator.action.RESIDENT_UPDATE")) {
                ivCalculatorOverlay.remove();
                ivCalculatorOverlay.show();
            }
        }
    }

}
