// Stand-in for React Native's view border style.
package unnamed;

public enum BorderStyle {
    SOLID, DASHED, DOTTED
}
