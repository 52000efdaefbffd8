/*
 * Stores and reads rows of the short_series_usr table, each tying a usr value to a lordeRexId, and
 * pairs each row with its short_series record by matching lordeRexId to that table's id. The write
 * calls (insert, collect-status update and pair delete) block the caller and run in their own
 * transaction, using statements built once in the constructor and then borrowed and returned on
 * each call. The two observe methods return Flows that rerun their query whenever short_series or
 * short_series_usr changes. On each run they read the user rows and gather their distinct
 * lordeRexId keys. They then load the matching series through one batched IN query and build
 * LordeRexWithUsr results from each row and its series. isCollected is a one-shot blocking
 * existence check.
 */
package app.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;
import ixdatra.episode.LordeRexEntity;
import ixdatra.episode.LordeRexUsrEntity;
import ixdatra.episode.LordeRexWithUsr;

/**
 * The unchecked warning comes from the casts to Map in the chunked relation fetch, where an
 * ArrayMap is passed to putAll.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LordeRexUserDaoImpl implements LordeRexUserDao {
  // Every query and transaction goes through this database, and the observe Flows use its
  // table-change tracking to know when to emit again.
  private final RoomDatabase __db;

  // Binds one entity into the fourteen-placeholder INSERT OR REPLACE below, and is reused by every
  // insert call.
  private final EntityInsertionAdapter<LordeRexUsrEntity> __insertionAdapterOfLordeRexUsrEntity;

  // One compiled statement shared by all calls. Each acquire has to be matched by a release, which
  // the callers do in their finally blocks.
  private final SharedSQLiteStatement __preparedStmtOfUpdateCollectStatus;

  // Shared in the same way, with the same rule of pairing each acquire with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUsrSeries;

  // Deletes every row for one usr, whatever its lordeRexId.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUsr;

  // Only builds the statement holders here. No SQL is run until a method acquires a statement.
  public LordeRexUserDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLordeRexUsrEntity = new EntityInsertionAdapter<LordeRexUsrEntity>(__db) {
      // Placeholder numbers must follow the column list in createQuery: 1 is usr, 2 is lordeRexId,
      // 3 is progressOrder, 4 is collectStatus, 5 is vipDesc, and 6 to 14 are ext1 to ext9. Null
      // strings are stored as SQL NULL.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LordeRexUsrEntity entity) {
        if (entity.getUsr() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUsr());
        }
        if (entity.getLordeRexId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLordeRexId());
        }
        statement.bindLong(3, entity.getProgressOrder());
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers below turn any
        // nonzero value back into true.
        final int _tmp = entity.getCollectStatus() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getVipDesc() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getVipDesc());
        }
        if (entity.getExt1() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getExt1());
        }
        if (entity.getExt2() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getExt2());
        }
        if (entity.getExt3() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getExt3());
        }
        if (entity.getExt4() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getExt4());
        }
        if (entity.getExt5() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getExt5());
        }
        if (entity.getExt6() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getExt6());
        }
        if (entity.getExt7() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getExt7());
        }
        if (entity.getExt8() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getExt8());
        }
        if (entity.getExt9() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getExt9());
        }
      }

      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE makes insert an upsert. A row that clashes with an existing one on the
        // table's primary or unique key replaces the old row instead of failing, so inserting the
        // same key twice leaves a single row holding the latest values.
        return "INSERT OR REPLACE INTO `short_series_usr` (`usr`,`lordeRexId`,`progressOrder`,`collectStatus`,`vipDesc`,`ext1`,`ext2`,`ext3`,`ext4`,`ext5`,`ext6`,`ext7`,`ext8`,`ext9`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfUpdateCollectStatus = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        // Changes only the flag. When no row matches the pair, nothing is written and no row is
        // created, so the row has to be inserted first for the flag to stick.
        final String _query = "UPDATE short_series_usr SET collectStatus = ? WHERE usr = ? AND lordeRexId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUsrSeries = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        // A pair with no matching row deletes nothing and raises no error.
        final String _query = "DELETE FROM short_series_usr WHERE usr = ? AND lordeRexId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUsr = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM short_series_usr WHERE usr = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(@NonNull final LordeRexUsrEntity usr) {
    // Blocking call. The assert throws if it is made from inside a coroutine-based transaction
    // instead of letting it run there.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // setTransactionSuccessful runs only after insert returns. If insert throws, it is skipped and
    // endTransaction rolls the write back.
    try {
      __insertionAdapterOfLordeRexUsrEntity.insert(usr);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Emits the single row for the pair together with its series, or null when no row matches.
  // Because short_series is watched too, a change to the series alone also produces a new
  // emission.
  @Override
  @NonNull
  public Flow<LordeRexWithUsr> observeUserLordeRex(@NonNull final String usr,
      @NonNull final String lordeRexId) {
    final String _sql = "\n        SELECT * FROM short_series_usr \n        WHERE usr = ? AND lordeRexId = ?\n    ";
    final int _argCount = 2;
    // The query is bound once here and reused by every emission. That is why it is released in
    // finalize rather than after each read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (usr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, usr);
    }
    _argIndex = 2;
    if (lordeRexId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lordeRexId);
    }
    // The true flag runs each read in a transaction. The table list decides which writes make the
    // Flow run the Callable again.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"short_series",
        "short_series_usr"}, new Callable<LordeRexWithUsr>() {
      @Override
      @Nullable
      public LordeRexWithUsr call() throws Exception {
        // Keeps the user rows and the series loaded by the relation fetch reading the same
        // database state, so a write that lands between the two reads cannot mix old and new data.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUsr = CursorUtil.getColumnIndexOrThrow(_cursor, "usr");
            final int _cursorIndexOfLordeRexId = CursorUtil.getColumnIndexOrThrow(_cursor, "lordeRexId");
            final int _cursorIndexOfProgressOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "progressOrder");
            final int _cursorIndexOfCollectStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "collectStatus");
            final int _cursorIndexOfVipDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "vipDesc");
            final int _cursorIndexOfExt1 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext1");
            final int _cursorIndexOfExt2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext2");
            final int _cursorIndexOfExt3 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext3");
            final int _cursorIndexOfExt4 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext4");
            final int _cursorIndexOfExt5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext5");
            final int _cursorIndexOfExt6 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext6");
            final int _cursorIndexOfExt7 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext7");
            final int _cursorIndexOfExt8 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext8");
            final int _cursorIndexOfExt9 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext9");
            // The ArrayMap drops duplicate lordeRexId values, so each series is looked up once
            // however many rows share it. Values start as null placeholders and are filled in by
            // the relation fetch.
            final ArrayMap<String, LordeRexEntity> _collectionLordeRex = new ArrayMap<String, LordeRexEntity>();
            // First pass over the cursor: it only gathers keys, so all series can be loaded with
            // one query instead of one query per row.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfLordeRexId);
              _collectionLordeRex.put(_tmpKey, null);
            }
            _cursor.moveToPosition(-1);
            // Has to run before any row is turned into an object, because the series are read from
            // the map this call fills.
            __fetchRelationshipshortSeriesAscomExampleIxdaTraEpisodeLordeRexEntity(_collectionLordeRex);
            final LordeRexWithUsr _result;
            // Only the first matching row is used. If several rows share the pair, the rest are
            // ignored, and an empty result emits null rather than throwing.
            if (_cursor.moveToFirst()) {
              final LordeRexUsrEntity _tmpUsr;
              final String _tmpUsr_1;
              if (_cursor.isNull(_cursorIndexOfUsr)) {
                _tmpUsr_1 = null;
              } else {
                _tmpUsr_1 = _cursor.getString(_cursorIndexOfUsr);
              }
              final String _tmpLordeRexId;
              if (_cursor.isNull(_cursorIndexOfLordeRexId)) {
                _tmpLordeRexId = null;
              } else {
                _tmpLordeRexId = _cursor.getString(_cursorIndexOfLordeRexId);
              }
              final int _tmpProgressOrder;
              _tmpProgressOrder = _cursor.getInt(_cursorIndexOfProgressOrder);
              final boolean _tmpCollectStatus;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfCollectStatus);
              // For example, a stored 1 reads as true and 0 reads as false. Any other nonzero
              // number also reads as true.
              _tmpCollectStatus = _tmp != 0;
              final String _tmpVipDesc;
              if (_cursor.isNull(_cursorIndexOfVipDesc)) {
                _tmpVipDesc = null;
              } else {
                _tmpVipDesc = _cursor.getString(_cursorIndexOfVipDesc);
              }
              final String _tmpExt1;
              if (_cursor.isNull(_cursorIndexOfExt1)) {
                _tmpExt1 = null;
              } else {
                _tmpExt1 = _cursor.getString(_cursorIndexOfExt1);
              }
              final String _tmpExt2;
              if (_cursor.isNull(_cursorIndexOfExt2)) {
                _tmpExt2 = null;
              } else {
                _tmpExt2 = _cursor.getString(_cursorIndexOfExt2);
              }
              final String _tmpExt3;
              if (_cursor.isNull(_cursorIndexOfExt3)) {
                _tmpExt3 = null;
              } else {
                _tmpExt3 = _cursor.getString(_cursorIndexOfExt3);
              }
              final String _tmpExt4;
              if (_cursor.isNull(_cursorIndexOfExt4)) {
                _tmpExt4 = null;
              } else {
                _tmpExt4 = _cursor.getString(_cursorIndexOfExt4);
              }
              final String _tmpExt5;
              if (_cursor.isNull(_cursorIndexOfExt5)) {
                _tmpExt5 = null;
              } else {
                _tmpExt5 = _cursor.getString(_cursorIndexOfExt5);
              }
              final String _tmpExt6;
              if (_cursor.isNull(_cursorIndexOfExt6)) {
                _tmpExt6 = null;
              } else {
                _tmpExt6 = _cursor.getString(_cursorIndexOfExt6);
              }
              final String _tmpExt7;
              if (_cursor.isNull(_cursorIndexOfExt7)) {
                _tmpExt7 = null;
              } else {
                _tmpExt7 = _cursor.getString(_cursorIndexOfExt7);
              }
              final String _tmpExt8;
              if (_cursor.isNull(_cursorIndexOfExt8)) {
                _tmpExt8 = null;
              } else {
                _tmpExt8 = _cursor.getString(_cursorIndexOfExt8);
              }
              final String _tmpExt9;
              if (_cursor.isNull(_cursorIndexOfExt9)) {
                _tmpExt9 = null;
              } else {
                _tmpExt9 = _cursor.getString(_cursorIndexOfExt9);
              }
              // The constructor arguments follow the same column order used by the insert binding.
              _tmpUsr = new LordeRexUsrEntity(_tmpUsr_1,_tmpLordeRexId,_tmpProgressOrder,_tmpCollectStatus,_tmpVipDesc,_tmpExt1,_tmpExt2,_tmpExt3,_tmpExt4,_tmpExt5,_tmpExt6,_tmpExt7,_tmpExt8,_tmpExt9);
              final LordeRexEntity _tmpLordeRex;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfLordeRexId);
              // The series comes from the map filled above. If lordeRexId is null or has no
              // short_series row, the series part of the result is null.
              _tmpLordeRex = _collectionLordeRex.get(_tmpKey_1);
              _result = new LordeRexWithUsr(_tmpUsr,_tmpLordeRex);
            } else {
              _result = null;
            }
            // Marked successful only after every row has been mapped. If mapping throws, the
            // transaction ends unmarked, and since it only read data nothing is lost.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Returns the reused query to Room's pool once the Callable is garbage collected. Releasing
      // it inside call would break every later emission of the Flow.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void updateCollectStatus(@NonNull final String usr, @NonNull final String lordeRexId,
      final boolean status) {
    // Blocking. The bindings below follow the placeholder order: the new flag in SET first, then
    // usr, then lordeRexId in WHERE. For example, status true binds 1 to placeholder 1.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCollectStatus.acquire();
    int _argIndex = 1;
    final int _tmp = status ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (usr == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, usr);
    }
    _argIndex = 3;
    if (lordeRexId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lordeRexId);
    }
    // Binding happens before the transaction opens. The release shares the finally with
    // endTransaction, so the shared statement goes back even if the update throws.
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so a caller cannot tell whether the pair had a row
      // at all.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCollectStatus.release(_stmt);
    }
  }

  @Override
  public void deleteUserLordeRex(@NonNull final String usr,
      @NonNull final String lordeRexId) {
    __db.assertNotSuspendingTransaction();
    // Same borrow, bind, run and release pattern as updateCollectStatus, with usr at placeholder 1
    // and lordeRexId at placeholder 2.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUsrSeries.acquire();
    int _argIndex = 1;
    if (usr == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, usr);
    }
    _argIndex = 2;
    if (lordeRexId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lordeRexId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUsrSeries.release(_stmt);
    }
  }

  // Returns true when at least one row exists for the pair, whatever its collectStatus. A row
  // stored with the flag false still counts as true here. Blocking, and run outside any
  // transaction.
  @Override
  public boolean isCollected(@NonNull final String usr, @NonNull final String lordeRexId) {
    // The comparison makes SQLite return one integer column that is 1 or 0, which is read as
    // column 0 below.
    final String _sql = "SELECT COUNT(*) > 0 FROM short_series_usr WHERE usr = ? AND lordeRexId = ?";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (usr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, usr);
    }
    _argIndex = 2;
    if (lordeRexId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lordeRexId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // COUNT always yields exactly one row, so the false branch is only a fallback for an empty
      // cursor.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      // This query is used once, so it goes back to the pool right after the read, unlike the
      // queries kept by the Flows.
      _cursor.close();
      _statement.release();
    }
  }

  // Emits every row for usr, each paired with its series, or an empty list when the usr has none.
  // There is no ORDER BY, so list order is whatever order SQLite returns.
  @Override
  @NonNull
  public Flow<List<LordeRexWithUsr>> observeUserLordeRexList(@NonNull final String usr) {
    final String _sql = "\n        SELECT * FROM short_series_usr \n        WHERE usr = ?\n    ";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (usr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, usr);
    }
    // Watches both tables, so a change to a series the user has rows for also produces a new list.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"short_series",
        "short_series_usr"}, new Callable<List<LordeRexWithUsr>>() {
      @Override
      @Nullable
      public List<LordeRexWithUsr> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUsr = CursorUtil.getColumnIndexOrThrow(_cursor, "usr");
            final int _cursorIndexOfLordeRexId = CursorUtil.getColumnIndexOrThrow(_cursor, "lordeRexId");
            final int _cursorIndexOfProgressOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "progressOrder");
            final int _cursorIndexOfCollectStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "collectStatus");
            final int _cursorIndexOfVipDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "vipDesc");
            final int _cursorIndexOfExt1 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext1");
            final int _cursorIndexOfExt2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext2");
            final int _cursorIndexOfExt3 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext3");
            final int _cursorIndexOfExt4 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext4");
            final int _cursorIndexOfExt5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext5");
            final int _cursorIndexOfExt6 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext6");
            final int _cursorIndexOfExt7 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext7");
            final int _cursorIndexOfExt8 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext8");
            final int _cursorIndexOfExt9 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext9");
            // The ArrayMap drops duplicate lordeRexId values, so each series is looked up once
            // however many rows share it. Values start as null placeholders and are filled in by
            // the relation fetch.
            final ArrayMap<String, LordeRexEntity> _collectionLordeRex = new ArrayMap<String, LordeRexEntity>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfLordeRexId);
              _collectionLordeRex.put(_tmpKey, null);
            }
            // Rewinds to before the first row. Without it, the cursor stays past the end after the
            // key pass and the loop below would add nothing.
            _cursor.moveToPosition(-1);
            __fetchRelationshipshortSeriesAscomExampleIxdaTraEpisodeLordeRexEntity(_collectionLordeRex);
            // Sized to the row count, since exactly one item is added per row.
            final List<LordeRexWithUsr> _result = new ArrayList<LordeRexWithUsr>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final LordeRexWithUsr _item;
              final LordeRexUsrEntity _tmpUsr;
              final String _tmpUsr_1;
              if (_cursor.isNull(_cursorIndexOfUsr)) {
                _tmpUsr_1 = null;
              } else {
                _tmpUsr_1 = _cursor.getString(_cursorIndexOfUsr);
              }
              final String _tmpLordeRexId;
              if (_cursor.isNull(_cursorIndexOfLordeRexId)) {
                _tmpLordeRexId = null;
              } else {
                _tmpLordeRexId = _cursor.getString(_cursorIndexOfLordeRexId);
              }
              final int _tmpProgressOrder;
              _tmpProgressOrder = _cursor.getInt(_cursorIndexOfProgressOrder);
              final boolean _tmpCollectStatus;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfCollectStatus);
              _tmpCollectStatus = _tmp != 0;
              final String _tmpVipDesc;
              if (_cursor.isNull(_cursorIndexOfVipDesc)) {
                _tmpVipDesc = null;
              } else {
                _tmpVipDesc = _cursor.getString(_cursorIndexOfVipDesc);
              }
              final String _tmpExt1;
              if (_cursor.isNull(_cursorIndexOfExt1)) {
                _tmpExt1 = null;
              } else {
                _tmpExt1 = _cursor.getString(_cursorIndexOfExt1);
              }
              final String _tmpExt2;
              if (_cursor.isNull(_cursorIndexOfExt2)) {
                _tmpExt2 = null;
              } else {
                _tmpExt2 = _cursor.getString(_cursorIndexOfExt2);
              }
              final String _tmpExt3;
              if (_cursor.isNull(_cursorIndexOfExt3)) {
                _tmpExt3 = null;
              } else {
                _tmpExt3 = _cursor.getString(_cursorIndexOfExt3);
              }
              final String _tmpExt4;
              if (_cursor.isNull(_cursorIndexOfExt4)) {
                _tmpExt4 = null;
              } else {
                _tmpExt4 = _cursor.getString(_cursorIndexOfExt4);
              }
              final String _tmpExt5;
              if (_cursor.isNull(_cursorIndexOfExt5)) {
                _tmpExt5 = null;
              } else {
                _tmpExt5 = _cursor.getString(_cursorIndexOfExt5);
              }
              final String _tmpExt6;
              if (_cursor.isNull(_cursorIndexOfExt6)) {
                _tmpExt6 = null;
              } else {
                _tmpExt6 = _cursor.getString(_cursorIndexOfExt6);
              }
              final String _tmpExt7;
              if (_cursor.isNull(_cursorIndexOfExt7)) {
                _tmpExt7 = null;
              } else {
                _tmpExt7 = _cursor.getString(_cursorIndexOfExt7);
              }
              final String _tmpExt8;
              if (_cursor.isNull(_cursorIndexOfExt8)) {
                _tmpExt8 = null;
              } else {
                _tmpExt8 = _cursor.getString(_cursorIndexOfExt8);
              }
              final String _tmpExt9;
              if (_cursor.isNull(_cursorIndexOfExt9)) {
                _tmpExt9 = null;
              } else {
                _tmpExt9 = _cursor.getString(_cursorIndexOfExt9);
              }
              // The constructor arguments follow the same column order used by the insert binding.
              _tmpUsr = new LordeRexUsrEntity(_tmpUsr_1,_tmpLordeRexId,_tmpProgressOrder,_tmpCollectStatus,_tmpVipDesc,_tmpExt1,_tmpExt2,_tmpExt3,_tmpExt4,_tmpExt5,_tmpExt6,_tmpExt7,_tmpExt8,_tmpExt9);
              final LordeRexEntity _tmpLordeRex;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfLordeRexId);
              // The series comes from the map filled above. If lordeRexId is null or has no
              // short_series row, the series part of the result is null.
              _tmpLordeRex = _collectionLordeRex.get(_tmpKey_1);
              _item = new LordeRexWithUsr(_tmpUsr,_tmpLordeRex);
              _result.add(_item);
            }
            // Marked successful only after the whole list is built, so a failure partway through
            // emits nothing for this run.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Same reason as in observeUserLordeRex: the Flow reuses the query on every run, so it is
      // freed only when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Loads {@link ixdatra.episode.LordeRexEntity} for all provided map keys into the values of the given map.
   *
   * @param _map map where collected relationship keys are mapped to, on completion of this function
   *             their associated values will be loaded and assigned
   */
  private void __fetchRelationshipshortSeriesAscomExampleIxdaTraEpisodeLordeRexEntity(
      @NonNull final ArrayMap<String, LordeRexEntity> _map) {
    // The map's keys are the requested series ids, and its values start as null. This method
    // replaces each value with the loaded series, or leaves null when there is none.
    final Set<String> __mapKeySet = _map.keySet();
    // With no keys there is nothing to look up, so no query is run and the map stays as it is.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // For example, if the limit is 999, then 2100 keys run as chunks of 999, 999 and 102. Each
    // chunk recurses into the single-query path below.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Split the keys into chunks that fit into the bind parameter limit
      ArrayMap<String, LordeRexEntity> _tmpInnerMap = new ArrayMap<String, LordeRexEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        // Keys are copied by index. Each one starts as a null placeholder in the chunk map.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipshortSeriesAscomExampleIxdaTraEpisodeLordeRexEntity(_tmpInnerMap);
          // Copies the chunk's loaded values back over the caller's placeholders, including the
          // nulls for ids that have no series row.
          _map.putAll((Map<String, LordeRexEntity>) _tmpInnerMap);
          // A fresh map for each chunk, so the next recursive call does not query keys already
          // loaded.
          _tmpInnerMap = new ArrayMap<String, LordeRexEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Runs the final short chunk, such as the last 102 keys in the example above.
      if (_tmpIndex > 0) {
        __fetchRelationshipshortSeriesAscomExampleIxdaTraEpisodeLordeRexEntity(_tmpInnerMap);
        _map.putAll((Map<String, LordeRexEntity>) _tmpInnerMap);
      }
      // Returns here so the oversized key set is never put into one IN list.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The column order here fixes the numeric cursor indices used below. Adding, removing or
    // moving a column means renumbering them.
    _stringBuilder.append("SELECT `id`,`name`,`cover`,`desc`,`curEpisodeCount`,`targetEpisodeCount`,`startChargePoint`,`onlineStatus`,`completeStatus`,`collectCount`,`mode`,`unlimitedAdUnlock`,`vipDramaFlag`,`ext1`,`ext2`,`ext3`,`ext4`,`ext5`,`ext6`,`ext7`,`ext8`,`ext9` FROM `short_series` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    // Writes one placeholder per key, separated by commas. For example, 3 keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Every placeholder comes from the key set, and there are no other bind arguments.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set order, which does not matter for IN. A null key is bound as NULL,
    // and id IN (NULL) matches nothing in SQL, so that key's value stays null.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // A single forward pass, run without its own transaction. When called from the observe
    // methods, it runs inside theirs.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The id column is found by name to use as the map key. If it were absent, the method
      // returns and every value stays null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These indices rely on the explicit SELECT column list above rather than on lookups by
      // name.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfName = 1;
      final int _cursorIndexOfCover = 2;
      final int _cursorIndexOfDesc = 3;
      final int _cursorIndexOfCurEpisodeCount = 4;
      final int _cursorIndexOfTargetEpisodeCount = 5;
      final int _cursorIndexOfStartChargePoint = 6;
      final int _cursorIndexOfOnlineStatus = 7;
      final int _cursorIndexOfCompleteStatus = 8;
      final int _cursorIndexOfCollectCount = 9;
      final int _cursorIndexOfMode = 10;
      final int _cursorIndexOfUnlimitedAdUnlock = 11;
      final int _cursorIndexOfVipDramaFlag = 12;
      final int _cursorIndexOfExt1 = 13;
      final int _cursorIndexOfExt2 = 14;
      final int _cursorIndexOfExt3 = 15;
      final int _cursorIndexOfExt4 = 16;
      final int _cursorIndexOfExt5 = 17;
      final int _cursorIndexOfExt6 = 18;
      final int _cursorIndexOfExt7 = 19;
      final int _cursorIndexOfExt8 = 20;
      final int _cursorIndexOfExt9 = 21;
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Only requested keys are filled in, and a key with no matching row keeps its null
        // placeholder.
        if (_map.containsKey(_tmpKey)) {
          final LordeRexEntity _item_1;
          final String _tmpId;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpCover;
          if (_cursor.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _cursor.getString(_cursorIndexOfCover);
          }
          final String _tmpDesc;
          if (_cursor.isNull(_cursorIndexOfDesc)) {
            _tmpDesc = null;
          } else {
            _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
          }
          final int _tmpCurEpisodeCount;
          _tmpCurEpisodeCount = _cursor.getInt(_cursorIndexOfCurEpisodeCount);
          final int _tmpTargetEpisodeCount;
          _tmpTargetEpisodeCount = _cursor.getInt(_cursorIndexOfTargetEpisodeCount);
          final int _tmpStartChargePoint;
          _tmpStartChargePoint = _cursor.getInt(_cursorIndexOfStartChargePoint);
          final int _tmpOnlineStatus;
          _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
          final int _tmpCompleteStatus;
          _tmpCompleteStatus = _cursor.getInt(_cursorIndexOfCompleteStatus);
          final int _tmpCollectCount;
          _tmpCollectCount = _cursor.getInt(_cursorIndexOfCollectCount);
          final String _tmpMode;
          if (_cursor.isNull(_cursorIndexOfMode)) {
            _tmpMode = null;
          } else {
            _tmpMode = _cursor.getString(_cursorIndexOfMode);
          }
          final int _tmpUnlimitedAdUnlock;
          _tmpUnlimitedAdUnlock = _cursor.getInt(_cursorIndexOfUnlimitedAdUnlock);
          final int _tmpVipDramaFlag;
          _tmpVipDramaFlag = _cursor.getInt(_cursorIndexOfVipDramaFlag);
          final String _tmpExt1;
          if (_cursor.isNull(_cursorIndexOfExt1)) {
            _tmpExt1 = null;
          } else {
            _tmpExt1 = _cursor.getString(_cursorIndexOfExt1);
          }
          final String _tmpExt2;
          if (_cursor.isNull(_cursorIndexOfExt2)) {
            _tmpExt2 = null;
          } else {
            _tmpExt2 = _cursor.getString(_cursorIndexOfExt2);
          }
          final String _tmpExt3;
          if (_cursor.isNull(_cursorIndexOfExt3)) {
            _tmpExt3 = null;
          } else {
            _tmpExt3 = _cursor.getString(_cursorIndexOfExt3);
          }
          final String _tmpExt4;
          if (_cursor.isNull(_cursorIndexOfExt4)) {
            _tmpExt4 = null;
          } else {
            _tmpExt4 = _cursor.getString(_cursorIndexOfExt4);
          }
          final String _tmpExt5;
          if (_cursor.isNull(_cursorIndexOfExt5)) {
            _tmpExt5 = null;
          } else {
            _tmpExt5 = _cursor.getString(_cursorIndexOfExt5);
          }
          final String _tmpExt6;
          if (_cursor.isNull(_cursorIndexOfExt6)) {
            _tmpExt6 = null;
          } else {
            _tmpExt6 = _cursor.getString(_cursorIndexOfExt6);
          }
          final String _tmpExt7;
          if (_cursor.isNull(_cursorIndexOfExt7)) {
            _tmpExt7 = null;
          } else {
            _tmpExt7 = _cursor.getString(_cursorIndexOfExt7);
          }
          final String _tmpExt8;
          if (_cursor.isNull(_cursorIndexOfExt8)) {
            _tmpExt8 = null;
          } else {
            _tmpExt8 = _cursor.getString(_cursorIndexOfExt8);
          }
          final String _tmpExt9;
          if (_cursor.isNull(_cursorIndexOfExt9)) {
            _tmpExt9 = null;
          } else {
            _tmpExt9 = _cursor.getString(_cursorIndexOfExt9);
          }
          _item_1 = new LordeRexEntity(_tmpId,_tmpName,_tmpCover,_tmpDesc,_tmpCurEpisodeCount,_tmpTargetEpisodeCount,_tmpStartChargePoint,_tmpOnlineStatus,_tmpCompleteStatus,_tmpCollectCount,_tmpMode,_tmpUnlimitedAdUnlock,_tmpVipDramaFlag,_tmpExt1,_tmpExt2,_tmpExt3,_tmpExt4,_tmpExt5,_tmpExt6,_tmpExt7,_tmpExt8,_tmpExt9);
          // Replaces the placeholder. If two rows ever shared an id, the later row read would be
          // the one kept.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Empty because each column maps to a String, int or boolean that is read and bound directly, so
  // no type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
