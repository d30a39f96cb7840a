/*
 * Multiplies doubles via their decimal strings in BigDecimal, so 0.1 times 3 gives 0.3, not
 * 0.30000000000000004, before rounding back to double.
 */
package cn.brivovia.game9.biz.pullup;

import java.math.BigDecimal;

public class PreciseMath
{
  public static double multiply2(double paramDouble1, double paramDouble2)
  {
    BigDecimal localBigDecimal1 = new BigDecimal(Double.toString(paramDouble1));
    BigDecimal localBigDecimal2 = new BigDecimal(Double.toString(paramDouble2));
    return localBigDecimal1.multiply(localBigDecimal2).doubleValue();
  }
}
