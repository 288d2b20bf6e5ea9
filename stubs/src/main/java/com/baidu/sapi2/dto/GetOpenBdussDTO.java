// Stand-in for the passport (sign-in) SDK's request of an open session for another client.
package com.baidu.sapi2.dto;

import java.util.ArrayList;
import java.util.List;

public class GetOpenBdussDTO {
    public String clientId;
    /** The products whose tokens (stoken) are wanted too. */
    public List<String> targetTplList = new ArrayList<>();
}
