/*
 * Maps InteractionDownloadInfo to the INTERACTION_DOWNLOAD_INFO table for greenDAO: a TEXT primary
 * key holding playId and an INTEGER holding isDown as 0 or 1. The AbstractDao base calls
 * bindValues to fill insert and update statements and readEntity to turn cursor rows back into
 * objects. Column positions in Properties, the CREATE statement, the bind indexes and the cursor
 * offsets must all agree. The key is always the playId string, never the SQLite row id.
 */
package com.welnolor.shark.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welnolor.shark.db.bean.InteractionDownloadInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "INTERACTION_DOWNLOAD_INFO".
*/
public class InteractionDownloadInfoDao extends AbstractDao<InteractionDownloadInfo, String> {

    public static final String TABLENAME = "INTERACTION_DOWNLOAD_INFO";

    /**
     * Properties of entity InteractionDownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's offset within the row in readEntity, and true marks PlayId
         * as the primary key.
         */
        public final static Property PlayId = new Property(0, String.class, "playId", true, "PLAY_ID");
        public final static Property IsDown = new Property(1, boolean.class, "isDown", false, "IS_DOWN");
    }


    public InteractionDownloadInfoDao(DaoConfig config) {
        super(config);
    }
    
    public InteractionDownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists.
        // Otherwise a second create of the table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INTERACTION_DOWNLOAD_INFO\" (" + //
                "\"PLAY_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: playId
                "\"IS_DOWN\" INTEGER NOT NULL );"); // 1: isDown
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INTERACTION_DOWNLOAD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InteractionDownloadInfo entity) {
        // Clearing first stops a reused statement from keeping an earlier entity's playId when the
        // current one is null. That slot then stays unbound, SQLite treats it as NULL, and the NOT
        // NULL key rejects the row.
        stmt.clearBindings();
 
        String playId = entity.getPlayId();
        if (playId != null) {
            stmt.bindString(1, playId);
        }
        // Bind indexes start at one, so ordinal 1 binds at index 2. true binds 1 and false binds
        // 0.
        stmt.bindLong(2, entity.getIsDown() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InteractionDownloadInfo entity) {
        // Binds the same way as the DatabaseStatement overload, for the platform SQLiteStatement
        // type, so any change must be made in both.
        stmt.clearBindings();
 
        String playId = entity.getPlayId();
        if (playId != null) {
            stmt.bindString(1, playId);
        }
        stmt.bindLong(2, entity.getIsDown() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, and it is nonzero when a query
        // puts other columns before them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InteractionDownloadInfo readEntity(Cursor cursor, int offset) {
        // isDown reads back true for any nonzero value, so a stored 1 gives true and 0 gives
        // false.
        InteractionDownloadInfo entity = new InteractionDownloadInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // playId
            cursor.getShort(offset + 1) != 0 // isDown
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InteractionDownloadInfo entity, int offset) {
        entity.setPlayId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIsDown(cursor.getShort(offset + 1) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(InteractionDownloadInfo entity, long rowId) {
        // Returns playId and ignores rowId, because the key is the supplied string rather than the
        // SQLite row id.
        return entity.getPlayId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(InteractionDownloadInfo entity) {
        if(entity != null) {
            return entity.getPlayId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InteractionDownloadInfo entity) {
        // Unlike getKey, which returns null for a null entity, this dereferences the entity and
        // throws a NullPointerException on null.
        return entity.getPlayId() != null;
    }
    
    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
