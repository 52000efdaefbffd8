/*
 * Maps PvVideoItemBean objects to rows of one flat table and back. Writes go through the
 * insertion, update and deletion adapters, which bind entity fields by position and flatten the
 * nested socialize, author and collection objects into column groups 34 to 38, 39 to 42 and 43 to
 * 52. Three shared statements delete one owner's rows, delete every row, or move rows from one
 * owner to another. queryHistory reads one page for an owner and rebuilds each nested object only
 * when at least one of its columns holds a value. All of them work on the one RoomDatabase given
 * to the constructor.
 */
package app.storage;

import videohistory.PvVideoItemBean;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torbedor.read.welriria.mine.entity.PvCollectionEntity;
import com.torbedor.read.welriria.mine.entity.PvSocializeInfoBean;
import com.torbedor.read.welriria.mine.entity.PvVideoAuthorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data-access object for the `video_history` table. Each statement is built once per instance
 * and reused. The column order in every SQL string must match the bind indexes used with it.
 */
public final class VideoHistoryDaoImpl implements VideoHistoryDao {
  /**
   * Shared by every adapter and statement built in the constructor and by queryHistory, which
   * checks its transaction state and runs its query through it; being final, it is never replaced
   * after construction.
   */
  private final RoomDatabase __db;

  /**
   * Used for upserts. A row whose key already exists is replaced as a whole, not merged, so
   * columns left null on the new entity overwrite stored values.
   */
  private final EntityInsertionAdapter<PvVideoItemBean> __insertionAdapterOfVideoHistoryEntity;

  /**
   * Deletes by primary key only: its bind writes just historyId, so two entities that differ in
   * every other field but share an id delete the same row, and an entity with a null id deletes
   * nothing.
   */
  private final EntityDeletionOrUpdateAdapter<PvVideoItemBean> __deletionAdapterOfVideoHistoryEntity;

  /**
   * Matches rows by `historyId` and rewrites all 52 columns. It returns without effect when no row
   * has that id, unlike the insertion adapter.
   */
  private final EntityDeletionOrUpdateAdapter<PvVideoItemBean> __updateAdapterOfVideoHistoryEntity;

