/*
 * Packs every file listed in the log directory into a zip archive and copies it into a subfolder
 * of the public Downloads folder, reporting the outcome as a Boolean. export moves to the IO
 * dispatcher and first builds a zip in the cache directory. On Android 10 and later it writes the
 * zip through MediaStore, and on older versions it copies the file into external storage directly.
 * The cached zip is deleted whichever path runs, and any exception is logged and returned as
 * false.
 */
package cz.obranix.kiosk.logging

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Singleton
class LogExportUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val logDir: File,
) : LogExporter {

    private val logger: Logger = LoggerFactory.getLogger(LogExportUseCase::class.java)

    override suspend fun export(): Boolean = withContext(Dispatchers.IO) {
        logger.info("Starting log export")
        // runCatching turns any exception thrown while zipping or copying into a false result, so
        // callers never see the exception itself.
        runCatching {
            val zipFile = buildZip()
            logger.debug("Built export archive ${zipFile.name} (${zipFile.length()} bytes)")
            try {
                // Android 10+ uses scoped storage, so public Downloads must go through MediaStore
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    exportViaMediaStore(zipFile)
                } else {
                    exportViaLegacyExternalStorage(zipFile)
                }
            } finally {
                // Because this is in finally, the cached archive is removed whether the copy
                // succeeded or threw, and the delete result is ignored.
                zipFile.delete()
            }
        }.onSuccess {
            logger.info("Log export succeeded")
        }.onFailure {
            logger.error("Log export failed", it)
        }.isSuccess
    }

    private fun buildZip(): File {
        // The timestamp has one-second resolution, so two exports within the same second produce
        // the same archive name.
        val timestamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        val zipFile = File(context.cacheDir, "MyQKioskLogs-$timestamp.zip")
        // listFiles returns null when the directory is missing or unreadable, which yields an
        // empty archive rather than a failure, and the listing is not recursive.
        val logFiles = logDir.listFiles()?.toList() ?: emptyList()
        logger.debug("Zipping ${logFiles.size} file(s)")
        ZipOutputStream(zipFile.outputStream()).use { zip ->
            logFiles.forEach { file ->
                zip.putNextEntry(ZipEntry(file.name))
                // use closes only the source file, leaving the zip stream open for the next entry.
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return zipFile
    }

    private fun exportViaMediaStore(zipFile: File) {
        val cr = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, zipFile.name)
            put(MediaStore.Downloads.MIME_TYPE, "application/zip")
            put(MediaStore.Downloads.RELATIVE_PATH, "${Environment.DIRECTORY_DOWNLOADS}/MyQKioskLogs")
        }
        // insert returns null on failure, and throwing here makes export return false.
        val uri = cr.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("MediaStore insert failed for ${zipFile.name}")
        // A null stream throws too, so a row that exists without its bytes still counts as a
        // failed export.
        cr.openOutputStream(uri)?.use { out ->
            zipFile.inputStream().use { it.copyTo(out) }
        } ?: throw IllegalStateException("Could not open output stream for $uri")
    }

    @Suppress("DEPRECATION")
    private fun exportViaLegacyExternalStorage(zipFile: File) {
        val exportDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "MyQKioskLogs",
        ).also { it.mkdirs() }
        // overwrite = true replaces an archive of the same name, for example one written by an
        // earlier export in the same second.
        zipFile.copyTo(File(exportDir, zipFile.name), overwrite = true)
    }
}
