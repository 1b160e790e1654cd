/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package torvebex.gtavradio;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="torvebex.gtavradio.permission.C2D_MESSAGE";
  }
}
