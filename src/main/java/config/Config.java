/*
 * An empty class with no members.
 */
package config;

public class Config {
}
