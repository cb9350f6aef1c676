/*
 * Holds a fixed tick rate of 12 and exposes it read-only.
 */
package unnamed;

public final class GameConfig
{
   private static int  tickRate = 12;


   public static int getTickRate()
   {
      return tickRate;
   }
}
