package com.ixrivio.kid.core;

/**
 * Failures that are not server answers: HTTP statuses keep their own code, the others use codes
 * no server errorCode takes.
 */
public enum ApiErrorType {
    INTERNAL_SERVER_ERROR(500, "服务器内部错误"),
    BAD_GATEWAY(502, "服务器网关错误"),
    NOT_FOUND(404, "请求的地址不存在"),
    UNEXPECTED_ERROR(-1000, "请求失败，请稍后重试"),
    NETWORK_NOT_CONNECT(-1001, "网络连接失败，请检查网络"),
    CONNECTION_TIMEOUT(-1002, "网络连接超时");

    private final int code;
    private final String message;

    ApiErrorType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
