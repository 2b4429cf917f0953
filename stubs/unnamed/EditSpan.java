// Stand-in for a text span that is deleted as a whole.
package unnamed;

public interface EditSpan {
}
