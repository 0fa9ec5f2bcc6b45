package app.annotations;

/**
 * These are three retention levels. RetentionHint uses RUNTIME when no value is given.
 */
public enum AnnotationRetention {
    SOURCE,

    BINARY,

    RUNTIME
}
