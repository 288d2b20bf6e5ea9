// Stand-in for the passport (sign-in) SDK's request of the account center page.
package com.baidu.sapi2.dto;

import java.util.ArrayList;
import java.util.List;

public class AccountCenterDTO {
    /** Page option: leave out the personal data section. */
    public static final String HIDE_PERSONAL_DATA = "hidePersonalData=1";

    public String bduss;
    public List<String> paramsList = new ArrayList<>();
}
