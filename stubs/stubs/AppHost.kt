/*
 * The host side that the Android system plays for the app under Robolectric: it registers the
 * MediaStore stand-in for a folder, binds Room's invalidation service (Robolectric's bindService
 * hands back no binder), sets WorkManager up with the app's own configuration, lets Compose
 * snapshot graphics layers as on a device, draws frames on request, and gives the user's "allow"
 * in the system dialogs (media permissions, delete and trash requests).
 */
package stubs

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.room.ExperimentalRoomApi
import androidx.room.MultiInstanceInvalidationService
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import com.ralvilia.app.RalviLiaApp
import java.io.File
import java.nio.file.Files
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

object AppHost {

    lateinit var media: MediaStoreStandIn
        private set

    /**
     * Runs before the activity starts: [fill] puts the media into a fresh folder (or returns the
     * folder to serve); [onboarded] stores the welcome screen's flag and grants the permissions.
     */
    @OptIn(ExperimentalRoomApi::class)
    fun rule(onboarded: Boolean = true, fill: (File) -> File) = object : ExternalResource() {
        override fun before() {
            // Compose picks its layer snapshot once, by the build fingerprint: on a device build it
            // draws through the hardware renderer (Robolectric's native one); on "robolectric" it
            // uses a software canvas, which cannot draw a RenderNode. The test rule itself needs
            // "robolectric", so only that choice is made as on a device.
            val fingerprint = Build.FINGERPRINT
            ShadowBuild.setFingerprint("ralvilia/host/device:15")
            Class.forName("androidx.compose.ui.graphics.layer.GraphicsLayer", true, AppHost::class.java.classLoader)
            ShadowBuild.setFingerprint(fingerprint)
            val app = ApplicationProvider.getApplicationContext<Application>()
            // Lifecycle keeps the first Application it sees in a static factory; a device process
            // has one Application, Robolectric a new one per test.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
            media = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
            media.serve(fill(Files.createTempDirectory("media").toFile()))
            val intent = Intent(app, MultiInstanceInvalidationService::class.java)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent,
                ComponentName(app, MultiInstanceInvalidationService::class.java),
                Robolectric.setupService(MultiInstanceInvalidationService::class.java).onBind(intent),
            )
            // Room binds that service when the database first opens. Opened here, it binds while this
            // test's binding stands, not at a moment of its own, which may fall after the test has ended.
            (app as RalviLiaApp).database.openHelper.writableDatabase
            WorkManagerTestInitHelper.initializeTestWorkManager(app, (app as Configuration.Provider).workManagerConfiguration)
            if (onboarded) {
                app.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit().putBoolean("seen", true).commit()
                shadowOf(app).grantPermissions(*MEDIA_PERMISSIONS)
            }
        }
    }

    /** The user allows (or denies) the permission request the activity made last. */
    fun answerPermissions(activity: ComponentActivity, allow: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        if (allow) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val results = IntArray(request.requestedPermissions.size) {
            if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        // The system's answer goes through the activity's own dispatch, which also ends the request.
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
            .apply { isAccessible = true }
            .invoke(
                activity,
                request.requestCode,
                Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results),
            )
    }

    /** The user allows the delete or trash request the activity launched last. */
    fun approveMediaRequest(activity: ComponentActivity) {
        val request = checkNotNull(shadowOf(activity).lastIntentSenderRequest) { "no request launched" }
        media.approveLastRequest()
        activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, Intent())
    }

    /** The display draws the window once (Robolectric itself draws no frames); returns the frame. */
    fun drawFrame(activity: Activity): android.graphics.Bitmap {
        val view = activity.window.decorView
        val frame = android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(frame))
        return frame
    }

    private val MEDIA_PERMISSIONS = arrayOf(
        android.Manifest.permission.READ_MEDIA_IMAGES,
        android.Manifest.permission.READ_MEDIA_VIDEO,
    )
}
