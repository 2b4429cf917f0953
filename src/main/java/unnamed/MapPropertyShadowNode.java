/*
 * A property node that carries a props map and the view state those props apply to. Both are fixed
 * at construction, and the node context goes to PropertyNode.
 */
package unnamed;

import com.facebook.react.bridge.ReadableMap;

public final class MapPropertyShadowNode extends PropertyNode {
    public final ReadableMap props;
    public final NodeViewState viewState;

    public MapPropertyShadowNode(NodeContext context, ReadableMap props, NodeViewState viewState) {
        super(context);
        this.props = props;
        this.viewState = viewState;
    }
}
