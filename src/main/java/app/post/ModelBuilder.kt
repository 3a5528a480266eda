package app.post

/**
 * Builds models of type [M]. [B] is the type of the builder itself.
 */
interface ModelBuilder<M, B : ModelBuilder<M, B>> {

    /**
     * Builds the model and returns it.
     */
    fun build(): M
}
