package com.solnonor.in.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.pelrinor.util.PelrinorQuery;
import com.pelrinor.util.CommentNameClickableSpan;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util.CustomPopupNoButton.CustomPopupListener;
import com.pelrinor.util.UmengFragment;
import com.easemob.chat.EMChatManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solnonor.in.AppointmentCommentActivity;
import com.solnonor.in.ChatActivity;
import com.solnonor.in.DateDetailActivity;
import com.solnonor.in.DiaryActivity;
import com.solnonor.in.EventActivity;
import com.solnonor.in.PostDetailActivity;
import com.solnonor.in.R;
import com.solnonor.in.RestaurantActivity;
import com.solnonor.in.SpecialDetialActivity;
import com.solnonor.in.TagDetialActivity;
import com.solnonor.in.data.CheckDraft;
import com.solnonor.in.db.Contact;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.FriendNotification;
import com.solnonor.in.db.History;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.ui.SwipListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoxFragment extends UmengFragment {

	private boolean interactiveread = true;

	private boolean messageread = true;
	
	private boolean chatread = true;

	private boolean commentread = true;
	// 0: interactive, 1: comment, 2: chat, 3: message
	private int kind = 0;

	private int Interactivecount=0;
	
	private int Messagecount=0;
	
	private int chatcount=0;
	
	private int commentcount=0;
	
	private List<History> cards;
	
	private List<History> chatcards;

	private List<History> interacards;
	
	private List<History> messagecards;
	
	private List<History> comments;

	private SichatAdapter chatadapter;
	private InteractiveAdapter interactadapter;

	private MessageAdapter messageadapter;
	
	private CommentAdapter commentadapter;
	
	private Drawable drawable_nromel1;

	private Drawable drawable_nromel2;

	private Drawable drawable_nromel3;

	private Drawable drawable_nromel4;

	private Drawable drawable_nromel5;

	private Drawable drawable_nromel6;

	private Drawable drawable_nromel7;

	private Drawable drawable_nromel8;

	private Drawable drawable_nromel9;

	private Bitmap defaultfamanAvatar;
	private Bitmap defaultmanAvatar;

	private String type = "History";

	private boolean fromPush = false;
	
	private SwipListView lvMessage;
    private int screenWidth;

	public MessageBoxFragment() {

	}

	public MessageBoxFragment(String type) {

		this.type = type;
	}

	public MessageBoxFragment(String type, boolean fromPush) {

		this.type = type;
		this.fromPush = fromPush;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_message, container,
				false);

		cQuery = new PelrinorQuery(getActivity(), view);

		cQuery.id(R.id.btn_del).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new CustomPopupDialog(getActivity())
						.setContent(
								"主人,确认要清空『消息』中的信息吗？")
						.setFirstButton("确定",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										clearHistory();
									}
								})
						.setSecondButton("取消",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
			}
		});
		// 互动
		cQuery.id(R.id.btn_Interactive).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (kind != 0) {
					new ResourceTaker(getActivity())
							.updateHistoryInteractiveRead();
					kind = 0;
					switchType(kind);
				}
			}
		});
		// 点评
		cQuery.id(R.id.btn_comment).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (kind != 1) {
					new ResourceTaker(getActivity()).updateHistoryCommentRead();
					kind = 1;
					switchType(kind);
				}
			}
		});
		// 对话
		cQuery.id(R.id.btn_chat).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (kind != 2) {
					new ResourceTaker(getActivity()).updateChatInfoRead();
					EMChatManager.getInstance()
					.resetAllUnreadMsgCount();
					kind = 2;
					switchType(kind);
				}
			}
		});
		// 美食圈
		cQuery.id(R.id.btn_message).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (kind != 3) {
					new ResourceTaker(getActivity())
							.updateHistoryInfoRead();
					kind = 3;
					switchType(kind);
				}
			}
		});

		interacards = new ArrayList<History>();
		messagecards = new ArrayList<History>();
		chatcards = new ArrayList<History>();
		comments = new ArrayList<History>();
	    
		
		messageadapter = new MessageAdapter();
		interactadapter = new InteractiveAdapter();
		chatadapter = new SichatAdapter();
		commentadapter = new CommentAdapter();
		
		lvMessage = (SwipListView) cQuery.id(R.id.lvMessage).getView();
		lvMessage.setAdapter(interactadapter);
		if (fromPush) {
			mCallback.showLoadingDialog();
			refreshMessageBox();
		} else {
			init();
		}
		return view;
	}

	private List<Object> oldpoiListData=new ArrayList<Object>();
	
	private void init() {
		Interactivecount = Messagecount = chatcount = commentcount = 0;
		interactiveread = messageread = chatread = commentread = true;
		screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		if (defaultmanAvatar == null)
			defaultmanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_man);
		if (defaultfamanAvatar == null)
			defaultfamanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_faman);
		
		drawable_nromel1 = this.getResources().getDrawable(
				R.drawable.user_level1);
		drawable_nromel2 = this.getResources().getDrawable(
				R.drawable.user_level2);
		drawable_nromel3 = this.getResources().getDrawable(
				R.drawable.user_level3);
		drawable_nromel4 = this.getResources().getDrawable(
				R.drawable.user_level4);
		drawable_nromel5 = this.getResources().getDrawable(
				R.drawable.user_level5);
		drawable_nromel6 = this.getResources().getDrawable(
				R.drawable.user_level6);
		drawable_nromel7 = this.getResources().getDrawable(
				R.drawable.user_level7);
		drawable_nromel8 = this.getResources().getDrawable(
				R.drawable.user_level8);
		drawable_nromel9 = this.getResources().getDrawable(
				R.drawable.user_level9);
		drawable_nromel1.setBounds(0, 0,
				drawable_nromel1.getMinimumWidth(),
				drawable_nromel1.getMinimumHeight());
		drawable_nromel2.setBounds(0, 0,
				drawable_nromel2.getMinimumWidth(),
				drawable_nromel2.getMinimumHeight());
		drawable_nromel3.setBounds(0, 0,
				drawable_nromel3.getMinimumWidth(),
				drawable_nromel3.getMinimumHeight());
		drawable_nromel4.setBounds(0, 0,
				drawable_nromel4.getMinimumWidth(),
				drawable_nromel4.getMinimumHeight());
		drawable_nromel5.setBounds(0, 0,
				drawable_nromel5.getMinimumWidth(),
				drawable_nromel5.getMinimumHeight());
		drawable_nromel6.setBounds(0, 0,
				drawable_nromel6.getMinimumWidth(),
				drawable_nromel6.getMinimumHeight());
		drawable_nromel7.setBounds(0, 0,
				drawable_nromel7.getMinimumWidth(),
				drawable_nromel7.getMinimumHeight());
		drawable_nromel8.setBounds(0, 0,
				drawable_nromel8.getMinimumWidth(),
				drawable_nromel8.getMinimumHeight());
		drawable_nromel9.setBounds(0, 0,
				drawable_nromel9.getMinimumWidth(),
				drawable_nromel9.getMinimumHeight());

		cards = new ArrayList<History>();

		cards = new ResourceTaker(getActivity()).getHistory();
		new ResourceTaker(getActivity()).updateMessageBoxRead();
			
		if (type.equals("History")) {

			for (History card : cards) {
				//消息
				if (card.type == 4 || card.type == 5 || card.type == 6
						|| card.type == 7 || card.type == 10
						|| card.type == 11||(card.type >= 13&&card.type <= 21) || card.type == 22 || card.type == 23|| card.type == 25|| card.type == 26|| card.type == 27|| card.type == 28|| card.type == 29|| card.type == 30|| card.type == 31) {

					if (!card.isMessageBoxInfoRead) {
						Messagecount++;
						messageread = false;
					}
				}

			}

			if (messageread == false) {
				if (Messagecount > 0) {
					cQuery.id(R.id.txtMessageNumber).text(Messagecount + "")
							.visible();
				}
			}

			for (History card : cards) {
				//如果是点评有未读的
				if (card.type==3||card.type==24) {

					if (!card.isCommentRead) {
						commentcount++;
					}
					commentread = false;
				}
			}
			if (!commentread) {
				//表示有未读的点评
				if (commentcount > 0) {
					cQuery.id(R.id.txtcommentNumber)
							.text(commentcount + "").visible();
				}
			}
			for (History card : cards) {
				if (card.type==9 && !card.isChatInfoRead) {
					chatread = false;
					chatcount++;
				}
			}
			if(!chatread){
				if (chatcount > 0) {
					cQuery.id(R.id.txtchatNumber)
							.text(chatcount + "").visible();
				}else{
					cQuery.id(R.id.txtchatNumber).gone();
				}
			}
			new ResourceTaker(getActivity()).updateHistoryInteractiveRead();
			kind = 0;

		} else if (type.equals("message") || type.equals("Interactive")
				|| type.equals("comment") ) {

			if (type.equals("message")) {
				int i;

				for (i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type == 4 || card.type == 5 || card.type == 6
							|| card.type == 7 || card.type == 10
							|| card.type == 11||(card.type >= 13&&card.type <= 21) || card.type == 22 || card.type == 23|| card.type == 25|| card.type == 26|| card.type == 27|| card.type == 28|| card.type == 29|| card.type == 30|| card.type == 31) {
						if (!card.isMessageBoxInfoRead) {
							messageread = false;
							Messagecount++;
						}
					}

				}

				if (messageread == false) {
					new ResourceTaker(getActivity())
							.updateHistoryInfoRead();
					if (Messagecount > 0) {
						cQuery.id(R.id.txtMessageNumber)
								.text(Messagecount + "").visible();
					} else {
						cQuery.id(R.id.txtMessageNumber).gone();
					}
				}

				for (i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type == 9 && !card.isChatInfoRead) {
						chatread = false;
						chatcount++;
					}
				}
				if(!chatread){
					if (chatcount > 0) {
						cQuery.id(R.id.txtchatNumber)
								.text(chatcount + "").visible();
					}else{
						cQuery.id(R.id.txtchatNumber).gone();
					}
				}
				
				for (i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type==3||card.type==24) {

						if (!card.isCommentRead) {
							commentcount++;
						}
						commentread = false;
					}
				}
				if (!commentread) {
					//表示有未读的点评
					if (commentcount > 0) {
						cQuery.id(R.id.txtcommentNumber)
								.text(commentcount + "").visible();

					}
				}
				kind = 3;
			} else if (type.equals("Interactive")) {
				int i;
				for (i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type==1||card.type==12) {

						if (!card.isMessageInteractiveRead) {
							Interactivecount++;
							interactiveread = false;
						}
					}
				}

				if (interactiveread == false) {
					new ResourceTaker(getActivity())
							.updateHistoryInteractiveRead();
					if (Interactivecount > 0) {
						cQuery.id(R.id.txtInteractiveNumber)
								.text(Interactivecount + "").visible();
					} else {
						cQuery.id(R.id.txtInteractiveNumber).gone();
					}
				}

				for (i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type==9 && !card.isChatInfoRead) {
						chatread = false;
						chatcount++;
					}
				}
				if(!chatread){
					if (chatcount > 0) {
						cQuery.id(R.id.txtchatNumber)
								.text(chatcount + "").visible();
					}else{
						cQuery.id(R.id.txtchatNumber).gone();
					}
				}
				
				for (i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type==3||card.type==24) {

						if (!card.isCommentRead) {
							commentcount++;
						}
						commentread = false;
					}
				}
				if (!commentread) {
					//表示有未读的点评
					if (commentcount > 0) {
						cQuery.id(R.id.txtcommentNumber)
								.text(commentcount + "").visible();
					}
				}

				kind = 0;
			} else if (type.equals("comment")) {
				int i;
				
				for (i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type==1||card.type==12) {

						if (!card.isMessageInteractiveRead) {
							Interactivecount++;
							interactiveread = false;
						}
					}
				}

				if (interactiveread == false) {
					if (Interactivecount > 0) {
						cQuery.id(R.id.txtInteractiveNumber)
								.text(Interactivecount + "").visible();
					} else {
						cQuery.id(R.id.txtInteractiveNumber).gone();
					}
				}
				for (i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type == 4 || card.type == 5 || card.type == 6
							|| card.type == 7 || card.type == 10
							|| card.type == 11||(card.type >= 13&&card.type <= 21) || card.type == 22 || card.type == 23|| card.type == 25|| card.type == 26|| card.type == 27|| card.type == 28|| card.type == 29|| card.type == 30|| card.type == 31) {
						if (!card.isMessageBoxInfoRead) {
							messageread = false;
							Messagecount++;
						}
					}

				}

				if (messageread == false) {
					if (Messagecount > 0) {
						cQuery.id(R.id.txtMessageNumber)
								.text(Messagecount + "").visible();

					} else {
						cQuery.id(R.id.txtMessageNumber).gone();
					}
				}
				for (i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type==9 && !card.isChatInfoRead) {
						chatread = false;
						chatcount++;
					}
				}
				if(!chatread){
					if (chatcount > 0) {
						cQuery.id(R.id.txtchatNumber)
								.text(chatcount + "").visible();
					}else{
						cQuery.id(R.id.txtchatNumber).gone();
					}
				}
				new ResourceTaker(getActivity()).updateHistoryCommentRead();
				kind = 1;
			}
		}

		if (cards.size() == 0) {
			cQuery.id(R.id.btn_del).visibility(View.GONE);
		} else {
			boolean hasedel = false;
			if (kind == 0) {
				for (int i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type==1||card.type==12) {

						hasedel = true;
						interacards.add(card);
					}
				}
			} else if (kind == 1) {
				for (int i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type==3||card.type==24) {

						hasedel = true;
						comments.add(card);
					}
				}
			} else if (kind == 2) {
				for (int i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type==9) {

						hasedel = true;
						chatcards.add(card);
					}
				}
			} 
			else if (kind == 3) {
				for (int i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type == 4 || card.type == 5 || card.type == 6
							|| card.type == 7 || card.type == 10
							|| card.type == 11||(card.type >= 13&&card.type <= 21) || card.type == 22 || card.type == 23|| card.type == 25|| card.type == 26|| card.type == 27|| card.type == 28|| card.type == 29|| card.type == 30|| card.type == 31) {
						hasedel = true;
						messagecards.add(card);

						if (!card.isMessageBoxInfoRead) {
							messageread = false;
						}
					}

				}
			}

			if (hasedel) {
				cQuery.id(R.id.btn_del).visibility(View.VISIBLE);
			} else {
				cQuery.id(R.id.btn_del).visibility(View.GONE);
			}
		}

		switchType(kind);
	}

	private void getCheckpoi() {
		String[] dragtBaselist = mCallback.getSharedPreferences().getString("poi_oldkey", "").split("-");
		oldpoiListData.clear();
		for (int i = 0; i < dragtBaselist.length; i++) {
			byte[] base64Bytes = Base64.decode(dragtBaselist[i].getBytes(),
					Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				CheckDraft checkdraft = (CheckDraft) ois.readObject();
				oldpoiListData.add(checkdraft);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void saveCheckpoi() {
		String dragtBase64="";
		for (int i=0; i < oldpoiListData.size(); i++) {
			try {
				if (i == 0) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(baos);
					CheckDraft checkdraft = (CheckDraft) oldpoiListData.get(i);
					oos.writeObject(checkdraft);
					dragtBase64 = new String(Base64.encode(baos.toByteArray(),
							Base64.DEFAULT));
				} else {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(baos);
					CheckDraft checkdraft = (CheckDraft) oldpoiListData.get(i);
					oos.writeObject(checkdraft);
					String dragtbase = new String(Base64.encode(baos.toByteArray(),
							Base64.DEFAULT));
					dragtBase64 = dragtBase64 + "-" + dragtbase;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Editor edit = mCallback.getSharedPreferences().edit();
		//保存商户信息
		edit.putString("poi_oldkey", dragtBase64);
		edit.commit();
	}
	
	public void switchType(int kind) {
		if (kind == 0) {
			cQuery.id(R.id.btn_Interactive)
					.textColor(Color.parseColor("#fcfcfc"))
					.background(R.drawable.message_tab_left_select);
			cQuery.id(R.id.btn_comment)
			.textColor(Color.parseColor("#847b78"))
			.background(R.drawable.message_tab_min_normal);
			cQuery.id(R.id.btn_chat)
			.textColor(Color.parseColor("#847b78"))
			.background(R.drawable.message_tab_min_normal);
			cQuery.id(R.id.btn_message)
					.textColor(Color.parseColor("#847b78"))
					.background(R.drawable.message_tab_right_normal);
			cQuery.id(R.id.txtInteractiveNumber).gone();
		} else if (kind == 1) {
			cQuery.id(R.id.btn_Interactive)
					.textColor(Color.parseColor("#847b78"))
					.background(R.drawable.message_tab_left_normal);
			cQuery.id(R.id.btn_comment)
			.textColor(Color.parseColor("#fcfcfc"))
			.background(R.drawable.message_tab_min_select);
			cQuery.id(R.id.btn_chat)
			.textColor(Color.parseColor("#847b78"))
			.background(R.drawable.message_tab_min_normal);
			cQuery.id(R.id.btn_message)
					.textColor(Color.parseColor("#847b78"))
					.background(R.drawable.message_tab_right_normal);
			cQuery.id(R.id.txtcommentNumber).gone();
		}
		 else if (kind == 2) {
				cQuery.id(R.id.btn_Interactive)
						.textColor(Color.parseColor("#847b78"))
						.background(R.drawable.message_tab_left_normal);
				cQuery.id(R.id.btn_comment)
				.textColor(Color.parseColor("#847b78"))
				.background(R.drawable.message_tab_min_normal);
				cQuery.id(R.id.btn_chat)
				.textColor(Color.parseColor("#fcfcfc"))
				.background(R.drawable.message_tab_min_select);
				cQuery.id(R.id.btn_message)
						.textColor(Color.parseColor("#847b78"))
						.background(R.drawable.message_tab_right_normal);
				cQuery.id(R.id.txtchatNumber).gone();
			}
		 else if (kind == 3) {
				cQuery.id(R.id.btn_Interactive)
						.textColor(Color.parseColor("#847b78"))
						.background(R.drawable.message_tab_left_normal);
				cQuery.id(R.id.btn_comment)
				.textColor(Color.parseColor("#847b78"))
				.background(R.drawable.message_tab_min_normal);
				cQuery.id(R.id.btn_chat)
				.textColor(Color.parseColor("#847b78"))
				.background(R.drawable.message_tab_min_normal);
				cQuery.id(R.id.btn_message)
						.textColor(Color.parseColor("#fcfcfc"))
						.background(R.drawable.message_tab_right_select);
				cQuery.id(R.id.txtMessageNumber).gone();
			}
		if (cards.size() == 0) {
			cQuery.id(R.id.btn_del).visibility(View.GONE);
			lvMessage.setVisibility(View.GONE);
		} else {
			lvMessage.setVisibility(View.VISIBLE);
			boolean hasedel = false;
			interacards.clear();
			messagecards.clear();
			chatcards.clear();
			comments.clear();
			if (kind == 0) {
				for (int i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type==1||card.type==12) {

						interacards.add(card);
						hasedel = true;
					}
				}
			} else if (kind == 1) {
				for (int i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type==3||card.type==24) {

						comments.add(card);
						hasedel = true;
					}
				}
				
			} else if (kind == 2) {
				for (int i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type==9) {

						chatcards.add(card);
						hasedel = true;
					}
				}
				
			} else if (kind == 3) {
				for (int i = 0; i < cards.size(); i++) {
					History card = cards.get(i);
					if (card.type == 4 || card.type == 5 || card.type == 6
							|| card.type == 7 || card.type == 10
							|| card.type == 11 || (card.type >= 13 && card.type <= 21) || card.type == 22 || card.type == 23|| card.type == 25|| card.type == 26|| card.type == 27|| card.type == 28|| card.type == 29|| card.type == 30|| card.type == 31) {

						messagecards.add(card);
						hasedel = true;
					}
				}
			}
			if (hasedel) {
				cQuery.id(R.id.btn_del).visibility(View.VISIBLE);
			} else {
				cQuery.id(R.id.btn_del).visibility(View.GONE);
			}
		}
		
		
		if (kind == 0) {
			Collections.sort(interacards);
			lvMessage.setAdapter(interactadapter);
			interactadapter.setData(interacards);
		} else if (kind == 1) {
			Collections.sort(comments);
			lvMessage.setAdapter(commentadapter);
			commentadapter.setData(comments);
		}else if(kind == 2){
			Collections.sort(chatcards);
			lvMessage.setAdapter(chatadapter);
			chatadapter.setData(chatcards);
		}
		else if(kind == 3){
			Collections.sort(messagecards);
			lvMessage.setAdapter(messageadapter);
			messageadapter.setData(messagecards);
		}
	}

	public void refreshMessageBox() {
		// The reply is stored through the activity that asked for it, even when the screen has
		// been recreated meanwhile and this fragment is no longer attached.
		final Context context = getActivity();
		cQuery.ajax(ResourceTaker.getMessagesURL() + "?auth_token="
				+ ResourceTaker.userInfo.authToken, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						Log.i(getClass().getName(), String.valueOf(object));

						mCallback.hideLoadingDialog();
						if (object != null) {
							try {
								if (object.getInt("result_code") == 1) {
									new ResourceTaker(context)
											.addNewMessage(object);
									SharedPreferences sp = mCallback
											.getSharedPreferences();
									int newfansCount = sp.getInt("fans_count",
											0);
									JSONArray pending = object
											.getJSONArray("request_add_friend");
									for (int i = 0; i < pending.length(); i++) {
										newfansCount++;
										new ResourceTaker(context)
												.addPendingFriend(pending
														.getJSONObject(i));
									}
									
									JSONArray pass = object
											.getJSONArray("pass_add_friend");
									for (int i = 0; i < pass.length(); i++) {
										JSONObject passcard = pass
												.getJSONObject(i);
										new ResourceTaker(context)
												.addPendingFriend(passcard);
										FriendNotification fri = new FriendNotification();
										fri.uid = passcard.getInt("pass_user_id");
										fri.avatar = passcard
												.getString("pass_avatar");
										fri.nickname = passcard
												.getString("pass_nickname");
										fri.phone = passcard
												.getString("pass_phone");
										fri.gender = passcard.has("gender") ? passcard
												.getInt("gender") : 0;
										fri.userExp = (passcard.has("user_exp") ? passcard
												.getInt("user_exp") : 1);
										fri.time = new Date().getTime();
										fri.msg = "【成功了】Hi，很高兴认识你！";

										new ResourceTaker(context)
												.addFriendNotification(fri);
									}
									
									Editor e = mCallback.getSharedPreferences().edit();
									e.putInt("fans_count", newfansCount);
									e.commit();

									JSONArray reject = object
											.getJSONArray("reject");
									for (int i = 0; i < reject.length(); i++) {
										JSONObject rejection = reject
												.getJSONObject(i);
										FriendNotification reletion = new FriendNotification();
										reletion.uid = rejection.getInt("req_user_id");
										reletion.avatar = rejection
												.getString("req_avatar");
										reletion.nickname = rejection
												.getString("req_nickname");
										reletion.gender = rejection
												.has("gender") ? rejection
												.getInt("gender") : 0;
										reletion.userExp = (rejection
												.has("user_exp") ? rejection
												.getInt("user_exp") : 1);
										reletion.time = new Date().getTime();
										reletion.msg = "【悲剧了】对方不同你的申请，还是先去TA的美食卡片里多多勾搭下吧！";
										new ResourceTaker(context)
												.addFriendNotification(reletion);
									}

									// 邀请送积分
									
									JSONArray inviteReward = object.getJSONArray("invite_reward");
									for (int i = 0; i < inviteReward.length(); i++) {
										JSONObject reward = inviteReward.getJSONObject(i);
										FriendNotification reletion = new FriendNotification();
										reletion.uid = reward.getInt("user_id");
										reletion.avatar = reward.getString("avatar");
										reletion.nickname = reward.getString("nickname");
										reletion.gender = reward.has("gender")?reward.getInt("gender"):0;
										reletion.userExp = reward.has("user_exp")?reward.getInt("user_exp"):1;
										reletion.time = reward.getLong("created_at");
										reletion.msg = reward.getString("msg");
										reletion.isInviteFriend = true;
										new ResourceTaker(context).addFriendNotification(reletion);
									}

									JSONArray newFriend = object
											.getJSONArray("new_friend");
									for (int i = 0; i < newFriend.length(); i++) {
										JSONObject friend = newFriend
												.getJSONObject(i);
										FriendNotification reletion = new FriendNotification();
										reletion.uid = friend.getInt("id");
										reletion.avatar = friend
												.getString("avatar");
										reletion.nickname = friend
												.getString("nickname");
										reletion.phone = friend
												.getString("phone");
										reletion.gender = friend
												.has("gender") ? friend
												.getInt("gender") : 0;
										reletion.userExp = (friend
												.has("user_exp") ? friend
												.getInt("user_exp") : 1);
										reletion.time = new Date().getTime();
										
										// Get contact name from contact list
										DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
										Dao<Contact, Object> daoContacts = dbHelper
												.getContactsDataDao();
										QueryBuilder<Contact, Object> queryBuilder = daoContacts.queryBuilder();
										queryBuilder.where().eq("phone", friend.getString("phone")).and()
										.eq("ownerid", ResourceTaker.userInfo.userId);
										List<Contact> con = daoContacts.query(queryBuilder.prepare());
										reletion.msg = "【新好友】手机联系人："
												+ (con.size()>0 ? con.get(0).contact_name : "");
										new ResourceTaker(context)
												.addFriendNotification(reletion);
									}

									JSONArray delete = object
											.getJSONArray("delete_friend");
									for (int i = 0; i < delete.length(); i++) {
										new ResourceTaker(context)
												.deleteFriend(delete.getJSONObject(i)
														.getInt("user_id"));
									}
									
									JSONArray merge_poi = object.getJSONArray("merge_poi");
									for (int i=0; i<merge_poi.length(); i++) {
										JSONObject jsMergePoi = merge_poi.getJSONObject(i);
										new ResourceTaker(context).MergePoi(jsMergePoi);
										//修改checkDraft的值
										getCheckpoi();
										for(int j=0;j<oldpoiListData.size();j++){
											CheckDraft olddraf=(CheckDraft) oldpoiListData.get(j);
											if(olddraf.poiId.equals(jsMergePoi.getString("origin_poi_id"))){
												olddraf.poiId=jsMergePoi.getString("new_poi_id");
												olddraf.cityadcode=jsMergePoi.getString("city_code");
												olddraf.shopname=jsMergePoi.getString("rest_name");
												olddraf.address=jsMergePoi.getString("address");
												olddraf.lat=jsMergePoi.getDouble("lat");
												olddraf.lng=jsMergePoi.getDouble("lon");
												olddraf.shoptel=jsMergePoi.getString("rest_phone");
											}
										}
										saveCheckpoi();
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (SQLException e) {
								e.printStackTrace();
							}

						} else if (isAdded()) {

							new CustomPopupNoButton(getActivity())
									.setIcon(R.drawable.warning)
									.setContent(R.string.login_no_network)
									.setListener(new CustomPopupListener() {

										@Override
										public void onDismiss() {

										}
									}).show(1500);

						}
						if (isAdded()) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									init();
								}

							});
						}

					}
				});

	}

	//清空消息
	private void clearHistory() {
		cards.clear();
		cQuery.id(R.id.message_null_hint).getTextView()
				.setVisibility(View.VISIBLE);
		if (kind == 0){
			new ResourceTaker(getActivity()).removeHistoryByType(1);
			new ResourceTaker(getActivity()).removeHistoryByType(12);
			cards = new ResourceTaker(getActivity()).getHistory();
			interacards.clear();
			interactadapter.notifyDataSetChanged();
		}
		else if (kind == 1){
			new ResourceTaker(getActivity()).removeHistoryByType(3);
			new ResourceTaker(getActivity()).removeHistoryByType(24);
			cards = new ResourceTaker(getActivity()).getHistory();
			comments.clear();
			commentadapter.notifyDataSetChanged();
		}
		else if (kind == 2){
			new ResourceTaker(getActivity()).removeHistoryByType(9);
			cards = new ResourceTaker(getActivity()).getHistory();
			chatcards.clear();
			chatadapter.notifyDataSetChanged();
		}
		else if (kind == 3) {
			new ResourceTaker(getActivity()).removeHistoryByType(4);
			new ResourceTaker(getActivity()).removeHistoryByType(5);
			new ResourceTaker(getActivity()).removeHistoryByType(6);
			new ResourceTaker(getActivity()).removeHistoryByType(7);
			new ResourceTaker(getActivity()).removeHistoryByType(10);
			new ResourceTaker(getActivity()).removeHistoryByType(11);
			for (int i = 13; i <= 23; i++) {
				new ResourceTaker(getActivity()).removeHistoryByType(i);
			}
			new ResourceTaker(getActivity()).removeHistoryByType(25);
			new ResourceTaker(getActivity()).removeHistoryByType(26);
			new ResourceTaker(getActivity()).removeHistoryByType(27);
			new ResourceTaker(getActivity()).removeHistoryByType(28);
			new ResourceTaker(getActivity()).removeHistoryByType(29);
			new ResourceTaker(getActivity()).removeHistoryByType(30);
			new ResourceTaker(getActivity()).removeHistoryByType(31);
			cards = new ResourceTaker(getActivity()).getHistory();
			messagecards.clear();
			messageadapter.notifyDataSetChanged();
		}

	}

	class SichatAdapter extends BaseAdapter {

		private List<History> histories = new ArrayList<History>();

		public void setData(List<History> cards) {
			histories = cards;
			TextView txthint = cQuery.id(R.id.message_null_hint)
					.getTextView();
			if (histories.size() > 0) {
				txthint.setVisibility(View.GONE);
			} else {
				txthint.setVisibility(View.VISIBLE);
				cQuery.id(R.id.btn_del).visibility(View.GONE);
			}
			this.notifyDataSetChanged();
			lvMessage.invalidate();
		}

		@Override
		public int getCount() {
			return chatcards.size();
		}

		@Override
		public Object getItem(int position) {
			return chatcards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.item_message, null, false);
			}
			aQuery = new AQuery(view);

			// 对话
			final History card = histories.get(position);
			
			aQuery.id(R.id.layout_Interactive).visible();
			aQuery.id(R.id.layout_message_linear).gone();
			aQuery.id(R.id.layout_event_linear).gone();
					String remarkname=new ResourceTaker(getActivity()).checkUsersRemark(card.uid);
					
					if(remarkname==null||remarkname.equals("")){
						aQuery.id(R.id.txtNickName).text(card.nickname);
					}else{
						aQuery.id(R.id.txtNickName).text(remarkname);
					}
					int userlevel=checkUserLevel(card.userexp);
					switch (userlevel) {
					case 1:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel1, null);
						break;
					case 2:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel2, null);
						break;
					case 3:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel3, null);
						break;
					case 4:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel4, null);
						break;
					case 5:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel5, null);
						break;
					case 6:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel6, null);
						break;
					case 7:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel7, null);
						break;
					case 8:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel8, null);
						break;
					case 9:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel9, null);
						break;

					default:
						break;
					}
					if(card.uid!=null&&card.uid==100009){
						Drawable drawable_nromeAd = MessageBoxFragment.this.getResources()
								.getDrawable(R.drawable.user_level_admin);
						drawable_nromeAd.setBounds(0, 0,
								drawable_nromeAd.getMinimumWidth(),
								drawable_nromeAd.getMinimumHeight());
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null, drawable_nromeAd, null);
					}
					
					aQuery.id(R.id.txtNickName).clicked(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									DiaryActivity.class).putExtra(
									"user_id", card.uid).putExtra(
									"user_name", card.nickname).putExtra("fromDiary", getActivity().getIntent().getBooleanExtra("fromDiary",false)));
						}
					});
					String avatar = card.avatar;
					Log.i(getClass().getName(), "avatar : " + avatar);
					if (avatar.endsWith("/0")) {
						avatar = avatar.substring(0, avatar.length() - 1) + "132";
					} else {
						avatar += "!132";
					}
					
					ImageOptions options = new ImageOptions();
					options.round = 66;
					if(card.usergender==0){
						options.preset = defaultfamanAvatar;
					}else{
						options.preset = defaultmanAvatar;
					}
					options.animation = AQuery.FADE_IN_NETWORK;
					if(avatar==null||avatar.equals("!132")){
						if(card.usergender==0){
							aQuery.id(R.id.imgAvatar).image(defaultfamanAvatar);
						}else{
							aQuery.id(R.id.imgAvatar).image(defaultmanAvatar);
						}
					}else{
						aQuery.id(R.id.imgAvatar).image(avatar,options);
					}
					
				
					
					aQuery.id(R.id.imgAvatar).clicked(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									DiaryActivity.class).putExtra(
									"user_id", card.uid).putExtra(
									"user_name", card.nickname).putExtra("fromDiary", getActivity().getIntent().getBooleanExtra("fromDiary",false)));
						}
					});
					
					long past = new Date().getTime() - card.time;
					if (past < 10000) {

						aQuery.id(R.id.txtTime)
								.text(getString(R.string.circle_soon_ago));
					} else if (past < 1000 * 60) {

						long pastSeconds = past / 1000;

						aQuery.id(R.id.txtTime).text(
								pastSeconds
										+ getString(R.string.circle_seconds_ago));

					} else if (past < 1000 * 60 * 60) {

						long pastMinutes = past / 1000 / 60;

						aQuery.id(R.id.txtTime).text(
								pastMinutes
										+ getString(R.string.circle_mintues_ago));

					} else if (past < 1000 * 60 * 60 * 24) {

						long pastHours = past / 1000 / 60 / 60;

						aQuery.id(R.id.txtTime).text(
								pastHours + getString(R.string.circle_hours_ago));

					} else {

						DateFormat df = new SimpleDateFormat(
								getString(R.string.circle_date_format));

						aQuery.id(R.id.txtTime).text(
								df.format(new Date(card.time)));
					}
					aQuery.id(R.id.imgPhoto).image(card.image,true,true,250,0);
					
					aQuery.id(R.id.txtWant).visibility(View.GONE);
					aQuery.id(R.id.txtPraise).visibility(View.GONE);
					aQuery.id(R.id.txtComment).visibility(View.VISIBLE);
			          SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();  
					  if(card.parentId!=null&&card.parentId!=0){
						  spannableStringBuilder.append(getString(R.string.messagebox_reply));
						  spannableStringBuilder.append(card.parentNickname);  
						    spannableStringBuilder.setSpan(
						            new CommentNameClickableSpan(card.parentNickname,card.parentId,getActivity()),3,  
						            card.parentNickname.length()+3,  
						            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						    spannableStringBuilder.append(":");
					  }
					  
					  String[] strings=card.comment.split("\\[(?!])");
					  for(int k=0;k<strings.length;k++){
						  Log.i(getClass().getName(),k+" = "+strings[k]);
					  }
					  for(int k=0;k<strings.length;k++){
					  if(k==0){
						  spannableStringBuilder.append(strings[k]); 
					  }else{
						  String[] strSp = strings[k].split("]", 2);
						  Drawable drawable = null;
						  for (int l = 0; l < ResourceTaker.EMOTION_STRING_LIST.length; l++) {
								if (ResourceTaker.EMOTION_STRING_LIST[l].equals(strSp[0])) {
									drawable = getResources().getDrawable(
											ResourceTaker.EMOTION_IMAGE_LIST[l]); 
								}
							}
						  if(null==drawable){
							  drawable = getResources().getDrawable(R.drawable.icon_refresh);
						  }
						  drawable.setBounds(0, 0, (int)(26*(screenWidth/720f)), (int)(26*(screenWidth/720f)));
						  ImageSpan imageSpan = new ImageSpan(drawable,
									ImageSpan.ALIGN_BOTTOM);
						   spannableStringBuilder.append(strSp[0]);  
						        spannableStringBuilder.setSpan(  
						                imageSpan,  
						                spannableStringBuilder.length()-strSp[0].length(),  
						                spannableStringBuilder.length(),  
						                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
									if(strSp.length>1)
										spannableStringBuilder.append(strSp[1]); 
					  
					  }
					  }
					  aQuery.id(R.id.txtComment).getTextView().setText(spannableStringBuilder);
					  aQuery.id(R.id.txtComment).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
					view.setTag(true);
					view.findViewById(R.id.content_layout).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), ChatActivity.class);
									// it's single chat
									intent.putExtra("userId", card.uid+"");
									intent.putExtra("username", card.nickname);
									intent.putExtra("avatar", card.avatar);
									intent.putExtra("chatType", 1);
									startActivity(intent);
								}
							});
					view.findViewById(R.id.txtComment).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), ChatActivity.class);
									// it's single chat
									intent.putExtra("userId", card.uid+"");
									intent.putExtra("username", card.nickname);
									intent.putExtra("avatar", card.avatar);
									intent.putExtra("chatType", 1);
									startActivity(intent);
								}
							});
					if (type.equals("History")) {
						view.findViewById(R.id.message_del_btn).setTag(card);
						view.findViewById(R.id.message_del_btn).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										History card=(History)v.getTag();
										new ResourceTaker(getActivity())
												.removeHistory(card.id,
														card.type);
										cards.clear();
										cards = new ResourceTaker(getActivity())
												.getHistory();
										chatcards.remove(card);
										lvMessage.hidetExtra();
										chatadapter.setData(chatcards);
									}
								});
					} else {
						view.findViewById(R.id.message_del_btn).setTag(card);
						view.findViewById(R.id.message_del_btn).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										Log.w("", "tag = "+v.getTag());
										History card=(History)v.getTag();
										new ResourceTaker(getActivity())
												.removeHistory(card);
										cards.clear();
										cards = new ResourceTaker(getActivity())
												.getHistory();
										chatcards.remove(card);
										lvMessage.hidetExtra();
										chatadapter.setData(chatcards);
									}
								});
					}
					
		
			return view;
		}
	}
	
	
	class InteractiveAdapter extends BaseAdapter {

		private List<History> histories = new ArrayList<History>();

		public void setData(List<History> cards) {
			histories = cards;
			TextView txthint = cQuery.id(R.id.message_null_hint)
					.getTextView();
			if (histories.size() > 0) {
				txthint.setVisibility(View.GONE);
			} else {
				txthint.setVisibility(View.VISIBLE);
				cQuery.id(R.id.btn_del).visibility(View.GONE);
			}
			this.notifyDataSetChanged();
			lvMessage.invalidate();
		}

		@Override
		public int getCount() {
			return histories.size();
		}

		@Override
		public Object getItem(int position) {
			return histories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			 if (view == null) {

				view = getActivity().getLayoutInflater()
				 .inflate(R.layout.item_message, null, false);

			 }
			 aQuery = new AQuery(view);

			// 互动
			final History card = histories.get(position);
			
			aQuery.id(R.id.layout_Interactive).visible();
			aQuery.id(R.id.layout_message_linear).gone();
			aQuery.id(R.id.layout_event_linear).gone();
					String remarkname=new ResourceTaker(getActivity()).checkUsersRemark(card.uid);
					
					if(remarkname==null||remarkname.equals("")){
						aQuery.id(R.id.txtNickName).text(card.nickname);
					}else{
						aQuery.id(R.id.txtNickName).text(remarkname);
					}
					int userlevel=checkUserLevel(card.userexp);
					switch (userlevel) {
					case 1:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel1, null);
						break;
					case 2:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel2, null);
						break;
					case 3:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel3, null);
						break;
					case 4:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel4, null);
						break;
					case 5:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel5, null);
						break;
					case 6:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel6, null);
						break;
					case 7:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel7, null);
						break;
					case 8:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel8, null);
						break;
					case 9:
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null,drawable_nromel9, null);
						break;

					default:
						break;
					}
					if(card.uid!=null&&card.uid==100009){
						Drawable drawable_nromeAd = MessageBoxFragment.this.getResources()
								.getDrawable(R.drawable.user_level_admin);
						drawable_nromeAd.setBounds(0, 0,
								drawable_nromeAd.getMinimumWidth(),
								drawable_nromeAd.getMinimumHeight());
						aQuery.id(R.id.txtNickName).getTextView()
								.setCompoundDrawables(null, null, drawable_nromeAd, null);
					}
					
					aQuery.id(R.id.txtNickName).clicked(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									DiaryActivity.class).putExtra(
									"user_id", card.uid).putExtra(
									"user_name", card.nickname).putExtra("fromDiary", getActivity().getIntent().getBooleanExtra("fromDiary",false)));
						}
					});
					String avatar = card.avatar;
					
					if (avatar.endsWith("/0")) {
						avatar = avatar.substring(0, avatar.length() - 1) + "132";
					} else {
						avatar += "!132";
					}
					
					ImageOptions options = new ImageOptions();
					if(card.usergender==0){
						options.preset = defaultfamanAvatar;
					}else{
						options.preset = defaultmanAvatar;
					}
					options.animation = AQuery.FADE_IN_NETWORK;
					if(avatar==null){
						if(card.usergender==0){
							aQuery.id(R.id.imgAvatar).image(defaultfamanAvatar);
						}else{
							aQuery.id(R.id.imgAvatar).image(defaultmanAvatar);
						}
					}else{
						aQuery.id(R.id.imgAvatar).image(avatar,options);
					}
					
				
					
					aQuery.id(R.id.imgAvatar).clicked(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									DiaryActivity.class).putExtra(
									"user_id", card.uid).putExtra(
									"user_name", card.nickname).putExtra("fromDiary", getActivity().getIntent().getBooleanExtra("fromDiary",false)));
						}
					});
					
					
					long past = new Date().getTime() - card.time;
					if (past < 10000) {

						aQuery.id(R.id.txtTime)
								.text(getString(R.string.circle_soon_ago));
					} else if (past < 1000 * 60) {

						long pastSeconds = past / 1000;

						aQuery.id(R.id.txtTime).text(
								pastSeconds
										+ getString(R.string.circle_seconds_ago));

					} else if (past < 1000 * 60 * 60) {

						long pastMinutes = past / 1000 / 60;

						aQuery.id(R.id.txtTime).text(
								pastMinutes
										+ getString(R.string.circle_mintues_ago));

					} else if (past < 1000 * 60 * 60 * 24) {

						long pastHours = past / 1000 / 60 / 60;

						aQuery.id(R.id.txtTime).text(
								pastHours + getString(R.string.circle_hours_ago));

					} else {

						DateFormat df = new SimpleDateFormat(
								getString(R.string.circle_date_format));

						aQuery.id(R.id.txtTime).text(
								df.format(new Date(card.time)));
					}
					aQuery.id(R.id.imgPhoto).image(card.image,true,true,250,0);
					if (histories.get(position).type == 1) {
						aQuery.id(R.id.txtWant).visibility(View.VISIBLE);
						aQuery.id(R.id.txtPraise).visibility(View.GONE);
						aQuery.id(R.id.txtComment).visibility(View.GONE);
					} else if(histories.get(position).type == 12) {
						aQuery.id(R.id.txtWant).visibility(View.GONE);
						aQuery.id(R.id.txtPraise).visibility(View.VISIBLE);
						aQuery.id(R.id.txtComment).visibility(View.GONE);
					}else{
						aQuery.id(R.id.txtWant).visibility(View.GONE);
						aQuery.id(R.id.txtPraise).visibility(View.GONE);
						aQuery.id(R.id.txtComment).visibility(View.VISIBLE);
						
						  SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();  
						  if(card.parentId!=null&&card.parentId!=0){
							  spannableStringBuilder.append(getString(R.string.messagebox_reply));
							  spannableStringBuilder.append(card.parentNickname);  
							    spannableStringBuilder.setSpan(
							            new CommentNameClickableSpan(card.parentNickname,card.parentId,getActivity()),3,  
							            card.parentNickname.length()+3,  
							            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							    spannableStringBuilder.append(":");
						  }
						  
						  String[] strings=card.comment.split("\\[(?!])");
						  for(int k=0;k<strings.length;k++){
							  Log.i(getClass().getName(),k+" = "+strings[k]);
						  }
						  for(int k=0;k<strings.length;k++){
						  if(k==0){
							  spannableStringBuilder.append(strings[k]); 
						  }else{
							  String[] strSp = strings[k].split("]", 2);
							  Drawable drawable = null;
							  for (int l = 0; l < ResourceTaker.EMOTION_STRING_LIST.length; l++) {
									if (ResourceTaker.EMOTION_STRING_LIST[l].equals(strSp[0])) {
										drawable = getResources().getDrawable(
												ResourceTaker.EMOTION_IMAGE_LIST[l]); 
									}
								}
							  if(null==drawable){
								  drawable = getResources().getDrawable(R.drawable.icon_refresh);
							  }
							  drawable.setBounds(0, 0, (int)(26*(screenWidth/720f)), (int)(26*(screenWidth/720f)));
							  ImageSpan imageSpan = new ImageSpan(drawable,
										ImageSpan.ALIGN_BOTTOM);
							   spannableStringBuilder.append(strSp[0]);  
							        spannableStringBuilder.setSpan(  
							                imageSpan,  
							                spannableStringBuilder.length()-strSp[0].length(),  
							                spannableStringBuilder.length(),  
							                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
										if(strSp.length>1)
											spannableStringBuilder.append(strSp[1]); 
						  
						  }
						  }
						  aQuery.id(R.id.txtComment).getTextView().setText(spannableStringBuilder);
						  aQuery.id(R.id.txtComment).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
					}
					
					
					view.setTag(true);
					view.findViewById(R.id.content_layout).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									if(card.type==9){
										Intent intent = new Intent(getActivity(), ChatActivity.class);
										// it's single chat
										intent.putExtra("userId", card.uid+"");
										intent.putExtra("username", card.nickname);
										intent.putExtra("avatar", card.avatar);
										intent.putExtra("chatType", 1);
										startActivity(intent);
									}else{
									startActivityForResult(
											new Intent(getActivity(),
													PostDetailActivity.class)
													.putExtra("source", "msg")
													.putExtra("card_id",
															card.cardId)
													.putExtra(
															"user_id",
															card.postUserId)
													.putExtra(
															"card_index",
															cards.indexOf(card))
													.putExtra("post_at",
															card.postTime)
													.putExtra(
															"source_post_at",
															card.sourcePostTime)
													.putExtra("message_box",
															true), 214);
									}
								}
							});
					view.findViewById(R.id.txtComment).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									if(card.type==9){
										Intent intent = new Intent(getActivity(), ChatActivity.class);
										// it's single chat
										intent.putExtra("userId", card.uid+"");
										intent.putExtra("username", card.nickname);
										intent.putExtra("avatar", card.avatar);
										intent.putExtra("chatType", 1);
										startActivity(intent);
									}else{
									startActivityForResult(
											new Intent(getActivity(),
													PostDetailActivity.class)
													.putExtra("source", "msg")
													.putExtra("card_id",
															card.cardId)
													.putExtra(
															"user_id",
															card.postUserId)
													.putExtra(
															"card_index",
															cards.indexOf(card))
													.putExtra("post_at",
															card.postTime)
													.putExtra(
															"source_post_at",
															card.sourcePostTime)
													.putExtra("message_box",
															true), 214);
								}
								}
							});
					if (type.equals("History")) {
						view.findViewById(R.id.message_del_btn).setTag(card);
						view.findViewById(R.id.message_del_btn).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										History card=(History)v.getTag();
										new ResourceTaker(getActivity())
												.removeHistory(card.id,
														card.type);
										cards.clear();
										cards = new ResourceTaker(getActivity())
												.getHistory();
										interacards.remove(card);
										lvMessage.hidetExtra();
										interactadapter.setData(interacards);
									}
								});
					} else {
						if (card.type >= 13 && card.type <= 21 || card.type == 25) {
							//预约
							MessageBoxFragment.this.startActivity(new Intent(getActivity(),
									DateDetailActivity.class).putExtra("DateId", card.postUserId));
						} else {
								view.findViewById(R.id.message_del_btn).setTag(card);
								view.findViewById(R.id.message_del_btn).setOnClickListener(
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												Log.w("", "tag = "+v.getTag());
												History card=(History)v.getTag();
												new ResourceTaker(getActivity())
														.removeHistory(card);
												cards.clear();
												cards = new ResourceTaker(getActivity())
														.getHistory();
												interacards.remove(card);
												lvMessage.hidetExtra();
												interactadapter.setData(interacards);
											}
										});
						}
					}
			return view;
		}
	}

	class CommentAdapter extends BaseAdapter {

		private List<History> histories = new ArrayList<History>();

		public void setData(List<History> cards) {
			histories = cards;
			TextView txthint = cQuery.id(R.id.message_null_hint)
					.getTextView();
			if (histories.size() > 0) {
				txthint.setVisibility(View.GONE);
			} else {
				txthint.setVisibility(View.VISIBLE);
				cQuery.id(R.id.btn_del).visibility(View.GONE);
			}
			this.notifyDataSetChanged();
			lvMessage.invalidate();
		}

		@Override
		public int getCount() {
			return histories.size();
		}

		@Override
		public Object getItem(int position) {
			return histories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			 if (view == null) {

				view = getActivity().getLayoutInflater()
				 .inflate(R.layout.item_message, null, false);

			 }
			 aQuery = new AQuery(view);

			// 评论
			final History card = histories.get(position);
			if (histories.get(position).type == 24) {
				aQuery.id(R.id.layout_Interactive).gone();
				aQuery.id(R.id.layout_message_linear).gone();
				aQuery.id(R.id.layout_event_linear).gone();
				aQuery.id(R.id.layout_appointment).visible();

				String remarkname=new ResourceTaker(getActivity()).checkUsersRemark(card.uid);
				
				if(remarkname==null||remarkname.equals("")){
					
					aQuery.id(R.id.appointment_txtNickName).text(card.nickname);
				}else{
					aQuery.id(R.id.appointment_txtNickName).text(remarkname);
				}
				int userlevel=checkUserLevel(card.userexp);
				switch (userlevel) {
				case 1:
					aQuery.id(R.id.appointment_txtNickName).getTextView()
							.setCompoundDrawables(null, null,drawable_nromel1, null);
					break;
				case 2:
					aQuery.id(R.id.appointment_txtNickName).getTextView()
							.setCompoundDrawables(null, null,drawable_nromel2, null);
					break;
				case 3:
					aQuery.id(R.id.appointment_txtNickName).getTextView()
							.setCompoundDrawables(null, null,drawable_nromel3, null);
					break;
				case 4:
					aQuery.id(R.id.appointment_txtNickName).getTextView()
							.setCompoundDrawables(null, null,drawable_nromel4, null);
					break;
				case 5:
					aQuery.id(R.id.appointment_txtNickName).getTextView()
							.setCompoundDrawables(null, null,drawable_nromel5, null);
					break;
				case 6:
					aQuery.id(R.id.appointment_txtNickName).getTextView()
							.setCompoundDrawables(null, null,drawable_nromel6, null);
					break;
				case 7:
					aQuery.id(R.id.appointment_txtNickName).getTextView()
							.setCompoundDrawables(null, null,drawable_nromel7, null);
					break;
				case 8:
					aQuery.id(R.id.appointment_txtNickName).getTextView()
							.setCompoundDrawables(null, null,drawable_nromel8, null);
					break;
				case 9:
					aQuery.id(R.id.appointment_txtNickName).getTextView()
							.setCompoundDrawables(null, null,drawable_nromel9, null);
					break;

				default:
					break;
				}
				if(card.uid!=null&&card.uid==100009){
					Drawable drawable_nromeAd = MessageBoxFragment.this.getResources()
							.getDrawable(R.drawable.user_level_admin);
					drawable_nromeAd.setBounds(0, 0,
							drawable_nromeAd.getMinimumWidth(),
							drawable_nromeAd.getMinimumHeight());
					aQuery.id(R.id.appointment_txtNickName).getTextView()
							.setCompoundDrawables(null, null, drawable_nromeAd, null);
				}
						
						
				aQuery.id(R.id.appointment_txtNickName).clicked(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(getActivity(),
										DiaryActivity.class).putExtra(
										"user_id", card.uid).putExtra(
										"user_name", card.nickname).putExtra("fromDiary", getActivity().getIntent().getBooleanExtra("fromDiary",false)));
							}
						});
						String avatar = card.avatar;
						
						if (avatar.endsWith("/0")) {
							avatar = avatar.substring(0, avatar.length() - 1) + "132";
						} else {
							avatar += "!132";
						}
						
						ImageOptions options = new ImageOptions();
						if(card.usergender==0){
							options.preset = defaultfamanAvatar;
						}else{
							options.preset = defaultmanAvatar;
						}
						options.animation = AQuery.FADE_IN_NETWORK;
						if(avatar==null){
							if(card.usergender==0){
								aQuery.id(R.id.appointmentImgAvatar).image(defaultfamanAvatar);
							}else{
								aQuery.id(R.id.appointmentImgAvatar).image(defaultmanAvatar);
							}
						}else{
							aQuery.id(R.id.appointmentImgAvatar).image(avatar,options);
						}
						
						
						aQuery.id(R.id.appointmentImgAvatar).clicked(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(getActivity(),
										DiaryActivity.class).putExtra(
										"user_id", card.uid).putExtra(
										"user_name", card.nickname).putExtra("fromDiary", getActivity().getIntent().getBooleanExtra("fromDiary",false)));
							}
						});
						
						long past = new Date().getTime() - card.time;
						if (past < 10000) {

							aQuery.id(R.id.appointment_txtTime)
									.text(getString(R.string.circle_soon_ago));
						} else if (past < 1000 * 60) {

							long pastSeconds = past / 1000;

							aQuery.id(R.id.appointment_txtTime).text(
									pastSeconds
											+ getString(R.string.circle_seconds_ago));

						} else if (past < 1000 * 60 * 60) {

							long pastMinutes = past / 1000 / 60;

							aQuery.id(R.id.appointment_txtTime).text(
									pastMinutes
											+ getString(R.string.circle_mintues_ago));

						} else if (past < 1000 * 60 * 60 * 24) {

							long pastHours = past / 1000 / 60 / 60;

							aQuery.id(R.id.appointment_txtTime).text(
									pastHours + getString(R.string.circle_hours_ago));

						} else {

							DateFormat df = new SimpleDateFormat(
									getString(R.string.circle_date_format));

							aQuery.id(R.id.appointment_txtTime).text(
									df.format(new Date(card.time)));
						}
						aQuery.id(R.id.appointment_imgPhoto).image(card.image,true,true,250,0);

							aQuery.id(R.id.appointment_txtComment).visibility(View.VISIBLE);

								 SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();  
								  if(card.parentId!=null&&card.parentId!=0){
									  spannableStringBuilder.append(getString(R.string.messagebox_reply));
									  spannableStringBuilder.append(card.parentNickname);  
									    spannableStringBuilder.setSpan(
									            new CommentNameClickableSpan(card.parentNickname,card.parentId,getActivity()),3,  
									            card.parentNickname.length()+3,  
									            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									    spannableStringBuilder.append(":");
								  }
								  
								  String[] strings=card.comment.split("\\[(?!])");
								  for(int k=0;k<strings.length;k++){
									  Log.i(getClass().getName(),k+" = "+strings[k]);
								  }
								  for(int k=0;k<strings.length;k++){
								  if(k==0){
									  spannableStringBuilder.append(strings[k]); 
								  }else{
									  String[] strSp = strings[k].split("]", 2);
									  Drawable drawable = null;
									  for (int l = 0; l < ResourceTaker.EMOTION_STRING_LIST.length; l++) {
											if (ResourceTaker.EMOTION_STRING_LIST[l].equals(strSp[0])) {
												drawable = getResources().getDrawable(
														ResourceTaker.EMOTION_IMAGE_LIST[l]); 
											}
										}
									  if(null==drawable){
										  drawable = getResources().getDrawable(R.drawable.icon_refresh);
									  }
									  drawable.setBounds(0, 0, (int)(26*(screenWidth/720f)), (int)(26*(screenWidth/720f)));
									  ImageSpan imageSpan = new ImageSpan(drawable,
												ImageSpan.ALIGN_BOTTOM);
									   spannableStringBuilder.append(strSp[0]);  
									        spannableStringBuilder.setSpan(  
									                imageSpan,  
									                spannableStringBuilder.length()-strSp[0].length(),  
									                spannableStringBuilder.length(),  
									                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
												if(strSp.length>1)
													spannableStringBuilder.append(strSp[1]); 
								  
								  }
								  }
								  aQuery.id(R.id.appointment_txtComment).getTextView().setText(spannableStringBuilder);
								  aQuery.id(R.id.appointment_txtComment).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
						
						aQuery.id(R.id.appointment_txtTittle).getTextView().setText(card.description);

						view.setTag(true);
						view.findViewById(R.id.appointment_content_layout).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										startActivityForResult(
												new Intent(getActivity(),
														AppointmentCommentActivity.class)
														.putExtra("DateId", card.cardId), 214);
									}
								});
						view.findViewById(R.id.appointment_txtComment).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										startActivityForResult(
												new Intent(getActivity(),
														AppointmentCommentActivity.class)
														.putExtra("DateId", card.cardId), 214);
									}
								});
						if (type.equals("History")) {
							view.findViewById(R.id.message_del_btn).setTag(card);
							view.findViewById(R.id.message_del_btn).setOnClickListener(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											History card=(History)v.getTag();
											new ResourceTaker(getActivity())
													.removeHistory(card.id,
															card.type);
											cards.clear();
											cards = new ResourceTaker(getActivity())
													.getHistory();
											comments.remove(card);
											lvMessage.hidetExtra();
											commentadapter.setData(comments);
										}
									});
						} else {
							view.findViewById(R.id.message_del_btn).setTag(card);
							view.findViewById(R.id.message_del_btn).setOnClickListener(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											Log.w("", "tag = "+v.getTag());
											History card=(History)v.getTag();
											new ResourceTaker(getActivity())
													.removeHistory(card);
											cards.clear();
											cards = new ResourceTaker(getActivity())
													.getHistory();
											comments.remove(card);
											lvMessage.hidetExtra();
											commentadapter.setData(comments);
										}
									});
						}
			}else{
				aQuery.id(R.id.layout_Interactive).visible();
				aQuery.id(R.id.layout_message_linear).gone();
				aQuery.id(R.id.layout_event_linear).gone();
						String remarkname=new ResourceTaker(getActivity()).checkUsersRemark(card.uid);
						
						if(remarkname==null||remarkname.equals("")){
							
							aQuery.id(R.id.txtNickName).text(card.nickname);
						}else{
							aQuery.id(R.id.txtNickName).text(remarkname);
						}
						int userlevel=checkUserLevel(card.userexp);
						switch (userlevel) {
						case 1:
							aQuery.id(R.id.txtNickName).getTextView()
									.setCompoundDrawables(null, null,drawable_nromel1, null);
							break;
						case 2:
							aQuery.id(R.id.txtNickName).getTextView()
									.setCompoundDrawables(null, null,drawable_nromel2, null);
							break;
						case 3:
							aQuery.id(R.id.txtNickName).getTextView()
									.setCompoundDrawables(null, null,drawable_nromel3, null);
							break;
						case 4:
							aQuery.id(R.id.txtNickName).getTextView()
									.setCompoundDrawables(null, null,drawable_nromel4, null);
							break;
						case 5:
							aQuery.id(R.id.txtNickName).getTextView()
									.setCompoundDrawables(null, null,drawable_nromel5, null);
							break;
						case 6:
							aQuery.id(R.id.txtNickName).getTextView()
									.setCompoundDrawables(null, null,drawable_nromel6, null);
							break;
						case 7:
							aQuery.id(R.id.txtNickName).getTextView()
									.setCompoundDrawables(null, null,drawable_nromel7, null);
							break;
						case 8:
							aQuery.id(R.id.txtNickName).getTextView()
									.setCompoundDrawables(null, null,drawable_nromel8, null);
							break;
						case 9:
							aQuery.id(R.id.txtNickName).getTextView()
									.setCompoundDrawables(null, null,drawable_nromel9, null);
							break;

						default:
							break;
						}
						if(card.uid!=null&&card.uid==100009){
							Drawable drawable_nromeAd = MessageBoxFragment.this.getResources()
									.getDrawable(R.drawable.user_level_admin);
							drawable_nromeAd.setBounds(0, 0,
									drawable_nromeAd.getMinimumWidth(),
									drawable_nromeAd.getMinimumHeight());
							aQuery.id(R.id.txtNickName).getTextView()
									.setCompoundDrawables(null, null, drawable_nromeAd, null);
						}
						
						
						aQuery.id(R.id.txtNickName).clicked(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(getActivity(),
										DiaryActivity.class).putExtra(
										"user_id", card.uid).putExtra(
										"user_name", card.nickname).putExtra("fromDiary", getActivity().getIntent().getBooleanExtra("fromDiary",false)));
							}
						});
						String avatar = card.avatar;
						
						if (avatar.endsWith("/0")) {
							avatar = avatar.substring(0, avatar.length() - 1) + "132";
						} else {
							avatar += "!132";
						}
						
						ImageOptions options = new ImageOptions();
						if(card.usergender==0){
							options.preset = defaultfamanAvatar;
						}else{
							options.preset = defaultmanAvatar;
						}
						options.animation = AQuery.FADE_IN_NETWORK;
						if(avatar==null){
							if(card.usergender==0){
								aQuery.id(R.id.imgAvatar).image(defaultfamanAvatar);
							}else{
								aQuery.id(R.id.imgAvatar).image(defaultmanAvatar);
							}
						}else{
							aQuery.id(R.id.imgAvatar).image(avatar,options);
						}
						
						
						aQuery.id(R.id.imgAvatar).clicked(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(getActivity(),
										DiaryActivity.class).putExtra(
										"user_id", card.uid).putExtra(
										"user_name", card.nickname).putExtra("fromDiary", getActivity().getIntent().getBooleanExtra("fromDiary",false)));
							}
						});
						
						long past = new Date().getTime() - card.time;
						if (past < 10000) {

							aQuery.id(R.id.txtTime)
									.text(getString(R.string.circle_soon_ago));
						} else if (past < 1000 * 60) {

							long pastSeconds = past / 1000;

							aQuery.id(R.id.txtTime).text(
									pastSeconds
											+ getString(R.string.circle_seconds_ago));

						} else if (past < 1000 * 60 * 60) {

							long pastMinutes = past / 1000 / 60;

							aQuery.id(R.id.txtTime).text(
									pastMinutes
											+ getString(R.string.circle_mintues_ago));

						} else if (past < 1000 * 60 * 60 * 24) {

							long pastHours = past / 1000 / 60 / 60;

							aQuery.id(R.id.txtTime).text(
									pastHours + getString(R.string.circle_hours_ago));

						} else {

							DateFormat df = new SimpleDateFormat(
									getString(R.string.circle_date_format));

							aQuery.id(R.id.txtTime).text(
									df.format(new Date(card.time)));
						}
						aQuery.id(R.id.imgPhoto).image(card.image,true,true,250,0);
						
							aQuery.id(R.id.txtWant).visibility(View.GONE);
							aQuery.id(R.id.txtPraise).visibility(View.GONE);
							aQuery.id(R.id.txtComment).visibility(View.VISIBLE);

								 SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();  
								  if(card.parentId!=null&&card.parentId!=0){
									  spannableStringBuilder.append(getString(R.string.messagebox_reply));
									  spannableStringBuilder.append(card.parentNickname);  
									    spannableStringBuilder.setSpan(
									            new CommentNameClickableSpan(card.parentNickname,card.parentId,getActivity()),3,  
									            card.parentNickname.length()+3,  
									            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									    spannableStringBuilder.append(":");
								  }
								  
								  String[] strings=card.comment.split("\\[(?!])");
								  for(int k=0;k<strings.length;k++){
									  Log.i(getClass().getName(),k+" = "+strings[k]);
								  }
								  for(int k=0;k<strings.length;k++){
								  if(k==0){
									  spannableStringBuilder.append(strings[k]); 
								  }else{
									  String[] strSp = strings[k].split("]", 2);
									  Drawable drawable = null;
									  for (int l = 0; l < ResourceTaker.EMOTION_STRING_LIST.length; l++) {
											if (ResourceTaker.EMOTION_STRING_LIST[l].equals(strSp[0])) {
												drawable = getResources().getDrawable(
														ResourceTaker.EMOTION_IMAGE_LIST[l]); 
											}
										}
									  if(null==drawable){
										  drawable = getResources().getDrawable(R.drawable.icon_refresh);
									  }
									  drawable.setBounds(0, 0, (int)(26*(screenWidth/720f)), (int)(26*(screenWidth/720f)));
									  ImageSpan imageSpan = new ImageSpan(drawable,
												ImageSpan.ALIGN_BOTTOM);
									   spannableStringBuilder.append(strSp[0]);  
									        spannableStringBuilder.setSpan(  
									                imageSpan,  
									                spannableStringBuilder.length()-strSp[0].length(),  
									                spannableStringBuilder.length(),  
									                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
												if(strSp.length>1)
													spannableStringBuilder.append(strSp[1]); 
								  
								  }
								  }
								  aQuery.id(R.id.txtComment).getTextView().setText(spannableStringBuilder);
								  aQuery.id(R.id.txtComment).getTextView().setMovementMethod(LinkMovementMethod.getInstance());

						view.setTag(true);
						view.findViewById(R.id.content_layout).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										startActivityForResult(
												new Intent(getActivity(),
														PostDetailActivity.class)
														.putExtra("source", "msg")
														.putExtra("card_id",
																card.cardId)
														.putExtra(
																"user_id",
																card.postUserId)
														.putExtra(
																"card_index",
																cards.indexOf(card))
														.putExtra("post_at",
																card.postTime)
														.putExtra(
																"source_post_at",
																card.sourcePostTime)
														.putExtra("message_box",
																true).putExtra("userId",card.uid)
																	.putExtra("userName",card.nickname)
																	.putExtra("from_comment",true), 214);
									}
								});
						view.findViewById(R.id.txtComment).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										startActivityForResult(
												new Intent(getActivity(),
														PostDetailActivity.class)
														.putExtra("source", "msg")
														.putExtra("card_id",
																card.cardId)
														.putExtra(
																"user_id",
																card.postUserId)
														.putExtra(
																"card_index",
																cards.indexOf(card))
														.putExtra("post_at",
																card.postTime)
														.putExtra(
																"source_post_at",
																card.sourcePostTime)
														.putExtra("message_box",
																true).putExtra("userId",card.uid)
																	.putExtra("userName",card.nickname)
																	.putExtra("from_comment",true), 214);
									}
								});
						if (type.equals("History")) {
							view.findViewById(R.id.message_del_btn).setTag(card);
							view.findViewById(R.id.message_del_btn).setOnClickListener(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											History card=(History)v.getTag();
											new ResourceTaker(getActivity())
													.removeHistory(card.id,
															card.type);
											cards.clear();
											cards = new ResourceTaker(getActivity())
													.getHistory();
											comments.remove(card);
											lvMessage.hidetExtra();
											commentadapter.setData(comments);
										}
									});
						} else {
							view.findViewById(R.id.message_del_btn).setTag(card);
							view.findViewById(R.id.message_del_btn).setOnClickListener(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											Log.w("", "tag = "+v.getTag());
											History card=(History)v.getTag();
											new ResourceTaker(getActivity())
													.removeHistory(card);
											cards.clear();
											cards = new ResourceTaker(getActivity())
													.getHistory();
											comments.remove(card);
											lvMessage.hidetExtra();
											commentadapter.setData(comments);
										}
									});
						
					}
			}
			return view;
		}
	}

	class MessageAdapter extends BaseAdapter {

		private List<History> histories = new ArrayList<History>();

		public void setData(List<History> cards) {
			histories = cards;

			TextView txthint = cQuery.id(R.id.message_null_hint)
					.getTextView();

			if (histories.size() > 0) {
				txthint.setVisibility(View.GONE);
			} else {
				cQuery.id(R.id.btn_del).visibility(View.GONE);
				txthint.setVisibility(View.VISIBLE);
			}

			this.notifyDataSetChanged();
			lvMessage.invalidate();
		}

		@Override
		public int getCount() {
			return histories.size();
		}

		@Override
		public Object getItem(int position) {
			return histories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			if (position > -1) {
				final History card = histories.get(position);
				if (card.type.intValue() < 13) {
					view = getActivity().getLayoutInflater()
							.inflate(R.layout.item_message, null, false);
					aQuery = new AQuery(view);
					aQuery.id(R.id.layout_Interactive).gone();

					if (card.type == 8) {
						aQuery.id(R.id.layout_message_linear).gone();
						aQuery.id(R.id.layout_event_linear).visible();
						SimpleDateFormat eventsdf = new SimpleDateFormat(
								"MM月dd日");
						Date d1 = new Date(card.time * 1000);
						aQuery.id(R.id.txt_evevnt_Time).text(eventsdf.format(d1));
						aQuery.id(R.id.txt_evevnt).text(card.description);
						aQuery.id(R.id.img_evevnt_Photo).image(card.image,true,true,250,0);
						view.setTag(true);
						view.findViewById(R.id.event_content_layout)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										startActivity(new Intent(
												getActivity(),
												EventActivity.class).putExtra(
												"eventid", (card.eventId)));
									}
								});
					} else {
						aQuery.id(R.id.layout_message_linear).visible();
						aQuery.id(R.id.layout_event_linear).gone();
						if (card.type != 10) {
								aQuery.id(R.id.img_message_Photo).image(card.image, true, true, 250, 0);
						} else {
							aQuery.id(R.id.img_message_Photo).image(
									R.drawable.award_large_icon);
						}
						long past = new Date().getTime() - card.time;
						if (past < 10000) {

							aQuery.id(R.id.txt_message_Time)
									.text(getString(R.string.circle_soon_ago));
						} else if (past < 1000 * 60) {

							long pastSeconds = past / 1000;

							aQuery.id(R.id.txt_message_Time).text(
									pastSeconds
											+ getString(R.string.circle_seconds_ago));

						} else if (past < 1000 * 60 * 60) {

							long pastMinutes = past / 1000 / 60;

							aQuery.id(R.id.txt_message_Time).text(
									pastMinutes
											+ getString(R.string.circle_mintues_ago));

						} else if (past < 1000 * 60 * 60 * 24) {

							long pastHours = past / 1000 / 60 / 60;

							aQuery.id(R.id.txt_message_Time).text(
									pastHours
											+ getString(R.string.circle_hours_ago));

						}
						view.setTag(true);
						switch (card.type) {
						case 4:
							Drawable drawable;
							if (card.description == null
									|| card.description.equals("")) {
								aQuery.id(R.id.txt_message)
										.text("棒棒哒！你有一张美食登上全国精品推荐榜咯！你的美食经历已纵横四野八荒。\n (经验＋8、积分+8)");
							} else {
								aQuery.id(R.id.txt_message).text(
										card.description);
							}
							drawable = getResources().getDrawable(
									R.drawable.category_icon);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							aQuery.id(R.id.txt_catorgeat).visible()
									.text("精品推荐");
							aQuery.id(R.id.txt_catorgeat)
									.getTextView()
									.setCompoundDrawables(drawable, null, null,
											null);
									
									view.findViewById(R.id.message_content_layout).setOnClickListener(
											new OnClickListener() {

												@Override
												public void onClick(View v) {
											
													startActivityForResult(
															new Intent(getActivity(),
																	PostDetailActivity.class)
																	.putExtra("source", "msg")
																	.putExtra("card_id",
																			card.cardId)
																	.putExtra(
																			"user_id",
																			ResourceTaker.userInfo.userId)
																	.putExtra(
																			"card_index",
																			cards.indexOf(card))
																	.putExtra("post_at",
																			card.time)
																	.putExtra(
																			"source_post_at",
																			card.time)
																	.putExtra("message_box",
																			true), 214);
												}
											});
							break;
						case 5:
							aQuery.id(R.id.txt_message).text(
									"恭喜,你有一张卡片入选首页时下热门啦！\n (经验＋5、积分+5)");
							drawable = getResources().getDrawable(
									R.drawable.hot_icon);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							aQuery.id(R.id.txt_catorgeat).visible()
									.text("时下热门");
							aQuery.id(R.id.txt_catorgeat)
									.getTextView()
									.setCompoundDrawables(drawable, null, null,
											null);
									view.findViewById(R.id.message_content_layout).setOnClickListener(
											new OnClickListener() {

												@Override
												public void onClick(View v) {
											
													startActivityForResult(
															new Intent(getActivity(),
																	PostDetailActivity.class)
																	.putExtra("source", "msg")
																	.putExtra("card_id",
																			card.cardId)
																	.putExtra(
																			"user_id",
																			ResourceTaker.userInfo.userId)
																	.putExtra(
																			"card_index",
																			cards.indexOf(card))
																	.putExtra("post_at",
																			card.time)
																	.putExtra(
																			"source_post_at",
																			card.time)
																	.putExtra("message_box",
																			true), 214);
												}
											});
							break;
						case 6:
							aQuery.id(R.id.txt_message)
									.text("真不错！你的一张美食被收录为餐厅特色，你已成为该餐厅 【"+card.description+"】掌门人！ \n (经验＋3、积分+3)");
							drawable = getResources().getDrawable(
									R.drawable.character_icon);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							aQuery.id(R.id.txt_catorgeat).visible()
									.text("特色标签");
							aQuery.id(R.id.txt_catorgeat)
									.getTextView()
									.setCompoundDrawables(drawable, null, null,
											null);
							view.findViewById(R.id.message_content_layout).setOnClickListener(
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											startActivity(new Intent(
													getActivity(),
													RestaurantActivity.class)
													.putExtra("poi",
															card.poiId));
										}
									});
							break;
						case 7:
							aQuery.id(R.id.txt_message)
									.text("不错哦~你的一张美食被选为餐厅封面啦！大声呼喊吧：『这所餐馆的脸是我给的！』\n (经验＋5、积分+5)");
							drawable = getResources().getDrawable(
									R.drawable.cover_icon);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							aQuery.id(R.id.txt_catorgeat).visible()
									.text("餐厅封面");
							aQuery.id(R.id.txt_catorgeat)
									.getTextView()
									.setCompoundDrawables(drawable, null, null,
											null);
							view.findViewById(R.id.message_content_layout).setOnClickListener(
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											startActivity(new Intent(
													getActivity(),
													RestaurantActivity.class)
													.putExtra("poi",
															card.poiId));
										}
									});
							break;
						case 10:
							String cityname = new ResourceTaker(getActivity())
									.getCurrentCityName(card.poiId).replace("市", "");
							String value = "恭喜，你是第" + card.eventId + "个分享"+cityname+ "餐厅美食的吃货！\n （经验+30、积分+20）";
							aQuery.id(R.id.txt_message).text(value);
							drawable = getResources().getDrawable(
									R.drawable.award_icon);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							aQuery.id(R.id.txt_catorgeat).visible()
									.text("验证通知");
							aQuery.id(R.id.txt_catorgeat)
									.getTextView()
									.setCompoundDrawables(drawable, null, null,
											null);
									
									view.findViewById(R.id.message_content_layout).setOnClickListener(
											new OnClickListener() {

												@Override
												public void onClick(View v) {
											
													startActivityForResult(
															new Intent(getActivity(),
																	PostDetailActivity.class)
																	.putExtra("source", "msg")
																	.putExtra("card_id",
																			card.cardId)
																	.putExtra(
																			"user_id",
																			ResourceTaker.userInfo.userId)
																	.putExtra("post_at",
																			card.time)
																	.putExtra(
																			"source_post_at",
																			card.time)
																	.putExtra("message_box",
																			true), 214);
												}
											});
							break;
						case 11:
							aQuery.id(R.id.txt_message).text(
									"你创建的" + card.nickname + "餐厅已经纳入到美食秀秀的美食版图 \n (经验＋20、积分+20)");
							drawable = getResources().getDrawable(
									R.drawable.message_show_icon);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							aQuery.id(R.id.txt_catorgeat).visible()
									.text("验证通知");
							aQuery.id(R.id.txt_catorgeat)
									.getTextView()
									.setCompoundDrawables(drawable, null, null,
											null);
							view.findViewById(R.id.message_content_layout).setOnClickListener(
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											startActivity(new Intent(
													getActivity(),
													RestaurantActivity.class)
													.putExtra("poi",
															card.poiId));
										}
									});
							break;


						default:
							break;
						}

					}

					if (type.equals("History")) {
						view.findViewById(R.id.message_del_btn).setTag(card);
						view.findViewById(R.id.message_del_btn).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										History card=(History)v.getTag();
										new ResourceTaker(getActivity())
												.removeHistory(card.id,
														card.type);
										cards.clear();
										cards = new ResourceTaker(getActivity())
												.getHistory();
										messagecards.remove(card);
										lvMessage.hidetExtra();
										messageadapter.setData(messagecards);
									}
								});
					} else {
						view.findViewById(R.id.message_del_btn).setTag(card);
						view.findViewById(R.id.message_del_btn).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										Log.w("", "tag = "+v.getTag());
										History card=(History)v.getTag();
										new ResourceTaker(getActivity())
												.removeHistory(card);
										cards.clear();
										cards = new ResourceTaker(getActivity())
												.getHistory();
										messagecards.remove(card);
										lvMessage.hidetExtra();
										messageadapter.setData(messagecards);
									}
								});
					}

				} else if (card.type.intValue() <= 21) {

					view = getActivity().getLayoutInflater()
							.inflate(R.layout.item_message_date, null, false);
					aQuery = new AQuery(view);

					aQuery.id(R.id.txtMessage).text(card.description);
					aQuery.id(R.id.txtTitle).text(card.comment);
					aQuery.id(R.id.txtNickname).text(card.nickname);

					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

					aQuery.id(R.id.txtDate).text(
							df.format(new Date(card.time)));

					ImageOptions options = new ImageOptions();
						options.preset=defaultfamanAvatar;
					String avatar = card.avatar;
					if (avatar.endsWith("/0")) {
						avatar = avatar.substring(0, avatar.length() - 1) + "132";
					} else {
						avatar += "!132";
					}
					
					if (card.avatar.trim().equals("") || card.avatar.trim().equals("http://!132")) {
						aQuery.id(R.id.imgAvatar).image(defaultfamanAvatar).clicked(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(getActivity(),
										DiaryActivity.class).putExtra(
										"user_id", card.uid).putExtra(
										"user_name",card.nickname));
							}
						});
					} else {
						aQuery.id(R.id.imgAvatar).image(avatar, options).clicked(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(getActivity(),
										DiaryActivity.class).putExtra(
										"user_id", card.uid).putExtra(
										"user_name",card.nickname));
							}
						});
					}
					
					
					
					view.findViewById(R.id.message_content_layout)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									startActivity(new Intent(getActivity(),
											DateDetailActivity.class)
											.putExtra("DateId", card.postUserId));
								}
							});
					int userlevel=checkUserLevel(card.userexp);
					Drawable drawable_level;
					  switch (userlevel) {
					  case 1:  
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level1); 
					    break;  
					  case 2:  
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level2); 
					    break;  
					  case 3:
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level3); 
					    break;  
					  case 4:  
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level4); 
					    break;  
					  case 5:  
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level5); 
					    break;  
					  case 6:  
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level6); 
					    break;  
					  case 7:  
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level7); 
					    break;  
					  case 8:
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level8); 
					    break;  
					  case 9: 
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level9); 
					    break;
					  default:
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level1);
						  break;
					        
					  } 
					  
					drawable_level.setBounds(0, 0, drawable_level.getMinimumWidth(),
									drawable_level.getMinimumHeight());
							aQuery.id(R.id.txtNickname).getTextView()
									.setCompoundDrawables(null, null, drawable_level, null);
							if(card.uid!=null&&card.uid==100009){
								Drawable drawable_nromeAd = MessageBoxFragment.this.getResources()
										.getDrawable(R.drawable.user_level_admin);
								drawable_nromeAd.setBounds(0, 0,
										drawable_nromeAd.getMinimumWidth(),
										drawable_nromeAd.getMinimumHeight());
								aQuery.id(R.id.txtNickname).getTextView()
										.setCompoundDrawables(null, null, drawable_nromeAd, null);
							}
				} else if (card.type.intValue() != 25 && card.type.intValue() != 26
						&& card.type.intValue() != 27 && card.type.intValue() != 28) {
					if (card.type.intValue() == 29) {
						//美食语录
						view = getActivity().getLayoutInflater()
								.inflate(R.layout.item_message, null, false);
						aQuery = new AQuery(view);
						aQuery.id(R.id.layout_Interactive).gone();
						aQuery.id(R.id.layout_message_linear).visible();
						aQuery.id(R.id.layout_event_linear).gone();
						aQuery.id(R.id.img_message_Photo).image(card.image, true, true, 250, 0);
						long past = new Date().getTime() - card.time;
						if (past < 10000) {
							
							aQuery.id(R.id.txt_message_Time)
									.text(getString(R.string.circle_soon_ago));
						} else if (past < 1000 * 60) {
							
							long pastSeconds = past / 1000;
							
							aQuery.id(R.id.txt_message_Time).text(
									pastSeconds
											+ getString(R.string.circle_seconds_ago));
							
						} else if (past < 1000 * 60 * 60) {
							
							long pastMinutes = past / 1000 / 60;
							
							aQuery.id(R.id.txt_message_Time).text(
									pastMinutes
											+ getString(R.string.circle_mintues_ago));
							
						} else if (past < 1000 * 60 * 60 * 24) {
							
							long pastHours = past / 1000 / 60 / 60;
							
							aQuery.id(R.id.txt_message_Time).text(
									pastHours
											+ getString(R.string.circle_hours_ago));
							
						}
						view.setTag(true);
						if (card.description != null
								&& !card.description.equals("")) {
							aQuery.id(R.id.txt_message).text(
									card.description);
						}
						Drawable drawable = getResources().getDrawable(
								R.drawable.card_comment_icon);
						drawable.setBounds(0, 0,
								drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						aQuery.id(R.id.txt_catorgeat).visible()
								.text("美食语录");
						aQuery.id(R.id.txt_catorgeat)
								.getTextView()
								.setCompoundDrawables(drawable, null, null,
										null);
						view.findViewById(R.id.message_content_layout).setTag(card);
						view.findViewById(R.id.message_content_layout).setOnClickListener(
								new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										History card=(History)v.getTag();
										
										startActivityForResult(
												new Intent(getActivity(),
														PostDetailActivity.class)
														.putExtra("source", "msg")
														.putExtra("card_id",
																card.cardId)
														.putExtra(
																"user_id",
																ResourceTaker.userInfo.userId)
														.putExtra(
																"card_index",
																cards.indexOf(card))
														.putExtra("post_at",
																card.time)
														.putExtra(
																"source_post_at",
																card.time)
														.putExtra("message_box",
																true), 214);
									}
								});
					}else if(card.type.intValue() == 30||card.type.intValue() == 31) {
						//加关注
						view = getActivity().getLayoutInflater()
								.inflate(R.layout.item_message_friend, null, false);
						aQuery = new AQuery(view);
						aQuery.id(R.id.txtNickname).text(card.nickname);
						Drawable drawable_level;
						switch (checkUserLevel(card.userexp)) {
						case 1:
							 drawable_level = MessageBoxFragment.this.getResources().getDrawable(
										R.drawable.user_level1);
							break;
						case 2:
							 drawable_level = MessageBoxFragment.this.getResources().getDrawable(
										R.drawable.user_level2);
							break;
						case 3:
							 drawable_level = MessageBoxFragment.this.getResources().getDrawable(
										R.drawable.user_level3);
							break;
						case 4:
							 drawable_level = MessageBoxFragment.this.getResources().getDrawable(
										R.drawable.user_level4);
							break;
						case 5:
							 drawable_level = MessageBoxFragment.this.getResources().getDrawable(
										R.drawable.user_level5);
							break;
						case 6:
							 drawable_level = MessageBoxFragment.this.getResources().getDrawable(
										R.drawable.user_level6);
							break;
						case 7:
							 drawable_level = MessageBoxFragment.this.getResources().getDrawable(
										R.drawable.user_level7);
							break;
						case 8:
							 drawable_level = MessageBoxFragment.this.getResources().getDrawable(
										R.drawable.user_level8);
							break;
						case 9:
							 drawable_level = MessageBoxFragment.this.getResources().getDrawable(
										R.drawable.user_level9);
							break;
						default:
							 drawable_level = MessageBoxFragment.this.getResources().getDrawable(
										R.drawable.user_level1);
							break;
						}
						drawable_level.setBounds(0, 0,
								drawable_level.getMinimumWidth(),
								drawable_level.getMinimumHeight());
						aQuery.id(R.id.txtNickname).getTextView()
								.setCompoundDrawables(null, null, drawable_level, null);
						long past = new Date().getTime() - card.time;
						if (past < 10000) {
							
							aQuery.id(R.id.txt_message_Time)
									.text(getString(R.string.circle_soon_ago));
						} else if (past < 1000 * 60) {
							
							long pastSeconds = past / 1000;
							
							aQuery.id(R.id.txt_message_Time).text(
									pastSeconds
											+ getString(R.string.circle_seconds_ago));
							
						} else if (past < 1000 * 60 * 60) {
							
							long pastMinutes = past / 1000 / 60;
							
							aQuery.id(R.id.txt_message_Time).text(
									pastMinutes
											+ getString(R.string.circle_mintues_ago));
							
						} else if (past < 1000 * 60 * 60 * 24) {
							
							long pastHours = past / 1000 / 60 / 60;
							
							aQuery.id(R.id.txt_message_Time).text(
									pastHours
											+ getString(R.string.circle_hours_ago));
							
						}
						ImageOptions options = new ImageOptions();
						options.preset=defaultfamanAvatar;
						String avatar = card.avatar;
						if (avatar.endsWith("/0")) {
							avatar = avatar.substring(0, avatar.length() - 1) + "132";
						} else {
							avatar += "!132";
						}
						
						if (card.avatar.trim().equals("") || card.avatar.trim().equals("http://!132")) {
							aQuery.id(R.id.imgAvatar).tag(card).image(defaultfamanAvatar).clicked(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									History card=(History)v.getTag();
									startActivity(new Intent(getActivity(),
											DiaryActivity.class).putExtra(
											"user_id", card.uid).putExtra(
											"user_name",card.nickname));
								}
							});
						} else {
							aQuery.id(R.id.imgAvatar).tag(card).image(avatar, options).clicked(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									History card=(History)v.getTag();
									startActivity(new Intent(getActivity(),
											DiaryActivity.class).putExtra(
											"user_id", card.uid).putExtra(
											"user_name",card.nickname));
								}
							});
						}
						if (card.description != null) {
								aQuery.id(R.id.txt_message)
										.text(card.description);
						}
						if(card.type.intValue() == 30){
							aQuery.id(R.id.txt_message_friend).text("新的粉丝");
							Drawable drawable_frinend = MessageBoxFragment.this.getResources()
							.getDrawable(R.drawable.message_friend_icon);
							drawable_frinend.setBounds(0, 0,
									drawable_frinend.getMinimumWidth(),
									drawable_frinend.getMinimumHeight());
							aQuery.id(R.id.txt_message_friend).getTextView()
							.setCompoundDrawables(drawable_frinend, null, null, null);
							if(card.cardId==1){
								aQuery.id(R.id.btn_follow).text("互相关注");
								aQuery.id(R.id.btn_follow).textColor(Color.parseColor("#888888"));
								aQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_black);
								
								aQuery.id(R.id.btn_follow).tag(card).clicked(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										History card=(History)v.getTag();
										delFriend(card);
									}
								});
							}else{
								aQuery.id(R.id.btn_follow).text("关注");
								aQuery.id(R.id.btn_follow).textColor(Color.parseColor("#ea5840"));
								aQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_red);
								
								aQuery.id(R.id.btn_follow).tag(card).clicked(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										History card=(History)v.getTag();
										addFollow(card);
									}
								});
							}
							
						}else{
							aQuery.id(R.id.txt_message_friend).text("微博好友");
							Drawable drawable_frinend = MessageBoxFragment.this.getResources()
							.getDrawable(R.drawable.message_weibo_icon);
							drawable_frinend.setBounds(0, 0,
									drawable_frinend.getMinimumWidth(),
									drawable_frinend.getMinimumHeight());
							aQuery.id(R.id.txt_message_friend).getTextView()
							.setCompoundDrawables(drawable_frinend, null, null, null);
							if(card.parentNickname.equals("friend")){
								aQuery.id(R.id.btn_follow).text("互相关注");
								aQuery.id(R.id.btn_follow).textColor(Color.parseColor("#888888"));
								aQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_black);
								
								aQuery.id(R.id.btn_follow).tag(card).clicked(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										History card=(History)v.getTag();
										delFriend(card);
									}
								});
							}else if(card.parentNickname.equals("follow")){
								aQuery.id(R.id.btn_follow).text("已关注");
								aQuery.id(R.id.btn_follow).textColor(Color.parseColor("#888888"));
								aQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_black);
								
								aQuery.id(R.id.btn_follow).tag(card).clicked(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										History card=(History)v.getTag();
										delFriend(card);
									}
								});
							}else if(card.parentNickname.equals("stranger")){
								aQuery.id(R.id.btn_follow).text("关注");
								aQuery.id(R.id.btn_follow).textColor(Color.parseColor("#ea5840"));
								aQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_red);
								
								aQuery.id(R.id.btn_follow).tag(card).clicked(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										History card=(History)v.getTag();
										addFollow(card);
									}
								});
							}
						}
					 
					} else {
						//拒绝提醒
						view = getActivity().getLayoutInflater()
								.inflate(R.layout.item_message_reject, null, false);
						aQuery = new AQuery(view);
						if(card.description!=null)
						aQuery.id(R.id.txt_message).text(card.description);
						
						long past = new Date().getTime() - card.time;
						if (past < 10000) {
							
							aQuery.id(R.id.txt_message_Time)
									.text(getString(R.string.circle_soon_ago));
						} else if (past < 1000 * 60) {
							
							long pastSeconds = past / 1000;
							
							aQuery.id(R.id.txt_message_Time).text(
									pastSeconds
											+ getString(R.string.circle_seconds_ago));
							
						} else if (past < 1000 * 60 * 60) {
							
							long pastMinutes = past / 1000 / 60;
							
							aQuery.id(R.id.txt_message_Time).text(
									pastMinutes
											+ getString(R.string.circle_mintues_ago));
							
						} else if (past < 1000 * 60 * 60 * 24) {
							
							long pastHours = past / 1000 / 60 / 60;
							
							aQuery.id(R.id.txt_message_Time).text(
									pastHours
											+ getString(R.string.circle_hours_ago));
							
						}
						aQuery.id(R.id.img_message_Photo).image(card.image, true, true, 250, 0);
					}
				} else {
					view = getActivity().getLayoutInflater()
							.inflate(R.layout.item_message_date, null, false);
					aQuery = new AQuery(view);

					if (card.description != null && !card.description.equals("")) {
						aQuery.id(R.id.txtMessage).text(card.description);
					} else if (card.type.intValue() == 25) {
						aQuery.id(R.id.txtMessage).text("我修改了约局信息，注意查看一下哦！");
					}
					if (card.type.intValue() == 26) {
						aQuery.id(R.id.txtTitle).text("系统通知");
						Drawable drawable_title = MessageBoxFragment.this.getResources()
								.getDrawable(R.drawable.message_msg_icon);
						drawable_title.setBounds(0, 0,
								drawable_title.getMinimumWidth(),
								drawable_title.getMinimumHeight());
						aQuery.id(R.id.txtTitle).getTextView()
								.setCompoundDrawables(drawable_title, null, null, null);
					} else {
						aQuery.id(R.id.txtTitle).text(card.comment);
					}
					if (card.type.intValue() == 28) {
						aQuery.id(R.id.txtTitle).gone();
					} else {
						aQuery.id(R.id.txtTitle).visible();
					}
					aQuery.id(R.id.txtNickname).text(card.nickname);

					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

					aQuery.id(R.id.txtDate).text(
							df.format(new Date(card.time)));

					ImageOptions options = new ImageOptions();
					options.preset=defaultfamanAvatar;
					String avatar = card.avatar;
					if (avatar.endsWith("/0")) {
						avatar = avatar.substring(0, avatar.length() - 1) + "132";
					} else {
						avatar += "!132";
					}

					if (card.avatar.trim().equals("") || card.avatar.trim().equals("http://!132")) {
						aQuery.id(R.id.imgAvatar).tag(card).image(defaultfamanAvatar).clicked(new OnClickListener() {

							@Override
							public void onClick(View v) {
								History card=(History)v.getTag();
								startActivity(new Intent(getActivity(),
										DiaryActivity.class).putExtra(
										"user_id", card.uid).putExtra(
										"user_name",card.nickname));
							}
						});
					} else {
						aQuery.id(R.id.imgAvatar).tag(card).image(avatar, options).clicked(new OnClickListener() {

							@Override
							public void onClick(View v) {
								History card=(History)v.getTag();
								startActivity(new Intent(getActivity(),
										DiaryActivity.class).putExtra(
										"user_id", card.uid).putExtra(
										"user_name",card.nickname));
							}
						});
					}

					view.findViewById(R.id.message_content_layout)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if(card.type == 26){//系统消息
										if(card.parentNickname!=null&&!card.parentNickname.equals("")){
											if(card.parentNickname.equals("user")) {
												startActivity(new Intent(getActivity(),
														DiaryActivity.class)
														.putExtra("user_id", card.postUserId));
											}
											if(card.parentNickname.equals("event")) {
												startActivity(new Intent(getActivity(),
														EventActivity.class).putExtra("type",card.nickname).putExtra("url", card.eventUrl)
														.putExtra("eventid",card.postUserId));
											}
											if(card.parentNickname.equals("poi")){
												startActivity(new Intent(
														getActivity(),
														RestaurantActivity.class).putExtra("poi",card.postUserId));
											}
											if(card.parentNickname.equals("card")){
												startActivity(new Intent(
														getActivity(),
														PostDetailActivity.class).putExtra("card_id",card.postUserId));
											}
											if(card.parentNickname.equals("topic")){
												startActivity(new Intent(
														getActivity(),
														SpecialDetialActivity.class).putExtra("specialid",card.postUserId));
											}
											if(card.parentNickname.equals("appointment")){
												startActivityForResult(new Intent(getActivity(),
														DateDetailActivity.class).putExtra("DateId",card.postUserId),120);
											}
											if(card.parentNickname.equals("h5")){
												startActivity(new Intent(getActivity(),
														EventActivity.class).putExtra("type", "h5")
													.putExtra("url",ResourceTaker.userInfo==null?card.comment:(card.comment + (card.comment.contains("?") ? "&" : "?")+"auth_token="+
														ResourceTaker.userInfo.authToken)));
											}
										}
									}else if(card.type == 27){//话题标签
										startActivity(new Intent(getActivity(),
												TagDetialActivity.class)
												.putExtra("appointment_id", card.postUserId)
												.putExtra("fromDate", true).putExtra("key",card.comment));
									}else if(card.type == 28){//系统更新通知
										startActivity(new Intent(getActivity(),
												EventActivity.class).putExtra("type", "h5")
												.putExtra("url",ResourceTaker.userInfo==null? 
														card.parentNickname :(card.parentNickname + (card.parentNickname.contains("?") ? "&" : "?")+"auth_token="+
														ResourceTaker.userInfo.authToken)));
									}else{
										startActivity(new Intent(getActivity(),
												DateDetailActivity.class)
												.putExtra("DateId", card.postUserId));
									}
								}
							});
					int userlevel=checkUserLevel(card.userexp);
					Drawable drawable_level;
					  switch (userlevel) {
					  case 1:  
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level1); 
					    break;  
					  case 2:  
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level2); 
					    break;  
					  case 3:
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level3); 
					    break;  
					  case 4:  
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level4); 
					    break;  
					  case 5:  
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level5); 
					    break;  
					  case 6:  
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level6); 
					    break;  
					  case 7:  
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level7); 
					    break;  
					  case 8:
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level8); 
					    break;  
					  case 9: 
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level9); 
					    break;
					  default:
						  drawable_level = MessageBoxFragment.this.getResources().getDrawable(
									R.drawable.user_level1);
						  break;
					  } 

					drawable_level.setBounds(0, 0, drawable_level.getMinimumWidth(),
									drawable_level.getMinimumHeight());
							aQuery.id(R.id.txtNickname).getTextView()
									.setCompoundDrawables(null, null, drawable_level, null);
							if(card.uid!=null&&card.uid==100009){
								Drawable drawable_nromeAd = MessageBoxFragment.this.getResources()
										.getDrawable(R.drawable.user_level_admin);
								drawable_nromeAd.setBounds(0, 0,
										drawable_nromeAd.getMinimumWidth(),
										drawable_nromeAd.getMinimumHeight());
								aQuery.id(R.id.txtNickname).getTextView()
										.setCompoundDrawables(null, null, drawable_nromeAd, null);
							}
				}
			}
			return view;
		}
	}

	private void addFollow(final History card) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("auth_token", ResourceTaker.userInfo.authToken);
		params.put("user_id", card.uid);
		params.put("app", "msxx");

		cQuery.ajax(ResourceTaker.getRequestAddFriendURL(), params,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {

							if (json != null
									&& json.getInt("result_code") == 1) {
								card.cardId= 1;
								new ResourceTaker(getActivity())
										.updateFlowFrined(card.id, card.cardId);
								messageadapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	private void delFriend(final History card) {
		
		new CustomPopupDialog(getActivity()).setContent("确定取消关注")
		.setFirstButton("取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		}).setSecondButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("auth_token", ResourceTaker.userInfo.authToken);
				params.put("delete_user_id", card.uid);
				params.put("app", "msxx");
				cQuery.ajax(ResourceTaker.getPostDelFriendURL(), params,
						JSONObject.class, new AjaxCallback<JSONObject>() {
							
							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								try {
									
									if (json != null
											&& json.getInt("result_code") == 1) {
										
										card.cardId=0;
										new ResourceTaker(getActivity())
										.updateFlowFrined(card.id, card.cardId);
										messageadapter.notifyDataSetChanged();
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		}).show();
	
	}
}
