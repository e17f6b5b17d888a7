/*
 * A plain list type of ChannelRestrictObj entries with no added behavior.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

public class ListChannelRestrictObj extends ArrayList<ChannelRestrictObj> {
}
