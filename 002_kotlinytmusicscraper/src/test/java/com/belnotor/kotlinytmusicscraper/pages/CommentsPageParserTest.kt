/*
 * Checks CommentsPageParser against hand-written JSON that is first decoded into CommentsResponse
 * or NextResponse. It covers three things: finding the comments tab token in a watch page, turning
 * a comments page into a header, a comment list and a next-page token, and picking the comment
 * returned after posting. The fixtures show how each comment is assembled by joining its
 * view-model keys to entity mutations. They also pin fallback and ordering rules such as which
 * continuation wins and how unknown states map.
 */
package com.belnotor.kotlinytmusicscraper.pages

import com.belnotor.kotlinytmusicscraper.models.response.CommentsResponse
import com.belnotor.kotlinytmusicscraper.models.response.NextResponse
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.serialization.json.Json

/**
 * Compiled in 002 against its internal parser and in 001 against the public one.
 */
class CommentsPageParserTest {
    /**
     * Ignoring unknown keys is required here because the fixtures carry keys the models lack, such
     * as nextContinuationData and other.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private fun comments(text: String) = json.decodeFromString<CommentsResponse>(text)

    /**
     * Wraps the given comma-separated tab objects in the fixed path down to tabs, so each test
     * only has to write the tabs themselves.
     */
    private fun tabs(tabs: String) = json.decodeFromString<NextResponse>(
        """{"contents": {"singleColumnMusicWatchNextResultsRenderer": {"tabbedRenderer":
            {"watchNextTabbedResultsRenderer": {"tabs": [$tabs]}}}}}""",
    )

    @Test
    fun commentsTabTokenTakesTheFirstTabWithAReloadContinuation() {
        // plain has a continuation without reloadContinuationData, so the search must skip it and
        // go on to the next tab instead of stopping.
        val plain = """{"tabRenderer": {"content": {"sectionListRenderer": {"continuations": [{"nextContinuationData": {}}]}}}}"""
        val comments = """{"tabRenderer": {"content": {"sectionListRenderer":
            {"continuations": [{"reloadContinuationData": {"continuation": "comments"}}]}}}}"""
        // With plain first and comments second, the result is "comments", which shows the search
        // moves past a tab that has no token.
        assertEquals("comments", CommentsPageParser.commentsTabToken(tabs("$plain, $comments")))
        // An empty tabRenderer has null content. When no tab holds a reload token, the result is
        // null rather than an error.
        assertNull(CommentsPageParser.commentsTabToken(tabs("$plain, {\"tabRenderer\": {}}")))
    }

