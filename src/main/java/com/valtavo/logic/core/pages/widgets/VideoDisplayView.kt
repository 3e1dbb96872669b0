/*
 * A VideoView that keeps a loop flag and a group index along with its URI, and labels every
 * diagnostic line with its tag and group index.
 */
package com.valtavo.logic.core.pages.widgets

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView
import app.resources.AppDiagnostics

class VideoDisplayView : VideoView {

    var isLooping: Boolean = false
    var groupIndex = 0

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    private fun getVideoViewTag(): String {
        // Views without a tag log under a fixed placeholder name.
        return if (tag != null) {
            tag.toString()
        } else {
            "unknown_video_view"
        }
    }

    /**
     * The exception is passed to the logger only when one is given; otherwise the message is
     * logged alone.
     */
    fun logMessage(message: String?, thr: Exception? = null) {
        thr?.let {
            AppDiagnostics.logVideoEvent("VideoDisplayView[tag: ${getVideoViewTag()}, groupIndex: $groupIndex]: $message", it)
        } ?: let {
            AppDiagnostics.logVideoEvent("VideoDisplayView[tag: ${getVideoViewTag()}, groupIndex: $groupIndex]: $message")
        }
    }

    fun setVideoURI(uri: Uri, groupIndex: Int, isLooping: Boolean) {
        // The fields are stored before the URI is set, so the log line after it reports the new
        // groupIndex.
        this.isLooping = isLooping
        this.groupIndex = groupIndex
        setVideoURI(uri)
        logMessage("setVideoUri isLooping = $isLooping")
    }

}
