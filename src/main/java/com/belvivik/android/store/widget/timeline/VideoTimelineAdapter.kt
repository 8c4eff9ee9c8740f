/*
 * Serves a list of TimeSegment values to the timeline view, one segment per position, each giving
 * start, end and a type.
 */
package com.belvivik.android.store.widget.timeline

class VideoTimelineAdapter(val videoBeans: List<TimeSegment>) : TimeLineView.ColorScale {

    override fun getCount(): Int {
        return videoBeans.size
    }

    override fun getSegmentStart(position: Int): Long {
        return videoBeans[position].startTime
    }

    override fun getSegmentEnd(position: Int): Long {
        return videoBeans[position].endTime
    }

    override fun getType(position: Int): Int {
        // Marked segments are type 1; all others are type 0.
        return if (videoBeans[position].isMarked) 1 else 0
    }
}
