/*
 * Plain holder for one autocomplete suggestion and its result count, with getters only; the fields
 * default to null and zero.
 */
package com.belretra.viettelottcommons.resource;

public class SearchCompleteSuggestion
{

  public SearchCompleteSuggestion()
  {
  }

  public String suggestion = null;
  public int result_count = 0;

  public int getResult_count()
  {
    return result_count;
  }

  public String getSuggestion()
  {
    return suggestion;
  }

}
