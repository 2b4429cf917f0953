/*
 * A single callback that receives a module request together with its response object.
 */
package unnamed;

public interface PropertyDispatcher {
    void dispatch(ModuleRequest request, ModuleResponse response);
}
