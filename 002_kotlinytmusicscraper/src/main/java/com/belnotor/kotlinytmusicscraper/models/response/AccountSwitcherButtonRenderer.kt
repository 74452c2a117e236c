package com.belnotor.kotlinytmusicscraper.models.response

import kotlinx.serialization.Serializable

/**
 * Holds both accessibility shapes; each key must be present, though its value may be null.
 */
@Serializable
data class AccountSwitcherButtonRenderer(
    val accessibility: AccountSwitcherButtonAccessibility?,
    val accessibilityData: AccountSwitcherButtonAccessibilityDataWrapper?,
)
