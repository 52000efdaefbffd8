/*
 * Room data access for the history_progress table. It writes progress entities with
 * insert-or-replace, deletes one user's rows or one user's rows for one short play id, and reads
 * every row for one user. Each write begins a transaction, runs, marks success and ends it in
 * finally, so a failure rolls back every change made in that call. Deletes reuse compiled
 * statements held in fields, while the read takes a pooled query on each call. Columns are bound
 * and read in the fixed order that the entity constructor takes them. Adding a column therefore
 * means changing the insert SQL, the bind method, the cursor lookups and the constructor call
 * together.
 */
package app.history;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.mapping.PvHistoryProgressEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Suppresses unchecked and deprecation warnings for the whole class; every member works through
 * the single database passed to the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryProgressDaoImpl implements HistoryProgressDao {
  // Database that supplies the connection and the transactions used by every method.
  private final RoomDatabase __db;

  // Holds the insert-or-replace statement and binds each entity into it before executing.
  private final EntityInsertionAdapter<PvHistoryProgressEntity> __insertionAdapterOfHistoryProgressEntity;

  // Each SharedSQLiteStatement hands out one compiled statement that must be released after use so
  // that later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserAndIxdaTraId;

  // Holds a DELETE with no WHERE clause, so running it empties the table for every user.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the statement holders; their SQL text comes from the createQuery overrides, which
  // the holders call when a statement is needed.
  public HistoryProgressDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Binds one entity per execution; when given a list, it binds and executes each item in turn
    // on the same statement.
    this.__insertionAdapterOfHistoryProgressEntity = new EntityInsertionAdapter<PvHistoryProgressEntity>(__db) {
      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final PvHistoryProgressEntity value) {
        // Placeholder indexes 1 to 30 follow the column list of the insert SQL. Each nullable
        // string goes through bindNull, because bindString does not accept null.
        if (value.getHistory_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getHistory_id());
        }
        if (value.getUser_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUser_id());
        }
        if (value.getShort_play_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShort_play_id());
        }
        if (value.getEpisode_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEpisode_id());
        }
        // Numeric columns are bound with bindLong and have no null branch.
        stmt.bindLong(5, value.getWatch_time());
        stmt.bindLong(6, value.getWatch_progress());
        stmt.bindLong(7, value.getTotal());
        stmt.bindLong(8, value.getWatch_duration());
        if (value.getVideo_title() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVideo_title());
        }
        if (value.getVideo_desc() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVideo_desc());
        }
        if (value.getTags() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTags());
        }
        if (value.getCategory_id() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCategory_id());
        }
        if (value.getCategory_name() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCategory_name());
        }
        stmt.bindLong(14, value.getBit_rate());
        if (value.getPublish_time() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPublish_time());
        }
        stmt.bindLong(16, value.getDuration());
        if (value.getFirst_frame_url() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getFirst_frame_url());
        }
        if (value.getVideo_cover() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getVideo_cover());
        }
        // Video width and height take slots 19 and 20; shifting any index here would write values
        // into the wrong columns without an error.
        stmt.bindLong(19, value.getVideo_w());
        stmt.bindLong(20, value.getVideo_h());
        if (value.getVideo_ext() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getVideo_ext());
        }
        // field1 to field9 fill the last nine slots, 22 to 30, each bound as a string or as NULL.
        if (value.getField1() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getField1());
        }
        if (value.getField2() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getField2());
        }
        if (value.getField3() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getField3());
        }
        if (value.getField4() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getField4());
        }
        if (value.getField5() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getField5());
        }
        if (value.getField6() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getField6());
        }
        if (value.getField7() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getField7());
        }
        if (value.getField8() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getField8());
        }
        if (value.getField9() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getField9());
        }
      }

      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique or primary key constraint replaces the
        // stored row instead of failing, so saving the same record again overwrites it.
        return "INSERT OR REPLACE INTO `history_progress` (`history_id`,`user_id`,`short_play_id`,`episode_id`,`watch_time`,`watch_progress`,`total`,`watch_duration`,`video_title`,`video_desc`,`tags`,`category_id`,`category_name`,`bit_rate`,`publish_time`,`duration`,`first_frame_url`,`video_cover`,`video_w`,`video_h`,`video_ext`,`field1`,`field2`,`field3`,`field4`,`field5`,`field6`,`field7`,`field8`,`field9`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM history_progress WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUserAndIxdaTraId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must match, so only one user's rows for one short play are removed and
        // that user's other rows stay.
        final String _query = "DELETE FROM history_progress WHERE user_id = ? AND short_play_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM history_progress";
        return _query;
      }
    };
  }

  // Always returns an immutable empty list.
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<PvHistoryProgressEntity> items) {
    // Throws if the current thread is inside a coroutine-based suspending transaction, which these
    // blocking calls must not join.
    __db.assertNotSuspendingTransaction();
    // One transaction wraps the whole list, so either every item is written or, if any insert
    // throws, none are. An empty list commits without writing anything.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistoryProgressEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after an exception; if setTransactionSuccessful was not reached,
      // the transaction rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final PvHistoryProgressEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Single-item variant with the same transaction and rollback rules as insertAll.
      __insertionAdapterOfHistoryProgressEntity.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByUserId(final String userId) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    int _argIndex = 1;
    // A null userId binds NULL, and user_id = NULL is never true in SQL, so the call deletes
    // nothing.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // The count of removed rows is not passed to the caller, and deleting zero rows is not an
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  @Override
  public void deleteByUserAndIxdaTraId(final String userId, final String ixdaTraId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserAndIxdaTraId.acquire();
    int _argIndex = 1;
    // Slots 1 and 2 follow the order of user_id and short_play_id in the SQL; a null in either one
    // makes the WHERE clause false for every row.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (ixdaTraId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ixdaTraId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserAndIxdaTraId.release(_stmt);
    }
  }

  @Override
  public List<PvHistoryProgressEntity> getAllByUserId(final String userId) {
    final String _sql = "SELECT * FROM history_progress WHERE user_id = ?";
    // Takes a pooled query object sized for one argument; it goes back to the pool through release
    // in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with the deletes, a null userId matches no row, so the result is an empty list.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread with no cancellation signal, and false asks for no in-memory copy
    // of the cursor. The cursor is closed in finally whether reading succeeds or throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws if the
      // result lacks any listed column, so a table without field9 fails before any row is read.
      final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "history_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfIxdaTraId = CursorUtil.getColumnIndexOrThrow(_cursor, "short_play_id");
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id");
      final int _cursorIndexOfWatchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_time");
      final int _cursorIndexOfWatchProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_progress");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfWatchDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_duration");
      final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
      final int _cursorIndexOfVideoDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "video_desc");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      final int _cursorIndexOfBitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bit_rate");
      final int _cursorIndexOfPublishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_time");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFirstFrameUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "first_frame_url");
      final int _cursorIndexOfVideoCover = CursorUtil.getColumnIndexOrThrow(_cursor, "video_cover");
      final int _cursorIndexOfVideoW = CursorUtil.getColumnIndexOrThrow(_cursor, "video_w");
      final int _cursorIndexOfVideoH = CursorUtil.getColumnIndexOrThrow(_cursor, "video_h");
      final int _cursorIndexOfVideoExt = CursorUtil.getColumnIndexOrThrow(_cursor, "video_ext");
      final int _cursorIndexOfField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "field1");
      final int _cursorIndexOfField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "field2");
      final int _cursorIndexOfField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "field3");
      final int _cursorIndexOfField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "field4");
      final int _cursorIndexOfField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "field5");
      final int _cursorIndexOfField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "field6");
      final int _cursorIndexOfField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "field7");
      final int _cursorIndexOfField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "field8");
      final int _cursorIndexOfField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "field9");
      // Sized by the row count, so the list does not need to grow; zero rows give an empty list
      // rather than null.
      final List<PvHistoryProgressEntity> _result = new ArrayList<PvHistoryProgressEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PvHistoryProgressEntity _item;
        final String _tmpHistoryId;
        // Each nullable string column is checked with isNull first, so stored NULLs come back as
        // Java null.
        if (_cursor.isNull(_cursorIndexOfHistoryId)) {
          _tmpHistoryId = null;
        } else {
          _tmpHistoryId = _cursor.getString(_cursorIndexOfHistoryId);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpIxdaTraId;
        if (_cursor.isNull(_cursorIndexOfIxdaTraId)) {
          _tmpIxdaTraId = null;
        } else {
          _tmpIxdaTraId = _cursor.getString(_cursorIndexOfIxdaTraId);
        }
        final String _tmpEpisodeId;
        if (_cursor.isNull(_cursorIndexOfEpisodeId)) {
          _tmpEpisodeId = null;
        } else {
          _tmpEpisodeId = _cursor.getString(_cursorIndexOfEpisodeId);
        }
        final long _tmpWatchTime;
        // Numeric columns are read without a null check, and Android's SQLite cursor returns 0 for
        // a NULL value here.
        _tmpWatchTime = _cursor.getLong(_cursorIndexOfWatchTime);
        final int _tmpWatchProgress;
        _tmpWatchProgress = _cursor.getInt(_cursorIndexOfWatchProgress);
        final int _tmpTotal;
        _tmpTotal = _cursor.getInt(_cursorIndexOfTotal);
        final long _tmpWatchDuration;
        _tmpWatchDuration = _cursor.getLong(_cursorIndexOfWatchDuration);
        final String _tmpVideoTitle;
        if (_cursor.isNull(_cursorIndexOfVideoTitle)) {
          _tmpVideoTitle = null;
        } else {
          _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
        }
        final String _tmpVideoDesc;
        if (_cursor.isNull(_cursorIndexOfVideoDesc)) {
          _tmpVideoDesc = null;
        } else {
          _tmpVideoDesc = _cursor.getString(_cursorIndexOfVideoDesc);
        }
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        final String _tmpCategoryName;
        if (_cursor.isNull(_cursorIndexOfCategoryName)) {
          _tmpCategoryName = null;
        } else {
          _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
        }
        final int _tmpBitRate;
        _tmpBitRate = _cursor.getInt(_cursorIndexOfBitRate);
        final String _tmpPublishTime;
        if (_cursor.isNull(_cursorIndexOfPublishTime)) {
          _tmpPublishTime = null;
        } else {
          _tmpPublishTime = _cursor.getString(_cursorIndexOfPublishTime);
        }
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpFirstFrameUrl;
        if (_cursor.isNull(_cursorIndexOfFirstFrameUrl)) {
          _tmpFirstFrameUrl = null;
        } else {
          _tmpFirstFrameUrl = _cursor.getString(_cursorIndexOfFirstFrameUrl);
        }
        final String _tmpVideoCover;
        if (_cursor.isNull(_cursorIndexOfVideoCover)) {
          _tmpVideoCover = null;
        } else {
          _tmpVideoCover = _cursor.getString(_cursorIndexOfVideoCover);
        }
        final int _tmpVideoW;
        _tmpVideoW = _cursor.getInt(_cursorIndexOfVideoW);
        final int _tmpVideoH;
        _tmpVideoH = _cursor.getInt(_cursorIndexOfVideoH);
        final String _tmpVideoExt;
        if (_cursor.isNull(_cursorIndexOfVideoExt)) {
          _tmpVideoExt = null;
        } else {
          _tmpVideoExt = _cursor.getString(_cursorIndexOfVideoExt);
        }
        final String _tmpField1;
        if (_cursor.isNull(_cursorIndexOfField1)) {
          _tmpField1 = null;
        } else {
          _tmpField1 = _cursor.getString(_cursorIndexOfField1);
        }
        final String _tmpField2;
        if (_cursor.isNull(_cursorIndexOfField2)) {
          _tmpField2 = null;
        } else {
          _tmpField2 = _cursor.getString(_cursorIndexOfField2);
        }
        final String _tmpField3;
        if (_cursor.isNull(_cursorIndexOfField3)) {
          _tmpField3 = null;
        } else {
          _tmpField3 = _cursor.getString(_cursorIndexOfField3);
        }
        final String _tmpField4;
        if (_cursor.isNull(_cursorIndexOfField4)) {
          _tmpField4 = null;
        } else {
          _tmpField4 = _cursor.getString(_cursorIndexOfField4);
        }
        final String _tmpField5;
        if (_cursor.isNull(_cursorIndexOfField5)) {
          _tmpField5 = null;
        } else {
          _tmpField5 = _cursor.getString(_cursorIndexOfField5);
        }
        final String _tmpField6;
        if (_cursor.isNull(_cursorIndexOfField6)) {
          _tmpField6 = null;
        } else {
          _tmpField6 = _cursor.getString(_cursorIndexOfField6);
        }
        final String _tmpField7;
        if (_cursor.isNull(_cursorIndexOfField7)) {
          _tmpField7 = null;
        } else {
          _tmpField7 = _cursor.getString(_cursorIndexOfField7);
        }
        final String _tmpField8;
        if (_cursor.isNull(_cursorIndexOfField8)) {
          _tmpField8 = null;
        } else {
          _tmpField8 = _cursor.getString(_cursorIndexOfField8);
        }
        final String _tmpField9;
        if (_cursor.isNull(_cursorIndexOfField9)) {
          _tmpField9 = null;
        } else {
          _tmpField9 = _cursor.getString(_cursorIndexOfField9);
        }
        // Arguments follow the constructor's positional order, which matches the column order
        // above; swapping two arguments of the same type would still compile and would mix up
        // fields.
        _item = new PvHistoryProgressEntity(_tmpHistoryId,_tmpUserId,_tmpIxdaTraId,_tmpEpisodeId,_tmpWatchTime,_tmpWatchProgress,_tmpTotal,_tmpWatchDuration,_tmpVideoTitle,_tmpVideoDesc,_tmpTags,_tmpCategoryId,_tmpCategoryName,_tmpBitRate,_tmpPublishTime,_tmpDuration,_tmpFirstFrameUrl,_tmpVideoCover,_tmpVideoW,_tmpVideoH,_tmpVideoExt,_tmpField1,_tmpField2,_tmpField3,_tmpField4,_tmpField5,_tmpField6,_tmpField7,_tmpField8,_tmpField9);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and then returns the query object to the pool, on both normal return and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }
}
