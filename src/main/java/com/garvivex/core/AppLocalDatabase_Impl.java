/*
 * Concrete AppLocalDatabase that builds the SQLite open helper, lists the tables the invalidation
 * tracker watches, empties the tables, and creates the DAO objects on first use. On open,
 * RoomOpenHelper uses the delegate to create the three tables in a new file, validate an existing
 * file's schema against the expected column lists, or drop the tables when the version changes
 * destructively. onOpen stores the database handle and starts invalidation tracking before any
 * registered callbacks run. Each DAO getter creates its object once and caches it in a volatile
 * field shared across threads.
 */
package com.garvivex.core;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.garvivex.core.roomDao.ApiResponseCacheDao;
import com.garvivex.core.roomDao.ApiResponseCacheDao_Impl;
import com.garvivex.core.roomDao.CountryDao;
import com.garvivex.core.roomDao.CountryDao_Impl;
import com.garvivex.core.roomDao.ImageDao;
import com.garvivex.core.roomDao.ImageDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppLocalDatabase_Impl extends AppLocalDatabase {
  // Volatile so that a DAO published under the lock is seen fully built by threads that read it on
  // the unlocked fast path.
  private volatile CountryDao _countryDao;

  private volatile ApiResponseCacheDao _apiResponseCacheDao;

  private volatile ImageDao _imageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 5 must equal the version in the @Database annotation on
    // AppLocalDatabase, or Room treats the file as needing migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must agree exactly with the expectations in
        // onValidateSchema, or opening an existing file fails validation; allow_unicode and
        // selected are the only NOT NULL columns besides the TEXT primary key id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `countryTable` (`id` TEXT NOT NULL, `name` TEXT, `keyword` TEXT, `ip_code` TEXT, `prefix` TEXT, `shipping_price` TEXT, `country_supported` TEXT, `country_allowed` TEXT, `last_updated_date` TEXT, `show_country` TEXT, `fourG` TEXT, `threeG` TEXT, `whatsApp` TEXT, `countrySurge` TEXT, `countryExtra` TEXT, `voice_call_allowed` TEXT, `show_tax_type` TEXT, `show_tax_type_str` TEXT, `show_tax_id` TEXT, `partners` TEXT, `shippings` TEXT, `tripadvisor_id` TEXT, `allow_unicode` INTEGER NOT NULL, `flag_url` TEXT, `selected` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apiResponseCacheTable` (`id` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `imageCatchTable` (`id` INTEGER NOT NULL, `data` BLOB, PRIMARY KEY(`id`))");
        // The master row stores a schema identity hash, and the same string is given to
        // RoomOpenHelper below, so any table change has to update both places together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3fa10f9c7b5b65e4b989193acf58110b')");
      }

      // Used for destructive migration: only the three entity tables are dropped, then each
      // registered callback is told through onDestructiveMigration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `countryTable`");
        _db.execSQL("DROP TABLE IF EXISTS `apiResponseCacheTable`");
        _db.execSQL("DROP TABLE IF EXISTS `imageCatchTable`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called only when the database file is first created, after createAllTables, and forwards
      // the event to each registered callback in order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker and callbacks run, so both can already
        // use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step; DBUtil.dropFtsSyncTriggers removes full-text sync triggers
      // so that migrations work on plain tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table and compares it with what TableInfo.read
      // finds in the file; the first mismatch returns a failure with both descriptions, and
      // success needs all three tables to match. Column arguments are name, type, NOT NULL,
      // primary-key position (1 for the only key column, 0 otherwise) and default value.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Initial capacity 25 equals the number of columns declared for countryTable.
        final HashMap<String, TableInfo.Column> _columnsCountryTable = new HashMap<String, TableInfo.Column>(25);
        _columnsCountryTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("keyword", new TableInfo.Column("keyword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("ip_code", new TableInfo.Column("ip_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("prefix", new TableInfo.Column("prefix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("shipping_price", new TableInfo.Column("shipping_price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("country_supported", new TableInfo.Column("country_supported", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("country_allowed", new TableInfo.Column("country_allowed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("last_updated_date", new TableInfo.Column("last_updated_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("show_country", new TableInfo.Column("show_country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("fourG", new TableInfo.Column("fourG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("threeG", new TableInfo.Column("threeG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("whatsApp", new TableInfo.Column("whatsApp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("countrySurge", new TableInfo.Column("countrySurge", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("countryExtra", new TableInfo.Column("countryExtra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("voice_call_allowed", new TableInfo.Column("voice_call_allowed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("show_tax_type", new TableInfo.Column("show_tax_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("show_tax_type_str", new TableInfo.Column("show_tax_type_str", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("show_tax_id", new TableInfo.Column("show_tax_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("partners", new TableInfo.Column("partners", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("shippings", new TableInfo.Column("shippings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("tripadvisor_id", new TableInfo.Column("tripadvisor_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("allow_unicode", new TableInfo.Column("allow_unicode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("flag_url", new TableInfo.Column("flag_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryTable.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets state that countryTable is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCountryTable = new TableInfo("countryTable", _columnsCountryTable, _foreignKeysCountryTable, _indicesCountryTable);
        // Reads the actual columns, keys and indices of countryTable from the open file for
        // comparison.
        final TableInfo _existingCountryTable = TableInfo.read(_db, "countryTable");
        if (!_infoCountryTable.equals(_existingCountryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "countryTable(com.garvivex.models.CountryModel).\n"
                  + " Expected:\n" + _infoCountryTable + "\n"
                  + " Found:\n" + _existingCountryTable);
        }
        final HashMap<String, TableInfo.Column> _columnsApiResponseCacheTable = new HashMap<String, TableInfo.Column>(2);
        _columnsApiResponseCacheTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApiResponseCacheTable.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApiResponseCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApiResponseCacheTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApiResponseCacheTable = new TableInfo("apiResponseCacheTable", _columnsApiResponseCacheTable, _foreignKeysApiResponseCacheTable, _indicesApiResponseCacheTable);
        final TableInfo _existingApiResponseCacheTable = TableInfo.read(_db, "apiResponseCacheTable");
        if (!_infoApiResponseCacheTable.equals(_existingApiResponseCacheTable)) {
          return new RoomOpenHelper.ValidationResult(false, "apiResponseCacheTable(com.garvivex.models.ApiResponseCacheModel).\n"
                  + " Expected:\n" + _infoApiResponseCacheTable + "\n"
                  + " Found:\n" + _existingApiResponseCacheTable);
        }
        // Image rows use an INTEGER primary key and a nullable BLOB for the image bytes.
        final HashMap<String, TableInfo.Column> _columnsImageCatchTable = new HashMap<String, TableInfo.Column>(2);
        _columnsImageCatchTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageCatchTable.put("data", new TableInfo.Column("data", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageCatchTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageCatchTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImageCatchTable = new TableInfo("imageCatchTable", _columnsImageCatchTable, _foreignKeysImageCatchTable, _indicesImageCatchTable);
        final TableInfo _existingImageCatchTable = TableInfo.read(_db, "imageCatchTable");
        if (!_infoImageCatchTable.equals(_existingImageCatchTable)) {
          return new RoomOpenHelper.ValidationResult(false, "imageCatchTable(com.garvivex.models.ImageCatchModel).\n"
                  + " Expected:\n" + _infoImageCatchTable + "\n"
                  + " Found:\n" + _existingImageCatchTable);
        }
        // Reached only when all three tables match their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3fa10f9c7b5b65e4b989193acf58110b", "5051cd22b3b0d76b556bdb39e153a0cc");
    // The helper gets the file name from the builder's configuration and uses the RoomOpenHelper
    // above as its callback, so creation, upgrade and open events all go through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the database builder, so the SQLite implementation is chosen there,
    // not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Watches all three tables so queries observing them are re-run after writes; there are no
  // shadow tables or views to map.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "countryTable","apiResponseCacheTable","imageCatchTable");
  }

  // Deletes every row from the three tables in one transaction, so either all are emptied or none
  // are. The finally block runs even if a delete fails: it forces a full write-ahead-log
  // checkpoint and then runs VACUUM to shrink the file.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, which is why AppLocalDatabase.clear runs this on a
    // background thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `countryTable`");
      _db.execSQL("DELETE FROM `apiResponseCacheTable`");
      _db.execSQL("DELETE FROM `imageCatchTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked creation: the unlocked volatile read returns an existing DAO, and the check is
  // repeated under the lock so two threads racing on first use still share one CountryDao_Impl.
  @Override
  public CountryDao getCountryDao() {
    if (_countryDao != null) {
      return _countryDao;
    } else {
      synchronized(this) {
        if(_countryDao == null) {
          _countryDao = new CountryDao_Impl(this);
        }
        return _countryDao;
      }
    }
  }

  // Same lazy creation as getCountryDao, locked on the same database object.
  @Override
  public ApiResponseCacheDao getApiResponseCacheDao() {
    if (_apiResponseCacheDao != null) {
      return _apiResponseCacheDao;
    } else {
      synchronized(this) {
        if(_apiResponseCacheDao == null) {
          _apiResponseCacheDao = new ApiResponseCacheDao_Impl(this);
        }
        return _apiResponseCacheDao;
      }
    }
  }

  // Same lazy creation as getCountryDao; the getter name differs from the field name but returns
  // the cached ImageDao.
  @Override
  public ImageDao getImgCatchDao() {
    if (_imageDao != null) {
      return _imageDao;
    } else {
      synchronized(this) {
        if(_imageDao == null) {
          _imageDao = new ImageDao_Impl(this);
        }
        return _imageDao;
      }
    }
  }
}
