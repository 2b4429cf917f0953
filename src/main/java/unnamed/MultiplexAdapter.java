/*
 * One class plays many unrelated roles, and each constructor fixes which one by setting kind and
 * target. Only create(), toString() and the int-only constructor branch on kind; the other
 * interface methods simply cast target to the type their role needs, so calling a method that
 * doesn't match the constructor used fails with ClassCastException. The roles include a rewindable
 * input stream, an HTTP response forwarder to a network inspector listener, an IsoDep NFC wrapper,
 * a bridge between a cookie store and a CookieHandler, class and supertype resolution helpers, and
 * a configuration builder whose methods all return the same instance.
 */
package unnamed;

import android.animation.Animator;
import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.devsupport.inspector.InspectorNetworkRequestListener;

import expo.modules.kotlin.records.Record;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MultiplexAdapter implements ValueConverter, ConfigBuilder, StageFactory, LoaderFactory, InitializerFactory, ConfigSource, FlushTarget, StreamRewinder, InstanceFactory, CookieStore, ReturnTypeProvider, ResponseCallback, NodeInspector, LinkChannel {
    /**
     * Selects behaviour only in create(), toString() and the int-only constructor; everywhere else
     * the role is implied by what target holds.
     */
    public final int kind;
    /**
     * The delegate for the chosen role; every interface method casts it to a single expected type.
     */
    public final Object target;

    /**
     * graph is not stored; getSize forwards to the inspector kept here.
     */
    public MultiplexAdapter(NodeGraph graph, NodeInspector inspector) {
        this.kind = 26;
        this.target = inspector;
    }

    /**
     * Kind 20: convertValue uses this definition to turn records into maps.
     */
    public MultiplexAdapter(ClassDefinition classDefinition) {
        this.kind = 20;
        classDefinition.getClass();
        this.target = classDefinition;
    }

    /**
     * Kind 16: the mark lets get() rewind to the start. The limit 5242880 is 5 × 1024 × 1024
     * bytes, so a reset is only guaranteed after reading no more than that since the mark.
     */
    public MultiplexAdapter(InputStream inputStream, BufferPool bufferPool) {
        this.kind = 16;
        this.target = new RecyclableInputStream(inputStream, bufferPool);
        ((RecyclableInputStream) this.target).mark(5242880);
    }

    public MultiplexAdapter(SettingsSnapshot settings) {
        this.kind = 11;
        // The values are copied into a new HashMap before wrapping, so later changes to
        // settings.values do not show through this read-only view.
        this.target = Collections.unmodifiableMap(new HashMap(settings.values));
    }

    public MultiplexAdapter(PoolOwner owner, PoolSettings poolSettings) {
        this.kind = 8;
        poolSettings.getClass();
        // Rejects a pool size of zero or less before the processor is built.
        Checks.checkArgument(poolSettings.size > 0);
        EinkImageProcessor instance = EinkImageProcessor.getInstance();
        owner.getClass();
        instance.getClass();
        this.target = new PooledProcessor(owner, poolSettings, instance);
        // The Registration is built last, after target is assigned, and is not kept.
        new Registration(4, this);
    }

    public MultiplexAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public MultiplexAdapter(Context context) {
        this.kind = 18;
        this.target = new ContextHelper(context, 5);
    }

    public MultiplexAdapter(CookieHandler cookieHandler) {
        this.kind = 22;
        cookieHandler.getClass();
        this.target = cookieHandler;
    }

    /**
     * owner is ignored; the target is a fresh holder starting at Boolean.FALSE.
     */
    public MultiplexAdapter(LayoutOwner owner) {
        this.kind = 1;
        this.target = new ValueHolder(2, Boolean.FALSE);
    }

    public MultiplexAdapter(TextView textView) {
        this.kind = 3;
        this.target = new TextViewHelper(textView);
    }

    public MultiplexAdapter(EditText editText) {
        this.kind = 2;
        this.target = new EditTextHelper(editText, 23);
    }

    public MultiplexAdapter(Uri contentUri, ClipDescription clipDescription, Uri linkUri) {
        // Both branches use kind 15. API level N_MR1 (25) or newer gets a ContentInfoImpl; older
        // releases get an NfcLink built from the same three arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.kind = 15;
            this.target = new ContentInfoImpl(contentUri, clipDescription, linkUri);
            return;
        }
        this.kind = 15;
        this.target = new NfcLink(contentUri, clipDescription, linkUri, 21);
    }

    /**
     * The animator is not kept, and target stays null for this kind.
     */
    public MultiplexAdapter(Animator animator) {
        this.kind = 9;
        this.target = null;
    }

    /**
     * Kind 12 nests a kind-29 adapter whose target is a DelayTracker(500L), so new
     * MultiplexAdapter(12).target.target is that tracker. Every other kind gets an empty
     * ConcurrentHashMap.
     */
    public MultiplexAdapter(int kind) {
        this.kind = kind;
        switch (kind) {
            case 12:
                this.target = new MultiplexAdapter(29);
                return;
            case 29:
                this.target = new DelayTracker(500L);
                return;
            default:
                this.target = new ConcurrentHashMap<>();
                return;
        }
    }

    @Override
    public BuiltConfig build() {
        return (ConfigResult) this.target;
    }

    @Override
    public Object convertValue(Object obj) {
        Record record = (Record) obj;
        // A null record converts to null rather than an empty map.
        if (record != null) {
            return ClassDefinition.toMap(record, (ClassDefinition) this.target);
        }
        return null;
    }

    @Override
    public ReturnType getReturnType() {
        return ReturnType.MAP;
    }

    @Override
    public void flush() {
        ((RecyclableInputStream) this.target).fixMarkLimit();
    }

    @Override
    public Object get() {
        // Each call resets the same stream to its mark and returns it, so callers share one object
        // and its read position.
        RecyclableInputStream stream = (RecyclableInputStream) this.target;
        stream.reset();
        return stream;
    }

    @Override
    public int getSize(Object obj) {
        Wrapped wrapped = (Wrapped) obj;
        // The wrapped value is unwrapped first so that the inspector measures the inner node.
        return ((NodeInspector) this.target).getSize(wrapped.inner.unwrap());
    }

    @Override
    public Object create() {
        // Kind 4 builds from a two-field pair. Any other kind expects a seven-field group, whose
        // fields map in order onto the constructor arguments.
        switch (this.kind) {
            case 4: {
                ValuePair pair = (ValuePair) this.target;
                return new CombinedComponent((ComponentDependency) pair.first, (NfcLink) pair.second);
            }
            default: {
                ValueGroup group = (ValueGroup) this.target;
                return new ComponentGraph((DependencySource) group.first, (DependencySource) group.second,
                        (DependencySource) group.third, (DependencySource) group.fourth,
                        (DependencyOption) group.fifth, (DependencyOption) group.sixth, (NfcLink) group.seventh);
            }
        }
    }

    @Override
    public void onResponse(HttpCall call, HttpResponse response) {
        try {
            InspectorNetworkRequestListener listener = (InspectorNetworkRequestListener) this.target;
            HeaderList headers = response.headers;
            HashMap<String, String> hashMap = new HashMap<>();
            // A case-insensitive set collapses names that differ only in case, keeping the first
            // spelling added. For example, Content-Type followed by content-type yields one key,
            // Content-Type, with its value looked up through headerValue.
            TreeSet treeSet = new TreeSet(Objects.requireNonNull(String.CASE_INSENSITIVE_ORDER));
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                treeSet.add(headers.nameAt(i));
            }
            Set unmodifiableSet = Collections.unmodifiableSet(treeSet);
            unmodifiableSet.getClass();
            Iterator it = unmodifiableSet.iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                hashMap.put(name, headers.headerValue(name));
            }
            // Headers always reach the listener before any body data.
            listener.onHeaders(response.code, hashMap);
            ResponseBody body = response.body;
            try {
                try {
                    if (body != null) {
                        // A null body skips reading but still ends with onCompletion.
                        InputStream stream = body.byteStream();
                        try {
                            byte[] buffer = new byte[8192];
                            while (true) {
                                // The body is read in chunks of up to 8192 bytes. Each chunk is
                                // decoded as UTF-8 on its own and handed to onData in order; read
                                // returning -1 ends the loop.
                                int read = stream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                listener.onData(new String(buffer, 0, read, StandardCharsets.UTF_8));
                            }
                        } catch (Throwable th) {
                            // On failure the stream is closed with the error attached, then the
                            // error is rethrown to the outer handlers.
                            CloseableKt.closeFinally(stream, th);
                            throw th;
                        }
                        stream.close();
                    }
                    // Reached only after the whole body was read without error.
                    listener.onCompletion();
                } catch (Throwable th) {
                    // The body is closed on both the failure path and the success path below.
                    CloseableKt.closeFinally(body, th);
                    throw th;
                }
                CloseableKt.closeFinally(body, null);
            } catch (IOException e) {
                listener.onError(e.getMessage());
            }
        } catch (Throwable thrown) {
            // Any other throwable, checked ones included, is rethrown unchanged through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public byte[] transceive(byte[] command) {
        try {
            // Both the command and the card's response are null-checked via getClass(). A checked
            // IOException from the tag escapes unwrapped through sneakyThrow.
            command.getClass();
            byte[] response = ((IsoDep) this.target).transceive(command);
            response.getClass();
            return response;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int getMaxTransceiveLength() {
        return ((IsoDep) this.target).getMaxTransceiveLength();
    }

    @Override
    public boolean isConnected() {
        return ((IsoDep) this.target).isConnected();
    }

    @Override
    public boolean isExtendedLengthApduSupported() {
        return ((IsoDep) this.target).isExtendedLengthApduSupported();
    }

    @Override
    public void setTimeout(int timeout) {
        ((IsoDep) this.target).setTimeout(timeout);
    }

    @Override
    public void connect() {
        try {
            ((IsoDep) this.target).connect();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void close() {
        try {
            ((IsoDep) this.target).close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onFailure(HttpCall call, IOException e) {
        // A cancelled call reports nothing to the listener.
        if (call.canceled) {
            return;
        }
        ((InspectorNetworkRequestListener) this.target).onError(e.getMessage());
    }

    @Override
    public Iterable supertypeClasses(Object obj) {
        ClassMapper mapper = (ClassMapper) this.target;
        Iterable iterable = ((ClassModel) obj).getTypeConstructor().getSupertypes();
        iterable.getClass();
        ArrayList arrayList = new ArrayList();
        for (TypeRef type : (Iterable<TypeRef>) iterable) {
            ClassifierRef declaration = type.getConstructor().getDeclaration();
            ClassModel mapped = null;
            ClassifierRef original = declaration != null ? declaration.getOriginal() : null;
            ClassModel classModel = original instanceof ClassModel ? (ClassModel) original : null;
            if (classModel != null) {
                mapped = mapper.mapClass(classModel);
                if (mapped == null) {
                    mapped = classModel;
                }
            }
            if (mapped != null) {
                arrayList.add(mapped);
            }
        }
        return arrayList;
    }

    public void invalidateTarget() {
        ((Holder) this.target).view.invalidate();
    }

    // Nested classes are looked up in the scope of their outer class, top-level ones in their package.
    public ClassModel resolveClass(JavaClassRef javaClassRef) {
        // Recurses up through declaring classes. For A.B.C, A is found through its package, B in
        // A's inner scope, then C in B's. If any step fails, or there is neither an outer class
        // nor a class id, the result is null.
        javaClassRef.getClass();
        ClassIdRef classId = javaClassRef.getClassId();
        Class declaringClass = javaClassRef.javaClass.getDeclaringClass();
        JavaClassRef outer = declaringClass != null ? new JavaClassRef(declaringClass) : null;
        if (outer != null) {
            ClassModel outerClass = resolveClass(outer);
            MemberScope scope = outerClass != null ? outerClass.getInnerScope() : null;
            ClassifierRef classifier = scope != null ? scope.findClassifier(javaClassRef.getName(), LookupLocation.FROM_JAVA_LOADER) : null;
            if (classifier instanceof ClassModel) {
                return (ClassModel) classifier;
            }
        } else if (classId != null) {
            // Only the first package fragment for the package name is consulted.
            PackageFragment fragment = (PackageFragment) CollectionsKt.firstOrNull(CollectionsKt.toList(((PackageFragmentProvider) this.target).getPackageFragments(classId.getPackageName())));
            if (fragment != null) {
                ClassResolver resolver = fragment.components.resolver;
                resolver.getClass();
                return resolver.resolveJavaClass(javaClassRef.getName(), javaClassRef);
            }
        }
        return null;
    }

    @Override
    public List loadCookies(HttpUrlRef url) {
        List emptyList = CollectionsKt.emptyList();
        url.getClass();
        HttpUrlRef redactedUrl = null;
        Map<String, List<String>> map;
        try {
            map = ((CookieHandler) this.target).get(url.toUri(), MapsKt.emptyMap());
        } catch (IOException e) {
            StringBuilder sb = new StringBuilder("Loading cookies failed for ");
            UrlBuilder urlBuilder = null;
            try {
                UrlBuilder parsed = new UrlBuilder();
                parsed.parse(url, "/...");
                urlBuilder = parsed;
            } catch (IllegalArgumentException unused) {
            }
            if (urlBuilder != null) {
                redactedUrl = urlBuilder.toUrl();
            }
            redactedUrl.getClass();
            sb.append(redactedUrl);
            String message = sb.toString();
            LogPlatform.log(message, Log.WARN, e);
            return emptyList;
        }
        map.getClass();
        // Stays null until a Cookie or Cookie2 header with at least one value is seen; otherwise
        // the shared empty list is returned.
        ArrayList arrayList = null;
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            String key = entry.getKey();
            List<String> value = entry.getValue();
            // Header names match case-insensitively, and all other headers are skipped.
            if (!"Cookie".equalsIgnoreCase(key) && !"Cookie2".equalsIgnoreCase(key)) {
                continue;
            }
            value.getClass();
            if (!value.isEmpty()) {
                for (String str : value) {
                    if (arrayList == null) {
                        arrayList = new ArrayList();
                    }
                    str.getClass();
                    ArrayList cookies = new ArrayList();
                    int length = str.length();
                    int i = 0;
                    while (i < length) {
                        // end is the index of the next ';' or ',' or the string length.
                        // equalsIndex falls in [i, end] and equals end when the segment has no
                        // '='.
                        int end = HttpUtil.delimiterOffset(i, length, str, ";,");
                        int equalsIndex = HttpUtil.charOffset(str, '=', i, end);
                        // Example: "a=1; b=\"2\"; $Version=1; c" yields a=1, b=2 and c with an
                        // empty value, and skips $Version because its name starts with "$".
                        int nameStart = HttpUtil.skipLeadingWhitespace(i, equalsIndex, str);
                        String name = str.substring(nameStart, HttpUtil.skipTrailingWhitespace(nameStart, equalsIndex, str));
                        if (!StringsKt.startsWith(name, "$", false)) {
                            String cookieValue;
                            if (equalsIndex < end) {
                                int valueStart = HttpUtil.skipLeadingWhitespace(equalsIndex + 1, end, str);
                                cookieValue = str.substring(valueStart, HttpUtil.skipTrailingWhitespace(valueStart, end, str));
                            } else {
                                cookieValue = "";
                            }
                            // One pair of surrounding double quotes is stripped, so "x" in quotes
                            // becomes x; a lone quote stays as it is.
                            if (cookieValue.length() >= 2 && StringsKt.startsWith(cookieValue, "\"", false) && StringsKt.endsWith(cookieValue, "\"", false)) {
                                cookieValue = cookieValue.substring(1, cookieValue.length() - 1);
                            }
                            if (!Intrinsics.areEqual(StringsKt.trim(name).toString(), name)) {
                                Preconditions.throwIllegalArgument("name is not trimmed");
                                return null;
                            }
                            if (!Intrinsics.areEqual(StringsKt.trim(cookieValue).toString(), cookieValue)) {
                                Preconditions.throwIllegalArgument("value is not trimmed");
                                return null;
                            }
                            String host = url.host;
                            host.getClass();
                            // The domain is the canonical form of the request host; a host that
                            // cannot be made canonical raises an illegal-argument error.
                            String domain = HttpUtil.toCanonicalHost(host);
                            if (domain == null) {
                                Preconditions.throwIllegalArgument("unexpected domain: ".concat(host));
                                return null;
                            }
                            // Every parsed cookie gets the same fixed expiry, the canonical host
                            // as domain, path "/" and all four boolean flags false.
                            CookieEntry cookie = new CookieEntry(name, cookieValue, 253402300799999L, domain, "/", false, false, false, false);
                            cookies.add(cookie);
                        }
                        // Skips the delimiter. Consecutive delimiters produce an empty-named
                        // cookie with an empty value.
                        i = end + 1;
                    }
                    arrayList.addAll(cookies);
                }
            }
        }
        if (arrayList != null) {
            List unmodifiableList = Collections.unmodifiableList(arrayList);
            unmodifiableList.getClass();
            return unmodifiableList;
        }
        return emptyList;
    }

    @Override
    public void saveCookies(HttpUrlRef url, List list) {
        url.getClass();
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            CookieEntry cookie = (CookieEntry) it.next();
            cookie.getClass();
            arrayList.add(cookie.toHeaderString(true));
        }
        Map headers = MapsKt.mapOf(new Pair("Set-Cookie", arrayList));
        try {
            ((CookieHandler) this.target).put(url.toUri(), headers);
        } catch (IOException e) {
            StringBuilder sb = new StringBuilder("Saving cookies failed for ");
            UrlBuilder urlBuilder = null;
            try {
                UrlBuilder parsed = new UrlBuilder();
                parsed.parse(url, "/...");
                urlBuilder = parsed;
            } catch (IllegalArgumentException unused) {
            }
            HttpUrlRef redactedUrl = urlBuilder != null ? urlBuilder.toUrl() : null;
            redactedUrl.getClass();
            sb.append(redactedUrl);
            String message = sb.toString();
            LogPlatform.log(message, Log.WARN, e);
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 25:
                PackageFragment fragment = (PackageFragment) this.target;
                // Kind 25 prints the fragment followed by the key set of its class cache.
                return fragment + ": " + ((Map) fragment.classesCache.getValue()).keySet();
            default:
                return super.toString();
        }
    }

    @Override
    public ConfigBuilder withRequest(RequestInfo request) {
        request.getClass();
        return this;
    }

    @Override
    public ConfigBuilder withDefaults() {
        return this;
    }

    @Override
    public ConfigBuilder toSelf() {
        return this;
    }

    @Override
    public ConfigBuilder setSource(TypeRef source) {
        source.getClass();
        return this;
    }

    @Override
    public ConfigBuilder requireNonZero(int value) {
        // A zero value throws NullPointerException, because throw null raises one.
        if (value == 0) {
            throw null;
        } else {
            return this;
        }
    }

    @Override
    public ConfigBuilder withParams(ParamSet params) {
        return this;
    }

    @Override
    public ConfigBuilder withHeaders(List headers) {
        return this;
    }

    @Override
    public ConfigBuilder withOptions(OptionSet options) {
        options.getClass();
        return this;
    }

    @Override
    public ConfigBuilder withConfig(ConfigEntry config) {
        return this;
    }

    @Override
    public ConfigBuilder withSettings(SettingSet settings) {
        settings.getClass();
        return this;
    }

    @Override
    public ConfigBuilder asBuilder() {
        return this;
    }

    @Override
    public ConfigBuilder getDefault() {
        return this;
    }

    @Override
    public ConfigBuilder getReadOnly() {
        return this;
    }

    @Override
    public ConfigBuilder attach(OwnerRef owner) {
        owner.getClass();
        return this;
    }

    @Override
    public ConfigBuilder getSelf() {
        return this;
    }

    @Override
    public ConfigBuilder getEmpty() {
        return this;
    }

    @Override
    public Stage wrapRequest(ChainLink link) {
        // The given link is wrapped together with target as its handler.
        return new ChainLink(0, link, (LinkHandler) this.target);
    }

    @Override
    public Loader createLoader(LoaderRegistry registry) {
        // registry is ignored; target must itself be a MultiplexAdapter.
        return new StreamLoader((MultiplexAdapter) this.target);
    }

    @Override
    public Initializer getInitializer(Class type, InitOptions options) {
        EmptyInitializer initializer = null;
        InitializerEntry[] entries = (InitializerEntry[]) this.target;
        int length = entries.length;
        for (int i = 0; i < length; i++) {
            if (entries[i].type.equals(type)) {
                initializer = new EmptyInitializer();
            }
        }
        if (initializer != null) {
            return initializer;
        }
        Preconditions.throwIllegalArgument("No initializer set for given class ".concat(type.getName()));
        return null;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
