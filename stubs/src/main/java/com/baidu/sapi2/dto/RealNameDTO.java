// Stand-in for the passport (sign-in) SDK's request of the real-name verification page.
package com.baidu.sapi2.dto;

public class RealNameDTO {
    public String bduss;
    public String scene;
    public boolean needCbKey;
}
