/*
 * Public-field holder for one search hit. It can carry product, program, channel and timing data
 * such as start and end times, and has no methods beyond a no-argument constructor.
 */
package com.belretra.viettelottcommons.resource;

public class SearchItem
{

  public SearchItem()
  {
  }

  public String type;

  public String service_type;
  public String service_id;

  public Product[] product;

  public String id;

  public String pid;

  public MultiLingualText[] title;

  public MultiLingualText[] synopsis;
  public MultiLingualText[] actors_text;
  public MultiLingualText[] directors_text;

  public String updated_time;

  /**
   * The int form and numberStr are separate fields; nothing here keeps the two in step.
   */
  public int number;
  public String numberStr;
  public String start_time;
  public String end_time;

  public MultiLingualText[] name;

  public Program program;
  public Channel channel;

  public CustomValue[] custom;
  public CustomValue[] config;

  public int purchases;
  public String click_token;
  public String[] path;
}
