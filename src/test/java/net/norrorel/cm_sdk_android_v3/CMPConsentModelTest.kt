/*
 * parse tolerates loose input. Unknown keys are ignored, ids and metadata values may be strings or
 * numbers, and nulls and unrecognised consent-mode entries are dropped or defaulted. Malformed
 * input gives an empty model instead of an exception.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CMPConsentModelTest {
    @Test
    fun parseReadsIdsMetadataConsentModeAndVendorPurposes() {
        val model = CMPConsentModel.parse("""
            {"consentstring": "CQ", "unknownKey": 1, "regulation": null,
             "vendorsList": [{"id": "s1", "name": "A", "purposes": ["1", null, "3"], "systemid": "s1"},
                             {"id": 7, "name": "B", "purposes": [], "systemid": "7"}],
             "purposesList": [{"id": 1, "name": "P1"}, {"id": "2", "name": "P2"}],
             "purposeConsents": {"1": true, "2": false},
             "metadata": [{"name": "n", "type": "int", "value": 12},
                          {"name": "s", "type": "string", "value": "DE"},
                          {"name": "z", "type": "string", "value": null}],
             "consentmode": {"analytics_storage": "granted", "AdStorage": "DENIED", "ad_user_data": "maybe",
                             "unknown_type": "granted", "ad_personalization": {}}}
        """)!!

        // Each id keeps its JSON kind: "s1" becomes a StringId and 7 an IntId.
        assertEquals(listOf(FlexibleId.StringId("s1"), FlexibleId.IntId(7)), model.vendorsList!!.map { it.id })
        // The null purpose is dropped, so ["1", null, "3"] gives ["1", "3"].
        assertEquals(listOf("1", "3"), model.vendorsList!![0].purposes)
        // Numeric 1 and string "2" both come out as text.
        assertEquals(listOf("1", "2"), model.allPurposesIDs)
        // Only the false entry of purposeConsents counts as disabled.
        assertEquals(listOf("2"), model.disabledPurposesIDs)
        // 12 becomes "12", and a null value becomes an empty string.
        assertEquals(listOf("12", "DE", ""), model.metadata!!.map { it.value.stringValue })
        assertEquals(12, model.metadata!![0].value.intValue)
        // AdStorage with DENIED still maps to AD_STORAGE, the unknown status maybe becomes DENIED,
        // and the unknown type and the object value are left out.
        assertEquals(mapOf(
            ConsentType.ANALYTICS_STORAGE to ConsentModeStatus.GRANTED,
            ConsentType.AD_STORAGE to ConsentModeStatus.DENIED,
            ConsentType.AD_USER_DATA to ConsentModeStatus.DENIED), model.consentMode)
        assertEquals(ConsentStatus.CHOICE_DOESNT_EXIST, model.getStatusForVendor("s1"))
        assertEquals(true, model.hasPurposeConsent("1"))
        // A purpose absent from purposeConsents counts as not consented.
        assertEquals(false, model.hasPurposeConsent("9"))
    }

    @Test
    fun metadataValuesKeepTheirTextAndNeverFailTheParse() {
        val model = CMPConsentModel.parse("""
            {"consentstring": "CQ", "metadata": [{"name": "zip", "type": "string", "value": "007"},
             {"name": "ts", "type": "int", "value": 1765880000000},
             {"name": "o", "type": "string", "value": {"a": 1}}]}
        """)!!

        assertEquals("CQ", model.consentString)
        // "007" keeps its leading zeros, the long number keeps all its digits, and the object
        // becomes compact JSON text.
        assertEquals(listOf("007", "1765880000000", "{\"a\":1}"), model.metadata!!.map { it.value.stringValue })
        // 1765880000000 is beyond the Int range, so there is no intValue.
        assertNull(model.metadata!![1].value.intValue)
        assertEquals("1.5", Json.decodeFromString(CmpMetadata.serializer(),
            """{"name": "f", "type": "string", "value": 1.5}""").value.stringValue)
    }

    @Test
    fun malformedJsonGivesAnEmptyModelAndLiteralNullGivesNull() {
        // Unclosed JSON with a fractional id gives the default model, not an exception.
        assertEquals(CMPConsentModel(), CMPConsentModel.parse("{\"vendorsList\": [{\"id\": 1.5}]"))
        assertNull(CMPConsentModel.parse("null"))
    }
}
