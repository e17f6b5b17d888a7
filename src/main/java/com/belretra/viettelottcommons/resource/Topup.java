/*
 * Holds a top-up amount with its bonus rate and bonus amount as ints, all defaulting to zero,
 * behind getters and setters.
 */
package com.belretra.viettelottcommons.resource;

public class Topup
{

  public Topup()
  {
  }

  /**
   * No method derives bonus_amount from topup_amount and bonus_rate; each value is set on its own.
   */
  public int topup_amount = 0;
  public int bonus_rate = 0;
  public int bonus_amount = 0;

  public int getBonus_amount()
  {
    return bonus_amount;
  }

  public int getBonus_rate()
  {
    return bonus_rate;
  }

  public int getTopup_amount()
  {
    return topup_amount;
  }

  public void setBonus_amount(int bonus_amount)
  {
    this.bonus_amount = bonus_amount;
  }

  public void setBonus_rate(int bonus_rate)
  {
    this.bonus_rate = bonus_rate;
  }

  public void setTopup_amount(int topup_amount)
  {
    this.topup_amount = topup_amount;
  }

}
