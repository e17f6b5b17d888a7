/*
 * Holds the channel products of a search and removes, in place, each one whose channel id the
 * ChannelManager singleton does not contain. It then sets total to the number kept.
 */
package com.belretra.viettelottcommons.resource;

import com.belretra.viettelottcommons.manager.ChannelManager;

import java.util.ArrayList;

public class SearchChannelCategory extends SearchCategoryBase
{
  public SearchChannelCategory()
  {
  }
  
  public ArrayList<ChannelProduct> data = null;

  public ArrayList<ChannelProduct> getData()
  {
    return data;
  }

  public void filterContents()
  {
    if (data == null || data.isEmpty()) return;
    
    for (int i = data.size() - 1; i >= 0; i--) 
    {     
      ChannelProduct it = data.get(i);

      // Every entry and its channel must be non-null here, because both are dereferenced before
      // the lookup.
      if (!ChannelManager.getInstance().containsChannel(it.getChannel().getId()))
      {
        data.remove(i);
      }
    }
    
    total = data.size();
  }
  
}
