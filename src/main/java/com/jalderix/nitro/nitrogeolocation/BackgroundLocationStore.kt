/*
 * Persists location fixes and background events in a SQLite database with one table per kind, both
 * with the same shape. HybridNitroBackgroundLocation writes each record as it arrives, then later
 * reads, flags or removes records by their string ids. insert returns the autoincrement row id as
 * a string, and query, markDelivered and delete take those same strings back. The delivered column
 * separates rows that have been sent or acknowledged from those still pending.
 */
package com.jalderix.nitro.nitrogeolocation

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONObject

/** The local store of fixes and events: one table each, a row's data kept as JSON. */
internal class BackgroundLocationStore(context: Context) :
  SQLiteOpenHelper(context, "nitro_background_location.db", null, 1) {

  /**
   * id is the row's autoincrement key as a decimal string, and delivered is true once
   * markDelivered has set the column to 1.
   */
  class Row(val id: String, val data: JSONObject, val delivered: Boolean)

  override fun onCreate(db: SQLiteDatabase) {
    /**
     * Both tables share one schema; timestamp is its own REAL column so query can filter and order
     * on it without parsing the JSON text.
     */
    for (table in arrayOf(LOCATIONS, EVENTS)) {
      db.execSQL("CREATE TABLE $table (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp REAL NOT NULL, " +
        "delivered INTEGER NOT NULL DEFAULT 0, data TEXT NOT NULL)")
    }
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

  fun insert(table: String, timestamp: Double, data: JSONObject): String {
    val values = ContentValues().apply {
      put("timestamp", timestamp)
      put("data", data.toString())
    }
    // insertOrThrow raises SQLException on failure instead of returning -1, so a returned id names
    // an inserted row.
    return writableDatabase.insertOrThrow(table, null, values).toString()
  }

  /** Oldest first, filtered by delivery and time, at most [limit] rows when given. */
  fun query(table: String, undeliveredOnly: Boolean, sinceTimestamp: Double?, limit: Int?): List<Row> {
    val where = ArrayList<String>()
    val args = ArrayList<String>()
    if (undeliveredOnly) where.add("delivered = 0")
    if (sinceTimestamp != null) {
      where.add("timestamp >= ?")
      args.add(sinceTimestamp.toString())
    }
    // With no filters the joined clause is empty and becomes null, which selects every row;
    // ordering by id after timestamp keeps rows with equal timestamps in insertion order.
    readableDatabase.query(table, arrayOf("id", "delivered", "data"), where.joinToString(" AND ").ifEmpty { null },
      args.toTypedArray(), null, null, "timestamp, id", limit?.toString()).use { c ->
      val rows = ArrayList<Row>()
      // Column indexes follow the projection: 0 is id, 1 is delivered, 2 is the JSON data.
      while (c.moveToNext()) rows.add(Row(c.getLong(0).toString(), JSONObject(c.getString(2)), c.getInt(1) != 0))
      return rows
    }
  }

  fun markDelivered(table: String, ids: Array<String>) {
    // An empty array would build the clause id IN (), so it returns before touching the database.
    if (ids.isEmpty()) return
    val values = ContentValues().apply { put("delivered", 1) }
    // One placeholder per id, e.g. three ids give id IN (?,?,?) bound to those three strings.
    writableDatabase.update(table, values, "id IN (${ids.joinToString(",") { "?" }})", ids)
  }

  fun delete(table: String, ids: Array<String>) {
    if (ids.isEmpty()) return
    writableDatabase.delete(table, "id IN (${ids.joinToString(",") { "?" }})", ids)
  }

  companion object {
    const val LOCATIONS = "locations"
    const val EVENTS = "events"
  }
}
