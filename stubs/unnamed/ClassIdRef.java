// Stand-in for Kotlin reflection's class id; only its package is read.
package unnamed;

public final class ClassIdRef {
    public final String packageName;

    public ClassIdRef(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
