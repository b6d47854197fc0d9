package com.privenex.parent.contract;

import android.content.Context;

import com.privenex.parent.R;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.ContactsInfo;
import com.privenex.parent.bean.User;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;

import java.util.List;
import java.util.Map;

/**
 * Base for the request layer. Each method here only checks its arguments and never sends a request
 * or calls the callback. Bad input shows up as a thrown EmptyException before any network work,
 * not as a callback error. Methods with empty bodies accept any values. An override that does not
 * call super loses whatever checks the base method has.
 */
public abstract class HttpContract {
    /**
     * 设备注册
     *
     * @param device_unique 设备唯一标识
     * @param device_token  推送token
     * @param device        设备
     * @param system_ver    系统版本
     * @param device_type   设备类型
     * @param is_umeng      是否友盟
     * @param mobile_brand  手机品牌
     * @param callback      回调
     * @param mContext      上下文
     * @throws EmptyException 空异常
     */
    public void RegisterDevice(String device_unique, String device_token, String device, String system_ver, String device_type,
                               String is_umeng, String mobile_brand, ViewContract.View.ViewRegDevice callback, Context mContext)
            throws EmptyException {

    }


    /**
     * 设备注册
     *
     * @param device_id    设备ID
     * @param device_token 推送token
     * @param callback     回调
     * @throws EmptyException 空异常
     */
    public void NewRegisterDevice(String device_id, String device_token, Context mContext,
                                  ViewContract.View.ViewRegDevice callback) throws EmptyException {

    }


    /**
     * 获取融云IM token
     *
     * @param device_id 设备ID
     * @param callback  回调
     * @throws EmptyException 空异常
     */
    public void getRongCloudImToken(String device_id, String type, ViewContract.View.ViewRegDevice callback, Context mContext)
            throws EmptyException {

    }


    /**
     * @param emailName   邮箱
     * @param pass        密码
     * @param confirmPass 确认密码
     * @param deviceId    设备ID
     * @param lang        语言
     * @param callback    回调
     * @throws EmptyException 空异常
     */
    public void Register(String emailName, String pass, String confirmPass, String deviceId, String lang,
                         ViewContract.View.ViewRegister callback, Context mContext) throws EmptyException {

    }

    /**
     * 登录
     *
     * @param c_code   区域码
     * @param mobile   登录账号
     * @param pass     登录密码
     * @param deviceId 设备ID
     * @param callback 回调
     * @param mContext 上下文
     * @throws EmptyException
     */
    public void Login(Context mContext, String c_code, String mobile, String pass, String deviceId,
                      ViewContract.View.ViewLogin<User> callback) throws EmptyException {
    }

    /**
     * 自动登录
     *
     * @param token    令牌
     * @param callback 回调
     * @param mContext 上下文
     * @throws EmptyException
     */
    public void All(Context mContext, String required, String token, String behavior,
                    ViewContract.View.ViewLogin<User> callback) throws EmptyException {
    }

    /**
     * @param mContext context
     * @param callback callback
     * @throws EmptyException
     */
    public void CheckMobileCode(Context mContext, String c_code, String mobile, String code, int scene,
                                ViewContract.View.ViewRegister callback) throws EmptyException {
    }

    /**
     * 重新设置密码
     *
     * @param mContext
     * @param c_code
     * @param v_code
     * @param mobile
     * @param password
     * @param repassword
     * @param callback
     */
    public void SetPassword(Context mContext, String c_code, String v_code, String mobile, String password,
                            String repassword, String device_id, String scene,
                            ViewContract.View.ViewCheckForgetPassword callback) throws EmptyException {
    }

    /**
     * 第三方登录
     *
     * @param mContext
     * @param auth_token
     * @param device_id
     * @param callback
     */
    public void ThirdPartyLogin(Context mContext, String auth_token, String third_party_id, String device_id, String plat_info,
                                ViewContract.View.ViewLogin<User> callback) throws EmptyException {
    }

