/*
 * Saving parses the metadata array into typed preference values. It skips entries with a
 * wrong-typed value, no name or an object value, and it ignores a save whose JSON does not parse.
 * Reset clears both the consent and the metadata.
 */
package net.norrorel.cm_sdk_android_v3

import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import v5.ConsentData

@RunWith(RobolectricTestRunner::class)
class CMPUserPreferencesServiceImplTest {
    private val context = RuntimeEnvironment.getApplication()
    private val service = CMPUserPreferencesServiceImpl(context)

    @Test
    fun saveStoresConsentAndTypedMetadataThenResetClearsAll() {
        val json = """{"metadata": [{"name": "cmpId", "type": "int", "value": 31},
            {"name": "cc", "type": "string", "value": "DE"}, {"name": "bad", "type": "int", "value": "x"},
            {"type": "string", "value": "no name"}, {"name": "o", "type": "string", "value": {"a": 1}}]}"""
        // Written straight to the default preferences; getMetadataValue still finds it, so lookups
        // read that store.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("flag", true).apply()

        service.saveConsentData(json, "CQ")
        // Leaves the first save in place, consent string included.
        service.saveConsentData("not json", "ignored")

        assertEquals(ConsentData(json, "CQ"), service.getConsentData())
        assertEquals(31, service.getMetadataValue("cmpId"))
        assertEquals("DE", service.getMetadataValue("cc"))
        assertEquals(true, service.getMetadataValue("flag"))
        // The string "x" stored under type int is not kept.
        assertNull(service.getMetadataValue("bad"))
        assertNull(service.getMetadataValue("o"))

        service.resetConsentManagementData()

        assertEquals(ConsentData(null, null), service.getConsentData())
        assertNull(service.getMetadataValue("cmpId"))
    }
}
