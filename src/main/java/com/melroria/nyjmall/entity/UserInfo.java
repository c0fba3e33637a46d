package com.melroria.nyjmall.entity;

/**
 * @function 用户信息
 */
public class UserInfo {

    public String sid;

    public String score; // 积分

    public String preferentialVolumeAmount;

    public InfoDetail userinfo;

    /**
     * Creates userinfo so it is non-null right after construction. InfoDetail needs an enclosing
     * UserInfo.
     */
    public UserInfo() {
        userinfo = new InfoDetail();
    }

    public class InfoDetail {

        /**
         * @Skey:username String 用户名
         */
        public String username;

        /**
         * @Skey:nickname String 昵称
         */
        public String nickname;

        /**
         * @Skey:sex String 性别 0 保密,1 男,2 女
         */
        public String sex;

        /**
         * @Skey:phone String 手机
         */
        public String phone;

        /**
         * @Skey:userid String 用户编号
         */
        public String userid;

        /**
         * @Skey:birthday String 生日
         */
        public String birthday;

        /**
         * @Skey:userlevelid String 会员等级编号
         */
        public String userlevelid;

        /**
         * @Skey:userlevelname String 会员等级名称
         */
        public String userlevelname;

        /**
         * @Skey:headPortraitUrl String 头像地址
         */
        public String headPortraitUrl;

    }

    /**
     * Maps "0", "1" and "2" to names. Any other input, including null, comes back unchanged; for
     * example "3" returns "3".
     */
    public static String getSexName(String sex) {

        if ("0".equals(sex))
            sex = "保密";

        else if ("1".equals(sex))
            sex = "男";

        else if ("2".equals(sex))
            sex = "女";

        return sex;
    }
}
