/*
 * Serializable image, title and description values held together as one record.
 */
package com.sm.gartelor.datalayers.model

import java.io.Serializable

data class InfoScreenFragmentModel(
    var image: Int, var title: String, var description: String
) : Serializable
