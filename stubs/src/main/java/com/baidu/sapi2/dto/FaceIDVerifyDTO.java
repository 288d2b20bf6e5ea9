// Stand-in for the passport (sign-in) SDK's request of a face check.
package com.baidu.sapi2.dto;

public class FaceIDVerifyDTO {
    public String businessSence;
    public String bduss;
}
