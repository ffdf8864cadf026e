/*
 * Keeps song records in one SQLite table and relays change events to registered observers. A
 * single shared instance comes from getInstance. Its SQLiteOpenHelper base creates the table
 * through onCreate, and on a version change onUpgrade drops and recreates it. Rows become
 * SongEntity objects through one column array and one cursor converter. The download and library
 * lists are status filters handed to a shared paged query and a shared count helper.
 */
package com.obdebex.vmt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdebex.vmt.common.Command;
import com.obdebex.vmt.common.DataEvent;
import com.obdebex.vmt.entity.SongEntity;
import com.obdebex.vmt.util.Log;
import com.obdebex.vmt.util.Observable;
import com.obdebex.vmt.util.Observer;

import java.util.ArrayList;

public class DataHandler extends SQLiteOpenHelper {
	// song table
	protected static final String TABLE_SONG = "song";
    protected static final String ROW_ID = "rowid";
	protected static final String KEY_SONG_ID = "id"; // db id
	protected static final String KEY_SONG_TITLE = "title";
	protected static final String KEY_SONG_DURATION = "duration";
	protected static final String KEY_SONG_DOWNLOAD_URL = "download_url";
	protected static final String KEY_SONG_YOUTUBE_ID = "youtube_id";
	protected static final String KEY_SONG_THUBNAIL = "thumbnail";
	protected static final String KEY_SONG_PATH = "path"; // local path
	protected static final String KEY_SONG_STATUS = "status";
	
	/**
	 * Created lazily by the first getInstance call and reused after that. Later calls ignore their
	 * context argument.
	 */
	private static DataHandler mInstance;
	/**
	 * Holds the observers registered through addObserver. Every notifyObservers and update call
	 * goes out through it.
	 */
	Observable mNotifier = new Observable();
	Context mContext;
	
	private DataHandler(Context context) { 
		super(context, Config.DB_NAME, null, Config.DB_VERSION);
		mContext = context;
	}
	
	public static DataHandler getInstance(Context context) {
		if (mInstance == null)
			mInstance = new DataHandler(context.getApplicationContext()); // application context, ko bi leak context khi activity or service finish
		
		return mInstance;
	}
	
	public void addObserver(Observer observer) {
		mNotifier.addObserver(observer);
	}
	
	/**
	 * notifyObservers
	 * <br> wraps command and data in a DataEvent and notifies all observers
	 * @param command
	 * @param data
	 */
	public void notifyObservers(Command command, Object data) {
		DataEvent e = new DataEvent(command, data);
		mNotifier.notifyObservers(e);
	}
	
	public void notifyObservers(DataEvent event) {
		mNotifier.notifyObservers(event);
	}
	
	/**
	 * update
	 * <br> forwards the received event to the observers
	 */
	public void update(Observable observable, DataEvent data) {
		// Wraps the command and data in a new DataEvent rather than passing the received event
		// object on.
		notifyObservers(data.getCommand(), data.getData());
	}
	
