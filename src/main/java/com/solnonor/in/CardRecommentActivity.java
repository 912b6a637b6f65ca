/*
 * Shows a scrollable list of comment suggestions fetched as JSON from ResourceTaker's suggestion
 * URL, lets the user filter them by a keyword typed into the search box, and returns the tapped
 * suggestion to the calling activity. Every request goes through the inherited cQuery, is parsed
 * with Gson into CommentSuggestionJSONResult, and writes into the suggestions list that the
 * adapter reads directly. The keyword field decides the row layout: when it is empty, rows map
 * one-to-one to suggestions; otherwise row 0 is a header and each later row is shifted by one. The
 * page and loading fields drive infinite scrolling so that only one next-page request is in flight
 * at a time.
 */
package com.solnonor.in;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrinor.util._AbstractActivity;
import com.google.gson.Gson;
import com.solnonor.in.data.CommentSuggestion.CommentSuggestionJSONResult;
import com.solnonor.in.data.CommentSuggestion.SuggestionItem;
import com.solnonor.in.taker.ResourceTaker;

import java.util.ArrayList;
import java.util.List;

public class CardRecommentActivity extends _AbstractActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * The adapter reads this field on every call, so each fresh query can swap in a new list with
     * just notifyDataSetChanged, while paging extends the current list in place.
     */
    private List<SuggestionItem> suggestions = new ArrayList<SuggestionItem>();

    private boolean firstTime = true;

    private boolean newEntry = true;

    /**
     * Empty means unfiltered. Besides shaping request URLs, it switches the adapter between plain
     * rows and header-plus-rows, so the click and bind logic both depend on it.
     */
    private String keyword = "";

    /**
     * Last page requested for the current query; the scroll listener increments it before asking
     * and rolls it back if the response is null.
     */
    private int page = 1;

    /**
     * True while a next-page request is pending, so repeated scroll callbacks at the bottom don't
     * send duplicate requests.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_card_recomment);

        this.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardRecommentActivity.this.finish();
            }
        });
        this.init();
    }

    /**
     * Sets up the list, sends the unfiltered first-page request, and installs the search and
     * scroll listeners; all three request paths share the same URL base and auth_token parameter.
     */
    private void init()
    {
        // Depends on setContentView having run in onCreate, otherwise the view lookup finds
        // nothing.
        this.mRecyclerView = (RecyclerView) this.cQuery.id(R.id.rvCommentSuggestion).getView();
        this.mRecyclerView.setHasFixedSize(true);
        this.mLayoutManager = new LinearLayoutManager(this);
        this.mRecyclerView.setLayoutManager(mLayoutManager);
        this.adapter = new CommentSuggestionAdapter();
        this.mRecyclerView.setAdapter(adapter);

        // The callback hides this dialog on both paths, including a failed request where object is
        // null.
        this.showLoadingDialog();

        // The first unfiltered request sends no page parameter; the page number is read back from
        // the response instead.
        String url = ResourceTaker.getCommentSuggestionURL() + "?auth_token=" + ResourceTaker.userInfo.authToken;

        this.cQuery.ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // A null body means the request failed; the list keeps whatever it already held.
                if (object == null) {
                    CardRecommentActivity.this.hideLoadingDialog();
                    return;
                }
                Gson gson = new Gson();

                CommentSuggestionJSONResult result = gson.fromJson(object, CommentSuggestionJSONResult.class);
                // Stores the parsed list itself, so later addAll calls from paging grow this same
                // object.
                CardRecommentActivity.this.suggestions = result.suggestions;
                CardRecommentActivity.this.page = result.page;

                CardRecommentActivity.this.adapter.notifyDataSetChanged();

                CardRecommentActivity.this.hideLoadingDialog();
            }
        });

        this.cQuery.id(R.id.search_input).getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the keyboard's search action starts a query; returning false for other
                // actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = CardRecommentActivity.this.cQuery.id(R.id.search_input).getText().toString();

                    // Keyword and page are set before sending, so later paging follows the new
                    // query: after searching "tea", the next scroll to the end asks for
                    // page=2&keyword=tea.
                    CardRecommentActivity.this.keyword = keyword;
                    CardRecommentActivity.this.page = 1;

                    CardRecommentActivity.this.showLoadingDialog();

                    // Uri.encode escapes the typed text so spaces or non-ASCII characters don't
                    // break the query string.
                    String url = ResourceTaker.getCommentSuggestionURL() + "?auth_token=" + ResourceTaker.userInfo.authToken + "&keyword=" + Uri.encode(keyword) + "&page=1";

                    CardRecommentActivity.this.cQuery.ajax(url, String.class, new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String object, AjaxStatus status) {
                            if (object == null) {
                                CardRecommentActivity.this.hideLoadingDialog();
                                return;
                            }
                            Gson gson = new Gson();

                            CommentSuggestionJSONResult result = gson.fromJson(object, CommentSuggestionJSONResult.class);
                            CardRecommentActivity.this.suggestions = result.suggestions;

                            CardRecommentActivity.this.cQuery.id(R.id.layoutSearch).gone();

                            CardRecommentActivity.this.adapter.notifyDataSetChanged();
                            // Jumps back to the top so the new keyword's header row is in view.
                            CardRecommentActivity.this.mLayoutManager.scrollToPositionWithOffset(0, 0);

                            CardRecommentActivity.this.hideLoadingDialog();
                        }
                    });

                    handled = true;
                }

                return handled;
            }
        });

        this.mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load the next page when the last row shows
                if (CardRecommentActivity.this.mLayoutManager.findFirstVisibleItemPosition() + CardRecommentActivity.this.mLayoutManager.getChildCount() == CardRecommentActivity.this.mLayoutManager.getItemCount()) {
                    // With 20 items, first visible position 15 and 5 rows on screen, 15 + 5 == 20
                    // and the end is reached; this check can pass on many scroll events in a row,
                    // which is why the loading flag gates the request.
                    if (!CardRecommentActivity.this.loading) {
                        CardRecommentActivity.this.loading = true;
                        // Advanced before the request; on a null response the callback decrements
                        // it, so the same page is asked for again on the next scroll to the end.
                        CardRecommentActivity.this.page++;

                        // The keyword is appended only when non-empty, so unfiltered paging
                        // matches the unfiltered first request.
                        String url = ResourceTaker.getCommentSuggestionURL() + "?auth_token=" + ResourceTaker.userInfo.authToken + "&page=" + CardRecommentActivity.this.page + (CardRecommentActivity.this.keyword.equals("") ? "" : "&keyword=" + Uri.encode(CardRecommentActivity.this.keyword));

                        CardRecommentActivity.this.cQuery.ajax(url, String.class, new AjaxCallback<String>() {
                            @Override
                            public void callback(String url, String object, AjaxStatus status) {
                                if (object == null) {
                                    CardRecommentActivity.this.page--;
                                    CardRecommentActivity.this.loading = false;
                                    return;
                                }
                                Gson gson = new Gson();

                                CommentSuggestionJSONResult result = gson.fromJson(object, CommentSuggestionJSONResult.class);
                                // Appends rather than replaces, so the adapter's count grows by
                                // the size of this page.
                                CardRecommentActivity.this.suggestions.addAll(result.suggestions);
                                // Clearing the flag re-enables the scroll trigger for the
                                // following page.
                                CardRecommentActivity.this.loading = false;
                                CardRecommentActivity.this.adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Renders rows straight from the activity's fields; how a row position maps to a suggestion
     * index depends on keyword, as in getItemCount.
     */
    public class CommentSuggestionAdapter extends RecyclerView.Adapter<CommentSuggestionAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View mView;

            public TextView txtComment;
            public TextView txtAuth;
            public TextView txtKeyword;

            public LinearLayout layoutAuth;

            /**
             * Caches the row's sub-views and attaches a click handler that maps the tapped row
             * back to a suggestion with the same offset rule as onBindViewHolder.
             */
            public ViewHolder(View v) {
                super(v);
                this.mView = v;

                this.txtComment = (TextView) v.findViewById(R.id.txtComment);
                this.txtAuth = (TextView) v.findViewById(R.id.txtAuth);
                this.txtKeyword = (TextView) v.findViewById(R.id.txtKeyword);

                this.layoutAuth = (LinearLayout) v.findViewById(R.id.layoutAuth);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unfiltered mode: the row position is the suggestion index itself.
                        if (CardRecommentActivity.this.keyword.equals("")) {
                            Intent intent = new Intent(CardRecommentActivity.this, CardEditActivityV2.class);

                            Bundle bundle = new Bundle();
                            // The chosen SuggestionItem travels as a Serializable extra under the
                            // key "suggestion".
                            bundle.putSerializable("suggestion", CardRecommentActivity.this.suggestions.get(ViewHolder.this.getPosition()));

                            intent.putExtras(bundle);

                            // Result code 120 and the intent go back to the activity that started
                            // this one; finish then returns control there.
                            CardRecommentActivity.this.setResult(120, intent);
                            CardRecommentActivity.this.finish();
                        } else {
                            // The first row is the keyword header; tapping it clears the search
                            if (ViewHolder.this.getPosition() == 0) {
                                // Resets to unfiltered mode: empty keyword, cleared input, page 1,
                                // then reloads the unfiltered first page the same way init does.
                                CardRecommentActivity.this.keyword = "";

                                CardRecommentActivity.this.cQuery.id(R.id.search_input).text(null);
                                CardRecommentActivity.this.page = 1;

                                CardRecommentActivity.this.showLoadingDialog();

                                String url = ResourceTaker.getCommentSuggestionURL() + "?auth_token=" + ResourceTaker.userInfo.authToken;

                                CardRecommentActivity.this.cQuery.ajax(url, String.class, new AjaxCallback<String>() {
                                    @Override
                                    public void callback(String url, String object, AjaxStatus status) {
                                        if (object == null) {
                                            CardRecommentActivity.this.hideLoadingDialog();
                                            return;
                                        }
                                        Gson gson = new Gson();

                                        CommentSuggestionJSONResult result = gson.fromJson(object, CommentSuggestionJSONResult.class);
                                        CardRecommentActivity.this.suggestions = result.suggestions;

                                        CardRecommentActivity.this.adapter.notifyDataSetChanged();

                                        CardRecommentActivity.this.hideLoadingDialog();
                                    }
                                });
                            } else {
                                Intent intent = new Intent(CardRecommentActivity.this, CardEditActivityV2.class);

                                Bundle bundle = new Bundle();
                                // Filtered mode: row 0 is the header, so row n maps to suggestion
                                // n - 1; tapping position 2 returns suggestions.get(1).
                                bundle.putSerializable("suggestion", CardRecommentActivity.this.suggestions.get(ViewHolder.this.getPosition() - 1));

                                intent.putExtras(bundle);

                                CardRecommentActivity.this.setResult(120, intent);
                                CardRecommentActivity.this.finish();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_suggestion, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Binds through an AQuery wrapped around this row's view, stored in the inherited
            // aQuery field.
            CardRecommentActivity.this.aQuery = new AQuery(holder.mView);

            // Visibility is set both ways in each branch because a recycled holder may arrive from
            // either a header row or a suggestion row.
            if (CardRecommentActivity.this.keyword.equals("")) {
                SuggestionItem item = CardRecommentActivity.this.suggestions.get(position);

                CardRecommentActivity.this.aQuery.id(holder.txtComment).text(item.content);
                CardRecommentActivity.this.aQuery.id(holder.txtAuth).text(item.nickname);

                CardRecommentActivity.this.aQuery.id(holder.layoutAuth).visible();
                CardRecommentActivity.this.aQuery.id(holder.txtKeyword).gone();

                CardRecommentActivity.this.aQuery.id(holder.txtComment).visible();
            } else {
                // Position 0 is the header row; every other position is shifted down by one into
                // the list.
                if (position > 0)
                {
                    SuggestionItem item = CardRecommentActivity.this.suggestions.get(position - 1);

                    CardRecommentActivity.this.aQuery.id(holder.txtComment).text(item.content);
                    CardRecommentActivity.this.aQuery.id(holder.txtAuth).text(item.nickname);

                    CardRecommentActivity.this.aQuery.id(holder.txtComment).visible();
                    CardRecommentActivity.this.aQuery.id(holder.layoutAuth).visible();
                    CardRecommentActivity.this.aQuery.id(holder.txtKeyword).gone();
                } else {
                    CardRecommentActivity.this.aQuery.id(holder.layoutAuth).gone();
                    CardRecommentActivity.this.aQuery.id(holder.txtComment).gone();
                    // The header text embeds the keyword and switches between two messages
                    // depending on whether the filtered list has any items.
                    CardRecommentActivity.this.aQuery.id(holder.txtKeyword).visible().text(CardRecommentActivity.this.suggestions.size() > 0 ? "关于“" + CardRecommentActivity.this.keyword + "”的美食语录" : "没有找到与“" + CardRecommentActivity.this.keyword + "”相关的美食语录");
                }
            }
        }

        @Override
        public int getItemCount() {
            // Filtered mode adds one row for the header: 7 suggestions give 8 rows, and with no
            // results the header alone still shows.
            return CardRecommentActivity.this.keyword.equals("") ? CardRecommentActivity.this.suggestions.size() : CardRecommentActivity.this.suggestions.size() + 1;
        }
    }
}
