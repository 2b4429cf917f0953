// Stand-in for Kotlin reflection's lookup locations.
package unnamed;

public enum LookupLocation {
    FROM_JAVA_LOADER
}
