/*
 * Holds an image URL with its width and height, all mutable.
 */
package com.cyronor.utils

class ImageElement(var url: String, var width: Int, var height: Int)
