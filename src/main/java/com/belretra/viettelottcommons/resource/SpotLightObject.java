/*
 * Holds ad placements split into phone and tablet lists. filterData prunes both lists in place,
 * and the getters and setters expose the same list objects.
 */
package com.belretra.viettelottcommons.resource;

import com.belretra.viettelottcommons.resource.ads.Placement;

import java.util.ArrayList;

public class SpotLightObject
{
  public ArrayList<Placement> phone = null;
  public ArrayList<Placement> tablet = null;

  public SpotLightObject()
  {
  }

  /**
   * Removes null placements, and placements with neither an ad content URL nor a content id, from
   * each list; a null or empty list is left as it is. Iterating from the end keeps the remaining
   * indices valid after each removal.
   */
  public void filterData()
  {
    if (phone != null && !phone.isEmpty())
    {
      for (int i = phone.size() - 1; i >= 0; i--)
      {

        Placement placement = phone.get(i);
        if (placement == null)
        {
          phone.remove(i);
          continue;
        }

        // A placement survives when at least one of the two values is non-null.
        if (placement.getAdContentUrl() == null && placement.getContentId() == null) phone.remove(i);

      }
    }


    // The tablet list gets the same rule, independently of the phone list.
    if (tablet != null && !tablet.isEmpty())
    {
      for (int i = tablet.size() - 1; i >= 0; i--)
      {

        Placement placement = tablet.get(i);
        if (placement == null)
        {
          tablet.remove(i);
          continue;
        }

        if (placement.getAdContentUrl() == null && placement.getContentId() == null) tablet.remove(i);

      }
    }
  }

  public ArrayList<Placement> getPhone()
  {
    return phone;
  }

  public ArrayList<Placement> getTablet()
  {
    return tablet;
  }

  public void setPhone(ArrayList<Placement> phone)
  {
    this.phone = phone;
  }

  public void setTablet(ArrayList<Placement> tablet)
  {
    this.tablet = tablet;
  }

}
