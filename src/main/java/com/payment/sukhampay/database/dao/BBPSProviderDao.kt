/*
 * Reads and writes the bbps_provider table by bill type; the existence check lets a caller choose
 * between the stored list and a fresh fetch.
 */
package com.payment.sukhampay.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.payment.sukhampay.model.BBPSProviderModel

@Dao
interface BBPSProviderDao {
    @Query("SELECT EXISTS(SELECT 1 FROM bbps_provider WHERE type = :type)")
    fun doesRecordExistForType(type: String): Boolean

    @Query("SELECT * FROM bbps_provider WHERE type = :type")
    fun getAllItem(type: String): List<BBPSProviderModel>

    /**
     * bbpsId is the primary key, so a biller inserted again replaces its old row, type included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<BBPSProviderModel>)
}
