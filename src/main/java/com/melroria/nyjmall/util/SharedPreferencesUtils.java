/*
 * Stores and reads app settings through Android SharedPreferences, spread over four named files: a
 * device session id, the logged-in user's profile fields, login and search history strings, a list
 * display flag and a shop id. The methods shown all read the static application saved by init, so
 * init must run before any of them. The user file holds both the session id and the profile, so
 * clearing it also drops the session id, and the next getSid makes a new one. Each write uses
 * commit, which writes to disk before returning.
 */
package com.melroria.nyjmall.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melroria.nyjmall.base.MallApplication;
import com.melroria.nyjmall.entity.UserInfo;

import java.util.UUID;

public class SharedPreferencesUtils {

	private final static String TAG = SharedPreferencesUtils.class.getSimpleName();

	/**
	 * Set only by init; the other methods dereference it, so calling one of them first throws
	 * NullPointerException.
	 */
	private static MallApplication application;

	private static SharedPreferencesUtils mInstance = null;

	/**
	 * 初始化
	 * 
	 * @param app 应用程序上下文
	 */
	public static synchronized void init(MallApplication app) {
		application = app;
	}
	
	public static String getSid() {
		SharedPreferences sharePreference = application.getSharedPreferences("spTypeUserInfo", Context.MODE_PRIVATE);
		String sid = sharePreference.getString("spKeySID", "");
		if (StringUtils.isBlank(sid)) {
			// A random UUID without its four hyphens leaves 32 hex characters; it is stored so
			// later calls return the same value until the user file is cleared.
			sid = UUID.randomUUID().toString().replace("-", "");
			SharedPreferences.Editor editor = sharePreference.edit();
			editor.putString("spKeySID", sid);
			editor.commit();
		}
		return sid;
	}
	
	public static String getUserId() {
		UserInfo userInfo = getUserInformation();
		String userId = "";
		// Empty string, not null, when no user is stored, since getUserInformation returns null
		// for a blank stored user id.
		if (userInfo != null) {
			userId = userInfo.userinfo.userid;
		}
		return userId;
	}

