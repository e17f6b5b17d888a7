/*
 * Holds an id and a type string, both null by default, read through getters.
 */
package com.belretra.viettelottcommons.resource;

public class Target
{

  public Target()
  {
  }

  public String id = null;
  public String type = null;


  public String getId()
  {
    return id;
  }

  public String getType()
  {
    return type;
  }
  
  
}
