/*
 * toBoolean is true only for GRANTED, so a missing choice counts as false, just like DENIED.
 */
package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

/**
 * Prints as granted, denied or choiceDoesntExist, the words of the bridge's status text.
 */
@Keep
enum class ConsentStatus(private val text: String) {
    GRANTED("granted"),
    DENIED("denied"),
    CHOICE_DOESNT_EXIST("choiceDoesntExist");

    fun toBoolean(): Boolean = this == GRANTED

    override fun toString(): String = text
}
