// Stand-in for a library's request chain link: a stage that hands on to the next link through a
// handler.
package unnamed;

public final class ChainLink implements Stage {
    public final int kind;
    public final ChainLink next;
    public final LinkHandler handler;

    public ChainLink(int kind, ChainLink next, LinkHandler handler) {
        this.kind = kind;
        this.next = next;
        this.handler = handler;
    }
}
