package com.belnotor.kotlinytmusicscraper.pages

/**
 * The comment count and compose-box header of a comments page. All fields
 * are nullable.
 */
data class CommentsHeader(
    val countText: String?,
    val countShort: String?,
    val createParams: String?,
    val placeholder: String?,
    val userAvatar: String?,
)
