package vc.xandroid.core.db.simple.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import vc.xandroid.core.XBaseApp;
import vc.xandroid.core.db.simple.bean.FieldToColumnRelationEntity;

/**
 * An ORMLite database in the app's databases folder. createTable makes the entity tables;
 * updateTable rebuilds them after a version rise and keeps their rows.
 */
public abstract class DatabaseAbHelper extends OrmLiteSqliteOpenHelper {

    public DatabaseAbHelper(String dbName, int version) {
        // XBaseApp.onCreate must have set XBaseApp.context first; the lateinit property throws
        // while unset. The null cursor factory selects SQLite's default.
        super(XBaseApp.context, dbName, null, version);
    }

    /** Creates the missing tables and records where each field of the classes is stored. */
    public void createTable(ConnectionSource connectionSource, List<Class> classes) {
        try {
            for (Class cls : classes) {
                // Every table is created before any relation is recorded, so the relation table
                // exists in time when FieldToColumnRelationEntity is in classes.
                TableUtils.createTableIfNotExists(connectionSource, cls);
            }
            for (Class cls : classes) {
                // saveRelations writes into the relation table, which must exist by now, e.g. by
                // listing FieldToColumnRelationEntity in classes.
                saveRelations(connectionSource, cls);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Rebuilds each class's table as the class now declares it. Columns that are still there
     * (found through the recorded field-to-column relations, so a field that changed column name
     * keeps its values) are copied from the old rows; new columns get their defaults.
     */
    public void updateTable(SQLiteDatabase db, ConnectionSource connectionSource, List<Class> classes) {
        try {
            // Created first because the lookups below read it; when it was absent before, it is
            // empty and every field falls back to its current column name.
            TableUtils.createTableIfNotExists(connectionSource, FieldToColumnRelationEntity.class);
            Dao<FieldToColumnRelationEntity, ?> relationDao = DaoManager.createDao(connectionSource, FieldToColumnRelationEntity.class);
            for (Class cls : classes) {
                // The table name comes from the class's ORMLite table annotation via TableInfo.
                String table = new TableInfo(connectionSource, null, cls).getTableName();
                Set<String> oldColumns = columns(db, table);
                // No columns means no such table: it is created fresh and there are no rows to
                // copy.
                if (oldColumns.isEmpty()) {
                    TableUtils.createTable(connectionSource, cls);
                    saveRelations(connectionSource, cls);
                    continue;
                }
                Map<String, String> oldColumnOfField = new HashMap<>();
                // Builds field name to column name as recorded the last time this table was
                // created or updated.
                for (FieldToColumnRelationEntity r : relationDao.queryForFieldValuesArgs(Collections.<String, Object>singletonMap("tableName", table))) {
                    oldColumnOfField.put(r.fieldName, r.columnName);
                }
                String oldTable = table + "_old";
                // The rename comes before createTable because the new table takes the same name.
                db.execSQL("ALTER TABLE `" + table + "` RENAME TO `" + oldTable + "`");
                TableUtils.createTable(connectionSource, cls);
                StringBuilder to = new StringBuilder();
                StringBuilder from = new StringBuilder();
                for (FieldType field : new TableInfo(connectionSource, null, cls).getFieldTypes()) {
                    // A field recorded as column name that now declares column title maps name to
                    // title, so its values move; a field with no record is looked up under its
                    // current column name.
                    String oldColumn = oldColumnOfField.get(field.getFieldName());
                    if (oldColumn == null) oldColumn = field.getColumnName();
                    // Fields whose column is not in the old table are left out and get their
                    // defaults in the new rows.
                    if (!oldColumns.contains(oldColumn)) continue;
                    if (to.length() > 0) {
                        to.append(',');
                        from.append(',');
                    }
                    to.append('`').append(field.getColumnName()).append('`');
                    from.append('`').append(oldColumn).append('`');
                }
                // When no column matches, nothing is copied and the old rows go away with the old
                // table.
                if (to.length() > 0) {
                    db.execSQL("INSERT INTO `" + table + "` (" + to + ") SELECT " + from + " FROM `" + oldTable + "`");
                }
                db.execSQL("DROP TABLE `" + oldTable + "`");
                // The mapping is rewritten so the next upgrade starts from the current columns.
                saveRelations(connectionSource, cls);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Names of the table's columns; empty when there is no such table. */
    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        // table_info gives one row per column and none for a missing table.
        Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /** Replaces the recorded relations of cls's table with its current fields and columns. */
    private static void saveRelations(ConnectionSource connectionSource, Class cls) throws SQLException {
        // The relation table does not record its own columns.
        if (cls == FieldToColumnRelationEntity.class) return;
        Dao<FieldToColumnRelationEntity, ?> relationDao = DaoManager.createDao(connectionSource, FieldToColumnRelationEntity.class);
        TableInfo info = new TableInfo(connectionSource, null, cls);
        List<FieldToColumnRelationEntity> old = relationDao.queryForFieldValuesArgs(Collections.<String, Object>singletonMap("tableName", info.getTableName()));
        // Old records go before new ones are written, so each table keeps only its latest mapping.
        relationDao.delete(old);
        List<FieldToColumnRelationEntity> relations = new ArrayList<>();
        for (FieldType field : info.getFieldTypes()) {
            relations.add(new FieldToColumnRelationEntity(info.getTableName(), field.getFieldName(), field.getColumnName()));
        }
        relationDao.create(relations);
    }
}
