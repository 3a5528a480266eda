/*
 * Holds a single post identifier as a read-only value that may be null.
 */
package app.post

class PostIdHolder(val postId: String?)
