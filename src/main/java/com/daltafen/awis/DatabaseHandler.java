/*
 * Keeps login profiles in one SQLite table of the olive_notifier database. SQLiteOpenHelper calls
 * onCreate on first open and onUpgrade when DATABASE_VERSION rises; addProfile writes a row,
 * getAllProfiles and getProfilesCount read them back, and EmptyTable deletes every row.
 * NotifierService reads the count and the first row once when it starts.
 */
package com.daltafen.awis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which drops the table and rebuilds it empty, so every stored
     * profile is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "olive_notifier";
    private static final String TABLE_PROFILE = "profile";

    private static final String PROFILE_ID = "profile_id";
    private static final String PROFILE_USERID = "user_id";
    private static final String PROFILE_USERNAME = "user_name";
    private static final String PROFILE_PASSWORD = "password";
    private static final String PROFILE_TOKEN = "profile_token";
    private static final String PROFILE_TARGET = "profile_target";



    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here is the order getAllProfiles reads by index 0 to 5; profile_id as
        // INTEGER PRIMARY KEY is SQLite's rowid, assigned automatically because addProfile never
        // sets it.
        String profile_cmd = "CREATE TABLE IF NOT EXISTS " + TABLE_PROFILE + "("
                + PROFILE_ID + " INTEGER PRIMARY KEY, " + PROFILE_USERID + " TEXT, "
                + PROFILE_USERNAME + " TEXT, " + PROFILE_PASSWORD + " TEXT, "+ PROFILE_TOKEN + " TEXT, "
                + PROFILE_TARGET + " TEXT)";
        db.execSQL(profile_cmd);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);

        // Create tables again
        onCreate(db);
    }

    //Adding new Profile
    public void addProfile(Profile profile) {
        // getWritableDatabase opens the database, running onCreate or onUpgrade first when needed,
        // and the connection is closed after the insert.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PROFILE_USERID, profile.getUserID());
        values.put(PROFILE_USERNAME, profile.getUserName());
        values.put(PROFILE_PASSWORD, profile.getPassword());
        values.put(PROFILE_TOKEN, profile.getToken());
        values.put(PROFILE_TARGET, profile.getTarget());

        // Inserting Row
        db.insert(TABLE_PROFILE, null, values);
        db.close(); // Closing database connection
    }



    // get all Profiles
    public List<Profile> getAllProfiles() {
        List<Profile> profileList = new ArrayList<Profile>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PROFILE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do
            {
                Profile profile = new Profile();
                // Column 0 holds the integer key; getString returns its text, e.g. "3", which
                // parseInt turns back into 3.
                profile.setId(Integer.parseInt(cursor.getString(0)));
                profile.setUserID(cursor.getString(1));
                profile.setUserName(cursor.getString(2));
                profile.setPassword(cursor.getString(3));
                profile.setToken(cursor.getString(4));
                profile.setTarget(cursor.getString(5));

                // Adding profile to list
                profileList.add(profile);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return profile list
        return profileList;
    }


    // Getting profile Count
    public int getProfilesCount() {
        // Counts by loading every row and reading the cursor's row count; an empty table gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_PROFILE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }



    /**
     * Deletes every row and keeps the table; afterwards getProfilesCount returns 0, so
     * NotifierService posts the login prompt once it is created again.
     */
    public void EmptyTable()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String DELETE_TABLE_ROWS = "DELETE FROM "+TABLE_PROFILE;
        db.execSQL(DELETE_TABLE_ROWS);
    }
}
