// Stand-in for a library's instance factory.
package unnamed;

public interface InstanceFactory {
    Object create();
}
