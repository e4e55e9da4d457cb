/*
 * Groups the business contents of one customer. Gson writes mThirdContent as a JSON array under
 * "tc".
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Business contents of one customer.
 */
public class ThirdInfoBean {
    @SerializedName("cuf")
    public String mCustomerUniqueFlag;
    @SerializedName("tc")
    public List<ThirdContentBean> mThirdContent;
}
