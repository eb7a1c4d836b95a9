/*
 * Background WorkManager job that prepares the client application before use. It records the app
 * version, registers the application globally and permanently caches the coin bitmap. Then it
 * hands a loadingcompleted message intent to the resource loader.
 */
package ru.evvalin.archmage.android.activity.menu

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.work.Worker
import androidx.work.WorkerParameters
import ru.evvalin.archmage.android.app.ArchmageApplication
import ru.evvalin.archmage.android.app.ArchmageClientApplication
import ru.evvalin.archmage.android.app.ImageCache
import ru.evvalin.archmage.android.util.ResourceLoadingThread
import ru.evvalin.lite.R

class ApplicationLoaderWorker(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {

        // The cast throws ClassCastException if the application context is not an
        // ArchmageClientApplication.
        val application = context.applicationContext as ArchmageClientApplication

        application.setApplicationVersion()

        ArchmageApplication.setArchmageApplication(application)

        ImageCache.addPermanentImage(
            "coins", BitmapFactory.decodeResource(
                context.resources,
                R.drawable.coiniconless
            )
        )

        val messageIntent = Intent("archmagemessage")
        messageIntent.putExtra("message", "loadingcompleted")

        val resourceLoadingThread = ResourceLoadingThread(application, messageIntent)
        // Calling run() directly executes the loader on this worker's own thread instead of
        // starting a new one, so success is returned only after loading finishes.
        resourceLoadingThread.run()

        return Result.success()
    }
}
