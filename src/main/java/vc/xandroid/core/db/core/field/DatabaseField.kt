package vc.xandroid.core.db.core.field

/** The ORMLite column annotation under this package's name. */
typealias DatabaseField = com.j256.ormlite.field.DatabaseField
