// Stand-in for the Kotlin compiler's type-system variance of an argument.
package unnamed;

public enum VarianceKind {
    INV, IN, OUT
}
