// Stand-in for the passport (sign-in) SDK's request of the invoice title page.
package com.baidu.sapi2.dto;

public class InvoiceBuildDTO {
    public String TYPE;
}
