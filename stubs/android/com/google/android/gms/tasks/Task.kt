package com.google.android.gms.tasks

/** Stand-in for Google Play services' Task (see FirebaseMessaging): one that has already finished. */
class Task<T>(private val result: T) {
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        listener(result)
        return this
    }
}
