/*
 * Writes and removes single rows of the short_series table through Room. insert rebinds one
 * reusable INSERT OR REPLACE statement with the entity's 22 fields inside a transaction.
 * deleteById borrows a shared compiled DELETE, binds the id, runs it in its own transaction and
 * then hands the statement back.
 */
package app.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import ixdatra.episode.LordeRexEntity;

public final class LordeRexDaoImpl implements LordeRexDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LordeRexEntity> __insertionAdapterOfLordeRexEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public LordeRexDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 22 follow the column list in createQuery, from id to ext9; moving a
    // column in one place but not the other writes values into the wrong columns.
    this.__insertionAdapterOfLordeRexEntity = new EntityInsertionAdapter<LordeRexEntity>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LordeRexEntity entity) {
        // getId is written to the column named id, matching the first name in the INSERT
        // list.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getCover() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCover());
        }
        if (entity.getDesc() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDesc());
        }
        // The counts, flags and status values have no null branch and are all written with
        // bindLong.
        statement.bindLong(5, entity.getCurEpisodeCount());
        statement.bindLong(6, entity.getTargetEpisodeCount());
        statement.bindLong(7, entity.getStartChargePoint());
        statement.bindLong(8, entity.getOnlineStatus());
        statement.bindLong(9, entity.getCompleteStatus());
        statement.bindLong(10, entity.getCollectCount());
        if (entity.getMode() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getMode());
        }
        statement.bindLong(12, entity.getUnlimitedAdUnlock());
        statement.bindLong(13, entity.getVipDramaFlag());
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

      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a uniqueness constraint of
        // the table replaces it, so calling insert again with the same series overwrites the
        // stored row.
        return "INSERT OR REPLACE INTO `short_series` (`id`,`name`,`cover`,`desc`,`curEpisodeCount`,`targetEpisodeCount`,`startChargePoint`,`onlineStatus`,`completeStatus`,`collectCount`,`mode`,`unlimitedAdUnlock`,`vipDramaFlag`,`ext1`,`ext2`,`ext3`,`ext4`,`ext5`,`ext6`,`ext7`,`ext8`,`ext9`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // One compiled statement is kept and reused for every call of deleteById.
        final String _query = "DELETE FROM short_series WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LordeRexEntity series) {
    // Fails fast if called while a suspending transaction is active, because this method opens a
    // blocking transaction of its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, the transaction is never marked successful and endTransaction rolls it
      // back.
      __insertionAdapterOfLordeRexEntity.insert(series);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String seriesId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement for this call; binding happens here, before
    // the transaction opens.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null id binds SQL NULL, and since id = NULL is never true the delete then removes no rows.
    if (seriesId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, seriesId);
    }
    __db.beginTransaction();
    try {
      // Deleting an id that is not stored is not an error; it simply changes no rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction, inside finally, returns the statement for reuse even when
      // the delete throws.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Returns an empty list because the columns hold only strings and numbers, so no type converters
   * are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
