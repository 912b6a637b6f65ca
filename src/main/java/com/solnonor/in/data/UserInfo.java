package com.solnonor.in.data;

/**
 * //用户的所有资料
 */
public class UserInfo {
	/**
	 * The fields are not Serializable.
	 */
	public int userId;
	public String phone;
	public int gender = 0;
	public String nickname;
	public boolean weiboLogin = false;// 登陆身份 新浪认证
	public boolean wechatLogin = false;// 登陆身份 微信认证
	public int isOpenPhone = 1;// 是否公开手机
	public int isOpenPosts = 1;// 是否公开图集
	public String avatar;
	public int photoCount = 0;// 图片数量
	public int ateCount = 0;// 吃过的次数
	public int beDesiredCount = 0;// 被点想次数
	public int bePraisedCount = 0;// 被点赞创数
	public int fansCount = 0;// 粉丝数
	public int followCount = 0;// 关注数
	public String introduction;
	public String remark;
	/**
	 * Token held with the profile.
	 */
	public String authToken;
	/**
	 * Starts at 1, matching DateDetail.userExp.
	 */
	public int userExperience = 1;// 用户的经验值

}
