/*
 * Schedules, cancels and shows a daily diary reminder notification. setNotification sets a
 * one-shot alarm whose broadcast reaches NotificationReceiver, which calls popNotification and
 * then setNotification again, so the reminder repeats only while each alarm actually fires. The
 * constructor registers the notification channel first, which posting needs on API 26 and later.
 */
package jp.co.veltator.util.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.veltator.mujinikki.R;
import jp.co.veltator.util.LogUtil;

public class NotificationUtil {

    public static final String CHANNEL_ID = "mujinikki_notification_channel";
    private Context mContext;
    
    public NotificationUtil(Context context) {
        this.mContext = context;
        createNotificationChannel();
    }
    
    
    public void setNotification(int hour, int minute) {
        
        Intent intent = new Intent(mContext, NotificationReceiver.class);
        intent.putExtra("intent_alarm_id_key", 1000);
        // Request code 0 and an Intent for the same receiver make this the same PendingIntent on
        // every call, so a new alarm replaces the pending one rather than adding a second, and
        // FLAG_UPDATE_CURRENT refreshes the extras.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The date moves to tomorrow before the time is set, so the alarm is always a day ahead
        // even when today's hour has not passed. For example, at 08:00, setNotification(21, 30)
        // fires tomorrow at 21:30, not tonight.
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        // On the minute: called with (21, 0), it fires at 21:00:00 the next day.
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        LogUtil.d("NOTIFICATION SET AT: " + calendar.getTime().toString());
        
        AlarmManager alarm = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake a sleeping device, and set() is inexact on
        // newer platform levels, so the reminder can appear after the chosen minute.
        alarm.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
        
    }
    
    public void cancelNotification() {
        
        Intent intent = new Intent(mContext, NotificationReceiver.class);
        // Builds a PendingIntent matching the one setNotification uses. Extras take no part in
        // that match, so leaving out the alarm id extra still lets cancel find and remove the
        // alarm.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager alarm = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(sender);
        
    }
    
    public void popNotification() {
        
        // Tapping the notification opens the app's launcher activity.
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, launchIntent, 0);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(getContentText())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        
        NotificationManagerCompat compat = NotificationManagerCompat.from(mContext);
        // The fixed id 0 makes each new reminder replace any earlier one still shown instead of
        // stacking.
        compat.notify(0, builder.build());
        
        
    }
    
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = mContext.getString(R.string.channel_name);
            String description = mContext.getString(R.string.channel_description);
            // On API 26 and later the channel's importance governs how the notification is shown,
            // and the builder priority only applies below that level.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    
    private String getContentText() {
        
        // Math.random() is below 1, so multiplying by 18 and truncating gives 0 to 17, one value
        // for each message case, each equally likely.
        int random = (int)(Math.random() * 18);
        
        switch(random) {
        case 0: return "今日も一日お疲れ様でした♪";
        case 1: return "毎日続ければイイコトあるかも？";
        case 2: return "今日一番嬉しかったコトは？";
        case 3: return "日記の時間です♪";
        case 4: return "今日はどんな１日でしたか？";
        case 5: return "今日も一日お疲れ様〜_(:3｣ ∠)_";
        case 6: return "今日思わず笑ったコトは？｡:+((*´艸`))+:｡";
        case 7: return "頑張った自分を褒めてあげようo(･ω･｀)｡";
        case 8: return "時々見返してみるのもいいかも♪";
        case 9: return "今日一日で幸せを感じた瞬間は？";
        case 10: return "最近頑張りすぎてない？";
        case 11: return "明日も自分らしくがんばろっ♪";
        case 12: return "しっかり休むのも仕事のうち！";
        case 13: return "日記、忘れてない？";
        case 14: return "明日もいいことあるかな？";
        case 15: return "しっかり休んで明日もがんばろう〜_(:3｣ ∠)_";
        case 16: return "日記の時間だよ〜♪";
        case 17: return "頑張った自分を褒めてあげようo(･ω･｀)｡";
        default: return "今日はどんなことがありましたか？";
        }
    }
}
