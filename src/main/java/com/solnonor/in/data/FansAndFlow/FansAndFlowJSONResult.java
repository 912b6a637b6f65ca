/*
 * Holds a result code, a list of Fansandfollowitem users that starts empty, a page size and a skip
 * item count.
 */
package com.solnonor.in.data.FansAndFlow;

import java.util.ArrayList;
import java.util.List;

public class FansAndFlowJSONResult {

    public int result_code;
    public List<Fansandfollowitem> users = new ArrayList<Fansandfollowitem>();
    public int page_size;
    public int skip_item_count;
}
