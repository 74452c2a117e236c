/*
 * Defines the three like states a comment can hold, stored in CommentItem.likeState.
 */
package com.belnotor.kotlinytmusicscraper.pages

enum class CommentLikeState { NONE, LIKED, DISLIKED }
