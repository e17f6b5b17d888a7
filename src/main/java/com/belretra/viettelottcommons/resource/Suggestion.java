/*
 * Holds a spelling correction and a list of related terms for a search, both null until set.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

public class Suggestion
{

  public Suggestion()
  {
  }

  public ArrayList<String> related_terms = null;
  public String corrected_term = null;

  public String getCorrected_term()
  {
    return corrected_term;
  }

  public ArrayList<String> getRelated_terms()
  {
    return related_terms;
  }

}
