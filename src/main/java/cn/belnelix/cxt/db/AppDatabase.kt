/*
 * Room database with one User table, opened lazily as one process-wide instance in the file
 * cxt.db.
 */
package cn.belnelix.cxt.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import cn.belnelix.cxt.entity.bean.User

@Database(entities = [User::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // The second check inside synchronized keeps two threads from each building a
            // database, and applicationContext keeps no activity alive.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "cxt.db")
                    .build().also { instance = it }
            }
        }
    }
}
