/*
 * Request body for a 3G product subscription, with snake_case public fields that the constructor
 * fills once.
 */
package com.belretra.viettelottcommons.resource;

public class Subscribe3GReq
{
  public String device_uid;
  public String product_id;
  public String product_nm;
  public int transmission_type;
  public long ts;
  public String client_id;
  public String hash;

  /**
   * Each argument is assigned one to one in the order given: mHash goes to hash and ts is stored
   * unchanged.
   */
  public Subscribe3GReq(String deviceUId, String productId, String productNm, 
      int transmissionType, long ts, String clientId, String mHash)
  {
    this.device_uid = deviceUId;
    this.product_id = productId;
    this.product_nm = productNm;
    this.transmission_type = transmissionType;
    this.ts = ts;
    this.client_id = clientId;
    this.hash = mHash;
  }

}
