/*
 * An unchecked exception that carries a message and no cause.
 */
package com.zk.chameleon.channel.exception;

public class ZhangKunRuntimeException extends RuntimeException {
    public ZhangKunRuntimeException(String message) {
        super(message);
    }
}
