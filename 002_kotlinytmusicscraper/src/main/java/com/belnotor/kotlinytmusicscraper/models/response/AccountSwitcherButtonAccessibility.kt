/*
 * Serializable model holding one nullable accessibility label string, decoded from a label key.
 */
package com.belnotor.kotlinytmusicscraper.models.response

import kotlinx.serialization.Serializable

@Serializable
data class AccountSwitcherButtonAccessibility(
    val label: String?,
)
