/*
 * Saves and reads CountryModel records in the SQLite table countryTable through Room, so other
 * code can store a fetched country list, change or remove entries and ask for filtered subsets.
 * The constructor builds four reusable pieces on one RoomDatabase: an insert-or-replace adapter, a
 * delete-by-id adapter, an update-by-id adapter and a shared delete-everything statement. Every
 * write runs inside a begin, mark-successful, end transaction, so a failure part way through
 * leaves the table as it was. Each of the six readers runs a SELECT *, finds column positions by
 * name and copies each row field by field into a fresh CountryModel. Every public method first
 * runs Room's suspending-transaction check and then blocks until the database work is done.
 */
package com.garvivex.core.roomDao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garvivex.core.RoomConverters;
import com.garvivex.models.CountryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CountryDao on a RoomDatabase; it holds no country data of its own, only the database
 * handle and the prepared statements that every method reuses.
 */
public final class CountryDao_Impl implements CountryDao {
  /**
   * The one database handle shared by all adapters and methods; the adapters are built from it, so
   * their statements run inside the transactions the write methods open on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole CountryModel rows with INSERT OR REPLACE; only insert uses it, and it passes a
   * list so one compiled statement is bound again for each element.
   */
  private final EntityInsertionAdapter<CountryModel> __insertionAdapterOfCountryModel;

  /**
   * Removes the row that matches a model's id; only delete uses it. Only the id is read from the
   * model, so the other fields of the passed object play no part.
   */
  private final EntityDeletionOrUpdateAdapter<CountryModel> __deletionAdapterOfCountryModel;

  /**
   * Rewrites every column of the row whose id matches the model; only update uses it, passing a
   * list.
   */
  private final EntityDeletionOrUpdateAdapter<CountryModel> __updateAdapterOfCountryModel;

