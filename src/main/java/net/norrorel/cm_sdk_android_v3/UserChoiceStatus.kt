/*
 * CHOICE_DOESNT_EXIST prints the same word as ConsentStatus.CHOICE_DOESNT_EXIST, so both kinds of
 * status text read alike.
 */
package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

/**
 * Prints as choiceExists or choiceDoesntExist, the words of the bridge's status text.
 */
@Keep
enum class UserChoiceStatus(private val text: String) {
    CHOICE_EXISTS("choiceExists"),
    CHOICE_DOESNT_EXIST("choiceDoesntExist");

    override fun toString(): String = text
}
