// Stand-in for a library's factory that wraps a request chain link in a new stage.
package unnamed;

public interface StageFactory {
    Stage wrapRequest(ChainLink link);
}
