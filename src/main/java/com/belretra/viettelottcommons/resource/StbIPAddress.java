/*
 * Wraps a single IP address string given at construction and read back through getIp.
 */
package com.belretra.viettelottcommons.resource;

public class StbIPAddress
{
  public String ip = null;
  
  public StbIPAddress(String ip)
  {  
    this.ip = ip;
  }

  public String getIp()
  {
    return ip;
  }
}
