/*
 * Holds the VOD results of a search and keeps only those whose program pid contains ONME, ignoring
 * case. It removes the rest in place and sets total to the count left.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

public class SearchVodCategory extends SearchCategoryBase
{
  public SearchVodCategory()
  {
    
  }
  
  public ArrayList<Vod> data = null;

  public ArrayList<Vod> getData()
  {
    return data;
  }
  
  public void filterContents()
  {   
    if (data == null || data.isEmpty()) return;
    
    for (int i = data.size() - 1; i >= 0; i--) 
    {     
      Vod vod = data.get(i);
      // A null vod or a null program yields a null pid, so such entries are dropped below.
      String pid = (vod == null || vod.getProgram() == null) ? null : vod.getProgram().getPid();
      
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
