/*
 * Holds a SpotX id and a textual active flag; isActive turns the text into a boolean.
 */
package com.belretra.viettelottcommons.resource;

public class SpotXObj
{

  public String active;
  public String id;

  public SpotXObj()
  {
  }

  public String getActive()
  {
    return active;
  }

  public String getId()
  {
    return id;
  }

  /**
   * True only when the text equals "on" after trimming, compared case-sensitively, so " on "
   * passes but "ON" or null gives false.
   */
  public boolean isActive()
  {
    if (active == null) return false;
    return active.trim().equals("on");
  }

  public void setActive(String active)
  {
    this.active = active;
  }

  public void setId(String id)
  {
    this.id = id;
  }

}
