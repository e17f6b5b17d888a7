/*
 * Request holder for a subscription call identified by device, msisdn and service. It also carries
 * command, timestamp, hash, client, sale code and partner fields, all set from the constructor.
 */
package com.belretra.viettelottcommons.resource;

public class SubscribeOrsReq {

  public String deviceUId;
  public String msisdn;
  public String service;
  public String params;
  public String description;
  public String command;
  public long ts;
  public String hash;
  public String client_id;
  public String salecode;
  public String partner_id;
  

  /**
   * Parameter names differ from the fields: commad fills command, sale_code fills salecode,
   * clientId fills client_id and partnerId fills partner_id. The argument order also differs from
   * the field order, so sale_code comes before clientId and hash.
   */
  public SubscribeOrsReq(String deviceUId, String msisdn, String service,
      String params, String description, String commad, long ts, String sale_code, String clientId,
      String hash, String partnerId) {
    
    this.deviceUId = deviceUId;
    this.msisdn = msisdn;
    this.service = service;
    this.params = params;
    this.description = description;
    this.command = commad;
    this.ts = ts;
    this.salecode = sale_code;
    this.client_id = clientId;
    this.hash = hash;
    this.partner_id = partnerId;
  }

}
