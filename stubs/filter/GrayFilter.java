// Stand-in for the PhotoMovie renderer library (not served): gray filter.
package filter;

public class GrayFilter extends BaseFilter {
}
