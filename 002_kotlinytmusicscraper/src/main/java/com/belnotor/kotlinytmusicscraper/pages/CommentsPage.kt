package com.belnotor.kotlinytmusicscraper.pages

/**
 * A page of comments with an optional token for the next page.
 */
data class CommentsPage(
    val header: CommentsHeader?,
    val comments: List<CommentItem>,
    val nextToken: String?,
    val nextLabel: String?,
)
