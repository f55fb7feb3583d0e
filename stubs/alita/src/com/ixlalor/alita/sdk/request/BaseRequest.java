// Stand-in for the maker's gateway client library (not served): see stubs/alita/README.md.
package com.ixlalor.alita.sdk.request;

import com.google.gson.Gson;
import com.ixlalor.alita.sdk.common.RequestForm;
import com.ixlalor.alita.sdk.response.CommonResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One gateway call: a method name, a version and a business model. The answer is read into the class
 * given as this request's type argument.
 */
public abstract class BaseRequest<T extends CommonResponse> {
    private static final String DEFAULT_VERSION = "1.0";

    private String mMethod;
    private String mReqVersion = DEFAULT_VERSION;
    private Object mBizModel;

    protected BaseRequest() {
    }

    protected BaseRequest(String method, String reqVersion) {
        mMethod = method;
        mReqVersion = reqVersion;
    }

    /** The gateway method; a name given to the constructor wins over this. */
    protected String method() {
        return mMethod;
    }

    public String getMethod() {
        return mMethod != null && !mMethod.isEmpty() ? mMethod : method();
    }

    public void setBizModel(Object bizModel) {
        mBizModel = bizModel;
    }

    public RequestForm createRequestForm() {
        RequestForm requestForm = new RequestForm();
        requestForm.getForm().put("method", getMethod());
        requestForm.getForm().put("version", mReqVersion);
        requestForm.getForm().put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        requestForm.getForm().put("biz_content", mBizModel == null ? "{}" : new Gson().toJson(mBizModel));
        return requestForm;
    }

    @SuppressWarnings("unchecked")
    public Class<T> getResponseClass() {
        Class<?> type = getClass();
        while (type.getSuperclass() != BaseRequest.class) {
            type = type.getSuperclass();
        }
        Type argument = ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        return (Class<T>) (argument instanceof ParameterizedType ? ((ParameterizedType) argument).getRawType() : argument);
    }
}
