/*
 * Holds one past search keyword together with its creation time as a string.
 */
package com.belretra.viettelottcommons.resource;

public class SearchHistoryWord
{

  public SearchHistoryWord()
  {
  }

  public String keyword;
  public String create_time;

  public String getKeyword()
  {
    return keyword;
  }

  /**
   * Returns create_time, even though the getter name differs from the field.
   */
  public String getTime()
  {
    return create_time;
  }

}
