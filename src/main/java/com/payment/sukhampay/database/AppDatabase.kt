/*
 * Holds the single Room database that stores billers for the provider DAO.
 */
package com.payment.sukhampay.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.payment.sukhampay.database.dao.BBPSProviderDao
import com.payment.sukhampay.model.BBPSProviderModel

@Database(entities = [BBPSProviderModel::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getBbpsProviderDao(): BBPSProviderDao

    companion object {
        /**
         * Volatile and the second null check inside synchronized mean two threads racing here
         * still build only one database; applicationContext keeps the instance from holding an
         * activity.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The DAO is called on the main thread, so main-thread queries are allowed.
         */
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "sukhampay.db")
                .allowMainThreadQueries()
                .build()
                .also { instance = it }
        }
    }
}