    /**
     * 绑定第三方账号
     * @param mContext
     * @param c_code
     * @param mobile
     * @param tp_incr_id
     * @param deviceId
     * @param callback
     * @throws EmptyException
     */
    public void BindThirdPartyUser(Context mContext, String c_code, String mobile, String tp_incr_id, String deviceId,
                                   ViewContract.View.ViewLogin<User> callback) throws EmptyException {
    }

    /**
     * 取得忘记密码的验证码
     *
     * @param emailName 邮箱
     * @param lang      语言
     * @param callback  回调
     * @param mContext  上下文
     * @throws EmptyException
     */
    public void ForgetPassword(Context mContext, String emailName, String lang, ViewContract.View.ViewForgetPassword callback)
            throws EmptyException {
        // Emptiness is checked before format, so a blank field gets the "fill in" message instead
        // of a format error. lang is not checked.
        if (StringUtils.isEmpty(emailName)) {
            // The text comes from string resources, so mContext must be non-null, and the message
            // follows the app's locale.
            throw new EmptyException(mContext.getResources().getString(R.string.toast_login_donot));
        }
        // Reached only for a non-empty value. Whatever SystemTool.isEmail accepts passes, and
        // nothing stricter is applied here.
        if (!SystemTool.isEmail(emailName)) {
            throw new EmptyException(mContext.getResources().getString(R.string.toast_email_format_error));
        }
    }

    /**
     * 检测验证码是否正确
     *
     * @param emailName
     * @param code
     * @param callback
     */
    public void CheckVerifyCode(String emailName, String code, ViewContract.View.ViewCheckVerifyCode callback, Context mContext)
            throws EmptyException {
        // Only the code is required. An empty emailName still passes this method.
        if (StringUtils.isEmpty(code)) {
            // This message is a string literal, not a resource, so it is the same in every locale
            // and does not need mContext.
            throw new EmptyException("请输入验证码");
        }
    }

    /**
     * 检测验证码是否正确/修改密码
     *
     * @param emailName
     * @param password   新密码
     * @param repassword 确认密码
     * @param code       验证码
     * @param callback
     */
    public void CheckForgetPassword(Context mContext, String emailName, String password, String repassword, String code,
                                    ViewContract.View.ViewCheckForgetPassword callback) throws EmptyException {
        // Both fields must be present before they are compared. A filled password with an empty
        // repassword is reported as a missing field, not as a mismatch.
        if (StringUtils.isEmpty(password) || StringUtils.isEmpty(repassword)) {
            throw new EmptyException(mContext.getResources().getString(R.string.toast_login_donot));
        }
        // equals runs on password, which has passed the empty check. The match is exact and
        // case-sensitive: "Abc" against "abc" fails, and so does a trailing space.
        if (!password.equals(repassword)) {
            throw new EmptyException(mContext.getResources().getString(R.string.toast_password_donot_match));
        }
        // The code is checked last. With mismatched passwords and no code, the mismatch message is
        // thrown first. Only emptiness is tested, not length or characters.
        if (StringUtils.isEmpty(code)) {
            throw new EmptyException("请输入验证码");
        }
    }

    /**
     * 绑定设备
     *
     * @param parents_device_id
     * @param parents_user_id
     * @param children_device_id
     * @param mContext
     * @throws EmptyException
     */
    public void BindingReg(String parents_device_id, String parents_user_id, String children_device_id, String device_name,
                           String device_type, String token, ViewContract.View.ViewBind callback, Context mContext)
            throws EmptyException {
    }


    /**
     * 获取首页数据
     *
     * @param deviceId
     * @param token
     * @param callback
     * @param mContext
     */
    public void SelectHome(String deviceId, String language, String token, ViewContract.View.ViewHome callback, Context mContext)
            throws EmptyException {
    }

    /**
     * 应用版本更新接口
     *
     * @param type
     * @param version
     * @param token
     * @param callback
     * @throws EmptyException
     */
    public void SelectVersionName(String type, String version, String token, ViewContract.View.ViewHomeVersion callback,
                                  Context mContext, String deviceId) throws EmptyException {
    }

