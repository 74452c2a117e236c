/*
 * Serializable model whose only field is a nullable Boolean named hack.
 */
package com.belnotor.kotlinytmusicscraper.models.response

import kotlinx.serialization.Serializable

@Serializable
data class AccountSwitcherSignOutEndpoint(
    val hack: Boolean?
)
