// Stand-in for the PhotoMovie renderer library (not served): snow filter.
package filter;

public class SnowFilter extends BaseFilter {
}
