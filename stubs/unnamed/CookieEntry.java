// Stand-in for an HTTP client's cookie.
package unnamed;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public final class CookieEntry {
    public final String name, value, domain, path;
    public final long expiresAt;
    public final boolean secure, httpOnly, persistent, hostOnly;

    public CookieEntry(String name, String value, long expiresAt, String domain, String path, boolean secure, boolean httpOnly, boolean persistent, boolean hostOnly) {
        this.name = name;
        this.value = value;
        this.expiresAt = expiresAt;
        this.domain = domain;
        this.path = path;
        this.secure = secure;
        this.httpOnly = httpOnly;
        this.persistent = persistent;
        this.hostOnly = hostOnly;
    }

    /** The Set-Cookie value; the RFC 2965 form puts a dot before the domain. */
    public String toHeaderString(boolean forObsoleteRfc2965) {
        StringBuilder sb = new StringBuilder(name).append('=').append(value);
        if (persistent) {
            // Unlike the real client, this never writes max-age=0 for an expiry of Long.MIN_VALUE,
            // and days before the tenth get one digit.
            sb.append("; expires=").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(expiresAt).atOffset(ZoneOffset.UTC)));
        }
        if (!hostOnly) {
            sb.append("; domain=").append(forObsoleteRfc2965 ? "." : "").append(domain);
        }
        sb.append("; path=").append(path);
        if (secure) {
            sb.append("; secure");
        }
        if (httpOnly) {
            sb.append("; httponly");
        }
        return sb.toString();
    }
}
