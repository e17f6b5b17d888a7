/*
 * Holds one search result tab: its title, label, position, result data, and either a Fragment
 * instance or the Fragment class used to build one. The four-argument constructor fills the title,
 * class, result and label. The position and fragment are set afterwards through setters.
 */
package app.search.model;

import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.resource.response.SearchResultRes;

public class SearchTabInfo {
 
  public static final int CODE_FIRST = 88;
  public static final int CODE_ONE = 1;
  public static final int CODE_NONE = 0;
  public static final int CODE_TWO = 2;
  public static final int CODE_THIRD = 3;
  public static final int CODE_SECOND = 89;
  
  public String title;
  public Fragment fragment;
  public Class<?> fragmentClass;
  /**
   * Null unless it is passed to the constructor or set through setLabel.
   */
  public String label = null;
  public SearchResultRes result; 
  public int position;
  

  /**
   * Leaves every field at its default: null references and position 0.
   */
  public SearchTabInfo() {
    super();
  }
  
  public void setFragment(Fragment fragment) {
    this.fragment = fragment;
  }
  public void setTitle(String title) {
    this.title = title;
  }

  
  public int getPosition() {
    return position;
  }
  

  
  public Fragment getFragment() {
    return fragment;
  }
  
  public String getLabel() {
    return label;
  }

 


  
  public String getTitle() {
    return title;
  }



  public void setPosition(int position) {
    this.position = position;
  }





  

  
  public Class<?> getFragmentClass() {
    return fragmentClass;
  }
  
  /**
   * Does not set fragment or position; they stay null and 0 until their setters run.
   */
  public SearchTabInfo(String title, Class<?> fragmentClass, SearchResultRes result, String label) {
    super();
    this.title = title;
    this.fragmentClass = fragmentClass;
    this.result = result;
    this.label = label;
  }

  

  
  public SearchResultRes getResult() {
    return result;
  }

  
  public void setLabel(String label) {
    this.label = label;
  }
  

}
