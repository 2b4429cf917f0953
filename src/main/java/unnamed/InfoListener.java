package unnamed;

/** Receives a GET INFO response that ended in 90 00, so it can be reused for the same tag. */
public interface InfoListener {
    void invoke(byte[] info);
}
