/*
 * Turns a server error code plus its message into a display message for the register flow. Two
 * lazily built singleton tables each fill a map from their constructor: one for getting a
 * registration verify code, one for registering. The public lookupMessage joins code and message
 * as "code-message" and returns the value of the first map key that this joined text starts with.
 * Callers get an empty string when the code is empty, when no key matches, or when the type has no
 * table.
 */
package com.ixlalor.tv.library.account.retrofit;

import android.text.TextUtils;

import com.ixlalor.tv.common.Logger;

import java.util.HashMap;
import java.util.Set;

public class ErrorCodeCollection {

    private static final String TAG = ErrorCodeCollection.class.getSimpleName();

    /**
     * Picks the table in lookupMessage; Login has no case there, so it falls to default and always
     * yields an empty string.
     */
    public enum ErrorCodeType {
        RegisterCode,//获取注册随机验证码的错误码
        Register,//注册的错误码
        Login//登录的错误码
    }

    /**
     * The map is created by the field initializer before the constructor body runs, so
     * initErrorCode, called from the constructor, can fill it from the subclass.
     */
    private static abstract class AbstractErrorCode {
        protected String errorCode;
        protected String errorMessage;
        protected HashMap<String, String> errorCodeMapping = new HashMap<String, String>();

        public AbstractErrorCode() {
            initErrorCode();
        }

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public HashMap<String, String> getErrorCodeMapping() {
            return errorCodeMapping;
        }

        public void setErrorCodeMapping(HashMap<String, String> errorCodeMapping) {
            this.errorCodeMapping = errorCodeMapping;
        }

        public abstract void initErrorCode();
    }

    private static final class Register extends AbstractErrorCode {
        /**
         * volatile makes a fully built instance visible to threads that read it outside the lock
         * in getInstance.
         */
        private static volatile Register instance;

        /**
         * Double-checked locking: the first null test skips the lock once the table exists, and
         * the second stops two threads that both passed the first test from building two tables.
         */
        public static Register getInstance() {
            if (instance == null) {
                synchronized (RegisterCode.class) {
                    if (instance == null) {
                        instance = new Register();
                    }
                }
            }
            return instance;
        }

        @Override
        public void initErrorCode() {
            // Keys are "code-message", so one numeric code such as 100301 or 102001 can map to
            // several messages; lookup treats each key as a prefix of the server's joined text.
            errorCodeMapping.put("100101-The system is busy now", "The system is busy now, please try again later!");
            errorCodeMapping.put("100104-The email has registered", "The email has registered!");

            errorCodeMapping.put("101201-RegisterType can not be empty", "RegisterType can not be empty!");
            errorCodeMapping.put("101202-RegisterType has not been support", "RegisterType has not been support!");
            errorCodeMapping.put("100301-The param of account can not be empty", "The param of account can not be empty!");
            errorCodeMapping.put("100301-VerifyCode can't be empty", "VerifyCode can't be empty!");
            errorCodeMapping.put("100302-The format of account is wrong", "The format of account is wrong!");
            errorCodeMapping.put("100302-The password can not be empty", "The password can not be empty!");
            errorCodeMapping.put("100302-The format of password is illegal", "The format of password is illegal!");
            errorCodeMapping.put("100901-Email can not be empty", "Email can not be empty!");
            errorCodeMapping.put("101301-Channel can not be empty", "Channel can not be empty!");
            errorCodeMapping.put("101302-Channel has not been support", "Channel has not been support!");
            errorCodeMapping.put("102001-VerifyCode is empty", "VerifyCode is empty!");
            errorCodeMapping.put("102001-Verify the verifyCode too frequently", "Verify the verifyCode too frequently!");
            errorCodeMapping.put("102001-Verify the verifyCode error count exceeded", "Verify the verifyCode error count exceeded!");
            errorCodeMapping.put("102001-Overdue VerifyCode", "Overdue VerifyCode!");
            errorCodeMapping.put("102001-Invalid verifyCode, please input again", "Invalid verifyCode, please input again!");
            errorCodeMapping.put("103201-Empty param", "Empty param!");
            errorCodeMapping.put("104103-The param of device type is empty or wrong", "The param of device type is empty or wrong!");
            errorCodeMapping.put("104104-The param of sn can not be empty", "The param of sn can not be empty!");
            errorCodeMapping.put("104105-The param of mac can not be empty", "The param of mac can not be empty!");
            errorCodeMapping.put("104106-The param of version can not be empty", "The param of version can not be empty!");
            errorCodeMapping.put("104107-The format of email is illegal", "The format of email is illegal!");
            errorCodeMapping.put("200503-Register Interface has occurred exception", "Register Interface has occurred exception!");
            errorCodeMapping.put("401111-Decrypt register password by RSA failed", "Decrypt register password by RSA failed, please check if the password is encrypted normally!");
        }

    }

