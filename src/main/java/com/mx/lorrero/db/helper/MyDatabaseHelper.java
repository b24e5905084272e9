/*
 * Defines the app's SQLite database, the file "mybase.db" at schema version 1, and the entity
 * tables it holds. On first creation it makes tables for TUser and the field-to-column relation
 * entity. On upgrade only the TUser table is passed for updating.
 */
package com.mx.lorrero.db.helper;

import android.database.sqlite.SQLiteDatabase;

import com.mx.lorrero.db.entity.TUser;

import java.util.ArrayList;
import java.util.List;

import com.j256.ormlite.support.ConnectionSource;
import vc.xandroid.core.db.simple.bean.FieldToColumnRelationEntity;
import vc.xandroid.core.db.simple.helper.DatabaseAbHelper;

public class MyDatabaseHelper<T> extends DatabaseAbHelper {


    public MyDatabaseHelper() {
        super("mybase.db",1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Every entity class listed here gets its table created in one createTable call.
        List<Class> classList=new ArrayList<>();
        classList.add(TUser.class);
        classList.add(FieldToColumnRelationEntity.class);
        super.createTable(connectionSource,classList);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

        // The relation entity table is left as it was created; only TUser is updated.
        List<Class> classList = new ArrayList<>();
        classList.add(TUser.class);
        super.updateTable(sqLiteDatabase, connectionSource, classList);
    }
}
