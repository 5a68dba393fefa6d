// Stand-in for the QQ SDK (com.tencent): an error of a QQ call; the stand-in never reports one.
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
