/*
 * Room implementation of the API response cache contract. The constructor builds one insertion
 * adapter and one reusable delete statement, both tied to the same database. The insert and delete
 * methods each run inside their own transaction. The lookup maps every cursor row into a fresh
 * model. Calls made on a thread that is in a suspending transaction are rejected before any work
 * starts.
 */
package com.garvivex.core.roomDao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garvivex.models.ApiResponseCacheModel;

import java.util.ArrayList;
import java.util.List;

public final class ApiResponseCacheDao_Impl implements ApiResponseCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ApiResponseCacheModel> __insertionAdapterOfApiResponseCacheModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCatch;

  public ApiResponseCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the model's id and data to the two placeholders in column order; null fields become
    // SQL NULL rather than throwing.
    this.__insertionAdapterOfApiResponseCacheModel = new EntityInsertionAdapter<ApiResponseCacheModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `apiResponseCacheTable` (`id`,`data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApiResponseCacheModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
      }
    };
    // Shared statement, compiled once and reused across calls; each use must pair acquire with
    // release.
    this.__preparedStmtOfDeleteCatch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM apiResponseCacheTable WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ApiResponseCacheModel model) {
    // Runs the adapter inside a transaction, so a failure ends the transaction without marking it
    // successful and nothing is committed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted or replacing row; SQLite reports -1 when the
      // insert fails.
      final long _result = __insertionAdapterOfApiResponseCacheModel.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteCatch(final int id) {
    __db.assertNotSuspendingTransaction();
    // The int id is bound as a long into the single placeholder; the result is the number of rows
    // removed, which is 0 when nothing matches.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCatch.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Releasing in finally hands the statement back even when execution throws, so the next
      // acquire can reuse it.
      __preparedStmtOfDeleteCatch.release(_stmt);
    }
  }

  @Override
  public List<ApiResponseCacheModel> getCatch(final String id) {
    final String _sql = "SELECT * FROM apiResponseCacheTable WHERE id = ?";
    // A null id binds NULL, and `id = NULL` is never true in SQL, so the result is then an empty
    // list rather than null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      // Presizing to the row count avoids regrowth while each row is copied into a new model.
      final List<ApiResponseCacheModel> _result = new ArrayList<ApiResponseCacheModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ApiResponseCacheModel _item;
        _item = new ApiResponseCacheModel();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item.setData(_tmpData);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even if a column lookup throws for a missing
      // column.
      _cursor.close();
      _statement.release();
    }
  }
}
