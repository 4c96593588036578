/*
 * Room implementation of the image cache contract. An insertion adapter writes the integer id and
 * a byte blob inside a transaction. The lookup binds the id, reads each row back as int and blob,
 * and releases the cursor and the pooled query whatever the outcome.
 */
package com.garvivex.core.roomDao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garvivex.models.ImageCatchModel;

import java.util.ArrayList;
import java.util.List;

public final class ImageDao_Impl implements ImageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ImageCatchModel> __insertionAdapterOfImageCatchModel;

  public ImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImageCatchModel = new EntityInsertionAdapter<ImageCatchModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `imageCatchTable` (`id`,`data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageCatchModel value) {
        // The id is bound without a null branch, unlike the data.
        stmt.bindLong(1, value.getId());
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          // The byte array is stored as a BLOB; a null array becomes SQL NULL.
          stmt.bindBlob(2, value.getData());
        }
      }
    };
  }

  @Override
  public long insert(final ImageCatchModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row, or -1 when SQLite reports that the insert failed.
      final long _result = __insertionAdapterOfImageCatchModel.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ImageCatchModel> getCatch(final int id) {
    final String _sql = "SELECT * FROM imageCatchTable WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      // An id with no row produces an empty list, not null; because id is the conflict key, at
      // most one row is expected.
      final List<ImageCatchModel> _result = new ArrayList<ImageCatchModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ImageCatchModel _item;
        _item = new ImageCatchModel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final byte[] _tmpData;
        // The blob comes back as a new byte array, or null when the stored data is NULL.
        _tmpData = _cursor.getBlob(_cursorIndexOfData);
        _item.setData(_tmpData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
