/*
 * Serializable wrapper that places the label model under an accessibilityData JSON key, which may
 * be null.
 */
package com.belnotor.kotlinytmusicscraper.models.response

import kotlinx.serialization.Serializable

@Serializable
data class AccountSwitcherButtonAccessibilityDataWrapper(
    val accessibilityData: AccountSwitcherButtonAccessibilityData?,
)
