package com.belnotor.kotlinytmusicscraper.models.response

import kotlinx.serialization.Serializable

/**
 * One key and value pair; both may be null.
 */
@Serializable
data class AccountSwitcherTrackingParam(
    val key: String?,
    val value: String?
)
