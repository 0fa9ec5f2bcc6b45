package app.annotations;

/**
 * The targets TargetRestriction can name. Only annotation types are used.
 */
public enum AnnotationTarget {
    ANNOTATION_CLASS
}
