/*
 * Holds the consent layer's layout and appearance settings: placement, the style drawn behind it,
 * corner rounding, safe-area handling, whether it can be dismissed, and rotation. Every parameter
 * has a default, and @JvmOverloads gives Java callers constructors that leave out trailing
 * arguments. Placement is one of three shared presets or a custom size. The background is one of
 * three sealed variants, built through static factories.
 */
package net.norrorel.cm_sdk_android_v3

import android.graphics.Color
import androidx.annotation.Keep

@Keep
class ConsentLayerUIConfig @JvmOverloads constructor(
    val position: Position = Position.FULL_SCREEN,
    val backgroundStyle: BackgroundStyle = BackgroundStyle.DimmedBackgroundStyle(Color.BLACK, 0.5f),
    val cornerRadius: Float = 0f,
    val respectsSafeArea: Boolean = true,
    val isCancelable: Boolean = true,
    val allowsOrientationChanges: Boolean = true
) {
    @Keep
    class Position private constructor(val value: Int) {
        /**
         * Width and height stay 0 on the three presets because only custom sets them, and no range
         * check is made on the values it gets.
         */
        var width: Int = 0
            private set

        var height: Int = 0
            private set

        companion object {
            @JvmField
            val FULL_SCREEN = Position(0)

            @JvmField
            val HALF_SCREEN_TOP = Position(1)

            @JvmField
            val HALF_SCREEN_BOTTOM = Position(2)

            // Value 3 marks a custom-sized position
            @JvmStatic
            fun custom(width: Int, height: Int): Position {
                // Each call makes a new object with no equals override, so two custom positions of
                // the same size are not equal.
                val position = Position(3)
                position.width = width
                position.height = height
                return position
            }
        }
    }

    @Keep
    sealed class BackgroundStyle {
        class SolidBackgroundStyle(val color: Int) : BackgroundStyle()
        class DimmedBackgroundStyle(val color: Int, val alpha: Float) : BackgroundStyle()
        /**
         * A single shared object, so none() returns the same instance every time.
         */
        object NoneBackgroundStyle : BackgroundStyle()

        companion object {
            @JvmStatic
            fun solid(color: Int): BackgroundStyle = SolidBackgroundStyle(color)
            @JvmStatic
            fun dimmed(color: Int, alpha: Float): BackgroundStyle = DimmedBackgroundStyle(color, alpha)
            @JvmStatic
            fun none(): BackgroundStyle = NoneBackgroundStyle
        }
    }
}
