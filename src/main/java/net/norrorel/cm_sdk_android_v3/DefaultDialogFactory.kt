/*
 * Supplies a DialogFactory that makes a new dialog on the given activity, using the platform's
 * translucent fullscreen theme with no title bar.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.app.Dialog
import androidx.annotation.Keep

@Keep
class DefaultDialogFactory : DialogFactory {

    override fun createDialog(activity: Activity): Dialog {
        return Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }
}
