/*
 * Serializable model with a single nullable label, nested inside the accessibilityData wrapper.
 */
package com.belnotor.kotlinytmusicscraper.models.response

import kotlinx.serialization.Serializable

@Serializable
data class AccountSwitcherButtonAccessibilityData(
    val label: String?,
)
