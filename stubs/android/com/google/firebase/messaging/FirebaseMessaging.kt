package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

/**
 * Stand-in for Firebase Cloud Messaging, which needs Google's servers and a Firebase project's
 * settings: it keeps the topics subscribed to and a token made on this device; no push arrives.
 */
class FirebaseMessaging private constructor() {
    private val topics = mutableSetOf<String>()

    val token: Task<String> get() = Task(deviceToken)

    val subscribedTopics: Set<String> get() = topics

    fun subscribeToTopic(topic: String) {
        topics.add(topic)
    }

    companion object {
        private val instance = FirebaseMessaging()
        private val deviceToken = UUID.randomUUID().toString()

        fun getInstance() = instance
    }
}
