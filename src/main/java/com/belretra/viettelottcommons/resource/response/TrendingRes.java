/*
 * Holds a trending response: a request id, a customer id, a pc id, a status string and a
 * TrendingDp payload. Each value is a public field that its getter and setter also read and write
 * without checks.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.TrendingDp;

public class TrendingRes {
	public String customerId;
	public String pcId;
	public String status;
	public TrendingDp dp;
	public String rqId;

	public String getCustomerId() {
		return customerId;
	}
	public TrendingDp getDp() {
		return dp;
	}
	public String getPcId() {
		return pcId;
	}
	public String getRqId() {
		return rqId;
	}
	public String getStatus() {
		return status;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public void setDp(TrendingDp dp) {
		this.dp = dp;
	}
	public void setPcId(String pcId) {
		this.pcId = pcId;
	}
	public void setRqId(String rqId) {
		this.rqId = rqId;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
