/*
 * Stores and reads per-user episode rows in the episode_usr table through Room. Writes go through
 * one insert-or-replace adapter and three reusable UPDATE and DELETE statements, all built in the
 * constructor around the same database. The read path, observeUserEpisodes, returns a Flow that
 * re-runs its query whenever episode or episode_usr changes. Each run scans the matching
 * episode_usr rows twice: first to collect episode ids, then, after the private fetch helper has
 * filled a map from id to episode row, to pair each user row with its episode. The list insert and
 * the like-status update each run in a transaction, and so does each Flow query run.
 */
package app.dao;

import android.database.Cursor;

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
import ixdatra.episode.EpisodeEntity;
import ixdatra.episode.EpisodeUsrEntity;
import ixdatra.episode.EpisodeUsrTable;

/**
 * The unchecked suppression covers the casts of ArrayMap to Map made when chunked lookup results
 * are merged back in the relationship helper.
 */
@SuppressWarnings("unchecked")
public final class EpisodeUsrDaoImpl implements EpisodeUserDao {
  /**
   * Every adapter, statement and query here uses this database, and every transaction begins and
   * ends on it.
   */
  private final RoomDatabase __db;

  /**
   * Builds one INSERT OR REPLACE statement and binds each EpisodeUsrTable to its 22 placeholders,
   * in the column order given by createQuery.
   */
  private final EntityInsertionAdapter<EpisodeUsrTable> __insertionAdapterOfEpisodeUsrTable;

