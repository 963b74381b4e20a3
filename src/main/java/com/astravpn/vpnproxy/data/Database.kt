/*
 * Stores servers and notifications in the SQLite file app.db, version 1. Each read or write opens
 * a database and closes it through use, and query turns every cursor row into a list item through
 * the given mapper. Notifications have id as primary key, so INSERT OR REPLACE keeps only the
 * latest row per id. Servers have no key, so insertAll appends and old rows stay unless clear runs
 * first.
 */
package com.astravpn.vpnproxy.data

import android.content.Context
import android.database.Cursor
import android.database.sqlite.*
import com.astravpn.vpnproxy.data.models.*

class Database(context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE servers (name TEXT, host TEXT)")
        db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY, title TEXT, message TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private fun <T> query(sql: String, row: (Cursor) -> T) = readableDatabase.use { db ->
        db.rawQuery(sql, null).use { generateSequence { if (it.moveToNext()) row(it) else null }.toList() }
    }

    private fun execute(sql: String, vararg args: Any) = writableDatabase.use { it.execSQL(sql, args) }

    fun clear() = execute("DELETE FROM servers")

    fun insertAll(servers: List<Server>) = servers.forEach { execute("INSERT INTO servers VALUES (?, ?)", it.name, it.host) }

    fun getServers() = query("SELECT name, host FROM servers") { Server(it.getString(0), it.getString(1)) }

    suspend fun saveNotification(notification: Notification) = notification.run {
        execute("INSERT OR REPLACE INTO notifications VALUES (?, ?, ?)", id, title, message)
    }

    suspend fun deleteNotificationById(id: Long) = execute("DELETE FROM notifications WHERE id = ?", id)

    fun getNotifications() =
        query("SELECT id, title, message FROM notifications") { Notification(it.getLong(0), it.getString(1), it.getString(2)) }
}
