/*
 * Holds a numeric result code and a list of PraiseItem entries that starts empty.
 */
package com.solnonor.in.data.CardPraise;

import java.util.ArrayList;
import java.util.List;

public class CardPraiseJSONResult {
    public int result_code;
    public List<PraiseItem> praises = new ArrayList<PraiseItem>();
}
