/*
 * A Listener that also handles a request by writing into the given response.
 */
package unnamed;

public interface Dispatcher2 extends Listener {
    void dispatch(Request request, Response response);
}
