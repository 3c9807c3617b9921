/*
 * Serializable icon entry; isSelected sits outside the constructor, so equals ignores it.
 */
package com.sm.gartelor.datalayers.model

import java.io.Serializable

data class FakeIconModel(
    var icon: Int,
    var title: String,
    var data: String
) : Serializable {
    var isSelected = false
}
