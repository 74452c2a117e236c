/*
 * Turns JSON comment responses into CommentsPage and CommentItem values. Comment text and author
 * data are not stored inline in the renderers. Each thread instead holds keys into a map that
 * entities() builds from the frameworkUpdates entity mutations, so that map is built first and
 * handed to every toComment call. parse walks the continuation items in order and collects the
 * header, the comments and the last continuation token. parseCreated pulls out one newly posted
 * comment, and commentsTabToken reads a reload token from a watch-next response.
 */
package com.belnotor.kotlinytmusicscraper.pages

import com.belnotor.kotlinytmusicscraper.models.response.CommentsResponse
import com.belnotor.kotlinytmusicscraper.models.response.NextResponse

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

object CommentsPageParser {
    /**
     * Tabs are searched in order, and within each tab its continuations are searched in order; the
     * first reload continuation found is returned. The result is null when the renderer chain is
     * missing or no tab has one.
     */
    fun commentsTabToken(next: NextResponse): String? =
        next.contents.singleColumnMusicWatchNextResultsRenderer
            ?.tabbedRenderer
            ?.watchNextTabbedResultsRenderer
            ?.tabs
            ?.firstNotNullOfOrNull { it.tabRenderer.content?.sectionListRenderer?.continuations?.firstNotNullOfOrNull { continuation -> continuation.reloadContinuationData?.continuation } }

    fun parse(response: CommentsResponse): CommentsPage {
        val payloads = response.entities()
        var header: CommentsHeader? = null
        var token: String? = null
        var nextLabel: String? = null
        val comments = mutableListOf<CommentItem>()
        // For each endpoint, the reload command takes priority over the append action, so an
        // endpoint's append items are ignored whenever it also has a reload command. The items
        // from all endpoints are concatenated in response order.
        val items =
            response.onResponseReceivedEndpoints
                .orEmpty()
                .flatMap { action ->
                    (action.reloadContinuationItemsCommand ?: action.appendContinuationItemsAction)
                        ?.continuationItems
                        .orEmpty()
                }
        // Each renderer on an item is checked on its own, so a single item can add a header, a
        // comment and a token at once.
        items.forEach { item ->
            item.commentsHeaderRenderer?.let { header = it.toHeader() }
            item.commentThreadRenderer?.let { thread ->
                val replies = thread.replies?.commentRepliesRenderer
                thread.commentViewModel?.commentViewModel?.toComment(
                    payloads,
                    repliesText = replies?.viewReplies.findObject("text").runsText(),
                    repliesContinuation =
                        (
                            replies?.subThreads?.mapNotNull { it.continuationItemRenderer?.token() }
                                ?: emptyList()
                        ).plus(replies?.contents?.mapNotNull { it.continuationItemRenderer?.token() } ?: emptyList())
                            .firstOrNull(),
                )?.let(comments::add)
            }
            // A bare view model outside a thread gets no replies label and no replies token.
            item.commentViewModel?.let { view ->
                view.toComment(payloads)?.let(comments::add)
            }
            // A later continuation item overwrites an earlier one, so the page keeps only the last
            // token and its button label.
            item.continuationItemRenderer?.let {
                token = it.token()
                nextLabel = it.button.findObject("text").runsText()
            }
        }
        // The header stays null without a header renderer, and the token and label stay null
        // without a continuation item. Comments keep their response order.
        return CommentsPage(header, comments, token, nextLabel)
    }

    /**
     * Returns null when no comment key from either source resolves to a comment entity payload.
     */
    fun parseCreated(response: CommentsResponse): CommentItem? {
        val payloads = response.entities()
        // Prefer the comment keys from the create action, otherwise fall back to the first comment entity.
        val view =
            response.actions
                ?.firstNotNullOfOrNull { it.findObjectWith("commentKey") }
                ?.let {
                    // The keys come from the first object anywhere in actions that contains
                    // "commentKey", and absent or non-string fields become null. If that key does
                    // not resolve to a comment entity, the entity fallback below is not tried and
                    // the result is null.
                    CommentsResponse.CommentViewModel(
                        commentId = it.string("commentId"),
                        commentKey = it.string("commentKey"),
                        toolbarStateKey = it.string("toolbarStateKey"),
                        toolbarSurfaceKey = it.string("toolbarSurfaceKey"),
                    )
                }
                ?: payloads.entries
                    .firstOrNull { it.value.commentEntityPayload != null }
                    ?.let { CommentsResponse.CommentViewModel(commentKey = it.key) }
        return view?.toComment(payloads)
    }

    /**
     * Mutations that lack a key or a payload are skipped. If a key appears twice, toMap keeps the
     * later payload.
     */
    private fun CommentsResponse.entities(): Map<String, CommentsResponse.Payload> =
        frameworkUpdates
            ?.entityBatchUpdate
            ?.mutations
            .orEmpty()
            .mapNotNull { mutation -> mutation.entityKey?.let { key -> mutation.payload?.let { key to it } } }
            .toMap()

