/*
 * Maps MediaFileInfo to the eleven-column MEDIA_FILE_INFO table for greenDAO, with uri as a TEXT
 * primary key. The AbstractDao base calls bindValues to fill statements from an entity and
 * readEntity to build or refill an entity from a cursor row. For every column, the Properties
 * ordinal, its place in CREATE, its bind index (ordinal plus one) and its cursor offset (offset
 * plus ordinal) must line up. Changing one of these without the others puts values into the wrong
 * columns. The key is the uri string, never the SQLite row id.
 */
package com.welnolor.shark.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welnolor.shark.db.bean.MediaFileInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MEDIA_FILE_INFO".
*/
public class MediaFileInfoDao extends AbstractDao<MediaFileInfo, String> {

    public static final String TABLENAME = "MEDIA_FILE_INFO";

    /**
     * Properties of entity MediaFileInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 10 give both the CREATE column order and the readEntity cursor offsets,
         * and only Uri is flagged as the primary key.
         */
        public final static Property Uri = new Property(0, String.class, "uri", true, "URI");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property TaskId = new Property(2, String.class, "taskId", false, "TASK_ID");
        public final static Property PlayId = new Property(3, String.class, "playId", false, "PLAY_ID");
        public final static Property ClazzId = new Property(4, String.class, "clazzId", false, "CLAZZ_ID");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property FileLocalState = new Property(6, int.class, "fileLocalState", false, "FILE_LOCAL_STATE");
        public final static Property FileSavePath = new Property(7, String.class, "fileSavePath", false, "FILE_SAVE_PATH");
        public final static Property FileDownloadStatus = new Property(8, int.class, "fileDownloadStatus", false, "FILE_DOWNLOAD_STATUS");
        public final static Property FileDownloadProgress = new Property(9, int.class, "fileDownloadProgress", false, "FILE_DOWNLOAD_PROGRESS");
        public final static Property FileDownloadTaskId = new Property(10, int.class, "fileDownloadTaskId", false, "FILE_DOWNLOAD_TASK_ID");
    }


    public MediaFileInfoDao(DaoConfig config) {
        super(config);
    }
    
    public MediaFileInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty prefix makes a repeat create fail when the table exists, while "IF NOT EXISTS "
        // makes it do nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All string columns except URI accept NULL, while the five int columns are NOT NULL. The
        // bind code always supplies those ints, since Java ints cannot be null.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_FILE_INFO\" (" + //
                "\"URI\" TEXT PRIMARY KEY NOT NULL ," + // 0: uri
                "\"TITLE\" TEXT," + // 1: title
                "\"TASK_ID\" TEXT," + // 2: taskId
                "\"PLAY_ID\" TEXT," + // 3: playId
                "\"CLAZZ_ID\" TEXT," + // 4: clazzId
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"FILE_LOCAL_STATE\" INTEGER NOT NULL ," + // 6: fileLocalState
                "\"FILE_SAVE_PATH\" TEXT," + // 7: fileSavePath
                "\"FILE_DOWNLOAD_STATUS\" INTEGER NOT NULL ," + // 8: fileDownloadStatus
                "\"FILE_DOWNLOAD_PROGRESS\" INTEGER NOT NULL ," + // 9: fileDownloadProgress
                "\"FILE_DOWNLOAD_TASK_ID\" INTEGER NOT NULL );"); // 10: fileDownloadTaskId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_FILE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaFileInfo entity) {
        // A null field is stored by skipping its bind, so clearing first keeps an earlier entity's
        // value out of that column. Example: after a record with title "x", the next record with a
        // null title leaves index 2 unbound, so it stores NULL.
        stmt.clearBindings();
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(1, uri);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(3, taskId);
        }
 
        String playId = entity.getPlayId();
        if (playId != null) {
            stmt.bindString(4, playId);
        }
 
        String clazzId = entity.getClazzId();
        if (clazzId != null) {
            stmt.bindString(5, clazzId);
        }
        // Ints are bound every time at ordinal plus one, so type, at ordinal 5, goes to index 6.
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getFileLocalState());
 
        String fileSavePath = entity.getFileSavePath();
        if (fileSavePath != null) {
            stmt.bindString(8, fileSavePath);
        }
        stmt.bindLong(9, entity.getFileDownloadStatus());
        stmt.bindLong(10, entity.getFileDownloadProgress());
        // fileDownloadTaskId, at ordinal 10, takes the last index, 11, matching the eleven
        // columns.
        stmt.bindLong(11, entity.getFileDownloadTaskId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaFileInfo entity) {
        // Repeats the DatabaseStatement binding for the platform SQLiteStatement type, so edits
        // must be made in both overloads.
        stmt.clearBindings();
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(1, uri);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(3, taskId);
        }
 
        String playId = entity.getPlayId();
        if (playId != null) {
            stmt.bindString(4, playId);
        }
 
        String clazzId = entity.getClazzId();
        if (clazzId != null) {
            stmt.bindString(5, clazzId);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getFileLocalState());
 
        String fileSavePath = entity.getFileSavePath();
        if (fileSavePath != null) {
            stmt.bindString(8, fileSavePath);
        }
        stmt.bindLong(9, entity.getFileDownloadStatus());
        stmt.bindLong(10, entity.getFileDownloadProgress());
        stmt.bindLong(11, entity.getFileDownloadTaskId());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the uri key column at offset, so a key can be had without building the whole
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaFileInfo readEntity(Cursor cursor, int offset) {
        // Passes cursor values by position into the eleven-argument constructor, whose parameter
        // order must therefore match ordinals 0 to 10.
        MediaFileInfo entity = new MediaFileInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uri
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // taskId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // playId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // clazzId
            cursor.getInt(offset + 5), // type
            cursor.getInt(offset + 6), // fileLocalState
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // fileSavePath
            cursor.getInt(offset + 8), // fileDownloadStatus
            cursor.getInt(offset + 9), // fileDownloadProgress
            cursor.getInt(offset + 10) // fileDownloadTaskId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaFileInfo entity, int offset) {
        // Refills an existing instance in place, overwriting every field, and sets string fields
        // to null where the row holds NULL.
        entity.setUri(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTaskId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlayId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClazzId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setFileLocalState(cursor.getInt(offset + 6));
        entity.setFileSavePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFileDownloadStatus(cursor.getInt(offset + 8));
        entity.setFileDownloadProgress(cursor.getInt(offset + 9));
        entity.setFileDownloadTaskId(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MediaFileInfo entity, long rowId) {
        // Returns the uri and ignores rowId, since the key is the caller's uri string.
        return entity.getUri();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MediaFileInfo entity) {
        // A null entity gives a null key here, while hasKey dereferences the entity directly.
        if(entity != null) {
            return entity.getUri();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaFileInfo entity) {
        // False only when uri is null, meaning the record has no key to find its row by.
        return entity.getUri() != null;
    }
    
    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true marks these keyed entities as ones that can be updated in place by their
        // uri.
        return true;
    }
    
}
