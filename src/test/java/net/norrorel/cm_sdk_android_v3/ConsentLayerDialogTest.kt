/*
 * Shows ConsentLayerDialog on one real WebView, with WebViewManager callbacks that do nothing, and
 * reads back what each config sets. For each position it checks the window gravity and the
 * constraints on the WebView's container; for each style it checks the window background colour.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentLayerDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val webView = WebView(activity)

    private fun show(config: ConsentLayerUIConfig): ConsentLayerDialog =
        ConsentLayerDialog(activity, config, WebViewContainer(webView), WebViewManager(webView, { _, _ -> }, {}))
            .also { it.show() }

    /**
     * The container is the WebView's direct parent; its ConstraintLayout params hold the
     * anchoring.
     */
    private val containerParams get() = (webView.parent as ViewGroup).layoutParams as ConstraintLayout.LayoutParams

    @Test
    fun positionsAnchorTheContainerAndSetTheWindowGravity() {
        // The half-screen height is half the display height in pixels, rounded down by integer
        // division.
        val half = activity.resources.displayMetrics.heightPixels / 2
        val parent = ConstraintLayout.LayoutParams.PARENT_ID
        val unset = ConstraintLayout.LayoutParams.UNSET
        // Each row lists the height, top constraint and bottom constraint; a half screen is
        // anchored to one edge only, and full screen to both.
        for ((position, gravity, expected) in listOf(
            Triple(ConsentLayerUIConfig.Position.HALF_SCREEN_TOP, Gravity.TOP, listOf(half, parent, unset)),
            Triple(ConsentLayerUIConfig.Position.HALF_SCREEN_BOTTOM, Gravity.BOTTOM, listOf(half, unset, parent)),
            Triple(ConsentLayerUIConfig.Position.FULL_SCREEN, Gravity.CENTER, listOf(ViewGroup.LayoutParams.MATCH_PARENT, parent, parent))
        )) {
            val dialog = show(ConsentLayerUIConfig(position))
            assertTrue(dialog.isShowing())
            assertEquals(gravity, ShadowDialog.getLatestDialog().window!!.attributes.gravity)
            assertEquals(expected, containerParams.run { listOf(height, topToTop, bottomToBottom) })
            dialog.dismiss()
            assertFalse(dialog.isShowing())
        }
    }

    @Test
    fun backgroundStylesColourTheWindow() {
        // Dimmed red at 0.5 gives alpha 127, since 0.5 × 255 = 127.5 is rounded down; solid keeps
        // the colour opaque, and none is fully transparent.
        for ((style, colour) in listOf(
            ConsentLayerUIConfig.BackgroundStyle.dimmed(Color.RED, 0.5f) to Color.argb(127, 255, 0, 0),
            ConsentLayerUIConfig.BackgroundStyle.solid(Color.BLUE) to Color.BLUE,
            ConsentLayerUIConfig.BackgroundStyle.none() to Color.TRANSPARENT
        )) {
            show(ConsentLayerUIConfig(backgroundStyle = style))
            // Only the newest dialog is read, since the dialogs are not dismissed between cases.
            val background = shadowOf(ShadowDialog.getLatestDialog().window).backgroundDrawable as ColorDrawable
            assertEquals(colour, background.color)
        }
    }
}
