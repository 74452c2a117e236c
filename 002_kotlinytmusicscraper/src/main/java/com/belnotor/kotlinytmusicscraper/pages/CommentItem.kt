package com.belnotor.kotlinytmusicscraper.pages

/**
 * A single comment with its author, text, like state and the action tokens
 * for liking, disliking and replying.
 */
data class CommentItem(
    val id: String,
    val authorName: String,
    val authorAvatar: String?,
    val authorChannelId: String?,
    val isVerified: Boolean,
    val isCreator: Boolean,
    val text: String,
    val publishedTime: String,
    val likeCount: String,
    val likeCountLiked: String,
    val likeState: CommentLikeState,
    val heartState: Boolean,
    val isPinned: Boolean,
    val repliesLabel: String?,
    val repliesToken: String?,
    val likeAction: String?,
    val unlikeAction: String?,
    val dislikeAction: String?,
    val undislikeAction: String?,
    val replyParams: String?,
    val replyPlaceholder: String?,
)