    /**
     * 受控应用列表
     *
     * @param childrenDeviceId
     * @param mContext
     * @throws EmptyException
     */
    public void SelectRestrictsApps(String childrenDeviceId, String token, ViewContract.View.ViewRestrictsApps callback,
                                    Context mContext) throws EmptyException {
    }

    /**
     * 取所有应用列表
     * @param childrenDeviceId
     * @param token
     * @param callback
     * @param mContext
     */
    public void SelectRestrictsAppsAll(String childrenDeviceId, String token, ViewContract.View.ViewRestrictsApps callback,
                                       Context mContext) throws EmptyException {
        // Unlike SelectRestrictsApps, this variant rejects an empty child device ID up front.
        // token is still accepted as given.
        if (StringUtils.isEmpty(childrenDeviceId)) {
            throw new EmptyException("孩子不存在");
        }
    }

    /**
     * 限制列表中的APP
     *
     * @param type
     * @param device_id
     * @param is_control
     * @param groupId
     * @param token
     * @param mContext
     */
    public void DeleteRestrictsApps(String type, String device_id, String is_control, String groupId, String is_control_app_id,
                                    String cancle_control_app_id, String token, ViewContract.View.ViewRestrictsAppDelete callback,
                                    Context mContext) {
    }


    /**
     * 通讯录列表
     *
     * @param childrenDeviceId
     * @param mContext
     * @throws EmptyException
     */
    public void SelectContactList(String childrenDeviceId, String token, ViewContract.View.ViewContacts callback,
                                  Context mContext) throws EmptyException {
    }

    /**
     * 手动一键收集
     *
     * @param deviceId
     * @param mContext
     */
    public void CollectUserCont(String deviceId, String userId, List<ContactsInfo> addList,
                                ViewContract.View.ViewContacts callback, Context mContext) {
    }

    /**
     * 添加联系人
     *
     * @param token
     * @param addList
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void AddContactList(String deviceId, List<ContactsInfo> addList, String token, ViewContract.View.ViewContacts callback,
                               Context mContext) throws EmptyException {
        // Only the list itself is tested, as ListUtils.isEmpty defines emptiness. The ContactsInfo
        // entries are not inspected, and deviceId and token may be empty.
        if (ListUtils.isEmpty(addList)) {
            throw new EmptyException("请选择通讯录");
        }
    }

    /**
     * 删除通讯录
     *
     * @param phoneBookId
     * @param token
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void DeleteContact(String phoneBookId, String token, ViewContract.View.ViewDeleteContacts callback, Context mContext)
            throws EmptyException {
    }

    /**
     * 编辑通讯录
     *
     * @param contactId
     * @param head_img
     * @param phone_num
     * @param contact_name
     * @param childDeviceId
     * @param token
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void UpdateHead(String contactId, String head_img, String phone_num, String contact_name,
                           String childDeviceId, String token, ViewContract.View.ViewDeleteContacts callback, Context mContext)
            throws EmptyException {
    }
    /**
     * 拨号记录
     *
     * @param deviceId
     * @param mContext
     * @throws EmptyException
     */
    public void SelectCallInterception(String deviceId, String token, ViewContract.View.ViewInterception callback,
                                       Context mContext) throws EmptyException {
    }

    /**
     * 短信记录
     *
     * @param deviceId
     * @param mContext
     * @throws EmptyException
     */
    public void SelectSmsInterception(String deviceId, String token, ViewContract.View.ViewInterception callback,
                                      Context mContext) throws EmptyException {
    }

    /**
     * 拨号记录修改
     *
     * @param deviceId
     * @param mContext
     * @throws EmptyException
     */
    public void UpdateInterception(String deviceId, String oper, String token, ViewContract.View.ViewInterceptionUpdate callback,
                                   Context mContext) throws EmptyException {
    }

