// Stand-in for the PhotoMovie renderer library (not served): kuwahara filter.
package filter;

public class KuwaharaFilter extends BaseFilter {
}
