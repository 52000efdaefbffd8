/*
 * Stores and reads HomeContentEntity rows in home_content, grouped by their channel column.
 * insertAll writes a list in one transaction through an adapter that binds 23 columns;
 * deleteByChannel clears one channel, deleteAll clears the whole table, and getByChannel reads one
 * channel's rows back. Nullable text and integer columns pass through bindText/bindInt on the way
 * in and readText/readInt on the way out, so Java null and SQL NULL map onto each other. The
 * shortPlayerList and items columns are stored as text through JsonListConverters.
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
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.mapping.HomeContentEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for home_content; the two list columns go through JsonListConverters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HomeContentDaoImpl implements HomeContentDao {
  private final RoomDatabase __db;

  // Created once here and reused by every insertAll call to build and bind the 23-column insert.
  private final EntityInsertionAdapter<HomeContentEntity> __insertionAdapterOfHomeContentEntity;

  // One converter instance for both directions, so the text written for shortPlayerList and items
  // is parsed back by the same object.
  private final JsonListConverters __jsonListConverters = new JsonListConverters();

  // Reusable single-placeholder delete; deleteByChannel binds the channel into it, then releases
  // it after use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChannel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HomeContentDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHomeContentEntity = new EntityInsertionAdapter<HomeContentEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) stores a uid of 0 as NULL; when uid is an INTEGER PRIMARY KEY, SQLite then
        // assigns a fresh rowid. OR REPLACE makes any other conflicting row be replaced. Bind
        // indexes 1 to 23 follow the column order listed here.
        return "INSERT OR REPLACE INTO `home_content` (`uid`,`channel`,`id`,`type`,`name`,`title`,`style`,`resourceType`,`componentType`,`showLimit`,`showLimitCount`,`categoryId`,`isCountDown`,`moreUrl`,`moreTitle`,`popularCountShow`,`shortPlayerList`,`items`,`displayTitle`,`countdownSwitch`,`mode`,`remainTime`,`showInfo`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final HomeContentEntity value) {
        // uid is bound as a plain long, and the nullif in the SQL handles 0. For example, uid 0 is
        // stored as NULL, while uid 42 stays 42 and so meets any stored row 42.
        stmt.bindLong(1, value.getUid());
        // channel, mode and showInfo use bindString, so they must be non-null. showLimitCount,
        // displayTitle, countdownSwitch and remainTime are bound with bindLong.
        stmt.bindString(2, value.getChannel());
        bindText(stmt, 3, value.getId());
        // Integer fields such as type go through bindInt, so a null is bound as NULL instead of
        // being unboxed.
        bindInt(stmt, 4, value.getType());
        bindText(stmt, 5, value.getName());
        bindText(stmt, 6, value.getTitle());
        bindText(stmt, 7, value.getStyle());
        bindText(stmt, 8, value.getResourceType());
        bindText(stmt, 9, value.getComponentType());
        bindText(stmt, 10, value.getShowLimit());
        stmt.bindLong(11, value.getShowLimitCount());
        bindInt(stmt, 12, value.getCategoryId());
        bindInt(stmt, 13, value.isCountDown());
        bindText(stmt, 14, value.getMoreUrl());
        bindText(stmt, 15, value.getMoreTitle());
        bindInt(stmt, 16, value.getPopularCountShow());
        // The converter turns each list field into text; a null text result is stored as NULL.
        bindText(stmt, 17, __jsonListConverters.serializeMessages(value.getShortPlayerList()));
        bindText(stmt, 18, __jsonListConverters.serializeItems((List) value.getItems()));
        stmt.bindLong(19, value.getDisplayTitle());
        stmt.bindLong(20, value.getCountdownSwitch());
        stmt.bindString(21, value.getMode());
        stmt.bindLong(22, value.getRemainTime());
        stmt.bindString(23, value.getShowInfo());
      }
    };
    this.__preparedStmtOfDeleteByChannel = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM home_content WHERE channel = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM home_content";
      }
    };
  }

  // Takes SupportSQLiteProgram, so the same helper binds the insert and delete statements and the
  // RoomSQLiteQuery of getByChannel.
  private static void bindText(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Binds an Integer, widened to long, or NULL when it is null.
  private static void bindInt(SupportSQLiteProgram stmt, int index, Integer value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  // isNull is checked first, so a NULL column comes back as null rather than a number; paired with
  // bindInt, a null field stays null across a round trip.
  private static Integer readInt(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getInt(index);
  }

  // Returns null for a NULL column, mirroring bindText on the write side.
  private static String readText(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  @Override
  public void insertAll(final List<HomeContentEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list; a row that throws leaves setTransactionSuccessful
      // unreached, so endTransaction rolls back every row of the call.
      __insertionAdapterOfHomeContentEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByChannel(final String channel) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChannel.acquire();
    // A null channel binds NULL, and channel = NULL matches no row in SQL, so
    // deleteByChannel(null) deletes nothing. The statement is bound before the transaction starts
    // and is released after it ends.
    bindText(_stmt, 1, channel);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByChannel.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is returned even when the delete throws; the deleted-row count is discarded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<HomeContentEntity> getByChannel(final String channel) {
    // The 1 is the number of placeholders to bind. A null channel returns an empty list, since
    // channel = NULL never matches.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM home_content WHERE channel = ?", 1);
    bindText(_statement, 1, channel);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is resolved by name once, before the loop, so the mapping does not depend on
      // SELECT * column order; a missing column throws IllegalArgumentException.
      final int _uid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _channel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _title = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _style = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _resourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
      final int _componentType = CursorUtil.getColumnIndexOrThrow(_cursor, "componentType");
      final int _showLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "showLimit");
      final int _showLimitCount = CursorUtil.getColumnIndexOrThrow(_cursor, "showLimitCount");
      final int _categoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _isCountDown = CursorUtil.getColumnIndexOrThrow(_cursor, "isCountDown");
      final int _moreUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "moreUrl");
      final int _moreTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "moreTitle");
      final int _popularCountShow = CursorUtil.getColumnIndexOrThrow(_cursor, "popularCountShow");
      final int _shortPlayerList = CursorUtil.getColumnIndexOrThrow(_cursor, "shortPlayerList");
      final int _items = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final int _displayTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTitle");
      final int _countdownSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "countdownSwitch");
      final int _mode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _remainTime = CursorUtil.getColumnIndexOrThrow(_cursor, "remainTime");
      final int _showInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "showInfo");
      // Sized by the cursor's row count; a channel with no rows yields an empty list.
      final List<HomeContentEntity> _result = new ArrayList<HomeContentEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Arguments must follow the HomeContentEntity constructor order. readText and readInt are
        // used for exactly the columns written with bindText and bindInt, and the direct getters
        // for the columns bound without null handling.
        _result.add(new HomeContentEntity(
            _cursor.getInt(_uid),
            _cursor.getString(_channel),
            readText(_cursor, _id),
            readInt(_cursor, _type),
            readText(_cursor, _name),
            readText(_cursor, _title),
            readText(_cursor, _style),
            readText(_cursor, _resourceType),
            readText(_cursor, _componentType),
            readText(_cursor, _showLimit),
            _cursor.getInt(_showLimitCount),
            readInt(_cursor, _categoryId),
            readInt(_cursor, _isCountDown),
            readText(_cursor, _moreUrl),
            readText(_cursor, _moreTitle),
            readInt(_cursor, _popularCountShow),
            __jsonListConverters.parseMessages(readText(_cursor, _shortPlayerList)),
            __jsonListConverters.parseItems(readText(_cursor, _items)),
            _cursor.getInt(_displayTitle),
            _cursor.getInt(_countdownSwitch),
            _cursor.getString(_mode),
            _cursor.getLong(_remainTime),
            _cursor.getString(_showInfo)));
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, even when a row fails to
      // map.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns no converter classes, because this DAO creates its JsonListConverters instance
    // itself.
    return Collections.emptyList();
  }
}
