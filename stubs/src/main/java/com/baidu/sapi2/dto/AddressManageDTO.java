// Stand-in for the passport (sign-in) SDK's request of the address book page.
package com.baidu.sapi2.dto;

public class AddressManageDTO {
    public String type;
    public boolean sweepLightLoading;
}
