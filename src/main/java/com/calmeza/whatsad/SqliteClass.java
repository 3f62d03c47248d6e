/*
 * Caches categories and sub-categories in a local SQLite file with two tables: insert methods
 * write rows, and each getter reads back one whole column as a list. open() must run first: it
 * builds the DbHelper, whose onCreate creates both tables on first use, and it sets the database
 * handle every other method uses. close() then releases it. Callers can pair the name, image and
 * id lists by position.
 */
package com.calmeza.whatsad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SqliteClass {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Whatsad.db";
    public static final String TABLE_NAME = "home";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String IMAGE_URL = "image_url";
    public static final String CATEGORY_ID = "cat_id";
    public static final String SUB_CAT_TABLE = "sub_cat";
    public static final String SUB_CAT_ID = "sub_id";
    public static final String SUB_CAT_NAME = "sub_cat_name";
    public static final String SUB_CAT_IMAGE_URL = "sub_cat_image_url";
    public static final String SUB_CAT_CATEGORY_ID = "sub_cat_id";

    /**
     * Only id has a type; the other columns carry constraints only, so SQLite stores their values
     * as given. id is never supplied and no other column is UNIQUE, so CONFLICT_REPLACE in
     * insertCatData finds no conflict and repeated inserts of the same category add new rows.
     */
    public static final String HOME_TABLE = " CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NAME + " NOT NULL, " +
            IMAGE_URL + " NOT NULL, " + CATEGORY_ID + " NOT NULL )";
    /**
     * Name and sub_cat_id are both UNIQUE, so CONFLICT_REPLACE in insertSubCatData deletes any row
     * matching either before inserting. Inserting ("A", u1, "5") and then ("B", u2, "5") leaves
     * one row, B, with a new id.
     */
    public static final String SUB_CAT_HOME_TABLE = " CREATE TABLE " + SUB_CAT_TABLE + " (" + SUB_CAT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SUB_CAT_NAME + " NOT NULL UNIQUE, " +
            SUB_CAT_IMAGE_URL + " URL, " + SUB_CAT_CATEGORY_ID + " NOT NULL UNIQUE )";

    Context context;
    private DbHelper dbHelper;
    SQLiteDatabase database;

    public SqliteClass(Context ctx) {
        this.context = ctx;
    }

    /**
     * getReadableDatabase returns the handle the writable call already opened unless writing
     * failed, so inserts normally go through database; every other method needs this call first.
     */
    public SqliteClass open() {
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        database = dbHelper.getReadableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public void insertCatData(String name, String image_url, String cat_id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(NAME, name);
        contentValues.put(IMAGE_URL, image_url);
        contentValues.put(CATEGORY_ID, cat_id);

        // Errors such as a null name breaking NOT NULL are caught inside insertWithOnConflict,
        // which returns -1 rather than throwing.
        database.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertSubCatData(String sub_cat_name, String sub_cat_image_url, String sub_cat_id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SUB_CAT_NAME, sub_cat_name);
        contentValues.put(SUB_CAT_IMAGE_URL, sub_cat_image_url);
        contentValues.put(SUB_CAT_CATEGORY_ID, sub_cat_id);
        database.insertWithOnConflict(SUB_CAT_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * There is no ORDER BY, so rows come in SQLite's scan order, and the three home getters rely
     * on separate queries giving the same order. On an empty table moveToFirst leaves the cursor
     * after the last row, so the loop is skipped and an empty list returns.
     */
    public ArrayList<String> getNamedata() {

        String[] columns = new String[]{NAME};   //columns to retrieve

        Cursor cursor = database.query(TABLE_NAME, columns, null, null, null, null, null);
        ArrayList<String> values = new ArrayList<String>();
        int index = cursor.getColumnIndex(NAME);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            values.add(cursor.getString(index));
            cursor.moveToNext();
        }
        cursor.close();
        return values;   //return array;
    }

    public ArrayList<String> getImagedata() {

        String[] columns = new String[]{IMAGE_URL};   //columns to retrieve

        Cursor cursor = database.query(TABLE_NAME, columns, null, null, null, null, null);
        ArrayList<String> values = new ArrayList<String>();
        int index = cursor.getColumnIndex(IMAGE_URL);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            values.add(cursor.getString(index));
            cursor.moveToNext();
        }
        cursor.close();
        return values;   //return array;
    }

    public ArrayList<String> getIddata() {
        String[] columns = new String[]{CATEGORY_ID};   //columns to retrieve

        Cursor cursor = database.query(TABLE_NAME, columns, null, null, null, null, null);
        ArrayList<String> values = new ArrayList<String>();
        int index = cursor.getColumnIndex(SqliteClass.CATEGORY_ID);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            values.add(cursor.getString(index));
            cursor.moveToNext();
        }
        cursor.close();
        return values;   //return array;
    }

    /**
     * Because of the UNIQUE replacements, each name appears at most once here.
     */
    public ArrayList<String> getSubNamedata() {
        String[] columns = new String[]{SUB_CAT_NAME};   //columns to retrieve
        Cursor sub_name = database.query(SUB_CAT_TABLE, columns, null, null, null, null, null);
        ArrayList<String> sub_categoriesArray = new ArrayList<String>();
        int index = sub_name.getColumnIndex(SUB_CAT_NAME);
        sub_name.moveToFirst();
        while (!sub_name.isAfterLast()) {
            sub_categoriesArray.add(sub_name.getString(index));
            sub_name.moveToNext();
        }
        sub_name.close();
        return sub_categoriesArray;
    }

    /**
     * This column has no NOT NULL, so a null URL comes back as a null entry.
     */
    public ArrayList<String> getSubImagedata() {
        String[] columns = new String[]{SqliteClass.SUB_CAT_IMAGE_URL};   //columns to retrieve
        Cursor sub_image_cursor = database.query(SqliteClass.SUB_CAT_TABLE, columns, null, null, null, null, null);
        ArrayList<String> sub_categories_imageArray = new ArrayList<String>();
        int index = sub_image_cursor.getColumnIndex(SqliteClass.SUB_CAT_IMAGE_URL);
        sub_image_cursor.moveToFirst();
        while (!sub_image_cursor.isAfterLast()) {
            sub_categories_imageArray.add(sub_image_cursor.getString(index));
            sub_image_cursor.moveToNext();
        }
        sub_image_cursor.close();
        return sub_categories_imageArray;
    }

    public ArrayList<String> getSubIddata() {
        String[] columns = new String[]{SqliteClass.SUB_CAT_CATEGORY_ID};   //columns to retrieve
        Cursor sub_id = database.query(SqliteClass.SUB_CAT_TABLE, columns, null, null, null, null, null);
        ArrayList<String> sub_categoriesArray = new ArrayList<String>();
        int index = sub_id.getColumnIndex(SqliteClass.SUB_CAT_CATEGORY_ID);
        sub_id.moveToFirst();
        while (!sub_id.isAfterLast()) {
            sub_categoriesArray.add(sub_id.getString(index));
            sub_id.moveToNext();
        }
        sub_id.close();
        return sub_categoriesArray;
    }

    static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(HOME_TABLE);
            db.execSQL(SUB_CAT_HOME_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + SUB_CAT_TABLE);
            onCreate(db);
        }
    }

}
