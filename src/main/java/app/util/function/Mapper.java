/*
 * Generic single-argument function type that maps a value of type T to a result of type R.
 */
package app.util.function;

public interface Mapper<T, R>
{
  R apply(T t);
}
