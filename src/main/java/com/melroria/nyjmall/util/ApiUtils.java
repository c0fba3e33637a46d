/*
 * Declares Retrofit 1 service interfaces, one per server endpoint, each with a single ask method.
 * ask returns void and takes a Callback, so the request runs asynchronously and the parsed reply
 * arrives in that callback. A RestAdapter builds the implementation, resolving each @POST path
 * against the endpoint it was given. Every reply type is a BaseEntity, which ActivityCallback
 * checks for a header status before calling onSuccess.
 */
package com.melroria.nyjmall.util;

import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.entity.AccountInfo;
import com.melroria.nyjmall.entity.AddressList;
import com.melroria.nyjmall.entity.AreasInfo;
import com.melroria.nyjmall.entity.CategoryList;
import com.melroria.nyjmall.entity.ConfirmOrderInfo;
import com.melroria.nyjmall.entity.CouponInfo;
import com.melroria.nyjmall.entity.GoodsBaseInfo;
import com.melroria.nyjmall.entity.GoodsEvaluationInfo;
import com.melroria.nyjmall.entity.GoodsSearchList;
import com.melroria.nyjmall.entity.Index;
import com.melroria.nyjmall.entity.OrderList;
import com.melroria.nyjmall.entity.PayInfo;
import com.melroria.nyjmall.entity.StoreCartInfo;
import com.melroria.nyjmall.entity.SubmitOrderInfo;
import com.melroria.nyjmall.entity.UserHead;
import com.melroria.nyjmall.entity.UserInfo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Holds no state or methods and only groups the nested interfaces under one name. In the
 * form-encoded calls, a null argument is left out of the body, and an int is sent as its decimal
 * text.
 */
public class ApiUtils {


    /**
     * 一 公用接口
     */

    // 1 登录
    public interface LoginApi {

        /**
         * Sends the four named fields as a form body and receives the user record inside
         * BaseEntity<UserInfo>.
         */
        @POST("/Account/Login")
        @FormUrlEncoded
        void ask(@Field("username") String username,
                 @Field("password") String password,
                 @Field("sid") String sid,
                 @Field("proxyuid") String proxyuid,
                 Callback<BaseEntity<UserInfo>> callback);

    }

    // 2 注册
    public interface RegisterApi {

        /**
         * The password travels under "pwd" here but under "password" in LoginApi, so the two forms
         * are not interchangeable. A captcha field is added, and the reply type matches login.
         */
        @POST("/Account/Register")
        @FormUrlEncoded
        void ask(@Field("username") String username,
                 @Field("pwd") String pwd,
                 @Field("captcha") String captcha,
                 @Field("sid") String sid,
                 @Field("proxyuid") String proxyuid,
                 Callback<BaseEntity<UserInfo>> callback);

    }


    /**
     * 二 主页面
     */

    // 1 获取首页推荐
    public interface HomeIndexApi {

