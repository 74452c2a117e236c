/*
 * Turns comment responses into app models: it pulls the comments continuation token out of a
 * watch-next response, builds a page of header, comments and next-page token, and rebuilds one
 * comment from a create-comment response. Both parse paths first index the framework entity
 * mutations by key, since view models only hold keys and the author, text and toolbar data live in
 * those entities. Loosely typed JSON parts are read with recursive depth-first searches that
 * return the first match or null.
 */
package com.belnotor.kotlinytmusicscraper.pages

import com.belnotor.kotlinytmusicscraper.models.Run
import com.belnotor.kotlinytmusicscraper.models.response.CommentsResponse
import com.belnotor.kotlinytmusicscraper.models.response.NextResponse

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

internal object CommentsPageParser {
    /**
     * Tabs are checked in order, and the first tab whose section list has a reload continuation
     * token wins. A missing renderer at any level, or no token in any tab, gives null.
     */
    fun commentsTabToken(next: NextResponse): String? = next.contents
        .singleColumnMusicWatchNextResultsRenderer
        ?.tabbedRenderer
        ?.watchNextTabbedResultsRenderer
        ?.tabs
        ?.firstNotNullOfOrNull { tab ->
            tab.tabRenderer.content
                ?.sectionListRenderer
                ?.continuations
                ?.firstNotNullOfOrNull { it.reloadContinuationData?.continuation }
        }

    /**
     * One pass over every continuation item. Comments are appended in response order. The header
     * and next-page fields are overwritten, so if several items carry them, the last one wins.
     */
    fun parse(response: CommentsResponse): CommentsPage {
        val entities = response.entities()
        var header: CommentsHeader? = null
        var nextToken: String? = null
        var nextLabel: String? = null
        val comments = mutableListOf<CommentItem>()

        // Each endpoint adds the items of its reload command, or of its append action if there is
        // no reload command. An endpoint with neither adds nothing.
        response.onResponseReceivedEndpoints.orEmpty()
            .flatMap {
                (it.reloadContinuationItemsCommand ?: it.appendContinuationItemsAction)
                    ?.continuationItems
                    .orEmpty()
            }
            .forEach { item ->
                item.commentsHeaderRenderer?.let { header = it.toHeader() }
                // The replies token is taken from subThreads first and then contents, using the
                // first continuation item that yields a token.
                item.commentThreadRenderer?.let { thread ->
                    val replies = thread.replies?.commentRepliesRenderer
                    thread.commentViewModel?.commentViewModel
                        ?.toComment(
                            entities = entities,
                            repliesLabel = replies?.viewReplies?.findObject("text")?.runsText(),
                            repliesToken = (replies?.subThreads.orEmpty() + replies?.contents.orEmpty())
                                .firstNotNullOfOrNull { it.continuationItemRenderer?.token() },
                        )
                        ?.let(comments::add)
                }
                // A bare view model has no replies data, so its label and token stay null.
                item.commentViewModel?.toComment(
                    entities = entities,
                    repliesLabel = null,
                    repliesToken = null,
                )?.let(comments::add)
                // The label is read from the button's text object. It is null when there is no
                // text or the text is blank, even if a token exists.
                item.continuationItemRenderer?.let {
                    nextToken = it.token()
                    nextLabel = it.button.findObject("text")?.runsText()
                }
            }

        return CommentsPage(header, comments, nextToken, nextLabel)
    }

    /**
     * A comment key found in the actions takes priority. The entity fallback follows the mutation
     * order kept by toMap. Null is returned if neither source gives a key that toComment can
     * resolve.
     */
    fun parseCreated(response: CommentsResponse): CommentItem? {
        val entities = response.entities()
        val viewModel = response.actions.orEmpty()
            .firstNotNullOfOrNull { it.findObjectWith("commentKey") }
            ?.let { action ->
                CommentsResponse.CommentViewModel(
                    commentId = action.string("commentId"),
                    commentKey = action.string("commentKey"),
                    toolbarStateKey = action.string("toolbarStateKey"),
                    toolbarSurfaceKey = action.string("toolbarSurfaceKey"),
                )
            }
            // Without an action, fall back to the first comment entity in the framework updates
            ?: entities.entries
                .firstNotNullOfOrNull {
                    // commentId is left unset here, so toComment must take the id from the entity
                    // properties.
                    CommentsResponse.CommentViewModel(commentKey = it.key)
                        .takeIf { _ -> it.value.commentEntityPayload != null }
                }
        return viewModel?.toComment(entities, repliesLabel = null, repliesToken = null)
    }

    /**
     * Mutations without a key or payload are dropped. With duplicate keys, toMap keeps the last
     * payload at the position of the first.
     */
    private fun CommentsResponse.entities(): Map<String, CommentsResponse.Payload> = frameworkUpdates
        ?.entityBatchUpdate
        ?.mutations
        .orEmpty()
        .mapNotNull { mutation ->
            val key = mutation.entityKey
            val payload = mutation.payload
            if (key == null || payload == null) null else key to payload
        }
        .toMap()

    /**
     * Blank or missing texts become null through text(). The avatar is the last thumbnail URL in
     * the list.
     */
    private fun CommentsResponse.HeaderRenderer.toHeader(): CommentsHeader {
        val simpleBox = createRenderer?.commentSimpleboxRenderer
        return CommentsHeader(
            countText = countText?.runs.text(),
            countShort = commentsCount?.runs.text(),
            createParams = simpleBox?.submitButton.findString("createCommentParams"),
            placeholder = simpleBox?.placeholderText?.runs.text(),
            userAvatar = simpleBox?.authorThumbnail?.thumbnails?.lastOrNull()?.url,
        )
    }

