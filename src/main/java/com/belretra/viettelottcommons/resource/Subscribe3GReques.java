/*
 * A 3G subscription request holder that carries an id instead of the timestamp, client id and hash
 * of Subscribe3GReq. All its fields come straight from the constructor.
 */
package com.belretra.viettelottcommons.resource;

public class Subscribe3GReques
{

  public String id;
  public String product_id;
  public String product_nm;
  public int transmission_type;
  public String device_uid = null;

  public Subscribe3GReques(String id, String product_id, String product_nm, int transmission_type,
      String device_uid)
  {
    this.id = id;
    this.product_id = product_id;
    this.product_nm = product_nm;
    this.transmission_type = transmission_type;
    this.device_uid = device_uid;
  }

}