    /**
     * Table for the request that fetches a registration verify code; it is built lazily the same
     * way as Register.
     */
    private static final class RegisterCode extends AbstractErrorCode {
        private static volatile RegisterCode instance;

        public static RegisterCode getInstance() {
            if (instance == null) {
                synchronized (RegisterCode.class) {
                    if (instance == null) {
                        instance = new RegisterCode();
                    }
                }
            }
            return instance;
        }

        @Override
        public void initErrorCode() {
            errorCodeMapping.put("100101-The system is busy now", "The system is busy now, please try again later!");
            errorCodeMapping.put("100104-The email has registered", "The email has registered!");
            errorCodeMapping.put("100301-The param of account can not be empty", "The param of account can not be empty!");
            errorCodeMapping.put("100302-The format of account is wrong", "The format of account is wrong!");
            errorCodeMapping.put("100901-Email can not be empty", "Email can not be empty!");
            errorCodeMapping.put("103201-Empty param", "Empty param!");
            errorCodeMapping.put("104102-The parameters of get the verification code for registration is empty", "The parameters of get the verification code for registration is empty!");
            errorCodeMapping.put("104103-The param of device type is empty or wrong", "The param of device type is empty or wrong!");
            errorCodeMapping.put("104104-The param of sn can not be empty", "The param of sn can not be empty!");
            errorCodeMapping.put("104105-The param of mac can not be empty", "The param of mac can not be empty!");
            errorCodeMapping.put("104106-The param of version can not be empty", "The param of version can not be empty!");
            errorCodeMapping.put("104107-The format of email is illegal", "The format of email is illegal!");
            errorCodeMapping.put("102001-Get verifyCode too frequently", "Get verifyCode too frequently!");
            errorCodeMapping.put("200102-Get verifyCode failed", "Get verifyCode failed!");

        }
    }

    /**
     * Returns the value of a key that is a prefix of errorCode, else an empty string, also for a
     * null or empty map. Keys are walked in HashMap order, so if two keys were prefixes of the
     * same text the result would depend on that order. Example: "100101-The system is busy now."
     * starts with "100101-The system is busy now" and yields "The system is busy now, please try
     * again later!".
     */
    private static String lookupMessage(HashMap<String, String> errorCodeMapping, String errorCode) {
        if (errorCodeMapping != null && !errorCodeMapping.isEmpty()) {
            Set<String> keys = errorCodeMapping.keySet();
            for (String key : keys) {
                if (errorCode.startsWith(key)) {
                    return errorCodeMapping.get(key);
                }
            }
        }
        return "";
    }

    public static String lookupMessage(ErrorCodeType type, String errorCode, String errorMessage) {
        // A null or empty code stops here with a warning, before any table is built.
        if (TextUtils.isEmpty(errorCode)) {
            Logger.w(TAG, "ErrorCode is empty!");
            return "";
        }
        // String concatenation turns a null errorMessage into "null", which matches no key, so
        // that case ends with an empty result. Example: code "100104" and message "The email has
        // registered" give "100104-The email has registered", which is found in both tables.
        errorCode = errorCode + "-" + errorMessage;

        String resultMessage = "";
        // getInstance builds each table on its first use only.
        switch (type) {
            case Register:
                resultMessage = lookupMessage(Register.getInstance().getErrorCodeMapping(), errorCode);
                break;
            case RegisterCode:
                resultMessage = lookupMessage(RegisterCode.getInstance().getErrorCodeMapping(), errorCode);
                break;
            default:
                break;
        }
        return !TextUtils.isEmpty(errorCode) ? resultMessage : "";
    }
}
