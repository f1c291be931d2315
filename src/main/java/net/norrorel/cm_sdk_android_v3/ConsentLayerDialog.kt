package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Manages the lifecycle and display of the consent dialog.
 *
 * ## Lifecycle Management
 * - Implements DefaultLifecycleObserver to handle activity lifecycle
 * - Automatically cleans up when the activity is destroyed
 * - Removes its lifecycle observer when dismissed
 *
 * ## Dialog Layout
 * The dialog consists of a root layout containing the WebView container.
 * The container's position and size are controlled via layout parameter constraints:
 * - For top positions: container is anchored to the top of the screen
 * - For bottom positions: container is anchored to the bottom of the screen
 * - For any other position: container fills the window
 *
 * ## Window Properties
 * - Full width is always used; the container takes half the screen height for top and bottom positions
 * - Background can be:
 *   - None (transparent)
 *   - Solid color
 *   - Dimmed color with alpha
 * - Cancelable state is controlled by [config.isCancelable]
 *
 * @param activity The Android Activity to attach the dialog to
 * @param config UI configuration for position and behavior
 * @param webViewContainer Container for the WebView content
 * @param webViewManager Manager for handling WebView operations
 * @param dialogFactory Factory creating the underlying dialog
 */
@Keep
class ConsentLayerDialog(
    private val activity: Activity,
    private val config: ConsentLayerUIConfig,
    private val webViewContainer: WebViewContainer,
    private val webViewManager: WebViewManager,
    private val dialogFactory: DialogFactory = DefaultDialogFactory()
) : DefaultLifecycleObserver {

    private var dialog: Dialog? = null

    private fun applyBackgroundStyle(window: Window) {
        when (val style = config.backgroundStyle) {
            is ConsentLayerUIConfig.BackgroundStyle.DimmedBackgroundStyle -> {
                // Alpha is a 0–1 fraction scaled to 0–255 and replaces the color's own alpha. For
                // example, 0.5 gives 127 because toInt() truncates 127.5.
                val dimColor = Color.argb(
                    (style.alpha * 255).toInt(),
                    Color.red(style.color),
                    Color.green(style.color),
                    Color.blue(style.color)
                )
                window.setBackgroundDrawable(ColorDrawable(dimColor))
            }
            is ConsentLayerUIConfig.BackgroundStyle.SolidBackgroundStyle -> {
                window.setBackgroundDrawable(ColorDrawable(style.color))
            }
            is ConsentLayerUIConfig.BackgroundStyle.NoneBackgroundStyle -> {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    private fun createContainerBackground(isTopAnchored: Boolean = false, isCentered: Boolean = false) = GradientDrawable().apply {
        if (!isCentered) {
            // cornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. Top-anchored rounds only the bottom corners; bottom-anchored rounds
            // only the top ones.
            val radii = if (isTopAnchored) {
                floatArrayOf(0f, 0f, 0f, 0f, config.cornerRadius, config.cornerRadius, config.cornerRadius, config.cornerRadius)
            } else {
                floatArrayOf(config.cornerRadius, config.cornerRadius, config.cornerRadius, config.cornerRadius, 0f, 0f, 0f, 0f)
            }
            cornerRadii = radii
        } else {
            cornerRadius = config.cornerRadius
        }
        setColor(Color.WHITE)
    }

    private fun createRootLayout() = ConstraintLayout(activity).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        id = View.generateViewId()
    }

    private fun setupContainer(
        rootLayout: ConstraintLayout,
        isTopAnchored: Boolean = false,
        isCentered: Boolean = false
    ) {
        webViewContainer.createContainer(activity).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (isCentered) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    // Half the display height in pixels; for example, 2400 gives 1200.
                    activity.resources.displayMetrics.heightPixels / 2
                }
            ).apply {
                // Constraining both edges with MATCH_PARENT height fills the root; the other
                // positions constrain only their anchored edge.
                if (isCentered) {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                } else if (isTopAnchored) {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                } else {
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }

            background = createContainerBackground(isTopAnchored, isCentered)
            // Elevation is in pixels, so 8f is not scaled by screen density.
            elevation = CONTAINER_ELEVATION
        }.also { container ->
            rootLayout.addView(container)
        }
    }

    /**
     * Dismissing here keeps the dialog from outliving the window of its destroyed activity.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        dismiss()
    }

    /**
     * Dismisses the dialog and cleans up resources.
     *
     * ## Cleanup Steps
     * - Dismisses any visible dialog
     * - Removes lifecycle observer
     * - Clears internal state
     */
    fun dismiss() {
        dialog?.dismiss()
        // Safe to repeat: after the first call dialog is null, and removing an observer that is
        // not registered does nothing.
        dialog = null
        (activity as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    /**
     * Checks if the dialog is currently visible.
     * @return true if dialog is showing, false otherwise
     */
    fun isShowing() = dialog?.isShowing == true

    /**
     * Shows the dialog with the current configuration.
     *
     * ## Implementation Details
     * - Dismisses any previous dialog and creates a new one via the dialog factory
     * - If the dialog has a window, sets up window properties including:
     *   - Full width and height
     *   - Gravity based on position
     *   - Background style
     * - Configures container position and style:
     *   - [ConsentLayerUIConfig.Position.HALF_SCREEN_TOP]: Anchors to top
     *   - [ConsentLayerUIConfig.Position.HALF_SCREEN_BOTTOM]: Anchors to bottom
     *   - Any other position: Fills the window, centered
     * - Rounds only the corners away from the anchored edge; all corners when centered
     * - Adds elevation for proper z-ordering
     * - Registers lifecycle observer for cleanup
     */
    fun show() {
        // Clears any earlier dialog and its observer first, so repeated calls keep one dialog and
        // one observer registration.
        dismiss()

        dialog = dialogFactory.createDialog(activity).apply {
            val rootLayout = createRootLayout()
            // The container is attached to this root later, inside window?.apply; with no window
            // the dialog shows only the empty root.
            setContentView(rootLayout)

            setCancelable(config.isCancelable)

            window?.apply {
                setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
                // Replaces the theme's default window background. applyBackgroundStyle then sets
                // the final drawable, since every style branch sets one.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                applyBackgroundStyle(this)

                // Position the dialog window and place the container accordingly
                when (config.position) {
                    ConsentLayerUIConfig.Position.HALF_SCREEN_BOTTOM -> {
                        // The window spans the full screen, so the container's constraints decide
                        // placement; the gravity only matches them.
                        setGravity(Gravity.BOTTOM)
                        setupContainer(rootLayout, isTopAnchored = false)
                    }
                    ConsentLayerUIConfig.Position.HALF_SCREEN_TOP -> {
                        setGravity(Gravity.TOP)
                        setupContainer(rootLayout, isTopAnchored = true)
                    }
                    else -> {
                        setGravity(Gravity.CENTER)
                        setupContainer(rootLayout, isCentered = true)
                    }
                }
            }

            // Only handle dismiss event
            setOnDismissListener {
                Log.d("CMPConsentLayerDialog", "Dialog dismissed")
            }

            // Resolves to Dialog.show() on the apply receiver, not this class's show(), so it does
            // not recurse.
            show()
        }

        (activity as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    companion object {
        private const val CONTAINER_ELEVATION = 8f
    }
}
