package vc.xandroid.core.db.simple.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Which column holds a field of an entity class, as last created or updated; an upgrade reads it
 * to copy the old rows into the new table.
 */
@DatabaseTable(tableName = "field_to_column_relation")
public class FieldToColumnRelationEntity {
    /**
     * Rows are looked up by tableName, one per field; this id only keys the row.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public String tableName;
    @DatabaseField
    public String fieldName;
    @DatabaseField
    public String columnName;

    public FieldToColumnRelationEntity() {
    }

    public FieldToColumnRelationEntity(String tableName, String fieldName, String columnName) {
        this.tableName = tableName;
        this.fieldName = fieldName;
        this.columnName = columnName;
    }
}
