package com.belretra.viettelottcommons.serviceMethod.acms.account;

import com.belretra.viettelottcommons.resource.MyDeviceAccount;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Query;

/**
 * The devices registered to the signed-in account.
 */
public interface DeviceMethod {

    // Remove registered devices until keep are left; the answer is the account's devices after
    @DELETE("/api1/users/devices")
    Call<MyDeviceAccount> removeDevices(
            @Query(AccountMethod.ACCESS_TOKEN) String accessToken,
            @Query("keep") int keep);
}
