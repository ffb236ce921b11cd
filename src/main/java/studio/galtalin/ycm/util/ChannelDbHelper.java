/*
 * Keeps the tracked channels in one SQLite table of TEXT columns keyed by channel id, behind one
 * helper shared by the process. Callers get it through getInstance; closeInstance closes it, and
 * the next getInstance opens a fresh one. A channel enters through the ChannelItem overload of
 * insertChannelInfo, which replaces any row with the same id. The ChannelEntity overload later
 * rewrites that row's figures and targets, getChannelInfo reads them back, and
 * updateNotificationSettings changes only the three targets.
 */
package studio.galtalin.ycm.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.channel2.ChannelEntity;

/**
 * The stored channels: one row per channel with yesterday's and today's figures, the three
 * notification targets ("-1" when off), the time of the last update and the last seen video count.
 */
public class ChannelDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ycm.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "channels";
    /**
     * This order must match the argument order of the ChannelEntity constructor used in
     * getChannelInfo. channel_name is left out and read only by getChannelName.
     */
    private static final String[] ENTITY_COLUMNS = {"channel_id", "yesterday_views", "yesterday_subscribers",
            "today_views", "today_subscribers", "notify_new_video", "notify_sub", "notify_view",
            "last_updated", "last_video_count"};

    /**
     * Read and written only inside the synchronized static methods, so they share the class lock.
     */
    private static ChannelDbHelper instance;

    private ChannelDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized ChannelDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the shared helper from holding on to an activity.
            instance = new ChannelDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every figure is stored as decimal text, for example "230000". The PRIMARY KEY on
        // channel_id allows one row per channel.
        db.execSQL("CREATE TABLE " + TABLE + " (channel_id TEXT PRIMARY KEY, channel_name TEXT,"
                + " yesterday_views TEXT, yesterday_subscribers TEXT, today_views TEXT, today_subscribers TEXT,"
                + " notify_new_video TEXT, notify_sub TEXT, notify_view TEXT, last_updated TEXT,"
                + " last_video_count TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Ids in the order the channels were added.
     */
    public ArrayList<String> getAllChannelIds() {
        ArrayList<String> ids = new ArrayList<>();
        // Ordering by rowid gives insertion order. A channel inserted again gets a new rowid
        // through the REPLACE in insertChannelInfo, so it moves to the end.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"channel_id"}, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    public String getChannelName(String channelId) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"channel_name"}, "channel_id = ?",
                new String[]{channelId}, null, null, null);
        // Null when no row has that id.
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    /**
     * Null when no channel with that id is stored.
     */
    public ChannelEntity getChannelInfo(String channelId) {
        // Returning early avoids binding a null selection argument, which the query would reject.
        if (channelId == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, ENTITY_COLUMNS, "channel_id = ?",
                new String[]{channelId}, null, null, null);
        ChannelEntity entity = null;
        // The primary key allows at most one matching row, so only the first is read.
        if (cursor.moveToFirst()) {
            entity = new ChannelEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8), cursor.getString(9));
        }
        cursor.close();
        return entity;
    }

    /**
     * Stores a newly added channel: today's figures from the item, none for yesterday, the
     * targets the item carries and its video count as the last seen one.
     */
    public void insertChannelInfo(ChannelItem channel) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channel.getId());
        values.put("channel_name", channel.getTitle());
        // "-1" marks that no earlier day's figure exists yet.
        values.put("yesterday_views", "-1");
        values.put("yesterday_subscribers", "-1");
        values.put("today_views", String.valueOf(channel.getViewCount()));
        values.put("today_subscribers", String.valueOf(channel.getSubscriberCount()));
        values.put("notify_new_video", channel.getNotifyNewVideo());
        values.put("notify_sub", channel.getNotifySub());
        values.put("notify_view", channel.getNotifyView());
        // The time of adding, as epoch milliseconds in text.
        values.put("last_updated", String.valueOf(System.currentTimeMillis()));
        values.put("last_video_count", String.valueOf(channel.getVideoCount()));
        // CONFLICT_REPLACE overwrites the whole row when the id is already stored. This resets
        // yesterday's figures to "-1" and moves the channel to the end of getAllChannelIds.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Saves an updated entity over its row; the channel's name is kept.
     */
    public void insertChannelInfo(ChannelEntity entity) {
        ContentValues values = new ContentValues();
        values.put("yesterday_views", entity.getYesterdayViews());
        values.put("yesterday_subscribers", entity.getYesterdaySubscribers());
        values.put("today_views", entity.getTodayViews());
        values.put("today_subscribers", entity.getTodaySubscribers());
        values.put("notify_new_video", entity.getNotifyNewVideo());
        values.put("notify_sub", entity.getNotifySub());
        values.put("notify_view", entity.getNotifyView());
        values.put("last_updated", entity.getLastUpdated());
        values.put("last_video_count", entity.getLastVideoCount());
        // Only an existing row is changed: an entity whose id is not stored writes nothing.
        // channel_name is not among the values, so it keeps its stored value.
        getWritableDatabase().update(TABLE, values, "channel_id = ?", new String[]{entity.getChannelId()});
    }

    public void deleteChannel(String channelId) {
        // Deleting an id that is not stored changes no row.
        getWritableDatabase().delete(TABLE, "channel_id = ?", new String[]{channelId});
    }

    /**
     * settings[0] is the new-video flag, [1] the subscriber target, [2] the view target.
     */
    public void updateNotificationSettings(String channelId, String[] settings) {
        // settings must hold at least three entries; a shorter array throws before anything is
        // written.
        ContentValues values = new ContentValues();
        values.put("notify_new_video", settings[0]);
        values.put("notify_sub", settings[1]);
        values.put("notify_view", settings[2]);
        getWritableDatabase().update(TABLE, values, "channel_id = ?", new String[]{channelId});
    }
}
