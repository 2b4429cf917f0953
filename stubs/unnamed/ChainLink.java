// Stand-in for a library's request chain link, a stage; nothing here reads its parts back.
package unnamed;

public final class ChainLink implements Stage {
    public ChainLink(int kind, ChainLink next, LinkHandler handler) {
    }
}
