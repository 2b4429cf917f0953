// Stand-in for the Expo modules core's kind of a converted return value.
package unnamed;

public enum ReturnKind {
    UNKNOWN, STRING, MAP
}
