/*
 * Builds and posts three kinds of status-bar notification (ids 1, 2 and 3) on one low-importance,
 * non-vibrating channel, and cancels them by id. The call notification is set up by initCallNoti,
 * re-posted by updateCallNoti with a new time, and removed by cancelCallNoti; those three share
 * the stored builder, view and titles. showLTEALiveNoti posts a plain big-text notice, and
 * showNewLTEALiveNoti posts a missed-call or request notice whose badge adds two counts kept in
 * shared preferences. Every notification built with a non-null target gets a tap intent chosen by
 * whether a session key is stored: with none, tapping opens LaunchActivity, otherwise the target
 * activity.
 */
package com.priralio.ltealive.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.priralio.ltealive.HistoryActivity;
import com.priralio.ltealive.LaunchActivity;
import com.priralio.ltealive.R;
import com.priralio.ltealive.SettingTvListActivity;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.PreferenceHelper;
import com.priralio.ltealive.util.TimeFormatUtil;
import com.priralio.ltealive.util.Logger;

/**
 * Holds one reused builder and the current custom view for the call notification (id 3), so later
 * time updates can re-post it; the other notifications build their own per call.
 */
public class LiveNotificationHelper {
    /**
     * Posting again under the same id replaces the earlier notification of that kind instead of
     * adding a second one, and each cancel method removes exactly one of these ids.
     */
    public static final int noti_id_ltelive = 1;
    public static final int noti_id_new_ltelive = 2;
    public static final int noti_id_call = 3;
    /**
     * These values select the branch in showNewLTEALiveNoti; any other value falls through the
     * switch and posts a notification with only the default incoming icon set.
     */
    public static final int NOTI_TYPE_BUDDY = 0;
    public static final int NOTI_TYPE_MISSED_CALL = 1;
    public static final int NOTI_TYPE_CALL = 2;
    public static final int NOTI_TYPE_SENIOR = 3;
    /**
     * All three notifications use this channel id. Creating a channel with an id that already
     * exists does not change its importance, so editing IMPORTANCE_LOW below has no effect on
     * devices where the channel already exists unless the id changes too.
     */
    public static final String NOTI_CHANNEL = "U+CAM_NOTI";

    /**
     * Channel name the user sees in the system notification settings.
     */
    public static final CharSequence NOT_CHANNEL_NAME = "통화연결 여부";

    Context context = null;
    Notification.Builder notificationBuilder;
    /**
     * When null, none of the notifications gets a content intent, so tapping them opens nothing.
     */
    Class<?> targetActivity = null;
    /**
     * Reassigned on Android O and later by initCallNoti and by each show method; every assignment
     * uses the same id, name and settings, so updateCallNoti can register whichever one is
     * current.
     */
    NotificationChannel notificationChannel = null;
    RemoteViews contentView;
    /**
     * Kept together with callTicker so updateCallNoti can redraw the view with only the time
     * changed.
     */
    private String callBigTitle;
    private String callTicker;

    /**
     * Only has an effect after initCallNoti and before cancelCallNoti, since cancelCallNoti nulls
     * contentView; otherwise it silently does nothing. Each update gives the builder a new view
     * with the stored titles and the new time, then rebuilds and re-posts.
     */
    public void updateCallNoti(String time) {
        Logger.d(3, "updateCallNoti");
        if (contentView != null && notificationBuilder != null) {
            // A RemoteViews records each setter as an action, so reusing the old object would add
            // four more actions on every tick; a new one holds just these four.
            contentView = new RemoteViews(this.context.getPackageName(), R.layout.notification_layout);
            contentView.setTextViewText(R.id.noti_big_title, "U+tv 가족방송");
            contentView.setTextViewText(R.id.noti_small_title, callTicker);
            contentView.setTextViewText(R.id.noti_small_title_emphasis, callBigTitle);
            contentView.setTextViewText(R.id.noti_small_time, time);
            // From API 24 the custom view is used as the expanded layout; on 23 and below it
            // replaces the whole notification body.
            if (Build.VERSION.SDK_INT > 23) {
                notificationBuilder.setCustomBigContentView(contentView);
            } else {
                notificationBuilder.setContent(contentView);
            }
            NotificationManager notificationManager = (NotificationManager) this.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // notificationBuilder is only assigned in initCallNoti, which also creates the channel
            // on O and later, so the channel is non-null here; registering an existing id again
            // changes nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(noti_id_call, notificationBuilder.build());
        }
    }

    public void cancelCallNoti() {
        Logger.d(3, "cancelCallNoti");

        NotificationManager notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not showing has no effect, so calling this twice is harmless.
        notificationManager.cancel(noti_id_call);

        // With contentView null, later updateCallNoti calls do nothing until initCallNoti runs
        // again; the builder itself is kept.
        contentView = null;
    }

