/*
 * The app's start under Robolectric, README's start command: launches MainActivity under
 * RalviLiaApp with the MediaStore stand-in serving the folder -Dmedia.dir, lets the UI settle,
 * prints the texts on screen and writes a PNG screenshot to -Dscreenshot.
 * -Donboarded=true starts as a user who has passed the welcome and permission screens.
 */
package stubs

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvilia.app.MainActivity
import com.ralvilia.app.texts
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStart {

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain
        .outerRule(AppHost.rule(onboarded = System.getProperty("onboarded") == "true") { File(System.getProperty("media.dir", ".")) })
        .around(compose)

    @Test
    fun start() {
        // Settled once the texts stay the same for a second (work such as the first scan ends).
        var texts = emptyList<String>()
        val deadline = System.currentTimeMillis() + 60_000
        do {
            val before = texts
            compose.waitForIdle()
            Thread.sleep(1_000)
            compose.waitForIdle()
            texts = compose.texts()
        } while (texts != before && System.currentTimeMillis() < deadline)
        texts.forEach(::println)
        val shot = AppHost.drawFrame(compose.activity)
        val file = File(System.getProperty("screenshot", "target/screenshot.png")).absoluteFile
        file.parentFile?.mkdirs()
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
