/*
 * Serves search suggestions from a fixed keyword list. query takes the typed text from the
 * selection arguments or the URI and lowercases it. It returns a cursor with at most one row,
 * which opens the app through a fixed data URI, and only when some keyword contains that text.
 * onCreate only reports provider start timing to Sentry's app-start metrics. The provider is
 * read-only: insert, delete and update change nothing.
 */
package com.valsarex

import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns
import io.sentry.android.core.performance.AppStartMetrics
import java.util.Locale

/**
 * Provider de sugerencias de búsqueda basado en keywords fijas.
 */
class AppContentProvider : ContentProvider() {

    /**
     * Keywords are matched by case-insensitive substring, so typing "shop" matches both "eShop"
     * and "Shopping".
     */
    companion object {
        // Keywords locales para sugerencias
        val SUGGESTION_KEYWORDS = listOf(
            "範例", "超市", "網購", "購物",
            "Mercato", "Supermarket", "eShop", "Shopping"
        )
    }

    override fun onCreate(): Boolean {
        // Both calls run back to back, so creation and post-creation are recorded at the same
        // moment.
        AppStartMetrics.onContentProviderCreate(this)
        AppStartMetrics.onContentProviderPostCreate(this)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // Para search_suggest_query el texto llega en selectionArgs; si no, es el último path segment
        val query = if (uri.lastPathSegment == SearchManager.SUGGEST_URI_PATH_QUERY) {
            // Missing text falls back to an empty string, which later yields no suggestion at all.
            selectionArgs?.firstOrNull() ?: ""
        } else {
            uri.lastPathSegment ?: ""
        }.lowercase(Locale.ROOT)

        val cursor = MatrixCursor(
            arrayOf(
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA
            )
        )

        // Comprobar si alguna keyword contiene el texto ingresado
        val matches = if (query.isNotEmpty()) {
            // Both sides are lowercased with the root locale, so "SUPER" becomes "super" and
            // matches inside "supermarket".
            SUGGESTION_KEYWORDS.any { it.lowercase(Locale.ROOT).contains(query) }
        } else {
            false
        }

        // Una única sugerencia que abre la app
        if (matches) {
            // The id is always 1 because at most one row is ever added. The label falls back to a
            // fixed string when no context is attached.
            cursor.addRow(arrayOf(
                1,
                context?.getString(R.string.app_name) ?: "Mercato 網購",
                "mercato://mercato.example"
            ))
        }

        return cursor
    }

    /**
     * Every URI reports the suggestion MIME type, whatever its path.
     */
    override fun getType(uri: Uri): String? =
        SearchManager.SUGGEST_MIME_TYPE

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
