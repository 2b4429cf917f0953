// Stand-in for SoLoader's ExternalSoMapping: maps a library name to the merged library holding it.
package com.facebook.soloader;

public interface ExternalSoMapping {
    String mapLibName(String libraryName);
}
