package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Sends a line to the module's log (Logcat and the onLog event); kind 4 is the module-log role. */
public final class NfcModuleCallback implements Function1<String, Unit> {
    public final TagSessionHost module;

    public NfcModuleCallback(int kind, TagSessionHost module) {
        this.module = module;
    }

    @Override
    public Unit invoke(String line) {
        module.log(line);
        return Unit.INSTANCE;
    }
}
