/*
 * Four int id constants; as literal static finals they are inlined into every class that reads
 * them.
 */
package app.resources;

/**
 * Resource id constants.
 */
public final class ResourceIds {

  public static final int resIdA = 2131820549;
  public static final int resIdB = 2131820971;
  public static final int resIdC = 2131820983;
  public static final int resIdD = 2131820984;

}
