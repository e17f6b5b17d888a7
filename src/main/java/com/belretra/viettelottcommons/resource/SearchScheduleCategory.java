/*
 * Holds the schedules of a search and removes, in place, those whose channel id the ChannelManager
 * singleton does not contain. It then sets total to the size that remains.
 */
package com.belretra.viettelottcommons.resource;

import com.belretra.viettelottcommons.manager.ChannelManager;

import java.util.ArrayList;

public class SearchScheduleCategory extends SearchCategoryBase
{
  
  public ArrayList<Schedule> data = null;

  public ArrayList<Schedule> getData()
  {
    return data;
  }

  public void filterContents()
  {
    if (data == null || data.isEmpty()) return;
    
    for (int i = data.size() - 1; i >= 0; i--) 
    {     
      Schedule  it = data.get(i);
      // Null entries and schedules with no channel are kept rather than removed, so they still
      // count toward total.
      if (it == null) continue;
      if (it.getChannel() != null && !ChannelManager.getInstance().containsChannel(it.getChannel().getId()))
      {
        data.remove(i);
      }
    }
    
    total = data.size();
  }

}
