/*
 * Serializable model pairing a nullable service name with a nullable list of tracking parameters.
 */
package com.belnotor.kotlinytmusicscraper.models.response

import kotlinx.serialization.Serializable

@Serializable
data class AccountSwitcherServiceTrackingParam(
    val params: List<AccountSwitcherTrackingParam?>?,
    val service: String?
)
