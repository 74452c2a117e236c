/*
 * Serializable text model made of a nullable list whose Run entries may each be null.
 */
package com.belnotor.kotlinytmusicscraper.models.response

import com.belnotor.kotlinytmusicscraper.models.Run
import kotlinx.serialization.Serializable

@Serializable
data class AccountSwitcherSelectText(
    val runs: List<Run?>?
)
