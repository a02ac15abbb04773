package com.renlavex.devplugins.utils;

/**
 * Calls host getters that declare checked exceptions from places that allow none, such as stream lambdas.
 */
public class ExceptionUtil
{
  protected ExceptionUtil()
  {
    // Disallow instantiation
  }

  /**
   * A supplier whose get may throw a checked exception.
   */
  @FunctionalInterface
  public interface ThrowingSupplier<T>
  {
    T get() throws Exception;
  }

  /**
   * Returns the supplier's value; a checked exception comes back unchecked.
   */
  public static <T> T getOrThrow(ThrowingSupplier<T> supplier)
  {
    try
    {
      return supplier.get();
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * Returns the supplier's value, or the fallback when it throws.
   */
  public static <T> T getOrElse(ThrowingSupplier<T> supplier, T fallback)
  {
    try
    {
      return supplier.get();
    }
    catch (Exception e)
    {
      return fallback;
    }
  }

  /**
   * The same as {@link #getOrThrow(ThrowingSupplier)}.
   */
  public static <T> T tryOrThrow(ThrowingSupplier<T> supplier)
  {
    return getOrThrow(supplier);
  }
}
