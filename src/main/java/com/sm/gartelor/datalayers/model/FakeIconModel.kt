package com.sm.gartelor.datalayers.model

data class FakeIconModel(
    var icon: Int,
    var title: String,
    var data: String
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var isSelected = false
}
