package com.cq.dddh.bean;

/**
 * Wraps a reply with a result_code, a result_msg payload of type T and a nextBeginId.
 */
public class Result<T> {
    private int nextBeginId;
    private String result_code;
    private T result_msg;

    public int getNextBeginId() {
        return nextBeginId;
    }

    public void setNextBeginId(int nextBeginId) {
        this.nextBeginId = nextBeginId;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    /**
     * Declares its own T, which shadows the class's, so the cast is unchecked and the caller's
     * target type decides it. A wrong type throws ClassCastException at the caller's assignment.
     */
    public <T> T getResult_msg() {
        return (T) result_msg;
    }

    public void setResult_msg(T result_msg) {
        this.result_msg = result_msg;
    }
}