  /**
   * Reusable statement that sets likeStatus for one user and episode; updateLikeStatus acquires it
   * and releases it when done.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLikeStatus;

  /**
   * Reusable statement that deletes one user's row for a single episode.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByEpisode;

  /**
   * Reusable statement that deletes all of one user's rows under a given lordeRexId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByLordeRex;

  /**
   * Only creates the adapter and statement holders; each holder's SQL comes from its createQuery
   * and is compiled when the statement is first acquired.
   */
  public EpisodeUsrDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEpisodeUsrTable = new EntityInsertionAdapter<EpisodeUsrTable>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that collides with an existing key is removed and written again,
        // so re-inserting a user's episode overwrites all 22 columns instead of failing.
        return "INSERT OR REPLACE INTO `episode_usr` (`usr`,`episodeId`,`lordeRexId`,`likeStatus`,`playUrl`,`playUrl265`,`canPlay`,`unlockType`,`price`,`priceRmb`,`drmToken`,`drmType`,`drmSign`,`ext1`,`ext2`,`ext3`,`ext4`,`ext5`,`ext6`,`ext7`,`ext8`,`ext9`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder numbers must follow the column list in createQuery exactly, so adding or
      // reordering a column means changing both together. Nullable strings get bindNull so the
      // column holds SQL NULL, while primitive fields are bound directly.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final EpisodeUsrTable entity) {
        if (entity.getUsr() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUsr());
        }
        if (entity.getEpisodeId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEpisodeId());
        }
        if (entity.getLordeRexId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLordeRexId());
        }
        // Booleans are stored as 1 or 0; the reader in observeUserEpisodes turns any non-zero
        // value back into true.
        final int _tmp = entity.getLikeStatus() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getPlayUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPlayUrl());
        }
        if (entity.getPlayUrl265() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPlayUrl265());
        }
        final int _tmp_1 = entity.getCanPlay() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        // The int fields unlockType and price are widened to long for binding and read back with
        // getInt.
        statement.bindLong(8, entity.getUnlockType());
        statement.bindLong(9, entity.getPrice());
        // priceRmb is widened to double for binding and read back with getFloat, so a value such
        // as 9.9f returns as the same float.
        statement.bindDouble(10, entity.getPriceRmb());
        if (entity.getDrmToken() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getDrmToken());
        }
        if (entity.getDrmType() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDrmType());
        }
        if (entity.getDrmSign() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getDrmSign());
        }
        // The nine ext columns follow the same null-or-string pattern as the DRM fields, at
        // placeholders 14 to 22.
        if (entity.getExt1() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getExt1());
        }
        if (entity.getExt2() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getExt2());
        }
        if (entity.getExt3() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getExt3());
        }
        if (entity.getExt4() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getExt4());
        }
        if (entity.getExt5() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getExt5());
        }
        if (entity.getExt6() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getExt6());
        }
        if (entity.getExt7() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getExt7());
        }
        if (entity.getExt8() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getExt8());
        }
        if (entity.getExt9() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getExt9());
        }
      }
    };
    // Placeholder 1 is the new flag, and placeholders 2 and 3 are the user and episode keys,
    // matching the binding order in updateLikeStatus.
    this.__preparedStmtOfUpdateLikeStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE episode_usr SET likeStatus = ? WHERE usr = ? AND episodeId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByEpisode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM episode_usr WHERE usr = ? AND episodeId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByLordeRex = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM episode_usr WHERE usr = ? AND lordeRexId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction, so either every row is written or, if any insert
   * throws, none are. An empty list still opens and commits an empty transaction.
   */
  @Override
  public void insertAll(final List<EpisodeUsrTable> list) {
    // This is a blocking call, and the guard stops it from being made inside a coroutine-based
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEpisodeUsrTable.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back unless setTransactionSuccessful was reached, which is what
      // undoes a partial insert.
      __db.endTransaction();
    }
  }

  /**
   * Emits the current list of a user's rows under one lordeRexId, each paired with its episode
   * row, and emits again whenever either table changes.
   */
  @Override
  public Flow<List<EpisodeUsrEntity>> observeUserEpisodes(final String userId,
      final String lordeRexId) {
    final String _sql = "\n"
            + "        SELECT * FROM episode_usr \n"
            + "        WHERE usr = ? AND lordeRexId = ?\n"
            + "    ";
    // The query object is acquired and bound once per returned Flow, so every re-run of the Flow
    // reuses the same two arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and usr = NULL never matches in SQL, so a null userId or
    // lordeRexId always yields an empty list.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (lordeRexId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lordeRexId);
    }
    // Listening to the episode table as well means the joined episode data is refreshed even when
    // only that table changes. The true flag makes Room run the callable in a transaction.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"episode",
        "episode_usr"}, new Callable<List<EpisodeUsrEntity>>() {
      @Override
      public List<EpisodeUsrEntity> call() throws Exception {
        // The transaction keeps the episode_usr scan and the episode lookup on one consistent view
        // of the data.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Columns are found by name, and a missing column throws instead of returning -1.
            final int _cursorIndexOfUsr = CursorUtil.getColumnIndexOrThrow(_cursor, "usr");
            final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
            final int _cursorIndexOfLordeRexId = CursorUtil.getColumnIndexOrThrow(_cursor, "lordeRexId");
            final int _cursorIndexOfLikeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "likeStatus");
            final int _cursorIndexOfPlayUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playUrl");
            final int _cursorIndexOfPlayUrl265 = CursorUtil.getColumnIndexOrThrow(_cursor, "playUrl265");
            final int _cursorIndexOfCanPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "canPlay");
            final int _cursorIndexOfUnlockType = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockType");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfPriceRmb = CursorUtil.getColumnIndexOrThrow(_cursor, "priceRmb");
            final int _cursorIndexOfDrmToken = CursorUtil.getColumnIndexOrThrow(_cursor, "drmToken");
            final int _cursorIndexOfDrmType = CursorUtil.getColumnIndexOrThrow(_cursor, "drmType");
            final int _cursorIndexOfDrmSign = CursorUtil.getColumnIndexOrThrow(_cursor, "drmSign");
            final int _cursorIndexOfExt1 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext1");
            final int _cursorIndexOfExt2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext2");
            final int _cursorIndexOfExt3 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext3");
            final int _cursorIndexOfExt4 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext4");
            final int _cursorIndexOfExt5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext5");
            final int _cursorIndexOfExt6 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext6");
            final int _cursorIndexOfExt7 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext7");
            final int _cursorIndexOfExt8 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext8");
            final int _cursorIndexOfExt9 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext9");
            // Keys are episode ids, and the ArrayMap drops duplicates, so an episode shared by
            // several rows is fetched only once. For example, rows with ids a, b, a give the keys
            // a and b.
            final ArrayMap<String, EpisodeEntity> _collectionEpisode = new ArrayMap<String, EpisodeEntity>();
            // This first pass only gathers the keys, each with a null value that the helper later
            // replaces.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfEpisodeId);
              _collectionEpisode.put(_tmpKey, null);
            }
            // The cursor is rewound so the second pass starts again at the first row; without this
            // the next loop would see no rows.
            _cursor.moveToPosition(-1);
            // After this call, every key that has a matching episode row maps to that episode, and
            // the other keys still map to null.
            __fetchRelationshipepisodeAsshortplayEpisodeEpisodeEntity(_collectionEpisode);
            // The cursor's row count sizes the list exactly, because each row produces one item.
            final List<EpisodeUsrEntity> _result = new ArrayList<EpisodeUsrEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EpisodeUsrTable _tmpEpisodeUser;
              final String _tmpUsr;
              if (_cursor.isNull(_cursorIndexOfUsr)) {
                _tmpUsr = null;
              } else {
                _tmpUsr = _cursor.getString(_cursorIndexOfUsr);
              }
              final String _tmpEpisodeId;
              if (_cursor.isNull(_cursorIndexOfEpisodeId)) {
                _tmpEpisodeId = null;
              } else {
                _tmpEpisodeId = _cursor.getString(_cursorIndexOfEpisodeId);
              }
              final String _tmpLordeRexId;
              if (_cursor.isNull(_cursorIndexOfLordeRexId)) {
                _tmpLordeRexId = null;
              } else {
                _tmpLordeRexId = _cursor.getString(_cursorIndexOfLordeRexId);
              }
              final boolean _tmpLikeStatus;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfLikeStatus);
              _tmpLikeStatus = _tmp != 0;
              final String _tmpPlayUrl;
              if (_cursor.isNull(_cursorIndexOfPlayUrl)) {
                _tmpPlayUrl = null;
              } else {
                _tmpPlayUrl = _cursor.getString(_cursorIndexOfPlayUrl);
              }
              final String _tmpPlayUrl265;
              if (_cursor.isNull(_cursorIndexOfPlayUrl265)) {
                _tmpPlayUrl265 = null;
              } else {
                _tmpPlayUrl265 = _cursor.getString(_cursorIndexOfPlayUrl265);
              }
              final boolean _tmpCanPlay;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfCanPlay);
              _tmpCanPlay = _tmp_1 != 0;
              final int _tmpUnlockType;
              _tmpUnlockType = _cursor.getInt(_cursorIndexOfUnlockType);
              final int _tmpPrice;
              _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
              final float _tmpPriceRmb;
              _tmpPriceRmb = _cursor.getFloat(_cursorIndexOfPriceRmb);
              final String _tmpDrmToken;
              if (_cursor.isNull(_cursorIndexOfDrmToken)) {
                _tmpDrmToken = null;
              } else {
                _tmpDrmToken = _cursor.getString(_cursorIndexOfDrmToken);
              }
              final String _tmpDrmType;
              if (_cursor.isNull(_cursorIndexOfDrmType)) {
                _tmpDrmType = null;
              } else {
                _tmpDrmType = _cursor.getString(_cursorIndexOfDrmType);
              }
              final String _tmpDrmSign;
              if (_cursor.isNull(_cursorIndexOfDrmSign)) {
                _tmpDrmSign = null;
              } else {
                _tmpDrmSign = _cursor.getString(_cursorIndexOfDrmSign);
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
              // Arguments are passed in the same order as the table's columns; the constructor's
              // parameter order has to match this.
              _tmpEpisodeUser = new EpisodeUsrTable(_tmpUsr,_tmpEpisodeId,_tmpLordeRexId,_tmpLikeStatus,_tmpPlayUrl,_tmpPlayUrl265,_tmpCanPlay,_tmpUnlockType,_tmpPrice,_tmpPriceRmb,_tmpDrmToken,_tmpDrmType,_tmpDrmSign,_tmpExt1,_tmpExt2,_tmpExt3,_tmpExt4,_tmpExt5,_tmpExt6,_tmpExt7,_tmpExt8,_tmpExt9);
              final EpisodeEntity _tmpEpisode;
              // The episode for this row's id comes from the map filled above. It is null when no
              // episode row has that id, and the item is still added.
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfEpisodeId);
              _tmpEpisode = _collectionEpisode.get(_tmpKey_1);
              final EpisodeUsrEntity _item = new EpisodeUsrEntity(_tmpEpisodeUser,_tmpEpisode);
              _result.add(_item);
            }
            // Read-only, but marking the transaction successful lets endTransaction commit instead
            // of rolling back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The pooled query object is returned only when the callable is garbage-collected, because
      // every re-run of the Flow needs the bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Binds all three arguments before opening the transaction. If no row matches, including when
   * usr or episodeId is null, the update changes nothing and does not fail.
   */
  @Override
  public void updateLikeStatus(final String usr, final String episodeId, final boolean value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLikeStatus.acquire();
    int _argIndex = 1;
    final int _tmp = value ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (usr == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, usr);
    }
    _argIndex = 3;
    if (episodeId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, episodeId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally, so the shared statement can be reused even when the
      // update throws.
      __preparedStmtOfUpdateLikeStatus.release(_stmt);
    }
  }

  /**
   * Fills in each key's value in _map with the episode row whose id equals that key, leaving the
   * value null for ids with no episode row. Callers pass a map whose values are all null and read
   * it afterwards; any query runs in whatever transaction the caller holds.
   */
  private void __fetchRelationshipepisodeAsshortplayEpisodeEpisodeEntity(
      final ArrayMap<String, EpisodeEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // Returning early avoids building an IN () clause with nothing in it; the map stays empty.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are fetched in chunks to stay within SQLite's bind parameter limit.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // With a limit of 999, for example, 2,500 keys are sent as chunks of 999, 999 and 502. Each
      // chunk is filled by a recursive call that takes the single-query path, and its results are
      // copied back into _map.
      ArrayMap<String, EpisodeEntity> _tmpInnerMap = new ArrayMap<String, EpisodeEntity>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        // When a chunk is full it is queried, merged back into _map, and replaced with a new empty
        // map, so no chunk ever exceeds the limit.
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipepisodeAsshortplayEpisodeEpisodeEntity(_tmpInnerMap);
          _map.putAll((Map<String, EpisodeEntity>) _tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, EpisodeEntity>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // This sends the final partial chunk, such as the 502 leftover keys in the example, which
      // the loop never reached the limit with.
      if(_tmpIndex > 0) {
        __fetchRelationshipepisodeAsshortplayEpisodeEpisodeEntity(_tmpInnerMap);
        _map.putAll((Map<String, EpisodeEntity>) _tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The order of the selected columns sets the fixed cursor indexes assigned below, so the two
    // must change together.
    _stringBuilder.append("SELECT `id`,`lordeRexId`,`order`,`name`,`cover`,`duration`,`desc`,`likeCount`,`playFormat`,`ext1`,`ext2`,`ext3`,`ext4`,`ext5`,`ext6`,`ext7`,`ext8`,`ext9` FROM `episode` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    // Adds one placeholder per key; three keys, for example, give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // This query opens no transaction of its own; observeUserEpisodes calls this helper inside its
    // transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      // If the result has no id column, nothing can be matched, so every value in the map stays
      // null.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions are valid here because the SELECT names its columns explicitly, unlike the
      // SELECT * in observeUserEpisodes.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfLordeRexId = 1;
      final int _cursorIndexOfOrder = 2;
      final int _cursorIndexOfName = 3;
      final int _cursorIndexOfCover = 4;
      final int _cursorIndexOfDuration = 5;
      final int _cursorIndexOfDesc = 6;
      final int _cursorIndexOfLikeCount = 7;
      final int _cursorIndexOfPlayFormat = 8;
      final int _cursorIndexOfExt1 = 9;
      final int _cursorIndexOfExt2 = 10;
      final int _cursorIndexOfExt3 = 11;
      final int _cursorIndexOfExt4 = 12;
      final int _cursorIndexOfExt5 = 13;
      final int _cursorIndexOfExt6 = 14;
      final int _cursorIndexOfExt7 = 15;
      final int _cursorIndexOfExt8 = 16;
      final int _cursorIndexOfExt9 = 17;
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Only ids that were requested in _map are stored; any other row is skipped.
        if (_map.containsKey(_tmpKey)) {
          final EpisodeEntity _item_1;
          final String _tmpId;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          final String _tmpLordeRexId;
          if (_cursor.isNull(_cursorIndexOfLordeRexId)) {
            _tmpLordeRexId = null;
          } else {
            _tmpLordeRexId = _cursor.getString(_cursorIndexOfLordeRexId);
          }
          final int _tmpOrder;
          _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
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
          final int _tmpDuration;
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
          final String _tmpDesc;
          if (_cursor.isNull(_cursorIndexOfDesc)) {
            _tmpDesc = null;
          } else {
            _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
          }
          final int _tmpLikeCount;
          _tmpLikeCount = _cursor.getInt(_cursorIndexOfLikeCount);
          final String _tmpPlayFormat;
          if (_cursor.isNull(_cursorIndexOfPlayFormat)) {
            _tmpPlayFormat = null;
          } else {
            _tmpPlayFormat = _cursor.getString(_cursorIndexOfPlayFormat);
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
          _item_1 = new EpisodeEntity(_tmpId,_tmpLordeRexId,_tmpOrder,_tmpName,_tmpCover,_tmpDuration,_tmpDesc,_tmpLikeCount,_tmpPlayFormat,_tmpExt1,_tmpExt2,_tmpExt3,_tmpExt4,_tmpExt5,_tmpExt6,_tmpExt7,_tmpExt8,_tmpExt9);
          // This replaces the null value for the key. If several episode rows share an id, the
          // last one read is the one kept.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      // The cursor is closed even when row mapping throws, but the map may then be only partly
      // filled.
      _cursor.close();
    }
  }

  /**
   * No type converters are needed, because every column maps to a string, int, float or boolean
   * that the code above handles directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
