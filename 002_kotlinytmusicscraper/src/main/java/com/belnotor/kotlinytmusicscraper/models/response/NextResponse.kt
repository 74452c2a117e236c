/*
 * Models a watch page only along one nested path: contents, then the tabbed renderer, tabs, and
 * each tab's section list continuations, down to reloadContinuationData.continuation. contents and
 * tabRenderer have no default, so decoding fails if either key is absent; every other level
 * defaults to null.
 */
package com.belnotor.kotlinytmusicscraper.models.response

import kotlinx.serialization.Serializable

/**
 * A watch page, read only along the path to the comments tab's reload continuation.
 */
@Serializable
data class NextResponse(
    val contents: Contents,
) {
    @Serializable
    data class Contents(
        val singleColumnMusicWatchNextResultsRenderer: SingleColumnMusicWatchNextResultsRenderer? = null,
    )

    @Serializable
    data class SingleColumnMusicWatchNextResultsRenderer(
        val tabbedRenderer: TabbedRenderer? = null,
    )

    @Serializable
    data class TabbedRenderer(
        val watchNextTabbedResultsRenderer: WatchNextTabbedResultsRenderer? = null,
    )

    @Serializable
    data class WatchNextTabbedResultsRenderer(
        val tabs: List<Tab>? = null,
    )

    /**
     * Because tabRenderer is required, a single tab object without that key makes the whole
     * response fail to decode.
     */
    @Serializable
    data class Tab(
        val tabRenderer: TabRenderer,
    )

    @Serializable
    data class TabRenderer(
        val content: Content? = null,
    )

    @Serializable
    data class Content(
        val sectionListRenderer: SectionListRenderer? = null,
    )

    @Serializable
    data class SectionListRenderer(
        val continuations: List<Continuation>? = null,
    )

    /**
     * Under a Json that ignores unknown keys, as the tests use, a continuation holding only
     * another key such as nextContinuationData decodes here with a null reloadContinuationData.
     */
    @Serializable
    data class Continuation(
        val reloadContinuationData: ReloadContinuationData? = null,
    )

    @Serializable
    data class ReloadContinuationData(
        val continuation: String? = null,
    )
}
