package base

/**
 * The binding type a screen may hand to the base activity.
 */
typealias ActivityBinding = androidx.viewbinding.ViewBinding
