/*
 * Serializable back button whose buttonRenderer JSON key may decode as null.
 */
package com.belnotor.kotlinytmusicscraper.models.response

import kotlinx.serialization.Serializable

@Serializable
data class AccountSwitcherBackButton(
    val buttonRenderer: AccountSwitcherButtonRenderer?,
)
