/*
 * A search result category whose entries are SearchItem objects; it adds no filtering of its own.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

public class SearchCategory extends SearchCategoryBase
{
  public ArrayList<SearchItem> getData()
  {
    return data;
  }
  
  public ArrayList<SearchItem> data = null;

}