  /**
   * Removes all rows of one userId and leaves other users' rows in place. Example: with three rows
   * owned by A and two owned by B, binding A leaves only the two B rows.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUser;

  /**
   * Empties the table for every user at once; unlike the per-user delete it binds no parameter.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Rewrites the owner of every matching row in one statement. The first parameter is the new
   * userId and the second is the userId being replaced.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserId;

  /**
   * All statements share the given database. The SQL strings are only requested when a statement
   * is first used, so a typo in a column name fails at first use, not here.
   */
  public VideoHistoryDaoImpl(RoomDatabase __db) {
    // The adapters and statements below each receive this same database, so every write in this
    // class lands in the database that queryHistory reads from.
    this.__db = __db;
    // createQuery supplies the SQL and bind fills the compiled statement for one entity; the two
    // must agree on column count and order, and the update adapter below repeats the same order
    // for its first 52 placeholders.
    this.__insertionAdapterOfVideoHistoryEntity = new EntityInsertionAdapter<PvVideoItemBean>(__db) {
      @Override
      public String createQuery() {
        // There are 52 placeholders, one per column, in the same order as the binds below. Adding
        // a column means adding it to the list, the VALUES count and the bind sequence together.
        return "INSERT OR REPLACE INTO `video_history` (`historyId`,`userId`,`video_code`,`video_title`,`video_desc`,`tags`,`category_id`,`category_name`,`bit_rate`,`publish_time`,`duration`,`first_frame_url`,`video_cover`,`video_w`,`video_h`,`video_size_type`,`video_url_type`,`cp_id`,`video_ext`,`watchTime`,`watch_progress`,`video_sort`,`watch_duration`,`isVideoMockIxdaTra`,`field1`,`field2`,`field3`,`field4`,`field5`,`field6`,`field7`,`field8`,`field9`,`follow_status`,`like_status`,`collect_status`,`like_count`,`collect_count`,`author_code`,`author_name`,`author_avatar`,`author_category_name`,`collection_code`,`collection_title`,`collection_type`,`collection_video_count`,`collection_desc`,`collection_cover`,`collection_publish_time`,`collection_update_time`,`collection_create_time`,`collection_record_number`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Every path through this bind sets each of the placeholders 1 to 52, so no value left from
      // the previous entity on the reused statement can carry over into the next row.
      @Override
      public void bind(SupportSQLiteStatement stmt, PvVideoItemBean entity) {
        // String columns bind SQL NULL for a null value, so a missing historyId is stored as NULL
        // rather than as an empty string.
        if (entity.getHistoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getHistoryId());
        }
        // userId is the owner that queryHistory, the per-user delete and the owner move all filter
        // on; a row written with a null userId is matched by none of them, since userId = NULL is
        // never true in SQL.
        if (entity.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getUserId());
        }
        if (entity.getVideo_code() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getVideo_code());
        }
        if (entity.getVideo_title() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getVideo_title());
        }
        if (entity.getVideo_desc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getVideo_desc());
        }
        if (entity.getTags() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getTags());
        }
        if (entity.getCategory_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getCategory_id());
        }
        if (entity.getCategory_name() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.getCategory_name());
        }
        // Primitive getters have no null case. These columns always receive a number, and a value
        // the entity never set is stored as the primitive default.
        stmt.bindLong(9, entity.getBit_rate());
        // publish_time is bound as text through bindString, unlike the numeric columns on either
        // side of it; the bind call for each column follows the getter's value type, not the
        // column's position.
        if (entity.getPublish_time() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getPublish_time());
        }
        // duration is read back with getLong, as are watchTime, watch_progress and watch_duration;
        // the other numeric columns are read back with getInt into int constructor parameters, so
        // their values must fit in an int to come back unchanged.
        stmt.bindLong(11, entity.getDuration());
        if (entity.getFirst_frame_url() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.getFirst_frame_url());
        }
        if (entity.getVideo_cover() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.getVideo_cover());
        }
        stmt.bindLong(14, entity.getVideo_w());
        stmt.bindLong(15, entity.getVideo_h());
        if (entity.getVideo_size_type() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.getVideo_size_type());
        }
        stmt.bindLong(17, entity.getVideo_url_type());
        stmt.bindLong(18, entity.getCp_id());
        if (entity.getVideo_ext() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, entity.getVideo_ext());
        }
        // watchTime is the sort key of queryHistory, so the value written here decides where the
        // row appears in a page. Example: rows with watchTime 300, 200 and 0 come back in that
        // order, and an entity that never set it lands after all positive times.
        stmt.bindLong(20, entity.getWatchTime());
        stmt.bindLong(21, entity.getWatch_progress());
        stmt.bindLong(22, entity.getVideo_sort());
        stmt.bindLong(23, entity.getWatch_duration());
        // The boolean is stored as 1 or 0. Reading treats any non-zero value as true.
        final int _tmp;
        _tmp = entity.isVideoMockIxdaTra() ? 1 : 0;
        stmt.bindLong(24, _tmp);
        // field1 to field9 fill columns 25 to 33 in order; each is plain nullable text, bound here
        // and read back in queryHistory with no conversion.
        if (entity.getField1() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, entity.getField1());
        }
        if (entity.getField2() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, entity.getField2());
        }
        if (entity.getField3() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, entity.getField3());
        }
        if (entity.getField4() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, entity.getField4());
        }
        if (entity.getField5() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, entity.getField5());
        }
        if (entity.getField6() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, entity.getField6());
        }
        if (entity.getField7() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, entity.getField7());
        }
        if (entity.getField8() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, entity.getField8());
        }
        if (entity.getField9() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, entity.getField9());
        }
        // Columns 34 to 38 hold the socialize info inline. A null object writes five NULLs, and
        // that is the only way those columns all become NULL on insert.
        final PvSocializeInfoBean _tmpSocializeInfo = entity.getSocialize_info();
        // A non-null socialize object writes five numbers, zeros included, so it reads back as a
        // non-null object. Example: an object with all five values 0 is stored as five zeros and
        // comes back as PvSocializeInfoBean(0, 0, 0, 0, 0), not as null.
        if (_tmpSocializeInfo != null) {
          stmt.bindLong(34, _tmpSocializeInfo.getFollow_status());
          stmt.bindLong(35, _tmpSocializeInfo.getLike_status());
          stmt.bindLong(36, _tmpSocializeInfo.getCollect_status());
          stmt.bindLong(37, _tmpSocializeInfo.getLike_count());
          stmt.bindLong(38, _tmpSocializeInfo.getCollect_count());
        } else {
          // These five NULLs are exactly the condition the read side in queryHistory tests before
          // returning a null socialize object, so insert and read agree on what absent means.
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
        }
        // Columns 39 to 42 hold the author info. A non-null author with four null fields writes
        // the same four NULLs as a null author, so both read back as a null author.
        final PvVideoAuthorInfo _tmpAuthorInfo = entity.getAuthor_info();
        // Each author field is null-checked on its own, so a partly filled author stores its set
        // fields as text and the rest as NULL; with only author_name set, the row reads back as an
        // author carrying just that name.
        if (_tmpAuthorInfo != null) {
          if (_tmpAuthorInfo.getAuthor_code() == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmpAuthorInfo.getAuthor_code());
          }
          if (_tmpAuthorInfo.getAuthor_name() == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmpAuthorInfo.getAuthor_name());
          }
          if (_tmpAuthorInfo.getAuthor_avatar() == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindString(41, _tmpAuthorInfo.getAuthor_avatar());
          }
          if (_tmpAuthorInfo.getAuthor_category_name() == null) {
            stmt.bindNull(42);
          } else {
            stmt.bindString(42, _tmpAuthorInfo.getAuthor_category_name());
          }
        } else {
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
        }
        // Columns 43 to 52 hold the collection info. All of its fields are text, including the
        // video count and record number, so they are stored as strings.
        final PvCollectionEntity _tmpCollectionInfo = entity.getCollection_info();
        // As with the author, a non-null collection whose ten fields are all null is written as
        // ten NULLs, so it reads back as a null collection rather than an empty one.
        if (_tmpCollectionInfo != null) {
          if (_tmpCollectionInfo.getCollection_code() == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmpCollectionInfo.getCollection_code());
          }
          if (_tmpCollectionInfo.getCollection_title() == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmpCollectionInfo.getCollection_title());
          }
          if (_tmpCollectionInfo.getCollection_type() == null) {
            stmt.bindNull(45);
          } else {
            stmt.bindString(45, _tmpCollectionInfo.getCollection_type());
          }
          if (_tmpCollectionInfo.getCollection_video_count() == null) {
            stmt.bindNull(46);
          } else {
            stmt.bindString(46, _tmpCollectionInfo.getCollection_video_count());
          }
          if (_tmpCollectionInfo.getCollection_desc() == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindString(47, _tmpCollectionInfo.getCollection_desc());
          }
          if (_tmpCollectionInfo.getCollection_cover() == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmpCollectionInfo.getCollection_cover());
          }
          if (_tmpCollectionInfo.getCollection_publish_time() == null) {
            stmt.bindNull(49);
          } else {
            stmt.bindString(49, _tmpCollectionInfo.getCollection_publish_time());
          }
          if (_tmpCollectionInfo.getCollection_update_time() == null) {
            stmt.bindNull(50);
          } else {
            stmt.bindString(50, _tmpCollectionInfo.getCollection_update_time());
          }
          if (_tmpCollectionInfo.getCollection_create_time() == null) {
            stmt.bindNull(51);
          } else {
            stmt.bindString(51, _tmpCollectionInfo.getCollection_create_time());
          }
          if (_tmpCollectionInfo.getCollection_record_number() == null) {
            stmt.bindNull(52);
          } else {
            stmt.bindString(52, _tmpCollectionInfo.getCollection_record_number());
          }
        } else {
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
        }
      }
    };
    this.__deletionAdapterOfVideoHistoryEntity = new EntityDeletionOrUpdateAdapter<PvVideoItemBean>(__db) {
      @Override
      public String createQuery() {
        // With a null historyId the comparison `= NULL` is never true in SQL, so nothing is
        // deleted.
        return "DELETE FROM `video_history` WHERE `historyId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PvVideoItemBean entity) {
        // The id is bound as text, the same form the insert used at index 1, so the comparison
        // finds the row written with that id.
        if (entity.getHistoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getHistoryId());
        }
      }
    };
    this.__updateAdapterOfVideoHistoryEntity = new EntityDeletionOrUpdateAdapter<PvVideoItemBean>(__db) {
      @Override
      public String createQuery() {
        // The SET list takes placeholders 1 to 52 and the WHERE clause takes placeholder 53. ABORT
        // makes a constraint violation fail the statement instead of replacing another row.
        return "UPDATE OR ABORT `video_history` SET `historyId` = ?,`userId` = ?,`video_code` = ?,`video_title` = ?,`video_desc` = ?,`tags` = ?,`category_id` = ?,`category_name` = ?,`bit_rate` = ?,`publish_time` = ?,`duration` = ?,`first_frame_url` = ?,`video_cover` = ?,`video_w` = ?,`video_h` = ?,`video_size_type` = ?,`video_url_type` = ?,`cp_id` = ?,`video_ext` = ?,`watchTime` = ?,`watch_progress` = ?,`video_sort` = ?,`watch_duration` = ?,`isVideoMockIxdaTra` = ?,`field1` = ?,`field2` = ?,`field3` = ?,`field4` = ?,`field5` = ?,`field6` = ?,`field7` = ?,`field8` = ?,`field9` = ?,`follow_status` = ?,`like_status` = ?,`collect_status` = ?,`like_count` = ?,`collect_count` = ?,`author_code` = ?,`author_name` = ?,`author_avatar` = ?,`author_category_name` = ?,`collection_code` = ?,`collection_title` = ?,`collection_type` = ?,`collection_video_count` = ?,`collection_desc` = ?,`collection_cover` = ?,`collection_publish_time` = ?,`collection_update_time` = ?,`collection_create_time` = ?,`collection_record_number` = ? WHERE `historyId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PvVideoItemBean entity) {
        // Indexes 1 to 52 must mirror the insertion bind above exactly. Only the extra key bind at
        // 53 differs.
        if (entity.getHistoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getHistoryId());
        }
        if (entity.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getUserId());
        }
        if (entity.getVideo_code() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getVideo_code());
        }
        if (entity.getVideo_title() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getVideo_title());
        }
        if (entity.getVideo_desc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getVideo_desc());
        }
        if (entity.getTags() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getTags());
        }
        if (entity.getCategory_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getCategory_id());
        }
        if (entity.getCategory_name() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.getCategory_name());
        }
        stmt.bindLong(9, entity.getBit_rate());
        if (entity.getPublish_time() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getPublish_time());
        }
        stmt.bindLong(11, entity.getDuration());
        if (entity.getFirst_frame_url() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.getFirst_frame_url());
        }
        if (entity.getVideo_cover() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.getVideo_cover());
        }
        stmt.bindLong(14, entity.getVideo_w());
        stmt.bindLong(15, entity.getVideo_h());
        if (entity.getVideo_size_type() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.getVideo_size_type());
        }
        stmt.bindLong(17, entity.getVideo_url_type());
        stmt.bindLong(18, entity.getCp_id());
        if (entity.getVideo_ext() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, entity.getVideo_ext());
        }
        stmt.bindLong(20, entity.getWatchTime());
        stmt.bindLong(21, entity.getWatch_progress());
        stmt.bindLong(22, entity.getVideo_sort());
        stmt.bindLong(23, entity.getWatch_duration());
        final int _tmp;
        _tmp = entity.isVideoMockIxdaTra() ? 1 : 0;
        stmt.bindLong(24, _tmp);
        if (entity.getField1() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, entity.getField1());
        }
        if (entity.getField2() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, entity.getField2());
        }
        if (entity.getField3() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, entity.getField3());
        }
        if (entity.getField4() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, entity.getField4());
        }
        if (entity.getField5() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, entity.getField5());
        }
        if (entity.getField6() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, entity.getField6());
        }
        if (entity.getField7() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, entity.getField7());
        }
        if (entity.getField8() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, entity.getField8());
        }
        if (entity.getField9() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, entity.getField9());
        }
        // As on insert, a null socialize object binds five NULLs here, so updating a row with an
        // entity that lacks it clears that row's stored socialize values instead of keeping them.
        final PvSocializeInfoBean _tmpSocializeInfo = entity.getSocialize_info();
        if (_tmpSocializeInfo != null) {
          stmt.bindLong(34, _tmpSocializeInfo.getFollow_status());
          stmt.bindLong(35, _tmpSocializeInfo.getLike_status());
          stmt.bindLong(36, _tmpSocializeInfo.getCollect_status());
          stmt.bindLong(37, _tmpSocializeInfo.getLike_count());
          stmt.bindLong(38, _tmpSocializeInfo.getCollect_count());
        } else {
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
        }
        // A null author likewise writes NULL to columns 39 to 42 of the matched row, and the row
        // then reads back with a null author.
        final PvVideoAuthorInfo _tmpAuthorInfo = entity.getAuthor_info();
        if (_tmpAuthorInfo != null) {
          if (_tmpAuthorInfo.getAuthor_code() == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmpAuthorInfo.getAuthor_code());
          }
          if (_tmpAuthorInfo.getAuthor_name() == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmpAuthorInfo.getAuthor_name());
          }
          if (_tmpAuthorInfo.getAuthor_avatar() == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindString(41, _tmpAuthorInfo.getAuthor_avatar());
          }
          if (_tmpAuthorInfo.getAuthor_category_name() == null) {
            stmt.bindNull(42);
          } else {
            stmt.bindString(42, _tmpAuthorInfo.getAuthor_category_name());
          }
        } else {
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
        }
        // A null collection writes NULL to columns 43 to 52 of the matched row, and the row then
        // reads back with a null collection.
        final PvCollectionEntity _tmpCollectionInfo = entity.getCollection_info();
        if (_tmpCollectionInfo != null) {
          if (_tmpCollectionInfo.getCollection_code() == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmpCollectionInfo.getCollection_code());
          }
          if (_tmpCollectionInfo.getCollection_title() == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmpCollectionInfo.getCollection_title());
          }
          if (_tmpCollectionInfo.getCollection_type() == null) {
            stmt.bindNull(45);
          } else {
            stmt.bindString(45, _tmpCollectionInfo.getCollection_type());
          }
          if (_tmpCollectionInfo.getCollection_video_count() == null) {
            stmt.bindNull(46);
          } else {
            stmt.bindString(46, _tmpCollectionInfo.getCollection_video_count());
          }
          if (_tmpCollectionInfo.getCollection_desc() == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindString(47, _tmpCollectionInfo.getCollection_desc());
          }
          if (_tmpCollectionInfo.getCollection_cover() == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmpCollectionInfo.getCollection_cover());
          }
          if (_tmpCollectionInfo.getCollection_publish_time() == null) {
            stmt.bindNull(49);
          } else {
            stmt.bindString(49, _tmpCollectionInfo.getCollection_publish_time());
          }
          if (_tmpCollectionInfo.getCollection_update_time() == null) {
            stmt.bindNull(50);
          } else {
            stmt.bindString(50, _tmpCollectionInfo.getCollection_update_time());
          }
          if (_tmpCollectionInfo.getCollection_create_time() == null) {
            stmt.bindNull(51);
          } else {
            stmt.bindString(51, _tmpCollectionInfo.getCollection_create_time());
          }
          if (_tmpCollectionInfo.getCollection_record_number() == null) {
            stmt.bindNull(52);
          } else {
            stmt.bindString(52, _tmpCollectionInfo.getCollection_record_number());
          }
        } else {
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
        }
        // The key is bound a second time to locate the row. Because the same value is written to
        // column 1, an update never changes a row's historyId. A null id matches no row.
        if (entity.getHistoryId() == null) {
          stmt.bindNull(53);
        } else {
          stmt.bindString(53, entity.getHistoryId());
        }
      }
    };
    // The per-user delete takes its one argument at placeholder 1; rows with a NULL userId are
    // never removed by it, and only the unfiltered delete clears them.
    this.__preparedStmtOfDeleteByUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null userId matches no row, because `userId = NULL` is never true.
        final String _query = "delete from video_history where userId=?";
        return _query;
      }
    };
    // After this runs, queryHistory returns an empty list for every userId until new rows are
    // written.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every user's history, with no filter.
        final String _query = "delete from video_history";
        return _query;
      }
    };
    // Example: binding B then A when A owns three rows and B owns two leaves B owning all five and
    // A none; the moved rows keep their historyId and watchTime, so B's pages interleave them with
    // B's own rows by watchTime.
    this.__preparedStmtOfUpdateUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row owned by the second parameter moves to the first. If the two values are equal,
        // the rows are rewritten unchanged.
        final String _query = "update video_history set userId=? where userId=?";
        return _query;
      }
    };
  }

  /**
   * The entity uses only text, integer and embedded columns, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    // The returned list is empty and cannot be added to.
    return Collections.emptyList();
  }

  /**
   * Returns one page of a user's history, newest watchTime first. The list is empty when the user
   * has no rows, when userId is null, or when offset is past the end.
   */
  @Override
  public List<PvVideoItemBean> queryHistory(final String userId, final int offset, final int limit) {
    // Rows with equal watchTime have no defined order between them, so pages may overlap or skip
    // such rows. In SQLite a negative limit means no limit.
    final String _sql = "select * from video_history where userId=? order by watchTime desc limit? offset?";
    // The pooled query is sized for three arguments. It must be released in the finally block so
    // the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // SQLite placeholders are numbered from 1: index 1 carries userId, index 2 the limit and index
    // 3 the offset, in the order they appear in the SQL text.
    int _argIndex = 1;
    // Binding NULL makes `userId = ?` match nothing, so a null userId yields an empty list, not
    // all rows.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // the SQL takes the limit before the offset
    _argIndex = 2;
    // Example: limit 20 with offset 40 returns rows 41 to 60 of the ordered history.
    _statement.bindLong(_argIndex, limit);
    // SQLite treats a negative offset as zero, and an offset at or past the row count returns
    // nothing. Example: with 50 matching rows, limit 20 and offset 40 return the last 10.
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    // This blocking read must not run inside a suspending transaction. The call throws in that
    // case instead of risking a deadlock.
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so the query runs to completion once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, because `select *` gives no order guarantee. A missing column
      // throws before any row is read.
      final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
      // Every returned row already matches the bound userId, but the column is still read because
      // the entity constructor takes it as its second argument.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfVideoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "video_code");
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
      final int _cursorIndexOfVideoSizeType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_size_type");
      final int _cursorIndexOfVideoUrlType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url_type");
      final int _cursorIndexOfCpId = CursorUtil.getColumnIndexOrThrow(_cursor, "cp_id");
      final int _cursorIndexOfVideoExt = CursorUtil.getColumnIndexOrThrow(_cursor, "video_ext");
      // The rows are already ordered by SQLite; this index only copies each row's watchTime into
      // its entity and plays no part in the sort.
      final int _cursorIndexOfWatchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "watchTime");
      final int _cursorIndexOfWatchProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_progress");
      final int _cursorIndexOfVideoSort = CursorUtil.getColumnIndexOrThrow(_cursor, "video_sort");
      final int _cursorIndexOfWatchDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_duration");
      // This column holds the 1 or 0 bound at index 24 by the insert and update adapters.
      final int _cursorIndexOfVideoMockIxdaTra = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideoMockIxdaTra");
      final int _cursorIndexOfField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "field1");
      final int _cursorIndexOfField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "field2");
      final int _cursorIndexOfField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "field3");
      final int _cursorIndexOfField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "field4");
      final int _cursorIndexOfField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "field5");
      final int _cursorIndexOfField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "field6");
      final int _cursorIndexOfField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "field7");
      final int _cursorIndexOfField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "field8");
      final int _cursorIndexOfField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "field9");
      // These five indexes, and the author and collection indexes after them, belong to the
      // flattened nested objects; their names are the same column names the write side uses, so
      // renaming one means changing both sides.
      final int _cursorIndexOfFollowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "follow_status");
      final int _cursorIndexOfLikeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "like_status");
      final int _cursorIndexOfCollectStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "collect_status");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "like_count");
      final int _cursorIndexOfCollectCount = CursorUtil.getColumnIndexOrThrow(_cursor, "collect_count");
      final int _cursorIndexOfAuthorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "author_code");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "author_name");
      final int _cursorIndexOfAuthorAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "author_avatar");
      final int _cursorIndexOfAuthorCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "author_category_name");
      final int _cursorIndexOfCollectionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_code");
      final int _cursorIndexOfCollectionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_title");
      final int _cursorIndexOfCollectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_type");
      // collection_video_count is read as text below, like every other collection column, and is
      // not converted to a number.
      final int _cursorIndexOfCollectionVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_video_count");
      final int _cursorIndexOfCollectionDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_desc");
      final int _cursorIndexOfCollectionCover = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_cover");
      final int _cursorIndexOfCollectionPublishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_publish_time");
      final int _cursorIndexOfCollectionUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_update_time");
      final int _cursorIndexOfCollectionCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_create_time");
      final int _cursorIndexOfCollectionRecordNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_record_number");
      // The row count is used as the initial capacity, so the list does not grow while it is
      // filled.
      final List<PvVideoItemBean> _result = new ArrayList<PvVideoItemBean>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and is skipped
      // entirely on an empty result, which then returns an empty list.
      while(_cursor.moveToNext()) {
        final PvVideoItemBean _item;
        final String _tmpHistoryId;
        // Each text column is checked with isNull before getString, so a SQL NULL reaches the
        // entity as a Java null, matching how the write side bound a null getter.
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
        final String _tmpVideoCode;
        if (_cursor.isNull(_cursorIndexOfVideoCode)) {
          _tmpVideoCode = null;
        } else {
          _tmpVideoCode = _cursor.getString(_cursorIndexOfVideoCode);
        }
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
        // For primitive fields, a NULL in the column reads as 0, not as an error.
        _tmpBitRate = _cursor.getInt(_cursorIndexOfBitRate);
        final String _tmpPublishTime;
        if (_cursor.isNull(_cursorIndexOfPublishTime)) {
          _tmpPublishTime = null;
        } else {
          _tmpPublishTime = _cursor.getString(_cursorIndexOfPublishTime);
        }
        // duration is read as a long, wider than the int columns read around it, because the
        // entity constructor takes a long in that position.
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
        final String _tmpVideoSizeType;
        if (_cursor.isNull(_cursorIndexOfVideoSizeType)) {
          _tmpVideoSizeType = null;
        } else {
          _tmpVideoSizeType = _cursor.getString(_cursorIndexOfVideoSizeType);
        }
        final int _tmpVideoUrlType;
        _tmpVideoUrlType = _cursor.getInt(_cursorIndexOfVideoUrlType);
        final int _tmpCpId;
        _tmpCpId = _cursor.getInt(_cursorIndexOfCpId);
        final String _tmpVideoExt;
        if (_cursor.isNull(_cursorIndexOfVideoExt)) {
          _tmpVideoExt = null;
        } else {
          _tmpVideoExt = _cursor.getString(_cursorIndexOfVideoExt);
        }
        // watchTime is read as a long; because the cursor delivers rows in descending watchTime,
        // _result keeps that newest-first order without any sorting in Java.
        final long _tmpWatchTime;
        _tmpWatchTime = _cursor.getLong(_cursorIndexOfWatchTime);
        final long _tmpWatchProgress;
        _tmpWatchProgress = _cursor.getLong(_cursorIndexOfWatchProgress);
        final int _tmpVideoSort;
        _tmpVideoSort = _cursor.getInt(_cursorIndexOfVideoSort);
        final long _tmpWatchDuration;
        _tmpWatchDuration = _cursor.getLong(_cursorIndexOfWatchDuration);
        final boolean _tmpIsVideoMockIxdaTra;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfVideoMockIxdaTra);
        // Any non-zero stored value, not just 1, reads as true.
        _tmpIsVideoMockIxdaTra = _tmp != 0;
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
        final PvSocializeInfoBean _tmpSocializeInfo;
        // The socialize info is null only when all five columns are NULL. If any one is set, the
        // others read as 0, so a partial row yields an object with zeros.
        if (_cursor.isNull(_cursorIndexOfFollowStatus) && _cursor.isNull(_cursorIndexOfLikeStatus) && _cursor.isNull(_cursorIndexOfCollectStatus) && _cursor.isNull(_cursorIndexOfLikeCount) && _cursor.isNull(_cursorIndexOfCollectCount)) {
          _tmpSocializeInfo = null;
        } else {
          // Each of the five reads uses getInt, which turns a NULL into 0. Example: follow_status
          // 1 with the other four columns NULL gives PvSocializeInfoBean(1, 0, 0, 0, 0).
          final int _tmpFollow_status;
          _tmpFollow_status = _cursor.getInt(_cursorIndexOfFollowStatus);
          final int _tmpLike_status;
          _tmpLike_status = _cursor.getInt(_cursorIndexOfLikeStatus);
          final int _tmpCollect_status;
          _tmpCollect_status = _cursor.getInt(_cursorIndexOfCollectStatus);
          final int _tmpLike_count;
          _tmpLike_count = _cursor.getInt(_cursorIndexOfLikeCount);
          final int _tmpCollect_count;
          _tmpCollect_count = _cursor.getInt(_cursorIndexOfCollectCount);
          _tmpSocializeInfo = new PvSocializeInfoBean(_tmpFollow_status,_tmpLike_status,_tmpCollect_status,_tmpLike_count,_tmpCollect_count);
        }
        final PvVideoAuthorInfo _tmpAuthorInfo;
        // The author info is built when at least one of its four columns is non-null. The
        // remaining fields stay null.
        if (_cursor.isNull(_cursorIndexOfAuthorCode) && _cursor.isNull(_cursorIndexOfAuthorName) && _cursor.isNull(_cursorIndexOfAuthorAvatar) && _cursor.isNull(_cursorIndexOfAuthorCategoryName)) {
          _tmpAuthorInfo = null;
        } else {
          // Unlike the socialize group, these four columns are text and keep NULL as null.
          // Example: a row with only author_name set gives an author whose code, avatar and
          // category name are null.
          final String _tmpAuthor_code;
          if (_cursor.isNull(_cursorIndexOfAuthorCode)) {
            _tmpAuthor_code = null;
          } else {
            _tmpAuthor_code = _cursor.getString(_cursorIndexOfAuthorCode);
          }
          final String _tmpAuthor_name;
          if (_cursor.isNull(_cursorIndexOfAuthorName)) {
            _tmpAuthor_name = null;
          } else {
            _tmpAuthor_name = _cursor.getString(_cursorIndexOfAuthorName);
          }
          final String _tmpAuthor_avatar;
          if (_cursor.isNull(_cursorIndexOfAuthorAvatar)) {
            _tmpAuthor_avatar = null;
          } else {
            _tmpAuthor_avatar = _cursor.getString(_cursorIndexOfAuthorAvatar);
          }
          final String _tmpAuthor_category_name;
          if (_cursor.isNull(_cursorIndexOfAuthorCategoryName)) {
            _tmpAuthor_category_name = null;
          } else {
            _tmpAuthor_category_name = _cursor.getString(_cursorIndexOfAuthorCategoryName);
          }
          // Arguments go in code, name, avatar, category name order, the same order as columns 39
          // to 42.
          _tmpAuthorInfo = new PvVideoAuthorInfo(_tmpAuthor_code,_tmpAuthor_name,_tmpAuthor_avatar,_tmpAuthor_category_name);
        }
        final PvCollectionEntity _tmpCollectionInfo;
        // The collection info is null only when all ten of its columns are NULL. Otherwise each
        // field is copied as stored, with null kept as null.
        if (_cursor.isNull(_cursorIndexOfCollectionCode) && _cursor.isNull(_cursorIndexOfCollectionTitle) && _cursor.isNull(_cursorIndexOfCollectionType) && _cursor.isNull(_cursorIndexOfCollectionVideoCount) && _cursor.isNull(_cursorIndexOfCollectionDesc) && _cursor.isNull(_cursorIndexOfCollectionCover) && _cursor.isNull(_cursorIndexOfCollectionPublishTime) && _cursor.isNull(_cursorIndexOfCollectionUpdateTime) && _cursor.isNull(_cursorIndexOfCollectionCreateTime) && _cursor.isNull(_cursorIndexOfCollectionRecordNumber)) {
          _tmpCollectionInfo = null;
        } else {
          // Example: a row whose only non-NULL collection column is collection_title gives a
          // collection with that title and nine null fields.
          final String _tmpCollection_code;
          if (_cursor.isNull(_cursorIndexOfCollectionCode)) {
            _tmpCollection_code = null;
          } else {
            _tmpCollection_code = _cursor.getString(_cursorIndexOfCollectionCode);
          }
          final String _tmpCollection_title;
          if (_cursor.isNull(_cursorIndexOfCollectionTitle)) {
            _tmpCollection_title = null;
          } else {
            _tmpCollection_title = _cursor.getString(_cursorIndexOfCollectionTitle);
          }
          final String _tmpCollection_type;
          if (_cursor.isNull(_cursorIndexOfCollectionType)) {
            _tmpCollection_type = null;
          } else {
            _tmpCollection_type = _cursor.getString(_cursorIndexOfCollectionType);
          }
          final String _tmpCollection_video_count;
          if (_cursor.isNull(_cursorIndexOfCollectionVideoCount)) {
            _tmpCollection_video_count = null;
          } else {
            _tmpCollection_video_count = _cursor.getString(_cursorIndexOfCollectionVideoCount);
          }
          final String _tmpCollection_desc;
          if (_cursor.isNull(_cursorIndexOfCollectionDesc)) {
            _tmpCollection_desc = null;
          } else {
            _tmpCollection_desc = _cursor.getString(_cursorIndexOfCollectionDesc);
          }
          final String _tmpCollection_cover;
          if (_cursor.isNull(_cursorIndexOfCollectionCover)) {
            _tmpCollection_cover = null;
          } else {
            _tmpCollection_cover = _cursor.getString(_cursorIndexOfCollectionCover);
          }
          final String _tmpCollection_publish_time;
          if (_cursor.isNull(_cursorIndexOfCollectionPublishTime)) {
            _tmpCollection_publish_time = null;
          } else {
            _tmpCollection_publish_time = _cursor.getString(_cursorIndexOfCollectionPublishTime);
          }
          final String _tmpCollection_update_time;
          if (_cursor.isNull(_cursorIndexOfCollectionUpdateTime)) {
            _tmpCollection_update_time = null;
          } else {
            _tmpCollection_update_time = _cursor.getString(_cursorIndexOfCollectionUpdateTime);
          }
          final String _tmpCollection_create_time;
          if (_cursor.isNull(_cursorIndexOfCollectionCreateTime)) {
            _tmpCollection_create_time = null;
          } else {
            _tmpCollection_create_time = _cursor.getString(_cursorIndexOfCollectionCreateTime);
          }
          final String _tmpCollection_record_number;
          if (_cursor.isNull(_cursorIndexOfCollectionRecordNumber)) {
            _tmpCollection_record_number = null;
          } else {
            _tmpCollection_record_number = _cursor.getString(_cursorIndexOfCollectionRecordNumber);
          }
          // The ten arguments follow columns 43 to 52 in order; collection_video_count and
          // collection_record_number stay strings here, just as they were written.
          _tmpCollectionInfo = new PvCollectionEntity(_tmpCollection_code,_tmpCollection_title,_tmpCollection_type,_tmpCollection_video_count,_tmpCollection_desc,_tmpCollection_cover,_tmpCollection_publish_time,_tmpCollection_update_time,_tmpCollection_create_time,_tmpCollection_record_number);
        }
        // Argument order follows the entity constructor, not the column order in the table. Both
        // must change together if a field is added.
        _item = new PvVideoItemBean(_tmpHistoryId,_tmpUserId,_tmpVideoCode,_tmpVideoTitle,_tmpVideoDesc,_tmpTags,_tmpCategoryId,_tmpCategoryName,_tmpBitRate,_tmpPublishTime,_tmpDuration,_tmpFirstFrameUrl,_tmpVideoCover,_tmpVideoW,_tmpVideoH,_tmpVideoSizeType,_tmpVideoUrlType,_tmpCpId,_tmpVideoExt,_tmpWatchTime,_tmpWatchProgress,_tmpVideoSort,_tmpWatchDuration,_tmpIsVideoMockIxdaTra,_tmpField1,_tmpField2,_tmpField3,_tmpField4,_tmpField5,_tmpField6,_tmpField7,_tmpField8,_tmpField9,_tmpSocializeInfo,_tmpAuthorInfo,_tmpCollectionInfo);
        // Each row produces a new entity, so changing one returned item changes neither the other
        // items nor the stored row.
        _result.add(_item);
      }
      // The list is returned only after the loop has read every row; closing the cursor in finally
      // afterwards does not affect the result, because each entity holds copied values and no
      // reference to the cursor.
      return _result;
    } finally {
      // The cursor and the statement are freed even when reading a row throws. Otherwise the
      // cursor would leak and the pooled statement would never return to the pool.
      _cursor.close();
      // Once released, the query object can go back to Room's pool for reuse by another call, so
      // nothing here touches it after this line.
      _statement.release();
    }
  }
}
