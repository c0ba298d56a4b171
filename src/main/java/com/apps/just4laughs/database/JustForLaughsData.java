/*
 * SQLite store of voices, ambiences and emoticons, one table each, keyed by id. Each setter
 * upserts one row, replacing any row with the same id. The two readers return every ambience or
 * emoticon in id order. All access goes through instance(), which builds the helper on the
 * application context obtained through MyAppContext.
 */
package com.apps.just4laughs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.Emoticon;
import com.apps.just4laughs.models.Voices;
import com.apps.just4laughs.utils.MyAppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The voices, ambiences and emoticons that sign-in hands the app, one table each, a row by id.
 */
public class JustForLaughsData extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "just4laughs.db";
    private static JustForLaughsData instance;
    private final Context context;

    private JustForLaughsData(Context context) {
        // Schema version 1: onCreate builds the tables on first open, and onUpgrade runs only when
        // this number is raised.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    /**
     * One helper for the running application.
     */
    public static JustForLaughsData instance() {
        Context application = MyAppContext.getInstance().getApplicationContext();
        // Reuses the stored helper while the application context is unchanged, and builds a new
        // one if it ever differs.
        if (instance == null || instance.context != application) {
            instance = new JustForLaughsData(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id the rowid, so it is unique and is the key that the replace
        // below conflicts on.
        db.execSQL("CREATE TABLE voices (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE ambiences (id INTEGER PRIMARY KEY, name TEXT, audio_url TEXT, image_url TEXT)");
        db.execSQL("CREATE TABLE emoticons (id INTEGER PRIMARY KEY, image_url TEXT, sound_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes one voice, replacing any voice that has the same id.
     */
    public void setVoices(Voices voices) {
        ContentValues values = new ContentValues();
        values.put("id", voices.getId());
        values.put("name", voices.getName());
        replace("voices", values);
    }

    public void setAmbiences(Ambiences ambiences) {
        ContentValues values = new ContentValues();
        values.put("id", ambiences.getId());
        values.put("name", ambiences.getName());
        values.put("audio_url", ambiences.getAudioUrl());
        values.put("image_url", ambiences.getImageUrl());
        replace("ambiences", values);
    }

    public void setEmoticon(Emoticon emoticon) {
        ContentValues values = new ContentValues();
        values.put("id", emoticon.getId());
        values.put("image_url", emoticon.getImage_url());
        values.put("sound_url", emoticon.getSound_url());
        replace("emoticons", values);
    }

    private void replace(String table, ContentValues values) {
        // With CONFLICT_REPLACE, the row with the same id is deleted and the new values are
        // inserted. For example, setting ambience id 3 twice leaves a single row holding the
        // second values.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<Ambiences> getAllAmbiences() {
        List<Ambiences> ambiences = new ArrayList<>();
        // Sorted by id ascending; an empty table gives an empty list.
        Cursor cursor = getReadableDatabase().query("ambiences", new String[]{"id", "name", "audio_url", "image_url"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            // Columns are read by their position in the projection above: id, name, audio_url,
            // image_url.
            ambiences.add(new Ambiences(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return ambiences;
    }

    public ArrayList<Emoticon> getAllEmoticons() {
        ArrayList<Emoticon> emoticons = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("emoticons", new String[]{"id", "image_url", "sound_url"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            // Positions follow this query's projection: id, image_url, sound_url.
            emoticons.add(new Emoticon(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return emoticons;
    }
}
