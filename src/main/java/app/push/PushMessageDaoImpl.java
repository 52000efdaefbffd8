/*
 * Stores push notification messages in the Room table push_message and reads them back as
 * PushMessageEntity objects. The constructor builds, once, an insertion adapter and a set of
 * shared SQL statements against the given RoomDatabase. Each write method acquires its statement,
 * binds arguments, runs it inside a transaction and releases it afterwards. getAll runs a plain
 * query and turns every row into an entity, newest first. The 34 columns must keep the same order
 * in the INSERT column list, the bind indices and the entity constructor call in getAll.
 */
package app.push;

import android.database.Cursor;

import androidx.annotation.NonNull;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class PushMessageDaoImpl implements PushMessageDao {
  // Database that every statement is compiled against and every transaction in this class begins
  // and ends on.
  private final RoomDatabase __db;

  // Writes whole entities with INSERT OR REPLACE: if a new row collides with an existing row on a
  // primary key or unique constraint, the old row is replaced rather than the insert failing.
  private final EntityInsertionAdapter<PushMessageEntity> __insertionAdapterOfPushMessageEntity;

  // Reusable compiled statements; each one is taken with acquire and must be handed back with
  // release so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPushId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfMarkAsRead;

  // Only builds the adapter and statement wrappers; no SQL runs here, and each query string is
  // produced by createQuery when the wrapper needs it.
  public PushMessageDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPushMessageEntity = new EntityInsertionAdapter<PushMessageEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Column names map by position to the 34 placeholders, so the n-th column gets bind index
        // n in bind below; adding or reordering a column means changing this list, the bind
        // indices and getAll together.
        return "INSERT OR REPLACE INTO `push_message` (`id`,`pushId`,`pushBatchId`,`redirect`,`url`,`positionNumber`,`contentId`,`title`,`body`,`image`,`foldStyleType`,`foldStyleImgUrl`,`foldStyleText`,`unfoldStyleText`,`soundName`,`pushChannelType`,`notificationType`,`unfoldStyleLayout`,`unfoldStyleImgUrl`,`icon`,`iconText`,`cachePush`,`vibrate`,`noClear`,`priority`,`countdownSeconds`,`clearHistory`,`rawDataJson`,`rawNotificationJson`,`receivedTime`,`isRead`,`field1`,`field2`,`field3`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 34 placeholders from one entity: nullable strings become SQL NULL when absent,
      // numbers are bound as longs and booleans as 1 or 0.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final PushMessageEntity entity) {
        // The null check is needed because bindString does not take null; an entity whose id is
        // null is stored with a NULL id column.
        if (entity.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getId());
        }
        if (entity.getPushId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getPushId());
        }
        if (entity.getPushBatchId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getPushBatchId());
        }
        if (entity.getRedirect() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getRedirect());
        }
        if (entity.getUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getUrl());
        }
        // positionNumber is a primitive int, so it has no null branch and is widened to long for
        // binding.
        stmt.bindLong(6, entity.getPositionNumber());
        if (entity.getContentId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getContentId());
        }
        if (entity.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.getTitle());
        }
        if (entity.getBody() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.getBody());
        }
        if (entity.getImage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getImage());
        }
        if (entity.getFoldStyleType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getFoldStyleType());
        }
        if (entity.getFoldStyleImgUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.getFoldStyleImgUrl());
        }
        if (entity.getFoldStyleText() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.getFoldStyleText());
        }
        if (entity.getUnfoldStyleText() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.getUnfoldStyleText());
        }
        if (entity.getSoundName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, entity.getSoundName());
        }
        if (entity.getPushChannelType() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.getPushChannelType());
        }
        if (entity.getNotificationType() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, entity.getNotificationType());
        }
        if (entity.getUnfoldStyleLayout() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, entity.getUnfoldStyleLayout());
        }
        if (entity.getUnfoldStyleImgUrl() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, entity.getUnfoldStyleImgUrl());
        }
        if (entity.getIcon() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, entity.getIcon());
        }
        if (entity.getIconText() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, entity.getIconText());
        }
        // Booleans are stored as integers, true as 1 and false as 0; getAll turns them back with a
        // non-zero test, so a stored 2 would also read as true.
        final int _cachePushInt = entity.getCachePush() ? 1 : 0;
        stmt.bindLong(22, _cachePushInt);
        final int _vibrateInt = entity.getVibrate() ? 1 : 0;
        stmt.bindLong(23, _vibrateInt);
        final int _noClearInt = entity.getNoClear() ? 1 : 0;
        stmt.bindLong(24, _noClearInt);
        if (entity.getPriority() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, entity.getPriority());
        }
        // countdownSeconds is a primitive int bound as long, so an entity can never store NULL
        // here.
        stmt.bindLong(26, entity.getCountdownSeconds());
        final int _clearHistoryInt = entity.getClearHistory() ? 1 : 0;
        stmt.bindLong(27, _clearHistoryInt);
        if (entity.getRawDataJson() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, entity.getRawDataJson());
        }
        if (entity.getRawNotificationJson() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, entity.getRawNotificationJson());
        }
        // receivedTime is the long that getAll sorts on descending and that the older-than delete
        // compares against.
        stmt.bindLong(30, entity.getReceivedTime());
        // isRead is stored as 1 or 0, the same encoding the mark-as-read statement writes when it
        // sets the column to 1.
        final int _isReadInt = entity.isRead() ? 1 : 0;
        stmt.bindLong(31, _isReadInt);
        // The extra1 to extra3 properties are stored in columns field1 to field3; getAll reads
        // those column names back into the same properties.
        if (entity.getExtra1() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, entity.getExtra1());
        }
        if (entity.getExtra2() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, entity.getExtra2());
        }
        if (entity.getExtra3() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, entity.getExtra3());
        }
      }
    };
    // Removes the row whose id column equals the single bound argument.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM push_message WHERE id = ?";
        return _query;
      }
    };
    // Removes every row whose pushId equals the bound argument, which may be more than one row if
    // several messages share a pushId.
    this.__preparedStmtOfDeleteByPushId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM push_message WHERE pushId = ?";
        return _query;
      }
    };
    // The comparison is strict: with a bound value of 1000, a row received at 999 is deleted and a
    // row received at 1000 is kept.
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM push_message WHERE receivedTime < ?";
        return _query;
      }
    };
    // No WHERE clause, so it empties the table in one statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM push_message";
        return _query;
      }
    };
    // Sets isRead to 1 whatever its current value, so running it twice on the same id leaves the
    // row unchanged the second time.
    this.__preparedStmtOfMarkAsRead = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE push_message SET isRead = 1 WHERE id = ?";
        return _query;
      }
    };
  }

  // Empty because every column is a string, int, long or boolean that the binding and reading code
  // handles directly, with no custom type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Runs the single insert in its own transaction; if the adapter throws, setTransactionSuccessful
  // is skipped and endTransaction rolls the write back.
  @Override
  public void insert(final PushMessageEntity message) {
    // Fails fast if the calling thread is inside a suspending (coroutine) transaction, where this
    // blocking call must not be made.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushMessageEntity.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // A null pushId is bound as SQL NULL, and because pushId = NULL is never true in SQL, that call
  // deletes nothing.
  @Override
  public void deleteByPushId(final String pushId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; the finally block releases it even when the delete
    // throws, so the statement is not left held by a failed call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPushId.acquire();
    int _argIndex = 1;
    if (pushId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pushId);
    }
    // Arguments are bound before the transaction starts, so only executeUpdateDelete runs inside
    // it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release happens after endTransaction so the statement is not returned for reuse while its
      // transaction is still open.
      __preparedStmtOfDeleteByPushId.release(_stmt);
    }
  }

  // Deletes every row inside a transaction, following the same acquire, run, commit and release
  // order as deleteByPushId.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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

  // Returns every stored message, most recent receivedTime first; an empty table yields an empty
  // list, never null.
  @Override
  public List<PushMessageEntity> getAll() {
    final String _sql = "SELECT * FROM push_message ORDER BY receivedTime DESC";
    // The 0 is the number of bind arguments, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Opens the cursor on the calling thread; the try block guarantees it is closed and the query
    // object released on every path.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the row loop; getColumnIndexOrThrow throws if a
      // column is absent, so a table missing a column fails before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPushId = CursorUtil.getColumnIndexOrThrow(_cursor, "pushId");
      final int _cursorIndexOfPushBatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "pushBatchId");
      final int _cursorIndexOfRedirect = CursorUtil.getColumnIndexOrThrow(_cursor, "redirect");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfPositionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "positionNumber");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfFoldStyleType = CursorUtil.getColumnIndexOrThrow(_cursor, "foldStyleType");
      final int _cursorIndexOfFoldStyleImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "foldStyleImgUrl");
      final int _cursorIndexOfFoldStyleText = CursorUtil.getColumnIndexOrThrow(_cursor, "foldStyleText");
      final int _cursorIndexOfUnfoldStyleText = CursorUtil.getColumnIndexOrThrow(_cursor, "unfoldStyleText");
      final int _cursorIndexOfSoundName = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName");
      final int _cursorIndexOfPushChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "pushChannelType");
      final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
      final int _cursorIndexOfUnfoldStyleLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "unfoldStyleLayout");
      final int _cursorIndexOfUnfoldStyleImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "unfoldStyleImgUrl");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfIconText = CursorUtil.getColumnIndexOrThrow(_cursor, "iconText");
      final int _cursorIndexOfCachePush = CursorUtil.getColumnIndexOrThrow(_cursor, "cachePush");
      final int _cursorIndexOfVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "vibrate");
      final int _cursorIndexOfNoClear = CursorUtil.getColumnIndexOrThrow(_cursor, "noClear");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfCountdownSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "countdownSeconds");
      final int _cursorIndexOfClearHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "clearHistory");
      final int _cursorIndexOfRawDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "rawDataJson");
      final int _cursorIndexOfRawNotificationJson = CursorUtil.getColumnIndexOrThrow(_cursor, "rawNotificationJson");
      final int _cursorIndexOfReceivedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receivedTime");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      // The field1 to field3 columns are read into the extra1 to extra3 slots, matching how bind
      // stored them.
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "field1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "field2");
      final int _cursorIndexOfExtra3 = CursorUtil.getColumnIndexOrThrow(_cursor, "field3");
      // Sizes the list to the row count up front so adding rows does not grow the backing array.
      final List<PushMessageEntity> _result = new ArrayList<PushMessageEntity>(_cursor.getCount());
      // moveToNext starts before the first row and returns false after the last, so the loop
      // visits each row once and is skipped for an empty result.
      while (_cursor.moveToNext()) {
        final PushMessageEntity _item;
        final String _tmpId;
        // String columns are checked with isNull first so a SQL NULL becomes a Java null rather
        // than whatever getString would return.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpPushId;
        if (_cursor.isNull(_cursorIndexOfPushId)) {
          _tmpPushId = null;
        } else {
          _tmpPushId = _cursor.getString(_cursorIndexOfPushId);
        }
        final String _tmpPushBatchId;
        if (_cursor.isNull(_cursorIndexOfPushBatchId)) {
          _tmpPushBatchId = null;
        } else {
          _tmpPushBatchId = _cursor.getString(_cursorIndexOfPushBatchId);
        }
        final String _tmpRedirect;
        if (_cursor.isNull(_cursorIndexOfRedirect)) {
          _tmpRedirect = null;
        } else {
          _tmpRedirect = _cursor.getString(_cursorIndexOfRedirect);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final int _tmpPositionNumber;
        // Primitive columns are read without a null check because the entity takes an int here.
        _tmpPositionNumber = _cursor.getInt(_cursorIndexOfPositionNumber);
        final String _tmpContentId;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        final String _tmpImage;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
        }
        final String _tmpFoldStyleType;
        if (_cursor.isNull(_cursorIndexOfFoldStyleType)) {
          _tmpFoldStyleType = null;
        } else {
          _tmpFoldStyleType = _cursor.getString(_cursorIndexOfFoldStyleType);
        }
        final String _tmpFoldStyleImgUrl;
        if (_cursor.isNull(_cursorIndexOfFoldStyleImgUrl)) {
          _tmpFoldStyleImgUrl = null;
        } else {
          _tmpFoldStyleImgUrl = _cursor.getString(_cursorIndexOfFoldStyleImgUrl);
        }
        final String _tmpFoldStyleText;
        if (_cursor.isNull(_cursorIndexOfFoldStyleText)) {
          _tmpFoldStyleText = null;
        } else {
          _tmpFoldStyleText = _cursor.getString(_cursorIndexOfFoldStyleText);
        }
        final String _tmpUnfoldStyleText;
        if (_cursor.isNull(_cursorIndexOfUnfoldStyleText)) {
          _tmpUnfoldStyleText = null;
        } else {
          _tmpUnfoldStyleText = _cursor.getString(_cursorIndexOfUnfoldStyleText);
        }
        final String _tmpSoundName;
        if (_cursor.isNull(_cursorIndexOfSoundName)) {
          _tmpSoundName = null;
        } else {
          _tmpSoundName = _cursor.getString(_cursorIndexOfSoundName);
        }
        final String _tmpPushChannelType;
        if (_cursor.isNull(_cursorIndexOfPushChannelType)) {
          _tmpPushChannelType = null;
        } else {
          _tmpPushChannelType = _cursor.getString(_cursorIndexOfPushChannelType);
        }
        final String _tmpNotificationType;
        if (_cursor.isNull(_cursorIndexOfNotificationType)) {
          _tmpNotificationType = null;
        } else {
          _tmpNotificationType = _cursor.getString(_cursorIndexOfNotificationType);
        }
        final String _tmpUnfoldStyleLayout;
        if (_cursor.isNull(_cursorIndexOfUnfoldStyleLayout)) {
          _tmpUnfoldStyleLayout = null;
        } else {
          _tmpUnfoldStyleLayout = _cursor.getString(_cursorIndexOfUnfoldStyleLayout);
        }
        final String _tmpUnfoldStyleImgUrl;
        if (_cursor.isNull(_cursorIndexOfUnfoldStyleImgUrl)) {
          _tmpUnfoldStyleImgUrl = null;
        } else {
          _tmpUnfoldStyleImgUrl = _cursor.getString(_cursorIndexOfUnfoldStyleImgUrl);
        }
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        final String _tmpIconText;
        if (_cursor.isNull(_cursorIndexOfIconText)) {
          _tmpIconText = null;
        } else {
          _tmpIconText = _cursor.getString(_cursorIndexOfIconText);
        }
        // Each boolean column is read as an int and turned back with a non-zero test: a stored 1
        // gives true and a stored 0 gives false.
        final boolean _tmpCachePush;
        final int _cachePushInt;
        _cachePushInt = _cursor.getInt(_cursorIndexOfCachePush);
        _tmpCachePush = _cachePushInt != 0;
        final boolean _tmpVibrate;
        final int _vibrateInt;
        _vibrateInt = _cursor.getInt(_cursorIndexOfVibrate);
        _tmpVibrate = _vibrateInt != 0;
        final boolean _tmpNoClear;
        final int _noClearInt;
        _noClearInt = _cursor.getInt(_cursorIndexOfNoClear);
        _tmpNoClear = _noClearInt != 0;
        final String _tmpPriority;
        if (_cursor.isNull(_cursorIndexOfPriority)) {
          _tmpPriority = null;
        } else {
          _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
        }
        final int _tmpCountdownSeconds;
        // countdownSeconds is read as an int, the same type bind stored it from.
        _tmpCountdownSeconds = _cursor.getInt(_cursorIndexOfCountdownSeconds);
        final boolean _tmpClearHistory;
        final int _clearHistoryInt;
        _clearHistoryInt = _cursor.getInt(_cursorIndexOfClearHistory);
        _tmpClearHistory = _clearHistoryInt != 0;
        final String _tmpRawDataJson;
        if (_cursor.isNull(_cursorIndexOfRawDataJson)) {
          _tmpRawDataJson = null;
        } else {
          _tmpRawDataJson = _cursor.getString(_cursorIndexOfRawDataJson);
        }
        final String _tmpRawNotificationJson;
        if (_cursor.isNull(_cursorIndexOfRawNotificationJson)) {
          _tmpRawNotificationJson = null;
        } else {
          _tmpRawNotificationJson = _cursor.getString(_cursorIndexOfRawNotificationJson);
        }
        final long _tmpReceivedTime;
        // receivedTime is read as a long so the full value written by bindLong comes back, and
        // results arrive in descending order of this value.
        _tmpReceivedTime = _cursor.getLong(_cursorIndexOfReceivedTime);
        final boolean _tmpIsRead;
        final int _isReadInt;
        // isRead follows the same non-zero rule, so rows updated by the mark-as-read statement
        // come back with isRead true.
        _isReadInt = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _isReadInt != 0;
        final String _tmpExtra1;
        if (_cursor.isNull(_cursorIndexOfExtra1)) {
          _tmpExtra1 = null;
        } else {
          _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        }
        final String _tmpExtra2;
        if (_cursor.isNull(_cursorIndexOfExtra2)) {
          _tmpExtra2 = null;
        } else {
          _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        }
        final String _tmpExtra3;
        if (_cursor.isNull(_cursorIndexOfExtra3)) {
          _tmpExtra3 = null;
        } else {
          _tmpExtra3 = _cursor.getString(_cursorIndexOfExtra3);
        }
        // The argument order must match the entity constructor exactly; since most arguments are
        // strings, swapping two of them would still compile but would put values in the wrong
        // fields.
        _item = new PushMessageEntity(_tmpId,_tmpPushId,_tmpPushBatchId,_tmpRedirect,_tmpUrl,_tmpPositionNumber,_tmpContentId,_tmpTitle,_tmpBody,_tmpImage,_tmpFoldStyleType,_tmpFoldStyleImgUrl,_tmpFoldStyleText,_tmpUnfoldStyleText,_tmpSoundName,_tmpPushChannelType,_tmpNotificationType,_tmpUnfoldStyleLayout,_tmpUnfoldStyleImgUrl,_tmpIcon,_tmpIconText,_tmpCachePush,_tmpVibrate,_tmpNoClear,_tmpPriority,_tmpCountdownSeconds,_tmpClearHistory,_tmpRawDataJson,_tmpRawNotificationJson,_tmpReceivedTime,_tmpIsRead,_tmpExtra1,_tmpExtra2,_tmpExtra3);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even if a column lookup
      // throws partway through.
      _cursor.close();
      _statement.release();
    }
  }
}
