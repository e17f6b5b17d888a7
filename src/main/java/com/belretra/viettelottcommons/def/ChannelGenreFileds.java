/*
 * Nine genre code constants, each "1:" followed by a digit from 1 to 9 that matches the number at
 * the end of its field name.
 */
package com.belretra.viettelottcommons.def;

public interface ChannelGenreFileds {
    String genreCode1 = "1:1";
    String genreCode2 = "1:2";
    String genreCode3 = "1:3";
    String genreCode4 = "1:4";
    String genreCode5 = "1:5";
    String genreCode6 = "1:6";
    String genreCode7 = "1:7";
    String genreCode8 = "1:8";
    String genreCode9 = "1:9";
}
