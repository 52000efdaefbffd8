/*
 * Stores and watches per-user video variants of an episode in the episode_video_resource table
 * through Room. Writes go through one reusable INSERT OR REPLACE adapter whose bind step maps each
 * entity field to a numbered placeholder. The batch runs inside a transaction, so it lands all at
 * once or not at all. Reads bind a query to a user and episode and wrap it in a coroutine Flow
 * that reruns it whenever the table changes. Each cursor row is turned back into an entity with
 * the same column set. The insert adapter and both shared delete statements are built once in the
 * constructor against the same database.
 */
package app.dao;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;
import ixdatra.episode.EpisodeVideoResourceEntity;

public final class EpisodeVideoResourceDaoImpl implements EpisodeVideoResourceDao {
  /**
   * Database that every statement here is compiled against and every transaction is opened on.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert statement that is rebound for each entity, so bind must set all 21
   * placeholders on every call.
   */
  private final EntityInsertionAdapter<EpisodeVideoResourceEntity> __insertionAdapterOfEpisodeVideoResourceEntity;

  /**
   * Holds a DELETE keyed on both user and episode; SharedSQLiteStatement hands the compiled
   * statement out through acquire and takes it back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserAndEpisode;

  /**
   * Same pattern as above, but this DELETE removes every row for one user regardless of episode.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUser;

  public EpisodeVideoResourceDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Placeholder positions in bind follow the column order of the INSERT list in createQuery:
    // position 1 is usr and 21 is ext9, so reordering one without the other writes values into the
    // wrong columns.
    this.__insertionAdapterOfEpisodeVideoResourceEntity = new EntityInsertionAdapter<EpisodeVideoResourceEntity>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EpisodeVideoResourceEntity entity) {
        // Each nullable string is checked first because a null field must be written as SQL NULL
        // instead of being passed to bindString.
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
        if (entity.getDefinition() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDefinition());
        }
        if (entity.getCodec() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCodec());
        }
        // Numeric fields have no null branch; bitrate, height and width are read back with getInt,
        // yet all are written with bindLong.
        statement.bindLong(5, entity.getBitrate());
        if (entity.getFormat() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getFormat());
        }
        statement.bindLong(7, entity.getHeight());
        statement.bindLong(8, entity.getWidth());
        // SQLite has no boolean type, so isVip is stored as an integer: true becomes 1 and false
        // becomes 0.
        final int _tmp = entity.isVip() ? 1 : 0;
        statement.bindLong(9, _tmp);
        if (entity.getPlayUrl() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPlayUrl());
        }
        if (entity.getQuality() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getQuality());
        }
        // size is bound with bindLong and read back with getLong, keeping its full long range.
        statement.bindLong(12, entity.getSize());
        if (entity.getExt1() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getExt1());
        }
        if (entity.getExt2() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getExt2());
        }
        if (entity.getExt3() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getExt3());
        }
        if (entity.getExt4() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getExt4());
        }
        if (entity.getExt5() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getExt5());
        }
        if (entity.getExt6() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getExt6());
        }
        if (entity.getExt7() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getExt7());
        }
        if (entity.getExt8() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getExt8());
        }
        if (entity.getExt9() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getExt9());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a new row that collides with an existing one on a uniqueness constraint
        // of the table removes the old row, so re-inserting the same resource overwrites it
        // instead of failing.
        return "INSERT OR REPLACE INTO `episode_video_resource` (`usr`,`episodeId`,`definition`,`codec`,`bitrate`,`format`,`height`,`width`,`isVip`,`playUrl`,`quality`,`size`,`ext1`,`ext2`,`ext3`,`ext4`,`ext5`,`ext6`,`ext7`,`ext8`,`ext9`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfDeleteByUserAndEpisode = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM episode_video_resource WHERE usr = ? AND episodeId = ?";
        return _query;
      }
    };
    // Both deletes bind usr at position 1; the one above also binds episodeId at position 2.
    this.__preparedStmtOfDeleteByUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM episode_video_resource WHERE usr = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<EpisodeVideoResourceEntity> data) {
    // Fails fast if called while a suspending transaction is active, because this method opens a
    // blocking transaction of its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes through one transaction: if any row throws, setTransactionSuccessful
      // is skipped and endTransaction rolls back every row already inserted; an empty list commits
      // nothing.
      __insertionAdapterOfEpisodeVideoResourceEntity.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction is always closed, committing only when
      // it was marked successful.
      __db.endTransaction();
    }
  }

  /**
   * Emits the matching rows as a list, then a fresh list after each change to
   * episode_video_resource. SQL comparison with NULL is never true, so passing null for usr or
   * episodeId binds NULL and yields an empty list instead of matching rows whose column is null.
   */
  @Override
  public Flow<List<EpisodeVideoResourceEntity>> observeVideoResources(final String usr,
      final String episodeId) {
    final String _sql = "SELECT * FROM episode_video_resource WHERE usr = ? AND episodeId = ?";
    // The query comes from a pool sized for two arguments, and both bindings below must be set
    // before the flow first runs it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (usr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, usr);
    }
    _argIndex = 2;
    if (episodeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, episodeId);
    }
    // false means the query runs outside a transaction; the table array names what to watch, so
    // writes such as insertAll make the Flow rerun call and emit again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"episode_video_resource"}, new Callable<List<EpisodeVideoResourceEntity>>() {
      @Override
      @NonNull
      public List<EpisodeVideoResourceEntity> call() throws Exception {
        // Each run reuses the same bound statement, so every emission reflects the table as it is
        // at that moment.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run instead of once per row; a missing
          // column throws instead of reading the wrong data.
          final int _cursorIndexOfUsr = CursorUtil.getColumnIndexOrThrow(_cursor, "usr");
          final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
          final int _cursorIndexOfDefinition = CursorUtil.getColumnIndexOrThrow(_cursor, "definition");
          final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
          final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfIsVip = CursorUtil.getColumnIndexOrThrow(_cursor, "isVip");
          final int _cursorIndexOfPlayUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playUrl");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfExt1 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext1");
          final int _cursorIndexOfExt2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext2");
          final int _cursorIndexOfExt3 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext3");
          final int _cursorIndexOfExt4 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext4");
          final int _cursorIndexOfExt5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext5");
          final int _cursorIndexOfExt6 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext6");
          final int _cursorIndexOfExt7 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext7");
          final int _cursorIndexOfExt8 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext8");
          final int _cursorIndexOfExt9 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext9");
          // getCount presizes the list; with no matching rows the loop is skipped and an empty
          // list is emitted.
          final List<EpisodeVideoResourceEntity> _result = new ArrayList<EpisodeVideoResourceEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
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
            final String _tmpDefinition;
            if (_cursor.isNull(_cursorIndexOfDefinition)) {
              _tmpDefinition = null;
            } else {
              _tmpDefinition = _cursor.getString(_cursorIndexOfDefinition);
            }
            final String _tmpCodec;
            if (_cursor.isNull(_cursorIndexOfCodec)) {
              _tmpCodec = null;
            } else {
              _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            }
            // Numeric columns are read without a null check, so these fields can never come back
            // null.
            final int _tmpBitrate;
            _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate);
            final String _tmpFormat;
            if (_cursor.isNull(_cursorIndexOfFormat)) {
              _tmpFormat = null;
            } else {
              _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            }
            final int _tmpHeight;
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final boolean _tmpIsVip;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsVip);
            // Any non-zero integer reads as true, so a stored 1 or 5 both give isVip true and only
            // 0 gives false.
            _tmpIsVip = _tmp != 0;
            final String _tmpPlayUrl;
            if (_cursor.isNull(_cursorIndexOfPlayUrl)) {
              _tmpPlayUrl = null;
            } else {
              _tmpPlayUrl = _cursor.getString(_cursorIndexOfPlayUrl);
            }
            final String _tmpQuality;
            if (_cursor.isNull(_cursorIndexOfQuality)) {
              _tmpQuality = null;
            } else {
              _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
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
            // Arguments are positional: the same 21 fields in the same order as the INSERT
            // columns, from usr to ext9.
            _result.add(new EpisodeVideoResourceEntity(_tmpUsr,_tmpEpisodeId,_tmpDefinition,_tmpCodec,_tmpBitrate,_tmpFormat,_tmpHeight,_tmpWidth,_tmpIsVip,_tmpPlayUrl,_tmpQuality,_tmpSize,_tmpExt1,_tmpExt2,_tmpExt3,_tmpExt4,_tmpExt5,_tmpExt6,_tmpExt7,_tmpExt8,_tmpExt9));
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if a column lookup or read throws.
          _cursor.close();
        }
      }

      // The pooled query is handed back only when this Callable is garbage collected, because the
      // flow may rerun it for as long as it is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list because every column maps to a string, int, long or boolean, so no type
   * converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
