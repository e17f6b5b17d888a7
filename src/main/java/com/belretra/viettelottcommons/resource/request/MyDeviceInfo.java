/*
 * Declares no fields or methods, so an instance holds no data.
 */
package com.belretra.viettelottcommons.resource.request;

public class MyDeviceInfo {
}
