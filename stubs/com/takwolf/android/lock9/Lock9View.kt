// Stand-in for the unserved pattern-lock view library: a 3x3 grid of nodes joined by the finger.
package com.takwolf.android.lock9

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot

/** Nodes are numbered 1..9 row by row; a pattern is the node ids in the order the finger met them. */
class Lock9View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * [onNodeConnected] hears the pattern so far as each node joins; [onGestureFinished] the whole
     * pattern when the finger lifts.
     */
    interface GestureCallback {
        fun onGestureFinished(ids: IntArray?)
        fun onNodeConnected(ids: IntArray?)
    }

    private val centers = Array(9) { PointF() }
    private var radius = 0f
    private val pattern = ArrayList<Int>()
    private var fingerX = 0f
    private var fingerY = 0f
    private var callback: GestureCallback? = null
    /**
     * Node and line colors are fixed, and their widths come only from the view size; no layout
     * attribute is read. The library's view instead takes its node images, line color and line
     * width from XML attributes.
     */
    private val nodePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        strokeCap = Paint.Cap.ROUND
    }

    fun setGestureCallback(callback: GestureCallback?) {
        this.callback = callback
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val cell = minOf(w, h) / 3f
        val left = (w - cell * 3) / 2
        val top = (h - cell * 3) / 2
        radius = cell / 4
        for (i in centers.indices) {
            centers[i].set(left + cell * (i % 3 + 0.5f), top + cell * (i / 3 + 0.5f))
        }
        nodePaint.strokeWidth = radius / 6
        linePaint.strokeWidth = radius / 4
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        fingerX = event.x
        fingerY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) pattern.clear()
                val id = centers.indexOfFirst { hypot(it.x - fingerX, it.y - fingerY) <= radius } + 1
                if (id > 0 && id !in pattern) {
                    pattern.add(id)
                    callback?.onNodeConnected(pattern.toIntArray())
                }
            }
            MotionEvent.ACTION_UP -> {
                // A lift that met no node is no pattern.
                val ids = pattern.toIntArray()
                pattern.clear()
                if (ids.isNotEmpty()) callback?.onGestureFinished(ids)
            }
            MotionEvent.ACTION_CANCEL -> pattern.clear()
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 1 until pattern.size) {
            val from = centers[pattern[i - 1] - 1]
            val to = centers[pattern[i] - 1]
            canvas.drawLine(from.x, from.y, to.x, to.y, linePaint)
        }
        if (pattern.isNotEmpty()) {
            val last = centers[pattern.last() - 1]
            canvas.drawLine(last.x, last.y, fingerX, fingerY, linePaint)
        }
        centers.forEachIndexed { i, c ->
            nodePaint.style = if (i + 1 in pattern) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(c.x, c.y, radius, nodePaint)
        }
    }
}