    @Test
    fun parseReadsHeaderCommentsRepliesAndNextPage() {
        // The page joins view models to mutations by key. commentKey k1 gives the text, author and
        // counts; toolbarStateKey s1 gives the like and heart state; toolbarSurfaceKey f1 gives
        // the four action strings and the reply params.
        val page = CommentsPageParser.parse(
            comments(
                """{"onResponseReceivedEndpoints": [{"reloadContinuationItemsCommand": {"continuationItems": [
                {"commentsHeaderRenderer": {"countText": {"runs": [{"text": "12"}, {"text": " comments"}]},
                    "commentsCount": {"runs": [{"text": "12"}]},
                    "createRenderer": {"commentSimpleboxRenderer": {
                        "submitButton": {"buttonRenderer": {"serviceEndpoint": {"createCommentParams": "create"}}},
                        "placeholderText": {"runs": [{"text": "Add a comment"}]},
                        "authorThumbnail": {"thumbnails": [{"url": "small"}, {"url": "large"}]}}}}},
                {"commentThreadRenderer": {
                    "commentViewModel": {"commentViewModel": {"commentId": "c1", "commentKey": "k1",
                        "toolbarStateKey": "s1", "toolbarSurfaceKey": "f1", "pinnedText": "Pinned"}},
                    "replies": {"commentRepliesRenderer": {
                        "viewReplies": {"buttonRenderer": {"text": {"runs": [{"text": "3 replies"}]}}},
                        "contents": [{"continuationItemRenderer": {"continuationEndpoint": {"token": "contents"}}}],
                        "subThreads": [{"continuationItemRenderer": {"continuationEndpoint": {"token": "sub"}}}]}}}},
                {"commentViewModel": {"commentKey": "k2"}},
                {"continuationItemRenderer": {"continuationEndpoint": {"continuationCommand": {"token": "next"}},
                    "button": {"buttonRenderer": {"text": {"simpleText": "Show more"}}}}}]}}],
            "frameworkUpdates": {"entityBatchUpdate": {"mutations": [
                {"entityKey": "k1", "payload": {"commentEntityPayload": {
                    "properties": {"content": {"content": "Hi"}, "publishedTime": "1 day ago"},
                    "author": {"displayName": "@a", "avatarThumbnailUrl": "avatar", "channelId": "UC1",
                        "isVerified": true, "isCreator": true},
                    "toolbar": {"likeCountNotliked": "5", "likeCountLiked": "6"}}}},
                {"entityKey": "s1", "payload": {"engagementToolbarStateEntityPayload": {
                    "likeState": "TOOLBAR_LIKE_STATE_LIKED", "heartState": "TOOLBAR_HEART_STATE_HEARTED"}}},
                {"entityKey": "f1", "payload": {"engagementToolbarSurfaceEntityPayload": {
                    "likeCommand": {"performCommentActionEndpoint": {"action": "like"}},
                    "unlikeCommand": {"performCommentActionEndpoint": {"action": "unlike"}},
                    "dislikeCommand": {"performCommentActionEndpoint": {"action": "dislike"}},
                    "undislikeCommand": {"performCommentActionEndpoint": {"action": "undislike"}},
                    "replyCommand": {"dialog": {"createReplyParams": "reply",
                        "placeholderText": {"runs": [{"text": "Add a reply"}]}}}}}},
                {"entityKey": "k2", "payload": {"commentEntityPayload": {"properties": {"commentId": "c2"}}}}]}}}""",
            ),
        )
        // The countText runs "12" and " comments" join to "12 comments", and the avatar is the
        // last thumbnail, "large".
        assertEquals(CommentsHeader("12 comments", "12", "create", "Add a comment", "large"), page.header)
        // repliesToken is "sub" even though contents also holds the token "contents", so
        // subThreads is preferred. isPinned comes from pinnedText, and heartState is true from
        // TOOLBAR_HEART_STATE_HEARTED.
        assertEquals(
            CommentItem(
                id = "c1", authorName = "@a", authorAvatar = "avatar", authorChannelId = "UC1",
                isVerified = true, isCreator = true, text = "Hi", publishedTime = "1 day ago",
                likeCount = "5", likeCountLiked = "6", likeState = CommentLikeState.LIKED,
                heartState = true, isPinned = true, repliesLabel = "3 replies", repliesToken = "sub",
                likeAction = "like", unlikeAction = "unlike", dislikeAction = "dislike",
                undislikeAction = "undislike", replyParams = "reply", replyPlaceholder = "Add a reply",
            ),
            page.comments[0],
        )
        // c2 has no commentId on its view model; its id comes from the properties of the k2
        // entity.
        assertEquals(listOf("c1", "c2"), page.comments.map { it.id })
        // An item with no replies section keeps a null replies label.
        assertNull(page.comments[1].repliesLabel)
        // The next token is found under continuationCommand, and the label is found in
        // buttonRenderer.text.simpleText.
        assertEquals("next" to "Show more", page.nextToken to page.nextLabel)
    }

