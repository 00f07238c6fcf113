// Stand-in for the PhotoMovie renderer library (not served): colour lookup-table filter.
package filter;

public class LutFilter extends BaseFilter {
    public enum LutType { A, B, C, D, E }

    private final LutType type;

    public LutFilter(LutType type) {
        this.type = type;
    }
}
