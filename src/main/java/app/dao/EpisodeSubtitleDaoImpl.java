/*
 * Stores and reads subtitle rows for episodes in the Room table episode_subtitle. insertAll writes
 * a batch in one transaction using an INSERT OR REPLACE adapter, whose bind step maps the 17
 * entity fields to placeholders. observeSubtitles returns a Flow that re-runs a SELECT by
 * episodeId each time the table changes, rebuilding every row into an entity. All statements run
 * against the single RoomDatabase passed to the constructor, and the constructor also prepares a
 * reusable DELETE keyed by episodeId.
 */
package app.dao;

import android.database.Cursor;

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

import ixdatra.episode.EpisodeSubtitleEntity;

public final class EpisodeSubtitleDaoImpl implements EpisodeSubtitleDao {
   /**
    * The one database that the insertion adapter, the delete statement and the flow query all run
    * against.
    */
   private final RoomDatabase __db;
   /**
    * Compiles the INSERT once and reuses it for each entity in a batch, calling bind for every
    * row.
    */
   private final EntityInsertionAdapter<EpisodeSubtitleEntity> __insertionAdapterOfEpisodeSubtitleEntity;
   /**
    * Shared DELETE for one episode's rows; Room hands out one compiled statement at a time and
    * builds a new one if it is already in use.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteByEpisode;

   public EpisodeSubtitleDaoImpl(final RoomDatabase __db) {
      super();
      this.__db = __db;
      this.__insertionAdapterOfEpisodeSubtitleEntity = new EntityInsertionAdapter<EpisodeSubtitleEntity>(__db) {
         @Override
         public String createQuery() {
            // The column order here fixes the placeholder indices 1 to 17 used in bind, so adding
            // or moving a column means changing both together; OR REPLACE deletes any row that
            // conflicts on a unique key before inserting the new one.
            return "INSERT OR REPLACE INTO `episode_subtitle` (`urlFileHash`,`episodeId`,`subId`,`format`,`language`,`languageId`,`url`,`displayLanguage`,`ext1`,`ext2`,`ext3`,`ext4`,`ext5`,`ext6`,`ext7`,`ext8`,`ext9`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(final SupportSQLiteStatement statement, final EpisodeSubtitleEntity entity) {
            // Each nullable string is bound with bindNull when absent, so a null field is stored
            // as SQL NULL instead of being passed to bindString.
            if (entity.getUrlFileHash() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.getUrlFileHash());
            }

            if (entity.getEpisodeId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getEpisodeId());
            }

            // subId comes back as a primitive int and is widened to long, so it has no null
            // branch.
            statement.bindLong(3, entity.getSubId());
            if (entity.getFormat() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getFormat());
            }

            if (entity.getLanguage() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getLanguage());
            }

            // languageId is also a primitive, so it is always bound as a number.
            statement.bindLong(6, entity.getLanguageId());
            if (entity.getUrl() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getUrl());
            }

            if (entity.getDisplayLanguage() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, entity.getDisplayLanguage());
            }

            // The nine ext fields take placeholders 9 to 17 in order; ext1 to 9, ext9 to 17.
            if (entity.getExt1() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, entity.getExt1());
            }

            if (entity.getExt2() == null) {
               statement.bindNull(10);
            } else {
               statement.bindString(10, entity.getExt2());
            }

            if (entity.getExt3() == null) {
               statement.bindNull(11);
            } else {
               statement.bindString(11, entity.getExt3());
            }

            if (entity.getExt4() == null) {
               statement.bindNull(12);
            } else {
               statement.bindString(12, entity.getExt4());
            }

            if (entity.getExt5() == null) {
               statement.bindNull(13);
            } else {
               statement.bindString(13, entity.getExt5());
            }

            if (entity.getExt6() == null) {
               statement.bindNull(14);
            } else {
               statement.bindString(14, entity.getExt6());
            }

            if (entity.getExt7() == null) {
               statement.bindNull(15);
            } else {
               statement.bindString(15, entity.getExt7());
            }

            if (entity.getExt8() == null) {
               statement.bindNull(16);
            } else {
               statement.bindString(16, entity.getExt8());
            }

            if (entity.getExt9() == null) {
               statement.bindNull(17);
            } else {
               statement.bindString(17, entity.getExt9());
            }

         }
      };
      this.__preparedStmtOfDeleteByEpisode = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // The single placeholder takes the episodeId; every subtitle row of that episode
            // matches and is removed.
            String query = "DELETE FROM episode_subtitle WHERE episodeId = ?";
            return query;
         }
      };
   }

   /**
    * No type converters are needed because every column maps straight to a String or int.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public void insertAll(final List<EpisodeSubtitleEntity> items) {
      // Rejects a call made inside a coroutine-based transaction, where this blocking write would
      // run outside that transaction's control.
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         // All items share one transaction: if the third of five inserts throws,
         // setTransactionSuccessful is skipped and endTransaction rolls back the first two as
         // well; an empty list commits nothing.
         this.__insertionAdapterOfEpisodeSubtitleEntity.insert(items);
         this.__db.setTransactionSuccessful();
      } finally {
         // Runs even when an insert throws, so the transaction is always closed and the database
         // is not left locked.
         this.__db.endTransaction();
      }

   }

   @Override
   public Flow<List<EpisodeSubtitleEntity>> observeSubtitles(final String episodeId) {
      String _sql = "SELECT * FROM episode_subtitle WHERE episodeId = ?";
      // The second argument is the number of bind arguments; the query object comes from a pool
      // shared by the database.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      // A null episodeId is bound as NULL, and since episodeId = NULL is never true in SQL, the
      // flow then emits only empty lists.
      if (episodeId == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, episodeId);
      }

      // Writes to any table listed here invalidate the flow and make it run call again and emit a
      // fresh list.
      String[] _tableNames = new String[]{"episode_subtitle"};
      // The false argument means the query is not wrapped in a transaction; each emission is a
      // separate read.
      return CoroutinesRoom.createFlow(this.__db, false, _tableNames, new Callable<List<EpisodeSubtitleEntity>>() {
         @Override
         public List<EpisodeSubtitleEntity> call() throws Exception {
            // The cursor is read directly rather than copied, with no cancellation signal.
            Cursor _cursor = DBUtil.query(__db, _statement, false, null);

            List<EpisodeSubtitleEntity> _result;
            try {
               // Columns are looked up by name once per run and a missing one throws, so the order
               // of columns returned by SELECT * does not matter.
               int _cursorIndexOfUrlFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "urlFileHash");
               int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
               int _cursorIndexOfSubId = CursorUtil.getColumnIndexOrThrow(_cursor, "subId");
               int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
               int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
               int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "languageId");
               int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
               int _cursorIndexOfDisplayLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "displayLanguage");
               int _cursorIndexOfExt1 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext1");
               int _cursorIndexOfExt2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext2");
               int _cursorIndexOfExt3 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext3");
               int _cursorIndexOfExt4 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext4");
               int _cursorIndexOfExt5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext5");
               int _cursorIndexOfExt6 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext6");
               int _cursorIndexOfExt7 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext7");
               int _cursorIndexOfExt8 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext8");
               int _cursorIndexOfExt9 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext9");
               // Sized to the row count so the list does not grow while rows are added.
               _result = new ArrayList<>(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  String _tmpUrlFileHash;
                  if (_cursor.isNull(_cursorIndexOfUrlFileHash)) {
                     _tmpUrlFileHash = null;
                  } else {
                     _tmpUrlFileHash = _cursor.getString(_cursorIndexOfUrlFileHash);
                  }

                  String _tmpEpisodeId;
                  if (_cursor.isNull(_cursorIndexOfEpisodeId)) {
                     _tmpEpisodeId = null;
                  } else {
                     _tmpEpisodeId = _cursor.getString(_cursorIndexOfEpisodeId);
                  }

                  // The cursor has no null check for this int column; on Android getInt returns 0
                  // for a NULL value.
                  int _tmpSubId = _cursor.getInt(_cursorIndexOfSubId);
                  String _tmpFormat;
                  if (_cursor.isNull(_cursorIndexOfFormat)) {
                     _tmpFormat = null;
                  } else {
                     _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
                  }

                  String _tmpLanguage;
                  if (_cursor.isNull(_cursorIndexOfLanguage)) {
                     _tmpLanguage = null;
                  } else {
                     _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                  }

                  int _tmpLanguageId = _cursor.getInt(_cursorIndexOfLanguageId);
                  String _tmpUrl;
                  if (_cursor.isNull(_cursorIndexOfUrl)) {
                     _tmpUrl = null;
                  } else {
                     _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                  }

                  String _tmpDisplayLanguage;
                  if (_cursor.isNull(_cursorIndexOfDisplayLanguage)) {
                     _tmpDisplayLanguage = null;
                  } else {
                     _tmpDisplayLanguage = _cursor.getString(_cursorIndexOfDisplayLanguage);
                  }

                  String _tmpExt1;
                  if (_cursor.isNull(_cursorIndexOfExt1)) {
                     _tmpExt1 = null;
                  } else {
                     _tmpExt1 = _cursor.getString(_cursorIndexOfExt1);
                  }

                  String _tmpExt2;
                  if (_cursor.isNull(_cursorIndexOfExt2)) {
                     _tmpExt2 = null;
                  } else {
                     _tmpExt2 = _cursor.getString(_cursorIndexOfExt2);
                  }

                  String _tmpExt3;
                  if (_cursor.isNull(_cursorIndexOfExt3)) {
                     _tmpExt3 = null;
                  } else {
                     _tmpExt3 = _cursor.getString(_cursorIndexOfExt3);
                  }

                  String _tmpExt4;
                  if (_cursor.isNull(_cursorIndexOfExt4)) {
                     _tmpExt4 = null;
                  } else {
                     _tmpExt4 = _cursor.getString(_cursorIndexOfExt4);
                  }

                  String _tmpExt5;
                  if (_cursor.isNull(_cursorIndexOfExt5)) {
                     _tmpExt5 = null;
                  } else {
                     _tmpExt5 = _cursor.getString(_cursorIndexOfExt5);
                  }

                  String _tmpExt6;
                  if (_cursor.isNull(_cursorIndexOfExt6)) {
                     _tmpExt6 = null;
                  } else {
                     _tmpExt6 = _cursor.getString(_cursorIndexOfExt6);
                  }

                  String _tmpExt7;
                  if (_cursor.isNull(_cursorIndexOfExt7)) {
                     _tmpExt7 = null;
                  } else {
                     _tmpExt7 = _cursor.getString(_cursorIndexOfExt7);
                  }

                  String _tmpExt8;
                  if (_cursor.isNull(_cursorIndexOfExt8)) {
                     _tmpExt8 = null;
                  } else {
                     _tmpExt8 = _cursor.getString(_cursorIndexOfExt8);
                  }

                  String _tmpExt9;
                  if (_cursor.isNull(_cursorIndexOfExt9)) {
                     _tmpExt9 = null;
                  } else {
                     _tmpExt9 = _cursor.getString(_cursorIndexOfExt9);
                  }

                  // Arguments are positional and must match the entity constructor's order, which
                  // follows the column order used in the INSERT.
                  _result.add(new EpisodeSubtitleEntity(_tmpUrlFileHash, _tmpEpisodeId, _tmpSubId, _tmpFormat, _tmpLanguage, _tmpLanguageId, _tmpUrl, _tmpDisplayLanguage, _tmpExt1, _tmpExt2, _tmpExt3, _tmpExt4, _tmpExt5, _tmpExt6, _tmpExt7, _tmpExt8, _tmpExt9));
               }
            } finally {
               // Closed in finally so a mapping error still frees the cursor before the exception
               // reaches the flow collector.
               _cursor.close();
            }

            return _result;
         }

         @Override
         protected void finalize() {
            // The flow may run the query many times, so the pooled statement can't be released
            // after the first run; it goes back to the pool only when this callable is
            // garbage-collected.
            _statement.release();
         }
      });
   }

}
