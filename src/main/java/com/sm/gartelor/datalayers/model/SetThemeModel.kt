/*
 * Image value with a selection flag; not a data class, so equality is by reference.
 */
package com.sm.gartelor.datalayers.model

class SetThemeModel(var image: Int) {
    var isSelected = false
}
