// Stand-in for an EZ Sign NFC e-paper token (device): presents simulated tokens to the app's NFC reader under Robolectric.
package ezsign.sim;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Builds tags and hands them to the reader callback that the app enabled. Needs ShadowTokenIsoDep in the config. */
public final class TokenReader {
  private TokenReader() {}

  /** NFC absent (no adapter), or present and switched on or off. */
  public static void setNfc(boolean present, boolean enabled) {
    Context app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, present);
    ShadowNfcAdapter.setNfcHardwareExists(present);
    if (present) shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
  }

  /** An NFC-A + ISO-DEP tag for the token, registered so that IsoDep.get(tag) reaches it. */
  public static Tag tagFor(SimulatedToken token) {
    ShadowTokenIsoDep.TOKENS.put(token.uidHex(), token);
    return Tag.createMockTag(token.uid, new int[] {1 /* NFC-A */, 3 /* ISO-DEP */},
        new Bundle[] {nfcA(), new Bundle()}, 0L);
  }

  /** A tag with NFC-A only, which IsoDep.get refuses. */
  public static Tag tagWithoutIsoDep(byte[] uid) {
    return Tag.createMockTag(uid, new int[] {1 /* NFC-A */}, new Bundle[] {nfcA()}, 0L);
  }

  /** Presents the tag to the reader callback, as a tap does; returns it. */
  public static Tag present(Tag tag) {
    shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).dispatchTagDiscovered(tag);
    return tag;
  }

  private static Bundle nfcA() {
    Bundle b = new Bundle();
    b.putShort(NfcA.EXTRA_SAK, (short) 0x20);
    b.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x44, 0x00});
    return b;
  }
}
