/*
 * Holds a popular search query with its current and prior ranking, read through getters; the
 * rankings default to zero and the query to null.
 */
package com.belretra.viettelottcommons.resource;

public class SearchPopularWord
{

  public SearchPopularWord()
  {
  }

  public String query = null;
  public int ranking = 0;
  public int prior_ranking = 0;

  public int getPrior_ranking()
  {
    return prior_ranking;
  }

  public String getQuery()
  {
    return query;
  }

  public int getRanking()
  {
    return ranking;
  }

}