  /**
   * One reusable DELETE with no WHERE clause, shared by clearCountrisTable and deleteAll; callers
   * acquire it before use and release it afterwards so the compiled statement can go to the next
   * caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds the three entity adapters and the shared statement at construction; no SQL is compiled
   * here, because each createQuery text is only compiled when its statement is first acquired.
   */
  public CountryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter: createQuery supplies the INSERT text and bind copies one model into its 25
    // placeholders.
    this.__insertionAdapterOfCountryModel = new EntityInsertionAdapter<CountryModel>(__db) {
      @Override
      public String createQuery() {
        // The column list and the 25 question marks must stay in the same order as the bind
        // positions below. OR REPLACE settles a uniqueness conflict, such as a second row with an
        // existing key, by removing the old row and writing the new one, so inserting a fetched
        // list again refreshes stored countries instead of throwing.
        return "INSERT OR REPLACE INTO `countryTable` (`id`,`name`,`keyword`,`ip_code`,`prefix`,`shipping_price`,`country_supported`,`country_allowed`,`last_updated_date`,`show_country`,`fourG`,`threeG`,`whatsApp`,`countrySurge`,`countryExtra`,`voice_call_allowed`,`show_tax_type`,`show_tax_type_str`,`show_tax_id`,`partners`,`shippings`,`tripadvisor_id`,`allow_unicode`,`flag_url`,`selected`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 25 by position, so each index must match the column's place in
      // createQuery; for example name is the second column and goes to index 2. Nullable text gets
      // bindNull instead of bindString, because a null string can't be bound as text.
      @Override
      public void bind(SupportSQLiteStatement stmt, CountryModel value) {
        // Each text field follows the same pattern: a null getter result binds SQL NULL and
        // anything else binds its string. The id at placeholder 1 gets no special treatment, so a
        // model without an id is still inserted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getKeyword() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKeyword());
        }
        if (value.getIp_code() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIp_code());
        }
        if (value.getPrefix() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPrefix());
        }
        // shipping_price is kept as text; getCountriesShippingList later casts it to a number, so
        // a value such as "12.50" counts as a positive price while "0" or non-numeric text does
        // not.
        if (value.getShipping_price() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getShipping_price());
        }
        if (value.getCountry_supported() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountry_supported());
        }
        // country_allowed is stored as the model's text; getAllowedCountries compares it with '1',
        // so a model holding "0" or null is left out of that result.
        if (value.getCountry_allowed() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCountry_allowed());
        }
        if (value.getLast_updated_date() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLast_updated_date());
        }
        // show_country is text as well; getCoverageCountries and getCountriesWithNoLocalDataPlan
        // both keep only rows where it equals '1'.
        if (value.getShow_country() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getShow_country());
        }
        if (value.getFourG() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFourG());
        }
        if (value.getThreeG() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getThreeG());
        }
        if (value.getWhatsApp() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getWhatsApp());
        }
        if (value.getCountrySurge() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCountrySurge());
        }
        if (value.getCountryExtra() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCountryExtra());
        }
        // voice_call_allowed is text, but getVoiceCallCountries casts it to an integer, so "1" and
        // "2" both count while "0", null and non-numeric text do not.
        if (value.getVoice_call_allowed() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVoice_call_allowed());
        }
        if (value.getShow_tax_type() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getShow_tax_type());
        }
        if (value.getShow_tax_type_str() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getShow_tax_type_str());
        }
        if (value.getShow_tax_id() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getShow_tax_id());
        }
        // The partners value is turned into one string by RoomConverters before binding; when the
        // converter returns null the column gets SQL NULL.
        final String _tmp;
        _tmp = RoomConverters.fromPartnerArrayList(value.getPartners());
        if (_tmp == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp);
        }
        // Shippings are turned into a string the same way with their own converter and go to
        // placeholder 21, right after partners at 20.
        final String _tmp_1;
        _tmp_1 = RoomConverters.fromShippingTypeArrayList(value.getShippings());
        if (_tmp_1 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_1);
        }
        if (value.getTripadvisor_id() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getTripadvisor_id());
        }
        final int _tmp_2;
        // SQLite has no boolean type, so allow_unicode is written as 1 for true and 0 for false;
        // the readers turn any nonzero value back into true.
        _tmp_2 = value.getAllow_unicode() ? 1 : 0;
        stmt.bindLong(23, _tmp_2);
        if (value.getFlag_url() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getFlag_url());
        }
        final int _tmp_3;
        // selected is stored the same 1/0 way at the last placeholder, 25, and is bound with no
        // null branch.
        _tmp_3 = value.isSelected() ? 1 : 0;
        stmt.bindLong(25, _tmp_3);
      }
    };
    // Delete adapter: its bind fills only one placeholder, so any other differences between the
    // passed model and the stored row are ignored.
    this.__deletionAdapterOfCountryModel = new EntityDeletionOrUpdateAdapter<CountryModel>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id alone; if no row has that id nothing is removed and no error is raised.
        return "DELETE FROM `countryTable` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountryModel value) {
        // A model with a null id binds NULL here, and because NULL never equals anything in SQL,
        // WHERE id = NULL matches no row and delete removes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Update adapter: sets all 25 columns from the model, then uses the model's id again to choose
    // which row to change.
    this.__updateAdapterOfCountryModel = new EntityDeletionOrUpdateAdapter<CountryModel>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 25 follow the insert's column order and placeholder 26 is the WHERE
        // id. OR ABORT makes a constraint failure stop the statement with an exception, instead of
        // replacing rows as the insert does.
        return "UPDATE OR ABORT `countryTable` SET `id` = ?,`name` = ?,`keyword` = ?,`ip_code` = ?,`prefix` = ?,`shipping_price` = ?,`country_supported` = ?,`country_allowed` = ?,`last_updated_date` = ?,`show_country` = ?,`fourG` = ?,`threeG` = ?,`whatsApp` = ?,`countrySurge` = ?,`countryExtra` = ?,`voice_call_allowed` = ?,`show_tax_type` = ?,`show_tax_type_str` = ?,`show_tax_id` = ?,`partners` = ?,`shippings` = ?,`tripadvisor_id` = ?,`allow_unicode` = ?,`flag_url` = ?,`selected` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountryModel value) {
        // Positions 1 to 25 are bound exactly as in the insert binder; a column added to the table
        // has to be added to both binders and to every reader with matching names and indexes, or
        // its values end up in the wrong columns.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getKeyword() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKeyword());
        }
        if (value.getIp_code() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIp_code());
        }
        if (value.getPrefix() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPrefix());
        }
        if (value.getShipping_price() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getShipping_price());
        }
        if (value.getCountry_supported() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountry_supported());
        }
        if (value.getCountry_allowed() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCountry_allowed());
        }
        if (value.getLast_updated_date() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLast_updated_date());
        }
        if (value.getShow_country() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getShow_country());
        }
        if (value.getFourG() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFourG());
        }
        if (value.getThreeG() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getThreeG());
        }
        if (value.getWhatsApp() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getWhatsApp());
        }
        if (value.getCountrySurge() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCountrySurge());
        }
        if (value.getCountryExtra() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCountryExtra());
        }
        if (value.getVoice_call_allowed() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVoice_call_allowed());
        }
        if (value.getShow_tax_type() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getShow_tax_type());
        }
        if (value.getShow_tax_type_str() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getShow_tax_type_str());
        }
        if (value.getShow_tax_id() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getShow_tax_id());
        }
        // Partners go through the same converter as on insert, so a row written by update reads
        // back the same way as one written by insert.
        final String _tmp;
        _tmp = RoomConverters.fromPartnerArrayList(value.getPartners());
        if (_tmp == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = RoomConverters.fromShippingTypeArrayList(value.getShippings());
        if (_tmp_1 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_1);
        }
        if (value.getTripadvisor_id() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getTripadvisor_id());
        }
        final int _tmp_2;
        // allow_unicode again becomes 1 or 0, at the same index 23 as in the insert binder.
        _tmp_2 = value.getAllow_unicode() ? 1 : 0;
        stmt.bindLong(23, _tmp_2);
        if (value.getFlag_url() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getFlag_url());
        }
        final int _tmp_3;
        _tmp_3 = value.isSelected() ? 1 : 0;
        stmt.bindLong(25, _tmp_3);
        // The id is bound a second time for the WHERE clause; since SET id = ? gets the same
        // value, the row keeps its id. A model whose id matches no row, or is null, changes
        // nothing and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getId());
        }
      }
    };
    // Shared full-table delete; SharedSQLiteStatement compiles it once and hands that statement to
    // whoever acquires it, compiling a separate copy only while the first is already in use.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause every row is removed; the table itself stays, so later inserts need
        // no schema work.
        final String _query = "DELETE FROM countryTable";
        return _query;
      }
    };
  }

  /**
   * Empties countryTable; it does the same work as deleteAll through the same shared statement, so
   * either may be called.
   */
  @Override
  public void clearCountrisTable() {
    // Room's guard for blocking calls: it throws if this runs while a suspending (coroutine)
    // transaction is set up for this thread but the database isn't in a transaction, instead of
    // quietly running outside that transaction.
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction starts and released only in the finally block, so the
    // statement is handed back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    // Putting the single delete in a transaction lets it be rolled back if executeUpdateDelete
    // throws.
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, which is dropped here; an already empty table just
      // removes zero rows.
      _stmt.executeUpdateDelete();
      // Marks the transaction for commit; if the delete above throws this is skipped and
      // endTransaction rolls the delete back.
      __db.setTransactionSuccessful();
    } finally {
      // Commits or rolls back depending on whether setTransactionSuccessful was reached; being in
      // finally, it runs even when the delete throws.
      __db.endTransaction();
      // Release comes after endTransaction, once the work on the statement is done; without it the
      // shared statement stays marked in use and later callers would each compile a new one.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Removes the single row whose id equals the given country's id, in its own transaction.
   */
  @Override
  public void delete(CountryModel country) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the model's id and runs the DELETE; a null country fails in bind when its id
      // is read, and endTransaction then rolls back because success was never marked.
      __deletionAdapterOfCountryModel.handle(country);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same work as clearCountrisTable: one full-table delete in its own transaction, with the same
   * shared statement.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Both delete-all methods share one SharedSQLiteStatement; if it is already acquired
    // elsewhere, acquire gives this call a separately compiled copy instead of the busy one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Reached only if the delete finished without throwing, so the commit never happens for a
      // failed delete.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns every stored country, in whatever order SQLite yields them since there is no ORDER BY;
   * each row becomes a new CountryModel.
   */
  @Override
  public List<CountryModel> getAllCountries() {
    // SELECT * returns all 25 columns; the code below finds each by name, so a renamed table
    // column that isn't renamed here makes the lookup throw.
    final String _sql = "SELECT * FROM countryTable";
    // Takes a pooled query object sized for 0 arguments, as this SQL has no placeholders; it has
    // to be released in finally to go back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory first and null gives no cancellation
    // signal, so rows are read straight from the live cursor until it is closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop, not once per row;
      // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no column of
      // that name, so a table and model that disagree fail at once.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final int _cursorIndexOfIpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_code");
      final int _cursorIndexOfPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "prefix");
      final int _cursorIndexOfShippingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping_price");
      final int _cursorIndexOfCountrySupported = CursorUtil.getColumnIndexOrThrow(_cursor, "country_supported");
      final int _cursorIndexOfCountryAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "country_allowed");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfShowCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "show_country");
      final int _cursorIndexOfFourG = CursorUtil.getColumnIndexOrThrow(_cursor, "fourG");
      final int _cursorIndexOfThreeG = CursorUtil.getColumnIndexOrThrow(_cursor, "threeG");
      final int _cursorIndexOfWhatsApp = CursorUtil.getColumnIndexOrThrow(_cursor, "whatsApp");
      final int _cursorIndexOfCountrySurge = CursorUtil.getColumnIndexOrThrow(_cursor, "countrySurge");
      final int _cursorIndexOfCountryExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "countryExtra");
      final int _cursorIndexOfVoiceCallAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_call_allowed");
      final int _cursorIndexOfShowTaxType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_type");
      final int _cursorIndexOfShowTaxTypeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_type_str");
      final int _cursorIndexOfShowTaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_id");
      final int _cursorIndexOfPartners = CursorUtil.getColumnIndexOrThrow(_cursor, "partners");
      final int _cursorIndexOfShippings = CursorUtil.getColumnIndexOrThrow(_cursor, "shippings");
      final int _cursorIndexOfTripadvisorId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripadvisor_id");
      final int _cursorIndexOfAllowUnicode = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_unicode");
      final int _cursorIndexOfFlagUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_url");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      // Sized to the row count, so a table of, say, 200 countries fills the list without it having
      // to grow.
      final List<CountryModel> _result = new ArrayList<CountryModel>(_cursor.getCount());
      // moveToNext starts before the first row and returns false after the last, so an empty table
      // skips the loop and the method returns an empty list, never null.
      while(_cursor.moveToNext()) {
        final CountryModel _item;
        // One new model per row, filled through setters one field at a time; CountryModel
        // therefore needs a no-argument constructor and a setter for each stored column.
        _item = new CountryModel();
        final String _tmpId;
        // Every text field uses this isNull-then-getString pattern, turning SQL NULL into Java
        // null; the blocks may come in any order because each one uses its own looked-up index.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpKeyword;
        if (_cursor.isNull(_cursorIndexOfKeyword)) {
          _tmpKeyword = null;
        } else {
          _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        }
        _item.setKeyword(_tmpKeyword);
        final String _tmpIp_code;
        if (_cursor.isNull(_cursorIndexOfIpCode)) {
          _tmpIp_code = null;
        } else {
          _tmpIp_code = _cursor.getString(_cursorIndexOfIpCode);
        }
        _item.setIp_code(_tmpIp_code);
        final String _tmpPrefix;
        if (_cursor.isNull(_cursorIndexOfPrefix)) {
          _tmpPrefix = null;
        } else {
          _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
        }
        _item.setPrefix(_tmpPrefix);
        final String _tmpShipping_price;
        if (_cursor.isNull(_cursorIndexOfShippingPrice)) {
          _tmpShipping_price = null;
        } else {
          _tmpShipping_price = _cursor.getString(_cursorIndexOfShippingPrice);
        }
        _item.setShipping_price(_tmpShipping_price);
        final String _tmpCountry_supported;
        if (_cursor.isNull(_cursorIndexOfCountrySupported)) {
          _tmpCountry_supported = null;
        } else {
          _tmpCountry_supported = _cursor.getString(_cursorIndexOfCountrySupported);
        }
        _item.setCountry_supported(_tmpCountry_supported);
        final String _tmpCountry_allowed;
        if (_cursor.isNull(_cursorIndexOfCountryAllowed)) {
          _tmpCountry_allowed = null;
        } else {
          _tmpCountry_allowed = _cursor.getString(_cursorIndexOfCountryAllowed);
        }
        _item.setCountry_allowed(_tmpCountry_allowed);
        final String _tmpLast_updated_date;
        if (_cursor.isNull(_cursorIndexOfLastUpdatedDate)) {
          _tmpLast_updated_date = null;
        } else {
          _tmpLast_updated_date = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        }
        _item.setLast_updated_date(_tmpLast_updated_date);
        final String _tmpShow_country;
        if (_cursor.isNull(_cursorIndexOfShowCountry)) {
          _tmpShow_country = null;
        } else {
          _tmpShow_country = _cursor.getString(_cursorIndexOfShowCountry);
        }
        _item.setShow_country(_tmpShow_country);
        final String _tmpFourG;
        if (_cursor.isNull(_cursorIndexOfFourG)) {
          _tmpFourG = null;
        } else {
          _tmpFourG = _cursor.getString(_cursorIndexOfFourG);
        }
        _item.setFourG(_tmpFourG);
        final String _tmpThreeG;
        if (_cursor.isNull(_cursorIndexOfThreeG)) {
          _tmpThreeG = null;
        } else {
          _tmpThreeG = _cursor.getString(_cursorIndexOfThreeG);
        }
        _item.setThreeG(_tmpThreeG);
        final String _tmpWhatsApp;
        if (_cursor.isNull(_cursorIndexOfWhatsApp)) {
          _tmpWhatsApp = null;
        } else {
          _tmpWhatsApp = _cursor.getString(_cursorIndexOfWhatsApp);
        }
        _item.setWhatsApp(_tmpWhatsApp);
        final String _tmpCountrySurge;
        if (_cursor.isNull(_cursorIndexOfCountrySurge)) {
          _tmpCountrySurge = null;
        } else {
          _tmpCountrySurge = _cursor.getString(_cursorIndexOfCountrySurge);
        }
        _item.setCountrySurge(_tmpCountrySurge);
        final String _tmpCountryExtra;
        if (_cursor.isNull(_cursorIndexOfCountryExtra)) {
          _tmpCountryExtra = null;
        } else {
          _tmpCountryExtra = _cursor.getString(_cursorIndexOfCountryExtra);
        }
        _item.setCountryExtra(_tmpCountryExtra);
        final String _tmpVoice_call_allowed;
        if (_cursor.isNull(_cursorIndexOfVoiceCallAllowed)) {
          _tmpVoice_call_allowed = null;
        } else {
          _tmpVoice_call_allowed = _cursor.getString(_cursorIndexOfVoiceCallAllowed);
        }
        _item.setVoice_call_allowed(_tmpVoice_call_allowed);
        final String _tmpShow_tax_type;
        if (_cursor.isNull(_cursorIndexOfShowTaxType)) {
          _tmpShow_tax_type = null;
        } else {
          _tmpShow_tax_type = _cursor.getString(_cursorIndexOfShowTaxType);
        }
        _item.setShow_tax_type(_tmpShow_tax_type);
        final String _tmpShow_tax_type_str;
        if (_cursor.isNull(_cursorIndexOfShowTaxTypeStr)) {
          _tmpShow_tax_type_str = null;
        } else {
          _tmpShow_tax_type_str = _cursor.getString(_cursorIndexOfShowTaxTypeStr);
        }
        _item.setShow_tax_type_str(_tmpShow_tax_type_str);
        final String _tmpShow_tax_id;
        if (_cursor.isNull(_cursorIndexOfShowTaxId)) {
          _tmpShow_tax_id = null;
        } else {
          _tmpShow_tax_id = _cursor.getString(_cursorIndexOfShowTaxId);
        }
        _item.setShow_tax_id(_tmpShow_tax_id);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPartners)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPartners);
        }
        // The stored partners text is passed to RoomConverters.fromPartnerArrayList and the result
        // is set as the model's partners; a NULL column passes null to the converter.
        _item.setPartners(RoomConverters.fromPartnerArrayList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfShippings)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfShippings);
        }
        // The shippings text is passed to RoomConverters.toShippingTypeArraylist, and its result
        // becomes the model's shipping list.
        _item.setShippings(RoomConverters.toShippingTypeArraylist(_tmp_1));
        final String _tmpTripadvisor_id;
        if (_cursor.isNull(_cursorIndexOfTripadvisorId)) {
          _tmpTripadvisor_id = null;
        } else {
          _tmpTripadvisor_id = _cursor.getString(_cursorIndexOfTripadvisorId);
        }
        _item.setTripadvisor_id(_tmpTripadvisor_id);
        final boolean _tmpAllow_unicode;
        final int _tmp_2;
        // The 1/0 columns get no isNull check; getInt's result is compared with zero, so 1, or any
        // other nonzero number such as 2, gives true.
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowUnicode);
        _tmpAllow_unicode = _tmp_2 != 0;
        _item.setAllow_unicode(_tmpAllow_unicode);
        final String _tmpFlag_url;
        if (_cursor.isNull(_cursorIndexOfFlagUrl)) {
          _tmpFlag_url = null;
        } else {
          _tmpFlag_url = _cursor.getString(_cursorIndexOfFlagUrl);
        }
        _item.setFlag_url(_tmpFlag_url);
        final boolean _tmpSelected;
        final int _tmp_3;
        // selected is rebuilt the same way as allow_unicode, so a row inserted with selected true
        // reads back as true.
        _tmp_3 = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp_3 != 0;
        _item.setSelected(_tmpSelected);
        _result.add(_item);
      }
      // The list is returned from inside try, and the finally block still runs first, closing the
      // cursor and releasing the query before the caller gets the result.
      return _result;
    } finally {
      // Closing the cursor frees its block of rows; it happens even when a column lookup or a
      // converter throws.
      _cursor.close();
      // Hands the pooled query object back for reuse; an acquired query that is never released
      // doesn't go back to the pool.
      _statement.release();
    }
  }

  /**
   * Returns only rows whose country_allowed equals '1'; rows with any other value, NULL included,
   * are left out. Each row becomes a model exactly as in getAllCountries.
   */
  @Override
  public List<CountryModel> getAllowedCountries() {
    // Compares with the string literal '1', matching how the binder stores country_allowed as
    // text; rows holding "1" are kept and rows holding "0" are dropped.
    final String _sql = "SELECT * FROM countryTable WHERE country_allowed = '1'";
    // No arguments: the filter value is written into the SQL, so nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Same cursor options as the other readers: no in-memory copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up again for this cursor; the readers share no state, so each
      // method works on its own.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final int _cursorIndexOfIpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_code");
      final int _cursorIndexOfPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "prefix");
      final int _cursorIndexOfShippingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping_price");
      final int _cursorIndexOfCountrySupported = CursorUtil.getColumnIndexOrThrow(_cursor, "country_supported");
      final int _cursorIndexOfCountryAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "country_allowed");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfShowCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "show_country");
      final int _cursorIndexOfFourG = CursorUtil.getColumnIndexOrThrow(_cursor, "fourG");
      final int _cursorIndexOfThreeG = CursorUtil.getColumnIndexOrThrow(_cursor, "threeG");
      final int _cursorIndexOfWhatsApp = CursorUtil.getColumnIndexOrThrow(_cursor, "whatsApp");
      final int _cursorIndexOfCountrySurge = CursorUtil.getColumnIndexOrThrow(_cursor, "countrySurge");
      final int _cursorIndexOfCountryExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "countryExtra");
      final int _cursorIndexOfVoiceCallAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_call_allowed");
      final int _cursorIndexOfShowTaxType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_type");
      final int _cursorIndexOfShowTaxTypeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_type_str");
      final int _cursorIndexOfShowTaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_id");
      final int _cursorIndexOfPartners = CursorUtil.getColumnIndexOrThrow(_cursor, "partners");
      final int _cursorIndexOfShippings = CursorUtil.getColumnIndexOrThrow(_cursor, "shippings");
      final int _cursorIndexOfTripadvisorId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripadvisor_id");
      final int _cursorIndexOfAllowUnicode = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_unicode");
      final int _cursorIndexOfFlagUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_url");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      // As in every reader, a filter that matches no row gives an empty list, not null.
      final List<CountryModel> _result = new ArrayList<CountryModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CountryModel _item;
        _item = new CountryModel();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpKeyword;
        if (_cursor.isNull(_cursorIndexOfKeyword)) {
          _tmpKeyword = null;
        } else {
          _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        }
        _item.setKeyword(_tmpKeyword);
        final String _tmpIp_code;
        if (_cursor.isNull(_cursorIndexOfIpCode)) {
          _tmpIp_code = null;
        } else {
          _tmpIp_code = _cursor.getString(_cursorIndexOfIpCode);
        }
        _item.setIp_code(_tmpIp_code);
        final String _tmpPrefix;
        if (_cursor.isNull(_cursorIndexOfPrefix)) {
          _tmpPrefix = null;
        } else {
          _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
        }
        _item.setPrefix(_tmpPrefix);
        final String _tmpShipping_price;
        if (_cursor.isNull(_cursorIndexOfShippingPrice)) {
          _tmpShipping_price = null;
        } else {
          _tmpShipping_price = _cursor.getString(_cursorIndexOfShippingPrice);
        }
        _item.setShipping_price(_tmpShipping_price);
        final String _tmpCountry_supported;
        if (_cursor.isNull(_cursorIndexOfCountrySupported)) {
          _tmpCountry_supported = null;
        } else {
          _tmpCountry_supported = _cursor.getString(_cursorIndexOfCountrySupported);
        }
        _item.setCountry_supported(_tmpCountry_supported);
        final String _tmpCountry_allowed;
        if (_cursor.isNull(_cursorIndexOfCountryAllowed)) {
          _tmpCountry_allowed = null;
        } else {
          _tmpCountry_allowed = _cursor.getString(_cursorIndexOfCountryAllowed);
        }
        // country_allowed is still copied into the model, so each item returned here carries the
        // value that matched the filter.
        _item.setCountry_allowed(_tmpCountry_allowed);
        final String _tmpLast_updated_date;
        if (_cursor.isNull(_cursorIndexOfLastUpdatedDate)) {
          _tmpLast_updated_date = null;
        } else {
          _tmpLast_updated_date = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        }
        _item.setLast_updated_date(_tmpLast_updated_date);
        final String _tmpShow_country;
        if (_cursor.isNull(_cursorIndexOfShowCountry)) {
          _tmpShow_country = null;
        } else {
          _tmpShow_country = _cursor.getString(_cursorIndexOfShowCountry);
        }
        _item.setShow_country(_tmpShow_country);
        final String _tmpFourG;
        if (_cursor.isNull(_cursorIndexOfFourG)) {
          _tmpFourG = null;
        } else {
          _tmpFourG = _cursor.getString(_cursorIndexOfFourG);
        }
        _item.setFourG(_tmpFourG);
        final String _tmpThreeG;
        if (_cursor.isNull(_cursorIndexOfThreeG)) {
          _tmpThreeG = null;
        } else {
          _tmpThreeG = _cursor.getString(_cursorIndexOfThreeG);
        }
        _item.setThreeG(_tmpThreeG);
        final String _tmpWhatsApp;
        if (_cursor.isNull(_cursorIndexOfWhatsApp)) {
          _tmpWhatsApp = null;
        } else {
          _tmpWhatsApp = _cursor.getString(_cursorIndexOfWhatsApp);
        }
        _item.setWhatsApp(_tmpWhatsApp);
        final String _tmpCountrySurge;
        if (_cursor.isNull(_cursorIndexOfCountrySurge)) {
          _tmpCountrySurge = null;
        } else {
          _tmpCountrySurge = _cursor.getString(_cursorIndexOfCountrySurge);
        }
        _item.setCountrySurge(_tmpCountrySurge);
        final String _tmpCountryExtra;
        if (_cursor.isNull(_cursorIndexOfCountryExtra)) {
          _tmpCountryExtra = null;
        } else {
          _tmpCountryExtra = _cursor.getString(_cursorIndexOfCountryExtra);
        }
        _item.setCountryExtra(_tmpCountryExtra);
        final String _tmpVoice_call_allowed;
        if (_cursor.isNull(_cursorIndexOfVoiceCallAllowed)) {
          _tmpVoice_call_allowed = null;
        } else {
          _tmpVoice_call_allowed = _cursor.getString(_cursorIndexOfVoiceCallAllowed);
        }
        _item.setVoice_call_allowed(_tmpVoice_call_allowed);
        final String _tmpShow_tax_type;
        if (_cursor.isNull(_cursorIndexOfShowTaxType)) {
          _tmpShow_tax_type = null;
        } else {
          _tmpShow_tax_type = _cursor.getString(_cursorIndexOfShowTaxType);
        }
        _item.setShow_tax_type(_tmpShow_tax_type);
        final String _tmpShow_tax_type_str;
        if (_cursor.isNull(_cursorIndexOfShowTaxTypeStr)) {
          _tmpShow_tax_type_str = null;
        } else {
          _tmpShow_tax_type_str = _cursor.getString(_cursorIndexOfShowTaxTypeStr);
        }
        _item.setShow_tax_type_str(_tmpShow_tax_type_str);
        final String _tmpShow_tax_id;
        if (_cursor.isNull(_cursorIndexOfShowTaxId)) {
          _tmpShow_tax_id = null;
        } else {
          _tmpShow_tax_id = _cursor.getString(_cursorIndexOfShowTaxId);
        }
        _item.setShow_tax_id(_tmpShow_tax_id);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPartners)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPartners);
        }
        // The partners and shippings converters run once per returned row, so their cost grows
        // with the number of matching countries.
        _item.setPartners(RoomConverters.fromPartnerArrayList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfShippings)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfShippings);
        }
        _item.setShippings(RoomConverters.toShippingTypeArraylist(_tmp_1));
        final String _tmpTripadvisor_id;
        if (_cursor.isNull(_cursorIndexOfTripadvisorId)) {
          _tmpTripadvisor_id = null;
        } else {
          _tmpTripadvisor_id = _cursor.getString(_cursorIndexOfTripadvisorId);
        }
        _item.setTripadvisor_id(_tmpTripadvisor_id);
        final boolean _tmpAllow_unicode;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowUnicode);
        _tmpAllow_unicode = _tmp_2 != 0;
        _item.setAllow_unicode(_tmpAllow_unicode);
        final String _tmpFlag_url;
        if (_cursor.isNull(_cursorIndexOfFlagUrl)) {
          _tmpFlag_url = null;
        } else {
          _tmpFlag_url = _cursor.getString(_cursorIndexOfFlagUrl);
        }
        _item.setFlag_url(_tmpFlag_url);
        final boolean _tmpSelected;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp_3 != 0;
        _item.setSelected(_tmpSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup matches the other readers: cursor first, then the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns countries whose shipping_price, read as a number, is greater than zero.
   */
  @Override
  public List<CountryModel> getCountriesShippingList() {
    // SQLite treats DECIMAL(5,2) as a numeric cast and ignores the precision, so "12.50" becomes
    // 12.5 and passes, "0" and "0.00" become 0 and fail, non-numeric text becomes 0 and fails, and
    // NULL stays NULL, which is never greater than 0.
    final String _sql = "SELECT * FROM countryTable WHERE CAST(shipping_price as DECIMAL(5,2)) > 0";
    // Zero arguments again: the threshold 0 is part of the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final int _cursorIndexOfIpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_code");
      final int _cursorIndexOfPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "prefix");
      final int _cursorIndexOfShippingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping_price");
      final int _cursorIndexOfCountrySupported = CursorUtil.getColumnIndexOrThrow(_cursor, "country_supported");
      final int _cursorIndexOfCountryAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "country_allowed");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfShowCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "show_country");
      final int _cursorIndexOfFourG = CursorUtil.getColumnIndexOrThrow(_cursor, "fourG");
      final int _cursorIndexOfThreeG = CursorUtil.getColumnIndexOrThrow(_cursor, "threeG");
      final int _cursorIndexOfWhatsApp = CursorUtil.getColumnIndexOrThrow(_cursor, "whatsApp");
      final int _cursorIndexOfCountrySurge = CursorUtil.getColumnIndexOrThrow(_cursor, "countrySurge");
      final int _cursorIndexOfCountryExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "countryExtra");
      final int _cursorIndexOfVoiceCallAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_call_allowed");
      final int _cursorIndexOfShowTaxType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_type");
      final int _cursorIndexOfShowTaxTypeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_type_str");
      final int _cursorIndexOfShowTaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_id");
      final int _cursorIndexOfPartners = CursorUtil.getColumnIndexOrThrow(_cursor, "partners");
      final int _cursorIndexOfShippings = CursorUtil.getColumnIndexOrThrow(_cursor, "shippings");
      final int _cursorIndexOfTripadvisorId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripadvisor_id");
      final int _cursorIndexOfAllowUnicode = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_unicode");
      final int _cursorIndexOfFlagUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_url");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      // Sized to the number of rows that passed the price filter, not to the whole table.
      final List<CountryModel> _result = new ArrayList<CountryModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CountryModel _item;
        _item = new CountryModel();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpKeyword;
        if (_cursor.isNull(_cursorIndexOfKeyword)) {
          _tmpKeyword = null;
        } else {
          _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        }
        _item.setKeyword(_tmpKeyword);
        final String _tmpIp_code;
        if (_cursor.isNull(_cursorIndexOfIpCode)) {
          _tmpIp_code = null;
        } else {
          _tmpIp_code = _cursor.getString(_cursorIndexOfIpCode);
        }
        _item.setIp_code(_tmpIp_code);
        final String _tmpPrefix;
        if (_cursor.isNull(_cursorIndexOfPrefix)) {
          _tmpPrefix = null;
        } else {
          _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
        }
        _item.setPrefix(_tmpPrefix);
        final String _tmpShipping_price;
        if (_cursor.isNull(_cursorIndexOfShippingPrice)) {
          _tmpShipping_price = null;
        } else {
          _tmpShipping_price = _cursor.getString(_cursorIndexOfShippingPrice);
        }
        // The returned model keeps shipping_price as the stored text, for example "12.50", not the
        // number the filter computed, so callers that need arithmetic must parse it.
        _item.setShipping_price(_tmpShipping_price);
        final String _tmpCountry_supported;
        if (_cursor.isNull(_cursorIndexOfCountrySupported)) {
          _tmpCountry_supported = null;
        } else {
          _tmpCountry_supported = _cursor.getString(_cursorIndexOfCountrySupported);
        }
        _item.setCountry_supported(_tmpCountry_supported);
        final String _tmpCountry_allowed;
        if (_cursor.isNull(_cursorIndexOfCountryAllowed)) {
          _tmpCountry_allowed = null;
        } else {
          _tmpCountry_allowed = _cursor.getString(_cursorIndexOfCountryAllowed);
        }
        _item.setCountry_allowed(_tmpCountry_allowed);
        final String _tmpLast_updated_date;
        if (_cursor.isNull(_cursorIndexOfLastUpdatedDate)) {
          _tmpLast_updated_date = null;
        } else {
          _tmpLast_updated_date = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        }
        _item.setLast_updated_date(_tmpLast_updated_date);
        final String _tmpShow_country;
        if (_cursor.isNull(_cursorIndexOfShowCountry)) {
          _tmpShow_country = null;
        } else {
          _tmpShow_country = _cursor.getString(_cursorIndexOfShowCountry);
        }
        _item.setShow_country(_tmpShow_country);
        final String _tmpFourG;
        if (_cursor.isNull(_cursorIndexOfFourG)) {
          _tmpFourG = null;
        } else {
          _tmpFourG = _cursor.getString(_cursorIndexOfFourG);
        }
        _item.setFourG(_tmpFourG);
        final String _tmpThreeG;
        if (_cursor.isNull(_cursorIndexOfThreeG)) {
          _tmpThreeG = null;
        } else {
          _tmpThreeG = _cursor.getString(_cursorIndexOfThreeG);
        }
        _item.setThreeG(_tmpThreeG);
        final String _tmpWhatsApp;
        if (_cursor.isNull(_cursorIndexOfWhatsApp)) {
          _tmpWhatsApp = null;
        } else {
          _tmpWhatsApp = _cursor.getString(_cursorIndexOfWhatsApp);
        }
        _item.setWhatsApp(_tmpWhatsApp);
        final String _tmpCountrySurge;
        if (_cursor.isNull(_cursorIndexOfCountrySurge)) {
          _tmpCountrySurge = null;
        } else {
          _tmpCountrySurge = _cursor.getString(_cursorIndexOfCountrySurge);
        }
        _item.setCountrySurge(_tmpCountrySurge);
        final String _tmpCountryExtra;
        if (_cursor.isNull(_cursorIndexOfCountryExtra)) {
          _tmpCountryExtra = null;
        } else {
          _tmpCountryExtra = _cursor.getString(_cursorIndexOfCountryExtra);
        }
        _item.setCountryExtra(_tmpCountryExtra);
        final String _tmpVoice_call_allowed;
        if (_cursor.isNull(_cursorIndexOfVoiceCallAllowed)) {
          _tmpVoice_call_allowed = null;
        } else {
          _tmpVoice_call_allowed = _cursor.getString(_cursorIndexOfVoiceCallAllowed);
        }
        _item.setVoice_call_allowed(_tmpVoice_call_allowed);
        final String _tmpShow_tax_type;
        if (_cursor.isNull(_cursorIndexOfShowTaxType)) {
          _tmpShow_tax_type = null;
        } else {
          _tmpShow_tax_type = _cursor.getString(_cursorIndexOfShowTaxType);
        }
        _item.setShow_tax_type(_tmpShow_tax_type);
        final String _tmpShow_tax_type_str;
        if (_cursor.isNull(_cursorIndexOfShowTaxTypeStr)) {
          _tmpShow_tax_type_str = null;
        } else {
          _tmpShow_tax_type_str = _cursor.getString(_cursorIndexOfShowTaxTypeStr);
        }
        _item.setShow_tax_type_str(_tmpShow_tax_type_str);
        final String _tmpShow_tax_id;
        if (_cursor.isNull(_cursorIndexOfShowTaxId)) {
          _tmpShow_tax_id = null;
        } else {
          _tmpShow_tax_id = _cursor.getString(_cursorIndexOfShowTaxId);
        }
        _item.setShow_tax_id(_tmpShow_tax_id);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPartners)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPartners);
        }
        _item.setPartners(RoomConverters.fromPartnerArrayList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfShippings)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfShippings);
        }
        _item.setShippings(RoomConverters.toShippingTypeArraylist(_tmp_1));
        final String _tmpTripadvisor_id;
        if (_cursor.isNull(_cursorIndexOfTripadvisorId)) {
          _tmpTripadvisor_id = null;
        } else {
          _tmpTripadvisor_id = _cursor.getString(_cursorIndexOfTripadvisorId);
        }
        _item.setTripadvisor_id(_tmpTripadvisor_id);
        final boolean _tmpAllow_unicode;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowUnicode);
        _tmpAllow_unicode = _tmp_2 != 0;
        _item.setAllow_unicode(_tmpAllow_unicode);
        final String _tmpFlag_url;
        if (_cursor.isNull(_cursorIndexOfFlagUrl)) {
          _tmpFlag_url = null;
        } else {
          _tmpFlag_url = _cursor.getString(_cursorIndexOfFlagUrl);
        }
        _item.setFlag_url(_tmpFlag_url);
        final boolean _tmpSelected;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp_3 != 0;
        _item.setSelected(_tmpSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released whether the loop finished or a conversion
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns countries with show_country '1' whose name does not occur anywhere inside countryList,
   * using SQL LIKE as a substring test.
   */
  @Override
  public List<CountryModel> getCountriesWithNoLocalDataPlan(final String countryList) {
    // '%' || name || '%' builds one pattern per row and the bound list is matched against it. With
    // countryList "France,Spain", a row named Spain matches, so NOT LIKE drops it, while Italy is
    // kept. This is plain substring containment, so Niger counts as present when the list holds
    // Nigeria. SQLite's LIKE ignores case for ASCII letters, and % or _ inside a name act as
    // wildcards. A NULL name gives a NULL pattern, so that row is dropped.
    final String _sql = "SELECT * FROM countryTable WHERE show_country = '1' AND (?) NOT LIKE  '%'|| name ||'%'";
    // Acquired for one argument, matching the single ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Bind positions start at 1, as in all SQLite statements.
    int _argIndex = 1;
    // A null countryList binds SQL NULL; NULL NOT LIKE anything is NULL, not true, so every row is
    // filtered out and the method returns an empty list.
    if (countryList == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, countryList);
    }
    // The guard runs after binding; binding only fills the pooled query object and doesn't touch
    // the database.
    __db.assertNotSuspendingTransaction();
    // The bound countryList travels with _statement into the query, so the value set above is the
    // one the SQL sees.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final int _cursorIndexOfIpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_code");
      final int _cursorIndexOfPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "prefix");
      final int _cursorIndexOfShippingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping_price");
      final int _cursorIndexOfCountrySupported = CursorUtil.getColumnIndexOrThrow(_cursor, "country_supported");
      final int _cursorIndexOfCountryAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "country_allowed");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfShowCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "show_country");
      final int _cursorIndexOfFourG = CursorUtil.getColumnIndexOrThrow(_cursor, "fourG");
      final int _cursorIndexOfThreeG = CursorUtil.getColumnIndexOrThrow(_cursor, "threeG");
      final int _cursorIndexOfWhatsApp = CursorUtil.getColumnIndexOrThrow(_cursor, "whatsApp");
      final int _cursorIndexOfCountrySurge = CursorUtil.getColumnIndexOrThrow(_cursor, "countrySurge");
      final int _cursorIndexOfCountryExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "countryExtra");
      final int _cursorIndexOfVoiceCallAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_call_allowed");
      final int _cursorIndexOfShowTaxType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_type");
      final int _cursorIndexOfShowTaxTypeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_type_str");
      final int _cursorIndexOfShowTaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_id");
      final int _cursorIndexOfPartners = CursorUtil.getColumnIndexOrThrow(_cursor, "partners");
      final int _cursorIndexOfShippings = CursorUtil.getColumnIndexOrThrow(_cursor, "shippings");
      final int _cursorIndexOfTripadvisorId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripadvisor_id");
      final int _cursorIndexOfAllowUnicode = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_unicode");
      final int _cursorIndexOfFlagUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_url");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      // Sized to the rows left after both the show_country and the name test.
      final List<CountryModel> _result = new ArrayList<CountryModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CountryModel _item;
        _item = new CountryModel();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpKeyword;
        if (_cursor.isNull(_cursorIndexOfKeyword)) {
          _tmpKeyword = null;
        } else {
          _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        }
        _item.setKeyword(_tmpKeyword);
        final String _tmpIp_code;
        if (_cursor.isNull(_cursorIndexOfIpCode)) {
          _tmpIp_code = null;
        } else {
          _tmpIp_code = _cursor.getString(_cursorIndexOfIpCode);
        }
        _item.setIp_code(_tmpIp_code);
        final String _tmpPrefix;
        if (_cursor.isNull(_cursorIndexOfPrefix)) {
          _tmpPrefix = null;
        } else {
          _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
        }
        _item.setPrefix(_tmpPrefix);
        final String _tmpShipping_price;
        if (_cursor.isNull(_cursorIndexOfShippingPrice)) {
          _tmpShipping_price = null;
        } else {
          _tmpShipping_price = _cursor.getString(_cursorIndexOfShippingPrice);
        }
        _item.setShipping_price(_tmpShipping_price);
        final String _tmpCountry_supported;
        if (_cursor.isNull(_cursorIndexOfCountrySupported)) {
          _tmpCountry_supported = null;
        } else {
          _tmpCountry_supported = _cursor.getString(_cursorIndexOfCountrySupported);
        }
        _item.setCountry_supported(_tmpCountry_supported);
        final String _tmpCountry_allowed;
        if (_cursor.isNull(_cursorIndexOfCountryAllowed)) {
          _tmpCountry_allowed = null;
        } else {
          _tmpCountry_allowed = _cursor.getString(_cursorIndexOfCountryAllowed);
        }
        _item.setCountry_allowed(_tmpCountry_allowed);
        final String _tmpLast_updated_date;
        if (_cursor.isNull(_cursorIndexOfLastUpdatedDate)) {
          _tmpLast_updated_date = null;
        } else {
          _tmpLast_updated_date = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        }
        _item.setLast_updated_date(_tmpLast_updated_date);
        final String _tmpShow_country;
        if (_cursor.isNull(_cursorIndexOfShowCountry)) {
          _tmpShow_country = null;
        } else {
          _tmpShow_country = _cursor.getString(_cursorIndexOfShowCountry);
        }
        // show_country is copied into the model as stored, so every model returned here carries
        // the value that passed the '1' test.
        _item.setShow_country(_tmpShow_country);
        final String _tmpFourG;
        if (_cursor.isNull(_cursorIndexOfFourG)) {
          _tmpFourG = null;
        } else {
          _tmpFourG = _cursor.getString(_cursorIndexOfFourG);
        }
        _item.setFourG(_tmpFourG);
        final String _tmpThreeG;
        if (_cursor.isNull(_cursorIndexOfThreeG)) {
          _tmpThreeG = null;
        } else {
          _tmpThreeG = _cursor.getString(_cursorIndexOfThreeG);
        }
        _item.setThreeG(_tmpThreeG);
        final String _tmpWhatsApp;
        if (_cursor.isNull(_cursorIndexOfWhatsApp)) {
          _tmpWhatsApp = null;
        } else {
          _tmpWhatsApp = _cursor.getString(_cursorIndexOfWhatsApp);
        }
        _item.setWhatsApp(_tmpWhatsApp);
        final String _tmpCountrySurge;
        if (_cursor.isNull(_cursorIndexOfCountrySurge)) {
          _tmpCountrySurge = null;
        } else {
          _tmpCountrySurge = _cursor.getString(_cursorIndexOfCountrySurge);
        }
        _item.setCountrySurge(_tmpCountrySurge);
        final String _tmpCountryExtra;
        if (_cursor.isNull(_cursorIndexOfCountryExtra)) {
          _tmpCountryExtra = null;
        } else {
          _tmpCountryExtra = _cursor.getString(_cursorIndexOfCountryExtra);
        }
        _item.setCountryExtra(_tmpCountryExtra);
        final String _tmpVoice_call_allowed;
        if (_cursor.isNull(_cursorIndexOfVoiceCallAllowed)) {
          _tmpVoice_call_allowed = null;
        } else {
          _tmpVoice_call_allowed = _cursor.getString(_cursorIndexOfVoiceCallAllowed);
        }
        _item.setVoice_call_allowed(_tmpVoice_call_allowed);
        final String _tmpShow_tax_type;
        if (_cursor.isNull(_cursorIndexOfShowTaxType)) {
          _tmpShow_tax_type = null;
        } else {
          _tmpShow_tax_type = _cursor.getString(_cursorIndexOfShowTaxType);
        }
        _item.setShow_tax_type(_tmpShow_tax_type);
        final String _tmpShow_tax_type_str;
        if (_cursor.isNull(_cursorIndexOfShowTaxTypeStr)) {
          _tmpShow_tax_type_str = null;
        } else {
          _tmpShow_tax_type_str = _cursor.getString(_cursorIndexOfShowTaxTypeStr);
        }
        _item.setShow_tax_type_str(_tmpShow_tax_type_str);
        final String _tmpShow_tax_id;
        if (_cursor.isNull(_cursorIndexOfShowTaxId)) {
          _tmpShow_tax_id = null;
        } else {
          _tmpShow_tax_id = _cursor.getString(_cursorIndexOfShowTaxId);
        }
        _item.setShow_tax_id(_tmpShow_tax_id);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPartners)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPartners);
        }
        // Partners are converted the same way as in the other readers, so a country reads back the
        // same whichever filter returned it.
        _item.setPartners(RoomConverters.fromPartnerArrayList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfShippings)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfShippings);
        }
        _item.setShippings(RoomConverters.toShippingTypeArraylist(_tmp_1));
        final String _tmpTripadvisor_id;
        if (_cursor.isNull(_cursorIndexOfTripadvisorId)) {
          _tmpTripadvisor_id = null;
        } else {
          _tmpTripadvisor_id = _cursor.getString(_cursorIndexOfTripadvisorId);
        }
        _item.setTripadvisor_id(_tmpTripadvisor_id);
        final boolean _tmpAllow_unicode;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowUnicode);
        _tmpAllow_unicode = _tmp_2 != 0;
        _item.setAllow_unicode(_tmpAllow_unicode);
        final String _tmpFlag_url;
        if (_cursor.isNull(_cursorIndexOfFlagUrl)) {
          _tmpFlag_url = null;
        } else {
          _tmpFlag_url = _cursor.getString(_cursorIndexOfFlagUrl);
        }
        _item.setFlag_url(_tmpFlag_url);
        final boolean _tmpSelected;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp_3 != 0;
        _item.setSelected(_tmpSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup as in the other readers: the cursor is closed, then the query with its bound
      // argument is released.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns countries whose show_country equals '1'; this is the same filter as
   * getCountriesWithNoLocalDataPlan without the name test.
   */
  @Override
  public List<CountryModel> getCoverageCountries() {
    // Like the allowed check, an exact match on the string '1', so rows with NULL or "0" are left
    // out.
    final String _sql = "SELECT * FROM countryTable WHERE show_country = '1'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Same cursor options as the other readers; the rows are read from the live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Lookups by name keep this reader working whatever order SELECT * returns the columns in.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final int _cursorIndexOfIpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_code");
      final int _cursorIndexOfPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "prefix");
      final int _cursorIndexOfShippingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping_price");
      final int _cursorIndexOfCountrySupported = CursorUtil.getColumnIndexOrThrow(_cursor, "country_supported");
      final int _cursorIndexOfCountryAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "country_allowed");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfShowCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "show_country");
      final int _cursorIndexOfFourG = CursorUtil.getColumnIndexOrThrow(_cursor, "fourG");
      final int _cursorIndexOfThreeG = CursorUtil.getColumnIndexOrThrow(_cursor, "threeG");
      final int _cursorIndexOfWhatsApp = CursorUtil.getColumnIndexOrThrow(_cursor, "whatsApp");
      final int _cursorIndexOfCountrySurge = CursorUtil.getColumnIndexOrThrow(_cursor, "countrySurge");
      final int _cursorIndexOfCountryExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "countryExtra");
      final int _cursorIndexOfVoiceCallAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_call_allowed");
      final int _cursorIndexOfShowTaxType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_type");
      final int _cursorIndexOfShowTaxTypeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_type_str");
      final int _cursorIndexOfShowTaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_id");
      final int _cursorIndexOfPartners = CursorUtil.getColumnIndexOrThrow(_cursor, "partners");
      final int _cursorIndexOfShippings = CursorUtil.getColumnIndexOrThrow(_cursor, "shippings");
      final int _cursorIndexOfTripadvisorId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripadvisor_id");
      final int _cursorIndexOfAllowUnicode = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_unicode");
      final int _cursorIndexOfFlagUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_url");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      // Sized to the number of rows with show_country '1'.
      final List<CountryModel> _result = new ArrayList<CountryModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CountryModel _item;
        _item = new CountryModel();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpKeyword;
        if (_cursor.isNull(_cursorIndexOfKeyword)) {
          _tmpKeyword = null;
        } else {
          _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        }
        _item.setKeyword(_tmpKeyword);
        final String _tmpIp_code;
        if (_cursor.isNull(_cursorIndexOfIpCode)) {
          _tmpIp_code = null;
        } else {
          _tmpIp_code = _cursor.getString(_cursorIndexOfIpCode);
        }
        _item.setIp_code(_tmpIp_code);
        final String _tmpPrefix;
        if (_cursor.isNull(_cursorIndexOfPrefix)) {
          _tmpPrefix = null;
        } else {
          _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
        }
        _item.setPrefix(_tmpPrefix);
        final String _tmpShipping_price;
        if (_cursor.isNull(_cursorIndexOfShippingPrice)) {
          _tmpShipping_price = null;
        } else {
          _tmpShipping_price = _cursor.getString(_cursorIndexOfShippingPrice);
        }
        _item.setShipping_price(_tmpShipping_price);
        final String _tmpCountry_supported;
        if (_cursor.isNull(_cursorIndexOfCountrySupported)) {
          _tmpCountry_supported = null;
        } else {
          _tmpCountry_supported = _cursor.getString(_cursorIndexOfCountrySupported);
        }
        _item.setCountry_supported(_tmpCountry_supported);
        final String _tmpCountry_allowed;
        if (_cursor.isNull(_cursorIndexOfCountryAllowed)) {
          _tmpCountry_allowed = null;
        } else {
          _tmpCountry_allowed = _cursor.getString(_cursorIndexOfCountryAllowed);
        }
        _item.setCountry_allowed(_tmpCountry_allowed);
        final String _tmpLast_updated_date;
        if (_cursor.isNull(_cursorIndexOfLastUpdatedDate)) {
          _tmpLast_updated_date = null;
        } else {
          _tmpLast_updated_date = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        }
        _item.setLast_updated_date(_tmpLast_updated_date);
        final String _tmpShow_country;
        if (_cursor.isNull(_cursorIndexOfShowCountry)) {
          _tmpShow_country = null;
        } else {
          _tmpShow_country = _cursor.getString(_cursorIndexOfShowCountry);
        }
        _item.setShow_country(_tmpShow_country);
        final String _tmpFourG;
        if (_cursor.isNull(_cursorIndexOfFourG)) {
          _tmpFourG = null;
        } else {
          _tmpFourG = _cursor.getString(_cursorIndexOfFourG);
        }
        _item.setFourG(_tmpFourG);
        final String _tmpThreeG;
        if (_cursor.isNull(_cursorIndexOfThreeG)) {
          _tmpThreeG = null;
        } else {
          _tmpThreeG = _cursor.getString(_cursorIndexOfThreeG);
        }
        _item.setThreeG(_tmpThreeG);
        final String _tmpWhatsApp;
        if (_cursor.isNull(_cursorIndexOfWhatsApp)) {
          _tmpWhatsApp = null;
        } else {
          _tmpWhatsApp = _cursor.getString(_cursorIndexOfWhatsApp);
        }
        _item.setWhatsApp(_tmpWhatsApp);
        final String _tmpCountrySurge;
        if (_cursor.isNull(_cursorIndexOfCountrySurge)) {
          _tmpCountrySurge = null;
        } else {
          _tmpCountrySurge = _cursor.getString(_cursorIndexOfCountrySurge);
        }
        _item.setCountrySurge(_tmpCountrySurge);
        final String _tmpCountryExtra;
        if (_cursor.isNull(_cursorIndexOfCountryExtra)) {
          _tmpCountryExtra = null;
        } else {
          _tmpCountryExtra = _cursor.getString(_cursorIndexOfCountryExtra);
        }
        _item.setCountryExtra(_tmpCountryExtra);
        final String _tmpVoice_call_allowed;
        if (_cursor.isNull(_cursorIndexOfVoiceCallAllowed)) {
          _tmpVoice_call_allowed = null;
        } else {
          _tmpVoice_call_allowed = _cursor.getString(_cursorIndexOfVoiceCallAllowed);
        }
        _item.setVoice_call_allowed(_tmpVoice_call_allowed);
        final String _tmpShow_tax_type;
        if (_cursor.isNull(_cursorIndexOfShowTaxType)) {
          _tmpShow_tax_type = null;
        } else {
          _tmpShow_tax_type = _cursor.getString(_cursorIndexOfShowTaxType);
        }
        _item.setShow_tax_type(_tmpShow_tax_type);
        final String _tmpShow_tax_type_str;
        if (_cursor.isNull(_cursorIndexOfShowTaxTypeStr)) {
          _tmpShow_tax_type_str = null;
        } else {
          _tmpShow_tax_type_str = _cursor.getString(_cursorIndexOfShowTaxTypeStr);
        }
        _item.setShow_tax_type_str(_tmpShow_tax_type_str);
        final String _tmpShow_tax_id;
        if (_cursor.isNull(_cursorIndexOfShowTaxId)) {
          _tmpShow_tax_id = null;
        } else {
          _tmpShow_tax_id = _cursor.getString(_cursorIndexOfShowTaxId);
        }
        _item.setShow_tax_id(_tmpShow_tax_id);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPartners)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPartners);
        }
        _item.setPartners(RoomConverters.fromPartnerArrayList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfShippings)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfShippings);
        }
        _item.setShippings(RoomConverters.toShippingTypeArraylist(_tmp_1));
        final String _tmpTripadvisor_id;
        if (_cursor.isNull(_cursorIndexOfTripadvisorId)) {
          _tmpTripadvisor_id = null;
        } else {
          _tmpTripadvisor_id = _cursor.getString(_cursorIndexOfTripadvisorId);
        }
        _item.setTripadvisor_id(_tmpTripadvisor_id);
        final boolean _tmpAllow_unicode;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowUnicode);
        _tmpAllow_unicode = _tmp_2 != 0;
        _item.setAllow_unicode(_tmpAllow_unicode);
        final String _tmpFlag_url;
        if (_cursor.isNull(_cursorIndexOfFlagUrl)) {
          _tmpFlag_url = null;
        } else {
          _tmpFlag_url = _cursor.getString(_cursorIndexOfFlagUrl);
        }
        _item.setFlag_url(_tmpFlag_url);
        final boolean _tmpSelected;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp_3 != 0;
        _item.setSelected(_tmpSelected);
        _result.add(_item);
      }
      // An empty list comes back when no country has show_country '1'.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns countries whose voice_call_allowed, read as an integer, is above zero.
   */
  @Override
  public List<CountryModel> getVoiceCallCountries() {
    // CAST to INTEGER keeps the leading whole-number part of the text: "1" gives 1 and is kept,
    // "1.9" gives 1 and is kept, "0" and non-numeric text give 0 and are dropped, and NULL stays
    // NULL and is dropped.
    final String _sql = "SELECT * FROM countryTable WHERE CAST(voice_call_allowed as Integer) > 0";
    // Zero arguments: the comparison value is written into the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final int _cursorIndexOfIpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_code");
      final int _cursorIndexOfPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "prefix");
      final int _cursorIndexOfShippingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping_price");
      final int _cursorIndexOfCountrySupported = CursorUtil.getColumnIndexOrThrow(_cursor, "country_supported");
      final int _cursorIndexOfCountryAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "country_allowed");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfShowCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "show_country");
      final int _cursorIndexOfFourG = CursorUtil.getColumnIndexOrThrow(_cursor, "fourG");
      final int _cursorIndexOfThreeG = CursorUtil.getColumnIndexOrThrow(_cursor, "threeG");
      final int _cursorIndexOfWhatsApp = CursorUtil.getColumnIndexOrThrow(_cursor, "whatsApp");
      final int _cursorIndexOfCountrySurge = CursorUtil.getColumnIndexOrThrow(_cursor, "countrySurge");
      final int _cursorIndexOfCountryExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "countryExtra");
      final int _cursorIndexOfVoiceCallAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_call_allowed");
      final int _cursorIndexOfShowTaxType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_type");
      final int _cursorIndexOfShowTaxTypeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_type_str");
      final int _cursorIndexOfShowTaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tax_id");
      final int _cursorIndexOfPartners = CursorUtil.getColumnIndexOrThrow(_cursor, "partners");
      final int _cursorIndexOfShippings = CursorUtil.getColumnIndexOrThrow(_cursor, "shippings");
      final int _cursorIndexOfTripadvisorId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripadvisor_id");
      final int _cursorIndexOfAllowUnicode = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_unicode");
      final int _cursorIndexOfFlagUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_url");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      // Sized to the number of rows that passed the integer test.
      final List<CountryModel> _result = new ArrayList<CountryModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CountryModel _item;
        _item = new CountryModel();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpKeyword;
        if (_cursor.isNull(_cursorIndexOfKeyword)) {
          _tmpKeyword = null;
        } else {
          _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        }
        _item.setKeyword(_tmpKeyword);
        final String _tmpIp_code;
        if (_cursor.isNull(_cursorIndexOfIpCode)) {
          _tmpIp_code = null;
        } else {
          _tmpIp_code = _cursor.getString(_cursorIndexOfIpCode);
        }
        _item.setIp_code(_tmpIp_code);
        final String _tmpPrefix;
        if (_cursor.isNull(_cursorIndexOfPrefix)) {
          _tmpPrefix = null;
        } else {
          _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
        }
        _item.setPrefix(_tmpPrefix);
        final String _tmpShipping_price;
        if (_cursor.isNull(_cursorIndexOfShippingPrice)) {
          _tmpShipping_price = null;
        } else {
          _tmpShipping_price = _cursor.getString(_cursorIndexOfShippingPrice);
        }
        _item.setShipping_price(_tmpShipping_price);
        final String _tmpCountry_supported;
        if (_cursor.isNull(_cursorIndexOfCountrySupported)) {
          _tmpCountry_supported = null;
        } else {
          _tmpCountry_supported = _cursor.getString(_cursorIndexOfCountrySupported);
        }
        _item.setCountry_supported(_tmpCountry_supported);
        final String _tmpCountry_allowed;
        if (_cursor.isNull(_cursorIndexOfCountryAllowed)) {
          _tmpCountry_allowed = null;
        } else {
          _tmpCountry_allowed = _cursor.getString(_cursorIndexOfCountryAllowed);
        }
        _item.setCountry_allowed(_tmpCountry_allowed);
        final String _tmpLast_updated_date;
        if (_cursor.isNull(_cursorIndexOfLastUpdatedDate)) {
          _tmpLast_updated_date = null;
        } else {
          _tmpLast_updated_date = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        }
        _item.setLast_updated_date(_tmpLast_updated_date);
        final String _tmpShow_country;
        if (_cursor.isNull(_cursorIndexOfShowCountry)) {
          _tmpShow_country = null;
        } else {
          _tmpShow_country = _cursor.getString(_cursorIndexOfShowCountry);
        }
        _item.setShow_country(_tmpShow_country);
        final String _tmpFourG;
        if (_cursor.isNull(_cursorIndexOfFourG)) {
          _tmpFourG = null;
        } else {
          _tmpFourG = _cursor.getString(_cursorIndexOfFourG);
        }
        _item.setFourG(_tmpFourG);
        final String _tmpThreeG;
        if (_cursor.isNull(_cursorIndexOfThreeG)) {
          _tmpThreeG = null;
        } else {
          _tmpThreeG = _cursor.getString(_cursorIndexOfThreeG);
        }
        _item.setThreeG(_tmpThreeG);
        final String _tmpWhatsApp;
        if (_cursor.isNull(_cursorIndexOfWhatsApp)) {
          _tmpWhatsApp = null;
        } else {
          _tmpWhatsApp = _cursor.getString(_cursorIndexOfWhatsApp);
        }
        _item.setWhatsApp(_tmpWhatsApp);
        final String _tmpCountrySurge;
        if (_cursor.isNull(_cursorIndexOfCountrySurge)) {
          _tmpCountrySurge = null;
        } else {
          _tmpCountrySurge = _cursor.getString(_cursorIndexOfCountrySurge);
        }
        _item.setCountrySurge(_tmpCountrySurge);
        final String _tmpCountryExtra;
        if (_cursor.isNull(_cursorIndexOfCountryExtra)) {
          _tmpCountryExtra = null;
        } else {
          _tmpCountryExtra = _cursor.getString(_cursorIndexOfCountryExtra);
        }
        _item.setCountryExtra(_tmpCountryExtra);
        final String _tmpVoice_call_allowed;
        if (_cursor.isNull(_cursorIndexOfVoiceCallAllowed)) {
          _tmpVoice_call_allowed = null;
        } else {
          _tmpVoice_call_allowed = _cursor.getString(_cursorIndexOfVoiceCallAllowed);
        }
        // The model keeps the original text of voice_call_allowed, not the integer the filter
        // used.
        _item.setVoice_call_allowed(_tmpVoice_call_allowed);
        final String _tmpShow_tax_type;
        if (_cursor.isNull(_cursorIndexOfShowTaxType)) {
          _tmpShow_tax_type = null;
        } else {
          _tmpShow_tax_type = _cursor.getString(_cursorIndexOfShowTaxType);
        }
        _item.setShow_tax_type(_tmpShow_tax_type);
        final String _tmpShow_tax_type_str;
        if (_cursor.isNull(_cursorIndexOfShowTaxTypeStr)) {
          _tmpShow_tax_type_str = null;
        } else {
          _tmpShow_tax_type_str = _cursor.getString(_cursorIndexOfShowTaxTypeStr);
        }
        _item.setShow_tax_type_str(_tmpShow_tax_type_str);
        final String _tmpShow_tax_id;
        if (_cursor.isNull(_cursorIndexOfShowTaxId)) {
          _tmpShow_tax_id = null;
        } else {
          _tmpShow_tax_id = _cursor.getString(_cursorIndexOfShowTaxId);
        }
        _item.setShow_tax_id(_tmpShow_tax_id);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPartners)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPartners);
        }
        _item.setPartners(RoomConverters.fromPartnerArrayList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfShippings)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfShippings);
        }
        _item.setShippings(RoomConverters.toShippingTypeArraylist(_tmp_1));
        final String _tmpTripadvisor_id;
        if (_cursor.isNull(_cursorIndexOfTripadvisorId)) {
          _tmpTripadvisor_id = null;
        } else {
          _tmpTripadvisor_id = _cursor.getString(_cursorIndexOfTripadvisorId);
        }
        _item.setTripadvisor_id(_tmpTripadvisor_id);
        final boolean _tmpAllow_unicode;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowUnicode);
        _tmpAllow_unicode = _tmp_2 != 0;
        _item.setAllow_unicode(_tmpAllow_unicode);
        final String _tmpFlag_url;
        if (_cursor.isNull(_cursorIndexOfFlagUrl)) {
          _tmpFlag_url = null;
        } else {
          _tmpFlag_url = _cursor.getString(_cursorIndexOfFlagUrl);
        }
        _item.setFlag_url(_tmpFlag_url);
        final boolean _tmpSelected;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp_3 != 0;
        _item.setSelected(_tmpSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when building a model throws part way
      // through the rows.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Writes a whole list of countries in one transaction, replacing rows that collide on a unique
   * column, so a batch that fails part way leaves the table unchanged.
   */
  @Override
  public void insert(ArrayList<CountryModel> list) {
    // Same guard as every other method, run before the transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rebinds one compiled INSERT OR REPLACE for each element, in list order; an empty list
      // writes nothing and commits an empty transaction. If two elements conflict on a unique
      // column, the later one replaces the earlier.
      __insertionAdapterOfCountryModel.insert(list);
      // Reached only if every element was written; otherwise endTransaction undoes all rows of
      // this call, not just the one that failed.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing or rolling back, even when an insert throws.
      __db.endTransaction();
    }
  }

  /**
   * Rewrites each listed country's stored row by id in one transaction; elements with no matching
   * row are skipped silently, since an UPDATE that changes zero rows is not an error.
   */
  @Override
  public void update(ArrayList<CountryModel> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the UPDATE once per element and adds up the changed-row
      // counts, which this method discards; an OR ABORT constraint failure throws out of it, so
      // the rest of the list is not tried.
      __updateAdapterOfCountryModel.handleMultiple(list);
      // Reached only when every element was updated without an exception; a throw skips it, and
      // endTransaction rolls back the updates already made in this call.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing or rolling back, even when an update throws.
      __db.endTransaction();
    }
  }
}
