/*
 * Keeps references to the child views of one post card in a RecyclerView so that the adapter can
 * bind data without looking views up again. The constructor stores the layout tag and looks up
 * widgets by resource id only when the tag is 2. For any other tag, every view field stays null.
 * Code that reads these fields must check the tag first.
 */
package com.solnonor.in.newwidget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinor.util.CustomTagShowingImageView;
import com.solnonor.in.R;

public class MyPostViewHolder extends RecyclerView.ViewHolder{

	public ImageView cardAvatar;
	public Button btnLike, btnShare, btnComment,btnDetail,btnAddFriend;
	public TextView textViewOwnerComment, txtTime,txtShowAllComment;
	public FrameLayout layoutHadEatTutorial,layoutWantEatTutorial, layout_PostComment_tutorial;
	public LinearLayout layoutComments, layoutSocial, layoutScore,layoutMore,layoutUserInfo,layoutWant;
	public ImageView dividerWant;
	public ImageView imageViewCommentDrive,cardLaber;
	public RelativeLayout textcomment_relativeLayout;
	public ImageButton btnMore;
	/**
	 * The layout variant passed in by whoever creates the holder. Only the value 2 makes the
	 * constructor look up any views.
	 */
	public int tag;
	public TextView cardNickName,txtOwnerComment;
	public TextView txtTimeType;
	public ImageView imgType;
	public CustomTagShowingImageView imgDish;
	public ImageView imageuserlevel;
	public ImageView imageOwercommentline;
	public FrameLayout LayoutRestname;
	
	/**
	 * The super call must run first: it stores itemView in RecyclerView.ViewHolder, and the
	 * adapter later recycles the holder through it.
	 */
	public MyPostViewHolder(View itemView, int tag) {
		super(itemView);
		this.tag = tag;
		// For a tag other than 2, the holder wraps itemView but every view field below stays null.
		// Inside this branch, findViewById returns null for any id missing from the inflated
		// layout. Each cast throws ClassCastException if the layout declares a different widget
		// type under that id.
		if(tag==2){
			cardAvatar = (ImageView) itemView.findViewById(R.id.card_avatar);
			layout_PostComment_tutorial = (FrameLayout) itemView.findViewById(R.id.layout_PostComment_tutorial);
			btnMore = (ImageButton) itemView.findViewById(R.id.btnMore);
			layoutMore = (LinearLayout) itemView.findViewById(R.id.layoutMore);
			cardNickName=(TextView)itemView.findViewById(R.id.card_nick_name);
			txtOwnerComment=(TextView) itemView.findViewById(R.id.txtOwnerComment);
			layoutUserInfo = (LinearLayout) itemView.findViewById(R.id.layoutUserInfo);
			txtTime = (TextView) itemView.findViewById(R.id.txtTime);
			cardLaber = (ImageView) itemView.findViewById(R.id.card_laber);
			textViewOwnerComment = (TextView) itemView.findViewById(R.id.textview_ownercomment);
			txtShowAllComment = (TextView) itemView.findViewById(R.id.txtShowAllComment);
			imageOwercommentline=(ImageView)itemView.findViewById(R.id.iamge_comment_line);
			imageViewCommentDrive = (ImageView) itemView.findViewById(R.id.imageview_comment_drive);
			layoutSocial = (LinearLayout) itemView.findViewById(R.id.layoutSocial);
			layoutWant = (LinearLayout) itemView.findViewById(R.id.layoutWant);
			layoutComments = (LinearLayout) itemView.findViewById(R.id.layoutComments);
			layoutScore = (LinearLayout) itemView.findViewById(R.id.layoutScore);
			btnLike = (Button) itemView.findViewById(R.id.btnLike);
			btnComment = (Button) itemView.findViewById(R.id.btn_comment);
			layoutHadEatTutorial=(FrameLayout)itemView.findViewById(R.id.layout_hadeat_tutorial);
			layoutWantEatTutorial=(FrameLayout)itemView.findViewById(R.id.layout_wanteat_tutorial);
			btnShare = (Button) itemView.findViewById(R.id.btnShare);
			txtTimeType=(TextView)itemView.findViewById(R.id.txttimetype);
			imgType=(ImageView)itemView.findViewById(R.id.imgType);
			btnAddFriend = (Button)itemView.findViewById(R.id.btnAddFriend);
			btnDetail = (Button) itemView.findViewById(R.id.btnDetail);
			// The layout must declare this id with the CustomTagShowingImageView class itself (or
			// a subclass), not a plain ImageView, or the cast fails.
			imgDish = (CustomTagShowingImageView) itemView.findViewById(R.id.imgDish);
		   imageuserlevel=(ImageView)itemView.findViewById(R.id.image_userlevel);
		}

	}

}
