// Stand-in for the QQ SDK (com.tencent): receives the answer of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
