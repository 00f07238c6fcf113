// Stand-in for the PhotoMovie renderer library (not served): a movie filter (not drawn: no GL renderer).
package filter;

public class BaseFilter {
}
