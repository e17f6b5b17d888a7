/*
 * Holds the category results of one search and prunes them in place. It keeps only categories
 * whose pid contains ONME in any letter case, then sets total to the number of entries left.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

public class SearchCatCategory extends SearchCategoryBase
{
  public SearchCatCategory()
  {
  }
  
  public ArrayList<Category> data = null;

  public ArrayList<Category> getData()
  {
    return data;
  }
  
  public void filterContents()
  {
    if (data == null || data.isEmpty()) return;
    
    // Walks from the end so that removing index i does not shift any element still to be visited.
    for (int i = data.size() - 1; i >= 0; i--) 
    {
      Category it = data.get(i);

      String pid = it.getPid();
      if (pid == null)
      {
        data.remove(i);
      }
      else 
      {         
        if (!pid.toUpperCase().contains("ONME")) data.remove(i);        
      } 
    }
    
    total = data.size();
  }

}
