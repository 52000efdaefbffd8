/*
 * Implements EpisodeDao on Room. insertAll writes a batch of EpisodeEntity rows through a prepared
 * INSERT OR REPLACE statement inside one transaction. observeEpisode returns a Flow that reruns a
 * lookup by lordeRexId and order each time the episode table changes. The placeholder binding and
 * the cursor mapping must both follow the column order of the SQL and the EpisodeEntity
 * constructor. bindText and readText turn Java null into SQL NULL and back for the text columns.
 */
package app.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ixdatra.episode.EpisodeEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for the episode table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EpisodeDaoImpl implements EpisodeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EpisodeEntity> __insertionAdapterOfEpisodeEntity;

  public EpisodeDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEpisodeEntity = new EntityInsertionAdapter<EpisodeEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE deletes a row that conflicts on a key and writes the new one, so inserting an
        // episode again overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `episode` (`id`,`lordeRexId`,`order`,`name`,`cover`,`duration`,`desc`,`likeCount`,`playFormat`,`ext1`,`ext2`,`ext3`,`ext4`,`ext5`,`ext6`,`ext7`,`ext8`,`ext9`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final EpisodeEntity value) {
        // The placeholder numbers follow the column list: 1 is id, 3 is order and 18 is ext9.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getLordeRexId());
        stmt.bindLong(3, value.getOrder());
        bindText(stmt, 4, value.getName());
        bindText(stmt, 5, value.getCover());
        stmt.bindLong(6, value.getDuration());
        bindText(stmt, 7, value.getDesc());
        stmt.bindLong(8, value.getLikeCount());
        bindText(stmt, 9, value.getPlayFormat());
        bindText(stmt, 10, value.getExt1());
        bindText(stmt, 11, value.getExt2());
        bindText(stmt, 12, value.getExt3());
        bindText(stmt, 13, value.getExt4());
        bindText(stmt, 14, value.getExt5());
        bindText(stmt, 15, value.getExt6());
        bindText(stmt, 16, value.getExt7());
        bindText(stmt, 17, value.getExt8());
        bindText(stmt, 18, value.getExt9());
      }
    };
  }

  // Binds SQL NULL for a null string, so optional text columns come back as null.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Checks isNull first, so a NULL cell yields null; this mirrors bindText.
  private static String readText(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  @Override
  public void insertAll(final List<EpisodeEntity> episodes) {
    // Throws when called inside a suspending withTransaction block, where this blocking
    // transaction could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any row fails, setTransactionSuccessful is skipped and endTransaction rolls back the
      // whole batch; an empty list commits with no change.
      __insertionAdapterOfEpisodeEntity.insert(episodes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<EpisodeEntity> observeEpisode(final String lordeRexId, final int order) {
    // The statement is acquired once per call and reused by every rerun of the flow until finalize
    // releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM episode WHERE lordeRexId = ? AND `order` = ?", 2);
    _statement.bindString(1, lordeRexId);
    _statement.bindLong(2, order);
    // false means the query is not wrapped in a transaction; the table array names the table whose
    // invalidations rerun it.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"episode"}, new Callable<EpisodeEntity>() {
      @Override
      public EpisodeEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // No matching row makes the flow emit null; with several matches, only the first row is
          // used.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          // Column indices are looked up by name on each run, so SELECT * works whatever the
          // column order, and a missing column throws.
          return new EpisodeEntity(
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "lordeRexId")),
              _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "order")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "name")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "cover")),
              _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "duration")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "desc")),
              _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "playFormat")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "ext1")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "ext2")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "ext3")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "ext4")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "ext5")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "ext6")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "ext7")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "ext8")),
              readText(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "ext9")));
        } finally {
          // Closed even if mapping throws, so each run releases its cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
