// Stand-in for a library's registration of a callback; nothing here looks registrations up.
package unnamed;

public final class Registration {
    public Registration(int kind, Object callback) {
    }
}