    @Test
    fun parseRules() {
        // An edge-case fixture. It holds a view model pointing at a state entity, one with no id
        // anywhere, one whose id comes only from its entity, and one whose entity is empty. It
        // also has two continuation items, and an append list beside the reload list.
        val page = CommentsPageParser.parse(
            comments(
                """{"onResponseReceivedEndpoints": [{
                "reloadContinuationItemsCommand": {"continuationItems": [
                    {"commentViewModel": {"commentId": "state", "commentKey": "ds"}},
                    {"commentViewModel": {"commentKey": "noId"}},
                    {"commentViewModel": {"commentKey": "d", "toolbarStateKey": "ds", "toolbarSurfaceKey": "df"}},
                    {"commentViewModel": {"commentId": "u", "commentKey": "u", "toolbarStateKey": "us"}},
                    {"continuationItemRenderer": {"continuationEndpoint": {"token": "first"},
                        "button": {"text": {"simpleText": "First"}}}},
                    {"continuationItemRenderer": {"continuationEndpoint": {"token": null, "command": {"token": "last"}},
                        "button": {"token": "button", "text": {"runs": [{"text": "Last"}]}}}}]},
                "appendContinuationItemsAction": {"continuationItems": [{"commentViewModel": {"commentId": "a", "commentKey": "u"}}]}}],
            "frameworkUpdates": {"entityBatchUpdate": {"mutations": [
                {"entityKey": "noId", "payload": {"commentEntityPayload": {}}},
                {"entityKey": "d", "payload": {"commentEntityPayload": {"properties": {"commentId": "d"},
                    "toolbar": {"likeCountNotliked": "7"}}}},
                {"entityKey": "ds", "payload": {"engagementToolbarStateEntityPayload": {"likeState": "TOOLBAR_LIKE_STATE_DISLIKED"}}},
                {"entityKey": "df", "payload": {"engagementToolbarSurfaceEntityPayload": [{
                    "likeCommand": {"performCommentActionEndpoint": {"action": "like"}}, "replyCommand": {"createReplyParams": "reply"}}]}},
                {"entityKey": "us", "payload": {"engagementToolbarStateEntityPayload": {"likeState": "TOOLBAR_LIKE_STATE_UNKNOWN"}}},
                {"entityKey": "u", "payload": {"commentEntityPayload": {}}}]}}}""",
            ),
        )
        // state is absent, since its commentKey ds matches only a toolbar-state entity. noId has a
        // comment entity but no id in either place and is absent. a, appended with the
        // already-used key u, is absent too.
        assertEquals(listOf("d", "u"), page.comments.map { it.id })
        val (disliked, unknown) = page.comments
        // d has only likeCountNotliked "7", so likeCountLiked falls back to "7".
        assertEquals("7" to "7", disliked.likeCount to disliked.likeCountLiked)
        // TOOLBAR_LIKE_STATE_DISLIKED maps to DISLIKED, while the unrecognized
        // TOOLBAR_LIKE_STATE_UNKNOWN maps to NONE.
        assertEquals(CommentLikeState.DISLIKED to CommentLikeState.NONE, disliked.likeState to unknown.likeState)
        // The surface entity df of d is a JSON array rather than an object, and all six action and
        // reply fields are expected to be null.
        assertEquals(
            List(6) { null },
            with(disliked) { listOf(likeAction, unlikeAction, dislikeAction, undislikeAction, replyParams, replyPlaceholder) },
        )
        // With two continuation items the last one wins. Its null token is passed over for the
        // nested command token "last", the button's own token key is not used, and the label is
        // read from text runs.
        assertEquals("last" to "Last", page.nextToken to page.nextLabel)
    }

    @Test
    fun parseCreatedTakesTheActionsKeyThenTheFirstCommentEntity() {
        // Shared mutations put a state entity first, then two comment entities, so the first
        // comment entity is k1, not s.
        val mutations = """"frameworkUpdates": {"entityBatchUpdate": {"mutations": [
            {"entityKey": "s", "payload": {"engagementToolbarStateEntityPayload": {}}},
            {"entityKey": "k1", "payload": {"commentEntityPayload": {"properties": {"commentId": "c1"}}}},
            {"entityKey": "k2", "payload": {"commentEntityPayload": {"properties": {"commentId": "c2", "content": {"content": "new"}}}}}]}}"""
        // actions holds an unrelated entry before createCommentAction. The created comment is
        // found through its commentKey k2 rather than by position, giving c2 and its text.
        val created = CommentsPageParser.parseCreated(
            comments(
                """{"actions": [{"other": {}}, {"createCommentAction": {"contents": {"commentThreadRenderer":
                    {"commentViewModel": {"commentViewModel": {"commentKey": "k2"}}}}}}], $mutations}""",
            ),
        )
        assertEquals("c2" to "new", created?.id to created?.text)
        // Without actions, the first commentEntityPayload is returned, which is k1 after skipping
        // the state entity s.
        assertEquals("c1", CommentsPageParser.parseCreated(comments("{$mutations}"))?.id)
        // When no mutation carries a comment entity, here a single mutation with an empty payload,
        // the result is null.
        assertNull(
            CommentsPageParser.parseCreated(
                comments("""{"frameworkUpdates": {"entityBatchUpdate": {"mutations": [{"entityKey": "s", "payload": {}}]}}}"""),
            ),
        )
    }
}