    /**
     * 删除短信
     *
     * @param childDeviceId
     * @param token
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void DeleteSms(String childDeviceId, String token, ViewContract.View.ViewInterceptionDelete callback, Context mContext)
            throws EmptyException {
    }
    /**
     * 获取书签列表
     *
     * @param deviceId
     * @param token
     * @param type
     * @param mContext
     * @throws EmptyException
     */
    public void getBookmarkInfo(String deviceId, String token, Integer type, ViewContract.View.ViewMarker callback,
                                Context mContext) throws EmptyException {
    }

    /**
     * 编辑书签
     *
     * @param markerId
     * @param markerTitle
     * @param markerAdress
     * @param pic
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void UpdateMarker(String markerId, String markerTitle, String markerAdress, String pic, String token,
                             String review_status, ViewContract.View.ViewUpdateMarker callback, Context mContext)
            throws EmptyException {
    }

    /**
     * 编辑标签的图标
     *
     * @param markerId
     * @param head_img
     * @param callback
     * @param mContext
     */
    public void UpdateMarkerHead(String markerId, String head_img, ViewContract.View.ViewUpdateMarker callback, Context mContext)
            throws EmptyException {
    }

    /**
     * 新增标签
     *
     * @param markerTitle
     * @param markerAdress
     * @param deviceId
     * @param head_img
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void AddMarker(String markerTitle, String markerAdress, String deviceId, String head_img, String token,
                          ViewContract.View.ViewUpdateMarker callback, Context mContext) throws EmptyException {
    }

    /**
     * 删除书签
     *
     * @param markerId
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void DeleteMarker(String markerId, String token, ViewContract.View.ViewUpdateMarker callback, Context mContext)
            throws EmptyException {
    }

    /**
     * 应用统计列表
     *
     * @param childDeviceId
     * @param mContext
     * @throws EmptyException
     */
    public void SelectAppTime(String childDeviceId, String token, ViewContract.View.ViewWebRecords callback, Context mContext)
            throws EmptyException {
    }

    /**
     * 删除应用统计列表
     *
     * @param deviceId
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void DeleteAppTime(String deviceId, String token, ViewContract.View.ViewDeleteWebRecords callback, Context mContext)
            throws EmptyException {
    }

    /**
     * 网页记录列表
     *
     * @param deviceId
     * @param mContext
     * @throws EmptyException
     */
    public void SelectWebHistory(String deviceId, String token, ViewContract.View.ViewWebRecords callback, Context mContext)
            throws EmptyException {
    }

    /**
     * 删除网页记录列表
     *
     * @param deviceId
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void DeleteWebHistory(String deviceId, String token, ViewContract.View.ViewDeleteWebRecords callback, Context mContext)
            throws EmptyException {
    }

    /**
     * 游戏社交列表
     *
     * @param deviceId
     * @param lang
     * @param mContext
     * @throws EmptyException
     */
    public void SelectGameSocial(String deviceId, String lang, String token, ViewContract.View.ViewGameSocial callback,
                                 Context mContext) throws EmptyException {
    }

    /**
     * 游戏和社交应用
     *
     * @param groupId
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void SelectGameSocialApps2(String groupId, String token, ViewContract.View.ViewGameSocial2 callback,
                                      Context mContext) throws EmptyException {
    }

    /**
     * 游戏和社交应用
     *
     * @param groupId
     * @param mContext
     * @throws EmptyException
     */
    public void SelectGameSocialApps(String groupId, String token, ViewContract.View.ViewGameSocial callback,
                                     Context mContext) throws EmptyException {
    }