	public static void setUserInformation(Object object) {
		// The argument must be a UserInfo whose userinfo member is not null, or the cast or the
		// field reads throw.
		UserInfo entity = (UserInfo) object;
		SharedPreferences sharePreference = application.getSharedPreferences("spTypeUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreference.edit();

		// putString skips null fields, so a null value here leaves whatever that key held from an
		// earlier save.
		putString(editor, "spKeyUserInfoUserid", entity.userinfo.userid);
		putString(editor, "spKeyUserInfoUsername", entity.userinfo.username);
		putString(editor, "spKeyUserInfoNickname", entity.userinfo.nickname);
		putString(editor, "spKeyUserInfoHeadportraiturl", entity.userinfo.headPortraitUrl);
		putString(editor, "spKeyUserInfoUserlevelid", entity.userinfo.userlevelid);
		putString(editor, "spKeyUserInfoUserlevelname", entity.userinfo.userlevelname);
		putString(editor, "spKeyUserInfoSex", entity.userinfo.sex);
		putString(editor, "spKeyUserInfoPhone", entity.userinfo.phone);
		putString(editor, "spKeyUserInfoBirthday", entity.userinfo.birthday);
		putString(editor, "spKeyUserInfoScore", entity.score);
		putString(editor, "spKeyUserInfoPreferentialvolumeamount", entity.preferentialVolumeAmount);
		putString(editor, "spKeyUserInfoSid", entity.sid);

		editor.commit();
	}

	public static UserInfo getUserInformation() {
		UserInfo entity = new UserInfo();

		SharedPreferences sharePreference = application.getSharedPreferences("spTypeUserInfo", Context.MODE_PRIVATE);
		entity.userinfo.userid = sharePreference.getString("spKeyUserInfoUserid", "");
		entity.userinfo.username = sharePreference.getString("spKeyUserInfoUsername", "");
		entity.userinfo.nickname = sharePreference.getString("spKeyUserInfoNickname", "");
		entity.userinfo.headPortraitUrl = sharePreference.getString("spKeyUserInfoHeadportraiturl", "");
		entity.userinfo.userlevelid = sharePreference.getString("spKeyUserInfoUserlevelid", "");
		entity.userinfo.userlevelname = sharePreference.getString("spKeyUserInfoUserlevelname", "");
		entity.userinfo.sex = sharePreference.getString("spKeyUserInfoSex", "");
		entity.userinfo.phone = sharePreference.getString("spKeyUserInfoPhone", "");
		entity.userinfo.birthday = sharePreference.getString("spKeyUserInfoBirthday", "");
		entity.score = sharePreference.getString("spKeyUserInfoScore", "");
		entity.preferentialVolumeAmount = sharePreference.getString("spKeyUserInfoPreferentialvolumeamount", "");
		entity.sid = sharePreference.getString("spKeyUserInfoSid", "");

		// A blank user id counts as no saved user, so callers get null even when other fields were
		// stored.
		if (StringUtils.isBlank(entity.userinfo.userid)) {
			entity = null;
		}
		return entity;
	}

	public static void clearUserInformation() {
		SharedPreferences sharePreference = application.getSharedPreferences("spTypeUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreference.edit();
		// Clears the whole user file, which holds spKeySID as well as the profile keys.
		editor.clear();
		editor.commit();
	}
	
	public static void clearBDUpdateInformation() {
		SharedPreferences sharePreference = application.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreference.edit();
		editor.clear();
		editor.commit();
	}

	public static void setLoginUsernameHistory(String text) {
		// The common-info file used by this and the next settings is not touched by
		// clearUserInformation.
		SharedPreferences sharePreference = application.getSharedPreferences("spTypeCommonInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreference.edit();
		editor.putString("spKeyLoginUsernameHistory", text);
		editor.commit();
	}

	public static String getLoginUsernameHistory() {
		SharedPreferences sharePreference = application.getSharedPreferences("spTypeCommonInfo", Context.MODE_PRIVATE);
		return sharePreference.getString("spKeyLoginUsernameHistory", "");
	}

	public static void setSearchGoodsKeywordHistory(String text) {
		SharedPreferences sharePreference = application.getSharedPreferences("spTypeCommonInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreference.edit();
		editor.putString("spKeySearchGoodsKeywordHistory", text);
		editor.commit();
	}

	public static String getSearchGoodsKeywordHistory() {
		SharedPreferences sharePreference = application.getSharedPreferences("spTypeCommonInfo", Context.MODE_PRIVATE);
		return sharePreference.getString("spKeySearchGoodsKeywordHistory", "");
	}

	public static void setGoodsListGalanceModel(boolean flag) {
		SharedPreferences sharePreference = application.getSharedPreferences("spTypeCommonInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreference.edit();
		editor.putBoolean("spKeyGoodsListGalanceModel", flag);
		editor.commit();
	}

	public static boolean getGoodsListGalanceModel() {
		SharedPreferences sharePreference = application.getSharedPreferences("spTypeCommonInfo", Context.MODE_PRIVATE);
		// Defaults to true until a value has been saved.
		return sharePreference.getBoolean("spKeyGoodsListGalanceModel", true);
	}

	private static void putString(SharedPreferences.Editor editor, String key, String value) {
		// Null values are skipped rather than stored, so the key keeps its old value or stays
		// absent.
		if (value != null)
			editor.putString(key, value);
	}
	public static void setShopuid(String text) {
		// Kept in its own file, so neither clear method removes it.
		SharedPreferences sharePreference = application.getSharedPreferences("shoppinginfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreference.edit();
		editor.putString("shopuid", text);
		editor.commit();
	}

	public static String getShopuid() {
		SharedPreferences sharePreference = application.getSharedPreferences("shoppinginfo", Context.MODE_PRIVATE);
		return sharePreference.getString("shopuid", "");
	}

}
