/*
 * Opens one SQLite database file, jsk01.db, and shares it across the app through a singleton
 * helper created on first use. The constructor picks where the file lives. When external storage
 * is mounted it goes under the base directory's data folder, and otherwise only the bare name is
 * used; the constructor then creates that folder. openDatabase caches one SQLiteDatabase and opens
 * it again after it has been closed, and the two close methods release it. onCreate builds the
 * schema, and onUpgrade drops five tables and then rebuilds through onCreate.
 */
package com.gc.app.jsk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.gc.app.common.app.ApplicationBase;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper
{
    /**
     * Folder of the database file. The constructor overwrites it with the parent of db_path_last,
     * which is null when the bare file name is used.
     */
    private static String DATABASE_PATH = "/data/";
    /**
     * When an existing file stores a lower version than this, opening it through the helper calls
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 18;
    /**
     * The static instance outlives any single screen and keeps the context from the call that
     * created it.
     */
    private static DBHelper mInstance = null;

    /**
     * Database file full path name
     */
    private static String db_path_last;

    /**
     * Read once, when the class loads, so mounting or unmounting storage later does not move the
     * database.
     */
    private static boolean existSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    /**
     * Database object for opened database
     */
    private SQLiteDatabase mDatabase;
    private final Context mContext;
    /**
     * True only while openDatabase is opening the file. It catches a reentrant call from the same
     * thread; synchronized already keeps other threads out.
     */
    private Boolean mIsInitializing = false;

    public DBHelper(Context context)
    {
        // Assigning inside the super() argument records the full path before the helper is built.
        // Example: with storage mounted and base dir B, the name is B + "data/" + "jsk01.db";
        // otherwise it is "jsk01.db", which the platform puts in its default database directory.
        super(context, db_path_last = (existSD ? (ApplicationBase.getBaseDir() + "data/") : "") + "jsk01.db",
                null, DATABASE_VERSION);
        this.mContext = context;

        // initDB reads DATABASE_PATH only when existSD is true, so a null parent in the other case
        // is never used.
        DATABASE_PATH = new File(db_path_last).getParent();

        // Runs before any open, so the folder exists when the helper first creates the file.
        initDB();
    }

    /**
     * 作为全局对象，建议在启动时初始化
     *
     * @param context 应用context
     * @return 返回DBHelper
     */
    public static DBHelper getInstance(Context context)
    {
        // Once an instance exists, later calls return it and ignore the context argument.
        if (mInstance == null)
        {
            // A null context falls back to the application context from ApplicationBase.
            Context ctx = context != null ? context : ApplicationBase.getContext();
            mInstance = new DBHelper(ctx);
        }
        return mInstance;
    }

    /**
     * 这个没有指定context的方法，慎用
     *
     * @return DBHelper对象
     */
    static DBHelper getInstance()
    {
        // Passes a null context, so a first call here builds the instance from the application
        // context.
        return mInstance == null ? getInstance(null) : mInstance;
    }

    private void initDB()
    {
        if (existSD)
        {
            File file0 = new File(DATABASE_PATH);
            if (!file0.exists())
            {
                // mkdir creates only the last folder level, so the base directory above it must
                // already exist.
                file0.mkdir();
            }
        }
    }

    /**
     * Returns a writable database instance in order not to open and close many
     * SQLiteDatabase objects simultaneously
     *
     * @return a writable instance to SQLiteDatabase
     */
    public synchronized SQLiteDatabase openDatabase()
    {
        // Opens again when the cached object is missing and also when it exists but is closed.
        if (mDatabase == null || !mDatabase.isOpen())
        {
            if (mIsInitializing)
            {
                throw new IllegalStateException("getReadableDatabase called recursively");
            }

            try
            {
                mIsInitializing = true;
                if (mDatabase == null)
                {
                    // The first open goes through the helper, which runs onCreate or onUpgrade as
                    // needed. getReadableDatabase returns a writable database unless the file
                    // cannot be opened for writing.
                    mDatabase = getReadableDatabase();
                }
                else
                {
                    // Reached only when the cached object was closed without going through
                    // close(), because close() nulls the field. It opens by path directly and
                    // skips the helper's version check.
                    mDatabase = SQLiteDatabase.openOrCreateDatabase(db_path_last, null);
                }
            }
            finally
            {
                // Cleared in finally, so a failed open does not make every later call throw the
                // recursion error.
                mIsInitializing = false;
            }
        }

        return mDatabase;
    }

    /**
     * Closes the given database; the shared instance returned by
     * openDatabase() is closed through close()
     *
     * @param db
     *            a SQLiteDatabase instance
     */
    public void close(final SQLiteDatabase db)
    {
        if (db != null)
        {
            // Compared by identity, so only the exact object cached by openDatabase goes through
            // close() and resets the cache.
            if (db == mDatabase)
            {
                close();
            }
            else
            {
                if (db.isOpen())
                {
                    db.close();
                }
            }
        }
    }

    @Override
    public void close()
    {
        // If the cached database is already closed, nothing happens and the field keeps the closed
        // object, which makes openDatabase reopen it by path.
        if (mDatabase != null && mDatabase.isOpen())
        {
            mDatabase.close();
            // Nulled so the next openDatabase goes back through the helper and its version check.
            mDatabase = null;
            try
            {
                // Lets SQLiteOpenHelper release its own reference. Any failure here is only
                // logged.
                super.close();
            }
            catch (Exception ex)
            {
                Log.e("DBHelper", "Error when close() db", ex);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The time in here will be stored as double
        Log.i("DBHelper", "db OnCreater");
        // IF NOT EXISTS lets this run again from onUpgrade without failing on tables that were not
        // dropped.
        db.execSQL("CREATE TABLE IF NOT EXISTS USERS (user_id INTEGER PRIMARY KEY, "
                + "email TEXT, time REAL, role_id INTEGER, weibo_id TEXT, "
                + " qq_id TEXT, dayima_id TEXT, jd_id TEXT, leyu_id TEXT, "
                + "phone_no TEXT, baidu_id TEXT, has_password BOOLEAN, height REAL, "
                + " sex CHAR(4), birthday CHAR(6), nick_name TEXT, pidcard TEXT, photo TEXT, login_name TEXT, health_card TEXT)");

        // The key is the (uid, cid) pair, so each cid can appear at most once per uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS GC_LOCAL (cid INTEGER, uid VARCHAR(50), "
                + "data TEXT, ts REAL, timeout INTEGER, PRIMARY KEY(uid, cid))");

        db.execSQL("CREATE TABLE IF NOT EXISTS GC_SETUP (cname VARCHAR(10), value TEXT, "
                + "ts REAL, PRIMARY KEY(cname))");

        // AUTOINCREMENT gives each row an id larger than any used before, so ids are not reused
        // after rows are deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS GC_UPLOAD (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid VARCHAR(50), ts REAL, dtype TEXT, data TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS GC_USER_INFOS (record_id INTEGER PRIMARY KEY, "
                + "user_id INTEGER, detection_type TEXT, time REAL, goal_value REAL, change_target FLOAT, is_attention INTEGER)");
        // Add GC_MEMBER_CARD
        db.execSQL("CREATE TABLE IF NOT EXISTS GC_MEMBER_CARD (card_number TEXT PRIMARY KEY, "
                + "user_id INTEGER, status TEXT)");
        // Add Consulting Record
        db.execSQL("CREATE TABLE IF NOT EXISTS GC_Consulting_Record (record_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id VARCHAR(50), doctor_user_id VARCHAR(50), content TEXT, "
                + "createtime VARCHAR(50), type INTEGER, msg_type VARCHAR(20), read_status VARCHAR(10), order_no VARCHAR(50), send_state INTEGER, packet_id TEXT, ts INTEGER,second INTEGER,upload_state INTEGER,obj_key TEXT)");
        //Add GC_Activity
        db.execSQL("CREATE TABLE IF NOT EXISTS GC_Activity (_id VARCHAR(50) PRIMARY KEY, title VARCHAR(50), "
                + "content TEXT, place VARCHAR(100), place_lat VARCHAR(50), place_lng VARCHAR(50), "
                + "origanizer VARCHAR(50), max_count INTEGER, type VARCHAR(10), time VARCHAR(50), "
                + "fees VARCHAR(50), fees_explain VARCHAR(50), images VARCHAR(50), server_address VARCHAR(50), "
                + "tips VARCHAR(200), begin_time VARCHAR(50), end_time VARCHAR(50), join_way VARCHAR(50), "
                + "status CHAR(1), ts VARCHAR(50))");
        //Add GC_DBUPDATE_TS
        db.execSQL("CREATE TABLE IF NOT EXISTS GC_DBUPDATE_TS (_db_name VARCHAR(20), TS VARCHAR(50), "
                + "user_id INTEGER,  PRIMARY KEY(_db_name, user_id))");
        //Add GC_BP
        db.execSQL("CREATE TABLE IF NOT EXISTS GC_BP (_id VARCHAR(50), user_id INTEGER, status VARCHAR(10), "
                + "sbp REAL, dbp REAL, pulse REAL, mbp REAL, time VARCHAR(50), PRIMARY KEY(_id))");
        //Add GC_BG
        db.execSQL("CREATE TABLE IF NOT EXISTS GC_BG (_id VARCHAR(50), user_id INTEGER, status VARCHAR(10), "
                + "bg0 REAL, bg1 REAL, time VARCHAR(50), PRIMARY KEY(_id))");
        //Add GC_BA
        db.execSQL("CREATE TABLE IF NOT EXISTS GC_BA (_id VARCHAR(50), user_id INTEGER, status VARCHAR(10), "
                + "body_fat_rate REAL, bone REAL, body_age REAL, fat_control REAL, health_index REAL, body_fat_amount REAL, time VARCHAR(50), PRIMARY KEY(_id))");
        //Add GC_BF
        db.execSQL("CREATE TABLE IF NOT EXISTS GC_BF (_id VARCHAR(50), user_id INTEGER, status VARCHAR(10), "
                + "gt REAL, hdl REAL, pulse ldl, gre REAL, tc REAL, bket REAL, time VARCHAR(50), PRIMARY KEY(_id))");
        //Add GC_HW
        db.execSQL("CREATE TABLE IF NOT EXISTS GC_HW (_id VARCHAR(50), user_id INTEGER, status VARCHAR(10), "
                + "height REAL, weight REAL, bmi ldl, ideal_weight REAL, time VARCHAR(50), PRIMARY KEY(_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The platform calls this only when the stored version is below DATABASE_VERSION.
        Log.w("DBHelper", oldVersion + "/" + newVersion);
        // Only five tables are dropped, and their rows are lost. Every other table keeps its data,
        // because onCreate skips tables that already exist.
        db.execSQL("DROP TABLE IF EXISTS USERS");
        db.execSQL("DROP TABLE IF EXISTS GC_LOCAL");
        db.execSQL("DROP TABLE IF EXISTS GC_SETUP");
        db.execSQL("DROP TABLE IF EXISTS GC_UPLOAD");
        db.execSQL("DROP TABLE IF EXISTS GC_Consulting_Record");

        // Rebuilds the dropped tables with the current column lists.
        onCreate(db);
    }
}
