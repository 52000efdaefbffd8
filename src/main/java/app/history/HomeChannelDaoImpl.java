/*
 * Stores and reads PvLocalChannelItemModel rows in table_home_channel. Writes go through one
 * insertion adapter that binds nine columns in a fixed order, turning the two list fields into
 * text with ChannelItemListConverters. Reads share readAll, which maps the same nine columns back
 * and parses that text. insertAll and deleteAll each run in their own transaction, getAll queries
 * once on the caller's thread, and observeAll returns a Flow that re-runs the same query whenever
 * the table changes.
 */
package app.history;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for table_home_channel; subNavs and filterOptions go through ChannelItemListConverters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HomeChannelDaoImpl implements HomeChannelDao {
  private final RoomDatabase __db;

  // Created once here and reused by every insertAll call to build and bind the insert statement
  // for each entity.
  private final EntityInsertionAdapter<PvLocalChannelItemModel> __insertionAdapterOfPvLocalChannelItemModel;

  // One converter instance serves both writes and reads, so the text written for subNavs and
  // filterOptions is parsed back by the same object.
  private final ChannelItemListConverters __channelItemListConverters = new ChannelItemListConverters();

  // Reusable delete statement; deleteAll must acquire it and release it after use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HomeChannelDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPvLocalChannelItemModel = new EntityInsertionAdapter<PvLocalChannelItemModel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE makes an entity that conflicts with a stored row replace that row instead of
        // failing. The nine placeholders match bind indexes 1 to 9 in the column order listed.
        return "INSERT OR REPLACE INTO `table_home_channel` (`key`,`title`,`url`,`icon`,`cateIds`,`sourceType`,`subNavs`,`contentType`,`filterOptions`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final PvLocalChannelItemModel value) {
        // The first five columns use bindString directly, which rejects null, so key, title, url,
        // icon and cateIds must be non-null. Columns 6 to 9 go through bindText and may be stored
        // as NULL.
        stmt.bindString(1, value.getKey());
        stmt.bindString(2, value.getTitle());
        stmt.bindString(3, value.getUrl());
        stmt.bindString(4, value.getIcon());
        stmt.bindString(5, value.getCateIds());
        bindText(stmt, 6, value.getSourceType());
        // If the converter returns null, the column is stored as NULL, and readAll passes that
        // null back into parseChannelItems.
        bindText(stmt, 7, __channelItemListConverters.serializeChannelItems((List) value.getSubNavs()));
        bindText(stmt, 8, value.getContentType());
        bindText(stmt, 9, __channelItemListConverters.serializeItems((List) value.getFilterOptions()));
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM table_home_channel";
      }
    };
  }

  // Binds SQL NULL for a null value, because bindString alone would throw on null.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Every column index is resolved by name once, before the loop, so the mapping does not depend
  // on the column order of SELECT *. A missing column throws IllegalArgumentException, and an
  // empty cursor yields an empty list.
  private List<PvLocalChannelItemModel> readAll(final Cursor _cursor) {
    final int _key = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
    final int _title = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _url = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
    final int _icon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
    final int _cateIds = CursorUtil.getColumnIndexOrThrow(_cursor, "cateIds");
    final int _sourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
    final int _subNavs = CursorUtil.getColumnIndexOrThrow(_cursor, "subNavs");
    final int _contentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
    final int _filterOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "filterOptions");
    final List<PvLocalChannelItemModel> _result = new ArrayList<PvLocalChannelItemModel>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new PvLocalChannelItemModel(
          _cursor.getString(_key),
          _cursor.getString(_title),
          _cursor.getString(_url),
          _cursor.getString(_icon),
          _cursor.getString(_cateIds),
          _cursor.isNull(_sourceType) ? null : _cursor.getString(_sourceType),
          __channelItemListConverters.parseChannelItems(_cursor.isNull(_subNavs) ? null : _cursor.getString(_subNavs)),
          _cursor.isNull(_contentType) ? null : _cursor.getString(_contentType),
          __channelItemListConverters.parseItems(_cursor.isNull(_filterOptions) ? null : _cursor.getString(_filterOptions))));
    }
    return _result;
  }

  @Override
  public void insertAll(final List<PvLocalChannelItemModel> list) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction. If any row throws, setTransactionSuccessful is never
    // reached and endTransaction rolls back every row of this call; an empty list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPvLocalChannelItemModel.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned even when the delete throws.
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
  public List<PvLocalChannelItemModel> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM table_home_channel", 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is closed and the pooled query released in finally, even if mapping a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readAll(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flow<List<PvLocalChannelItemModel>> observeAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM table_home_channel", 0);
    // The query is acquired once and executed again each time Room reports a change to
    // table_home_channel. The false argument runs each query without wrapping it in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"table_home_channel"}, new Callable<List<PvLocalChannelItemModel>>() {
      @Override
      public List<PvLocalChannelItemModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readAll(_cursor);
        } finally {
          // Only the cursor is closed per run, because the statement must stay alive for later
          // emissions.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared query is released only when the callable is finalized, since every emission
        // of the Flow reuses it.
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns no converter classes, because this DAO creates its converter instance itself.
    return Collections.emptyList();
  }
}
