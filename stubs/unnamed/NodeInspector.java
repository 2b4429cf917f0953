// Stand-in for a library's node inspector: the size of a value and the neighbours of a node.
package unnamed;

public interface NodeInspector {
    int getSize(Object value);

    Iterable supertypeClasses(Object node);
}
