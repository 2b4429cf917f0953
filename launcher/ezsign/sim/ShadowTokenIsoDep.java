// Stand-in for an EZ Sign NFC e-paper token (device): the phone's ISO-DEP channel to a SimulatedToken under Robolectric.
package ezsign.sim;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/** Sends an IsoDep's exchanges to the token registered for its tag's UID. */
@Implements(IsoDep.class)
public class ShadowTokenIsoDep extends ShadowBasicTagTechnology {
  /** Tokens in reach of the reader, by UID hex. */
  public static final Map<String, SimulatedToken> TOKENS = new ConcurrentHashMap<>();

  /**
   * The real IsoDep; its tag's UID selects the token.
   */
  @RealObject private IsoDep isoDep;
  /**
   * Set only after a registered token accepted connect, cleared by close.
   */
  private boolean connected;

  /**
   * Looked up on every use, so a token removed from TOKENS shows up as TagLostException on the
   * next call.
   */
  private SimulatedToken token() throws TagLostException {
    SimulatedToken token = TOKENS.get(SimulatedToken.hex(isoDep.getTag().getId()));
    if (token == null) throw new TagLostException("Tag was lost.");
    return token;
  }

  @Implementation
  protected void connect() throws IOException {
    // If the token's connect throws, connected stays false.
    token().connect();
    connected = true;
  }

  @Implementation
  protected void close() { connected = false; }

  @Implementation
  protected boolean isConnected() {
    // Never throws: false when closed, when the UID is not registered or when the token is not
    // present.
    SimulatedToken token = TOKENS.get(SimulatedToken.hex(isoDep.getTag().getId()));
    return connected && token != null && token.isPresent();
  }

  @Implementation
  protected byte[] transceive(byte[] data) throws IOException {
    // Exchanges need a successful connect first, as on the real class.
    if (!connected) throw new IllegalStateException("Call connect() first!");
    return token().transceive(data);
  }

  @Implementation
  protected void setTimeout(int timeout) {
    SimulatedToken token = TOKENS.get(SimulatedToken.hex(isoDep.getTag().getId()));
    // The timeout goes to the token when one is registered and is dropped otherwise.
    if (token != null) token.timeoutMs = timeout;
  }

  @Implementation
  protected int getMaxTransceiveLength() throws TagLostException { return token().maxTransceive; }

  @Implementation
  protected boolean isExtendedLengthApduSupported() throws TagLostException { return token().extendedLength; }

  @Implementation
  protected byte[] getHistoricalBytes() throws TagLostException { return token().historicalBytes; }
}
