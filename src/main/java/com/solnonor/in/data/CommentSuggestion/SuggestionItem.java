/*
 * Serializable record holding an id, a content string and a nickname.
 */
package com.solnonor.in.data.CommentSuggestion;

import java.io.Serializable;

public class SuggestionItem implements Serializable {
    public int id;
    public String content;
    public String nickname;
}
