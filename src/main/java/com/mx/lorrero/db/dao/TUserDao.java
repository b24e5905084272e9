/*
 * Data-access object for TUser records, built on the shared helper.
 */
package com.mx.lorrero.db.dao;

import com.mx.lorrero.db.entity.TUser;
import com.mx.lorrero.db.helper.MyDaoHelper;

public class TUserDao extends MyDaoHelper<TUser>{
    public TUserDao() {
        super(TUser.class);
    }

}
