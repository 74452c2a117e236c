package com.belnotor.kotlinytmusicscraper.models

import kotlinx.serialization.Serializable

/**
 * One piece of a text that the response splits into runs.
 */
@Serializable
data class Run(
    val text: String,
)