    /**
     * context is used for every system-service lookup, resource and preference read; classActivity
     * may be null, in which case no notification has a tap action.
     */
    public LiveNotificationHelper(Context context, Class<?> classActivity) {
        this.context = context;
        this.targetActivity = classActivity;
    }

    /**
     * bigTitle fills the emphasised line, tiker fills both the small title and the ticker, and
     * smallTime fills the time field. ongoing makes the notice persistent and stops it from
     * cancelling on tap. launcher opens the target activity even when no session key is stored.
     * Call this before updateCallNoti.
     */
    public void initCallNoti(String bigTitle, String smallTime, boolean ongoing, boolean launcher, String tiker) {
        Logger.d(3, "initCallNoti");
        NotificationManager notificationManager;
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(NOTI_CHANNEL, NOT_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
        }

        contentView = new RemoteViews(this.context.getPackageName(), R.layout.notification_layout);

        notificationBuilder = new Notification.Builder(this.context);

        notificationBuilder.setOngoing(ongoing);
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name));

        notificationBuilder.setTicker(tiker);
        // Saved so updateCallNoti can rebuild the same texts around a new time.
        callBigTitle = bigTitle;
        callTicker = tiker;
        notificationBuilder.setSmallIcon(R.drawable.notification_ico_incoming);

        contentView.setTextViewText(R.id.noti_big_title, "U+tv 가족방송");
        contentView.setTextViewText(R.id.noti_small_title, tiker);
        contentView.setTextViewText(R.id.noti_small_title_emphasis, bigTitle);
        contentView.setTextViewText(R.id.noti_small_time, smallTime);

        // The channel id is set only inside this branch; that is enough because API 26 and later
        // always satisfies the outer check.
        if (Build.VERSION.SDK_INT > 23) {
            notificationBuilder.setCustomBigContentView(contentView);

            if (Build.VERSION.SDK_INT >= 26) {
                notificationBuilder.setChannelId(NOTI_CHANNEL);
            }
        } else {
            notificationBuilder.setContent(contentView);
        }

        if (this.targetActivity != null) {
            Intent notificationIntent;
            // A missing or empty key sends taps to LaunchActivity unless launcher is true.
            String sessionKey = PrefUtil.getString(context, "pref_sessionkey");

            if (launcher) {
                notificationIntent = new Intent(this.context, this.targetActivity);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity on the
                // back stack instead of stacking a new one. NEW_TASK is required because the start
                // comes from a notification and not from an activity.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                if (sessionKey == null || sessionKey.length() == 0) {
                    notificationIntent = new Intent(this.context, LaunchActivity.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    notificationIntent = new Intent(this.context, this.targetActivity);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }

            // Every notification here uses request code 0 with FLAG_UPDATE_CURRENT. Intents that
            // differ only in extras therefore share one PendingIntent, and the latest extras
            // replace the earlier ones: if LaunchActivity is first sent NOTI_MOVE_ACTIVITY 1 and
            // then an intent without the extra, both notifications open without it.
            pendingIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingIntent);
        }

        // A tap dismisses the notice only when it is not ongoing.
        notificationBuilder.setAutoCancel(!ongoing);
        Notification not = notificationBuilder.build();

        if (ongoing) {
            // Added after build because the builder has no setter for it; together with setOngoing
            // it keeps "clear all" from removing the notice.
            not.flags |= Notification.FLAG_NO_CLEAR;
        }

        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Uses id 3, the id that updateCallNoti re-posts and cancelCallNoti removes.
        notificationManager.notify(noti_id_call, not);
    }

    /**
     * Posts notice id 1 with bigTitle as the ticker, as the collapsed text and as the expanded big
     * text; ongoing makes it persistent and turns off auto-cancel.
     */
    public void showLTEALiveNoti(String bigTitle, boolean ongoing) {
        Notification.Builder builder = null;
        NotificationManager notificationManager;
        PendingIntent pendingIntent;
        Intent notificationIntent;
        builder = new Notification.Builder(this.context);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the status bar draws the small icon as a silhouette, so a white icon is
            // used there and the launcher icon is used below that.
            builder.setSmallIcon(R.drawable.ic_launcher_white);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(NOTI_CHANNEL, NOT_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            builder.setChannelId(NOTI_CHANNEL);
        }
        builder.setTicker(bigTitle);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(ongoing);
        builder.setContentTitle(this.context.getResources()
                .getString(R.string.app_name));
        builder.setContentText(bigTitle);

        if (this.targetActivity != null) {
            String sessionKey = PrefUtil.getString(context, "pref_sessionkey");
            if (sessionKey == null || sessionKey.length() == 0) {
                notificationIntent = new Intent(this.context,
                        LaunchActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                // The intent now names LaunchActivity, so the requested screen is passed as a
                // number: 0 for SettingTvListActivity, 1 for HistoryActivity, and no extra for any
                // other target.
                if (this.targetActivity == SettingTvListActivity.class) {
                    notificationIntent.putExtra("NOTI_MOVE_ACTIVITY", 0);
                } else if (this.targetActivity == HistoryActivity.class) {
                    notificationIntent.putExtra("NOTI_MOVE_ACTIVITY", 1);
                }

            } else {
                notificationIntent = new Intent(this.context, this.targetActivity);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pendingIntent = PendingIntent.getActivity(this.context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(pendingIntent);
        }

        builder.setAutoCancel(!ongoing);
        // With this style, expanding the notice shows the whole bigTitle, while the collapsed row
        // shows it cut to one line of content text.
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        builder.setStyle(style.bigText(bigTitle));
        Notification not = builder.build();

        if (ongoing) {
            not.flags |= Notification.FLAG_NO_CLEAR;
        }

        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(noti_id_ltelive, not);
    }

    public void cancelLTEALiveNoti() {
        Logger.d(Logger.levelLow, "Cancel LTENoti");
        PendingIntent pendingIntent;
        Notification.Builder builder;
        builder = new Notification.Builder(this.context);

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker("");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(context.getResources()
                .getString(R.string.app_name));
        builder.setContentText("");

        builder.setAutoCancel(true);
        if (this.targetActivity != null) {
            Intent notificationIntent;
            notificationIntent = new Intent(this.context, this.targetActivity);
            pendingIntent = PendingIntent.getActivity(this.context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
        }
        Notification not = builder.build();
        NotificationManager notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes whatever showLTEALiveNoti posted under id 1; the notification built above is
        // never posted.
        notificationManager.cancel(noti_id_ltelive);
    }

    // 부재중전화 안드로이드 노티바
    public void showNewLTEALiveNoti(int notiType, int count, boolean ongoing) {
        // These two preference counts default to 0 and only set the badge number; the count
        // parameter is the number shown in the text. For example, missed_call_count 2, buddy_count
        // 1 and count 2 give setNumber(3) and a missed-call line ending in 2.
        int countValue = PreferenceHelper.getDefaultSharedPreferences(this.context)
                .getInt("missed_call_count", 0);

        int buddyCountValue = PreferenceHelper.getDefaultSharedPreferences(this.context)
                .getInt("buddy_count", 0);

        // This local view and the builder below hide the fields of the same name, so this notice
        // leaves the call notification's stored state untouched.
        RemoteViews contentView = new RemoteViews(this.context.getPackageName(), R.layout.notification_layout);

        Notification.Builder notificationBuilder = new Notification.Builder(this.context);

        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setOngoing(ongoing);
        notificationBuilder.setContentTitle(this.context.getResources().getString(R.string.app_name));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(NOTI_CHANNEL, NOT_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationBuilder.setChannelId(NOTI_CHANNEL);
        }

        String timeReceiveCall; // 노티와 전달된 수신전화 시간 표시를 위한 변수
        String changeText; // 수신전화 표시된 수신 변경 텍스트 표시를 위한 변수

        notificationBuilder.setSmallIcon(R.drawable.notification_ico_incoming);
        switch (notiType) {
            case NOTI_TYPE_MISSED_CALL: {
                // The current time is formatted twice, once as a date and once as a time, and the
                // two are joined with a space.
                timeReceiveCall = TimeFormatUtil.millToTimeFormatNotificationBarDate(System.currentTimeMillis()) + " " + TimeFormatUtil.millToTimeFormatNotificationBarTime(System.currentTimeMillis());
                notificationBuilder.setSmallIcon(R.drawable.notification_ico_missed);
                notificationBuilder.setNumber(countValue + buddyCountValue);
                contentView.setTextViewText(R.id.noti_big_title, "U+tv 가족방송");
                contentView.setTextViewText(R.id.noti_small_time, timeReceiveCall);
                changeText = "부재중 전화 " + Integer.toString(count);
                // The plain content text is set only from API 28 up; below that the collapsed row
                // shows just the app-name title.
                if (Build.VERSION.SDK_INT >= 28) {
                    notificationBuilder.setContentText(changeText);
                }
                contentView.setTextViewText(R.id.noti_small_title, changeText);
                contentView.setTextViewText(R.id.noti_small_title_emphasis, "");
                break;
            }
            case NOTI_TYPE_BUDDY: {

                timeReceiveCall = TimeFormatUtil.millToTimeFormatNotificationBarDate(System.currentTimeMillis()) + " " + TimeFormatUtil.millToTimeFormatNotificationBarTime(System.currentTimeMillis());
                notificationBuilder.setSmallIcon(R.drawable.notification_ico_request);
                notificationBuilder.setNumber(countValue + buddyCountValue);
                contentView.setTextViewText(R.id.noti_big_title, "U+tv 가족방송");
                changeText = "친구요청 " + Integer.toString(count);
                contentView.setTextViewText(R.id.noti_small_title, changeText);
                contentView.setTextViewText(R.id.noti_small_time, timeReceiveCall);
                contentView.setTextViewText(R.id.noti_small_title_emphasis, "");
                if (Build.VERSION.SDK_INT >= 28) {
                    notificationBuilder.setContentText(changeText);
                }

                Logger.i(Logger.levelHigh, "[devuser@] 친구 청");
                // The buddy and senior cases both send this broadcast with status_id 3; the
                // missed-call case sends none.
                Intent friendsIntent = new Intent();
                friendsIntent.setAction("com.priralio.ltealive.LaunchActivity.br.controllaunchactivity");
                friendsIntent.putExtra("status_id", 3);
                this.context.sendBroadcast(friendsIntent);
                break;
            }
            case NOTI_TYPE_SENIOR: {
                timeReceiveCall = TimeFormatUtil.millToTimeFormatNotificationBarDate(System.currentTimeMillis()) + " " + TimeFormatUtil.millToTimeFormatNotificationBarTime(System.currentTimeMillis());
                changeText = "새로운 연결이 요청되었습니다.";
                notificationBuilder.setSmallIcon(R.drawable.notification_ico_request);
                notificationBuilder.setNumber(countValue + buddyCountValue);
                contentView.setTextViewText(R.id.noti_big_title, "U+tv 가족방송");
                contentView.setTextViewText(R.id.noti_small_title, changeText);
                contentView.setTextViewText(R.id.noti_small_time, timeReceiveCall);
                contentView.setTextViewText(R.id.noti_small_title_emphasis, "");

                if (Build.VERSION.SDK_INT >= 28) {
                    notificationBuilder.setContentText(changeText);
                }

                Logger.i(Logger.levelHigh, "[devuser@] 시니어요청");
                Intent seniorContactIntent = new Intent();
                seniorContactIntent.setAction("com.priralio.ltealive.LaunchActivity.br.controllaunchactivity");
                seniorContactIntent.putExtra("status_id", 3);
                this.context.sendBroadcast(seniorContactIntent);
                break;
            }
        }

        // The same API 24 split as in the call notification decides whether the view is the
        // expanded layout or the whole body.
        if (Build.VERSION.SDK_INT > 23) {
            notificationBuilder.setCustomBigContentView(contentView);
        } else {
            notificationBuilder.setContent(contentView);
        }

        if (this.targetActivity != null) {
            Intent notificationIntent;
            String sessionKey = PrefUtil.getString(context, "pref_sessionkey");
            // Tap routing matches showLTEALiveNoti: with no session key, tapping opens
            // LaunchActivity and the requested screen goes in NOTI_MOVE_ACTIVITY.
            if (sessionKey == null || sessionKey.length() == 0) {
                notificationIntent = new Intent(this.context,
                        LaunchActivity.class);

                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                if (this.targetActivity == SettingTvListActivity.class) {
                    notificationIntent.putExtra("NOTI_MOVE_ACTIVITY", 0);
                } else if (this.targetActivity == HistoryActivity.class) {
                    notificationIntent.putExtra("NOTI_MOVE_ACTIVITY", 1);
                }
            } else {
                notificationIntent = new Intent(this.context, this.targetActivity);

                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notificationBuilder.setContentIntent(pendingIntent);
        }

        notificationBuilder.setAutoCancel(!ongoing);

        Notification not = notificationBuilder.build();

        if (ongoing) {
            not.flags |= Notification.FLAG_NO_CLEAR;
        }
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On O and later the channel was assigned a few lines up in this method, so the call
        // always has a channel object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.d(3, "createNotiChannel");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Id 2 replaces any earlier missed-call or request notice; later calls do not stack.
        notificationManager.notify(noti_id_new_ltelive, not);
    }

    public void cancelNewLTEALiveNoti() {
        Logger.d(Logger.levelLow, "Cancel NewLTENoti");
        PendingIntent pendingIntent;

        // the builder only exists once a call notification was set up
        if (this.targetActivity != null && notificationBuilder != null) {
            Intent notificationIntent = new Intent(this.context, this.targetActivity);
            pendingIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The new intent is stored only on the call notification's builder, so it shows up
            // when updateCallNoti next rebuilds id 3, not on the notice cancelled below.
            notificationBuilder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes notice id 2 whether or not the builder branch above ran.
        notificationManager.cancel(noti_id_new_ltelive);
    }
}
