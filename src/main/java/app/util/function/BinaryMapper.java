/*
 * Generic function type that maps two inputs of types T1 and T2 to one result of type R.
 */
package app.util.function;

public interface BinaryMapper<T1, T2, R>
{
  R apply(T1 t1, T2 t2);
}
