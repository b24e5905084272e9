package vc.xandroid.core.db.simple.helper

import com.j256.ormlite.dao.Dao

/**
 * DAO of one entity class in the database that getDatabaseHelper opens. The database is opened
 * on first use.
 */
abstract class DaoAbHelper<T>(private val cls: Class<T>) {

    /** The helper of the database holding the entity; dataPath null means the app's own databases folder. */
    abstract fun getDatabaseHelper(dataPath: String?): DatabaseAbHelper

    /**
     * Made on first access, always for the database at dataPath null; Kotlin's default lazy is
     * synchronized.
     */
    val dao: Dao<T, Int> by lazy { getDatabaseHelper(null).getDao<Dao<T, Int>, T>(cls) }

    fun queryForAll(): List<T> = dao.queryForAll()

    /** Inserts the entity, or updates its row when it has one. */
    fun createOrUpdate(entity: T) {
        // ORMLite decides between insert and update from the entity's id.
        dao.createOrUpdate(entity)
    }
}
