package vc.xandroid.core.db.core.table

/** The ORMLite table annotation under this package's name. */
typealias DatabaseTable = com.j256.ormlite.table.DatabaseTable