    /**
     * Returns null when the key is missing, when no comment entity sits under that key, or when
     * neither the view model nor the entity properties give an id. Toolbar state and surface are
     * separate entities, each found by its own key.
     */
    private fun CommentsResponse.CommentViewModel.toComment(
        entities: Map<String, CommentsResponse.Payload>,
        repliesLabel: String?,
        repliesToken: String?,
    ): CommentItem? {
        val viewModelKey = commentKey ?: return null
        val entity = entities[viewModelKey]?.commentEntityPayload ?: return null
        val id = commentId ?: entity.properties?.commentId ?: return null
        val toolbar = entity.toolbar
        val state = toolbarStateKey?.let { entities[it]?.engagementToolbarStateEntityPayload }
        // If the surface payload is not a JSON object, every action and reply field below resolves
        // to null.
        val surface = toolbarSurfaceKey?.let { entities[it]?.engagementToolbarSurfaceEntityPayload } as? JsonObject
        // likeCountLiked falls back to the not-liked count, and both default to "". An unknown or
        // missing like state maps to NONE. isPinned is true whenever any pinned text exists.
        return CommentItem(
            id = id,
            authorName = entity.author?.displayName.orEmpty(),
            authorAvatar = entity.author?.avatarThumbnailUrl,
            authorChannelId = entity.author?.channelId,
            isVerified = entity.author?.isVerified == true,
            isCreator = entity.author?.isCreator == true,
            text = entity.properties?.content?.content.orEmpty(),
            publishedTime = entity.properties?.publishedTime.orEmpty(),
            likeCount = toolbar?.likeCountNotliked.orEmpty(),
            likeCountLiked = toolbar?.likeCountLiked ?: toolbar?.likeCountNotliked.orEmpty(),
            likeState = when (state?.likeState) {
                "TOOLBAR_LIKE_STATE_LIKED" -> CommentLikeState.LIKED
                "TOOLBAR_LIKE_STATE_DISLIKED" -> CommentLikeState.DISLIKED
                else -> CommentLikeState.NONE
            },
            heartState = state?.heartState == "TOOLBAR_HEART_STATE_HEARTED",
            isPinned = pinnedText != null,
            repliesLabel = repliesLabel,
            repliesToken = repliesToken,
            likeAction = surface?.get("likeCommand").commentAction(),
            unlikeAction = surface?.get("unlikeCommand").commentAction(),
            dislikeAction = surface?.get("dislikeCommand").commentAction(),
            undislikeAction = surface?.get("undislikeCommand").commentAction(),
            replyParams = surface?.get("replyCommand").findString("createReplyParams"),
            replyPlaceholder = surface?.get("replyCommand").findObject("placeholderText").runsText(),
        )
    }

    /**
     * The endpoint is searched before the button, and each search is deep, so a nested token can
     * be returned.
     */
    private fun CommentsResponse.ContinuationItemRenderer.token(): String? =
        continuationEndpoint.findString("token")
            ?: button.findString("token")

    /**
     * Null at either step, whether the endpoint object or its string action, gives null.
     */
    private fun JsonElement?.commentAction(): String? = findObject("performCommentActionEndpoint")
        .findString("action")

    /**
     * A missing key, a non-primitive value or a JSON null gives null.
     */
    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    /**
     * Run texts are joined with no separator. For example, runs "1" and ".2K" give "1.2K", while a
     * single " " run gives null.
     */
    private fun List<Run>?.text(): String? = this
        ?.joinToString("") { it.text }
        ?.takeIf { it.isNotBlank() }

    /**
     * A simpleText value is returned as is, even when blank. Otherwise runs that are not objects,
     * or have no text, add "". A blank join gives null.
     */
    private fun JsonObject?.runsText(): String? {
        if (this == null) return null
        (this["simpleText"] as? JsonPrimitive)?.contentOrNull?.let { return it }
        return (this["runs"] as? JsonArray)?.joinToString("") { run ->
            ((run as? JsonObject)?.get("text") as? JsonPrimitive)?.contentOrNull.orEmpty()
        }?.takeIf { it.isNotBlank() }
    }

    /**
     * The direct value under the key is checked before any descent. If it is not an object, the
     * search goes on into the children in order, so a deeper match can be returned instead.
     */
    private fun JsonElement?.findObject(key: String): JsonObject? = when (this) {
        is JsonObject -> this[key] as? JsonObject ?: values.firstNotNullOfOrNull { it.findObject(key) }
        is JsonArray -> firstNotNullOfOrNull { it.findObject(key) }
        else -> null
    }

    /**
     * A value under the key is taken only if it is a JSON string. Otherwise the search goes on
     * into the children, so a nested match can be returned instead.
     */
    private fun JsonElement?.findString(key: String): String? = when (this) {
        is JsonObject -> (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content ?: values.firstNotNullOfOrNull { it.findString(key) }
        is JsonArray -> firstNotNullOfOrNull { it.findString(key) }
        else -> null
    }

    // Depth-first search for the first object that contains the given key
    private fun JsonElement?.findObjectWith(key: String): JsonObject? = when (this) {
        is JsonObject -> if (containsKey(key)) this else values.firstNotNullOfOrNull { it.findObjectWith(key) }
        is JsonArray -> firstNotNullOfOrNull { it.findObjectWith(key) }
        else -> null
    }
}