        /**
         * Only sid is sent; the reply is parsed into Index.
         */
        @POST("/Home/Index")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 Callback<BaseEntity<Index>> callback);

    }

    // 2 商品搜索
    public interface GoodsSearchApi {

        /**
         * page and pagesize select one slice of results, for example page 2 with pagesize 20.
         * isasc, onlystock and the filters are Strings, so the caller supplies their exact text.
         * orderby is an int.
         */
        @POST("/Ware/Search")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("page") int page,
                 @Field("pagesize") int pagesize,
                 @Field("keyword") String keyword,
                 @Field("orderby") int orderby,
                 @Field("isasc") String isasc,
                 @Field("filterattr") String filterattr,
                 @Field("filterprice") String filterprice,
                 @Field("onlystock") String onlystock,
                 @Field("cateid") String cateid,
                 @Field("brandid") String brandid,
                 Callback<BaseEntity<GoodsSearchList>> callback);

    }

    /**
     * 三 个人中心
     */

    // 1 获取个人信息
    public interface GetPersonalInformationApi {

        /**
         * Same UserInfo reply type as login, requested with userid and sid.
         */
        @POST("/UCenter/GetPersonalInformation")
        @FormUrlEncoded
        void ask(@Field("userid") String userid,
                 @Field("sid") String sid,
                 Callback<BaseEntity<UserInfo>> callback);

    }

    // 2 修改个人信息
    public interface EditPersonalInformationApi {

        /**
         * Every profile value, including sex and birthday, is sent as a String. Any argument
         * passed as null is omitted from the form.
         */
        @POST("/UCenter/EditPersonalInformation")
        @FormUrlEncoded
        void ask(@Field("userid") String userid,
                 @Field("sid") String sid,
                 @Field("headerportrait") String headerportrait,
                 @Field("nickname") String nickname,
                 @Field("sex") String sex,
                 @Field("phone") String phone,
                 @Field("birthday") String birthday,
                 Callback<BaseEntity<UserInfo>> callback);

    }

    // 3 获取地址列表
    public interface UCenterGetAddressList {

        /**
         * The reply is parsed into AddressList.
         */
        @POST("/UCenter/GetAddrList")
        @FormUrlEncoded
        void ask(@Field("userid") String userid,
                 @Field("sid") String sid,
                 Callback<BaseEntity<AddressList>> callback);

    }

    // 4 删除地址
    public interface UCenterDeleteAddress {

        /**
         * id names the address to remove. The reply uses the same AddressList type as the list
         * call.
         */
        @POST("/UCenter/DelAddr")
        @FormUrlEncoded
        void ask(@Field("userid") String userid,
                 @Field("sid") String sid,
                 @Field("id") String id,
                 Callback<BaseEntity<AddressList>> callback);

    }

    // 5 地址 省市区 联动
    public interface UCenterGetRegionList {

        /**
         * One endpoint serves every level, chosen by type and the ids given. Unlike the other list
         * calls, the reply is a bare List<AreasInfo> inside BaseEntity.
         */
        @POST("/UCenter/GetRegionList")
        @FormUrlEncoded
        void ask(@Field("type") String type,
                 @Field("provinceid") String provinceid,
                 @Field("cityid") String cityid,
                 @Field("sid") String sid,
                 Callback<BaseEntity<List<AreasInfo>>> callback);

    }

    // 6 修改地址
    public interface UCenterModifyAddress {

        /**
         * Same fields as UCenterAddAddress plus id. The region is sent only as regionid, while the
         * local table in AddressListDao also keeps provinceid and cityid.
         */
        @POST("/UCenter/ModifyAddr")
        @FormUrlEncoded
        void ask(@Field("userid") String userid,
                 @Field("sid") String sid,
                 @Field("id") String id,
                 @Field("name") String name,
                 @Field("mobile") String mobile,
                 @Field("phone") String phone,
                 @Field("fulladdress") String fulladdress,
                 @Field("addressdetail") String addressdetail,
                 @Field("addressdefault") String addressdefault,
                 @Field("email") String email,
                 @Field("regionid") String regionid,
                 Callback<BaseEntity<AddressList>> callback);

    }

    // 8 添加地址
    public interface UCenterAddAddress {

        /**
         * Same as UCenterModifyAddress but without an id.
         */
        @POST("/UCenter/AddAddr")
        @FormUrlEncoded
        void ask(@Field("userid") String userid,
                 @Field("sid") String sid,
                 @Field("name") String name,
                 @Field("mobile") String mobile,
                 @Field("phone") String phone,
                 @Field("fulladdress") String fulladdress,
                 @Field("addressdetail") String addressdetail,
                 @Field("addressdefault") String addressdefault,
                 @Field("email") String email,
                 @Field("regionid") String regionid,
                 Callback<BaseEntity<AddressList>> callback);

    }

    // 9 用户中心账户信息
    public interface UCenterAccountInfoApi {

        /**
         * The reply is parsed into AccountInfo.
         */
        @POST("/UCenter/Me")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("userid") String userid,
                 Callback<BaseEntity<AccountInfo>> callback);

    }

    /**
     * 四 用户中心
     */

    // 1 获取订单列表
    public interface GetOrderListApi {

        /**
         * orderstate is an int filter, the time bounds are plain strings, and page with pagesize
         * picks the slice returned.
         */
        @POST("/UCenter/GetOrderList")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("userid") String userid,
                 @Field("orderstate") int orderstate,
                 @Field("startaddtime") String startaddtime,
                 @Field("endaddtime") String endaddtime,
                 @Field("page") int page,
                 @Field("pagesize") int pagesize,
                 Callback<BaseEntity<OrderList>> callback);

    }

    // 2 取消订单
    public interface UCenterCancelOrderApi {

        /**
         * Uses the raw BaseEntity type, so only the header in the reply is available to the
         * callback.
         */
        @POST("/UCenter/CancelOrder")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("userid") String userid,
                 @Field("oid") String oid,
                 Callback<BaseEntity> callback);

    }

    // 4 删除订单
    public interface UCenterDeleteOrderApi {

        /**
         * Same fields and reply shape as UCenterCancelOrderApi; only the path differs.
         */
        @POST("/UCenter/DeleteOrder")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("userid") String userid,
                 @Field("oid") String oid,
                 Callback<BaseEntity> callback);

    }

    /**
     * 五 购物车主页
     */

    // 1 添加商品
    public interface CartsAddProduct {

        /**
         * buynum is an int here, and the reply is the updated StoreCartInfo.
         */
        @POST("/Carts/AddProduct")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("userid") String userid,
                 @Field("pid") String pid,
                 @Field("buynum") int buynum,
                 @Field("refeeid") String refeeid,
                 Callback<BaseEntity<StoreCartInfo>> callback);

    }

    // 2 获取购物车
    public interface CartsGetMyCart {

        /**
         * selected is passed through as text. The reply uses the same StoreCartInfo type as the
         * other cart calls.
         */
        @POST("/Carts/GetMyCart")
        @FormUrlEncoded
        void ask(@Field("userid") String userid,
                 @Field("sid") String sid,
                 @Field("selected") String selected,
                 Callback<BaseEntity<StoreCartInfo>> callback);

    }

    // 3 改变商品数量
    public interface CartsChangeMyCart {

        /**
         * Unlike CartsAddProduct, buynum is a String here, so the caller formats the number
         * itself.
         */
        @POST("/Carts/ChangeProductCount")
        @FormUrlEncoded
        void ask(@Field("userid") String userid,
                 @Field("sid") String sid,
                 @Field("pid") String pid,
                 @Field("buynum") String buynum,
                 @Field("selected") String selected,
                 Callback<BaseEntity<StoreCartInfo>> callback);

    }

    // 4 删除商品
    public interface CartsDelete {

        /**
         * Identifies the product by pid and resends selected; the reply is a StoreCartInfo.
         */
        @POST("/Carts/DelProduct")
        @FormUrlEncoded
        void ask(@Field("userid") String userid,
                 @Field("sid") String sid,
                 @Field("pid") String pid,
                 @Field("selected") String selected,
                 Callback<BaseEntity<StoreCartInfo>> callback);

    }

    /**
     * 六 商品站内
     */

    // 1 获取商品基本信息
    public interface GoodsBase {

        /**
         * goodsid selects the product; the reply is parsed into GoodsBaseInfo.
         */
        @POST("/Ware/Product")
        @FormUrlEncoded
        void ask(@Field("userid") String userid,
                 @Field("sid") String sid,
                 @Field("goodsid") String goodsid,
                 Callback<BaseEntity<GoodsBaseInfo>> callback);

    }

    /**
     * 6 优惠券
     */

    // 1 领取优惠券
    public interface CouponGetCoupon {

        /**
         * All three coupon calls share the CouponInfo reply type.
         */
        @POST("/Coupon/GetCoupon")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("userid") String userid,
                 @Field("coupontypeid") String coupontypeid,
                 Callback<BaseEntity<CouponInfo>> callback);

    }

    // 2 获取优惠券领取列表
    public interface CouponGetCouponList {

        /**
         * state is sent as text and selects which coupons are listed.
         */
        @POST("/Coupon/GetCouponList")
        @FormUrlEncoded
        void ask(@Field("userid") String userid,
                 @Field("sid") String sid,
                 @Field("state") String state,
                 Callback<BaseEntity<CouponInfo>> callback);

    }

    // 3 获取优惠券发放列表
    public interface CouponGetCouponGrantList {

        /**
         * Scoped by wareid and shopid.
         */
        @POST("/Coupon/GetSendingCoupon")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("userid") String userid,
                 @Field("wareid") String wareid,
                 @Field("shopid") String shopid,
                 Callback<BaseEntity<CouponInfo>> callback);

    }

    /**
     * 7 UCenter
     */

    // 1 UCenterUploadApi
    public interface UCenterUploadApi {

        /**
         * Multipart body: the TypedFile part carries the file's bytes under its own mime type.
         * operation is appended to the URL query string, not placed in the body. The reply is a
         * raw BaseEntity.
         */
        @Multipart
        @POST("/UCenter/Upload")
        void ask(@Part("file") TypedFile file,
                 @Query("operation") String operation,
                 Callback<BaseEntity> callback);

    }

    // 2 UploadApi
    public interface UHeadPortraitApi {


        /**
         * Same path as UCenterUploadApi, but sid, userid and type travel as multipart parts beside
         * the file, and the reply is typed as UserHead.
         */
        @Multipart
        @POST("/UCenter/Upload")
        void ask(@Part("sid") String sid,
                 @Part("userid") String userid,
                 @Part("type") int type,
                 @Part("file") TypedFile file,
                 Callback<BaseEntity<UserHead>> callback);

    }

    /**
     * 订单相关
     */
    // 1 ConfirmOrder
    public interface OrderConfirmOrderApi {

        /**
         * The reply is parsed into ConfirmOrderInfo.
         */
        @POST("/Order/ConfirmOrder")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("userid") String userid,
                 @Field("selected") String selected,
                 @Field("shipaddrid") String shipaddrid,
                 @Field("payname") String payname,
                 Callback<BaseEntity<ConfirmOrderInfo>> callback);

    }

    // 2 SubmitOrder
    public interface OrderSubmitOrderApi {

        /**
         * Carries the ConfirmOrder fields plus couponselected, the int paycreditcount, besttime
         * and buyerremark. The reply is parsed into SubmitOrderInfo.
         */
        @POST("/Order/SubmitOrder")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("userid") String userid,
                 @Field("selected") String selected,
                 @Field("shipaddrid") String shipaddrid,
                 @Field("payname") String payname,
                 @Field("couponselected") String couponselected,
                 @Field("paycreditcount") int paycreditcount,
                 @Field("besttime") String besttime,
                 @Field("buyerremark") String buyerremark,
                 Callback<BaseEntity<SubmitOrderInfo>> callback);

    }

    // 3 GetPayList
    public interface OrderGetPayListApi {

        /**
         * Only sid is sent, and the reply reuses the ConfirmOrderInfo type.
         */
        @POST("/Order/GetPayList")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 Callback<BaseEntity<ConfirmOrderInfo>> callback);

    }

    // 4 pay
    public interface OrderPayApi {

        /**
         * The path segment is lowercase "pay". oids is a single String, and the reply is PayInfo.
         */
        @POST("/Order/pay")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("userid") String userid,
                 @Field("payname") String payname,
                 @Field("oids") String oids,
                 Callback<BaseEntity<PayInfo>> callback);

    }

    /**
     * 商品评论模块
     */

    // 1 GetReviewProduct
    public interface WareGetReviewProduct {

        /**
         * type is an int filter, and page with pagesize choose the slice of reviews.
         */
        @POST("/Ware/GetReviewProduct")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("pid") String pid,
                 @Field("type") int type,
                 @Field("page") int page,
                 @Field("pagesize") int pagesize,
                 Callback<BaseEntity<GoodsEvaluationInfo>> callback);

    }

    // 2 ReviewProduct
    public interface UCenterEvaluationApi {

        /**
         * star is an int. The raw BaseEntity reply exposes only its header.
         */
        @POST("/UCenter/ReviewProduct")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 @Field("userid") String userid,
                 @Field("orderid") String orderid,
                 @Field("recordid") String recordid,
                 @Field("star") int star,
                 @Field("msg") String msg,
                 Callback<BaseEntity> callback);

    }

    /**
     * 产品分类接口
     */

    // 1 GetCategory
    public interface HomeCategoryApi {

        /**
         * Only sid is sent; the reply is parsed into CategoryList.
         */
        @POST("/Home/Category")
        @FormUrlEncoded
        void ask(@Field("sid") String sid,
                 Callback<BaseEntity<CategoryList>> callback);

    }

}