	/**
	 * Because id is declared "integer primary key", it is an alias for SQLite's rowid. That lets
	 * addNewSong look up the inserted row by the id that insert returns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// string table
        String CREATE_SONG_TABLE = "create table " + TABLE_SONG + "(" +
        								KEY_SONG_ID + " integer primary key " + ", " +
        								KEY_SONG_TITLE + " text" + ", " +
        								KEY_SONG_DURATION + " integer" + ", " +
        								KEY_SONG_DOWNLOAD_URL + " text" + ", " +
        								KEY_SONG_YOUTUBE_ID + " text" + ", " +
        								KEY_SONG_THUBNAIL + " text" + ", " +
        								KEY_SONG_PATH + " text" + ", " +
        								KEY_SONG_STATUS + " integer" +
        							")";

		db.execSQL(CREATE_SONG_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored song is lost on a version change, because the table is dropped before it is
		// recreated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG);

		// create
		onCreate(db);
	}
	
	/**
	 * Empties the table by dropping it and creating it again with the same schema through
	 * onCreate.
	 */
	public void resetDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// drop + create table
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG);
		onCreate(db);
	}
	
	/**
	 * Its order must match the cursor indexes used in _cursorToSongEntity.
	 */
	private final String[] TABLE_SONG_ALL_COLUMNS = { KEY_SONG_ID, KEY_SONG_TITLE, KEY_SONG_DURATION, KEY_SONG_DOWNLOAD_URL, KEY_SONG_YOUTUBE_ID, KEY_SONG_THUBNAIL, KEY_SONG_PATH, KEY_SONG_STATUS };
	/**
	 * Column indexes follow TABLE_SONG_ALL_COLUMNS; change both together. Stored songs are always
	 * TYPE_LOCAL.
	 */
	private SongEntity _cursorToSongEntity(Cursor cursor) {
		SongEntity song = new SongEntity(cursor.getInt(0),
									SongEntity.TYPE_LOCAL, cursor.getString(1), cursor.getInt(2), cursor.getString(3),
									cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7));
		return song;
	}
	
	// return the song with the given id, or null
	public SongEntity getOneSong(int id) {
		SongEntity song = null;
		SQLiteDatabase db = this.getReadableDatabase();
		
		// The query is limited to one row; if no row matches, moveToFirst is false and null is
		// returned.
		Cursor cursor = db.query(TABLE_SONG, TABLE_SONG_ALL_COLUMNS, KEY_SONG_ID+"=?", new String[] { String.valueOf(id) }, null, null, null, "1");
		if (cursor.moveToFirst()) {
			song = _cursorToSongEntity(cursor);
		}
		
		cursor.close();
		
        return song;
	}
	
	// return dto of table song
	public SongEntity addNewSong(String title, int duration, String downloadUrl, String youtubeId, String thumbnail, int status) {
		SongEntity song = null;
		
		// 1. get reference to writable DB
	    SQLiteDatabase db = this.getWritableDatabase();
	 
	    // 2. create ContentValues to add key "column"/value
	    ContentValues values = new ContentValues();
	    values.put(KEY_SONG_TITLE, title); 
	    values.put(KEY_SONG_DURATION, duration);
	    values.put(KEY_SONG_DOWNLOAD_URL, downloadUrl);
	    values.put(KEY_SONG_YOUTUBE_ID, youtubeId);
	    values.put(KEY_SONG_THUBNAIL, thumbnail);
	    // The path column is not set here, so a new row starts with a null local path until
	    // updateSong writes one.
	    values.put(KEY_SONG_STATUS, status);

	    // 3. insert
	    long id = db.insert(TABLE_SONG, null, values);

	    // SQLiteDatabase.insert returns -1 when the insert fails. In that case null is returned
	    // and nothing is read back.
	    if (id < 0) {
	        Log.e("DataHandler::addNewSong insert failed.");
	    }
	    else {
	    	// Reads the row back so the caller gets the values exactly as stored, including the
	    	// generated id.
	    	song = getOneSong((int)id);
	    }
	    
	    return song;
	}
	
	/**
	 * Only the local path and status are written. The other columns keep their stored values, and
	 * an id with no row changes nothing.
	 */
	public void updateSong(int id, SongEntity song) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(KEY_SONG_PATH, song.getLocalPath());
		values.put(KEY_SONG_STATUS, song.getStatus());
		
		db.update(TABLE_SONG, values, KEY_SONG_ID + "=?", new String[] { String.valueOf(id) });
	}
	
	public void deleteSong(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.delete(TABLE_SONG, KEY_SONG_ID + "=?", new String[] { String.valueOf(id) });
	}
	
	// download list
	public ArrayList<SongEntity> getDownloadingSongs(int skip, int limit) {
		return getSongs(skip, limit, getDownloadingCondition());
	}
	
	public int getDownloadingCount() {
	    return getCount(TABLE_SONG, getDownloadingCondition(), null);
	}
	
	private String getDownloadingCondition() {
		// Matches every status except 3. A status-2 song therefore appears in both the download
		// list and the library list.
		return KEY_SONG_STATUS + "<>3";
	}
	
	// library list
	public ArrayList<SongEntity> getLibrarySongs(int skip, int limit) {
		return getSongs(skip, limit, getLibraryCondition());
	}
	
	public int getLibraryCount() {
	    return getCount(TABLE_SONG, getLibraryCondition(), null);
	}
	
	public void clearLibrary() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Deletes only rows with status 2 or 3. Rows with other statuses stay.
		db.delete(TABLE_SONG, getLibraryCondition(), null);
	}
	
	private String getLibraryCondition() {
		return KEY_SONG_STATUS + "=2 OR " + KEY_SONG_STATUS + "=3";
	}

	/**
	 * getSongs
	 * <br> use to get songs db by condition
	 * @param skip
	 * @param limit
	 * @param condition
	 * @return
	 */
	public ArrayList<SongEntity> getSongs(int skip, int limit, String condition) {
		// An empty list, never null, is returned when no row matches.
		ArrayList<SongEntity> songs = new ArrayList<SongEntity>();
		
		// 1. get readable DB
        SQLiteDatabase db = this.getReadableDatabase();
 
	    // 2. build query
	    Cursor cursor =
		    db.query(TABLE_SONG,
			     TABLE_SONG_ALL_COLUMNS,
			     condition,
			     null,
			     null,
			     null,
			     KEY_SONG_ID + " DESC",
			     skip + "," + limit);
	    
	    // 3. go over each row
	    if (cursor.moveToFirst()) {
	        do {
	            // add song
	            songs.add(_cursorToSongEntity(cursor));
	        } while (cursor.moveToNext());
	    }
	    
	    cursor.close();
	     
	    return songs;
	}
	
	/**
	 * condition is added to the query text after WHERE. selectionArgs fills any "?" in it, and
	 * callers here pass null because their conditions have none.
	 */
	private int getCount(String table, String condition, String[] selectionArgs) {
		int count;
		SQLiteDatabase db = this.getReadableDatabase();
		
	    String countQuery = "SELECT count(*) FROM " + table + " WHERE " + condition;
	    Cursor cursor = db.rawQuery(countQuery, selectionArgs);
	     
	    // count(*) always yields exactly one row, so the first row holds the count even when
	    // nothing matches.
	    cursor.moveToFirst();
	    count = cursor.getInt(0);
	    cursor.close();
	     
	    return count;
	}
}
