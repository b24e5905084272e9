/*
 * Generic DAO base whose getDatabaseHelper returns a new MyDatabaseHelper on each call.
 */
package com.mx.lorrero.db.helper;

import vc.xandroid.core.db.simple.helper.DaoAbHelper;

public class MyDaoHelper<T> extends DaoAbHelper<T> {


    public MyDaoHelper(Class<T> cls) {
        super(cls);
    }

    @Override
    public MyDatabaseHelper getDatabaseHelper(String dataPath) {
        return new MyDatabaseHelper();
    }
}
