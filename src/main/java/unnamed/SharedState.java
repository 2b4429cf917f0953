/*
 * Groups a ServiceStore and an AtomicReference holding null at first, per instance, with one
 * static ServiceDescriptor built from Object.class types and one ServiceEntry at PriorityLevel 14.
 */
package unnamed;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class SharedState {
  public final ServiceStore store = new ServiceStore();
  public final AtomicReference reference = new AtomicReference<>();
  public static final ServiceDescriptor defaultDescriptor = new ServiceDescriptor(Object.class, Object.class, Object.class,
      Collections.singletonList(new ServiceEntry(Object.class, Object.class, Object.class,
          Collections.emptyList(), new PriorityLevel(14), null)), null);
}
