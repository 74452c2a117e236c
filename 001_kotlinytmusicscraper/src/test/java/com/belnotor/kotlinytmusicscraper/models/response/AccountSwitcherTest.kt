/*
 * Checks that the account-switcher response models decode from JSON as expected, using a Json that
 * skips unknown keys. One test decodes three shapes, including lists that hold null entries and a
 * nested button renderer whose label is null. The other checks that a nullable Boolean keeps JSON
 * null apart from false, and that a missing required key makes decoding fail.
 */
package com.belnotor.kotlinytmusicscraper.models.response

import com.belnotor.kotlinytmusicscraper.models.Run
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

class AccountSwitcherTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun decodesTheAccountSwitcherParts() {
        // A null inside runs decodes as a null element of the list rather than causing an error.
        assertEquals(
            AccountSwitcherSelectText(listOf(Run("Use another account"), null)),
            json.decodeFromString<AccountSwitcherSelectText>("""{"runs": [{"text": "Use another account"}, null]}"""),
        )
        assertEquals(
            AccountSwitcherServiceTrackingParam(listOf(AccountSwitcherTrackingParam("key", "value"), null), "service"),
            json.decodeFromString<AccountSwitcherServiceTrackingParam>(
                """{"params": [{"key": "key", "value": "value"}, null], "service": "service"}""",
            ),
        )
        // The inner label is JSON null, so the decoded AccountSwitcherButtonAccessibilityData
        // holds null for it.
        assertEquals(
            AccountSwitcherBackButton(
                AccountSwitcherButtonRenderer(
                    AccountSwitcherButtonAccessibility("Back"),
                    AccountSwitcherButtonAccessibilityDataWrapper(AccountSwitcherButtonAccessibilityData(null)),
                ),
            ),
            json.decodeFromString<AccountSwitcherBackButton>(
                """{"buttonRenderer": {"accessibility": {"label": "Back"},
                    "accessibilityData": {"accessibilityData": {"label": null}}}}""",
            ),
        )
    }

    @Test
    fun keepsNullApartFromFalseAndRequiresTheButtonRendererKey() {
        assertNull(json.decodeFromString<AccountSwitcherSignOutEndpoint>("""{"hack": null}""").hack)
        assertEquals(false, json.decodeFromString<AccountSwitcherSignOutEndpoint>("""{"hack": false}""").hack)
        // buttonRenderer has no default value, so an empty object throws SerializationException
        // even though unknown keys are ignored.
        assertFailsWith<SerializationException> { json.decodeFromString<AccountSwitcherBackButton>("{}") }
    }
}