    /**
     * 游戏/社交时间保存
     *
     * @param deviceId
     * @param groupId
     * @param groupName
     * @param planList
     * @param token
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void UpdateGameSocial(String deviceId, String groupId, String groupName, List<Map<String, Object>> planList,
                                 String token, String group_time_type, ViewContract.View.ViewGameSocialTime callback,
                                 Context mContext) throws EmptyException {
    }

    /**
     * 修改密码
     *
     * @param email
     * @param oldpassword
     * @param password
     * @param repassword
     * @param token
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void UpdatePassword(String email, String oldpassword, String password, String repassword, String token,
                               ViewContract.View.ViewSettings callback, Context mContext) throws EmptyException {
    }

    /**
     * No checks in the base. Empty device IDs or an empty token are accepted.
     */
    public void DeleteChildBind(String parentsDeviceId, String childrenDeviceId, String token,
                                ViewContract.View.ViewSettings callback, Context mContext) throws EmptyException {
    }

    /**
     * Only the feedback text is required. userId, lang, device_id and picture may be empty.
     */
    public void AddFeedback(String userId, String text, String lang, String device_id, String picture,
                            ViewContract.View.ViewSettings callback, Context mContext) throws EmptyException {
        if (StringUtils.isEmpty(text)) {
            throw new EmptyException("请填写反馈内容");
        }
    }

    /**
     * 商品ID
     *
     * @param token
     * @param callback
     * @param mContext
     */
    public void SelectGoodsIds(String token, ViewContract.View.ViewGoods callback, Context mContext) throws EmptyException {
    }

    /**
     * 生成订单接口
     *
     * @param uid
     * @param amount
     * @param currency
     * @param goods_id
     * @param token
     * @param pay_type
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void GoodsCharge(String uid, String amount, String currency, String goods_id, String token, String pay_type,
                            ViewContract.View.ViewGoodsCharge callback, Context mContext) throws EmptyException {
    }

    /**
     * 验证支付结果
     *
     * @param chargeId
     * @param result
     * @param token
     * @param type
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void GoodsValidateCharge(String chargeId, String result, String token, String type,
                                    ViewContract.View.ViewGoodsCharge callback, Context mContext) throws EmptyException {
        // chargeId is checked before result, so when both are empty only the chargeId message is
        // thrown. token and type are not checked.
        if (StringUtils.isEmpty(chargeId)) {
            // These messages name the raw parameter and are literals, not string resources.
            throw new EmptyException("chargeId不能为空");
        }
        if (StringUtils.isEmpty(result)) {
            throw new EmptyException("result不能为空");
        }
    }

    /**
     * 支付结果Google
     *
     * @param charge_token
     * @param uid
     * @param inapp_purchase_data
     * @param inapp_data_signature
     * @param purchase_token
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void GoodsValidatePlay(String charge_token, String uid, String inapp_purchase_data,
                                  String inapp_data_signature,
                                  String purchase_token,
                                  ViewContract.View.ViewGoodsPlay callback,
                                  Context mContext) throws EmptyException {
    }

    /**
     * charge_id is not checked here, although GoodsValidateCharge rejects an empty charge ID.
     */
    public void GetOrderStatus(String charge_id, String token, ViewContract.View.ViewPayStatus callback, Context mContext)
            throws EmptyException {
    }

    /**
     * 历史订单数据
     * @param uid
     * @param token
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void HistoryOrder(String uid, String token, ViewContract.View.ViewPayOrder callback, Context mContext)
            throws EmptyException {
    }

    /**
     * Takes only a token, and the base leaves it unchecked.
     */
    public void Allgoods(String token, ViewContract.View.ViewGoods callback, Context mContext) throws EmptyException {
    }

    /**
     * parents_uid and token are accepted as given, empty included.
     */
    public void GoogleMapsChilds(String parents_uid, String token, ViewContract.View.ViewGoogleMaps callback, Context mContext)
            throws EmptyException {
    }

