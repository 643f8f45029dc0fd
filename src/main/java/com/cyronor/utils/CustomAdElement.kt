/*
 * Mutable holder for one native ad's texts, icon, cover image, counts and extra parameters. Every
 * field starts as null, zero or false and is assigned after construction.
 */
package com.cyronor.utils

class CustomAdElement {
    var uuid: String? = null
    var title: String? = null
    var subtitle: String? = null
    var body: String? = null
    var callToAction: String? = null
    var icon: ImageElement? = null
    var coverImage: ImageElement? = null
    var sponsored: String? = null
    var rating = 0f
    var likes: Long = 0
    var downloads: Long = 0
    var price: String? = null
    var extraParameters: Map<String, Any>? = null
    var hasMedia = false
}
