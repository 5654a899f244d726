// Stand-in for the EasyHttp library (com.zhouyou.http): a failed request (non-2xx reply or I/O failure).
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getDisplayMessage() {
        return getMessage();
    }
}
