/*
 * Shared base for search result categories, holding a total count and a docs array.
 */
package com.belretra.viettelottcommons.resource;

public class SearchCategoryBase
{
  public int total = 0;
  public int[] docs = null;

  public int[] getDocs()
  {
    return docs;
  }

  public int getTotal()
  {
    return total;
  }
  
  /**
   * Does nothing here; the subclasses override it to prune their data and reset total.
   */
  public void filterContents()
  {

  }
  
  /**
   * Returns null; each subclass narrows the return type to its own list.
   */
  public Object getData()
  {
    return null;
  }
}