    private fun CommentsResponse.HeaderRenderer.toHeader(): CommentsHeader {
        val simplebox = createRenderer?.commentSimpleboxRenderer
        // Each text field joins its runs, and a blank result becomes null. The avatar is the last
        // listed thumbnail, and createParams is found by a deep search under the submit button.
        return CommentsHeader(
            countText = countText?.runs?.joinToString("") { it.text }?.takeIf(String::isNotBlank),
            countShort = commentsCount?.runs?.joinToString("") { it.text }?.takeIf(String::isNotBlank),
            createParams = simplebox?.submitButton.findString("createCommentParams"),
            placeholder = simplebox?.placeholderText?.runs?.joinToString("") { it.text }?.takeIf(String::isNotBlank),
            userAvatar = simplebox?.authorThumbnail?.thumbnails?.lastOrNull()?.url,
        )
    }

    private fun CommentsResponse.CommentViewModel.toComment(
        payloads: Map<String, CommentsResponse.Payload>,
        repliesText: String? = null,
        repliesContinuation: String? = null,
    ): CommentItem? {
        // The comment key, the comment entity and an id are all required, and if any is missing
        // the comment is dropped. An explicit commentId wins over the entity's own id.
        val payload = commentKey?.let { payloads[it] } ?: return null
        val entity = payload.commentEntityPayload ?: return null
        val commentId = commentId ?: entity.properties?.commentId ?: return null
        val toolbarState =
            toolbarStateKey
                ?.let { payloads[it]?.engagementToolbarStateEntityPayload }
        // The surface payload is kept only when it is a JSON object, because the actions are read
        // from it by key.
        val toolbarSurface =
            toolbarSurfaceKey
                ?.let { payloads[it]?.engagementToolbarSurfaceEntityPayload } as? JsonObject
        // When the entity has no liked count, the liked count falls back to this unliked count.
        val like = entity.toolbar?.likeCountNotliked.orEmpty()
        // A like state missing or not in the when below maps to NONE. Pinned status depends only
        // on whether pinnedText is present.
        return CommentItem(
            id = commentId,
            authorName = entity.author?.displayName.orEmpty(),
            authorAvatar = entity.author?.avatarThumbnailUrl,
            authorChannelId = entity.author?.channelId,
            isVerified = entity.author?.isVerified == true,
            isCreator = entity.author?.isCreator == true,
            text = entity.properties?.content?.content.orEmpty(),
            publishedTime = entity.properties?.publishedTime.orEmpty(),
            likeCount = like,
            likeCountLiked = entity.toolbar?.likeCountLiked ?: like,
            likeState =
                when (toolbarState?.likeState) {
                    "TOOLBAR_LIKE_STATE_LIKED" -> CommentLikeState.LIKED
                    "TOOLBAR_LIKE_STATE_DISLIKED" -> CommentLikeState.DISLIKED
                    else -> CommentLikeState.NONE
                },
            heartState = toolbarState?.heartState == "TOOLBAR_HEART_STATE_HEARTED",
            isPinned = pinnedText != null,
            repliesLabel = repliesText,
            repliesToken = repliesContinuation,
            likeAction = toolbarSurface?.get("likeCommand").commentAction(),
            unlikeAction = toolbarSurface?.get("unlikeCommand").commentAction(),
            dislikeAction = toolbarSurface?.get("dislikeCommand").commentAction(),
            undislikeAction = toolbarSurface?.get("undislikeCommand").commentAction(),
            replyParams = toolbarSurface?.get("replyCommand").findString("createReplyParams"),
            replyPlaceholder = toolbarSurface?.get("replyCommand").findObject("placeholderText").runsText(),
        )
    }

    /**
     * The token is searched deeply in the continuation endpoint first, then in the button.
     */
    private fun CommentsResponse.ContinuationItemRenderer.token(): String? = continuationEndpoint.findString("token") ?: button.findString("token")

    /**
     * Returns null when the element is null, has no performCommentActionEndpoint object, or that
     * object has no string "action".
     */
    private fun JsonElement?.commentAction(): String? = findObject("performCommentActionEndpoint").findString("action")

    /**
     * Returns null for a missing key, an object or array value, or JSON null. Numbers and booleans
     * come back as their text.
     */
    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    // Text object with either "simpleText" or a list of "runs".
    private fun JsonObject?.runsText(): String? =
        this
            ?.let { it["simpleText"] as? JsonPrimitive }
            ?.contentOrNull
            ?: (this?.get("runs") as? JsonArray)
                ?.joinToString("") { (it as? JsonObject)?.string("text").orEmpty() }
                ?.takeIf(String::isNotBlank)

    // Depth-first search for the first string value stored under the key.
    private fun JsonElement?.findString(key: String): String? =
        when (this) {
            is JsonObject -> {
                (this[key] as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.content
                    ?: values.firstNotNullOfOrNull { it.findString(key) }
            }

            is JsonArray -> firstNotNullOfOrNull { it.findString(key) }

            else -> null
        }

    // Depth-first search for the first object stored under the key.
    private fun JsonElement?.findObject(key: String): JsonObject? =
        when (this) {
            is JsonObject ->
                (this[key] as? JsonObject)
                    ?: values.firstNotNullOfOrNull { it.findObject(key) }

            is JsonArray -> firstNotNullOfOrNull { it.findObject(key) }
            else -> null
        }

    // Depth-first search for the first object that contains the key.
    private fun JsonElement?.findObjectWith(key: String): JsonObject? =
        when (this) {
            is JsonObject ->
                takeIf { containsKey(key) }
                    ?: values.firstNotNullOfOrNull { it.findObjectWith(key) }

            is JsonArray -> firstNotNullOfOrNull { it.findObjectWith(key) }
            else -> null
        }
}
