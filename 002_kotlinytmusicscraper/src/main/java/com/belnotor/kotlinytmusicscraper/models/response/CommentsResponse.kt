/*
 * Describes comments JSON as nested classes whose fields all default to null, so any subset of
 * keys decodes. Comment items arrive under onResponseReceivedEndpoints as reload or append
 * continuation lists. Each CommentViewModel in those lists carries keys (commentKey,
 * toolbarStateKey, toolbarSurfaceKey) that match Mutation.entityKey in frameworkUpdates, where the
 * text, author, counts and like state are held. Pieces whose shape varies are held as raw
 * JsonElement: actions, viewReplies, submitButton, continuation endpoints and buttons, and the
 * toolbar surface payload.
 */
package com.belnotor.kotlinytmusicscraper.models.response

import com.belnotor.kotlinytmusicscraper.models.Run
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A comments page or a create-comment response. Every field may be left out, as real responses
 * leave out most keys; the parts the parser searches by key stay JSON.
 */
@Serializable
data class CommentsResponse(
    val onResponseReceivedEndpoints: List<Endpoint>? = null,
    val actions: List<JsonElement>? = null,
    val frameworkUpdates: FrameworkUpdates? = null,
) {
    /**
     * One endpoint object may carry both a reload list and an append list; the parser test feeds
     * both in a single object.
     */
    @Serializable
    data class Endpoint(
        val reloadContinuationItemsCommand: ContinuationItems? = null,
        val appendContinuationItemsAction: ContinuationItems? = null,
    )

    @Serializable
    data class ContinuationItems(
        val continuationItems: List<Item>? = null,
    )

    /**
     * Each field stands for one kind of item. With a Json that ignores unknown keys, an object
     * holding none of these keys decodes to an Item whose four fields are all null rather than
     * failing.
     */
    @Serializable
    data class Item(
        val commentsHeaderRenderer: HeaderRenderer? = null,
        val commentThreadRenderer: CommentThreadRenderer? = null,
        val commentViewModel: CommentViewModel? = null,
        val continuationItemRenderer: ContinuationItemRenderer? = null,
    )

    /**
     * Inside a thread, the view model sits one level deeper under a wrapper of the same name,
     * unlike the bare Item.commentViewModel.
     */
    @Serializable
    data class CommentThreadRenderer(
        val commentViewModel: CommentViewModelWrapper? = null,
        val replies: Replies? = null,
    )

    @Serializable
    data class CommentViewModelWrapper(
        val commentViewModel: CommentViewModel? = null,
    )

    @Serializable
    data class Replies(
        val commentRepliesRenderer: CommentRepliesRenderer? = null,
    )

    /**
     * Replies can be listed under subThreads or under contents, both as Items, so either can hold
     * a continuationItemRenderer with a replies token. The parser test expects the subThreads one
     * to be chosen when both exist.
     */
    @Serializable
    data class CommentRepliesRenderer(
        val viewReplies: JsonElement? = null,
        val subThreads: List<Item>? = null,
        val contents: List<Item>? = null,
    )

    /**
     * countText comes split into runs that are joined for the label; for example, "12" and "
     * comments" give "12 comments" in the parser test. commentsCount holds the bare number.
     */
    @Serializable
    data class HeaderRenderer(
        val countText: Runs? = null,
        val commentsCount: Runs? = null,
        val createRenderer: CreateRenderer? = null,
    )

    @Serializable
    data class Runs(
        val runs: List<Run>? = null,
    )

    @Serializable
    data class CreateRenderer(
        val commentSimpleboxRenderer: CommentSimpleboxRenderer? = null,
    )

    /**
     * The create-comment params are read from inside the untyped submitButton. The parser test
     * expects the last authorThumbnail URL, not the first.
     */
    @Serializable
    data class CommentSimpleboxRenderer(
        val submitButton: JsonElement? = null,
        val placeholderText: Runs? = null,
        val authorThumbnail: Thumbnails? = null,
    )

    @Serializable
    data class Thumbnails(
        val thumbnails: List<Thumbnail>? = null,
    )

    @Serializable
    data class Thumbnail(
        val url: String? = null,
    )

    /**
     * commentId may be missing here, and the parser test then takes it from Properties.commentId
     * of the matching entity. A set pinnedText marks the comment as pinned in that test.
     */
    @Serializable
    data class CommentViewModel(
        val commentId: String? = null,
        val commentKey: String? = null,
        val toolbarStateKey: String? = null,
        val toolbarSurfaceKey: String? = null,
        val pinnedText: String? = null,
    )

    /**
     * The token can sit directly in the endpoint or under a nested command, and the label can be
     * simpleText or runs, so both fields stay as JSON.
     */
    @Serializable
    data class ContinuationItemRenderer(
        val continuationEndpoint: JsonElement? = null,
        val button: JsonElement? = null,
    )

    @Serializable
    data class FrameworkUpdates(
        val entityBatchUpdate: EntityBatchUpdate? = null,
    )

    @Serializable
    data class EntityBatchUpdate(
        val mutations: List<Mutation>? = null,
    )

    /**
     * entityKey links a mutation to one of a CommentViewModel's keys; a single mutation list mixes
     * comment, toolbar-state and toolbar-surface entities.
     */
    @Serializable
    data class Mutation(
        val entityKey: String? = null,
        val payload: Payload? = null,
    )

    /**
     * Which field is set depends on the kind of entity the key names. The surface payload stays
     * JSON, which lets it decode even when it arrives as an array, as one test fixture sends it.
     */
    @Serializable
    data class Payload(
        val commentEntityPayload: CommentEntityPayload? = null,
        val engagementToolbarStateEntityPayload: EngagementToolbarStateEntityPayload? = null,
        val engagementToolbarSurfaceEntityPayload: JsonElement? = null,
    )

    @Serializable
    data class CommentEntityPayload(
        val properties: Properties? = null,
        val author: Author? = null,
        val toolbar: Toolbar? = null,
    )

    @Serializable
    data class Properties(
        val commentId: String? = null,
        val content: Content? = null,
        val publishedTime: String? = null,
    )

    @Serializable
    data class Content(
        val content: String? = null,
    )

    @Serializable
    data class Author(
        val displayName: String? = null,
        val avatarThumbnailUrl: String? = null,
        val channelId: String? = null,
        val isVerified: Boolean? = null,
        val isCreator: Boolean? = null,
    )

    /**
     * Counts are display strings. The tests expect a missing liked count to fall back to the
     * not-liked count.
     */
    @Serializable
    data class Toolbar(
        val likeCountNotliked: String? = null,
        val likeCountLiked: String? = null,
    )

    /**
     * States are raw strings such as TOOLBAR_LIKE_STATE_LIKED. The tests expect unrecognized
     * values to map to CommentLikeState.NONE and TOOLBAR_HEART_STATE_HEARTED to map to a true
     * heart state.
     */
    @Serializable
    data class EngagementToolbarStateEntityPayload(
        val likeState: String? = null,
        val heartState: String? = null,
    )
}
