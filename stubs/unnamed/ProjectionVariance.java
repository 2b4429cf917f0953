// Stand-in for the Kotlin compiler's declared variance of a type parameter.
package unnamed;

public enum ProjectionVariance {
    IN_VARIANCE, OUT_VARIANCE
}
