/*
 * Lazy value factory whose invoke builds one of four module dependencies, chosen by the integer it
 * was created with. Case 0 builds an HttpClient from the shared client's builder, case 1 a
 * RequestTracker, case 2 the component of moduleHost.client's HttpClient, and any other value a
 * named coroutine scope.
 */
package unnamed;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;

public final class LazyModuleProvider implements ValueFactory {
    /**
     * Selects the branch in invoke: 0, 1 and 2 pick fixed cases, and any other value falls to the
     * coroutine scope.
     */
    public final int which;
    public final ModuleHost moduleHost;

    public LazyModuleProvider(ModuleHost moduleHost, int which) {
        this.which = which;
        this.moduleHost = moduleHost;
    }

    @Override
    public final Object invoke() {
        int which = this.which;
        ModuleHost moduleHost = this.moduleHost;
        switch (which) {
            case 0:
                HttpClientBuilder builder = HttpClientFactory.getClient(moduleHost.getReactContext()).newBuilder();
                ReactApplicationContext context = moduleHost.getReactContext();
                ContextInterceptor interceptor = new ContextInterceptor(context);
                // ContextInterceptor is added before DefaultInterceptor, after any interceptors
                // already in the builder, so that order is kept.
                ArrayList interceptors = builder.interceptors;
                interceptors.add(interceptor);
                interceptors.add(DefaultInterceptor.INSTANCE);
                return new HttpClient(builder);
            case 1:
                moduleHost.getReactContext();
                return new RequestTracker();
            case 2:
                // Reads the value held in moduleHost.client, so the component comes from that
                // HttpClient. getClass throws NullPointerException if it is null.
                ClientComponent component = ((HttpClient) moduleHost.client.getValue()).component;
                component.getClass();
                return (PanelInfo) component;
            default:
                // The scope's context is the app's coroutine context plus a name element, so
                // coroutines launched in it carry that name.
                return ScopeFactory.create(moduleHost.getAppContext().coroutineScopes.coroutineContext.plus(new ScopeName("expo.modules.fetch.CoroutineScope")));
        }
    }
}
