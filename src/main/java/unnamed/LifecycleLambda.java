package unnamed;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Module lifecycle handlers, chosen by eventKind: 0 activity enters background, 1 activity enters
 * foreground, 2 module create, 3 module destroy.
 */
public final class LifecycleLambda implements Function0<Unit> {
    public final int eventKind;
    public final NfcTagModule module;

    public LifecycleLambda(NfcTagModule module, int eventKind) {
        this.eventKind = eventKind;
        this.module = module;
    }

    @Override
    public final Unit invoke() {
        NfcTagModule module = this.module;
        switch (this.eventKind) {
            case 0: {
                // The reader is released so other apps get tags while this one is in the background.
                Activity activity = module.appContext().currentActivity();
                NfcAdapter adapter = activity == null ? null : NfcAdapter.getDefaultAdapter(activity);
                if (adapter != null) {
                    try {
                        adapter.disableReaderMode(activity);
                    } catch (Throwable ignored) {
                    }
                }
                break;
            }
            case 1: {
                Activity activity = module.appContext().currentActivity();
                PendingTransfer session;
                synchronized (module.lock) {
                    session = module.activeSession;
                }
                NfcAdapter adapter = activity == null ? null : NfcAdapter.getDefaultAdapter(activity);
                if (session == null || adapter == null) {
                    claimIdleReader(module, activity);
                    break;
                }
                // A write that waited through the background gets its NFC-A reader back, as
                // performWrite set it.
                TransferHolder holder = new TransferHolder();
                holder.pending = session;
                Bundle tech = new Bundle();
                tech.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, session.config.presenceCheckDelayMs);
                try {
                    adapter.enableReaderMode(activity, new NfcTagDiscoveryCallback(module, holder), NfcAdapter.FLAG_READER_NFC_A
                            | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, tech);
                } catch (Throwable ignored) {
                }
                break;
            }
            case 3:
                NfcTagModule.stopTiltSensor(module);
                // shutdownNow drops queued pre-renders and interrupts a running one.
                module.executor.shutdownNow();
                break;
            default:
                // Module create: the executor, caches and stores are made with the module or on
                // first use, so there is nothing to start here.
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * Claims the reader for the activity with a callback that drops every tag, so a tag seen
     * between writes does not open another app. Nothing is done while a write holds the reader,
     * or when NFC is missing or off.
     */
    public static void claimIdleReader(NfcTagModule module, Activity activity) {
        NfcAdapter adapter = activity == null ? null : NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        synchronized (module.lock) {
            if (module.activeSession != null) {
                return;
            }
        }
        try {
            adapter.enableReaderMode(activity, tag -> { }, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
                    | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE
                    | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, new Bundle());
        } catch (Throwable ignored) {
        }
    }
}
