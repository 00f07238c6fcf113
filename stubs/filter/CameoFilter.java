// Stand-in for the PhotoMovie renderer library (not served): cameo filter.
package filter;

public class CameoFilter extends BaseFilter {
}
