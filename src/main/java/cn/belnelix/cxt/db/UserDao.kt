/*
 * Room access to the one stored user: a single-row read, an insert that replaces a row with the
 * same primary key, and a delete.
 */
package cn.belnelix.cxt.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cn.belnelix.cxt.entity.bean.User

@Dao
interface UserDao {
    @Query("SELECT * FROM User LIMIT 1")
    fun getUser(): User

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)

    @Delete
    fun delete(user: User)
}
