/*
 * Single-method callback that receives a boolean isLoad result.
 */
package com.sm.gartelor.datalayers.serverad

interface OnAdLoaded {
    fun adLoad(isLoad: Boolean)
}
