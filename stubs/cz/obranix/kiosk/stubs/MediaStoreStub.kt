package cz.obranix.kiosk.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException

/**
 * Stand-in for Android's MediaStore provider (authority `media`), which Robolectric does not
 * have. It does what the app calls: inserts a Downloads row and opens it for writing; the bytes
 * land in external storage under the row's relative path and display name. Tests and the start
 * example register it with `Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY)`.
 */
class MediaStoreStub : ContentProvider() {
    private val rows = mutableMapOf<Long, File>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val relativePath = values?.getAsString(MediaStore.Downloads.RELATIVE_PATH) ?: return null
        val name = values.getAsString(MediaStore.Downloads.DISPLAY_NAME) ?: return null
        val file = File(File(Environment.getExternalStorageDirectory(), relativePath), name)
        file.parentFile?.mkdirs()
        val id = rows.size + 1L
        rows[id] = file
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = rows[ContentUris.parseId(uri)] ?: throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) or ParcelFileDescriptor.MODE_CREATE)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}
