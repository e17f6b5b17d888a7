/*
 * Names a list type of HomeEventBanner and adds nothing to ArrayList.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.HomeEventBanner;

import java.util.ArrayList;

public class HomeEventsBannerDataRes extends ArrayList<HomeEventBanner> { }
