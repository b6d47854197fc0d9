/*
 * Groups the callback interfaces through which request results reach screens: ViewContract only
 * nests View, and View holds one interface per kind of request. The fuller variants pair show and
 * cancel with a result callback, optional onToast and onFailure. The lighter variants, mostly
 * generic over their payload, carry only onSuccess and onFailure.
 */
package com.privenex.parent.contract;

import java.util.Map;

/**
 *
 * 接口回调
 */

public interface ViewContract {

    interface View{

        /**
         * Its result arrives as a map of field names to values instead of a typed object.
         */
        interface ViewRegDevice{
            void show();
            void onResult(Map<String, Object> result);
            void onToast(String message);
            void onFailure(String message);
            void cancel();
        }

        interface ViewRegister{
            void show();
            /**
             * The result arrives as three separate values, not as a single object.
             */
            void onResult(String user_id, int is_send_pwd, int is_new_reg);
            void onToast(String message);
            void onFailure(String message);
            void cancel();
        }

        /**
         * The payload type T is chosen by the implementer, and success also carries an int
         * showDialogState.
         */
        interface ViewLogin<T>{
            void show();
            void onSuccess(T result, int showDialogState);
            void onToast(String message);
            void onFailure(String message);
            void cancel();
        }

        interface ViewForgetPassword{
            void show();
            void onResult(String result);
            void onToast(String message);
            void onFailure(String message);
            void cancel();
        }

        interface ViewCheckForgetPassword{
            void show();
            void onResult(String result);
            void onToast(String message);
            void onFailure(String message);
            void cancel();
        }

        /**
         * Same shape as ViewForgetPassword but without onToast, so messages reach this view only
         * through onFailure.
         */
        interface ViewCheckVerifyCode{
            void show();
            void onResult(String result);
            void onFailure(String message);
            void cancel();
        }

        interface ViewBind{
            void show();
            void onResult(String result);
            void onFailure(String message);
            void cancel();
        }

        /**
         * It has both a plain string onResult and a typed onSuccess, so one view can receive text
         * and structured data.
         */
        interface ViewHome<T>{
            void show();
            void onResult(String message);
            void onSuccess(T data);
            void onFailure(String message);
            void cancel();
        }

        interface ViewHomeVersion<T>{
            void show();
            void onResult(T t);
            void onFailure(String message);
            void cancel();
        }

        /**
         * Has no show or cancel, unlike ViewRestrictsAppsAll below; only the outcome is reported.
         */
        interface ViewRestrictsApps<T>{
            void onSuccess(T t);
            void onFailure(String message);
        }

        interface ViewRestrictsAppsAll<T>{
            void show();
            void onSuccess(T t);
            void onFailure(String message);
            void cancel();
        }

        interface ViewRestrictsAppDelete{
            void show();
            void onResult(String result);
            void onFailure(String message);
            void cancel();
        }

        interface ViewContacts<T>{
            void onSuccess(T t);
            void onFailure(String message);
        }

        interface ViewAddContacts{
            void show();
            void onResult(String result);
            void onToast(String message);
            void onFailure(String message);
            void cancel();
        }

        interface ViewDeleteContacts{
            void show();
            void onResult(String result);
            void onFailure(String message);
            void cancel();
        }

        interface ViewInterception<T>{
            void onSuccess(T t);
            void onFailure(String message);
        }
        interface ViewInterceptionDelete{
            void show();
            void onResult(String result);
            void onFailure(String message);
            void cancel();
        }
        interface ViewInterceptionUpdate{
            void show();
            void onResult(String result);
            void onFailure(String message);
            void cancel();
        }

        interface ViewMarker<T>{
            void onSuccess(T result);
            void onFailure(String message);
        }

        interface ViewUpdateMarker{
            void show();
            void onResult(String result);
            void onFailure(String message);
            void cancel();
        }

        interface ViewWebRecords<T>{
            void onSuccess(T result);
            void onFailure(String message);
        }

        interface ViewDeleteWebRecords{
            void show();
            void onResult(String result);
            void onFailure(String message);
            void cancel();
        }

        interface ViewGameSocial<T>{
            void onSuccess(T result);
            void onFailure(String message);
        }

        /**
         * Success delivers a typed value together with a separate string.
         */
        interface ViewGameSocial2<T>{
            void onSuccess(T result1, String result2);
            void onFailure(String message);
        }

        interface ViewGameSocialTime{
            void show();
            void onResult(String result);
            void onFailure(String message);
            void cancel();
        }

        interface ViewSettings{
            void show();
            void onResult(String result);
            void onFailure(String message);
            void cancel();
        }

        /**
         * The type parameter named String hides java.lang.String inside this interface. Both
         * result and onFailure's message therefore take whatever type argument the implementer
         * supplies.
         */
        interface ViewGoodsCharge<String>{
            void onSuccess(String result);
            void onFailure(String message);
        }

        /**
         * As in ViewGoodsCharge, String here is a type parameter, so the message parameter is also
         * of the type argument.
         */
        interface ViewGoodsPlay<String>{
            void onSuccess(String result);
            void onFailure(String message);
        }

        interface ViewGoods<T> {
            void onSuccess(T t);
            void onFailure(String message);
        }

        /**
         * String is again a type parameter that hides java.lang.String for both methods.
         */
        interface ViewPayStatus<String>{
            void onSuccess(String result);
            void onFailure(String message);
        }

        interface ViewPayOrder<T>{
            void onSuccess(T t);
            void onFailure(String message);
        }

        interface ViewGoogleMaps<T>{
            void onSuccess(T t);
            void onFailure(String message);
        }

        interface ViewGoogleAddress<T>{
            /**
             * Success adds a second string, latlng, next to the typed result.
             */
            void onSuccess(T t, String latlng);
            void onFailure(String message);
        }

        interface ViewGoogleMm<T>{
            /**
             * Success adds a second string, uptoken, next to the typed result.
             */
            void onSuccess(T t, String uptoken);
            void onFailure(String message);
        }

        interface ViewCheckMobile<T>{
            void onSuccess(T result);
            void onFailure(String message);
        }

        interface ViewChildInfo<T>{
            void onSuccess(T result);
            void onFailure(String message);
        }

        /**
         * It has the same two-method shape as ViewChildInfo and ViewCheckMobile; the type argument
         * alone distinguishes their payloads.
         */
        interface ViewCommand<T>{
            void onSuccess(T result);
            void onFailure(String message);
        }
    }

}
