/*
 * An empty class with no members.
 */
package payload;

public class Payload {
}
