// Stand-in for the crop screen's cancel menu event.
package unnamed;

public final class MenuEvent {
}
