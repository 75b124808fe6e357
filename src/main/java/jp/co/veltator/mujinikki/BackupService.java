/*
 * Started service that uploads every diary not yet backed up and then downloads diaries waiting to
 * be restored, showing progress in a notification. Each start reads the pending list and sizes the
 * progress bar from it. It adds the restore count once that arrives, and moves the bar forward by
 * one for each response from either stream.
 */
package jp.co.veltator.mujinikki;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bugsnag.android.Bugsnag;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import jp.co.veltator.mujinikki.async.BackupAPI;
import jp.co.veltator.mujinikki.diaries.DiaryItemDTO;
import jp.co.veltator.mujinikki.diaries.DiaryManager;
import jp.co.veltator.util.notification.NotificationUtil;

public class BackupService extends Service {

    /**
     * Diaries pending upload, read again on every start command.
     */
    private List<DiaryItemDTO> diaries;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The list is read on each start command, so a later start uploads what was written since.
        diaries = new DiaryManager(this).getDiaryItemsNonBackupedAll();
        // The initial maximum is the number of diaries to upload, for example 3.
        NotifManager notifManager = new NotifManager(
                this,
                "日記を同期中",
                "日記をバックアップ/復元しています",
                diaries.size());

        // 復元待ちの件数を進捗の最大値に加算する
        Single.create(e -> {
            // blockingGet runs on the io scheduler and the sum is applied on the main thread; for
            // example, 3 uploads plus 2 restores give a maximum of 5.
            int idsSizeToRestore = BackupAPI.idsToRestore(this).toList().blockingGet().size();
            e.onSuccess(idsSizeToRestore);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    notifManager.updateMaxProgress(notifManager.getMaxProgress() + (int)integer);
                }, Bugsnag::notify);


        // concat starts restoring only after the backup stream completes. An error ends both, and
        // the notification is then not cancelled. Either end stops the service.
        Observable.concat(BackupAPI.backupDiaries(this, diaries), BackupAPI.restoreDiaries(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> notifManager.update(), e -> {
                    Bugsnag.notify(e);
                    // stopSelf(startId) stops only if no later start has arrived, so an older run
                    // ending does not stop a newer one.
                    stopSelf(startId);
                }, () -> {
                    notifManager.destroy();
                    Toast.makeText(this, "日記のバックアップが完了しました" , Toast.LENGTH_SHORT).show();
                    stopSelf(startId);
                });


        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read here, so a null intent on restart is not a problem.
        return START_STICKY;
    }

    /**
     * Progress state for the sync notification. Its counters are changed only from callbacks
     * observed on the main thread.
     */
    class NotifManager {
        private final Context context;
        final String title;
        public final String content;
        private int maxProgress;
        private int progress = 0;
        private final NotificationManager notificationManager;

        NotifManager(Context context, String title, String content, int maxProgress) {
            this.context = context;
            this.title = title;
            this.content = content;
            this.maxProgress = maxProgress;
            // Resolved through the enclosing service's getSystemService rather than through the
            // passed context.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        }

        int getMaxProgress() {
            return maxProgress;
        }

        void updateMaxProgress(int maxProgress) {
            this.maxProgress = maxProgress;
        }

        /**
         * Increments before posting, so the first response shows 1 of the maximum. The same id is
         * used every time, which replaces one notification rather than adding new ones, and
         * destroy cancels that id.
         */
        void update() {
            progress++;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtil.CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(content)

                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setProgress(maxProgress, progress, false);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(R.string.app_name, builder.build());
        }

        void destroy() {
            notificationManager.cancel(R.string.app_name);
        }
    }
}