    /**
     * 根据经纬度获取地址
     *
     * @param latlng
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void getAddress(String latlng, boolean sensor, String language, ViewContract.View.ViewGoogleAddress callback,
                           Context mContext) throws EmptyException {
    }

    /**
     * 检测手机号码
     *
     * @param c_code
     * @param mobile
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void CheckMobile(String c_code, String mobile, ViewContract.View.ViewCheckMobile callback, Context mContext)
            throws EmptyException {
    }

    public void Helpquestion(String lang, ViewContract.View.ViewGoogleMaps callback, Context mContext)
            throws EmptyException {
    }

    public void Recharge(String users_id, String recharge_code, String token, ViewContract.View.ViewHome callback,
                         Context mContext) throws EmptyException {
    }

    public void RechargeIntroduce(String c_code, String fun_name, String token, ViewContract.View.ViewHome callback,
                                  Context mContext) throws EmptyException {
    }

    /**
     * 改变意见建议的状态
     *
     * @param feedback_id
     * @param is_solve
     * @param token
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void updateIsSolve(String feedback_id, String is_solve, String token, ViewContract.View.ViewDeleteWebRecords callback,
                              Context mContext) throws EmptyException {
    }

    public void getChildInfo(String device_id, String token, ViewContract.View.ViewChildInfo callback, Context mContext)
            throws EmptyException {
    }

    /**
     * update_data is not inspected. An empty list, or one with missing keys, is accepted by the
     * base.
     */
    public void updateChildInfo(String token, String device_id, List<Map<String, Object>> update_data,
                                ViewContract.View.ViewChildInfo callback, Context mContext)
            throws EmptyException {
    }

    /**
     * This takes a ViewGoogleMm callback, while the other feedback methods take ViewGoogleMaps.
     * Callers must pass the matching type.
     */
    public void getFeedbackInfo(String lang, ViewContract.View.ViewGoogleMm callback, Context mContext)
            throws EmptyException {
    }

    public void getFeedbackInfoByUserId(String uid, ViewContract.View.ViewGoogleMaps callback, Context mContext)
            throws EmptyException {
    }

    public void getFeedbackDetail(String feedback_id, ViewContract.View.ViewGoogleMaps callback, Context mContext)
            throws EmptyException {
    }

    /**
     * path is not checked for emptiness or existence here.
     */
    public void uploadOne(String path, String token, ViewContract.View.ViewCheckMobile callback, Context mContext)
            throws EmptyException {
    }

    public void resetPassword(String device_id, String token, ViewContract.View.ViewSettings callback, Context mContext)
            throws EmptyException {
    }

    /**
     * The command string is accepted as given, empty included.
     */
    public void command(String device_id, String command, String token, ViewContract.View.ViewCommand callback, Context mContext)
            throws EmptyException {
    }

    public void shareActive(String user_id, String token, ViewContract.View.ViewHomeVersion callback, Context mContext)
            throws EmptyException {
    }

    public void shareReward(String user_id, String ap_id, String token, ViewContract.View.ViewHomeVersion callback,
                            Context mContext) throws EmptyException {
    }

    /**
     * 修改孩子名称
     *
     * @param deviceId
     * @param childName
     * @param token
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void UpdateChildName(String deviceId, String childName, String token, ViewContract.View.ViewSettings callback,
                                Context mContext) throws EmptyException {
        // Only the name is required. deviceId and token may be empty.
        if (StringUtils.isEmpty(childName)) {
            throw new EmptyException("孩子名称不能为空");
        }
    }

    /**
     * 修改孩子信息
     *
     * @param deviceId
     * @param childName
     * @param token
     * @param callback
     * @param mContext
     * @throws EmptyException
     */
    public void UpdateChildNameNew(String deviceId, String update_data,
                                   String childName,
                                   String sex,
                                   String birthday,
                                   String relationship,
                                   String is_locked,
                                   String is_uninstall, String token, ViewContract.View.ViewSettings callback,
                                   Context mContext) throws EmptyException {
        // Only childName is checked. update_data, sex, birthday, relationship, is_locked and
        // is_uninstall are accepted as given, empty included. The message is the same literal
        // UpdateChildName uses.
        if (StringUtils.isEmpty(childName)) {
            throw new EmptyException("孩子名称不能为空");
        }
    }
}
