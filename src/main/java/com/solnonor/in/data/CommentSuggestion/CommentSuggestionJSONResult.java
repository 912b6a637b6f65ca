/*
 * Holds a result code, a list of SuggestionItem entries that starts empty, and the page number and
 * page size.
 */
package com.solnonor.in.data.CommentSuggestion;

import java.util.ArrayList;
import java.util.List;

public class CommentSuggestionJSONResult {
    public int result_code;
    public List<SuggestionItem> suggestions = new ArrayList<SuggestionItem>();
    public int page;
    public int page_size;
}
